/*
 * Shows the opening step of a customer visit: whether and where the device is located, a door
 * photo slot, and the latest visit and order from earlier work records. onCreateView reads the
 * work template from the arguments, sets up the location and photo views, and fills the history
 * fields. The photo itself is held by WorkStepManagerActivity, not by this fragment. The image
 * view's Boolean tag records whether a picture is currently shown, and takeDoorPhoto,
 * onActivityResult, the context menu and showDoorPhoto read or write that tag and the activity's
 * photo entity together.
 */
package net.fentalio.vsfa.v104v.work.step;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;

import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;
import net.fentalio.vsfa.v104v.work.WorkStepManagerActivity;
import net.fentalio.vsfa.v104v.work.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v104v.work.entity.MS140_WorkRecordEntity;
import net.fentalio.vsfa.v104v.work.entity.TS05_BLLPicEntity;

/**
 * 拜访开始步骤中的副界面
 */
public class BeginVisitFragment extends WorkBaseFragment implements View.OnClickListener {
    private TextView txvShowLocation;
    /**
     * Its tag is Boolean true while a door photo is displayed; false or null means the placeholder
     * icon is shown and a tap starts the camera.
     */
    private ImageView imgTakePhoto;
    /**
     * Parsed from the JSON argument; its TID keys both history lookups in onCreateView.
     */
    private MS137_WorkTemplateEntity ms137_WorkTemplateEntity;

