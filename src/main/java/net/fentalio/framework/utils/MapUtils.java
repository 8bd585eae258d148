/*
 * Static helpers that check a coordinate pair and then either open a MapActicityListAdapter dialog
 * or share a web marker link. isInValidLocation guards each entry point and shows its own toast,
 * so a caller only has to return when it answers true.
 */
package net.fentalio.framework.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import net.fentalio.framework.R;
import net.fentalio.framework.exception.LogEx;

public class MapUtils
{
    /**
     * Returns a URL string, not an Intent. %4$s appears twice, so the encoded name fills both
     * title and content. Latitude comes before longitude even though the parameters list longitude
     * first.
     */
    public static String getWebBaiduShowOnMapIntent(Context context,String locationName,Object Longitude,Object Latitude){
        return String.format("http://api.map.baidu.com/marker?&output=html&coord_type=gcj02&referer=%1$s&location=%2$s,%3$s&title=%4$s&content=%4$s",
                                context.getPackageName(), Latitude,Longitude, Uri.encode(locationName));
    }

    public static boolean isInValidLocation(Context mContext,Object Longitude,Object Latitude)
    {
        // Both values pass through Utils.obj2double. A result of zero or less for either one
        // counts as invalid, so any negative coordinate is rejected as well.
        if(   (Utils.obj2double(Longitude, 0.0) <= 0)
           || (Utils.obj2double(Latitude , 0.0) <= 0))
        {
            Toast.makeText(mContext, R.string.info_LongitudeOrLatitudeInvalid, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }
    @Deprecated
    public static void navigateOnMap(Context context,String locationName,Object Longitude,Object Latitude)
    {
        if(isInValidLocation(context,Longitude,Latitude)){return;}
        MapActicityListAdapter mapActicityListAdapter = new MapActicityListAdapter(context,locationName,Longitude,Latitude,true);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.label_text_UseType);
        // The adapter is passed twice: once as the row source and once as the click listener that
        // launches the chosen app.
        alertDialogBuilder.setAdapter(mapActicityListAdapter,mapActicityListAdapter);
        alertDialogBuilder.show();
    }

    public static void shareOnePoint(Context context,String locationName,Object Longitude,Object Latitude)
    {
        if(isInValidLocation(context,Longitude,Latitude)){return;}

        try {
            Intent intent=new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, String.format("这是“%1$s”的具体位置\n点击以下网址可查看详情:\n%2$s",locationName,getWebBaiduShowOnMapIntent(context,locationName,Longitude,Latitude)));
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TITLE, String.format("分享“%s”所在位置",locationName));
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 添加Uri读取权限
            // Wrapped in a chooser with no title. Any exception while building or starting it is
            // logged and swallowed.
            context.startActivity(Intent.createChooser(intent,null));
        }catch (Exception ex) {
            LogEx.w("MapUtils", "shareOnePoint", "title=", locationName, ex);
        }
    }

    public static void showOnePointOnMap(Context context,String locationName,Object Longitude,Object Latitude)
    {
        if(isInValidLocation(context,Longitude,Latitude)){return;}

        // Builds the same dialog as navigateOnMap, except findDirection is false, so the rows show
        // the point instead of routing to it.
        MapActicityListAdapter mapActicityListAdapter = new MapActicityListAdapter(context,locationName,Longitude,Latitude,false);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.label_text_UseType);
        alertDialogBuilder.setAdapter(mapActicityListAdapter,mapActicityListAdapter);
        alertDialogBuilder.show();
    }
}
