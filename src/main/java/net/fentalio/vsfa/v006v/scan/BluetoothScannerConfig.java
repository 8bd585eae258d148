/*
 * Stores the Bluetooth scanner settings (address, bond type, driver code and name) as keyed values
 * through BaseState. It also caches in a static flag whether a scanner is enabled, which means a
 * non-blank address is stored. The flag is computed on first query by building a fresh instance
 * and reading the address, then kept in step by setAddress and clear. The address, bond type and
 * name setters return this for chaining and do not commit, while setDriver commits at once.
 */
package net.fentalio.vsfa.v006v.scan;

import net.fentalio.framework.BaseApplication;
import net.fentalio.framework.BaseState;
import net.fentalio.framework.utils.TextUtils;

public class BluetoothScannerConfig extends BaseState
{
    private static Boolean isEnableBluetoothScanner;

    public BluetoothScannerConfig()
    {
        super(BaseApplication.getInstance(), "BluetoothScannerConfig");
    }
    public static boolean isEnableBluetoothScanner()
    {
        if(isEnableBluetoothScanner==null)
        {
            // A missing or blank address gives false. The result is cached for the process, so a
            // change to the stored address made other than through setAddress or clear is not seen
            // here.
            isEnableBluetoothScanner= TextUtils.isNotEmptyAndNotOnlyWhiteSpace(new BluetoothScannerConfig().getAddress());
        }
        return isEnableBluetoothScanner;
    }
    @Override
    public boolean clear()
    {
        isEnableBluetoothScanner =false;
        return super.clear();
    }

    public String getAddress()
    {
        return getString("Address","");
    }
    public BluetoothScannerConfig setAddress(String value)
    {
        // A blank value removes the key rather than storing it, so getAddress falls back to the
        // empty string and the scanner counts as disabled.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(value))
        {
            this.remove("Address");
            isEnableBluetoothScanner=false;
        }
        else
        {
            this.putString("Address", value);
            isEnableBluetoothScanner=true;
        }

        return this;
    }
    private String mBondType;
    public String getBondType()
    {
        // "SystemAuto" is returned when no bond type is stored, including after a blank value was
        // set.
        return getString("BondType","SystemAuto");
    }
    public BluetoothScannerConfig setBondType(String value)
    {
        if(TextUtils.isEmptyOrOnlyWhiteSpace(value))
        {
            this.remove("BondType");
        }
        else
        {
            this.putString("BondType", value);
        }
        return this;
    }

    public BluetoothScannerDriver getDriver()
    {
        // The driver is stored by its code, and a missing key passes null to the lookup.
        String code = getString("BluetoothScannerDriver", null);
        return BluetoothScannerDriver.DAO.getDriverByCode(code);
    }
    public void setDriver(BluetoothScannerDriver driver)
    {
        if(driver==null)
        {
            this.remove("BluetoothScannerDriver");
        }
        else
        {
            this.putString("BluetoothScannerDriver",driver.getDriverCode());
        }
        commit();
    }
    public String getName()
    {
        return getString("Name","");
    }
    public BluetoothScannerConfig setName(String value)
    {
        if(TextUtils.isEmptyOrOnlyWhiteSpace(value))
        {
            this.remove("Name");
        }
        else
        {
            this.putString("Name", value);
        }

        return this;
    }
}
