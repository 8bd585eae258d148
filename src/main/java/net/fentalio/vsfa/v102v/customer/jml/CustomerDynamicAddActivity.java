/*
 * Builds a customer add-or-edit form from configured field entities (CM11_BasiceDataConfigEntity)
 * and fills them from an existing customer, from a CustomerEntity JSON in the intent extras, or
 * from saved instance state. Photos for the storefront field live in a separate grid (mPicList),
 * and a location fix fills the address, region and coordinate fields. onCreate must run initData
 * before initView, because initView binds the adapters that initData creates. A save runs
 * onSaveClick, then validation, then an optional online duplicate check, then a confirm dialog,
 * then onSave. onSave runs save2DB in a DB transaction, queues every written row under one batch
 * ID for upload, then returns RESULT_OK or opens the visit workflow.
 */
package net.fentalio.vsfa.v102v.customer.jml;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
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
import java.util.Collections;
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
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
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
import net.fentalio.vsfa.v102v.customer.CustomerField;
import net.fentalio.vsfa.v102v.customer.CustomerTodayAddedStateManager;
import net.fentalio.vsfa.v102v.customer.DownloadedNearbyDealerInfoState;
import net.fentalio.vsfa.v102v.customer.MS08_CustomerGroupEntity;
import net.fentalio.vsfa.v102v.customer.MS170_CustomerDimEntity;
import net.fentalio.vsfa.v102v.customer.MS265_CustomerAuditApplyEntity;
import net.fentalio.vsfa.v102v.customer.RS14_Route_Customer_Entity;
import net.fentalio.vsfa.v102v.customer.TS25_CustomerPicEntity;
import net.fentalio.vsfa.v102v.customer.cpr.CustomerAddOrEditMode;
import net.fentalio.vsfa.v102v.customer.cpr.MS10_WareHouseEntity;
import net.fentalio.vsfa.v102v.customer.list.OtherSysCustomersManager;

import org.json.JSONObject;

/**
 * Implements LocationReceivedListener so BaiduLocation reports fixes to onReceivedValidLocation.
 * Implements Handler.Callback so messages posted to mHandler by the field adapter arrive in
 * handleMessage.
 */
public class CustomerDynamicAddActivity extends VSfaBaseActivity implements LocationReceivedListener, Handler.Callback
{
    /**
     * Args key for the TID of the customer to edit; when getEditorCustomerDetail finds no customer
     * for it, the form stays in add mode.
     */
    public static final String EXTRA_BUNDLE_CUSTOMER_ID_KEY = "接受客户主键key";
    /**
     * 是否禁用保存后立即拜访的功能[Default:false]
     **/
    public static final String EXTRA_KEY_BOL_DISABLE_SAVE_AND_VISIT = "是否禁用保存后立即拜访的功能";
    /**
     * Interface action sent by onSave_CheckOnline, with the field values from
     * invokeAsync_getAsyncParams as its parameters.
     */
    public static final String ACTION_NAME_CHECK_URL = "BaseData.Customer.RepeatCheckDynamic";
    /**
     * Handler(Callback) binds to the looper of the thread that constructs the activity and
     * dispatches to handleMessage; it is passed to CustomerCprAdapter in initData.
     */
    private final Handler mHandler = new Handler(this);
    /**
     * Grid items for the storefront field. An item with an empty PhotoURL is the take-photo
     * placeholder and is kept as the last item. Index 0 is treated as the storefront photo by
     * save2DB, by validation and by the hasDoorImage check. List order becomes each photo's
     * Sequence when saving.
     */
    private final ArrayList<TS25_CustomerPicEntity> mPicList = new ArrayList<>();
    /**
     * Created once per activity instance, so the TID given to
     * OtherSysCustomersManager.bindCustomer in the confirm dialog is the same TID that
     * save_getCustomerEntity assigns to a new customer.
     */
    private final String mNewCustomerTid = RandomUtils.getRrandomUUID();
    /**
     * Loaded by initData_initCPR and shared with mAdapter, so changes made to its entries appear
     * after mAdapter.refresh().
     */
    private List<CM11_BasiceDataConfigEntity> mCPREntityList;
    /**
     * The "pic" field named CustormerImage. It is taken out of mCPREntityList after init, so it is
     * not drawn as a list row. It still supplies the required and add/edit flags for the photo
     * grid and holds the taken photos. A null value hides the grid.
     */
    private CM11_BasiceDataConfigEntity mCustomerCPREntityPicList;
    /**
     * Saved photos (those with a TID) that the user deleted, flagged IsDelete "1".
     * saveCustomerImage writes them and queues them for upload. The list travels through saved
     * instance state.
     */
    private ArrayList<TS25_CustomerPicEntity> mDeletedExistPicList = new ArrayList<>();
    /**
     * Channel read in edit mode. save2DB keeps it on the customer when channel edits need approval
     * and records the requested change separately.
     */
    private String mOldChannel;//客户原有渠道
    private CustomerEntity mCustomerDetail;
    /**
     * Read from the intent extra OtherSysCustomerId, even when no CustomerEntity JSON is present,
     * and passed to bindCustomer on confirm.
     */
    private String mOtherSysCustomerId;

    /**
     * 编辑模式
     **/
    private CustomerAddOrEditMode mCustomerAddOrEditMode = CustomerAddOrEditMode.AddMode;
    private CustomerCprAdapter mAdapter;
    private GridViewPicListAdapter mAdapterPicList;
    private CheckBox ckbSaveVisit;

    /**
     * 菜单中当前选中的ContextMenuItemInfo
     **/
    private AdapterView.AdapterContextMenuInfo mSelectedMenuInfo = null;

    /**
     * Org key and name captured by onSaveInstanceState_getCustomerEntity and written to the ORG
     * field by initData_Restore, because the CustomerEntity JSON does not carry the single-choice
     * pair.
     */
    private String mExpandCustomerOrgId;
    private String mExpandCustomerOrgName;

    /**
     * Same round trip as the org pair, for CusRoute and CusRouteSingle fields.
     */
    private String mExpandCustomerRouteId;
    private String mExpandCustomerRouteName;

    private CustomerEntity.CustomerDao mCusomerDao;
    private TS25_CustomerPicEntity.CustomerPicEntityDao mCustomerPicDao;

    private BaiduLocation mBaiduLocation;
    /**
     * Accuracy of the last coordinates; -1 means unknown. Only values of 0 or more are sent or
     * saved as Accuracy.
     */
    private float mLastAccuracy = -1;//记录精确度

    /**
     * Loaded only in add mode under the three JML build flags. Its first entry supplies the
     * default org and the default dealer, and saveCustomerOrg1_getFinalOrgTid uses it to map a
     * dealer to its org.
     */
    private List<DownloadedNearbyDealerInfoState.DownloadedNearbyDealerInfo> mDownloadedNearbyDealerInfoList;//保存从客户端通过经纬度范围拉取回的经销商信息数组

