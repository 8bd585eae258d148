/*
 * Shows a dialog listing installed map apps plus one web-map row, and opens the chosen one at a
 * fixed point, either to show it or to route to it. The constructor asks the PackageManager which
 * activities can view a geo: URI and keeps that list. getCount, getItem and getView expose the
 * list with one extra trailing row. onClick, the same object acting as the dialog's click
 * listener, maps the tapped position back to a ResolveInfo; null means the browser fallback,
 * otherwise substrings of the package name pick the URI builder, and mEnableNavigate chooses
 * routing or a marker.
 */
package net.fentalio.framework.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.net.URISyntaxException;
import java.util.List;

import net.fentalio.framework.R;
import net.fentalio.framework.exception.LogEx;

public class MapActicityListAdapter implements ListAdapter, DialogInterface.OnClickListener
{
    private final PackageManager pm;
    private final LayoutInflater layoutInflater ;
    /**
     * Filled once in the constructor and never changed afterward, so row positions stay fixed
     * while the dialog is open.
     */
    private final List<ResolveInfo> lst ;
    private final Context mContext;
    private final String mTitle;
    private final Object mLongitude;
    private final Object mLatitude;
    /**
     * True makes onClick build routing intents where a builder offers one; false builds
     * show-on-map intents.
     */
    private final boolean mEnableNavigate;

    /**
     * Arguments come longitude first, but every URI below puts latitude first; for Longitude 116.4
     * and Latitude 39.9 the probe URI is geo:39.9,116.4?q=<title>.
     */
    public MapActicityListAdapter(Context context, String title, Object Longitude,Object Latitude,Boolean findDirection ){
        mContext = context;
        mTitle = title;
        mLongitude = Longitude;
        mLatitude = Latitude;
        pm = context.getPackageManager() ;
        layoutInflater = LayoutInflater.from(context) ;

        Uri uri = Uri.parse(String.format("geo:%s,%s?q=%s",Latitude,Longitude,title)); //坐标或地理位置标签(地址标签)
        Intent intent=new Intent(Intent.ACTION_VIEW, uri);
        // MATCH_DEFAULT_ONLY keeps only activities that accept an implicit intent with the default
        // category, which is the set startActivity can reach.
        lst = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // findDirection must not be null, because it is unboxed into a primitive field here.
        mEnableNavigate = findDirection;
    }

    /**
     * Builds a walking route intent for the bdapp scheme. A malformed string makes Intent.parseUri
     * throw URISyntaxException, which onClick reports as a map-app error.
     */
    private Intent getBaiduNavigateIntent()throws URISyntaxException {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("bdapp://map/direction?mode=walking");
        stringBuilder.append("\"\n                                + \"&destination=latlng:%s,%s|name:%s");
        return Intent.parseUri(String.format(stringBuilder.toString(),mLatitude,mLongitude,mTitle), 0);
    }

    /**
     * Wraps the marker query in an intent: URI whose #Intent;...;end part names both the scheme
     * and the package. parseUri therefore returns an intent aimed at that exact installed package.
     */
    private Intent getBaiduShowOnMapIntent(String packageName)throws URISyntaxException {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("location=%s,%s");
        // coord_type declares which coordinate system the supplied latitude and longitude use.
        stringBuilder.append("&coord_type=gcj02&title=%s");
        return Intent.parseUri(String.format(  "intent://map/marker?%s#Intent;"
                                             + "scheme=bdapp;"
                                             + "package=%s;"
                                             + "end",
                                             String.format(stringBuilder.toString(),mLatitude,mLongitude,mTitle),
                                             packageName), 0);
    }

    @Override
    public int getCount() {
        // The last position is the web-map row. With two resolved apps the count is 3, and
        // position 2 is the fallback.
        return lst.size()+1;
    }

