/*
 * Builds the settlement page of a visit and keeps its totals in step. It collects receivable lines
 * from the sell, delivery, exchange, return and reserve state managers, and cost lines from the
 * ticket manager plus costs the user adds. The user splits the money over one or more
 * settlement-account rows. refreshAllAmount recomputes four summary labels in a fixed order,
 * because later totals read the labels written by earlier ones. refresh现金支付默认值 pre-fills the first
 * account row unless the user has typed an amount. onPageSelected rebuilds the lists on every
 * visit, onSave writes the entries back into MakeCollectionsManager and mNeedSavedData, and
 * startPrint builds a MakeCollectionsPrintTemplate from every manager.
 */
package net.fentalio.vsfa.v104v.work;

import net.fentalio.vsfa.v007v.print.VSfaPrintRecord;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.printer.PrintHelper;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.CostTypeEntity;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v002v.entity.SCM03_SystemKey;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v007v.print.MakeCollectionsPrintTemplate;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v030v.main.MS02_PersonEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v104v.work.entity.MS92_DeliveryOrderEntity;
import net.fentalio.vsfa.v104v.work.entity.TS44_OrderGoodsDetailEntity;
import net.fentalio.vsfa.v104v.work.entity.TS47_CashAwardCardDetailEntity;
import net.fentalio.vsfa.v110v.vehicle.collectarrear.CollectArrearsActivity;
import net.fentalio.vsfa.v110v.vehicle.delivery.DeliveryManager;
import net.fentalio.vsfa.v110v.vehicle.delivery.DeliveryManager_MPU;
import net.fentalio.vsfa.v116v.ticket.TicketManager;
import net.fentalio.vsfa.v116v.ticket.TicketManager_MPU;

/**
 * The fragment is its own click listener, the item-click listener of the cost list and the
 * TextWatcher of edt优惠金额. getStateManager() with no argument returns the MakeCollectionsManager,
 * which holds this page's saved state between visits.
 */
