// Stand-in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps): keeps the map
// type, the camera position and the markers it is given, draws nothing, and shows the app's info
// window inside its MapView when a marker is tapped (see Marker.performClick, the stand-in's tap).
// Camera moves and animations take effect at once.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private boolean mCameraChangePending;
    private View mInfoWindow;

    GoogleMap(MapView mapView) {
        mMapView = mapView;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options) {
            @Override
            protected boolean onTap() {
                return openInfoWindow(this);
            }
        };
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Not in the real API: the markers added so far, in order, so a test can see the pins and
     * tap one with Marker.performClick().
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    /**
     * Removes every marker and any open info window.
     */
    public void clear() {
        mMarkers.clear();
        if (mInfoWindow != null) {
            mMapView.removeView(mInfoWindow);
            mInfoWindow = null;
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /**
     * The listener is called once with the current camera position: at once if the map view
     * already has a size, otherwise when it first gets one.
     */
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
        mCameraChangePending = listener != null;
        if (mMapView.hasSize()) {
            onMapSized();
        }
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        // Unlike real Maps, no move here calls the camera change listener; it fires only once, as
        // set up in setOnCameraChangeListener.
        mCameraPosition = update.apply(mMapView.getWidth(), mMapView.getHeight());
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    void onMapSized() {
        if (mCameraChangePending && mOnCameraChangeListener != null) {
            mCameraChangePending = false;
            mOnCameraChangeListener.onCameraChange(mCameraPosition);
        }
    }

    /**
     * Replaces any open info window with the adapter's view for this marker (getInfoWindow, else
     * getInfoContents), centred in the map view; tapping it calls the info window click listener.
     */
    private boolean openInfoWindow(final Marker marker) {
        if (mInfoWindow != null) {
            mMapView.removeView(mInfoWindow);
            mInfoWindow = null;
        }
        // With no adapter, no window opens here, whereas real Maps shows its default title and
        // snippet window.
        if (mInfoWindowAdapter == null) {
            return false;
        }
        View window = mInfoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            window = mInfoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            return false;
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        // This is a live view, where real Maps shows a rendered image, so its inner views here can
        // also take taps.
        mMapView.addView(window, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mInfoWindow = window;
        return true;
    }
}
