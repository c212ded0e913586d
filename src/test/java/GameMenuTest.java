import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class GameMenuTest {

    @Test
    public void continueGoesBackToTheScreenAndResumesAMatchWithTheScoreKept() throws Exception {
        Phone phone = Phone.loaded();
        phone.press('1');
        phone.choose("Single match");
        phone.waitForState(16);
        // from a set-up screen Continue goes back to it as it was
        phone.press('#');
        phone.choose("Continue");
        assertSame(phone.canvas(), phone.current());
        assertEquals(16, phone.getInt("gameState"));

        phone.intoPlay(false);
        phone.set("playerPoints", 7);
        phone.set("opponentPoints", 4);
        phone.set("playerSetWins", 1);
        phone.pressUntilState('5', 3); // the serve starts a rally

        phone.press('#');
        List menu = (List) phone.current();
        assertSame(phone.midletField("gameMenu"), menu);
        assertEquals("Continue", menu.getString(0));
        assertEquals(3, phone.getInt("gameState"));

        phone.choose("Continue");
        phone.waitForState(1); // the next serve
        assertSame(phone.canvas(), phone.current());
        assertEquals(7, phone.getInt("playerPoints"));
        assertEquals(4, phone.getInt("opponentPoints"));
        assertEquals(1, phone.getInt("playerSetWins"));
        assertEquals(0, phone.getInt("matchPhase")); // a new serve, not the rally played on
    }
}
