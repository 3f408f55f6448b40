package no.syrorix.android.restserviceutils.task;

import android.content.Context;
import android.util.Log;

/**
 * Callbacks of a BackgroundLoader. Only onLoadExecute runs off the UI thread.
 */
public abstract class SimpleBackgroundTask<T> {

    public void onLoadStart() {
    }

    public abstract T onLoadExecute() throws Exception;

    public void onLoadSuccess(T result) {
    }

    public void onLoadError(Context context, Exception e) {
        Log.e("BackgroundLoader", "Load failed", e);
    }

    public void onLoadEnd(Context context) {
    }
}
