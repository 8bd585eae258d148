/*
 * Lists the three print-record categories and opens PrintRecordListActivity for the one tapped.
 * Each category string serves as both the row label and the lookup key. The tapped string goes
 * into the intent under TYPE_KEY and is matched there against the same constants.
 */
package net.fentalio.vsfa.v007v.print;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;

public class PrintTypeListActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * PrintRecordListActivity reads this extra with the literal "Type", so the two must stay
     * equal.
     */
    public static final String TYPE_KEY = "Type";
    /**
     * These values are shown as row text and also used as case labels in PrintRecordListActivity,
     * so changing one changes both.
     */
    public static final String 收款_KEY = "收款";
    public static final String 补货_KEY = "补货";
    public static final String 还货_KEY = "还货";

    @Override
    public void onClick(View btn) {
        switch (btn.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_print_record_list);

        // The order added here is the order the rows appear.
        List<String> list = new ArrayList<>();
        list.add(收款_KEY);
        list.add(补货_KEY);
        list.add(还货_KEY);

        ((TextView) findViewById(R.id.txvTitle)).setText(getString(R.string.label_bluetooth_print_record));
        findViewById(R.id.btnLeft).setOnClickListener(this);

        ListView lv = findViewById(R.id.lv);
        lv.setOnItemClickListener(PrintTypeListActivity.this);
        InternalAdapter internalAdapter = new InternalAdapter(PrintTypeListActivity.this, list);
        lv.setAdapter(internalAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // The adapter returns the category string at this position, which is passed on unchanged
        // as the extra.
        String item = (String) adapter.getItem(position);
        Intent intent = new Intent(PrintTypeListActivity.this, PrintRecordListActivity.class);
        intent.putExtra(TYPE_KEY,item);
        startActivity(intent);
    }

    /**
     * Binds each category string to txvType in the row layout; convertView is used without a null
     * check.
     */
    class InternalAdapter extends BaseAdapterEx2<String> {

        public InternalAdapter(Context context, List list) {
            super(context, R.layout.bluetooth_print_record_type_list_item, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, String item) {
            ((TextView) convertView.findViewById(R.id.txvType)).setText(item);
            return convertView;
        }
    }
}
