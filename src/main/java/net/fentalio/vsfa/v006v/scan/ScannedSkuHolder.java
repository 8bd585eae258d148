/*
 * Keeps the distinct, non-blank SKU ids scanned so far, with a way to replace them by another
 * holder's ids.
 */
package net.fentalio.vsfa.v006v.scan;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.TextUtils;

//<editor-fold desc="库存扫描状态侦听">
public class ScannedSkuHolder {
    private final List<String> mScannedSkuList = new ArrayList<String>();

    public ScannedSkuHolder() {
    }

    /**
     * Blank ids and repeats are ignored, so the list stays free of duplicates in insertion order.
     */
    public void add(String sku){
        if (TextUtils.isEmptyOrOnlyWhiteSpace(sku)) {
            return;
        }
        if (mScannedSkuList.contains(sku)) {
            return;
        }
        mScannedSkuList.add(sku);
    }

    public boolean contains(String txtSkuTID) {
        return mScannedSkuList.contains(txtSkuTID);
    }

    public boolean isEmpty() {
        return mScannedSkuList.isEmpty();
    }

    /**
     * Replaces rather than merges, and a null source simply empties this holder.
     */
    public void restoreAllFromOther(ScannedSkuHolder scannedSkuHolder){
        mScannedSkuList.clear();
        if(scannedSkuHolder != null){
            mScannedSkuList.addAll(scannedSkuHolder.mScannedSkuList);
        }
    }

    public interface OnSkuScannedListener{
        void onSkuScanned(String skuTId);
    }
}
//</editor-fold>
