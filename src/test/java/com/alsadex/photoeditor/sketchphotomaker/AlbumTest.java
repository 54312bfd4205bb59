/*
 * Checks the album screen. Reached from the output screen, it lists saved sketches newest first,
 * opens a tapped one back on the output screen, and shows nothing when the folder is empty.
 * openFromOutputScreen follows the real navigation, because Robolectric only records started
 * intents. The tests then read the adapter and the application's image list.
 */
package com.alsadex.photoeditor.sketchphotomaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alsadex.photoeditor.sketchphotomaker.activity.Activity_Output;
import com.alsadex.photoeditor.sketchphotomaker.activity.Activity_Sketchlist;
import com.alsadex.photoeditor.sketchphotomaker.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    private Activity_Sketchlist openFromOutputScreen(File shown) {
        Intent intent = new Intent(app, Activity_Output.class).putExtra("file", shown.getPath());
        Activity_Output output = Robolectric.buildActivity(Activity_Output.class, intent).setup().get();
        output.albumButton.performClick();
        // The recorded intent is then used to build the album activity, so the album starts with
        // whatever the output screen sent.
        Intent album = shadowOf(output).getNextStartedActivity();
        assertEquals(Activity_Sketchlist.class.getName(), album.getComponent().getClassName());
        Activity_Sketchlist list = Robolectric.buildActivity(Activity_Sketchlist.class, album).setup().get();
        // Lets work posted to the main looper in the next 100 ms run before view holders are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    @Test
    public void savedSketchesShowNewestFirstAndOpenOnTheOutputScreen() throws Exception {
        File older = Phone.photo(new File(Util.getPictureHome(), "a.jpg-pencil-v1-t1.jpg"), 40, 30);
        File newer = Phone.photo(new File(Util.getPictureHome(), "WithFrame_2.jpg"), 40, 30);
        // Times are in milliseconds; the higher stamp must come first in the list.
        older.setLastModified(1000000);
        newer.setLastModified(2000000);

        Activity_Sketchlist list = openFromOutputScreen(older);

        assertEquals(2, list.sketchAdapter.getItemCount());
        assertEquals(newer, app.getImages().get(0).file);
        assertEquals(older, app.getImages().get(1).file);
        // Position 0 holds the newer file, so its path must be the one sent.
        list.sketchList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(Activity_Output.class.getName(), opened.getComponent().getClassName());
        assertEquals(newer.getPath(), opened.getStringExtra("file"));
    }

    @Test
    public void emptyFolderGivesEmptyList() {
        // The output screen gets a path that was never written, and this test writes no picture,
        // so the folder is empty.
        Activity_Sketchlist list = openFromOutputScreen(new File(Util.getPictureHome(), "gone.jpg"));

        assertEquals(0, list.sketchAdapter.getItemCount());
    }
}
