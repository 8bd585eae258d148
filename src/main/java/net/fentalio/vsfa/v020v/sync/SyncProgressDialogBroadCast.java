/*
 * Shows sync progress in a ProgressDialog that is driven by broadcasts. onReceive stores the
 * latest title, progress and maximum in fields. The first broadcast starts a Handler loop that
 * redraws the dialog about once a second from those fields, with one to three trailing dots. The
 * loop stops itself once the dialog is no longer showing, and the next broadcast then starts it
 * again.
 */
package net.fentalio.vsfa.v020v.sync;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import net.fentalio.framework.utils.TextUtils;

public class SyncProgressDialogBroadCast extends BroadcastReceiver{
    public static final String dialogTile="进度dilog标题";
    public static final String dialogProgress="进度dilog进度值";
    public static final String dialogMazProgress="进度dilog进度最大值";

    private String title;
    /**
     * Starts at 1, so the first redraw uses two dots: handlerCount 1, 2, 3 gives two, three and
     * one dot in turn.
     */
    private int handlerCount=1;
    private int progress=0;
    /**
     * Stays 0 until a maximum arrives, and while it is 0 the handler never calls setMax.
     */
    private int MaxProgress=0;
    private boolean haveReceiver=false;

    private final ProgressDialog mSyncProgressDialog;

    public SyncProgressDialogBroadCast(ProgressDialog syncProgressDialog){
        this.mSyncProgressDialog = syncProgressDialog;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this receiver, so
     * redraws run on that thread.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (!mSyncProgressDialog.isShowing()){
                haveReceiver=false;
                return;
            }
            switch (handlerCount%3){
                case 0:
                    mSyncProgressDialog.setMessage(title+"·");
                    break;
                case 1:
                    mSyncProgressDialog.setMessage(title+"··");
                    break;
                case 2:
                    mSyncProgressDialog.setMessage(title+"···");
                    break;
            }
            mSyncProgressDialog.setIndeterminate(false);
            if(MaxProgress!=0){
                mSyncProgressDialog.setMax(MaxProgress);
            }
            handlerCount++;
            mSyncProgressDialog.setProgress(progress);
            // Re-posts itself, so the loop keeps going until the isShowing check above returns
            // early.
            handler.sendEmptyMessageDelayed(0,1000);
        }
    };
    private int countProcess=0;
    @Override
    public void onReceive(Context context, Intent intent) {
        countProcess++;
        title = intent.getStringExtra(dialogTile);
        if(TextUtils.isEmpty(title)){
            title="处理中";
        }
        // With no progress extra, the number of broadcasts received is used instead: the third
        // such broadcast shows progress 3.
        progress = intent.getIntExtra(dialogProgress,-1);
        if(progress==-1){
            progress = countProcess;
        }
        int tempMaxProgress = intent.getIntExtra(dialogMazProgress,-1);
        if(tempMaxProgress!=-1){
            MaxProgress=tempMaxProgress;
        }
        // Guards against starting a second redraw loop while one is already running.
        if (!haveReceiver) {
            handler.sendEmptyMessage(0);
        }
        haveReceiver = true;
    }

    public void setMaxProgress(int maxProgress){
        MaxProgress=maxProgress;
    }
}
