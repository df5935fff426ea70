/*
 * Robolectric test of the zoomable image screen, reached from the Info list through
 * CommonPagesActivityTest's helpers. openImage waits until the Glide request has either completed
 * or failed. touch feeds hand-built multi-pointer events straight into the view, and scale reads
 * the horizontal scale of the image matrix. Comparing scales before and after a pinch checks the
 * zoom ratio; a failing URL checks that the placeholder stays.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.Request;
import com.evnedex.globaltourism.TKD1610.Idle;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.StubService;
import com.evnedex.globaltourism.TKD1610.view.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TouchImageActivityTest {

    /** Goes grid → Info → an image page for the URL, and waits until Glide has finished with it. */
    private static TouchImageView openImage(String url, boolean fails) {
        CommonPagesActivity info = CommonPagesActivityTest.openInfo(1,
                CommonPagesActivityTest.page(1, "Plan", "***IMAGE***", url));
        Intent next = CommonPagesActivityTest.tap(info, 0);
        TouchImageActivity activity = Robolectric.buildActivity(TouchImageActivity.class, next).setup().get();
        assertEquals("Plan", ((TextView) activity.findViewById(R.id.toolbar_middle_title)).getText().toString());
        TouchImageView view = (TouchImageView) activity.findViewById(R.id.activity_touch_image_view);
        // Glide keeps the load's Request as the view's tag, which lets the test poll it for
        // completion or failure.
        Request request = (Request) view.getTag();
        Idle.until(() -> fails ? request.isFailed() : request.isComplete());
        return view;
    }

    /** Sends a touch event whose pointers all lie on the line y = 200 at the given x positions. */
    private static void touch(TouchImageView view, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids are 0 to n-1, matching their indexes in the event.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // The event goes straight to onTouchEvent, skipping dispatch. Every pointer uses precision
        // 1, and meta state, buttons, device, edges, source and flags are all 0.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static float scale(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void imagePageShowsTheServedImageAndAPinchZoomsIt() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 by 20 PNG. Its width of 40 is what the check below recognises.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        StubService.putFile("images/plan.png", png.toByteArray());

        TouchImageView view = openImage("https://api.example/images/plan.png", false);
        Drawable shown = view.getDrawable();
        // The shown drawable may be a cross-fade, in which case the loaded bitmap is layer 1.
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        assertEquals(40, ((GlideBitmapDrawable) shown).getBitmap().getWidth());

        float fitted = scale(view);
        touch(view, MotionEvent.ACTION_DOWN, 60);
        // The pointer index shift encodes the second pointer, index 1, in the action.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260);
        // The span becomes 240 (40 to 280). The zoom ratio is measured from this first move, not
        // from the 200 at pointer down.
        touch(view, MotionEvent.ACTION_MOVE, 40, 280);
        touch(view, MotionEvent.ACTION_MOVE, -40, 360);
        // At the second move the span is 400 (-40 to 360), so the scale grows by 400/240, about
        // 1.67.
        assertEquals(400f / 240f, scale(view) / fitted, 0.01f);
    }

    @Test
    public void aFailingImageKeepsThePlaceholder() {
        TouchImageView view = openImage("https://api.example/images/missing.png", true);
        // After the failed load, the view still shows the image_background drawable.
        assertEquals(R.drawable.image_background, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
