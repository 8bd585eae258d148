/*
 * Records a vehicle departure: oil quantity, mileage, photos and the partners going along are sent
 * to the VehicleCall.VehicleInOrOut.OutConfirm service. checkIsOk gates submission and may start a
 * delivery-data download. onActivityResult fills three photo lists, which Confirm merges into one
 * request. On success the local vehicle and delivery-order statuses are updated, the photo paths
 * are queued for background upload, and delivery data is reloaded, after which onDownloadSuccess
 * closes the screen. The isDownload flag is shared between these steps and tells onDownloadSuccess
 * which download it is answering.
 */
package net.fentalio.vsfa.v110v.vehicle.depart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.VehicleEntity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v020v.sync.SyncTaskManagerActivity;
import net.fentalio.vsfa.v110v.vehicle.delivery.DownDeliveryDialog;

/**
 * Acts as its own click handler, as the DownDeliveryDialog download listener and as the completion
 * listener for the departure call, so all three flows report back into the fields below.
 */
public class VehicleOutActivity extends VSfaBaseActivity implements
        View.OnClickListener,
        DownDeliveryDialog.OnDownloadListener,
        AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<VehicleOutActivity.VehicleOutOrInInfoPanel> {
    /**
     * Task code handed to SyncService with the image upload that is queued after a successful
     * departure.
     */
    public static final String	BACKNOEWPHOTOCODE	= "VehicleBackOutPhoto";
    /**
     * Set when checkIsOk starts a delivery download and after any successful download. It is
     * cleared just before the post-departure reload, so onDownloadSuccess can tell the two cases
     * apart.
     */
    private boolean isDownload = false;
    /**
     * Becomes true once any photo panel has been opened; onBackPressed then asks before leaving.
     */
    private boolean isEdit = false;
    private ViewPager	 mViewPager;
    protected TextView tv_mileage_photoCount; //里程
    protected TextView tv_vehicleCondition_photoCount; //车辆状况
    protected TextView tv_oilMass_photoCount; //油量
    protected EditText ed_oil_mass;
    protected ImageView im_oil_mass_takephoto;
    protected EditText ed_mileage;
    protected ImageView im_mileage_takephoto;
    protected EditText ed_vehicleCondition;
    protected ImageView im_vehicleCondition_takePhoto;
    /**
     * Photo lists returned by the photo panel for request codes 0 (oil), 1 (mileage) and 2
     * (condition); each stays null until that panel returns RESULT_OK.
     */
    protected List<PhotoPanelEntity>       oilMassPhotoList;
    protected List<PhotoPanelEntity>       mileagePhotoList;
    protected List<PhotoPanelEntity>       vehicleconditionPhotoList;
    /**
     * Rebuilt by setPhotoList2Upload on every submission as oil photos, then mileage, then
     * condition.
     */
    protected List<PhotoPanelEntity>       mPhotoList2Upload;
    /**
     * Local paths of the pictures in the last built request, in the same order as the array;
     * passed to SyncTaskManager once the server accepts the departure.
     */
    protected ArrayList<String> picPath;

    /**
     * Builds and sends the departure request. The photo list is merged first because
     * createSerializationOutVehiclePic reads it and refills picPath, which the success handler
     * later uploads.
     */
    protected void Confirm() {
        setPhotoList2Upload();
        RequestChildVehicleOutOrIn Params = new RequestChildVehicleOutOrIn();
        // After setPhotoList2Upload this list is never null, so Pictures is always set, possibly
        // to an empty array.
        if (mPhotoList2Upload != null)
            Params.Pictures = createSerializationOutVehiclePic();
        // Oil and mileage text both go through NumberUtils.getPrice; the vehicle-condition text
        // field is not part of the request.
        Params.OilQuantity = NumberUtils.getPrice(ed_oil_mass);
        Params.Mileage = NumberUtils.getPrice(ed_mileage);
        Params.DeliveryTaskID = VSfaConfig.getDeliveryTaskID();
        // PartnerList stays null when nobody is selected; otherwise it carries only the partner
        // IDs, in the order the selection list holds them.
        if (mSelectedPartnerList != null && mSelectedPartnerList.size() > 0) {
            Params.PartnerList = new ArrayList<>();
            for (InterfaceGetPartnerList.Partner partner : mSelectedPartnerList) {
                Params.PartnerList.add(partner.ID);
            }
        }
        ReqgetVehcilePlan request = new ReqgetVehcilePlan();
        request.Parameters = Params;
        excute(request);
    }
    /**
     * Returns true only when departure may be submitted. The checks run in order: a customer visit
     * in progress, then un-uploaded tasks, then the vehicle status. Every false path shows a toast
     * or a dialog.
     */
    protected boolean checkIsOk() {
        if (VSfaConfig.isHadVisitingCustomer()) {
            ToastEx.makeTextAndShowLong(getString(R.string.label_Finish_visit_to_operation));
            return false;
        }
        // The dialog cannot be cancelled; its only button leaves for the sync task screen and
        // closes this one.
        if (VSfaConfig.hasUnUploadedTask()) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.label_Upload_info_message)
                    .setPositiveButton(R.string.label_Confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            toSyncTask();
                        }
                    }).create().show();
            return false;
        }
        String vehicleStatusKey;
        vehicleStatusKey = new VehicleEntity.VehicleDao(this).getVehicleStatusKey();
        // Example: status "01" on the first call shows the download dialog, sets isDownload and
        // returns false; a second call with the same status skips both branches and returns true.
        // Status "02", which onAsyncGetInterfaceCompleted writes after a successful departure,
        // always returns false.
        if (!"02".equals(vehicleStatusKey) && !isDownload) {//需要配送任务是否存在，决定是否重新下载
            new DownDeliveryDialog(this, this).show();
            isDownload = true;
            ToastEx.show(getString(R.string.label_Refresh_delivery_data));
            return false;
        } else {
            if ("02".equals(vehicleStatusKey)) {
                ToastEx.show(getString(R.string.label_Aready_out_info_message));
                return false;
            }
        }
        return true;
    }
    /**
     * Turns each merged photo into a Picture with its save path and shot date, and records the
     * same paths in picPath by index.
     */
    protected Picture[] createSerializationOutVehiclePic() {
        VSfaConfig.getImageSDFolderPath();//获取存图片的路径
        // Replaced on every call, so picPath always matches the array returned from this call.
        picPath=new ArrayList<String>();
        Picture[] pictures = new Picture[mPhotoList2Upload.size()];
        for (int i = 0; i < mPhotoList2Upload.size(); i++) {
            PhotoPanelEntity photoPanelEntity = mPhotoList2Upload.get(i);
            Picture picture = new Picture();
            // Every picture gets the type from getPhotoType; Remark is left unset.
            picture.PhotoType = getPhotoType();
            picture.PhotoURL = photoPanelEntity.getOriginalPath4save();
            picture.PhotoDateTime = photoPanelEntity.getPhotoDate();
            //取出图片路径集合
            picPath.add(picture.PhotoURL);
            pictures[i] = picture;
        }
        return pictures;
    }
    /**
     * Sends the request asynchronously; the parsed VehicleOutOrInInfoPanel, or null, comes back
     * through onAsyncGetInterfaceCompleted.
     */
    protected void excute(ReqgetVehcilePlan request) {
        new AsyncGetInterface<>(this, "VehicleCall.VehicleInOrOut.OutConfirm", request,  this, VehicleOutOrInInfoPanel.class).execute();
    }
    /**
     * Built lazily once; both pager adapters share this same list instance, so add on either
     * adapter changes it for both.
     */
    private List<Class<?>> getTabFragmentClasses() {
        if (mTabFragmentClasses == null) {
            mTabFragmentClasses = new ArrayList<Class<?>>();
            mTabFragmentClasses.add(VehicleProductFragment.class);
        }
        return mTabFragmentClasses;
    }
    private List<Class<?>> mTabFragmentClasses;
    /**
     * Reads a single value with the query held in a string resource; the title turns a null result
     * into text through valueOfNoNull.
     */
    protected String getVehicleName() {
        return (String) DBHelper.getScalar(R.string.get_vehicle_name);
    }
    protected void initTitle() {
        TextView txvTitle = (TextView) findViewById(R.id.txvTitle);
        txvTitle.setText(TextUtils.getString(R.string.title_OutNow, TextUtils.valueOfNoNull(getVehicleName())));
    }
    /**
     * setContentView must come first because every findViewById below reads from that layout.
     */
    protected void initWidget() {
        setContentView(R.layout.vehicle_out_now);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        Button btnRightSubmit = (Button) findViewById(R.id.btnRight);
        btnRightSubmit.setOnClickListener(this);
        btnRightSubmit.setText(R.string.label_save);
        initTitle();
        findViewById(R.id.llphoto).setOnClickListener(this);
        tv_oilMass_photoCount = (TextView) findViewById(R.id.tv_oilMass_photoCount);
        tv_mileage_photoCount = (TextView) findViewById(R.id.tv_mileage_photoCount);
        // Only the mileage counter gets an initial text here; the oil and condition counters keep
        // their layout state until a panel returns.
        tv_mileage_photoCount.setText(R.string.label_Zero_picture);
        tv_vehicleCondition_photoCount = (TextView) findViewById(R.id.tv_vehicleCondition_photoCount);
        ed_oil_mass = (EditText) findViewById(R.id.ed_oil_mass);
        im_oil_mass_takephoto = (ImageButton) findViewById(R.id.im_oil_mass_takephoto);
        ed_mileage = (EditText) findViewById(R.id.ed_mileage);
        im_mileage_takephoto = (ImageButton) findViewById(R.id.im_mileage_takephoto);
        ed_vehicleCondition = (EditText) findViewById(R.id.ed_vehicleCondition);
        im_vehicleCondition_takePhoto = (ImageButton) findViewById(R.id.im_vehicleCondition_takePhoto);
        // The partner list is fetched online the first time the field is tapped and cached in
        // mPartnerList, so later taps open the dialog directly.
        getView(R.id.txvVehicleOutPartnerList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPartnerList != null) {
                    showChoiceDialog();
                } else {
                    // showChoiceDialog runs only when requestOnline delivers valid data; on a
                    // failed request mPartnerList stays null and the next tap retries.
                    InterfaceGetPartnerList.requestOnline(mContext, new Runnable1<List<InterfaceGetPartnerList.Partner>>() {
                        @Override
                        public void run(List<InterfaceGetPartnerList.Partner> partners) {
                            mPartnerList = partners;
                            showChoiceDialog();
                        }
                    });
                }
            }

            // Opens a multi-choice list with the cached partners and the current selection
            // pre-checked. Picking items replaces mSelectedPartnerList wholesale.
            private void showChoiceDialog() {
                MessageUtils.showMultiChoiceListDialog(mContext,
                        "",
                        mPartnerList,
                        mSelectedPartnerList,
                        new MessageUtils.OnItemDisplayListener<InterfaceGetPartnerList.Partner>() {
                            @Override
                            public CharSequence onItemDisplay(InterfaceGetPartnerList.Partner partner) {
                                return TextUtils.valueOfNoNull(partner.Name);
                            }
                        },
                        new MessageUtils.OnItemEqualsListener<InterfaceGetPartnerList.Partner>() {
                            @Override
                            public boolean equals(InterfaceGetPartnerList.Partner partner1, InterfaceGetPartnerList.Partner partner2) {
                                // Two partners count as the same item when their IDs match, so
                                // selection survives a reload of the partner list.
                                return TextUtils.valueOfNoNull(partner1.ID).equals(partner2.ID);
                            }
                        },
                        new MessageUtils.OnMultiItemsSelectedListener<InterfaceGetPartnerList.Partner>() {
                            @Override
                            public void OnMultiItemsSelected(List<InterfaceGetPartnerList.Partner> mchoiceItems) {
                                // join uses Partner.toString, so the field shows the selected
                                // names separated by commas; an empty or null selection clears the
                                // text.
                                mSelectedPartnerList = mchoiceItems;
                                getTextView(R.id.txvVehicleOutPartnerList).setText(
                                        mchoiceItems != null && !mchoiceItems.isEmpty() ?
                                                android.text.TextUtils.join(", ", mchoiceItems) :
                                                null);
                            }
                        });
            }
        });

        // Mileage photos open through the llphoto row registered above, not through this image
        // button.
        im_oil_mass_takephoto.setOnClickListener(this);
        im_vehicleCondition_takePhoto.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewPager1);
        // Keeping as many offscreen pages as there are tabs stops the pager from destroying any
        // page's fragment.
        mViewPager.setOffscreenPageLimit(getTabFragmentClasses().size());
        mViewPager.setAdapter(new VehicleOutPageAdapter(this, getTabFragmentClasses()));
    }
    /**
     * Shows the download dialog, whose result arrives in onDownloadSuccess or onDownloadFaild.
     */
    public void loadDeliveryData() {
        new DownDeliveryDialog(this, this).show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    PhotoPanelArgs result = PhotoPanelActivity.getPhotoPanelArgs(data);
                    oilMassPhotoList= result.PhotoList;
                    // The oil and condition counters show the count when the returned list has
                    // photos. A null or empty result writes "0".
                    if(oilMassPhotoList!=null &&!oilMassPhotoList.isEmpty()) {
                        tv_oilMass_photoCount.setVisibility(View.VISIBLE);
                        tv_oilMass_photoCount.setText(oilMassPhotoList.size() + "");
                    } else {
                        tv_oilMass_photoCount.setText("0");
                    }
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    PhotoPanelArgs result = PhotoPanelActivity.getPhotoPanelArgs(data);
                    mileagePhotoList=result.PhotoList;
                    // Unlike the other two counters, the mileage counter appends the piece label
                    // and treats an empty list the same way as a list with photos; for example,
                    // three photos give "3" followed by that label.
                    if(mileagePhotoList==null){
                        tv_mileage_photoCount.setText("0"+getString(R.string.label_Picture_piece));
                    }else{
                        tv_mileage_photoCount.setText(mileagePhotoList.size()+getString(R.string.label_Picture_piece));
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    PhotoPanelArgs result = PhotoPanelActivity.getPhotoPanelArgs(data);
                    vehicleconditionPhotoList=result.PhotoList;
                    if(vehicleconditionPhotoList!=null &&!vehicleconditionPhotoList.isEmpty()){
                        tv_vehicleCondition_photoCount.setVisibility(View.VISIBLE);
                        tv_vehicleCondition_photoCount.setText(vehicleconditionPhotoList.size()+"");
                    } else {
                        tv_vehicleCondition_photoCount.setText("0");
                    }
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onAsyncGetInterfaceCompleted(VehicleOutOrInInfoPanel resultEntity) throws Exception {
        if (resultEntity == null) {
            ToastEx.makeTextAndShowLong(getString(R.string.label_Upload_info_message));
            MessageUtils.showMessageBox(this, -1, -1,  getString(R.string.label_Upload_info_message),
                    R.string.label_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, R.string.label_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retrying calls Confirm directly, so the checks in checkIsOk are not
                            // repeated; the request is rebuilt from the current fields.
                            Confirm();
                        }
                    }
            );
            return;
        }
        // Success path. isDownload is cleared before loadDeliveryData so the following
        // onDownloadSuccess finishes the activity instead of refreshing the pager.
        if (!resultEntity.isResultHadError()) {
            isDownload = false;
            loadDeliveryData();
            ToastEx.show(getString(R.string.label_Save_message_success));
            VSfaConfig.setDeliveryTaskID(resultEntity.Data.DeliveryTaskID);
            // These updates touch every row of both tables. The vehicle status '02' is what makes
            // checkIsOk refuse a second departure.
            DBHelper.execSQL("UPDATE MS09_Vehicle SET StatusKey = '02'");
            DBHelper.execSQL("UPDATE MS93_DeliveryOrderStatus SET OrderStatusKey = '04'");
            // A fresh random ID keys this batch of image paths, so each departure queues its own
            // upload task.
            String orderID =RandomUtils.getRrandomUUID(); //以该ID为key，缓存要上传的图片清单
            SyncTaskManager.createUploadImage(orderID, picPath);//添加到任务同步中
            SyncService.startUploadImageService(this, BACKNOEWPHOTOCODE,orderID);
        } else {
            MessageUtils.showErrorMessageBox(this, "", resultEntity.Message, true);
        }

    }
    @Override
    public void onBackPressed() {
        // The exit question is asked only after a photo panel has been opened; editing the text
        // fields alone does not set isEdit.
        if(isEdit){
            MessageUtils.showQuestionMessageBox(this, R.string.info_ensure_exit, R.string.answer_no, null,
                    R.string.answer_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            VehicleOutActivity.this.finish();
                        }
                    });
        }else {
            finish();
        }
    }
    @Override
    public void onClick(View v) {
        // The three photo cases build the same panel arguments and differ only in ID, title,
        // request code and the list passed in, which becomes the panel's starting list.
        PhotoPanelArgs args;
        switch(v.getId()) {
            case R.id.llphoto:
                args= new PhotoPanelArgs();
                args.ID = "1";
                args.Name = getString(R.string.label_title_photolist);
                args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                args.PhotoQuantity = VSfaConfig.getImageQuantity();
                // The panel allows one more than the configured take count; for example, a
                // configured 3 allows 4.
                args.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount()+1;
                args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath() ;
                args.PhotoList=mileagePhotoList;
                PhotoPanelActivity.openPhotoPanel(VehicleOutActivity.this, 1, args);
                isEdit = true;
                break;
            case R.id.im_oil_mass_takephoto:
                args = new PhotoPanelArgs();
                args.ID = "0";
                args.Name = getString(R.string.label_text_oil_picure_list);
                args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                args.PhotoQuantity = VSfaConfig.getImageQuantity();
                args.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount() + 1;
                args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
                args.PhotoList = oilMassPhotoList;
                PhotoPanelActivity.openPhotoPanel(VehicleOutActivity.this, 0, args);
                isEdit = true;
                break;
            case R.id.im_vehicleCondition_takePhoto:
                args = new PhotoPanelArgs();
                args.ID = "2";
                args.Name = getString(R.string.label_text_car_picure_list);
                args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                args.PhotoQuantity = VSfaConfig.getImageQuantity();
                args.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount() + 1;
                args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
                args.PhotoList = vehicleconditionPhotoList;
                PhotoPanelActivity.openPhotoPanel(VehicleOutActivity.this, 2, args);
                isEdit = true;
                break;
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                // Submission goes through checkIsOk each time, so a pending download or an
                // existing departure blocks Confirm.
                if (checkIsOk()) {
                    Confirm();
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkIsOk runs before the layout is built; its result only triggers its toasts or
        // dialogs, and the widgets are created either way.
        checkIsOk();
        initWidget();
    }
    /**
     * The download-failure dialog cannot be dismissed without a choice: OK retries the download
     * and Cancel closes the screen.
     */
    public void onDownloadFaild() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.label_Distribution_data_info_message)
                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loadDeliveryData();
                    }
                })
                .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create().show();
    }
    /**
     * Example: after checkIsOk started the download, isDownload is true, so success rebuilds the
     * pager with fresh fragments. After a successful departure isDownload is false, so success
     * closes the screen. The flag ends true in both cases.
     */
    public void onDownloadSuccess() {
        if (!isDownload) {
            finish();
        } else {
            mViewPager.setAdapter(new VehicleOutPageAdapter(VehicleOutActivity.this, getTabFragmentClasses()));
        }
        isDownload = true;
    }
    /**
     * Null and empty lists are skipped; the merged order is oil, mileage and then condition, which
     * fixes the order of Pictures and picPath.
     */
    protected void setPhotoList2Upload() {
        mPhotoList2Upload = new ArrayList<>();
        if (oilMassPhotoList != null && !oilMassPhotoList.isEmpty()) {
            mPhotoList2Upload.addAll(oilMassPhotoList);
        }
        if (mileagePhotoList != null && !mileagePhotoList.isEmpty()) {
            mPhotoList2Upload.addAll(mileagePhotoList);
        }
        if (vehicleconditionPhotoList != null && !vehicleconditionPhotoList.isEmpty()) {
            mPhotoList2Upload.addAll(vehicleconditionPhotoList);
        }
    }
    /**
     * Opens the sync task manager and closes this screen, so pending uploads are handled before
     * another departure attempt.
     */
    public void toSyncTask() {
        startActivity(new Intent(this, SyncTaskManagerActivity.class));
        finish();
    }

    private List<InterfaceGetPartnerList.Partner> mPartnerList;
    private List<InterfaceGetPartnerList.Partner> mSelectedPartnerList;
    /**
     * Request for the partner list used by the multi-choice dialog; the response carries the
     * partners in ResponseList.PersonList.
     */
    static class InterfaceGetPartnerList extends AsyncBaseEntity<InterfaceGetPartnerList.ResponseList> {
        // 响应中的集合
        public static class ResponseList {
            public List<InterfaceGetPartnerList.Partner> PersonList;
        }

        public static class Partner {
            // 合作伙伴ID;
            public String ID;

            // 合作伙伴名称;
            public String Name;

            /**
             * Supplies the text for the joined selection shown in the field; a null Name is passed
             * through valueOfNoNull.
             */
            @Override
            public String toString() {
                return TextUtils.valueOfNoNull(Name);
            }
        }

        /**
         * The callback runs only on a non-null result without an error flag. A null result shows a
         * network-error toast, and a server error shows its message in a dialog, both without
         * calling back.
         */
        public static void requestOnline(final Context mContext, final Runnable1<List<InterfaceGetPartnerList.Partner>> onGetValidData) {
            new AsyncGetInterface<>(mContext,
                    "BaseData.Account.GetPartnerList",
                    new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InterfaceGetPartnerList>() {
                        @Override
                        public void onAsyncGetInterfaceCompleted(InterfaceGetPartnerList resultEntity)  {
                            if (resultEntity == null) {
                                ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                                return;
                            }
                            if(resultEntity.isResultHadError()){
                                MessageUtils.showOkMessageBox(mContext, "信息", resultEntity.Message);
                                return;
                            }
                            onGetValidData.run(resultEntity.Data.PersonList);
                        }
                    }, InterfaceGetPartnerList.class).execute();
        }
    }

    //属于Entiy继承于AsyncBaseEntity
    public class VehicleOutOrInInfoPanel extends AsyncBaseEntity<VehicleOutOrInInfoPanel> {
        // 配送任务ID
        public String DeliveryTaskID;
    }
    //Request
    public static class ReqgetVehcilePlan extends AsyncGetInterface.RequestBaseParams {
        /**
         * The request parameters are nested under this field inside the base request.
         */
        public RequestChildVehicleOutOrIn Parameters;
    }
    //服务请求的参数
    public  class RequestChildVehicleOutOrIn {
        /**
         * 附件集合
         */
        public Picture [] Pictures;
        /**
         * 油量
         */
        public String   OilQuantity;
        /**
         * 里程
         */
        public String   Mileage;
        /**
         * 配送任务ID
         */
        public String   DeliveryTaskID;

        /**
         * 出车人员
         */
        public List<String> PartnerList;
    }
    /**
     * 照片类
     */
    public class Picture {
        /**
         * 照片类型Key
         */
        public  String PhotoType ;
        /**
         * 照片的URL
         */
        public  String PhotoURL ;
        /**
         * 备注
         */
        public  String  Remark;
        /**
         * 拍摄时间
         */
        public  String PhotoDateTime;
    }
    /**
     * Photo type key stamped on every Picture built by this screen; it is protected, so a subclass
     * can return another key.
     */
    protected String getPhotoType() {
        return "05";
    }
    /**
     * Builds one fragment per class in the shared list, in list order.
     */
    class VehicleOutPageAdapter extends FragmentPagerAdapter {

        private final FragmentActivity          mContext;
        private final List<Class<?>> mFragments;

        public VehicleOutPageAdapter(FragmentActivity aActivity, List<Class<?>> fragments) {
            super(aActivity.getSupportFragmentManager());
            mContext = aActivity;
            mFragments = fragments;
        }

        /**
         * Removing an existing entry first keeps each class at most once and moves it to the end;
         * for example, adding A to [A, B] gives [B, A].
         */
        public void add(Class<?> fragment) {
            if (mFragments.contains(fragment)) {
                mFragments.remove(fragment);
            }
            mFragments.add(fragment);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Every page receives the extras of the Intent that started this activity as its
            // fragment arguments.
            Intent startIntent = getIntent();
            Bundle args = startIntent.getExtras();
            return Fragment.instantiate(mContext, mFragments.get(position).getName(), args);
        }
    }

}
