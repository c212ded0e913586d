/*
 * Runs a tournament on a 101x80 screen, which the game takes as screen class 4 with resources from
 * /S55. Pixel counts then check that the flag screen, the tournament tree and the match screen
 * draw their text and both players.
 */
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ScreenClassFourTest {

    /**
     * Black pixels of the bitmap font in the given rows of the 101-pixel-wide screen
     */
    private static int letters(int[] picture, int fromRow, int toRow) {
        // Rows are 101 pixels long, so rows fromRow up to but not including toRow are the pixels
        // from fromRow*101 to toRow*101; rows 10 to 15, for example, are pixels 1010 to 1514, and
        // colour 0 is black.
        return Phone.count(Arrays.copyOfRange(picture, fromRow * 101, toRow * 101), 0);
    }

    @Test
    public void aTournamentMatchStartsOnA101x80Screen() throws Exception {
        Phone phone = Phone.loaded("--resizableDevice", "101", "80");
        assertEquals(4, phone.getInt("screenClass"));
        assertEquals("/S55", phone.get("resourceDir"));
        phone.press('1');
        phone.choose("Tournament");
        phone.waitForState(16);
        phone.pressUntilState(Phone.FIRE, 13);
        phone.waitForFlags();
        // '#' puts the game menu on screen, so picture() calls paint itself while the canvas is
        // hidden.
        phone.press('#');
        int[] picture = phone.picture();
        assertTrue(letters(picture, 10, 15) > 40); // the title
        assertTrue(letters(picture, 37, 42) > 15); // the country name
        phone.choose("Continue");

        phone.pressUntilState(Phone.FIRE, 10);
        // Only a tournament passes through state 15, between the opponent and the court.
        phone.pressUntilState(Phone.FIRE, 15);
        phone.press('#');
        assertTrue(letters(phone.picture(), 6, 61) > 150); // the eight names
        phone.choose("Continue");

        phone.pressUntilState(Phone.FIRE, 11);
        phone.pressUntilState(Phone.FIRE, 1);
        assertNotNull(phone.get("playerStandImage"));
        assertNotNull(phone.get("opponentStandImage"));
        phone.press('#');
        picture = phone.picture();
        // 0x2040FF and 0xE02020 are the colours counted for the player and the opponent, the same
        // as on the 128-pixel screen.
        assertTrue(Phone.count(picture, 0x2040FF) > 50);
        assertTrue(Phone.count(picture, 0xE02020) > 50);
        assertTrue(letters(picture, 73, 78) > 40); // the score labels
    }
}
