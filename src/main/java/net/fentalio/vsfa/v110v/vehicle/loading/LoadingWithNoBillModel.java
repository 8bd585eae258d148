/*
 * Loads the data for the no-bill loading screen in initModelAsync: warehouses from a local DAO,
 * and vehicles and delivery persons from the "VehicleCall.VSFAData.GetVehicleAndDeliveryPerson"
 * remote call. Failures are not thrown; they are stored in mLastException for the activity to
 * read. The chosen warehouse is persisted as a TID in InnerState and resolved back to an entity on
 * demand. Because mInnerState is created in initModelAsync, the selected-warehouse getter and
 * setter work only after it has run.
 */
package net.fentalio.vsfa.v110v.vehicle.loading;

import android.content.ContentValues;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v002v.entity.LoadDeliveryEntity;
import net.fentalio.vsfa.v002v.entity.LoadVehicleEntity;
import net.fentalio.vsfa.v002v.entity.WareHouseEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadingWithNoBillModel implements IBaseModel {
    /**
     * Both bundle hooks are empty; the only choice that survives is the warehouse TID held in
     * InnerState.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle bundle) {

    }

    private static final String TAG = "LoadingWithNoBillModel";
    private static class ResponseVehicleAndDelivery{
        /**
         * Holds a JSON text with "Vehicles" and "DeliveryPersons" arrays, which is parsed in
         * initModelAsync.
         */
        public String VehicleAndDeliveryPerson;
    }
    private static class AsyncResponseVD extends AsyncBaseEntity<ResponseVehicleAndDelivery> {
    }

    /**
     * Stays null until initModelAsync runs; getWareHouseList creates an empty list instead of
     * returning null.
     */
    private List<WareHouseEntity> mWareHouseList;
    protected final List<LoadVehicleEntity> mVehicleList = new ArrayList<>();
    protected final List<LoadDeliveryEntity> mPersonList = new ArrayList<>();
    /**
     * Set by either catch block in initModelAsync and left null on success or on an empty
     * response.
     */
    private Exception mLastException;
    private InnerState mInnerState;

    public Exception getLastException() {
        return mLastException;
    }

    public List<LoadDeliveryEntity> getPersonList() {
        return mPersonList;
    }
    private WareHouseEntity mSelectedWareHouse;
    /**
     * Lazily matches the stored TID against the loaded warehouses and caches the hit. For example,
     * a stored TID of "W1" and a list holding a warehouse with TID "W1" returns that entity and
     * keeps it. With no match it returns null and tries again on the next call.
     */
    public WareHouseEntity getSelectedWareHouse() {
        if(mSelectedWareHouse == null){
            String tid = mInnerState.getSelectedWareHouseTid();
            if(TextUtils.isEmptyOrOnlyWhiteSpace(tid)){
                return null;
            }
            if(mWareHouseList == null || mWareHouseList.isEmpty()){
                return null;
            }
            for(WareHouseEntity wh:mWareHouseList){
                if(tid.equals(wh.getTID())){
                    mSelectedWareHouse = wh;
                    return wh;
                }
            }
        }
        return mSelectedWareHouse;
    }

    /**
     * Caches the entity and persists only its TID; passing null clears the stored key.
     */
    public void setSelectedWareHouse(WareHouseEntity value) {
        mSelectedWareHouse = value;
        mInnerState.setSelectedWareHouseTid(value == null ? null : value.getTID());
    }

    public List<LoadVehicleEntity> getVehicleList() {
        return this.mVehicleList;
    }

    public List<WareHouseEntity> getWareHouseList() {
        if(mWareHouseList == null){
            mWareHouseList = new ArrayList<>();
        }
        return mWareHouseList;
    }

    @Override
    public void initModelAsync(Bundle intent) throws Exception {
        // Created first so that a restored TID is available before any selection lookup.
        mInnerState = new InnerState();
        mWareHouseList = new WareHouseEntity.WarehouseEntityDao(VSfaApplication.getInstance())
                .getWareHouseNameWithoutVehicleList();
        try {
            AsyncResponseVD vehicleAndDelivery = new AsyncGetInterface4.AsyncGetInterface4Api.Builder<AsyncResponseVD>()
                    .setActionName("VehicleCall.VSFAData.GetVehicleAndDeliveryPerson")
                    .request(AsyncResponseVD.class);
            // An empty or missing payload shows a toast and returns with both lists empty and no
            // exception recorded, so the activity shows its empty-data toasts instead of an error
            // box.
            if (vehicleAndDelivery == null || vehicleAndDelivery.Data == null
                    || TextUtils.isEmptyOrOnlyWhiteSpace(vehicleAndDelivery.Data.VehicleAndDeliveryPerson)) {
                ToastEx.makeTextAndShowLong(R.string.label_NotGetDataMsg);
                return;
            }
            // getJSONArray throws when a key is absent. The general catch then records the
            // exception, and vehicles already added stay in the list.
            JSONObject jsonObject = new JSONObject(vehicleAndDelivery.Data.VehicleAndDeliveryPerson);
            JSONArray vehicles = jsonObject.getJSONArray("Vehicles");
            for (int i = 0; i < vehicles.length(); i++) {
                mVehicleList.add(JsonUtils.fromJSONObject(vehicles.getJSONObject(i), LoadVehicleEntity.class));
            }
            JSONArray DeliveryPersons = jsonObject.getJSONArray("DeliveryPersons");
            for (int i = 0; i < DeliveryPersons.length(); i++) {
                JSONObject item = DeliveryPersons.getJSONObject(i);
                // Persons are built from ContentValues rather than mapped directly: every
                // non-empty key is copied, with its value stored as text.
                LoadDeliveryEntity loadDelivery = new LoadDeliveryEntity();
                ContentValues values = new ContentValues();
                Iterator<String> keys = item.keys();
                while (keys.hasNext()) {
                    String key = TextUtils.valueOfNoNull(keys.next());
                    if(TextUtils.isEmpty(key)){
                        continue;
                    }
                    Object value = item.get(key);
                    values.put(key, TextUtils.valueOfNoNull(value));
                }
                loadDelivery.setValues(values, true);
                mPersonList.add(loadDelivery);
            }
        } catch (AsyncGetInterface4.KnownException ex) {
            mLastException = ex;
        } catch (Exception ex) {
            mLastException = ex;
            LogEx.e(TAG, "VehicleCall.VSFAData.GetVehicleAndDeliveryPerson", "出现未知异常", ex);
        }
    }

    /**
     * Persistent key-value state under the TAG name. Each change is committed at once.
     */
    private static class InnerState extends BaseState {
        public InnerState() {
            super(TAG);
        }

        public String getSelectedWareHouseTid(){
            return getString("SelectedWareHouseTid", null);
        }

        public void setSelectedWareHouseTid(String value) {
            if(value == null){
                // Removing the key, rather than storing null, makes the getter fall back to its
                // null default.
                super.remove("SelectedWareHouseTid");
            }else{
                super.putString("SelectedWareHouseTid", value);
            }
            commit();
        }
    }
}
