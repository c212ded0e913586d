/*
 * Checks that choosing Exit from the main menu ends the MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone phone = Phone.loaded();
        // A key after loading leaves the loading screen for the main menu.
        phone.press('1');
        assertSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        phone.choose("Exit");
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        assertNull(MIDletBridge.getMIDletContext(phone.midlet));
    }
}
