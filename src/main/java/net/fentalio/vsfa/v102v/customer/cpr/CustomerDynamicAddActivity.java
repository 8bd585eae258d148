/*
 * Runs a configurable form that adds a new customer store or edits an existing one. The fields are
 * config entities loaded by customer category. They are pre-filled from the stored customer, from
 * a JSON extra and from saved instance state, then shown in a ListView, while store photos sit in
 * a separate GridView backed by mPicList. A location fix fills the map, address and region fields.
 * Saving runs local field checks, then a server duplicate check, then writes the customer and its
 * link rows through DBHelper.runInTransaction, queuing each row under one sync ID for upload. The
 * screen then closes with RESULT_OK or moves on to a visit of the saved customer.
 */
package net.fentalio.vsfa.v102v.customer.cpr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylatia.datasync2.SyncTaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.CM11_BasiceDataConfigEntity;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v002v.entity.MS20_Route_Entity;
import net.fentalio.vsfa.v002v.entity.StateRegionTreeEntityV2;
import net.fentalio.vsfa.v003v.component.TreeNode;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v030v.main.MyWorkFragment;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v104v.work.RouteSelectedManager;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.CustomerTodayAddedStateManager;
import net.fentalio.vsfa.v102v.customer.DownloadedNearbyDealerInfoState;
import net.fentalio.vsfa.v102v.customer.MS08_CustomerGroupEntity;
import net.fentalio.vsfa.v102v.customer.MS170_CustomerDimEntity;
import net.fentalio.vsfa.v102v.customer.MS265_CustomerAuditApplyEntity;
import net.fentalio.vsfa.v102v.customer.RS14_Route_Customer_Entity;
import net.fentalio.vsfa.v102v.customer.RrepeatCustomerDialog;
import net.fentalio.vsfa.v102v.customer.TS25_CustomerPicEntity;
import net.fentalio.vsfa.v102v.customer.CustomerField;
import net.fentalio.vsfa.v102v.customer.jml.MS317_CustomerChannelModifyEntity;
import net.fentalio.vsfa.v103v.todayvisit.TodayVisitManagerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location listener, as the Handler callback for messages posted by the field
 * adapter, and as the listener that related-field configs call when a dependent field changes.
 */
public class CustomerDynamicAddActivity extends VSfaBaseActivity implements LocationReceivedListener, Handler.Callback, CM11_BasiceDataConfigEntity.OnRelativeFieldValueChangedListener
{
    /**
     * Action name passed to AsyncGetInterface in onSave_CheckOnline; the server's reply code
     * decides whether saving may go on.
     */
    public static final String ACTION_NAME_CHECK_URL = "BaseData.Customer.RepeatCheck";
    /**
     * Launch-argument key holding the ID of the customer to edit; when getEditorCustomerDetail
     * returns nothing for it, the screen runs in add mode.
     */
    public static final String EXTRA_BUNDLE_CUSTOMER_ID_KEY = "接受客户主键key";
    /**
     * Launch-argument boolean; when true, the save-and-visit row is hidden and onSave always
     * finishes with RESULT_OK instead of opening a visit.
     */
    public static final String EXTRA_KEY_BOL_DISABLE_SAVE_AND_VISIT = "是否禁用保存后立即拜访的功能";
    /**
     * Ordered field configs driving the form; each holds a field name, a control type from
     * getCtlTypeKey, rules and the current input. After initData_initCPR this list no longer holds
     * the store-photo entity, so every later loop over it skips that field.
     */
    private List<CM11_BasiceDataConfigEntity> mCPREntityList;
    private ListView mListView;
    private CustomerCprAdapter mAdapter;
    private final Handler mHandler = new Handler(this);   //在Activity创建时(主线程)创建Handler对象
    private CheckBox ckbSaveVisit;
    /**
     * Only loaded in add mode; element 0 supplies the default org and dealer selections, and the
     * list is searched again when the org row is written on save.
     */
    private List<DownloadedNearbyDealerInfoState.DownloadedNearbyDealerInfo> mDownloadedNearbyDealerInfoList;//曾经下载到本地的经销商列表
    private BaiduLocation mBaiduLocation;
    /**
     * In edit mode this same object is returned by save_getCustomerEntity and written back, so
     * saving changes it in place; null in add mode.
     */
    private CustomerEntity mCustomerDetail;
    private CustomerAddOrEditMode mCustomerAddOrEditMode;
    /**
     * Its add and edit permission flags gate photo taking and the delete and set-default menu
     * items; when null the photo grid is hidden.
     */
    private CM11_BasiceDataConfigEntity mCustomerCPREntityPicList;//顾客配置表中动态配置的门店照片,如果没有,则自动为null
    private GridViewPicListAdapter mAdapterPicList;
    /**
     * Backing list of the photo grid, so it is cleared and refilled rather than replaced. Index 0
     * is the main photo saved as CustormerImage, and the last element may be an empty placeholder
     * that shows the add tile.
     */
    private final ArrayList<TS25_CustomerPicEntity> mPicList = new ArrayList<>();
    /**
     * Entries here already had a TID, so they are stored rows; saveCustomerImage writes them with
     * IsDelete "1" and queues them for upload.
     */
    private ArrayList<TS25_CustomerPicEntity> mDeletedExistPicList = new ArrayList<TS25_CustomerPicEntity>();   //因删除图片而要标记为已删除的图片列表
    private CustomerEntity.CustomerDao mCusomerDao;
    private TS25_CustomerPicEntity.CustomerPicEntityDao mCustomerPicDao;
    /**
     * The four mExpand fields keep the org and route choices across activity recreation: they are
     * captured in onSaveInstanceState_getCustomerEntity and reapplied to ORG and route fields in
     * initData_Restore.
     */
    private String mExpandCustomerOrgId;
    private String mExpandCustomerOrgName;
    private String mExpandCustomerRouteId;
    private String mExpandCustomerRouteName;
    /**
     * Channel before editing; when channel changes need approval, save2DB writes this value back
     * and records the requested channel separately.
     */
    private String mOldChannel;
    /**
     * Menu info captured in onCreateContextMenu, used when the selected item carries none.
     */
    private AdapterView.AdapterContextMenuInfo mSelectedMenuInfo = null;
    /**
     * -1 means no accuracy is known; LNG/LAT writers only add Accuracy when this is zero or more.
     */
    private float mLastAccuracy = -1;//最后一次定位精度

    @Override
    public void OnRelativeFieldValueChanged(CM11_BasiceDataConfigEntity cmBasiceFieldConfigEntity)
    {
        // Relative-field callbacks can arrive during initData_initCPR, before the list view and
        // adapter exist, so they are ignored then.
        if(mListView == null || mAdapter == null){
            return;
        }
        // Only rows currently attached to the ListView are checked; a row matches when its tag is
        // the very same entity object (identity, not equals).
        for(int index=0;index<mListView.getChildCount();index++){
            View view = mListView.getChildAt(index);
            if(view.getTag() == cmBasiceFieldConfigEntity){
                // Rebinds the existing row view in place through the adapter's entity-aware
                // getView, passing -1 as the position since the entity is given directly.
                mAdapter.getView(-1, view, mListView, cmBasiceFieldConfigEntity);
                break;
            }
        }
    }

    /**
     * 需要加到mPicList列表末尾的占位Item
     */
    private void autoAddTakePicPlaceholderItem()
    {
        // Appends a placeholder when the list is empty, or when the last item is a real photo and
        // the count is below the limit. With a limit of 5: [a,b] becomes [a,b,placeholder]; five
        // real photos get none; a list already ending in a placeholder is left alone. This keeps
        // at least one element in the list, which save2DB relies on when it reads index 0.
        if(mPicList.size() == 0
         || (!TextUtils.isEmpty(mPicList.get(mPicList.size() - 1).getPhotoURL()) && mPicList.size() < CM01_LesseeCM.getCustomerAddMaxTakePhotoCount())
        ){
            mPicList.add(mPicList.size(), new TS25_CustomerPicEntity());//自动增加个占位符图片
        }
    }

    /**
     * Reuses one location helper for the activity's lifetime; it is started from add-mode init
     * when a map field exists, and the fix arrives in onReceivedValidLocation, which closes it
     * again.
     */
    public void beginLocation()
    {
        if(mBaiduLocation == null){
            mBaiduLocation = new BaiduLocation(this);
        }
        // Error toasts appear only when the GPS-detail config is on; the required precision comes
        // from the stored GPS config's customer setting.
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        mBaiduLocation.setEnableGps(true);
        mBaiduLocation.beginGetLocation(new GPSConfigEntity.DAO(this).getGPSConfig().getCustomerPrecision(), this);
        mBaiduLocation.setIsNeedAddress(true);
    }

