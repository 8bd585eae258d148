/*
 * Binds each apply-picture entity to a grid cell whose height is one third of the screen width,
 * and stores the entity on the cell as its tag. The picture comes from one of three sources: an
 * "add image" icon when the entity has no URL, the locally cached file when it exists, or the
 * default photo while a background download of that URL is started.
 */
package net.fentalio.vsfa.v109v.jmlb.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v109v.jmlb.table.TS81_CoinApplyPicsEntity;

public class ApplyforExchangeAdapter extends BaseAdapterEx2<TS81_CoinApplyPicsEntity> {
    /**
     * Static, so every construction overwrites it and all instances share the metrics of the last
     * context passed in.
     */
    private static DisplayMetrics mDisplayMetrics;

    public ApplyforExchangeAdapter(Context context, int resource, List<TS81_CoinApplyPicsEntity> objects) {
        super(context, resource, objects);
        mDisplayMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, TS81_CoinApplyPicsEntity item) {
        // Cell height is one third of the screen width, e.g. a 1080 px wide screen gives 360 px
        // rows.
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mDisplayMetrics.widthPixels / 3));
        // The entity is kept on the cell view so code holding only the view can read back which
        // picture it shows.
        convertView.setTag(item);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

        File imageSDFile = VSfaConfig.getImageSDFile(item.getApplyPicURL());
        // An empty URL marks a slot with no picture yet, shown with the add-image icon rather than
        // a photo.
        if (TextUtils.isEmpty(item.getApplyPicURL())) {
            imageView.setImageResource(R.drawable.ic_add_image);
        } else if (imageSDFile.exists()) {
            // setImageViewBitmap reports whether the file could be shown; on false the default
            // photo is used instead.
            if (ImageUtils.setImageViewBitmap(imageView, imageSDFile.getAbsolutePath())) {
            } else {
                imageView.setImageResource(R.drawable.ic_default_photo_selector);
            }
        } else {
            // The placeholder is shown now; the download only fills the cache, so the real picture
            // appears on a later bind once the file exists.
            imageView.setImageResource(R.drawable.ic_default_photo_selector);
            SyncServiceDwonCustomerImage.startDownloadImage(this.mContext, item.getApplyPicURL());
        }
        return convertView;
    }
}
