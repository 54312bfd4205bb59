/*
 * Exercises the sketch screen end to end: loading the photo, the two-entry filter strip, applying
 * the pencil and colour filters, the strength bar and swipe blend, saving, and the back dialog.
 * open writes a photo that is red on the left and blue on the right, starts Activity_Sketchpply
 * with its path under "image", and polls until filters fills. apply clears filteredBitmap, taps a
 * filter row and polls until a new result is set. The tests read the activity's public fields
 * directly.
 */
package com.alsadex.photoeditor.sketchphotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alsadex.photoeditor.sketchphotomaker.activity.Activity_Output;
import com.alsadex.photoeditor.sketchphotomaker.activity.Activity_Sketchpply;
import com.alsadex.photoeditor.sketchphotomaker.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SketchTest {
    /**
     * Row positions in the filter strip.
     */
    private static final int PENCIL = 0, COLOR = 1;
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    private Activity_Sketchpply open(int width, int height) throws Exception {
        File photo = Phone.photo(new File(app.getFilesDir(), "photo.jpg"), width, height);
        Intent intent = new Intent(app, Activity_Sketchpply.class).putExtra("image", photo.getPath());
        Activity_Sketchpply sketch = Robolectric.buildActivity(Activity_Sketchpply.class, intent).setup().get();
        Phone.runUntil(sketch, () -> !sketch.filters.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return sketch;
    }

    private Activity_Sketchpply.FilterAdapter.FilterHolder row(Activity_Sketchpply sketch, int position) {
        return (Activity_Sketchpply.FilterAdapter.FilterHolder) sketch.rvFilter.findViewHolderForAdapterPosition(position);
    }

    private Bitmap apply(Activity_Sketchpply sketch, int position) throws Exception {
        // This is cleared first so the poll waits for this run's result instead of returning the
        // previous one at once.
        sketch.filteredBitmap = null;
        row(sketch, position).itemView.performClick();
        // Checked right after the tap: the dialog must already be showing before any result
        // arrives.
        assertTrue(sketch.progressDialog.isShowing());
        Phone.runUntil(sketch, () -> sketch.filteredBitmap != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return sketch.filteredBitmap;
    }

    private static void assertColor(int expected, int actual) {
        // Up to 8 per channel is allowed, to absorb JPEG loss and scaling error.
        assertEquals(Color.red(expected), Color.red(actual), 8);
        assertEquals(Color.green(expected), Color.green(actual), 8);
        assertEquals(Color.blue(expected), Color.blue(actual), 8);
    }

    @Test
    public void photoShowsAndFilterStripFills() throws Exception {
        Activity_Sketchpply sketch = open(800, 600);

        assertTrue(sketch.preView.isImageLoaded());
        // getSWidth reports the source photo's full width, 800.
        assertEquals(800, sketch.preView.getSWidth());
        assertEquals(2, sketch.filters.size());
        assertEquals("color", sketch.filters.get(COLOR).colorMode);
        assertSame(sketch.filters.get(PENCIL).thumbnail,
                ((BitmapDrawable) row(sketch, PENCIL).thumbnailView.getDrawable()).getBitmap());
        assertEquals(200, sketch.filters.get(PENCIL).thumbnail.getWidth());
    }

    @Test
    public void oneChannelFilterGivesGreyAndMarksItsRow() throws Exception {
        Activity_Sketchpply sketch = open(800, 600);

        Bitmap result = apply(sketch, PENCIL);

        assertFalse(sketch.progressDialog.isShowing());
        // An 800×600 photo comes back as 1280×960, a scale of 1.6 on both sides, so the aspect
        // ratio is kept.
        assertEquals(1280, result.getWidth());
        assertEquals(960, result.getHeight());
        // Luma of the red and the blue half.
        assertColor(Color.rgb(76, 76, 76), result.getPixel(300, 480));
        assertColor(Color.rgb(29, 29, 29), result.getPixel(980, 480));
        // The view shows the blend, not the raw filter output.
        assertSame(sketch.alphaBlendedBitmap, ((BitmapDrawable) sketch.pictureView.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, sketch.seekBar.getVisibility());
        assertEquals(View.VISIBLE, sketch.ivBtnSave.getVisibility());
        assertEquals(View.VISIBLE, row(sketch, PENCIL).selectedOverlay.getVisibility());
        assertEquals(View.GONE, row(sketch, COLOR).selectedOverlay.getVisibility());
        // After a filter is applied, its row no longer shows the original thumbnail bitmap.
        assertNotSame(sketch.filters.get(PENCIL).thumbnail,
                ((BitmapDrawable) row(sketch, PENCIL).thumbnailView.getDrawable()).getBitmap());
    }

    @Test
    public void colourFilterKeepsColoursAndComesFromTheCacheTheSecondTime() throws Exception {
        Activity_Sketchpply sketch = open(800, 600);

        Bitmap first = apply(sketch, COLOR);
        assertColor(Color.RED, first.getPixel(300, 480));
        assertColor(Color.BLUE, first.getPixel(980, 480));
        apply(sketch, PENCIL);

        // assertSame needs the identical object, so the third colour run must reuse the first
        // result instead of computing a new one. The pencil run in between shows the result
        // survives another filter.
        assertSame(first, apply(sketch, COLOR));
    }

    @Test
    public void portraitPhotoTurnsForTheModelAndComesBackAtItsSize() throws Exception {
        Activity_Sketchpply sketch = open(600, 800);

        Bitmap result = apply(sketch, COLOR);

        // A 600×800 photo yields 960×1280: portrait stays portrait, the red half stays on the left
        // at x 240, and blue stays at x 720.
        assertEquals(960, result.getWidth());
        assertEquals(1280, result.getHeight());
        assertColor(Color.RED, result.getPixel(240, 640));
        assertColor(Color.BLUE, result.getPixel(720, 640));
    }

    @Test
    public void strengthBarAndSwipeBlendOverThePhoto() throws Exception {
        Activity_Sketchpply sketch = open(800, 600);
        apply(sketch, PENCIL);

        sketch.seekBar.setProgress(0);
        // Progress 0 shows the photo alone.
        assertColor(Color.RED, sketch.alphaBlendedBitmap.getPixel(300, 480));
        sketch.seekBar.setProgress(128);
        // With weight 128/255≈0.502 on the grey 76: red is 255×0.498+76×0.502≈165, and green and
        // blue are 76×0.502≈38.
        assertColor(Color.rgb(165, 38, 38), sketch.alphaBlendedBitmap.getPixel(300, 480));

        long down = SystemClock.uptimeMillis();
        // The finger goes down at x 100, then moves right to 130 and 190; these rightward moves
        // raise the strength from 128 to 158.
        sketch.pictureView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 300, 0));
        sketch.pictureView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 130, 300, 0));
        sketch.pictureView.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 190, 300, 0));
        // The label shows only while the swipe lasts; ACTION_UP hides it again.
        assertEquals(View.VISIBLE, sketch.mixedText.getVisibility());
        assertEquals(158, sketch.seekBar.getProgress());
        assertEquals("61%", sketch.mixedText.getText().toString());
        sketch.pictureView.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, 190, 300, 0));
        assertEquals(View.GONE, sketch.mixedText.getVisibility());
    }

    @Test
    public void photoThatNoLongerLoadsStartsNoFilter() throws Exception {
        Activity_Sketchpply sketch = open(800, 600);
        // Deleting the photo after the screen has loaded makes the filter tap fail when it reads
        // the file again.
        new File(app.getFilesDir(), "photo.jpg").delete();

        row(sketch, PENCIL).itemView.performClick();

        assertEquals("Fail to load image", ShadowToast.getTextOfLatestToast());
        // The failure shows before the progress dialog is ever created, so the field stays null.
        assertNull(sketch.progressDialog);
    }

    @Test
    public void saveWritesTheNamedJpegAndOpensTheOutputScreen() throws Exception {
        Activity_Sketchpply sketch = open(800, 600);
        apply(sketch, PENCIL);

        sketch.ivBtnSave.performClick();

        Intent next = shadowOf(sketch).getNextStartedActivity();
        assertEquals(Activity_Output.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("file"));
        assertEquals(Util.getPictureHomeDir(), saved.getParentFile());
        // The name is the source name, then -pencil-v1-t, digits, and .jpg.
        assertTrue(saved.getName(), saved.getName().matches("photo\\.jpg-pencil-v1-t\\d+\\.jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap written = BitmapFactory.decodeFile(saved.getPath(), options);
        // outMimeType confirms JPEG content, not only the extension.
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(1280, written.getWidth());
        assertEquals("Image saved into " + Util.getPictureHomeDir(), ShadowToast.getTextOfLatestToast());
        // Saving also closes the sketch screen.
        assertTrue(sketch.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        Activity_Sketchpply sketch = open(800, 600);

        sketch.ivBtnBack.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // no_exit only dismisses the dialog and keeps the screen open; yes_exit finishes it.
        dialog.findViewById(R.id.no_exit).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(sketch.isFinishing());

        sketch.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_exit).performClick();
        assertTrue(sketch.isFinishing());
    }
}
