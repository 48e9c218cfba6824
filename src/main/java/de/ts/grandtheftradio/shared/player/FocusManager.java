/*
 * Requests and releases media audio focus for playback. It uses the AudioFocusRequest API on
 * Android 8.0 (API 26) and later and the older listener-based calls below that. The same listener
 * receives focus changes on both paths.
 */
package de.ts.grandtheftradio.shared.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

class FocusManager {
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;
    private AudioFocusRequest audioFocusRequest;
    private AudioManager audioManager;

    FocusManager(Context context, AudioManager.OnAudioFocusChangeListener focusListener) {
        focusChangeListener = focusListener;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA).build();
            // Built once and reused, because abandonAudioFocusRequest must get the same request
            // object that was granted. With delayed gain turned off, a request is either granted
            // or fails at once.
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setAcceptsDelayedFocusGain(false)
                .setOnAudioFocusChangeListener(focusChangeListener).build();
        }
    }

    boolean requestFocus() {
        int audioFocus;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocus = audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            audioFocus = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // Only an immediate grant counts; on false, RadioPlayer.playStation returns without
        // touching playback.
        return audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    void abandonFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        } else {
            audioManager.abandonAudioFocus(focusChangeListener);
        }
    }

}