    /**
     * Handles one valid fix for every configured field. Address gets the located address. XZQY
     * gets a region looked up from the address parts. A "map" field gets "lng,lat" and updates
     * mLastAccuracy. Other field types are left untouched.
     */
    @Override
    public void onReceivedValidLocation(Object tag, LocationEx location)
    {
        ToastEx.show(R.string.label_text_LocationSuccess);
        // The locator is closed on the first valid fix, so later fixes cannot overwrite what the
        // user edits afterwards.
        BaiduLocation.closeSilently(mBaiduLocation);
        if (mCPREntityList != null)
        {
            for (CM11_BasiceDataConfigEntity configEntity : mCPREntityList)
            {
                if ("Address".equals(configEntity.getFieldName()))
                {
                    // When the user may not change Address in the current mode, the located
                    // address always replaces the value, and continue skips the fill-only-if-blank
                    // step below.
                    if (mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode)//添加模式下,自动添加或者替换地址
                    {
                        if (!configEntity.getIsCanBeAddApp())
                        {
                            configEntity.setHadInputOrAddOrRemoveChoiceValue(location.getAddress(), mCustomerAddOrEditMode);
                            continue;
                        }
                    } else
                    {
                        if (!configEntity.getIsCanBeEditedApp())
                        {
                            configEntity.setHadInputOrAddOrRemoveChoiceValue(location.getAddress(), mCustomerAddOrEditMode);
                            continue;
                        }
                    }
                    // An address the user can change is filled only while blank, so text the user
                    // typed is kept.
                    if (TextUtils.isEmptyOrOnlyWhiteSpace(configEntity.getHadInputValue()))
                    {
                        configEntity.setHadInputOrAddOrRemoveChoiceValue(location.getAddress(), mCustomerAddOrEditMode);
                    }
                } else
                {
                    // valueOfNoNull lets a null control type fall through the switch untouched.
                    switch (TextUtils.valueOfNoNull(configEntity.getCtlTypeKey()))
                    {
                        case "XZQY"://修正行政区域
                            // A region already chosen is kept; lookup happens only when the field
                            // is empty and the fix carries an address.
                            if (TextUtils.isEmpty(configEntity.getHadInputValue()))
                            {
                                if (location.isHadAddress())
                                {
                                    // The lookups go from most to least specific: province, city,
                                    // district and town first; then province, city and district;
                                    // then the ad code alone. Each later lookup runs only when the
                                    // earlier map came back empty.
                                    Map<String, String> stateTreeNodeMap = StateRegionTreeEntityV2.getStateIdAndNameByPcdt(location.getProvince(), location.getCity(), location.getDistrict(), location.getTown());//先找到详细的行政区域
                                    if (stateTreeNodeMap.isEmpty())
                                        stateTreeNodeMap = StateRegionTreeEntityV2.getStateIdAndNameByPcd(location.getProvince(), location.getCity(), location.getDistrict());//找不到,就模糊找到雷同的那一个
                                    if (stateTreeNodeMap.isEmpty())
                                        stateTreeNodeMap = StateRegionTreeEntityV2.getLevelBestStateIdAndNameByAdCode(location.getAdCode());//实在找不到，那就简单取

                                    if (!stateTreeNodeMap.isEmpty())
                                    {
                                        // The loop breaks on its first pass, so only the first
                                        // entry the map yields is used.
                                        for (Map.Entry<String, String> node : stateTreeNodeMap.entrySet())
                                        {
                                            configEntity.setSingleChoiceKeyValueEntity(node.getKey(), node.getValue());
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        case "map"://回填百度经纬度
                            {
                                // Accuracy is stored along with the coordinates it belongs to, so
                                // a later save writes matching values.
                                mLastAccuracy = location.getAccuracy();
                                // Longitude comes first. For example, longitude 116.4 and latitude
                                // 39.9 give "116.4,39.9", which the save code later splits on the
                                // comma into index 0 = LNG and index 1 = LAT.
                                configEntity.setHadInputOrAddOrRemoveChoiceValue(location.getLongitude() + "," + location.getLatitude(), mCustomerAddOrEditMode);
                            }
                            break;
                    }
                }
            }
        }
        // The rows read the entities directly, so a refresh is enough to show the new values.
        if (mAdapter != null)
            mAdapter.refresh();
    }

    /**
     * Called from add-mode init of a "map" field. The BaiduLocation is created once and reused.
     * Its precision comes from the customer precision in the GPS config, and fixes arrive in
     * onReceivedValidLocation.
     */
    public void beginLocation()
    {
        if (mBaiduLocation == null)
        {
            mBaiduLocation = new BaiduLocation(this);
        }

        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());

        mBaiduLocation.setEnableGps(true);
        mBaiduLocation.beginGetLocation(new GPSConfigEntity.DAO(this).getGPSConfig().getCustomerPrecision(), this);
        mBaiduLocation.setIsNeedAddress(true);
    }

    /**
     * 获取拜访传递过来的当前工作模板模式
     **/
    private MS137_WorkTemplateEntity getMS137_WorkTemplateEntity()
    {
        // Returns null when the args lack the template JSON or it fails to parse. A non-null
        // result drives the default route, isHadVisit and the visit after saving.
        if (!BundleHelper.getArgs(this).containsKey("当前工作模版Entity对应的JSON"))
            return null;
        MS137_WorkTemplateEntity ms137_workTemplateEntity = JsonUtils.fromJson(BundleHelper.getArgs(this).getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        if (ms137_workTemplateEntity == null)
            return null;
        return ms137_workTemplateEntity;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Messages come from the field adapter, which is given mHandler. The photo grid's message
        // opens the camera for a photo field; a deleted photo's message only refreshes the list.
        switch (msg.what)
        {
            case CustomerCprAdapter.MSG_WHAT_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW:
                // Name and address become photo watermarks; the loop stops once both are
                // non-blank.
                String customerName = null, customerAddr = null;
                for (CM11_BasiceDataConfigEntity configEntity : mCPREntityList)
                {
                    if (!TextUtils.isEmptyOrOnlyWhiteSpace(customerName) && !TextUtils.isEmptyOrOnlyWhiteSpace(customerAddr))
                        break;
                    if (configEntity.getFieldName().equals("CustomerName"))
                    {
                        customerName = configEntity.getInputValueForShow();
                    } else if ("Address".equals(configEntity.getFieldName()))
                    {
                        customerAddr = configEntity.getHadInputValue();
                    }
                }

                // No camera opens until both values exist; the toast tells the user which one is
                // missing.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(customerName))
                {
                    ToastEx.showLong("请先填写终端名称");
                    return false;
                }
                if (TextUtils.isEmptyOrOnlyWhiteSpace(customerAddr))
                {
                    ToastEx.showLong("请先填写终端地址");
                    return false;
                }

                // The adapter sends the tapped ImageView, and its tag is the field entity the
                // photos belong to.
                CM11_BasiceDataConfigEntity configEntity = (CM11_BasiceDataConfigEntity) ((ImageView) msg.obj).getTag();
                PhotoPanelArgs args = new PhotoPanelArgs();
                // The field name is used as ID so the result callback can find the same entity
                // again.
                args.ID = configEntity.getFieldName();
                args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                args.PhotoQuantity = VSfaConfig.getImageQuantity();
                args.MaxPhotoTakeCount = CM01_LesseeCM.getCustomerAddMaxTakePhotoCount();
                args.StartMode = 1;
                args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
                // The field's current photos are handed to the panel along with its settings.
                args.PhotoList = configEntity.getHadTakedPhotos();
                args.addWaterMark("03", customerName);
                args.addWaterMark("05", customerAddr);

                PhotoPanelActivity.openPhotoPanel(CustomerDynamicAddActivity.this, args, new AvoidOnActivityResultListener()
                {
                    @Override
                    public void onActivityResult(int resultCode, Intent data)
                    {
                        if (resultCode != RESULT_OK)
                            return;
                        PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                        // The result is matched back to a field by ID (field name), and its photos
                        // are appended to that field's list.
                        for (CM11_BasiceDataConfigEntity configEntity : mCPREntityList)
                        {
                            if (configEntity.getFieldName().equals(photoPanelArgs.ID))
                            {
                                configEntity.getHadTakedPhotos().addAll(photoPanelArgs.PhotoList);
                                break;
                            }
                        }

                        mAdapter.refresh();
                    }
                });
                return false;
            case CustomerCprAdapter.MSG_WHAT_DELETE_INDEX_PHOTO:
                mAdapter.refresh();
                break;
        }
        return false;
    }

    /**
     * Order matters here. The edit/add mode is decided from the customer lookup first. The nearby
     * dealers are loaded before initData_initCPR, because the add-mode ORG and CusJXS defaults
     * read them. The intent entity is applied next and saved state last, so a recreated activity
     * keeps the user's edits. The placeholder and the adapters come after the photos are restored.
     */
    private void initData(Bundle savedInstanceState)
    {
        mCusomerDao = new CustomerEntity.CustomerDao(this);
        mCustomerPicDao = new TS25_CustomerPicEntity.CustomerPicEntityDao(this);
        // Returns null for a missing or unknown TID, which leaves the form in add mode.
        mCustomerDetail = mCusomerDao.getEditorCustomerDetail(BundleHelper.getArgs(this).getString(EXTRA_BUNDLE_CUSTOMER_ID_KEY));
        if (mCustomerDetail != null)
        {
            LogEx.i("编辑门店", mCustomerDetail.getCustomerName(), mCustomerDetail.getTID());
            mCustomerAddOrEditMode = CustomerAddOrEditMode.EditMode;
            mOldChannel = mCustomerDetail.getChannel();
            // In edit mode the grid starts with the customer's stored photos.
            mPicList.addAll(mCustomerPicDao.getCustomerPhotosByID(mCustomerDetail.getTID()));
        }
        if (mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode)
        {
            if (BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS || BuildConfig.IS_DEV_FOR_JML)
                mDownloadedNearbyDealerInfoList = new DownloadedNearbyDealerInfoState().getDownloadedNearbyDealerInfoList();//获取从客户端通过经纬度范围拉回来的经销商信息集合
        }
        initData_initCPR();
        initData_RestoreFromH5(getIntent().getExtras());//Web端需要从Hybrid打开此页面,并且预期会有值过来
        // Runs after the intent restore, so instance state overrides anything the intent supplied.
        initData_Restore(savedInstanceState);
        autoAddTakePicPlaceholderItem();
        mAdapterPicList = new GridViewPicListAdapter(this, mPicList);
        mAdapter = new CustomerCprAdapter(this, mCPREntityList, mCustomerAddOrEditMode, mHandler);
    }

    /**
     * Adds the empty placeholder when the list is empty, or when the last item has a photo and the
     * count is below the max. For example, with max 5: four photos and no placeholder gives a
     * fifth, empty item; five photos add nothing; a list already ending in a placeholder adds
     * nothing.
     */
    private void autoAddTakePicPlaceholderItem()
    {
        if (mPicList.size() == 0 ||
                (!TextUtils.isEmpty(mPicList.get(mPicList.size() - 1).getPhotoURL())
                        && mPicList.size() < CM01_LesseeCM.getCustomerAddMaxTakePhotoCount()))
            mPicList.add(mPicList.size(), new TS25_CustomerPicEntity());//添加数据供拍照使用
    }

    /**
     * 从Bundle恢复,只在方法onCreate中使用
     **/
    private void initData_Restore(Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
            return;

        // The saved list already includes any placeholder, so it replaces mPicList as it was.
        ArrayList<TS25_CustomerPicEntity> listTemp = savedInstanceState.getParcelableArrayList("gridViewlistPic");
        mPicList.clear();
        if (listTemp != null && listTemp.size() > 0)
        {
            mPicList.addAll(listTemp);
        }

        mDeletedExistPicList.clear();
        mDeletedExistPicList = savedInstanceState.getParcelableArrayList("DeleteExitCustoemrPicList");

        mExpandCustomerOrgId = savedInstanceState.getString("expandCustomerOrgId");
        mExpandCustomerOrgName = savedInstanceState.getString("expandCustomerOrgName");
        mExpandCustomerRouteId = savedInstanceState.getString("expandCustomerRouteId");
        mExpandCustomerRouteName = savedInstanceState.getString("expandCustomerRouteName");

        // Reads the JSON written by onSaveInstanceState; a null result makes the next call return
        // at once.
        CustomerEntity customerEntity = JsonUtils.fromJson(savedInstanceState.getString("CustomerEntity"), CustomerEntity.class);
        initData_Restore(customerEntity);
    }

    /**
     * Copies a CustomerEntity's values into the fields. ORG and route fields take the saved
     * mExpand key/name pairs instead of entity values. A "map" field is filled only when both LNG
     * and LAT are non-blank. Other fields take the entity value named by the field.
     */
    private void initData_Restore(CustomerEntity customerEntity)
    {
        if (customerEntity == null)
            return;

        for (CM11_BasiceDataConfigEntity configEntity : mCPREntityList)
        {
            final String value = customerEntity.getValue(configEntity.getFieldName());
            switch (configEntity.getCtlTypeKey())
            {
                case "ORG":
                    configEntity.setSingleChoiceKeyValueEntity(mExpandCustomerOrgId, mExpandCustomerOrgName);
                    break;
                case "CusRoute":
                case "CusRouteSingle":
                    configEntity.setSingleChoiceKeyValueEntity(mExpandCustomerRouteId, mExpandCustomerRouteName);
                    break;
                case "map":
                    if (!TextUtils.isEmptyOrOnlyWhiteSpace(customerEntity.getValue("LNG"))
                            && !TextUtils.isEmptyOrOnlyWhiteSpace(customerEntity.getValue("LAT")))
                        configEntity.setHadInputOrAddOrRemoveChoiceValue(customerEntity.getValue("LNG") + "," + customerEntity.getValue("LAT"), mCustomerAddOrEditMode);
                    // Accuracy is restored even when there are no coordinates; obj2float falls
                    // back to -1 (unknown).
                    mLastAccuracy = Utils.obj2float(customerEntity.getAccuracy(), -1);
                    break;
                case "pic":
                    if (configEntity.getFieldName().equals("CustormerImage"))
                    {
                        List<PhotoPanelEntity> photoPanelEntities = configEntity.getHadTakedPhotos();
                        List<PhotoPanelEntity> tempentities = new ArrayList<>();
                        for (TS25_CustomerPicEntity entity : mPicList)
                        {
                            if (TextUtils.isEmpty(entity.getPhotoURL()))
                                continue;
                            PhotoPanelEntity photoPanelEntity = new PhotoPanelEntity();
                            photoPanelEntity.setOriginalPath(entity.getPhotoURL());
                            tempentities.add(photoPanelEntity);
                        }
                        if (tempentities.size() > 0)
                            photoPanelEntities.clear();
                        photoPanelEntities.addAll(tempentities);
                    } else
                    {
                        configEntity.setHadInputOrAddOrRemoveChoiceValue(value, mCustomerAddOrEditMode);
                    }
                    break;
                default:
                    configEntity.setHadInputOrAddOrRemoveChoiceValue(value, mCustomerAddOrEditMode);
                    break;
            }
        }
    }

    /**
     * 纯H5 创建门店 需要 该数据
     **/
    private void initData_RestoreFromH5(Bundle bundle)
    {
        // Bundle is the intent extras. OtherSysCustomerId is read before the JSON check, so it is
        // kept even when no entity is sent. Any parse or restore exception is logged and the form
        // keeps its defaults.
        if (bundle == null)
            return;
        try
        {
            mOtherSysCustomerId = bundle.getString("OtherSysCustomerId");
            String json = bundle.getString("CustomerEntity");
            if (TextUtils.isEmptyOrOnlyWhiteSpace(json))
                return;
            CustomerEntity customerEntity = JsonUtils.fromJSONObject(new JSONObject(json), CustomerEntity.class);
            initData_Restore(customerEntity);
        } catch (Exception e)
        {
            LogEx.e("CustomerAdd", "initData_RestoreFromH5", e);
        }
    }


    /**
     * Picks the config set by category key. An edited customer with category "01", "03" or "04"
     * uses "04"; any other edited customer uses "01"; add mode uses "01". The initial "04" is
     * overwritten on every path. Each field is then initialised for the current mode.
     */
    private void initData_initCPR()
    {
        String custormerCategoryKey = "04";
        if (mCustomerDetail != null)
        {
            if ("01".equals(mCustomerDetail.getCustormerCategoryKey()) || "03".equals(mCustomerDetail.getCustormerCategoryKey()) || "04".equals(mCustomerDetail.getCustormerCategoryKey()))
                custormerCategoryKey = "04";
            else
                custormerCategoryKey = "01";
        } else
            custormerCategoryKey = "01";
        // This list becomes the adapter's data, so the entries prepared below are the ones the
        // form shows.
        mCPREntityList = new CM11_BasiceDataConfigEntity.CustomerCPREntityDao(this).getCustomerDynamics(custormerCategoryKey);
        for (int i = 0; i < mCPREntityList.size(); i++)
        {
            final CM11_BasiceDataConfigEntity configEntity = mCPREntityList.get(i);
            if (mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode)
                initData_initCPR_WhenInAddMode(configEntity);
            else
                initData_initCPR_WhenInEditMode(configEntity);
        }
        // Removing after the index loop keeps the indexes steady while the loop runs.
        if (mCustomerCPREntityPicList != null)
            mCPREntityList.remove(mCustomerCPREntityPicList);
        if (mCPREntityList.isEmpty())
            ToastEx.makeTextAndShowShort(getString(R.string.info_NoDynamicConfigurationItems));
    }

    /**
     * Each add-mode field starts cleared, then takes a default. ORG takes the first nearby
     * dealer's org. A route field takes today's selected route for the passed template. A dealer
     * field takes nearby dealers. A "map" field starts location. The storefront "pic" field is
     * only remembered, without being cleared.
     */
    private void initData_initCPR_WhenInAddMode(CM11_BasiceDataConfigEntity configEntity)
    {
        switch (configEntity.getCtlTypeKey())
        {
            case "ORG":
            {
                //先清,再加
                configEntity.setHadInputOrAddOrRemoveChoiceValue(null, mCustomerAddOrEditMode);
                //自动获取绑定的组织
                if (BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS || BuildConfig.IS_DEV_FOR_JML)
                {
                    if (mDownloadedNearbyDealerInfoList != null && mDownloadedNearbyDealerInfoList.size() > 0)
                    {
                        // Only the first downloaded dealer's org is used as the default.
                        DownloadedNearbyDealerInfoState.DownloadedNearbyDealerInfo downloadedNearbyDealerInfo = mDownloadedNearbyDealerInfoList.get(0);
                        configEntity.setSingleChoiceKeyValueEntity(new KeyValueEntity(downloadedNearbyDealerInfo.OrgID, downloadedNearbyDealerInfo.OrgName));
                    }
                }
            }
            break;
            case "CusRoute":
            case "CusRouteSingle":
            {
                //先清,再加
                configEntity.setHadInputOrAddOrRemoveChoiceValue(null, mCustomerAddOrEditMode);
                //让它默认选中,拜访传递过来的路线模板
                MS137_WorkTemplateEntity ms137_workTemplateEntity = getMS137_WorkTemplateEntity();
                if (ms137_workTemplateEntity != null)
                    configEntity.setSingleChoiceKeyValueEntity(RouteSelectedManager.getTodaySelectedRouteInfo(ms137_workTemplateEntity.getTID()));
            }
            break;
            case "CusJXS":
            case "MultiCusJXS":
                //先清,再加
                configEntity.setHadInputOrAddOrRemoveChoiceValue(null, mCustomerAddOrEditMode);

                //自动获取绑定的经销商
                if (BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS || BuildConfig.IS_DEV_FOR_JML)
                {
                    if (mDownloadedNearbyDealerInfoList != null && mDownloadedNearbyDealerInfoList.size() > 0)
                    {
                        //构建经销商key集合
                        //为了防止出现认为经销商与配置经销商重复列表
                        List<KeyValueEntity> dealers = configEntity.convertCategoryListString2KeyValue();//获取配置经销商
                        // The IDs let the loop below skip nearby dealers already among the
                        // configured ones, so each dealer appears once.
                        List<String> dealerIdList = new ArrayList<>(dealers.size());
                        for (KeyValueEntity keyValueEntity : dealers)
                        {
                            dealerIdList.add(keyValueEntity.getKey());
                        }
                        for (int i = 0; i < mDownloadedNearbyDealerInfoList.size(); ++i)
                        {
                            DownloadedNearbyDealerInfoState.DownloadedNearbyDealerInfo downloadedNearbyDealerInfo = mDownloadedNearbyDealerInfoList.get(i);
                            KeyValueEntity keyValue = new KeyValueEntity(downloadedNearbyDealerInfo.DealerID, downloadedNearbyDealerInfo.DealerName);
                            // Only index 0 is preselected; the rest are just added as options.
                            if (i == 0)
                                configEntity.setSingleChoiceKeyValueEntity(keyValue);//在客户端通过经纬度范围拉取回经销商信息默认选中第一个
                            if (!dealerIdList.contains(keyValue.getKey()))
                                dealers.add(keyValue);//追加经销商
                        }
                    }
                }
                break;
            case "map":
                beginLocation();
                break;
            case "pic":
                if (configEntity.getFieldName().equals("CustormerImage"))//TS25表保存门头照片
                {
                    mCustomerCPREntityPicList = configEntity;
                }
                break;
            default:
                configEntity.setHadInputOrAddOrRemoveChoiceValue(null, mCustomerAddOrEditMode);
                break;
        }
    }

    /**
     * Loads a field from the edited customer. ORG and route fields are given the customer's TID
     * rather than a column value. Dealers are read from the dealer-link query. "map" joins LNG and
     * LAT. Other fields take the column named by the field.
     */
    private void initData_initCPR_WhenInEditMode(CM11_BasiceDataConfigEntity configEntity)
    {
        final String value = mCustomerDetail.getValue(configEntity.getFieldName());
        switch (configEntity.getCtlTypeKey())
        {
            case "ORG":
                configEntity.setHadInputOrAddOrRemoveChoiceValue(mCustomerDetail.getTID(), mCustomerAddOrEditMode);
                break;
            case "CusRoute":
            case "CusRouteSingle":
                configEntity.setHadInputOrAddOrRemoveChoiceValue(mCustomerDetail.getTID(), mCustomerAddOrEditMode);
                break;
            case "CusJXS":
                List<String> datas = DBHelper.getStringList(DBHelper.getCursor(R.string.sql_get_dealer_by_customer_id, new Object[]{mCustomerDetail.getTID()}));

                StringBuilder sb = new StringBuilder();
                // Joins dealer IDs with a trailing comma, which is cut at the last comma. For
                // example, ["D1","D2"] gives "D1,D2," and then "D1,D2". No rows gives "".
                for (String data : datas)
                {
                    sb.append(data).append(",");
                }
                if (TextUtils.isEmpty(sb.toString()))
                    configEntity.setHadInputOrAddOrRemoveChoiceValue("", mCustomerAddOrEditMode);
                else
                {
                    configEntity.setHadInputOrAddOrRemoveChoiceValue(sb.toString().subSequence(0, sb.toString().lastIndexOf(",")).toString(), mCustomerAddOrEditMode);
                }
                break;
            case "map":
                //经纬度都不为空时才回填
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(mCustomerDetail.getLNG())
                        && !TextUtils.isEmptyOrOnlyWhiteSpace(mCustomerDetail.getLAT()))
                    configEntity.setHadInputOrAddOrRemoveChoiceValue(mCustomerDetail.getLNG() + "," + mCustomerDetail.getLAT(), mCustomerAddOrEditMode);
                // Accuracy is read even when the coordinates were not filled; obj2float falls back
                // to -1.
                mLastAccuracy = Utils.obj2float(mCustomerDetail.getAccuracy(), -1);
                break;
            case "pic":
                // The storefront field is only remembered here; its photos come from mPicList,
                // loaded in initData.
                if (configEntity.getFieldName().equals("CustormerImage"))//TS25表保存门头照片
                {
                    mCustomerCPREntityPicList = configEntity;
                } else
                    configEntity.setHadInputOrAddOrRemoveChoiceValue(value, mCustomerAddOrEditMode);
                break;
            default:
                configEntity.setHadInputOrAddOrRemoveChoiceValue(value, mCustomerAddOrEditMode);
                break;
        }
    }

    /**
     * Builds the screen. Back goes to the confirm dialog, Save goes to onSaveClick, and the photo
     * grid appears only when a storefront field exists. Grid taps go to onPicItemClick, which
     * opens the context menu itself for real photos. An observer resizes the grid whenever its
     * data changes.
     */
    private void initView()
    {
        setContentView(R.layout.customer_cpr);
        findViewById(R.id.btnLeft).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CustomerDynamicAddActivity.this.onBackPressed();
            }
        }));
        ((TextView) findViewById(R.id.txvTitle)).setText(mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode ?
                R.string.label_add_new_customer : R.string.label_edit_customer);
        Button btnSave = (Button) getView(R.id.btnRight);
        btnSave.setText(R.string.label_save);
        // OnNoRepeatClickListener wraps the handler against repeated taps before onSaveClick
        // disables the button.
        btnSave.setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSaveClick();
            }
        }));

        GridView gridViewPicList = (GridView) findViewById(R.id.gridView1);
        gridViewPicList.setAdapter(mAdapterPicList);
        gridViewPicList.setOnItemClickListener(new OnItemClickListenerEx<TS25_CustomerPicEntity>()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, TS25_CustomerPicEntity entity)
            {
                onPicItemClick(view, entity);
            }
        });
        // Long press is switched off, so the context menu registered below opens only through
        // openContextMenu from a tap on a real photo.
        gridViewPicList.setOnLongClickListener(null);
        gridViewPicList.setVisibility(mCustomerCPREntityPicList != null ? View.VISIBLE : View.GONE);
        registerForContextMenu(gridViewPicList);
        gridViewPicList.setLongClickable(false);
        mAdapterPicList.registerDataSetObserver(new DataSetObserver()
        {

            @Override
            public void onChanged()
            {
                // With more than 3 items, the height is one third of the screen plus 8dp;
                // otherwise it wraps its content. For example, on a 1920 px tall screen 4 items
                // give 640 px plus dip2px(8).
                gridViewPicList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        mPicList.size() > 3 ? ScreenUtils.getHeightPixels() / 3 + ScreenUtils.dip2px(8) : ViewGroup.LayoutParams.WRAP_CONTENT));
                super.onChanged();
            }

            @Override
            public void onInvalidated()
            {
                // Invalidation is handled the same as a change, so the grid height is recomputed
                // either way.
                onChanged();
            }
        });

        final ListView listView = (ListView) findViewById(R.id.listView);

        listView.setAdapter(mAdapter);
        ckbSaveVisit = (CheckBox) findViewById(R.id.chkSaveVisit);
        LinearLayout layoutCheck = (LinearLayout) findViewById(R.id.layoutShowCheck);
        layoutCheck.setVisibility(View.VISIBLE);
        // Tapping anywhere in the row toggles the checkbox.
        layoutCheck.setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ckbSaveVisit.isChecked())
                    ckbSaveVisit.setChecked(false);
                else
                    ckbSaveVisit.setChecked(true);
            }
        }));
        // The checkbox defaults to checked in add mode. It is then hidden and unchecked when the
        // args disable save-and-visit, when isHadVisit is false, or outside add mode, so an edit
        // never leads to a visit. onSave reads its state.
        if (mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode)
            ckbSaveVisit.setChecked(true);
        else
            ckbSaveVisit.setChecked(false);
        if (BundleHelper.getArgs(this).getBoolean(EXTRA_KEY_BOL_DISABLE_SAVE_AND_VISIT) ||
                !isHadVisit()
                || mCustomerAddOrEditMode != CustomerAddOrEditMode.AddMode)
        {
            layoutCheck.setVisibility(View.GONE);
            ckbSaveVisit.setChecked(false);
        }
    }

    /**
     * Builds the duplicate-check parameters from every known customer field. Edit mode starts from
     * the stored values and add mode from "", then matching config fields override them. A "pic"
     * field other than CustormerImage keeps the base value. An ORG value is captured into org
     * instead. The default branch has no break, so a later config with the same field name
     * overwrites an earlier one.
     */
    public JsonObject invokeAsync_getAsyncParams()
    {
        JsonObject params = new JsonObject();
        CustomerField.CustomerFileDao customerFileDao = new CustomerField.CustomerFileDao(this);
        List<CustomerField> fields = customerFileDao.getFieldNames();
        String org = null;
        for (CustomerField field : fields)
        {
            String fieldName = field.getFieldName();

            if (mCustomerAddOrEditMode == CustomerAddOrEditMode.EditMode)
            {
                params.addProperty(fieldName, mCustomerDetail.getValue(fieldName));
            } else
            {
                params.addProperty(fieldName, "");
            }
            for (CM11_BasiceDataConfigEntity configEntity : mCPREntityList)
            {
                if (fieldName.equals(configEntity.getFieldName()))//检测是否配置里面是否配置的字段
                {
                    if (configEntity.getCtlTypeKey().equals("pic") && !configEntity.getFieldName().equals("CustormerImage"))
                    {
                        break;//出现这种情况,属于其他没用的东西,跳过
                    } else if (configEntity.getCtlTypeKey().equals("ORG"))
                    {
                        org = configEntity.getHadInputValue();
                        break;
                    } else if (configEntity.getCtlTypeKey().equals("map"))
                    {
                        // Only the first stored value is read, and it holds longitude first and
                        // latitude second.
                        if (configEntity.getHadInputOrChoiceValues().size() > 0)
                        {
                            //mHadInputOrChoiceValues存的是GPS经度在前纬度在后
                            String lngLat = configEntity.getHadInputOrChoiceValues().get(0);
                            if (!TextUtils.isEmpty(lngLat))
                            {
                                String[] gpsLngLatArr = lngLat.split(",");
                                // For example, "116.4,39.9" splits into ["116.4","39.9"]. The LNG
                                // field gets index 0, the LAT field gets index 1 plus Accuracy
                                // when known. A value with no comma sets neither.
                                if (gpsLngLatArr.length > 1)
                                    if (fieldName.equals("LNG"))
                                        params.addProperty("LNG", gpsLngLatArr[0]);
                                    else if (fieldName.equals("LAT"))
                                    {
                                        params.addProperty("LAT", gpsLngLatArr[1]);
                                        if (mLastAccuracy >= 0)
                                            params.addProperty("Accuracy", mLastAccuracy);
                                    }
                            }
                        }

                        break;
                    } else
                    {
                        params.addProperty(fieldName, configEntity.getHadInputValue());
                    }
                }
            }
        }

        // With no ORG field, or a blank one, the org comes from the last login.
        if (TextUtils.isEmpty(org))
            org = VSfaConfig.getLastLoginEntity().getOrgID();
        params.addProperty("Org", org);
        return params;
    }

    /**
     * Payload of the duplicate check; onSave_CheckOnline blocks the save when Code parses to 300
     * and shows ResultMsg.
     */
    public static class CheckCustomerResponse
    {
        public String Code;
        public String ResultMsg;
    }

    /**
     * Fixes the generic type to a concrete class, so AsyncGetInterface can be given
     * CheckRepeatChild.class to deserialise into.
     */
    public static class CheckRepeatChild extends AsyncBaseEntity<CheckCustomerResponse>
    {
    }

    /**
     * True when opened with a work template; otherwise true only when the current role has the
     * "BF01" or "JRPS" menu.
     */
    private boolean isHadVisit()
    {
        if (getMS137_WorkTemplateEntity() != null)
            return true;
        return MenuPermissionConfig.isCurrentRoleHaveMenu("BF01") ||
                MenuPermissionConfig.isCurrentRoleHaveMenu("JRPS");
    }

    /**
     * Back, from the system or from the title-bar button, asks first; Yes closes without saving
     * and No only dismisses the dialog.
     */
    @Override
    public void onBackPressed()
    {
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

    /**
     * Handles the grid's menu. The position comes from the item's menu info, or from the info kept
     * by onCreateContextMenu, and -1 or no info does nothing. Delete ignores the placeholder; it
     * marks saved photos for deletion, removes the item, restores the placeholder and drops the
     * matching storefront photo. "Set default" moves the item to index 0, making it the storefront
     * photo that save2DB writes.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info == null)
            info = mSelectedMenuInfo;
        if (info == null)
            return false;
        int position = info.position;
        if (position == -1)
            return false;
        switch (item.getItemId())
        {
            case R.string.label_Delete:
                TS25_CustomerPicEntity removeEntity = mPicList.get(position);
                if (TextUtils.isEmpty(removeEntity.getPhotoURL()))
                    return false;
                // Only photos with a TID exist in the database, so only they need a delete flag;
                // new photos are simply dropped.
                if (!TextUtils.isEmpty(removeEntity.getTID()))
                {
                    //已保存过的图片,标记删除,保存时同步
                    removeEntity.setIsDelete("1");
                    mDeletedExistPicList.add(removeEntity);
                }
                String photoPath = removeEntity.getPhotoURL();
                mPicList.remove(position);
                // Removing a photo can leave the list below the max with no placeholder, so one is
                // re-added here.
                autoAddTakePicPlaceholderItem();
                mAdapterPicList.refresh();
                if (mCustomerCPREntityPicList != null)
                {
                    List<PhotoPanelEntity> removePanelEntities = mCustomerCPREntityPicList.getHadTakedPhotos();
                    int removeIndex = -1;
                    for (int i = 0; i < removePanelEntities.size(); i++)
                    {
                        PhotoPanelEntity panelEntity = removePanelEntities.get(i);
                        // Matching uses contains, and only the first panel entry whose original
                        // path includes the grid URL is removed.
                        if (panelEntity.getOriginalPath().contains(photoPath))
                        {
                            removeIndex = i;
                            break;
                        }
                    }
                    if (removeIndex != -1)
                    {
                        removePanelEntities.remove(removeIndex);
                    }
                }
                break;

            case R.string.label_ViewBigPic:
                // The whole mPicList is passed, placeholder included; the listener maps each
                // entity to its PhotoURL.
                ShowBigPicActivity.showImage(this, mPicList, position, new ShowBigPicActivity.OnImagePathGetListener<TS25_CustomerPicEntity>()
                {
                    @Override
                    public String getImagePath(TS25_CustomerPicEntity entity)
                    {
                        return entity.getPhotoURL();
                    }
                });
                break;

            case R.string.label_ViewDefaul:
                // For example, choosing C in [A,B,C,placeholder] gives [C,A,B,placeholder].
                TS25_CustomerPicEntity defaultEntity = mPicList.get(position);
                mPicList.remove(position);
                mPicList.add(0, defaultEntity);
                mAdapterPicList.refresh();
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // initData must come first, because initView uses mAdapter, mAdapterPicList and the
        // storefront field it sets up.
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
        initView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // When the storefront field may not be changed in the current mode, only "view big
        // picture" is offered. Item IDs are string resource IDs, matched again in
        // onContextItemSelected. Delete gets order 1, so it sorts after the other two items.
        if ((mCustomerAddOrEditMode == CustomerAddOrEditMode.EditMode && !mCustomerCPREntityPicList.getIsCanBeEditedApp())
                || (mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode && !mCustomerCPREntityPicList.getIsCanBeAddApp()))//只能看大图
        {
            menu.add(0, R.string.label_ViewBigPic, 0, R.string.label_ViewBigPic);
        } else
        {
            menu.add(0, R.string.label_Delete, 1, R.string.label_Delete);
            menu.add(0, R.string.label_ViewBigPic, 0, R.string.label_ViewBigPic);
            menu.add(0, R.string.label_ViewDefaul, 0, R.string.label_ViewDefaul);
        }

        // Kept as a fallback for onContextItemSelected when the item carries no menu info. It is
        // set each time a menu is built.
        mSelectedMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    }

    @Override
    protected void onDestroy()
    {
        // Stops any location request still running.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onDestroy();
    }

    /**
     * A tap on the placeholder (empty URL or the literal "null") starts taking photos, after
     * checking add/edit rights and that a name and address exist. A tap on a real photo opens its
     * context menu.
     */
    private void onPicItemClick(View view, TS25_CustomerPicEntity ts25CustomerPicEntity)
    {
        if (ts25CustomerPicEntity == null)
            return;
        if (TextUtils.isEmpty(ts25CustomerPicEntity.getPhotoURL()) || "null".equals(ts25CustomerPicEntity.getPhotoURL()))
        {
            if ((mCustomerAddOrEditMode == CustomerAddOrEditMode.EditMode && !mCustomerCPREntityPicList.getIsCanBeEditedApp())
                    || (mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode && !mCustomerCPREntityPicList.getIsCanBeAddApp()))//不可编辑或不可添加时,直接返回
            {
                ToastEx.makeTextAndShowLong(R.string.info_DoNotEdit);
                return;
            }
            String customerName = null, customerAddr = null;
            for (CM11_BasiceDataConfigEntity configEntity : mCPREntityList)
            {
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(customerName) && !TextUtils.isEmptyOrOnlyWhiteSpace(customerAddr))
                    break;
                if (configEntity.getFieldName().equals("CustomerName"))
                {
                    customerName = configEntity.getInputValueForShow();
                } else if ("Address".equals(configEntity.getFieldName()))
                {
                    customerAddr = configEntity.getHadInputValue();
                }
            }

            if (TextUtils.isEmptyOrOnlyWhiteSpace(customerName))
            {
                ToastEx.showLong("请先填写终端名称");
                return;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(customerAddr))
            {
                ToastEx.showLong("请先填写终端地址");
                return;
            }

            // Only a warning: the camera still opens when the first item has no photo.
            boolean hasDoorImage = !mPicList.isEmpty() && !TextUtils.isEmptyOrOnlyWhiteSpace(mPicList.get(0).getPhotoURL());//门头照判断
            if (!hasDoorImage)
            {
                ToastEx.makeTextAndShowLong("请拍摄门头照");
            }

            PhotoPanelArgs args = new PhotoPanelArgs();
            args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
            args.PhotoQuantity = VSfaConfig.getImageQuantity();
            // The placeholder occupies one slot, hence the +1. For example, max 5 with
            // [A,B,placeholder] (size 3) allows 5 - 3 + 1 = 3 more photos.
            args.MaxPhotoTakeCount = CM01_LesseeCM.getCustomerAddMaxTakePhotoCount() - mPicList.size() + 1;
            args.StartMode = 1;
            args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
            args.addWaterMark("03", customerName);
            args.addWaterMark("05", customerAddr);
            PhotoPanelActivity.openPhotoPanel(CustomerDynamicAddActivity.this, args, new AvoidOnActivityResultListener()
            {
                @Override
                public void onActivityResult(int resultCode, Intent data)
                {
                    // Nothing changes on cancel, or when the field or the adapter is missing.
                    if (mCustomerCPREntityPicList == null || mAdapterPicList == null || resultCode != RESULT_OK)
                        return;
                    List<PhotoPanelEntity> photoList;
                    PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                    photoList = photoPanelArgs.PhotoList;
                    if (photoList != null && !photoList.isEmpty())
                    {
                        String fileSaveDir = VSfaConfig.getImageSDFolderPath();
                        TS25_CustomerPicEntity entity;
                        for (PhotoPanelEntity photoPanelEntity : photoList)
                        {
                            entity = new TS25_CustomerPicEntity();
                            entity.setPhotoURL(photoPanelEntity.getOriginalPath4save());
                            // Inserting before the last index keeps the placeholder last;
                            // [A,placeholder] plus B gives [A,B,placeholder].
                            mPicList.add(mPicList.size() - 1, entity);
                        }

                        //如果达到指定的拍照张数,则删除最后一张,表示不允许在拍照占位了
                        if ((mPicList.size() - 1) == CM01_LesseeCM.getCustomerAddMaxTakePhotoCount())
                            mPicList.remove(mPicList.size() - 1);

                        // The storefront field's photo list is rebuilt from the grid URLs so
                        // validation sees the same photos the grid shows. It is cleared only when
                        // some photo exists.
                        List<PhotoPanelEntity> tempentities = new ArrayList<>();
                        for (TS25_CustomerPicEntity tempentity : mPicList)
                        {
                            if (TextUtils.isEmpty(tempentity.getPhotoURL()))
                                continue;
                            PhotoPanelEntity photoPanelEntity = new PhotoPanelEntity();
                            photoPanelEntity.setOriginalPath(tempentity.getPhotoURL());
                            tempentities.add(photoPanelEntity);
                        }
                        if (tempentities.size() > 0)
                            mCustomerCPREntityPicList.getHadTakedPhotos().clear();
                        mCustomerCPREntityPicList.getHadTakedPhotos().addAll(tempentities);
                        mAdapterPicList.refresh();
                    }
                }
            });
        } else
        {
            openContextMenu(view);
        }
    }

    /**
     * Runs save2DB inside DBHelper.runInTransaction. Any exception is shown in a message box and
     * logged, and the screen stays open. On success it either opens the visit, when allowed,
     * checked and a TID exists, or returns RESULT_OK and finishes.
     */
    public void onSave()
    {
        try
        {
            // 将保存方法包含到事务中
            CustomerEntity saveCustomerEntity = DBHelper.runInTransaction(new DBHelper.TransactionRunnable<Void, CustomerEntity>()
            {
                @Override
                public CustomerEntity runInTransaction(Void... params) throws Exception
                {
                    return save2DB();
                }
            });

            if (!BundleHelper.getArgs(this).getBoolean(EXTRA_KEY_BOL_DISABLE_SAVE_AND_VISIT)
                    && ckbSaveVisit.isChecked())//可以立即拜访 而且 拜访复选框选中
            {
                if (saveCustomerEntity == null || TextUtils.isEmpty(saveCustomerEntity.getTID()))
                    return;
                onSave_afterSaveThenVisit(saveCustomerEntity);
            } else
            {
                setResult(RESULT_OK, getIntent());
                finish();
            }
        } catch (final Exception e)
        {
            MessageUtils.showOkMessageBox(this, getString(R.string.info_AbnormalUnknown), e.getMessage());
            LogEx.e("onPositiveListener", e);
        }
    }

    /**
     * Does nothing when there are no fields. Validation errors are listed in a message box. Edit
     * mode, or no network, skips the duplicate check and goes straight to the confirm dialog;
     * otherwise the online check runs. The Save button is turned off before each branch and back
     * on after the call returns.
     */
    private void onSaveClick()
    {
        if (mCPREntityList.isEmpty())
            return;
        String result = onSave_CheckIsHadError();
        if (!TextUtils.isNotEmptyAndNotOnlyWhiteSpace(result))//没有错误,再检测是否有重复客户
        {
            getView(R.id.btnRight).setEnabled(false);//检测返回之前,不可提交,防止用户累点
            if (mCustomerAddOrEditMode == CustomerAddOrEditMode.EditMode)//编辑模式时,不检测
            {
                onSave_ShowSaveConfirmDialog();
                getView(R.id.btnRight).setEnabled(true);
                return;
            } else
            {
                if (!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance().getApplicationContext())) {
                    onSave_ShowSaveConfirmDialog();
                    getView(R.id.btnRight).setEnabled(true);
                    return;
                }
                onSave_CheckOnline();
                getView(R.id.btnRight).setEnabled(true);
                return;
            }

        } else
        {
            MessageUtils.showOkMessageBox(this, getString(R.string.info_RequiredFieldsNotFilled), result);
        }
    }

    /**
     * onSaveInstanceState_getCustomerEntity must run before the mExpand values are put, because it
     * is the step that fills them from the ORG and route fields.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("CustomerEntity", JsonUtils.toJson(onSaveInstanceState_getCustomerEntity()));
        outState.putString("expandCustomerOrgId", mExpandCustomerOrgId);
        outState.putString("expandCustomerOrgName", mExpandCustomerOrgName);
        outState.putString("expandCustomerRouteId", mExpandCustomerRouteId);
        outState.putString("expandCustomerRouteName", mExpandCustomerRouteName);

        // The parcelled list includes the placeholder; initData_Restore puts it back as it was.
        outState.putParcelableArrayList("gridViewlistPic", mPicList);
        outState.putParcelableArrayList("DeleteExitCustoemrPicList", mDeletedExistPicList);
    }

    /**
     * Snapshots field values into a CustomerEntity for saved state. ORG and route choices go to
     * the mExpand fields instead. A "map" value is split into LNG and LAT, and every other field
     * is stored under its field name.
     */
    private CustomerEntity onSaveInstanceState_getCustomerEntity()
    {
        CustomerEntity customerEntity = new CustomerEntity();
        List<PhotoPanelEntity> photoPanelEntities = new ArrayList<>();
        for (CM11_BasiceDataConfigEntity configEntity : mCPREntityList)
        {
            switch (configEntity.getCtlTypeKey())
            {
                case "ORG":
                    mExpandCustomerOrgId = configEntity.getSingleChoiceKey();
                    mExpandCustomerOrgName = configEntity.getSingleChoiceValue();
                    break;
                case "CusRoute":
                case "CusRouteSingle":
                    mExpandCustomerRouteId = configEntity.getSingleChoiceKey();
                    mExpandCustomerRouteName = configEntity.getSingleChoiceValue();
                    break;
                case "map":
                    //存的是GPS经度在前纬度在后
                    String lngLat = configEntity.getHadInputValue();
                    if (!TextUtils.isEmpty(lngLat))
                    {
                        // "116.4,39.9" gives LNG "116.4" and LAT "39.9"; Accuracy is added only
                        // when known.
                        customerEntity.setLNG(lngLat.split(",")[0]);
                        customerEntity.setLAT(lngLat.split(",")[1]);
                        if (mLastAccuracy >= 0)
                            customerEntity.setAccuracy(String.valueOf(mLastAccuracy));
                    }
                    break;
                case "pic":
                    if (!configEntity.getFieldName().equals("CustormerImage"))//TS25表保存门头照片
                        break;
                    List<PhotoPanelEntity> photoPanelEntities_temp = configEntity.getHadTakedPhotos();
                    if (photoPanelEntities_temp.size() > 0)//只需取出第一张TS25图片路径,其它的不用放json,
                    {
                        String tempadd = photoPanelEntities_temp.get(0).getOriginalPath4save();

                        if (mCustomerAddOrEditMode == CustomerAddOrEditMode.EditMode && mCustomerDetail != null)//编辑的时候,判断有无变化,有则提交
                        {
                            String CustormerImage = mCustomerDetail.getValues().getAsString(configEntity.getFieldName());
                            if (!TextUtils.valueOfNoNull(tempadd).equals(CustormerImage))
                                photoPanelEntities.addAll(photoPanelEntities_temp);
                        } else
                        {
                            photoPanelEntities.addAll(photoPanelEntities_temp);
                        }
                        customerEntity.setValue(configEntity.getFieldName(), photoPanelEntities_temp.get(0).getOriginalPath4save());
                    } else
                    {
                        customerEntity.setValue(configEntity.getFieldName(), "");
                    }

                    break;
                default:
                    customerEntity.setValue(configEntity.getFieldName(), configEntity.getHadInputValue());
                    break;
            }
        }
        return customerEntity;
    }

    /**
     * Returns "" when the form is valid, or the error lines joined by newlines. Required fields
     * must be non-blank. A required XZQY region must be a leaf node. Optional blank fields skip
     * the rule checks. Every rule is checked, so one field can add several lines.
     */
    private String onSave_CheckIsHadError()
    {
        StringBuilder errorSb = new StringBuilder();
        String result = "";
        if (mCustomerCPREntityPicList != null && "1".equals(mCustomerCPREntityPicList.getIsRequiredFill()))
        {
            // The storefront photo is missing when index 0 has no URL, that is, when the
            // placeholder comes first.
            if (mPicList.size() > 0 && TextUtils.isEmpty(mPicList.get(0).getPhotoURL()))
            {
                errorSb.append(mCustomerCPREntityPicList.getLableText());
                errorSb.append("\n");
            }
        }

        for (CM11_BasiceDataConfigEntity configEntity : mCPREntityList)
        {
            String validValue;
            // "pic" fields are judged by the original path of their first photo; other fields by
            // their input value, with null as "".
            if (configEntity.getCtlTypeKey().equals("pic"))
            {
                List<PhotoPanelEntity> photoPanelEntities = configEntity.getHadTakedPhotos();
                if (photoPanelEntities.size() > 0)
                    validValue = photoPanelEntities.get(0).getOriginalPath();
                else
                    validValue = "";
            } else
                validValue = TextUtils.valueOfNoNull(configEntity.getHadInputValue());

            if ("1".equals(configEntity.getIsRequiredFill()))//必填
            {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(validValue))
                {
                    errorSb.append(configEntity.getLableText());
                    errorSb.append("\n");
                    continue;
                } else if (configEntity.getCtlTypeKey().equals("XZQY"))
                {
                    // Non-null node is required; otherwise a RuntimeException leaves this method.
                    TreeNode treeNode = configEntity.getTreeNodeMap().get(configEntity.getSingleChoiceKey());
                    if (treeNode == null)//理论上 行政区域的inputValue 不为空时,肯定能拿到 TreeNode
                        throw new RuntimeException("理论上 行政区域的inputValue 不为空时,肯定能拿到 TreeNode");
                    // A node with children means the user stopped above the lowest level; for
                    // example, a province chosen without a city.
                    if (treeNode.getChilds().size() > 0)
                    {
                        errorSb.append(String.format("%s 选择不完全", configEntity.getLableText()));
                        errorSb.append("\n");
                        continue;
                    }
                }
            } else
            {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(validValue))//选填,值为空,就认为没有数据错误
                    continue;
            }

            // Maps rule names to limits. Blank limits are skipped, and keys not listed in the
            // switch are ignored.
            Map<String, String> checkMap = configEntity.getContentControl2json();
            for (Map.Entry<String, String> entry : checkMap.entrySet())
            {
                String checkType = entry.getKey();
                String checkValue = entry.getValue();
                if (TextUtils.isEmptyOrOnlyWhiteSpace(checkValue))
                    continue;
                switch (checkType)
                {
                    case "minValue":
                        // obj2int turns non-numbers into 0. For example, minValue "10" with value
                        // "7" adds "…未满足最小值:10", and value "abc" counts as 0.
                        if (Utils.obj2int(validValue, 0) < Utils.obj2int(checkValue, 0))
                        {
                            errorSb.append(configEntity.getLableText());
                            errorSb.append("未满足最小值:");
                            errorSb.append(Utils.obj2int(checkValue, 0));
                            errorSb.append("\n");
                            // continue here moves to the next rule, just as break does.
                            continue;
                        }
                        break;
                    case "maxValue":
                        if (Utils.obj2int(validValue, 0) > Utils.obj2int(checkValue, 0))
                        {
                            errorSb.append(configEntity.getLableText());
                            errorSb.append("超过最大值:");
                            errorSb.append(Utils.obj2int(checkValue, 0));
                            errorSb.append("\n");
                            continue;
                        }
                        break;
                    case "minLength":
                        // Length counts chars of the value; for example, maxLength "4" with
                        // "ABCDE" (5) fails.
                        if (TextUtils.valueOfNoNull(validValue).length() < Utils.obj2int(checkValue, 0))
                        {
                            errorSb.append(configEntity.getLableText());
                            errorSb.append("未达到最小字符长度:");
                            errorSb.append(Utils.obj2int(checkValue, 0));
                            errorSb.append("\n");
                            continue;
                        }
                        break;
                    case "maxLength":
                        if (TextUtils.valueOfNoNull(validValue).length() > Utils.obj2int(checkValue, 0))
                        {
                            errorSb.append(configEntity.getLableText());
                            errorSb.append("超过最大长度值：");
                            errorSb.append(Utils.obj2int(checkValue, 0));
                            errorSb.append("\n");
                            continue;
                        }
                        break;
                    case "regex":
                        // matches() needs the whole value to match; for example, pattern "\\d{3}"
                        // accepts "123" but not "1234".
                        if (!Pattern.compile(checkValue).matcher(validValue).matches())
                        {
                            errorSb.append(configEntity.getLableText());
                            errorSb.append("不规范");
                            errorSb.append("\n");
                            continue;
                        }
                        break;
                }
            }
        }
        // For example, "名称\n地址\n" becomes "名称\n地址".
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(errorSb.toString()))
        {
            //去除最后一个换行符
            result = errorSb.substring(0, errorSb.lastIndexOf("\n"));
        }
        return result;
    }

    public void onSave_CheckOnline()
    {
        // Sends the field values with a progress dialog. A null reply means the call failed. An
        // error flag or a missing Data shows the server message. A Code of 300 shows ResultMsg and
        // stops. Anything else opens the save confirm dialog.
        new AsyncGetInterface<>(this, ACTION_NAME_CHECK_URL, invokeAsync_getAsyncParams(), new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<CheckRepeatChild>()
        {
            @Override
            public void onAsyncGetInterfaceCompleted(CheckRepeatChild object)
            {
                if (object == null)
                {
                    ToastEx.makeTextAndShowLong(getString(R.string.info_CheckStoresFailure));
                    LogEx.w(mActivity.getClass().getSimpleName(), "onAsyncGetInterfaceCompleted=", "object==null大概率网络异常");
                } else if (object.isResultHadError() || object.Data == null)
                {
                    ToastEx.makeTextAndShowLong(object.Message);
                    LogEx.w(mActivity.getClass().getSimpleName(), "onAsyncGetInterfaceCompleted=", object.Message, object.ResultCode);
                } else
                {
                    LogEx.d(mActivity.getClass().getSimpleName(), "onAsyncGetInterfaceCompleted=", JsonUtils.toJson(object));
                    if (Utils.obj2int(object.Data.Code, 0) == 300)
                    {
                        ToastEx.makeTextAndShowLong(object.Data.ResultMsg);
                    } else
                    {
                        onSave_ShowSaveConfirmDialog();
                    }
                }
            }
        }, CheckRepeatChild.class).setDialogMessage(getString(R.string.info_IsTesting)).execute();
    }

    /**
     * Yes in add mode first calls bindCustomer with the other-system ID, the new TID and a
     * callback to onSave. When it returns true, onSave is not called here, so whether and when the
     * save runs depends on bindCustomer. When it returns false, or in edit mode, onSave runs
     * directly.
     */
    private void onSave_ShowSaveConfirmDialog()
    {
        MessageUtils.showQuestionMessageBox(this, R.string.info_ensure_save, R.string.label_No,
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
                        if (!(mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode &&
                                OtherSysCustomersManager.bindCustomer(mContext, mOtherSysCustomerId, mNewCustomerTid, () -> CustomerDynamicAddActivity.this.onSave()))) {
                            onSave();
                        }
                    }
                });
    }

    /**
     * Needs the template passed by the visit, and stops with a message when that template still
     * has unfinished work. It then makes the current user the person in charge, starts the work
     * steps with the same args and the saved customer, and closes with RESULT_OK.
     */
    private void onSave_afterSaveThenVisit(final CustomerEntity entity)
    {
        //跳转带着参数打开工作模板
        MS137_WorkTemplateEntity ms137_workTemplateEntity = getMS137_WorkTemplateEntity();
        if (ms137_workTemplateEntity == null)
            return;

        if (MyWorkFragment.haveUnWorkTemplate(ms137_workTemplateEntity.getTID()))
        {
            MessageUtils.showErrorMessageBox(this, "提示", TextUtils.getString(R.string.info_workUnFinishedCanNotVisit, ms137_workTemplateEntity.getWorkTemplateName()), true);
            return;
        }

        //负责人设为当前登录人
        entity.PersonInCharge = new String[]{VSfaConfig.getLastLoginEntity().getPersonName()};

        WorkStepManagerActivity.start(mContext, BundleHelper.getArgs(this), ms137_workTemplateEntity.getTID(), entity);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Writes the customer and its link rows, then queues them all under one new batch ID.
     * Exceptions propagate to onSave. Add mode writes groups, the user link, org links (with a
     * second copy in dual-server mode), a warehouse, dimensions and the customer. Edit mode
     * updates org links and then either saves the customer or files an audit request.
     */
    private CustomerEntity save2DB() throws Exception
    {
        // 1.基础信息表
        CustomerEntity entity = save_getCustomerEntity();

        // In add mode this is mNewCustomerTid; in edit mode it is the existing customer's TID.
        final String newCustomerID = entity.getTID();
        final String batchID = RandomUtils.getRrandomUUID();
        // The storefront image is the URL of the grid's first item, since "set default" moves the
        // chosen photo to index 0.
        entity.setCustormerImage(mPicList.get(0).getPhotoURL());
        List<PhotoPanelEntity> photoPanelEntities/*TS25照片路径*/ = new ArrayList<>();
        String orgID = null;
        List<KeyValueEntity> dealers = null;
        //根据配置项拓展欄位
        for (CM11_BasiceDataConfigEntity config : mCPREntityList)
        {
            switch (config.getCtlTypeKey())
            {
                case "pic":
                    if (!config.getFieldName().equals("CustormerImage"))//TS25表保存门头照片
                        break;
                    List<PhotoPanelEntity> photoPanelEntities_temp = config.getHadTakedPhotos();
                    if (photoPanelEntities_temp.size() > 0)//只需取出第一张TS25图片路径,其它的不用放json,
                    {
                        String tempadd = photoPanelEntities_temp.get(0).getOriginalPath4save();

                        if (mCustomerAddOrEditMode == CustomerAddOrEditMode.EditMode && mCustomerDetail != null)//编辑的时候,判断有无变化,有则提交
                        {
                            String CustormerImage = mCustomerDetail.getValues().getAsString(config.getFieldName());
                            if (!TextUtils.valueOfNoNull(tempadd).equals(CustormerImage))
                                photoPanelEntities.addAll(photoPanelEntities_temp);
                        } else
                        {
                            photoPanelEntities.addAll(photoPanelEntities_temp);
                        }
                        entity.setValue(config.getFieldName(), photoPanelEntities_temp.get(0).getOriginalPath4save());
                    } else
                    {
                        entity.setValue(config.getFieldName(), "");
                    }
                    break;
                case "map":
                    //mHadInputOrChoiceValues存的是GPS经度在前纬度在后
                    if (config.getHadInputOrChoiceValues().size() > 0)
                    {
                        // The first value holds "lng,lat"; a value with fewer than two parts
                        // leaves LNG and LAT unchanged.
                        String lngLat = config.getHadInputOrChoiceValues().get(0);
                        if (!TextUtils.isEmpty(lngLat))
                        {
                            String[] gpsLngLatArr = lngLat.split(",");
                            if (gpsLngLatArr.length > 1)
                            {
                                entity.setValue("LNG", gpsLngLatArr[0]);
                                entity.setValue("LAT", gpsLngLatArr[1]);
                                if (mLastAccuracy >= 0)
                                    entity.setAccuracy(String.valueOf(mLastAccuracy));
                            }
                        }
                    }
                    break;
                case "CusRoute":
                case "CusRouteSingle":
                    // Route membership is written here as the loop reaches the field, not after
                    // the customer row.
                    saveRouteCustomer(batchID, newCustomerID, config);
                    break;
                case "ORG":
                    orgID = config.getHadInputValue();
                    break;
                case "CusQD":
                    final String newChl = config.getHadInputValue();
                    if (mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode)
                        entity.setValue(config.getFieldName(), newChl);
                    else
                    {
                        // When channel edits need approval, the customer keeps mOldChannel, and
                        // MS317 records the old and new channels for review under the same batch.
                        if (CM01_LesseeCM.isCustomerEditChannelNeedAdult())//如果需要审核,那么先不改变
                        {
                            entity.setValue(config.getFieldName(), mOldChannel);
                            MS317_CustomerChannelModifyEntity.DAO.saveAndUpload(batchID, newCustomerID, mOldChannel, newChl);
                        } else
                            entity.setValue(config.getFieldName(), newChl);
                    }
                    break;
                case "CusJXS":
                    // JML builds save the single chosen dealer (its key and display text); other
                    // builds save every multi-choice entry.
                    if (BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS || BuildConfig.IS_DEV_FOR_JML)
                        dealers = new ArrayList<>(Collections.singletonList(new KeyValueEntity(config.getHadInputValue(), config.getInputValueForShow())));
                    else dealers = config.getMultiChoiceKeyValueEntity();
                    saveCustomerDear(batchID, newCustomerID, config, dealers);
                    break;
                default:
                    entity.setValue(config.getFieldName(), config.getHadInputValue());
                    break;
            }
        }

        // Group links are written before the customer row is saved, using the entity's field
        // values.
        if (mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode)
        {
            //先关联默认机构分组等
            saveCustomerGroup(batchID, newCustomerID, entity, "MAIN");/*MS08*/
            if (VSfaConfig.getLastLoginEntity().isEnabledDualServerMode())//双服务器模式下
            {
                saveCustomerGroup(batchID, newCustomerID, entity, "SECOND");
            }
            saveCustomer_User(batchID, newCustomerID);
            saveCustomerOrgWhenOnAdd(batchID, newCustomerID, orgID, "MAIN", dealers);/*RS08*/
            if (VSfaConfig.getLastLoginEntity().isEnabledDualServerMode())//双服务器模式下
            {
                saveCustomerOrgWhenOnAdd(batchID, newCustomerID, orgID, "SECOND", dealers);
            }
            saveWareHouseEntity(batchID, newCustomerID, entity.getCustomerName());
            MS170_CustomerDimEntity.DAO.saveCustomerDim(batchID, newCustomerID);
            mCusomerDao.save(entity);
            // The customer row is queued by TID, and the TID is kept locally as added today.
            SyncTaskManager.createUploadData(batchID, "MS07_Customer", entity.getTID());
            // 本地保存一份
            (new CustomerTodayAddedStateManager(this)).putCutomerId(entity.getTID());
        } else
        {
            /**插入新的机构吧**/
            if (!TextUtils.isEmpty(orgID))
            {
                saveCustomerOrgWhenOnEdit(batchID, newCustomerID, orgID, "MAIN");
                if (VSfaConfig.getLastLoginEntity().isEnabledDualServerMode())//双服务器模式下
                {
                    saveCustomerOrgWhenOnEdit(batchID, newCustomerID, orgID, "SECOND");
                }
            }

            //编辑并且需要审核的  -> 带入独审流程
            if (CM01_LesseeCM.isCustomerEditNeedAdult())
            {
                MS265_CustomerAuditApplyEntity baseEntity = MS265_CustomerAuditApplyEntity.DAO.convertFromMs07(entity);
                MS265_CustomerAuditApplyEntity.DAO dao = new MS265_CustomerAuditApplyEntity.DAO(mContext);
                dao.save(baseEntity);
                SyncTaskManager.createUploadData(batchID, "MS265_CustomerAuditApply", baseEntity.getTID());
            } else//无需独审,直接保存
            {//保存到 表
                mCusomerDao.save(entity);
                // 本地创建上传
                SyncTaskManager.createUploadData(batchID, "MS07_Customer", entity.getTID());
            }
        }
        LogEx.i("新增或编辑门店保存", entity.getCustomerName(), entity.getTID());
        //关联图片,需在提交之前
        saveCustomerImage(batchID, newCustomerID, photoPanelEntities);
        //提交
        SyncService.startUploadDataService(this, mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode ? "CustomerAdd" : "Customer", batchID);
        ToastEx.show(R.string.info_save_success);
        return entity;
    }

    /**
     * Writes dealer links (RS37). Add mode inserts one row per dealer unless the field cannot be
     * added. Edit mode, unless the field cannot be edited, diffs the stored dealer IDs against the
     * new ones. For example, old [D1,D2] and new [D2,D3] delete D1 and add D3. An empty new list
     * deletes every old link.
     */
    private void saveCustomerDear(final String batchID, final String customerID,
                                  CM11_BasiceDataConfigEntity config, List<KeyValueEntity> dealers)
    {
        if (mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode)
        {
            if (!config.getIsCanBeAddApp())//不能添加则不处理
            {
                return;
            }

            if (dealers != null && dealers.size() > 0)
            {
                for (KeyValueEntity keyValueEntity : dealers)
                {
                    //表RS37
                    String keyID = keyValueEntity.getKey();
                    //增加 关联关系
                    final String AutoID = RandomUtils.getRrandomUUID();
                    DBHelper.execSQL(R.string.sql_Insert_RS37_Dealer_Cus, new Object[]{AutoID, keyID, customerID});
                    SyncTaskManager.createUploadData(batchID, "RS37_Dealer_Cus", AutoID);
                }
            }
        } else
        {
            if (!config.getIsCanBeEditedApp())//不能编辑则不处理
            {
                return;
            }
            //查询旧经销商关系
            List<String> customer_dears = DBHelper.getStringList(DBHelper.getCursor(R.string.sql_get_dealer_by_customer_id,
                    new Object[]{customerID}));
            if (dealers != null && dealers.size() > 0)
            {
                // An old ID stays only when some new dealer has the same key; otherwise it is
                // scheduled for deletion.
                List<String> needToDelete = new ArrayList<>();
                for (String customer_dear : customer_dears)
                {
                    boolean isNeedDelete = true;
                    for (KeyValueEntity dealer : dealers)
                    {
                        if (TextUtils.valueOfNoNull(customer_dear).equals(dealer.getKey()))
                            isNeedDelete = false;
                    }
                    if (isNeedDelete)
                        needToDelete.add(customer_dear);
                }
                List<String> needToAdd = new ArrayList<>();
                for (KeyValueEntity entity : dealers)
                {
                    //表RS37
                    String keyID = entity.getKey();
                    if (customer_dears.contains(keyID))//老的里面不存在,才是真新,需要插入
                        continue;
                    needToAdd.add(keyID);
                }
                for (String deletedStr : needToDelete)
                {
                    // Deletion updates the link row found by customer and dealer, and queues it by
                    // that row's ID.
                    String id = CustomerEntity.CustomerDao.getRSDealerCustomerID(customerID, deletedStr);
                    DBHelper.execSQL(R.string.sql_update_RS37_Dealer_Cus_delete_by_tid, new Object[]{id});
                    SyncTaskManager.createUploadData(batchID, "RS37_Dealer_Cus", id);
                }
                //增加 关联关系
                for (String addStr : needToAdd)
                {
                    final String AutoID = RandomUtils.getRrandomUUID();
                    DBHelper.execSQL(R.string.sql_Insert_RS37_Dealer_Cus, new Object[]{AutoID, addStr, customerID});
                    SyncTaskManager.createUploadData(batchID, "RS37_Dealer_Cus", AutoID);
                }
            } else
            {
                for (String customer_dear : customer_dears)
                {
                    String id = CustomerEntity.CustomerDao.getRSDealerCustomerID(customerID, customer_dear);
                    DBHelper.execSQL(R.string.sql_update_RS37_Dealer_Cus_delete_by_tid, new Object[]{id});
                    SyncTaskManager.createUploadData(batchID, "RS37_Dealer_Cus", id);
                }
            }
        }
    }


    //创建默认客户分组关联
    private void saveCustomerGroup(String batchID, String customerID, CustomerEntity entity, String serverType)
    {
        // Inserts one customer-group link per group type "01" to "05", using the IDs the DAO picks
        // for this entity and server type.
        Map<String, String> ids = MS08_CustomerGroupEntity.DAO.getCustomerGroupTypeAndIdMap4AddNew(entity, serverType);
        saveCustomerGroup_insertGroupById(batchID, customerID, ids.get("01"), serverType);
        saveCustomerGroup_insertGroupById(batchID, customerID, ids.get("02"), serverType);
        saveCustomerGroup_insertGroupById(batchID, customerID, ids.get("03"), serverType);
        saveCustomerGroup_insertGroupById(batchID, customerID, ids.get("04"), serverType);
        saveCustomerGroup_insertGroupById(batchID, customerID, ids.get("05"), serverType);
    }

    /**
     * 创建默认客户分组关联
     **/
    private void saveCustomerGroup_insertGroupById(String batchID, String customerID, String groupId, String serverType)
    {
        // Each link row gets a fresh UUID, and the upload is queued by that ID.
        final String ID = RandomUtils.getRrandomUUID();
        DBHelper.execSQL(R.string.sql_InsertDefaultCustomerGroupRs, new Object[]{ID, customerID, groupId, serverType});
        SyncTaskManager.createUploadData(batchID, "RS09_Customer_CustomerGroup", ID);
    }

    /**
     * Saves grid photos in order: Sequence is position + 1, so the storefront photo is 1. Photos
     * without a TID get a new TID, the customer ID and IsDelete "0", and their paths are uploaded.
     * Deleted saved photos are then written. For example, [A(saved),B(new),placeholder] gives A=1
     * and B=2, and only B is uploaded.
     */
    private void saveCustomerImage(String batchID, String newCustomerID, List<PhotoPanelEntity> photoPanelEntities)
    {
        ArrayList<String> photoPathes = new ArrayList<>();
        TS25_CustomerPicEntity entity;
        for (int i = 0; i < mPicList.size(); i++)
        {
            entity = mPicList.get(i);
            if (TextUtils.isEmpty(entity.getPhotoURL()))
                continue;
            if (TextUtils.isEmpty(mPicList.get(i).getTID()))
            {
                entity.setTID(RandomUtils.getRrandomUUID());
                entity.setCustomerID(newCustomerID);
                entity.setIsDelete("0");
                photoPathes.add(entity.getPhotoURL());
            }
            entity.setSequence(String.valueOf(i + 1));
            mCustomerPicDao.updateOrDeleteById(entity);
            SyncTaskManager.createUploadData(batchID, "TS25_CustomerPic", entity.getTID());
        }

        TS25_CustomerPicEntity removeEntity;
        for (int i = 0; i < mDeletedExistPicList.size(); i++)
        {
            removeEntity = mDeletedExistPicList.get(i);
            mCustomerPicDao.updateOrDeleteById(removeEntity);
            SyncTaskManager.createUploadData(batchID, "TS25_CustomerPic", removeEntity.getTID());
        }

        for (PhotoPanelEntity photoPanelEntity : photoPanelEntities)
        {
            photoPathes.add(photoPanelEntity.getOriginalPath4save());
        }

        // The image upload service starts only when there is at least one path to send.
        if (photoPathes.size() > 0)
        {
            SyncTaskManager.createUploadImage(batchID, photoPathes);//添加到上传队列
            SyncService.startUploadImageService(this, "CustomerAdd_photo", batchID);
        }
    }

    /**
     * 对经销商发起的新增时的组织数据处理
     **/
    private String saveCustomerOrg1_getFinalOrgTid(String orgID, String serverType, List<KeyValueEntity> dealers)
    {
        if (BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS || BuildConfig.IS_DEV_FOR_JML)
        {
            if (mDownloadedNearbyDealerInfoList != null && mDownloadedNearbyDealerInfoList.size() > 0 && dealers != null && dealers.size() > 0)
            {
                String selectedDealerId = dealers.get(0).getKey();
                for (DownloadedNearbyDealerInfoState.DownloadedNearbyDealerInfo downloadedNearbyDealerInfo : mDownloadedNearbyDealerInfoList)
                {
                    if (downloadedNearbyDealerInfo.getDealerID().equals(selectedDealerId))
                    {
                        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(downloadedNearbyDealerInfo.OrgID))//配置了就用配置的，没有配置就用原逻辑
                            return downloadedNearbyDealerInfo.OrgID;
                        break;
                    }
                }
            }
        }
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(orgID))
        {
            return orgID;
        }
        return "MAIN".equals(serverType) ?
                VSfaConfig.getLastLoginEntity().getOrgID() :
                VSfaConfig.getLastLoginEntity().getOrgID4SecondServer();
    }

    /**
     * 默认关联客户组织关联
     **/
    private void saveCustomerOrgWhenOnAdd(String batchID, String newCustomerID, String selectedOrgId, String serverType, List<KeyValueEntity> dealers)
    {
        final String ID = RandomUtils.getRrandomUUID();
        // valueOfNoNull turns null arguments into "" before the insert.
        DBHelper.execSQLByArgs(R.string.sql_InsertDefaultCustomerOrgRs, new Object[]{
                TextUtils.valueOfNoNull(ID)
                , TextUtils.valueOfNoNull(newCustomerID)
                , TextUtils.valueOfNoNull(saveCustomerOrg1_getFinalOrgTid(selectedOrgId, serverType, dealers))
                , TextUtils.valueOfNoNull(serverType)});
        SyncTaskManager.createUploadData(batchID, "RS08_Org_Customer", ID);
    }

    /**
     * Updates the org link for one server type, or inserts one with a new ID when none exists, and
     * queues whichever ID applies.
     */
    private void saveCustomerOrgWhenOnEdit(String batchID, String customerID, String orgID, String serverType)
    {
        String rs08OrgCustomerId = DBHelper.getStringByArgs(R.string.sql_get_customer_org_by_customer_id_v201126, new String[]{customerID, serverType});
        rs08OrgCustomerId = TextUtils.valueOfNoNull(rs08OrgCustomerId);
        if (TextUtils.isEmpty(rs08OrgCustomerId))//不存在
        {
            final String insertId = rs08OrgCustomerId = RandomUtils.getRrandomUUID();
            DBHelper.execSQLByArgs(R.string.sql_InsertDefaultCustomerOrgRs,
                    new Object[]{TextUtils.valueOfNoNull(insertId)
                            , TextUtils.valueOfNoNull(customerID)
                            , TextUtils.valueOfNoNull(orgID)
                            , TextUtils.valueOfNoNull(serverType)});
        } else//更新
        {
            DBHelper.execSQL(R.string.sql_update_RS08_OrgID, new Object[]{orgID, customerID, serverType});
        }
        SyncTaskManager.createUploadData(batchID, "RS08_Org_Customer", rs08OrgCustomerId);
    }

    private void saveCustomer_User(String batchID, String customerID)
    {
        final String ID = RandomUtils.getRrandomUUID();
        // Links the new customer to the current login's account.
        DBHelper.execSQL(R.string.sql_InsertDefaultCustomerAccountRs, new Object[]{ID, customerID, VSfaConfig.getLastLoginEntity().getAccountID()});
        SyncTaskManager.createUploadData(batchID, "RS07_Customer_User", ID);
    }

    /**
     * Adds a new customer to its chosen route (RS14), only in add mode. When the route is the
     * first in getRouteList, the customer goes at the position from saveRouteCustomer_getCountNow;
     * otherwise, or when there are no routes, at the end. All members are renumbered and saved,
     * but only the new row is queued.
     */
    private void saveRouteCustomer(String batchID, String newCustomerID, CM11_BasiceDataConfigEntity configEntity) throws Exception
    {
        if (mCustomerAddOrEditMode != CustomerAddOrEditMode.AddMode)//非新增时不管路线信息
            return;
        String newRouteID = configEntity.getHadInputValue();
        if (TextUtils.isEmptyOrOnlyWhiteSpace(newRouteID))//没有选择任何路线
            return;

        RS14_Route_Customer_Entity addEntity = saveRouteCustomer_addCustomerToSelectRoute(newRouteID, newCustomerID);
        RS14_Route_Customer_Entity.Dao rs14Dao = new RS14_Route_Customer_Entity.Dao(this);
        List<RS14_Route_Customer_Entity> rs14Entities = rs14Dao.getRS14List(newRouteID);
        List<MS20_Route_Entity> routes = new MS20_Route_Entity.Dao(this).getRouteList();
        if (routes.size() == 0)
        {
            rs14Entities.add(addEntity);
        } else
        {
            //是否是今天路线
            final boolean isFirstRoute = routes.get(0).getTID().equals(newRouteID);//第一个路线选中的情况下,才调整顺序,否则直接添加到后面
            if (isFirstRoute)
            {
                final String currentOrder = saveRouteCustomer_getCountNow(newRouteID);
                // A non-numeric or null order counts as 0, which puts the customer first.
                int order = Utils.obj2int(currentOrder, 0);
                int size = rs14Entities.size();
                // Positions past the end append. For example, with [R1,R2,R3] an order of 1 gives
                // [R1,new,R2,R3] and orders 1 to 4.
                if (order > size)
                    rs14Entities.add(addEntity);
                else
                    rs14Entities.add(order, addEntity);
            } else
            {
                rs14Entities.add(addEntity);
            }
        }
        //调顺序
        for (int i = 0; i < rs14Entities.size(); i++)
        {
            RS14_Route_Customer_Entity temp_entity = rs14Entities.get(i);
            temp_entity.setOrder(String.valueOf(i + 1));
        }
        //保存
        rs14Dao.save(rs14Entities);
        //提交新加的RS14数据
        SyncTaskManager.createUploadData(batchID, "RS14_Route_Customer", "TID", new ArrayList(Collections.singletonList(addEntity)));
    }

    private RS14_Route_Customer_Entity saveRouteCustomer_addCustomerToSelectRoute(String routeID, String newCustomerID)
    {
        RS14_Route_Customer_Entity entity = new RS14_Route_Customer_Entity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setRouteID(routeID);
        entity.setCustomerID(newCustomerID);
        return entity;
    }

    /**
     * 获取新客户在选中路线中的排序位置
     **/
    private String saveRouteCustomer_getCountNow(String currentSelectID)
    {
        List<MS20_Route_Entity> todayRoutes = new MS20_Route_Entity.Dao(VSfaApplication.getInstance()).getRouteList();
        for (MS20_Route_Entity entity : todayRoutes)
        {
            if (entity.getTID().equals(currentSelectID))
                return (String) DBHelper.getScalar(R.string.getNewCustomerOrder,
                        new Object[]{VSfaInnerClock.getCurrentDateTime4DB(),
                                VSfaConfig.getLastLoginEntity().getAccountID(),
                                currentSelectID});
        }
        //理论上是取不到今天路线的逻辑
        return (String) DBHelper.getScalar(R.string.getNewCustomerOrderByRouteTID, new Object[]{currentSelectID});
    }

    /**
     * 新增一个 仓库地址
     **/
    private void saveWareHouseEntity(String batchID, String customerID, String customerName)
    {
        // No warehouse is created when VSfaConfig.isTheFangXiaoMode() is true.
        if (VSfaConfig.isTheFangXiaoMode())
        {
            return;
        }

        // Creates an enabled warehouse named after the customer, with F11 set to the customer ID.
        // An RS53 row then links the customer to it, and both rows are queued.
        MS10_WareHouseEntity wareHouseEntity = new MS10_WareHouseEntity();
        wareHouseEntity.setTID(RandomUtils.getRrandomUUID());
        wareHouseEntity.setWarehouseName(customerName);
        wareHouseEntity.setIsDelete("0");
        wareHouseEntity.setIsEnabled("1");
        wareHouseEntity.setIsVehicle("2");
        wareHouseEntity.setValue("F11", customerID);//客户外键
        new MS10_WareHouseEntity.Dao(this).save(wareHouseEntity);
        SyncTaskManager.createUploadData(batchID, "MS10_Warehouse", wareHouseEntity.getTID());

        final String ID = RandomUtils.getRrandomUUID();
        DBHelper.execSQL(R.string.sql_insert_rs53_customer_warehouse, new Object[]{ID, customerID, wareHouseEntity.getTID()});
        SyncTaskManager.createUploadData(batchID, "RS53_CustomerWarehouse", ID);
    }

    /**
     * Add mode builds a new entity with mNewCustomerTid, the current time from VSfaInnerClock, the
     * lessee's new-customer status and the login's account and person. Edit mode returns
     * mCustomerDetail itself, so the changes made to it here and in save2DB apply to the loaded
     * object.
     */
    private CustomerEntity save_getCustomerEntity()
    {
        if (mCustomerAddOrEditMode == CustomerAddOrEditMode.AddMode)
        {
            CustomerEntity newEntity = new CustomerEntity();
            newEntity.setTID(mNewCustomerTid);
            newEntity.setIsDelete("0");
            newEntity.setIsEnabled("1");
            newEntity.setIsUpload("0");
            newEntity.setCustormerCategoryKey("02");
            newEntity.setAddDate(VSfaInnerClock.getCurrentDateTime4DB());//现在
            newEntity.setStatusKey(CM01_LesseeCM.getNewCustomerStatusKey());
            newEntity.setAddAcountID(VSfaConfig.getLastLoginEntity().getAccountID());
            newEntity.setAddPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
            newEntity.setAddPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
            newEntity.setCustomerAddDate(VSfaInnerClock.getCurrentDateTime4DB());
            return newEntity;
        } else
        {
            // A customer with status "03" is re-enabled and given the new-customer status when
            // saved.
            if ("03".equals(mCustomerDetail.getStatusKey()))
            {
                mCustomerDetail.setIsEnabled("1");
                mCustomerDetail.setStatusKey(CM01_LesseeCM.getNewCustomerStatusKey());
            }
            return mCustomerDetail;
        }
    }

    /**
     * Draws the storefront grid from the list given to the constructor, so changes to mPicList
     * show after refresh. The placeholder shows the add icon. A local file is decoded, with a
     * default icon when decoding fails. A missing file shows the default icon and starts a
     * background download.
     */
    @SuppressWarnings("unchecked")
    public static class GridViewPicListAdapter extends BaseAdapterEx2<TS25_CustomerPicEntity>
    {
        public GridViewPicListAdapter(Context context, List<TS25_CustomerPicEntity> data)
        {
            super(context, R.layout.item_view_only_image2, data);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent, TS25_CustomerPicEntity entity)
        {
            // Stores the entity as the view's tag.
            v.setTag(entity);
            ImageView image = (ImageView) v.findViewById(R.id.imageView);
            // The local file path is derived from the photo URL through VSfaConfig.getImageSDFile.
            File imageFile = VSfaConfig.getImageSDFile(entity.getPhotoURL());
            if (TextUtils.isEmpty(entity.getPhotoURL()))
            {
                image.setImageResource(R.drawable.ic_add_image);
            } else if (imageFile.exists())//显示本地图片
            {
                if (!ImageUtils.setImageViewBitmap(image, imageFile.getAbsolutePath()))
                    image.setImageResource(R.drawable.ic_default_photo_selector);
            } else//本地没有图片,异步下载显示默认图片
            {
                image.setImageResource(R.drawable.ic_default_photo_selector);
                SyncServiceDwonCustomerImage.startDownloadImage(mContext, entity.getPhotoURL());
            }
            return v;
        }
    }
}
