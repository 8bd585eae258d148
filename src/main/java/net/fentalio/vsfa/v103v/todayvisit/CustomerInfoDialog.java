/*
 * Builds and immediately shows a dialog card for one customer: photo, four locally configured
 * display fields, name, address, distance and direction from the current fix, visit status, a
 * history link and a watch toggle. The constructor stores the activity and customer and then calls
 * initView, which fills the inflated layout through the helper methods before creating and showing
 * the Dialog, so every view is set before it becomes visible. The watch toggle flips a local
 * RS96_CustomerFocus record and queues that record for upload. dismiss closes the dialog only if
 * it is still showing.
 */
package net.fentalio.vsfa.v103v.todayvisit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.MapUtils;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemDisplayConfig;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemStatus;
import net.fentalio.vsfa.v102v.customer.storelist.CustomersMapListEntity;
import net.fentalio.vsfa.v104v.work.LastVisitState;
import net.fentalio.vsfa.v105v.report.personal.RS96_CustomerFocusEntity;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v120v.asset.MS184_AssetEntity;

@Deprecated
public class CustomerInfoDialog {
    private Dialog mDialog;
    private CustomersMapListEntity.CustomersEntity mSelectedCustomer;
    private Activity mContext;

    public CustomerInfoDialog(Activity context, CustomersMapListEntity.CustomersEntity customer) {
        this.mSelectedCustomer = customer;
        this.mContext = context;
        initView();
    }

    /**
     * Picks one of three image states. A null value, the literal text "null" or an empty name
     * gives the no-photo placeholder. A file already on local storage is loaded into the view.
     * Otherwise the default placeholder is shown and a background download of that image is
     * started. This method sets the view only once, so a downloaded image does not appear in a
     * dialog that is already open.
     */
    private void convertView_setCustomerImage(ImageView imgeview) {
        if (mSelectedCustomer.getCustormerImage() == null ||
                mSelectedCustomer.getCustormerImage().equals("null") ||
                TextUtils.isEmpty(mSelectedCustomer.getCustormerImage())) {
            imgeview.setImageResource(R.drawable.ic_no_photo_customer_selector);
        } else if (VSfaConfig.getImageSDFile(mSelectedCustomer.getCustormerImage()).exists()) {
            ImageUtils.setImageViewBitmap(imgeview, VSfaConfig.getImageSDFile(mSelectedCustomer.getCustormerImage()).getAbsolutePath());
        } else {
            imgeview.setImageResource(R.drawable.ic_default_photo_selector);
            SyncServiceDwonCustomerImage.startDownloadImage(mContext, mSelectedCustomer.getCustormerImage());
        }
    }

