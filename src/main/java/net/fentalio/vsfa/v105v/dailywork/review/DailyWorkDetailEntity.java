package net.fentalio.vsfa.v105v.dailywork.review;

import java.text.ParseException;
import java.util.Date;
import net.fentalio.framework.utils.DateTimeUtils;
import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * 日常工作查询的读取模型：一次采集（类别、客户、时间），或采集的一项指标值（名称、值、是否有照片），或一张照片（Url）
 */
public class DailyWorkDetailEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS60_DailyWorkCollect";

    public String getDailyWorkID() {
        return getValue("DailyWorkID");
    }

    public void setDailyWorkID(String value) {
        setValue("DailyWorkID", value);
    }

    public String getCategoryName() {
        return getValue("CategoryName");
    }

    public void setCategoryName(String value) {
        setValue("CategoryName", value);
    }

    public String getCustomerName() {
        return getValue("CustomerName");
    }

    public void setCustomerName(String value) {
        setValue("CustomerName", value);
    }

    public String getCollectTime() {
        return getValue("CollectTime");
    }

    public void setCollectTime(String value) {
        setValue("CollectTime", value);
    }

    /**
     * 采集日期（只到天），按查询条件的日期范围筛选时用；解析不了时为 null
     */
    public Date getCollectTimeDate() {
        try {
            return DateTimeUtils.parse("yyyy-MM-dd", getValue("CollectTimeDate"));
        } catch (ParseException e) {
            return null;
        }
    }

    public String getTS16_TID() {
        return getValue("TS16_TID");
    }

    public void setTS16_TID(String value) {
        setValue("TS16_TID", value);
    }

    public String getItemName() {
        return getValue("ItemName");
    }

    public void setItemName(String value) {
        setValue("ItemName", value);
    }

    public String getItemValue() {
        return getValue("ItemValue");
    }

    public void setItemValue(String value) {
        setValue("ItemValue", value);
    }

    public String getISPic() {
        return getValue("ISPic");
    }

    public void setISPic(String value) {
        setValue("ISPic", value);
    }

    public String getISValue() {
        return getValue("ISValue");
    }

    public void setISValue(String value) {
        setValue("ISValue", value);
    }

    public String getUrl() {
        return getValue("Url");
    }

    public void setUrl(String value) {
        setValue("Url", value);
    }

    public static class DailyWorkDetailEntityDao extends BaseEntityDao<DailyWorkDetailEntity> {
        public DailyWorkDetailEntityDao(Context context) {
            super(context);
        }


        /**
         * 本地的全部日常工作采集，新的在前
         */
        public List<DailyWorkDetailEntity> getDailyWorkList() {
            return getListByArgs(R.string.sql_get_dailywork_review_list);
        }

        /**
         * 一条采集记录（MS60）下的各项指标值
         */
        public List<DailyWorkDetailEntity> getDailyWorkInfoList(String ms60TID) {
            return getListByArgs(R.string.sql_get_dailywork_review_item_list, ms60TID);
        }

        /**
         * 一项指标值的照片
         */
        public List<DailyWorkDetailEntity> getDailyWorkPhotokList(String ts16TID) {
            return getListByArgs(R.string.sql_get_dailywork_review_photo_list, ts16TID);
        }
    }
}
