package com.evnedex.globaltourism.TKD1610.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView that shows its image fitted to the view, zooms it with a pinch (1x to 4x) and pans
 * it with one finger while zoomed. The image is kept over the view with no gap, and centred along
 * a side where it is smaller than the view.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    /**
     * Zoom and pan applied on top of the fitted image.
     */
    private Matrix mZoom;
    /**
     * The total zoom, kept between MIN_SCALE and MAX_SCALE.
     */
    private float mScale = 1f;
    private float mLastX;
    private float mLastY;
    private ScaleGestureDetector mScaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mZoom = new Matrix();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // e.g. mScale 3.5 and factor 1.5 give 5.25, clamped to 4, so the step applied is 4
                // / 3.5.
                float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                // Scaling about the focus keeps the point between the fingers still.
                mZoom.postScale(scale / mScale, scale / mScale, detector.getFocusX(), detector.getFocusY());
                mScale = scale;
                updateMatrix();
                return true;
            }
        });
        // Without MATRIX, setImageMatrix has no effect.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set an image before mZoom exists.
        if (mZoom != null) {
            // A new image starts unzoomed and unpanned.
            mZoom.reset();
            mScale = 1f;
            updateMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is recomputed.
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current for the check below.
        mScaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Pointer 0 may be the finger going up, so the pan goes on from the one that stays.
        int index = (action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) ? 1 : 0;
        float x = event.getX(index);
        float y = event.getY(index);
        // Panning only happens while zoomed, with one finger, and not during a pinch.
        if (action == MotionEvent.ACTION_MOVE && mScale > MIN_SCALE
                && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
            mZoom.postTranslate(x - mLastX, y - mLastY);
            updateMatrix();
        }
        // Updated on every event, DOWN included, so the first MOVE measures from the touch point.
        mLastX = x;
        mLastY = y;
        // While zoomed the pan must not be taken by a scrolling parent.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(mScale > MIN_SCALE);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Fits the image to the view, applies the zoom, then moves it back over the view.
     */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // Nothing can be fitted until there is an image with a size and the view is laid out.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setRectToRect(image, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // The zoom is applied after the fit, so mZoom works in view coordinates.
        matrix.postConcat(mZoom);
        matrix.mapRect(image);
        float dx = keepInView(image.left, image.right, getWidth());
        float dy = keepInView(image.top, image.bottom, getHeight());
        // The correction goes into mZoom too, so the next pinch or pan starts from the corrected
        // place.
        mZoom.postTranslate(dx, dy);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /**
     * The shift that centres a side smaller than the view, or else closes a gap at either edge.
     */
    private static float keepInView(float start, float end, float size) {
        if (end - start <= size) {
            // e.g. view 1000 and image 0 to 600 gives (1000 - 0 - 600) / 2 = 200, moving the image
            // to 200 to 800.
            return (size - start - end) / 2f;
        }
        // The image is larger than the view here, so at most one edge can show a gap.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0f;
    }
}
