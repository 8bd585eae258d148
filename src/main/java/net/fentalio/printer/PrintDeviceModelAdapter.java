/*
 * Shows each print device model in the given layout, putting its device name, passed through
 * valueOfNoNull, into tv_device for the model spinner.
 */
package net.fentalio.printer;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.printer.BasePrintDeviceModel;
import net.fentalio.framework.utils.TextUtils;

public class PrintDeviceModelAdapter extends BaseAdapterEx3<BasePrintDeviceModel> {
    public PrintDeviceModelAdapter(Context context, int layout, List<BasePrintDeviceModel> items) {
        super(context, layout, items);
    }

    @Override
    public void convertView(ViewHolder holder, BasePrintDeviceModel item) {
        holder.getTextView(R.id.tv_device).setText(TextUtils.valueOfNoNull(item.getDeviceName()));
    }
}
