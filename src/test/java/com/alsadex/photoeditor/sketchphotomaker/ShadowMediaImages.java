/*
 * Replaces MediaStore.Images.Media.getBitmap in tests with a real decode of the URI's stream.
 */
package com.alsadex.photoeditor.sketchphotomaker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/** Host configuration: decodes the URI as a phone does, where Robolectric's own shadow gives a blank bitmap. */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // A missing file makes openInputStream throw FileNotFoundException; data that
        // BitmapFactory cannot decode gives null.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
