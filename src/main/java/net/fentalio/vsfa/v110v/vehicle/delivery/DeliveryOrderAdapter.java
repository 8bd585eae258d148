/*
 * Shows delivery orders as the groups of an expandable list, with each order's products as its
 * children, and offers a keyword search that walks the list and scrolls to each match. Group rows
 * show the order number, amount and remarks, and carry buttons that report back through
 * IDeliveryClickListener. Child rows show stock status, stock counts from
 * StockOperationPresentation, prices, a nested use-type list and an editable production date.
 * Before building the nested list, getChildView picks the use-type map for its group from the map
 * given at construction and stores it in a field. The search keeps the last keyword and the last
 * match position in fields, so repeated calls with the same keyword step to the next or previous
 * match.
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
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v003v.component.BaseExpandableListAdapterEx4Delivery;
import net.fentalio.vsfa.v003v.component.DateTimePickerDialog;
import net.fentalio.vsfa.v003v.component.NestFullListView;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.MS92_DeliveryOrderEntity;
import net.fentalio.vsfa.v110v.vehicle.adapter.DeliveryInnerUseTypeListAdapter;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation;

/**
 * The generic types are the group item (a delivery order) and the child item (an ordered product);
 * the base class holds the order-to-products map that both views and the search read.
 */
public class DeliveryOrderAdapter extends BaseExpandableListAdapterEx4Delivery<MS92_DeliveryOrderEntity, OrderDetailProductEntity> {
    /**
     * Receives the row button actions; deleteProduct is null-checked before it is called, but
     * onSingleBack and onOnlyDeliveryAll are not.
     */
    private final IDeliveryClickListener mListener;
    private final Context mContext;
    /**
     * For each order, a map from a key string to use-type product data. getChildView finds the
     * entry by comparing order numbers, not by map lookup on the order object.
     */
    private Map<MS92_DeliveryOrderEntity, Map<String,OrderUseTypeDetailProduct>> mMs92AndKeyIdUseTypeMap;
    /**
     * Use-type map for the group whose child was bound most recently. It is overwritten at the
     * start of each getChildView and handed to the nested adapter.
     */
    private Map<String,OrderUseTypeDetailProduct> allReturnProductMap;

    /**
     * The two layout ids are inflated by the base class for group and child rows, and total
     * supplies the groups with their product lists.
     */
    DeliveryOrderAdapter(Context context,
                         Map<MS92_DeliveryOrderEntity,List<OrderDetailProductEntity>> total,
                         IDeliveryClickListener listener,
                         Map<MS92_DeliveryOrderEntity, Map<String,OrderUseTypeDetailProduct>> mMs92AndKeyIdUseTypeMap) {
        super(   context,
                R.layout.work_delivery_order_expand_list_group_item,
                R.layout.work_delivery_expand_list_child_item,
                total);
        this.mListener=listener;
        this.mContext=context;
        this.mMs92AndKeyIdUseTypeMap = mMs92AndKeyIdUseTypeMap;
    }

