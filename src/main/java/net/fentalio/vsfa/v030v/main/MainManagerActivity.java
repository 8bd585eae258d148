/*
 * Hosts the main tabbed screen. A comma-separated tab sequence from CM01_LesseeCM decides which
 * page fragments a ViewPager shows and the order in which the bottom RadioButtons are re-added.
 * Tapping a tab moves the pager through onCheckedChanged. Changing the page checks the matching
 * tab through onPageSelected, which also sends performPageUnSelected and performPageSelected to
 * the fragments that VisitPageAdapter locates. onCreate must parse mRadioButtonSequenceOnline
 * before getStepFragmentClasses is first called, and it also starts image downloads, the splash
 * screen, location settings and several checks. onResumeNow refreshes the failed-sync badge and
 * the unread messages on every resume.
 */
package net.fentalio.vsfa.v030v.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.LocationManager;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.RoundImageView;
import net.fentalio.vsfa.v005v.push.VSfaPushManager;
import net.fentalio.vsfa.v008v.utils.AntiFraudHelper;
import net.fentalio.vsfa.v010v.login.RegisterForTGBActivity;
import net.fentalio.vsfa.v010v.login.SplashScreenActivity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v060v.contacts.ContactsListFragement;
import net.fentalio.vsfa.v100v.message.MessageAutoRefreshService;
import net.fentalio.vsfa.v109v.jmlb.v1.JMLCoinHomeActivity;
import net.fentalio.vsfa.v109v.jmlb.v2.JMLCoinV2HomeActivity;

