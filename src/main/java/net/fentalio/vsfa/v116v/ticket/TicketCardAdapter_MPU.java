/*
 * Expandable list adapter that groups award cards by award type key and, under each card, shows a
 * nested list of its detail entries with their stock counts. When a card has more entries than the
 * configured show count, only a selected subset is shown. That selection lives in the caller's map
 * from card TID to product IDs, so it survives rebinding, and the More button lets the user change
 * it. Removing or replacing shown entries first releases their stock use and zeros their amounts.
 * The nested list is then refreshed and the money-updated callback runs so the caller can
 * recompute totals.
 */
package net.fentalio.vsfa.v116v.ticket;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v003v.component.BaseExpandableListAdapterEx4Delivery;
import net.fentalio.vsfa.v003v.component.NestFullListView;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;

public class TicketCardAdapter_MPU extends BaseExpandableListAdapterEx4Delivery<String, MS125_AwardCardEntity>
{
    /**
     * Detail entries per card, supplied by the caller and looked up with the card entity itself as
     * the key.
     */
    private final Map<MS125_AwardCardEntity, List<AwardCardTypeEntity>> mAwardCardEntityAndDetailListMap;

    /**
     * One map handed to every inner adapter created in getChildView.
     */
    private final Map<String, List<TextView>> mSkuAndStockInfoViewMap = new HashMap<>();
    private final Runnable mOnTicketMoneyUpdatedListener;
    /**
     * Owned by the caller and changed in place here. getChildView_getOnlySomeItems fills it on the
     * first bind, deletions remove IDs from it, and the selection dialog replaces a card's list.
     */
    private final Map<String, List<String>> mAwardCardIdAndSelectedProductIdListMap;
    public TicketCardAdapter_MPU(Context context,
                                 Map<String, List<MS125_AwardCardEntity>> awardCardsByType,
                                 Map<MS125_AwardCardEntity, List<AwardCardTypeEntity>> awardCardEntityAndDetailListMap,
                                 Runnable onTicketMoneyUpdatedListener,
                                 Map<String, List<String>> awardCardIdAndSelectedProductIdListMap) {
        super(context, R.layout.work_ticket_expand_list_group_item2, R.layout.work_ticket_expand_list_child_item2, awardCardsByType);
        mAwardCardEntityAndDetailListMap = awardCardEntityAndDetailListMap;
        mOnTicketMoneyUpdatedListener = onTicketMoneyUpdatedListener;
        mAwardCardIdAndSelectedProductIdListMap = awardCardIdAndSelectedProductIdListMap;
    }

