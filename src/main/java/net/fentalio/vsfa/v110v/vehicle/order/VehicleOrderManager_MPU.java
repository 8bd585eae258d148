/*
 * Multi-product-units counterpart of the vehicle order manager, passing "VehicleOrderData_MPU" to
 * its base class and working on OrderDetailProductEntity_MPU lines. It keeps exchange detail lines
 * in a cached list backed by stored JSON, loaded on first read and written or removed on each set.
 * For a work step, the merged list puts that step's order lines first and the exchange lines after
 * them, and the base overload then processes it.
 */
package net.fentalio.vsfa.v110v.vehicle.order;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;

public class VehicleOrderManager_MPU extends VehicleOrderBaseManager_MPU {

    @Override
    protected String RandomUtils_getFixedUUID(Bundle info, String prefix, int pos) {
        return RandomUtils.getFixedUUID(prefix, pos);
    }

    private static final String KEY_STR_JSON_EXCHANGE_DETAIL_LIST = "KEY_STR_JSON_EXCHANGE_DETAIL_LIST";

    public VehicleOrderManager_MPU() {
        super("VehicleOrderData_MPU");
    }

    public VehicleOrderManager_MPU(String name) {
        super(name, "VehicleOrderData_MPU");
    }

    private List<OrderDetailProductEntity_MPU> mExchangeDetailList;

    /**
     * Never returns null: when the stored key is absent, an empty list is cached but not written
     * back.
     */
    public
    List<OrderDetailProductEntity_MPU> getExchangeDetailList() {
        if (mExchangeDetailList == null) {
            mExchangeDetailList = (List<OrderDetailProductEntity_MPU>) getObjectFromJson(KEY_STR_JSON_EXCHANGE_DETAIL_LIST, new TypeToken<ArrayList<OrderDetailProductEntity_MPU>>() {
            }.getType());
        }
        if (mExchangeDetailList == null) {
            mExchangeDetailList = new ArrayList<>();
        }
        return mExchangeDetailList;
    }

    /**
     * Removes the key for a null or empty list and stores JSON otherwise, committing in both
     * cases.
     */
    public void setExchangeDetailList(List<OrderDetailProductEntity_MPU> exchangeDetailList) {
        mExchangeDetailList = exchangeDetailList;
        if (exchangeDetailList == null || exchangeDetailList.isEmpty()) {
            remove(KEY_STR_JSON_EXCHANGE_DETAIL_LIST).commit();
        } else {
            putObjectAsJson(KEY_STR_JSON_EXCHANGE_DETAIL_LIST, exchangeDetailList).commit();
        }
    }

    @Override
    public
    List<OrderDetailProductEntity_MPU> getOrderAndExchangeDetailList(Bundle info) {
        if (getNeedSaveData(getWorkStepId(info)) == null) return new ArrayList<>();
        List<OrderDetailProductEntity_MPU> orderDetailList = new ArrayList<>();
        orderDetailList.addAll(getNeedSaveData(getWorkStepId(info)).OrderDetailList);
        orderDetailList.addAll(getExchangeDetailList());
        return getOrderAndExchangeDetailList(orderDetailList);
    }
}
