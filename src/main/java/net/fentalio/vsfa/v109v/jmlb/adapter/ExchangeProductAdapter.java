/*
 * List adapter for choosing gift quantities: each row shows a gift's name, coin price, available
 * stock, first picture and an amount picker. The adapter holds the caller's list by reference and
 * writes the picked count straight into that list's entities, then tells the optional listener so
 * the caller can recompute totals. Rows are recycled through a view holder stored as the row tag.
 * Picture lookup runs a database query on every bind, and a missing cached file starts a
 * background download while the default photo is shown.
 */
package net.fentalio.vsfa.v109v.jmlb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v109v.jmlb.table.ApplyGiftEntity;
import net.fentalio.vsfa.v109v.jmlb.table.TS79_GiftPicsEntity;
import net.fentalio.vsfa.v003v.component.AmountView;

public class ExchangeProductAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * The caller's list; picker changes are written into these entities, so the caller sees the
     * counts without copying them back.
     */
    private final List<ApplyGiftEntity> objects;
    private final LayoutInflater mInflater;
    /**
     * Optional; stays null until setOnDataChangeListener is called, and changes are then saved
     * without any notification.
     */
    private OnDataChangeListener mListener;

    /**
     * Called after each picker change, once the new count has been stored in the entity.
     */
    public interface OnDataChangeListener {
        void onDataChange();
    }

    public ExchangeProductAdapter(Context context, List<ApplyGiftEntity> list) {
        mContext = context;
        this.objects = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return this.objects.size();
    }

    @Override
    public Object getItem(int position) {
        return this.objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; nothing here relies on stable ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder hoder;
        // A fresh row is inflated once and its child views are cached in the holder, so later
        // binds of the recycled view skip the findViewById lookups.
        if (convertView == null) {
            hoder = new ViewHoder();
            convertView = mInflater.inflate(R.layout.jmlcoin_exchangeproduct_listview_item, parent, false);
            hoder.detail_productNam = (TextView) convertView.findViewById(R.id.jmlcoin_exProduct_detail_productNam);
            hoder.detail_coinNum = (TextView) convertView.findViewById(R.id.jmlcoin_exProduct_detail_coinNum);
            hoder.detail_inventory = (TextView) convertView.findViewById(R.id.jmlcoin_exProduct_detail_inventory);
            hoder.detail_img = (ImageView) convertView.findViewById(R.id.jmlcoin_exProduct_detail_img);
            hoder.detail_productNum = (AmountView) convertView.findViewById(R.id.jmlcoin_exProduct_detail_productNum);
            convertView.setTag(hoder);
        } else {
            hoder = (ViewHoder) convertView.getTag();
        }
        hoder.detail_productNam.setText(this.objects.get(position).getGiftName());
        // Price is parsed to a double, 0.0 when unparseable, then formatted by
        // NumberUtils.getPrice.
        hoder.detail_coinNum.setText(NumberUtils.getPrice(Utils.obj2double((this.objects.get(position)).getPrice(), 0.0)));
        hoder.detail_inventory.setText(this.objects.get(position).getAvaliableStock());
        // Gift pictures are queried by the gift's TID on each bind; only the first row's URL is
        // used.
        final List<TS79_GiftPicsEntity> listByArgs = new TS79_GiftPicsEntity.DAO(mContext).getListByArgs(R.string.sql_get_apply_gift_pics, this.objects.get(position).getTID());
        ImageView imageView = hoder.detail_img;
        // No picture rows or an empty first URL both fall back to the default photo without a
        // download.
        if (listByArgs.size() == 0 || TextUtils.isEmpty(listByArgs.get(0).getGiftPicURL())) {
            imageView.setImageResource(R.drawable.ic_default_photo_selector);
        } else {
            File imageSDFile = VSfaConfig.getImageSDFile(listByArgs.get(0).getGiftPicURL());
            if (imageSDFile.exists()) {
                if (!ImageUtils.setImageViewBitmap(imageView, imageSDFile.getAbsolutePath())) {
                    imageView.setImageResource(R.drawable.ic_default_photo_selector);
                }
            } else {
                imageView.setImageResource(R.drawable.ic_default_photo_selector);
                SyncServiceDwonCustomerImage.startDownloadImage(mContext, listByArgs.get(0).getGiftPicURL());
            }
        }
        final AmountView amountView = hoder.detail_productNum;
        // The picker's upper limit is the available stock; stock text that does not parse as an
        // int gives a limit of 9999.
        amountView.setGoods_storage(Utils.obj2int(objects.get(position).getAvaliableStock(), 9999));
        // A reused picker shows this gift's stored count; the old listener is dropped first, so the
        // count is not written to the position the picker was bound to before.
        amountView.setOnAmountChangeListener(null);
        amountView.setText(objects.get(position).getGiftCount());
        // The listener captures this bind's position, so each change is stored in the gift
        // currently shown and then reported to mListener if one is set.
        amountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount) {
                objects.get(position).setGiftCount(amountView.getText());
                if (mListener != null){
                    mListener.onDataChange();
                }
            }
        });
        return convertView;
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setOnDataChangeListener(OnDataChangeListener listener) {
        mListener = listener;
    }

    /**
     * Caches a row's child views; held in the row's tag and reused when the row is recycled.
     */
    private static class ViewHoder {
        TextView detail_coinNum;
        ImageView detail_img;
        TextView detail_inventory;
        TextView detail_productNam;
        AmountView detail_productNum;
    }
}
