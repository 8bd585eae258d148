/*
 * Shows the closing step of a visit: the start time, a live end time and elapsed time, a visit
 * note, and a checkable list of the customer's comments. A Handler ticks once a second while it is
 * running, updating the end and elapsed fields. onPageSelected and onResume start the ticks after
 * 250 ms; onPageUnSelected and onPause remove them. The note is kept on WorkStepManagerActivity:
 * it is read when the view is created and written back by onSave.
 */
package net.fentalio.vsfa.v104v.work.step;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.InnerClock;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v102v.customer.comment.CustomerCommentManager;
import net.fentalio.vsfa.v102v.customer.comment.MS258_CusCommentEntity;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;
import net.fentalio.vsfa.v104v.work.WorkStepManagerActivity;

/**
 * 拜访结束步骤中的副界面
 */
public class FinishVisitFragment extends WorkBaseFragment implements Handler.Callback {
    private TextView txvWorkVisitCostTime;
    private TextView txvWorkVisitEndTime;
    private EditText edtVisitmark;
    /**
     * Parsed once from the arguments and cached; later calls reuse it.
     */
    private Calendar mVisitStartTime;
    /**
     * Created lazily on the first tick.
     */
    private SimpleDateFormat mSimpleDateFormatGMT;

    /**
     * Handler(this) delivers messages to handleMessage, which reschedules itself; message 0 is the
     * only one used, so removeMessages(0) stops the loop.
     */
    private final Handler handler = new Handler(this);
    private final String DATETIME_PATTERN = "yyyy年MM月dd日 HH:mm:ss";

    private final Calendar getVisitStartTime(){
        if(mVisitStartTime == null){
            try {
                mVisitStartTime = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", getArguments().getString("拜访的开始时间"));
            } catch (ParseException e) {
                LogEx.e(getClass().getName(),e);
                // If the argument cannot be parsed, the current time is used instead, so the
                // elapsed time starts near zero.
                mVisitStartTime = InnerClock.getCurrentCalendar();
            }
        }
        return mVisitStartTime;
    }
    @Override
    public boolean handleMessage(Message msg) {
        txvWorkVisitEndTime.setText(VSfaInnerClock.getCurrentDateTime(DATETIME_PATTERN));

        Calendar visitBeginTime = getVisitStartTime();
        Calendar visitEndTime = VSfaInnerClock.getCurrentCalendar();

        // Formatting the difference as a Date in GMT turns milliseconds into a clock reading with
        // no zone offset: 3,723,000 ms becomes 01:02:03.
        long costTime = visitEndTime.getTimeInMillis() - visitBeginTime.getTimeInMillis();
        if(mSimpleDateFormatGMT == null){
            mSimpleDateFormatGMT = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            mSimpleDateFormatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        txvWorkVisitCostTime.setText(mSimpleDateFormatGMT.format(new Date(costTime)));

        // Re-posting here keeps the loop going until the message is removed.
        handler.sendEmptyMessageDelayed(0, 1000);
        return true;
    }

    private void initCustomerCommentView(View view){
        List<MS258_CusCommentEntity> comments = CustomerCommentManager.getCommentList(getCustomerID());
        // With no comments the whole section is hidden and no adapter is set.
        if(comments.isEmpty()){
            view.findViewById(R.id.layout_customer_comment).setVisibility(View.GONE);
            return;
        }else{
            view.findViewById(R.id.layout_customer_comment).setVisibility(View.VISIBLE);
        }

        final ListView lsvCustomerComment = (ListView) view.findViewById(R.id.customer_comment_list);
        lsvCustomerComment.setAdapter(new BaseAdapterEx3<MS258_CusCommentEntity>(getContext(),
                R.layout.customer_comment_list_item,
                comments) {
            @Override
            public void convertView(final ViewHolder viewHolder, final MS258_CusCommentEntity item ) {
                viewHolder.getCheckBox(R.id.txvInfo).setText(item.getCommentContent());
                // The listener is cleared before setChecked, so restoring the state of a recycled
                // row does not fire the previous item's listener and overwrite its stored state.
                viewHolder.getCheckBox(R.id.txvInfo).setOnCheckedChangeListener(null);
                // Checked state lives in CustomerCommentManager per visit record, not in the row,
                // so it survives scrolling.
                viewHolder.getCheckBox(R.id.txvInfo).setChecked(CustomerCommentManager.getVisitState(getVisitRecordID()).isChecked(item));
                viewHolder.getCheckBox(R.id.txvInfo).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        CustomerCommentManager.getVisitState(getVisitRecordID()).setChecked(item, isChecked);
                        // A checked comment is styled with status "03"; unchecking restores the
                        // item's own status.
                        CustomerCommentManager.setTextViewStyle(viewHolder.getTextView(R.id.txvStatus),isChecked?"03":item.getStatus());
                    }
                });
                CustomerCommentManager.setTextViewStyle(viewHolder.getTextView(R.id.txvStatus),viewHolder.getCheckBox(R.id.txvInfo).isChecked()?"03":item.getStatus());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The start time shown here is the same cached value that the elapsed time is measured
        // from.
        View view = inflater.inflate(R.layout.work_finish_visit, container, false);
        ((TextView) (view.findViewById(R.id.txvWorkVisitStartTime))).setText(DateTimeUtils.getFormatedDateTime(DATETIME_PATTERN, getVisitStartTime()));
        txvWorkVisitEndTime = (TextView) view.findViewById(R.id.txvWorkVisitEndTime);
        txvWorkVisitCostTime = (TextView) view.findViewById(R.id.txvWorkVisitCostTime);
        edtVisitmark = (EditText) view.findViewById(R.id.edtVisitmark);
        edtVisitmark.setText(((WorkStepManagerActivity) getActivity()).getVisitNote());

        initCustomerCommentView(view);

        return view;
    }
    @Override
    public void onSave() {
        if(edtVisitmark != null){
            ((WorkStepManagerActivity) getActivity()).setVisitNote(edtVisitmark.getText().toString());
        }
    }
    @Override
    public void onPageUnSelected() {
        // Stops the ticks and saves the note before another step's page takes over.
        handler.removeMessages(0);
        onSave();
    }
    @Override
    public void onPageSelected() {
        handler.sendEmptyMessageDelayed(0, 250);
    }
    @Override
    public void onPause() {
        handler.removeMessages(0);
        super.onPause();
    }
    @Override
    public void onResume() {
        handler.sendEmptyMessageDelayed(0, 250);
        super.onResume();
    }
}
