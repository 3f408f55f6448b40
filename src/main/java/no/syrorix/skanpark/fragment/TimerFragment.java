package no.syrorix.skanpark.fragment;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public abstract class TimerFragment
    extends AppFragment
{

    private Timer timer;
    private RefreshTimerTask timerTask;
    private Handler handler;
    private int intervalInMillis = 1000;

    /**
     * Called by the timer on the main thread at every interval while the fragment is resumed and added.
     * Any logic that refreshes the content of the fragment's view should be implemented here.
     */
    public abstract void onTimerFragmentRefresh();

    //region LIFECYCLE

    @Override
    public void onResume()
    {
        super.onResume();
        startTimer();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        stopTimer();
    }

    //endregion

    //region TIMER

    private void startTimer()
    {
        if(timer == null)
        {
            timer = new Timer();
            timerTask = new RefreshTimerTask();

            timer.scheduleAtFixedRate(timerTask, intervalInMillis, intervalInMillis);
            handler = new Handler();
        }
    }

    private void stopTimer()
    {
        if(timerTask != null)
        {
            timerTask.cancel();
        }

        if(timer != null)
        {
            timer.cancel();
            timer.purge();
        }

        timer = null;
        timerTask = null;
    }

    public void setInterval(int intervalInMillis)
    {
        stopTimer();

        this.intervalInMillis = intervalInMillis;

        startTimer();
    }

    //endregion

    //region REFRESHTIMERTASK

    private class RefreshTimerTask
        extends TimerTask
    {

        @Override
        public void run()
        {
            handler.post(() -> {
                if(isAdded())
                {
                    onTimerFragmentRefresh();
                }
            });
        }
    }

    //endregion

}
