/*
 * Runs one daily-work session as a row of step tabs over a ViewPager, with one step for each
 * object/KPI group row loaded from the database for the category passed in the intent.
 * getWorkStepConfigList builds the steps once and caches them, and every later call shares that
 * list, so a step's index is both its page number and its tab position. Tab clicks go through
 * onCheckedChanged to move the pager, and page changes come back through onPageSelected to check
 * the tab. mState keeps the last page index, a shown flag per step (-1 unrecorded, 0 not shown, 1
 * shown) and the chosen customer. The save button hands all steps to WorkManagerSaveAsyncTask, and
 * leaving by cancel or temporary save goes through a dialog.
 */
package net.fentalio.vsfa.v105v.dailywork;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.Cleaner;
import net.fentalio.vsfa.v001v.common.IStateManager;
import net.fentalio.vsfa.v001v.common.IStateManagerMapper;
import net.fentalio.vsfa.v001v.common.WorkStep;
import net.fentalio.vsfa.v105v.dailywork.entity.DailyWorkObjectGroupAndKpiGroupEntity;
import net.fentalio.vsfa.v105v.dailywork.entity.MS55_DailyWorkCategoryEntity;

/***
 * 管理者—日常工作的工作管理界面 的Activity
 *
 */
@SuppressWarnings("deprecation")
public class WorkManagerActivity extends VSfaBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, IStateManagerMapper
{
    /**
     * The text of each key is the key itself, so the sender and the child fragments must use these
     * same constants; changing the text breaks their lookups.
     */
    public static final String ARGUMENTS_EXTRA_KEY_CATEGORY_ENTITY_JSON ="接收“管理者界面”传递过来的 DailyWorkCategoryEntity 的JSON数据";
    public static final String ARGUMENTS_EXTRA_KEY_DIALYWOTK_ID ="接收“管理者界面”传递过来的一次采集活动的主键";
    public static final String ARGUMENTS_EXTRA_KEY_UPLOAD_IMAGE_TASK_ID ="接收“管理者界面”传递过来的 需要上传图片生成的任务主键";

    public static final String ARGUMENTS_EXTRA_KEY_FRAGMENT_LOCATION ="每一个fragmnt当前位置";

    private ViewPager mViewPager;
    private RadioGroup mTabGroup;
    private HorizontalScrollView mHorizontalScrollView;
    private Button btnRight;
    /**
     * mTaskImageUploadId 用于生成任务, 以上传Fragment或Activity生成的图片
     */
    private String mTaskImageUploadId;

    /**
     * Built lazily and never rebuilt, so tab tags, pager positions and indexOf lookups all refer
     * to the same WorkStep objects.
     */
    private List<WorkStep> mWorkStepConfigList;

    private List<DailyWorkObjectGroupAndKpiGroupEntity> mDailyWorkTabEntityList;

    private MS55_DailyWorkCategoryEntity mDailyWorkCategoryEntity;//当前“任务”的工作内容
    private String mDailyWorkID;//一次采集活动的主键

    /**
     * Holds the last selected page, the per-step shown flags and the selected customer; onCreate
     * reads it to restore the tab and badges.
     */
    private final LastDailyWorkState mState=new LastDailyWorkState();
    private String customerId;
    private String customerName;

