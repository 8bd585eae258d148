/*
 * Receives sync progress reports: a message with a progress count and total, optionally with the
 * task being run.
 */
package com.sylatia.datasync2;

import com.sylatia.datasync2.entity.SyncTaskInfo;

public interface IProgressListener {
    void notifyProcess(String message, int progress, int total);
    void notifyProcess(String message, int progress, int total, SyncTaskInfo syncTaskInfo);
}