    /**
     * Missing coordinates become 0 through obj2double. The LocationEx constructor takes longitude
     * first and latitude second. A distance of -1 marks that no current location is known, and in
     * that case the direction is left empty.
     */
    private void convertView_setLocationInfo(TextView txvDistance) {
        LocationEx lastValidLocation = mSelectedCustomer.getCurrentLocation();
        double latitude = Utils.obj2double(mSelectedCustomer.getLAT(), 0);
        double longitude = Utils.obj2double(mSelectedCustomer.getLNG(), 0);
        LocationEx customerLocation = new LocationEx(longitude, latitude);
        String direction = lastValidLocation == null ? "" : LocationUtils.getDirection(lastValidLocation, customerLocation);
        double distance = lastValidLocation == null ? -1 : customerLocation.distanceTo(lastValidLocation);
        // The view is made visible first so that the hidden-GPS branch can override it. INVISIBLE,
        // not GONE, keeps the text's space in the layout.
        txvDistance.setVisibility(View.VISIBLE);
        if (CM01_LesseeCM.getGPSIsHidden()) {
            txvDistance.setVisibility(View.INVISIBLE);
        } else if (distance == -1) {
            txvDistance.setText(R.string.label_todayvisit_unknown_distance);
        } else {
            // For example, 2345.6 m shows the direction followed by 2.35 and the km label. 850.7 m
            // shows 850 and the meter label, because the int cast truncates. Exactly 1000 m falls
            // into the meter branch.
            if (distance > 1000) {
                txvDistance.setText(direction + MathUtils.round(distance / 1000.0, 2) + " " + mContext.getString(R.string.label_text_Km));
            } else {
                txvDistance.setText(direction + ((int) distance) + " " + mContext.getString(R.string.label_text_Meter));
            }
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * The fee and asset badges appear only when the DAOs report a valid fee agreement or an asset
     * for this customer. The water label is always hidden.
     */
    protected void initView() {
        // The layout is inflated with no parent, so its root layout params are dropped. The
        // WRAP_CONTENT params passed to setContentView below size the dialog instead.
        View view = mContext.getLayoutInflater().inflate(R.layout.customer_item, null);

        ((TextView) view.findViewById(R.id.tv_visitIsCost))
                .setVisibility(MS174_FeeAgreementEntity.DAO.isHadValidFee(mSelectedCustomer.getCustomerID()) ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.tv_visitIsAsset))
                .setVisibility(MS184_AssetEntity.DAO.isHadAsset(mSelectedCustomer.getCustomerID()) ? View.VISIBLE : View.GONE);
        (view.findViewById(R.id.txvLabelWater)).setVisibility(View.GONE);

        convertView_setCustomerImage((ImageView) view.findViewById(R.id.imgCustomerPhone));

        ((TextView) view.findViewById(R.id.txvNumber)).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(0, mSelectedCustomer.getCustomerID()));
        ((TextView) view.findViewById(R.id.txvOwner)).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(1, mSelectedCustomer.getCustomerID()));
        ((TextView) view.findViewById(R.id.txvShopOwner)).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(2, mSelectedCustomer.getCustomerID()));
        ((TextView) view.findViewById(R.id.txvPhone)).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(3, mSelectedCustomer.getCustomerID()));

        ((TextView) view.findViewById(R.id.txvCustomerName)).setText(mSelectedCustomer.getCustomerName());
        ((TextViewEx) view.findViewById(R.id.tv_adress)).setText(TextUtils.valueOfNoNull(mSelectedCustomer.getAddress()));

        convertView_setLocationInfo((TextView) view.findViewById(R.id.tv_distance));

        // The map helper receives longitude before latitude, the same order as the LocationEx
        // built above.
        view.findViewById(R.id.layout_gps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapUtils.showOnePointOnMap(mContext, mSelectedCustomer.getCustomerName(), mSelectedCustomer.getLNG(), mSelectedCustomer.getLAT());
            }
        });

        // The status is "visiting" only when this customer's ID matches the last visited customer
        // and its out-of-line flag matches as well. The same customer reached through a different
        // list type therefore shows "needVisit".
        LastVisitState lastVisitState = new LastVisitState();
        String lastVisitCustomerID = lastVisitState.getLastVisitCustomerID();
        boolean lastVisitCustomerIsOutLine = lastVisitState.getLastVisitCustomerIsOutLine();
        CustomerListItemStatus customerListItemStatus = new CustomerListItemStatus();
        customerListItemStatus.initView_Status((TextView) view.findViewById(R.id.txvStatus), mSelectedCustomer.CustomerID,
                mSelectedCustomer.getCustomerID().equals(lastVisitCustomerID) &&
                        mSelectedCustomer.isOutLine() == lastVisitCustomerIsOutLine ? "visiting" : "needVisit");

        view.findViewById(R.id.layoutHistory).setVisibility(View.VISIBLE);
        view.findViewById(R.id.layoutHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visit history page is addressed by the customer ID and opens in the in-app
                // WebActivity, with the URL and title passed as extras.
                String url = ServerConfig.getWebServiceUrl("/H5/Module/Mengniu/view.visit.comment.ng.html", mSelectedCustomer.getCustomerID());
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "拜访信息");
                mContext.startActivity(intent);
            }
        });

        initView_AddOrRemoveWatch(view);

        // The dialog is created only after every view is filled. A touch outside the card cancels
        // it.
        mDialog = new Dialog(mContext, R.style.return_sales_stocksatus_dialog_Style);
        mDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    /**
     * A customer counts as watched when a non-blank focus tid exists for the flag "0". The icon
     * and label are fixed from that state when the card is built.
     */
    private void initView_AddOrRemoveWatch(View view)
    {
        View layoutWatchIt = view.findViewById(R.id.btnWatchIt);
        layoutWatchIt.setVisibility(View.VISIBLE);
        boolean isWatching = !TextUtils.isEmptyOrOnlyWhiteSpace(DBHelper.getStringByArgs(R.string.sql_get_delete_remote_watching_customer_tid, new String[]{mSelectedCustomer.getCustomerID(), "0"}));
        ((ImageView) view.findViewById(R.id.imgWatchIt)).setImageResource(isWatching ? R.drawable.ic_action_btn_remove : R.drawable.ic_action_btn_add);
        TextViewEx txvWatchIt = (TextViewEx) view.findViewById(R.id.txvWatchIt);
        txvWatchIt.setText(isWatching ? "取消关注" : "关注");
        txvWatchIt.setVisibility(View.VISIBLE);
        txvWatchIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is queried again at click time rather than reusing the value from
                // build time, so the prompt and the action follow the database as it stands now.
                final boolean isWatching = !TextUtils.isEmptyOrOnlyWhiteSpace(DBHelper.getStringByArgs(R.string.sql_get_delete_remote_watching_customer_tid, new String[]{mSelectedCustomer.getCustomerID(), "0"}));
                new AlertDialog.Builder(mContext)
                        .setCancelable(false)
                        .setMessage(String.format(isWatching ? "是否取消关注“%s”？" : "是否关注“%s”？", mSelectedCustomer.getCustomerName()))
                        .setNegativeButton(R.string.label_No, null)
                        .setPositiveButton(R.string.label_Yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // There are three paths. If an active ("0") record exists, it is
                                // updated to "1". Otherwise, if a "1" record exists, it is set
                                // back to "0". If neither exists, a new record is saved with a
                                // random UUID tid and IsDelete "0". Because of this, a customer
                                // keeps at most the one record these queries find, rather than
                                // gaining a new one on each toggle.
                                try {
                                    String tid = DBHelper.getStringByArgs(R.string.sql_get_delete_remote_watching_customer_tid, new String[]{mSelectedCustomer.getCustomerID(), "0"});
                                    if (TextUtils.isEmptyOrOnlyWhiteSpace(tid)) {
                                        tid = DBHelper.getStringByArgs(R.string.sql_get_delete_remote_watching_customer_tid, new String[]{mSelectedCustomer.getCustomerID(), "1"});
                                        if (TextUtils.isEmptyOrOnlyWhiteSpace(tid)) {
                                            RS96_CustomerFocusEntity customerFocusEntity = new RS96_CustomerFocusEntity();
                                            customerFocusEntity.setTID(tid = RandomUtils.getRrandomUUID());
                                            customerFocusEntity.setIsDelete("0");
                                            customerFocusEntity.setCustomerID(mSelectedCustomer.getCustomerID());
                                            new RS96_CustomerFocusEntity.DAO(mContext).save(customerFocusEntity);
                                        } else {
                                            DBHelper.execSQLByArgs(R.string.sql_update_remote_watching_customer_by_tid, new Object[]{tid, "0"});
                                        }
                                    } else {
                                        DBHelper.execSQLByArgs(R.string.sql_update_remote_watching_customer_by_tid, new Object[]{tid, "1"});
                                    }
                                    // tid holds the record touched by whichever branch ran,
                                    // including the one assigned inline on the insert path. A
                                    // fresh transfer ID links the upload task for
                                    // RS96_CustomerFocus to that tid before the upload service is
                                    // started under "WatchingInfo".
                                    String dataTransferTid = RandomUtils.getRrandomUUID();
                                    SyncTaskManager.createUploadData(mContext, dataTransferTid, "RS96_CustomerFocus", tid);
                                    SyncService.startUploadDataService(mContext, "WatchingInfo", dataTransferTid);
                                } catch (Exception ex) {
                                    LogEx.e("CustomerListFragment_Planned", "取消添加关注时发生未知异常", ex);
                                    MessageUtils.showErrorMessageBox(mContext, "取消添加关注时发生未知异常", String.format("请截图联系管理员.\n%s", ex.toString()), false);
                                }
                                // The card closes whether or not the change succeeded. Its watch
                                // label is never redrawn, so reopening the card is what shows the
                                // new state.
                                mDialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });
    }
}
