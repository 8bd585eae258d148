/*
 * Lists customer-addition approval requests in a pull-to-refresh list. Users approve or reject
 * them one at a time on a detail screen, or in batch from the list. Rows come page by page from
 * the GetCustomerForCheck interface into one of two lists: a status-filtered list for "01", "02"
 * or "03", and a list of all rows, with isAll choosing which list, page counter and search time a
 * response updates. Refresh requests page 1 with no search time; load-more requests the next page
 * and sends back the SearchDateTime from the last response. A batch submission, or RESULT_OK from
 * a detail screen, clears the selection and both lists, then reloads page 1.
 */
package net.fentalio.vsfa.v102v.customer.approval.added;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.widget.ButtonEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.RefreshListViewEx;
import net.fentalio.vsfa.v003v.component.TextViewEx;

public class AddedApprovalListActivity extends VSfaBaseActivity implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private TextViewEx txvAll;
	private CheckBox checkBox;
	private ButtonEx btnNoPass;
	private ButtonEx btnPass;
	private ButtonEx btnRight;
	private LinearLayout layoutApproval;
	/**
	 * Holds the rows for whichever status tab is selected, not only pending ones; the adapter is
	 * built on this list and pointed back at it by each status tab.
	 */
	protected List<CustomerAddedApprovalEntity> mPendingApprovalList = new ArrayList<CustomerAddedApprovalEntity>();
	/**
	 * Filled only while isAll is true; kept between tab switches so returning to the all tab can
	 * reuse it without a request.
	 */
	protected List<CustomerAddedApprovalEntity> mAllApprovalList = new ArrayList<CustomerAddedApprovalEntity>();
	private AddedApprovalListAdapter mApprovalListAdapter;
	private RefreshListViewEx lvApprocal;
	private TextViewEx txvAllData;
	private LinearLayout llAllData;

	/**
	 * Chooses which list, page counter and search time loadData's callback updates, and makes
	 * refresh and load-more send an empty StatusKey.
	 */
	private boolean isAll;
	/**
	 * Select-all state, flipped on each checkbox click; only the checkbox case in onClick reads or
	 * changes it.
	 */
	boolean isAllChecked = false;
	/**
	 * Last PageIndex returned for the status list; loadMoreData requests this plus one.
	 */
	private int mPendingPage = 1;
	private int mAllPage = 1;
	/**
	 * SearchDateTime from the last status-list response, sent back on load-more; refresh sends
	 * null instead.
	 */
	private String mPendingLoadTime;
	private String mAllLoadTime;
	/**
	 * Kept so the all tab can restore its count label and load-more switch without reloading.
	 */
	private int mAllTotalCount;

	/**
	 * Radio tabs set "02" or "03"; refreshData and loadMoreData set it to empty in all mode, and
	 * it stays empty until a status tab sets it again.
	 */
	private String StatusKey = "01";//默认为待审核

	/**
	 * Both screens are started with request code 0, and onActivityResult reloads the list only
	 * when they return RESULT_OK. The lessee flag picks the full-detail screen, which also
	 * receives the customer TID under CUSTOMER_ID.
	 */
	public void jumpToApprovalDetail(CustomerAddedApprovalEntity customerAddedApprovalEntity) {
		if (CM01_LesseeCM.isEnableAddedApprovalShowAsFullCustomerDetail()) {
			Intent intent = new Intent(this, AddedApprovalWithFullCustomerDetailActivity.class);
			intent.putExtra("CUSTOMER_ID", customerAddedApprovalEntity.getTID());
			intent.putExtra(AddedApprovalWithFullCustomerDetailActivity.INTENT_APPROVAL_CUSTOMER_KEY, customerAddedApprovalEntity);
			this.startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent(this, AddedApprovalActivity.class);
			intent.putExtra("INTENT_APPROVAL_CUSTOMER_KEY", customerAddedApprovalEntity);
			this.startActivityForResult(intent, 0);
		}

	}

	//分页查询审批列表
	public void loadData(final int intPageNum,final String strStatusKey,String mLoadTIme) {
		// The callback reads isAll when the response arrives, not when the request was sent.
		// Whatever the result, it first stops both spinners and re-enables load-more, so load-more
		// is switched off only when a successful page fills the list up to TotalCount.
		AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InterfaceResponse> onAsyncGetInterfaceCompletedListener = new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InterfaceResponse>() {
			@Override
			public void onAsyncGetInterfaceCompleted(InterfaceResponse result) throws Exception {
				lvApprocal.stopRefresh();
				lvApprocal.stopLoadMore();
				lvApprocal.setPullLoadEnable(true);
				if (result == null) {
					ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
				} else {
					if (!result.isResultHadError()) {

						int	TotalCount = ((InterfaceResponse.ResponseParams) result.Data).TotalCount;
						int	PageIndex = ((InterfaceResponse.ResponseParams) result.Data).PageIndex;
						String	SearchDateTime = ((InterfaceResponse.ResponseParams) result.Data).SearchDateTime;
						List<CustomerAddedApprovalEntity> lstEntity = ((InterfaceResponse.ResponseParams) result.Data).Customers;

						lvApprocal.setRefreshTime(VSfaInnerClock.getCurrentDateTime("yyyy年MM月dd日 HH:mm:ss"));

						// Page 1 clears the target list first, so a refresh replaces rows, while
						// later pages append.
						if(isAll){
							mAllPage = PageIndex;
							mAllLoadTime = SearchDateTime;
							mAllTotalCount = TotalCount;
							if (PageIndex == 1) {
								mAllApprovalList.clear();
							}
							mAllApprovalList.addAll(lstEntity);
							// For example, if TotalCount is 45 and three pages add 20, 20 and 5
							// rows, the size reaches 45 and pull-to-load is turned off.
							if (mAllApprovalList.size() >= TotalCount) {
								lvApprocal.stopLoadMoreAndNoMore();
								lvApprocal.setPullLoadEnable(false);
							}
							// The summary bar is hidden when the list is empty and shown
							// otherwise; its count text is set in both cases. The status tabs use
							// the same bar.
							if(mAllApprovalList.isEmpty()){
								llAllData.setVisibility(View.GONE);
								txvAllData.setText("共" + TotalCount + "条数据");
							}else{
								llAllData.setVisibility(View.VISIBLE);
								txvAllData.setText("共" + TotalCount + "条数据");
							}
						}else{
							mPendingPage = PageIndex;
							mPendingLoadTime = SearchDateTime;
							if (PageIndex == 1) {
								mPendingApprovalList.clear();
							}
							mPendingApprovalList.addAll(lstEntity);
							if (mPendingApprovalList.size() >= TotalCount) {
								lvApprocal.stopLoadMoreAndNoMore();
								lvApprocal.setPullLoadEnable(false);
							}

							if(mPendingApprovalList.isEmpty()){
								llAllData.setVisibility(View.GONE);
								txvAllData.setText("共" + TotalCount + "条数据");
							}else{
								llAllData.setVisibility(View.VISIBLE);
								txvAllData.setText("共" + TotalCount + "条数据");
							}
						}

						// The adapter holds these same list objects, so it only needs a refresh
						// after they change.
						mApprovalListAdapter.refresh();
					} else {
						ToastEx.makeTextAndShowShort(result.Message);
					}
				}
			}
		};

		// The loading dialog is shown while the request runs. SearchDateTime is null on refresh.
		new AsyncGetInterface<InterfaceResponse>(
				this.mContext,
				getInterfaceUrl(),
				onAsyncGetInterfaceCompletedListener,
				InterfaceResponse.class
		).addRequestParams("StatusKey", strStatusKey)
				.addRequestParams("PageIndex", intPageNum)
				.addRequestParams("SearchDateTime", mLoadTIme)
				.setIsShowDialog(true)
				.execute();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts to any request code, but only to RESULT_OK.
		if(resultCode != RESULT_OK) {
			return;
		}
		// Leaves batch mode and empties the selection so no previously checked TID survives the
		// reload.
		txvAll.setVisibility(View.GONE);
		checkBox.setVisibility(View.GONE);
		layoutApproval.setVisibility(View.GONE);
		Map<String, CustomerAddedApprovalEntity> map = new  HashMap<String, CustomerAddedApprovalEntity>();
		mApprovalListAdapter.setCheckedCustomerMap(map);
		mPendingApprovalList.clear();
		mAllApprovalList.clear();
		refreshData();
	}

	/**
	 * Each status tab sets its key, clears the shared status list, points the adapter at it and
	 * reloads page 1. The batch bar comes back only on the "01" tab, and only if the adapter is
	 * already in checkbox mode.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
			case R.id.rbtnToAudit:
				StatusKey = "01";
				isAll = false;
				mPendingApprovalList.clear();
				mApprovalListAdapter.setOriginalItems(mPendingApprovalList);
				refreshData();
				if(mApprovalListAdapter.isShowCheckBox()){
					txvAll.setVisibility(View.VISIBLE);
					checkBox.setVisibility(View.VISIBLE);
					layoutApproval.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.rbtnNotAudit:
				StatusKey = "03";
				isAll =false;
				mApprovalListAdapter.setOriginalItems(mPendingApprovalList);
				mPendingApprovalList.clear();
				refreshData();

				txvAll.setVisibility(View.GONE);
				checkBox.setVisibility(View.GONE);
				layoutApproval.setVisibility(View.GONE);
				break;
			case R.id.rbtnAudited:
				StatusKey = "02";
				isAll = false;
				mApprovalListAdapter.setOriginalItems(mPendingApprovalList);
				mPendingApprovalList.clear();
				refreshData();

				txvAll.setVisibility(View.GONE);
				checkBox.setVisibility(View.GONE);
				layoutApproval.setVisibility(View.GONE);
				break;
			case R.id.rbtnAll:
				// Toggled, not set; every status tab resets it to false, so arriving here from one
				// of them makes it true.
				isAll = !isAll;
				mApprovalListAdapter.setOriginalItems(mAllApprovalList);
				mApprovalListAdapter.refresh();
				// Requests data only when the cached all-list is empty. Otherwise the saved total
				// restores the label and the load-more switch, e.g. 40 of 45 rows loaded leaves
				// load-more enabled.
				if(mAllApprovalList.isEmpty()){
					refreshData();
				}
				if(mAllApprovalList.size() == 0){
					llAllData.setVisibility(View.GONE);
				}else{
					llAllData.setVisibility(View.VISIBLE);
					txvAllData.setText("共" + mAllTotalCount + "条数据");
					lvApprocal.setPullLoadEnable(mAllApprovalList.size() < mAllTotalCount);
				}
				txvAll.setVisibility(View.GONE);
				checkBox.setVisibility(View.GONE);
				layoutApproval.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// The adapter owns the selection, keyed by customer TID.
		Map<String, CustomerAddedApprovalEntity> checkedCustomerMap = mApprovalListAdapter.getCheckedCustomerMap();
		List<String> customerIds = new ArrayList<String>();
		for(String key : checkedCustomerMap.keySet()) {
			customerIds.add(key);
		}
		switch(v.getId()) {
			case R.id.btnPass://全部审核通过
				// An empty selection only shows a toast. Otherwise a confirmation opens with "02"
				// to approve, or "03" for the reject path on the next button.
				if(checkedCustomerMap.isEmpty()){
					ToastEx.show("请先选择门店，再提交审核!");
					break;
				}else{
					showApprovalDialog("02");
				}
				break;

			case R.id.btnNoPass://全部审核不通过
				if(checkedCustomerMap.isEmpty()){
					ToastEx.show("请先选择门店，再提交审核!");
					break;
				}else{
					showApprovalDialog("03");
				}
				break;

			case R.id.btnRight://批量
				// Batch mode is offered only on the pending tab; on other tabs the button does
				// nothing.
				if("01".equals(StatusKey)) {
					txvAll.setVisibility(View.VISIBLE);
					checkBox.setVisibility(View.VISIBLE);
					layoutApproval.setVisibility(View.VISIBLE);
					mApprovalListAdapter.setShowCheckBox(true);
					mApprovalListAdapter.refresh();
				}
				break;

			case R.id.checkBox:
				// A second click replaces the selection with an empty map. A first click adds
				// every loaded row whose StatusKey is "01" into the adapter's existing map, so
				// earlier picks are kept and rows with a null status are skipped.
				if(isAllChecked){
					Map<String,CustomerAddedApprovalEntity> emptyCheckCustomerMap = new HashMap<>();
					mApprovalListAdapter.setCheckedCustomerMap(emptyCheckCustomerMap);
					isAllChecked = false;
				}else{
					if(mPendingApprovalList != null && !mPendingApprovalList.isEmpty()){
						for (CustomerAddedApprovalEntity orderEntity : mPendingApprovalList) {
							if ("01".equals(TextUtils.valueOfNoNull(orderEntity.getStatusKey()))) {
								checkedCustomerMap.put(orderEntity.getTID(), orderEntity);
							}
						}
					}
					mApprovalListAdapter.setCheckedCustomerMap(checkedCustomerMap);
					isAllChecked = true;
				}
				mApprovalListAdapter.setShowCheckBox(true);
				mApprovalListAdapter.refresh();
				break;

			default:
				break;
		}
	}

	/**
	 * The adapter starts on the status list with StatusKey "01", so the final refreshData loads
	 * page 1 of pending approvals.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_approval_list_activity);
		this.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AddedApprovalListActivity.this.onBackPressed();
			}
		});

		txvAll = (TextViewEx)this.findViewById(R.id.txvAll);
		checkBox = (CheckBox) this.findViewById(R.id.checkBox);
		btnNoPass = (ButtonEx)this.findViewById(R.id.btnNoPass);
		btnPass = (ButtonEx)this.findViewById(R.id.btnPass);
		checkBox.setOnClickListener(this);
		btnPass.setOnClickListener(this);
		btnNoPass.setOnClickListener(this);
		btnRight = (ButtonEx) findViewById(R.id.btnRight);
		btnRight.setText("批量");
		btnRight.setOnClickListener(this);
		layoutApproval = (LinearLayout) findViewById(R.id.layoutApproval);
		layoutApproval.setVisibility(View.GONE);

		((TextView)this.findViewById(R.id.txvTitle)).setText(this.getTitleStringRes());

		((RadioGroup)this.findViewById(R.id.rgApprocal)).setOnCheckedChangeListener(this);

		txvAllData= (TextViewEx)this.findViewById(R.id.txvAllData);
		llAllData= (LinearLayout) this.findViewById(R.id.llAllData);

		mApprovalListAdapter = new AddedApprovalListAdapter(this,mPendingApprovalList);
		lvApprocal = (RefreshListViewEx)AddedApprovalListActivity.this.findViewById(R.id.lvApprocal);
		lvApprocal.setEmptyView(findViewById(R.id.ll_emptyData));
		lvApprocal.setAdapter(mApprovalListAdapter);
		lvApprocal.setOnItemClickListener(this);
		// Pull-down reloads page 1 of the current mode; pull-up fetches the next page through
		// loadMoreData.
		lvApprocal.setXListViewListener(new RefreshListViewEx.IXListViewListener() {
			@Override
			public void onLoadMore() {
				loadMoreData();
			}

			@Override
			public void onRefresh() {
				refreshData();
			}
		});
		lvApprocal.setPullLoadEnable(true);
		lvApprocal.setPullRefreshEnable(true);
		btnNoPass.setVisibility(View.VISIBLE);
		btnPass.setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.VISIBLE);
		refreshData();
	}

	/**
	 * A position within the adapter's item count is shifted down by one, so position 1 opens item
	 * 0; a larger position is used unchanged.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int realPosition = position;
		if (realPosition > mApprovalListAdapter.getOriginaItems().size()) {
			realPosition = position;
		} else {
			realPosition = position - 1;
		}
		jumpToApprovalDetail(mApprovalListAdapter.getItem(realPosition));
	}

	//刷新
	public void refreshData(){
		// An empty StatusKey in all mode requests every status. A refresh always requests page 1
		// with no search time.
		if(isAll){
			StatusKey = "";
		}
		loadData(1,StatusKey,null);
	}

	/**
	 * The selected TIDs are copied when Sure is tapped. Approval ("02") submits at once with a
	 * null remark. Any other type opens the reject-reason dialog and submits only if that dialog
	 * is saved.
	 */
	private void showApprovalDialog(final String type) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.label_warning_infomation)
				.setCancelable(false)
				.setMessage("02".equals(type) ? "请确认是否全部审核通过？" : "请确认是否全部审核不通过？")
				.setPositiveButton(R.string.info_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Map<String, CustomerAddedApprovalEntity> checkedCustomerMap = mApprovalListAdapter.getCheckedCustomerMap();
						List<String> customerIds = new ArrayList<String>(checkedCustomerMap.keySet());
						if ("02".equalsIgnoreCase(type)) {
							toApproval(customerIds, type, null);
						} else {
							new AddedApprovalNoPassDialog(mContext).setOnSaveListener(new Runnable1<String>() {
								@Override
								public void run(String auditRemark) {
									toApproval(customerIds, type, auditRemark);
								}
							}).show();
						}
					}
				})
				.setNegativeButton(R.string.info_cancle, null)
				.create().show();
	}


	//加载多条审批更多信息
	public void loadMoreData(){
		// Requests the page after the last one stored for the current mode, reusing that mode's
		// stored search time.
		int intCurrPage =0;
		String mLoadTime = null;
		if(isAll){
			intCurrPage = mAllPage + 1;
			mLoadTime = mAllLoadTime;
			StatusKey ="";//当前页面为全部时，设为空
		}else{
			intCurrPage = mPendingPage + 1;
			mLoadTime = mPendingLoadTime;
		}
		loadData(intCurrPage,StatusKey,mLoadTime);
	}

	//提交多条审批
	public void toApproval(List<String> lst,String strOPType,String strReason){
		// The server message is shown for every non-null reply. Only a reply without error leaves
		// batch mode, clears the selection and both lists, and reloads page 1.
		AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncBaseEntity> onAsyncGetInterfaceCompletedListener = new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncBaseEntity>() {
			@Override
			public void onAsyncGetInterfaceCompleted(AsyncBaseEntity result) throws Exception {
				if (result == null) {
					ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
				} else {
					ToastEx.makeTextAndShowShort(result.Message);
					if (!result.isResultHadError()) {
						txvAll.setVisibility(View.GONE);
						checkBox.setVisibility(View.GONE);
						layoutApproval.setVisibility(View.GONE);
						Map<String, CustomerAddedApprovalEntity> map = new  HashMap<String, CustomerAddedApprovalEntity>();
						mApprovalListAdapter.setCheckedCustomerMap(map);
						mPendingApprovalList.clear();
						mAllApprovalList.clear();
						refreshData();
					}
				}
			}
		};

		new AsyncGetInterface<AsyncBaseEntity>(
				this.mContext,
				"BaseData.Customer.CheckCustomerList",
				onAsyncGetInterfaceCompletedListener,
				AsyncBaseEntity.class
		).addRequestParams("StatusKey", strOPType).addRequestParams("CustomerID", JsonUtils.getGson().toJsonTree(lst)).addRequestParams("AuditRemark",strReason)
				.setIsShowDialog(true)
				.execute();
	}

	public String getInterfaceUrl(){
		return "BaseData.Customer.GetCustomerForCheck";//接口地址
	}

	public int getTitleStringRes() {
		return R.string.title_customer_approval;
	}

	/**
	 * loadData's callback reads these fields directly by name; PageSize is not read in this file.
	 */
	private static class InterfaceResponse extends AsyncBaseEntity<InterfaceResponse.ResponseParams> {
		static class ResponseParams {
			int TotalCount;
			int PageIndex;
			int PageSize;
			String SearchDateTime;
			List<CustomerAddedApprovalEntity> Customers;
		}
	}
}
