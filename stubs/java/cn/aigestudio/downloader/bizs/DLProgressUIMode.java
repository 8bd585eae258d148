// Stand-in for the in-house downloader module (not served): how download progress is shown.
package cn.aigestudio.downloader.bizs;

public enum DLProgressUIMode {
    ProgressDialog, Notification, ProgressDialogAndNotification
}