    /**
     * A template is present only when the launch args carry its JSON; a non-null result marks a
     * launch from a work template, which enables the visit option and routes save-and-visit to the
     * work steps screen.
     */
    private MS137_WorkTemplateEntity getMS137_WorkTemplateEntity(){
        if(!BundleHelper.getArgs(this).containsKey("当前工作模版Entity对应的JSON")){
            return null;
        }
        MS137_WorkTemplateEntity workTemplateEntity = JsonUtils.fromJson(BundleHelper.getArgs(this).getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        if(workTemplateEntity == null){
            return null;
        }
        return workTemplateEntity;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Returning false from each case lets the Handler fall through to its own handleMessage,
        // which does nothing here because the Handler is not subclassed.
        switch (msg.what)
        {
            // The photo grid's message must carry the tapped ImageView in obj, and that view's tag
            // must be the photo field's config entity.
            case CustomerCprAdapter.MSG_WHAT_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW:
            {
                CM11_BasiceDataConfigEntity cmBasiceDataConfigEntityPicList = null;
                String customerName = null;
                String address = null;
                // Scans the fields until both the customer name (display value) and the address
                // (raw input) are non-blank; both are needed as watermarks on the photos.
                for (CM11_BasiceDataConfigEntity configEntity : mCPREntityList)
                {
                    if (TextUtils.isEmptyOrOnlyWhiteSpace(customerName) || TextUtils.isEmptyOrOnlyWhiteSpace(address)){
                        if (configEntity.getFieldName().equals("CustomerName")) {
                            customerName = configEntity.getInputValueForShow();
                        } else if ("Address".equals(configEntity.getFieldName())) {
                            address = configEntity.getHadInputValue();
                        }
                    }else{
                        break;
                    }
                }
                if (TextUtils.isEmptyOrOnlyWhiteSpace(customerName)) {
                    ToastEx.showLong("请先填写终端名称");
                    return false;
                }
                if (TextUtils.isEmptyOrOnlyWhiteSpace(address)) {
                    ToastEx.showLong("请先填写终端地址");
                    return false;
                }
                // The panel ID is the photo field's name, so the result callback can find the
                // matching entity again by field name.
                cmBasiceDataConfigEntityPicList = (CM11_BasiceDataConfigEntity)((ImageView)msg.obj).getTag();
                PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
                photoPanelArgs.ID = cmBasiceDataConfigEntityPicList.getFieldName();
                photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
                photoPanelArgs.MaxPhotoTakeCount = CM01_LesseeCM.getCustomerAddMaxTakePhotoCount();

                // StartMode and the size and quality limits are passed through unchanged; the
                // photo folder is the parent directory of the file resolved from the user's photo
                // path.
                photoPanelArgs.StartMode = 1;
                photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
                // Photos already taken for the field go to the panel, and the photos it returns
                // are appended to the same entity's list before the adapter redraws.
                photoPanelArgs.PhotoList = cmBasiceDataConfigEntityPicList.getHadTakedPhotos();
                photoPanelArgs.addWaterMark("03",customerName);
                photoPanelArgs.addWaterMark("05",address);
                PhotoPanelActivity.openPhotoPanel(this, photoPanelArgs, new AvoidOnActivityResultListener()
                {
                    @Override
                    public void onActivityResult(int resultCode, Intent data)
                    {
                        // A cancelled or failed panel leaves the field's photos as they were.
                        if(resultCode != RESULT_OK){return;}
                        PhotoPanelArgs resultPhotoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                        for (CM11_BasiceDataConfigEntity entity : mCPREntityList)
                        {
                            if (entity.getFieldName().equals(resultPhotoPanelArgs.ID))
                            {
                                entity.getHadTakedPhotos().addAll(resultPhotoPanelArgs.PhotoList);
                                break;
                            }
                        }
                        mAdapter.refresh();
                    }
                });
                return false;
            }
            case CustomerCprAdapter.MSG_WHAT_DELETE_INDEX_PHOTO:
            {
                // The adapter has already removed the photo by the time this message arrives; the
                // activity only redraws the rows.
                mAdapter.refresh();
                return false;
            }
            default:
                break;
        }
        return false;
    }

    private void initData(Bundle savedInstanceState)
    {
        // Order matters: the mode is fixed before the field configs are built, the configs exist
        // before any restore step iterates them, extras are applied before saved state so saved
        // state wins, and the placeholder is added only after restores have refilled mPicList.
        mCusomerDao = new CustomerEntity.CustomerDao(this);
        mCustomerPicDao = new TS25_CustomerPicEntity.CustomerPicEntityDao(this);

        // A customer found for the passed ID switches to edit mode and loads its stored photos
        // into the grid; otherwise the screen adds a new customer.
        mCustomerDetail = mCusomerDao.getEditorCustomerDetail(BundleHelper.getArgs(this).getString(EXTRA_BUNDLE_CUSTOMER_ID_KEY));

        if(mCustomerDetail != null){
            LogEx.i("编辑门店",mCustomerDetail.getCustomerName(),mCustomerDetail.getTID());
            mCustomerAddOrEditMode = CustomerAddOrEditMode.EditMode;
            mOldChannel = mCustomerDetail.getChannel();
            mPicList.addAll(mCustomerPicDao.getCustomerPhotosByID(mCustomerDetail.getTID()));
        }else{
            mCustomerAddOrEditMode = CustomerAddOrEditMode.AddMode;
        }
        if(mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode) {
            // Nearby dealers are only read for a new customer, where they provide default org and
            // dealer choices.
            mDownloadedNearbyDealerInfoList = new DownloadedNearbyDealerInfoState().getDownloadedNearbyDealerInfoList();
        }
        initData_initCPR();
        initData_RestoreFromH5(getIntent().getExtras());
        initData_Restore(savedInstanceState);
        autoAddTakePicPlaceholderItem();
        mAdapterPicList = new GridViewPicListAdapter(this, mPicList);
        // The field adapter receives the Handler so photo taps and deletions inside its rows reach
        // handleMessage on the main thread.
        mAdapter = new CustomerCprAdapter(this,mCPREntityList, mCustomerAddOrEditMode, mHandler);
    }

    private void initData_Restore(Bundle savedInstanceState)
    {
        // Only runs on recreation; the bundle keys below must match those written in
        // onSaveInstanceState.
        if(savedInstanceState == null){return;}
        ArrayList<TS25_CustomerPicEntity> listTemp = savedInstanceState.getParcelableArrayList("gridViewlistPic");
        // The saved grid replaces whatever initData loaded from the database, so photos added or
        // removed before recreation survive it.
        mPicList.clear();
        if(listTemp != null && listTemp.size()>0){
            mPicList.addAll(listTemp);
        }
        mDeletedExistPicList.clear();
        // The restored list replaces the field outright rather than being merged into it.
        mDeletedExistPicList = savedInstanceState.getParcelableArrayList("DeleteExitCustoemrPicList");
        mExpandCustomerOrgId = savedInstanceState.getString("expandCustomerOrgId");
        mExpandCustomerOrgName= savedInstanceState.getString("expandCustomerOrgName");
        mExpandCustomerRouteId = savedInstanceState.getString("expandCustomerRouteId");
        mExpandCustomerRouteName= savedInstanceState.getString("expandCustomerRouteName");
        // Field values come back through the customer JSON built in
        // onSaveInstanceState_getCustomerEntity.
        initData_Restore(JsonUtils.fromJson(savedInstanceState.getString("CustomerEntity"),CustomerEntity.class));
    }
    private void initData_Restore(CustomerEntity customer)
    {
        // Pushes customer values into each field by control type; ORG and route fields take the
        // mExpand fields instead of customer values, so they get whatever those fields hold at the
        // time of the call.
        if(customer == null){return;}
        for (int i = 0; i < mCPREntityList.size(); i++)
        {
            CM11_BasiceDataConfigEntity configEntity = mCPREntityList.get(i);
            String value = customer.getValue(configEntity.getFieldName());
            switch (configEntity.getCtlTypeKey())
            {
                case "pic":
                {
                    // For the store-photo field the photo list is rebuilt from the grid's URLs,
                    // skipping placeholders; it is cleared only when at least one photo exists, so
                    // an empty grid leaves earlier photos untouched.
                    if(configEntity.getFieldName().equals("CustormerImage"))
                    {
                        List<PhotoPanelEntity> fieldPhotos = configEntity.getHadTakedPhotos();
                        List<PhotoPanelEntity> photos = new ArrayList<>();
                        for (TS25_CustomerPicEntity cusPictureEntity: mPicList)
                        {
                            if(TextUtils.isEmpty(cusPictureEntity.getPhotoURL())){continue;}
                            PhotoPanelEntity entity = new PhotoPanelEntity();
                            entity.setOriginalPath(cusPictureEntity.getPhotoURL());
                            photos.add(entity);
                        }
                        if (photos.size() > 0)
                        {
                            fieldPhotos.clear();
                        }
                        fieldPhotos.addAll(photos);
                    }else{
                        configEntity.setHadInputOrAddOrRemoveChoiceValue(value, mCustomerAddOrEditMode);
                    }
                }
                break;
                case "ORG":
                {
                    configEntity.setSingleChoiceKeyValueEntity(mExpandCustomerOrgId, mExpandCustomerOrgName);
                }
                break;
                case "CusRoute":
                case "CusRouteSingle":
                {
                    configEntity.setSingleChoiceKeyValueEntity(mExpandCustomerRouteId, mExpandCustomerRouteName);
                }
                break;
                case "map":
                {
                    // The map value is restored as "longitude,latitude" when both are non-blank.
                    if (!TextUtils.isEmptyOrOnlyWhiteSpace(customer.getValue("LNG")) && !TextUtils.isEmptyOrOnlyWhiteSpace(customer.getValue("LAT")))
                        configEntity.setHadInputOrAddOrRemoveChoiceValue(customer.getValue("LNG") + "," + customer.getValue("LAT"), mCustomerAddOrEditMode);
                    // Accuracy is taken from the customer, with -1 as the fallback when it cannot
                    // be read as a number.
                    mLastAccuracy = Utils.obj2float(customer.getAccuracy(), -1);

                }
                break;
                default:
                {
                    configEntity.setHadInputOrAddOrRemoveChoiceValue(value,mCustomerAddOrEditMode);
                }
                break;
            }
        }
    }
    private void initData_RestoreFromH5(Bundle extras)
    {
        // Reads the customer JSON passed in the launch extras; a blank value changes nothing, and
        // any parse failure is logged and leaves the config defaults in place.
        if(extras == null){return;}
        try
        {
            String customerJson = extras.getString("CustomerEntity");
            if(TextUtils.isEmptyOrOnlyWhiteSpace(customerJson)){return;}
            JSONObject jsonObject = new JSONObject(customerJson);
            CustomerEntity customerEntity = JsonUtils.fromJSONObject(jsonObject,CustomerEntity.class);
            initData_Restore(customerEntity);
        }catch (Exception ex){
            LogEx.e("CustomerAdd","initData_RestoreFromH5",ex);
        }
    }

    private void initData_initCPR()
    {
        CM11_BasiceDataConfigEntity.DAO daoCmBasiceDataConfig = new CM11_BasiceDataConfigEntity.DAO(this);
        // Category key picked for the config lookup: "04" only when editing a customer whose
        // category is "01", "03" or "04"; otherwise "01". Editing category "02" gives "01",
        // editing "03" gives "04", and adding gives "01".
        String custormerCategoryKey = "04";
        if (mCustomerDetail != null){
            if(!"01".equals(mCustomerDetail.getCustormerCategoryKey())
                    && !"03".equals(mCustomerDetail.getCustormerCategoryKey())
                    && !"04".equals(mCustomerDetail.getCustormerCategoryKey())
                    ){
                custormerCategoryKey = "01";
            }
        }else{
            custormerCategoryKey = "01";
        }
        List<CM11_BasiceDataConfigEntity> customerDynamics = daoCmBasiceDataConfig.getCustomerDynamics(custormerCategoryKey);
        // Field name to entity map; a repeated field name keeps the later entity.
        Map<String,CM11_BasiceDataConfigEntity> tempMap = new HashMap<>();
        // mCPREntityList is the same list object as customerDynamics, so the removal below also
        // affects every later loop over mCPREntityList.
        mCPREntityList = customerDynamics;
        for (int i = 0; i < customerDynamics.size(); i++)
        {
            CM11_BasiceDataConfigEntity configEntity = customerDynamics.get(i);
            if (mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode){
                initData_initCPR_WhenInAddMode(configEntity);
            }else{
                initData_initCPR_WhenInEditMode(configEntity);
            }
            tempMap.put(configEntity.getFieldName(), configEntity);
        }
        //所有字段都放入tempMap后再初始化关联字段
        for (CM11_BasiceDataConfigEntity configEntity : customerDynamics)
        {
            // Related-field setup needs the whole map because a field may depend on one listed
            // after it; passing this activity makes later changes call
            // OnRelativeFieldValueChanged.
            configEntity.getRelativeFieldConfig().initEnvironment(configEntity,tempMap, this);
            configEntity.getRelativeFieldConfig().refreshState();
        }
        if (mCustomerCPREntityPicList != null)
        {
            // Removed only after the related-field setup, so other fields can still depend on the
            // store-photo field.
            customerDynamics.remove(mCustomerCPREntityPicList);//门店照片在图片列表中编辑，不在ListView中显示
        }
        // 假如customerDynamics是Empty
        if (customerDynamics.isEmpty())
        {
            // Only a toast; onSaveClick does nothing while the list is empty.
            ToastEx.makeTextAndShowShort(getString(R.string.info_NoDynamicConfigurationItems));
        }
    }

    private void initData_initCPR_WhenInAddMode(CM11_BasiceDataConfigEntity configEntity)
    {
        // Add mode clears most fields and then applies defaults; the store-photo field is not
        // cleared here, only remembered.
        switch (configEntity.getCtlTypeKey())
        {
            case "CusRoute":
            case "CusRouteSingle":
            {
                configEntity.setHadInputOrAddOrRemoveChoiceValue(null,mCustomerAddOrEditMode);
                // A route default exists only when launched from a work template: today's selected
                // route for that template is preselected.
                MS137_WorkTemplateEntity ms137_workTemplateEntity = getMS137_WorkTemplateEntity();
                if(ms137_workTemplateEntity != null) {
                    KeyValueEntity selectRouteKeyValue = RouteSelectedManager.getTodaySelectedRouteInfo(ms137_workTemplateEntity.getTID());
                    configEntity.setSingleChoiceKeyValueEntity(selectRouteKeyValue);
                }
                break;
            }
            case "ORG":
            {
                configEntity.setHadInputOrAddOrRemoveChoiceValue(null,mCustomerAddOrEditMode);
                // 零售店默认匹配最近的经销商
                if (mDownloadedNearbyDealerInfoList != null && mDownloadedNearbyDealerInfoList.size() > 0)
                {
                    DownloadedNearbyDealerInfoState.DownloadedNearbyDealerInfo downloadedNearbyDealerInfo = mDownloadedNearbyDealerInfoList.get(0);
                    configEntity.setSingleChoiceKeyValueEntity(new KeyValueEntity(downloadedNearbyDealerInfo.OrgID, downloadedNearbyDealerInfo.OrgName));
                }
            }
            break;
            case "map":
            {
                // Starts locating for each map field; the fix later fills map, address and region
                // fields.
                beginLocation();
            }
            break;
            case "MultiCusJXS":
            case "CusJXS":
            {
                configEntity.setHadInputOrAddOrRemoveChoiceValue(null,mCustomerAddOrEditMode);
                // 零售店默认匹配最近的经销商
                if (mDownloadedNearbyDealerInfoList != null && mDownloadedNearbyDealerInfoList.size() > 0)
                {
                    //首先获取到动态配置字段中设置好的经销商
                    List<String> listDealerFromConfig = new ArrayList<String>();
                    // The configured dealer options are extended with downloaded dealers not
                    // already listed, and the first downloaded dealer is selected. Options [D1,D2]
                    // and downloaded [D3,D1] give a selection of D3 and options [D1,D2,D3].
                    List<KeyValueEntity> dealerList = configEntity.convertCategoryListString2KeyValue();
                    for (KeyValueEntity entity:dealerList)
                    {
                        listDealerFromConfig.add(entity.getKey());
                    }

                    //去掉重复的经销商
                    for (int i = 0; i < mDownloadedNearbyDealerInfoList.size(); i++)
                    {
                        DownloadedNearbyDealerInfoState.DownloadedNearbyDealerInfo downloadedNearbyDealerInfo = mDownloadedNearbyDealerInfoList.get(i);
                        KeyValueEntity newDealer = new KeyValueEntity(downloadedNearbyDealerInfo.DealerID, downloadedNearbyDealerInfo.DealerName);
                        if(i == 0){ //默认显示最近的一个经销商
                            configEntity.setSingleChoiceKeyValueEntity(newDealer);
                        }
                        if(!listDealerFromConfig.contains(newDealer.getKey())){
                            dealerList.add(newDealer);
                        }
                    }
                }
            }
            break;
            case "pic":
            {
                // Remembering this entity is what makes the grid visible and lets initData_initCPR
                // pull it out of the list.
                if (configEntity.getFieldName().equals("CustormerImage"))
                {
                    mCustomerCPREntityPicList = configEntity;
                }
                break;
            }
            default:
            {
                configEntity.setHadInputOrAddOrRemoveChoiceValue(null,mCustomerAddOrEditMode);
                break;
            }
        }
    }
    private void initData_initCPR_WhenInEditMode(CM11_BasiceDataConfigEntity configEntity){
        // Edit mode fills each field from the stored customer's same-named value, except the cases
        // below.
        String value = mCustomerDetail.getValue(configEntity.getFieldName());
        switch (configEntity.getCtlTypeKey())
        {
            case "ORG":
            {
                // ORG and route fields are given the customer's TID instead of a field value.
                configEntity.setHadInputOrAddOrRemoveChoiceValue(mCustomerDetail.getTID(),mCustomerAddOrEditMode);
            }
            break;
            case "CusRoute":
            case "CusRouteSingle":
            {
                configEntity.setHadInputOrAddOrRemoveChoiceValue(mCustomerDetail.getTID(),mCustomerAddOrEditMode);
            }
            break;
            case "map":
            {
                // The map value is built as "longitude,latitude" only when both stored parts are
                // non-blank.
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(mCustomerDetail.getLNG()) && !TextUtils.isEmptyOrOnlyWhiteSpace(mCustomerDetail.getLAT()))
                {
                    String address = mCustomerDetail.getLNG() + ","+ mCustomerDetail.getLAT();
                    configEntity.setHadInputOrAddOrRemoveChoiceValue(address, mCustomerAddOrEditMode);
                }
                mLastAccuracy = Utils.obj2float(mCustomerDetail.getAccuracy(), -1);
            }
            break;
            case "MultiCusJXS":
            case "CusJXS":
            {
                // 查询当前客户已关联的经销商
                List<String> dealerIdList = DBHelper.getStringList(DBHelper.getCursor(R.string.sql_get_dealer_by_customer_id, new Object[]{mCustomerDetail.getTID()}));
                StringBuilder idSb = new StringBuilder();
                for (String id:dealerIdList)
                {
                    idSb.append(id);
                    idSb.append(",");
                }
                // No linked dealer leaves the field as an empty string.
                if(TextUtils.isEmpty(idSb.toString())){
                    configEntity.setHadInputOrAddOrRemoveChoiceValue("", mCustomerAddOrEditMode);
                    break;
                }
                //去除最后的","
                int index = idSb.toString().lastIndexOf(",");
                configEntity.setHadInputOrAddOrRemoveChoiceValue(idSb.toString().subSequence(0, index).toString(), mCustomerAddOrEditMode);
            }
            break;
            case "pic":
            {
                if (configEntity.getFieldName().equals("CustormerImage"))
                {
                    mCustomerCPREntityPicList = configEntity;
                }else{
                    // Photo fields other than the store photo are restored from the customer's
                    // stored value like plain fields.
                    configEntity.setHadInputOrAddOrRemoveChoiceValue(value,mCustomerAddOrEditMode);
                }

            }
            break;
            default:
            {
                configEntity.setHadInputOrAddOrRemoveChoiceValue(value,mCustomerAddOrEditMode);
            }
            break;
        }
    }

