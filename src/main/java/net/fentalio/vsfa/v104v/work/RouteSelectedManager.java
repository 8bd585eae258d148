/*
 * Resolves which route was chosen today under a work template, querying the database afresh on
 * every call with the current date-time. The latest route use record for the template is used
 * first. The map of routes already visited today, keyed by template ID, is the fallback. Null
 * means neither source has a route. The info lookup and the boolean check both build on this
 * single resolution.
 */
package net.fentalio.vsfa.v104v.work;

import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS169_RouteUseRecordEntity;

public class RouteSelectedManager {
    /**
     * Map from template ID to route ID for routes visited today.
     */
    private static Map<String, String> getHadVisitedRoutedToday() {
        return DBHelper.getStringMap(DBHelper.getCursorByArgs(R.string.sql_get_visited_routeid_template, new String[]{VSfaInnerClock.getCurrentDateTime4DB()}));
    }


    private static MS169_RouteUseRecordEntity getLastRouteUseRecord(String templateId) {
        MS169_RouteUseRecordEntity.Dao dao = new MS169_RouteUseRecordEntity.Dao(VSfaApplication.getInstance());
        return dao.getLastRouteUseRecord(templateId, VSfaInnerClock.getCurrentDateTime4DB());
    }

    public static String getTodaySelectedRouteId(String templateId) {
        MS169_RouteUseRecordEntity recordEntity = getLastRouteUseRecord(templateId);
        // A null record, or one whose route ID is blank or only whitespace, falls through to the
        // visited-today map.
        if (recordEntity != null && !TextUtils.isEmptyOrOnlyWhiteSpace(recordEntity.getRouteID())) {
            return recordEntity.getRouteID();
        }
        String routeUseRecord = getHadVisitedRoutedToday().get(templateId);
        // A template missing from the map gives null here, which ends in a null result.
        if (!TextUtils.isEmpty(routeUseRecord)) {
            return routeUseRecord;
        }
        return null;
    }

    /** Today's route under the template as route ID and name, or null when none was chosen. */
    public static KeyValueEntity getTodaySelectedRouteInfo(String templateId) {
        String routeId = getTodaySelectedRouteId(templateId);
        if (routeId == null) return null;
        // The route name comes from a second query, by route ID.
        return new KeyValueEntity(routeId, DBHelper.getStringByArgs(R.string.sql_get_route_name_by_id, routeId));
    }

    /**
     * 某个模版下是否有选择线路记录
     *
     * @param templateId 模版ID
     * @return true-有线路选择记录；false-无
     */
    public static boolean isHadSelectedRouteToday(String templateId) {
        return getTodaySelectedRouteId(templateId) != null;
    }


}
