/*
 * Shows the signed-in user's phone number, password and email as rows in a vertical list, built
 * from the user held in the application root. init configures the list and routes row clicks, and
 * every resume rebuilds the rows. Tapping the password row opens a dialog, sends the new password
 * to the server and then saves it in preferences. Tapping the email row opens a dialog whose
 * listener sends the edited user to the server, stores the reply in the root and rebuilds the
 * rows. The phone row has no click action.
 */
package no.syrorix.skanpark.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import no.syrorix.android.architectureutils.adapter.ListItemAdapter;
import no.syrorix.android.architectureutils.model.Listable;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.app.MyApplication;
import no.syrorix.skanpark.dialog.EmailDialogFragment;
import no.syrorix.skanpark.dialog.PasswordDialogFragment;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.interfaces.OnUserDataChangeListener;
import no.syrorix.skanpark.model.Password;
import no.syrorix.skanpark.model.User;

public class UserDataListFragment
    extends AppFragment
{

    protected RecyclerView listView;

    protected ListItemAdapter adapter;

    /**
     * Both listView and adapter must be set before this runs.
     */
    protected void init()
    {
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        listView.setAdapter(adapter);
        listView.setNestedScrollingEnabled(false);

        // The cast holds because bind only ever adds UserData items.
        adapter.setOnItemClickListener((position, view, listable) -> onListItemClick((UserData) listable));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        bind();
    }

    private void bind()
    {
        // Clearing first keeps repeated resumes from duplicating rows; if the root is not loaded
        // or has no user, the list stays empty.
        adapter.clear();

        try
        {
            User user = getApp().getRoot().getUser();

            if (user != null)
            {
                // Missing mobile data gives an empty subtitle instead of a failure.
                adapter.add(new UserData(UserDataType.PHONE_NUMBER, getString(R.string.phone_number), user.getMobileData() != null ? user.getMobileData().getNumber() : "", R.drawable.ic_phone_android_black_24dp));
                // The password itself is never shown; the subtitle is a fixed mask.
                adapter.add(new UserData(UserDataType.PASSWORD, getString(R.string.password), "**********", R.drawable.ic_lock_outline_black_24dp));
                adapter.add(new UserData(UserDataType.EMAIL, getString(R.string.profile_change_email), user.getEmail(), R.drawable.ic_mail_outline_black_24dp));
            }
        }
        catch (RootNotLoadedException e)
        {
            e.printStackTrace();
        }
    }

    private void onListItemClick(UserData data)
    {
        // PHONE_NUMBER matches no case, so tapping that row does nothing.
        switch (data.getId())
        {
            case PASSWORD:
                onPasswordClick();
                break;
            case EMAIL:
                onEmailClick();
                break;
        }
    }

    private void onPasswordClick()
    {
        PasswordDialogFragment.newInstance()
            .setListener((newPassword) -> new BackgroundLoader<>(getContext(), new SimpleBackgroundTask<String>(){
                @Override
                public String onLoadExecute() throws Exception
                {
                    api.callVoid(service -> service.putPasswordChange(new Password(newPassword)));
                    // Returns the password only after the server call has gone through, so
                    // preferences are updated with the value the server accepted.
                    return newPassword;
                }

                @Override
                public void onLoadSuccess(String result)
                {
                    super.onLoadSuccess(result);
                    prefs.edit()
                            .password()
                                .put(result)
                            .apply();

                    // The password is saved regardless; only the toast needs an attached fragment.
                    if(isAdded())
                    {
                        Toast.makeText(getAppActivity(), R.string.password_changed, Toast.LENGTH_LONG).show();
                    }
                }
            }).start())
            .show(getChildFragmentManager(), "change_password");
    }

    private void onEmailClick()
    {
        try
        {
            User user = getApp().getRoot().getUser();

            // Without a loaded user no dialog opens.
            if (user != null)
            {
                EmailDialogFragment.newInstance(user).setListener(userDataChangeListener).show(getChildFragmentManager(), "change_email");
            }
        }
        catch (RootNotLoadedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Listener handed to the email dialog; it reaches the server and the root through api, so its
     * work can complete after the screen is gone.
     */
    OnUserDataChangeListener userDataChangeListener = new OnUserDataChangeListener()
    {
        @Override
        public void onUserDataChange(User newUser)
        {
            new BackgroundLoader<>(getContext(), new SimpleBackgroundTask<User>(){
                @Override
                public User onLoadExecute() throws Exception
                {
                    // TextUtils.isEmpty treats null and an empty string alike, so clearing the
                    // email also sets autoReceipt to false on the user that is sent.
                    if(TextUtils.isEmpty(newUser.getEmail()))
                    {
                        newUser.setAutoReceipt(false);
                    }

                    // The user returned by the server, not newUser, is what gets stored below.
                    return api.call(service -> service.putUser(newUser));
                }

                @Override
                public void onLoadSuccess(User result)
                {
                    super.onLoadSuccess(result);

                    try
                    {
                        // The user may have left the page, so the app is reached through api.
                        ((MyApplication) api.getContext().getApplicationContext()).getRoot().setUser(result);
                    }
                    catch (RootNotLoadedException e)
                    {
                        e.printStackTrace();
                    }

                    // Rebinds from the updated root so the new email shows in its row.
                    if(isAdded())
                    {
                        bind();
                    }
                }
            }).start();
        }
    };

    //region INNER CLASSES

    public enum UserDataType
    {
        PHONE_NUMBER, PASSWORD, EMAIL,
    }

    /**
     * Non-static, so each item holds a reference to the fragment; the Context arguments of the
     * getters are ignored.
     */
    public class UserData
        implements Listable
    {

        private final UserDataType id;
        private final String title;
        private final String subTitle;
        private final int iconResourceId;

        public UserData(UserDataType id, String title, String subTitle, int iconResourceId)
        {
            this.id = id;
            this.title = title;
            this.subTitle = subTitle;
            this.iconResourceId = iconResourceId;
        }

        public UserDataType getId()
        {
            return this.id;
        }

        @Override
        public String getTitle(Context context)
        {
            return this.title;
        }

        @Override
        public String getSubTitle(Context context)
        {
            return this.subTitle;
        }

        @Override
        public int getIconResourceId(Context context)
        {
            return this.iconResourceId;
        }

    }

    //endregion
}
