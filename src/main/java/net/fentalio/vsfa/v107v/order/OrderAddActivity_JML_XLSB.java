/*
 * Adds a new order through the JML_XLSB product-selection screen. start reopens this screen when
 * the state manager already holds a selected customer. Otherwise it clears that cache and opens
 * customer selection, which then opens this class. onCreate settles the customer JSON, from stored
 * state or from the intent, before the base class sets up, and stores it for later resumes. save
 * builds one order head from the adapter's organization and the displayed total. It adds one
 * detail line per selected SKU or linked box product that has a count, writes head and lines
 * locally and queues them for upload under a single task id.
 */
package net.fentalio.vsfa.v107v.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.MS30_Order;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.TS08_OrderDetailEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v104v.work.WorkBySelectCustomerActivity;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v104v.work.step.order.jml.OrderFragment_JML_XLSB;
import net.fentalio.vsfa.v114v.jmlxlsb.JMLXLSB_StateManager;
import net.fentalio.vsfa.v114v.jmlxlsb.add.JMLXLSB_AddOrEditActivity;

public final class OrderAddActivity_JML_XLSB extends JMLXLSB_AddOrEditActivity
{

	@Override
	protected boolean isInEditMode()
	{
		return false;
	}

	public static void start(Context context){
		// A stored customer means an unfinished entry can be resumed, so customer selection is
		// skipped.
		if(JMLXLSB_StateManager.isHadSelectedCustomer()){
			ToastEx.showLong("已恢复临时保存信息");
			context.startActivity(new Intent(context,OrderAddActivity_JML_XLSB.class));
		}else {
			// No customer is stored, so the cache is cleared and the picker is told which class to
			// open after a choice and to finish itself.
			JMLXLSB_StateManager.cleanCache();
			Intent intent=new Intent(context, WorkBySelectCustomerActivity.class);
			intent.putExtra("选择一个客户之后需要跳转到下一个Activity的Class.getName()",OrderAddActivity_JML_XLSB.class.getName());
			intent.putExtra("选择好客户后是否自动Finish掉界面.", true);
			context.startActivity(intent);
		}
	}

	/**
	 * Set in onCreate before super.onCreate; the entity below is parsed from it on first use and
	 * then reused.
	 */
	private String mCustomerEntityJson;
	private WorkCustomerEntity mCustomerEntity;

	private WorkCustomerEntity getCustomerEntity()
	{
		if(mCustomerEntity == null){
			mCustomerEntity = JsonUtils.fromJson(getCustomerEntityJson(), WorkCustomerEntity.class);
		}
		return mCustomerEntity;
	}

	private String getCustomerEntityJson() {
		return mCustomerEntityJson;
	}

	private String getCustomerID(){
		return getCustomerEntity().getCustomerID();
	}

	private String getCustomerName(){
		return getCustomerEntity().getCustomerName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This runs before super.onCreate so mCustomerEntityJson is set before any base-class
		// setup.
		JMLXLSB_StateManager jmlxlsb_stateManager=new JMLXLSB_StateManager();
		// A stored customer takes priority over the intent; on first entry the intent JSON is
		// stored so a later start can resume with the same customer.
		if(TextUtils.isEmptyOrOnlyWhiteSpace(jmlxlsb_stateManager.getSelectedCustomerEntityJson())) {
			mCustomerEntityJson = getIntent().getStringExtra("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)");
			jmlxlsb_stateManager.setSelectedCustomerEntityJson(mCustomerEntityJson);
		}else {
			mCustomerEntityJson = jmlxlsb_stateManager.getSelectedCustomerEntityJson();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreate_OnOrgIdSelected() {
		super.onCreate_OnOrgIdSelected();
		// The title is the label followed by the customer name in parentheses, e.g. "Label(Store
		// A)".
		getTextView(R.id.txvTitle).setText(String.format("%s(%s)", getString(R.string.label_work_jml_xlsb),getCustomerName()));
	}

	@Override
	protected void save()
	{
		try {
			// The head's total is taken from the text shown in txvTotalAmount, not recomputed from
			// the lines.
			String selectedOrgId = mAdapter.getSelectedOrgId();
			MS30_Order orderEntity = OrderFragment_JML_XLSB.onSave_getOrderEntity(null, getCustomerID(), getCustomerName(),
					selectedOrgId, VSfaConfig.getSerialNumber(), getTextView(R.id.txvTotalAmount).getText().toString(), 1);
			List<TS08_OrderDetailEntity> orderDetailEntityList = new ArrayList<>(mAdapter.mSelectedSKUList.size());
			// Each selected SKU yields up to two lines, for itself and for its box product, and
			// each needs an entry in the count map. For example, SKU P1 with count 3 and box B1
			// with count 1 give two lines.
			for (String productId : mAdapter.mSelectedSKUList) {
				if (mAdapter.mSelectedProductIdAndCountMap.containsKey(productId)) {
					ProductEntity productEntity = mAdapter.mProductIdAndEntityMap.get(productId);
					TS08_OrderDetailEntity orderDetailEntity = OrderFragment_JML_XLSB.onSave_getOrderDetailEntity(productEntity,
							mAdapter.mSelectedProductIdAndCountMap.get(productId).intValue(), Utils.obj2double(mAdapter.getCurrentPrice(productEntity),0));
					// A null result from the builder is skipped; kept lines are linked to the head
					// through its TID.
					if (orderDetailEntity != null) {
						orderDetailEntity.setOrderID(orderEntity.getTID());
						orderDetailEntityList.add(orderDetailEntity);
					}
				}
				String boxProductId = mAdapter.getBigProductIdBySKU(productId);
				if (boxProductId!=null && mAdapter.mSelectedProductIdAndCountMap.containsKey(boxProductId)) {
					ProductEntity productEntity = mAdapter.mProductIdAndEntityMap.get(boxProductId);
					TS08_OrderDetailEntity orderDetailEntity = OrderFragment_JML_XLSB.onSave_getOrderDetailEntity(productEntity,
							mAdapter.mSelectedProductIdAndCountMap.get(boxProductId).intValue(), Utils.obj2double(mAdapter.getCurrentPrice(productEntity),0));
					if (orderDetailEntity != null) {
						orderDetailEntity.setOrderID(orderEntity.getTID());
						orderDetailEntityList.add(orderDetailEntity);
					}
				}
			}
			String taskUUID = RandomUtils.getRrandomUUID();
			new MS30_Order.OrderDao(getApplicationContext()).saveOrder(Collections.singletonList(orderEntity));
			// The head is queued by TID and the lines as a list, both under taskUUID, so one
			// upload run covers them.
			SyncTaskManager.createUploadData(getApplicationContext(), taskUUID, "MS30_Order", orderEntity.getTID());
			new TS08_OrderDetailEntity.OrderDetailEntityDao(getApplicationContext()).save(orderDetailEntityList);
			SyncTaskManager.createUploadData(getApplicationContext(), taskUUID, "TS08_OrderDetail", "TID", orderDetailEntityList);
			SyncService.startUploadDataService(getApplicationContext(), "OrderAdd", taskUUID);
			// The adapter cache is cleared only after everything is saved and queued; an exception
			// leaves the cache and the screen as they were.
			mAdapter.mCache.clear();
			ToastEx.makeTextAndShowLong("保存成功!");
			setResult(Activity.RESULT_OK);
			finish();
		}catch (Exception ex){
			LogEx.e("JMLXLSB_AddOrEditActivity","onSave",ex);
			MessageUtils.showErrorMessageBox(this,"保存时出现未知异常","可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + ex.getMessage(),false);
		}
	}

}
