/*
 * Shows one new-customer approval passed in through the intent and lets the user pass or reject it
 * through a server call. onCreate fills the labels and shows the photos in a grid. It also starts
 * a download for each photo that is missing or will not load locally. A broadcast receiver
 * registered on resume refreshes the grid as downloads arrive and is removed on pause. Both
 * buttons end in toApproval, which sends the status key, customer ID and remark, and closes the
 * screen with RESULT_OK once the server reports no error.
 */
package net.fentalio.vsfa.v102v.customer.approval.added;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM11_BasiceDataConfigEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v040v.review.ShowDetailImgsAdapter;

public class AddedApprovalActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Set once in onCreate from the intent extra. The rest of the activity uses it without a null
     * check.
     */
    protected CustomerAddedApprovalEntity mApprovalEntity;
    public static final String INTENT_APPROVAL_CUSTOMER_KEY = "INTENT_APPROVAL_CUSTOMER_KEY";

    /**
     * The initial empty list is replaced in onCreate by the entity's list. The adapter and
     * onItemClick then share that same reference.
     */
    private List<String> listPhoto = new ArrayList<>();
    private ShowDetailImgsAdapter gridViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.customer_added_approval_activity);

        // The extra must be present, because every following step dereferences mApprovalEntity.
        mApprovalEntity = getIntent().getParcelableExtra(INTENT_APPROVAL_CUSTOMER_KEY);

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.txvTitle)).setText(getTitleStringRes());

        ((TextView) findViewById(R.id.txvCustomerName)).setText(mApprovalEntity.getCustomerName());
        CM11_BasiceDataConfigEntity.DAO.setNewTextIfNeed4Channel(getTextView(R.id.txvCustomerChannel));
        ((TextView) findViewById(R.id.tvCustomerChannel)).setText(mApprovalEntity.getChannelName());
        ((TextView) findViewById(R.id.tvCustomerAddress)).setText(mApprovalEntity.getAddress());
        ((TextView) findViewById(R.id.tvApplyTime)).setText(mApprovalEntity.getApplyDate());

        GridView gvCustomerPhotos = (GridView) findViewById(R.id.gvCustomerPhotos);
        listPhoto = mApprovalEntity.getListPhoto();
        gvCustomerPhotos.setAdapter(gridViewAdapter = new ShowDetailImgsAdapter(this, listPhoto));
        gvCustomerPhotos.setOnItemClickListener(this);

        findViewById(R.id.btnPass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status key sent comes from the button's tag, so the tag must hold the key to
                // submit. Passing sends a null remark.
                toApproval((String)v.getTag(), null);
            }
        });
        findViewById(R.id.btnNoPass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Rejecting first opens a dialog. toApproval runs only when its save listener
                // fires, with the entered text as the reject reason.
                new AddedApprovalNoPassDialog(mContext)
                        .setOnSaveListener(new Runnable1<String>() {
                            @Override
                            public void run(String newValue) {
                                toApproval((String)v.getTag(), newValue);
                            }
                        }).show();
            }
        });

        // The approval buttons stay visible only when the status key is exactly "01". getStatusKey
        // must not return null here, or equals throws.
        if (!mApprovalEntity.getStatusKey().equals("01")) {
            findViewById(R.id.layoutApproval).setVisibility(View.GONE);
        }

        // The scan stops at the first blank name, so names after it are not checked for download.
        for (String photoName : listPhoto) {
            if(TextUtils.isEmptyOrOnlyWhiteSpace(photoName)){
                break;
            }
            File imagefile = VSfaConfig.getImageSDFile(photoName);
            // The throwaway ImageView only tests whether the file can be loaded. A missing or
            // unloadable file triggers a download of that photo.
            if(!imagefile.exists()
                || !ImageUtils.setImageViewBitmap(new ImageView(this),
                    imagefile.getAbsolutePath()))
            {
                SyncServiceDwonCustomerImage.startDownloadImage(mContext, photoName);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the full-size viewer over the whole list, starting at the tapped photo.
        ShowBigPicActivity.showImage(this, listPhoto, position);
    }

    /**
     * Not final, so a subclass can supply another title.
     */
    public int getTitleStringRes(){
        return R.string.title_customer_approval;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResumeNow, so the receiver is not left registered while
        // the screen is paused.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
    }

    @Override
    protected void onResumeNow() {
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each download broadcast reloads the grid, so newly downloaded photos appear
                // without reopening the screen.
                if(gridViewAdapter != null) {
                    gridViewAdapter.refresh();
                }
            }
        });
    }

    public void toApproval(String statusKey, String rejectReason) {

        AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncBaseEntity> listener = new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncBaseEntity>() {

            @Override
            public void onAsyncGetInterfaceCompleted(AsyncBaseEntity finalResult) throws Exception {
                // A null result is treated as a network failure. The screen stays open so the user
                // can try again.
                if (finalResult == null) {
                    ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                    return;
                } else {
                    // The server message is always shown. On an error result the screen stays open
                    // and no result is set.
                    ToastEx.makeTextAndShowShort(finalResult.Message);
                    if (finalResult.isResultHadError()){
                        return;
                    }
                }
                // RESULT_OK tells the caller the approval was submitted.
                AddedApprovalActivity.this.setResult(RESULT_OK);
                AddedApprovalActivity.this.finish();
            }
        };
        // A progress dialog is shown while the request runs. AuditRemark is null when passing.
        new AsyncGetInterface<>(mContext, getInterfaceUrl(), listener, AsyncBaseEntity.class)
                .addRequestParams("StatusKey", statusKey)
                .addRequestParams("CustomerID", mApprovalEntity.getTID())
                .addRequestParams("AuditRemark", rejectReason)
                .setIsShowDialog(true)
                .execute();
    }

    /**
     * Not final, so a subclass can post the same parameters to another endpoint.
     */
    protected String getInterfaceUrl() {
        return "BaseData.Customer.CheckCustomer";
    }
}
