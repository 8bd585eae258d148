/*
 * Shows daily-work entries as groups and their sub-entries as child rows, each child being a
 * button titled with its second object name. The adapter keeps a single detail panel. Tapping a
 * child's button loads that child's detail items into the panel and attaches it below the button;
 * tapping the same button again detaches it, and tapping another child moves it there. The field
 * note holds the MS60_TID of the child whose panel is open; onClick sets it and getChildView reads
 * it to keep the panel on whichever recycled row currently shows that child. Panel rows show name,
 * value and thumbnails, and tapping a thumbnail opens its tagged file.
 */
package net.fentalio.vsfa.v105v.dailywork.review;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class DailyWorkExpandableListAdapter2 implements ExpandableListAdapter,View.OnClickListener
{
    private final List<DailyWorkEntity> groupData;
    private final List<List<DailyWorkEntity>> childData;
    private final LayoutInflater miInflater;
    /**
     * MS60_TID of the child whose panel is open, or null after the panel has been closed by a
     * second tap.
     */
    private String note = null;
    /**
     * The one shared detail panel; a view can have only one parent, so each move first removes it
     * from where it sits.
     */
    private LinearLayout mLinearLayout;


    public DailyWorkExpandableListAdapter2(List<DailyWorkEntity> groupData, List<List<DailyWorkEntity>> childData, Context context) {
        this.groupData = groupData;
        this.childData = childData;
        this.miInflater = LayoutInflater.from(context);
        mContext = context;
        // On a new instance the field is still null, so the panel is inflated here in the
        // constructor.
        if(mLinearLayout != null){
            return;
        }else{
            mLinearLayout = (LinearLayout) miInflater.inflate(R.layout.dailywork_cpr_obj_kpi_layout,null);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = miInflater.inflate(R.layout.review_dailywork_detail_fragment_item,null);
        }
        // Null when the panel is detached; otherwise the row that currently holds it, which may
        // differ from convertView.
        LinearLayout parentLayout = (LinearLayout) mLinearLayout.getParent();
        // When note is null, equals returns false, so no row matches and the panel is only ever
        // taken off this row.
        if(childData.get(groupPosition).get(childPosition).getMS60_TID().equals(note)){
            // A free panel is added straight to this row; one sitting in another row is detached
            // first, because adding a view that still has a parent throws IllegalStateException.
            if(parentLayout == null){
                ((LinearLayout) convertView).addView(mLinearLayout);
            }else if(parentLayout != convertView){
                parentLayout.removeView(mLinearLayout);
                // Drops focus from any view inside the panel as it leaves its old row.
                mLinearLayout.clearFocus();
                ((LinearLayout) convertView).addView(mLinearLayout);
            }
        }else{
            // Example: a row that held open child A is recycled to show child B; B's id differs
            // from note, so the panel is removed instead of appearing under B.
            if(parentLayout == convertView){
                parentLayout.removeView(mLinearLayout);
                mLinearLayout.clearFocus();
            }
        }
        Button btnTitle = (Button) convertView.findViewById(R.id.btn_title);
        btnTitle.setText(childData.get(groupPosition).get(childPosition).getObj2Name());
        // The tag carries the whole child entity so onClick can read its MS60_TID.
        btnTitle.setTag(childData.get(groupPosition).get(childPosition));
        btnTitle.setOnClickListener(this);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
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
            convertView = miInflater.inflate(R.layout.dailywork_group,null);
        }
        ((TextView) convertView.findViewById(R.id.txvName)).setText(groupData.get(groupPosition).getObj1Name());
        return convertView;
    }

    /**
     * Rebuilds the panel from scratch: old rows are removed and one detail row is inflated per
     * item, so an empty list leaves the panel empty.
     */
    public void addDetailView(List<DailyWorkDetailEntity> data){
        mLinearLayout.removeAllViews();
        for(int i = 0;i < data.size();i++){
            DailyWorkDetailEntity entity = data.get(i);
            View view = miInflater.inflate(R.layout.review_dailywork_detail_list_item,null);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView value = (TextView) view.findViewById(R.id.value);
            LinearLayout imgLayout = (LinearLayout) view.findViewById(R.id.img_layout);
            name.setText(entity.getItemName());
            // Only a flag that parses to 1 shows the value; a null or non-numeric flag throws
            // NumberFormatException.
            if(1 == Integer.parseInt(entity.getISValue())) {
                value.setText(entity.getItemValue());
                value.setVisibility(View.VISIBLE);
            }else{
                value.setVisibility(View.GONE);
            }
            if(1 == Integer.parseInt(entity.getISPic())) {
                // Photos for this detail item are fetched by its TS16_TID from a newly created
                // DAO.
                List<DailyWorkDetailEntity> dailyWorkDetailPhotoInfoList = new DailyWorkDetailEntity.DailyWorkDetailEntityDao(mContext).getDailyWorkPhotokList(entity.getTS16_TID());
                addDetailImgView(dailyWorkDetailPhotoInfoList,imgLayout);
                imgLayout.setVisibility(View.VISIBLE);
            }else{
                imgLayout.setVisibility(View.GONE);
            }
            mLinearLayout.addView(view);
        }
    }

    private void addDetailImgView(List<DailyWorkDetailEntity> data, LinearLayout imgLayout) {
        // No clearing is needed here because imgLayout belongs to a row just inflated in
        // addDetailView.
        for(int i = 0;i < data.size();i++){
            DailyWorkDetailEntity entity = data.get(i);
            // Backslashes become slashes, so "a\b.jpg" maps to "<image root>/a/b.jpg".
            final File imageFile = new File(VSfaConfig.getImageSDFile("").getAbsolutePath()+"/"+entity.getUrl().replace("\\","/"));
            ImageView imageView = createImageView();
            imageView.setTag(imageFile.getAbsolutePath());
            ImageUtils.setImageViewBitmap(imageView, imageFile.getAbsolutePath());
            imgLayout.addView(imageView);
        }
    }
    private ImageView createImageView() {
        ImageView imageView = new ImageView(mContext);

        // Thumbnails are a sixth of the screen wide and 40 dp high, with 5 dp side margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels / 6, Utils.dip2px(mContext, 40));
        lp.setMargins(Utils.dip2px(mContext, 5), 0, Utils.dip2px(mContext, 5), 0);
        imageView.setLayoutParams(lp);
        imageView.setOnClickListener(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void onClick(View v) {
        // Thumbnails built in createImageView get no id, so any clicked view other than the title
        // button is treated as an image whose tag is a file path.
        if(v.getId() != R.id.btn_title){
            String IMG_PATH = (String) v.getTag();
            ImageUtils.showImageBySystemDefaultApp(mContext, IMG_PATH);
        } else {
            DailyWorkEntity dailyWorkEntity = (DailyWorkEntity) v.getTag();
            // Nothing open: load this child's details, attach the panel under the button's parent,
            // then record the child's id.
            if(note == null){
                LinearLayout vParent = (LinearLayout) v.getParent();
                addDetailView(new DailyWorkDetailEntity.DailyWorkDetailEntityDao(mContext).
                        getDailyWorkInfoList(dailyWorkEntity.getMS60_TID()));
                vParent.addView(mLinearLayout);
                note = dailyWorkEntity.getMS60_TID();
            } else if(note.equals(dailyWorkEntity.getMS60_TID())){
                LinearLayout parent = (LinearLayout) mLinearLayout.getParent();
                parent.removeView(mLinearLayout);
                mLinearLayout.clearFocus();
                note = null;
            } else {
                LinearLayout parent = (LinearLayout) mLinearLayout.getParent();
                // The panel may already be detached if getChildView took it off a recycled row, so
                // removal happens only when it has a parent.
                if(parent != null){
                    parent.removeView(mLinearLayout);
                    mLinearLayout.clearFocus();
                }
                // The button's parent must be a LinearLayout; the panel is appended after the
                // button inside it.
                LinearLayout vParent = (LinearLayout) v.getParent();
                addDetailView(new DailyWorkDetailEntity.DailyWorkDetailEntityDao(mContext).
                        getDailyWorkInfoList(dailyWorkEntity.getMS60_TID()));
                vParent.addView(mLinearLayout);
                note = dailyWorkEntity.getMS60_TID();
            }
        }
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
