/*
 * Extends the vehicle order base manager, passing "VehicleOrderData" to it, with a persisted list
 * of exchange detail lines. getExchangeDetailList reads the list from stored JSON on first use and
 * caches it. setExchangeDetailList updates both the cache and the store.
 * getOrderAndExchangeDetailList merges a work step's order lines with the exchange lines and hands
 * them to the base overload.
 */
package net.fentalio.vsfa.v110v.vehicle.order;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;

public class VehicleOrderManager extends VehicleOrderBaseManager {

    @Override
    protected String RandomUtils_getFixedUUID(Bundle info, String prefix, int pos) {
        return RandomUtils.getFixedUUID(prefix, pos);
    }

    private static final String KEY_STR_JSON_EXCHANGE_DETAIL_LIST = "KEY_STR_JSON_EXCHANGE_DETAIL_LIST";

    public VehicleOrderManager() {
        super("VehicleOrderData");
    }

    public VehicleOrderManager(String name) {
        super(name, "VehicleOrderData");
    }

    private List<OrderDetailProductEntity> mExchangeDetailList;

    /**
     * Never returns null: if nothing is stored, it returns an empty list. That empty list lives
     * only in the cache until setExchangeDetailList stores it.
     */
    public
    List<OrderDetailProductEntity> getExchangeDetailList() {
        if (mExchangeDetailList == null) {
            mExchangeDetailList = (List<OrderDetailProductEntity>) getObjectFromJson(KEY_STR_JSON_EXCHANGE_DETAIL_LIST, new TypeToken<ArrayList<OrderDetailProductEntity>>() {
            }.getType());
        }
        if (mExchangeDetailList == null) {
            mExchangeDetailList = new ArrayList<>();
        }
        return mExchangeDetailList;
    }

    /**
     * A null or empty list deletes the stored key instead of writing it. Either way the change is
     * committed at once.
     */
    public void setExchangeDetailList(List<OrderDetailProductEntity> exchangeDetailList) {
        mExchangeDetailList = exchangeDetailList;
        if (exchangeDetailList == null || exchangeDetailList.isEmpty()) {
            remove(KEY_STR_JSON_EXCHANGE_DETAIL_LIST).commit();
        } else {
            putObjectAsJson(KEY_STR_JSON_EXCHANGE_DETAIL_LIST, exchangeDetailList).commit();
        }
    }

    @Override
    public
    List<OrderDetailProductEntity> getOrderAndExchangeDetailList(Bundle info) {
        if (getNeedSaveData(getWorkStepId(info)) == null) return new ArrayList<>();
        List<OrderDetailProductEntity> orderDetailList = new ArrayList<>();
        orderDetailList.addAll(getNeedSaveData(getWorkStepId(info)).OrderDetailList);
        orderDetailList.addAll(getExchangeDetailList());
        return getOrderAndExchangeDetailList(orderDetailList);
    }
}
