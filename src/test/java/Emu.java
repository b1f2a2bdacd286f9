import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts GameMIDlet in MicroEmulator without a window, queues keys
 * through the emulator's display access as a real key is queued, and reads the
 * game's state by reflection through the MIDlet's class loader.
 */
final class Emu {
    /**
     * Navigation and soft keys use negative codes; digit keys are sent as their character codes,
     * so '5' is 53.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** What the emulator and the game print; a paint that failed shows up here. */
    static final ByteArrayOutputStream output = new ByteArrayOutputStream();

    static {
        // Everything printed goes to the console and to the buffer. stderr is sent the same way so
        // that stack traces reach the buffer await scans.
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                // The game's threads write here while await reads the buffer, so both sides lock
                // on it.
                synchronized (output) {
                    output.write(b);
                }
                out.write(b);
            }
        }, true));
        System.setErr(System.out);
    }

    final MIDlet midlet;
    final Class<?> util;

    Emu() {
        synchronized (output) {
            // Clearing the buffer keeps a failure printed under an earlier emulator from failing
            // this one.
            output.reset();
        }
        Headless.main(new String[] { "GameMIDlet" });
        midlet = MIDletBridge.getCurrentMIDlet();
        // Game classes must come from the MIDlet's class loader; the same class loaded from the
        // test's loader would have separate statics.
        util = type("GameUtil");
    }

    Class<?> type(String name) {
        try {
            return midlet.getClass().getClassLoader().loadClass(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    Object canvas() {
        return get(midlet, "screen");
    }

    /** One press and release, queued as a real key's. */
    void key(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
    }

    /** One press, seen by the game's next whole frame. */
    void press(int key) {
        key(key);
        // Two frames are waited because the key can arrive while a frame is already under way.
        frames(2);
    }

    void hold(int key) {
        display().keyPressed(key);
    }

    void release(int key) {
        display().keyReleased(key);
    }

    /** A static field of GameUtil. */
    Object util(String field) {
        return get(util, field);
    }

    int num(Object target, String field) {
        Object value = get(target, field);
        // Booleans read as 1 or 0 so every check can compare numbers.
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
    }

    int num(String utilField) {
        return num(util, utilField);
    }

    static Field field(Object target, String name) {
        // A Class target means a static field. Superclasses are walked because getDeclaredField
        // finds only fields declared by that class itself, not inherited ones such as Entity's.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new AssertionError("no field " + name);
    }

    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            Field f = field(target, name);
            // Reflection widens but never narrows, so an Integer must become a Byte or Short
            // before a field of that type will take it.
            if (f.getType() == byte.class)
                value = ((Number) value).byteValue();
            else if (f.getType() == short.class)
                value = ((Number) value).shortValue();
            f.set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static Object call(Object target, String name, Object... args) {
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Methods are matched by name and argument count only, and the first match wins.
                // Each argument must unbox and widen to its parameter, hence (byte) 100 for a byte
                // parameter.
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (InvocationTargetException e) {
                        throw new AssertionError(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** The screen now shown, and its state (-2 while it loads). */
    Object screen() {
        return get(canvas(), "currentScreen");
    }

    boolean at(String screen, int state) {
        Object s = screen();
        return s.getClass().getName().equals(screen) && num(s, "state") == state;
    }

    /** Waits, with a generous time-out, until the condition holds; fails on a paint that threw. */
    void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                synchronized (output) {
                    String text = output.toString();
                    // A paint that threw is detected by its stack trace in the output; the last
                    // 3000 characters go into the message.
                    assertFalse("the game failed while " + what + ":\n" + text.substring(Math.max(0, text.length() - 3000)),
                            text.contains("at GameCanvas2.paint("));
                }
                if (System.currentTimeMillis() > end)
                    fail("timed out waiting for " + what);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a number of frames of the game's own loop. */
    void frames(int n) {
        final int until = num("frameCounter") + n;
        await(n + " frames", () -> num("frameCounter") >= until);
    }

    /** From the start to the main menu, answering the sound question with the given soft key. */
    Emu toMenu(int softKey) {
        await("the sound question", () -> at("TitleScreen", 1));
        press(softKey);
        await("the main menu", () -> at("MenuScreen", 1));
        return this;
    }

    /** From the start through a new game's briefing to level 1 in flight. */
    Emu toFlight(int softKey) {
        return toMenu(softKey).newGame();
    }

    /** From New game in the main menu, skipping the briefing, to level 1 in flight. */
    Emu newGame() {
        // This expects the menu cursor on New game.
        press(FIRE);
        await("the briefing", () -> at("TitleScreen", 2));
        press(RIGHT_SOFT);
        await("the flight", () -> at("MapScene", 1));
        return this;
    }
}
