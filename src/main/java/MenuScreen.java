/*
 * Runs the main menu and its sub-pages (sound setting, help and about text, high-score table,
 * three-letter name entry) as one screen whose byte state picks what paintState draws each frame.
 * Each draw method both renders and reads input through consumeKey, consumeAnyKey and clearKeys,
 * so painting a state is also its per-frame update, and state changes happen during paint through
 * setState. Persistent data lives on the owning GameCanvas2 and is shared with other screens: the
 * name buffer, the edit position (subState), the keyboard cursor (phase), the rank tables and the
 * loaded images. loadResources fills those images and wrapped texts lazily, and onUnload with NONE
 * releases them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends BaseScreen {
    // ─── State constants ────────────────────────────────────────────────
    public static final byte STATE_INIT = 0;
    public static final byte STATE_ABOUT = 4;
    public static final byte STATE_OPTIONS = 5;

    public static final byte STATE_HELP = 3;
    public static final byte STATE_NAME_ENTRY = 7;

    /**
     * STATE_START has the same value as STATE_INIT, so both name state 0, which paintState does
     * not draw.
     */
    public static final byte STATE_START = STATE_INIT;
    public static final byte STATE_MENU = 1;

    public static final byte STATE_SOUND = 2;
    public static final byte STATE_HIGHSCORE = 6;
    /** Currently highlighted menu item index. */
    byte cursor = 1;

    public MenuScreen(GameCanvas2 gameCanvas2) {
        super(gameCanvas2);
    }

    /**
     * Shows the about text when the state is STATE_ABOUT and the help text for any other state,
     * under a title and above a back label; a back key returns to the menu.
     */
    private void drawTextPage(Graphics g) {
        owner.paintBackground(g);
        String[] lines = null;
        if (state == STATE_ABOUT) {
            lines = ((GameCanvas2) owner).aboutLines;
            GameUtil.drawOutlinedString(g, GameUtil.getString(5), GameUtil.centerX, 5, Graphics.HCENTER | Graphics.TOP, 0xFFFF00, 0xFF0000);
        } else {
            lines = ((GameCanvas2) owner).helpLines;
            GameUtil.drawOutlinedString(g, GameUtil.getString(4), GameUtil.centerX, 5, Graphics.HCENTER | Graphics.TOP, 0xFFFF00, 0xFF0000);
        }
        // The scroll band starts 40 pixels down, and its second value is the screen height minus
        // twice that margin, e.g. 320 - 40 - 40 = 240 on a 320-pixel-high screen.
        int scrollStart = 40;
        int scrollEnd = GameUtil.screenHeight - scrollStart - scrollStart;
        ((GameCanvas2) owner).drawScrollList(g, lines, scrollStart, scrollEnd, GameCanvas.FONT_HEIGHT);
        // Restores a full-screen clip before the footer label is drawn at the bottom edge, outside
        // the scroll band.
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        GameUtil.drawOutlinedString(g, GameUtil.getString(15), GameUtil.screenWidth - 2, GameUtil.screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM, 0xFFFF00, 0xFF0000);
        if (consumeAnyKey(GameCanvas2.backKeys)) {
            setState(STATE_MENU);
        }
    }

    /**
     * Draws the name-entry page: a prompt with the three buffered characters, a character grid and
     * two footer labels, after first handling input through updateNameEntry.
     */
    protected void drawKeyboard(Graphics g) {
        // When the name was just submitted, updateNameEntry has set charBuffer to null and
        // switched to STATE_HIGHSCORE, so drawing must stop here because the loop below reads
        // charBuffer.
        if (updateNameEntry()) {
            return;
        }
        owner.paintBackground(g);
        // Rows are an eighth of the screen height apart, and the name starts a quarter of
        // namePromptX to the right of the centre.
        int spacingY = (GameUtil.screenHeight >> 3);
        int posY = spacingY;
        int namePromptX = (GameUtil.centerX >> 1);
        g.setColor(255, 157, 17);
        g.drawString(GameUtil.getString(24), namePromptX, posY, Graphics.HCENTER | Graphics.TOP);
        int nameX = GameUtil.centerX + (namePromptX >> 2);
        // The character at the edit position blinks
        for (int i = 0; i < 0x3; i++) {
            // Every slot is drawn except the one at subState on odd frames, which makes the edit
            // position blink.
            if ((i != ((GameCanvas2) owner).subState) || ((GameUtil.frameCounter % 2) == 0)) {
                g.drawChar(((GameCanvas2) owner).charBuffer[i], nameX + (i * GameCanvas.WIDE_CHAR_WIDTH), posY, Graphics.LEFT | Graphics.TOP);
            }
        }
        // Columns are an eighth of the width apart and column c is drawn at (c + 1) * spacingX, so
        // the seven columns fill slots one to seven. Cell i sits at column i % 7 and row i / 7;
        // e.g. cell 26 is column 5, row 3, and cell 27 is column 6, row 3.
        int spacingX = (GameUtil.screenWidth / 8);
        posY += spacingY + 4;
        // 7 x 4 grid: letters A-Z, then '_' and the delete key
        for (int i = 0; i < 28; i++) {
            // The cell under the cursor (phase) is drawn white, and the orange is restored right
            // after so later cells keep their colour.
            if (i == ((GameCanvas2) owner).phase) {
                g.setColor(0xFFFFFF);
            }
            switch (i) {
                case 26:
                    g.drawChar('_', ((i % 7) * spacingX) + spacingX, ((i / 7) * spacingY) + posY, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 27:
                    g.drawString(GameUtil.getString(25), ((i % 7) * spacingX) + spacingX, ((i / 7) * spacingY) + posY, Graphics.HCENTER | Graphics.TOP);
                    break;
                default:
                    // Cells 0 to 25 map to 'A' + i, the same letter that updateNameEntry stores
                    // for that phase.
                    g.drawChar((char) ('A' + i), ((i % 7) * spacingX) + spacingX, ((i / 7) * spacingY) + posY, Graphics.HCENTER | Graphics.TOP);
                    break;
            }
            if (i == ((GameCanvas2) owner).phase) {
                g.setColor(255, 157, 17);
            }
        }
        GameUtil.drawOutlinedString(g, GameUtil.getString(27), 2 + 4, GameUtil.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM, 0xFFFF00, 0x000000);
        GameUtil.drawOutlinedString(g, GameUtil.getString(26), GameUtil.screenWidth - 2 - 4, GameUtil.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM, 0xFFFF00, 0x000000);
    }

    /**
     * Handles menu input first; the controls are painted only when updateMenu returns false, which
     * skips the paint on the frame in which item 1 started a new game and another screen took
     * over.
     */
    public void drawMenu(Graphics g) {
        if (!updateMenu()) {
            owner.paintControls(g);
        }
    }

    /**
     * Sound page: a back key returns to the menu at once, key 10 turns sound on and key 12 turns
     * it off, and any other pending keys are then cleared.
     */
    private void drawSoundSetting(Graphics g) {
        owner.paintBackground(g);
        if (consumeAnyKey(GameCanvas2.backKeys)) {
            setState(STATE_MENU);
            return;
        }
        if (consumeKey((byte) 10)) {
            GameUtil.soundOn = true;
        } else if (consumeKey((byte) 12)) {
            GameUtil.soundOn = false;
        }
        GameUtil.drawOutlinedString(g, GameUtil.getString(15), GameUtil.screenWidth - 2, GameUtil.screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM, 0xFFFF00, 0xFF0000);
        clearKeys();
        g.setColor(0xFFFF00);
        g.drawString(GameUtil.getString(18), GameUtil.centerX, GameUtil.centerY - 40, Graphics.HCENTER | Graphics.TOP);
        // The active choice is drawn white and the other grey, read from GameUtil.soundOn after
        // this frame's change.
        g.setColor(GameUtil.soundOn ? 0xFFFFFF : 0x888888);
        g.drawString(GameUtil.getString(19), GameUtil.centerX - 20, GameUtil.centerY + 20, Graphics.HCENTER | Graphics.TOP);
        g.setColor((!GameUtil.soundOn) ? 0xFFFFFF : 0x888888);
        g.drawString(GameUtil.getString(20), GameUtil.centerX + 20, GameUtil.centerY + 20, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Lists five ranks from the owner's rankNames and rankScores, so each must hold at least five
     * entries; a back key returns to the menu before anything is drawn.
     */
    protected void drawHighScores(Graphics g) {
        if (consumeAnyKey(GameCanvas2.backKeys)) {
            setState(STATE_MENU);
            return;
        }
        owner.paintBackground(g);
        GameUtil.drawOutlinedString(g, GameUtil.getString(15), GameUtil.screenWidth - 2, GameUtil.screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM, 0xFFFF00, 0xFF0000);
        // Layout scales with the screen: startY is a tenth of the height, the title sits at
        // startY, the headers at 3 * startY and the first row at 4 * startY + 4, each later row
        // startY lower. rankX is a quarter of centerX, nameX is centerX - rankX and scoreX mirrors
        // rankX from the right edge, e.g. centerX 120 gives 30, 90 and width - 30.
        int startY = GameUtil.screenHeight / 10;
        int posY = startY;
        int rankX = (GameUtil.centerX >> 2);
        int nameX = GameUtil.centerX - rankX;
        int scoreX = GameUtil.screenWidth - rankX;
        g.setFont(((GameCanvas2) owner).bigFont);
        GameUtil.drawOutlinedString(g, GameUtil.getString(30), GameUtil.centerX, posY, Graphics.HCENTER | Graphics.TOP, 0xFF0000, 0xFFFF00);
        g.setFont(((GameCanvas2) owner).smallFont);
        posY += (startY << 1);
        g.setColor(0xFF0000);
        g.drawString(GameUtil.getString(31), rankX, posY, Graphics.HCENTER | Graphics.TOP);
        g.drawString(GameUtil.getString(32), nameX, posY, Graphics.HCENTER | Graphics.TOP);
        g.drawString(GameUtil.getString(33), scoreX, posY, Graphics.RIGHT | Graphics.TOP);
        posY += startY + 4;
        g.setColor(0xFFFFFF);
        for (int i = 0; i < 5; i++) {
            g.drawString((i + 1) + "", rankX, posY, Graphics.HCENTER | Graphics.TOP);
            g.drawString(((GameCanvas2) owner).rankNames[i], nameX, posY, Graphics.HCENTER | Graphics.TOP);
            g.drawString(((GameCanvas2) owner).rankScores[i] + "", scoreX, posY, Graphics.RIGHT | Graphics.TOP);
            posY += startY;
        }
    }

    /**
     * Loads menu assets for modes STATE_MENU and STATE_NAME_ENTRY; other modes load nothing. Each
     * text and sprite is built only while its field is still null, so re-entering the menu reuses
     * what is already loaded.
     */
    public void loadResources(byte mode) {
        switch (mode) {
            case STATE_MENU:
            case STATE_NAME_ENTRY:
                if (((GameCanvas2) owner).helpLines == null) {
                    ((GameCanvas2) owner).helpLines = GameUtil.wrapText(GameUtil.getString(17), ((GameCanvas2) owner).halfWidthUnit, ((GameCanvas2) owner).smallFont, true);
                }
                if (((GameCanvas2) owner).aboutLines == null) {
                    ((GameCanvas2) owner).aboutLines = GameUtil.wrapText(GameUtil.getString(29), ((GameCanvas2) owner).halfWidthUnit, ((GameCanvas2) owner).smallFont, true);
                }
                ((GameCanvas2) owner).backgroundImage = GameUtil.loadImageIfNull("/menu.png", ((GameCanvas2) owner).backgroundImage, 30);
                if (((GameCanvas2) owner).wordSprite == null) {
                    ((GameCanvas2) owner).wordSprite = new Sprite("/word.png", 7, 25, 0, false);
                }
                // Fills the three slots of hudImages, which onUnload replaces with a fresh
                // three-slot array rather than null, so this loop can index it again.
                for (int i = 0; i < 3; i++) {
                    ((GameCanvas2) owner).hudImages[i] = GameUtil.loadImageIfNull("/fire" + i + ".png", ((GameCanvas2) owner).hudImages[i], 10);
                }
                if (((GameCanvas2) owner).tileSprite == null) {
                    ((GameCanvas2) owner).tileSprite = new Sprite("/sign.png", 1, true);
                }
                break;
        }
    }

    /**
     * Acts on the highlighted item: 0 continues to the map only when a game is initialized, 1
     * resets the game and opens the briefing, 2 to 5 switch to the sound, high-score, help and
     * about pages, and 6 stops the game thread and exits.
     */
    public void activateSelection() {
        switch (cursor) {
            case 0:
                if (((GameCanvas2) owner).initialized) {
                    ((GameCanvas2) owner).setScreen(((GameCanvas2) owner).mapScene, MapScene.STATE_HOME, NONE);
                }
                break;
            case 1:
                ((GameCanvas2) owner).resetGame();
                ((GameCanvas2) owner).setScreen(((GameCanvas2) owner).titleScreen, TitleScreen.STATE_BRIEFING, NONE);
                break;
            case 2:
                setState(MenuScreen.STATE_SOUND);
                break;
            case 3:
                setState(MenuScreen.STATE_HIGHSCORE);
                break;

            case 4:
                setState(MenuScreen.STATE_HELP);
                break;

            case 5:
                setState(MenuScreen.STATE_ABOUT);
                break;
            case 6:
                ((GameCanvas2) owner).stopThread();
                ((GameCanvas2) owner).midlet.exitApp();
                break;
        }
    }

    /**
     * Returns true only when the select key activated item 1, telling drawMenu not to paint; with
     * no key pressed it returns false at once.
     */
    private boolean updateMenu() {
        if (((GameCanvas2) owner).lastKeyMask == 0) {
            return false;
        }
        boolean result = false;
        // Item 0 can be reached only once a game is initialized, so otherwise navigation skips it.
        byte min = (byte) (((GameCanvas2) owner).initialized ? 0 : 1);
        if (consumeAnyKey(GameCanvas2.selectKeys)) {
            activateSelection();
            if (cursor == STATE_MENU) {
                result = true;
            }
        } else if (consumeAnyKey(GameCanvas2.leftKeys)) {
            // Left wraps from min to the last item, and right wraps from the last item to min;
            // e.g. with seven MENU_ITEMS and no game, 1 minus one becomes 6, and 6 plus one
            // becomes 1.
            cursor--;
            if (cursor < min) {
                cursor = (byte) ((GameUtil.MENU_ITEMS.length) - 1);
            }
        } else if (consumeAnyKey(GameCanvas2.rightKeys)) {
            cursor++;
            if (cursor == (GameUtil.MENU_ITEMS.length)) {
                cursor = min;
            }
        }
        // Discards any other pending keys so they are not handled on a later frame.
        clearKeys();
        return result;
    }

    /**
     * Handles at most one key per frame for the name keyboard and returns true only after the name
     * is submitted.
     */
    protected boolean updateNameEntry() {
        if (((GameCanvas2) owner).lastKeyMask == 0) {
            return false;
        }
        boolean result = false;
        // Keys 17, 14 and 5 activate the cell at phase: a letter or '_' is written at subState and
        // the edit position advances but stops at slot 2, so later entries overwrite the last
        // slot; cell 27 only steps the edit position back without changing the character.
        if (consumeKey((byte) 17) || consumeKey((byte) 14) || consumeKey((byte) 5)) {
            switch (((GameCanvas2) owner).phase) {
                case 26:
                    ((GameCanvas2) owner).charBuffer[((GameCanvas2) owner).subState] = '_';
                    if (((GameCanvas2) owner).subState < 2) {
                        ((GameCanvas2) owner).subState++;
                    }
                    break;
                case 27:
                    if (((GameCanvas2) owner).subState > 0) {
                        ((GameCanvas2) owner).subState--;
                    }
                    break;
                default:
                    ((GameCanvas2) owner).charBuffer[((GameCanvas2) owner).subState] = (char) (((GameCanvas2) owner).phase + 'A');
                    if (((GameCanvas2) owner).subState < 2) {
                        ((GameCanvas2) owner).subState++;
                    }
                    break;
            }
        } else if (consumeKey((byte) 18)) {
            // Store the entered name in the last rank slot and save
            setState(STATE_HIGHSCORE);
            ((GameCanvas2) owner).rankNames[((GameCanvas2) owner).rankNames.length - 1] = String.valueOf(((GameCanvas2) owner).charBuffer);
            ((GameCanvas2) owner).rankScores[((GameCanvas2) owner).rankScores.length - 1] = GameUtil.score;
            ((GameCanvas2) owner).saveRank();
            ((GameCanvas2) owner).charBuffer = null;
            // The state is switched before charBuffer is dropped, and returning true makes
            // drawKeyboard skip this frame's drawing, which reads charBuffer.
            result = true;
        } else if (consumeKey((byte) 10)) {
            ((GameCanvas2) owner).phase--;
            // One step left from cell 0 wraps to cell 27; one step right past 27 wraps to cell 0.
            if (((GameCanvas2) owner).phase < 0) {
                ((GameCanvas2) owner).phase = 27;
            }
        } else if (consumeKey((byte) 12)) {
            ((GameCanvas2) owner).phase++;
            if (((GameCanvas2) owner).phase >= 28) {
                ((GameCanvas2) owner).phase = 0;
            }
        } else if (consumeKey((byte) 11)) {
            ((GameCanvas2) owner).phase -= 7;
            // Moving by a row of seven wraps over all 28 cells, e.g. phase 3 minus 7 is -4, which
            // becomes 24, and 24 plus 7 is 31, which becomes 3.
            if (((GameCanvas2) owner).phase < 0) {
                ((GameCanvas2) owner).phase += 28;
            }
        } else if (consumeKey((byte) 13)) {
            ((GameCanvas2) owner).phase += 7;
            if (((GameCanvas2) owner).phase >= 28) {
                ((GameCanvas2) owner).phase -= 28;
            }
        }
        clearKeys();
        return result;
    }

    public void onReset() {
    }

    /**
     * With mode NONE the shared menu images and sprites are released; System.gc runs for every
     * mode.
     */
    public void onUnload(byte mode) {
        switch (mode) {
            case NONE:
                ((GameCanvas2) owner).backgroundImage = null;
                ((GameCanvas2) owner).wordSprite = null;
                ((GameCanvas2) owner).hudImages = new Image[3];
                ((GameCanvas2) owner).tileSprite = null;
                break;
        }
        System.gc();
    }

    /**
     * Clears pending keys so the press that caused the change is not seen by the new state. Help
     * and about restart scrolling at the top, and name entry starts with three '_' characters, the
     * edit position at slot 0 and the grid cursor on 'A'.
     */
    public void setState(byte state) {
        this.state = state;
        clearKeys();
        switch (this.state) {
            case STATE_HELP:
            case STATE_ABOUT:
                ((GameCanvas2) owner).scrollOffset = 0;
                break;
            case STATE_NAME_ENTRY:
                ((GameCanvas2) owner).charBuffer = new char[]{'_', '_', '_'};
                ((GameCanvas2) owner).subState = 0;
                ((GameCanvas2) owner).phase = 0;
                break;
        }
    }

    /**
     * Dispatches one frame to the draw method of the current state; state 0 has no case and draws
     * nothing.
     */
    public void paintState(Graphics g) {
        switch (state) {
            case STATE_MENU:
                drawMenu(g);
                break;
            case STATE_SOUND:
                drawSoundSetting(g);
                break;
            case STATE_HELP:
            case STATE_ABOUT:
                drawTextPage(g);
                break;
            case STATE_NAME_ENTRY:
                drawKeyboard(g);
                break;
            case STATE_HIGHSCORE:
                drawHighScores(g);
                break;
        }
    }
}
