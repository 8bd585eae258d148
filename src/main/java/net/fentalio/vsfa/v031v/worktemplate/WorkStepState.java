/*
 * Persists the state of the customer visit under way for one work template, through a BaseState
 * built with the template ID. Most members are getter and setter pairs over one preference key,
 * and every setter commits at once. Two values need more work. The CPR score map is read from a
 * legacy "#"-joined string list when one is present and otherwise from JSON. The per-step MaLi
 * item lists are held in a lazily loaded in-memory map that is written back whole as JSON on each
 * put.
 */
package net.fentalio.vsfa.v031v.worktemplate;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.TS05_BLLPicEntity;

public class WorkStepState extends BaseState {
    public static final String WORK_TYPE_BASE_NAME = "LastWorkTemplateVisit";
    /**
     * Cache of the stored JSON map, loaded on first use by each instance. Another instance for the
     * same template will not see puts made here after it has loaded its own copy.
     */
    private Map<String, List<String>> mCurrentWorkStepIdAndMaLiItemListMap;//在当前页面中,每个环节对应的已选中的终端陈列项目列表

    public WorkStepState(String workTemplateID) {
        // Passes workTemplate and the template ID with the base name, so separate instances are
        // created per template ID.
        super(VSfaApplication.getInstance(), new String[]{"workTemplate", workTemplateID}, WORK_TYPE_BASE_NAME);
    }

