/*
 * Runs a small badminton game on a MIDP canvas, sizing itself to one of three fixed views and
 * loading matching art from a per-size folder. The constructor starts a thread whose run() loop
 * handles the set-up screens (player, flag, opponent, court and bracket choice) once per tick,
 * then repaints and paces ticks to about 100 ms. paint() draws into an offscreen buffer and, in
 * the serve and rally states, also moves both players, walks the shuttle along a precomputed
 * trajectory and keeps the score. Key handlers only set held-key flags and a few selections, which
 * run() and paint() read later. Most play state lives in static fields shared by these methods,
 * and setupMatch must fill the court tables before states 1 or 3 are painted.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas and game loop in one. A thread started by the constructor runs the per-state logic in
 * run(). For states 1 and 3, paint() also advances the rally, so every paint moves play on by one
 * step, including any repaint the platform asks for. States used here: 0 result box or idle, 1
 * before a serve, 2 end of match, 3 rally, 4 pause, 6 load player-screen images, 9 splash, 10
 * opponent view, 11 court choice, 12 reload and resume, 13 flag choice, 15 bracket diagram, 16
 * player choice.
 */
public final class GameCanvas extends Canvas implements Runnable {
   /**
    * Chosen once in the constructor from the canvas width; setupMatch, the HUD, the banner anchors
    * and most layout code branch on the values 1, 2 and 4.
    */
   public static int sizeClass;  // 1 = 176x208, 2 = 128x128, 4 = small screen
   /**
    * Prefix for every resource name, as in assetPath + "/net.png"; the constructor sets it before
    * the first image is loaded.
    */
   public static String assetPath = ""; // path to tier-specific resources
   public static int playerVariant;  // player picked on the player screen (0 or 1), selects sprites and name list
   public static boolean active;
   private static Image backgroundImage; // cached background image
   private Image diagramImage; // tournament diagram image
   private Image arrowImage; // directional arrow indicator
   private boolean bannerShown; // set when the shuttle passed out of reach, keeps the point message visible
   private Font font;
   private int canvasWidth; // canvas width
   private int canvasHeight; // canvas height
   /**
    * Logical view size used by all drawing, by the offscreen buffer and by the court tables; the
    * constructor sets 176x208, 128x128, or at most 110x110.
    */
   public static int viewWidth;
   public static int viewHeight;
   /**
    * Canvas size minus view size; paint translates by half of each to centre the view. Either can
    * be negative when the canvas is smaller than the view.
    */
   private static int offsetX; // x offset for rendering
   private static int offsetY; // y offset for rendering
   /**
    * Both run() and paint() dispatch on this value, and the key handlers test it too; assigning it
    * is how one screen hands over to the next.
    */
   public static int state; // game state
   /**
    * Holds the state that was active when key 0 paused the game; the next key 0 release puts it
    * back.
    */
   private int savedState; // state saved during pause
   /**
    * 0, 1 and 2 are the three rounds played; case 12 and setupLineup map them to the opponent's
    * bracket slot (1, 9, 13), and 3 means the bracket is finished.
    */
   public int roundIndex; // round index in tournament
   /**
    * Tiles cut from flags.png by the state 13 step or loadFlags; null until then, and both loaders
    * skip their work once it is set.
    */
   private static Image[] flagImages; // all country flag images
   private static Image playerFlag; // player's selected flag
   private static Image opponentFlag; // opponent's flag
   /**
    * Index into flagImages chosen on the flag screen; case 12 uses it to restore the player's flag
    * in solo play, and a new bracket copies it into slot 0.
    */
   public static int selectedFlag; // selected flag index
   public static int spareValue;
   /**
    * Derived from the sheet size with 15x12 tiles; flagCount bounds the cursor wrap and the random
    * bracket flags.
    */
   private static int flagColumns; // flag sprite sheet columns
   private static int flagRows; // flag sprite sheet rows
   private static int flagCount; // total flag count
   /**
    * Kept in 0..flagCount-1 by keyPressed, which wraps it at both ends; set to 5 when the flags
    * are first cut.
    */
   private static int flagCursor; // current flag cursor index
   public static boolean tournamentMode; // true=tournament mode
   private Thread loopThread; // game loop thread
   /**
    * True between a key 0 release that paused and the next one; keyPressed lets input through in
    * state 0 only while this is set.
    */
   private boolean paused; // pause flag
   /**
    * Held-key flags are set in keyPressed and cleared in keyReleased; on the set-up screens
    * fireHeld is instead cleared by run() when it acts on it.
    */
   private boolean rightHeld; // right input held
   private boolean leftHeld; // left input held
   private boolean scoreScrolling; // HUD score scroll in progress
   private boolean key1Held; // key '1' held
   private boolean fireHeld; // fire button held
   private boolean key3Held; // key '3' held
   private boolean upHeld; // up input held
   private boolean downHeld; // down input held
   private boolean key7Held; // key '7' held
   private boolean key9Held; // key '9' held
   /**
    * Set by a press of 1, 5/fire or 3 in states 1 and 3; the rally code swings while it is set and
    * clears it when the swing frames run out.
    */
   private boolean swingPending; // swing requested
   /**
    * Serve arming pair read by the state 1 paint: a press while shotIndex is 0 sets serveReady and
    * clears serveLatched, and paint then latches once, moving tossState to 3.
    */
   private boolean serveReady; // ready to serve
   private boolean serveLatched; // serve input latched
   /**
    * Set when checkRacketHit finds the shuttle in reach without a key swing; cleared together with
    * swingPending when the swing ends.
    */
   private boolean hitPending; // hit animation pending
   /**
    * Also shifts the two side figures of drawSpriteStrip by one pixel on every other tick.
    */
   private int frameParity = 0; // alternates 0/1 for the sprite strip
   private int bannerStep; // delay before the point message appears
   /**
    * Counts drawBanner calls for the current message; at 25 the message is forced to end. Every
    * state 1 frame resets it to 0.
    */
   private int bannerCount; // banner display counter
   private boolean scorePanelShown; // result box shown after a match
   private Image splashImage; // splash/loading screen image
   private Image[] serviceImagesPlain = new Image[3]; // player screen serve animation (normal)
   private Image[] serviceImagesFlipped = new Image[3]; // player screen serve animation (flipped)
   private Image[] backImagesP1 = new Image[3]; // player backhand animation
   private Image[] forwardImagesP1 = new Image[3]; // player forehand animation
   private Image[] leftImagesP1 = new Image[2]; // player left-move animation
   private Image[] rightImagesP1 = new Image[2]; // player right-move animation
   private Image[] smashImagesP1 = new Image[3]; // player smash animation
   private Image[] serviceImagesP1 = new Image[3]; // player serve animation
   private Image[] backImagesP2 = new Image[3]; // opponent backhand animation
   private Image[] forwardImagesP2 = new Image[3]; // opponent forehand animation
   private Image[] leftImagesP2 = new Image[2]; // opponent left animation
   private Image[] rightImagesP2 = new Image[2]; // opponent right animation
   private Image[] sideImagesP2 = new Image[3]; // opponent side animation
   private Image[] serviceImagesP2 = new Image[3]; // opponent serve animation
   private Image[] shuttlecockImages = new Image[9]; // shuttlecock frames
   private Image winImage; // "win" badge image
   private Image netImage; // net image
   private Image standImageP1; // player standing pose
   private Image standImageP2; // opponent standing pose
   private Image spriteSheet; // sprite strip shown on menus
   private Image glyphSheet; // bitmap font glyph sheet
   /**
    * spriteFrameWidth is a third of the strip width, because 546.png holds three frames side by
    * side.
    */
   private int spriteHeight; // sprite strip frame height
   private int spriteFrameWidth; // sprite frame width
   private Image characterSheet; // character sprite sheet
   /**
    * Both are set from the sheet height, so frames are square and frame i starts at x = i *
    * height.
    */
   private static int characterFrameWidth; // character frame width
   private static int characterFrameHeight; // character frame height
   public int backgroundIndex; // current court background index (0-2)
   /**
    * The splash treats 35 as fully loaded: the bar is drawn only below 35, and the key prompt and
    * the exit to the menu need exactly 35.
    */
   public int loadProgress; // loading progress counter
   /**
    * Incremented once per run() pass; blinking prompts divide it by 4 or 5 and take the parity.
    */
   private int tickCounter; // main loop tick counter
   private Font smallFont; // small font used for score and banner text
   private Image offscreenImage; // offscreen render buffer
   private Graphics offscreenGraphics; // graphics of offscreen buffer
   /**
    * A point message stays while this is below 10; a key, the banner skip or the 25-call banner
    * limit sets it to 10 to end the message.
    */
   private static int messageTimer = 0; // timer for temporary messages
   /**
    * Pose codes drawn by drawPlayerSprite: 0 stand, 1 and 2 run, 3 and 4 backhand and forehand
    * images, 5 serve, 7 and 8 partial swings, 11 smash.
    */
   private static int playerPose = 0; // player animation pose index
   private static int opponentPose = 0; // opponent animation pose index
   private static int poseFrame = 0; // current pose animation frame
   private static int opponentFrame = 0; // opponent move animation frame
   private static int playerAnimFrameA; // player screen animation frame, left figure
   private static int playerAnimFrameB; // player screen animation frame, right figure
   /**
    * Positions are in tenths of a pixel, the same units as the court tables from setupMatch;
    * drawing divides by 10, so playerX 1300 is x 130.
    */
   private static int playerX; // player X in 1/10 pixel units
   private static int playerY; // player Y in 1/10 pixel units
   private static int opponentX; // opponent X in 1/10 pixel units
   private static int opponentY; // opponent Y in 1/10 pixel units
   /**
    * -1 in both marks that planPlayerShot has not yet sent the opponent anywhere; otherwise the
    * state 3 code runs the opponent toward this point.
    */
   private static int targetX = 0; // opponent move target X
   private static int targetY = 0; // opponent move target Y
   private static int shotType = 0; // shot direction: 0=left, 1=centre, 2=right
   private static int lastHitter = 0; // 1 while the shuttle is heading to the player
   private static int tossState = 0; // serve toss state, 3 = shuttle tossed
   private static int pointState = 0; // 0 = rally in play, otherwise the point/game message shown
   /**
    * [left limit, centre, right limit] in tenths; a serving player may shuffle only inside the
    * half chosen by matchSide.
    */
   private int[] playerCourtX; // player X limits for serving
   private int[] aimPoints; // opponent's home position (y, x)
   /**
    * Entries 0-2 are left, centre and right targets in pixels (multiplied by 10 when used);
    * entries 3 and 4 are serve X bases in tenths for matchSide 0 and 1.
    */
   private int[] shotRanges; // player shot target X values
   /**
    * [0] is the rally depth base and [1] the serve depth, both in tenths.
    */
   private int[] shotDepths; // player shot target Y values
   /**
    * [1] and [2] are the opponent's serve X bases for matchSide 2 and any other side.
    */
   private int[] opponentShotX; // opponent serve target X values
   /**
    * [0] is the opponent's rally depth base and [1] its serve depth base.
    */
   private int[] opponentShotY; // opponent shot target Y values
   /**
    * Read as [0] serve X spread, [1] rally depth spread, [2] rally count cap, [3] base step per
    * trajectory point, [5] margin from the side line for opponent shots.
    */
   private int[] physics; // shuttle physics parameters
   /**
    * Read as [1] serve X spread, [2] base step per point, [6] rally depth spread and deep-shot
    * offset, [7] serve depth spread.
    */
   private int[] tuning; // AI landing zone tuning values
   /**
    * minX..maxX and minY..maxY bound the player's movement; opponentMinY..netY bounds the
    * opponent's running.
    */
   private int[] courtBounds; // court boundaries [minX,maxX,minY,maxY,opponentMinY,netY]
   /**
    * Only the server scores a point, and a game is won on reaching exactly 15.
    */
   public static int playerScore; // player's points in the current game
   public static int opponentScore; // opponent's points in the current game
   public static int playerGames; // games won by the player
   public static int opponentGames; // games won by the opponent
   /**
    * Set to 2 by setupMatch; the match-won checks compare games against gamesToWin - 1 and also
    * need a two-game lead.
    */
   private static int gamesToWin; // games needed to win the match
   public static int matchSide; // 0/1 = player serves, 2/3 = opponent serves; parity picks the court half
   /**
    * Bracket slots: 0-7 first round, 8-11 second, 12-13 third, 14 champion; -1 marks an empty
    * slot, and slots 0, 8, 12 and 14 hold the player once reached.
    */
   public int[] lineupFlags = new int[15]; // tournament bracket flags
   public int[] lineupIndices = new int[15]; // tournament bracket character indices
   /**
    * Per-frame steps set by steerPlayer and applied by movePlayer; they keep their last value
    * after keys are released until overwritten.
    */
   private static int playerDx; // player step per frame in X
   private static int playerDy; // player step per frame in Y
   private static int opponentDx; // opponent step per frame in X
   private static int opponentDy; // opponent step per frame in Y
   /**
    * Starts each point at 3 and grows with hits up to about physics[2]; each count adds 4 units to
    * the trajectory step, and reaching the cap fixes the player's depth and allows the point
    * banner.
    */
   private static int rallyCount; // rally exchange counter
   /**
    * Holds 100 points, so a planned path needs trajectoryLength below 100, since both planners
    * write indices 0..trajectoryLength.
    */
   private static int[][] trajectory = new int[100][2]; // shuttle x,y screen coords
   private static int[] trajectoryGround = new int[100]; // ground-plane Y coord of the shuttle
   private static int shotIndex = 0; // current trajectory point index
   private static int trajectoryLength; // total trajectory points before landing
   /**
    * Scaled from the opponent's speed stat in setupMatch, for example 40 * 90 / 100 = 36 tenths
    * per frame for the fastest stat on 176x208.
    */
   private static int opponentSpeed; // opponent movement speed
   /**
    * Vertical step in tenths; sideways steps are twice this.
    */
   private static int moveSpeed; // player movement step
   private static int pendingHits; // nonzero while the opponent can still return the shot
   private Random random;
   private static String playerName = "You";
   private static String opponentName;
   public int selectedIndex = 0;
   /**
    * Indexed by backgroundIndex to colour the court prompt.
    */
   private static int[] courtPromptColors = new int[] {7887418, 0, 481543};
   /**
    * Card background for opponent index 0-7 on the opponent view.
    */
   private static int[] characterColors = new int[] {
      16368734, 15832153, 16764012, 16504217, 16229655, 14540408, 16764012, 15317068
   };
   /**
    * Per-opponent stats indexed by selectedIndex 0-7: defense halves into mistakeChance, skill
    * becomes skillThreshold and speed scales opponentSpeed; all three also size the card's bars.
    */
   private static int[] defenseStats = new int[] {40, 45, 50, 55, 60, 65, 70, 80};
   private static int[] skillStats = new int[] {25, 30, 35, 40, 50, 60, 70, 90};
   private static int[] speedStats = new int[] {35, 40, 50, 60, 50, 60, 70, 90};
   /**
    * Name lists indexed by character number 0-7: soloNames in solo play, and in a tournament the
    * variant list chosen by playerVariant.
    */
   private static String[] soloNames = new String[] {"Sara", "Lucy", "Suzi", "Anna", "Jack", "Mike", "Roy", "Feng"};
   private static String[] variantANames = new String[] {"Bill", "Sam", "Jami", "Nill", "Jack", "Mike", "Roy", "Feng"};
   private static String[] variantBNames = new String[] {"Sara", "Lucy", "Suzi", "Anna", "Magi", "Lyla", "Mary", "Camy"};
   /**
    * Flag tile per solo opponent; the largest entry is 23, so flags.png must yield at least 24
    * tiles.
    */
   private static int[] flagIndices = new int[] {17, 18, 9, 7, 13, 23, 22, 8};
   /**
    * Half the defense stat; planPlayerShot slows the opponent on a roll above it.
    */
   private int mistakeChance;
   /**
    * 0-3, picked when the shuttle lands; indexes Texts.pointComments.
    */
   private int commentIndex;
   private boolean shuttleOnLeft;
   private Badminton game;
   private int loadStep;
   /**
    * End time of the previous tick; it starts at 0, so the first tick does not sleep.
    */
   private long lastFrameTime;
   /**
    * Cycled by drawFlashingText, one entry per stripe.
    */
   private static int[] textColors = new int[] {
      16770849, 16752161, 16738849, 16720161, 16720213, 16720281, 16720339,
      13443583, 8659455, 3547647, 1198520, 2146852
   };
   private int textColorIndex;
   /**
    * 1 normally, 2 when the miss roll in planPlayerShot halves the run speed.
    */
   private int opponentSpeedDivisor;
   /**
    * Spin counter that drawShuttle takes modulo 9.
    */
   private int shuttleFrame;
   /**
    * bannerScale 0-10 sizes the bubble, bannerHold counts held calls and bannerDirection is 1
    * growing or -1 shrinking; the message handlers reset scale to 0 and direction to 1.
    */
   private int bannerScale;
   private int bannerHold;
   private int bannerDirection;
   private int bannerColor = 0;
   /**
    * pauseStartTime is stamped when key 0 pauses, and addPausedTime adds the elapsed time to
    * pausedDuration on resume.
    */
   private long pauseStartTime;
   private long pausedDuration;
   private int gameAction;
   /**
    * Percentage compared with a random roll in planOpponentShot; equal to the opponent's skill
    * stat.
    */
   private int skillThreshold;
   /**
    * hudY is the top of the bottom HUD strip (view height minus glyph height); hudScroll,
    * scrollTick and scrollDirection drive the score roll in drawHud.
    */
   private int hudY;
   private int hudScroll;
   private int scrollTick;
   private int scrollDirection = 1;
   /**
    * Per-character width and sheet offset set by drawBitmapText; as fields they keep their values,
    * so a character with no mapping reuses the previous offset with width 13.
    */
   private int glyphWidth;
   private int glyphX;

   /**
    * Reads the canvas size before anything else, because the size class picks the asset folder,
    * the fonts and every court table. The loop thread starts here in state 9, while the splash is
    * showing.
    */
   public GameCanvas(Badminton game) {
      this.game = game;
      this.canvasWidth = this.getWidth();
      this.canvasHeight = this.getHeight();
      // Worked example: a 176x220 canvas gives offsets 0 and 12, and paint translates by half of
      // each, leaving 6 pixels above the view.
      if (this.canvasWidth >= 170) {
         offsetX = this.canvasWidth - 176;
         offsetY = this.canvasHeight - 208;
         viewWidth = 176;
         viewHeight = 208;
         sizeClass = 1;
         assetPath = "/7650";
      } else if (this.canvasWidth >= 120) {
         offsetX = this.canvasWidth - 128;
         offsetY = this.canvasHeight - 128;
         viewWidth = 128;
         viewHeight = 128;
         sizeClass = 2;
         assetPath = "/7210";
      } else {
         // For a 101x80 canvas this gives a 101x80 view with offsets -9 and -30.
         offsetX = this.canvasWidth - 110;
         offsetY = this.canvasHeight - 110;
         viewWidth = Math.min(this.canvasWidth, 110);
         viewHeight = Math.min(this.canvasHeight, 110);
         // Colour or not, a small screen is class 4 with the /3510 art: the court tables and
         // the HUD cover only classes 1, 2 and 4.
         sizeClass = 4;
         assetPath = "/3510";
      }

      // Class 1 gets a bold small font, class 2 a plain medium one, any other class a plain small
      // one.
      if (sizeClass == 1) {
         this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
      } else if (sizeClass != 2 && sizeClass != 3) {
         this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      } else {
         this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      }

      this.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

      // Until loadAssets creates offscreenGraphics, or if the splash image failed to load, paint
      // throws early and its catch leaves the canvas undrawn.
      try {
         this.splashImage = Image.createImage(assetPath + "/splash.png");
      } catch (Exception e) {
      }

      this.random = new Random();
      // State 9 first, so run() calls game.loadGame on each tick until gameMenu exists.
      state = 9;
      if (this.loopThread == null) {
         this.loopThread = new Thread(this);
         this.loopThread.start();
      }
   }

