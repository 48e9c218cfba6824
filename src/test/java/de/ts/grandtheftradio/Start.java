package de.ts.grandtheftradio;

import android.support.v4.media.MediaBrowserCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The app's start: Robolectric is the Android host, which launches MainActivity; this prints the
 * rows of its station list, then starts RadioMusicService as a media browser client would and prints
 * the root's children. Run by name (see README); surefire's patterns leave it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = App.launch();
        for (String row : App.rows(activity)) System.out.println(row);

        // The client starts its own RadioMusicService and waits for its load as well.
        Client client = new Client();
        // The root id is the one the service gave on connect.
        List<MediaBrowserCompat.MediaItem> children = client.children(client.browser.getRoot());
        System.out.println("Media browser root " + client.browser.getRoot() + ": " + children.size() + " downloaded stations");
        for (MediaBrowserCompat.MediaItem item : children) {
            // Each station as media id and title, with its game from the group title hint in
            // brackets.
            System.out.println(item.getMediaId() + " " + item.getDescription().getTitle() + " ("
                    + item.getDescription().getExtras().getString("android.media.browse.CONTENT_STYLE_GROUP_TITLE_HINT") + ")");
        }
    }
}
