package de.ts.grandtheftradio.shared.room;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface RadioDao {

    /**
     * Orders stations by game, newest game first via the CASE ranks, then by name ignoring case;
     * unlisted game ids get a NULL rank, which sorts first.
     */
    @Query("SELECT * FROM STATIONS ORDER BY CASE GAME_ID WHEN 'GTA' THEN 8 WHEN 'GTAII' THEN 7 WHEN 'GTAIII' THEN 6 WHEN 'GTAVC' THEN 5 WHEN 'GTASA' THEN 4 WHEN 'GTALCS' THEN 3 WHEN 'GTAVCS' THEN 2 WHEN 'GTAIV' THEN 1 WHEN 'GTAV' THEN 0 END, NAME COLLATE NOCASE ASC")
    List<RadioEntry> getRadioEntries();
}
