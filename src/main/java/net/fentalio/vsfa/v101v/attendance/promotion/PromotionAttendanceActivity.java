/*
 * Runs a promotion staff check-in screen that gathers up to a few photos, a customer, a location
 * fix and, for sign types other than -1, a shift. It then saves one attendance record with its
 * photos and queues both for upload. onCreate wires the views, starts a location request, loads
 * customers and shifts, prefills from a matching plan and may launch face verification. Location,
 * camera, customer-list and face-verification callbacks all update shared fields (currentLocation,
 * mPhotoList, mSelectedCustomer, mSelectedFlight and the face results). toSignIn reads those
 * fields only after checkIsOk confirms they are complete and within the allowed distance.
 */
package net.fentalio.vsfa.v101v.attendance.promotion;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.FileUtils;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v004v.camera.OpenCameraFaceVerifyActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v004v.camera.WatermarkUtils;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v101v.attendance.entity.SignInPhotoEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSelectModeActivity;

/**
 * Sign type -1 selects the V2 flow, which has no shift row and checks distance against the GPS
 * config; any other value selects V1, which needs a shift and checks that shift's attendance
 * setting.
 */
public class PromotionAttendanceActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LocationReceivedListener {
    private TextView edtCustomerName;
    private EditText edtMark;
    public static final String ACTION_ATTENDANCE_SIGN_TYPE = "ACTION_ATTENDANCE_SIGN_TYPE";
    /**
     * Set only when a valid fix arrives; setShowLocationText uses it to tell a timeout apart from
     * a failed fix.
     */
    private boolean isLocateSucceed;
    /**
     * Ensures the GPS settings screen is opened at most once; later location requests go ahead
     * even with GPS off.
     */
    private boolean isNoNeed2CheckGps;
    private LocationEx currentLocation;
    private BaiduLocation mBaiduLocation;
    /**
     * Caps how many entries refreshPhotoAdapter lets the list reach before it stops adding an
     * empty placeholder slot.
     */
    private final int DEFAULT_TAKE_PHOTOS_COUNT = 2;//拍照默认数量
    private GPSConfigEntity mGPSConfig;
    private TextView txvShowLocation;//编辑框：定位
    private TextView tvFlight;
    private int mSignType = Integer.MIN_VALUE;//必须进行第一次获取之后才会使用，因此为了及时发现异常，初始化为一个极小值。
    private GridView gvPhoto;
    private PromotionAttendancePhotoAdapter gridViewAdapter;//图片适配器
    /**
     * Holds taken photos plus, while there is room, one trailing entry with an empty URL that acts
     * as the "take photo" tile; the face photo, when present, sits at index 0.
     */
    private List<SignInPhotoEntity> mPhotoList = new ArrayList<>();//照片列表
    private MS208_PromotionFlightEntity mSelectedFlight;
    protected final MS208_PromotionFlightModel mMS208_PromotionFlightModel = new MS208_PromotionFlightModel();
    /**
     * Customers keyed by customer id; every value receives the latest fix so its distance check
     * uses the current position.
     */
    private Map<String, CustomerEntity> mCustomerMap = new HashMap<>();
    private CustomerEntity mSelectedCustomer;
    /**
     * True while face verification applies to this screen; it keeps the first grid item from being
     * deleted through the context menu.
     */
    private boolean mFaceVerifyNeed;
    private boolean mFaceValidated;
    private double mFaceValidatedScore;
    private int mFaceValidatedLiveness;

