package no.syrorix.skanpark.activity;

import static no.syrorix.skanpark.util.Time.MILLISECONDS_IN_A_SECOND;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

import no.syrorix.skanpark.R;

/**
 * A base activity that executes a refreshContent method. To be used for activities that are to do a scheduled refresh,
 * in order to keep information up-to date. As an example, a parking session activity needs to ensure that its parking cost/countdown/etc.
 * is always updated, but is does not need to refresh the contents of a spinner or listview etc., as they do not change over time.
 * Use onCreate for spinner content etc.
 */

public abstract class TimerActivity extends AppActivity {

    private Timer timer;
    private RefreshTimerTask task;
    private Handler handler;
    /**
     * Set in onAttachedToWindow and never cleared here. Refreshes posted before attachment are
     * skipped.
     */
    private boolean isAttached = false; // if the activity has been attached to a window

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause nulls timer, so each resume builds a fresh one. The null check prevents a second
        // timer if onResume runs twice.
        if (timer == null) {
            timer = new Timer();
            task = new RefreshTimerTask();
            // The resources hold seconds, converted here to milliseconds, e.g. 5 → 5000 ms.
            // Fixed-rate runs may catch up quickly after a delay.
            timer.scheduleAtFixedRate(task,
                    getResources().getInteger(R.integer.timer_activity_first_delay_in_sec) * MILLISECONDS_IN_A_SECOND,
                    getResources().getInteger(R.integer.timer_activity_normal_delay_in_sec) * MILLISECONDS_IN_A_SECOND);
            // Created in onResume on the main thread, so posted refreshes run on the UI thread.
            handler = new Handler();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Timer can't be reused, which is why both fields are nulled afterwards.
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
        task = null;
    }

    private class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            // run() executes on the Timer's own thread, so the refresh is posted to the handler
            // instead of being called directly.
            handler.post(() -> {
                if (isAttached) { // refresh view only if activity has been attached to a window
                    TimerActivity.this.refreshContent();
                }
            });
        }
    }

    public abstract void refreshContent();

}
