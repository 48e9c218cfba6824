/*
 * Starts station downloads through the system DownloadManager and tracks them in a private
 * SharedPreferences file that maps each radio id, stored as a string, to its active download id.
 * An entry is written when a download is enqueued and removed once it is reported completed,
 * canceled or failed, either through the completion broadcast this receiver registers for in its
 * constructor or through the two startup checks. Results reach the owner only through the
 * Callback. release() must be called to unregister the receiver.
 */
package de.ts.grandtheftradio.shared;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RadioDownloader extends BroadcastReceiver {

  private Context context;
  /**
   * Shared with the owner; looked up by radio id and iterated by both startup checks.
   */
  private Map<Long, Radio> allRadios;
  private Callback callback;
  /**
   * Keys are radio ids as strings, values are DownloadManager ids; -1 is used throughout to mean
   * that no entry exists.
   */
  private SharedPreferences preferences;
  private DownloadManager downloadManager;

  public RadioDownloader(Context context, Map<Long, Radio> allRadios, Callback callback) {
    this.context = context;
    this.allRadios = allRadios;
    this.callback = callback;
    preferences = context.getSharedPreferences(context.getString(R.string.shared_download_ids), Context.MODE_PRIVATE);
    downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    Objects.requireNonNull(downloadManager);
    // The broadcast fires for every download on the device, so onReceive keeps only those whose
    // ids are stored here.
    context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
  }

  void downloadRadioStation(long radioId) {
    Radio radio = allRadios.get(radioId);
    // Unknown ids and stations whose final file already exists are ignored without any callback.
    if (radio == null || radio.getFile().exists()) {
      return;
    }
    createNoMediaFile();
    // A leftover temp file is deleted so the new download writes into an empty destination; a
    // failed delete is only logged.
    if (radio.getTempFile().exists()) {
      Log.w("GTARadio2", "Radio downloading although temp file already exists: " + radio.getName() + "; " + radio.getId());
      if (!radio.getTempFile().delete()) Log.e("GTARadio2", "Error deleting old temp file: " + radio.getId());
    }
    Uri downloadUri = Uri.parse(radio.getDownloadUrl());
    DownloadManager.Request request = new DownloadManager.Request(downloadUri);
    // DownloadManager sends this header with the request; the credential is read from a string
    // resource.
    request.addRequestHeader("Authorization", "Basic " + context.getString(R.string.authentication_base64));
    request.setTitle(radio.getName());
    request.setDescription("Downloading");
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    // The download goes to the temp file; the final file only appears once the completion callback
    // renames it.
    request.setDestinationUri(radio.getTempUri());
    long downloadId = downloadManager.enqueue(request);
    // The mapping is saved before reporting, so later broadcasts and startup checks can find the
    // radio from its download id.
    preferences.edit().putLong(String.valueOf(radioId), downloadId).apply();
    callback.onDownloadRunning(radioId);
  }

  void cancelDownload(long radioId) {
    // Nothing is reported when no download is stored for this radio.
    long downloadId = preferences.getLong(String.valueOf(radioId), -1);
    if (downloadId == -1) return;
    // Canceled is reported first; the system download is then removed and the entry cleared.
    callback.onDownloadCanceled(radioId);
    downloadManager.remove(downloadId);
    preferences.edit().remove(String.valueOf(radioId)).apply();
  }

  /**
   * Reconciles the stored entries with what DownloadManager knows. Running, paused and pending
   * downloads are reported as running again, successful ones as completed and failed ones as
   * canceled, with each finished entry removed. Any stored entry whose download was not seen as
   * active, for example one the system no longer lists, is then reported canceled and removed.
   */
  void checkRunningDownloads() {
    List<Long> downloadIds = new ArrayList<>();
    for (Long radioId : allRadios.keySet()) {
      long downloadId = preferences.getLong(String.valueOf(radioId), -1);
      if (downloadId != -1) {
        downloadIds.add(downloadId);
      }
    }
    if (downloadIds.isEmpty()) {
      return;
    }
    List<Long> downloadingRadios = new ArrayList<>();
    // Queries every download without a filter and matches the rows against the stored ids.
    Cursor downloadCursor = downloadManager.query(new DownloadManager.Query());
    if (downloadCursor != null && downloadCursor.moveToFirst()) {
      int idColumnIndex = downloadCursor.getColumnIndex(DownloadManager.COLUMN_ID);
      int statusColumnIndex = downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
      do {
        long id = downloadCursor.getLong(idColumnIndex);
        int statusInt = downloadCursor.getInt(statusColumnIndex);
        // Inside a do-while, continue jumps to the moveToNext condition, so unrelated rows are
        // skipped without ending the loop.
        if(!downloadIds.contains(id)) continue;
        long radioId = getPreferenceRadioId(id);
        switch(statusInt) {

          case DownloadManager.STATUS_RUNNING:
          case DownloadManager.STATUS_PAUSED:
          case DownloadManager.STATUS_PENDING:
            downloadingRadios.add(radioId);
            callback.onDownloadRunning(radioId);
            break;

          case DownloadManager.STATUS_SUCCESSFUL:
            callback.onDownloadCompleted(radioId);
            preferences.edit().remove(String.valueOf(radioId)).apply();
            break;

          case DownloadManager.STATUS_FAILED:
            callback.onDownloadCanceled(radioId);
            preferences.edit().remove(String.valueOf(radioId)).apply();
            break;

        }
      } while (downloadCursor.moveToNext());
    }
    if (downloadCursor != null) downloadCursor.close();
    // Successful and failed entries were already removed above, so only entries with no active
    // download reach the cancel branch here.
    for (Long radioId : allRadios.keySet()) {
      long downloadId = preferences.getLong(String.valueOf(radioId), -1);
      if (!downloadingRadios.contains(radioId) && downloadId != -1) {
        callback.onDownloadCanceled(radioId);
        preferences.edit().remove(String.valueOf(radioId)).apply();
      }
    }
  }

  /**
   * Inspects temp files left on disk against the expected size. With fileSize 1000, a 400-byte
   * temp file with no stored download is deleted and reported canceled, and a 1000-byte one with
   * no stored download is reported completed. With a stored download, both are left alone. A temp
   * file longer than 1000 bytes matches neither branch.
   */
  void checkAbortedDownloads() {
    for (Radio radio : allRadios.values()) {
      File tempFile = radio.getTempFile();
      if (!tempFile.exists()) {
        continue;
      }
      if (tempFile.length() < radio.getFileSize()) {
        long downloadId = preferences.getLong(String.valueOf(radio.getId()), -1);
        if (downloadId == -1) { // If no download is stored (-1) the incomplete temp file was abandoned
          Log.w("GTARadio2", "Found incomplete temp file for radio: " + radio.getId());
          boolean deleted = tempFile.delete();
          if (deleted) callback.onDownloadCanceled(radio.getId());
          else Log.e("GTARadio2", "Error deleting temp file for radio: " + radio.getId());
        }
      } else if (tempFile.length() == radio.getFileSize()) {
        long downloadId = preferences.getLong(String.valueOf(radio.getId()), -1);
        if (downloadId != -1) { // If the download exists (not -1) but the temp file is complete, the download should be finishing soon
          continue;
        }
        Log.w("GTARadio2", "Found complete temp file which didn't get renamed for radio: " + radio.getId());
        // Reporting completion makes the owner rename the temp file; no entry exists at this
        // point, so the removal below changes nothing.
        callback.onDownloadCompleted(radio.getId());
        preferences.edit().remove(String.valueOf(radio.getId())).apply();
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Broadcasts without an id, and downloads this class never stored, are ignored.
    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
    long radioId = getPreferenceRadioId(downloadId);
    if (downloadId == -1 || radioId == -1) {
      return;
    }
    boolean success = false;
    // Reads only this download's row; a missing row or any status other than successful is
    // reported as canceled.
    Cursor downloadCursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
    if (downloadCursor != null && downloadCursor.moveToFirst()) {
      int statusColumnIndex = downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
      int statusInt = downloadCursor.getInt(statusColumnIndex);
      if (statusInt == DownloadManager.STATUS_SUCCESSFUL) {
        success = true;
      }
    }
    if (downloadCursor != null) downloadCursor.close();
    if (success) {
      callback.onDownloadCompleted(radioId);
    } else {
      callback.onDownloadCanceled(radioId);
    }
    // The entry is removed in both cases, so a repeated broadcast for the same download is
    // ignored.
    preferences.edit().remove(String.valueOf(radioId)).apply();
  }

  /**
   * Places a .nomedia marker in the app's external files directory, the Android convention that
   * keeps the media scanner from indexing files there. createNewFile returns false when the marker
   * already exists, and creation errors are ignored.
   */
  private void createNoMediaFile() {
    File rootDir = context.getExternalFilesDir(null);
    File noMedia = new File(rootDir, ".nomedia");
    try {
      boolean newCreation = noMedia.createNewFile();
      if (newCreation) Log.i("GTARadio2", "Created new .nomedia file");
    } catch (IOException e) {
      // Failed to create .nomedia file
    }
  }

  public void release() {
    context.unregisterReceiver(this);
  }

  /**
   * Reverse lookup by a linear scan over every stored entry; each key is parsed as a radio id, and
   * -1 is returned when no entry holds this download id.
   */
  private long getPreferenceRadioId(long downloadId) {
    for (String radioId : preferences.getAll().keySet()) {
      long downloadIdPref = preferences.getLong(radioId, -1);
      if (downloadIdPref == downloadId) {
        return Long.parseLong(radioId);
      }
    }
    return -1;
  }

  /**
   * Invoked from downloadRadioStation, cancelDownload, both startup checks and onReceive, always
   * with radio ids rather than download ids.
   */
  public interface Callback {

    void onDownloadRunning(long radioId);
    void onDownloadCompleted(long radioId);
    void onDownloadCanceled(long radioId);

  }

  /**
   * Status codes sent to the UI as ints; valueOf(int) maps them back through the static map and
   * returns null for a value with no constant.
   */
  public enum DownloadStatus {

    DOWNLOADING(1),
    SUCCESSFUL(2),
    CANCELED(3),
    DELETED(4);

    private static Map<Integer, DownloadStatus> map = new HashMap<>();

    static {
      for (DownloadStatus downloadStatus : DownloadStatus.values()) {
        map.put(downloadStatus.value, downloadStatus);
      }
    }

    private int value;

    DownloadStatus(int value) {
      this.value = value;
    }

    public static DownloadStatus valueOf(int downloadStatus) {
      return map.get(downloadStatus);
    }

    public int getValue() {
      return value;
    }

  }
}
