/*
 * Tracks a batch print run over rows parsed from a JSON string in the Bundle, keeping a print
 * status per row keyed by its TID and a cursor to the row being printed. initModelAsync must run
 * before any other call, since every accessor reads the list it fills. The caller reads
 * getNextPrintData and reports each status change through setCurrentPrintStatus, which moves the
 * cursor on a finish, while the status getters expose each row's state.
 */
package net.fentalio.vsfa.v110v.vehicle.hongchong;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.vsfa.IBaseModel;

class HongChongeBatchPrintModel implements IBaseModel{
    public static final KeyValueEntity PRINT_STATUS_WATTING = new KeyValueEntity("WATTING","等待中");
    public static final KeyValueEntity PRINT_STATUS_REQUESTING = new KeyValueEntity("REQUESTING","请求中");
    public static final KeyValueEntity PRINT_STATUS_PRINTING = new KeyValueEntity("PRINTING","打印中");
    public static final KeyValueEntity PRINT_STATUS_FINISHED = new KeyValueEntity("FINISHED","打印已结束");
    public static final KeyValueEntity PRINT_STATUS_ABORT = new KeyValueEntity("ABORT","打印已中断");
    public static final String INTENT_EXTRA_KEY_STR_LIST_JSON = "ListJson";
    private List<HongChongEntity.HongChongInfoData> mList;
    /**
     * Holds only rows that have left the waiting state; a TID with no entry, including a null or
     * unknown id, reads as PRINT_STATUS_WATTING in all three getters.
     */
    private final Map<String,KeyValueEntity> mVisitIdAndStatusMap = new HashMap<>();
    /**
     * Index of the row now printing; getNextPrintData returns null once it reaches the list size,
     * e.g. 3 after three finishes on a 3-row list.
     */
    private int mCurrentIndex = 0;
    public List<HongChongEntity.HongChongInfoData> getList() {
        return mList;
    }
    public HongChongEntity.HongChongInfoData getNextPrintData() {
        if(mCurrentIndex < 0 || mCurrentIndex >= getList().size()) {
            return null;
        }

        return getList().get(mCurrentIndex);
    }

    public KeyValueEntity getStatus(String visitId) {
        KeyValueEntity status = mVisitIdAndStatusMap.get(visitId);
        return status!=null ? status : PRINT_STATUS_WATTING;
    }
    public String getStatusKey(String visitId) {
        KeyValueEntity status = mVisitIdAndStatusMap.get(visitId);
        return status!=null ? status.getKey() : PRINT_STATUS_WATTING.getKey();
    }
    public CharSequence getStatusName(String visitId) {
        KeyValueEntity status = mVisitIdAndStatusMap.get(visitId);
        return status!=null ? status.getValue() : PRINT_STATUS_WATTING.getValue();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
    @Override
    public void initModelAsync(Bundle outState) throws Exception{
        mList = JsonUtils.fromJson(outState.getString(INTENT_EXTRA_KEY_STR_LIST_JSON), new TypeToken<ArrayList<HongChongEntity.HongChongInfoData>>() {}.getType(),new ArrayList<HongChongEntity.HongChongInfoData>());
    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {

    }

    /**
     * Statuses are compared by identity, so only these constants take effect. FINISHED stores the
     * status for the current row and advances the cursor. REQUESTING first clears every unfinished
     * row back to waiting, and ABORT marks every unfinished row aborted. Any non-finished status
     * is then stored for the current row. The cursor must point inside the list, because
     * get(mCurrentIndex) is unchecked. Example on rows A, B, C: FINISHED marks A and moves the
     * cursor to 1; REQUESTING sets B and leaves C waiting; ABORT then sets B and C aborted while A
     * stays finished.
     */
    public void setCurrentPrintStatus(KeyValueEntity currentPrintStatus) {
        if(currentPrintStatus == PRINT_STATUS_FINISHED){
            HongChongEntity.HongChongInfoData lastData = getList().get(mCurrentIndex);
            mVisitIdAndStatusMap.put(lastData.TID, currentPrintStatus);
            mCurrentIndex++;
        }else {
            if(currentPrintStatus == PRINT_STATUS_REQUESTING){
                for (HongChongEntity.HongChongInfoData hongChongInfoData : getList()) {
                    if(mVisitIdAndStatusMap.get(hongChongInfoData.TID) != PRINT_STATUS_FINISHED){
                        mVisitIdAndStatusMap.remove(hongChongInfoData.TID);
                    }
                }
            }else if(currentPrintStatus == PRINT_STATUS_ABORT){
                for (HongChongEntity.HongChongInfoData hongChongInfoData : getList()) {
                    if(mVisitIdAndStatusMap.get(hongChongInfoData.TID) != PRINT_STATUS_FINISHED){
                        mVisitIdAndStatusMap.put(hongChongInfoData.TID, PRINT_STATUS_ABORT);
                    }
                }
            }
            HongChongEntity.HongChongInfoData currentData = getList().get(mCurrentIndex);
            mVisitIdAndStatusMap.put(currentData.TID, currentPrintStatus);
        }
    }
}
