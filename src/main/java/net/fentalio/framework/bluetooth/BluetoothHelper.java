/*
 * Static Bluetooth helpers that accept null input: they check whether the adapter is enabled and
 * pair or unpair devices, returning false instead of throwing when input is missing or the call
 * fails.
 */
package net.fentalio.framework.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;

public class BluetoothHelper
{
	public static boolean checkBluetoothIsEnabled(BluetoothAdapter neededBluetoothAdapter){
		if(neededBluetoothAdapter == null) return false;
		return neededBluetoothAdapter.isEnabled();
	}

	public static boolean createBond(BluetoothDevice device)
	{
		if(device==null) return false;
		try
		{
			// From KitKat, createBond is public API; earlier versions reach the same method by
			// reflection.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				return device.createBond();
			}
			return (Boolean) BluetoothDevice.class.getMethod("createBond").invoke(device);
		}
		catch(Exception e)
		{
			LogEx.w("createBond",e);
			return false;
		}
	}

	public static boolean removeBond(BluetoothDevice device)
	{
		if(device==null) return false;
		try
		{
			// removeBond is invoked by reflection on every version.
			return (Boolean) BluetoothDevice.class.getMethod("removeBond").invoke(device);
		}
		catch(Exception e)
		{
			LogEx.w("removeBond",e);
			return false;
		}
	}

	public static boolean removeBond(String address)
	{
		if(TextUtils.isEmptyOrOnlyWhiteSpace(address)) return false;
		try
		{
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// A malformed address makes getRemoteDevice throw, and the catch turns that into
			// false.
			return (adapter!=null) && removeBond(adapter.getRemoteDevice(address));
		}
		catch(Exception e)
		{
			LogEx.w("removeBond",e);
			return false;
		}
	}

}
