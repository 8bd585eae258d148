/*
 * Models the message and announcement rows behind the unread list. Its nested Dao loads rows
 * through a query kept as a string resource, and each getter reads one named column as text.
 */
package net.fentalio.vsfa.v100v.message;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

/**
* 记录消息和公告
* TID(主键)               guid
* Title                    标题
* typeKey              类型
*/
public class MS40_Entity extends BaseEntity{

	public static class Dao extends BaseEntityDao<MS40_Entity> {
		public Dao(Context context) {
			super(context);
		}

		/**
		 * 查询当前账号未读的公告或者消息
		 */
		public List<MS40_Entity> getNoReadNews() {
			// Binds the last logged-in account's ID and the current clock time, in the database
			// format, as the query's two parameters, so results depend on both who logged in last
			// and when this is called.
			return this.getList(R.string.getUnReadMessageTitle, VSfaConfig.getLastLoginEntity().getAccountID(),
					VSfaInnerClock.getCurrentDateTime4DB());
		}

	}

	public String getTID() {
		return this.getValue("TID");
	}

	public String getTitle() {
		return this.getValue("Title");
	}
	public String getTypeKey() {
		return this.getValue("typeKey");
	}


}
