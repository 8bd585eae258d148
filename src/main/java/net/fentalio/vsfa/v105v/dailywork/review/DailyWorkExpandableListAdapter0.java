/*
 * Renders a flat list of daily-work detail items as the group rows of an expandable list, and
 * every group reports zero children. getGroupView fills each row with the item's name. It shows
 * the value only when the value flag parses to 1. When the picture flag parses to 1, it queries
 * the item's photo records and builds a strip of thumbnails through addDetailImgView and
 * createImageView. The adapter is the click listener of every thumbnail, and onClick opens the
 * file path stored in the tapped view's tag.
 */
package net.fentalio.vsfa.v105v.dailywork.review;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class DailyWorkExpandableListAdapter0 implements ExpandableListAdapter,View.OnClickListener
{
    /**
     * Built once from the constructor's context and reused for every row inflation.
     */
    private final LayoutInflater miInflater;
    /**
     * Held by reference, and group positions index straight into it, so every position passed in
     * must be below its size.
     */
    private final List<DailyWorkDetailEntity> entities;

    public DailyWorkExpandableListAdapter0(List<DailyWorkDetailEntity> entities, Context context) {
        this.entities = entities;
        this.miInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group reports no children, so the child-side methods above never have data to
        // supply.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return entities.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return entities.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View convertView, ViewGroup parent) {
        DailyWorkDetailEntity entity = entities.get(groupPosition);
        // Only a null convertView is inflated; a recycled row is refilled in place, so each branch
        // below sets visibility both ways to undo the previous item's state.
        if(convertView == null) {
            convertView = miInflater.inflate(R.layout.review_dailywork_detail_list_item, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView value = (TextView) convertView.findViewById(R.id.value);
        LinearLayout imgLayout = (LinearLayout) convertView.findViewById(R.id.img_layout);
        name.setText(entity.getItemName());
        // Integer.parseInt throws NumberFormatException for a null or non-numeric flag; any number
        // other than 1, such as 0 or 2, hides the value.
        if(1 == Integer.parseInt(entity.getISValue())) {
            value.setText(entity.getItemValue());
            value.setVisibility(View.VISIBLE);
        }else{
            value.setVisibility(View.GONE);
        }
        if(1 == Integer.parseInt(entity.getISPic())) {
            // A new DAO is created and queried on every bind of a picture row, keyed by the item's
            // TS16_TID.
            List<DailyWorkDetailEntity> dailyWorkDetailPhotoInfoList = new DailyWorkDetailEntity.DailyWorkDetailEntityDao(mContext).getDailyWorkPhotokList(entity.getTS16_TID());
            addDetailImgView(dailyWorkDetailPhotoInfoList,imgLayout);
            imgLayout.setVisibility(View.VISIBLE);
        }else{
            imgLayout.setVisibility(View.GONE);
        }
        return convertView;
    }


    private void addDetailImgView(List<DailyWorkDetailEntity> data, LinearLayout imgLayout) {
        // a recycled row still holds the previous images
        imgLayout.removeAllViews();
        for(int i = 0;i < data.size();i++){
            DailyWorkDetailEntity entity = data.get(i);
            // Stored paths may use backslashes; for example "a\b.jpg" becomes "<image
            // root>/a/b.jpg" under the directory returned by getImageSDFile("").
            final File imageFile = new File(VSfaConfig.getImageSDFile("").getAbsolutePath()+"/"+entity.getUrl().replace("\\","/"));
            ImageView imageView = createImageView();
            // The tag carries the absolute path to onClick, so the image shown and the file opened
            // on tap are the same file.
            imageView.setTag(imageFile.getAbsolutePath());
            ImageUtils.setImageViewBitmap(imageView, imageFile.getAbsolutePath());
            imgLayout.addView(imageView);
        }
    }

    private ImageView createImageView() {
        ImageView imageView = new ImageView(mContext);

        // Each thumbnail is one sixth of the screen width and 40 dp tall, with 5 dp on each side;
        // on a 1080-pixel-wide screen it is 180 pixels wide.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels / 6, Utils.dip2px(mContext, 40));
        lp.setMargins(Utils.dip2px(mContext, 5), 0, Utils.dip2px(mContext, 5), 0);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(this);
        return imageView;
    }

    @Override
    public void onClick(View v) {
        // Only thumbnails get this adapter as their listener, so the tag is always the String path
        // set in addDetailImgView.
        String IMG_PATH = (String) v.getTag();
        ImageUtils.showImageBySystemDefaultApp(mContext, IMG_PATH);
    }


    @Override
    public long getCombinedChildId(long l, long l1) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long l) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int i) {

    }

    @Override
    public void onGroupCollapsed(int i) {

    }

    private final Context mContext;
}
