/*
 * Source-retained int constants naming product screen modes: normal without stock status, or
 * stock-status multi-select.
 */
package net.fentalio.vsfa.v104v.work.step.order.jml;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ProductShowType {
    int PRODUCT_SHOW_TYPE_NORMAL = 1; //商品界面,非库存状态

    int PRODUCT_SHOW_TYPE_STOCK_STATUS_MULTI_SELECT = 4; //商品界面,库存状态,多选
}
