/*
 * Static helpers around LocationEx. They check whether the GPS provider is on, turn a fix into a
 * five-key JSON map and back, compute distance and an eight-way direction between coordinates,
 * build fixes from numbers or text while rejecting the sentinels 0 and -1, and open the system
 * location settings from an Activity, a Context or a Fragment. Errors are shown as toasts and
 * logged, then turned into false, null or Integer.MAX_VALUE rather than thrown.
 */
package net.fentalio.framework.gps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import net.fentalio.framework.R;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;

public final class LocationUtils
{
    /**
     * 是否已打开GPS<br/>
     * 注意：有some provider is not allowed by policy 异常时，即没有gps权限时，依然返回false
     * @param context 上下文
     * @return 是否打开GPS
     */
    public static boolean checkIfOpenGPS(Context context)
    {
        try
        {
            // 获取位置管理服务
            android.location.LocationManager locationManager;
            locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Reports only the GPS provider; network location being enabled does not count here.
            return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        } catch (SecurityException e)
        {
            // SecurityException is caught first so a missing permission gets its own message. Any
            // other exception falls through to the general handler below.
            ToastEx.makeTextAndShowLong(R.string.info_NoGPSPermission);
            LogEx.w("checkIfOpenGPS", e);
        } catch(Exception e){//有 some provider is not allowed by policy 异常时，即没有gps权限时
            ToastEx.makeTextAndShowLong(context.getString(R.string.info_FailedGPSlocationPermissions) + e.getMessage());
            LogEx.e("checkIfOpenGPS", e);
        }

        // Reached only after one of the exceptions above has been caught.
        return false;
    }

    private static final String LOCATION_EXTRAS_KEY_ADDRESS = "用于从location.getExtras().getString()获取定位到的坐标对应的详细地址";

