/*
 * Lets the user choose a ticket type from two lists and returns the choice to the caller with
 * RESULT_OK. Both lists are rebuilt from the loaded root's ticket types. The first holds types
 * whose ids the GeoJSON lookup finds within MAXIMUM_DISTANCE_IN_METERS of lastLocation, and the
 * second holds all the rest. init() wires the views and runs the first fill, then asks for
 * location permission. Each location fix updates lastLocation and refills both lists, and the
 * search box filters both at once. Updates stop in onPause and restart in onResume when permission
 * is held.
 */
package no.syrorix.skanpark.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.android.architectureutils.model.Listable;
import no.syrorix.android.architectureutils.view.ListItemView;
import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.adapter.TicketTypeAdapter;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.model.TicketType;

/**
 * Provides ticket types hopefully nearby your location in a list and provides to pick a desired ticket type.
 */
public class TicketTypeListActivity extends AppActivity {

    /**
     * Used both for the nearby section header text and as the distance limit that bindAdapter
     * passes to the nearby lookup.
     */
    public static final int MAXIMUM_DISTANCE_IN_METERS = 30;
    /**
     * Key of the extra that carries the chosen TicketType back to the starting activity.
     */
    public static final String EXTRA_SELECTED_TICKET_TYPE = "no.syrorix.skanpark.extra.SELECTED_TICKET_TYPE";

    /**
     * TicketTypeListActivity_.onViewChanged assigns these views before it calls init(), so they
     * are null until the layout is set.
     */
    protected EditText searchView;
    protected RecyclerView nearbyListView;
    protected RecyclerView otherListView;
    protected ProgressOverlayView progressView;
    protected TextView nearbySectionHeader;

    /**
     * TicketTypeListActivity_.init_ assigns these adapters; init() attaches one to each list and
     * bindAdapter refills both.
     */
    protected TicketTypeAdapter nearbyAdapter;
    protected TicketTypeAdapter otherAdapter;

    private static final int PERMISSION_REQUEST_LOCATION = 1;
    /**
     * Must equal the literal 2 checked in TicketTypeListActivity_.onActivityResult, or map results
     * are not forwarded.
     */
    private static final int REQUEST_MAP_TICKET_TYPE = 2;

