package net.fentalio.vsfa.v004v.camera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v101v.attendance.entity.SignInPhotoEntity;

/**
 * 签到照片: the sign-in photos in a grid (at most maxCount); an entry without a photo is the take-photo cell.
 */
public class PhotoGridViewAdapter extends BaseAdapterEx<SignInPhotoEntity> {
    private final int mMaxCount;

    public PhotoGridViewAdapter(Context context, int layoutResId, List<SignInPhotoEntity> photos, int maxCount) {
        super(context, layoutResId, photos);
        mMaxCount = maxCount;
    }

    @Override
    public int getCount() {
        return Math.min(super.getCount(), mMaxCount);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, SignInPhotoEntity item) {
        ImageView imageView = convertView.findViewById(R.id.imageView);
        String url = item.getPhotocURL();
        if (TextUtils.isEmptyOrOnlyWhiteSpace(url) || "null".equals(url)) {
            imageView.setImageResource(android.R.drawable.ic_menu_camera);
        } else {
            String path = url.startsWith(VSfaConfig.getImageSDFolderPath()) ? url : VSfaConfig.getImageSDFile(url).getAbsolutePath();
            ImageUtils.setImageViewBitmap(imageView, path);
        }
        return convertView;
    }
}
