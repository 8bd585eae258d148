package net.fentalio.vsfa.v001v.common;

/**
 * 单品用途类型，是销售还是促销
 */
public class ProductUseTypes {
    /**
     * 销售
     */
    public static final String AsSale = "01";
    /**
     * 促销
     */
    public static final String AsPromotion = "02";
}
