/*
 * Lets the user confirm and save a new order for one customer, and confirms before discarding it.
 * onCreate reads the customer from a JSON intent extra, puts the customer's name in the title, and
 * adds an OrderFragment. That fragment's arguments hold the intent extras, any saved state, a
 * trimmed customer JSON and a visit record looked up for that customer at the current time. Saving
 * asks for confirmation, then calls saveEntity. saveEntity has the fragment store its input, reads
 * the error list kept under the customer id, and saves through OrderChildManager, which writes the
 * order heads and details and queues both for upload under one sync GUID. Confirming a back press
 * clears the customer's staged order state and returns RESULT_FIRST_USER.
 */
package net.fentalio.vsfa.v107v.order;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.List;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.MS30_Order;
import net.fentalio.vsfa.v002v.entity.TS08_OrderDetailEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v104v.work.step.OrderFragment;
import net.fentalio.vsfa.v104v.work.step.OrderManager;

public final class OrderAddActivity extends VSfaBaseActivity implements View.OnClickListener
{
	/**
	 * Bundle key for the customer id; check, save and clear(Context, Bundle) read their
	 * per-customer state through it.
	 */
	public static final String CUSTOMER_KEY_ID = "门店id";
	/**
	 * Taken from the customer JSON in onCreate and used as the key for all staged manager state in
	 * this screen.
	 */
	private String customerID;
	private OrderFragment mFragment;

	/**
	 * One manager per activity; it holds no customer itself, so every call passes the id in a
	 * fresh Bundle.
	 */
	private final OrderChildManager orderManager = new OrderChildManager();

	public static class OrderChildManager extends OrderManager
	{
		public OrderChildManager()
		{
			super("");
		}

		@Override
		public List<String> check(Context context, Bundle args)
		{
			// Reads the list stored under the customer id plus ".ErrorList", e.g. id "C1" reads
			// "C1.ErrorList"; null or empty means the staged order passed.
			return this.getStringList(args.getString(CUSTOMER_KEY_ID) + ".ErrorList");
		}

		/**
		 * Sets the customer's error list, order entity and detail list to null, discarding
		 * whatever the fragment staged.
		 */
		public void clear(Context context, Bundle args)
		{
			String customerId = args.getString(CUSTOMER_KEY_ID);
			setErrorList(customerId, null);
			setOrderEntity(customerId, null);
			setOrderDetailEntityList(customerId, null);
		}

		/**
		 * Stops and returns null if either the order heads or the detail lines are missing or
		 * empty, so a head without lines is neither written nor queued; otherwise heads are
		 * written and queued before details.
		 */
		@SuppressWarnings("unchecked")
		// 保存成功返回true；没有订单数据需要保存返回null
		@Override
		public Boolean save(Context context, Bundle args) throws Exception
		{
			List<MS30_Order> orderEntityList = getOrderEntityList(args.getString(CUSTOMER_KEY_ID));
			if (orderEntityList == null || orderEntityList.size() == 0)
			{
				return null;
			}
			List<TS08_OrderDetailEntity> detailEntityList = getOrderDetailEntityList(args.getString(CUSTOMER_KEY_ID));
			if (detailEntityList == null || detailEntityList.size() == 0)
			{
				return null;
			}

			// Head and detail upload records share this GUID, so the upload service started below
			// receives both as one task.
			String syncGuid = RandomUtils.getRrandomUUID();
			new MS30_Order.OrderDao(context).saveOrder(orderEntityList);
			SyncTaskManager.createUploadData(syncGuid, "MS30_Order", "TID", orderEntityList);
			new TS08_OrderDetailEntity.OrderDetailEntityDao(context).save(detailEntityList);
			SyncTaskManager.createUploadData(syncGuid, "TS08_OrderDetail", "TID", detailEntityList);
			// The task is tagged with OrderManager's simple name, not this subclass's name.
			SyncService.startUploadDataService(context, OrderManager.class.getSimpleName(), syncGuid);
			return true;
		}

		/**
		 * Nothing is held outside the per-customer state, which the Bundle overload clears.
		 */
		@Override
		public void clear(Context context)
		{
			// 无需处理
		}
	}

