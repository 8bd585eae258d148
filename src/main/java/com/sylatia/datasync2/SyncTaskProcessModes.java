package com.sylatia.datasync2;

/**
 * 同步任务的处理方式
 */
public enum SyncTaskProcessModes {
    /** 不处理, 仅创建任务 */
    None,
    /** 异步处理 */
    ASync
}
