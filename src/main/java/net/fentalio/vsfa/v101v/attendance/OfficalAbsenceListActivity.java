/*
 * Lists the stored official-absence records and lets the user open one or start a new one.
 * onCreate builds the list from the DAO, and onResumeNow reloads it, so records saved in
 * OfficialAbsenceActivity appear when the user comes back. Tapping a row opens that activity with
 * the record's TID as an extra, while the right button opens it with no extra, ready to create a
 * record.
 */
package net.fentalio.vsfa.v101v.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import net.fentalio.vsfa.v101v.attendance.entity.OfficRecordEntity;

public class OfficalAbsenceListActivity extends VSfaBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	protected Button btnLeft;
	protected Button btnRight;

	/**
	 * Created in onCreate; onResumeNow uses it and assumes onCreate has already run.
	 */
	SignInListAdapter adapter;// 公差记录列表
	 
	protected List<OfficRecordEntity> getAttendanceList() {
		OfficRecordEntity.Dao dao = new OfficRecordEntity.Dao(this);
		return dao.getOfficeList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			this.onBackPressed();
			break;
		case R.id.btnRight:
			Intent intent_add = new Intent(this,
					OfficialAbsenceActivity.class);
			startActivity(intent_add);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The left button is found here and set up without being kept in btnLeft, so that field
		// stays null.
		setContentView(R.layout.attendace_signin_list);
		findViewById(R.id.btnLeft).setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		// Has to run after btnRight is assigned above, because setTitle also sets that button's
		// text.
		setTitle();

		ListView lv_additem_list = (ListView) findViewById(R.id.lv_attenceList);
		adapter = new SignInListAdapter(this,
				R.layout.attendance_signin_list_item, getAttendanceList());
		lv_additem_list.setAdapter(adapter);
		lv_additem_list.setOnItemClickListener(this);
	}

	/**
	 * Shows each record's time and its value text.
	 */
	private class SignInListAdapter extends BaseAdapterEx<OfficRecordEntity> {

		public SignInListAdapter(Context context, int layout,
				List<OfficRecordEntity> objects) {
			super(context, layout, objects);
		}

		@Override
		public View getView(int position, View useView, ViewGroup vg,
				OfficRecordEntity s) {
			TextView tv_attendance_time = (TextView) useView
					.findViewById(R.id.tv_attendance_time);
			TextView tv_attendance_status = (TextView) useView
					.findViewById(R.id.tv_attendance_status);
			// 时间转换
			try {
				// Stored times carry milliseconds, so the parse pattern must match that format
				// exactly. The date and time are joined with no separator, giving text shaped like
				// yyyy年MM月dd日HH:mm.
				Calendar cal = DateTimeUtils.parseAsCalendar(
						"yyyy-MM-dd HH:mm:ss SSS", s.getRecordDateTime());
				String date = DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日",
						cal);
				String time = DateTimeUtils.getFormatedDateTime("HH:mm", cal);
				tv_attendance_time.setText(date + time);

			} catch (ParseException e) {
				e.printStackTrace();
			}
			tv_attendance_status.setText(s.getValue());
			return useView;
		}

		@Override
		protected List<OfficRecordEntity> performFiltering(
				List<OfficRecordEntity> objects, CharSequence query,
				Object... extras) {
			return null;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		OfficRecordEntity dto = (OfficRecordEntity) parent.getAdapter().getItem(
				position);
		Intent intent = new Intent(OfficalAbsenceListActivity.this,
				OfficialAbsenceActivity.class);
		// The opened screen receives the tapped record's TID under the "TID" key.
		intent.putExtra("TID", dto.getTID());
		startActivity(intent);
	}

	@Override
	protected void onResumeNow() {
		// Swaps in a fresh copy of the table before refreshing, so new or changed records show up.
		adapter.setOriginalItems(getAttendanceList());
		adapter.refresh();
	}

	protected void setTitle() {
		TextView txvTitle = ((TextView) findViewById(R.id.txvTitle));
		txvTitle.setText(R.string.label_offical_list);
		btnRight.setText(R.string.label_have_office);
	}
}
