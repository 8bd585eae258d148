/*
 * Shows the full detail of one visit's bill, which it fetches online by visit ID, and lets the
 * user void the bill in one action or print it. onCreate wires the title-bar buttons and calls
 * refreshOnline. Its success callback, initView, fills one section per non-empty list through the
 * nested static adapters and keeps the loaded data in mData for printing. The void button runs a
 * busy-customer check, a confirmation and an unuploaded-task check before invokeHongChongOnline
 * sends the request. On success a DownDeliveryDialog reports back through onDownloadSuccess or
 * onDownloadFaild, and the static startPrint copies the same data into a print template for
 * PrintHelper.
 */
package net.fentalio.vsfa.v110v.vehicle.hongchong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseExpandableListAdapterEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.printer.PrintHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v020v.sync.SyncTaskManagerActivity;
import net.fentalio.vsfa.v030v.main.MS02_PersonEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.DownDeliveryDialog;

public class HongChongDetailsActivity_MPU extends VSfaBaseActivity implements DownDeliveryDialog.OnDownloadListener
{
    /**
     * Detail last passed to initView. It is set nowhere else and read only by onPrintClick, so
     * printing uses the data currently on screen.
     */
    private WebApi4HongChong mData;

    /**
     * Renders one ordered product per row. Its unit loop builds three parallel newline-joined
     * columns for price, count and amount, plus a weight summary from every unit.
     * SummarizingSalesReturnAdapter and SummarizingSalesEntityAdapter repeat the same loops, so a
     * format change here needs the same change there.
     */
    public static class SummarizingProductEntityAdapter extends BaseAdapterEx3<HongChongEntity_MPU.DetailsQueryOrderGoods> {
        public SummarizingProductEntityAdapter(Context context, List<HongChongEntity_MPU.DetailsQueryOrderGoods> data) {
            super(context, R.layout.vehicle_summarizing_product_item, data);
        }

        @Override
        public void convertView(ViewHolder holder, HongChongEntity_MPU.DetailsQueryOrderGoods data) {
            TextView txvSellPrice = holder.getTextView(R.id.tvx_sell_Price);
            TextView txvPrice = holder.getTextView(R.id.txvProductPrice);
            txvSellPrice.setVisibility(View.VISIBLE);
            txvPrice.setVisibility(View.VISIBLE);

            String price = "";
            String count = "";
            String amount = "";
            // Only units whose Count parses to a positive integer add to the columns. obj2int
            // falls back to 0 for a missing or unparsable Count, so such units drop out. Example:
            // units of 2 boxes, 0 cans and 5 cans give two lines in each column, the first for the
            // boxes and the second for the 5 cans.
            if (data.Units != null && data.Units.size() > 0) {
                for (HongChongEntity_MPU.ProductUnits detail : data.Units) {
                    if (Utils.obj2int(detail.Count, 0) > 0) {
                        // The newline goes before each counted unit after the first and never
                        // after the last, so line n of price, count and amount always describes
                        // the same unit.
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(price)) {
                            price += '\n';
                            count += '\n';
                            amount += '\n';
                        }
                        price += NumberUtils.getPrice(detail.Price) + TextUtils.getString(R.string.label_Money_unit);
                        // The count is the parsed integer followed directly by the unit name, with
                        // no space between them.
                        count += Utils.obj2int(detail.Count, 0) + TextUtils.valueOfNoNull(detail.ProductUnit);
                        amount += NumberUtils.getPrice(detail.Amount) + TextUtils.getString(R.string.label_Money_unit);
                    }
                }
            }
            txvPrice.setText(TextUtils.valueOfNoNull(price));

            //库存状态显示
            TextView txvStockStatus = holder.getTextView(R.id.txvStockSatus);
            // Ordered goods show no stock status, so this badge is hidden on every bind.
            txvStockStatus.setVisibility(View.GONE);

