/*
 * Plays GameMIDlet the way a user would. Each test builds a fresh Emu, which starts the emulator
 * headless, then moves between screens with queued keys and polls reflected fields until the
 * expected screen and state appear. A screen is identified by its class name and its state number
 * through Emu.at. To skip long stretches of play, tests sometimes write GameUtil's static fields
 * or call applyDamage directly. The static helpers below read GameUtil's entities and actors
 * arrays, and they keep the current player blinking while a test flies it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** One test a job, played through GameMIDlet as MicroEmulator runs it. */
public class GameTest {
    /**
     * Short copies of Emu's key codes. Keypad keys are passed as their character, such as '5',
     * which widens to the same int code the emulator queues.
     */
    static final int UP = Emu.UP, DOWN = Emu.DOWN, LEFT = Emu.LEFT, RIGHT = Emu.RIGHT, FIRE = Emu.FIRE;
    static final int LEFT_SOFT = Emu.LEFT_SOFT, RIGHT_SOFT = Emu.RIGHT_SOFT;

    /**
     * Returns the first non-null entry of GameUtil.entities whose type matches, or null when none
     * matches.
     */
    static Object entity(Emu e, int type) {
        for (Object o : (Object[]) e.util("entities"))
            if (o != null && e.num(o, "type") == type)
                return o;
        return null;
    }

    /** Keeps the helicopter blinking, so that no shot hurts it while a test flies it about. */
    static boolean shield(Emu e) {
        // Writes to whatever object GameUtil.player holds at the moment of the call, so a new
        // helicopter after a death is covered as well. It returns true so it can sit first in an
        // && await condition and be reapplied on every poll.
        Emu.set(e.util("player"), "stepIndex", 100);
        return true;
    }

    /** Holds the key until the helicopter's coordinate (fixed point) is within 3 pixels of the target. */
    static void fly(Emu e, int key, String axis, int target) {
        e.hold(key);
        // Coordinates are fixed point with 7 fraction bits. For a target of 12800 (pixel 100), the
        // tolerance 3 << 7 = 384 accepts any value from 12416 to 13184.
        e.await("the helicopter at " + axis + " " + (target >> 7), () -> shield(e) && Math.abs(e.num(e.util("player"), axis) - target) <= 3 << 7);
        e.release(key);
        // Waits one frame after the release so the game has seen it before the next hold starts.
        e.frames(1);
    }

    @Test
    public void startShowsTheLogosThenAsksForSound() {
        Emu e = new Emu();
        // Each logo is checked through logoIndex, first 0 and then 1, before the sound question
        // appears.
        e.await("the first logo", () -> e.at("TitleScreen", 0) && e.num("logoIndex") == 0);
        e.await("the second logo", () -> e.num("logoIndex") == 1);
        e.toMenu(LEFT_SOFT);
        // LEFT_SOFT answers yes. A second emulator answers RIGHT_SOFT, and soundOn must then read
        // 0.
        assertEquals(1, e.num("soundOn"));
        Emu no = new Emu().toMenu(RIGHT_SOFT);
        assertEquals(0, no.num("soundOn"));
    }

    @Test
    public void mainMenuStepsAndWrapsAndOffersContinueOnlyInAGame() {
        // With no game running, the cursor starts at 1 (New game), because slot 0 (Continue) is
        // only offered during a game.
        Emu e = new Emu().toMenu(RIGHT_SOFT);
        Object menu = e.screen();
        assertEquals(1, e.num(menu, "cursor"));
        for (int i = 2; i <= 6; i++) {
            // Even steps press RIGHT and odd steps press keypad '6', so both keys are checked to
            // step forward one place, from 2 up to 6 (Exit).
            e.press(i % 2 == 0 ? RIGHT : '6');
            assertEquals(i, e.num(menu, "cursor"));
        }
        e.press(RIGHT);
        assertEquals("past Exit to New game: no Continue before a game", 1, e.num(menu, "cursor"));
        // Keypad '4' steps back and wraps from New game to Exit.
        e.press('4');
        assertEquals(6, e.num(menu, "cursor"));
        // From Exit, RIGHT wraps back to New game, and newGame presses FIRE there.
        e.press(RIGHT);
        e.newGame();
        // LEFT_SOFT in flight goes back to the menu, where the cursor now rests on Continue. LEFT
        // and RIGHT wrap between 0 and 6 in both directions.
        e.press(LEFT_SOFT);
        e.await("the main menu", () -> e.at("MenuScreen", 1));
        assertEquals(0, e.num(menu, "cursor"));
        e.press(LEFT);
        assertEquals(6, e.num(menu, "cursor"));
        e.press(RIGHT);
        assertEquals("Continue is offered in a game", 0, e.num(menu, "cursor"));
        e.press(FIRE);
        e.await("the game's pause menu", () -> e.at("MapScene", 0));
    }

