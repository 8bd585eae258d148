/*
 * Shows the assets of the current customer in a list and lets the user maintain each one: photos
 * are taken first when needed, then the CPR screen opens. Lost assets can be recorded from the
 * detail screen. The list comes from the local database when CustomerDao.isBelowCurrentUser holds
 * for the customer; otherwise a server download runs on page selection, is saved into local
 * tables, and is then reloaded from the database. A click stores the list position in
 * ListViewLastLickPosition, so returned activity results are applied to that asset. Lost assets,
 * photo entries per asset TID and completed CPR IDs are restored from the AssetManager when the
 * view is built and written back to it in onSave. A local broadcast, registered only between
 * onResume and onPause, refreshes rows when a background image download finishes.
 */
package net.fentalio.vsfa.v120v.asset;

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
import net.fentalio.framework.listener.OnNoRepeatClickListener;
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
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS139_WorkStepEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;

import org.json.JSONArray;
import net.fentalio.vsfa.v104v.work.entity.TS75_AssetPicEntity;
import net.fentalio.vsfa.v104v.work.entity.TS78_AssetRevisePicEntity;
import net.fentalio.vsfa.v104v.work.step.asset.AssetCprManagerActivity;
import net.fentalio.vsfa.v104v.work.step.asset.AssetManager;

/**
 * Acts as the completion listener for its own AsyncGetInterface request, so the download result
 * arrives in onAsyncGetInterfaceCompleted.
 */
public class AssetFragment extends WorkBaseFragment implements AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AssetFragment.SearchAssetChild> {

    //当前工作模版
    private MS137_WorkTemplateEntity mMS137_workTemplateEntity;

    private MS139_WorkStepEntity mMS139_workStepEntity;

    /**
     * Created lazily by getAssetManager, keyed by the work template TID; use the getter, since
     * this field starts null.
     */
    private AssetManager mAssetManager;

    //同步下载完图片的广播
    private SyncDownImageCast mSyncDownBroadCast;
    //按资产TID缓存的拍照图片信息
    private Map<String, List<TS78_AssetRevisePicEntity>> mMS184TIDKeyTS78ListMap = new HashMap<>();
    /**
     * Shared by reference with InnerAdapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the current rows.
     */
    private List<AssetMaintainEntity> mListAdapterData = new ArrayList<>();
    /**
     * 记录上次Click的位置,用于返回结果时定位资产。
     */
    private int ListViewLastLickPosition = -1;
    //丢失的资产的集合
    private List<MS184_AssetEntity> mLoseAssetList = new ArrayList<>();
    //完成资产CPR的ID集合
    private List<String> mAssetIDCPRList = new ArrayList<>();
    /**
     * Set once a download carries MS184 data; after that onPageSelected stops downloading, though
     * the add button can still trigger executeAsync.
     */
    private boolean isHaveDown = false;
    // 从服务端下载当前客户的资产数据
    public void executeAsync() {
        // Runs without a progress dialog and sends the customer ID; the parsed SearchAssetChild is
        // delivered to onAsyncGetInterfaceCompleted.
        new AsyncGetInterface<>(getContext(), "JML.Asset.Download", AssetFragment.this, SearchAssetChild.class).setIsShowDialog(false)
                .addRequestParams("CustomerID", getCustomerID())
                .execute();
    }

