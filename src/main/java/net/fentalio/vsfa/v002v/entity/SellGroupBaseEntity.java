package net.fentalio.vsfa.v002v.entity;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 销售分组: a group row of the sell list (the sale list or the owed-goods list) holding its product rows
 * (OrderDetailProductEntity in SellGroupEntity, OrderDetailProductEntity_MPU in SellGroupEntity_MPU).
 */
public class SellGroupBaseEntity<T> extends AbstractExpandableItem<T> implements MultiItemEntity {
    public static final String GROUP_TAG_SELL = "销售清单";
    public static final String GROUP_TAG_OWE = "欠货清单";
    /** The item type of a group row (the first level of the list). */
    public static final int ITEM_TYPE_GROUP = 0;

    private final String mSubTitle;

    public SellGroupBaseEntity(String subTitle) {
        mSubTitle = subTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE_GROUP;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
