/*
 * Drives an expandable list of delivery orders, where each group is one order and its children are
 * the order's products. Group rows show the order number, delivery money, optional remarks and two
 * buttons whose actions go to an IDeliveryClickListener. Child rows show stock status, up to three
 * priced units, a nested use-type list, a delete confirmation and an editable production date. A
 * keyword search walks forward or backward through the children of expanded groups, remembering
 * the last hit in fields so repeated calls with the same text step from match to match.
 */
package net.fentalio.vsfa.v110v.vehicle.delivery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.DateTimePicker;
import net.fentalio.framework.OnValueChangedListener;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v003v.component.BaseExpandableListAdapterEx4Delivery;
import net.fentalio.vsfa.v003v.component.DateTimePickerDialog;
import net.fentalio.vsfa.v003v.component.NestFullListView;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.MS92_DeliveryOrderEntity;
import net.fentalio.vsfa.v110v.vehicle.adapter.DeliveryInnerUseTypeListAdapter_MPU;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;

/**
 * Group type is the delivery order entity and child type is the product detail; the base class
 * receives the order-to-products map and inflates the two layouts given in the constructor.
 */
public class DeliveryOrderAdapter_MPU extends BaseExpandableListAdapterEx4Delivery<MS92_DeliveryOrderEntity, OrderDetailProductEntity_MPU> {
    private final IDeliveryClickListener mListener;
    /**
     * Keyed by order entity, each value maps key ids to use-type detail products; getChildView
     * looks an order up here by order number, not by the key object.
     */
    private final Map<MS92_DeliveryOrderEntity,Map<String,OrderUseTypeDetailProduct_MPU>> mMs92AndKeyIdUseTypeMap;
    /**
     * Set in getChildView to the map of the group being drawn and handed to the nested use-type
     * adapter; if no key matches, it keeps the map from the last child that did match.
     */
    private Map<String,OrderUseTypeDetailProduct_MPU> allReturnProductMap;
    private final Context mContext;
    /**
     * Callbacks into the hosting screen; the adapter only forwards clicks and never changes orders
     * or products itself.
     */
    public interface IDeliveryClickListener {
        void deleteProduct(OrderDetailProductEntity_MPU item);
        void onSingleBack(MS92_DeliveryOrderEntity orderEntity);
        void onOnlyDeliveryAll(MS92_DeliveryOrderEntity orderEntity);
        void totalOrderAmount();

    }


