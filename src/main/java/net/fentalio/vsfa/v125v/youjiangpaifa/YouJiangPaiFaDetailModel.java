/*
 * Loads one application by its TID and turns the reply into what the detail screen reads.
 * initModelAsync makes a blocking request, keeps the detail and both picture name lists, and
 * copies each RewardList entry into the item-count map. If the reply or its Data is null, nothing
 * is kept: getDetail then returns an empty detail, the picture getters return empty lists and the
 * item list stays null.
 */
package net.fentalio.vsfa.v125v.youjiangpaifa;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;

public class YouJiangPaiFaDetailModel implements IBaseModel {

    public final static String EXTRA_KEY_STR_ID = "ID";

    /**
     * Item key to count from RewardList; a later entry with the same key replaces the earlier one.
     */
    private final Map<String, Integer> mJGKeyAndCountMap;

    private String mMS348Tid;
    private ApiResponseDataDetail mApiResponseDataDetail;
    private List<String> mBingXiangPictureList;
    private List<String> mHaiBaoPictureList;
    private List<KeyValueEntity> mJGCountItemList;
    private String mStatus;

    public YouJiangPaiFaDetailModel(){
        mJGKeyAndCountMap = new HashMap<String, Integer>();
    }

    @Override
    public void initModelAsync(Bundle savedInstanceState) throws Exception {
        // The TID arrives in the bundle under "ID", the same key the detail screen passes on to
        // the execute list.
        mMS348Tid = savedInstanceState.getString(EXTRA_KEY_STR_ID);

        // request returns the reply directly, unlike the add model's requestAsyncWithDialog with
        // callbacks.
        ApiResponse response = new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>()
                .setActionName("JML.SendReward.SendRewardDetailV2")
                .addRequestParams("TID" ,mMS348Tid)
                .request(ApiResponse.class);
        if(null != response && null != response.Data){
            mApiResponseDataDetail = response.Data.getDetail();
            mBingXiangPictureList = response.Data.BingXiangPictureList;
            mHaiBaoPictureList = response.Data.HaiBaoPictureList;
            // If Data has no Detail, getDetail creates an empty one whose getRewardList is an
            // empty list, so this loop does nothing.
            for (Reward itemReward: getDetail().getRewardList()) {
               setJGCountWithKey(itemReward.key,itemReward.value);
            }

            // Loaded only when the reply has Data.
            mJGCountItemList = CM01_LesseeCM.getJGCountItemList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {

    }

    public String getMS348Tid() {
        return mMS348Tid;
    }

    /**
     * Never returns null: the first call without a loaded detail stores an empty one with every
     * field null, so callers can read fields without checks.
     */
    public ApiResponseDataDetail getDetail() {
        if(null == mApiResponseDataDetail){
            mApiResponseDataDetail = new YouJiangPaiFaDetailModel.ApiResponseDataDetail();
        }
        return mApiResponseDataDetail;
    }

    public List<KeyValueEntity> getJGCountItemList() {
        return mJGCountItemList;
    }

    public void setJGCountWithKey(String jgKey, int count) {
        mJGKeyAndCountMap.put(jgKey, count);
    }

    /**
     * Null for any key not in RewardList.
     */
    public Integer getJGCountByKey(String jgKey) {
        return mJGKeyAndCountMap.get(jgKey);
    }

    /**
     * Builds a new list on each call: each stored name is resolved through
     * VSfaConfig.getImageSDFile and wrapped by its absolute path, in the order the server sent; a
     * missing list gives an empty one.
     */
    public List<PhotoPanelEntity> getBingXiangPictureList(){
        if(null == mBingXiangPictureList){
            return new ArrayList<PhotoPanelEntity>();
        }
        List<PhotoPanelEntity> pictureList = new ArrayList<PhotoPanelEntity>();
        for (String name:mBingXiangPictureList) {
            File file = VSfaConfig.getImageSDFile(name);
            PhotoPanelEntity photoPanelEntity = new PhotoPanelEntity(file.getAbsolutePath());
            pictureList.add(photoPanelEntity);
        }
        return pictureList;
    }

    /**
     * Same conversion as getBingXiangPictureList, applied to the HaiBao names.
     */
    public List<PhotoPanelEntity> getHaiBaoPictureList(){
        if(null == mHaiBaoPictureList){
            return new ArrayList<PhotoPanelEntity>();
        }
        List<PhotoPanelEntity> pictureList = new ArrayList<PhotoPanelEntity>();
        for (String name:mHaiBaoPictureList) {
            File file = VSfaConfig.getImageSDFile(name);
            PhotoPanelEntity photoPanelEntity = new PhotoPanelEntity(file.getAbsolutePath());
            pictureList.add(photoPanelEntity);
        }
        return pictureList;
    }

    public static class Reward {
        public String key;
        public int value;
    }

    public static class ApiResponseDataDetail {

        public String CustomerName;
        public String DealerName;
        public String AreaRangeName;
        /**
         * Kept as a String; the detail screen sets it directly as text.
         */
        public String AreaAmount;
        public String StartDate;
        public String EndDate;

        public String Qualified;
        public String Remark;
        public String AuditPersonName;
        public String AuditDateTime;
        public String ApplyPersonName;
        public String ApplyDateTime;
        public String Status;
        public List<YouJiangPaiFaDetailModel.Reward> RewardList;
        /**
         * Creates and stores an empty list when the reply had none, so callers can loop without a
         * null check.
         */
        public List<YouJiangPaiFaDetailModel.Reward> getRewardList() {
            if(RewardList == null){
                RewardList = new ArrayList<YouJiangPaiFaDetailModel.Reward>();
            }
            return RewardList;
        }
    }

    public static class ApiResponseData {
        ApiResponseDataDetail Detail;
        public List<String> BingXiangPictureList;
        public List<String> HaiBaoPictureList;

        public ApiResponseDataDetail getDetail() {
            return Detail;
        }
    }

    public static class ApiResponse extends AsyncBaseEntity<ApiResponseData> {
    }
}
