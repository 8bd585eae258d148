/*
 * Drives a purchase stock-in form. A ViewPager holds two step pages and stays in sync with a radio
 * group, and all pages share one PurchaseAndStockInAddModel that the base activity loads. When the
 * model is ready, onModelReady hands it to every page fragment, creating fragments ahead of the
 * pager through the adapter's cache when needed. Saving runs in a fixed order: the Save button
 * calls onSaveClick, which runs CheckIsHadError and asks for confirmation. Only then does onSave
 * post the model to the server, finishing with RESULT_OK on success. Pressing back always asks
 * before closing.
 */
package net.fentalio.vsfa.v117v.stock.add;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.VSfaBaseFragment3;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;

public class PurchaseAndStockInAddActivity extends VSfaBaseActivity3<PurchaseAndStockInAddModel> implements ViewPager.OnPageChangeListener {
    private static final String TAG = "PurchaseAndStockInAddActivity";

    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private InnerPageAdapter mViewPageAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_purchase_stock_in_add;
    }

    /**
     * Returns true and shows a message box when the form can't be saved, and false otherwise. It
     * runs two passes: first the four step checks from isTheStepHadFinished, then a per-product
     * check that each selected product has a positive count on at least one unit.
     */
    protected boolean CheckIsHadError() {
        boolean tipSelectSupplier = !isTheStepHadFinished(1);
        boolean tipSelectWarehouse = !isTheStepHadFinished(2);
        boolean tipSelectTypeAndDate = !isTheStepHadFinished(3);
        boolean tipSelectProduct = !isTheStepHadFinished(4);

        StringBuilder errorMsg = new StringBuilder();
        int index = 1;
        // index++ numbers only the missing steps, so if the supplier and products are missing the
        // text is the supplier line as 1 and the product line as 2, with no gap for the steps in
        // between.
        errorMsg.append(tipSelectSupplier?index++ + ".请选择一个供应商\n":"");
        errorMsg.append(tipSelectWarehouse?index++ + ".请选择一个入库仓库\n":"");
        errorMsg.append(tipSelectTypeAndDate?index++ + ".请选择入库类型或日期\n":"");
        errorMsg.append(tipSelectProduct?index++ + ".请添加采购产品\n":"");

        if (errorMsg.length() != 0) {
            MessageUtils.showOkMessageBox(mContext, "无法保存", errorMsg);
            return true;
        }

        ProductUnitEntity.Dao productUnitDao = new ProductUnitEntity.Dao();
        List<ProductUnitEntity> productUnitList;
        int productCount;

        // Each selection entry is a SKU with a two-character status appended, so the last two
        // characters are cut off to get the SKU; an entry shorter than two characters makes
        // substring throw StringIndexOutOfBoundsException.
        for (String productSkuAndStatus : getDataModel().getSelectedProductSkuAndStatusReadOnlyList()) {
            String productSku = productSkuAndStatus.substring(0, productSkuAndStatus.length() - 2);
            // Among units with no count, this tracks the one with the lowest package level seen so
            // far, so that the product is named by that unit in the error list.
            int bigUnitLevelValue = Integer.MAX_VALUE;
            String productName = null;
            productUnitList = productUnitDao.getUnitList(productSku);
            // Stays true when no unit has a count above zero, including when the SKU has no units
            // at all; then productName stays null and the SKU is listed instead.
            boolean hasWrong = true;
            for (ProductUnitEntity productUnit : productUnitList) {
                // A count key is the selection entry plus the unit's product ID, the same form the
                // model's save path uses; for example, entry P100ab with unit ID 7 gives key
                // P100ab7.
                String productSkuAndStatusUnitID = productSkuAndStatus + productUnit.getProductID();
                productCount = getDataModel().getSelectedProductCountBySKUStatusUPid(productSkuAndStatusUnitID);
                if (productCount > 0) {
                    hasWrong = false;
                    break;
                }else if(productUnit.getPackageLevelAsInt() < bigUnitLevelValue){
                    bigUnitLevelValue = productUnit.getPackageLevelAsInt();
                    productName = productUnit.getProductName();
                }
            }
            if(hasWrong){
                errorMsg.append(productName != null ? productName : productSku);
                errorMsg.append("\n");
            }
        }
        // errorMsg can hold only product names (or SKUs) here, because any step message already
        // returned above.
        if (errorMsg.length() != 0) {
            // Puts a warning icon on top of btn3 before listing the products that have no count.
            getTextView(R.id.btn3).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
            MessageUtils.showOkMessageBox(mContext, "以下产品数量不能为空", errorMsg);
            return true;
        }
        return false;
    }

    @Override
    public void initDefaultView() {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.label_purchase_stock_in);
        getTextView(R.id.btnRight).setText("保存");
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.viewPager1);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(mViewPageAdapter = new InnerPageAdapter(this));
        // With the offscreen limit equal to the page count, the pager keeps every step fragment
        // alive, so getFragmentInstance can find each one in the fragment manager.
        mViewPager.setOffscreenPageLimit(mViewPageAdapter.getCount());

        mRadioGroup = (RadioGroup) getView(R.id.radioGroup);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio button's tag holds its page index; a tag that can't be read as an int
                // falls back to page 0.
                mViewPager.setCurrentItem(Utils.obj2int(group.findViewById(checkedId).getTag(), 0), true);
            }
        });
    }

    /**
     * Steps are numbered 1 to 4 as CheckIsHadError uses them, and any other number counts as
     * unfinished.
     */
    private boolean isTheStepHadFinished(int step) {
        switch (step) {
            case 1:
                return getDataModel().getSelectedBrand() != null;
            case 2:
                return getDataModel().getSelectedWareHouse()!=null;
            case 3:
                // getSelectedDate fills in today's date when the stored date is null, so only a
                // blank type or an explicitly set blank date fails this step.
                return !TextUtils.isEmptyOrOnlyWhiteSpace(getDataModel().getSelectedType()) && !TextUtils.isEmptyOrOnlyWhiteSpace(getDataModel().getSelectedDate());
            case 4:
                return getDataModel().getSelectedProductSkuAndStatusReadOnlyList().size() > 0;
            default:
                return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Cancel only dismisses the dialog, while confirm closes the screen without saving.
        MessageUtils.showQuestionMessageBox(this, R.string.label_sure_back, R.string.label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, R.string.label_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    @Override
    public void onModelReady() {
        // getFragmentInstance may create a fragment before the pager does; the adapter caches it,
        // so the pager later receives that same instance with the model already set.
        for (int i = 0; i < mViewPageAdapter.getCount(); i++) {
            PurchaseAndStockInAddBaseFragment fragment = (PurchaseAndStockInAddBaseFragment) mViewPageAdapter.getFragmentInstance(i);
            if (fragment != null) {
                fragment.setDataModel(getDataModel());
                fragment.onModelReady();
                fragment.hideWaitingView();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        final VSfaBaseFragment3 fragmentNow = mViewPageAdapter.getFragmentInstance(position);
        if (fragmentNow != null) {
            LogEx.d("页面生命周期监测", TAG, "onPageSelected", "i=", position, "fragmentNow=", fragmentNow);
            if (fragmentNow.isVisible()) {
                fragmentNow.performPageSelected();
            } else {
                // A page that isn't visible yet is polled every 100 ms: one first check plus up to
                // three retries as totalCount counts 3, 2, 1 down to 0, so about 400 ms in all
                // before it stops without calling performPageSelected.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    int totalCount = 3;

                    @Override
                    public void run() {
                        if (fragmentNow.isVisible()) {
                            fragmentNow.performPageSelected();
                        } else if (totalCount-- > 0) {
                            getWindow().getDecorView().postDelayed(this, 100);
                        }
                    }
                }, 100);
            }
        }
        ((RadioButton) (mRadioGroup.findViewWithTag(String.valueOf(position)))).setChecked(true);
        // Closes the soft keyboard on every page change.
        hideSoftKeyboard();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Called only from the confirmation dialog in onSaveClick. Both failure paths end in the same
     * error box, because server errors arrive through the listener and the model routes exceptions
     * thrown while building the request to that same listener.
     */
    protected void onSave() {
        getDataModel().save2server(mContext, new AsyncGetInterface4.OnRequestErrorListener() {
            @Override
            public void onRequestError(Exception exception) {
                MessageUtils.showErrorMessageBox(mContext, "保存失败", exception.getMessage(), false);
            }
        }, new AsyncGetInterface4.OnRequestSuccessListener<PurchaseAndStockInAddModel.SaveResponse>() {
            @Override
            public void onRequestSuccess(PurchaseAndStockInAddModel.SaveResponse result) {
                ToastEx.makeTextAndShowLong("保存成功!");
                // RESULT_OK tells the caller that a note was saved before this screen closes.
                setResult(RESULT_OK);
                finish();

            }
        });
    }

    private void onSaveClick() {
        // isFinishing prevents a save dialog once the activity is closing; when CheckIsHadError
        // fails it has already shown its own message, so nothing more is done here.
        if (!isFinishing() && !CheckIsHadError()) {
            new AlertDialog.Builder(mActivity).setTitle(R.string.label_save).setCancelable(true).setMessage("确认保存？")
                    .setNegativeButton(R.string.answer_no, null)
                    .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onSave();
                        }
                    }).create().show();
        }
    }

    /**
     * Adapter over a fixed list of step classes; mCache holds fragments created early by
     * getFragmentInstance until the pager asks for them through getItem.
     */
    private static class InnerPageAdapter extends FragmentStatePagerAdapter {
        private final FragmentActivity mContext;
        private final java.util.List<Class<? extends PurchaseAndStockInAddBaseFragment>> mSteps;

        /**
         * Keyed by page position; getItem removes an entry as it hands it out, so each cached
         * fragment goes to the pager only once.
         */
        private final android.util.SparseArray<Fragment> mCache = new android.util.SparseArray<>();

        public InnerPageAdapter(FragmentActivity context) {
            super(context.getSupportFragmentManager());
            mContext = context;
            mSteps = java.util.Arrays.asList(PurchaseAndStockInAddAllInOneFragment.class
                    , PurchaseAndStockInAdd4Fragment.class
            );
        }

        @Override
        public int getCount() {
            return mSteps.size();
        }

        /**
         * Looks first among the activity's fragments for one whose position argument matches,
         * which finds pages the pager has already added or restored; otherwise it creates and
         * caches a new one. Out-of-range positions return null.
         */
        private VSfaBaseFragment3 getFragmentInstance(int positon) {
            int realIndex = positon;
            if (realIndex < 0 || realIndex >= mSteps.size()) {
                return null;
            }
            List<Fragment> fragmentList = mContext.getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment != null && BundleHelper.getArgs(fragment).getInt("每一个fragmnt当前位置", -1) == realIndex) {
                    return ((VSfaBaseFragment3) fragment);
                }
            }
            return ((VSfaBaseFragment3) getItemAndCache(positon));
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = mCache.get(position);
            if (fragment != null) {
                mCache.remove(position);
                return fragment;
            }
            Bundle args = new Bundle();
            args.putInt("每一个fragmnt当前位置", position);
            // The position is stored in the arguments so that getFragmentInstance can match
            // fragments back to their pages.
            return Fragment.instantiate(mContext, mSteps.get(position).getName(), args);
        }

        private Fragment getItemAndCache(int position) {
            Fragment fragment = mCache.get(position);
            if (fragment == null) {
                mCache.put(position, fragment = getItem(position));
            }
            return fragment;
        }
    }
}
