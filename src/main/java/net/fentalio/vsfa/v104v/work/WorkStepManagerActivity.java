/*
 * Runs one customer visit (a "work" session) as a series of tabbed step pages. It reads the work
 * template and optional customer from intent JSON and resolves the step group in initData.
 * getWorkStepConfigList turns each MS139 step row into a WorkStep, and a ViewPager with a
 * RadioGroup tab strip shows them. Before the pages are built, onCreate may run a GPS check
 * (takeGps), a GPS photo and a door photo, and each async result continues the chain until
 * initContent runs. Progress, scores, photos and the visit ids live in a WorkStepState keyed by
 * the template TID, and its IsWorking flag makes onCreate resume instead of start over. Saving
 * checks every step, then SaveAsyncTask writes all steps, the visit record, the score and the
 * photos in one DB transaction and queues them for upload.
 */
package net.fentalio.vsfa.v104v.work;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sylatia.datasync2.SyncTaskManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.gps.ValidLocationPicker;
import net.fentalio.framework.gps.ValidLocationReceivedListener;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.IStateManager;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaI18N;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v001v.common.WorkStep;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v006v.scan.ScanHelper;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v102v.customer.CustomerDetailFragment;
import net.fentalio.vsfa.v102v.customer.MS170_CustomerDimEntity;
import net.fentalio.vsfa.v102v.customer.comment.CustomerCommentManager;
import net.fentalio.vsfa.v102v.customer.cpr.NewCustomerCurrentDayStateManager;
import net.fentalio.vsfa.v102v.customer.upgrade_level.CustomerLevelUpgradeFragment;
import net.fentalio.vsfa.v102v.customer.upgrade_level.CustomerLevelUpgradeManager;
import net.fentalio.vsfa.v104v.work.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v104v.work.entity.MS139_WorkStepEntity;
import net.fentalio.vsfa.v104v.work.entity.MS140_WorkRecordEntity;
import net.fentalio.vsfa.v104v.work.entity.MS142_WorkRecordScoreEntity;
import net.fentalio.vsfa.v104v.work.entity.MS255_RepairVisitEntity;
import net.fentalio.vsfa.v104v.work.entity.RS27_CPRObjectGroup_CPRGroupEntity;
import net.fentalio.vsfa.v104v.work.entity.TS05_BLLPicEntity;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v104v.work.step.BeginVisitFragment;
import net.fentalio.vsfa.v104v.work.step.FinishVisitFragment;
import net.fentalio.vsfa.v104v.work.step.OrderFragment;
import net.fentalio.vsfa.v104v.work.step.OrderFragment_JML;
import net.fentalio.vsfa.v104v.work.step.OrderManager;
import net.fentalio.vsfa.v104v.work.step.OrderManager_JML;
import net.fentalio.vsfa.v104v.work.step.OrderNewFragment;
import net.fentalio.vsfa.v104v.work.step.OrderNewManager;
import net.fentalio.vsfa.v104v.work.step.asset.AssetFragment;
import net.fentalio.vsfa.v104v.work.step.asset.AssetManager;
import net.fentalio.vsfa.v104v.work.step.cpr.CprCollectMode;
import net.fentalio.vsfa.v104v.work.step.cpr.CprFragment;
import net.fentalio.vsfa.v104v.work.step.cpr.CprManager;
import net.fentalio.vsfa.v104v.work.step.cpr.CprSetFragment;
import net.fentalio.vsfa.v104v.work.step.cpr.CprSetManager;
import net.fentalio.vsfa.v104v.work.step.order.jml.OrderFragment_JML_FromCheXiao;
import net.fentalio.vsfa.v104v.work.step.order.jml.OrderFragment_JML_XLSB;
import net.fentalio.vsfa.v104v.work.step.order.jml.OrderManager_JML_FromCheXiao;
import net.fentalio.vsfa.v104v.work.step.order.jml.OrderManager_JML_XLSB;
import net.fentalio.vsfa.v113v.fee.jml.FeeFragment;

/**
 * Acts as its own page, tab, click and location listener, and as the IStateManagerMapper that step
 * fragments use to reach another step's state manager.
 */
public class WorkStepManagerActivity extends VSfaBaseActivity implements ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener, View.OnClickListener, IStateManagerMapper, ValidLocationReceivedListener {

    /**
     * Intent extra holding the selected customer as JSON. When it is absent, the visit has no
     * customer and every customer-dependent fixed step is dropped.
     */
    public static final String EXTRA_KEY_STR_CUSTOMER_ENTITY_JSON = "当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)";
    /**
     * Intent extra holding the work template as JSON. Nearly every method reads it through
     * getMS137_WorkTemplateEntity, so an activity started without it cannot build its state.
     */
    public static final String EXTRA_KEY_STR_WORK_TEMPLATE_ENTITY_JSON = "当前工作模版Entity对应的JSON";
    /**
     * Intent extra meant to flag an unplanned visit. isOutLine in this class reads the flag from
     * the customer entity instead.
     */
    public static final String EXTRA_KEY_BOOL_IS_OUTLINE = "是否是计划外的拜访";
    /**
     * Intent extra with a customer-group id. When it is present, initData looks up the step group
     * by this group instead of by customer id.
     */
    public static final String EXTRA_KEY_WORK_CUSTOMER_GROUP_ID_BY_DOWN = "通过搜索下载客户的中的工作客户组id";

    private static final String TAG = "WorkStepManagerActivity";
    /**
     * Request code that routes PhotoPanelActivity results back to onActivityResult_TAKE_PICTURE.
     */
    private static final int TAKE_PICTURE = 779;

    /**
     * Fragment argument key for the visit start time that getArgs creates once per visit.
     */
    public static final String ARGUMENTS_EXTRA_KEY_VISIT_START_TIME = "拜访的开始时间";

    /**
     * Fragment argument key for the visit record id that getArgs creates once per visit; the saved
     * MS140 record and its score reuse the same id.
     */
    public static final String ARGUMENTS_EXTRA_KEY_VISIT_RECORD_ID = "通过getArguments()传递过来的拜访记录（VisitRecord）对应KEY";

    /**
     * Fragment argument key for the located position stored by the GPS callbacks, so steps can
     * read where the visit was opened.
     */
    public static final String ARGUMENTS_EXTRA_KEY_CURRENT_LOCATION = "通过getArguments()传递的当前Location对应KEY";
    /**
     * Argument key holding each page's position; VisitPageAdapter.getFragmentInstance uses it to
     * find the attached fragment for an index.
     */
    public static final String ARGUMENTS_EXTRA_KEY_FRAGMENT_LOCATION = "每一个fragmnt当前位置";
    /**
     * Localized titles for the fixed steps, looked up by key in getWorkStep_Fixed.
     */
    private final VSfaI18N i18N = new VSfaI18N(this,
            "AppStr_VisitStep_BeginVisit_01",
            "AppStr_VisitStep_CustomerInfo_02",
            "AppStr_VisitStep_Sell_04",
            "AppStr_VisitStep_ReturnSales_05",
            "AppStr_VisitStep_Order_06",
            "AppStr_VisitStep_MakeCollections_07",
            "AppStr_VisitStep_FinishVisit_08",
            "AppStr_VisitStep_Cost_12",
            "AppStr_VisitStep_Reserve_13",
            "AppStr_VisitStep_Order_JML_15");
    private RadioGroup mTabGroup;
    private ViewPager mViewPager;

    /**
     * Visible steps in page order, built once by getWorkStepConfigList. Page index, tab order and
     * save order all follow this list.
     */
    private List<WorkStep> mWorkStepConfigList;
    private VisitPageAdapter mViewPageAdapter;
    private WorkStepState mState;
    private List<MS139_WorkStepEntity> mMS139_WorkStepEntityList;
    /**
     * Step key to step config, filled for every MS139 row including steps that get no page, so
     * isHadWorkStepKey can detect keys that have no page.
     */
    private HashMap<String, MS139_WorkStepEntity.WorkStepConfig> mWorkStepKeyAndConfigMap;
    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    /**
     * State-manager class to step, used by getStateManager. A later step with the same manager
     * class overwrites an earlier one.
     */
    private Map<Class<? extends IStateManager>, WorkStep> mStateManagerClassTypeAndWorkStepMap;
    private WorkCustomerEntity mCustomerEntity;
    private String mId_MS138_WorkStepGroup;
    private String mId_RS65_WorkTemplate_WorkStepGroup_CustomerGroup;
    private MS137_WorkTemplateEntity.GpsConfig mGpsConfig;
    /**
     * Cached ids of CPR groups that are always required; loaded on first use by
     * getRrequiredCprGroupIDList.
     */
    private List<String> listCprGroupId;
    /**
     * True while the camera screen is open. It is saved in the instance state so a recreated
     * activity waits for the photo result instead of building the pages.
     */
    private boolean IsTakingPhoto = false;

    /**
     * Stops a second save from starting while a confirm dialog or SaveAsyncTask is still pending;
     * reset when the user declines or validation fails.
     */
    private boolean isSaving=false;

    /**
     * Latest score per CPR group, summed by refreshAmount for the score label and written to
     * mState on exit so a resumed visit keeps its scores.
     */
    private Map<String/*CPRGroupID*/,String/*Score*/> mCprGroupAndItemScoreMap = new HashMap<>();

