/*
 * Shows a scrollable list of payment records built from generated sample data, with each amount
 * coloured and signed by its direction. onCreate wires the back button, two collapsible sections
 * and the list. getTestData feeds InnerAdapter, which fills one row per FinanceItem. onResumeNow
 * re-applies a localized label through setMenu.
 */
package net.fentalio.vsfa.v040v.review;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaI18N;

public class FinanceActivity extends VSfaBaseActivity implements View.OnClickListener
{
    /**
     * Plain row model whose public fields InnerAdapter.getView reads directly.
     */
    class FinanceItem{
        public String No;
        public String Time;
        public String Type;
        public String Type2;
        public double Money;
        /**
         * Every item starts with the yuan sign as its prefix, and getTestData never changes it, so
         * every row shows it.
         */
        public String Currency = "￥";
    }

    private class InnerAdapter extends BaseAdapterEx<FinanceItem> {

        public InnerAdapter(Context context, List<FinanceItem> data) {
            super(context, R.layout.review_finance_item, data);
        }

        @Override
        protected List<FinanceItem> performFiltering(List<FinanceItem> allData, CharSequence keywords, Object... args) {
            return null;
        }

        /**
         * Fills the four text fields straight from the item, then formats Money by its sign, and
         * returns the same view it was given.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent, FinanceItem effectiveData) {
            ((TextView)view.findViewById(R.id.txvNo)).setText(effectiveData.No);
            ((TextView)view.findViewById(R.id.txvTime)).setText(effectiveData.Time);
            ((TextView)view.findViewById(R.id.txvType)).setText(effectiveData.Type);
            ((TextView)view.findViewById(R.id.txvType2)).setText(effectiveData.Type2);
            // Formatting follows the device's default locale.
            Locale chinaLocale = Locale.getDefault();
            TextView tv = ((TextView)view.findViewById(R.id.txvMoney));
            // Positive amounts get red text and an explicit plus after the currency sign, followed
            // by Money rounded to 2 places by MathUtils.round.
            if(effectiveData.Money > 0) {
                tv.setTextColor(Color.RED);
                tv.setText(String.format(chinaLocale, "%s+%s", effectiveData.Currency, MathUtils.round(effectiveData.Money,2)));
            }else{
                // Zero and negative amounts are green with no added sign, so a negative value
                // keeps its own minus after the currency sign.
                tv.setTextColor(Color.GREEN);
                tv.setText(String.format(chinaLocale, "%s%s", effectiveData.Currency, MathUtils.round(effectiveData.Money,2)));
            }
            return view;
        }
    }

    /**
     * Builds 20 items numbered 0 to 19. No and Time come from the loop index, and the index's
     * divisibility chooses both type labels and the sign of the money.
     */
    private List<FinanceItem> getTestData() {
        List<FinanceItem> list = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            FinanceItem item = new FinanceItem();
            item.No = "" + i + "";
            item.Time = "2014-02-" + i + " 12:"+i;
            // Even indices take the first label and odd multiples of 3 (3, 9, 15) take the second.
            // The remaining odd indices go on to the %4 test.
            if (i % 2 == 0) {
                item.Type = "现金";
            } else {
                if (i % 3 == 0) {
                    item.Type = "刷卡";
                } else {
                    if (i % 4 == 0) {
                        item.Type = "账期";
                    } else {
                        item.Type = "其它";
                    }
                }
            }

            if (i % 2 == 0) {
                item.Type2 = "货款";
            } else {
                if (i % 3 == 0) {
                    item.Type2 = "还账期";
                } else {
                    if (i % 4 == 0) {
                        item.Type2 = "其它";
                    } else {
                        item.Type2 = "贷款";
                    }
                }
            }

            // The amount is a random value in [0, 1000), negated when the index is a multiple of
            // 3. So rows 0, 3, 6 … 18 show in green and the rest usually show in red.
            item.Money = new Random().nextDouble() * 1000 * (i % 3 == 0 ? -1 : 1);
            list.add(item);
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_finance);
        // Back button clicks reach onClick, whose only case calls onBackPressed.
        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView)findViewById(R.id.txvTitle)).setText(R.string.title_Finance);
        ((CheckBox)findViewById(R.id.ckbTongJiExpanded)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking this box hides linearLayoutTongJi and unchecking shows it, the reverse
                // of the scan box below. The listener fires only on a change, so the starting
                // visibility comes from the layout.
                findViewById(R.id.linearLayoutTongJi).setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        ((CheckBox)findViewById(R.id.ckbScanExpanded)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Here checked means visible.
                findViewById(R.id.linearLayoutScan).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((ListView)findViewById(R.id.listView1)).setAdapter(new InnerAdapter(this, getTestData()));
    }

    /**
     * Runs setMenu each time the base class calls this hook, so the label is set again on every
     * resume.
     */
    @Override
    protected void onResumeNow() {
        setMenu();
    }

    private void setMenu() {
        // The same key goes to the constructor and to the label call, with ':' appended as extra
        // text on txvCustomerName.
        VSfaI18N vSfaI18N = new VSfaI18N(this, "AppStr64");
        vSfaI18N.setTextAndEndExtraText(R.id.txvCustomerName, "AppStr64", ":");
    }
}
