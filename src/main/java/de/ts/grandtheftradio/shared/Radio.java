/*
 * Describes one station: its identity, the game it belongs to, its playback metadata, where it is
 * downloaded from and two local files. A download is written to the temp file and later moved onto
 * the final file, whose existence marks the station as downloaded. All fields are set once in the
 * constructor and are only read through getters.
 */
package de.ts.grandtheftradio.shared;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;

public class Radio {

  private long id;
  private long duration;
  private int frequency;
  private String name;
  private String gameId;
  private String downloadUrl;
  private File file;
  private File tempFile;
  /**
   * Expected byte length of the finished download; RadioDownloader compares the temp file's length
   * with it to tell an interrupted file from a complete one.
   */
  private long fileSize;
  private int artworkId;

  public Radio(long id, @NonNull String name, @NonNull String gameId, int frequency, long duration, @NonNull String downloadUrl, @NonNull File file, @NonNull File tempFile, long fileSize, int artworkId) {
    this.id = id;
    this.name = name;
    this.gameId = gameId;
    this.frequency = frequency;
    this.duration = duration;
    this.downloadUrl = downloadUrl;
    this.file = file;
    this.tempFile = tempFile;
    this.fileSize = fileSize;
    this.artworkId = artworkId;
  }

  public long getId() {
    return id;
  }

  public long getDuration() {
    return duration;
  }

  public int getFrequency() {
    return frequency;
  }

  public String getName() {
    return name;
  }

  public String getGameId() {
    return gameId;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public int getArtworkId() {
    return artworkId;
  }

  public File getFile() {
    return file;
  }

  public File getTempFile() {
    return tempFile;
  }

  public long getFileSize() {
    return fileSize;
  }

  /**
   * Both URIs are file: URIs built from the File objects; the temp one is the download
   * destination.
   */
  public Uri getUri() {
    return Uri.fromFile(file);
  }

  public Uri getTempUri() {
    return Uri.fromFile(tempFile);
  }

}
