/*
 * Shows the credit cards held in the app's root object as a vertical list with a delete icon on
 * each row. Tapping a row opens an edit dialog, and the icon opens a confirmation dialog. Both
 * actions run a background task that sends the change, fetches the full card list again and stores
 * it in root. When the task ends, the list is rebuilt from root. init() needs listView and adapter
 * to be assigned first, and onResume refills the list each time the fragment returns.
 */
package no.syrorix.skanpark.fragment;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.architectureutils.adapter.ListItemAdapter;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.app.MyApplication;
import no.syrorix.skanpark.dialog.CreditCardDialogFragment;
import no.syrorix.skanpark.dialog.DialogFactory;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.interfaces.OnCustomDialogClick;
import no.syrorix.skanpark.model.CreditCard;
import no.syrorix.skanpark.network.Service;

public class CreditCardListFragment extends AppFragment {

    /**
     * Assigned from R.id.list when the view is created, and set back to null when the view is
     * destroyed, so it is only usable between those two points.
     */
    protected RecyclerView listView;

    /**
     * Must exist before init() runs, because init() attaches it to listView and registers both
     * click listeners on it.
     */
    protected ListItemAdapter adapter;

    /**
     * Sets up the list once the view exists: a vertical layout with dividers and the shared
     * adapter. A row tap is routed to editing and the extra icon to deletion; both casts assume
     * every item in the adapter is a CreditCard.
     */
    protected void init() {
        listView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));

        listView.addItemDecoration(new DividerItemDecoration(getContext(),
                LinearLayoutManager.VERTICAL));

        listView.setAdapter(adapter);

        listView.setNestedScrollingEnabled(false);

        adapter.setOnItemClickListener((position, view, listable) -> {
            onListItemClick((CreditCard) listable);
        });

        adapter.setonItemExtraClickListener((position, view, listable) -> {
            onListItemDelete((CreditCard) listable);
        }, R.drawable.ic_delete_black_24dp);
    }

    @Override
    public void onResume() {
        super.onResume();
        initAdapter();
    }

    /**
     * Refills the adapter from root. The clear happens before root is read, so if root is not
     * loaded the list is left empty rather than stale.
     */
    final void initAdapter() {
        try {
            adapter.clear();
            // A copy of root's card list is passed to the adapter rather than root's own list.
            adapter.addAll(new ArrayList<>(getApp().getRoot().getCreditCards()));
        } catch (RootNotLoadedException | NullPointerException ignore) {
            // Ignore
        }
    }

    private void onListItemClick(CreditCard creditCard) {
        editCard(creditCard);
    }

    /**
     * The dialog hands the edited card to the listener, which starts the PUT-then-reload task. The
     * dialog is shown in the child fragment manager under a fixed tag.
     */
    private void editCard(CreditCard creditCard) {
        CreditCardDialogFragment.newInstance(creditCard)
                .setListener(updatedCard -> new BackgroundLoader<>(getContext(),
                        new SimpleBackgroundTask<List<CreditCard>>() {
                            @Override
                            public List<CreditCard> onLoadExecute() throws Exception {
                                //replace old CreditCard with updated data
                                api.call(service ->
                                        service.putCreditCard(updatedCard.getCreditCardRest(),
                                                updatedCard.getCardId()));

                                // Fetched after the PUT has returned, so the list reflects the
                                // update the server just accepted.
                                return api.call(Service::getCreditCards);
                            }

                            @Override
                            public void onLoadSuccess(List<CreditCard> data) {
                                super.onLoadSuccess(data);

                                try {
                                    // If root is not loaded, the fetched list is only logged and
                                    // then dropped. The user may have left the page, so the app
                                    // is reached through api.
                                    ((MyApplication) api.getContext().getApplicationContext()).getRoot().setCreditCards(data);
                                } catch (RootNotLoadedException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoadEnd(Context context) {
                                super.onLoadEnd(context);
                                // Rebuilds the rows from root, which onLoadSuccess has just
                                // updated when the load succeeded.
                                initAdapter();
                            }
                        }).start()).show(getChildFragmentManager(), "edit_credit_card_dialog");
    }

    /**
     * Only the positive button of the confirmation dialog deletes anything; cancelling leaves both
     * the server and root untouched.
     */
    private void onListItemDelete(CreditCard creditCard) {
        DialogFactory.getDialog(getAppActivity(), new OnCustomDialogClick() {
            @Override
            public void onPositiveButtonClick() {
                new BackgroundLoader<>(getContext(),
                        new SimpleBackgroundTask<List<CreditCard>>() {
                            @Override
                            public List<CreditCard> onLoadExecute() throws Exception {
                                // The card is removed by its id, and the list is then reloaded and
                                // stored in root in the same way as after an edit.
                                api.callVoid(service -> service.deleteCreditcard(creditCard.getCardId()));
                                return api.call(Service::getCreditCards);
                            }

                            @Override
                            public void onLoadSuccess(List<CreditCard> data) {
                                super.onLoadSuccess(data);

                                try {
                                    ((MyApplication) api.getContext().getApplicationContext()).getRoot().setCreditCards(data);
                                } catch (RootNotLoadedException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoadEnd(Context context) {
                                super.onLoadEnd(context);
                                // The rows are rebuilt from root, so the deleted card disappears
                                // only after root has been updated with the fetched list.
                                initAdapter();
                            }
                        }).start();
            }

            @Override
            public void onNegativeButtonClick() {
                // Nothing to do
            }
        }, getString(R.string.creditcard_delete_conf_dialog_title),
                getString(R.string.creditcard_delete_conf_dialog_message),
                getString(R.string.delete), getString(R.string.cancel)).show();
    }
}
