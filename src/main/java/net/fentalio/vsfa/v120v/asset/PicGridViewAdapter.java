/*
 * Shows a grid of image file names as roughly square cells. Each cell shows one of three things:
 * an add-image icon for an empty name, the local file from the image folder when it exists, or a
 * placeholder while a download of the missing file is requested. The nested receiver refreshes the
 * adapter when a broadcast arrives, but nothing here registers it; the owner gets it through the
 * getter and registers it.
 */
package net.fentalio.vsfa.v120v.asset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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

public class PicGridViewAdapter extends BaseAdapterEx2<String> {
    /**
     * Read once in the constructor, so later screen-width changes do not resize cells.
     */
    private DisplayMetrics mDisplayMetrics;
    private final Context mContext;
    private GridAdapterSyncDownImageCast mGridAdapterSyncDownImageCast;

    public PicGridViewAdapter(Context context, List<String> list) {
        super(context, R.layout.item_view_only_image, list);
        mContext = context;
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        mGridAdapterSyncDownImageCast=new GridAdapterSyncDownImageCast(this);
    }

    public GridAdapterSyncDownImageCast getGridAdapterSyncDownImageBroadCast(){
        return mGridAdapterSyncDownImageCast;
    }

    /**
     * Static and holding an explicit adapter reference. onReceive ignores the intent's contents
     * and only refreshes, so every broadcast it is registered for causes a full redraw of the
     * grid.
     */
    public static class GridAdapterSyncDownImageCast extends BroadcastReceiver {
        private PicGridViewAdapter mPicGridViewAdapter;
        public GridAdapterSyncDownImageCast(PicGridViewAdapter picGridViewAdapter) {
            this.mPicGridViewAdapter=picGridViewAdapter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            mPicGridViewAdapter.refresh();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, String imageName) {
        // Cell height is one third of the screen width in pixels, for example 1080 / 3 = 360 px,
        // while the width fills the grid column.
        AbsListView.LayoutParams params = new  AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mDisplayMetrics.widthPixels / 3);
        convertView.setLayoutParams(params);
        // The tag stores the image name so code that handles a cell view can recover which image
        // it shows.
        convertView.setTag(imageName);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
        // This path is built even for an empty name, but it is only used when imageName is not empty.
        File imageFile = new File(VSfaConfig.getImageSDFile("").getAbsolutePath() + "/" +imageName);
        if(TextUtils.isEmpty(imageName)){
            imageView.setImageResource(R.drawable.ic_add_image);
        }else if (imageFile.exists()) {
            // A file that exists but fails to load gets the same placeholder as a missing file.
            if (!ImageUtils.setImageViewBitmap(imageView, imageFile.getAbsolutePath())) {
                imageView.setImageResource(R.drawable.ic_default_photo_selector);
            }
        }else{
            imageView.setImageResource(R.drawable.ic_default_photo_selector);
            // Once the file has been saved locally, a later refresh takes the exists branch above
            // and shows the real image.
            SyncServiceDwonCustomerImage.startDownloadImage(mContext,imageName);
        }
        return convertView;
    }
}
