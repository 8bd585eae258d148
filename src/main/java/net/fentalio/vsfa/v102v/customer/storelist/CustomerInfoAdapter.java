/*
 * Binds each customer entity to a customer_item row and filters the list by search text. Each row
 * shows fee-agreement and asset flags, four configurable info texts, the name and address, a
 * direction-and-distance label, a photo loaded asynchronously from the image server, and a map
 * opened by tapping the GPS area. Distance and direction come from the location passed to
 * setCurrentUserLocatoin; until that is set, rows show the unknown-distance text unless GPS
 * display is hidden. performFiltering keeps customers whose combined text fields contain the
 * constraint or match it by pinyin.
 */
package net.fentalio.vsfa.v102v.customer.storelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.utils.MapUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemActionOrInfoBar;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemDisplayConfig;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v120v.asset.MS184_AssetEntity;

/**
 * 功能说明：顾客信息Adapter
 **/
public class CustomerInfoAdapter extends BaseAdapterEx3<CustomersMapListEntity.CustomersEntity> {
    /**
     * Image server host read once at construction and never null; the first photo file name is
     * appended to it.
     */
    private String syncImageUrl;
    private Context mContext;
    /**
     * Null until setCurrentUserLocatoin is called; shared by every row for direction and distance,
     * and copied onto each bound entity.
     */
    private LocationEx currentUserLocatoin;

    public CustomerInfoAdapter(Context context, List<CustomersMapListEntity.CustomersEntity> customersEntityList) {
        super(context, R.layout.customer_item, customersEntityList);
        mContext = context;
        this.syncImageUrl = TextUtils.valueOfNoNull(CM01_LesseeCM.getImageServerHost());
    }

    private void convertView_setLocationInfo(TextView tv_distance, final CustomersMapListEntity.CustomersEntity customersEntity) {
        // Stores the user location on the entity itself, so the entity carries the location that
        // was current when it was last bound.
        customersEntity.setCurrentLocation(this.currentUserLocatoin);
        //目标点的位置
        LocationEx target = LocationUtils.newLocation(customersEntity.getLNG(), customersEntity.getLAT());
        // Stays empty when the customer has no usable coordinates, so the label then starts with a
        // bare space.
        String direction = "";
        if (target != null)//如果拿不到目标点（则可能是业务员还没定位好，或者顾客还没采集到）,就直接不判断方向算了
        {
            //目标点相对业务员的方向
            direction = LocationUtils.getDirection(currentUserLocatoin, target);
        }
        //目标点的距离（单位是：米）
        double distance = getDistance(this.currentUserLocatoin, customersEntity.getLAT(), customersEntity.getLNG());
        // Hiding takes priority over every distance case; INVISIBLE keeps the label's space in the
        // layout.
        if (CM01_LesseeCM.getGPSIsHidden()) {
            tv_distance.setVisibility(View.INVISIBLE);
        } else if (distance == -1) {
            tv_distance.setText(R.string.label_todayvisit_unknown_distance);
        } else if (distance > 1000) {
            tv_distance.setText(direction + " " + (NumberUtils.getPrice(distance / 1000)) + mContext.getString(R.string.label_text_Km));
        } else {
            tv_distance.setText(direction + " " + (NumberUtils.getInt(distance)) + mContext.getString(R.string.label_text_Meter));
        }
    }