            TextView txvSellName = holder.getTextView(R.id.txvProductName);
            // A non-blank UseTypeDesc becomes a bracketed prefix, as in (type)name; otherwise the
            // bare product name is shown.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(data.UseTypeDesc)) {
                txvSellName.setText(TextUtils.valueOfNoNull(data.ProductName));
            } else {
                txvSellName.setText("(" + TextUtils.valueOfNoNull(data.UseTypeDesc) + ")" + TextUtils.valueOfNoNull(data.ProductName));
            }
            holder.getTextView(R.id.txvProductCount).setText(count);
            holder.getTextView(R.id.txvTotalAmount).setText(amount);
            //体积，重量
            StringBuilder sb = new StringBuilder();
            // Unlike the price columns, the weight summary takes every unit, including those with
            // a zero count. Each unit adds its weight, KG/, its unit name and a trailing space.
            if (data.Units != null && data.Units.size() > 0) {
                for (HongChongEntity_MPU.ProductUnits detail : data.Units) {
                    sb.append(NumberUtils.getPrice(detail.Weight));
                    sb.append("KG/");
                    sb.append(TextUtils.valueOfNoNull(detail.ProductUnit));
                    sb.append(" ");
                }
            }
            // Each appended entry contains the literal KG/, so the text is never blank when Units
            // has entries. The weight row therefore shows whenever Units is non-empty and hides
            // only when Units is null or empty.
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(sb)) {
                holder.getView(R.id.layoutWeight).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.txvWeight).setText(TextUtils.valueOfNoNull(sb));
            } else {
                holder.getView(R.id.layoutWeight).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds one fee entry as a name and amount pair. The offsetting and non-offsetting fee
     * sections both use this adapter, each with its own list.
     */
    public static class SummarizingFeiYongChongDiOrFeiChongDiAdapter extends BaseAdapterEx3<HongChongEntity_MPU.FeeItem> {
        public SummarizingFeiYongChongDiOrFeiChongDiAdapter(Context context, List<HongChongEntity_MPU.FeeItem> data) {
            super(context, R.layout.vehicle_summarizing_money_item, data);
        }

        @Override
        public void convertView(ViewHolder holder, HongChongEntity_MPU.FeeItem data) {
            holder.getTextView(R.id.name).setText(TextUtils.valueOfNoNull(data.FeeTypeName) + "：");
            // Paymoney is made null-safe before formatting, and a literal currency character is
            // appended here instead of the label_Money_unit resource.
            holder.getTextView(R.id.value).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(data.Paymoney)) + "元");
        }
    }

    /**
     * Binds one received-payment entry: its cash type description as the caption and TradeSum
     * formatted as a price with the money unit label.
     */
    public static class SummarizingTradeNoteAdapter extends BaseAdapterEx3<HongChongEntity_MPU.DetailsQueryTradeNote> {
        public SummarizingTradeNoteAdapter(Context context, List<HongChongEntity_MPU.DetailsQueryTradeNote> data) {
            super(context, R.layout.vehicle_summarizing_money_item, data);
        }

        @Override
        public void convertView(ViewHolder holder, HongChongEntity_MPU.DetailsQueryTradeNote data) {
            holder.getTextView(R.id.name).setText(TextUtils.valueOfNoNull(data.CashTypeDesc) + "：");
            holder.getTextView(R.id.value).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(data.TradeSum)) + mContext.getString(R.string.label_Money_unit));
        }
    }

    /**
     * Binds one receivable entry: CashCategoryDesc as the caption and TradeSum formatted as a
     * price with a literal currency character.
     */
    public static class SummarizingReceivableAdapter extends BaseAdapterEx3<HongChongEntity_MPU.DetailsQueryReceivable> {
        public SummarizingReceivableAdapter(Context context, List<HongChongEntity_MPU.DetailsQueryReceivable> data) {
            super(context, R.layout.vehicle_summarizing_money_item, data);
        }

        @Override
        public void convertView(ViewHolder holder, HongChongEntity_MPU.DetailsQueryReceivable data) {
            holder.getTextView(R.id.name).setText(TextUtils.valueOfNoNull(data.CashCategoryDesc) + "：");
            holder.getTextView(R.id.value).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(data.TradeSum)) + "元");
        }
    }

    /**
     * Reuses the product item layout for award cards exchanged for cash. It relabels the amount
     * and count captions and puts the card count and total sum where the product count and amount
     * go.
     */
    public static class SummarizingJiangKaJAdapter extends BaseAdapterEx3<HongChongEntity_MPU.DetailsQueryCashAwardCardJ> {

        public SummarizingJiangKaJAdapter(Context context, List<HongChongEntity_MPU.DetailsQueryCashAwardCardJ> data) {
            super(context, R.layout.vehicle_summarizing_product_item, data);
        }

        @Override
        public void convertView(ViewHolder holder, HongChongEntity_MPU.DetailsQueryCashAwardCardJ data) {
            holder.getTextView(R.id.txvProductName).setText("(" + TextUtils.getString(R.string.label_Exchange_crash) + ")" + TextUtils.valueOfNoNull(data.AwardCardName));
            holder.getTextView(R.id.tvx_sell_TotalAmount).setText(R.string.label_Cash_amount);
            holder.getTextView(R.id.tvx_sell_Number).setText(R.string.label_Prize_card_number);
            holder.getTextView(R.id.txvStockSatus).setVisibility(View.GONE);
            TextView txvUnitType = holder.getTextView(R.id.txvProductusetype);
            // valueOfNoNull runs first, so a null AwardCardTypeDesc is handled like a blank one
            // and hides the type label.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(TextUtils.valueOfNoNull(data.AwardCardTypeDesc))) {
                txvUnitType.setVisibility(View.GONE);
            } else {
                txvUnitType.setVisibility(View.VISIBLE);
                txvUnitType.setText(TextUtils.valueOfNoNull(data.AwardCardTypeDesc));
            }
            // AwardCardNum is made null-safe and then formatted as an integer for the count
            // column.
            holder.getTextView(R.id.txvProductCount).setText(NumberUtils.getInt(TextUtils.valueOfNoNull(data.AwardCardNum)));
            holder.getTextView(R.id.txvTotalAmount).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(data.TotalSum)) + TextUtils.getString(R.string.label_Money_unit));
        }
    }

    /**
     * Expandable adapter for award cards exchanged for products. Group and child share one entity
     * type because the group key is one card item that initView picks to stand for every item with
     * that card name.
     */
    public static class SummarizingJiangKaAdapter extends BaseExpandableListAdapterEx<HongChongEntity_MPU.DetailsQueryCashAwardCardH, HongChongEntity_MPU.DetailsQueryCashAwardCardH> {
        public SummarizingJiangKaAdapter(Context context, Map<HongChongEntity_MPU.DetailsQueryCashAwardCardH, List<HongChongEntity_MPU.DetailsQueryCashAwardCardH>> data) {
            super(context, R.layout.vehicle_hongchong_expand_list_group_item, R.layout.vehicle_hongchong_expand_list_child_item, data);
        }

        @Override
        public void getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent, HongChongEntity_MPU.DetailsQueryCashAwardCardH data) {

            // Each child row shows one item's product name, card count and CountText.
            TextView txvTicketProductName = view.findViewById(R.id.txvTicketProductName);
            txvTicketProductName.setText(TextUtils.valueOfNoNull(data.ProductName));

            TextView txvTicketCount = view.findViewById(R.id.txvTicketCount);
            txvTicketCount.setText(NumberUtils.getInt(TextUtils.valueOfNoNull(data.AwardCardNum)));

            TextView txvProductCount = view.findViewById(R.id.txvProductCount);
            txvProductCount.setText(TextUtils.valueOfNoNull(data.CountText));

            // Unlike the K adapter, this child row hides both the pay-sum value and its caption.
            view.findViewById(R.id.txvPaySumTotal).setVisibility(View.GONE);
            view.findViewById(R.id.strTotalSum).setVisibility(View.GONE);
        }

        @Override
        public void getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent, HongChongEntity_MPU.DetailsQueryCashAwardCardH data) {
            // Group rows show only the card name and a type tag. The cutting line and the detail
            // layout are hidden on every bind.
            LinearLayout layoutDetal = view.findViewById(R.id.layoutDetail);
            View clutline = view.findViewById(R.id.cuttingline);
            clutline.setVisibility(View.GONE);
            TextView txvTicketTypeName = view.findViewById(R.id.txvTicketTypeName);
            txvTicketTypeName.setText(TextUtils.valueOfNoNull(data.AwardCardName));
            TextView txvTicketType = view.findViewById(R.id.txvTicketType);
            txvTicketType.setText(R.string.label_Exchange_product);

            // The tag's background drawable is set to level 2, the same level the K adapter uses.
            txvTicketType.getBackground().setLevel(2);
            layoutDetal.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same layouts and grouping as SummarizingJiangKaAdapter, for cards where money is
     * added to get the product. Its child row also shows each item's TotalSum as the pay amount.
     */
    public static class SummarizingJiangKaKAdapter extends BaseExpandableListAdapterEx<HongChongEntity_MPU.DetailsQueryCashAwardCardK, HongChongEntity_MPU.DetailsQueryCashAwardCardK> {
        public SummarizingJiangKaKAdapter(Context context, Map<HongChongEntity_MPU.DetailsQueryCashAwardCardK, List<HongChongEntity_MPU.DetailsQueryCashAwardCardK>> data) {
            super(context, R.layout.vehicle_hongchong_expand_list_group_item, R.layout.vehicle_hongchong_expand_list_child_item, data);
        }

        @Override
        public void getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent, HongChongEntity_MPU.DetailsQueryCashAwardCardK data) {

            TextView txvTicketProductName = view.findViewById(R.id.txvTicketProductName);
            txvTicketProductName.setText(TextUtils.valueOfNoNull(data.ProductName));

            TextView txvTicketCount = view.findViewById(R.id.txvTicketCount);
            txvTicketCount.setText(NumberUtils.getInt(TextUtils.valueOfNoNull(data.AwardCardNum)));

            TextView txvProductCount = view.findViewById(R.id.txvProductCount);
            txvProductCount.setText(TextUtils.valueOfNoNull(data.CountText));

            TextView txvPaySumTotal = view.findViewById(R.id.txvPaySumTotal);
            // TotalSum is turned into null-safe text before getPrice formats it, and then the
            // money unit label is appended.
            txvPaySumTotal.setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(data.TotalSum)) + TextUtils.getString(R.string.label_Money_unit));
        }

        @Override
        public void getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent, HongChongEntity_MPU.DetailsQueryCashAwardCardK data) {
            LinearLayout layoutDetal = view.findViewById(R.id.layoutDetail);
            View clutline = view.findViewById(R.id.cuttingline);
            clutline.setVisibility(View.GONE);
            TextView txvTicketTypeName = view.findViewById(R.id.txvTicketTypeName);
            txvTicketTypeName.setText(TextUtils.valueOfNoNull(data.AwardCardName));
            TextView txvTicketType = view.findViewById(R.id.txvTicketType);
            txvTicketType.setText(R.string.label_Add_money_for_product);

            txvTicketType.getBackground().setLevel(2);
            layoutDetal.setVisibility(View.GONE);
        }
    }

    /**
     * Renders one returned product with the same unit columns and weight summary as the order
     * adapter, plus a return-type prefix and a stock status badge.
     */
    public static class SummarizingSalesReturnAdapter extends BaseAdapterEx3<HongChongEntity_MPU.ReturnGoods> {

        public SummarizingSalesReturnAdapter(Context context, List<HongChongEntity_MPU.ReturnGoods> data) {
            super(context, R.layout.vehicle_summarizing_product_item, data);
        }

        @Override
        public void convertView(ViewHolder holder, HongChongEntity_MPU.ReturnGoods data) {
            TextView txvSellName = holder.getTextView(R.id.txvProductName);
            TextView txvSellPrice = holder.getTextView(R.id.tvx_sell_Price);
            TextView txvPrice = holder.getTextView(R.id.txvProductPrice);
            txvSellPrice.setVisibility(View.VISIBLE);
            txvPrice.setVisibility(View.VISIBLE);

            String price = "";
            String count = "";
            String amount = "";
            if (data.Units != null && data.Units.size() > 0) {
                for (HongChongEntity_MPU.ProductUnits detail : data.Units) {
                    if (Utils.obj2int(detail.Count, 0) > 0) {
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(price)) {
                            price += '\n';
                            count += '\n';
                            amount += '\n';
                        }
                        price += NumberUtils.getPrice(detail.Price) + TextUtils.getString(R.string.label_Money_unit);
                        count += Utils.obj2int(detail.Count, 0) + TextUtils.valueOfNoNull(detail.ProductUnit);
                        amount += NumberUtils.getPrice(detail.Amount) + TextUtils.getString(R.string.label_Money_unit);
                    }
                }
            }
            txvPrice.setText(TextUtils.valueOfNoNull(price));

            // The return type is matched against two exact server descriptions, and each one picks
            // its own label resource as a bracketed prefix. Any other value, including an empty
            // one, leaves the product name without a prefix.
            String ReturnTypeDesc = TextUtils.valueOfNoNull(data.ReturnTypeDesc);
            switch (ReturnTypeDesc) {
                case "转为余货"://退货类型名称
                    txvSellName.setText("(" + TextUtils.getString(R.string.label_Discounting_product) + ")" + TextUtils.valueOfNoNull(data.ProductName));
                    break;
                case "转为余额":
                    txvSellName.setText("(" + TextUtils.getString(R.string.label_Discounting_moeny) + ")" + TextUtils.valueOfNoNull(data.ProductName));
                    break;
                default:
                    txvSellName.setText(TextUtils.valueOfNoNull(data.ProductName));

            }
            // A blank status hides the badge. A recognised status sets the background drawable to
            // a level from 1 to 4. An unrecognised non-blank status still shows the badge but
            // leaves its level unchanged.
            TextView txvStockStatus = holder.getTextView(R.id.txvStockSatus);
            if (TextUtils.isEmptyOrOnlyWhiteSpace(TextUtils.valueOfNoNull(data.StockStatusName))) {
                txvStockStatus.setVisibility(View.GONE);
            } else {
                switch (TextUtils.valueOfNoNull(data.StockStatusName)) {
                    case "正常":
                        txvStockStatus.getBackground().setLevel(1);
                        break;
                    case "残损":
                        txvStockStatus.getBackground().setLevel(2);
                        break;
                    case "临期":
                        txvStockStatus.getBackground().setLevel(3);
                        break;
                    case "过期":
                        txvStockStatus.getBackground().setLevel(4);
                        break;
                }
                txvStockStatus.setVisibility(View.VISIBLE);
            }
            holder.getTextView(R.id.txvProductCount).setText(count);
            holder.getTextView(R.id.txvTotalAmount).setText(amount);
            //体积，重量
            StringBuilder sb = new StringBuilder();
            if (data.Units != null && data.Units.size() > 0) {
                for (HongChongEntity_MPU.ProductUnits detail : data.Units) {
                    sb.append(NumberUtils.getPrice(detail.Weight));
                    sb.append("KG/");
                    sb.append(TextUtils.valueOfNoNull(detail.ProductUnit));
                    sb.append(" ");
                }
            }
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(sb)) {
                holder.getView(R.id.layoutWeight).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.txvWeight).setText(TextUtils.valueOfNoNull(sb));
            } else {
                holder.getView(R.id.layoutWeight).setVisibility(View.GONE);
            }
        }
    }

    /**
     * initView uses this adapter for both the immediate-sales list and the delivery list. It has
     * the same unit columns and weight summary as the order adapter, plus a stock status badge.
     */
    public static class SummarizingSalesEntityAdapter extends BaseAdapterEx3<HongChongEntity_MPU.DetailsQuerySales> {

        public SummarizingSalesEntityAdapter(Context context, List<HongChongEntity_MPU.DetailsQuerySales> data) {
            super(context, R.layout.vehicle_summarizing_product_item, data);
        }

        @Override
        public void convertView(ViewHolder holder, HongChongEntity_MPU.DetailsQuerySales data) {
            TextView txvSellPrice = holder.getTextView(R.id.tvx_sell_Price);
            TextView txvPrice = holder.getTextView(R.id.txvProductPrice);
            txvSellPrice.setVisibility(View.VISIBLE);
            txvPrice.setVisibility(View.VISIBLE);

            String price = "";
            String count = "";
            String amount = "";
            if (data.Units != null && data.Units.size() > 0) {
                for (HongChongEntity_MPU.ProductUnits detail : data.Units) {
                    if (Utils.obj2int(detail.Count, 0) > 0) {
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(price)) {
                            price += '\n';
                            count += '\n';
                            amount += '\n';
                        }
                        price += NumberUtils.getPrice(detail.Price) + TextUtils.getString(R.string.label_Money_unit);
                        count += Utils.obj2int(detail.Count, 0) + TextUtils.valueOfNoNull(detail.ProductUnit);
                        amount += NumberUtils.getPrice(detail.Amount) + TextUtils.getString(R.string.label_Money_unit);
                    }
                }
            }
            txvPrice.setText(TextUtils.valueOfNoNull(price));

            //库存状态显示
            TextView txvStockStatus = holder.getTextView(R.id.txvStockSatus);
            txvStockStatus.setVisibility(View.GONE);

            txvStockStatus = holder.getTextView(R.id.txvStockSatus);
            // Each status has a Chinese and an English spelling, and both map to the same level
            // from 1 to 4. A non-blank name that matches neither still shows the badge at its
            // previous level.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(TextUtils.valueOfNoNull(data.StockStatusName))) {
                txvStockStatus.setVisibility(View.GONE);
            } else {
                switch (TextUtils.valueOfNoNull(data.StockStatusName)) {
                    case "正常":
                    case "Normal":
                        txvStockStatus.getBackground().setLevel(1);
                        break;
                    case "残损":
                    case "Damaged":
                        txvStockStatus.getBackground().setLevel(2);
                        break;
                    case "临期":
                    case "Period":
                        txvStockStatus.getBackground().setLevel(3);
                        break;
                    case "过期":
                    case "Dated":
                        txvStockStatus.getBackground().setLevel(4);
                        break;
                }
                txvStockStatus.setVisibility(View.VISIBLE);
            }
            TextView txvSellName = holder.getTextView(R.id.txvProductName);
            if (TextUtils.isEmptyOrOnlyWhiteSpace(data.UseTypeDesc)) {
                txvSellName.setText(TextUtils.valueOfNoNull(data.ProductName));
            } else {
                txvSellName.setText("(" + TextUtils.valueOfNoNull(data.UseTypeDesc) + ")" + TextUtils.valueOfNoNull(data.ProductName));
            }
            holder.getTextView(R.id.txvProductCount).setText(count);
            holder.getTextView(R.id.txvTotalAmount).setText(amount);
            //体积，重量
            StringBuilder sb = new StringBuilder();
            if (data.Units != null && data.Units.size() > 0) {
                for (HongChongEntity_MPU.ProductUnits detail : data.Units) {
                    sb.append(NumberUtils.getPrice(detail.Weight));
                    sb.append("KG/");
                    sb.append(TextUtils.valueOfNoNull(detail.ProductUnit));
                    sb.append(" ");
                }
            }
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(sb)) {
                holder.getView(R.id.layoutWeight).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.txvWeight).setText(TextUtils.valueOfNoNull(sb));
            } else {
                holder.getView(R.id.layoutWeight).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renders one gift exchanged out or exchanged back, and both exchange sections use it. The
     * badge level comes from the StockStatus code, while its text comes from StockStatusName.
     */
    public static class ExchangeProductAdapter extends BaseAdapterEx3<HongChongEntity_MPU.ExchangeProduct> {

        public ExchangeProductAdapter(Context context, List<HongChongEntity_MPU.ExchangeProduct> data) {
            super(context, R.layout.review_exchange_product_item, data);
        }

        @Override
        public void convertView(ViewHolder holder, HongChongEntity_MPU.ExchangeProduct data) {
            TextView tvStockStatus = holder.getTextView(R.id.tvStockStatus);
            // The badge is made visible first because only the default branch hides it. Codes 01
            // to 04 set drawable levels 1 to 4, and any other code, or a null one read as empty,
            // hides the badge.
            tvStockStatus.setVisibility(View.VISIBLE);
            tvStockStatus.setText(data.StockStatusName);
            switch (TextUtils.valueOfNoNull(data.StockStatus)) {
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
                    tvStockStatus.setVisibility(View.GONE);
                    break;
            }
            holder.getTextView(R.id.tvProductName).setText(TextUtils.valueOfNoNull(data.ProductName));
            // The count text comes from the entity's own getCountText, not from a unit loop as in
            // the product adapters.
            holder.getTextView(R.id.txvCount).setText(TextUtils.valueOfNoNull(data.getCountText()));
        }
    }

    protected void refreshOnline() {
        // Fetches the detail for the visitID intent extra. On failure showNetErrorDialog offers a
        // retry that calls this method again; on success initView receives the parsed data.
        // onCreate and that retry button are its two callers.
        WebApi4HongChong.execute(this
                , getIntent().getStringExtra("visitID")
                , this::showNetErrorDialog
                , this::initView);
    }

    @Override
    protected void onDestroy() {
        // Unregisters this activity from the customer image sync receiver before the base class
        // tears the activity down.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    /**
     * Guard used only by invokeHongChongOnline. It starts true, so the first confirmed void
     * request can go out.
     */
    private boolean isCanHongChong = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before any findViewById call below. refreshOnline runs last, so
        // the views exist when initView fills them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_hongchong_detail);
        //点击标题栏返回按钮
        findViewById(R.id.btnLeft).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onBackPressed();
                    }
                }
        );
        ((TextView)findViewById(R.id.txvTitle)).setText(getString(R.string.label_VehicleHongChong_detail,getIntent().getStringExtra("visitName")));
        // The right title-bar button is relabelled as the void-all button. It only starts the
        // checks in onHongChongClick, never the request itself.
        Button mReSave = (Button) findViewById(R.id.btnRight);
        mReSave.setText(R.string.label_All_red_dashed);
        mReSave.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onHongChongClick();
                    }
                }
        );
        // The print button passes mData as it stands when tapped, so it prints whatever initView
        // last loaded.
        findViewById(R.id.btnPrint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrintClick();
            }
        });
        refreshOnline();
    }

    @Override
    public void onBackPressed()
    {
        // Back reports RESULT_CANCELED. The caller gets result code 2 instead after a finished
        // void and download, or after Cancel in either network error dialog.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    // 作废操作
    private void invokeHongChongOnline() {
        // This flag keeps a second tap from sending another void request while one is pending. It
        // is cleared before the request starts and set back to true when the server returns an
        // error or when the user retries after a null response. After a success, later calls
        // return here at once.
        if (!isCanHongChong)
            return;
        LogEx.i("RedDocument", "执行作废操作");
        isCanHongChong = false;
        // The visit ID intent extra is the only request parameter. A progress dialog with the
        // voiding message shows while the request runs.
        new AsyncGetInterface<WebApi4HongChong.HongChongResponse>(HongChongDetailsActivity_MPU.this, "VehicleCall.RedDocument.RedDocument"
                , new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<WebApi4HongChong.HongChongResponse>() {
            @Override
            public void onAsyncGetInterfaceCompleted(final WebApi4HongChong.HongChongResponse response) throws Exception {
                // A null response means no answer came back. Cancel closes the screen with result
                // code 2. Again sets the guard back to true before calling this method again,
                // because the still-false guard would otherwise stop the retry at once.
                if (response == null) {
                    MessageUtils.showMessageBox(mActivity, -1, -1,
                            R.string.label_Net_error_info_message,
                            R.string.label_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HongChongDetailsActivity_MPU.this.setResult(2);
                                    HongChongDetailsActivity_MPU.this.finish();
                                }
                            },
                            R.string.label_again,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    isCanHongChong = true;
                                    invokeHongChongOnline();
                                }
                            });
                    LogEx.w("RedDocument", "作废无响应");
                    return;
                }
                // On success DownDeliveryDialog starts with this activity as its listener, so the
                // flow continues in onDownloadSuccess or onDownloadFaild.
                if (!response.isResultHadError()) {
                    //作废成功
                    new DownDeliveryDialog(mActivity, HongChongDetailsActivity_MPU.this).show();
                } else {
                    isCanHongChong = true;
                    // The server's Message is shown in an error box and logged as a warning.
                    MessageUtils.showErrorMessageBox(mActivity, null, response.Message, true);
                    LogEx.w("RedDocument", response.Message);
                }
            }

        }, WebApi4HongChong.HongChongResponse.class)
                .addRequestParams("VisitID", getIntent().getStringExtra("visitID"))
                .setIsShowDialog(true)
                .setDialogMessage(getString(R.string.label_IsHongChonging))
                .execute();
        // This runs as soon as execute returns, outside the completion callback, so the
        // download-success flag is reset to 0 whatever the request's outcome.
        VSfaConfig.setIsDownloadSuccess(0);
    }

    /**
     * Fills every section from one loaded detail. Each section is hidden when its list is empty;
     * otherwise it gets an adapter and a header whose total comes from the first element of a
     * summary list, or 0 when that list is empty. Only the first summary element is ever read.
     */
    private void initView(WebApi4HongChong data){
        mData = data;
        LinearLayout layoutSalesReturn = findViewById(R.id.layoutSalesReturn);
        if (!data.returnGoodsLists.isEmpty()) {
            layoutSalesReturn.setVisibility(View.VISIBLE);
            ListView listView = findViewById(R.id.lsvSalesReturn);
            listView.setAdapter(new SummarizingSalesReturnAdapter(this, data.returnGoodsLists));
            TextView txvSalesReturn = findViewById(R.id.txvSalesReturn);
            // The return total falls back to 0 when returnTotalSumLists is empty, so the section
            // can show a 0 header while its list has rows.
            txvSalesReturn.setText(getString(R.string.label_SalesReturn, NumberUtils.getPrice(data.returnTotalSumLists.size() > 0 ? data.returnTotalSumLists.get(0).ReturnTotalSum : "0") + getString(R.string.label_Money_unit)));
            // The weight suffix is appended only when the first TotalWeight parses above zero.
            // Example: 12.5 appends two full-width spaces, the weight label with 12.5 formatted,
            // and kg. A value of 0, a missing value or unparsable text appends nothing.
            if (data.returnTotalWeightLists.size() > 0 && Utils.obj2double(data.returnTotalWeightLists.get(0).TotalWeight, 0) > 0) {
                txvSalesReturn.append("　　");
                txvSalesReturn.append(getString(R.string.label_TotalWeight, NumberUtils.getPrice(data.returnTotalWeightLists.get(0).TotalWeight)));
                txvSalesReturn.append("kg");
            }
        } else {
            layoutSalesReturn.setVisibility(View.GONE);
        }
        //订货商品
        LinearLayout layoutOrderGoods = findViewById(R.id.layoutOrdergoods);
        if (!data.ordersLists.isEmpty()) {
            layoutOrderGoods.setVisibility(View.VISIBLE);
            ListView listView = findViewById(R.id.lsvOrdergoods);
            listView.setAdapter(new SummarizingProductEntityAdapter(this, data.ordersLists));
            TextView txvOrderGoods = findViewById(R.id.txvOrdergoods);
            txvOrderGoods.setText(getString(R.string.label_OrderGoods, NumberUtils.getPrice(data.ordersTotalSumLists.size() > 0 ? data.ordersTotalSumLists.get(0).OrderTotalSum : "0") + getString(R.string.label_Money_unit)));
            if (data.orderTotalWeightLists.size() > 0 && Utils.obj2double(data.orderTotalWeightLists.get(0).TotalWeight, 0) > 0) {
                txvOrderGoods.append("　　");
                txvOrderGoods.append(getString(R.string.label_TotalWeight, NumberUtils.getPrice(data.orderTotalWeightLists.get(0).TotalWeight)));
                txvOrderGoods.append("kg");
            }
            TextView txvOrderGoodsPrivilege = findViewById(R.id.txvOrdergoodsPrivilege);
            // The privilege text is always set, but its line shows only when the first summary's
            // Privilege parses above zero, so a zero discount never appears.
            txvOrderGoodsPrivilege.setText(getString(R.string.label_Privilege, NumberUtils.getPrice(data.ordersTotalSumLists.size() > 0 ? data.ordersTotalSumLists.get(0).Privilege : "0") + getString(R.string.label_Money_unit)));
            if (data.ordersTotalSumLists.size() > 0 && Utils.obj2double(data.ordersTotalSumLists.get(0).Privilege,0) > 0) {
                txvOrderGoodsPrivilege.setVisibility(View.VISIBLE);
            } else {
                txvOrderGoodsPrivilege.setVisibility(View.GONE);
            }
        } else {
            layoutOrderGoods.setVisibility(View.GONE);
        }
        //销售商品
        LinearLayout layoutSales = findViewById(R.id.layoutSales);
        // Immediate sales and delivery both use SummarizingSalesEntityAdapter. The sales header
        // also gets the weight suffix, while delivery gets only the total and the privilege line.
        if (!data.salesGoodsLists.isEmpty()) {
            layoutSales.setVisibility(View.VISIBLE);
            ListView listView = findViewById(R.id.lvSales);
            listView.setAdapter(new SummarizingSalesEntityAdapter(this, data.salesGoodsLists));
            TextView txvSales = findViewById(R.id.txvSales);
            txvSales.setText(getString(R.string.label_Sales, NumberUtils.getPrice(data.salesTotalSumLists.size() > 0 ? data.salesTotalSumLists.get(0).salesTotalSum : "0") + getString(R.string.label_Money_unit)));
            if (data.salesTotalWeightLists.size() > 0 && Utils.obj2double(data.salesTotalWeightLists.get(0).TotalWeight, 0) > 0) {
                txvSales.append("　　");
                txvSales.append(getString(R.string.label_TotalWeight, NumberUtils.getPrice(data.salesTotalWeightLists.get(0).TotalWeight)));
                txvSales.append("kg");
            }
            TextView txvSalesPrivilege = findViewById(R.id.txvSalesPrivilege);
            txvSalesPrivilege.setText(getString(R.string.label_Privilege, NumberUtils.getPrice(data.salesTotalSumLists.size() > 0 ? data.salesTotalSumLists.get(0).Privilege : "0") + getString(R.string.label_Money_unit)));
            if (data.salesTotalSumLists.size() > 0 && Utils.obj2double(data.salesTotalSumLists.get(0).Privilege,0) > 0) {
                txvSalesPrivilege.setVisibility(View.VISIBLE);
            } else {
                txvSalesPrivilege.setVisibility(View.GONE);
            }
        } else {
            layoutSales.setVisibility(View.GONE);
        }
        //赠品换回和换出
        LinearLayout layoutRecycleProduct = findViewById(R.id.layoutExchangeRecycleProduct);
        // The two exchange lists share ExchangeProductAdapter and have no header total.
        if (!data.mExchangeRecycleProducts.isEmpty()) {
            layoutRecycleProduct.setVisibility(View.VISIBLE);
            ListView listView = findViewById(R.id.lvExchangeRecycleProduct);
            listView.setAdapter(new ExchangeProductAdapter(this, data.mExchangeRecycleProducts));
        } else {
            layoutRecycleProduct.setVisibility(View.GONE);
        }
        LinearLayout layoutReturnProduct = findViewById(R.id.layoutExchangeReturnProduct);
        if (!data.mExchangeReturnProducts.isEmpty()) {
            layoutReturnProduct.setVisibility(View.VISIBLE);
            ListView listView = findViewById(R.id.lvExchangeReturnProduct);
            listView.setAdapter(new ExchangeProductAdapter(this, data.mExchangeReturnProducts));
        } else {
            layoutReturnProduct.setVisibility(View.GONE);
        }
        //配送商品
        LinearLayout layoutDelivery = findViewById(R.id.layoutDelivery);
        if (!data.deliveryGoodsLists.isEmpty()) {
            layoutDelivery.setVisibility(View.VISIBLE);
            ListView listView = findViewById(R.id.lvDelivery);
            listView.setAdapter(new SummarizingSalesEntityAdapter(this, data.deliveryGoodsLists));
            TextView txvDelivery = findViewById(R.id.txvDelivery);
            txvDelivery.setText(getString(R.string.label_Delivery, NumberUtils.getPrice(data.deliveryTotalSumLists.size() > 0 ? data.deliveryTotalSumLists.get(0).deliveryTotalSum : "0") + getString(R.string.label_Money_unit)));
            TextView txvDeliveryPrivilege = findViewById(R.id.txvDeliveryPrivilege);
            txvDeliveryPrivilege.setText(getString(R.string.label_Privilege, NumberUtils.getPrice(data.deliveryTotalSumLists.size() > 0 ? data.deliveryTotalSumLists.get(0).Privilege : "0") + getString(R.string.label_Money_unit)));
            if (data.deliveryTotalSumLists.size() > 0 && Utils.obj2double(data.deliveryTotalSumLists.get(0).Privilege,0) > 0) {
                txvDeliveryPrivilege.setVisibility(View.VISIBLE);
            } else {
                txvDeliveryPrivilege.setVisibility(View.GONE);
            }
        } else {
            layoutDelivery.setVisibility(View.GONE);
        }
        //应收列表
        LinearLayout layoutYingShou = findViewById(R.id.layoutYingShou);
        // The receivable header total is ReceivableMoney from the first bill summary, not a sum of
        // the listed entries. The fee and received-payment sections below read the same first bill
        // summary.
        if (!data.receivableLists.isEmpty()) {
            layoutYingShou.setVisibility(View.VISIBLE);
            ListView listView = findViewById(R.id.lvYingShou);
            listView.setAdapter(new SummarizingReceivableAdapter(this, data.receivableLists));
            TextView txvYingShou = findViewById(R.id.txvYingShou);
            txvYingShou.setText(getString(R.string.label_yingshou, NumberUtils.getPrice(data.detailsQueryBillLists.size() > 0 ? data.detailsQueryBillLists.get(0).ReceivableMoney : "0") + getString(R.string.label_Money_unit)));
        } else {
            layoutYingShou.setVisibility(View.GONE);
        }

        //冲抵费用列表
        if (!data.m冲抵费用List.isEmpty()) {
            // The fee sections use the base class helpers getView, getListView and getTextView
            // instead of findViewById, and they append a literal currency character to the total.
            getView(R.id.layoutFeiYongChongDi).setVisibility(View.VISIBLE);
            getListView(R.id.lvFeiYongChongDi).setAdapter(new SummarizingFeiYongChongDiOrFeiChongDiAdapter(this, data.m冲抵费用List));
            getTextView(R.id.txvFeiYongChongDi).setText(getString(R.string.label_FeiYongChongDi, NumberUtils.getPrice(data.detailsQueryBillLists.size() > 0 ? data.detailsQueryBillLists.get(0).ChargeAgainstSum : "0")+"元"));
        } else {
            getView(R.id.layoutFeiYongChongDi).setVisibility(View.GONE);
        }

        //非冲抵费用列表
        if (!data.m非冲抵费用List.isEmpty()) {
            getView(R.id.layoutFeiYongFeiChongDi).setVisibility(View.VISIBLE);
            getListView(R.id.lvFeiYongFeiChongDi).setAdapter(new SummarizingFeiYongChongDiOrFeiChongDiAdapter(this, data.m非冲抵费用List));
            getTextView(R.id.txvFeiYongFeiChongDi).setText(getString(R.string.label_FeiYongFeiChongDi, NumberUtils.getPrice(data.detailsQueryBillLists.size() > 0 ? data.detailsQueryBillLists.get(0).NoChargeAgainstSum : "0")+"元"));
        } else {
            getView(R.id.layoutFeiYongFeiChongDi).setVisibility(View.GONE);
        }

        //实收款项列表
        LinearLayout layoutShiShou = findViewById(R.id.layoutShiShou);
        if (!data.tradeNoteLists.isEmpty()) {
            layoutShiShou.setVisibility(View.VISIBLE);
            ListView listView = findViewById(R.id.lvShiShou);
            listView.setAdapter(new SummarizingTradeNoteAdapter(this, data.tradeNoteLists));
            TextView txvShiShou = findViewById(R.id.txvShiShou);
            txvShiShou.setText(getString(R.string.label_shishou, NumberUtils.getPrice(data.detailsQueryBillLists.size() > 0 ? data.detailsQueryBillLists.get(0).PaidMoney : "0") + getString(R.string.label_Money_unit)));
        } else {
            layoutShiShou.setVisibility(View.GONE);
        }

        //奖卡-J
        LinearLayout layoutJiangKaJ = findViewById(R.id.layoutJiangKaJ);
        // Award cards exchanged for cash use a flat list, and their header total is CashAwardMoney
        // from its own summary list.
        if (!data.jCashAwardCardLists.isEmpty()) {
            layoutJiangKaJ.setVisibility(View.VISIBLE);
            ListView listView = findViewById(R.id.lsvJiangKaJ);
            listView.setAdapter(new SummarizingJiangKaJAdapter(this, data.jCashAwardCardLists));
            TextView txvJiangKaJ = findViewById(R.id.txvJiangKaJ);
            txvJiangKaJ.setText(getString(R.string.label_jiangka, NumberUtils.getPrice(data.cashAwardMoneySumLists.size() > 0 ? data.cashAwardMoneySumLists.get(0).CashAwardMoney : "0") + getString(R.string.label_Money_unit)));
        } else {
            layoutJiangKaJ.setVisibility(View.GONE);
        }

        //奖卡-H
        LinearLayout layoutJiangKaH = findViewById(R.id.layoutJiangKaH);
        // Groups the items by AwardCardName for the expandable list, keeping the order in which
        // each name first appears.
        Map<HongChongEntity_MPU.DetailsQueryCashAwardCardH, List<HongChongEntity_MPU.DetailsQueryCashAwardCardH>> mHDetailsQueryMap;
        if (!data.hCashAwardCardLists.isEmpty()) {
            mHDetailsQueryMap = new LinkedHashMap<>();
            // The first pass maps each name to its last item, because put replaces the value but
            // keeps the name's first position. Example: items A1, B1, A2 give A to A2 and B to B1,
            // in the order A then B.
            Map<String, HongChongEntity_MPU.DetailsQueryCashAwardCardH> searchHcopy = new LinkedHashMap<>();
            for (HongChongEntity_MPU.DetailsQueryCashAwardCardH item : data.hCashAwardCardLists) {
                searchHcopy.put(item.AwardCardName, item);
            }
            // The second pass files every item under its name's chosen item. The example yields
            // group A2 holding A1 and A2, then group B1 holding B1, in first-seen name order
            // because both maps are LinkedHashMaps.
            for (HongChongEntity_MPU.DetailsQueryCashAwardCardH item : data.hCashAwardCardLists) {
                String awardCardName = item.AwardCardName;
                List<HongChongEntity_MPU.DetailsQueryCashAwardCardH> list = mHDetailsQueryMap.get(searchHcopy.get(awardCardName));
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(item);
                mHDetailsQueryMap.put(searchHcopy.get(awardCardName), list);
            }

            layoutJiangKaH.setVisibility(View.VISIBLE);
            ExpandableListView listView = findViewById(R.id.lsvJiangKaH);
            listView.setGroupIndicator(null);
            SummarizingJiangKaAdapter adapter = new SummarizingJiangKaAdapter(this, mHDetailsQueryMap);
            listView.setAdapter(adapter);
            // Both click listeners return true and so consume the click. Groups cannot be
            // collapsed by tapping, and tapping a child does nothing.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    return true;
                }
            });
            // The loop runs once per distinct card name, which is the number of groups built
            // above, so every group starts expanded.
            for (int i = 0; i < searchHcopy.size(); i++) {
                listView.expandGroup(i);
            }
        } else {
            layoutJiangKaH.setVisibility(View.GONE);
        }

        //奖卡-K
        LinearLayout layoutJiangKaK = findViewById(R.id.layoutJiangKaK);
        Map<HongChongEntity_MPU.DetailsQueryCashAwardCardK, List<HongChongEntity_MPU.DetailsQueryCashAwardCardK>> mKDetailsQueryMap;
        // Same two-pass grouping and always-expanded list as the H section, using the K adapter
        // and entity type.
        if (!data.kCashAwardCardLists.isEmpty()) {
            mKDetailsQueryMap = new LinkedHashMap<>();
            Map<String, HongChongEntity_MPU.DetailsQueryCashAwardCardK> searchKcopy = new LinkedHashMap<>();
            for (HongChongEntity_MPU.DetailsQueryCashAwardCardK item : data.kCashAwardCardLists) {
                searchKcopy.put(item.AwardCardName, item);
            }
            for (HongChongEntity_MPU.DetailsQueryCashAwardCardK item : data.kCashAwardCardLists) {
                String awardCardName = item.AwardCardName;
                List<HongChongEntity_MPU.DetailsQueryCashAwardCardK> list = mKDetailsQueryMap.get(searchKcopy.get(awardCardName));
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(item);
                mKDetailsQueryMap.put(searchKcopy.get(awardCardName), list);
            }
            layoutJiangKaK.setVisibility(View.VISIBLE);
            ExpandableListView listView = findViewById(R.id.lsvJiangKaK);
            listView.setGroupIndicator(null);
            SummarizingJiangKaKAdapter adapter = new SummarizingJiangKaKAdapter(this, mKDetailsQueryMap);
            listView.setAdapter(adapter);
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    return true;
                }
            });
            for (int i = 0; i < searchKcopy.size(); i++) {
                listView.expandGroup(i);
            }
        } else {
            layoutJiangKaK.setVisibility(View.GONE);
        }
        TextView txvJieSuan = findViewById(R.id.txvJieSuan);
        // The settlement value is CurrentArrears from the first bill summary, or 0 when there is
        // none. It is set even when every section above is hidden.
        txvJieSuan.setText(NumberUtils.getPrice(data.detailsQueryBillLists.size() > 0 ? data.detailsQueryBillLists.get(0).CurrentArrears : "0") + getString(R.string.label_Money_unit));

        // The formatted privilege is parsed back to a number to decide visibility, so a value of
        // 0, or one that does not parse, hides llPrivilege.
        String mPrivilege = NumberUtils.getPrice(data.detailsQueryBillLists.size() > 0 ? data.detailsQueryBillLists.get(0).Privilege : "0");
        getTextView(R.id.tvPrivilege).setText(mPrivilege + getString(R.string.label_Money_unit));
        if(Utils.obj2double(mPrivilege,0) > 0){
            getView(R.id.llPrivilege).setVisibility(View.VISIBLE);
        }else{
            getView(R.id.llPrivilege).setVisibility(View.GONE);
        }
    }


    /**
     * Prints with the visitName and StartDateTime intent extras as the customer name and bill
     * time, together with the data initView last stored.
     */
    private void onPrintClick(){
        startPrint(this
                , getIntent().getStringExtra("visitName")
                , getIntent().getStringExtra("StartDateTime")
                , mData);
    }

    /**
     * Voiding is refused with a long toast while VSfaConfig reports a customer visit in progress.
     * Otherwise a confirmation dialog opens, and its Cancel button has no listener, so it only
     * dismisses the dialog.
     */
    private void onHongChongClick() {
        if (VSfaConfig.isHadVisitingCustomer()) {
            ToastEx.makeTextAndShowLong(getString(R.string.label_HadDeliveryCustomerCantHongChong));
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.label_HongChongInfoMsg)
                .setNegativeButton(R.string.label_cancel, null)
                .setNeutralButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    // OK is wired as the neutral button. With no unuploaded task the void request
                    // goes out at once. Otherwise a second dialog asks the user to upload first,
                    // its single button opens SyncTaskManagerActivity, and no void request is
                    // sent.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!VSfaConfig.hasUnUploadedTask())//判断是否有未上传的任务,如果没有,直接作废
                        {
                            invokeHongChongOnline();
                        } else//否则提示用户先上传本地数据
                        {
                            new AlertDialog.Builder(mActivity)
                                    .setMessage(R.string.label_UploadLocaDataToOpeation)
                                    .setNegativeButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(mActivity, SyncTaskManagerActivity.class));
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onDownloadFaild() {
        // Each failed download offers to start DownDeliveryDialog again with this activity as its
        // listener, so the download can be retried any number of times until onDownloadSuccess
        // runs.
        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.label_Info_net_status_bad)
                .setNegativeButton(R.string.label_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //继续下载
                        new DownDeliveryDialog(mActivity, HongChongDetailsActivity_MPU.this).show();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onDownloadSuccess() {
        // Closes the screen with result code 2, the same code that Cancel in the network error
        // dialogs uses.
        setResult(2);
        finish();
    }

    private void showNetErrorDialog() {
        // The dialog cannot be cancelled, so the user must pick Again, which calls refreshOnline,
        // or Cancel, which closes the screen with result code 2.
        new AlertDialog.Builder(HongChongDetailsActivity_MPU.this)
                .setCancelable(false)
                .setMessage(R.string.label_Net_error_info_message)
                .setPositiveButton(R.string.label_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshOnline();
                    }
                })
                .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HongChongDetailsActivity_MPU.this.setResult(2);
                        HongChongDetailsActivity_MPU.this.finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * 红冲打印
     */
    public static void startPrint(BaseActivity activity
            ,final String customerName
            ,final String billDateTime
            ,final WebApi4HongChong data){
        // Builds a print template from one loaded detail and prints it through PrintHelper. It is
        // static and needs only a BaseActivity, so it uses none of this screen's views. Each list
        // section is filled only when its source list is non-empty, except the two fee lists,
        // which are always passed.
        SaleHongChongPrintTemplate_MPU saleHongChongPrintTemplate = new SaleHongChongPrintTemplate_MPU(activity);
        saleHongChongPrintTemplate.setCustomerName(TextUtils.valueOfNoNull(customerName));//客户名称
        // The customer phone and the invoice number are always printed blank.
        saleHongChongPrintTemplate.setCustomerTel("");//客户电话
        saleHongChongPrintTemplate.setInvoiceNumber("");//发票编号
        // Maker and operator are both the last logged-in person. The operator phone comes from
        // that person's local record, looked up by person ID.
        saleHongChongPrintTemplate.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());//制单人
        saleHongChongPrintTemplate.setOptPersonName(VSfaConfig.getLastLoginEntity().getPersonName());//操作人
        saleHongChongPrintTemplate.setOptDateTime(VSfaInnerClock.getCurrentDate());//操作时间
        saleHongChongPrintTemplate.setBillDateTime(TextUtils.valueOfNoNull(billDateTime));//单据时间
        MS02_PersonEntity person = new MS02_PersonEntity.Dao(activity).getPersonEntity(VSfaConfig.getLastLoginEntity().getPersonID());
        String PersonPhone;
        // A missing person record is logged, and the phone prints empty instead of the print
        // stopping.
        if (person!=null){
            PersonPhone = person.getPhone();
        }else{
            LogEx.e("根据PersonID查找人员信息数据为空","Person_entity对象为NUll");
            PersonPhone = "";
        }
        saleHongChongPrintTemplate.setOptPersonPhone(TextUtils.valueOfNoNull(PersonPhone));//操作人电话

        //退货商品
        if (!data.returnGoodsLists.isEmpty()){
            // One print row per return unit. The count is formatted and then parsed back, and rows
            // whose count is 0 or unparsable are left out.
            List<SaleHongChongPrintTemplate_MPU.Product> ReturnGoodsLists = new ArrayList<>();
            for (HongChongEntity_MPU.ReturnGoods returnGoods : data.returnGoodsLists) {
                if (returnGoods.Units != null && returnGoods.Units.size() > 0) {
                    for (HongChongEntity_MPU.ProductUnits units : returnGoods.Units) {
                        SaleHongChongPrintTemplate_MPU.Product saleProduct1 = new SaleHongChongPrintTemplate_MPU.Product();
                        saleProduct1.Name = TextUtils.valueOfNoNull(returnGoods.ProductName);//商品名称
                        saleProduct1.Status = TextUtils.valueOfNoNull(returnGoods.StockStatusName);//商品状态
                        saleProduct1.Unit = TextUtils.valueOfNoNull(units.ProductUnit);
                        saleProduct1.Count = NumberUtils.getInt(units.Count);//退货数量
                        saleProduct1.Price = NumberUtils.getPrice(units.Price);//退货单价
                        saleProduct1.Amount = NumberUtils.getPrice(units.Amount);//退货金额
                        if (Utils.obj2int(saleProduct1.Count, 0) != 0) {
                            ReturnGoodsLists.add(saleProduct1);
                        }
                    }
                }
            }
            saleHongChongPrintTemplate.setReturnSalesProductList(ReturnGoodsLists);//退货商品
            // The weight line is set only when the first TotalWeight parses above zero, and it is
            // formatted with a KG suffix.
            if (data.returnTotalWeightLists.size() > 0 && Utils.obj2double(data.returnTotalWeightLists.get(0).TotalWeight, 0) > 0.0D) {
                saleHongChongPrintTemplate.setM退货重量总计(NumberUtils.getPrice(data.returnTotalWeightLists.size() > 0 ? data.returnTotalWeightLists.get(0).TotalWeight : "") + "KG");//退货重量合计,eg(XKG)
            }
            // The return total is formatted, parsed to a double, negated and formatted again.
            // Example: a stored ReturnTotalSum of -12.5 prints as 12.5, and 12.5 prints as -12.5.
            saleHongChongPrintTemplate.setM退货金额总计(NumberUtils.getPrice(Utils.obj2double(NumberUtils.getPrice(NumberUtils.getPrice(data.returnTotalSumLists.size() > 0 ? data.returnTotalSumLists.get(0).ReturnTotalSum : "0")), -1.0D) * -1.0D));//退货金额总计
        }

        //赠品换出
        if (!data.mExchangeRecycleProducts.isEmpty()) {
            // Gifts exchanged out keep every unit row, even those with zero counts. The count
            // field holds the count and unit joined, for example 3 and box give 3box, and it is
            // blank when the count is not positive. No unit, price or amount field is set on these
            // rows.
            List<SaleHongChongPrintTemplate_MPU.Product> mExchangeRecycleProducts = new ArrayList<>();
            for (HongChongEntity_MPU.ExchangeProduct exchangeProduct : data.mExchangeRecycleProducts) {
                if (exchangeProduct.Units != null && exchangeProduct.Units.size() > 0) {
                    for (HongChongEntity_MPU.ProductUnits units : exchangeProduct.Units) {
                        SaleHongChongPrintTemplate_MPU.Product saleProduct1 = new SaleHongChongPrintTemplate_MPU.Product();
                        saleProduct1.Name = TextUtils.valueOfNoNull(exchangeProduct.ProductName);//商品名称
                        saleProduct1.Status = TextUtils.valueOfNoNull(exchangeProduct.StockStatusName);//商品状态
                        int mUnitCount = Utils.obj2int(units.Count, 0);
                        saleProduct1.Count = mUnitCount > 0 ? mUnitCount + TextUtils.valueOfNoNull(units.ProductUnit) : "";
                        mExchangeRecycleProducts.add(saleProduct1);
                    }
                }
            }
            saleHongChongPrintTemplate.setExchangeRecycleProducts(mExchangeRecycleProducts);
        }

        //赠品换回
        if (!data.mExchangeReturnProducts.isEmpty()) {
            // Gifts exchanged back follow the same rule: one row per unit, with a blank count when
            // the count is not positive.
            List<SaleHongChongPrintTemplate_MPU.Product> mExchangeReturnProducts = new ArrayList<>();
            for (HongChongEntity_MPU.ExchangeProduct exchangeProduct : data.mExchangeReturnProducts) {
                if (exchangeProduct.Units != null && exchangeProduct.Units.size() > 0) {
                    for (HongChongEntity_MPU.ProductUnits units : exchangeProduct.Units) {
                        SaleHongChongPrintTemplate_MPU.Product saleProduct1 = new SaleHongChongPrintTemplate_MPU.Product();
                        saleProduct1.Name = TextUtils.valueOfNoNull(exchangeProduct.ProductName);//商品名称
                        saleProduct1.Status = TextUtils.valueOfNoNull(exchangeProduct.StockStatusName);//商品状态
                        int mUnitCount = Utils.obj2int(units.Count, 0);
                        saleProduct1.Count = mUnitCount > 0 ? mUnitCount + TextUtils.valueOfNoNull(units.ProductUnit) : "";
                        mExchangeReturnProducts.add(saleProduct1);
                    }
                }
            }
            saleHongChongPrintTemplate.setExchangeReturnProducts(mExchangeReturnProducts);
        }

        //配送商品
        if (!data.deliveryGoodsLists.isEmpty()) {
            // Delivery rows carry the same bracketed use-type prefix as on screen. The name is
            // built once per product and shared by all of that product's unit rows.
            List<SaleHongChongPrintTemplate_MPU.Product> deliveryGoodsLists = new ArrayList<>();
            for (HongChongEntity_MPU.DetailsQuerySales deliveryGoods : data.deliveryGoodsLists) {
                String mProductName = TextUtils.valueOfNoNull(deliveryGoods.ProductName);//商品名称
                String mUseTypeDesc = TextUtils.valueOfNoNull(deliveryGoods.UseTypeDesc);//订货类型标签名称
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(mUseTypeDesc)) {
                    mProductName = "(" + mUseTypeDesc + ")" + TextUtils.valueOfNoNull(deliveryGoods.ProductName);
                }
                // Each unit with a nonzero count gives one printed row. A product with units of 2
                // boxes and then 5 cans prints both rows, and a product whose counts are all zero
                // prints nothing.
                if (deliveryGoods.Units != null && deliveryGoods.Units.size() > 0) {
                    for (HongChongEntity_MPU.ProductUnits units : deliveryGoods.Units) {
                        if (Utils.obj2int(units.Count, 0) != 0) {
                            SaleHongChongPrintTemplate_MPU.Product saleProduct1 = new SaleHongChongPrintTemplate_MPU.Product();
                            saleProduct1.Name = mProductName;
                            saleProduct1.Unit = TextUtils.valueOfNoNull(units.ProductUnit);//商品单位
                            // Delivery rows have no price or status, and PlanCount is printed
                            // blank.
                            saleProduct1.PlanCount = "";
                            saleProduct1.Count = NumberUtils.getInt(units.Count);//销售数量
                            saleProduct1.Amount = NumberUtils.getPrice(units.Amount);//销售金额
                            deliveryGoodsLists.add(saleProduct1);
                        }
                    }
                }
            }
            saleHongChongPrintTemplate.setDeliveryProductList(deliveryGoodsLists);//配送商品
            // The delivery privilege is set only when the first summary's numeric Privilege is
            // above zero. The subtotal is always set, falling back to 0 when there is no summary.
            if (data.deliveryTotalSumLists.size() > 0 && data.deliveryTotalSumLists.get(0).Privilege > 0.0D) {
                saleHongChongPrintTemplate.setDeliveryPrivilege(NumberUtils.getPrice(data.deliveryTotalSumLists.size() > 0 ? data.deliveryTotalSumLists.get(0).Privilege : 0.0D));//优惠
            }
            saleHongChongPrintTemplate.setM配送商品小计(NumberUtils.getPrice(data.deliveryTotalSumLists.size() > 0 ? data.deliveryTotalSumLists.get(0).deliveryTotalSum : "0"));//配送商品小计
        }

        //订货商品
        if (!data.ordersLists.isEmpty()) {
            // Order rows are built for every unit, with the use-type prefix worked out per unit. A
            // row is dropped afterwards when its formatted count parses to 0.
            List<SaleHongChongPrintTemplate_MPU.Product> ordersLists = new ArrayList<>();
            for (HongChongEntity_MPU.DetailsQueryOrderGoods ordersGoods : data.ordersLists) {
                if (ordersGoods.Units != null && ordersGoods.Units.size() > 0) {
                    for (HongChongEntity_MPU.ProductUnits units : ordersGoods.Units) {
                        SaleHongChongPrintTemplate_MPU.Product saleProduct1 = new SaleHongChongPrintTemplate_MPU.Product();
                        String mUseTypeDesc = TextUtils.valueOfNoNull(ordersGoods.UseTypeDesc);//订货类型标签名称
                        if (TextUtils.isEmptyOrOnlyWhiteSpace(mUseTypeDesc)) {
                            saleProduct1.Name = TextUtils.valueOfNoNull(ordersGoods.ProductName);//商品名称
                        } else {
                            saleProduct1.Name = "(" + mUseTypeDesc + ")" + TextUtils.valueOfNoNull(ordersGoods.ProductName);
                        }
                        saleProduct1.Unit = TextUtils.valueOfNoNull(units.ProductUnit);//商品单位
                        saleProduct1.Price = NumberUtils.getPrice(units.Price);//商品单价
                        saleProduct1.Amount = NumberUtils.getPrice(units.Amount);//销售金额
                        saleProduct1.Count = NumberUtils.getInt(units.Count);//销售数量
                        if (Utils.obj2int(saleProduct1.Count, 0) != 0) {
                            ordersLists.add(saleProduct1);
                        }
                    }
                }
            }
            saleHongChongPrintTemplate.setReserveProductList(ordersLists);//订货商品
            // Privilege, weight and total for the order section come from the first element of
            // their summary lists. Privilege and weight are set only when above zero.
            if (data.ordersTotalSumLists.size() > 0 && data.ordersTotalSumLists.get(0).Privilege > 0.0D) {
                saleHongChongPrintTemplate.setOrderGoodPrivilege(NumberUtils.getPrice(data.ordersTotalSumLists.size() > 0 ? data.ordersTotalSumLists.get(0).Privilege : 0.0D));//优惠
            }
            if (data.orderTotalWeightLists.size() > 0 && Utils.obj2double(data.orderTotalWeightLists.get(0).TotalWeight, 0) > 0.0D) {
                saleHongChongPrintTemplate.setM订货重量总计(NumberUtils.getPrice(data.orderTotalWeightLists.size() > 0 ? data.orderTotalWeightLists.get(0).TotalWeight : "") + "KG");//订货重量
            }
            saleHongChongPrintTemplate.setM订货金额总计(NumberUtils.getPrice(data.ordersTotalSumLists.size() > 0 ? data.ordersTotalSumLists.get(0).OrderTotalSum : "0"));//订货金额
        }

        //即售商品明细
        if (!data.salesGoodsLists.isEmpty()) {
            // Rows for immediate sales also carry each product's stock status, which delivery rows
            // do not.
            List<SaleHongChongPrintTemplate_MPU.Product> salesGoodsLists = new ArrayList<>();
            for (HongChongEntity_MPU.DetailsQuerySales salesGoods : data.salesGoodsLists) {
                String mProductName = TextUtils.valueOfNoNull(salesGoods.ProductName);//商品名称
                String mUseTypeDesc = TextUtils.valueOfNoNull(salesGoods.UseTypeDesc);//订货类型标签名称
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(mUseTypeDesc)) {
                    mProductName = "(" + mUseTypeDesc + ")" + TextUtils.valueOfNoNull(salesGoods.ProductName);
                }
                if (salesGoods.Units != null && salesGoods.Units.size() > 0) {
                    for (HongChongEntity_MPU.ProductUnits units : salesGoods.Units) {
                        if (Utils.obj2int(units.Count, 0) != 0) {
                            SaleHongChongPrintTemplate_MPU.Product saleProduct = new SaleHongChongPrintTemplate_MPU.Product();
                            saleProduct.Name = mProductName;
                            saleProduct.Status = TextUtils.valueOfNoNull(salesGoods.StockStatusName);//商品状态
                            saleProduct.Unit = TextUtils.valueOfNoNull(units.ProductUnit);//商品单位
                            saleProduct.Count = NumberUtils.getInt(units.Count);//销售数量
                            saleProduct.Price = NumberUtils.getPrice(units.Price);//商品单价
                            saleProduct.Amount = NumberUtils.getPrice(units.Amount);//销售金额
                            salesGoodsLists.add(saleProduct);
                        }
                    }
                }
            }
            saleHongChongPrintTemplate.setSellProductList(salesGoodsLists);//即售商品明细
            if (data.salesTotalSumLists.size() > 0 && data.salesTotalSumLists.get(0).Privilege > 0.0D) {
                saleHongChongPrintTemplate.setSalePrivilege(NumberUtils.getPrice(data.salesTotalSumLists.size() > 0 ? data.salesTotalSumLists.get(0).Privilege : 0.0D));//商品优惠
            }
            if (data.salesTotalWeightLists.size() > 0 && Utils.obj2double(data.salesTotalWeightLists.get(0).TotalWeight, 0) > 0.0D) {
                saleHongChongPrintTemplate.setM销售重量合计(NumberUtils.getPrice(data.salesTotalWeightLists.size() > 0 ? data.salesTotalWeightLists.get(0).TotalWeight : "") + "KG");//销售重量
            }
            saleHongChongPrintTemplate.setM销售商品小计(NumberUtils.getPrice(data.salesTotalSumLists.size() > 0 ? data.salesTotalSumLists.get(0).salesTotalSum : "0"));//销售小计
            // The discount total is always printed blank.
            saleHongChongPrintTemplate.setM销售折扣合计("");//折扣合计
        }

        //奖卡-J
        if (!data.jCashAwardCardLists.isEmpty()) {
            // Only cards with a positive AwardCardNum are printed. The section total is
            // CashAwardMoney from its summary list, not a sum of the printed cards.
            List<SaleHongChongPrintTemplate_MPU.AwardCard> jiangKaList = new ArrayList<>();
            for (HongChongEntity_MPU.DetailsQueryCashAwardCardJ j : data.jCashAwardCardLists) {
                SaleHongChongPrintTemplate_MPU.AwardCard awardCard = new SaleHongChongPrintTemplate_MPU.AwardCard();
                awardCard.AwardCardName = TextUtils.valueOfNoNull(j.AwardCardName);
                awardCard.AwardCardNum = NumberUtils.getInt(j.AwardCardNum);
                if (Utils.obj2int(j.AwardCardNum, 0) > 0) {//奖卡数量大于0
                    awardCard.TotalSum = NumberUtils.getPrice(j.TotalSum);
                    jiangKaList.add(awardCard);
                }
            }
            saleHongChongPrintTemplate.setCashAwardCardList(jiangKaList);//兑奖信息
            saleHongChongPrintTemplate.setM兑奖金额合计(NumberUtils.getPrice(data.cashAwardMoneySumLists.size() > 0 ? data.cashAwardMoneySumLists.get(0).CashAwardMoney : "0"));//兑奖金额合计
        }

        //奖卡-H
        if (!data.hCashAwardCardLists.isEmpty()) {
            // Product award cards are grouped by card name in a HashMap, so the printed group
            // order need not follow the source list. Cards with a zero or unparsable count are
            // skipped, and ProductUnit is left blank.
            Map<String, List<SaleHongChongPrintTemplate_MPU.AwardCard>> mHDetailsQueryMap = new HashMap<>();
            for (HongChongEntity_MPU.DetailsQueryCashAwardCardH h : data.hCashAwardCardLists) {
                SaleHongChongPrintTemplate_MPU.AwardCard awardCard = new SaleHongChongPrintTemplate_MPU.AwardCard();
                String mAwardCardName = TextUtils.valueOfNoNull(h.AwardCardName);
                awardCard.AwardCardName = mAwardCardName;//奖卡名称
                awardCard.AwardCardNum = NumberUtils.getInt(h.AwardCardNum);//奖卡数量
                if (Utils.obj2int(h.AwardCardNum, 0) > 0) {//奖卡数量大于0
                    awardCard.ProductName = TextUtils.valueOfNoNull(h.ProductName);
                    awardCard.ProductNum = TextUtils.valueOfNoNull(h.CountText);
                    awardCard.ProductUnit = "";
                    List<SaleHongChongPrintTemplate_MPU.AwardCard> list = mHDetailsQueryMap.get(mAwardCardName);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(awardCard);
                    mHDetailsQueryMap.put(mAwardCardName, list);
                }
            }
            saleHongChongPrintTemplate.setProductAwardCardMap(mHDetailsQueryMap);//产品奖卡信息
        }

        //奖卡-K
        if (!data.kCashAwardCardLists.isEmpty()) {
            // Added-money award cards are grouped the same way, but the printed total is summed
            // here instead of read from a summary. Example: cards with counts 1 and 2 and TotalSum
            // 3.0 and 2.5, plus one with count 0 and TotalSum 4.0, give 5.5.
            Map<String, List<SaleHongChongPrintTemplate_MPU.AwardCard>> mKDetailsQueryMap = new HashMap<>();
            double mPaySumTotal = 0.0d;
            for (HongChongEntity_MPU.DetailsQueryCashAwardCardK k : data.kCashAwardCardLists) {
                SaleHongChongPrintTemplate_MPU.AwardCard awardCard = new SaleHongChongPrintTemplate_MPU.AwardCard();
                String mAwardCardName = TextUtils.valueOfNoNull(k.AwardCardName);
                awardCard.AwardCardName = mAwardCardName;//奖卡名称
                awardCard.AwardCardNum = NumberUtils.getInt(k.AwardCardNum);//奖卡数量
                if (Utils.obj2int(k.AwardCardNum, 0) > 0) {
                    awardCard.ProductName = TextUtils.valueOfNoNull(k.ProductName);
                    awardCard.ProductNum = TextUtils.valueOfNoNull(k.CountText);//产品数量和单位
                    awardCard.TotalPaySum = k.TotalSum;//加币金额
                    awardCard.ProductUnit = "";

                    List<SaleHongChongPrintTemplate_MPU.AwardCard> list = mKDetailsQueryMap.get(mAwardCardName);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    mPaySumTotal += k.TotalSum;
                    list.add(awardCard);
                    mKDetailsQueryMap.put(mAwardCardName, list);
                }
            }
            saleHongChongPrintTemplate.setPaySumAwardCardMap(mKDetailsQueryMap);//加币兑奖信息
            saleHongChongPrintTemplate.setM加币兑奖金额合计(NumberUtils.getPrice(mPaySumTotal));//加币兑奖合计
        }

        //应收款项列表
        if (!data.receivableLists.isEmpty()) {
            // Each receivable amount is parsed with a fallback of 0 before formatting, so a
            // missing TradeSum prints as a formatted zero.
            List<SaleHongChongPrintTemplate_MPU.YingShou> yingShouList = new ArrayList<>();
            for (HongChongEntity_MPU.DetailsQueryReceivable receivable : data.receivableLists) {
                SaleHongChongPrintTemplate_MPU.YingShou mYingShou = new SaleHongChongPrintTemplate_MPU.YingShou();
                mYingShou.Amount = NumberUtils.getPrice(Utils.obj2double(receivable.TradeSum, 0));
                mYingShou.Type = TextUtils.valueOfNoNull(receivable.CashCategoryDesc);
                yingShouList.add(mYingShou);
            }
            saleHongChongPrintTemplate.setYingShouList(yingShouList);//应收款项列表
        }

        saleHongChongPrintTemplate.set冲抵费用List(data.m冲抵费用List);//冲抵费用列表
        // The fee lists go to the template even when empty. Their totals are the raw values turned
        // into text without getPrice formatting, or 0 when there is no bill summary.
        saleHongChongPrintTemplate.set冲抵费用总计(data.detailsQueryBillLists.size() > 0 ? "" + data.detailsQueryBillLists.get(0).ChargeAgainstSum : "0");//冲抵费用合计

        saleHongChongPrintTemplate.set非冲抵费用List(data.m非冲抵费用List);//非冲抵费用列表
        saleHongChongPrintTemplate.set非冲抵费用合计(data.detailsQueryBillLists.size() > 0 ? "" + data.detailsQueryBillLists.get(0).NoChargeAgainstSum : "0");//非冲抵费用合计

         //实收款项列表
        if (!data.tradeNoteLists.isEmpty()) {
            // Received payments are converted like receivables: TradeSum is parsed with a fallback
            // of 0 and then formatted.
            List<SaleHongChongPrintTemplate_MPU.ShiShou> shiShouList = new ArrayList<>();
            for (HongChongEntity_MPU.DetailsQueryTradeNote tradeNote : data.tradeNoteLists) {
                SaleHongChongPrintTemplate_MPU.ShiShou mShiShou = new SaleHongChongPrintTemplate_MPU.ShiShou();
                mShiShou.Amount = NumberUtils.getPrice(Utils.obj2double(tradeNote.TradeSum, 0));
                mShiShou.Type = TextUtils.valueOfNoNull(tradeNote.CashTypeDesc);
                shiShouList.add(mShiShou);
            }
            saleHongChongPrintTemplate.setShiShouList(shiShouList);//实收款项列表
        }

        // The receivable total and the paid cash are raw values turned into text, while the
        // balance on the next line goes through getPrice.
        saleHongChongPrintTemplate.setM应收总计(data.detailsQueryBillLists.size() > 0 ? "" + data.detailsQueryBillLists.get(0).ReceivableMoney : "0");//应收总计
        saleHongChongPrintTemplate.setM实收现金(data.detailsQueryBillLists.size() > 0 ? "" + data.detailsQueryBillLists.get(0).PaidMoney : "0");//实收现金
        saleHongChongPrintTemplate.setM本次结余(NumberUtils.getPrice(data.detailsQueryBillLists.size() > 0 ? data.detailsQueryBillLists.get(0).CurrentArrears : "0"));//本次结余
        // The company name comes from VSfaConfig. PrintHelper then prints the filled template
        // using the given activity.
        saleHongChongPrintTemplate.setCompanyName(VSfaConfig.getCompanyName());//公司名称
        PrintHelper.Print(activity, saleHongChongPrintTemplate);
    }
}
