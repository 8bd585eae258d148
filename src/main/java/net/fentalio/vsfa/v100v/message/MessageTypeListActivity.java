package net.fentalio.vsfa.v100v.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

/**
 * Message categories of the account with their unread counts; a category opens its list.
 */
public class MessageTypeListActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private TypeAdapter mAdapter;

    private List<Map<String, String>> getTypeList() {
        String now = VSfaInnerClock.getCurrentDateTime4DB().substring(0, 20);
        return DBHelper.getRowListByArgs(DBHelper.getCursorByArgs(R.string.sql_get_message_type_list,
                VSfaApplication.getInstance().getLoginEntity().getAccountID(), now, now));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_type_list);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.title_message);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRefresh).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.listView);
        mAdapter = new TypeAdapter(this, getTypeList());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResumeNow() {
        mAdapter.setOriginalItems(getTypeList());
        mAdapter.refresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRefresh:
                if (!NetUtils.checkNetworkIsAvailable(getApplicationContext())) {
                    ToastEx.makeTextAndShowLong(R.string.sync_no_net_unupload);
                    return;
                }
                SyncTaskManager.startDownloadModuleData(mContext, "Message", new Runnable() {
                    @Override
                    public void run() {
                        onResumeNow();
                    }
                });
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, String> item = mAdapter.getItem(position);
        Intent intent = new Intent(this, MessageListActivity.class);
        intent.putExtra("typeKey", item.get("TypeKey"));
        intent.putExtra("value", MS40_MessageEntity.Dao.getMessageTypeName(item.get("TypeKey")));
        startActivity(intent);
    }

    static class TypeAdapter extends BaseAdapterEx2<Map<String, String>> {
        TypeAdapter(Context context, List<Map<String, String>> data) {
            super(context, R.layout.message_type_item, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, Map<String, String> item) {
            ((TextView) convertView.findViewById(R.id.txvTypeName)).setText(MS40_MessageEntity.Dao.getMessageTypeName(item.get("TypeKey")));
            int unRead = Utils.obj2int(item.get("UnReadCount"), 0);
            TextView txvUnRead = (TextView) convertView.findViewById(R.id.txvUnReadCount);
            txvUnRead.setText(String.valueOf(unRead));
            txvUnRead.setVisibility(unRead > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
