/*
 * Looks up stored last-sync rows for a code, optionally narrowed by a tag, using SQL held in
 * string resources, and returns the cursor converted by DBHelper.getStringMap.
 */
package com.sylatia.datasync2.dbaccess;

import com.sylatia.datasync.R;

import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;

/*
* 获取同步表的上一次同步时间
* */
public class SyncTableTimeInfoDAO {
    public static Map<String, String> getTableTimeByCode(String tag, String code) {
        // An empty tag selects the query that binds only the code; otherwise the code and then the
        // tag are bound, in that order.
        if (TextUtils.isEmpty(tag)) {
            return DBHelper.getStringMap((DBHelper.getCursorByArgs(R.string.get_sync_object_sql_table_name_all, new String[]{code})));

        }else {
            return DBHelper.getStringMap((DBHelper.getCursorByArgs(R.string.get_sync_object_sql_table_name_by_code, new String[]{code, tag})));
        }
    }
}
