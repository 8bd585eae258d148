/*
 * Keeps the chosen Bluetooth printer in the BaseState store named "BtConfig": address, name, model
 * key and paper width, each setter committing at once. getModel moves an older "Model" entry to
 * the "ModelDeviceKey" entry on first read.
 */
package net.fentalio.printer;

import net.fentalio.framework.BaseApplication;
import net.fentalio.framework.BaseState;
import net.fentalio.framework.printer.BasePrintDeviceModel;
import net.fentalio.framework.printer.PrintDeviceModelFactory;
import net.fentalio.framework.utils.TextUtils;

public class BtConfig extends BaseState{
    public BtConfig() {
        super(BaseApplication.getInstance(), "BtConfig");
    }
    public String getAddress(){
        return getString("Address","");
    }
    public void setAddress(String address){
        putString("Address",address).commit();
    }

    /**
     * When the new key is empty, the old "Model" value is read, double quotes are stripped, so
     * "\"K\"" becomes K, and it is looked up. A hit removes the old key and stores the new one, so
     * later calls take the last branch. Returns null if neither key resolves.
     */
    public BasePrintDeviceModel getModel(){
        String modelDeviceKey = getString("ModelDeviceKey", null);
        if(TextUtils.isEmptyOrOnlyWhiteSpace(modelDeviceKey)){//向下兼容
            String modelName = getString("Model", null);
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(modelName)){
                BasePrintDeviceModel model = PrintDeviceModelFactory.getModelByKey(modelName.replace("\"", ""));
                if(model == null){
                    return null;
                }else {
                    remove("Model");
                    setModel(model);
                    return model;
                }
            }else {
                return null;
            }
        }else {
            return PrintDeviceModelFactory.getModelByKey(modelDeviceKey);
        }
    }
    public void setModel(BasePrintDeviceModel itm){
        // Needs a non-null model, because its device key is read directly.
        putString("ModelDeviceKey",itm.getDeviceKey()).commit();
    }

    public String getName(){
        return getString("Name","");
    }
    public void setName(String name){
        putString("Name",name).commit();
    }

    public int getPaperType(){
        // Defaults to 80 when nothing is stored; the settings screen writes only 58 or 80.
        return mPreferences.getInt("PaperType",80);
    }
    public void setPaperType(int width){
        putInt("PaperType",width).commit();
    }
}
