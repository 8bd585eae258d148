/*
 * Drives a sign-in screen. onCreate first requires exactly one valid attendance configuration,
 * then shows the clock and a photo grid; in timeout mode it also opens a location picker, and
 * otherwise onResumeNow starts a BaiduLocation locator. The location callbacks fill the longitude,
 * latitude, address and isLocateSucceed fields. The camera result and the context menu add photos
 * to, and remove them from, the shared mPhotoList, which holds up to two photos plus an empty
 * add-photo placeholder. Subclasses call isMatchAttendanceType and IsHaveDateBefore before saving,
 * with the random tid as the record key.
 */
package net.fentalio.vsfa.v101v.attendance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.gps.ValidLocationPicker;
import net.fentalio.framework.gps.ValidLocationReceivedListener;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v004v.camera.PhotoGridViewAdapter;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v101v.attendance.entity.AttendanceSetEntity;
import net.fentalio.vsfa.v101v.attendance.entity.SignInEntity;
import net.fentalio.vsfa.v101v.attendance.entity.SignInPhotoEntity;

public abstract class BaseSignActivity extends BaseSignOrReviewActivity implements LocationReceivedListener,
        ValidLocationReceivedListener, AdapterView.OnItemClickListener {
    /**
     * Random key for the record this screen instance produces; subclasses use it as the record TID
     * and the photos' foreign key, and IsHaveDateBefore checks it to stop a second save.
     */
    protected String tid = RandomUtils.getRrandomUUID();
    /**
     * Created once by beginGetLocation and released in onDestroy; a non-null value means locating
     * has already started.
     */
    private BaiduLocation mBaiduLocation;
    /**
     * Written by the three location callbacks and read by isMatchAttendanceType and
     * setShowLocationText.
     */
    protected boolean isLocateSucceed;
    /**
     * Filled as text by setLocationAddress; these three fields stay null until a location arrives.
     */
    protected String lonitude;
    protected String latitude;
    protected String adress;
    
    /**
     * Values returned by getAttendanceType and matched in isMatchAttendanceType; a configured
     * value outside these six reaches its default branch and blocks signing.
     */
    public static final int TYPE_TAKE_PHOTOS_OR_LOCATION = 1;
    public static final int TYPE_MUST_TAKE_PHOTOS = 2;
    public static final int TYPE_MUST_LOCATION = 3;
    public static final int TYPE_NOT_MUST_LOCATION_AND_TAKE_PHOTOS = 4;

    public static final int TYPE_MUST_LOCATION_AND_TAKE_PHOTOS = 5;
    
    public static final int TYPE_LOCATION_TIMEOUT_TAKE_PHOTOS = 6;

    /**
     * Cache for getAttendanceType; -1 means the configuration has not been read yet.
     */
    private int mAttendanceType = -1;

    /**
     * Upper limit of real photos; changeAdapterData hard-codes the same limit of 2, so the two
     * must change together.
     */
    private int mdefaultCount = 2;
    
    /**
     * Set by initAndCheckConfigIsOk from the single configuration row.
     */
    protected AttendanceSetEntity attendanceSetEntity;
    /**
     * Compares dates only: the stored sign time is parsed with milliseconds, reformatted as
     * yyyy-MM-dd and matched against today's date from the inner clock. Any exception during
     * parsing or formatting is logged and yields false.
     */
    public static final boolean isTodaySign(SignInEntity se) {
        String signtime = se.getAttendanceDateTime();
        try {
            String currdatetime = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", VSfaInnerClock.getCurrentCalendar());
            Calendar calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", signtime);
            if (DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar).equals(currdatetime)) {
                return true;
            }
        } catch (Exception ex) {
            LogEx.e("SignInActivity", ex);
        }
        return false;
    }

    /**
     * Runs the count query kept in the getCountByTID string resource with the table name and TID.
     * The result is read with 0 as the fallback, so a missing result counts as no earlier row.
     */
    public boolean IsHaveDateBefore(String table, String tid) {
        int sql = R.string.getCountByTID;
        int count = Utils.obj2int(DBHelper.getScalar(sql, new Object[]{table, tid}), 0);
        return count != 0;
    }

    /**
     * Makes the GPS-settings redirect happen only once per screen, so the user is not sent to the
     * settings on every resume.
     */
    private boolean isNoNeed2CheckGps;
    private void beginGetLocation() {
        // Starts locating at most once; later resumes keep the running locator.
        if (mBaiduLocation != null) {
            return;
        }
        // With GPS off, the first call opens the system settings and returns without locating. A
        // later call, for example on the next resume, shows the toast again but goes on to locate
        // even though GPS is still off.
        if (!LocationUtils.checkIfOpenGPS(this)) {
            ToastEx.show(R.string.info_NeedOpenGPS);
            if (!isNoNeed2CheckGps) {
                isNoNeed2CheckGps = true;
                LocationUtils.openGpsSetting(this);
                return;
            }
        }
        mBaiduLocation = new BaiduLocation(this);
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        mBaiduLocation.setEnableGps(true);
        mBaiduLocation.setIsNeedAddress(true);
        // Precision is -1 when no GPS configuration row exists.
        int precision = getAttendancePrecision();
        // This screen is the listener, so the result arrives in onLocateSuccess or onLocateFaild.
        mBaiduLocation.beginGetLocation(precision, this);
    }

    // 点击任何地方隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the soft keyboard on every touch-down and still passes the event on, so views such
        // as edtMark keep receiving it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodManager manager = ((InputMethodManager) this
                    .getSystemService(Activity.INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(
                    getWindow().getDecorView().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reads the database on every call, unlike getAttendanceType, which caches its value; -1 means
     * no configuration row.
     */
    protected int getAttendancePrecision() {
        int precision = -1;
        GPSConfigEntity configEntity = new GPSConfigEntity.DAO(this).getGPSConfig();
        if (configEntity != null) {
            precision = configEntity.getAttendancePrecision();
        }
        return precision;
    }

    
    /**
     * Reads the configured type once and caches it. With no configuration row, or a stored -1, it
     * falls back to TYPE_TAKE_PHOTOS_OR_LOCATION.
     */
    protected int getAttendanceType() {
        if (mAttendanceType == -1) {
            GPSConfigEntity configEntity = new GPSConfigEntity.DAO(this).getGPSConfig();
            if (configEntity != null) {
                mAttendanceType = configEntity.getAttendanceNoGPSType();
            }
            if (mAttendanceType == -1) {
                mAttendanceType = TYPE_TAKE_PHOTOS_OR_LOCATION;
            }
        }
        return mAttendanceType;
    }
    
    /**
     * Timeout mode uses the ValidLocationPicker shown in onCreate instead of beginGetLocation.
     */
    protected boolean getAttendanceTypeIsGpsTimeOutTakePhotos(){
        return  getAttendanceType() == TYPE_LOCATION_TIMEOUT_TAKE_PHOTOS;
    }
    
    

    
    /**
     * Requires exactly one configuration row; none or several show a toast and return false, and
     * onCreate then finishes the screen. The six tolerance values are read with 0 as the fallback,
     * and any value that reads below 0 rejects the configuration.
     */
    private boolean initAndCheckConfigIsOk(){
        List<AttendanceSetEntity> entities = new AttendanceSetEntity.Dao(this).getAttendanceEntity();
        if(entities==null || entities.isEmpty()){
            ToastEx.makeTextAndShowLong(getString(R.string.info_lackConfiguration));
            return false;
        }else if(entities.size()>1){
            ToastEx.makeTextAndShowLong(getString(R.string.info_MoreConfiguration));
            return false;
        }else{
            attendanceSetEntity = entities.get(0);
            if(Utils.obj2int(attendanceSetEntity.getLateDifftime(),0) < 0
                    ||Utils.obj2int(attendanceSetEntity.getLeaveDifftime(),0) < 0
                            ||Utils.obj2int(attendanceSetEntity.getLeaveAbsenteeismDifftime(),0) < 0
                                    ||Utils.obj2int(attendanceSetEntity.getLateAbsenteeismDifftime(),0) < 0
                                            ||Utils.obj2int(attendanceSetEntity.getMaxEndSignOutDifftime(),0) < 0
                                                    ||Utils.obj2int(attendanceSetEntity.getMaxStartSignInDifftime(),0) < 0){
                ToastEx.makeTextAndShowLong(getString(R.string.info_AttendanceConfigurationError));
                return false;
            }
            return true;
        }
    }
    
    

    /**
     * Tests mPhotoList for emptiness, so callers must remove the trailing empty placeholder first;
     * otherwise the placeholder alone would count as a photo. On a missing photo or location it
     * shows a toast naming what is missing and returns false.
     */
    protected boolean isMatchAttendanceType() {
        switch (getAttendanceType()) {
            case TYPE_TAKE_PHOTOS_OR_LOCATION:
                if (!isLocateSucceed
                        && (mPhotoList == null || mPhotoList.isEmpty())) {
                    ToastEx.makeTextAndShowLong(getString(R.string.info_PleaseAssistPicturesOrWaitingForPositioning));
                    return false;
                }
                return true;
            case TYPE_MUST_TAKE_PHOTOS:
                if (mPhotoList == null || mPhotoList.isEmpty()) {
                    ToastEx.makeTextAndShowLong(getString(R.string.info_PleaseTakePictures));
                    return false;
                }
                return true;
            case TYPE_MUST_LOCATION:
                if (!isLocateSucceed) {
                    ToastEx.makeTextAndShowLong(getString(R.string.info_PleaseWaitForPositioningComplete));
                    return false;
                }
                return true;
            case TYPE_NOT_MUST_LOCATION_AND_TAKE_PHOTOS:
                // do nothing..
                return true;
            case TYPE_MUST_LOCATION_AND_TAKE_PHOTOS:
                if (!isLocateSucceed) {
                    ToastEx.makeTextAndShowLong(getString(R.string.info_PleaseWaitForPositioningComplete));
                    return false;
                } else if (mPhotoList == null || mPhotoList.isEmpty()) {
                    ToastEx.makeTextAndShowLong(getString(R.string.info_PleaseTakePictures));
                    return false;
                } else {
                    return true;
                }
            // Same rule as TYPE_TAKE_PHOTOS_OR_LOCATION, but the message asks only for photos.
            case TYPE_LOCATION_TIMEOUT_TAKE_PHOTOS:
                if (!isLocateSucceed  //timeout
                        && (mPhotoList == null || mPhotoList.isEmpty())) {
                    ToastEx.makeTextAndShowLong(getString(R.string.info_PleaseTakePictures));
                    return false;
                } else {
                    return true;
                }
            // Any other configured value is logged, shown to the user and blocks signing.
            default:
                LogEx.e("未知的考勤配置", getAttendanceType());
                ToastEx.makeTextAndShowLong("未知的考勤配置:" + getAttendanceType());
                return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera panel leaves the list unchanged.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            // Request code 0 is the one takeAssetPhoto passes to the photo panel.
            case 0:
                PhotoPanelArgs takePhotoArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                if (takePhotoArgs.PhotoList != null && !takePhotoArgs.PhotoList.isEmpty()) {
                    List<PhotoPanelEntity> lists = takePhotoArgs.PhotoList;
                    // When the new photos would exceed mdefaultCount, the trailing placeholder is
                    // dropped first. Example: [photo, placeholder] plus one new photo gives 1 + 2
                    // = 3 > 2, so the placeholder goes and the list becomes [new, photo]. With
                    // [placeholder] and one photo, 1 + 1 = 2, and the placeholder stays.
                    if (lists.size() + mPhotoList.size() > mdefaultCount) {
                        mPhotoList.remove(mPhotoList.size() - 1);
                    }
                    for (PhotoPanelEntity entity : lists) {
                        SignInPhotoEntity photoEntity = new SignInPhotoEntity();
                        VSfaConfig.getImageSDFolderPath();
                        photoEntity.setPhotocURL(entity.getOriginalPath4save());
                        // Each new photo is inserted at the front, which keeps the placeholder
                        // last.
                        mPhotoList.add(0,photoEntity);
                    }
                    // Re-adds a placeholder only while fewer than two entries remain, then redraws
                    // the grid.
                    changeAdapterData();
                    gridViewAdapter.refresh();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only the yes answer finishes the screen; the left title button reaches this dialog too,
        // through onClick.
        MessageUtils.showQuestionMessageBox(this, R.string.info_ensure_exit,
                R.string.answer_no, null, R.string.answer_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        int index = menuInfo.position;
        // A position of -1 is ignored and reported as unhandled.
        if (index == -1)
            return false;
        switch (item.getItemId()) {
            case R.string.label_ViewBigPic:
                ImageUtils.showImageBySystemDefaultApp(this,
                        VSfaConfig.getImageSDFile(mPhotoList.get(index).getPhotocURL()).getAbsolutePath());
                break;
            // The empty-URL check refuses deletion of the placeholder. After a removal,
            // changeAdapterData brings the placeholder back when needed; for example, [p2, p1]
            // minus p2 becomes [p1, placeholder].
            case R.string.label_delete:
                if (mPhotoList == null || mPhotoList.isEmpty())
                    return false;
                String url = mPhotoList.get(index).getPhotocURL();
                if (TextUtils.isEmpty(url))
                    return false;
                mPhotoList.remove(index);
                changeAdapterData();
                gridViewAdapter.refresh();
                break;
        }
        return true;
    }

    private PhotoGridViewAdapter gridViewAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already bound the views. This check also loads attendanceSetEntity,
        // and without a valid configuration the screen closes before any view is filled.
        if(!initAndCheckConfigIsOk()){
            finish();
            return;
        }
        txvHourMins.setText(VSfaInnerClock.getCurrentHM());
        txvYearMonths.setText(VSfaInnerClock.getCurrentYMD());
        gridViewAdapter = new PhotoGridViewAdapter(this,
                R.layout.item_view_only_image, mPhotoList,3);
        gvPhoto.setAdapter(gridViewAdapter);
        gvPhoto.setOnItemClickListener(this);
        // Long-press is turned off; onItemClick opens the registered context menu instead.
        gvPhoto.setLongClickable(false);
        gvPhoto.setOnItemLongClickListener(null);
        registerForContextMenu(gvPhoto);
        gvPhoto.setVisibility(View.VISIBLE);
        // In timeout mode a picker that cannot be cancelled replaces beginGetLocation. It does not
        // force GPS, waits the lessee's configured number of seconds, accepts a fix within the
        // attendance precision and reports to onReceivedValidLocation.
        if(getAttendanceTypeIsGpsTimeOutTakePhotos()) {
            ValidLocationPicker locationPicker = new ValidLocationPicker(this);
            locationPicker.setLocationPickerListener(this);
            locationPicker.setIsNeedAddress(true);
            locationPicker.setIsDetailMode(VSfaConfig.getIsGpsDetail());
            locationPicker.setIsForceNeedGps(false);
            locationPicker.setIsEnableCancel(false);
            locationPicker.setTimeOutInSeconds(CM01_LesseeCM.getAttendanceGpsTimeOut());
            locationPicker.setValidAccuracy(getAttendancePrecision());
            locationPicker.show();
        }
        // Adds the first placeholder to the empty list, so the grid shows an add-photo cell.
        changeAdapterData();
        gridViewAdapter.refresh();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        if (v == gvPhoto) {
            int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            // A list of one entry holds only the placeholder, so no menu is built; an entry with
            // an empty URL gets none either.
            if (mPhotoList.size() > 1) {
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(mPhotoList.get(index).getPhotocURL())) {
                    menu.add(0, R.string.label_delete, 1, R.string.label_delete);
                    menu.add(0, R.string.label_ViewBigPic, 0,
                            R.string.label_ViewBigPic);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the locator started by beginGetLocation before the activity is torn down.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Adapter adapter = parent.getAdapter();
        SignInPhotoEntity info = (SignInPhotoEntity) adapter.getItem(position);
        // An empty URL, or the text "null", marks the placeholder cell, which opens the camera; a
        // real photo opens the view/delete context menu.
        if (TextUtils.isEmpty(info.getPhotocURL())||"null".equals(info.getPhotocURL())) {
            takeAssetPhoto(adapter.getCount());
        } else {
            openContextMenu(view);
        }
    }

    @Override
    public void onLocateFaild(LocationEx location) {
        // Without an address or coordinates, setShowLocationText then shows the timeout text.
        isLocateSucceed = false;
        ToastEx.makeTextAndShowLong(getString(R.string.info_PositioningFailure));
        setShowLocationText();
    }

    @Override
    public void onLocateSuccess(LocationEx location) {
        isLocateSucceed = true;
        setLocationAddress(location);
        setShowLocationText();
    }

    @Override
    public void onReceivedValidLocation(Object sender, LocationEx location) {
        // Called by the picker shown in onCreate in timeout mode, and handled the same way as
        // onLocateSuccess.
        isLocateSucceed = true;
        setLocationAddress(location);
        setShowLocationText();
    }

    @Override
    protected void onResumeNow() {
        // In timeout mode the picker from onCreate delivers the location, so no locator is started
        // on resume.
        if (getAttendanceTypeIsGpsTimeOutTakePhotos()){
            //the locator will send by hand
        }else{
            beginGetLocation();
        }
    }

    private void setLocationAddress(LocationEx location) {
        lonitude = String.valueOf(location.getLongitude());
        latitude = String.valueOf(location.getLatitude());
        adress = location.getAddress();
    }

    /**
     * Prefers the address, then the coordinates when the longitude reads above 0, and otherwise a
     * text chosen by isLocateSucceed. Example: with no address, longitude "113.2" and latitude
     * "23.1" show as (113.2,23.1) after the no-detailed-address prefix.
     */
    public void setShowLocationText() {
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(adress)) {
            txvShowLocation.setText(adress);
        } else if(Utils.obj2double(lonitude,-1)>0 &&  Utils.obj2double(lonitude,-1)>0 ) {
            txvShowLocation.setText(String.format("无详细地址(%s,%s)", lonitude,latitude));
        } else {
            if(isLocateSucceed) {
                txvShowLocation.setText(R.string.label_ThePositioningFailure);
            }else {
                txvShowLocation.setText("定位超时");
            }
        }
    }

    private void takeAssetPhoto(int adapterCount) {
        PhotoPanelArgs args = new PhotoPanelArgs();
        args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        args.PhotoQuantity = VSfaConfig.getImageQuantity();
        // With adapterCount 1 (only the placeholder), 2 + 1 - 1 = 2 photos may be taken; with 2,
        // only one more.
        args.MaxPhotoTakeCount = mdefaultCount + 1 - adapterCount;
        args.StartMode = 1;
        args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        args.DefaultStartFrontCamera = CM01_LesseeCM.isTakeAttendancePhotoDefaultStartFrontCamera();
        String coding = "05";
        // Watermarks the photos with the current address, which is still null before any location
        // arrives.
        args.addWaterMark(coding, adress);
        // The result comes back to onActivityResult under request code 0.
        PhotoPanelActivity.openPhotoPanel(this, 0, args);
    }

}