    /**
     * A step whose check() returns a non-empty list gets the dot drawable on the right of its tab,
     * and an empty or null result clears it; for example, two unfilled items give size 2, so the
     * dot is shown.
     */
    public void changeNotice(int position)
    {
        WorkStep step = getWorkStepConfigList().get(position);
        RadioButton tab = step.TabButton;
        List<String> checkResult = step.check();
        if (checkResult != null && checkResult.size() != 0) {
            tab.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_oval_read_bg), null);
        } else {
            tab.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Caches one IStateManager per class, so repeated lookups for the same class return the same
     * object.
     */
    private final Map<Class<?>, IStateManager> mStateManagerClassTypeAndInstanceMap = new HashMap<>();

    @Override
    public Context getContext() {
        return this;
    }

    /** 每种状态管理者只建一个实例，各工作步骤共用 */
    @Override
    public <T extends IStateManager> T getStateManager(Class<T> tClass) {
        IStateManager instance = mStateManagerClassTypeAndInstanceMap.get(tClass);
        if (instance == null) {
            try {
                // newInstance needs an accessible no-argument constructor; any failure is rethrown
                // unchecked, so a bad manager class stops the caller instead of returning null.
                instance = tClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            mStateManagerClassTypeAndInstanceMap.put(tClass, instance);
        }
        // The cast holds because every entry is stored under the class it was created from.
        return (T) instance;
    }

    /**
     * Each call returns a new copy of the intent extras plus the session id and, when present, the
     * customer id; as a side effect it also records that customer in mState.
     */
    private Bundle getChildArgs()
    {
        Bundle arguments = new Bundle(getIntent().getExtras());
        // The id is created only once, or restored in onCreate, so every step and the adapter get
        // the same session id.
        if(mDailyWorkID==null){
            mDailyWorkID= RandomUtils.getRrandomUUID();
        }
        arguments.putString(ARGUMENTS_EXTRA_KEY_DIALYWOTK_ID, mDailyWorkID);
        if(!TextUtils.isEmpty(customerId)){
            arguments.putString("接收“选择客户的客户界面”传递过来的CUSTOMER_ID",customerId);
            mState.setWorkSelectCustomerId(customerId);
            mState.setWorkSelectCustomerName(customerName);
        }
        return arguments;
    }

    private List<String> listDailyWorkRequiredGroupId;
    private List<String> getDailyWorkRequiredGroupIDList() {
        // Queried once per activity and then reused for every step in the loop below.
        if (listDailyWorkRequiredGroupId == null)
            listDailyWorkRequiredGroupId = DBHelper.getStringList(DBHelper.getCursor(R.string.sql_get_dailywork_required_groupsId));
        return listDailyWorkRequiredGroupId;
    }
    /**
     * Needs mDailyWorkCategoryEntity, which onCreate sets before its first call here.
     */
    private final List<WorkStep> getWorkStepConfigList() {
        if (mWorkStepConfigList == null) {
            //从数据库获取基础数据
            DailyWorkObjectGroupAndKpiGroupEntity.DAO dailyWorkTabEntityDAO=new DailyWorkObjectGroupAndKpiGroupEntity.DAO(WorkManagerActivity.this);
            //通过MS55_ID，获取到所有相关的DailyWorkTabEntity
            mDailyWorkTabEntityList = dailyWorkTabEntityDAO.getEntityList(mDailyWorkCategoryEntity.getID());

            //非空验证
            if(mDailyWorkTabEntityList ==null || mDailyWorkTabEntityList.size()==0)
            {
                // An empty list is cached too, so the size check in onCreate sees zero and
                // finishes the activity.
                ToastEx.show(R.string.info_error_dailywork_config_is_empty);
                mWorkStepConfigList=new ArrayList<WorkStep>();
                return mWorkStepConfigList;
            }
            //把DailyWorkTabEntity列表，转成WorkStep列表
            mWorkStepConfigList =new ArrayList<WorkStep>(mDailyWorkTabEntityList.size());
            //把DailyWorkTabEntity一步一步转成WorkStep
            for (DailyWorkObjectGroupAndKpiGroupEntity item:mDailyWorkTabEntityList) {
                // Every configuration row becomes one step, and all steps use the same fragment
                // class and state manager class.
                WorkStep tStep = new WorkStep(WorkManagerActivity.this);
                //============工作步骤相关的数据============
                //目标
                tStep.ID =item.getRS33_TID();
                //标题
                tStep.Title = item.getGroupName();
                //界面
                tStep.ClassType = CprFragment.class;//各工作步骤
                tStep.StateManagerClassType=CprManager.class;
                //============工作步骤相关的参数与标识============
                Bundle tStepBundle=new Bundle(getChildArgs());//主要是包括DailyWorkID, CustomerId
                //标识: 当前工作步骤内容序列化后的JSON字符串
                tStepBundle.putString("管理者传递过来的DailyWorkTabEntity的序列化后的JSON字符串",item.toJson());
                //标识: 需要获取图片时, 用于标识 TaskID
                tStepBundle.putString(ARGUMENTS_EXTRA_KEY_UPLOAD_IMAGE_TASK_ID, mTaskImageUploadId);
                //是否必填
                if("02".equals(item.getModeKey())
                        || getDailyWorkRequiredGroupIDList().contains(item.getKpiItemGroupID_MS56()))
                {
                    //是的
                    tStep.Required=true;
                    //尚未记录过显示状态时，标记为未显示
                    if(mState.getStepHadShowed(tStep.ID)==-1){
                        // A step is required when its mode key is "02" or its MS56 group id is in
                        // the required list. Writing 0 only over -1 keeps a 1 from an earlier
                        // visit, and a 0 makes onCreate draw the dot.
                        mState.putStepHadShowed(tStep.ID,0);
                    }
                }

                // Copies the bundle built above into the step, so each step carries the shared ids
                // plus its own row JSON.
                tStep.Args.putAll(tStepBundle);//参数
                mWorkStepConfigList.add(tStep);
            }
        }
        return mWorkStepConfigList;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId)
    {
        // The tag is the WorkStep set when the tab was created, and indexOf turns it back into the
        // page number.
        WorkStep step = (WorkStep)radioGroup.findViewById(radioButtonId).getTag();
        // The resulting onPageSelected checks the tab again, but it removes this listener first,
        // so the two callbacks do not loop.
        mViewPager.setCurrentItem(getWorkStepConfigList().indexOf(step), true);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()){
            case R.id.btnLeft:
                showWarningQuitDialog();
                break;
            case R.id.btnRight:
                //保存
                btnRight.setEnabled(false);
                save();
                btnRight.setEnabled(true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A fresh image task id is made for a new session and replaced by the saved one when the
        // activity is recreated.
        mTaskImageUploadId = RandomUtils.getRrandomUUID();
        if (savedInstanceState != null)
        {
            mTaskImageUploadId = savedInstanceState.getString("mTaskImageUploadId");
            mDailyWorkID = savedInstanceState.getString("mDailyWorkID");
        }
        // The category must be parsed before getWorkStepConfigList is called, because the step
        // query uses its ID.
        mDailyWorkCategoryEntity = MS55_DailyWorkCategoryEntity.fromJson(getIntent().getStringExtra(ARGUMENTS_EXTRA_KEY_CATEGORY_ENTITY_JSON));
        customerId= getIntent().getStringExtra("接收“选择客户的客户界面”传递过来的CUSTOMER_ID");
        customerName =getIntent().getStringExtra("接收“选择客户的界面”传递过来的CUSTOMER_NAME");
        // With no customer in the intent, the one stored in mState by an earlier getChildArgs call
        // is used.
        if(TextUtils.isEmpty(customerId)){
            customerId=mState.getWorkSelectCustomerId();
            customerName =mState.getWorkSelectCustomerName();
        }


        // This first call builds the step list; with no steps the activity closes before any
        // layout is set.
        if(getWorkStepConfigList().size()==0){
            ToastEx.showLong("找不到对象与指标的组合!");
            this.finish();
            return;
        }

        //记录当前的工作类别
        mState.setMS55WorkCategoryID( mDailyWorkCategoryEntity.getID());
        mState.setMS55WorkCategoryName(mDailyWorkCategoryEntity.getName());

        //设置显示的界面
        setContentView(R.layout.dailywork);

        //取消按钮
        findViewById(R.id.btnLeft).setOnClickListener(this);
        //标题
        if(TextUtils.isEmptyOrOnlyWhiteSpace(customerName))
            ((TextView) findViewById(R.id.txvTitle)).setText(mDailyWorkCategoryEntity.getName());
        else
            ((TextView) findViewById(R.id.txvTitle)).setText(String.format("%s(%s)",mDailyWorkCategoryEntity.getName(),customerName));
        //保存按钮
        btnRight = (Button)findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_save);
        // With a single step the save button shows at once; with more steps onPageSelected shows
        // it only on the last page.
        btnRight.setVisibility(getWorkStepConfigList().size()==1?View.VISIBLE:View.GONE);
        btnRight.setOnClickListener(this);

        //初始化ViewPager相关内容
        mViewPager = (ViewPager)findViewById(R.id.viewPager1);
        mViewPager.setOnPageChangeListener(this);
        // Keeps pages within four of the current page attached, so their fragments and entered
        // data survive swiping between nearby steps.
        mViewPager.setOffscreenPageLimit(4);
        // The adapter gets its own argument bundle, which carries the same session id as the
        // steps.
        mViewPager.setAdapter(mViewPagerAdapter = new WorkManagerViewPagerAdapter(this, getWorkStepConfigList(),getChildArgs()));

        //初始化标题
        mTabGroup = (RadioGroup)findViewById(R.id.radioGroup1);
        mTabGroup.setOnCheckedChangeListener(this);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        LayoutInflater inflater = LayoutInflater.from(this);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
        for (WorkStep step : getWorkStepConfigList())
        {
            // Inflated with no parent; the RadioGroup layout params are applied when addView adds
            // it below.
            RadioButton rbt = (RadioButton) inflater.inflate(R.layout.dailywork_manager_step_tab_item, null);
            if(step.Title == null)
                rbt.setText(step.TitleResId);
            else
                rbt.setText(step.Title);
            rbt.setTag(step);
            step.TabButton=rbt;
            if(step.Required==true){
                boolean showDrawableRight;
                // Only a required step already shown is judged by its check; a required step still
                // marked 0 always shows the dot. For example, a shown step whose check() returns
                // an empty list has its dot cleared.
                if(mState.getStepHadShowed(step.ID)==1){
                    //当前已为显示状态，则要判断是否要显示右上角
                    List<String> checkResult = step.check();
                    showDrawableRight = checkResult != null && checkResult.size() != 0;
                }else{
                    showDrawableRight=true;
                }
                if(showDrawableRight){
                    step.TabButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_oval_read_bg),null);
                }else{
                    step.TabButton.setCompoundDrawables(null,null,null,null);
                }
            }

            mTabGroup.addView(rbt, layoutParams);
        }

        // A first entry (-1) selects page 0 directly; checking the tab fires onCheckedChanged,
        // which asks for page 0, the page already current.
        if(mState.getLastPageSelectedIndex()==-1){
            mState.setLastPageSelectedIndex(0);
            WorkStep step = getWorkStepConfigList().get(0);
            step.TabButton.setChecked(true);
            mState.putStepHadShowed(step.ID,1);
        } else {
            // Restoring needs measured tab positions for the scroll, so it waits for layout or for
            // a short delay on old platforms.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){//没办法, 2.3版本不支持onLayoutChange接口
                mHorizontalScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restoreLastWorkStep();
                    }
                }, 100);
            } else {
                mHorizontalScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // The listener is removed first so the restore runs only on the first
                        // layout pass.
                        mHorizontalScrollView.removeOnLayoutChangeListener(this);
                        restoreLastWorkStep();
                    }
                });
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key opens the quit dialog instead of closing the screen directly.
                showWarningQuitDialog();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position)
    {
        if(mState.getLastPageSelectedIndex()!=position){
            // The page being left is told it is unselected before the new page is told it is
            // selected.
            VSfaBaseFragment fragment = mViewPagerAdapter.getFragmentInstance(mState.getLastPageSelectedIndex());
            if(fragment != null)
            {
                fragment.performPageUnSelected();
            }
        }

        final VSfaBaseFragment fragmentNow = mViewPagerAdapter.getFragmentInstance(position);
        if(fragmentNow != null)
        {
            if (fragmentNow.isVisible())
            {
                fragmentNow.performPageSelected();
            }
            else
            {
                //等待Fragment可见后再通知选中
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
        mState.setLastPageSelectedIndex(position);

        // The listener is detached so that setChecked below does not call setCurrentItem again.
        mTabGroup.setOnCheckedChangeListener(null);
        WorkStep curStep = getWorkStepConfigList().get(position);
        mState.putStepHadShowed(curStep.ID,1);
        RadioButton tab = curStep.TabButton;
        tab.setChecked(true);
        smoothScrollTheButton(tab);
        mTabGroup.setOnCheckedChangeListener(this);
        // The save button shows only on the last step, so saving starts from the final page.
        if(position==getWorkStepConfigList().size()-1){
            btnRight.setVisibility(View.VISIBLE);
        }else{
            btnRight.setVisibility(View.GONE);
        }
        //当切换新页面时，隐藏键盘
        hideSoftKeyboard();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Both ids are kept so that a recreated activity continues the same session and image
        // task; exitAfterSave then stores each open form.
        outState.putString("mTaskImageUploadId", mTaskImageUploadId);
        outState.putString("mDailyWorkID", mDailyWorkID);
        exitAfterSave();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    private WorkManagerViewPagerAdapter mViewPagerAdapter;

    private void restoreLastWorkStep()
    {
        int lastPageSelectedIndex = mState.getLastPageSelectedIndex();
        // A stored index outside the current step list falls back to 0; for example, index 5 with
        // 3 steps becomes 0.
        if (lastPageSelectedIndex < 0 || lastPageSelectedIndex >= getWorkStepConfigList().size()) {
            mState.setLastPageSelectedIndex(0);
            lastPageSelectedIndex = 0;
        }
        WorkStep step = getWorkStepConfigList().get(lastPageSelectedIndex);
        step.TabButton.setChecked(true);
        mState.putStepHadShowed(step.ID, 1);
        smoothScrollTheButton(step.TabButton);
        //第一页不会触发onPageSelected, 需要手动通知
        if (lastPageSelectedIndex == 0) {
            // Page 0 is already current, so the pager sends no selected event for it, and the
            // fragment is told here instead.
            VSfaBaseFragment fragment = mViewPagerAdapter.getFragmentInstance(lastPageSelectedIndex);
            if (fragment == null) {
                LogEx.e("restoreLastWorkStep", "lastPageSelectedIndex==0时理论上不会出现的情况：fragmentInstance==null", this);
            } else {
                fragment.performPageSelected();
            }
        }
    }

    private final void cancelVisitAndFinish()
    {
        // Cancelling deletes the temporarily saved daily-work data and clears mState, so the next
        // visit starts from page 0 with no shown flags.
        Cleaner.cleanDailyWorkTempSavedData();
        mState.clear();
        setResult(RESULT_CANCELED);
        finish();
    }
    private void exitAfterSave()
    {
        //退出前自动暂存表单信息到数据库
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Each non-null fragment in the manager is treated as a CprFragment and saves its own
        // form.
        if(fragments!=null)
        {
            for (Fragment fragment : fragments)
            {
                if (fragment != null) {
                    ((CprFragment) fragment).onSave();
                }
            }
        }
    }

    private final void showWarningQuitDialog()
    {
        int msgBoxTitleTextResId = -1;
        int msgBoxPromptMsgResId = R.string.info_chose;
        int msgBoxDetailsMsgResId = R.string.info_daily_message;
        // The positive button cancels the visit and discards data, and the negative button saves
        // temporarily and exits.
        int positiveBtnTextResId = R.string.info_CancelVisit;
        int negativeBtnTextResId = R.string.info_TempSave;

        MessageUtils.showMessageBox(this,
                msgBoxTitleTextResId,
                msgBoxPromptMsgResId,
                msgBoxDetailsMsgResId,
                positiveBtnTextResId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelVisitAndFinish();
                    }
                },
                negativeBtnTextResId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //退出前自动暂存表单信息到数据库
                        exitAfterSave();

                        // RESULT_FIRST_USER lets the caller tell a temporary save apart from the
                        // RESULT_CANCELED that a cancelled visit returns.
                        setResult(VSfaBaseActivity.RESULT_FIRST_USER);
                        finish();

                    }
                }
        );
    }

    private void smoothScrollTheButton(RadioButton tab) {
        // Centres the tab in the scroll view; for example, left 500, view width 400 and tab width
        // 100 give 500 - 200 + 50 = 350.
        mHorizontalScrollView.smoothScrollTo(tab.getLeft() - mHorizontalScrollView.getWidth() / 2 + tab.getWidth() / 2, 0);
    }

    private void save() {
        // Saving is started from the last page, so the last step is the one whose form is saved
        // directly here.
        final WorkStep step = getWorkStepConfigList().get(getWorkStepConfigList().size()-1);

        //保存最后一个工作步骤对应的Fragment
        List<Fragment> fragmentManagerFragments = getSupportFragmentManager().getFragments();
        // Searches newest first and matches fragments to the step by the row JSON in their
        // arguments, then saves only the first match.
        for (int i = fragmentManagerFragments.size() - 1; i >= 0; i--)
        {
            Fragment fragment = fragmentManagerFragments.get(i);
            if (fragment == null)
                continue;
            String string = step.Args.getString("管理者传递过来的DailyWorkTabEntity的序列化后的JSON字符串");
            String fragmentArgs = fragment.getArguments().getString("管理者传递过来的DailyWorkTabEntity的序列化后的JSON字符串");
            if (string.equals(fragmentArgs)) {
                ((CprFragment) fragment).onSave();
                break;
            }
        }

        //保存
        new WorkManagerSaveAsyncTask(WorkManagerActivity.this,getWorkStepConfigList(), mTaskImageUploadId, mDailyWorkID).execute();
    }
}