    /**
     * Entries in the "IDWithScare" list take precedence. Each entry must look like key#score and
     * is split on "#": "G1I2#8" gives key "G1I2", with "8" passed through NumberUtils.getPrice. An
     * entry with no "#" throws. The JSON map is read only when that list is null or empty.
     */
    public Map<String, String> getCprGroupAndItemScoreMap()//key:Cpr组+ItemID value:score
    {
        List<String> sp = getStringList("IDWithScare");
        if (sp != null && sp.size() > 0) {
            Map<String, String> resultMap = new HashMap<>();
            for (String cprGroupAndIdString : sp) {
                String[] cprGroupAndItemIDSplit = cprGroupAndIdString.split("#");
                resultMap.put(cprGroupAndItemIDSplit[0], NumberUtils.getPrice(cprGroupAndItemIDSplit[1]));
            }
            return resultMap;
        }
        return getObjectFromJson("IDWithScareMap", new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    /**
     * Writes only the JSON key, so a non-empty "IDWithScare" list, if one is stored, still wins in
     * the getter.
     */
    public void setCprGroupAndItemScoreMap(Map<String, String> cprGroupAndItemScoreMap)//key:Cpr组+ItemID value:score
    {
        putObjectAsJson("IDWithScareMap", cprGroupAndItemScoreMap).commit();
    }

    /**
     * Flattens every step's list into one list, skipping null and empty lists. An item that
     * appears under two steps appears twice in the result, and the order follows the map's
     * iteration order. Never returns null.
     */
    public List<String> getCurrentTotalMaLiItemList() {
        List<String> result = new ArrayList<>();
        Map<String, List<String>> currentWorkStepIdAndMaLiItemListMap = getCurrentWorkStepIdAndMaLiItemListMap();
        for (List<String> itemList : currentWorkStepIdAndMaLiItemListMap.values()) {
            if (itemList != null && itemList.size() > 0) {
                result.addAll(itemList);
            }
        }
        return result;
    }

    private Map<String, List<String>> getCurrentWorkStepIdAndMaLiItemListMap() {
        if (mCurrentWorkStepIdAndMaLiItemListMap == null) {
            mCurrentWorkStepIdAndMaLiItemListMap = getObjectFromJson("mCurrentWorkStepIdAndMaLiItemListMap", new TypeToken<HashMap<String, ArrayList<String>>>() {
            }.getType());
        }
        // Covers the case where nothing is stored yet, so callers always get a map to read or add
        // to.
        if (mCurrentWorkStepIdAndMaLiItemListMap == null) mCurrentWorkStepIdAndMaLiItemListMap = new HashMap<>();
        return mCurrentWorkStepIdAndMaLiItemListMap;
    }

    public LocationEx getEndLocatedLocation() {
        return getLocation("EndLocatedLocation");
    }

    public void setEndLocatedLocation(LocationEx locationEx) {
        putLocation("EndLocatedLocation", locationEx).commit();
    }

    public boolean getIsWorking() {
        return getBoolean("IsWorking", false);
    }

    public void setIsWorking(boolean isWorking) {
        // Writes through mEditor directly rather than a BaseState put helper. Like every other
        // setter, it commits immediately.
        mEditor.putBoolean("IsWorking", isWorking).commit();
    }

    public String getLastPageSelectedWorkStepId() {
        return getString("LastPageSelectedWorkStepId", null);
    }

    public void setLastPageSelectedWorkStepId(String lastPageSelectedWorkStepId) {
        putString("LastPageSelectedWorkStepId", lastPageSelectedWorkStepId).commit();
    }

    public String getLastTakePhotoType() {
        // Unlike the nearby getters, this one passes the raw value through TextUtils.valueOfNoNull
        // before returning it.
        return TextUtils.valueOfNoNull(mPreferences.getString("LastTakePhotoType", null));
    }

    public void setLastTakePhotoType(String photoType) {
        mEditor.putString("LastTakePhotoType", photoType).commit();
    }

    public String getLastVisitCustomerID() {
        return getString("LastVisitCustomerID", "");
    }

    public void setLastVisitCustomerID(String customerID) {
        putString("LastVisitCustomerID", customerID).commit();
    }

    public boolean getLastVisitCustomerIsOutLine() {
        return mPreferences.getBoolean("LastVisitCustomerIsOutLine", false);
    }

    public void setLastVisitCustomerIsOutLine(boolean isOutLine) {
        mEditor.putBoolean("LastVisitCustomerIsOutLine", isOutLine).commit();
    }

    public String getLastVisitCustomerName() {
        return getString("LastVisitCustomerName", null);
    }

    public void setLastVisitCustomerName(String LastVisitCustomerName) {
        putString("LastVisitCustomerName", LastVisitCustomerName).commit();
    }

    public String getLastVisitPlanRouteID() {
        return getString("LastVisitPlanRouteID", null);
    }

    public void setLastVisitPlanRouteID(String lastVisitPlanRouteID) {
        putString("LastVisitPlanRouteID", lastVisitPlanRouteID).commit();
    }

    public String getLastVisitRouteID() {
        return getString("LastVisitRouteID", null);
    }

    public void setLastVisitRouteID(String lastVisitRouteID) {
        putString("LastVisitRouteID", lastVisitRouteID).commit();
    }

    public LocationEx getLocatedLocation() {
        return getLocation("LocatedLocation");
    }

    public void setLocatedLocation(LocationEx locationEx) {
        putLocation("LocatedLocation", locationEx).commit();
    }

    public int getNewOrderCount() {
        return mPreferences.getInt("NewOrderCount", 0);
    }

    public void setNewOrderCount(int newOrderCount) {
        putInt("NewOrderCount", newOrderCount).commit();
    }

    /**
     * The step ID itself is the preference key, and -1 means no value has been stored. Both this
     * method and putStepHadShowed pass the ID through TextUtils.valueOfNoNull, so a null ID maps
     * to the same key on read and on write.
     */
    public int getStepHadShowed(String workStepID) {
        String stepIDString = TextUtils.valueOfNoNull(workStepID);
        return mPreferences.getInt(stepIDString, -1);
    }

    public boolean getTakedDoorPhotoByCprIsRequired() {
        return getBoolean("TakedDoorPhotoByCprIsRequired", false);
    }

    public TS05_BLLPicEntity getTakedDoorPhotoEntity() {
        return getObjectFromJson("TakedDoorPhotoEntity", TS05_BLLPicEntity.class);
    }

    public void setTakedDoorPhotoEntity(TS05_BLLPicEntity takedDoorPhotoEntity) {
        putObjectAsJson("TakedDoorPhotoEntity", takedDoorPhotoEntity).commit();
    }

    public TS05_BLLPicEntity getTakedGpsPhotoEntity() {
        return getObjectFromJson("TakedGpsPhotoEntity", TS05_BLLPicEntity.class);
    }

    public void setTakedGpsPhotoEntity(TS05_BLLPicEntity takedDoorPhotoEntity) {
        putObjectAsJson("TakedGpsPhotoEntity", takedDoorPhotoEntity).commit();
    }

    public String getVisitNote() {
        return mPreferences.getString("VisitNote", null);
    }

    public void setVisitNote(String visitNote) {
        mEditor.putString("VisitNote", visitNote).commit();
    }

    public String getVisitRecordId() {
        return mPreferences.getString("VisitRecordId", null);
    }

    public void setVisitRecordId(String visitRecordId) {
        mEditor.putString("VisitRecordId", visitRecordId).commit();
    }

    public String getVisitStartTime() {
        return mPreferences.getString("VisitStartTime", null);
    }

    public void setVisitStartTime(String visitStartTime) {
        mEditor.putString("VisitStartTime", visitStartTime).commit();
    }

    /**
     * Updates the cached map and then writes the whole map back, so entries stored earlier for
     * other steps are kept. Putting the same step again replaces its list.
     */
    public void putCurrentWorkStepIdAndMaLiItemListMap(String WorkStepId, List<String> WorkStepIDList) {
        Map<String, List<String>> currentWorkStepIdAndMaLiItemListMap = getCurrentWorkStepIdAndMaLiItemListMap();
        currentWorkStepIdAndMaLiItemListMap.put(WorkStepId, WorkStepIDList);
        putObjectAsJson("mCurrentWorkStepIdAndMaLiItemListMap", currentWorkStepIdAndMaLiItemListMap).commit();
    }

    public void putStepHadShowed(String stepId, int hadShowed) {
        String stepIDString = TextUtils.valueOfNoNull(stepId);
        mEditor.putInt(stepIDString, hadShowed).commit();
    }

    /**
     * Can only set the flag to true. The getter reads false again only when the key is absent.
     */
    public void setTakedDoorPhotoByCprIsRequired() {
        putBoolean("TakedDoorPhotoByCprIsRequired", true).commit();
    }
}
