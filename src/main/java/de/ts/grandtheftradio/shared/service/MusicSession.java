/*
 * Wraps a media session and writes the current radio into its playback state and metadata. With a
 * radio, updateSession reports playing and shows the radio's name and frequency. With null, it
 * reports stopped and shows placeholder text. The stored context resolves the labels of the four
 * custom actions.
 */
package de.ts.grandtheftradio.shared.service;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.ts.grandtheftradio.shared.R;
import de.ts.grandtheftradio.shared.Radio;

class MusicSession extends MediaSessionCompat {

    private Context context;

    MusicSession(@NonNull Context context, @NonNull String tag) {
        super(context, tag);
        this.context = context;
    }

    /**
     * Null means nothing is playing. State and metadata are always updated together, so they never
     * disagree.
     */
    void updateSession(@Nullable Radio playingRadio) {
        updatePlaybackState(playingRadio);
        updateMetadata(playingRadio);
    }

    private void updatePlaybackState(Radio playingRadio) {
        boolean hasActiveRadio = playingRadio != null;

        // Stop, play-by-id and plain play (which resumes the last radio) are always offered.
        long availableActions = PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY;
        // The position is reported as unknown, with a playback speed of 1.
        int state = hasActiveRadio ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_STOPPED;
        // Each custom action's identifier is the localized label string, and the short text is
        // only its display name. RadioMusicService.onCustomAction compares incoming actions with
        // these same label strings, so the two must stay in step.
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setActions(availableActions)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1)
                .addCustomAction(context.getString(R.string.action_seek_backwards), "seek -", R.drawable.ic_seek_backwards)
                .addCustomAction(context.getString(R.string.action_seek_forwards), "seek +", R.drawable.ic_seek_forwards)
                .addCustomAction(context.getString(R.string.action_game_backwards), "game -", R.drawable.ic_game_backwards)
                .addCustomAction(context.getString(R.string.action_game_forwards), "game +", R.drawable.ic_game_forwards)
                .build();
        setPlaybackState(playbackState);
    }

    private void updateMetadata(Radio playingRadio) {
        String title = "Not connected";
        String text = "???";
        if (playingRadio != null) {
            title = playingRadio.getName();
            // The frequency is divided by 1000 as a float, so 101500 becomes "101.5" and the
            // subtitle reads "101.5 Mhz".
            text = String.valueOf(playingRadio.getFrequency() / 1000.0f);
        }
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, text + " Mhz")
                .build();
        setMetadata(metadata);
    }
}
