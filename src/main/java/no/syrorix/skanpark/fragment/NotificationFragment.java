/*
 * Shows two switches, automatic receipts and ticket expiry notifications, backed by the User
 * object in the app's root. Each resume binds both switches from that User and installs their
 * listeners. A change updates the User object, then a background task sends it with a PUT. If the
 * task fails, the flag is set back, and when the task ends both switches are rebound from root.
 * Turning on automatic receipts is refused while the user has no email. bind() swallows a root
 * that is not loaded and a null pointer.
 */
package no.syrorix.skanpark.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.model.User;
import no.syrorix.skanpark.view.ToggleListItemView;

/**
 * Two toggles for user settings. A change updates root's User object in place, PUTs it, sets it
 * back if the PUT fails, then rebinds both toggles from root.
 */
public class NotificationFragment extends AppFragment {

    /**
     * Both views are assigned from the layout when the view is created and set to null when it is
     * destroyed.
     */
    protected ToggleListItemView ticketExpirationView;

    protected ToggleListItemView autoReceiptView;

    @Override
    public void onResume() {
        super.onResume();
        bind();

        // Listeners are installed after the first bind(), so the values shown first come from
        // root.
        autoReceiptView.setToggleListener(isChecked -> {
            try {
                final User user = getApp().getRoot().getUser();
                // Only switching on is blocked; switching off is always sent to the server, even
                // when the email is empty.
                if (isChecked && TextUtils.isEmpty(user.getEmail())) {
                    Toast.makeText(getContext(), R.string.email_missing, Toast.LENGTH_SHORT).show();
                    bind(); // Reset user toggle state to false
                } else {
                    // The flag changes locally before the PUT and is set back if the PUT fails.
                    // The User the server returns is not stored, so bind() shows the local value.
                    user.setAutoReceipt(isChecked);
                    new BackgroundLoader<>(getContext(), new SimpleBackgroundTask<User>() {
                        @Override
                        public User onLoadExecute() throws Exception {
                            // The whole User object is sent, so any other local changes to it go
                            // to the server too.
                            return api.call(service -> service.putUser(user));
                        }

                        @Override
                        public void onLoadSuccess(User data) {
                            super.onLoadSuccess(data);
                        }

                        @Override
                        public void onLoadError(Context context, Exception e) {
                            super.onLoadError(context, e);
                            // Example: the switch is turned on, the flag becomes true and the PUT
                            // fails, so the flag is set to false and bind() in onLoadEnd shows the
                            // switch as off.
                            user.setAutoReceipt(!isChecked);
                        }

                        @Override
                        public void onLoadEnd(Context context) {
                            super.onLoadEnd(context);
                            bind();
                        }
                    }).start();
                }
            } catch (RootNotLoadedException e) {
                e.printStackTrace();
            }
        });

        // Unlike the receipt switch, this one has no precondition and always updates the flag and
        // sends the PUT.
        ticketExpirationView.setToggleListener(isChecked -> {
            try {
                final User user = getApp().getRoot().getUser();
                user.setExpiryNotification(isChecked);
                new BackgroundLoader<>(getContext(), new SimpleBackgroundTask<User>() {
                    @Override
                    public User onLoadExecute() throws Exception {
                        return api.call(service -> service.putUser(user));
                    }

                    @Override
                    public void onLoadError(Context context, Exception e) {
                        super.onLoadError(context, e);
                        user.setExpiryNotification(!isChecked);
                    }

                    @Override
                    public void onLoadEnd(Context context) {
                        super.onLoadEnd(context);
                        bind();
                    }
                }).start();
            } catch (RootNotLoadedException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * If the views are already null because the view was destroyed before a task ended, the
     * resulting NullPointerException is caught here and nothing is drawn.
     */
    final void bind() {
        try {
            final User user = getApp().getRoot().getUser();

            autoReceiptView.bind(getString(R.string.auto_receipt_item_name),
                    getString(R.string.email_needed_for_receipt), user.isAutoReceipt());

            // The integer resource is turned into a string before formatting, so the string
            // resource must contain a string placeholder.
            final String description = String.format(getString(R.string.notification_description),
                    "" + getResources().getInteger(R.integer.expiry_notification_timeout_in_min));

            ticketExpirationView.bind(getString(R.string.expiry_notification_item_name),
                    description, user.isExpiryNotification());
        } catch (RootNotLoadedException | NullPointerException np) {
            np.printStackTrace();
        }
    }
}
