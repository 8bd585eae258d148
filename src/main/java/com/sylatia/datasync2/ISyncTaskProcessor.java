/*
 * Runs one sync task and holds the progress listener it reports to, which must be set before
 * Process to get events.
 */
package com.sylatia.datasync2;

import com.sylatia.datasync2.entity.SyncTaskInfo;

public interface ISyncTaskProcessor{
    void Process(SyncTaskInfo syncTaskInfo) throws Exception;
    IProgressListener getProgressNotifier();
    void setProgressNotifier(IProgressListener listener);
}
