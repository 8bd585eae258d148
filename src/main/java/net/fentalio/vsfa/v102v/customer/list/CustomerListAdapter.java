/*
 * Binds one row of the customer list and collects filter choices from the loaded customers.
 * convertView fills the badges, the photo, the name, four configurable text lines and two bar
 * helpers. For the photo it reads a cached file from storage or starts a background download. When
 * that download finishes, the base activity's receiver refreshes the adapter, so the new file is
 * picked up. getExtraData walks the unfiltered items to build distinct lists of type, level and
 * channel names.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

public class CustomerListAdapter extends CustomerListBaseAdapter {

    public CustomerListAdapter(Context context) {
        super(context, R.layout.customer_item);
    }

    @Override
    public void convertView(BaseAdapterEx3.ViewHolder view, CustomerEntity data)
    {
        // Rows are recycled, so each badge's visibility is set both ways on every bind; otherwise
        // a badge from an earlier customer would remain.
        view.getView(R.id.tv_visitIsCost).setVisibility(data.isFee()?View.VISIBLE:View.GONE);
        view.getView(R.id.tv_visitIsAsset).setVisibility(data.isAsset()?View.VISIBLE:View.GONE);
        view.getView(R.id.txvLabelWater).setVisibility(data.isJMLYPShuiZhiFa()?View.VISIBLE:View.GONE);
        convertView_setCustomerImage(view.getImageView(R.id.imgCustomerPhone), data);
        view.getTextView(R.id.txvCustomerName).setText(data.getCustomerName());
        // The first argument picks one of four display slots, 0 to 3, one per text line; the text
        // itself is looked up by customer id.
        view.getTextView(R.id.txvNumber).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(0, data.getTID()));
        view.getTextView(R.id.txvOwner).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(1, data.getTID()));
        view.getTextView(R.id.txvShopOwner).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(2, data.getTID()));
        view.getTextView(R.id.txvPhone).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(3, data.getTID()));

        CustomerListItemLocationBar.convertView(mContext, view, data);

        CustomerListItemActionOrInfoBar.convertView(mContext, view, data);
    }

    protected void convertView_setCustomerImage(ImageView imageView, CustomerEntity data) {
        // The literal string "null" is treated like an empty value, so customers without a photo
        // get the placeholder and no download is attempted.
        if(!"null".equals(data.getCustormerImage()) && !TextUtils.isEmpty(data.getCustormerImage())) {
            if (VSfaConfig.getImageSDFile(data.getCustormerImage()).exists()) {
                ImageUtils.setImageViewBitmap(imageView, VSfaConfig.getImageSDFile(data.getCustormerImage()).getAbsolutePath());
            } else {
                // The placeholder is set first so a recycled row doesn't keep the previous
                // customer's photo while this one downloads.
                imageView.setImageResource(R.drawable.ic_no_photo_customer_selector);
                SyncServiceDwonCustomerImage.startDownloadImage(mContext, data.getCustormerImage());
            }
        }else{
            imageView.setImageResource(R.drawable.ic_no_photo_customer_selector);
        }
    }

    @Override
    public Object getExtraData()
    {
        // Each list keeps first-seen order and skips blanks and duplicates; e.g. types A, B, A and
        // a blank give [A, B].
        List<String> customerTypes = new LinkedList<>();
        List<String> levelTypes = new LinkedList<>();
        List<String> channelTypes = new LinkedList<>();
        try {
            if (getOriginaItems() != null && getOriginaItems().size() > 0) {
                for (CustomerEntity customerEntity : getOriginaItems()) {
                    if (!TextUtils.isEmptyOrOnlyWhiteSpace(customerEntity.getTypeName())
                            && !customerTypes.contains(customerEntity.getTypeName()))
                        customerTypes.add(customerEntity.getTypeName());

                    if (!TextUtils.isEmptyOrOnlyWhiteSpace(customerEntity.getLevelName())
                            && !levelTypes.contains(customerEntity.getLevelName()))
                        levelTypes.add(customerEntity.getLevelName());

                    if (!TextUtils.isEmptyOrOnlyWhiteSpace(customerEntity.getCustomerChannelName())
                            && !channelTypes.contains(customerEntity.getCustomerChannelName()))
                        channelTypes.add(customerEntity.getCustomerChannelName());
                }
            }
        } catch (Exception ex) {
            // On any exception the lists built so far are still returned.
            LogEx.e("getExtraData", ex);
        }
        // Order is fixed by position: index 0 holds types, 1 levels, 2 channels.
        return new Object[]{customerTypes,levelTypes,channelTypes};
    }
}
