/*
 * Debounces calls on the main thread: each invoke cancels the pending run and reschedules it, so
 * the Runnable runs once after the calls stop for the configured delay. TextWatcherEx builds on it
 * to report text changes only after typing pauses, and only when the text differs from the last
 * string it saw.
 */
package net.fentalio.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * 用于解决EditText的onTextChanged频繁触发事件的问题
 *
 */
public class DebounceHelper {

    private final int mDelayMillisecond;
    private Handler mHandler ;


    public DebounceHelper(int delayMillisecond, final Runnable runnable) {
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                runnable.run();
                return false;
            }
        });
        mDelayMillisecond = delayMillisecond;
    }


    public void invoke() {
        // With a 500 ms delay, calls at 0 ms and 300 ms leave only the second pending, so the
        // Runnable runs once at 800 ms. It runs on the main looper whatever thread called invoke.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0,mDelayMillisecond);
    }

    public void stop() {
        mHandler.removeMessages(0);
    }


    public static abstract class TextWatcherEx implements TextWatcher{
        private Editable mLastEditable;
        private String mLastString;
        private final DebounceHelper mDebounceHelperSearchProduct;

        public TextWatcherEx(){
            this(500);
        }

        /**
         * @param delayMillis 触发延迟时间，单位毫秒
         */
        public TextWatcherEx(int delayMillis){
            mDebounceHelperSearchProduct = new DebounceHelper(delayMillis, new Runnable() {
                @Override
                public void run() {
                    afterTextChangedEx(mLastEditable);
                }
            });
        }

        public abstract void afterTextChangedEx(Editable s);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * 防止输入过快会触发多次,延迟第一次提交
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Text equal to the last seen string, for example the same value set again, schedules
            // nothing. The Editable reference is kept, so the delayed callback sees its content at
            // run time.
            if(android.text.TextUtils.equals(s.toString(),mLastString)){
                return;
            }
            mLastString = s.toString();
            mLastEditable = s;
            mDebounceHelperSearchProduct.invoke();
        }
        /**
         * 要再次提交同一个字符时(比如搜索),需要重置
         */
        public void clearLastInvokedString() {
            mLastString = null;
        }
    }
}
