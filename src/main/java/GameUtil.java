/*
 * Holds the game's shared global state and static helpers. It loads the string table from a text
 * resource when the class initializes, wraps text to a font width, and saves or loads a single
 * record in the record store. It also manages fixed-size pools of enemies and actors, and provides
 * fixed-point trigonometry, outline and thick-line drawing, image slicing and random numbers. The
 * entity pool is written by addEntity and read by updateEntities, which rebuilds the active, walk
 * and chase index lists that other code iterates. The actor pool is filled by spawnActor, which
 * starts searching at spawnCursor.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameUtil {

    public static final byte CODE_001 = 4;
    public static final byte CODE_002 = 6;
    public static final byte CODE_003 = 5;
    public static final byte CODE_004 = 7;
    public static final byte CODE_005 = 2;
    public static final byte CODE_006 = 3;
    public static final byte CODE_007 = 1;
    public static final byte CODE_008 = 0;
    public static final byte[] BOSS_TYPES = { 25, 26, 27 };

    public static final boolean FLAG_01 = false;
    public static final boolean FLAG_02 = false;
    public static final boolean FLAG_03 = false;
    public static final boolean FLAG_04 = false;
    public static final boolean FLAG_05 = false;
    
    public static final byte CODE_009 = 2;
    public static final byte CODE_010 = 1;
    public static final byte CODE_011 = 0;
    public static final int CODE_221 = 5;
    
    public static final byte MENU_ITEMS[] = { 0, 1, 2, 3, 4, 5, 6 };
    /**
     * Filled during class initialization by loadTextResource, so getString and getStrings index
     * lines of that file in order, starting at 0.
     */
    public static final String strings[] = loadTextResource("/res/res.txt");
    
    /**
     * Loading progress counter, kept in the range 0..99 by addCapped, which loadImage and
     * loadImageIfNull call after every load attempt.
     */
    public static byte progress = 0;
    
    public static boolean frozen = false;

    public static int scoreA = 0;
    public static int scoreB = 0;
    public static int scoreC = 0;

    public static int valueA;
    public static byte levelIndex = 0;

    public static int valueC, valueD;
    public static byte gridSize = 9;
    public static byte spawnLimit = 5;
    public static byte phaseA = 0;
    /**
     * First actors slot that spawnActor searches. It moves one past each new actor, so freed slots
     * below it are not reused until it is set lower again.
     */
    public static byte spawnCursor = 0;
    
    public static boolean flagC = false, flagD = false;

    public static byte alertLevel = 0;

    public static int valueE, valueF;
    /**
     * Threshold used by updateEntities: an entity in mode 1 becomes active once its y is at least
     * this value.
     */
    public static int nearDist = 0;
    /**
     * Threshold used by updateEntities: an entity that is neither in mode 1 nor above this y is
     * removed from the pool.
     */
    public static int cutoff = 0;

    public static int screenWidth, screenHeight, centerX, centerY;
    public static int fixedWidth, fixedHeight, fixedHalfWidth, fixedHalfHeight;
    public static int frameCounter, loadPhase, displayProgress, logoIndex, scrollPos, resultTimer;
    public static int score, cameraX, cameraY, maxScrollX, maxScrollY, livesLeft, pendingHits;
    public static short mapCols, mapRows;
    public static byte attackDelay;
    public static boolean soundOn, autoRun, moveRequested, hurtToggle;
    
    public static final byte CODE_012 = 20;
    public static final byte CODE_013 = 2;
    public static final byte CODE_014 = 3;
    public static final byte CODE_015 = 6;
    public static final byte CODE_016 = 10;
    public static final byte CODE_017 = 10;
    public static final byte CODE_018 = 13;
    public static final byte CODE_019 = 12;
    public static final byte CODE_020 = 11;
    public static final byte CODE_021 = 15;
    public static final byte CODE_022 = 14;
    public static final byte CODE_023 = 5;
    public static final byte CODE_024 = 7;
    public static final byte CODE_025 = 8;
    public static final byte CODE_026 = 9;
    public static final byte CODE_027 = 4;
    public static final byte CODE_028 = 16;
    public static final byte CODE_029 = 0;
    public static final byte CODE_030 = 3;
    public static final byte CODE_031 = 2;
    public static final byte CODE_032 = 1;
    public static final byte CODE_033 = 6;
    public static final byte CODE_034 = 100;
    public static final byte CODE_035 = 4;
    public static final byte CODE_036 = 1;
    public static final byte CODE_037 = 8;
    public static final byte CODE_038 = 2;

    /**
     * Number of occupied entities slots. addEntity increments it and updateEntities decrements it
     * on removal; updateEntities also uses it to stop scanning early.
     */
    public static byte activeCount = 0;
    public static byte chaseIndexCount = 0;

    public static byte activeIndexCount = 0;

    public static int resetA = 0;

    static final int LIMIT_01 = 10;
    static final int LIMIT_02 = 20;

    public static int countA = 0;
    public static int countB = 0;

    public static final byte CODE_039 = 6;
    public static final byte CODE_040 = 5;
    public static final byte CODE_041 = 7;
    public static final byte CODE_042 = 0;
    public static final byte CODE_043 = 2;
    public static final byte CODE_044 = 6;
    public static final byte CODE_045 = 5;
    public static final byte CODE_046 = 7;
    public static final byte CODE_047 = 3;
    public static final byte CODE_048 = 4;
    public static final byte CODE_049 = 3;
    public static final byte CODE_050 = 4;
    public static final byte CODE_051 = 2;
    public static final byte CODE_052 = 1;

    public static int tickA;

    /**
     * Fixed pool of 70 enemy slots, where null marks a free slot. addEntity fills the first free
     * slot at or after a given index.
     */
    public static Enemy entities[] = new Enemy[70];

    /**
     * updateEntities(true) compares each entity's y with this object's y, so it must be set before
     * that call.
     */
    public static Enemy player = null;

    public static MidiPlayer music = null;

    public static int threshold = 140;
    /**
     * Fixed pool of 60 actor slots, where null marks a free slot, filled by spawnActor.
     */
    public static Unit actors[] = new Unit[60];
    public static int limitA = 20;

    public static Enemy target = null;
    public static byte walkIndexCount = 0;
    public static boolean flagA;
    public static byte spawnCount = 0;
    public static boolean flagB = false;

    public static int tickB;
    public static int coordA = 0;
    /**
     * Entity indices whose hitBox.columns is 0. updateEntities rewrites this array, and
     * walkIndexCount gives how many leading entries are valid.
     */
    public static byte walkIndices[] = new byte[10];
    public static byte cursorB = 0;
    /**
     * Indices of every entity kept active by the last updateEntities pass; activeIndexCount gives
     * the valid length.
     */
    public static byte activeIndices[] = new byte[70];
    /**
     * Indices of entities whose hitBox.columns is 3, 4 or 5, collected only when updateEntities
     * runs with start false; chaseIndexCount gives the valid length.
     */
    public static byte chaseIndices[] = new byte[80];
    public static int coordC;
    public static int coordB = 0;
    /**
     * Per-id configuration table. spawnEffect reads entry 17, so the table must be loaded before
     * that call.
     */
    public static EntityTypeConfig tiles[] = null;

    public static int countC = 0;
    public static int countD = 0;
    public static int countE = 0;
    public static int countF;

    public static int valueB;
    public static short tileMap[][] = null;
    public static byte map[][] = null;

    public static int valueH, valueG;

    public static int valueI, valueJ;

    public static final byte CODE_053 = 20;
    public static final byte CODE_054 = 5;
    public static final byte CODE_055 = 29;
    public static final byte CODE_056 = 33;
    public static final byte CODE_057 = 34;
    public static final byte CODE_058 = 35;
    public static final byte CODE_059 = 36;
    public static final byte CODE_060 = 38;
    public static final byte CODE_061 = 31;
    public static final byte CODE_062 = 25;
    public static final byte CODE_063 = 13;
    public static final byte CODE_064 = 18;
    public static final byte CODE_065 = 32;
    public static final byte CODE_066 = 17;
    public static final byte CODE_067 = 4;
    public static final byte CODE_068 = 19;
    public static final byte CODE_069 = 1;
    public static final byte CODE_070 = 10;
    public static final byte CODE_071 = 30;
    public static final byte CODE_072 = 8;
    public static final byte CODE_073 = 12;
    public static final byte CODE_074 = 11;
    public static final byte CODE_075 = 14;
    public static final byte CODE_076 = 23;
    public static final byte CODE_077 = 3;
    public static final byte CODE_078 = 2;
    public static final byte CODE_079 = 26;
    public static final byte CODE_080 = 21;
    public static final byte CODE_081 = 16;
    public static final byte CODE_082 = 0;
    public static final byte CODE_083 = 39;
    public static final byte CODE_084 = 28;
    public static final byte CODE_085 = 24;
    public static final byte CODE_086 = 40;
    public static final byte CODE_087 = 15;
    public static final byte CODE_088 = 22;
    public static final byte CODE_089 = 6;
    public static final byte CODE_090 = 27;
    public static final byte CODE_091 = 9;
    public static final byte CODE_092 = 7;
    public static final byte CODE_093 = 29;
    public static final byte CODE_094 = 10;
    public static final byte CODE_095 = 11;
    public static final byte CODE_096 = 12;
    public static final byte CODE_097 = 28;
    public static final byte CODE_098 = 15;
    public static final byte CODE_099 = 14;
    public static final byte CODE_100 = 13;
    public static final byte CODE_101 = 16;
    public static final byte CODE_102 = 17;
    public static final byte CODE_103 = 22;
    public static final byte CODE_104 = 25;
    public static final byte CODE_105 = 26;
    public static final byte CODE_106 = 27;
    public static final byte CODE_107 = 21;
    public static final byte CODE_108 = 0;
    public static final byte CODE_109 = 1;
    public static final byte CODE_110 = 2;
    public static final byte CODE_111 = 3;
    public static final byte CODE_112 = 4;
    public static final byte CODE_113 = 5;
    public static final byte CODE_114 = 6;
    public static final byte CODE_115 = 7;
    public static final byte CODE_116 = 8;

    public static final byte CODE_117 = 20;
    public static final byte CODE_118 = 18;
    public static final byte CODE_119 = 19;
    public static final byte CODE_120 = 9;
    public static final byte CODE_121 = 23;
    public static final byte CODE_122 = 24;
    public static final byte CODE_123 = 1;
    public static final byte CODE_124 = -1;
    public static final byte CODE_125 = 2;
    public static final byte CODE_126 = 0;
    public static final byte CODE_127 = 5;
    public static final byte CODE_128 = 2;
    public static final byte CODE_129 = 6;
    public static final byte CODE_130 = 1;
    public static final byte CODE_131 = 4;
    public static final byte CODE_132 = 3;
    public static final byte CODE_133 = 0;
    public static final byte CODE_134 = 2;
    public static final byte CODE_135 = 5;
    public static final byte CODE_136 = 7;
    public static final byte CODE_137 = 10;
    public static final byte CODE_138 = 3;
    public static final byte CODE_139 = 2;
    public static final byte CODE_140 = 1;
    public static final byte CODE_141 = 0;
    public static final byte CODE_142 = 1;
    public static final byte CODE_143 = 0;
    public static final byte CODE_144 = 2;
    public static final byte CODE_145 = 5;
    public static final byte CODE_146 = 7;
    public static final byte CODE_147 = 9;
    public static final byte CODE_148 = 6;
    public static final byte CODE_149 = 8;
    public static final byte CODE_150 = 4;
    public static final byte CODE_151 = 4;
    public static final byte CODE_152 = 5;
    public static final byte CODE_153 = 6;
    public static final byte CODE_154 = 0;
    public static final byte CODE_155 = 1;
    public static final byte CODE_156 = 3;
    public static final byte CODE_157 = 1;
    public static final byte CODE_158 = 0;
    public static final byte CODE_159 = -2;
    public static final byte CODE_160 = -1;
    public static final byte CODE_161 = -3;
    public static final byte CODE_162 = 0;
    public static final byte CODE_163 = 1;
    public static final byte CODE_164 = 2;
    public static final byte CODE_165 = 3;
    
    public static final byte CODE_166 = 12;
    public static final byte CODE_167 = 12;
    /**
     * Shared generator behind nextRandom and randomRange. It is declared after strings, but
     * loading strings does not use it, so the initialization order causes no problem.
     */
    private static Random random = new Random();
    /**
     * Maps each id to strings[id] in a new array of the same length, and returns null for null
     * input.
     */
    public static final String[] getStrings(byte[] ids) {
        if (ids == null) return null;
        String strs[] = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
            strs[i] = GameUtil.strings[ids[i]];
        return strs;
    }

    /**
     * Draws a zigzag from (x1,y1) to (x2,y2). Interior points sit every 20 pixels along the
     * segment, each shifted by up to 10 pixels on both axes, and the endpoints stay exact. For
     * example, from (0,0) to (60,80) the length is 100, so n = 7, and point i before jitter lies
     * at (12i, 16i). For a zero-length segment n is 2 and the interior loop never runs, so the
     * division by dist is never reached.
     */
    public static void drawJitteredLine(Graphics g, int x1, int y1, int x2,
            int y2, int c1, int c2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int dist = isqrt(dx * dx + dy * dy);
        int n = dist / 20 + 2;
        int xp[][] = new int[n][2];

        for (int i = 1; i < n - 1; i++) {
            xp[i][0] = x1 + i * 20 * dx / dist + randomRange(-10, 10);
            xp[i][1] = y1 + i * 20 * dy / dist + randomRange(-10, 10);
        }
        xp[0][0] = x1;
        xp[0][1] = y1;
        xp[n - 1][0] = x2;
        xp[n - 1][1] = y2;

        // Joins each point to the next, which draws n - 1 thick segments.
        for (int i = 0; i < xp.length; i++) {
            if (i < xp.length - 1) {
                GameUtil.drawThickLine(g, xp[i][0], xp[i][1], xp[i + 1][0],
                        xp[i + 1][1], c1, c2);
            }
        }
    }

    /**
     * Breaks s into lines no wider than lineWidth in font f and returns them as an array, or null
     * for null input. A '\n' always ends a line. With countChinese true, text is taken one piece
     * at a time from readWord, so runs of ASCII letters move to the next line whole, and a space
     * at the start of a line is skipped. With countChinese false, text is taken one character at a
     * time. Empty input yields one empty line.
     */
    public static String[] wrapText(String s, int lineWidth, Font f,
            boolean countChinese) {
        if (s == null)
            return null;
        String res[] = null;
        String tmp = "";
        String prev;
        char str[] = s.toCharArray();
        String str2;
        int i = 0;
        boolean addRow = false;

        while (!addRow) {
            while (!addRow) {
                // Consumes the newline. A trailing newline does not add an empty line: for "ab\n",
                // i becomes 3 here and the text ends.
                if (i >= str.length || str[i] == '\n') {
                    i++;
                    if (i >= str.length)
                        addRow = true;
                    break;
                } else {
                    prev = tmp;
                    if (countChinese) {
                        if (str[i] == ' ' && tmp.length() == 0) {
                            i++;
                            if (i >= str.length) {
                                addRow = true;
                                break;
                            }
                            str2 = readWord(str, i, lineWidth, f);
                        } else {
                            str2 = readWord(str, i, lineWidth, f);
                        }
                    } else {
                        str2 = str[i] + "";
                    }
                    tmp += str2;
                    // The piece fits, so it is kept and i moves past it. Otherwise the line is
                    // restored to its previous text and closed, and the same piece starts the next
                    // line.
                    if (f.stringWidth(tmp) <= lineWidth) {
                        i += str2.length();
                        if (i >= str.length)
                            addRow = true;
                    } else {
                        tmp = prev;
                        break;
                    }
                }
            }
            // Each closed line is appended, so every pass of the outer loop produces exactly one
            // output line.
            res = appendString(res, tmp);
            tmp = "";
        }

        return res;
    }

    /**
     * Returns the text piece starting at pos. A non-letter comes back as a single character. A run
     * of ASCII letters is gathered while its width stays within maxW, so a word wider than maxW is
     * cut at that width and the rest comes from the next call. The && operator binds tighter than
     * ||, so the first test reads as A-Z or a-z.
     */
    private static String readWord(char s[], int pos, int maxW, Font f) {
        String res = "";
        String tmp;
        boolean checkRet = (s[pos] >= 'A' && s[pos] <= 'Z') || (s[pos] >= 'a')
                && (s[pos] <= 'z');
        if (!checkRet) {
            tmp = res;
            tmp += s[pos];
            res = tmp;
            return res;
        }
        while (true) {
            tmp = res;
            res += s[pos];
            // Adding this letter would overflow the width, so the result falls back to the letters
            // before it.
            if (f.stringWidth(res) > maxW) {
                res = tmp;
                break;
            } else if (pos + 1 >= s.length || !((s[pos + 1] >= 'A' && s[pos
                    + 1] <= 'Z') || (s[pos + 1] >= 'a' && s[pos + 1] <= 'z'))) {
                break;
            }
            pos++;
        }

        return res;
    }

    /**
     * With load true, returns record 1 of the named store, or null if the store is empty or an
     * error occurs. With load false, deletes the store, then writes data as its only record and
     * returns null. Because the store is deleted first, saving normally takes the addRecord path;
     * setRecord runs only if the delete failed and a record is still there. All record store
     * exceptions are swallowed, and the store is closed in every case.
     */
    public static final byte[] saveRecord(boolean load, byte data[], String recMgtName) {
        byte res[] = null;
        if (data == null) {
            if (!load)
                return null;
        }
        if (!load) {
            try {
                RecordStore.deleteRecordStore(recMgtName);
            } catch (Exception e) {
            }
        }
        RecordStore rs = null;
        try {
            // Opening with create set to true makes an empty store if none exists, so a first load
            // returns null rather than failing.
            rs = RecordStore.openRecordStore(recMgtName, true);
            int num = rs.getNumRecords();
            if (num == 0) {
                if(!load)
                    rs.addRecord(data, 0, data.length);
            } else {
                if (load)
                    res = rs.getRecord(1);
                else
                    rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * Returns true only if the hit landed and the target survived. A hit no larger than
     * hitBox.stats[2] has no effect. A lethal hit clamps hitPoints to 0, sets mode 3 and returns
     * false. For example, with stats[2] = 2, amount 5 and hitPoints 4, hitPoints becomes 0 and
     * mode becomes 3.
     */
    public static boolean applyDamage(Enemy target, byte amount) {
        if (amount <= target.hitBox.stats[2])
            return false;
        target.hitPoints -= amount;
        if (target.hitPoints <= 0) {
            target.hitPoints = 0;
            target.mode = 3;
            return false;
        }
        target.effectPending = true;
        return true;
    }

    /**
     * Places a new Enemy of the given type in the first free slot at or after index destroy, with
     * its position scaled by 128 as toFixed does. It returns the slot index plus one, so callers
     * can pass the result back as the next start index. If no slot is free, nothing is added and
     * entities.length + 1 is returned.
     */
    public static int addEntity(int i, int i1, int type, int destroy) {
        int i2;
        for (i2 = destroy; i2 < entities.length; i2++) {
            if (entities[i2] != null)
                continue;
            entities[i2] = new Enemy(i << 7, i1 << 7, (byte) type);
            activeCount++;
            break;
        }

        return i2 + 1;
    }

    /**
     * Rebuilds the active, walk and chase index lists from entities and removes entities that are
     * out of range. With start true, it keeps only entities in mode 1 that are above player.y,
     * switches them to mode 2 and leaves the chase list empty. With start false, mode 1 entities
     * wake once their y reaches nearDist, mode 4 for type 22 and mode 2 for every other type. All
     * other entities are removed past cutoff and indexed otherwise.
     */
    public static void updateEntities(boolean start) {
        byte aCount = 0, tCount = 0, oCount = 0;
        int count = 0;
        for (byte i = 0; i < entities.length; i++) {
            if (entities[i] != null) {
                if (start) {
                    if (entities[i].mode != 1
                            || entities[i].y >= player.y) {
                        // Blocked tiles are cleared before the slot is released, so the map does
                        // not keep marks for a removed entity.
                        entities[i].clearBlockedTiles();
                        entities[i] = null;
                        activeCount--;
                    } else {
                        entities[i].mode = 2;
                        activeIndices[aCount] = i;
                        aCount++;
                        switch (entities[i].hitBox.columns) {
                        case 0:
                            walkIndices[oCount] = i;
                            oCount++;
                            break;

                        case 6:
                            entities[i].markTiles(true);
                            break;
                        }
                        count++;
                    }
                } else if (entities[i].mode == 1) {
                    if (entities[i].y >= nearDist) {
                        switch (entities[i].type) {
                        case 22:
                            entities[i].mode = 4;
                            break;
                        default:
                            entities[i].mode = 2;
                            break;
                        }
                        activeIndices[aCount] = i;
                        aCount++;
                        switch (entities[i].hitBox.columns) {
                        case 0:
                            walkIndices[oCount] = i;
                            oCount++;
                            break;
                        case 3:
                        case 4:
                        case 5:
                            chaseIndices[tCount] = i;
                            tCount++;
                            break;
                        case 6:
                            entities[i].markTiles(true);
                            break;
                        }
                    }
                    // A dormant mode 1 entity still counts toward activeCount even when it does
                    // not wake, so the early exit below stays correct.
                    count++;
                } else if (entities[i].y > cutoff) {
                    entities[i].clearBlockedTiles();
                    entities[i] = null;
                    activeCount--;
                } else {
                    activeIndices[aCount] = i;
                    aCount++;
                    switch (entities[i].hitBox.columns) {
                    case 0:
                        walkIndices[oCount] = i;
                        oCount++;
                        break;
                    case 3:
                    case 4:
                    case 5:
                        chaseIndices[tCount] = i;
                        tCount++;
                        break;
                    }
                    count++;
                }
            }
            // The three list lengths are stored only here, once every occupied slot has been seen.
            // A removal lowers activeCount, so the target shrinks as entities are removed, and an
            // empty pool stops at the first slot.
            if (count >= activeCount) {
                activeIndexCount = aCount;
                walkIndexCount = oCount;
                chaseIndexCount = tCount;
                break;
            }
        }
    }

    /**
     * Maps direction codes 0..7 to compass labels for logMessage, clockwise from up. This matches
     * the numbering used by directionToAngle. logMessage has an empty body, so nothing is output.
     */
    public static void showDirection(int dirType) {
        switch (dirType) {
        case 0:
            GameUtil.logMessage("上");
            break;
        case 1:
            GameUtil.logMessage("右上");
            break;
        case 2:
            GameUtil.logMessage("右");
            break;
        case 3:
            GameUtil.logMessage("右下");
            break;
        case 4:
            GameUtil.logMessage("下");
            break;
        case 5:
            GameUtil.logMessage("左下");
            break;
        case 6:
            GameUtil.logMessage("左");
            break;
        case 7:
            GameUtil.logMessage("左上");
            break;
        }
    }

    /**
     * Floor of the integer square root, built one result bit at a time from bit 15 down to bit 0.
     * Because bit equals 1 << shift, root << (shift + 1) is 2 * root * bit and bit << shift is bit
     * squared. For n = 10, bit 2 is accepted (square 4), then bit 1 is accepted (next = 4 + 4 + 1
     * = 9), giving 3. A negative n returns 0.
     */
    public static int isqrt(int n) {
        int bit = 0x8000;
        int root = 0;
        int square = 0;
        for (int shift = 15; shift >= 0; shift--) {
            // (root + bit)^2 = square + 2 * root * bit + bit^2
            int next = square + (root << shift + 1) + (bit << shift);
            if (next <= n) {
                root |= bit;
                square = next;
            }
            bit >>= 1;
        }
        return root;
    }

    public static void doNothing(int i) {
        // do nothing
    }

    /**
     * Reads the resource as two-byte chars through readChar. The first char is discarded, then one
     * line at a time is appended until readToken sets out[0]. The final partial line is also
     * appended, and an IOException returns whatever was read so far.
     */
    public static String[] loadTextResource(String fName) {
        String[] res = null;
        InputStream is = new Object().getClass().getResourceAsStream(fName);
        DataInputStream data = new DataInputStream(is);
        try {
            data.readChar();
            // A one-element array lets readToken report end of input back to this loop.
            boolean[] out = new boolean[] { false };
            while (!out[0])
                res = appendString(res, readToken(data, out, false));
            data.close();
        } catch (IOException ex) {
        }
        return res;
    }

    /**
     * Returns the text of one line, ending at '\r' and then consuming the char after it. A
     * backslash followed by n becomes a newline, and a backslash followed by e ends the input
     * through out[0]. When fix is false, "//" drops the rest of the line, so "abc // x" yields
     * "abc ". A lone backslash or slash is kept, and the following char is handled again because
     * keepLast is false. Any read failure also sets out[0].
     */
    private static String readToken(DataInputStream src, boolean[] out, boolean fix) {
        String res = null;
        try {
            res = "";
            boolean keepLast = true;
            char symbol = 32;
            char cur = symbol;
            do{
                if(keepLast)
                    cur = src.readChar();
                else    
                    keepLast = true; 
                if(cur == '\\'){
                    symbol = cur;
                    cur = src.readChar();
                    switch(cur){
                    case 'n':
                        res += '\n';
                        keepLast = true;
                        break;
                    case 'e':
                        out[0] = true;
                        return res;
                    default:
                        res += symbol;
                        keepLast = false;
                    }
                }else if(cur == '/' && !fix){
                    symbol = cur;
                    cur = src.readChar();
                    switch(cur){
                    case '/':
                        try{    
                            for (;src.readChar() != '\r';);
                            src.readChar();
                            return res;
                        }catch(Exception ex2){
                            out[0] = true;
                            return res;
                        }
                    default:
                        res += symbol;
                        keepLast = false;
                    }
                }
                else if(cur != '\r'){
                    res += cur;
                }
            } while(cur != '\r');
            src.readChar();
        }catch(Exception ex)
        {
            out[0] = true;
        }
        return res;
    }

    /**
     * Draws a 3-pixel line: two copies in c2, offset one pixel across the line's minor axis
     * (vertically for mostly horizontal lines, horizontally otherwise), then the center line in c1
     * drawn over them.
     */
    public static void drawThickLine(Graphics g, int x1, int y1, int x2,
            int y2, int c1, int c2) {
        g.setColor(c2);
        if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
            g.drawLine(x2, y2 + 1, x1, y1 + 1);
            g.drawLine(x2, y2 - 1, x1, y1 - 1);
        } else {
            g.drawLine(x2 + 1, y2, x1 + 1, y1);
            g.drawLine(x2 - 1, y2, x1 - 1, y1);
        }
        g.setColor(c1);
        g.drawLine(x2, y2, x1, y1);
    }

    /**
     * Draws str four times in colorB, offset one pixel left, right, up and down, then once in
     * colorA at (x,y), which gives the text a 1-pixel outline.
     */
    public static void drawOutlinedString(Graphics g, String str, int x, int y,
            int anchor, int colorA, int colorB) {
        g.setColor(colorB);
        g.drawString(str, x - 1, y, anchor);
        g.drawString(str, x + 1, y, anchor);
        g.drawString(str, x, y - 1, anchor);
        g.drawString(str, x, y + 1, anchor);
        g.setColor(colorA);
        g.drawString(str, x, y, anchor);
    }

    public static final byte CODE_168 = 24;

    public static final byte CODE_169 = 24;
    /**
     * Returns a new array one element longer with value at the end and leaves the input array
     * unchanged. A null array gives a one-element array. Each call copies every entry, so building
     * n lines this way takes quadratic copying.
     */
    public static String[] appendString(String[] array, String value) {
        int i;
        if (array == null){
            String[] ret = { value };
            return ret;
        }
        String newList[] = new String[array.length + 1];
        for (i = 0; i < newList.length - 1; i++)
            newList[i] = array[i];

        newList[newList.length - 1] = value;

        return newList;
    }

    public static int abs(int n) {
        return n >= 0 ? n : -n;
    }

    /**
     * Spawns a stationary actor of config id 17 that hits all targets and lasts 12. It takes its
     * speed from tiles[17].depth, its damage argument from tiles[17].animDelay, and its angle from
     * dirIndex through directionToAngle.
     */
    public static void spawnEffect(int x, int y, int dirIndex) {
        short id = 17;
        boolean allTargets = true;
        short dur = 12;
        spawnActor(x, y, null, id, tiles[id].depth, directionToAngle(dirIndex), allTargets, tiles[id].animDelay, dur, (byte) dirIndex, true);
    }

    /**
     * Searches actors from spawnCursor to the end for a free slot and creates the Unit there. If a
     * hitbox is given, its offset (when hasOffset is set) moves the spawn point and its hitType
     * sets the object type; otherwise the type is 0. If no free slot exists past the cursor,
     * nothing is spawned and no counter changes.
     */
    public static void spawnActor(int x, int y, Hitbox coll, short id, int speed, int angle, boolean allTargets, int damage, int duration, byte dir, boolean stationary) {
        byte objType = 0;
        byte index = spawnCursor;
        while (index < actors.length) {
            if (actors[index] != null){
                index++;
                continue;
            }
            if (coll != null) {
                if (coll.hasOffset) {
                    x += coll.offsetX;
                    y += coll.offsetY;
                }
                objType = coll.hitType;
            }
            actors[index] = new Unit(x, y, objType, (byte) id, speed, angle, allTargets, damage, duration, dir, stationary);
            spawnCount++;
            spawnCursor = (byte)(index + 1);
            break;
        }
    }
    
    /**
     * Converts direction codes 0..7 to degrees, clockwise in 45-degree steps. Code 0 is 270 and
     * code 2 is 0, so with sin, code 0 gives a negative y step and code 4 a positive one. Unknown
     * codes give 0.
     */
    public static int directionToAngle(int dir){
        int angle = 0;
        switch(dir){
        case 0:
            angle = 270;
            break;
        case 1:
            angle = 315;
            break;
        case 2:
            angle = 0;
            break;
        case 3:
            angle = 45;
            break;
        case 4:
            angle = 90;
            break;
        case 5:
            angle = 135;
            break;
        case 6:
            angle = 180;
            break;
        case 7:
            angle = 225;
            break;
        }
        return angle;
    }
    /**
     * Because progress is a byte, a sum that overflows wraps negative, and both that case and any
     * value over 99 are set to 99. For example, 98 + 5 becomes 99, and 120 + 10 wraps to -126,
     * which also becomes 99.
     */
    public static void addCapped(int value) {
        progress += value;
        if (progress > 99 || progress < 0){
            progress = 99; 
        }
    }

    /**
     * Fixed-point scale with 7 fractional bits, so 3 becomes 384. addEntity uses the same scaling.
     */
    public static int toFixed(int n){
        return n << 7;
    }

    /**
     * Sine for whole degrees 0..90. Entry 90 is 16384 and entry 30 is 8192, so results are sine
     * scaled by 16384 (1 << 14).
     */
    public static final short[] sineTable = new short[] {
        0, 286, 571, 858, 1143, 1428, 1712, 1997, 2280, 2562, 2844, 3126, 3406, 3684, 3963, 4240, 4515,
        4790, 5062, 5332, 5603, 5872, 6137, 6401, 6663, 6923, 7182, 7438, 7692, 7942, 8192, 8437, 8681, 8922,
        9161, 9397, 9630, 9859, 10085, 10310, 10531, 10749, 10962, 11173, 11381, 11585, 11785, 11983, 12174,
        12365, 12550, 12732, 12910, 13084, 13254, 13421, 13582, 13741, 13893, 14044, 14188, 14329, 14465, 14598,
        14725, 14848, 14966, 15081, 15191, 15296, 15396, 15491, 15582, 15668, 15748, 15825, 15897, 15964, 16025,
        16082, 16134, 16182, 16223, 16261, 16293, 16321, 16344, 16361, 16374, 16380, 16384 };

    /**
     * Cosine in degrees, scaled like sineTable. The angle is first folded into 0..360: a negative
     * x becomes 360 minus the remainder, so -90 becomes 270, and 360 itself is kept. Each quadrant
     * then reads the table mirrored. For example, cosine(120) returns -sineTable[30], which is
     * -8192.
     */
    public static final short cosine(int x) {
        if (x > 360)
            x %= 360; 
        else if (x < 0)
            x = 360 - -x % 360;
        if (x < 180) {
            if (x < 90)
                return sineTable[90 - x];
            else
                return (short) -sineTable[x - 90];
        }
        else if (x < 270)
            return (short) -sineTable[270 - x];
        else 
            return sineTable[x - 270];
    }

    /**
     * Sine in degrees with the same folding and scale as cosine. For example, sin(210) returns
     * -sineTable[30], which is -8192, and both 0 and 360 return 0.
     */
    public static final short sin(int x){
        if (x > 360)
            x %= 360; 
        else if (x < 0)
            x = 360 - -x % 360;
        if (x < 180) {
            if (x < 90)
                return sineTable[x];
            else
                return sineTable[180 - x];
        }
        else if (x < 270)
            return (short) -sineTable[x - 180];
        else 
            return(short) -sineTable[360 - x];
    }

    /**
     * Loads "/res" + name. On failure it logs and returns null, and progress advances by 1 either
     * way.
     */
    public static final Image loadImage(String name) {
        Image image = null;
        try {
            image = Image.createImage("/res" + name);
        } catch (Exception e) {
            logMessage("Image :\"" + name + "\" load fail.");
        }
        GameUtil.addCapped(1);
        return image;
    }

    /**
     * Loads only when image is null and otherwise returns the given image unchanged. progress
     * advances by value in every case.
     */
    public static final Image loadImageIfNull(String name, Image image, int value) {
        if (image == null) {
            try {
                image = Image.createImage("/res" + name);
            } catch (Exception e) {
                logMessage("Image :\"" + name + "\" load fail.");
            }
        }
        GameUtil.addCapped(value);
        return image;
    }

    /**
     * Cuts image into row x columns equal slices in row-major order. Each slice is drawn onto a
     * new mutable image at a negative offset, so that slice's region lands at the origin. Integer
     * division drops leftover pixels at the right and bottom edges. For example, a 96x64 image
     * with 2 rows and 3 columns gives 32x32 slices, and slice 4 is drawn at (-32,-32).
     */
    public static Image[] splitImage(int row, int columns, Image image) {
        int sliceW = image.getWidth() / columns;
        int sliceH = image.getHeight() / row;
        Image[] buff = new Image[row * columns];
        for (int i = 0; i < row * columns; i++) {
            buff[i] = Image.createImage(sliceW, sliceH);
        }
        for (int j = 0; j < row; j++) {
            for (int k = 0; k < columns; k++) {
                buff[j * columns + k].getGraphics().drawImage(image,
                        -(k * sliceW), -(j * sliceH),
                        Graphics.LEFT | Graphics.TOP);
            }
        }
        image = null;
        sliceW = sliceH = 0;
        Image[] image1 = buff;
        buff = null;
        return image1;
    }
    
    /**
     * Works like splitImage, but the caller sets the slice size, so the grid need not cover the
     * image exactly.
     */
    public static Image[] splitImageSized(int row, int columns, int sliceW, int sliceH, Image image) {
        Image[] buff = new Image[row * columns];
        for (int i = 0; i < row * columns; i++) {
            buff[i] = Image.createImage(sliceW, sliceH);
        }
        for (int j = 0; j < row; j++) {
            for (int k = 0; k < columns; k++) {
                buff[j * columns + k].getGraphics().drawImage(image,
                        -(k * sliceW), -(j * sliceH),
                        Graphics.LEFT | Graphics.TOP);
            }
        }
        image = null;
        Image[] image1 = buff;
        buff = null;
        return image1;
    }

    /**
     * Has an empty body, so every logging call in this class is discarded.
     */
    public static void logMessage(String s) {
    }

    /**
     * Reads the table loaded from /res/res.txt. A code outside it throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String getString(int code) {
        return strings[code];
    }

    /**
     * Returns a value from min to max, both inclusive. For (-10,10) the range size is 21, so the
     * remainder 0..20 shifts to -10..10.
     */
    public static int randomRange(int min, int max) {
        return nextRandom() % (max - min + 1) + min;
    }

    /**
     * Shifting left then unsigned right clears the sign bit, so the result is never negative,
     * which keeps randomRange's remainder non-negative.
     */
    public static int nextRandom() {
        return random.nextInt() << 1 >>> 1;
    }

    /**
     * Returns minus the absolute value, so the result is never positive, and 0 stays 0.
     */
    public static int negate(int i){
        return i > 0 ? -i : i;
    }
}