	@Override
	public void onBackPressed()
	{
		// The "No" button has no listener; only "Yes" clears the staged order and closes the
		// screen.
		MessageUtils.showQuestionMessageBox(
				this,
				R.string.info_IsSure2CancelAdd,
				R.string.label_No,
				null,
				R.string.label_Yes,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Bundle args = new Bundle();
						args.putString(CUSTOMER_KEY_ID, customerID);
						orderManager.clear(OrderAddActivity.this, args);
						// RESULT_FIRST_USER is returned instead of RESULT_OK or RESULT_CANCELED,
						// so the caller can tell this add was abandoned.
						setResult(RESULT_FIRST_USER);
						finish();
					}
				});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnLeft:
				onBackPressed();
				break;
			case R.id.btnRight:
				// saveEntity calls mFragment.onSave, so saving is ignored until a fragment exists.
				if (mFragment == null)
				{
					return;
				}

				MessageUtils.showQuestionMessageBox(
						this,
						R.string.info_ensure_save,
						R.string.label_No,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						},
						R.string.label_Yes,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								saveEntity();
							}
						});
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The customer id and name both come from this JSON extra.
		WorkCustomerEntity customerEntity = JsonUtils
				.fromJson(getIntent().getStringExtra("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)"), WorkCustomerEntity.class);
		String customerName = customerEntity.getCustomerName();
		customerID = customerEntity.getCustomerID();

		setContentView(R.layout.review_order_add);

		if(TextUtils.isEmptyOrOnlyWhiteSpace(customerName)) {
			((TextView) findViewById(R.id.txvTitle)).setText(R.string.title_order_add);
		}else {
			((TextView) findViewById(R.id.txvTitle)).setText(String.format("%s(%s)", getString(R.string.title_order_add),customerName));
		}
		findViewById(R.id.btnLeft).setOnClickListener(this);
		Button btnRightButton = (Button) findViewById(R.id.btnRight);
		btnRightButton.setText(R.string.label_save);
		btnRightButton.setOnClickListener(this);

		// Starts from the intent extras and lets saved state overwrite matching keys; the customer
		// JSON is then replaced by a copy holding only the id and name.
		Bundle bundle = new Bundle(getIntent().getExtras());
		if (savedInstanceState != null)
		{
			bundle.putAll(savedInstanceState);
		}

		WorkCustomerEntity customerEntity2 = new WorkCustomerEntity();
		customerEntity2.setCustomerID(customerID);
		customerEntity2.setCustomerName(customerName);
		bundle.putString("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)", JsonUtils.toJson(customerEntity2));

		// Looks up a visit for this customer at the current DB time; a blank result is passed on
		// as an empty string.
		String jsonOfVisit = TextUtils.valueOfNoNull(DBHelper.getStringByArgs(R.string.sql_get_visit_by_customerID, new String[]{customerID, VSfaInnerClock.getCurrentDateTime4DB()}));
		bundle.putString("通过getArguments()传递过来的拜访记录（VisitRecord）对应KEY", TextUtils.isEmptyOrOnlyWhiteSpace(jsonOfVisit) ? "" : jsonOfVisit);

		FragmentManager fm = getSupportFragmentManager();
		// After recreation the FragmentManager brings back the fragment with its original
		// arguments, so a new one is only added when the container is empty.
		mFragment = (OrderFragment) fm.findFragmentById(R.id.fragment_container);

		if (mFragment == null)
		{
			mFragment = new OrderFragment();
			mFragment.setArguments(bundle);
			fm.beginTransaction().add(R.id.fragment_container, mFragment).commit();
		}
	}

	/**
	 * The order matters: onSave must stage the fragment's input before check and save read it by
	 * customer id.
	 */
	protected void saveEntity()
	{
		try
		{
			mFragment.onSave();
			Bundle args = new Bundle();
			args.putString(CUSTOMER_KEY_ID, customerID);

			List<String> errorList = orderManager.check(this, args);
			if (errorList != null && errorList.size() > 0)
			{
				ToastEx.showLong(R.string.info_unfinish_order);
				// The errors are dropped so the next attempt sees only what the fragment's next
				// onSave writes.
				orderManager.setErrorList(customerID, null);
				return;
			}

			Boolean saveResult = orderManager.save(this, args);
			if (saveResult == null)
			{
				ToastEx.makeTextAndShowLong("没有订单数据需要保存");
				return;
			}
			else if (saveResult == true)
			{
				ToastEx.makeTextAndShowShort(R.string.info_save_success);
			}
			else
			{
				ToastEx.makeTextAndShowLong(R.string.info_save_failed);
			}
			// Reached only with a non-null result; when nothing was saved, the staged state is
			// kept and the screen stays open.
			orderManager.clear(this, args);
			finish();
		}
		catch (Exception ex)
		{
			// An exception from onSave, check or save leaves the staged state in place and the
			// screen open.
			MessageUtils.showOkMessageBox(this, "出现未知异常，请联系客服",ex.getMessage());
			LogEx.e("saveEntity", ex);
		}
	}

}
