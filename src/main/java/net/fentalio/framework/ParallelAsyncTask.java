/*
 * Lets subclasses write AsyncTask-style code whose background work runs on AsyncTask's shared
 * thread pool, so several tasks can run at once. Each instance owns one private InnerAsyncTask
 * that forwards every lifecycle callback to the overridable methods here. cancel, isCancelled and
 * getStatus delegate to that same task, so each instance can be executed once, as with AsyncTask.
 */
package net.fentalio.framework;

import android.os.AsyncTask;
import android.os.Build;

/** 由android.os.AsyncTask包装而来，使用线程池并行执行任务，没有任务执行顺序的限制
 *
 * ParallelAsyncTask<Void, Void, Void> task = new ParallelAsyncTask<Void, Void, Void>() {
 *
 *     @Override
 *     protected Void doInBackground(Void... params) {
 *         Log.d(getClass().getSimpleName(), "doInBackground");
 *         return null;
 *     }
 *     @Override
 *     protected void onPostExecute(Void result) {
 *         Log.d(getClass().getSimpleName(), "onPostExecute");
 *         super.onPostExecute(result);
 *     }
 * };
 *
 * task.execute();
 *
 *
* */
public abstract class ParallelAsyncTask<Params, Progress, Result> {
    @SuppressWarnings("unchecked")
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mInnerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            mInnerTask.execute(params);
        }
        return mInnerTask;
    }

    private final ParallelAsyncTask<Params, Progress, Result>.InnerAsyncTask mInnerTask = new InnerAsyncTask();
    private final class InnerAsyncTask extends AsyncTask<Params, Progress, Result> {
        @Override
        protected Result doInBackground(Params... params) {
            return ParallelAsyncTask.this.doInBackground(params);
        }
        @Override
        protected void onCancelled(Result result) {
            // AsyncTask's default onCancelled(Result) calls onCancelled(), so on cancellation the
            // outer onCancelled() runs first and then onCancelled(result).
            super.onCancelled(result);
            ParallelAsyncTask.this.onCancelled(result);
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            ParallelAsyncTask.this.onCancelled();
        }
        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            ParallelAsyncTask.this.onPostExecute(result);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ParallelAsyncTask.this.onPreExecute();
        }
        @Override
        protected void onProgressUpdate(Progress[] values) {
            super.onProgressUpdate(values);
            ParallelAsyncTask.this.onProgressUpdate(values);
        }
        @SafeVarargs
        final public void publishProgressNew(Progress... values) {
            super.publishProgress(values);
        }
    };

    /**
     * 后台处理数据，子类实现
     *
     * @param params
     * @return
     */
    protected abstract Result doInBackground(Params[] params);

    /**
     * 预处理，初始化数据
     */
    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    /**
     * 提交处理过程中的数据
     *
     * @param values
     */
    @SuppressWarnings("unchecked")
    @SafeVarargs
    final protected void publishProgress(Progress... values) {
        // Passes the values to the inner task, which delivers them to onProgressUpdate on the UI
        // thread.
        mInnerTask.publishProgressNew(values);
    }

    protected void onProgressUpdate(Progress[] values) {
    }


    protected void onCancelled(Result result) {
    }

    protected void onCancelled() {
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return mInnerTask.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mInnerTask.isCancelled();
    }

    public final AsyncTask.Status getStatus() {
        return mInnerTask.getStatus();
    }

}
