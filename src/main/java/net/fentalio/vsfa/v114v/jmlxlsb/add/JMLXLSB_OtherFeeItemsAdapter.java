/*
 * Lists the fee items the user has selected, backed by mSelectedFeeItemList. add, delete and
 * replace change that list and then call refresh(). The restore methods refill it from the state
 * manager or from the database without calling refresh(). save2cache writes it to the state
 * manager and commits.
 */
package net.fentalio.vsfa.v114v.jmlxlsb.add;

import android.content.Context;
import android.view.View;

import androidx.core.text.HtmlCompat;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v114v.jmlxlsb.JMLXLSB_StateManager;

/**
 * 选择的其它费用列表
 */
public class JMLXLSB_OtherFeeItemsAdapter extends BaseAdapterEx3<JMLXLSB_OtherFeeItem> {
    public final List<JMLXLSB_OtherFeeItem> mSelectedFeeItemList = new ArrayList<>();
    public final JMLXLSB_StateManager mCache;

    public JMLXLSB_OtherFeeItemsAdapter(Context context) {
        super(context, R.layout.jml_xlsb_add_other_fee_item, null);
        setOriginalItems(mSelectedFeeItemList);
        mCache = new JMLXLSB_StateManager();
    }

    public void add(JMLXLSB_OtherFeeItem type) {
        mSelectedFeeItemList.add(type);
        refresh();
    }

    @Override
    public void convertView(ViewHolder viewHolder, JMLXLSB_OtherFeeItem item) {
        viewHolder.getTextView(R.id.txvName).setText(item.Name);
        viewHolder.getView(R.id.txvCash).setVisibility(item.IsCash ? View.VISIBLE:View.GONE);
        // A negative operation value shows the amount in red with a minus sign; for example,
        // operation "-1" and amount "20" display as a red "-20".
        if(Utils.obj2int(item.Operation, 1) < 0){
            viewHolder.getTextView(R.id.txvAmount).setText(
                    HtmlCompat.fromHtml(String.format("<font color='red'>-%s</font>", item.Amount), HtmlCompat.FROM_HTML_MODE_LEGACY)
            );
        }else {
            viewHolder.getTextView(R.id.txvAmount).setText(item.Amount);
        }
    }

    public void delete(JMLXLSB_OtherFeeItem item) {
        mSelectedFeeItemList.remove(item);
        refresh();
    }

    public void replace(JMLXLSB_OtherFeeItem oldItem, JMLXLSB_OtherFeeItem newItem) {
        // The new item is inserted at the old item's index, which pushes the old item one place
        // back before it is removed, so the position is kept; oldItem must be in the list, because
        // indexOf returning -1 would make add throw.
        mSelectedFeeItemList.add(mSelectedFeeItemList.indexOf(oldItem), newItem);
        mSelectedFeeItemList.remove(oldItem);
        refresh();
    }

    /**
     * Replaces the whole list with the cached items; a null or empty cache leaves it empty.
     */
    public void restoreFromCache() {
        mSelectedFeeItemList.clear();
        final List<JMLXLSB_OtherFeeItem> selectedFeeItemList = mCache.getSelectedFeeItemList();
        if(selectedFeeItemList != null && selectedFeeItemList.size() > 0) {
            mSelectedFeeItemList.addAll(mCache.getSelectedFeeItemList());
        }
    }

    public void restoreWhenInEditMode(String ms214Id) {
        mSelectedFeeItemList.clear();
        // Replaces the list with the rows saved in the database for this record.
        mSelectedFeeItemList.addAll(JMLXLSB_OtherFeeItem.getListByMs214Id(ms214Id));
    }

    public void save2cache() {
        // The list is handed over before commit() so that the commit includes it.
        mCache.setSelectedFeeItemList(mSelectedFeeItemList);
        mCache.commit();
    }
}
