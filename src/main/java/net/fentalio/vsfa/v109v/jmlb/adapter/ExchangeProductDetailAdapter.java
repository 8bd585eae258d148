/*
 * Read-only counterpart of the gift quantity list: each row shows a gift's name, formatted price,
 * available stock, chosen count and first picture. The count goes into a text field with no
 * listener, so edits there are not written back to the entity. Picture lookup queries the gift
 * picture table by TID on each bind, uses the first row's URL, and falls back to the default
 * photo, starting a download when the cached file is missing.
 */
package net.fentalio.vsfa.v109v.jmlb.adapter;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v109v.jmlb.table.ApplyGiftEntity;
import net.fentalio.vsfa.v109v.jmlb.table.TS79_GiftPicsEntity;

public class ExchangeProductDetailAdapter extends BaseAdapterEx3<ApplyGiftEntity> {

    public ExchangeProductDetailAdapter(Context context, List<ApplyGiftEntity> detailItems) {
        super(context, R.layout.jmlcoin_exchangeproduct_detail_listview_item, detailItems);
    }

    @Override
    public void convertView(ViewHolder viewHolder, ApplyGiftEntity applyGiftEntity) {
        viewHolder.getTextView(R.id.jmlcoin_exProduct_detail_productNam).setText(applyGiftEntity.getGiftName());
        // Price text is parsed to a double, 0.0 when unparseable, then formatted by
        // NumberUtils.getPrice.
        viewHolder.getTextView(R.id.jmlcoin_exProduct_detail_coinNum).setText(NumberUtils.getPrice(Utils.obj2double(applyGiftEntity.getPrice(), 0.0)));
        viewHolder.getTextView(R.id.jmlcoin_exProduct_detail_inventory).setText(applyGiftEntity.getAvaliableStock());
        // The stored count is displayed only; nothing here copies edits back into the entity.
        viewHolder.getEditText(R.id.jmlcoin_exProduct_detail_productNum).setText(applyGiftEntity.getGiftCount());
        final ImageView imageView = viewHolder.getImageView(R.id.jmlcoin_exProduct_detail_img);
        // One database query per bind; only the first picture row is used.
        List<TS79_GiftPicsEntity> pictures = new TS79_GiftPicsEntity.DAO(mContext).getListByArgs(R.string.sql_get_apply_gift_pics, applyGiftEntity.getTID());
        // An empty result or an empty first URL shows the default photo, and no download is
        // started.
        if (pictures.size() == 0 || TextUtils.isEmpty(pictures.get(0).getGiftPicURL())){
            imageView.setImageResource(R.drawable.ic_default_photo_selector);
        }else {
            File imageSDFile = VSfaConfig.getImageSDFile(pictures.get(0).getGiftPicURL());
            if (imageSDFile.exists()) {//如果存在路径
                // The empty branch means success: the bitmap was set. Only a failed load switches
                // to the default photo.
                if (ImageUtils.setImageViewBitmap(imageView, imageSDFile.getAbsolutePath())) {
                } else {
                    imageView.setImageResource(R.drawable.ic_default_photo_selector);
                }
            } else {
                // The placeholder stays until a later bind finds the downloaded file in the cache.
                imageView.setImageResource(R.drawable.ic_default_photo_selector);
                SyncServiceDwonCustomerImage.startDownloadImage(mContext, pictures.get(0).getGiftPicURL());//下载图片
            }
        }
    }
}