    @Override
    public void getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent, final OrderDetailProductEntity item) {
        // Scans every key because the match is by order number. If several keys share the number,
        // the last one iterated wins. If none matches, the field keeps the map from the previous
        // call.
        for (MS92_DeliveryOrderEntity e: mMs92AndKeyIdUseTypeMap.keySet()) {
            if (e.getOrderNumber().equals(getGroup(groupPosition).getOrderNumber())) {
                allReturnProductMap = mMs92AndKeyIdUseTypeMap.get(e);
            }
        }
        TextView tvProductStatus=(TextView) convertView.findViewById(R.id.tvProductStatus);
        tvProductStatus.setVisibility(View.VISIBLE);
        // A null status becomes an empty string here, so it falls to the default case and drawable
        // level 0.
        String stockStatus = TextUtils.valueOfNoNull(item.getStockSatus());
        // Stock status codes 01 to 04 select background levels 1 to 4. Any other code resets the
        // drawable level to 0.
        switch (stockStatus) {
            case "01":
                tvProductStatus.getBackground().setLevel(1);
                break;
            case "02":
                tvProductStatus.getBackground().setLevel(2);
                break;
            case "03":
                tvProductStatus.getBackground().setLevel(3);
                break;
            case "04":
                tvProductStatus.getBackground().setLevel(4);
                break;
            default:
                tvProductStatus.getBackground().setLevel(0);
                break;
        }
        //初始化产品信息
        ((TextView) convertView.findViewById(R.id.tvProductName)).setText(TextUtils.valueOfNoNull(item.getProductName()));
        // The promotion view is hidden first so a recycled row does not keep a previous product's
        // badge, and it is shown again below only when promotion text exists.
        View tvProuctPromotion = convertView.findViewById(R.id.tvProductPromotion);
        tvProuctPromotion.setVisibility(View.GONE);
        tvProuctPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog uses the product name as its title and the promotion text as its
                // body, and replaces blank values with empty strings.
                MessageUtils.showOkMessageBox(mContext, TextUtils.isEmptyOrOnlyWhiteSpace(item.getProductName()) ? "" : item.getProductName(), !TextUtils.isEmptyOrOnlyWhiteSpace(item.getPromotionContent()) ? item.getPromotionContent() : "");
            }
        });
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(item.getPromotionContent())) {
            convertView.findViewById(R.id.tvProductPromotion).setVisibility(View.VISIBLE);
        }
        // Row views are recycled, so the large-unit block is made visible again here before it may
        // be hidden below.
        convertView.findViewById(R.id.llBig).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.ivModify).setVisibility(View.GONE);
        TextView tvBigCount = ((TextView) convertView.findViewById(R.id.tvBigCount));
        //不在大箱表里，隐藏大箱信息
        if (TextUtils.isEmptyOrOnlyWhiteSpace(item.getBigProductID())) {
            convertView.findViewById(R.id.llBig).setVisibility(View.GONE);
        } else {
            ((TextView) convertView.findViewById(R.id.tvBigUnit)).setText(item.getBigUnit());
            // Stock is looked up by product ID together with stock status, so the same product can
            // show different counts under different statuses. If no stock record exists, the count
            // shows "0".
            tvBigCount.setText(StockOperationPresentation.getInstance().getStockProduct(item.getProductID(), item.getStockSatus()) == null ? "0" : StockOperationPresentation.getInstance().getStockProduct(item.getProductID(), item.getStockSatus()).getBigProductCount());
        }
        ((TextView) convertView.findViewById(R.id.tvSmallUnit)).setText(item.getUnit());
        ((TextView) convertView.findViewById(R.id.tvSmallCount)).setText(StockOperationPresentation.getInstance().getStockProduct(item.getProductID(), item.getStockSatus()) == null ? "0" : StockOperationPresentation.getInstance().getStockProduct(item.getProductID(), item.getStockSatus()).getProductCount());
        ((TextView) convertView.findViewById(R.id.txvSellPriceInfo)).setText(R.string.label_text_Price);
        ((TextView) convertView.findViewById(R.id.txvBigSellPriceInfo)).setText(R.string.label_text_Price);
        ((TextView) convertView.findViewById(R.id.tvBigStandardPrice)).setText(NumberUtils.getPrice(item.getBigStandardPrice()) + "元");
        ((TextView) convertView.findViewById(R.id.tvBigUnitPrice)).setText("/" + TextUtils.valueOfNoNull(item.getBigUnit()));
        ((TextView) convertView.findViewById(R.id.tvSmallStandardPrice)).setText(NumberUtils.getPrice(item.getStandardPrice()) + "元");
        ((TextView) convertView.findViewById(R.id.tvSmallUnitPrice)).setText("/" + TextUtils.valueOfNoNull(item.getUnit()));

        NestFullListView lvUesrType=(NestFullListView)convertView.findViewById(R.id.lvUesrType);
        // A recycled row may still hold the nested adapter from another product. It is cleared
        // before a new adapter for this product's sub-items is attached, along with the group's
        // use-type map, order and listener.
        if (lvUesrType.mAdapter!=null){
            lvUesrType.mAdapter=null;
        }
        lvUesrType.setAdapter(new DeliveryInnerUseTypeListAdapter(mContext,item.getSubItems(),lvUesrType,allReturnProductMap,getGroup(groupPosition),mListener));

        convertView.findViewById(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion happens only after the user confirms with OK. Cancel has a null
                // listener, so it just closes the dialog.
                new AlertDialog.Builder(mContext).setTitle(R.string.label_warning_infomation).setMessage(R.string.label_info_DeleteEnsure).setNegativeButton(R.string.label_cancel, null).setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mListener != null)
                            mListener.deleteProduct(item);
                    }
                }).show();
            }
        });
        // An empty production date is filled with today's date from the app's inner clock and
        // written back into the item, so binding the row changes the model.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(item.getProductionDate())) {
            item.setProductionDate(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", VSfaInnerClock.getCurrentCalendar()));
        }
        final TextView tvProductionDate = (TextView) convertView.findViewById(R.id.tvProductionDate);
        tvProductionDate.setText(item.getProductionDate());
        View viewProductionDate = convertView.findViewById(R.id.viewProductionDate);
        viewProductionDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Choosing a different date updates both the item and the visible text. An
                // unchanged value does nothing.
                DateTimePickerDialog dialog = new DateTimePickerDialog(mContext, "yyyy-MM-dd", new OnValueChangedListener<String>() {
                    @Override
                    public void onValueChanged(String oldValue, String newValue) {
                        item.setProductionDate(newValue);
                        tvProductionDate.setText(newValue);
                    }

                    @Override
                    public void onValueNoChanged(String value) {

                    }
                });
                dialog.setCurrentValue(TextUtils.isEmpty(item.getProductionDate()) ? DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", VSfaInnerClock.getCurrentCalendar()) : item.getProductionDate());
                dialog.setPickerType(DateTimePicker.PickerType.Date);
                dialog.show();
                // The button styles are applied only after show() has been called on the dialog.
                dialog.setCancelBackground(R.drawable.btn_stroke_red, mContext.getResources().getColor(R.color.text_color_light_red));
                dialog.setConfirmBackground(R.drawable.bg_vehicle_loading_print, mContext.getResources().getColor(R.color.text_color_white));
            }
        });
        // The production-date view is shown or hidden by a lessee-level setting, regardless of the
        // item's date.
        viewProductionDate.setVisibility(CM01_LesseeCM.isPrintProductionDate() ? View.VISIBLE : View.GONE);
    }

    /**
     * Tests a single child index. An index out of range, a null item or a blank name never
     * matches. A match is a name substring, a pinyin match of the name, or a barcode substring. On
     * a match it moves the search cursor to that position, scrolls there and shows a toast.
     */
    private boolean quicklyLocate(ExpandableListView listView, String searchKeyWord, int groupPosition, List<OrderDetailProductEntity> groupValue, int j) {
        if (j >= 0 && j < groupValue.size()) {
            OrderDetailProductEntity item = groupValue.get(j);
            if (item != null && !TextUtils.isEmptyOrOnlyWhiteSpace(item.getProductName()) &&
                ((item.getProductName().contains(searchKeyWord) ||
                        HanziToPinyinUtils.matchKeyWord2PinYin(item.getProductName(), searchKeyWord, 7) ||
                        TextUtils.valueOfNoNull(item.getBarCode()).contains(searchKeyWord)))) {
                mLastMatchGroupPosition = groupPosition;
                mLastMatchChildPosition = j;
                // The packed group/child position is turned into a flat list position, because
                // smoothScrollToPosition works on flat positions.
                listView.smoothScrollToPosition(listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, j)));
                ToastEx.show(Html.fromHtml(String.format("找到: <font color=\"white\">%s</font>", item.getProductName())));
                return true;
            }
        }
        return false;
    }
    /**
     * A null value counts as an empty string in the comparison below, so the first non-empty
     * keyword always resets the cursor.
     */
    private String mLastSearchText=null;
    // searchKeyWordType: 0 searches downwards, any other value searches upwards
    void quicklyLocate(final ExpandableListView listView, String searchKeyWord, int searchKeyWordType){
        // A new keyword restarts the cursor at group 0, child -1, so a downward search begins at
        // the first child of the first group.
        if(!TextUtils.valueOfNoNull(mLastSearchText).equals(searchKeyWord)){
            mLastSearchText=searchKeyWord;
            mLastMatchGroupPosition=0;
            mLastMatchChildPosition=-1;
        }
        if(TextUtils.isEmptyOrOnlyWhiteSpace(searchKeyWord)){
            return;
        }
        // With no orders at all, the not-found message is shown at once.
        if(getOriginaItems()==null|| getOriginaItems().size()==0){
            ToastEx.show(TextUtils.getString(R.string.info_UnableFindMatch, searchKeyWord));
            return;
        }
        try {
            // Type 0 starts one child after the last match and type 1 starts one child before it.
            // Any other type starts at the last match itself. For example, after a match at group
            // 1, child 3, a type 0 call starts at group 1, child 4.
            int iStartChild = mLastMatchChildPosition;
            if (searchKeyWordType == 0) {
                iStartChild += 1;
            } else if (searchKeyWordType == 1) {
                iStartChild -= 1;
            }

            // Group positions are used as indexes into the key set's iteration order, so that
            // order must match the group order in the list view.
            MS92_DeliveryOrderEntity[] keys = getOriginaItems().keySet().toArray(new MS92_DeliveryOrderEntity[0]);
            if (searchKeyWordType == 0) {
                for (int i = mLastMatchGroupPosition, iSize = keys.length; i < iSize; i ++) {
                    // Only expanded groups are searched; collapsed groups are skipped in both
                    // directions.
                    if (listView.isGroupExpanded(i)) {
                        // Only the group of the last match resumes from iStartChild. Each later
                        // group is scanned from child 0.
                        for (int j = i == mLastMatchGroupPosition ? iStartChild : 0, jSize = getOriginaItems().get(keys[i]).size(); j < jSize; j++) {
                            if (quicklyLocate(listView, searchKeyWord, i, getOriginaItems().get(keys[i]), j)) {
                                return;
                            }
                        }
                    }
                }
            } else {
                for (int i = mLastMatchGroupPosition; i >= 0; i --) {
                    if (listView.isGroupExpanded(i)) {
                        // Earlier groups are scanned from their last child down to child 0.
                        for (int j = i == mLastMatchGroupPosition ? iStartChild : getOriginaItems().get(keys[i]).size() - 1; j >= 0; j--) {
                            if (quicklyLocate(listView, searchKeyWord, i, getOriginaItems().get(keys[i]), j)) {
                                return;
                            }
                        }
                    }
                }
            }

            // Reached only when no match is found. The cursor is unchanged, so repeating the call
            // scans the same range again.
            ToastEx.show(TextUtils.getString(R.string.info_UnableFindMatch, searchKeyWord));
        }catch (Exception ex){
            ToastEx.makeTextAndShowLong("快速定位出现未知异常\n"+ex.getMessage());
            LogEx.e("DeliveryOrderAdapter", "快速定位出现未知异常", ex);
        }
    }
    /**
     * Search cursor shared by both quicklyLocate methods. It is set only on a match or when the
     * keyword changes.
     */
    private int mLastMatchChildPosition = -1;
    private int mLastMatchGroupPosition = 0;
    @Override
    public void getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent, final MS92_DeliveryOrderEntity item) {
        LinearLayout layoutMore=(LinearLayout)convertView.findViewById(R.id.layoutMore);
        LinearLayout layoutRemarks=(LinearLayout)convertView.findViewById(R.id.layoutRemarks);
        ImageView ivGroupIcon=(ImageView)convertView.findViewById(R.id.ivGroupIcon);
        // Expansion switches the arrow icon and shows or hides the extra-info and remarks blocks.
        if(isExpanded){
            ivGroupIcon.setImageResource(R.drawable.ic_expand_up);
            layoutMore.setVisibility(View.VISIBLE);
            layoutRemarks.setVisibility(View.VISIBLE);
        }else{
            ivGroupIcon.setImageResource(R.drawable.ic_expand_down);
            layoutMore.setVisibility(View.GONE);
            layoutRemarks.setVisibility(View.GONE);
        }
        //订单号
        ((TextView)convertView.findViewById(R.id.tvOrderNumber)).setText(mContext.getString(R.string.label_order_number, item.getOrderNumber()));
        final Button btnSingleBack =(Button)convertView.findViewById(R.id.btnSingleBack);
        // An order already marked as single back gets a cancel label that includes its status
        // name. Otherwise it gets the plain single-back label.
        if (!item.isSingleBack()){
            btnSingleBack.setText(mContext.getString(R.string.label_singleback));
        }else {
            btnSingleBack.setText(mContext.getString(R.string.label_cancel_singleback,item.getOrderStatusName()));
        }
        btnSingleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSingleBack(item);
            }
        });
        ((TextView)convertView.findViewById(R.id.tvDeliveryMoney)).setText(mContext.getString(R.string.label_delivery_money, NumberUtils.getPrice(item.getDeliveryMoney())));
        Button btnDelivery=(Button)convertView.findViewById(R.id.btnDeliveryAll);
        // The deliver-all button is hidden for orders marked as single back.
        btnDelivery.setVisibility(item.isSingleBack() ?View.GONE:View.VISIBLE);
        btnDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onOnlyDeliveryAll(item);
            }
        });
        String deliveryRemarks=item.getRemark();
        TextView tvRemarks=(TextView)convertView.findViewById(R.id.tvDeliveryRemarks);
        // This check runs after the expansion branch, so a blank remark hides the remarks block
        // even on an expanded group.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(deliveryRemarks)){
            layoutRemarks.setVisibility(View.GONE);
            tvRemarks.setVisibility(View.GONE);
        }else{
            tvRemarks.setVisibility(View.VISIBLE);
            tvRemarks.setText(mContext.getString(R.string.label_delivery_Remarks)+item.getRemark());
        }
    }

    @Override
    public boolean hasStableIds() {
        // Returning false means ids are not stable across data changes.
        return false;
    }

    /**
     * The single-back and deliver-all methods are called from group-row buttons, and deleteProduct
     * is called after the delete dialog is confirmed.
     */
    public interface IDeliveryClickListener {
        void onSingleBack(MS92_DeliveryOrderEntity item);

        void onOnlyDeliveryAll(final MS92_DeliveryOrderEntity item);

        void deleteProduct(OrderDetailProductEntity item);

        void totalOrderAmount();
    }
}
