/*
 * Checks the end of loading on the default screen, with state 9, screen class 1 and resources from
 * /7650, and that a key opens the main menu only once loadProgress is 35.
 */
import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class StartTest {

    @Test
    public void loadingEndsAtThirtyFiveAndThenAKeyShowsTheMainMenu() throws Exception {
        Phone phone = Phone.loaded();
        assertEquals(9, phone.getInt("gameState"));
        assertEquals(1, phone.getInt("screenClass"));
        assertEquals("/7650", phone.get("resourceDir"));

        // a key before the bar is full is ignored
        phone.set("loadProgress", 34);
        phone.press('1');
        assertEquals(9, phone.getInt("gameState"));
        assertSame(phone.canvas(), phone.current());

        // 35 is the full bar that Phone.loaded waits for; a key now gives state 0 and the main
        // menu.
        phone.set("loadProgress", 35);
        phone.press('1');
        assertSame(phone.midletField("mainMenu"), phone.current());
        assertEquals("Single match", ((List) phone.current()).getString(0));
        assertEquals(0, phone.getInt("gameState"));
    }
}