    /**
     * The group and child layouts go to the base adapter together with objects, which maps each
     * order to its product rows.
     */
    DeliveryOrderAdapter_MPU(final Context context, Map<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity_MPU>> objects
            , IDeliveryClickListener listener,Map<MS92_DeliveryOrderEntity,Map<String,OrderUseTypeDetailProduct_MPU>> useTypeMap) {
        super(context, R.layout.work_delivery_order_expand_list_group_item, R.layout.work_delivery_expand_list_child_item_mpu, objects);
        mListener = listener;
        mContext = context;
        mMs92AndKeyIdUseTypeMap = useTypeMap;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent, final MS92_DeliveryOrderEntity item) {
        LinearLayout layoutMore = (LinearLayout) view.findViewById(R.id.layoutMore);
        LinearLayout layoutRemarks = (LinearLayout) view.findViewById(R.id.layoutRemarks);
        ImageView ivGroupIcon = (ImageView) view.findViewById(R.id.ivGroupIcon);
        // Row views are recycled, so the icon and both extra layouts are set on every call rather
        // than only when the state changes.
        if (isExpanded) {
            ivGroupIcon.setImageResource(R.drawable.ic_expand_up);
            layoutMore.setVisibility(View.VISIBLE);
            layoutRemarks.setVisibility(View.VISIBLE);
        } else {
            ivGroupIcon.setImageResource(R.drawable.ic_expand_down);
            layoutMore.setVisibility(View.GONE);
            layoutRemarks.setVisibility(View.GONE);
        }
        ((TextView)view.findViewById(R.id.tvOrderNumber)).setText(mContext.getString(R.string.label_order_number,item.getOrderNumber()));
        Button btnSingleBack = (Button) view.findViewById(R.id.btnSingleBack);
        // While an order is single-back, the button label includes the order's status name and
        // reads as a cancel action; the listener gets the same callback in both states.
        if (!item.isSingleBack()) {
            btnSingleBack.setText(mContext.getString(R.string.label_singleback));
        } else {
            btnSingleBack.setText(mContext.getString(R.string.label_cancel_singleback,item.getOrderStatusName()));
        }
        btnSingleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSingleBack(item);
            }
        });
        ((TextView)view.findViewById(R.id.tvDeliveryMoney)).setText(mContext.getString(R.string.label_delivery_money,NumberUtils.getPrice(item.getDeliveryMoney())));
        //整单配送
        Button btnDeliveryAll = (Button) view.findViewById(R.id.btnDeliveryAll);
        // Delivering the whole order is offered only when the order is not single-back.
        btnDeliveryAll.setVisibility((item.isSingleBack()) ? View.GONE : View.VISIBLE);
        btnDeliveryAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onOnlyDeliveryAll(item);
            }
        });
        String remark = item.getRemark();
        TextView tvRemarks = (TextView) view.findViewById(R.id.tvDeliveryRemarks);
        // When the remark is present, only tvRemarks is made visible; layoutRemarks keeps the
        // visibility set by the expanded state, so remarks appear only while the group is
        // expanded.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(remark))
        {
            layoutRemarks.setVisibility(View.GONE);
            tvRemarks.setVisibility(View.GONE);

        }
        else
        {
            tvRemarks.setVisibility(View.VISIBLE);
            tvRemarks.setText(mContext.getString(R.string.label_delivery_Remarks) + item.getRemark());
        }
    }



    @Override
    public void getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent, final OrderDetailProductEntity_MPU item) {
        //找到当前订单对应的使用类型映射
        for(MS92_DeliveryOrderEntity keyItem : mMs92AndKeyIdUseTypeMap.keySet()){
            if(keyItem.getOrderNumber().equals(getGroup(groupPosition).getOrderNumber())){
                allReturnProductMap = mMs92AndKeyIdUseTypeMap.get(keyItem);
            }
        }

        TextView tvStockStatus = (TextView) view.findViewById(R.id.tvProductStatus);
        tvStockStatus.setVisibility(View.VISIBLE);
        // Null becomes an empty string here. Any code other than 01 to 04 resets the background
        // level to 0.
        switch (TextUtils.valueOfNoNull(item.getStockStatus()))
        {
            // Codes 01 to 04 map to background levels 1 to 4, which the status background drawable
            // is expected to tell apart.
            case "01":
                tvStockStatus.getBackground().setLevel(1);
                break;
            case "02":
                tvStockStatus.getBackground().setLevel(2);
                break;
            case "03":
                tvStockStatus.getBackground().setLevel(3);
                break;
            case "04":
                tvStockStatus.getBackground().setLevel(4);
                break;
            default:
                tvStockStatus.getBackground().setLevel(0);
                break;
        }
        ((TextView)view.findViewById(R.id.tvProductName)).setText(TextUtils.valueOfNoNull(item.getSKUName()));

        final View tvProductPromotion = view.findViewById(R.id.tvProductPromotion);
        // Hidden first because the row may be recycled from a product that had a promotion; shown
        // again below only when this product has promotion text.
        tvProductPromotion.setVisibility(View.GONE);
        tvProductPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank names or promotion text fall back to empty strings, so the dialog never
                // receives null.
                MessageUtils.showOkMessageBox(mContext, TextUtils.isEmptyOrOnlyWhiteSpace(item.getSKUName()) ? "" : item.getSKUName(),
                        !TextUtils.isEmptyOrOnlyWhiteSpace(item.getPromotionContent()) ? item.getPromotionContent() : "");
            }
        });
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(item.getPromotionContent()))
        {
            view.findViewById(R.id.tvProductPromotion).setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.ivModify).setVisibility(View.GONE);

        // Only the first three units of a product can be shown; for a product with two units,
        // slots 0 and 1 are filled and slot 2 is hidden.
        View[] unitLayouts = new View[]{
                view.findViewById(R.id.layoutProductUnit0),
                view.findViewById(R.id.layoutProductUnit1),
                view.findViewById(R.id.layoutProductUnit2),

        };

        //单位
        for (int j = 0; j < unitLayouts.length; j++) {
            View productUnitItem = unitLayouts[j];
            if (item.getUnits().size() <= j) {
                productUnitItem.setVisibility(View.GONE);
            } else {
                productUnitItem.setVisibility(View.VISIBLE);
                // The count comes from the stock-operation singleton for this product and unit,
                // formatted as an integer next to the unit price.
                ProductUnit productUnit = item.getUnits().get(j);
                ((TextView) productUnitItem.findViewById(R.id.txvPrice)).setText(NumberUtils.getPrice(productUnit.getProductPrice()));
                ((TextView) productUnitItem.findViewById(R.id.txvCount)).setText(NumberUtils.getInt(StockOperationPresentation_MPU.getInstance().getCount(item,productUnit)));
                ((TextView) productUnitItem.findViewById(R.id.txvUnit)).setText(productUnit.getProductUnit());
            }
        }

        NestFullListView lvUseType =  view.findViewById(R.id.lvUesrType);
        // The recycled list may still hold the adapter of another product; the reference is
        // dropped before a new inner adapter is built from this product's sub items, the order's
        // use-type map, its group entity and the listener.
        if (lvUseType.mAdapter != null) {
            lvUseType.mAdapter = null;
        }
        lvUseType.setAdapter(new DeliveryInnerUseTypeListAdapter_MPU(mContext, item.getSubItems(),lvUseType,allReturnProductMap,getGroup(groupPosition),mListener));
        view.findViewById(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button deletes, and the listener is null-checked before the
                // callback.
                new android.app.AlertDialog.Builder(mContext)
                        .setTitle(R.string.label_warning_infomation)
                        .setMessage(R.string.label_info_DeleteEnsure)
                        .setNegativeButton(R.string.label_cancel, null)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mListener != null) {
                                    mListener.deleteProduct(item);
                                }
                            }
                        })
                        .show();
            }
        });

        //加生产日期
        if (TextUtils.isEmptyOrOnlyWhiteSpace(item.getProductionDate())) {
            item.setProductionDate(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", VSfaInnerClock.getCurrentCalendar()));
        }
        final TextView tvProductionDate = view.findViewById(R.id.tvProductionDate);
        tvProductionDate.setText(item.getProductionDate());
        View viewProductionDate = view.findViewById(R.id.viewProductionDate);
        viewProductionDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A changed value updates both the product and the label; a closed dialog without
                // a change leaves both alone.
                DateTimePickerDialog dialog = new DateTimePickerDialog(mContext, "yyyy-MM-dd", new OnValueChangedListener<String>() {
                    @Override
                    public void onValueChanged(String oldValue, String newValue) {
                        item.setProductionDate(newValue);
                        tvProductionDate.setText(newValue);
                    }

                    @Override
                    public void onValueNoChanged(String currentValue) {

                    }
                });
                // The picker opens on the stored date, or on today's date when the stored value is
                // empty.
                dialog.setCurrentValue(TextUtils.isEmpty(item.getProductionDate()) ? DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", VSfaInnerClock.getCurrentCalendar()) : item.getProductionDate());
                dialog.setPickerType(DateTimePicker.PickerType.Date);
                dialog.show();
                dialog.setCancelBackground(R.drawable.btn_stroke_red,mContext.getResources().getColor(R.color.text_color_light_red));
                dialog.setConfirmBackground(R.drawable.bg_vehicle_loading_print,mContext.getResources().getColor(R.color.text_color_white));
            }
        });

        // Visibility follows the lessee setting for printing production dates; the default date
        // above is set either way.
        viewProductionDate.setVisibility(CM01_LesseeCM.isPrintProductionDate() ? View.VISIBLE : View.GONE);

    }

    /**
     * 上次成功匹配的组编号
     */
    private int mLastMatchGroupPosition = 0;
    /**
     * 上次成功匹配的子编号
     */
    private int mLastMatchChildPosition = -1;
    /**
     * 上次搜索的文本
     */
    private String mLastSearchText = null;
    /**
     * Tests one child index; an index below 0 or at least child.size() just returns false, which
     * lets callers pass -1 or a stepped-past index. A match is a substring of the SKU name, a
     * pinyin keyword match or an exact entry in the unit barcode list. On a match, the group and
     * child positions are stored, the list scrolls to the row's flat position and a toast names
     * the product.
     */
    private boolean quicklyLocate(ExpandableListView listView, String searchText, int searchGroupIndex, List<OrderDetailProductEntity_MPU> child, int searchChildIndex) {
        if (searchChildIndex >= 0 && searchChildIndex < child.size()) {
            final OrderDetailProductEntity_MPU item = child.get(searchChildIndex);
            if (item != null && !TextUtils.isEmptyOrOnlyWhiteSpace(item.getSKUName())) {
                //先完全匹配，再拼音匹配
                if (item.getSKUName().contains(searchText)
                        || HanziToPinyinUtils.matchKeyWord2PinYin(item.getSKUName(),searchText,7)
                        || item.getUnitBarCodeList().contains(searchText)) {
                    mLastMatchGroupPosition = searchGroupIndex;
                    mLastMatchChildPosition = searchChildIndex;
                    listView.smoothScrollToPosition(listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(mLastMatchGroupPosition, mLastMatchChildPosition)));
                    ToastEx.show(Html.fromHtml(String.format("找到: <font color=\"white\">%s</font>",item.getSKUName())));
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * searchDirect 0 steps to the next match and 1 to the previous one; any other value leaves the
     * child index unchanged and runs the backward branch.
     */
    void quicklyLocate(ExpandableListView listView, String searchText, int searchDirect) {

        // A different search text restarts from group 0 with child -1, so the first forward step
        // checks child 0 of group 0; the text is stored before the blank check below.
        if(!TextUtils.valueOfNoNull(mLastSearchText).equals(searchText)){
            mLastSearchText = searchText;
            mLastMatchGroupPosition = 0;
            mLastMatchChildPosition = -1;
        }

        if (TextUtils.isEmptyOrOnlyWhiteSpace(searchText)) {
            return;
        }
        if (getOriginaItems() == null || getOriginaItems().size() == 0) {
            ToastEx.show(TextUtils.getString(R.string.info_UnableFindMatch,searchText));
            return;
        }

        try {
            // The search starts one step past the last hit; with a last hit at group 1, child 3,
            // going forward tries child 4 of group 1 first.
            int searchChildIndex = mLastMatchChildPosition;
            if (searchDirect == 0) {
                searchChildIndex++;
            } else if (searchDirect == 1) {
                searchChildIndex--;
            }

            // Group positions are taken as indexes into this key array, in the order of the map's
            // key set.
            MS92_DeliveryOrderEntity[] keys = getOriginaItems().keySet().toArray(new MS92_DeliveryOrderEntity[0]);
            if (searchDirect == 0)//next
            {
                // Collapsed groups are skipped. Each group after the start group is searched from
                // child 0, and the search stops at the last group without wrapping around.
                for (int i = mLastMatchGroupPosition, size = keys.length; i < size; i++) {
                    if (listView.isGroupExpanded(i)) {
                        if (i != mLastMatchGroupPosition) {
                            searchChildIndex = 0;
                        }
                        MS92_DeliveryOrderEntity key = keys[i];
                        List<OrderDetailProductEntity_MPU> child = getOriginaItems().get(key);
                        for (int j = searchChildIndex; j < child.size(); j++) {//跳过上次匹配的子
                            if (quicklyLocate(listView, searchText, i, child, j)) {
                                return;
                            }
                        }
                    }
                }

            }
            else
            {
                // Runs from the last matched group down to group 0, again only through expanded
                // groups and without wrapping.
                for (int i = mLastMatchGroupPosition; i >= 0; i--) {
                    if (listView.isGroupExpanded(i)) {
                        MS92_DeliveryOrderEntity key = keys[i];
                        List<OrderDetailProductEntity_MPU> child = getOriginaItems().get(key);
                        //向前查找时从该组的最后一个子开始
                        if (i != mLastMatchGroupPosition) {
                            // A group before the start group is searched from its last child, for
                            // example from index 4 when it has five products.
                            searchChildIndex = child.size() - 1;
                        }
                        for (int j = searchChildIndex; j >= 0; j--) {//跳过上次匹配的子
                            if (quicklyLocate(listView, searchText, i, child, j)) {
                                return;
                            }
                        }
                    }
                }
            }
            // Reached only when no expanded group from the start point to the end of the search
            // direction holds a match.
            ToastEx.show(TextUtils.getString(R.string.info_UnableFindMatch,searchText));
        }catch (Exception ex){
            // Any exception during the search is shown in a long toast and logged, not thrown to
            // the caller.
            ToastEx.makeTextAndShowLong("快速定位出现未知异常\n" + ex.getMessage());
            LogEx.e("DeliveryOrderAdapter","快速定位出现未知异常",ex);
        }
    }
}
