/*
 * Checks the game's rules by calling GameUtil and Enemy methods directly through reflection,
 * rather than by playing. One emulator serves all tests, started once and left at the sound
 * question. Before each test the world is reset to 70 empty entity slots, no active entities and
 * an 80 by 28 map of zero cells. Tests then build entities, change the window fields or the map,
 * call a single method, and check the fields it changed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, called through the game's own classes in the
 * emulator while the game waits at its sound question.
 */
public class RulesTest {
    static Emu e;

    @BeforeClass
    public static void start() {
        e = new Emu();
        e.await("the sound question", () -> e.at("TitleScreen", 1));
    }

    @Before
    public void emptyWorld() {
        // The array must be created with Array.newInstance as the game's own Enemy type, loaded
        // through the MIDlet's class loader. Otherwise Field.set would reject it as the wrong
        // type.
        Emu.set(e.util, "entities", Array.newInstance(e.type("Enemy"), 70));
        Emu.set(e.util, "activeCount", 0);
        Emu.set(e.util, "map", new byte[80][28]);
    }

    Object enemy(int x, int y, int type) {
        try {
            // Coordinates are given in pixels and shifted into fixed point. For example, 100
            // becomes 12800.
            return e.type("Enemy").getConstructor(int.class, int.class, byte.class).newInstance(x << 7, y << 7, (byte) type);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    /** Places an entity as loadMap does, and returns it. */
    Object add(int x, int y, int type) {
        // addEntity returns the count after adding, so subtracting 1 gives the new entry's slot.
        int index = (Integer) Emu.call(e.util, "addEntity", x, y, type, 0) - 1;
        return ((Object[]) e.util("entities"))[index];
    }

    boolean present(Object entity) {
        return Arrays.asList((Object[]) e.util("entities")).contains(entity);
    }

    @Test
    public void entitiesWakeInTheActiveWindowAndDropOnceBelowIt() {
        // The entities are a waiting ground unit above, one below, a rescue pad (type 22) and a
        // plane (type 8).
        Object above = add(100, 100, 0), inView = add(100, 500, 0), pad = add(100, 400, 22), plane = add(150, 450, 8);
        // With nearDist at 300 and cutoff at 700, the entities at y 400, 450 and 500 wake, but the
        // one at y 100 does not.
        Emu.set(e.util, "nearDist", 300 << 7);
        Emu.set(e.util, "cutoff", 700 << 7);
        Emu.call(e.util, "updateEntities", false);
        assertEquals("not yet in the window", 1, e.num(above, "mode"));
        assertEquals(2, e.num(inView, "mode"));
        assertEquals("a rescue pad opens", 4, e.num(pad, "mode"));
        assertEquals(2, e.num(plane, "mode"));
        assertEquals(3, e.num("activeIndexCount"));
        // The active entities are split into lists. The plane is counted in walkIndexCount and the
        // pad in chaseIndexCount.
        assertEquals("planes fly with a shadow", 1, e.num("walkIndexCount"));
        assertEquals("pads, houses and doors", 1, e.num("chaseIndexCount"));

        // With cutoff moved to 450, the entity at y 500 is removed while the plane at exactly 450
        // stays. With nearDist at 0, the top one now wakes as well.
        Emu.set(e.util, "nearDist", 0);
        Emu.set(e.util, "cutoff", 450 << 7);
        Emu.call(e.util, "updateEntities", false);
        assertEquals(2, e.num(above, "mode"));
        assertTrue("dropped below the window", !present(inView) && present(plane));
        assertEquals(3, e.num("activeCount"));
        assertEquals(3, e.num("activeIndexCount"));
    }

    @Test
    public void bossFightKeepsOnlyWaitingEntitiesAboveThePlayer() {
        // In a boss fight with the player at y 300, the waiting boss above stays and becomes
        // active. The entity already active at y 200 is removed even though it is above the
        // player, and so is the one below.
        Emu.set(e.util, "player", enemy(100, 300, 9));
        Object boss = add(100, 50, 25), active = add(150, 200, 0), below = add(100, 400, 0);
        Emu.set(active, "mode", 2);
        Emu.call(e.util, "updateEntities", true);
        assertEquals(2, e.num(boss, "mode"));
        assertTrue(present(boss) && !present(active) && !present(below));
        assertEquals(1, e.num("activeCount"));
        assertEquals(1, e.num("activeIndexCount"));
    }

    @Test
    public void damageIsStoppedByArmourHurtsAndDestroys() {
        Object house = enemy(100, 100, 18); // armour 3, six hit points
        // Damage of 3 does not exceed the armour, so nothing changes. Damage of 4 takes all four
        // points, 6 to 2, with no part absorbed.
        assertEquals(false, Emu.call(e.util, "applyDamage", house, (byte) 3));
        assertEquals(6, e.num(house, "hitPoints"));
        assertEquals(0, e.num(house, "effectPending"));
        assertEquals(true, Emu.call(e.util, "applyDamage", house, (byte) 4));
        assertEquals(2, e.num(house, "hitPoints"));
        assertEquals("it shows the hit", 1, e.num(house, "effectPending"));
        // A second hit of 4 leaves 0 hit points and switches the house to mode 3. The call returns
        // false here, just as it did for the blocked hit.
        assertEquals(false, Emu.call(e.util, "applyDamage", house, (byte) 4));
        assertEquals(0, e.num(house, "hitPoints"));
        assertEquals("it explodes", 3, e.num(house, "mode"));
    }

    @Test
    public void wallsStopThePlayerAndEnemiesButMarksStopOnlyEnemies() {
        byte[][] map = (byte[][]) e.util("map");
        Object player = enemy(60, 60, 9), tank = enemy(60, 60, 0);
        // A cell marked -1 blocks the tank to the left (6) and upward (0) but not the player. A
        // cell set to 1 blocks the player too.
        map[4][4] = -1; // a cell an enemy holds, left of and above both
        assertTrue((Boolean) Emu.call(player, "isDirectionClear", (byte) 6) && (Boolean) Emu.call(player, "isDirectionClear", (byte) 0));
        assertTrue(!(Boolean) Emu.call(tank, "isDirectionClear", (byte) 6) && !(Boolean) Emu.call(tank, "isDirectionClear", (byte) 0));
        assertTrue("a free way", (Boolean) Emu.call(tank, "isDirectionClear", (byte) 2));
        map[4][4] = 1;
        assertEquals(false, Emu.call(player, "isDirectionClear", (byte) 6));

        Object other = enemy(200, 200, 0);
        // markTiles(true) writes -1 into the cells the enemy covers, and clearBlockedTiles resets
        // them to 0.
        Emu.call(other, "markTiles", true);
        assertEquals("an enemy holds its cells", -1, map[16][16]);
        Emu.call(other, "clearBlockedTiles");
        assertEquals(0, map[16][16]);
    }

    @Test
    public void directionsAreEightAndTurnsTakeTheShortWay() {
        Object c = enemy(100, 100, 9);
        // Each row holds a neighbour's position and the expected direction from (100, 100). The
        // last two rows are shallow offsets, such as 100 right and 40 down, which must snap to the
        // nearer axis.
        int[][] around = { { 100, 50, 0 }, { 150, 50, 1 }, { 150, 100, 2 }, { 150, 150, 3 }, { 100, 150, 4 }, { 50, 150, 5 },
                { 50, 100, 6 }, { 50, 50, 7 }, { 200, 140, 2 }, { 140, 200, 4 } };
        for (int[] a : around)
            assertEquals(a[2], ((Byte) Emu.call(c, "directionTo", enemy(a[0], a[1], 9))).intValue());
        // Each row holds the current direction, the goal and the expected single step. Opposite
        // goals such as 0 to 4 turn counter-clockwise, to 7, and steps wrap between 7 and 0.
        int[][] turns = { { 0, 3, 1 }, { 0, 5, 7 }, { 0, 4, 7 }, { 4, 0, 5 }, { 7, 1, 0 }, { 1, 7, 0 }, { 2, 2, 2 } };
        for (int[] t : turns) {
            Emu.set(c, "direction", t[0]);
            assertEquals(t[0] + " to " + t[1], t[2], ((Byte) Emu.call(c, "turnTowards", (byte) t[1])).intValue());
        }
        for (int d = 0; d < 8; d++) {
            // For every direction, the velocity set from directionToAngle must have the same signs
            // as that direction's neighbour in the around table.
            Emu.call(c, "setMotion", Emu.call(e.util, "directionToAngle", d), 1000);
            assertEquals("a shot in direction " + d, Integer.signum(around[d][0] - 100) + "," + Integer.signum(around[d][1] - 100),
                    Integer.signum(e.num(c, "velocityX")) + "," + Integer.signum(e.num(c, "velocityY")));
        }
        // A result of 8192 for one half means the table's scale is 16384 for one.
        assertEquals("sine of 30 degrees", 8192, ((Short) Emu.call(e.util, "sin", 30)).intValue());
        assertEquals("cosine of 60 degrees", 8192, ((Short) Emu.call(e.util, "cosine", 60)).intValue());
    }

    @Test
    public void stringTableReadsItsEscapesAndLinesUpWithItsCallers() {
        String[] strings = (String[]) e.util("strings");
        assertEquals("41 lines, and the end mark's empty one", 42, strings.length);
        assertEquals("", strings[41]);
        // Entry 17 must hold a real newline, read from the table's escape. Fixed indexes such as
        // 15, 28 and 40 are the ones the game's callers use.
        assertTrue(strings[17].startsWith("Fly your helicopter north over enemy ground and rescue the captives.\nArrows"));
        assertEquals("Back", strings[15]);
        assertEquals("Loading", strings[28]);
        assertEquals("Skip", strings[40]);
    }

    @Test
    public void wrapKeepsWordsWholeAndBreaksAtNewlines() {
        Object font = Emu.get(e.canvas(), "smallFont");
        // The width is one pixel short of "aaa bbb", so the line must break after the space. The
        // space stays on the first line, and the newline starts "ccc" on a line of its own.
        int width = (Integer) Emu.call(font, "stringWidth", "aaa bbb") - 1;
        assertArrayEquals(new String[] { "aaa ", "bbb", "ccc" }, (String[]) Emu.call(e.util, "wrapText", "aaa bbb\nccc", width, font, true));
        assertArrayEquals("an empty text is one empty line", new String[] { "" }, (String[]) Emu.call(e.util, "wrapText", "", width, font, true));
    }

    @Test
    public void ranksSortHighestFirstAndSurviveTheRecordStore() {
        Object c = e.canvas();
        // Six entries out of order, with two tied at 300. saveRank sorts them highest first, and
        // the tied C and D may come in either order.
        Emu.set(c, "rankNames", new String[] { "F", "C", "E", "A", "D", "B" });
        Emu.set(c, "rankScores", new int[] { 50, 300, 100, 500, 300, 400 });
        Emu.call(c, "saveRank");
        String[] names = (String[]) Emu.get(c, "rankNames");
        assertArrayEquals(new int[] { 500, 400, 300, 300, 100, 50 }, (int[]) Emu.get(c, "rankScores"));
        assertEquals("ABEF", names[0] + names[1] + names[4] + names[5]);
        assertTrue(names[2] + names[3], (names[2] + names[3]).matches("CD|DC"));
        // With both arrays cleared, loadRank rebuilds them from the record store. The sixth place
        // comes back with score 0 and no name, because only five are kept.
        Emu.set(c, "rankNames", null);
        Emu.set(c, "rankScores", null);
        assertEquals(true, Emu.call(c, "loadRank"));
        assertArrayEquals(new int[] { 500, 400, 300, 300, 100, 0 }, (int[]) Emu.get(c, "rankScores"));
        assertNull("the sixth place is not kept", ((String[]) Emu.get(c, "rankNames"))[5]);
    }
}
