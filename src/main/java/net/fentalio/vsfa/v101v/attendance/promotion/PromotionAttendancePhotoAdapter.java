/*
 * Binds sign-in photo records to grid cells. Each cell's height is set to the screen width divided
 * by the column count. A cell shows an add-image icon when the photo URL is empty, the locally
 * stored file when it exists and decodes, or a placeholder otherwise; when the file is missing, a
 * download of that URL is also started.
 */
package net.fentalio.vsfa.v101v.attendance.promotion;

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
import net.fentalio.vsfa.v101v.attendance.entity.SignInPhotoEntity;

class PromotionAttendancePhotoAdapter extends BaseAdapterEx2<SignInPhotoEntity> {

    private final Context mContext;
    /**
     * Used as an integer divisor in getView, so a value of 0 would throw ArithmeticException
     * there.
     */
    private int Columns;
    /**
     * Read once in the constructor; cell heights use the screen width as it was at that time.
     */
    private DisplayMetrics mDisplayMetrics;

    public PromotionAttendancePhotoAdapter(Context context, int resource, List<SignInPhotoEntity> data, int columns) {
        super(context, resource, data);
        this.mDisplayMetrics = context.getResources().getDisplayMetrics();
        mContext=context;
        Columns = columns;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, SignInPhotoEntity itemData) {
        // Height is widthPixels / Columns with integer division. For example, 1080 / 3 = 360 px,
        // which keeps cells near square for a three-column grid, ignoring any grid spacing.
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, mDisplayMetrics.widthPixels / Columns));
        convertView.setTag(itemData);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
        // The file path is resolved before the empty check but is only used in the non-empty
        // branch.
        File imageFile = VSfaConfig.getImageSDFile(itemData.getPhotocURL());
        if(TextUtils.isEmpty(itemData.getPhotocURL())){
            imageView.setImageResource(R.drawable.ic_add_image);
        }else {
            if(imageFile.exists()) {
                // A file that exists but fails to load falls back to the same placeholder used
                // while downloading.
                if(!ImageUtils.setImageViewBitmap(imageView, imageFile.getAbsolutePath())){
                    imageView.setImageResource(R.drawable.ic_default_photo_selector);
                }
            }else{
                // Image not cached locally yet: show placeholder and start download
                imageView.setImageResource(R.drawable.ic_default_photo_selector);
                // This runs on every bind while the file is absent, so scrolling a cell back into
                // view starts the download again.
                SyncServiceDwonCustomerImage.startDownloadImage(mContext,itemData.getPhotocURL());
            }
        }
        return convertView;
    }

}
