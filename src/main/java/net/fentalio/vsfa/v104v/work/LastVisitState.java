/*
 * Holds the state of the visit in progress as named entries of a BaseState called "LastVisit", so
 * the visit can be restored later. Each setter writes one key and calls commit straight away. Most
 * getters read directly from mPreferences and return null, -1, 0 or false when the key is absent.
 * The customer-to-time map is read from JSON once, cached in this instance and written back whole
 * on each put.
 */
package net.fentalio.vsfa.v104v.work;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v104v.work.entity.TS05_BLLPicEntity;

/**记录最后拜访的信息，用于恢复拜访现场，请注意它的作用域。
 * 如果在某个类中单独创建了一个此类的实例，当在另外一个同样使用此类的类中修改数据时，
 * 这两个单独实例将无法同步数据
 */
public class LastVisitState extends BaseState {
    public LastVisitState() {
        super("LastVisit");
    }

    /**
     * Loaded from JSON on first access and then served from memory without rereading the stored
     * entry.
     */
    private Map<String, String> mCprGroupAndItemScoreMap = null;
    public Map<String, String> getCprGroupAndItemScoreMap() {
        if (mCprGroupAndItemScoreMap == null) {
            mCprGroupAndItemScoreMap = (Map<String, String>) getObjectFromJson("mCprGroupAndItemScoreMap", new TypeToken<HashMap<String, String>>() {}.getType());
        }
        // When the stored entry yields null, an empty map is used so callers never receive null.
        if (mCprGroupAndItemScoreMap == null) {
            mCprGroupAndItemScoreMap = new HashMap<>();
        }
        return mCprGroupAndItemScoreMap;
    }

    public int getLastPageSelectedIndex() {
        // -1 means no page has been recorded.
        return mPreferences.getInt("LastPageSelectedIndex", -1);
    }

    public void setLastPageSelectedIndex(int value) {
        mEditor.putInt("LastPageSelectedIndex", value).commit();
    }

    public String getLastTakePhotoType() {
        return mPreferences.getString("LastTakePhotoType", null);
    }

    public void setLastTakePhotoType(String value) {
        mEditor.putString("LastTakePhotoType", value).commit();
    }

    public String getLastVisitCustomerID() {
        return getString("LastVisitCustomerID", null);
    }

    public void setLastVisitCustomerID(String value) {
        putString("LastVisitCustomerID", value).commit();
    }

    public boolean getLastVisitCustomerIsOutLine() {
        return mPreferences.getBoolean("LastVisitCustomerIsOutLine", false);
    }

    public void setLastVisitCustomerIsOutLine(boolean value) {
        mEditor.putBoolean("LastVisitCustomerIsOutLine", value).commit();
    }

    public String getLastVisitCustomerName() {
        return getString("LastVisitCustomerName", null);
    }

    public void setLastVisitCustomerName(String value) {
        putString("LastVisitCustomerName", value).commit();
    }

    public String getLastVisitCustomerType(){
        return mPreferences.getString("LastVisitCustomerType", null);
    }
    public void setLastVisitCustomerType(String value) {
        putString("LastVisitCustomerType", value).commit();
    }

    public LocationEx getLocatedLocation() {
        return getLocation("LocatedLocation");
    }

    public void setLocatedLocation(LocationEx value) {
        putLocation("LocatedLocation", value).commit();
    }

    public int getNewOrderCount() {
        // Returns 0 when no count has been stored.
        return mPreferences.getInt("NewOrderCount", 0);
    }

    public void setNewOrderCount(int value) {
        putInt("NewOrderCount", value).commit();
    }

    /**
     * The step id itself is the key, with a null id passed through valueOfNoNull, so step ids
     * share one key space with the fixed keys in this class; -1 means the step has not been
     * recorded.
     */
    public int getStepHadShowed(String stepId) {
        return mPreferences.getInt(TextUtils.valueOfNoNull(stepId), -1);
    }

    public TS05_BLLPicEntity getTakedDoorPhotoEntity() {
        return getObjectFromJson("TakedDoorPhotoEntity", TS05_BLLPicEntity.class);
    }

    public void setTakedDoorPhotoEntity(TS05_BLLPicEntity value) {
        putObjectAsJson("TakedDoorPhotoEntity", value).commit();
    }

    public TS05_BLLPicEntity getTakedGpsPhotoEntity() {
        return getObjectFromJson("TakedGpsPhotoEntity", TS05_BLLPicEntity.class);
    }

    public void setTakedGpsPhotoEntity(TS05_BLLPicEntity value) {
        putObjectAsJson("TakedGpsPhotoEntity", value).commit();
    }

    public String getVisitEvaluation() {
        return mPreferences.getString("VisitEvaluation", null);
    }

    public void setVisitEvaluation(String value) {
        mEditor.putString("VisitEvaluation", value).commit();
    }

    public String getVisitNote() {
        return mPreferences.getString("VisitNote", null);
    }

    public void setVisitNote(String value) {
        mEditor.putString("VisitNote", value).commit();
    }

    public String getVisitRecordId() {
        return mPreferences.getString("VisitRecordId", null);
    }

    public void setVisitRecordId(String value) {
        mEditor.putString("VisitRecordId", value).commit();
    }

    public String getVisitStartTime() {
        return mPreferences.getString("VisitStartTime", null);
    }

    public void setVisitStartTime(String value) {
        mEditor.putString("VisitStartTime", value).commit();
    }

    /**
     * Updates the cached map, so a repeated customerId replaces the earlier time, and then
     * rewrites the whole map as JSON under one key.
     */
    public void putCprGroupAndItemScoreMap(String customerId, String takedTime) {
        getCprGroupAndItemScoreMap().put(customerId,takedTime);
        putObjectAsJson("mCprGroupAndItemScoreMap", getCprGroupAndItemScoreMap()).commit();
    }

    public void putStepHadShowed(String stepId, int value) {
        mEditor.putInt(TextUtils.valueOfNoNull(stepId), value).commit();
    }
    @Override
    public String toString() {
        // Dumps every stored entry as JSON; if that throws, the stack trace is printed and the
        // inherited toString is used.
        try {
            return JsonUtils.toJson(mPreferences.getAll());
        }catch (Throwable e){
            e.printStackTrace();
        }
        return super.toString();
    }
}
