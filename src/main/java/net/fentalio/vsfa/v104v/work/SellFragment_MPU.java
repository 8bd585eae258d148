/*
 * Runs the sales step of a visit: it keeps two list groups, the sale items (m销售清单GroupEntity) and
 * the owed items (m欠货清单GroupEntity), in one expandable adapter, and recomputes amount and unit
 * totals whenever they change. onCreateViewEx runs initData first, which loads both groups and the
 * scanned SKUs from the state manager, and then runs initView, which binds the list, totals bar,
 * order-type checkbox and history-fill button. The search bar helper gets the sale group and the
 * list of SKU-plus-status keys by reference, so both sides edit the same objects. AI OCR results
 * are checked against vehicle stock, reserved, summed per belong name and added once the user
 * confirms. onSave writes every piece of state back to the state manager.
 */
package net.fentalio.vsfa.v104v.work;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fentalio.framework.WeakRunnable;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.SoftKeyboardUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductPinLeiOrFenLeiEntity;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v002v.entity.SellGroupEntity_MPU;
import net.fentalio.vsfa.v003v.component.ProductTotalInfoHelper;
import net.fentalio.vsfa.v003v.component.RecyclerViewAdapterDataOnAnythingChangedObserver;
import net.fentalio.vsfa.v006v.scan.ScannedSkuHolder;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.MS31_SaleNoteEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Manager;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Result;
import net.fentalio.vsfa.v121v.ai.OnAiOcrSuccessListener;

public class SellFragment_MPU extends WorkBaseScanFragment<SellManager_MPU>
{
    /**
     * Created in initView_List and null before that, which is why the first data observer checks
     * it. It holds the sale group first and, when the owed group has items, the owed group after
     * it, with expanded children laid out flat after each parent.
     */
    private net.fentalio.vsfa.v104v.work.SellAdapter_MPU mListAdapter;
    private android.widget.TextView txvTotalAmount;
    /**
     * Cleared and refilled on every refresh各种统计金额 call. It also drives the count-detail popup and
     * supplies the print info saved in onSave.
     */
    protected final ProductTotalInfoHelper mTotalInfo = new ProductTotalInfoHelper();

    private RecyclerView mListView;
    private EditText edtOrderMark;
    /**
     * Restored from the state manager in initData, passed to the search bar on each scan, and
     * written back in onSave.
     */
    protected final ScannedSkuHolder mScannedSkuHolder = new ScannedSkuHolder();

    /**
     * The search bar is bound before the list because the list observers change its AI button. The
     * status bar sets txvTotalAmount, and refresh各种统计金额 returns early until that happens.
     */
    private View initView(LayoutInflater inflater, ViewGroup container)
    {
        View view =  inflater.inflate(R.layout.new_work_sell, container, false);
        mSellFragment_SearchBar.initView_SearchBar(view);
        initView_List(view);
        initView_StatusBar(view);
        initView_TongJiBar(view);
        initView_ShiFen(view);
        initView_FillLastSalesButton(view);
        return view;
    }

