package net.fentalio.vsfa.v005v.push;

/**
 * Kinds of instruction a PushMessage can carry in its Command field.
 */
public enum PushCommand
{
    /** 上传数据和日志 */
    UploadDataAndLog,
    /** 上传文件 */
    UploadFiles,
    /** 上传日志 */
    UploadLog,
    /** 上传数据 */
    UploadData,
    /** 上传应用列表 */
    UploadAppList,
    /** 重建数据库 */
    RebuildDatabase,
    /** 重启应用 */
    ReStartApp,
    /** 强制登出 */
    EnforcementLogout,
    /** 下载数据 */
    SynchronizationData,
    /** 执行SQL */
    ExcuteSQL,
    /** 获取文件信息 */
    GetFileInfo,
    /**打开一个原生菜单界面*/
    OpenMenu,
    /**打开一个HTML5页面*/
    OpenH5,
    /**推送一条系统通知*/
    ShowNotification,
    /**显示悬浮帮助*/
    ShowFloatHelper,
}
