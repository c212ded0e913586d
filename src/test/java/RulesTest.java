/*
 * Checks the scoring rules by setting canvas fields and calling its methods directly, without
 * playing rallies. One phone is started for the whole class, so the tests share its canvas, and
 * each helper first writes every field its assertions depend on.
 */
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class RulesTest {
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.loaded();
        phone.press('1');
        phone.call("resetMatch"); // the match tables, with two games to win
    }

    /**
     * Both sides get the same score and no games, and then one point goes to the given side.
     * matchPhase picks the server: 0 and 1 are the player's serve, 2 and 3 the opponent's, as the
     * assertions below show.
     */
    private static void point(String side, int matchPhase, int points) throws Exception {
        phone.set("matchPhase", matchPhase);
        phone.set("playerPoints", points);
        phone.set("opponentPoints", points);
        phone.set("playerSetWins", 0);
        phone.set("opponentSetWins", 0);
        phone.call(side.equals("player") ? "awardPlayerPoint" : "awardOpponentPoint");
    }

    /**
     * Showing the message of the last point once its bubble time is over
     */
    private static void endMessage(int messageCode) throws Exception {
        phone.set("messageCode", messageCode);
        // drawMessageState gets the graphics of a 10x10 image, since only the state it leaves is
        // checked, not what it draws.
        phone.set("dialogTicks", 10);
        phone.call("drawMessageState", Image.createImage(10, 10).getGraphics());
    }

    @Test
    public void onlyTheServerScoresAndAReceiversWinChangesTheServe() throws Exception {
        // Phase 1 is the player's serve, so the player's win scores, 3 becomes 4, and message 6
        // follows.
        point("player", 1, 3);
        assertEquals(4, phone.getInt("playerPoints"));
        assertEquals(6, phone.getInt("messageCode"));
        endMessage(6);
        assertEquals(0, phone.getInt("matchPhase")); // the player serves again, from the other side

        // Phase 2 is the opponent's serve, so the player's win adds nothing; message 14 follows,
        // and the serve passes to the player at phase 0.
        point("player", 2, 3);
        assertEquals(3, phone.getInt("playerPoints"));
        assertEquals(14, phone.getInt("messageCode"));
        endMessage(14);
        assertEquals(0, phone.getInt("matchPhase"));

        // The player served and lost, so the opponent gains no point and takes the serve at phase
        // 2.
        point("opponent", 0, 3);
        assertEquals(3, phone.getInt("opponentPoints"));
        assertEquals(14, phone.getInt("messageCode"));
        endMessage(14);
        assertEquals(2, phone.getInt("matchPhase"));

        // Phase 3 is also the opponent's serve, so here the opponent's win scores.
        point("opponent", 3, 3);
        assertEquals(4, phone.getInt("opponentPoints"));
        assertEquals(6, phone.getInt("messageCode"));
    }

    @Test
    public void aGameEndsAtFifteen() throws Exception {
        // From 13, a point only scores (message 6); from 14, it wins the game, giving message 9
        // and a game for the player, or message 10 and a game for the opponent.
        point("player", 0, 13);
        assertEquals(6, phone.getInt("messageCode"));
        assertEquals(0, phone.getInt("playerSetWins"));
        point("player", 0, 14);
        assertEquals(9, phone.getInt("messageCode"));
        assertEquals(1, phone.getInt("playerSetWins"));
        point("opponent", 2, 14);
        assertEquals(10, phone.getInt("messageCode"));
        assertEquals(1, phone.getInt("opponentSetWins"));
    }

    /**
     * The message after a game: 19 when the player won the match, 9 while it goes on
     */
    private static int afterPlayerGame(int playerGames, int opponentGames) throws Exception {
        phone.set("playerSetWins", playerGames);
        phone.set("opponentSetWins", opponentGames);
        phone.set("messageCode", 9);
        // messageCode is reset to 9 on each call, so each assertion sees only the decision for the
        // game counts just set.
        phone.set("dialogTicks", 0);
        phone.call("drawMessageState", Image.createImage(10, 10).getGraphics());
        return phone.getInt("messageCode");
    }

    @Test
    public void theMatchNeedsATwoGameLead() throws Exception {
        // 2-0 and 3-1 end the match, while 2-1 and 1-0 do not: two games without a two-game lead
        // are not enough.
        assertEquals(19, afterPlayerGame(2, 0));
        assertEquals(9, afterPlayerGame(2, 1));
        assertEquals(19, afterPlayerGame(3, 1));
        assertEquals(9, afterPlayerGame(1, 0));
    }

    @Test
    public void aNameThatIsNotInAPackGivesNoImage() throws Exception {
        // The pack /7210/sp lists 28 resources, and a name not among them gives null instead of an
        // image.
        phone.call("openResourcePack", "/7210/sp");
        assertEquals(28, phone.getInt("resourceCount"));
        assertNotNull(phone.call("loadPackedImage", "p2_right2f.png"));
        assertNull(phone.call("loadPackedImage", "p2_jump.png"));
    }

    @Test
    public void theFlagCursorWrapsAtBothEnds() throws Exception {
        // State 13 is the flag screen that intoPlay reaches after the player choice.
        phone.set("gameState", 13);
        phone.waitForFlags();
        int flags = phone.getInt("flagCount");
        assertEquals(24, flags);
        assertEquals(flags, ((String[]) phone.midlet.getClass().getClassLoader().loadClass("Texts")
                .getField("countryNames").get(null)).length);
        // From 0, LEFT goes to the last flag, 23, and RIGHT goes from there back to 0.
        phone.set("flagCursor", 0);
        phone.call("keyPressed", Phone.LEFT);
        assertEquals(flags - 1, phone.getInt("flagCursor"));
        phone.call("keyPressed", Phone.RIGHT);
        assertEquals(0, phone.getInt("flagCursor"));
    }
}
