/*
 * Turns sale-return status keys into Chinese display names and text colors. The combined key
 * KEY_0102_正常 stands for statuses 01 and 02 together, written in the same joined form the DAO
 * builds for its state list. Both lookups fall back to a default for any key they do not know.
 */
package net.fentalio.vsfa.v114v.jmlxlsb;

import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;

public class MS214_SalePutStatus {
    public static final String KEY_0102_正常 = "01','02";
    public static final String KEY_00_全部 = "00";
    public static final String KEY_01_待审核 = "01";
    public static final String KEY_02_审核通过 = "02";
    public static final String KEY_03_审核不通过 = "03";
    public static final String KEY_04_已取消 = "04";

    public static String getStatusDisplayName(String key){
        // The key goes through TextUtils.valueOfNoNull before the switch, since switching on a
        // null String throws NullPointerException.
        switch (TextUtils.valueOfNoNull(key)){
            case MS214_SalePutStatus.KEY_0102_正常: return "正常";
            case MS214_SalePutStatus.KEY_00_全部:
                return "全部";
            case MS214_SalePutStatus.KEY_01_待审核:
                return "待审核";
            case MS214_SalePutStatus.KEY_02_审核通过: return "审核通过";
            case MS214_SalePutStatus.KEY_03_审核不通过: return "审核不通过";
            case MS214_SalePutStatus.KEY_04_已取消: return "已取消";
        }
        // Unmatched keys are echoed back in the text. For example, "05" becomes "未知状态:05".
        return String.format("未知状态:%s", key);
    }

    public static int getStatusDisplayTextColor(String key) {
        switch (TextUtils.valueOfNoNull(key)){
            case MS214_SalePutStatus.KEY_01_待审核:
                return ResourceUtils.getColor(R.color.primary_text);
            case MS214_SalePutStatus.KEY_02_审核通过:
            // The approved key and the combined 01/02 key share one color. "00" and any unknown
            // key fall through to the default color below.
            case MS214_SalePutStatus.KEY_0102_正常:
                return ResourceUtils.getColor(R.color.label_had_visited);
            case MS214_SalePutStatus.KEY_03_审核不通过: return ResourceUtils.getColor(R.color.label_had_deliverd);
            case MS214_SalePutStatus.KEY_04_已取消: return ResourceUtils.getColor(R.color.label_need_delivery);
        }
        return ResourceUtils.getColor(R.color.label_unfinish_visited);
    }
}
