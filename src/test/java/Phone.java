import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * The game as the phone runs it: MicroEmulator loads the MIDlet suite from target/classes with
 * its own class loader, so the game's fields are read by name.
 */
public class Phone {
    public static final int SOFT_LEFT = -6;
    public static final int FIRE = -5;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;

    public final MIDlet midlet;
    private final Class<?> canvasClass;

    /**
     * Starting the game; extra arguments such as --resizableDevice W H pick the screen
     */
    public Phone(String... deviceArgs) throws Exception {
        String[] args = new String[deviceArgs.length + 5];
        args[0] = "--rms";
        args[1] = "memory";
        args[2] = "--appclasspath";
        args[3] = new File("target/classes").getAbsolutePath();
        System.arraycopy(deviceArgs, 0, args, 4, deviceArgs.length);
        args[args.length - 1] = "Badminton";
        Headless.main(args);
        midlet = MIDletBridge.getCurrentMIDlet();
        canvasClass = midlet.getClass().getClassLoader().loadClass("BadmintonCanvas");
    }

    /**
     * Starting the game and waiting for the end of loading
     */
    public static Phone loaded(String... deviceArgs) throws Exception {
        final Phone phone = new Phone(deviceArgs);
        phone.waitFor("loading done", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return phone.midletField("canvas") != null && phone.getInt("loadProgress") == 35;
            }
        });
        return phone;
    }

    public Object canvas() throws Exception {
        return midletField("canvas");
    }

    public Object midletField(String name) throws Exception {
        return midlet.getClass().getField(name).get(midlet);
    }

    private Field field(String name) throws Exception {
        Field f = canvasClass.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Reading a field of BadmintonCanvas, static or of the running canvas
     */
    public Object get(String name) throws Exception {
        Field f = field(name);
        return f.get(Modifier.isStatic(f.getModifiers()) ? null : canvas());
    }

    public int getInt(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    public void set(String name, Object value) throws Exception {
        Field f = field(name);
        f.set(Modifier.isStatic(f.getModifiers()) ? null : canvas(), value);
    }

    /**
     * Calling a method of the canvas by name, with int, String or Graphics arguments
     */
    public Object call(String name, Object... args) throws Exception {
        for (Method m : canvasClass.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : canvas(), args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    public Displayable current() {
        return display().getCurrent();
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Pressing a key on what the phone shows, holding it until the game read it
     */
    public void press(int keyCode) throws Exception {
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        Thread.sleep(300);
        display.keyReleased(keyCode);
        Thread.sleep(100);
    }

    /**
     * Pressing a key and holding it until the game is in the given state
     */
    public void pressUntilState(int keyCode, final int state) throws Exception {
        display().keyPressed(keyCode);
        try {
            waitForState(state);
        } finally {
            display().keyReleased(keyCode);
        }
        Thread.sleep(100);
    }

    /**
     * Choosing an entry of the menu on screen
     */
    public void choose(String entry) throws Exception {
        List menu = (List) current();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).equals(entry)) {
                menu.setSelectedIndex(i, true);
                press(FIRE);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    public void waitForState(final int state) throws Exception {
        waitFor("state " + state, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return getInt("gameState") == state;
            }
        });
    }

    /**
     * Waiting until the run loop cut the flags sheet
     */
    public void waitForFlags() throws Exception {
        waitFor("the flags", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return get("flagImages") != null;
            }
        });
    }

    public void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!condition.call()) {
            assertTrue("waiting for " + what, end - System.nanoTime() > 0);
            Thread.sleep(20);
        }
    }

    /**
     * From the main menu through the player, flag, opponent and court screens into play
     */
    public void startMatch(String menuEntry) throws Exception {
        choose(menuEntry);
        waitForState(16);
        intoPlay(menuEntry.equals("Tournament"));
    }

    /**
     * From the player choice screen into play
     */
    public void intoPlay(boolean tournament) throws Exception {
        pressUntilState(FIRE, 13);
        waitForFlags();
        pressUntilState(FIRE, 10);
        if (tournament) {
            pressUntilState(FIRE, 15);
        }
        pressUntilState(FIRE, 11);
        pressUntilState(FIRE, 1);
    }

    /**
     * Playing until the game is in the given state: the player serves with 5 and, when returning shots,
     * runs to where the opponent's shots land, so the game's own reach check returns them, and
     * back to the middle of the court
     */
    public void playUntilState(int state, boolean returnShots) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(240);
        int held = 0;
        while (getInt("gameState") != state) {
            assertTrue("playing until state " + state, end - System.nanoTime() > 0);
            int key = 0;
            if (current() == canvas() && getInt("gameState") == 1 && getInt("matchPhase") < 2) {
                press('5');
            } else if (current() == canvas() && getInt("gameState") == 3 && returnShots) {
                key = nextStep();
            }
            if (key != held) {
                if (held != 0) {
                    display().keyReleased(held);
                }
                if (key != 0) {
                    display().keyPressed(key);
                }
                held = key;
            }
            Thread.sleep(20);
        }
        if (held != 0) {
            display().keyReleased(held);
        }
    }

    /**
     * The key that brings the player's feet just behind where the opponent's shot lands, or back
     * to the middle of the court while the player's own shot flies
     */
    private int nextStep() throws Exception {
        int[] court = (int[]) get("courtBounds");
        int x = (court[0] + court[1]) / 2;
        int y = (court[2] + court[3]) / 2;
        if (getInt("lastHitter") == 1) {
            int last = getInt("trajectoryLength");
            x = ((int[][]) get("trajectory"))[last][0] * 10;
            y = Math.min(((int[]) get("trajectoryY"))[last] * 10 + 150, court[3] - 40);
        }
        int dx = x - getInt("playerX");
        int dy = y - getInt("playerY");
        if (dx < -40) {
            return '4';
        }
        if (dx > 40) {
            return '6';
        }
        if (dy < -30) {
            return '2';
        }
        if (dy > 30) {
            return '8';
        }
        return 0;
    }

    /**
     * What the canvas paints, as 0xRRGGBB pixels of its full screen
     */
    public int[] picture() throws Exception {
        Image image = Image.createImage(((Canvas) canvas()).getWidth(), ((Canvas) canvas()).getHeight());
        call("paint", image.getGraphics());
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= 0xFFFFFF;
        }
        return pixels;
    }

    public static int count(int[] pixels, int colour) {
        int n = 0;
        for (int pixel : pixels) {
            if (pixel == colour) {
                n++;
            }
        }
        return n;
    }
}