    /**
     * Rebinds the whole child each time. The separator lines are hidden for the first card in a
     * group, and a fresh inner adapter is built from the shown subset.
     */
    @Override
    public void getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent, final MS125_AwardCardEntity awardCardEntity) {
        (convertView.findViewById(R.id.viewLine)).setVisibility(childPosition == 0 ? View.GONE : View.VISIBLE);
        (convertView.findViewById(R.id.viewCuttingLine)).setVisibility(childPosition == 0 ? View.GONE : View.VISIBLE);

        ((TextView) convertView.findViewById(R.id.txvTicketProductName))
                .setText(TextUtils.valueOfNoNull(awardCardEntity.getAwardCardName()));

        final NestFullListView ticketListView = (NestFullListView) convertView.findViewById(R.id.lvTicket);

        List<AwardCardTypeEntity> detailList = mAwardCardEntityAndDetailListMap.get(awardCardEntity);
        final TicketCardInnerListAdapter_MPU ticketCardInnerListAdapter = new TicketCardInnerListAdapter_MPU(mContext
                , getChildView_getOnlySomeItems(awardCardEntity, detailList)
                , mSkuAndStockInfoViewMap, mOnTicketMoneyUpdatedListener);
        // Deleting is allowed only when the card has more entries than the show count, which is
        // the same case that shows the More button.
        ticketCardInnerListAdapter.setEnableDeleteItem(getChildView_isNeedShowAddMoreButton(detailList));
        // On delete, the entity's stock use is released and its amounts zeroed before it leaves
        // the saved selection and the shown list. This keeps the stock counts and the caller's
        // money total in step.
        ticketCardInnerListAdapter.setOnProductDeleteListener(deletedEntity -> {
            if(deletedEntity == null){
                return;
            }
            restoreEntity(deletedEntity);
            List<String> selectedProductIdList = mAwardCardIdAndSelectedProductIdListMap.get(awardCardEntity.getTID());
            if(selectedProductIdList != null) {
                selectedProductIdList.remove(deletedEntity.getProductID());
            }
            ticketCardInnerListAdapter.getDatas().remove(deletedEntity);
            ticketListView.updateUI();

            if(mOnTicketMoneyUpdatedListener != null) {
                mOnTicketMoneyUpdatedListener.run();
            }
        });
        ticketListView.setAdapter(ticketCardInnerListAdapter);

        (convertView.findViewById(R.id.bottomLine)).setVisibility(
                getChildView_isNeedShowAddMoreButton(detailList) ? View.VISIBLE : View.GONE);
        (convertView.findViewById(R.id.btnMore)).setVisibility(getChildView_isNeedShowAddMoreButton(detailList) ? View.VISIBLE : View.GONE);
        (convertView.findViewById(R.id.btnMore)).setOnClickListener(!getChildView_isNeedShowAddMoreButton(detailList) ? null:(v)->{
            // The dialog offers the full detail list with the shown entries pre-checked, matching
            // entries by product ID.
            MessageUtils.showMultiChoiceListDialog(mContext, "", detailList, ticketCardInnerListAdapter.getDatas(),
                    TicketCardAdapter_MPU.this::getChildView_getDisplayProductInfo,
                    (leftItem, rightItem) -> leftItem.getProductID().equals(rightItem.getProductID()),
                    selectedItemList -> {
                // The old entries are released before the new selection is applied, so stock used
                // by deselected entries is given back.
                restoreEntity(ticketCardInnerListAdapter.getDatas());
                mAwardCardIdAndSelectedProductIdListMap.remove(awardCardEntity.getTID());
                mAwardCardIdAndSelectedProductIdListMap.put(awardCardEntity.getTID(), getSelectedProductIdList(selectedItemList));
                ticketCardInnerListAdapter.setDatas(selectedItemList);
                ticketListView.updateUI();

                if(mOnTicketMoneyUpdatedListener != null) {
                    mOnTicketMoneyUpdatedListener.run();
                }
            });
        });
    }
    /**
     * Builds HTML for one dialog row: the product name in bold, then one line per unit of the SKU.
     * Each unit line has its bar code, its count from the stock presenter (darker when above zero)
     * and the unit name. A SKU with two units gives three lines.
     */
    private CharSequence getChildView_getDisplayProductInfo(AwardCardTypeEntity item){
        StringBuilder sb = new StringBuilder();
        sb.append("<font color=\'#323232\'><b>");
        sb.append(item.getProductName());
        sb.append("</b></font>");
        List<ProductUnitEntity> unitPriceList = new ProductUnitEntity.Dao().getUnitList(item.getSKU());
        for(ProductUnitEntity unit : unitPriceList){
            int count = StockOperationPresentation_MPU.getInstance().getCount(item.getSKU(), "01", unit.getProductID());
            sb.append("<br/>");
            sb.append("<font color=\'#787878\'><small>");
            sb.append(unit.getBarCode());
            sb.append("</small></font>");
            sb.append("　　");
            String colorText = count > 0 ? "#323232" : "#787878";
            sb.append("<font color=\'");
            sb.append(colorText);
            sb.append("\'>");
            sb.append(count);
            sb.append("</font>");
            sb.append("<font color=\'#787878\'><small>");
            sb.append(unit.getUnit());
            sb.append("</small></font>");
        }
        return Html.fromHtml(sb.toString());
    }
    /**
     * Picks the shown subset. With no saved selection for the card, it stores a new list and takes
     * entries in order that have stock until the show count is reached. With a show count of 3 and
     * five entries where the second and fourth have no stock, entries one, three and five are
     * shown. If no entry has stock, the stored list stays empty and later binds show nothing until
     * the user picks. With a saved selection, it keeps the entries whose product ID is listed, in
     * the order of all.
     */
    private List<AwardCardTypeEntity> getChildView_getOnlySomeItems(MS125_AwardCardEntity awardCardEntity, List<AwardCardTypeEntity> all){
        if(!getChildView_isNeedShowAddMoreButton(all)){
            return all;
        }
        List<String> selectedProductIdList = mAwardCardIdAndSelectedProductIdListMap.get(awardCardEntity.getTID());
        if (selectedProductIdList == null) {
            selectedProductIdList = new ArrayList<>();
            // Stored before the loop fills it, so the IDs added in the loop are already in the
            // caller's map.
            mAwardCardIdAndSelectedProductIdListMap.put(awardCardEntity.getTID(), selectedProductIdList);
            List<AwardCardTypeEntity> resultList = new ArrayList<>();
            for(AwardCardTypeEntity entity : all){
                if(!StockOperationPresentation_MPU.getInstance().isHadStock(entity.getSKU(), "01")){
                    continue;
                }
                selectedProductIdList.add(entity.getProductID());
                resultList.add(entity);
                if(resultList.size() >= CM01_LesseeCM.getTicketCardOnlyShowProductCount()){
                    break;
                }
            }
            return resultList;
        }else{
            List<AwardCardTypeEntity> resultList = new ArrayList<>();
            for(AwardCardTypeEntity entity : all){
                if(selectedProductIdList.contains(entity.getProductID())){
                    resultList.add(entity);
                }
            }
            return resultList;
        }

    }
    /**
     * True only for a non-null list longer than the show count; with a count of 3, three entries
     * give false and four give true.
     */
    private boolean getChildView_isNeedShowAddMoreButton(List<AwardCardTypeEntity> detailList) {
        return detailList != null && detailList.size() > CM01_LesseeCM.getTicketCardOnlyShowProductCount();
    }

    @Override
    public void getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent
            , String awardTypeKey) {

        String awardTypeName;
        // Unknown keys show an empty name instead of throwing.
        switch (awardTypeKey) {
            case "01":
                awardTypeName = mContext.getString(R.string.label_Exchange_crash);
                break;
            case "02":
                awardTypeName = mContext.getString(R.string.label_Exchange_product);
                break;
            case "03":
                awardTypeName = mContext.getString(R.string.label_Add_money_for_product);
                break;
            default:
                awardTypeName = "";
                break;
        }
        ((TextView) convertView.findViewById(R.id.txvTicketTypeName)).setText(awardTypeName);
        ((ImageView) convertView.findViewById(R.id.imgGroupIcon)).setImageResource(isExpanded ? R.drawable.ic_expand_up : R.drawable.ic_expand_down);
    }

    /**
     * A null selection gives an empty ID list.
     */
    private List<String> getSelectedProductIdList(List<AwardCardTypeEntity> selectedItemList) {
        List<String> selectedProductIdList = new ArrayList<>();
        if(selectedItemList != null){
            for(AwardCardTypeEntity entity : selectedItemList){
                selectedProductIdList.add(entity.getProductID());
            }
        }
        return selectedProductIdList;
    }
    /**
     * For award type keys 02 and 03, it passes the entity's award count to changeUseCount along
     * with 0; a count that is not an integer is passed as 0. For every key it then sets the count,
     * award sum and pay total to 0.
     */
    private void restoreEntity(AwardCardTypeEntity entity){
        if(entity.getAwardTypeKey().equals("02") || entity.getAwardTypeKey().equals("03")){
            int count = Utils.obj2int(entity.getAwardCount(), 0);
            StockOperationPresentation_MPU.getInstance().changeUseCount(entity.getSKU(), "01"
                    , entity.getProductID(), count, 0);
        }

        entity.setAwardCount("0");
        entity.setAwardSum("0");
        entity.setPaySumTotal("0");
    }
    /**
     * Does nothing for a null or empty list.
     */
    private void restoreEntity(List<AwardCardTypeEntity> entityList){

        if(entityList != null && !entityList.isEmpty()) {
            for (AwardCardTypeEntity entity : entityList) {
                restoreEntity(entity);
            }
        }
    }
}
