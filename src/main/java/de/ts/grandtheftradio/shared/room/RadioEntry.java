/*
 * Maps one row of the STATIONS table to an object with seven columns. The package-private
 * constructor sets every field once, and the fields are then only read through getters. Name,
 * download text and game id are marked non-null. GAME_ID holds text of the same name and type as
 * the key column of GAMES.
 */
package de.ts.grandtheftradio.shared.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "STATIONS")
public class RadioEntry {

    @PrimaryKey
    @ColumnInfo(name = "ID")
    private long id;

    @ColumnInfo(name = "NAME")
    @NonNull
    private String name;

    @ColumnInfo(name = "FREQUENCY")
    private int frequency;

    @ColumnInfo(name = "DOWNLOAD")
    @NonNull
    private String downloadUrlRaw;

    @ColumnInfo(name = "DURATION")
    private long duration;

    @ColumnInfo(name = "GAME_ID")
    @NonNull
    private String gameId;

    @ColumnInfo(name = "SIZE")
    private long size;

    /**
     * Room can build rows through this constructor because its parameter names match the field
     * names.
     */
    RadioEntry(long id, @NonNull String name, int frequency, @NonNull String downloadUrlRaw, long duration, @NonNull String gameId, long size) {
        this.id = id;
        this.name = name;
        this.frequency = frequency;
        this.downloadUrlRaw = downloadUrlRaw;
        this.duration = duration;
        this.gameId = gameId;
        this.size = size;
    }

    public int getFrequency() {
        return frequency;
    }

    public long getId() {
        return id;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getDownloadUrlRaw() {
        return downloadUrlRaw;
    }

    @NonNull
    public String getGameId() {
        return gameId;
    }
}
