package net.fentalio.vsfa.v040v.review;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * A picture of a product (MS06_ProductPic): the relative URL of the photo.
 */
public class ProductPicEntity extends BaseEntity {

    public String getPhotoURL() {
        return getValue("PhotoURL");
    }

    public static class ProductPicEntityDao extends BaseEntityDao<ProductPicEntity> {
        public ProductPicEntityDao(Context context) {
            super(context);
        }

        public List<ProductPicEntity> getProducPictList(String productID) {
            return getListByArgs(R.string.sql_get_product_pic_list, productID);
        }
    }
}
