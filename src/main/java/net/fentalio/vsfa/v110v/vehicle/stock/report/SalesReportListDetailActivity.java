/*
 * Fetches one sales report by the ID passed in the launching intent and shows it as a four-level
 * tree: product status group, use type, lot, unit. onCreate wires the title bar and the tree list,
 * then refreshOnline sends the request. Its callback handles the failure cases, fills the header
 * texts, builds the tree nodes while summing count times price over every unit added, and hands
 * the root nodes to the adapter. ResponseObj mirrors the response shape, and its getters turn null
 * lists into empty ones so the builder can loop without null checks. InnerAdapter picks a row
 * layout and a binding method by node level, reading each row's data back from the node tag.
 */
package net.fentalio.vsfa.v110v.vehicle.stock.report;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.StockStatusEnum;
import net.fentalio.vsfa.v002v.entity.C042;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class SalesReportListDetailActivity extends VSfaBaseActivity {

    /**
     * Created in initView_List, which onCreate runs before refreshOnline, so the request callback
     * normally finds it set; the callback still returns early if it is null.
     */
    private InnerAdapter mAdapter;
    /**
     * Intent extra whose string value is sent unchanged as the "ID" request parameter.
     */
    public static final String EXTRA_KEY_STR_ID = "ID";

    private void initView_List() {
        NLevelRecyclerTreeView mList = (NLevelRecyclerTreeView) getView(android.R.id.list);

        mAdapter = new InnerAdapter(mContext);
        mList.setAdapter(mAdapter);
        mList.setOnTreeNodeClickListener(new NLevelRecyclerTreeView.OnTreeNodeClickListener() {
            @Override
            public boolean onTreeNodeClick( NLevelRecyclerTreeView mRecyclerView, NLevelRecyclerTreeView.NLevelTreeNode node) {
                return true;
            }

        });
    }

    private void initView_TitleBar() {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.label_SalesReportDetail);
        getTextView(R.id.btnRight).setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the initView_ methods, because they and the callback look
        // up views by id inside it.
        setContentView(R.layout.report_product_list_detail_activity);
        initView_TitleBar();
        initView_List();
        refreshOnline();
    }

    /**
     * Requests the report with a progress dialog. The callback has three failure paths: a null
     * response shows a network error toast and leaves the page, a response flagged with an error
     * logs it and shows the server message, and a null ReportData shows a toast and leaves.
     */
    private void refreshOnline() {
        new AsyncGetInterface<ResponseObj>(mContext, "Sales.ReportSalesVolume.SalesVolumeDetail_v2",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<ResponseObj>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(ResponseObj responseobj) {
                        if (responseobj == null) {
                            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                            onBackPressed();
                            return;
                        }
                        if (responseobj.isResultHadError()) {
                            LogEx.w("onAsyncGetInterfaceCompleted", responseobj);
                            // Unlike the other two failure paths, this one keeps the page open
                            // after the message box.
                            MessageUtils.showOkMessageBox(mContext, "信息", responseobj.Message);
                            return;
                        }

                        final ResponseObj.SalesReportEntity SalesReportEntity = responseobj.Data.ReportData;
                        if (SalesReportEntity == null) {
                            ToastEx.makeTextAndShowLong("获取到的数据为空");
                            onBackPressed();
                            return;
                        }
                        if (mAdapter == null) return;

                        getTextView(R.id.txvCustomerName).setText(SalesReportEntity.CustomerName);
                        getTextView(R.id.txvTime).setText(SalesReportEntity.ReportDate);

                        // Only units that become tree nodes are added to this total, so units
                        // under a skipped branch are not counted.
                        BigDecimal totalAmount = BigDecimal.ZERO;

                        //显示逻辑为Status 生成 UseType
                        List<NLevelRecyclerTreeView.NLevelTreeNode> treeNodes = new ArrayList<>();
                        // Empty branches are pruned one level at a time: a status group with no
                        // use types, a use type with no lots and a lot with no units are skipped.
                        // The check only looks at the direct child list, so a group whose use
                        // types all have empty lot lists still gets a node, just with no children.
                        for (ResponseObj.StatusGroup statusGroup : SalesReportEntity.StatusGroups) {
                            if (statusGroup.getUseTypeGroups().isEmpty()) continue;

                            NLevelRecyclerTreeView.NLevelTreeNode nodeStatus = new NLevelRecyclerTreeView.NLevelTreeNode();
                            // Name and status key are joined so the same product in two statuses
                            // gets distinct IDs, for example "Cola" with "01" gives "Cola01". A
                            // null part is joined as the text "null".
                            nodeStatus.setID(statusGroup.ProductName + statusGroup.ProductStatusKey);
                            // Every node at every level starts expanded, so the whole report is
                            // visible without tapping.
                            nodeStatus.setIsExpanded(true);
                            nodeStatus.setLevel(0);
                            nodeStatus.setName(statusGroup.ProductName);
                            nodeStatus.setTag(statusGroup);
                            treeNodes.add(nodeStatus);

                            for (ResponseObj.UseTypeGroup UseType : statusGroup.getUseTypeGroups()) {
                                if (UseType.getLotNumberList().isEmpty()) continue;

                                NLevelRecyclerTreeView.NLevelTreeNode nodeUseType = new NLevelRecyclerTreeView.NLevelTreeNode();
                                // The use-type ID is the key alone, so the same ID can appear
                                // under several status groups.
                                nodeUseType.setID(UseType.UseTypeKey);
                                nodeUseType.setIsExpanded(true);
                                nodeUseType.setLevel(1);
                                nodeUseType.setName(UseType.UseTypeKey);
                                nodeUseType.setTag(UseType);
                                nodeStatus.addChild(nodeUseType);

                                for (ResponseObj.Lot lot : UseType.getLotNumberList()) {
                                    if (lot.getUnitList().isEmpty()) continue;

                                    NLevelRecyclerTreeView.NLevelTreeNode nodeLot = new NLevelRecyclerTreeView.NLevelTreeNode();
                                    nodeLot.setID(lot.LotNumber);
                                    nodeLot.setIsExpanded(true);
                                    nodeLot.setLevel(2);
                                    nodeLot.setName(lot.LotNumber);
                                    nodeLot.setTag(lot);
                                    nodeUseType.addChild(nodeLot);

                                    for (ResponseObj.Unit unit : lot.getUnitList()) {
                                        NLevelRecyclerTreeView.NLevelTreeNode nodeUnit = new NLevelRecyclerTreeView.NLevelTreeNode();
                                        nodeUnit.setID(unit.UnitName);
                                        nodeUnit.setIsExpanded(true);
                                        nodeUnit.setLevel(3);
                                        nodeUnit.setName(unit.UnitName);
                                        nodeUnit.setTag(unit);
                                        nodeLot.addChild(nodeUnit);

                                        // Each unit adds Count × Price, both converted by
                                        // Utils.obj2BigDecimal with 0.0 as the second argument.
                                        // For example, units ("3", "2.50") and ("1", "4") give
                                        // 7.50 + 4 = 11.50.
                                        totalAmount =
                                                totalAmount.add(Utils.obj2BigDecimal(unit.Count, BigDecimal.ZERO.doubleValue())
                                                        .multiply(Utils.obj2BigDecimal(unit.Price, BigDecimal.ZERO.doubleValue())));
                                    }
                                }
                            }
                        }
                        // The adapter is given only the level-0 roots; deeper nodes reach it
                        // through addChild.
                        mAdapter.setOriginalItems(treeNodes);
                        mAdapter.refresh();
                        // The footer line and the totals block are both shown only when
                        // CM01_LesseeCM.isEnableSalesReportPrice() is true; the two expressions
                        // state the same condition. The total text is set either way.
                        getView(R.id.bottomLine).setVisibility(CM01_LesseeCM.isEnableSalesReportPrice() ? View.VISIBLE : View.GONE);
                        getView(R.id.linearLayoutTongJi).setVisibility(!CM01_LesseeCM.isEnableSalesReportPrice() ? View.GONE : View.VISIBLE);
                        getTextView(R.id.txvTotalAmount).setText(NumberUtils.getPrice(totalAmount));
                    }
                }, ResponseObj.class)
                .addRequestParams("Version", "200512")
                .addRequestParams("ID", getIntent().getStringExtra(EXTRA_KEY_STR_ID))
                .setIsShowDialog(true).execute();
    }

    /**
     * Response model whose class token is passed to AsyncGetInterface. The report sits at
     * Data.ReportData, with Data typed by the ResponseList parameter of AsyncBaseEntity. Field
     * names follow the response keys.
     */
    public static class ResponseObj extends AsyncBaseEntity<ResponseObj.ResponseList> {

        public static class ResponseList {
            public SalesReportEntity ReportData;
        }

        public static class SalesReportEntity {
            public String ReportDate; //报表日期时间
            public String CustomerName;//门店名称

            public List<StatusGroup> StatusGroups;//产品状态下的Group
        }

        public static class StatusGroup {
            public String ProductName; //产品名称
            public String ProductStatusKey;

            public List<UseTypeGroup> UseTypeGroups;//该产品库存状态下对应的UseType列表

            /**
             * Replaces a null list with an empty one and stores it, so later reads of the field
             * see the same list. UseTypeGroup and Lot follow the same pattern.
             */
            public List<UseTypeGroup> getUseTypeGroups() {
                if (UseTypeGroups == null) UseTypeGroups = new ArrayList<>();
                return UseTypeGroups;
            }
        }

        public static class UseTypeGroup {
            public String UseTypeKey;

            public List<Lot> LotNumberList;//该UseTypeKey下对应的Lot列表

            public List<Lot> getLotNumberList() {
                if (LotNumberList == null) LotNumberList = new ArrayList<>();
                return LotNumberList;
            }
        }

        public static class Lot {
            public String LotNumber;
            public List<Unit> UnitList;//该Lot下对应的units列表

            public List<Unit> getUnitList() {
                if (UnitList == null) UnitList = new ArrayList<>();
                return UnitList;
            }
        }

        public static class Unit {
            public String UnitName;
            /**
             * Count and Price stay strings until they are used: the total converts them with
             * obj2BigDecimal, and the unit row uses obj2int and NumberUtils.
             */
            public String Count;
            public String Price;
        }
    }

    private static class InnerAdapter extends NLevelRecyclerTreeView.NLevelTreeNodeAdapter {
        public InnerAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public void convertView(BaseAdapterEx3.ViewHolder holder, NLevelRecyclerTreeView.NLevelTreeNode node, int position) {
            // Levels 0 to 3 match those set when the tree is built. A node at any other level gets
            // no binding, and getItemViewLayoutResourceId returns -1 for it.
            switch (node.getLevel()) {
                case 0:
                    convertView_Group(holder, node);
                    break;
                case 1:
                    convertView_Child(holder, node);
                    break;
                case 2:
                    convertView_Lot(holder, node);
                    break;
                case 3:
                    convertView_Unit(holder, node);
                    break;
            }
        }

        private void convertView_Group(BaseAdapterEx3.ViewHolder holder, NLevelRecyclerTreeView.NLevelTreeNode node) {
            ResponseObj.StatusGroup statusGroup = (ResponseObj.StatusGroup) node.getTag();
            // The top divider is hidden only on the node that is, by reference, first in the
            // expanded list, meaning the first visible row.
            holder.getView(R.id.topLine).setVisibility(getExpandedNodeList().get(0) == node ? View.GONE : View.VISIBLE);
            holder.getTextView(R.id.tv_product_name).setText(statusGroup.ProductName);
            // Made visible before the switch so that a reused holder, whose label was hidden by
            // the default branch, shows it again.
            holder.getTextView(R.id.tvProductStatus).setVisibility(View.VISIBLE);
            // Keys "01" to "04" select background drawable levels 1 to 4 and the display name from
            // StockStatusEnum. Any other key, including null, which valueOfNoNull passes through,
            // hides the label.
            switch (TextUtils.valueOfNoNull(statusGroup.ProductStatusKey)) {
                case "01":
                    holder.getTextView(R.id.tvProductStatus).getBackground().setLevel(1);
                    holder.getTextView(R.id.tvProductStatus).setText(StockStatusEnum.getStockStatusDisplayName("01"));
                    break;
                case "02":
                    holder.getTextView(R.id.tvProductStatus).getBackground().setLevel(2);
                    holder.getTextView(R.id.tvProductStatus).setText(StockStatusEnum.getStockStatusDisplayName("02"));
                    break;
                case "03":
                    holder.getTextView(R.id.tvProductStatus).getBackground().setLevel(3);
                    holder.getTextView(R.id.tvProductStatus).setText(StockStatusEnum.getStockStatusDisplayName("03"));
                    break;
                case "04":
                    holder.getTextView(R.id.tvProductStatus).getBackground().setLevel(4);
                    holder.getTextView(R.id.tvProductStatus).setText(StockStatusEnum.getStockStatusDisplayName("04"));
                    break;
                default:
                    holder.getTextView(R.id.tvProductStatus).setVisibility(View.GONE);
                    break;
            }
        }

        private void convertView_Child(BaseAdapterEx3.ViewHolder holder, NLevelRecyclerTreeView.NLevelTreeNode node) {
            ResponseObj.UseTypeGroup UseTypeGroup = (ResponseObj.UseTypeGroup) node.getTag();
            // Both the row text and the row style come from C042 calls keyed by UseTypeKey.
            holder.getTextView(R.id.tv_product_status).setText(C042.getUseTypeLongName(UseTypeGroup.UseTypeKey));
            C042.setTextViewStyleByUseTypeKey(mContext, holder.getTextView(R.id.tv_product_status), UseTypeGroup.UseTypeKey);
        }

        private void convertView_Lot(BaseAdapterEx3.ViewHolder holder, NLevelRecyclerTreeView.NLevelTreeNode node) {
            ResponseObj.Lot lot = (ResponseObj.Lot) node.getTag();
            holder.getTextView(R.id.txvName).setText(C042.getUseTypeLongName(lot.LotNumber));
            // Only the label is hidden when lot mode is off; the lot row itself stays in the tree.
            holder.getTextView(R.id.txvName).setVisibility(CM01_LesseeCM.isEnableSalesReportLotMode() ? View.VISIBLE : View.GONE);
        }

        private void convertView_Unit(BaseAdapterEx3.ViewHolder holder, NLevelRecyclerTreeView.NLevelTreeNode node) {
            ResponseObj.Unit unit = (ResponseObj.Unit) node.getTag();
            // Count is read as an int with a default of 0. A zero count hides the whole price
            // line; for example "0" hides it and "5" shows "5" with the price and unit name. The
            // hidden line's texts are not cleared.
            if (0 == Utils.obj2int(unit.Count, 0)) {
                ((View) holder.getTextView(R.id.tv_big_price).getParent()).setVisibility(View.GONE); //不显示售价行
            } else {
                ((View) holder.getTextView(R.id.tv_big_price).getParent()).setVisibility(View.VISIBLE); //显示售价行

                holder.getTextView(R.id.tv_big_price).setText(NumberUtils.getPrice(unit.Price));
                holder.getTextView(R.id.tv_big_number).setText(NumberUtils.getInt(unit.Count));
                holder.getTextView(R.id.tv_big_unit).setText(TextUtils.valueOfNoNull(unit.UnitName));
            }

            // Separately from the count check, the unit-price label, the price and the price unit
            // are hidden when price display is off, which leaves the quantity and the unit name.
            int visibility = CM01_LesseeCM.isEnableSalesReportPrice() ? View.VISIBLE : View.GONE;
            holder.getView(R.id.tv_big_danjia).setVisibility(visibility);
            holder.getView(R.id.tv_big_price).setVisibility(visibility);
            holder.getView(R.id.tv_big_price_unit).setVisibility(visibility);
        }

        @Override
        protected int getItemViewLayoutResourceId(NLevelRecyclerTreeView.NLevelTreeNode node) {
            switch (node.getLevel()) {
                case 0:
                    return R.layout.report_product_list_detail_sku_status_item;
                case 1:
                    return R.layout.report_product_list_detail_usetype_item;
                case 2:
                    return R.layout.report_product_list_detail_lot_item;
                case 3:
                    return R.layout.report_product_list_detail_unit_item;
                default:
                    return -1;
            }
        }
    }
}
