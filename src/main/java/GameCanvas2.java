/*
 * Runs the game's canvas: a loop on its own thread repaints at a steady pace, and each paint is
 * handed to the current BaseScreen, which setScreen swaps. Key events turn device key codes into
 * bits of keyMask, and lastKeyMask keeps the presses seen since the last paint. The constructor
 * derives shared fixed-point screen sizes in GameUtil and builds the screens, while loadSprites
 * loads the images. A six-entry high-score table is read from and sorted and written to a record
 * named "rank". showNotify and hideNotify start and stop the loop thread as the canvas appears and
 * disappears.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas2 extends GameCanvas implements Runnable
{
    public static byte[] upKeys;
    public static final byte KEY_DOWN = 13;
    public static final byte ACTION_CODE_14 = 14;
    public static final byte ACTION_CODE_10 = 10;
    public static final byte ACTION_CODE_0 = 0;
    public static final byte ACTION_CODE_1 = 1;
    public static final byte ACTION_CODE_2 = 2;
    public static final byte ACTION_CODE_3 = 3;
    public static final byte ACTION_CODE_4 = 4;
    public static final byte ACTION_CODE_5 = 5;
    public static final byte ACTION_CODE_6 = 6;
    public static final byte ACTION_CODE_7 = 7;
    public static final byte ACTION_CODE_8 = 8;
    public static final byte ACTION_CODE_9 = 9;
    public static final byte ACTION_CODE_16 = 16;
    public static final byte ACTION_CODE_19 = 19;
    public static final byte ACTION_CODE_12 = 12;
    public static final byte ACTION_CODE_17 = 17;
    public static final byte ACTION_CODE_18 = 18;
    public static final byte KEY_UP2 = 11;
    public static final byte ACTION_CODE_15 = 15;
    // Bit set of the keys currently held down
    int keyMask;
    /**
     * Copy of keyMask taken on every key press and cleared after each paint. keyReleased does not
     * touch it, so a key pressed and released between two frames still shows up in the next paint.
     */
    int lastKeyMask;
    public static byte[] downKeys;
    /**
     * Target milliseconds per frame for run; the default of 100 gives about ten frames a second.
     */
    public int frameDelay;
    public final byte[] pauseItems;
    /**
     * Three quarters of the screen width, e.g. 180 for a 240-pixel screen; drawScrollList indents
     * its text by half of what is left, 30 pixels in that case.
     */
    public final int halfWidthUnit;
    public byte state;
    byte subState;
    byte phase;
    public static byte[] leftKeys;
    public static byte[] rightKeys;
    public BaseScreen currentScreen;
    public BaseScreen previousScreen;
    public MapScene mapScene;
    public TitleScreen titleScreen;
    public MenuScreen menuScreen;
    GameMIDlet midlet = null;
    /**
     * Volatile so the loop in run sees the value written by stopThread or startThread; the loop
     * keeps going only while this still names the thread running it.
     */
    private volatile Thread animThread;
    public Font bigFont;
    public Font smallFont;
    public String[] rankNames;
    public int[] rankScores;
    public boolean initialized;
    Image[] imageCache;
    Image[] frameImages;
    Image[] hudImages;
    Image backgroundImage;
    Image[] pictureImages;
    Sprite[][] spriteGrid;
    Sprite tileSprite;
    Sprite shadowSprite;
    Sprite burstSprite;
    Sprite[] burstSprites;
    Sprite captiveSprite;
    Sprite deathSprite;
    Sprite helpSprite;
    public static Sprite hurtSprite;
    Sprite wordSprite;
    public static byte[] pauseKeys;
    public static byte[] menuKeys;
    public static byte[] backKeys;
    public static byte[] selectKeys;
    long frameTimeMillis;
    public boolean running;
    /**
     * Pixels scrolled in drawScrollList, kept between 0 and the height by which the list exceeds
     * its viewport.
     */
    public int scrollOffset;
    boolean visible;
    public byte transitionMode;
    String[] aboutLines;
    String[] helpLines;
    char[] charBuffer;
    
    /**
     * The hooks below do nothing or return false, and layerCount returns 2. A subclass can
     * override only the ones it needs.
     */
    public void paintContent(final Graphics graphics) {
    }
    
    public void updateLogic() {
    }
    
    public int layerCount() {
        return 2;
    }
    
    public void onStart() {
    }
    
    public void onEnterState() {
    }
    
    public boolean isReady() {
        return false;
    }
    
    public void onExit() {
    }
    
    public void onTick() {
    }
    
    public boolean handleByte(final byte b) {
        return false;
    }
    
    public void onResume() {
    }
    
    public void onRefresh() {
    }
    
    public void onEnter() {
    }
    
    public void onIndex(final int n) {
    }
    
    public void drawOverlay(final Graphics graphics) {
    }
    
    public void drawHud(final Graphics graphics) {
    }
    
    public boolean hitTest(final int[] array) {
        return false;
    }
    
    public boolean canContinue() {
        return false;
    }
    
    public void onSuspend() {
    }
    
    /**
     * Leaves the canvas with the title screen current, both fonts set, a ranking loaded or
     * defaulted, and background music created. The animation thread is not started here;
     * showNotify does that.
     */
    public GameCanvas2(final GameMIDlet midLet) {
        this.initialized = false;
        this.running = false;
        this.helpLines = null;
        this.aboutLines = null;
        this.pictureImages = null;
        this.backgroundImage = null;
        this.hudImages = new Image[3];
        this.wordSprite = null;
        this.tileSprite = null;
        this.spriteGrid = new Sprite[29][];
        this.imageCache = new Image[100];
        this.shadowSprite = null;
        this.deathSprite = null;
        this.burstSprites = new Sprite[3];
        this.captiveSprite = null;
        this.burstSprite = null;
        this.shadowSprite = null;
        this.helpSprite = null;
        this.rankNames = null;
        this.rankScores = null;
        this.frameImages = null;
        this.visible = false;
        this.frameDelay = 100;
        this.scrollOffset = 0;
        this.keyMask = 0;
        this.lastKeyMask = 0;
        this.state = 0;
        this.transitionMode = 0;
        // A left shift by 7 gives fixed-point values with 128 units per pixel. For a 240x320
        // screen, fixedWidth is 30720, centerX is 120 and fixedHalfWidth is 15360.
        GameUtil.fixedWidth = GameUtil.screenWidth << 7;
        GameUtil.fixedHeight = GameUtil.screenHeight << 7;
        GameUtil.centerX = GameUtil.screenWidth >> 1;
        GameUtil.centerY = GameUtil.screenHeight >> 1;
        GameUtil.fixedHalfWidth = GameUtil.centerX << 7;
        GameUtil.fixedHalfHeight = GameUtil.centerY << 7;
        this.halfWidthUnit = (GameUtil.screenWidth >> 2) * 3;
        this.midlet = midLet;
        this.menuScreen = new MenuScreen(this);
        this.mapScene = new MapScene(this);
        this.titleScreen = new TitleScreen(this);
        this.currentScreen = this.titleScreen;
        // The MIDP arguments are face system (0), style plain (0), and size small (8) here or
        // large (16) for bigFont.
        this.smallFont = Font.getFont(0, 0, 8);
        this.bigFont = Font.getFont(0, 0, 16);
        // Defaults are used only when no saved ranking could be read. That covers a missing record
        // and a read that threw part-way.
        if (!this.loadRank()) {
            this.rankNames = new String[] { "AAA", "AAA", "AAA", "AAA", "AAA", "AAA" };
            this.rankScores = new int[] { 500, 400, 300, 200, 100, 50 };
        }
        this.pauseItems = new byte[] { 0, 18, 4, 6 };
        GameUtil.music = new MidiPlayer("/back.mid");
    }
    
    /**
     * Each call makes a fresh thread and stores it in animThread. An older loop still running then
     * sees that it is no longer animThread and ends after its current frame.
     */
    public synchronized void startThread() {
        this.animThread = new Thread(this);
        this.animThread.start();
    }
    
    /**
     * Draws the strings as rows n3+2 pixels apart inside a viewport starting at y = n and n2
     * pixels high. Down and up key presses taken from the current screen scroll it 5 pixels per
     * frame.
     */
    public void drawScrollList(final Graphics graphics, final String[] array, final int n, final int n2, final int n3) {
        // Largest scroll offset, the list height minus the viewport. With 20 rows, n3 = 12 and n2
        // = 100, that is 20*14-100 = 180; a list shorter than the viewport gives 0.
        int n4 = array.length * (n3 + 2) - n2;
        if (n4 < 0) {
            n4 = 0;
        }
        if (this.currentScreen.consumeKey((byte)13)) {
            this.scrollOffset += 5;
            if (this.scrollOffset > n4) {
                this.scrollOffset = n4;
            }
        }
        else if (this.currentScreen.consumeKey((byte)11)) {
            this.scrollOffset -= 5;
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        }
        // The clip is left set on return, so later drawing in the same paint stays inside the
        // viewport unless the caller resets it.
        graphics.setClip(0, n, GameUtil.screenWidth, n2);
        // Shift binds looser than minus, so this is (screenWidth - halfWidthUnit) / 2.
        final int n5 = GameUtil.screenWidth - this.halfWidthUnit >> 1;
        // Index of the last row drawn, clamped to the end of the array. With offset 180, n3 = 12,
        // n2 = 100 and 20 rows: 15+8+1 = 24, clamped to 19. An empty array gives -1, so the loop
        // draws nothing.
        int length = this.scrollOffset / n3 + n2 / n3 + 1;
        if (length >= array.length) {
            length = array.length - 1;
        }
        graphics.setColor(65280);
        // Starts at the first row that reaches into the viewport; with offset 180 and rows 14
        // apart that is row 12, drawn at n-12 and partly cut off by the clip. Anchor 20 is
        // TOP|LEFT and the colour is 0x00FF00.
        for (int n6 = this.scrollOffset / (n3 + 2); n6 <= length; ++n6) {
            graphics.drawString(array[n6], n5, n + n6 * (n3 + 2) - this.scrollOffset, 20);
        }
    }
    
    /**
     * Fills the whole screen with colour n when array is null; otherwise array holds x, y, width
     * and height.
     */
    public void fillArea(final Graphics graphics, final int n, final int[] array) {
        if (array == null) {
            graphics.setColor(n);
            graphics.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            return;
        }
        graphics.setColor(n);
        graphics.fillRect(array[0], array[1], array[2], array[3]);
    }
    
    /**
     * The visible flag stops a repeated show event from starting a second loop thread.
     */
    protected void showNotify() {
        if (!this.visible) {
            this.visible = true;
            this.startThread();
        }
    }
    
    protected void hideNotify() {
        if (this.visible) {
            this.visible = false;
            // The current screen is reset before the loop is told to stop.
            this.currentScreen.onReset();
            this.stopThread();
        }
    }
    
    /**
     * Maps key codes to bits: digits '0'-'9' (48-57) set bits 0-9, so '5' sets 0x20. '*' and '#'
     * set 0x8000 and 0x10000, code 99 sets 0x80000, and the negative device codes -1 to -7 take
     * bits from 0x400 to 0x40000. Unknown codes leave the mask unchanged.
     */
    protected void keyPressed(final int n) {
        switch (n) {
            case -7: {
                this.keyMask |= 0x40000;
                break;
            }
            case -6: {
                this.keyMask |= 0x20000;
                break;
            }
            case -5: {
                this.keyMask |= 0x4000;
                break;
            }
            case -4: {
                this.keyMask |= 0x1000;
                break;
            }
            case -3: {
                this.keyMask |= 0x400;
                break;
            }
            case -2: {
                this.keyMask |= 0x2000;
                break;
            }
            case -1: {
                this.keyMask |= 0x800;
                break;
            }
            case 35: {
                this.keyMask |= 0x10000;
                break;
            }
            case 42: {
                this.keyMask |= 0x8000;
                break;
            }
            case 48: {
                this.keyMask |= 0x1;
                break;
            }
            case 49: {
                this.keyMask |= 0x2;
                break;
            }
            case 50: {
                this.keyMask |= 0x4;
                break;
            }
            case 51: {
                this.keyMask |= 0x8;
                break;
            }
            case 52: {
                this.keyMask |= 0x10;
                break;
            }
            case 53: {
                this.keyMask |= 0x20;
                break;
            }
            case 54: {
                this.keyMask |= 0x40;
                break;
            }
            case 55: {
                this.keyMask |= 0x80;
                break;
            }
            case 56: {
                this.keyMask |= 0x100;
                break;
            }
            case 57: {
                this.keyMask |= 0x200;
                break;
            }
            case 99: {
                this.keyMask |= 0x80000;
                break;
            }
            default: {
                break;
            }
        }
        // Copies the whole mask, so keys still held from earlier also appear as pressed this
        // frame.
        this.lastKeyMask = this.keyMask;
    }
    
    /**
     * Each case clears exactly the bit that keyPressed sets for that code, e.g. 53 clears 0x20.
     */
    protected void keyReleased(final int n) {
        switch (n) {
            case -7: {
                this.keyMask &= 0xFFFBFFFF;
                break;
            }
            case -6: {
                this.keyMask &= 0xFFFDFFFF;
                break;
            }
            case -5: {
                this.keyMask &= 0xFFFFBFFF;
                break;
            }
            case -4: {
                this.keyMask &= 0xFFFFEFFF;
                break;
            }
            case -3: {
                this.keyMask &= 0xFFFFFBFF;
                break;
            }
            case -2: {
                this.keyMask &= 0xFFFFDFFF;
                break;
            }
            case -1: {
                this.keyMask &= 0xFFFFF7FF;
                break;
            }
            case 35: {
                this.keyMask &= 0xFFFEFFFF;
                break;
            }
            case 42: {
                this.keyMask &= 0xFFFF7FFF;
                break;
            }
            case 48: {
                this.keyMask &= 0xFFFFFFFE;
                break;
            }
            case 49: {
                this.keyMask &= 0xFFFFFFFD;
                break;
            }
            case 50: {
                this.keyMask &= 0xFFFFFFFB;
                break;
            }
            case 51: {
                this.keyMask &= 0xFFFFFFF7;
                break;
            }
            case 52: {
                this.keyMask &= 0xFFFFFFEF;
                break;
            }
            case 53: {
                this.keyMask &= 0xFFFFFFDF;
                break;
            }
            case 54: {
                this.keyMask &= 0xFFFFFFBF;
                break;
            }
            case 55: {
                this.keyMask &= 0xFFFFFF7F;
                break;
            }
            case 56: {
                this.keyMask &= 0xFFFFFEFF;
                break;
            }
            case 57: {
                this.keyMask &= 0xFFFFFDFF;
                break;
            }
            case 99: {
                this.keyMask &= 0xFFF7FFFF;
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Also sets running to true.
     */
    protected void loadSprites() {
        this.running = true;
        this.burstSprites[0] = new Sprite("/burst0.png", 1, false);
        this.burstSprites[1] = new Sprite("/burst1.png", 1, false);
        this.burstSprites[2] = new Sprite("/burst2.png", 1, false);
        GameUtil.tiles = new EntityTypeConfig[29];
        // Builds one config per entry, 29 in all, the same count as the rows of spriteGrid. The
        // cast requires this canvas to be a HudScreen at run time; otherwise it throws
        // ClassCastException.
        for (byte b = 0; b < GameUtil.tiles.length; ++b) {
            (GameUtil.tiles[b] = new EntityTypeConfig()).loadSpriteType(b, (HudScreen)this, true);
        }
        this.helpSprite = new Sprite("/help.png", 1, false);
        this.burstSprite = new Sprite("/airscrew.png", 2, 20, 20, false);
        this.shadowSprite = new Sprite("/shandow.png", 4, -1, -1, false);
        this.captiveSprite = new Sprite("/captive.png", 2, 4, 8, 4, 1, 1);
        hurtSprite = new Sprite("/hurt.png", 2, 12, 12, false);
        this.deathSprite = new Sprite("/enemyshumandeath.png", 1, 6, 7, false);
        this.frameImages = new Image[3];
        this.frameImages[0] = GameUtil.loadImage("/frame.png");
        this.frameImages[1] = GameUtil.loadImage("/life.png");
        this.frameImages[2] = GameUtil.loadImage("/captives.png");
    }
    
    /**
     * Returns true only when a saved record exists and five name and score pairs were read from
     * it. It replaces rankNames and rankScores before reading, so the sixth slot stays null and 0.
     */
    protected boolean loadRank() {
        final byte[] saveRecord = GameUtil.saveRecord(true, null, "rank");
        if (saveRecord != null) {
            this.rankNames = new String[6];
            this.rankScores = new int[6];
            try {
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(saveRecord);
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                // The last slot is not stored
                for (int i = 0; i < this.rankNames.length - 1; ++i) {
                    this.rankNames[i] = dataInputStream.readUTF();
                    this.rankScores[i] = dataInputStream.readInt();
                }
                byteArrayInputStream.close();
                dataInputStream.close();
                return true;
            }
            catch (Exception ex) {
            }
            // Reached when reading throws part-way. The arrays then hold partial data, and the
            // constructor overwrites them with defaults.
            return false;
        }
        return false;
    }
    
    /**
     * Puts the shared game values back to their start-of-game figures, such as five lives and an
     * attack delay of 9, and marks the game as initialized.
     */
    public void resetGame() {
        GameUtil.levelIndex = 0;
        GameUtil.score = 0;
        GameUtil.pendingHits = 0;
        GameUtil.attackDelay = 9;
        GameUtil.alertLevel = 0;
        GameUtil.livesLeft = 5;
        this.initialized = true;
    }
    
    /**
     * Any exception from the screen is printed rather than passed on, so one bad frame does not
     * stop the loop. The finally block clears lastKeyMask even then, so a press is reported for
     * one paint only.
     */
    protected void paint(final Graphics graphics) {
        try {
            graphics.setFont(this.smallFont);
            this.currentScreen.paint(graphics);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            this.lastKeyMask = 0;
        }
    }
    
    /**
     * Each pass bumps the frame counter, paints synchronously when the canvas is shown, then waits
     * out the rest of frameDelay. Exceptions, InterruptedException included, are swallowed and the
     * loop carries on.
     */
    public void run() {
        final Thread currentThread = Thread.currentThread();
        while (currentThread == this.animThread) {
            try {
                // Resets the counter to 0 once it overflows to a negative value, so it never goes
                // below zero.
                if (++GameUtil.frameCounter < 0) {
                    GameUtil.frameCounter = 0;
                }
                this.frameTimeMillis = System.currentTimeMillis();
                // serviceRepaints blocks until paint has run, so the timing below includes the
                // paint itself.
                if (this.isShown()) {
                    this.repaint();
                    this.serviceRepaints();
                }
                this.frameTimeMillis = System.currentTimeMillis() - this.frameTimeMillis;
                // With frameDelay 100, a 30 ms frame waits 70 ms. A frame of 100 ms or more only
                // yields, so slow frames are not padded. Waiting requires holding this object's
                // monitor.
                if (this.frameTimeMillis < this.frameDelay) {
                    synchronized (this) {
                        this.wait(this.frameDelay - this.frameTimeMillis);
                    }
                }
                else {
                    Thread.yield();
                }
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Sorts all six entries by score, highest first, then writes name and score pairs for all but
     * the last. After sorting, the lowest score is dropped from the record.
     */
    protected void saveRank() {
        this.sortRank(0, this.rankNames.length - 1);
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < this.rankNames.length - 1; ++i) {
                dataOutputStream.writeUTF(this.rankNames[i]);
                dataOutputStream.writeInt(this.rankScores[i]);
            }
            GameUtil.saveRecord(false, byteArrayOutputStream.toByteArray(), "rank");
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * The outgoing screen is kept in previousScreen. The new screen's enter runs with b before
     * transitionMode is updated.
     */
    public void setScreen(final BaseScreen currentScreen, final byte b, final byte transitionMode) {
        this.previousScreen = this.currentScreen;
        this.currentScreen = currentScreen;
        this.currentScreen.enter(b);
        this.transitionMode = transitionMode;
    }
    
    // Sorts the ranking by score, highest first
    protected void sortRank(final int n, final int n2) {
        final int n3 = n;
        final int n4 = n2;
        // Partitions around the score at the left end, in place. Scores above the pivot stay left
        // and scores below it stay right; equal scores stop both scans and get swapped.
        final int n5 = this.rankScores[n3];
        int n6 = n3;
        int n7 = n4;
        while (n6 < n7) {
            while (this.rankScores[n6] > n5) {
                ++n6;
            }
            while (this.rankScores[n7] < n5) {
                --n7;
            }
            // Names are swapped along with scores, so each name stays paired with its score.
            if (n6 <= n7) {
                final int n8 = this.rankScores[n6];
                this.rankScores[n6] = this.rankScores[n7];
                this.rankScores[n7] = n8;
                final String s = this.rankNames[n6];
                this.rankNames[n6] = this.rankNames[n7];
                this.rankNames[n7] = s;
                ++n6;
                --n7;
            }
        }
        // Each side is sorted only if it still holds two or more entries, so single entries end
        // the recursion.
        if (n7 > n) {
            this.sortRank(n, n7);
        }
        if (n6 < n2) {
            this.sortRank(n6, n2);
        }
    }
    
    /**
     * Setting the field to null makes the running loop end after its current frame; it does not
     * interrupt a wait in progress.
     */
    public synchronized void stopThread() {
        this.animThread = null;
    }
    
    static {
        // Each direction array holds two codes; drawScrollList compares key presses against 11 and
        // 13, the first codes of upKeys and downKeys.
        GameCanvas2.upKeys = new byte[] { 11, 2 };
        GameCanvas2.leftKeys = new byte[] { 10, 4 };
        GameCanvas2.rightKeys = new byte[] { 12, 6 };
        GameCanvas2.downKeys = new byte[] { 13, 8 };
        GameCanvas2.hurtSprite = null;
    }
}