   /**
    * Creates the offscreen buffer and the shared images, pushing each step to the screen with
    * repaint plus serviceRepaints so the splash bar advances while loading. It adds 13 to
    * loadProgress (1, 3, then 9 in loadShuttlecocks), and a failure skips the remaining loads.
    */
   public final void loadAssets() {
      System.gc();
      // Seven rows taller than the view; the whole buffer is blitted in paint.
      this.offscreenImage = Image.createImage(viewWidth, viewHeight + 7);
      this.offscreenGraphics = this.offscreenImage.getGraphics();

      try {
         System.gc();
         this.spriteSheet = Image.createImage(assetPath + "/546.png");
         this.spriteHeight = this.spriteSheet.getHeight();
         this.spriteFrameWidth = this.spriteSheet.getWidth() / 3;
         ++this.loadProgress;
         this.repaint();
         this.serviceRepaints();
         // The glyph sheet and win badge are read only by the bitmap branch of drawHud, which is
         // the class 1 branch.
         if (sizeClass == 1) {
            this.glyphSheet = Image.createImage(assetPath + "/font1.png");
            // Places the HUD strip flush with the bottom of the view.
            this.hudY = viewHeight - this.glyphSheet.getHeight();
            this.winImage = Image.createImage(assetPath + "/winImage.png");
         }

         this.netImage = Image.createImage(assetPath + "/net.png");
         this.arrowImage = Image.createImage(assetPath + "/arrow.png");
         this.loadProgress += 3;
         this.repaint();
         this.serviceRepaints();
         this.loadShuttlecocks();
         this.repaint();
         this.serviceRepaints();
      } catch (Exception e) {
      }

   }

   /**
    * Only the small view constructs BitmapFont, and the instance is not kept. Clearing
    * scorePanelShown makes idle state 0 sleep instead of drawing the result box.
    */
   public final void startIntro() {
      try {
         if (sizeClass == 4) {
            new BitmapFont();
         }
      } catch (Exception e) {
      }

      this.scorePanelShown = false;
   }

   /**
    * Drops the old court image and runs the collector before decoding the next one, so the old
    * image is released first. An index outside 0-2 leaves it null, and paint state 11 then skips
    * the court preview.
    */
   private void loadBackground() {
      try {
         backgroundImage = null;
         System.gc();
         if (this.backgroundIndex == 0) {
            backgroundImage = Image.createImage(assetPath + "/back1.png");
         } else if (this.backgroundIndex == 1) {
            backgroundImage = Image.createImage(assetPath + "/back2.png");
         } else if (this.backgroundIndex == 2) {
            backgroundImage = Image.createImage(assetPath + "/back3.png");
         }
      } catch (Exception e) {
      }

   }

   /**
    * Decoded once and kept until state 15 or releaseImages clears it.
    */
   private void loadDiagram() {
      try {
         if (this.diagramImage == null) {
            this.diagramImage = Image.createImage(assetPath + "/diagram.png");
         }
      } catch (Exception e) {
      }

   }

   /**
    * Cached like the diagram; adds 1 to loadProgress only when it actually decodes.
    */
   private void loadCharacters() {
      try {
         if (this.characterSheet == null) {
            this.characterSheet = Image.createImage(assetPath + "/characters.png");
            this.loadProgress += 1;
            characterFrameWidth = characterFrameHeight = this.characterSheet.getHeight();
         }
      } catch (Exception e) {
      }

   }

   /**
    * Nine spin frames; if one fails, the later ones stay null and loadProgress does not gain its
    * 9.
    */
   private void loadShuttlecocks() {
      try {
         this.shuttlecockImages[0] = Image.createImage(assetPath + "/shuttlecock0.png");
         this.shuttlecockImages[1] = Image.createImage(assetPath + "/shuttlecock1.png");
         this.shuttlecockImages[2] = Image.createImage(assetPath + "/shuttlecock2.png");
         this.shuttlecockImages[3] = Image.createImage(assetPath + "/shuttlecock3.png");
         this.shuttlecockImages[4] = Image.createImage(assetPath + "/shuttlecock4.png");
         this.shuttlecockImages[5] = Image.createImage(assetPath + "/shuttlecock5.png");
         this.shuttlecockImages[6] = Image.createImage(assetPath + "/shuttlecock6.png");
         this.shuttlecockImages[7] = Image.createImage(assetPath + "/shuttlecock7.png");
         this.shuttlecockImages[8] = Image.createImage(assetPath + "/shuttlecock8.png");
         this.loadProgress += 9;
      } catch (Exception e) {
      }

   }

