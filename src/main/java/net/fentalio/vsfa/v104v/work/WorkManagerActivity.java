/*
 * Runs one customer visit as a row of step pages, each a fragment in a ViewPager with a matching
 * radio tab, and saves all of them together at the end. The step list is built once from the visit
 * type's permission codes and is shared by the tabs, the pager adapter and the save task, so a
 * list index is also a page and tab position. onCreate either starts a new visit in mState
 * (checking the GPS config, then optionally a location fix, a GPS photo and a door photo before
 * initContent builds the pages) or resumes one already in mState. State managers are cached per
 * class and shared by the steps that ask for them. Saving checks every step, then writes each
 * step, the visit record, photos and upload tasks inside one database transaction, and opens the
 * completion screen.
 */
package net.fentalio.vsfa.v104v.work;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sylatia.datasync2.SyncTaskManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.gps.ValidLocationPicker;
import net.fentalio.framework.gps.ValidLocationReceivedListener;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.Cleaner;
import net.fentalio.vsfa.v001v.common.IStateManager;
import net.fentalio.vsfa.v001v.common.IStateManagerMapper;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaI18N;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v001v.common.WorkStep;
import net.fentalio.vsfa.v001v.common.WorkSuperBaseFragment;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v002v.entity.TS107_VisitPartnerDetailEntity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v006v.scan.ScanHelper;
import net.fentalio.vsfa.v007v.print.MakeCollectionsPrintTemplate;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v104v.work.entity.TS05_BLLPicEntity;
import net.fentalio.vsfa.v103v.todayvisit.CustomerListFragment_RouteSelected;
import net.fentalio.vsfa.v103v.todayvisit.TodayVisitItemEntity;
import net.fentalio.vsfa.v103v.todayvisit.VisitEntity;
import net.fentalio.vsfa.v103v.todayvisit.VisitTypeEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprCollectMode;
import net.fentalio.vsfa.v104v.work.cpr.CprFragment;
import net.fentalio.vsfa.v104v.work.cpr.CprManager;
import net.fentalio.vsfa.v104v.work.cpr.entity.CprGroupEntity;
import net.fentalio.vsfa.v104v.work.cpr.entity.TS95_WorkRecordScoreEntity;
import net.fentalio.vsfa.v104v.work.entity.MS218_CustomerVisitDateTimeEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.DeliveryFragment;
import net.fentalio.vsfa.v110v.vehicle.delivery.DeliveryFragment_MPU;
import net.fentalio.vsfa.v110v.vehicle.delivery.DeliveryManager;
import net.fentalio.vsfa.v110v.vehicle.delivery.DeliveryManager_MPU;
import net.fentalio.vsfa.v110v.vehicle.order.IAddNewOrderStep;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderFragment;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderFragment2;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderFragment2_MPU;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderFragment_MPU;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderManager;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderManager2;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderManager2_MPU;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderManager_MPU;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;
import net.fentalio.vsfa.v113v.fee.FeeFragment;
import net.fentalio.vsfa.v116v.ticket.TicketFragment;
import net.fentalio.vsfa.v116v.ticket.TicketFragment_MPU;
import net.fentalio.vsfa.v116v.ticket.TicketManager;
import net.fentalio.vsfa.v116v.ticket.TicketManager_MPU;

/**
 * 拜访过程控制器，内嵌了各个拜访步骤对应的View
 */
