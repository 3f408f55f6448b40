/*
 * Shows the cars cached in the app's root resource; tapping a car opens an edit dialog, and the
 * row's extra icon deletes the car after a confirmation. initAdapter refills the adapter from the
 * root on each onResume and after every edit or delete. An edit sends the updated car and a delete
 * removes it; both then fetch the full car list and store it in the root before onLoadEnd rebuilds
 * the rows. init needs listView to be bound before it runs.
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
import no.syrorix.skanpark.dialog.CarDialogFragment;
import no.syrorix.skanpark.dialog.DialogFactory;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.interfaces.OnCustomDialogClick;
import no.syrorix.skanpark.model.Car;
import no.syrorix.skanpark.network.Service;

public class CarListFragment extends AppFragment {

    protected RecyclerView listView;
    protected ListItemAdapter adapter;

    protected void init() {
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        listView.setAdapter(adapter);
        // Nested scrolling is turned off for this RecyclerView.
        listView.setNestedScrollingEnabled(false);
        // The adapter hands back the row item as an Object, so it is cast to Car.
        adapter.setOnItemClickListener((position, view, car) ->
                onListItemClick((Car) car)
        );
        // The extra click is bound together with the delete icon drawable that the row shows for
        // it.
        adapter.setonItemExtraClickListener((position, view, car) ->
                        onListItemDelete((Car) car),
                R.drawable.ic_delete_black_24dp
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilling on resume picks up changes made to the root's car list while the fragment was
        // paused.
        initAdapter();
    }

    final void initAdapter() {
        try {
            // The adapter is cleared before the read, so if the root is not loaded or the fragment
            // is detached (getActivity is null), the exception is swallowed and the list stays
            // empty.
            adapter.clear();
            // The adapter gets a copy, so changes it makes do not touch the root's car list.
            adapter.addAll(new ArrayList<>(getApp().getRoot().getCars()));
        } catch (RootNotLoadedException | NullPointerException e) {}
    }

    private void onListItemClick(Car car) {
        String tag = "edit_car_dialog";
        CarDialogFragment
                .newInstance(car)
                .setListener(updatedCar -> new BackgroundLoader<>(getContext(), new SimpleBackgroundTask<List<Car>>() {

                    @Override
                    public List<Car> onLoadExecute() throws Exception {
                        api.call(service -> service.putCar(updatedCar.getCarRest(), updatedCar.getCarId()));
                        return api.call(Service::getCars);
                    }

                    @Override
                    public void onLoadSuccess(List<Car> carList) {
                        super.onLoadSuccess(carList);
                        try {
                            // The user may have left the page, so the app is reached through api.
                            ((MyApplication) api.getContext().getApplicationContext()).getRoot().setCars(carList);
                        } catch (RootNotLoadedException e) {
                            // A root that is not loaded only logs; the fetched list is dropped,
                            // and onLoadEnd still refreshes from whatever the root holds.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadEnd(Context context) {
                        super.onLoadEnd(context);
                        // If the fragment was detached meanwhile, getApp throws a
                        // NullPointerException, which initAdapter catches.
                        initAdapter();
                    }
                }).start())
                .show(getChildFragmentManager(), tag);
    }

    private void onListItemDelete(Car car) {
        DialogFactory.getDialog(getAppActivity(), new OnCustomDialogClick() {
            @Override
            public void onPositiveButtonClick() {
                new BackgroundLoader<>(getContext(), new SimpleBackgroundTask<List<Car>>() {

                    @Override
                    public List<Car> onLoadExecute() throws Exception {
                        // The delete result is not used; the car list fetched afterwards is what
                        // updates the root.
                        api.callVoid(service -> service.deleteCar(car.getCarId()));
                        return api.call(Service::getCars);
                    }

                    @Override
                    public void onLoadSuccess(List<Car> carList) {
                        super.onLoadSuccess(carList);
                        try {
                            // The user may have left the page, so the app is reached through api.
                            ((MyApplication) api.getContext().getApplicationContext()).getRoot().setCars(carList);
                        } catch (RootNotLoadedException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadEnd(Context context) {
                        super.onLoadEnd(context);
                        // The rows are rebuilt from the root even when the load failed, so the
                        // list shows the last cached cars.
                        initAdapter();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClick() {

            }
        }, getString(R.string.car_delete_conf_dialog_title), getString(R.string.car_delete_conf_dialog_message), getString(R.string.delete), getString(R.string.cancel)).show();
    }
}
