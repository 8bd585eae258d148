/*
 * Shows SCM05_LesseeTreeEntity nodes by name and highlights selected rows with a white background
 * and green text, others with the group background and gray text. A row counts as selected when
 * its position equals the index given to setSelected or when the entity's own isSelect flag is
 * set, so several rows can be highlighted at once. Filtering is left unchanged to the base class.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeEntity;

public class SelectBrandOrSeriseAdapter extends BaseAdapterEx2<SCM05_LesseeTreeEntity> {
    /**
     * A value of -1 matches no position, so until setSelected is called only the entities' flags
     * decide highlighting.
     */
    private int mSelectedIndex = -1;
    public SelectBrandOrSeriseAdapter(Context context, List<SCM05_LesseeTreeEntity> typeList) {
        super(context, R.layout.order_choose_brand_or_serise_item, typeList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, SCM05_LesseeTreeEntity secondLevelTypeItem) {
        // The text view is looked up inside convertView on each call, so convertView must already
        // be the inflated item layout.
        TextView txvName = (TextView) convertView.findViewById(R.id.txvName);
        txvName.setText(secondLevelTypeItem.getNodeName());
        // Both branches set the background and the text colour, so a reused row view never keeps
        // the previous highlight.
        if(mSelectedIndex == position || secondLevelTypeItem.isSelect()){
            convertView.setBackgroundColor(ResourceUtils.getColor(R.color.text_color_white));
            txvName.setTextColor(ResourceUtils.getColor(R.color.status_color_light_green));
        }else {
            convertView.setBackgroundColor(ResourceUtils.getColor(R.color.groups_bg_color));
            txvName.setTextColor(ResourceUtils.getColor(R.color.text_color_drak_more_gray));
        }
        return convertView;
    }

    @Override
    protected List<SCM05_LesseeTreeEntity> performFiltering(List<SCM05_LesseeTreeEntity> originItemList, CharSequence filter, Object... methodCallFinalString_mFilterList) {
        return super.performFiltering(originItemList, filter, methodCallFinalString_mFilterList);
    }

    /**
     * This only stores the index; rows already drawn change only when getView runs again.
     */
    public void setSelected(int index) {
        mSelectedIndex = index;
    }
}
