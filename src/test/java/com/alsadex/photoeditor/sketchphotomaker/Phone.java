/*
 * Test helpers that act for the camera and the device. photo writes a known two-colour JPEG.
 * runUntil keeps drawing the window and running the main looper until a condition holds or a limit
 * is hit.
 */
package com.alsadex.photoeditor.sketchphotomaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** What the tests do as the phone and its user: make a photo, let the screen draw and run until done. */
public class Phone {

    /** A JPEG whose left half is red and right half blue. */
    public static File photo(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        // The clip limits drawColor to the left half; with an odd width the blue side gets the
        // extra column, since width/2 truncates.
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 still loses a little to JPEG, which is why the colour checks use a
            // tolerance.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Draws the screen and runs its main looper and background work until done holds. */
    public static void runUntil(Activity activity, BooleanSupplier done) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // At most 500 passes with 10 ms sleeps, so at least five seconds pass before the final
        // assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            decor.draw(new Canvas(screen));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
