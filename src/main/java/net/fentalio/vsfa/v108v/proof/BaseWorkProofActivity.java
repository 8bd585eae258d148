/*
 * Base screen for submitting a work proof: the user fills a photo grid, the device acquires a
 * location, and the user writes a remark. Submitting validates all of this, asks for confirmation,
 * and hands off to the subclass's saveData. The photo list gridViewlistPic, inherited from the
 * parent activity, keeps an empty placeholder entry at its end while it is below the configured
 * maximum. Adding, deleting and restoring photos all preserve that shape, and later code relies on
 * it. mCurrentLocation is filled by the location callback and read by the save checks, the camera
 * watermark and the location text. The static checks for the daily limit and the time window are
 * public so other screens can apply the same rules.
 */
package net.fentalio.vsfa.v108v.proof;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Calendar;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v108v.proof.entity.TS51_ClockOutPicEntity;

/**
 * 主要是完善 工作无的功能， 右上角的时钟 位置， 照片墙 网格控件使用
 */

public abstract class BaseWorkProofActivity extends BaseWorkProoforReviewActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LocationReceivedListener {
    protected String tid = RandomUtils.getRrandomUUID();
    protected GridViewAdapter gridViewAdapter;
    /**
     * Non-null means location has already been requested, which makes beginGetLocation a no-op on
     * later resumes, including after the client is closed.
     */
    private BaiduLocation mBaiduLocation;
    /**
     * Ensures the GPS settings screen is opened at most once; after that, location starts even if
     * GPS is still off.
     */
    private boolean isNoNeed2CheckGps;
    protected LocationEx mCurrentLocation;
    /**
     * Saved in onCreateContextMenu for the case where the selected menu item carries no menu info.
     */
    protected AdapterView.AdapterContextMenuInfo selectedMenuInfo = null;

    /**
     * A limit of 0 always refuses, a negative limit skips the count check, and a positive limit is
     * compared with today's stored proof count for the work type. For example, with limit 2 and 2
     * proofs already stored, it shows "今日已举证2/2次" and returns false. The time window is checked
     * last, with toasts enabled.
     */
    public static boolean isCanDoIt(String limtStartTime,String limtEndTime,int limitCount,String workTypeId){
        if(limitCount == 0){
            ToastEx.showLong("没有配置举证次数限制(LimitCount)，不允许举证");
            return false;
        }
        if(limitCount>=1) {
            int realCount = Utils.obj2int(DBHelper.getScalarByArgs(R.string.get_sql_clock_out_proof_state, new String[]{workTypeId, VSfaInnerClock.getCurrentDateTime4DB()}), 0);
            if (realCount >= limitCount) {
                ToastEx.show(String.format("今日已举证%s/%s次", realCount, limitCount));
                return false;
            }
        }
        return isTimeCanDoIt(limtStartTime,limtEndTime,true);
    }

    public static boolean isTimeCanDoIt(Bundle info){
        return isTimeCanDoIt( info.getString("limt_start_time"),info.getString("limt_end_time"),true);
    }

