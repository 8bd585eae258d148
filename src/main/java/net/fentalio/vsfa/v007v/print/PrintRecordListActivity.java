/*
 * Shows the saved print records of one category and lets the user reprint any of them. The
 * category arrives as the "Type" extra set by PrintTypeListActivity. onCreate loads the matching
 * records from VSfaPrintRecord into a ListView. A tap asks for confirmation, then hands the stored
 * template to PrintHelper.Print. Each row shows a record's invoice number and operation time.
 */
package net.fentalio.vsfa.v007v.print;

import android.content.Context;
import android.content.DialogInterface;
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
import net.fentalio.framework.printer.BaseTemplate;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.printer.PrintHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;

public class PrintRecordListActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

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

        List list = new ArrayList<>();
        // The literal must equal PrintTypeListActivity.TYPE_KEY. A switch on a null String throws
        // NullPointerException, so the extra must be present. A value matching none of the three
        // keys leaves the list empty.
        String type = getIntent().getStringExtra("Type");
        switch (type) {
            case PrintTypeListActivity.收款_KEY:
                list.addAll(VSfaPrintRecord.getAllMakeCollectionsPrintRecord());
                break;
            case PrintTypeListActivity.补货_KEY:
                list.addAll(VSfaPrintRecord.getAllApplyForBillDetailPrintRecord());
                break;
            case PrintTypeListActivity.还货_KEY:
                list.addAll(VSfaPrintRecord.getAllGiveReturnDetailPrintRecord());
                break;
        }

        // Shares its layout with PrintTypeListActivity; the title set below formats the category
        // string into title_bluetooth_print_record.
        setContentView(R.layout.bluetooth_print_record_list);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.txvTitle)).setText(getString(R.string.title_bluetooth_print_record, type));

        ListView lv = findViewById(R.id.lv);
        lv.setOnItemClickListener(PrintRecordListActivity.this);
        // The raw list holds VSfaBasePrintTemplate records, which InternalAdapter receives typed
        // per row.
        InternalAdapter internalAdapter = new InternalAdapter(PrintRecordListActivity.this, list);
        lv.setAdapter(internalAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // Declared final so the "yes" listener can capture it. The cast to BaseTemplate holds
        // because every record loaded in onCreate is a VSfaBasePrintTemplate.
        final BaseTemplate item = (BaseTemplate) adapter.getItem(position);
        MessageUtils.showQuestionMessageBox(PrintRecordListActivity.this, R.string.info_bluetooth_reprint,
                R.string.answer_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Answering no only closes the dialog; nothing is printed.
                        dialog.dismiss();
                    }
                },
                R.string.answer_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reprints the same stored template object, so its header fields and print
                        // id are the ones saved with the record.
                        PrintHelper.Print(PrintRecordListActivity.this, item);
                    }
                });
    }

    /**
     * Binds each record to a bluetooth_print_record_list_item row. convertView is used without a
     * null check, so it must already be inflated from the row layout passed to super.
     */
    class InternalAdapter extends BaseAdapterEx2<VSfaBasePrintTemplate> {

        public InternalAdapter(Context context, List list) {
            super(context, R.layout.bluetooth_print_record_list_item, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, VSfaBasePrintTemplate item) {
            ((TextView) convertView.findViewById(R.id.tv_invoiceNumber)).setText(item.getInvoiceNumber());
            ((TextView) convertView.findViewById(R.id.tv_optDateTime)).setText(item.getOptDateTime());

            return convertView;
        }
    }
}
