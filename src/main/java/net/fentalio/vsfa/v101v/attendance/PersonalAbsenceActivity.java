/*
 * Screen for entering a new personal leave request or viewing a stored one read-only. onCreate
 * reads an optional "TID" extra. Without it, the start date and time are prefilled from the inner
 * clock, the date, time and location fields open pickers, and the leave-type grid takes clicks.
 * With it, the stored record fills the fields, and the remark and save button are switched off.
 * The leave types come from the Scm03 vacation list and are shown two per row in a grid sized to
 * fit them. Saving checks the fields, stores a PersonRecordEntity under this screen's random TID,
 * queues an upload for it, starts the sync service and closes.
 */
package net.fentalio.vsfa.v101v.attendance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.LocationPickerActivity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v101v.attendance.entity.PersonRecordEntity;
import net.fentalio.vsfa.v101v.attendance.entity.Scm03_Entity;

/**
 * 个人假期界面
 */
public class PersonalAbsenceActivity extends VSfaBaseActivity implements 
		View.OnClickListener,
		AdapterView.OnItemClickListener {
	// +++++++++++++++++++++ 定义控件资源 +++++++++++++++++++++
	GridView gv;
	EditText edtMark;
	TextView txvShowLocation;
	TextView tv_startdate,tv_startTime,tv_endDate,tv_endTime; //开始/结束的日期和时间
	Button btnRight;

	// +++++++++++++++++++++ 定义成员变量(数据属性等) +++++++++++++++++++++
	public double lonitude;//经度
	public double latitude;//纬度
	/**
	 * Filled only from the location picker's result; stays null if no location was picked, and
	 * save stores it as is.
	 */
	public String precision;//精度
	/**
	 * Key of the grid item last clicked, read from the view's tag; save refuses while it is empty,
	 * and getView highlights the item whose tag matches it.
	 */
	protected String checkAbsenceType;//请假类型
	ArrayList<InnerItem> data ;//列表item
	/**
	 * Made once per activity instance; it becomes the new record's key, the upload task's key and
	 * the sync service argument. It is unrelated to the "TID" extra that view mode loads.
	 */
	final String TID = RandomUtils.getRrandomUUID();//生成随机数
	/** 图标资源id列表 */
	private static final int mIconResIds[] =
		{
			R.drawable.ic_sickleave,
			R.drawable.ic_marrayholiday,
			R.drawable.ic_visitfamily,
			R.drawable.ic_yearholiday,
			R.drawable.ic_goout,
			R.drawable.ic_meeting,
			R.drawable.ic_learn,
		};

	/**默认使用默认图标的序号  */
	private int               sCurrentIconIndex = 4;
	private InnerAdapter      mAdapter;//定义UI数据适配器
	/**
	 * Leave-type key of the record loaded in view mode, null in new-entry mode; getView highlights
	 * the grid item whose tag equals it.
	 */
	String CurrentKey = null;
	// +++++++++++++++++++++ 方法 +++++++++++++++++++++
	protected void FromListWidgetController(String tid) {
		// Looks the record up by the extra's TID and returns quietly if there is none, which
		// leaves the fields with their layout defaults.
		PersonRecordEntity m = new PersonRecordEntity.Dao(this).getPersonAbsenceByTID(tid);
		if(m==null)return;
		CurrentKey = m.getVacationTypeKey();
		Calendar calendar= null;
		// Stored values use "yyyy-MM-dd HH:mm:ss SSS" and are split into a date field and an HH:mm
		// field, so seconds and milliseconds are not shown. Both parses share one try, so a bad
		// start value also leaves the end fields unset.
		try {
			/*开始时间*/
			calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", m.getStartDateTime());
			String startdatetime_Date  = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar);
			String startdatetime_Time  = DateTimeUtils.getFormatedDateTime("HH:mm", calendar);
			tv_startdate.setText(startdatetime_Date);
			tv_startTime.setText(startdatetime_Time);
			/*结束时间*/
			calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", m.getEndDateTime());
			String enddateTime_Date  = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar);
			String enddateTime_Time  = DateTimeUtils.getFormatedDateTime("HH:mm", calendar );
			tv_endDate.setText(enddateTime_Date);
			tv_endTime.setText(enddateTime_Time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		edtMark.setText(m.getRemark());
		// Disabling the remark and hiding save makes a loaded record read-only; the grid also gets
		// no click listener in this mode.
		edtMark.setEnabled(false);
		btnRight.setVisibility(View.INVISIBLE);
	}
	private String getStringIntentExtra(){
		// getStringExtra returns null when the extra is absent, which is how callers tell
		// new-entry mode from view mode.
		return getIntent().getStringExtra("TID");
	}
	/** 初始化数据 */
	public void initData() {
		// Built fresh on each call. If the vacation list is null or empty, data stays an empty
		// list, and onCreate relies on it not being null.
		data = new ArrayList<InnerItem>();
		InnerItem m = null;
		/*查询到请假类型的数据*/
		List<Scm03_Entity> list = new Scm03_Entity.Dao(this).getVacationName();
		if (list == null || list.isEmpty()) {
			return ;
		}
		//根据Key显示相应的图片
		for (int i = 0; i < list.size(); i++) {
			String stype=list.get(i).getKey();
			// Entries with a null key are skipped, so the grid can hold fewer items than the query
			// returned.
			if (stype==null) {
				continue;
			}
			m = new InnerItem();
			if (stype.equals("01")) {
				m.tag = stype;
				m.ImageResId = R.drawable.ic_sickleave;
				// NameResId holds the display text from getValue and is passed to setText in
				// getView.
				m.NameResId = list.get(i).getValue();
				data.add(m);
			}else if ( stype.equals("02")) {
				m.tag = stype;
				m.ImageResId = R.drawable.ic_visitfamily;
				m.NameResId = list.get(i).getValue();
				data.add(m); 
			}else if ( stype.equals("04")) {
				m.tag = stype;
				m.ImageResId = R.drawable.ic_marrayholiday;
				m.NameResId = list.get(i).getValue();
				data.add(m);
			}else if (stype.equals("05")) {
				m.tag = stype;
				m.ImageResId = R.drawable.ic_yearholiday;
				m.NameResId = list.get(i).getValue();
				data.add(m);
			}else {
				m.tag = stype;
				// Keys other than "01", "02", "04" and "05" take icons in turn from mIconResIds,
				// starting at index 4. For example, four such keys get indices 4, 5, 6 and then 0.
				m.ImageResId = mIconResIds[sCurrentIconIndex++];
				m.NameResId = list.get(i).getValue();
				data.add(m);
				// The wrap happens after the increment, so the index never goes past the last slot
				// of the seven-entry array on the next read.
				if(sCurrentIconIndex >= mIconResIds.length)
					sCurrentIconIndex = 0;
			}
		}
	}

	/** 初始化视图控件 */
	public void initView() {
		((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_personalabsence);
		// btnRight must already be looked up; onCreate assigns it just before calling this method.
		btnRight.setText(R.string.label_save);
	}

	/** 普通默认情况下控制的控件 */
	private void   normalControllWidget(){
		txvShowLocation.setOnClickListener(this);
		// Only the start fields are prefilled. The end date and time keep their layout text until
		// picked, and save rejects them when they are empty.
		tv_startdate.setText(VSfaInnerClock.getCurrentYMD2());		//yyyy-MM-dd
		tv_startdate.setOnClickListener(this);  //yyyy-MM-dd
		tv_startTime.setText(VSfaInnerClock.getCurrentHM());		//HH:mm
		tv_startTime.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		tv_endTime.setOnClickListener(this);
	}

	/** 获取定位的位置 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the location picker started from onClick; when it returns no data, the
		// earlier location values are kept.
		if(100==requestCode && data==null){//表示没显示到位置就不保存
			return;
		}
		// The extras carry longitude, latitude, accuracy and an address. The address text is
		// written to the location field, which save reads back.
		Bundle bundle = data.getExtras();
		lonitude = bundle.getDouble("lon");
		latitude = bundle.getDouble("lan");
		precision = bundle.getString("定位精度");
		txvShowLocation.setText(bundle.getString("address"));
	}

	/** 重写返回键 */
	@Override
	public void onBackPressed() {
		// In new-entry mode the user must confirm before the unsaved form is dropped; a loaded
		// record closes at once.
		if (TextUtils.isEmpty(getStringIntentExtra())) {
			MessageUtils.showQuestionMessageBox(this, R.string.info_ensure_exit, R.string.label_No,null, R.string.label_Yes, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		} else {
			finish();
		}
	}

	/** 重写控件点击事件方法 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_startdate:// 开始日期
				// Each picker is seeded with the field's current text in the same pattern and
				// writes the chosen value back as text; save later parses the joined date and time
				// as "yyyy-MM-dd HH:mm".
				new DateTimePicker2(this, new DateTimePicker2.OnDateTimePickedListener() {
					@Override public void onDateTimePicked(Calendar Value, String sValue) {
						tv_startdate.setText(sValue);
					}
				}).setCalendarStringPattern("yyyy-MM-dd").setCalendarStringValue(tv_startdate.getText()).setPickerType(DateTimePicker2.DateTimePickerType.Date).show();
				break;
			case R.id.tv_startTime:// 开始时间
				new DateTimePicker2(this, new DateTimePicker2.OnDateTimePickedListener() {
					@Override public void onDateTimePicked(Calendar Value, String sValue) {
						tv_startTime.setText(sValue);
					}
				}).setCalendarStringPattern("HH:mm").setCalendarStringValue(tv_startTime.getText()).setPickerType(DateTimePicker2.DateTimePickerType.Time).show();
				break;
			case R.id.tv_endDate:// 结束日期
				new DateTimePicker2(this, new DateTimePicker2.OnDateTimePickedListener() {
					@Override public void onDateTimePicked(Calendar Value, String sValue) {
						tv_endDate.setText(sValue);
					}
				}).setCalendarStringPattern("yyyy-MM-dd").setCalendarStringValue(tv_endDate.getText()).setPickerType(DateTimePicker2.DateTimePickerType.Date).show();
				break;
			case R.id.tv_endTime:// 结束时间

				new DateTimePicker2(this, new DateTimePicker2.OnDateTimePickedListener() {
					@Override public void onDateTimePicked(Calendar Value, String sValue) {
						tv_endTime.setText(sValue);
					}
				}).setCalendarStringPattern("HH:mm").setCalendarStringValue(tv_endTime.getText()).setPickerType(DateTimePicker2.DateTimePickerType.Time).show();
				break;

			case R.id.btnRight:
				save();
				break;
			case R.id.btnLeft:
				onBackPressed();
				break;
			case R.id.txvShowLocation:
				//跳到位置界面
				Intent intent = new Intent(PersonalAbsenceActivity.this,LocationPickerActivity.class);
				intent.putExtra("定位显示位置的类型", "考勤定位显示");
				// The request code 100 must match the check in onActivityResult.
				startActivityForResult(intent, 100);
				break;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// +++++++++++++++++++++ 加载XML布局 +++++++++++++++++++++
		setContentView(R.layout.personalabsence);
		// +++++++++++++++++++++ 获取控件资源 +++++++++++++++++++++
		findViewById(R.id.btnLeft).setOnClickListener(this);
		// btnRight is assigned before initView runs because initView sets its text.
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		initView();
		txvShowLocation = (TextView) findViewById(R.id.txvShowLocation);
		edtMark =(EditText) findViewById(R.id.edtMark);
		tv_startdate = (TextView) findViewById(R.id.tv_startdate);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		tv_endDate = (TextView) findViewById(R.id.tv_endDate);
		tv_endTime = (TextView) findViewById(R.id.tv_endTime);
		gv =(GridView) findViewById(R.id.gv);
		// +++++++++++++++++++++ 控件点击事件初始化 +++++++++++++++++++++
		String extraTID = getStringIntentExtra();
		// An empty or missing TID means a new request; otherwise the stored record is loaded for
		// viewing.
		if (TextUtils.isEmpty(extraTID)) {
			normalControllWidget();
			gv.setOnItemClickListener(this);
		} else {
			FromListWidgetController(extraTID);
		}
		// initData runs after the mode branch, so CurrentKey is already set when the adapter first
		// draws a loaded record's type.
		initData();//设置数据
		// Pads to an even count so the last row has two cells; for example, 7 types become 8. The
		// blank item has a null tag, so clicking it leaves checkAbsenceType empty and save rejects
		// it.
		if (data.size()%2==1) {//数量是奇数时补一个空的Item
			InnerItem m = new InnerItem();
			data.add(m);
		}
		mAdapter=new InnerAdapter(this, R.layout.personalabsence_item, data);
		gv.setAdapter(mAdapter);
		// +++++++++++++++++ 动态设置GridView的高度 +++++++++++++++
		int height = Utils.dip2px(this, (data.size()/2)*44); //获得Item数据集合数量的一半，例如：size=7 / size=8
		if (data.size() % 2 != 0) { //如果Item数据集合的数量不是偶数则加一
			height += Utils.dip2px(this, 44.0F);
		}
		// The grid is given a fixed height that fits all its rows inside the RelativeLayout.
		RelativeLayout.LayoutParams lp =new    RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		gv.setLayoutParams(lp);
	}

	/** 点击item时改变改变选中项的背景 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked cell is marked at once. After refresh, getView repaints every cell, so a
			// previously chosen cell goes back to unchecked.
			view.setBackgroundResource(R.drawable.personalabsence_frame_checkedbg);
			checkAbsenceType=(String)view.getTag();
			mAdapter.refresh(); //Adapter的刷新
	}
	
	//保存的数据
	/**就是更新数据库*/
	public void save() {
		// Date and time texts are joined with a space for parsing. They are then reformatted to
		// the storage pattern, so "08:30" is stored as "08:30:00 000".
		String startdatetime= tv_startdate.getText().toString().trim()+" "+tv_startTime.getText().toString().trim();
		String enddateTime = tv_endDate.getText().toString().trim()+" "+tv_endTime.getText().toString().trim();
		String startdateTime=null,enddatetime=null ;
		String end_YMD = tv_endDate.getText().toString().trim();//获取结束日期
		String end_Time = tv_endTime.getText().toString().trim();//获取结束时间：5:30
		String location = txvShowLocation.getText().toString().trim();//获取显示的地址
		String mark = edtMark.getText().toString().trim();//获取备注
		try {//就是将日期的字符长转换成Calender 在转换成yyyy-MM-dd HH:mm:ss SSS  数据库的格式
			Calendar calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm", startdatetime);
			Calendar endCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm", enddateTime);
			startdateTime  = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", calendar);
			enddatetime  = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", endCalendar);
			// Only an end strictly before the start is rejected; equal start and end times pass.
			if (endCalendar.before(calendar)) {
				ToastEx.makeTextAndShowLong("结束时间不能小于开始时间！");
				return;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// If the location field still shows its prompt text, a fixed placeholder is stored as the
		// location.
		if(location.contains("点击开始定位")){
			location="空";
		}
		// The checks run in order: leave type, remark, end time, end date, then date conversion,
		// and the first failure shows its message and stops.
		if (TextUtils.isEmpty(checkAbsenceType)) {//没点击选中
			ToastEx.makeTextAndShowLong(R.string.info_youhaveNotWriteAbsenceType);
			return;
		}
		if (TextUtils.isEmptyOrOnlyWhiteSpace(mark)||TextUtils.isEmptyOrOnlyWhiteSpace(mark)) {//备注不能为空
			ToastEx.show(R.string.info_mark_canot_null);
			return;
		}
		if (TextUtils.isEmptyOrOnlyWhiteSpace(end_Time)||TextUtils.isEmptyOrOnlyWhiteSpace(end_Time)) {//结束时间不能为空
			ToastEx.show(R.string.info_end_time_can_not_null);
			return;
		}
		if (TextUtils.isEmptyOrOnlyWhiteSpace(end_YMD)||TextUtils.isEmptyOrOnlyWhiteSpace(end_YMD) ) {//结束日期不能为空
			ToastEx.show(R.string.info_end_time_can_not_null);
			return;
		}
		if (startdateTime == null) {
			ToastEx.makeTextAndShowLong("时间转换出错了");
			return;
		}
		//已有记录时不保存
		SignInActivity signInActivity = new SignInActivity();
		// Nothing is stored when IsHaveDateBefore reports MS17_VacationRecord against this screen's
		// TID.
		if (signInActivity.IsHaveDateBefore("MS17_VacationRecord",TID)) {
			return;
		}
		
		
		// If no location was picked, the coordinates keep their double default, so "0.0" is stored
		// for both. Approval status starts at "0" and the apply time comes from the inner clock.
		PersonRecordEntity model = new PersonRecordEntity();
		model.setTID(TID);
		model.setApplyDateTime(VSfaInnerClock.getCurrentDateTime4DB()); // 申请时间
		model.setAccuracy(precision);					//精度
		model.setLNG(String.valueOf(lonitude));			//经度
		model.setLAT(String.valueOf(latitude));			//纬度
		model.setLocation(location);					//定位地址
		model.setApprovalStatus("0"); 					//审批状态
		model.setVacationTypeKey(checkAbsenceType);     //请假类型
		model.setEndDateTime(enddatetime);      		//结束日期时间
		model.setStartDateTime(startdateTime);      	//开始日期时间
		model.setRemark(mark);        					//备注
		// The record is stored first and the upload task is then registered under the same TID
		// before the service starts and the screen closes.
		new PersonRecordEntity.Dao(this.getApplicationContext()).savePerson(model);//调用数据的保存方法
		//创建上传数据任务
		SyncTaskManager.createUploadData(TID, "MS17_VacationRecord", model.getTID());
		//启动同步上传任务
		SyncService.startUploadDataService(this, "Attendance_PersonAbsence", TID);
		finish();
	}

	/**
	 * One grid cell: the icon resource, the display text in NameResId, and the leave-type key in
	 * tag. The padding cell added in onCreate leaves these unset.
	 */
	public class InnerItem {
		int    ImageResId;
		String Name;
		/** 对应xml布局文件中的android:tag属性 */
		String tag;
		String NameResId;
	}

	private class InnerAdapter extends BaseAdapterEx<InnerItem> {
		public InnerAdapter(Context context, int resource, List<InnerItem> items) {
			super(context, resource, items);
		}

		@Override
		protected List<InnerItem> performFiltering(List<InnerItem> originalItems, CharSequence constraint, Object... constraintEx) {
			return null;
		}
		/**在重写出新的getview*/
		@Override
		public View getView(int position, View convertView, ViewGroup parent, InnerItem itemData) {
			ImageView img_headicon = (ImageView) convertView.findViewById(R.id.img_head);
			TextView txv_title = (TextView)convertView.findViewById(R.id.txv_title);
			// The key is put on the view so onItemClick can read it back from the clicked view.
			convertView.setTag(itemData.tag);
			txv_title.setText(itemData.NameResId);
			img_headicon.setImageResource(itemData.ImageResId);
			// The view-mode key takes priority, then the current selection, and any other cell is
			// set to unchecked, which clears leftover highlights on reused views.
			if (CurrentKey != null
					&& CurrentKey.equals(itemData.tag)) {
				convertView.setBackgroundResource(R.drawable.personalabsence_frame_checkedbg);
			} 
			else if (!TextUtils.isEmpty(itemData.tag)&&itemData.tag.equals(checkAbsenceType)) {
				convertView.setBackgroundResource(R.drawable.personalabsence_frame_checkedbg);
				}	
			 else {
				convertView.setBackgroundResource(R.drawable.personalabsence_frame_unchecked);
			}
					
			return convertView;
		}
	}

}
