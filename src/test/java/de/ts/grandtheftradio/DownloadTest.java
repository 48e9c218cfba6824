/*
 * Drives MainActivity's station list through App: a click on a station's button, then
 * App.finishDownload playing the download manager's part, then App.rows reading each row back with
 * the word its button's drawable stands for. The start tests seed download ids with
 * App.storeDownloadId and requests with chosen statuses before App.launch, so the reconciling at
 * start finds them. Row indices follow the list's layout: headers at 0, 4 and 7, with Canyon FM
 * (id 2), Mesa Rock (3), Twang Country (1), Neon Wave (5), Sunset Soul (4) and Harbour Talk at 1,
 * 2, 3, 5, 6 and 8.
 */
package de.ts.grandtheftradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Pair;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Arrays;
import java.util.List;

/** The list's download, cancel and delete buttons, and the reconciling at start. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The tests write .tmp files of this length as complete and of SIZE - 1 as partial.
     */
    private static final long SIZE = 2048;

    @Test
    public void downloadEnqueuesTheStationAndFollowsItsEnd() throws Exception {
        // ShadowDownloadManager numbers requests from 0, so Canyon FM's request is 0 and Harbour
        // Talk's is 1; the lookups below rely on this order of clicks.
        MainActivity activity = App.launch();
        App.button(activity, "Canyon FM").performClick();
        App.button(activity, "Harbour Talk").performClick();

        ShadowDownloadManager.ShadowRequest request = shadowOf(App.downloads().getRequest(0));
        // The path ends in the station's id, the same id that names its 2.tmp destination.
        assertEquals(Uri.parse("http://localhost:8080/radio/2.mp3"), request.getUri());
        assertEquals(Arrays.asList(Pair.create("Authorization", "Basic " + activity.getString(R.string.authentication_base64))),
                request.getRequestHeaders());
        assertEquals("Canyon FM", request.getTitle());
        assertEquals(Uri.fromFile(App.file("2.tmp")), request.getDestination());
        assertEquals("Canyon FM [cancel]", App.rows(activity).get(1));
        assertEquals("Harbour Talk [cancel]", App.rows(activity).get(8));

        // The shadow writes no file, so the finished download's temporary file is made here; on
        // success it must become 2.mp3.
        App.write("2.tmp", SIZE);
        App.finishDownload(0, DownloadManager.STATUS_SUCCESSFUL);
        App.finishDownload(1, DownloadManager.STATUS_FAILED);

        assertTrue(App.file("2.mp3").exists());
        assertFalse(App.file("2.tmp").exists());
        assertEquals("Canyon FM [delete]", App.rows(activity).get(1));
        assertEquals("Harbour Talk [download]", App.rows(activity).get(8));
    }

    @Test
    public void cancelRemovesTheDownload() {
        MainActivity activity = App.launch();
        App.button(activity, "Canyon FM").performClick();
        // Idles the looper so Canyon FM's row is bound in its downloading state before the second
        // click on the same button.
        App.rows(activity);

        App.button(activity, "Canyon FM").performClick();

        assertEquals(0, App.downloads().getRequestCount());
        assertEquals("Canyon FM [download]", App.rows(activity).get(1));
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        // Neon Wave and Harbour Talk start as downloaded, so both show delete.
        App.write("5.mp3", SIZE);
        App.write("7.mp3", SIZE);
        MainActivity activity = App.launch();

        App.button(activity, "Neon Wave").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete \"Neon Wave\"?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Declining leaves both the row and the file as they were.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Neon Wave [delete]", App.rows(activity).get(5));
        assertTrue(App.file("5.mp3").exists());

        App.button(activity, "Neon Wave").performClick();
        App.button(activity, "Canyon FM").performClick(); // its status rebinds every row under the dialog
        App.rows(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Neon Wave [download]", App.rows(activity).get(5));
        assertFalse(App.file("5.mp3").exists());
        // Only the chosen station's file goes; Harbour Talk's stays.
        assertTrue(App.file("7.mp3").exists());
    }

    @Test
    public void startReconcilesStoredDownloadsWithDownloadManager() throws Exception {
        // Running and paused downloads show cancel; a successful one with its .tmp present is
        // renamed at start and shows delete; a failed one shows download.
        App.storeDownloadId(2, enqueue(DownloadManager.STATUS_RUNNING));
        App.storeDownloadId(3, enqueue(DownloadManager.STATUS_SUCCESSFUL));
        App.write("3.tmp", SIZE);
        App.storeDownloadId(1, enqueue(DownloadManager.STATUS_FAILED));
        App.storeDownloadId(4, enqueue(DownloadManager.STATUS_PAUSED));
        // The four enqueues above get ids 0 to 3, so the manager has no request 42 and Neon Wave
        // falls back to download.
        App.storeDownloadId(5, 42);

        List<String> rows = App.rows(App.launch());

        assertEquals(Arrays.asList("Canyon FM [cancel]", "Mesa Rock [delete]", "Twang Country [download]"), rows.subList(1, 4));
        assertEquals(Arrays.asList("Neon Wave [download]", "Sunset Soul [cancel]"), rows.subList(5, 7));
        assertTrue(App.file("3.mp3").exists());
    }

    @Test
    public void startDeletesAbandonedPartialTempFilesAndRenamesFullOnes() throws Exception {
        // Partial 2.tmp is kept while its download runs; partial 3.tmp has no stored download and
        // is deleted; full 4.tmp with none is renamed to 4.mp3; full 5.tmp is kept, and its row
        // stays at cancel, while its download is pending.
        App.storeDownloadId(2, enqueue(DownloadManager.STATUS_RUNNING));
        App.write("2.tmp", SIZE - 1);
        App.write("3.tmp", SIZE - 1);
        App.write("4.tmp", SIZE);
        App.storeDownloadId(5, enqueue(DownloadManager.STATUS_PENDING));
        App.write("5.tmp", SIZE);

        List<String> rows = App.rows(App.launch());

        assertTrue(App.file("2.tmp").exists());
        assertEquals("Canyon FM [cancel]", rows.get(1));
        assertFalse(App.file("3.tmp").exists());
        assertEquals("Mesa Rock [download]", rows.get(2));
        assertTrue(App.file("4.mp3").exists());
        assertEquals("Sunset Soul [delete]", rows.get(6));
        assertTrue(App.file("5.tmp").exists());
        assertEquals("Neon Wave [cancel]", rows.get(5));
    }

    @Test
    public void completionOfAnUnknownDownloadIsIgnored() {
        MainActivity activity = App.launch();
        App.button(activity, "Canyon FM").performClick();
        // Canyon FM's request took id 0, so this one gets id 1, which no station stored.
        long other = enqueue(DownloadManager.STATUS_SUCCESSFUL);

        App.finishDownload(other, DownloadManager.STATUS_SUCCESSFUL);

        assertEquals("Canyon FM [cancel]", App.rows(activity).get(1));
    }

    /**
     * Enqueues through the platform's DownloadManager so the shadow records the request, then sets
     * the status that a later query is to report.
     */
    private static long enqueue(int status) {
        DownloadManager downloadManager = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        long downloadId = downloadManager.enqueue(new DownloadManager.Request(Uri.parse("http://localhost:8080/radio/")));
        shadowOf(App.downloads().getRequest(downloadId)).setStatus(status);
        return downloadId;
    }
}
