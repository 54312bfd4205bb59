/*
 * Drives the output screen through Robolectric: frame choice, the share buttons with and without a
 * frame, the back-button dialog, and the white-border crop. open writes a 400×300 sketch into the
 * picture folder under the sketch screen's naming and waits until the image view has a drawable.
 * chooseFrame taps a frame row, and uriOf builds the content URI the share intents must carry. The
 * tests reach into the activity's public fields, so renaming those fields breaks them.
 */
package com.alsadex.photoeditor.sketchphotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.alsadex.photoeditor.sketchphotomaker.activity.Activity_Output;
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
public class OutputTest {
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
    private File sketch;

    private Activity_Output open() throws Exception {
        sketch = Phone.photo(new File(Util.getPictureHome(), "photo.jpg-pencil-v1-t1.jpg"), 400, 300);
        Intent intent = new Intent(app, Activity_Output.class).putExtra("file", sketch.getPath());
        Activity_Output output = Robolectric.buildActivity(Activity_Output.class, intent).setup().get();
        // Setup alone does not leave a drawable in place, so the test draws and polls until one
        // appears.
        Phone.runUntil(output, () -> output.imageOutput.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return output;
    }

    private static void chooseFrame(Activity_Output output, int position) {
        output.backgroundsList.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Uri uriOf(File file) {
        // The authority is the package name plus ".provider", and the path is "root" followed by
        // the file's absolute path.
        return Uri.parse("content://" + app.getPackageName() + ".provider/root" + file.getAbsolutePath());
    }

    @Test
    public void frameLiesOverTheImageAndTheFirstChoiceRemovesIt() throws Exception {
        Activity_Output output = open();
        assertEquals(24, output.backgroundsAdapter.getItemCount());

        // Any row but 0 shows a frame sized to the image; row 0 hides it and puts frameState back
        // to 1.
        chooseFrame(output, 5);
        assertEquals(View.VISIBLE, output.frameView.getVisibility());
        assertNotNull(output.frameView.getBackground());
        assertEquals(output.imageOutput.getWidth(), output.frameView.getWidth());

        chooseFrame(output, 0);
        assertEquals(View.GONE, output.frameView.getVisibility());
        assertEquals(1, output.frameState);
    }

    @Test
    public void shareButtonsWithoutFrameSendTheFile() throws Exception {
        Activity_Output output = open();
        int[] buttons = {R.id.iv_Share_More, R.id.iv_whatsapp, R.id.iv_facebook, R.id.iv_instagram};
        // This array runs parallel to buttons. The first expects no target package and goes
        // through a chooser; the others address one app's package directly.
        String[] packages = {null, "com.whatsapp", "com.facebook.katana", "com.instagram.android"};
        for (int i = 0; i < buttons.length; i++) {
            output.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(output).getNextStartedActivity();
            if (i == 0) {
                assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            // Without a frame, every share carries the sketch file itself, not a new copy.
            assertEquals(uriOf(sketch), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // With "7", share gives a chooser wrapping ACTION_ATTACH_DATA with the sketch's URI as its
        // data.
        output.share("7");
        Intent setAs = shadowOf(output).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(uriOf(sketch), setAs.getData());

        // From here Robolectric throws ActivityNotFoundException for intents nothing resolves, so
        // the screen's not-installed branch runs.
        shadowOf(app).checkActivities(true);
        output.findViewById(R.id.iv_whatsapp).performClick();
        assertEquals("Whatsapp App not found.Please intsall it", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWithFrameSavesTheFramedPictureFirst() throws Exception {
        Activity_Output output = open();
        chooseFrame(output, 1);

        output.findViewById(R.id.iv_Share_More).performClick();

        File framed = new File(output.outputPath);
        assertTrue(framed.getName().matches("WithFrame_\\d+\\.jpg"));
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeFile(framed.getPath());
        assertEquals(output.imageOutput.getWidth(), saved.getWidth());
        assertNotEquals(Color.WHITE, saved.getPixel(2, saved.getHeight() / 2));
        // The framed file is also entered into MediaStore, as exactly one row in the external
        // images table.
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
        // The share goes through a chooser whose ACTION_SEND carries the framed file's URI, not
        // the sketch's.
        Intent sent = shadowOf(output).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(uriOf(framed), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(app).checkActivities(true);
        output.findViewById(R.id.iv_facebook).performClick();
        assertEquals("Facebook not installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWithFrameAsksToSaveAndWithoutFrameCloses() throws Exception {
        Activity_Output output = open();
        chooseFrame(output, 2);
        // With a frame, back opens a dialog. Its no_exit button saves the framed picture and
        // closes; yes_exit closes without saving and leaves outputPath null.
        output.findViewById(R.id.ivBtnBack).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.no_exit).performClick();
        assertTrue(new File(output.outputPath).exists());
        assertTrue(output.isFinishing());

        output = open();
        chooseFrame(output, 2);
        output.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_exit).performClick();
        assertNull(output.outputPath);
        assertTrue(output.isFinishing());

        output = open();
        // Without a frame, back closes at once, with no dialog to answer.
        output.onBackPressed();
        assertTrue(output.isFinishing());
    }

    @Test
    public void cropTrimsTheWhiteBorderAndKeepsTheContent() throws Exception {
        Activity_Output output = open();
        // The bitmap is 10×8 white with a black square at x 3–5, y 2–4 and one red pixel at (0,5).
        // The non-white box spans x 0–5 and y 2–5, so it is 6 wide and 4 high.
        Bitmap bitmap = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 3; x <= 5; x++) {
            for (int y = 2; y <= 4; y++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        bitmap.setPixel(0, 5, Color.RED);

        Bitmap cropped = output.cropBitmapToBoundingBox(bitmap, Color.WHITE);

        assertEquals(6, cropped.getWidth());
        assertEquals(4, cropped.getHeight());
        // Coordinates shift by the box corner (0,2): red at (0,5) lands at (0,3), and black at
        // (5,2) lands at (5,0).
        assertEquals(Color.RED, cropped.getPixel(0, 3));
        assertEquals(Color.BLACK, cropped.getPixel(5, 0));
    }
}
