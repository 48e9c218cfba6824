package de.ts.grandtheftradio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: Robolectric is the Android host, which launches MainActivity; this prints the
 * rows of its station list. Run by name (see README); surefire's patterns leave it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = App.launch();
        for (String row : App.rows(activity)) System.out.println(row);
    }
}