    @Override
    public void convertView(final ViewHolder holder, final CustomersMapListEntity.CustomersEntity customersEntity) {
        // Both flags are queried from the DAOs by customer ID on every bind, not cached on the
        // entity.
        holder.getView(R.id.tv_visitIsCost).setVisibility(MS174_FeeAgreementEntity.DAO.isHadValidFee(customersEntity.getCustomerID()) ? View.VISIBLE : View.GONE);
        holder.getView(R.id.tv_visitIsAsset).setVisibility(MS184_AssetEntity.DAO.isHadAsset(customersEntity.getCustomerID()) ? View.VISIBLE : View.GONE);

        holder.getView(R.id.txvLabelWater).setVisibility(View.GONE);

        // Rows are reused, so the action/info bar views are hidden before this row is filled.
        CustomerListItemActionOrInfoBar.hideAllView(holder);

        convertView_setCustomerImage(holder.getImageView(R.id.imgCustomerPhone), customersEntity);

        // The index 0 to 3 chooses which locally configured display string fills each of the four
        // slots for this customer.
        holder.getTextView(R.id.txvNumber).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(0, customersEntity.getCustomerID()));
        holder.getTextView(R.id.txvOwner).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(1, customersEntity.getCustomerID()));
        holder.getTextView(R.id.txvShopOwner).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(2, customersEntity.getCustomerID()));
        holder.getTextView(R.id.txvPhone).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(3, customersEntity.getCustomerID()));
        holder.getTextView(R.id.txvCustomerName).setText(customersEntity.getCustomerName());
        holder.getTextView(R.id.tv_adress).setText(TextUtils.valueOfNoNull(customersEntity.getAddress()));
        convertView_setLocationInfo(holder.getTextView(R.id.tv_distance), customersEntity);

        // A new listener capturing this row's entity replaces the one from any earlier binding of
        // the same view.
        holder.getView(R.id.layout_gps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapUtils.showOnePointOnMap(mContext, customersEntity.getCustomerName(), customersEntity.getLNG(), customersEntity.getLAT());
            }
        });
    }

    /**
     * Only the first comma-separated file name is used; for example "a.jpg,b.jpg" loads
     * syncImageUrl + "a.jpg".
     */
    private void convertView_setCustomerImage(final ImageView imageView, final CustomersMapListEntity.CustomersEntity entity) {
        String customerImages = entity.getCustomerImages();
        List<String> customerImageList = new ArrayList<>();
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(customerImages)) {
            if (customerImages.contains(",")) {
                customerImageList = Arrays.asList(customerImages.split(","));
            } else {
                customerImageList.add(customerImages);
            }
        }
        if (!customerImageList.isEmpty()) {
            String imageUrl = syncImageUrl + customerImageList.get(0);
            // The tag marks which entity the view currently shows, so the callback can drop a
            // result for a view since rebound to another customer.
            imageView.setTag(entity);
            Bitmap bitmap = BitmapUtil.loadBitmap(imageUrl, new BitmapUtil.ImageCallBack() {
                @Override
                public void getBitmap(Bitmap bitmap) {
                    if (imageView.getTag() != entity) {
                        return;
                    }
                    if (bitmap == null) {
                        imageView.setImageResource(R.drawable.ic_no_photo_customer);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
            // A non-null return is shown at once; otherwise the image is set later by the
            // callback.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_no_photo_customer);
        }
        // Tagging in both branches means a late callback for an entity this view used to show is
        // ignored, even when this row has no photo.
        imageView.setTag(entity);
    }

    /**
     * Returns metres, or -1 when the user location is missing, either coordinate parses to 0 or is
     * unparsable, or no location can be built. newLocation takes longitude first.
     */
    private double getDistance(LocationEx currentLocation, String lat, String lng) {
        if (currentLocation == null || Utils.obj2double(lat,0)==0 || Utils.obj2double(lng,0)==0) {
            return -1;
        } else {
            LocationEx destination = LocationUtils.newLocation(lng, lat);
            if (destination == null) {
                return -1;
            }
            return currentLocation.distanceTo(destination);
        }
    }

    @Override
    protected List<CustomersMapListEntity.CustomersEntity> performFiltering(List<CustomersMapListEntity.CustomersEntity> originalEntity, CharSequence constraint, Object... constraintExtensions) {
        List<CustomersMapListEntity.CustomersEntity> newValues = new ArrayList<>();
        //创建一个StringBuilder对象
        StringBuilder sb = new StringBuilder();
        for (CustomersMapListEntity.CustomersEntity entity :
                originalEntity) {
            //清空属性值
            sb.delete(0, sb.length());
            //存入属性值
            sb.append(entity.getCustomerName());
            sb.append(entity.getChannel());
            sb.append(entity.getContactor());
            sb.append(entity.getAddress());
            sb.append(entity.getContactorPhone());
            sb.append(entity.getContactorTel());
            //过滤
            if (sb.toString().contains(constraint) || HanziToPinyinUtils.matchKeyWord2PinYin(TextUtils.valueOfNoNull(sb), constraint.toString(), 7)) {
                newValues.add(entity);
            }
        }
        return newValues;
    }

    /**
     * Only stores the location; rows already drawn keep their old distance until they are bound
     * again.
     */
    public void setCurrentUserLocatoin(LocationEx currentUserLocatoin) {
        this.currentUserLocatoin = currentUserLocatoin;
    }
}
