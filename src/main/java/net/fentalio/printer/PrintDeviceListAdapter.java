/*
 * Shows each Bluetooth device as a device_list_item row with its name and address; the caller
 * keeps adding to the same list it passes in.
 */
package net.fentalio.printer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;

public class PrintDeviceListAdapter extends BaseAdapterEx3<BluetoothDevice> {
    public PrintDeviceListAdapter(Context context, List<BluetoothDevice> items) {
        super(context, R.layout.device_list_item, items);
    }

    @Override
    public void convertView(BaseAdapterEx3.ViewHolder holder, BluetoothDevice item) {
        ((TextView)holder.convertView.findViewById(R.id.item_device_name)).setText(item.getName());
        ((TextView)holder.convertView.findViewById(R.id.item_device_address)).setText(item.getAddress());
    }
}
