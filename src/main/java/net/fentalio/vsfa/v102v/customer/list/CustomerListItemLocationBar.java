/*
 * Fills the location part of a customer list row: the address, a distance-and-direction label, a
 * map link on both, and an optional share button. The three public convertView overloads take a
 * CustomerEntity, WorkCustomerEntity or TodayVisitItemEntity, pull out name, address, distance,
 * direction and coordinates, and pass them to the private convertView that binds the views.
 * getDistanceDisplayString turns a distance in metres plus a direction into the shown text,
 * treating -1 as unknown.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.content.Context;
import android.view.View;

import java.util.Locale;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.MapUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v103v.todayvisit.TodayVisitItemEntity;

public class CustomerListItemLocationBar {

    public static void convertView(final Context context, BaseAdapterEx3.ViewHolder viewHolder, CustomerEntity item){
        // 显示位置，距离等地图相关信息
        convertView(context, viewHolder,
                item.getCustomerName(),
                item.getAddress(),
                getDistanceDisplayString(item.getDistance(), item.getDirection()),
                item.getLNG(), item.getLAT());
    }

    private static void convertView(final Context context, BaseAdapterEx3.ViewHolder viewHolder,
                                    final String customerName,
                                    final String customerAddress,
                                    final String distanceVal,
                                    final String lng,
                                    final String lat) {
        // The config flag is read with true as its default; when it is false, this method changes
        // neither the divider nor the share button.
        if ( CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("CustomerListItemLocationBarShareBtn", true)) {
            viewHolder.getView(R.id.splitline).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.btnShare).setVisibility(View.VISIBLE);
            // Name and coordinates pass through TextUtils.valueOfNoNull before
            // MapUtils.shareOnePoint, so the click handler works on the values captured when the
            // row was bound.
            viewHolder.getView(R.id.btnShare).setOnClickListener(new OnNoRepeatClickListener(view -> MapUtils.shareOnePoint(context, TextUtils.valueOfNoNull(customerName), TextUtils.valueOfNoNull(lng), TextUtils.valueOfNoNull(lat))));
        }
        // One listener instance is shared by the address and distance views, so tapping either
        // opens the same point on the map.
        OnNoRepeatClickListener showOnMapClickListener = new OnNoRepeatClickListener(view -> MapUtils.showOnePointOnMap(context, TextUtils.valueOfNoNull(customerName), TextUtils.valueOfNoNull(lng), TextUtils.valueOfNoNull(lat)));

        viewHolder.getTextView(R.id.tv_adress).setText(customerAddress);
        viewHolder.getTextView(R.id.tv_adress).setOnClickListener(showOnMapClickListener);
        viewHolder.getTextView(R.id.tv_distance).setText(distanceVal);
        viewHolder.getTextView(R.id.tv_distance).setOnClickListener(showOnMapClickListener);
    }

    public static void convertView(final Context context, BaseAdapterEx3.ViewHolder viewHolder, WorkCustomerEntity item){
        // 显示位置，距离等地图相关信息
        convertView(context, viewHolder,
                item.getCustomerName(),
                item.getAddress(),
                getDistanceDisplayString(item.getDistance(), item.getDirection()),
                item.getLNG(), item.getLAT());
    }

    public static void convertView(final Context context, BaseAdapterEx3.ViewHolder viewHolder, TodayVisitItemEntity item){
        // 显示位置，距离等地图相关信息
        convertView(context, viewHolder,
                item.getCustomerName(),
                item.getAddress(),
                getDistanceDisplayString(item.getDistance(), item.getDirection()),
                item.getLNG(), item.getLAT());
    }

    /**
     * -1 marks an unknown distance and gives the localized label. Values above 1000 are shown in
     * whole kilometres and all others in whole metres, truncated by the int cast. For example,
     * 2500 with "东" gives "东 2 公里", exactly 1000 gives "东 1000 米", and 999.9 gives "东 999 米". A
     * null direction is printed as "null" by %s.
     */
    public static String getDistanceDisplayString(double distance, String direction) {
        String distanceVal;
        if (distance == -1) {
            distanceVal = TextUtils.getString(R.string.label_todayvisit_unknown_distance);
        } else {
            if (distance > 1000) {
                distanceVal = String.format(Locale.getDefault(),
                        "%s %d 公里",
                        direction,
                        (int)(distance / 1000));
            } else {
                distanceVal = String.format(Locale.getDefault(),
                        "%s %d 米",
                        direction,
                        (int)(distance));
            }
        }
        return distanceVal;
    }
}
