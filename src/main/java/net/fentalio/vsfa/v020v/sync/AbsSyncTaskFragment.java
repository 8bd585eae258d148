/*
 * Abstract base for fragments that show sync tasks: each subclass supplies initData, refresh and
 * its task list, and has its own SyncTaskInfoDAO instance to read them.
 */
package net.fentalio.vsfa.v020v.sync;

import com.sylatia.datasync2.dbaccess.SyncTaskInfoDAO;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import java.util.List;

import net.fentalio.vsfa.VSfaBaseFragment;

public abstract class AbsSyncTaskFragment extends VSfaBaseFragment {
    public SyncTaskInfoDAO tempTaskDao = new SyncTaskInfoDAO();

    public abstract void initData();
    public abstract void refresh();
    public abstract List<SyncTaskInfo> getListTask();

}
