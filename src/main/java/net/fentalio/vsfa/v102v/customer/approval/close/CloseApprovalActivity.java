/*
 * Shows a single customer-closure request received in the launching intent and sends the
 * approver's pass or reject decision, with an optional remark, to the server. onCreate fills the
 * screen from the CustomerCloseApprovalEntity extra and wires both decision buttons to onClick.
 * Each button's tag flows through toApproval into the CheckType request parameter, alongside the
 * request's TID and the remark. On a reply without errors the screen returns RESULT_OK and closes,
 * which lets the caller reload its list. Tapping a photo opens that image file in the system's
 * default viewer.
 */
package net.fentalio.vsfa.v102v.customer.approval.close;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM11_BasiceDataConfigEntity;
import net.fentalio.vsfa.v040v.review.ShowDetailImgsAdapter;

public class CloseApprovalActivity extends VSfaBaseActivity  implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String INTENT_APPROVAL_CUSTOMER_KEY = "INTENT_APPROVAL_CUSTOMER_KEY";
    /**
     * Set once in onCreate from the intent extra and read by every later step, including the
     * request built in toApproval.
     */
    protected CustomerCloseApprovalEntity mApprovalEntity;
    private EditText edtApprovalMark;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_close_approval_activity);
        // The caller must supply this extra, because the lines below dereference mApprovalEntity
        // without a null check.
        mApprovalEntity = getIntent().getParcelableExtra(INTENT_APPROVAL_CUSTOMER_KEY);

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseApprovalActivity.this.onBackPressed();
            }
        });
        TextView txvTitle = findViewById(R.id.txvTitle);
        txvTitle.setText(getTitleStringRes());
        ((TextView)findViewById(R.id.txvCustomerName)).setText(mApprovalEntity.getCustomerName());
        // txvCustomerChannel is the label view, handed to the channel text helper.
        // tvCustomerChannel, two lines down, is the view that receives the channel name.
        TextView tvCustomerChannel = getTextView(R.id.txvCustomerChannel);
        CM11_BasiceDataConfigEntity.DAO.setNewTextIfNeed4Channel(tvCustomerChannel);
        ((TextView)findViewById(R.id.tvCustomerChannel)).setText(mApprovalEntity.getChannelName());
        ((TextView)findViewById(R.id.tvCustomerAddress)).setText(mApprovalEntity.getAddress());
        ((TextView)findViewById(R.id.tvCloseName)).setText(mApprovalEntity.getCloseName());
        ((TextView)findViewById(R.id.tvApplyTime)).setText(mApprovalEntity.getApplyDate());
        edtApprovalMark = (EditText) findViewById(R.id.edtApprovalMark);
        GridView gvCustomerPhotos = (GridView) findViewById(R.id.gvCustomerPhotos);
        // The grid items are photo names from the entity; onItemClick turns a tapped name into a
        // file path.
        gvCustomerPhotos.setAdapter(new ShowDetailImgsAdapter(this, mApprovalEntity.getListPhoto()));
        gvCustomerPhotos.setOnItemClickListener(CloseApprovalActivity.this);
        // Both buttons share one handler. The decision is carried by each button's tag in the
        // layout, not by its view id.
        findViewById(R.id.btnPass).setOnClickListener(this);
        findViewById(R.id.btnNoPass).setOnClickListener(this);
        if(mApprovalEntity.getStatusKey() != 0)//仅待审批状态才显示日志填写框
        {
            findViewById(R.id.layoutApproval).setVisibility(View.GONE);
        }
    }

    protected String getInterfaceUrl()
    {
        return "BaseData.Customer.CheckCloseCustomerList";
    }

    public int getTitleStringRes()
    {
        return R.string.title_customer_close_approval;
    }

    @Override
    public void onClick(View v) {
        // The tag is cast to String and passed on unchanged as the server's CheckType. A button
        // whose tag is not a String would throw ClassCastException here.
        String checkType = (String)v.getTag();
        toApproval(checkType);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is an image file name, which VSfaConfig.getImageSDFile resolves to a
        // File before its absolute path is opened.
        String imgName =(String) parent.getAdapter().getItem(position);
        ImageUtils.showImageBySystemDefaultApp(CloseApprovalActivity.this, VSfaConfig.getImageSDFile(imgName).getAbsolutePath());
    }

    public void toApproval(String checkType)
    {
        AsyncGetInterface.OnAsyncGetInterfaceCompletedListener listener =new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncBaseEntity>()
        {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onAsyncGetInterfaceCompleted(AsyncBaseEntity result) throws Exception {
                // A null result is treated as a network failure. Otherwise the server's message is
                // always shown, and the screen closes with RESULT_OK only when the reply reports
                // no error, so a rejected request leaves the user on this screen.
                if(result == null)
                {
                    ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                }
                else
                {
                    ToastEx.makeTextAndShowShort(result.Message);
                    if(!result.isResultHadError())
                    {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            }
        };


        // CloseID takes the request's TID. Reason takes the remark text read when the button is
        // pressed, passed through TextUtils.valueOfNoNull. A progress dialog is shown while the
        // call runs.
        new AsyncGetInterface<AsyncBaseEntity>(
                mContext,
                getInterfaceUrl(),
                listener,
                AsyncBaseEntity.class).addRequestParams("CheckType", checkType)
                        .addRequestParams("CloseID",mApprovalEntity.getTID())
                        .addRequestParams("Reason",TextUtils.valueOfNoNull(edtApprovalMark.getText()))
                        .setIsShowDialog(true).execute();
    }

}
