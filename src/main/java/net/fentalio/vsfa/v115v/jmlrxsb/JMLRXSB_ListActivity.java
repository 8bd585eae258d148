/*
 * Shows the locally stored MS214_SalePutEntity records as a pull-to-refresh list, but refills it
 * only after a module download succeeds. onCreate wires the back button, an add button that opens
 * JMLRXSB_AddOrEditActivity, and item taps that open JMLRXSB_ListItemDetailActivity with the
 * tapped record's TID. Creation, a pull gesture and any child screen returning RESULT_OK all lead
 * to updateNewOrderInfo, whose success callback replaces the adapter's items with mDAO.getList().
 * InnerAdapter renders each record's date and maps its status key to a label and a background
 * level.
 */
package net.fentalio.vsfa.v115v.jmlrxsb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sylatia.datasync2.SyncTaskManager;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.widget.WidgetUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v114v.jmlxlsb.MS214_SalePutEntity;

public class JMLRXSB_ListActivity extends VSfaBaseActivity {
    /**
     * Created during field initialization with this activity as its argument, and read only in the
     * download success callback.
     */
    private final MS214_SalePutEntity.DAO mDAO = new MS214_SalePutEntity.DAO(this);


    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * onActivityResult never checks which request code came back, so add and edit results trigger
     * the same refresh.
     */
    private static final int REQUEST_CODE_ADD = 779;
    protected static final int REQUEST_CODE_EDIT = 7791;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen that ends without RESULT_OK leaves the list as it is and starts no
        // download.
        if (resultCode == Activity.RESULT_OK) {
            updateNewOrderInfo();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jml_rxsb_list);

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.label_work_jml_rxsb);
        Button btnRRight1 = (Button)findViewById(R.id.BtnRRight1);
        btnRRight1.setText(R.string.label_add_new);
        btnRRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), JMLRXSB_AddOrEditActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD);
            }
        });
        findViewById(R.id.BtnRRight2).setVisibility(View.GONE);

        ListView lsvView = (ListView) findViewById(android.R.id.list);
        lsvView.setEmptyView(findViewById(android.R.id.empty));
        // mAdapter is assigned here, before the updateNewOrderInfo call at the end of onCreate, so
        // the success callback's null check passes once creation has finished.
        lsvView.setAdapter(mAdapter = new InnerAdapter(this));
        lsvView.setOnItemClickListener(new OnItemClickListenerEx<MS214_SalePutEntity>() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l, MS214_SalePutEntity itemInfo) {
                Intent intent = new Intent(getApplicationContext(), JMLRXSB_ListItemDetailActivity.class);
                // The record id travels under this exact extra key, so the detail screen has to
                // read the same string.
                intent.putExtra("主表ID", itemInfo.getTID());
                startActivityForResult(intent, REQUEST_CODE_EDIT);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateNewOrderInfo();
            }
        });
        WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout(lsvView, mSwipeRefreshLayout);

        updateNewOrderInfo();
    }

    protected BaseAdapterEx3<MS214_SalePutEntity> mAdapter;
    private void updateNewOrderInfo() {//用于加载界面和同步数据时调用的
        // The spinner is shown before the download starts, and each of the two callbacks turns it
        // off again.
        SwipeRefreshLayout swipeRefreshLayout = mSwipeRefreshLayout;
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // The first Runnable runs on success and the second on failure. A failed download shows a
        // toast and stops the spinner, but keeps the rows already on screen.
        SyncTaskManager.startDownloadModuleData(mContext, "OnlyDownOrder", new Runnable() {
            @Override
            public void run() {//下载成功
                ToastEx.makeTextAndShowLong("更新数据完毕.");
                if(mAdapter != null) {
                    // The whole item set is replaced rather than merged. For example, if three
                    // records are stored locally after the download, the list shows exactly those
                    // three, whatever it held before.
                    mAdapter.setOriginalItems(mDAO.getList());
                    mAdapter.refresh();
                }
                if(mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {//下载失败
                ToastEx.makeTextAndShowLong("更新数据失败!");
                if(mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private static final class InnerAdapter extends BaseAdapterEx3<MS214_SalePutEntity> {
        public InnerAdapter(Context context) {
            super(context,R.layout.jml_rxsb_list_item);
        }

        @NonNull
        @Override
        public CharSequence convertResultToStringEx(@NonNull MS214_SalePutEntity ItemInfo) {
            // The raw, unformatted put date serves as the item's string form, unlike the formatted
            // title set in convertView.
            return ItemInfo.getPutDate();
        }

        @Override
        public void convertView(@NonNull ViewHolder holder, @NonNull MS214_SalePutEntity ItemInfo) {
            // The database date-time is reformatted into a pattern that shows the year, month, day
            // and time.
            holder.getTextView(R.id.txvTitle).setText(VSfaInnerClock.getNewPatternFromDBDateTime(ItemInfo.getPutDate(),"yyyy年MM月dd日 HH:mm:ss"));
            // Switching on a null String would throw, so the key goes through valueOfNoNull before
            // the switch.
            switch (TextUtils.valueOfNoNull(ItemInfo.getStatusKey())) {
                case "01": {
                    holder.getTextView(R.id.txvType).getBackground().setLevel(3);//待审核
                    holder.getTextView(R.id.txvType).setText("待审核");
                    break;
                }
                case "02": {
                    holder.getTextView(R.id.txvType).getBackground().setLevel(1);//审核通过
                    holder.getTextView(R.id.txvType).setText("审核通过");
                    break;
                }
                case "03": {
                    holder.getTextView(R.id.txvType).getBackground().setLevel(2);//审核不通过
                    holder.getTextView(R.id.txvType).setText("审核不通过");
                    break;
                }
                case "04": {
                    // Keys "03" and "04" share background level 2, so only the label text tells
                    // them apart.
                    holder.getTextView(R.id.txvType).getBackground().setLevel(2);//已取消
                    holder.getTextView(R.id.txvType).setText("已取消");
                    break;
                }
                default: {
                    holder.getTextView(R.id.txvType).getBackground().setLevel(4);//未知状态
                    // Any unlisted key still shows up, with the raw key appended to the label. For
                    // example, key "05" ends in ":05".
                    holder.getTextView(R.id.txvType).setText(String.format("未知状态:%s", ItemInfo.getStatusKey()));
                    break;
                }
            }
        }
    }
}
