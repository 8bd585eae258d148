/*
 * Shows the customers on the route picked in the route list and, once the user confirms, records
 * that choice and opens the planned customer list. onCreate loads the customers for the route ID
 * from the intent into InnerAdapter, whose item count later becomes the saved customer count. The
 * confirm button reaches goToNextActivity either directly or through a checkbox dialog, depending
 * on a flag kept by DialogShowState. goToNextActivity saves one MS169 route use record and a new
 * set of MS19 visit plan rows, queues them all under a single form ID, and returns RESULT_OK to
 * the caller.
 */
package net.fentalio.vsfa.v104v.work;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.io.File;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseState;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v040v.review.MS19_VisitPlan_Entity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS169_RouteUseRecordEntity;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;

/**
 * 选择路线后展示客户清单页面
 */
public class WorkBySelectRouteDetailActivity extends VSfaBaseActivity implements View.OnClickListener{
    /**
     * These two keys hold the same strings as the same-named constants in
     * WorkBySelectRouteListActivity, which is what lets this screen read the extras that activity
     * puts.
     */
    public static final String EXTRA_KEY_STR_WORKTEMPLATE_ID = "当前工作模板TID";
    public static final String EXTRA_KEY_STR_SELECTED_ROUTE_TYPE = "选择的当日需要拜访的路线种类";
    public static final String EXTRA_KEY_STR_SELECTED_ROUTE_ID = "route_id";
    public static final String EXTRA_KEY_STR_SELECTED_ROUTE_NAME = "route_name";
    /**
     * Route TID from the launching intent; set in onCreate and used both to load the list and to
     * tag the saved records.
     */
    private String routeId;

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                // The flag is read from storage on each click and defaults to false when never
                // written, in which case the dialog is skipped.
                if (dialogShowState.getIsShowEnsureAlertDialog()){
                    initIsNextNoAlertDiaog();
                }else {
                    goToNextActivity();
                }

