/*
 * Shows a map, centres it on a passed-in user position or a default spot, and overlays GeoJSON
 * zones from the loaded app root. init shows the progress overlay and asks the map fragment for
 * its map after a 200 ms delay; onMapReady stores the map, checks location permission, moves the
 * camera, starts loading the layer and hides the overlay. Clicking a feature reads its ticket type
 * id list, keeps the matching ticket types from the app root and shows them in a dialog. Picking
 * one returns it to the caller as RESULT_OK and finishes the activity.
 */
package no.syrorix.skanpark.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.data.Feature;
import com.google.maps.android.data.Layer;
import com.google.maps.android.data.geojson.GeoJsonLayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.GsonSingleton;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.dialog.TicketTypeDialogFragment;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.model.TicketType;
import no.syrorix.skanpark.network.API;

import org.json.JSONObject;

public class MapActivity extends AppActivity implements OnMapReadyCallback, Layer.OnFeatureClickListener, TicketTypeDialogFragment.OnTicketTypeSelectedListener {

    protected ProgressOverlayView progressView;

    protected LatLng userPosition;


    private static final String MAP_TICKET_TYPES_FRAGMENT_TAG = "map_ticket_types";

    private static final int PERMISSION_REQUEST_CODE_FINE_LOCATION = 0;

    /**
     * Start position used when no userPosition was supplied, paired with ZOOM_LEVEL_DEFAULT.
     */
    public static final LatLng DEFAULT_MAP_START_LOCATION = new LatLng(59.904725, 10.7353887);
    private static final float ZOOM_LEVEL_DEFAULT = 12.0f;
    private static final float ZOOM_LEVEL_USER_LOCATION = 16.0f;

    protected SupportMapFragment mapFragment;

    protected API api;

    private GoogleMap map;

    protected void init() {
        progressView.show();
        // The Handler posts to the looper of the thread calling init, and this activity receives
        // the map through onMapReady.
        new Handler().postDelayed(() -> mapFragment.getMapAsync(this), 200);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first because onFineLocationPermissionGranted and the GeoJSON layer both use this
        // field.
        map = googleMap;

        requestFineLocationPermission();
        // Example: userPosition null gives DEFAULT_MAP_START_LOCATION at zoom 12; a supplied
        // position gives that point at zoom 16.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(userPosition != null ? userPosition : DEFAULT_MAP_START_LOCATION,
                userPosition != null ? ZOOM_LEVEL_USER_LOCATION : ZOOM_LEVEL_DEFAULT));
        loadJson();
        // loadJson only starts the load, so the overlay is hidden before the layer is added.
        progressView.hide();
    }

    private void loadJson() {
        new BackgroundLoader<>(this, new SimpleBackgroundTask<JSONObject>() {
            @Override
            public JSONObject onLoadExecute() throws Exception {
                // Converts the root's GeoJSON into a JSONObject for GeoJsonLayer; onLoadSuccess
                // receives this value.
                return app.getRoot().getGeoJSON().toJSON();
            }

            @Override
            public void onLoadSuccess(JSONObject jsonObject) {
                super.onLoadSuccess(jsonObject);
                GeoJsonLayer layer = new GeoJsonLayer(map, jsonObject);
                // Feature clicks come back to onFeatureClick in this activity.
                layer.setOnFeatureClickListener(MapActivity.this);
                layer.addLayerToMap();
            }
        }).start();
    }

    private void requestFineLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            onFineLocationPermissionGranted();
        }
        else {
            // The answer arrives in onRequestPermissionsResult under
            // PERMISSION_REQUEST_CODE_FINE_LOCATION.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_REQUEST_CODE_FINE_LOCATION
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_FINE_LOCATION:
                // Checks each returned permission by name; a denial does nothing, so the map
                // simply shows no user location.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            onFineLocationPermissionGranted();
                        }
                    }
                }
                break;
            default:
                // Any other request code goes to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void onFineLocationPermissionGranted() {
        // Reached only after the permission check or grant above, which is what enabling the
        // my-location layer requires.
        map.setMyLocationEnabled(true);
    }

    @Override
    public void onFeatureClick(Feature feature) {
        Type type = new TypeToken<List<Integer>>() {
        }.getType();
        // The tickettypeIds property holds a JSON array as text, e.g. "[3,7]", which Gson turns
        // into the List [3, 7].
        displayTariffSelection(GsonSingleton.getInstance().fromJson(feature.getProperty("tickettypeIds"), type));
    }

    private void displayTariffSelection(List<Integer> ticketTypeIds) {
        List<TicketType> ticketTypes = new ArrayList<>();
        // Keeps, in root order, the ticket types whose id is in the clicked feature's list.
        try {
            for (TicketType ticketType : app.getRoot().getTicketTypes()) {
                if (ticketTypeIds.contains(ticketType.getTicketTypeId())) {
                    ticketTypes.add(ticketType);
                }
            }
        } catch (RootNotLoadedException e) {
            // Silently fail
        }

        // Example: ids [3, 7] with only type 3 in the root shows a dialog with one entry; no
        // matches, or an unloaded root, shows nothing.
        if (ticketTypes.size() > 0) {
            TicketTypeDialogFragment.newInstance(ticketTypes)
                    .setListener(this)
                    .show(getSupportFragmentManager(), MAP_TICKET_TYPES_FRAGMENT_TAG);
        }
    }

    @Override
    public void onTicketTypeSelected(TicketType ticketType) {
        Intent intent = new Intent();
        // Uses TicketTypeListActivity's extra key so the caller can read the result the same way
        // from either screen.
        intent.putExtra(TicketTypeListActivity.EXTRA_SELECTED_TICKET_TYPE, ticketType);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
