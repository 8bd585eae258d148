/*
 * Shows a list of image paths as thumbnails, each prefixed with the image server host read at
 * construction. Each row first shows the placeholder, then the bitmap that BitmapUtil returns at
 * once or later through a callback. The row's URL is stored as the ImageView tag, so a late
 * callback for a row since rebound to another image is ignored.
 */
package net.fentalio.vsfa.v102v.customer.storelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;

public class ShowDetailMapImgsAdapter extends BaseAdapterEx2<String> {

    private String syncImageUrl;
    private final Context mContext;

    public ShowDetailMapImgsAdapter(Context context, List<String> list) {
        super(context, R.layout.item_view_only_image, list);
        mContext = context;
        syncImageUrl = TextUtils.valueOfNoNull(CM01_LesseeCM.getImageServerHost());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, String image) {
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
        // A blank path clears the tag, so any pending callback for the row's previous URL is
        // dropped.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(image)) {
            imageView.setTag(R.id.imageView, null);
            imageView.setImageResource(R.drawable.ic_no_photo_customer);
        } else {
            final String url = syncImageUrl + image;
            imageView.setTag(R.id.imageView, url);
            imageView.setImageResource(R.drawable.ic_no_photo_customer);
            final Bitmap bitmapTmp = BitmapUtil.loadBitmap(url, new BitmapUtil.ImageCallBack() {
                @Override
                public void getBitmap(Bitmap bitmap) {
                    if (!url.equals(imageView.getTag(R.id.imageView))) {
                        return;
                    }
                    if (bitmap == null) {
                        imageView.setImageResource(R.drawable.ic_no_photo_customer);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
            // A bitmap returned at once is shown straight away without waiting for the callback.
            if (bitmapTmp != null) {
                imageView.setImageBitmap(bitmapTmp);
            }
        }
        return convertView;
    }
}
