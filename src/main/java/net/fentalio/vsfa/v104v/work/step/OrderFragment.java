/*
 * Edits one customer's sales order on a work page. The user picks products by barcode, by name, by
 * QR scan or from a multi-select dialog, sets count and price in an input area, and each product
 * becomes an order detail row in a list. initData loads orderable products and promotion tiers,
 * and restoreFromLastHistory reloads the draft from OrderManager; both run before the views are
 * built. Count edits and confirms recompute one promotion gift row per product and the discounted
 * total. save splits the rows into order headers by dealer and hands headers and rows, with each
 * gift placed after its product, back to OrderManager.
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
import java.util.Iterator;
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
import net.fentalio.vsfa.v002v.entity.MS30_Order;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.TS08_OrderDetailEntity;
import net.fentalio.vsfa.v003v.component.ProductListDialog;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v104v.work.ProductBarCodeAdapter;
import net.fentalio.vsfa.v104v.work.ProductNameAdapter;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v104v.work.entity.MS66_SalePromotionEntity;

/**
 * The fragment is its own listener for item clicks from both autocomplete fields and the list,
 * button clicks, the scan toggle, the product dialog result, the discount dialog result and edits
 * of the count field. The pair mSelectedItem and mSelectedDetailItem ties the input area to the
 * list.
 */
public class OrderFragment extends WorkBaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ProductListDialog.OnMultiProductItemSelectListener, OrderDisCountDialog.OnChangeNumberListener, TextWatcher {
    /**
     * Visible only while an existing row is selected: list clicks and the dialog result show it,
     * and deleting a row or picking a product that has no row hides it.
     */
    private Button mButtonDelete;
    /**
     * Holds regular ("01") rows in display order. The adapter wraps this same list, so every add
     * or remove is followed by mAdapter.refresh(). Gift rows never enter this list.
     */
    protected final List<TS08_OrderDetailEntity> mOrderDetailEntityList = new ArrayList<TS08_OrderDetailEntity>();
    /**
     * Maps catalog product TID to its entity. save uses it to find each row's dealer, and
     * restoreFromLastHistory uses it to find units.
     */
    protected Map<String, ProductEntity> mProductIdAndEntityMap;
    private List<ProductEntity> mProductEntityList;
    /**
     * Holds the row of the selected product, or null when that product has no row yet. In that
     * case Confirm appends a new row instead of updating one.
     */
    private TS08_OrderDetailEntity mSelectedDetailItem;
    /**
     * Holds the catalog product shown in the input area. Confirm does nothing while this is null.
     */
    private ProductEntity mSelectedItem;
    private AutoCompleteTextView edtCode;
    private AutoCompleteTextView edtName;
    private TextView txvUnit;
    private EditText edtCount;
    private EditText edtPrice;

    private InnerListViewAdapter mAdapter;
    private ListView listView;
    /**
     * Holds the row view highlighted by the last item click, so the next click can restore its
     * normal background.
     */
    private View lastView;

    /**
     * Stored as yyyy-MM-dd while editing. save rewrites it in the yyyy-MM-dd HH:mm:ss SSS pattern
     * before putting it on the headers.
     */
    protected String stringOrderDate;
    protected String stringOrderMark;
    /**
     * Holds the discount as a percentage string, for example "90" for 90% of the total. Empty or
     * zero means no discount.
     */
    protected String StringOrderDisCount;
    protected EditText edtOrderMark;
    private TextView txvOrderDisAmount;

    /**
     * When non-blank, save keeps this number minus its last two characters as the order number
     * prefix.
     */
    protected String modifyOrderNumbder;
    /**
     * When non-blank, new headers reuse this visit record instead of the current one.
     */
    protected String modifyOrderVisitRecordID;

    /**
     * A Bundle used as a map from product ID to that product's single gift row.
     * addPromotionProduct replaces the entry and restoreFromLastHistory fills it.
     */
    protected final Bundle mProductIdAndPromotionOrderDetailEntityMap = new Bundle();
    /**
     * Maps product ID to the text of the winning tier, and getView reads it for the row. A product
     * has an entry only while it earns a gift.
     */
    protected final Bundle mProductIdAndPromotionInfoMap = new Bundle();
    /**
     * Maps product ID to every TypeA tier of that product, in load order, which is what
     * getBestPromotionType picks from.
     */
    protected final Map<String, List<MS66_SalePromotionEntity.TypeA>> mProductIdAndTypeAEntityMap = new HashMap<>();
    protected final Map<String, MS66_SalePromotionEntity> mPromotionIdAndEntityMap = new HashMap<>();
    /**
     * Keeps one gift strategy per promotion ID. When several share an ID, the last one loaded
     * wins.
     */
    protected final Map<String, MS66_SalePromotionEntity.WayA> mPromotionIdAndWayAEntityMap = new HashMap<>();
    /**
     * Also last-wins per promotion ID. restoreFromLastHistory uses it to map a saved gift row back
     * to its product.
     */
    protected final Map<String, MS66_SalePromotionEntity.TypeA> mPromotionIdAndTypeAEntityMap = new HashMap<>();
    protected final Map<String, MS66_SalePromotionEntity.TypeB> mPromotionIdAndTypeBEntityMap = new HashMap<>();
    /* 商品选择对话框中已勾选商品信息的map */
    protected Map<String, ProductEntity> mLastDialogCheckedProductEntitys = new HashMap<>();
    private View mLinearLayoutPromotion;
    private TextView txvPromotionInfo;
    /**
     * Set when a restored gift row names a promotion that is no longer loaded; that row is
     * dropped.
     */
    protected boolean isLostPromotion = false;
    private OrderManager mOrderManager;

