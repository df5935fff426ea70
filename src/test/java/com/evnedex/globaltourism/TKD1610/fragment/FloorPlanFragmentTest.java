/*
 * Hosts FloorPlanFragment in a bare FragmentActivity and checks that its TouchImageView shows a
 * 200 × 150 bitmap.
 */
package com.evnedex.globaltourism.TKD1610.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;

import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.view.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FloorPlanFragmentTest {

    @Test
    public void showsTheFloorPlanAssetInItsTouchImageView() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view can be found on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FloorPlanFragment()).commitNow();

        TouchImageView image = (TouchImageView) host.findViewById(R.id.fragment_floorplan_imageView);
        BitmapDrawable plan = (BitmapDrawable) image.getDrawable();
        // These are the pixel dimensions of the decoded floor plan image, so a different image
        // file would fail here.
        assertEquals(200, plan.getBitmap().getWidth());
        assertEquals(150, plan.getBitmap().getHeight());
    }
}
