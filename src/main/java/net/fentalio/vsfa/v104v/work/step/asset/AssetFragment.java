/*
 * Runs the asset step of a customer visit: it lists the customer's assets, collects photos and
 * check results for them, and records the assets marked lost. onCreateView restores earlier state
 * from AssetManager and loads local assets for local customers. For other customers,
 * onPageSelected downloads the asset and picture rows once, stores them, and fills the list. Row
 * clicks start the photo panel, AssetCprManagerActivity or AssetDetailActivity. Every result is
 * applied to the row clicked last. onSave, called when the page is left, hands the lost assets,
 * the photo map and the checked IDs back to AssetManager.
 */
package net.fentalio.vsfa.v104v.work.step.asset;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v102v.customer.CustomerDetailOpenHelper;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;
import net.fentalio.vsfa.v104v.work.WorkStepManagerActivity;
import net.fentalio.vsfa.v104v.work.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v104v.work.entity.MS139_WorkStepEntity;
import net.fentalio.vsfa.v104v.work.entity.TS75_AssetPicEntity;
import net.fentalio.vsfa.v104v.work.entity.TS78_AssetRevisePicEntity;

import org.json.JSONArray;

/**
 * Implements the async callback so that executeAsync can deliver the downloaded SearchAssetChild
 * to onAsyncGetInterfaceCompleted.
 */
public class AssetFragment extends WorkBaseFragment implements AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AssetFragment.SearchAssetChild>{
    private static final int COMPLETE_ASSET_PHOTO_REQUEST_CODE = 99;
    public static final int START_ASSET_CPR_ACTIVIT_FOR_REQUEST_CODE = 100;
    public static final int START_DETAIL_ACTIVIT_FOR_REQUEST_CODE = 101;
    /**
     * Photos taken in this step, keyed by asset TID. The order within each list sets each photo's
     * sequence and photo type.
     */
    private Map<String,List<TS78_AssetRevisePicEntity>> mMS184TIDKeyTS78ListMap = new HashMap<>();
    private MS137_WorkTemplateEntity mMS137_workTemplateEntity;
    private  List<AssetMaintainEntity> mListAdapterData = new ArrayList<>();
    private  InnerAdapter mInnerAdapter;
    /**
     * Index in mListAdapterData of the row clicked last, or -1 before any click; onActivityResult
     * applies every result to this row.
     */
    private int ListViewLastLickPosition = -1;
    /**
     * Assets marked lost, both restored ones and those returned by AssetDetailActivity; onSave
     * passes them to AssetManager.
     */
    private List<MS184_AssetEntity> mLoseAssetList = new ArrayList<>();
    /**
     * TIDs of assets whose check activity returned result 1; a return with result 0 removes the
     * TID again.
     */
    private List<String> mAssetIDCPRList = new ArrayList<>();
    private  MS139_WorkStepEntity mMS139_workStepEntity;
    private AssetManager mAssetManager;
    /**
     * Set only when a download brought asset data, so that onPageSelected does not download again.
     */
    private boolean isHaveDown = false;
    private SyncDownImageCast mSyncDownBroadCast;

    /**
     * Sends only the CustomerID without a progress dialog; the reply arrives in
     * onAsyncGetInterfaceCompleted.
     */
    public void executeAsync() {
        new AsyncGetInterface<>(getContext(),"JML.Asset.Download",this,SearchAssetChild.class)
                .setIsShowDialog(false).addRequestParams("CustomerID",getCustomerID())
                .execute();
    }
    public static class SearchAssetChild extends AsyncBaseEntity<SearchAssetPale>
    {

    }
    /**
     * Both fields hold the text of a JSON array, which executeParseJsonObject parses.
     */
    public static class SearchAssetPale
    {
        public String MS184;
        public String TS75;
    }