    /**
     * Attached to edtCode only while it has focus, so the setText calls made by setContent and the
     * scan flow do not fire it. Typing a code clears the other inputs.
     */
    private final TextWatcher code = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is dropped only when both halves are set and the typed text differs
            // from the product's barcode. Retyping the same code keeps it.
            if (mSelectedItem != null && mSelectedDetailItem != null) {
                if (!mSelectedItem.getBarCode().equals(s.toString())) {
                    mSelectedItem = null;
                    mSelectedDetailItem = null;
                }
            }
            // Clears every other input, because the shown name, unit, price and count belong to
            // the old code.
            edtName.setText(null);
            edtCount.setText(null);
            txvUnit.setText(null);
            edtPrice.setText(null);
            mLinearLayoutPromotion.setVisibility(View.GONE);
            txvPromotionInfo.setText(null);
        }
    };

    /**
     * Mirror of the code watcher for edtName, attached only while that field has focus. It
     * compares the text against name plus spec, the text setContent writes.
     */
    private final TextWatcher name = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mSelectedItem != null && mSelectedDetailItem != null) {
                if (!(TextUtils.valueOfNoNull(mSelectedItem.getProductName()) +
                        TextUtils.valueOfNoNull(mSelectedItem.getSpec())).equals(s.toString())) {
                    mSelectedItem = null;
                    mSelectedDetailItem = null;
                }
            }
            edtCode.setText(null);
            edtCount.setText(null);
            txvUnit.setText(null);
            edtPrice.setText(null);
            mLinearLayoutPromotion.setVisibility(View.GONE);
            txvPromotionInfo.setText(null);
        }
    };
    /**
     * Holds the total shown on screen, which is after the discount when one is set.
     * refreshNewStatusInfo rebuilds it.
     */
    private double totalAmount = 0.00;
    /**
     * Holds the total before the discount. refreshNewStatusInfo updates it only when a discount is
     * set, and the discount dialog reads it as the base amount.
     */
    private double discountToatlAmount = 0.00;

    /* 根据下单类型，判断是并单还是多单 */
    private int mDealerCount = -1;
    /**
     * Holds the list position of the last row picked from the list, or -1 when none; Confirm uses
     * it to step to the next row.
     */
    private int mLastPosition = -1;

    /**
     * Replaces the remembered dialog checks with the new set. Each checked product that has no row
     * yet gets one with count 0 and catalog price, inserted at the top in the map's iteration
     * order. Existing rows, including those of unchecked products, are left alone. The first row
     * is then selected.
     */
    @Override
    public void OnMultiProductItemSelected(Map<String, ProductEntity> checkedProfuctNumbers) {
        this.mLastDialogCheckedProductEntitys.clear();
        this.mLastDialogCheckedProductEntitys.putAll(checkedProfuctNumbers);
        ArrayList<ProductEntity> productEntityList = new ArrayList<ProductEntity>(checkedProfuctNumbers.values());
        Iterator<ProductEntity> iterator = productEntityList.iterator();
        // Starts at -1 so the first new row goes to position 0 and the second to 1. New rows keep
        // their relative order ahead of the older rows.
        int index = -1;
        while (iterator.hasNext()) {
            ProductEntity productEntity = iterator.next();
            if (getSelectedOrderDetailItem(productEntity) == null) {
                index++;
                mOrderDetailEntityList.add(index, setOrderdetailEntity(productEntity, 0, Utils.obj2double(productEntity
                        .getNewPrice(), 0)));
            }
        }
        mAdapter.refresh();
        refreshNewStatusInfo();
        // Selects row 0 whenever the list is not empty, even if no row was added, which needs the
        // adapter refreshed first.
        if (mAdapter.getCount() > 0) {
            mSelectedDetailItem = mAdapter.getItem(0);
            mSelectedItem = getSelectedProductEntity(mSelectedDetailItem);
            mLastPosition = 0;
            setContent(mSelectedItem, mSelectedDetailItem);
            mButtonDelete.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Recomputes the gift row and promotion text for one product after its count changes. The
     * winning tier gives wayA's count once for every full tier threshold bought. Each failed
     * lookup or parse logs and returns, leaving the product with no gift.
     */
    private void addPromotionProduct(String productId, String product_unit, int productCountThatDealerBought) {
        // Clearing first means a lower count, a zero count or any early return leaves no stale
        // gift behind.
        mProductIdAndPromotionOrderDetailEntityMap.remove(productId);
        mProductIdAndPromotionInfoMap.remove(productId);

        if (productCountThatDealerBought == 0) {
            return;
        }
        List<MS66_SalePromotionEntity.TypeA> typeAItems = mProductIdAndTypeAEntityMap.get(productId);
        if (typeAItems == null || typeAItems.size() == 0) {
            return;
        }
        MS66_SalePromotionEntity.TypeA bestTypeA = getBestPromotionType(productCountThatDealerBought, typeAItems);

        if (bestTypeA == null) {
            return;
        }

        // Example: with a 10-unit tier and 25 bought, multibyNumber is 25 / 10 = 2.
        int productCount_GiveBestTypeA = Utils.obj2int(bestTypeA.getProductCount(), -1);
        int multibyNumber = productCountThatDealerBought / productCount_GiveBestTypeA;
        if (multibyNumber <= 0) {
            return;
        }

        //前面最大的TypeA找到了
        MS66_SalePromotionEntity.WayA wayA = mPromotionIdAndWayAEntityMap.get(bestTypeA.getSalePromotionID());
        if (wayA == null) {
            LogEx.e(getClass().getName(), "单品促销找不到WayA赠送策略", productId, bestTypeA.getSalePromotionID());
            return;
        }

        // With the example above and a WayA of 3 units, the gift row gets 2 * 3 = 6 units.
        int wayA_productNumber = Utils.obj2int(wayA.getProductCount(), -1);
        if (wayA_productNumber == -1) {
            LogEx.e(getClass().getName(), "WayA赠品策略数量转换int失败", productId, wayA.getSalePromotionID(), wayA.getProductCount());
            return;
        }

        if (wayA_productNumber == 0) {
            LogEx.e(getClass().getName(), "WayA赠品策略数量设置错误不该为0", productId, wayA.getSalePromotionID(), wayA.getProductCount());
            return;
        }

        // Wage is the extra price per gift unit, and 0 means free. -1 is the parse-failure marker,
        // so a wage of exactly -1 is also rejected.
        double wage = Utils.obj2double(wayA.getWage(), -1);
        if (wage == -1) {
            LogEx.e(getClass().getName(), "WayA赠品价格转换double失败", productId, wayA.getSalePromotionID(), wayA.getWage());
            return;
        }

        TS08_OrderDetailEntity entity = new TS08_OrderDetailEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setOrderID(null);
        entity.setProductID(wayA.getProductID());
        entity.setProductName(wayA.getProductName());
        entity.setProductUnit(wayA.getProductUnit());
        entity.setSpec(wayA.getSpec());
        // Sum is wage times the gift count, for example 6 units at 0.5 gives 3.00.
        entity.setCount(NumberFormatUtils.getInt(multibyNumber * wayA_productNumber));
        entity.setPrice(NumberFormatUtils.getPrice(wage));
        entity.setSum(NumberFormatUtils.getPrice(wage * multibyNumber * wayA_productNumber));

        // "02" marks a gift row. restoreFromLastHistory and the "01" of setOrderdetailEntity rely
        // on this split.
        entity.setUseTypeKey("02");
        entity.setSalePromotionID(bestTypeA.getSalePromotionID());

        // The key is the bought product's ID, not the gift's, so save can place this row right
        // after its product row.
        mProductIdAndPromotionOrderDetailEntityMap.putParcelable(productId, entity);

        mProductIdAndPromotionInfoMap.putString(productId, getPromotionInfo(product_unit, bestTypeA));
    }

    /**
     * Runs on every edit of the count field. It writes price, count and sum straight into the
     * selected row and recomputes gift and total, so the list updates without pressing Confirm.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Non-empty text that does not parse as an int is cleared. The clear fires this method
        // again with empty text, which counts as 0.
        if ((!TextUtils.isEmptyOrOnlyWhiteSpace(s.toString())) && Utils.obj2int(s.toString(), -1) == -1) {
            edtCount.setText(null);
            edtPrice.setSelection(edtPrice.length());
            ToastEx.makeTextAndShowLong(this.getActivity().getString(R.string.info_count_error, Integer.MAX_VALUE));
            return;
        }
        // Empty text counts as 0 here, while Confirm treats it as an error.
        int productCount = Utils.obj2int(s.toString(), 0);
        Double productPrice = Utils.obj2double(edtPrice.getText().toString(), -1);
        // Nothing is written while the price is empty, which also covers the moment setContent
        // fills count before price.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(edtPrice.getText().toString())) {
            return;
        }
        // Only an existing row is updated. A product with no row yet waits for Confirm to append
        // it.
        if (mSelectedDetailItem != null && mSelectedItem != null) {
            mSelectedDetailItem.setPrice(NumberFormatUtils.getPrice(productPrice));
            mSelectedDetailItem.setCount("" + productCount);
            mSelectedDetailItem.setSum(NumberFormatUtils.getPrice(productPrice * productCount));
            addPromotionProduct(this.mSelectedItem.getTID(), mSelectedItem.getProductUnit(), productCount);
            mAdapter.refresh();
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
     * Each setText fires the code or name watcher only if that watcher is currently attached.
     */
    private void emptyInputArea() {
        edtCode.setText(null);
        edtName.setText(null);
        txvUnit.setText(null);
        edtPrice.setText(null);
        edtCount.setText(null);
        mLinearLayoutPromotion.setVisibility(View.GONE);
        txvPromotionInfo.setText(null);
    }


    /**
     * Returns the first catalog product whose barcode equals the text exactly, or null.
     */
    private ProductEntity getBarCodeMatchingProduct(String barcode) {
        for (ProductEntity p : mProductEntityList) {
            if (p.getBarCode().equals(barcode)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Picks the tier with the largest threshold that the bought count reaches. Example: with tiers
     * of 5 and 10, buying 12 picks 10 and buying 7 picks 5. Tiers with an unparsable or zero
     * threshold are logged and skipped. With no reachable tier it returns null.
     */
    private MS66_SalePromotionEntity.TypeA getBestPromotionType(int productCountThatDealerBought, List<MS66_SalePromotionEntity.TypeA> typeAItems) {
        //遍历所有促销活动的TypeA，获取到数量最大的productCount的TypeA
        MS66_SalePromotionEntity.TypeA bestTypeA = null;
        double maxProductCount = 0;
        for (MS66_SalePromotionEntity.TypeA typeA : typeAItems) {
            double productCount = Utils.obj2double(typeA.getProductCount(), -1);
            if (productCount == -1) {
                LogEx.e(getClass().getName(), "单品促销策略数量转换失败", typeA.getProductID(), typeA.getSalePromotionID(), typeA.getProductCount());
                continue;
            }
            if (productCount == 0) {
                LogEx.e(getClass().getName(), "单品促销策略数量设置错误不该为0", typeA.getProductID(), typeA.getSalePromotionID(), typeA.getProductCount());
                continue;
            }
            // The cast truncates, so any count below the threshold gives 0 and skips the tier, for
            // example 7 / 10.0 = 0.7 becomes 0.
            if ((int) (productCountThatDealerBought / productCount) != 0) {
                if (productCount > maxProductCount) {
                    bestTypeA = typeA;
                    maxProductCount = productCount;
                }
            }
        }

        return bestTypeA;
    }

    /**
     * Builds a new order header. index becomes two digits, 1 gives "01" and 12 gives "12",
     * appended to the prefix. Status, source and dates start fresh on every save.
     */
    private MS30_Order getOrderEntity(String dealerID, String orderNumberPrefix, int index) {
        String indexString = index < 10 ? "0" + index : "" + index;
        MS30_Order order = new MS30_Order();
        order.setTID(RandomUtils.getRrandomUUID());
        order.setIsDelete("0");
        // An order under edit keeps its visit record, and a new order uses the current one.
        order.setVisitRecordID(TextUtils.isEmptyOrOnlyWhiteSpace(modifyOrderVisitRecordID) ? getVisitRecordID()
                : modifyOrderVisitRecordID);
        order.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        order.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        order.setCustomerID(getCustomerID());
        order.setCustomerName(getCustomerName());
        order.setOrderNumber(orderNumberPrefix + indexString);
        order.setOrderDate(VSfaInnerClock.getCurrentDateTime4DB());
        order.setOrderSource("1");
        order.setOrderStatusKey("01");
        order.setDealerID(dealerID);
        return order;
    }

    /**
     * Request code 1 is the scan started from the im_scan button. The watchers were removed before
     * the scan, so writing the barcode here leaves the other inputs alone. An unknown barcode
     * stays in the field with nothing selected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            String barcodeString = QrScanHelper.onResult(requestCode, resultCode, data);
            if (barcodeString == null) {
                return;
            }
            // Clears the old product first so a barcode that matches nothing does not leave stale
            // price or count.
            emptyInputArea();
            edtCode.setText(barcodeString);
            ProductEntity entity;
            entity = getBarCodeMatchingProduct(barcodeString);
            if (entity != null) {
                mSelectedItem = entity;
                mSelectedDetailItem = getSelectedOrderDetailItem(mSelectedItem);
                setContent(mSelectedItem, mSelectedDetailItem);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the new percentage from the discount dialog and recomputes the shown total.
     */
    @Override
    public void onChangeNumberListener(String discount) {
        StringOrderDisCount = discount;
        refreshNewStatusInfo();
    }

    /**
     * Shows or hides the scan row as the checkbox toggles.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.ckbScanExpanded:
                getView().findViewById(R.id.linearLayoutScan).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches the page's buttons: discount dialog, product dialog, Confirm, delete, scan and
     * delivery date.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txvOrderDisCount:
                // The dialog gets the current percentage. With a discount it also gets the
                // pre-discount total as the base, and without one it gets the plain total.
                OrderDisCountDialog orderDisCountDialog = new OrderDisCountDialog(getActivity(), this);
                orderDisCountDialog.setLastEditTextValue(StringOrderDisCount);
                if (Utils.obj2int(StringOrderDisCount, 0) != 0) {
                    orderDisCountDialog.setLastAmount(discountToatlAmount);
                } else {
                    orderDisCountDialog.setLastAmount(totalAmount);
                }
                orderDisCountDialog.setLastDisCountAmount(totalAmount);
                orderDisCountDialog.show();
                break;
            case R.id.btnAllProduct:
                showCheckedDialog();
                break;
            case R.id.btnConfirm:
                if (mSelectedItem == null) {
                    break;
                }

                // Unparsable price text turns into -1 and is rejected with focus returned to the
                // field.
                Double price = Utils.obj2double(edtPrice.getText().toString(), -1);
                if (price == -1) {
                    edtPrice.setSelection(edtPrice.length());
                    edtPrice.requestFocus();
                    ToastEx.makeTextAndShowLong(this.getActivity().getString(R.string.info_count_error, Integer.MAX_VALUE));
                    break;
                }

                // When either bound is 0 or unparsable, the price is fixed to the catalog price
                // and a differing entry is reset. Otherwise it must lie in the min to max range
                // inclusive.
                Double MinPrice = Utils.obj2double(mSelectedItem.getNewMinPrice(), 0);
                Double MaxPrice = Utils.obj2double(mSelectedItem.getNewMaxPrice(), 0);
                if (MaxPrice == 0 || MinPrice == 0) {//没设置
                    if (price != Utils.obj2double(mSelectedItem.getNewPrice(), 0)) {
                        ToastEx.makeTextAndShowLong(getString(R.string.info_count_can_not_change_price));
                        edtPrice.setText(mSelectedItem.getNewPrice());
                        break;
                    }
                } else {
                    if (price < MinPrice) {
                        ToastEx.makeTextAndShowLong(getString(R.string.info_can_not_lower_minPrice, MinPrice));
                        break;
                    }
                    if (price > MaxPrice) {
                        ToastEx.makeTextAndShowLong(getString(R.string.info_can_not_biger_maxPrice, MaxPrice));
                        break;
                    }
                }

                // Empty or non-numeric count is rejected. An existing row accepts 0, while a new
                // row below needs more than 0.
                int productCount = Utils.obj2int(edtCount.getText().toString(), -1);
                if (productCount == -1) {
                    edtCount.setSelection(edtCount.length());
                    edtCount.requestFocus();
                    ToastEx.makeTextAndShowLong(getString(R.string.info_error));
                    break;
                }
                // Updates the existing row, then steps to the next row in the list so counts can
                // be entered row by row.
                if (mSelectedDetailItem != null) {
                    mSelectedDetailItem.setPrice(NumberFormatUtils.getPrice(price));
                    mSelectedDetailItem.setCount("" + productCount);
                    mSelectedDetailItem.setSum(NumberFormatUtils.getPrice(price * productCount));
                    addPromotionProduct(this.mSelectedItem.getTID(), mSelectedItem.getProductUnit(), productCount);
                    mAdapter.refresh();
                    refreshNewStatusInfo();
                    resetInputArea();

                    // Steps to the next row when the edited row came from the list and is not the
                    // last one.
                    if (mLastPosition != -1 && mLastPosition + 1 < mAdapter.getCount()) {
                        this.listView.smoothScrollToPosition(mLastPosition + 1);
                        this.onItemClick(listView, null, mLastPosition + 1, -1);
                    } else {
                        // Otherwise, when any row still has count 0, row 0 (mLastPosition + 1 with
                        // mLastPosition at -1) is selected.
                        mLastPosition = -1;
                        Iterator<TS08_OrderDetailEntity> iterator = mAdapter.getOriginaItems().iterator();
                        while (iterator.hasNext()) {
                            TS08_OrderDetailEntity entity = iterator.next();
                            if (Utils.obj2int(entity.getCount(), 0) == 0) {
                                this.listView.smoothScrollToPosition(mLastPosition + 1);
                                this.onItemClick(listView, null, mLastPosition + 1, -1);
                                break;
                            }
                        }
                    }
                } else {
                    // A new row needs a count above 0, so products are never appended at zero
                    // through Confirm.
                    if (productCount <= 0) {
                        ToastEx.makeTextAndShowLong(R.string.info_count_can_not_smaller_zero);
                        break;
                    }
                    if (mSelectedItem == null)
                        break;

                    // The new row goes to the end of the list, unlike dialog picks which go to the
                    // top.
                    mOrderDetailEntityList.add(setOrderdetailEntity(mSelectedItem, productCount, price));
                    addPromotionProduct(this.mSelectedItem.getTID(), mSelectedItem.getProductUnit(), productCount);
                    mAdapter.refresh();
                    refreshNewStatusInfo();
                    resetInputArea();
                    mLastPosition = -1;
                    Iterator<TS08_OrderDetailEntity> iterator = mAdapter.getOriginaItems().iterator();
                    while (iterator.hasNext()) {
                        TS08_OrderDetailEntity entity = iterator.next();
                        if (Utils.obj2int(entity.getCount(), 0) == 0) {
                            this.listView.smoothScrollToPosition(mLastPosition + 1);
                            this.onItemClick(listView, null, mLastPosition + 1, -1);
                            break;
                        }
                    }
                }
                break;
            case R.id.btnCancel:
                if (mSelectedItem == null || mSelectedDetailItem == null) {
                    break;
                }
                // Deletion runs only after the user confirms in the message box. It also unchecks
                // the product for the next dialog. Its entry in the gift Bundle stays, but save
                // only emits gifts whose product still has a row.
                MessageUtils.showQuestionMessageBox(this.getActivity(), R.string.info_ensure_delete, R.string.label_cancel, null, R.string.label_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mOrderDetailEntityList.remove(mSelectedDetailItem);
                        mAdapter.refresh();
                        OrderFragment.this.mLastDialogCheckedProductEntitys.remove(OrderFragment.this.mSelectedDetailItem.getProductID());
                        mButtonDelete.setVisibility(View.GONE);
                        refreshNewStatusInfo();
                        resetInputArea();
                    }
                });
                break;
            case R.id.im_scan:
                // The watchers are detached so the barcode written in onActivityResult does not
                // clear the inputs. Focus changes attach them again.
                edtCode.removeTextChangedListener(code);
                edtName.removeTextChangedListener(name);
                QrScanHelper.startForResult(OrderFragment.this, 1);
                break;
            case R.id.edtOrderDate:
                // A date before today is replaced by today with a short toast. A parse failure is
                // logged and also falls back to today.
                new DateTimePicker2(getActivity(), new DateTimePicker2.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePicked(Calendar fromParseCalendar, String calendarString) {
                        String currentDate = VSfaInnerClock.getCurrentYMD3();
                        try {
                            if (DateTimeUtils.parseAsCalendar("yyyy-MM-dd", calendarString)
                                    .before(DateTimeUtils.parseAsCalendar("yyyy-MM-dd", currentDate))) {
                                stringOrderDate = currentDate;
                                ToastEx.makeTextAndShowShort("发货时间不能早于今日");
                            } else {
                                stringOrderDate = calendarString;
                            }
                        } catch (ParseException e) {
                            LogEx.e(OrderFragment.class.getSimpleName(), e);
                            stringOrderDate = currentDate;
                        }
                    }
                }).setCalendarStringPattern("yyyy-MM-dd")
                        .setCalendarStringValue(stringOrderDate).setPickerType(DateTimePicker2.DateTimePickerType.Date)
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Builds numbered lines, one per tier. A zero wage shows a free gift, otherwise the extra
     * price is shown. A tier without a WayA under the same promotion ID gives no gift in
     * addPromotionProduct and is skipped here.
     */
    private String getPromotionInfo(String product_unit, List<MS66_SalePromotionEntity.TypeA> typeAItems) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < typeAItems.size(); i++) {
            MS66_SalePromotionEntity.TypeA typeA = typeAItems.get(i);
            MS66_SalePromotionEntity.WayA wayA = mPromotionIdAndWayAEntityMap.get(typeA.getSalePromotionID());
            if (wayA == null) continue;
            if (stringBuilder.length() > 0) {
                stringBuilder.append("\n");
            }
            // The tier number comes from the list index, so a skipped tier leaves a gap, for
            // example lines numbered 1 and 3.
            stringBuilder.append(i + 1).append('：').append('满').append(NumberFormatUtils.getInt(typeA.getProductCount()))
                    .append(TextUtils.valueOfNoNull(product_unit));
            if (Utils.obj2double(wayA.getWage(), 0) == 0) {
                stringBuilder.append("，送").append(NumberFormatUtils.getInt(wayA.getProductCount()))
                        .append(TextUtils.valueOfNoNull(wayA.getProductUnit())).append('“').append(wayA.getProductName()).
                        append(TextUtils.valueOfNoNull(wayA.getSpec())).append('”');
            } else {
                stringBuilder.append("，加 ").append(NumberFormatUtils.getPrice(wayA.getWage())).append(" 元，送")
                        .append(NumberFormatUtils.getInt(wayA.getProductCount()))
                        .append(TextUtils.valueOfNoNull(wayA.getProductUnit()))
                        .append('“').append(wayA.getProductName()).append(TextUtils.valueOfNoNull(wayA.getSpec())).append('”');
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Text for one tier, used for the row's promotion line. The caller must pass a tier whose
     * promotion ID has a WayA, as addPromotionProduct does after its lookup.
     */
    protected final String getPromotionInfo(String product_unit, MS66_SalePromotionEntity.TypeA typeA) {
        MS66_SalePromotionEntity.WayA wayA = mPromotionIdAndWayAEntityMap.get(typeA.getSalePromotionID());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("满").append(NumberFormatUtils.getInt(typeA.getProductCount())).append(
                TextUtils.valueOfNoNull(product_unit));
        if (Utils.obj2double(wayA.getWage(), 0) == 0) {
            stringBuilder.append("，送").append(NumberFormatUtils.getInt(wayA.getProductCount())).append(wayA.getProductUnit())
                    .append('“').append(wayA.getProductName()).append(wayA.getSpec()).append('”');
        } else {
            stringBuilder.append("，加 ").append(wayA.getWage()).append(" 元，送")
                    .append(wayA.getProductCount()).append(wayA.getProductUnit())
                    .append('“').append(wayA.getProductName()).append(wayA.getSpec()).append('”');
        }
        return stringBuilder.toString();
    }

    /**
     * Linear search of the rows by product TID. It returns the first match, or null when the
     * product has no row or is null.
     */
    private TS08_OrderDetailEntity getSelectedOrderDetailItem(ProductEntity productEntity) {
        if (mOrderDetailEntityList != null && productEntity != null) {
            if (mOrderDetailEntityList.size() > 0) {
                String id = productEntity.getTID();
                for (TS08_OrderDetailEntity detailEntity : mOrderDetailEntityList) {
                    if (detailEntity.getProductID().equals(id)) {
                        return detailEntity;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reverse lookup, from a row to its catalog product. It returns null when the product is no
     * longer in the orderable list.
     */
    private ProductEntity getSelectedProductEntity(TS08_OrderDetailEntity detailEntity) {
        if (mProductEntityList != null && detailEntity != null) {
            if (mProductEntityList.size() > 0) {
                String id = detailEntity.getProductID();
                for (ProductEntity productEntity : mProductEntityList) {
                    if (productEntity.getTID().equals(id)) {
                        return productEntity;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Default delivery date, the day after the inner clock's current date, formatted yyyy-MM-dd.
     */
    private String getTomorroDate() {
        Calendar cal = VSfaInnerClock.getCurrentCalendar();
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", cal);
    }

    /**
     * Loads the customer's orderable products and indexes them by TID. It then loads promotions,
     * TypeA tiers, TypeB entries and WayA gift strategies for the org ID found for the customer.
     * It must run before restoreFromLastHistory, which looks up both maps.
     */
    private void initData() {
        ProductEntity.ProductEntityDao daoB = new ProductEntity.ProductEntityDao(this.getActivity());
        mProductEntityList = daoB.getCouldOrderProductList(getCustomerID(), this.getCustomerEntity().getProductCustomerGroupID(), this.getCustomerEntity().getPriceCustomerGroupID());
        mProductIdAndEntityMap = new HashMap<>(mProductEntityList.size());
        for (ProductEntity entity : mProductEntityList) {
            mProductIdAndEntityMap.put(entity.getTID(), entity);
        }

        // 促销策略数据
        String instanceOrigID = TextUtils.valueOfNoNull(DBHelper.getScalar(R.string.sql_getOrigIDByCustomerId, new Object[]{getCustomerID()}));
        // Promotions, tiers and gift strategies all use the same org ID, so they come from one
        // consistent set.
        MS66_SalePromotionEntity.DAO salePromotionDao = new MS66_SalePromotionEntity.DAO(getActivity());
        List<MS66_SalePromotionEntity> MS66_SalePromotionEntityList = salePromotionDao.getEntityList(instanceOrigID);
        for (MS66_SalePromotionEntity entity : MS66_SalePromotionEntityList) {
            mPromotionIdAndEntityMap.put(entity.getTID(), entity);
        }

        MS66_SalePromotionEntity.TypeA.DAO typeADao = new MS66_SalePromotionEntity.TypeA.DAO(getActivity());
        List<MS66_SalePromotionEntity.TypeA> typeAItems = typeADao.getEntityList(instanceOrigID);
        for (MS66_SalePromotionEntity.TypeA typeA : typeAItems) {
            mPromotionIdAndTypeAEntityMap.put(typeA.getSalePromotionID(), typeA);
            // Groups tiers per product, keeping load order; a product may have several thresholds.
            List<MS66_SalePromotionEntity.TypeA> list = mProductIdAndTypeAEntityMap.get(typeA.getProductID());
            if (list == null) {
                mProductIdAndTypeAEntityMap.put(typeA.getProductID(), list = new ArrayList<MS66_SalePromotionEntity.TypeA>());
            }
            list.add(typeA);
        }

        MS66_SalePromotionEntity.TypeB.DAO typeBDao = new MS66_SalePromotionEntity.TypeB.DAO(getActivity());
        List<MS66_SalePromotionEntity.TypeB> typeBItems = typeBDao.getEntityList(instanceOrigID);
        for (MS66_SalePromotionEntity.TypeB typeB : typeBItems) {
            mPromotionIdAndTypeBEntityMap.put(typeB.getSalePromotionID(), typeB);
        }

        MS66_SalePromotionEntity.WayA.DAO wayADao = new MS66_SalePromotionEntity.WayA.DAO(getActivity());
        List<MS66_SalePromotionEntity.WayA> wayAItems = wayADao.getEntityList(instanceOrigID);
        for (MS66_SalePromotionEntity.WayA wayA : wayAItems) {
            mPromotionIdAndWayAEntityMap.put(wayA.getSalePromotionID(), wayA);
        }
    }

    /**
     * Built lazily once. The template ID comes from JSON in the fragment arguments, and when that
     * JSON does not give an entity the ID is empty.
     */
    protected final OrderManager getOrderManager() {
        if (mOrderManager == null) {
            String workTemplateEntityJson = getArguments().getString("当前工作模版Entity对应的JSON");
            MS137_WorkTemplateEntity workTemplateEntity = JsonUtils.fromJson(workTemplateEntityJson, MS137_WorkTemplateEntity.class);
            String workTemplateID = workTemplateEntity != null ? workTemplateEntity.getTID() : "";
            mOrderManager = new OrderManager(workTemplateID);
        }
        return mOrderManager;
    }

    /**
     * Order matters: data and draft load first so the adapter, the autocomplete lists and the
     * remark field see them, and refreshNewStatusInfo runs last because it writes to
     * txvOrderDisAmount.
     */
    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initData();
        restoreFromLastHistory();
        // A draft with no delivery date defaults to tomorrow.
        stringOrderDate = TextUtils.isEmpty(stringOrderDate) ? getTomorroDate() : stringOrderDate;
        View v = inflater.inflate(R.layout.work_order, container, false);
        mButtonDelete = (Button) v.findViewById(R.id.btnCancel);
        mButtonDelete.setOnClickListener(this);
        v.findViewById(R.id.btnConfirm).setOnClickListener(this);
        v.findViewById(R.id.btnAllProduct).setOnClickListener(this);
        v.findViewById(R.id.im_scan).setOnClickListener(this);
        ((CheckBox) v.findViewById(R.id.ckbScanExpanded)).setOnCheckedChangeListener(this);

        mLinearLayoutPromotion = v.findViewById(R.id.linearLayoutPromotion);
        txvPromotionInfo = (TextView) v.findViewById(R.id.txvPromotionInfo);
        edtCode = (AutoCompleteTextView) v.findViewById(R.id.edtCode);
        // With a threshold of 1, suggestions appear after the first typed character, filtered by
        // the barcode and name adapters.
        edtCode.setThreshold(1);
        edtCode.setOnItemClickListener(this);
        edtCode.setAdapter(new ProductBarCodeAdapter(this.getActivity(), mProductEntityList));

        edtName = (AutoCompleteTextView) v.findViewById(R.id.edtName);
        edtName.setThreshold(1);
        edtName.setOnItemClickListener(this);
        edtName.setAdapter(new ProductNameAdapter(this.getActivity(), mProductEntityList));

        txvUnit = (TextView) v.findViewById(R.id.txvUnit);
        edtCount = (EditText) v.findViewById(R.id.edtCount);
        // The fragment itself watches the count field, see afterTextChanged.
        edtCount.addTextChangedListener(this);
        edtPrice = (EditText) v.findViewById(R.id.edtPrice);
        // Checks the price when the field loses focus. Out-of-range prices are reset to the
        // nearest bound. Unlike Confirm, a changed fixed price only gets a toast and is not reset.
        edtPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Skips checks and toasts while the activity is closing.
                if (((Activity) v.getContext()).isFinishing()) {
                    return;
                }

                if (!hasFocus) {
                    if (TextUtils.isEmptyOrOnlyWhiteSpace(edtPrice.getText().toString())) {
                        return;
                    }
                    Double price = Utils.obj2double(edtPrice.getText().toString(), -1);
                    if (price == -1) {
                        ToastEx.makeTextAndShowLong(getActivity().getString(R.string.info_count_error, Integer.MAX_VALUE));
                        return;
                    }
                    if (mSelectedItem != null) {
                        Double MinPrice = Utils.obj2double(mSelectedItem.getNewMinPrice(), 0);
                        Double MaxPrice = Utils.obj2double(mSelectedItem.getNewMaxPrice(), 0);
                        if (MaxPrice == 0.00 || MinPrice == 0.00) {//没设置
                            if (price != Utils.obj2double(mSelectedItem.getNewPrice(), 0)) {
                                ToastEx.makeTextAndShowLong(getString(R.string.info_count_can_not_change_price));
                            }
                        } else {
                            if (price < MinPrice) {
                                ToastEx.makeTextAndShowLong(getString(R.string.info_can_not_lower_minPrice, MinPrice));
                                edtPrice.setText(String.valueOf(MinPrice));
                                return;
                            }
                            if (price > MaxPrice) {
                                ToastEx.makeTextAndShowLong(getString(R.string.info_can_not_biger_maxPrice, MaxPrice));
                                edtPrice.setText(String.valueOf(MaxPrice));
                                return;
                            }
                        }
                    }
                }
            }
        });
        v.findViewById(R.id.edtOrderDate).setOnClickListener(this);
        v.findViewById(R.id.txvOrderDisCount).setOnClickListener(this);
        txvOrderDisAmount = (TextView) v.findViewById(R.id.txvOrderDisAmount);
        edtOrderMark = (EditText) v.findViewById(R.id.edtOrderMark);
        edtOrderMark.setText(stringOrderMark);
        listView = (ListView) v.findViewById(R.id.listView1);
        listView.setAdapter(mAdapter = new InnerListViewAdapter(this.getActivity(), mOrderDetailEntityList));
        listView.setOnItemClickListener(this);
        // The code and name watchers live only while their field has focus, so programmatic
        // setText elsewhere does not clear the input area.
        edtCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edtCode.addTextChangedListener(code);
                } else {
                    edtCode.removeTextChangedListener(code);
                }
            }
        });

        edtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edtName.addTextChangedListener(name);
                } else {
                    edtName.removeTextChangedListener(name);
                }

            }
        });
        refreshNewStatusInfo();
        return v;
    }

    /**
     * Handles picks from the two autocomplete lists (a ProductEntity) and from the order list (a
     * row). List picks remember the position and show Delete. A product pick without a row hides
     * Delete. v is null when Confirm calls this, so no view is highlighted then.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (lastView != null) {
            lastView.setBackgroundResource(R.color.items_bg_color);
        }
        if (v != null) {
            v.setBackgroundResource(R.color.groups_bg_color);
        }
        // Detaches the watchers before setContent writes code and name, so they do not clear each
        // other's fields.
        edtCode.removeTextChangedListener(code);
        edtName.removeTextChangedListener(name);
        if (parent.getId() != R.id.listView1) {
            mSelectedItem = (ProductEntity) parent.getAdapter().getItem(position);
            mSelectedDetailItem = getSelectedOrderDetailItem(mSelectedItem);
            setContent(mSelectedItem, mSelectedDetailItem);
            if (mSelectedDetailItem == null) {
                mButtonDelete.setVisibility(View.GONE);
            }
        } else {
            mSelectedDetailItem = (TS08_OrderDetailEntity) parent.getAdapter().getItem(position);
            mSelectedItem = getSelectedProductEntity(mSelectedDetailItem);
            setContent(mSelectedItem, mSelectedDetailItem);
            mLastPosition = position;
            mButtonDelete.setVisibility(View.VISIBLE);
        }

        lastView = v;
        // Refresh lets getView repaint the highlight from mSelectedDetailItem.
        mAdapter.refresh();

    }

    /**
     * Leaving the page saves the draft.
     */
    @Override
    public void onPageUnSelected() {
        save();
    }

    @Override
    public void onSave() {
        save();
    }

    /**
     * The draft goes to OrderManager before the state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        this.onSave();
        super.onSaveInstanceState(outState);
    }

    /**
     * Sums count times price over the regular rows (gifts are not included). Example: a total of
     * 200 with discount "90" stores 200 in discountToatlAmount and shows 180.00.
     */
    protected final void refreshNewStatusInfo() {
        totalAmount = 0.00;
        for (TS08_OrderDetailEntity entity : mOrderDetailEntityList) {
            totalAmount += Utils.obj2int(entity.getCount(), 0) * Utils.obj2double(entity.getPrice(), 0);
        }
        //refreshNewStatusInfo三种情况，第一次进入，增加和删除后总金额，计算折扣金额后总金额。
        double disCount = Utils.obj2double(StringOrderDisCount, 0);
        // Without a discount, discountToatlAmount keeps its last value.
        if (disCount != 0) {
            discountToatlAmount = totalAmount;
            totalAmount = totalAmount * (disCount / 100);
        }
        txvOrderDisAmount.setText(NumberFormatUtils.getPrice(totalAmount));
    }

    /**
     * Pops the keyboard for the count field after 300 ms on a Timer thread. The null check covers
     * a fragment already detached by then.
     */
    private void requestAutoShowSoft() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                InputMethodManager inputManager =
                        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edtCount,
                        InputMethodManager.SHOW_FORCED);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 300);
    }

    /**
     * Called after Confirm and Delete: hides the keyboard, clears the inputs and drops the
     * selection.
     */
    private void resetInputArea() {
        hideSoftKeyboard();
        emptyInputArea();
        mSelectedItem = null;
        mSelectedDetailItem = null;
    }

    /**
     * Reloads the saved draft. The first header supplies discount, delivery date and remark, which
     * save writes the same on every header. Gift rows go back into the gift Bundle under their
     * product, and regular rows go back into the list and are marked as checked for the dialog.
     */
    private void restoreFromLastHistory() {
        /* 尝试恢复上次的订单数据 */
        OrderManager orderManager = getOrderManager();
        {
            //订单主表
            List<MS30_Order> orderList = orderManager.getOrderEntityList(getCustomerID());
            if (orderList != null) {
                for (MS30_Order order : orderList) {
                    StringOrderDisCount = order.getDiscount();
                    this.stringOrderDate = order.getREQDeliverDate();
                    this.stringOrderMark = order.getRemark();
                    break;
                }
            }
        }

        List<TS08_OrderDetailEntity> orderDetailList = orderManager.getOrderDetailEntityList(getCustomerID());
        if (orderDetailList == null) return;
        for (TS08_OrderDetailEntity orderDetail : orderDetailList) {
            // A gift row is keyed back to its product through the tier that shares its promotion
            // ID.
            if ("02".equals(orderDetail.getUseTypeKey())) {
                MS66_SalePromotionEntity.TypeA typeA = mPromotionIdAndTypeAEntityMap.get(orderDetail.getSalePromotionID());
                if (typeA == null) {
                    isLostPromotion = true;
                    continue;
                }
                String productId = typeA.getProductID();
                // Each restored row gets a fresh TID.
                orderDetail.setTID(RandomUtils.getRrandomUUID());
                mProductIdAndPromotionOrderDetailEntityMap.putParcelable(productId, orderDetail);

                ProductEntity productEntity = mProductIdAndEntityMap.get(productId);
                String promotionInfo = getPromotionInfo(productEntity != null ? productEntity.getProductUnit() : null, typeA);
                mProductIdAndPromotionInfoMap.putString(productId, promotionInfo);
            } else {
                orderDetail.setTID(RandomUtils.getRrandomUUID());
                mOrderDetailEntityList.add(orderDetail);
                // A minimal entity with only ID and name is enough to mark the product as checked
                // in the dialog.
                ProductEntity entity = new ProductEntity();
                entity.setTID(orderDetail.getProductID());
                entity.setProductName(orderDetail.getProductName());
                mLastDialogCheckedProductEntitys.put(orderDetail.getProductID(), entity);
            }
        }
    }

    /**
     * Rebuilds the whole draft in OrderManager from the current rows. It records an error marker,
     * works out the order number prefix, groups rows into headers by dealer, applies the discount
     * and interleaves gift rows.
     */
    private void save() {
        OrderManager orderManager = getOrderManager();
        // Clearing first means removed rows and dealers do not survive from an earlier save.
        orderManager.clear();

        List<String> errorList = new ArrayList<>();
        // At most one "未完成" marker is added, as soon as any row has a count of 0 or less.
        for (TS08_OrderDetailEntity detailItem : mOrderDetailEntityList) {
            if (Utils.obj2int(detailItem.getCount(), 0) <= 0) {
                errorList.add("未完成");
                break;
            }
        }
        orderManager.setErrorList(getCustomerID(), errorList);

        // The dealer count is read once per fragment and cached.
        if (this.mDealerCount == -1) {
            this.mDealerCount = Utils.obj2int(DBHelper.getScalar(R.string.sql_order_get_dealer_count, new Object[]{this.getCustomerID()}), 0);
        }

        /* 订单号前缀 */
        String orderNumberPrefix;
        // A new order takes a fresh serial. A modified one keeps its number minus the last two
        // characters, so the appended index gives, for example, ...01 again.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(modifyOrderNumbder)) {
            orderNumberPrefix = VSfaConfig.getSerialNumber();
        } else {
            /* 如果是修改订单的话使用源订单的前面部分，仅最后两位递增。 */
            orderNumberPrefix = modifyOrderNumbder.substring(0, modifyOrderNumbder.length() - 2);
        }

        Map<String, MS30_Order> orderWithDealerId = new HashMap<>();

        String orderRemarks = edtOrderMark.getText().toString();
        //送货时间
        if (!TextUtils.isEmpty(stringOrderDate)) {
            try {
                stringOrderDate = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS",//将日期从yyyy-MM-dd改为yyyy-MM-dd HH:mm:ss SSS
                        DateTimeUtils.parseAsCalendar("yyyy-MM-dd", stringOrderDate));
            } catch (ParseException e) {
                LogEx.e(OrderFragment.class.getSimpleName(), e);
            }
        }
        // Dealer count 0 gives one header with no dealer. Count 1 gives one header for the
        // customer's single dealer. Any other count splits rows by each product's own dealer.
        switch (this.mDealerCount) {
            case 0: {
                MS30_Order order = getOrderEntity(null, orderNumberPrefix, 1);
                order.setREQDeliverDate(stringOrderDate);
                order.setRemark(orderRemarks);
                orderWithDealerId.put(null, order);
                for (TS08_OrderDetailEntity orderDetailEntity : mOrderDetailEntityList) {
                    // Header totals add each row's stored sum, not count times price.
                    order.TotalSum += Utils.obj2double(orderDetailEntity.getSum(), 0);
                    order.setTotalSum("" + order.TotalSum);
                    orderDetailEntity.setOrderID(order.getTID());
                }
                break;
            }
            case 1: {
                String dealerID = TextUtils.valueOfNoNull(DBHelper.getScalar(R.string.sql_order_get_one_dealer, new Object[]{this.getCustomerID()}));
                MS30_Order order = getOrderEntity(dealerID, orderNumberPrefix, 1);
                order.setREQDeliverDate(stringOrderDate);
                order.setRemark(orderRemarks);
                orderWithDealerId.put(dealerID, order);
                for (TS08_OrderDetailEntity orderDetailEntity : mOrderDetailEntityList) {
                    order.TotalSum += Utils.obj2double(orderDetailEntity.getSum(), 0);
                    order.setTotalSum("" + order.TotalSum);
                    orderDetailEntity.setOrderID(order.getTID());
                }
                break;
            }
            default:
                for (TS08_OrderDetailEntity orderDetailEntity : mOrderDetailEntityList) {
                    // Example: rows A and C from dealer X and B from dealer Y give two headers,
                    // prefix01 for X holding A and C, and prefix02 for Y holding B, numbered by
                    // first appearance.
                    String dealerID = TextUtils.valueOfNoNull(mProductIdAndEntityMap.get(orderDetailEntity.getProductID()).getDealerID());
                    MS30_Order order = orderWithDealerId.get(dealerID);
                    if (order == null) {
                        order = getOrderEntity(dealerID, orderNumberPrefix, orderWithDealerId.size() + 1);
                        order.setREQDeliverDate(stringOrderDate);
                        order.setRemark(orderRemarks);
                        orderWithDealerId.put(dealerID, order);
                    }
                    order.TotalSum += Utils.obj2double(orderDetailEntity.getSum(), 0);
                    order.setTotalSum("" + order.TotalSum);
                    orderDetailEntity.setOrderID(order.getTID());
                }
                break;
        }
        // With a discount, TotalSumByD keeps the undiscounted sum and TotalSum becomes the
        // discounted one, for example 200 at "95" gives 190.00.
        double disCount = Utils.obj2double(StringOrderDisCount, 0);
        if (disCount > 0) {
            for (MS30_Order orderHead : orderWithDealerId.values()) {
                orderHead.setDiscount(StringOrderDisCount);
                orderHead.setTotalSumByD(orderHead.getTotalSum());
                orderHead.setTotalSum(NumberFormatUtils.getPrice(Utils.obj2double(orderHead.getTotalSum(), 0) * (disCount / 100)));
            }
        }
        // Each gift row is placed right after its product's row and takes that row's order ID.
        // Gifts of products with no row are left out.
        List<TS08_OrderDetailEntity> orderDetailEntityList = new ArrayList<>(mOrderDetailEntityList.size()
                + mProductIdAndPromotionOrderDetailEntityMap.size());

        for (TS08_OrderDetailEntity orderDetailEntity : mOrderDetailEntityList) {
            orderDetailEntityList.add(orderDetailEntity);
            TS08_OrderDetailEntity orderDetailEntityNew = mProductIdAndPromotionOrderDetailEntityMap.getParcelable(orderDetailEntity.getProductID());
            if (orderDetailEntityNew != null) {
                orderDetailEntityNew.setOrderID(orderDetailEntity.getOrderID());
                orderDetailEntityList.add(orderDetailEntityNew);
            }
        }
        orderManager.setOrderEntity(getCustomerID(), new ArrayList<>(orderWithDealerId.values()));
        orderManager.setOrderDetailEntityList(getCustomerID(), orderDetailEntityList);
    }

    /**
     * Fills the input area from a product and its optional row. Price comes from the row when
     * there is one, otherwise from the catalog. A count of 0 shows as empty, so the user types it
     * fresh. A null product just clears the area.
     */
    private void setContent(ProductEntity productEntity, TS08_OrderDetailEntity productOrderEntity) {
        if (productEntity == null) {
            emptyInputArea();
            return;
        }
        edtCode.setText(productEntity.getBarCode());
        edtCode.setSelection(edtCode.length());
        edtCode.dismissDropDown();

        edtName.setText(String.format("%s%s", productEntity.getProductName(), TextUtils.valueOfNoNull(productEntity.getSpec())));
        edtName.setSelection(edtName.length());
        edtName.dismissDropDown();
        edtName.dismissDropDown();

        txvUnit.setText(TextUtils.valueOfNoNull(productEntity.getProductUnit()));
        edtPrice.setText(productOrderEntity == null ? NumberFormatUtils.getPrice(productEntity.getNewPrice()) :
                NumberFormatUtils.getPrice(productOrderEntity.getPrice()));
        if (productOrderEntity == null || Utils.obj2int(productOrderEntity.getCount(), 0) == 0) {
            edtCount.setText("");
        } else {
            edtCount.setText(NumberFormatUtils.getInt(productOrderEntity.getCount()));
        }
        edtCount.setSelection(edtCount.length());
        edtCount.requestFocus();
        // The keyboard pops up only for a product that already has a row.
        if (productOrderEntity != null) {
            requestAutoShowSoft();
        }
        // The promotion panel lists every tier of the product, not only the one reached.
        List<MS66_SalePromotionEntity.TypeA> typeAItems = mProductIdAndTypeAEntityMap.get(productEntity.getTID());
        if (typeAItems != null && typeAItems.size() != 0) {
            txvPromotionInfo.setText(getPromotionInfo(productEntity.getProductUnit(), typeAItems));
            mLinearLayoutPromotion.setVisibility(View.VISIBLE);
        } else {
            mLinearLayoutPromotion.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new regular row for a product with the given count and price; sum is count times
     * price, for example 3 at 2.5 gives 7.50.
     */
    public TS08_OrderDetailEntity setOrderdetailEntity(ProductEntity productEntity, int number, double price) {
        TS08_OrderDetailEntity entity = new TS08_OrderDetailEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setOrderID(null);
        entity.setProductID(productEntity.getTID());
        entity.setProductName(productEntity.getProductName());
        entity.setProductUnit(productEntity.getProductUnit());
        entity.setSpec(productEntity.getSpec());
        entity.setCount(NumberFormatUtils.getInt(number));
        entity.setPrice(NumberFormatUtils.getPrice(price));
        entity.setSum(NumberFormatUtils.getPrice(number * price));
        entity.setUseTypeKey("01");
        return entity;
    }

    /**
     * Opens the multi-select product dialog with the last checks preselected. The result comes
     * back through OnMultiProductItemSelected.
     */
    public void showCheckedDialog() {
        OrderProductListDialog itemsGroupDialog = new OrderProductListDialog(this.getActivity(), mProductEntityList, this, mProductIdAndTypeAEntityMap);
        itemsGroupDialog.setCustomerGroupID(this.getCustomerEntity().getProductCustomerGroupID());
        itemsGroupDialog.setCustomerID(this.getCustomerID());
        itemsGroupDialog.setLastCheckedList(mLastDialogCheckedProductEntitys);
        itemsGroupDialog.show();
    }

    /**
     * Binds one row per regular order detail: name and spec, count and unit, price, sum, promotion
     * badge and highlight.
     */
    private class InnerListViewAdapter extends BaseAdapterEx2<TS08_OrderDetailEntity> {
        public InnerListViewAdapter(Context context, List<TS08_OrderDetailEntity> lstData) {
            super(context, R.layout.work_order_product_item, lstData);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent, TS08_OrderDetailEntity item) {
            // The badge marks any product that has promotion tiers. The row's promotion line shows
            // only when a gift is currently earned.
            List<MS66_SalePromotionEntity.TypeA> typeAItems = mProductIdAndTypeAEntityMap.get(item.getProductID());
            if (typeAItems != null && typeAItems.size() != 0) {
                TextView txvStatus = ((TextView) v.findViewById(R.id.txvStatus));
                txvStatus.setVisibility(View.VISIBLE);
                txvStatus.setText("促");
                if (mProductIdAndPromotionInfoMap.containsKey(item.getProductID())) {
                    ((TextView) v.findViewById(R.id.txvPromotionInfo)).setText(mProductIdAndPromotionInfoMap.getString(item.getProductID()));
                    v.findViewById(R.id.linearLayoutPromotion).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.linearLayoutPromotion).setVisibility(View.GONE);
                }
            } else {
                v.findViewById(R.id.linearLayoutPromotion).setVisibility(View.GONE);
                v.findViewById(R.id.txvStatus).setVisibility(View.GONE);
            }

            String productName = TextUtils.valueOfNoNull(item.getProductName()) + " " + TextUtils.valueOfNoNull(item.getSpec());
            ((TextView) v.findViewById(R.id.txvProductName)).setText(productName);
            TextView txv = (TextView) v.findViewById(R.id.txvCount);
            txv.setText(String.format("%s%s", NumberFormatUtils.getInt(item.getCount()),
                    TextUtils.valueOfNoNull(item.getProductUnit())));
            // Rows with count 0 use the label_need_delivery color, marking them as still needing a
            // count.
            if (Utils.obj2int(item.getCount(), 0) == 0) {
                txv.setTextColor(this.mContext.getResources().getColor(R.color.label_need_delivery));
            } else {
                txv.setTextColor(this.mContext.getResources().getColor(R.color.primary_text));
            }
            ((TextView) v.findViewById(R.id.txvPrice)).setText(NumberFormatUtils.getPrice(item.getPrice()));
            ((TextView) v.findViewById(R.id.txvTotalAmount))
                    .setText(TextUtils.isEmpty(item.getSum()) ? "后台没数据" : NumberFormatUtils.getPrice(item.getSum()));
            // The highlight follows the selected row's TID, so it survives refreshes and recycled
            // views.
            if (mSelectedDetailItem != null && mSelectedDetailItem.getTID().equals(item.getTID())) {
                v.setBackgroundResource(R.color.groups_bg_color);
            } else {
                v.setBackgroundResource(R.color.items_bg_color);
            }
            v.setTag(item);
            return v;
        }
    }
}
