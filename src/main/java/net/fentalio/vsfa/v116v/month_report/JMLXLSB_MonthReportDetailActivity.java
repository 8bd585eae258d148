/*
 * Shows one monthly statement: its month label and total, its fee-type lines with signed amounts,
 * and every sale-put record dated in that month, each of which opens a read-only detail screen.
 * The statement row is looked up by the TID passed in the intent and cached for the activity's
 * life. One button opens the appeal screen. The other asks for confirmation, reports the money as
 * received through the web API, and then closes with RESULT_OK. On each resume the buttons are
 * hidden or relabelled from the row's current ConfirmStatus, read from the database.
 */
package net.fentalio.vsfa.v116v.month_report;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.text.HtmlCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v114v.jmlxlsb.MS214_SalePutEntity;
import net.fentalio.vsfa.v114v.jmlxlsb.list.JMLXLSB_ListActivity;
import net.fentalio.vsfa.v114v.jmlxlsb.list.JMLXLSB_ListFilterOptions;
import net.fentalio.vsfa.v114v.jmlxlsb.list.JMLXLSB_ListItemDetailActivity;

/** 月对账单详情 */
public class JMLXLSB_MonthReportDetailActivity extends VSfaBaseActivity {
    /**
     * Intent extra key written by startActivity and read by getMs285Tid; both must use it for the
     * TID to arrive.
     */
    protected static final String EXTRA_KEY_STR_MS285_TID = "MS285_TID";

    /**
     * Filled on first use by getMs285Entity and reused afterwards, so later database changes to
     * the row are not seen through this field.
     */
    protected MS285_PaymentMonthlyEntity mMS285_PaymentMonthlyEntity;

    /**
     * Passes only the statement TID; everything else this screen shows is read from the local
     * database.
     */
    public static void startActivity(BaseActivity context, String ms285Tid) {
        Intent intent = new Intent(context, JMLXLSB_MonthReportDetailActivity.class);
        intent.putExtra(EXTRA_KEY_STR_MS285_TID, ms285Tid);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jml_xlsb_month_report_detail);

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("账单详情");
        // The label and the total both go through getMs285Entity, so the first of these calls does
        // the single database lookup.
        getTextView(R.id.txvDate).setText(String.format("%s 账单总额", getYearAndMonth()));
        getTextView(R.id.txvAmount).setText(String.format("￥%s", getTotalAmount()));

