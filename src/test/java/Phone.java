/* Test harness: runs GameMain in MicroEmulator in-process and headless, as the host does (org.microemu.app.Headless
 * --rms memory --appclassloader system GameMain, 240x320), gives each test a fresh MIDlet and no saved game, presses
 * keys through the emulator's event queue (the thread that also paints) and polls the game's fields with timeouts. */
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.fail;

public class Phone {
    public static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, FIVE = 53;
    public static int UP, DOWN, LEFT, RIGHT;
    public static GameMain midlet;
    private static boolean emulatorUp;

    /** A fresh GameMain on the emulator (started once per JVM) with no saved game; the previous one is stopped. */
    public static GameMain start() throws Exception {
        if (midlet != null) {
            midlet.game.running = false;
            midlet.game.session.running = false;
            Thread.sleep(60);
        }
        try {
            RecordStore.deleteRecordStore("save");
        } catch (Exception e) {
        }
        if (!emulatorUp) {
            emulatorUp = true;
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "GameMain"});
        } else {
            Method common = Common.class.getDeclaredMethod("getInstance");
            common.setAccessible(true);
            ((Common) common.invoke(null)).initMIDlet(true);
        }
        midlet = (GameMain) MIDletBridge.getCurrentMIDlet();
        waitFor("menu screen shown", () -> current() == midlet.game);
        UP = midlet.game.getKeyCode(Canvas.UP);
        DOWN = midlet.game.getKeyCode(Canvas.DOWN);
        LEFT = midlet.game.getKeyCode(Canvas.LEFT);
        RIGHT = midlet.game.getKeyCode(Canvas.RIGHT);
        return midlet;
    }

    /** A fresh game past the logo (fast-forwarded) and "Music?" (No), at the main menu's rows. */
    public static GameScreen menu() throws Exception {
        GameScreen gs = start().game;
        waitFor("logo", () -> gs.state == 9);
        gs.frameCount = 60;
        waitFor("Music?", () -> gs.state == 8);
        key(RIGHT_SOFT);
        key(FIRE);
        waitFor("menu rows", () -> gs.state == 4 && !gs.waitingForKey);
        return gs;
    }

    /** From the main menu's first row: Game Start, Restart, the story and the dialogue pressed through to the shop. */
    public static void shop(GameScreen gs) {
        key(FIRE);
        key(FIRE);
        waitFor("story", () -> gs.state == 5);
        for (int i = 0; i < 40 && gs.state != 7; i++) {
            key(FIRE);
        }
        waitFor("shop", () -> gs.state == 7);
    }

    /** In the shop: the third button, go; returns the battle once shown and ready. */
    public static BattleCanvas go(GameScreen gs) {
        for (int i = 0; i < 3 && gs.subCursor != 2; i++) {
            key(RIGHT);
        }
        key(FIRE);
        return shown(gs);
    }

    /** Waits for the battle screen to be shown and ready. */
    public static BattleCanvas shown(GameScreen gs) {
        BattleCanvas b = gs.session;
        waitFor("battle shown", () -> current() == b && b.ready && b.isShown());
        return b;
    }

    /** A fresh game in its first battle. */
    public static BattleCanvas battle() throws Exception {
        GameScreen gs = menu();
        shop(gs);
        return go(gs);
    }

    /** Presses a key as the emulator does (queued to its event thread) and waits until the screen has handled it. */
    public static void key(int code) {
        press(code);
        sync();
    }

    public static void keys(int code, int times) {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    /** Presses a key without waiting (for a key that ends the MIDlet). */
    public static void press(int code) {
        display().keyPressed(code);
    }

    /** Waits until every event queued so far (keys, paints) has run. */
    public static void sync() {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(done::countDown);
        try {
            if (!done.await(5, TimeUnit.SECONDS)) {
                fail("event queue stuck");
            }
        } catch (InterruptedException e) {
            fail("interrupted");
        }
    }

    /** Waits until the paint under way and the battle loop's tick under way have both finished. */
    public static void settle(BattleCanvas b) {
        sync();
        int t = b.sceneTimer;
        waitFor("a tick", () -> b.sceneTimer > t);
    }

    public static Displayable current() {
        DisplayAccess d = display();
        return d == null ? null : d.getCurrent();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Runs the first command of the current screen (a Form's Back), as its soft key does. */
    public static void command() throws Exception {
        Displayable d = current();
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        display().commandAction((Command) ((Vector) m.invoke(d)).elementAt(0), d);
    }

    public static void waitFor(String what, BooleanSupplier cond) {
        waitFor(what, 15000, cond);
    }

    /** Polls cond every 5 ms for up to ms milliseconds. */
    public static void waitFor(String what, long ms, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                fail("interrupted");
            }
        }
    }

    /** The colour (0xRRGGBB) of a pixel of the phone's screen as last painted. */
    public static int pixel(int x, int y) {
        J2SEMutableImage screen = (J2SEMutableImage) DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage();
        return ((java.awt.image.BufferedImage) screen.getImage()).getRGB(x, y) & 0xffffff;
    }

    /** A private method of BattleCanvas: a rule the jobs rest on. */
    public static Method rule(String name, Class... types) throws Exception {
        Method m = BattleCanvas.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m;
    }
}
