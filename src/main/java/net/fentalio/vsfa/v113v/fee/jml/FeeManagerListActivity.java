/*
 * Lists every fee agreement on the device and opens one in FeeViewActivity when its row is tapped.
 * InnerAdapter reuses FeeFragment.InnerAdapter, but its initLocalInfo fills the inherited maps
 * from all detail rows, all picture rows, the fee count query and the current month's change
 * query. It then hands all agreement rows to setOriginalItems. onResumeNow calls
 * updateAfterRefresh on the adapter each time the screen comes back, for example after a view
 * screen closes.
 */
package net.fentalio.vsfa.v113v.fee.jml;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v104v.work.entity.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v104v.work.entity.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v104v.work.entity.TS71_FeeAgreementPicEntity;
import net.fentalio.vsfa.v113v.fee.FeeStatus;

public class FeeManagerListActivity extends VSfaBaseActivity {
    private InnerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any getTextView or getView call below, since those look
        // views up in it.
        setContentView(R.layout.work_fee_manager_jml2);

        getTextView(R.id.txvTitle).setText("费用列表");

        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v) { onBackPressed(); } });

        getTextView(R.id.btnRight).setVisibility(View.GONE);
        getTextView(R.id.btnRight).setText(R.string.label_add);
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });

        ListView lsvRemindBill = findViewById(R.id.listView);
        // When the adapter has no rows the list shows the android.R.id.empty view in its place.
        lsvRemindBill.setEmptyView(findViewById(android.R.id.empty));
        // The adapter is kept in mAdapter so onResumeNow can refresh the same instance later.
        lsvRemindBill.setAdapter(mAdapter = new InnerAdapter(mContext));
        lsvRemindBill.setOnItemClickListener(new OnItemClickListenerEx<MS174_FeeAgreementEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MS174_FeeAgreementEntity itemData) {
                // The row's TID is the only thing passed on; FeeViewActivity loads the rest
                // itself.
                FeeViewActivity.startActivityForResult(mActivity, itemData.getTID());
            }
        });
    }

    @Override
    protected void onResumeNow() {
        super.onResumeNow();
        // Guards against a resume that runs before onCreate has built the adapter.
        if(mAdapter != null)
        {
            mAdapter.updateAfterRefresh();
        }
    }

    private class InnerAdapter extends FeeFragment.InnerAdapter{

        public InnerAdapter(Context context) {
            // The parent adapter gets null as its second argument here.
            super(context, null);
        }

        @Override
        public void convertView(ViewHolder holder, MS174_FeeAgreementEntity itemData) {
            // The parent binds the row first, then the fee number field is overwritten, so this
            // order must stay. For customer ShopA with fee number FA001 the text becomes
            // "ShopA(FA001)".
            super.convertView(holder,itemData);
            holder.getTextView(R.id.txvFeeNumber).setText(String.format("%s(%s)",itemData.getCustomerName(),itemData.getFeeNumber()));
        }

        @Override
        protected void initLocalInfo(){
            mFeeStatusMap.putAll(FeeStatus.getMap());

            List<TS68_FeeAgreementDtlEntity> listTS68All = new TS68_FeeAgreementDtlEntity.Dao(mContext).getAllTS68DetailList();
            for(TS68_FeeAgreementDtlEntity ts68 : listTS68All)
            {
                // Groups detail rows by agreement ID. A new list is put into the map only once.
                // Later rows with the same ID are added to that stored list in place. Rows with
                // IDs A, A, B give A→[r1, r2] and B→[r3].
                List<TS68_FeeAgreementDtlEntity> listTS68 = mMS174IdAndTS68EntityListMap.get(ts68.getFeeAgreementID());
                if(listTS68 == null)
                {
                    listTS68 = new ArrayList<>();
                }
                listTS68.add(ts68);
                if(!mMS174IdAndTS68EntityListMap.containsKey(ts68.getFeeAgreementID()))
                {
                    mMS174IdAndTS68EntityListMap.put(ts68.getFeeAgreementID(),listTS68);
                }
            }

            List<TS71_FeeAgreementPicEntity> listTS71All = new TS71_FeeAgreementPicEntity.Dao(mContext).getAllList();
            for(TS71_FeeAgreementPicEntity ts71 :listTS71All)
            {
                // put replaces any earlier entry, so when an agreement has several picture rows
                // only the last one returned is kept.
                mMS174IdAndTS71EntityMap.put(ts71.getFeeAgreementID(),ts71);
            }

            mFeeFXCountMap.putAll(DBHelper.getStringMap(DBHelper.getCursorByArgs(R.string.sql_get_fee_count_map_all, new String[0])));

            // The first six characters of a yyyyMMddHHmmss string are the four-digit year and
            // two-digit month. That value becomes the single argument of the change query.
            String currentYearAndMonth = DateTimeUtils.getFormatedDateTime("yyyyMMddHHmmss", VSfaInnerClock.getCurrentCalendar()).substring(0, 6);
            mFeeFXChangeMap.putAll(DBHelper.getStringMap(DBHelper.getCursorByArgs(R.string.sql_select_fee_change_map_all,new String[]{currentYearAndMonth})));

            // Items are set last, after every lookup map is filled, so rows bound from them can
            // find their details, pictures and counts.
            setOriginalItems(new MS174_FeeAgreementEntity.DAO(mContext).getListAll());
        }
        @Deprecated
        @Override
        protected String getCustomerID() {
            return null;
        }
    }
}
