/*
 * Launches MainActivity with only Neon Wave's file present and checks the list: each game as a
 * header with its year, newest first, followed by its stations, and only the downloaded station
 * offering delete. The second test destroys the activity before its background load finishes,
 * using App.loadAfter, and checks that no receiver for ACTION_DOWNLOAD_COMPLETE stays registered.
 */
package de.ts.grandtheftradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StationListTest {

    @Test
    public void listsGamesNewestFirstWithTheirStationsAndButtons() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // An empty .mp3 is enough for the row to show delete.
        new File(dir, "5.mp3").createNewFile();

        MainActivity activity = App.launch();

        assertEquals(Arrays.asList(
                "Dust Valley (1998)", "Canyon FM [download]", "Mesa Rock [download]", "Twang Country [download]",
                "Palm Harbour (1996)", "Neon Wave [delete]", "Sunset Soul [download]",
                "Coral Bay (1994)", "Harbour Talk [download]", "Night Jazz [download]"),
                App.rows(activity));
    }

    @Test
    public void closingBeforeTheListLoadsLeavesNoDownloadReceiver() throws Exception {
        App.loadAfter(() -> Robolectric.buildActivity(MainActivity.class).setup().destroy());

        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
    }
}
