/*
 * Plays a tournament's first round to a win and checks how the winner moves up the bracket, then
 * loses the second round and checks that the tournament ends in round 1 with the result box.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class TournamentTest {

    @Test
    public void aWonMatchLeadsToTheNextRoundAndALostOneEndsTheTournament() throws Exception {
        Phone phone = Phone.loaded();
        phone.press('1');
        phone.startMatch("Tournament");
        int[] flags = (int[]) phone.get("lineupFlags");
        int[] indexes = (int[]) phone.get("lineupIndexes");
        // Slots 0 to 7 hold the eight entrants, each with its own index and a flag, and slots 8 to
        // 14 stay -1 for now.
        for (int slot = 0; slot < 15; slot++) {
            assertEquals(slot < 8, flags[slot] != -1);
            assertEquals(slot < 8 ? slot : -1, indexes[slot]);
        }
        assertEquals(1, phone.getInt("selectedOpponent"));
        assertEquals("Sam", phone.get("opponentName"));

        phone.set("playerSetWins", 1);
        phone.set("playerPoints", 14);
        phone.playUntilState(10, true);
        assertEquals(1, phone.getInt("tournamentRound"));
        // The player, index 0, takes slot 8, and slot 9 holds the winner of entrants 2 and 3, who
        // is the next opponent and carries that entrant's flag.
        assertEquals(0, indexes[8]);
        assertEquals(indexes[9], phone.getInt("selectedOpponent"));
        assertTrue(indexes[9] == 2 || indexes[9] == 3);
        assertEquals(flags[indexes[9]], flags[9]);
        phone.pressUntilState(Phone.FIRE, 15);
        assertNotNull(phone.get("diagramImage"));
        phone.pressUntilState(Phone.FIRE, 11);
        phone.pressUntilState(Phone.FIRE, 1);
        // The games won are reset for the new match.
        assertEquals(0, phone.getInt("playerSetWins"));

        phone.set("opponentSetWins", 1);
        phone.set("opponentPoints", 14);
        // As in the single match, the opponent needs one point and the player does not return
        // shots.
        phone.playUntilState(0, false);
        assertTrue((Boolean) phone.get("scorePanelShown"));
        assertFalse((Boolean) phone.midletField("gameRunning"));
        assertEquals(1, phone.getInt("tournamentRound"));
    }
}
