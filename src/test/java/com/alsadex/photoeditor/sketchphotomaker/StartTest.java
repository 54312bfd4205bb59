/*
 * Robolectric tests cover how the app starts: the Application singleton, a picked photo being
 * copied into app storage and handed to the sketch screen, and a cancelled pick. askForImage
 * clicks the start screen, checks that the click asks for an image, and returns that request. Each
 * test then feeds a result back through the shadow activity. The outcome is read from MyApp fields
 * such as selectedImageUri.
 */
package com.alsadex.photoeditor.sketchphotomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.alsadex.photoeditor.sketchphotomaker.activity.Activity_Sketchpply;
import com.alsadex.photoeditor.sketchphotomaker.activity.Activity_Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Robolectric builds a fresh Application for each test, so the null check on selectedImageUri
     * sees only the current test's state.
     */
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    @Test
    public void appStartsWithItsAdAndTimer() {
        assertSame(app, MyApp.getInstance());
        assertNotNull(app.myFullpagead);
        assertEquals("true", app.getTimer());
    }

    @Test
    public void pickedPhotoIsCopiedAndOpensTheSketchScreen() throws Exception {
        // The picked file sits in the cache directory, so the parent check below tells the copy
        // apart from the original.
        File picked = Phone.photo(new File(app.getCacheDir(), "picked.jpg"), 400, 300);
        Activity_Start start = Robolectric.buildActivity(Activity_Start.class).setup().get();
        Intent pick = askForImage(start);

        // Passing the same pick intent matches the request code used by startActivityForResult, so
        // onActivityResult receives this result.
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        File copy = new File(app.selectedImageUri.getPath());
        assertEquals(app.getFilesDir(), copy.getParentFile());
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(copy.toPath()));
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(Activity_Sketchpply.class.getName(), opened.getComponent().getClassName());
        Activity_Sketchpply sketch = Robolectric.buildActivity(Activity_Sketchpply.class, opened).setup().get();
        Phone.runUntil(sketch, () -> !sketch.filters.isEmpty());
        assertEquals(copy.getPath(), sketch.mCurrentPhotoPath);
    }

    @Test
    public void cancelledPickOpensNothing() {
        Activity_Start start = Robolectric.buildActivity(Activity_Start.class).setup().get();
        Intent pick = askForImage(start);

        shadowOf(start).receiveResult(pick, Activity.RESULT_CANCELED, null);

        assertNull(app.selectedImageUri);
        // Every started activity is drained: a cancel may reopen the picker, but any other screen
        // fails the test.
        for (Intent next; (next = shadowOf(start).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_GET_CONTENT, next.getAction());
        }
    }

    private static Intent askForImage(Activity_Start start) {
        ViewGroup content = start.findViewById(android.R.id.content);
        // Only the first child of the content root is clicked, so the layout's root view must be
        // what opens the picker.
        content.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        return pick.intent;
    }
}
