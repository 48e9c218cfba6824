/*
 * Plays one station at a time through a single looping MediaPlayer, starting each station at an
 * offset taken from the wall clock so it sounds like a live broadcast. playStation resets the
 * player and prepares it asynchronously; MediaListener then seeks in onPrepared and starts
 * playback in onSeekComplete, which reports onPlay. The next, previous and game-switch methods ask
 * RadioManager for a neighbour of currentId. The last started station id is kept in default
 * SharedPreferences for resumeLastRadio, and FocusListener lowers and restores the volume as audio
 * focus changes.
 */
package de.ts.grandtheftradio.shared.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import de.ts.grandtheftradio.shared.R;
import de.ts.grandtheftradio.shared.Radio;
import de.ts.grandtheftradio.shared.RadioManager;

import java.io.IOException;

public class RadioPlayer {
    private MediaPlayer mediaPlayer;
    private Context context;
    private Callback callback;
    private RadioManager radioManager;
    /**
     * -1 means no station is selected; the navigation methods and isPlaying treat it as stopped.
     */
    private long currentId;
    private FocusManager focusManager;
    private boolean pausedByFocusLoss;

    public RadioPlayer(Context context, RadioManager radioManager, Callback callback) {
        this.context = context;
        this.radioManager = radioManager;
        this.callback = callback;

        MediaListener mediaListener = new MediaListener();

        mediaPlayer = new MediaPlayer();
        // With looping on, a station file restarts at its end instead of finishing.
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnErrorListener(mediaListener);
        mediaPlayer.setOnCompletionListener(mediaListener);
        mediaPlayer.setOnSeekCompleteListener(mediaListener);
        mediaPlayer.setOnPreparedListener(mediaListener);
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA).build());

        focusManager = new FocusManager(this.context, new FocusListener());

        currentId = -1;
    }

    public void playStation(Radio radio) {
        if (!focusManager.requestFocus()) return;
        // Asking for the station that is already playing does nothing, so it does not jump to a
        // new offset.
        if (isPlaying() && radio.getId() == currentId) return;

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, radio.getUri());
            mediaPlayer.prepareAsync();
            // currentId must be set here because onPrepared looks the station up by this id. If
            // setDataSource throws, currentId and the stored last station keep their old values.
            currentId = radio.getId();
            writeLastRadio();
        } catch (IOException e) {
            callback.onError();
        }
    }

    public void playNextRadio() {
        if (currentId == -1) return;
        playStation(radioManager.getNextStation(currentId));
    }

    public void playPreviousRadio() {
        if (currentId == -1) return;
        playStation(radioManager.getPreviousStation(currentId));
    }

    public void playNextGame() {
        if (currentId == -1) return;
        playStation(radioManager.getNextGameStation(currentId));
    }

    public void playPreviousGame() {
        if (currentId == -1) return;
        playStation(radioManager.getPreviousGameStation(currentId));
    }

    public void resumeLastRadio() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // An empty or missing value means no station was stored; a value that is not a number is
        // ignored in the catch below.
        String lastRadioIdString = sharedPreferences.getString(context.getString(R.string.lastradio_key), "");
        if (TextUtils.isEmpty(lastRadioIdString)) {
            return;
        }

        try {
            long lastRadioId = Long.parseLong(lastRadioIdString);
            playStation(radioManager.getRadio(lastRadioId));
        } catch (NumberFormatException e) { }
    }

    public void stop() {
        mediaPlayer.stop();
        // Resetting currentId makes the navigation methods no-ops until a station is played again.
        // The stored last station is left as it is, so resumeLastRadio can bring it back.
        currentId = -1;
        callback.onStop();
        focusManager.abandonFocus();
    }

    public void release() {
        mediaPlayer.release();
    }

    private void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    private boolean isPlaying() {
        if (currentId == -1) return false;

        try {
            // MediaPlayer.isPlaying throws IllegalStateException in some player states, and those
            // count as not playing.
            return mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    private void writeLastRadio() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stores the id as text, e.g. "42"; -1 would be stored as an empty string, which
        // resumeLastRadio treats as nothing saved.
        String radioId = currentId != -1 ? String.valueOf(currentId) : "";
        sharedPreferences.edit().putString(context.getString(R.string.lastradio_key), radioId).apply();
    }

    public long getCurrentId() {
        return currentId;
    }

    private class MediaListener implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            callback.onStop();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            callback.onError();
            // Returning false makes MediaPlayer also call onCompletion, so an error reports
            // onError and then onStop.
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            Radio radio = radioManager.getRadio(currentId);
            long radioDuration = radio.getDuration();
            long currentTimeMillis = System.currentTimeMillis();
            // Start where a station running continuously since the epoch would be now
            long modulo = currentTimeMillis % radioDuration;

            // Example: a one-hour station (3,600,000 ms) at clock time 1,000,000,000,123 ms gets
            // an offset of 2,800,123 ms, about 46:40 in. The offset is always below the duration,
            // so it fits an int for durations under about 24.8 days.
            int progress = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Math.toIntExact(modulo) : (int) modulo;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // SEEK_CLOSEST seeks to the exact offset, while the older seekTo may land on a
                // nearby sync frame.
                mp.seekTo(progress, MediaPlayer.SEEK_CLOSEST);
            } else {
                mp.seekTo(progress);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Playback starts only after the seek, so the station is not heard from its beginning
            // first.
            mp.start();
            callback.onPlay();
        }
    }

    private class FocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                    focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                    focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                if (isPlaying()) {
                    // Every kind of focus loss lowers the volume to 10% instead of pausing, and
                    // only while something is playing; a later gain restores full volume.
                    setVolume(0.1f);
                    pausedByFocusLoss = true;
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (pausedByFocusLoss) {
                    setVolume(1.0f);
                }
                pausedByFocusLoss = false;
            }
        }
    }

    public interface Callback {
        void onPlay();
        void onStop();
        void onError();
    }
}