    @Test
    public void soundSettingTurnsSoundOnAndOff() {
        // One RIGHT from New game reaches the sound setting, which is MenuScreen state 2. In that
        // setting LEFT turns sound on and RIGHT turns it off.
        Emu e = new Emu().toMenu(RIGHT_SOFT);
        e.press(RIGHT);
        e.press(FIRE);
        e.await("the sound setting", () -> e.at("MenuScreen", 2));
        e.press(LEFT);
        assertEquals(1, e.num("soundOn"));
        e.press(RIGHT);
        assertEquals(0, e.num("soundOn"));
        e.press(RIGHT_SOFT);
        e.await("the main menu", () -> e.at("MenuScreen", 1));
    }

    @Test
    public void highScoresShowFiveNamesHighestFirst() {
        Emu e = new Emu().toMenu(RIGHT_SOFT);
        // Two RIGHT presses reach cursor 3, whose screen is state 6. The expected arrays are the
        // default table of six entries, highest first.
        e.press(RIGHT);
        e.press(RIGHT);
        e.press(FIRE);
        e.await("the high scores", () -> e.at("MenuScreen", 6));
        assertArrayEquals(new String[] { "AAA", "AAA", "AAA", "AAA", "AAA", "AAA" }, (String[]) Emu.get(e.canvas(), "rankNames"));
        assertArrayEquals(new int[] { 500, 400, 300, 200, 100, 50 }, (int[]) Emu.get(e.canvas(), "rankScores"));
        e.press(RIGHT_SOFT);
        e.await("the main menu", () -> e.at("MenuScreen", 1));
    }

    @Test
    public void helpAndAboutShowWrappedTextThatScrolls() {
        Emu e = new Emu().toMenu(RIGHT_SOFT);
        Object canvas = e.canvas();
        // Each page is given by its lines field and the start of its first line. Help sits at
        // cursor 4 (state 3) and About at cursor 5 (state 4).
        String[][] pages = { { "helpLines", "Fly your" }, { "aboutLines", "Helicopter Rescue" } };
        for (int page = 0; page < 2; page++) {
            // Page 0 presses RIGHT three times (i = 1 to 3), moving from 1 to 4. Page 1 presses
            // once (i = 4), moving from 4 to 5, because the menu returns with the cursor still on
            // Help.
            for (int i = page == 0 ? 1 : 4; i < 4 + page; i++)
                e.press(RIGHT);
            e.press(FIRE);
            // A final copy of the state is needed so the lambda can capture it.
            final int state = 3 + page;
            e.await("the text page", () -> e.at("MenuScreen", state));
            String[] lines = (String[]) Emu.get(canvas, pages[page][0]);
            assertTrue(lines[0].startsWith(pages[page][1]));
            assertTrue(lines.length > 10);
            for (String line : lines)
                assertTrue(line, (Integer) Emu.call(Emu.get(canvas, "smallFont"), "stringWidth", line) <= e.num(canvas, "halfWidthUnit"));
            // Holding DOWN must scroll at least 20, and holding UP must bring scrollOffset back to
            // exactly 0.
            e.hold(DOWN);
            e.await("scrolling down", () -> e.num(canvas, "scrollOffset") >= 20);
            e.release(DOWN);
            e.hold(UP);
            e.await("scrolling up", () -> e.num(canvas, "scrollOffset") == 0);
            e.release(UP);
            e.press(RIGHT_SOFT);
            e.await("the main menu", () -> e.at("MenuScreen", 1));
        }
    }

