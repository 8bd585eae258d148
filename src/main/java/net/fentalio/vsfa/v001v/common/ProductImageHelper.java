/*
 * Shows a product's picture in an ImageView: the product ID is resolved to a photo URL through a
 * static per-process cache over TS01_ProductPic, then the local file for that URL is loaded if
 * present, or its download is started.
 */
package net.fentalio.vsfa.v001v.common;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

public class ProductImageHelper {
    /**
     * Keyed by product ID; nothing in this class removes entries, so a picture added after the
     * first lookup of a product is not seen.
     */
    private static final Map<String, String> mProductIdAndImageUrlMap = new HashMap<>();
    public static String getImageUrlByProductId(String architectureID) {
        String imageUrl = mProductIdAndImageUrlMap.get(architectureID);
        // A null map value means the product has not been looked up yet; the query result is
        // stored whatever it is, so later calls skip the database.
        if(imageUrl == null){
            // Takes only the first photo row that is not deleted.
            Cursor cursor = DBHelper.getCursorByArgs("select PhotoURL from TS01_ProductPic where ProductID=?1 and IsDelete=0 LIMIT 1 "
                    , architectureID);
            imageUrl = TextUtils.valueOfNoNull(DBHelper.getString(cursor));
            mProductIdAndImageUrlMap.put(architectureID, imageUrl);
        }
        return imageUrl;
    }

    public static void showProductImage(String productId, ImageView iv_pic){
        //配置项：是否显示产品图片
        if(!CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("EnableShowProductImage", true)){
            return;
        }
        iv_pic.setVisibility(View.VISIBLE);
        String photoUrl = ProductImageHelper.getImageUrlByProductId(productId);
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(photoUrl)) {
            if (VSfaConfig.getImageSDFile(photoUrl).exists()) {
                if (!ImageUtils.setImageViewBitmap(iv_pic, VSfaConfig.getImageSDFile(photoUrl).getAbsolutePath())) {
                    iv_pic.setImageResource(R.drawable.pic_error);
                }
            } else {
                // The placeholder stays after the download starts; this method does not refresh
                // the view when the download finishes, so the picture appears on a later call.
                iv_pic.setImageResource(R.drawable.ic_default_photo_selector);
                //开始下载图片
                SyncServiceDwonCustomerImage.startDownloadImage(VSfaApplication.getInstance(), photoUrl);
            }
        }else{
            iv_pic.setImageResource(R.drawable.ic_default_photo_selector);
        }
    }
}
