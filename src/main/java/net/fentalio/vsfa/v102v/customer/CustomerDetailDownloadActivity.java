/*
 * Downloads one customer's details from the server by ID and shows them as a configured field list
 * plus a picture grid. It also lets the user take over or share the store, or close it. onCreate
 * builds the views and then calls invokeAsync. The reply arrives in onAsyncGetInterfaceCompleted,
 * which fills downLoadCustomer through parseCustomerDetail and refreshes both adapters. Taking
 * over runs a server call and then a full data sync, and the activity finishes with a result that
 * tells the caller whether to visit at once.
 */
package net.fentalio.vsfa.v102v.customer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.CM11_BasiceDataConfigEntity;
import net.fentalio.vsfa.v020v.sync.SyncFullService;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v104v.work.RouteSelectedManager;
import net.fentalio.vsfa.v040v.review.ShowDetailImgsAdapter;
import net.fentalio.vsfa.v102v.customer.close.CustomerCloseHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetailDownloadActivity extends VSfaBaseActivity
        implements AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<CustomerDetailDownloadActivity.RepeatChild>
{
    // region Action
    //返回结果中表示需要立即拜访的 action
    public static final String ACTION_VISIT_NOW = "ACTION_VISIT_NOW";
    //endregion

    private TextView btnTakeOver;
    /**
     * True when the launch arguments carry the current work template JSON. Only then does the
     * take-over dialog offer to confirm with an immediate visit, and only then can a route ID be
     * found for the take-over call.
     */
    private boolean mIsCanVisitNow;
    /**
     * Set only once the downloaded customer has been parsed. The close-customer button refuses to
     * act until then because it reads the TID, name and number from downLoadCustomer.
     */
    private boolean mIsCustomerLoaded;

    /**
     * Request body for the lookup: a single CustomerID property, taken from the intent extra that
     * onCreate reads.
     */
    public JsonObject getAsyncParams()
    {
        JsonObject params = new JsonObject();
        params.addProperty("CustomerID", mCustomerId);
        return params;
    }

    public static final String url_action = "BaseData.Customer.GetCustomerInfoByID";

    public void invokeAsync()
    {
        // The reply is deserialized into RepeatChild and handed to this activity's
        // onAsyncGetInterfaceCompleted. The message set below is the one the helper uses for this
        // request's dialog.
        AsyncGetInterface<RepeatChild> _async = new AsyncGetInterface<>(this, url_action, getAsyncParams(), this, RepeatChild.class);
        _async.setDialogMessage("正在下载客户详细...");
        _async.execute();

    }

    //region//////////////onAsyncGetInterfaceCompleted////////////////////
    @Override
    public void onAsyncGetInterfaceCompleted(RepeatChild result) throws Exception
    {
        // A null result is reported as a network error. A result flagged as an error shows the
        // server's Message in a dialog instead.
        if (result == null)
        {
            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
            return;
        }
        if (result.isResultHadError())
        {
            MessageUtils.showOkMessageBox(this, "信息", result.Message);
            return;
        }
        try
        {
            // CustomerInfo may arrive as the literal text null rather than a real null, so both
            // count as no data.
            if (result.Data.CustomerInfo == null || "null".equals(result.Data.CustomerInfo))
            {
                ToastEx.makeTextAndShowLong("没有获取到库存相关实际数据!");
                return;
            }
            // CustomerInfo is a JSON object encoded as a string, so it is parsed a second time
            // here. A malformed string throws into the catch below and leaves mIsCustomerLoaded
            // false.
            JSONObject object = new JSONObject(result.Data.CustomerInfo);
            parseCustomerDetail(object);
            mIsCustomerLoaded = true;
            ToastEx.makeTextAndShowLong("下载终端完毕");
            //region 刷新配置
            for(CM11_BasiceDataConfigEntity entity : new CM11_BasiceDataConfigEntity.DAO(this).getBaseDataConfigByCustormerCategoryKey(downLoadCustomer.getCustormerCategoryKey())){
                // The picture field is left out of the list because its pictures are shown in the
                // grid instead.
                if("CustormerImage".equals(entity.getFieldName()) && "pic".equals(entity.getCtlTypeKey())){
                    continue;
                }
                // Entries are appended to the list the adapter already holds. onCreate starts one
                // download, so the list is filled once.
                lvShowConfigList.add(entity);
            }
            //endregion
            mAdapter.refresh();
            // mAdapter was built in onCreate with the same downLoadCustomer instance that
            // parseCustomerDetail just filled, so a refresh shows the loaded values.
            refreshGridView();
            // Only a customer marked 1 as able to be taken over changes the button. Lessee type 1
            // labels it for sharing, 2 labels it for taking over, and any other type hides it.
            // Otherwise the button keeps the visibility set by the layout.
            if("1".equals(downLoadCustomer.getIsAbleToTakeOver())){
                switch (CM01_LesseeCM.getTakeOverOrShareCustomerType()){
                    case 1:
                        btnTakeOver.setText("共享此店");
                        btnTakeOver.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        btnTakeOver.setText("抢店");
                        btnTakeOver.setVisibility(View.VISIBLE);
                        break;
                    default:
                        btnTakeOver.setVisibility(View.GONE);
                        break;
                }
            }
        } catch (Exception e)
        {
            LogEx.e("搜索客户异常", e);
            ToastEx.makeTextAndShowLong("数据解析出错:" + e.getMessage());
        }
    }
    //endregion

    //region//////////////生命周期方法////////////////////////////////

    private String mCustomerId;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The customer ID is required because nothing can be downloaded without it, so the
        // activity closes at once when it is empty.
        mCustomerId = getIntent().getExtras().getString("CUSTOMER_ID");
        if(TextUtils.isEmpty(mCustomerId)){
            ToastEx.makeTextAndShowShort("缺少相关数据无法执行");
            finish();
            return;
        }
        // Only the presence of the template key matters here. Its value is parsed later in
        // onTakeOverClick_getRouteId.
        mIsCanVisitNow = BundleHelper.getArgs(this).containsKey("当前工作模版Entity对应的JSON");
        setContentView(R.layout.new_customer_detail);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_customer_detail);
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        findViewById(R.id.btnEditor).setVisibility(View.GONE);   // the shared layout's 编辑客户 is CustomerDetailActivity's: an online store is not edited here

        // Both adapters get the final list fields, which the download callback fills later, so
        // they never need to be rebuilt.
        mAdapter = new CustomerDetailAdapter(this, lvShowConfigList, downLoadCustomer);
        ((ListView) findViewById(R.id.lv)).setAdapter(mAdapter);
        mGridViewImages = (GridView) findViewById(R.id.gridView1);
        mShowDetailImgsAdapter = new ShowDetailImgsAdapter(this, mGridViewlistPic);
        mGridViewImages.setAdapter(mShowDetailImgsAdapter);
        mGridViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ShowBigPicActivity.showImage(mContext, mGridViewlistPic, position);
            }
        });
        // Each broadcast from the image download service refreshes the picture adapter.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (mShowDetailImgsAdapter != null)
                {
                    mShowDetailImgsAdapter.refresh();
                }
            }
        });

        btnTakeOver = (TextView)findViewById(R.id.btnTakeOver);
        btnTakeOver.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onTakeOverClick();
            }
        });

        View btn_close_customer = findViewById(R.id.btn_close_customer);
        // Whether closing is allowed depends only on the customer ID, so it is decided before the
        // download finishes. The click itself still waits for mIsCustomerLoaded.
        btn_close_customer.setVisibility(CustomerCloseHelper.isCanDoIt(mCustomerId) ? View.VISIBLE : View.GONE);
        btn_close_customer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!mIsCustomerLoaded)
                {
                    ToastEx.makeTextAndShowShort("缺少相关数据无法执行");
                    return;
                }
                CustomerCloseHelper.start(mActivity, downLoadCustomer.getTID(),downLoadCustomer.getCustomerName(),downLoadCustomer.getCustomerNumber());
            }
        });
        // Called last so that every view and adapter the completion callback touches already
        // exists.
        invokeAsync();
    }

    @Override
    protected void onDestroy()
    {
        SyncFullService.startFullSyncWithDialogWhenOnDestroy();
        // Releases the receiver registered in onCreate so later broadcasts no longer reach this
        // activity's adapter.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    /**
     * Asks for confirmation before taking over or sharing the store. The neutral button only
     * confirms. The positive button also asks for an immediate visit; when mIsCanVisitNow is false
     * its text and listener are null, so the dialog leaves it out. Either button runs
     * CustomerTakeOverOrShareModel with today's route and then starts the sync, passing whether to
     * visit now. isFinishing is checked before building and again before showing, so no dialog
     * goes to a finishing activity.
     */
    private void onTakeOverClick()
    {
        if(isFinishing()) return;
        AlertDialog showDialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle(btnTakeOver.getText())
                .setMessage("确认负责此店?")
                .setNegativeButton(R.string.label_Cancel, null)
                .setNeutralButton(R.string.label_Confirm, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CustomerTakeOverOrShareModel.invokeAsync(mContext, mCustomerId, onTakeOverClick_getRouteId(), new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                startDataSyncAndShowWaitingProgrssDialog(false);
                            }
                        });
                    }
                })
                .setPositiveButton(!mIsCanVisitNow ? null : getString(R.string.label_Confirm) + "并立即拜访", !mIsCanVisitNow ? null : new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CustomerTakeOverOrShareModel.invokeAsync(mContext, mCustomerId, onTakeOverClick_getRouteId(), new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                startDataSyncAndShowWaitingProgrssDialog(true);
                            }
                        });
                    }
                })
                .create();
        if(isFinishing()) return;
        MessageUtils.showDialogSafely(showDialog);
    }

    /**
     * Returns today's selected route for the work template passed in the launch arguments. It
     * returns null when no template comes out of that JSON.
     */
    private String onTakeOverClick_getRouteId()
    {
        MS137_WorkTemplateEntity ms137 = JsonUtils.fromJson(BundleHelper.getArgs(this).getString("当前工作模版Entity对应的JSON"),MS137_WorkTemplateEntity.class);
        if(ms137 == null) return null;
        return RouteSelectedManager.getTodaySelectedRouteId(ms137.getTID());
    }

    private final List<String> mGridViewlistPic = new ArrayList<>();
    private GridView mGridViewImages;
    private ShowDetailImgsAdapter mShowDetailImgsAdapter;


    /**
     * Data part of the server reply. CustomerInfo holds the customer as JSON text, not as a nested
     * object.
     */
    public static class CustomerDetailResponse{
        public String CustomerInfo;

    }
    /**
     * Binds the generic reply wrapper to CustomerDetailResponse so that the async helper can
     * deserialize the reply by class.
     */
    public static class RepeatChild extends AsyncBaseEntity<CustomerDetailResponse>{
    }
    private final List<CM11_BasiceDataConfigEntity> lvShowConfigList = new ArrayList<>();
    private CustomerDetailAdapter mAdapter;
    /**
     * A single instance shared with mAdapter and filled in place by parseCustomerDetail. The close
     * action reads its TID, name and number.
     */
    private final CustomerEntity downLoadCustomer = new CustomerEntity();

    /**
     * Copies each top-level key of the customer JSON into ContentValues and loads them into
     * downLoadCustomer, reshaping a few keys on the way. Pictures go to mGridViewlistPic instead
     * of the values.
     */
    public void parseCustomerDetail(JSONObject result) throws JSONException
    {
        ContentValues values = new ContentValues();
        for (Iterator<String> it = result.keys(); it.hasNext(); )
        {
            String key = TextUtils.valueOfNoNull(it.next());
            if (TextUtils.isEmpty(key))
            {
                continue;
            }
            String value = TextUtils.valueOfNoNull(result.get(key));
            // Empty text, and the text null that a JSON null prints as, are both stored as an
            // empty string, so the key still reaches the entity.
            if (TextUtils.isEmpty(value)||"null".equals(value))
            {
                values.put(key,"");
                continue;
            }
            // A coordinate such as 31.2,121.4 is split into LAT 31.2 and LNG 121.4. A value with
            // no comma falls through and is stored under Coordinate unchanged.
            if ("Coordinate".equals(key) && value.split(",").length > 1)
            {
                values.put("LAT",value.split(",")[0]);
                values.put("LNG",value.split(",")[1]);
                continue;
            }
            if ("Org".equals(key))
            {
                values.put("OrgName",value);
                continue;
            }
            if ("CustormerImage".equals(key))
            {
                // The picture value is itself a JSON array of strings. Its entries are appended to
                // the grid list and kept out of the values.
                String[] listPic = JsonUtils.fromJson(value, String[].class);
                mGridViewlistPic.addAll(Arrays.asList(listPic));
                continue;
            }

            values.put(key, value);
        }
        downLoadCustomer.setValues(values,true);
    }
    //endregion

    private void refreshGridView()
    {
        // With no pictures the grid is hidden entirely instead of showing an empty row.
        if (mGridViewlistPic.size() == 0)
        {
            mGridViewImages.setVisibility(View.GONE);
        }
        else
        {
            mGridViewImages.setVisibility(View.VISIBLE);
            // Each grid row is a third of the screen width. More than three pictures get two rows,
            // otherwise one, plus 10dp. At 1080px wide, 4 pictures give 720px
            // + 10dp and 3 pictures give 360px + 10dp.
            mGridViewImages.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (mGridViewlistPic.size() > 3 ? ScreenUtils.getWidthPixels() / 3 * 2 : ScreenUtils.getWidthPixels() / 3) + ScreenUtils.dip2px(10.0F)));
            mShowDetailImgsAdapter.refresh();
        }
    }


    /**
     * Runs a full data sync and finishes with RESULT_OK once it succeeds. When visitNow is set,
     * the result carries the ACTION_VISIT_NOW intent. On failure a dialog offers to retry, which
     * calls this method again with the same flag, or to give up.
     */
    private void startDataSyncAndShowWaitingProgrssDialog(final boolean visitNow)
    {
        SyncFullService.startFullSyncWithDialog(mContext, new SyncFullService.OnTaskFinishedListener()
        {
            @Override
            public void onTaskFinished(boolean isSuccess)
            {
                if(isSuccess)
                {
                    if(visitNow){
                        // The flag travels as the result intent's action, so the caller has to
                        // compare the action string rather than read an extra.
                        setResult(RESULT_OK,new Intent(CustomerDetailDownloadActivity.ACTION_VISIT_NOW));
                    }
                    else{
                        setResult(RESULT_OK);
                    }
                    finish();
                }
                else
                {
                    AlertDialog showDialog = new AlertDialog.Builder(mContext)
                            .setCancelable(false)
                            .setTitle("数据同步失败")
                            .setMessage("是否重新执行数据同步?\n不进行数据同步会导致店的数据不是最新.")
                            .setNegativeButton("算了不同步了", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // RESULT_FIRST_USER lets the caller tell giving up
                                    // apart from both OK and cancel.
                                    CustomerDetailDownloadActivity.this.setResult(RESULT_FIRST_USER);
                                    CustomerDetailDownloadActivity.this.finish();
                                }
                            })
                            .setPositiveButton("再同步试试", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    startDataSyncAndShowWaitingProgrssDialog(visitNow);
                                }
                            }).create();
                    showDialog.show();
                }
            }
        });
    }
}
