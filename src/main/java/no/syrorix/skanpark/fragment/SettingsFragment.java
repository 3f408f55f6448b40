/*
 * Settings screen that adapts to whether the host activity has credentials. Without them it shows
 * a login dialog and hides both the settings content and the logout and delete-account menu items.
 * Buttons open the credit card and car creation screens, or show the terms and the privacy policy
 * in a browser. Deleting the account asks for confirmation and calls the server on a background
 * loader while a progress overlay is shown; on success it logs out through the host activity
 * without a second server notice. The view fields are assigned before init() runs.
 */
package no.syrorix.skanpark.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.activity.CreateCarActivity_;
import no.syrorix.skanpark.activity.CreateCreditCardActivity_;
import no.syrorix.skanpark.activity.SideMenuActivity;
import no.syrorix.skanpark.dialog.LoginDialogFragment;
import no.syrorix.skanpark.network.Service;
import no.syrorix.skanpark.network.ServerPathUtility;

public class SettingsFragment
    extends AppFragment
{

    /**
     * Holds the settings content, which is visible only while credentials exist.
     */
    protected ViewGroup visibilityWrapper;

    protected ProgressOverlayView progressView;

    protected void init()
    {
        // Only prompts for login here; content and menu visibility are handled in onResume.
        if(!getAppActivity().hasCredentials())
        {
            new LoginDialogFragment().show(getActivity().getSupportFragmentManager(), "login");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-evaluated on every resume, so the content follows whatever credential state the
        // activity has when the screen returns.
        visibilityWrapper.setVisibility(getAppActivity().hasCredentials() ? View.VISIBLE : View.GONE );

        if(isAdded())
        {
            // Makes onPrepareOptionsMenu run again so the menu items follow the same credential
            // check; isAdded guards against a missing activity.
            getActivity().invalidateOptionsMenu();
        }
    }

    //region MENU

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Both items share one credential check, so a logged-out user sees neither.
        menu.findItem(R.id.action_logout).setVisible(getAppActivity().hasCredentials());
        menu.findItem(R.id.action_delete_me).setVisible(getAppActivity().hasCredentials());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.action_logout:
                // Passes true so the server is told about the logout, unlike the path after
                // account deletion.
                onLogOutClick(true);
                return true;

            case R.id.action_delete_me:
                onDeleteAccountClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //endregion

    //region CLICK

    protected void onAddCreditCardButtonClick()
    {
        CreateCreditCardActivity_.intent(this).start();
    }

    protected void onAddCarButtonClick()
    {
        CreateCarActivity_.intent(this).start();
    }

    protected void onTermsOfServiceClick()
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerPathUtility.getTermsURL(getContext()))));
    }

    protected void onPrivacyPolicyClick()
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerPathUtility.getPrivacyPolicyURL(getContext()))));
    }

    /**
     * Casts the host unconditionally; hosting this fragment in an activity that is not a
     * SideMenuActivity throws ClassCastException.
     */
    final void onLogOutClick(boolean notifyServer)
    {
        ((SideMenuActivity)getActivity()).onLogoutClick(notifyServer);
    }

    private void onDeleteAccountClick() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.delete_account)
                .setMessage(R.string.delete_account_message)
                .setPositiveButton(R.string.delete_account, (dialog, which) ->
                        new BackgroundLoader<>(getContext(), new SimpleBackgroundTask<Void>() {
                            @Override
                            public void onLoadStart()
                            {
                                super.onLoadStart();
                                // The overlay is shown before the request starts and hidden again
                                // in onLoadEnd.
                                progressView.show();
                            }

                            @Override
                            public Void onLoadExecute() throws Exception
                            {
                                // A failing call throws here, so onLoadSuccess and the logout are
                                // skipped.
                                api.callVoid(Service::deleteUser);
                                return null;
                            }

                            @Override
                            public void onLoadSuccess(Void loadResult)
                            {
                                super.onLoadSuccess(loadResult);
                                // Passes false because the deleteUser call above has already
                                // succeeded on the server.
                                onLogOutClick(false);
                            }

                            @Override
                            public void onLoadEnd(Context context)
                            {
                                super.onLoadEnd(context);

                                // The loader can finish after the fragment is detached, when its
                                // view is no longer usable.
                                if(isAdded())
                                {
                                    progressView.hide();
                                }
                            }
                        }).start()
                )
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    //endregion
}
