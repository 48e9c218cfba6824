/*
 * Room entity for one row of the GAMES table: a game keyed by its GAME_ID string, with a name and
 * a release year. GameDao_Impl builds rows through the package-private constructor.
 */
package de.ts.grandtheftradio.shared.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "GAMES")
public class GameEntry {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "GAME_ID")
    private String gameId;

    @NonNull
    @ColumnInfo(name = "NAME")
    private String name;

    @ColumnInfo(name = "YEAR")
    private int year;

    GameEntry(@NonNull String gameId, @NonNull String name, int year) {
        this.gameId = gameId;
        this.name = name;
        this.year = year;
    }

    public int getYear() {
        return year;
    }

    @NonNull
    public String getGameId() {
        return gameId;
    }

    @NonNull
    public String getName() {
        return name;
    }
}
