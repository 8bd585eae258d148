package net.fentalio.vsfa.v002v.entity;

/**
 * 销售分组 of OrderDetailProductEntity rows.
 */
public class SellGroupEntity extends SellGroupBaseEntity<OrderDetailProductEntity> {

    public SellGroupEntity(String subTitle) {
        super(subTitle);
    }
}
