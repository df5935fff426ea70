package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.Idle;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.StubService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VenuesActivityTest {

    /**
     * Builds one venue record: the title fills Title.en, Detail.en (as "<title> detail") and
     * KP_Index ("v-<title>"), and the location is passed through as a raw "lat,lng" string, so
     * tests can feed malformed values such as "36.5" or "0,30.5".
     */
    private static String venue(String title, String location) {
        return "{\"Title\":{\"en\":\"" + title + "\"},\"Detail\":{\"en\":\"" + title + " detail\"},\"Location\":\""
                + location + "\",\"Address\":\"\",\"City\":\"\",\"Country\":\"\",\"CountryCode\":\"TR\","
                + "\"KP_Index\":\"v-" + title + "\",\"SearchTokens\":\"\",\"CreatedAt\":1,\"UpdatedAt\":2}";
    }

    /** Serves the venues, goes grid → Info → the map page, and waits for one pin per venue. */
    private static VenuesActivity openMap(int pins, String... venues) {
        // The answer is a JSON array of the given records joined by commas; with no venues it is
        // "[]".
        StubService.put("KPVenue", "[" + String.join(",", venues) + "]");
        CommonPagesActivity info = CommonPagesActivityTest.openInfo(1,
                CommonPagesActivityTest.page(1, "Map", "***MAP***", ""));
        Intent next = CommonPagesActivityTest.tap(info, 0);
        VenuesActivity activity = Robolectric.buildActivity(VenuesActivity.class, next).setup().get();
        // The expected count is the number of pins, not of venues: the second test passes three
        // venues and waits for one.
        Idle.until(() -> map(activity).getMarkers().size() == pins);
        return activity;
    }

    private static GoogleMap map(VenuesActivity activity) {
        return ((MapView) activity.findViewById(R.id.activity_venues_map)).getMap();
    }

    /** Taps the pin, then returns the info window it shows (the map view's last child). */
    private static View openWindow(VenuesActivity activity, Marker marker) {
        marker.performClick();
        MapView mapView = (MapView) activity.findViewById(R.id.activity_venues_map);
        return mapView.getChildAt(mapView.getChildCount() - 1);
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    @Test
    public void mapPageShowsPinsWhoseWindowNavigatesAndTheToggleSwitchesType() {
        VenuesActivity activity = openMap(2, venue("Centre", "36.5,30.5"), venue("Hotel", "41.5,29.5"));
        GoogleMap map = map(activity);
        assertEquals(new LatLng(36.5, 30.5), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(41.5, 29.5), map.getMarkers().get(1).getPosition());
        CameraPosition camera = map.getCameraPosition();
        // The expected centre is the midpoint of the two pins: (36.5 + 41.5) / 2 = 39.0 latitude
        // with a loose tolerance, and (30.5 + 29.5) / 2 = 30.0 longitude.
        assertEquals(39.0, camera.target.latitude, 0.5);
        assertEquals(30.0, camera.target.longitude, 0.01);

        View window = openWindow(activity, map.getMarkers().get(1));
        assertEquals("Hotel", text(window, R.id.baloon_map_title));
        assertEquals("Hotel detail", text(window, R.id.baloon_map_subtitle));
        window.performClick();
        Intent geo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // Clicking the window should open a geo URI that uses the tapped pin's coordinates both as
        // the point and as the query.
        assertEquals("geo:41.5,29.5?q=41.5,29.5", geo.getDataString());

        ImageView toggle = (ImageView) activity.findViewById(R.id.toolbar_right_map_toggle);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        // The map starts as satellite. The first tap switches it to normal and shows the hybrid
        // icon, and the second tap switches it back and shows the standard icon.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        toggle.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals(R.drawable.icon_bar_map_hybrid, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        toggle.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(R.drawable.icon_bar_map_standard, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSingleVenueIsZoomedTo15AndBadLocationsGetNoPin() {
        // "0,30.5" has a zero latitude and "36.5" has no longitude, so only Centre gets a pin.
        // With a single pin the camera centres on it at zoom 15.
        VenuesActivity activity = openMap(1, venue("Centre", "36.5,30.5"), venue("Nowhere", "0,30.5"),
                venue("Broken", "36.5"));
        CameraPosition camera = map(activity).getCameraPosition();
        assertEquals(new LatLng(36.5, 30.5), camera.target);
        assertEquals(15f, camera.zoom, 0f);
    }

    @Test
    public void windowsFindTheirVenueByExactPosition() {
        // First and Second share one position. Tapping the second marker still shows "First",
        // because the window finds its venue by the marker's exact position and the first matching
        // venue wins.
        VenuesActivity activity = openMap(3, venue("First", "36.5,30.5"), venue("Second", "36.5,30.5"),
                venue("Hotel", "41.5,29.5"));
        GoogleMap map = map(activity);
        assertEquals("First", text(openWindow(activity, map.getMarkers().get(1)), R.id.baloon_map_title));
        assertEquals("Hotel", text(openWindow(activity, map.getMarkers().get(2)), R.id.baloon_map_title));

        Marker stray = map.addMarker(new MarkerOptions().position(new LatLng(36.5000001, 30.5)));
        View window = openWindow(activity, stray);
        assertEquals("", text(window, R.id.baloon_map_title));
        window.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