    public static LocationEx createFromJson(String json){
        // Null, empty or whitespace-only JSON returns null before any parsing.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(json)){
            return null;
        }
        HashMap<String, Object> dict = JsonUtils.fromJson(json, new TypeToken<HashMap<String, Object>>() {}.getType());
        LocationEx result = new LocationEx();
        result.setLongitude(Utils.obj2double(dict.get("Longitude"), 0.0));
        result.setLatitude(Utils.obj2double(dict.get("Latitude"), 0.0));
        result.setAccuracy(Utils.obj2float(dict.get("Accuracy"), 0));
        // Only the five keys written by getLocationJson are read back. Province, city, district,
        // town, type and time keep their defaults.
        result.setAddress(TextUtils.valueOfNoNull(dict.get("Address")));
        result.setAdCode(TextUtils.valueOfNoNull(dict.get("AdCode")));
        return result;
    }

    @Deprecated
    public static double distanceOfTwoPoint(double lon1, double lat1, double lon2, double lat2) {
        double theta, dist;
        theta = lon1 - lon2;
        // Computes the central angle with the spherical law of cosines; acos returns it in
        // radians.
        dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta)); dist =
                Math.acos(dist);
        // Converts the arc to degrees. Each degree is 60 nautical miles, times 1.1515 for statute
        // miles, times 1609.344 for meters. One degree of arc therefore gives about 111,190 m.
        dist = rad2deg(dist) * 60 * 1.1515 * 1609.344;
        return dist;
    }
    /**
     * 角度转换为弧度
     */
    public static double deg2rad(double degree) {
        return degree * Math.PI / 180;
    }

    /**
     * 弧度转换为角度
     */
    public static double rad2deg(double radian) {
        return radian * 180 / Math.PI;
    }

    /**
     * 获取gps[1]对应point[0]而言的具体方向（有东西南北方向）
     * @return 传入两个gps的方向，我们按照方向分为8个区间
     */
    public static String getDirection(LocationEx point, LocationEx gps) {
        return getDirection(point.getLatitude(), point.getLongitude(), gps.getLatitude(), gps.getLongitude());
    }

    public static String getDirection(double latPoint, double lngPoint, double latGps,double lngGps) {

        double angle = getAngle(latPoint,lngPoint,latGps,lngGps);

        // getAngle measures counter-clockwise from east, so 90 is north and 270 is south. The -1
        // that getAngle returns for identical points falls in this first range and yields "东".
        if (angle <= 10 || angle > 350) {
            return "东";
        }
        else if(angle > 10 && angle <=80) {
            return "东北";
        }
        else if(angle > 80 && angle <= 100) {
            return "北";
        }
        else if(angle >100 && angle <= 170) {
            return "西北";
        }
        else if(angle > 170  && angle <= 190) {
            return "西";
        }
        else if(angle > 190 && angle <= 260) {
            return "西南";
        }
        else if(angle > 260 && angle <= 280) {
            return "南";
        }
        else if (angle > 280 && angle <= 350) {
            return "东南";
        }
        else {
            // The ranges above cover every real number, so only a NaN angle reaches this branch.
            return "";
        }
    }

    public static double getAngle(double latPoint, double lngPoint, double latGps,double lngGps) {
        double PI = Math.PI;

        // Converts all four inputs from degrees to radians before any comparison or trigonometry.
        latPoint = latPoint / 180 * PI;
        lngPoint = lngPoint / 180 * PI;
        latGps = latGps / 180 * PI;
        lngGps = lngGps / 180 * PI;

        // An exact longitude match skips the general formula. The result is 90 when gps lies north
        // of point, 270 when it lies south, and -1 when both coordinates are equal.
        if (lngPoint == lngGps) {
            if (latPoint > latGps) {
                return 270;
            } else if (latPoint < latGps) {
                return 90;
            } else {
                return -1;
            }
        }

        double x = 4 * (Math.pow(Math.sin((latPoint - latGps) / 2), 2))
                - Math.pow(Math.sin((lngPoint - lngGps) / 2) * (Math.cos(latPoint) - Math.cos(latGps)), 2);
        double y = Math.sin(Math.abs(lngPoint - lngGps) / 2) * (Math.cos(latPoint) + Math.cos(latGps));
        // With latitudes strictly between the poles, y is positive, so this gives an acute angle
        // from 0 to 90 degrees. The branches below then move it into the right quadrant.
        double angle = Math.atan(Math.sqrt(x) / y) / PI * 180;

        // When point lies east of gps, gps is to the west: 180 plus the angle puts it southwest
        // and 180 minus the angle puts it northwest. Otherwise gps is to the east: 360 minus the
        // angle puts it southeast, and an unchanged angle puts it northeast. Example: point (0,0)
        // and gps (1,1) keep an angle of about 45, which is "东北".
        if (lngPoint > lngGps) {
            if (latPoint > latGps) {
                angle = 180 + angle;
            } else {
                angle = 180 - angle;
            }
        } else {
            if (latPoint > latGps) {
                angle = 360 - angle;
            }

        }

        return angle;
    }

    /**
     * 计算指定位置到给定经纬度的距离
     * @return 参数无效时返回 Integer.MAX_VALUE
     */
    public static double getDistance(LocationEx location, String latitude, String longitude) {
        // A null location, or a coordinate that parses to 0 (the fallback for unparseable text as
        // well), returns Integer.MAX_VALUE, which is 2147483647.0 as a double.
        if (location == null || Utils.obj2double(latitude, 0.0) == 0.0 || Utils.obj2double(longitude, 0.0) == 0.0) {
            return Integer.MAX_VALUE;
        }

        // Longitude comes first here. newLocation also rejects -1, so a latitude of "-1" passes
        // the check above but still returns Integer.MAX_VALUE.
        final LocationEx target = newLocation(longitude, latitude);
        if (target == null) {
            return Integer.MAX_VALUE;
        }
        return location.distanceTo(target);
    }

    /**
     * 获取在后台上传的方式并解吗后的地理信息
     */
    public static String getLocationJson(LocationEx gps)
    {
        // Returns null rather than JSON for a null fix.
        if(gps == null)
            return null;

        HashMap<String,Object> locationJsonMap = new HashMap<String,Object>();


        // These five key names must match the ones createFromJson reads.
        locationJsonMap.put("Longitude", gps.getLongitude());
        locationJsonMap.put("Latitude", gps.getLatitude());
        locationJsonMap.put("Accuracy", gps.getAccuracy());
        locationJsonMap.put("Address", gps.getAddress());
        locationJsonMap.put("AdCode", gps.getAdCode());

        return JsonUtils.toJson(locationJsonMap);
    }

    /**
     * 根据经度和纬度创建一个新的GPS对象
     * @param longitude_string 经度（东西经度）
     * @param latitude_string 纬度（南北纬度）
     * @return 当参数中有一个为0或-1（或无法转换）时，则返回null
     */
    public static LocationEx newLocation(CharSequence longitude_string, CharSequence latitude_string) {
        // Text that cannot be converted becomes -1, which the double overload then rejects.
        return newLocation(Utils.obj2double(longitude_string, -1), Utils.obj2double(latitude_string, -1));
    }

    /**
     * 根据经度和纬度创建一个新的GPS对象
     * @param longitude 经度（东西经度）
     * @param latitude 纬度（南北纬度）
     * @return 当参数中有一个为0或-1时，则返回null
     */
    public static LocationEx newLocation(double longitude, double latitude) {
        // Exact comparisons, so a real coordinate of exactly 0, on the equator or the prime
        // meridian, is treated as missing and returns null.
        if (longitude == -1 || longitude == 0 || latitude == -1 || latitude == 0) {
            return null;
        }

        final LocationEx gps = new LocationEx();
        gps.setLatitude(latitude);
        gps.setLongitude(longitude);

        return gps;
    }

    //region 打开 GPS 设置界面
    /**
     * 打开GPS设置界面
     * @param requestCode 处理设置界面结果的操作码
     */
    public static boolean openGpsSetting(Activity activity,int requestCode) {
        try {
            // The settings screen's result comes back to the activity's onActivityResult with
            // requestCode.
            activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
            return true;
        } catch (ActivityNotFoundException ex) {
            // Thrown when no activity handles the location settings action. The method shows a
            // toast and returns false.
            ToastEx.makeTextAndShowLong(R.string.info_NotFoundGPSSettings);
            ex.printStackTrace();
        } catch (Exception e) {
            LogEx.e("openGpsSetting", e);
        }
        return false;
    }
    /**
     * 打开GPS设置界面
     * @param context 不需要有返回结果的窗口
     */
    public static boolean openGpsSetting(Context context) {
        try {
            // Starts the settings screen without asking for a result.
            context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return true;
        } catch (ActivityNotFoundException ex) {
            ToastEx.makeTextAndShowLong(R.string.info_NotFoundGPSSettings);
            ex.printStackTrace();
        } catch (Exception e) {
            LogEx.e("openGpsSetting", e);
        }
        return false;
    }
    /**
     * 打开GPS设置界面
     * @param requestCode 处理设置界面结果的操作码
     */
    public static boolean openGpsSetting(Fragment fragment,int requestCode) {
        try {
            // The result is delivered to the fragment's onActivityResult with requestCode.
            fragment.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
            return true;
        } catch (ActivityNotFoundException ex) {
            ToastEx.makeTextAndShowLong(R.string.info_NotFoundGPSSettings);
            ex.printStackTrace();
        } catch (Exception e) {
            LogEx.e("openGpsSetting", e);
        }
        return false;
    }
    //endregion
}
