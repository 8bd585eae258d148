package net.fentalio.vsfa.v114v.jmlxlsb.sh4jmljxs;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;

/**
 * The filter of the review list (JMLJXS build): states, a quick or custom date range and a
 * person. It travels as JSON between the list and the filter screen.
 */
public class JMLXLSBSH_ListFilterOptions {
    public final List<String> StatusKey = new ArrayList<>();
    public boolean isCustomDateRange;
    public int quickSelectDateRange;
    public String StartDateTime;
    public String EndDateTime;
    public String PersonAccountId;
    public String PersonAccountName;
    public List<KeyValueEntity> PersonList;

    /**
     * Fills options.PersonList with the persons of the stored sales reports, then runs onLoaded.
     */
    public static void getPersonList(Context context, JMLXLSBSH_ListFilterOptions options, Runnable onLoaded) {
        options.PersonList = DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs(
                "SELECT DISTINCT PutPersonID, PutPersonName FROM MS214_SalePut GROUP BY PutPersonName ORDER BY PutPersonName"));
        onLoaded.run();
    }
}