    @Test
    public void newGameBriefingScrollsFasterWithFiveAndSkipsToLevelOne() {
        Emu e = new Emu().toMenu(RIGHT_SOFT);
        // as a game left them
        Emu.set(e.util, "levelIndex", 2);
        Emu.set(e.util, "livesLeft", 0);
        Emu.set(e.util, "alertLevel", 3);
        Emu.set(e.util, "attackDelay", 11);
        Emu.set(e.util, "pendingHits", 4);
        Emu.set(e.util, "score", 900);
        e.press(FIRE);
        e.await("the briefing", () -> e.at("TitleScreen", 2));
        int frame = e.num("frameCounter"), pos = e.num("scrollPos");
        e.frames(10);
        // The text scrolls upwards, so scrollPos falls. The speed is the fall divided by the
        // frames that passed, using integer division. For example, 30 units over 10 frames gives
        // 3.
        int slow = (pos - e.num("scrollPos")) / (e.num("frameCounter") - frame);
        e.hold('5');
        // Two frames pass before measuring, so the held '5' is already in effect for the whole
        // sample.
        e.frames(2);
        frame = e.num("frameCounter");
        pos = e.num("scrollPos");
        e.frames(10);
        int fast = (pos - e.num("scrollPos")) / (e.num("frameCounter") - frame);
        e.release('5');
        assertTrue("the text scrolls", slow >= 1);
        // For example, if slow is 1, then fast must be at least 4.
        assertTrue("5 held scrolls faster: " + slow + " " + fast, fast > slow + 2);
        e.press(RIGHT_SOFT);
        e.await("level 1", () -> e.at("MapScene", 1));
        assertEquals(0, e.num("levelIndex"));
        assertEquals("fresh lives", 5, e.num("livesLeft"));
        assertEquals("the first weapon", 0, e.num("alertLevel"));
        assertEquals(9, e.num("attackDelay"));
        // The two fields are checked in a single assertion through their sum.
        assertEquals(0, e.num("pendingHits") + e.num("score"));
        Object player = e.util("player");
        assertEquals(9, e.num(player, "type"));
        // The player's pixel position, x >> 7, must lie inside the map, which is measured in cells
        // of 24 pixels.
        assertTrue(e.num(player, "x") >> 7 < e.num("mapCols") * 24 && e.num(player, "y") >> 7 < e.num("mapRows") * 24);
        // The camera must stand 88 pixels left of the player's pixel x.
        assertEquals("the camera is on the player", e.num(player, "x") >> 7, e.num("cameraX") + 88);
    }

    @Test
    public void helicopterFliesEightWaysStopsAtWallsAndFights() {
        Emu e = new Emu().toFlight(RIGHT_SOFT);
        // keypad keys: direction and the signs of the move in x and y
        int[][] moves = { { '2', 0, 0, -1 }, { '3', 1, 1, -1 }, { '6', 2, 1, 0 }, { '9', 3, 1, 1 }, { '8', 4, 0, 1 },
                { '7', 5, -1, 1 }, { '4', 6, -1, 0 }, { '1', 7, -1, -1 } };
        for (int[] m : moves) {
            Object p = e.util("player");
            int x = e.num(p, "x"), y = e.num(p, "y");
            e.hold(m[0]);
            // The position is captured before the hold, so the signs compare against where the
            // move started. The last frame before a key's move shows is skipped until all three
            // values agree.
            e.await("a move in direction " + m[1], () -> shield(e) && e.num(p, "direction") == m[1]
                    && Integer.signum(e.num(p, "x") - x) == m[2] && Integer.signum(e.num(p, "y") - y) == m[3]);
            e.release(m[0]);
            e.frames(1);
        }
        Object p = e.util("player");
        e.hold(LEFT);
        // The left key is held until the camera reaches 0 and the player is under 40 pixels. Three
        // more frames then push the helicopter against the wall before it is measured.
        e.await("the left wall", () -> shield(e) && e.num("cameraX") == 0 && e.num(p, "x") < 40 << 7);
        e.frames(3);
        e.release(LEFT);
        int left = (e.num(p, "x") >> 7) - 5; // the hitbox's left edge; a step is 6 pixels
        // The edge must be no smaller than 24 and within one 6-pixel step of it. For example, x =
        // 30 gives a left edge of 25, which passes because 19 is less than 24. But x = 36 gives
        // 31, which fails because 25 is not less than 24.
        assertTrue("stopped by the two cells of wall: " + left, left >= 24 && left - 6 < 24);

        // A type-1 entity starts out waiting in mode 1. Flying up moves the camera up, which
        // lowers cameraY, until the entity wakes into mode 2.
        Object waiting = entity(e, 1);
        assertEquals(1, e.num(waiting, "mode"));
        int cameraY = e.num("cameraY");
        e.hold(UP);
        e.await("the enemy waking in view", () -> shield(e) && e.num(waiting, "mode") == 2);
        e.release(UP);
        assertTrue("the camera follows", e.num("cameraY") < cameraY);
        int x = e.num(waiting, "x"), y = e.num(waiting, "y");
        e.await("the enemy moving and shooting", () -> shield(e) && (e.num(waiting, "x") != x || e.num(waiting, "y") != y)
                && shots(e, 11, false) > 0);

        e.press('5');
        // At weapon level 0, '5' fires one type-14 shot. With alertLevel set to 1, the same key
        // fires a type-16 shot instead.
        e.await("a bomb", () -> shots(e, 14, true) == 1);
        Emu.set(e.util, "alertLevel", 1);
        e.frames(10);
        e.press('5');
        e.await("a rocket above weapon level 0", () -> shots(e, 16, true) == 1);
        // Keypad '0' toggles autoRun on and then off. While it is on, type-10 shots appear without
        // any key press.
        e.press('0');
        assertEquals(1, e.num("autoRun"));
        e.await("auto-fire", () -> shots(e, 10, true) > 0);
        e.press('0');
        assertEquals(0, e.num("autoRun"));

        int score = e.num("score");
        // Damage of 100 destroys the enemy, and the enemy's score must add 600.
        Emu.call(e.util, "applyDamage", waiting, (byte) 100);
        e.await("the enemy's score", () -> e.num("score") == score + 600);
    }

