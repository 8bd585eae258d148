/*
 * Launches one of three product picker screens for a result and hands back the picked items. Each
 * show method puts the caller's current selection under the base class's key. That selection is a
 * list of strings, each a SKU followed by a stock status. The normal screen also gets customer and
 * promotion extras. The intent is started through the given starter. The reply arrives in
 * OnGetValidResultListener, which filters out unusable results before calling onGetValidResult.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.AvoidOnActivityResultStarter;

public class SelectProductActivityHelper {
    /**
     * Subclasses implement onGetValidResult only; onActivityResult is final, so the checks below
     * always run first.
     */
    public static abstract class OnGetValidResultListener implements AvoidOnActivityResultListener {
        @Override
        public final void onActivityResult(int requestCode, Intent data) {
            // The list reaches onGetValidResult only when requestCode equals Activity.RESULT_OK,
            // data is present, and the list under the selection key is non-null and non-empty; in
            // every other case the listener does nothing.
            if (requestCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> slist = data.getStringArrayListExtra(SelectProductActivity_MPU_Base.EXTRA_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST);
                if(slist == null)
                    return;
                if(slist.isEmpty())
                    return;
                onGetValidResult(slist);
            }
        }

        public abstract void onGetValidResult(List<String> slist);
    }

    /**
     * Shortcut for the normal screen with no customer ID, no customer group ID and promotion
     * display off.
     */
    public static void show(AvoidOnActivityResultStarter startActivityForResultStarter, List<String> alreadySelectedProductSkuAndStatusList, OnGetValidResultListener onResultListener)
    {
        show(startActivityForResultStarter,alreadySelectedProductSkuAndStatusList,null,null,false,onResultListener);
    }

    public static void show(AvoidOnActivityResultStarter startActivityForResultStarter, List<String> alreadySelectedProductSkuAndStatusList,String customerID,String customerGroupID,boolean showPromotion, OnGetValidResultListener onResultListener) {
        Intent intent = new Intent(startActivityForResultStarter.getContext(), SelectProductActivity_MPU_Normal.class);
        // The selection list is cast to ArrayList, so callers must pass an ArrayList or null.
        intent.putStringArrayListExtra(SelectProductActivity_MPU_Base.EXTRA_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST, (ArrayList<String>) alreadySelectedProductSkuAndStatusList);
        intent.putExtra(SelectProductActivity_MPU_Normal.INTENT_KEY_STR_CUSTOMER_ID, customerID);
        intent.putExtra(SelectProductActivity_MPU_Normal.INTENT_KEY_STR_CUSTOMER_GROUP_ID_PRODUCT_DOWNLOADED, customerGroupID);
        intent.putExtra(SelectProductActivity_MPU_Normal.INTENT_KEY_BOL_SHOW_PROMOTION, showPromotion);
        startActivityForResultStarter.startActivityForResult(intent, onResultListener);
    }

    /**
     * Same launch as show, but for the vehicle-stock screen, which gets only the current selection
     * and no customer or promotion extras.
     */
    public static void showVehicleStockOnlineCached(AvoidOnActivityResultStarter startActivityForResultStarter, List<String> alreadySelectedProductSkuAndStatusList, OnGetValidResultListener onResultListener)
    {
        Intent intent = new Intent(startActivityForResultStarter.getContext(), SelectProductActivity_MPU_VehicleStockOnlineCached.class);
        intent.putStringArrayListExtra(SelectProductActivity_MPU_Base.EXTRA_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST,(ArrayList<String>)alreadySelectedProductSkuAndStatusList);
        startActivityForResultStarter.startActivityForResult(intent, onResultListener);
    }
    public static void showWarehouseAndVehicleStockOnlineCached(AvoidOnActivityResultStarter startActivityForResultStarter, List<String> alreadySelectedProductSkuAndStatusList, OnGetValidResultListener onResultListener)
    {
        Intent intent = new Intent(startActivityForResultStarter.getContext(), SelectProductActivity_MPU_WarehouseAndVehicleStockOnlineCached.class);
        intent.putStringArrayListExtra(SelectProductActivity_MPU_Base.EXTRA_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST,(ArrayList<String>)alreadySelectedProductSkuAndStatusList);
        startActivityForResultStarter.startActivityForResult(intent, onResultListener);
    }
}
