/*
 * Runs the order-entry step of a visit. The user picks orderable products by barcode or name
 * autocomplete, by a scan, or from a multi-select dialog, then types price and count in an input
 * area. The edited lines live in mOrderDetailEntityList, which InnerListViewAdapter draws.
 * initData loads the customer's products and promotion rules into maps, addPromotionProduct uses
 * them to keep at most one gift line per ordered product, and refreshNewStatusInfo shows the total
 * after an optional percentage discount. save hands header, lines and gifts to OrderManager_JML
 * under the customer ID, and restoreFromLastHistory reads them back when the view is built, after
 * initData so that gifts can be recomputed.
 */
package net.fentalio.vsfa.v104v.work.step;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v003v.component.ProductListDialog;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v104v.work.ProductBarCodeAdapter;
import net.fentalio.vsfa.v104v.work.ProductNameAdapter;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v104v.work.entity.MS66_SalePromotionEntity;
import net.fentalio.vsfa.v104v.work.entity.SaleNoteDetailEntity_TS09;
import net.fentalio.vsfa.v104v.work.entity.SaleNoteEntity_MS31;

/**
 * 功能简述: 销售订单步骤
 */
public class OrderFragment_JML extends WorkBaseFragment implements AdapterView.OnItemClickListener,
    View.OnClickListener, CompoundButton.OnCheckedChangeListener, ProductListDialog.OnMultiProductItemSelectListener,
    OrderDisCountDialog.OnChangeNumberListener, TextWatcher
{

    //region mOrderDetailEntityList是当前未保存的订单明细列表，即正在编辑的订单明细
    protected final List<SaleNoteDetailEntity_TS09> mOrderDetailEntityList = new ArrayList<>();
    //endregion

    //region 促销相关的变量
    /**
     * 键为商品ID,值为该商品促销后形成的订单明细
     */
    protected final Bundle mProductIdAndPromotionOrderDetailEntityMap = new Bundle();
    /**
     * 键为商品ID,值为该商品的促销信息（例如，满6箱送12包纸巾）
     */
    protected final Bundle mProductIdAndPromotionInfoMap = new Bundle();
    /**
     * 键为商品ID,值为该商品所有参与的TypeA
     */
    protected final Map<String, List<MS66_SalePromotionEntity.TypeA>> mProductIdAndTypeAEntityMap = new HashMap<String, List<MS66_SalePromotionEntity.TypeA>>();
    /**
     * 键为促销策略ID,值为对应的促销策略
     */
    protected final Map<String, MS66_SalePromotionEntity> mPromotionIdAndEntityMap = new HashMap<String, MS66_SalePromotionEntity>();
    /**
     * 键为促销策略ID,值为对应的赠送策略
     */
    protected final Map<String, MS66_SalePromotionEntity.WayA> mPromotionIdAndWayAEntityMap = new HashMap<String, MS66_SalePromotionEntity.WayA>();
    /**
     * 键为促销策略ID,值为对应的单品促销策略
     */
    protected final Map<String, MS66_SalePromotionEntity.TypeA> mPromotionIdAndTypeAEntityMap = new HashMap<String, MS66_SalePromotionEntity.TypeA>();
    /**
     * 键为促销策略ID,值为对应的特价策略
     */
    protected final Map<String, MS66_SalePromotionEntity.TypeB> mPromotionIdAndTypeBEntityMap = new HashMap<String, MS66_SalePromotionEntity.TypeB>();
    //endregion 促销相关的变量

    protected Map<String, ProductEntity> mLastDialogCheckedProductEntitys = new HashMap<>();//商品选择对话框中上次选中的商品

    /**
     * Discount percentage text from OrderDisCountDialog, set in onChangeNumberListener.
     * refreshNewStatusInfo parses it as a double, and any nonzero value scales the total by
     * value/100. So "90" gives 90% of the total, while null, empty or "0" leaves the total
     * unchanged.
     */
    protected String StringOrderDisCount;//折扣（百分比）
    protected EditText edtOrderMark;
    /**
     * Orderable products keyed by TID, built in initData from the same list as mProductEntityList.
     */
    protected Map<String, ProductEntity> mProductIdAndEntityMap;


    /**
     * Promotion panel of the input area. setContent shows it with every promotion of the selected
     * product; emptyInputArea and both field watchers hide it.
     */
    private View                            mLinearLayoutPromotion;
    private TextView                        txvPromotionInfo;
    /**
     * mSelectedItem and mSelectedDetailItem are set and cleared together, except from a dropdown
     * pick, which can leave the line null, and a line whose product is no longer orderable, which
     * leaves the product null.
     */
    private ProductEntity                   mSelectedItem;               //选中项
    private SaleNoteDetailEntity_TS09       mSelectedDetailItem;
    /**
     * Built over mOrderDetailEntityList; the code here calls mAdapter.refresh() after each change
     * to that list so the rows match it.
     */
    private InnerListViewAdapter            mAdapter;
    /**
     * Orderable products for this customer, loaded once in initData. It backs both autocomplete
     * adapters, the barcode lookup, the product dialog and getSelectedProductEntity, so a line
     * whose product is missing from it maps to a null product.
     */
    private List<ProductEntity>             mProductEntityList;
    /**
     * Created on first use by getOrderManager and kept for the life of the fragment instance.
     */
    private OrderManager_JML                mOrderManager;
    private ListView                        listView;
    private EditText                        edtCount,edtPrice;
    /**
     * Row view last clicked in the list; onItemClick turns it back to the normal background. Calls
     * made from code pass a null view, which clears it.
     */
    private View                            lastView;
    private AutoCompleteTextView            edtCode,edtName;
    private TextView                        txvUnit;
    private TextView                        txvOrderDisAmount;
    private Button                          mButtonDelete;
    /**
     * Only restoreFromLastHistory sets this, to true, when a restored line is a gift line ("02").
     */
    protected boolean                       isLostPromotion = false;
    /**
     * When not blank, getOrderEntity puts this on the header instead of getVisitRecordID().
     */
    protected String                        modifyOrderVisitRecordID;
    /**
     * When not blank, save drops its last two characters and uses the rest as the number prefix.
     * With the "01" suffix appended, "SN0501" comes back as "SN0501".
     */
    protected String                        modifyOrderNumbder;
    /**
     * Delivery date as yyyy-MM-dd. onCreateViewEx fills in tomorrow when it is empty and the date
     * picker replaces it; save rewrites it in place to "yyyy-MM-dd HH:mm:ss SSS".
     */
    protected String                        stringOrderDate;
    /**
     * Remark of the last saved order, set by restoreFromLastHistory and copied into edtOrderMark
     * when the view is built.
     */
    protected String                        stringOrderMark;

    /**
     * 刷新选择的商品，只加，不减
     * @param productIdAndEntityMap key为选中的商品ID，value为对应的商品
     */
    @Override
    public void OnMultiProductItemSelected(Map<String, ProductEntity> productIdAndEntityMap)
    {
        // The dialog result replaces the remembered set, so the next dialog opens with exactly
        // these products checked, including those whose lines already exist.
        mLastDialogCheckedProductEntitys.clear();
        mLastDialogCheckedProductEntitys.putAll(productIdAndEntityMap);
         // i counts only the products added, so new lines take positions 0, 1, 2 … in the map's
         // iteration order, ahead of all existing lines. Example: the list holds [A] and the
         // dialog returns A, B and C. A is skipped because it already has a line, and the list
         // becomes [B, C, A]. New lines start with count 0 and the product's list price, or 0 if
         // that price does not parse.
         List<ProductEntity> productEntityList = new ArrayList<>(productIdAndEntityMap.values());
        int i =-1;
        for (ProductEntity productEntity : productEntityList){
            if (getSelectedOrderDetailItem(productEntity) == null) {
                i++;
                mOrderDetailEntityList.add(
                        i   //表格中添加到最前面
                    , setOrderdetailEntity(productEntity, 0,//设置数量为0
                    Utils.obj2double(productEntity.getNewPrice(), 0)));
            }
        }

        mAdapter.refresh();
        refreshNewStatusInfo();
        // Row 0 is selected whenever the list is not empty, even if nothing was added.
        // mLastPosition 0 then lets the confirm button step on to row 1.
        if (mAdapter.getCount() > 0) {
            mSelectedDetailItem = mAdapter.getItem(0);
            mSelectedItem = getSelectedProductEntity(mSelectedDetailItem);
            mLastPosition = 0;
            setContent(mSelectedItem, mSelectedDetailItem);
            mButtonDelete.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Keeps the gift line of one ordered product in step with its count. The old gift and
     * promotion text are removed first, so a count of 0, a product without promotions, or a count
     * below every threshold leaves no gift. Example: threshold 6, count 14, and a WayA of 12 at
     * wage 0 give 12 × 2 = 24 gift units with price and amount 0. With wage 1.5 the amount would
     * be 12 × 1.5 × 2 = 36.
     */
    private void addPromotionProduct(String productID, String productUnit, int productCount) {
        mProductIdAndPromotionOrderDetailEntityMap.remove(productID);
        mProductIdAndPromotionInfoMap.remove(productID);
        if (productCount == 0) return;
        List<MS66_SalePromotionEntity.TypeA> typeAList = mProductIdAndTypeAEntityMap.get(productID);
        if (typeAList == null || typeAList.size() == 0) return;

        MS66_SalePromotionEntity.TypeA matchTypeA = getBestPromotionType(productCount, typeAList);
        if (matchTypeA == null) return;
        int typeAProductCount = Utils.obj2int(matchTypeA.getProductCount(), -1);
        // Only whole multiples of the threshold count: 14 / 6 = 2, while 5 / 6 = 0.
        int giftCount = productCount / typeAProductCount;
        if (giftCount <= 0) return;

        // initData keeps one WayA per promotion ID, the last one loaded.
        MS66_SalePromotionEntity.WayA wayA = mPromotionIdAndWayAEntityMap.get(matchTypeA.getSalePromotionID());
        if (wayA == null) {
            LogEx.e(getClass().getName(), "单品促销找不到WayA赠送策略", productID, matchTypeA.getSalePromotionID());
            return;
        }

        int waayProductCount = Utils.obj2int(wayA.getProductCount(), -1);
        if (waayProductCount == -1) {
            LogEx.e(getClass().getName(), "WayA赠品策略数量转换int失败", productID, wayA.getSalePromotionID(), wayA.getProductCount());
            return;
        }

        if (waayProductCount == 0) {
            LogEx.e(getClass().getName(), "WayA赠品策略数量设置错误不该为0", productID, wayA.getSalePromotionID(), wayA.getProductCount());
            return;
        }

        // Wage is the extra price per gift unit. -1 marks text that did not parse, and 0 means a
        // free gift.
        double wagaPrice = Utils.obj2double(wayA.getWage(), -1);
        if (wagaPrice == -1) {
            LogEx.e(getClass().getName(), "WayA赠品价格转换double失败", productID, wayA.getSalePromotionID(), wayA.getWage());
            return;
        }

        SaleNoteDetailEntity_TS09 orderDetailEntity = new SaleNoteDetailEntity_TS09();
        orderDetailEntity.setTID(RandomUtils.getRrandomUUID());
        orderDetailEntity.setIsDelete("0");
        orderDetailEntity.setOrderID(null);
        orderDetailEntity.setProductID(wayA.getProductID());
        orderDetailEntity.setProduct(wayA.getProductName());
        orderDetailEntity.setUnit(wayA.getProductUnit());
        orderDetailEntity.setSpec(wayA.getSpec());
        orderDetailEntity.setCount(NumberFormatUtils.getInt(waayProductCount * giftCount));
        orderDetailEntity.setPrice(NumberFormatUtils.getPrice(wagaPrice));
        orderDetailEntity.setAmount(NumberFormatUtils.getPrice(waayProductCount * wagaPrice * giftCount));
        // "02" marks a gift line. save stores it after its product's line; restoreFromLastHistory
        // drops lines with this key and computes them again from the restored lines. The sale note
        // detail has no promotion ID column, so the line does not keep matchTypeA's ID.
        orderDetailEntity.setUseTypeKey("02");
        // Keyed by the ordered product's ID, not the gift's, so a product has at most one gift
        // line; save looks it up by the same key.
        mProductIdAndPromotionOrderDetailEntityMap.putParcelable(productID, orderDetailEntity);
        mProductIdAndPromotionInfoMap.putString(productID, getPromotionInfo(productUnit, matchTypeA));
    }

    //region 汇总信息操作区
    private ProductEntity getBarCodeMatchingProduct(String barCode)
    {
        // Returns the first orderable product whose barcode equals the text exactly, or null when
        // none does.
        for (ProductEntity productEntity : mProductEntityList)
        {
            if (productEntity.getBarCode().equals(barCode))
                return productEntity;
        }
        return null;
    }
    /**
     * Watches edtCount; it is added in onCreateViewEx. Text that is not blank and does not parse
     * as an int, including "-1", is rejected: the field is cleared and a toast shows. Clearing the
     * field fires this watcher again with empty text, which then goes on as count 0.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(s.toString())) {
            if (Utils.obj2int(s.toString(), -1) == -1) {
                edtCount.setText(null);
                edtPrice.setSelection(edtPrice.length());
                ToastEx.makeTextAndShowLong(getActivity().getString(R.string.info_count_error, Integer.MAX_VALUE));
                return;
            }
        }
        // Empty text counts as 0; the price is read from edtPrice as typed.
        int count =Utils.obj2int(s.toString(),0); //数量
        Double price = Utils.obj2double(edtPrice.getText().toString(),-1);
        // Without a price the selected line is left untouched, so a count typed before any price
        // has no effect. A line whose product is no longer orderable is left untouched too.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(edtPrice.getText().toString())) {
            return;
        }
        SaleNoteDetailEntity_TS09 originItem;
        // Every keystroke writes price, count and amount into the selected line, then recomputes
        // its gift and the total, so the list changes before confirm is pressed. Example: price
        // 12.5 and count 4 give amount 50, formatted by NumberFormatUtils.getPrice.
        if ((originItem = mSelectedDetailItem) != null && mSelectedItem != null) {
            originItem.setPrice(NumberFormatUtils.getPrice(price));
            originItem.setCount("" + count);
            originItem.setAmount(NumberFormatUtils.getPrice(price * count));
            addPromotionProduct(mSelectedItem.getTID(), mSelectedItem.getProductUnit(), count);
            //region 重新绘制ListView
            mAdapter.refresh();
            //endregion
            refreshNewStatusInfo();
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Clears the fields only; the selection stays, unlike in resetInputArea.
     */
    private void emptyInputArea() {
        edtCode.setText(null);
        edtName.setText(null);
        txvUnit.setText(null);
        // Price is cleared before count. The count watcher, fired by clearing count, then finds no
        // price and leaves the selected line as it was.
        edtPrice.setText(null);
        edtCount.setText(null);
        mLinearLayoutPromotion.setVisibility(View.GONE);
        txvPromotionInfo.setText(null);
    }

    /**
     * Watches edtCode only while that field has focus (see onCreateViewEx), so text set by code
     * into an unfocused field does not trigger it. Typing a barcode other than the selected
     * product's drops the selection, and any edit clears the rest of the input area.
     */
    private final TextWatcher code = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if ((mSelectedItem != null) && (mSelectedDetailItem != null))
            {
                if (!mSelectedItem.getBarCode().equals(edtCode.getText().toString()))      //行被修改，即不是原项了
                {
                    mSelectedItem = null;
                    mSelectedDetailItem = null;
                }
            }
            //无论是否为原项，都清空其他输入项
            edtName.setText(null);
            edtCount.setText(null);
            txvUnit.setText(null);
            edtPrice.setText(null);
            mLinearLayoutPromotion.setVisibility(View.GONE);
            txvPromotionInfo.setText(null);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };
    /**
     * Works like the barcode watcher for edtName. The compared text is name and spec joined with
     * no space, the same form setContent writes.
     */
    private final TextWatcher name  =new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if ((mSelectedItem != null) && (mSelectedDetailItem != null))
            {
                if (!(TextUtils.valueOfNoNull(mSelectedItem.getProductName())
                        + TextUtils.valueOfNoNull(mSelectedItem.getSpec())).equals(s.toString()))      //行被修改，即不是原项了
                {
                    mSelectedItem = null;
                    mSelectedDetailItem = null;
                }
            }
            //无论是否为原项，都清空其他输入项
            edtCode.setText(null);
            edtCount.setText(null);
            txvUnit.setText(null);
            edtPrice.setText(null);
            mLinearLayoutPromotion.setVisibility(View.GONE);
            txvPromotionInfo.setText(null);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };


    /**
     * 当前订单金额
     */
    private double totalAmount = 0;
    /**
     * Total before discount. refreshNewStatusInfo updates it only while a discount is set, and it
     * is passed to the discount dialog as the base amount.
     */
    private double discountToatlAmount= 0;
    /**
     * Builds a fresh header with a new TID on each call. The number is the prefix plus the index
     * padded to two digits, so ("SN05", 1) gives "SN0501" and ("SN05", 12) gives "SN0512".
     */
    private SaleNoteEntity_MS31 getOrderEntity(String customerId,String serialNumber,int serialNumberAddID) {
        String  stringNumberIndex;
        if (serialNumberAddID < 10) stringNumberIndex = "0" + String.valueOf(serialNumberAddID);
        else stringNumberIndex = String.valueOf(serialNumberAddID);

        SaleNoteEntity_MS31 originItem = new SaleNoteEntity_MS31();
        originItem.setTID(RandomUtils.getRrandomUUID());
        originItem.setIsDelete("0");
        // A blank modify ID falls back to the current visit record.
        originItem.setVisit(TextUtils.isEmptyOrOnlyWhiteSpace(modifyOrderVisitRecordID) ? getVisitRecordID() : modifyOrderVisitRecordID);

        originItem.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        originItem.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        originItem.setCustomer(getCustomerID());
        originItem.setCustomerName(getCustomerName());
        originItem.setSaleNumber(serialNumber + stringNumberIndex);
        // Sale time is the time of this call, so it moves forward on each save.
        originItem.setSaleDateTime(VSfaInnerClock.getCurrentDateTime4DB());

        originItem.setSaleSource("1");
        originItem.setSaleNoteStatus("01");

        return originItem;
    }
    /**
     * Adds one day to the inner clock's date. A lenient Calendar, the default, carries the
     * overflow, so the last day of a month rolls into the first day of the next.
     */
    private String getTomorroDate() {
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar);
    }
    /**
     * Needs fragment arguments that hold the work template JSON under the key used here. One
     * manager serves this fragment instance and is shared by restoreFromLastHistory and save.
     */
    protected final OrderManager_JML getOrderManager() {
        if (mOrderManager == null) {
            MS137_WorkTemplateEntity workTemplateEntity = JsonUtils.fromJson(getArguments().getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
            mOrderManager = new OrderManager_JML(workTemplateEntity.getTID());
        }
        return mOrderManager;
    }

    //订单金额
    protected final void refreshNewStatusInfo() {
        totalAmount = 0;
        for (SaleNoteDetailEntity_TS09 originItem : mOrderDetailEntityList) {
            totalAmount += Utils.obj2int(originItem.getCount(), 0) * Utils.obj2double(originItem.getPrice(), 0);
        }
        double dis= Utils.obj2double(StringOrderDisCount,0);
        if(dis!=0) {
            discountToatlAmount = totalAmount;
            totalAmount =totalAmount* (dis/100);
        }
        txvOrderDisAmount.setText(NumberFormatUtils.getPrice(totalAmount));
    }
    /**
     * java.util.Timer runs the task on its own thread after 300 ms, and the activity check covers
     * a fragment that has been detached by then. Each call starts a new Timer.
     */
    private void requestAutoShowSoft() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edtCount, InputMethodManager.SHOW_FORCED); //如果未显示则显示

                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 300);
    }

    /**
     * Clears the fields and the selection together; it runs after confirm and after delete.
     */
    private void resetInputArea() {
        hideSoftKeyboard();
        emptyInputArea();
        mSelectedItem = null;
        mSelectedDetailItem = null;
    }

    /**
     * 获取当前选中项对应的产品
     *
     * @param originItem 选中项 SaleNoteDetailEntity_TS09
     * @return 对应的产品 ProductEntity
     */
    private ProductEntity getSelectedProductEntity(SaleNoteDetailEntity_TS09 originItem)
    {
        // Linear search by TID. It returns null when the line is null, the list is empty, or the
        // line's product is not in mProductEntityList, and setContent turns that null into an
        // empty input area.
        if ((mProductEntityList != null) && (originItem != null))
            if (mProductEntityList.size() > 0) {
                final String productId = originItem.getProductID();
                for (ProductEntity productEntity : mProductEntityList) {
                    if (productEntity.getTID().equals(productId)) {
                        return productEntity;
                    }
                }
            }

        return null;
    }
    //endregion 汇总信息操作区

    //region InnerListViewAdapter 自定义的适配器状态类
    private class InnerListViewAdapter extends BaseAdapterEx2<SaleNoteDetailEntity_TS09>
    {
        public InnerListViewAdapter(Context context, List<SaleNoteDetailEntity_TS09> listTS010)
        {
            super(context,R.layout.work_order_product_item,listTS010);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, SaleNoteDetailEntity_TS09 item)
        {
            // Products with any TypeA get the "促" mark. The gift text row shows only once
            // addPromotionProduct has stored text for the product, that is, once its count reached
            // a threshold. Each branch sets both views because row views are reused.
            List<MS66_SalePromotionEntity.TypeA> typeAList = mProductIdAndTypeAEntityMap.get(item.getProductID());
            if (typeAList != null && typeAList.size() != 0) {
                TextView txvStatus = (TextView) convertView.findViewById(R.id.txvStatus);
                txvStatus.setVisibility(View.VISIBLE);
                txvStatus.setText("促");
                if (mProductIdAndPromotionInfoMap.containsKey(item.getProductID())) {
                    ((TextView) convertView.findViewById(R.id.txvPromotionInfo)).setText(mProductIdAndPromotionInfoMap.getString(item.getProductID()));
                    convertView.findViewById(R.id.linearLayoutPromotion).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.linearLayoutPromotion).setVisibility(View.GONE);
                }
            } else {
                convertView.findViewById(R.id.linearLayoutPromotion).setVisibility(View.GONE);
                convertView.findViewById(R.id.txvStatus).setVisibility(View.GONE);
            }

            ((TextView) convertView.findViewById(R.id.txvProductName)).setText(
                    TextUtils.valueOfNoNull(item.getProduct()) + " " + TextUtils.valueOfNoNull(item.getSpec()));

            TextView txvCount = (TextView) convertView.findViewById(R.id.txvCount);
            txvCount.setText(String.format("%s%s",
                    NumberFormatUtils.getInt(item.getCount()), TextUtils.valueOfNoNull(item.getUnit())));

            // A count of 0, or count text that does not parse, uses the label_need_delivery color,
            // as with lines just added from the dialog.
            if (Utils.obj2int(item.getCount(), 0) == 0)
                txvCount.setTextColor(mContext.getResources().getColor(R.color.label_need_delivery));
            else
                txvCount.setTextColor(mContext.getResources().getColor(R.color.primary_text));

            ((TextView) convertView.findViewById(R.id.txvPrice)).setText(NumberFormatUtils.getPrice(item.getPrice()));
            ((TextView) convertView.findViewById(R.id.txvTotalAmount)).setText(TextUtils.isEmpty(item.getAmount()) ? "后台没数据" : NumberFormatUtils.getPrice(item.getAmount()));

            // The highlight matches by line TID, not by position, so it follows the selected line
            // when rows move.
            if ((mSelectedDetailItem != null) && mSelectedDetailItem.getTID().equals(item.getTID())) {
                convertView.setBackgroundResource(R.color.groups_bg_color);
            } else
                convertView.setBackgroundResource(R.color.items_bg_color);

            // The tag holds the line this row shows.
            convertView.setTag(item);

            return convertView;
        }
    }

    /**
     * Position of the last row picked from the list, or -1 for none; confirm uses it to step to
     * the next row. Picks from the dropdowns do not change it.
     */
    private int mLastPosition = -1;//上一次选中的item，position
    //endregion InnerListViewAdapter 自定义的适配器状态类

    //region Fragement的生命周期相关事件
    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //后台数据查询结果
        initData();

        // Runs after initData, which loads the product list and promotion maps that
        // restoreFromLastHistory needs to rebuild gift lines. Both run before the adapters below
        // take mProductEntityList.
        restoreFromLastHistory();
        // The delivery date defaults to tomorrow when none is set yet.
        stringOrderDate = TextUtils.isEmpty(stringOrderDate) ? getTomorroDate() : stringOrderDate;

        View rootView = inflater.inflate(R.layout.work_order, container, false);

        mButtonDelete = (Button)rootView.findViewById(R.id.btnCancel);
        mButtonDelete.setOnClickListener(this);
        rootView.findViewById(R.id.btnConfirm).setOnClickListener(this);
        rootView.findViewById(R.id.btnAllProduct).setOnClickListener(this);
        rootView.findViewById(R.id.im_scan).setOnClickListener(this);
        CheckBox ckbScanExpanded = (CheckBox) rootView.findViewById(R.id.ckbScanExpanded);
        ckbScanExpanded.setOnCheckedChangeListener(this);

        mLinearLayoutPromotion = rootView.findViewById(R.id.linearLayoutPromotion);
        txvPromotionInfo = (TextView) rootView.findViewById(R.id.txvPromotionInfo);

        edtCode = (AutoCompleteTextView) rootView.findViewById(R.id.edtCode);
        // Suggestions appear after one typed character, and picks go to onItemClick.
        edtCode.setThreshold(1);
        edtCode.setOnItemClickListener(this);
        edtCode.setAdapter(new ProductBarCodeAdapter(getActivity(), mProductEntityList));

        edtName = (AutoCompleteTextView) rootView.findViewById(R.id.edtName);
        edtName.setThreshold(1);
        edtName.setOnItemClickListener(this);

        edtName.setAdapter(new ProductNameAdapter(getActivity(), mProductEntityList));

        txvUnit = (TextView) rootView.findViewById(R.id.txvUnit);
        edtCount = (EditText) rootView.findViewById(R.id.edtCount);
        edtCount.addTextChangedListener(this);
        edtPrice = (EditText) rootView.findViewById(R.id.edtPrice);
        // Runs when focus leaves a typed price. If the product has both a nonzero minimum and a
        // nonzero maximum, an out-of-range price is replaced by the nearer bound: with min 8 and
        // max 12, a typed 15 becomes "12.0". Otherwise, a price other than the list price only
        // gets a warning here; confirm rejects it later. With no product selected, nothing is
        // checked.
        edtPrice.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                //对于返回，输入框被关闭的处理
                if (((Activity) v.getContext()).isFinishing()) {
                    return;
                }

                if (!hasFocus && !TextUtils.isEmptyOrOnlyWhiteSpace(edtPrice.getText().toString())) {
                    Double price = Utils.obj2double(edtPrice.getText().toString(), -1);
                    if (price == -1) {
                        ToastEx.makeTextAndShowLong(getActivity().getString(R.string.info_count_error, Integer.MAX_VALUE));
                        return;
                    }

                    if (mSelectedItem != null) {
                        Double minPrice = Utils.obj2double(mSelectedItem.getNewMinPrice(), 0);
                        Double maxPrice = Utils.obj2double(mSelectedItem.getNewMaxPrice(), 0);
                        if (maxPrice != 0 && minPrice != 0) {
                            if (price < minPrice) {
                                ToastEx.makeTextAndShowLong(getString(R.string.info_can_not_lower_minPrice, minPrice));
                                edtPrice.setText(String.valueOf(minPrice));
                                return;
                            }

                            if (price > maxPrice) {
                                ToastEx.makeTextAndShowLong(getString(R.string.info_can_not_biger_maxPrice, maxPrice));
                                edtPrice.setText(String.valueOf(maxPrice));
                                return;
                            }
                        } else if (!(price == Utils.obj2double(mSelectedItem.getNewPrice(), 0) )) {
                            ToastEx.makeTextAndShowLong(getString(R.string.info_count_can_not_change_price));
                        }
                    }
                }
            }
        });

        rootView.findViewById(R.id.edtOrderDate).setOnClickListener(this);
        rootView.findViewById(R.id.txvOrderDisCount).setOnClickListener(this);
        txvOrderDisAmount = (TextView) rootView.findViewById(R.id.txvOrderDisAmount);
        edtOrderMark = (EditText) rootView.findViewById(R.id.edtOrderMark);
        edtOrderMark.setText(stringOrderMark);

        //商品明细列表内容
        listView = (ListView) rootView.findViewById(R.id.listView1);
        // The adapter and the list share mOrderDetailEntityList.
        listView.setAdapter(mAdapter = new InnerListViewAdapter(getActivity(), mOrderDetailEntityList));
        listView.setOnItemClickListener(this);

        // Each watcher is attached only while its field has focus, so setText from setContent or a
        // scan on an unfocused field does not clear the other fields.
        edtCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) edtCode.addTextChangedListener(code);
                else edtCode.removeTextChangedListener(code);
            }
        });
        edtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) edtName.addTextChangedListener(name);
                else edtName.removeTextChangedListener(name);
            }
        });

        // Shows the total of the restored lines.
        refreshNewStatusInfo();
        return rootView;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //扫码结果
        if (requestCode == 1) {
            String backCode = QrScanHelper.onResult(requestCode,resultCode,data);
            if(backCode == null)
                return;
            // emptyInputArea clears the fields but not the selection.
            emptyInputArea();
            edtCode.setText(backCode);
            ProductEntity productEntity;
            // On a barcode match, the product and its existing line become the selection; the line
            // is null if the product has no line yet, so confirm will add one. With no match, the
            // scanned text stays in edtCode and the selection does not change.
            if((productEntity = getBarCodeMatchingProduct(backCode))!=null) {
                mSelectedItem = productEntity;
                mSelectedDetailItem = getSelectedOrderDetailItem(mSelectedItem);
                setContent(mSelectedItem, mSelectedDetailItem);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    //多选商品列表
    public void showCheckedDialog() {

        OrderProductListDialog orderProductListDialog = new OrderProductListDialog(getActivity(),
                 mProductEntityList, this,
                mProductIdAndTypeAEntityMap);

        orderProductListDialog.setCustomerGroupID(getCustomerEntity().getProductCustomerGroupID());
        orderProductListDialog.setCustomerID(getCustomerID());
        orderProductListDialog.setLastCheckedList(mLastDialogCheckedProductEntitys);
        orderProductListDialog.show();

    }

    /**
     * Builds one numbered line per promotion, for example "1：满6箱，送12包“…”". A TypeA without a WayA
     * under the same promotion ID gives no gift in addPromotionProduct and is skipped here.
     */
    private String getPromotionInfo(String productUnit, List<MS66_SalePromotionEntity.TypeA> typeAList) {
        StringBuilder x=new StringBuilder();
        for (int i = 0; i < typeAList.size(); i++) {
            MS66_SalePromotionEntity.TypeA typeA = typeAList.get(i);
            MS66_SalePromotionEntity.WayA wayA = mPromotionIdAndWayAEntityMap.get(typeA.getSalePromotionID());
            if (wayA == null) continue;

            if (x.length() > 0)
                x.append("\n");//换行

            // Numbers come from the list index, so a skipped TypeA leaves a gap: if the second of
            // three is skipped, the lines read 1 and 3.
            x.append(i + 1);
            x.append('：');
            x.append("满");
            x.append(NumberFormatUtils.getInt(typeA.getProductCount()));
            x.append(TextUtils.valueOfNoNull(productUnit));


            // A wage of 0, or wage text that does not parse, reads as a free gift; otherwise the
            // text names the extra price.
            if (Utils.obj2double(wayA.getWage(), 0) == 0) {
                x.append("，送");
                x.append(NumberFormatUtils.getInt(wayA.getProductCount()));
                x.append(TextUtils.valueOfNoNull(wayA.getProductUnit()));
                x.append('\u201c');
                x.append(wayA.getProductName());
                x.append(TextUtils.valueOfNoNull(wayA.getSpec()));
                x.append('\u201d');
            } else {
                x.append("，加 ");
                x.append(NumberFormatUtils.getPrice(wayA.getWage()));
                x.append(" 元，送");
                x.append(NumberFormatUtils.getInt(wayA.getProductCount()));
                x.append(TextUtils.valueOfNoNull(wayA.getProductUnit()));
                x.append('\u201c');
                x.append(wayA.getProductName());
                x.append(TextUtils.valueOfNoNull(wayA.getSpec()));
                x.append('\u201d');
            }
        }
        return x.toString();
    }

    /**
     * Single-promotion text, shown per list row once a gift applies. The TypeA must have a WayA
     * under the same promotion ID; addPromotionProduct checks that before calling this.
     */
    protected final String getPromotionInfo(String productUnit, MS66_SalePromotionEntity.TypeA typeA) {
        MS66_SalePromotionEntity.WayA wayA = mPromotionIdAndWayAEntityMap.get(typeA.getSalePromotionID());
        StringBuilder x=new StringBuilder();
        x.append("满");
        x.append(NumberFormatUtils.getInt(typeA.getProductCount()));
        x.append(TextUtils.valueOfNoNull(productUnit));
        if (Utils.obj2double(wayA.getWage(), 0) == 0) {
            x.append("，送");
            x.append(NumberFormatUtils.getInt(wayA.getProductCount()));
            x.append(wayA.getProductUnit());
            x.append('\u201c');
            x.append(wayA.getProductName());
            x.append(wayA.getSpec());
            x.append('\u201d');
        } else {
            x.append("，加 ");
            x.append(wayA.getWage());
            x.append(" 元，送");
            x.append(wayA.getProductCount());
            x.append( wayA.getProductUnit());
            x.append('\u201c');
            x.append(wayA.getProductName());
            x.append(wayA.getSpec());
            x.append('\u201d');
        }

        return x.toString();
    }

    //取满足数量且起订数量最大的单品促销策略
    private MS66_SalePromotionEntity.TypeA getBestPromotionType(int count, List<MS66_SalePromotionEntity.TypeA> typeAList) {
        // Example: with thresholds 3, 6 and 10, a count of 8 gives the 6 rule and a count of 2
        // gives null. On equal thresholds the first one wins, because only a strictly larger
        // threshold replaces it.
        MS66_SalePromotionEntity.TypeA bestItem = null;
        double bestProductCount = 0;
        for (MS66_SalePromotionEntity.TypeA typeA : typeAList) {
            double productCount = Utils.obj2double(typeA.getProductCount(), -1);
            if (productCount == -1) {
                LogEx.e(getClass().getName(), "单品促销策略数量转换失败", typeA.getProductID(), typeA.getSalePromotionID(), typeA.getProductCount());
                continue;
            }
            if (productCount == 0) {
                LogEx.e(getClass().getName(), "单品促销策略数量设置错误不该为0", typeA.getProductID(), typeA.getSalePromotionID(), typeA.getProductCount());
                continue;
            }
            // count / threshold truncated to an int is 0 exactly when count is below the
            // threshold.
            if ((int) (count / productCount) == 0) continue;
            if (productCount > bestProductCount) {
                bestItem = typeA;
                bestProductCount = productCount;
            }
        }
        return bestItem;
    }

    /**
     * Clears the manager first, then stores the error list, the header and the lines with their
     * gifts under the current customer ID.
     */
    private void save()
    {
        getOrderManager().clear();

        // Holds at most one "未完成" entry, added as soon as one line has a count of 0 or less. When
        // every count is positive, or there are no lines, the list is empty.
        List<String> errorList = new ArrayList<>();
        for(SaleNoteDetailEntity_TS09 detailEntity : mOrderDetailEntityList)
        {
            if (Utils.obj2int(detailEntity.getCount(), 0) <= 0) {
                errorList.add("未完成");
                break;
            }
        }
        getOrderManager().setErrorList(getCustomerID() ,errorList);

        String saleNumberPrefix;
        // A new order takes the configured serial number as its prefix. An order being modified
        // keeps its own number minus the last two characters.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(modifyOrderNumbder))
            saleNumberPrefix = VSfaConfig.getSerialNumber();
        else
            saleNumberPrefix = modifyOrderNumbder.substring(0, modifyOrderNumbder.length() - 2);
        // The index is fixed at 1, so the suffix is always "01".
        int    currentIndex = 1;

        String orderMark = edtOrderMark.getText().toString();


        //订单交货日期
        if (!TextUtils.isEmpty(stringOrderDate))
            try
            {
                Calendar calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", stringOrderDate);
                stringOrderDate = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS",calendar);
            }
            catch (ParseException e)
            {
                LogEx.e(OrderFragment_JML.class.getSimpleName(), e);
            }

        SaleNoteEntity_MS31 orderEntity = getOrderEntity(null, saleNumberPrefix, currentIndex);
        orderEntity.setRemark(orderMark);

        // TotalSum adds each line's amount; gift lines are added after this and are not in the
        // total. Each line also gets the new order's TID, which is regenerated on every save.
        for (SaleNoteDetailEntity_TS09 item : mOrderDetailEntityList) {
            // The string form is rewritten on each pass, so after the loop it holds the full sum.
            // Example: amounts "50" and "12.5" give "62.5".
            orderEntity.TotalSum += Utils.obj2double(item.getAmount(), 0);

            orderEntity.setTotalSum("" + orderEntity.TotalSum);
            item.setSaleNoteID(orderEntity.getTID());
        }


        int productCount = mOrderDetailEntityList.size();
        // The manager gets its own list object, but the line entities inside it are the same ones
        // still being edited. Each gift line follows the line of the product that earned it.
        List<SaleNoteDetailEntity_TS09> tempEntitys = new ArrayList<>(productCount);

        for(SaleNoteDetailEntity_TS09 item : mOrderDetailEntityList) {
            tempEntitys.add(item);
            // The lookup uses the line's product ID, the key addPromotionProduct stored the gift
            // under. Gifts of products whose line was deleted are not picked up.
            SaleNoteDetailEntity_TS09 giftEntity = mProductIdAndPromotionOrderDetailEntityMap.getParcelable(item.getProductID());
            if (giftEntity != null) {
                giftEntity.setSaleNoteID(orderEntity.getTID());
                tempEntitys.add(giftEntity);
            }
        }

        // Header and lines are stored under the same customer ID that restoreFromLastHistory
        // reads.
        getOrderManager().setOrderEntity(getCustomerID(), orderEntity);

        getOrderManager().setOrderDetailEntityList(getCustomerID(), tempEntitys);
    }


    //恢复上次保存的订单明细
    private void restoreFromLastHistory() {
        // Reads back what save stored for this customer, if anything. Gift lines are dropped and
        // recomputed by addPromotionProduct from the current promotions and counts. Other lines
        // get new TIDs and are appended in saved order. Each restored product also goes into the
        // dialog's checked set as a minimal ProductEntity holding only TID and name.
        OrderManager_JML orderManager = getOrderManager();
        SaleNoteEntity_MS31 orderEntity = orderManager.getMS31OrderEntity(getCustomerID());
        if (orderEntity != null) stringOrderMark = orderEntity.getRemark();

        List<SaleNoteDetailEntity_TS09> detailList = orderManager.getOrderDetailEntityList(getCustomerID());
        if (detailList == null) return;
        for (SaleNoteDetailEntity_TS09 item : detailList) {
            if (!"02".equals(item.getUseTypeKey())) {
                item.setTID(RandomUtils.getRrandomUUID());//重新生成明细ID
                mOrderDetailEntityList.add(item);
                ProductEntity productEntity = new ProductEntity();
                productEntity.setTID(item.getProductID());
                productEntity.setProductName(item.getProduct());
                mLastDialogCheckedProductEntitys.put(item.getProductID(), productEntity);
                addPromotionProduct(item.getProductID(), item.getUnit(), Utils.obj2int(item.getCount(), 0));
            } else {
                isLostPromotion = true;
            }
        }
    }
    //初始化数据
    private void initData() {
        // Orderable products come from the product DAO, filtered by this customer and by its
        // product and price groups.
        List<ProductEntity> mListProduct = new ProductEntity.ProductEntityDao(getActivity()).getCouldOrderProductList(
                getCustomerID(), getCustomerEntity().getProductCustomerGroupID(), getCustomerEntity().getPriceCustomerGroupID());
        mProductEntityList = mListProduct;

        mProductIdAndEntityMap = new HashMap<String, ProductEntity>(mProductEntityList.size());
        for (ProductEntity productEntity : mProductEntityList) {
            mProductIdAndEntityMap.put(productEntity.getTID(), productEntity);
        }
        // The scalar looked up for this customer is passed to each of the four promotion DAOs
        // below, as text with null turned into "".
        String sql = TextUtils.valueOfNoNull(DBHelper.getScalar(R.string.sql_getOrigIDByCustomerId, new Object[]{getCustomerID()}));

        //促销策略
        List<MS66_SalePromotionEntity> orderPromotionEntityList = new MS66_SalePromotionEntity.DAO(getActivity()).getEntityList(sql);
        for (MS66_SalePromotionEntity promotionEntity : orderPromotionEntityList) {
            mPromotionIdAndEntityMap.put(promotionEntity.getTID(), promotionEntity);
        }
        //单品促销策略
        List<MS66_SalePromotionEntity.TypeA> typeAList = new MS66_SalePromotionEntity.TypeA.DAO(getActivity()).getEntityList(sql);
        for (MS66_SalePromotionEntity.TypeA typeA : typeAList) {
            // Only one TypeA is kept per promotion ID, the last one loaded, while the per-product
            // lists keep every TypeA in load order.
            mPromotionIdAndTypeAEntityMap.put(typeA.getSalePromotionID(), typeA);
            List<MS66_SalePromotionEntity.TypeA>orderEntities = mProductIdAndTypeAEntityMap.get(typeA.getProductID());
            if (orderEntities == null) {
                orderEntities = new ArrayList<MS66_SalePromotionEntity.TypeA>();
                mProductIdAndTypeAEntityMap.put(typeA.getProductID(), orderEntities);
            }
            orderEntities.add(typeA);
        }
        //特价策略
        List<MS66_SalePromotionEntity.TypeB> typeBList = new MS66_SalePromotionEntity.TypeB.DAO(getActivity()).getEntityList(sql);
        for (MS66_SalePromotionEntity.TypeB typeB : typeBList) {
            mPromotionIdAndTypeBEntityMap.put(typeB.getSalePromotionID(), typeB);
        }
        //赠送策略
        List<MS66_SalePromotionEntity.WayA> wayAList = new MS66_SalePromotionEntity.WayA.DAO(getActivity()).getEntityList(sql);
        for (MS66_SalePromotionEntity.WayA wayA : wayAList) {
            // Only one WayA per promotion ID survives, the last one loaded. addPromotionProduct
            // and both getPromotionInfo methods read this map.
            mPromotionIdAndWayAEntityMap.put(wayA.getSalePromotionID(), wayA);
        }

    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Shows or hides the scan panel along with the checkbox.
        if(buttonView.getId() == R.id.ckbScanExpanded)
        {
            getView().findViewById(R.id.linearLayoutScan).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * Builds a regular line ("01") with a new TID; the amount is count × price. For example, 3 ×
     * 4.5 gives 13.5, formatted by getPrice. OnMultiProductItemSelected also uses it, with count
     * 0.
     */
    public SaleNoteDetailEntity_TS09 setOrderdetailEntity(ProductEntity productEntity,int count,double dPrice){

        SaleNoteDetailEntity_TS09 originItem = new SaleNoteDetailEntity_TS09();
        originItem.setTID(RandomUtils.getRrandomUUID());
        originItem.setIsDelete("0");
        originItem.setOrderID(null);

        originItem.setProductID(productEntity.getTID());
        originItem.setProduct(productEntity.getProductName());
        originItem.setUnit(productEntity.getProductUnit());
        originItem.setSpec(productEntity.getSpec());

        originItem.setCount(NumberFormatUtils.getInt(count));
        originItem.setPrice(NumberFormatUtils.getPrice(dPrice));

        originItem.setAmount(NumberFormatUtils.getPrice(count * dPrice));
        originItem.setUseTypeKey("01");

        return originItem;
    }
    //折扣变更后重新计算
    @Override
    public void onChangeNumberListener(String edtInfo) {
        // The dialog's text is stored as is; refreshNewStatusInfo parses it.
        StringOrderDisCount = edtInfo;
        refreshNewStatusInfo();
    }
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        Double price,minPrice,maxPrice;
        int count;



        switch (id) {
            case R.id.edtOrderDate:
                // A picked date before today is replaced by today with a toast, and a date that
                // fails to parse also becomes today.
                DateTimePicker2 picker2 = new DateTimePicker2(getActivity(), new DateTimePicker2.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePicked(Calendar orderDateCalendar, String orderDateString) {
                        String currentDate = VSfaInnerClock.getCurrentYMD3();
                        try {
                            Calendar selectedDateCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", orderDateString);
                            Calendar currentDateCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", currentDate);
                            if (selectedDateCalendar.before(currentDateCalendar)) {
                                stringOrderDate =  currentDate;
                                ToastEx.makeTextAndShowShort("发货时间不能早于今日");
                            } else {
                                stringOrderDate = orderDateString;
                            }
                        } catch (ParseException e) {
                            LogEx.e(OrderFragment.class.getSimpleName(), e);
                            stringOrderDate = currentDate;
                        }


                    }
                });
                picker2.setCalendarStringPattern("yyyy-MM-dd").setCalendarStringValue(stringOrderDate).setPickerType(DateTimePicker2.DateTimePickerType.Date).show();
                break;
            case R.id.im_scan:
                // The watchers are detached so that setting the scanned code in onActivityResult
                // does not clear the input area.
                edtCode.removeTextChangedListener(code);
                edtName.removeTextChangedListener(name);
                QrScanHelper.startForResult(this, 1);
                break;
            case R.id.btnAllProduct://列表按钮
                showCheckedDialog();
                break;

            case R.id.btnCancel://删除按钮

                if ((mSelectedItem == null) || (mSelectedDetailItem == null)) //没有选项，不能删除
                    return;
                MessageUtils.showQuestionMessageBox(getActivity(), R.string.info_ensure_delete,R.string.label_cancel,null,R.string.label_sure,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the line. Its gift entry stays in the map, but save only
                        // collects gifts for lines still in the list, so the gift is not saved.
                        // The product is also unchecked for the next dialog.
                        mOrderDetailEntityList.remove(mSelectedDetailItem);
                        mAdapter.refresh();

                        mLastDialogCheckedProductEntitys.remove(mSelectedDetailItem.getProductID());
                        mButtonDelete.setVisibility(View.GONE);
                        refreshNewStatusInfo();
                        resetInputArea();
                    }
                });
                return;

            case R.id.btnConfirm://提交按钮数量、单价
                // The checks run in order: price is parsed, then checked against its range or list
                // price, then count is parsed. A product without a line gets a new line only when
                // its count is above zero. A line whose product is no longer orderable is not
                // edited, as it has no prices to check against.
                if (mSelectedItem != null) {
                    price = Utils.obj2double(edtPrice.getText().toString(), -1);
                    if (price == -1) {
                        edtPrice.setSelection(edtPrice.length());
                        edtPrice.requestFocus();
                        ToastEx.makeTextAndShowLong(getActivity().getString(R.string.info_count_error, Integer.MAX_VALUE));
                        return;
                    }else {
                        minPrice = Utils.obj2double(mSelectedItem.getNewMinPrice(), 0);
                        maxPrice = Utils.obj2double(mSelectedItem.getNewMaxPrice(), 0);
                        if (maxPrice != 0 && minPrice != 0) {
                            if (price < minPrice) {
                                ToastEx.makeTextAndShowLong(getString(R.string.info_can_not_lower_minPrice, minPrice));
                                return;
                            }

                            if (price > maxPrice) {
                                ToastEx.makeTextAndShowLong(getString(R.string.info_can_not_biger_maxPrice, maxPrice));
                                return;
                            }
                        } else if (!(price == Utils.obj2double(mSelectedItem.getNewPrice(), 0) )) {
                            ToastEx.makeTextAndShowLong(getString(R.string.info_count_can_not_change_price));
                            edtPrice.setText(mSelectedItem.getNewPrice());
                            return ;
                        }
                    }

                    count = Utils.obj2int(edtCount.getText().toString(),-1);
                    if(count == -1) {
                        edtCount.setSelection(edtCount.length());
                        edtCount.requestFocus();
                        ToastEx.makeTextAndShowLong(getString(R.string.info_error));
                        return;
                    }

                    if(mSelectedDetailItem != null){
                        mSelectedDetailItem.setPrice(NumberFormatUtils.getPrice(price));
                        mSelectedDetailItem.setCount("" + count);
                        mSelectedDetailItem.setAmount( NumberFormatUtils.getPrice(price * count));
                        addPromotionProduct(mSelectedItem.getTID(), mSelectedItem.getProductUnit(), count);
                        //region 重新绘制ListView
                        mAdapter.refresh();
                        //endregion
                        //region 订单金额更新；清空编辑区
                        refreshNewStatusInfo();
                        resetInputArea();
                        //endregion
                        if (mLastPosition != -1 && mLastPosition + 1 < mAdapter.getCount() ) {
                            // Steps to the next row. A null view is passed, so only the adapter's
                            // highlight marks that row.
                            listView.smoothScrollToPosition(mLastPosition + 1);
                            onItemClick(listView, null, mLastPosition + 1, -1L);
                        } else {
                            // Otherwise, if any line still has count 0, row 0 is selected and
                            // onItemClick sets mLastPosition to 0. When every count is positive,
                            // nothing is selected.
                            mLastPosition = -1;
                            for (SaleNoteDetailEntity_TS09 origina : mAdapter.getOriginaItems()) {
                                if (Utils.obj2int(origina.getCount(),0) == 0){
                                    listView.smoothScrollToPosition(mLastPosition + 1);
                                    onItemClick(listView, null, mLastPosition + 1, -1L);
                                    break;
                                }
                            }
                        }
                        return;
                    }

                    // Only a positive count creates a line.
                    if (count <= 0) {
                        ToastEx.makeTextAndShowLong(R.string.info_count_can_not_smaller_zero);
                        return;
                    }

                   if (mSelectedItem == null) return;


                   // A line created by confirm is appended at the end, unlike dialog picks, which
                   // go in front.
                   mOrderDetailEntityList.add(setOrderdetailEntity(mSelectedItem,count,price));
                    addPromotionProduct( mSelectedItem.getTID(),  mSelectedItem.getProductUnit(),  count);
                    mAdapter.refresh();
                    refreshNewStatusInfo();
                    resetInputArea();
                    mLastPosition = -1;
                    for (SaleNoteDetailEntity_TS09 origina : mAdapter.getOriginaItems()){
                        if (Utils.obj2int(origina.getCount(),0) == 0){
                            listView.smoothScrollToPosition(mLastPosition + 1);
                            onItemClick(listView, null, mLastPosition + 1, -1L);
                            break;
                        }
                    }
                }
            break;
            case R.id.txvOrderDisCount:
                // The dialog gets the discount text, a base amount and the current total. The base
                // amount is the pre-discount total while a discount is set, and the current total
                // otherwise. The result comes back in onChangeNumberListener.
                OrderDisCountDialog moneyDialog = new OrderDisCountDialog(getActivity(),this);
                moneyDialog.setLastEditTextValue(StringOrderDisCount);
                if(Utils.obj2int(StringOrderDisCount,0)!=0)
                    moneyDialog.setLastAmount(discountToatlAmount);
                else
                    moneyDialog.setLastAmount(totalAmount);

                moneyDialog.setLastDisCountAmount(totalAmount);

                moneyDialog.show();
                break;
                default:
                break;
        }
    }
    @Override
    public void onSave() {
        // onPageUnSelected and onSaveInstanceState also run save, so leaving the page or saving
        // state stores the current lines as well.
        save();
    }

    @Override
    public void onPageUnSelected()
    {
        save();//离开页面时保存
    }
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        onSave();
        super.onSaveInstanceState(outState);
    }
    //定位当前点中项
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l)
    {
        // Serves both autocomplete dropdowns and the order list, and confirm calls it with a null
        // view. The watchers are removed first so that setContent's setText calls do not clear the
        // fields; they come back only when a field gains focus again.
        if (lastView != null)
            lastView.setBackgroundResource(R.color.items_bg_color);
        if (view != null)
            view.setBackgroundResource(R.color.groups_bg_color);

        edtCode.removeTextChangedListener(code);
        edtName.removeTextChangedListener(name);
        //选中项
        if (parent.getId() != R.id.listView1) {
                // A dropdown pick yields a ProductEntity. Its line, if any, is looked up by
                // product ID, and the delete button hides when there is no line.
                mSelectedItem = (ProductEntity) parent.getAdapter().getItem(position);//取出这一行数据实体
                mSelectedDetailItem = getSelectedOrderDetailItem(mSelectedItem);
                setContent(mSelectedItem, mSelectedDetailItem);
            if (mSelectedDetailItem == null)
                mButtonDelete.setVisibility(View.GONE);
        } else {
            // A list row yields a line. Its product is then looked up, and is null when the
            // product is not orderable, which empties the input area.
            mSelectedDetailItem = (SaleNoteDetailEntity_TS09) parent.getAdapter().getItem(position);
            mSelectedItem = getSelectedProductEntity(mSelectedDetailItem);
            setContent(mSelectedItem, mSelectedDetailItem);
            mLastPosition = position;
            mButtonDelete.setVisibility(View.VISIBLE);
        }

        lastView = view;

        //region 重新绘制ListView
        mAdapter.refresh();
        //endregion
    }

    //获取商品对应的订单明细
    private SaleNoteDetailEntity_TS09 getSelectedOrderDetailItem(ProductEntity productEntity)
    {
        // Returns the first line with the product's ID, or null for a null product or an empty
        // list.
        if ((mOrderDetailEntityList != null) && (productEntity != null) && (mOrderDetailEntityList.size() > 0)) {
            final String productId = productEntity.getTID();
            for (SaleNoteDetailEntity_TS09 originItem : mOrderDetailEntityList) {
                if (originItem.getProductID().equals(productId)) {
                    return originItem;
                }
            }
        }
        return null;
    }
    //将选中的商品显示到输入区
    private void setContent(ProductEntity selectedItem, SaleNoteDetailEntity_TS09 selectedDetailItem)
    {
        // A null product, such as one for a line whose product is not in mProductEntityList, just
        // empties the fields.
        if (selectedItem == null) {
            emptyInputArea();
            return;
        }
        edtCode.setText(selectedItem.getBarCode());
        edtCode.setSelection(edtCode.length());
        edtCode.dismissDropDown();

            edtName.setText(String.format("%s%s", selectedItem.getProductName(), TextUtils.valueOfNoNull(selectedItem.getSpec())));
            edtName.setSelection(edtName.length());
            edtName.dismissDropDown();
            edtName.dismissDropDown();
            txvUnit.setText(TextUtils.valueOfNoNull(selectedItem.getProductUnit()));
            // An existing line shows its own price; otherwise the product's list price is shown.
            edtPrice.setText(selectedDetailItem == null ? NumberFormatUtils.getPrice(selectedItem.getNewPrice()) : NumberFormatUtils.getPrice(selectedDetailItem.getPrice()));

        // A count of 0 shows as an empty field rather than "0".
        if (selectedDetailItem == null || Utils.obj2int(selectedDetailItem.getCount(), 0) == 0)
            edtCount.setText("");
        else
            edtCount.setText(NumberFormatUtils.getInt(selectedDetailItem.getCount()));
        edtCount.setSelection(edtCount.length());
        edtCount.requestFocus();

        //自动软键盘
        if (selectedDetailItem != null)
            requestAutoShowSoft();

        // The panel lists every promotion of the product, while a list row shows only the
        // promotion that applied.
        List<MS66_SalePromotionEntity.TypeA> typeAList = mProductIdAndTypeAEntityMap.get(selectedItem.getTID());//该商品参与的单品促销
        if (typeAList != null && typeAList.size() != 0) {
            txvPromotionInfo.setText(getPromotionInfo(selectedItem.getProductUnit(), typeAList));
            mLinearLayoutPromotion.setVisibility(View.VISIBLE);
        } else {
            mLinearLayoutPromotion.setVisibility(View.GONE);
        }

    }

    //endregion Fragement的生命周期相关事件

}