    /** The shots of one type now in flight: the player's, or the enemies'. */
    static int shots(Emu e, int type, boolean players) {
        int n = 0;
        // A shot belongs to the player when allTargets reads 1, and to an enemy when it reads 0.
        for (Object o : (Object[]) e.util("actors"))
            if (o != null && e.num(o, "type") == type && e.num(o, "allTargets") == (players ? 1 : 0))
                n++;
        return n;
    }

    @Test
    public void deathCostsALifeAWeaponLevelAndHalfTheCaptivesThenTheGame() {
        Emu e = new Emu().toFlight(RIGHT_SOFT);
        // Before the death, the weapon level is 2 and there are 5 captives aboard. After it, the
        // level is 1 and the captives are 5 / 2 = 2.
        Emu.set(e.util, "alertLevel", 2);
        Emu.set(e.util, "pendingHits", 5);
        Object first = e.util("player");
        Emu.call(e.util, "applyDamage", first, (byte) 100);
        e.await("the explosion", () -> e.num(first, "mode") == 3);
        e.await("a new helicopter", () -> e.util("player") != first);
        Object next = e.util("player");
        assertEquals(4, e.num("livesLeft"));
        assertEquals(1, e.num("alertLevel"));
        assertEquals(2, e.num("pendingHits"));
        // The new helicopter must start at the exact fixed-point position where the first one
        // died, and it must be blinking.
        assertEquals(e.num(first, "x"), e.num(next, "x"));
        assertEquals(e.num(first, "y"), e.num(next, "y"));
        assertTrue("it blinks", e.num(next, "stepIndex") > 0);
        // With no lives left, the next death leads to the game-over screen, which is TitleScreen
        // state 4.
        Emu.set(e.util, "livesLeft", 0);
        Emu.call(e.util, "applyDamage", next, (byte) 100);
        e.await("the game-over screen", () -> e.at("TitleScreen", 4));
    }

    @Test
    public void rescueFreesCarriesAndUnloadsCaptives() {
        Emu e = new Emu().toFlight(RIGHT_SOFT);
        // Types 18, 20 and 22 are the house, the bunker and the landing pad of level 1. The shield
        // is applied first so no shot hurts the player during the setup.
        Object house = entity(e, 18), bunker = entity(e, 20), pad = entity(e, 22);
        shield(e);
        Emu.call(e.util, "applyDamage", house, (byte) 100);
        e.await("the house destroyed", () -> e.num(house, "mode") == 4);
        int score = e.num("score");
        // The helicopter flies to 27 pixels left of the destroyed house at the house's height. It
        // must then pick up three captives, and the empty house must then be removed for 600
        // points.
        fly(e, LEFT, "x", e.num(house, "x") - (27 << 7));
        fly(e, UP, "y", e.num(house, "y"));
        e.await("three captives aboard", () -> shield(e) && e.num("pendingHits") == 3);
        e.await("the empty house gone", () -> shield(e) && e.num("score") == score + 600);

        Emu.call(e.util, "applyDamage", bunker, (byte) 100);
        // Directly below the bunker, 27 pixels lower, one more captive is picked up. That raises
        // the weapon from 0 to 1.
        fly(e, LEFT, "x", e.num(bunker, "x"));
        fly(e, UP, "y", e.num(bunker, "y") + (27 << 7));
        e.await("a captive that raises the weapon", () -> shield(e) && e.num("pendingHits") == 4);
        assertEquals(1, e.num("alertLevel"));

        // The helicopter stops 51 pixels right of the pad. Each captive set down must add 300
        // points and 1 hit point, so four captives add 1200 and 4.
        fly(e, RIGHT, "x", e.num(pad, "x") + (51 << 7));
        Object player = e.util("player");
        int points = e.num("score"), health = e.num(player, "hitPoints");
        fly(e, UP, "y", e.num(pad, "y"));
        assertEquals("the pad is open", 4, e.num(pad, "mode"));
        e.await("the first captive set down", () -> shield(e) && e.num("pendingHits") == 3);
        assertEquals(points + 300, e.num("score"));
        assertEquals(health + 1, e.num(player, "hitPoints"));
        e.await("all captives set down", () -> shield(e) && e.num("pendingHits") == 0);
        assertEquals(points + 1200, e.num("score"));
        assertEquals(health + 4, e.num(player, "hitPoints"));
        // Once empty, the rescue helicopter, which is GameUtil.target, must enter mode 5.
        e.await("the rescue helicopter taking off", () -> shield(e) && e.num(e.util("target"), "mode") == 5);
    }

