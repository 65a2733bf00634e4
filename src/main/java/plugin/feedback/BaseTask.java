/*
 * Runs a job off the main thread and reports back on it: execute queues doInBackground on the
 * subclass's executor, then posts the result to a main-looper Handler for onPostExecute.
 * publishProgress from doInBackground posts the same way, so updates published before the job
 * returns reach the main thread ahead of its result.
 */
package plugin.feedback;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs doInBackground on the executor that getExecutor gives, then delivers onPostExecute and
 * every publishProgress call as onProgressUpdate on the main thread.
 */
public abstract class BaseTask {

    public final void execute(final Object... params) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground(params);
                // A fresh main-looper Handler, so delivery works whichever pool thread runs the
                // job.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }

    protected final void publishProgress(final Object... values) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

    protected void onPostExecute(Object result) {
    }

    protected void onProgressUpdate(Object... values) {
    }

    protected void onCancelled() {
    }

    protected abstract Object doInBackground(Object... params);

    protected abstract ThreadPoolExecutor getExecutor();
}