    /**
     * 清除本次拜访的临时缓存
     */
    private static void cleanWorkTempSavedData(WorkStepManagerActivity context,WorkStepState state,List<WorkStep> mWorkStepConfigList){
        // Clears each step's temporary data, then the shared state, template temp data, the
        // single-visit customer cache and the comment state. The record id is read from
        // context.mState, not from the state parameter. Any exception is logged, and the clear
        // calls after it are skipped.
        try {
            if (mWorkStepConfigList != null && mWorkStepConfigList.size() > 0) {
                for (WorkStep step : mWorkStepConfigList) {
                    step.clear();
                }
            }
            state.clear();
            WorkBaseStateManager.cleanWorkTempSavedData(context, context.getMS137_WorkTemplateEntity().getTID());
            MS170_CustomerDimEntity.SingleVisitCache.clear();
            CustomerCommentManager.clearVisitState(context.mState.getVisitRecordId());

        }catch (Exception e){
            LogEx.e("clean visit cache",e);
        }
    }
    private void addListener() {
        // The tab buttons have no position or width until the scroll view is laid out, so
        // restoring the last tab waits for the first layout. The listener removes itself so the
        // restore runs only once.
        getView(R.id.horizontalScrollView).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                getView(R.id.horizontalScrollView).removeOnLayoutChangeListener(this);

                restoreLastWorkStep();
            }
        });
    }

    private void cancelVisitAndFinish() {
        // Drops all temporary visit data, then returns RESULT_CANCELED so the caller knows nothing
        // was saved.
        cleanWorkTempSavedData(this,mState,mWorkStepConfigList);

        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    //通过fragment去设置tabButton的红点
    public void changeNotice(int i){
        // Only CPR steps get a red dot. It is shown while the step's check() returns any error and
        // removed once it returns none. Nothing happens while finishing or before the tab button
        // exists.
        RadioButton radioButton;

        WorkStep step = getWorkStepConfigList().get(i);
        if (step.ClassType != null && step.ClassType.getName().equals(CprFragment.class.getName())) {
            if (!isFinishing()&&step.TabButton != null) {
                radioButton = step.TabButton;
                List<String> errorList = step.check();
                if (errorList != null && errorList.size() != 0) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_oval_read_bg);
                    radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                } else {
                    radioButton.setCompoundDrawables(null, null, null, null);
                }
            }

        }
    }

    /**检查WorkStepGroup的配置，如果有错误就弹出提示，并不能使用启用拜访
     *
     * */
    private boolean checkDataConfigIsOk() {
        // All three config layers must be present: both ids that initData reads, at least one
        // MS139 row, and at least one step that gets a page. Otherwise onCreate cancels the visit.
        if(mId_MS138_WorkStepGroup==null
                ||mId_RS65_WorkTemplate_WorkStepGroup_CustomerGroup==null
                ||(getMS139_WorkStepEntityList().size()==0)) {
            ToastEx.makeTextAndShowLong("工作模版里MS138或RS65为空没有获取到拜访步骤相关信息.");
            return false;
        }

        if (getWorkStepConfigList().size() == 0) {
            ToastEx.makeTextAndShowLong("工作模版没有配置可显示的拜访步骤(例如采集GPS等就是不可显示的)");
            return false;
        }

        // The GPS config uses -1 for an unset field. Any of these six still at -1 while GPS is
        // enabled would send takeGps or onGpsException an invalid type.
        if(isGpsEnabled() && (getGPSConfig()==null
                ||getGPSConfig().getVisitNoGPSType()==-1
                ||getGPSConfig().getVisitPrecision()==-1f
                ||getGPSConfig().getVisitGpsTimeout()==-1
                ||getGPSConfig().getCustomerNoGPSKey()==-1
                ||getGPSConfig().getVisitValidDistance()==-1f
                ||getGPSConfig().getVisitInValidDistanceType()==-1)){
            ToastEx.makeTextAndShowLong("GPS配置有误，请联系客服");
            return false;
        }
        return true;
    }

    private void exitAfterSave() {
        // Scores go into the state first so they survive a temporary save or an activity restart.
        // Then every attached fragment saves its own page data.
        mState.setWorkScareAmount(mCprGroupAndItemScoreMap); // 保存商户评分
        List<Fragment> allFragments = getSupportFragmentManager().getFragments();
        if (allFragments != null) {
            for (Fragment fragment : allFragments) {
                if (fragment != null) {
                    ((WorkBaseFragment) fragment).onSave();
                }
            }
        }
    }

    private Bundle getArgs() {

        // Starts from a copy of the intent extras, so template, customer and group JSON reach
        // every step fragment.
        Bundle bundle = new Bundle(getIntent().getExtras());
        // The start time and record id are created only on the first call and kept in the state.
        // Every step built later, and a resumed visit, share the same pair.
        if (mState.getVisitStartTime() == null) {
            mState.setVisitStartTime(VSfaInnerClock.getCurrentDateTime4DB());
        }
        bundle.putString(ARGUMENTS_EXTRA_KEY_VISIT_START_TIME, mState.getVisitStartTime());
        if (mState.getVisitRecordId() == null) {
            mState.setVisitRecordId(RandomUtils.getRrandomUUID());
        }
        bundle.putString(ARGUMENTS_EXTRA_KEY_VISIT_RECORD_ID, mState.getVisitRecordId());
        // The location is null until a GPS fix arrives. initContent calls this again after
        // location so the step args carry the current value.
        bundle.putParcelable(ARGUMENTS_EXTRA_KEY_CURRENT_LOCATION, mState.getLocatedLocation());
        return bundle;
    }

    /**
     * Barcode items entered during this visit, set from outside this class.
     * onSave_ShowMaLiDiffInfo compares them with the previous visit's list.
     */
    private List<String> mCurrentMaLiItemList;

    public List<String> getCurrentMaLiItemList() {
        return mCurrentMaLiItemList;
    }

    public void setCurrentMaLiItemList(List<String> currentMaLiItemList) {
        this.mCurrentMaLiItemList = currentMaLiItemList;
    }

    public WorkCustomerEntity getCustomerEntity() {
        // Parsed once and cached. With no customer extra it returns null on every call, which
        // callers treat as a visit without a customer.
        if (mCustomerEntity == null) {
            if (!getIntent().hasExtra(EXTRA_KEY_STR_CUSTOMER_ENTITY_JSON)) {
                return null;
            }
            mCustomerEntity = JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_KEY_STR_CUSTOMER_ENTITY_JSON), WorkCustomerEntity.class);
        }
        return mCustomerEntity;
    }

    public String getCustomerID() {
        // Empty string rather than null when there is no customer, so SQL arguments and string
        // comparisons keep working.
        return getCustomerEntity() == null ? "" : getCustomerEntity().getCustomerID();
    }

    private String getCustomerName() {
        return getCustomerEntity() == null ? "" : getCustomerEntity().getCustomerName();
    }

    private String getCustomerNumber() {
        return getCustomerEntity() == null ? "" : getCustomerEntity().getCustomerNumber();
    }

    private MS137_WorkTemplateEntity.GpsConfig getGPSConfig() {
        // Cached on first access; stays null if the template has no config object.
        if (mGpsConfig == null && getMS137_WorkTemplateConfigObject() != null) {
            mGpsConfig = getMS137_WorkTemplateConfigObject().GPS;
        }
        return mGpsConfig;
    }

    private MS137_WorkTemplateEntity.ConfigObject getMS137_WorkTemplateConfigObject() {
        return getMS137_WorkTemplateEntity().getConfigObjectAsObject();
    }

    public final MS137_WorkTemplateEntity getMS137_WorkTemplateEntity() {
        // Parsed lazily from the intent JSON and then cached for the life of the activity.
        if (mMS137_WorkTemplateEntity == null) {
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_KEY_STR_WORK_TEMPLATE_ENTITY_JSON), MS137_WorkTemplateEntity.class);
        }
        return mMS137_WorkTemplateEntity;
    }

    private List<MS139_WorkStepEntity> getMS139_WorkStepEntityList() {
        // Loaded once for the step group id set in initData, and reused by both
        // getWorkStepConfigList and isHadWorkStepKey.
        if (mMS139_WorkStepEntityList != null) return mMS139_WorkStepEntityList;
        mMS139_WorkStepEntityList = new MS139_WorkStepEntity.DAO(this).get(mId_MS138_WorkStepGroup);
        return mMS139_WorkStepEntityList;
    }

    private MS142_WorkRecordScoreEntity getMS142_WorkRecordScoreEntity(MS140_WorkRecordEntity pVisitEntity) {
        // The score row reuses the visit record's TID as both its own TID and its WorkRecordID, so
        // the two rows are linked one to one.
        MS142_WorkRecordScoreEntity scoreEntity = new MS142_WorkRecordScoreEntity();
        scoreEntity.setTID(pVisitEntity.getTID());
        scoreEntity.setWorkRecordID(pVisitEntity.getTID());
        scoreEntity.setIsValid("1");
        scoreEntity.setStartDateTime(pVisitEntity.getStartDateTime());
        scoreEntity.setEndDateTime(pVisitEntity.getEndDateTime());
        // The self score is parsed back from the label text that refreshAmount wrote. For example,
        // "12.5分" becomes "12.5", and the fact score starts equal to it.
        scoreEntity.setSelfScore(getTextView(R.id.txvScore).getText().toString().replace("分", ""));
        scoreEntity.setFactScore(scoreEntity.getSelfScore());
        scoreEntity.setIsQcCheck("0");
        scoreEntity.setIsDelete("0");
        scoreEntity.setScoreStatus("01");
        return scoreEntity;
    }

    private String getPlanRouteID() {
        return getCustomerEntity() == null ? "" : getCustomerEntity().getRoutePlanID();
    }

    private String getRouteID() {
        return getCustomerEntity() == null ? "" : getCustomerEntity().getRouteID();
    }

    private List<String> getRrequiredCprGroupIDList() {
        if (listCprGroupId != null) return listCprGroupId;
        // Loaded once from a fixed SQL resource. getWorkStep_Cpr marks a CPR step required when
        // its group id is in this list.
        listCprGroupId = DBHelper.getStringList(DBHelper.getCursor(R.string.sql_get_required_crp_groups_id));
        return listCprGroupId;
    }
    @Override
    public <T extends IStateManager> T getStateManager(Class<T> stateManagerClass) {
        // Returns null both before getWorkStepConfigList has built the map and when no visible
        // step uses the requested manager class. Callers must handle null.
        if (mStateManagerClassTypeAndWorkStepMap == null || mStateManagerClassTypeAndWorkStepMap.isEmpty())
            return null;
        WorkStep workStep = mStateManagerClassTypeAndWorkStepMap.get(stateManagerClass);
        if (workStep == null) return null;
        // Unchecked cast: the map key is the same class as T, so the step's manager has that type.
        return (T) workStep.getStateManager();
    }

    public final TS05_BLLPicEntity getTakedDoorPhotoEntity() {
        return mState.getTakedDoorPhotoEntity();
    }
    public final void setTakedDoorPhotoEntity(TS05_BLLPicEntity takedDoorPhotoEntity) {
        mState.setTakedDoorPhotoEntity(takedDoorPhotoEntity);
    }

    private MS140_WorkRecordEntity getVisitEntity() {
        // Builds the MS140 visit record that is saved at the end. Its TID is the record id created
        // in getArgs, and it takes account and person from the logged-in user.
        MS140_WorkRecordEntity entity = new MS140_WorkRecordEntity();
        entity.setTID(mState.getVisitRecordId());
        entity.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        entity.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        entity.setPersonName(VSfaApplication.getInstance().getLoginEntity().getPersonName());
        WorkCustomerEntity customerEntity=getCustomerEntity();
        if (customerEntity != null) {
            entity.setRouteID(customerEntity.getRouteID());
            entity.setRoutePlanID(customerEntity.getRoutePlanID());
        }
        entity.setCustomerID(getCustomerID());
        entity.setCustomerName(getCustomerName());
        entity.setIsOutLine(isOutLine() ? "1" : "0");
        // For an unplanned visit, today's plan is checked. Work type "01" looks for a route visit
        // plan and "02" for a route assignment, and a match links the record to it and clears the
        // unplanned flag.
        if(isOutLine()){
            //如果员工处理计划外客户的拜访了,就看下今天是否有该客户的拜访计划,如果有了,就需要把拜访记录的关联到这个拜访计划上.
            if(getMS137_WorkTemplateEntity().getWorkTypeKey().equals("01")){
                //[线路拜访计划]
                Object obj=DBHelper.getScalar(R.string.sql_check_outLine_visit_plan_new, getCustomerID(),VSfaInnerClock.getCurrentDateTime4DB(), getMS137_WorkTemplateEntity().getTID());
                if (obj != null) {
                    entity.setRoutePlanID((String) obj);
                    entity.setIsOutLine("0");
                }
            }else if(getMS137_WorkTemplateEntity().getWorkTypeKey().equals("02")){
                //[线路分配]
                Object obj=DBHelper.getScalarByArgs(R.string.sql_check_outLine_route_plan,getCustomerID(),getMS137_WorkTemplateEntity().getTID(),VSfaInnerClock.getCurrentDateTime4DB());
                if (obj != null) {
                    entity.setRouteID((String) obj);
                    entity.setIsOutLine("0");
                }
            }
        }
        entity.setIsDelete("0");
        entity.setStartDateTime(mState.getVisitStartTime());
        entity.setEndDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setRemark(mState.getVisitNote());
        LocationEx locatedLocation = mState.getLocatedLocation();
        // Coordinates are stored only when both longitude and latitude are positive, so a failed
        // or empty fix leaves the record without position.
        if (locatedLocation != null
                && locatedLocation.getLongitude() > 0
                && locatedLocation.getLatitude() > 0) {
            entity.setAccuracy(String.valueOf(locatedLocation.getAccuracy()));
            entity.setLNG(String.valueOf(locatedLocation.getLongitude()));
            entity.setLAT(String.valueOf(locatedLocation.getLatitude()));
            if (locatedLocation.isHadAddress()) {
                entity.setLocation(locatedLocation.getAddress());
            }
        }
        entity.setPhoneModel(Utils.getPhoneModel());
        entity.setWorkDate(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setWorkTemplateID(getMS137_WorkTemplateEntity().getTID());
        entity.setRS65ID(mId_RS65_WorkTemplate_WorkStepGroup_CustomerGroup);
        entity.setWorkStepGroupID(mId_MS138_WorkStepGroup);

        //当天的计划外客户ID里有这个拜访的客户时,就把这个拜访设置成计划外的
        List<String> newCustomerIdList=new NewCustomerCurrentDayStateManager(this).getCustomerIdList();
        // A customer created today is forced back to unplanned ("1"), even if the plan lookup
        // above had set "0".
        if(newCustomerIdList!=null && newCustomerIdList.contains(getCustomerID())){
            entity.setIsOutLine("1");
        }


        return entity;
    }
    public final String getVisitNote() {
        return mState.getVisitNote();
    }
    public final void setVisitNote(String visitNote) {
        mState.setVisitNote(visitNote);
    }

    private List<WorkStep> getWorkStepConfigList() {
        // Built once. One pass over the MS139 rows fills the step list, the key-to-config map and
        // the manager-class map together.
        if (mWorkStepConfigList != null) return mWorkStepConfigList;
        mWorkStepConfigList = new ArrayList<>(getMS139_WorkStepEntityList().size());
        mWorkStepKeyAndConfigMap = new HashMap<>(getMS139_WorkStepEntityList().size());
        mStateManagerClassTypeAndWorkStepMap = new HashMap<>(getMS139_WorkStepEntityList().size());
        WorkStep step=null;
        for (MS139_WorkStepEntity stepEntity : getMS139_WorkStepEntityList()) {
            step = null;
            mWorkStepKeyAndConfigMap.put(stepEntity.getWorkStepKey(), stepEntity.getConfig());
            String workStepTypeKey=stepEntity.getWorkStepTypeKey();
            // Step type "01" is a fixed page chosen by step key, "02" is a single CPR group and
            // "03" is a CPR set. Unknown types are logged and skipped.
            switch(workStepTypeKey){
                case "01"://固定步骤
                    step = getWorkStep_Fixed(stepEntity);
                    break;
                case "02"://采集项
                    step = getWorkStep_Cpr(stepEntity);
                    break;
                case "03"://采集项组
                    step = getWorkStep_CprSet(stepEntity);
                    break;
                default:
                    LogEx.e("未知的WorkStepTypeKey", stepEntity.getWorkStepTypeKey());
                    break;
            }
            // A null step means the row has no page, for example a fixed step needing a customer
            // when none was given.
            if (step == null) {
                continue;
            }
            mWorkStepConfigList.add(step);
            // Steps without a state manager, such as begin and finish visit, are shown but cannot
            // be reached through getStateManager.
            if (step.StateManagerClassType == null) {
                continue;
            }
            mStateManagerClassTypeAndWorkStepMap.put(step.StateManagerClassType, step);
        }
        return mWorkStepConfigList;
    }

    private WorkStep getWorkStep_Cpr(MS139_WorkStepEntity stepEntity) {
        // The step key of a CPR step is the id of an RS27 row. Without that row the step is logged
        // and left out.
        RS27_CPRObjectGroup_CPRGroupEntity cprEntity = new RS27_CPRObjectGroup_CPRGroupEntity.DAO(this).getByRs27Id(stepEntity.getWorkStepKey());
        if (cprEntity == null) {
            LogEx.e("RS27_CPRObjectGroup_CPRGroupEntity为空", stepEntity);
            return null;
        }

        WorkStep step = new WorkStep(this, getMS137_WorkTemplateEntity().getTID());
        step.ID = stepEntity.getWorkStepKey();
        step.Title = cprEntity.getGroupName();
        step.TitleResId = R.string.title_Cpr;
        step.ClassType = CprFragment.class;
        step.StateManagerClassType = CprManager.class;
        step.Args = new Bundle(this.getArgs());
        // The serialized RS27 row is the argument that tells CPR pages apart.
        // onSave_EnsureLastWorkStepHadSaved compares it to find the right fragment, because every
        // CPR step uses the same fragment class.
        step.Args.putString("接收“管理者界面”传递过来的参数对象的JSON数据", JsonUtils.toJson(cprEntity));
        step.Args.putString("MS139_WorkStepEntity JSON Entity", JsonUtils.toJson(stepEntity));
        // A CPR step is required if its mode is the required one or its group is in the
        // always-required list.
        if (stepEntity.getConfig().getModeKey() == CprCollectMode.MODE_02_对象可选_必填
                || getRrequiredCprGroupIDList().contains(cprEntity.getCPRGroupID())) {
            step.Required = true;
            // -1 means no value has been stored for this step yet. Setting 0 marks it as required
            // but unseen, and a 1 from an earlier session is kept.
            if (mState.getStepHadShowed(step.ID) == -1) {
                mState.putStepHadShowed(step.ID, 0);
            }
        }
        return step;
    }

    private WorkStep getWorkStep_CprSet(MS139_WorkStepEntity stepEntity) {

        WorkStep step = new WorkStep(this, getMS137_WorkTemplateEntity().getTID());
        step.ID = stepEntity.getWorkStepKey();
        // The CPR set name comes from the database; a missing name becomes a non-null value via
        // valueOfNoNull instead of a null title.
        step.Title = TextUtils.valueOfNoNull(DBHelper.getStringByArgs(R.string.sql_get_cpr_set_name_by_id, stepEntity.getWorkStepKey()));
        step.ClassType = CprSetFragment.class;
        step.StateManagerClassType = CprSetManager.class;
        step.Args = new Bundle(this.getArgs());
        step.Args.putString("MS139_WorkStepEntity JSON Entity", JsonUtils.toJson(stepEntity));

        return step;
    }

    private WorkStep getWorkStep_Fixed(MS139_WorkStepEntity stepEntity) {
        WorkStep step = null;
        // Customer-dependent steps break out with no step when the visit has no customer. Keys 08,
        // 17 and 25 are always built.
        switch (stepEntity.getWorkStepKey()) {
            case "01":
                if (getCustomerEntity() == null) break;
                step = new WorkStep(this, getMS137_WorkTemplateEntity().getTID());
                step.Title = i18N.getValue("AppStr_VisitStep_BeginVisit_01");
                step.TitleResId = R.string.title_BeginVisit;
                step.ClassType = BeginVisitFragment.class;
                // The step id comes from the fragment class hash, so keys "21" and "24", which
                // share one class, also share one id and one shown/unshown flag.
                step.ID = String.valueOf(step.ClassType.hashCode());
                break;
            case "02"://客户信息
                if (getCustomerEntity() == null) break;
                step = new WorkStep(this, getMS137_WorkTemplateEntity().getTID());
                step.Title = i18N.getValue("AppStr_VisitStep_CustomerInfo_02");
                step.TitleResId = R.string.title_CustomerInfo;
                step.ClassType = CustomerDetailFragment.class;
                step.ID = String.valueOf(step.ClassType.hashCode());
                break;
            case "12":
                if(getCustomerEntity()==null)break;
                step = new WorkStep(this, getMS137_WorkTemplateEntity().getTID());
                step.Title = i18N.getValue("AppStr_VisitStep_Cost_12");
                step.TitleResId=R.string.title_FeeArgeeMent;
                step.ClassType=FeeFragment.class;
                step.ID = String.valueOf(step.ClassType.hashCode());
                step.StateManagerClassType = null;
                break;
            case "06":
                if(getCustomerEntity()==null)break;
                step = new WorkStep(this, getMS137_WorkTemplateEntity().getTID());
                step.Title = i18N.getValue("AppStr_VisitStep_Order_06");
                step.TitleResId=R.string.title_Order;
                step.ClassType = OrderFragment.class;
                step.ID = String.valueOf(step.ClassType.hashCode());
                step.StateManagerClassType = OrderManager.class;
                break;
            case "18":
                if(getCustomerEntity()==null)break;
                step = new WorkStep(this, getMS137_WorkTemplateEntity().getTID());
                step.TitleResId=R.string.title_New_Order;
                step.ClassType = OrderNewFragment.class;
                step.ID = String.valueOf(step.ClassType.hashCode());
                step.StateManagerClassType = OrderNewManager.class;
                break;
            case "15":
                if(getCustomerEntity()==null)break;
                step = new WorkStep(this, getMS137_WorkTemplateEntity().getTID());
                step.Title = i18N.getValue("AppStr_VisitStep_Order_JML_15");
                step.TitleResId=R.string.title_Order_jml;
                step.ClassType = OrderFragment_JML.class;
                step.ID = String.valueOf(step.ClassType.hashCode());
                step.StateManagerClassType = OrderManager_JML.class;
                break;
            case "20":
                if(getCustomerEntity()==null)break;
                step = new WorkStep(this, getMS137_WorkTemplateEntity().getTID());
                step.Title = i18N.getValue("AppStr_VisitStep_Order_JML_15");
                step.TitleResId=R.string.title_Order_jml;
                step.ClassType = OrderFragment_JML_FromCheXiao.class;
                step.ID = String.valueOf(step.ClassType.hashCode());
                step.StateManagerClassType = OrderManager_JML_FromCheXiao.class;
                break;
            case "21":
            case "24":
                if(getCustomerEntity()==null)break;
                step = new WorkStep(this, getMS137_WorkTemplateEntity().getTID());
                // This title key is not among the keys passed to i18N above.
                step.Title = i18N.getValue("AppStr_VisitStep_Order_JML_21");
                step.TitleResId=R.string.title_Order_jml;
                step.ClassType = OrderFragment_JML_XLSB.class;
                step.ID = String.valueOf(step.ClassType.hashCode());
                step.StateManagerClassType = OrderManager_JML_XLSB.class;
                break;
            case "08":
                step = new WorkStep(this, getMS137_WorkTemplateEntity().getTID());
                step.Title = i18N.getValue("AppStr_VisitStep_FinishVisit_08");
                step.TitleResId = R.string.title_FinishVisit;
                step.ClassType = FinishVisitFragment.class;
                step.ID = String.valueOf(step.ClassType.hashCode());
                break;
            case "17":
                step = new WorkStep(this, getMS137_WorkTemplateEntity().getTID());
                step.TitleResId = R.string.title_Asset;
                step.ClassType = AssetFragment.class;
                step.ID = String.valueOf(step.ClassType.hashCode());
                step.StateManagerClassType = AssetManager.class;
                break;
            case "25":
                step = new WorkStep(this, getMS137_WorkTemplateEntity().getTID());
                step.TitleResId = R.string.title_CustomerLevelUpgrade;
                step.ClassType = CustomerLevelUpgradeFragment.class;
                step.ID = String.valueOf(step.ClassType.hashCode());
                step.StateManagerClassType = CustomerLevelUpgradeManager.class;
                break;
            // These keys stand for work done outside the pager (for example "11" is checked by
            // isTakeDoorPhotoEnabled), so they produce no page.
            case "03":
            case "04":
            case "05":
            case "07":
            case "09":
            case "10":
            case "11":
            case "13":
            case "14":
                //这些步骤不作为单独的页面显示
                break;
            default:
                LogEx.e("未知的固化拜访步骤WorkStepKey", stepEntity.getWorkStepKey());
                break;
        }
        if (step != null) {
            // Args are added only to built steps: the shared visit args plus the serialized MS139
            // row.
            step.Args = new Bundle(this.getArgs());
            step.Args.putString("MS139_WorkStepEntity JSON Entity", JsonUtils.toJson(stepEntity));
        }
        return step;
    }

    private void initContent() {
        // mViewPager is set only here, so a second call would add duplicate tabs. The stack trace
        // is logged and the call ignored.
        if (mViewPager != null) {
            LogEx.e("initContent ●﹏●", "是谁！居然想重复调用我！赶紧好好检查代码去！", Thread.currentThread().getStackTrace());
            return;
        }
        ScanHelper.startScanService(this);
        // With a single step, that page is also the last one, so saving is enabled at once. With
        // more steps, onPageSelected enables it on the last page.
        getView(R.id.btnRight).setEnabled(getWorkStepConfigList().size() == 1);
        getView(R.id.btnRight).setOnClickListener(this);
        getView(R.id.btnRight).setBackgroundResource(getWorkStepConfigList().size() == 1 ? R.drawable.primary_button_bg_selector : 0);
        getView(R.id.txvRight).setVisibility(getWorkStepConfigList().size() == 1 ? View.VISIBLE : View.GONE);
        // Each step page is a fragment inflated by VisitPageAdapter. The score label starts at
        // "0分", and refreshAmount then replaces it with any scores restored in initData.
        getTextView(R.id.txvScore).setTextSize(getWorkStepConfigList().size() == 1 ? 16 : 20);
        getTextView(R.id.txvScore).setVisibility(View.VISIBLE);
        getTextView(R.id.txvScore).setText("0分");
        refreshAmount();
        if (getWorkStepConfigList().size() == 1) {
            getTextView(R.id.txvScore).setTextColor(getResources().getColor(R.color.listnormal));
        }
        mViewPager = (ViewPager) findViewById(R.id.viewPager1);
        mViewPager.addOnPageChangeListener(this);

        // Keeps up to four pages on each side alive, so leaving and returning to nearby steps does
        // not recreate their fragments.
        mViewPager.setOffscreenPageLimit(4);

        mTabGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        mTabGroup.setOnCheckedChangeListener(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
        for (WorkStep step : getWorkStepConfigList()) {
            RadioButton rb = (RadioButton) inflater.inflate(R.layout.work_manager_step_tab_item, this.mTabGroup, false);
            if (step.Title == null) {
                rb.setText(step.TitleResId);
            } else {
                rb.setText(step.Title);
            }
            // The tag links the radio button back to its step; onCheckedChanged uses it to find
            // the page index.
            rb.setTag(step);
            step.TabButton = rb;
            // A required tab gets a red dot unless it was already shown (flag 1) and its check()
            // now returns no errors. Steps not yet shown always get the dot.
            if (step.Required) {
                boolean isFinished = false;
                if (mState.getStepHadShowed(step.ID) == 1) {
                    List<String> errorList = step.check();
                    isFinished = errorList == null || errorList.size() == 0;
                }
                if (!isFinished) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_oval_read_bg);
                    rb.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                } else {
                    rb.setCompoundDrawables(null, null, null, null);
                }
            }
            this.mTabGroup.addView(rb, lp);
            if (step.Args != null) {
                // Overwrites the step's earlier args with fresh visit args, which now include the
                // location found by the GPS step.
                step.Args.putAll(getArgs());
            }
        }
        mViewPager.setAdapter(mViewPageAdapter = new VisitPageAdapter(this, getWorkStepConfigList(), getArgs()));
        // -1 means a fresh visit: the first tab is checked and marked shown, and any customer
        // comment reminder is shown. Otherwise the last page is restored after layout.
        if(mState.getLastPageSelectedIndex()==-1){
            mState.setLastPageSelectedIndex(0);
            WorkStep step = getWorkStepConfigList().get(0);
            step.TabButton.setChecked(true);
            mState.putStepHadShowed(step.ID, 1);
            CustomerCommentManager.showReminder(mContext, getCustomerID());
        }else{
            // Build.VERSION below 11 has no layout-change listener API, so the restore is simply
            // delayed by 100 ms.
            if (Build.VERSION.SDK_INT < 11) {
                getView(R.id.horizontalScrollView).postDelayed(new Runnable() {
                                                                   @Override
                                                                   public void run() {
                                                                       restoreLastWorkStep();
                                                                   }
                                                               },
                        100);
            }else {
                addListener();
            }
        }

    }

    private void initData() {
        // The state is keyed by template TID, so a visit left open on the same template is resumed
        // from it.
        mState = new WorkStepState(getMS137_WorkTemplateEntity().getTID());

        // Scores saved by exitAfterSave are loaded back so the total survives a temporary exit.
        Map<String, String> workScare = mState.getWorkScareAmount();
        if (workScare != null) {
            mCprGroupAndItemScoreMap.putAll(workScare);
        }


        String strGroupId = getIntent().getStringExtra(EXTRA_KEY_WORK_CUSTOMER_GROUP_ID_BY_DOWN);

        List<KeyValueEntity> list;
        if (!TextUtils.isEmpty(strGroupId)) {
            // The query returns rows with RS65 id as key and MS138 step-group id as value. The
            // group from the search-download path takes priority over the customer's own group.
            list = DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs(R.string.sql_get_rs65_and_ms138_id_by_group_id,
                    getMS137_WorkTemplateEntity().getTID(),
                    strGroupId));
        } else {
            list = DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs(R.string.sql_get_rs65_and_ms138_id,
                    getMS137_WorkTemplateEntity().getTID(),
                    getCustomerID()));
        }

        // When nothing matches, both ids stay null and checkDataConfigIsOk rejects the visit.
        if(list==null || list.size()==0) return;
        mId_RS65_WorkTemplate_WorkStepGroup_CustomerGroup = list.get(0).getKey();
        mId_MS138_WorkStepGroup = list.get(0).getValue();
    }

    public boolean isGpsEnabled() {
        // False when the template has no GPS section, which skips both the location check and the
        // GPS config validation.
        return getGPSConfig() != null && getGPSConfig().IsEnabled();
    }

    public boolean isHadWorkStepKey(String workStepKey) {
        // Builds the key map directly when called before getWorkStepConfigList, for example from
        // onCreate_Restore.
        if(mWorkStepKeyAndConfigMap==null) {
            mWorkStepKeyAndConfigMap = new HashMap<>(getMS139_WorkStepEntityList().size());
            for (MS139_WorkStepEntity stepEntity : getMS139_WorkStepEntityList()) {
                mWorkStepKeyAndConfigMap.put(stepEntity.getWorkStepKey(), stepEntity.getConfig());
            }
        }
        return mWorkStepKeyAndConfigMap.containsKey(workStepKey);
    }
    public boolean isOutLine() {
        // A visit without a customer counts as unplanned.
        return getCustomerEntity() == null || getCustomerEntity().isOutLine();
    }

    /**
     * 根据RS65配置的拜访步骤是否需要采集门头
     */
    public boolean isTakeDoorPhotoEnabled() {
        return isHadWorkStepKey("11");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_PICTURE) {
            onActivityResult_TAKE_PICTURE(resultCode, data);
        }
    }

    protected void onActivityResult_TAKE_PICTURE(int resultCode, Intent data) {
        // Cleared first, so even a cancelled camera result ends the "taking photo" wait that
        // onCreate_Restore checks.
        IsTakingPhoto = false;
        // A cancelled camera or an empty photo list asks whether to retake or cancel the visit,
        // and the pages stay unbuilt.
        if (resultCode != RESULT_OK) {
            showWarningQuitOrReTakePhotoDialog();
            // 进入提示是继续拍照还是退出
            return;
        }
        PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
        if (photoPanelArgs.PhotoList == null || photoPanelArgs.PhotoList.isEmpty()) {
            showWarningQuitOrReTakePhotoDialog();
            // 进入提示是继续拍照还是退出
            return;
        }
        TS05_BLLPicEntity entity = new TS05_BLLPicEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        // Only the first photo is used; takePhoto allows one photo per session.
        entity.setPhotocURL(photoPanelArgs.PhotoList.get(0).getOriginalPath());
        entity.setPhotoDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        // The photo request type decides where the photo goes. "11" is the door photo (stored as
        // type "04"), after which the pages are built. "10" is the GPS photo (stored as type
        // "03"), after which the door photo may still be needed.
        switch (mState.getLastTakePhotoType()) {
            case "11":
                entity.setPhotoType("04");
                mState.setTakedDoorPhotoEntity(entity);
                ToastEx.show(R.string.info_TakeDoorPictureSuccess);
                initContent();
                break;
            case "10":
                entity.setPhotoType("03");
                mState.setTakedGpsPhotoEntity(entity);
                ToastEx.show(R.string.info_TakeGpsPictureSuccess);
                tryTakeDoorPhotoOrInitContent();
                break;
            default:
                LogEx.e(this.getClass().getName(), "onActivityResult 返回的拍照类型异常；mState：", mState.getLastTakePhotoType());
                // 进入提示是继续拍照还是退出
                showWarningQuitOrReTakePhotoDialog();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tab to page: the checked button's tag is its WorkStep, and its index in the step list is
        // the page position.
        mViewPager.setCurrentItem(getWorkStepConfigList().indexOf(group.findViewById(checkedId).getTag()), true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                showWarningQuitDialog();
                break;
            case R.id.btnRight:
                // Disabling covers only the synchronous part of the save. Repeated saves after a
                // dialog or async task has started are blocked by isSaving.
                getView(R.id.btnRight).setEnabled(false);
                onSaveClick();
                getView(R.id.btnRight).setEnabled(true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initData must set the step-group ids before checkDataConfigIsOk and
        // before any step list is built.
        super.onCreate(savedInstanceState);
        initData();
        if(!checkDataConfigIsOk()){
            cancelVisitAndFinish();
            finish();
            return;
        }
        this.setContentView(R.layout.work_step_manager);
        this.findViewById(R.id.btnLeft).setOnClickListener(this);
        if (getCustomerEntity() == null) {
            getTextView(R.id.txvTitle).setText(getMS137_WorkTemplateEntity().getWorkTemplateName());
        } else {
            getTextView(R.id.txvTitle).setText(String.format("%s(%s)", getMS137_WorkTemplateEntity().getWorkTemplateName(), getCustomerName()));
        }
        // Saving is disabled until initContent or onPageSelected shows the last step.
        getView(R.id.btnRight).setEnabled(false);
        getView(R.id.btnRight).setBackgroundResource(0);
        getView(R.id.txvRight).setVisibility(View.GONE);
        // A visit still marked as working in the state resumes where it stopped, instead of
        // re-running GPS and clearing the steps.
        if (mState.getIsWorking()) {
            onCreate_Restore(savedInstanceState);
        } else {
            onCreate_New();
        }
    }

    private void onCreate_New() {
        // Remembers which customer and route this visit belongs to, then marks the visit as in
        // progress so a restart takes the restore path.
        mState.setLastVisitCustomerID(getCustomerID());
        mState.setLastVisitCustomerName(getCustomerName());
        mState.setLastVisitCustomerIsOutLine(isOutLine());
        mState.setLastVisitRouteID(getRouteID());
        mState.setLastVisitPlanRouteID(getPlanRouteID());
        mState.setIsWorking(true);

        // Clears any step data left from an earlier visit on the same template before the pages
        // are shown.
        for (WorkStep step : getWorkStepConfigList()) {
            step.clear();
        }
        // The chain is takeGps, then the location callbacks, then the optional GPS and door
        // photos, then initContent.
        if (isGpsEnabled()) {
            takeGps();
        } else {
            tryTakeDoorPhotoOrInitContent();
        }
    }

    private void onCreate_Restore(Bundle savedInstanceState) {
        // After a process restart with the camera open, do nothing here;
        // onActivityResult_TAKE_PICTURE will continue the chain when the photo returns.
        if (savedInstanceState != null) {
            IsTakingPhoto = savedInstanceState.getBoolean("IsTakingPhoto");
            if (IsTakingPhoto) return;
        } else {
            if (mState.getLastTakePhotoType() != null) {
                // A GPS photo was required but never stored, so it is taken again before the pages
                // appear.
                if (mState.getLastTakePhotoType().equals("10") && mState.getTakedGpsPhotoEntity() == null) {
                    takeGpsPhoto();
                    return;
                }
            }
            // A door photo is required by the step config but missing, so it is taken before the
            // pages appear.
            if (isTakeDoorPhotoEnabled() && getTakedDoorPhotoEntity() == null) {
                takeDoorPhoto();
                return;
            }
        }
        initContent();
    }

    @Override
    protected void onDestroy() {
        // Stops the scan service started in initContent.
        ScanHelper.stopScanService(this);
        super.onDestroy();
    }

    public void onGpsException(int type) {
        // The type comes from the GPS config. 1 refuses the visit, 2 continues without a valid
        // location, and 3 requires a GPS photo instead. Any other value throws, and
        // checkDataConfigIsOk only rules out -1.
        switch (type) {
            case 1:
                ToastEx.makeTextAndShowShort(R.string.info_can_not_visit);
                cancelVisitAndFinish();
                break;
            case 2:
                tryTakeDoorPhotoOrInitContent();
                break;
            case 3:
                takeGpsPhoto();
                break;
            default:
                throw new RuntimeException("GPSConfig异常处理类型不是有效值" + type);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not finish directly; the user must choose between cancelling and a temporary
        // save.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showWarningQuitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLocateFaild(LocationEx location) {
        // The failed result is stored anyway, so a fix outside the allowed distance still reaches
        // the record and the step args.
        mState.setLocatedLocation(location);
        // A null result means no usable fix and uses the no-GPS handling. A non-null result means
        // the fix is too far from the customer and uses the invalid-distance handling.
        if (location == null) {
            //无效的定位结果
            onGpsException(getGPSConfig().getVisitNoGPSType());

        } else {
            //定位结果不在范围
            onGpsException(getGPSConfig().getVisitInValidDistanceType());
        }
    }

    @Override
    public void onLocateSuccess(LocationEx location) {
        // After a valid fix the chain continues with the optional door photo, then the pages.
        mState.setLocatedLocation(location);
        tryTakeDoorPhotoOrInitContent();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int i) {
        // The page being left is told first, so it can save or stop work before the new page
        // starts.
        if (mState.getLastPageSelectedIndex() != i) {
            VSfaBaseFragment fragmentLast = mViewPageAdapter.getFragmentInstance(mState.getLastPageSelectedIndex());
            LogEx.d("页面生命周期监测", WorkStepManagerActivity.class.getSimpleName(), "onPageSelected", "i=", i, "fragmentLast=", fragmentLast);
            if (fragmentLast != null) {
                fragmentLast.performPageUnSelected();
            }
        }

        final VSfaBaseFragment fragmentNow = mViewPageAdapter.getFragmentInstance(i);
        if (fragmentNow != null) {
            LogEx.d("页面生命周期监测", WorkStepManagerActivity.class.getSimpleName(), "onPageSelected", "i=", i, "fragmentNow=", fragmentNow);
            // A newly created fragment may not be visible yet. Its selection is retried every 1 ms
            // until it is, so performPageSelected always runs on a visible page.
            if (fragmentNow.isVisible()) {
                fragmentNow.performPageSelected();
            } else {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fragmentNow.isVisible()) {
                            fragmentNow.performPageSelected();
                        } else {
                            getWindow().getDecorView().postDelayed(this, 1);
                        }
                    }
                }, 1);
            }
        }
        mState.setLastPageSelectedIndex(i);
        // The listener is detached while the tab is checked from code, so onCheckedChanged does
        // not call setCurrentItem again for the page just selected.
        mTabGroup.setOnCheckedChangeListener(null);
        WorkStep step = getWorkStepConfigList().get(i);
        // Marks this step as shown; runInTransaction then validates it with check() instead of
        // reporting it as never opened.
        mState.putStepHadShowed(step.ID, 1);
        RadioButton tabButton = step.TabButton;
        tabButton.setChecked(true);
        smoothScrollTheButton(tabButton);

        mTabGroup.setOnCheckedChangeListener(this);
        // Only the last page enables saving and shows the score in the smaller style. Other pages
        // hide the save text and show a larger score.
        if (i == getWorkStepConfigList().size() - 1) {
            getView(R.id.btnRight).setEnabled(true);
            getView(R.id.btnRight).setBackgroundResource(R.drawable.primary_button_bg_selector);
            getView(R.id.txvRight).setVisibility(View.VISIBLE);
            getTextView(R.id.txvScore).setVisibility(View.VISIBLE);
            getTextView(R.id.txvScore).setTextSize(15);
            getTextView(R.id.txvScore).setTextColor(getResources().getColor(R.color.listnormal));
        } else {
            getView(R.id.btnRight).setEnabled(false);
            getView(R.id.btnRight).setBackgroundResource(0);
            getView(R.id.txvRight).setVisibility(View.GONE);
            getTextView(R.id.txvScore).setVisibility(View.VISIBLE);
            getTextView(R.id.txvScore).setTextSize(20);
            getTextView(R.id.txvScore).setTextColor(getResources().getColor(R.color.primary_text));
        }
        hideSoftKeyboard();
    }

    private void onSave() {
        // Set here and cleared only on a declined confirm or failed validation; a successful save
        // finishes the activity.
        if(isSaving){
            LogEx.e(TAG,"检测到isSaving=true");
            return;
        }else{
            isSaving=true;
        }
        final MS140_WorkRecordEntity entity = getVisitEntity();
        final MS142_WorkRecordScoreEntity scoreEntity=getMS142_WorkRecordScoreEntity(entity);
        // A non-numeric or empty label parses to 0, so a score label of "0分" takes the confirm
        // path.
        double score= Utils.obj2double(scoreEntity.getSelfScore(),0);
        if(score!=0){
            saveAsync(entity,scoreEntity);
        }else {
            // Counts the enabled score items set for this template. With none, a zero score is
            // expected, so no confirm is needed.
            String configScoreCount=DBHelper.getStringByArgs("SELECT\n" +
                    "\tCOUNT( 0 ) \n" +
                    "FROM\n" +
                    "\tMS144_CPRItemScore \n" +
                    "WHERE\n" +
                    "\tIsDelete = 0 \n" +
                    "\tAND IsEnabled = 1 \n" +
                    "\tAND WorkTemplateID = ?1",getMS137_WorkTemplateEntity().getTID());

            // The zero-score confirm is shown only for work types 01, 02, 06 and 07 with score
            // items configured. Every other type saves straight away.
            if("0".equals(configScoreCount)
                    || (!getMS137_WorkTemplateEntity().getWorkTypeKey().equals("01")
                    && !getMS137_WorkTemplateEntity().getWorkTypeKey().equals("02")
                    && !getMS137_WorkTemplateEntity().getWorkTypeKey().equals("06")
                    && !getMS137_WorkTemplateEntity().getWorkTypeKey().equals("07"))){
                saveAsync(entity,scoreEntity);
            }else{
                AlertDialog.Builder bd = new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("当前无评分,确定保存?")
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.label_Confirm),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveAsync(entity,scoreEntity);
                            }
                        })
                        .setNegativeButton(getString(R.string.label_Cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining allows the user to press save again.
                                WorkStepManagerActivity.this.isSaving=false;
                            }
                        });
                Dialog dialog = bd.create();
                dialog.show();
            }
        }
    }

    private void onSaveClick() {
        // Runs first so the last page's data reaches its step before the barcode check and
        // validation read it.
        onSave_EnsureLastWorkStepHadSaved();
        onSave_ShowMaLiDiffInfo(new Runnable() {
            @Override
            public void run() {
                onSave();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The photo flag is saved for onCreate_Restore, and page data plus scores are flushed so a
        // recreated activity can resume.
        outState.putBoolean("IsTakingPhoto", IsTakingPhoto);
        exitAfterSave();
        super.onSaveInstanceState(outState);
    }
    private void onSave_EnsureLastWorkStepHadSaved(){
        //确保最后一个步骤的页面数据已保存
        WorkStep lastWorkStep = getWorkStepConfigList().get(getWorkStepConfigList().size() - 1);
        List<Fragment> allFragments = WorkStepManagerActivity.this.getSupportFragmentManager().getFragments();
        for (int i = allFragments.size() - 1; i >= 0; i--) {
            Fragment currentFragment = allFragments.get(i);
            if (currentFragment == null) continue;
            if (lastWorkStep.ClassType != currentFragment.getClass()) continue;
            // Several CPR pages share one class, so a class match is not enough. The RS27 JSON
            // argument must equal the last step's as well.
            if (currentFragment instanceof CprFragment) {
                if (lastWorkStep.Args.getString("接收“管理者界面”传递过来的参数对象的JSON数据")
                        .equals(currentFragment.getArguments().getString("接收“管理者界面”传递过来的参数对象的JSON数据"))) {
                    ((WorkBaseFragment) currentFragment).onSave();
                    break;
                }
            } else {
                ((WorkBaseFragment) currentFragment).onSave();
                break;
            }
        }
    }

    private void onSave_ShowMaLiDiffInfo(final Runnable onNext) {
        try {
            //查询出上次的码理
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getCustomerID())) {
                onNext.run();
                return;
            }
            MS170_CustomerDimEntity ms170 = new MS170_CustomerDimEntity.DAO().getItem(getCustomerID());
            // The check is skipped unless the previous visit recorded a positive count and a
            // non-blank comma-separated list.
            if (ms170 == null || Utils.obj2int(ms170.getPrevCodeCount(), 0) <= 0 || TextUtils.isEmptyOrOnlyWhiteSpace(ms170.getPrevCodeInfo())) {
                onNext.run();
                return;
            }
            List<String> prevMaLiItemList = Arrays.asList(ms170.getPrevCodeInfo().split(","));
            if (prevMaLiItemList.isEmpty()) {
                onNext.run();
                return;
            }

            //找出未被补充的码理
            List<String> currentAddedList = getCurrentMaLiItemList();
            if (currentAddedList == null) {
                currentAddedList = new ArrayList<>();
            }

            StringBuilder notAddedString=new StringBuilder();
            //存在未被补充的码理时候
            //弹出提醒对话框，未补充码理相关提醒且可继续补充或者点继续保存
            for (String item : prevMaLiItemList) {
                if (!currentAddedList.contains(item)) {
                    notAddedString.append(item);
                    notAddedString.append('\n');
                }
            }
            if (notAddedString.length() == 0) {
                onNext.run();
                return;
            }

            AlertDialog.Builder bd = new AlertDialog.Builder(this)
                    .setTitle("相比上次拜访缺失以下条码")
                    .setMessage(notAddedString)
                    .setCancelable(false)
                    .setPositiveButton("继续补码",null)
                    .setNegativeButton("仍然保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onNext.run();
                        }
                    });
            Dialog dialog = bd.create();
            dialog.show();
        } catch (Throwable e) {
            LogEx.e(TAG, "onSave_ShowMaLiDiffInfo", e);
            onNext.run();
        }
    }

    public void refreshAmount() {
        BigDecimal totalValue = BigDecimal.ZERO;
        // Sums all group scores; values that do not parse count as 0. For example, {g1:"3.5",
        // g2:"2"} gives 5.5, shown with the "分" suffix.
        for (String key : mCprGroupAndItemScoreMap.keySet()) {
            BigDecimal itemValue = Utils.obj2BigDecimal(mCprGroupAndItemScoreMap.get(key), 0);
            totalValue = itemValue.add(totalValue);
        }

        getTextView(R.id.txvScore).setText(NumberFormatUtils.getRoundPoint(totalValue, 1));
        getTextView(R.id.txvScore).append("分");
    }

    public void reportScore(String key, double value) {
        // Replaces the group's earlier value, so reporting the same group again updates the total
        // instead of adding to it.
        mCprGroupAndItemScoreMap.put(key, NumberFormatUtils.getPrice(value));
        refreshAmount();
    }

    /**
     * 根据生命周期恢复最后一次浏览的步骤
     */
    private void restoreLastWorkStep() {
        int lastPageSelectedIndex = mState.getLastPageSelectedIndex();
        // An out-of-range index, for example after the template's step count changed, falls back
        // to the first page.
        if (lastPageSelectedIndex < 0 || lastPageSelectedIndex >= getWorkStepConfigList().size()) {
            lastPageSelectedIndex = 0;
            mState.setLastPageSelectedIndex(lastPageSelectedIndex);
        }
        WorkStep step = getWorkStepConfigList().get(lastPageSelectedIndex);
        // Checking the tab goes through onCheckedChanged and setCurrentItem, which fires
        // onPageSelected for any page other than the current one.
        step.TabButton.setChecked(true);
        mState.putStepHadShowed(step.ID, 1);
        smoothScrollTheButton(step.TabButton);
        // Page 0 is already current after setAdapter, so no page-change callback fires, and the
        // page is told directly that it is selected.
        if (lastPageSelectedIndex == 0) {
            VSfaBaseFragment fragmentInstance = mViewPageAdapter.getFragmentInstance(lastPageSelectedIndex);
            if (fragmentInstance == null) {
                LogEx.e("restoreLastWorkStep", "lastPageSelectedIndex==0时理论上不会出现的情况：fragmentInstance==null", this);
            } else {
                fragmentInstance.performPageSelected();
            }
        }
    }

    public void saveAsync(MS140_WorkRecordEntity pVisitRecord, MS142_WorkRecordScoreEntity pMS142_workScore) {
        // Takes the full step list and shared state, because the task validates and saves every
        // step, not just the visible ones.
        new SaveAsyncTask(this, getWorkStepConfigList(), pVisitRecord, pMS142_workScore, mState).execute();
    }
    public final void setLocatedAddress(String pAddress) {
        LocationEx locatedLocation = mState.getLocatedLocation();
        // Does nothing before any fix is stored. Otherwise it adds the address to the stored
        // location and writes it back.
        if (locatedLocation == null) return;
        locatedLocation.setAddress(pAddress);
        mState.setLocatedLocation(locatedLocation);
    }

    private void showWarningQuitDialog() {
        // Cancel drops all temporary data. Temporary save flushes page data and scores, leaves the
        // state marked as working, and returns result code 1.
        MessageUtils.showMessageBox(this,
                -1,
                R.string.info_chose,
                R.string.info_message,
                R.string.info_CancelVisit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelVisitAndFinish();
                    }
                },
                R.string.info_TempSave,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitAfterSave();
                        setResult(1, getIntent());
                        finish();
                    }
                });

    }

    private void showWarningQuitOrReTakePhotoDialog() {
        // "No" (do not cancel) retakes the same photo type stored in mState. "Yes" cancels the
        // whole visit.
        MessageUtils.showQuestionMessageBox(this,
                R.string.info_IsSure2CancelVisit,
                R.string.label_No,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        takePhoto();
                    }
                },
                R.string.label_Yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelVisitAndFinish();
                    }
                }
        );
    }

    private void smoothScrollTheButton(RadioButton rb) {
        ((HorizontalScrollView) getView(R.id.horizontalScrollView))
                .smoothScrollTo(rb.getLeft() - getView(R.id.horizontalScrollView).getWidth() / 2 + rb.getWidth() / 2, 0);
    }
    private boolean takeDoorPhoto() {
        //如果启用门店拍照,就先执行门店拍照
        if (isTakeDoorPhotoEnabled()) {
            ToastEx.makeTextAndShowShort(R.string.info_TakeDoorPictureing);
            mState.setLastTakePhotoType("11");
            takePhoto();
            return true;
        }
        return false;
    }

    private void takeGps() {
        // A missing or unparsable customer coordinate becomes 0, and any value at or below 0 is
        // treated as "customer has no position".
        double latitude = getCustomerEntity() == null ? 0 : Utils.obj2double(getCustomerEntity().getLAT(), 0);
        double longitude = getCustomerEntity() == null ? 0 : Utils.obj2double(getCustomerEntity().getLNG(), 0);
        if (latitude <= 0 || longitude <= 0) {
            //没有经纬度
            switch (getGPSConfig().getCustomerNoGPSKey()) {
                case 1://不允许进入拜访
                    ToastEx.makeTextAndShowLong(R.string.info_can_not_visit_customer_no_gps);
                    cancelVisitAndFinish();
                    break;
                case 2:
                case 3:
                    ValidLocationPicker picker = new ValidLocationPicker(this);
                    picker.setLocationPickerListener(this);
                    picker.setIsNeedAddress(true);

                    picker.setIsDetailMode(VSfaConfig.getIsGpsDetail());
                    picker.setIsForceNeedGps(false);
                    picker.setIsEnableCancel(false);

                    picker.setTimeOutInSeconds(getGPSConfig().getVisitGpsTimeout());
                    picker.setValidAccuracy(getGPSConfig().getVisitPrecision());
                    picker.show();
                    break;
                default:
                    throw new RuntimeException("getCustomerNoGPSKey异常处理类型不是有效值" + getGPSConfig().getCustomerNoGPSKey());
            }
        } else {
            //有经纬度
            ValidLocationPicker picker = new ValidLocationPicker(this);
            picker.setLocationPickerListener(this);
            picker.setIsNeedAddress(true);

            picker.setIsDetailMode(VSfaConfig.getIsGpsDetail());
            picker.setIsForceNeedGps(false);
            picker.setIsEnableCancel(false);

            picker.setTimeOutInSeconds(getGPSConfig().getVisitGpsTimeout());
            picker.setValidAccuracy(getGPSConfig().getVisitPrecision());
            // With a known customer position, the picker also checks the fix against the
            // configured distance; a fix that is too far reaches onLocateFaild with a non-null
            // location.
            picker.setValidDistance(LocationUtils.newLocation(longitude, latitude), getGPSConfig().getVisitValidDistance());
            picker.show();
        }

    }

    /**
     * 拍摄定位照片(拍照类型10)
     */
    private void takeGpsPhoto() {
        ToastEx.makeTextAndShowShort(R.string.info_TakeGpsPictureing);
        mState.setLastTakePhotoType("10");
        takePhoto();
    }

    private void takePhoto() {
        // Set before the camera opens, so onSaveInstanceState stores it if the activity is
        // destroyed meanwhile.
        IsTakingPhoto = true;
        PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
        photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
        // One photo per session; the result handler uses only the first entry.
        photoPanelArgs.MaxPhotoTakeCount = 1;
        photoPanelArgs.StartMode = 1;
        photoPanelArgs.PhotoList = null;
        photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        photoPanelArgs.addWaterMark("03", getCustomerName());
        photoPanelArgs.addWaterMark("04", getCustomerNumber());
        photoPanelArgs.addWaterMark("05", getCustomerEntity() == null ? "" : getCustomerEntity().getAddress());
        // The front camera is chosen by default only for the door photo (type "11"), and only when
        // the lessee setting asks for it.
        photoPanelArgs.DefaultStartFrontCamera = "11".equals(mState.getLastTakePhotoType()) && CM01_LesseeCM.isTakeDoorPhotoDefaultStartFrontCamera();
        PhotoPanelActivity.openPhotoPanel(this, TAKE_PICTURE, photoPanelArgs);
    }

    private void tryTakeDoorPhotoOrInitContent() {
        //如果启用了门店拍照,就先执行门店拍照
        if (takeDoorPhoto()) return;
        initContent();
    }

    /**
     * Creates step fragments whose arguments merge the shared visit args with each step's own
     * args. Each fragment also carries its position, so an attached instance can be found again by
     * index.
     */
    static final class VisitPageAdapter extends FragmentStatePagerAdapter {
        private final FragmentActivity mContext;
        private final List<WorkStep> mSteps;
        private final Bundle mArgs;
        /**
         * Holds fragments made early by getFragmentInstance. getItem hands each one to the pager
         * once and removes it, so the pager uses that instance instead of making a second one.
         */
        private final SparseArray<Fragment> mCache = new SparseArray<>();

        public VisitPageAdapter(FragmentActivity context, List<WorkStep> steps, Bundle args) {
            super(context.getSupportFragmentManager());
            mContext = context;
            mSteps = steps;
            mArgs = args;
        }

        @Override
        public int getCount() {
            return mSteps.size();
        }

        private VSfaBaseFragment getFragmentInstance(int i) {
            // Returns null for an out-of-range index, such as -1 from a fresh state in
            // onPageSelected.
            if (i < 0 || i >= mSteps.size()) return null;
            List<Fragment> allFragments = mContext.getSupportFragmentManager().getFragments();
            for (Fragment fragment : allFragments) {
                if (fragment == null) continue;
                // Matches the position stored in getItem. Fragments without that argument return
                // -1 and are never matched.
                if (fragment.getArguments().getInt(ARGUMENTS_EXTRA_KEY_FRAGMENT_LOCATION, -1) == i) {
                    return (VSfaBaseFragment) fragment;
                }
            }
            // No attached fragment: one is created and cached, so the pager later reuses it for
            // that position.
            return (VSfaBaseFragment) getItemAndCache(i);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = mCache.get(position);
            if (fragment != null) {
                mCache.remove(position);
                return fragment;
            }
            WorkStep step = mSteps.get(position);
            Bundle args = new Bundle();
            // Later putAll calls override earlier keys, so step args win over shared args.
            args.putInt(ARGUMENTS_EXTRA_KEY_FRAGMENT_LOCATION, position);
            if (mArgs != null) {
                args.putAll(mArgs);
            }
            if (step.Args != null) {
                args.putAll(step.Args);
            }
            return Fragment.instantiate(mContext, step.ClassType.getName(), args);
        }

        public Fragment getItemAndCache(int position) {
            Fragment fragment = mCache.get(position);
            if (fragment == null) {
                mCache.put(position, fragment = getItem(position));
            }
            return fragment;
        }
    }

    /**
     * Runs validation and saving off the UI thread inside one DB transaction, reporting progress
     * to a dialog. Each publishProgress call sends a pair of type and value.
     */
    static class SaveAsyncTask extends android.os.AsyncTask<Void, Integer, List<String>> implements DBHelper.TransactionRunnable<Void, List<String>> {
        private static final int PROGRESS_TYPE_MSG = 0;
        private static final int PROGRESS_TYPE_TITLE = 1;
        private static final int PROGRESS_TYPE_PROGRESS_VALUE = 2;
        private static final int PROGRESS_TYPE_PROGRESS_INCREASE_VALUE = 3;
        private static final String TAG = SaveAsyncTask.class.getName();
        private final WorkStepManagerActivity mContext;
        private final List<WorkStep> mWorkStepConfigList;
        private final MS140_WorkRecordEntity mVisitEntity;
        private final WorkStepState mState;
        private ProgressDialog mProgressDialog;
        private final MS142_WorkRecordScoreEntity mMS142_workRecordScoreEntity;

        public SaveAsyncTask(WorkStepManagerActivity context, List<WorkStep> workStepConfigList, MS140_WorkRecordEntity visitEntity, MS142_WorkRecordScoreEntity mMS142_workRecordScoreEntity, WorkStepState state) {
            super();
            mContext = context;
            mWorkStepConfigList = workStepConfigList;
            mVisitEntity = visitEntity;
            this.mMS142_workRecordScoreEntity = mMS142_workRecordScoreEntity;
            mState = state;
        }

        @Override
        protected List<String> doInBackground(Void... pVoids) {
            List<String> runInTransactionResult = new ArrayList<>();
            try {
                // Any exception is turned into one message, so the caller sees a non-empty list
                // and treats it as a failed save.
                runInTransactionResult.addAll(DBHelper.runInTransaction(this));
            } catch (Exception e) {
                LogEx.e(TAG, "doInBackground", e);
                runInTransactionResult.add("保存出现未知异常，请返回时务必选择“临时保存”并上传诊断日志");
            }
            return runInTransactionResult;
        }

        @Override
        protected void onPostExecute(List<String> res) {
            mProgressDialog.dismiss();
            // A non-empty list means validation or the transaction failed. saving is re-enabled
            // and the messages are shown; an empty list finishes the activity with RESULT_OK.
            if (res != null && res.size() > 0) {
                mContext.isSaving = false;
                StringBuilder builder = new StringBuilder();
                for (String s : res) {
                    builder.append(s);
                    builder.append("\n");
                }
                AlertDialog.Builder bd = new AlertDialog.Builder(mContext);
                bd.setTitle(R.string.title_work_unfinished);
                bd.setMessage(builder);
                bd.setNegativeButton(R.string.label_got_it, null);
                MessageUtils.showDialogSafely(bd.create());
            } else {
                mContext.setResult(RESULT_OK, mContext.getIntent());
                mContext.finish();
            }
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setTitle(mContext.getString(R.string.info_work_save_checking));
            mProgressDialog.setMessage("");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnCancelListener(null);
            mProgressDialog.show();
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            switch (values[0]) {
                case PROGRESS_TYPE_MSG:
                    mProgressDialog.setMessage(mContext.getText(values[1]));
                    break;
                case PROGRESS_TYPE_TITLE:
                    mProgressDialog.setTitle(mContext.getText(values[1]));
                    break;
                case PROGRESS_TYPE_PROGRESS_VALUE:
                    // Absolute progress only moves forward, so a step-by-step increase already
                    // past 40 is not pulled back.
                    if (values[1] > mProgressDialog.getProgress())
                        mProgressDialog.setProgress(values[1]);
                    break;
                case PROGRESS_TYPE_PROGRESS_INCREASE_VALUE:
                    mProgressDialog.setProgress(mProgressDialog.getProgress() + values[1]);
                    break;
                default:
                    break;
            }
        }

        @Override
        public List<String> runInTransaction(Void... p) throws Exception {
            List<String> errMsgList = null;

            // Validation first: nothing is written unless every step passes, so the returned
            // errors leave the database unchanged.
            publishProgress(PROGRESS_TYPE_TITLE, R.string.info_work_save_checking);
            //【拜访记录，工作评分】检查保存字段是否都是正确的
            errMsgList = new ArrayList<>();
            for (WorkStep step : mWorkStepConfigList) {
                // Flag 0 means a required step was never opened, and only its title is reported.
                // Steps with flag 1 or no flag are checked with check(), and each error is listed
                // under the step title.
                if (mState.getStepHadShowed(step.ID) == 0) {
                    if (step.Required) {
                        if(step.Title==null){
                            errMsgList.add(mContext.getString(step.TitleResId));
                        }else{
                            errMsgList.add(step.Title);
                        }
                    }
                } else {
                    List<String> errorList = step.check();
                    if (errorList != null && errorList.size() != 0) {
                        if (step.Title == null) {
                            errMsgList.add(mContext.getString(step.TitleResId));
                        }else{
                            errMsgList.add(step.Title);
                        }
                        for (String err : errorList) {
                            errMsgList.add("　　" + err);
                        }
                        // Validation can take up to 40% of the bar. Integer division gives each
                        // failing step an equal share; for example, 3 steps gives 13 each.
                        publishProgress(PROGRESS_TYPE_PROGRESS_INCREASE_VALUE, 40 / mWorkStepConfigList.size());
                        if (step.Title == null) {
                            publishProgress(PROGRESS_TYPE_MSG, step.TitleResId);
                        }
                    }
                }
            }
            if (errMsgList.size() > 0) {
                return errMsgList;
            }
            // After validation passes, progress jumps to 40 and saving takes the next 50%, split
            // per step (3 steps gives 16 each).
            publishProgress(PROGRESS_TYPE_PROGRESS_VALUE, 40);

            publishProgress(PROGRESS_TYPE_TITLE, R.string.info_work_saving);
            for (int i = 0; i < mWorkStepConfigList.size(); i++) {
                WorkStep step = mWorkStepConfigList.get(i);
                // Each step writes its own data inside the same transaction, so a thrown exception
                // here is caught in doInBackground.
                step.save();
                publishProgress(PROGRESS_TYPE_PROGRESS_INCREASE_VALUE, 50 / mWorkStepConfigList.size());
                if (step.Title == null) {
                    publishProgress(PROGRESS_TYPE_MSG, step.TitleResId);
                }
            }

            MS140_WorkRecordEntity.DAO dao = new MS140_WorkRecordEntity.DAO(mContext);
            dao.save(mVisitEntity);
            // Each saved row is registered for upload under the visit record id, which groups them
            // into one upload batch.
            SyncTaskManager.createUploadData(mContext, mVisitEntity.getTID(), "MS140_WorkRecord", mVisitEntity.getTID());

            MS142_WorkRecordScoreEntity.DAO mMS142_workScoreDAO = new MS142_WorkRecordScoreEntity.DAO(mContext);
            mMS142_workScoreDAO.save(mMS142_workRecordScoreEntity);
            SyncTaskManager.createUploadData(mContext, mVisitEntity.getTID(), "MS142_WorkRecordScore", mMS142_workRecordScoreEntity.getTID());

            //保存照片数据
            String VSfaPicProjectPath = VSfaConfig.getImageSDFile("").getAbsolutePath() + "/";
            TS05_BLLPicEntity.BillPicEntityDao dao1 = new TS05_BLLPicEntity.BillPicEntityDao(mContext);

            TS05_BLLPicEntity entity = mState.getTakedDoorPhotoEntity();
            if (entity != null) {
                entity.setFKTableKey("MS140_WorkRecord");
                entity.setFKID(mVisitEntity.getTID());
                entity.setPhotocURL(entity.getPhotocURL().replace(VSfaPicProjectPath, ""));
                dao1.save(entity);
                SyncTaskManager.createUploadData(mVisitEntity.getTID(), "TS05_BLLPic", entity.getTID());
                SyncTaskManager.createUploadImage(mVisitEntity.getTID(), entity.getPhotocURL());
            }
            entity = mState.getTakedGpsPhotoEntity();
            if (entity != null) {
                entity.setFKTableKey("MS140_WorkRecord");
                entity.setFKID(mVisitEntity.getTID());
                entity.setPhotocURL(entity.getPhotocURL().replace(VSfaPicProjectPath, ""));
                dao1.save(entity);
                SyncTaskManager.createUploadData(mVisitEntity.getTID(), "TS05_BLLPic", entity.getTID());
                SyncTaskManager.createUploadImage(mVisitEntity.getTID(), entity.getPhotocURL());
            }

            // Work type "07" marks every open repair visit for this customer as done and links it
            // to this record.
            if(mContext.getMS137_WorkTemplateEntity().getWorkTypeKey().equals("07")){
                MS255_RepairVisitEntity.DAO repairVisitDAO = new MS255_RepairVisitEntity.DAO();
                List<MS255_RepairVisitEntity> unVisitByCustomer = repairVisitDAO.getUnVisitByCustomerID(mVisitEntity.getCustomerID());
                for (MS255_RepairVisitEntity item : unVisitByCustomer) {
                    item.setIsCompleteVisit("1");
                    item.setWorkRecordID(mVisitEntity.getTID());
                    repairVisitDAO.save(item);
                    SyncTaskManager.createUploadData(mVisitEntity.getTID(), "MS255_RepairVisit", item.getTID());
                }
            }

            // Saves the customer comment state gathered during this visit.
            CustomerCommentManager.getVisitState(mVisitEntity.getTID()).save2db();

            // Image and data upload start for this record's batch only.
            SyncService.startUploadImageService(mContext, "WorkRecord_Image", mVisitEntity.getTID());
            SyncService.startUploadDataService(mContext, "WorkRecord", mVisitEntity.getTID());

            publishProgress(PROGRESS_TYPE_PROGRESS_VALUE, 100);
            publishProgress(PROGRESS_TYPE_TITLE, R.string.info_work_save_finished);

            // Keeps a local customer-dimension row current: a missing row is inserted with a visit
            // count of 1, and an existing one has its visit count raised by one.
            String ms170Item = (String) DBHelper.getScalarByArgs(R.string.sql_check_MS170_By_customerId,mVisitEntity.getCustomerID());
            if(TextUtils.isEmpty(ms170Item)){
                //本地没有该客户的MS170记录时新增一条,否则拜访次数+1
                String maxMS170TID = RandomUtils.getRrandomUUID();

                DBHelper.execSQLByArgs(R.string.sql_insert_MS170,
                        maxMS170TID,
                        0,
                        mVisitEntity.getCustomerID(),
                        VSfaInnerClock.getCurrentDateTime4DB(),
                        1);
                // Remembers the TID of the locally created row in a separate state object.
                new WorkStepLocalMS170_CustomerDimState().setLocalNewMS170TID(maxMS170TID);
            }else{
                DBHelper.execSQLByArgs(R.string.sql_update_MS170_VisitCount,mVisitEntity.getCustomerID());
            }

            // Temporary visit data is cleared only after everything has been written, so a failure
            // earlier leaves it available for another attempt.
            cleanWorkTempSavedData(mContext,mState,mWorkStepConfigList);

            // Empty at this point, which onPostExecute reads as success.
            return errMsgList;
        }
    }
}
