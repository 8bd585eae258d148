/*
 * Shows one year's monthly bills and lets the user step one year back or forward, with subclasses
 * supplying the rows and the detail screen. mCurrentYear starts at the year from VSfaInnerClock
 * and is the state every reload reads and writes. onCreate wires the buttons, the adapter and item
 * clicks, and onResumeNow reloads the current year through requestDataFromDB. requestDataFromDB
 * needs the adapter that onCreate creates.
 */
package net.fentalio.vsfa.v116v.month_report;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

/**
 * 月度清单列表界面基类
 */
public abstract class BaseMonthReportListActivity extends VSfaBaseActivity {
    /**
     * This is the year shown and queried. Subclasses read it while mapping rows, so it is updated
     * before each query.
     */
    protected int mCurrentYear;
    /**
     * Created in onCreate. requestDataFromDB dereferences it, so no reload may happen before
     * onCreate has run.
     */
    private BaseAdapterEx3<MS285_PaymentMonthlyViewModel> mAdapter;

    public BaseMonthReportListActivity(){
        mCurrentYear = VSfaInnerClock.getCurrentCalendar().get(java.util.Calendar.YEAR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.jml_xlsb_month_report_list);

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("月度账单");


        getView(R.id.txvPreDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press moves exactly one year: while year Y is shown, this loads Y-1 and the
                // handler below loads Y+1. Neither direction has a lower or upper bound.
                requestDataFromDB(mCurrentYear - 1);
            }
        });
        getView(R.id.txvNextDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDataFromDB(mCurrentYear + 1);
            }
        });

        getListView(android.R.id.list).setAdapter(mAdapter = new BaseAdapterEx3<MS285_PaymentMonthlyViewModel>(mContext, R.layout.jml_xlsb_month_report_list_item, null) {
            @Override
            public void convertView(ViewHolder holder, MS285_PaymentMonthlyViewModel itemData) {
                holder.getTextView(R.id.txvName).setText(itemData.getName());
                // The state label shows only for rows flagged as needing confirmation. Otherwise
                // it is removed from the layout.
                holder.getView(R.id.txvState).setVisibility(itemData.isNeedConfirm()?View.VISIBLE:View.GONE);
                holder.getTextView(R.id.txvAmount).setText(itemData.getAmount());
            }
        });

        getListView(android.R.id.list).setOnItemClickListener(new OnItemClickListenerEx<MS285_PaymentMonthlyViewModel>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MS285_PaymentMonthlyViewModel itemData) {
                startDetailActivity(itemData);
            }
        });
    }

    @Override
    protected void onResumeNow() {
        // Reloads on every resume, so the list picks up database changes made while the screen was
        // away.
        requestDataFromDB(mCurrentYear);
    }

    private void requestDataFromDB(int year) {
        // Set first because both the date label and the subclass mapping in getListViewModelFromDB
        // read mCurrentYear, not only the argument.
        mCurrentYear = year;
        getTextView(R.id.txvCurrentDate).setText(String.format("%d年", mCurrentYear));
        // The subclass result replaces the adapter's items wholesale, and refresh then redraws the
        // list.
        mAdapter.setOriginalItems(getListViewModelFromDB(mCurrentYear));
        mAdapter.refresh();
    }

    /**
     * 从数据库获取指定年份的结果列表，但并不转换为ViewModel
     */
    protected abstract List<MS285_PaymentMonthlyEntity> getListEntityFromDBByYear(int year);
    /**
     * 从数据库获取指定年份的结果列表，并转换为ViewModel
     */
    protected abstract List<MS285_PaymentMonthlyViewModel> getListViewModelFromDB(int year);

    /**
     * 进入指定明细页面
     */
    protected abstract void startDetailActivity(MS285_PaymentMonthlyViewModel itemData);
}
