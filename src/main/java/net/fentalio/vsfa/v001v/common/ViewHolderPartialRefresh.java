/*
 * Keeps track of which count TextViews and CounterViews in recycled list rows currently show the
 * same stock key, so that a count change in one row can be pushed to every other row with that
 * key. Views are identified by their hashCode() and held as weak references. bindView moves a view
 * from its previous key to the new one as rows are reused, and refreshOtherView reads the current
 * count and writes it to each live view under the key.
 */
package net.fentalio.vsfa.v001v.common;

import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v003v.component.CounterView;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;

public class ViewHolderPartialRefresh{
    // sku类型+仓库状态+商品id，确定一个唯一写单的key
    // viewId 确定唯一key匹配的view
    private final Map<Integer, String> mViewIdAndSKUStockStatusKeyUnitIdMap = new HashMap<>();
    // sku类型+仓库状态+商品id，确定一个唯一写单的key
    private final Map<String, Map<Integer,WeakReference<TextView>>> mSKUStockStatusKeyUnitIdAndStockCountTextViewListMap = new HashMap<>();
    // sku类型+仓库状态+商品id，确定一个唯一写单的key
    private final Map<String, Map<Integer,WeakReference<CounterView>>> mSKUStockStatusKeyUnitIdAndCounterViewListMap = new HashMap<>();

    public void bindView(String viewTypeAndStatusAndUnitId, TextView txtCountView, CounterView counterView) {
        //检查当前的是否已经绑定了，如果已绑定其他key，则需要解除旧数据
        {
            // TextView and CounterView codes share one map for their current key.
            int currentHashCode = txtCountView.hashCode();
            String oldStockKey = mViewIdAndSKUStockStatusKeyUnitIdMap.get(currentHashCode);
            // On a view's first bind oldStockKey is null; HashMap.get(null) then finds no entry
            // and nothing is removed.
            Map<Integer, WeakReference<TextView>> oldStockKeyAndStockCountTextViewListMap = mSKUStockStatusKeyUnitIdAndStockCountTextViewListMap.get(oldStockKey);
            if(oldStockKeyAndStockCountTextViewListMap!=null && oldStockKeyAndStockCountTextViewListMap.size()>0) {
                oldStockKeyAndStockCountTextViewListMap.remove(currentHashCode);
            }
        }
        //重新绑定新数据
        {
            int currentHashCode = txtCountView.hashCode();
            // Records the view's new key so that the next bindView can detach it from this key.
            mViewIdAndSKUStockStatusKeyUnitIdMap.put(currentHashCode, viewTypeAndStatusAndUnitId);
            Map<Integer, WeakReference<TextView>> newStockKeyAndStockCountTextViewListMap = mSKUStockStatusKeyUnitIdAndStockCountTextViewListMap.get(viewTypeAndStatusAndUnitId);
            if (newStockKeyAndStockCountTextViewListMap == null) {
                newStockKeyAndStockCountTextViewListMap = new HashMap<>();
                mSKUStockStatusKeyUnitIdAndStockCountTextViewListMap.put(viewTypeAndStatusAndUnitId, newStockKeyAndStockCountTextViewListMap);
            }
            // If the old key equals the new one, the removal above has already taken the view out,
            // so it is added back here.
            if (!newStockKeyAndStockCountTextViewListMap.containsKey(currentHashCode)) {
                newStockKeyAndStockCountTextViewListMap.put(currentHashCode, new WeakReference<>(txtCountView));
            }
        }

        //检查当前的是否已经绑定了，如果已绑定其他key，则需要解除旧数据
        {
            // Same detach and rebind steps as for the TextView, applied to the counter's own key
            // map.
            int currentHashCode = counterView.hashCode();
            String oldStockKey = mViewIdAndSKUStockStatusKeyUnitIdMap.get(currentHashCode);
            Map<Integer, WeakReference<CounterView>> oldStockKeyAndStockCountTextViewListMap = mSKUStockStatusKeyUnitIdAndCounterViewListMap.get(oldStockKey);
            if(oldStockKeyAndStockCountTextViewListMap!=null && oldStockKeyAndStockCountTextViewListMap.size()>0) {
                oldStockKeyAndStockCountTextViewListMap.remove(currentHashCode);
            }
        }
        //重新绑定新数据
        {
            int currentHashCode = counterView.hashCode();
            mViewIdAndSKUStockStatusKeyUnitIdMap.put(currentHashCode, viewTypeAndStatusAndUnitId);
            Map<Integer, WeakReference<CounterView>> newStockKeyAndStockCountTextViewListMap = mSKUStockStatusKeyUnitIdAndCounterViewListMap.get(viewTypeAndStatusAndUnitId);
            if (newStockKeyAndStockCountTextViewListMap == null) {
                newStockKeyAndStockCountTextViewListMap = new HashMap<>();
                mSKUStockStatusKeyUnitIdAndCounterViewListMap.put(viewTypeAndStatusAndUnitId, newStockKeyAndStockCountTextViewListMap);
            }
            if (!newStockKeyAndStockCountTextViewListMap.containsKey(currentHashCode)) {
                newStockKeyAndStockCountTextViewListMap.put(currentHashCode, new WeakReference<>(counterView));
            }
        }
    }

    /**刷新绑定到同一key的view的数值*/
    public void refreshOtherView(String stockTypeFileName, String saleStatus, ProductUnit unitId, CounterView curCounterView) {
        // Must equal the key given to bindView; the parts are joined with no separator, so
        // ("A","12",3) and ("A1","2",3) both give "A123".
        String viewTypeAndStatusAndUnitId = stockTypeFileName + saleStatus + unitId.getProductID();
        // The count is read from the shared stock singleton, so it must already hold the new value
        // when this runs.
        int count_current = StockOperationPresentation_MPU.getInstance().getCount(stockTypeFileName,saleStatus,unitId.getProductID());
        //更新文字
        Map<Integer, WeakReference<TextView>> stockCountTextViewMap = mSKUStockStatusKeyUnitIdAndStockCountTextViewListMap.get(viewTypeAndStatusAndUnitId);
        if (stockCountTextViewMap != null) {
            for (Map.Entry<Integer, WeakReference<TextView>> entry : stockCountTextViewMap.entrySet()) {
                WeakReference<TextView> textViewWeakReference = entry.getValue();
                // Cleared references are skipped but not removed; their entries stay until the
                // slot is rebound.
                if(textViewWeakReference == null){
                    continue;
                }
                TextView txtCountView = textViewWeakReference.get();
                if(txtCountView == null){
                    continue;
                }

                txtCountView.setText(NumberUtils.getInt(count_current));
            }
        }
        Map<Integer, WeakReference<CounterView>> counterViewMap = mSKUStockStatusKeyUnitIdAndCounterViewListMap.get(viewTypeAndStatusAndUnitId);
        if (counterViewMap != null) {
            for (Map.Entry<Integer, WeakReference<CounterView>> entry : counterViewMap.entrySet()) {
                WeakReference<CounterView> counterCountViewWeakReference = entry.getValue();
                if(counterCountViewWeakReference == null){
                    continue;
                }
                CounterView counterView = counterCountViewWeakReference.get();
                // The counter that triggered the refresh is skipped, while the TextViews bound to
                // its key are still updated.
                if(counterView == null || counterView == curCounterView){
                    continue;
                }
                counterView.setCountNoNotify(count_current);
            }
        }
    }
}
