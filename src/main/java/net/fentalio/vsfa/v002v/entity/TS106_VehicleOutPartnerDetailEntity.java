/*
 * Stores the partner persons attached to vehicle in/out notes in a local table. A downloaded JSON
 * array replaces the whole table, one row per element, and a static query reads back the person
 * IDs. Each row keeps its record ID, note ID and person ID as strings, read back through
 * getValueNoNull.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//备用人员
public class TS106_VehicleOutPartnerDetailEntity extends BaseEntity{
    /**
     * Table name passed to save. The SQL strings in the DAO spell the same name literally, so
     * renaming the table means changing both.
     */
    public static final String TABLE_NAME = "TS106_VehicleOutPartnerDetail";
    public String getPersonID(){
        return getValueNoNull("PersonID");
    }
    public void setPersonID(String PersonID){
        setValue("PersonID",PersonID);
    }
    public String getTID(){
        return getValueNoNull("TID");
    }
    public void setTID(String TID){
        setValue("TID",TID);
    }
    public String getVehicleInOrOutNoteID(){
        return getValueNoNull("VehicleInOrOutNoteID");
    }
    public void setVehicleInOrOutNoteID(String VehicleInOrOutNoteID){
        setValue("VehicleInOrOutNoteID",VehicleInOrOutNoteID);
    }
    public static class DAO extends BaseEntityDao<TS106_VehicleOutPartnerDetailEntity> {
        public DAO(Context context)
        {
            super(context);
        }
        /**
         * Returns the PersonID of every row with no filter by note. After a download it holds all
         * persons from the last payload, with repeats if one person appears on several notes.
         */
        public static List<String> getPartnerList(){
            return DBHelper.getStringList(DBHelper.getCursorByArgs("SELECT PersonID FROM TS106_VehicleOutPartnerDetail",new String[]{}));
        }
        public void saveWhenDownloaded(String data) throws JSONException {
            // The table is cleared before the input is checked or parsed. Empty, blank or
            // malformed data therefore all leave it empty, and a JSONException from parsing
            // reaches the caller after the delete.
            DBHelper.execSQL("delete from  TS106_VehicleOutPartnerDetail");
            if(TextUtils.isEmptyOrOnlyWhiteSpace(data)) {
                return;
            }
            JSONArray jsonArray = new JSONArray(data);
            for(int i=0,m=jsonArray.length();i<m;i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                TS106_VehicleOutPartnerDetailEntity entity = new TS106_VehicleOutPartnerDetailEntity();
                // JSONObject.get throws JSONException when a key is missing, so each element must
                // carry all three keys; each value goes through valueOfNoNull before it is stored.
                entity.setTID(TextUtils.valueOfNoNull(jsonObject.get("TID")));
                entity.setVehicleInOrOutNoteID(TextUtils.valueOfNoNull(jsonObject.get("VehicleInOrOutNoteID")));
                entity.setPersonID(TextUtils.valueOfNoNull(jsonObject.get("PersonID")));
                super.save(TABLE_NAME, entity);
            }
        }
    }
}
