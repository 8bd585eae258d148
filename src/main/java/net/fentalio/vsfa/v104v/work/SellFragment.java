/*
 * Runs the sell step of a customer visit as an Android fragment. It shows one expandable list with
 * a sale group and, when it has items, an owe group, plus an order-remark footer. initData fills
 * both groups from the state manager, or fills the sale group from sales history, before initView
 * builds the list and status bar. The search-bar and QianHuo helpers share the group objects and
 * the product-and-status key list, so all of them see one copy of the data. Totals are recomputed
 * on every adapter change, and onSave writes groups, remark, order type and total back to the
 * state manager.
 */
package net.fentalio.vsfa.v104v.work;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.WeakRunnable;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.SoftKeyboardUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v002v.entity.ProductV1Entity;
import net.fentalio.vsfa.v002v.entity.SellGroupEntity;
import net.fentalio.vsfa.v003v.component.RecyclerViewAdapterDataOnAnythingChangedObserver;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.MS31_SaleNoteEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation;

/**
 * As a scan fragment, it receives barcode scans and back presses, and hands both to the search
 * bar.
 */
public class SellFragment extends WorkBaseScanFragment<SellManager>{
    private SellAdapter mListAdapter;
    private TextView txvTotalAmount;
    /**
     * Each key is product ID followed by stock status, e.g. "P1" and "01" give "P101". The search
     * bar holds this same list, so it is cleared and refilled in place and never reassigned.
     */
    private final ArrayList<String> mSelectedProductSkuAndStatusList = new ArrayList<>();
    /**
     * The adapter holds these same header instances, so calling setSubItems on them changes what
     * the list shows.
     */
    private final SellGroupEntity mSaleListGroupEntity = new SellGroupEntity(SellGroupEntity.GROUP_TAG_SELL);
    private final SellGroupEntity mOweListGroupEntity  = new SellGroupEntity(SellGroupEntity.GROUP_TAG_OWE);
    private CheckBox ckbShiFen;
    /**
     * Field initializers run top to bottom, so the group and key list already exist when these
     * helpers receive them.
     */
    private final SellFragment_SearchBar mSellFragment_SearchBar             = new SellFragment_SearchBar(this,mSaleListGroupEntity,mSelectedProductSkuAndStatusList);
    private final SellFragment_QianHuo mSellFragment_QianHuo                 = new SellFragment_QianHuo(this,mOweListGroupEntity);
    private EditText edtOrderMark;

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData must come first, because initView adds the already filled groups to the adapter
        // and expands the sale group.
        initData();
        return initView(inflater,container);
    }

    /**
     * Inflated at most once and without a parent, so the remark text restored in initView_List is
     * the one later read by onSave and shown as the list footer.
     */
    private EditText getOrderRemarkView() {
        if(edtOrderMark == null) {
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.remark_view, null, false);
            edtOrderMark = rootView.findViewById(R.id.etOrderMark);
        }
        return edtOrderMark;
    }

    /**
     * Gives "01" before initView_ShiFen has run or while unchecked. initView_ShiFen checks the box
     * again when the saved type is "02".
     */
    public String getOrderType(){
        return ckbShiFen != null && ckbShiFen.isChecked() ? "02" : "01";
    }

    private Map<String,ProductV1Entity> mProductSkuStatusAndEntityMap;
    /**
     * Built on first call and cached for this fragment's life. Keys are SKU plus status, matching
     * the lookup in initData_getHistorySaleDataAndDetail.
     */
    public Map<String,ProductV1Entity> getSkuStatusAndEtityMapInVehicle(){
        if(mProductSkuStatusAndEntityMap == null) {
            mProductSkuStatusAndEntityMap = new ProductV1Entity.Dao(getContext()).getStockProductInfoMap(getCustomerID(),getProductCustomerGroupIdDownloaded());
        }
        return mProductSkuStatusAndEntityMap;
    }

    private String getTextViewValue(TextView txvTotalAmount) {
        return txvTotalAmount == null ? "" : txvTotalAmount.getText().toString().trim();
    }

    private void initData() {
        // Saved state wins. History is used only when nothing was saved and the config is in
        // auto-fill mode.
        final List<OrderDetailProductEntity> mSaleListFromSaveState = getStateManager().getSaleDataAndDetail();
        if (mSaleListFromSaveState.size() > 0) {
            mSaleListGroupEntity.setSubItems(mSaleListFromSaveState);
        } else if (CM01_LesseeCM.getDefaultFillConfig4Sell().isAutoFillMode()){
            //默认填充或是最近填充
            mSaleListGroupEntity.setSubItems(initData_getHistorySaleDataAndDetail());
        }
        // Rebuilt after whichever source filled the sale group, so the keys match its rows, or are
        // empty if nothing was filled.
        initData_rebuildSelectedProductSkuAndStatusList();
        // The owe group is restored from state whatever the sale-list source was.
        mOweListGroupEntity.setSubItems(getStateManager().getAlsoDataAndDetail());
    }

    private void initData_rebuildSelectedProductSkuAndStatusList() {
        mSelectedProductSkuAndStatusList.clear();
        if(mSaleListGroupEntity.getSubItems() != null){
            for (OrderDetailProductEntity item : mSaleListGroupEntity.getSubItems()){
                mSelectedProductSkuAndStatusList.add(item.getProductID() + item.getStockSatus());
            }
        }
    }

    private List<OrderDetailProductEntity> initData_getHistorySaleDataAndDetail() {
        List<OrderDetailProductEntity> neworderDetailProductEntityList = new ArrayList<>();
        final List<String> lastSaleProductSkuList = MS31_SaleNoteEntity.DAO.getDefaultFillProductSkuList(getCustomerID());
        for (String skuItem : lastSaleProductSkuList) {
            // Appends "01" to build the map key, so only stock under that status is looked up.
            skuItem += "01";
            ProductV1Entity product = getSkuStatusAndEtityMapInVehicle().get(skuItem);
            // SKUs missing from vehicle stock are logged and skipped, so the result can be shorter
            // than the history list.
            if(product == null){
                LogEx.w(SellFragment.this.getClass().getSimpleName(), "initData_getHistorySaleDataAndDetail", "没有可售卖的库存,已忽略", "skuAndStatus=",skuItem);
                continue;
            }
            else{
                // Rows are built by the search bar, as when a product is added by hand.
                neworderDetailProductEntityList.add(mSellFragment_SearchBar.getNeedAddOrderDetailProductEntity(product, "01"));
            }
        }
        return neworderDetailProductEntityList;
    }

    private View initView(LayoutInflater inflater,ViewGroup container) {
        View view = inflater.inflate(R.layout.new_work_sell, container, false);
        // mListAdapter must exist before initView_StatusBar calls refreshTotalAmounts, and
        // txvTotalAmount is set only there.
        mSellFragment_SearchBar.initView_SearchBar(view);
        initView_List(view);
        initView_StatusBar(view);
        initView_ShiFen(view);
        initView_FillLastSalesButton(view);
        return view;
    }

    private void initView_FillLastSalesButton(View view) {
        // Outside manual-fill mode the button keeps its layout visibility and gets no listener.
        if(!CM01_LesseeCM.getDefaultFillConfig4Sell().isManualFillMode()){
            return;
        }
        View btnLast = view.findViewById(R.id.btnLast);
        btnLast.setVisibility(View.VISIBLE);
        // Clicks go through OnNoRepeatClickListener, and the fill only runs after the user
        // confirms the dialog.
        btnLast.setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showMessageBox(SellFragment.this.getContext(), -1, null, "是否填充历史销售的产品?", R.string.label_cancel, null, R.string.label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initView_FillLastSalesButton_onClick();
                    }
                });
            }
        }));
    }

    private void initView_FillLastSalesButton_onClick() {
        // Refuses when the sale list has any row, so history never mixes with the user's choices.
        boolean isEmpty = mSaleListGroupEntity.getSubItems() == null || mSaleListGroupEntity.getSubItems().isEmpty();
        if(!isEmpty){
            MessageUtils.showOkMessageBox(getActivity(), "销售清单不为空", "无法填充历史销售单里的产品。\n可清空选择后重试。");
            return;
        }
        mSaleListGroupEntity.setSubItems(initData_getHistorySaleDataAndDetail());
        // Keys are rebuilt before the view refresh, so duplicate checks see the filled products.
        initData_rebuildSelectedProductSkuAndStatusList();
        onAddSellProductCompleted();
        // Reports products actually added, e.g. 5 history SKUs with 2 missing from stock gives 3.
        ToastEx.makeTextAndShowShort(String.format("添加了%d个产品",mSaleListGroupEntity.getSubItems().size()));
    }

    private void initView_List(View view) {
        mListAdapter = new SellAdapter(getActivity()){
            @Override
            protected void onGroupExpanded(SellGroupEntity parent) {
                if (parent.getSubTitle().equals(SellGroupEntity.GROUP_TAG_SELL)) {
                    mListAdapter.collapseGroupEntity(mOweListGroupEntity);
                }else{
                    mListAdapter.collapseGroupEntity(mSaleListGroupEntity);
                }
            }

            @Override
            protected void onOrderDetailProductDeleted(OrderDetailProductEntity product) {
                // Dropping the key lets the same product and status be added again.
                mSelectedProductSkuAndStatusList.remove(product.getProductID() + product.getStockSatus());
            }
        };
        // Restores the saved remark before the footer can be attached.
        getOrderRemarkView().setText(getStateManager().getRemark());
        mListAdapter.registerAdapterDataObserver(new RecyclerViewAdapterDataOnAnythingChangedObserver() {
            @Override
            public void onAnythingChanged() {
                // The remark footer is attached only while at least one group has rows. The
                // footer-count checks make repeat callbacks no-ops, so it is never added twice or
                // removed when absent.
                if(mListAdapter==null)return;

                boolean isSaleItemEmpty = mSaleListGroupEntity.getSubItems() == null || mSaleListGroupEntity.getSubItems().isEmpty();
                boolean isOweItemEmpty = mOweListGroupEntity.getSubItems() == null || mOweListGroupEntity.getSubItems().isEmpty();

                if(!(isSaleItemEmpty && isOweItemEmpty)){
                    if(mListAdapter.getFooterLayoutCount() != 0){
                        return;
                    }
                    mListAdapter.addFooterView(ViewUtils.getRootParentView(getOrderRemarkView()));
                    mListAdapter.notifyDataSetChanged();
                }else {
                    if(mListAdapter.getFooterLayoutCount() == 0){
                        return;
                    }
                    mListAdapter.removeAllFooterView();
                    mListAdapter.notifyDataSetChanged();
                }
            }
        });
        // The sale group is always the first header, and the owe group is added only when it has
        // items. onPageSelected_refreshQianHuo relies on this order.
        mListAdapter.getData().add(mSaleListGroupEntity);
        if (!(mOweListGroupEntity.getSubItems() == null || mOweListGroupEntity.getSubItems().isEmpty())) {
            mListAdapter.getData().add(mOweListGroupEntity);
        }
        mListAdapter.expandAll(mListAdapter.getParentPosition(mSaleListGroupEntity), false, false);

        // Registered after the initial data is in place, this observer recomputes the total on
        // every later change.
        mListAdapter.registerAdapterDataObserver(new RecyclerViewAdapterDataOnAnythingChangedObserver() {
            @Override
            public void onAnythingChanged() {
                refreshTotalAmounts();
            }
        });
        ((RecyclerView) view.findViewById(R.id.rv_work_list)).setAdapter(mListAdapter);
    }

    private void initView_ShiFen(View view) {
        ckbShiFen = view.findViewById(R.id.ckbShiFen);
        ckbShiFen.setVisibility(CM01_LesseeCM.isNeedShowShiFen() ? View.VISIBLE : View.GONE);
        // Restores the checkbox from the saved order type, so a value saved by onSave comes back
        // unchanged.
        ckbShiFen.setChecked("02".equals(getStateManager().getOrderType()));
    }

    private void initView_StatusBar(View view) {
        txvTotalAmount = view.findViewById(R.id.txvTotalAmount);
        refreshTotalAmounts();

        // Holds the fragment weakly and recomputes 200 ms after the keyboard hides, only while the
        // fragment still has a view.
        SoftKeyboardUtils.addOnKeyboardHideListener(getActivity(),new WeakRunnable<SellFragment>(this) {
            @Override
            public void run(final SellFragment weakThis) {
                if(weakThis.getView() != null){
                    weakThis.getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            weakThis.refreshTotalAmounts();
                        }
                    },200L);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base class, results go to the search bar, which handles its own request codes.
        mSellFragment_SearchBar.onActivityResult(requestCode,resultCode,data);
    }

    //region SearchBar

    public void onAddSellProductCompleted() {
        // Collapses both groups, then re-expands only the sale group, so newly set rows appear and
        // the owe group ends closed.
        mListAdapter.collapseGroupEntity(mSaleListGroupEntity);
        mListAdapter.collapseGroupEntity(mOweListGroupEntity);
        mListAdapter.expandAll(mListAdapter.getParentPosition(mSaleListGroupEntity), false, false);
        mListAdapter.notifyDataSetChanged();
        refreshTotalAmounts();
    }

    @Override
    public boolean onBack() {
        // Whether the back press is consumed is decided by the search bar.
        return mSellFragment_SearchBar.onBack();
    }

    @Override
    public void onBarCodeScanned(String code) {
        mSellFragment_SearchBar.onBarCodeScanned(code);
    }
    //endregion

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        //每次进入销售清单,都清空提示列表
        getStateManager().setErrorList(null);
        // Runs on each page entry. Sales from returns are added, and the owe group is rebuilt
        // before the list and total refresh.
        mSellFragment_SearchBar.addFromReturnSalesAsMoney();
        onPageSelected_refreshQianHuo();
        mListAdapter.notifyDataSetChanged();
        refreshTotalAmounts();
    }

    private void onPageSelected_refreshQianHuo() {
        // Read before removal, since removing the group's rows below loses its expanded view
        // state.
        final boolean oweListIsExpanded = mOweListGroupEntity.isExpanded();
        final List<MultiItemEntity> mHeaderList = mListAdapter.getData();
        if(mHeaderList != null && mHeaderList.size() > 0) {
            final int parentPosition = mListAdapter.getParentPosition(mOweListGroupEntity);
            if (parentPosition != -1) {
                final List<MultiItemEntity> entityList = new ArrayList<>();
                // Removes the owe header and every flattened row after it. With data [sale, s1,
                // owe, o1, o2] and owe at 2, it removes owe, o1 and o2.
                for (int x = parentPosition; x < mHeaderList.size(); x++) {
                    entityList.add(mHeaderList.get(x));
                }
                mHeaderList.removeAll(entityList);
            }
        }
        // The helper refills the owe group's rows, which may leave it empty.
        mSellFragment_QianHuo.updateAlsoProductDeliveryDetail();
        if(mOweListGroupEntity.getSubItems() != null && !mOweListGroupEntity.getSubItems().isEmpty()) {
            mListAdapter.getData().add(mOweListGroupEntity);
            // Re-expands if it was open before or if there are no sale rows. The flag is reset
            // first because its children were removed above, so expandAll adds them again.
            if(oweListIsExpanded || mSaleListGroupEntity.getSubItems() == null || mSaleListGroupEntity.getSubItems().isEmpty()){
                mOweListGroupEntity.setExpanded(false);
                mListAdapter.expandAll(mListAdapter.getParentPosition(mOweListGroupEntity), false, false);
            }
        }
    }

    @Override
    public void onPageUnSelected(){
        super.onPageUnSelected();
        // Tells the collections step that this step's data may have changed, keyed by this step's
        // title.
        getStateManager(MakeCollectionsManager.class)
                .whenOnRelatedWorkStepDataMaybeChanged(getWorkStepTitle());
    }

    @Override
    public void onSave() {
        // Refreshed first, so the saved total matches the rows saved next.
        refreshTotalAmounts();
        getStateManager().setSaleDataAndDetail(mSaleListGroupEntity.getSubItems());
        getStateManager().setAlsoDataAndDetail(mOweListGroupEntity.getSubItems());
        getStateManager().setVisitID(getVisitRecordID());
        getStateManager().setCustomerID(getCustomerID());
        getStateManager().setCustomerName(getCustomerName());

        getStateManager().setOrderType(getOrderType());
        // A null remark text is saved through TextUtils.valueOfNoNull rather than passed raw.
        getStateManager().setRemark(TextUtils.valueOfNoNull(getOrderRemarkView().getText()));
        getStateManager().setTotalAmount(getTextViewValue(txvTotalAmount));
        // Stock changes are saved temporarily after the order state is stored.
        StockOperationPresentation.getInstance().temporarySave();
    }

    private void refreshTotalAmounts() {
        // Before the view exists or after detach it returns silently, and the shown total stays as
        // it was.
        if(!isAdded() || getView() == null || txvTotalAmount == null || getActivity() == null){
            return;
        }

        // Sums in BigDecimal, so prices add without binary rounding error.
        BigDecimal totalMoney = BigDecimal.ZERO;
        final List<OrderDetailProductEntity> orderDetailProductList = mSaleListGroupEntity.getSubItems();
        if (!(orderDetailProductList == null || orderDetailProductList.isEmpty())) {
            for (OrderDetailProductEntity orderDetailProductEntity : orderDetailProductList) {
                if(orderDetailProductEntity == null)continue;
                final List<OrderUseTypeDetailProduct> orderUseTypeDetailProductList = orderDetailProductEntity.getSubItems();
                if(orderUseTypeDetailProductList == null || orderUseTypeDetailProductList.isEmpty())continue;
                for (OrderUseTypeDetailProduct orderUseTypeDetailProduct : orderUseTypeDetailProductList) {
                    // Rows that are gift types or lack a valid price add nothing.
                    if (!orderUseTypeDetailProduct.isHadValidPriceAndNotGiftType()) {
                        continue;
                    }
                    BigDecimal bigCellMoney = BigDecimal.ZERO;
                    // A count that cannot be read falls back to 0.0 and so adds nothing.
                    BigDecimal bigCellCount = Utils.obj2BigDecimal(orderUseTypeDetailProduct.getBigProductCount(),0.0);
                    // Any positive large-unit count, including a fraction such as 0.5, is
                    // multiplied by the price.
                    if (bigCellCount.compareTo(BigDecimal.ZERO) > 0) {
                        bigCellMoney = bigCellCount.multiply(Utils.obj2BigDecimal(orderUseTypeDetailProduct.getBigProductPrice(),0.0));
                    }
                    BigDecimal smallCellMoney = BigDecimal.ZERO;
                    BigDecimal smallCellCount = Utils.obj2BigDecimal(orderUseTypeDetailProduct.getProductCount(),0.0);
                    // Same for the small unit: a count of 2.7 adds 2.7 × price, and 0.9 adds
                    // 0.9 × price.
                    if (smallCellCount.compareTo(BigDecimal.ZERO) > 0) {
                        smallCellMoney = smallCellCount.multiply(Utils.obj2BigDecimal(orderUseTypeDetailProduct.getProductPrice(),0.0));
                    }
                    // Example: 2 large units at 30 and 3 small units at 1.5 add 60 + 4.5 = 64.5.
                    totalMoney = totalMoney.add(bigCellMoney).add(smallCellMoney);
                }
            }
        }
        // The sum is formatted by NumberUtils.getPrice, and onSave stores this text as the total.
        txvTotalAmount.setText(NumberUtils.getPrice(totalMoney));
    }
}