public class MainManagerActivity extends VSfaBaseActivity
        implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Elapsed-realtime of the last back press that showed the exit hint. 0 means no press yet, so
     * the first press only shows the hint.
     */
    private long lastBackKeyPressedElapsedRealtime = 0;

    /**
     * 每一个fragmnt当前位置
     */
    public static final String ARGUMENTS_EXTRA_KEY_FRAGMENT_LOCATION = "每一个fragmnt当前位置";
    /**
     * 分页适配器
     */
    private VisitPageAdapter mViewPagerAdapter;

    /**
     * 上次选中的分页编号
     */
    private int LastPageSelectedIndex;

    /**
     * 模块选项卡 子页面
     */
    private ArrayList<Class<?>> mStepFragmentClasses;

    /**
     * 获取子模块Fragemnt类型的集合
     */
    private final ArrayList<Class<?>> getStepFragmentClasses() {
        // Built once and then reused, so it relies on mRadioButtonSequenceOnline having been
        // filled in onCreate. Each code from 1 to 6 adds one fragment class, and list index equals
        // tab position; a code outside that range adds no page. Example: the sequence "5,2,4"
        // gives MyHomeFragment, MyWorkFragment and MyMoreFragment at positions 0, 1 and 2.
        if (mStepFragmentClasses == null) {
            mStepFragmentClasses = new ArrayList<>(mRadioButtonSequenceOnline.length);
            for (int i = 0; i < mRadioButtonSequenceOnline.length; i++) {
                switch (mRadioButtonSequenceOnline[i]) {
                    case 1:
                        mStepFragmentClasses.add(MyInfoFragment.class);
                        break;
                    case 2:
                        mStepFragmentClasses.add(MyWorkFragment.class);
                        break;
                    case 3:
                        mStepFragmentClasses.add(MyReviewFragment.class);
                        break;
                    case 4:
                        mStepFragmentClasses.add(MyMoreFragment.class);
                        break;
                    case 5:
                        mStepFragmentClasses.add(MyHomeFragment.class);
                        break;
                    case 6:
                        mStepFragmentClasses.add(ContactsListFragement.class);
                        break;
                }
            }
        }
        return mStepFragmentClasses;
    }

    /**
     * 主模块选项卡Viewpager控件
     */
    private ViewPager mViewPager;

    /**
     * 主模块选项卡选项组
     */
    private RadioGroup mTabGroup;

    @Override

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The tag holds the page index assigned when onCreate re-added the buttons in sequence
        // order, not the button's original slot in the layout.
        RadioButton rd = (RadioButton) (group.findViewById(checkedId));
        int item = (Integer) rd.getTag();
        mViewPager.setCurrentItem(item, true);//点击底部RadioButton时,切换到对应的Pager的item
    }

    /**
     * Tab codes parsed from the lessee's comma-separated sequence. Code n selects the nth
     * RadioButton of the layout and the fragment class chosen in getStepFragmentClasses, and array
     * order is page order.
     */
    private int[] mRadioButtonSequenceOnline;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Integer.parseInt throws on any item that is not a plain integer, for example one padded
        // with spaces.
        final String[] items = CM01_LesseeCM.getRadioButtonSequence().split("\\,");
        mRadioButtonSequenceOnline = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            mRadioButtonSequenceOnline[i] = Integer.parseInt(items[i]);
        }
        setContentView(R.layout.main);
        // A download starts only when the stamp file is missing locally. Backslashes in the stored
        // path are turned into forward slashes for the download call.
        if (!VSfaConfig.getImageSDFile(CM01_LesseeCM.getPrintStamp()).exists()) {
            //检测打印印章图片是否存在本地
            LogEx.d("打印印章图片", "检测到本地不存在,开始异步下载", CM01_LesseeCM.getPrintStamp());
            SyncServiceDwonCustomerImage.startDownloadImage(MainManagerActivity.this, CM01_LesseeCM.getPrintStamp().replace("\\", "/"));
        }
        mViewPager = (ViewPager) findViewById(R.id.viewPager1);
        mViewPager.setOnPageChangeListener(this);
        // Keeping every page offscreen keeps all page fragments in the fragment manager once
        // created, so getFragmentInstance can find them there instead of building new ones.
        mViewPager.setOffscreenPageLimit(getStepFragmentClasses().size());
        mViewPagerAdapter = new VisitPageAdapter(this, getStepFragmentClasses());
        mViewPager.setAdapter(mViewPagerAdapter);

        // A pushed menu key is offered to each attached MenuFirstBaseFragment in fragment-manager
        // order. The first one that returns true claims it, and later fragments are not asked. If
        // none accepts, the key is only logged and false is returned.
        VSfaPushManager.registerOnNeedOpenMenuReceiver(this, new VSfaPushManager.OnNeedOpenMenuListener() {
            @Override
            public boolean onNeedOpenMenu(Context context, String menuKey4Push) {
                List<Fragment> fragments = mContext.getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof MenuFirstBaseFragment) {
                        if (((MenuFirstBaseFragment) fragment).onNeedOpenMenu(context, menuKey4Push)) {
                            return true;
                        }
                    }
                }
                LogEx.w(getClass().getSimpleName(), "VSfaPushManager.onNeedOpenMenu", "推送的通知指定的menuKey4Push无法匹配到具体业务模块菜单,所以只能忽略掉了.", "menuKey4Push=", menuKey4Push);
                return false;
            }
        });

        mTabGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        // Buttons are read by layout slot before removeAllViews below, because afterwards the
        // child indices follow the configured sequence instead.
        RadioButton defaultTab = (RadioButton) mTabGroup.getChildAt(0);
        RadioButton FindTab = (RadioButton) mTabGroup.getChildAt(1);
        RadioButton CalcTab = (RadioButton) mTabGroup.getChildAt(2);
        RadioButton MessageTab = (RadioButton) mTabGroup.getChildAt(3);//更多
        RadioButton tag5 = (RadioButton) mTabGroup.getChildAt(4);
        RadioButton tag6 = (RadioButton) mTabGroup.getChildAt(5);//联系人

        txvFailCount = (TextView) findViewById(R.id.txvFailCount);
        MessageTab.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself on its first call, so the badge margin is computed
                // once. A null tag means the button was never given a page index, and the margins
                // are left unchanged.
                MessageTab.removeOnLayoutChangeListener(this);
                if (MessageTab.getTag() == null) return;

                RelativeLayout.LayoutParams orLayoutParams = (RelativeLayout.LayoutParams) (txvFailCount.getLayoutParams());
                // The right margin counts whole tabs from the right edge, plus half minus a
                // quarter of one width, to place the badge over the button. Example: 5 tabs, width
                // 200 px, tag 3 gives 200/2 - 200/4 + (5-1-3)*200 = 250 px.
                orLayoutParams.setMargins(
                        0,
                        ScreenUtils.dip2px(4),
                        MessageTab.getWidth() / 2 - MessageTab.getWidth() / 4 + (mRadioButtonSequenceOnline.length - 1 - (Integer) MessageTab.getTag()) * MessageTab.getWidth(),
                        0);
                txvFailCount.requestLayout();
            }
        });

        txvUnFinishWorkCount = (TextView) findViewById(R.id.txvUnFinishWorkCount);
        ViewUtils.runOnSizeReady(mTabGroup, () -> {
            RadioButton targetView = tag5;
            // tag5 is detached when the sequence lacks code 5, because removeAllViews dropped it
            // and the loop below never re-added it. In that case the badge goes on the FindTab
            // button.
            if (!ViewCompat.isAttachedToWindow(targetView)) {
                targetView = FindTab;
            }
            if (targetView.getTag() == null) return true;

            RelativeLayout.LayoutParams orLayoutParams = (RelativeLayout.LayoutParams) (txvUnFinishWorkCount.getLayoutParams());

            int width = (mRadioButtonSequenceOnline.length - 1 - (Integer) targetView.getTag()) * targetView.getWidth();
            // The width is 0 when the target is the rightmost tab or has no width yet. False is
            // then returned without touching the margins, whereas a null tag or a completed update
            // returns true.
            if (width <= 0) return false;
            orLayoutParams.setMargins(
                    0,
                    ScreenUtils.dip2px(4),
                    targetView.getWidth() / 2 - targetView.getWidth() / 4 + width,
                    0);
            txvUnFinishWorkCount.requestLayout();

            return true;
        });

        // The key is the tab code minus 1, so code 1 maps to the first button in the layout.
        SparseArray<RadioButton> radioButtons = new SparseArray<>();
        radioButtons.put(0, defaultTab);
        radioButtons.put(1, FindTab);
        radioButtons.put(2, CalcTab);
        radioButtons.put(3, MessageTab);
        radioButtons.put(4, tag5);
        radioButtons.put(5, tag6);
        (radioButtons.get(mRadioButtonSequenceOnline[0] - 1)).setChecked(true);
        // The first configured tab is checked before the listener is attached, so no
        // setCurrentItem call fires. The group is then rebuilt in sequence order, and each button
        // is tagged with its page index.
        mTabGroup.removeAllViews();
        for (int i = 0; i < mRadioButtonSequenceOnline.length; i++) {
            final RadioButton rb = radioButtons.get(mRadioButtonSequenceOnline[i] - 1);
            rb.setTag(i);
            mTabGroup.addView(rb);
        }
        mTabGroup.setOnCheckedChangeListener(this);
        // ViewPager does not report its initial page through onPageSelected, so page 0 gets a
        // manual performPageSelected when there is no saved state or the saved index is 0. The
        // saved value is read only here; LastPageSelectedIndex otherwise keeps its default of 0.
        if (savedInstanceState == null || savedInstanceState.getInt("LastPageSelectedIndex", 0) == 0) {
            LastPageSelectedIndex = 0;/**手动初始化*/
            /**
             * 直接发送通知一次
             */
            final VSfaBaseFragment fragmentNow = mViewPagerAdapter.getFragmentInstance(0);
            if (fragmentNow == null) {
                LogEx.e("restoreLastWorkStep", "lastPageSelectedIndex==0时理论上不会出现的情况：fragmentInstance==null", this);
            } else if (fragmentNow.isVisible()) {
                fragmentNow.performPageSelected();//手动通知一次
            } else {
                // The runnable reposts itself every 1 ms on the decor view until the fragment
                // becomes visible. It then notifies the fragment once and stops.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fragmentNow.isVisible()) {
                            fragmentNow.performPageSelected();//手动通知一次
                        } else {
                            getWindow().getDecorView().postDelayed(this, 1);
                        }
                    }
                }, 1);
            }
        }
        // 下载启动图片
        String fileName = DBHelper.getStringByArgs(R.string.sql_get_launch_pic, new String[]{VSfaInnerClock.getCurrentDateTime4DB()});
        // The query receives the current time in database format. A null result means no launch
        // picture applies, and nothing is downloaded.
        if (fileName != null) {
            fileName = fileName.replace("\\", "/");
            SyncServiceDwonCustomerImage.startDownloadImage(this, fileName);
        }

        // This callback runs when the splash screen returns. It first opens the registration
        // screen. It then shows the notice at most once per day, and only while today falls in a
        // non-blank exchange-cash valid date range; the day is recorded before the dialog is
        // shown.
        SplashScreenActivity.start(this, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                RegisterForTGBActivity.start(mContext);
                if (!VSfaConfig.getTodayIsHadShowExchangeCashValidDateIntroduction()
                        && !TextUtils.isEmptyOrOnlyWhiteSpace(CM01_LesseeCM.getExchangeCashValidDate())
                        && CM01_LesseeCM.isTodayInExchangeCashValidDate()) {
                    //在有效期内
                    VSfaConfig.setTodayIsHadShowExchangeCashValidDateIntroduction();
                    new AlertDialog.Builder(mContext).setTitle("公告")
                            .setMessage(CM01_LesseeCM.getExchangeCashValidDateIntroduction()).setCancelable(false)
                            .setNegativeButton("立即兑换", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    final Class<?> targetActivity;
                                    // JMLB02 is checked first, so a role with both menus opens the
                                    // v2 home. A role with neither sees an error box, and nothing
                                    // starts.
                                    if (MenuPermissionConfig.isCurrentRoleHaveMenu("JMLB02")) {
                                        targetActivity = JMLCoinV2HomeActivity.class;
                                    } else if (MenuPermissionConfig.isCurrentRoleHaveMenu("JMLB01")) {
                                        targetActivity = JMLCoinHomeActivity.class;
                                    } else {
                                        LogEx.w(mActivity.getClass().getSimpleName(), "当前角色没有对应的菜单权限,无法立即兑换!");
                                        MessageUtils.showErrorMessageBox(mContext, "立即兑换", "当前角色没有对应的菜单权限,无法立即兑换!", false);
                                        return;
                                    }
                                    startActivity(new Intent(getApplicationContext(), targetActivity));
                                }
                            })
                            .setPositiveButton(TextUtils.getString(R.string.label_Confirm),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                }
            }
        });

        // In multi-unit mode, products missing any of the three packaging fields are counted. A
        // count above 0 produces a long toast showing the number; a non-numeric result falls back
        // to 0 and shows nothing.
        if (CM01_LesseeCM.isEnableMultiProductUnitsMode()) {
            String productsHadRefuseAddedToCondition =
                    DBHelper.getStringByArgs("SELECT count(TID) FROM MS06_Product WHERE IsHaveBiggerPackage ISNULL OR ConvertRatio ISNULL OR PackageLevel ISNULL", new String[0]);
            if (Utils.obj2int(productsHadRefuseAddedToCondition, 0) > 0)
                ToastEx.makeTextAndShowLong("检测到 产品 多级包装关系 不完整的 数量="+productsHadRefuseAddedToCondition);
        }

        //初始化高频模式定位
        LocationManager.setAlwaysOnScanSpan(CM01_LesseeCM.getAlwaysOnLocationScanSpan());
        LogEx.i("LocationManager", "后台持续高频定位模式开关=", LocationManager.getIsAlwaysOnMode(), "间隔=", LocationManager.getAlwaysOnScanSpan());

        //初始化模拟定位开关
        LocationManager.setEnableSimulateGps(Utils.obj2int(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("EnableSimulateGps"), 1) == 1);
        // Simulated GPS is enabled when the setting, read from the second server first, equals 1.
        // 1 is also the fallback passed to obj2int, so a missing value enables it.
        LogEx.i("LocationManager", "isEnableSimulateGps=", LocationManager.isEnableSimulateGps());

        // Runs on each creation of this activity, after the location settings above have been
        // applied.
        FinishDailyWorkModel.autoFinishDailyWork(this);

        //用于处理 圆形图片的 等比缩放模式
        RoundImageView.setGlobalDefaultRoundDrawMode(Utils.obj2int(
                CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("AndroidRoundImageViewDrawMode"), 1));

        MessageAutoRefreshService.showUnReadNotification(this);

        AntiFraudHelper.checkAsync(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 2500 ms of the hint sends a home-screen intent; otherwise
            // the hint is shown and the time is recorded. Example: presses at 10000 ms and 12000
            // ms go home, while presses at 10000 ms and 13000 ms only show the hint again.
            if (lastBackKeyPressedElapsedRealtime > 0 && (SystemClock.elapsedRealtime() - lastBackKeyPressedElapsedRealtime) < 2500) {
                ToastEx.hide();
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
            } else {
                ToastEx.show(R.string.info_reback_and_quit2home);
                lastBackKeyPressedElapsedRealtime = SystemClock.elapsedRealtime();
            }
        }
        // false is returned for every key, back included, and super.onKeyDown is never called.
        return false;      // return true拦截事件传递,从而屏蔽back键。
    }

    /**
     * @brief 重写onPageScrolled以监听VIEWPAGE滚动事件
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /*
     * 重写onPageSelected()获知当前点击选择的页面
     */
    @Override
    public void onPageSelected(int position) {
        // The previous page is told it lost selection before the new page is told it gained it.
        // Reselecting the same position skips the unselect step.
        final int lastPosition = LastPageSelectedIndex;
        if (lastPosition != position) {
            final VSfaBaseFragment fragmentInstance = mViewPagerAdapter.getFragmentInstance(lastPosition);
            if (fragmentInstance != null) {
                fragmentInstance.performPageUnSelected();//手动通知一次
            }
        }
        // getFragmentInstance creates a missing fragment itself, so a null result occurs only for
        // a position outside the adapter range.
        final VSfaBaseFragment fragmentNow = mViewPagerAdapter.getFragmentInstance(position);
        if (fragmentNow != null) {
            if (fragmentNow.isVisible()) {
                fragmentNow.performPageSelected();//手动通知一次
            } else {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fragmentNow.isVisible()) {
                            fragmentNow.performPageSelected();//手动通知一次
                        } else {
                            getWindow().getDecorView().postDelayed(this, 1);
                        }
                    }
                }, 1);
            }
        }
        LastPageSelectedIndex = position;
        // The listener is detached while the tab is checked, so onCheckedChanged does not call
        // setCurrentItem again for the page that was just selected.
        mTabGroup.setOnCheckedChangeListener(null);
        ((RadioButton) mTabGroup.getChildAt(position)).setChecked(true);
        mTabGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Builds pages from fragment classes. It also lets the activity reach a page's fragment before
     * the pager itself has asked for it.
     */
    static final class VisitPageAdapter extends FragmentPagerAdapter {

        private final FragmentActivity mContext;
        private final List<Class<?>> mFragments;
        /**
         * Fragments created early by getFragmentInstance, keyed by position, waiting to be handed
         * to the pager through getItem.
         */
        private final SparseArray<Fragment> mCache = new SparseArray<>();

        public VisitPageAdapter(FragmentActivity context, List<Class<?>> fragments) {
            super(context.getSupportFragmentManager());
            this.mContext = context;
            this.mFragments = fragments;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        private VSfaBaseFragment getFragmentInstance(int position) {
            // A page is first looked up among the manager's fragments by the position stored in
            // its arguments. When none matches, one is created and parked in mCache, so the
            // pager's later getItem returns that same instance rather than a second one.
            if (position < 0 || position >= getCount()) return null;
            List<Fragment> fragments = mContext.getSupportFragmentManager().getFragments();
            if (fragments != null)
                for (Fragment frag : fragments) {
                    if (frag != null) {
                        if (frag.getArguments()
                                .getInt(ARGUMENTS_EXTRA_KEY_FRAGMENT_LOCATION, -1) == position) {
                            return (VSfaBaseFragment) frag;
                        }
                    }
                }
            return (VSfaBaseFragment) getItemAndCache(position);
        }

        @Override
        public Fragment getItem(int position) {
            // A cached fragment is handed over once and then removed. A later getItem for the same
            // position builds a fresh instance that carries the position argument.
            Fragment disConnectFragment = mCache.get(position);
            if (disConnectFragment != null) {
                mCache.remove(position);
                return disConnectFragment;
            } else {
                Bundle args = new Bundle();
                args.putInt(ARGUMENTS_EXTRA_KEY_FRAGMENT_LOCATION, position);
                return Fragment
                        .instantiate(this.mContext, this.mFragments.get(position).getName(), args);
            }
        }

        /**
         * Returns the parked fragment for the position if there is one; otherwise it creates the
         * fragment through getItem and parks it.
         */
        public Fragment getItemAndCache(int position) {
            Fragment disConnectFragment = mCache.get(position);
            if (disConnectFragment == null) {
                disConnectFragment = getItem(position);
                mCache.put(position, disConnectFragment);
            }
            return disConnectFragment;
        }
    }

    private TextView txvFailCount;

    private String getFailSyncCount() {
        // The scalar result is turned into a non-null string for onResumeNow to parse.
        return TextUtils.valueOfNoNull(DBHelper.getScalar(R.string.sql_get_failed_count_sync, new Object[0]));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResumeNow() {
        // Runs on every resume. It clears the work-step flag and rebinds push handling before the
        // badges are refreshed.
        WorkStepManagerActivity.sIsWorking = false;
        VSfaPushManager.bind(this);

        String failCount = getFailSyncCount();
        // A non-numeric result falls back to -1 and hides the badge, and so does a count of 0.
        if (Utils.obj2int(failCount, -1) > 0) {
            txvFailCount.setText(failCount);
            txvFailCount.setVisibility(View.VISIBLE);
        } else {
            txvFailCount.setVisibility(View.GONE);
        }
        UnReadMessageViewUtils.showUnReadMessageInfo(getTextView(R.id.tv_newsTitle));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only onCreate reads this back, to decide whether page 0 needs its manual selection
        // notice.
        outState.putInt("LastPageSelectedIndex", LastPageSelectedIndex);
    }

    //未完成工单数
    private TextView txvUnFinishWorkCount;

    public void showUnFinishWorkCount(int unFinishWorkCount) {
        // The view is null until onCreate assigns it, so earlier calls are ignored. A count of 0
        // or less hides the badge.
        if (txvUnFinishWorkCount == null) {
            return;
        }
        if (unFinishWorkCount > 0) {
            txvUnFinishWorkCount.setText(String.valueOf(unFinishWorkCount));
            txvUnFinishWorkCount.setVisibility(View.VISIBLE);
        } else {
            txvUnFinishWorkCount.setVisibility(View.GONE);
        }

    }
}