   /**
    * Skipped while standImageP1 is set, so changing player needs releaseImages first. Names ending
    * in f are the playerVariant 1 set. This adds 17 to loadStep; together with player two's 14, the
    * state 11 bar, scaled to 40, reaches 31.
    */
   private void loadPlayerOneSprites() {
      try {
         if (this.standImageP1 == null) {
            if (playerVariant == 1) {
               this.standImageP1 = Image.createImage(assetPath + "/p1_standf.png");
               // Each group bumps loadStep and forces a synchronous repaint, so the state 11 load
               // bar moves during the decode.
               ++this.loadStep;
               this.repaint();
               this.serviceRepaints();
               this.backImagesP1[0] = Image.createImage(assetPath + "/p1_back1f.png");
               this.backImagesP1[1] = Image.createImage(assetPath + "/p1_back2f.png");
               this.backImagesP1[2] = Image.createImage(assetPath + "/p1_back3f.png");
               this.loadStep += 3;
               this.repaint();
               this.serviceRepaints();
               this.forwardImagesP1[0] = Image.createImage(assetPath + "/p1_for1f.png");
               this.forwardImagesP1[1] = Image.createImage(assetPath + "/p1_for2f.png");
               this.forwardImagesP1[2] = Image.createImage(assetPath + "/p1_for3f.png");
               this.loadStep += 3;
               this.repaint();
               this.serviceRepaints();
               this.smashImagesP1[0] = Image.createImage(assetPath + "/p1_smash1f.png");
               this.smashImagesP1[1] = Image.createImage(assetPath + "/p1_smash2f.png");
               this.smashImagesP1[2] = Image.createImage(assetPath + "/p1_smash3f.png");
               this.loadStep += 3;
               this.repaint();
               this.serviceRepaints();
               this.serviceImagesP1[0] = Image.createImage(assetPath + "/p1_service1f.png");
               this.serviceImagesP1[1] = Image.createImage(assetPath + "/p1_service2f.png");
               this.serviceImagesP1[2] = Image.createImage(assetPath + "/p1_service3f.png");
               this.loadStep += 3;
               this.repaint();
               this.serviceRepaints();
               this.leftImagesP1[0] = Image.createImage(assetPath + "/p1_left1f.png");
               this.leftImagesP1[1] = Image.createImage(assetPath + "/p1_left2f.png");
               this.loadStep += 2;
               this.repaint();
               this.serviceRepaints();
               this.rightImagesP1[0] = Image.createImage(assetPath + "/p1_right1f.png");
               this.rightImagesP1[1] = Image.createImage(assetPath + "/p1_right2f.png");
               this.loadStep += 2;
               this.repaint();
               this.serviceRepaints();
            } else if (playerVariant == 0) {
               this.standImageP1 = Image.createImage(assetPath + "/p1_stand.png");
               ++this.loadStep;
               this.repaint();
               this.serviceRepaints();
               this.backImagesP1[0] = Image.createImage(assetPath + "/p1_back1.png");
               this.backImagesP1[1] = Image.createImage(assetPath + "/p1_back2.png");
               this.backImagesP1[2] = Image.createImage(assetPath + "/p1_back3.png");
               this.loadStep += 3;
               this.repaint();
               this.serviceRepaints();
               this.forwardImagesP1[0] = Image.createImage(assetPath + "/p1_for1.png");
               this.forwardImagesP1[1] = Image.createImage(assetPath + "/p1_for2.png");
               this.forwardImagesP1[2] = Image.createImage(assetPath + "/p1_for3.png");
               this.loadStep += 3;
               this.repaint();
               this.serviceRepaints();
               this.smashImagesP1[0] = Image.createImage(assetPath + "/p1_smash1.png");
               this.smashImagesP1[1] = Image.createImage(assetPath + "/p1_smash2.png");
               this.smashImagesP1[2] = Image.createImage(assetPath + "/p1_smash3.png");
               this.loadStep += 3;
               this.repaint();
               this.serviceRepaints();
               this.serviceImagesP1[0] = Image.createImage(assetPath + "/p1_service1.png");
               this.serviceImagesP1[1] = Image.createImage(assetPath + "/p1_service2.png");
               this.serviceImagesP1[2] = Image.createImage(assetPath + "/p1_service3.png");
               this.loadStep += 3;
               this.repaint();
               this.serviceRepaints();
               this.leftImagesP1[0] = Image.createImage(assetPath + "/p1_left1.png");
               this.leftImagesP1[1] = Image.createImage(assetPath + "/p1_left2.png");
               this.loadStep += 2;
               this.repaint();
               this.serviceRepaints();
               this.rightImagesP1[0] = Image.createImage(assetPath + "/p1_right1.png");
               this.rightImagesP1[1] = Image.createImage(assetPath + "/p1_right2.png");
               this.loadStep += 2;
               this.repaint();
               this.serviceRepaints();
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * Serve images used only by the player screen (state 16), dropped once the player is chosen.
    */
   private void releaseServeImages() {
      this.serviceImagesFlipped[0] = null;
      this.serviceImagesFlipped[1] = null;
      this.serviceImagesFlipped[2] = null;
      this.serviceImagesPlain[0] = null;
      this.serviceImagesPlain[1] = null;
      this.serviceImagesPlain[2] = null;
      System.gc();
   }

   /**
    * Always reloads, unlike player one, and adds 14 to loadStep. In solo play characters 0-3 use
    * the f set and 4-7 the plain set. In a tournament the opponent's set follows playerVariant.
    */
   private void loadPlayerTwoSprites() {
      try {
         int variant;
         if (!tournamentMode) {
            if (this.selectedIndex > 3) {
               variant = 0;
            } else {
               variant = 1;
            }
         } else if (playerVariant == 0) {
            variant = 0;
         } else {
            variant = 1;
         }

         if (variant == 0) {
            this.standImageP2 = Image.createImage(assetPath + "/p2_stand.png");
            this.backImagesP2[0] = Image.createImage(assetPath + "/p2_back1.png");
            this.backImagesP2[1] = Image.createImage(assetPath + "/p2_back2.png");
            this.backImagesP2[2] = Image.createImage(assetPath + "/p2_back3.png");
            this.loadStep += 4;
            this.repaint();
            this.serviceRepaints();
            this.forwardImagesP2[0] = Image.createImage(assetPath + "/p2_for1.png");
            this.forwardImagesP2[1] = Image.createImage(assetPath + "/p2_for2.png");
            this.forwardImagesP2[2] = Image.createImage(assetPath + "/p2_for3.png");
            this.loadStep += 3;
            this.repaint();
            this.serviceRepaints();
            this.serviceImagesP2[0] = Image.createImage(assetPath + "/p2_service1.png");
            this.serviceImagesP2[1] = Image.createImage(assetPath + "/p2_service2.png");
            this.serviceImagesP2[2] = Image.createImage(assetPath + "/p2_service3.png");
            this.loadStep += 3;
            this.repaint();
            this.serviceRepaints();
            this.leftImagesP2[0] = Image.createImage(assetPath + "/p2_left1.png");
            this.leftImagesP2[1] = Image.createImage(assetPath + "/p2_left2.png");
            this.rightImagesP2[0] = Image.createImage(assetPath + "/p2_right1.png");
            this.rightImagesP2[1] = Image.createImage(assetPath + "/p2_right2.png");
            this.loadStep += 4;
            this.repaint();
            this.serviceRepaints();
         } else {
            this.standImageP2 = Image.createImage(assetPath + "/p2_standf.png");
            this.backImagesP2[0] = Image.createImage(assetPath + "/p2_back1f.png");
            this.backImagesP2[1] = Image.createImage(assetPath + "/p2_back2f.png");
            this.backImagesP2[2] = Image.createImage(assetPath + "/p2_back3f.png");
            this.loadStep += 4;
            this.repaint();
            this.serviceRepaints();
            this.forwardImagesP2[0] = Image.createImage(assetPath + "/p2_for1f.png");
            this.forwardImagesP2[1] = Image.createImage(assetPath + "/p2_for2f.png");
            this.forwardImagesP2[2] = Image.createImage(assetPath + "/p2_for3f.png");
            this.loadStep += 3;
            this.repaint();
            this.serviceRepaints();
            this.serviceImagesP2[0] = Image.createImage(assetPath + "/p2_service1f.png");
            this.serviceImagesP2[1] = Image.createImage(assetPath + "/p2_service2f.png");
            this.serviceImagesP2[2] = Image.createImage(assetPath + "/p2_service3f.png");
            this.loadStep += 3;
            this.repaint();
            this.serviceRepaints();
            this.leftImagesP2[0] = Image.createImage(assetPath + "/p2_left1f.png");
            this.leftImagesP2[1] = Image.createImage(assetPath + "/p2_left2f.png");
            this.rightImagesP2[0] = Image.createImage(assetPath + "/p2_right1f.png");
            this.rightImagesP2[1] = Image.createImage(assetPath + "/p2_right2f.png");
            this.loadStep += 4;
            this.repaint();
            this.serviceRepaints();
         }
      } catch (Exception e) {
      }

   }

   /**
    * Loops for the life of the canvas: each pass does the current state's set-up step, repaints
    * synchronously, then sleeps so a tick lasts about 100 ms. An exception anywhere in a pass
    * leaves the inner loop, is dropped, and the outer loop resumes with the same state and tick
    * count.
    */
   public final void run() {
      this.tickCounter = 0;

      while(true) {
         try {
            while(true) {
               ++this.tickCounter;
               this.frameParity = this.tickCounter % 2;
               switch(state) {
               case 0:
                  // After a match the result box stays drawn without the extra wait; otherwise
                  // idle ticks sleep 200 ms on top of the normal pacing.
                  if (!this.scorePanelShown) {
                     sleepMillis(200L);
                  }
                  break;
               case 6:
                  // Switches to the player screen first. Paint for state 16 reads
                  // serviceImagesPlain[1] and [2], so it draws nothing until these load.
                  state = 16;

                  try {
                     this.serviceImagesFlipped[0] = Image.createImage(assetPath + "/p1_service1f.png");
                     this.serviceImagesFlipped[1] = Image.createImage(assetPath + "/p1_service2f.png");
                     this.serviceImagesFlipped[2] = Image.createImage(assetPath + "/p1_service3f.png");
                     this.serviceImagesPlain[0] = Image.createImage(assetPath + "/p1_service1.png");
                     this.serviceImagesPlain[1] = Image.createImage(assetPath + "/p1_service2.png");
                     this.serviceImagesPlain[2] = Image.createImage(assetPath + "/p1_service3.png");
                  } catch (Exception e) {
                  }

                  this.selectedIndex = 0;
                  break;
               case 9:
                  if (this.game.gameMenu == null) {
                     this.game.loadGame();
                  }

                  sleepMillis(100L);
                  break;
               case 10:
                  // Fire fixes the opponent's name, and in solo play its flag, then frees every
                  // sprite before the next screen. In a tournament the opponent and its flag were
                  // already set by the flag screen or setupLineup, so left and right do nothing
                  // here.
                  if (this.fireHeld) {
                     this.fireHeld = false;
                     if (!tournamentMode) {
                        opponentName = soloNames[this.selectedIndex];
                        opponentFlag = flagImages[flagIndices[this.selectedIndex]];
                     } else if (playerVariant == 0) {
                        opponentName = variantANames[this.selectedIndex];
                     } else {
                        opponentName = variantBNames[this.selectedIndex];
                     }
                     this.releaseImages();
                     System.gc();
                     if (!tournamentMode) {
                        state = 11;
                        this.loadBackground();
                     } else {
                        state = 15;
                        this.loadDiagram();
                     }
                  } else {
                     if (this.leftHeld && !tournamentMode) {
                        this.leftHeld = false;
                        this.selectedIndex--;
                        // Wraps the index: 0 minus 1 gives (-1 + 8) % 8 = 7.
                        this.selectedIndex = (this.selectedIndex + 8) % 8;
                        break;
                     }

                     if (this.rightHeld && !tournamentMode) {
                        this.rightHeld = false;
                        this.selectedIndex++;
                        this.selectedIndex = (this.selectedIndex + 8) % 8;
                     }
                  }
                  break;
               case 11:
                  // Fire loads both sprite sets, opponent first, then calls setupMatch while state
                  // is still 11; that check inside setupMatch zeroes the scores for a new match,
                  // so state may change only afterwards.
                  if (this.fireHeld) {
                     this.fireHeld = false;
                     this.loadStep = 0;
                     this.loadPlayerTwoSprites();
                     this.loadPlayerOneSprites();
                     this.setupMatch();
                     state = 1;
                  } else {
                     if (this.leftHeld) {
                        this.leftHeld = false;
                        // Adding 2 modulo 3 steps back one court: 0 becomes 2.
                        this.backgroundIndex = (this.backgroundIndex + 2) % 3;
                        this.loadBackground();
                        break;
                     }

                     if (this.rightHeld) {
                        this.rightHeld = false;
                        this.backgroundIndex = (this.backgroundIndex + 1) % 3;
                        this.loadBackground();
                     }
                  }
                  break;
               case 12:
                  // Resume path: restores flags, court and both sprite sets, then rebuilds names
                  // and flags from the saved selection. setupMatch runs with state 12, so scores
                  // and games are kept.
                  loadFlags();
                  this.loadBackground();
                  this.loadStep = 0;
                  this.loadPlayerTwoSprites();
                  this.loadPlayerOneSprites();
                  if (!tournamentMode) {
                     opponentFlag = flagImages[flagIndices[this.selectedIndex]];
                     playerFlag = flagImages[selectedFlag];
                     opponentName = soloNames[this.selectedIndex];
                  } else {
                     // The opponent sits in the slot after the player's: 1 in round 0, 9 in round
                     // 1, 13 in round 2. lineupFlags is then indexed by that character's number,
                     // which works because first-round slot i holds character i.
                     switch(this.roundIndex) {
                     case 0:
                        if (playerVariant == 0) {
                           opponentName = variantANames[this.lineupIndices[1]];
                        } else {
                           opponentName = variantBNames[this.lineupIndices[1]];
                        }

                        opponentFlag = flagImages[this.lineupFlags[this.lineupIndices[1]]];
                        break;
                     case 1:
                        if (playerVariant == 0) {
                           opponentName = variantANames[this.lineupIndices[9]];
                        } else {
                           opponentName = variantBNames[this.lineupIndices[9]];
                        }

                        opponentFlag = flagImages[this.lineupFlags[this.lineupIndices[9]]];
                        break;
                     case 2:
                        if (playerVariant == 0) {
                           opponentName = variantANames[this.lineupIndices[13]];
                        } else {
                           opponentName = variantBNames[this.lineupIndices[13]];
                        }

                        opponentFlag = flagImages[this.lineupFlags[this.lineupIndices[13]]];
                        break;
                     default:
                        break;
                     }

                     // lineupIndices[0] is 0, so this is the flag in slot 0.
                     playerFlag = flagImages[this.lineupFlags[this.lineupIndices[0]]];
                  }

                  this.setupMatch();
                  state = 1;
                  break;
               case 13:
                  // Cuts flags.png into 15x12 tiles row by row, so tile i is at column i %
                  // flagColumns, row i / flagColumns. A 150x36 sheet gives 30 flags. Runs only
                  // while flagImages is null.
                  if (flagImages == null) {
                     Image image = Image.createImage(assetPath + "/flags.png");
                     flagColumns = image.getWidth() / 15;
                     flagRows = image.getHeight() / 12;
                     flagCount = flagColumns * flagRows;
                     flagImages = new Image[flagCount];

                     for(int row = 0; row < flagRows; ++row) {
                        for(int column = 0; column < flagColumns; ++column) {
                           flagImages[column + row * flagColumns] = Image.createImage(15, 12);
                           Graphics graphics = flagImages[column + row * flagColumns].getGraphics();
                           graphics.setClip(0, 0, 15, 12);
                           graphics.drawImage(image, -column * 15, -row * 12, Graphics.TOP | Graphics.LEFT);
                        }
                     }

                     flagCursor = 5;
                  }
                  break;
               case 15:
                  if (this.fireHeld) {
                     // Rounds 0-2 go on to the court choice; after the third win roundIndex is 3
                     // and this screen ends the match in state 2.
                     this.diagramImage = null;
                     System.gc();
                     this.fireHeld = false;
                     if (this.roundIndex <= 2) {
                        state = 11;
                        this.loadBackground();
                        break;
                     }

                     state = 2;
                  }
                  break;
               case 16:
                  // Player choice. Fire moves on to the flag choice and frees the serve images this
                  // screen used.
                  if (this.fireHeld) {
                     this.fireHeld = false;
                     state = 13;
                     this.releaseServeImages();
                  } else {
                     if (this.leftHeld) {
                        this.leftHeld = false;
                        playerVariant = 0;
                        break;
                     }

                     if (this.rightHeld) {
                        this.rightHeld = false;
                        playerVariant = 1;
                     }
                  }
                  break;
               default:
                  break;
               }

               this.repaint();
               this.serviceRepaints();
               // Pacing: if the tick took 30 ms it sleeps 70 ms; a tick longer than 100 ms does
               // not sleep.
               long elapsed = System.currentTimeMillis() - this.lastFrameTime;
               if (elapsed < 100L) {
                  sleepMillis(100L - elapsed);
               }

               this.lastFrameTime = System.currentTimeMillis();
            }
         } catch (Exception e) {
         }
      }
   }

   /**
    * Centres the text in the view and draws it eight times through horizontal clip bands, each
    * band in the next textColors entry. The clip is left set, so the caller resets it.
    */
   private void drawFlashingText(Graphics g, String text) {
      int line = 0;
      int height = this.font.getHeight();
      int stringW = this.font.stringWidth(text);
      int x = (viewWidth - stringW) / 2;
      int y = (viewHeight - height) / 2;
      // draws the text in eight horizontal stripes, each in the next colour
      do {
         g.setClip(x, y + line * height / 8, stringW, height / 8);
         g.setColor(textColors[this.textColorIndex]);
         g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
         this.textColorIndex = (this.textColorIndex + 1) % textColors.length;
      } while(++line < 8);
      // The net effect moves the starting colour on by one per call: from index 3 the loop ends at
      // 11, and (11 - 7) % 12 = 4.
      this.textColorIndex = (this.textColorIndex - 8 + 1) % textColors.length;
      if (this.textColorIndex < 0) {
         this.textColorIndex += textColors.length;
      }
   }

   /**
    * Draws the current state into the offscreen buffer, then blits it centred on the canvas. In
    * states 1 and 3 it also runs the game step: movement and hits come first, then drawing, then
    * point handling. Any exception drops the whole frame.
    */
   public final void paint(Graphics graphics) {
      try {
         // Clears the buffer on each call; each state then redraws everything it shows.
         this.offscreenGraphics.setClip(0, 0, this.getWidth(), this.getHeight());
         this.offscreenGraphics.setColor(16777215);
         this.offscreenGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
         switch(state) {
         case 0:
            if (this.scorePanelShown) {
               // The result box is three quarters of the view wide and five font lines tall; the
               // border offset by one pixel is drawn first, so the filled box and its own border
               // leave a shadow line.
               int boxWidth = viewWidth * 3 / 4;
               int boxHeight = this.font.getHeight() * 5;
               int boxX = (viewWidth - boxWidth) / 2;
               int boxY = (viewHeight - boxHeight) / 2;
               this.offscreenGraphics.setColor(0);
               this.offscreenGraphics.drawRect(boxX + 1, boxY + 1, boxWidth, boxHeight);
               this.offscreenGraphics.setColor(16777215);
               this.offscreenGraphics.fillRect(boxX, boxY, boxWidth, boxHeight);
               this.offscreenGraphics.setColor(0);
               this.offscreenGraphics.drawRect(boxX, boxY, boxWidth, boxHeight);
               this.offscreenGraphics.setColor(0);
               this.drawFlashingText(this.offscreenGraphics, Texts.finalMessage);
               this.offscreenGraphics.setClip(0, 0, viewWidth, viewHeight);
               // Solo play also prints playerGames on the fourth line of the box, under the
               // flashing message.
               if (!tournamentMode) {
                  this.offscreenGraphics.setColor(2657834);
                  String scoreText = "score: " + String.valueOf(playerGames);
                  this.offscreenGraphics.drawString(scoreText, (viewWidth - this.font.stringWidth(scoreText)) / 2, boxY + 3 + 3 * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
               }
            }
            break;
         case 1: {
            // These run on every frame before the serve, so each point starts with rallyCount 3,
            // the centre shot type and fresh banner counters.
            rallyCount = 3;
            shotType = 1;
            this.bannerHold = 0;
            this.bannerCount = 0;
            this.bannerStep = 0;
            // While the player serves, left and right only set pose and step here; the real
            // shuffle is the direct playerX change below. While the opponent serves, steerPlayer
            // sets the step and movePlayer moves the player.
            if (matchSide < 2) {
               if (this.leftHeld) {
                  playerDx = -20;
                  playerPose = 1;
               } else if (this.rightHeld) {
                  playerDx = 20;
                  playerPose = 2;
               }
            } else {
               this.steerPlayer();
            }

            if (matchSide < 2) {
               playerPose = 5;
               if (lastHitter == 0 && tossState != 3) {
                  if (this.leftHeld) {
                     playerPose = 1;
                     // Moves of 20 tenths stay in the serving half and only before the toss
                     // (shotIndex 0). On 176x208 side 0 needs playerX at least 906 to go left and
                     // at most 1430 to go right; side 1 uses 330 and 826.
                     if (matchSide == 0 && playerX >= this.playerCourtX[1] + 40 && shotIndex == 0) {
                        playerX -= 20;
                     }

                     if (matchSide == 1 && playerX >= this.playerCourtX[0] && shotIndex == 0) {
                        playerX -= 20;
                     }
                  } else if (this.rightHeld) {
                     playerPose = 2;
                     if (matchSide == 0 && playerX <= this.playerCourtX[2] && shotIndex == 0) {
                        playerX += 20;
                     }

                     if (matchSide == 1 && playerX <= this.playerCourtX[1] - 40 && shotIndex == 0) {
                        playerX += 20;
                     }
                  }
               }

               // Serve sequence. A fresh press sets serveReady, which only happens while shotIndex
               // is 0; this jumps shotIndex to 14. On the next frame the latch sets tossState 3,
               // and the toss below runs on from 14.
               if (tossState == 0 && this.serveReady && shotIndex == 0) {
                  tossState = 2;
                  shotIndex = 14;
               } else {
                  if (!this.serveLatched && shotIndex > 1) {
                     this.serveLatched = true;
                     this.serveReady = false;
                     tossState = 3;
                  }

                  // tossState 1 counts shotIndex up to 14 and tossState 2 counts it back to 0,
                  // which disarms the serve if the latch never moved it to tossState 3.
                  if (tossState == 1) {
                     if (++shotIndex == 14) {
                        tossState = 2;
                     }
                  } else if (tossState == 2 && --shotIndex == 0) {
                     tossState = 0;
                     this.serveReady = false;
                  }
               }
            } else {
               // Opponent serve: after about 11 frames shotIndex resets to 0 and the toss begins.
               opponentPose = 5;
               if (tossState != 3) {
                  if (shotIndex > 10) {
                     shotIndex = 0;
                     tossState = 3;
                  } else {
                     ++shotIndex;
                  }
               }

               this.movePlayer();
            }

            this.drawHud(this.offscreenGraphics);
            this.drawOpponentSprite(this.offscreenGraphics);
            this.drawNet(this.offscreenGraphics);
            int tossHeight;
            if (sizeClass == 1) {
               tossHeight = 20;
            } else {
               tossHeight = 15;
            }

            // serve toss: the shuttle follows a small parabola above the server
            if (matchSide < 2) {
               if (tossState == 3) {
                  // The toss starts at shotIndex 14 after the latch. On 176x208 (tossHeight 20)
                  // the shuttle falls from 39 to 30 pixels above the feet over six frames; with
                  // tossHeight 15 the serve comes one frame later.
                  int drop = (shotIndex - 10) * (shotIndex - 10);
                  this.offscreenGraphics.drawImage(this.shuttlecockImages[0], playerX / 10 - 3, playerY / 10 - (tossHeight << 1) + drop / 10, 0);
                  if (shotIndex == tossHeight) {
                     int lift = 100;
                     if (sizeClass == 4) {
                        lift = 50;
                     }

                     // The serve starts lift units (10 pixels, or 5 on the small view)
                     // above the server, with a starting height of 100.
                     this.planPlayerShot(playerX, playerY - lift, 100);
                     // State becomes 3 only after planning, so planPlayerShot still sees state 1
                     // and takes its serve branch.
                     state = 3;
                  } else {
                     ++shotIndex;
                  }
               }
            } else if (tossState == 3) {
               // Opponent toss: shotIndex runs from 0 down to -5, drop grows from 50 to 112, and
               // the shuttle falls from 21 to 15 pixels above the opponent's feet; the serve is
               // then planned before state 3 is set, for the same reason as the player's.
               int drop = (shotIndex - 10) * (shotIndex - 10) / 2;
               this.offscreenGraphics.drawImage(this.shuttlecockImages[0], opponentX / 10 - 4, opponentY / 10 - 26 + drop / 10, 0);
               if (shotIndex == -5) {
                  this.planOpponentShot(opponentX, opponentY, 100);
                  opponentFrame = 1;
                  state = 3;
               } else {
                  --shotIndex;
               }
            }

            this.drawPlayerSprite(this.offscreenGraphics);
            Graphics g = this.offscreenGraphics;
            // Both flag frames use the opponent flag's size. Even matchSide puts the opponent flag
            // top right and the player's bottom left, just above the back line; odd swaps the
            // corners.
            int height = opponentFlag.getHeight();
            int width = opponentFlag.getWidth();
            g.setColor(0, 0, 0);
            if (matchSide % 2 == 0) {
               g.drawRect(viewWidth - width - 3, 1, width + 1, height + 1);
               g.drawImage(opponentFlag, viewWidth - width - 2, 2, Graphics.TOP | Graphics.LEFT);
               g.drawRect(1, this.courtBounds[3] / 10 - height - 1, width + 1, height + 1);
               g.drawImage(playerFlag, 2, this.courtBounds[3] / 10 - height, Graphics.TOP | Graphics.LEFT);
            } else {
               g.drawRect(1, 1, width + 1, height + 1);
               g.drawImage(opponentFlag, 2, 2, Graphics.TOP | Graphics.LEFT);
               g.drawRect(viewWidth - width - 3, this.courtBounds[3] / 10 - height - 1, width + 1, height + 1);
               g.drawImage(playerFlag, viewWidth - width - 2, this.courtBounds[3] / 10 - height, Graphics.TOP | Graphics.LEFT);
            }
            break;
         }
         case 2:
            // One-shot: shows the result box (state 0 with scorePanelShown set) and hands control
            // back to the menu.
            this.scorePanelShown = true;
            state = 0;
            this.removeCommand(this.game.backCommand);
            this.game.showGameOver();
            break;
         case 3: {
            // Running: pose 1 or 2 while at least 50 tenths from the target, otherwise snap onto
            // it and stand. Running stops when the opponent leaves the band from courtBounds[4] to
            // the net line, or once a point is pending.
            if (opponentPose != 5) {
               if (distance(targetX, targetY, opponentX, opponentY) >= 50 && (targetX != opponentX || targetY != opponentY)) {
                  if (targetX > opponentX) {
                     opponentPose = 2;
                  } else {
                     opponentPose = 1;
                  }
               } else {
                  opponentPose = 0;
               }

               if (opponentPose == 0) {
                  opponentX = targetX;
                  opponentY = targetY;
               } else if (opponentY >= this.courtBounds[4] && opponentY <= this.courtBounds[5] && pointState == 0) {
                  opponentY += opponentDy;
                  opponentX += opponentDx;
               } else {
                  opponentPose = 0;
               }
            } else if (opponentFrame == 5) {
               opponentPose = 0;
               opponentFrame = 0;
               targetX = this.aimPoints[1];
               targetY = this.aimPoints[0];
               int length = distance(targetX, targetY, opponentX, opponentY);
               // Scales the direction to opponentSpeed units per frame. For example, 300 right and
               // 400 down at speed 20 gives (12, 16).
               opponentDx = opponentSpeed * (targetX - opponentX) / length;
               opponentDy = opponentSpeed * (targetY - opponentY) / length;
            } else {
               ++opponentFrame;
            }

            // opponent returns the shuttle when it comes within reach
            if (lastHitter == 0 && pendingHits != 0) {
               // Reach box: half the standing width sideways and one backhand frame height
               // vertically, with the shuttle drawn no lower than the opponent's feet and the path
               // not yet finished.
               int reachX = this.standImageP2.getWidth() / 2;
               int reachY = this.backImagesP2[1].getHeight();
               if (Math.abs(opponentX / 10 - trajectory[shotIndex][0]) < reachX
                     && Math.abs(opponentY / 10 - trajectory[shotIndex][1]) < reachY
                     && opponentY / 10 >= trajectory[shotIndex][1]
                     && shotIndex <= trajectoryLength && pointState == 0) {
                  // The return starts at the shuttle's ground point with its current height
                  // (ground minus drawn y, times 10) as startHeight, so the new arc continues from
                  // where it was hit.
                  this.planOpponentShot(10 * trajectory[shotIndex][0], 10 * trajectoryGround[shotIndex], 10 * (trajectoryGround[shotIndex] - trajectory[shotIndex][1]));
                  targetX = this.aimPoints[1];
                  targetY = this.aimPoints[0];
                  int length = distance(targetX, targetY, opponentX, opponentY);
                  opponentDx = opponentSpeed * (targetX - opponentX) / length;
                  opponentDy = opponentSpeed * (targetY - opponentY) / length;
                  // pendingHits 0 and lastHitter 1 stop a second return by the opponent and let
                  // the player's swing code take the shuttle. The opponent then faces according to
                  // which side of it the shuttle was.
                  pendingHits = 0;
                  lastHitter = 1;
                  if (opponentPose != 5) {
                     if (opponentX / 10 - trajectory[shotIndex][0] > 0) {
                        opponentPose = 3;
                     } else if (opponentX / 10 - trajectory[shotIndex][0] < 0) {
                        opponentPose = 4;
                     }
                  }

                  opponentFrame = 2;
               }
            }

            // Auto-swing: the player swings whenever the shuttle enters reach, even with no key
            // held. checkRacketHit also sets playerPose and bannerShown, so each call changes
            // state.
            if (!this.hitPending && state == 3 && playerPose != 5 && pointState == 0 && shotIndex <= trajectoryLength && this.checkRacketHit() != -1) {
               this.hitPending = true;
               poseFrame = 0;
            }

            if (this.swingPending || this.hitPending) {
               // Only a shuttle heading to the player (lastHitter 1) is returned, planned from the
               // shuttle's current point. shotType is read here, so a direction key must be held
               // before the shuttle arrives.
               if (playerPose != 5 && shotIndex <= trajectoryLength && this.checkRacketHit() != -1 && pointState == 0) {
                  if (lastHitter == 1) {
                     this.planPlayerShot(10 * trajectory[shotIndex][0], 10 * trajectoryGround[shotIndex], 10 * (trajectoryGround[shotIndex] - trajectory[shotIndex][1]));
                     if (rallyCount < this.physics[2]) {
                        ++rallyCount;
                     }
                  }

                  // Planning happens only while lastHitter is 1 and this resets it to 0, so one
                  // swing returns the shuttle at most once.
                  lastHitter = 0;
               }

               // A swing lasts six calls: poseFrame rises to 5, then resets. Swing poses draw
               // poseFrame / 2 % 3, so the five drawn frames show images 0, 1, 1, 2, 2.
               if (poseFrame < 5) {
                  ++poseFrame;
               } else {
                  poseFrame = 0;
                  playerPose = 0;
                  this.swingPending = false;
                  this.hitPending = false;
               }
            }

            this.steerPlayer();
            // Held keys choose where the next return goes: 1 sends it left, 5/fire to the centre,
            // 3 to the right, each with its swing pose.
            if (this.swingPending) {
               if (this.key1Held) {
                  shotType = 0;
                  playerPose = 3;
               } else if (this.fireHeld) {
                  shotType = 1;
                  playerPose = 11;
               } else if (this.key3Held) {
                  shotType = 2;
                  playerPose = 4;
               }
            }

            this.movePlayer();
            this.drawHud(this.offscreenGraphics);
            this.drawOpponentSprite(this.offscreenGraphics);
            // Layering: a ground point below the net line is on the player's side, so the shuttle
            // is drawn over the net; otherwise it goes behind the net, and the opponent is redrawn
            // over it once a point is pending.
            if (trajectoryGround[shotIndex] > this.courtBounds[5] / 10) {
               this.drawNet(this.offscreenGraphics);
               this.drawShuttle(this.offscreenGraphics);
            } else {
               this.drawShuttle(this.offscreenGraphics);
               if (pointState > 0) {
                  this.drawOpponentSprite(this.offscreenGraphics);
               }

               this.drawNet(this.offscreenGraphics);
            }

            this.drawPlayerSprite(this.offscreenGraphics);
            // A shuttle whose ground point lies lower on screen than the player's feet is drawn
            // again over the player. Each drawShuttle call advances shotIndex, so on such frames
            // the shuttle moves two steps.
            if (trajectoryGround[shotIndex] > playerY / 10) {
               this.drawShuttle(this.offscreenGraphics);
            }

            // Point handling waits until bannerStep has counted 10 frames after the point.
            if (pointState > 0 && this.bannerStep == 10) {
               Graphics g = this.offscreenGraphics;
               // str keeps this literal when nothing is to be shown; the test further down
               // compares references, so any other string object counts as text.
               String str = "0";
               switch(pointState) {
               case 4:
               case 5:
                  messageTimer = 0;
                  pointState = 6;
                  // Only the server scores. lastHitter 0 at landing means the player hit last and
                  // wins the rally. The player scores only while serving (matchSide < 2);
                  // otherwise the serve changes hands (state 14). The same holds for the opponent
                  // with matchSide >= 2. A game ends at exactly 15.
                  if (lastHitter == 0) {
                     if (matchSide < 2) {
                        ++playerScore;
                        pointState = 6;
                     } else {
                        pointState = 14;
                     }

                     if (playerScore == 15 && matchSide < 2) {
                        pointState = 9;
                        ++playerGames;
                     }
                  } else {
                     if (matchSide >= 2) {
                        ++opponentScore;
                        pointState = 6;
                     } else {
                        pointState = 14;
                     }

                     if (opponentScore == 15 && matchSide >= 2) {
                        pointState = 10;
                        ++opponentGames;
                     }
                  }

                  this.bannerColor = 16711680;
                  break;
               case 6:
               case 16:
               case 17:
               case 18:
                  // The message ends when messageTimer reaches 10. That happens when the banner
                  // finishes, when it is skipped, or when a key is pressed while it shows.
                  if (messageTimer < 10) {
                     str = Texts.pointComments[this.commentIndex];
                     break;
                  }

                  state = 1;
                  pointState = 0;
                  poseFrame = 0;
                  opponentFrame = 0;
                  messageTimer = 0;
                  shotIndex = 0;
                  this.swingPending = false;
                  this.bannerScale = 0;
                  this.bannerDirection = 1;
                  // After a point the same server continues from the other half: sides 0 and 1
                  // swap, as do 2 and 3.
                  if (matchSide < 2) {
                     matchSide = (matchSide + 1) % 2;
                     placePlayersForServe();
                     break;
                  }

                  matchSide = (matchSide + 1) % 2 + 2;
                  placePlayersForReceive();
                  break;
               case 9:
                  if (messageTimer < 10) {
                     // Match check after a game: with gamesToWin 2 it needs at least one game and
                     // a two-game lead, so 2-0 and 3-1 end the match while 2-1 plays on.
                     if (playerGames >= gamesToWin - 1 && playerGames > opponentGames + 1) {
                        pointState = 19;
                     } else {
                        str = "Game: " + playerName;
                     }
                  } else {
                     playerScore = 0;
                     opponentScore = 0;
                     messageTimer = 0;
                     state = 1;
                     pointState = 0;
                     poseFrame = 0;
                     opponentFrame = 0;
                     messageTimer = 0;
                     shotIndex = 0;
                     this.swingPending = false;
                     this.bannerScale = 0;
                     this.bannerDirection = 1;
                     // Only the server scores, so the game winner serves the next game from the
                     // even side.
                     if (matchSide < 2) {
                        matchSide = 0;
                        placePlayersForServe();
                     } else {
                        matchSide = 2;
                        placePlayersForReceive();
                     }
                  }

                  this.bannerColor = 255;
                  break;
               case 10:
                  if (messageTimer < 10) {
                     if (opponentGames >= gamesToWin - 1 && opponentGames > playerGames + 1) {
                        pointState = 20;
                     } else {
                        str = "Game: " + opponentName;
                     }
                  } else {
                     playerScore = 0;
                     opponentScore = 0;
                     messageTimer = 0;
                     state = 1;
                     pointState = 0;
                     poseFrame = 0;
                     opponentFrame = 0;
                     shotIndex = 0;
                     this.swingPending = false;
                     this.bannerScale = 0;
                     this.bannerDirection = 1;
                     if (matchSide < 2) {
                        matchSide = 0;
                        placePlayersForServe();
                     } else {
                        matchSide = 2;
                        placePlayersForReceive();
                     }
                  }

                  this.bannerColor = 16711680;
                  break;
               case 14:
                  if (messageTimer < 10) {
                     str = Texts.serviceChange;
                  } else {
                     state = 1;
                     pointState = 0;
                     poseFrame = 0;
                     opponentFrame = 0;
                     messageTimer = 0;
                     shotIndex = 0;
                     this.bannerScale = 0;
                     this.bannerDirection = 1;
                     // The new server starts from the even side: 2 for the opponent, 0 for the
                     // player.
                     if (matchSide < 2) {
                        matchSide = 2;
                        placePlayersForReceive();
                     } else {
                        matchSide = 0;
                        placePlayersForServe();
                     }
                  }

                  this.bannerColor = 4434267;
                  break;
               case 19:
                  if (messageTimer < 10) {
                     str = Texts.matchWon;
                  } else {
                     // Match won: scores and games reset, and pointState 21 shows the victory text
                     // on the next pass.
                     playerScore = 0;
                     opponentScore = 0;
                     playerGames = 0;
                     opponentGames = 0;
                     messageTimer = 0;
                     this.bannerCount = 0;
                     shotIndex = 0;
                     poseFrame = 0;
                     opponentFrame = 0;
                     pointState = 21;
                     lastHitter = 0;
                     this.swingPending = false;
                     this.bannerScale = 0;
                     this.bannerDirection = 1;
                  }

                  this.bannerColor = 16711680;
                  break;
               case 20:
                  if (messageTimer < 10) {
                     str = Texts.matchLost;
                  } else {
                     messageTimer = 0;
                     state = 2;
                     pointState = 0;
                  }

                  this.bannerColor = 16711680;
                  break;
               case 21:
                  if (messageTimer < 10) {
                     str = Texts.victoryText;
                  } else {
                     messageTimer = 0;
                     pointState = 0;
                     // Solo play ends here. A tournament first fills the next round:
                     // setupLineup(0, 7) builds slots 8-11 and setupLineup(8, 11) slots 12-13;
                     // after round 2 the player takes slot 14.
                     if (!tournamentMode) {
                        state = 2;
                     } else {
                        switch(this.roundIndex) {
                        case 0:
                           this.setupLineup(0, 7);
                           break;
                        case 1:
                           this.setupLineup(8, 11);
                           break;
                        case 2:
                           this.lineupFlags[14] = this.lineupFlags[0];
                           this.lineupIndices[14] = 0;
                           break;
                        default:
                           break;
                        }

                        ++this.roundIndex;
                        // Rounds 0-2 go to the opponent view; after the third win the bracket is
                        // shown, and its fire key then ends the match.
                        if (this.roundIndex <= 2) {
                           state = 10;
                           backgroundImage = null;
                           System.gc();
                           this.loadCharacters();
                        } else {
                           state = 15;
                           backgroundImage = null;
                           this.characterSheet = null;
                           System.gc();
                           this.loadDiagram();
                        }
                     }
                  }

                  this.bannerColor = 16711680;
                  break;
               default:
                  break;
               }

               if (str != "0") {
                  // 25 is drawBanner's full grow, hold and shrink cycle, so the message ends as
                  // the bubble closes.
                  if (this.bannerCount < 25) {
                     int leftX = 0;
                     int rightX = 0;
                     int leftY = 0;
                     int rightY = 0;
                     int bubbleHeight = 2 * this.smallFont.getHeight();
                     // The bubble is two small-font lines tall and 10 pixels wider than the text.
                     int bubbleWidth = this.smallFont.stringWidth(str) + 10;
                     // Tail anchors near the left and right edges for each view size.
                     // shuttleOnLeft, set by which half the shuttle landed in, picks the side.
                     if (sizeClass == 1) {
                        leftX = 9;
                        leftY = 69;
                        rightX = 166;
                        rightY = 69;
                     } else if (sizeClass == 2) {
                        leftX = 6;
                        leftY = 53;
                        rightX = 121;
                        rightY = 53;
                     } else if (sizeClass == 4) {
                        leftX = 4;
                        leftY = 22;
                        rightX = 91;
                        rightY = 22;
                     }

                     // The banner is shown only in three cases: after the shuttle passed out of
                     // the player's reach (bannerShown), after a rally that reached the cap
                     // physics[2], or when a side has 15. Otherwise the message ends at once.
                     if (!this.bannerShown && rallyCount < this.physics[2] && playerScore != 15 && opponentScore != 15) {
                        messageTimer = 10;
                     } else if (this.shuttleOnLeft) {
                        this.drawBanner(g, str, leftX, leftY, bubbleWidth, bubbleHeight, 10, 0);
                     } else {
                        this.drawBanner(g, str, rightX, rightY, bubbleWidth, bubbleHeight, 10, 1);
                     }

                     ++this.bannerCount;
                  } else {
                     messageTimer = 10;
                  }
               }
            } else if (pointState > 0 && this.bannerStep < 10) {
               ++this.bannerStep;
            }

            // Each point starts the large-screen HUD scroll. drawHud clears scoreScrolling when the
            // scroll completes.
            if (pointState > 0) {
               this.scoreScrolling = true;
            }

            // Aim arrows for held 1 and 3 while the rally is live. For key 3 the image is drawn 6
            // pixels above its 6x6 clip, so rows 6-11 of the arrow image show instead of rows 0-5.
            if (pointState == 0) {
               Graphics g = this.offscreenGraphics;
               switch(sizeClass) {
               case 1:
                  if (this.key1Held) {
                     g.setClip(43, 55, 6, 6);
                     g.drawImage(this.arrowImage, 43, 55, 0);
                  }

                  if (this.key3Held) {
                     g.setClip(127, 55, 6, 6);
                     g.drawImage(this.arrowImage, 127, 49, 0);
                  }
                  break;
               case 2:
                  if (this.key1Held) {
                     g.setClip(32, 40, 6, 6);
                     g.drawImage(this.arrowImage, 32, 40, 0);
                  }

                  if (this.key3Held) {
                     g.setClip(88, 40, 6, 6);
                     g.drawImage(this.arrowImage, 88, 34, 0);
                  }
                  break;
               case 4:
                  if (this.key1Held) {
                     g.setClip(23, 18, 6, 6);
                     g.drawImage(this.arrowImage, 23, 18, 0);
                  }

                  if (this.key3Held) {
                     g.setClip(66, 18, 6, 6);
                     g.drawImage(this.arrowImage, 66, 12, 0);
                  }
                  break;
               default:
                  break;
               }
            }
            break;
         }
         case 4: {
            Graphics g = this.offscreenGraphics;
            g.setClip(0, 0, viewWidth, viewHeight);
            g.setColor(1165073);
            g.fillRect(0, 0, viewWidth, viewHeight);
            String pauseText = Texts.pausedText;
            g.setColor(16777215);
            // Pause card: the box is 10 pixels larger than the text on each side, and the clip is
            // one pixel larger again so the border is kept.
            int boxX = (viewWidth - this.font.stringWidth(pauseText)) / 2;
            int boxY = (viewHeight - this.font.getHeight()) / 2;
            g.setClip(boxX - 11, boxY - 11, this.font.stringWidth(pauseText) + 22, this.font.getHeight() + 22);
            g.fillRect(boxX - 10, boxY - 10, this.font.stringWidth(pauseText) + 20, this.font.getHeight() + 20);
            g.setColor(0);
            g.drawRect(boxX - 10, boxY - 10, this.font.stringWidth(pauseText) + 20, this.font.getHeight() + 20);
            g.setColor(16764416);
            g.setFont(this.font);
            g.drawString(pauseText, boxX, boxY, Graphics.TOP | Graphics.LEFT);
            break;
         }
         case 9: {
            int quarterWidth = this.getWidth() / 4;
            int quarterHeight = this.getHeight() / 4;
            this.offscreenGraphics.setColor(0, 0, 0);
            this.offscreenGraphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            this.offscreenGraphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            this.offscreenGraphics.drawImage(this.splashImage, (viewWidth - this.splashImage.getWidth()) / 2, (viewHeight - this.splashImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            // Splash bar: half the canvas wide at three quarters of its height; on a 176-wide
            // canvas with loadProgress 13 the fill is 88 * 13 / 35 = 32 pixels.
            if (35 > this.loadProgress) {
               this.offscreenGraphics.setColor(255, 255, 255);
               this.offscreenGraphics.fillRect(quarterWidth, quarterHeight * 3, quarterWidth * 2, 6);
               this.offscreenGraphics.setColor(0, 255, 0);
               this.offscreenGraphics.fillRect(quarterWidth, quarterHeight * 3, quarterWidth * 2 * this.loadProgress / 35, 6);
               this.offscreenGraphics.setColor(252, 255, 0);
               this.offscreenGraphics.drawRect(quarterWidth, quarterHeight * 3, quarterWidth * 2, 6);
            }

            if (35 == this.loadProgress) {
               this.offscreenGraphics.setColor(0);
               Font promptFont;
               if (this.font != null) {
                  promptFont = this.font;
               } else {
                  promptFont = Font.getDefaultFont();
               }

               this.offscreenGraphics.setFont(promptFont);
               String prompt = Texts.pressAnyKey;
               // The prompt shows for 4 ticks and hides for 4.
               if (this.tickCounter / 4 % 2 == 0) {
                  this.offscreenGraphics.drawString(prompt, (this.canvasWidth - promptFont.stringWidth(prompt)) / 2, this.canvasHeight / 2, Graphics.TOP | Graphics.LEFT);
               }
            }
            break;
         }
         // Draws nothing until loadCharacters has decoded the sheet.
         case 10:
            if (this.characterSheet != null) {
               this.drawSelectScreen(this.offscreenGraphics);
            }
            break;
         case 11: {
            if (backgroundImage != null) {
               Graphics g = this.offscreenGraphics;
               g.setClip(0, 0, viewWidth, viewHeight);
               drawBackground(g);
               this.drawNet(g);
               if (sizeClass == 1) {
                  g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
               } else {
                  g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
               }

               String prompt = Texts.chooseCourt;
               g.setClip(0, 0, viewWidth, viewHeight);
               // Prompt colour follows the chosen court and blinks on a 5-tick cycle.
               g.setColor(courtPromptColors[this.backgroundIndex]);
               if (sizeClass == 1) {
                  if (this.tickCounter / 5 % 2 == 0) {
                     g.drawString(prompt, 88, 100, Graphics.TOP | Graphics.HCENTER);
                  }

                  this.drawSpriteStrip(this.offscreenGraphics, 0, -26);
               } else if (sizeClass == 2) {
                  if (this.tickCounter / 5 % 2 == 0) {
                     g.drawString(prompt, 64, 70, Graphics.TOP | Graphics.HCENTER);
                  }

                  this.drawSpriteStrip(this.offscreenGraphics, 0, -25);
               } else if (sizeClass == 4) {
                  if (this.tickCounter / 5 % 2 == 0) {
                     g.drawString(prompt, 48, 15, Graphics.TOP | Graphics.HCENTER);
                  }

                  this.drawSpriteStrip(this.offscreenGraphics, 0, -10);
               }
            }

            // Load bar for the sprite loads, scaled to 40; loadStep 14 on the 176 view fills 172 *
            // 14 / 40 = 60 pixels.
            if (this.loadStep < 40 && this.loadStep > 0) {
               int barWidth = viewWidth - 4;
               int barY = viewHeight - 6;
               this.offscreenGraphics.setClip(2, 0, this.canvasWidth, this.canvasHeight);
               this.offscreenGraphics.setColor(255, 255, 255);
               this.offscreenGraphics.fillRect(2, barY, barWidth, 6);
               this.offscreenGraphics.setColor(6535509);
               this.offscreenGraphics.fillRect(2, barY, barWidth * this.loadStep / 40, 6);
               this.offscreenGraphics.setColor(252, 255, 0);
               this.offscreenGraphics.drawRect(2, barY, barWidth, 6);
            }
            break;
         }
         case 13: {
            this.offscreenGraphics.setClip(0, 0, viewWidth, viewHeight);
            this.offscreenGraphics.setColor(16302690);
            this.offscreenGraphics.fillRect(0, 0, viewWidth, viewHeight);
            this.offscreenGraphics.setColor(11025168);
            this.offscreenGraphics.drawRoundRect(5, 5, viewWidth - 10, viewHeight - 10, 10, 10);
            Font previousFont = this.offscreenGraphics.getFont();
            Font titleFont;
            if (sizeClass == 1) {
               titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
               this.offscreenGraphics.setFont(titleFont);
            } else {
               titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
               this.offscreenGraphics.setFont(titleFont);
            }

            // Flag carousel: the cursor's flag in the centre and viewWidth / 40 neighbours on each
            // side, 20 pixels apart, wrapping at both ends; width 176 gives 4 per side.
            if (flagImages != null) {
               Graphics g = this.offscreenGraphics;
               int rowY = viewHeight / 2;
               if (sizeClass == 4) {
                  rowY = viewHeight / 4;
               }

               g.setClip(16, rowY + 4, viewWidth - 30 - 2, 20);
               g.drawImage(flagImages[flagCursor], viewWidth / 2, rowY + 4, Graphics.TOP | Graphics.HCENTER);

               for(int offset = 1; offset <= viewWidth / 40; ++offset) {
                  int indexLeft = flagCursor - offset;
                  int indexRight = flagCursor + offset;
                  if (indexLeft < 0) {
                     indexLeft += flagCount;
                  }

                  if (indexRight > flagCount - 1) {
                     indexRight -= flagCount;
                  }

                  g.drawImage(flagImages[indexLeft], viewWidth / 2 - offset * 20, rowY + 4, Graphics.TOP | Graphics.HCENTER);
                  g.drawImage(flagImages[indexRight], viewWidth / 2 + offset * 20, rowY + 4, Graphics.TOP | Graphics.HCENTER);
               }

               g.setClip(0, 0, viewWidth, viewHeight);
               int frameY = viewHeight / 2;
               if (sizeClass == 4) {
                  frameY = viewHeight / 4;
               }

               this.offscreenGraphics.setColor(16777215);
               // An 18x15 frame around the 15x12 centre flag.
               this.offscreenGraphics.drawRect(viewWidth / 2 - 7 - 2, frameY + 4 - 2, 18, 15);
               this.offscreenGraphics.setColor(14827043);
               if (sizeClass == 4) {
                  // BitmapFont centring assumes 4 pixels per character; length << 1 is half the
                  // width.
                  BitmapFont.drawString(this.offscreenGraphics, Texts.countryNames[flagCursor], viewWidth / 2 - (Texts.countryNames[flagCursor].length() << 1), 37, 0, false);
               } else {
                  // Texts.countryNames is indexed by tile number, so it needs flagCount entries.
                  this.offscreenGraphics.drawString(Texts.countryNames[flagCursor], viewWidth / 2, 2 * viewHeight / 3, Graphics.TOP | Graphics.HCENTER);
               }
            }

            this.drawSpriteStrip(this.offscreenGraphics, 0, -5);
            if (sizeClass == 4) {
               this.offscreenGraphics.setColor(15049014);
               // The smallest view draws the title with BitmapFont on a band at one eighth of the
               // height; larger views use the system font at one third.
               this.offscreenGraphics.fillRect(0, viewHeight / 8 - 3, viewWidth, 11);
               BitmapFont.drawString(this.offscreenGraphics, Texts.chooseCountry, viewWidth / 2 - (Texts.chooseCountry.length() << 1), viewHeight / 8, 0, false);
            } else {
               this.offscreenGraphics.setColor(15049014);
               this.offscreenGraphics.fillRect(0, viewHeight / 3 - 4, viewWidth, titleFont.getHeight() + 8);
               this.offscreenGraphics.setColor(14827043);
               this.offscreenGraphics.drawString(Texts.chooseCountry, viewWidth / 2, viewHeight / 3, Graphics.TOP | Graphics.HCENTER);
            }

            this.offscreenGraphics.setFont(previousFont);
            break;
         }
         // Bracket layout per view: on 176x208 first-round rows are 25 pixels apart, second-round
         // flags 50 and third-round flags 100, the champion at (152, 99). The smallest view shows
         // names only, and slots 8 and 12 print playerName because setupLineup puts the player
         // there.
         case 15:
            this.offscreenGraphics.setClip(0, 0, viewWidth, viewHeight);
            this.offscreenGraphics.drawImage(this.diagramImage, 0, 0, 0);
            switch(sizeClass) {
            case 1:
               this.offscreenGraphics.setFont(this.smallFont);
               this.offscreenGraphics.setColor(10712339);

               for(int i = 0; i < 8; ++i) {
                  if (this.lineupFlags[i] != -1) {
                     this.offscreenGraphics.drawImage(flagImages[this.lineupFlags[i]], 12, i * 25 + 10, 0);
                     if (i != 0) {
                        if (playerVariant == 0) {
                           this.offscreenGraphics.drawString(variantANames[this.lineupIndices[i]], 30, 11 + i * 25, 0);
                        } else {
                           this.offscreenGraphics.drawString(variantBNames[this.lineupIndices[i]], 30, 11 + i * 25, 0);
                        }
                     } else {
                        this.offscreenGraphics.drawString(playerName, 30, 11, 0);
                     }
                  }
               }

               for(int i = 8; i < 12; ++i) {
                  if (this.lineupFlags[i] != -1) {
                     this.offscreenGraphics.drawImage(flagImages[this.lineupFlags[i]], 76, 50 * (i - 8) + 23, 0);
                  }
               }

               for(int i = 12; i < 14; ++i) {
                  if (this.lineupFlags[i] != -1) {
                     this.offscreenGraphics.drawImage(flagImages[this.lineupFlags[i]], 116, 100 * (i - 12) + 47, 0);
                  }
               }

               if (this.lineupFlags[14] != -1) {
                  this.offscreenGraphics.drawImage(flagImages[this.lineupFlags[14]], 152, 99, 0);
               }
               break;
            case 2:
               this.offscreenGraphics.setFont(this.smallFont);
               this.offscreenGraphics.setColor(10712339);

               for(int i = 0; i < 8; ++i) {
                  if (this.lineupFlags[i] != -1) {
                     this.offscreenGraphics.drawImage(flagImages[this.lineupFlags[i]], 3, i * 15 + 5, 0);
                     if (i != 0) {
                        if (playerVariant == 0) {
                           this.offscreenGraphics.drawString(variantANames[this.lineupIndices[i]], 21, 7 + i * 15, 0);
                        } else {
                           this.offscreenGraphics.drawString(variantBNames[this.lineupIndices[i]], 21, 7 + i * 15, 0);
                        }
                     } else {
                        this.offscreenGraphics.drawString(playerName, 21, 7, 0);
                     }
                  }
               }

               for(int i = 8; i < 12; ++i) {
                  if (this.lineupFlags[i] != -1) {
                     this.offscreenGraphics.drawImage(flagImages[this.lineupFlags[i]], 57, 30 * (i - 8) + 13, 0);
                  }
               }

               for(int i = 12; i < 14; ++i) {
                  if (this.lineupFlags[i] != -1) {
                     this.offscreenGraphics.drawImage(flagImages[this.lineupFlags[i]], 84, 60 * (i - 12) + 28, 0);
                  }
               }

               if (this.lineupFlags[14] != -1) {
                  this.offscreenGraphics.drawImage(flagImages[this.lineupFlags[14]], 109, 58, 0);
               }
               break;
            case 4:
               for(int i = 0; i < 8; ++i) {
                  if (this.lineupFlags[i] != -1) {
                     String name;
                     if (i == 0) {
                        name = playerName;
                     } else if (playerVariant == 0) {
                        name = variantANames[this.lineupIndices[i]];
                     } else {
                        name = variantBNames[this.lineupIndices[i]];
                     }

                     this.offscreenGraphics.setClip(4, 6 + i * 7, 24, 5);
                     BitmapFont.drawString(this.offscreenGraphics, name, 4, 6 + i * 7, 0, false);
                  }
               }

               for(int i = 8; i < 12; ++i) {
                  if (this.lineupFlags[i] != -1) {
                     String name;
                     if (i == 8) {
                        name = playerName;
                     } else if (playerVariant == 0) {
                        name = variantANames[this.lineupIndices[i]];
                     } else {
                        name = variantBNames[this.lineupIndices[i]];
                     }

                     this.offscreenGraphics.setClip(28, 10 + 14 * (i - 8), 24, 5);
                     BitmapFont.drawString(this.offscreenGraphics, name, 28, 10 + 14 * (i - 8), 0, false);
                  }
               }

               for(int i = 12; i < 14; ++i) {
                  if (this.lineupFlags[i] != -1) {
                     String name;
                     if (i == 12) {
                        name = playerName;
                     } else if (playerVariant == 0) {
                        name = variantANames[this.lineupIndices[i]];
                     } else {
                        name = variantBNames[this.lineupIndices[i]];
                     }

                     this.offscreenGraphics.setClip(52, 17 + 28 * (i - 12), 24, 5);
                     BitmapFont.drawString(this.offscreenGraphics, name, 52, 17 + 28 * (i - 12), 0, false);
                  }
               }

               if (this.lineupFlags[14] != -1) {
                  this.offscreenGraphics.setClip(76, 32, 24, 5);
                  BitmapFont.drawString(this.offscreenGraphics, playerName, 76, 32, 0, false);
               }
               break;
            default:
               break;
            }
            break;
         case 16: {
            this.offscreenGraphics.setClip(0, 0, viewWidth, viewHeight);
            this.offscreenGraphics.setColor(16302690);
            this.offscreenGraphics.fillRect(0, 0, viewWidth, viewHeight);
            this.offscreenGraphics.setColor(11025168);
            this.offscreenGraphics.drawRoundRect(5, 5, viewWidth - 10, viewHeight - 10, 10, 10);
            // Both figures stand on baseY; the serve images' width and height size the selection
            // rectangle.
            int halfWidth = this.serviceImagesPlain[1].getWidth() / 2;
            int frameHeight = this.serviceImagesPlain[2].getHeight() + 1;
            int baseY = 2 * viewHeight / 3;
            switch(sizeClass) {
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

            Graphics g = this.offscreenGraphics;
            if (this.serviceImagesPlain != null) {
               g.drawImage(this.serviceImagesPlain[playerAnimFrameA / 2 % 3], viewWidth / 3 - this.serviceImagesPlain[playerAnimFrameA / 2 % 3].getWidth() / 2, baseY - this.serviceImagesPlain[playerAnimFrameA / 2 % 3].getHeight(), 0);
            }

            if (this.serviceImagesFlipped != null) {
               g.drawImage(this.serviceImagesFlipped[playerAnimFrameB / 2 % 3], 2 * viewWidth / 3 - this.serviceImagesFlipped[playerAnimFrameB / 2 % 3].getWidth() / 2, baseY - this.serviceImagesFlipped[playerAnimFrameB / 2 % 3].getHeight(), 0);
            }

            this.offscreenGraphics.setColor(14827043);
            switch(playerVariant) {
            case 0:
               this.offscreenGraphics.drawRect(viewWidth / 3 - halfWidth, baseY - frameHeight, halfWidth * 2, frameHeight);
               // The chosen figure animates once: its counter stops at 6, and 6 / 2 % 3 = 0, so it
               // rests on the first image while the other figure is held at 0.
               if (playerAnimFrameA < 6) {
                  ++playerAnimFrameA;
               }

               playerAnimFrameB = 0;
               break;
            case 1:
               this.offscreenGraphics.drawRect(2 * viewWidth / 3 - halfWidth, baseY - frameHeight, halfWidth * 2, frameHeight);
               if (playerAnimFrameB < 6) {
                  ++playerAnimFrameB;
               }

               playerAnimFrameA = 0;
               break;
            default:
               break;
            }

            this.offscreenGraphics.setFont(this.font);
            this.drawSpriteStrip(this.offscreenGraphics, 0, -5);
            if (sizeClass == 4) {
               this.offscreenGraphics.setColor(15049014);
               this.offscreenGraphics.fillRect(0, viewHeight / 8 - 3, viewWidth, 11);
               BitmapFont.drawString(this.offscreenGraphics, Texts.choosePlayer, viewWidth / 2 - (Texts.choosePlayer.length() << 1), viewHeight / 8, 0, false);
               break;
            }

            this.offscreenGraphics.setColor(15049014);
            this.offscreenGraphics.fillRect(0, viewHeight / 4 - 4, viewWidth, this.font.getHeight() + 8);
            this.offscreenGraphics.setColor(14827043);
            this.offscreenGraphics.drawString(Texts.choosePlayer, viewWidth / 2, viewHeight / 4, Graphics.TOP | Graphics.HCENTER);
            break;
         }
         default:
            break;
         }

         graphics.setColor(16777215);
         graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
         // Centres the view on the real canvas by half the spare width and height.
         graphics.translate(offsetX / 2, offsetY / 2);
         graphics.drawImage(this.offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      } catch (Exception e) {
      }
   }

   /**
    * Plans the opponent's shot, and also the opponent's serve, as trajectoryLength + 1 points in
    * 1/10 pixels. The path runs straight along the ground from (startX, startY) to a landing
    * point, and startHeight is the starting height above ground. The height follows a parabola that
    * reaches endHeight on the step where the ground path crosses the net line.
    */
   private void planOpponentShot(int startX, int startY, int startHeight) {
      try {
         int endHeight;
         if (sizeClass == 2) {
            endHeight = 300;
         } else if (sizeClass == 4) {
            endHeight = 200;
         } else {
            endHeight = 500;
         }

         int landX;
         int landY;
         if (state == 3) {
            // nextInt() % 100 spans -99 to 99, so negative rolls always pass; with skillThreshold
            // 40 the test passes about 70% of the time.
            if (this.random.nextInt() % 100 < this.skillThreshold) {
               // Aims at the side away from the player: on 176x208 (courtBounds 40 to 1700,
               // physics[5] 260) a player at 400 gets landX 1440 on a good roll and 1180
               // otherwise.
               if (playerX < (this.courtBounds[0] + this.courtBounds[1]) / 2) {
                  landX = this.courtBounds[1] - this.physics[5];
               } else {
                  landX = this.courtBounds[0] + this.physics[5];
               }
            } else if (playerX < (this.courtBounds[0] + this.courtBounds[1]) / 2) {
               landX = this.courtBounds[1] - 2 * this.physics[5];
            } else {
               landX = this.courtBounds[0] + 2 * this.physics[5];
            }

            // A player closer to the net than the midpoint between net and back line gets a deep
            // shot to opponentShotY[0] + tuning[6], with an arc 6/5 higher.
            if (this.random.nextInt() % 100 < this.skillThreshold && playerY <= (this.courtBounds[5] + this.courtBounds[3]) / 2) {
               landY = this.opponentShotY[0] + this.tuning[6];
               endHeight = endHeight * 6 / 5;
            } else {
               landY = this.opponentShotY[0] + Math.abs(this.random.nextInt()) % this.tuning[6];
            }
         } else {
            // Serve: the landing X base depends on the opponent's service side, plus a random
            // spread below tuning[1].
            if (matchSide == 2) {
               landX = this.opponentShotX[1] + Math.abs(this.random.nextInt()) % this.tuning[1];
            } else {
               landX = this.opponentShotX[2] + Math.abs(this.random.nextInt()) % this.tuning[1];
            }

            landY = this.opponentShotY[1] + Math.abs(this.random.nextInt()) % this.tuning[7];
         }

         shotIndex = 0;
         int length = distance(startX, startY, landX, landY);
         // The step grows by 4 per rally count; on 176x208 at rallyCount 4 it is 25 + 16 = 41
         // tenths, so a 794-unit path gets 19 points. Paths of 2 points or fewer are stretched to
         // 10.
         int step = this.tuning[2] + 4 * rallyCount;
         trajectoryLength = length / step;
         if (trajectoryLength <= 2) {
            trajectoryLength = 10;
         }

         shotIndex = 0;
         int stepX = step * (landX - startX) / length;
         int stepY = step * (landY - startY) / length;
         // apexStep is the point where the ground line reaches the net's y, from the ratio of net
         // distance to full Y travel: with 16 points, netStepY 20 and stepY 37 it is 16 * 20 / 37
         // = 8.
         int netStepY = step * (this.courtBounds[5] - startY) / length;
         int apexStep = trajectoryLength * netStepY / stepY;
         if (apexStep <= 1) {
            apexStep = 2;
         }

         int currentEnd = endHeight;
         int steps = trajectoryLength;
         // height follows a parabola through the start, the apex step and the landing step
         for(int i = 0; i <= trajectoryLength; ++i) {
            // On the last point t wraps to 0 and startHeight is zeroed. The final entry therefore
            // has height 0, and the shuttle lands exactly on the ground.
            int t = i % trajectoryLength;
            if (i == trajectoryLength) {
               startHeight = 0;
               currentEnd = endHeight;
               apexStep = steps / 2;
            }

            // slopeA and slopeB fix the parabola through (0, startHeight), (apexStep, currentEnd)
            // and (steps, 0). Integer division truncates both slopes, so heights between those
            // three points are approximate.
            int slopeA = (currentEnd - startHeight) / apexStep;
            int slopeB = (0 - startHeight) / steps;
            int height = startHeight + ((slopeA - slopeB) * t * t + (apexStep * slopeB - steps * slopeA) * t) / (apexStep - steps);
            // Points are stored in whole pixels: x, the drawn y (ground minus height) and the
            // shadow's ground y.
            int screenX = startX + stepX * i;
            int groundY = startY + stepY * i;
            int screenY = groundY - height;
            trajectory[i][1] = screenY / 10;
            trajectory[i][0] = screenX / 10;
            trajectoryGround[i] = groundY / 10;
         }
      } catch (Exception e) {
      }
   }

   /**
    * Plans the player's shot, including the player's serve, toward the opponent. The path is built
    * the same way as in planOpponentShot, and the opponent is then sent toward the landing point.
    * startHeight is the starting height above ground.
    */
   private void planPlayerShot(int startX, int startY, int startHeight) {
      int rangeX = 0;
      int landX;
      int landY;
      if (state == 3) {
         // Once rallyCount reaches physics[2], the depth is fixed at shotDepths[0]. Before that it
         // varies by up to physics[1].
         if (rallyCount >= this.physics[2]) {
            landY = this.shotDepths[0];
         } else {
            landY = this.shotDepths[0] + Math.abs(this.random.nextInt()) % this.physics[1];
         }

         // Direction targets in pixels: types 0 and 2 land within 4 pixels inside shotRanges[0] or
         // [2]; type 1 varies by up to the centre-to-left gap either way, such as 88 plus or minus
         // 38 on 176x208.
         switch(shotType) {
         case 0:
            rangeX = this.shotRanges[0] + Math.abs(this.random.nextInt()) % 5;
            break;
         case 1:
            rangeX = this.shotRanges[1] + this.random.nextInt() % (this.shotRanges[1] - this.shotRanges[0]);
            break;
         case 2:
            rangeX = this.shotRanges[2] - Math.abs(this.random.nextInt()) % 5;
            break;
         default:
            break;
         }

         landX = rangeX * 10;
      } else {
         // Serve: on 176x208 side 0 lands between 500 and 911 tenths across and side 1 between 880
         // and 1291, with depth fixed at shotDepths[1].
         if (matchSide == 0) {
            landX = this.shotRanges[3] + Math.abs(this.random.nextInt()) % this.physics[0];
         } else {
            landX = this.shotRanges[4] + Math.abs(this.random.nextInt()) % this.physics[0];
         }

         landY = this.shotDepths[1];
      }

      // Together with the increment in paint after a return, a player's hit can raise rallyCount
      // by two until physics[2] is reached.
      if (rallyCount <= this.physics[2]) {
         ++rallyCount;
      }

      int endHeight;
      if (sizeClass == 2) {
         endHeight = 300;
      } else if (sizeClass == 4) {
         endHeight = 250;
      } else {
         endHeight = 500;
      }

      shotIndex = 0;
      int length = distance(startX, startY, landX, landY);
      // Same step rule as the opponent's with physics[3]; the first serve on 176x208, at
      // rallyCount 4 after the increment, uses 25 + 16 = 41.
      int step = this.physics[3] + (rallyCount << 2);
      trajectoryLength = length / step;
      if (trajectoryLength <= 2) {
         // The minimum here is 4 steps, against 10 in planOpponentShot.
         trajectoryLength = 4;
      }

      shotIndex = 0;
      int stepX = step * (landX - startX) / length;
      int stepY = step * (landY - startY) / length;
      int netStepY = step * (this.courtBounds[5] - startY) / length;
      int apexStep = trajectoryLength * netStepY / stepY;
      if (apexStep <= 1) {
         apexStep = 2;
      }

      int currentEnd = endHeight;
      int steps = trajectoryLength;
      // Clearing the target and pendingHits here makes the block after the loop run for every
      // planned shot.
      pendingHits = 0;
      targetX = -1;
      targetY = -1;
      for(int i = 0; i <= trajectoryLength; ++i) {
         int t = i % trajectoryLength;
         if (i == trajectoryLength) {
            startHeight = 0;
            currentEnd = endHeight / 3;
            apexStep = steps / 2;
         }

         int slopeA = (currentEnd - startHeight) / apexStep;
         int slopeB = (0 - startHeight) / steps;
         int height = startHeight + ((slopeA - slopeB) * t * t + (apexStep * slopeB - steps * slopeA) * t) / (apexStep - steps);
         int screenX = startX + stepX * i;
         int groundY = startY + stepY * i;
         int screenY = groundY - height;
         trajectory[i][1] = screenY / 10;
         trajectory[i][0] = screenX / 10;
         trajectoryGround[i] = groundY / 10;
      }

      // send the opponent towards the landing point
      if (targetY == -1 && targetX == -1 && pendingHits == 0) {
         // The opponent runs to the landing point, rounded to whole pixels and scaled back to
         // tenths.
         targetX = trajectory[trajectoryLength][0] * 10;
         targetY = trajectoryGround[trajectoryLength] * 10;
         if (targetX != opponentX || targetY != opponentY) {
            // A roll above mistakeChance, for an opponent whose speed stat is over 50, halves the
            // run speed (opponentSpeedDivisor 2, integer division). speedStats is indexed by the
            // current opponent.
            if (this.random.nextInt() % 100 > this.mistakeChance && speedStats[this.selectedIndex] > 50) {
               this.opponentSpeedDivisor = 2;
            } else {
               this.opponentSpeedDivisor = 1;
            }

            int moveLength = distance(targetX, targetY, opponentX, opponentY);
            opponentDx = opponentSpeed / this.opponentSpeedDivisor * (targetX - opponentX) / moveLength;
            opponentDy = opponentSpeed / this.opponentSpeedDivisor * (targetY - opponentY) / moveLength;
            opponentFrame = 0;
         }

         // At least 3, since trajectoryLength is at least 4; a nonzero value lets the reach check
         // in paint return this shot.
         pendingHits = trajectoryLength - 1;
      }
   }

   /**
    * Draws the court, then the score row for the view size: BitmapFont labels on the smallest
    * view, smallFont labels on 128x128, and the glyph sheet with win badges otherwise.
    */
   private void drawHud(Graphics graphics) {
      drawBackground(graphics);
      if (sizeClass == 4) {
         String player = playerName;
         String playerPoints = String.valueOf(playerScore);
         String opponentPoints = String.valueOf(opponentScore);
         String opponent = opponentName;
         String playerWins = String.valueOf(playerGames);
         String opponentWins = String.valueOf(opponentGames);
         this.drawLabel(graphics, player, 17);
         this.drawLabel(graphics, playerPoints, 39);
         this.drawLabel(graphics, opponentPoints, 50);
         this.drawLabel(graphics, opponent, 62);
         this.drawLabel(graphics, playerWins, 8);
         this.drawLabel(graphics, opponentWins, 82);
      } else if (sizeClass != 2) {
         int x = viewWidth / 2;
         int y = this.hudY - this.hudScroll;
         int y2 = y + this.scrollDirection * this.glyphSheet.getHeight();
         int nameShift = 0;
         // Opponent names of four letters or fewer are shifted 6 pixels right.
         if (opponentName.length() <= 4) {
            nameShift = 6;
         }

         // Scores sit one glyph row below the names when scrollDirection is 1 and above them when
         // -1, and the pair moves up by hudScroll; drawBitmapText clips to the HUD strip, so one
         // row shows at a time.
         this.drawBitmapText(graphics, String.valueOf(opponentScore), x + 2 + 30, y2);
         this.drawBitmapText(graphics, opponentName, x + 2 + nameShift, y);
         this.drawBitmapText(graphics, String.valueOf(playerScore), 43, y2);
         this.drawBitmapText(graphics, playerName, 26, y);
         graphics.setClip(0, this.hudY, viewWidth, this.glyphSheet.getHeight());
         int badgeY = viewHeight - 3 * this.winImage.getHeight();

         // One badge per game won, up to gamesToWin, the player's at the left edge and the
         // opponent's at the right.
         for(int i = 0; i < gamesToWin; ++i) {
            if (i < playerGames) {
               graphics.drawImage(this.winImage, 5, badgeY + i * (this.winImage.getWidth() + 5) + 2, 0);
            }

            if (i < opponentGames) {
               graphics.drawImage(this.winImage, viewWidth - 5 - this.winImage.getWidth(), badgeY + i * (this.winImage.getWidth() + 5) + 2, 0);
            }
         }

         // The strip shows names at hudScroll 0 and scores at plus or minus the glyph height. From
         // 0 it rolls the scores up in; at the glyph height it jumps to minus that height, which
         // shows the same scores, and stops. A later point rolls names back in and then scores
         // again, pausing 10 ticks at each stop.
         if (this.hudScroll == this.glyphSheet.getHeight()) {
            this.hudScroll = -this.glyphSheet.getHeight();
            this.scrollDirection = -1;
            this.scoreScrolling = false;
         }

         if (this.hudScroll == 0) {
            this.scrollDirection = 1;
         }

         if (this.scoreScrolling) {
            if (this.hudScroll == 0 || this.hudScroll == -this.glyphSheet.getHeight()) {
               if (this.scrollTick != 10) {
                  ++this.scrollTick;
               } else {
                  this.scrollTick = 0;
                  ++this.hudScroll;
               }
            } else {
               ++this.hudScroll;
            }
         }
      } else {
         String playerWins = String.valueOf(playerGames);
         String opponentWins = String.valueOf(opponentGames);
         this.drawLabel(graphics, playerWins, viewWidth / 2 - 53);
         this.drawLabel(graphics, opponentWins, viewWidth / 2 + 47);
         String player = playerName;
         this.drawLabel(graphics, String.valueOf(playerScore), viewWidth / 2 - 16);
         this.drawLabel(graphics, player, viewWidth / 2 - 43);
         String opponentPoints = String.valueOf(opponentScore);
         String opponent = opponentName;
         this.drawLabel(graphics, opponentPoints, viewWidth / 2 + 3);
         this.drawLabel(graphics, opponent, viewWidth / 2 + 19);
      }

      graphics.setClip(0, 0, viewWidth, viewHeight);
   }

   /**
    * Centres the net and sits its bottom on the net line courtBounds[5] / 10, which is 93 pixels
    * on 176x208.
    */
   private void drawNet(Graphics g) {
      g.drawImage(this.netImage, viewWidth / 2 - this.netImage.getWidth() / 2, this.courtBounds[5] / 10 - this.netImage.getHeight(), Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws the player with the image's bottom centre at the feet (playerX / 10, playerY / 10).
    * Running poses alternate two images and advance poseFrame themselves; swing poses step through
    * three images every 2 frames; poses 7 and 8 alternate images 1 and 2 every 3 frames. A pose
    * with no case draws nothing.
    */
   private void drawPlayerSprite(Graphics g) {
      switch(playerPose) {
      case 0:
         g.drawImage(this.standImageP1, playerX / 10 - this.standImageP1.getWidth() / 2, playerY / 10 - this.standImageP1.getHeight(), 0);
         return;
      case 1:
         g.drawImage(this.leftImagesP1[poseFrame % 2], playerX / 10 - this.leftImagesP1[poseFrame % 2].getWidth() / 2, playerY / 10 - this.leftImagesP1[poseFrame % 2].getHeight(), 0);
         ++poseFrame;
         return;
      case 2:
         g.drawImage(this.rightImagesP1[poseFrame % 2], playerX / 10 - this.rightImagesP1[poseFrame % 2].getWidth() / 2, playerY / 10 - this.rightImagesP1[poseFrame % 2].getHeight(), 0);
         ++poseFrame;
         return;
      case 3:
         g.drawImage(this.backImagesP1[poseFrame / 2 % 3], playerX / 10 - this.backImagesP1[poseFrame / 2 % 3].getWidth() / 2, playerY / 10 - this.backImagesP1[poseFrame / 2 % 3].getHeight(), 0);
         return;
      case 4:
         g.drawImage(this.forwardImagesP1[poseFrame / 2 % 3], playerX / 10 - this.forwardImagesP1[poseFrame / 2 % 3].getWidth() / 2, playerY / 10 - this.forwardImagesP1[poseFrame / 2 % 3].getHeight(), 0);
         return;
      case 5:
         g.drawImage(this.serviceImagesP1[poseFrame / 2 % 3], playerX / 10 - this.serviceImagesP1[poseFrame / 2 % 3].getWidth() / 2, playerY / 10 - this.serviceImagesP1[poseFrame / 2 % 3].getHeight(), 0);
         return;
      case 7:
         g.drawImage(this.backImagesP1[1 + poseFrame / 3 % 2], playerX / 10 - this.backImagesP1[1 + poseFrame / 3 % 2].getWidth() / 2, playerY / 10 - this.backImagesP1[1 + poseFrame / 3 % 2].getHeight(), 0);
         return;
      case 8:
         g.drawImage(this.forwardImagesP1[1 + poseFrame / 3 % 2], playerX / 10 - this.forwardImagesP1[1 + poseFrame / 3 % 2].getWidth() / 2, playerY / 10 - this.forwardImagesP1[1 + poseFrame / 3 % 2].getHeight(), 0);
         return;
      case 11:
         g.drawImage(this.smashImagesP1[poseFrame / 2 % 3], playerX / 10 - this.smashImagesP1[poseFrame / 2 % 3].getWidth() / 2, playerY / 10 - this.smashImagesP1[poseFrame / 2 % 3].getHeight(), 0);
         break;
      default:
         break;
      }

   }

   /**
    * Same bottom-centre anchoring as the player. Pose 1 draws the right images and pose 2 the left
    * ones; return poses 3 and 4 change image on every call and advance opponentFrame here.
    */
   private void drawOpponentSprite(Graphics g) {
      switch(opponentPose) {
      case 0:
         g.drawImage(this.standImageP2, opponentX / 10 - this.standImageP2.getWidth() / 2, opponentY / 10 - this.standImageP2.getHeight(), 0);
         return;
      case 1:
         g.drawImage(this.rightImagesP2[opponentFrame % 2], opponentX / 10 - this.rightImagesP2[opponentFrame % 2].getWidth() / 2, opponentY / 10 - this.rightImagesP2[opponentFrame % 2].getHeight(), 0);
         ++opponentFrame;
         return;
      case 2:
         g.drawImage(this.leftImagesP2[opponentFrame % 2], opponentX / 10 - this.leftImagesP2[opponentFrame % 2].getWidth() / 2, opponentY / 10 - this.leftImagesP2[opponentFrame % 2].getHeight(), 0);
         ++opponentFrame;
         return;
      case 3:
         g.drawImage(this.backImagesP2[opponentFrame % 3], opponentX / 10 - this.backImagesP2[opponentFrame % 3].getWidth() / 2, opponentY / 10 - this.backImagesP2[opponentFrame % 3].getHeight(), 0);
         ++opponentFrame;
         return;
      case 4:
         g.drawImage(this.forwardImagesP2[opponentFrame % 3], opponentX / 10 - this.forwardImagesP2[opponentFrame % 3].getWidth() / 2, opponentY / 10 - this.forwardImagesP2[opponentFrame % 3].getHeight(), 0);
         ++opponentFrame;
         return;
      case 5:
         g.drawImage(this.serviceImagesP2[opponentFrame / 2 % 3], opponentX / 10 - this.serviceImagesP2[opponentFrame / 2 % 3].getWidth() / 2, opponentY / 10 - this.serviceImagesP2[opponentFrame / 2 % 3].getHeight(), 0);
         return;
      case 6:
         g.drawImage(this.sideImagesP2[opponentFrame / 2 % 3], opponentX / 10 - this.sideImagesP2[opponentFrame / 2 % 3].getWidth() / 2, opponentY / 10 - this.sideImagesP2[opponentFrame / 2 % 3].getHeight(), 0);
         break;
      default:
         break;
      }

   }

   /**
    * Draws the shuttle at the current step, then advances it. The spin frames cycle through the
    * nine images in flight and hold still at the landing point. Reaching the last step with no
    * point pending ends the rally: pointState 5, a random message 0-3, and shuttleOnLeft from the
    * half it landed in.
    */
   private void drawShuttle(Graphics g) {
      // Only points 0..trajectoryLength are drawn, and the ground shadow only while the rally is
      // live.
      if (shotIndex <= trajectoryLength) {
         if (pointState == 0) {
            // shadow on the ground
            if (sizeClass == 1) {
               g.setColor(0);
               g.fillArc(trajectory[shotIndex][0], trajectoryGround[shotIndex], 4, 3, 0, 360);
            } else if (sizeClass == 2) {
               g.setColor(0);
               g.fillRoundRect(trajectory[shotIndex][0], trajectoryGround[shotIndex], 2, 2, 1, 1);
            } else if (sizeClass == 4) {
               g.setColor(0);
               g.fillRoundRect(trajectory[shotIndex][0], trajectoryGround[shotIndex], 2, 1, 1, 1);
            }
         }

         int frame;
         if (shotIndex != trajectoryLength) {
            // The spin counter advances only in flight, so the landed shuttle keeps its last
            // frame.
            frame = this.shuttleFrame++ % 9;
         } else {
            frame = this.shuttleFrame % 9;
         }

         g.drawImage(this.shuttlecockImages[frame], trajectory[shotIndex][0], trajectory[shotIndex][1], 0);
      }

      if (shotIndex < trajectoryLength) {
         ++shotIndex;
         return;
      }

      // tossState 0 lets the next serve start; the scoring code in paint then decides the point
      // from lastHitter.
      if (pointState == 0) {
         tossState = 0;
         pointState = 5;
         this.commentIndex = Math.abs(this.random.nextInt() % 4);
         messageTimer = 0;
         // Places the point banner on the side where the shuttle landed.
         if (trajectory[shotIndex][0] < viewWidth / 2) {
            this.shuttleOnLeft = true;
            return;
         }

         this.shuttleOnLeft = false;
      }

   }

   /**
    * Speech bubble with a fixed cycle. It grows over 10 calls, holds for 3, turns round on 1,
    * shrinks over 10, then clears bannerShown: 25 calls in all. Its size scales with bannerScale /
    * 10; a 60-pixel bubble is 24 wide at slide 4. Direction 0 puts the tail at the anchor with the
    * bubble to its right; direction 1 mirrors it. The text appears only at full size.
    */
   private void drawBanner(Graphics g, String text, int anchorX, int anchorY, int bubbleWidth, int bubbleHeight, int tailLength, int direction) {
      // Worked example: bubbleWidth 60 at bannerScale 4 gives width 24, and the tail of length 10
      // becomes 4 pixels.
      int width = this.bannerScale * bubbleWidth / 10;
      int height = this.bannerScale * bubbleHeight / 10;
      int tail = this.bannerScale * tailLength / 10;
      switch(direction) {
      case 0:
         g.setColor(16777215);
         g.fillRoundRect(anchorX, anchorY - height - tail, width, height, 10, 10);
         g.setColor(0);
         g.drawRoundRect(anchorX - 1, anchorY - height - tail - 1, width + 1, height + 1, 10, 10);
         g.setColor(16777215);

         // The tail is filled with horizontal lines in the bubble colour forming a triangle, then
         // outlined with two edges from the anchor.
         for(int i = 0; i <= tail; ++i) {
            g.drawLine(anchorX + i, anchorY - i, anchorX + i * 2, anchorY - i);
         }

         g.setColor(0);
         g.drawLine(anchorX, anchorY, anchorX + tail, anchorY - tail);
         g.drawLine(anchorX, anchorY, anchorX + tail * 2, anchorY - tail);
         break;
      case 1:
         g.setColor(16777215);
         g.fillRoundRect(anchorX - width, anchorY - height - tail, width, height, 10, 10);
         g.setColor(0);
         g.drawRoundRect(anchorX - width - 1, anchorY - height - tail - 1, width + 1, height + 1, 10, 10);
         g.setColor(16777215);

         for(int i = 0; i <= tail; ++i) {
            g.drawLine(anchorX - i, anchorY - i, anchorX - i * 2, anchorY - i);
         }

         g.setColor(0);
         g.drawLine(anchorX, anchorY, anchorX - tail, anchorY - tail);
         g.drawLine(anchorX, anchorY, anchorX - tail * 2, anchorY - tail);
         break;
      default:
         break;
      }

      g.setColor(this.bannerColor);
      g.setFont(this.smallFont);
      // Text shows on five calls, each entered at scale 10: the three hold calls, the turn call
      // and the first shrink call.
      if (this.bannerScale == 10) {
         if (direction == 0) {
            // The text's top sits 10 plus one and a half font heights above the anchor, centring
            // the one line in the two-line bubble.
            g.drawString(text, anchorX + 4, anchorY - 10 - 3 * this.smallFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
         } else {
            g.drawString(text, anchorX - 4 - this.smallFont.stringWidth(text), anchorY - 10 - 3 * this.smallFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
         }
      }

      // grow, hold, shrink
      if (this.bannerScale < 10 && this.bannerDirection == 1) {
         ++this.bannerScale;
         return;
      }

      if (this.bannerScale == 10 && this.bannerDirection == 1 && this.bannerHold < 3) {
         ++this.bannerHold;
         return;
      }

      if (this.bannerHold == 3) {
         this.bannerDirection = -1;
         this.bannerHold = 0;
         return;
      }

      if (this.bannerScale > 0 && this.bannerDirection == -1) {
         --this.bannerScale;
         return;
      }

      this.bannerShown = false;
   }

   /**
    * Adds the time since pauseStartTime; called when key 0 resumes.
    */
   public final void addPausedTime() {
      this.pausedDuration += System.currentTimeMillis() - this.pauseStartTime;
   }

   /**
    * Sets held-key flags for the current state; run() and paint() consume them.
    */
   public final void keyPressed(int keyCode) {
      // Kept in a field so the branches below and keyReleased compare the same game action.
      this.gameAction = this.getGameAction(keyCode);
      // On the splash any key is ignored until loadProgress reaches exactly 35; then game.display
      // shows game.mainMenu, the state becomes 0 and the splash image is dropped.
      if (state == 9) {
         if (35 == this.loadProgress) {
            this.game.display.setCurrent(this.game.mainMenu);
            state = 0;
            this.splashImage = null;
         }

         return;
      }

      if (state == 2) {
         return;
      }

      if (state == 0 && !this.paused) {
         return;
      }

      switch(state) {
      case 1:
         if (keyCode == Canvas.KEY_NUM1) {
            this.key1Held = true;
         }

         if (keyCode == Canvas.KEY_NUM5 || this.gameAction == Canvas.FIRE) {
            this.fireHeld = true;
         }

         if (keyCode == Canvas.KEY_NUM3) {
            this.key3Held = true;
         }

         if (keyCode == Canvas.KEY_NUM4 || this.gameAction == Canvas.LEFT) {
            this.leftHeld = true;
         }

         if (keyCode == Canvas.KEY_NUM6 || this.gameAction == Canvas.RIGHT) {
            this.rightHeld = true;
         }

         // In state 1 a swing key also arms the serve, but only before the toss starts (shotIndex
         // 0); a press during the toss clears serveReady instead.
         if (this.key1Held || this.fireHeld || this.key3Held) {
            this.swingPending = true;
            if (shotIndex != 0) {
               this.serveReady = false;
            } else {
               this.serveLatched = false;
               this.serveReady = true;
            }
         }
         break;
      case 3:
         // A key ends the comment shown after a point.
         if (pointState == 6) {
            messageTimer = 10;
         }

         if (keyCode == Canvas.KEY_NUM1) {
            this.key1Held = true;
         }

         if (keyCode == Canvas.KEY_NUM5 || this.gameAction == Canvas.FIRE) {
            this.fireHeld = true;
         }

         if (keyCode == Canvas.KEY_NUM3) {
            this.key3Held = true;
         }

         if (this.key1Held || this.fireHeld || this.key3Held) {
            this.swingPending = true;
         }

         if (keyCode == Canvas.KEY_NUM4 || this.gameAction == Canvas.LEFT) {
            this.leftHeld = true;
         }

         if (keyCode == Canvas.KEY_NUM6 || this.gameAction == Canvas.RIGHT) {
            this.rightHeld = true;
         }

         if (keyCode == Canvas.KEY_NUM2 || this.gameAction == Canvas.UP) {
            this.upHeld = true;
         }

         if (keyCode == Canvas.KEY_NUM8 || this.gameAction == Canvas.DOWN) {
            this.downHeld = true;
         }

         if (keyCode == Canvas.KEY_NUM7) {
            this.key7Held = true;
         }

         if (keyCode == Canvas.KEY_NUM9) {
            this.key9Held = true;
         }

         // A key pressed while standing restarts the run cycle from its first image.
         if (playerPose == 0) {
            poseFrame = 0;
         }
         break;
      case 6:
         messageTimer = 10;
         break;
      case 10:
         if (keyCode == Canvas.KEY_NUM5 || this.gameAction == Canvas.FIRE) {
            this.fireHeld = true;
         }

         if (keyCode == Canvas.KEY_NUM4 || this.gameAction == Canvas.LEFT) {
            this.leftHeld = true;
         }

         if (keyCode == Canvas.KEY_NUM6 || this.gameAction == Canvas.RIGHT) {
            this.rightHeld = true;
         }
         break;
      case 11:
         if (keyCode == Canvas.KEY_NUM5 || this.gameAction == Canvas.FIRE) {
            this.fireHeld = true;
         }

         if (keyCode == Canvas.KEY_NUM4 || this.gameAction == Canvas.LEFT) {
            this.leftHeld = true;
         }

         if (keyCode == Canvas.KEY_NUM6 || this.gameAction == Canvas.RIGHT) {
            this.rightHeld = true;
         }
         break;
      case 13:
         // The flag cursor moves by game action only, wrapping at both ends: left from 0 goes to
         // flagCount - 1.
         if (this.gameAction == Canvas.LEFT) {
            if (--flagCursor < 0) {
               flagCursor += flagCount;
            }
         } else if (this.gameAction == Canvas.RIGHT) {
            if (++flagCursor > flagCount - 1) {
               flagCursor -= flagCount;
            }
         } else if (this.gameAction == Canvas.FIRE) {
            selectedFlag = flagCursor;
            playerFlag = flagImages[flagCursor];
            if (!tournamentMode) {
               state = 10;
               this.loadCharacters();
               this.selectedIndex = 0;
            } else {
               state = 10;
               this.loadCharacters();

               // New bracket: all 15 slots empty, the player in slot 0 as character 0, and slots
               // 1-7 holding character i with a random flag; the unsigned shift keeps the roll
               // non-negative before the modulo, and flags may repeat.
               for(int i = 0; i < 15; ++i) {
                  this.lineupFlags[i] = -1;
                  this.lineupIndices[i] = -1;
               }

               this.lineupFlags[0] = selectedFlag;
               this.lineupIndices[0] = 0;

               for(int i = 1; i < 8; ++i) {
                  this.lineupFlags[i] = (this.random.nextInt() >>> 1) % flagCount;
                  this.lineupIndices[i] = i;
               }

               // Slot 1 is the first opponent, so selectedIndex 1 picks its stats and name.
               opponentFlag = flagImages[this.lineupFlags[1]];
               this.selectedIndex = 1;
            }
         }
         break;
      case 15:
         if (keyCode == Canvas.KEY_NUM5 || this.gameAction == Canvas.FIRE) {
            this.fireHeld = true;
         }
         break;
      case 16:
         if (keyCode == Canvas.KEY_NUM5 || this.gameAction == Canvas.FIRE) {
            this.fireHeld = true;
         }

         if (keyCode == Canvas.KEY_NUM4 || this.gameAction == Canvas.LEFT) {
            this.leftHeld = true;
         }

         if (keyCode == Canvas.KEY_NUM6 || this.gameAction == Canvas.RIGHT) {
            this.rightHeld = true;
         }
         break;
      default:
         break;
      }
   }

   public final void keyRepeated(int keyCode) {
   }

   /**
    * Any release drops a running pose (0-2 become 0) and resets poseFrame for running or in state
    * 1, then clears the matching held flags.
    */
   public final void keyReleased(int keyCode) {
      this.gameAction = this.getGameAction(keyCode);
      if (playerPose <= 2) {
         playerPose = 0;
      }

      if (playerPose == 1 || playerPose == 2 || state == 1) {
         poseFrame = 0;
      }

      if (keyCode == Canvas.KEY_NUM1) {
         this.key1Held = false;
      }

      // The set-up screens (state 10 and up) clear fire when they act on it, so a tap shorter
      // than a tick still counts there.
      if ((keyCode == Canvas.KEY_NUM5 || this.gameAction == Canvas.FIRE) && state < 10) {
         this.fireHeld = false;
      }

      if (keyCode == Canvas.KEY_NUM3) {
         this.key3Held = false;
      }

      if (keyCode == Canvas.KEY_NUM4 || this.gameAction == Canvas.LEFT) {
         this.leftHeld = false;
      }

      if (keyCode == Canvas.KEY_NUM6 || this.gameAction == Canvas.RIGHT) {
         this.rightHeld = false;
      }

      if (keyCode == Canvas.KEY_NUM2 || this.gameAction == Canvas.UP) {
         this.upHeld = false;
      }

      if (keyCode == Canvas.KEY_NUM8 || this.gameAction == Canvas.DOWN) {
         this.downHeld = false;
      }

      if (keyCode == Canvas.KEY_NUM7) {
         this.key7Held = false;
      }

      if (keyCode == Canvas.KEY_NUM9) {
         this.key9Held = false;
      }

      if (keyCode == Canvas.KEY_NUM4 || this.gameAction == Canvas.LEFT) {
         this.leftHeld = false;
      }

      if (keyCode == Canvas.KEY_NUM6 || this.gameAction == Canvas.RIGHT) {
         this.rightHeld = false;
      }

      // key '0' toggles pause
      if (keyCode == Canvas.KEY_NUM0) {
         // Acts on release in any state: the first press saves the state and shows state 4, and
         // the next restores it and adds the pause length.
         if (this.paused) {
            this.paused = false;
            this.addPausedTime();
            state = this.savedState;
         } else {
            this.paused = true;
            this.pauseStartTime = System.currentTimeMillis();
            this.savedState = state;
            state = 4;
         }
      }

   }

   /**
    * Applies the step from steerPlayer while no swing runs, keeping a margin of one step (two
    * sideways) from the court edge. Left or 7 wins over up, which wins over right or 9, then down;
    * the sideways branches change only x and the up and down ones only y. A player already outside
    * courtBounds stops and stands, with no clamping.
    */
   private void movePlayer() {
      if (!this.swingPending && !this.hitPending) {
         if (!this.leftHeld && !this.key7Held) {
            if (this.upHeld) {
               if (playerY > this.courtBounds[2] + moveSpeed) {
                  playerY += playerDy;
               }

               playerPose = 1;
            } else if (!this.rightHeld && !this.key9Held) {
               if (this.downHeld) {
                  if (playerY < this.courtBounds[3] - moveSpeed) {
                     playerY += playerDy;
                  }

                  playerPose = 2;
               }
            } else {
               if (playerX < this.courtBounds[1] - moveSpeed * 2) {
                  playerX += playerDx;
               }

               playerPose = 2;
            }
         } else {
            if (playerX > this.courtBounds[0] + moveSpeed * 2) {
               playerX += playerDx;
            }

            playerPose = 1;
         }
      }

      if (playerX < this.courtBounds[0] || playerX > this.courtBounds[1] || playerY < this.courtBounds[2] || playerY > this.courtBounds[3]) {
         playerPose = 0;
         playerDx = 0;
         playerDy = 0;
      }

   }

   /**
    * Sets the per-frame step from held keys. Later checks win, so with several keys held the
    * priority is 9, down, 7, right, up, left. Sideways steps are twice the vertical step:
    * moveSpeed 35 gives 70 units (7 pixels) across and 35 down.
    */
   private void steerPlayer() {
      if (this.leftHeld && playerX >= this.courtBounds[0]) {
         playerDx = moveSpeed * -2;
         playerDy = 0;
      }

      if (this.upHeld && playerY >= this.courtBounds[2]) {
         playerDx = 0;
         playerDy = -moveSpeed;
      }

      if (this.rightHeld && playerX <= this.courtBounds[1]) {
         playerDx = moveSpeed * 2;
         playerDy = 0;
      }

      if (this.key7Held && playerX >= this.courtBounds[0] && playerY <= this.courtBounds[3]) {
         playerDx = moveSpeed * -2;
         playerDy = moveSpeed;
      }

      if (this.downHeld && playerY <= this.courtBounds[3]) {
         playerDx = 0;
         playerDy = moveSpeed;
      }

      if (this.key9Held && playerX <= this.courtBounds[1] && playerY <= this.courtBounds[3]) {
         playerDx = moveSpeed * 2;
         playerDy = moveSpeed;
      }

   }

   /**
    * Returns 0 for a forehand or backhand hit, 1 for a high hit and -1 when out of reach, setting
    * playerPose to match. A hit needs the shuttle's ground point on the player's side of the net
    * and at or above the feet line, and its height no more than the zone's reach.
    */
   private int checkRacketHit() {
      int reachX = 0;
      int minX = 0;
      int reachY = 0;
      int minY = 0;

      // 0 = forehand/backhand zone, 1 = smash zone
      for(int zone = 0; zone < 2; ++zone) {
         // Zone 0 box: within 3/4 of a backhand frame's width sideways and between 1/4 and 3/4 of
         // its height vertically. Zone 1 is tried only when zone 0 fails and uses half the smash
         // width and the full smash height.
         switch(zone) {
         case 0:
            reachX = 3 * this.backImagesP1[1].getWidth() / 4;
            reachY = 3 * this.backImagesP1[1].getHeight() / 4;
            minY = this.backImagesP1[1].getHeight() / 4;
            minX = 0;
            break;
         case 1:
            reachX = this.smashImagesP1[0].getWidth() / 2;
            reachY = this.smashImagesP1[1].getHeight();
            minY = 0;
            minX = this.backImagesP1[1].getWidth() / 4;
            break;
         default:
            break;
         }

         if (Math.abs(playerX / 10 - trajectory[shotIndex][0]) < reachX && Math.abs(playerY / 10 - trajectory[shotIndex][1]) < reachY
               && Math.abs(playerY / 10 - trajectory[shotIndex][1]) > minY && playerY / 10 >= trajectoryGround[shotIndex]
               && trajectoryGround[shotIndex] - trajectory[shotIndex][1] <= reachY && trajectoryGround[shotIndex] > this.courtBounds[5] / 10) {
            if (playerPose <= 2) {
               playerPose = 0;
            }

            if (playerPose == 1 || playerPose == 2 || state == 1) {
               poseFrame = 0;
            }

            // In zone 1 a shuttle within 2/3 of the reach height gets the backhand pose 3 instead
            // of the smash pose 11.
            if (zone != 0) {
               playerPose = 11;
               if (Math.abs(playerY / 10 - trajectory[shotIndex][1]) < reachY * 2 / 3) {
                  playerPose = 3;
               }

               return 1;
            }

            // In zone 0 minX is 0, so exactly one test below matches: pose 3 when the player is
            // right of or level with the shuttle, pose 4 when left of it.
            if (Math.abs(playerX / 10 - trajectory[shotIndex][0]) >= minX && playerX / 10 >= trajectory[shotIndex][0]) {
               playerPose = 3;
               return 0;
            }

            if (Math.abs(playerX / 10 - trajectory[shotIndex][0]) >= minX && playerX / 10 < trajectory[shotIndex][0]) {
               playerPose = 4;
               return 0;
            }
         }
      }

      // A shuttle at the player's height but more than a third of the view away sets bannerShown,
      // which allows the point banner.
      if (playerY / 10 >= trajectory[shotIndex][1] && Math.abs(playerY / 10 - trajectory[shotIndex][1]) < reachY && Math.abs(playerX / 10 - trajectory[shotIndex][0]) > viewWidth / 3) {
         this.bannerShown = true;
      }

      return -1;
   }

   // integer square root of the squared distance
   private static int distance(int x1, int y1, int x2, int y2) {
      // Bitwise integer square root that settles one bit of the root per pass. Starting at 1048576
      // (4 to the 10th) it covers squared distances below 4194304, so lengths up to 2047 units; dx
      // 300 and dy 400 give 250000 and return 500.
      int remainder = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
      int root = 0;

      for(int bit = 1048576; bit != 0; bit >>= 2) {
         int trial = root + bit;
         root >>= 1;
         if (trial <= remainder) {
            remainder -= trial;
            root += bit;
         }
      }

      return root;
   }

   /**
    * Puts both players at fixed serve spots in tenths for the view size: even matchSide has the
    * player serving from the right, odd from the left. On 176x208 side 0 places the player at
    * pixel (130, 130) and the opponent at (65, 60).
    */
   private static void placePlayersForServe() {
      lastHitter = 0;
      playerPose = 5;
      opponentPose = 0;
      if (sizeClass == 2) {
         playerY = 950;
         opponentY = 450;
         if (matchSide == 0) {
            playerX = 800;
            opponentX = 460;
            return;
         }

         playerX = 300;
         opponentX = 800;
         return;
      }

      if (sizeClass == 4) {
         playerY = 480;
         opponentY = 230;
         if (matchSide == 0) {
            playerX = 700;
            opponentX = 340;
            return;
         }

         playerX = 350;
         opponentX = 600;
         return;
      }

      if (sizeClass == 1) {
         playerY = 1300;
         opponentY = 600;
         if (matchSide == 0) {
            playerX = 1300;
            opponentX = 650;
            return;
         }

         playerX = 400;
         opponentX = 1100;
      }
   }

   /**
    * Same positions as placePlayersForServe, keyed on matchSide 2, with the opponent in the serve
    * pose. lastHitter 1 marks the shuttle as heading to the player.
    */
   private static void placePlayersForReceive() {
      lastHitter = 1;
      playerPose = 0;
      opponentPose = 5;
      if (sizeClass == 2) {
         playerY = 950;
         opponentY = 450;
         if (matchSide == 2) {
            playerX = 800;
            opponentX = 460;
            return;
         }

         playerX = 300;
         opponentX = 800;
         return;
      }

      if (sizeClass == 4) {
         playerY = 480;
         opponentY = 230;
         if (matchSide == 2) {
            playerX = 700;
            opponentX = 340;
            return;
         }

         playerX = 350;
         opponentX = 600;
         return;
      }

      if (sizeClass == 1) {
         playerY = 1300;
         opponentY = 600;
         if (matchSide == 2) {
            playerX = 1300;
            opponentX = 650;
            return;
         }

         playerX = 400;
         opponentX = 1100;
      }
   }

   /**
    * Loads the court tables for the view size, takes speed, miss chance and skill from the stats
    * at selectedIndex, and resets positions, poses, trajectory and banner counters, starting with
    * the player serving from side 0.
    */
   public final void setupMatch() {
      if (sizeClass == 2) {
         this.playerCourtX = new int[] {240, 630, 1040};
      } else if (sizeClass == 4) {
         this.playerCourtX = new int[] {180, 472, 780};
      } else if (sizeClass == 1) {
         this.playerCourtX = new int[] {330, 866, 1430};
      }

      matchSide = 0;
      if (sizeClass == 2) {
         this.shotRanges = new int[] {35, 64, 90, 360, 640};
      } else if (sizeClass == 4) {
         this.shotRanges = new int[] {26, 48, 68, 270, 480};
      } else if (sizeClass == 1) {
         this.shotRanges = new int[] {49, 88, 126, 500, 880};
      }

      if (sizeClass == 2) {
         this.shotDepths = new int[] {400, 470};
      } else if (sizeClass == 4) {
         this.shotDepths = new int[] {200, 230};
      } else if (sizeClass == 1) {
         this.shotDepths = new int[] {550, 680};
      }

      if (sizeClass == 2) {
         this.opponentShotX = new int[] {220, 640, 260};
      } else if (sizeClass == 4) {
         this.opponentShotX = new int[] {160, 480, 200};
      } else if (sizeClass == 1) {
         this.opponentShotX = new int[] {300, 880, 370};
      }

      if (sizeClass == 2) {
         this.opponentShotY = new int[] {760, 780};
      } else if (sizeClass == 4) {
         this.opponentShotY = new int[] {450, 450};
      } else if (sizeClass == 1) {
         this.opponentShotY = new int[] {1030, 1060};
      }

      if (sizeClass == 2) {
         this.aimPoints = new int[] {420, 640};
      } else if (sizeClass == 4) {
         this.aimPoints = new int[] {210, 480};
      } else if (sizeClass == 1) {
         this.aimPoints = new int[] {570, 880};
      }

      if (sizeClass == 2) {
         this.physics = new int[] {300, 120, 8, 15, 15, 200, 880};
      } else if (sizeClass == 4) {
         this.physics = new int[] {225, 20, 5, 4, 5, 120, 440};
      } else if (sizeClass == 1) {
         this.physics = new int[] {412, 200, 10, 25, 27, 260, 1180};
      }

      if (sizeClass == 2) {
         this.tuning = new int[] {830, 380, 15, 35, 200, 200, 280, 200};
      } else if (sizeClass == 4) {
         this.tuning = new int[] {580, 277, 4, 35, 200, 100, 60, 90};
      } else if (sizeClass == 1) {
         this.tuning = new int[] {1072, 508, 25, 55, 360, 180, 350, 280};
      }

      if (sizeClass == 2) {
         // On 176x208 an opponent with speed 90 runs 40 * 90 / 100 = 36 tenths per frame, one with
         // speed 35 runs 14.
         opponentSpeed = 30 * speedStats[this.selectedIndex] / 100;
         moveSpeed = 25;
      } else if (sizeClass == 4) {
         opponentSpeed = 35 * speedStats[this.selectedIndex] / 100;
         moveSpeed = 25;
      } else if (sizeClass == 1) {
         opponentSpeed = 40 * speedStats[this.selectedIndex] / 100;
         moveSpeed = 35;
      }

      if (sizeClass == 2) {
         this.courtBounds = new int[] {30, 1230, 750, 1080, 400, 700};
      } else if (sizeClass == 4) {
         this.courtBounds = new int[] {30, 930, 360, 550, 150, 350};
      } else if (sizeClass == 1) {
         // On 176x208 the player moves within x 40-1700 and y 980-1500; the opponent runs from y
         // 550 to the net line at 930.
         this.courtBounds = new int[] {40, 1700, 980, 1500, 550, 930};
      }

      this.mistakeChance = defenseStats[this.selectedIndex] / 2;
      this.skillThreshold = skillStats[this.selectedIndex];
      placePlayersForServe();
      playerPose = 0;
      opponentPose = 0;
      poseFrame = 0;
      opponentFrame = 0;
      targetX = 0;
      targetY = 0;
      shotType = 0;
      lastHitter = 0;
      tossState = 0;
      pointState = 0;
      // Scores reset only for a new match started from the court screen; the resume path in state
      // 12 keeps them.
      if (state == 11) {
         playerScore = 0;
         opponentScore = 0;
         playerGames = 0;
         opponentGames = 0;
      }

      gamesToWin = 2;
      playerDx = 0;
      playerDy = 0;
      opponentDx = 0;
      opponentDy = 0;
      shotIndex = 0;
      trajectoryLength = 0;
      pendingHits = 0;
      this.opponentSpeedDivisor = 1;
      this.bannerHold = 0;
      this.bannerCount = 0;
      this.bannerStep = 0;
      this.bannerScale = 0;
      this.bannerDirection = 1;
      this.scorePanelShown = false;
   }

   /**
    * Score text for the small views. The 128x128 view uses smallFont just above the bottom edge;
    * the smallest view uses BitmapFont in a 24x5 box 7 pixels from the bottom.
    */
   private void drawLabel(Graphics graphics, String text, int x) {
      if (sizeClass == 2) {
         graphics.setFont(this.smallFont);
         graphics.setColor(0);
         graphics.drawString(text, x, viewHeight - this.smallFont.getHeight() - 2, 0);
         return;
      }

      if (sizeClass == 4) {
         graphics.setClip(x, viewHeight - 7, 24, 5);
         BitmapFont.drawString(graphics, text, x, viewHeight - 7, 0, false);
      }

   }

   /**
    * An interrupt just ends the sleep early.
    */
   private static void sleepMillis(long value) {
      try {
         Thread.sleep(value);
      } catch (InterruptedException e) {
      }

   }

   /**
    * Draws text from the glyph sheet by clipping a window glyphWidth wide at x and sliding the
    * sheet left by glyphX. Letters sit at a 15-pixel pitch from 0 and digits from 390, most 13
    * wide, with narrow and wide letters setting their own width. Each character advances x by its
    * width plus 1, and the clip stays on the bottom HUD strip whatever y is.
    */
   private void drawBitmapText(Graphics g, String text, int x, int y) {
      int height = this.glyphSheet.getHeight();

      for(int index = 0; index < text.length(); ++index) {
         char character = text.charAt(index);
         this.glyphWidth = 13;
         switch(character) {
         case ' ':
            this.glyphX = 580;
            break;
         case '0':
            this.glyphX = 390;
            break;
         case '1':
            this.glyphWidth = 7;
            this.glyphX = 405;
            break;
         case '2':
            this.glyphX = 414;
            break;
         case '3':
            this.glyphX = 429;
            break;
         case '4':
            this.glyphX = 444;
            break;
         case '5':
            this.glyphX = 459;
            break;
         case '6':
            this.glyphX = 474;
            break;
         case '7':
            this.glyphX = 489;
            break;
         case '8':
            this.glyphX = 504;
            break;
         case '9':
            this.glyphX = 519;
            break;
         case 'A':
         case 'a':
            this.glyphX = 0;
            break;
         case 'B':
         case 'b':
            this.glyphX = 15;
            break;
         case 'C':
         case 'c':
            this.glyphX = 30;
            break;
         case 'D':
         case 'd':
            this.glyphX = 45;
            break;
         case 'E':
         case 'e':
            this.glyphX = 60;
            break;
         case 'F':
         case 'f':
            this.glyphX = 75;
            break;
         case 'G':
         case 'g':
            this.glyphX = 90;
            break;
         case 'H':
         case 'h':
            this.glyphX = 105;
            break;
         case 'I':
         case 'i':
            this.glyphWidth = 4;
            this.glyphX = 120;
            break;
         case 'J':
         case 'j':
            this.glyphX = 126;
            break;
         case 'K':
         case 'k':
            this.glyphX = 141;
            break;
         case 'L':
         case 'l':
            this.glyphWidth = 10;
            this.glyphX = 156;
            break;
         case 'M':
         case 'm':
            this.glyphWidth = 17;
            this.glyphX = 168;
            break;
         case 'N':
         case 'n':
            this.glyphX = 186;
            break;
         case 'O':
         case 'o':
            this.glyphX = 201;
            break;
         case 'P':
         case 'p':
            this.glyphX = 216;
            break;
         case 'Q':
         case 'q':
            this.glyphX = 231;
            break;
         case 'R':
         case 'r':
            this.glyphX = 246;
            break;
         case 'S':
         case 's':
            this.glyphX = 261;
            break;
         case 'T':
         case 't':
            this.glyphWidth = 10;
            this.glyphX = 276;
            break;
         case 'U':
         case 'u':
            this.glyphX = 288;
            break;
         case 'V':
         case 'v':
            this.glyphWidth = 16;
            this.glyphX = 303;
            break;
         case 'W':
         case 'w':
            this.glyphWidth = 16;
            this.glyphX = 321;
            break;
         case 'X':
         case 'x':
            this.glyphWidth = 16;
            this.glyphX = 339;
            break;
         case 'Y':
         case 'y':
            this.glyphWidth = 16;
            this.glyphX = 357;
            break;
         case 'Z':
         case 'z':
            this.glyphX = 375;
            break;
         default:
            break;
         }

         g.setClip(x, viewHeight - this.glyphSheet.getHeight(), this.glyphWidth, height - 2);
         g.drawImage(this.glyphSheet, x - this.glyphX, y, 0);
         x = x + this.glyphWidth + 1;
      }

   }

   /**
    * Opponent card: character frame, name, flag and three stat bars. A stat of 100 fills 70, 40 or
    * 30 pixels on the three view sizes; a stat of 90 is 63 pixels on 176x208. Solo play shows
    * character selectedIndex. A tournament shows frame roundIndex on playerVariant 1, or
    * roundIndex + 4 on playerVariant 0.
    */
   private void drawSelectScreen(Graphics g) {
      if (sizeClass == 1) {
         g.setColor(characterColors[this.selectedIndex]);
         g.setClip(0, 0, viewWidth, viewHeight);
         g.fillRect(0, 0, viewWidth, viewHeight);
         g.setClip(15, 15, characterFrameWidth, characterFrameHeight);
         int frame;
         if (!tournamentMode) {
            frame = this.selectedIndex;
         } else if (playerVariant == 1) {
            frame = this.roundIndex;
         } else {
            frame = this.roundIndex + 4;
         }

         // Slides the sheet left so the chosen frame lines up with the clip window.
         g.drawImage(this.characterSheet, 15 - frame * characterFrameWidth, 15, Graphics.TOP | Graphics.LEFT);
         g.setClip(0, 0, viewWidth, viewHeight);
         g.setColor(16777215);
         g.setFont(this.font);
         g.drawString(nameOf(this.selectedIndex), characterFrameWidth + 20, 40, Graphics.TOP | Graphics.LEFT);
         g.setColor(0);
         if (!tournamentMode) {
            g.drawString("Select Opponent", 50, 5, Graphics.TOP | Graphics.LEFT);
            g.drawImage(flagImages[flagIndices[this.selectedIndex]], viewWidth - 25, 30, Graphics.TOP | Graphics.LEFT);
         } else {
            g.drawString("Next Opponent", 50, 5, Graphics.TOP | Graphics.LEFT);
            g.drawImage(opponentFlag, viewWidth - 25, 30, Graphics.TOP | Graphics.LEFT);
         }

         for(int i = 0; i <= 10; ++i) {
            g.setColor(i << 3, i << 3, i << 3);
            g.fillRect(16 + i * 4, 80, 4, 2);
         }

         g.setColor(80, 80, 80);

         for(int i = 0; i <= 1; ++i) {
            g.drawArc(i + 50, i + 80, 20 - i, 20 - i, 0, 90);
         }

         for(int i = 0; i <= 20; ++i) {
            g.setColor(80 + i * 5, 80 + i * 5, 80 + i * 5);
            g.fillRect(70 + i * 4, 90, 4, 2);
         }

         g.setColor(0);
         g.setFont(this.font);
         g.drawString("defense", 20, 85, Graphics.TOP | Graphics.LEFT);
         g.setColor(12867870);
         // Bar length is stat * 70 / 100, so a defense of 40 fills 28 pixels.
         g.fillRoundRect(77, 86, defenseStats[this.selectedIndex] * 70 / 100, 10, 5, 5);

         for(int i = 0; i <= 10; ++i) {
            g.setColor(i << 3, i << 3, i << 3);
            g.fillRect(16 + i * 4, 110, 4, 2);
         }

         g.setColor(80, 80, 80);

         for(int i = 0; i <= 1; ++i) {
            g.drawArc(i + 50, i + 80 + 30, 20 - i, 20 - i, 0, 90);
         }

         for(int i = 0; i <= 20; ++i) {
            g.setColor(80 + i * 5, 80 + i * 5, 80 + i * 5);
            g.fillRect(70 + i * 4, 120, 4, 2);
         }

         g.setColor(0);
         g.setFont(this.font);
         g.drawString("skill", 20, 115, Graphics.TOP | Graphics.LEFT);
         g.setColor(12867870);
         g.fillRoundRect(77, 116, skillStats[this.selectedIndex] * 70 / 100, 10, 5, 5);

         for(int i = 0; i <= 10; ++i) {
            g.setColor(i << 3, i << 3, i << 3);
            g.fillRect(16 + i * 4, 140, 4, 2);
         }

         g.setColor(80, 80, 80);

         for(int i = 0; i <= 1; ++i) {
            g.drawArc(i + 50, i + 80 + 60, 20 - i, 20 - i, 0, 90);
         }

         for(int i = 0; i <= 20; ++i) {
            g.setColor(80 + i * 5, 80 + i * 5, 80 + i * 5);
            g.fillRect(70 + i * 4, 150, 4, 2);
         }

         g.setColor(0);
         g.setFont(this.font);
         g.drawString("speed", 20, 145, Graphics.TOP | Graphics.LEFT);
         g.setColor(12867870);
         g.fillRoundRect(77, 146, speedStats[this.selectedIndex] * 70 / 100, 10, 5, 5);
      } else if (sizeClass == 2) {
         g.setColor(characterColors[this.selectedIndex]);
         g.setClip(0, 0, viewWidth, viewHeight);
         g.fillRect(0, 0, viewWidth, viewHeight);
         g.setClip(6, 6, characterFrameWidth, characterFrameHeight);
         int frame;
         if (!tournamentMode) {
            frame = this.selectedIndex;
         } else if (playerVariant == 1) {
            frame = this.roundIndex;
         } else {
            frame = this.roundIndex + 4;
         }

         g.drawImage(this.characterSheet, 6 - frame * characterFrameWidth, 6, Graphics.TOP | Graphics.LEFT);
         g.setClip(0, 0, viewWidth, viewHeight);
         g.setColor(16777215);
         g.setFont(this.smallFont);
         g.drawString(nameOf(this.selectedIndex), characterFrameWidth + 10, 30, Graphics.TOP | Graphics.LEFT);
         g.setColor(0);
         if (!tournamentMode) {
            g.drawString("Opponent", 40, 5, Graphics.TOP | Graphics.LEFT);
            g.drawImage(flagImages[flagIndices[this.selectedIndex]], viewWidth - 25, 20, Graphics.TOP | Graphics.LEFT);
         } else {
            g.drawString("Opponent", 40, 5, Graphics.TOP | Graphics.LEFT);
            g.drawImage(opponentFlag, viewWidth - 25, 20, Graphics.TOP | Graphics.LEFT);
         }

         for(int i = 0; i <= 10; ++i) {
            g.setColor(i << 3, i << 3, i << 3);
            g.fillRect(8 + i * 4, 45, 4, 2);
         }

         g.setColor(80, 80, 80);

         for(int i = 0; i <= 1; ++i) {
            g.drawArc(i + 41, i + 45, 20 - i, 20 - i, 0, 90);
         }

         for(int i = 0; i <= 13; ++i) {
            g.setColor(80 + i * 5, 50 + i * 5, 80 + i * 5);
            g.fillRect(62 + i * 4, 55, 4, 2);
         }

         g.setColor(0);
         g.drawString("skill", 15, 48, Graphics.TOP | Graphics.LEFT);
         g.setColor(12867870);
         g.fillRoundRect(70, 51, skillStats[this.selectedIndex] * 40 / 100, 10, 5, 5);

         for(int i = 0; i <= 10; ++i) {
            g.setColor(i << 3, i << 3, i << 3);
            g.fillRect(8 + i * 4, 67, 4, 2);
         }

         g.setColor(80, 80, 80);

         for(int i = 0; i <= 1; ++i) {
            g.drawArc(i + 41, i + 45 + 22, 20 - i, 20 - i, 0, 90);
         }

         for(int i = 0; i <= 13; ++i) {
            g.setColor(80 + i * 5, 50 + i * 5, 80 + i * 5);
            g.fillRect(62 + i * 4, 77, 4, 2);
         }

         g.setColor(0);
         g.drawString("defense", 15, 70, Graphics.TOP | Graphics.LEFT);
         g.setColor(12867870);
         g.fillRoundRect(70, 73, defenseStats[this.selectedIndex] * 40 / 100, 10, 5, 5);

         for(int i = 0; i <= 10; ++i) {
            g.setColor(i << 3, i << 3, i << 3);
            g.fillRect(8 + i * 4, 89, 4, 2);
         }

         g.setColor(80, 80, 80);

         for(int i = 0; i <= 1; ++i) {
            g.drawArc(i + 41, i + 45 + 44, 20 - i, 20 - i, 0, 90);
         }

         for(int i = 0; i <= 13; ++i) {
            g.setColor(80 + i * 5, 50 + i * 5, 80 + i * 5);
            g.fillRect(62 + i * 4, 99, 4, 2);
         }

         g.setColor(0);
         g.drawString("speed", 15, 92, Graphics.TOP | Graphics.LEFT);
         g.setColor(12867870);
         g.fillRoundRect(70, 95, speedStats[this.selectedIndex] * 40 / 100, 10, 5, 5);
      } else if (sizeClass == 4) {
         g.setColor(characterColors[this.selectedIndex]);
         g.setClip(0, 0, viewWidth, viewHeight);
         g.fillRect(0, 0, viewWidth, viewHeight);
         g.setClip(2, 2, characterFrameWidth, characterFrameHeight);
         int frame;
         if (!tournamentMode) {
            frame = this.selectedIndex;
         } else if (playerVariant == 1) {
            frame = this.roundIndex;
         } else {
            frame = this.roundIndex + 4;
         }

         g.drawImage(this.characterSheet, 2 - frame * characterFrameWidth, 2, Graphics.TOP | Graphics.LEFT);
         g.setClip(0, 0, viewWidth, viewHeight);
         g.setColor(16777215);
         g.setFont(this.font);
         g.drawString(nameOf(this.selectedIndex), characterFrameWidth + 3, 15, Graphics.TOP | Graphics.LEFT);
         g.setColor(0);
         g.drawString("Opponent", 40, 2, Graphics.TOP | Graphics.LEFT);
         if (!tournamentMode) {
            Image flag = flagImages[flagIndices[this.selectedIndex]];
            g.drawImage(flag, viewWidth - flag.getWidth() - 1, 2, Graphics.TOP | Graphics.LEFT);
         } else {
            g.drawImage(opponentFlag, viewWidth - opponentFlag.getWidth() - 1, 2, Graphics.TOP | Graphics.LEFT);
         }

         for(int i = 0; i <= 8; ++i) {
            g.setColor(i * 20, i * 20, i * 20);
            g.fillRect(5 + i * 4, 30, 4, 1);
         }

         g.setColor(160, 160, 160);
         g.drawArc(35, 30, 10, 10, 0, 90);

         for(int i = 0; i <= 8; ++i) {
            g.setColor(80 + i * 10, 80 + i * 10, 80 + i * 10);
            g.fillRect(46 + i * 4, 35, 4, 1);
         }

         g.setColor(0);
         g.setFont(this.font);
         g.drawString("skill", 6, 32, Graphics.TOP | Graphics.LEFT);
         g.setColor(12867870);
         g.fillRoundRect(50, 33, skillStats[this.selectedIndex] * 30 / 100, 5, 5, 5);

         for(int i = 0; i <= 8; ++i) {
            g.setColor(i * 20, i * 20, i * 20);
            g.fillRect(5 + i * 4, 42, 4, 1);
         }

         g.setColor(160, 160, 160);
         g.drawArc(35, 42, 10, 10, 0, 90);

         for(int i = 0; i <= 8; ++i) {
            g.setColor(80 + i * 10, 80 + i * 10, 80 + i * 10);
            g.fillRect(46 + i * 4, 47, 4, 1);
         }

         g.setColor(0);
         g.setFont(this.font);
         g.drawString("speed", 6, 44, Graphics.TOP | Graphics.LEFT);
         g.setColor(12867870);
         g.fillRoundRect(50, 45, speedStats[this.selectedIndex] * 30 / 100, 5, 5, 5);

         for(int i = 0; i <= 8; ++i) {
            g.setColor(i * 20, i * 20, i * 20);
            g.fillRect(5 + i * 4, 54, 4, 1);
         }

         g.setColor(160, 160, 160);
         g.drawArc(35, 54, 10, 10, 0, 90);

         for(int i = 0; i <= 8; ++i) {
            g.setColor(80 + i * 10, 80 + i * 10, 80 + i * 10);
            g.fillRect(46 + i * 4, 59, 4, 1);
         }

         g.setColor(0);
         g.setFont(this.font);
         g.drawString("defense", 6, 56, Graphics.TOP | Graphics.LEFT);
         g.setColor(12867870);
         g.fillRoundRect(50, 57, defenseStats[this.selectedIndex] * 30 / 100, 5, 5, 5);
      }

      int stripX = 0;
      int stripY = 0;
      if (sizeClass == 4) {
         stripX = 27;
         stripY = -viewHeight / 2;
      }

      // Solo play shows all three strip frames; the tournament code below draws only the centre
      // one.
      if (!tournamentMode) {
         this.drawSpriteStrip(g, stripX, stripY);
         return;
      }

      // tournament mode shows only the centre frame
      int frameX = viewWidth / 2 - this.spriteFrameWidth / 2 + stripX;
      int frameY = viewHeight - 5 * this.spriteHeight / 4 + stripY;
      g.setClip(frameX, frameY, this.spriteFrameWidth, this.spriteHeight);
      g.drawImage(this.spriteSheet, frameX, frameY, Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, viewWidth, viewHeight);
   }

   /**
    * Shows the three frames of the sprite strip side by side: frame 0 in the centre and frames 1
    * and 2 to its left and right, 5/4 of a frame apart. Each side copy clips a frame-sized window
    * and shifts the sheet so its own frame lines up, and frameParity nudges both side copies one
    * pixel on every other tick.
    */
   private void drawSpriteStrip(Graphics g, int x, int y) {
      int viewCenterX = viewWidth / 2 - this.spriteFrameWidth / 2 + x;
      int stripBaseY = viewHeight - 5 * this.spriteHeight / 4 + y;
      int viewStep = 5 * this.spriteFrameWidth / 4;
      g.setClip(viewCenterX, stripBaseY, this.spriteFrameWidth, this.spriteHeight);
      g.drawImage(this.spriteSheet, viewCenterX, stripBaseY, Graphics.TOP | Graphics.LEFT);
      g.setClip(viewCenterX - viewStep + this.frameParity, stripBaseY, this.spriteFrameWidth, this.spriteHeight);
      g.drawImage(this.spriteSheet, viewCenterX - viewStep - this.spriteFrameWidth + this.frameParity, stripBaseY, Graphics.TOP | Graphics.LEFT);
      g.setClip(viewCenterX + viewStep + this.frameParity, stripBaseY, this.spriteFrameWidth, this.spriteHeight);
      g.drawImage(this.spriteSheet, viewCenterX + viewStep - 2 * this.spriteFrameWidth + this.frameParity, stripBaseY, Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, viewWidth, viewHeight);
   }

   // fills the next bracket round from pairs of the previous one; the player always advances
   private void setupLineup(int value, int value1) {
      this.lineupFlags[value1 + 1] = this.lineupFlags[0];
      this.lineupIndices[value1 + 1] = 0;

      // Pairs start at value + 2 because the player's pair (value, value + 1) is already settled.
      // For (0, 7) pairs 2, 4 and 6 fill slots 9, 10 and 11; for (8, 11) pair 10 fills slot 13.
      // The higher character number wins 75% of the time.
      for(int pair = value + 2; pair < value1; pair += 2) {
         int slot = value1 + 1 + (pair - value) / 2;
         int first = this.lineupIndices[pair];
         int second = this.lineupIndices[pair + 1];
         this.lineupIndices[slot] = Math.abs(this.random.nextInt()) % 100 < 75 ? Math.max(first, second) : Math.min(first, second);
         // A winner keeps its first-round flag, found by character number because first-round slot
         // i holds character i.
         this.lineupFlags[slot] = this.lineupFlags[this.lineupIndices[slot]];
      }

      // The next opponent is the slot right after the player's: 9, then 13.
      opponentFlag = flagImages[this.lineupFlags[value1 + 2]];
      this.selectedIndex = this.lineupIndices[value1 + 2];
   }

   /**
    * Drops every match and menu image and zeroes loadStep, so the next loadPlayerOneSprites
    * reloads and the state 11 bar starts empty. The background must be loaded again before state
    * 11 shows its court, since paint skips it while null.
    */
   public final void releaseImages() {
      this.rightImagesP1[1] = null;
      this.rightImagesP1[0] = null;
      this.leftImagesP1[1] = null;
      this.leftImagesP1[0] = null;
      this.serviceImagesP1[2] = null;
      this.serviceImagesP1[1] = null;
      this.serviceImagesP1[0] = null;
      this.smashImagesP1[2] = null;
      this.smashImagesP1[1] = null;
      this.smashImagesP1[0] = null;
      this.forwardImagesP1[2] = null;
      this.forwardImagesP1[1] = null;
      this.forwardImagesP1[0] = null;
      this.backImagesP1[2] = null;
      this.backImagesP1[1] = null;
      this.backImagesP1[0] = null;
      this.standImageP1 = null;
      this.rightImagesP2[1] = null;
      this.rightImagesP2[0] = null;
      this.leftImagesP2[1] = null;
      this.leftImagesP2[0] = null;
      this.serviceImagesP2[2] = null;
      this.serviceImagesP2[1] = null;
      this.serviceImagesP2[0] = null;
      this.forwardImagesP2[2] = null;
      this.forwardImagesP2[1] = null;
      this.forwardImagesP2[0] = null;
      this.backImagesP2[2] = null;
      this.backImagesP2[1] = null;
      this.backImagesP2[0] = null;
      this.standImageP2 = null;
      this.loadStep = 0;
      backgroundImage = null;
      this.diagramImage = null;
      this.characterSheet = null;
      this.releaseServeImages();
      System.gc();
   }

   /**
    * Same tile cutting as the state 13 step in run(), used by the resume path; it leaves
    * flagCursor unchanged.
    */
   private static void loadFlags() {
      try {
         if (flagImages == null) {
            Image image = Image.createImage(assetPath + "/flags.png");
            flagColumns = image.getWidth() / 15;
            flagRows = image.getHeight() / 12;
            flagCount = flagColumns * flagRows;
            flagImages = new Image[flagCount];

            for(int row = 0; row < flagRows; ++row) {
               for(int column = 0; column < flagColumns; ++column) {
                  flagImages[column + row * flagColumns] = Image.createImage(15, 12);
                  Graphics graphics = flagImages[column + row * flagColumns].getGraphics();
                  graphics.setClip(0, 0, 15, 12);
                  graphics.drawImage(image, -column * 15, -row * 12, Graphics.TOP | Graphics.LEFT);
               }
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * Solo names by character index; tournament names from the list for playerVariant.
    */
   private static String nameOf(int index) {
      if (!tournamentMode) {
         return soloNames[index];
      }

      if (playerVariant == 0) {
         return variantANames[index];
      }

      return variantBNames[index];
   }

   /**
    * Draws the shared court image at the view origin, under everything else in the frame.
    */
   private static void drawBackground(Graphics graphics) {
      graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
   }
}
