import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

// game's MIDlet: starts the canvas, builds the menus and answers them
public class Badminton extends MIDlet implements CommandListener {
    public Display display;
    public BadmintonCanvas canvas;
    public List mainMenu;
    public List gameMenu;
    public Command backCommand;
    public boolean gameRunning; // from Single match or Tournament until the match is over
    private Displayable pausedScreen; // what was on screen when the phone paused the game

    /**
     * Showing the loading screen the first time, what was on screen after a pause
     */
    public void startApp() {
        if (display == null) {
            display = Display.getDisplay(this);
            canvas = new BadmintonCanvas(this);
            display.setCurrent(canvas);
        } else {
            display.setCurrent(pausedScreen);
        }
    }

    public void pauseApp() {
        pausedScreen = display.getCurrent();
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Loading images and sounds and building the menus, called by the canvas thread
     */
    public void loadGame() {
        canvas.loadResources();
        backCommand = new Command("Back", Command.BACK, 1);
        mainMenu = buildMenu(new String[]{"Single match", "Tournament", "", "Exit"});
        gameMenu = buildMenu(new String[]{"Continue", "Single match", "Tournament", "", "Exit"});
        BadmintonCanvas.soundEnabled = true;
        showSoundState();
        // the menus are the last 8 steps of the loading bar, so only a full load reaches 35
        canvas.loadProgress += 8;
        canvas.startTitle();
    }

    private List buildMenu(String[] entries) {
        List menu = new List("Badminton", List.IMPLICIT, entries, null);
        menu.setCommandListener(this);
        return menu;
    }

    /**
     * Writing the sound entry of both menus
     */
    private void showSoundState() {
        String s = BadmintonCanvas.soundEnabled ? "Sound: on" : "Sound: off";
        mainMenu.set(2, s, null);
        gameMenu.set(3, s, null);
    }

    /**
     * Showing the game menu while a game is under way, else the main menu
     */
    public void showMenu() {
        if (gameRunning) {
            display.setCurrent(gameMenu);
        } else {
            display.setCurrent(mainMenu);
        }
    }

    /**
     * The match or tournament is over; the canvas shows the result box
     */
    public void showGameOver() {
        gameRunning = false;
    }

    public void commandAction(Command c, Displayable d) {
        int choice = ((List) d).getSelectedIndex();
        if (d == gameMenu) {
            if (choice == 0) {
                continueGame();
                return;
            }
            choice--; // the other entries are the main menu's
        }
        switch (choice) {
            case 0:
                startGame(false);
                break;
            case 1:
                startGame(true);
                break;
            case 2:
                BadmintonCanvas.soundEnabled = !BadmintonCanvas.soundEnabled;
                showSoundState();
                break;
            case 3:
                destroyApp(true);
                notifyDestroyed();
                break;
            default:
                break;
        }
    }

    /**
     * Starting a single match or a tournament from the player choice
     */
    private void startGame(boolean tournament) {
        BadmintonCanvas.isCareerMode = tournament;
        canvas.isPaused = false;
        canvas.tournamentRound = 0;
        BadmintonCanvas.gameState = 6;
        gameRunning = true;
        display.setCurrent(canvas);
    }

    /**
     * Going back to the canvas; a match goes on through state 12, keeping the score
     */
    private void continueGame() {
        canvas.endPause();
        int state = BadmintonCanvas.gameState;
        if (state == 4) {
            state = canvas.savedGameState;
        }
        if (state == 1 || state == 3) {
            canvas.isPaused = false;
            BadmintonCanvas.gameState = 12;
        }
        display.setCurrent(canvas);
    }
}
