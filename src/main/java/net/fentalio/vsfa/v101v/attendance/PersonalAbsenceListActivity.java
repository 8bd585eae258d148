/*
 * Lists the stored leave records and opens the absence screen from them. onCreate fills a list
 * adapter from PersonRecordEntity.Dao. Tapping a row opens PersonalAbsenceActivity with that row's
 * TID, which shows the record read-only, while the right button opens it without a TID to start a
 * new request. onResumeNow replaces the adapter's items with a new query, so records saved on the
 * other screen can appear in the list.
 */
package net.fentalio.vsfa.v101v.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v101v.attendance.entity.PersonRecordEntity;

public class PersonalAbsenceListActivity extends VSfaBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    protected Button btnLeft, btnRight;
    /**
     * Created in onCreate; onResumeNow uses it, so onCreate must have run first.
     */
    SignInListAdapter adapter;
    /*获得集合列表数据到UI上面*/
    protected List<PersonRecordEntity> getAttendanceList() {
        // Runs a new database query on each call instead of caching the list.
        return new PersonRecordEntity.Dao(this).getPersonList();//返回集合数据
    }
/*点击事件*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight://右边
                // No TID extra is passed, so the absence screen opens in new-entry mode.
                startActivity(new Intent(PersonalAbsenceListActivity.this, PersonalAbsenceActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendace_signin_list);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        // setTitle sets btnRight's text, so btnRight has to be assigned just before this call.
        setTitle();
        ListView listView = (ListView) findViewById(R.id.lv_attenceList);
        //设置数据
        adapter = new SignInListAdapter(this, R.layout.attendance_signin_list_item, getAttendanceList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter=parent.getAdapter();
        // The adapter's items are PersonRecordEntity rows, so the cast gives the tapped record.
        PersonRecordEntity m = (PersonRecordEntity)adapter.getItem(position);
        Intent intent = new Intent(PersonalAbsenceListActivity.this, PersonalAbsenceActivity.class);
        // With this extra set, PersonalAbsenceActivity loads the record and shows it read-only.
        intent.putExtra("TID", m.getTID());//传递TID
        startActivity(intent);
    }

    @Override
    protected void onResumeNow() {
        // Swaps in a fresh query result and redraws, which picks up rows saved on the absence
        // screen.
        adapter.setOriginalItems(getAttendanceList());
        adapter.refresh();
    }

    /**设置标题和添加按钮的时候按钮的显示内容*/
    protected void setTitle() {
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_personlist);//个人假期
        btnRight.setText(R.string.label_havevacation);//请假
    }
    /*继承BaseAdapterEx的列表适配器*/
    private class SignInListAdapter extends BaseAdapterEx<PersonRecordEntity> {

        public SignInListAdapter(Context context, int resourceLayoutId, List<PersonRecordEntity> originalItems) {
            super(context, resourceLayoutId, originalItems);
        }

        @Override
        protected List<PersonRecordEntity> performFiltering(List<PersonRecordEntity> originalItems, CharSequence filterText, Object... extend) {
            return null;
        }

        /**重写getview方法*/
        @Override
        public View getView(int position, View convertView, ViewGroup parent, PersonRecordEntity item) {
            // Shows the record's value as its status and its apply time as a labelled date
            // followed directly by HH:mm, with no separator between them.
            TextView tv_inWayValue = (TextView) convertView.findViewById(R.id.tv_attendance_time);
            TextView tv_inWay = (TextView) convertView.findViewById(R.id.tv_attendance_status);
            tv_inWay.setText(item.getValue());//设置状态
            Calendar calendar = null;
            // Apply times are stored as "yyyy-MM-dd HH:mm:ss SSS"; if parsing fails, the time text
            // is not set for this row.
            try {
                /*时间设置*/
                calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", item.getApplyDateTime());
                String	timer  = DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", calendar)
                        + DateTimeUtils.getFormatedDateTime("HH:mm", calendar);
                tv_inWayValue.setText(timer);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            return convertView;
        }
    }
}
