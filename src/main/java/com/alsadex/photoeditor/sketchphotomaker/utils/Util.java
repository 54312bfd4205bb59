/*
 * Static helpers for the picture folder, bitmap scaling and JPEG saving. The folder comes from the
 * application's external files directory for pictures, and resizeAndCenterCropBitmap builds on
 * resizeBitmap.
 */
package com.alsadex.photoeditor.sketchphotomaker.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.alsadex.photoeditor.sketchphotomaker.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {

    /** The app's picture folder, where the sketches are saved; made when missing. */
    public static File getPictureHomeDir() {
        File dir = MyApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored; it is false when the folder already exists.
        dir.mkdirs();
        return dir;
    }

    public static String getPictureHome() {
        return getPictureHomeDir().getPath();
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // The last argument turns on filtering for smoother scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scales the short side to size and crops the middle square. */
    public static Bitmap resizeAndCenterCropBitmap(Bitmap bitmap, int size) {
        // Example: an 800×600 bitmap at size 200 gives a scale of 1/3, a 267×200 scaled copy, and
        // a crop starting at x 33, y 0.
        float scale = (float) size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap scaled = resizeBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
        return Bitmap.createBitmap(scaled, (scaled.getWidth() - size) / 2, (scaled.getHeight() - size) / 2, size, size);
    }

    /**
     * Writes the bitmap as a JPEG of the given quality. The caller passes itself when an
     * interstitial may show; the save button's handler has already run that gate.
     */
    public static void saveImage(Bitmap bitmap, String path, int quality, Activity activity) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // compress reports failure by returning false, and that result is not read. An
            // IOException from opening or closing the stream is only printed, so the caller is not
            // told whether the file was written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
