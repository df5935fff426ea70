// Stand-in for Google Maps' CameraUpdate (com.google.android.gms:play-services-maps): holds either
// a target with a zoom, or bounds with a padding, and works out the camera position it leads to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MIN_ZOOM = 0f;
    private static final float MAX_ZOOM = 21f;
    private static final double TILE_SIZE = 256d;

    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
        mBounds = null;
        mPadding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int padding) {
        mTarget = null;
        mZoom = 0f;
        mBounds = bounds;
        mPadding = padding;
    }

    /** The position this update moves to on a map view of the given size in pixels. */
    CameraPosition apply(int width, int height) {
        if (mBounds == null) {
            return new CameraPosition(mTarget, mZoom);
        }
        return new CameraPosition(mBounds.getCenter(), zoomToFit(width, height));
    }

    /** The largest zoom at which the bounds fit the view less the padding (256 px world tiles). */
    private float zoomToFit(int width, int height) {
        double spanX = (mBounds.northeast.longitude - mBounds.southwest.longitude) / 360d;
        double spanY = (mercatorY(mBounds.northeast.latitude) - mercatorY(mBounds.southwest.latitude)) / (2d * Math.PI);
        // An unsized view still gets a zoom here through the 1 px floor, whereas real Maps throws
        // for a bounds update before layout.
        double availableX = Math.max(1, width - 2 * mPadding);
        double availableY = Math.max(1, height - 2 * mPadding);
        double zoomX = spanX > 0 ? log2(availableX / (TILE_SIZE * spanX)) : MAX_ZOOM;
        double zoomY = spanY > 0 ? log2(availableY / (TILE_SIZE * spanY)) : MAX_ZOOM;
        float zoom = (float) Math.min(zoomX, zoomY);
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double mercatorY(double latitude) {
        double radians = Math.toRadians(Math.max(-85d, Math.min(85d, latitude)));
        return Math.log(Math.tan(Math.PI / 4d + radians / 2d));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2d);
    }
}
