/*
 * Provides static navigation over the available stations, treating the map's key iteration order
 * as a circular list, and renders a station's icon into a bitmap. Each navigation method copies
 * the keys into a list, finds the current station's index and moves relative to it. Depending on
 * the method, the move stays inside the current station's game or jumps to another game.
 */
package de.ts.grandtheftradio.shared;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RadioHelper {

  /**
   * Merged mode returns the following station, wrapping to the first. Otherwise, a following
   * station from another game makes it wrap back to the first station of the current game. Example
   * with keys 1(A), 2(A), 3(B): from 2 merged gives 3 and unmerged gives 1; from 3 unmerged, the
   * next station 1 is game A, so the scan finds 3 itself.
   */
  static Radio getNextRadio(Map<Long, Radio> availableRadios, long radioId, boolean mergeGames) {
    List<Long> radioList = new ArrayList<>(availableRadios.keySet());
    int index = radioList.indexOf(radioId);
    Radio currentRadio = availableRadios.get(radioList.get(index));
    Radio nextRadio;
    if (index < availableRadios.size() - 1) {
      nextRadio = availableRadios.get(radioList.get(index + 1));
    } else {
      nextRadio = availableRadios.get(radioList.get(0));
    }
    if (mergeGames) {
      return nextRadio;
    } else {
      Objects.requireNonNull(currentRadio);
      Objects.requireNonNull(nextRadio);
      if (currentRadio.getGameId().equals(nextRadio.getGameId())) return nextRadio;
      for (Long stationId : radioList) {
        Radio radio = Objects.requireNonNull(availableRadios.get(stationId));
        if (radio.getGameId().equals(currentRadio.getGameId())) return radio;
      }
    }
    return currentRadio;
  }

  /**
   * Mirror of getNextRadio: when the preceding station belongs to another game, the backward scan
   * returns the last station of the current game.
   */
  static Radio getPreviousRadio(Map<Long, Radio> availableRadios, long radioId, boolean mergeGames) {
    List<Long> radioList = new ArrayList<>(availableRadios.keySet());
    int index = radioList.indexOf(radioId);
    Radio currentRadio = availableRadios.get(radioList.get(index));
    Radio previousRadio;
    if (index > 0) {
      previousRadio = availableRadios.get(radioList.get(index - 1));
    } else {
      previousRadio = availableRadios.get(radioList.get(radioList.size() - 1));
    }
    if (mergeGames) {
      return previousRadio;
    } else {
      Objects.requireNonNull(currentRadio);
      Objects.requireNonNull(previousRadio);
      if (currentRadio.getGameId().equals(previousRadio.getGameId())) return previousRadio;
      for (int i = radioList.size() - 1; i >= 0; i--) {
        Radio radio = Objects.requireNonNull(availableRadios.get(radioList.get(i)));
        if (currentRadio.getGameId().equals(radio.getGameId())) return radio;
      }
    }
    return currentRadio;
  }

  static Radio getNextGameRadio(Map<Long, Radio> availableRadios, long radioId) {
    List<Long> radioList = new ArrayList<>(availableRadios.keySet());
    int index = radioList.indexOf(radioId);
    Radio currentRadio = availableRadios.get(radioList.get(index));
    String currentGameId = Objects.requireNonNull(currentRadio).getGameId();
    // Visits every position once, starting at the current one and wrapping by modulo; with size 4
    // and index 2 it visits 2, 3, 0, 1. It returns the first station of a different game, or the
    // current station if all stations share its game.
    for (int i = index; i < radioList.size() + index; i++) {
      int radioIndex = i;
      if (i >= radioList.size()) radioIndex = i % radioList.size();
      Radio nextRadio = availableRadios.get(radioList.get(radioIndex));
      if (!Objects.requireNonNull(nextRadio).getGameId().equals(currentGameId)) {
        return nextRadio;
      }
    }
    return currentRadio;
  }

  static Radio getPreviousGameRadio(Map<Long, Radio> availableRadios, long radioId) {
    List<Long> radioList = new ArrayList<>(availableRadios.keySet());
    int index = radioList.indexOf(radioId);
    Radio currentRadio = availableRadios.get(radioList.get(index));
    String currentGameId = Objects.requireNonNull(currentRadio).getGameId();
    // Walks backwards over every position and maps negatives by adding the size; with size 4 and
    // index 1 it visits 1, 0, 3, 2. The result is the nearest earlier station of another game,
    // which is the last station of the preceding game, not its first.
    for (int i = index; i > index - radioList.size(); i--) {
      int radioIndex = i;
      if (i < 0) radioIndex = radioList.size() + i;
      Radio previousRadio = availableRadios.get(radioList.get(radioIndex));
      if (!Objects.requireNonNull(previousRadio).getGameId().equals(currentGameId)) {
        return previousRadio;
      }
    }
    return currentRadio;
  }

  public static Bitmap getBitmapForRadioId(Context context, long radioId, int width) {
    // The icon is resolved by the name "icon_" plus the radio id among the mipmap resources.
    int id = context.getResources().getIdentifier("icon_" + radioId, "mipmap", context.getPackageName());
    Drawable drawable = Objects.requireNonNull(ContextCompat.getDrawable(context, id));

    // Keeps the icon's aspect ratio: an intrinsic size of 200x100 with width 50 gives a ratio of
    // 0.5 and a height of 25.
    float hwRatio = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
    int height = Math.round(width * hwRatio);

    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);

    return bitmap;
  }

}