public class MakeCollectionsFragment extends WorkBaseFragment<MakeCollectionsManager>   implements View.OnClickListener,
                                                                                        AdapterView.OnItemClickListener,
                                                                                        TextWatcher {

	/**
	 * Holds the amount subtracted from the receivable total. Its tag keeps the last text
	 * onTextChanged saw, so repeated events with the same text do not recompute the cash default.
	 * checkMaxPrivilege keeps the amount at or below the raw receivable sum.
	 */
	private EditText edt优惠金额;
	private TextView txvUnChongDiAccountName;
	private View layout_UnChongDiAccountName;
	private TextView tv客户欠款标签;
	private TextView tv客户欠款金额;
	private TextView tv应收汇总金额;
	private TextView tv费用汇总款金额;
	private TextView tv实收汇总金额;
	private TextView tv本次结算金额;
	private TextView tv本次结算标签;
	/**
	 * Shows mReceivableList. It is rebuilt from the other managers on every page selection and is
	 * never edited by hand.
	 */
	private MoneyAdapter mReceivableAdapter;//应收列表
	/**
	 * Shows mAllCostList. An item click uses its position as an index into that list, so the
	 * adapter must wrap that exact list.
	 */
	private MoneyAdapter mCostAdapter;//费用列表
	/**
	 * Receivable lines with signed amounts: positive for sale, delivery and exchange-out, negative
	 * for returns and exchange-in. The category key "01" is also how getTotalSellAmount finds the
	 * sales amount.
	 */
	private final List<MoneyEntity> mReceivableList = new ArrayList<>();//应收列表
	/**
	 * The ticket-total line under cost key "05" first, then every entry of mCostList. Only the
	 * manual entries are editable.
	 */
	private final List<MoneyEntity> mAllCostList = new ArrayList<>();//所有费用列表(包括配置型费用)
	/**
	 * Only the costs the user entered. This is the list saved back through setCostList, so the
	 * ticket line is never persisted and is rebuilt instead.
	 */
	private final List<MoneyEntity> mCostList = new ArrayList<>();//纯费用列表(不包括配置型费用)
	/**
	 * Names of receivable categories from SCM03_SystemKey key "C117", looked up by category key
	 * when lines are built.
	 */
	private final Map<String, String> mReceivableTypeMap =new LinkedHashMap<>();//应收分类
	/**
	 * Names of cost types from CostTypeEntity, used for the "05" ticket line and to label manual
	 * costs when printing.
	 */
	private final Map<String, String> mCostTypeMap =new LinkedHashMap<>();//费用分类
	/**
	 * Container that shows the settlement-account rows. Rows are added to and removed from it
	 * together with mJieSuanAccountList, so the two stay in step.
	 */
	private ViewGroup mLayoutJieSuanAccountList;
	/**
	 * Settlement-account rows in display order. Index 0 is the row that refresh现金支付默认值 fills, and
	 * deleteJieSuanAccount never lets the list become empty.
	 */
	private final List<MakeCollectionsJieSuanViewModel> mJieSuanAccountList = new ArrayList<>();
	private View mLinearLayout_IsOffsetReceivables;
	private View txvIsOffsetReceivablesTip;
	/**
	 * Set once any balance response arrives, even a failed one. After that, onPageSelected does
	 * not request the balance again on its own.
	 */
	private boolean isNotFirstRefreshBalance;
	/**
	 * Cost types flagged isShow. The add-cost dialog offers those whose key is not already used by
	 * a cost line.
	 */
	private List<CostTypeEntity> mCanAddCostList=new ArrayList<>();
	/**
	 * The raw balance string from the server or the manager's cache. m上次客户欠款 keeps its formatted
	 * form for the printed slip.
	 */
	private String m客户欠款金额;
	private String m上次客户欠款 = "";
	/**
	 * Carries the account rows, the user's typed amount and the last computed cash default.
	 * initData replaces it with the manager's copy when one was saved.
	 */
	private MakeCollectionsManager.NeedSavedData mNeedSavedData = new MakeCollectionsManager.NeedSavedData();

	/**
	 * Creates one settlement-account row, wires its callbacks back into this fragment, adds it to
	 * both the layout and the list, and returns it so callers can fill in amounts.
	 */
	private MakeCollectionsJieSuanViewModel addJieSuanAccount(String jieSuanAccountKey) {
		MakeCollectionsJieSuanViewModel makeCollectionsJieSuanViewModel = new MakeCollectionsJieSuanViewModel(getContext());
		// The row can ask for the account keys of all current rows, its own included, in row
		// order.
		makeCollectionsJieSuanViewModel.setOnGetSelectedJieSuanAccountKeyListListener(new MakeCollectionsJieSuanViewModel.OnGetSelectedJieSuanAccountKeyListListener() {
			@Override
			public List<String> onGetSelectedJieSuanAccountKeyList() {
				return getSelectedJieSuanAccountKeyList();
			}
		});
		// Totals are refreshed and the toast shown only when deleteJieSuanAccount actually removed
		// the row. Deleting the last row does neither.
		makeCollectionsJieSuanViewModel.setOnDeleteActionTriggeredListener(new MakeCollectionsJieSuanViewModel.OnDeleteActionTriggeredListener() {
			@Override
			public void OnDeleteActionTriggered(MakeCollectionsJieSuanViewModel view) {
				if(deleteJieSuanAccount(view))
				{
					refreshAllAmount();
					ToastEx.makeTextAndShowShort("删除完毕.");
				}
			}
		});
		// Any amount typed into a row recomputes all four totals.
		makeCollectionsJieSuanViewModel.setOnAmountChangedListener(new MakeCollectionsJieSuanViewModel.OnPriceChangedListener(){
			@Override
			public void onAmountChanged() {
				refreshAllAmount();
			}
		});
		// Arguments handed to the row's payment page: the current date-time, the bill number and
		// the sales amount.
		makeCollectionsJieSuanViewModel.setGetPayTypeH5ArgumentListListener(new MakeCollectionsJieSuanViewModel.onGetPayTypeH5ArgumentListListener(){

			@Override
			public List<KeyValueEntity> getPayTypeH5ArgumentList() {
				List<KeyValueEntity> h5ArgumentList=new ArrayList<>();
				h5ArgumentList.add(new KeyValueEntity("OrderDate", VSfaInnerClock.getCurrentDateTime4DB()));
				h5ArgumentList.add(new KeyValueEntity("OrderNumber", getStateManager().getBillNumber()));
				h5ArgumentList.add(new KeyValueEntity("OrderAmount", getTotalSellAmount()));
				return h5ArgumentList;
			}

			// Returns the money of the first receivable line with key "01". onPageSelected adds
			// the sale-plus-delivery line first, so that line wins when it exists. If that total
			// was zero and left out, a "01" exchange-out line may be returned instead. With
			// neither line, it logs a warning and returns "0".
			private String getTotalSellAmount()
			{
				for(MoneyEntity entity : mReceivableList){
					if("01".equals(entity.getCategoryKey())){
						return entity.getMoney();
					}
				}
				LogEx.w(mFragment.getClass().getSimpleName(),"getPayTypeH5ArgumentList","getTotalSellAmount没有销售单金额也没有配送单金额");
				return "0";
			}
		});
		// The customer id is set before the account key, so the row has both when it loads an
		// account.
		makeCollectionsJieSuanViewModel.setCustomerId(getCustomerID());
		// A blank key leaves the row with whatever account it picks by default.
		if (!TextUtils.isEmptyOrOnlyWhiteSpace(jieSuanAccountKey))
		{makeCollectionsJieSuanViewModel.set结算账户Key(jieSuanAccountKey);}
		// Both checks guard against adding the same view twice to the container or the list.
		if(mLayoutJieSuanAccountList.indexOfChild(makeCollectionsJieSuanViewModel)==-1)
		{mLayoutJieSuanAccountList.addView(makeCollectionsJieSuanViewModel);}
		if(!mJieSuanAccountList.contains(makeCollectionsJieSuanViewModel))
		{mJieSuanAccountList.add(makeCollectionsJieSuanViewModel);}
		return makeCollectionsJieSuanViewModel;
	}

	/**
	 * Rejects an amount that cannot be parsed or is 1E7 or more. obj2double returns -1 on failure,
	 * so a typed -1 is also rejected. For example, "12000000" is cleared with a toast. The watcher
	 * is detached around setText(null) so clearing the field does not re-enter onTextChanged.
	 */
	private void checkEnterAmount(EditText v) {
		String strMoney = v.getText().toString().trim();
		if (!(TextUtils.isEmptyOrOnlyWhiteSpace(strMoney))) {
			double money = Utils.obj2double(strMoney, -1);
			if (money >= 1E7 || money == -1) {
				ToastEx.makeTextAndShowLong(getString(R.string.info_MoreThanMaximum));
				v.removeTextChangedListener(this);
				v.setText(null);
				v.addTextChangedListener(this);
			}
		}
	}

	/**
	 * Compares the discount with the raw receivable sum before any discount. With receivables of
	 * 100, typing 150 clears the field, while 100 is accepted. The watcher is detached for the
	 * same reason as in checkEnterAmount.
	 */
	private void checkMaxPrivilege() {
		if (Utils.obj2double(edt优惠金额, 0d) > getReceivableAmount()) {
			edt优惠金额.removeTextChangedListener(this);
			edt优惠金额.setText(null);
			edt优惠金额.addTextChangedListener(this);
			ToastEx.makeTextAndShowShort(getString(R.string.info_DiscountAmountCannotGreaterAmountReceivable));
		}
	}

	/**
	 * Returns true only when the view was removed. It refuses when there are no rows, and refuses
	 * with a toast when only one row is left, because later code always reads the row at index 0.
	 */
	private boolean deleteJieSuanAccount(MakeCollectionsJieSuanViewModel view) {
		if(mLayoutJieSuanAccountList==null || mLayoutJieSuanAccountList.getChildCount()==0 || mJieSuanAccountList.isEmpty())
		{return false;}
		if(mJieSuanAccountList.size()==1)
		{ToastEx.makeTextAndShowLong("需要保留至少一个结算账户!");return false;}

		mLayoutJieSuanAccountList.removeView(view);
		mJieSuanAccountList.remove(view);
		return true;
	}

	/**
	 * Asks the server for the customer's balance, except in FangXiao mode, where the balance row
	 * is hidden. A placeholder text shows while the call runs.
	 */
	private void getCustomerQianKuan() {
		if (VSfaConfig.isTheFangXiaoMode())
		{return;}
		if (tv客户欠款金额 != null) {
			tv客户欠款金额.setText(R.string.info_ToBbtainThe);
		}
		MakeCollectionsGetCustomerBalanceModel.executeGetCustomerBalance(getActivity(), getCustomerID(), new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<MakeCollectionsGetCustomerBalanceModel.AsyncResponseChild>() {
			@Override
			public void onAsyncGetInterfaceCompleted(MakeCollectionsGetCustomerBalanceModel.AsyncResponseChild response) {
				// Any answer counts as the first refresh, so onPageSelected will not trigger
				// another automatic fetch.
				isNotFirstRefreshBalance = true;
				// With no response at all, the cached balance is blanked and the label shows the
				// failure text.
				if (response == null) {
					ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
					refreshQianKuanTextView(m客户欠款金额 = "");
					return;
				}

				// On a server error, the label keeps the placeholder and the cached value is not
				// changed.
				if (response.isResultHadError() || response.Data == null) {
					ToastEx.makeTextAndShowLong(response.Message);
					return;
				}

				m客户欠款金额 = response.Data.CustomerBalance;
				// Storing the balance in the manager lets onPageSelected reuse it on later visits
				// without calling the server.
				getStateManager().setCustomerQianKuan(m客户欠款金额);
				refreshQianKuanTextView(m客户欠款金额);

				if (TextUtils.isEmptyOrOnlyWhiteSpace(m客户欠款金额)) {
					ToastEx.makeTextAndShowLong(getString(R.string.info_PleaseTryAgainLater));
					LogEx.e("MakeCollectionsFragmentNew.getCustomerBalance()", "获取到空的终端余额，理论上此问题不会出现");
				}
			}
		});
	}

	private double getReceivableAmount() {
		BigDecimal totalAmount = new BigDecimal(0);//总金额
		for (MoneyEntity entity : mReceivableList) {
			totalAmount = totalAmount.add(Utils.obj2BigDecimal(entity.getMoney(), 0d));
		}
		return totalAmount.doubleValue();
	}


	/**
	 * Wraps the text in an HTML font tag and parses it, so negative amounts and debts show in red.
	 */
	private Spanned getRedCharSequence(String text) {
		String toHtmlText = "<font color='#ff0000'>" + text + "</font>";
		return Html.fromHtml(toHtmlText);
	}

	/**
	 * One key per row in row order, blank keys included, so its size always equals the row count.
	 */
	private List<String> getSelectedJieSuanAccountKeyList() {
		List<String> selectedItems = new ArrayList<>();
		for (MakeCollectionsJieSuanViewModel m : mJieSuanAccountList)
		{selectedItems.add(m.get结算账户Key());}
		return selectedItems;
	}

	/**
	 * Trimmed text of any TextView or EditText.
	 */
	private String getViewTextValue(TextView v)
	{
		return v.getText().toString().trim();
	}

	/**
	 * Runs before initView on every view creation. It clears the three money lists and reloads the
	 * saved manual costs. The two type maps are filled with putAll and put, so a repeated call
	 * overwrites entries with the same key instead of adding duplicates.
	 */
	private void initData(){
		mReceivableList.clear();
		mAllCostList.clear();
		mCostList.clear();
		//<editor-fold desc="费用">
		mCostList.addAll(getStateManager().getCostList());
		// mAllCostList starts with the manual costs only. onPageSelected later puts the ticket
		// line in front of them.
		mAllCostList.addAll(mCostList);
		//</editor-fold>
		//<editor-fold desc="应收分类">
		mReceivableTypeMap.putAll((SCM03_SystemKey.getKeyValues("C117")));
		//</editor-fold>
		//<editor-fold desc="费用分类">
		mCanAddCostList.clear();
		// Every cost type gets a name in mCostTypeMap, but only those flagged isShow can be added
		// by hand.
		for (CostTypeEntity entity : new CostTypeEntity.Dao(getContext()).getCostTypes()) {
			mCostTypeMap.put(entity.getKey(), entity.getValue());
			if(entity.isShow()){
				mCanAddCostList.add(entity);
			}
		}
		//</editor-fold>

		//<editor-fold desc="之前保存的数据">
		MakeCollectionsManager.NeedSavedData _mNeedSavedData = getStateManager().getNeedSavedData();
		// Without saved data, the fresh default NeedSavedData stays in place.
		if(_mNeedSavedData !=null)
		{
			mNeedSavedData = _mNeedSavedData;
		}
		//</editor-fold>
	}

	/**
	 * Inflates the layout, binds every view and listener, restores the saved account rows and
	 * discount, then draws all totals once. initData must already have run, because the adapters
	 * wrap the lists it fills.
	 */
	private View initView(LayoutInflater inflater, ViewGroup container){
		View fragmentView = inflater.inflate(R.layout.work_make_collections, container, false);
		//##############################################################################################
		if(CM01_LesseeCM.isHadHeXiao())
		{
			fragmentView.findViewById(R.id.right_indicator).setVisibility(View.VISIBLE);
			fragmentView.findViewById(R.id.layoutCustomerBalance).setOnClickListener(this);
		}else{
			fragmentView.findViewById(R.id.right_indicator).setVisibility(View.INVISIBLE);//隐藏右箭头
			fragmentView.findViewById(R.id.layoutCustomerBalance).setOnClickListener(null);
		}
		if (VSfaConfig.isTheFangXiaoMode()) {
			fragmentView.findViewById(R.id.layoutCustomerBalance).setVisibility(View.GONE);//放销模式下，隐藏  客户欠款
		}
		tv客户欠款标签 = (TextView) fragmentView.findViewById(R.id.txvCustomerBalance);
		tv客户欠款金额 = (TextView) fragmentView.findViewById(R.id.tvCustomerBalance);
		// Tapping the amount itself fetches the balance again.
		tv客户欠款金额.setOnClickListener(this);
		// The receivable block and its separator are shown only when
		// CM01_LesseeCM.isNeedShowCustomerBalance is on.
		fragmentView.findViewById(R.id.layout_yingshou).setVisibility(CM01_LesseeCM.isNeedShowCustomerBalance() ? View.VISIBLE : View.GONE);//隐藏 应收等
		fragmentView.findViewById(R.id.items_separator_line).setVisibility(CM01_LesseeCM.isNeedShowCustomerBalance() ? View.VISIBLE : View.GONE);//隐藏 应收等
		//##############################################################################################
		tv费用汇总款金额 = ((TextView) fragmentView.findViewById(R.id.tvCostAmount));
		fragmentView.findViewById(R.id.btnAddCost).setOnClickListener(this);
		//##############################################################################################
		ListView lvCost = ((ListView) fragmentView.findViewById(R.id.lvCost));
		lvCost.setVisibility(View.VISIBLE);
		// The adapter keeps a reference to mAllCostList, so later changes to that list show after
		// mCostAdapter.refresh().
		lvCost.setAdapter(mCostAdapter = new MoneyAdapter(getActivity(), mAllCostList));
		lvCost.setOnItemClickListener(this);
		//##############################################################################################
		(mLinearLayout_IsOffsetReceivables = fragmentView.findViewById(R.id.LinearLayout_IsOffsetReceivables)).setVisibility(mAllCostList.isEmpty() ? View.GONE : View.VISIBLE);
		mCostAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				mLinearLayout_IsOffsetReceivables.setVisibility(mAllCostList.isEmpty() ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onInvalidated() {
				onChanged();
			}
		});
		(txvIsOffsetReceivablesTip = fragmentView.findViewById(R.id.txvIsOffsetReceivablesTip)).setVisibility(getStateManager().isCostOffsetReceivables()?View.INVISIBLE:View.VISIBLE);//隐藏提示

		CheckBox cbIsOffsetReceivables = (CheckBox) fragmentView.findViewById(R.id.cbIsOffsetReceivables);
		cbIsOffsetReceivables.setChecked(getStateManager().isCostOffsetReceivables());
		// The offset flag is stored both here and in the ticket manager that matches the current
		// product-unit mode, so the two pages agree. The cash default is recomputed before the
		// totals, because the paid and settlement totals read the amounts it writes into the first
		// row.
		cbIsOffsetReceivables.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCostOffsetReceivables) {
				getStateManager().setCostOffsetReceivables(isCostOffsetReceivables);
				if(CM01_LesseeCM.isEnableMultiProductUnitsMode())
				{getStateManager(TicketManager_MPU.class).setCostOffsetReceivables(isCostOffsetReceivables);}
				else
				{getStateManager(TicketManager.class).setCostOffsetReceivables(isCostOffsetReceivables);}
				MakeCollectionsFragment.this.txvIsOffsetReceivablesTip.setVisibility(isCostOffsetReceivables?View.INVISIBLE:View.VISIBLE);//隐藏提示
				// The unoffset-account row is needed only when costs are not offset against
				// receivables.
				layout_UnChongDiAccountName.setVisibility(isCostOffsetReceivables?View.GONE:View.VISIBLE);//隐藏未冲抵账户
				refresh现金支付默认值();
				refreshAllAmount();
			}
		});
		// Picks the account for costs that are not offset. The chosen key goes to the manager, and
		// the shown name is looked up in SCM04_LesseeKey key "C208".
		fragmentView.findViewById(R.id.layout_UnChongDiAccountName).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MakeCollectionsJieSuanViewModel.showJieSuanAccountSelectView(getContext(), Collections.singletonList(getStateManager().getUnChongDiAccountName()), new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
					@Override
					public void OnSingleItemsSelected(KeyValueEntity keyValueEntity) {
						if(keyValueEntity==null)
						{return;}
						getStateManager().setUnChongDiAccountName(keyValueEntity.getKey());
						txvUnChongDiAccountName.setText(SCM04_LesseeKey.getKeyValues("C208").get(getStateManager().getUnChongDiAccountName()));
					}
				});
			}
		});
		(layout_UnChongDiAccountName = fragmentView.findViewById(R.id.layout_UnChongDiAccountName)).setVisibility(cbIsOffsetReceivables.isChecked()?View.GONE:View.VISIBLE);//隐藏未冲抵账户
		txvUnChongDiAccountName =(TextView) fragmentView.findViewById(R.id.txvUnChongDiAccountName);
		txvUnChongDiAccountName.setText(SCM04_LesseeKey.getKeyValues("C208").get(getStateManager().getUnChongDiAccountName()));
		//##############################################################################################
		tv应收汇总金额 = (TextView) fragmentView.findViewById(R.id.tvReceivableAmount);
		ListView lvReceivable = (ListView) fragmentView.findViewById(R.id.lvReceivable);
		lvReceivable.setVisibility(View.VISIBLE);
		lvReceivable.setAdapter(mReceivableAdapter = new MoneyAdapter(getActivity(), mReceivableList));
		// edt优惠金额 is the only field that uses this fragment as its TextWatcher.
		edt优惠金额 = (EditText) fragmentView.findViewById(R.id.edtReceivablePrivilege);
		edt优惠金额.addTextChangedListener(this);
		// When focus leaves, the text is reformatted with NumberUtils.getPrice, and a value of
		// zero becomes empty. onTextChanged then skips validation, because the field no longer has
		// focus, and only refreshes the totals.
		edt优惠金额.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String strRField = edt优惠金额.getText().toString().trim();
				if (!hasFocus) {
					if (!TextUtils.isEmptyOrOnlyWhiteSpace(strRField)) {
						edt优惠金额.setText((Double.parseDouble(strRField) == 0) ? "" : NumberUtils.getPrice(strRField));
						// The tag receives the formatted price, so the next onTextChanged compares
						// against it.
						edt优惠金额.setTag(NumberUtils.getPrice(strRField));
					}
				}
			}
		});
		// Clearing the text fires onTextChanged, which refreshes the totals.
		fragmentView.findViewById(R.id.btnReceivablePrivilegeCleanAll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt优惠金额.setText(null);
			}
		});
		tv实收汇总金额 = (TextView) fragmentView.findViewById(R.id.tvPayAmount);
		//##############################################################################################
		((CheckBox) fragmentView.findViewById(R.id.ckbDeleteActionView)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for(MakeCollectionsJieSuanViewModel makeCollectionsJieSuanViewModel:mJieSuanAccountList){
					makeCollectionsJieSuanViewModel.showDeleteActionView(isChecked);
				}
			}
		});
		// Offers an account picker that gets the keys already in use. The picked account becomes a
		// new empty row.
		fragmentView.findViewById(R.id.btnAddJieSuanAccount).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MakeCollectionsJieSuanViewModel.showJieSuanAccountSelectView(getContext(), getSelectedJieSuanAccountKeyList(), new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
					@Override
					public void OnSingleItemsSelected(KeyValueEntity keyValueEntity) {
						if(keyValueEntity==null)
						{return;}
						addJieSuanAccount(keyValueEntity.getKey());
						ToastEx.makeTextAndShowShort("添加完毕.");
					}
				});
			}
		});
		mLayoutJieSuanAccountList = (ViewGroup) fragmentView.findViewById(R.id.layout_jiesuan_account_list);
		// Restores the saved rows with their amounts, turning zeros into empty fields through
		// parseAmount. When nothing was saved, one row is created with the default account.
		if(mNeedSavedData!=null
				&& mNeedSavedData.JieSuanModelList!=null
				&& mNeedSavedData.JieSuanModelList.size()>0)
		{
			ArrayList<MakeCollectionsManager.JieSuanModel> jieSuanModelList = mNeedSavedData.JieSuanModelList;
			for(int i=0,ic= jieSuanModelList.size();i<ic;i++){
				MakeCollectionsManager.JieSuanModel jieSuanModel =  jieSuanModelList.get(i);
				MakeCollectionsJieSuanViewModel makeCollectionsJieSuanViewModel = addJieSuanAccount(jieSuanModel.Key);
				makeCollectionsJieSuanViewModel.setFuKuan付款金额(parseAmount(jieSuanModel.FuKuan));
				makeCollectionsJieSuanViewModel.setShouKuan收款金额(parseAmount(jieSuanModel.ShouKuan));
			}
		}else
		{addJieSuanAccount(MakeCollectionsJieSuanViewModel.getDefaultJieSuanAccountKey());}
		//用户改过的收款金额与默认值相同时不视为用户输入
		mJieSuanAccountList.get(0).setOnShouKuan收款金额HadChangedByUser(newValue -> {
			if(mNeedSavedData.m现金支付默认值==null || mNeedSavedData.m现金支付默认值.compareTo(Utils.obj2BigDecimal(newValue))!=0)
			{mNeedSavedData.UserInput收款金额 = NumberUtils.getPrice(newValue);}
			else
			{mNeedSavedData.UserInput收款金额 = null;}
		});

		//##############################################################################################
		tv本次结算金额 = (TextView) fragmentView.findViewById(R.id.tvSettlementAmount);
		tv本次结算标签 = (TextView) fragmentView.findViewById(R.id.tvSettlement);
		//##############################################################################################
		fragmentView.findViewById(R.id.btnPrint).setOnClickListener(this);
		// The print button appears only when CM01_LesseeCM.isShowMakeCollectionsPrintButton is on.
		fragmentView.findViewById(R.id.btnPrint).setVisibility(CM01_LesseeCM.isShowMakeCollectionsPrintButton()?View.VISIBLE:View.GONE);//隐藏结算页面的打印按钮
		//##############################################################################################
		refreshQianKuanTextView(m客户欠款金额);

		// The saved discount is shown with zero as empty. The tag keeps the saved string unchanged
		// for the first comparison in onTextChanged.
		String privilege = getStateManager().getPrivilege();

		edt优惠金额.setText(parseAmount(privilege));
		edt优惠金额.setTag(privilege);
		refreshAllAmount();
		return fragmentView;
	}

	/**
	 * Handles the add-cost button, the print button, the balance row and the balance amount.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Offers only the showable cost types not already used by a cost line, matched by
			// category key. For example, with types A, B and C showable and B already listed, the
			// dialog offers A and C. When nothing is left, a toast is shown and no dialog opens.
			case R.id.btnAddCost:
				List<CostTypeEntity> costList=new ArrayList<>(mCanAddCostList);
				for(MoneyEntity entity:mAllCostList){
					for(CostTypeEntity costEntity:mCanAddCostList){
						if(costEntity.getKey().equals(entity.getCategoryKey())){
							costList.remove(costEntity);
							break;
						}
					}
				}
				if(costList.isEmpty()){
					ToastEx.show(getString(R.string.info_CurrentlyThereIsNoCostData));
					return;
				}
				MakeCollectionsAddOrEditCostDialog.showAsAddMode(getActivity(), costList, new MakeCollectionsAddOrEditCostDialog.OnSaveListener() {
					@Override
					public void onSave(MoneyEntity money) {
						// A new cost goes into both lists, because mCostList is what gets saved
						// and mAllCostList is what gets shown.
						mCostList.add(money);
						mAllCostList.add(money);
						mCostAdapter.refresh();
						refresh现金支付默认值();
						refreshAllAmount();
					}
				});
			break;
			case R.id.btnPrint:
				// Builds flagged by BuildConfig.IS_DEV_FOR_JMLMP or IS_DEV_FOR_JMLMP_JXS let the
				// user choose detailed or grouped printing. Other builds always print detailed.
				if(BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS
				) {
					MessageUtils.showSingleChoiceListDialog(getContext(), Arrays.asList(
							new KeyValueEntity("0", "按“清单明细”打印"),
							new KeyValueEntity("1", "按“品项汇总”打印")
					), selectedModel -> {
						if(selectedModel==null){return;}
						switch (selectedModel.getKey()){
							case "0":
								startPrint(false);
								break;
							case  "1":
								startPrint(true);
								break;
						}
					});
				}else{
					startPrint(false);
				}
				break;
			// Opens the arrears screen for this customer. This listener is attached only when
			// CM01_LesseeCM.isHadHeXiao is on.
			case R.id.layoutCustomerBalance:
				Intent intent = new Intent(getContext(), CollectArrearsActivity.class);
				intent.putExtra("CustomerID", getCustomerID());
				intent.putExtra("CustomerName", getCustomerName());
				startActivity(intent);
				break;
			case R.id.tvCustomerBalance:
				getCustomerQianKuan();
				break;
				
		}
	}

	/**
	 * initData must run before initView, because the views and adapters are bound to the lists it
	 * fills.
	 */
	@Override
	public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initData();
		return initView(inflater,container);
	}

	@Override
	public void onDestroy() {
		SyncServiceDwonCustomerImage.unregisterReceiver(this);
		super.onDestroy();
	}

	/**
	 * Because lvCost's adapter wraps mAllCostList, the clicked position indexes that list. Only
	 * editable, hand-entered costs open the editor, and the ticket line gets a toast instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MoneyEntity costEntity = mAllCostList.get(position);
		if(costEntity.isCanEdit()) {
			MakeCollectionsAddOrEditCostDialog.showAsEditMode(getActivity(), costEntity, new MakeCollectionsAddOrEditCostDialog.OnSaveListener() {
				@Override
				public void onSave(MoneyEntity money) {
					// The edit dialog changes the entity in place, so the list only needs a redraw
					// and a recompute.
					mCostAdapter.refresh();
					refresh现金支付默认值();
					refreshAllAmount();
				}
			}, new MakeCollectionsAddOrEditCostDialog.OnDeleteListener() {
				@Override
				public void onDelete(MoneyEntity money) {
					// A cost is removed from both lists so the shown and saved costs stay the
					// same.
					mAllCostList.remove(money);
					mCostList.remove(money);
					mCostAdapter.refresh();
					refresh现金支付默认值();
					refreshAllAmount();
				}
			});
		}else
		{ToastEx.show(getString(R.string.info_BusinessDataCannotBeModified));}
	}

	/**
	 * Runs each time the page becomes visible, and rebuilds all receivable and cost lines from the
	 * other managers' current totals. Resize mode keeps the row inputs above the soft keyboard.
	 */
	@Override
	public void onPageSelected() {
		if(getActivity()!=null && getActivity().getWindow()!=null){
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		// Clears errors left by an earlier onSave before the user edits again.
		getStateManager().setErrorList(null);
		getStateManager().setRelatedWorkStepDataMaybeChangedList(null);
		String customerBalance = m客户欠款金额 = getStateManager().getCustomerQianKuan();
		// The balance is fetched automatically only when nothing is cached and no answer has
		// arrived yet.
		if(!isNotFirstRefreshBalance && TextUtils.isEmptyOrOnlyWhiteSpace(customerBalance))
		{getCustomerQianKuan();}

		//<editor-fold desc="应收">
		mReceivableList.clear();

		//<editor-fold desc="销售+配送(正数)">
		BigDecimal standardTotalProductPriceTotalAmount = new BigDecimal(0)
				.add(CM01_LesseeCM.isEnableMultiProductUnitsMode()?
						Utils.obj2BigDecimal(getStateManager(SellManager_MPU.class).getTotalAmount(),0d):
						Utils.obj2BigDecimal(getStateManager(SellManager.class).getTotalAmount(),0d)
				)
				.add(
						CM01_LesseeCM.isEnableMultiProductUnitsMode()?
								Utils.obj2BigDecimal(getStateManager(DeliveryManager_MPU.class).getDliveryTotalAmount(),0d):
								Utils.obj2BigDecimal(getStateManager(DeliveryManager.class).getDliveryTotalAmount(),0d)
				);
		// A zero total is not listed. For example, a sale of 120 with no delivery gives one "01"
		// line of 120.
		if(standardTotalProductPriceTotalAmount.doubleValue()!=0){//不等于0时才展示
			MoneyEntity standardTotalProductPriceTotalMoneyEntity = MoneyEntity.newEntity(standardTotalProductPriceTotalAmount.doubleValue(), "01", mReceivableTypeMap.get("01"), false);
			mReceivableList.add(standardTotalProductPriceTotalMoneyEntity);
		}
		//</editor-fold>

		//<editor-fold desc="差价">
		ExchangeProductManager_MPU mExchangeProduct = getStateManager(ExchangeProductManager_MPU.class);
		// Exchange lines come into the receivables only in multi-unit mode with exchange mode
		// "DIFF".
		if(CM01_LesseeCM.isEnableMultiProductUnitsMode() && "DIFF".equals(mExchangeProduct.getExchangeMode()))
		{
			ExchangeProductWithPriceNeedSaveData_MPU needSaveData_CP = mExchangeProduct.getNeedSaveDataWithPrice();
			if(needSaveData_CP!=null){
				//<editor-fold desc="调换入,取反为负数展示">
				if(needSaveData_CP.getTotalAmount4Recycle().doubleValue()!=0) {
					// Exchange-in is recorded as a negative receivable. A recycle total of 30
					// becomes -30 under key "02".
					MoneyEntity costEntity = MoneyEntity.newEntity(needSaveData_CP.getTotalAmount4Recycle().multiply(BigDecimal.valueOf(-1)).doubleValue(), "02", "调换入", false);
					mReceivableList.add(costEntity);
				}
				//</editor-fold>
				//<editor-fold desc="调换出(正数)">
				if(needSaveData_CP.getTotalAmount4Return().doubleValue()!=0) {
					// Exchange-out counts as a positive "01" line.
					MoneyEntity costEntity = MoneyEntity.newEntity(needSaveData_CP.getTotalAmount4Return().doubleValue(), "01", "调换出", false);
					mReceivableList.add(costEntity);
				}
				//</editor-fold>
			}
		}
		//</editor-fold>

		//<editor-fold desc="退货(负数)">
		BigDecimal returnSaleTotalMoney = CM01_LesseeCM.isEnableMultiProductUnitsMode()?
				Utils.obj2BigDecimal(getStateManager(ReturnSalesManager_MPU.class).getTotalAmount(),0d):
				Utils.obj2BigDecimal(getStateManager(ReturnSalesManager.class).getTotalAmount(),0d);
		if(returnSaleTotalMoney.doubleValue()!=0) {//不等于0时才展示
			// Return totals are negated in the same way: 80 becomes -80 under key "02".
			mReceivableList.add(MoneyEntity.newEntity(-1*returnSaleTotalMoney.doubleValue(), "02", mReceivableTypeMap.get("02"), false));
		}
		//</editor-fold>
		//<editor-fold desc="订货">
		BigDecimal reserveAmount = CM01_LesseeCM.isEnableMultiProductUnitsMode()?
				Utils.obj2BigDecimal(getStateManager(ReserveManager_MPU.class).getTotalAmount(),0d):
				Utils.obj2BigDecimal(getStateManager(ReserveManager.class).getTotalAmount(),0d);
		// Reserve orders are listed under key "03" when they are not zero.
		if(reserveAmount.doubleValue()!=0){//不等于0时才展示
			MoneyEntity reserveMoneyEntity = MoneyEntity.newEntity(reserveAmount.doubleValue(), "03", mReceivableTypeMap.get("03"), false);
			mReceivableList.add(reserveMoneyEntity);
		}
		//</editor-fold>
		//</editor-fold>

		//<editor-fold desc="费用">
		mAllCostList.clear();

		// The ticket total becomes the one cost line that is not editable, under key "05".
		BigDecimal useAwardTotalAmount = CM01_LesseeCM.isEnableMultiProductUnitsMode()?
				Utils.obj2BigDecimal(getStateManager(TicketManager_MPU.class).getTotalAmount(),0f):
				Utils.obj2BigDecimal(getStateManager(TicketManager.class).getTotalAmount(),0f);
		if(useAwardTotalAmount.doubleValue()!=0) {//不等于0时才展示
			MoneyEntity useAwardAmount = MoneyEntity.newEntity(useAwardTotalAmount.doubleValue(), "05", mCostTypeMap.get("05"), false);
			mAllCostList.add(useAwardAmount);
		}

		//</editor-fold>

		//##################################################################################################################################

		if (getView() != null) {
			refreshQianKuanTextView(m客户欠款金额);
			mReceivableAdapter.refresh();
			mAllCostList.addAll(mCostList);
			mCostAdapter.refresh();
			refresh现金支付默认值();
			refreshAllAmount();
		}
	}

	/**
	 * Restores pan mode for the other pages when this one is left.
	 */
	@Override
	public void onPageUnSelected() {
		super.onPageUnSelected();
		if(getActivity()!=null && getActivity().getWindow()!=null){
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}

	/**
	 * Writes the page into the manager: the print template, the non-empty account rows, the
	 * discount, the manual costs and mNeedSavedData.
	 */
	@Override
	public void onSave() {
		mNeedSavedData.PrintTemplate = startPrint_getPrintTemplate();
		mNeedSavedData.JieSuanModelList = new ArrayList<>(mJieSuanAccountList.size());
		for(MakeCollectionsJieSuanViewModel jieSuanViewModel : mJieSuanAccountList){
			// A row is skipped when both amounts are blank or when they add up to zero. For
			// example, a received amount of "0" with a blank payment is not saved.
			if((TextUtils.isEmptyOrOnlyWhiteSpace(jieSuanViewModel.getShouKuan收款金额())&&TextUtils.isEmptyOrOnlyWhiteSpace(jieSuanViewModel.getFuKuan付款金额()))||
					Utils.obj2BigDecimal(jieSuanViewModel.getShouKuan收款金额(),0d).add(Utils.obj2BigDecimal(jieSuanViewModel.getFuKuan付款金额(),0d)).compareTo(BigDecimal.ZERO) == 0)
			{continue;}//收款和付款都为空或合计为0时不保存
			// A row with a blank account key sets an error in the manager but is still saved.
			if(TextUtils.isEmptyOrOnlyWhiteSpace(jieSuanViewModel.get结算账户Key()))
			{getStateManager().setErrorList(Collections.singletonList("结算账户不能为空!"));}
			mNeedSavedData.JieSuanModelList.add(MakeCollectionsManager.JieSuanModel.newInstance(jieSuanViewModel));
		}
		// The discount is formatted twice through NumberUtils.getPrice before it is stored.
		getStateManager().setPrivilege(NumberUtils.getPrice(NumberUtils.getPrice(getViewTextValue(edt优惠金额))));

		// Only the manual costs are saved, because the ticket line is rebuilt from TicketManager
		// each time the page is shown.
		getStateManager().setCostList(mCostList);
		getStateManager().setNeedSavedData(mNeedSavedData);
	}

	/**
	 * Only typing while edt优惠金额 has focus is validated and can change the cash default. Changes
	 * made in code, such as restores and the focus-loss reformat, only refresh the totals.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (edt优惠金额.hasFocus()) {//仅处理用户输入
			String text = edt优惠金额.getText().toString().trim();
			if(!TextUtils.isEmptyOrOnlyWhiteSpace(text))
			{checkEnterAmount(edt优惠金额);}
			checkMaxPrivilege();
			String hitText = TextUtils.valueOfNoNull(edt优惠金额.getTag());
			// The default is recomputed only when the text differs from the tag, which skips
			// repeated events carrying the same value.
			if (!text.equals(hitText)) {//去重复判断
				refresh现金支付默认值();
			}
			edt优惠金额.setTag(text);
		}
		// Totals are refreshed on every change, focused or not.
		refreshAllAmount();

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
	                              int after) {

	}

	/**
	 * Returns "" for blank text or a numeric zero, so "0.00" shows as an empty field. Other text
	 * is returned unchanged, and a non-numeric string makes Double.parseDouble throw
	 * NumberFormatException.
	 */
	private String parseAmount(String amount) {
		if (TextUtils.isEmptyOrOnlyWhiteSpace(amount)) {
			return "";
		}
		return Double.parseDouble(amount) == 0 ? "" : amount;
	}

	/**
	 * The order matters. refresh结算金额 reads the values now shown by the receivable, cost and paid
	 * labels, so those three must be written first.
	 */
	private void  refreshAllAmount(){
		refresh应收总金额();
		refresh费用总金额();
		refresh实付金额();
		refresh结算金额();
	}
	/**
	 * Saves a formatted balance for printing, or the no-data text when blank, then draws the
	 * label. A positive balance uses the debt caption and red text. Zero, negative or failed
	 * values use the balance caption with minus signs removed, so "-35" shows as 35. A blank
	 * balance shows the failure text.
	 */
	private void refreshQianKuanTextView(String customerBalance) {
		m上次客户欠款 = TextUtils.isEmptyOrOnlyWhiteSpace(customerBalance) ? getString(R.string.info_TemporarilyNoData) : parseAmount(NumberUtils.getPrice(customerBalance));
		if (this.tv客户欠款金额 != null) {
			double qianKuan1 = Utils.obj2double(customerBalance, 0);
			this.tv客户欠款金额.setText(TextUtils.isEmptyOrOnlyWhiteSpace(customerBalance) ? (getString(R.string.label_ForFailure)) : parseAmount(NumberUtils.getPrice(Double.valueOf(qianKuan1))));
			if (qianKuan1 > 0) {
				tv客户欠款标签.setText("客户累计欠款:");
				this.tv客户欠款金额.setText(getRedCharSequence(tv客户欠款金额.getText().toString()));
			} else {
				tv客户欠款标签.setText("客户累计结余:");
				//结余显示时去掉负号
				this.tv客户欠款金额.setText(tv客户欠款金额.getText().toString().replace("-", ""));
			}
		}
	}

	/**
	 * Sums received minus paid across every row. For example, rows (100, blank) and (blank, 30)
	 * give 70. Blank amounts count as 0, and a negative result is drawn in red.
	 */
	private double refresh实付金额() {
		BigDecimal amount = new BigDecimal(0);
		for(MakeCollectionsJieSuanViewModel mJieSuanViewModel:mJieSuanAccountList)
		{amount = amount.add(Utils.obj2BigDecimal(mJieSuanViewModel.getShouKuan收款金额(),0d)).subtract(Utils.obj2BigDecimal(mJieSuanViewModel.getFuKuan付款金额(),0d));}
		double returnAmount = amount.doubleValue();
		if (tv实收汇总金额 != null) {
			if (returnAmount < 0)
			{tv实收汇总金额.setText(getRedCharSequence(NumberUtils.getPrice(Double.valueOf(returnAmount))));}
			else
			{tv实收汇总金额.setText(NumberUtils.getPrice(Double.valueOf(returnAmount)));}
		}
		return returnAmount;
	}

	/**
	 * The raw receivable sum minus the discount. For example, 150 − 20 gives 130. Zero is shown as
	 * an empty label and a negative result in red. Later steps read the value from this label.
	 */
	private double refresh应收总金额() {
		BigDecimal amount = new BigDecimal(getReceivableAmount()).subtract(Utils.obj2BigDecimal(edt优惠金额,0d));
		double returnAmount = amount.doubleValue();
		if (tv应收汇总金额 != null) {
			if (returnAmount < 0)
			{tv应收汇总金额.setText(getRedCharSequence(NumberUtils.getPrice(Double.valueOf(returnAmount))));}
			else
			{tv应收汇总金额.setText(returnAmount==0?"":NumberUtils.getPrice(Double.valueOf(returnAmount)));}
		}
		return returnAmount;
	}

	//刷新第一个结算账户的默认收付款金额
	private void refresh现金支付默认值() {
		refresh应收总金额();
		refresh费用总金额();

		//<editor-fold desc="现金支付默认值">
		if (!TextUtils.isEmptyOrOnlyWhiteSpace(mNeedSavedData.UserInput收款金额) ) {
			mJieSuanAccountList.get(0).setShouKuan收款金额(mNeedSavedData.UserInput收款金额);
		}else if ( !"01".equals(getCustomerPaymentType()) )
		{
			mNeedSavedData.m现金支付默认值 = refresh现金支付默认值_get现金支付默认值();
			if(mNeedSavedData.m现金支付默认值.doubleValue()>0)
			{
				mJieSuanAccountList.get(0).setShouKuan收款金额(NumberUtils.getPrice(mNeedSavedData.m现金支付默认值));
				mJieSuanAccountList.get(0).setFuKuan付款金额(null);
			}else if(mNeedSavedData.m现金支付默认值.doubleValue()<0 && (mAllCostList.isEmpty()|| !getStateManager().isCostOffsetReceivables()))
			{
				mJieSuanAccountList.get(0).setShouKuan收款金额(null);
				// For example, a default of -40 with no cost lines clears the received field and
				// puts 40 in the paid field.
				mJieSuanAccountList.get(0).setFuKuan付款金额(NumberUtils.getPrice(mNeedSavedData.m现金支付默认值.multiply(new BigDecimal(-1))));
			}else
			{
				mJieSuanAccountList.get(0).setShouKuan收款金额(null);
				mJieSuanAccountList.get(0).setFuKuan付款金额(null);
			}
		}
		//</editor-fold>
	}

	/**
	 * The receivable label's value, plus the cost total when costs offset receivables. For
	 * example, 130 plus costs of 20 gives 150. An empty label counts as 0.
	 */
	private BigDecimal refresh现金支付默认值_get现金支付默认值()
	{
		BigDecimal amount = Utils.obj2BigDecimal(tv应收汇总金额, 0d);
		if(getStateManager().isCostOffsetReceivables())
		{amount = amount.add(Utils.obj2BigDecimal(tv费用汇总款金额, 0d));}
		return amount;
	}

	/**
	 * Paid total minus receivable total, minus the costs when they are offset. For example, paid
	 * 100, receivable 130 and offset costs 20 give -50. The label then shows the
	 * customer-arrearage caption with 50 in red. Zero or more uses the balance caption.
	 */
	private double refresh结算金额() {
		BigDecimal amount = Utils.obj2BigDecimal(tv实收汇总金额, 0d).subtract(Utils.obj2BigDecimal(tv应收汇总金额, 0d));//未加上费用之前的结算金额
		if(getStateManager().isCostOffsetReceivables())
		{amount = amount.add(Utils.obj2BigDecimal(tv费用汇总款金额,0d).multiply(new BigDecimal(-1)));}
		double returnAmount = amount.doubleValue();
		if (tv本次结算金额 != null) {
			if(returnAmount < 0){
				tv本次结算标签.setText(R.string.label_the_customer_arrearage);
				tv本次结算金额.setText(getRedCharSequence(NumberUtils.getPrice(amount.multiply(new BigDecimal(-1)))));
			}else{
				tv本次结算标签.setText(R.string.label_the_customer_balances);
				tv本次结算金额.setText(NumberUtils.getPrice(amount));
			}
		}
		return amount.doubleValue();
	}

	/**
	 * Sums every cost line, the ticket line included. An empty list shows an empty label, but a
	 * list whose lines add up to zero shows a formatted zero.
	 */
	private double refresh费用总金额() {
		BigDecimal costTotalAmount = new BigDecimal(0);
		for (MoneyEntity money : mAllCostList) {
			costTotalAmount = costTotalAmount.add(Utils.obj2BigDecimal(money.getMoney(), 0d));
		}
		double returnAmount = costTotalAmount.doubleValue();
		if (tv费用汇总款金额 != null) {
			if (returnAmount < 0)
			{tv费用汇总款金额.setText(getRedCharSequence(NumberUtils.getPrice(Double.valueOf(returnAmount))));}
			else
			{tv费用汇总款金额.setText(mAllCostList.isEmpty()?"":NumberUtils.getPrice(Double.valueOf(returnAmount)));}
		}
		return returnAmount;
	}

	/**
	 * Builds a fresh template and prints it, recording it first. When no payment lines exist, the
	 * user must confirm before printing, and cancel does nothing.
	 */
	private void startPrint(boolean needPrintGroupByBelongKey) {
		final MakeCollectionsPrintTemplate printTemplate = startPrint_getPrintTemplate();
		printTemplate.setNeedPrintGroupByBelongKey(needPrintGroupByBelongKey);
		if (!printTemplate.getPayList().isEmpty()) {
			VSfaPrintRecord.addMakeCollectionsPrintRecord(printTemplate);
			PrintHelper.Print(getActivity(), printTemplate);
		} else {
			new AlertDialog.Builder(getActivity())
					.setCancelable(false)
					.setMessage(R.string.info_ToContinuePrinting)
					.setPositiveButton(R.string.label_sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							VSfaPrintRecord.addMakeCollectionsPrintRecord(printTemplate);
							PrintHelper.Print(getActivity(), printTemplate);
						}
					})
					.setNeutralButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create()
					.show();
		}
	}

	/**
	 * Looks up the logged-in person's phone. It returns "" and logs an error when the person
	 * record is missing.
	 */
	private String startPrint_getOptPersonPhone()
	{
		MS02_PersonEntity person_entity = new MS02_PersonEntity.Dao(getActivity()).getPersonEntity(VSfaConfig.getLastLoginEntity().getPersonID());
		String phone="";
		if(person_entity!=null){
			phone = person_entity.getPhone();
		}else{
			phone= "";
			LogEx.e("根据PersonID查找人员信息数据为空", "Person_entity对象为NUll");
		}
		return TextUtils.valueOfNoNull(phone);
	}

	/**
	 * Fills the template from config, the customer record and the current page state. The four
	 * totals come from the refresh methods, which also redraw their labels. Each section helper
	 * reads its own manager and fills only its part.
	 */
	private MakeCollectionsPrintTemplate startPrint_getPrintTemplate() {
		MakeCollectionsPrintTemplate template = new MakeCollectionsPrintTemplate();
		//<editor-fold desc="基类参数">
		template.setCustomerName(getCustomerName());
		template.setCustomerNumber(getCustomerNumber());
		template.setCompanyName(VSfaConfig.getCompanyName());
		template.setBillDateTime(VSfaInnerClock.getPATTERN_YMDHMS());
		template.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
		template.setOptDateTime(VSfaInnerClock.getCurrentDate());
		template.setOptPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
		template.setOptPersonPhone(startPrint_getOptPersonPhone());
		//</editor-fold>
		CustomerEntity customerEntity = new CustomerEntity.CustomerDao(getActivity()).getCustomerDetail(getCustomerID());
		// Address and phone are set only when the customer record is found.
		if(customerEntity!=null){
			template.setCustomerAddress(TextUtils.valueOfNoNull(customerEntity.getAddress()));
			template.setCustomerTel(TextUtils.valueOfNoNull(customerEntity.getContactorPhoneOrTel()));
		}
		template.setInvoiceNumber(getStateManager().getBillNumber());
		template.setLastCustomerBalance(m上次客户欠款);
		template.setM优惠金额(NumberUtils.getPrice(Utils.obj2BigDecimal(edt优惠金额, 0d)));
		template.setM费用总计(NumberUtils.getPrice(refresh费用总金额()));
		template.setM应收总计(NumberUtils.getPrice(refresh应收总金额()));
		template.setM实收现金(NumberUtils.getPrice(refresh实付金额()));
		template.setM本次结余(NumberUtils.getPrice(refresh结算金额()));

		// 退货
		startPrint_initReturnSales(template);
		// 调换
		startPrint_initExchange(template);
		// 提货
		startPrint_initDelivery(template);
		// 订货
		startPrint_initReserve(template);
		// 销售/赠送
		startPrint_initSellProduct(template);
		// 兑奖卡
		startPrint_initDuiJiangKa(template);
		// 应收
		startPrint_initReceivable(template);
		// 费用
		startPrint_initCost(template);
		// 实收（支付方式和对应的金额）
		startPrint_initShiShou(template);
		return template;
	}

	/**
	 * Lists the ticket total first, as on screen, then each manual cost named through
	 * mCostTypeMap. The template also gets the offset flag, so the slip can show how costs were
	 * treated.
	 */
	private void startPrint_initCost(MakeCollectionsPrintTemplate template){
		template.setIsCostOffsetReceivables(getStateManager().isCostOffsetReceivables());
		List<MakeCollectionsPrintTemplate.Payment> payments = new ArrayList<>();
		BigDecimal useAwardTotalAmount = CM01_LesseeCM.isEnableMultiProductUnitsMode()?
				Utils.obj2BigDecimal(getStateManager(TicketManager_MPU.class).getTotalAmount(),0f):
				Utils.obj2BigDecimal(getStateManager(TicketManager.class).getTotalAmount(),0f);
		if(useAwardTotalAmount.doubleValue()!=0) {//不等于0时才展示
			MakeCollectionsPrintTemplate.Payment pay = new MakeCollectionsPrintTemplate.Payment();
			pay.amount = NumberUtils.getPrice(useAwardTotalAmount);
			pay.payment = mCostTypeMap.get("05");
			payments.add(pay);
		}
		for (MoneyEntity money : mCostList) {
			double amount = Utils.obj2double(money.getMoney(),0d);
			MakeCollectionsPrintTemplate.Payment pay = new MakeCollectionsPrintTemplate.Payment();
			pay.amount = NumberUtils.getPrice(amount);
			pay.payment = mCostTypeMap.get(money.getCategoryKey());
			payments.add(pay);
		}
		template.setCostList(payments);
	}

	/**
	 * Delivery goods for the single-unit mode. Orders with status key "05" are skipped. Each sub
	 * item can give a small-unit and a big-unit amount, and use types other than "01" print at
	 * price 0. Amount is price × count, so 2.50 × 4 prints 10. A row is added only when at least
	 * one count is not zero. The subtotal comes from the manager's own total, not from these rows.
	 */
	private void startPrint_initDelivery(MakeCollectionsPrintTemplate template){
		if(CM01_LesseeCM.isEnableMultiProductUnitsMode()){
			startPrint_initDelivery_MPU(template);
			return;
		}
		Map<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity>> mOrderAndOrderDetailMapNew = getStateManager(DeliveryManager.class).getOrderAndOrderDetailMapNew();
		if(mOrderAndOrderDetailMapNew!=null && !mOrderAndOrderDetailMapNew.isEmpty()){
			List<MakeCollectionsPrintTemplate.Product> newSmallList = new ArrayList<>();
			for (MS92_DeliveryOrderEntity order : mOrderAndOrderDetailMapNew.keySet()){
				if(TextUtils.valueOfNoNull(order.getOrderStatusKey()).equals("05")){
					continue;
				}
				for (OrderDetailProductEntity detail : mOrderAndOrderDetailMapNew.get(order)){
					if (detail.getSubItems() != null && detail.getSubItems().size() > 0){
						List<OrderUseTypeDetailProduct> details = detail.getSubItems();
						if (details != null && !details.isEmpty()){
							for (OrderUseTypeDetailProduct entity2 : details){
								MakeCollectionsPrintTemplate.Product product = new MakeCollectionsPrintTemplate.Product();
								product.ProductName = entity2.getProductName();
								product.UseTypeKey = entity2.getUseTypeKey();
								product.ProductBarCode = entity2.getBarCode();
								product.Status = VSfaConfig.getStockSatusMap().get(entity2.getStockSatus());
								product.ProductionDate = detail.getProductionDate();
								int rowItemCount = 0;
								String productCount = NumberUtils.getInt(entity2.getProductCount());
								if (Utils.obj2int(productCount, 0) != 0){
									String unit = entity2.getProductUnit();
									product.Count = productCount + unit;
									//非"01"使用类型按0价打印
									if (!"01".equals(entity2.getUseTypeKey()))
									{product.Price = NumberUtils.getPrice("0");}
									else
									{product.Price = NumberUtils.getPrice(entity2.getProductPrice());}
									product.PlanCount = NumberUtils.getInt(entity2.getProductPlanCount()) + unit;
									double amount = Utils.obj2double(product.Price, 0d) * Utils.obj2int(productCount, 0);
									product.Amount = NumberUtils.getPrice(amount);
									rowItemCount++;
								}
								String bigProductCount = NumberUtils.getInt(entity2.getBigProductCount());
								if (Utils.obj2int(bigProductCount, 0) != 0){
									String bigUnit = entity2.getBigProductUnit();
									product.BigCount = bigProductCount + bigUnit;
									if (!"01".equals(entity2.getUseTypeKey()))
									{product.BigPrice = NumberUtils.getPrice("0");}
									else
									{product.BigPrice = NumberUtils.getPrice(entity2.getBigProductPrice());}
									product.BigPlanCount = NumberUtils.getInt(entity2.getBigProductPlanCount()) + bigUnit;
									double amount = Utils.obj2double(product.BigPrice, 0d) * Utils.obj2int(bigProductCount, 0);
									product.BigAmount = NumberUtils.getPrice(amount);
									rowItemCount++;
								}
								if(rowItemCount>0)
								{newSmallList.add(product);}
							}
						}
					}
				}
			}
			template.setDeliveryProductList(newSmallList);
			template.setM配送商品小计(NumberUtils.getPrice(getStateManager(DeliveryManager.class).getDliveryTotalAmount()));
		}
	}

	/**
	 * Multi-unit delivery. The rules match the single-unit path, but each unit of a sub item
	 * prints as its own row with its SKU barcode, and only the small count fields are used.
	 */
	private void startPrint_initDelivery_MPU(MakeCollectionsPrintTemplate template){
		Map<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity_MPU>> mOrderAndOrderDetailMapNew = getStateManager(DeliveryManager_MPU.class).getOrderAndOrderDetailMapNew();
		if(mOrderAndOrderDetailMapNew!=null && !mOrderAndOrderDetailMapNew.isEmpty()){
			List<MakeCollectionsPrintTemplate.Product> newSmallList = new ArrayList<>();
			for (Map.Entry<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity_MPU>> orderEntry : mOrderAndOrderDetailMapNew.entrySet()){
				if(TextUtils.valueOfNoNull(orderEntry.getKey().getOrderStatusKey()).equals("05")){
					continue;
				}
				for (OrderDetailProductEntity_MPU detail : orderEntry.getValue()){
					if (detail.getSubItems() != null && !detail.getSubItems().isEmpty()){
						List<OrderUseTypeDetailProduct_MPU> details = detail.getSubItems();
						if (!details.isEmpty()){
							for (OrderUseTypeDetailProduct_MPU billProduct : details){
								for(ProductUnit productUnit : billProduct.getUnits()) {
									MakeCollectionsPrintTemplate.Product product = new MakeCollectionsPrintTemplate.Product();
									product.ProductName = productUnit.getProductName();
									product.UseTypeKey = billProduct.getUseTypeKey();
									product.ProductBarCode = productUnit.getBarCode();
									product.ProductBarCodeOfSKU = productUnit.getBarCodeOfSKU();
									product.Status = VSfaConfig.getStockSatusMap().get(billProduct.getStockStatus());
									product.ProductionDate = detail.getProductionDate();
									int rowItemCount = 0;
									String productCount = NumberUtils.getInt(productUnit.getProductCount());
									if (Utils.obj2int(productCount, 0) != 0) {
										product.Count = productCount + productUnit.getProductUnit();
										//非"01"使用类型按0价打印
										if (!"01".equals(billProduct.getUseTypeKey()))
										{product.Price = NumberUtils.getPrice("0");}
										else
										{product.Price = NumberUtils.getPrice(productUnit.getProductPrice());}
										product.PlanCount = NumberUtils.getInt(productUnit.getProductPlanCount()) + productUnit.getProductUnit();
										double amount = Utils.obj2double(product.Price, 0d) * Utils.obj2int(productCount, 0);
										product.Amount = NumberUtils.getPrice(amount);
										rowItemCount++;
									}
									if (rowItemCount > 0) {
										newSmallList.add(product);
									}
								}
							}
						}
					}
				}
			}
			template.setDeliveryProductList(newSmallList);
			template.setM配送商品小计(NumberUtils.getPrice(getStateManager(DeliveryManager_MPU.class).getDliveryTotalAmount()));
		}
	}


	/**
	 * Sorts ticket details into three groups. A TotalSum with no PaySum is a cash card and adds to
	 * the cash total. Neither value means a product card, grouped by card name. A PaySum means a
	 * card with an extra payment, grouped by card name and added to the pay total. An entry with
	 * both values falls into the pay group. Totals are added as strings through MathUtils.add.
	 */
	private void startPrint_initDuiJiangKa(MakeCollectionsPrintTemplate template){
		List<TS47_CashAwardCardDetailEntity> detailList ;
		if(CM01_LesseeCM.isEnableMultiProductUnitsMode())
		{
			detailList = getStateManager(TicketManager_MPU.class).getDetailList();
		}else
		{
			detailList = getStateManager(TicketManager.class).getDetailList();
		}
		if (detailList!=null){
			List<MakeCollectionsPrintTemplate.AwardCard> cashAwardCardList = new ArrayList<>();
			Map<String, List<MakeCollectionsPrintTemplate.AwardCard>> productAwardCardMap = new HashMap<>();
			Map<String, List<MakeCollectionsPrintTemplate.AwardCard>> payAwardCardMap = new HashMap<>();
			String totalPay = "0";
			String totalCash = "0";
			for (TS47_CashAwardCardDetailEntity entity : detailList){
				MakeCollectionsPrintTemplate.AwardCard printTemplate = new MakeCollectionsPrintTemplate.AwardCard();
				String awardCardName = entity.getAwardCardName();
				printTemplate.AwardCardName = awardCardName;
				printTemplate.AwardCardNum = NumberUtils.getInt(entity.getAwardCardNum());
				if (!TextUtils.isEmptyOrOnlyWhiteSpace(entity.getTotalSum()) && TextUtils.isEmptyOrOnlyWhiteSpace(entity.getPaySum())){
					printTemplate.TotalSum = NumberUtils.getPrice(entity.getTotalSum());
					totalCash = MathUtils.add(totalCash, printTemplate.TotalSum);
					cashAwardCardList.add(printTemplate);
				}else if (TextUtils.isEmptyOrOnlyWhiteSpace(entity.getTotalSum()) && TextUtils.isEmptyOrOnlyWhiteSpace(entity.getPaySum())){
					printTemplate.ProductName = entity.getProductName();
					printTemplate.ProductNum = NumberUtils.getInt(entity.getProductNum());
					printTemplate.ProductUnit = entity.getProductUnit();
					List<MakeCollectionsPrintTemplate.AwardCard> awardCardList = productAwardCardMap.get(awardCardName);
					if(awardCardList ==null){awardCardList = new ArrayList<>();}
					awardCardList.add(printTemplate);
					productAwardCardMap.put(awardCardName, awardCardList);
				}else if (!TextUtils.isEmptyOrOnlyWhiteSpace(entity.getPaySum())){
					printTemplate.ProductName = entity.getProductName();
					printTemplate.ProductNum = NumberUtils.getInt(entity.getProductNum());
					printTemplate.ProductUnit = entity.getProductUnit();
					printTemplate.TotalSum = NumberUtils.getPrice(entity.getPaySum());
					totalPay = MathUtils.add(totalPay, printTemplate.TotalSum);
					List<MakeCollectionsPrintTemplate.AwardCard> awardCardList = payAwardCardMap.get(awardCardName);
					if(awardCardList ==null){awardCardList = new ArrayList<>();}
					awardCardList.add(printTemplate);
					payAwardCardMap.put(awardCardName, awardCardList);
				}

			}
			template.setPaySumProductAwardCardMap(payAwardCardMap);
			template.setProductAwardCardMap(productAwardCardMap);
			template.setCashAwardCardList(cashAwardCardList);
			template.setM兑奖加钱金额合计(totalPay);
			template.setM兑奖金额合计(totalCash);
		}
	}

	/**
	 * Single-unit exchange. Each selected key is a product TID followed by a two-character status,
	 * so "ABC01" splits into "ABC" and "01". Each recycle item collects the return items linked to
	 * it, prints one row per return with a non-zero count, and adds those counts into its own row.
	 * A missing product record throws a RuntimeException and stops the print.
	 */
	private void startPrint_initExchange(MakeCollectionsPrintTemplate template){
		if(CM01_LesseeCM.isEnableMultiProductUnitsMode()){
			startPrint_initExchange_MPU(template);
			return;
		}

		ExchangeProductNeedSaveData mNeedSaveData = getStateManager(ExchangeProductManager.class).getNeedSaveData();
		if(mNeedSaveData == null || mNeedSaveData.mSelecedIdStatusList.size()<=0){
			return;
		}
		ExchangeProductManager.SimpleProductInfo.DAO simpleProductDao = new ExchangeProductManager.SimpleProductInfo.DAO(VSfaApplication.getInstance());
		List<MakeCollectionsPrintTemplate.Product> recyelProductList = new ArrayList<>();
		for(String idStatus:mNeedSaveData.mSelecedIdStatusList) {
			List<String> returnIdStatusList = mNeedSaveData.mSelecedIdStatusAndReturnIdStatusesMap.get(idStatus);//获得转换入关联的转换出
			int returnBigSumCount = 0;
			int returnSmallSumCount = 0;
			if (returnIdStatusList != null && returnIdStatusList.size() > 0) {
				List<MakeCollectionsPrintTemplate.Product> returnProductList = new ArrayList<>();
				for (String key : returnIdStatusList) {
					String productTid = key.substring(0, key.length() - 2);
					ExchangeProductManager.SimpleProductInfo productInfo = simpleProductDao.get(productTid);
					if(productInfo == null){
						LogEx.w("MakeCollectionsFragment", "获取不到理论上必须能获取到的产品信息TID=", productTid, "returnIdStatus=", key);
						throw new RuntimeException("获取不到理论上必须能获取到的产品信息TID=" + productTid);
					}
					StringBuilder sb = new StringBuilder();
					// Counts are keyed by the recycle key joined with the return key. For example,
					// big counts 2 and 1 on two returns give a recycle row of 3 in the big unit.
					Integer returnBigCount = mNeedSaveData.mSelecedReturnIdStatusAndBigCountMap.get(idStatus + key);
					if (returnBigCount != null && returnBigCount > 0) {
						returnBigSumCount += returnBigCount;
						sb.append(returnBigCount);
						sb.append(TextUtils.valueOfNoNull(productInfo.getBigUnit()));
					}

					Integer returnSamllCount = mNeedSaveData.mSelecedReturnIdStatusAndSmallCountMap.get(idStatus + key);
					if (returnSamllCount != null && returnSamllCount > 0) {
						returnSmallSumCount += returnSamllCount;
						sb.append(returnSamllCount);
						sb.append(TextUtils.valueOfNoNull(productInfo.getSmallUnit()));
					}
					if (TextUtils.isEmptyOrOnlyWhiteSpace(sb.toString())) {
						continue;
					}

					String productStatus = key.substring(key.length() - 2);
					MakeCollectionsPrintTemplate.Product product = new MakeCollectionsPrintTemplate.Product();
					product.Count = sb.toString();
					product.Status = VSfaConfig.getStockSatusMap().get(productStatus);
					product.ProductName = TextUtils.valueOfNoNull(productInfo.getSmallName());
					returnProductList.add(product);
				}
				if (returnProductList.size() > 0) {
					// Return rows from every recycle item go into one shared list on the template.
					if (template.getExchangeReturnProducts() == null) {
						template.setExchangeReturnProducts(returnProductList);
					} else {
						template.getExchangeReturnProducts().addAll(returnProductList);
					}
				}
			}
			String recycleProductTid = idStatus.substring(0, idStatus.length() - 2);
			ExchangeProductManager.SimpleProductInfo recycleProductInfo = simpleProductDao.get(recycleProductTid);
			if(recycleProductInfo == null){
				LogEx.w("MakeCollectionsFragment", "获取不到理论上必须能获取到的产品信息TID=", recycleProductTid, "recycleIdStatus=", idStatus);
				throw new RuntimeException("获取不到理论上必须能获取到的产品信息TID=" + recycleProductTid);
			}
			StringBuilder sb = new StringBuilder();
			if(returnBigSumCount > 0) {
				sb.append(returnBigSumCount);
				sb.append(TextUtils.valueOfNoNull(recycleProductInfo.getBigUnit()));
			}
			if(returnSmallSumCount > 0) {
				sb.append(returnSmallSumCount);
				sb.append(TextUtils.valueOfNoNull(recycleProductInfo.getSmallUnit()));
			}
			// A recycle item with no counted returns prints no row.
			if (TextUtils.isEmptyOrOnlyWhiteSpace(sb.toString())) {
				continue;
			}

			String productStatus = idStatus.substring(idStatus.length() - 2);
			MakeCollectionsPrintTemplate.Product product = new MakeCollectionsPrintTemplate.Product();
			product.Count = sb.toString();
			product.Status = VSfaConfig.getStockSatusMap().get(productStatus);
			product.ProductName = TextUtils.valueOfNoNull(recycleProductInfo.getSmallName());
			recyelProductList.add(product);
		}
		template.setExchangeRecycleProducts(recyelProductList);
	}

	/**
	 * Multi-unit exchange in modes other than "DIFF". Each recycle item gets one print row per
	 * unit, keyed by package level. Each counted return unit adds its count to the recycle row at
	 * the same package level and prints its own row at that row's price. For example, returns of 2
	 * and 3 at level 1 make the level-1 recycle row show 5 in its unit.
	 */
	private void startPrint_initExchange_MPU(MakeCollectionsPrintTemplate template){
		if("DIFF".equals(getStateManager(ExchangeProductManager_MPU.class).getExchangeMode())){
			startPrint_initExchange_MPU_DIFF(template);
			return;
		}

		ExchangeProductNeedSaveData_MPU mNeedSaveData = getStateManager(ExchangeProductManager_MPU.class).getNeedSaveData();
		if(mNeedSaveData == null || mNeedSaveData.mSelecedRecycleIdStatusList.size()<=0){
			return;
		}
		ProductUnitEntity.Dao mProductUnitEntityDao = new ProductUnitEntity.Dao();
		List<MakeCollectionsPrintTemplate.Product> recyelProductList = new ArrayList<>();
		for(String recycleIdStatus:mNeedSaveData.mSelecedRecycleIdStatusList) {
			List<String> returnIdStatusList = mNeedSaveData.mSelecedRecycleIdStatusAndReturnIdStatusListMap.get(recycleIdStatus);//获得转换入关联的转换出
			// Recycle items with no linked returns print nothing.
			if(returnIdStatusList == null || returnIdStatusList.isEmpty()){
				continue;
			}
			String recycleStatus = recycleIdStatus.substring(recycleIdStatus.length() - 2);
			String recycleProductTid = recycleIdStatus.substring(0, recycleIdStatus.length() - 2);
			SparseArray<MakeCollectionsPrintTemplate.Product> mRecycleProductUnitMap = new SparseArray<>();
			Map<MakeCollectionsPrintTemplate.Product, Integer> mRecycleProductUnitCountSumMap = new HashMap<>();
			Map<MakeCollectionsPrintTemplate.Product, String> mRecycleProductUnitNameMap = new HashMap<>();
			List<ProductUnitEntity> mRecycleUnitEntityList = mProductUnitEntityDao.getUnitList(recycleProductTid);
			for(ProductUnitEntity unitEntity : mRecycleUnitEntityList){
				MakeCollectionsPrintTemplate.Product product = new MakeCollectionsPrintTemplate.Product();
				product.Price = NumberFormatUtils.getPrice(mNeedSaveData.getProductUnitPrice(recycleIdStatus, unitEntity));
				product.Status = VSfaConfig.getStockSatusMap().get(recycleStatus);
				product.ProductName = TextUtils.valueOfNoNull(unitEntity.getProductName());
				mRecycleProductUnitCountSumMap.put(product, 0);
				mRecycleProductUnitNameMap.put(product, unitEntity.getUnit());
				mRecycleProductUnitMap.put(unitEntity.getPackageLevelAsInt(), product);
			}

			List<MakeCollectionsPrintTemplate.Product> returnProductList = new ArrayList<>();

			for(String returnIdStatus:returnIdStatusList) {
				String returnProductStatus = returnIdStatus.substring(returnIdStatus.length() - 2);
				String productTid = returnIdStatus.substring(0, returnIdStatus.length() - 2);

				List<ProductUnitEntity> mReturnUnitEntityList = mProductUnitEntityDao.getUnitList(productTid);
				for (ProductUnitEntity entity : mReturnUnitEntityList) {
					Integer returnCount = mNeedSaveData.mSelecedRecycleIdStatusReturnIdStatusUnitPidAndCountMap.get(recycleIdStatus + returnIdStatus + entity.getProductID());
					if(returnCount == null || returnCount <= 0){
						continue;
					}

					MakeCollectionsPrintTemplate.Product recycleProduct = mRecycleProductUnitMap.get(entity.getPackageLevelAsInt());
					// Return units whose package level has no matching recycle unit are left out.
					if(recycleProduct == null){
						continue;
					}

					int totalCount = Utils.obj2int(mRecycleProductUnitCountSumMap.get(recycleProduct)) + returnCount;
					mRecycleProductUnitCountSumMap.put(recycleProduct, totalCount);
					recycleProduct.Count = totalCount + mRecycleProductUnitNameMap.get(recycleProduct);
					// A recycle row joins the output when it first receives a count. Rows with no
					// count never print.
					if (!recyelProductList.contains(recycleProduct)) {
						recyelProductList.add(recycleProduct);
					}

					MakeCollectionsPrintTemplate.Product product2 = new MakeCollectionsPrintTemplate.Product();
					product2.Count = returnCount + TextUtils.valueOfNoNull(entity.getUnit());
					product2.Status = VSfaConfig.getStockSatusMap().get(returnProductStatus);
					product2.ProductName = TextUtils.valueOfNoNull(entity.getProductName());
					product2.Price = NumberFormatUtils.getPrice(recycleProduct.Price);
					returnProductList.add(product2);
				}
			}
			if (returnProductList.size() > 0) {
				if (template.getExchangeReturnProducts() == null) {
					template.setExchangeReturnProducts(returnProductList);
				} else {
					template.getExchangeReturnProducts().addAll(returnProductList);
				}
			}
		}
		if(recyelProductList.size() > 0){
			template.setExchangeRecycleProducts(recyelProductList);
		}
	}

	/**
	 * "DIFF" exchange. Counts and prices are keyed by "1" + recycle key + unit product id for
	 * recycling and "2" + return key + unit product id for returns. A row prints only for a
	 * positive count, and the template lists are created on first use.
	 */
	private void startPrint_initExchange_MPU_DIFF(MakeCollectionsPrintTemplate template){
		ExchangeProductWithPriceNeedSaveData_MPU mNeedSaveData = getStateManager(ExchangeProductManager_MPU.class).getNeedSaveDataWithPrice();
		if(mNeedSaveData == null || (mNeedSaveData.mSelecedRecycleIdStatusList.isEmpty() && mNeedSaveData.mSelecedReturnIdStatusList.isEmpty())){
			return;
		}
		ProductUnitEntity.Dao mProductUnitEntityDao = new ProductUnitEntity.Dao();

		if(mNeedSaveData.mSelecedRecycleIdStatusList.isEmpty() == false){
			for(String recycleIdStatus:mNeedSaveData.mSelecedRecycleIdStatusList) {
				String recycleStatus = recycleIdStatus.substring(recycleIdStatus.length() - 2);
				String recycleProductTid = recycleIdStatus.substring(0, recycleIdStatus.length() - 2);

				List<ProductUnitEntity> mUnitEntityList = mProductUnitEntityDao.getUnitList(recycleProductTid);
				for (ProductUnitEntity entity : mUnitEntityList) {
					Integer count = mNeedSaveData.mSelecedListModeSkuStatusUnitIdAndCountMap.get("1" + recycleIdStatus + entity.getProductID());
					if (count == null || count <= 0) {
						continue;
					}

					MakeCollectionsPrintTemplate.Product product = new MakeCollectionsPrintTemplate.Product();
					product.Count = count + entity.getUnit();
					product.Price = NumberFormatUtils.getPrice(mNeedSaveData.mSelecedListModeSkuStatusUnitIdAndPriceMap.get("1" + recycleIdStatus + entity.getProductID()));
					product.Status = VSfaConfig.getStockSatusMap().get(recycleStatus);
					product.ProductName = entity.getProductName();
					if (template.getExchangeRecycleProducts() == null) {
						template.setExchangeRecycleProducts(new ArrayList<MakeCollectionsPrintTemplate.Product>());
					}
					template.getExchangeRecycleProducts().add(product);
				}
			}
		}

		if(mNeedSaveData.mSelecedReturnIdStatusList.isEmpty() == false){
			for(String returnIdStatus:mNeedSaveData.mSelecedReturnIdStatusList) {
				String returnStatus = returnIdStatus.substring(returnIdStatus.length() - 2);
				String returnProductTid = returnIdStatus.substring(0, returnIdStatus.length() - 2);


				List<ProductUnitEntity> mUnitEntityList = mProductUnitEntityDao.getUnitList(returnProductTid);
				for (ProductUnitEntity entity : mUnitEntityList) {
					Integer count = mNeedSaveData.mSelecedListModeSkuStatusUnitIdAndCountMap.get("2" + returnIdStatus + entity.getProductID());
					if (count == null || count <= 0) {
						continue;
					}

					MakeCollectionsPrintTemplate.Product product = new MakeCollectionsPrintTemplate.Product();
					product.Count = count + entity.getUnit();
					product.Price = NumberFormatUtils.getPrice(mNeedSaveData.mSelecedListModeSkuStatusUnitIdAndPriceMap.get("2" + returnIdStatus + entity.getProductID()));
					product.Status = VSfaConfig.getStockSatusMap().get(returnStatus);
					product.ProductName = entity.getProductName();
					if (template.getExchangeReturnProducts() == null) {
						template.setExchangeReturnProducts(new ArrayList<MakeCollectionsPrintTemplate.Product>());
					}
					template.getExchangeReturnProducts().add(product);
				}
			}
		}

	}

	/**
	 * Prints the receivable lines exactly as shown, with their signs and category names.
	 */
	private void startPrint_initReceivable(MakeCollectionsPrintTemplate template){
		List<MakeCollectionsPrintTemplate.Payment> receivableList = new ArrayList<>();
		for (MoneyEntity pay : mReceivableList){
			double amount = Utils.obj2double(pay.getMoney(),0d);
			MakeCollectionsPrintTemplate.Payment payPrint = new MakeCollectionsPrintTemplate.Payment();
			payPrint.amount = NumberUtils.getPrice(amount);
			payPrint.payment = pay.getCategoryValue();
			receivableList.add(payPrint);
		}
		template.setReceivableList(receivableList);
	}

	/**
	 * Single-unit reserve orders. Use type "02" prints at price 0, which differs from delivery,
	 * where every type other than "01" does. The big-pack entity adds an optional second amount,
	 * and rows where both counts are zero are left out.
	 */
	private void startPrint_initReserve(MakeCollectionsPrintTemplate template){
		if(CM01_LesseeCM.isEnableMultiProductUnitsMode()){
			startPrint_initReserve_MPU(template);
			return;
		}

		List<TS44_OrderGoodsDetailEntity> mSmallList = getStateManager(ReserveManager.class).getSmallList();
		if(mSmallList!=null){
			List<MakeCollectionsPrintTemplate.Product> orderProductList = new ArrayList<>();
			for (TS44_OrderGoodsDetailEntity small : mSmallList){
				MakeCollectionsPrintTemplate.Product product = new MakeCollectionsPrintTemplate.Product();
				product.ProductName = small.getProductName();
				product.UseTypeKey = small.getUseTypeKey();
				product.ProductBarCode = small.getBarCode();
				product.Status = VSfaConfig.getStockSatusMap().get(small.getStockSatus());
				int rowItemCount = 0;
				String count = NumberUtils.getInt(small.getCount());
				if (Utils.obj2int(count, 0) != 0){
					product.Count = count + small.getUnit();
					//"02"使用类型按0价打印
					if ("02".equals(small.getUseTypeKey()))
					{product.Price = NumberUtils.getPrice("0");}
					else
					{product.Price = NumberUtils.getPrice(small.getPrice());}
					double amount = Utils.obj2double(product.Price, 0d) * Utils.obj2int(count, 0);
					product.Amount = NumberUtils.getPrice(amount);
					rowItemCount++;
				}
				TS44_OrderGoodsDetailEntity bigPackEntity = small.getBigPackEntity();
				if (bigPackEntity != null){
					String bigCount = NumberUtils.getInt(bigPackEntity.getCount());
					if (Utils.obj2int(bigCount, 0) != 0){
						product.BigCount = bigCount + bigPackEntity.getUnit();
						if ("02".equals(bigPackEntity.getUseTypeKey()))
						{product.BigPrice = NumberUtils.getPrice("0");}
						else{product.BigPrice = NumberUtils.getPrice(bigPackEntity.getPrice());}
						double amount = Utils.obj2double(product.BigPrice, 0d) * Utils.obj2int(bigCount, 0);
						product.BigAmount = NumberUtils.getPrice(amount);
						rowItemCount++;
					}
				}
				if(rowItemCount>0)
				{orderProductList.add(product);}
			}
			template.setReserveProductList(orderProductList);
			template.setM订货金额总计(NumberUtils.getPrice(getStateManager(ReserveManager.class).getTotalAmount()));
		}
	}

	/**
	 * Multi-unit reserve. Units with a count below 1 are skipped, and every row carries stock
	 * status "01".
	 */
	private void startPrint_initReserve_MPU(MakeCollectionsPrintTemplate template){
		List<OrderDetailProductEntity_MPU> detailList = getStateManager(ReserveManager_MPU.class).getDetailList();
		if(detailList!=null && !detailList.isEmpty()){
			List<MakeCollectionsPrintTemplate.Product> orderProductList = new ArrayList<>();
			for (OrderDetailProductEntity_MPU detail : detailList){
				List<OrderUseTypeDetailProduct_MPU> details = detail.getSubItems();
				if (details == null || details.isEmpty()){continue;}
				for (OrderUseTypeDetailProduct_MPU billProduct : details){
					for(ProductUnit productUnit : billProduct.getUnits()) {
						if (Utils.obj2int(productUnit.getProductCount(), 0) >= 1) {
							MakeCollectionsPrintTemplate.Product product = new MakeCollectionsPrintTemplate.Product();
							product.ProductName = productUnit.getProductName();
							product.UseTypeKey = billProduct.getUseTypeKey();
							product.ProductBarCode = productUnit.getBarCode();
							product.ProductBarCodeOfSKU = productUnit.getBarCodeOfSKU();
							product.Status = VSfaConfig.getStockSatusMap().get("01");
							int rowItemCount = 0;
							String productCount = NumberUtils.getInt(productUnit.getProductCount());
							if (Utils.obj2int(productCount, 0) != 0) {
								product.Count = productCount + productUnit.getProductUnit();
								//"02"使用类型按0价打印
								if ("02".equals(billProduct.getUseTypeKey()))
								{product.Price = NumberUtils.getPrice("0");}
								else
								{product.Price = NumberUtils.getPrice(productUnit.getProductPrice());}
								double amount = Utils.obj2double(product.Price, 0d) * Utils.obj2int(productCount, 0);
								product.Amount = NumberUtils.getPrice(amount);
								rowItemCount++;
							}
							if(rowItemCount>0)
							{orderProductList.add(product);}
						}
					}
				}
			}
			template.setReserveProductList(orderProductList);
			template.setM订货金额总计(NumberUtils.getPrice(getStateManager(ReserveManager_MPU.class).getTotalAmount()));
		}
	}


	/**
	 * Single-unit returns, with small and big amounts and price 0 for use type "02". The total is
	 * negated so it prints with the same sign as the receivable line. For example, a manager total
	 * of 80 prints as -80.
	 */
	private void startPrint_initReturnSales(MakeCollectionsPrintTemplate template){
		if(CM01_LesseeCM.isEnableMultiProductUnitsMode()){
			startPrint_initReturnSales_MPU(template);
			return;
		}

		List<OrderDetailProductEntity> mNewSmallList = getStateManager(ReturnSalesManager.class).getNewSmallList();
		if(mNewSmallList!=null){
			List<MakeCollectionsPrintTemplate.Product> salesProductList = new ArrayList<>();
			for (OrderDetailProductEntity small : mNewSmallList){
				if(small.getSubItems()==null || small.getSubItems().isEmpty()){continue;}
				List<OrderUseTypeDetailProduct> details = small.getSubItems();
				if (details != null && !details.isEmpty()){
					for (OrderUseTypeDetailProduct product : details){
						MakeCollectionsPrintTemplate.Product product1 = new MakeCollectionsPrintTemplate.Product();
						product1.ProductName = product.getProductName();
						product1.ProductBarCode = product.getBarCode();
						product1.Status = VSfaConfig.getStockSatusMap().get(product.getStockSatus());
						int rowItemCount = 0;
						String count = NumberUtils.getInt(product.getProductCount());
						if (Utils.obj2int(count, 0) != 0){
							product1.Count = count + product.getProductUnit();
							//"02"使用类型按0价打印
							if ("02".equals(product.getUseTypeKey()))
							{product1.Price = NumberUtils.getPrice("0");}
							else
							{product1.Price = NumberUtils.getPrice(product.getProductPrice());}
							double amount = Utils.obj2double(product1.Price, 0d) * Utils.obj2int(count, 0);
							product1.Amount = NumberUtils.getPrice(amount);
							rowItemCount++;
						}
						String bigCount = NumberUtils.getInt(product.getBigProductCount());
						if (Utils.obj2int(bigCount, 0) != 0){
							product1.BigCount = bigCount + product.getBigProductUnit();
							if ("02".equals(product.getUseTypeKey()))
							{product1.BigPrice = NumberUtils.getPrice("0");}
							else
							{product1.BigPrice = NumberUtils.getPrice(product.getBigProductPrice());}
							double amount = Utils.obj2double(product1.BigPrice, 0d) * Utils.obj2int(bigCount, 0);
							product1.BigAmount = NumberUtils.getPrice(amount);
							rowItemCount++;
						}
						if(rowItemCount>0)
						{salesProductList.add(product1);}
					}
				}
			}
			template.setReturnSalesProductList(salesProductList);
			template.setM退货金额总计(NumberUtils.getPrice(Utils.obj2double(NumberUtils.getPrice(getStateManager(ReturnSalesManager.class).getTotalAmount()),-1d)*-1));
		}
	}
	/**
	 * Multi-unit returns, one row per unit with a non-zero count. The total is negated as in the
	 * single-unit path.
	 */
	private void startPrint_initReturnSales_MPU(MakeCollectionsPrintTemplate template){
		List<OrderDetailProductEntity_MPU> detailList = getStateManager(ReturnSalesManager_MPU.class).getDetailList();
		if(detailList!=null && !detailList.isEmpty()){
			List<MakeCollectionsPrintTemplate.Product> salesProductList = new ArrayList<>();
			for (OrderDetailProductEntity_MPU small : detailList){
				List<OrderUseTypeDetailProduct_MPU> details = small.getSubItems();
				if (details==null || details.isEmpty()) {continue;}
				for (OrderUseTypeDetailProduct_MPU orderUseTypeDetailProductMPU : details){
					for(ProductUnit productUnit : orderUseTypeDetailProductMPU.getUnits()) {
						MakeCollectionsPrintTemplate.Product product = new MakeCollectionsPrintTemplate.Product();
						product.ProductBarCode = productUnit.getBarCode();
						product.ProductBarCodeOfSKU = productUnit.getBarCodeOfSKU();
						product.ProductName = productUnit.getProductName();
						product.Status = VSfaConfig.getStockSatusMap().get(orderUseTypeDetailProductMPU.getStockStatus());
						int rowItemCount = 0;
						String count = NumberUtils.getInt(productUnit.getProductCount());
						if (Utils.obj2int(count, 0) != 0) {
							product.Count = count + productUnit.getProductUnit();
							//"02"使用类型按0价打印
							if ("02".equals(orderUseTypeDetailProductMPU.getUseTypeKey()))
							{product.Price = NumberUtils.getPrice("0");}
							else
							{product.Price = NumberUtils.getPrice(productUnit.getProductPrice());}
							double amount = Utils.obj2double(product.Price, 0d) * Utils.obj2int(count, 0);
							product.Amount = NumberUtils.getPrice(amount);
							rowItemCount++;
						}
						if (rowItemCount > 0) {
							salesProductList.add(product);
						}
					}
				}
			}
			template.setReturnSalesProductList(salesProductList);
			template.setM退货金额总计(NumberUtils.getPrice(Utils.obj2double(getStateManager(ReturnSalesManager_MPU.class).getTotalAmount(),-1d)*-1));
		}
	}


	/**
	 * Single-unit sales. Sale and "also" details are merged, and prices are printed as entered
	 * regardless of use type. A sub item with both counts zero is skipped. The list, remark and
	 * subtotal are set only when at least one row exists, and the discount total is left empty.
	 */
	private void startPrint_initSellProduct(MakeCollectionsPrintTemplate template){
		if(CM01_LesseeCM.isEnableMultiProductUnitsMode()){
			startPrint_initSellProduct_MPU(template);
			return;
		}

		List detailData = new ArrayList<>();
		detailData.addAll(getStateManager(SellManager.class).getSaleDataAndDetail());
		detailData.addAll(getStateManager(SellManager.class).getAlsoDataAndDetail());
		List<MakeCollectionsPrintTemplate.Product> sellProductList= new ArrayList<>();
		for(OrderDetailProductEntity detail : (List<OrderDetailProductEntity>) detailData){
			if(detail.getSubItems()==null || detail.getSubItems().isEmpty())
			{continue;}
			for (OrderUseTypeDetailProduct product : detail.getSubItems()){
				MakeCollectionsPrintTemplate.Product printProduct = new MakeCollectionsPrintTemplate.Product();
				printProduct.ProductName = detail.getProductName();
				printProduct.UseTypeKey = product.getUseTypeKey();
				printProduct.ProductBarCode = detail.getBarCode();
				printProduct.ProductionDate = detail.getProductionDate();
				printProduct.Status = VSfaConfig.getStockSatusMap().get(detail.getStockSatus());
				String count = NumberUtils.getInt(product.getProductCount());
				if (Utils.obj2int(count, 0) != 0){
					printProduct.Count = count + product.getProductUnit();
					printProduct.Price = NumberUtils.getPrice(product.getProductPrice());
					double amount = Utils.obj2double(printProduct.Price, 0d) * Utils.obj2int(count, 0);
					printProduct.Amount = NumberUtils.getPrice(amount);
				}
				String bigCount = NumberUtils.getInt(product.getBigProductCount());
				if (Utils.obj2int(bigCount, 0) != 0){
					printProduct.BigCount = bigCount + product.getBigProductUnit();
					printProduct.BigPrice = NumberUtils.getPrice(product.getBigProductPrice());
					double amount = Utils.obj2double(printProduct.BigPrice, 0d) * Utils.obj2int(bigCount, 0);
					printProduct.BigAmount = NumberUtils.getPrice(amount);
				}
				//大小数量都为0时不打印
				if(Utils.obj2int(count,0)==0&&Utils.obj2int(bigCount,0)==0){
					continue;
				}
				sellProductList.add(printProduct);
			}
		}
		if(!sellProductList.isEmpty()){
			template.setSellProductList(sellProductList);
			template.setSellRemark(getStateManager(SellManager.class).getRemark());
			template.setM销售商品小计(NumberUtils.getPrice(getStateManager(SellManager.class).getTotalAmount()));
			template.setM销售折扣合计("");
		}
	}
	/**
	 * Multi-unit sales. The sell summary is always set, and one row is added per unit with a
	 * non-zero count.
	 */
	private void startPrint_initSellProduct_MPU(MakeCollectionsPrintTemplate template){
		SellManager_MPU sellManager = getStateManager(SellManager_MPU.class);
		template.setTotalInfo4Sell(sellManager.getTotalInfo());

		List detailData = new ArrayList<>();
		detailData.addAll(sellManager.getSaleDataAndDetail());
		detailData.addAll(sellManager.getAlsoDataAndDetail());
		List<MakeCollectionsPrintTemplate.Product> sellProductList= new ArrayList<>();
		for(OrderDetailProductEntity_MPU detail : (List<OrderDetailProductEntity_MPU>) detailData){
			if(detail.getSubItems()==null || detail.getSubItems().isEmpty())
			{continue;}
			for (OrderUseTypeDetailProduct_MPU orderUseTypeDetailProductMPU : detail.getSubItems()){
				for(ProductUnit productUnit : orderUseTypeDetailProductMPU.getUnits()) {
					MakeCollectionsPrintTemplate.Product product = new MakeCollectionsPrintTemplate.Product();
					product.ProductName = productUnit.getProductName();
					product.UseTypeKey = orderUseTypeDetailProductMPU.getUseTypeKey();
					product.ProductBarCode = productUnit.getBarCode();
					product.ProductBarCodeOfSKU = productUnit.getBarCodeOfSKU();
					product.ProductionDate = detail.getProductionDate();
					product.Status = VSfaConfig.getStockSatusMap().get(orderUseTypeDetailProductMPU.getStockStatus());
					String count = NumberUtils.getInt(productUnit.getProductCount());
					if (Utils.obj2int(count, 0) != 0) {
						product.Count = count + productUnit.getProductUnit();
						product.Price = NumberUtils.getPrice(productUnit.getProductPrice());
						double amount = Utils.obj2double(product.Price, 0d) * Utils.obj2int(count, 0);
						product.Amount = NumberUtils.getPrice(amount);
					}
					if(Utils.obj2int(count,0)!=0)
					{sellProductList.add(product);}
				}
			}
		}
		if(!sellProductList.isEmpty()){
			template.setSellProductList(sellProductList);
			template.setSellRemark(sellManager.getRemark());
			template.setM销售商品小计(NumberUtils.getPrice(sellManager.getTotalAmount()));
			template.setM销售折扣合计("");
		}
	}

	/**
	 * Each account row gives up to two payment lines: the received amount as positive and the paid
	 * amount negated. For example, paid 30 prints as -30 under the account name. An amount that
	 * parses to the -1 fallback shows a toast and returns before setPayList is called.
	 */
	private void startPrint_initShiShou(MakeCollectionsPrintTemplate template){
		List<MakeCollectionsPrintTemplate.Payment> payments = new ArrayList<>();
		for(MakeCollectionsJieSuanViewModel mJieSuanViewModel:mJieSuanAccountList) {
			String 收款金额 = mJieSuanViewModel.getShouKuan收款金额();
			if (!TextUtils.isEmptyOrOnlyWhiteSpace(收款金额)) {
				double amount = Utils.obj2double(收款金额, -1);
				if (amount == -1) {
					ToastEx.makeTextAndShowLong(getString(R.string.info_CashIsWrong));
					LogEx.e(getClass().getSimpleName(), "打印时现金款解析为-1，由于之前做了限制处理，理论上不应该出现此情况");
					return;
				}
				MakeCollectionsPrintTemplate.Payment pay = new MakeCollectionsPrintTemplate.Payment();
				pay.payment = mJieSuanViewModel.get结算账户Name();
				pay.amount = NumberUtils.getPrice(amount);
				payments.add(pay);
			}
			String 付款金额 = mJieSuanViewModel.getFuKuan付款金额();
			if (!TextUtils.isEmptyOrOnlyWhiteSpace(付款金额)) {
				double amount = Utils.obj2double(付款金额, -1);
				if (amount == -1) {
					ToastEx.makeTextAndShowLong(getString(R.string.info_TerminalOfParsing));
					LogEx.e(getClass().getSimpleName(), "打印时终端收款解析为-1，由于之前做了限制处理，理论上不应该出现此情况");
					return;
				}
				MakeCollectionsPrintTemplate.Payment pay = new MakeCollectionsPrintTemplate.Payment();
				pay.payment = mJieSuanViewModel.get结算账户Name();
				pay.amount = NumberUtils.getPrice(amount * -1);
				payments.add(pay);
			}
		}
		template.setPayList(payments);
	}

	/**
	 * One line in the receivable or cost list. The amount is kept as a formatted price string, and
	 * isCanEdit decides whether the cost editor may open it.
	 */
	public static class MoneyEntity {
		private String mBelongKey;
		private String mBelongName;
		private String categoryKey;
		private String categoryValue;

		/**
		 * Formats the amount through NumberUtils.getPrice before storing it, so every entity's
		 * money string is already a price.
		 */
		public static MoneyEntity newEntity(double money,String categoryKey,String categoryValue ,boolean isCanEdit){
			MoneyEntity moneyEntity = new MoneyEntity();

			moneyEntity.setCategoryKey(categoryKey);	//类型
			moneyEntity.setCategoryValue(categoryValue);

			moneyEntity.setMoney(NumberUtils.getPrice(money));
			moneyEntity.setCanEdit(isCanEdit);//是否可编辑
			return moneyEntity;
		}

		public String getBelongKey() {
			return mBelongKey;
		}

		public void setBelongKey(String belongKey) {
			mBelongKey = belongKey;
		}

		public String getBelongName() {
			return mBelongName;
		}

		public void setBelongName(String belongName) {
			mBelongName = belongName;
		}

		public String getCategoryKey() {
			return categoryKey;
		}

		public void setCategoryKey(String categoryKey) {
			this.categoryKey = categoryKey;
		}

		public String getCategoryValue() {
			return categoryValue;
		}

		public void setCategoryValue(String categoryValue) {
			this.categoryValue = categoryValue;
		}

		private String money;

		private boolean isCanEdit;//配置型费用不可编辑(false),手填费用可编辑(true)

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}
		private String mRemark;

		public String getRemark() {
			return mRemark;
		}

		public void setRemark(String remark) {
			mRemark = remark;
		}

		public boolean isCanEdit() {
			return isCanEdit;
		}

		public void setCanEdit(boolean canEdit) {
			isCanEdit = canEdit;
		}
	}
	/**
	 * Draws a category name and amount per line. Negative amounts are red, and the edit icon
	 * appears only on editable entries.
	 */
	private class MoneyAdapter extends BaseAdapterEx2<MoneyEntity>
	{
		public MoneyAdapter(Context context, List<MoneyEntity> objects) { super(context, R.layout.work_make_collections_yingshou_item, objects); }
		@Override public View getView(int position, View convertView, ViewGroup parent, MoneyEntity item)
		{
			((TextView) convertView.findViewById(R.id.txvType)).setText(item.getCategoryValue());
			TextView txvAmount = (TextView) convertView.findViewById(R.id.txvMoney);
			String amountStr = NumberUtils.getPrice(item.getMoney());

			// The formatted price is parsed back to decide the color, so it must be a plain
			// number.
			if(Double.parseDouble(amountStr)>=0){
				txvAmount.setText(amountStr);
			}else {
				txvAmount.setText(getRedCharSequence(amountStr));
			}

			//可编辑时显示图标
			ImageView imgIC = (ImageView) convertView.findViewById(R.id.imgIC);
			if (item.isCanEdit()) {
				imgIC.setVisibility(View.VISIBLE);
			}else{imgIC.setVisibility(View.GONE);}
			return convertView;
		}
	}
}
