/*
 * Binds ConfigTreeNodeEntity nodes to rows of the brand or series chooser. Each row shows the node
 * name, with the chosen row drawn white with green text and every other row gray.
 */
package net.fentalio.vsfa.v104v.work.step.order.jml;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.vsfa.R;

public class VehicleSelectBrandOrSeriseAdapter extends BaseAdapterEx2<ConfigTreeNodeEntity> {
    private Context mContext;

    /**
     * A value of -1 matches no position, so until setSelected is called only items whose own
     * isSelect flag is set are highlighted.
     */
    private int mSelectedIndex = -1;

    public VehicleSelectBrandOrSeriseAdapter(Context context, List<ConfigTreeNodeEntity> list)
    {
        super (context, R.layout.order_choose_brand_or_serise_item, list);
        mContext = context;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent, ConfigTreeNodeEntity item)
    {
        TextView txvName=(TextView)convertView.findViewById(R.id.txvName);

        txvName.setText(item.getNodeName());
        // Both branches set background and text color because a recycled convertView keeps the
        // colors of the row it last showed.
        if(mSelectedIndex==position || item.isSelect()){
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
            txvName.setTextColor(mContext.getResources().getColor(R.color.work_order_jml_status_color_light_green));
        }else{
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.work_order_jml_bg_color_light_more_gray));
            txvName.setTextColor(mContext.getResources().getColor(R.color.work_order_jml_text_color_drak_more_gray));
        }

        return convertView;
    }

    @Override
    protected List<ConfigTreeNodeEntity> performFiltering(List<ConfigTreeNodeEntity> items, CharSequence constraint,   Object... filterArguments) {
        return super.performFiltering(items, constraint, filterArguments);
    }

    /**
     * Only stores the index; rows take on the new highlight the next time getView binds them.
     */
    public void setSelected(int position) {
        mSelectedIndex = position;
    }
}