        // Top list: one row per fee-type line of this statement. The cash marker is shown only
        // when IsCash is 1, and the amount comes from getDisplayAmount.
        getListView(R.id.listView).setAdapter(new BaseAdapterEx3<TypeDetailViewModel>(mContext, R.layout.jml_xlsb_month_report_list_type_item, getTypeDetails()) {
            @Override
            public void convertView(ViewHolder viewHolder, TypeDetailViewModel item) {
                viewHolder.getTextView(R.id.txvName).setText(item.getDisplayName());
                viewHolder.getView(R.id.txvState).setVisibility(item.isCash() ? View.VISIBLE : View.GONE);
                viewHolder.getTextView(R.id.txvAmount).setText(item.getDisplayAmount());
            }
        });
        // Reuses the sale-put list adapter for the records of the statement's whole month; its
        // items must be MS214_SalePutEntity to match the click listener below.
        getListView(android.R.id.list).setAdapter(new JMLXLSB_ListActivity.InnerAdapter(mContext, getDailyDetailItems()));
        getListView(android.R.id.list).setOnItemClickListener(new OnItemClickListenerEx<MS214_SalePutEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MS214_SalePutEntity item) {
                // Opens the tapped record by its TID under the key "主表ID", with ReadOnlyMode set
                // to true.
                Intent intent = new Intent(getApplicationContext(), JMLXLSB_ListItemDetailActivity.class);
                intent.putExtra("主表ID", item.getTID());
                intent.putExtra("ReadOnlyMode", true);
                startActivityForResult(intent, 0);
            }
        });

        getView(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a subclass hook returns false, the click does nothing and no message is
                // shown.
                if(!isCanDoAppeal(getMs285Tid()))
                    return;
                JMLXLSB_MonthReportAppealActivity.startActivity(mContext, getMs285Tid());
            }
        });
        getView(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog appears only when this hook returns true; the listener
                // is passed with the Yes label.
                if(!isCanDoConfirmHadReceived(getMs285Tid()))
                    return;
                MessageUtils.showQuestionMessageBox(mContext, R.string.info_ensure_to_confirm, R.string.label_No, null, R.string.label_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The call is asynchronous. Only on success does it set ConfirmStatus to 3
                        // locally and then run this callback, so the screen stays open if the
                        // server call fails.
                        MS285_PaymentMonthlyWebApi.invokeHadReceived(mActivity, getMs285Tid(), new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Returns true here; an override that returns false blocks receipt confirmation for the given
     * TID.
     */
    protected boolean isCanDoConfirmHadReceived(String ms285_tid) {
        return true;//可以被重写,在某些情况下不能确认已收款
    }

    /**
     * Returns true here; an override that returns false blocks opening the appeal screen.
     */
    protected boolean isCanDoAppeal(String ms285_tid) {
        return true;//可以被重写,在某些情况下不能申诉
    }

    @Override
    protected void onResumeNow() {
        // Checks the table directly rather than the cached entity, so a status written by the
        // appeal screen or the web API shows on return. Status 3 hides both actions; status 2
        // keeps them and relabels the first button to view the appeal.
        if(MS285_PaymentMonthlyEntity.DAO_XLSB.isHadReceived(getMs285Tid())){
            getView(android.R.id.button1).setVisibility(View.GONE);
            getView(android.R.id.button2).setVisibility(View.GONE);
        }else if(MS285_PaymentMonthlyEntity.DAO_XLSB.isHadAppeal(getMs285Tid())){
            getTextView(android.R.id.button1).setText("查看申诉");
        }
    }

    protected List<MS214_SalePutEntity> getDailyDetailItems() {
        // Any Throwable while parsing MonthCode or querying is logged and replaced by an empty
        // list, so the screen still opens.
        try{
            //1.准备日历,年月日分别是查询条件:如:2000-1-1;
            Calendar calendar = DateTimeUtils.parseAsCalendar("yyyyMM", getMs285Entity().getMonthCode());
            //2.准备查询条件:起始日期
            JMLXLSB_ListFilterOptions filterOptions = new JMLXLSB_ListFilterOptions();
            // MonthCode is parsed as yyyyMM. Setting the day to getActualMinimum and later
            // getActualMaximum gives the month's first and last day, e.g. 1 and 29 for a leap-year
            // February.
            calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));//左闭右闭区间
            filterOptions.setStartDateTime(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
            // The start string must be formatted before the same Calendar's day is moved to the
            // month's end. For a 30-day month the range runs from day 01 to day 30.
            calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));//左闭右闭区间
            filterOptions.setEndDateTime(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
            return new MS214_SalePutEntity.DAO(mContext).getList(filterOptions);
        }catch (Throwable ex) {
            LogEx.e(this.getClass().getSimpleName(), "getDailyDetailItems", ex);
        }
        return new ArrayList<>();
    }

    /**
     * The first call queries by the intent's TID; later calls return the cached row.
     */
    protected MS285_PaymentMonthlyEntity getMs285Entity() {
        if(mMS285_PaymentMonthlyEntity == null){
            mMS285_PaymentMonthlyEntity =  new MS285_PaymentMonthlyEntity.DAO_XLSB(mContext).getItemByTid(getMs285Tid());
        }
        return mMS285_PaymentMonthlyEntity;
    }

    protected String getMs285Tid() {
        return BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_MS285_TID);
    }

    protected CharSequence getTotalAmount() {
        // TotalCoin is a string column formatted by NumberFormatUtils.getPrice; the caller adds
        // the ￥ sign.
        return NumberFormatUtils.getPrice(getMs285Entity().getTotalCoin());
    }

    protected List<TypeDetailViewModel> getTypeDetails() {
        // Not cached: each call reruns the join query. onCreate calls it once to fill the adapter.
        return new TypeDetailViewModel.DAO(mContext).getListByMs285Id(getMs285Tid());
    }

    protected CharSequence getYearAndMonth() {
        return getMs285Entity().getMonthName();

    }

    /**
     * View row built from the join query below. Each getter reads a column alias, so the getters
     * depend on the aliases Key, Name, Operation, IsCash and Amount.
     */
    public static class TypeDetailViewModel extends BaseEntity{
        public static class DAO extends BaseEntityDao<TypeDetailViewModel> {

            public DAO(Context context) {
                super(context);
            }

            /**
             * Inner joins drop detail lines whose statement or fee-type key has no matching row.
             * Amount is the detail's Coin column, and ?1 binds the statement TID.
             */
            public List<TypeDetailViewModel> getListByMs285Id(String ms285Id) {
                return super.getListByArgs( "select T.Key,T.Name,T.Operation,D.IsCash,D.Coin AS Amount\n" +
                                                        "from TS119_PaymentMonthlyDetail D\n" +
                                                        "inner join MS285_PaymentMonthly M on M.TID=D.MS285ID\n" +
                                                        "inner join MS284_SalePutFeeType T on T.Key = D.SalePutFeeTypeKey\n" +
                                                        "WHERE D.MS285ID = ?1"
                        , ms285Id);
            }
        }
        public boolean isCash() {
            // Counts as cash only when IsCash parses to 1; empty or non-numeric values fall back
            // to 0 and read as false.
            return Utils.obj2int(getValueNoNull("IsCash"),0)==1;
        }
        public CharSequence getOperation() {
            return getValueNoNull("Operation");
        }
        public CharSequence getDisplayName() {
            return getValueNoNull("Name");
        }
        public CharSequence getAmount() {
            return getValueNoNull("Amount");
        }

        public CharSequence getDisplayAmount() {
            String amount = NumberFormatUtils.getPrice(getAmount());
            // Operation sets the sign. 1 shows the formatted amount plain, and -1 shows it in red
            // with a leading minus. Any other value, including one that does not parse and so
            // reads as Integer.MIN_VALUE, shows it in red behind "(NaN)". For example, Operation
            // "-1" with Amount 12.5 gives a red minus followed by getPrice of 12.5.
            switch (Utils.obj2int(getOperation(), Integer.MIN_VALUE)){
                default:
                    return HtmlCompat.fromHtml(String.format("<font color='red'>(NaN)%s</font>", amount),HtmlCompat.FROM_HTML_MODE_LEGACY);
                case 1:
                    return HtmlCompat.fromHtml(String.format("%s",amount),HtmlCompat.FROM_HTML_MODE_LEGACY);
                case -1:
                    return HtmlCompat.fromHtml(String.format("<font color='red'>-%s</font>",amount),HtmlCompat.FROM_HTML_MODE_LEGACY);
            }
        }
    }

}