                break;
        }
    }
    private void goToNextActivity(){
        // When route data is stale the check has already shown a toast, set RESULT_OK and finished
        // this screen, so nothing is saved; that RESULT_OK also makes the route list close itself.
        if (WorkBySelectRouteListActivity.isRouteInfoLastSyncTimeout(mActivity)){
            return;
        }
        // One form ID ties the MS169 record, the MS19 rows and the upload service start together.
        String createForm = RandomUtils.getRrandomUUID();
        saveData2ms169(createForm);
        saveData2ms19(createForm);
        SyncService.startUploadDataService(mContext,"RouteInfo",createForm);

        Intent intent = new Intent(WorkBySelectRouteDetailActivity.this,CustomerListPlanRouteActivity.class);
        intent.putExtras(BundleHelper.getArgs(this));
        startActivity(intent);
        // RESULT_OK makes WorkBySelectRouteListActivity's onActivityResult finish it, so neither
        // selection screen stays behind the next screen.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Cancel only dismisses; confirm proceeds, and ticking the checkbox first stores false so
     * later clicks go straight on.
     */
    private void initIsNextNoAlertDiaog(){
        View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_with_checkbox,null);
        final CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
        new AlertDialog.Builder(this).setView(view).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cb.isChecked()){
                    dialogShowState.setIsShowEnsureAlertDialog(false);
                }
                goToNextActivity();
            }
        }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_by_select_route_detail);
        ((TextView) this.findViewById(R.id.txvTitle)).setText("请选择线路");
        this.findViewById(R.id.btnLeft).setOnClickListener(this);
        this.getButton(R.id.btnRight).setText("确认");
        this.getButton(R.id.btnRight).setOnClickListener(this);

        routeId = this.getIntent().getStringExtra(EXTRA_KEY_STR_SELECTED_ROUTE_ID);
        // The adapter's original item list loaded here is what saveData2ms169 counts.
        innerAdapter = new InnerAdapter(this, new WorkCustomerEntity.DAO(this).getCustomerListDetailByRouteId(routeId));
        getListView(R.id.listview).setAdapter(innerAdapter);
        getListView(R.id.listview).setEmptyView(this.findViewById(android.R.id.empty));
        // Registered only in onResumeNow and removed in onPause, so image broadcasts are handled
        // only while the screen is in front.
        mSyncDownBroadCast = new SyncDownImageCast();

    }

    /**
     * Builds one not-deleted record for the logged-in person and account with a new TID, the
     * route, template and type from the intent and the current time as visit date, saves it, then
     * queues it for upload by its TID.
     */
    private void saveData2ms169(String formID){
        MS169_RouteUseRecordEntity ms169_routeUseRecordEntity = new MS169_RouteUseRecordEntity();
        ms169_routeUseRecordEntity.setIsDelete("0");
        ms169_routeUseRecordEntity.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        ms169_routeUseRecordEntity.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        ms169_routeUseRecordEntity.setTID(RandomUtils.getRrandomUUID());
        ms169_routeUseRecordEntity.setRouteID(routeId);
        ms169_routeUseRecordEntity.setRouteName(getIntent().getStringExtra(EXTRA_KEY_STR_SELECTED_ROUTE_NAME));
        ms169_routeUseRecordEntity.setRouteType(this.getIntent().getStringExtra(EXTRA_KEY_STR_SELECTED_ROUTE_TYPE));
        ms169_routeUseRecordEntity.setWorkTemplateID(getIntent().getStringExtra(EXTRA_KEY_STR_WORKTEMPLATE_ID));
        ms169_routeUseRecordEntity.setVisitDate(VSfaInnerClock.getCurrentDateTime4DB());
        // A list holding 12 customers gives LineCusCount 12.
        ms169_routeUseRecordEntity.setLineCusCount(NumberFormatUtils.getInt(innerAdapter.getOriginaItems().size()));
        new MS169_RouteUseRecordEntity.Dao(this).saveSelectRoute(ms169_routeUseRecordEntity);
        SyncTaskManager.createUploadData(this, formID,"MS169_RouteUseRecord",ms169_routeUseRecordEntity.getTID());
    }

    /**
     * Every plan row returned for today is first marked deleted, saved and queued, and only then
     * are the chosen route's plan rows read, given new TIDs, saved and queued under the same form
     * ID. Any exception is rethrown unchecked, so goToNextActivity never reaches the upload
     * service or the next screen.
     */
    private void saveData2ms19(String formID) {
        try {
            MS19_VisitPlan_Entity.Dao ms19Dao = new MS19_VisitPlan_Entity.Dao(this);
            List<MS19_VisitPlan_Entity> todayVisitPlantCustomerList = ms19Dao.getTodayVisitPlantCustomerList();
            for (int i = 0; i < todayVisitPlantCustomerList.size(); i++) {
                MS19_VisitPlan_Entity entity = todayVisitPlantCustomerList.get(i);
                entity.setIsDelete("1");
            }
            ms19Dao.save(todayVisitPlantCustomerList);
            SyncTaskManager.createUploadData(formID,"MS19_VisitPlan","TID",todayVisitPlantCustomerList);

            List<MS19_VisitPlan_Entity> selectedList = ms19Dao.getCustomerListDetailByRouteId(routeId);
            for(MS19_VisitPlan_Entity record:selectedList)
            {
                // Upload records for these rows are keyed on the TID column, so each row gets its
                // own fresh key.
                record.setTID(RandomUtils.getRrandomUUID());
            }
            ms19Dao.save(selectedList);
            SyncTaskManager.createUploadData(formID,"MS19_VisitPlan","TID",selectedList);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private InnerAdapter innerAdapter;
    @Override
    protected void onPause() {
        LocalBroadcastUtils.unregisterReceiver(mSyncDownBroadCast);
        super.onPause();
    }

    @Override
    protected void onResumeNow() {
        LocalBroadcastUtils.registerReceiver(mSyncDownBroadCast,new IntentFilter(FILTERDOWNIMAGECAST));
        super.onResumeNow();
    }

    private SyncDownImageCast mSyncDownBroadCast;
    public class SyncDownImageCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the rows so convertView checks the photo files again and shows any that have
            // arrived.
            innerAdapter.refresh();
        }
    }
    public static final String FILTERDOWNIMAGECAST = "down_image_cast";

    /**
     * Keeps two boolean switches in the state storage BaseState opens under the name
     * DialogShowState; both read false until set, each setter commits immediately, and clearAll
     * wipes the whole store.
     */
    public static class DialogShowState extends BaseState
    {
        public DialogShowState()
        {
            super(dirName,dirName);
        }
        private static final String dirName = "DialogShowState";
        private static final String key_fun_isLoadLastOrderProduct = "IsLoadLastOrderProduct";
        private static final String key_fun_isNextShowDialog = "IsNextShowDialog";
        public static void clearAll(Context context)
        {
            clearStateDir(context, dirName);
        }

        public Boolean getIsLoadLastOrderProduct()
        {
            return mPreferences.getBoolean(key_fun_isLoadLastOrderProduct,false);
        }
        public void setIsLoadLastOrderProduct(boolean isLoadLastOrderProduct)
        {
            mEditor.putBoolean(key_fun_isLoadLastOrderProduct,isLoadLastOrderProduct).commit();
        }
        public Boolean getIsShowEnsureAlertDialog()
        {
            return mPreferences.getBoolean(key_fun_isNextShowDialog,false);
        }
        public void setIsShowEnsureAlertDialog(boolean isShowEnsureAlertDialog)
        {
            mEditor.putBoolean(key_fun_isNextShowDialog,isShowEnsureAlertDialog).commit();
        }
    }
    private final DialogShowState dialogShowState = new DialogShowState();

    class InnerAdapter extends BaseAdapterEx3<WorkCustomerEntity> {

        public InnerAdapter(Context context, List<WorkCustomerEntity> originalList) {
            super(context, R.layout.work_by_select_route_detail_item, originalList);
        }

        @Override
        public void convertView(ViewHolder vh, WorkCustomerEntity itemData) {
            // The literal string "null" is handled like an empty name, showing the no-photo image
            // instead of looking for a file called null.
            if ("null".equals(itemData.getCustormerImage())||TextUtils.isEmpty(itemData.getCustormerImage())){
                vh.getImageView(R.id.imgCustomerPhone).setImageResource(R.drawable.ic_no_photo_customer_selector);
            }else {
                // Photos are looked up by file name inside the image directory from VSfaConfig.
                File f = new File(VSfaConfig.getImageSDFile("").getAbsolutePath()+"/"+itemData.getCustormerImage());
                if (f.exists()){
                    ImageUtils.setImageViewBitmap(vh.getImageView(R.id.imgCustomerPhone),
                            VSfaConfig.getImageSDFile("").getAbsolutePath()+"/"+itemData.getCustormerImage());
                }else {
                    // A missing file shows the default photo and asks for a download of that name;
                    // the broadcast-driven refresh later lets the row show it.
                    vh.getImageView(R.id.imgCustomerPhone).setImageResource(R.drawable.ic_default_photo_selector);
                    SyncServiceDwonCustomerImage.startDownloadImage(mContext, itemData.getCustormerImage());
                }
            }
            vh.getTextView(R.id.txvCustomerName).setText(itemData.getCustomerName());
            vh.getTextView(R.id.txvNumber).setText(String.format("编号：%s", itemData.getCustomerNumber()));
            vh.getTextView(R.id.txvOwner).setText(String.format("归属：%s", itemData.getAccountName()));
            vh.getTextView(R.id.txvShopOwner).setText(String.format("店主：%s", itemData.getContactor()));
            vh.getTextView(R.id.txvPhone).setText(itemData.getContactorPhone());
        }
    }
}
