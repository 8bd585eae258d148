/*
 * Lists fee agreements for every customer, reusing the fee fragment's adapter but filling it from
 * all-customer queries. When the adapter's local info is initialised, it builds lookup maps from
 * the database first and then supplies the list items. These maps are fee statuses, detail rows
 * grouped by agreement id, one picture per agreement id, counts, and changes for the current
 * month. Tapping a row opens the detail screen for that agreement. The adapter refreshes each time
 * the screen resumes, so edits or deletions made there show up on return.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v113v.fee.FeeStatusJML;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS71_FeeAgreementPicEntity;

/**
 * 费用单据列表
 */
public class FeeManagerListActivity extends VSfaBaseActivity {

    /**
     * Created in onCreate and read by onResumeNow to refresh the list.
     */
    private InnerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_fee_manager_jml2);

        getTextView(R.id.txvTitle).setText("费用列表");
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.btnRight).setVisibility(View.GONE);
        getTextView(R.id.btnRight).setText(R.string.label_add);
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setEmptyView(findViewById(android.R.id.empty));
        // The adapter is stored as it is attached, so onResumeNow can reach the same instance.
        listView.setAdapter(mAdapter = new InnerAdapter(mContext));
        listView.setOnItemClickListener(new OnItemClickListenerEx<FeeFragment.VD>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, FeeFragment.VD mn) {
                // Opens the detail screen with request code 0; that screen returns RESULT_OK after
                // an edit or delete.
                FeeViewActivity.startActivityForResult(mActivity, mn.getTID());
            }
        });
    }

    @Override
    protected void onResumeNow() {
        // Guards against a resume call arriving before onCreate has assigned the adapter.
        if (mAdapter != null) {
            mAdapter.updateAfterRefresh();
        }
    }

    private class InnerAdapter extends FeeFragment.InnerAdapter {

        public InnerAdapter(AvoidOnActivityResultStarter activity) {
            super(activity, null, null);
        }

        @Override
        public void convertView(BaseAdapterEx3.ViewHolder itemViewHolder, FeeFragment.VD item) {
            super.convertView(itemViewHolder, item);
            // Runs after the inherited binding so this text replaces it, e.g. customer "Shop A"
            // with number "F01" shows "Shop A(F01)".
            itemViewHolder.getTextView(R.id.txvFeeNumber).setText(String.format("%s(%s)", item.getCustomerName(),item.getFeeNumber()));

        }

        @Override
        protected void initLocalInfo() {
            mFeeStatusMap.putAll(FeeStatusJML.getMap());

            // Groups detail rows by agreement id, so each id maps to the list of its detail rows.
            for (TS68_FeeAgreementDtlEntity entity : new TS68_FeeAgreementDtlEntity.DAO(mContext).getAllTS68DetailList()) {
                List<TS68_FeeAgreementDtlEntity> entityS = mMS174IdAndTS68EntityListMap.get(entity.getFeeAgreementID());
                if (entityS == null) entityS = new ArrayList<>();
                entityS.add(entity);
                // The map entry is added only on the first row for an id; later rows go into the
                // same list object already stored in the map.
                if (!mMS174IdAndTS68EntityListMap.containsKey(entity.getFeeAgreementID()))
                    mMS174IdAndTS68EntityListMap.put(entity.getFeeAgreementID(),entityS);
            }
            for (TS71_FeeAgreementPicEntity picEntity : new TS71_FeeAgreementPicEntity.Dao(mContext).getAllList()) {
                // Holds one picture per agreement id; a later row with the same id overwrites the
                // earlier one.
                mMS174IdAndTS71EntityMap.put(picEntity.getFeeAgreementID(),picEntity);
            }
            mFeeFXCountMap.putAll(DBHelper.getStringMap(DBHelper.getCursorByArgs(R.string.sql_get_fee_count_map_all)));
            // Formats the inner clock as yyyyMMddHHmmss and keeps the first six characters, the
            // year and month digits used to filter the change query.
            String curMonth = DateTimeUtils.getFormatedDateTime("yyyyMMddHHmmss", VSfaInnerClock.getCurrentCalendar()).substring(0,6);
            mFeeFXChangeMap.putAll(DBHelper.getStringMap(DBHelper.getCursorByArgs(R.string.sql_select_fee_change_map_all,curMonth)));
            // Set last, so every lookup map is filled before the items are supplied.
            setOriginalItems(new FeeFragment.VD.DAO().getList4jmlypAll());
        }


        @Override
        @Deprecated
        protected String getCustomerID() {
            // Returns null because this list is not limited to one customer.
            return null;
        }


    }
}
