/*
 * Source-retained integer codes for product display modes; the annotation is discarded after
 * compilation, and the values are not consecutive, with 18 beside 1 to 5.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ProductShowType {
    int PRODUCT_SHOW_TYPE_NORMAL = 1;
    int PRODUCT_SHOW_TYPE_STOCK_COUNT = 2;
    int PRODUCT_SHOW_TYPE_STOCK_COUNT_FULL_RETURN = 18;
    int PRODUCT_SHOW_TYPE_STOCK_STATUS_RADIO = 3;
    int PRODUCT_SHOW_TYPE_STOCK_STATUS_MULTI_SELECT = 4;
    int PRODUCT_SHOW_TYPE_STOCK_COUNT_ONLINE = 5;

}