    @Test
    public void bossEndsEachLevelAndTheThirdEndsTheGameWon() {
        Emu e = new Emu().toFlight(RIGHT_SOFT);
        for (int level = 0; level < 3; level++) {
            assertEquals(level, e.num("levelIndex"));
            // Each level keeps its boss in entities[0], with type 25 plus the level number.
            Object boss = ((Object[]) e.util("entities"))[0];
            assertEquals(25 + level, e.num(boss, "type"));
            e.hold(UP);
            // Flying up continues until the boss is active and the screen's timer has run out. The
            // helicopter then lines up horizontally, moving left or right toward the boss's x.
            e.await("the boss fight", () -> shield(e) && e.num(boss, "mode") == 2 && e.num(e.screen(), "timer") == 0);
            e.release(UP);
            fly(e, e.num(boss, "x") < e.num(e.util("player"), "x") ? LEFT : RIGHT, "x", e.num(boss, "x"));
            // The boss is left with 1 hit point, and the loop fires '5' until slot 0 is emptied.
            // Each press waits two frames.
            Emu.set(boss, "hitPoints", 1);
            e.hold(UP);
            while (((Object[]) e.util("entities"))[0] != null) {
                shield(e);
                e.press('5');
            }
            e.release(UP);
            e.await("the next briefing", () -> e.at("TitleScreen", 2));
            assertEquals(level + 1, e.num("levelIndex"));
            if (level < 2) {
                e.press(RIGHT_SOFT);
                e.await("the next level", () -> e.at("MapScene", 1));
                // After each of the first two bosses, skipping the briefing must load a new level
                // with a new boss object.
                assertNotSame(boss, ((Object[]) e.util("entities"))[0]);
            }
        }
        String[] ending = (String[]) Emu.get(e.screen(), "briefingLines");
        assertEquals("Mission accomplished", ending[0]);
        e.press(RIGHT_SOFT);
        // After the third boss, the briefing becomes the ending. RIGHT_SOFT does not skip it, but
        // holding '5' scrolls it through to the win screen, TitleScreen state 3.
        assertTrue("the ending cannot be skipped", e.at("TitleScreen", 2));
        e.hold('5');
        e.await("the win screen", () -> e.at("TitleScreen", 3));
        e.release('5');
    }

    @Test
    public void pauseMenuResumesTogglesSoundShowsHelpAndLeaves() {
        Emu e = new Emu().toFlight(RIGHT_SOFT);
        // The same MapScene object serves both flight (state 1) and the pause menu (state 0), so
        // its fields can be read throughout.
        Object pause = e.screen();
        e.press(RIGHT_SOFT);
        e.await("the pause menu", () -> e.at("MapScene", 0));
        e.press(FIRE);
        e.await("the flight", () -> e.at("MapScene", 1));
        e.press(RIGHT_SOFT);
        e.await("the pause menu", () -> e.at("MapScene", 0));
        // The entries are Resume, Sound, Help and Main menu. Since this game started with sound
        // off, toggling Sound turns it on.
        e.press(DOWN);
        e.press(FIRE);
        assertEquals(1, e.num("soundOn"));
        e.press(DOWN);
        e.press(FIRE);
        assertEquals("help", 2, e.num(pause, "state"));
        e.press(FIRE);
        // Leaving Help returns to state 0 with the cursor still on Help (index 2).
        assertEquals(0, e.num(pause, "state"));
        assertEquals(2, e.num(pause, "menuIndex"));
        e.press(DOWN);
        e.press(FIRE);
        e.await("the main menu", () -> e.at("MenuScreen", 1));
        // From the main menu, FIRE on Continue returns to the pause menu, not to flight.
        e.press(FIRE);
        e.await("the pause menu", () -> e.at("MapScene", 0));
        e.press(FIRE);
        e.await("the flight", () -> e.at("MapScene", 1));
        e.press(LEFT_SOFT);
        e.await("the main menu", () -> e.at("MenuScreen", 1));
    }

