/*
 * A media browser client, played by Client, drives RadioMusicService here. Each test first makes
 * stations downloaded with Client.download, an mp3 plus the duration the shadow player reports for
 * it, and only then builds Client, as the service loads its stations when created. Commands go to
 * the session through Client.send; the asserts read the playback state, the metadata the session
 * last set and the shadow player's state. RadioPreferences.mergeGames is static, so a value set in
 * one test would carry into the next unless reset.
 */
package de.ts.grandtheftradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.preference.PreferenceManager;

import de.ts.grandtheftradio.shared.RadioPreferences;
import de.ts.grandtheftradio.shared.service.RadioMusicService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

/**
 * Browsing, playing, stopping, custom actions and audio focus, as a media browser client drives
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioMusicServiceTest {

    /**
     * customActionsStepThroughStationsAndGames sets mergeGames to true; without this reset, later
     * tests in the same run would step across games.
     */
    @After
    public void separateGames() {
        RadioPreferences.mergeGames = false;
    }

    @Test
    public void browsesTheDownloadedStations() throws Exception {
        // Durations are in milliseconds: 2400000 is 40 minutes and 2100000 is 35.
        Client.download(5, 2400000);
        Client.download(7, 2100000);
        Client client = new Client();

        assertEquals("root", client.browser.getRoot());
        Bundle extras = client.browser.getExtras();
        assertTrue(extras.getBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED"));
        assertEquals(1, extras.getInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"));
        assertEquals(1, extras.getInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"));
        // Only the two downloaded stations are children, Neon Wave (5) before Harbour Talk (7).
        List<MediaBrowserCompat.MediaItem> children = client.children("root");
        assertEquals(2, children.size());
        MediaBrowserCompat.MediaItem first = children.get(0);
        assertTrue(first.isPlayable());
        assertEquals("5", first.getMediaId());
        assertEquals("Neon Wave", first.getDescription().getTitle());
        assertEquals(128, first.getDescription().getIconBitmap().getWidth());
        assertEquals("Palm Harbour", first.getDescription().getExtras().getString("android.media.browse.CONTENT_STYLE_GROUP_TITLE_HINT"));
        assertEquals("Harbour Talk", children.get(1).getDescription().getTitle());
        // A station's id is not browsable; the service answers with an error, which
        // Client.children turns into null.
        assertNull(client.children("5"));
    }

    @Test
    public void playsAStationByIdFromNowModItsDuration() throws Exception {
        Client.download(5, 2400000);
        Client client = new Client();
        // No downloaded station has id 99, so the player never leaves IDLE.
        client.send("dispatchPlayFromMediaId", ClassParameter.from(String.class, "99"), ClassParameter.from(Bundle.class, null));
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(client.player()).getState());

        // Taken before the command, so the position the service picks can only lie a little after
        // now, modulo the duration.
        long now = System.currentTimeMillis();
        playFromMediaId(client, "5");

        assertEquals(PlaybackStateCompat.STATE_PLAYING, client.state());
        assertEquals("Neon Wave", client.metadata().getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE));
        assertEquals("101.5 Mhz", client.metadata().getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(client.player()).getState());
        assertTrue(client.player().isLooping());
        // floorMod turns the position into its offset from now within one 2400000 ms loop; with
        // position 1000 just after a wrap and now mod 2400000 equal to 2399000, the offset is
        // 2000, which passes, whereas a position before now would land near 2400000 and fail.
        assertTrue(Math.floorMod(client.player().getCurrentPosition() - now, 2400000) < 5000);
        // The played station's id is stored as the last radio.
        assertEquals("5", lastRadio());
    }

    @Test
    public void playResumesTheLastStation() throws Exception {
        Client.download(7, 2100000);
        Client client = new Client();
        // With no last station stored, play does nothing; once 7 is stored, the same command
        // starts Harbour Talk.
        client.send("dispatchPlay");
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(client.player()).getState());

        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.lastradio_key), "7").commit();
        client.send("dispatchPlay");

        assertEquals("Harbour Talk", client.metadata().getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(client.player()).getState());
    }

    @Test
    public void pauseAndStopStopPlayback() throws Exception {
        Client.download(5, 2400000);
        Client client = new Client();
        // Pause and stop each take a fresh playback from Neon Wave to the same end: stopped state,
        // play still offered, the idle title and a stopped player.
        for (String command : new String[] {"dispatchPause", "dispatchStop"}) {
            playFromMediaId(client, "5");
            client.send(command);

            assertEquals(PlaybackStateCompat.STATE_STOPPED, client.state());
            assertEquals(PlaybackStateCompat.ACTION_PLAY, client.actions() & PlaybackStateCompat.ACTION_PLAY);
            assertEquals("Not connected", client.metadata().getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE));
            assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(client.player()).getState());
        }
    }

    @Test
    public void destroyBeforeLoadingFinishesLeavesNoSession() throws Exception {
        ServiceController<RadioMusicService> service = Robolectric.buildService(RadioMusicService.class);
        // create and destroy both run before the held load completes, and the finished load must
        // not set up a session afterwards.
        App.loadAfter(() -> service.create().destroy());

        assertNull(service.get().getSessionToken());
    }

    @Test
    public void customActionsStepThroughStationsAndGames() throws Exception {
        // Downloaded here are Canyon FM (2) and Mesa Rock (3) of one game, Neon Wave (5) and
        // Harbour Talk (7); Twang Country (1) is not, so stepping inside the first game moves
        // between 2 and 3 only.
        for (long radioId : new long[] {2, 3, 5, 7}) Client.download(radioId, 1800000);
        Client client = new Client();
        playFromMediaId(client, "3");

        // From Mesa Rock, forwards wraps to Canyon FM and backwards wraps back; a game step
        // reaches Neon Wave and returns to Mesa Rock.
        assertEquals("Canyon FM", act(client, "seek_forwards"));
        assertEquals("Mesa Rock", act(client, "seek_backwards"));
        assertEquals("Neon Wave", act(client, "game_forwards"));
        assertEquals("Mesa Rock", act(client, "game_backwards"));
        RadioPreferences.mergeGames = true;
        // With merged games, a station step from Mesa Rock crosses straight into Neon Wave.
        assertEquals("Neon Wave", act(client, "seek_forwards"));
        assertEquals("Mesa Rock", act(client, "seek_backwards"));
    }

    @Test
    public void focusLossWhilePlayingDucksUntilRegained() throws Exception {
        Client.download(5, 2400000);
        Client client = new Client();
        playFromMediaId(client, "5");
        AudioManager audioManager = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // The listener is the one passed with the service's last focus request, made when it
        // started playing.
        AudioManager.OnAudioFocusChangeListener listener =
                shadowOf(audioManager).getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener();

        // Ducking drops the volume to 0.1 and a regained focus restores 1.0.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(client.player()).getLeftVolume(), 0);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, shadowOf(client.player()).getLeftVolume(), 0);

        client.send("dispatchStop");
        // Once stopped, a focus loss leaves the volume untouched.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(1.0f, shadowOf(client.player()).getLeftVolume(), 0);
    }

    private static void playFromMediaId(Client client, String mediaId) {
        client.send("dispatchPlayFromMediaId", ClassParameter.from(String.class, mediaId), ClassParameter.from(Bundle.class, null));
    }

    /**
     * Returns the title the session shows after the action, which names the station it moved to.
     */
    private static String act(Client client, String action) {
        client.send("dispatchCustomAction", ClassParameter.from(String.class, action), ClassParameter.from(Bundle.class, null));
        return client.metadata().getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE);
    }

    private static String lastRadio() {
        Context context = RuntimeEnvironment.getApplication();
        // Gives "" when no station was ever stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.lastradio_key), "");
    }
}
