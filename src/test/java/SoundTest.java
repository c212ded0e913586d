/*
 * Checks that the third main menu entry flips the static soundEnabled flag, relabels itself and
 * leaves the main menu on screen.
 */
import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SoundTest {

    @Test
    public void theMenuEntrySwitchesTheSound() throws Exception {
        Phone phone = Phone.loaded();
        phone.press('1');
        assertTrue((Boolean) phone.get("soundEnabled"));
        phone.choose("Sound: on");
        assertFalse((Boolean) phone.get("soundEnabled"));
        assertSame(phone.midletField("mainMenu"), phone.current());
        assertEquals("Sound: off", ((List) phone.current()).getString(2));
        // Entries are chosen by label, so the second choice must use the new label.
        phone.choose("Sound: off");
        assertTrue((Boolean) phone.get("soundEnabled"));
    }
}
