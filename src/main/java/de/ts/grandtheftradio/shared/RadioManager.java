/*
 * Loads stations and games asynchronously, then owns a RadioDownloader and forwards station
 * navigation to RadioHelper. Download events become Messages carrying the radio id and the
 * DownloadStatus value, and they are queued until a UI Handler is set. The maps and the downloader
 * are only assigned in the load callback, so the data and download methods need finishedLoading to
 * have been delivered first.
 */
package de.ts.grandtheftradio.shared;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import de.ts.grandtheftradio.shared.loader.RadioLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RadioManager {

  private Context context;
  private RadioDownloader radioDownloader;
  private Map<Long, Radio> allRadios;
  private Map<Long, Radio> availableRadios;
  private Map<String, Game> allGames;
  private Handler uiHandler;
  /**
   * Holds messages created while no handler is set; setUiHandler sends them in creation order.
   */
  private List<Message> cachedUiMessages;
  /**
   * Set by release and checked by the load callback.
   */
  private boolean released;

  public RadioManager(Context context, Callback callback) {
    this.context = context;
    cachedUiMessages = new ArrayList<>();
    RadioLoader loader = new RadioLoader(context);
    loader.loadAsync(new RadioLoader.Callback() {

      @Override
      public void onFinishedLoading(Map<Long, Radio> allRadioStations, Map<Long, Radio> availableRadioStations, Map<String, Game> allGames) {
        // Released before loading finished: nothing is started that no one would release.
        if (released) return;
        RadioManager.this.allRadios = allRadioStations;
        RadioManager.this.availableRadios = availableRadioStations;
        RadioManager.this.allGames = allGames;
        RadioManager.this.radioDownloader = new RadioDownloader(context, RadioManager.this.allRadios, new DownloadCallback());
        // Both checks run after the downloader exists and before finishedLoading, so their events
        // are already queued or sent when the caller is told loading finished.
        RadioManager.this.radioDownloader.checkRunningDownloads();
        RadioManager.this.radioDownloader.checkAbortedDownloads();
        callback.finishedLoading();
      }

    });
  }

  public void release() {
    released = true;
    // The downloader is null when release comes before loading has finished.
    if (radioDownloader != null) radioDownloader.release();
  }

  public void downloadRadioStation(long radioId) {
    radioDownloader.downloadRadioStation(radioId);
  }

  public void cancelDownload(long radioId) {
    radioDownloader.cancelDownload(radioId);
  }

  public void deleteRadioStation(long radioId) {
    // Only the final file is deleted, and DELETED is sent only when that deletion succeeds.
    boolean deleted = getRadio(radioId).getFile().delete();
    if (!deleted) {
      Log.e("GTARadio2", "Error deleting radio: " + radioId);
      return;
    }
    sendUIMessage(radioId, RadioDownloader.DownloadStatus.DELETED);
  }

  public void setUiHandler(Handler handler) {
    // Queued messages go to the new handler before it is stored.
    if (!cachedUiMessages.isEmpty()) {
      for (Message message : cachedUiMessages) {
        handler.sendMessage(message);
      }
      cachedUiMessages.clear();
    }
    uiHandler = handler;
  }

  public Radio getRadio(long radioId) {
    return allRadios.get(radioId);
  }

  public Game getGame(String gameId) {
    return allGames.get(gameId);
  }

  public List<Game> getAllGames() {
    return new ArrayList<>(allGames.values());
  }

  public List<Radio> getAvailableRadioStations() {
    return new ArrayList<>(availableRadios.values());
  }

  public Radio getNextStation(long radioId) {
    // Reads the static mergeGames flag on every call, so a change applies to the next step.
    return RadioHelper.getNextRadio(availableRadios, radioId, RadioPreferences.mergeGames);
  }

  public Radio getPreviousStation(long radioId) {
    return RadioHelper.getPreviousRadio(availableRadios, radioId, RadioPreferences.mergeGames);
  }

  public Radio getNextGameStation(long radioId) {
    return RadioHelper.getNextGameRadio(availableRadios, radioId);
  }

  public Radio getPreviousGameStation(long radioId) {
    return RadioHelper.getPreviousGameRadio(availableRadios, radioId);
  }

  private void sendUIMessage(long radioId, RadioDownloader.DownloadStatus status) {
    Bundle data = new Bundle();
    data.putLong(context.getString(R.string.tag_radio_id), radioId);
    data.putInt(context.getString(R.string.tag_download_status), status.getValue());
    // The message carries no what code; receivers read the two bundle keys.
    Message message = new Message();
    message.setData(data);
    if (uiHandler == null) {
      cachedUiMessages.add(message);
    } else {
      uiHandler.sendMessage(message);
    }
  }

  public interface Callback {

    void finishedLoading();

  }

  private class DownloadCallback implements RadioDownloader.Callback {

    @Override
    public void onDownloadRunning(long radioId) {
      Log.i("GTARadio2", "Radio downloading: " + radioId);
      sendUIMessage(radioId, RadioDownloader.DownloadStatus.DOWNLOADING);
    }

    @Override
    public void onDownloadCompleted(long radioId) {
      Log.i("GTARadio2", "Radio finished downloading: " + radioId);
      Radio radio = getRadio(radioId);
      // Moves the temp file onto the final file; SUCCESSFUL is still sent when the rename fails,
      // which is only logged.
      boolean renameSuccessful = radio.getTempFile().renameTo(radio.getFile());
      if (!renameSuccessful) {
        Log.e("GTARadio2", "Rename unsuccessful for radio: " + radio.getId());
      }
      sendUIMessage(radioId, RadioDownloader.DownloadStatus.SUCCESSFUL);
    }

    @Override
    public void onDownloadCanceled(long radioId) {
      Log.i("GTARadio2", "Radio download canceled: " + radioId);
      sendUIMessage(radioId, RadioDownloader.DownloadStatus.CANCELED);
    }

  }

}