    private void initView_FillLastSalesButton(View view)
    {
        // The button is shown and wired only in manual fill mode. Otherwise it keeps whatever
        // visibility the layout gives it.
        if(!CM01_LesseeCM.getDefaultFillConfig4Sell().isManualFillMode()) return;
        View button = view.findViewById(R.id.btnLast);
        button.setVisibility(View.VISIBLE);
        // The confirmation box is the only path to the fill. Cancel has no listener, so it just
        // closes the box.
        button.setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showMessageBox(getContext(), -1, null,
                        "是否填充历史销售的产品?",
                        R.string.label_cancel, null, R.string.label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initView_FillLastSalesButton_onClick();
                    }
                });
            }
        }));
    }

    private void initView_FillLastSalesButton_onClick() {
        // History is filled only into an empty sale list, and a null list counts as empty. This
        // keeps products the user already entered from being merged or overwritten.
        boolean isEmptyToFill = m销售清单GroupEntity.getSubItems() == null || m销售清单GroupEntity.getSubItems().isEmpty();
        if(!isEmptyToFill)
        {
            MessageUtils.showOkMessageBox(getActivity(),"销售清单不为空","无法填充历史销售单里的产品。\n可清空选择后重试。");
            return;
        }

        // The order matters. The items are set first, then the key list is rebuilt so the search
        // bar treats them as selected, then onAddSellProductCompleted(null) re-expands the list
        // and refreshes totals without scrolling.
        m销售清单GroupEntity.setSubItems(initData_getHistorySaleDataAndDetail());
        initData_rebuildSelectedProductSkuAndStatusList();
        onAddSellProductCompleted(null);
        // The count covers only SKUs that had stock. For example, 5 history SKUs with 2 lacking
        // stock under status 01 give "3".
        ToastEx.makeTextAndShowShort(String.format("添加了%d个产品",m销售清单GroupEntity.getSubItems().size()));
    }

    /**
     * Inflated once with no parent and then reused, so the same EditText serves as the list footer
     * and as the source of the remark in onSave, even if the footer is never shown.
     */
    private EditText getOrderRemarkView(){
        if(edtOrderMark == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.remark_view, null,false);
            edtOrderMark = (EditText)view.findViewById(R.id.etOrderMark);
        }
        return edtOrderMark;
    }

    private void initView_List(View view)
    {
        mListAdapter = new net.fentalio.vsfa.v104v.work.SellAdapter_MPU(this)
        {
            @Override
            protected void onGroupExpanded(SellGroupEntity_MPU groupEntity) {
                // Opening one group collapses the other, so this hook keeps at most one group
                // open.
                if(groupEntity.getSubTitle().equals(SellGroupEntity_MPU.GROUP_TAG_SELL)) {
                    mListAdapter.collapseGroupEntity(m欠货清单GroupEntity);
                }else{
                    mListAdapter.collapseGroupEntity(m销售清单GroupEntity);
                }
            }

            @Override
            protected void onOrderDetailProductDeleted(OrderDetailProductEntity_MPU entity)
            {
                // Keeps the shared key list in step with deletions. The key is the SKU followed by
                // the stock status, e.g. SKU "A100" with status "01" gives "A10001".
                mSelectedProductSkuAndStatusList.remove(entity.getSKU()+entity.getStockStatus());
            }
        };
        getOrderRemarkView().setText(getStateManager().getRemark());
        // Handles the remark footer and the big AI button. When both groups are empty and remarks
        // are configured, the footer is removed. The notifyDataSetChanged that follows calls this
        // observer again, and that second pass finds no footer and shows the AI button. When items
        // exist and there is no footer, the footer is added, and the re-entry takes the last
        // branch and hides the button.
        mListAdapter.registerAdapterDataObserver(new RecyclerViewAdapterDataOnAnythingChangedObserver() {
            @Override
            public void onAnythingChanged() {
                if(mListAdapter == null ) return;
                boolean isEmptyOnSell = m销售清单GroupEntity.getSubItems() == null || m销售清单GroupEntity.getSubItems().isEmpty();
                boolean isEmptyOnAlso = m欠货清单GroupEntity.getSubItems() == null || m欠货清单GroupEntity.getSubItems().isEmpty();
                if(isEmptyOnSell && isEmptyOnAlso)
                {
                    if(CM01_LesseeCM.isNeedShowRemark4SellTotal()){
                        if(mListAdapter.getFooterLayoutCount() == 0){
                            mSellFragment_SearchBar.setAiButtonBigVisibility(View.VISIBLE);
                            return;
                        }
                        mListAdapter.removeAllFooterView();
                        mListAdapter.notifyDataSetChanged();
                    } else{
                        mSellFragment_SearchBar.setAiButtonBigVisibility(View.VISIBLE);
                    }
                }
                else if(mListAdapter.getFooterLayoutCount() == 0)
                {
                    if(CM01_LesseeCM.isNeedShowRemark4SellTotal()){
                        mListAdapter.addFooterView(ViewUtils.getRootParentView(getOrderRemarkView()));
                        mListAdapter.notifyDataSetChanged();
                    } else {
                        mSellFragment_SearchBar.setAiButtonBigVisibility(View.GONE);
                    }
                }
                else
                {
                    mSellFragment_SearchBar.setAiButtonBigVisibility(View.GONE);
                }
            }
        });
        // The sale group is always entry 0. The owed group is added only when it has items, and
        // onPageSelected_refreshQianHuo later moves it to the bottom.
        mListAdapter.getData().add(m销售清单GroupEntity);
        if(m欠货清单GroupEntity.getSubItems() != null && !m欠货清单GroupEntity.getSubItems().isEmpty()) {
            mListAdapter.getData().add(m欠货清单GroupEntity);
        }
        // At startup only the sale group is expanded.
        mListAdapter.expandAll(mListAdapter.getParentPosition(m销售清单GroupEntity), false, false);

        // Second observer: any change to the list recomputes totals. Calls made before
        // initView_StatusBar return early because txvTotalAmount is still null.
        mListAdapter.registerAdapterDataObserver(new RecyclerViewAdapterDataOnAnythingChangedObserver() {
            @Override
            public void onAnythingChanged() {
                refresh各种统计金额();
            }
        });
        mListView = view.findViewById(R.id.rv_work_list);
        mListView.setAdapter(mListAdapter);
    }
    private void initView_ShiFen(View view) {
        // Visibility comes from tenant config. The checked state is restored from a saved order
        // type of "02", which getOrderType maps back.
        ckbShiFen = (CheckBox) view.findViewById(R.id.ckbShiFen);
        ckbShiFen.setVisibility(CM01_LesseeCM.isNeedShowShiFen()?View.VISIBLE:View.GONE);
        ckbShiFen.setChecked("02".equals(getStateManager().getOrderType()));
    }
    private CheckBox ckbShiFen;
    private void initView_StatusBar(View view) {
        txvTotalAmount = (TextView) view.findViewById(R.id.txvTotalAmount);
        refresh各种统计金额();
        // The callback gets the fragment as weakThis and does nothing once its view is gone. The
        // refresh is posted on the view 200 ms after the keyboard hides.
        net.fentalio.framework.utils.SoftKeyboardUtils.addOnKeyboardHideListener(getActivity(), new WeakRunnable<SellFragment_MPU>(this) {
            @Override
            public void run(final SellFragment_MPU weakThis) {
                if (weakThis.getView() == null) return;
                weakThis.getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        weakThis.refresh各种统计金额();
                    }
                }, 200);
            }
        });
    }
    /**
     * Registered at most once per instance because of the null check in initView_TongJiBar.
     * onDestroy unregisters it and sets it back to null.
     */
    protected BroadcastReceiver mBroadcastReceiverFactloadCountChanged = null;
    protected void initView_TongJiBar(View view) {
        OnNoRepeatClickListener.OnClickListener onClickListener = new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View view) {
                initView_TongJiBar_toggleTotalCountDetail();
            }
        };
        view.findViewById(R.id.txvCountLabel).setOnClickListener(onClickListener);
        view.findViewById(R.id.txvTotalCount).setOnClickListener(onClickListener);

        // 实配数量变化时刷新统计金额
        if (mBroadcastReceiverFactloadCountChanged == null) {
            LocalBroadcastUtils.registerReceiver((mBroadcastReceiverFactloadCountChanged = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refresh各种统计金额();
                }
            }), new IntentFilter("ACTION_FACTLOAD_COUNT_CHANGED"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiverFactloadCountChanged != null) {
            LocalBroadcastUtils.unregisterReceiver(mBroadcastReceiverFactloadCountChanged);
            mBroadcastReceiverFactloadCountChanged = null;
        }
    }

    /**
     * The open or closed state lives in the tag of txvTotalCount: the marker string means the
     * popup is open. When the popup is dismissed it calls this method again, which clears the tag,
     * flips the arrow and hides the view, so closing by an outside tap also resets the label.
     */
    protected void initView_TongJiBar_toggleTotalCountDetail() {
        if (!"显示中".equals(getTextView(R.id.txvTotalCount).getTag())) {
            getTextView(R.id.txvTotalCount).setTag("显示中");
            getTextView(R.id.txvTotalCount).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_down, 0);
            mTotalInfo.showTotalCountDetailView(getActivity(), getView(R.id.bottomLine), getView(R.id.producttitle_up_line), new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    initView_TongJiBar_toggleTotalCountDetail();
                }
            });
        } else {
            getTextView(R.id.txvTotalCount).setTag(null);
            getTextView(R.id.txvTotalCount).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_up, 0);
            mTotalInfo.hideTotalCountDetailView();
        }
    }

