import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet Main in MicroEmulator without a screen (320x240, in-memory record
 * store that starts empty), presses its keys and waits for what results. One game per test JVM.
 */
public final class Game {
    /**
     * The device's special keys arrive as negative codes. Number keys are passed as their char,
     * such as '1'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public interface Condition {
        boolean holds();
    }

    public static MIDlet start() {
        // The system class loader means the game's static fields are the very ones the tests read
        // and set.
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "320", "240",
                "Main", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
        waitFor(new Condition() {
            public boolean holds() {
                // State -3 is the first state after startup that the helpers wait for.
                return MIDletBridge.getCurrentMIDlet() != null && GameClock.state == -3;
            }
        });
        return MIDletBridge.getCurrentMIDlet();
    }

    /** From a fresh start: sound off, through loading and the title to the main menu. */
    public static MIDlet toMainMenu() {
        MIDlet midlet = start();
        // RIGHT_SOFT at the first prompt turns sound off. States -19 and -5 follow, and -6 is the
        // main menu.
        press(RIGHT_SOFT);
        waitForState(-19);
        press(FIRE);
        waitForState(-5);
        press(FIRE);
        waitForState(-6);
        return midlet;
    }

    /** Moves the main-menu carousel to the item with this id (GameClock.menuItems). */
    public static void menuTo(int item) {
        GameClock clock = clock();
        // At most 12 presses, so an id that is not in the carousel fails instead of looping.
        for (int i = 0; i < 12 && ((byte[]) field(GameClock.class, "menuItems"))[clock.menuIndex] != item; i++)
            press(RIGHT);
        if (((byte[]) field(GameClock.class, "menuItems"))[clock.menuIndex] != item)
            throw new AssertionError("no main-menu item " + item);
    }

    /** The game's screen while in play (GameClock state -7), and its hero. */
    public static GameScreen screen() {
        return (GameScreen) field(GameClock.class, "gameScreen");
    }

    public static Sprite hero() {
        return screen().world.objects[screen().world.heroIndex];
    }

    public static GameClock clock() {
        // The running GameClock is kept in the MIDlet's "view" field.
        return (GameClock) field(MIDletBridge.getCurrentMIDlet(), "view");
    }

    /** Reads a field, private or not, of an object or (given a Class) a static field. */
    public static Object field(Object owner, String name) {
        try {
            Class type = owner instanceof Class ? (Class) owner : owner.getClass();
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    public static void press(int key) {
        display().keyPressed(key);
        // Each press is held 120 ms and followed by 120 ms idle, so back-to-back presses arrive as
        // separate key events.
        pause(120);
        display().keyReleased(key);
        pause(120);
    }

    public static void waitForState(final int state) {
        waitFor(new Condition() {
            public boolean holds() {
                return GameClock.state == state;
            }
        });
    }

    public static void waitFor(Condition condition) {
        // Each wait gives up after 20 s, and the error reports GameClock.state to show where the
        // game stopped.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out; GameClock.state = " + GameClock.state);
            pause(50);
        }
    }

    public static void pause(long ms) {
        try {
            // An interrupt is ignored, so a pause may end early.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
