/*
 * Shows one order, whose head arrives as a Parcelable intent extra and whose detail lines are
 * loaded from the database by the head's TID. The right button opens OrderModifyActivity with the
 * head and lines, but only if the intent allows modification and the status key is "01"; this
 * screen then finishes. Each detail row shows name with spec, count with unit, price and line sum,
 * and rows with use type "02" show a gift label.
 */
package net.fentalio.vsfa.v107v.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaI18N;
import net.fentalio.vsfa.v002v.entity.MS30_Order;
import net.fentalio.vsfa.v002v.entity.TS08_OrderDetailEntity;

public final class OrderDetailActivity extends VSfaBaseActivity implements View.OnClickListener
{
	/**
	 * When this extra is missing, getBooleanExtra's default of true lets the order be modified.
	 */
	public static final String INTENT_EXTRA_KEY_ORDER_ENABLE_MODIFY = "用于Intent传递的ORDER_ISENABLEMODIFY";//true表示可以；false表示不行
	public static final String INTENT_EXTRA_KEY_ORDER_ENTITY = "用于Intent传递的ORDER_ENTITY";
	/**
	 * Required: onCreate and onClick dereference it without a null check.
	 */
	private MS30_Order mOrderEntity;
	private List<TS08_OrderDetailEntity> mOrderDetailEntityList;
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnLeft:
				onBackPressed();
				break;
			case R.id.btnRight:
				if(!getIntent().getBooleanExtra(INTENT_EXTRA_KEY_ORDER_ENABLE_MODIFY, true))
				{
					ToastEx.makeTextAndShowLong("由于更新失败无法修改订单状态");
					return;
				}
				// Only status key "01" can be modified; any other status shows its status value in
				// the message.
				if(!"01".equals(mOrderEntity.getOrderStatusKey()))
				{
					ToastEx.makeTextAndShowLong(getString(R.string.info_OrderStatusError, mOrderEntity.getOrderStatusValue()));
					return;
				}


				Intent intent = new Intent(this, OrderModifyActivity.class);
				intent.putExtra("用于Intent传递的订单头", mOrderEntity);
				// putParcelableArrayListExtra takes an ArrayList, so this raw cast holds only when
				// the DAO's list is an ArrayList at runtime.
				intent.putParcelableArrayListExtra("用于Intent传递的订单明细", (ArrayList) mOrderDetailEntityList);
				startActivity(intent);
				// This screen is finished, so leaving the modify screen does not come back to it.
				finish();
				break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mOrderEntity = getIntent().getParcelableExtra(INTENT_EXTRA_KEY_ORDER_ENTITY);
		setContentView(R.layout.review_order_detail);
		
		((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_orderlist);
		findViewById(R.id.btnLeft).setOnClickListener(this);
		Button btnRightButton = (Button) findViewById(R.id.btnRight);
		btnRightButton.setText(R.string.label_order_modify);
		btnRightButton.setOnClickListener(this);
		
		((TextView) findViewById(R.id.txvCustomerName)).setText(mOrderEntity.getCustomerName());
		((TextView) findViewById(R.id.txvOrderNumber)).setText(mOrderEntity.getOrderNumber());
		((TextView) findViewById(R.id.txvOrderTotalSum)).setText(NumberFormatUtils.getPrice(mOrderEntity.getTotalSum()));
		((TextView) findViewById(R.id.txvDealerName)).setText(mOrderEntity.getDealerName());
		((TextView) findViewById(R.id.txvDeliveryDate)).setText(mOrderEntity.getREQDeliverDate());
		((TextView) findViewById(R.id.txvRemark)).setText(mOrderEntity.getRemark());

		TS08_OrderDetailEntity.OrderDetailEntityDao orderDetailEntityDao = new TS08_OrderDetailEntity.OrderDetailEntityDao(this);
		// The lines are re-read from the database by the head's TID rather than passed in, and the
		// same list is later handed to the modify screen.
		mOrderDetailEntityList = orderDetailEntityDao.getListDetailByOrderID(mOrderEntity.getTID());
		ListView lvList = (ListView) findViewById(R.id.list_order_detail);
		lvList.setAdapter(new InnerAdapter(this, mOrderDetailEntityList));
	}
	
	@Override
	protected void onResumeNow()
	{
		super.onResumeNow();
		// The customer-name caption is set on every resume, from key "AppStr91" with ":" appended.
		setMenu();
	}

	private void setMenu()
	{
		VSfaI18N dislayEngine = new VSfaI18N(this, "AppStr91");
		dislayEngine.setTextAndEndExtraText(R.id.txvSCustomerName, "AppStr91", ":");
	}

	private final static class InnerAdapter extends BaseAdapterEx2<TS08_OrderDetailEntity>
	{

		public InnerAdapter(Context context, List<TS08_OrderDetailEntity> orderDetailEntityList) {
			super(context, R.layout.review_order_detail_list_item, orderDetailEntityList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent, TS08_OrderDetailEntity orderDetailEntity)
		{
			((TextView) convertView.findViewById(R.id.txvProductName)).setText(String.format("%s%s", orderDetailEntity.getProductName(), TextUtils.valueOfNoNull(orderDetailEntity.getSpec())));
			((TextView) convertView.findViewById(R.id.txvCount)).setText(String.format("%s%s", NumberFormatUtils.getInt(orderDetailEntity.getCount()), TextUtils.valueOfNoNull(orderDetailEntity.getProductUnit())));
			((TextView) convertView.findViewById(R.id.txvPrice)).setText(NumberFormatUtils.getPrice(orderDetailEntity.getPrice()));
			((TextView) convertView.findViewById(R.id.txvTotalAmount)).setText(NumberFormatUtils.getPrice(orderDetailEntity.getSum()));
			// The label is shown only for gift rows and hidden on the rest, because a recycled row
			// may still be showing it.
			TextView txvStatus = (TextView) convertView.findViewById(R.id.txvStatus);
			if("02".equals(orderDetailEntity.getUseTypeKey())){
				txvStatus.setText("赠品");
				txvStatus.setVisibility(View.VISIBLE);
			}else{
				txvStatus.setVisibility(View.GONE);
			}
			// The row is tagged with its detail entity.
			convertView.setTag(orderDetailEntity);
			return convertView;
		}
	}
}
