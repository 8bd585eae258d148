package net.fentalio.vsfa.v102v.customer.close;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;

/**
 * 客户闭店申请（BAIXIANG01_CustomerClose）
 */
public class BAIXIANG01_CustomerCloseEntity extends BaseEntity {
    public static final String TABLE_NAME = "BAIXIANG01_CustomerClose";

    public static class CustomerDao extends BaseEntityDao<BAIXIANG01_CustomerCloseEntity> {
        public CustomerDao(Context context) {
            super(context);
        }

        public String save(BAIXIANG01_CustomerCloseEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<BAIXIANG01_CustomerCloseEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }

        /**
         * 客户最近一次闭店申请的审核状态（IsCheck），无申请时为空串
         */
        public static String getBaiXiangCloseStatu(String customerID) {
            return TextUtils.valueOfNoNull(DBHelper.getScalarByArgs(R.string.sql_get_baixiang_customer_close_statu, customerID));
        }
    }
}
