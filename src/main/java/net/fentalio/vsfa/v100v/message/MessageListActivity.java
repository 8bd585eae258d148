/*
 * Lists the messages of one message type, passed as the "typeKey" argument and titled with the
 * "value" argument, and opens MessageDetailActivity for a tapped row. Titles come from
 * MS40_MessageEntity.Dao.getTitleList, filtered by type key and the first 20 characters of the
 * current database time. The list is reloaded on every resume and after a manual refresh, which
 * first downloads the "Message" module and then starts the recipient upload. Each row makes its
 * own database query to decide whether to show the unread marker.
 */
package net.fentalio.vsfa.v100v.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatia.datasync2.SyncMessageRecipientUploadThread;
import com.sylatia.datasync2.SyncTaskManager;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class MessageListActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Kept in step with the adapter's items, because onItemClick indexes it by the tapped row
     * position.
     */
    private List<MS40_MessageEntity> titleList;
    private String typeKey;
    private String typeValue;
    private MessageAdapter adapter;

    /**
     * The current database time is cut to its first 20 characters before being passed as the
     * cutoff for getTitleList.
     */
    private void initData() {
        typeKey = BundleHelper.getArgs(this).getString("typeKey");
        typeValue=BundleHelper.getArgs(this).getString("value");
        MS40_MessageEntity.Dao dao = new MS40_MessageEntity.Dao(this);
        titleList = dao.getTitleList(typeKey, VSfaInnerClock.getCurrentDateTime4DB().substring(0,20));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            // Without a network, only a toast is shown and no download starts.
            case R.id.btnRefresh:
                if (!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance().getApplicationContext())) {
                    ToastEx.makeTextAndShowLong(R.string.sync_no_net_unupload);
                    return;
                }
                // The same runnable is passed as both callbacks of startDownloadModuleData. It
                // reloads titleList, hands it to the adapter, shows the completion toast, and
                // starts a recipient upload with a null type key.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        initData();
                        adapter.setOriginalItems(titleList);
                        adapter.refresh();
                        ToastEx.makeTextAndShowLong(getString(R.string.info_UpdatedCompletely));
                        SyncMessageRecipientUploadThread.beginSyncMessageRecipientUpload(MessageListActivity.this, null);
                    }
                };
                SyncTaskManager.startDownloadModuleData(mContext, "Message", runnable, runnable);
                break;
        }
    }

    /**
     * initData must run before the adapter is built, because the adapter receives titleList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list);
        initData();
        TextView tv_title = (TextView) findViewById(R.id.txvTitle);
        tv_title.setText(typeValue);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRefresh).setOnClickListener(this);
        View mListView = findViewById(R.id.listView);
        ListView listView = (ListView) mListView;
        adapter = new MessageAdapter(this, R.layout.message_type_list_item, titleList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Starts the recipient upload for this type as soon as the screen opens.
        SyncMessageRecipientUploadThread.beginSyncMessageRecipientUpload(this, typeKey);
    }

    /**
     * Passes the row's TID and the list's typeKey, the two extras MessageDetailActivity reads.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Intent intent = new Intent();
        intent.setClass(this, MessageDetailActivity.class);
        intent.putExtra("TID", titleList.get(position).getTID());
        intent.putExtra("typeKey", typeKey);
        startActivity(intent);
    }

    /**
     * Reloads on every resume, so read markers reflect the read-status updates the detail screen
     * writes to the database.
     */
    @Override
    protected void onResumeNow() {
        MS40_MessageEntity.Dao dao = new MS40_MessageEntity.Dao(this);
        List<MS40_MessageEntity> titleList2 = dao.getTitleList(typeKey, VSfaInnerClock.getCurrentDateTime4DB().substring(0,20));
        // The field is swapped together with the adapter items so positions in onItemClick still
        // match the rows shown.
        this.titleList = titleList2;
        adapter.setOriginalItems(titleList2);
        adapter.refresh();
    }

    class MessageAdapter extends BaseAdapterEx<MS40_MessageEntity> {

        public MessageAdapter(Context context, int resource, List<MS40_MessageEntity> list) {
            super(context, resource, list);
        }

        @Override
        protected List<MS40_MessageEntity> performFiltering(List<MS40_MessageEntity> toBeFiltered, CharSequence newText, Object... params) {
            //这里不需要过滤,直接return null
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, MS40_MessageEntity item) {
            TextView title = (TextView) convertView.findViewById(R.id.txvTypeMessageName);
            TextView time = (TextView) convertView.findViewById(R.id.txvMessageTime);
            TextView txvShow = (TextView) convertView.findViewById(R.id.txvShow);
            title.setText(item.getTitle());
            Calendar calendar;
            try {
                // The start date is parsed without milliseconds; if parsing fails, the time is
                // left blank.
                calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss", item.getStartDate());

                time.setText(DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", calendar));
            } catch (ParseException e) {
                time.setText(null);
                e.printStackTrace();
            }

            // Runs one scalar query per row drawn; a code of "0" or no row at all shows the unread
            // marker, and any other value hides it.
            String isReand = (String) DBHelper.getScalar(R.string.getCodeofIsRead, new Object[]{item.getTID()});
            if (isReand != null) {
                if (isReand.equals("0")) {
                    txvShow.setVisibility(View.VISIBLE);
                } else {
                    txvShow.setVisibility(View.GONE);
                }
            } else {
                txvShow.setVisibility(View.VISIBLE);
            }
            convertView.setTag(item);
            return convertView;
        }
    }
}
