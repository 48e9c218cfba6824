/*
 * Exposes radio stations to media browsers and sends session commands on to RadioPlayer. Only the
 * RadioManager exists at first. The player and session are created, and the session token
 * published, once the manager reports that loading finished. Browsing the root returns one flat
 * list of playable stations grouped by game name. Player callbacks then update the session with
 * the current radio, or with null.
 */
package de.ts.grandtheftradio.shared.service;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import de.ts.grandtheftradio.shared.Game;
import de.ts.grandtheftradio.shared.R;
import de.ts.grandtheftradio.shared.Radio;
import de.ts.grandtheftradio.shared.RadioHelper;
import de.ts.grandtheftradio.shared.RadioManager;
import de.ts.grandtheftradio.shared.player.RadioPlayer;

import java.util.ArrayList;
import java.util.List;

public class RadioMusicService extends MediaBrowserServiceCompat {
	private RadioManager radioManager;
	private RadioPlayer radioPlayer;
	private MusicSession session;

	@Override
	public void onCreate() {
		super.onCreate();
		// Loading runs in the manager, so setting up the player and the session waits for its
		// finishedLoading callback.
		radioManager = new RadioManager(this, new RadioManager.Callback() {
			@Override
			public void finishedLoading() {
				onFinishedLoading();
			}
		});
	}

	private void onFinishedLoading() {
		radioPlayer = new RadioPlayer(this, radioManager, new PlayerCallback());
		session = new MusicSession(this, getString(R.string.session_tag));
		session.setCallback(new MediaSessionCallback());
		session.setRatingType(RatingCompat.RATING_NONE);
		session.setActive(true);
		// Publishing the token lets connected browsers reach the session, which now has its
		// callback and is active.
		setSessionToken(session.getSessionToken());
	}

	@Override
	public void onDestroy() {
		// If the service is destroyed before loading finishes, session and radioPlayer are still
		// null at this point, and the released manager never creates them.
		if (session != null) session.release();
		radioManager.release();
		if (radioPlayer != null) radioPlayer.release();
	}

	@Nullable
	@Override
	public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
		// Hints to the browsing client that search is off and that content styles are supported.
		Bundle extras = new Bundle();
		extras.putBoolean("android.media.browse.SEARCH_SUPPORTED", false);
		extras.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true);
		// 1 = list item style
		extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
		extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1);
		return new BrowserRoot(getString(R.string.service_root), extras);
	}

	@Override
	public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
		// Only the root id has children. Any other id gets null instead of a list.
		if (parentId.equals(getString(R.string.service_root))) {
			result.sendResult(getRadioMenu());
		} else {
			result.sendResult(null);
		}
	}

	/**
	 * Builds one playable item per station. The media id is the station id in decimal, so id 7
	 * becomes "7", which is the form onPlayFromMediaId matches against. The game's name becomes
	 * the group title, and the icon is scaled to the bitmap_size resource.
	 */
	private List<MediaBrowserCompat.MediaItem> getRadioMenu() {
		List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();
		List<Radio> stations = radioManager.getAvailableRadioStations();
		for (Radio radio : stations) {
			Game game = radioManager.getGame(radio.getGameId());
			Bundle extras = new Bundle();
			extras.putString("android.media.browse.CONTENT_STYLE_GROUP_TITLE_HINT", game.getName());
			int size = getResources().getInteger(R.integer.bitmap_size);
			Bitmap bitmap = RadioHelper.getBitmapForRadioId(this, radio.getId(), size);
			MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
					.setMediaId(String.valueOf(radio.getId()))
					.setIconBitmap(bitmap)
					.setTitle(radio.getName())
					.setExtras(extras)
					.build();
			MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
			result.add(item);
		}
		return result;
	}

	private class MediaSessionCallback extends MediaSessionCompat.Callback {

		@Override
		public void onPlay() {
			radioPlayer.resumeLastRadio();
		}

		@Override
		public void onPlayFromMediaId(String mediaId, Bundle extras) {
			// Linear search over the available stations, comparing each id as a string. An unknown
			// media id matches nothing and plays nothing.
			List<Radio> stations = radioManager.getAvailableRadioStations();
			for (Radio radio : stations) {
				if (String.valueOf(radio.getId()).equals(mediaId)) {
					radioPlayer.playStation(radio);
					break;
				}
			}
		}

		@Override
		public void onPause() {
			// Pause is handled exactly like stop.
			radioPlayer.stop();
		}

		@Override
		public void onStop() {
			radioPlayer.stop();
		}

		@Override
		public void onCustomAction(String action, Bundle extras) {
			// Matches the action against the same label strings MusicSession used as action
			// identifiers. Any other action is ignored.
			String seekForwards = getString(R.string.action_seek_forwards);
			String seekBackwards = getString(R.string.action_seek_backwards);
			String gameForwards = getString(R.string.action_game_forwards);
			String gameBackwards = getString(R.string.action_game_backwards);

			if (seekForwards.equals(action)) {
				radioPlayer.playNextRadio();
			} else if (seekBackwards.equals(action)) {
				radioPlayer.playPreviousRadio();
			} else if (gameForwards.equals(action)) {
				radioPlayer.playNextGame();
			} else if (gameBackwards.equals(action)) {
				radioPlayer.playPreviousGame();
			}
		}
	}

	private class PlayerCallback implements RadioPlayer.Callback {

		@Override
		public void onPlay() {
			// Looks up the radio for the player's current id, so the session shows what is
			// actually playing.
			Radio currentRadio = radioManager.getRadio(radioPlayer.getCurrentId());
			session.updateSession(currentRadio);
		}

		@Override
		public void onStop() {
			// Both stop and error reset the session to the stopped state with placeholder text.
			session.updateSession(null);
		}

		@Override
		public void onError() {
			session.updateSession(null);
		}
	}
}
