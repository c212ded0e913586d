/*
 * Plays into a match on a 128x128 screen, which is screen class 2 with resources from /7210, and
 * checks that both sprites are loaded and drawn. It then swaps in a marked 64-pixel half of the
 * background to check how the court is put together.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ScreenClassTwoTest {

    @Test
    public void aMatchStartsOnA128Screen() throws Exception {
        Phone phone = Phone.loaded("--resizableDevice", "128", "128");
        assertEquals(2, phone.getInt("screenClass"));
        assertEquals("/7210", phone.get("resourceDir"));
        phone.press('1');
        phone.startMatch("Single match");
        // the sprites come from the packs /fp and /sp
        assertNotNull(phone.get("playerStandImage"));
        assertNotNull(phone.get("opponentStandImage"));
        assertNotNull(phone.get("serveAnimImages"));

        phone.press('#'); // the hidden canvas is not painted meanwhile
        int[] picture = phone.picture();
        assertTrue(Phone.count(picture, 0x2040FF) > 100); // player one
        assertTrue(Phone.count(picture, 0xE02020) > 100); // opponent

        // the right half of the court is the left half mirrored
        Image half = Image.createImage(64, 112);
        Graphics g = half.getGraphics();
        g.setColor(0x00FF00);
        g.fillRect(0, 0, 64, 112);
        g.setColor(0xFF00FF);
        // A magenta stripe marks the half's left edge: it should show at x 3 and, mirrored, at x
        // 124, while x 60 and x 70 by the middle stay green.
        g.fillRect(0, 0, 8, 112);
        phone.set("backgroundImage", Image.createImage(half));
        picture = phone.picture();
        // This is the first pixel of row 20 on the 128-pixel-wide screen.
        int row = 20 * 128;
        assertEquals(0xFF00FF, picture[row + 3]);
        assertEquals(0x00FF00, picture[row + 60]);
        assertEquals(0x00FF00, picture[row + 70]);
        assertEquals(0xFF00FF, picture[row + 124]);
    }
}
