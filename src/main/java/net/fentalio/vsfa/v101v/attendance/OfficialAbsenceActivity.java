/*
 * Lets the user enter or view an official absence, building on the PersonalAbsenceActivity form.
 * initData turns the stored absence types into selectable items with icons.
 * FromListWidgetController fills the form from an existing record and makes it read-only. save
 * checks the input, turns the form's minute-level times into the stored millisecond format, writes
 * an OfficRecordEntity, and queues it for upload under this instance's TID.
 */
package net.fentalio.vsfa.v101v.attendance;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v101v.attendance.entity.OfficRecordEntity;
import net.fentalio.vsfa.v101v.attendance.entity.Scm03_Entity;

public class OfficialAbsenceActivity extends PersonalAbsenceActivity implements
		View.OnClickListener {

	/**
	 * Icons used in rotation for type keys other than 01, 02 and 03.
	 */
	private static int[] mIconResIds = new int[] { R.drawable.ic_goout,
			R.drawable.ic_meeting, R.drawable.ic_learn,
			R.drawable.ic_sickleave, R.drawable.ic_marrayholiday,
			R.drawable.ic_visitfamily, R.drawable.ic_yearholiday };// 其他类型循环使用的图标

	/**
	 * Generated once for each activity instance, so every save from one screen uses the same key
	 * for the record row, the upload entry and the sync call.
	 */
	final String TID = RandomUtils.getRrandomUUID();

	@Override
	protected void FromListWidgetController(String TID) {
		// 从列表进来执行这个
		OfficRecordEntity.Dao dao = new OfficRecordEntity.Dao(this);
		// Looks up the stored record by the TID passed in.
		OfficRecordEntity ds = dao.getOfficeByTID(TID);

		// If no record matches, the form is left as it was: editable, with the save button still
		// shown.
		if(ds == null)
			return;
		// Preselects the record's type through the inherited CurrentKey.
		CurrentKey = ds.getOfficeTypeKey();

		try {
			// Splits each stored "yyyy-MM-dd HH:mm:ss SSS" value into a date view and an HH:mm
			// time view, dropping seconds and milliseconds. If parsing fails, both date pairs can
			// be left unset.
			Calendar cal = DateTimeUtils.parseAsCalendar(
					"yyyy-MM-dd HH:mm:ss SSS", ds.getStartDateTime());
			String date = DateTimeUtils
					.getFormatedDateTime("yyyy-MM-dd", cal);
			String time = DateTimeUtils.getFormatedDateTime("HH:mm", cal);
			tv_startdate.setText(date);
			tv_startTime.setText(time);

			Calendar cal2 = DateTimeUtils.parseAsCalendar(
					"yyyy-MM-dd HH:mm:ss SSS", ds.getEndDateTime());
			date = DateTimeUtils
					.getFormatedDateTime("yyyy-MM-dd", cal2);
			time = DateTimeUtils.getFormatedDateTime("HH:mm", cal2);
			tv_endDate.setText(date);
			tv_endTime.setText(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		edtMark.setText(ds.getRemark());
		// Locks the remark and hides save, so an opened record can be viewed but not edited.
		edtMark.setEnabled(false);
		btnRight.setVisibility(View.INVISIBLE);
	}
	@Override
	public void initData() {
		data = new ArrayList<InnerItem>();
		Scm03_Entity.Dao ds = new Scm03_Entity.Dao(this);
		List<Scm03_Entity> officName = ds.getOfficeName();

		// A null or empty type list leaves data empty, and rows whose key is null are skipped.
		if (officName != null && !officName.isEmpty()) {
			for (int i = 0; i < officName.size(); i++) {
				String officeKey = officName.get(i).getKey();
				if (officeKey != null) {
					InnerItem officItem = new InnerItem();
					// Keys 01, 02 and 03 get fixed icons, and every other key takes the next icon
					// in the rotation.
					if (officeKey.equals("01")) {
						officItem.tag = officeKey;
						officItem.ImageResId = R.drawable.ic_meeting;
						officItem.NameResId = officName.get(i).getValue();
						data.add(officItem);
					} else if (officeKey.equals("02")) {
						officItem.tag = officeKey;
						officItem.ImageResId = R.drawable.ic_goout;
						officItem.NameResId = officName.get(i).getValue();
						data.add(officItem);

					} else if (officeKey.equals("03")) {
						officItem.tag = officeKey;
						officItem.ImageResId = R.drawable.ic_learn;
						officItem.NameResId = officName.get(i).getValue();
						data.add(officItem);

					} else {
						officItem.tag = officeKey;
						// Uses the index and then moves it forward; the check below wraps it to 0
						// after the last icon. Since the index starts at 3, the keys 04 to 08 get
						// the icons at index 3, 4, 5, 6 and then 0.
						officItem.ImageResId = mIconResIds[sCurrentIconIndex++];
						officItem.NameResId = officName.get(i).getValue();
						data.add(officItem);
						if (sCurrentIconIndex >= mIconResIds.length) {
							sCurrentIconIndex = 0;
						}
					}

				}
			}
		}

	}

	/**
	 * An instance field, so it is set to 3 when the activity is created and keeps advancing if
	 * initData runs again.
	 */
	private int sCurrentIconIndex = 3;// 循环排列图标，步子递增；

	@Override
	public void initView() {
		TextView txvTitle = ((TextView) findViewById(R.id.txvTitle));
		txvTitle.setText(R.string.label_OfficialAbsence);
		btnRight.setText(R.string.label_save);
	}

	@Override
	public void save() {
		String temp_StartDate = tv_startdate.getText().toString().trim();
		String temp_StartTime = tv_startTime.getText().toString().trim();
		// The form holds the date and the HH:mm time separately, so they are joined with a space
		// to match the "yyyy-MM-dd HH:mm" parse pattern below.
		String temp_StartDateTime = temp_StartDate + " " + temp_StartTime;

		String temp_EndDate = tv_endDate.getText().toString().trim();
		String temp_EndTime = tv_endTime.getText().toString().trim();
		String temp_EndDateTime = temp_EndDate + " " + temp_EndTime;

		// 获得结束时间
		String EndDate = tv_endDate.getText().toString().trim();
		String EndTime = tv_endTime.getText().toString().trim();

		// These stay null if parsing fails; the null check on StartDateParse later stops the save
		// in that case.
		String StartDateParse = null;
		String EndDateParse = null;

		// 时间转换
		try {
			Calendar cal_StartTime = DateTimeUtils.parseAsCalendar(
					"yyyy-MM-dd HH:mm", temp_StartDateTime);
			Calendar cal_EndTime = DateTimeUtils.parseAsCalendar(
					"yyyy-MM-dd HH:mm", temp_EndDateTime);

			// Turns the minute-level input into the stored millisecond format, for example
			// yyyy-MM-dd HH:mm becomes yyyy-MM-dd HH:mm:00 000.
			StartDateParse = DateTimeUtils.getFormatedDateTime(
					"yyyy-MM-dd HH:mm:ss SSS", cal_StartTime);
			EndDateParse = DateTimeUtils.getFormatedDateTime(
					"yyyy-MM-dd HH:mm:ss SSS", cal_EndTime);

			// Equal start and end times pass this check, because only an end strictly earlier than
			// the start is rejected.
			if (cal_EndTime.before(cal_StartTime)) {
				ToastEx.makeTextAndShowLong("结束时间不能小于开始时间");
				return;
			}
		} catch (ParseException e) {
			Log.e("INFO", "时间转换出错了");
			e.printStackTrace();
		}

		final String location = txvShowLocation.getText().toString().trim();
		String Mark = edtMark.getText().toString().trim();
		String realName;
		// When the location view still shows its locate prompt, no position was taken, so an empty
		// location is saved.
		if (location.contains("点击开始定位")) {
			realName = "";
		} else {
			realName = location;
		}

		// The checks run in this order: type, remark, end time, end date, then time parsing. The
		// user sees only the first problem found.
		if (checkAbsenceType == null) {
			ToastEx.makeTextAndShowLong(R.string.info_youhaveNotWriteOfficeType);
			return;
		}
		if (TextUtils.isEmptyOrOnlyWhiteSpace(Mark)) {
			ToastEx.show(R.string.info_mark_canot_null);
			return;
		}

		if (TextUtils.isEmptyOrOnlyWhiteSpace(EndTime)) {
			ToastEx.show(R.string.info_end_time_can_not_null);
			return;
		}

		if (TextUtils.isEmptyOrOnlyWhiteSpace(EndDate)) {
			ToastEx.show(R.string.info_end_time_can_not_null);
			return;
		}
		if (StartDateParse == null) {
			ToastEx.makeTextAndShowLong("时间转换出错了");
			return;
		}

		// 判断是不是同一天同一类型的考勤
		SignInActivity si = new SignInActivity();
		// If this returns true, save stops without a message from this method.
		if (si.IsHaveDateBefore("MS18_OfficeRecord", TID)) {
			return;
		}
		OfficRecordEntity Entity = new OfficRecordEntity();
		Entity.setTID(TID);
		Entity.setAccuracy("");
		Entity.setLNG(String.valueOf(lonitude));
		Entity.setLAT(String.valueOf(latitude));
		Entity.seLocation(realName);
		Entity.setApprovalRemark("");
		// New records start with approval status "0" and an empty approval remark.
		Entity.setApprovalStatus("0");

		Entity.setOfficeTypeKey(checkAbsenceType);

		Entity.setEndDateTime(EndDateParse);
		Entity.setStartDateTime(StartDateParse);

		Entity.setRemark(Mark);
		// The record time comes from the app's inner clock in database format, not from the form.
		Entity.setRecordDateTime(VSfaInnerClock.getCurrentDateTime4DB());
		OfficRecordEntity.Dao offDao = new OfficRecordEntity.Dao(getApplicationContext());
		offDao.saveOffice(Entity);

		// Queues this record for upload in the MS18_OfficeRecord table, with both ID arguments set
		// to the same TID.
		SyncTaskManager
				.createUploadData(TID, "MS18_OfficeRecord", Entity.getTID());
		// Starts the upload service for this record's TID under the "Attendance_VacationRecord"
		// key.
		SyncService.startUploadDataService(this,
				"Attendance_VacationRecord", TID);
		// Closes the screen, and the list reloads its records when it resumes.
		this.finish();
	}
}
