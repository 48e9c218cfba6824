package de.ts.grandtheftradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for Start and the tests: launches MainActivity, waits for the background
 * load on the main looper, reads the rows that the station list shows, and plays the system's part
 * in a download.
 */
final class App {

    /**
     * Returns only after the list has an adapter, so callers find the rows the background load put
     * there.
     */
    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.main_recyclerview);
        waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    /** Runs what the main looper has due, frames and media player events included. */
    static void idle() {
        // Each call moves the paused looper's clock 50 ms on, so posts delayed longer come due
        // over repeated calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main looper until done holds; the database loads on a real background thread. */
    static void waitFor(BooleanSupplier done) {
        // A wall-clock limit of 10 s for the background thread; the condition is checked after
        // each idle, so one already true costs a single idle.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            try {
                // Gives the background thread time to run between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Holds the background load until close has run, then lets it finish as it would later. */
    static void loadAfter(Runnable close) throws InterruptedException {
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is collected here instead of run, so close always runs before the load
        // starts.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        close.run();
        // The held loads run off the main thread, and join waits for them before idle delivers
        // what they posted.
        Thread thread = new Thread(() -> loads.forEach(Runnable::run));
        thread.start();
        thread.join();
        idle();
    }

    /** Each row as shown: a header's title, or a station's name and its button's word. */
    static List<String> rows(MainActivity activity) {
        idle();
        RecyclerView list = activity.findViewById(R.id.main_recyclerview);
        List<String> rows = new ArrayList<>();
        // Every position must be laid out; a position without a view holder fails here.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView header = row.findViewById(R.id.entry_header_text);
            if (header != null) {
                rows.add(header.getText().toString());
            } else {
                TextView name = row.findViewById(R.id.entry_station_name);
                rows.add(name.getText() + " [" + buttonState(row) + "]");
            }
        }
        return rows;
    }

    static ImageButton button(MainActivity activity, String stationName) {
        RecyclerView list = activity.findViewById(R.id.main_recyclerview);
        // Searches attached rows only, and returns the first whose name matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.entry_station_name);
            if (name != null && name.getText().toString().equals(stationName))
                return row.findViewById(R.id.entry_station_button);
        }
        throw new AssertionError("no row " + stationName);
    }

    /** A file in the external files dir, where the stations' downloads live. */
    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
    }

    static File write(String name, long size) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(file(name), "rw")) {
            // The file is created if absent and gets exactly size bytes, whether longer or shorter
            // than before.
            file.setLength(size);
        }
        return file(name);
    }

    static ShadowDownloadManager downloads() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
    }

    /** The system's part when a download ends: its status, then ACTION_DOWNLOAD_COMPLETE. */
    static void finishDownload(long downloadId, int status) {
        // The status is set before the broadcast, so a receiver that queries the download on
        // receipt sees it.
        shadowOf(downloads().getRequest(downloadId)).setStatus(status);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        idle();
    }

    static void storeDownloadId(long radioId, long downloadId) {
        Context context = RuntimeEnvironment.getApplication();
        // Keyed by the radio id as a string; commit writes at once, before a later launch reads
        // it.
        context.getSharedPreferences(context.getString(R.string.shared_download_ids), Context.MODE_PRIVATE)
                .edit().putLong(String.valueOf(radioId), downloadId).commit();
    }

    private static String buttonState(View row) {
        ImageButton button = row.findViewById(R.id.entry_station_button);
        // The resource the drawable was made from; any icon other than these three reads as "?".
        int image = shadowOf(button.getDrawable()).getCreatedFromResId();
        if (image == R.drawable.ic_file_download_24dp) return "download";
        if (image == R.drawable.ic_clear_24dp) return "cancel";
        if (image == R.drawable.ic_delete_24dp) return "delete";
        return "?";
    }
}
