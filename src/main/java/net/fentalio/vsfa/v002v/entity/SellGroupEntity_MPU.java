package net.fentalio.vsfa.v002v.entity;

/**
 * 销售分组 of OrderDetailProductEntity_MPU rows.
 */
public class SellGroupEntity_MPU extends SellGroupBaseEntity<OrderDetailProductEntity_MPU> {

    public SellGroupEntity_MPU(String subTitle) {
        super(subTitle);
    }
}
