/*
 * Shows a list of sample shops, each with its order number and an amount awaiting hand-in, plus a
 * fixed total and a time-range picker. onCreate loads the layout, hides the type filter, builds
 * the sample rows with initTestData and then binds them in initView. These two must run in that
 * order, because MyAdapter takes data as it is at that moment. Clicking the time label opens a
 * drop-down of four ranges, and the chosen label replaces the label's text.
 */
package net.fentalio.vsfa.v040v.review;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v003v.component.DropDownListPopupWindow;

public class ProceedsListActivity extends VSfaBaseActivity implements
		View.OnClickListener {
	private ListView lv;// 销售记录（列表）控件
	/**
	 * Rows shown by the list, filled by initTestData and handed to MyAdapter in initView.
	 */
	ArrayList<VisitList> data;
	private MyAdapter adapter;// 销售记录（列表）适配器
	/**
	 * tv_time opens the range picker and shows the choice, and tv_mustgivemoney shows the total
	 * line.
	 */
	private TextView tv_time, tv_mustgivemoney;
	TextView tv_type_searched;
	/**
	 * Cached range options, built on first use by getTimeRange.
	 */
	private List<KeyValueEntity> mTimeRange;
	
	/**
	 * Converts dp to pixels with the screen density, adding 0.5 before the int cast so the result
	 * rounds. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px, and 10 dp gives 15.5, cast
	 * to 15 px.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Builds the four options once and returns the same list on later calls. Keys "0" to "3" pair
	 * with labels running from seven days to one year.
	 */
	private final List<KeyValueEntity> getTimeRange() {
		if(mTimeRange == null)
		{
			mTimeRange = new ArrayList<KeyValueEntity>();
			mTimeRange.add(new KeyValueEntity("0", "7日内"));
			mTimeRange.add(new KeyValueEntity("1", "15日内"));
			mTimeRange.add(new KeyValueEntity("2", "30天内"));
			mTimeRange.add(new KeyValueEntity("3", "一年内"));
		}
		return mTimeRange;
	}

	private class MyAdapter extends BaseAdapterEx<VisitList> {

		public MyAdapter(final Context context, int itemLayoutId,
				List<VisitList> data) {
			super(context, itemLayoutId, data);

		}

		/**
		 * Shows the shop name, the order text and the amount text held in lastVisitDate. The
		 * fourth field is always hidden, since no row fills visitType.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent,
				VisitList effectiveData) {
			TextView tv;// 客户名称
			TextView tv02;// 排单编号
			TextView tv03;// 代上交款
			TextView tv04;// 拜访类型

			tv = (TextView) view.findViewById(R.id.tv_visitshop_name);
			tv02 = (TextView) view.findViewById(R.id.tv_orderid);
			tv03 = (TextView) view.findViewById(R.id.tv_lastvisittime);
			tv04 = (TextView) view.findViewById(R.id.tv_visittype);

			tv.setText(effectiveData.shopName);
			tv02.setText(effectiveData.orderId);
			tv03.setText(effectiveData.lastVisitDate);
			tv04.setVisibility(View.GONE);

			return view;
		}

		@Override
		protected List<VisitList> performFiltering(List<VisitList> allData,
				CharSequence keywords, Object... args) {
			return null;
		}
	}

	public class VisitList {
		String shopName;
		String lastVisitDate;
		String orderId;
		String visitType;
		int level;
	}

	/**
	 * Replaces data with 16 rows: four passes, each adding the same four shops. Order number and
	 * amount text are stored already formatted, so the adapter shows them as they are.
	 */
	private void initTestData() {
		data = new ArrayList<VisitList>();
		for (int i = 0; i < 4; i++) {
			VisitList tempData1 = new VisitList();
			tempData1.shopName = "示例超市(一号)分店";
			tempData1.orderId = "订单号：001567891";
			tempData1.lastVisitDate = "呆上交款：￥300";
			data.add(tempData1);

			VisitList tempData2 = new VisitList();
			tempData2.shopName = "示例超市(二号)分店";
			tempData2.orderId = "订单号：001567892";
			tempData2.lastVisitDate = "呆上交款：￥300";
			data.add(tempData2);

			VisitList tempData3 = new VisitList();
			tempData3.shopName = "示例购物广场";
			tempData3.orderId = "订单号：001567893";
			tempData3.lastVisitDate = "呆上交款：￥300";
			data.add(tempData3);

			VisitList tempData4 = new VisitList();
			tempData4.shopName = "示例超市(三号)分店";
			tempData4.orderId = "订单号：001567894";
			tempData4.lastVisitDate = "呆上交款：￥300";
			data.add(tempData4);
		}
	}

	private void initView() {
		// Needs data set beforehand, because the adapter is created from whatever list data holds
		// at this point.
		adapter = new MyAdapter(this, R.layout.review_visit_item, data);
		lv = (ListView) findViewById(R.id.lv_review_visit);
		lv.setAdapter(adapter);// 绑定销售记录（列表）适配器
		tv_time = (TextView) findViewById(R.id.tv_time_searched);
		tv_time.setOnClickListener(this);
		tv_mustgivemoney = (TextView) findViewById(R.id.tv_mustgivemoney);
		// The total is a fixed string, not a sum over the rows.
		String mustmoney = "100000";
		tv_mustgivemoney.setText("待上交总款：" + mustmoney);
	}

	@Override
	public void onClick(View v) {
		// Title clicks also arrive here but match no case, so only the back button and the time
		// label act.
		switch (v.getId()) {
		case R.id.btnLeft:
			onBackPressed();
			break;
		case R.id.tv_time_searched:// 显示加载菜单：日期	
			showDropDwonDialog();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_proceeds_list);
		// The type filter is hidden, leaving the time picker as the only selector on this screen.
		tv_type_searched = (TextView) findViewById(R.id.tv_visittype_searched);
		tv_type_searched.setVisibility(View.GONE);
		findViewById(R.id.btnLeft).setOnClickListener(this);
		((TextView) findViewById(R.id.txvTitle))
				.setText(R.string.label_proceedlist);
		((TextView) findViewById(R.id.txvTitle)).setOnClickListener(this);
		// Must run before initView, which binds the list to data.
		initTestData();
		initView();
	}

	/**
	 * 加载日期下拉框数据
	 */
	public void showDropDwonDialog() {

		// Anchors the popup on tv_time with the cached options. The listener casts the view passed
		// back as parent to TextView and writes the chosen label into it, leaving the key unused.
		DropDownListPopupWindow.show(tv_time, getTimeRange(),
				new DropDownListPopupWindow.DropDownListPopupWindowListener() {

					@Override
					public void onDropDownItemSelected(View parent,
							KeyValueEntity selectedItem) {
						TextView tv = (TextView) parent;
						tv.setText(selectedItem.getValue());
					}
				});
	}
}
