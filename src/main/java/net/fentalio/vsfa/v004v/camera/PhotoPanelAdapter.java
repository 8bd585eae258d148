/*
 * Shows photo thumbnails in a list, each with an optional error line, and can add one extra cell
 * at the end for adding a new photo. When mIsNeedShowAddButton is set, getCount reports one more
 * row than the backing list, and getItem answers that last position with a fresh empty
 * PhotoPanelEntity. Its blank path makes getView draw the add image. For real photos, getView
 * loads the file from the path as given, then from VSfaConfig.getImageSDFile, and failing both
 * shows a placeholder and asks SyncServiceDwonCustomerImage to download the image.
 */
package net.fentalio.vsfa.v004v.camera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.FileUtils;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

public class PhotoPanelAdapter extends BaseAdapterEx2<PhotoPanelEntity> {

    /**是否需要在列表最后显示一个用于点击添加新照片按钮。*/
    private boolean mIsNeedShowAddButton = false;

    /**
     * Leaves mIsNeedShowAddButton false, so the count and items match the backing list exactly.
     */
    @SuppressWarnings("unused")
    public PhotoPanelAdapter(
            Context context,
            List<PhotoPanelEntity> items){
        super(context,R.layout.item_view_image_with_error_info,items);
    }
    public PhotoPanelAdapter(
            Context context,
            List<PhotoPanelEntity> items,
            boolean isNeedShowAddButton){
        super(context,R.layout.item_view_image_with_error_info,items);
        mIsNeedShowAddButton = isNeedShowAddButton;
    }

    /**
     * With three photos and the flag set this returns 4, and position 3 becomes the add cell.
     */
    @Override
    public int getCount() {
        return mIsNeedShowAddButton? super.getCount() + 1:super.getCount();
    }

    /**
     * The add-cell position equals the backing list's size, so it is answered before the
     * superclass lookup would read past the end; each call builds a new, unstored entity.
     */
    @Override
    public PhotoPanelEntity getItem(int position) {
        if(mIsNeedShowAddButton && super.getCount() == position){
            return new PhotoPanelEntity();
        }else {
            return super.getItem(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, final PhotoPanelEntity item) {
        ImageView iViewPicture = (ImageView) convertView.findViewById(R.id.imageView);
        iViewPicture.setContentDescription(TextUtils.isEmptyOrOnlyWhiteSpace(item.getOriginalPath()) ? mContext.getString(R.string.label_TakePhoto) : null);   // the add cell's word
        // A blank or whitespace-only path is what marks the add cell, so it also catches any real
        // entity saved without a path.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(item.getOriginalPath())){
            iViewPicture.setImageResource(R.drawable.ic_add_image);
        }
        else {
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.getOriginalPath())) {
                // Tries the path exactly as stored first, since it may already be absolute.
                if(FileUtils.exists(item.getOriginalPath())) {
                    if(!ImageUtils.setImageViewBitmap(iViewPicture,item.getOriginalPath())){
                        iViewPicture.setImageResource(R.drawable.pic_error);
                    }
                }else if(VSfaConfig.getImageSDFile(item.getOriginalPath()).exists()){
                    if(!ImageUtils.setImageViewBitmap(iViewPicture,VSfaConfig.getImageSDFile(item.getOriginalPath()).getAbsolutePath())){
                        iViewPicture.setImageResource(R.drawable.pic_error);
                    }
                }else{
                    // With no local file, a placeholder is shown and a download is requested; this
                    // repeats every time the row is bound until the file appears.
                    iViewPicture.setImageResource(R.drawable.ic_default_photo_selector);
                    SyncServiceDwonCustomerImage.startDownloadImage(VSfaApplication.getInstance(), item.getOriginalPath());
                }
            }
            else {
                iViewPicture.setImageResource(R.drawable.ic_default_photo_selector);
            }
        }
        TextView tViewErrorInfo = (TextView)convertView.findViewById(R.id.txvInfo);
        // An empty or whitespace-only error string hides the line, so rows without errors take no
        // space.
        tViewErrorInfo.setVisibility(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(item.getErrorInfo())? View.VISIBLE : View.GONE);
        tViewErrorInfo.setText(item.getErrorInfo());
        // The listener is set again on each bind, so a recycled view always shows the error of the
        // item now bound to it.
        tViewErrorInfo.setOnClickListener(new OnNoRepeatClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showOkMessageBox(mContext,"",item.getErrorInfo());
            }
        }));

        return convertView;
    }
    /**
     * This changes getCount, so the list must be notified before the extra cell appears or
     * disappears.
     */
    public void setIsNeedShowAddButton(boolean isNeedShowAddButton){
        mIsNeedShowAddButton = isNeedShowAddButton;
    }
}