    private void initView()
    {
        setContentView(R.layout.customer_cpr);
        findViewById(R.id.btnLeft).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        }));
        ((TextView) findViewById(R.id.txvTitle)).setText(mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode ? R.string.label_add_new_customer :R.string.label_edit_customer);
        Button rightButton = (Button) getView(R.id.btnRight);
        rightButton.setText(R.string.label_save);
        // Save goes through a no-repeat click wrapper, so rapid taps do not start several checks.
        rightButton.setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onSaveClick();
            }
        }));
        GridView gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setAdapter(mAdapterPicList);
        // Taps are handled per item: a real photo opens the context menu and a placeholder opens
        // the camera panel.
        gridView.setOnItemClickListener(new OnItemClickListenerEx<TS25_CustomerPicEntity>()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, TS25_CustomerPicEntity entity)
            {
                onPicItemClick(view, entity);
            }
        });
        // Long-press is turned off and the grid is registered for the context menu, so the menu
        // opens only through openContextMenu from a tap.
        gridView.setOnLongClickListener(null);
        gridView.setVisibility(View.VISIBLE);
        // Without a store-photo field the grid stays hidden, so onPicItemClick and
        // onCreateContextMenu, which read that field's flags, only run when it exists.
        if (mCustomerCPREntityPicList == null)
        {
            gridView.setVisibility(View.GONE);
        }
        registerForContextMenu(gridView);//注册菜单监听
        gridView.setLongClickable(false);
        mAdapterPicList.registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                // With more than three items the grid gets a fixed height of one third of the
                // screen plus 8dp, else it wraps its content; on a 1920-pixel-high screen four
                // items give 640 pixels plus 8dp.
                gridView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        mPicList.size()>3
                                ? ScreenUtils.getHeightPixels()/3 + ScreenUtils.dip2px(8)
                                :ViewGroup.LayoutParams.WRAP_CONTENT));
                super.onChanged();
            }

            @Override
            public void onInvalidated()
            {
                // An invalidated data set resizes the grid the same way as a change.
                onChanged();
            }
        });
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mAdapter);
        ckbSaveVisit = (CheckBox) findViewById(R.id.chkSaveVisit);
        LinearLayout layoutVisit = (LinearLayout) findViewById(R.id.layoutShowCheck);
        layoutVisit.setVisibility(View.VISIBLE);
        // Tapping anywhere on the row toggles the checkbox, giving a larger touch target.
        layoutVisit.setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(ckbSaveVisit.isChecked()){
                    ckbSaveVisit.setChecked(false);
                }else{
                    ckbSaveVisit.setChecked(true);
                }
            }
        }));
        // 根据新增/编辑模式设置是否默认选中保存后立即拜访
        if (mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode){
            ckbSaveVisit.setChecked(true);
        }else{
            ckbSaveVisit.setChecked(false);
        }
        boolean isDisableSaveVisit = BundleHelper.getArgs(this).getBoolean(EXTRA_KEY_BOL_DISABLE_SAVE_AND_VISIT);
        // The row is hidden when the launch args disable it or no visit path exists; unchecking
        // matters because onSave reads isChecked even when the row is hidden.
        if(isDisableSaveVisit || !isHadVisit()){
            layoutVisit.setVisibility(View.GONE);
            ckbSaveVisit.setChecked(false);
        }
    }


    /**
     * Builds the duplicate-check payload from the customer table's column list: each column starts
     * with the stored value in edit mode or "" in add mode, then is overwritten by a same-named
     * field. A field whose name is not a table column is never sent.
     */
    public JsonObject invokeAsync_getAsyncParams()
    {
        JsonObject updateInfo = new JsonObject();
        String orgId = null;
        //客户表字段
        List<CustomerField> mCustomerField = new CustomerField.CustomerFileDao(this).getFieldNames();
        for (CustomerField customerField : mCustomerField)
        {
            String customerFieldName = customerField.getFieldName();
            if (mCustomerAddOrEditMode == CustomerAddOrEditMode.EditMode){
                updateInfo.addProperty(customerFieldName, mCustomerDetail.getValue(customerFieldName));
            }else{
                updateInfo.addProperty(customerFieldName,"");
            }
            //动态表字段
            for (CM11_BasiceDataConfigEntity configEntity : mCPREntityList)
            {
                if (!customerFieldName.equals(configEntity.getFieldName())){ continue; }
                // Photo fields other than the store photo keep the base value, since break leaves
                // only the inner field loop.
                if (configEntity.getCtlTypeKey().equals("pic")&& !configEntity.getFieldName().equals("CustormerImage"))
                {
                    break;
                }
                else
                {
                    // 组装所属组织
                    if(configEntity.getCtlTypeKey().equals("ORG")){
                        // The org is not written under its column name; it is kept for the "Org"
                        // property added after the loop.
                        orgId = configEntity.getHadInputValue();
                        break;
                    }
                    // 经纬度
                    else if (configEntity.getCtlTypeKey().equals("map"))
                    {
                        if (configEntity.getHadInputOrChoiceValues().size() > 0)
                        {
                            String address = configEntity.getHadInputOrChoiceValues().get(0);
                            if (!TextUtils.isEmpty(address))
                            {
                                // The map value "lng,lat" is split and each half is sent under the
                                // column being processed: for "121.47,31.23" the LNG column gets
                                // "121.47" and the LAT column gets "31.23", with Accuracy attached
                                // to LAT when known.
                                String[] strings = address.split(",");
                                if (strings.length > 1)
                                {
                                    if (customerFieldName.equals("LNG"))
                                    {
                                        updateInfo.addProperty("LNG", strings[0]);
                                    }
                                    else if (customerFieldName.equals("LAT"))
                                    {
                                        updateInfo.addProperty("LAT", strings[1]);
                                        if (mLastAccuracy >= 0)
                                        {
                                            updateInfo.addProperty("Accuracy", mLastAccuracy);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    else
                    {
                        updateInfo.addProperty(customerFieldName, configEntity.getHadInputValue());
                    }
                }
            }
        }
        // When no org field was filled, the logged-in user's org ID is sent instead.
        updateInfo.addProperty("Org",
                TextUtils.isEmpty(orgId) ? VSfaConfig.getLastLoginEntity().getOrgID() : orgId//没有选择组织时使用当前登录用户的组织ID
        );
        return updateInfo;
    }

    private boolean isHadVisit(){
        // A visit is possible when launched from a work template or when the current role has the
        // "BF01" or "JRPS" menu.
        return getMS137_WorkTemplateEntity() != null || MenuPermissionConfig.isCurrentRoleHaveMenu("BF01") || MenuPermissionConfig.isCurrentRoleHaveMenu("JRPS");
    }

    @Override
    public void onBackPressed()
    {
        // Leaving the screen always asks first; "Yes" finishes without saving and "No" just closes
        // the dialog.
        MessageUtils.showQuestionMessageBox(this, R.string.label_sure_cancel_edit, R.string.label_No,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }, R.string.label_Yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // 获取当前长按的item在listview中的信息
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        //没有menuInfo时，使用onCreateContextMenu中保存的
        if(info == null){
            info = mSelectedMenuInfo;
        }
        // Without menu info from either source there is no position to act on.
        if(info==null){return false;}
        // 获取当前长按item的位置
        int position = info.position;
        if (position == -1) {
            return false;
        }

        switch (item.getItemId()) {
            case R.string.label_Delete: {

                // Deleting the placeholder does nothing; only real photos can be removed.
                TS25_CustomerPicEntity picEntity = mPicList.get(position);
                if (TextUtils.isEmpty(picEntity.getPhotoURL())) {
                    return false;
                }
                // A photo with a TID is a stored row, so it is flagged and kept for
                // saveCustomerImage; a new photo is only dropped from the list.
                if (!TextUtils.isEmpty(picEntity.getTID())) {
                    picEntity.setIsDelete("1");
                    mDeletedExistPicList.add(picEntity);
                }
                String photoFileName = picEntity.getPhotoURL();
                //将要删除的信息删除
                mPicList.remove(position);
                // Removing a photo from a full list adds the placeholder back: with a limit of 3,
                // deleting b from [a,b,c] gives [a,c,placeholder].
                autoAddTakePicPlaceholderItem();
                mAdapterPicList.refresh();

                if (mCustomerCPREntityPicList != null) {
                    int index = -1;
                    List<PhotoPanelEntity> listTakePic = mCustomerCPREntityPicList.getHadTakedPhotos();
                    for (int i = 0; i < listTakePic.size(); i++) {
                        PhotoPanelEntity entity1 = listTakePic.get(i);
                        // The matching photo is found by substring on its path and the first match
                        // is removed from the store-photo field's list.
                        if (entity1.getOriginalPath().contains(photoFileName)) {
                            index = i;
                            break;
                        }
                    }

                    if (index != -1) {
                        listTakePic.remove(index);
                    }
                }
            }
            break;
            case R.string.label_ViewBigPic: {
                // The whole list, placeholder included, goes to the big-picture viewer with the
                // tapped position.
                ShowBigPicActivity.showImage(this, mPicList, position
                        , new ShowBigPicActivity.OnImagePathGetListener<TS25_CustomerPicEntity>(){
                            @Override
                            public String getImagePath(TS25_CustomerPicEntity item)
                            {
                                return item.getPhotoURL();
                            }
                        });
            }
            break;
            case R.string.label_ViewDefaul:
            {
                // The chosen photo moves to index 0, which save2DB stores as CustormerImage and
                // saveCustomerImage gives sequence 1.
                TS25_CustomerPicEntity head = mPicList.get(position);
                //将选中的照片移到第一位作为默认照片
                mPicList.remove(position);
                mPicList.add(0, head);
                mAdapterPicList.refresh();
            }
            break;
        }
        // Handled items still fall through to the base implementation, whose return value is
        // returned.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
        initView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        //不允许新增或编辑照片时只能查看大图
        if(mCustomerAddOrEditMode == CustomerAddOrEditMode.EditMode && !mCustomerCPREntityPicList.getIsCanBeEditedApp()
                ||mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode && !mCustomerCPREntityPicList.getIsCanBeAddApp()){
            menu.add(Menu.NONE, R.string.label_ViewBigPic, Menu.NONE, R.string.label_ViewBigPic);
        }else {
            menu.add(Menu.NONE, R.string.label_Delete, 1, R.string.label_Delete);
            menu.add(Menu.NONE, R.string.label_ViewBigPic, Menu.NONE, R.string.label_ViewBigPic);
            menu.add(Menu.NONE, R.string.label_ViewDefaul, Menu.NONE, R.string.label_ViewDefaul);
        }
        // Only the first menu info is kept; later menus reuse it when the selected item carries no
        // info.
        if(mSelectedMenuInfo==null) {
            mSelectedMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Stops the location helper if a fix never arrived before the screen closes.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onDestroy();
    }

    /**
     * 处理点击图片列表处理
     *
     * @param entity 点击地方对应的数据
     */
    private void onPicItemClick(View view, TS25_CustomerPicEntity entity)
    {
        if (entity == null){return;}
        // A real photo (URL neither empty nor the literal "null") opens the menu for view, delete
        // or set default.
        if(!TextUtils.isEmpty(entity.getPhotoURL()) && !"null".equals(entity.getPhotoURL())){
            openContextMenu(view);
            return;
        }
        // Only the placeholder reaches this point, and taking photos is refused when the field
        // forbids adding or editing in the current mode.
        if(mCustomerAddOrEditMode == CustomerAddOrEditMode.EditMode && !mCustomerCPREntityPicList.getIsCanBeEditedApp()
                ||mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode && !mCustomerCPREntityPicList.getIsCanBeAddApp()){
            ToastEx.makeTextAndShowLong(R.string.info_DoNotEdit);
            return;
        }
        String customerName = null;
        String address = null;
        // The name and address are required because both are stamped on the photos as watermarks.
        for (CM11_BasiceDataConfigEntity configEntity : mCPREntityList)
        {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(customerName) || TextUtils.isEmptyOrOnlyWhiteSpace(address)){
                if (configEntity.getFieldName().equals("CustomerName")) {
                    customerName = configEntity.getInputValueForShow();
                } else if ("Address".equals(configEntity.getFieldName())) {
                    address = configEntity.getHadInputValue();
                }
            }else{
                break;
            }
        }
        if (TextUtils.isEmptyOrOnlyWhiteSpace(customerName)) {
            ToastEx.showLong("请先填写终端名称");
            return;
        }
        if (TextUtils.isEmptyOrOnlyWhiteSpace(address)) {
            ToastEx.showLong("请先填写终端地址");
            return;
        }
        // A reminder to take the front photo first; it does not stop the panel from opening.
        if (mPicList.isEmpty() || TextUtils.isEmptyOrOnlyWhiteSpace(mPicList.get(0).getPhotoURL()))
        {
            ToastEx.makeTextAndShowLong("请拍摄门头照");
        }
        PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
        photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
        // The list size includes the placeholder, hence the +1: with a limit of 5 and
        // [a,b,placeholder], 5 - 3 + 1 = 3 more photos may be taken.
        photoPanelArgs.MaxPhotoTakeCount = CM01_LesseeCM.getCustomerAddMaxTakePhotoCount() - mPicList.size() + 1;
        photoPanelArgs.StartMode = 1;
        photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        photoPanelArgs.addWaterMark("03",customerName);
        photoPanelArgs.addWaterMark("05",address);
        PhotoPanelActivity.openPhotoPanel(this, photoPanelArgs, new AvoidOnActivityResultListener()
        {
            @Override
            public void onActivityResult(int resultCode, Intent resultData)
            {
                // A missing photo field or adapter, a cancelled panel or an empty result leaves
                // the grid unchanged.
                if (mCustomerCPREntityPicList == null || mAdapterPicList == null){return;}
                if(resultCode != RESULT_OK){return;}
                PhotoPanelArgs resultPhotoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(resultData);
                List<PhotoPanelEntity> listTakePic = resultPhotoPanelArgs.PhotoList;
                if(listTakePic == null || listTakePic.isEmpty()) {return;}
                VSfaConfig.getImageSDFolderPath();
                for (PhotoPanelEntity photoEntity : listTakePic)
                {
                    //加入要显示的大图数据
                    TS25_CustomerPicEntity picEntity = new TS25_CustomerPicEntity();
                    picEntity.setPhotoURL(photoEntity.getOriginalPath4save());
                    // New photos are inserted before the last element so the placeholder stays at
                    // the end: [a,placeholder] plus x and y becomes [a,x,y,placeholder].
                    mPicList.add(mPicList.size() - 1, picEntity);
                }
                // When real photos reach the limit the placeholder is dropped: with a limit of 4,
                // [a,x,y,z,placeholder] has size 5, 5 - 1 = 4, so the placeholder goes.
                if (mPicList.size()-1 == CM01_LesseeCM.getCustomerAddMaxTakePhotoCount())
                {
                    mPicList.remove(mPicList.size() - 1);
                }
                //加入要转为json的数据
                List<PhotoPanelEntity> listPic = new ArrayList<>();
                // The store-photo field's photo list is rebuilt from the grid so validation sees
                // the same photos in the same order; it is cleared only when the grid holds at
                // least one photo.
                for (TS25_CustomerPicEntity cusPictureEntity : mPicList)
                {
                    if(TextUtils.isEmpty(cusPictureEntity.getPhotoURL())){continue;}
                    PhotoPanelEntity photoEntity = new PhotoPanelEntity();
                    photoEntity.setOriginalPath(cusPictureEntity.getPhotoURL());
                    listPic.add(photoEntity);
                }
                if (listPic.size() > 0)
                {
                    mCustomerCPREntityPicList.getHadTakedPhotos().clear();
                }
                mCustomerCPREntityPicList.getHadTakedPhotos().addAll(listPic);
                mAdapterPicList.refresh();
            }
        });
    }

    @Override
    public void onReceivedValidLocation(Object sender, final LocationEx location)
    {
        // One fix is enough, so the helper is closed right away; the fix then fills the address,
        // map and region fields.
        ToastEx.show(R.string.label_text_LocationSuccess);
        BaiduLocation.closeSilently(mBaiduLocation);
        // 如果配置了地址字段，则自动填入定位地址；不可编辑时直接填入
        if (mCPREntityList != null)
        {
            for (CM11_BasiceDataConfigEntity configEntity : mCPREntityList)
            {
                if ("Address".equals(configEntity.getFieldName()))
                {
                    // An address the user may edit is filled only when blank, so typed text is
                    // kept; a read-only address is always replaced by the located one.
                    if(mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode){
                        if(configEntity.getIsCanBeAddApp()){
                            if(TextUtils.isEmptyOrOnlyWhiteSpace(configEntity.getHadInputValue())){ //只要是新增不可编辑的,都需要赋上定位地址,如果新增可编辑的,则判断是否为空
                                configEntity.setHadInputOrAddOrRemoveChoiceValue(location.getAddress(), mCustomerAddOrEditMode);
                            }
                        }else{
                            configEntity.setHadInputOrAddOrRemoveChoiceValue(location.getAddress(), mCustomerAddOrEditMode);
                        }
                    }else{
                        if(configEntity.getIsCanBeEditedApp()){
                            if (TextUtils.isEmptyOrOnlyWhiteSpace(configEntity.getHadInputValue()))
                            {
                                configEntity.setHadInputOrAddOrRemoveChoiceValue(location.getAddress(), mCustomerAddOrEditMode);
                            }
                        }else{
                            configEntity.setHadInputOrAddOrRemoveChoiceValue(location.getAddress(), mCustomerAddOrEditMode);
                        }
                    }
                }
                else
                {
                    switch (TextUtils.valueOfNoNull(configEntity.getCtlTypeKey()))
                    {
                        case "map":
                        {
                            // The accuracy is kept for saving, and the map value is stored as
                            // "longitude,latitude", the form every later split on "," expects.
                            mLastAccuracy = location.getAccuracy();
                            configEntity.setHadInputOrAddOrRemoveChoiceValue(location.getLongitude() + ","
                                    + location.getLatitude(), mCustomerAddOrEditMode);
                            break;
                        }
                        case "XZQY":
                        {
                            if(!TextUtils.isEmpty(configEntity.getHadInputValue()) || !location.isHadAddress())
                            {
                                break;//已有值或没有定位地址时不自动填充
                            }
                            // The region is looked up from province, city, district and town
                            // first, then without town, then by area code; the first entry of the
                            // first non-empty result is selected.
                            Map<String,String> defaultStateEntity = StateRegionTreeEntityV2.getStateIdAndNameByPcdt(location.getProvince(), location.getCity(), location.getDistrict(),location.getTown());
                            if(defaultStateEntity.isEmpty()){
                                defaultStateEntity = StateRegionTreeEntityV2.getStateIdAndNameByPcd(location.getProvince(), location.getCity(), location.getDistrict());
                            }
                            if(defaultStateEntity.isEmpty()){
                                defaultStateEntity = StateRegionTreeEntityV2.getLevelBestStateIdAndNameByAdCode(location.getAdCode());
                            }
                            if(!defaultStateEntity.isEmpty()){
                                Map.Entry<String,String> entry = defaultStateEntity.entrySet().iterator().next();
                                configEntity.setSingleChoiceKeyValueEntity(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                }
            }
        }
        if (mAdapter != null)
        {
            // Filled values only show after the field adapter redraws.
            mAdapter.refresh();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // The customer JSON must be built first, because building it also refreshes the mExpand
        // org and route fields saved just after.
        outState.putString("CustomerEntity", JsonUtils.toJson(onSaveInstanceState_getCustomerEntity()));
        outState.putString("expandCustomerOrgId",mExpandCustomerOrgId);
        outState.putString("expandCustomerOrgName",mExpandCustomerOrgName);
        outState.putString("expandCustomerRouteId",mExpandCustomerRouteId);
        outState.putString("expandCustomerRouteName",mExpandCustomerRouteName);
        // These keys must match those read back in initData_Restore(Bundle).
        outState.putParcelableArrayList("gridViewlistPic", mPicList);
        outState.putParcelableArrayList("DeleteExitCustoemrPicList",mDeletedExistPicList);
    }

    /**
     * Builds a throwaway customer holding the current inputs for saved state; ORG and route
     * selections go into the mExpand fields instead of the entity.
     */
    private CustomerEntity onSaveInstanceState_getCustomerEntity(){
        CustomerEntity entity = new CustomerEntity();
        List<PhotoPanelEntity> listPic = new ArrayList<>();
        for (CM11_BasiceDataConfigEntity configEntity : mCPREntityList)
        {
            switch (configEntity.getCtlTypeKey())
            {
                case "ORG":
                {
                    mExpandCustomerOrgId = configEntity.getSingleChoiceKey();
                    mExpandCustomerOrgName = configEntity.getSingleChoiceValue();
                }
                break;
                case "CusRoute":
                case "CusRouteSingle":
                {
                    mExpandCustomerRouteId = configEntity.getSingleChoiceKey();
                    mExpandCustomerRouteName = configEntity.getSingleChoiceValue();
                }
                break;
                case "pic":
                {
                    if (!configEntity.getFieldName().equals("CustormerImage"))
                    {
                        // Inside the switch, continue moves to the next field of the for loop, so
                        // non-store photo fields are left out of the entity.
                        continue;
                    }
                    List<PhotoPanelEntity> photos = configEntity.getHadTakedPhotos();
                    if (photos.size() > 0) {
                        String mainPicName = photos.get(0).getOriginalPath4save();
                        if ((mCustomerAddOrEditMode == CustomerAddOrEditMode.EditMode) && mCustomerDetail != null) {
                            String oldPicUrl = mCustomerDetail.getValues().getAsString(configEntity.getFieldName());//店面照片在客户表是CustormerImage
                            if(!TextUtils.valueOfNoNull(mainPicName).equals(oldPicUrl)){
                                listPic.addAll(photos);
                            }
                        } else {
                            listPic.addAll(photos);
                        }
                        // The first photo's save path becomes the field value, or "" when there is
                        // no photo.
                        entity.setValue(configEntity.getFieldName(), photos.get(0).getOriginalPath4save());
                    } else {
                        entity.setValue(configEntity.getFieldName(), "");
                    }
                }
                break;
                case "map":
                {
                    String address = configEntity.getHadInputValue();
                    if (!TextUtils.isEmpty(address))
                    {
                        // The stored value has the "lng,lat" form, so index 0 is longitude and
                        // index 1 is latitude.
                        String[] lngLat = address.split(",");
                        entity.setLNG(lngLat[0]);
                        entity.setLAT(lngLat[1]);
                        if (mLastAccuracy >= 0)
                        {
                            entity.setAccuracy(String.valueOf(mLastAccuracy));
                        }
                    }
                }
                break;
                default:
                    // Every other control type stores its raw input under its field name.
                    entity.setValue(configEntity.getFieldName(), configEntity.getHadInputValue());
                    break;
            }
        }
        return entity;
    }

    private void onSaveClick()
    {
        // With no configured fields there is nothing to validate or save.
        if(mCPREntityList.isEmpty()){return;}
        String hadErrorMessage = onSave_CheckIsHadError();
        // Local errors are listed in one message box and stop the save before any server call.
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(hadErrorMessage))
        {
            MessageUtils.showOkMessageBox(this, getString(R.string.info_RequiredFieldsNotFilled), hadErrorMessage);
            return;
        }
        // The save button is disabled while the duplicate check is started and enabled again once
        // it has been started.
        getView(R.id.btnRight).setEnabled(false);
        onSave_CheckOnline();
        getView(R.id.btnRight).setEnabled(true);
    }

    private String onSave_CheckIsHadError()
    {
        // Returns the error lines joined by newlines, or "" when every field passes.
        StringBuilder errorInfoSb = new StringBuilder();
        // The store photo counts as missing when it is required and index 0 is the placeholder,
        // meaning no photo was taken.
        if (mCustomerCPREntityPicList != null
                && "1".equals(mCustomerCPREntityPicList.getIsRequiredFill())
                && mPicList.size() > 0
                && TextUtils.isEmpty(mPicList.get(0).getPhotoURL()))
        {
            errorInfoSb.append(mCustomerCPREntityPicList.getLableText()).append("\n");
        }
        for (CM11_BasiceDataConfigEntity configEntity : mCPREntityList)
        {
            String value = "";
            // A photo field's value is its first photo path; other fields use their input, with
            // null turned into "".
            if (configEntity.getCtlTypeKey().equals("pic"))
            {
                List<PhotoPanelEntity> photos = configEntity.getHadTakedPhotos();
                if (photos.size() > 0)
                {
                    value = photos.get(0).getOriginalPath();
                }
            }
            else
            {
                value = TextUtils.valueOfNoNull(configEntity.getHadInputValue());
            }
            //有关联字段配置时以关联字段的状态为准
            if ((configEntity.isRelativeFieldCanEdit()==null && "1".equals(configEntity.getIsRequiredFill()))||(configEntity.isRelativeFieldCanEdit()!=null && configEntity.isRelativeFieldCanEdit() && configEntity.isRelativeFieldRequiredFill()))
            {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(value))
                {
                    errorInfoSb.append(configEntity.getLableText()).append("\n");
                    continue;
                }
                else if (configEntity.getCtlTypeKey().equals("XZQY"))
                {
                    // A region choice must still exist in the tree and must be a leaf; a node with
                    // children means the choice stopped at a higher level.
                    TreeNode treeNode = configEntity.getTreeNodeMap().get(configEntity.getSingleChoiceKey());
                    if(treeNode == null){
                        errorInfoSb.append(String.format("%s 已变更，需要重新选择",configEntity.getLableText())).append("\n");
                        continue;
                    }else if (treeNode.getChilds().size() > 0)
                    {
                        //如果当前地区还有下级，就算没选完全
                        errorInfoSb.append(String.format("%s 选择不完全",configEntity.getLableText())).append("\n");
                        continue;
                    }
                }
            }
            else if (TextUtils.isEmptyOrOnlyWhiteSpace(value))
            {
                continue;
            }
            // 最小值，最大值，最小长度，最大长度，正则表达式检查
            Map<String, String> contentControl2json = configEntity.getContentControl2json();
            for (Map.Entry<String, String> entry : contentControl2json.entrySet())
            {
                String key = entry.getKey();
                String contentControl = entry.getValue();
                if (TextUtils.isEmptyOrOnlyWhiteSpace(contentControl)){
                    continue;
                }
                switch (key)
                {
                    case "minValue":
                    {
                        // Values are compared as integers with 0 as the fallback, so minValue "10"
                        // against the input "abc" compares 0 with 10 and fails.
                        if (Utils.obj2int(value, 0) < Utils.obj2int(contentControl, 0))
                        {
                            errorInfoSb.append(configEntity.getLableText()).append( "未满足最小值:").append(Utils.obj2int(contentControl, 0)).append("\n");
                        }
                    }
                    break;
                    case "maxValue":
                    {
                        if (Utils.obj2int(value, 0) > Utils.obj2int(contentControl, 0))
                        {
                            errorInfoSb.append(configEntity.getLableText()).append("超过最大值:").append(Utils.obj2int(contentControl, 0)).append("\n");
                        }
                    }
                    break;
                    case "minLength":
                    {
                        // Length rules count characters of the value, with null treated as "".
                        if (TextUtils.valueOfNoNull(value).length() < Utils.obj2int(contentControl, 0))
                        {
                            errorInfoSb.append(configEntity.getLableText()).append( "未达到最小字符长度:").append(Utils.obj2int(contentControl, 0)).append("\n");
                        }
                    }
                    break;
                    case "maxLength":
                    {
                        if (TextUtils.valueOfNoNull(value).length() > Utils.obj2int(contentControl, 0))
                        {
                            errorInfoSb.append(configEntity.getLableText()).append("超过最大长度值：").append(Utils.obj2int(contentControl, 0)).append("\n");
                        }
                    }
                    break;
                    case "regex":
                    {
                        // The pattern must match the whole value, not just a part of it.
                        Pattern pattern = Pattern.compile(contentControl);
                        if (!pattern.matcher(value).matches())
                        {
                            errorInfoSb.append(configEntity.getLableText()).append("不规范").append("\n");
                        }
                    }
                    default:
                        break;
                }
            }
        }
        // The trailing newline is cut off: "A\nB\n" becomes "A\nB".
        return !TextUtils.isEmptyOrOnlyWhiteSpace(errorInfoSb.toString()) ? errorInfoSb.substring(0,errorInfoSb.lastIndexOf("\n")) :"";
    }

    public void onSave_CheckOnline()
    {
        // Sends the payload from invokeAsync_getAsyncParams and handles the reply on completion;
        // saving happens only from the confirm dialog or the duplicate dialog below.
        new AsyncGetInterface<CheckRepeatChild>(this, ACTION_NAME_CHECK_URL, invokeAsync_getAsyncParams(), new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<CheckRepeatChild>()
        {
            @Override
            public void onAsyncGetInterfaceCompleted(CheckRepeatChild object)
            {
                // A null reply means the check itself failed, so nothing is saved.
                if (object == null)
                {
                    ToastEx.makeTextAndShowLong(getString(R.string.info_CheckStoresFailure));
                    LogEx.w(mActivity.getClass().getSimpleName(), "onAsyncGetInterfaceCompleted=", "object==null大概率网络异常");
                    return;
                }
                if(object.isResultHadError() || object.Data == null){
                    ToastEx.makeTextAndShowLong(object.Message);
                    LogEx.w(mActivity.getClass().getSimpleName(), "onAsyncGetInterfaceCompleted=", object.Message, object.ResultCode);
                    return;
                }
                LogEx.d(mActivity.getClass().getSimpleName(), "onAsyncGetInterfaceCompleted=", JsonUtils.toJson(object));
                // The reply code is parsed to an int with 0 as the fallback, and an unparsable
                // code falls through to the duplicate list below.
                int xCode = Utils.obj2int(object.Data.Code,0);
                String customerName = null;
                for (CM11_BasiceDataConfigEntity configEntity2 : mCPREntityList)
                {
                    if (configEntity2.getFieldName().equals("CustomerName"))
                    {
                        customerName = configEntity2.getInputValueForShow();
                        break;
                    }
                }
                switch (xCode)
                {
                    // Code 301 asks for confirmation, 99 without a customer list stops, the other
                    // listed codes stop with a message, and any other code shows the duplicate
                    // list.
                    case 300:
                        ToastEx.makeTextAndShowLong(object.Data.ResultMsg);
                        return;
                    case 301:
                        onSave_ShowSaveConfirmDialog();
                        return;
                    case 302:
                        ToastEx.makeTextAndShowLong(customerName + getString(R.string.label_text_HadTooMuchSameNameCantSave));
                        return;
                    case 303:
                        ToastEx.makeTextAndShowLong(customerName + getString(R.string.label_HadExitSameName));
                        return;
                    case 304:
                        ToastEx.makeTextAndShowLong(getString(R.string.label_NoHadGroupInfotoSave));
                        return;
                    case 99:
                        if(object.Data.Customers == null){return;}
                        break;
                    default:
                        break;
                }
                List<CustomerEntity> list = new ArrayList<>();
                try {
                    // Customers is a JSON array string; each element must carry CustomerName,
                    // Address, Channel and Contactor, and a parse error is logged and leaves the
                    // customers read so far.
                    JSONArray jsonArray = new JSONArray(object.Data.Customers);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CustomerEntity entity = new CustomerEntity();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        entity.setCustomerName(jsonObject.getString("CustomerName"));
                        entity.setAddress(jsonObject.getString("Address"));
                        entity.setChannel(jsonObject.getString("Channel"));
                        entity.setContactor(jsonObject.getString("Contactor"));
                        list.add(entity);
                    }
                } catch (JSONException e) {
                    LogEx.e("CustomerDynamicAddActivity",e);
                }
                // Confirming in the duplicate dialog saves the customer anyway.
                RrepeatCustomerDialog repeatCustomerDialog = new RrepeatCustomerDialog(mContext, list, new RrepeatCustomerDialog.CustomerRepeatListener()
                {
                    @Override
                    public void onPositiveListener()
                    {
                        onSave();
                    }
                });
                repeatCustomerDialog.show();
            }
        }, CheckRepeatChild.class)
                .setDialogMessage(getString(R.string.info_IsTesting))
                .execute();
    }

    private void onSave_ShowSaveConfirmDialog()
    {
        MessageUtils.showQuestionMessageBox(CustomerDynamicAddActivity.this, R.string.info_ensure_save, R.string.label_No,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }, R.string.label_Yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // "Yes" saves immediately; no further checks run.
                        onSave();
                    }
                });
    }

    public void onSave()
    {
        try {
            // All database writes of the save happen inside this transaction; the saved customer
            // is returned for the next step.
            CustomerEntity customerEntity = DBHelper.runInTransaction(new DBHelper.TransactionRunnable<Void,CustomerEntity>(){
                @Override
                public CustomerEntity runInTransaction(Void... in) throws Exception {
                    return save2DB();
                }
            }, new Void[0]);
            // Without save-and-visit the screen closes with RESULT_OK; otherwise the visit opens
            // only when the saved customer has a TID.
            if(BundleHelper.getArgs(this).getBoolean(EXTRA_KEY_BOL_DISABLE_SAVE_AND_VISIT)
             || !ckbSaveVisit.isChecked())
            {
                setResult(RESULT_OK, getIntent());
                finish();
            }else if(customerEntity != null && !TextUtils.isEmpty(customerEntity.getTID())){
                onSave_afterSaveThenVisit(customerEntity);
            }
        } catch (Exception e) {
            // Any failure during the save is shown in a message box and logged, and the screen
            // stays open.
            MessageUtils.showOkMessageBox(this, this.getString(R.string.info_AbnormalUnknown), e.getMessage());
            LogEx.e("onPositiveListener", e);
        }
    }
    private void onSave_afterSaveThenVisit(CustomerEntity customerEntity){
        MS137_WorkTemplateEntity workTemplateEntity = getMS137_WorkTemplateEntity();
        // Without a template, the general visit screen opens with the new customer's ID in its
        // extras.
        if(workTemplateEntity == null){
            Intent intent = new Intent(this, TodayVisitManagerActivity.class);
            intent.putExtra("由新增客户传递的客户ID以便直接拜访", customerEntity.getTID());
            startActivity(intent);
            finish();
        }else{
            // Unfinished work for this template blocks the visit. The customer stays saved, and
            // the screen closes once the message is confirmed.
            if(MyWorkFragment.haveUnWorkTemplate(workTemplateEntity.getTID())){
                MessageUtils.showErrorMessageBox(CustomerDynamicAddActivity.this,"提示", TextUtils.getString(R.string.info_workUnFinishedCanNotVisit, workTemplateEntity.getWorkTemplateName()),true);
                return;
            }
            // The current user is set as person in charge before the customer is handed to the
            // work steps screen.
            customerEntity.PersonInCharge = new String[] { VSfaConfig.getLastLoginEntity().getPersonName() };
            WorkStepManagerActivity.start(mContext, BundleHelper.getArgs(this), workTemplateEntity.getTID(), customerEntity);
            setResult(RESULT_OK);
            finish();
        }
    }

    private CustomerEntity save2DB() throws Exception {
        // Returns a new entity in add mode or the loaded customer in edit mode; its TID is the key
        // for every link row below.
        CustomerEntity customerEntity = save_getCustomerEntity();
        String customerId = customerEntity.getTID();
        // One sync ID groups every row written by this save so they upload together.
        String syncID = RandomUtils.getRrandomUUID();
        // Index 0 of the grid becomes the main image; the placeholder guarantees an element, and
        // when it is first the image is "".
        customerEntity.setCustormerImage(mPicList.get(0).getPhotoURL());
        List<PhotoPanelEntity> listPicTake = new ArrayList<>();
        List<KeyValueEntity> customerDearList = null; //选中的经销商，保存组织时也会用到
        String newCustomerOrgId = null; //所选的组织ID
        for (CM11_BasiceDataConfigEntity configEntity : mCPREntityList)
        {
            switch (configEntity.getCtlTypeKey())
            {
                case "ORG":
                {
                    // The chosen org is kept for the org link rows written after the loop.
                    newCustomerOrgId = configEntity.getHadInputValue();
                    break;
                }
                case "map":
                {
                    List<String> listAddress = configEntity.getHadInputOrChoiceValues();
                    if (listAddress.size() > 0)
                    {
                        String address = listAddress.get(0);
                        if (!TextUtils.isEmpty(address))
                        {
                            // The map value splits into longitude and latitude, written only when
                            // both parts exist, with accuracy added when known.
                            String[] addressArray = address.split(",");
                            if (addressArray.length > 1)
                            {
                                customerEntity.setValue("LNG", addressArray[0]);
                                customerEntity.setValue("LAT", addressArray[1]);
                                if (mLastAccuracy >= 0)
                                {
                                    customerEntity.setAccuracy(String.valueOf(mLastAccuracy));
                                }
                            }
                        }
                    }
                    break;
                }
                case "pic":
                {
                    if (configEntity.getFieldName().equals("CustormerImage"))
                    {
                        List<PhotoPanelEntity> photos = configEntity.getHadTakedPhotos();
                        if (photos.size() > 0)
                        {
                            String mainPicName = photos.get(0).getOriginalPath4save();
                            if (mCustomerAddOrEditMode == CustomerAddOrEditMode.EditMode && mCustomerDetail != null)
                            {
                                String oldPicUrl = mCustomerDetail.getValues().getAsString(configEntity.getFieldName());
                                if (!TextUtils.valueOfNoNull(mainPicName).equals(oldPicUrl))
                                {
                                    listPicTake.addAll(photos);
                                }
                            }
                            else
                            {
                                listPicTake.addAll(photos);
                            }
                            customerEntity.setValue(configEntity.getFieldName(), photos.get(0).getOriginalPath4save());
                        }
                        else
                        {
                            customerEntity.setValue(configEntity.getFieldName(), "");
                        }
                    }
                    break;
                }
                case "CusRoute":
                case "CusRouteSingle":
                {
                    // Route links are diffed against the stored ones and written right away.
                    saveRouteCustomer(syncID, customerId, configEntity);
                    break;
                }
                case "CusJXS":
                case "MultiCusJXS":
                {
                    // The selected dealers are kept because saveCustomerOrg1_getFinalOrgTid uses
                    // the first one to pick the org.
                    customerDearList = configEntity.getMultiChoiceKeyValueEntity();
                    saveCustomerDear(syncID, customerId, configEntity, customerDearList);
                    break;
                }
                case "CusQD":
                {
                    String orginalChannel = configEntity.getHadInputValue();
                    // New customers store the chosen channel; in edit mode, when channel changes
                    // need approval, the old channel stays and a change request with both channels
                    // is saved and queued.
                    if (mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode)
                    {
                        customerEntity.setValue(configEntity.getFieldName(), orginalChannel);
                    }
                    else
                    {
                        //编辑客户修改渠道需要审核时，先保留原来的渠道
                        if (CM01_LesseeCM.isCustomerEditChannelNeedAdult())
                        {
                            customerEntity.setValue(configEntity.getFieldName(), mOldChannel);
                            MS317_CustomerChannelModifyEntity.DAO.saveAndUpload(syncID, customerId, mOldChannel, orginalChannel);
                        }
                        else
                        {
                            customerEntity.setValue(configEntity.getFieldName(), orginalChannel);
                        }
                    }
                    break;
                }
                default:
                    customerEntity.setValue(configEntity.getFieldName(), configEntity.getHadInputValue());
                    break;
            }
        }
        if (mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode)
        {
            // Add mode writes group links, the user link and org link (again for the second server
            // in dual-server mode), a warehouse and dimension row, then the customer row, and
            // records the ID in today's added list.
            saveCustomerGroup(syncID, customerId, customerEntity, "MAIN");
            if(VSfaConfig.getLastLoginEntity().isEnabledDualServerMode()){
                saveCustomerGroup(syncID, customerId, customerEntity, "SECOND");
            }
            saveCustomer_User(syncID, customerId);
            saveCustomerOrgWhenOnAdd(syncID, customerId, newCustomerOrgId, "MAIN", customerDearList);
            if(VSfaConfig.getLastLoginEntity().isEnabledDualServerMode()){
                saveCustomerOrgWhenOnAdd(syncID, customerId, newCustomerOrgId, "SECOND", customerDearList);
            }
            saveWareHouseEntity(syncID, customerId, customerEntity.getCustomerName());
            MS170_CustomerDimEntity.DAO.saveCustomerDim(syncID,customerId);
            mCusomerDao.save(customerEntity);
            SyncTaskManager.createUploadData(syncID, "MS07_Customer", customerEntity.getTID());
            new CustomerTodayAddedStateManager(this).putCutomerId(customerEntity.getTID());
        }
        else //编辑客户
        {
            // In edit mode the org link is written only when an org was selected.
            if(!TextUtils.isEmpty(newCustomerOrgId)) {
                saveCustomerOrgWhenOnEdit(syncID, customerId, newCustomerOrgId, "MAIN");
                if (VSfaConfig.getLastLoginEntity().isEnabledDualServerMode()) {
                    saveCustomerOrgWhenOnEdit(syncID, customerId, newCustomerOrgId, "SECOND");
                }
            }
            // When edits need approval, the customer row itself is not saved; an audit-apply
            // record built from it is saved and queued instead.
            if(CM01_LesseeCM.isCustomerEditNeedAdult()){ //旧客户修改是否需要审核，更新 MS265_CustomerAuditApply
                MS265_CustomerAuditApplyEntity customerAuditApplyEntity = MS265_CustomerAuditApplyEntity.DAO.convertFromMs07(customerEntity);
                new MS265_CustomerAuditApplyEntity.DAO(this.mContext).save(customerAuditApplyEntity);
                SyncTaskManager.createUploadData(syncID, "MS265_CustomerAuditApply", customerAuditApplyEntity.getTID());
            }else {
                mCusomerDao.save(customerEntity);
                SyncTaskManager.createUploadData(syncID, "MS07_Customer", customerEntity.getTID());
            }
        }
        LogEx.i("新增或编辑门店保存",customerEntity.getCustomerName(),customerEntity.getTID());
        // 保存门店照片
        saveCustomerImage(syncID, customerId, listPicTake);
        //同步数据
        SyncService.startUploadDataService(this, mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode ? "CustomerAdd":"Customer", syncID);
        ToastEx.show(R.string.info_save_success);
        return customerEntity;
    }

    /**
     * 保存当前添加的零售店关联的经销商
     *
     * @param syncID 数据交互主键
     * @param customerId 客户ID
     * @param configEntity 新增或编辑客户内容实体
     * @param customerDearList 选中的经销商列表
     */
    private void saveCustomerDear(String syncID, String customerId, CM11_BasiceDataConfigEntity configEntity, List<KeyValueEntity> customerDearList)
    {
        // Add mode inserts a link row for each selected dealer, but only when the field may be set
        // on add.
        if(mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode) {
            if(!configEntity.getIsCanBeAddApp()){ //新增时不可编辑则不保存
                return;
            }
            if (customerDearList != null && customerDearList.size() > 0) {
                for (KeyValueEntity customerDear : customerDearList) {
                    String dealerID = customerDear.getKey();
                    String rsDealerCustomerID = RandomUtils.getRrandomUUID();
                    DBHelper.execSQL(R.string.sql_Insert_RS37_Dealer_Cus, new Object[]{rsDealerCustomerID, dealerID, customerId});
                    SyncTaskManager.createUploadData(syncID, "RS37_Dealer_Cus", rsDealerCustomerID);
                }
            }
        }else{
            // Edit mode only writes when the field may be edited, and syncs stored links with the
            // selection: stored [A,B] and selected [B,C] flag A as deleted and insert C.
            if (!configEntity.getIsCanBeEditedApp()) { //编辑时不可编辑则不保存
                return;
            }
            //查询库里旧数据
            List<String> dbOldDealerIDList = DBHelper.getStringList(DBHelper.getCursor(R.string.sql_get_dealer_by_customer_id, new Object[]{customerId}));
            if (customerDearList != null && customerDearList.size() > 0) {
                List<String> needRemoveDealerIDList = new ArrayList<>();
                for (String oldID : dbOldDealerIDList) {
                    boolean nowMatched = false;
                    for (KeyValueEntity customerDear : customerDearList) {
                        if (TextUtils.valueOfNoNull(oldID).equals(customerDear.getKey())) {
                            nowMatched = true;
                        }
                    }
                    if (!nowMatched) {
                        needRemoveDealerIDList.add(oldID);
                    }
                }
                List<String> needAddDealerIDList = new ArrayList<>();
                for (KeyValueEntity customerDear : customerDearList) {
                    String newID = customerDear.getKey();
                    if (dbOldDealerIDList.contains(newID)){
                        continue;
                    }
                    needAddDealerIDList.add(newID);
                }
                for(String dealerID : needRemoveDealerIDList) {
                    String rsDealerCustomerID = CustomerEntity.CustomerDao.getRSDealerCustomerID(customerId,dealerID);
                    // Removed links are found by customer and dealer and flagged deleted through
                    // an update rather than removed.
                    DBHelper.execSQL(R.string.sql_update_RS37_Dealer_Cus_delete_by_tid,new Object[] { rsDealerCustomerID });
                    SyncTaskManager.createUploadData(syncID, "RS37_Dealer_Cus", rsDealerCustomerID);
                }
                for(String dealerID : needAddDealerIDList) {
                    String rsDealerCustomerID = RandomUtils.getRrandomUUID();
                    DBHelper.execSQL(R.string.sql_Insert_RS37_Dealer_Cus, new Object[]{rsDealerCustomerID, dealerID, customerId});
                    SyncTaskManager.createUploadData(syncID, "RS37_Dealer_Cus", rsDealerCustomerID);
                }
            }else{//如果为空,则把库里的全部删除
                for(String dealerID : dbOldDealerIDList){
                    String rsDealerCustomerID = CustomerEntity.CustomerDao.getRSDealerCustomerID(customerId,dealerID);
                    DBHelper.execSQL(R.string.sql_update_RS37_Dealer_Cus_delete_by_tid,new Object[] { rsDealerCustomerID });
                    SyncTaskManager.createUploadData(syncID, "RS37_Dealer_Cus", rsDealerCustomerID);
                }
            }
        }
    }

    /**
     * 同步客户分组 RS09_Customer_CustomerGroup
     * @param syncID
     * @param customerId
     * @param groupType MAIN 或 SECOND
     */
    private void saveCustomerGroup(String syncID, String customerId, CustomerEntity customerEntity, String groupType)
    {
        // Looks up the group ID for each of the type keys "01" to "05" for the given server and
        // inserts one link row per key.
        Map<String, String> mapCustomerGroup = MS08_CustomerGroupEntity.DAO.getCustomerGroupTypeAndIdMap4AddNew(customerEntity, groupType);
        String customerGroupTypeKey01 = mapCustomerGroup.get("01");
        String customerGroupTypeKey02 = mapCustomerGroup.get("02");
        String customerGroupTypeKey03 = mapCustomerGroup.get("03");
        String customerGroupTypeKey04 = mapCustomerGroup.get("04");
        String customerGroupTypeKey05 = mapCustomerGroup.get("05");
        saveCustomerGroup_insertGroupById(syncID,customerId,customerGroupTypeKey01, groupType);
        saveCustomerGroup_insertGroupById(syncID,customerId,customerGroupTypeKey02, groupType);
        saveCustomerGroup_insertGroupById(syncID,customerId,customerGroupTypeKey03, groupType);
        saveCustomerGroup_insertGroupById(syncID,customerId,customerGroupTypeKey04, groupType);
        saveCustomerGroup_insertGroupById(syncID,customerId,customerGroupTypeKey05, groupType);
    }

    /**
     * Each group link gets a fresh UUID as its row ID and is queued under the shared sync ID.
     */
    private void saveCustomerGroup_insertGroupById(String syncID, String customerId, String groupId, String groupType){
        String rsID = RandomUtils.getRrandomUUID();
        DBHelper.execSQL(R.string.sql_InsertDefaultCustomerGroupRs, new Object[]{rsID, customerId, groupId, groupType});
        SyncTaskManager.createUploadData(syncID, "RS09_Customer_CustomerGroup", rsID);
    }

    private void saveCustomerImage(String syncID, String customerId, List<PhotoPanelEntity> listPicTake)
    {
        ArrayList<String> imageList = new ArrayList<>();
        // Every real photo is written with a sequence matching its grid position; placeholders are
        // skipped. [a(stored), x(new), placeholder] gives a sequence 1 and x sequence 2.
        for (int i = 0; i < mPicList.size(); i++)
        {
            TS25_CustomerPicEntity picEntity = mPicList.get(i);
            if (TextUtils.isEmpty(picEntity.getPhotoURL())){ continue; }
            // Only photos without a TID are new: they get a TID, the customer ID and IsDelete "0",
            // and their files join the upload list.
            if (TextUtils.isEmpty(mPicList.get(i).getTID()))
            {
                picEntity.setTID(RandomUtils.getRrandomUUID());//只有新增的才能Add
                picEntity.setCustomerID(customerId);
                picEntity.setIsDelete("0");
                imageList.add(picEntity.getPhotoURL());
            }
            picEntity.setSequence(String.valueOf(i + 1));
            mCustomerPicDao.updateOrDeleteById(picEntity);
            SyncTaskManager.createUploadData(syncID, "TS25_CustomerPic", picEntity.getTID());
        }
        // Photos deleted from the grid are written with the deleted flag set in
        // onContextItemSelected.
        for (int i = 0; i < mDeletedExistPicList.size(); i++){
            TS25_CustomerPicEntity picEntity = mDeletedExistPicList.get(i);
            mCustomerPicDao.updateOrDeleteById(picEntity);
            SyncTaskManager.createUploadData(syncID, "TS25_CustomerPic", picEntity.getTID());
        }
        for(PhotoPanelEntity photoPanelEntity : listPicTake){
            imageList.add(photoPanelEntity.getOriginalPath4save());
        }
        // The image upload is queued and started only when there is at least one file to send.
        if (imageList.size() > 0)
        {
            SyncTaskManager.createUploadImage(syncID, imageList);
            SyncService.startUploadImageService(this, "CustomerAdd_photo", syncID);
        }
    }

    /**
     * 计算新增保存时指定要使用的组织（主要是为零售店确定其最近的经销商）
     *
     * @param userOrgId 所选的组织ID
     * @param organizationType 组织类型，区分主备系统
     * @param customerDearList 选中的经销商
     * @return 组织ID
     */
    private String saveCustomerOrg1_getFinalOrgTid(String userOrgId, String organizationType, List<KeyValueEntity> customerDearList)
    {
        // Org priority: the org of the first selected dealer when it is in the downloaded list
        // with a non-blank org, else the user's org choice, else the login org for the main or
        // second server. Dealer D1 with org O1 beats a chosen org O2.
        String tempOrgId = null;
        if (mDownloadedNearbyDealerInfoList != null && mDownloadedNearbyDealerInfoList.size() > 0 && customerDearList != null && customerDearList.size() > 0){
            String customerDearNew = customerDearList.get(0).getKey();
            for(DownloadedNearbyDealerInfoState.DownloadedNearbyDealerInfo dealerInfo : mDownloadedNearbyDealerInfoList){
                if(dealerInfo.getDealerID().equals(customerDearNew)){
                    if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(dealerInfo.OrgID)){
                        tempOrgId = dealerInfo.OrgID;
                    }
                    break;
                }
            }
        }

        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(tempOrgId)){
            return tempOrgId;
        }else if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(userOrgId)){
            return userOrgId;
        }
        return "MAIN".equals(organizationType) ? VSfaConfig.getLastLoginEntity().getOrgID() : VSfaConfig.getLastLoginEntity().getOrgID4SecondServer();
    }

    private void saveCustomerOrgWhenOnAdd(String syncID, String customerId, String userOrgId, String organizationType, List<KeyValueEntity> customerDearList)
    {
        // Inserts one org link for the server type, with null values turned into "".
        final String rsID = TextUtils.valueOfNoNull(RandomUtils.getRrandomUUID());

        DBHelper.execSQLByArgs(R.string.sql_InsertDefaultCustomerOrgRs,
                new Object[]
                {
                        /*1*/TextUtils.valueOfNoNull(rsID),
                        /*2*/TextUtils.valueOfNoNull(customerId),
                        /*3*/TextUtils.valueOfNoNull(saveCustomerOrg1_getFinalOrgTid(userOrgId, organizationType, customerDearList)),
                        /*4*/TextUtils.valueOfNoNull(organizationType)
                });
        SyncTaskManager.createUploadData(syncID, "RS08_Org_Customer", rsID);
    }

    private void saveCustomerOrgWhenOnEdit(String syncID, String customerId, String orgId, String organizationType){
        // An existing link for this customer and server type is updated in place and its TID is
        // reused for the upload; otherwise a new link is inserted.
        final String oldRS08_OrgCustomerTID = TextUtils.valueOfNoNull(DBHelper.getStringByArgs(R.string.sql_get_customer_org_by_customer_id_v201126,
                new String[]{
                        /*1*/customerId,
                        /*2*/organizationType
                }));
        String rsID ;
        if(TextUtils.isEmpty(oldRS08_OrgCustomerTID)){
            rsID = RandomUtils.getRrandomUUID();

            DBHelper.execSQLByArgs(R.string.sql_InsertDefaultCustomerOrgRs,
                    new Object[]{
                            /*1*/TextUtils.valueOfNoNull(rsID),
                            /*2*/TextUtils.valueOfNoNull(customerId),
                            /*3*/TextUtils.valueOfNoNull(orgId),
                            /*4*/TextUtils.valueOfNoNull(organizationType)
                    }
            );
        }else {
            rsID = oldRS08_OrgCustomerTID;
            DBHelper.execSQL(R.string.sql_update_RS08_OrgID, new Object[]{orgId, customerId, organizationType});
        }
        SyncTaskManager.createUploadData(syncID, "RS08_Org_Customer", rsID);
    }

    private void saveCustomer_User(String syncID, String customerId)
    {
        // Links the new customer to the logged-in account.
        String rsID = RandomUtils.getRrandomUUID();
        DBHelper.execSQL(R.string.sql_InsertDefaultCustomerAccountRs, new Object[]{rsID, customerId,
                VSfaConfig.getLastLoginEntity().getAccountID()});
        SyncTaskManager.createUploadData(syncID, "RS07_Customer_User", rsID);
    }


    private void saveRouteCustomer(String syncId, String customerId, CM11_BasiceDataConfigEntity configEntity) throws Exception {
        // Diffs stored route links against the selection: stored [R1,R2] and selected [R2,R3] mark
        // R1's links deleted and add the customer to R3.
        List<KeyValueEntity> routeCustomerList = configEntity.convertCategoryListString2KeyValue();
        //查询客户已关联的路线ID
        List<String> routeIds = DBHelper.getStringList(DBHelper.getCursor(R.string.sql_get_routeName_by_id, new Object[]{customerId}));
        List<KeyValueEntity> mRouteCustomers = configEntity.getMultiChoiceKeyValueEntity();
        List<String> newRouteIds = new ArrayList<>();
        RS14_Route_Customer_Entity.Dao routeCustomerDao = new RS14_Route_Customer_Entity.Dao(this);
        for (KeyValueEntity mRouteCustomer : mRouteCustomers) {
            newRouteIds.add(mRouteCustomer.getKey());
        }
        //要删除的路线ID
        List<String> needRemoveRouteIdList = new ArrayList<>();
        for (String routeId : routeIds) {
            if (!newRouteIds.contains(routeId)) {
                needRemoveRouteIdList.add(routeId);
            }
        }

        // After removal, the route's remaining customers are renumbered 1..n, saved and queued.
        for(String routeId : needRemoveRouteIdList) {
            List<RS14_Route_Customer_Entity> listRouteCustomers = routeCustomerDao.getRS14ByRouteIDAndCustomerID(routeId, customerId);
            for (RS14_Route_Customer_Entity routeCustomerEntity : listRouteCustomers) {
                routeCustomerEntity.setIsDelete("1");
            }
            routeCustomerDao.save(listRouteCustomers);
            SyncTaskManager.createUploadData(syncId,"RS14_Route_Customer", "TID", listRouteCustomers);

            //删除路线后重新排序
            List<RS14_Route_Customer_Entity> routeCustomers = routeCustomerDao.getRS14List(routeId);
            // 重排
            int order = 0;
            for (int tm = 0; tm < routeCustomers.size(); tm++) {
                RS14_Route_Customer_Entity entity = routeCustomers.get(tm);
                entity.setOrder(String.valueOf(++order));
            }
            routeCustomerDao.save(routeCustomers);
            SyncTaskManager.createUploadData(syncId,"RS14_Route_Customer", "TID", routeCustomers);
        }

        List<String> needAddRouteIdList = new ArrayList<>();
        for(String newRouteId : newRouteIds){
            if(!routeIds.contains(newRouteId)){
                needAddRouteIdList.add(newRouteId);
            }
        }

        // Blank route IDs are skipped, and each new link is placed in the route's list before
        // renumbering.
        for (String routeId : needAddRouteIdList) {
            if(TextUtils.isEmptyOrOnlyWhiteSpace(routeId)){continue;}
            RS14_Route_Customer_Entity entity = saveRouteCustomer_addCustomerToSelectRoute(routeId, customerId);
            List<RS14_Route_Customer_Entity> routeCustomers = routeCustomerDao.getRS14List(routeId);
            // 第一个可选路线按当前拜访顺序插入，其它路线加到末尾
            if (routeCustomerList.get(0).getKey().equals(routeId)) {
                int saveCountNow = Utils.obj2int(saveRouteCustomer_getCountNow(routeId),0);
                if(saveCountNow > routeCustomers.size()){
                    routeCustomers.add(entity);
                }else {
                    routeCustomers.add(saveCountNow, entity);
                }
            }else{
                routeCustomers.add(entity);
            }
            // 重排
            int order = 0;
            // The orders are rewritten from 1 for the whole route so no gaps or duplicates remain.
            for (int tm = 0; tm < routeCustomers.size(); tm++) {
                RS14_Route_Customer_Entity entity2 = routeCustomers.get(tm);
                entity2.setOrder(String.valueOf(++order));
            }
            routeCustomerDao.save(routeCustomers);
            SyncTaskManager.createUploadData(syncId, "RS14_Route_Customer", "TID", routeCustomers);
        }
    }

    /**
     * 新增客户到路线中
     *
     * @param routeId    线路Id
     * @param customerId 客户ID
     */
    private RS14_Route_Customer_Entity saveRouteCustomer_addCustomerToSelectRoute(String routeId, String customerId) {
        // 路线_终端 对象
        RS14_Route_Customer_Entity RS14Entity = new RS14_Route_Customer_Entity();
        // Builds the link only; it is saved by the caller as part of the route's list.
        RS14Entity.setTID(RandomUtils.getRrandomUUID());
        RS14Entity.setIsDelete("0");
        RS14Entity.setRouteID(routeId);
        RS14Entity.setCustomerID(customerId);
        return RS14Entity;
    }
    /**
     * 获取当前拜访顺序
     */
    private String saveRouteCustomer_getCountNow(String selectRouteTID){
        // A route in the user's route list is counted with today's date and the account; any other
        // route is counted by its ID alone.
        List<MS20_Route_Entity> routeList = new MS20_Route_Entity.Dao(VSfaApplication.getInstance()).getRouteList();
        for (MS20_Route_Entity ms20_routeEntity : routeList)
        {
            if (ms20_routeEntity.getTID().equals(selectRouteTID))
            {
                String date = VSfaInnerClock.getCurrentDateTime4DB();
                // The scalar is cast to String; the caller reads it with obj2int and 0 as the
                // fallback, so an empty result puts the customer first.
                return (String) DBHelper.getScalar(R.string.getNewCustomerOrder,
                        new Object[]{date,VSfaConfig.getLastLoginEntity().getAccountID(),selectRouteTID});
            }
        }
        return (String) DBHelper.getScalar(R.string.getNewCustomerOrderByRouteTID, new Object[] {selectRouteTID});
    }
    /**
     * 自动为终端新增对应的仓库
     */
    private void saveWareHouseEntity(String syncId, String customerId, String customerName){
        if(VSfaConfig.isTheFangXiaoMode()) {
            return; //访销版不新增仓库
        }
        //新增一个仓库
        MS10_WareHouseEntity wareHouseEntity = new MS10_WareHouseEntity();
        // The warehouse takes the customer's name, stores the customer ID in F11, and is linked
        // through an RS53 row; both rows are queued.
        wareHouseEntity.setTID(RandomUtils.getRrandomUUID());
        wareHouseEntity.setWarehouseName(customerName);
        wareHouseEntity.setIsDelete("0");
        wareHouseEntity.setIsEnabled("1");
        wareHouseEntity.setIsVehicle("2");
        wareHouseEntity.setValue("F11", customerId);
        new MS10_WareHouseEntity.Dao(this).save(wareHouseEntity);
        SyncTaskManager.createUploadData(syncId,"MS10_Warehouse", wareHouseEntity.getTID());
        //添加仓库到客户的关联
        String tid = RandomUtils.getRrandomUUID();
        DBHelper.execSQL(R.string.sql_insert_rs53_customer_warehouse,new Object[]{tid ,customerId,wareHouseEntity.getTID()});
        SyncTaskManager.createUploadData(syncId,"RS53_CustomerWarehouse", tid);
    }

    private CustomerEntity save_getCustomerEntity()
    {
        if (mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode)
        {
            // A new customer gets a fresh TID, category "02", the configured new-customer status
            // and the logged-in user as creator.
            CustomerEntity entity = new CustomerEntity();
            entity.setTID(RandomUtils.getRrandomUUID());
            entity.setIsDelete("0");
            entity.setIsEnabled("1");
            entity.setIsUpload("0");
            entity.setCustormerCategoryKey("02");
            entity.setAddDate(VSfaInnerClock.getCurrentDateTime4DB());
            entity.setStatusKey(CM01_LesseeCM.getNewCustomerStatusKey());
            entity.setAddAcountID(VSfaConfig.getLastLoginEntity().getAccountID());
            entity.setAddPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
            entity.setAddPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
            entity.setCustomerAddDate(VSfaInnerClock.getCurrentDateTime4DB());
            return entity;
        }
        else
        { //编辑客户
            if("03".equals(mCustomerDetail.getStatusKey())){ //编辑状态为03的客户时重新启用
                mCustomerDetail.setIsEnabled("1");
                mCustomerDetail.setStatusKey(CM01_LesseeCM.getNewCustomerStatusKey());
            }
            // The edit path returns the loaded customer itself, so save2DB's changes land on
            // mCustomerDetail.
            return mCustomerDetail;
        }
    }

    /**
     * Reply body of the duplicate check: Code is read as an int, ResultMsg is shown for code 300,
     * and Customers holds a JSON array of similar customers.
     */
    public static class CheckCustomerResponse
    {
        public String Code;
        public String ResultMsg;
        public String Customers;
    }

    /**
     * Typed reply wrapper needed so AsyncGetInterface can parse the check result into
     * CheckCustomerResponse.
     */
    public static class CheckRepeatChild extends AsyncBaseEntity<CheckCustomerResponse>
    {

    }

    public static class GridViewPicListAdapter extends BaseAdapterEx2<TS25_CustomerPicEntity>
    {
        public GridViewPicListAdapter(Context context, List<TS25_CustomerPicEntity> listData)
        {
            super(context, R.layout.item_view_only_image2, listData);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent,TS25_CustomerPicEntity item)
        {
            // The row's tag is set to the photo it shows.
            convertView.setTag(item);
            ImageView imgPic = (ImageView) convertView.findViewById(R.id.imageView);
            // The placeholder shows the add icon; a local file is decoded, with the default image
            // when decoding fails; a missing file shows the default image and starts a download of
            // that photo.
            File file = VSfaConfig.getImageSDFile(item.getPhotoURL());
            if (TextUtils.isEmpty(item.getPhotoURL()))
            {
                imgPic.setImageResource(R.drawable.ic_add_image);
            }
            else if (file.exists())
            {
                if(!ImageUtils.setImageViewBitmap(imgPic, file.getAbsolutePath())){
                    imgPic.setImageResource(R.drawable.ic_default_photo_selector);
                }
            }
            else
            {
                imgPic.setImageResource(R.drawable.ic_default_photo_selector);
                SyncServiceDwonCustomerImage.startDownloadImage(mContext, item.getPhotoURL());
            }
            return convertView;
        }
    }
}
