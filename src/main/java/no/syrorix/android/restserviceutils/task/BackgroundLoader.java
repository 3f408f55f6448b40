/*
 * A Handler on the main looper carries every callback except onLoadExecute back to the UI thread,
 * so start may be called from any thread. Each start spawns a new thread, so starting twice runs
 * the task twice.
 */
package no.syrorix.android.restserviceutils.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Calls onLoadStart on the UI thread, onLoadExecute on a new thread, then onLoadSuccess or
 * onLoadError and finally onLoadEnd on the UI thread.
 */
public class BackgroundLoader<T> {

    private final Context context;
    private final SimpleBackgroundTask<T> task;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BackgroundLoader(Context context, SimpleBackgroundTask<T> task) {
        this.context = context;
        this.task = task;
    }

    public void start() {
        // On the main thread onLoadStart runs at once. On any other thread the whole run is
        // queued, so it still happens on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run();
        } else {
            handler.post(this::run);
        }
    }

    private void run() {
        task.onLoadStart();
        new Thread(() -> {
            try {
                T result = task.onLoadExecute();
                handler.post(() -> {
                    task.onLoadSuccess(result);
                    task.onLoadEnd(context);
                });
            } catch (Exception e) {
                handler.post(() -> {
                    task.onLoadError(context, e);
                    task.onLoadEnd(context);
                });
            }
        }, "BackgroundLoader").start();
    }
}
