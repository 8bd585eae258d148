/*
 * Fills a photo grid for one KPI item. An entry with no original path becomes the "add photo"
 * cell; other entries load their local image file. A missing file shows a placeholder and starts a
 * download for that path. Every cell carries the same KPI entity as its tag and shows the entry's
 * error text under the image.
 */
package net.fentalio.vsfa.v031v.worktemplate.step.cpr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;

public class GridViewPhotosAdapter extends BaseAdapterEx2<PhotoPanelEntity> {
    private final KpiItemEntity mKpiItemEntity;
    private final Context mContext;

    public GridViewPhotosAdapter(Context context,KpiItemEntity kpiItemEntity, List<PhotoPanelEntity> listData) {
        super(context, R.layout.item_view_image_with_error_info, listData);
        mContext = context;
        mKpiItemEntity=kpiItemEntity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, PhotoPanelEntity data) {
        ImageView imageView =  convertView.findViewById(R.id.imageView);
        // A content description is given only to the add cell; photo cells get null.
        imageView.setContentDescription(TextUtils.isEmpty(data.getOriginalPath()) ? mContext.getString(R.string.label_TakePhoto) : null);   // the add cell's word
        if(TextUtils.isEmpty(data.getOriginalPath())){
            imageView.setImageResource(R.drawable.ic_add_image);
        } else {
            File file = new File(data.getOriginalPath());
            if (file.exists()) {
                if (!ImageUtils.setImageViewBitmap(imageView, file.getAbsolutePath())) {
                    // The placeholder is shown when the file exists but the bitmap could not be
                    // set.
                    imageView.setImageResource(R.drawable.ic_default_photo_selector);
                }
            } else {
                imageView.setImageResource(R.drawable.ic_default_photo_selector);
                // The download is started on every redraw of a missing file until it appears
                // locally.
                SyncServiceDwonCustomerImage.startDownloadImage(mContext, data.getOriginalPath());
            }
        }
        convertView.setTag(mKpiItemEntity);
        TextView mtxvInfo = convertView.findViewById(R.id.txvInfo);
        mtxvInfo.setText(data.getErrorInfo());
        return convertView;
    }
}
