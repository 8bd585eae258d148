/*
 * Shows the list of sale-put records under review, reusing the generic list screen with its own
 * layout, filter defaults, query and row adapter. Filter options are built lazily and cached in
 * the activity. The search button hands them as JSON to the filter screen for result
 * REQUEST_CODE_FILTER. Tapping a row opens the review detail with the record's TID and status key
 * for result REQUEST_CODE_EDIT. A header area opens the monthly report list.
 */
package net.fentalio.vsfa.v114v.jmlxlsb.sh2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v114v.jmlxlsb.MS214_SalePutEntity;
import net.fentalio.vsfa.v114v.jmlxlsb.list.JMLXLSB_ListFilterOptions;
import net.fentalio.vsfa.v114v.jmlxlsb.list2.JMLXLSB_ListActivity;
import net.fentalio.vsfa.v116v.month_report.MS285_PaymentMonthlyEntity;
import net.fentalio.vsfa.v116v.month_report.sh.JMLXLSBSH_MonthReportListActivity;

public class JMLXLSBSH_ListActivity extends JMLXLSB_ListActivity {

    /**
     * Cached filter options; created with defaults on first access and reused afterwards.
     */
    private JMLXLSBSH_ListFilterOptions mFilterOptions;
    @Override
    protected JMLXLSBSH_ListFilterOptions getFilterOptions() {
        if (mFilterOptions == null) {
            mFilterOptions = new JMLXLSBSH_ListFilterOptions();
            // The state filter is one list entry whose text holds 01 and 02 separated by
            // quote-comma-quote.
            mFilterOptions.setStateKeys(Collections.singletonList("01','02"));
            Calendar now= VSfaInnerClock.getCurrentCalendar();
            // The end date is formatted before the calendar is moved to day 1; reversing the steps
            // would set both dates to the 1st. If the clock reads the 17th, the range is the 1st
            // through the 17th of the current month.
            mFilterOptions.setEndDateTime(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", now));
            now.set(Calendar.DAY_OF_MONTH, 1);
            mFilterOptions.setStartDateTime(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", now));
        }
        return mFilterOptions;
    }

    @Override
    protected List<MS214_SalePutEntity> getListItemsByFilterOptions(JMLXLSB_ListFilterOptions filterOptions) {
        // Queries with this activity's own cached options from getFilterOptions().
        return new MS214_SalePutEntity.DAO(mContext).getListForSH(this.getFilterOptions());
    }

    @Override
    protected boolean isHadUnConfirmPaymentMonthlyItem() {
        // Delegates the check for unconfirmed monthly payment items to the review-specific DAO
        // query.
        return MS285_PaymentMonthlyEntity.DAO_XLSB.isHadUnConfirmItemForSH();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getTextView(R.id.txvTitle).setText(MenuItem.getMenuNameFromArgs(this, R.string.label_work_jml_tcsh));
        // Both right-hand title buttons are hidden but keep their space, since INVISIBLE does not
        // collapse the layout.
        this.findViewById(R.id.BtnRRight1).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.BtnRRight2).setVisibility(View.INVISIBLE);
        this.getView(R.id.layoutReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, JMLXLSBSH_MonthReportListActivity.class));
            }
        });
        this.getView(R.id.layoutSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, JMLXLSBSH_ListFilterActivity.class);
                // Passes the current filter values as JSON so the filter screen starts from what
                // is applied now.
                intent.putExtra("EXTRA_KEY_STR_OBJ_JSON", getFilterOptions().getValues());
                startActivityForResult(intent, REQUEST_CODE_FILTER);
            }
        });
        ListView lv = (ListView) this.findViewById(android.R.id.list);
        // The adapter is stored in mAdapter as well as set on the list, so inherited code that
        // uses mAdapter binds through this subclass adapter.
        lv.setAdapter(mAdapter = new JMLXLSBSH_ListActivity.InnerAdapter(this));
        lv.setOnItemClickListener(new OnItemClickListenerEx<MS214_SalePutEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MS214_SalePutEntity entity) {
                Intent intent = new Intent(getApplicationContext(), JMLXLSBSH_ListItemDetailActivity.class);
                intent.putExtra("主表ID", entity.getTID());
                // The status key lets the detail screen decide whether to show its pass and reject
                // buttons.
                intent.putExtra(JMLXLSBSH_ListItemDetailActivity.INTENT_EXTRA_KEY_STR_MS214_STATUS_KEY, entity.getStatusKey());
                startActivityForResult(intent, REQUEST_CODE_EDIT);
            }
        });
    }

    /**
     * Ignores the requested layout ID and always inflates the review list layout, whatever the
     * base class passes.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.jml_xlsb_list_sh_v191230);
    }

    /**
     * Row adapter that swaps in the review row layout and adds the submitting person's name.
     */
    private static final class InnerAdapter extends JMLXLSB_ListActivity.InnerAdapter {
        public InnerAdapter(Context context) {
            super(context);
            // Set in the constructor so the review row layout is in place before any row is bound.
            this.mItemLayoutResId = R.layout.jml_xlsb_list_item_sh_v191230;
        }

        @Override
        public void convertView(BaseAdapterEx3.ViewHolder helper, MS214_SalePutEntity item) {
            // The base binding runs first so shared fields are filled before the person name is
            // added.
            super.convertView(helper, item);
            helper.getTextView(R.id.txvPerson).setText(item.getPutPersonName());
        }
    }
}