    /**
     * The calling app's package goes in as sourceApplication. No package is set, so any activity
     * handling androidamap URIs can receive this intent.
     */
    private Intent getGaodeNavigateIntent()   {
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("androidamap://navi?sourceApplication=%s");
        stringBuilder.append("&poiid=BGVIS");
        stringBuilder.append("&lat=%s&lon=%s");
        stringBuilder.append("&dev=0&style=2");

        Uri uri = Uri.parse(String.format(stringBuilder.toString(),mContext.getPackageName(),mLatitude,mLongitude));
        intent.setData(uri);
        return intent;
    }

    private Intent getGaodeShowOnMapIntent(){
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("androidamap://viewMap?sourceApplication=%s");
        stringBuilder.append("&poiname=%s");
        stringBuilder.append("&lat=%s&lon=%s");
        stringBuilder.append("&dev=0");

        Uri uri = Uri.parse(String.format(stringBuilder.toString(),mContext.getPackageName(),mTitle,mLatitude,mLongitude));

        intent.setData(uri);
        // Pins this intent to one package; if that package is absent, startActivity throws
        // ActivityNotFoundException, which onClick handles.
        intent.setPackage("com.autonavi.minimap");
        return intent;
    }

    /**
     * onClick uses this for any package containing "com.google", whatever mEnableNavigate is.
     */
    private Intent getGoogleIntent() {
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("google.navigation:");
        stringBuilder.append("q=%s,%s");
        stringBuilder.append("&mod=w");

        Uri uri = Uri.parse(String.format(stringBuilder.toString(),mLatitude,mLongitude));
        intent.setData(uri);
        intent.setPackage("com.google.android.apps.maps");
        return intent;
    }

    /**
     * geo:0,0 with q set to "lat,lng(label)" asks the app to drop a labeled pin at those
     * coordinates instead of centering on 0,0.
     */
    private Intent getGooleShowOnMapIntent(String packageName) {
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        intent.setPackage(packageName);

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("geo:0,0?q=%s,%s(%s)");
        Uri uri = Uri.parse(String.format(stringBuilder.toString(),mLatitude,mLongitude,mTitle));

        intent.setData(uri);

        return intent;
    }

    @Override
    public Object getItem(int position) {
        // Only the final row lies past the app list; it yields null, which both getView and
        // onClick read as the web-map choice.
        return position<lst.size() ? lst.get(position) : null;
    }

    private Intent getTengxunIntent() {
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(String.format("qqmap://map/marker?marker=coord:%s,%s;title:%s;&referer=%s",mLatitude,mLongitude,mTitle,mContext.getPackageName()));
        intent.setData(uri);
        return intent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view==null){
            view = layoutInflater.inflate(R.layout.map_app_list_item, parent, false);
        }
        TextView textView=(TextView) view.findViewById(R.id.textView1);

        ResolveInfo info = position<lst.size() ? lst.get(position) : null;
        Drawable drawable;
        if(info == null){
            // The web row's label and icon depend on the locale string being exactly zh_CN.
            // onClick makes the same check, so the row shown matches the URL launched.
            if("zh_CN".equals(mContext.getResources().getConfiguration().locale.toString())) {
                textView.setText(R.string.label_text_BaiduWebMap);
                drawable = mContext.getResources().getDrawable(R.drawable.baidu_map);
            }else {
                textView.setText(R.string.label_text_WebMap);
                drawable = mContext.getResources().getDrawable(R.drawable.google_map);
            }
        }else {
            textView.setText(info.activityInfo.applicationInfo.loadLabel(pm));
            drawable = info.activityInfo.applicationInfo.loadIcon(pm) ;
        }

        // setCompoundDrawables draws a drawable within its own bounds, so each icon is sized here
        // to 45dp square through Utils.dip2px.
        drawable.setBounds(0, 0,  Utils.dip2px(mContext,45.0F), Utils.dip2px(mContext,45.0F));
        textView.setCompoundDrawables(drawable,null,null,null);

