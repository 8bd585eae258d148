/*
 * Shows daily-work entries as groups, each labelled with its first object name, and the detail
 * items of each entry as child rows. groupData and childData are parallel: childData at index i
 * holds the children of groupData at index i, so both lists need the same length. A child row
 * shows its name, an optional value and an optional thumbnail strip. The strip's photos come from
 * the DAO through the item's TS16_TID. The thumbnails share this adapter as their click listener,
 * which opens the tagged file path in the system's default viewer.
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

public class DailyWorkExpandableListAdapter1 implements ExpandableListAdapter,View.OnClickListener
{
    /**
     * One entry per group; its size is the group count.
     */
    private final List<DailyWorkEntity> groupData;
    /**
     * Inner list i supplies the children of group i; a missing or shorter inner list makes lookups
     * throw IndexOutOfBoundsException.
     */
    private final List<List<DailyWorkDetailEntity>> childData;
    private final LayoutInflater miInflater;

    public DailyWorkExpandableListAdapter1(List<DailyWorkEntity> groupData, List<List<DailyWorkDetailEntity>> childData, Context context) {
        this.groupData = groupData;
        this.childData = childData;
        this.miInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Two-level lookup; an out-of-range position at either level throws
        // IndexOutOfBoundsException.
        return childData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DailyWorkDetailEntity entity = childData.get(groupPosition).get(childPosition);
        // A recycled child row keeps its old contents, so every field and visibility below is set
        // on each bind.
        if(convertView == null) {
            convertView = miInflater.inflate(R.layout.review_dailywork_detail_list_item, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView value = (TextView) convertView.findViewById(R.id.value);
        LinearLayout imgLayout = (LinearLayout) convertView.findViewById(R.id.img_layout);
        name.setText(entity.getItemName());
        // A null or non-numeric flag throws NumberFormatException; only the exact value 1 shows
        // the value text.
        if(1 == Integer.parseInt(entity.getISValue())) {
            value.setText(entity.getItemValue());
            value.setVisibility(View.VISIBLE);
        }else{
            value.setVisibility(View.GONE);
        }
        if(1 == Integer.parseInt(entity.getISPic())) {
            // A fresh DAO query runs on every bind of a picture row, keyed by the child's
            // TS16_TID.
            List<DailyWorkDetailEntity> dailyWorkDetailPhotoInfoList = new DailyWorkDetailEntity.DailyWorkDetailEntityDao(mContext).getDailyWorkPhotokList(entity.getTS16_TID());
            addDetailImgView(dailyWorkDetailPhotoInfoList,imgLayout);
            imgLayout.setVisibility(View.VISIBLE);
        }else{
            imgLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count comes from the inner list, so an empty inner list gives a group that expands
        // to nothing.
        return childData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = miInflater.inflate(R.layout.dailywork_group, null);
            // The name TextView is cached in the row's tag so later binds skip findViewById; this
            // relies on every convertView passed here having been inflated by this method.
            convertView.setTag(convertView.findViewById(R.id.txvName));
        }
        ((TextView) convertView.getTag()).setText(groupData.get(groupPosition).getObj1Name());
        return convertView;
    }

    private void addDetailImgView(List<DailyWorkDetailEntity> data, LinearLayout imgLayout) {
        // A recycled child row still holds thumbnails from its previous item, so the strip is
        // cleared first; an empty photo list leaves the strip empty but visible.
        imgLayout.removeAllViews();
        for(int i = 0;i < data.size();i++){
            DailyWorkDetailEntity entity = data.get(i);
            // Backslashes in the stored path become slashes, so "a\b.jpg" resolves to "<image
            // root>/a/b.jpg".
            final File imageFile = new File(VSfaConfig.getImageSDFile("").getAbsolutePath()+"/"+entity.getUrl().replace("\\","/"));
            ImageView imageView = createImageView();
            // The tag carries the absolute path to onClick, so a tap opens the same file that was
            // loaded into the view.
            imageView.setTag(imageFile.getAbsolutePath());
            ImageUtils.setImageViewBitmap(imageView, imageFile.getAbsolutePath());
            imgLayout.addView(imageView);
        }
    }
    private ImageView createImageView() {
        ImageView imageView = new ImageView(mContext);

        // Width is a sixth of the screen, for example 180 pixels on a 1080-pixel screen, and
        // height is 40 dp with 5 dp side margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels / 6, Utils.dip2px(mContext, 40));
        lp.setMargins(Utils.dip2px(mContext, 5), 0, Utils.dip2px(mContext, 5), 0);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(this);
        return imageView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the String path set in addDetailImgView.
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
        return true;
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
