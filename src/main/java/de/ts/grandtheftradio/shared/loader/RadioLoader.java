/*
 * Turns the station and game rows read from the Room database into the app's in-memory model and
 * hands it to a Callback. loadAsync starts a RadioAsyncTask, and when its rows arrive the full
 * station map is built first. The map of stations with a downloaded audio file is then filtered
 * from it, and the game map is built last, with each station attached to its game. All three maps
 * share the same Radio objects and keep the database row order, since each is a LinkedHashMap.
 */
package de.ts.grandtheftradio.shared.loader;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import de.ts.grandtheftradio.shared.Game;
import de.ts.grandtheftradio.shared.Radio;
import de.ts.grandtheftradio.shared.room.GameEntry;
import de.ts.grandtheftradio.shared.room.RadioAsyncTask;
import de.ts.grandtheftradio.shared.room.RadioEntry;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RadioLoader {

    /**
     * Used for the external files directory, the resources and the database; it is also passed to
     * RadioAsyncTask, which holds it only weakly.
     */
    private Context context;

    public RadioLoader(Context context) {
        this.context = context;
    }

    public void loadAsync(final Callback callback) {
         RadioAsyncTask radioAsyncTask = new RadioAsyncTask(context, new RadioAsyncTask.Callback() {
            @Override
            public void onDatabaseLoaded(List<RadioEntry> radioEntries, List<GameEntry> gameEntries) {
                // Runs from RadioAsyncTask.onPostExecute, so on the main thread, including the
                // File.exists checks below. If the context was collected before the query ran,
                // this method is not called and callback never fires.
                Map<Long, Radio> allRadioStations = loadAllRadioStations(radioEntries);
                Map<Long, Radio> availableRadioStations = loadAvailableRadioStations(allRadioStations);
                Map<String, Game> allGames = loadAllGames(gameEntries, allRadioStations);
                callback.onFinishedLoading(allRadioStations, availableRadioStations, allGames);
            }
        });
        radioAsyncTask.execute();
    }

    private Map<Long, Radio> loadAllRadioStations(List<RadioEntry> databaseResult) {
        Map<Long, Radio> allRadioStations = new LinkedHashMap<>();

        File rootDir = context.getExternalFilesDir(null);

        for (RadioEntry entry : databaseResult) {
            // For id 42 the audio file is 42.mp3 and the partial download is 42.tmp, and the URL
            // is the DOWNLOAD column value with 42.mp3 appended.
            String fileName = entry.getId() + ".mp3";
            String tempFileName = entry.getId() + ".tmp";
            String downloadUrl = entry.getDownloadUrlRaw() + fileName;
            File file = new File(rootDir, fileName);
            File tempFile = new File(rootDir, tempFileName);
            Radio station = new Radio(entry.getId(),
                    entry.getName(),
                    entry.getGameId(),
                    entry.getFrequency(),
                    entry.getDuration(),
                    downloadUrl,
                    file,
                    tempFile,
                    entry.getSize(),
                    getArtworkIdForRadioId(entry.getId()));
            // If two rows share an id, Map.put keeps the later station.
            allRadioStations.put(entry.getId(), station);
        }

        return allRadioStations;
    }

    private Map<String, Game> loadAllGames(List<GameEntry> gameEntries, Map<Long, Radio> allRadios) {
        Map<String, Game> allGames = new LinkedHashMap<>();

        for (GameEntry entry : gameEntries) {
            Game game = new Game(entry.getGameId(), entry.getName(), entry.getYear());
            allGames.put(entry.getGameId(), game);
        }

        // Stations are visited in query order, so each game receives its stations in that order. A
        // station whose game id has no GAMES row joins no game but stays in both station maps.
        for (Radio radio : allRadios.values()) {
            Game game = allGames.get(radio.getGameId());

            if (game == null) {
                continue;
            }

            game.addRadio(radio);
        }

        return allGames;
    }

    private Map<Long, Radio> loadAvailableRadioStations(Map<Long, Radio> allRadios) {
        Map<Long, Radio> availableRadios = new LinkedHashMap<>();

        for (Map.Entry<Long, Radio> radioEntry : allRadios.entrySet()) {
            Radio radio = radioEntry.getValue();

            // Only the final .mp3 counts; a station that has just a .tmp file is not available.
            if (!radio.getFile().exists()) {
                continue;
            }

            availableRadios.put(radioEntry.getKey(), radio);
        }

        return availableRadios;
    }



    private void printDuration(Map<Long, Radio> availableRadios) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        for (Radio radio : availableRadios.values()) {
            try {
                metadataRetriever.setDataSource(context, radio.getUri());
                String durationRaw = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Log.i("GTARadio2", radio.getId() + ": " + durationRaw + " ms");
            } catch (Exception e) {
                Log.e("GTARadio2", "Error reading duration for station " + radio.getId());
                continue;
            }
        }
    }

    /**
     * Looks up a mipmap named icon_ plus the id, e.g. icon_42; getIdentifier returns 0 when no
     * such resource exists.
     */
    private int getArtworkIdForRadioId(long radioId) {
        return context.getResources().getIdentifier("icon_" + radioId, "mipmap", context.getPackageName());
    }



    /**
     * Receives all stations by id, the subset whose file is on disk, and the games by GAME_ID in
     * newest-year-first order.
     */
    public interface Callback {
        void onFinishedLoading(Map<Long, Radio> allRadios, Map<Long, Radio> availableRadios, Map<String, Game> allGames);
    }
}
