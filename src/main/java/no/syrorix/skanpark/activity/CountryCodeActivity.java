/*
 * Lets the user pick a country from a list loaded through the API and returns the choice to the
 * caller as an activity result. The background load shows a progress overlay when it starts and
 * hides it when it ends, filling the adapter only on success. A tap on a row puts three of the
 * country's values into the result Intent under the keys declared here and finishes the screen.
 */
package no.syrorix.skanpark.activity;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.architectureutils.adapter.ListItemAdapter;
import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.android.architectureutils.model.Listable;
import no.syrorix.android.architectureutils.view.ListItemView;
import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.model.CountryCode;
import no.syrorix.skanpark.network.Service;

@EActivity(R.layout.activity_country_code_layout)
public class CountryCodeActivity extends AppActivity implements RecyclerViewAdapterBase.OnItemClickListener<Listable, ListItemView> {

    /**
     * The three keys below name the result extras set in onItemClick.
     */
    public static final String EXTRA_COUNTRY_CODE = "no.syrorix.skanpark.extra.COUNTRY_CODE";
    public static final String EXTRA_COUNTRY_NAME = "no.syrorix.skanpark.extra.COUNTRY_NAME";
    public static final String EXTRA_COUNTRY_ISO_CODE = "no.syrorix.skanpark.extra.COUNTRY_ISO_CODE";

    @Bean
    protected ListItemAdapter countryCodeAdapter;

    @ViewById(R.id.country_code_list_view)
    protected RecyclerView list;

    @ViewById
    protected ProgressOverlayView progressView;

    @AfterViews
    protected void init() {
        countryCodeAdapter.setOnItemClickListener(this);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        list.setAdapter(countryCodeAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The country list is fetched again on every resume and replaces the one shown, with the
        // overlay shown while the load runs.
        new BackgroundLoader<>(this, new SimpleBackgroundTask<List<CountryCode>>() {

            @Override
            public void onLoadStart() {
                super.onLoadStart();
                progressView.show();
            }

            @Override
            public List<CountryCode> onLoadExecute() throws Exception {
                // Runs off the main thread and fetches the list through the Service
                // getCountryCodes endpoint.
                return api.call(Service::getCountryCodes);
            }

            @Override
            public void onLoadSuccess(List<CountryCode> result) {
                super.onLoadSuccess(result);
                // Only a successful load clears the old list; after a failure the previous entries
                // stay on screen.
                countryCodeAdapter.clear();
                countryCodeAdapter.addAll(new ArrayList<>(result));
            }

            @Override
            public void onLoadEnd(Context context) {
                // Called when the load ends, so the overlay is hidden on failure as well as on
                // success.
                super.onLoadEnd(context);
                progressView.hide();
            }

        }).start();
    }

    @Override
    public void onItemClick(int position, ListItemView listItemView, Listable listable) {
        // Every item comes from the list of CountryCode objects added in onLoadSuccess, so the
        // cast holds.
        CountryCode countryCode = (CountryCode) listable;
        Intent result = new Intent();
        // getCode goes under the ISO code key and getCountryCode under the country code key.
        result.putExtra(EXTRA_COUNTRY_ISO_CODE, countryCode.getCode());
        result.putExtra(EXTRA_COUNTRY_CODE, countryCode.getCountryCode());
        result.putExtra(EXTRA_COUNTRY_NAME, countryCode.getCountryName());
        setResult(RESULT_OK, result);
        finish();
    }
}
