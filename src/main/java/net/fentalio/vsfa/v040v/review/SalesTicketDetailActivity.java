/*
 * Shows one sales ticket's details, loaded by its TID through SalesTicketEntityDao. onCreate reads
 * the TID from the launching intent, queries it once and fills six text views. onResumeNow sets a
 * localized label.
 */
package net.fentalio.vsfa.v040v.review;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaI18N;

/**
 * Vsfa APP客户端复核（销售情况---销售单详情）功能
 */
public class SalesTicketDetailActivity extends VSfaBaseActivity implements View.OnClickListener {
	SalesTicketEntity.SalesTicketEntityDao mSaleDao;
	/**
	 * Intent extra key, so callers must put the ticket TID under this exact string.
	 */
	public static final String SaleTicketTidKey = "配送单主键";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_sale_order_detail);//填加布局
		mSaleDao=new SalesTicketEntity.SalesTicketEntityDao(this);
		findViewById(R.id.btnLeft).setOnClickListener(this);
		((TextView) findViewById(R.id.txvTitle)).setText(R.string.review_title_sale_ticket); //设置标题
		
		
		Intent intent=getIntent();
		// A missing extra gives null, which goes straight into the query.
		String TID=intent.getStringExtra(SaleTicketTidKey);

		SalesTicketEntity detailTickEntity =mSaleDao.getDetailTickEntity(TID);


		TextView txvCustomerName=(TextView)findViewById(R.id.txvCustomerName);
		TextView txvSaleNumber=(TextView)findViewById(R.id.txvSaleOrderNumber);
		TextView txvTotalSum=(TextView)findViewById(R.id.txvSaleOrderTotalSum);
		TextView txvReceivable=(TextView)findViewById(R.id.txvSaleOrderReceivable);
		TextView txvClearChange=(TextView)findViewById(R.id.txvSaleOrderClearChange);
		TextView txvSaleSource=(TextView)findViewById(R.id.txvSaleOrderSource);

		// With no matching ticket, the views keep their layout text.
		if (detailTickEntity!= null){
			txvCustomerName.setText(detailTickEntity.getCustomerName());
			txvSaleNumber.setText(detailTickEntity.getSaleNumber());
			// Amounts are shown raw with a 元 suffix, and a null value becomes "null元" through %s.
			txvTotalSum.setText(String.format("%s元",detailTickEntity.getTotalSum()));
			txvReceivable.setText(String.format("%s元",detailTickEntity.getReceivable()));
			txvClearChange.setText(String.format("%s元",detailTickEntity.getClearChange()));
			String SaleSource = detailTickEntity.getSaleSource();
			// Maps source codes 0, 1 and 2 to labels. Anything else shows 未知 plus the raw code, so
			// "5" gives 未知5 and null gives 未知null.
			txvSaleSource.setText("0".equals(SaleSource)?"web" : "1".equals(SaleSource)? "app" : "2".equals(SaleSource)?"经销商自审核" :"未知"+SaleSource);
		}
	}

	@Override
	protected void onResumeNow() {
		setMenu();
	}
	
	private void setMenu()
	{
		// Key AppStr91 labels txvSCustomerName with a ':' suffix.
		VSfaI18N vSfaI18N = new VSfaI18N(this,"AppStr91");
		vSfaI18N.setTextAndEndExtraText(R.id.txvSCustomerName,"AppStr91", ":");
	}

}