    /**
     * Handles four cases: both bounds set, only the end set, only the start set, or neither set,
     * which always passes. Bounds are turned into calendars based on the current inner-clock time,
     * and the comparisons are strict, so the exact start or end instant is still allowed.
     */
    public static boolean isTimeCanDoIt(String limitStartTime,String limitEndTime,boolean isShowToast){
        Calendar calendar=VSfaInnerClock.getCurrentCalendar();
        if (!TextUtils.isEmpty(limitStartTime) && !TextUtils.isEmpty(limitEndTime)) {
            Calendar currentTime = WorkProofMenuActivity.getNewCalendarByTime(calendar, limitStartTime);
            Calendar currentTimeLimit = WorkProofMenuActivity.getNewCalendarByTime(calendar, limitEndTime);
            if (calendar.before(currentTime)) {
                if(isShowToast) {
                    ToastEx.show("未到举证时间");
                }
                return false;
            }
            if (calendar.after(currentTimeLimit)) {
                if(isShowToast) {
                    ToastEx.show("举证时间已过");
                }
                return false;
            }
        }else if(TextUtils.isEmpty(limitStartTime) && !TextUtils.isEmpty(limitEndTime)){
            Calendar currentTimeLimit = WorkProofMenuActivity.getNewCalendarByTime(calendar, limitEndTime);
            if (calendar.after(currentTimeLimit)) {
                if(isShowToast) {
                    ToastEx.show("举证时间已过");
                }
                return false;
            }
        }else if(TextUtils.isEmpty(limitEndTime) && !TextUtils.isEmpty(limitStartTime)) {
            Calendar currentTime = WorkProofMenuActivity.getNewCalendarByTime(calendar, limitStartTime);
            if (calendar.before(currentTime)) {
                if(isShowToast) {
                    ToastEx.show("未到举证时间");
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Same window check as above but without any toast.
     */
    public static boolean isTimeCanDoItAndNoTip(Bundle info){
        return isTimeCanDoIt( info.getString("limt_start_time"),info.getString("limt_end_time"),false);
    }

    /**
     * Request code that identifies the photo panel result in onActivityResult.
     */
    private static final int TAKEPIC = 101;

    /**
     * True when the count query yields a non-zero number; a null or non-numeric result falls back
     * to 0 and gives false.
     */
    protected boolean IsHaveDateBefore(String workType,String date){
        return Utils.obj2int(DBHelper.getScalar(R.string.getCountByTID,new Object[]{workType,date}),0) !=0;
    }

    /**
     * Leaving asks for confirmation; only the confirm button finishes the activity.
     */
    @Override
    public void onBackPressed() {
        MessageUtils.showQuestionMessageBox(this, R.string.label_sure_back, R.string.label_cancel,
                null, R.string.label_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BaseWorkProofActivity.this.finish();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnLeft: onBackPressed(); break;
            case R.id.btnRight:
                // Validation runs before the confirmation dialog, so saveData is only ever reached
                // with inputs that passed checkIsCanSave.
                if (!checkIsCanSave()) {
                    return;
                }
                saveSelectDialog();
                break;
        }
    }
    /**
     * Checks run in order, and the first failure shows its own message and stops: time window from
     * the activity arguments, at least one photo, a known location, the work type when enabled,
     * then a non-blank remark.
     */
    protected boolean checkIsCanSave() {
        if (!BaseWorkProofActivity.isTimeCanDoIt(BundleHelper.getArgs(this))) {
            MessageUtils.showErrorMessageBox(mContext, "无法举证", "已超出规定时间", true);
            return false;
        }

        // While the list is below the maximum, it ends with an empty placeholder entry, so a single
        // entry without a photo means the placeholder alone.
        if(gridViewlistPic!=null && gridViewlistPic.size()==1 && TextUtils.isEmpty(gridViewlistPic.get(0).getPhotoURL())) {
            ToastEx.makeTextAndShowLong("请拍照");
            return false;
        }

        if(mCurrentLocation==null) {
            ToastEx.show("定位信息不能为空");
            return false;
        }

        // The work type is required only when both the tenant setting and the current menu entry
        // ask for it.
        if (CM01_LesseeCM.isEnableSelectWorkTypeInProof() && getWorkProofMenuEntity().getIsShowWorkType()) {
            if(!checkIsCanSave_CheckTheWorkType()){
                return false;
            }
        }

        // A remark made only of whitespace counts as empty.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(edtMark.getText().toString())){
            Toast.makeText(BaseWorkProofActivity.this, "请填写工作说明", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    protected boolean checkIsCanSave_CheckTheWorkType() {
        if(mSelectedType == null){
            ToastEx.makeTextAndShowLong("请选择工作类型");
            return false;
        }
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Falls back to the info saved during menu creation; the dereference below assumes one of
        // the two is present.
        if(info == null){
            info = selectedMenuInfo;
        }
        final int position = info.position;
        if (position == -1) return false;

        switch (item.getItemId()) {

            case R.string.label_Delete:
                TS51_ClockOutPicEntity picEntity = gridViewlistPic.get(position);
                // The placeholder entry has no photo and cannot be deleted.
                if (TextUtils.isEmpty(picEntity.getPhotoURL()))
                    return false;
                // Pictures with a TID, meaning already stored ones, are flagged as deleted before
                // being removed from the list.
                if (!TextUtils.isEmpty(picEntity.getTID())) {
                    picEntity.setIsDelete("1");
                }
                gridViewlistPic.remove(position);
                // Re-adds the placeholder if the removal dropped the list below the maximum. For
                // example, with a maximum of 5 and 5 photos and no placeholder, deleting one
                // leaves 4 photos plus a new placeholder.
                changeAdapterData();
                setGridViewHeight(this, gridView, gridViewlistPic.size(), mDisplayMetrics.widthPixels);
                gridViewAdapter.refresh();
                break;
            case R.string.label_ViewBigPic:
                ShowBigPicActivity.showImage(this, gridViewlistPic, position, new ShowBigPicActivity.OnImagePathGetListener<TS51_ClockOutPicEntity>() {
                    @Override
                    public String getImagePath(TS51_ClockOutPicEntity item) {
                        return item.getPhotoURL();
                    }
                });
                break;
        }
        // The parent's handler still runs for both actions, and its result is returned.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        Button btnright = (Button) findViewById(R.id.btnRight);
        btnright.setText("提交");
        btnright.setOnClickListener(this);
        txvHourMins.setText(VSfaInnerClock.getCurrentHM());
        txvYearMonths.setText(VSfaInnerClock.getCurrentYMD());
        // Makes sure the placeholder exists before a saved list, if any, replaces the list.
        changeAdapterData();
        restoreOnsaveInsatnce(savedInstanceState);
        // The adapter is created after the restore because the restore reassigns gridViewlistPic;
        // an adapter built earlier would keep the discarded list.
        gridViewAdapter = new GridViewAdapter(this, gridViewlistPic);
        gridView.setAdapter(gridViewAdapter);
        setGridViewHeight(BaseWorkProofActivity.this, gridView, gridViewlistPic.size(), mDisplayMetrics.widthPixels);
        gridView.setOnItemClickListener(this);
        // Long-press is disabled, so the context menu opens only through onItemClick on photo
        // entries.
        gridView.setLongClickable(false);
        gridView.setOnLongClickListener(null);
        registerForContextMenu(gridView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, R.string.label_Delete, 1, R.string.label_Delete);
        menu.add(0, R.string.label_ViewBigPic, 0, R.string.label_ViewBigPic);
        // Kept for onContextItemSelected when the chosen item returns no menu info.
        if(menuInfo != null){
            selectedMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        }
    }

    @Override
    protected void onDestroy() {

       // Stops the location client if it is still running when the screen goes away.
       BaiduLocation.closeSilently(mBaiduLocation);

        super.onDestroy();
    }

    private int getAttendancePrecision(){
        return VSfaConfig.getGPSConfig().getAttendancePrecision();
    }

    private void changeAdapterData(){
        // Appends a placeholder when the list is empty, or when its last entry has a photo and the
        // list is below the maximum. For example, with a maximum of 3, [a] becomes [a,
        // placeholder] while [a, b, c] is left unchanged.
        if(gridViewlistPic.size() == 0|| (!TextUtils.isEmpty(gridViewlistPic.get(gridViewlistPic.size()-1).getPhotoURL()))&&gridViewlistPic.size()<VSfaConfig.getImageMaxTakeCount()){
            gridViewlistPic.add(gridViewlistPic.size(),new TS51_ClockOutPicEntity());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed photo panel leaves the list untouched.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case TAKEPIC:
                PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                if(photoPanelArgs.PhotoList != null && !photoPanelArgs.PhotoList.isEmpty()){
                    for (PhotoPanelEntity item : photoPanelArgs.PhotoList) {
                        TS51_ClockOutPicEntity picEntity = new TS51_ClockOutPicEntity();
                        picEntity.setPhotoURL(item.getOriginalPath4save());
                        picEntity.setPhotoDateTime(item.getPhotoDate());
                        // Inserts before the last entry, which must be the placeholder, so new
                        // photos stay ahead of it in capture order.
                        gridViewlistPic.add(gridViewlistPic.size() - 1, picEntity);
                    }
                } else {
                    return;
                }
                // Drops the placeholder once the photos reach the maximum. For example, with a
                // maximum of 5, 3 photos plus a placeholder, and 2 new photos, the size becomes 6,
                // 6 - 1 == 5, and the placeholder is removed.
                if (gridViewlistPic.size() - 1 == VSfaConfig.getImageMaxTakeCount()) {
                    gridViewlistPic.remove(gridViewlistPic.size() - 1);
                }
                setGridViewHeight(BaseWorkProofActivity.this, gridView, gridViewlistPic.size(), mDisplayMetrics.widthPixels);
                gridViewAdapter.refresh();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        TS51_ClockOutPicEntity dateEntity = (TS51_ClockOutPicEntity)adapterView.getAdapter().getItem(position);
        // An entry with no URL, or with the literal text "null", is the placeholder, and tapping
        // it opens the camera.
        if (TextUtils.isEmpty(dateEntity.getPhotoURL()) || "null".equals(dateEntity.getPhotoURL())) {
            // When the tenant watermark settings include code "05", which is the same key later
            // given the address, photos are blocked until a location is known.
            if(this.mCurrentLocation==null && Arrays.asList(CM01_LesseeCM.getWatermarkValue()).contains("05")) {
                ToastEx.show("需定位成功后才能拍照");
                return;
            }
            PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
            photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
            photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
            // The remaining slots are counted with the placeholder excluded. For example, with a
            // maximum of 5 and 2 photos plus a placeholder (size 3), 5 - 3 + 1 = 3 more may be
            // taken.
            photoPanelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount() - gridViewlistPic.size() + 1;
            photoPanelArgs.StartMode = 1;
            photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
            photoPanelArgs.DefaultStartFrontCamera = CM01_LesseeCM.isTakeProofPhotoDefaultStartFrontCamera();
            photoPanelArgs.addWaterMark("05",mCurrentLocation!= null? mCurrentLocation.getAddress() :"");
            PhotoPanelActivity.openPhotoPanel(BaseWorkProofActivity.this, TAKEPIC,photoPanelArgs);
            return;
        }else{
            // Tapping a real photo opens the view/delete context menu instead of the camera.
            this.openContextMenu(view);
        }
    }

    @Override
    public void onReceivedValidLocation(Object sender, LocationEx location) {
        mCurrentLocation = location;
        setShowLocationText();
        // Updates keep arriving until a fix with non-zero coordinates arrives, then the client is
        // closed. The field is not cleared, so no new request starts on resume.
        if(location.getLatitude()!= 0 && location.getLongitude()!=0)
            BaiduLocation.closeSilently(mBaiduLocation);
    }

    private void beginGetLocation() {
        if(mBaiduLocation != null) return;
        if (!LocationUtils.checkIfOpenGPS(this)) {
            ToastEx.show(R.string.info_NeedOpenGPS);
            // The first time GPS is found off, the settings screen opens and this call returns;
            // location starts on the next resume. Later calls proceed without GPS.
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
        // Requests a fix at the configured attendance precision, with this activity receiving the
        // result in onReceivedValidLocation.
        mBaiduLocation.beginGetLocation(getAttendancePrecision(), BaseWorkProofActivity.this);
    }

    @Override
    protected void onResumeNow() {
        beginGetLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved list includes the placeholder, so a restored list keeps the expected trailing
        // shape.
        outState.putParcelableArrayList("gridViewlistPic",gridViewlistPic);
    }

    private void restoreOnsaveInsatnce(Bundle savedInstanceState){
        if(savedInstanceState!=null) {
            // The current list is emptied and then replaced by the saved one.
            gridViewlistPic.clear();
            gridViewlistPic = savedInstanceState.getParcelableArrayList("gridViewlistPic");
        }
    }

    private void saveSelectDialog() {
        MessageUtils.showQuestionMessageBox(BaseWorkProofActivity.this, R.string.info_ensure_save, R.string.label_No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
                , R.string.label_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveData();
                    }
                });
    }

    /**
     * Sizes the grid to fit all entries without scrolling. Columns are the usable width divided by
     * a 90dp cell, and rows are the count divided by columns, rounded up. For example, with a
     * usable width of 1056px and a 270px cell there are 3 columns, so 4 entries give 2 rows and a
     * height of 540px. All four margins come from the same dimension, with fallbacks of 12 and 8.
     */
    public static void setGridViewHeight(Context context, GridView mGridView,
                                         int count, int widthPixels) {
        //1、获取内边距
        float space = context.getResources().getDimension(R.dimen.base_unit_size_half);
        //2、获取控件自身的宽度
        int width = widthPixels - (int) (space * 2);
        //3、获取一个单元格的宽度和高度
        int itemWidthAndHeight = ScreenUtils.dip2px(90);
       //4、计算列数
        int col = width / itemWidthAndHeight;
        //5、计算行数
        int row = count / col;
        int modulo = count % col;

        if (modulo > 0) {
            row++;
        }
        //6、根据高度和和行数算出父级空间的高度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, row * itemWidthAndHeight);
        int left = Utils.obj2int(context.getResources().getDimension(R.dimen.base_unit_size_half),12);
        int top = Utils.obj2int(context.getResources().getDimension(R.dimen.base_unit_size_half),8);
        int right = Utils.obj2int(context.getResources().getDimension(R.dimen.base_unit_size_half),12);
        int bottom = Utils.obj2int(context.getResources().getDimension(R.dimen.base_unit_size_half),8);
        params.setMargins(left, top, right, bottom);
        mGridView.setLayoutParams(params);
        mGridView.setNumColumns(col);
        mGridView.setVerticalSpacing(ScreenUtils.dip2px(4));
    }

    /**
     * Subclasses persist the proof here; it is called only after validation and the user's
     * confirmation.
     */
    protected abstract void saveData();

    /**
     * A null location shows a timeout text, a known address is shown as is, and positive
     * coordinates without an address are shown as numbers. Anything else reports that location
     * failed.
     */
    private void setShowLocationText(){
        if (mCurrentLocation == null) {
            txvShowLocation.setText("定位超时");
        } else {
            if (mCurrentLocation.isHadAddress()) {
                txvShowLocation.setText(mCurrentLocation.getAddress());
            } else {
                if (mCurrentLocation.getLongitude() > 0 && mCurrentLocation.getLatitude() > 0) {
                    txvShowLocation.setText(String.format("无详细地址(%s,%s)", mCurrentLocation.getLongitude(), mCurrentLocation.getLatitude()));
                } else {
                    txvShowLocation.setText("当前定位失败");
                }
            }
        }
    }
}
