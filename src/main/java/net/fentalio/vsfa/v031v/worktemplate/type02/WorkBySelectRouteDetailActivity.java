/*
 * Shows the customers of one route chosen on the previous screen. On confirmation it records that
 * route as today's choice and opens the planned-route customer list. onCreate loads the route's
 * customers into InnerAdapter. The right button, sometimes after a confirmation dialog, calls
 * goToNextActivity, which runs saveData2ms169 and saveData2ms19 in one database transaction on a
 * background task and queues both under one shared upload id. While the screen is resumed, a local
 * broadcast refreshes the list so customer photos can appear.
 */
package net.fentalio.vsfa.v031v.worktemplate.type02;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseState;
import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v009v.float_helper.FloatHelper;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS169_RouteUseRecordEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS320_BlockEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v031v.worktemplate.type01.CustomerListPlanRouteActivity;
import net.fentalio.vsfa.v040v.review.MS19_VisitPlan_Entity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemDisplayConfig;

/**
 * 选择路线详细界面
 */
public class WorkBySelectRouteDetailActivity extends VSfaBaseActivity implements View.OnClickListener{
    /**
     * Intent extra keys, so callers must store values under these exact strings. saveData2ms169
     * reads back the route name, route type and work template id, and onCreate also passes the
     * route name to FloatHelper.
     */
    public static final String EXTRA_KEY_STR_SELECTED_ROUTE_TYPE = "选择的当日需要拜访的路线种类";
    public static final String EXTRA_KEY_STR_WORKTEMPLATE_ID = "当前工作模板TID";
    public static final String EXTRA_KEY_STR_SELECTED_ROUTE_ID = "route_id";
    public static final String EXTRA_KEY_STR_SELECTED_ROUTE_NAME = "route_name";
    /**
     * Set once in onCreate from the intent and read by the customer query and both save steps. It
     * is null if the extra is absent.
     */
    private String routeId;
    private InnerAdapter innerAdapter;
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btnLeft) {
            onBackPressed();
        } else if (viewId == R.id.btnRight) {
            // The stored flag defaults to false, so the dialog appears only after true has been
            // stored. Ticking its checkbox stores false, and from then on taps go straight to
            // saving.
            if (dialogShowState.getIsShowEnsureAlertDialog()) {
                initIsNextNoAlertDiaog();
            } else {
                goToNextActivity();
            }
        }
    }
    /**
     * Created in onCreate but registered only between onResumeNow and onPause, so no refresh
     * reaches it while the screen is in the background.
     */
    private SyncDownImageCast mSyncDownBroadCast;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_by_select_route_detail);
        ((TextView) findViewById(R.id.txvTitle)).setText("请选择线路");
        findViewById(R.id.btnLeft).setOnClickListener(this);
        final Button btnRight = getButton(R.id.btnRight);
        btnRight.setText("确认");
        btnRight.setOnClickListener(this);
        routeId = getIntent().getStringExtra(EXTRA_KEY_STR_SELECTED_ROUTE_ID);
        // The size of this list later becomes the route's customer count in saveData2ms169.
        innerAdapter = new InnerAdapter(this, new WorkCustomerEntity.DAO(this).getCustomerListDetailByRouteId(routeId));
        getListView(R.id.listView).setAdapter(innerAdapter);
        getListView(R.id.listView).setEmptyView(findViewById(android.R.id.empty));
        mSyncDownBroadCast = new SyncDownImageCast();

        // Passes the adapter count, so a route with no customers passes 0.
        FloatHelper.autoShowWhenOnRouteDetailShowed(getIntent().getStringExtra(EXTRA_KEY_STR_SELECTED_ROUTE_NAME),innerAdapter.getCount());
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResumeNow; every resume registers the receiver again.
        LocalBroadcastUtils.unregisterReceiver(mSyncDownBroadCast);
        super.onPause();
    }

    @Override
    protected void onResumeNow() {
        LocalBroadcastUtils.registerReceiver(mSyncDownBroadCast, new IntentFilter(FILTERDOWNIMAGECAST));
    }

    public static final String FILTERDOWNIMAGECAST = "down_image_cast";
    /**
     * A non-static inner class so that onReceive can reach innerAdapter. It ignores the intent's
     * content and rebinds every row, which reruns the photo checks in convertView.
     */
    public class SyncDownImageCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            innerAdapter.refresh();
        }
    }
    /**
     * Backed by persisted preferences, so the dialog choice outlives this activity instance.
     */
    private final DialogShowState dialogShowState = new DialogShowState();
    /**
     * Set before the background save starts and never cleared in this class, so any later tap on
     * this instance is rejected.
     */
    private boolean isHadSaved=false;
    private void goToNextActivity() {
        if(isHadSaved) {
            LogEx.w(WorkBySelectRouteDetailActivity.class.getSimpleName(), "将保存按钮置为不可用,居然还是不靠谱!还得通过isHadSaved变量来拦截重复点击");
            ToastEx.show("已经保存,不用重复点击.");
            return;
        }
        // When this check returns true, nothing is saved and neither the flag nor the button
        // changes, so the user can tap again.
        if(WorkBySelectRouteListActivity.isRouteInfoLastSyncTimeout(mActivity)){
            return;
        }
        // The flag and the disabled button are both set on the UI thread before the task starts,
        // which blocks a second save while one is running.
        isHadSaved = true;
        getButton(R.id.btnRight).setEnabled(false);
        showWaitingView("保存中……");
        new ParallelAsyncTask<Void, Void, Void>() {
            private boolean saveFailed = false;

            @Override
            protected Void doInBackground(Void[] params) {
                LogEx.i(mActivity.getClass().getSimpleName(), "保存用户选线信息=", routeId);
                try {
                    DBHelper.runInTransaction(new DBHelper.TransactionVoidRunnable() {
                        @Override
                        public void runInTransaction() {
                            // One id groups the upload records of this save: the MS169 row and
                            // both MS19 lists are queued under it, and the upload service is then
                            // started with it.
                            String upLoadID=RandomUtils.getRrandomUUID();
                            //1：记录用户选择的路线信息）
                            saveData2ms169(upLoadID);
                            //2：保存计划的客户
                            saveData2ms19(upLoadID);
                            //3:上传(注:故意最后运行,保证前两个数据存储完成过
                            SyncService.startUploadDataService(mContext,"RouteSelected",upLoadID);
                        }
                    });
                } catch (Exception e) {
                    // Failures are logged and flagged, so onPostExecute does not open the next
                    // screen or report success.
                    saveFailed = true;
                    LogEx.e(mActivity.getClass().getSimpleName(), "保存用户选线信息时出现未知异常", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // On failure the screen closes without calling setResult, so the caller gets the
                // default canceled result.
                if (saveFailed) {
                    ToastEx.show("保存失败,请重试.");
                    finish();
                    return;
                }
                //启动悬浮窗
                FloatHelper.autoShowWhenOnRouteSelected();
                //注意：此处不需要恢复按钮的可用状态,直接启动即可！
                Intent intent = new Intent(WorkBySelectRouteDetailActivity.this.mContext, CustomerListPlanRouteActivity.class);
                intent.putExtras(BundleHelper.getArgs(mContext));
                startActivity(intent);
                // RESULT_OK is set only on the success path, which lets the caller tell a
                // completed selection from a back press.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }.execute();
    }

    /**
     * Builds one route-use record with a fresh TID, the logged-in person and account, the current
     * date-time and the route details from the intent. It then saves the record and queues it for
     * upload under updateID. It runs inside the transaction on the background thread.
     */
    private void saveData2ms169(String updateID) {
        MS169_RouteUseRecordEntity entity = new MS169_RouteUseRecordEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        entity.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        entity.setRouteID(routeId);
        entity.setRouteName(getIntent().getStringExtra(EXTRA_KEY_STR_SELECTED_ROUTE_NAME));
        entity.setRouteType(getIntent().getStringExtra(EXTRA_KEY_STR_SELECTED_ROUTE_TYPE));
        entity.setWorkTemplateID(getIntent().getStringExtra(EXTRA_KEY_STR_WORKTEMPLATE_ID));
        entity.setVisitDate(VSfaInnerClock.getCurrentDateTime4DB());
        // Example: 12 customers in the adapter store "12"; a null list stores "0".
        entity.setLineCusCount(String.valueOf(innerAdapter.getOriginaItems() == null ? 0 : innerAdapter.getOriginaItems().size()));
        // Block, PinXiang and duty group fields are filled only when a block is found for the
        // route. Otherwise they keep the entity's defaults.
        MS320_BlockEntity block = new MS320_BlockEntity.DAO(mContext).getItemByRouteID(routeId);
        if (block!=null){
            entity.setBlockID(block.getTID());
            entity.setPinXiangID(block.getPinXiangID());
            entity.setDutyGroupID(block.getDutyGroupID());
        }
        new MS169_RouteUseRecordEntity.Dao(this).saveSelectRoute(entity);
        SyncTaskManager.createUploadData(this, updateID, "MS169_RouteUseRecord", entity.getTID());

    }

    /**
     * 逻辑删除今日计划拜访客户,并保存与routeId对应的计划客户信息
     */
    private void saveData2ms19(String updateID) {
        try {
            MS19_VisitPlan_Entity.Dao dao = new MS19_VisitPlan_Entity.Dao(this);
            // Every plan row for today is marked deleted rather than removed, so the deletion
            // itself is uploaded too.
            List<MS19_VisitPlan_Entity> originalList = dao.getTodayVisitPlantCustomerList();
            //logicallyDelete
            for (MS19_VisitPlan_Entity item : originalList) {
                item.setIsDelete("1");
            }
            dao.save(originalList);
            // Queued under the same updateID as the route record, keyed by TID.
            SyncTaskManager.createUploadData(updateID,"MS19_VisitPlan","TID",originalList);//显示标记逻辑删除


            // Example: if today had 3 plan rows and the route has 5 customers, the 3 rows are
            // saved with IsDelete "1", 5 rows with fresh TIDs are saved, and all 8 are queued for
            // upload.
            List<MS19_VisitPlan_Entity> selectedList = dao.getCustomerListDetailByRouteId(routeId);
            //每条计划客户使用新的TID
            for (MS19_VisitPlan_Entity item : selectedList) {
                // Fresh TIDs give each new row its own key, separate from the rows just marked
                // deleted, even when the same customer was already planned today.
                item.setTID(RandomUtils.getRrandomUUID());
            }
            dao.save(selectedList);
            SyncTaskManager.createUploadData(updateID,"MS19_VisitPlan", "TID",selectedList);
        } catch (Exception e) {
            // The checked exception is wrapped so it leaves the transaction runnable instead of
            // being swallowed here. The outer catch then logs it and marks the save as failed.
            throw new RuntimeException(e);
        }
    }

    private void initIsNextNoAlertDiaog() {
        final View alertDialogWithCheckBoxView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_with_checkbox, null);
        final CheckBox cb = (CheckBox) alertDialogWithCheckBoxView.findViewById(R.id.cb);
        new AlertDialog.Builder(this).setView(alertDialogWithCheckBoxView).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The checkbox counts only on the positive button. Cancel leaves the stored flag
                // unchanged and saves nothing.
                if (cb.isChecked()) {
                    dialogShowState.setIsShowEnsureAlertDialog(false);
                }
                goToNextActivity();
            }
        }).show();
    }
    //----------------------------------------------------------------------------------------------------------------
    public static class InnerAdapter extends BaseAdapterEx3<WorkCustomerEntity> {
        public InnerAdapter(Context context, List<WorkCustomerEntity> originalItems) {
            super(context, R.layout.work_by_select_route_detail_item, originalItems);
        }

        @Override
        public void convertView(ViewHolder holder, final WorkCustomerEntity itemData) {
            // An empty value and the literal text "null" both count as having no photo.
            if ("null".equals(itemData.getCustormerImage()) || TextUtils.isEmpty(itemData.getCustormerImage())) {
                holder.getImageView(R.id.imgCustomerPhone).setImageResource(R.drawable.ic_no_photo_customer_selector);
            } else {
                if (VSfaConfig.getImageSDFile(itemData.getCustormerImage()).exists()) {
                    ImageUtils.setImageViewBitmap(holder.getImageView(R.id.imgCustomerPhone), VSfaConfig.getImageSDFile(itemData.getCustormerImage()).getAbsolutePath());
                } else {
                    holder.getImageView(R.id.imgCustomerPhone).setImageResource(R.drawable.ic_default_photo_selector);
                    // Shows a placeholder and requests a download. The row updates when a
                    // FILTERDOWNIMAGECAST broadcast makes the activity refresh. Each rebind of a
                    // row whose file is still missing requests the download again.
                    SyncServiceDwonCustomerImage.startDownloadImage(mContext, itemData.getCustormerImage());
                }
            }

            holder.getTextView(R.id.txvCustomerName).setText(itemData.getCustomerName());
            // Indexes 0 to 3 choose which locally configured display string goes into each of the
            // four fields, looked up by customer id.
            holder.getTextView(R.id.txvNumber).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(0,itemData.getCustomerID()));
            holder.getTextView(R.id.txvOwner).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(1,itemData.getCustomerID()));
            holder.getTextView(R.id.txvShopOwner).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(2,itemData.getCustomerID()));
            holder.getTextView(R.id.txvPhone).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(3,itemData.getCustomerID()));
        }
    }
    //----------------------------------------------------------------------------------------------------------------
    public static class DialogShowState extends BaseState {
        private static final String dirName = "DialogShowState";


        public DialogShowState() {
            super(dirName,dirName);
        }

        public static void clearAll(Context context) {
            clearStateDir(context,dirName);
        }

        public Boolean getIsLoadLastOrderProduct() {
            // Returns false when nothing has been stored yet.
            return mPreferences.getBoolean("IsLoadLastOrderProduct", false);
        }
        public void setIsLoadLastOrderProduct(boolean value) {
            mEditor.putBoolean("IsLoadLastOrderProduct", value).commit();
        }

        public Boolean getIsShowEnsureAlertDialog() {
            // Read on every right-button tap; returns false until some code stores true.
            return mPreferences.getBoolean("IsNextShowDialog", false);
        }
        public void setIsShowEnsureAlertDialog(boolean value) {
            mEditor.putBoolean("IsNextShowDialog", value).commit();
        }

    }
}
