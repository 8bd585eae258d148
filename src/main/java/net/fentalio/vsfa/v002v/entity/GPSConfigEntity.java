/*
 * Exposes GPS settings for attendance and visits, read from one configuration row. Most getters
 * parse a stored text value with Utils.obj2int and pass -1 as the default. getAttendanceTimeout
 * ignores the stored data, and getAutoGpsIsEnabled returns the raw text. DAO.getGPSConfig loads
 * the row through the get_gps_config query.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;

/**
 * GPS配置实体
 */
public class GPSConfigEntity extends BaseObjectEntity {

    /**
     * 考勤签到超时时间
     * @return
     */
    public int getAttendanceTimeout() {
        // Fixed at 30 whatever the configuration row holds; no stored column is read.
        return 30;
    }

    /**
     * 没有GPS客户类型
     * @return
     */
    public int getCustomerNoGPSKey(){
        return Utils.obj2int(getValue("CusNoGPSKey"),-1);
    }

    /**
     * 拜访GPS位置超时时间
     * @return
     */
    public int getVisitGpsTimeout(){
        return Utils.obj2int(getValue("VisitGpsTimeout"),-1);
    }

    /**
     * 考勤拜访没有获取到GPS处理方式
     * 1：不能签到，2：可以签到，3：拍照并备注可签到
     * @return
     */
    public int getAttendanceNoGPSType(){
        // The codes 1, 2 and 3 listed above equal TYPE_CAN_NOT_VISIT, TYPE_CAN_VISIT and
        // TYPE_CAN_VISIT_BY_TAKEPHOTO, and the -1 default equals none of them.
        return Utils.obj2int(getValue("AttendanceNoGPSType"),-1);
    }

    /**
     * 拜访无效距离处理方式
     * 1、不能签到 2、可以签到 3、拍照后可签到
     * @return
     */
    public int getVisitInValidDistanceType() {
        // Uses the same 1 to 3 codes and constants as getAttendanceNoGPSType, with the same -1
        // default.
        return Utils.obj2int(getValue("VisitInValidDistanceType"),-1);
    }

    /**
     * 拜访和考勤没有GPS类型
     * @return
     */
    public int getVisitNoGPSType(){
        return Utils.obj2int(getValue("VisitNoGPSType"),-1);
    }


    /**--------- 需要使用到的项 ------------*/

    public static final int TYPE_CAN_NOT_VISIT=1;//不能拜访、考勤；
    public static final int TYPE_CAN_VISIT = 2;//可以拜访、考勤；
    public static final int TYPE_CAN_VISIT_BY_TAKEPHOTO = 3;//考勤拜访拍照后可以。

    /**
     * 获取是否开启自动上传gps功能【1：开启，0:不开启】
     * @return
     */
    public String getAutoGpsIsEnabled(){
        // Returns the stored text unparsed, so callers compare it with "1" or "0" themselves.
        return getValue("IsAutoGpsEnabled");
    }

    /**
     * 自动采集gps数据时间时长【单位：秒】
     * @return
     */
    public int getAutoGpsCollectSec() {
        return Utils.obj2int(getValue("GpsCollectSec"),-1);
    }


    /**
     * 自动采集gps数据频率时间【单位：秒】
     * @return
     */
    public int getAutoGpsCollectIntervalSec() {
        return Utils.obj2int(getValue("CollectIntervalSec"),-1);
    }

    public int getVisitPrecision() {
        return Utils.obj2int(getValue("VisitPrecision"),-1);
    }

    public int getCustomerPrecision() {
        return Utils.obj2int(getValue("CustomerPrecision"),-1);
    }

    public int getVisitValidDistance() {
        return Utils.obj2int(getValue("VisitValidDistance"),-1);
    }

    public int getAttendancePrecision() {
        return Utils.obj2int(getValue("AttendancePrecision"),-1);
    }

    public int getBasePrecision() {
        return Utils.obj2int(getValue("BasePrecision"),-1);
    }




    public static class DAO extends BaseEntityDao<GPSConfigEntity>{

        public DAO(Context context) {
            super(context);
        }

        /**
         * When the query returns no rows, it logs a warning and returns a new empty entity rather
         * than null, so callers get an object whose settings are unset; getAttendanceTimeout still
         * gives 30. If several rows come back, only the first is used.
         */
        public GPSConfigEntity getGPSConfig() {
            List<GPSConfigEntity> gpsConfigEntities = getList(R.string.get_gps_config);
            if (gpsConfigEntities.size() == 0) {
                LogEx.w(GPSConfigEntity.class.getSimpleName(),"CM02_GPSConfig读取不到数据");
                return new GPSConfigEntity();
            }
            return gpsConfigEntities.get(0);
        }
    }
}