        return view;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * No observers are kept, since the list is fixed at construction and never changes.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Builds a web route in driving mode, starting from the current position. parseUri with flags
     * 0 on a plain http string yields an ACTION_VIEW intent carrying that URL.
     */
    private Intent getWebBaiduNavigateIntent() throws URISyntaxException {
        String URLString = "http://api.map.baidu.com/direction?&output=html&destination=latlng:%s,%s|name:%s&origin=当前位置&src=net.fentalio.vsfa&coord_type=gcj02&region=中国&mode=%s";
        URLString = String.format(URLString,mLatitude,mLongitude,mTitle,"driving");
        return Intent.parseUri(URLString, 0);
    }

    private Intent getWebBaiduShowOnMapIntent(){
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(MapUtils.getWebBaiduShowOnMapIntent(mContext,mTitle,mLongitude,mLatitude)));
        return intent;
    }

    private Intent getWebGoogleShowOnMapIntent(){
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(String.format("http://maps.google.com/maps?q=%s,%s&dirflg=d",mLatitude,mLongitude)));
        return intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing first removes the dialog whether the launch succeeds, returns early or fails.
        dialog.dismiss();
        String mapTypeName = null;
        Intent intent =null;
        try
        {
            ResolveInfo info = (ResolveInfo) getItem(which) ;
            if(info == null) {
                if("zh_CN".equals(mContext.getResources().getConfiguration().locale.toString())) {
                    if(mEnableNavigate){
                        intent = getWebBaiduNavigateIntent() ;
                    }else {
                        intent = getWebBaiduShowOnMapIntent() ;
                    }
                }else {
                    intent = getWebGoogleShowOnMapIntent();
                }
                // This label marks the browser path; both catch blocks test for it to pick
                // browser-specific messages.
                mapTypeName = "浏览器";
            } else {
                String packageName =  info.activityInfo.packageName;
                // Substrings are tested in order and the first match wins, so a package containing
                // both "baidu" and "com.google" takes this branch.
                if(packageName.contains("baidu")) {//baidu
                    if(mEnableNavigate){
                        intent = getBaiduNavigateIntent();
                    }else {
                        intent = getBaiduShowOnMapIntent(packageName);
                    }

                    mapTypeName = "百度";
                }else if(packageName.contains("minimap")) {//gaode
                    if(mEnableNavigate){
                        intent = getGaodeNavigateIntent();
                    }else {
                        intent = getGaodeShowOnMapIntent();
                    }

                    mapTypeName = "高德";
                }else if(packageName.contains("tencent.map")) {//tengxun map
                    intent = getTengxunIntent();
                    mapTypeName = "腾讯";
                }else if(packageName.contains("com.google")) {//google
                    intent = getGoogleIntent();
                    mapTypeName = "谷歌";
                }else if(packageName.contains("sogou")) {//sogou
                    // Packages containing "sogou" get a short toast and nothing is launched.
                    ToastEx.makeTextAndShowShort("暂不支持搜狗地图导航");
                    return;
                }

                // Reached when the package matched none of the substrings; the package is logged
                // and nothing is launched.
                if(intent == null) {
                    LogEx.w("未知导航App",packageName);
                    return;
                }
            }

            mContext.startActivity(intent) ;
        }catch(URISyntaxException e) {
            // Only the builders that call Intent.parseUri throw this exception. The toast uses the
            // web-map text on the browser path and names the map type otherwise.
            LogEx.e(mapTypeName,e) ;
            if(mapTypeName.contains("浏览器")) {
                ToastEx.makeTextAndShowLong(mContext.getString(R.string.label_text_WebMapError));
            }else {
                ToastEx.makeTextAndShowLong(String.format(mContext.getString(R.string.label_info_WebMapError),mapTypeName));
            }
        }catch(ActivityNotFoundException e) {
            // startActivity throws this when no activity matches the intent, for example when a
            // setPackage target is not installed.
            LogEx.e(mapTypeName,e) ;
            if(mapTypeName.contains("浏览器")) {
                ToastEx.makeTextAndShowLong(mContext.getString(R.string.label_text_NeedWebBrower));
            }else {
                ToastEx.makeTextAndShowLong(String.format(mContext.getString(R.string.label_info_NeedMapApp),mapTypeName));
            }
        }
    }
}
