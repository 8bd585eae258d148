/*
 * Builds a modal dialog listing selectable leave or office types and shows it as soon as it is
 * constructed. The heading text depends on which activity hosts it. Tapping a row hands the chosen
 * ApplyForLeaveCouldSelectTypeItem to the registered AbsenceChangeListener and closes the dialog.
 * The close view is the other way out.
 */
package net.fentalio.vsfa.v101v.attendance;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v003v.component.SingleView;

public class ApplyForLeaveTypeSelectDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Activity context;
    private ListView lvSingleChoice;
    private AbsenceChangeListener listener;
    private Dialog mDialog;
    private LinkedList<ApplyForLeaveCouldSelectTypeItem> list;
    /**
     * The same list instance is stored here and given to the adapter, so both index into one list.
     * The dialog is already showing when the constructor returns. A listener set right afterwards
     * still receives taps, because a tap can only come later.
     */
    public ApplyForLeaveTypeSelectDialog(Activity context, LinkedList<ApplyForLeaveCouldSelectTypeItem> list){
        this.context = context;
        this.list = list;
        initPopuptWindow();
    }
    public void dismiss(){
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void initPopuptWindow(){
        View view = context.getLayoutInflater().inflate(R.layout.dialog_absence,null,false);
        view.findViewById(R.id.tvClose).setOnClickListener(this);
        TextView tvType = (TextView)view.findViewById(R.id.tvType);
        // An ApplyForLeaveOnBusinessActivity host gets the office-type heading and an
        // ApplyForLeaveOnPersonalActivity host gets the leave-type heading. Any other host keeps
        // the layout's own text.
        if(context instanceof ApplyForLeaveOnBusinessActivity){
            tvType.setText(R.string.label_OfficeType);
        }else if(context instanceof ApplyForLeaveOnPersonalActivity){
            tvType.setText(R.string.label_LeaveType);
        }
        lvSingleChoice = (ListView)view.findViewById(R.id.lvSingleChoice);
        SingleAdapter adapter = new SingleAdapter(list);
        lvSingleChoice.setOnItemClickListener(this);
        lvSingleChoice.setAdapter(adapter);
        mDialog = new Dialog(context, R.style.return_sales_stocksatus_dialog_Style);
        mDialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Touches outside do not close the dialog, so it ends only through the close view or a row
        // choice.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvClose:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener, a tap only closes the dialog.
        if(listener != null){
            listener.absenceChange(list.get(lvSingleChoice.getCheckedItemPosition()));
        }
        dismiss();
    }

    public void setAbsenceChangeListener(AbsenceChangeListener listener){
        this.listener = listener;
    }
    public interface AbsenceChangeListener{
        public void absenceChange(ApplyForLeaveCouldSelectTypeItem item);
    }

    /**
     * getView creates a new SingleView for every row rather than reusing convertView. It fills the
     * title from Name, passed through TextUtils.valueOfNoNull, and the image from ImageResId, both
     * taken from the adapter's list.
     */
    private class SingleAdapter extends BaseAdapter{
        private LinkedList<ApplyForLeaveCouldSelectTypeItem> list;

        public SingleAdapter(LinkedList<ApplyForLeaveCouldSelectTypeItem> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SingleView view = new SingleView(context);
            view.setTitle(TextUtils.valueOfNoNull(list.get(position).Name));
            view.setPic(list.get(position).ImageResId);
            return view;
        }
    }
}