    /**
     * Assets are saved before the picture array is parsed, so if the TS75 text fails to parse the
     * MS184 rows are already stored. The exception reaches the catch in
     * onAsyncGetInterfaceCompleted.
     */
    private  void executeParseJsonObject(SearchAssetChild entity) throws Exception {
        List<MS184_AssetEntity>  MS184_AssetList = new ArrayList<>();
        JSONArray jsonArrayMS184 = new JSONArray(entity.Data.MS184);
        for (int i =0;i < jsonArrayMS184.length() ; i++ ){
            MS184_AssetList.add(JsonUtils.fromJSONObject(jsonArrayMS184.getJSONObject(i),MS184_AssetEntity.class));
        }
        new MS184_AssetEntity.DAO(getContext()).save(MS184_AssetList);
        List<TS75_AssetPicEntity> TS75_AssetPicList = new ArrayList<>();
        JSONArray jsonArrayTS75 = new JSONArray(entity.Data.TS75);
        for (int i =0; i < jsonArrayTS75.length() ;i++ ){
            TS75_AssetPicList.add(JsonUtils.fromJSONObject(jsonArrayTS75.getJSONObject(i),TS75_AssetPicEntity.class));
        }
        new TS75_AssetPicEntity.DAO(getContext()).save(TS75_AssetPicList);
    }
    /**
     * Built once per fragment from the template TID, so restoreFromLastHistory and onSave work on
     * the same AssetManager instance.
     */
    protected final  AssetManager getAssetManager(){
        if(mAssetManager == null){
            MS137_WorkTemplateEntity workTemplateEntity = getMS137_workTemplateEntity();
            mAssetManager = new AssetManager(workTemplateEntity != null ? workTemplateEntity.getTID() : "");
        }
        return mAssetManager;
    }
    /**
     * Creates a new revise-photo row with a random UUID as its TID and IsDelete "0"; the caller
     * fills in the rest.
     */
    private  TS78_AssetRevisePicEntity getBaseTS78Entity(){
        TS78_AssetRevisePicEntity entity = new TS78_AssetRevisePicEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        return  entity;
    }
    /**
     * Parsed from the fragment arguments on first use; later calls return the cached object.
     */
    private MS139_WorkStepEntity getMS139_workStepEntity(){
        if (mMS139_workStepEntity == null) {
            Bundle args = getArguments();
            mMS139_workStepEntity = JsonUtils.fromJson(args.getString("MS139_WorkStepEntity JSON Entity"), MS139_WorkStepEntity.class);
        }
        return mMS139_workStepEntity;
    }
    private MS137_WorkTemplateEntity getMS137_workTemplateEntity(){
        if (mMS137_workTemplateEntity == null) {
            Bundle args = getArguments();
            mMS137_workTemplateEntity = JsonUtils.fromJson(args.getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        }
        return mMS137_workTemplateEntity;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Drops the result when no row has been clicked or the stored index no longer fits the
        // list.
        if (ListViewLastLickPosition < 0 || ListViewLastLickPosition >= mListAdapterData.size()) return;
        MS184_AssetEntity entity = mListAdapterData.get(ListViewLastLickPosition);
        onForResultByRequestCode(entity,requestCode,resultCode,data);
    }

    @Override
    public void onAsyncGetInterfaceCompleted(SearchAssetChild entity) throws Exception {
        // The toast appears before the null and error checks, so it is shown for every reply.
        ToastEx.makeTextAndShowLong("更新完毕");
        if (entity == null)
        {
            return;
        }
        if (entity.isResultHadError())
        {
            MessageUtils.showOkMessageBox(this, "信息", entity.Message);
            return;
        }
        try {
            // Skips both a missing value and the literal text "null"; only valid data sets
            // isHaveDown.
            if( entity.Data.MS184 != null && !"null".equals(entity.Data.MS184)){
                isHaveDown = true;
                executeParseJsonObject(entity);
                // Appends to the list, which onCreateView leaves empty for non-local customers,
                // the only ones that download.
                mListAdapterData.addAll(new AssetMaintainEntity.DAO(getActivity()).getList(getCustomerID()));
                mInnerAdapter.refresh();
            }
        }catch (Exception ex){
            LogEx.e("搜索费用接口异常", ex);
            ToastEx.makeTextAndShowLong("数据解析出错:" + ex.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.work_asset,container,false);
        // Restoring before the adapter exists lets the first rendering already see the saved photo
        // map.
        restoreFromLastHistory();
        boolean isLocalCustomer = CustomerDetailOpenHelper.isLocalCustomer(getCustomerID());
        if (isLocalCustomer){
            mListAdapterData.addAll(new AssetMaintainEntity.DAO(getActivity()).getList(getCustomerID()));
        }
        mInnerAdapter = new InnerAdapter(getContext(),mListAdapterData);
        listView.setAdapter(mInnerAdapter);
        // Created here and registered in onResume, which runs after onCreateView.
        mSyncDownBroadCast = new SyncDownImageCast();
        return  listView;
    }

    private void onForResultByRequestCode(MS184_AssetEntity entity, int requestCode, int resultCode, Intent data){
        switch (requestCode)
        {
            case START_ASSET_CPR_ACTIVIT_FOR_REQUEST_CODE:
                // Result 0 equals Activity.RESULT_CANCELED and clears the asset's checked mark;
                // result 1 equals RESULT_FIRST_USER and sets it. Any other code only refreshes the
                // list.
                if (resultCode == 0){
                    if (mAssetIDCPRList.contains(entity.getTID())) {
                        mAssetIDCPRList.remove(entity.getTID());
                    }
                }else if (resultCode ==  1){
                    if (!mAssetIDCPRList.contains(entity.getTID())) {
                        mAssetIDCPRList.add(entity.getTID());
                    }
                    // The score key joins the step key and the asset TID, for example "S1" and
                    // "A9" give "S1A9", so each asset is scored separately within the step.
                    String assetScore = data.getExtras().getString("资产得分");
                    if(!TextUtils.isEmpty(assetScore)){
                        ((WorkStepManagerActivity)getContext()).reportScore(getMS139_workStepEntity().getWorkStepKey()+entity.getTID(), Utils.obj2double(assetScore,0.0));
                    }
                }
                mInnerAdapter.refresh();
                break;
            case START_DETAIL_ACTIVIT_FOR_REQUEST_CODE:
                // A lost confirmation comes back as RESULT_OK; backing out changes nothing.
                if (resultCode != Activity.RESULT_OK) return;
                String assetJson = data.getExtras().getString(AssetDetailActivity.EXTRA_BUNDLE_KEY_OF_ASSET_JSON);
                if (!TextUtils.isEmpty(assetJson)){
                    // The values are copied into the existing list entity, so the row updates in
                    // place and the same object is recorded as lost.
                    MS184_AssetEntity entity2Local = JsonUtils.fromJson(assetJson,AssetMaintainEntity.class);
                    entity.setValues(entity2Local.getValues());
                    mInnerAdapter.refresh();
                    mLoseAssetList.add(entity);
                }
                break;
            case COMPLETE_ASSET_PHOTO_REQUEST_CODE:
                if(resultCode == Activity.RESULT_OK) {
                    PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                    if (photoPanelArgs.PhotoList != null && !photoPanelArgs.PhotoList.isEmpty()) {
                        List<TS78_AssetRevisePicEntity> localList = mMS184TIDKeyTS78ListMap.get(entity.getTID()) != null ? mMS184TIDKeyTS78ListMap.get(entity.getTID()) : new ArrayList<TS78_AssetRevisePicEntity>();
                        // Counting the photos already held lets types and sequence numbers
                        // continue from earlier photos.
                        int size = localList.size();
                        String imageRootPath = VSfaConfig.getImageSDFile("").getAbsolutePath() + "/";//用于截取图片相对目录
                        for (int i = 0; i < photoPanelArgs.PhotoList.size(); i++) {
                            PhotoPanelEntity photoPanelEntity = photoPanelArgs.PhotoList.get(i);
                            TS78_AssetRevisePicEntity savePhotoPanelEntity = getBaseTS78Entity();
                             // The first photo gets type "01", the second "02" and every later one
                             // "03". For example, with one photo held and two new ones, they get
                             // type "02" with sequence "2" and type "03" with sequence "3".
                             if (size < 1 ){
                                 savePhotoPanelEntity.setPhotoTypeKey("01");
                             }else  if (size ==1 ){
                                 savePhotoPanelEntity.setPhotoTypeKey("02");
                             }else {
                                 savePhotoPanelEntity.setPhotoTypeKey("03");
                             }
                            savePhotoPanelEntity.setSequence(String.valueOf(++size));
                            // Stores the path relative to the image root by removing that prefix
                            // from the original path.
                            savePhotoPanelEntity.setPhotoURL(photoPanelEntity.getOriginalPath().replace(imageRootPath, ""));
                            savePhotoPanelEntity.setPhotoDateTime(VSfaInnerClock.getCurrentDateTime4DB());
                            localList.add(savePhotoPanelEntity);
                        }
                        if (!mMS184TIDKeyTS78ListMap.containsKey(entity.getTID())){
                            mMS184TIDKeyTS78ListMap.put(entity.getTID(),localList);
                        }
                        // After the photos are added, the check activity opens. RESULT_OK with an
                        // empty photo list opens nothing.
                        startAssetCPRNewIntent(entity);
                    }
                }else {
                    // When the photo panel does not return RESULT_OK, the flow still continues to
                    // the check activity.
                    startAssetCPRNewIntent(entity);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onPageSelected() {
        // Downloads only when online, for a customer that is not local, and only once per
        // fragment.
        boolean isNetworkAvailable = NetUtils.checkNetworkIsAvailable(getContext());
        if (!isNetworkAvailable){
            return;
        }
        boolean isLocalCustomer = CustomerDetailOpenHelper.isLocalCustomer(getCustomerID());
        if(isLocalCustomer){
            return;
        }
        if (isHaveDown){
            return;
        }
        executeAsync();
    }

    @Override
    public void onPageUnSelected() {
        onSave();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastUtils.unregisterReceiver(mSyncDownBroadCast);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastUtils.registerReceiver(mSyncDownBroadCast,new IntentFilter("down_image_cast"));
    }

    @Override
    public void onSave() {
        // Passes the three working collections to AssetManager, which restoreFromLastHistory reads
        // them back from.
        getAssetManager().setAssetEntity(mLoseAssetList);
        getAssetManager().setAssetPICEntity(mMS184TIDKeyTS78ListMap);
        getAssetManager().setAssetIDCPRList(mAssetIDCPRList);
    }

    private void  restoreFromLastHistory(){

        // Merges the saved state into fields that start empty, so later edits add to the restored
        // data.
        List<MS184_AssetEntity> loseAssetEntityList = getAssetManager().getLoseAssetEntityList();
        if (loseAssetEntityList != null  && loseAssetEntityList.size()>0){
            mLoseAssetList.addAll(loseAssetEntityList);
        }

        Map<String,List<TS78_AssetRevisePicEntity>> ts78SavaMap = getAssetManager().getAssetPicEntityList();
        // The CPR list is restored whether or not the photo map is empty.
        if (ts78SavaMap != null && ts78SavaMap.size() != 0){
            mMS184TIDKeyTS78ListMap.putAll(ts78SavaMap);
        }
        List<String> assetIDCPRList = getAssetManager().getAssetCPRIDCPRList();
        if(assetIDCPRList != null){
            mAssetIDCPRList.addAll(assetIDCPRList);
        }
    }
    public  class  SyncDownImageCast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
          // Refreshing renders the rows again, so rows whose image file now exists show it.
          mInnerAdapter.refresh();
        }
    }
    public  class  InnerAdapter extends BaseAdapterEx3<AssetMaintainEntity> implements  View.OnClickListener {

        public  InnerAdapter (Context context,List<AssetMaintainEntity> dataList){
            super(context,R.layout.work_asset_list_item,dataList);
        }

        @Override
        public void convertView(ViewHolder holder, AssetMaintainEntity item) {
            holder.getTextView(R.id.txvAssetNumber).setText( TextUtils.isEmpty(item.getAssetNumber()) ? "(无)" : item.getAssetNumber());
            holder.getTextView(R.id.txvAssetBrand).setText(item.getBrandTypeName());
            holder.getTextView(R.id.txvAssetType).setText(item.getTypeName());

            /*有图片地址时：本地已有则直接显示，否则显示默认图并下载；无图片地址则显示无图*/
            ImageView imageView = holder.getImageView(R.id.imgAssetPic);
            String photoPath = item.getPhotoURL();
            // If the file exists it is shown; otherwise a default image is shown and a download is
            // requested again each time the row renders.
            if (!TextUtils.isEmpty(photoPath)){
                if(VSfaConfig.getImageSDFile(photoPath).exists()){
                    ImageUtils.setImageViewBitmap(imageView,VSfaConfig.getImageSDFile(photoPath).getAbsolutePath());
                }else {
                    imageView.setImageResource(R.drawable.ic_default_photo_selector);
                    SyncServiceDwonCustomerImage.startDownloadImage(mContext,photoPath);
                }
            }else {
                imageView.setImageResource(R.drawable.ic_no_pic_selector);
            }


            Button btnAssetEntity = holder.getButton(R.id.btnAssetMaintain);
            btnAssetEntity.setOnClickListener(this);
            btnAssetEntity.setTag(item);
            // isNeedTakePhoto is set only here, so the button click in onClick depends on the row
            // having been rendered first.
            switch (MS184_AssetEntity.AssetStatus.getStatusnum(item.getStatusKey())){
                case normal:
                    item.isNeedTakePhoto = false;
                    holder.getTextView(R.id.txvAssetStatu).setText("");
                    holder.getTextView(R.id.txvAssetStatu).setVisibility(View.GONE);
                    btnAssetEntity.setVisibility(View.VISIBLE);  //设置为可见
                    break;
                case lose:
                    item.isNeedTakePhoto = false;
                    holder.getTextView(R.id.txvAssetStatu).setText("已遗失");
                    holder.getTextView(R.id.txvAssetStatu).setVisibility(View.VISIBLE);
                    btnAssetEntity.setVisibility(View.GONE);
                    break;
                case to_complete:
                    item.isNeedTakePhoto = true;
                    btnAssetEntity.setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.txvAssetStatu).setText("待完善资料");
                    if(mMS184TIDKeyTS78ListMap.containsKey(item.getTID())) {
                        List<TS78_AssetRevisePicEntity> localList = mMS184TIDKeyTS78ListMap.get(item.getTID());
                        // Once the photo count reaches the configured maximum, the "to complete"
                        // label is hidden while the button stays visible.
                        if (localList.size() >= VSfaConfig.getImageMaxTakeCount()) {
                            holder.getTextView(R.id.txvAssetStatu).setVisibility(View.GONE);
                            break;
                        }
                    }
                    holder.getTextView(R.id.txvAssetStatu).setVisibility(View.VISIBLE);
                    break;
            }
            View layoutClick = holder.getView(R.id.layoutClick);
            layoutClick.setOnClickListener(this);
            layoutClick.setTag(item);
        }

        @Override
        public void onClick(View v) {
            AssetMaintainEntity entity = (AssetMaintainEntity)v.getTag();
            // indexOf finds the row for onActivityResult and returns -1 if the entity is no longer
            // in the list.
            ListViewLastLickPosition = mListAdapterData.indexOf(entity);
            switch (v.getId())
            {
                case R.id.btnAssetMaintain:
                    if(entity.isNeedTakePhoto){
                    List<TS78_AssetRevisePicEntity> picList = mMS184TIDKeyTS78ListMap.get(entity.getTID());
                    // Opens the photo panel until the maximum is reached. For example, with a
                    // maximum of 3 and 1 photo held, the panel allows 2 more.
                    if (picList == null || picList.size() < VSfaConfig.getImageMaxTakeCount()){
                        int size = 0;
                        if (picList != null){
                            size = picList.size();
                        }
                        takeAssetPhoto(size);
                    }else {
                        startAssetCPRNewIntent(entity);
                    }
                    }else {
                        startAssetCPRNewIntent(entity);
                    }
                    break;
                case R.id.layoutClick:
                    boolean isLose = false;
                   // Assets that are still to be completed are also passed as lost, which hides
                   // the lost button in the detail screen.
                   if (MS184_AssetEntity.AssetStatus.getStatusnum(entity.getStatusKey()) == MS184_AssetEntity.AssetStatus.lose || MS184_AssetEntity.AssetStatus.getStatusnum(entity.getStatusKey()) == MS184_AssetEntity.AssetStatus.to_complete ){
                        isLose = true;
                    }
                    AssetDetailActivity.startDetailIntentActivityForResult(AssetFragment.this,START_DETAIL_ACTIVIT_FOR_REQUEST_CODE,entity.getTID(),isLose);
                    break;
            }
        }
    }

    private void startAssetCPRNewIntent(MS184_AssetEntity entity){
        Intent intent = new Intent(AssetFragment.this.getContext(), AssetCprManagerActivity.class);
        // Passes on every fragment argument, plus the asset as JSON, to the check activity.
        intent.putExtras(AssetFragment.this.getArguments());
        intent.putExtra("资产对象JSON",JsonUtils.toJson(entity));
        startActivityForResult(intent, START_ASSET_CPR_ACTIVIT_FOR_REQUEST_CODE);
    }

    private void  takeAssetPhoto(int listSize){
        PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
        photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
        // Allows only the remaining slots, the configured maximum minus the photos already held.
        photoPanelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount()- listSize;
        photoPanelArgs.StartMode = 1;
        photoPanelArgs.mIsNeedAddWaterMark = false;
        photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        PhotoPanelActivity.openPhotoPanel(this, COMPLETE_ASSET_PHOTO_REQUEST_CODE, photoPanelArgs);
    }

    }
