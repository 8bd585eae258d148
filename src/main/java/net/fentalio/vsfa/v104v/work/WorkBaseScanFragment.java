/*
 * Turns on barcode scanning with this fragment as the listener when its page becomes selected, and
 * turns it off when the page is unselected.
 */
package net.fentalio.vsfa.v104v.work;

import net.fentalio.vsfa.v001v.common.IStateManager;
import net.fentalio.vsfa.v006v.scan.ScanHelper;

/**
 * 页面选中时启用扫码，取消选中时停用扫码
 */
abstract public class WorkBaseScanFragment <T extends IStateManager> extends WorkBaseFragment<T> implements ScanHelper.OnBarCodeScannedListener {
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPageSelected() {
        // Scanning is switched on before the base class handles selection, and switched off again
        // in onPageUnSelected.
        ScanHelper.enableScan(getContext(),this);
        super.onPageSelected();
    }

    @Override
    protected void onPageUnSelected() {
        ScanHelper.disableScan(getContext());
        super.onPageUnSelected();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
