/*
 * Builds VehicleProductDetailEntity rows from order products or stock products, checks whether the
 * vehicle status key is "01", and manages a reusable progress dialog. Both converters fill the
 * same fields and attach a nested big-pack row when the source has one; the big-pack row carries
 * the small product's ID as its SKU. Each instance owns one ProgressDialog, while the
 * SharedPreferences handle is static and shared.
 */
package net.fentalio.vsfa.v110v.vehicle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v002v.entity.OrderProductEntity;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.VehicleEntity;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity;

public class LoadingUnloadingVehicleManager {
    /**
     * Created on the first showProgressDialog call and reused after that.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Static, so the first context's handle serves every later caller.
     */
    private static SharedPreferences mPreferences;

    /**
     * ProductID is also used as the SKU. FactLoadCount keeps the count only when it parses above
     * zero; for example "5" stays "5", while "-3" or unparsable text becomes "0" because obj2int
     * defaults to 0. A big-pack row is added only when BigProductID is not blank, and it takes its
     * count, unit and name from the Big* fields but the small product's status and spec.
     */
    public static VehicleProductDetailEntity convertToVehicleEntity(OrderProductEntity orderProductDetailEntity) {
        VehicleProductDetailEntity vehicleProductDetailEntity = new VehicleProductDetailEntity();
        vehicleProductDetailEntity.setResource(false);
        vehicleProductDetailEntity.setProductID(orderProductDetailEntity.getProductID());
        vehicleProductDetailEntity.setProductName(orderProductDetailEntity.getProductName());
        vehicleProductDetailEntity.setStockSatus(orderProductDetailEntity.getStockSatus());
        vehicleProductDetailEntity.setProductStockCount(orderProductDetailEntity.getProductCount());
        vehicleProductDetailEntity.setSKU(orderProductDetailEntity.getProductID());
        vehicleProductDetailEntity.setSpec(orderProductDetailEntity.getSpec());
        vehicleProductDetailEntity.setFactLoadCount(Utils.obj2int(orderProductDetailEntity.getProductCount(), 0) > 0 ? orderProductDetailEntity.getProductCount() : "0");
        vehicleProductDetailEntity.setProductUnit(orderProductDetailEntity.getProductUnit());

        if (!TextUtils.isEmptyOrOnlyWhiteSpace(orderProductDetailEntity.getBigProductID())) {
            VehicleProductDetailEntity vehiclePackageProductDetailEntity = new VehicleProductDetailEntity();
            vehiclePackageProductDetailEntity.setResource(false);

            vehiclePackageProductDetailEntity.setProductID(orderProductDetailEntity.getBigProductID());
            vehiclePackageProductDetailEntity.setProductName(orderProductDetailEntity.getBigProductName());
            vehiclePackageProductDetailEntity.setStockSatus(orderProductDetailEntity.getStockSatus());
            vehiclePackageProductDetailEntity.setProductStockCount(orderProductDetailEntity.getBigProductCount());
            vehiclePackageProductDetailEntity.setSKU(orderProductDetailEntity.getProductID());
            vehiclePackageProductDetailEntity.setSpec(orderProductDetailEntity.getSpec());
            vehiclePackageProductDetailEntity.setFactLoadCount(Utils.obj2int(orderProductDetailEntity.getBigProductCount(), 0) > 0 ? orderProductDetailEntity.getBigProductCount() : "0");
            vehiclePackageProductDetailEntity.setProductUnit(orderProductDetailEntity.getBigProductUnit());

            vehicleProductDetailEntity.setBigPackEntity(vehiclePackageProductDetailEntity);
        }
        return vehicleProductDetailEntity;
    }

    /**
     * TID serves as both product ID and SKU, with the same FactLoadCount rule as
     * convertToVehicleEntity. The big-pack row comes from the linked entity that
     * convertProductUnit sets. Unlike the order-based converter, it uses the big entity's own
     * status and spec.
     */
    public static VehicleProductDetailEntity convertToVehicleEntity2(ProductEntity productEntity) {
        VehicleProductDetailEntity vehicleProductDetailEntity = new VehicleProductDetailEntity();
        vehicleProductDetailEntity.setResource(false);
        vehicleProductDetailEntity.setProductID(productEntity.getTID());
        vehicleProductDetailEntity.setProductName(productEntity.getProductName());
        vehicleProductDetailEntity.setStockSatus(productEntity.getStockSatus());
        vehicleProductDetailEntity.setProductStockCount(productEntity.getCount());
        vehicleProductDetailEntity.setSKU(productEntity.getTID());
        vehicleProductDetailEntity.setSpec(productEntity.getSpec());
        vehicleProductDetailEntity.setFactLoadCount(Utils.obj2int(productEntity.getCount(), 0) > 0 ? productEntity.getCount() : "0");
        vehicleProductDetailEntity.setProductUnit(productEntity.getProductUnit());

        ProductEntity bigProductEntity = productEntity.getBigPackProductEntity();
        if (bigProductEntity != null) {
            VehicleProductDetailEntity vehiclePackageProductDetailEntity = new VehicleProductDetailEntity();
            vehiclePackageProductDetailEntity.setResource(false);

            vehiclePackageProductDetailEntity.setProductID(bigProductEntity.getTID());
            vehiclePackageProductDetailEntity.setProductName(bigProductEntity.getProductName());
            vehiclePackageProductDetailEntity.setStockSatus(bigProductEntity.getStockSatus());
            vehiclePackageProductDetailEntity.setProductStockCount(bigProductEntity.getCount());
            vehiclePackageProductDetailEntity.setSKU(productEntity.getTID());
            vehiclePackageProductDetailEntity.setSpec(bigProductEntity.getSpec());
            vehiclePackageProductDetailEntity.setFactLoadCount(Utils.obj2int(bigProductEntity.getCount(), 0) > 0 ? bigProductEntity.getCount() : "0");
            vehiclePackageProductDetailEntity.setProductUnit(bigProductEntity.getProductUnit());

            vehicleProductDetailEntity.setBigPackEntity(vehiclePackageProductDetailEntity);
        }
        return vehicleProductDetailEntity;
    }
    /**
     * Opens "VSFA_LOADING" in private mode on the first call; later calls return the cached handle
     * whatever context they pass.
     */
    private static SharedPreferences getStaticSharedPreferences(Context context) {
        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences("VSFA_LOADING", Context.MODE_PRIVATE);
        }
        return mPreferences;
    }
    /**
     * True only when the stored vehicle status key equals "01".
     */
    public static boolean isOutVehicle(Context mContext) {
        return "01".equals(new VehicleEntity.VehicleDao(mContext).getVehicleStatusKey());
    }


    /**
     * Dismisses only a dialog that exists and is showing; otherwise it does nothing.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Hides any visible dialog, then reuses the one created with the first context, so a later
     * context is ignored. Title, message and the non-cancelable setting are reset on every call.
     */
    public void showProgressDialog(Context context, String message) {
        hideProgressDialog();
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        }
        mProgressDialog.setTitle(null);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnCancelListener(null);
        mProgressDialog.show();
    }

}
