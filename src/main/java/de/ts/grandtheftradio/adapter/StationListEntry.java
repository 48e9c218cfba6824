/*
 * One row of the station list, either a game header with a title or a radio; the constructor used
 * decides which, and the other field stays null.
 */
package de.ts.grandtheftradio.adapter;

import de.ts.grandtheftradio.shared.Radio;

class StationListEntry {

    private boolean isHeader;

    private Radio radio;
    private String headerTitle;

    StationListEntry(Radio radio) {
        isHeader = false;
        this.radio = radio;
    }

    StationListEntry(String headerTitle) {
        isHeader = true;
        this.headerTitle = headerTitle;
    }

    boolean isHeader() {
        return isHeader;
    }

    Radio getRadio() {
        return radio;
    }

    String getHeaderTitle() {
        return headerTitle;
    }
}
