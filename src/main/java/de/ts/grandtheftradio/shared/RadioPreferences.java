/*
 * A global flag, held in memory only, that lets station stepping cross game boundaries.
 */
package de.ts.grandtheftradio.shared;

public class RadioPreferences {

  public static boolean mergeGames = false;

}
