/*
 * Shows the list of radio stations and keeps its download buttons in step with download progress.
 * The RadioManager is built with a callback; when it reports that loading is done, the callback
 * builds the adapter from its games and attaches it to the RecyclerView. Download updates arrive
 * as Messages on a handler given to the manager. The handler reads a radio id and status from each
 * message and passes them to the adapter.
 */
package de.ts.grandtheftradio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.ts.grandtheftradio.adapter.StationListAdapter;
import de.ts.grandtheftradio.shared.RadioDownloader;
import de.ts.grandtheftradio.shared.RadioManager;

import java.lang.ref.WeakReference;

public class MainActivity extends AppCompatActivity {

    private RadioManager radioManager;
    private StationListAdapter stationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //init managers
        radioManager = new RadioManager(this, new RadioManager.Callback() {
            @Override
            public void finishedLoading() {
                //setup list
                stationAdapter = new StationListAdapter(radioManager.getAllGames(), radioManager);

                RecyclerView stationList = findViewById(R.id.main_recyclerview);
                stationList.setAdapter(stationAdapter);
                stationList.setLayoutManager(new LinearLayoutManager(MainActivity.this));
            }
        });
        // The handler is handed over after the manager is built, because the manager needs this
        // activity in its constructor.
        radioManager.setUiHandler(new DownloadHandler(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing here ties the manager's lifetime to this activity; the handler's weak
        // reference covers messages that still arrive afterwards.
        radioManager.release();
    }

    private void updateList(long radioId, RadioDownloader.DownloadStatus status) {
        stationAdapter.setButtonState(radioId, status);
    }

    private static class DownloadHandler extends Handler {

        /**
         * Held weakly so that pending messages do not keep a destroyed activity in memory; once it
         * has been collected, messages are dropped.
         */
        private final WeakReference<MainActivity> activity;

        private DownloadHandler(MainActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity myActivity = activity.get();
            if (myActivity == null)
                return;

            Bundle data = msg.getData();
            // Both bundle keys are looked up from string resources, so the sender must use the
            // same resources, or getLong falls back to 0.
            long radioId = data.getLong(myActivity.getString(R.string.tag_radio_id));
            RadioDownloader.DownloadStatus status = RadioDownloader.DownloadStatus.valueOf(data.getInt(myActivity.getString(R.string.tag_download_status)));

            myActivity.updateList(radioId, status);
        }
    }
}
