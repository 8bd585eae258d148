/*
 * Cash-only exchange screen. It uses the same tab and ViewPager layout as the two-tab screen, but
 * has a single cash tab, checks for real-name records first, and shows the new balance. onCreate
 * stops early when the ID card list is empty and shows a non-cancelable dialog; both of its
 * buttons finish the screen, and one opens identity verification first. In that case the confirm
 * button, balance, pager and tabs are never set up. Otherwise confirm submits through the cash
 * fragment's onCommitDate unless the logged-in person has a pending cash application.
 */
package net.fentalio.vsfa.v109v.jmlb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v109v.jmlb.adapter.ExchangeViewPagerAdapterNew;
import net.fentalio.vsfa.v109v.jmlb.exchange.ExchangeCashFragmentNew;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinBalanceModel;
import net.fentalio.vsfa.v109v.jmlb.table.MS203_CoinApplyEntity;

/**
 * 新版兑换（兑现金）
 */
public class ApplyforExchangeActivityNew extends VSfaBaseActivity implements RadioGroup.OnCheckedChangeListener{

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
        // The tab id is used as the page index; with a single tab it is always 0.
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

        //没有实名信息不能兑换
        if (TS115_IdentityVerificationEntity.DAO.getIdCardList().isEmpty()) {
            // setCancelable(false) means the dialog cannot be dismissed by back or an outside
            // touch. The user has to choose between finishing now and opening
            // IdentityVerificationActivity, which also finishes this screen.
            MessageUtils.showDialogSafely(new AlertDialog.Builder(mContext)
                    .setTitle("未实名认证")
                    .setMessage("自8月1号起必须实名认证后才能正常申请兑换。")
                    .setCancelable(false)
                    .setNegativeButton("稍后再兑", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setPositiveButton("立即认证", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(mContext, IdentityVerificationActivity.class));
                            finish();
                        }
                    })
                    .create());
            // Returning here skips the rest of onCreate. btnRight keeps no click listener, and the
            // balance, pager and tabs stay unset.
            return;
        }

        getButton(R.id.btnRight).setText(R.string.jmlcoin_apply_exchange_confirm);
        getButton(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DAO is built on mContext, where the older screen passes the activity itself.
                MS203_CoinApplyEntity.MS203_Dao dao = new MS203_CoinApplyEntity.MS203_Dao(mContext);
                // Only this cash list, queried with type "01" and a third argument of "01",
                // decides whether submission is blocked.
                List<MS203_CoinApplyEntity> moneyAduit = dao.getMS203EntityListByArgs(R.string.sql_get_apply_history_list_by_args,VSfaApplication.getInstance().getLoginEntity().getPersonID(),"01","01");
                dao.getMS203EntityListByArgs(R.string.sql_get_apply_history_list_by_args,VSfaApplication.getInstance().getLoginEntity().getPersonID(),"02","01");
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                // Every ExchangeCashFragmentNew in the fragment manager is acted on. Each one
                // either triggers the pending-order toast or submits through onCommitDate.
                for (Fragment f:fragments)
                {
                    if (f.getClass() != ExchangeCashFragmentNew.class)
                        continue;

                    if(f.getClass() == ExchangeCashFragmentNew.class )
                    {
                        if(moneyAduit!=null&&moneyAduit.size()>0)
                        {
                            ToastEx.show("存在待审核的兑现金订单，不能再进行兑换现金操作");
                            continue;
                        }else{
                            ((ExchangeCashFragmentNew)f).onCommitDate();
                        }
                    }


                }
            }
        });
        TextView accountBalance = getTextView(R.id.jmlcoin_apply_exchangeCash_account_balance);
        // Shows getBalanceNEW rather than the old balance. Double.valueOf throws on null or text
        // that is not a number.
        accountBalance.setText(NumberFormatUtils.getPrice(Double.valueOf(JMLCoinBalanceModel.getInstance().getCoinInfo().getBalanceNEW())));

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
                // The listener is detached so that check(position) does not call onCheckedChanged
                // and move the pager again, then reattached.
                mTabGroup.setOnCheckedChangeListener(null);
                mTabGroup.check(position);
                mTabGroup.setOnCheckedChangeListener(ApplyforExchangeActivityNew.this);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                //滑动状态改变时调用
            }
        });
        // With a single page, this limit is enough to keep the cash fragment created for the
        // confirm loop.
        mViewPager.setOffscreenPageLimit(1);

        ExchangeViewPagerAdapterNew adapter = new ExchangeViewPagerAdapterNew(this);
        mViewPager.setAdapter(adapter);
        //-----------------------------------tab container depand on view pager----------------------------

        mTabGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        mTabGroup.setOnCheckedChangeListener(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Only one tab is built, so its id and the pager's only page index are both 0.
        final List<String> tabPages = Arrays.asList("兑现金");
        for(int i=0;i<tabPages.size();i++)
        {
            RadioButton tab01 = (RadioButton) inflater.inflate(R.layout.applyfor_exchange_tab_item, mTabGroup, false);
            tab01.setId(i);
            tab01.setText(tabPages.get(i));
            mTabGroup.addView(tab01, layoutParams);
        }

        // No tab is checked before this call, so checking tab 0 fires onCheckedChanged, which puts
        // the pager on page 0.
        mTabGroup.check(0);
    }
}
