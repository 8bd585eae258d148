/*
 * Screen for applying to exchange coins, with two tabs, cash and goods. The tabs are radio buttons
 * kept in step with a ViewPager of fragments. Each tab's id is its page index, so checking a tab
 * moves the pager and selecting a page checks the tab. The confirm button finds the fragment for
 * the current page in the fragment manager and calls its onCommitDate, unless the logged-in person
 * already has a pending application of that kind. Back and the title-bar back button both ask for
 * confirmation before finishing.
 */
package net.fentalio.vsfa.v109v.jmlb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.List;

import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v109v.jmlb.adapter.ExchangeViewPagerAdapter;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinBalanceModel;
import net.fentalio.vsfa.v109v.jmlb.table.MS203_CoinApplyEntity;
import net.fentalio.vsfa.v109v.jmlb.exchange.ExchangeCashFragment;

public class ApplyforExchangeActivity extends VSfaBaseActivity implements RadioGroup.OnCheckedChangeListener{

    private ViewPager mViewPager;
    private RadioGroup mTabGroup;

    @Override
    public void onBackPressed() {AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示:");
        builder.setMessage("返回后将丢失已输入的数据，您确定要返回?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // checkedId is used as the page index. This works because onCreate sets each tab's id to
        // its position: 0 for cash and 1 for goods.
        mViewPager.setCurrentItem(checkedId,true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyfor_exchange);

        getImageButton(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.jmlcoin_apply_exchange_title);
        getButton(R.id.btnRight).setText(R.string.jmlcoin_apply_exchange_confirm);
        getButton(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 0 maps to the cash fragment and any other page to the product fragment;
                // this class decides which fragment the loop below acts on.
                Class cls = mViewPager.getCurrentItem()==0?ExchangeCashFragment.class:ExchangeProductFragment.class;
                MS203_CoinApplyEntity.MS203_Dao dao = new MS203_CoinApplyEntity.MS203_Dao(ApplyforExchangeActivity.this);
                // Both checks run on every click with the person ID, type "01" for the cash list
                // and "02" for the product list, and a third argument of "01". A non-empty result
                // blocks that kind of submission.
                List<MS203_CoinApplyEntity> moneyAduit = dao.getMS203EntityListByArgs(R.string.sql_get_apply_history_list_by_args,VSfaApplication.getInstance().getLoginEntity().getPersonID(),"01","01");
                List<MS203_CoinApplyEntity> productAudit = dao.getMS203EntityListByArgs(R.string.sql_get_apply_history_list_by_args,VSfaApplication.getInstance().getLoginEntity().getPersonID(),"02","01");
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                // Only fragments whose class equals the current page's class get past the first
                // test. Each match shows a toast if a pending application of its kind exists, and
                // otherwise submits through onCommitDate.
                for (Fragment f:fragments)
                {
                    if(f.getClass() != cls)
                        continue;

                    if(f.getClass() == ExchangeCashFragment.class )
                    {
                        if(moneyAduit!=null&&moneyAduit.size()>0)
                        {
                            ToastEx.show("存在待审核的兑现金订单，不能再进行兑换现金操作");
                            continue;
                        }else{
                            ((ExchangeCashFragment)f).onCommitDate();
                        }
                    }else{
                        if(productAudit!=null&&productAudit.size()>0)
                        {
                            ToastEx.show("存在待审核的兑物品订单，不能再进行兑换物品操作");
                            continue;
                        }else{
                            ((ExchangeProductFragment)f).onCommitDate();
                        }
                    }
                }
            }
        });
        TextView accountBalance = getTextView(R.id.jmlcoin_apply_exchangeCash_account_balance);
        // Shows the old balance from the shared balance model. Double.valueOf throws if
        // getBalanceOld returns null or text that is not a number.
        accountBalance.setText(NumberFormatUtils.getPrice(Double.valueOf(JMLCoinBalanceModel.getInstance().getCoinInfo().getBalanceOld())));

        mViewPager = (ViewPager) findViewById(R.id.viewPager1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                //滚动过程中会不断被调用
            }

            @Override
            public void onPageSelected(int position)
            {
                // The listener is removed so that check(position) does not call onCheckedChanged
                // and send the pager to the same page again, and it is restored afterwards.
                mTabGroup.setOnCheckedChangeListener(null);
                mTabGroup.check(position);
                mTabGroup.setOnCheckedChangeListener(ApplyforExchangeActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                //滑动状态改变时调用
            }
        });
        // With two pages and a limit of 2, both fragments stay created, so the confirm loop can
        // find whichever one is current.
        mViewPager.setOffscreenPageLimit(2);

        ExchangeViewPagerAdapter adapter = new ExchangeViewPagerAdapter(this);
        mViewPager.setAdapter(adapter);
        //-----------------------------------tab container depand on view pager----------------------------

        mTabGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        // The listener is attached before the tabs are added, so check(0) at the end also calls
        // setCurrentItem(0).
        mTabGroup.setOnCheckedChangeListener(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        final List<String> tabPages = Arrays.asList("兑现金","兑物品");
        for(int i=0;i<tabPages.size();i++)
        {
            RadioButton tab01 = (RadioButton) inflater.inflate(R.layout.applyfor_exchange_tab_item, mTabGroup, false);
            // Ids 0 and 1 are the tab positions, and onCheckedChanged passes them straight to the
            // pager as page indexes.
            tab01.setId(i);
            tab01.setText(tabPages.get(i));
            mTabGroup.addView(tab01, layoutParams);
        }

        mTabGroup.check(0);
    }
}