    /**
     * Shows a toast when GPS is off; the first time it also opens the settings screen and stops
     * there, so the user must tap the location row again. Any earlier locator is closed before a
     * new one is created, so only one request is ever active, and the requested precision comes
     * from the GPS config.
     */
    private void beginGetLocation() {
        if (!LocationUtils.checkIfOpenGPS(this)) {
            ToastEx.show(R.string.info_NeedOpenGPS);
            if (!this.isNoNeed2CheckGps) {
                this.isNoNeed2CheckGps = true;
                LocationUtils.openGpsSetting(this);
                return;
            }
        }
        BaiduLocation.closeSilently(this.mBaiduLocation);
        this.mBaiduLocation = new BaiduLocation(this);
        this.mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        this.mBaiduLocation.setEnableGps(true);
        this.mBaiduLocation.setIsNeedAddress(true);
        int attendancePrecision = getAttendancePrecision();
        this.mBaiduLocation.beginGetLocation(attendancePrecision, this);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: a first photo with a
     * URL, a customer, a shift in V1, a location fix, then distance. A limit of 0 means no
     * distance check. Example: a limit of 500 with a customer distance of 620 is rejected as out
     * of range.
     */
    private boolean checkIsOk() {
        if(this.mPhotoList == null || this.mPhotoList.isEmpty() || TextUtils.isEmptyOrOnlyWhiteSpace(this.mPhotoList.get(0).getPhotocURL())) {
            ToastEx.makeTextAndShowLong("请拍摄照片");
            return false;
        }
        if (mSelectedCustomer == null) {
            ToastEx.makeTextAndShowLong("请选择客户");
            return false;
        }
        if (isV1() && mSelectedFlight == null) {
            ToastEx.makeTextAndShowLong("请选择班次类型");
            return false;
        }
        if (currentLocation == null) {
            ToastEx.makeTextAndShowLong("暂未获取到当前位置");
            return false;
        }
        if (isV1()) {
            // The distance limit comes from the attendance setting linked to the selected shift;
            // if that row is missing, no distance check is made.
            MS237_AttendanceCMEntity attendanceCM = new MS237_AttendanceCMEntity.DAO(mContext).getItemById(mSelectedFlight.getMS237_AttendanceCMTid());
            if (attendanceCM != null) {
                int effectDistance = Utils.obj2int(attendanceCM.getEffectDistance(), 0);
                if (effectDistance != 0) {
                    if (mSelectedCustomer.getDistance() > effectDistance) {
                        ToastEx.makeTextAndShowLong("不在签到范围");
                        return false;
                    }
                }
            }
        } else if(isV2()){
            int visitValidDistance = getGPSConfig().getVisitValidDistance();
            if(visitValidDistance != 0) {
                if (mSelectedCustomer.getDistance() > visitValidDistance) {
                    ToastEx.makeTextAndShowLong("不在签到范围");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Reads the precision from the cached GPS config and passes it to the locator in
     * beginGetLocation.
     */
    protected int getAttendancePrecision() {
        return getGPSConfig().getAttendancePrecision();
    }

    /**
     * Loads the GPS config from the database on first use and reuses it for the life of the
     * activity.
     */
    public GPSConfigEntity getGPSConfig() {
        if (this.mGPSConfig == null) {
            this.mGPSConfig = new GPSConfigEntity.DAO(this).getGPSConfig();
        }
        return this.mGPSConfig;
    }

    /**
     * Reads the sign type from the launching intent once; a missing extra yields -1, which means
     * the V2 flow.
     */
    public int getSignType() {
        if(this.mSignType == Integer.MIN_VALUE) {
            this.mSignType = getIntent().getIntExtra("ACTION_ATTENDANCE_SIGN_TYPE", -1);
        }
        return this.mSignType;
    }

    /**
     * Returns an empty string for a null view, so callers can store the result without a null
     * check.
     */
    private String getTextValue(TextView view) {
        return view == null ? "" : view.getText().toString().trim();
    }

    /**
     * Must run after edtCustomerName and tvFlight are found in onCreate, because a matched plan
     * writes into both. When the RS130 flag is on, only customers from the promotion-only query
     * are loaded.
     */
    public void initData(){
        mMS208_PromotionFlightModel.init();
        if(CM01_LesseeCM.isEnableRS130()) {
            mCustomerMap.putAll(new CustomerEntity.CustomerDao(this).getMap4PromotionOnly());
        }else{
            mCustomerMap.putAll(new CustomerEntity.CustomerDao(this).getMap());
        }
        //按签到类型匹配当前时间的计划，匹配不上则不反填数据。
        if(isV1()) {
            // Today's date is parsed from a year-month-day string, so the formatted value passed
            // to the plan queries carries a zeroed time part. Sign type 0 looks up a sign-in plan
            // and 1 a sign-out plan for the current hour and minute. Any other type leaves spItem
            // null and prefills nothing.
            try {
                MS207_PromotionPlanEntity.DAO ms207_promotionPlanDAO = new MS207_PromotionPlanEntity.DAO(this);
                Calendar currentCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd",
                        VSfaInnerClock.getCurrentYMD3());
                MS207_PromotionPlanEntity spItem=null;
                switch (getSignType()){
                    case 0:
                        spItem = ms207_promotionPlanDAO.getSpecifiedSignInTimePlan(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS",currentCalendar), VSfaInnerClock.getCurrentHM());
                        break;
                    case 1:
                        spItem = ms207_promotionPlanDAO.getSpecifiedSignOutTimePlan(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS",currentCalendar),VSfaInnerClock.getCurrentHM());
                        break;
                }
                if(spItem!=null){
                    // The plan's customer and shift are prefilled only if they exist in the loaded
                    // maps; either one can stay unset, and checkIsOk then asks for it.
                    this.mSelectedCustomer = mCustomerMap.get(spItem.getCustomerID());
                    if(this.mSelectedCustomer!=null) {
                    edtCustomerName.setText(mSelectedCustomer.getCustomerName());
                    }
                    this.mSelectedFlight = mMS208_PromotionFlightModel.getPromotionFlightIdAndEntityMap().get(spItem.getPromotionFlightID());
                    if(this.mSelectedFlight!=null) {
                    tvFlight.setText(mSelectedFlight.getFlightDesc());
                    }
                }
            } catch (ParseException e) {
                // A parse failure only logs, leaving the form without prefilled values.
                e.printStackTrace();
            }
        }
    }

    /**
     * V1 and V2 are exact opposites, both derived from getSignType.
     */
    private boolean isV1(){
        return getSignType()!=-1;
    }
    private boolean isV2(){
        return getSignType()==-1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                if (photoPanelArgs.PhotoList != null && !photoPanelArgs.PhotoList.isEmpty()) {
                    List<PhotoPanelEntity> photoList = photoPanelArgs.PhotoList;
                    // The panel is opened only by tapping the trailing placeholder, so the last
                    // element is removed before the new photos are appended. refreshPhotoAdapter
                    // then adds a new placeholder if there is still room.
                    mPhotoList.remove(mPhotoList.size() - 1);
                    for (PhotoPanelEntity entity : photoList) {
                        SignInPhotoEntity signInPhotoEntity = new SignInPhotoEntity();
                        signInPhotoEntity.setPhotocURL(entity.getOriginalPath4save());
                        this.mPhotoList.add(signInPhotoEntity);
                    }
                    this.refreshPhotoAdapter();
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving; the cancel button has no listener, so it only
        // dismisses the dialog.
        MessageUtils.showQuestionMessageBox(this, R.string.label_sure_back, R.string.label_cancel, null, R.string.label_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The left button goes through the same confirmation as the back key, and the right button
        // submits.
        switch (v.getId()) {
            case R.id.btnLeft://返回
                onBackPressed();
                break;
            case R.id.btnRight://确定
                toSignIn();
                break;
            case R.id.tvFlight: {
                // Shifts are listed per customer, so a customer must be chosen first.
                if(mSelectedCustomer == null ){
                    ToastEx.show("请先选择网点");
                    return;
                }
                // The current shift is preselected by matching its id against the list keys,
                // ignoring case. Choosing an item sets the shown text and looks the shift entity
                // up by that key.
                MessageUtils.showSingleChoiceListDialog(mContext
                        , "请选择"
                        , mMS208_PromotionFlightModel.getPromotionFlightKeyValueEntityListByCustomerId(mSelectedCustomer.getTID())
                        , mSelectedFlight==null?null:new KeyValueEntity(mSelectedFlight.getTID(), null)
                        , new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                            @Override
                            public boolean equals(KeyValueEntity item, KeyValueEntity selectedItem) {
                                return item.getKey().equalsIgnoreCase(selectedItem.getKey());
                            }
                        }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                            @Override
                            public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                                if(selectedItem==null){
                                    return;
                                }
                                tvFlight.setText(selectedItem.getValue());
                                mSelectedFlight = mMS208_PromotionFlightModel.getPromotionFlightIdAndEntityMap().get(selectedItem.getKey());
                            }
                        });

                break;
            }
            case R.id.txvCustomerName://客户
                // The selection result comes back through this listener; a cancelled pick keeps
                // the current customer.
                AvoidOnActivityResultListener customerListActivityResultListener = new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode != RESULT_OK) {
                            return;
                        }
                        onCustomerSelected(data);
                    }
                };
                if(CM01_LesseeCM.isEnableRS130()){
                    CustomerListSelectMode4PromotionOnlyActivity.start(mContext, customerListActivityResultListener);
                }else {
                    CustomerListSelectModeActivity.start(mContext, customerListActivityResultListener);
                }
                break;
            case R.id.txvShowLocation://定位
                // Clears the old address before asking again, so a stale address is not left
                // showing during the new request.
                txvShowLocation.setText(null);
                beginGetLocation();
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu items come from onCreateContextMenu, so the position refers to mPhotoList.
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        if (position == -1) {
            return false;
        }
        switch (item.getItemId()) {
            case R.string.label_ViewBigPic:
                ImageUtils.showImageBySystemDefaultApp(this, VSfaConfig.getImageSDFile(this.mPhotoList.get(position).getPhotocURL()).getAbsolutePath());
                return true;
            case R.string.label_delete:
                if (this.mPhotoList == null || this.mPhotoList.isEmpty()) {
                    return false;
                }
                // The empty placeholder tile cannot be deleted.
                if (TextUtils.isEmpty(this.mPhotoList.get(position).getPhotocURL())) {
                    return false;
                }
                // After removal, refreshPhotoAdapter adds a placeholder back when needed. Example:
                // deleting the second of two photos leaves [A], which gets a new empty tile.
                this.mPhotoList.remove(position);
                this.refreshPhotoAdapter();
                return true;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_attendance);//load布局
        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.txvTitle)).setText("打卡");
        Button button = (Button) findViewById(R.id.btnRight);
        button.setOnClickListener(this);
        button.setText(R.string.label_ok);
        //当前时间：年月日、时分
        Calendar currentCalendar = VSfaInnerClock.getCurrentCalendar();
        ((TextView) findViewById(R.id.tvYearMonths)).setText(DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日",currentCalendar));
        ((TextView) findViewById(R.id.tvHourMins)).setText(DateTimeUtils.getFormatedDateTime("HH:mm",currentCalendar));
        //照片：
        gridViewAdapter = new PromotionAttendancePhotoAdapter(this, R.layout.item_view_only_image, this.mPhotoList, 3);
        gvPhoto = (GridView) findViewById(R.id.gridView1);
        gvPhoto.setOnItemClickListener(this);
        // Long presses are disabled; the photo menu opens from onItemClick through openContextMenu
        // instead.
        gvPhoto.setLongClickable(false);//不支持长按
        gvPhoto.setOnItemLongClickListener(null);//不支持长按
        gvPhoto.setAdapter(gridViewAdapter);
        registerForContextMenu(gvPhoto);
        //百度定位
        txvShowLocation = (TextView) findViewById(R.id.txvShowLocation);
        txvShowLocation.setOnClickListener(this);
        // Simulating a tap runs the onClick branch that starts the first location request, so the
        // fix begins as the screen opens.
        txvShowLocation.performClick();
        //客户：
        edtCustomerName = (TextView) findViewById(R.id.txvCustomerName);
        edtCustomerName.setOnClickListener(this);
        //班次类型：
        tvFlight = (TextView) findViewById(R.id.tvFlight);
        tvFlight.setOnClickListener(this);
        //显示 / 隐藏班次类型：
        View tvFlightParent = (View) tvFlight.getParent();
        // The shift row is hidden in V2, and the separator line follows the same visibility.
        tvFlightParent.setVisibility(isV2()?View.GONE:View.VISIBLE);
        findViewById(R.id.items_separator_line).setVisibility(tvFlightParent.getVisibility());
        //备注
        edtMark = (EditText) findViewById(R.id.edtMark);
        //数据初始化
        initData();
        //添加拍照占位项
        refreshPhotoAdapter();
        //初始化处理
        onCustomerSelected(getIntent());

        // Runs last, after the grid and adapter exist, because a successful verification inserts
        // its photo into the grid.
        startFaceVerify();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Menus are built only for the photo grid, and only when it has entries.
        if (v != gvPhoto) {
            return;
        }
        if (mPhotoList.isEmpty()) {
            return;
        }
        // With face verification on, the first item can only be viewed, never deleted.
        if (mFaceVerifyNeed && ((AdapterView.AdapterContextMenuInfo) menuInfo).position == 0) {
            menu.add(0, R.string.label_ViewBigPic, 0, R.string.label_ViewBigPic);
            return;
        }
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        // The placeholder tile gets no menu.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(mPhotoList.get(position).getPhotocURL())) {
            return;
        }
        menu.add(0, R.string.label_delete, 1, R.string.label_delete);
        menu.add(0, R.string.label_ViewBigPic, 0, R.string.label_ViewBigPic);
    }

    /**
     * Resolves the customer id first from the loaded map, then from the entity carried in the
     * intent. A newly resolved customer is cached in the map so later fixes reach it, and it
     * receives the current fix at once, which may still be null. A change of customer clears the
     * shift, because shifts are chosen per customer.
     */
    private void onCustomerSelected(Intent data) {
        String customerId = data.getStringExtra("CustomerId");
        if (TextUtils.isEmptyOrOnlyWhiteSpace(customerId)) {
            return;
        }
        CustomerEntity previousCustomer = mSelectedCustomer;
        CustomerEntity customerEntity;
        customerEntity = mCustomerMap.get(customerId);
        mSelectedCustomer = customerEntity;
        if(customerEntity==null) {
            // Reached for customers not in the loaded map, such as those picked from a
            // nearby-store list; if the intent carries no entity either, the error is logged and
            // the screen stays without a customer.
            mSelectedCustomer = CustomerListSelectModeActivity.getCustomerEntityFromIntentData(data);
            if(mSelectedCustomer==null){
                LogEx.e(mContext.getClass().getSimpleName(),
                        "无法正常拿到附近门店Entity"
                        , "customerId=", customerId
                        , "data=", data
                );
                ToastEx.makeTextAndShowLong("意料外的情况,请联系客服获取帮助");
                return;
            }
            mCustomerMap.put(customerId,mSelectedCustomer);
            mSelectedCustomer.setCurrentLocation(currentLocation);
            edtCustomerName.setText(data.getStringExtra("CustomerName"));
        }else {
            edtCustomerName.setText(customerEntity.getCustomerName());
        }
        // The check compares references, so picking the same cached customer again keeps the
        // chosen shift.
        if (previousCustomer != mSelectedCustomer) {
            mSelectedFlight = null;
            tvFlight.setText(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the locator so it stops reporting to a destroyed activity.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SignInPhotoEntity photo = (SignInPhotoEntity) parent.getAdapter().getItem(position);
        // The literal string "null" is treated like an empty URL, so such an entry opens the
        // camera instead of the menu.
        if (!TextUtils.isEmpty(photo.getPhotocURL()) && !"null".equals(photo.getPhotocURL())) {
            openContextMenu(view);
        } else {
            // The adapter's item count is passed on; takeAssetPhoto subtracts it from 3 to limit
            // how many photos the panel may take.
            takeAssetPhoto(parent.getAdapter().getCount());
        }
    }

    @Override
    public void onReceivedValidLocation(Object sender, LocationEx location) {
        // One valid fix is enough, so the locator is closed right away; a tap on the location row
        // starts a new request.
        BaiduLocation.closeSilently(this.mBaiduLocation);
        this.isLocateSucceed = true;
        this.currentLocation = location;
        // Every customer gets the new fix so that the distance checked in checkIsOk reflects the
        // current position.
        for(CustomerEntity customer:mCustomerMap.values()){
            customer.setCurrentLocation(currentLocation);
        }
        setShowLocationText();
    }

    /**
     * Adds an empty placeholder when the list is empty, or when the last entry holds a photo and
     * the list has fewer than DEFAULT_TAKE_PHOTOS_COUNT entries. Example: [A] becomes [A, empty],
     * while [A, B] stays unchanged. Because of operator precedence, the empty-list case always
     * adds a placeholder.
     */
    protected void refreshPhotoAdapter() {
        if (this.mPhotoList.isEmpty() || !TextUtils.isEmpty(this.mPhotoList.get(this.mPhotoList.size() - 1).getPhotocURL()) && this.mPhotoList.size() < DEFAULT_TAKE_PHOTOS_COUNT) {
            this.mPhotoList.add(new SignInPhotoEntity());
        }
        this.gridViewAdapter.refresh();
    }

    /**
     * Shows the first usable form: the address, else the coordinates when both are positive, else
     * a timeout message when no fix has succeeded, else a generic failure label.
     */
    public void setShowLocationText() {
        String address = currentLocation.getAddress();
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(address)) {
            txvShowLocation.setText(address);
        } else if (currentLocation.getLongitude() > 0 && currentLocation.getLatitude() > 0) {
            this.txvShowLocation.setText(String.format("无详细地址(%s,%s)", currentLocation.getLongitude(), currentLocation.getLatitude()));
        } else if (!this.isLocateSucceed) {
            this.txvShowLocation.setText("定位超时");
        } else {
            this.txvShowLocation.setText(R.string.label_ThePositioningFailure);
        }
    }

    /**
     * Only verification types 1 and 2 start the flow; any other value skips face verification
     * entirely. The flow may restart itself, after an ID card is added or after the watermarked
     * photo fails to save.
     */
    private void startFaceVerify() {
        int promotionAttendanceFaceVerifyType = CM01_LesseeCM.getPromotionAttendanceFaceVerifyType();
        if (promotionAttendanceFaceVerifyType != 1
             && promotionAttendanceFaceVerifyType != 2){
            return;
        }
        mFaceVerifyNeed = true;
        OpenCameraFaceVerifyActivity.start(this
                , promotionAttendanceFaceVerifyType == 1
                , new OpenCameraFaceVerifyActivity.OnActivityResultListener() {
                    // Remembers the type so onFailed can tell whether a failure must end the
                    // screen.
                    private int mFaceVerifyType;

                    public OpenCameraFaceVerifyActivity.OnActivityResultListener setFaceVerifyType(int faceVerifyType) {
                        mFaceVerifyType = faceVerifyType;
                        return this;
                    }

                    @Override
                    public void onIdCardAddedSuccess() {
                        startFaceVerify();
                    }

                    @Override
                    public void onFailed() {
                        mFaceVerifyNeed = false;
                        // For type 1, a failed verification closes the screen with
                        // RESULT_CANCELED. For type 2 the user stays and can check in without a
                        // face photo, and the delete lock on the first item is lifted.
                        if(mFaceVerifyType == 1){
                            PromotionAttendanceActivity.this.setResult(RESULT_CANCELED);
                            PromotionAttendanceActivity.this.finish();
                        }
                    }

                    @Override
                    public void onSuccess(boolean isValidated, double score, int liveness, String verifyImgPath) {
                        // These results are stored even if saving the photo fails, and toSignIn
                        // later writes them to the record.
                        mFaceValidated = isValidated;
                        mFaceValidatedScore = score;
                        mFaceValidatedLiveness = liveness;
                        if (!startFaceVerify_onFaceVerifySuccess_addWaterMaker(verifyImgPath)) {
                            return;
                        }
                        SignInPhotoEntity signInPhotoEntity = new SignInPhotoEntity();
                        // Stored as a path relative to the image folder, the same form toSignIn
                        // produces for the other photos.
                        signInPhotoEntity.setPhotocURL(verifyImgPath.replace(VSfaConfig.getImageSDFolderPath(), ""));
                        // The face photo goes first, at index 0, so it also satisfies checkIsOk's
                        // first-photo requirement. Only the adapter is refreshed, so no
                        // placeholder is added here.
                        mPhotoList.add(0,signInPhotoEntity);
                        gridViewAdapter.refresh();
                    }
                }.setFaceVerifyType(promotionAttendanceFaceVerifyType)
        );
    }

    /**
     * Watermarks the verification image in place, using the current address (or an empty string if
     * there is no fix yet). If the result cannot be saved, verification starts again and false is
     * returned.
     */
    private boolean startFaceVerify_onFaceVerifySuccess_addWaterMaker(String verifyImgPath) {
        PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
        photoPanelArgs.addWaterMark("05"
                , currentLocation!=null?currentLocation.getAddress()
                : "");
        Bitmap photo = ImageUtils.getBitmap(verifyImgPath);
        // The bitmap is saved back to the same path, so the watermarked image replaces the
        // original file.
        photo = WatermarkUtils.addWatermarkWhenNeed(photo, photoPanelArgs, VSfaInnerClock.getCurrentCalendar());
        String newPhotoPath = ImageUtils.saveBitmapToSd(photo, VSfaConfig.getImageQuantity(), verifyImgPath);
        // The bitmap is released once saved, since only the file on disk is used from here on.
        ImageUtils.recycleQuietly(photo);
        // Both an empty returned path and a missing file count as a failed save.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(newPhotoPath) || !FileUtils.exists(newPhotoPath)) {
            LogEx.e(this.getClass().getName(), "saveBitmapToSd失败！返回的新路径为空！", "oldImagePath=", verifyImgPath);
            ToastEx.makeTextAndShowLong("保存照片失败!");
            startFaceVerify();
            return false;
        }
        return true;
    }

    private void takeAssetPhoto(int currentPhotoCount) {
        PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
        photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
        // The panel may take 3 minus the current grid count. Example: a grid showing one photo and
        // the placeholder reports 2, so one more photo may be taken.
        photoPanelArgs.MaxPhotoTakeCount = 3 - currentPhotoCount;
        photoPanelArgs.StartMode = 1;
        // Photos are saved in the parent folder of the user's photo path.
        photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        PhotoPanelActivity.openPhotoPanel(this, 0, photoPanelArgs);
    }

    private void toSignIn() {
        // Skipping submission while the activity is finishing prevents a repeated tap from saving
        // a second record.
        if (isFinishing() || !checkIsOk()) {
            return;
        }
        MS209_PromotionAttendanceEntity signEntity = new MS209_PromotionAttendanceEntity();
        //时间
        signEntity.setTID(RandomUtils.getRrandomUUID());
        // Sign and SignTime come from two separate reads of the app's inner clock.
        signEntity.setSign(VSfaInnerClock.getCurrentDateTime4DB());
        signEntity.setSignTime(VSfaInnerClock.getCurrentDateTime4DB());
        signEntity.setSignLocation(getTextValue(txvShowLocation));//签到地址
        // Shift and attendance-setting ids are written only in V1; V2 records leave them unset and
        // store a null attendance type.
        if(isV1()) {
            signEntity.setAttendanceCMID(mSelectedFlight.getMS237_AttendanceCMTid());//MS237_AttendanceCMID
            signEntity.setPromotionFlightID(mSelectedFlight.getTID());//MS208_ID
        }
        signEntity.setCustomerID(mSelectedCustomer.getTID());//门店
        signEntity.setCustomerName(mSelectedCustomer.getCustomerName());
        signEntity.setSignLNG(String.valueOf(currentLocation.getLongitude()));//经度定位点
        signEntity.setSignLAT(String.valueOf(currentLocation.getLatitude()));//纬度定位点
        signEntity.setRemark(getTextValue(edtMark));//备注
        signEntity.setAttendanceType(isV2()?null:String.valueOf(getSignType()));
        // When verification was skipped or failed, these fields hold "0", "0.0" and "0".
        signEntity.setFaceValidated(mFaceValidated ? "1" : "0");
        signEntity.setFaceValidatedScore(String.valueOf(mFaceValidatedScore));
        signEntity.setFaceLiveness(String.valueOf(mFaceValidatedLiveness));
        //进行数据保存
        new MS209_PromotionAttendanceEntity.Dao(this).save(signEntity);
        // One task id groups the record, its photo rows and image files, so both upload services
        // work on the same task.
        String taskId = RandomUtils.getRrandomUUID();
        SyncTaskManager.createUploadData(this,taskId, "MS209_PromotionAttendance", signEntity.getTID());

        //保存图片
        List<SignInPhotoEntity> uploadPhotos = new ArrayList<>();
        if (mPhotoList != null && !mPhotoList.isEmpty()) {
            String defaultImageSDFolderPath = VSfaConfig.getImageSDFolderPath();
            for (SignInPhotoEntity listChildrenEntity : mPhotoList) {
                String photoUrl = listChildrenEntity.getPhotocURL();
                // Skips the empty placeholder tile.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(photoUrl)) {
                    continue;
                }
                // Removing the image folder prefix stores every photo as a relative path, whether
                // it came from the camera panel or from face verification.
                listChildrenEntity.setPhotocURL(photoUrl.replace(defaultImageSDFolderPath, ""));
                listChildrenEntity.setFKID(signEntity.getTID());
                listChildrenEntity.setFKTableKey("01");
                listChildrenEntity.setPhotoType("SignIn");
                uploadPhotos.add(listChildrenEntity);
            }
        }
        // The image upload service starts only when at least one photo was queued, while the data
        // upload service always starts.
        if (!uploadPhotos.isEmpty()) {
            SignInPhotoEntity.Dao photoDao = new SignInPhotoEntity.Dao(this);
            for (SignInPhotoEntity photo : uploadPhotos) {
                photoDao.saveSignInPhoto(photo);
                SyncTaskManager.createUploadData(taskId,"TS05_BLLPic", photo.getTID());
                SyncTaskManager.createUploadImage(taskId,photo.getPhotocURL());
            }

            SyncService.startUploadImageService(this, "Attendance_SignIn_photo", taskId);
        }

        SyncService.startUploadDataService(this, "SchedulingAttendanceRecord", taskId);

        //返回
        finish();
    }
}
