/*
 * Builds five stations in three games and checks RadioHelper's steps against them: station steps
 * wrap inside one game unless merged, when they run through all games and wrap at both ends, and
 * game steps reach the neighbouring game with wraparound too. A LinkedHashMap keeps the insertion
 * order, which the helpers treat as the loader's order.
 */
package de.ts.grandtheftradio.shared;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** The stepping rules behind the session's custom actions, wrapping at both ends. */
public class RadioHelperTest {

    // Stations 1 and 2 of game A, 3 and 4 of game B, 5 of game C, in the loader's order.
    private final Map<Long, Radio> radios = new LinkedHashMap<>();

    public RadioHelperTest() {
        String[] games = {"A", "A", "B", "B", "C"};
        for (int i = 0; i < games.length; i++) {
            long id = i + 1;
            // The id names both files, so station 3 gets 3.mp3 and 3.tmp.
            radios.put(id, new Radio(id, "radio " + id, games[i], 0, 1, "", new File(id + ".mp3"), new File(id + ".tmp"), 0, 0));
        }
    }

    @Test
    public void stationStepsWrapInsideTheGame() {
        assertEquals(2, RadioHelper.getNextRadio(radios, 1, false).getId());
        assertEquals(3, RadioHelper.getNextRadio(radios, 4, false).getId());
        // Station 5 is alone in game C, so stepping forwards returns it.
        assertEquals(5, RadioHelper.getNextRadio(radios, 5, false).getId());
        assertEquals(2, RadioHelper.getPreviousRadio(radios, 1, false).getId());
        assertEquals(4, RadioHelper.getPreviousRadio(radios, 3, false).getId());
    }

    @Test
    public void mergedStationStepsCrossGamesAndWrapAtBothEnds() {
        assertEquals(3, RadioHelper.getNextRadio(radios, 2, true).getId());
        // Merged, forwards from the last station wraps to station 1, and backwards from 1 to 5.
        assertEquals(1, RadioHelper.getNextRadio(radios, 5, true).getId());
        assertEquals(2, RadioHelper.getPreviousRadio(radios, 3, true).getId());
        assertEquals(5, RadioHelper.getPreviousRadio(radios, 1, true).getId());
    }

    @Test
    public void gameStepsReachTheNeighbourGamesAndWrap() {
        // From game A, the next game step lands on station 3 in B, and from B the previous step
        // lands on station 2 in A.
        assertEquals(3, RadioHelper.getNextGameRadio(radios, 2).getId());
        assertEquals(1, RadioHelper.getNextGameRadio(radios, 5).getId());
        assertEquals(2, RadioHelper.getPreviousGameRadio(radios, 3).getId());
        assertEquals(5, RadioHelper.getPreviousGameRadio(radios, 1).getId());
        Map<Long, Radio> oneGame = new LinkedHashMap<>();
        oneGame.put(1L, radios.get(1L));
        oneGame.put(2L, radios.get(2L));
        // With only one game, a game step stays on the current station.
        assertEquals(2, RadioHelper.getNextGameRadio(oneGame, 2).getId());
    }
}
