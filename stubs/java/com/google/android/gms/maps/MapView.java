// Stand-in for Google Maps' MapView (com.google.android.gms:play-services-maps): a plain
// FrameLayout that owns one stand-in GoogleMap. It draws no map; it only hosts the info window
// a tapped marker opens, and tells its map when it first gets a size.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private GoogleMap mMap;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The lifecycle calls are forwarded by the activity; the stand-in has no state to keep.
    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    public void onLowMemory() {}

    public GoogleMap getMap() {
        // This is never null here, unlike the real getMap, which can return null.
        if (mMap == null) {
            mMap = new GoogleMap(this);
        }
        return mMap;
    }

    boolean hasSize() {
        return getWidth() > 0 && getHeight() > 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mMap != null && w > 0 && h > 0) {
            mMap.onMapSized();
        }
    }
}
