/*
 * Drives one page of a customer visit, showing the customer's balance, the current location, a
 * door-photo slot and a summary of the last visit and last order. The host activity must implement
 * IStartVisit. The fragment reads GPS and collection settings, the location and the door photo
 * through it, and writes the located address and any new or deleted photo back. The balance is
 * fetched asynchronously at most once automatically, or again on tap, and the result is kept in
 * mStrBalance and isNotFirstRefreshBalance across instance-state saves. The ImageView tag holds a
 * Boolean saying whether a photo is currently shown, and it decides whether a tap opens the
 * context menu or the camera panel.
 */
package net.fentalio.vsfa.v104v.work;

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

import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.C051;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS140_WorkRecordEntity;
import net.fentalio.vsfa.v104v.work.entity.TS05_BLLPicEntity;
import net.fentalio.vsfa.v104v.work.entity.VisitLastEntity;

/**
 * The balance fetched here is handed to the state manager obtained with
 * getStateManager(MakeCollectionsManager.class).
 */
public class BeginVisitFragment extends WorkBaseFragment<MakeCollectionsManager> implements View.OnClickListener {
    private static final String TAG = "BeginVisitFragment";
    private TextView txvCustomerBalance;
    private TextView txvShowLocation;
    private ImageView imgTakePhoto;
    /**
     * Request code passed to PhotoPanelActivity and matched in onActivityResult; request code 100
     * is handled there separately for a returned address.
     */
    private static final int TAKE_PICTURE = 779;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the values written in onSaveInstanceState, so a recreated fragment shows the
        // last balance and does not repeat the automatic first fetch.
        if(null!=savedInstanceState) {
            isNotFirstRefreshBalance = savedInstanceState.getBoolean("isNotFirstRefreshBalance", false);
            mStrBalance = savedInstanceState.getString("mStrBalance");
        }
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.work_begin_visit, container, false);
        RelativeLayout showLocationLay=(RelativeLayout)rootView.findViewById(R.id.showLocationLay);
        // The location row is hidden only when GPS, door photo and camera display are all off; any
        // one of them enabled keeps it visible.
        if (!getIStartVisit().isGpsEnabled() && !getIStartVisit().isTakeDoorPhotoEnabled() && !CM01_LesseeCM.getIsCameraShow())
            showLocationLay.setVisibility(View.GONE);
        else
            showLocationLay.setVisibility(View.VISIBLE);

        txvCustomerBalance = (TextView) rootView.findViewById(R.id.txvCustomerBalance);
        txvCustomerBalance.setOnClickListener(this);
        // Before any fetch mStrBalance is null, so the no-data text appears; a restored value is
        // shown formatted as a price.
        txvCustomerBalance.setText(TextUtils.isEmptyOrOnlyWhiteSpace(mStrBalance)? getString(R.string.info_TemporarilyNoData):NumberUtils.getPrice(mStrBalance));
        // Marking the balance as already refreshed here keeps onPageSelected from fetching a
        // balance for a row that is hidden.
        if(VSfaConfig.isTheFangXiaoMode() || !getIStartVisit().isHadMakeCollection()){
            isNotFirstRefreshBalance = true;
            rootView.findViewById(R.id.layoutCustomerBalance).setVisibility(View.GONE);
        }

        txvShowLocation = (TextView) rootView.findViewById(R.id.txvShowLocation);
        // The location text is hidden when GPS is configured hidden, or when the query keyed by
        // this customer ID and the current DB date time returns any value.
        if(CM01_LesseeCM.getGPSIsHidden() || DBHelper.getScalarByArgs(R.string.sql_get_visit_by_customerID, new String[]{ getCustomerID(), VSfaInnerClock.getCurrentDateTime4DB() }) != null) {
            txvShowLocation.setVisibility(View.GONE);
        } else if(getIStartVisit().isGpsEnabled()) {
            txvShowLocation.setVisibility(View.VISIBLE);
            // A null location shows the failure label, a location with an address shows that
            // address, and any other location shows its longitude then latitude in the fallback
            // text.
            LocationEx currentLocation = getIStartVisit().getCurrentLocation();
            if(currentLocation == null)
            {
                txvShowLocation.setText(R.string.label_ThePositioningFailure);
            }
            else if(currentLocation.isHadAddress()){
                txvShowLocation.setText(currentLocation.getAddress());
            }else{
                txvShowLocation.setText(String.format("当前位置：无详细地址(%s,%s)", currentLocation.getLongitude(),currentLocation.getLatitude()));
            }
        }
        else {
            txvShowLocation.setVisibility(View.GONE);
        }
        imgTakePhoto = (ImageView) rootView.findViewById(R.id.imgTakePhoto);
        registerForContextMenu(imgTakePhoto);
        imgTakePhoto.setVisibility(View.VISIBLE);
        imgTakePhoto.setOnClickListener(this);
        // Polls every 250 ms until the image view has a nonzero width before loading the door
        // photo; the activity check ends the loop once the fragment is detached, otherwise it
        // keeps reposting while the width stays zero.
        imgTakePhoto.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() == null) return;//防止快速切换界面时出现空指针异常
                if(imgTakePhoto.getWidth() > 0) {
                    showDoorPhoto();
                }else{
                    imgTakePhoto.postDelayed(this, 250);
                }
            }
        }, 250);
        TextView txvWorkVisitTime = (TextView) rootView.findViewById(R.id.txvWorkVisitTime);
        TextView txvWorkVisitType = (TextView) rootView.findViewById(R.id.txvWorkVisitType);
        TextView txvWorkVisitMark = (TextView) rootView.findViewById(R.id.txvWorkVisitMark2);

        TextView txvWorkOrderTime = (TextView) rootView.findViewById(R.id.txvWorkOrderTime);
        TextView txvWorkOrderAmount = (TextView) rootView.findViewById(R.id.txvWorkOrderAmount);
        TextView txvWorkPayWay = (TextView) rootView.findViewById(R.id.txvWorkPayWay);

        // With no work template entity, the VisitLastEntity DAO supplies both summaries; otherwise
        // they are read from work records and delivery-order tables directly.
        if (getMS137_WorkTemplateEntity() == null) { //老版本的流程
            VisitLastEntity.VisitDao visitDao = new VisitLastEntity.VisitDao(getActivity());
            VisitLastEntity lastVisitInfo = visitDao.getLastVisitInfo(getCustomerID());
            if (lastVisitInfo != null) {
                txvWorkVisitTime.setText(lastVisitInfo.getFormatedEndDateTime("yyyy年MM月dd日 HH:mm"));
                txvWorkVisitType.setText(lastVisitInfo.getVisitTypeName());
                txvWorkVisitMark.setText(lastVisitInfo.getRemark());
            }
            VisitLastEntity lastVisitOrderInfo = visitDao.getLastVisitOrderInfo(getCustomerID());
            if (lastVisitOrderInfo != null) {
                txvWorkOrderTime.setText(lastVisitOrderInfo.getFormatedOrderDateTime("yyyy年MM月dd日 HH:mm"));
                // An empty total sum clears the amount text rather than passing an empty string to
                // the price formatter.
                if (lastVisitOrderInfo != null && !TextUtils.isEmpty(lastVisitOrderInfo.getTotalSum())) {
                    txvWorkOrderAmount.setText(NumberUtils.getPrice(lastVisitOrderInfo.getTotalSum()));
                } else {
                    txvWorkOrderAmount.setText("");
                }
                txvWorkPayWay.setText(lastVisitOrderInfo.getOrderStatusValue());
            }
        } else {
            MS140_WorkRecordEntity.DAO workRecordDao = new MS140_WorkRecordEntity.DAO(getContext());
            MS140_WorkRecordEntity lastVisitInfo = workRecordDao.getLastVisitInfo(getCustomerID());
            if (lastVisitInfo != null) {
                txvWorkVisitTime.setText(VSfaInnerClock.getNewPatternFromDBDateTime(lastVisitInfo.getEndDateTime(),"yyyy年MM月dd日 HH:mm"));
                // The visit type shows the name of the work template whose tid matches the
                // record's template ID.
                txvWorkVisitType.setText(TextUtils.valueOfNoNull(DBHelper.getStringByArgs("" +
                        "SELECT\n" +
                        "\tWorkTemplateName \n" +
                        "FROM\n" +
                        "\tMS137_WorkTemplate \n" +
                        "WHERE\n" +
                        "\ttid = ?1", new String[]{lastVisitInfo.getWorkTemplateID()})));
                txvWorkVisitMark.setText(lastVisitInfo.getRemark());
            }
            // The map's key is read as OrderDate and its value as TotalSum below; the query picks
            // the newest non-deleted order for this customer.
            Map<String, String> lastOrderMap = DBHelper.getStringMap(DBHelper.getCursorByArgs(
                    "select OrderDate,TotalSum\n" +
                    "from MS92_DeliveryOrder\n" +
                    "where IsDelete=0\n" +
                    "and CustomerID=?1\n" +
                    "order by OrderDate desc\n" +
                    "limit 1\n;",
                    new String[]{getCustomerID()}));

            // Size 1 means such an order exists; with no order the three order fields keep their
            // layout defaults.
            if (lastOrderMap.size()==1) {
                txvWorkOrderTime.setText(VSfaInnerClock.getNewPatternFromDBDateTime(lastOrderMap.keySet().iterator().next(),
                        "yyyy年MM月dd日 HH:mm"));
                String totalSum = lastOrderMap.values().iterator().next();
                if (!TextUtils.isEmpty(totalSum)) {
                    txvWorkOrderAmount.setText(NumberUtils.getPrice(totalSum));
                } else {
                    txvWorkOrderAmount.setText("");
                }
                // The subquery repeats the latest-order selection, so the status key comes from
                // the same order that supplied the date and sum; C051 turns that key into a
                // display name.
                txvWorkPayWay.setText(C051.getOrderStatusName(DBHelper.getStringByArgs("\n" +
                        "select OrderStatusKey\n" +
                        "from MS93_DeliveryOrderStatus\n" +
                        "where IsDelete = 0\n" +
                        "  and DeliveryOrderID =\n" +
                        "      (select TID\n" +
                        "       from MS92_DeliveryOrder\n" +
                        "       where IsDelete = 0\n" +
                        "         and CustomerID = ?1\n" +
                        "       order by OrderDate desc\n" +
                        "       limit 1);", new String[]{getCustomerID()})));
            }
        }
        return rootView;
    }

    /**
     * Unlike the initial text, an empty value here shows a failure label, separating a finished
     * but empty fetch from one not yet made.
     */
    private void refreshBalanceTextView(String strBalance) {
        if (null != txvCustomerBalance) {
            txvCustomerBalance.setText(TextUtils.isEmptyOrOnlyWhiteSpace(strBalance) ? getString(R.string.label_ForFailure) : NumberUtils.getPrice(strBalance));
        }
    }

    /**
     * Shows a loading label, then starts the request. Every callback sets
     * isNotFirstRefreshBalance, so the automatic fetch in onPageSelected runs at most once while
     * taps on the balance can refetch at any time.
     */
    private void getCustomerBalance(){
        if(null!=txvCustomerBalance) {
            txvCustomerBalance.setText(R.string.info_ToBbtainThe);
        }
        MakeCollectionsGetCustomerBalanceModel.executeGetCustomerBalance(getActivity(), getCustomerID(),
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<MakeCollectionsGetCustomerBalanceModel.AsyncResponseChild>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(MakeCollectionsGetCustomerBalanceModel.AsyncResponseChild newResponse) {
                        isNotFirstRefreshBalance = true;
                        // A null response is treated as a network failure. The balance is set to
                        // an empty string, so the failure label shows and that empty value is what
                        // gets saved.
                        if (newResponse == null) {
                            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                            refreshBalanceTextView(mStrBalance = "");
                            return;
                        }

                        if (!newResponse.isResultHadError()) {
                            // The value is stored and forwarded to the manager before it is
                            // checked. An empty balance is therefore still recorded, and only then
                            // does it raise the retry toast and the log entry.
                            mStrBalance = newResponse.Data.CustomerBalance;

                            getStateManager(MakeCollectionsManager.class).setCustomerQianKuan(mStrBalance);
                            refreshBalanceTextView(mStrBalance);
                            if (TextUtils.isEmptyOrOnlyWhiteSpace(mStrBalance)) {
                                ToastEx.makeTextAndShowLong(R.string.info_PleaseTryAgainLater);
                                LogEx.e("MakeCollectionsFragment.getCustomerBalance()", "获取到空的终端余额，理论上此问题不会出现");
                                return;
                            }
                        }else{
                            // On a server-reported error the previous mStrBalance is shown again,
                            // so an earlier good value survives; with none, the failure label
                            // appears.
                            LogEx.w(TAG,newResponse.Message);
                            refreshBalanceTextView(mStrBalance);
                        }
                    }
                }
        );
    }

    /**
     * True once a fetch has completed or the balance row was hidden; both fields are written to
     * the saved state.
     */
    private boolean isNotFirstRefreshBalance;
    private String mStrBalance;

    @Override
    public void onPageSelected(){
        // Fetches only when the visit includes collection and no fetch has finished yet, while
        // showDoorPhoto runs on every selection to pick up the host's current photo.
        if ((getIStartVisit().isHadMakeCollection()) && !isNotFirstRefreshBalance) {
            getCustomerBalance();
        }
        showDoorPhoto();
    }

    @Override
    public void onSave() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isNotFirstRefreshBalance", isNotFirstRefreshBalance);
        outState.putString("mStrBalance", mStrBalance);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.txvCustomerBalance:
                getCustomerBalance();
                break;
            case R.id.imgTakePhoto:
            {
                // A null tag, before showDoorPhoto or a photo result has set it, counts as no
                // photo. With a photo the context menu registered in onCreateViewEx opens;
                // otherwise the camera panel starts.
                Boolean hadPhoto = (Boolean) imgTakePhoto.getTag();
                if(null!=hadPhoto && hadPhoto){
                    getActivity().openContextMenu(imgTakePhoto);
                }else{
                    takeDoorPhoto();
                }
                break;
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Item IDs reuse string resource IDs so onContextItemSelected can switch on them; the
        // order arguments list View first, Retake second and Delete third.
        menu.add(Menu.NONE, R.string.label_ReTakePhoto,     1, R.string.label_ReTakePhoto);
        menu.add(Menu.NONE, R.string.label_ViewBigPic, 0, R.string.label_ViewBigPic);
        menu.add(Menu.NONE, R.string.label_delete,     2, R.string.label_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case R.string.label_ViewBigPic: {
                // Relies on the host holding a photo entity, which is the case when the tag
                // reports a shown photo, the only state that opens this menu.
                TS05_BLLPicEntity photoEntity = getIStartVisit().getTakedDoorPhotoEntity();
                ImageUtils.showImageBySystemDefaultApp(getActivity(), photoEntity.getPhotocURL());
                break;
            }
            case R.string.label_ReTakePhoto:{
                takeDoorPhoto();
                break;
            }
            case R.string.label_delete:
            {
                // Clears the host's photo and resets tag and placeholder, so the next tap launches
                // the camera instead of the menu.
                getIStartVisit().setTakedDoorPhotoEntity(null);
                imgTakePhoto.setTag(false);
                imgTakePhoto.setImageResource(R.drawable.ic_take_photo);
                break;
            }
        }
        return true;
    }

    //region Functions
    private void showDoorPhoto() {
        if(getActivity() == null) return;//防止快速切换界面时出现空指针异常
        if(imgTakePhoto == null) return;//防止快速切换界面时出现空指针异常
        // Returns early when a photo is already displayed, so repeated page selections do not
        // reload it; after a delete or failed load the tag is false and the host is checked again.
        Boolean hadPhoto = (Boolean) imgTakePhoto.getTag();
        if(null!=hadPhoto && hadPhoto) return;//如果已经有照片了就不再显示

        TS05_BLLPicEntity photoEntity = getIStartVisit().getTakedDoorPhotoEntity();
        if(photoEntity == null)
        {
            imgTakePhoto.setImageResource(R.drawable.ic_take_photo);
            imgTakePhoto.setTag(false);
        }
        else if (ImageUtils.setImageViewBitmap(imgTakePhoto, photoEntity.getPhotocURL())) {
            imgTakePhoto.setTag(true);
        }
        else  {
            imgTakePhoto.setTag(false);
            imgTakePhoto.setImageResource(R.drawable.ic_take_photo);
        }
    }
    /**
     * Requests a single photo with the configured size and quality, watermarks customer name,
     * number, address and distance, and saves into the parent directory of the configured image
     * file; the result returns under TAKE_PICTURE.
     */
    private void takeDoorPhoto()
    {
        ToastEx.makeTextAndShowShort(R.string.info_TakeDoorPictureing);
        PhotoPanelArgs photoArgs = new PhotoPanelArgs();
        photoArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        photoArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
        photoArgs.MaxPhotoTakeCount = 1;
        photoArgs.StartMode = 1;
        photoArgs.PhotoList = null;
        photoArgs.addWaterMark("03", getCustomerName());
        photoArgs.addWaterMark("04", getCustomerNumber());
        photoArgs.addWaterMark("05", getAddress());
        photoArgs.addWaterMark("DISTANCE", getDistance());
        photoArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        PhotoPanelActivity.openPhotoPanel(this, TAKE_PICTURE, photoArgs);
    }

    //endregion

    private IStartVisit getIStartVisit(){
        // The host activity must implement IStartVisit or the cast throws ClassCastException, and
        // this is only usable while attached, since getActivity returns null afterwards.
        return ((IStartVisit)getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // An address returned under request code 100 is both displayed and pushed to the host;
            // a null intent leaves both unchanged.
            case 100: {
                if(data == null) break;
                String address = data.getExtras().getString("address");
                txvShowLocation.setText(address);
                getIStartVisit().setLocatedAddress(address);
                break;
            }
            case TAKE_PICTURE: {
                if (resultCode == Activity.RESULT_OK) {
                    //选取照片返回
                    PhotoPanelArgs args= PhotoPanelActivity.getPhotoPanelArgs(data);
                    // A cancelled selection or an empty photo list leaves the current photo and
                    // host entity untouched.
                    if(args.PhotoList == null || args.PhotoList.isEmpty()) return;
                    PhotoPanelEntity photoPanelEntity = args.PhotoList.get(0);
                    // A new door-photo entity, with a random TID, the not-deleted flag, the file
                    // path, the current DB time and a fixed photo type, replaces the host's
                    // previous one only when the bitmap loads.
                    if(ImageUtils.setImageViewBitmap(imgTakePhoto, photoPanelEntity.getOriginalPath()))
                    {
                        imgTakePhoto.setTag(true);
                        TS05_BLLPicEntity photoEntity = new TS05_BLLPicEntity();
                        photoEntity.setTID(RandomUtils.getRrandomUUID());
                        photoEntity.setIsDelete("0");
                        photoEntity.setPhotocURL(photoPanelEntity.getOriginalPath());
                        photoEntity.setPhotoDateTime(VSfaInnerClock.getCurrentDateTime4DB());
                        photoEntity.setPhotoType("04");
                        getIStartVisit().setTakedDoorPhotoEntity(photoEntity);
                        ToastEx.show(R.string.info_TakeDoorPictureSuccess);
                    } else {
                        // On a failed load the placeholder returns but the host keeps whatever
                        // photo entity it held before.
                        imgTakePhoto.setTag(false);
                        imgTakePhoto.setImageResource(R.drawable.ic_take_photo);
                    }
                }
            }
        }
    }

    /**
     * Contract for the host activity, which supplies GPS and collection settings and the location
     * and holds the door-photo entity this fragment reads in showDoorPhoto and the view option and
     * replaces after a photo or delete.
     */
    public interface IStartVisit {
        boolean isGpsEnabled();
        boolean isTakeDoorPhotoEnabled();
        LocationEx getCurrentLocation();
        void setLocatedAddress(String address);
        boolean isHadMakeCollection();
        TS05_BLLPicEntity getTakedDoorPhotoEntity();
        void setTakedDoorPhotoEntity(TS05_BLLPicEntity photoEntity);
    }
    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    public MS137_WorkTemplateEntity getMS137_WorkTemplateEntity(){
        // Parsed once from the arguments bundle and cached, so getArguments must be non-null; a
        // null parse result is not cached and parsing is retried on each call.
        if(mMS137_WorkTemplateEntity == null) {
            String currentWorkTemplateEntityJson = getArguments().getString("当前工作模版Entity对应的JSON");
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(currentWorkTemplateEntityJson, MS137_WorkTemplateEntity.class);
        }
        return mMS137_WorkTemplateEntity;
    }
}
