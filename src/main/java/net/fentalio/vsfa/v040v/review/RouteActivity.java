/*
 * Shows a month calendar of visit plans. addMarks labels each day that has a nonzero planned
 * count, and the arrow buttons move between months while the header follows the shown year and
 * month. Tapping a day reformats it from yyyy-MM-dd to yyyy-MM-dd HH:mm:ss SSS and opens
 * RouteCustomerListActivity with it as the "time" extra.
 */
package net.fentalio.vsfa.v040v.review;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.List;

import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v003v.component.CalendarGridView;

// 巡店计划(巡店线路)
public class RouteActivity extends VSfaBaseActivity implements View.OnClickListener{
	/**
	 * Last tapped day in yyyy-MM-dd form, written by the calendar click listener.
	 */
	String date=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_route2);
		
		findViewById(R.id.btnLeft).setOnClickListener(this);
		TextView txvTitle = (TextView) findViewById(R.id.txvTitle);
		txvTitle.setText(R.string.label_review_Route);
		
		final TextView popupwindow_calendar_month = (TextView) findViewById(R.id.popupwindow_calendar_month);
		final CalendarGridView calendar = (CalendarGridView) findViewById(R.id.popupwindow_calendar);
		// The header starts from the calendar's own current year and month.
		popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
		
		// 跳转到查询当天日期，并标记出
		if(date!=null){
			int year = Integer.parseInt(date.substring(0, date.indexOf("-")));
			int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
			popupwindow_calendar_month.setText(year + "年" + month + "月");
			calendar.showCalendar(year, month);
			calendar.setCalendarDayBgColor(this.date,
					R.drawable.calendar_date_focused);
		}
		
		addMarks(calendar);
		
		calendar.setOnCalendarClickListener(new CalendarGridView.OnCalendarClickListener() {
			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {
				// On a ParseException, the stack trace is printed and no screen opens, but the
				// stored date stays set.
				date=dateFormat;
				
				//点击以后直接跳转到路线新的界面
				String time;
				try {
					time = strOnePaternToOtherPatern(date, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss SSS");
					Intent intent = new Intent(RouteActivity.this, RouteCustomerListActivity.class);
					intent.putExtra("time", time);
					startActivity(intent);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		calendar.setOnCalendarDateChangedListener(new CalendarGridView.OnCalendarDateChangedListener() {
					@Override
					public void onCalendarDateChanged(int year, int month) {
						popupwindow_calendar_month.setText(year + "年" + month + "月");
					}
				});
		
		
		// 上月监听按钮
		RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) findViewById(R.id.popupwindow_calendar_last_month);
		popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						calendar.lastMonth();
					}
				});

		// 下月监听按钮
		RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) findViewById(R.id.popupwindow_calendar_next_month);
		popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						calendar.nextMonth();
					}
				});

	}
	
	 /**
	  * Parses time with the first pattern and formats the result with the second, e.g. a
	  * yyyy-MM-dd day rendered as yyyy-MM-dd HH:mm:ss SSS. A ParseException from the parse goes to
	  * the caller.
	  */
	 public String strOnePaternToOtherPatern(String time,String patern1,String patern2) throws ParseException
	    {
	        return DateTimeUtils.getFormatedDateTime(patern2, DateTimeUtils.parseAsCalendar(patern1, time));
	    }

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any click that reaches here goes back.
		onBackPressed();
	}

	private void addMarks(CalendarGridView calendar) {
		MS19_VisitPlan_Entity.Dao dao=new MS19_VisitPlan_Entity.Dao(this);
		List<MS19_VisitPlan_Entity> list=dao.geDateCustomerList();

		// An entry is skipped when it is null, when its visit date is blank, or when its count is
		// blank or "0". The mark key is the first ten characters of the visit date, the length of
		// a yyyy-MM-dd day, so a date that also carries a time still lands on its day.
		if (!(list == null || list.isEmpty())) {
			for (MS19_VisitPlan_Entity entity : list) {
				if (entity == null)
					continue;
				String dateFormat = entity.getVisitDate();

				if(TextUtils.isEmptyOrOnlyWhiteSpace(dateFormat)) {
					continue;
				}
				String count = entity.getCount();
				if(!TextUtils.isEmptyOrOnlyWhiteSpace(count)&&!"0".equals(count)) {
					calendar.addMark(dateFormat.substring(0,10), count);
				}
			}
		}
	}

}
