/*
 * Carries the station and game lists from RadioAsyncTask's background query to onPostExecute as
 * one result value; the lists are stored as passed.
 */
package de.ts.grandtheftradio.shared.room;

import java.util.List;

public class RadioDatabaseObject {
    private List<RadioEntry> radioEntries;
    private List<GameEntry> gameEntries;

    public RadioDatabaseObject(List<RadioEntry> radioEntries, List<GameEntry> gameEntries) {
        this.radioEntries = radioEntries;
        this.gameEntries = gameEntries;
    }

    public List<RadioEntry> getRadioEntries() {
        return radioEntries;
    }

    public List<GameEntry> getGameEntries() {
        return gameEntries;
    }
}