//////////////////////////////////////////
///////////// 数据部分 start /////////////
//////////////////////////////////////////
    private Map<String,ProductSKUStockEntity> mProductSkuStatusAndEntityMap;
    /**
     * Holds one SKU-plus-status key per sale item. It is final and shared with the search bar, so
     * it is only cleared and refilled, never replaced.
     */
    private final ArrayList<String> mSelectedProductSkuAndStatusList = new ArrayList<>();

    /**
     * Both groups are final and handed to the helpers at construction, so code swaps their sub
     * items and never the group objects.
     */
    private final SellGroupEntity_MPU m销售清单GroupEntity = new SellGroupEntity_MPU(SellGroupEntity_MPU.GROUP_TAG_SELL);
    private final SellGroupEntity_MPU m欠货清单GroupEntity = new SellGroupEntity_MPU(SellGroupEntity_MPU.GROUP_TAG_OWE);
    /**
     * Field initializers run before onCreateViewEx, so these helpers exist when initData and
     * initView use them.
     */
    private final SellFragment_SearchBar_MPU mSellFragment_SearchBar = new SellFragment_SearchBar_MPU(this, m销售清单GroupEntity , mSelectedProductSkuAndStatusList);
    private final SellFragment_QianHuo_MPU mSellFragment_QianHuo = new SellFragment_QianHuo_MPU(this, m欠货清单GroupEntity);
    private final ProductPinLeiOrFenLeiEntity.Dao mPinLeiDAO = new ProductPinLeiOrFenLeiEntity.Dao(VSfaApplication.getInstance());

    //region private void initData()
    private void initData() {
        // A saved sale list wins. History auto-fill applies only when nothing was saved and the
        // tenant config is in auto-fill mode.
        List<OrderDetailProductEntity_MPU> entityList = getStateManager().getSaleDataAndDetail();
        if(entityList.size() > 0)
        {
            m销售清单GroupEntity.setSubItems(entityList);
        }
        else
        {
            if(CM01_LesseeCM.getDefaultFillConfig4Sell().isAutoFillMode()) {
                m销售清单GroupEntity.setSubItems(initData_getHistorySaleDataAndDetail());
            }
        }

        // Rebuilt right after the sale group is set. The key list tracks only sale items, not owed
        // ones.
        initData_rebuildSelectedProductSkuAndStatusList();

        m欠货清单GroupEntity.setSubItems(getStateManager().getAlsoDataAndDetail());
        mScannedSkuHolder.restoreAllFromOther(getStateManager().getScannedSkuHolder());
    }

    /**
     * Cleared and refilled from scratch, so running it twice leaves the same keys. A null sale
     * list leaves it empty.
     */
    private void initData_rebuildSelectedProductSkuAndStatusList() {
        mSelectedProductSkuAndStatusList.clear();
        if(m销售清单GroupEntity.getSubItems()!=null) {
            for (OrderDetailProductEntity_MPU orderDetailProductEntity_mpu : m销售清单GroupEntity.getSubItems()) {
                mSelectedProductSkuAndStatusList.add(orderDetailProductEntity_mpu.getSKU() + orderDetailProductEntity_mpu.getStockStatus());
            }
        }
    }

    /**
     * Looks up each history SKU with status "01" in the vehicle stock map. SKUs with no entry are
     * logged and skipped. Each kept product gets exactly one use-type child: "01" for a normal
     * product, or "02" for a gift product.
     */
    private List<OrderDetailProductEntity_MPU> initData_getHistorySaleDataAndDetail() {
        List<OrderDetailProductEntity_MPU> entityList = new ArrayList<>();
        List<String> productSkuList = MS31_SaleNoteEntity.DAO.getDefaultFillProductSkuList(getCustomerID());
        for (String productSku : productSkuList) {
            String key = productSku+"01";
            ProductSKUStockEntity productSKUStockEntity = getSkuStatusAndEtityMapInVehicle().get(key);
            if(productSKUStockEntity == null) {
                LogEx.w(getClass().getSimpleName(), "initData_getHistorySaleDataAndDetail", "没有可售卖的库存,已忽略", "skuAndStatus=", key);
                continue;
            }
            OrderDetailProductEntity_MPU detailProductEntity = OrderDetailProductEntity_MPU.newInstance(
                    productSKUStockEntity,productSKUStockEntity.getStockStatus(),
                    getCustomerID(),getProductPriceCustomerGroupdIdFinal());
            String useType = !detailProductEntity.isGiftProductType()?"01":"02";
            OrderUseTypeDetailProduct_MPU orderUseTypeDetailProduct_mpu = OrderUseTypeDetailProduct_MPU.newInstance(useType, detailProductEntity,getProductPriceCustomerGroupdIdFinal());
            detailProductEntity.addSubItem(orderUseTypeDetailProduct_mpu);
            entityList.add(detailProductEntity);
        }
        return entityList;
    }
