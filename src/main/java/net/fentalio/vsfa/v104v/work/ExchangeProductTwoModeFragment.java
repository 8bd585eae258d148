/*
 * Hosts two exchange-entry screens and shows one at a time according to the exchange mode kept in
 * ExchangeProductManager_MPU: button1 and container fragment1 go with DIFF, button2 and fragment2
 * with any other mode. A child fragment factory decides which screen class each child becomes.
 * Back, save and page-selection events are forwarded to whichever child the checked radio button
 * points at. Changing the radio button asks for confirmation; confirming clears the shared state
 * manager, notifies and clears both children, stores the new mode and redraws, while declining
 * puts the previous button back.
 */
package net.fentalio.vsfa.v104v.work;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.WorkSuperBaseFragment;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;

public class ExchangeProductTwoModeFragment extends WorkBaseFragment<ExchangeProductManager_MPU>
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The factory is installed before super.onCreate so that children the child fragment
        // manager instantiates by class name go through it; only the class name of
        // ExchangeProductWithPriceFragment_MPU gets that class, any other name yields
        // ExchangeProductFragment_MPU, and each child receives this fragment's arguments.
        getChildFragmentManager().setFragmentFactory(new FragmentFactory()
        {
            @Override
            public Fragment instantiate(ClassLoader classLoader, String className)
            {
                final WorkBaseScanFragment<ExchangeProductManager_MPU> exchangeProductFragment;
                if(className.equals(ExchangeProductWithPriceFragment_MPU.class.getName())){
                    exchangeProductFragment = new ExchangeProductWithPriceFragment_MPU();
                }else {
                    exchangeProductFragment = new ExchangeProductFragment_MPU();
                }
                exchangeProductFragment.setArguments(getArguments());
                return exchangeProductFragment;
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View contentView = inflater.inflate(R.layout.exchange_product_two_mode_fragment, container, false);

        initView();
        return contentView;
    }

    /**
     * If button1 is checked this selects container fragment1; anything else, including no checked
     * button (-1), selects fragment2.
     */
    protected Fragment getCurrentFragment()
    {
        return getChildFragmentManager().findFragmentById(
                getRadioGroup(R.id.radioGroup1).getCheckedRadioButtonId() == R.id.button1?R.id.fragment1:R.id.fragment2
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        //不调用super，不保存实例状态
    }

    /**
     * Lets the visible child handle back and returns its result; the base handling runs only when
     * that child is not a WorkBaseFragment.
     */
    @Override
    public boolean onBack()
    {
        Fragment currentFragment = getCurrentFragment();
        if(currentFragment instanceof WorkBaseFragment)
            return ((WorkBaseFragment<?>) currentFragment).onBack();
        return super.onBack();
    }

    /**
     * Only the visible child is asked to save.
     */
    @Override
    public void onSave()
    {
        Fragment currentFragment = getCurrentFragment();
        if(currentFragment instanceof WorkSuperBaseFragment)
            ((WorkSuperBaseFragment) currentFragment).onSave();
    }

    /**
     * Page selection is forwarded to the visible child only.
     */
    @Override
    public void onPageSelected()
    {
        Fragment currentFragment = getCurrentFragment();
        if(currentFragment instanceof VSfaBaseFragment)
            ((VSfaBaseFragment) currentFragment).performPageSelected();
    }

    @Override
    public void onPageUnSelected()
    {
        Fragment currentFragment = getCurrentFragment();
        if(currentFragment instanceof VSfaBaseFragment)
            ((VSfaBaseFragment) currentFragment).performPageUnSelected();
    }

    /**
     * Close and show swap the radio group with the show button and persist the choice in
     * VSfaConfig, which is read back below on the next init. The lessee check runs last so that,
     * when switching is not allowed, it hides the group, the show button and the top line
     * regardless of the saved preference.
     */
    private void initView()
    {
        getRadioGroup(R.id.radioGroup1).setOnCheckedChangeListener(this::initView_onCheckedChanged);
        // The second button's label depends on the same build flags that pick the default exchange
        // mode.
        getTextView(R.id.button2).setText(BuildConfig.IS_DEV_FOR_JMLMP||BuildConfig.IS_DEV_FOR_JMLMP_JXS?"同品项调换":"等价调换");

        initView_showCurrentExchangeMode();

        getView(R.id.btnClose).setOnClickListener((v)->{
            getView(R.id.radioGroup1).setVisibility(View.GONE);
            getView(R.id.btnShow).setVisibility(View.VISIBLE);
            VSfaConfig.setExchangeProductSwitchModeLayoutVisibility(false);
        });
        getView(R.id.btnShow).setOnClickListener((v)->{
            getView(R.id.btnShow).setVisibility(View.GONE);
            getView(R.id.radioGroup1).setVisibility(View.VISIBLE);
            VSfaConfig.setExchangeProductSwitchModeLayoutVisibility(true);
        });
        if(!VSfaConfig.getExchangeProductSwitchModeLayoutVisibility()){
            getView(R.id.radioGroup1).setVisibility(View.GONE);
            getView(R.id.btnShow).setVisibility(View.VISIBLE);
        }

        if(!CM01_LesseeCM.isNeedExchangeProductSwitch()){
            getView(R.id.radioGroup1).setVisibility(View.GONE);
            getView(R.id.btnShow).setVisibility(View.GONE);
            getView(R.id.topLine).setVisibility(View.GONE);
        }
    }

    /**
     * Runs after the radio group has already changed, so checkId is the newly chosen button.
     */
    private void initView_onCheckedChanged(final RadioGroup radioGroup, final int checkId ){
        MessageUtils.showDialogSafely(new AlertDialog.Builder(requireContext())
                .setTitle("是否切换“操作模式”?")
                .setMessage("切换后，为了防止数据重复，当前模式添加的产品将被【清空】")
                .setCancelable(false)
                .setNegativeButton(R.string.label_No, (dialog, which) -> {
                    // The listener is detached while the old button is re-checked so the revert
                    // does not open this dialog again; with two buttons, the old one is simply the
                    // other one.
                    getRadioGroup(R.id.radioGroup1).setOnCheckedChangeListener(null);
                    getRadioGroup(R.id.radioGroup1).check(checkId == R.id.button1 ? R.id.button2 : R.id.button1);
                    getRadioGroup(R.id.radioGroup1).setOnCheckedChangeListener(this::initView_onCheckedChanged);
                })
                .setPositiveButton(R.string.label_Yes, (dialog, which) -> {
                    // Clearing first drops the old mode's draft, including the manager's cached
                    // priced draft, before the screens are swapped.
                    getStateManager().clear();

                    // The defaults describe a move to button2, with fragment1 old and fragment2
                    // new; choosing button1 reverses them.
                    int oldId = R.id.fragment1;
                    int newId = R.id.fragment2;
                    if(checkId == R.id.button1){
                        oldId = R.id.fragment2;
                        newId = R.id.fragment1;
                    }

                    Fragment oldFragment = getChildFragmentManager().findFragmentById(oldId);
                    if(oldFragment instanceof VSfaBaseFragment){
                        ((VSfaBaseFragment) oldFragment).performPageUnSelected();
                    }
                    if(oldFragment instanceof IClearCache){
                        ((IClearCache) oldFragment).clearCache();
                    }

                    Fragment newFragment = getChildFragmentManager().findFragmentById(newId);
                    if(newFragment instanceof VSfaBaseFragment){
                        ((VSfaBaseFragment) newFragment).performPageSelected();
                    }
                    // Both children clear their caches, so the newly shown screen also starts
                    // empty.
                    if(newFragment instanceof IClearCache){
                        ((IClearCache) newFragment).clearCache();
                    }


                    // button1 stores DIFF and button2 stores SAME, matching the mapping
                    // initView_showCurrentExchangeMode uses to pick the container.
                    getStateManager().setExchangeMode(checkId == R.id.button1
                            ? ExchangeProductManager_MPU.EXCHANGE_MODE_PRICE_DIFF
                            : ExchangeProductManager_MPU.EXCHANGE_MODE_PRICE_SAME);
                    initView_showCurrentExchangeMode();
                })
                .show());
    }

    /**
     * Any mode other than DIFF takes the second branch. Each check call is wrapped by removing and
     * re-adding the listener, so setting the button from code does not open the confirmation
     * dialog.
     */
    private void initView_showCurrentExchangeMode() {
        if(ExchangeProductManager_MPU.EXCHANGE_MODE_PRICE_DIFF.equals(getStateManager().getExchangeMode())){
            getRadioGroup(R.id.radioGroup1).setBackgroundResource(R.color.items_bg_color);
            getView(R.id.btnShow).setBackgroundResource(R.color.items_bg_color);
            getView(R.id.fragment2).setVisibility(View.GONE);
            getView(R.id.fragment1).setVisibility(View.VISIBLE);
            getRadioGroup(R.id.radioGroup1).setOnCheckedChangeListener(null);
            getRadioGroup(R.id.radioGroup1).check(R.id.button1);
            getRadioGroup(R.id.radioGroup1).setOnCheckedChangeListener(this::initView_onCheckedChanged);
        }else {
            getRadioGroup(R.id.radioGroup1).setBackgroundResource(R.color.groups_bg_color);
            getView(R.id.btnShow).setBackgroundResource(R.color.groups_bg_color);
            getView(R.id.fragment1).setVisibility(View.GONE);
            getView(R.id.fragment2).setVisibility(View.VISIBLE);
            getRadioGroup(R.id.radioGroup1).setOnCheckedChangeListener(null);
            getRadioGroup(R.id.radioGroup1).check(R.id.button2);
            getRadioGroup(R.id.radioGroup1).setOnCheckedChangeListener(this::initView_onCheckedChanged);
        }
    }

    /**
     * Children implementing this are told to drop cached data when the mode is switched; both the
     * old and the new child are called.
     */
    public interface IClearCache
    {
        void clearCache();
    }
}
