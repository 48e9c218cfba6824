/*
 * Room query that lists every game, newest release year first.
 */
package de.ts.grandtheftradio.shared.room;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface GameDao {

    @Query("SELECT * FROM GAMES ORDER BY YEAR DESC")
    List<GameEntry> getGameEntries();
}
