/*
 * Runs a badminton game on a full-screen canvas, from the loading screen through the set-up
 * screens to rallies, scoring and a tournament bracket. A game thread ticks about every 100 ms. On
 * each tick it acts on the current set-up screen by reading held-key flags and switching
 * gameState, then forces a synchronous repaint. In serve preparation (state 1) and rally (state
 * 3), paint itself advances the match: movement, hit tests, shot planning and point messages all
 * run while drawing, so one frame is one simulation step. Key callbacks set held-key flags, pause
 * and menu state, and make a few screen changes directly. Shots are planned as up to 100 points
 * kept in tenths of a pixel and divided by 10 for drawing; landing starts a chain of point
 * messages. Most sizes, tables and image sets follow the screenClass chosen once in the
 * constructor.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// game's canvas
public class BadmintonCanvas extends FullCanvas implements Runnable {
    /**
     * Layout class chosen from the screen width in the constructor: 1, 2, 4 or 5. Nearly every
     * size table, image set and drawing branch in this class switches on it.
     */
    public static int screenClass;
    /**
     * Resource directory prefix picked by screen width. Every image and sound path is built by
     * appending a file name to it.
     */
    public static String resourceDir = "";
    /**
     * It also picks the career name list, the sprite set for career opponents, and the portrait
     * cells shown on the opponent screen.
     */
    public static int playerVariant; // 0 - male players, 1 - female players
    /**
     * Gate checked by playSound; while it is false, every sound request returns without playing.
     */
    public static boolean soundEnabled;
    /**
     * Court picture for backgroundIndex. loadBackground reloads it; releaseImages and the move to
     * the next tournament round drop it to free memory.
     */
    public static Image backgroundImage;
    /**
     * Strip drawn above the court on class 2 only; drawBackground starts the court picture at this
     * strip's height.
     */
    public static Image topBackImage;
    /**
     * Tournament bracket picture. loadDiagram loads it only when it is null, and leaving the
     * diagram nulls it, so each visit reloads it.
     */
    public Image diagramImage;
    /**
     * Holds two arrow frames, each 6 px high, stacked vertically; drawShotIndicators clips a 6 × 6
     * window onto one of them.
     */
    public Image arrowImage;
    /**
     * Set by checkHit when the shuttle passes at reach height but far to the side. drawBubble
     * shows a point comment only in that case, at the rally cap or at 15 points. drawSpeechBubble
     * clears it once the bubble has shrunk away.
     */
    public boolean bubbleShown;
    /**
     * Main font, chosen per screen class in the constructor. It is used for the pause text, the
     * flashing final panel, the score line on the panel and opponent names.
     */
    public Font mainFont;
    /**
     * Raw canvas size. The loading screen and its progress bar use it; game drawing uses viewWidth
     * and viewHeight, which can be smaller.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Drawing area: equal to the canvas for the recognised widths, otherwise capped at 200 × 200.
     */
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Values handled here: 0 title or final panel, 1 serve preparation, 2 match over, 3 rally, 4
     * paused, 6 prepare player choice, 9 loading, 10 opponent, 11 court, 12 direct match start, 13
     * flag, 15 diagram, 16 player variant.
     */
    public static int gameState; // current screen of the game
    /**
     * Screen to return to after a pause. pauseGame stores it and resumeGame restores it.
     */
    public int savedGameState;
    /**
     * Career round, 0 to 2 during play. drawMessageState raises it after each won match; reaching
     * 3 leads to the final diagram and then to the match-over state.
     */
    public int tournamentRound;
    /**
     * Flags cut from one sheet into separate 15 × 12 images, numbered row by row. It is static and
     * both cutting paths skip work while it is set, so the sheet is cut once.
     */
    public static Image[] flagImages;
    public static Image playerFlagImage;
    public static Image opponentFlagImage;
    /**
     * Flag confirmed on the flag screen. The player's bracket slot 0 and the free-play player flag
     * come from it.
     */
    public static int selectedFlagIndex;
    public static int spareFlagIndex;
    public static int flagColumns;
    public static int flagRows;
    /**
     * Number of flags, columns × rows. The carousel cursor and random lineup flags wrap modulo
     * this value.
     */
    public static int flagCount;
    /**
     * Flag under the carousel centre. It starts at 5 after the sheet is first cut, and left or
     * right keys wrap it within 0 to flagCount − 1.
     */
    public static int flagCursor;
    /**
     * True for the tournament, where opponents come from the lineup instead of a free choice. It
     * also switches name lists, flag sources, portrait cells and the path taken after a won match.
     */
    public static boolean isCareerMode;
    public Thread gameThread; // thread controlling game's loop
    /**
     * Toggled by key 0 in keyReleased. While it is set, keyPressed still handles ordinary keys in
     * state 0.
     */
    public boolean isPaused;

    // states of the keys
    public boolean rightKeyHeld;
    public boolean leftKeyHeld;
    /**
     * Set every frame while a point message is pending. drawScoreboard scrolls the class-1 score
     * line while it holds and clears it once one row change is complete.
     */
    public boolean scoreScrolling;
    /**
     * Key 1: picks a lob in play and shows the lob arrow.
     */
    public boolean lobKeyHeld;
    /**
     * Key 5 or FIRE: a smash in play, a confirmation on set-up screens. There the loop clears it
     * after acting, and keyReleased leaves it alone from state 10 up.
     */
    public boolean selectKeyHeld;
    /**
     * Key 3: picks a drop shot and shows the drop arrow.
     */
    public boolean dropKeyHeld;
    public boolean upKeyHeld;
    public boolean downKeyHeld;
    /**
     * Diagonal keys 7 and 9, registered only during a rally.
     */
    public boolean key7Held;
    public boolean key9Held;
    /**
     * Set by a shot key. While it or hitPending holds, movePlayer freezes the player and
     * updateRally runs the six-frame swing, testing for contact on each frame.
     */
    public boolean swingActive;
    /**
     * Left or right held; recomputed on key presses, releases and input updates.
     */
    public boolean anyMoveKeyHeld;
    /**
     * A shot key pressed during serve preparation while trajectoryIndex is 0. updateServeAnimation
     * turns it into the toss.
     */
    public boolean tossRequested;
    /**
     * Cleared when a serve key is pressed and set once the toss reaches tossState 3, so one press
     * launches only one toss.
     */
    public boolean shotLaunched;
    /**
     * Set when checkHit finds the shuttle in reach with no swing running, giving an automatic
     * swing without a key.
     */
    public boolean hitPending;
    public int spareCounter = 0;
    /**
     * tickCounter % 2, alternating 0 and 1 each loop tick; drawScrollingCourt moves the side tiles
     * by it to make them wobble.
     */
    public int animPhase = 0;
    /**
     * Frames counted after landing, up to 10, before drawMessageState starts.
     */
    public int messageDelay;
    /**
     * Frames the current message text has been drawn. At 25 the message ends by forcing
     * dialogTicks to 10.
     */
    public int messageTicks;
    /**
     * Created for class 4 in startTitle; text on that class is drawn through BitmapFont's static
     * drawString.
     */
    public BitmapFont bitmapFont;
    /**
     * True after a match ends. State 0 then draws the final panel, and the loop skips its extra
     * 200 ms idle sleep.
     */
    public boolean scorePanelShown;
    /**
     * Loading-screen picture; nulled once a key leaves the finished loading screen.
     */
    public Image splashImage;

    // images and sprites
    public Image[] serveReadyImages = new Image[3];
    public Image[] serveReadyAltImages = new Image[3];
    /**
     * Player sprite strips of 3 or 2 frames. checkHit builds its reach boxes from the back and
     * smash sprite sizes, so these must be loaded before any rally.
     */
    public Image[] p1BackImages = new Image[3];
    public Image[] p1ForwardImages = new Image[3];
    public Image[] p1LeftImages = new Image[2];
    public Image[] p1RightImages = new Image[2];
    public Image[] p1SmashImages = new Image[3];
    public Image[] serveAnimImages = new Image[3];
    /**
     * Opponent sprite strips; loadOpponentImages picks the plain or the f-suffixed set.
     */
    public Image[] p2BackImages = new Image[3];
    public Image[] p2ForwardImages = new Image[3];
    public Image[] p2LeftImages = new Image[2];
    public Image[] p2RightImages = new Image[2];
    public Image[] diveImages = new Image[3];
    public Image[] p2ServeImages = new Image[3];
    /**
     * Nine spin frames that drawShuttle cycles through while the shuttle flies; frame 0 is also
     * used for the serve toss.
     */
    public Image[] shuttlecockImages = new Image[9];
    /**
     * Game-won badge for the image-font scoreboard, loaded only for class 1.
     */
    public Image winImage;
    public Image netImage;
    public Image playerStandImage;
    public Image opponentStandImage;
    /**
     * Strip of three court tiles side by side. courtTileWidth is one third of its width and
     * courtTileHeight its full height.
     */
    public Image courtTile;
    /**
     * Letter strip for drawFontText, loaded only for class 1. scoreY places its row at the bottom
     * of the view.
     */
    public Image fontImage;
    public int courtTileHeight;
    public int courtTileWidth;
    /**
     * Horizontal strip of square opponent portraits; each cell is cellHeight wide and high.
     */
    public Image selectionImage;
    public static int cellWidth;
    public static int cellHeight;
    /**
     * Court background 0 to 2, cycled on the court screen; it also selects the prompt colour from
     * backColors.
     */
    public int backgroundIndex;
    public boolean splashSkipped;
    /**
     * Startup progress measured against 35. At exactly 35 the loading screen shows its prompt and
     * accepts a key.
     */
    public int loadProgress;
    /**
     * Loop ticks since start. animPhase and the blink timing of prompts are derived from it.
     */
    public int tickCounter;
    public Font smallFont;
    public Font titleFont;
    public int loadedHeight;
    /**
     * Graphics of the current paint call, kept in a field so the helpers that use it draw to the
     * same target as the one passed in.
     */
    private Graphics currentGraphics;

    // player's and opponent's state, direction and misc
    private static int dialogTicks = 0;
    /**
     * Player sprite state: 0 stand, 1 left, 2 right, 3 back swing, 4 forward swing, 5 serve, 7 and
     * 8 alternate back and forward, 11 smash.
     */
    private static int playerAnimState = 0;
    /**
     * Opponent sprite state: 0 stand, 1 and 2 running, 3 back, 4 forward, 5 serving, 6 dive.
     */
    private static int opponentAnimState = 0;
    /**
     * Frame counters for the current sprite state; the player's also times the six-frame swing in
     * updateRally.
     */
    private static int playerAnimFrame = 0;
    private static int opponentAnimFrame = 0;
    /**
     * Choice-screen animation counters for the two variants, each counted up to 6.
     */
    private static int serveFrame;
    private static int serveFrameAlt;
    /**
     * Positions are in tenths of a pixel; drawing divides by 10, and a sprite's feet sit at y /
     * 10.
     */
    private static int playerX;
    private static int playerY;
    private static int opponentX;
    private static int opponentY;
    /**
     * Point the opponent runs to: the landing point of a player shot, or its home point after
     * returning one.
     */
    private static int opponentTargetX = 0;
    private static int opponentTargetY = 0;
    /**
     * 0 lob, 1 smash, 2 drop. chooseShot sets it from the held key and planPlayerShot picks the
     * landing column from it.
     */
    private static int shotType = 0;
    /**
     * Direction code written by movement updates: 0 down-left, 1 down-right, 2 left, 3 right, 4
     * up, 5 down.
     */
    private static int moveDirection = 0;
    /**
     * 0 when the player struck last or serves, 1 for the opponent. It decides who may strike next
     * and who wins the rally when the shuttle lands.
     */
    private static int lastHitter = 0;
    /**
     * Serve toss phase: 0 idle, 1 counting up, 2 counting down, 3 toss in flight, which
     * drawServeToss animates.
     */
    private static int tossState = 0;
    /**
     * Point-message state, 0 during live play. Landing sets 5, and drawMessageState moves through
     * 6, 9, 10, 14, 19, 20 and 21.
     */
    private static int messageCode = 0;
    /**
     * Serve x limits per class, in tenths: left edge, centre, right edge.
     */
    private int[] positionBounds;
    /**
     * Opponent home point, stored as {y, x} in tenths.
     */
    private int[] targetPoints;
    /**
     * Indexes 0 to 2 are the lob, smash and drop landing columns in whole pixels; 3 and 4 are
     * serve landing bases in tenths for the two serve positions.
     */
    private int[] targetRanges;
    /**
     * Landing y on the opponent's side, in tenths: [0] for rally shots, [1] for serves.
     */
    private int[] targetDepths;
    /**
     * Opponent serve landing bases in tenths: [1] for matchPhase 2, [2] for the other opponent
     * serve phase.
     */
    private int[] aiTargetRanges;
    /**
     * Opponent landing y on the player's side: [0] base for rally shots, [1] base for serves.
     */
    private int[] aiTargetDepths;
    /**
     * [0] serve x spread, [1] rally depth spread, [2] rally length cap, [3] base step of player
     * shots, [5] sideline inset of opponent aims.
     */
    private int[] shotParams;
    /**
     * [1] opponent serve x spread, [2] base step of opponent shots, [6] rally depth spread, [7]
     * serve depth spread.
     */
    private int[] physicsParams;
    /**
     * In tenths: [0] and [1] player x limits, [2] and [3] player y limits, [4] opponent back y,
     * [5] net line y.
     */
    private int[] courtBounds;
    /**
     * Game points. Only the serving side scores, and 15 wins a game.
     */
    public static int playerPoints;
    public static int opponentPoints;
    /**
     * Games won in the match, shown as badges or digits on the scoreboard.
     */
    public static int playerSetWins;
    public static int opponentSetWins;
    /**
     * Set to 2 by resetMatch. A match ends once a side has at least setsToWin − 1 games and leads
     * by more than one.
     */
    private static int setsToWin;
    /**
     * 0 and 1: player serves; 2 and 3: opponent serves. Even phases put the player on the right
     * and odd phases on the left; parity also swaps the flag corners.
     */
    public static int matchPhase;
    /**
     * Tournament bracket of 15 slots: 0 to 7 first round, 8 to 11 second, 12 and 13 third, 14
     * champion; −1 marks an empty slot.
     */
    public int[] lineupFlags = new int[15];
    /**
     * Opponent number per bracket slot, 0 for the player. First-round slot k holds opponent k, so
     * an opponent number also indexes its first-round flag.
     */
    public int[] lineupIndexes = new int[15];
    /**
     * Per-tick player movement in tenths, set by updateMoveInput or updateMoveDeltas and applied
     * by movePlayer.
     */
    private static int playerDeltaX;
    private static int playerDeltaY;
    /**
     * Per-tick opponent run step in tenths toward opponentTargetX and opponentTargetY.
     */
    private static int opponentDeltaX;
    private static int opponentDeltaY;
    /**
     * Set to 3 on each serve-preparation frame and raised by hits up to the cap. Each count adds 4
     * tenths to the shot step, so long rallies fly faster.
     */
    private static int rallyLength;
    /**
     * Planned shuttle path: [i][0] is screen x and [i][1] screen y raised by the height. It holds
     * 100 points, so trajectoryLength must stay below 100.
     */
    private static int[][] trajectory = new int[100][2];
    /**
     * Ground y under each path point, in pixels; it drives the shadow, the drawing depth and which
     * side of the net the shuttle is on.
     */
    private static int[] trajectoryY = new int[100];
    /**
     * Current path point while the shuttle flies. During serve preparation it doubles as the toss
     * counter.
     */
    private static int trajectoryIndex = 0;
    /**
     * Index of the landing point; a path has trajectoryLength + 1 points.
     */
    private static int trajectoryLength;
    /**
     * Opponent run speed in tenths per tick, derived from the opponent's speed stat.
     */
    private static int opponentSpeed;
    /**
     * Player step in tenths; horizontal steps are twice this value.
     */
    private static int moveSpeed;
    /**
     * Nonzero while the opponent may still return the current player shot.
     */
    private static int pendingTrajectoryEnd;
    private Random random; // Random generator
    public static String playerName = "You";
    public static String opponentName;
    /**
     * Opponent number 0 to 7, indexing the name, stat, colour and flag tables.
     */
    public int selectedOpponent = 0;

    // colors of the court selection text for each background
    public static final int[] backColors = {7887418, 0, 481543};
    /**
     * Background colour of the opponent screen for each opponent.
     */
    public static final int[] opponentColors = {16368734, 15832153, 16764012, 16504217, 16229655, 14540408, 16764012,
            15317068};
    /**
     * Per-opponent stats, with opponent 7 highest in each. They set bar lengths, aiSkill, run
     * speed and the slower-run threshold.
     */
    public static final int[] defenseStats = {40, 45, 50, 55, 60, 65, 70, 80};
    public static final int[] skillStats = {25, 30, 35, 40, 50, 60, 70, 90};
    public static final int[] speedStats = {35, 40, 50, 60, 50, 60, 70, 90};
    /**
     * Free-play names. The two variant lists serve career mode and are chosen by playerVariant.
     */
    public static final String[] opponentNames = {"Sara", "Lucy", "Suzi", "Anna", "Jack", "Mike", "Roy", "Feng"};
    public static final String[] opponentNamesVariantA = {"Bill", "Sam", "Jami", "Nill", "Jack", "Mike", "Roy", "Feng"};
    public static final String[] opponentNamesVariantB = {"Sara", "Lucy", "Suzi", "Anna", "Magi", "Lyla", "Mary", "Camy"};
    /**
     * Flag number for each opponent in free play.
     */
    public static final int[] opponentFlagIndex = {17, 18, 9, 7, 13, 23, 22, 8};
    /**
     * Half the defence stat. A roll above it, from an opponent whose speed is over 50, halves the
     * run toward a player shot.
     */
    public int defenseHalf;
    /**
     * Random 0 to 3, picking the comment shown after a point.
     */
    public int commentIndex;
    /**
     * Side of the landing point; the comment bubble rises from the left or the right anchor.
     */
    public boolean shuttleOnLeft;
    public Badminton midlet;
    /**
     * Sprite-loading progress, drawn against 40 on the court screen.
     */
    public int loadingProgress;
    /**
     * End time of the previous loop tick, used to keep ticks at least 100 ms apart.
     */
    public long lastFrameTime;
    /**
     * Palette cycled through the bands of drawFlashingText.
     */
    public static final int[] glowColors = {16770849, 16752161, 16738849, 16720161, 16720213, 16720281, 16720339,
            13443583, 8659455, 3547647, 1198520, 2146852};
    /**
     * Colour of the first band; moves on by one per drawFlashingText call.
     */
    public int glowIndex;
    /**
     * 1 or 2; 2 halves the opponent's run toward a player shot.
     */
    public int opponentSpeedDivisor;
    /**
     * Spin counter; the frame drawn is its value mod 9.
     */
    public int shuttleFrame;
    /**
     * Bubble size in tenths of full size, 0 to 10.
     */
    public int bubbleScale;
    /**
     * Frames the full-size bubble has been held, up to 3.
     */
    public int bubbleHoldTicks;
    /**
     * 1 while the bubble grows or holds, −1 while it shrinks.
     */
    public int bubbleDirection;
    /**
     * Colour of the current message text, set by each message code.
     */
    public int textColor = 0;
    /**
     * pauseStartTime marks when a pause began; endPause adds the elapsed time to totalPausedTime.
     */
    public long pauseStartTime;
    public long totalPausedTime;
    public int gameAction;
    public boolean needsReset;
    public int netWidth;
    /**
     * Skill stat. Opponent rolls below it pick the tighter aim and the deep shot.
     */
    public int aiSkill;
    /**
     * Top of the class-1 score row: view height minus the font image height.
     */
    public int scoreY;
    /**
     * Vertical offset of the class-1 score rows while they scroll between names and points.
     */
    public int scrollOffset;
    /**
     * Frames waited, up to 10, before a row change starts.
     */
    public int scrollDelay;
    /**
     * 1 while the point row sits below the names row, −1 while it sits above it.
     */
    public int scrollDirection = 1;

    //----Resource Pack Manager----
    public static int resourceOffset;         //Offset of the first file's data
    public static String resourcePath;        //Path for the resource pack
    public static int[] resourceSizes;        //Sizes of the files
    public static String[] resourceNames;     //Names of the files
    public static int resourceCount;          //Number of files
    //------------------------------

    public DirectGraphics directGraphics;
    /**
     * Fourteen sounds indexed like the file lists. Call sites here use 0 title, 1 landing, 2 match
     * lost, 3 point, 4 opponent game, 5 match won, 6 shot, 7 game or victory, 8 menu move, 9
     * select.
     */
    public static Sound[] sounds;
    /**
     * Class 1 list: entries whose names end in wav load as WAV samples, the rest as tones.
     */
    public static final String[] soundFilesWav = {"/splash.ott", "/bounce.wav", "/gameover.ott",
            "/score.ott", "/boo.wav", "/setending.ott", "/ball.wav", "/applause.wav",
            "/menu.ott", "/choice.ott", "/beep.ott", "/beep.ott", "/beep.ott", "/beep.ott"};
    /**
     * Tone list for the other classes. The class-1 tone entries are also read from here by index;
     * their names match.
     */
    public static final String[] soundFilesOtt = {"/splash.ott", "/bound.ott", "/gameover.ott",
            "/score.ott", "/miss.ott", "/setending.ott", "/strokeweak.ott", "/win.ott", "/menu.ott", "/choice.ott",
            "/beep.ott", "/beep.ott", "/beep.ott", "/beep.ott"};
    /**
     * Read buffer size per WAV sound; tone files use a fixed 300-byte buffer instead.
     */
    public static final int[] soundBufferSizes = {20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000,
            20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000};
    /**
     * Width and strip x of the glyph last chosen by selectGlyph, used by drawFontText.
     */
    public int glyphWidth;
    public int glyphX;

    /**
     * Constructor. Calculates sizes for current device and selects the images directory.
     * Creates 1 thread
     */
    public BadmintonCanvas(Badminton mid) {
        midlet = mid;
        // The canvas size alone decides the layout class, the resource directory and the view
        // size.
        screenWidth = getWidth();
        screenHeight = getHeight();
        // setting sizes and selecting images directory
        if (screenWidth == 176) {
            viewWidth = screenWidth;
            viewHeight = screenHeight;
            screenClass = 1;
            resourceDir = "/7650";
        } else if (screenWidth == 128) {
            viewWidth = screenWidth;
            viewHeight = screenHeight;
            screenClass = 2;
            resourceDir = "/7210";

        } else if (screenWidth == 96) {
            viewWidth = screenWidth;
            viewHeight = screenHeight;
            // Widths 96 and 101 split by colour support: colour displays get class 4 and mono
            // displays class 5.
            if (mid.display.isColor()) {
                screenClass = 4;
                resourceDir = "/3510";
            } else {
                screenClass = 5;
                resourceDir = "/6310";
            }
        } else if (screenWidth == 101) {
            viewWidth = screenWidth;
            viewHeight = screenHeight;
            if (mid.display.isColor()) {
                screenClass = 4;
                resourceDir = "/S55";
            } else {
                screenClass = 5;
                resourceDir = "/6310";
            }
        } else if (screenWidth == 120) {
            viewWidth = screenWidth;
            viewHeight = screenHeight;
            screenClass = 2;
            resourceDir = "/T720";
        } else {
            // Unlisted widths use class 2 assets with the view capped at 200 × 200.
            viewWidth = Math.min(screenWidth, 200);
            viewHeight = Math.min(screenHeight, 200);
            screenClass = 2;
            resourceDir = "/T720";
        }
        // choosing fonts for needed screen class
        if (screenClass == 1) {
            // Class 1 gets a bold small font, classes 2 and 3 a plain medium one, and others a
            // plain small one.
            mainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        } else if (screenClass != 2 && screenClass != 3) {
            mainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        } else {
            mainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        }
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

        // loading splash screen
        try {
            // Class 2 ships its splash as JPEG, the others as PNG. A load failure leaves
            // splashImage null, and the loading screen then draws nothing.
            if (screenClass == 2) {
                splashImage = Image.createImage(resourceDir + "/splash.jpg");
            } else {
                splashImage = Image.createImage(resourceDir + "/splash.png");
            }
        } catch (Exception e) {
        }
        // The generator must exist before the loop starts, because shots and lineups draw from it.
        initRandom(); // initializing random generator
        gameState = 9; // loading screen is first to appear
        // The game loop starts on its own thread during construction and runs for the life of the
        // canvas.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Loading images and sounds immediately needed by game
     */
    public void loadResources() {
        // Collects garbage before the bulk loads; the image and sound loads here each add to
        // loadProgress.
        System.gc();
        loadedHeight = viewHeight;
        loadCourtImages();
        loadSounds();
    }

    /**
     * Preparing title screen
     */
    public void startTitle() {
        // BitmapFont is created only for class 4, the one class whose text is drawn through it.
        try {
            if (screenClass == 4) {
                bitmapFont = new BitmapFont();
            }
            playSound(0);
        } catch (Exception e) {

        }

        scorePanelShown = false; // score not shown yet
    }

    /**
     * Loading common images
     */
    public void loadCourtImages() {
        try {
            System.gc();
            // Each stage raises loadProgress and repaints with serviceRepaints, so the bar moves
            // during this blocking load.
            courtTile = Image.createImage(resourceDir + "/546.png");
            courtTileHeight = courtTile.getHeight();
            courtTileWidth = courtTile.getWidth() / 3; // image holds 3 tiles side by side
            loadProgress++;
            repaint(); // painting progress indicator
            serviceRepaints();
            // Only class 1 uses the image-font scoreboard, so its font strip, score row and badges
            // load only there.
            if (screenClass == 1) {
                fontImage = Image.createImage(resourceDir + "/font1.png"); // image with font characters
                scoreY = viewHeight - fontImage.getHeight();
                winImage = Image.createImage(resourceDir + "/winImage.png");
            }
            netImage = Image.createImage(resourceDir + "/net.png");
            arrowImage = Image.createImage(resourceDir + "/arrow.png");

            if (screenClass == 2) {
                topBackImage = Image.createImage(resourceDir + "/topback.png");
            }
            // The net, arrow and class-2 top strip add 3 together; any failing image stops the
            // rest of this method and leaves later images null.
            loadProgress += 3;
            repaint(); // fixing progress
            serviceRepaints();
            // The shuttle frames add 9, so a full success here totals 13.
            loadShuttlecocks();
            repaint(); // fixing progress
            serviceRepaints();

        } catch (Exception e) {
        }
    }

    /**
     * Loads the background for backgroundIndex, dropping the old one first. An index outside 0 to
     * 2 leaves it null.
     */
    public void loadBackground() {
        try {
            backgroundImage = null; // clearing memory
            System.gc();

            if (backgroundIndex == 0) {
                backgroundImage = Image.createImage(resourceDir + "/back1.png"); // reloading needed background
            } else if (backgroundIndex == 1) {
                backgroundImage = Image.createImage(resourceDir + "/back2.png");
            } else if (backgroundIndex == 2) {
                backgroundImage = Image.createImage(resourceDir + "/back3.png");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the diagram only if absent.
     */
    public void loadDiagram() {
        try {
            if (diagramImage == null) {
                diagramImage = Image.createImage(resourceDir + "/diagram.png");
            }

        } catch (Exception e) {
        }
    }

    /**
     * Loads the portrait strip once and derives the square cell size from its height.
     */
    public void loadCharacters() {
        try {
            if (selectionImage == null) {
                selectionImage = Image.createImage(resourceDir + "/characters.png");
                loadProgress++;
                // Portraits are square: the cell width is the strip height.
                cellHeight = selectionImage.getHeight();
                cellWidth = cellHeight;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loading all 9 shuttlecock images
     */
    public void loadShuttlecocks() {
        // Loads nine frames in order. A failure stops the sequence, so loadProgress gets its 9
        // only when every frame loads.
        try {
            shuttlecockImages[0] = Image.createImage(resourceDir + "/shuttlecock0.png");
            shuttlecockImages[1] = Image.createImage(resourceDir + "/shuttlecock1.png");
            shuttlecockImages[2] = Image.createImage(resourceDir + "/shuttlecock2.png");
            shuttlecockImages[3] = Image.createImage(resourceDir + "/shuttlecock3.png");
            shuttlecockImages[4] = Image.createImage(resourceDir + "/shuttlecock4.png");
            shuttlecockImages[5] = Image.createImage(resourceDir + "/shuttlecock5.png");
            shuttlecockImages[6] = Image.createImage(resourceDir + "/shuttlecock6.png");
            shuttlecockImages[7] = Image.createImage(resourceDir + "/shuttlecock7.png");
            shuttlecockImages[8] = Image.createImage(resourceDir + "/shuttlecock8.png");
            loadProgress += 9;
        } catch (Exception e) {
        }

    }

    /**
     * Loading player's sprites
     */
    public void loadPlayerOneImages() {
        try {
            // Skipped while the stand image exists, so sprites load once until releaseImages
            // clears them.
            if (playerStandImage == null) {
                // Classes 2 and 4 read sprites from the /fp pack. Opening it resets the static
                // pack state that loadPackedImage reads, which matters after /sp was opened for
                // the opponent.
                if (screenClass == 2 || screenClass == 4) {
                    openResourcePack(resourceDir + "/fp");
                    // Variant 1 loads the f-suffixed files and variant 0 the plain ones; any other
                    // value loads nothing.
                    if (playerVariant == 1) {
                        playerStandImage = loadPackedImage("p1_standf.png");
                        // Each stage adds to the court-screen bar: 1, 3, 3, 3, 3, 2 and 2, which
                        // is 17 in all.
                        loadingProgress++;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1BackImages[0] = loadPackedImage("p1_back1f.png");
                        p1BackImages[1] = loadPackedImage("p1_back2f.png");
                        p1BackImages[2] = loadPackedImage("p1_back3f.png");
                        loadingProgress += 3;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1ForwardImages[0] = loadPackedImage("p1_for1f.png");
                        p1ForwardImages[1] = loadPackedImage("p1_for2f.png");
                        p1ForwardImages[2] = loadPackedImage("p1_for3f.png");
                        loadingProgress += 3;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1SmashImages[0] = loadPackedImage("p1_smash1f.png");
                        p1SmashImages[1] = loadPackedImage("p1_smash2f.png");
                        p1SmashImages[2] = loadPackedImage("p1_smash3f.png");
                        loadingProgress += 3;
                        repaint(); // fixing progress
                        serviceRepaints();
                        serveAnimImages[0] = loadPackedImage("p1_service1f.png");
                        serveAnimImages[1] = loadPackedImage("p1_service2f.png");
                        serveAnimImages[2] = loadPackedImage("p1_service3f.png");
                        loadingProgress += 3;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1LeftImages[0] = loadPackedImage("p1_left1f.png");
                        p1LeftImages[1] = loadPackedImage("p1_left2f.png");
                        loadingProgress += 2;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1RightImages[0] = loadPackedImage("p1_right1f.png");
                        p1RightImages[1] = loadPackedImage("p1_right2f.png");
                        loadingProgress += 2;
                        repaint(); // fixing progress
                        serviceRepaints();
                    } else if (playerVariant == 0) {
                        playerStandImage = loadPackedImage("p1_stand.png");
                        loadingProgress++;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1BackImages[0] = loadPackedImage("p1_back1.png");
                        p1BackImages[1] = loadPackedImage("p1_back2.png");
                        p1BackImages[2] = loadPackedImage("p1_back3.png");
                        loadingProgress += 3;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1ForwardImages[0] = loadPackedImage("p1_for1.png");
                        p1ForwardImages[1] = loadPackedImage("p1_for2.png");
                        p1ForwardImages[2] = loadPackedImage("p1_for3.png");
                        loadingProgress += 3;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1SmashImages[0] = loadPackedImage("p1_smash1.png");
                        p1SmashImages[1] = loadPackedImage("p1_smash2.png");
                        p1SmashImages[2] = loadPackedImage("p1_smash3.png");
                        loadingProgress += 3;
                        repaint(); // fixing progress
                        serviceRepaints();
                        serveAnimImages[0] = loadPackedImage("p1_service1.png");
                        serveAnimImages[1] = loadPackedImage("p1_service2.png");
                        serveAnimImages[2] = loadPackedImage("p1_service3.png");
                        loadingProgress += 3;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1LeftImages[0] = loadPackedImage("p1_left1.png");
                        p1LeftImages[1] = loadPackedImage("p1_left2.png");
                        loadingProgress += 2;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1RightImages[0] = loadPackedImage("p1_right1.png");
                        p1RightImages[1] = loadPackedImage("p1_right2.png");
                        loadingProgress += 2;
                        repaint(); // fixing progress
                        serviceRepaints();
                    }
                } else {

                    // Other classes load the same names as single PNG files from resourceDir.
                    if (playerVariant == 1) {
                        playerStandImage = Image.createImage(resourceDir + "/p1_standf.png");
                        loadingProgress++;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1BackImages[0] = Image.createImage(resourceDir + "/p1_back1f.png");
                        p1BackImages[1] = Image.createImage(resourceDir + "/p1_back2f.png");
                        p1BackImages[2] = Image.createImage(resourceDir + "/p1_back3f.png");
                        loadingProgress += 3;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1ForwardImages[0] = Image.createImage(resourceDir + "/p1_for1f.png");
                        p1ForwardImages[1] = Image.createImage(resourceDir + "/p1_for2f.png");
                        p1ForwardImages[2] = Image.createImage(resourceDir + "/p1_for3f.png");
                        loadingProgress += 3;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1SmashImages[0] = Image.createImage(resourceDir + "/p1_smash1f.png");
                        p1SmashImages[1] = Image.createImage(resourceDir + "/p1_smash2f.png");
                        p1SmashImages[2] = Image.createImage(resourceDir + "/p1_smash3f.png");
                        loadingProgress += 3;
                        repaint(); // fixing progress
                        serviceRepaints();
                        serveAnimImages[0] = Image.createImage(resourceDir + "/p1_service1f.png");
                        serveAnimImages[1] = Image.createImage(resourceDir + "/p1_service2f.png");
                        serveAnimImages[2] = Image.createImage(resourceDir + "/p1_service3f.png");
                        loadingProgress += 3;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1LeftImages[0] = Image.createImage(resourceDir + "/p1_left1f.png");
                        p1LeftImages[1] = Image.createImage(resourceDir + "/p1_left2f.png");
                        loadingProgress += 2;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1RightImages[0] = Image.createImage(resourceDir + "/p1_right1f.png");
                        p1RightImages[1] = Image.createImage(resourceDir + "/p1_right2f.png");
                        loadingProgress += 2;
                        repaint(); // fixing progress
                        serviceRepaints();
                    } else if (playerVariant == 0) {
                        playerStandImage = Image.createImage(resourceDir + "/p1_stand.png");
                        loadingProgress++;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1BackImages[0] = Image.createImage(resourceDir + "/p1_back1.png");
                        p1BackImages[1] = Image.createImage(resourceDir + "/p1_back2.png");
                        p1BackImages[2] = Image.createImage(resourceDir + "/p1_back3.png");
                        loadingProgress += 3;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1ForwardImages[0] = Image.createImage(resourceDir + "/p1_for1.png");
                        p1ForwardImages[1] = Image.createImage(resourceDir + "/p1_for2.png");
                        p1ForwardImages[2] = Image.createImage(resourceDir + "/p1_for3.png");
                        loadingProgress += 3;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1SmashImages[0] = Image.createImage(resourceDir + "/p1_smash1.png");
                        p1SmashImages[1] = Image.createImage(resourceDir + "/p1_smash2.png");
                        p1SmashImages[2] = Image.createImage(resourceDir + "/p1_smash3.png");
                        loadingProgress += 3;
                        repaint(); // fixing progress
                        serviceRepaints();
                        serveAnimImages[0] = Image.createImage(resourceDir + "/p1_service1.png");
                        serveAnimImages[1] = Image.createImage(resourceDir + "/p1_service2.png");
                        serveAnimImages[2] = Image.createImage(resourceDir + "/p1_service3.png");
                        loadingProgress += 3;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1LeftImages[0] = Image.createImage(resourceDir + "/p1_left1.png");
                        p1LeftImages[1] = Image.createImage(resourceDir + "/p1_left2.png");
                        loadingProgress += 2;
                        repaint(); // fixing progress
                        serviceRepaints();
                        p1RightImages[0] = Image.createImage(resourceDir + "/p1_right1.png");
                        p1RightImages[1] = Image.createImage(resourceDir + "/p1_right2.png");
                        loadingProgress += 2;
                        repaint(); // fixing progress
                        serviceRepaints();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loading serve animation frames of both player variants for the player choice screen
     */
    public void loadServeImages() {
        try {
            // Both variants are loaded because the choice screen animates either one.
            if (screenClass == 2 || screenClass == 4) {
                openResourcePack(resourceDir + "/fp");
                serveReadyAltImages[0] = loadPackedImage("p1_service1f.png");
                serveReadyAltImages[1] = loadPackedImage("p1_service2f.png");
                serveReadyAltImages[2] = loadPackedImage("p1_service3f.png");
                serveReadyImages[0] = loadPackedImage("p1_service1.png");
                serveReadyImages[1] = loadPackedImage("p1_service2.png");
                serveReadyImages[2] = loadPackedImage("p1_service3.png");
            } else {
                serveReadyAltImages[0] = Image.createImage(resourceDir + "/p1_service1f.png");
                serveReadyAltImages[1] = Image.createImage(resourceDir + "/p1_service2f.png");
                serveReadyAltImages[2] = Image.createImage(resourceDir + "/p1_service3f.png");
                serveReadyImages[0] = Image.createImage(resourceDir + "/p1_service1.png");
                serveReadyImages[1] = Image.createImage(resourceDir + "/p1_service2.png");
                serveReadyImages[2] = Image.createImage(resourceDir + "/p1_service3.png");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws serve frame serveFrame / 2 % 3, so each image shows for two ticks. The sprite is
     * centred at one third of the view with its feet on baseY.
     */
    private void drawServeReady(Graphics currentGraphics, int baseY) {
        currentGraphics.drawImage(serveReadyImages[serveFrame / 2 % 3], viewWidth / 3
                - serveReadyImages[serveFrame / 2 % 3].getWidth() / 2, baseY
                - serveReadyImages[serveFrame / 2 % 3].getHeight(), 0);
    }

    /**
     * Same for variant 1, centred at two thirds of the view width.
     */
    private void drawServeReadyRight(Graphics currentGraphics, int baseY) {
        currentGraphics.drawImage(serveReadyAltImages[serveFrameAlt / 2 % 3], 2 * viewWidth
                / 3 - serveReadyAltImages[serveFrameAlt / 2 % 3].getWidth() / 2,
                baseY - serveReadyAltImages[serveFrameAlt / 2 % 3].getHeight(), 0);
    }

    /**
     * Releasing memory of the player choice screen
     */
    public void releaseServeImages() {
        // Drops all six choice-screen frames and collects garbage.
        serveReadyAltImages[0] = null;
        serveReadyAltImages[1] = null;
        serveReadyAltImages[2] = null;
        serveReadyImages[0] = null;
        serveReadyImages[1] = null;
        serveReadyImages[2] = null;
        System.gc();
    }

    /**
     * Loading all opponent animations
     */
    public void loadOpponentImages() {
        try {
            int resourcePriority; // 1 - female sprites, 0 - male sprites
            // Free play picks sprites by opponent number: 0 to 3 use the f set and 4 to 7 the
            // plain set. Career follows the player's variant.
            if (!isCareerMode) {
                if (selectedOpponent <= 3) {
                    resourcePriority = 1;
                } else {
                    resourcePriority = 0;
                }
            } else {
                if (playerVariant == 0) {
                    resourcePriority = 0;
                } else {
                    resourcePriority = 1;
                }
            }
            if (screenClass == 2 || screenClass == 4) {
                // Opening /sp replaces the pack state, so loadPlayerOneImages must reopen /fp
                // afterwards, as run does by calling it second.
                openResourcePack(resourceDir + "/sp");
                if (resourcePriority != 0) {
                    opponentStandImage = loadPackedImage("p2_standf.png");
                    p2BackImages[0] = loadPackedImage("p2_back1f.png");
                    p2BackImages[1] = loadPackedImage("p2_back2f.png");
                    p2BackImages[2] = loadPackedImage("p2_back3f.png");
                    // Stages add 4, 3, 3 and 4, which is 14 in all, to loadingProgress.
                    loadingProgress += 4;
                    repaint(); // fixing progress
                    serviceRepaints();
                    p2ForwardImages[0] = loadPackedImage("p2_for1f.png");
                    p2ForwardImages[1] = loadPackedImage("p2_for2f.png");
                    p2ForwardImages[2] = loadPackedImage("p2_for3f.png");
                    loadingProgress += 3;
                    repaint(); // fixing progress
                    serviceRepaints();
                    p2ServeImages[0] = loadPackedImage("p2_service1f.png");
                    p2ServeImages[1] = loadPackedImage("p2_service2f.png");
                    p2ServeImages[2] = loadPackedImage("p2_service3f.png");
                    loadingProgress += 3;
                    repaint(); // fixing progress
                    serviceRepaints();
                    p2LeftImages[0] = loadPackedImage("p2_left1f.png");
                    p2LeftImages[1] = loadPackedImage("p2_left2f.png");
                    p2RightImages[0] = loadPackedImage("p2_right1f.png");
                    p2RightImages[1] = loadPackedImage("p2_right2f.png");
                    loadingProgress += 4;
                    repaint(); // fixing progress
                    serviceRepaints();
                } else {
                    opponentStandImage = loadPackedImage("p2_stand.png");
                    p2BackImages[0] = loadPackedImage("p2_back1.png");
                    p2BackImages[1] = loadPackedImage("p2_back2.png");
                    p2BackImages[2] = loadPackedImage("p2_back3.png");
                    loadingProgress += 4;
                    repaint(); // fixing progress
                    serviceRepaints();
                    p2ForwardImages[0] = loadPackedImage("p2_for1.png");
                    p2ForwardImages[1] = loadPackedImage("p2_for2.png");
                    p2ForwardImages[2] = loadPackedImage("p2_for3.png");
                    loadingProgress += 3;
                    repaint(); // fixing progress
                    serviceRepaints();
                    p2ServeImages[0] = loadPackedImage("p2_service1.png");
                    p2ServeImages[1] = loadPackedImage("p2_service2.png");
                    p2ServeImages[2] = loadPackedImage("p2_service3.png");
                    loadingProgress += 3;
                    repaint(); // fixing progress
                    serviceRepaints();
                    p2LeftImages[0] = loadPackedImage("p2_left1.png");
                    p2LeftImages[1] = loadPackedImage("p2_left2.png");
                    p2RightImages[0] = loadPackedImage("p2_right1.png");
                    p2RightImages[1] = loadPackedImage("p2_right2.png");
                    loadingProgress += 4;
                    repaint(); // fixing progress
                    serviceRepaints();
                }
            } else {
                if (resourcePriority != 0) {
                    opponentStandImage = Image.createImage(resourceDir + "/p2_standf.png");
                    p2BackImages[0] = Image.createImage(resourceDir + "/p2_back1f.png");
                    p2BackImages[1] = Image.createImage(resourceDir + "/p2_back2f.png");
                    p2BackImages[2] = Image.createImage(resourceDir + "/p2_back3f.png");
                    loadingProgress += 4;
                    repaint(); // fixing progress
                    serviceRepaints();
                    p2ForwardImages[0] = Image.createImage(resourceDir + "/p2_for1f.png");
                    p2ForwardImages[1] = Image.createImage(resourceDir + "/p2_for2f.png");
                    p2ForwardImages[2] = Image.createImage(resourceDir + "/p2_for3f.png");
                    loadingProgress += 3;
                    repaint(); // fixing progress
                    serviceRepaints();
                    p2ServeImages[0] = Image.createImage(resourceDir + "/p2_service1f.png");
                    p2ServeImages[1] = Image.createImage(resourceDir + "/p2_service2f.png");
                    p2ServeImages[2] = Image.createImage(resourceDir + "/p2_service3f.png");
                    loadingProgress += 3;
                    repaint(); // fixing progress
                    serviceRepaints();
                    p2LeftImages[0] = Image.createImage(resourceDir + "/p2_left1f.png");
                    p2LeftImages[1] = Image.createImage(resourceDir + "/p2_left2f.png");
                    p2RightImages[0] = Image.createImage(resourceDir + "/p2_right1f.png");
                    p2RightImages[1] = Image.createImage(resourceDir + "/p2_right2f.png");
                    loadingProgress += 4;
                    repaint(); // fixing progress
                    serviceRepaints();
                } else {
                    opponentStandImage = Image.createImage(resourceDir + "/p2_stand.png");
                    p2BackImages[0] = Image.createImage(resourceDir + "/p2_back1.png");
                    p2BackImages[1] = Image.createImage(resourceDir + "/p2_back2.png");
                    p2BackImages[2] = Image.createImage(resourceDir + "/p2_back3.png");
                    loadingProgress += 4;
                    repaint(); // fixing progress
                    serviceRepaints();
                    p2ForwardImages[0] = Image.createImage(resourceDir + "/p2_for1.png");
                    p2ForwardImages[1] = Image.createImage(resourceDir + "/p2_for2.png");
                    p2ForwardImages[2] = Image.createImage(resourceDir + "/p2_for3.png");
                    loadingProgress += 3;
                    repaint(); // fixing progress
                    serviceRepaints();
                    p2ServeImages[0] = Image.createImage(resourceDir + "/p2_service1.png");
                    p2ServeImages[1] = Image.createImage(resourceDir + "/p2_service2.png");
                    p2ServeImages[2] = Image.createImage(resourceDir + "/p2_service3.png");
                    loadingProgress += 3;
                    repaint(); // fixing progress
                    serviceRepaints();
                    p2LeftImages[0] = Image.createImage(resourceDir + "/p2_left1.png");
                    p2LeftImages[1] = Image.createImage(resourceDir + "/p2_left2.png");
                    p2RightImages[0] = Image.createImage(resourceDir + "/p2_right1.png");
                    p2RightImages[1] = Image.createImage(resourceDir + "/p2_right2.png");
                    loadingProgress += 4;
                    repaint(); // fixing progress
                    serviceRepaints();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Main game's loop
     */
    public void run() {
        tickCounter = 0;
        // Each tick acts on the current screen, repaints synchronously, then paces to at least 100
        // ms. Exceptions are swallowed so the loop never ends.
        while (true) {
            try {
                tickCounter++;
                animPhase = tickCounter % 2;
                switch (gameState) {
                    case 0: // title screen
                        // An extra 200 ms idle sleep on the title state unless the final panel is
                        // shown.
                        if (!scorePanelShown) {
                            sleepFor(200L);
                        }
                        break;
                    case 6: // preparing player choice screen
                        // Player choice: state 16 is set, both variants' serve frames load and the
                        // opponent choice resets to 0.
                        gameState = 16;
                        loadServeImages();
                        selectedOpponent = 0;
                        break;
                    case 9: // loading screen
                        // midlet.loadGame runs on the loading screen while the midlet's gameMenu
                        // is still null; otherwise this state only waits.
                        if (midlet.gameMenu == null) {
                            midlet.loadGame();
                        }
                        sleepFor(100L);
                        break;
                    case 10: // choosing opponent's character screen
                        // A confirm fixes the opponent's name and flag, frees sprites and
                        // portraits, then loads the next screen's image.
                        if (selectKeyHeld) {
                            selectKeyHeld = false;
                            // Free play takes the fixed name and flag tables. Career uses the
                            // variant name list, with its flag already set from the lineup.
                            if (!isCareerMode) {
                                opponentName = opponentNames[selectedOpponent];
                                opponentFlagImage = flagImages[opponentFlagIndex[selectedOpponent]];
                            } else if (playerVariant == 0) {
                                opponentName = opponentNamesVariantA[selectedOpponent];
                            } else {
                                opponentName = opponentNamesVariantB[selectedOpponent];
                            }
                            selectionImage = null; // clearing memory
                            // Frees all sprites and images so the next screen's loads have room.
                            releaseImages();
                            System.gc();
                            if (!isCareerMode) {
                                gameState = 11; // next screen for choosing court
                                loadBackground();
                            } else {
                                gameState = 15;
                                loadDiagram();
                            }
                            playSound(9);
                        } else if (leftKeyHeld && !isCareerMode) {
                            leftKeyHeld = false;
                            playSound(8);
                            selectedOpponent--;
                            selectedOpponent = (selectedOpponent + 8) % 8; // decreasing character number with wrap-around
                        } else if (rightKeyHeld && !isCareerMode) {
                            rightKeyHeld = false;
                            playSound(8);
                            selectedOpponent++;
                            selectedOpponent = (selectedOpponent + 8) % 8; // increasing character number with wrap-around
                        }
                        break;
                    case 11: // choosing background screen
                        // Confirming the court loads both sprite sets, resets the match and starts
                        // serve preparation.
                        if (selectKeyHeld) {
                            selectKeyHeld = false;
                            loadingProgress = 0; // clearing progress
                            loadOpponentImages();  // loading opponent's images
                            loadPlayerOneImages();     // loading player's images
                            // resetMatch runs while gameState is still 11, the one state in which
                            // it zeroes points and games.
                            resetMatch(); // initializing match variables
                            gameState = 1; // next screen - game
                            playSound(9);
                        } else if (leftKeyHeld) {
                            leftKeyHeld = false;
                            playSound(8);
                            // Adding 2 mod 3 steps back with wrap-around: 0 becomes 2.
                            backgroundIndex = (backgroundIndex + 2) % 3;
                            loadBackground();
                        } else if (rightKeyHeld) {
                            rightKeyHeld = false;
                            playSound(8);
                            backgroundIndex = (backgroundIndex + 1) % 3; // increasing background number with wrap-around
                            loadBackground(); // reloading selected background
                        }
                        break;
                    case 12:
                        // Starts a match without the set-up screens: flags, court and sprites load
                        // here, and names and flags come from the free-play tables or the career
                        // bracket.
                        loadFlags();
                        loadBackground(); // reloading selected background
                        loadingProgress = 0; // clearing progress
                        loadOpponentImages();  // loading opponent's images
                        loadPlayerOneImages();     // loading player's images
                        if (!isCareerMode) {
                            opponentFlagImage = flagImages[opponentFlagIndex[selectedOpponent]];
                            playerFlagImage = flagImages[selectedFlagIndex];
                            opponentName = opponentNames[selectedOpponent];
                        } else {
                            // Each career round reads its opponent from the bracket slot filled
                            // for it: slot 1 in round 0, slot 9 in round 1, slot 13 in round 2.
                            switch (tournamentRound) {
                                case 0:
                                    if (playerVariant == 0) {
                                        opponentName = opponentNamesVariantA[lineupIndexes[1]];
                                    } else {
                                        opponentName = opponentNamesVariantB[lineupIndexes[1]];
                                    }
                                    opponentFlagImage = flagImages[lineupFlags[lineupIndexes[1]]];
                                    break;
                                case 1:
                                    if (playerVariant == 0) {
                                        opponentName = opponentNamesVariantA[lineupIndexes[9]];
                                    } else {
                                        opponentName = opponentNamesVariantB[lineupIndexes[9]];
                                    }
                                    opponentFlagImage = flagImages[lineupFlags[lineupIndexes[9]]];
                                    break;
                                case 2:
                                    if (playerVariant == 0) {
                                        opponentName = opponentNamesVariantA[lineupIndexes[13]];
                                    } else {
                                        opponentName = opponentNamesVariantB[lineupIndexes[13]];
                                    }
                                    opponentFlagImage = flagImages[lineupFlags[lineupIndexes[13]]];
                                    break;
                                default:
                                    break;
                            }
                            playerFlagImage = flagImages[lineupFlags[lineupIndexes[0]]];
                        }

                        // gameState is 12 here, so resetMatch keeps the existing points and games.
                        resetMatch();
                        gameState = 1; // next screen - game
                        break;
                    case 13: // cutting the flags sheet into single flags
                        // The sheet is cut only once. A 150 × 48 sheet, for example, gives 10
                        // columns, 4 rows and 40 flags of 15 × 12 px.
                        if (flagImages == null) {
                            Image flagsSheet = Image.createImage(resourceDir + "/flags.png");
                            flagColumns = flagsSheet.getWidth() / 15;
                            flagRows = flagsSheet.getHeight() / 12;
                            flagCount = flagColumns * flagRows;
                            flagImages = new Image[flagCount];
                            for (int row = 0; row < flagRows; row++) {
                                for (int col = 0; col < flagColumns; col++) {
                                    // Each flag becomes its own mutable image, filled by drawing
                                    // the whole sheet shifted so that the wanted cell lands at the
                                    // origin.
                                    flagImages[col + row * flagColumns] = Image.createImage(15, 12);
                                    Graphics clipGraphics = flagImages[col + row * flagColumns].getGraphics();
                                    clipGraphics.setClip(0, 0, 15, 12);
                                    clipGraphics.drawImage(flagsSheet, (-col) * 15, (-row) * 12, Graphics.TOP
                                            | Graphics.LEFT);
                                }
                            }
                            // The carousel starts on flag 5, only on the first cut.
                            flagCursor = 5;
                        }
                        break;
                    case 15: // tournament diagram
                        // Leaving the diagram: rounds up to 2 go on to the court screen for the
                        // next match; after the final the match-over state follows.
                        if (selectKeyHeld) {
                            diagramImage = null;
                            System.gc();
                            selectKeyHeld = false;
                            if (tournamentRound <= 2) {
                                gameState = 11; // next screen for choosing court
                                loadBackground();
                            } else {
                                gameState = 2;
                            }
                        }
                        break;
                    case 16: // choosing player variant
                        // Confirming the variant moves to the flag screen and frees the
                        // choice-screen frames; left and right pick variant 0 or 1.
                        if (selectKeyHeld) {
                            selectKeyHeld = false;
                            gameState = 13; // next screen - choosing flag
                            playSound(9);
                            releaseServeImages();

                        } else if (leftKeyHeld) {
                            leftKeyHeld = false;
                            playSound(8);
                            playerVariant = 0;
                        } else if (rightKeyHeld) {
                            rightKeyHeld = false;
                            playSound(8);
                            playerVariant = 1;
                        }
                        break;
                    default:
                        break;
                }
                // paint runs the simulation in states 1 and 3, so forcing the repaint here makes
                // each loop tick one simulation step.
                repaint(); // new frame will be after this line
                serviceRepaints();
                // Time spent since the end of the previous tick. For example, 30 ms of work leads
                // to a 70 ms sleep, and work over 100 ms gets no sleep.
                long lastFrameTimeDelta = System.currentTimeMillis() - lastFrameTime;

                // keeping each frame at least 100 ms long
                if (lastFrameTimeDelta < 100L) {
                    sleepFor(100L - lastFrameTimeDelta);
                }
                lastFrameTime = System.currentTimeMillis();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Draws the text centred in the view in eight horizontal bands, each clipped to its rows and
     * drawn in the next glowColors entry.
     */
    public void drawFlashingText(Graphics g, String s) {
        int height = mainFont.getHeight();
        int width = mainFont.stringWidth(s);
        int x = (viewWidth - width) / 2;
        int y = (viewHeight - height) / 2;

        // each eighth of the text height gets its own color
        for (int line = 0; line < 8; line++) {
            // Band line starts at line × height / 8 and is height / 8 rows tall.
            g.setClip(x, y + (line * height / 8), width, height / 8);

            g.setColor(glowColors[glowIndex]);
            g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
            glowIndex = (glowIndex + 1) % glowColors.length;
        }

        // Eight steps forward minus seven back leave a net step of one per call, so the colours
        // roll. For example, 11 goes to 19 mod 12 = 7, then to 0, which is 11 + 1 wrapped.
        glowIndex = (glowIndex - 7) % glowColors.length;
        // Java's % keeps the sign of the left operand, so a negative result is wrapped back into
        // range.
        if (glowIndex < 0) {
            glowIndex += glowColors.length;
        }
    }

    /**
     * Drawing game
     */
    public void paint(Graphics g) {
        try {
            // Helpers that draw through currentGraphics rely on this assignment.
            currentGraphics = g;
            // Clip to the view, which can be smaller than the canvas on unlisted sizes.
            currentGraphics.setClip(0, 0, viewWidth, viewHeight);
            switch (gameState) {
                case 0: // title state
                    if (scorePanelShown) { // showing the final panel after a match
                        // Panel three quarters of the view wide and five font lines tall, centred.
                        int w = viewWidth * 3 / 4;
                        int h = mainFont.getHeight() * 5;
                        int x = (viewWidth - w) / 2;
                        int y = (viewHeight - h) / 2;

                        currentGraphics.setColor(0);
                        // shadow of the panel
                        currentGraphics.drawRect(x + 1, y + 1, w, h);
                        currentGraphics.setColor(0xFFFFFF);
                        currentGraphics.fillRect(x, y, w, h);
                        currentGraphics.setColor(0);
                        currentGraphics.drawRect(x, y, w, h);
                        currentGraphics.setColor(0);
                        drawFlashingText(currentGraphics, Texts.finalMessage);

                        // drawFlashingText leaves a one-band clip behind, so the clip is widened
                        // again before the score line.
                        currentGraphics.setClip(0, 0, viewWidth, viewHeight);
                        // Free play adds the player's games won on the panel's fourth line.
                        if (!isCareerMode) {
                            currentGraphics.setColor(0x288E2A);
                            String s = "score: " + String.valueOf(playerSetWins);
                            currentGraphics.drawString(s, (viewWidth - mainFont.stringWidth(s)) / 2, 3 + y + 3 * mainFont.getHeight(), Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    break;
                case 1: // preparing serve
                    // Every serve-preparation frame resets the rally length to 3, the shot to
                    // smash and the message counters, so each rally starts from the same values.
                    rallyLength = 3;
                    shotType = 1;
                    bubbleHoldTicks = 0; // resetting bubble show
                    messageTicks = 0;
                    messageDelay = 0;
                    needsReset = true;
                    // Input and toss update before drawing, so the frame already shows this tick's
                    // state.
                    updateMoveInput();
                    updateServeAnimation();
                    drawScene(currentGraphics);
                    // The drawing order gives depth: opponent, net, toss, then the player in
                    // front.
                    drawOpponent(currentGraphics);
                    drawNet(currentGraphics);
                    drawServeToss(currentGraphics);
                    drawPlayer(currentGraphics);
                    drawFlags(currentGraphics);
                    break;
                case 2: // match is over
                    scorePanelShown = true;
                    // Leaving play: the back command is removed, the midlet shows its game-over
                    // screen, and state 0 draws the final panel from then on.
                    removeCommand(midlet.backCommand);
                    midlet.showGameOver();
                    gameState = 0;
                    break;
                case 3: // rally
                    // Rally step order: opponent movement and hits first, then shot choice and
                    // player movement, then drawing, so hit tests use the previous frame's
                    // positions.
                    updateRally(); // moving the opponent and handling hits
                    updateShotType(); // choosing player's shot
                    movePlayer(); // recalculating player's position
                    drawScene(currentGraphics); // drawing playing court
                    drawOpponent(currentGraphics); // drawing opponent's sprite
                    // correct drawing order and depth layout
                    if (trajectoryY[trajectoryIndex] > courtBounds[5] / 10) {
                        // A ground point past the net line (larger y) is on the player's side, so
                        // the shuttle is drawn over the net.
                        drawNet(currentGraphics);
                        drawShuttle(currentGraphics);
                    } else {
                        // Otherwise the shuttle goes behind the net, and during a point message
                        // the opponent is drawn again over it.
                        drawShuttle(currentGraphics);
                        if (messageCode > 0) {
                            drawOpponent(currentGraphics);
                        }
                        drawNet(currentGraphics);
                    }
                    // The player comes after the net, so the player stands in front of the shuttle
                    // unless the step below redraws it.
                    drawPlayer(currentGraphics); // drawing player's sprite
                    // A ground point below the player's feet is nearer the viewer, so the shuttle
                    // is drawn again over the sprite. drawShuttle advances trajectoryIndex on
                    // every call, so such a frame moves the shuttle two points.
                    if (trajectoryY[trajectoryIndex] > playerY / 10) {
                        drawShuttle(currentGraphics);
                    }
                    // drawing message after a short delay once a point is decided
                    if (messageCode > 0 && messageDelay == 10) {
                        // The message runs only after 10 frames of messageDelay following the
                        // landing.
                        drawMessageState(currentGraphics);
                    } else if (messageCode > 0 && messageDelay < 10) {
                        messageDelay++;
                    }
                    // Any pending message makes the class-1 score line scroll to show the new
                    // state.
                    if (messageCode > 0) {
                        scoreScrolling = true;
                    }
                    // Shot arrows are shown only while the rally is live.
                    if (messageCode == 0) {
                        drawShotIndicators(currentGraphics);
                    }
                    break;
                case 4: // paused state
                    drawPauseText(currentGraphics);
                    break;
                case 9: { // loading screen
                    // loading logo in center
                    int x = (viewWidth - splashImage.getWidth()) / 2;
                    // The view-centred splash is drawn first; the black fill below then covers the
                    // whole canvas before the splash is drawn again.
                    int y = (viewHeight - splashImage.getHeight()) / 2;
                    currentGraphics.drawImage(splashImage, x, y, Graphics.TOP | Graphics.LEFT);

                    int quarterWidth = getWidth() / 4;
                    int quarterHeight = getHeight() / 4;

                    currentGraphics.setColor(0, 0, 0);
                    currentGraphics.fillRect(0, 0, screenWidth, screenHeight);

                    // The clip is widened to the full canvas so the splash and bar can use the
                    // whole screen.
                    currentGraphics.setClip(0, 0, screenWidth, screenHeight);
                    currentGraphics.drawImage(splashImage, (screenWidth - splashImage.getWidth()) / 2, (screenHeight - splashImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

                    // progress bar while loading
                    if (35 > loadProgress) {
                        // The bar spans the middle half of the screen at three quarters of its
                        // height. For example, 128 px wide gives a 64-px bar, 25 px green at
                        // progress 14.
                        currentGraphics.setColor(0xFF, 0xFF, 0xFF);
                        currentGraphics.fillRect(quarterWidth, 3 * quarterHeight, 2 * quarterWidth, 6);

                        // drawing green progress bar
                        currentGraphics.setColor(0x0, 0xFF, 0x0);
                        currentGraphics.fillRect(quarterWidth, 3 * quarterHeight, 2 * quarterWidth * loadProgress / 35, 6);

                        // drawing frame around it
                        currentGraphics.setColor(0xfc, 0xff, 0x00);
                        currentGraphics.drawRect(quarterWidth, 3 * quarterHeight, 2 * quarterWidth, 6);
                    }
                    // loading is done, blinking the prompt
                    if (35 == loadProgress) {
                        // At exactly 35 the prompt blinks: it is shown while tickCounter / 4 is
                        // even, so 4 ticks on and 4 off.
                        currentGraphics.setColor(0x000000);
                        Font myFont;
                        if (mainFont != null) {
                            myFont = midlet.canvas.mainFont;
                        } else {
                            myFont = Font.getDefaultFont();
                        }

                        currentGraphics.setFont(myFont);
                        String s = Texts.pressAnyKey;

                        if ((tickCounter / 4) % 2 == 0) {
                            currentGraphics.drawString(s, (screenWidth - myFont.stringWidth(s)) / 2, screenHeight / 2, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    break;
                }
                case 10: // selecting opponent screen
                    // The opponent screen draws only once its portrait strip exists.
                    if (selectionImage != null) {
                        drawOpponentSelect(currentGraphics);
                    }
                    break;
                case 11: // choosing background screen
                    if (backgroundImage != null) {
                        drawSelectScreen(currentGraphics);
                    }

                    // During the sprite load on the court screen a bar shows progress 1 to 39 of
                    // 40. For example, a 124-px bar at progress 31 fills 96 px.
                    if (loadingProgress < 40 && loadingProgress > 0) {
                        int pw = viewWidth - 4;
                        int py = viewHeight - 6;
                        currentGraphics.setClip(2, 0, screenWidth, screenHeight);
                        currentGraphics.setColor(0xFF, 0xFF, 0xFF);
                        currentGraphics.fillRect(2, py, pw, 6);
                        currentGraphics.setColor(0x63B955);
                        currentGraphics.fillRect(2, py, pw * loadingProgress / 40, 6);
                        currentGraphics.setColor(0xfc, 0xff, 0x00);
                        currentGraphics.drawRect(2, py, pw, 6);
                    }
                    break;
                case 13: { // choosing flag
                    currentGraphics.setClip(0, 0, viewWidth, viewHeight); // screen clipping

                    currentGraphics.setColor(0xF8C262); // filling background
                    currentGraphics.fillRect(0, 0, viewWidth, viewHeight);

                    currentGraphics.setColor(0xA83B10); // drawing outline around box
                    currentGraphics.drawRoundRect(5, 5, viewWidth - 10, viewHeight - 10, 10, 10);

                    // The current font is saved so it can be restored after the screen's own font.
                    Font displayFont = currentGraphics.getFont();
                    Font f;

                    // Class 1 uses a medium font for the country name and title, the others a
                    // small one.
                    if (screenClass == 1) {
                        f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                        currentGraphics.setFont(f);
                    } else {
                        f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                        currentGraphics.setFont(f);
                    }

                    if (flagImages != null) {
                        drawFlagCarousel(currentGraphics);
                        // White frame around the centre flag on the carousel row: half way down,
                        // or a quarter down on class 4.
                        int frameY = viewHeight / 2;
                        if (screenClass == 4) {
                            frameY = viewHeight / 4;
                        }
                        currentGraphics.setColor(0xFFFFFF);
                        currentGraphics.drawRect(viewWidth / 2 - 7 - 2, frameY + 4 - 2, 18, 15);
                        currentGraphics.setColor(0xE23E23);
                        if (screenClass == 4) {
                            // Class 4 text goes through BitmapFont, centred as if each character
                            // were 4 px wide.
                            BitmapFont.drawString(currentGraphics, Texts.countryNames[flagCursor], viewWidth / 2 - Texts.countryNames[flagCursor].length() * 2, 37, 0, false);
                        } else {
                            currentGraphics.drawString(Texts.countryNames[flagCursor], viewWidth / 2, 2 * viewHeight / 3, Graphics.TOP | Graphics.HCENTER);
                        }
                    }

                    // The court tiles are drawn before the title strip, which then covers anything
                    // beneath it.
                    drawScrollingCourt(currentGraphics, 0, -5);
                    if (screenClass == 4) {
                        currentGraphics.setColor(0xE5A136);
                        currentGraphics.fillRect(0, viewHeight / 8 - 3, viewWidth, 5 + 6);
                        BitmapFont.drawString(currentGraphics, Texts.chooseCountry, viewWidth / 2 - Texts.chooseCountry.length() * 2, viewHeight / 8, 0, false);
                    } else {
                        currentGraphics.setColor(0xE5A136);
                        currentGraphics.fillRect(0, viewHeight / 3 - 4, viewWidth, f.getHeight() + 8);
                        currentGraphics.setColor(0xE23E23);

                        currentGraphics.drawString(Texts.chooseCountry, viewWidth / 2, viewHeight / 3, Graphics.TOP | Graphics.HCENTER);
                    }
                    currentGraphics.setFont(displayFont);
                    break;
                }
                case 15: // tournament diagram
                    currentGraphics.setClip(0, 0, viewWidth, viewHeight); // screen clipping
                    // Flags and names go at fixed pixel positions that fit each class's diagram
                    // picture; empty slots (−1) are skipped.
                    currentGraphics.drawImage(diagramImage, 0, 0, 0);
                    switch (screenClass) {

                        case 1:
                            currentGraphics.setFont(smallFont);
                            currentGraphics.setColor(0xA37513);
                            // Round-one rows are 25 px apart, round two 50 px and round three 100
                            // px, each column halving the count.
                            for (int i = 0; i < 8; i++) {
                                if (lineupFlags[i] != -1) {
                                    currentGraphics.drawImage(flagImages[lineupFlags[i]], 12, (25 * i) + 10, 0);
                                    if (i != 0) {
                                        if (playerVariant == 0) {
                                            currentGraphics.drawString(opponentNamesVariantA[lineupIndexes[i]], 30, 11 + (i * 25), 0);
                                        } else {
                                            currentGraphics.drawString(opponentNamesVariantB[lineupIndexes[i]], 30, 11 + (i * 25), 0);
                                        }
                                    } else {
                                        // Slot 0 is always the player, so the player's name is
                                        // used for it.
                                        currentGraphics.drawString(playerName, 30, 11, 0);
                                    }
                                }
                            }
                            for (int i = 8; i < 12; i++) {
                                if (lineupFlags[i] != -1) {
                                    currentGraphics.drawImage(flagImages[lineupFlags[i]], 76, (50 * (i - 8)) + 23, 0);
                                }
                            }
                            for (int i = 12; i < 14; i++) {
                                if (lineupFlags[i] != -1) {
                                    currentGraphics.drawImage(flagImages[lineupFlags[i]], 116, (100 * (i - 12)) + 47, 0);
                                }
                            }
                            if (lineupFlags[14] != -1) {
                                currentGraphics.drawImage(flagImages[lineupFlags[14]], 152, 99, 0);
                            }
                            break;
                        case 2:
                            currentGraphics.setFont(smallFont);
                            currentGraphics.setColor(0xA37513);
                            // Same layout on class 2 with 15, 30 and 60 px spacing.
                            for (int i = 0; i < 8; i++) {
                                if (lineupFlags[i] != -1) {
                                    currentGraphics.drawImage(flagImages[lineupFlags[i]], 3, (15 * i) + 5, 0);
                                    if (i != 0) {
                                        if (playerVariant == 0) {
                                            currentGraphics.drawString(opponentNamesVariantA[lineupIndexes[i]], 21, 7 + (i * 15), 0);
                                        } else {
                                            currentGraphics.drawString(opponentNamesVariantB[lineupIndexes[i]], 21, 7 + (i * 15), 0);
                                        }
                                    } else {
                                        currentGraphics.drawString(playerName, 21, 7, 0);
                                    }
                                }
                            }
                            for (int i = 8; i < 12; i++) {
                                if (lineupFlags[i] != -1) {
                                    currentGraphics.drawImage(flagImages[lineupFlags[i]], 57, (30 * (i - 8)) + 13, 0);
                                }
                            }
                            for (int i = 12; i < 14; i++) {
                                if (lineupFlags[i] != -1) {
                                    currentGraphics.drawImage(flagImages[lineupFlags[i]], 84, (60 * (i - 12)) + 28, 0);
                                }
                            }

                            if (lineupFlags[14] != -1) {
                                currentGraphics.drawImage(flagImages[lineupFlags[14]], 109, 58, 0);
                            }
                            break;
                        case 4:
                            // names instead of flags, one column per round
                            for (int i = 0; i < 8; i++) {
                                // Class 4 prints names only, clipped to a 24 × 5 cell per slot.
                                if (lineupFlags[i] != -1) {
                                    String name;
                                    if (i == 0) {
                                        name = playerName;
                                    } else if (playerVariant == 0) {
                                        name = opponentNamesVariantA[lineupIndexes[i]];
                                    } else {
                                        name = opponentNamesVariantB[lineupIndexes[i]];
                                    }
                                    currentGraphics.setClip(4, 6 + 7 * i, 4 * 6, 4 + 1);
                                    BitmapFont.drawString(currentGraphics, name, 4, 6 + 7 * i, 0, false);
                                }
                            }
                            for (int i = 8; i < 12; i++) {
                                if (lineupFlags[i] != -1) {
                                    String name;
                                    // buildBracket puts the player in slots 8, 12 and 14, so those
                                    // rows use the player's name.
                                    if (i == 8) {
                                        name = playerName;
                                    } else if (playerVariant == 0) {
                                        name = opponentNamesVariantA[lineupIndexes[i]];
                                    } else {
                                        name = opponentNamesVariantB[lineupIndexes[i]];
                                    }
                                    currentGraphics.setClip(28, 10 + (14 * (i - 8)), 4 * 6, 4 + 1);
                                    BitmapFont.drawString(currentGraphics, name, 28, 10 + (14 * (i - 8)), 0, false);
                                }
                            }
                            for (int i = 12; i < 14; i++) {
                                if (lineupFlags[i] != -1) {
                                    String name;
                                    if (i == 12) {
                                        name = playerName;
                                    } else if (playerVariant == 0) {
                                        name = opponentNamesVariantA[lineupIndexes[i]];
                                    } else {
                                        name = opponentNamesVariantB[lineupIndexes[i]];
                                    }

                                    currentGraphics.setClip(52, 17 + (28 * (i - 12)), 4 * 6, 4 + 1);
                                    BitmapFont.drawString(currentGraphics, name, 52, 17 + (28 * (i - 12)), 0, false);
                                }
                            }

                            if (lineupFlags[14] != -1) {
                                currentGraphics.setClip(76, 32, 4 * 6, 4 + 1);
                                BitmapFont.drawString(currentGraphics, playerName, 76, 32, 0, false);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 16: { // choosing player variant
                    currentGraphics.setClip(0, 0, viewWidth, viewHeight); // screen clipping
                    currentGraphics.setColor(0xF8C262); // filling background
                    currentGraphics.fillRect(0, 0, viewWidth, viewHeight);
                    currentGraphics.setColor(0xA83B10); // drawing outline around box
                    currentGraphics.drawRoundRect(5, 5, viewWidth - 10, viewHeight - 10, 10, 10);
                    // Selection frame size: half the middle frame's width on each side, and the
                    // last frame's height plus 1.
                    int halfWidth = serveReadyImages[1].getWidth() / 2;
                    int frameHeight = serveReadyImages[2].getHeight() + 1;
                    // Feet line: two thirds down on class 1, fixed rows on classes 2 and 4.
                    int baseY = 2 * viewHeight / 3;
                    switch (screenClass) {
                        case 1:
                            baseY = 2 * viewHeight / 3;
                            break;
                        case 2:
                            baseY = 97;
                            break;
                        case 4:
                            baseY = 45;
                            break;
                        default:
                            break;
                    }
                    drawServeReady(currentGraphics, baseY);
                    drawServeReadyRight(currentGraphics, baseY);
                    currentGraphics.setColor(0xE23E23);
                    switch (playerVariant) {
                        case 0:
                            currentGraphics.drawRect(viewWidth / 3 - halfWidth, baseY - frameHeight, 2 * halfWidth, frameHeight);
                            // The chosen variant counts to 6 and stops, so its serve plays once
                            // (frames 0, 0, 1, 1, 2, 2) and rests on frame 0; the other variant is
                            // held at 0.
                            if (serveFrame < 6) {
                                serveFrame++;
                            }
                            serveFrameAlt = 0;
                            break;
                        case 1:
                            currentGraphics.drawRect(2 * viewWidth / 3 - halfWidth, baseY - frameHeight, 2 * halfWidth, frameHeight);
                            if (serveFrameAlt < 6) {
                                serveFrameAlt++;
                            }
                            serveFrame = 0;
                            break;
                        default:
                            break;
                    }
                    currentGraphics.setFont(mainFont);

                    drawScrollingCourt(currentGraphics, 0, -5);
                    if (screenClass == 4) {
                        currentGraphics.setColor(0xE5A136);
                        currentGraphics.fillRect(0, viewHeight / 8 - 3, viewWidth, 5 + 6);
                        BitmapFont.drawString(currentGraphics, Texts.choosePlayer, viewWidth / 2
                                - Texts.choosePlayer.length() * 2, viewHeight / 8, 0, false);
                        // Class 4 draws its bitmap title and leaves the case before the font
                        // title.
                        break;
                    }
                    currentGraphics.setColor(0xE5A136);
                    currentGraphics.fillRect(0, viewHeight / 4 - 4, viewWidth,
                            mainFont.getHeight() + 8);
                    currentGraphics.setColor(0xE23E23);
                    currentGraphics.drawString(Texts.choosePlayer, viewWidth / 2, viewHeight / 4,
                            Graphics.TOP | Graphics.HCENTER);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Creating generator
     */
    private void initRandom() {
        random = new Random();
    }

    /**
     * Plans the trajectory of the opponent's shot
     *
     * @param x0 first point x
     * @param y0 first point y
     * @param h initial height
     */
    private void planOpponentShot(int x0, int y0, int h) {
        try {
            int trajectoryHeight;     // lifting shuttlecock
            // Height over the net, in tenths, per class: 300, 200 or 500.
            if (screenClass == 2) {
                trajectoryHeight = 300;
            } else if (screenClass == 4) {
                trajectoryHeight = 200;
            } else {
                trajectoryHeight = 500;
            }

            int trajectoryX;
            int playerSidePointY; // landing point on the player's side
            // In a rally the opponent aims away from the player; in serve preparation this plans
            // the opponent's serve.
            if (gameState == 3) {
                // random.nextInt() % 100 ranges from −99 to 99, so the test passes for every
                // negative roll as well as for 0 to aiSkill − 1.
                if (random.nextInt() % 100 < aiSkill) {
                    // With the player in the left half, the aim is shotParams[5] inside the right
                    // sideline, otherwise inside the left one; a failed roll aims twice as far in.
                    // For example, class 2 aims right at 1230 − 200 = 1030, or at 830.
                    if (playerX < (courtBounds[0] + courtBounds[1]) / 2) {
                        trajectoryX = courtBounds[1] - shotParams[5];
                    } else {
                        trajectoryX = courtBounds[0] + shotParams[5];
                    }
                } else {
                    if (playerX < (courtBounds[0] + courtBounds[1]) / 2) {
                        trajectoryX = courtBounds[1] - 2 * shotParams[5];
                    } else {
                        trajectoryX = courtBounds[0] + 2 * shotParams[5];
                    }
                }
                // A second passing roll, with the player in the front half between the net line
                // and the midpoint, sends the shuttle deep and 6/5 higher. For example, class 2
                // lands at 760 + 280 = 1040 with height 360.
                if (random.nextInt() % 100 < aiSkill && playerY <= (courtBounds[5] + courtBounds[3]) / 2) {
                    playerSidePointY = aiTargetDepths[0] + physicsParams[6];
                    trajectoryHeight = 6 * trajectoryHeight / 5;
                } else {
                    // Otherwise the depth is random, up to physicsParams[6] − 1 behind
                    // aiTargetDepths[0].
                    playerSidePointY = aiTargetDepths[0] + Math.abs(random.nextInt()) % physicsParams[6];
                }
            } else {
                // Serve: landing x is the base for the serving side plus a random spread, and
                // depth is aiTargetDepths[1] plus a random spread.
                if (matchPhase == 2) {
                    trajectoryX = aiTargetRanges[1] + Math.abs(random.nextInt()) % physicsParams[1];
                } else {
                    trajectoryX = aiTargetRanges[2] + Math.abs(random.nextInt()) % physicsParams[1];
                }
                playerSidePointY = aiTargetDepths[1] + Math.abs(random.nextInt()) % physicsParams[7];
            }
            trajectoryIndex = 0;
            // Path length in points is the straight distance divided by the step, and the step
            // grows by 4 per rally count. For example, class 2 at rally 3 has step 15 + 12 = 27,
            // so a distance of 540 gives 20 points.
            int distance = distance(x0, y0, trajectoryX, playerSidePointY);
            int step = physicsParams[2] + 4 * rallyLength;
            trajectoryLength = distance / step;
            // Paths of 2 points or fewer are replaced by 10 points.
            if (trajectoryLength <= 2) {
                trajectoryLength = 10;
            }
            trajectoryIndex = 0;
            // Per-step ground motion: the unit direction scaled by the step and truncated to whole
            // tenths.
            int dx = step * (trajectoryX - x0) / distance;
            int dy = step * (playerSidePointY - y0) / distance;
            // net is the per-step share of the distance to the net line, so netL is the step at
            // which the ground point crosses courtBounds[5]. For example, a net a third of the way
            // along 20 points gives about step 6.
            int net = step * (courtBounds[5] - y0) / distance;
            int netL = trajectoryLength * net / dy;
            // Clamped to at least 2, since netL is a divisor in the slope below.
            if (netL <= 1) {
                netL = 2;
            }
            int peakHeight = trajectoryHeight;
            int endHeight = 0;
            int totalSteps = trajectoryLength;
            // Points 0 to trajectoryLength inclusive are filled, so the path needs
            // trajectoryLength + 1 entries.
            for (int i = 0; i <= trajectoryLength; i++) {
                int i1 = i % trajectoryLength;
                // For the last point i1 wraps to 0 and h is 0, so the formula gives height 0 and
                // the landing point lies on the ground.
                if (i == trajectoryLength) {
                    h = 0;
                    peakHeight = trajectoryHeight;
                    endHeight = 0;
                    netL = totalSteps / 2;
                }
                // Height at step 0 is h, at step netL it is peakHeight, and at totalSteps it is
                // endHeight, apart from slope truncation. For example, h 100, peak 300, netL 10
                // and 20 steps give slopes 20 and −5, and step 10 gives 100 + (2500 − 4500) / −10
                // = 300.
                int slopeToPeak = (peakHeight - h) / netL;
                int slopeToEnd = (endHeight - h) / totalSteps;
                // parabola through the start, the net and the landing point
                int y = h + ((slopeToPeak - slopeToEnd) * i1 * i1 + (netL * slopeToEnd - totalSteps * slopeToPeak) * i1)
                        / (netL - totalSteps);
                // Ground position after i steps, in tenths.
                int x = x0 + dx * i;
                int y1 = y0 + dy * i;
                // Stored in pixels: x, the ground y minus the height for the drawn shuttle, and
                // the ground y alone for the shadow.
                trajectory[i][1] = (y1 - y) / 10;
                trajectory[i][0] = x / 10;
                trajectoryY[i] = y1 / 10;
            }
            // Sound 6 marks the stroke.
            playSound(6);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plans the trajectory of the player's shot
     *
     * @param x0 first point x
     * @param y0 first point y
     * @param h initial height
     */
    private void planPlayerShot(int x0, int y0, int h) {
        int shotPointX = 0;
        int playerSidePointY;
        int trajectoryX;
        // Rally shots land in the column of the chosen shot type; in serve preparation this plans
        // the player's serve.
        if (gameState == 3) {
            // Once rallyLength reaches the cap, every player shot lands at the same depth,
            // targetDepths[0]. Before that the depth varies by up to shotParams[1] − 1.
            if (rallyLength >= shotParams[2]) {
                // Once the rally reaches the cap, the depth is fixed; before that it varies.
                playerSidePointY = targetDepths[0];
            } else {
                playerSidePointY = targetDepths[0] + Math.abs(random.nextInt()) % shotParams[1];
            }
            switch (shotType) {
                case 0: // lob
                    // Lob column: targetRanges[0] plus 0 to 4 px, for example 35 to 39 on class 2.
                    shotPointX = targetRanges[0] + Math.abs(random.nextInt()) % 5;
                    break;
                case 1: // smash
                    // Smash: random.nextInt() % (r1 − r0) spreads up to r1 − r0 − 1 px either side
                    // of targetRanges[1]; class 2 gives 64 ± 28.
                    shotPointX = targetRanges[1] + random.nextInt() % (targetRanges[1] - targetRanges[0]);
                    break;
                case 2: // drop
                    // Drop: up to 4 px left of targetRanges[2].
                    shotPointX = targetRanges[2] - Math.abs(random.nextInt()) % 5;
                    break;
                default:
                    break;
            }
            // Columns are whole pixels, converted to tenths here.
            trajectoryX = shotPointX * 10;
        } else {
            // Serve from the right position (phase 0) uses targetRanges[3], from the left position
            // targetRanges[4], plus up to shotParams[0] − 1; the depth is fixed at
            // targetDepths[1].
            if (matchPhase == 0) {
                trajectoryX = targetRanges[3] + Math.abs(random.nextInt()) % shotParams[0];
            } else {
                trajectoryX = targetRanges[4] + Math.abs(random.nextInt()) % shotParams[0];
            }
            playerSidePointY = targetDepths[1];
        }
        // This caps rallyLength at shotParams[2] + 1; updateRally only raises it while it is
        // below shotParams[2].
        if (rallyLength <= shotParams[2]) {
            // On a serve the count goes from 3 to 4 before the step is computed.
            rallyLength++;
        }
        int maxRange;
        // Height over the net per class; the last point recomputes to the ground regardless.
        if (screenClass == 2) {
            maxRange = 300;
        } else if (screenClass == 4) {
            maxRange = 250;
        } else {
            maxRange = 500;
        }
        trajectoryIndex = 0;
        int distance = distance(x0, y0, trajectoryX, playerSidePointY);
        // Player shots use shotParams[3] as base step. For example, a class 2 serve at rally 4
        // steps 15 + 16 = 31.
        int step = shotParams[3] + rallyLength * 4;
        trajectoryLength = distance / step;
        // Paths of 2 points or fewer are replaced by 4 points.
        if (trajectoryLength <= 2) {
            trajectoryLength = 4;
        }
        trajectoryIndex = 0;
        int dx = step * (trajectoryX - x0) / distance;
        int dy = step * (playerSidePointY - y0) / distance;
        int net = step * (courtBounds[5] - y0) / distance;
        int netL = trajectoryLength * net / dy;
        if (netL <= 1) {
            netL = 2;
        }
        int peakHeight = maxRange;
        int endHeight = 0;
        int totalSteps = trajectoryLength;
        pendingTrajectoryEnd = 0;
        // Targets of −1 and an end of 0 mean no run is planned yet; the block after the loop plans
        // it.
        opponentTargetX = -1;
        opponentTargetY = -1;
        for (int i = 0; i <= trajectoryLength; i++) {
            int i1 = i % trajectoryLength;

            if (i == trajectoryLength) {
                h = 0;
                peakHeight = maxRange / 3;
                endHeight = 0;
                netL = totalSteps / 2;
            }

            int slopeToPeak = (peakHeight - h) / netL;
            int slopeToEnd = (endHeight - h) / totalSteps;
            int y = h + ((slopeToPeak - slopeToEnd) * i1 * i1 + (netL * slopeToEnd - totalSteps * slopeToPeak) * i1)
                    / (netL - totalSteps);
            int x = x0 + dx * i;
            int y1 = y0 + dy * i;
            trajectory[i][1] = (y1 - y) / 10;
            trajectory[i][0] = x / 10;
            trajectoryY[i] = y1 / 10;
        }
        if (opponentTargetY == -1 && opponentTargetX == -1 && pendingTrajectoryEnd == 0) {
            // the opponent runs to the landing point
            opponentTargetX = trajectory[trajectoryLength][0] * 10;
            // The landing point is taken back from the stored pixels, so the run target is a
            // multiple of 10.
            opponentTargetY = trajectoryY[trajectoryLength] * 10;
            // No new deltas are set when the opponent already stands on the landing point; the old
            // deltas stay.
            if (opponentTargetX != opponentX || opponentTargetY != opponentY) {
                // The slower run needs a roll above defenseHalf (rolls range −99 to 99) and a
                // speed stat over 50.
                if (random.nextInt() % 100 > defenseHalf && speedStats[selectedOpponent] > 50) {
                    opponentSpeedDivisor = 2;
                } else {
                    opponentSpeedDivisor = 1;
                }
                // The run speed is split by direction over the distance. For example, speed 15
                // toward a point 300 right and 400 down (distance 500) gives 9 and 12 per tick.
                int distance1 = distance(opponentTargetX, opponentTargetY, opponentX, opponentY);
                // Integer division halves the run speed when opponentSpeedDivisor is 2. For
                // example, opponentSpeed 15 becomes 7 units per tick before the direction is
                // applied.
                opponentDeltaX = opponentSpeed / opponentSpeedDivisor * (opponentTargetX - opponentX) / distance1;
                opponentDeltaY = opponentSpeed / opponentSpeedDivisor * (opponentTargetY - opponentY) / distance1;
                opponentAnimFrame = 0;
            }
            // A nonzero pendingTrajectoryEnd marks a player shot the opponent may still return.
            // updateRally clears it when the opponent hits.
            pendingTrajectoryEnd = trajectoryLength - 1;
        }
        // Sound 6 marks the stroke.
        playSound(6);
    }

    /**
     * Moving the opponent and handling both sides' hits
     */
    private void updateRally() {
        if (opponentAnimState != 5) // opponent is not serving
        {
            // Within 50 tenths (5 px) of the target the opponent stops and snaps onto it;
            // otherwise the running sprite shows the direction of travel.
            if (distance(opponentTargetX, opponentTargetY, opponentX, opponentY) >= 50
                    && (opponentTargetX != opponentX || opponentTargetY != opponentY)) {
                if (opponentTargetX > opponentX) {
                    opponentAnimState = 2;
                } else {
                    opponentAnimState = 1;
                }
            } else {
                opponentAnimState = 0;
            }
            if (opponentAnimState == 0) {
                opponentX = opponentTargetX;
                opponentY = opponentTargetY;
            } else if (opponentY >= courtBounds[4] && opponentY <= courtBounds[5] && messageCode == 0) {
                opponentY += opponentDeltaY;
                opponentX += opponentDeltaX;
            } else {
                opponentAnimState = 0;
            }
        } else if (opponentAnimFrame == 5) {
            opponentAnimState = 0;
            opponentAnimFrame = 0;
            opponentTargetX = targetPoints[1];
            opponentTargetY = targetPoints[0];
            int distance = distance(opponentTargetX, opponentTargetY, opponentX, opponentY);
            opponentDeltaX = opponentSpeed * (opponentTargetX - opponentX) / distance;
            opponentDeltaY = opponentSpeed * (opponentTargetY - opponentY) / distance;
        } else {
            opponentAnimFrame++;
        }

        // The opponent returns only a player shot (lastHitter 0) that is still flying, reaches its
        // sprite, and has no point message pending.
        if (lastHitter == 0 && pendingTrajectoryEnd != 0 && isOpponentReachable()
                && trajectoryIndex <= trajectoryLength && messageCode == 0) {
            // The return starts from the shuttle's current point, with its height in tenths taken
            // as ground y minus drawn y.
            planOpponentShot(10 * trajectory[trajectoryIndex][0], 10 * trajectoryY[trajectoryIndex], 10 * (trajectoryY[trajectoryIndex] - trajectory[trajectoryIndex][1]));
            // After striking, the opponent heads back home.
            opponentTargetX = targetPoints[1];
            opponentTargetY = targetPoints[0];
            int distance = distance(opponentTargetX, opponentTargetY, opponentX, opponentY);
            opponentDeltaX = opponentSpeed * (opponentTargetX - opponentX) / distance;
            opponentDeltaY = opponentSpeed * (opponentTargetY - opponentY) / distance;
            pendingTrajectoryEnd = 0;
            // The opponent is now the last hitter. When the shuttle lands, drawMessageState gives
            // the rally to the player if lastHitter is 0 and to the opponent otherwise.
            lastHitter = 1;
            // Facing: a shuttle left of the opponent gives the back sprite (3), one to the right
            // the forward sprite (4), and an equal x keeps the state.
            if (opponentAnimState != 5) {
                if (opponentX / 10 - trajectory[trajectoryIndex][0] > 0) {
                    opponentAnimState = 3;
                } else if (opponentX / 10 - trajectory[trajectoryIndex][0] < 0) {
                    opponentAnimState = 4;
                }
            }
            // Frame 2 starts the strike sprite part way through.
            opponentAnimFrame = 2;
        }
        // Automatic swing: with no pending hit, in a live rally, a shuttle inside a reach box
        // starts the swing even without a key. checkHit also sets the swing sprite.
        if (!hitPending && gameState == 3 && playerAnimState != 5 && messageCode == 0
                && trajectoryIndex <= trajectoryLength && checkHit() != -1) {
            hitPending = true;
            playerAnimFrame = 0;
        }
        if (swingActive || hitPending) {
            // Contact is tested on every swing frame. A connect plans a return only when the
            // opponent struck last, and lastHitter 0 then stops later frames from planning again.
            if (playerAnimState != 5 && trajectoryIndex <= trajectoryLength && checkHit() != -1
                    && messageCode == 0) {
                if (lastHitter == 1) {
                    planPlayerShot(10 * trajectory[trajectoryIndex][0], 10 * trajectoryY[trajectoryIndex],
                            10 * (trajectoryY[trajectoryIndex] - trajectory[trajectoryIndex][1]));
                    // Added on top of planPlayerShot's own increment, so each return adds up to 2
                    // until the cap.
                    if (rallyLength < shotParams[2]) {
                        rallyLength++;
                    }
                }
                lastHitter = 0;
            }
            // The swing lasts six frames, 0 to 5; then the player stands again and a new swing can
            // start.
            if (playerAnimFrame < 5) {
                playerAnimFrame++;
            } else {
                playerAnimFrame = 0;
                playerAnimState = 0;
                swingActive = false;
                hitPending = false;
            }
        }
    }

    /**
     * Updating player's movement
     */
    private void updateMoveInput() {
        // While the player serves, only left and right count, as ±20 tenths; while receiving, the
        // full rally direction rules apply.
        anyMoveKeyHeld = leftKeyHeld || rightKeyHeld;
        if (matchPhase < 2) {
            if (leftKeyHeld) {
                playerDeltaX = -20;
                playerAnimState = 1;
                moveDirection = 2;
            } else if (rightKeyHeld) {
                playerDeltaX = 20;
                playerAnimState = 2;
                moveDirection = 3;
            }
        } else {
            updateMoveDeltas();
        }
    }

    /**
     * Updating movement and choosing shot type
     */
    private void updateShotType() {
        // Deltas first, then the shot choice, which may replace the sprite state that movement
        // would show.
        updateMoveDeltas();
        chooseShot();
        anyMoveKeyHeld = leftKeyHeld || rightKeyHeld;
    }

    /**
     * Serve animation and shuttle toss
     */
    private void updateServeAnimation() {
        if (matchPhase < 2) {
            // Serving sprite by default; a held direction key below swaps in the walking sprite.
            playerAnimState = 5;
            // The player may shuffle sideways only before the toss (tossState 3) and while the
            // player serves.
            if (lastHitter == 0 && tossState != 3) {
                // Sideways shuffle in 20-tenth steps inside the serve box: phase 0 between
                // positionBounds[1] + 40 and [2], phase 1 between [0] and [1] − 40. Class 2 phase
                // 0 keeps x within 650 to 1060. Steps happen only while the toss counter is 0.
                if (leftKeyHeld) {
                    playerAnimState = 1;
                    if (matchPhase == 0 && playerX >= positionBounds[1] + 40 && trajectoryIndex == 0) {
                        playerX -= 20;
                    }
                    if (matchPhase == 1 && playerX >= positionBounds[0] && trajectoryIndex == 0) {
                        playerX -= 20;
                    }
                } else if (rightKeyHeld) {
                    playerAnimState = 2;
                    if (matchPhase == 0 && playerX <= positionBounds[2] && trajectoryIndex == 0) {
                        playerX += 20;
                    }
                    if (matchPhase == 1 && playerX <= positionBounds[1] - 40 && trajectoryIndex == 0) {
                        playerX += 20;
                    }
                }
            }
            // A shot key with trajectoryIndex 0 jumps straight to index 14. On the next tick index
            // > 1 launches the toss as tossState 3, so the 1 and 2 counting branches run only in
            // other cases.
            if (tossState == 0 && tossRequested && trajectoryIndex == 0) {
                // This jumps the counter to 14, the index at which drawServeToss starts the toss.
                tossState = 2;
                trajectoryIndex = 14;
            } else {
                // The first tick with the counter above 1 and no launch yet starts the toss as
                // state 3; tossRequested is cleared so the press is used once.
                if (!shotLaunched && trajectoryIndex > 1) {
                    shotLaunched = true;
                    tossRequested = false;
                    tossState = 3;
                }
                if (tossState == 1) {
                    trajectoryIndex++;
                    if (trajectoryIndex == 14) {
                        tossState = 2;
                    }
                } else if (tossState == 2) {
                    // Counting down back to 0 returns to idle and drops the request.
                    trajectoryIndex--;
                    if (trajectoryIndex == 0) {
                        tossState = 0;
                        tossRequested = false;
                    }
                }
            }
        } else {
            // On the opponent's serve, trajectoryIndex counts 0 to 11, then resets to 0 with
            // tossState 3. drawServeToss then counts it down to −5.
            opponentAnimState = 5;
            // The opponent's toss counts 11 ticks, then restarts at 0 in state 3 for
            // drawServeToss.
            if (tossState != 3) {
                if (trajectoryIndex > 10) {
                    trajectoryIndex = 0;
                    tossState = 3;
                } else {
                    trajectoryIndex++;
                }
            }
            // The receiving player can move while the opponent prepares the serve.
            movePlayer();
        }
    }

    /**
     * Drawing main play space
     */
    private void drawScene(Graphics g) {
        // The background goes first, then the scoreboard on top of it.
        drawBackground(g); // background
        drawScoreboard(g); // current score
    }

    /**
     * Draws the net at 25/176 of the view width, with its foot on the net line courtBounds[5].
     */
    public void drawNet(Graphics g) {
        g.drawImage(netImage, 25 * viewWidth / 176, courtBounds[5]
                / 10 - netImage.getHeight(), 0);
    }

    /**
     * Drawing player's sprite
     */
    private void drawPlayer(Graphics g) {
        // Each sprite is centred on playerX / 10 with its bottom at playerY / 10. Walking states
        // advance their own frame here; swing frames are advanced by updateRally.
        switch (playerAnimState) {
            case 0:
                g.drawImage(playerStandImage, playerX / 10 - playerStandImage.getWidth() / 2, playerY / 10 - playerStandImage.getHeight(), 0);
                break;
            case 1:
                g.drawImage(p1LeftImages[playerAnimFrame % 2], playerX / 10 - p1LeftImages[playerAnimFrame % 2].getWidth() / 2, playerY / 10
                        - p1LeftImages[playerAnimFrame % 2].getHeight(), 0);
                playerAnimFrame++;
                break;
            case 2:
                g.drawImage(p1RightImages[playerAnimFrame % 2], playerX / 10 - p1RightImages[playerAnimFrame % 2].getWidth() / 2, playerY / 10
                        - p1RightImages[playerAnimFrame % 2].getHeight(), 0);
                playerAnimFrame++;
                break;
            case 3:
                // Frame / 2 % 3 holds each of the three images for two frames.
                g.drawImage(p1BackImages[playerAnimFrame / 2 % 3], playerX / 10 - p1BackImages[playerAnimFrame / 2 % 3].getWidth() / 2, playerY / 10
                        - p1BackImages[playerAnimFrame / 2 % 3].getHeight(), 0);
                break;
            case 4:
                g.drawImage(p1ForwardImages[playerAnimFrame / 2 % 3], playerX / 10 - p1ForwardImages[playerAnimFrame / 2 % 3].getWidth() / 2,
                        playerY / 10 - p1ForwardImages[playerAnimFrame / 2 % 3].getHeight(), 0);
                break;
            case 5:
                g.drawImage(serveAnimImages[playerAnimFrame / 2 % 3],
                        playerX / 10 - serveAnimImages[playerAnimFrame / 2 % 3].getWidth() / 2,
                        playerY / 10 - serveAnimImages[playerAnimFrame / 2 % 3].getHeight(), 0);
                break;
            case 7:
                // States 7 and 8 alternate images 1 and 2, switching every three frames.
                g.drawImage(p1BackImages[1 + (playerAnimFrame / 3) % 2], playerX / 10 - p1BackImages[1 + (playerAnimFrame / 3) % 2].getWidth() / 2,
                        playerY / 10 - p1BackImages[1 + (playerAnimFrame / 3) % 2].getHeight(), 0);
                break;
            case 8:
                g.drawImage(p1ForwardImages[1 + (playerAnimFrame / 3) % 2], playerX / 10 - p1ForwardImages[1 + (playerAnimFrame / 3) % 2].getWidth() / 2,
                        playerY / 10 - p1ForwardImages[1 + (playerAnimFrame / 3) % 2].getHeight(), 0);
                break;
            case 11:
                // Smash frames use the same two-frame hold as the back and forward swings.
                g.drawImage(p1SmashImages[(playerAnimFrame / 2) % 3], playerX / 10 - p1SmashImages[(playerAnimFrame / 2) % 3].getWidth() / 2,
                        playerY / 10 - p1SmashImages[(playerAnimFrame / 2) % 3].getHeight(), 0);
                break;
            default:
                break;
        }
    }

    /**
     * Drawing opponent sprite
     */
    private void drawOpponent(Graphics g) {
        // The opponent is anchored the same way. Running and strike frames advance on every draw,
        // so a frame that draws the opponent twice advances it twice.
        switch (opponentAnimState) {
            case 0: // stand
                g.drawImage(opponentStandImage, opponentX / 10 - opponentStandImage.getWidth() / 2, opponentY / 10
                        - opponentStandImage.getHeight(), 0);
                break;
            case 1:
                // State 1 uses the right strip and state 2 the left strip.
                g.drawImage(p2RightImages[opponentAnimFrame % 2], opponentX / 10 - p2RightImages[opponentAnimFrame % 2].getWidth() / 2, opponentY / 10
                        - p2RightImages[opponentAnimFrame % 2].getHeight(), 0);
                opponentAnimFrame++;
                break;
            case 2:
                g.drawImage(p2LeftImages[opponentAnimFrame % 2], opponentX / 10 - p2LeftImages[opponentAnimFrame % 2].getWidth() / 2, opponentY / 10
                        - p2LeftImages[opponentAnimFrame % 2].getHeight(), 0);
                opponentAnimFrame++;
                break;
            case 3: // back
                g.drawImage(p2BackImages[opponentAnimFrame % 3], opponentX / 10 - p2BackImages[opponentAnimFrame % 3].getWidth() / 2, opponentY / 10
                        - p2BackImages[opponentAnimFrame % 3].getHeight(), 0);
                opponentAnimFrame++;
                break;
            case 4: // forward
                g.drawImage(p2ForwardImages[opponentAnimFrame % 3], opponentX / 10 - p2ForwardImages[opponentAnimFrame % 3].getWidth() / 2,
                        opponentY / 10 - p2ForwardImages[opponentAnimFrame % 3].getHeight(), 0);
                opponentAnimFrame++;
                break;
            case 5: // serve
                g.drawImage(p2ServeImages[opponentAnimFrame / 2 % 3],
                        opponentX / 10 - p2ServeImages[opponentAnimFrame / 2 % 3].getWidth() / 2,
                        opponentY / 10 - p2ServeImages[opponentAnimFrame / 2 % 3].getHeight(), 0);
                break;
            case 6:
                g.drawImage(diveImages[opponentAnimFrame / 2 % 3],
                        opponentX / 10 - diveImages[opponentAnimFrame / 2 % 3].getWidth() / 2,
                        opponentY / 10 - diveImages[opponentAnimFrame / 2 % 3].getHeight(), 0);
                break;
            default:
                break;
        }

    }

    /**
     * Drawing and moving shuttlecock
     */
    private void drawShuttle(Graphics g) {
        // Drawing happens only while the index is on the path; the index itself stops at
        // trajectoryLength.
        if (trajectoryIndex <= trajectoryLength) {
            // No shadow is drawn once a point message is pending.
            if (messageCode == 0) {
                // shadow on the ground
                if (screenClass == 1) {
                    // The shadow shape depends on class: a 4 × 3 ellipse on class 1, tiny rounded
                    // rectangles on classes 2 and 4.
                    g.setColor(0);
                    g.fillArc(trajectory[trajectoryIndex][0], trajectoryY[trajectoryIndex], 4, 3, 0, 360);
                } else if (screenClass == 2) {
                    g.setColor(0);
                    g.fillRoundRect(trajectory[trajectoryIndex][0], trajectoryY[trajectoryIndex], 2, 2, 1, 1);
                } else if (screenClass == 4) {
                    g.setColor(0);
                    g.fillRoundRect(trajectory[trajectoryIndex][0], trajectoryY[trajectoryIndex], 2, 1, 1, 1);
                }
            }
            int frame;
            // The spin frame advances only in flight and freezes on the landing point.
            if (trajectoryIndex != trajectoryLength) {
                frame = shuttleFrame++ % 9;
            } else {
                frame = shuttleFrame % 9;
            }
            g.drawImage(shuttlecockImages[frame], trajectory[trajectoryIndex][0],
                    trajectory[trajectoryIndex][1], 0);
        }
        // Each call advances one point. Reaching the landing point with no message starts the
        // point: code 5, a random comment 0 to 3, a cleared dialog timer and the landing side for
        // the bubble.
        if (trajectoryIndex < trajectoryLength) {
            trajectoryIndex++;
        } else if (messageCode == 0) {
            playSound(1); // shuttlecock landed
            tossState = 0;
            messageCode = 5;
            // Math.abs of random % 4 gives 0 to 3.
            commentIndex = Math.abs(random.nextInt() % 4);
            dialogTicks = 0;
            if (trajectory[trajectoryIndex][0] < viewWidth / 2) {
                shuttleOnLeft = true;
            } else {
                shuttleOnLeft = false;
            }
        }
    }

    /**
     * Tossing shuttlecock up during serve
     */
    private void drawServeToss(Graphics g) {
        int tossHeight;
        // Toss height is 20 px on class 1 and 15 px otherwise; the same number is the counter
        // value at which the serve is struck.
        if (screenClass == 1) {
            tossHeight = 20;
        } else {
            tossHeight = 15;
        }
        int offset, drop;
        if (matchPhase < 2) // matchPhase 0,1 - player serves
        {
            if (tossState == 3) {
                // The toss enters at counter 14, so offset runs from 4 upward and drop = offset²
                // tenths. On class 1 the counter runs 14 to 20 and the shuttle sinks from 39 to 30
                // px above the feet.
                offset = trajectoryIndex - 10;
                drop = offset * offset;
                g.drawImage(shuttlecockImages[0], playerX / 10 - 3, playerY / 10 - tossHeight * 2
                        + drop / 10, 0);
                if (trajectoryIndex == tossHeight) {
                    // The serve starts 10 px (5 px on class 4) above the player's feet with height
                    // 100 tenths.
                    int serveHeight = 100;
                    if (screenClass == 4) {
                        serveHeight = 50;
                    }
                    // planPlayerShot must run while gameState is still 1 so it takes its
                    // serve branch; only then does the rally state begin.
                    planPlayerShot(playerX, playerY - serveHeight, 100);
                    // gameState changes only after the plan, because planPlayerShot takes its
                    // serve branch while the state is still 1.
                    gameState = 3;
                } else {
                    trajectoryIndex++;
                }
            }
        } else if (tossState == 3) // opponent serves
        {
            // Counting from 0 to −5 makes offset run from −10 to −15, so the shuttle drops from 5
            // to 11 px below its start over six frames before the serve is planned.
            offset = trajectoryIndex - 10;
            // Half the square of the offset, in tenths, lowers the shuttle below the opponent's
            // hand.
            drop = offset * offset / 2;
            g.drawImage(shuttlecockImages[0], opponentX / 10 - 4,
                    opponentY / 10 - 26 + drop / 10, 0);
            if (trajectoryIndex == -5) {
                // Struck from the opponent's position with height 100; frame 1 shows the strike.
                planOpponentShot(opponentX, opponentY, 100); // planning opponent's shot
                opponentAnimFrame = 1;
                gameState = 3;
            } else {
                trajectoryIndex--;
            }
        }
    }

    /**
     * Drawing text bubbles
     */
    public void drawBubble(Graphics g, String text) {
        // Anchor points near each court side per class. The bubble is two font lines tall and the
        // text width plus 10 wide.
        int p1x = 0, p1y = 0, p2x = 0, p2y = 0;
        int h = 2 * smallFont.getHeight();
        int w = smallFont.stringWidth(text) + 10;

        if (screenClass == 1) {
            p1x = 9;
            p1y = 69;
            p2x = 166;
            p2y = 69; // positions for showing bubbles
        } else if (screenClass == 2) {
            p1x = 6;
            p1y = 53;
            p2x = 121;
            p2y = 53; // positions for showing bubbles
        } else if (screenClass == 4) {
            p1x = 4;
            p1y = 22;
            p2x = 91;
            p2y = 22; // positions for showing bubbles
        }
        // With no miss flagged by checkHit, the rally below the cap and neither side at 15, no
        // bubble is drawn and dialogTicks 10 ends the message on the next call.
        if (!bubbleShown && rallyLength < shotParams[2] && playerPoints != 15 && opponentPoints != 15) {
            dialogTicks = 10;
        } else if (shuttleOnLeft) {
            // Otherwise the bubble rises from the side where the shuttle landed.
            drawSpeechBubble(g, text, p1x, p1y, w, h, 10, 0);
        } else {
            drawSpeechBubble(g, text, p2x, p2y, w, h, 10, 1);
        }

    }

    /**
     * Draws one speech bubble at the current scale and steps the grow, hold and shrink cycle by
     * one frame.
     */
    public void drawSpeechBubble(Graphics g, String text, int baseX, int baseY,
            int width, int height, int tailLength, int direction) {

        // All sizes scale with bubbleScale / 10, so at 5 the bubble is half size. The text
        // appears only at full size.
        fillBubbleShape(g, baseX, baseY, bubbleScale * width / 10, bubbleScale
                * height / 10, bubbleScale * tailLength / 10, direction);
        // The text uses the colour set by the current message.
        g.setColor(textColor);
        g.setFont(smallFont);
        if (bubbleScale == 10) {
            // The text sits inside the box, left-aligned from the tail on the right-pointing
            // bubble and right-aligned on the mirrored one.
            if (direction == 0) {
                g.drawString(text, baseX + 4, baseY - tailLength - 3 * smallFont.getHeight()
                        / 2, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(text, baseX - 4 - smallFont.stringWidth(text), baseY - tailLength
                        - 3 * smallFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            }
        }

        // growing, holding and shrinking the bubble
        if (bubbleScale < 10 && bubbleDirection == 1) {
            // Over 25 calls the bubble grows for 10, holds for 3, turns for 1 and shrinks for 10;
            // the 25th call clears bubbleShown. That is the same count as drawMessageState's
            // 25-frame limit.
            bubbleScale++;
        } else if (bubbleScale == 10 && bubbleDirection == 1 && bubbleHoldTicks < 3) {
            bubbleHoldTicks++;
        } else if (bubbleHoldTicks == 3) {
            bubbleDirection = -1;
            bubbleHoldTicks = 0;
        } else if (bubbleScale > 0 && bubbleDirection == -1) {
            bubbleScale--;
        } else {
            bubbleShown = false;
        }

    }

    /**
     * Fills a rounded box above baseY by tailLength, with a tail wedge from (baseX, baseY) up to
     * the box. Direction 1 mirrors it to the left of baseX.
     */
    public void fillBubbleShape(Graphics g, int baseX, int baseY, int width, int height,
            int tailLength, int direction) {
        switch (direction) {
            case 0:
                g.setColor(0xFFFFFF);
                g.fillRoundRect(baseX, baseY - height - tailLength, width, height, 10, 10);
                g.setColor(0x000000);
                // The outline is drawn one pixel outside the fill.
                g.drawRoundRect(baseX - 1, baseY - height - tailLength - 1, width + 1, height + 1, 10, 10);
                g.setColor(0xFFFFFF);
                // Row r of the tail spans r to 2r from baseX, so at tailLength 10 the tail is 10
                // px wide where it meets the box.
                for (int row = 0; row <= tailLength; row++) {
                    g.drawLine(baseX + row, baseY - row, baseX + 2 * row, baseY - row);
                }
                g.setColor(0x000000);
                g.drawLine(baseX, baseY, baseX + tailLength, baseY - tailLength);
                g.drawLine(baseX, baseY, baseX + 2 * tailLength, baseY - tailLength);
                break;
            case 1:
                g.setColor(0xFFFFFF);
                g.fillRoundRect(baseX - width, baseY - height - tailLength, width, height, 10, 10);
                g.setColor(0x000000);
                g.drawRoundRect(baseX - width - 1, baseY - height - tailLength - 1, width + 1, height + 1, 10, 10);
                g.setColor(0xFFFFFF);
                for (int row = 0; row <= tailLength; row++) {
                    g.drawLine(baseX - row, baseY - row, baseX - 2 * row, baseY - row);
                }
                g.setColor(0x000000);
                g.drawLine(baseX, baseY, baseX - tailLength, baseY - tailLength);
                g.drawLine(baseX, baseY, baseX - 2 * tailLength, baseY - tailLength);
                break;
            default:
                break;
        }
    }

    /**
     * Drawing message about current score state, game or match winner
     */
    private void drawMessageState(Graphics g) {
        // text != "0" compares references, so only this literal itself means "no message"; every
        // other assigned text counts.
        String text = "0"; // "0" means no message
        // Runs once per frame after the landing delay. Each code shows text until dialogTicks
        // reaches 10 and then resets for the next serve or moves on.
        switch (messageCode) {
            case 4:
            case 5: // counting the point
                // Scoring happens once: code 5 becomes 6 at once, and the award methods may
                // replace 6 with 9, 10 or 14.
                dialogTicks = 0;
                playSound(3);
                messageCode = 6;
                // lastHitter 0 at landing means the player hit last, so the rally goes to the
                // player.
                if (lastHitter == 0) {
                    awardPlayerPoint();
                } else {
                    awardOpponentPoint();
                }
                // Point comments are red.
                textColor = 0xFF0000;
                break;
            case 6: // comment after a point
            case 16:
            case 17:
            case 18:
                // The comment stays until a key, the 25-frame limit or drawBubble ends it; then
                // the next serve is prepared.
                if (dialogTicks < 10) {
                    text = Texts.pointComments[commentIndex];
                    break;
                }
                // Reset for the next serve. The server keeps serving, so the phase toggles within
                // 0 and 1 or within 2 and 3, switching court sides.
                gameState = 1; // next serve
                messageCode = 0;
                playerAnimFrame = 0;
                opponentAnimFrame = 0;
                dialogTicks = 0;
                trajectoryIndex = 0;
                swingActive = false;
                needsReset = true;
                bubbleScale = 0;
                bubbleDirection = 1;
                if (matchPhase < 2) {
                    // For example, phase 1 goes to 0 and phase 3 to 2.
                    matchPhase = (matchPhase + 1) % 2;
                    resetServePositions();
                    break;
                }
                matchPhase = (matchPhase + 1) % 2 + 2;
                resetReceivePositions();
                break;
            case 9: // player won a game
                if (dialogTicks < 10) {
                    // The sound plays on the first display frame only, the one frame on which
                    // messageTicks is 0.
                    if (messageTicks == 0) {
                        playSound(7);
                    }
                    // With setsToWin 2 this needs at least one game and a lead of more than one.
                    // For example, 2–0 ends the match and 2–1 does not.
                    if (playerSetWins >= setsToWin - 1 && playerSetWins > opponentSetWins + 1) // player won the match
                    {
                        // Switching to 19 leaves text at "0", so nothing is drawn this frame and
                        // code 19 takes over on the next.
                        messageCode = 19;
                    } else {
                        text = "Game: " + playerName;
                    }
                } else {
                    // The game is over: points reset, and the same side opens the next game from
                    // its first serve position.
                    playerPoints = 0;
                    opponentPoints = 0;
                    dialogTicks = 0;
                    gameState = 1;
                    messageCode = 0;
                    playerAnimFrame = 0;
                    opponentAnimFrame = 0;
                    dialogTicks = 0;
                    trajectoryIndex = 0;
                    swingActive = false;
                    needsReset = true;
                    bubbleScale = 0;
                    bubbleDirection = 1;
                    if (matchPhase < 2) {
                        matchPhase = 0;
                        resetServePositions();
                    } else {
                        matchPhase = 2;
                        resetReceivePositions();
                    }
                }
                textColor = 0xFF;
                break;
            case 10: // opponent won a game
                if (dialogTicks < 10) {
                    if (messageTicks == 0) {
                        playSound(4);
                    }
                    // Same match test for the opponent's games.
                    if (opponentSetWins >= setsToWin - 1 && opponentSetWins > playerSetWins + 1) // opponent won the match
                    {
                        messageCode = 20;
                    } else {
                        text = "Game: " + opponentName;
                    }
                } else {
                    // Points reset, and the opponent opens the next game from phase 2.
                    playerPoints = 0;
                    opponentPoints = 0;
                    dialogTicks = 0;
                    gameState = 1;
                    messageCode = 0;
                    playerAnimFrame = 0;
                    opponentAnimFrame = 0;
                    trajectoryIndex = 0;
                    swingActive = false;
                    needsReset = true;
                    bubbleScale = 0;
                    bubbleDirection = 1;
                    if (matchPhase < 2) {
                        matchPhase = 0;
                        resetServePositions();
                    } else {
                        matchPhase = 2;
                        resetReceivePositions();
                    }
                }
                textColor = 0xFF0000;
                break;
            case 14: // service goes to the other side
                if (dialogTicks < 10) {
                    // The serve passes to the other side.
                    text = Texts.serviceChange;
                } else {
                    gameState = 1;
                    messageCode = 0;
                    playerAnimFrame = 0;
                    opponentAnimFrame = 0;
                    dialogTicks = 0;
                    trajectoryIndex = 0;
                    bubbleScale = 0;
                    bubbleDirection = 1;
                    // Player phases go to 2 and opponent phases to 0, so the new server starts
                    // from its first position.
                    if (matchPhase < 2) {
                        matchPhase = 2;
                        resetReceivePositions();
                    } else {
                        matchPhase = 0;
                        resetServePositions();
                    }
                }
                textColor = 0x43A95B;
                break;
            case 19: // player won match
                if (dialogTicks < 10) {
                    if (messageTicks == 0) {
                        playSound(5);
                    }
                    text = Texts.matchWon;
                } else {
                    // After the match-won text the match counters reset and code 21 shows the
                    // victory text; gameState stays 3 meanwhile.
                    playerPoints = 0;
                    opponentPoints = 0;
                    playerSetWins = 0;
                    opponentSetWins = 0;
                    dialogTicks = 0;
                    messageTicks = 0;
                    trajectoryIndex = 0;
                    playerAnimFrame = 0;
                    opponentAnimFrame = 0;
                    messageCode = 21;
                    lastHitter = 0;
                    swingActive = false;
                    needsReset = true;
                    bubbleScale = 0;
                    bubbleDirection = 1;
                }
                textColor = 0xFF0000;
                break;
            case 20: // opponent won match
                if (dialogTicks < 10) {
                    if (messageTicks == 0) {
                        playSound(2);
                    }
                    text = Texts.matchLost;
                } else {
                    // A lost match ends at the match-over state.
                    dialogTicks = 0;
                    gameState = 2; // going to score screen
                    messageCode = 0;
                }
                textColor = 0xFF0000;
                break;
            case 21: // victory message, then next tournament round
                if (dialogTicks < 10) {
                    if (messageTicks == 0) {
                        playSound(7);
                    }
                    text = Texts.victoryText;
                } else {
                    dialogTicks = 0;
                    messageCode = 0;
                    // Free play ends at the match-over state; career fills the next bracket column
                    // and continues.
                    if (!isCareerMode) {
                        gameState = 2; // going to score screen
                    } else {
                        switch (tournamentRound) {
                            case 0:
                                // Round 0 decides slots 8 to 11, round 1 slots 12 and 13, and
                                // round 2 puts the player in the champion slot 14.
                                buildBracket(0, 7);
                                break;
                            case 1:
                                buildBracket(8, 11);
                                break;
                            case 2:
                                lineupFlags[14] = lineupFlags[0];
                                lineupIndexes[14] = 0;
                                break;
                            default:
                                break;
                        }
                        tournamentRound++;
                        // After rounds 0 and 1 the next opponent screen follows; after round 2 the
                        // final diagram is shown.
                        if (tournamentRound <= 2) {
                            gameState = 10; // going to opponent screen
                            backgroundImage = null;
                            System.gc();
                            loadCharacters();
                        } else {

                            gameState = 15; // going to tournament diagram
                            backgroundImage = null;
                            selectionImage = null;
                            System.gc();
                            loadDiagram();

                        }
                    }
                }
                textColor = 0xFF0000;
                break;
            default:
                break;
        }
        // Each message is drawn for at most 25 ticks; after that dialogTicks 10 ends it on the
        // next call. messageTicks resets when the next serve is prepared and when the match-won
        // text gives way to the victory text.
        if (text != "0") {
            // The bubble is drawn at most 25 times per message.
            if (messageTicks < 25) {
                drawBubble(g, text);
                messageTicks++;
            } else {
                dialogTicks = 10;
            }
        }
    }

    /**
     * Remembering when the pause started
     */
    public void startPause() {
        // Start time of the pause; endPause uses it.
        pauseStartTime = System.currentTimeMillis();
    }

    /**
     * Adding the length of the pause
     */
    public void endPause() {
        // Pause lengths accumulate across pauses; endPause must follow a startPause.
        totalPausedTime += System.currentTimeMillis() - pauseStartTime;
    }

    /**
     * Key's pressing processing - forming information about holding keys
     */
    public void keyPressed(int keyCode) {
        // The game action is stored before any branch so that all the checks below use it.
        gameAction = getGameAction(keyCode);
        // On the loading screen only a key after loading completes counts: it opens the main menu,
        // moves to state 0 and drops the splash.
        if (gameState == 9) {
            if (35 == loadProgress) {
                splashSkipped = true;
                midlet.display.setCurrent(midlet.mainMenu);
                gameState = 0;
                splashImage = null;
            }
            return;
        }
        // -6 is the left soft key
        if (keyCode != -6 && keyCode != Canvas.KEY_POUND) {
            // Ordinary keys are ignored in the match-over state, and in the title state unless
            // paused.
            if (gameState == 2) {
                return;
            }
            if (gameState == 0 && !isPaused) {
                return;
            }
            switch (gameState) {
                case 1:
                    // Serve preparation: held flags are set. Any held shot key starts a swing and,
                    // while the toss counter is still 0, requests the toss.
                    if (keyCode == Canvas.KEY_NUM1) {
                        lobKeyHeld = true;
                    }
                    if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                        selectKeyHeld = true;
                    }
                    if (keyCode == Canvas.KEY_NUM3) {
                        dropKeyHeld = true;
                    }
                    if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                        leftKeyHeld = true;
                    }
                    if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                        rightKeyHeld = true;
                    }
                    anyMoveKeyHeld = leftKeyHeld || rightKeyHeld;
                    if (!lobKeyHeld && !selectKeyHeld && !dropKeyHeld) {
                        break;
                    }
                    swingActive = true;
                    // A toss already under way is not restarted.
                    if (trajectoryIndex != 0) {
                        tossRequested = false;
                        break;
                    }
                    shotLaunched = false;
                    tossRequested = true;
                    break;
                case 3:
                    // A key ends the comment shown after a point.
                    if (messageCode == 6) {
                        // A key press ends the comment shown after a point.
                        dialogTicks = 10;
                    }
                    if (keyCode == Canvas.KEY_NUM1) {
                        lobKeyHeld = true;
                    }
                    if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                        selectKeyHeld = true;
                    }
                    if (keyCode == Canvas.KEY_NUM3) {
                        dropKeyHeld = true;
                    }
                    // In a rally any shot key held starts a swing.
                    if (lobKeyHeld || selectKeyHeld || dropKeyHeld) {
                        swingActive = true;
                    }
                    if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                        leftKeyHeld = true;
                    }
                    if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                        rightKeyHeld = true;
                    }
                    if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                        upKeyHeld = true;
                    }
                    if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                        downKeyHeld = true;
                    }
                    if (keyCode == Canvas.KEY_NUM7) {
                        key7Held = true;
                    }
                    if (keyCode == Canvas.KEY_NUM9) {
                        key9Held = true;
                    }
                    anyMoveKeyHeld = leftKeyHeld || rightKeyHeld;
                    // Starting from standing restarts the walking frames.
                    if (playerAnimState == 0) {
                        playerAnimFrame = 0;
                    }
                    break;
                case 6:
                    // State 6 only ends a dialog.
                    dialogTicks = 10;
                    break;
                case 10:
                case 11:
                case 16:
                    // The set-up screens only set flags here; the loop acts on them and clears
                    // them.
                    if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                        selectKeyHeld = true;
                    }
                    if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                        leftKeyHeld = true;
                    }
                    if (keyCode != Canvas.KEY_NUM6 && gameAction != Canvas.RIGHT) {
                        break;
                    }
                    rightKeyHeld = true;
                    break;
                case 13: // choosing flag
                    // The cursor wraps: left from 0 goes to flagCount − 1.
                    if (gameAction == Canvas.LEFT) {
                        flagCursor--;
                        if (flagCursor < 0) {
                            flagCursor += flagCount;
                        }
                        break;
                    }
                    if (gameAction == Canvas.RIGHT) {
                        flagCursor++;
                        if (flagCursor > flagCount - 1) {
                            flagCursor -= flagCount;
                        }
                        break;
                    }
                    if (gameAction == Canvas.FIRE) {
                        // FIRE fixes the player's flag and opens the opponent screen. Career also
                        // builds the 8-player lineup and shows opponent 1 first.
                        selectedFlagIndex = flagCursor;
                        playerFlagImage = flagImages[flagCursor];
                        if (!isCareerMode) {
                            gameState = 10;
                            loadCharacters();
                            selectedOpponent = 0;
                            break;
                        }
                        gameState = 10;
                        loadCharacters();
                        buildLineup(8);
                        opponentFlagImage = flagImages[lineupFlags[1]];
                        selectedOpponent = 1;
                    }
                    break;
                case 15:
                    if (keyCode != Canvas.KEY_NUM5 && gameAction != Canvas.FIRE) {
                        break;
                    }
                    selectKeyHeld = true;
                    break;
                default:
                    break;
            }
            return;
        }
        // The left soft key or # opens the menu: pause timing starts and the final panel is
        // hidden.
        startPause();
        midlet.showMenu();
        scorePanelShown = false;
    }

    /**
     * Key's repeat processing - ignored
     */
    public void keyRepeated(int keyCode) {
    }

    /**
     * Key's releasing processing - forming information about holding keys
     */
    public void keyReleased(int keyCode) {
        // Any release stops walking: sprite states up to 2 go back to standing.
        anyMoveKeyHeld = false;
        gameAction = getGameAction(keyCode);
        if (playerAnimState <= 2) {
            playerAnimState = 0;
        }
        if (playerAnimState == 1 || playerAnimState == 2 || gameState == 1) {
            playerAnimFrame = 0;
        }
        if (keyCode == Canvas.KEY_NUM1) {
            lobKeyHeld = false;
        }
        // The set-up screens (state 10 and up) clear the select key when they act on it, so a tap
        // shorter than a frame still counts there.
        if ((keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) && gameState < 10) {
            selectKeyHeld = false;
        }
        if (keyCode == Canvas.KEY_NUM3) {
            dropKeyHeld = false;
        }
        if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
            leftKeyHeld = false;
        }
        if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {

            rightKeyHeld = false;
        }
        if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
            upKeyHeld = false;
        }
        if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
            downKeyHeld = false;
        }
        if (keyCode == Canvas.KEY_NUM7) {
            key7Held = false;
        }
        if (keyCode == Canvas.KEY_NUM9) {
            key9Held = false;
        }
        if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
            leftKeyHeld = false;
        }
        if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
            rightKeyHeld = false;
        }
        // Key 0 toggles the pause: pauseGame stores the screen and shows state 4; resumeGame
        // restores it.
        if (keyCode == Canvas.KEY_NUM0) {
            if (isPaused) {
                isPaused = false;
                resumeGame();
            } else {
                isPaused = true;
                pauseGame();
            }
        }
    }

    /**
     * Player's movement
     */
    private void movePlayer() {
        // No movement during a swing. Key priority is left or 7, up, right or 9, then down, and a
        // step is taken only if it keeps the player a step's margin inside courtBounds.
        if (!swingActive && !hitPending) {
            if (leftKeyHeld || key7Held) {
                // Horizontal steps are 2 × moveSpeed, so the margin is one step; on class 2, x
                // must exceed 30 + 50 = 80 to step left.
                if (playerX > courtBounds[0] + 2 * moveSpeed) {
                    playerX += playerDeltaX;
                }
                playerAnimState = 1;
            } else if (upKeyHeld) {
                if (playerY > courtBounds[2] + moveSpeed) {
                    playerY += playerDeltaY;
                }
                playerAnimState = 1;
            } else if (rightKeyHeld || key9Held) {
                if (playerX < courtBounds[1] - 2 * moveSpeed) {
                    playerX += playerDeltaX;
                }
                playerAnimState = 2;
            } else if (downKeyHeld) {
                if (playerY < courtBounds[3] - moveSpeed) {
                    playerY += playerDeltaY;
                }
                playerAnimState = 2;
            }
        }
        // Outside the box the player stops and both deltas are zeroed.
        if (playerX < courtBounds[0] || playerX > courtBounds[1]
                || playerY < courtBounds[2]
                || playerY > courtBounds[3]) {
            playerAnimState = 0;
            playerDeltaX = 0;
            playerDeltaY = 0;
        }
    }

    /**
     * Choosing shot type (changes in animation)
     */
    private void chooseShot() {
        // Priority is lob, smash, drop when several keys are held. The sprite becomes back (3),
        // smash (11) or forward (4).
        if (swingActive) {
            if (lobKeyHeld) {
                shotType = 0;
                playerAnimState = 3;
            } else if (selectKeyHeld) {
                shotType = 1;
                playerAnimState = 11;
            } else if (dropKeyHeld) {
                shotType = 2;
                playerAnimState = 4;
            }
        }
    }

    /**
     * Updating player's direction and speed
     */
    private void updateMoveDeltas() {
        // Checks run in the order left, up, right, 7, down, 9, and each overwrites the deltas, so
        // the last held key in that order wins. For example, left with up gives (0, −moveSpeed).
        if (leftKeyHeld && playerX >= courtBounds[0]) {
            moveDirection = 2;
            playerDeltaX = -2 * moveSpeed;
            playerDeltaY = 0;
        }
        if (upKeyHeld && playerY >= courtBounds[2]) {
            moveDirection = 4;
            playerDeltaX = 0;
            playerDeltaY = -moveSpeed;
        }
        if (rightKeyHeld && playerX <= courtBounds[1]) {
            moveDirection = 3;
            playerDeltaX = 2 * moveSpeed;
            playerDeltaY = 0;
        }
        // Keys 7 and 9 move down-left and down-right: x at double speed, y at single speed.
        if (key7Held && playerX >= courtBounds[0] && playerY <= courtBounds[3]) {
            moveDirection = 0;
            playerDeltaX = -2 * moveSpeed;
            playerDeltaY = moveSpeed;
        }
        if (downKeyHeld && playerY <= courtBounds[3]) {
            moveDirection = 5;
            playerDeltaX = 0;
            playerDeltaY = moveSpeed;
        }
        if (key9Held && playerX <= courtBounds[1]
                && playerY <= courtBounds[3]) {
            moveDirection = 1;
            playerDeltaX = 2 * moveSpeed;
            playerDeltaY = moveSpeed;
        }
    }

    /**
     * Checking player's hit possibility
     */
    private int checkHit() {
        // Tests two reach boxes around the player against the current shuttle point: k = 0 a side
        // box from the back sprite, k = 1 an overhead box from the smash sprite. It returns 0 or 1
        // and sets the swing sprite, or returns −1.
        int reachHalfWidth = 0;
        int swingOffsetX = 0;
        int reachHalfHeight = 0;
        int halfHeight = 0;
        for (int k = 0; k < 2; k++) {
            switch (k) {
                case 0:
                    // Side box: within 3/4 of the back sprite width sideways, and between 1/4 and
                    // 3/4 of its height above the feet.
                    reachHalfWidth = 3 * p1BackImages[1].getWidth() / 4;
                    reachHalfHeight = 3 * p1BackImages[1].getHeight() / 4;
                    halfHeight = p1BackImages[1].getHeight() / 4;
                    swingOffsetX = 0;
                    break;
                case 1:
                    // Overhead box: within half the smash width sideways and up to the full smash
                    // height above.
                    reachHalfWidth = p1SmashImages[0].getWidth() / 2;
                    reachHalfHeight = p1SmashImages[1].getHeight();
                    halfHeight = 0;
                    swingOffsetX = p1BackImages[1].getWidth() / 4;
                    break;
                default:
                    break;
            }
            // Besides the box, the ground point must not be behind the player's feet, the height
            // must be within reach, and the ground point must be on the player's side of the net.
            if (Math.abs(playerX / 10 - trajectory[trajectoryIndex][0]) < reachHalfWidth
                    && Math.abs(playerY / 10 - trajectory[trajectoryIndex][1]) < reachHalfHeight
                    && Math.abs(playerY / 10 - trajectory[trajectoryIndex][1]) > halfHeight
                    && playerY / 10 >= trajectoryY[trajectoryIndex]
                    && trajectoryY[trajectoryIndex] - trajectory[trajectoryIndex][1] <= reachHalfHeight
                    && trajectoryY[trajectoryIndex] > courtBounds[5] / 10) {
                if (playerAnimState <= 2) {
                    playerAnimState = 0;
                }
                if (playerAnimState == 1 || playerAnimState == 2 || gameState == 1) {
                    playerAnimFrame = 0;
                }
                if (k != 0) {
                    playerAnimState = 11;
                    // Overhead contacts lower than 2/3 of the reach show the back sprite instead
                    // of the smash.
                    if (Math.abs(playerY / 10 - trajectory[trajectoryIndex][1]) < 2 * reachHalfHeight / 3) {
                        playerAnimState = 3;
                    }
                    return 1;
                }
                // swingOffsetX is 0 for the side box, so a shuttle left of or level with the
                // player gives the back sprite and one to the right the forward sprite.
                if (Math.abs(playerX / 10 - trajectory[trajectoryIndex][0]) >= swingOffsetX
                        && playerX / 10 >= trajectory[trajectoryIndex][0]) {
                    playerAnimState = 3;
                    return 0;
                }
                if (Math.abs(playerX / 10 - trajectory[trajectoryIndex][0]) >= swingOffsetX
                        && playerX / 10 < trajectory[trajectoryIndex][0]) {
                    playerAnimState = 4;
                    return 0;
                }
            }
        }
        // No contact: a shuttle at reach height but more than a third of the view width away flags
        // a miss, which lets drawBubble show its comment. reachHalfHeight here holds the overhead
        // box's value.
        if (playerY / 10 >= trajectory[trajectoryIndex][1]
                && Math.abs(playerY / 10 - trajectory[trajectoryIndex][1]) < reachHalfHeight
                && Math.abs(playerX / 10 - trajectory[trajectoryIndex][0]) > viewWidth / 3) {
            bubbleShown = true;
        }

        return -1;
    }

    /**
     * Checking opponent's hit possibility
     */
    private boolean isOpponentReachable() {
        // Box: within half the stand sprite width sideways and the back sprite height above the
        // opponent's feet, measured on the drawn shuttle point.
        int reachHalfWidth = opponentStandImage.getWidth() / 2;
        int reachHalfHeight = p2BackImages[1].getHeight();

        if (Math.abs(opponentX / 10 - trajectory[trajectoryIndex][0]) < reachHalfWidth
                && Math.abs(opponentY / 10 - trajectory[trajectoryIndex][1]) < reachHalfHeight
                && opponentY / 10 >= trajectory[trajectoryIndex][1]) {
            return true;
        }
        return false;
    }

    /**
     * Calculating distance between two points
     */
    private int distance(int x0, int y0, int x, int y) {
        // Coordinates are in tenths, so the squared sum has to stay within isqrt's range.
        return isqrt((x0 - x) * (x0 - x) + (y0 - y) * (y0 - y));
    }

    /**
     * Fast integer square root
     */
    public static int isqrt(int a) {
        // Bit-by-bit square root: n walks the powers of four down from 4^10, giving floor(√a) for
        // a below 4^11 = 4,194,304. For 25, n = 16 leaves a 9 and c 16, n = 4 fails with c 8, and
        // n = 1 takes the 9, leaving c 5.
        int c = 0;
        for (int n = 1048576; n != 0; n >>= 2) {
            int t = c + n;
            c >>= 1;
            if (t <= a) {
                a -= t;
                c += n;
            }
        }
        return c;
    }

    /**
     * Resetting player and opponent's position for player's serve
     */
    public static void resetServePositions() {
        // Player to serve: lastHitter 0 makes the serve count as the player's shot for
        // updateRally's return check.
        lastHitter = 0;
        playerAnimState = 5;
        opponentAnimState = 0;
        // Positions in tenths per class. Even phases put the player right and the opponent left,
        // odd phases mirror them; class 2 phase 0 puts the player at (80, 95) px and the opponent
        // at (46, 45) px.
        if (screenClass == 2) {
            playerY = 950;
            opponentY = 450;
            if (matchPhase == 0) {
                playerX = 800;
                opponentX = 460;
            } else {
                playerX = 300;
                opponentX = 800;
            }
        } else if (screenClass == 4) {
            playerY = 480;
            opponentY = 230;
            if (matchPhase == 0) {
                playerX = 700;
                opponentX = 340;
            } else {
                playerX = 350;
                opponentX = 600;
            }
        } else if (screenClass == 1) {
            playerY = 1300;
            opponentY = 600;
            if (matchPhase == 0) {
                playerX = 1300;
                opponentX = 650;
            } else {
                playerX = 400;
                opponentX = 1100;
            }
        }
    }

    /**
     * Resetting player and opponent's position for opponent's serve
     */
    public static void resetReceivePositions() {
        // Opponent to serve: lastHitter 1 lets the player's first contact plan a return. Phase 2
        // uses the right-hand player position and other phases the left.
        lastHitter = 1;
        playerAnimState = 0;
        opponentAnimState = 5;
        if (screenClass == 2) {
            playerY = 950;
            opponentY = 450;
            if (matchPhase == 2) {
                playerX = 800;
                opponentX = 460;
            } else {
                playerX = 300;
                opponentX = 800;
            }
        } else if (screenClass == 4) {
            playerY = 480;
            opponentY = 230;
            if (matchPhase == 2) {
                playerX = 700;
                opponentX = 340;
            } else {
                playerX = 350;
                opponentX = 600;
            }
        } else if (screenClass == 1) {
            playerY = 1300;
            opponentY = 600;
            if (matchPhase == 2) {
                playerX = 1300;
                opponentX = 650;
            } else {
                playerX = 400;
                opponentX = 1100;
            }
        }
    }

    /**
     * Adding point to player's score
     */
    public static void awardPlayerPoint() {
        // Only the server scores. A rally won while receiving yields code 14, the service change;
        // at 15 the game ends with code 9 and the player's game count rises.
        if (matchPhase < 2) {
            playerPoints++;
            messageCode = 6;
        } else {
            messageCode = 14;
        }
        if (playerPoints == 15 && matchPhase < 2) {
            messageCode = 9;
            playerSetWins++;
        }
    }

    /**
     * Adding point to opponent's score
     */
    public static void awardOpponentPoint() {
        // The mirror rule for the opponent: points only in phases 2 and 3, code 10 and a game at
        // 15.
        if (matchPhase >= 2) {
            opponentPoints++;
            messageCode = 6;
        } else {
            messageCode = 14;
        }
        if (opponentPoints == 15 && matchPhase >= 2) {
            messageCode = 10;
            opponentSetWins++;
        }
    }

    /**
     * Settings up target points bounds
     */
    private void initTargetPoints() {
        // Home point {y, x} in tenths; class 2 is 42 px down and 64 px across.
        if (screenClass == 2) {
            targetPoints = new int[]{420, 640};
        } else if (screenClass == 4) {
            targetPoints = new int[]{210, 480};
        } else if (screenClass == 1) {
            targetPoints = new int[]{570, 880};
        }
    }

    /**
     * Settings up positions bounds
     */
    private void initPositionBounds() {
        // Serve box x limits; updateServeAnimation keeps the serving player between them.
        if (screenClass == 2) {
            positionBounds = new int[]{240, 630, 1040};
        } else if (screenClass == 4) {
            positionBounds = new int[]{180, 472, 780};
        } else if (screenClass == 1) {
            positionBounds = new int[]{330, 866, 1430};
        }
    }

    /**
     * Settings up target ranges
     */
    private void initTargetRanges() {
        // Class 2 lobs land near 35 px and smashes near 64 px; serves land from 36 or 64 px plus a
        // spread.
        if (screenClass == 2) {
            targetRanges = new int[]{35, 64, 90, 360, 640};
        } else if (screenClass == 4) {
            targetRanges = new int[]{26, 48, 68, 270, 480};
        } else if (screenClass == 1) {
            targetRanges = new int[]{49, 88, 126, 500, 880};
        }
    }

    /**
     * Settings up ai ranges
     */
    private void initAiRanges() {
        // Class 2 opponent serves start from 64 px in phase 2 and 26 px otherwise, plus
        // physicsParams[1].
        if (screenClass == 2) {
            aiTargetRanges = new int[]{220, 640, 260};
        } else if (screenClass == 4) {
            aiTargetRanges = new int[]{160, 480, 200};
        } else if (screenClass == 1) {
            aiTargetRanges = new int[]{300, 880, 370};
        }
    }

    /**
     * Settings up target depths
     */
    private void initTargetDepths() {
        // Class 2 rally shots land from 40 px down, serves at 47 px.
        if (screenClass == 2) {
            targetDepths = new int[]{400, 470};
        } else if (screenClass == 4) {
            targetDepths = new int[]{200, 230};
        } else if (screenClass == 1) {
            targetDepths = new int[]{550, 680};
        }
    }

    /**
     * Settings up ai depths
     */
    private void initAiDepths() {
        // Class 2 opponent shots land from 76 px down in a rally and 78 px on a serve.
        if (screenClass == 2) {
            aiTargetDepths = new int[]{760, 780};
        } else if (screenClass == 4) {
            aiTargetDepths = new int[]{450, 450};
        } else if (screenClass == 1) {
            aiTargetDepths = new int[]{1030, 1060};
        }
    }

    /**
     * Settings up shot's params
     */
    private void initShotParams() {
        // Class 2: serve spread 300, depth spread 120, rally cap 8, base step 15, sideline inset
        // 200.
        if (screenClass == 2) {
            shotParams = new int[]{300, 120, 8, 15, 15, 200, 880};
        } else if (screenClass == 4) {
            shotParams = new int[]{225, 20, 5, 4, 5, 120, 440};
        } else if (screenClass == 1) {
            shotParams = new int[]{412, 200, 10, 25, 27, 260, 1180};
        }
    }

    /**
     * Settings up physics params
     */
    private void initPhysics() {
        // Class 2: serve x spread 380, base step 15, rally depth spread 280, serve depth spread
        // 200.
        if (screenClass == 2) {
            physicsParams = new int[]{830, 380, 15, 35, 200, 200, 280, 200};
        } else if (screenClass == 4) {
            physicsParams = new int[]{580, 277, 4, 35, 200, 100, 60, 90};
        } else if (screenClass == 1) {
            physicsParams = new int[]{1072, 508, 25, 55, 360, 180, 350, 280};
        }
    }

    /**
     * Settings up opponent's and player's speed
     */
    private void initSpeeds() {
        // opponentSpeed scales with the opponent's speed stat, e.g. 30 · 90 / 100 = 27 for class
        // 2; selectedOpponent must be set before resetMatch.
        if (screenClass == 2) {
            // Class 2: opponent 7 with speed 90 runs 27 tenths per tick, while the player steps 25
            // vertically and 50 horizontally.
            opponentSpeed = 30 * speedStats[selectedOpponent] / 100;
            moveSpeed = 25;
        } else if (screenClass == 4) {
            opponentSpeed = 35 * speedStats[selectedOpponent] / 100;
            moveSpeed = 25;
        } else if (screenClass == 1) {
            opponentSpeed = 40 * speedStats[selectedOpponent] / 100;
            moveSpeed = 35;
        }
    }

    /**
     * Settings up courts bounds
     */
    private void initCourtBounds() {
        // Class 2: the player moves within x 3–123 px and y 75–108 px, and the opponent runs
        // between y 40 px and the net at 70 px.
        if (screenClass == 2) {
            courtBounds = new int[]{30, 1230, 750, 1080, 400, 700};
        } else if (screenClass == 4) {
            courtBounds = new int[]{30, 930, 360, 550, 150, 350};
        } else if (screenClass == 1) {
            courtBounds = new int[]{40, 1700, 980, 1500, 550, 930};
        }
    }

    /**
     * Sets the per-class net width.
     */
    private void initNetWidth() {
        if (screenClass == 2) {
            netWidth = 50;
        } else if (screenClass == 4) {
            netWidth = 28;
        } else if (screenClass == 1) {
            netWidth = 76;
        }
    }

    /**
     * Settings up defense variable
     */
    private void initDefenseHalf() {
        // For example, defense 40 gives 20, the threshold used for the slower run in
        // planPlayerShot.
        defenseHalf = defenseStats[selectedOpponent] / 2;
    }

    /**
     * Settings up skill variable
     */
    private void initAiSkill() {
        // Opponent 7 gets 90, so rolls from −99 up to 89 pass.
        aiSkill = skillStats[selectedOpponent];
    }

    /**
     * Initializing vars
     */
    public void resetMatch() {
        // The tables must be set before resetServePositions and before any shot. selectedOpponent
        // must already be final, since speeds and AI stats read it here.
        initPositionBounds();
        // Every match starts with the player serving from the right.
        matchPhase = 0;
        initTargetRanges();
        initAiRanges();
        initTargetDepths();
        initAiDepths();
        initTargetPoints();
        initShotParams();
        initPhysics();
        initSpeeds();
        initCourtBounds();
        initNetWidth();
        initDefenseHalf();
        initAiSkill();
        resetServePositions();
        playerAnimState = 0;
        opponentAnimState = 0;
        playerAnimFrame = 0;
        opponentAnimFrame = 0;
        opponentTargetX = 0;
        opponentTargetY = 0;
        shotType = 0;
        moveDirection = 0;
        lastHitter = 0;
        tossState = 0;
        messageCode = 0;
        // Points and games clear only when called from the court screen (state 11); other callers
        // keep them.
        if (gameState == 11) {
            playerPoints = 0;
            opponentPoints = 0;
            playerSetWins = 0;
            opponentSetWins = 0;
        }
        // Each match is played to 2 under the match test in drawMessageState.
        setsToWin = 2;
        playerDeltaX = 0;
        playerDeltaY = 0;
        opponentDeltaX = 0;
        opponentDeltaY = 0;
        trajectoryIndex = 0;
        trajectoryLength = 0;
        pendingTrajectoryEnd = 0;
        opponentSpeedDivisor = 1;
        bubbleHoldTicks = 0;
        messageTicks = 0;
        messageDelay = 0;
        bubbleScale = 0;
        bubbleDirection = 1;
        scorePanelShown = false;
    }

    /**
     * Drawing a scoreboard label depending on screen class
     */
    public void drawLabel(Graphics g, String s, int labelX) {
        // Class 2 writes one and a half font lines above the bottom. Class 4 clips each label to
        // 24 × 5 and writes it 7 px above the bottom.
        if (screenClass == 2) {
            g.setFont(smallFont);
            g.setColor(0x000000);
            g.drawString(s, labelX, viewHeight - (3 * smallFont.getHeight() / 2),
                    Graphics.LEFT | Graphics.TOP);
        } else if (screenClass == 4) {
            g.setClip(labelX, viewHeight - (3 * 5 / 2), 4 * 6, 4 + 1);
            BitmapFont.drawString(g, s, labelX, viewHeight - (3 * 5 / 2), 0, false);
        }
    }

    /**
     * Drawing scoreboard depending on screen class
     */
    public void drawScoreboard(Graphics g) {
        // Class 4 shows six fixed labels: games, name and points for each side.
        if (screenClass == 4) {
            String youName = playerName;
            String youScore = String.valueOf(playerPoints);
            String rivalScore = String.valueOf(opponentPoints);
            String rivalName = opponentName;

            String youSets = String.valueOf(playerSetWins);
            String rivalSets = String.valueOf(opponentSetWins);

            drawLabel(g, youName, 17);
            drawLabel(g, youScore, 39);
            drawLabel(g, rivalScore, 50);
            drawLabel(g, rivalName, 62);
            drawLabel(g, youSets, 8);
            drawLabel(g, rivalSets, 82);
        } else if (screenClass != 2) {
            // Other classes except 2 use the image font: names on one row and points one font
            // height away, with a badge per game won.
            int middle = viewWidth / 2;
            int positionY = scoreY - scrollOffset;
            int nameY = positionY + scrollDirection * fontImage.getHeight();
            int nameShift = 0;
            // Names of up to 4 letters are shifted 6 px right.
            if (opponentName.length() <= 4) {
                nameShift = 6;
            }
            // The points row is drawn at nameY and the names row at positionY.
            drawFontText(g, String.valueOf(opponentPoints), middle + 2 + 30, nameY);
            drawFontText(g, opponentName, middle + 2 + nameShift, positionY);
            drawFontText(g, String.valueOf(playerPoints), 43, nameY);
            drawFontText(g, playerName, 26, positionY);
            g.setClip(0, scoreY, viewWidth, fontImage.getHeight());
            // Badges stack downward from three badge heights above the bottom, one per game won.
            int badgeY = viewHeight - 3 * winImage.getHeight();
            for (int i = 0; i < setsToWin; i++) {
                if (i < playerSetWins) {
                    g.drawImage(winImage, 5, badgeY + i * (winImage.getWidth() + 5) + 2, 0);
                }
                if (i < opponentSetWins) {
                    g.drawImage(winImage, viewWidth - 5 - winImage.getWidth(), badgeY + i
                            * (winImage.getWidth() + 5) + 2, 0);
                }
            }
            // scrolling between names and scores
            if (scrollOffset == fontImage.getHeight()) {
                // The offset climbs one pixel per frame from 0 to the font height, lifting the
                // points row into view. It then jumps to −height with the rows swapped so the
                // picture stays, and the next point climbs back to 0, bringing the names back.
                scrollOffset = -fontImage.getHeight();
                scrollDirection = -1;
                scoreScrolling = false;
            }
            if (scrollOffset == 0) {
                scrollDirection = 1;
            }
            // Each move waits 10 frames at a rest position before it starts.
            if (scoreScrolling) {
                if (scrollOffset != 0 && scrollOffset != -fontImage.getHeight()) {
                    scrollOffset++;
                } else if (scrollDelay == 10) {
                    scrollDelay = 0;
                    scrollOffset++;
                } else {
                    scrollDelay++;
                }
            }
        } else {
            // Class 2: games at both edges, the player's name with points, the opponent's points
            // and name.
            String youSets = String.valueOf(playerSetWins);
            String rivalSets = String.valueOf(opponentSetWins);

            drawLabel(g, youSets, 11);
            drawLabel(g, rivalSets, viewWidth - 17);
            drawLabel(g, playerName + "  " + String.valueOf(playerPoints), 23);
            String rivalScore = String.valueOf(opponentPoints);
            String rivalName = opponentName;
            drawLabel(g, rivalScore, viewWidth / 2 + 3);
            drawLabel(g, rivalName, 84);

        }
        // The clip is restored because the labels leave their own clips behind.
        g.setClip(0, 0, viewWidth, viewHeight);
    }

    /**
     * Sleeping without throwing
     */
    public void sleepFor(long milliseconds) {
        // An interrupt just ends the sleep early.
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Saves the current screen and shows pause state 4 until resumeGame restores it.
     */
    public void pauseGame() {
        startPause();
        savedGameState = gameState;
        gameState = 4;
    }

    /**
     * Adds the pause length and returns to the saved screen.
     */
    public void resumeGame() {
        endPause();
        gameState = savedGameState;
    }

    /**
     * Maps a signed byte to 0 to 255; −86 becomes 170.
     */
    public static final int toUnsigned(byte b) {
        if (b < 0) {
            return b + 256;
        }
        return b;
    }

    // Loads an image from the opened resource pack
    public static Image loadPackedImage(String name) {
        // The index of the matched entry, used to skip the files stored before it.
        int n = 0;
        try {
            // Each call reopens the pack from its start, so a load reads through all earlier
            // files; openResourcePack must have run first.
            InputStream is = "".getClass().getResourceAsStream(resourcePath);
            DataInputStream dis = new DataInputStream(is);
            // Skips the header except for one byte, since resourceOffset leaves out the leading
            // count byte.
            dis.skip(resourceOffset);
            int size = 0;
            boolean found = false;
            for (int i = 0; i < resourceCount && !found; i++) {
                String entryName = resourceNames[i];
                boolean correct = true;
                for (int j = Math.min(entryName.length(), name.length()) - 1; j > 0 && correct; j--) {
                    if (entryName.charAt(j) != name.charAt(j)) {
                        correct = false;
                    }
                }

                // The first entry that passes the comparison is taken, and its size and index are
                // kept.
                if (correct) {
                    size = resourceSizes[i];
                    n = i;
                    found = true;
                }
            }
            // No match, or a zero-size entry, returns null.
            if (size == 0) {
                return null;
            }

            //Skipping the files before the needed one
            for (int i = 0; i < n; i++) {
                // Files are stored back to back in header order.
                dis.skip(resourceSizes[i]);
            }
            byte[] b = new byte[size];
            int k = 0;
            // Consumes the count byte left out of resourceOffset, placing the stream at the file's
            // first data byte.
            dis.readByte();
            do {
                // Every data byte is XORed with 0xAA before the image is created from the buffer.
                b[k] = (byte) (toUnsigned(dis.readByte()) ^ 0xAA);
            } while (++k < size);
            dis.close();
            // Any I/O or image error returns null instead of throwing.
            return Image.createImage(b, 0, b.length);
        } catch (Exception e) {
            return null;
        }
    }

    //Loads the header of the resource pack
    public static void openResourcePack(String path) {
        int n = 0;
        // Resets and fills the static pack state that every later loadPackedImage reads.
        resourceOffset = 0;
        resourcePath = path;
        try {
            InputStream is = "".getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            // Header layout: a plain count byte, then for each entry a name whose bytes are XORed
            // with 0xAA and ended by a byte that becomes 0, then a 4-byte little-endian size.
            resourceCount = toUnsigned(dis.readByte());
            resourceSizes = new int[resourceCount];
            resourceNames = new String[resourceCount];
            do {
                String name = "";
                int r;
                do {
                    r = toUnsigned(dis.readByte()) ^ 0xAA;
                    resourceOffset++;
                    // CR and LF bytes are dropped from names.
                    if ((r != 0) && (r != 13) && (r != 10)) {
                        name = name + (char) r;
                    }
                } while (r != 0);
                resourceNames[n] = name;
                r = toUnsigned(dis.readByte())
                        + toUnsigned(dis.readByte()) * 256
                        + toUnsigned(dis.readByte()) * 256 * 256
                        + toUnsigned(dis.readByte()) * 256 * 256 * 256;
                // The size is XORed with 0xAAAAAAAA before it is stored.
                r = r ^ 0xAAAAAAAA;
                resourceSizes[n] = r;
                // Each entry's four size bytes add to the header length; the name bytes were
                // counted as read.
                resourceOffset += 4;
                n++;
            } while (n < resourceCount);
            dis.close();
        } catch (Exception e) {
        }
    }

    /**
     * Draws the court background for the current class.
     */
    private void drawBackground(Graphics g) {
        // Class 2 draws the top strip, then the court's left half at full size and its mirror from
        // the view centre.
        if (screenClass == 2) {
            // right half is the mirrored left half
            currentGraphics.drawImage(topBackImage, 0, 0, Graphics.TOP
                    | Graphics.LEFT);
            currentGraphics.drawImage(backgroundImage, 0, topBackImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            directGraphics = DirectUtils.getDirectGraphics(currentGraphics);
            directGraphics.drawImage(backgroundImage, viewWidth / 2,
                    topBackImage.getHeight(), Graphics.TOP | Graphics.LEFT,
                    DirectGraphics.FLIP_HORIZONTAL);
        } else {
            // Other classes keep the whole court in one image.
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Loads all 14 sounds for the current class, adding 1 to loadProgress per sound.
     */
    public void loadSounds() {
        sounds = new Sound[14];
        String[] soundFiles;
        // Class 1 takes the list with WAV files, the others the tone list.
        if (screenClass == 1) {
            soundFiles = soundFilesWav;
        } else {
            soundFiles = soundFilesOtt;
        }
        try {
            for (int i = 0; i < 14; i++) {
                // The last three characters decide the format: wav loads as WAV into a 20000-byte
                // buffer, anything else as a tone into 300 bytes.
                String sndext = soundFiles[i].substring(soundFiles[i].length() - 3, soundFiles[i].length());
                if (sndext.indexOf("w") == 0 && sndext.indexOf("a") == 1 && sndext.indexOf("v") == 2) {

                    byte[] soundData = new byte[soundBufferSizes[i]];
                    InputStream in = getClass().getResourceAsStream(resourceDir + soundFiles[i]);
                    in.read(soundData);
                    in.close();
                    sounds[i] = new Sound(soundData, Sound.FORMAT_WAV);
                    sounds[i].init(soundData, Sound.FORMAT_WAV);
                    loadProgress++;
                    repaint();                  //fixing progress
                } else {

                    byte[] soundData = new byte[300];
                    // Tone data is read from the tone list at the same index, whose names match
                    // the class-1 tone entries.
                    InputStream in = getClass().getResourceAsStream(resourceDir + soundFilesOtt[i]);
                    in.read(soundData);
                    in.close();
                    sounds[i] = new Sound(soundData, Sound.FORMAT_TONE);

                    sounds[i].init(soundData, Sound.FORMAT_TONE);

                    loadProgress++;
                    repaint();
                }

            }
        } catch (Exception e) {
        }

        // One try covers the loop, so a failure stops loading and leaves later slots null.
        System.gc();
    }

    /**
     * Plays a sound once, unless sound is off or the index is out of range.
     */
    public void playSound(int numberOfSound) {
        if (!soundEnabled) {
            return;
        }
        // Indexes from 14 up are ignored.
        if (numberOfSound >= 14) {
            return;
        }
        // Class 1 does not restart a sound that is still playing; other classes call play(1) every
        // time.
        if (screenClass == 1) {
            if (sounds[numberOfSound].getState() != Sound.SOUND_PLAYING) {
                sounds[numberOfSound].play(1);
            }
        } else {
            sounds[numberOfSound].play(1);
        }
    }

    /**
     * Drawing text with the image font
     */
    public void drawFontText(Graphics g, String s, int x, int y) {
        // Each character is a clipped window onto the font strip. The clip goes at the glyph's
        // screen x on the bottom text row, and the strip is drawn shifted left by glyphX.
        int height = fontImage.getHeight();
        for (int i = 0; i < s.length(); i++) {
            selectGlyph(s.charAt(i));
            // The clip row is always the bottom text row, so during the score scroll only the part
            // inside that row shows.
            g.setClip(x, viewHeight - fontImage.getHeight(), glyphWidth, height - 2);
            g.drawImage(fontImage, x - glyphX, y, 0);
            // The next glyph starts one pixel after this one.
            x = x + glyphWidth + 1;
        }
    }

    /**
     * Sets the strip position and width of one character.
     */
    public void selectGlyph(char ch) {
        // Letters ignore case. Most glyphs are 13 px wide on a 15-px pitch, with narrower or wider
        // exceptions: 'I' sits at 120 and is 4 px wide, and 'J' follows at 126.
        glyphWidth = 13;
        switch (ch) {
            case 'a':
            case 'A':
                glyphX = 0;
                break;
            case 'b':
            case 'B':
                glyphX = 15;
                break;
            case 'C':
            case 'c':
                glyphX = 30;
                break;
            case 'D':
            case 'd':
                glyphX = 45;
                break;
            case 'E':
            case 'e':
                glyphX = 60;
                break;
            case 'F':
            case 'f':
                glyphX = 75;
                break;
            case 'G':
            case 'g':
                glyphX = 90;
                break;
            case 'H':
            case 'h':
                glyphX = 105;
                break;
            case 'I':
            case 'i':
                glyphX = 120;
                glyphWidth = 4;
                break;
            case 'J':
            case 'j':
                glyphX = 126;
                break;
            case 'K':
            case 'k':
                glyphX = 141;
                break;
            case 'L':
            case 'l':
                glyphX = 156;
                glyphWidth = 10;
                break;
            case 'M':
            case 'm':
                glyphX = 168;
                glyphWidth = 17;
                break;
            case 'N':
            case 'n':
                glyphX = 186;
                break;
            case 'O':
            case 'o':
                glyphX = 201;
                break;
            case 'P':
            case 'p':
                glyphX = 216;
                break;
            case 'Q':
            case 'q':
                glyphX = 231;
                break;
            case 'R':
            case 'r':
                glyphX = 246;
                break;
            case 'S':
            case 's':
                glyphX = 261;
                break;
            case 't':
            case 'T':
                glyphX = 276;
                glyphWidth = 10;
                break;
            case 'u':
            case 'U':
                glyphX = 288;
                break;
            case 'v':
            case 'V':
                glyphX = 303;
                glyphWidth = 16;
                break;
            case 'w':
            case 'W':
                glyphX = 321;
                glyphWidth = 16;
                break;
            case 'x':
            case 'X':
                glyphX = 339;
                glyphWidth = 16;
                break;
            case 'y':
            case 'Y':
                glyphX = 357;
                glyphWidth = 16;
                break;
            case 'z':
            case 'Z':
                glyphX = 375;
                break;
            case '0':
                glyphX = 390;
                break;
            case '1':
                glyphX = 405;
                glyphWidth = 7;
                break;
            case '2':
                glyphX = 414;
                break;
            case '3':
                glyphX = 429;
                break;
            case '4':
                glyphX = 444;
                break;
            case '5':
                glyphX = 459;
                break;
            case '6':
                glyphX = 474;
                break;
            case '7':
                glyphX = 489;
                break;
            case '8':
                glyphX = 504;
                break;
            case '9':
                glyphX = 519;
                break;
            case ' ':
                glyphX = 580;
                break;
            default:
                break;
        }
    }

    /**
     * Drawing court selection screen
     */
    public void drawSelectScreen(Graphics g) {
        // Court picture with net, a prompt that blinks 5 frames on and 5 off in the colour for the
        // current background, and the tile strip below.
        g.setClip(0, 0, viewWidth, viewHeight);
        drawBackground(g);
        drawNet(g);
        if (screenClass == 1) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        } else {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        }
        String selectCourtText = Texts.chooseCourt;

        g.setClip(0, 0, viewWidth, viewHeight);

        g.setColor(backColors[backgroundIndex]);
        if (screenClass == 1) {
            if ((tickCounter / 5) % 2 == 0) {
                g.drawString(selectCourtText, 88, 100, Graphics.TOP | Graphics.HCENTER);
            }
            drawScrollingCourt(currentGraphics, 0, -26);
        } else if (screenClass == 2) {
            if ((tickCounter / 5) % 2 == 0) {
                g.drawString(selectCourtText, 64, 70, Graphics.TOP | Graphics.HCENTER);
            }
            drawScrollingCourt(currentGraphics, 0, -25);
        } else if (screenClass == 4) {
            if ((tickCounter / 5) % 2 == 0) {
                g.drawString(selectCourtText, 48, 15, Graphics.TOP | Graphics.HCENTER);
            }
            drawScrollingCourt(currentGraphics, 0, -10);
        }
    }

    /**
     * Draws the opponent screen at each class's scale: colour fill, portrait cell, name, title,
     * flag, three stat bars and the court tiles.
     */
    public void drawOpponentSelect(Graphics g) {
        if (screenClass == 1) {
            g.setColor(opponentColors[selectedOpponent]);
            g.setClip(0, 0, viewWidth, viewHeight);
            g.fillRect(0, 0, viewWidth, viewHeight);

            // Clip to one cell and shift the strip so that cell imageNumberToDraw lands in it.
            g.setClip(15, 15, cellWidth, cellHeight);
            int imageNumberToDraw;
            // Career picks the portrait by round: variant 1 uses cells 0 to 2, variant 0 cells 4
            // to 6.
            if (!isCareerMode) {
                imageNumberToDraw = selectedOpponent;
            } else if (playerVariant == 1) {
                imageNumberToDraw = tournamentRound;
            } else {
                imageNumberToDraw = tournamentRound + 4;
            }

            g.drawImage(selectionImage, 15 - imageNumberToDraw * cellWidth, 15, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, viewWidth, viewHeight);
            g.setColor(0xFFFFFF);
            g.setFont(mainFont);
            g.drawString(getOpponentName(selectedOpponent), cellWidth + 20, 40, Graphics.TOP | Graphics.LEFT);

            g.setColor(0x000000);
            if (!isCareerMode) {
                g.drawString("Select Opponent", 50, 5, Graphics.TOP | Graphics.LEFT);
                g.drawImage(flagImages[opponentFlagIndex[selectedOpponent]], viewWidth - 25, 30, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString("Next Opponent", 50, 5, Graphics.TOP | Graphics.LEFT);
                g.drawImage(opponentFlagImage, viewWidth - 25, 30, Graphics.TOP | Graphics.LEFT);
            }

            // Each stat row has a gradient rule, a small arc and a second gradient as its frame.
            int yOffset = 0;
            for (int k = 0; k <= 10; k++) {
                g.setColor(k * 8, k * 8, k * 8);
                g.fillRect(16 + 4 * k, 80 + yOffset, 4, 2);
            }
            g.setColor(80, 80, 80);
            for (int k = 0; k <= 1; k++) {
                g.drawArc(50 + k, 80 + k + yOffset, 20 - k, 20 - k, 0, 90);
            }
            for (int k = 0; k <= 20; k++) {
                g.setColor(80 + k * 5, 80 + k * 5, 80 + k * 5);
                g.fillRect(70 + 4 * k, 90 + yOffset, 4, 2);
            }
            g.setColor(0x000000);
            g.setFont(mainFont);
            g.drawString("defense", 20, 85 + yOffset, Graphics.TOP | Graphics.LEFT);

            g.setColor(0xC4591E);

            // Bar length is stat × 70 / 100; defence 80 gives 56 px.
            g.fillRoundRect(77, 86 + yOffset, defenseStats[selectedOpponent] * 70 / 100, 10, 5, 5);
            yOffset += 30;

            for (int k = 0; k <= 10; k++) {
                g.setColor(k * 8, k * 8, k * 8);
                g.fillRect(16 + 4 * k, 80 + yOffset, 4, 2);
            }
            g.setColor(80, 80, 80);
            for (int k = 0; k <= 1; k++) {
                g.drawArc(50 + k, 80 + k + yOffset, 20 - k, 20 - k, 0, 90);
            }
            for (int k = 0; k <= 20; k++) {
                g.setColor(80 + k * 5, 80 + k * 5, 80 + k * 5);
                g.fillRect(70 + 4 * k, 90 + yOffset, 4, 2);
            }
            g.setColor(0x000000);
            g.setFont(mainFont);
            g.drawString("skill", 20, 85 + yOffset, Graphics.TOP | Graphics.LEFT);

            g.setColor(0xC4591E);

            g.fillRoundRect(77, 86 + yOffset, skillStats[selectedOpponent] * 70 / 100, 10, 5, 5);
            yOffset += 30;

            for (int k = 0; k <= 10; k++) {
                g.setColor(k * 8, k * 8, k * 8);
                g.fillRect(16 + 4 * k, 80 + yOffset, 4, 2);
            }
            g.setColor(80, 80, 80);
            for (int k = 0; k <= 1; k++) {
                g.drawArc(50 + k, 80 + k + yOffset, 20 - k, 20 - k, 0, 90);
            }
            for (int k = 0; k <= 20; k++) {
                g.setColor(80 + k * 5, 80 + k * 5, 80 + k * 5);
                g.fillRect(70 + 4 * k, 90 + yOffset, 4, 2);
            }
            g.setColor(0x000000);
            g.setFont(mainFont);
            g.drawString("speed", 20, 85 + yOffset, Graphics.TOP | Graphics.LEFT);

            g.setColor(0xC4591E);

            g.fillRoundRect(77, 86 + yOffset, speedStats[selectedOpponent] * 70 / 100, 10, 5, 5);
        } else if (screenClass == 2) {
            g.setColor(opponentColors[selectedOpponent]);
            g.setClip(0, 0, viewWidth, viewHeight);
            g.fillRect(0, 0, viewWidth, viewHeight);
            // Class 2 repeats the layout smaller.
            g.setClip(6, 6, cellWidth, cellHeight);
            int imageNumberToDraw;
            if (!isCareerMode) {
                imageNumberToDraw = selectedOpponent;
            } else if (playerVariant == 1) {
                imageNumberToDraw = tournamentRound;
            } else {
                imageNumberToDraw = tournamentRound + 4;
            }
            g.drawImage(selectionImage, 6 - imageNumberToDraw * cellWidth, 6, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, viewWidth, viewHeight);
            g.setColor(0xFFFFFF);
            g.setFont(smallFont);
            g.drawString(getOpponentName(selectedOpponent), cellWidth + 10, 30, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x000000);

            if (!isCareerMode) {
                g.drawString("Select Opponent", 40, 5, Graphics.TOP | Graphics.LEFT);
                g.drawImage(flagImages[opponentFlagIndex[selectedOpponent]], viewWidth - 25, 20, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString("Next Opponent", 40, 5, Graphics.TOP | Graphics.LEFT);
                g.drawImage(opponentFlagImage, viewWidth - 25, 20, Graphics.TOP | Graphics.LEFT);
            }

            int yOffset = 0;
            for (int k = 0; k <= 10; k++) {
                g.setColor(k * 8, k * 8, k * 8);
                g.fillRect(8 + 4 * k, 45 + yOffset, 4, 2);
            }

            g.setColor(80, 80, 80);
            for (int k = 0; k <= 1; k++) {
                g.drawArc(41 + k, 45 + k + yOffset, 20 - k, 20 - k, 0, 90);
            }
            for (int k = 0; k <= 13; k++) {
                g.setColor(80 + k * 5, 50 + k * 5, 80 + k * 5);
                g.fillRect(62 + 4 * k, 55 + yOffset, 4, 2);
            }

            g.setColor(0x000000);
            g.drawString("skill", 15, 48 + yOffset, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xC4591E);
            // Class 2 scale is 40 / 100; skill 90 gives 36 px.
            g.fillRoundRect(70, 51 + yOffset, skillStats[selectedOpponent] * 40 / 100, 10, 5, 5);

            yOffset += 22;
            for (int k = 0; k <= 10; k++) {
                g.setColor(k * 8, k * 8, k * 8);
                g.fillRect(8 + 4 * k, 45 + yOffset, 4, 2);
            }
            g.setColor(80, 80, 80);
            for (int k = 0; k <= 1; k++) {
                g.drawArc(41 + k, 45 + k + yOffset, 20 - k, 20 - k, 0, 90);
            }
            for (int k = 0; k <= 13; k++) {
                g.setColor(80 + k * 5, 50 + k * 5, 80 + k * 5);
                g.fillRect(62 + 4 * k, 55 + yOffset, 4, 2);
            }

            g.setColor(0x000000);

            g.drawString("defense", 15, 48 + yOffset, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xC4591E);
            g.fillRoundRect(70, 51 + yOffset, defenseStats[selectedOpponent] * 40 / 100, 10, 5, 5);

            yOffset += 22;

            for (int k = 0; k <= 10; k++) {
                g.setColor(k * 8, k * 8, k * 8);
                g.fillRect(8 + 4 * k, 45 + yOffset, 4, 2);
            }

            g.setColor(80, 80, 80);
            for (int k = 0; k <= 1; k++) {
                g.drawArc(41 + k, 45 + k + yOffset, 20 - k, 20 - k, 0, 90);
            }
            for (int k = 0; k <= 13; k++) {
                g.setColor(80 + k * 5, 50 + k * 5, 80 + k * 5);
                g.fillRect(62 + 4 * k, 55 + yOffset, 4, 2);
            }

            g.setColor(0x000000);

            g.drawString("speed", 15, 48 + yOffset, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xC4591E);
            g.fillRoundRect(70, 51 + yOffset, speedStats[selectedOpponent] * 40 / 100, 10, 5, 5);
        } else if (screenClass == 4) {
            g.setColor(opponentColors[selectedOpponent]);
            g.setClip(0, 0, viewWidth, viewHeight);
            g.fillRect(0, 0, viewWidth, viewHeight);
            g.setClip(2, 2, cellWidth, cellHeight);
            int imageNumberToDraw;
            if (!isCareerMode) {
                imageNumberToDraw = selectedOpponent;
            } else if (playerVariant == 1) {
                imageNumberToDraw = tournamentRound;
            } else {
                imageNumberToDraw = tournamentRound + 4;
            }
            // Class 4 repeats the layout at its smallest size.
            g.drawImage(selectionImage, 2 - imageNumberToDraw * cellWidth, 2, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, viewWidth, viewHeight);
            g.setColor(0xFFFFFF);
            g.setFont(mainFont);

            g.drawString(getOpponentName(selectedOpponent), cellWidth + 3, 15, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x000000);

            g.drawString("Opponent", 40, 2, Graphics.TOP | Graphics.LEFT);

            if (!isCareerMode) {
                Image flag = flagImages[opponentFlagIndex[selectedOpponent]];
                g.drawImage(flag, viewWidth - flag.getWidth() - 1, 2, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(opponentFlagImage, viewWidth - opponentFlagImage.getWidth() - 1, 2, Graphics.TOP | Graphics.LEFT);
            }

            int yOffset = 0;
            for (int k = 0; k <= 8; k++) {
                g.setColor(k * 20, k * 20, k * 20);
                g.fillRect(5 + 4 * k, 30 + yOffset, 4, 1);
            }

            g.setColor(160, 160, 160);

            g.drawArc(35, 30 + yOffset, 10, 10, 0, 90);
            for (int k = 0; k <= 8; k++) {
                g.setColor(80 + k * 10, 80 + k * 10, 80 + k * 10);
                g.fillRect(46 + 4 * k, 35 + yOffset, 4, 1);
            }

            g.setColor(0x000000);
            g.setFont(mainFont);
            g.drawString("skill", 6, 32 + yOffset, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xC4591E);
            // Class 4 scale is 30 / 100 with 5-px bars; skill 90 gives 27 px.
            g.fillRoundRect(50, 33 + yOffset, skillStats[selectedOpponent] * 30 / 100, 5, 5, 5);

            yOffset += 12;
            for (int k = 0; k <= 8; k++) {
                g.setColor(k * 20, k * 20, k * 20);
                g.fillRect(5 + 4 * k, 30 + yOffset, 4, 1);
            }

            g.setColor(160, 160, 160);

            g.drawArc(35, 30 + yOffset, 10, 10, 0, 90);
            for (int k = 0; k <= 8; k++) {
                g.setColor(80 + k * 10, 80 + k * 10, 80 + k * 10);
                g.fillRect(46 + 4 * k, 35 + yOffset, 4, 1);
            }

            g.setColor(0x000000);
            g.setFont(mainFont);
            g.drawString("speed", 6, 32 + yOffset, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xC4591E);
            g.fillRoundRect(50, 33 + yOffset, speedStats[selectedOpponent] * 30 / 100, 5, 5, 5);

            yOffset += 12;
            for (int k = 0; k <= 8; k++) {
                g.setColor(k * 20, k * 20, k * 20);
                g.fillRect(5 + 4 * k, 30 + yOffset, 4, 1);
            }
            g.setColor(160, 160, 160);

            g.drawArc(35, 30 + yOffset, 10, 10, 0, 90);
            for (int k = 0; k <= 8; k++) {
                g.setColor(80 + k * 10, 80 + k * 10, 80 + k * 10);
                g.fillRect(46 + 4 * k, 35 + yOffset, 4, 1);
            }

            g.setColor(0x000000);
            g.setFont(mainFont);

            g.drawString("defense", 6, 32 + yOffset, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xC4591E);
            g.fillRoundRect(50, 33 + yOffset, defenseStats[selectedOpponent] * 30 / 100, 5, 5, 5);
        }
        int courtOffsetX = 0, courtOffsetY = 0;
        // On class 4 the court tiles shift 27 px right and half the view height up.
        if (screenClass == 4) {
            courtOffsetX = 27;
            courtOffsetY = -viewHeight / 2;
        }
        // Free play shows the moving tiles, career the single static tile.
        if (!isCareerMode) {
            drawScrollingCourt(g, courtOffsetX, courtOffsetY);
        } else {
            drawStaticCourt(g, courtOffsetX, courtOffsetY);
        }
    }

    /**
     * Draws the flag carousel row centred on flagCursor.
     */
    public void drawFlagCarousel(Graphics g) {
        int rowY = viewHeight / 2;
        if (screenClass == 4) {
            rowY = viewHeight / 4;
        }

        // The clip keeps the row inside the box border.
        g.setClip(20 - 4, rowY + 4, viewWidth - 30 - 2, 20);
        g.drawImage(flagImages[flagCursor], viewWidth / 2, rowY + 4, Graphics.TOP | Graphics.HCENTER);

        // Shows viewWidth / 40 neighbours on each side at a 20-px pitch, with indexes wrapped; 128
        // px shows 3 per side, 7 flags in all.
        for (int i = 1; i <= viewWidth / 40; i++) {
            int indexLeft = flagCursor - i;

            int indexRight = flagCursor + i;
            if (indexLeft < 0) {
                indexLeft += flagCount;
            }
            if (indexRight > flagCount - 1) {
                indexRight -= flagCount;
            }

            g.drawImage(flagImages[indexLeft], viewWidth / 2 - i * 20, rowY + 4,
                    Graphics.TOP | Graphics.HCENTER);

            g.drawImage(flagImages[indexRight], viewWidth / 2 + i * 20, rowY + 4,
                    Graphics.TOP | Graphics.HCENTER);
        }
        g.setClip(0, 0, viewWidth, viewHeight);
    }

    /**
     * Draws three court tiles in a row, the outer two wobbling with animPhase.
     */
    public void drawScrollingCourt(Graphics g, int offsetX, int offsetY) {
        int x = (viewWidth / 2) - courtTileWidth / 2 + offsetX;
        // Tiles sit 1.25 tile heights above the bottom, plus the caller's offset.
        int y = (viewHeight - (5 * courtTileHeight / 4)) + offsetY;
        // spacing is 1.25 tile widths, e.g. 50 px for 40-px tiles, leaving 10-px gaps.
        int spacing = 5 * courtTileWidth / 4;
        // The centre slot shows tile 0 of the strip.
        g.setClip(x, y, courtTileWidth, courtTileHeight);
        g.drawImage(courtTile, x, y, Graphics.TOP | Graphics.LEFT);
        // The side slots show tiles 1 and 2 by shifting the strip one or two tile widths further
        // left under their clips; animPhase moves them 1 px on odd ticks.
        g.setClip(x - spacing + animPhase, y, courtTileWidth, courtTileHeight);
        g.drawImage(courtTile, x - spacing - courtTileWidth + animPhase, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + spacing + animPhase, y, courtTileWidth, courtTileHeight);
        g.drawImage(courtTile, x + spacing - 2 * courtTileWidth + animPhase, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, viewWidth, viewHeight);
    }

    /**
     * Only the centre tile, without the tick shift.
     */
    public void drawStaticCourt(Graphics g, int offsetX, int offsetY) {
        int x = (viewWidth / 2) - courtTileWidth / 2 + offsetX;
        int y = (viewHeight - (5 * courtTileHeight / 4)) + offsetY;
        g.setClip(x, y, courtTileWidth, courtTileHeight);
        g.drawImage(courtTile, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, viewWidth, viewHeight);
    }

    /**
     * Draws the pause screen over the whole view.
     */
    public void drawPauseText(Graphics g) {
        g.setClip(0, 0, viewWidth, viewHeight);
        g.setColor(0x11C711);
        g.fillRect(0, 0, viewWidth, viewHeight);
        String pauseText = Texts.pausedText;

        g.setColor(0xFFFFFF);
        // The text is centred in a white box with a 10-px margin and a black frame.
        int x = (viewWidth - mainFont.stringWidth(pauseText)) / 2;
        int y = (viewHeight - mainFont.getHeight()) / 2;
        g.setClip(x - 11, y - 11, mainFont.stringWidth(pauseText) + 22, mainFont.getHeight() + 22);
        g.fillRect(x - 10, y - 10, mainFont.stringWidth(pauseText) + 20, mainFont.getHeight() + 20);
        g.setColor(0x000000);
        g.drawRect(x - 10, y - 10, mainFont.stringWidth(pauseText) + 20, mainFont.getHeight() + 20);
        g.setColor(0xFFCE00);
        g.setFont(mainFont);
        g.drawString(pauseText, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Clears all 15 slots, seats the player in slot 0 with the chosen flag, and fills slots 1 to
     * opponents − 1 with opponent k and a random flag.
     */
    public void buildLineup(int opponents) {
        for (int i = 0; i < 15; i++) {
            lineupFlags[i] = -1;
            lineupIndexes[i] = -1;
        }
        lineupFlags[0] = selectedFlagIndex;
        lineupIndexes[0] = 0;
        for (int k = 1; k < opponents; k++) {
            // The unsigned shift makes the roll non-negative before % flagCount; flags may repeat,
            // the player's included.
            lineupFlags[k] = (random.nextInt() >>> 1) % flagCount;
            lineupIndexes[k] = k;
        }
    }

    /**
     * Fills the next bracket column from slots from..to and sets the player's next opponent.
     */
    public void buildBracket(int from, int to) {
        // The player always advances into the first slot of the next column.
        lineupFlags[to + 1] = lineupFlags[0];
        lineupIndexes[to + 1] = 0;
        // The pairs after the player's own pair are decided by pickBiased. buildBracket(0, 7)
        // fills slot 9 from slots 2–3, 10 from 4–5 and 11 from 6–7.
        for (int i = from + 2; i < to; i += 2) {
            lineupIndexes[to + 1 + ((i - from) / 2)] = pickBiased(lineupIndexes[i], lineupIndexes[i + 1]);
            // The winner's flag is looked up by opponent number, which works because first-round
            // slot k holds opponent k.
            lineupFlags[to + 1 + ((i - from) / 2)] = lineupFlags[lineupIndexes[to + 1 + ((i - from) / 2)]];
        }
        // The player's next opponent is slot to + 2.
        opponentFlagImage = flagImages[lineupFlags[to + 2]];
        selectedOpponent = lineupIndexes[to + 2];
    }

    /**
     * Picks the winner of a pair, usually the higher opponent number.
     */
    public int pickBiased(int pickA, int pickB) {
        // About three times in four the higher opponent number advances; higher numbers carry the
        // higher stats.
        if (Math.abs(random.nextInt()) % 100 < 75) {
            return Math.max(pickA, pickB);
        }
        return Math.min(pickA, pickB);

    }

    /**
     * Shows the lob and drop arrows while their keys are held.
     */
    public void drawShotIndicators(Graphics g) {
        switch (screenClass) {
            case 1:
                if (lobKeyHeld) {
                    g.setClip(43, 55, 6, 6);
                    g.drawImage(arrowImage, 43, 55, 0);
                }
                if (dropKeyHeld) {
                    g.setClip(127, 55, 6, 6);
                    // The drop arrow is drawn 6 px above its clip, showing the lower 6-px frame of
                    // arrowImage.
                    g.drawImage(arrowImage, 127, 49, 0);
                }
                break;
            case 2:
                if (lobKeyHeld) {
                    g.setClip(32, 40, 6, 6);
                    g.drawImage(arrowImage, 32, 40, 0);
                }
                if (dropKeyHeld) {
                    g.setClip(88, 40, 6, 6);
                    g.drawImage(arrowImage, 88, 34, 0);
                }
                break;
            case 4:
                if (lobKeyHeld) {
                    g.setClip(23, 18, 6, 6);
                    g.drawImage(arrowImage, 23, 18, 0);
                }
                if (dropKeyHeld) {
                    g.setClip(66, 18, 6, 6);
                    g.drawImage(arrowImage, 66, 12, 0);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Frees all sprites, the background, diagram, portraits and serve frames. loadPlayerOneImages
     * reloads only when playerStandImage is null, which this ensures.
     */
    public void releaseImages() {
        p1RightImages[1] = null;
        p1RightImages[0] = null;
        p1LeftImages[1] = null;
        p1LeftImages[0] = null;
        serveAnimImages[2] = null;
        serveAnimImages[1] = null;
        serveAnimImages[0] = null;
        p1SmashImages[2] = null;
        p1SmashImages[1] = null;
        p1SmashImages[0] = null;
        p1ForwardImages[2] = null;
        p1ForwardImages[1] = null;
        p1ForwardImages[0] = null;
        p1BackImages[2] = null;
        p1BackImages[1] = null;
        p1BackImages[0] = null;
        playerStandImage = null;
        p2RightImages[1] = null;
        p2RightImages[0] = null;
        p2LeftImages[1] = null;
        p2LeftImages[0] = null;
        p2ServeImages[2] = null;
        p2ServeImages[1] = null;
        p2ServeImages[0] = null;
        p2ForwardImages[2] = null;
        p2ForwardImages[1] = null;
        p2ForwardImages[0] = null;
        p2BackImages[2] = null;
        p2BackImages[1] = null;
        p2BackImages[0] = null;
        opponentStandImage = null;
        // The sprite-loading bar starts over for the next load.
        loadingProgress = 0;
        backgroundImage = null;
        diagramImage = null;
        selectionImage = null;

        releaseServeImages();
        System.gc();
    }

    /**
     * Draws both flags in framed corners for the current serve phase.
     */
    public void drawFlags(Graphics g) {
        int height, width;
        // Both frames use the opponent flag's size.
        height = opponentFlagImage.getHeight();
        width = opponentFlagImage.getWidth();
        g.setColor(0, 0, 0);
        // Even phases put the opponent's flag top right and the player's bottom left on the
        // player's baseline; odd phases swap the sides.
        if (matchPhase % 2 == 0) {
            g.drawRect(viewWidth - width - 3, 1, width + 1, height + 1);
            g.drawImage(opponentFlagImage, viewWidth - width - 2, 2, Graphics.TOP | Graphics.LEFT);
            g.drawRect(1, courtBounds[3] / 10 - height - 1, width + 1, height + 1);
            g.drawImage(playerFlagImage, 2, courtBounds[3] / 10 - height, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRect(1, 1, width + 1, height + 1);
            g.drawImage(opponentFlagImage, 2, 2, Graphics.TOP | Graphics.LEFT);
            g.drawRect(viewWidth - width - 3, courtBounds[3] / 10 - height - 1, width + 1, height + 1);
            g.drawImage(playerFlagImage, viewWidth - width - 2, courtBounds[3] / 10 - height, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Cuts the flag sheet the same way as run state 13.
     */
    public void loadFlags() {
        try {
            // The static array makes the cut happen once per process.
            if (flagImages == null) {
                Image flagsSheet = Image.createImage(resourceDir + "/flags.png");
                flagColumns = flagsSheet.getWidth() / 15;
                flagRows = flagsSheet.getHeight() / 12;
                flagCount = flagColumns * flagRows;
                flagImages = new Image[flagCount];
                for (int i = 0; i < flagRows; i++) {
                    for (int k = 0; k < flagColumns; k++) {
                        flagImages[k + i * flagColumns] = Image.createImage(15, 12);
                        Graphics clippingGraphics = flagImages[k + i * flagColumns].getGraphics();
                        clippingGraphics.setClip(0, 0, 15, 12); // each flag is 15x12
                        clippingGraphics.drawImage(flagsSheet, (-k) * 15, (-i) * 12, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Free-play names, or career names chosen by player variant.
     */
    public String getOpponentName(int index) {
        if (!isCareerMode) {
            return opponentNames[index];
        }
        if (playerVariant == 0) {
            return opponentNamesVariantA[index];
        }
        return opponentNamesVariantB[index];
    }
}
