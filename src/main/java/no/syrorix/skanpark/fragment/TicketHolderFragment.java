/*
 * Base for screens that list tickets and keep them current. The subclass's initAdapter runs on
 * resume, on every TimerFragment tick and after a broadcast-triggered reload. A
 * TicketsUpdatedReceiver created in onCreate is registered in onResume and unregistered in
 * onPause. When it reports an update, all tickets are fetched in the background and stored in the
 * application root before initAdapter runs again.
 */
package no.syrorix.skanpark.fragment;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.app.MyApplication;
import no.syrorix.skanpark.dialog.LoginDialogFragment;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.model.Ticket;
import no.syrorix.skanpark.receiver.TicketsUpdatedReceiver;

public abstract class TicketHolderFragment
    extends TimerFragment
    implements TicketsUpdatedReceiver.OnTicketUpdateListener
{

    protected TicketsUpdatedReceiver ticketsUpdatedReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created once per instance so the same object is registered and unregistered across
        // resumes.
        ticketsUpdatedReceiver = new TicketsUpdatedReceiver(this);
    }

    /**
     * Method for initializing the adapter. Called on resume, on every timer refresh and after the tickets
     * have been reloaded.
     */
    protected abstract void initAdapter();

    //region LIFECYCLE METHODS

    @Override
    public void onResume()
    {
        super.onResume();

        if(!getAppActivity().hasCredentials())
        {
            new LoginDialogFragment().show(getActivity().getSupportFragmentManager(), "login");
        }

        // Registration happens only while attached; otherwise the receiver stays unregistered
        // until a later resume.
        if(isAdded())
        {
            getActivity().registerReceiver(ticketsUpdatedReceiver, TicketsUpdatedReceiver.getIntentFilter());
            initAdapter();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        try
        {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example after a resume that skipped registration; that case is
            // ignored.
            getActivity().unregisterReceiver(ticketsUpdatedReceiver);
        }
        catch (IllegalArgumentException e) {}
    }

    //endregion

    //region TIMERFRAGMENT

    @Override
    public void onTimerFragmentRefresh()
    {
        initAdapter();
    }

    //endregion

    //region ONTICKETUPDATELISTENER

    @Override
    public void onTicketUpdate()
    {
     new BackgroundLoader<>(getContext(), new SimpleBackgroundTask<List<Ticket>>(){
         @Override
         public List<Ticket> onLoadExecute() throws Exception
         {
             return api.call(service -> service.getAllTickets(false, false));
         }

         @Override
         public void onLoadSuccess(List<Ticket> loadResult)
         {
             super.onLoadSuccess(loadResult);

             try
             {
                 // The user may have left the page, so the app is reached through api.
                 ((MyApplication) api.getContext().getApplicationContext()).getRoot().setTickets(loadResult);
             }
             catch (RootNotLoadedException e)
             {
                 e.printStackTrace();
             }
         }

         @Override
         public void onLoadEnd(Context context)
         {
             super.onLoadEnd(context);

             // The fetched tickets are stored even if the fragment has left; only the adapter
             // refresh needs it attached.
             if(isAdded())
             {
                 initAdapter();
             }
         }
     }).start();
    }

    //endregion

}