    /**
     * Each Data field is a JSON array held as a string; every element is mapped to its entity and
     * the whole list is saved through that entity's DAO. Any parse or save exception propagates to
     * onAsyncGetInterfaceCompleted, which catches it.
     */
    private void executeParseJsonObject(SearchAssetChild dataEntity) throws Exception {
        List<MS184_AssetEntity> list = new ArrayList<>();
        JSONArray ms184Array = new JSONArray(dataEntity.Data.MS184);
        for (int i = 0; i < ms184Array.length(); i++) {
            list.add(JsonUtils.fromJSONObject(ms184Array.getJSONObject(i), MS184_AssetEntity.class));
        }
        MS184_AssetEntity.DAO dao = new MS184_AssetEntity.DAO(getContext());
        dao.save(list);

        List<TS75_AssetPicEntity> AssetPICList = new ArrayList<>();
        JSONArray ts75jsonArray = new JSONArray(dataEntity.Data.TS75);
        for (int i = 0; i < ts75jsonArray.length(); i++) {
            AssetPICList.add(JsonUtils.fromJSONObject(ts75jsonArray.getJSONObject(i), TS75_AssetPicEntity.class));
        }
        TS75_AssetPicEntity.DAO ts75dao = new TS75_AssetPicEntity.DAO(getContext());
        ts75dao.save(AssetPICList);

        // RS164 is optional: it is parsed and saved only when it has non-whitespace text, while
        // MS184 and TS75 are always parsed.
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(dataEntity.Data.RS164)) {
            List<RS164_Asset_CustomerEntity> rs164list = new ArrayList<>();
            JSONArray rs164jsonArray = new JSONArray(dataEntity.Data.RS164);
            for (int i = 0; i < rs164jsonArray.length(); i++) {
                rs164list.add(JsonUtils.fromJSONObject(rs164jsonArray.getJSONObject(i), RS164_Asset_CustomerEntity.class));
            }
            RS164_Asset_CustomerEntity.DAO rs164Dao = new RS164_Asset_CustomerEntity.DAO(getContext());
            rs164Dao.save(rs164list);
        }
    }

    /**
     * With no template entity the key falls back to an empty string; the manager is created once
     * and reused for both restore and save.
     */
    protected final AssetManager getAssetManager() {
        if (mAssetManager == null)
            mAssetManager = new AssetManager(getMS137_workTemplateEntity() != null ? getMS137_workTemplateEntity().getTID() : "");
        return mAssetManager;
    }

    /**
     * Gives a new photo record a random UUID as TID and IsDelete "0"; the caller then sets type,
     * sequence, path and time.
     */
    private TS78_AssetRevisePicEntity getBaseTS78Entity() {
        TS78_AssetRevisePicEntity ts78Entity = new TS78_AssetRevisePicEntity();
        ts78Entity.setTID(RandomUtils.getRrandomUUID());
        ts78Entity.setIsDelete("0");
        return ts78Entity;
    }

    /**
     * Parsed once from the template JSON in the fragment arguments and cached; later calls return
     * the same object.
     */
    private MS137_WorkTemplateEntity getMS137_workTemplateEntity() {
        if (mMS137_workTemplateEntity == null)
            mMS137_workTemplateEntity = JsonUtils.fromJson(getArguments().getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        return mMS137_workTemplateEntity;
    }

    /**
     * Parsed from the work step JSON that the host puts in the arguments, once, then cached.
     */
    private MS139_WorkStepEntity getMS139_workStepEntity() {
        if (mMS139_workStepEntity == null)
            mMS139_workStepEntity = JsonUtils.fromJson(getArguments().getString(ARGUMENTS_EXTRA_KEY_STR_MS139_ENTITY_JSON), MS139_WorkStepEntity.class);
        return mMS139_workStepEntity;
    }

    /**
     * Response type for the download; its Data payload is a SearchAssetPale.
     */
    public static class SearchAssetChild extends AsyncBaseEntity<SearchAssetPale> {

    }

    /**
     * Each field holds a JSON array as text: assets, asset pictures and asset-customer links,
     * parsed in executeParseJsonObject.
     */
    public static class SearchAssetPale {
        public String MS184;
        public String TS75;
        public String RS164;
    }

    private InnerAdapter mInnerAdapter;

    /**
     * One listener serves both the maintain button and the row area of every row; the bound item
     * is stored as the view tag, so onClick can recover it.
     */
    public class InnerAdapter extends BaseAdapterEx3<AssetMaintainEntity> implements View.OnClickListener {

        public InnerAdapter(Context context, List<AssetMaintainEntity> adapterData) {
            super(context, R.layout.work_asset_list_item, adapterData);
        }

        @Override
        public void convertView(ViewHolder holder, final AssetMaintainEntity item) {
            //资产编号
            holder.getTextView(R.id.txvAssetNumber).setText(
                    TextUtils.isEmpty(item.getAssetNumber()) ? "(无)" : item.getAssetNumber()
            );
            //品牌
            holder.getTextView(R.id.txvAssetBrand).setText(item.getBrandTypeName());
            //资产类别
            holder.getTextView(R.id.txvAssetType).setText(item.getTypeName());
            //画面
            ImageView imageView = holder.getImageView(R.id.imgAssetPic);
            // A local file is shown when present; otherwise a placeholder is shown and a download
            // is requested, and its completion broadcast refreshes the list so the row is bound
            // again with the file.
            String url = item.getPhotoURL();
            if (!TextUtils.isEmpty(url)) {
                if (VSfaConfig.getImageSDFile(url).exists()) {
                    ImageUtils.setImageViewBitmap(imageView, VSfaConfig.getImageSDFile(url).getAbsolutePath());
                } else {
                    imageView.setImageResource(R.drawable.ic_default_photo_selector);
                    SyncServiceDwonCustomerImage.startDownloadImage(mContext, url);
                }
            } else {
                imageView.setImageResource(R.drawable.ic_no_pic_selector);
            }
            //资产维护
            Button btnMaintain = holder.getButton(R.id.btnAssetMaintain);
            btnMaintain.setOnClickListener(this);
            btnMaintain.setTag(item);
            //资产维护Text
            switch (MS184_AssetEntity.AssetStatus.getStatusnum(item.getStatusKey())) {
                // isNeedTakePhoto is set here during binding and read in onClick, so it reflects
                // the last bind of this item.
                case to_complete:
                    item.isNeedTakePhoto = true;
                    btnMaintain.setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.txvAssetStatu).setText("待完善资料");
                    //已拍照片数量达到上限时隐藏状态
                    if (!mMS184TIDKeyTS78ListMap.containsKey(item.getTID()) || mMS184TIDKeyTS78ListMap.get(item.getTID()).size() < VSfaConfig.getImageMaxTakeCount()) {
                        holder.getTextView(R.id.txvAssetStatu).setVisibility(View.VISIBLE);
                    } else {
                        holder.getTextView(R.id.txvAssetStatu).setVisibility(View.GONE);
                    }
                    break;
                case normal:
                    item.isNeedTakePhoto = false;
                    holder.getTextView(R.id.txvAssetStatu).setText("");
                    holder.getTextView(R.id.txvAssetStatu).setVisibility(View.GONE);
                    btnMaintain.setVisibility(View.VISIBLE);
                    break;
                // Lost assets get no maintain button, so they can't reach the photo or CPR flow
                // from the list.
                case lose:
                    item.isNeedTakePhoto = false;
                    holder.getTextView(R.id.txvAssetStatu).setText("已遗失");
                    holder.getTextView(R.id.txvAssetStatu).setVisibility(View.VISIBLE);
                    btnMaintain.setVisibility(View.GONE);
                    break;
            }
            View layoutClick = holder.getView(R.id.layoutClick);//这个是单击后跳转到资产详情
            layoutClick.setOnClickListener(this);
            layoutClick.setTag(item);
        }

        @SuppressWarnings("all")
        @Override
        public void onClick(View v) {
            // The position is found with indexOf on the adapter list, so it is the first matching
            // entry and depends on the entity's equality.
            AssetMaintainEntity item = (AssetMaintainEntity) v.getTag();
            //单击的位置
            ListViewLastLickPosition = mListAdapterData.indexOf(item);
            switch (v.getId()) {
                case R.id.btnAssetMaintain://维护
                    if (item.isNeedTakePhoto) {
                        //如果这些需要拍照的资产不完善,那么点击维护时 就有两个业务需要操作了,首先 调用 takeAssetPhoto(拍照)
                        //其次拍照完成之后,就直接调用 startAssetCPRNewIntent
                        List<TS78_AssetRevisePicEntity> tempList = mMS184TIDKeyTS78ListMap.get(item.getTID());
                        // With the photo limit already reached, CPR starts directly; otherwise the
                        // camera opens for the remaining count. For example, a maximum of 3 with 1
                        // cached photo calls takeAssetPhoto(1), which allows 2 more.
                        if (tempList != null && tempList.size() >= VSfaConfig.getImageMaxTakeCount()) {
                            //如果无需拍照
                            startAssetCPRNewIntent(item);
                        } else {
                            takeAssetPhoto(tempList != null ? tempList.size() : 0);
                        }
                    } else {
                        startAssetCPRNewIntent(item);
                    }
                    break;
                case R.id.layoutClick://资产详情
                    // The flag passed to the detail screen is true for lost or to-complete assets
                    // and false for normal ones.
                    boolean isUnCan = false;
                    if (MS184_AssetEntity.AssetStatus.getStatusnum(item.getStatusKey()) == MS184_AssetEntity.AssetStatus.lose)
                        isUnCan = true;
                    if (MS184_AssetEntity.AssetStatus.getStatusnum(item.getStatusKey()) == MS184_AssetEntity.AssetStatus.to_complete)
                        isUnCan = true;
                    AssetDetailActivity.startDetailIntentActivityForResult(AssetFragment.this, START_DETAIL_ACTIVIT_FOR_REQUEST_CODE, item.getTID(), isUnCan);//遗失或待完善资料时为true
                    break;
            }
        }
    }

    /**
     * Three distinct codes route results in onForResultByRequestCode to the CPR, detail or photo
     * branch.
     */
    private static final int COMPLETE_ASSET_PHOTO_REQUEST_CODE = 99;
    //启动 AssetCprManagerActivity 时候 用到的
    public static final int START_ASSET_CPR_ACTIVIT_FOR_REQUEST_CODE = 100;
    //启动 AssetDetailActivity 资产详情时候用到的
    public static final int START_DETAIL_ACTIVIT_FOR_REQUEST_CODE = 101;

    @SuppressWarnings("all")
    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.work_asset, container, false);
        // Restoring before the adapter is built lets the first bind already see cached photo
        // counts.
        restoreFromLastHistory();
        //填充数据
        //在本地初始化工作,此处由View创建的时机决定,可能是ActivityCreate,也可能是PageSelect

        if (CustomerEntity.CustomerDao.isBelowCurrentUser(getCustomerID())) {
            // For other customers the list stays empty here and is filled later by the download
            // that onPageSelected starts.
            mListAdapterData.addAll(new AssetMaintainEntity.DAO(getActivity()).getList(getCustomerID()));
        }


        mInnerAdapter = new InnerAdapter(getContext(), mListAdapterData);

        ListView listView = contentView.findViewById(android.R.id.list);
        listView.setAdapter(mInnerAdapter);
        //创建广播
        mSyncDownBroadCast = new SyncDownImageCast();
        // The bottom line and add button appear only under the same isBelowCurrentUser check that
        // gates loading local data.
        getView(R.id.bottomLine).setVisibility(CustomerEntity.CustomerDao.isBelowCurrentUser(getCustomerID())?View.VISIBLE:View.GONE);
        getView(R.id.btnAdd).setVisibility(CustomerEntity.CustomerDao.isBelowCurrentUser(getCustomerID())?View.VISIBLE:View.GONE);
        getView(R.id.btnAdd).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View view) {
                Intent intent = new Intent(requireContext(), WebActivity.class);
                // Opens a web page for binding assets to this customer; on return the lambda
                // re-downloads regardless of result code or data.
                intent.putExtra("url", ServerConfig.getWebServiceUrl("/H5/Module/BindAsset/BindAsset.dist/#/", getCustomerID()));
                startActivityForResult(intent,(resultCode, data) -> {
                    executeAsync();
                });
            }
        });
        return contentView;
    }

    @SuppressWarnings("all")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onForResultByRequestCode(requestCode, resultCode, data);
    }

    private void onForResultByRequestCode(int requestCode, int resultCode, Intent data) {
        // Nothing is applied when no row was clicked, or when the list was reloaded to fewer rows
        // than the stored position.
        if (ListViewLastLickPosition == -1) return;
        if (mListAdapterData == null || ListViewLastLickPosition >= mListAdapterData.size()) return;
        MS184_AssetEntity tempAssetEntity = mListAdapterData.get(ListViewLastLickPosition);
        switch (requestCode) {
            // CANCELED drops the asset from the completed CPR IDs; FIRST_USER adds it once and
            // reports any score under the key workStepKey plus asset TID. Other result codes only
            // refresh.
            case START_ASSET_CPR_ACTIVIT_FOR_REQUEST_CODE:
                if (resultCode == Activity.RESULT_CANCELED) {//资产CPR没有完成
                    //此处需要显示这个资产还处于未完善状态(资产CPR报告未完成):
                    if (mAssetIDCPRList.contains(tempAssetEntity.getTID())) {
                        mAssetIDCPRList.remove(tempAssetEntity.getTID());
                    }
                } else if (resultCode == Activity.RESULT_FIRST_USER) {//资产CPR已完成,上报得分
                    if (!mAssetIDCPRList.contains(tempAssetEntity.getTID())) {
                        mAssetIDCPRList.add(tempAssetEntity.getTID());
                    }
                    String score = data.getExtras().getString("资产得分");
                    if (!TextUtils.isEmpty(score)) {
                        ((WorkStepManagerActivity) (getContext()))
                                .reportScore(getMS139_workStepEntity().getWorkStepKey() + tempAssetEntity.getTID(), Utils.obj2double(score, 0.0), "asset");
                    }
                }
                mInnerAdapter.refresh();
                break;
            // On OK, values from the returned JSON overwrite the list entity in place, so the
            // refreshed row shows them; each such result appends that entity to mLoseAssetList,
            // even if it is already there.
            case START_DETAIL_ACTIVIT_FOR_REQUEST_CODE:
                if (resultCode != Activity.RESULT_OK) return;
                String AssetMaintainEntityJson = data.getExtras().getString("资产信息对应的json");
                if (!TextUtils.isEmpty(AssetMaintainEntityJson)) {
                    AssetMaintainEntity tempEntity = JsonUtils.fromJson(AssetMaintainEntityJson, AssetMaintainEntity.class);
                    tempAssetEntity.setValues(tempEntity.getValues());
                    mInnerAdapter.refresh();
                    //记录 下来丢失的资产
                    mLoseAssetList.add(tempAssetEntity);
                }
                break;
            // Leaving the camera without OK still continues to CPR, while OK with no photos
            // returns without starting CPR.
            case COMPLETE_ASSET_PHOTO_REQUEST_CODE:
                //拍照界面返回的数据
                if(resultCode != Activity.RESULT_OK){
                    startAssetCPRNewIntent(tempAssetEntity);
                    return;
                }
                PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                if (photoPanelArgs.PhotoList == null || photoPanelArgs.PhotoList.isEmpty()) return;
                //以资产的ID与其对应图片的集合缓存,如果其中没有此资产的ID,那么就新建
                List<TS78_AssetRevisePicEntity> ts78List = mMS184TIDKeyTS78ListMap.get(tempAssetEntity.getTID());
                if (ts78List == null) ts78List = new ArrayList<>();

                // Size starts at the number of photos already cached, so type and sequence
                // continue across sessions. For example, with 1 cached and 2 new, the first new
                // entry gets type 02 and sequence 2, and the second gets type 03 and sequence 3.
                int Size = ts78List.size();
                String photoSdCardDir = VSfaConfig.getImageSDFile("").getAbsolutePath();
                for (int i = 0; i < photoPanelArgs.PhotoList.size(); i++) {
                    PhotoPanelEntity photoPanelEntity = photoPanelArgs.PhotoList.get(i);
                    TS78_AssetRevisePicEntity picEntity = getBaseTS78Entity();
                    if (Size < 1) {
                        picEntity.setPhotoTypeKey("01");
                    } else if (Size == 1) {
                        picEntity.setPhotoTypeKey("02");
                    } else {
                        picEntity.setPhotoTypeKey("03");
                    }
                    Size++;
                    picEntity.setSequence(String.valueOf(Size));
                    picEntity.setPhotoURL(photoPanelEntity.getOriginalPath4save());
                    picEntity.setPhotoDateTime(VSfaInnerClock.getCurrentDateTime4DB());
                    ts78List.add(picEntity);
                }

                // A list that already existed was appended in place, so only a newly created list
                // needs to be stored.
                if (!mMS184TIDKeyTS78ListMap.containsKey(tempAssetEntity.getTID())) {
                    mMS184TIDKeyTS78ListMap.put(tempAssetEntity.getTID(), ts78List);
                }
                //拍照完之后继续做 资产CPR业务
                startAssetCPRNewIntent(tempAssetEntity);
                break;
        }
    }

    @Override
    @SuppressWarnings("all")
    public void onAsyncGetInterfaceCompleted(SearchAssetChild dataEntity) throws Exception{
        // The toast is shown even when the result is null or carries an error.
        ToastEx.makeTextAndShowLong("更新完毕");
        if (dataEntity == null) {
            return;
        }
        if (dataEntity.isResultHadError()) {
            MessageUtils.showOkMessageBox(AssetFragment.this, "信息", dataEntity.Message);
        } else {
            try {
                // A null MS184 or the literal text "null" skips saving and keeps the current list.
                if(dataEntity.Data.MS184!=null&&!"null".equals(dataEntity.Data.MS184)) {
                    // The flag is set before parsing, so a parse failure still stops later
                    // downloads from onPageSelected.
                    isHaveDown = true;
                    executeParseJsonObject(dataEntity);
                    //刷新列表
                    mListAdapterData.clear();
                    mListAdapterData.addAll(new AssetMaintainEntity.DAO(getActivity()).getList(getCustomerID()));
                    mInnerAdapter.refresh();
                }
            } catch (Exception ex) {
                LogEx.e("搜索费用接口异常", ex);
                ToastEx.makeTextAndShowLong("数据解析出错:" + ex.getMessage());
            }
        }
    }

    @Override
    public void onPageSelected() {
        // Without network, or when the customer passes isBelowCurrentUser, nothing is downloaded;
        // otherwise it downloads only until one payload with MS184 data arrives.
        if (!NetUtils.checkNetworkIsAvailable(getContext())) {
            return;
        }
        //更新资产列表
        if(!CustomerEntity.CustomerDao.isBelowCurrentUser(getCustomerID())) {
            if(isHaveDown){
                return;
            }
            executeAsync();
        }
    }

    @Override
    public void onPageUnSelected() {
        //保存所有缓存的数据
        onSave();
    }

    /**
     * 注销广播
     */
    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so list refreshes from image downloads only happen while the
        // fragment is resumed.
        LocalBroadcastUtils.unregisterReceiver(mSyncDownBroadCast);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastUtils.registerReceiver(mSyncDownBroadCast, new IntentFilter(SyncServiceDwonCustomerImage.INTENT_FILTER_ACTION_NAME));
    }


    /**
     * Hands the three collections to the AssetManager; restoreFromLastHistory reads them back when
     * the view is next created.
     */
    @Override
    public void onSave() {
        //保存丢失的资产、拍照信息和完成CPR的资产ID
        getAssetManager().setAssetEntity(mLoseAssetList);
        getAssetManager().setAssetPICEntity(mMS184TIDKeyTS78ListMap);
        getAssetManager().setAssetIDCPRList(mAssetIDCPRList);

    }

    /**
     * 如果有缓存,跟上次的状态进行恢复
     */
    private void restoreFromLastHistory() {
        //恢复丢失的资产列表
        AssetManager assetManager = getAssetManager();
        // Restored entries are appended to the fields without clearing them first.
        List<MS184_AssetEntity> tempLoseList = assetManager.getLoseAssetEntityList();
        if (tempLoseList != null && tempLoseList.size() > 0) {
            mLoseAssetList.addAll(tempLoseList);
        }
        //恢复拍照信息的图片
        Map<String, List<TS78_AssetRevisePicEntity>> tempMap = assetManager.getAssetPicEntityList();
        if (tempMap != null && tempMap.size() != 0) {
            mMS184TIDKeyTS78ListMap.putAll(tempMap);
        }
        //恢复完成的资产CPR的列表
        List<String> CPRIDCPR = assetManager.getAssetCPRIDCPRList();
        if (CPRIDCPR != null) {
            mAssetIDCPRList.addAll(CPRIDCPR);
        }
    }

    /**
     * Refreshes the whole adapter, so every row re-checks whether its image file now exists.
     */
    public class SyncDownImageCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mInnerAdapter.refresh();
        }
    }


    /**
     * Passes the fragment's own arguments plus the asset as JSON; the outcome returns under
     * START_ASSET_CPR_ACTIVIT_FOR_REQUEST_CODE.
     */
    private void startAssetCPRNewIntent(MS184_AssetEntity item) {//进入CPR的业务,
        Intent intent = new Intent(getContext(), AssetCprManagerActivity.class);
        intent.putExtras(getArguments());
        //启动 AssetCprManagerActivity 时候把资产对象的实体传过去
        intent.putExtra("资产对象JSON", JsonUtils.toJson(item));
        startActivityForResult(intent, START_ASSET_CPR_ACTIVIT_FOR_REQUEST_CODE);
    }

    /**
     * 拍照
     *
     * @param HaveTakePhotoSize 已经拍照的数量的缓存
     */
    private void takeAssetPhoto(int HaveTakePhotoSize) {
        PhotoPanelArgs args = new PhotoPanelArgs();
        args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        args.PhotoQuantity = VSfaConfig.getImageQuantity();
        // The camera may take only the photos still missing, which is the configured maximum minus
        // those already cached.
        args.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount() - HaveTakePhotoSize;
        args.StartMode = 1;
        args.mIsNeedAddWaterMark = false;
        // Photos go to the parent directory of the user photo path.
        args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        PhotoPanelActivity.openPhotoPanel(AssetFragment.this, COMPLETE_ASSET_PHOTO_REQUEST_CODE, args);
    }
}
