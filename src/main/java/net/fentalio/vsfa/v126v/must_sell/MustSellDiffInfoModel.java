/*
 * Holds the state of a must-sell difference check for one channel and turns it into table rows and
 * stored results. The caller supplies the channel and two maps, keyed by item code, with this
 * visit's counts and scores. The channel's standard items are queried lazily and cached. They are
 * merged with the maps into row view models for MustSellDiffInfoDialog. save2db writes one result
 * row per standard item and queues each for upload.
 */
package net.fentalio.vsfa.v126v.must_sell;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.VSfaApplication;

public class MustSellDiffInfoModel {
    private KeyValueEntity mChannelKeyAndName;

    /**
     * Item code → this visit's score, stored as text; a code missing from the map gives a null
     * value in the rows and results.
     */
    private HashMap<String, String> mItemCodeAndTotalScoreMap;

    private HashMap<String, String> mItemCodeAndTotalCountMap;

    private CharSequence mDiffMaLiItemList;

    private List<MustSellItemStandard4Channel> mStandardItemNameAndCountList;

    /**
     * A cache built from the standards and both maps; either map setter clears it so the rows are
     * rebuilt with the new values.
     */
    private Map<String, MustSellItemStandard4TableRowVM> mStandardItemNameAndVMMap;
    public String getChannelKey() {
        return mChannelKeyAndName == null ? null : mChannelKeyAndName.getKey();
    }

    public CharSequence getChannelName() {
        return mChannelKeyAndName == null ? null : mChannelKeyAndName.getValue();
    }

    public CharSequence getDiffMaLiItemListDisplayText() {
        return mDiffMaLiItemList;
    }

    public HashMap<String, String> getItemCodeAndTotalCountMap() {
        if(mItemCodeAndTotalCountMap == null)
        {
            mItemCodeAndTotalCountMap = new HashMap<>();
        }
        return mItemCodeAndTotalCountMap;
    }

    /**
     * Replacing the map clears the row cache. Changes made directly to the map returned by the
     * getter are not seen by rows that were already built.
     */
    public void setItemCodeAndTotalCountMap(HashMap<String, String> itemCodeAndTotalCountMap) {
        mStandardItemNameAndVMMap = null;
        mItemCodeAndTotalCountMap = itemCodeAndTotalCountMap;
    }

    public HashMap<String, String> getItemCodeAndTotalScoreMap() {
        if(mItemCodeAndTotalScoreMap == null)
        {
            mItemCodeAndTotalScoreMap = new HashMap<>();
        }
        return mItemCodeAndTotalScoreMap;
    }

    public void setItemCodeAndTotalScoreMap(HashMap<String, String> itemCodeAndTotalScoreMap) {
        mStandardItemNameAndVMMap = null;
        mItemCodeAndTotalScoreMap = itemCodeAndTotalScoreMap;
    }

    /**
     * Builds a new list on each call: the header first, then item rows in standards-query order,
     * then a footer. The footer is computed from the list as it stands at that point, so it does
     * not count itself.
     */
    public List<MustSellItemStandard4TableRowVM> getMustSellItemStandard4TableRowVMList() {
        List<MustSellItemStandard4TableRowVM> result = new ArrayList<>();
        result.add(0, MustSellItemStandard4TableRowVM.newHeadLine());
        result.addAll(getStandardItemNameAndMustSellItemStandard4TableRowVMMap().values());
        result.add(MustSellItemStandard4TableRowVM.newFootLine(result));
        return result;
    }

    /**
     * The query runs once with the channel key current at that moment, and later calls reuse that
     * list.
     */
    public List<MustSellItemStandard4Channel> getStandardItemNameAndCountList() {
        if(mStandardItemNameAndCountList == null)
        {
            mStandardItemNameAndCountList = new MustSellItemStandard4Channel.DAO().getList(getChannelKey());
        }
        return mStandardItemNameAndCountList;
    }

