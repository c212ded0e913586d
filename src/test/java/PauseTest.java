/*
 * Checks that key 0 during a match pauses it into state 4 with isPaused set, and that a second 0
 * clears the pause.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PauseTest {

    @Test
    public void zeroPausesAndResumesTheStateItLeft() throws Exception {
        Phone phone = Phone.loaded();
        phone.press('1');
        phone.startMatch("Single match");
        phone.press('0');
        assertEquals(4, phone.getInt("gameState"));
        assertTrue((Boolean) phone.get("isPaused"));
        // The state that was left comes back, here the serve state 1 that startMatch ends in.
        phone.press('0');
        assertEquals(1, phone.getInt("gameState"));
        assertFalse((Boolean) phone.get("isPaused"));
    }
}
