/*
 * Binds each nearby customer to a list row and filters the list by a search text. convertView
 * fills the row from one CustomerEntity: fee and asset badges, a distance text, a photo from local
 * storage, a visit-status badge and an owner line. When the photo file is absent, it starts a
 * download. It also stores the entity as the map row's tag, which onClick reads back to open a
 * map. performFiltering matches the search text against name, number, contact and address, and
 * putHadVisitCounts replaces the contents of the shared HadVisitCounts map.
 */
package net.fentalio.vsfa.v102v.customer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.MapUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

/**
 * 附近客户列表适配器
 */
public class CustomerNearbyListAdapter extends BaseAdapterEx3<CustomerEntity> implements View.OnClickListener {
    /**
     * Holds the entries of the last non-empty map given to putHadVisitCounts; it starts empty.
     */
    public Map<String,String> HadVisitCounts = new HashMap<>();
    public CustomerNearbyListAdapter(Context context, List<CustomerEntity> dataList) {
        super(context, R.layout.work_by_customer_list_item, dataList);
    }

    @Override
    public void convertView(ViewHolder holder, CustomerEntity rowData) {
        ImageView iconImage = holder.getImageView(R.id.imgCustomerPhone);
        TextView name = (TextView) holder.getView(R.id.txvCustomerName);
        TextView customerNum = (TextView) holder.getView(R.id.txvNumber);
        TextView contactName = (TextView) holder.getView(R.id.txvShopOwner);
        TextView ownerName = (TextView) holder.getView(R.id.txvOwner);
        TextView phone = (TextView) holder.getView(R.id.txvPhone);
        RelativeLayout layoutGps = (RelativeLayout) holder.getView(R.id.layout_gps);
        TextView tvGpsName = (TextView) holder.getView(R.id.tv_GPSName);

        CustomerItemInfoBarHelper.initView(mContext, holder.convertView, rowData);

        TextView visitIsCost = (TextView) holder.getView(R.id.tv_visitIsCost);

        // Each badge is shown or hidden in both branches, so a row view bound earlier to another
        // customer does not keep its old visibility.
        if (rowData.isFee()) {
            visitIsCost.setVisibility(View.VISIBLE);
        } else {
            visitIsCost.setVisibility(View.GONE);
        }

        TextView visitIsAsset = (TextView) holder.getView(R.id.tv_visitIsAsset);

        if (rowData.isAsset()) {
            visitIsAsset.setVisibility(View.VISIBLE);
        } else {
            visitIsAsset.setVisibility(View.GONE);
        }

        TextView status = (TextView) holder.getView(R.id.tv_status);
        status.setVisibility(View.VISIBLE);

        // A distance of -1 shows the unknown-distance label. Above 1000 the value is divided by
        // 1000 and truncated to whole kilometres, so 2500 shows as "2 公里"; exactly 1000 stays in
        // the metre branch as "1000 米".
        if (rowData.getDistance() == -1) {
            holder.getTextView(R.id.tv_distance).setText(R.string.label_todayvisit_unknown_distance);
        } else {
            if (rowData.getDistance() > 1000) {
                holder.getTextView(R.id.tv_distance).setText(String.format(Locale.getDefault(), "%s %d 公里", rowData.getDirection(), (int) (rowData.getDistance() / 1000)));
            } else {
                holder.getTextView(R.id.tv_distance).setText(String.format(Locale.getDefault(), "%s %d 米", rowData.getDirection(), (int) rowData.getDistance()));
            }
        }

        // Both the literal text "null" and an empty value count as having no photo.
        if ("null".equals(rowData.getCustormerImage()) || TextUtils.isEmpty(rowData.getCustormerImage())) {
            iconImage.setImageResource(R.drawable.ic_no_photo_customer_selector);
        } else {
            // The photo is looked up by its file name in the app's image folder. When the file is
            // missing, a default picture is shown and a download of that name is started without
            // waiting for it.
            File imageFile = new File(VSfaConfig.getImageSDFile("").getAbsolutePath() + "/" + rowData.getCustormerImage());
            if (imageFile.exists()) {
                ImageUtils.setImageViewBitmap(iconImage, VSfaConfig.getImageSDFile("").getAbsolutePath() + "/" + rowData.getCustormerImage());
            } else {
                iconImage.setImageResource(R.drawable.ic_default_photo_selector);
                SyncServiceDwonCustomerImage.startDownloadImage(mContext, rowData.getCustormerImage());
            }
        }
//        未拜访 未完成 已拜访 拜访新增
        switch (rowData.getVisitStatusCode()) {
            // Code 1 shows the unfinished label with background level 4, and code 3 shows the
            // visited label with level 1. Code 2 and any other code hide the badge; setLevel picks
            // which variant of the badge background is drawn.
            case 1:
                //①未拜访、②未完成
                status.setText(R.string.label_unfinish_visited);
                status.getBackground().setLevel(4);
                status.setTextColor(mContext.getResources().getColor(R.color.label_unfinish_visited));
                status.setVisibility(View.VISIBLE);
                break;
            case 2:
                status.setVisibility(View.GONE);
                break;
            case 3:
                //③已拜访  或 ①未拜访、②未完成--完成工作后的正式状态
                status.setText(R.string.label_had_visited);
                status.getBackground().setLevel(1);
                status.setTextColor(mContext.getResources().getColor(R.color.label_had_visited));
                status.setVisibility(View.VISIBLE);
                break;

            default:
                status.setVisibility(View.GONE);
                break;
        }
        name.setText(rowData.getCustomerName());
        customerNum.setText(String.format("编号:%s", rowData.getCustomerNumber()));
        contactName.setText(String.format("店主:%s", rowData.getContactor()));
        // An IsMyCustomer value of "1" shows the logged-in person as owner. Otherwise the first
        // PersonInCharge entry is shown, unless some entry equals the logged-in person's name,
        // which then wins: with ["A","B"] and user B the row shows B. With no entries it shows 无.
        if ("1".equals(rowData.getIsMyCustomer())) {
            ownerName.setText(String.format("归属人:%s", VSfaConfig.getLastLoginEntity().getPersonName()));
        } else {
            if (rowData.PersonInCharge == null || rowData.PersonInCharge.length <= 0) {
                ownerName.setText("归属人:无");
            } else {
                ownerName.setText(String.format("归属人:%s",rowData.PersonInCharge[0]));

                for (String peron : rowData.PersonInCharge) {
                    if (peron.equals(VSfaConfig.getLastLoginEntity().getPersonName())) {
                        ownerName.setText(String.format("归属人:%s",(VSfaConfig.getLastLoginEntity().getPersonName())));
                        break;
                    }
                }
            }
        }

        phone.setText(rowData.getContactorPhone());
        tvGpsName.setText(rowData.getAddress());

        // The entity goes into the tag so the one shared onClick knows which customer's location
        // to show.
        layoutGps.setOnClickListener(this);
        layoutGps.setTag(rowData);
    }


