package net.fentalio.vsfa.v030v.main;

import android.content.Context;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;

/**
 * The daily visit cap of the company config (CM01 VisitMaxCountPerDay, 0 or absent = no cap):
 * counts today's visits of the person and refuses a new one once the cap is reached.
 */
public class LimitVisitMaxCountUtils {

    public static boolean isNeedLimitVisitMaxCount(Context context, MS137_WorkTemplateEntity workTemplate) {
        int maxCount = Utils.obj2int(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("VisitMaxCountPerDay"), 0);
        if (maxCount <= 0 || workTemplate == null) {
            return false;
        }
        int visitedCount = DBHelper.getIntByArgs(R.string.sql_get_today_visit_count_of_person,
                VSfaConfig.getLastLoginEntity().getPersonID(), VSfaInnerClock.getCurrentYMD3());
        if (visitedCount >= maxCount) {
            ToastEx.makeTextAndShowLong(String.format("今日拜访已达到上限(%d家)，不允许继续拜访!", maxCount));
            return true;
        }
        return false;
    }
}