    /**
     * Rows are keyed by item name in a LinkedHashMap, so they keep the query's item-code order. If
     * two items share a name, the later row replaces the earlier one but keeps the first position.
     * Each row copies the map values at build time.
     */
    public Map<String, MustSellItemStandard4TableRowVM> getStandardItemNameAndMustSellItemStandard4TableRowVMMap() {
        if(mStandardItemNameAndVMMap == null)
        {
            mStandardItemNameAndVMMap = new LinkedHashMap<>();//√这里特意使用LinkedHashMap来保存然后返回一个有排序功能的返回值
            for (MustSellItemStandard4Channel item:getStandardItemNameAndCountList()){
                MustSellItemStandard4TableRowVM vm = new MustSellItemStandard4TableRowVM();

                vm.setItemCode(item.getItemCode());
                vm.set项目名称(item.getItemName());
                vm.set标准数量(item.getChannelTotalStandardCount());
                vm.set标准得分(item.getChannelTotalStandardScore());

                // Items with no entry in the count or score map get null for this visit.
                vm.set本次数量(getItemCodeAndTotalCountMap().get(item.getItemCode()));
                vm.set本次得分(getItemCodeAndTotalScoreMap().get(item.getItemCode()));
                mStandardItemNameAndVMMap.put(item.getItemName(), vm);
            }
        }
        return mStandardItemNameAndVMMap;
    }

    /**
     * Passed as the scale to NumberFormatUtils.getRoundPoint: SCORE_SCALE for scores and
     * COUNT_SCALE for counts, both here and in the row view model.
     */
    public static final int SCORE_SCALE = 0;
    public static final int COUNT_SCALE = 1;

    /**
     * Starts as true and changes only through the setter below.
     */
    private boolean 是否正在计算差异信息 = true;
    public boolean isComputingDiffInfo() {
        return 是否正在计算差异信息;
    }

    public void setComputingDiffInfo(boolean computingDiffInfo) {
        this.是否正在计算差异信息 = computingDiffInfo;
    }

    /**
     * Walks the cached standards list, not the row map, so items with duplicate names are each
     * saved. Each entity is saved and then queued for upload under the JML04_MustSellItemResult
     * table name before the next item is processed.
     */
    public void save2db(String workRecordID) {
        int index = 0;

        JML04_MustSellItemResultEntity.DAO dao = new JML04_MustSellItemResultEntity.DAO(VSfaApplication.getInstance());
        for (MustSellItemStandard4Channel item:getStandardItemNameAndCountList()) {

            JML04_MustSellItemResultEntity entity = new JML04_MustSellItemResultEntity();

            // The ID comes from the work record ID and the item's position in the list, so the
            // query order determines which ID each item gets.
            entity.setTID(RandomUtils.getFixedUUID(workRecordID, index++));
            entity.setIsDelete("0");
            entity.setWorkRecordID(workRecordID);
            entity.setChannel(getChannelKey());
            entity.setItemCode(item.getItemCode());
            entity.setTargetCount(item.getChannelTotalStandardCount());
            // Counts are rounded with COUNT_SCALE before the difference is taken. For example,
            // reach 5 and target 3 store a difference of 2.
            entity.setReachCount(NumberFormatUtils.getRoundPoint(getItemCodeAndTotalCountMap().get(entity.getItemCode()), COUNT_SCALE));
            entity.setDiffCount(NumberFormatUtils.getRoundPoint(MathUtils.subtract(entity.getReachCount(), entity.getTargetCount()), COUNT_SCALE));

            entity.setTargetScore(item.getChannelTotalStandardScore());
            entity.setReachScore(NumberFormatUtils.getRoundPoint(getItemCodeAndTotalScoreMap().get(entity.getItemCode()), SCORE_SCALE));
            // Scores use SCORE_SCALE the same way. For example, reach 8 and target 10 store a
            // difference of −2.
            entity.setDiffScore(NumberFormatUtils.getRoundPoint(MathUtils.subtract(entity.getReachScore(), entity.getTargetScore()), SCORE_SCALE));

            dao.save(entity);

            SyncTaskManager.createUploadData(workRecordID, "JML04_MustSellItemResult", entity.getTID());
        }
    }

    public void setChannelKeyAndName(KeyValueEntity channelKeyAndName) {
        mChannelKeyAndName = channelKeyAndName;
    }

    public void setDiffMaLiItemList(CharSequence diffMaLiItemList) {
        mDiffMaLiItemList = diffMaLiItemList;
    }
}
