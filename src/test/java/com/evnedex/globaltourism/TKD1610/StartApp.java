/*
 * Builds the splash activity, reads the intent it queues, builds that screen with the same intent
 * and drains the main looper. It then prints the screen's class name and each visible non-empty
 * text in its view tree to standard output, renders the window's decor view into a PNG, and prints
 * the file's absolute path.
 */
package com.evnedex.globaltourism.TKD1610;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (stubs/start-app.sh), not a test: runs the launcher as the host does, through to
 * the screen it opens, prints that screen's text and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() runs create, start and resume, so the splash must have queued its next screen by
        // the time it returns; next is used without a null check.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        // The class is loaded by name from the intent's component, so whichever screen the splash
        // picks is the one built and printed.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        // Draining the main looper lets posted work settle before the tree is read and drawn.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + screen.getSimpleName());
        printText(decor);

        // The bitmap takes the decor view's laid-out width and height; with NATIVE graphics mode,
        // draw produces real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /**
     * Depth-first walk: the visibility check comes before the recursion, so a hidden or gone view
     * skips its whole subtree.
     */
    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
