/*
 * Shows toasts from any thread and lets an optional listener rewrite their text. init stores the
 * Application and listener and builds a ToastHandler on the main looper, so init must come before
 * any show, hide or resource-id call. The show, showLong and makeTextAndShow variants post a
 * message and return at once; the handler then creates or reuses its single Toast on the main
 * thread. The showAndWait variants first post a hide for the handler's toast, then show a separate
 * toast on a new thread with its own Looper and block the caller for roughly the toast's length.
 */
package net.fentalio.framework.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnSetTextListener;

public class ToastEx {

    /**
     * Used both to build toasts and to resolve string resource ids.
     */
    private static Application mContext;
    private static ToastHandler mHandler;
    private static OnSetTextListener mOnSetTextListener;

    public static synchronized void init(Application context) {
        init(context, null);
    }private static CharSequence getCharSequenceByListener(Object message)
{
    // Without a listener, CharSequence text passes through unchanged and any other object goes
    // through String.valueOf, so null becomes "null".
    if(mOnSetTextListener == null)
    {
        return message instanceof CharSequence ?
                ((CharSequence)message) :
                String.valueOf(message);
    }
    else if (message instanceof Spanned)
    {
        // Spanned text skips the listener so its styling is kept as given.
        return (Spanned)message;
    }
    else
    {
        CharSequence charSequence = message instanceof CharSequence ?
                ((CharSequence)message) :
                String.valueOf(message);
        CharSequence newValue = mOnSetTextListener.WhenOnSetText(charSequence);
        // A null result from the listener keeps the original text.
        return newValue == null ? charSequence : newValue;
    }
}
    public synchronized static void init(Application context, OnSetTextListener onSetTextListener1) {
        mContext = context;
        mOnSetTextListener = onSetTextListener1;
        // A new handler replaces the old one, so a toast held by the previous handler is no longer
        // cancelled by hide.
        mHandler = new ToastHandler();
    }

    public static void showAndWait(Object message) {
        showAndWait(message, Toast.LENGTH_SHORT);
    }