    @Override
    public void onClick(View view) {
        CustomerEntity tag = (CustomerEntity) view.getTag();
        if (view.getId() == R.id.layout_gps) {
            double LNGvalue = Utils.obj2double(tag.getLNG(), 0);
            double LATvalue = Utils.obj2double(tag.getLAT(), 0);
            // Coordinates are parsed with 0 as fallback, so unparseable values, and any value at
            // or below zero, get the invalid-location toast instead of a map.
            if (LNGvalue <= 0 || LATvalue <= 0) {
                Toast.makeText(mContext, R.string.info_LongitudeOrLatitudeInvalid, Toast.LENGTH_LONG).show();
            } else {
                MapUtils.showOnePointOnMap(mContext, TextUtils.valueOfNoNull(tag.getCustomerName()), TextUtils.valueOfNoNull(tag.getLNG()), TextUtils.valueOfNoNull(tag.getLAT()));
            }
        }
    }

    @Override
    public List<CustomerEntity> performFiltering(List<CustomerEntity> dataList,
                                                 CharSequence constraint,
                                                 Object... filterArguments) {
        // An empty constraint returns the given list itself, not a copy.
        if (TextUtils.isEmpty(constraint)) {
            return dataList;
        }
        // One buffer is cleared and reused per row. The four fields are joined with no separator
        // and matched with case-sensitive String.contains, so a match may span two adjacent
        // fields; a null field appends the text "null".
        StringBuffer sb = new StringBuffer();
        List<CustomerEntity> list = new ArrayList<>();
        for (CustomerEntity rowData : dataList) {
            sb.delete(0, sb.length());
            sb.append(rowData.getCustomerName()).append(rowData.getCustomerNumber()).append(rowData.getContactor());
            sb.append(rowData.getAddress());
            if (sb.toString().contains(constraint)) {
                list.add(rowData);
            }
        }
        return list;
    }

    public void putHadVisitCounts(Map<String,String> info)
    {
        // A null or empty map leaves the previous counts untouched; otherwise all old entries are
        // replaced.
        if(info != null && info.size() > 0)
        {
            HadVisitCounts.clear();
            HadVisitCounts.putAll(info);
        }
    }

}
