/*
 * Drives the screens around play: two startup logos, the title prompt, the scrolling level
 * briefing, and the win and game-over results. paintState dispatches on the byte state, and each
 * draw method also reads input and either changes state or hands control to the menu or map screen
 * through the owner's setScreen. Images live in the owner's shared pictureImages, filled by the
 * constructor and loadResources and dropped by onUnload or when the logos end. GameUtil.scrollPos
 * serves as the logo frame counter and as the briefing scroll offset, and GameUtil.resultTimer
 * counts down the result pictures.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleScreen extends BaseScreen {
    public static final byte STATE_TITLE = 1;
    public static final byte STATE_GAME_OVER = 4;
    public static final byte STATE_WIN = 3;
    public static final byte STATE_INTRO = 0;
    public static final byte STATE_BRIEFING = 2;
    public static final byte LIST_ITEM_ONE = 1;
    public static final byte LIST_ITEM_FOUR_ALT = 4;
    public static final byte LIST_ITEM_THREE = 3;
    public static final byte LIST_ITEM_ZERO = 0;
    public static final byte LIST_ITEM_TWO = 2;
    public static final int TOP_MARGIN = 40;
    /** Wrapped text lines scrolled for the current level. */
    public String[] briefingLines = null;

    /**
     * Loads both logos before the first frame and starts in STATE_INTRO with the logo index and
     * frame counter at zero.
     */
    public TitleScreen(GameCanvas2 gameCanvas2) {
        super(gameCanvas2);
        ((GameCanvas2) owner).pictureImages = new Image[2];
        for (int i = 0; i < 2; i++) {
            ((GameCanvas2) owner).pictureImages[i] = GameUtil.loadImage("/logo_" + i + ".png");
        }
        state = STATE_INTRO;
        GameUtil.logoIndex = 0;
        GameUtil.scrollPos = 0;
    }

    /**
     * Select turns sound on and back turns it off, and either one then opens the menu.
     */
    public void drawTitle(Graphics g) {
        owner.paintBackground(g);
        GameUtil.drawOutlinedString(g, GameUtil.getString(11), GameUtil.centerX, GameUtil.centerY >> 1, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x0235E8);
        GameUtil.drawOutlinedString(g, GameUtil.getString(12), 2, GameUtil.screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM, 0xFFFF00, 0xFF0000);
        GameUtil.drawOutlinedString(g, GameUtil.getString(13), GameUtil.screenWidth - 2, GameUtil.screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM, 0xFFFF00, 0xFF0000);
        if (consumeAnyPress(GameCanvas2.selectKeys)) {
            GameUtil.soundOn = true;
            ((GameCanvas2) owner).setScreen(((GameCanvas2) owner).menuScreen, MenuScreen.STATE_MENU, (byte) 1);
        } else if (consumeAnyPress(GameCanvas2.backKeys)) {
            GameUtil.soundOn = false;
            ((GameCanvas2) owner).setScreen(((GameCanvas2) owner).menuScreen, MenuScreen.STATE_MENU, (byte) 1);
        }
    }

    /**
     * Game over: for the ten frames set by setState it shows the picture and a message chosen by
     * whether the score beats rankScores[4], the fifth entry; afterwards a prompt waits for
     * select.
     */
    private void drawLose(Graphics g) {
        if (GameUtil.resultTimer > 0) {
            GameUtil.resultTimer--;
            ((GameCanvas2) owner).fillArea(g, 0, null);
            g.drawImage(((GameCanvas2) owner).pictureImages[0], GameUtil.centerX, 0, Graphics.HCENTER | Graphics.TOP);
            if (GameUtil.score > ((GameCanvas2) owner).rankScores[4]) {
                g.setColor(0x00FF00);
                g.drawString(GameUtil.getString(22), GameUtil.centerX, GameUtil.screenHeight - 60, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.setColor(0xFFFF00);
                g.drawString(GameUtil.getString(23), GameUtil.centerX, GameUtil.screenHeight - 60, Graphics.HCENTER | Graphics.TOP);
            }
        } else {
            g.setColor(0xFF0000);
            g.drawString(GameUtil.getString(10), GameUtil.centerX, GameUtil.screenHeight - 30, Graphics.HCENTER | Graphics.TOP);
            // Select ends the game, which hides the menu's item 0. A score above the fifth entry
            // goes to name entry, otherwise straight to the menu, and the menu cursor is set to 1
            // because item 0 can no longer be selected.
            if (consumeAnyPress(GameCanvas2.selectKeys)) {
                ((GameCanvas2) owner).initialized = false;
                if (GameUtil.score > ((GameCanvas2) owner).rankScores[4]) {
                    ((GameCanvas2) owner).setScreen(((GameCanvas2) owner).menuScreen, MenuScreen.STATE_NAME_ENTRY, (byte) 3);
                } else {
                    ((GameCanvas2) owner).setScreen(((GameCanvas2) owner).menuScreen, MenuScreen.STATE_MENU, (byte) 3);
                }
                ((GameCanvas2) owner).menuScreen.cursor = 1;
            }
        }
    }

    /**
     * Same sequence and transitions as drawLose; drawBriefing enters this state once levelIndex
     * reaches 3.
     */
    private void drawWin(Graphics g) {
        if (GameUtil.resultTimer > 0) {
            GameUtil.resultTimer--;
            ((GameCanvas2) owner).fillArea(g, 0, null);
            g.drawImage(((GameCanvas2) owner).pictureImages[0], GameUtil.centerX, 0, Graphics.HCENTER | Graphics.TOP);
            if (GameUtil.score > ((GameCanvas2) owner).rankScores[4]) {
                g.setColor(0x00FF00);
                g.drawString(GameUtil.getString(22), GameUtil.centerX, GameUtil.screenHeight - 60, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.setColor(0xFFFF00);
                g.drawString(GameUtil.getString(23), GameUtil.centerX, GameUtil.screenHeight - 60, Graphics.HCENTER | Graphics.TOP);
            }
        } else {
            g.setColor(0xFF0000);
            g.drawString(GameUtil.getString(10), GameUtil.centerX, GameUtil.screenHeight - 30, Graphics.HCENTER | Graphics.TOP);
            if (consumeAnyPress(GameCanvas2.selectKeys)) {
                ((GameCanvas2) owner).initialized = false;
                if (GameUtil.score > ((GameCanvas2) owner).rankScores[4]) {
                    ((GameCanvas2) owner).setScreen(((GameCanvas2) owner).menuScreen, MenuScreen.STATE_NAME_ENTRY, (byte) 3);
                } else {
                    ((GameCanvas2) owner).setScreen(((GameCanvas2) owner).menuScreen, MenuScreen.STATE_MENU, (byte) 3);
                }
                ((GameCanvas2) owner).menuScreen.cursor = 1;
            }
        }
    }

    /**
     * Each logo stays for 20 frames or until any key, counted in scrollPos; after the second logo
     * the images are released and the title state begins.
     */
    protected final void drawLogo(Graphics g) {
        if ((((GameCanvas2) owner).lastKeyMask != 0) || (++GameUtil.scrollPos >= 20)) {
            clearKeys();
            GameUtil.scrollPos = 0;
            if (++GameUtil.logoIndex >= 2) {
                ((GameCanvas2) owner).pictureImages = null;
                System.gc();
                changeState(STATE_TITLE, (byte) 0);
                GameUtil.logoIndex = 0;
                return;
            }
        }
        // A null logo slot is skipped, but the frame counter still advances.
        if (((GameCanvas2) owner).pictureImages[GameUtil.logoIndex] != null) {
            ((GameCanvas2) owner).fillArea(g, 0xFFFFFF, null);
            g.drawImage(((GameCanvas2) owner).pictureImages[GameUtil.logoIndex], GameUtil.centerX, GameUtil.centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private void drawBriefing(Graphics g) {
        int lineHeight = GameCanvas.FONT_HEIGHT + 2;
        owner.paintBackground(g);
        g.setClip(0, TOP_MARGIN, GameUtil.screenWidth, GameUtil.screenHeight - (TOP_MARGIN << 1));
        // index is the first line not yet above the top of the screen: with lineHeight 14 and
        // scrollPos -30, index is 30 / 14 = 2 and y = -30 + 28 = -2. While scrollPos is positive,
        // the clamp keeps index at 0.
        int index = -GameUtil.scrollPos / lineHeight;
        if (index < 0) {
            index = 0;
        }
        int centerY = (GameUtil.screenHeight - lineHeight) >> 1;
        int y = GameUtil.scrollPos + (index * lineHeight);
        // Drawing stops after the last line or once y reaches the bottom margin; the clip set
        // above hides anything outside the band between the margins.
        for (; index < briefingLines.length && y < GameUtil.screenHeight - TOP_MARGIN; index++, y += lineHeight) {
            // Lines are brightest near the vertical centre
            int greenLevel = 30 + (((centerY - Math.abs(Math.abs(y) - centerY))) * 3);
            // Green is 30 plus three times the line's nearness to the centre, capped at 255; e.g.
            // with centerY 150, a line at y 140 gets 30 + 140 * 3 = 450, capped to 255, and a line
            // at y 0 gets 30.
            g.setColor(0, greenLevel > 255 ? 255 : greenLevel, 0);
            // The minus is applied before the shift, so x is (screenWidth - halfWidthUnit) / 2,
            // which centres a column as wide as the wrap width.
            g.drawString(briefingLines[index], GameUtil.screenWidth - ((GameCanvas2) owner).halfWidthUnit >> 1, y, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        GameUtil.drawOutlinedString(g, GameUtil.getString(38), 2, GameUtil.screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM, 0xFFFF00, 0xFF0000);
        GameUtil.drawOutlinedString(g, GameUtil.getString(40), GameUtil.screenWidth - 2, GameUtil.screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM, 0xFFFF00, 0xFF0000);
        // The text rises two pixels per frame, or six on frames where consumeAnyKey reports a
        // select key; back skips to play only for levels below 3.
        GameUtil.scrollPos -= 2;
        if (consumeAnyKey(GameCanvas2.selectKeys)) {
            GameUtil.scrollPos -= 4;
        } else if (consumeAnyPress(GameCanvas2.backKeys) && GameUtil.levelIndex < 3) {
            clearKeys();
            ((GameCanvas2) owner).setScreen(((GameCanvas2) owner).mapScene, MapScene.STATE_PLAY, (byte) 2);
            ((GameCanvas2) owner).mapScene.mapLoaded = false;
        }
        // The briefing ends once scrollPos falls to TOP_MARGIN minus the text height, meaning the
        // last line has risen past the top margin. Levels below 3 then start play with the map
        // marked for reloading, and later levels go to the win state.
        if (GameUtil.scrollPos <= TOP_MARGIN - (briefingLines.length * lineHeight)) {
            clearKeys();
            if (GameUtil.levelIndex < 3) {
                ((GameCanvas2) owner).setScreen(((GameCanvas2) owner).mapScene, MapScene.STATE_PLAY, (byte) 2);
                ((GameCanvas2) owner).mapScene.mapLoaded = false;
            } else {
                changeState(STATE_WIN, (byte) 2);
            }
        }
    }

    /**
     * STATE_BRIEFING starts the text at the bottom margin (screenHeight - 40) and wraps string 34
     * + levelIndex, so each level has its own briefing; the result states load one picture into
     * slot 0, which drawWin and drawLose draw.
     */
    public void loadResources(byte mode) {
        switch (mode) {
            case STATE_TITLE:
                owner.loadSprites();
                break;
            case STATE_BRIEFING:
                GameUtil.scrollPos = GameUtil.screenHeight - TOP_MARGIN;
                briefingLines = GameUtil.wrapText(GameUtil.getString(34 + GameUtil.levelIndex), ((GameCanvas2) owner).halfWidthUnit, ((GameCanvas2) owner).smallFont, true);
                break;
            case STATE_WIN:
                ((GameCanvas2) owner).pictureImages = new Image[]{GameUtil.loadImage("/win.png")};
                break;
            case STATE_GAME_OVER:
                ((GameCanvas2) owner).pictureImages = new Image[]{GameUtil.loadImage("/gameover.png")};
                break;
        }
    }

    public void onReset() {
    }

    /**
     * pictureImages is dropped for every mode, and the briefing lines only when leaving with
     * STATE_BRIEFING.
     */
    public void onUnload(byte mode) {
        ((GameCanvas2) owner).pictureImages = null;
        switch (mode) {
            case STATE_BRIEFING:
                briefingLines = null;
                break;
        }
    }

    /**
     * Clears pending keys; WIN, GAME_OVER and BRIEFING set resultTimer to 10, the number of
     * picture frames drawWin and drawLose show before the prompt.
     */
    public void setState(byte state) {
        this.state = state;
        clearKeys();
        switch (this.state) {
            case STATE_WIN:
            case STATE_GAME_OVER:
            case STATE_BRIEFING:
                GameUtil.resultTimer = 10;
                break;
        }
    }

    public void paintState(Graphics g) {
        switch (state) {
            case STATE_INTRO:
                drawLogo(g);
                break;
            case STATE_TITLE:
                drawTitle(g);
                break;
            case STATE_WIN:
                drawWin(g);
                break;
            case STATE_GAME_OVER:
                drawLose(g);
                break;
            case STATE_BRIEFING:
                drawBriefing(g);
                break;
        }
    }
}
