package de.ts.grandtheftradio;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.session.MediaSessionManager.RemoteUserInfo;
import android.net.Uri;
import android.os.Process;
import android.service.media.MediaBrowserService;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import de.ts.grandtheftradio.shared.service.RadioMusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

/**
 * Plays a media browser client (a car or watch app) for Start and the tests: starts
 * RadioMusicService, connects to it, browses, and sends the session's commands as the framework
 * delivers them.
 */
final class Client {

    final RadioMusicService service;
    final MediaBrowserCompat browser;
    private List<MediaBrowserCompat.MediaItem> children;
    private boolean answered;

    /**
     * Order matters: the binder is registered before connect, so the browser binds to this service
     * instance.
     */
    Client() {
        Context context = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(RadioMusicService.class).create().get();
        // The session token only appears once the service's background load is done.
        App.waitFor(() -> service.getSessionToken() != null);
        ComponentName component = new ComponentName(context, RadioMusicService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component,
                service.onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE)));
        browser = new MediaBrowserCompat(context, component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        App.waitFor(browser::isConnected);
    }

    /** The children of parentId, or null where the service answers with an error. */
    List<MediaBrowserCompat.MediaItem> children(String parentId) {
        // Reset so an earlier answer cannot end this wait; one subscription is awaited at a time.
        answered = false;
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
                children = items;
                answered = true;
            }

            @Override
            public void onError(String parentId) {
                children = null;
                answered = true;
            }
        });
        App.waitFor(() -> answered);
        return children;
    }

    /** Sends a command, e.g. "dispatchPlay", to the session as a controlling app would. */
    void send(String command, ClassParameter<?>... arguments) {
        // The caller goes first, ahead of the command's own arguments: this process's pid and uid
        // under the name "client".
        ClassParameter<?>[] all = new ClassParameter<?>[arguments.length + 1];
        all[0] = ClassParameter.from(RemoteUserInfo.class, new RemoteUserInfo("client", Process.myPid(), Process.myUid()));
        System.arraycopy(arguments, 0, all, 1, arguments.length);
        ReflectionHelpers.callInstanceMethod(session().getMediaSession(), command, all);
        // Runs the work the command posted, so state and metadata reflect it on return.
        App.idle();
    }

    int state() {
        return session().getController().getPlaybackState().getState();
    }

    long actions() {
        return session().getController().getPlaybackState().getActions();
    }

    /** The metadata as the session last set it; Robolectric's controllers do not carry it. */
    MediaMetadataCompat metadata() {
        // Reads the compat session's private mImpl.mMetadata field.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(session(), "mImpl"), "mMetadata");
    }

    MediaPlayer player() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(service, "radioPlayer"), "mediaPlayer");
    }

    private MediaSessionCompat session() {
        return ReflectionHelpers.getField(service, "session");
    }

    /** Makes a station downloaded, and known to the media player with its duration. */
    static void download(long radioId, int duration) throws Exception {
        // Writes radioId.mp3 at 2048 bytes and registers it with its duration in ms and no
        // preparation delay, so the player prepares it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(App.write(radioId + ".mp3", 2048))), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }
}