    /**
     * 在新线程中显示Toast，显示完成之前，当前线程会被阻塞。
     */
    public synchronized static void showAndWait(final Object message, final int duration) {
        // The hide is only posted to the main thread, so it may run after the new toast thread
        // starts.
        hide();
        final int duration1 = duration;
        Thread toastThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Toast.makeText on a plain thread needs a Looper prepared on that thread.
                    Looper.prepare();
                    final Looper looper = Looper.myLooper();
                    Toast toast = Toast.makeText(mContext, getCharSequenceByListener(message), duration1);
                    toast.show();
                    View toastView = toast.getView();
                    if (toastView == null) {
                        // Rendered by the system, nothing more runs on this looper.
                        looper.quitSafely();
                    } else {
                        // Quitting when the toast view detaches ends Looper.loop below and lets
                        // the thread finish.
                        toastView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View v) {
                            }

                            @Override
                            public void onViewDetachedFromWindow(View v) {
                                looper.quitSafely();
                            }
                        });
                    }
                    // Blocks this thread until one of the quitSafely calls above.
                    Looper.loop();
                } catch (Exception e) {
                    // Toast显示失败，仅打印堆栈
                    e.printStackTrace();
                }
            }
        };

        toastThread.setPriority(Thread.MAX_PRIORITY);
        toastThread.start();
        // LENGTH_LONG waits 3000 ms, LENGTH_SHORT waits 1500 ms, and any other value is taken as
        // milliseconds, so 800 waits 800 ms.
        long sleepTime = duration == Toast.LENGTH_LONG ? 3 * 1000: duration == Toast.LENGTH_SHORT? 1500:duration;
        try
        {
            // The caller is held by this sleep, not by the toast thread; since the method is
            // static synchronized, concurrent showAndWait and init calls queue behind it.
            Thread.sleep(sleepTime);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void show(final Object message) {
        // Returns immediately; the toast is shown later on the main thread.
        mHandler.show(message, Toast.LENGTH_SHORT);
    }

    public static void show(int resId)
    {
        // getText resolves the resource on the calling thread and keeps any styling in the string.
        mHandler.show(mContext.getText(resId), Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence formatMessage){
        mHandler.show(formatMessage, Toast.LENGTH_SHORT);
    }

    public static void showLong(Object message) {
        mHandler.show(message, Toast.LENGTH_LONG);
    }

    public static void showLong(CharSequence formatMessage){
        mHandler.show(formatMessage, Toast.LENGTH_LONG);
    }

    public static void showLong(int resId)
    {
        mHandler.show(mContext.getText(resId), Toast.LENGTH_LONG);
    }

    public static void showAndWaitLong(Object message) {
        showAndWait(message, Toast.LENGTH_LONG);
    }

    public static void showAndWaitLong(CharSequence formatMessage){
        showAndWait(formatMessage, Toast.LENGTH_LONG);
    }

    public static void showAndWaitLong(int resId)
    {
        showAndWait(mContext.getText(resId), Toast.LENGTH_LONG);
    }

    public static void makeTextAndShowShort(Object message){
        // Always builds a new toast instead of updating the one currently shown.
        mHandler.makeTextAndShow(message, Toast.LENGTH_SHORT);
    }

    public static void makeTextAndShowShort(CharSequence formatMessage){
        mHandler.makeTextAndShow(formatMessage, Toast.LENGTH_SHORT);
    }

    public static void makeTextAndShowShort(int resId)
    {
        mHandler.makeTextAndShow(mContext.getText(resId), Toast.LENGTH_SHORT);
    }

    public static void makeTextAndShowLong(Object message){
        mHandler.makeTextAndShow(message, Toast.LENGTH_LONG);
    }

    public static void makeTextAndShowLong(CharSequence formatMessage){
        mHandler.makeTextAndShow(formatMessage, Toast.LENGTH_LONG);
    }

    public static void makeTextAndShowLong(int resId)
    {
        mHandler.makeTextAndShow(mContext.getText(resId), Toast.LENGTH_LONG);
    }

    public static void showAndWait(int stringId)
    {
        showAndWait(mContext.getText(stringId), Toast.LENGTH_SHORT);
    }
    private static boolean isNotificationEnabled()
    {
        return NotificationManagerCompat.from(mContext).areNotificationsEnabled();
    }

    public static void hide()
    {
        mHandler.hide();
    }
    /**
     * Bound to the main looper, so handleMessage, and every read or write of mToast, happens on
     * the main thread.
     */
    private static class ToastHandler extends Handler
    {
        public static final int MAKE_TOAST = 0;
        public static final int ONE_TOAST = 1;
        public static final int HIDE_TOAST = 2;
        private Toast mToast;
        public ToastHandler()
        {
            super(Looper.getMainLooper());
        }

        public void show(Object message, int duration)
        {
            Message msg = obtainMessage();
            msg.what = ONE_TOAST;
            msg.arg1 = duration;
            msg.obj = message;
            msg.sendToTarget();
        }

        public void makeTextAndShow(Object message, int duration)
        {
            Message msg = obtainMessage();
            msg.what = MAKE_TOAST;
            msg.arg1 = duration;
            msg.obj = message;
            msg.sendToTarget();
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MAKE_TOAST:
                    // Replaces mToast without cancelling the previous toast, which stays on screen
                    // until it times out.
                    mToast = makeAndShowToastSafely(mContext, getCharSequenceByListener(msg.obj), msg.arg1);
                    break;
                case ONE_TOAST:
                    try
                    {
                        // 复用已显示的Toast，无法复用时重新创建
                        if (mToast == null)
                        {
                            mToast = makeAndShowToastSafely(mContext,getCharSequenceByListener(msg.obj), msg.arg1);
                        }
                        else if(mToast.getView() == null)
                        {
                            LogEx.w("ToastEx.IllegalStateException1", "mToast.getView() == null");
                            mToast = makeAndShowToastSafely(mContext,getCharSequenceByListener(msg.obj), msg.arg1);
                        }
                        else if(mToast.getView().getParent() == null)
                        {
                            // A view with no parent is not attached to a window: the previous
                            // toast has gone or never appeared, so a fresh one is built.
                            mToast = makeAndShowToastSafely(mContext, getCharSequenceByListener(msg.obj),msg.arg1);
                        }
                        else
                        {
                            // The previous toast is still on screen, so its text and duration are
                            // updated in place and show is called again rather than stacking a
                            // second toast.
                            mToast.setDuration(msg.arg1);
                            mToast.setText(getCharSequenceByListener(msg.obj));
                            mToast.show();
                        }
                    }catch (Exception ex)
                    {
                        // Any failure while reusing is only logged; mToast keeps its old value.
                        LogEx.w("ToastEx.show1",ex);
                    }
                    break;
                case HIDE_TOAST:
                    if(mToast != null) {
                            // Clearing mToast after cancel makes the next ONE_TOAST build a new
                            // toast.
                            mToast.cancel();
                        mToast = null;
                    }
                    break;
            }
        }

        private static Toast makeAndShowToastSafely(Application context,CharSequence charSequence, int duration)
        {
            Toast newToast = null;
            try
            {
                // Any exception from creating or showing is caught, and null is returned; callers
                // store that null, so the next ONE_TOAST tries to create a toast again.
                newToast = Toast.makeText(context,charSequence,duration);
                // 创建或显示失败时返回null
                newToast.show();
            }
            catch (Exception ex)
            {
                newToast = null;
                LogEx.w("ToastEx.show2",ex);
            }
            return newToast;
        }

        public void hide()
        {
            // Posting the message keeps cancel on the main thread even when hide is called
            // elsewhere.
            sendEmptyMessage(HIDE_TOAST);
        }
    }
}