    @Test
    public void highScoreEntrySavesTheNameInItsPlace() {
        Emu e = new Emu().toFlight(RIGHT_SOFT);
        // A score of 450 lies between 500 and 400, so the entry must take second place and push
        // the 50 out of the table.
        Emu.set(e.util, "score", 450);
        Emu.set(e.util, "livesLeft", 0);
        Emu.call(e.util, "applyDamage", e.util("player"), (byte) 100);
        // The test waits for resultTimer to reach 0 before FIRE opens the name entry, MenuScreen
        // state 7.
        e.await("the game-over screen", () -> e.at("TitleScreen", 4) && e.num("resultTimer") == 0);
        e.press(FIRE);
        e.await("the name entry", () -> e.at("MenuScreen", 7));
        Object canvas = e.canvas();
        e.press(RIGHT);
        e.press(FIRE);
        e.press(FIRE);
        e.press(LEFT);
        e.press(LEFT);
        e.press(FIRE); // Del: back to the second character
        e.press(LEFT);
        e.press(FIRE); // '_'
        e.press(UP);
        e.press(FIRE); // 'T'
        assertEquals("B_T", new String((char[]) Emu.get(canvas, "charBuffer")));
        e.press(DOWN);
        assertEquals(26, e.num(canvas, "phase"));
        e.press(RIGHT_SOFT);
        e.await("the high scores", () -> e.at("MenuScreen", 6));
        assertArrayEquals(new String[] { "AAA", "B_T", "AAA", "AAA", "AAA", "AAA" }, (String[]) Emu.get(canvas, "rankNames"));
        assertArrayEquals(new int[] { 500, 450, 400, 300, 200, 100 }, (int[]) Emu.get(canvas, "rankScores"));
        e.press(RIGHT_SOFT);
        e.await("the main menu", () -> e.at("MenuScreen", 1));
        // Clearing rankNames and then calling loadRank shows that the entered name was saved to
        // the record store.
        Emu.set(canvas, "rankNames", null);
        assertEquals("the next start loads the table", true, Emu.call(canvas, "loadRank"));
        assertEquals("B_T", ((String[]) Emu.get(canvas, "rankNames"))[1]);
    }

    @Test
    public void exitEndsTheMidlet() {
        Emu e = new Emu().toMenu(RIGHT_SOFT);
        // Five RIGHT presses move the cursor from 1 to 6 (Exit). key only queues the keys, whereas
        // press would go on to wait on frameCounter.
        for (int i = 0; i < 5; i++)
            e.press(RIGHT);
        e.key(FIRE);
        e.await("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != e.midlet);
        // When the MIDlet ends, the canvas's animation thread must be cleared.
        assertNull(Emu.get(e.canvas(), "animThread"));
    }

    @Test
    public void musicLoopsInFlightOnlyWithSoundOn() {
        Emu on = new Emu().toFlight(LEFT_SOFT);
        // The music's restart flag is true only when the sound question was answered with yes.
        assertEquals(true, Emu.get(on.util("music"), "restart"));
        Emu off = new Emu().toFlight(RIGHT_SOFT);
        assertEquals(false, Emu.get(off.util("music"), "restart"));
    }

    @Test
    public void applicationPauseStopsTheGameInItsPauseMenu() throws Exception {
        Emu e = new Emu().toFlight(RIGHT_SOFT);
        // The MIDlet's context is bound to the test thread before its lifecycle methods are called
        // directly.
        MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(e.midlet));
        MIDletAccess access = MIDletBridge.getMIDletAccess(e.midlet);
        access.pauseApp();
        // pauseApp must leave the game in its pause menu with the animation thread cleared, and
        // startApp must create a new one.
        assertTrue(e.at("MapScene", 0));
        assertNull(Emu.get(e.canvas(), "animThread"));
        access.startApp();
        assertNotNull(Emu.get(e.canvas(), "animThread"));
    }
}
