/*
 * Opens the single Room database that holds the STATIONS and GAMES tables. The first getInstance
 * call builds it, seeding the file from the bundled asset databases/radiostations4.db. Later calls
 * return that instance and ignore their context. A schema version change without a migration
 * rebuilds the database instead of failing.
 */
package de.ts.grandtheftradio.shared.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {RadioEntry.class, GameEntry.class}, version = 1, exportSchema = false)
abstract class RadioDatabase extends RoomDatabase {

    private static RadioDatabase instance;
    private static final String databaseName = "radiostations4.db";

    static synchronized RadioDatabase getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        instance = Room.databaseBuilder(context, RadioDatabase.class, databaseName)
                .createFromAsset("databases/" + databaseName)
                .fallbackToDestructiveMigration()
                .build();
        return instance;
    }

    abstract RadioDao getRadioDao();
    abstract GameDao getGameDao();

}
