/*
 * Plays a single match from the main menu to the result box, then checks that a key returns to the
 * main menu and not the game menu, since gameRunning is false by then.
 */
import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SingleMatchTest {

    @Test
    public void aMatchRunsFromTheMenuToTheResultBox() throws Exception {
        Phone phone = Phone.loaded();
        phone.press('1');
        phone.startMatch("Single match");
        assertSame(phone.canvas(), phone.current());
        assertEquals("Sara", phone.get("opponentName"));
        assertNotNull(phone.get("playerFlagImage"));
        assertEquals(0, phone.getInt("playerPoints"));
        assertTrue((Boolean) phone.midletField("gameRunning"));

        // one game up, the opponent needs one point for the match
        phone.set("opponentSetWins", 1);
        phone.set("opponentPoints", 14);
        // The player only serves and never runs for the shuttle, so the test expects the opponent
        // to take the next rally and with it the match, reaching state 0.
        phone.playUntilState(0, false);
        assertTrue((Boolean) phone.get("scorePanelShown"));
        assertFalse((Boolean) phone.midletField("gameRunning"));
        assertSame(phone.canvas(), phone.current());

        phone.press('#');
        List menu = (List) phone.current();
        assertSame(phone.midletField("mainMenu"), menu);
        assertEquals("Single match", menu.getString(0));
    }
}
