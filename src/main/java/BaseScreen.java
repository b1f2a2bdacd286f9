/*
 * Provides the base for game screens that load their resources on a background thread while a
 * progress display is drawn, then hand over to the screen's own painting. enter puts the screen in
 * LOADING and resets the shared GameUtil progress counters. paint routes to drawLoading while
 * loading: phase 0 unloads the previous screen and starts run on a thread, phase 1 animates the
 * percentage, and phase 2 calls setState. The key helpers test and clear bits in the owner's
 * lastKeyMask and keyMask.
 */
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen implements Runnable {
    public static final byte NONE = -1;
    public static final byte LOADING = -2;
    protected final byte initialState;
    protected final byte idleState;
    HudScreen owner = null;
    protected byte state;
    Thread worker = null;

    public BaseScreen(GameCanvas2 gameCanvas2) {
        idleState = NONE;
        initialState = LOADING;
        // The canvas passed in must also be a HudScreen, or this cast throws ClassCastException.
        owner = (HudScreen) gameCanvas2;
    }

    public void enter(byte mode) {
        state = LOADING;
        GameUtil.loadPhase = 0;
        ((GameCanvas2) owner).state = mode;
        onEnter(mode);
        GameUtil.progress = 0;
        GameUtil.displayProgress = 0;
        // Setting LOADING again after onEnter overrides any state the subclass hook assigned, so
        // paint always starts with the loading display.
        state = LOADING;
    }

    public void drawLoading(Graphics g) {
        switch (GameUtil.loadPhase) {
            case 0:
                // Release the previous screen's resources, then load in the background
                if (((GameCanvas2) owner).transitionMode != LOADING) {
                    if (((GameCanvas2) owner).previousScreen != null) {
                        if (((GameCanvas2) owner).transitionMode != NONE) {
                            ((GameCanvas2) owner).previousScreen.onUnload(((GameCanvas2) owner).transitionMode);
                        }
                    }
                }
                // The thread runs run(), which loads resources and finally sets loadPhase to 2.
                worker = new Thread(this);
                worker.start();
                GameUtil.loadPhase = 1;
            // Case 0 falls through on purpose, so the frame that starts the worker also draws the
            // progress text.
            case 1:
                // The shown value climbs 5 per frame but never passes the real progress, so a jump
                // from 0 to 100 takes 20 frames to display.
                if ((GameUtil.displayProgress += 5) > GameUtil.progress) {
                    GameUtil.displayProgress = GameUtil.progress;
                }
                final int x = GameUtil.centerX;
                final int y = (GameUtil.centerY >> 1);
                owner.paintBackground(g);
                g.setColor(0xFFFF00);
                g.drawString(GameUtil.getString(28), x, y, Graphics.HCENTER | Graphics.TOP);
                g.drawString(GameUtil.displayProgress + "%", x, GameUtil.centerY, Graphics.HCENTER | Graphics.TOP);
                break;
            case 2:
                setState(((GameCanvas2) owner).state);
                break;
        }
    }

    public boolean consumeAnyKey(byte[] keys) {
        for (int i = 0; i < (keys.length); i++) {
            // A new press bit is cleared and counts once, while a key that is still held in
            // keyMask counts without clearing anything.
            if (((((GameCanvas2) owner).lastKeyMask >>> keys[i]) & 1) == 1) {
                ((GameCanvas2) owner).lastKeyMask &= ~(1 << keys[i]);
                return true;
            }
            if (((((GameCanvas2) owner).keyMask >>> keys[i]) & 1) == 1) {
                return true;
            }
        }
        return false;
    }

    public boolean consumeKey(byte key) {
        if (((((GameCanvas2) owner).lastKeyMask >>> key) & 1) == 1) {
            ((GameCanvas2) owner).lastKeyMask &= ~(1 << key);
            return true;
        }
        if (((((GameCanvas2) owner).keyMask >>> key) & 1) == 1) {
            return true;
        }
        return false;
    }

    public boolean consumeAnyPress(byte[] keys) {
        // Returns early when no new press is pending.
        if (((GameCanvas2) owner).lastKeyMask == 0) {
            return false;
        }
        for (int i = 0; i < (keys.length); i++) {
            if (((((GameCanvas2) owner).lastKeyMask >>> keys[i]) & 1) == 1) {
                ((GameCanvas2) owner).lastKeyMask &= ~(1 << keys[i]);
                ((GameCanvas2) owner).keyMask &= ~(1 << keys[i]);
                return true;
            }
        }
        return false;
    }

    public boolean consumePress(byte key) {
        if (((((GameCanvas2) owner).lastKeyMask >>> key) & 1) == 1) {
            ((GameCanvas2) owner).lastKeyMask &= ~(1 << key);
            ((GameCanvas2) owner).keyMask &= ~(1 << key);
            return true;
        }
        return false;
    }

    public abstract void loadResources(byte mode);

    public void paint(Graphics g) {
        if (state == LOADING) {
            drawLoading(g);
        } else {
            paintState(g);
        }
    }

    public abstract void onReset();

    protected void onEnter(byte mode) {
    }

    public abstract void onUnload(byte mode);

    public final void clearKeys() {
        ((GameCanvas2) owner).lastKeyMask = 0;
        ((GameCanvas2) owner).keyMask = 0;
    }

    public void run() {
        ((GameCanvas2) owner).frameDelay = 10;
        loadResources(((GameCanvas2) owner).state);
        GameUtil.progress = 100;
        // The worker polls every 10 ms until the drawing thread has shown 100%, so phase 2 starts
        // only after the full bar is on screen. An interrupt ends the wait early.
        synchronized (this) {
            try {
                while (GameUtil.displayProgress < 100) {
                    wait(10);
                }
            } catch (InterruptedException ie) {
            }
        }
        ((GameCanvas2) owner).frameDelay = 100;
        worker = null;
        GameUtil.loadPhase = 2;
    }

    protected void changeState(byte i, byte mode) {
        if (mode == NONE) {
            // NONE is passed on as LOADING, a value for which drawLoading skips calling onUnload
            // on the previous screen.
            mode = LOADING;
        }
        ((GameCanvas2) owner).setScreen(this, i, mode);
    }

    public abstract void setState(byte state);

    public abstract void paintState(Graphics g);
}
