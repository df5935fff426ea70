/*
 * Shows venues as pins on a Google map, fed first from a JSON array cached in shared preferences
 * and then from a network fetch. Each resume calls fetchData, which draws the cached copy through
 * prepareData and reloadMap, then sends a GET whose response, if it parses as a JSON array, is
 * cached and drawn again. reloadMap redraws every pin, installs the info-window adapter and tap
 * handler, and on the first load after a resume frames the camera through a one-shot camera
 * listener. Markers are tied back to venues only by exact coordinate equality, and a toolbar
 * button flips the map between satellite and normal types.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.factory.KPVenue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenuesActivity extends SingleInstanceActionBarActivity {

    private Context                        mContext;
    private GoogleMap                      mMap;
    private ImageView                      mMapToggle;
    /**
     * True while the satellite type is showing; onCreate starts the map and this flag in that
     * state, and the toggle listener flips them together.
     */
    private boolean                        mMapHybrid;
    /**
     * Cleared on every resume so only the first reloadMap after it reframes the camera; the later
     * reload, when the network result lands after the cached one, leaves the view where the user
     * put it.
     */
    private boolean                        mAlreadyZoomed;
    private MapView                        mMapView;
    /**
     * Every venue parsed from the latest JSON array, cached or fetched.
     */
    private ArrayList<KPVenue>             mList;
    /**
     * The venues currently pinned; venueForMarker and MarkerAdapter search this list, so it has to
     * match the markers on the map.
     */
    private ArrayList<KPVenue>             mFilteredList;
    private MarkerAdapter                  mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venues);
        setPageTitle(getString(R.string.Location));
        hideSearch();

        mContext = getApplicationContext();

        // Any failure in map setup is swallowed, so mMapView may be left null; the lifecycle
        // methods below each wrap their forwarding call in their own catch for that reason.
        try {
            mMapView = (MapView) findViewById(R.id.activity_venues_map);
            // MapView needs each activity lifecycle call passed on to it, starting with onCreate;
            // onResume, onPause, onDestroy and onLowMemory below forward theirs too.
            mMapView.onCreate(savedInstanceState);
            mMap = mMapView.getMap();
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.setMyLocationEnabled(true);
            mMapToggle = (ImageView) getToolbar().findViewById(R.id.toolbar_right_map_toggle);
            mMapToggle.setVisibility(View.VISIBLE);
            mMapToggle.setOnClickListener(onClickListener);
            mMapHybrid = true;
            MapsInitializer.initialize(this);
        } catch (Exception ignored) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        mAlreadyZoomed = false;
        // Data is reloaded every time the activity returns, with the zoom flag already cleared so
        // the new pins get framed.
        fetchData();

        try {
            mMapView.onResume();
        } catch (Exception ignored) {}
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            mMapView.onPause();
        } catch (Exception ignored) {}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            mMapView.onDestroy();
        } catch (Exception ignored) {}
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        try {
            mMapView.onLowMemory();
        } catch (Exception ignored) {}
    }

    /* PRIVATE METHODS */

    private void fetchData() {
        // Fresh lists each fetch, then the cached copy is drawn at once so pins show before the
        // network answers; with no usable cache prepareData gets null and leaves the map as it is.
        mList = new ArrayList<KPVenue>();
        mFilteredList = new ArrayList<KPVenue>();
        prepareData(fetchVault());

        RequestQueue queue = getRequestQueue();
        String url = "https://venues.example/Service/fetch.php";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONArray fetchedObjs = null;
                    try {
                        fetchedObjs = new JSONArray(response);
                    } catch (JSONException ignored) {}
                    // Only a body that parses as a JSON array is cached and drawn; anything else
                    // leaves the cached pins in place.
                    if (fetchedObjs != null) {
                        commitVault(response);
                        prepareData(fetchedObjs);
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors are only logged, so the cached venues stay on the map.
                    Log.v("rnfTag", String.valueOf(error.getLocalizedMessage()));
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Two extra headers go out with every GET: a secret value and the name of the
                // record class wanted.
                Map<String, String> params = new HashMap<String, String>();
                params.put("secret", "YOUR_SECRET");
                params.put("class", "KPVenue");
                return params;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Turns a JSON array into venues and redraws the map; a null array, as from an empty or
     * unreadable cache, changes nothing.
     */
    private void prepareData(JSONArray jsons) {
        if (jsons != null) {
            ArrayList<KPVenue> listTemp = new ArrayList<KPVenue>();
            for (int i = 0; i < jsons.length(); i++) {
                JSONObject json = null;
                try {
                    json = jsons.getJSONObject(i);
                } catch (JSONException ignored) {}
                // An element that is not an object leaves json null and is still passed on; only
                // non-null venues are kept, so an array of 5 with 1 rejected entry gives 4 pins.
                KPVenue venue = KPVenue.venueFromJson(json);
                if (venue != null) {
                    listTemp.add(venue);
                }
            }
            // mList is swapped in whole after the loop, never left half filled.
            mList = listTemp;
            reloadMap(null);
        }
    }

    /**
     * Redraws all pins from dataToLoad, or from the whole of mList when it is null, which is how
     * prepareData calls it.
     */
    private void reloadMap(ArrayList<KPVenue> dataToLoad) {
        if (dataToLoad != null) {
            mFilteredList = dataToLoad;
        } else {
            // With no filter given, the current list object is refilled in place rather than
            // replaced.
            mFilteredList.clear();
            mFilteredList.addAll(mList);
        }

        // The map is cleared before the pins are drawn again.
        mMap.clear();
        LatLng position;
        for (KPVenue venue : mFilteredList) {
            position = null;
            try {
                // If building a venue's position throws, the venue is logged and gets no pin.
                position = new LatLng((double) (venue.latProxy), (double) (venue.lonProxy));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (position != null) {
                mMap.addMarker(
                    new MarkerOptions()
                    .position(position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin))
                 );
            }
        }
        // A new adapter over the same filtered list, so balloons look up venues among exactly the
        // pins just drawn.
        mAdapter = new MarkerAdapter(this, mFilteredList);
        mMap.setInfoWindowAdapter(mAdapter);
        mMap.setOnInfoWindowClickListener(onInfoWindowClickListener);

        // The flag is set before moving the camera, so the second reload after a resume does not
        // reframe again.
        if (!mAlreadyZoomed) {
            mAlreadyZoomed = true;
            moveCamera();
        }
    }

    /**
     * Returns the first filtered venue whose rebuilt position equals the marker's exactly; two
     * venues at identical coordinates resolve to the first, and no match or no marker position
     * returns null.
     */
    private KPVenue venueForMarker(Marker marker) {
        KPVenue output = null;

        LatLng markerPosition = marker.getPosition();
        if (markerPosition != null) {
            LatLng entityPosition;
            for (KPVenue venue : mFilteredList) {
                entityPosition = null;
                try {
                    entityPosition = new LatLng((double) (venue.latProxy), (double) (venue.lonProxy));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (entityPosition != null && entityPosition.equals(markerPosition)) {
                    output = venue;
                    break;
                }
            }
        }
        return output;
    }

    private void moveCamera() {

        // Framing runs on the next camera change rather than right away, and the listener removes
        // itself at the end so it acts once.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

                // === TURKEY ===

                LatLng boxSW_Turkey = new LatLng(36, 27);
                LatLng boxNE_Turkey = new LatLng(42, 42);
                // Fixed starting frame from corner (36, 27) to corner (42, 42) in degrees, used as
                // the view the multi-pin animation starts from.
                LatLngBounds boxTurkey = new LatLngBounds(boxSW_Turkey, boxNE_Turkey);

                // === PERFORM CAMERA ACTIONS

                if (mFilteredList.size() == 1) {

                    LatLng position = null;
                    try {
                        position = new LatLng((double) (mFilteredList.get(0).latProxy), (double) (mFilteredList.get(0).lonProxy));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (position == null) {
                        return;
                    }

                    try {
                        // With exactly one venue the camera centres on it at zoom level 15 instead
                        // of fitting bounds.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (mFilteredList.size() > 1) {

                    // === FIND MARKER BOUNDS ===

                    LatLng position;
                    // Bounds grow to include every venue with a usable position; if none has one,
                    // build() throws and the catch below skips both camera moves.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (KPVenue venue : mFilteredList) {
                        position = null;
                        try {
                            position = new LatLng((double) (venue.latProxy), (double) (venue.lonProxy));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (position != null) {
                            builder.include(position);
                        }
                    }

                    try {
                        // The camera first snaps to the fixed box with no padding, then animates
                        // over 1440 ms to the pin bounds with 240 pixels of padding, so the motion
                        // always starts from the same view.
                        LatLngBounds bounds = builder.build();
                        final int padding = 240;
                        int duration = 1440;

                        // == SET INITIAL BOUNDS ==

                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boxTurkey, 0));

                        // === PERFORM CAMERA ANIMATION AFTER STARTING BOUNDS

                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding), duration, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mMap.setOnCameraChangeListener(null);
            }
        });
    }

    /**
     * Reads the cached JSON text; a missing or unparsable entry yields null, which prepareData
     * ignores.
     */
    private JSONArray fetchVault() {
        JSONArray objs = null;
        try {
            String vault = getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE).getString("com.evnedex.globaltourism.TKD1610.PersistencyKeyVenues","");
            objs = new JSONArray(vault);
        } catch (JSONException ignored) {}
        return objs;
    }

    /**
     * Caches a raw response body under the same key fetchVault reads; empty bodies are never
     * stored.
     */
    private void commitVault(String json) {
        if (!StringUtils.isEmpty(json)) {
            try {
                SharedPreferences prefs = getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE);
                // The old entry is removed synchronously with commit, then the new text is written
                // with apply, which saves in the background.
                prefs.edit().remove("com.evnedex.globaltourism.TKD1610.PersistencyKeyVenues").commit();
                prefs.edit().putString("com.evnedex.globaltourism.TKD1610.PersistencyKeyVenues", json).apply();
            } catch (Exception e) {
                Log.v("rnfTag", e.getLocalizedMessage());
            }
        }
    }

    /* LISTENERS */

    private GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {

        @Override
        public void onInfoWindowClick(Marker marker) {
            // A balloon tap only acts when the marker maps back to a venue in the filtered list.
            KPVenue venue = venueForMarker(marker);
            if (venue != null) {

                Double lat = marker.getPosition().latitude;
                Double lon = marker.getPosition().longitude;

                /* NAVIGATION */

                Intent navigation = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon));
                // Hands the marker's coordinates to an app that handles geo URIs; a marker at
                // 41.5, 29.25 builds geo:41.5,29.25?q=41.5,29.25, the q part asking for a pin at
                // that point.
                startActivity(navigation);
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap while satellite is showing switches to the normal map and sets the hybrid
            // icon; the next tap restores satellite with the standard icon.
            if (v == mMapToggle) {
                if (mMapHybrid) {
                    mMapToggle.setImageResource(R.drawable.icon_bar_map_hybrid);
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mMapHybrid = false;
                } else {
                    mMapToggle.setImageResource(R.drawable.icon_bar_map_standard);
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    mMapHybrid = true;
                }
            }
        }
    };

    /**
     * Supplies the whole balloon for each marker from the venue list it was given.
     */
    private class MarkerAdapter implements GoogleMap.InfoWindowAdapter {
        private LayoutInflater inflater;
        private ArrayList<KPVenue> venues;

        public MarkerAdapter(Context context, ArrayList<KPVenue> venues) {
            inflater = LayoutInflater.from(context);
            this.venues = venues;
        }

        @Override
        public View getInfoWindow(Marker marker) {

            // A fresh balloon is inflated per call; when the marker has no position it returns
            // null instead, and when a venue matches by exact coordinates its title and detail
            // text are filled in.
            View v = inflater.inflate(R.layout.baloon_map, null);
            if (marker != null) {

                LatLng markerPosition = null;
                markerPosition = marker.getPosition();
                if (markerPosition != null) {

                    /* LOOP THROUGH DATA, FIND THE DATASET WITH THE COORDINATES MATCHING THOSE OF THE MARKER. */

                    LatLng entityPosition;
                    for (KPVenue venue : venues) {
                        entityPosition = null;
                        try {
                            entityPosition = new LatLng((double) (venue.latProxy), (double) (venue.lonProxy));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (entityPosition != null) {
                            if (entityPosition.equals(markerPosition)) {
                                TextView title = (TextView) v.findViewById(R.id.baloon_map_title);
                                title.setText(venue.titleProxy);

                                TextView subtitle = (TextView) v.findViewById(R.id.baloon_map_subtitle);
                                subtitle.setText(venue.detailProxy);
                                return v;
                            }
                        }
                    }
                } else {
                    v = null;
                }
            }
            return v;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Returning null here lets the map use its default window whenever getInfoWindow
            // returns null.
            return null;
        }
    }

}
