/*
 * Keeps the IDs of MS170 customer-dimension rows created while offline, in a BaseState store named
 * LocalNewMS170TIDS, and can delete those rows from the local database. setLocalNewMS170TID
 * appends one ID per call. clearLocalData reads the whole list, issues one delete for all of the
 * IDs and then empties the store.
 */
package net.fentalio.vsfa.v031v.worktemplate;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;

/**
 * 此类用于记录离线状态下新增的客户纬度表ms170
 */
public class WorkStepLocalMS170_CustomerDimState extends BaseState {
    public static final String WORK_TYPE_BASE_NAME = "LocalNewMS170TIDS";

    public WorkStepLocalMS170_CustomerDimState() {
        super(VSfaApplication.getInstance(), WORK_TYPE_BASE_NAME);
    }


    public static void clearLocalData() {
        try {
            WorkStepLocalMS170_CustomerDimState localMS170State = new WorkStepLocalMS170_CustomerDimState();
            List<String> localNewMS170TIDs = localMS170State.getLocalNewMS170TIDs();
            if (localNewMS170TIDs != null && localNewMS170TIDs.size() > 0) {
                StringBuilder ms170IdStr = new StringBuilder();
                // Each ID is quoted and followed by a comma. For IDs a and b the builder holds
                // 'a','b', and cutting the last comma below leaves 'a','b' as the single SQL
                // argument.
                for (String ms170Id : localNewMS170TIDs) {
                    ms170IdStr.append("'");
                    ms170IdStr.append(ms170Id);
                    ms170IdStr.append("'");
                    ms170IdStr.append(",");
                }
                int lastIndexOf = ms170IdStr.toString().lastIndexOf(",");
                DBHelper.execSQL(R.string.sql_delete_MS170, new Object[]{ms170IdStr.toString().substring(0, lastIndexOf)});
                // Reached only after execSQL returns. If it throws, the catch logs the error and
                // the stored IDs stay in place.
                localMS170State.clear();
            }
        } catch (Exception ex) {
            LogEx.e(WORK_TYPE_BASE_NAME, "将本地新增的170表删除失败", ex);
        }
    }

    public List<String> getLocalNewMS170TIDs() {
        return getStringList("MS170TID");
    }

    private void petLocalNewMS170TIDS(List<String> ms170TIDS) {
        putStringList("MS170TID", ms170TIDS).commit();
    }

    public void setLocalNewMS170TID(String ms170TID) {
        List<String> ms170TIDs = getLocalNewMS170TIDs();
        if (ms170TIDs == null) {
            ms170TIDs = new ArrayList<String>();
        }
        // There is no duplicate check, so adding the same ID twice stores it twice. The whole list
        // is rewritten and committed on each call.
        ms170TIDs.add(ms170TID);
        petLocalNewMS170TIDS(ms170TIDs);
    }
}