public class WorkManagerActivity extends VSfaBaseActivity
        implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener,
        BeginVisitFragment.IStartVisit, FinishVisitFragment.IFinishVisit, IAddNewOrderStep, IStateManagerMapper, ValidLocationReceivedListener {
    private static final String TAG = "WorkManagerActivity";
    /**
     * Intent extra key. Its value is the JSON that getVisitTypeEntity parses lazily, and that
     * visit type decides the permission codes and so the whole step list.
     */
    public final static String INTENT_EXTRA_KEY_VISIT_TYPE_ENTITY_JSON = "用于Intent传递当前选的是哪种拜访类型VisitTypeEntity的JSON";
    /**
     * Intent extra key. Its value is the customer JSON that getCustomerEntity parses lazily;
     * customer ID, name, coordinates and watermarks all come from it.
     */
    public final static String INTENT_EXTRA_KEY_TODAY_VISIT_ENTITY_JSON = "用于Intent传递要拜访哪家客户TodayVisitItemEntity的JSON";
    private RadioGroup mTabGroup;
    private ViewPager mViewPager;
    /**
     * Built once by getWorkStepConfigList and handed to the adapter as the same list object, so a
     * step inserted by addNewOrder becomes visible to the pager after notifyDataSetChanged.
     * Positions in this list, the pager and the tab group must stay aligned.
     */
    private List<WorkStep> mWorkStepConfigList;
    /**
     * Two-character step codes of the current visit type. Code is tested with contains, so the
     * order of this list has no effect on the order of the steps.
     */
    private List<String> mWorkStepPermissionList;
    private TodayVisitItemEntity mTodayVisitItemEntity;
    private VisitTypeEntity mVisitTypeEntity;
    private GPSConfigEntity mGPSConfigEntity;
    private VisitPageAdapter mViewPageAdapter;

    /**
     * Set in onCreate to true when the scalar query keyed by customer ID and current date-time
     * returns null.
     */
    private boolean isTodayFirstVisit;//是否为当天首次拜访,决定是否调用GPS定位和拍门头照

    /**
     * Request code for the photo panel; onActivityResult handles only this code.
     */
    private static final int TAKE_PICTURE = 779;
    /**
     * True from takePhoto until the result arrives; kept in the saved instance state so
     * onCreate_Restore waits for that result instead of building the pages.
     */
    private boolean IsTakingPhoto;

    /**
     * Visit progress: record ID, start time, last page index, per-step shown flags, photos,
     * location, note and scores. onCreate treats a non-null last visited customer ID in it as a
     * visit to resume rather than a new one.
     */
    private final LastVisitState mState = new LastVisitState();
    /**
     * Lazy cache for getRrequiredCprGroupIDList; loaded on first use.
     */
    private List<String> listCprGroupId;
    /**
     * One state manager per class, filled lazily by getStateManager; callers asking for the same
     * class share one instance.
     */
    private final Map<Class<? extends IStateManager>, IStateManager> mStateManagerClassTypeAndInstanceMap = new HashMap<>();


    /**
     * Adds one care step per care group whose place matches the given insertion point (0, 1 or 2,
     * used at three spots in getWorkStepConfigList). Nothing is added without permission "09"; an
     * empty group list only shows a toast.
     */
    private void addCprSteps(int Place){
        /**此功能为添加关怀类型*/
        if(getWorkStepPermissionList().contains("09")) {
            if (getAllCprGroups().size() > 0) {
                for (CprGroupEntity cprGroup : getAllCprGroups()) {
                    /**此处为过滤数据，将地点对应的关怀类型放入集合中，而不是全盘取出*/
                    if (Utils.obj2int(cprGroup.getPlace(), 0) != Place) {
                        continue;
                    }
                    // The step ID is the group's record ID, so shown flags in mState are kept per
                    // group rather than per fragment class.
                    WorkStep cprStep = new WorkStep(this);
                    cprStep.ID = cprGroup.getRS28_TID();
                    cprStep.Title = cprGroup.getGroupName();
                    cprStep.TitleResId = R.string.title_Cpr;
                    cprStep.ClassType = CprFragment.class;
                    cprStep.StateManagerClassType = CprManager.class;
                    // save compares this JSON with a fragment's arguments to tell apart several
                    // CprFragment instances of the same class.
                    cprStep.Args.putString("接收“管理者界面”传递过来的参数对象的JSON数据", cprGroup.toJson());
                    /**采集模式为必填或属于必填关怀组时，此步骤为必做*/
                    if (cprGroup.getModeKey() == CprCollectMode.MODE_02_对象可选_必填) {
                        cprStep.Required = true;
                        if (mState.getStepHadShowed(cprStep.ID) == -1)
                            mState.putStepHadShowed(cprStep.ID, 0);
                    } else if (getRrequiredCprGroupIDList().contains(cprGroup.getCPRGroupID())) {
                        cprStep.Required = true;
                        if (mState.getStepHadShowed(cprStep.ID) == -1)
                            mState.putStepHadShowed(cprStep.ID, 0);
                    }
                    mWorkStepConfigList.add(cprStep);
                }
            } else {
                ToastEx.show(R.string.info_error_cpr_config_is_empty);
            }
        }
    }

    /**
     * Refreshes the red dot on a care step's tab: cleared when check returns no errors, shown on
     * the right otherwise. Steps of any other fragment class, a step without a tab, or a finishing
     * activity leave the tab as it is.
     */
    public void changeNotice(int pageNum){
        WorkStep step = getWorkStepConfigList().get(pageNum);
        if(step.ClassType != null && step.ClassType.getName().equals(CprFragment.class.getName())){
            RadioButton rButton = step.TabButton;
            if(null==rButton || isFinishing())
                return;
            List<String> errorItems = step.check();
            if(errorItems==null||errorItems.size()==0){
                rButton.setCompoundDrawables(null,null,null,null);
            } else {
                rButton.setCompoundDrawablesWithIntrinsicBounds(null,null, ResourceUtils.getDrawable(R.drawable.ic_oval_read_bg),null);
            }
        }
    }

    /**
     * Pager adapter over the shared step list. mCache holds fragments created early by
     * getFragmentInstance so getItem can hand that same instance to the pager. getItemPosition
     * returns POSITION_NONE, so every notifyDataSetChanged rebuilds all pages, which keeps
     * fragments in line with positions after addNewOrder inserts a step.
     */
    static final class VisitPageAdapter extends FragmentStatePagerAdapter {
        private final SparseArray<Fragment> mCache = new SparseArray<>();
        private final FragmentActivity mContext;
        private final List<WorkStep> mSteps;
        /**
         * Updated by setPrimaryItem; onKeyDown reads it to ask the shown page about back presses.
         */
        private Fragment mCurrentFragment;

        public VisitPageAdapter(FragmentActivity context, List<WorkStep> steps) {
            super(context.getSupportFragmentManager());
            mContext = context;
            mSteps = steps;
        }

        @Override
        public int getCount() {
            return mSteps.size();
        }

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        /**
         * Finds the live fragment for a position by the position argument written in getItem,
         * searching the activity's fragment manager; if none exists yet it creates one and caches
         * it. Any index outside the list, such as -1, gives null.
         */
        private VSfaBaseFragment getFragmentInstance(int index) {
            if (index < 0 || index >= mSteps.size()) return null;

            List<Fragment> fragments = mContext.getSupportFragmentManager().getFragments();
            for (Fragment f : fragments) {
                if (f != null && f.getArguments().getInt("每一个fragmnt当前位置", -1) == index) {
                    return (VSfaBaseFragment) f;
                }
            }
            return (VSfaBaseFragment) getItemAndCache(index);
        }

        /**
         * Reuses a cached fragment only when its class still equals the step's class at that
         * index; after an insertion shifts steps, a cached fragment of another class is not handed
         * out. A reused fragment is removed from the cache so it is given to the pager once.
         */
        @Override
        public Fragment getItem(int index) {
            Fragment fragment_cache = mCache.get(index);
            WorkStep step = mSteps.get(index);
            if (fragment_cache != null) {
                Class<?> fragmentClass1 = fragment_cache.getClass();
                Class<?> fragmentClass2 = step.ClassType;
                if (fragmentClass2.equals(fragmentClass1)) {
                    mCache.remove(index);
                    return fragment_cache;
                }
            }
            // The position goes into the step's own Args bundle before instantiation so
            // getFragmentInstance can match it later; a step moved by an insertion gets its new
            // position on the next getItem.
            step.Args.putInt("每一个fragmnt当前位置", index);
            return Fragment.instantiate(mContext, step.ClassType.getName(), step.Args);
        }

        /**
         * Creates the fragment for a position at most once until getItem hands it over.
         */
        public Fragment getItemAndCache(int index) {
            Fragment fragment = mCache.get(index);
            if (fragment == null) mCache.put(index, fragment = getItem(index));
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mCurrentFragment = (Fragment) object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Checks and saves the visit on a pool thread; the task is its own transaction body, so
     * everything in runInTransaction runs inside DBHelper.runInTransaction. Progress is published
     * as (type, value) pairs handled by onProgressUpdate.
     */
    static class SaveAsyncTask extends AsyncTask<Void, Object, List<String>>
            implements DBHelper.TransactionRunnable<Void, List<String>> {
        /**
         * Progress types: message text, dialog title, absolute progress (applied only if larger)
         * and progress increment.
         */
        private final static int PROGRESS_TYPE_MSG = 0;
        private final static int PROGRESS_TYPE_TITLE = 1;
        private final static int PROGRESS_TYPE_PROGRESS_VALUE = 2;
        private final static int PROGRESS_TYPE_PROGRESS_INCREASE_VALUE = 3;
        private final static String TAG = SaveAsyncTask.class.getName();
        private final WorkManagerActivity mContext;
        private final VisitEntity mVisitEntity;
        private final List<WorkStep> mWorkStepConfigList;
        private final LastVisitState mState;
        private ProgressDialog mProgressDialog;
        private MakeCollectionsPrintTemplate mMakeCollectionsPrintTemplate;
        /**
         * Null when scoring is off; otherwise the self-score row saved with the visit and shown on
         * the completion screen.
         */
        private final TS95_WorkRecordScoreEntity mTS95_WorkRecordScoreEntity;

        public SaveAsyncTask(WorkManagerActivity context,
                             List<WorkStep> workStepConfigList,
                             VisitEntity visitEntity, LastVisitState state,
                             TS95_WorkRecordScoreEntity ts95_workRecordScoreEntity) {
            mContext = context;
            mWorkStepConfigList = workStepConfigList;
            mVisitEntity = visitEntity;
            mState = state;
            mTS95_WorkRecordScoreEntity = ts95_workRecordScoreEntity;
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> result = new ArrayList<>();
            try {
                result.addAll(DBHelper.runInTransaction(this));
            } catch (Exception ex) {
                LogEx.e(TAG, "doInBackground", ex);
                result.add(mContext.getString(R.string.info_baocunyichang));
                result.add(ex.getMessage());
            } catch (Error err) {
                LogEx.e(TAG, "doInBackground Error", err);
                result.add(mContext.getString(R.string.info_baocunyichang));
                result.add(err.getMessage());
            }
            return result;
        }

        /**
         * Runs on THREAD_POOL_EXECUTOR rather than AsyncTask's default serial executor, so it does
         * not queue behind other AsyncTasks.
         */
        public void execute() {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected void onPostExecute(List<String> errors) {
            mProgressDialog.dismiss();
            mContext.isSaving = false;
            if (errors == null || errors.size() <= 0) {
                mContext.setResult(RESULT_OK);
                mContext.finish();
                String Score = null;
                if (mTS95_WorkRecordScoreEntity != null)
                    Score = mTS95_WorkRecordScoreEntity.getSelfScore();
                WorkCompletionActivity.start(Score, mMakeCollectionsPrintTemplate);
            } else {
                StringBuilder sb = new StringBuilder();
                for (String error : errors) {
                    sb.append(error);
                    sb.append("\n");
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.title_work_unfinished);
                builder.setMessage(sb);
                builder.setNegativeButton(R.string.label_got_it, null);
                builder.show();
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
        protected void onProgressUpdate(Object... values) {
            // values[0] is the progress type and values[1] its payload; both phases of
            // runInTransaction always pass two values.
            int type = (int) values[0];
            switch (type) {
                case PROGRESS_TYPE_MSG: {
                    mProgressDialog.setMessage(TextUtils.valueOfNoNull(values[1]));
                }
                break;
                case PROGRESS_TYPE_TITLE: {
                    mProgressDialog.setTitle(TextUtils.valueOfNoNull(values[1]));
                }
                break;
                case PROGRESS_TYPE_PROGRESS_VALUE: {
                    int pt = (int) values[1];
                    // Progress only moves forward; a smaller absolute value is ignored.
                    if (pt > mProgressDialog.getProgress())
                        mProgressDialog.setProgress(pt);
                }
                break;
                case PROGRESS_TYPE_PROGRESS_INCREASE_VALUE: {
                    int iv = (int) values[1];
                    mProgressDialog.setProgress(mProgressDialog.getProgress() + iv);
                }
                break;
            }
        }

        @Override
        public List<String> runInTransaction(Void... params) throws Exception {
            publishProgress(PROGRESS_TYPE_TITLE, TextUtils.getString(R.string.info_work_save_checking));
            List<String> errors = new ArrayList<>();
            // 先检查数据是否填写完毕
            for (WorkStep step : mWorkStepConfigList) {
                publishProgress(PROGRESS_TYPE_MSG, step.getTitleDisplayString());
                // Integer division: with 3 steps each adds 40 / 3 = 13, reaching 39, and the
                // absolute 40 published after the loop rounds it up; with more than 40 steps each
                // step adds 0.
                publishProgress(PROGRESS_TYPE_PROGRESS_INCREASE_VALUE, 40 / mWorkStepConfigList.size());
                // A shown flag of -1 (not recorded) or 1 falls to the else branch and runs check.
                if (mState.getStepHadShowed(step.ID) == 0) {//若此步骤没被打开过,则不进行check,检查配置是否为必做,为必做则提示,为非必做不提示
                    if (step.Required) {
                        errors.add(step.getTitleDisplayString());
                    }
                } else {
                    List<String> errorItems = step.check();
                    if (errorItems != null && errorItems.size() != 0) {
                        errors.add(step.getTitleDisplayString());
                        for (String errorItem : errorItems) {
                            // Errors of a step are indented with two ideographic spaces so they
                            // appear under the step title in the alert.
                            errors.add("　　" + errorItem);
                        }
                    }
                }
            }

            if (errors.size() > 0) {
                return errors;
            }
            // Sets progress to exactly 40 whatever the rounding of the per-step increments was.
            publishProgress(PROGRESS_TYPE_PROGRESS_VALUE, 40);
            publishProgress(PROGRESS_TYPE_TITLE, TextUtils.getString(R.string.info_work_saving));
            // 开始进行保存
            for (int index = 0; index < mWorkStepConfigList.size(); index++) {
                WorkStep step = mWorkStepConfigList.get(index);
                // With 4 steps each adds 50 / 4 = 12, so the bar ends this loop at 88 and is set
                // to 100 after everything is written.
                publishProgress(PROGRESS_TYPE_PROGRESS_INCREASE_VALUE, 50 / mWorkStepConfigList.size());
                publishProgress(PROGRESS_TYPE_MSG, step.getTitleDisplayString());
                step.save();
                // Only the collections step yields a print template; its manager must exist
                // because the step declares MakeCollectionsManager as its state manager.
                if (step.ClassType == MakeCollectionsFragment.class) {
                    MakeCollectionsManager stateManager = (MakeCollectionsManager) step.getStateManager();
                    if (stateManager == null)
                        throw new RuntimeException("MakeCollectionsManager 不可能为Null!");
                    MakeCollectionsManager.NeedSavedData makeCollections = stateManager.getNeedSavedData();
                    if (makeCollections != null) {
                        mMakeCollectionsPrintTemplate = makeCollections.PrintTemplate;
                    }
                }
            }
            // Stock counts kept in the singleton are written after all steps have saved.
            StockOperationPresentation_MPU.getInstance().save2DB();
            // A blank visit ID is only logged with the state and entity; the save continues.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(mVisitEntity.getTID())) {
                LogEx.e("MS23.TID==null", "mState.getVisitRecordId=", mState.getVisitRecordId(),
                        "mState.getAll=", mState.toString(), "mVisitEntity.JSON=", JsonUtils.toJson(mVisitEntity));
            }
            publishProgress(PROGRESS_TYPE_MSG, "拜访数据");
            // Saves the visit row and queues its upload under the visit ID, which also groups the
            // photo and score uploads queued below.
            new VisitEntity.VisitEntityDao(mContext).save(mVisitEntity);
            SyncTaskManager.createUploadData(mContext, mVisitEntity.getTID(), "MS23_Visit", mVisitEntity.getTID());
            //追加驻场人员数据
            new TS107_VisitPartnerDetailEntity.DAO(mContext).saveWhenVisitFinished(mVisitEntity.getTID());

            publishProgress(PROGRESS_TYPE_MSG, "拜访照片");
            final String imageSDFolderPath = VSfaConfig.getImageSDFolderPath();
            TS05_BLLPicEntity.DAO ts05BllPicEntityDao = new TS05_BLLPicEntity.DAO(mContext);
            // Door and GPS photos are handled alike: linked to the visit row, stored with the SD
            // image folder prefix cut from the path, saved, then queued as data and as an image
            // upload.
            TS05_BLLPicEntity ts05_bllPicEntity = mState.getTakedDoorPhotoEntity();
            if (ts05_bllPicEntity != null) {
                ts05_bllPicEntity.setFKTableKey("MS23_Visit");
                ts05_bllPicEntity.setFKID(mVisitEntity.getTID());
                ts05_bllPicEntity.setPhotocURL(ts05_bllPicEntity.getPhotocURL().replace(imageSDFolderPath, ""));
                ts05BllPicEntityDao.save(ts05_bllPicEntity);
                SyncTaskManager.createUploadData(mVisitEntity.getTID(), "TS05_BLLPic", ts05_bllPicEntity.getTID());
                SyncTaskManager.createUploadImage(mVisitEntity.getTID(), "PhotocURL", ts05_bllPicEntity);
            }

            ts05_bllPicEntity = mState.getTakedGpsPhotoEntity();
            if (ts05_bllPicEntity != null) {
                ts05_bllPicEntity.setFKTableKey("MS23_Visit");
                ts05_bllPicEntity.setFKID(mVisitEntity.getTID());
                ts05_bllPicEntity.setPhotocURL(ts05_bllPicEntity.getPhotocURL().replace(imageSDFolderPath, ""));
                ts05BllPicEntityDao.save(ts05_bllPicEntity);
                SyncTaskManager.createUploadData(mVisitEntity.getTID(), "TS05_BLLPic", ts05_bllPicEntity.getTID());
                SyncTaskManager.createUploadImage(mVisitEntity.getTID(), "PhotocURL", ts05_bllPicEntity);
            }

            // 主管检核时不更新客户的拜访日期
            Intent intent = mContext.getIntent();
            // The extra defaults to false, so an ordinary visit always updates the customer's
            // visit dates.
            if (!intent.getBooleanExtra("判断是否为给蒙牛定制的主管检核的功能", false)) {
                MS218_CustomerVisitDateTimeEntity.DAO.saveVisitDateAndLastVisitDate(mContext, mVisitEntity.getCustomerID());
            }

            // The score row is saved only when scoring is on and save passed a score entity.
            if (CM01_LesseeCM.isOpenPingFen() && mTS95_WorkRecordScoreEntity != null) {
                new TS95_WorkRecordScoreEntity.DAO(mContext).save(mTS95_WorkRecordScoreEntity);
                SyncTaskManager.createUploadData(mContext, mVisitEntity.getTID(),
                        "TS95_WorkRecordScore", mTS95_WorkRecordScoreEntity.getTID());
            }

            SyncService.startUploadImageService(mContext, "TodayVisit_photo", mVisitEntity.getTID());
            SyncService.startUploadDataService(mContext, "VisitAllReceipts", mVisitEntity.getTID());

            // Step temp data is cleared only after every write above has run; the returned list is
            // still empty, which onPostExecute reads as success.
            Cleaner.cleanVisitTempSavedData(mWorkStepConfigList);
            publishProgress(PROGRESS_TYPE_PROGRESS_VALUE, 100);
            publishProgress(PROGRESS_TYPE_TITLE, TextUtils.getString(R.string.info_work_save_finished));
            return errors;
        }
    }

    @Override
    public void addNewOrder() {
        int index = -1;
        boolean isExistNewOrder2 = false;

        int workStepConfigListSize = getWorkStepConfigList().size();
        for (int i = 0; i < workStepConfigListSize; i++) {
            WorkStep step = getWorkStepConfigList().get(i);
            Class<? extends VSfaBaseFragment> vehicleOrderFragmentClass = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? VehicleOrderFragment_MPU.class : VehicleOrderFragment.class;
            if (step.ClassType.equals(vehicleOrderFragmentClass)) {
                index = i + 1;
            }
            vehicleOrderFragmentClass = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? VehicleOrderFragment2_MPU.class : VehicleOrderFragment2.class;
            if (step.ClassType.equals(vehicleOrderFragmentClass)) {
                isExistNewOrder2 = true;
            }
        }
        if (index == -1 || isExistNewOrder2) {
            return;
        }
        WorkStep step = addNewOrder_getWorkStep();
        //添加到mWorkStepConfigList里
        getWorkStepConfigList().add(index, step);

        // The step is already in the shared list, so the adapter's count grows; POSITION_NONE
        // makes it rebuild every page.
        mViewPageAdapter.notifyDataSetChanged();

        LayoutInflater inflater = LayoutInflater.from(this);
        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.MATCH_PARENT);
        RadioButton radio = (RadioButton) inflater.inflate(R.layout.work_manager_step_tab_item, null);

        radio.setText(step.getTitleDisplayString());
        radio.setTag(step);
        step.TabButton = radio;
        mTabGroup.addView(radio, index, rprms);

        // Checking the tab fires onCheckedChanged, which moves the pager to the new page.
        mTabGroup.check(radio.getId());

        View view = getView(R.id.horizontalScrollView);
        ViewUtils.runOnSizeReady(view, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                restoreLastWorkStep();
                return true;
            }
        });

        mState.setNewOrderCount(mState.getNewOrderCount() + 1);
    }

    /**
     * ID is the class simple name so shown flags stay attached across restarts. Args are filled
     * here because addNewOrder adds the step after the list's setup loop has run; on the restore
     * path the setup loop fills the same keys again.
     */
    private WorkStep addNewOrder_getWorkStep() {
        WorkStep step = new WorkStep(this);
        step.Title = "订单采集2";
        step.ClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? VehicleOrderFragment2_MPU.class : VehicleOrderFragment2.class;
        step.ID = step.ClassType.getSimpleName();
        step.StateManagerClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? VehicleOrderManager2_MPU.class : VehicleOrderManager2.class;
        getWorkStepConfigList_InitWorkStepArgs(step);
        return step;
    }

    @Override
    public boolean addNewOrder_isEnabled() {
        return CM01_LesseeCM.isEnableMultiOrder() && mState.getNewOrderCount() == 0;
    }

    /**
     * Called in getWorkStepConfigList right after the first order step is added, so a restored
     * second order lands at the same place addNewOrder puts it.
     */
    private void addNewOrder_restore() {
        if (getWorkStepPermissionList().contains("06")) {
            if (mState.getNewOrderCount() > 0) {
                WorkStep step = addNewOrder_getWorkStep();//恢复之前追加的订单步骤
                mWorkStepConfigList.add(step);
            }
        }
    }

    /**
     * Clears step temp data and reports RESULT_CANCELED.
     */
    private void cancelVisitAndFinish() {
        Cleaner.cleanVisitTempSavedData(mWorkStepConfigList);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Rejects a missing GPS config, any field holding -1, an empty permission list, or a visit
     * type whose codes produce no step; only the first failure is toasted.
     */
    private boolean checkDataConfigIsOk() {
        if (getGPSConfig() == null) {
            ToastEx.makeTextAndShowLong("从CM02_GPSConfig表读取到的数据为空");
            return false;
        }
        if (getGPSConfig().getAttendancePrecision() == -1) {
            ToastEx.makeTextAndShowLong("AttendancePrecision值无效");
            return false;
        }
        if (getGPSConfig().getAutoGpsCollectIntervalSec() == -1) {
            ToastEx.makeTextAndShowLong("AutoGpsCollectIntervalSec值无效");
            return false;
        }
        if (getGPSConfig().getAutoGpsCollectSec() == -1) {
            ToastEx.makeTextAndShowLong("AutoGpsCollectSec值无效");
            return false;
        }
        if (getGPSConfig().getBasePrecision() == -1) {
            ToastEx.makeTextAndShowLong("BasePrecision值无效");
            return false;
        }
        if (getGPSConfig().getCustomerNoGPSKey() == -1) {
            ToastEx.makeTextAndShowLong("CustomerNoGPSKey值无效");
            return false;
        }
        if (getGPSConfig().getCustomerPrecision() == -1) {
            ToastEx.makeTextAndShowLong("CustomerPrecision值无效");
            return false;
        }
        if (getGPSConfig().getVisitGpsTimeout() == -1) {
            ToastEx.makeTextAndShowLong("VisitGpsTimeout值无效");
            return false;
        }
        if (getGPSConfig().getVisitInValidDistanceType() == -1) {
            ToastEx.makeTextAndShowLong("VisitInValidDistanceType值无效");
            return false;
        }
        if (getGPSConfig().getVisitNoGPSType() == -1) {
            ToastEx.makeTextAndShowLong("VisitNoGPSType值无效");
            return false;
        }
        if (getGPSConfig().getVisitPrecision() == -1) {
            ToastEx.makeTextAndShowLong("VisitPrecision值无效");
            return false;
        }
        if (getGPSConfig().getVisitValidDistance() == -1) {
            ToastEx.makeTextAndShowLong("VisitValidDistance值无效");
            return false;
        }
        if (getWorkStepPermissionList().size() == 0) {
            ToastEx.makeTextAndShowLong("拜访类型设置为空");
            return false;
        }

        if (getWorkStepConfigList().size() == 0) {
            ToastEx.makeTextAndShowLong("拜访类型没有设置可显示的界面");
            return false;
        }
        return true;
    }

    /**
     * Writes the stock singleton to cache and asks every fragment in the manager to save itself;
     * each fragment is cast to WorkSuperBaseFragment. Used by the temporary-save quit and by
     * onSaveInstanceState.
     */
    private void exitAfterSave() {
        StockOperationPresentation_MPU.getInstance().save2cache();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment == null) continue;
                ((WorkSuperBaseFragment) fragment).onSave();
            }
        }
    }

    private List<CprGroupEntity> mCprGroups = null;

    /**
     * Loaded once: by the customer's care category group when it has one, otherwise by account and
     * customer.
     */
    private List<CprGroupEntity> getAllCprGroups() {
        /** 按照客户组取出对应的关怀类型 */
        if (mCprGroups == null) {
            if (!TextUtils.isEmpty(getCustomerEntity().getCPRCategoryCustomerGroupID())) {
                mCprGroups = new CprGroupEntity.DAO(this).getListByCategoryGroupID(getCustomerEntity().getCPRCategoryCustomerGroupID());
            } else {
                mCprGroups = new CprGroupEntity.DAO(this).getList(getAccountID(), getCustomerEntity().getCustomerID());
            }
        }
        return mCprGroups;
    }

    @Override
    public LocationEx getCurrentLocation() {
        return this.mState.getLocatedLocation();
    }

    /**
     * Parsed from the intent on first use and cached for the activity's life.
     */
    public TodayVisitItemEntity getCustomerEntity() {
        if (mTodayVisitItemEntity == null) {
            mTodayVisitItemEntity = TodayVisitItemEntity.fromJson(getIntent().getStringExtra(INTENT_EXTRA_KEY_TODAY_VISIT_ENTITY_JSON));
        }

        return mTodayVisitItemEntity;
    }

    /**
     * A null result is not cached, so each call repeats the query until a config is found.
     */
    private GPSConfigEntity getGPSConfig() {
        if (mGPSConfigEntity == null) {
            GPSConfigEntity entity = new GPSConfigEntity.DAO(this).getGPSConfig();
            mGPSConfigEntity = entity;
        }
        return mGPSConfigEntity;
    }

    private List<String> getRrequiredCprGroupIDList() {
        // Loaded once from the required-groups SQL; addCprSteps marks steps of these groups as
        // required.
        if (listCprGroupId == null) {
            // 取必填作业步骤中的关怀策略
            listCprGroupId = DBHelper.getStringList(DBHelper.getCursor(R.string.sql_get_required_crp_groups_id));
        }
        return listCprGroupId;
    }

    @Override
    public <T extends IStateManager> T getStateManager(Class<T> tClass) {
        IStateManager instance = mStateManagerClassTypeAndInstanceMap.get(tClass);
        if (instance == null) {
            try {
                instance = tClass.getDeclaredConstructor().newInstance();
                mStateManagerClassTypeAndInstanceMap.put(tClass, instance);
                LogEx.d(TAG, "getStateManager", "tClass=", tClass, "instance=", instance);
            } catch (Exception e) {

                LogEx.d(TAG, "getStateManager 实例化异常", "tClass=", tClass, "instance=", instance, e);
                throw new RuntimeException(e);
            }
        }
        return (T) instance;
    }

    @Override
    public final TS05_BLLPicEntity getTakedDoorPhotoEntity() {
        return this.mState.getTakedDoorPhotoEntity();
    }

    /**
     * Reads the self score from the score text with "分" removed, e.g. "12.5分" gives "12.5". A new
     * record ID is generated on each call.
     */
    private TS95_WorkRecordScoreEntity getTS95_WorkRecordScoreEntity(VisitEntity visitEntity) {
        TS95_WorkRecordScoreEntity ts95 = new TS95_WorkRecordScoreEntity();
        ts95.setTID(RandomUtils.getRrandomUUID());
        ts95.setVisitID(visitEntity.getTID());
        ts95.setSelfScore(getTextView(R.id.txvScore).getText().toString().replace("分", ""));
        ts95.setIsDelete("0");
        return ts95;
    }

    /**
     * Builds a fresh visit entity on each call; its ID comes from mState, so the several calls
     * made in save all describe the same record. End time is the moment of the call.
     */
    private VisitEntity getVisitEntity() {
        VisitEntity visitEntity = new VisitEntity();
        visitEntity.setTID(mState.getVisitRecordId());
        visitEntity.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        visitEntity.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        visitEntity.setPersonName(VSfaApplication.getInstance().getLoginEntity().getPersonName());
        visitEntity.setVehicleID(VSfaConfig.getVehicleID(this));

        visitEntity.setCustomerID(getCustomerEntity().getCustomerID());
        visitEntity.setVisitActivityID(getCustomerEntity().getVisitActivityID());
        visitEntity.setCustomerInfoName(getCustomerEntity().getCustomerName());
        visitEntity.setRoutePlanID(getCustomerEntity().getRoutePlanID()); // 注意有可能是无效ID
        visitEntity.setRouteID(CustomerListFragment_RouteSelected.getState().getTodaySelectedRouteId());
        visitEntity.setIsOutLine(getCustomerEntity().isOutLine() ? "1" : "0");

        Object validPlanID = DBHelper.getScalar(R.string.sql_check_outLine_visit_plan,
                getCustomerEntity().getCustomerID(), VSfaInnerClock.getCurrentDateTime4DB());

        // When the query finds a plan for this customer at the current time, that plan replaces
        // the customer's plan ID and the visit is marked as on-route.
        if (validPlanID != null) {
            visitEntity.setRoutePlanID((String) validPlanID); // 当客户被选中到线路上的时候，强制设为有效的计划ID
            visitEntity.setIsOutLine("0");
        }

        visitEntity.setVisitTypeID(getVisitTypeEntity().getVisitTypeKey());
        visitEntity.setIsDelete("0");
        visitEntity.setVisitStatus("1"); // 完成
        visitEntity.setStartDateTime(mState.getVisitStartTime());
        visitEntity.setEndDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        visitEntity.setJudge(mState.getVisitEvaluation());
        visitEntity.setRemark(mState.getVisitNote());

        visitEntity.setMS48ID(VSfaConfig.getCPRCategoryID(getVisitTypeEntity().getVisitTypeKey(), getCustomerEntity().getCustomerID()));

        visitEntity.setDeliveryTaskID(VSfaConfig.getDeliveryTaskID());

        LocationEx locatedLocation = mState.getLocatedLocation();
        // Coordinates are written only when both longitude and latitude are positive; the address
        // is added only if the location carries one.
        if (locatedLocation != null && locatedLocation.getLongitude() > 0 && locatedLocation.getLatitude() > 0) {
            visitEntity.setLNG(String.valueOf(locatedLocation.getLongitude()));
            visitEntity.setLAT(String.valueOf(locatedLocation.getLatitude()));
            if (locatedLocation.isHadAddress()) {
                visitEntity.setLocation(locatedLocation.getAddress());
            }
        }

        return visitEntity;
    }

    @Override
    public final String getVisitNote() {
        return mState.getVisitNote();
    }

    @Override
    public String getVisitStartTime() {
        return mState.getVisitStartTime();
    }

    public final VisitTypeEntity getVisitTypeEntity() {
        // Parsed from the intent on first use and cached.
        if (mVisitTypeEntity == null) {
            mVisitTypeEntity = VisitTypeEntity.fromJson(getIntent().getStringExtra(INTENT_EXTRA_KEY_VISIT_TYPE_ENTITY_JSON));
        }
        return mVisitTypeEntity;
    }

    /**
     * Built once. The step order is fixed by the code, not by the order of the permission codes:
     * 01, 02, care place 0, 12, 20, 14, 13, 06 (plus a restored second order), 05, 21, 16, 04,
     * care place 1, 07, care place 2, 08. Fragment and manager classes switch to the _MPU variants
     * when multi-unit mode is on.
     */
    private List<WorkStep> getWorkStepConfigList() {
        if (mWorkStepConfigList == null) {
            VSfaI18N i18n = new VSfaI18N(this,
                    //0
                    "AppStr_VisitStep_BeginVisit_01",
                    //1
                    "AppStr_VisitStep_CustomerInfo_02",
                    //2
                    "AppStr_VisitStep_Sell_04",
                    //3
                    "AppStr_VisitStep_ReturnSales_05",
                    //4
                    "AppStr_VisitStep_Order_06",
                    //5
                    "AppStr_VisitStep_MakeCollections_07",
                    //6
                    "AppStr_VisitStep_FinishVisit_08",
                    //7
                    "AppStr_VisitStep_Cost_12",
                    //8
                    "AppStr_VisitStep_Reserve_13",
                    //9
                    "AppStr_VisitStep_Award_14",
                    //10
                    "AppStr_VisitStep_Delivery_16",
                    //11
                    "AppStr_VisitStep_Exchange_Product_21"
            );
            mWorkStepConfigList = new ArrayList<>();

            /*开始拜访*/
            if (this.getWorkStepPermissionList().contains("01")) {
                WorkStep step = new WorkStep(this);
                step.Title = i18n.getValue("AppStr_VisitStep_BeginVisit_01");
                step.TitleResId = R.string.title_BeginVisit;
                step.ClassType = BeginVisitFragment.class;
                step.ID = step.ClassType.getSimpleName();
                mWorkStepConfigList.add(step);
            }
            /*客户信息*/
            if (this.getWorkStepPermissionList().contains("02")) {
                WorkStep step = new WorkStep(this);
                step.Title = i18n.getValue("AppStr_VisitStep_CustomerInfo_02");
                step.TitleResId = R.string.title_CustomerInfo;
                step.ClassType = CustomerDetailFragment.class;
                step.ID = step.ClassType.getSimpleName();
                mWorkStepConfigList.add(step);
            }

            //客户关怀插入点位0:拜访开始时
            addCprSteps(0);

            /*费用达成*/
            if (this.getWorkStepPermissionList().contains("12")) {
                WorkStep step = new WorkStep(this);
                step.Title = i18n.getValue("AppStr_VisitStep_Cost_12");
                step.TitleResId = R.string.title_FeeArgeeMent;
                step.ClassType = FeeFragment.class;
                step.ID = step.ClassType.getSimpleName();
                mWorkStepConfigList.add(step);
            }
            /*换货订单*/
            if (this.getWorkStepPermissionList().contains("20")) {
                WorkStep step = new WorkStep(this);
                step.Title = i18n.getValue("AppStr_VisitStep_Order_06");
                step.TitleResId = R.string.title_Exchange_Order;
                step.ClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? ExchangeOrderFragment_MPU.class : ExchangeOrderFragment.class;
                step.ID = step.ClassType.getSimpleName();
                step.StateManagerClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? VehicleOrderManager_MPU.class : VehicleOrderManager.class;
                mWorkStepConfigList.add(step);
            }
            /*奖品兑换*/
            if (this.getWorkStepPermissionList().contains("14")) {
                WorkStep step = new WorkStep(this);
                step.Title = i18n.getValue("AppStr_VisitStep_Award_14");
                step.TitleResId = R.string.title_AwardCard;
                step.ClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? TicketFragment_MPU.class : TicketFragment.class;
                step.ID = step.ClassType.getSimpleName();
                step.StateManagerClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? TicketManager_MPU.class : TicketManager.class;
                mWorkStepConfigList.add(step);
            }
            /*站台申请*/
            if (this.getWorkStepPermissionList().contains("13")) {
                WorkStep step = new WorkStep(this);
                step.Title = i18n.getValue("AppStr_VisitStep_Reserve_13");
                step.TitleResId = R.string.title_Reserve;
                step.ClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? ReserveFragment_MPU.class : ReserveFragment.class;
                step.ID = step.ClassType.getSimpleName();
                step.StateManagerClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? ReserveManager_MPU.class : ReserveManager.class;
                mWorkStepConfigList.add(step);
            }
            /*订单采集*/
            if (getWorkStepPermissionList().contains("06")) {
                WorkStep step = new WorkStep(this);
                step.Title = i18n.getValue("AppStr_VisitStep_Order_06");
                step.TitleResId = R.string.title_Order;
                step.ClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? VehicleOrderFragment_MPU.class : VehicleOrderFragment.class;
                step.ID = step.ClassType.getSimpleName();
                step.StateManagerClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? VehicleOrderManager_MPU.class : VehicleOrderManager.class;
                mWorkStepConfigList.add(step);
            }
            addNewOrder_restore();
            /*销售退货*/
            if (this.getWorkStepPermissionList().contains("05")) {
                WorkStep step = new WorkStep(this);
                step.Title = i18n.getValue("AppStr_VisitStep_ReturnSales_05");
                step.TitleResId = R.string.title_ReturnSales;
                step.ClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? ReturnSalesFragment_MPU.class : ReturnSalesFragment.class;
                step.ID = step.ClassType.getSimpleName();
                step.StateManagerClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? ReturnSalesManager_MPU.class : ReturnSalesManager.class;
                mWorkStepConfigList.add(step);
            }
            /*产品互换*/
            if (this.getWorkStepPermissionList().contains("21")) {
                WorkStep step = new WorkStep(this);
                step.Title = i18n.getValue("AppStr_VisitStep_Exchange_Product_21");
                step.TitleResId = R.string.title_Exchange;
                step.ClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? ExchangeProductTwoModeFragment.class : ExchangeProductFragment.class;
                step.ID = step.ClassType.getSimpleName();
                step.StateManagerClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? ExchangeProductManager_MPU.class : ExchangeProductManager.class;
                mWorkStepConfigList.add(step);
            }
            /*送货安装*/
            if (this.getWorkStepPermissionList().contains("16")) {
                WorkStep step = new WorkStep(this);
                step.Title = i18n.getValue("AppStr_VisitStep_Delivery_16");
                step.TitleResId = R.string.title_delivery;
                step.ClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? DeliveryFragment_MPU.class : DeliveryFragment.class;
                step.ID = step.ClassType.getSimpleName();
                step.StateManagerClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? DeliveryManager_MPU.class : DeliveryManager.class;
                mWorkStepConfigList.add(step);
            }
            /*销售出库*/
            if (this.getWorkStepPermissionList().contains("04")) {
                WorkStep step = new WorkStep(this);
                step.Title = i18n.getValue("AppStr_VisitStep_Sell_04");
                step.TitleResId = R.string.title_Sell;
                step.ClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? SellFragment_MPU.class : SellFragment.class;
                step.ID = step.ClassType.getSimpleName();
                step.StateManagerClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? SellManager_MPU.class : SellManager.class;
                mWorkStepConfigList.add(step);
            }

            //客户关怀插入点位1:所有任务做完后
            addCprSteps(1);

            /*当天收款*/
            if (this.getWorkStepPermissionList().contains("07")) {
                WorkStep step = new WorkStep(this);
                step.Title = i18n.getValue("AppStr_VisitStep_MakeCollections_07");
                step.TitleResId = R.string.title_MakeCollections;
                step.ClassType = MakeCollectionsFragment.class;
                step.ID = step.ClassType.getSimpleName();
                step.StateManagerClassType = MakeCollectionsManager.class;
                mWorkStepConfigList.add(step);
            }

            //客户关怀插入点位2:收款完成后
            addCprSteps(2);

            //拜访结束
            if (this.getWorkStepPermissionList().contains("08")) {
                WorkStep step = new WorkStep(this);
                step.Title = i18n.getValue("AppStr_VisitStep_FinishVisit_08");
                step.TitleResId = R.string.title_FinishVisit;
                step.ClassType = FinishVisitFragment.class;
                step.ID = step.ClassType.getSimpleName();
                step.StateManagerClassType = FinishVisitManager.class;
                mWorkStepConfigList.add(step);
            }

            // Args are filled after the whole list is built so every step gets the same shared
            // keys.
            for (WorkStep step : mWorkStepConfigList) {
                getWorkStepConfigList_InitWorkStepArgs(step);
            }

        }
        return mWorkStepConfigList;
    }

    /**
     * Copies all intent extras first, so flags such as the supervisor-check extra reach every
     * fragment, then adds the visit record ID, customer fields, and the step's own ID and display
     * title.
     */
    private void getWorkStepConfigList_InitWorkStepArgs(WorkStep step) {
        step.Args.putAll(getIntent().getExtras());
        step.Args.putString("通过getArguments()传递过来的拜访记录（VisitRecord）对应KEY", mState.getVisitRecordId());
        step.Args.putString("拜访的客户ID", getCustomerEntity().getCustomerID());
        step.Args.putString("拜访的客户名称", getCustomerEntity().getCustomerName());
        step.Args.putString("拜访的客户编码", getCustomerEntity().getCustomerNumber());
        step.Args.putString("拜访的客户地址", getCustomerEntity().getAddress());
        step.Args.putString("拜访时与客户的距离差", "");
        step.Args.putString("拜访的客户支付类型", getCustomerEntity().getPaymentType());
        step.Args.putString("产品客户组id", getCustomerEntity().getProductCustomerGroupID());
        step.Args.putString("记录当前Fragment所属的WorkStep的ID", step.ID);
        step.Args.putString("记录当前Fragment所属的WorkStep的Title显示名称", step.getTitleDisplayString());
    }

    public final List<String> getWorkStepPermissionList() {
        // Loaded once from the visit type key.
        if (mWorkStepPermissionList == null) {
            mWorkStepPermissionList = VisitTypeEntity.getSteps(getVisitTypeEntity().getVisitTypeKey());
        }
        return mWorkStepPermissionList;
    }

    @Override
    public boolean isGpsEnabled() { // 10
        return getWorkStepPermissionList().contains("10");
    }

    @Override
    public boolean isHadMakeCollection() { // 07
        return getWorkStepPermissionList().contains("07");
    }

    @Override
    public boolean isTakeDoorPhotoEnabled() { // 11
        return getWorkStepPermissionList().contains("11");
    }

    /**
     * Builds tabs and pager; a second call only logs and returns because mViewPager is already
     * set. The save button starts enabled only when there is a single step, since that page is
     * already the last one; otherwise onPageSelected enables it on the last page.
     */
    private void initContent() {
        if (this.mViewPager != null) {
            LogEx.e("initContent ●︿●", "是谁！居然想重复调用我！赶紧好好检查代码去！");
            return;
        }
        ScanHelper.startScanService(this);

        this.getView(R.id.btnRight).setEnabled(getWorkStepConfigList().size() == 1);
        this.getView(R.id.btnRight).setOnClickListener(this);
        this.getView(R.id.btnRight).setBackgroundResource(getWorkStepConfigList().size() == 1 ? R.drawable.primary_button_bg_selector : 0);
        this.getView(R.id.txvRight).setVisibility(getWorkStepConfigList().size() == 1 ? View.VISIBLE : View.GONE);
        this.getTextView(R.id.txvScore).setTextSize(getWorkStepConfigList().size() == 1 ? 16 : 20);
        this.getTextView(R.id.txvScore).setVisibility(View.VISIBLE);
        this.getTextView(R.id.txvScore).setText("0分");

        refreshAmount();


        if (getWorkStepConfigList().size() == 1)
            this.getTextView(R.id.txvScore).setTextColor(getResources().getColor(R.color.other_button_text_color));
        // With scoring off the score and its divider are hidden and the right button is shrunk to
        // 30 dp.
        if (!CM01_LesseeCM.isOpenPingFen()) {
            this.getTextView(R.id.txvScore).setVisibility(View.GONE);
            this.getView(R.id.btnRightDiliver).setVisibility(View.GONE);
            getView(R.id.btnRight).getLayoutParams().height = ScreenUtils.dip2px(30);
        }

        this.mViewPager = (ViewPager) this.findViewById(R.id.viewPager1);
        mViewPager.addOnPageChangeListener(this);//此处添加了页面切换处理器
        // Keeps up to 4 pages on each side alive, so their fragments stay in the manager for
        // getFragmentInstance, exitAfterSave and save.
        mViewPager.setOffscreenPageLimit(4);//此处设置预加载页面数量,这里设置4页

        this.mTabGroup = (RadioGroup) this.findViewById(R.id.radioGroup1);
        this.mTabGroup.setOnCheckedChangeListener(this);//TAB选中处理器,方便控制ViewPager切换

        LayoutInflater inflater = LayoutInflater.from(this);
        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.MATCH_PARENT);

        for (WorkStep step : getWorkStepConfigList()) {
            RadioButton radio = (RadioButton) inflater.inflate(R.layout.work_manager_step_tab_item, null);
            radio.setText(step.getTitleDisplayString());
            radio.setTag(step);
            step.TabButton = radio;
            // A required step shows the red dot unless it has been shown (flag 1) and its check
            // returns no errors.
            if(step.Required){
                boolean isOK = false;
                if(mState.getStepHadShowed(step.ID) == 1){
                    List<String> errorItems = step.check();
                    if(errorItems==null||errorItems.size()==0){
                        isOK = true;
                    }
                }
                if(isOK){
                    radio.setCompoundDrawables(null,null,null,null);
                } else {
                    radio.setCompoundDrawablesWithIntrinsicBounds(null,null,ResourceUtils.getDrawable(R.drawable.ic_oval_read_bg),null);
                }
            }
            mTabGroup.addView(radio, rprms);
        }

        this.mViewPager.setAdapter(mViewPageAdapter = new VisitPageAdapter(this, getWorkStepConfigList()));

        // -1 means no page was chosen yet: select page 0 and mark it shown. Otherwise the recorded
        // page is restored once the scroll view has a size, because centering a tab needs laid-out
        // widths.
        if (mState.getLastPageSelectedIndex() == -1) {
            mState.setLastPageSelectedIndex(0);
            WorkStep step = getWorkStepConfigList().get(0);
            step.TabButton.setChecked(true);
            mState.putStepHadShowed(step.ID, 1);
        } else {
            View view = getView(R.id.horizontalScrollView);
            ViewUtils.runOnSizeReady(view, new Callable<Boolean>() {
                public Boolean call() {
                    restoreLastWorkStep();
                    return true;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PICTURE: {
                IsTakingPhoto = false;
                if (resultCode != RESULT_OK) {
                    showWarningQuitOrReTakePhotoDialog();
                } else {
                    PhotoPanelArgs photoPanelArgsReturned = PhotoPanelActivity.getPhotoPanelArgs(data);
                    if (photoPanelArgsReturned.PhotoList == null || photoPanelArgsReturned.PhotoList.isEmpty()) {
                        showWarningQuitOrReTakePhotoDialog();
                    } else {// 默认只拍摄一张照片
                        TS05_BLLPicEntity ts05_bllPicEntity = new TS05_BLLPicEntity();
                        ts05_bllPicEntity.setTID(RandomUtils.getRrandomUUID());
                        ts05_bllPicEntity.setIsDelete("0");
                        ts05_bllPicEntity.setPhotocURL(photoPanelArgsReturned.PhotoList.get(0).getOriginalPath());
                        ts05_bllPicEntity.setPhotoDateTime(VSfaInnerClock.getCurrentDateTime4DB());
                        if ("11".equals(this.mState.getLastTakePhotoType())) {
                            ts05_bllPicEntity.setPhotoType("04");
                            mState.setTakedDoorPhotoEntity(ts05_bllPicEntity);
                            ToastEx.show(R.string.info_TakeDoorPictureSuccess);
                            initContent();
                        } else if ("10".equals(this.mState.getLastTakePhotoType())) {
                            ts05_bllPicEntity.setPhotoType("03");
                            mState.setTakedGpsPhotoEntity(ts05_bllPicEntity);
                            ToastEx.show(R.string.info_TakeGpsPictureSuccess);
                            tryTakeDoorPhotoOrInitContent();
                        } else {
                            LogEx.e(this.getClass().getName(), "onActivityResult 返回的拍照类型异常；mState：", mState.getLastTakePhotoType());
                            showWarningQuitOrReTakePhotoDialog();
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int i) {
        if (mState.getLastPageSelectedIndex() != i) {
            final VSfaBaseFragment fragmentLast = mViewPageAdapter.getFragmentInstance(mState.getLastPageSelectedIndex());

            LogEx.d("页面生命周期监测", TAG, "onPageSelected", "i=", i, "fragmentLast=", fragmentLast);
            if (fragmentLast != null) {
                fragmentLast.performPageUnSelected();
            }
        }

        final VSfaBaseFragment fragmentNow = mViewPageAdapter.getFragmentInstance(i);
        if (fragmentNow != null) {
            LogEx.d("页面生命周期监测", TAG, "onPageSelected", "i=", i, "fragmentNow=", fragmentNow);
            if (fragmentNow.isVisible()) {
                fragmentNow.performPageSelected();
            } else {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    int totalCount = 3;

                    @Override
                    public void run() {
                        if (fragmentNow.isVisible()) {
                            fragmentNow.performPageSelected();
                        } else {
                            if (totalCount-- > 0) {
                                getWindow().getDecorView().postDelayed(this, 100);
                            }
                        }
                    }
                }, 100);
            }
        }
        mState.setLastPageSelectedIndex(i);
        // The listener is detached while checking the tab so onCheckedChanged does not call
        // setCurrentItem again for the page that was just selected.
        mTabGroup.setOnCheckedChangeListener(null);
        WorkStep step = this.getWorkStepConfigList().get(i);
        mState.putStepHadShowed(step.ID, 1);
        RadioButton btn = step.TabButton;
        btn.setChecked(true);
        smoothScrollTheButton(btn);
        mTabGroup.setOnCheckedChangeListener(this);
        // Only the last step enables the save button.
        if (i == this.getWorkStepConfigList().size() - 1) {
            this.getView(R.id.btnRight).setEnabled(true);
            this.getView(R.id.btnRight).setBackgroundResource(R.drawable.primary_button_bg_selector);
            this.getView(R.id.txvRight).setVisibility(View.VISIBLE);
            this.getTextView(R.id.txvScore).setTextSize(15);
            this.getTextView(R.id.txvScore).setTextColor(getResources().getColor(R.color.other_button_text_color));
        } else {
            this.getView(R.id.btnRight).setEnabled(false);
            this.getView(R.id.btnRight).setBackgroundResource(0);
            this.getView(R.id.txvRight).setVisibility(View.GONE);
            this.getTextView(R.id.txvScore).setTextSize(20);
            this.getTextView(R.id.txvScore).setTextColor(getResources().getColor(R.color.other_button_text_color));
        }
        hideSoftKeyboard();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("IsTakingPhoto", IsTakingPhoto);
        exitAfterSave();
        super.onSaveInstanceState(outState);
    }

    /**
     * Total score is the sum of every group and item score in mState; for scores 3 and 4.5 it
     * shows 7.5 followed by "分". Values that are not numbers count as 0.0.
     */
    public void refreshAmount() {
        BigDecimal amount = BigDecimal.ZERO;
        for (String item : mState.getCprGroupAndItemScoreMap().keySet())//总分=总评项+总关怀项
        {
            amount = Utils.obj2BigDecimal(mState.getCprGroupAndItemScoreMap().get(item), 0.0)
                    .add(amount);
        }
        this.getTextView(R.id.txvScore).setText(NumberUtils.getRoundPoint(amount, 1));
        this.getTextView(R.id.txvScore).append("分");
    }

    public void reportScore(String groupAndItemID, double score) {
        // Keyed by group and item ID, so a repeated report replaces the old score instead of
        // adding to it.
        mState.putCprGroupAndItemScoreMap(groupAndItemID, NumberUtils.getPrice(score));
        refreshAmount();
    }

    private void restoreLastWorkStep() {
        // An index outside the current list, e.g. a list that became shorter, is reset to 0 and
        // written back.
        int lastViewPagerIndex = mState.getLastPageSelectedIndex();
        if (lastViewPagerIndex < 0 || lastViewPagerIndex >= getWorkStepConfigList().size()) {
            mState.setLastPageSelectedIndex(lastViewPagerIndex = 0);
        }
        WorkStep step = getWorkStepConfigList().get(lastViewPagerIndex);
        step.TabButton.setChecked(true);
        mState.putStepHadShowed(step.ID, 1);
        smoothScrollTheButton(step.TabButton);
        if (lastViewPagerIndex == 0) {//选中第0页时不会触发onPageSelected，需手动通知
            VSfaBaseFragment fragmentInstance = mViewPageAdapter.getFragmentInstance(lastViewPagerIndex);
            if (fragmentInstance == null) {
                LogEx.e("restoreLastWorkStep", "lastPageSelectedIndex==0时理论上不会出现的情况：fragmentInstance==null", this);
            } else {
                fragmentInstance.performPageSelected();
            }
        }
    }

    /**
     * Blocks a second save while one runs; cleared by onPostExecute or by cancelling the no-score
     * dialog.
     */
    private boolean isSaving = false;

    private void save() {
        // Flushes the last step's fragment first, then starts the save task, asking for a
        // confirmation when scoring is on and the score is zero.
        if (isSaving) {
            return;
        }
        isSaving = true;
        WorkStep lastStep = getWorkStepConfigList().get(getWorkStepConfigList().size() - 1);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Searches fragments from the end for the last step's exact class; among several care
        // fragments the one with the same group JSON is picked.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment == null || lastStep.ClassType != fragment.getClass()) continue;
            if (fragment instanceof CprFragment) {
                if (lastStep.Args.getString("接收“管理者界面”传递过来的参数对象的JSON数据").
                        equals(fragment.getArguments().getString("接收“管理者界面”传递过来的参数对象的JSON数据"))) {
                    ((WorkSuperBaseFragment) fragment).onSave();
                    break;
                }
            } else {
                ((WorkSuperBaseFragment) fragment).onSave();
                break;
            }
        }
        if (!CM01_LesseeCM.isOpenPingFen()) {
            new SaveAsyncTask(this, getWorkStepConfigList(), getVisitEntity(), mState, null).execute();
        } else {
            final TS95_WorkRecordScoreEntity score = getTS95_WorkRecordScoreEntity(getVisitEntity());
            // A score text of "0分" becomes "0", i.e. 0.0, and triggers the confirm dialog.
            if (Utils.obj2double(score.getSelfScore(), 0.0) > 0) {
                new SaveAsyncTask(this, getWorkStepConfigList(), getVisitEntity(), mState, score).execute();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("当前无评分,确定保存?")
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.label_Confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new SaveAsyncTask(WorkManagerActivity.this, getWorkStepConfigList(), getVisitEntity(), mState, score).execute();
                            }
                        })
                        .setNegativeButton(getString(R.string.label_Cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                isSaving = false;
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    @Override
    public final void setLocatedAddress(String locatedAddress) {
        LocationEx locatedLocation = mState.getLocatedLocation();
        if (locatedLocation == null) return;
        locatedLocation.setAddress(locatedAddress);
        mState.setLocatedLocation(locatedLocation);
    }

    @Override
    public final void setTakedDoorPhotoEntity(TS05_BLLPicEntity ts05_bllPicEntity) {
        mState.setTakedDoorPhotoEntity(ts05_bllPicEntity);
    }

    @Override
    public final void setVisitNote(String note) {
        mState.setVisitNote(note);
    }

    /**
     * Two choices: cancel the visit, which clears step temp data, or save temporarily, which
     * flushes every fragment and finishes with RESULT_FIRST_USER while leaving mState untouched.
     */
    private void showWarningQuitDialog() {
        MessageUtils.showMessageBox(this, -1,
                R.string.info_chose,//title
                R.string.info_message, //message
                R.string.info_CancelVisit,//btn1
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        cancelVisitAndFinish();
                    }
                }, //listener1
                R.string.info_TempSave,//btn2
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        exitAfterSave();
                        setResult(RESULT_FIRST_USER);
                        finish();
                    }
                });
    }

    /**
     * "No" opens the camera again with the photo type already in mState; "Yes" cancels the visit.
     */
    private void showWarningQuitOrReTakePhotoDialog() {
        MessageUtils.showQuestionMessageBox(this, R.string.info_IsSure2CancelVisit,
                R.string.answer_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dlg, final int which) {
                        takePhoto();
                    }
                }, //listenerNo
                R.string.answer_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dlg, final int which) {
                        cancelVisitAndFinish();
                    }
                });
    }

    /**
     * Centers the tab in the scroll view: x = left - viewWidth / 2 + buttonWidth / 2, e.g. 400 -
     * 720 / 2 + 160 / 2 = 120.
     */
    private void smoothScrollTheButton(RadioButton radioButton) {
        ((HorizontalScrollView) this.getView(R.id.horizontalScrollView)).smoothScrollTo(
                radioButton.getLeft() - this.getView(R.id.horizontalScrollView).getWidth() / 2 + radioButton.getWidth() / 2,
                0);
    }

    /**
     * Returns true only when a door photo was started: permission "11" is granted and this is the
     * first visit today.
     */
    private boolean takeDoorPhoto() {
        if (getWorkStepPermissionList().contains("11")) {
            if (isTodayFirstVisit) {//判断是否是当天首次拜访
                ToastEx.makeTextAndShowShort(R.string.info_TakeDoorPictureing);
                mState.setLastTakePhotoType("11");
                takePhoto();
                return true;
            }
        }
        return false;
    }

    /**
     * A customer whose latitude or longitude is not positive (or not a number, read as 0.0) is
     * handled by CustomerNoGPSKey: 1 refuses the visit, 2 or 3 locates without a distance check,
     * any other value throws. Otherwise the fix must also be within the configured distance of the
     * customer. Results return through onLocateSuccess or onLocateFaild.
     */
    private void takeGps() {
        double customerGPS_LAT = Utils.obj2double(getCustomerEntity().getLAT(), 0.0);
        double customerGPS_LNG = Utils.obj2double(getCustomerEntity().getLNG(), 0.0);
        if (customerGPS_LAT <= 0 || customerGPS_LNG <= 0) {
            switch (this.getGPSConfig().getCustomerNoGPSKey()) {
                case 1:
                    ToastEx.makeTextAndShowLong(R.string.info_can_not_visit_customer_no_gps);
                    cancelVisitAndFinish();
                    break;
                case 2:
                case 3:
                    ValidLocationPicker validLocationPicker = new ValidLocationPicker(this);
                    validLocationPicker.setLocationPickerListener(this);
                    validLocationPicker.setIsNeedAddress(true);
                    validLocationPicker.setIsDetailMode(VSfaConfig.getIsGpsDetail());
                    validLocationPicker.setIsForceNeedGps(false);
                    validLocationPicker.setIsEnableCancel(false);

                    validLocationPicker.setTimeOutInSeconds(this.getGPSConfig().getVisitGpsTimeout());
                    validLocationPicker.setValidAccuracy(this.getGPSConfig().getVisitPrecision());
                    validLocationPicker.show();
                    break;
                default://配置的客户无GPS处理类型无效
                    throw new RuntimeException("getCustomerNoGPSKey异常处理类型不是有效值" + this.getGPSConfig().getCustomerNoGPSKey());
            }
        } else {
            ValidLocationPicker validLocationPicker = new ValidLocationPicker(this);
            validLocationPicker.setLocationPickerListener(this);
            validLocationPicker.setIsNeedAddress(true);
            validLocationPicker.setIsDetailMode(VSfaConfig.getIsGpsDetail());
                validLocationPicker.setIsForceNeedGps(false);
            validLocationPicker.setIsEnableCancel(false);

            validLocationPicker.setTimeOutInSeconds(this.getGPSConfig().getVisitGpsTimeout());
            validLocationPicker.setValidAccuracy(this.getGPSConfig().getVisitPrecision());
            validLocationPicker.setValidDistance(LocationUtils.newLocation(customerGPS_LNG, customerGPS_LAT), this.getGPSConfig().getVisitValidDistance());
            validLocationPicker.show();
        }
    }

    private void takeGpsPhoto() {
        // Type "10" tells onActivityResult and onCreate_Restore that a GPS photo is pending.
        ToastEx.makeTextAndShowShort(R.string.info_TakeGpsPictureing);
        mState.setLastTakePhotoType("10");
        takePhoto();
    }

    private void takePhoto() {
        // Opens the panel for one photo, using the configured size and quality, with the
        // customer's name, number and address as watermarks.
        IsTakingPhoto = true;
        final PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
        photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
        photoPanelArgs.MaxPhotoTakeCount = 1;
        photoPanelArgs.StartMode = 1;
        photoPanelArgs.PhotoList = null;
        photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();

        photoPanelArgs.addWaterMark("03", getCustomerEntity().getCustomerName());
        photoPanelArgs.addWaterMark("04", getCustomerEntity().getCustomerNumber());
        photoPanelArgs.addWaterMark("05", getCustomerEntity().getAddress());

        PhotoPanelActivity.openPhotoPanel(this, TAKE_PICTURE, photoPanelArgs);
    }

    /**
     * Continues the entry chain: door photo if needed, otherwise build the pages.
     */
    private void tryTakeDoorPhotoOrInitContent() {
        if (!this.takeDoorPhoto()) {//不需要拍门头照时直接初始化界面
            this.initContent();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WorkBaseFragment fragment = (WorkBaseFragment) mViewPageAdapter.getCurrentFragment();//当前Fragment
            if (fragment.onBack())
                showWarningQuitDialog();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mViewPager.setCurrentItem(
                getWorkStepConfigList().indexOf(group.findViewById(checkedId).getTag()),
                true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                showWarningQuitDialog();
                break;
            // save only starts the save task or a dialog, so the button is enabled again at once;
            // isSaving is what stops a second save.
            case R.id.btnRight:
                getView(R.id.btnRight).setEnabled(false);
                save();
                getView(R.id.btnRight).setEnabled(true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.work_step_manager);
        this.findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.txvTitle)).setText(this.getString(R.string.title_Work, getCustomerEntity().getCustomerName()));

        this.getView(R.id.btnRight).setEnabled(false);
        this.getView(R.id.btnRight).setBackgroundResource(0);
        this.getView(R.id.txvRight).setVisibility(View.GONE);

        // getVisitEntity is used here only for its customer ID.
        isTodayFirstVisit = null == DBHelper.getScalarByArgs(R.string.sql_get_visit_by_customerID,
                getVisitEntity().getCustomerID(),
                VSfaInnerClock.getCurrentDateTime4DB());

        // The steps' stock counts (sell, return, exchange) live in this singleton; as the work-template
        // visit does, it is set up on every start of the visit screen.
        StockOperationPresentation_MPU.initSingleInstance(TAG);
        if (mState.getLastVisitCustomerID() == null) {
            this.mState.setVisitStartTime(VSfaInnerClock.getCurrentDateTime4DB());
            this.mState.setVisitRecordId(RandomUtils.getRrandomUUID());
            this.mState.setLastVisitCustomerID(getCustomerEntity().getCustomerID());
            this.mState.setLastVisitCustomerName(getCustomerEntity().getCustomerName());
            this.mState.setLastVisitCustomerIsOutLine(getCustomerEntity().isOutLine());
            this.mState.setLastVisitCustomerType(getVisitTypeEntity().toJson());

            if (!checkDataConfigIsOk()) {
                mState.clear();
                finish();
            } else {
                // Clears any leftover data the steps hold from an earlier visit.
                for (WorkStep item : getWorkStepConfigList()) {
                    item.clear();
                }
                if (getWorkStepPermissionList().contains("10") && isTodayFirstVisit)//判断是否有 GPS权限并且是当天首次拜访
                {
                    takeGps();
                } else {
                    tryTakeDoorPhotoOrInitContent();//进入拍门头照或拜访主程序
                }
            }
        } else {
            onCreate_Restore(savedInstanceState);
        }
    }

    private void onCreate_Restore(Bundle savedInstanceState) {
        // With saved state and a photo in progress it returns and lets onActivityResult continue.
        // Without saved state, a pending GPS photo or a missing door photo on a first visit today
        // is taken again before the pages are built.
        if (savedInstanceState != null) {
            IsTakingPhoto = savedInstanceState.getBoolean("IsTakingPhoto");
            if (IsTakingPhoto) return;
        } else {
            //这里被强制杀掉后会直接进入本块代码，调用拍照
            if (mState.getLastTakePhotoType() != null && mState.getLastTakePhotoType().equals("10")) {
                if (mState.getTakedGpsPhotoEntity() == null && this.isTodayFirstVisit) {
                    takeGpsPhoto();
                    return;
                }
            }
            if (getWorkStepPermissionList().contains("11")) {
                if (getTakedDoorPhotoEntity() == null && this.isTodayFirstVisit) {
                    takeDoorPhoto();
                    return;
                }
            }
        }
        this.initContent();
    }

    @Override
    protected void onDestroy() {
        ScanHelper.stopScanService(WorkManagerActivity.this);
        super.onDestroy();
    }

    /**
     * Handles a failed location by config type: 1 refuses the visit, 2 continues without a fix, 3
     * takes a GPS photo instead; any other value throws.
     */
    public void onGpsException(int gpsExceptionType)
    {
        switch (gpsExceptionType) {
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
                throw new RuntimeException("GPSConfig异常处理类型不是有效值" + gpsExceptionType);
        }
    }

    @Override
    public void onLocateFaild(LocationEx locationEx) {
        mState.setLocatedLocation(locationEx);
        if (locationEx == null) {
            onGpsException(this.getGPSConfig().getVisitNoGPSType());
        } else {
            onGpsException(this.getGPSConfig().getVisitInValidDistanceType());
        }
    }

    @Override
    public void onLocateSuccess(LocationEx locationEx) {
        mState.setLocatedLocation(locationEx);
        tryTakeDoorPhotoOrInitContent();
    }
}
