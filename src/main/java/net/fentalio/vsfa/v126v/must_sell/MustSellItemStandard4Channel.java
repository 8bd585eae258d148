/*
 * Reads one channel's must-sell standard items from the local database. getList joins the
 * channel's standards with the item score table. The getters read the row values by the column
 * aliases that this query assigns.
 */
package net.fentalio.vsfa.v126v.must_sell;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.VSfaApplication;

public class MustSellItemStandard4Channel extends BaseEntity {

    public String getChannelTotalStandardCount() {
        return getValueNoNull("ChannelTotalStandardCount");
    }

    public String getChannelTotalStandardScore() {
        return getValueNoNull("ChannelTotalStandardScore");
    }

    public String getItemCode() {
        return getValueNoNull("ItemCode");
    }

    public String getItemName() {
        return getValueNoNull("ItemName");
    }

    public String getPerCountStandardScore() {
        return getValueNoNull("PerCountStandardScore");
    }

    public static class DAO extends BaseEntityDao<MustSellItemStandard4Channel> {

        public DAO() {
            super(VSfaApplication.getInstance());
        }

        /**
         * 根据渠道获取对应项目明细及标准
         *
         * @param channel 渠道
         */
        public List<MustSellItemStandard4Channel> getList(String channel) {

            //查询该渠道的项目及标准
            String sql = "" +
                    "select B.ItemName      AS ItemName,\n" +
                    "       B.ItemCode      AS ItemCode,\n" +
                    "       B.StandardScore AS PerCountStandardScore,\n" +
                    "       A.StandardCount AS ChannelTotalStandardCount,\n" +
                    "       A.StandardScore AS ChannelTotalStandardScore\n" +
                    "from JML03_MustSellItemStandard A\n" +
                    "         INNER JOIN JML01_MustSellItemScore B\n" +
                    "                    ON B.IsDelete = 0\n" +
                    "                        AND B.ItemCode = A.ItemCode\n" +
                    "WHERE A.IsDelete = 0\n" +
                    "  AND A.Channel = ?1\n" +
                    "Order By B.ItemCode;";
            // Only rows not deleted in both tables are joined. The channel goes through
            // TextUtils.valueOfNoNull before it is bound to ?1.
            return getListByArgs(sql, new String[]{TextUtils.valueOfNoNull(channel)});
        }
    }
}
