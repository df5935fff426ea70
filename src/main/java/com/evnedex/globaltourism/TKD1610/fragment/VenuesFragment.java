/*
 * Shows venues as pins on a satellite map in a tab, and opens a maps app at a pin when its info
 * window is tapped. The MapView is set up in onCreateView and gets the fragment's resume, pause,
 * destroy and low-memory calls passed on by hand. Each onResume resets alreadyZoomed and fetches;
 * onRecords rebuilds listData and the pins, and fits the camera once. The info-window adapter and
 * the click listener share listData and find a marker's venue by matching its position.
 */
package com.evnedex.globaltourism.TKD1610.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import org.json.JSONArray;

/**
 * Tab fragment showing the venues as map pins, as VenuesActivity does: camera fitted to the pins,
 * an info window with title and detail, and a geo: intent when that window is tapped.
 */
public class VenuesFragment extends BaseFragment {

    private GoogleMap map;
    private MapView mapView;
    /**
     * Reset on each resume so the first records after it fit the camera, while later records leave
     * the user's view alone.
     */
    private boolean alreadyZoomed;
    /**
     * Starts empty so the venue lookups have a list to scan before any records arrive.
     */
    private ArrayList<KPVenue> listData = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_venues, container, false);

        // Any failure in the map setup is swallowed and the layout is still returned; the
        // lifecycle calls below are wrapped the same way.
        try {
            mapView = (MapView) rootView.findViewById(R.id.fragment_venues_map);
            mapView.onCreate(savedInstanceState);
            map = mapView.getMap();
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.setMyLocationEnabled(true);
            map.setInfoWindowAdapter(infoWindowAdapter);
            map.setOnInfoWindowClickListener(onInfoWindowClickListener);
            // Prepares the maps classes such as BitmapDescriptorFactory, which onRecords uses for
            // the pin icons.
            MapsInitializer.initialize(getActivity());
        } catch (Exception ignored) {}

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        alreadyZoomed = false;
        fetchData();

        try {
            mapView.onResume();
        } catch (Exception ignored) {}
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            mapView.onPause();
        } catch (Exception ignored) {}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            mapView.onDestroy();
        } catch (Exception ignored) {}
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        try {
            mapView.onLowMemory();
        } catch (Exception ignored) {}
    }

    /**
     * Shows the vault at once, then the service's answer, which is vaulted only when it parses.
     */
    private void fetchData() {

        fetchRecords("https://venues.example/Service/fetch.php", "YOUR_SECRET", "KPVenue", "com.evnedex.globaltourism.TKD1610.PersistencyKeyVenues");
    }

    /**
     * Clears the map and adds one pin per venue, as VenuesActivity does, and fits the camera once
     * per resume.
     */
    @Override
    protected void onRecords(JSONArray jsons) {

        ArrayList<KPVenue> listTemp = new ArrayList<>();
        for (int i = 0; i < jsons.length(); i++) {
            KPVenue venue = KPVenue.venueFromJson(jsons.optJSONObject(i));
            if (venue != null) {
                listTemp.add(venue);
            }
        }
        listData = listTemp;

        // Clearing first keeps pins from piling up when records arrive again, for example the
        // vault and then the service answer.
        map.clear();
        for (KPVenue venue : listData) {
            LatLng position = positionOf(venue);
            // A venue whose position can't be built stays in listData but gets no pin.
            if (position != null) {
                map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin)));
            }
        }

        if (!alreadyZoomed) {
            alreadyZoomed = true;
            moveCamera();
        }
    }

    /**
     * Returns null instead of throwing when the coordinates can't be turned into doubles, so
     * callers skip that venue.
     */
    private LatLng positionOf(KPVenue venue) {
        try {
            return new LatLng((double) (venue.latProxy), (double) (venue.lonProxy));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the first venue whose coordinates equal the marker's; markers carry no venue link,
     * so two venues at the same spot both resolve to the first.
     */
    private KPVenue venueForMarker(Marker marker) {
        for (KPVenue venue : listData) {
            LatLng position = positionOf(venue);
            if (position != null && position.equals(marker.getPosition())) {
                return venue;
            }
        }
        return null;
    }

    /**
     * Waits for the first camera change, when the map has a size: one venue is zoomed to at level
     * 15, several are fitted from a view of Turkey; the listener then removes itself.
     */
    private void moveCamera() {

        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

                try {
                    if (listData.size() == 1) {
                        LatLng position = positionOf(listData.get(0));
                        if (position == null) {
                            // This early return skips the removal at the end, so the listener
                            // stays and the next camera change tries again.
                            return;
                        }
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
                    } else if (listData.size() > 1) {
                        // build() throws if no venue had a position; the catch logs it and the
                        // listener is still removed.
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (KPVenue venue : listData) {
                            LatLng position = positionOf(venue);
                            if (position != null) {
                                builder.include(position);
                            }
                        }
                        // Jumping to the fixed view first gives the animation a starting point;
                        // the camera then flies to the pins' bounds over 1440 ms with 240 px
                        // padding.
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(36, 27), new LatLng(42, 42)), 0));
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 240), 1440, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                map.setOnCameraChangeListener(null);
            }
        });
    }

    /**
     * Fills the whole info window from the baloon_map layout with the venue at the marker.
     */
    private GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            // A new view is made for each call; a marker with no matching venue gets the layout's
            // own texts.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.baloon_map, null);
            KPVenue venue = venueForMarker(marker);
            if (venue != null) {
                ((TextView) v.findViewById(R.id.baloon_map_title)).setText(venue.titleProxy);
                ((TextView) v.findViewById(R.id.baloon_map_subtitle)).setText(venue.detailProxy);
            }
            return v;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Never consulted, since getInfoWindow returns a view for every marker.
            return null;
        }
    };

    private GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // Tapping a window whose venue is no longer in listData does nothing.
            if (venueForMarker(marker) != null) {
                Double lat = marker.getPosition().latitude;
                Double lon = marker.getPosition().longitude;
                // The coordinates serve as both the centre and the query so the maps app marks the
                // spot, for example "geo:41.0,29.0?q=41.0,29.0".
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon)));
            }
        }
    };
}