    // Running on last location, will both filter the nearby list and indicate the position on the map
    private LatLng lastLocation;
    /**
     * Created only after fine location permission is granted and null before that, which onPause
     * guards against.
     */
    private FusedLocationProviderClient locationClient;
    /**
     * Each update replaces lastLocation with the newest fix and rebuilds both lists around it.
     */
    private LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            lastLocation = new LatLng(
                    locationResult.getLastLocation().getLatitude(),
                    locationResult.getLastLocation().getLongitude()
            );
            bindAdapter();
        }
    };

    protected void init() {

        // Tapping a row in either list returns its ticket type immediately and closes this screen.
        RecyclerViewAdapterBase.OnItemClickListener<Listable, ListItemView> itemClickListener = (position, view, listable) -> setTicketTypeAndFinish((TicketType) listable);

        // The info icon only shows the tariff group detail text in a dialog; OK dismisses it and
        // leaves the selection untouched.
        RecyclerViewAdapterBase.OnItemClickListener<Listable, ListItemView> itemExtraClickListener = (position, view, listable) -> {
            TicketType ticketType = (TicketType) listable;
            new AlertDialog.Builder(TicketTypeListActivity.this)
                    .setTitle(ticketType.getName())
                    .setMessage(ticketType.getTariffGroup().getDetailInfo())
                    .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                    .show();
        };

        nearbySectionHeader.setText(getString(R.string.nearby_ticket_types, MAXIMUM_DISTANCE_IN_METERS));

        nearbyListView.setNestedScrollingEnabled(false);
        nearbyListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        nearbyListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        nearbyListView.setAdapter(nearbyAdapter);
        nearbyAdapter.setOnItemClickListener(itemClickListener);
        nearbyAdapter.setonItemExtraClickListener(itemExtraClickListener, R.drawable.ic_info_outline_black_24dp);

        // Same setup as the nearby list, so both lists share the click and info handlers.
        otherListView.setNestedScrollingEnabled(false);
        otherListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        otherListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        otherListView.setAdapter(otherAdapter);
        otherAdapter.setOnItemClickListener(itemClickListener);
        otherAdapter.setonItemExtraClickListener(itemExtraClickListener, R.drawable.ic_info_outline_black_24dp);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both adapters get the same trimmed query, so a search narrows both sections
                // together; typing " P1 " filters each by "P1".
                nearbyAdapter.filter(s.toString().trim());
                otherAdapter.filter(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The first fill runs before any fix exists, so lastLocation is still null here; the lists
        // are rebuilt as fixes arrive.
        bindAdapter();
        requestFineLocationPermission();
    }

    /**
     * Splits the root's ticket types into nearby and other. If the root holds 5 types and the
     * lookup returns the ids of 2 of them, nearby gets 2, other gets 3 and the log shows "5/2/3".
     */
    private void bindAdapter() {
        try {
            List<TicketType> all = app.getRoot().getTicketTypes();
            List<TicketType> nearby = new ArrayList<>();
            List<TicketType> other = new ArrayList<>(all);

            // lastLocation can be null here until the first location result has arrived.
            Set<Integer> nearbyFeatureCollectionTicketTypeIds = TicketType.getTicketTypeIdsFromNearbyFeatureCollection(app.getRoot().getGeoJSON(), lastLocation, MAXIMUM_DISTANCE_IN_METERS);

            // Find nearby items and remove them from "other"
            for (TicketType ticketType : all) {
                if (nearbyFeatureCollectionTicketTypeIds.contains(ticketType.getTicketTypeId()))
                    nearby.add(ticketType);
            }
            // removeAll drops every element of other that equals a nearby entry, so no type ends
            // up in both lists.
            other.removeAll(nearby);

            Log.d("All/nearby/other", all.size() + "/" + nearby.size() + "/" + other.size());

            // Each adapter is cleared and then given its own copy of the list, so later changes to
            // nearby or other do not reach it.
            nearbyAdapter.clear();
            nearbyAdapter.addAll(new ArrayList<>(nearby));

            otherAdapter.clear();
            otherAdapter.addAll(new ArrayList<>(other));

        } catch (RootNotLoadedException e) {
            // If the root is not loaded yet, the trace is printed and both adapters keep what they
            // already held.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Updates are restarted on every resume because onPause removes them; without permission
        // nothing is requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            onFineLocationPermissionGranted();
        }
    }

    private void setTicketTypeAndFinish(TicketType ticketType) {

        Intent intent = new Intent();
        intent.putExtra(EXTRA_SELECTED_TICKET_TYPE, ticketType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops location updates while paused so that no late fix rebuilds the lists of a paused
        // screen.
        if (locationClient != null && locationCallback != null)
            locationClient.removeLocationUpdates(locationCallback);
    }

    void requestFineLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            onFineLocationPermissionGranted();
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_LOCATION);
    }

    private void onFineLocationPermissionGranted() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // Asks for at most three fixes per request, so the lists are rebuilt no more than three
        // times per request.
        LocationRequest locationRequest = LocationRequest.create().setNumUpdates(3);
        locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            // grantResults can be empty when the request is interrupted; only a grant starts
            // updates, and a denial leaves lastLocation unset.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onFineLocationPermissionGranted();
            }
        }
    }

    protected void onMapActionButtonClick() {
        // Hands the map whatever lastLocation holds, which is null if no fix has arrived yet.
        MapActivity_.intent(this).
                userPosition(lastLocation).
                startForResult(REQUEST_MAP_TICKET_TYPE);
    }

    protected void onMapTicketTypeResult(int resultCode, Intent data) {
        // Forward the result to caller
        if (resultCode == RESULT_OK) {
            // The map's data intent is passed back unchanged as this screen's result; if the map
            // returns any other result, the list stays open.
            setResult(RESULT_OK, data);
            finish();
        }
    }

}
