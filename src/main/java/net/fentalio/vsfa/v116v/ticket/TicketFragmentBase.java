package net.fentalio.vsfa.v116v.ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.WorkBaseFragment;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v104v.work.entity.TS47_CashAwardCardDetailEntity;

/**
 * The award-card step of a visit (兑奖): the valid cards (MS125) by award type; a money card (01)
 * is redeemed for money, a product card (02) for products of its brand from the vehicle stock,
 * an add-money card (03) for products paid partly. Every change is kept in the state manager as
 * TS47 lines.
 */
public abstract class TicketFragmentBase<T extends TicketManager_MPU> extends WorkBaseFragment<T> {
    protected final Map<String, List<MS125_AwardCardEntity>> mAwardCardsByType = new LinkedHashMap<>();
    protected final Map<MS125_AwardCardEntity, List<AwardCardTypeEntity>> mAwardCardAndDetailListMap = new HashMap<>();
    protected final Map<String, List<String>> mAwardCardIdAndSelectedProductIdListMap = new HashMap<>();
    private TicketCardAdapter_MPU mAdapter;

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.work_ticket, container, false);
        initData();
        ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.expandableListView);
        listView.setAdapter(mAdapter = new TicketCardAdapter_MPU(getContext(), mAwardCardsByType, mAwardCardAndDetailListMap, new Runnable() {
            @Override
            public void run() {
                onTicketMoneyUpdated();
            }
        }, mAwardCardIdAndSelectedProductIdListMap));
        for (int i = 0; i < mAwardCardsByType.size(); i++) {
            listView.expandGroup(i);
        }
        onTicketMoneyUpdated();
        return view;
    }

    /**
     * The valid cards and the lines they can redeem; the amounts redeemed before (state manager)
     * are put back on their lines.
     */
    protected void initData() {
        mAwardCardsByType.clear();
        mAwardCardAndDetailListMap.clear();
        mAwardCardIdAndSelectedProductIdListMap.clear();
        Map<String, TS47_CashAwardCardDetailEntity> savedMap = new HashMap<>();
        for (TS47_CashAwardCardDetailEntity entity : getStateManager().getDetailList()) {
            savedMap.put(entity.getAwardCardID() + "|" + TextUtils.valueOfNoNull(entity.getProductID()), entity);
        }
        Map<String, List<ProductUnitEntity>> skuAndUnitsMap = new ProductUnitEntity.Dao().getSKUAndUnitsListMap();
        for (MS125_AwardCardEntity card : new MS125_AwardCardEntity.DAO(getContext()).getAwardCardIdAndEntityMap().values()) {
            List<MS125_AwardCardEntity> cards = mAwardCardsByType.get(card.getAwardTypeKey());
            if (cards == null) {
                mAwardCardsByType.put(card.getAwardTypeKey(), cards = new ArrayList<>());
            }
            cards.add(card);
            List<AwardCardTypeEntity> detailList = new ArrayList<>();
            if ("01".equals(card.getAwardTypeKey())) {
                detailList.add(newDetail(card, null, null, savedMap));
            } else {
                for (Map.Entry<String, List<ProductUnitEntity>> entry : skuAndUnitsMap.entrySet()) {
                    for (ProductUnitEntity unit : entry.getValue()) {
                        if (card.getProductBelongKey().equals(unit.getProductBelongKey())) {
                            detailList.add(newDetail(card, entry.getKey(), unit, savedMap));
                        }
                    }
                }
            }
            mAwardCardAndDetailListMap.put(card, detailList);
            List<String> selectedProductIdList = new ArrayList<>();
            for (AwardCardTypeEntity detail : detailList) {
                if (Utils.obj2int(detail.getAwardCount(), 0) > 0) selectedProductIdList.add(detail.getProductID());
            }
            if (!selectedProductIdList.isEmpty() || isEmptyFirst()) {
                mAwardCardIdAndSelectedProductIdListMap.put(card.getTID(), selectedProductIdList);
            }
        }
    }

    /** Whether product cards start with no product listed (the user adds them). */
    protected boolean isEmptyFirst() {
        return false;
    }

    private static AwardCardTypeEntity newDetail(MS125_AwardCardEntity card, String sku, ProductUnitEntity unit, Map<String, TS47_CashAwardCardDetailEntity> savedMap) {
        AwardCardTypeEntity detail = new AwardCardTypeEntity();
        detail.setAwardTypeKey(card.getAwardTypeKey());
        detail.setCoefficient(card.getCoefficient());
        detail.setPaySum(card.getPaySum());
        detail.setSKU(sku);
        detail.setProductID(unit == null ? "" : unit.getProductID());
        detail.setProductName(unit == null ? card.getAwardCardName() : unit.getProductName());
        detail.setProductUnit(unit == null ? "" : unit.getUnit());
        TS47_CashAwardCardDetailEntity saved = savedMap.get(card.getTID() + "|" + (unit == null ? "" : unit.getProductID()));
        detail.setAwardCount(saved == null ? "0" : saved.getAwardCardNum());
        detail.setAwardSum(saved == null ? "0" : ("01".equals(card.getAwardTypeKey()) ? saved.getTotalSum() : saved.getProductNum()));
        detail.setPaySumTotal(saved == null ? "0" : saved.getPaySum());
        return detail;
    }

    /** Keeps the lines with cards redeemed (TS47) and shows the money redeemed. */
    protected void onTicketMoneyUpdated() {
        List<TS47_CashAwardCardDetailEntity> detailList = new ArrayList<>();
        BigDecimal totalMoney = BigDecimal.ZERO;
        for (Map.Entry<MS125_AwardCardEntity, List<AwardCardTypeEntity>> entry : mAwardCardAndDetailListMap.entrySet()) {
            MS125_AwardCardEntity card = entry.getKey();
            for (AwardCardTypeEntity detail : entry.getValue()) {
                if (Utils.obj2int(detail.getAwardCount(), 0) <= 0) continue;
                TS47_CashAwardCardDetailEntity line = new TS47_CashAwardCardDetailEntity();
                line.setTID(RandomUtils.getRrandomUUID());
                line.setAwardCardID(card.getTID());
                line.setValue("AwardCardName", card.getAwardCardName());
                line.setValue("AwardTypeKey", card.getAwardTypeKey());
                line.setAwardCardNum(detail.getAwardCount());
                if ("01".equals(card.getAwardTypeKey())) {
                    line.setTotalSum(detail.getAwardSum());
                    totalMoney = totalMoney.add(Utils.obj2BigDecimal(detail.getAwardSum(), 0.0));
                } else {
                    line.setProductID(detail.getProductID());
                    line.setProductName(detail.getProductName());
                    line.setProductUnit(detail.getProductUnit());
                    line.setProductNum(detail.getAwardSum());
                    if ("03".equals(card.getAwardTypeKey())) {
                        line.setPaySum(detail.getPaySumTotal());
                    }
                }
                line.setIsDelete("0");
                detailList.add(line);
            }
        }
        getStateManager().setDetailList(detailList);
        if (getView() != null) {
            getTextView(R.id.txvTotalAmount).setText(NumberFormatUtils.getPrice(totalMoney));
        }
    }

    /** The money lines are kept on every change; product lines (02, 03) change no money, so all are kept here too. */
    @Override
    public void onSave() {
        onTicketMoneyUpdated();
    }
}
