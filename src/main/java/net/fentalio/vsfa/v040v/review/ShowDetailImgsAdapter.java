package net.fentalio.vsfa.v040v.review;

import android.content.Context;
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

/**
 * Picture grid of a detail screen over the pictures' relative paths: a picture already on the SD
 * card is shown, any other is downloaded (the screen refreshes when the download broadcast comes)
 * and shows the default photo meanwhile. Each cell is a third of the screen wide and square.
 */
public class ShowDetailImgsAdapter extends BaseAdapterEx2<String> {
    private final Context mContext;

    public ShowDetailImgsAdapter(Context context, List<String> picPathList) {
        super(context, R.layout.item_view_only_image, picPathList);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, String picPath) {
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mContext.getResources().getDisplayMetrics().widthPixels / 3));
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(picPath)) {
            imageView.setImageResource(R.drawable.ic_default_photo_selector);
            return convertView;
        }
        File file = VSfaConfig.getImageSDFile(picPath);
        if (file.exists()) {
            if (!ImageUtils.setImageViewBitmap(imageView, file.getAbsolutePath())) {
                imageView.setImageResource(R.drawable.ic_default_photo_selector);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_default_photo_selector);
            SyncServiceDwonCustomerImage.startDownloadImage(mContext, picPath.replace("\\", "/"));
        }
        return convertView;
    }
}
