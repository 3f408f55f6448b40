/*
 * Lists the user's cars from the loaded data root and returns the tapped one to the calling screen
 * as an activity result. The list is rebuilt on every resume, so cars added on the create-car
 * screen show up when the user comes back.
 */
package no.syrorix.skanpark.activity;

import android.content.Intent;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

import no.syrorix.android.architectureutils.adapter.ListItemAdapter;
import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.android.architectureutils.model.Listable;
import no.syrorix.android.architectureutils.view.ListItemView;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.model.Car;

@EActivity(R.layout.car_list_activity)
public class CarListActivity extends AppActivity implements RecyclerViewAdapterBase.OnItemClickListener<Listable, ListItemView> {

    /**
     * Key under which the chosen Car is put into the result Intent.
     */
    public static final String EXTRA_CAR = "no.syrorix.skanpark.extra.CAR";

    @ViewById
    protected RecyclerView carList;
    @Bean
    protected ListItemAdapter adapter;

    @AfterViews
    protected void init() {
        carList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        carList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        carList.setAdapter(adapter);
        // Turns off the list's own nested scrolling so that it scrolls together with its parent.
        carList.setNestedScrollingEnabled(false);
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The adapter is cleared before filling so that each resume replaces the list instead
            // of adding duplicates.
            adapter.clear();
            // If the root is not loaded, getRoot throws before anything is added, leaving the list
            // empty while AppActivity opens the splash screen.
            adapter.addAll(new ArrayList<Listable>(app.getRoot().getCars()));
        } catch (RootNotLoadedException e) { /* Already handled in AppActivity */ }
    }

    @Click(R.id.add_car)
    protected void onAddCarButtonClick() {
        CreateCarActivity_.intent(this).start();
    }


    @Override
    public void onItemClick(int position, ListItemView itemView, Listable item) {
        // The caller gets the Car as an extra with RESULT_OK, and the screen closes at once.
        Intent result = new Intent();
        result.putExtra(EXTRA_CAR, (Car)item);
        setResult(RESULT_OK, result);
        finish();
    }

}
