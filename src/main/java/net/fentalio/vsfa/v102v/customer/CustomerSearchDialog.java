/*
 * Search dialog that narrows a list adapter by name and by three drop-downs: customer type, level
 * and channel. Their choices are taken from the adapter's extra data, an array whose first three
 * items are string lists, and a 全部 entry is put at the front of each list when absent. Search
 * passes the typed name and the three selected items to the adapter's filter, clears the name
 * field and closes the dialog.
 */
package net.fentalio.vsfa.v102v.customer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedList;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.BaseDialog;
import net.fentalio.vsfa.R;

//已下载的客户列表中进行搜索
public class CustomerSearchDialog extends BaseDialog
{
    /**
     * Supplies both the drop-down choices and the filter call. getExtraData must return an
     * Object[] holding three LinkedList<String> in type, level, channel order, or the casts below
     * fail.
     */
    private final BaseAdapterEx<?> mListAdapter;

    public CustomerSearchDialog(Context context, BaseAdapterEx<?> listAdapter)
    {
        super(context);
        mListAdapter = listAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_search_dialog);

        ((TextView)findViewById(R.id.txvTitle)).setText(R.string.label_search);

        final EditText edtCustomerName = (EditText) findViewById(R.id.edtCustomerName);

        //为类型下拉菜单添加适配器
        Object[] filterData = (Object[]) mListAdapter.getExtraData();
        LinkedList<String> customerTypes = (LinkedList<String>) filterData[0];
        // The list is changed in place, so the adapter's own list gains 全部; the contains check
        // keeps a later opening from adding it twice.
        if (!customerTypes.contains("全部")) {
            customerTypes.addFirst("全部");
        }
        final Spinner spnCustomerClassName = (Spinner) findViewById(R.id.spnCustomerType);
        spnCustomerClassName.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spinner_text_view_only, customerTypes.toArray()));

        //为等级下拉菜单添加适配器
        LinkedList<String> customerLevels = (LinkedList<String>) filterData[1];
        if (!customerLevels.contains("全部")) {
            customerLevels.addFirst("全部");
        }
        final Spinner spnCustomerLevel = (Spinner) findViewById(R.id.spnCustomerLevel);
        spnCustomerLevel.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spinner_text_view_only, customerLevels.toArray()));


        //为渠道下拉菜单添加适配器
        LinkedList<String> customerChannels = (LinkedList<String>) filterData[2];
        // Channels are sorted by String natural order and written back into the same list before
        // 全部 is considered.
        Object[] tmpArray = customerChannels.toArray();
        Arrays.sort(tmpArray);
        customerChannels.clear();
        for (int i = 0; i < tmpArray.length; i++) {
            customerChannels.add((String) tmpArray[i]);
        }
        if (!customerChannels.contains("全部")) {
            customerChannels.addFirst("全部");
        }

        final Spinner spnCustomerChannel = (Spinner) findViewById(R.id.spnCustomerChannel);
        spnCustomerChannel.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spinner_text_view_only, customerChannels.toArray()));

        View btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        Button btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The name is passed as typed; the spinner values are the selected objects
                // themselves, which may be 全部.
                mListAdapter.filter(edtCustomerName.getText().toString(), spnCustomerClassName.getSelectedItem(), spnCustomerLevel.getSelectedItem(), spnCustomerChannel.getSelectedItem());

                edtCustomerName.setText("");
                dismiss();
            }
        });
    }
}