    /**
     * Request code that routes the photo panel's result to the photo branch of onActivityResult.
     */
    private static final int TAKE_PICTURE = 779;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.work_begin_visit, container, false);
        //获取当前工作模版的信息
        Bundle arguments = getArguments();
        // The fragment must be created with arguments holding this key; its JSON becomes the
        // template entity.
        String msg = arguments.getString("当前工作模版Entity对应的JSON");
        ms137_WorkTemplateEntity = JsonUtils.fromJson(msg, MS137_WorkTemplateEntity.class);

        RelativeLayout buttonLayout = (RelativeLayout) view.findViewById(R.id.showLocationLay);
        // The location row is hidden only when GPS, door photos and the lessee camera switch are
        // all off; if any one is on, it stays visible.
        if (!((WorkStepManagerActivity) getActivity()).isGpsEnabled() && !((WorkStepManagerActivity) getActivity()).isTakeDoorPhotoEnabled() && !CM01_LesseeCM.getIsCameraShow()) {
            buttonLayout.setVisibility(View.GONE);    //设置GPS开关关闭,隐藏定位信息
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
        }

        txvShowLocation = (TextView) view.findViewById(R.id.txvShowLocation);
        // The lessee's GPS-hidden setting takes precedence over the activity's GPS switch; the
        // address text shows only when it is not hidden and GPS is enabled.
        if (CM01_LesseeCM.getGPSIsHidden()) {
            txvShowLocation.setVisibility(View.GONE);
        } else {
            if (((WorkStepManagerActivity) getActivity()).isGpsEnabled()) {
                txvShowLocation.setVisibility(View.VISIBLE);
                LocationEx locationEx = getCurrentLocation();
                if (locationEx == null) {
                    txvShowLocation.setText("当前定位失败");
                } else if (locationEx.isHadAddress()) {
                    txvShowLocation.setText(locationEx.getAddress());
                } else {
                    // Without a resolved address the raw fix is shown, longitude first, then
                    // latitude.
                    txvShowLocation.setText(String.format("当前位置：无详细地址(%s,%s)", locationEx.getLongitude(), locationEx.getLatitude()));
                }
            } else {
                txvShowLocation.setVisibility(View.GONE);
            }
        }

        imgTakePhoto = (ImageView) view.findViewById(R.id.imgTakePhoto);
        // Registered so that openContextMenu in onClick can show the view, retake and delete menu
        // on this view.
        registerForContextMenu(imgTakePhoto);
        imgTakePhoto.setVisibility(View.VISIBLE);
        imgTakePhoto.setOnClickListener(this);

        // The photo is loaded only once the view has a width: the task re-posts itself every 250
        // ms until it does, and stops if the fragment has lost its activity.
        imgTakePhoto.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                if (imgTakePhoto.getWidth() <= 0)
                    imgTakePhoto.postDelayed(this, 250);
                else
                    BeginVisitFragment.this.showDoorPhoto();
            }
        }, 250);

        TextView txvWorkVisitTime = (TextView) view.findViewById(R.id.txvWorkVisitTime);
        TextView txvWorkVisitMark2 = (TextView) view.findViewById(R.id.txvWorkVisitMark2);
        TextView txvWorkOrderTime  = (TextView) view.findViewById(R.id.txvWorkOrderTime);
        TextView txvWorkOrderAmount= (TextView) view.findViewById(R.id.txvWorkOrderAmount);
        TextView txvWorkPayWay     = (TextView) view.findViewById(R.id.txvWorkPayWay);

        //获取该客户的历次工作记录。
        MS140_WorkRecordEntity.DAO workRecordDAO = new MS140_WorkRecordEntity.DAO(getActivity());
        // Latest record of this template for the current customer; if there is none, the visit
        // time and remark keep their layout defaults.
        MS140_WorkRecordEntity recordEntity = workRecordDAO.getWorkCustomerDetailsByTemplateId(ms137_WorkTemplateEntity.getTID(), getCustomerID());

        if(recordEntity != null) {
            //显示最近一次工作记录中的拜访时间
            String lastVistTime = getFormatedEndDateTime(recordEntity.getWorkDate(), "yyyy年MM月dd日 HH:mm");
            txvWorkVisitTime.setText(lastVistTime);
            //显示最近一次工作记录中拜访备注
            txvWorkVisitMark2.setText(recordEntity.getRemark());
        }

        // Order fields are filled independently, so with no order record they keep their defaults
        // even when a visit record exists.
        MS140_WorkRecordEntity getOrderRecord = workRecordDAO.getLastVisitOrderInfo(ms137_WorkTemplateEntity.getTID(), getCustomerID());
        if(getOrderRecord != null) {
            //显示最近一次订单时间
            String lastOederTime = getFormatedEndDateTime(getOrderRecord.getOrderDate(), "yyyy年MM月dd日 HH:mm");
            txvWorkOrderTime.setText(lastOederTime);
            //显示最近一次订单金额
            if (!TextUtils.isEmpty(getOrderRecord.getTotalSum())) {
                txvWorkOrderAmount.setText(NumberFormatUtils.getPrice(getOrderRecord.getTotalSum()));
            } else {
                txvWorkOrderAmount.setText("");
            }
            //显示最近一次付款方式
            txvWorkPayWay.setText(getOrderRecord.getOrderStatusValue());
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgTakePhoto:
                // The tag decides what a tap does: with a photo shown it opens the menu, otherwise
                // (false or never set) it goes straight to the camera.
                Boolean flag = (Boolean) imgTakePhoto.getTag();
                if(flag != null && flag){
                    getActivity().openContextMenu(imgTakePhoto);
                }else{
                    takeDoorPhoto();
                }
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids reuse the string resource ids, which onContextItemSelected switches on; the
        // order arguments put View Big Picture first, then Retake, then Delete.
        menu.add(Menu.NONE, R.string.label_ReTakePhoto, 1, R.string.label_ReTakePhoto);
        menu.add(Menu.NONE, R.string.label_ViewBigPic, 0, R.string.label_ViewBigPic);
        menu.add(Menu.NONE, R.string.label_Delete, 2, R.string.label_Delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.string.label_ReTakePhoto:
                takeDoorPhoto();
                break;
            case R.string.label_ViewBigPic:
                // Reads the photo path from the activity's entity, so it relies on the tag being
                // true only while that entity is set.
                TS05_BLLPicEntity picEntity = ((WorkStepManagerActivity)getActivity()).getTakedDoorPhotoEntity();
                ShowBigPicActivity.showImage(getActivity(), picEntity.getPhotocURL(), 0);
                break;
            // Deleting clears the activity's entity and resets the tag and placeholder together,
            // which keeps showDoorPhoto and onClick consistent.
            case R.string.label_Delete:
                ((WorkStepManagerActivity) getActivity()).setTakedDoorPhotoEntity(null);
                imgTakePhoto.setTag(false);
                imgTakePhoto.setImageResource(R.drawable.ic_take_photo);
                break;
        }
        return true;
    }

    @Override
    public void onSave() {
    }

    @Override
    public void onPageSelected() {
        // Re-syncs the image with the activity's stored photo each time this step's page is shown.
        showDoorPhoto();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request 100 returns a chosen address in the "address" extra; it replaces the shown
            // text and is stored on the activity.
            case 100:
                if (data == null) { return; }
                Bundle bun = data.getExtras();
                String address = bun.getString("address");
                txvShowLocation.setText(address);
                ((WorkStepManagerActivity) getActivity()).setLocatedAddress(address);
                break;
            case TAKE_PICTURE    : {
                // A cancelled capture leaves the current photo and tag untouched.
                if(resultCode != Activity.RESULT_OK) return;
                PhotoPanelArgs args = PhotoPanelActivity.getPhotoPanelArgs(data);
                // The panel is opened with MaxPhotoTakeCount 1, so only the first photo is used.
                if (args.PhotoList != null && !args.PhotoList.isEmpty()) {
                    PhotoPanelEntity photoEntity = args.PhotoList.get(0);
                    // The entity is stored only if the bitmap loads; otherwise the slot falls back
                    // to the placeholder and the activity's earlier entity is left as it was.
                    if (ImageUtils.setImageViewBitmap(imgTakePhoto, photoEntity.getOriginalPath())){
                        imgTakePhoto.setTag(true);

                        TS05_BLLPicEntity dbPhotoEntity = new TS05_BLLPicEntity();
                        // Each capture gets a fresh random TID and the current inner-clock time,
                        // so a retake replaces the activity's entity with a new record rather than
                        // editing the old one.
                        dbPhotoEntity.setTID(RandomUtils.getRrandomUUID());
                        dbPhotoEntity.setIsDelete("0");
                        dbPhotoEntity.setPhotocURL(photoEntity.getOriginalPath());
                        dbPhotoEntity.setPhotoDateTime(VSfaInnerClock.getCurrentDateTime4DB());
                        dbPhotoEntity.setPhotoType("04");

                        ((WorkStepManagerActivity) getActivity()).setTakedDoorPhotoEntity(dbPhotoEntity);
                        ToastEx.show(R.string.info_TakeDoorPictureSuccess);
                    }else{
                        imgTakePhoto.setTag(false);
                        imgTakePhoto.setImageResource(R.drawable.ic_take_photo);
                    }
                }
                break;
            }
        }
    }

    private void showDoorPhoto(){
        if(getActivity() == null) return;
        if(imgTakePhoto == null) return;
        // Acts only when no photo is shown yet, so a loaded photo is not decoded again on every
        // page selection.
        Boolean flag = (Boolean) imgTakePhoto.getTag();
        if(flag == null || !flag){
            TS05_BLLPicEntity dbPhotoEntity = ((WorkStepManagerActivity)getActivity()).getTakedDoorPhotoEntity();
            // With no stored entity, or a path that fails to load, the slot shows the placeholder
            // with tag false; a successful load sets the tag to true.
            if(dbPhotoEntity == null){
                imgTakePhoto.setImageResource(R.drawable.ic_take_photo);
                imgTakePhoto.setTag(false);
            }else if(!ImageUtils.setImageViewBitmap(imgTakePhoto, dbPhotoEntity.getPhotocURL())){
                imgTakePhoto.setTag(false);
                imgTakePhoto.setImageResource(R.drawable.ic_take_photo);
            }else{
                imgTakePhoto.setTag(true);
            }
        }
    }

    //拍摄门头照
    private void takeDoorPhoto(){
        ToastEx.makeTextAndShowShort(R.string.info_TakeDoorPictureing);

        // Configures a single-shot capture: size and quality come from VSfaConfig, and the
        // customer's name, number and address are added as watermark entries under keys "03", "04"
        // and "05".
        PhotoPanelArgs args = new PhotoPanelArgs();
        args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        args.PhotoQuantity = VSfaConfig.getImageQuantity();
        args.MaxPhotoTakeCount = 1;
        args.StartMode = 1;
        args.PhotoList = null;
        args.addWaterMark("03",getCustomerName());
        args.addWaterMark("04", getCustomerNumber());
        args.addWaterMark("05",getCustomerAddress());
        // Photos are written to the parent directory of the file path that VSfaConfig builds from
        // the user's save path.
        args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();

        // The result comes back to onActivityResult under TAKE_PICTURE.
        PhotoPanelActivity.openPhotoPanel(this, TAKE_PICTURE, args);
    }

    //将日期字符串格式化为新的格式
    public static String getFormatedEndDateTime(String datetime, String newPattern) {
        // 将时间字符串转为时间
        Date date = null;
        try {
            // Input must match the stored pattern including milliseconds; on a ParseException the
            // trace is printed and date stays null, which is then passed to the formatter.
            date = DateTimeUtils.parse("yyyy-MM-dd HH:mm:ss SSS", datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return DateTimeUtils.getFormatedDateTime(newPattern, date);
    }
}
