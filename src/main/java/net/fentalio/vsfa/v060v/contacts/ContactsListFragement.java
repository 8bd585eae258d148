package net.fentalio.vsfa.v060v.contacts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseFragment;

/**
 * Sixth main tab: the company's people that have a phone number; tapping one dials it.
 */
public class ContactsListFragement extends VSfaBaseFragment implements AdapterView.OnItemClickListener {
    private ContactsAdapter mAdapter;

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_list_fragment, container, false);
        ((TextView) view.findViewById(R.id.txvTitle)).setText(R.string.title_contacts);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        mAdapter = new ContactsAdapter(getActivity(), getContacts());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected void onPageSelected() {
        if (mAdapter != null) {
            mAdapter.setOriginalItems(getContacts());
            mAdapter.refresh();
        }
    }

    private static List<Map<String, String>> getContacts() {
        return DBHelper.getRowListByArgs(DBHelper.getCursorByArgs(R.string.sql_get_contacts_list));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, String> item = mAdapter.getItem(position);
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(item.get("Phone"))) {
            Utils.makeDial(item.get("Phone"));
        }
    }

    static class ContactsAdapter extends BaseAdapterEx2<Map<String, String>> {
        ContactsAdapter(Context context, List<Map<String, String>> data) {
            super(context, R.layout.contacts_list_item, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, Map<String, String> item) {
            ((TextView) convertView.findViewById(R.id.txvName)).setText(item.get("PersonName"));
            ((TextView) convertView.findViewById(R.id.txvPhone)).setText(item.get("Phone"));
            return convertView;
        }
    }
}