//endregion

    public String getOrderType(){
        // Before the view exists the checkbox is null, so the type is "01".
        return  ckbShiFen != null && ckbShiFen.isChecked()?"02":"01";
    }
//////////////////////////////////////////
///////////// 数据部分 end  ////////////
//////////////////////////////////////////

    public Map<String,ProductSKUStockEntity> getSkuStatusAndEtityMapInVehicle(){
        // Loaded on the first call and cached. Nothing in this class resets it, so later calls
        // reuse the first result.
        if(mProductSkuStatusAndEntityMap==null){
            mProductSkuStatusAndEntityMap = ProductSKUStockEntity.Dao.getSkuStatusAndEtityMapInVehicleWithNoType03TicketCard("Default",getCustomerID(),getProductCustomerGroupIdDownloaded());
        }
        return mProductSkuStatusAndEntityMap;
    }

    /**
     * A null view gives "". Otherwise the text is trimmed.
     */
    private String getTextViewValue(TextView editText) {
        return (editText==null? "": editText.getText().toString().trim());
    }
    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData must come first because initView_List reads the groups' items when it fills the
        // adapter.
        initData();
        return initView(inflater, container);
    }

    /**
     * Set to true after every OCR success callback, whether or not products were found. Nothing
     * here sets it back to false.
     */
    private boolean mIsAiHadResult;

    public boolean isAiHadResult() {
        return mIsAiHadResult;
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        // Clears the error list each time the page is entered.
        getStateManager().setErrorList(null);

        onPageSelected_refreshQianHuo();
        mListAdapter.notifyDataSetChanged();
        refresh各种统计金额();
    }

    /** 刷新欠货清单的数据,并把清单列表中的欠货清单调整到最下面 */
    private void onPageSelected_refreshQianHuo() {
        // The expansion flag is read before the group is taken out, because it decides whether to
        // re-expand afterwards.
        boolean isExpand = m欠货清单GroupEntity.isExpanded();
        List<MultiItemEntity> finishPurchaseList = mListAdapter.getData();
        if(finishPurchaseList != null && finishPurchaseList.size() > 0)
        {
            // Removes the owed group and every entry after it, which are its expanded children.
            // For example, [sale, s1, s2, owe, o1, o2] gives parentPosition 3, so owe, o1 and o2
            // are removed.
            int parentPosition = mListAdapter.getParentPosition(m欠货清单GroupEntity);
            if(parentPosition != -1){
                List<MultiItemEntity> copyList = new ArrayList<>();
                for( ; parentPosition< finishPurchaseList.size(); parentPosition++){
                    copyList.add(finishPurchaseList.get(parentPosition));
                }
                finishPurchaseList.removeAll(copyList);
            }
        }
        // Recomputes the owed items, then re-adds the group at the end only if it is not empty.
        mSellFragment_QianHuo.updateAlsoProductDeliveryDetail();

        if(m欠货清单GroupEntity.getSubItems() != null && !m欠货清单GroupEntity.getSubItems().isEmpty()){
            mListAdapter.getData().add(m欠货清单GroupEntity);
            // Re-expands if the group was open before, or if there are no sale items. The flag is
            // cleared first because its children were removed above, so the group must count as
            // collapsed before expandAll inserts them again.
            if(isExpand || (m销售清单GroupEntity.getSubItems() == null || m销售清单GroupEntity.getSubItems().isEmpty())
            ){
                m欠货清单GroupEntity.setExpanded(false);
                mListAdapter.expandAll(mListAdapter.getParentPosition(m欠货清单GroupEntity), false, false);
            }
        }
    }

    @Override
    public void onPageUnSelected() {
        super.onPageUnSelected();
        // Tells the collection step that this step's data may have changed, identified by this
        // step's title.
        getStateManager(MakeCollectionsManager.class).whenOnRelatedWorkStepDataMaybeChanged(SellFragment_MPU.this.getWorkStepTitle());
    }

    @Override
    public void onSave() {
        // Refreshed first so the amount text and mTotalInfo match the current items before they
        // are copied out.
        refresh各种统计金额();
        getStateManager().setSaleDataAndDetail(m销售清单GroupEntity.getSubItems());
        getStateManager().setAlsoDataAndDetail(m欠货清单GroupEntity.getSubItems());
        getStateManager().setScannedSkuHolder(mScannedSkuHolder);
        getStateManager().setVisitID(getVisitRecordID());
        getStateManager().setCustomerID(getCustomerID());
        getStateManager().setCustomerName(getCustomerName());
        getStateManager().setOrderType(getOrderType());
        getStateManager().setRemark(TextUtils.valueOfNoNull(getOrderRemarkView().getText()));
        // The total amount is stored as the formatted text shown on screen, not as a number.
        getStateManager().setTotalAmount(getTextViewValue(txvTotalAmount));
        getStateManager().setTotalInfo(mTotalInfo.getPrintInfo());
    }

    @Override
    public boolean onBack() {
        return mSellFragment_SearchBar.onBack();
    }

    @Override
    public void onBarCodeScanned(String barCode) {
        mSellFragment_SearchBar.onBarCodeScanned(barCode, mScannedSkuHolder);
    }

    /**
     * A null argument skips the scroll. Collapsing both groups and expanding the sale group makes
     * new items visible and closes the owed group.
     */
    public void onAddSellProductCompleted(MultiItemEntity mAddedEntity)
    {
        mListAdapter.collapseGroupEntity(m销售清单GroupEntity);
        mListAdapter.collapseGroupEntity(m欠货清单GroupEntity);
        mListAdapter.expandAll(mListAdapter.getParentPosition(m销售清单GroupEntity), false, false);
        mListAdapter.notifyDataSetChanged();
        if(mAddedEntity != null && mListAdapter.getData() != null && mListView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) mListView.getLayoutManager()).
                    scrollToPositionWithOffset(mListAdapter.getData().indexOf(mAddedEntity), 0);
        }
        refresh各种统计金额();
    }

    /**
     * The keyboard is hidden before OCR starts so it does not cover the capture screen.
     */
    public void onAiOcrClick() {
        SoftKeyboardUtils.hide(SellFragment_MPU.this,getView());
        AI_OCR_Manager.startAutoOrder(this, getVisitRecordID(), MS31_SaleNoteEntity.newEntity4Sell_getTID(getVisitRecordID()), "MS31_SaleNote", new OnAiOcrSuccessListener() {
            final ProductUnitEntity.Dao mDAO = new ProductUnitEntity.Dao();
            @Override
            public void onAiOcrSuccess(AI_OCR_Result result) {
                // Counts both errors and stock warnings, and numbers each message entry.
                int iErrorIndex = 0;
                // Existing sale items are removed through the adapter's delete-all path before the
                // recognized products are applied.
                mListAdapter.convertProductDetail_onDeleteClick_DeleteItAll(m销售清单GroupEntity);
                StringBuilder sbMessage = new StringBuilder();
                Map<String, Integer> totalInfo = new LinkedHashMap<>();
                List<ProductSKUStockEntity> list = new ArrayList<>(result.size());
                // For each product number: an unknown product or blank SKU is logged as an error
                // and skipped, a SKU already selected under "01" is skipped silently, and a
                // product with no stock entry is logged as an error. If stock is short, a warning
                // is logged and the count is clamped to the stock.
                for (String productNumber : result.keySet()) {
                    String count = result.getString(productNumber);
                    int iCount = Utils.obj2int(count);
                    ProductUnitEntity productEntity = mDAO.getProductEntityByProductNumber(productNumber);
                    if (productEntity == null || TextUtils.isEmptyOrOnlyWhiteSpace(productEntity.getSKU())) {
                        sbMessage.append(String.format("错误序号：<font color='#787878'>%s</font><br/>产品编号：<font color='#323232'>%s</font><br/>识别数量：<font color='#787878'><b>%s</b></font><br/>错误信息：<font color='red'>%s</font><br/><br/>", ++iErrorIndex, productNumber, count, "找不到对应的产品信息"));
                        continue;
                    }
                    String sku = productEntity.getSKU();
                    if(mSelectedProductSkuAndStatusList.contains(sku+"01"))
                    {
                        continue;
                    }
                    ProductSKUStockEntity skuStockEntity = getSkuStatusAndEtityMapInVehicle().get(sku + "01");
                    if(skuStockEntity == null){
                        sbMessage.append(String.format("错误序号：<font color='#787878'>%s</font><br/>产品编号：<font color='#323232'>%s</font><br/>产品名称：%s<br/>识别数量：<font color='#787878'><b>%s</b></font> %s<br/>错误信息：<font color='red'>%s</font><br/><br/>", ++iErrorIndex, productNumber, String.format("<font color='#323232'><b>%s</b></font>",productEntity.getProductName()),count, productEntity.getUnit(),"没有可用库存"));
                        continue;
                    }
                    if(!StockOperationPresentation_MPU.getInstance().isHadEnoughCount(sku,"01", productEntity.getProductID(),0,iCount)){
                        int stockCount = StockOperationPresentation_MPU.getInstance().getCount(sku, "01", productEntity.getProductID());
                        sbMessage.append(String.format("错误序号：<font color='#787878'>%s</font><br/>产品编号：<font color='#323232'>%s</font><br/>产品名称：%s<br/>识别数量：<font color='#787878'><b>%s</b></font> %s<br/>库存数量：<font color='#787878'><b>%s</b></font> %s<br/>警告信息：<font color='blue'>%s</font><br/><br/>",
                                ++iErrorIndex, productNumber, String.format("<font color='#323232'><b>%s</b></font>",productEntity.getProductName()),
                                count,productEntity.getUnit(),stockCount,productEntity.getUnit(),"有库存但不充足"));
                        // Clamps to the available stock, and never below zero. A recognized 10
                        // with stock 6 gives 6, and stock -2 gives 0.
                        iCount = Math.max(stockCount,0);
                    }
                    // Reserves the clamped count. A failure throws, because the count was just
                    // checked against or clamped to stock.
                    boolean success = StockOperationPresentation_MPU.getInstance().changeUseCount(sku, "01", productEntity.getProductID(), 0, iCount);
                    if (!success) throw new RuntimeException("销售单填充AI识别到的数量时,结果居然库存不足!");
                    // Stores the count on the stock entity under a key built from the upper-cased
                    // product number.
                    skuStockEntity.setValue("AI_OCR_RESULT_COUNT" + productNumber.toUpperCase(), NumberFormatUtils.getInt(iCount));
                    list.add(skuStockEntity);


                    // Adds the count to the total for the product's belong name. The LinkedHashMap
                    // keeps first-seen order, so 3 and then 4 under one name give 7.
                    String productBelongKey = skuStockEntity.getProductBelongKey();
                    String belongName = mPinLeiDAO.getBelongNameByBelongKey(productBelongKey);
                    Integer countThis = totalInfo.get(belongName);
                    if (countThis == null) {
                        countThis = 0;
                    }
                    countThis += iCount;
                    totalInfo.put(belongName, countThis);

                }

                // The error list is shown before the summary box.
                if (iErrorIndex > 0) {
                    LogEx.w(SellFragment_MPU.this.mFragment.getClass().getSimpleName(), "onAiOcrSuccess", "以下产品无法正常销售", sbMessage);
                    MessageUtils.showOkMessageBox(SellFragment_MPU.this.mFragment, String.format("以下%s个产品可能无法销售", iErrorIndex), Html.fromHtml(sbMessage.toString()));
                }

                if (list.isEmpty()) {
                    mIsAiHadResult = true;
                    ToastEx.show("没有识别到结果");
                } else {
                    mIsAiHadResult = true;
                    // Products go to the search bar only when the user confirms the summary. The
                    // list is captured as it stands after the loop.
                    MessageUtils.showOkMessageBox(getContext(), "汇总",getTotalInfoDisplayString(totalInfo), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSellFragment_SearchBar.add(list.toArray(new ProductSKUStockEntity[0]));
                        }
                    });
                }
            }

            });
        }

    /**
     * Builds HTML with one line per belong name, showing the count followed by the unit label, and
     * then a total line. For example, {A:3, B:4} gives lines for 3 and 4 and a total of 7. An
     * empty map gives only the total line, with 0.
     */
    public static CharSequence getTotalInfoDisplayString(Map<String, Integer> totalInfo) {
        StringBuilder msg = new StringBuilder();
        int totalCount = 0;
        Set<Map.Entry<String, Integer>> entrySet = totalInfo.entrySet();
        for (Map.Entry<String, Integer> entry : entrySet) {
            String key = entry.getKey();
            Integer value = entry.getValue();
            totalCount += value;
            String text = String.format("<font color='#787878'>%s：</font><font color='#323232'><b>%s</b></font><font color='#787878'> 箱</font><br/>",
                    key, NumberUtils.getInt(value));
            msg.append(text);
        }
        String text = String.format("<br/><font color='#323232'>%s：</font><font color='#323232'><b>%s</b></font><font color='#787878'> 箱</font>",
                "合计", NumberUtils.getInt(totalCount));
        msg.append(text);
        return Html.fromHtml(msg.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSellFragment_SearchBar.onActivityResult(requestCode, resultCode, data);
    }

    ///////////////////////////////////////////////////////////////////////////
    /////////////////////////封装一些代码 start//////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private void refresh各种统计金额() {
        // Observers and the broadcast can fire before the status bar is bound or after the
        // fragment is detached, so those calls are ignored.
        if (!isAdded() || getView() == null || txvTotalAmount == null || getActivity() == null)
            return;
        BigDecimal iTotalAmount = BigDecimal.ZERO;
        // mTotalInfo is rebuilt from scratch on every call, so counts never pile up across
        // refreshes.
        mTotalInfo.clear();

        List<OrderDetailProductEntity_MPU> data = m销售清单GroupEntity.getSubItems();
        if (data != null && !data.isEmpty()) {
            for (OrderDetailProductEntity_MPU datum : data) {
                if (datum == null) continue;
                List<OrderUseTypeDetailProduct_MPU> subItems = datum.getSubItems();
                if (subItems == null || subItems.isEmpty()) continue;
                for (OrderUseTypeDetailProduct_MPU subItem : subItems) {
                    List<ProductUnit> units = subItem.getUnits();
                    if (units.isEmpty()) continue;
                    // Amounts count only when the price is valid and the item is not a gift.
                    // Counts are recorded either way.
                    boolean isValidPrice = subItem.isHadValidPriceAndNotGiftType();
                    for (ProductUnit unit : units) {
                        BigDecimal addAmount = BigDecimal.ZERO;
                        BigDecimal iCount = Utils.obj2BigDecimal(unit.getProductCount(), 0.0);
                        BigDecimal iPrice = Utils.obj2BigDecimal(unit.getProductPrice(), 0.0);

                        // The integer part of the count must be positive. Count 2 at price 3.50
                        // adds 7.00, while count 0.5 truncates to 0 and adds nothing.
                        if (isValidPrice && iCount.intValue() > 0) {
                            addAmount = iCount.multiply(iPrice);
                            iTotalAmount = iTotalAmount.add(addAmount);
                        }

                        // Every unit is recorded, including those with zero amount. The count is
                        // passed as an int.
                        mTotalInfo.addCountByUseTypeProductBelongKeyAndUnitName(subItem.getUseTypeKey(),
                                unit.getProductBelongKey(),unit.getProductUnit(),Utils.obj2int(iCount), iPrice, addAmount);
                    }
                }
            }
        }
        // The amount label and the count summary are both updated from the values computed above.
        txvTotalAmount.setText(NumberUtils.getPrice(iTotalAmount));
        getTextView(R.id.txvTotalCount).setText(mTotalInfo.getTotalCountDisplayStringByUnitName());
    }
    ///////////////////////////////////////////////////////////////////////////
    /////////////////////////封装一些代码 end////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

}
