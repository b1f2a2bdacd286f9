/*
 * Runs the in-level screen of a tile-scrolling game: it builds a level from a map resource,
 * advances the player, enemies and effects each frame, and draws the layered scene. A pause menu
 * and a help page are handled as two more sub-states. Almost all shared state lives in static
 * GameUtil fields: entity and actor arrays, their index lists and counts, the camera, and the
 * score. Sprite and tile images come from the owning GameCanvas2. loadResources(1) must build the
 * map before play starts. After that, paintState dispatches once per frame, and drawGame updates
 * everything first and then draws in a fixed back-to-front order. Entity coordinates are
 * fixed-point with 7 fractional bits, so they are shifted by 7 to or from the camera's pixel
 * values.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The inherited state field selects the sub-state: 0 is the pause menu, 1 is gameplay and 2 is
 * help. paintState and setState both switch on it.
 */
public class MapScene extends BaseScreen {
    // 状态常量
    public static final byte STATE_HOME = 0, STATE_PLAY = 1, STATE_HELP = 2;
    public static final byte MODE_DEFAULT = 0;


    int scrollOffset;
    /**
     * 动态变量
     */
    int offsetY, scrollLimit, scrollStart = 0;

    /**
     * 模式
     */
    byte mode;
    // 当前菜单选项
    public int menuIndex = 0;
    /**
     * 加载完成
     */
    public boolean loaded;
    /**
     * Set once loadMap has run through loadResources(1), so that a later call to that path reloads
     * only images and sprites and keeps the level state.
     */
    boolean mapLoaded = false;
    /**
     * 定时器
     */
    byte timer = -1;
    /**
     * 图片数组
     */
    public Image[] tiles = null;

    public MapScene(GameCanvas2 gameCanvas2) {
        super(gameCanvas2);
    }

    /**
     * 绘制特效
     *
     * @param g 画图工具
     */
    private void drawEffects(Graphics g) {
        //有效索引
        byte validIndex = 0;
        // Slots can hold nulls, so non-null actors are counted and the loop stops as soon as
        // spawnCount of them have been seen. Mode 7 is turned into mode 5 and falls through, so it
        // is drawn like mode 5 in that same frame. Type 17 draws from the burst sprite array and
        // every other type from spriteGrid by type.
        for (byte i = 0; i < GameUtil.actors.length; i++)
            if (GameUtil.actors[i] != null) {
                switch (GameUtil.actors[i].mode) {
                    case 7:
                        GameUtil.actors[i].mode = 5;
                    case 5:
                        switch (GameUtil.actors[i].type) {
                            case 17:
                                GameUtil.actors[i].draw(g, ((GameCanvas2) owner).burstSprites);
                                break;
                            default:
                                GameUtil.actors[i].draw(g, ((GameCanvas2) owner).spriteGrid[GameUtil.actors[i].type]);
                                break;
                        }
                        break;
                    case 6:
                        drawActor(g, GameUtil.actors[i]);
                        break;
                }

                if (++validIndex >= GameUtil.spawnCount)
                    return;

            }
    }

    /**
     * Plays a short per-entity animation chosen by hitBox.columns, using actor.state as the frame
     * counter. Cases 3 and default draw burstSprites[state] before incrementing it, so frames 0, 1
     * and 2 are shown. On the frame where state reaches 3 the mode changes: case 3 moves to mode 4
     * and the others to mode 0. Cases 10 and 11 show a single frame and end at once; case 11
     * alternates frames 4 and 5 on the parity of frameCounter.
     */
    public void drawActor(Graphics g, Entity actor) {
        switch (actor.hitBox.columns) {
            case 2:
                ((GameCanvas2) owner).deathSprite.drawFlippedAnimated(g, actor.getScreenX(), actor.getScreenY(), false, 0);
                if (++actor.state >= 3)
                    actor.mode = 0;
                break;
            case 3:
                ((GameCanvas2) owner).burstSprites[actor.state].drawFlippedAnimated(g, actor.getScreenX(), actor.getScreenY(), false, 0);
                if (++actor.state >= 3)
                    actor.mode = 4;
                break;
            case 10:
                ((GameCanvas2) owner).spriteGrid[10][0].drawFlippedStacked(9, g, actor.getScreenX(), actor.getScreenY(), false);
                actor.mode = 0;
                break;
            case 11:
                ((GameCanvas2) owner).spriteGrid[10][0].drawFlippedStacked(4 + GameUtil.frameCounter % 2, g, actor.getScreenX(), actor.getScreenY(), false);
                actor.mode = 0;
                break;
            default:
                ((GameCanvas2) owner).burstSprites[actor.state].drawFlippedAnimated(g, actor.getScreenX(), actor.getScreenY(), false, 0);
                if (++actor.state >= 3)
                    actor.mode = 0;
                break;
        }
    }

    //绘制精灵

    private void drawSprites(Graphics g) {
        // Only entities listed in walkIndices are drawn here. Mode 2 draws a shadow frame picked
        // by direction % 4, then the body, then a burst overlay on top. Mode 3 plays the drawActor
        // animation.
        for (int i = 0; i < GameUtil.walkIndexCount; i++) {
            if (GameUtil.entities[GameUtil.walkIndices[i]] != null)
                switch (GameUtil.entities[GameUtil.walkIndices[i]].mode) {
                    case 2:
                        ((GameCanvas2) owner).shadowSprite.drawFlippedStacked(GameUtil.entities[GameUtil.walkIndices[i]].direction % 4, g, GameUtil.entities[GameUtil.walkIndices[i]].getScreenX(), GameUtil.entities[GameUtil.walkIndices[i]].getScreenY(), false);
                        GameUtil.entities[GameUtil.walkIndices[i]].draw(g, ((GameCanvas2) owner).spriteGrid[GameUtil.entities[GameUtil.walkIndices[i]].type]);
                        ((GameCanvas2) owner).burstSprite.drawFlippedAnimated(g, GameUtil.entities[GameUtil.walkIndices[i]].getScreenX(), GameUtil.entities[GameUtil.walkIndices[i]].getScreenY(), false, 0);
                        break;
                    case 3:
                        drawActor(g, GameUtil.entities[GameUtil.walkIndices[i]]);
                        break;
                }
        }

        // The goal is drawn last, so it sits above the walking entities.
        drawGoal(g);
    }

    /**
     * Draws the entities listed in chaseIndices, where mode 4 uses the captive sprite. It then
     * draws the entities in activeIndices, skipping any whose hitBox.columns is 0, 3, 4 or 5.
     */
    private void drawEntities(Graphics g) {
        for (int i = 0; i < GameUtil.chaseIndexCount; i++)
            if (GameUtil.entities[GameUtil.chaseIndices[i]] != null) {
                switch (GameUtil.entities[GameUtil.chaseIndices[i]].mode) {
                    case 2:
                        GameUtil.entities[GameUtil.chaseIndices[i]].draw(g, ((GameCanvas2) owner).spriteGrid[GameUtil.entities[GameUtil.chaseIndices[i]].type]);
                        break;
                    case 3:
                        drawActor(g, GameUtil.entities[GameUtil.chaseIndices[i]]);
                        break;
                    case 4:
                        GameUtil.entities[GameUtil.chaseIndices[i]].draw(g, ((GameCanvas2) owner).captiveSprite);
                        break;
                }

                // (frameCounter >> 2) % 2 is 0 for frames 0 to 3, 1 for frames 4 to 7, and so on.
                // The help marker 8 px above types 18 to 20 therefore blinks on and off every four
                // frames, whatever the entity's mode.
                if ((GameUtil.frameCounter >> 2) % 2 == 0)
                    switch (GameUtil.entities[GameUtil.chaseIndices[i]].type) {
                        case 18:
                        case 19:
                        case 20:
                            ((GameCanvas2) owner).helpSprite.drawFlippedAnimated(g, GameUtil.entities[GameUtil.chaseIndices[i]].getScreenX(), GameUtil.entities[GameUtil.chaseIndices[i]].getScreenY() - 8, false, 1);
                            break;
                    }
            }

        for (int j = 0; j < GameUtil.activeIndexCount; j++)
            if (GameUtil.entities[GameUtil.activeIndices[j]] != null)
                switch (GameUtil.entities[GameUtil.activeIndices[j]].hitBox.columns) {
                    case 0:
                    case 3:
                    case 4:
                    case 5:
                        break;
                    default:
                        switch (GameUtil.entities[GameUtil.activeIndices[j]].mode) {
                            case 2:
                                GameUtil.entities[GameUtil.activeIndices[j]].draw(g, ((GameCanvas2) owner).spriteGrid[GameUtil.entities[GameUtil.activeIndices[j]].type]);
                                break;

                            case 3:
                                drawActor(g, GameUtil.entities[GameUtil.activeIndices[j]]);
                                break;
                        }
                        break;
                }
    }

    /*帮助页面*/
    private void drawHelp(Graphics canvas) {
        // Vertical text area: the list starts 40 px from the top and its height is screenHeight
        // minus 80. For a 208-px screen that gives 128 px of scrolling text.
        owner.paintBackground(canvas);
        GameUtil.drawOutlinedString(canvas, GameUtil.getString(4), GameUtil.centerX, 5, 17, 0xFFFF00, 0xFF0000);
        int top = 40, clipWidth = 40, clipHeight = GameUtil.screenHeight - clipWidth - top, step = 40;
        ((GameCanvas2) owner).drawScrollList(canvas, ((GameCanvas2) owner).helpLines, 40, clipHeight, GameCanvas.FONT_HEIGHT);
        // Resets the clip to the full screen so the softkey label below is drawn in full rather
        // than limited to the list area.
        canvas.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        GameUtil.drawOutlinedString(canvas, GameUtil.getString(15), GameUtil.screenWidth - 2, GameUtil.screenHeight - 5, 8 | 32, 0xFFFF00, 0xFF0000);
        // setState(STATE_HOME) resets menuIndex to 0, so the assignment after it must come second
        // for the cursor to land back on item 2.
        if (consumeAnyKey(owner.selectKeys) || consumeAnyKey(owner.backKeys)) {
            setState(STATE_HOME);
            menuIndex = 2;
        }
    }


    /**
     * 生成主页
     */
    private void drawMenu(Graphics g) {
        owner.paintBackground(g);

        // Items are 30 px apart and centred around centerY. With 4 items the offset is 4 * 30 >> 1
        // = 60, so the first item is at centerY - 60.
        int ptX = GameUtil.centerY - (((GameCanvas2) owner).pauseItems.length * 30 >> 1);
        String text2 = null;
        int color;
        for (int i = 0; i < ((GameCanvas2) owner).pauseItems.length; i++) {
            color = (i == menuIndex ? 0x00FF00 : 0xFFFF00);

            // pauseItems holds string ids, and the same id decides the action on select. Id 18
            // also shows the current sound setting, using string 19 when sound is on and 20 when
            // it is off.
            if (((GameCanvas2) owner).pauseItems[i] == 18) {
                text2 = GameUtil.getString(18) + ":" + GameUtil.getString(GameUtil.soundOn ? 19 : 20);
            } else {
                text2 = GameUtil.getString(((GameCanvas2) owner).pauseItems[i]);
            }
            GameUtil.drawOutlinedString(g, text2, GameUtil.centerX, ptX + i * 30, 17, color, 0);
        }

        GameUtil.drawOutlinedString(g, GameUtil.getString(26), 2, GameUtil.screenHeight - 5, 4 | 32, 0xFFFF00, 0xFF0000);

        GameUtil.drawOutlinedString(g, GameUtil.getString(15), GameUtil.screenWidth - 2, GameUtil.screenHeight - 5, 8 | 32, 0xFFFF00, 0xFF0000);

        // 输入处理
        if (consumeAnyPress(owner.selectKeys)) {
            // Select resumes play for id 0, opens help for id 4, goes to the main menu screen with
            // cursor 0 for id 6, and toggles sound for id 18. Up and down wrap around at both ends
            // of the list.
            switch (((GameCanvas2) owner).pauseItems[menuIndex]) {
                case 0:
                    setState(STATE_PLAY);
                    break;
                case 4:
                    setState(STATE_HELP);
                    break;
                case 6:
                    ((GameCanvas2) owner).setScreen(((GameCanvas2) owner).menuScreen, MenuScreen.STATE_MENU, (byte) -1);
                    ((GameCanvas2) owner).menuScreen.cursor = 0;
                    break;
                case 18:
                    GameUtil.soundOn = !GameUtil.soundOn;
                    break;
            }
        } else if (consumeAnyPress(owner.backKeys)) {
            setState(STATE_PLAY);
        } else if (consumeAnyPress(owner.upKeys)) {
            menuIndex--;
            if (menuIndex < 0) menuIndex = ((GameCanvas2) owner).pauseItems.length - 1;
        } else if (consumeAnyPress(owner.downKeys)) {
            menuIndex++;
            if (menuIndex >= ((GameCanvas2) owner).pauseItems.length) menuIndex = 0;
        }
    }

    /*演出*/
    private void drawGame(Graphics g) {
        // When a menu or pause key was consumed, the screen has already changed, so this frame
        // skips both updating and drawing.
        if (processInput()) return;

        // Reset before any update runs, so code that spawns during this frame starts from the
        // beginning.
        GameUtil.spawnCursor = 0;
        // timer is -1 when idle. A value above 0 means a countdown is running: 30 frames from
        // triggerEndCountdown or 15 frames from the upward scroll in updatePlayer. It ends at 0,
        // and since every trigger tests timer < 0, each one fires at most once until loadMap sets
        // the timer back to -1.
        if (timer > 0) {
            timer--;
            // An empty entity slot 0 means the end-of-level countdown is running. Updates
            // continue, and when the timer reaches 0 the level index advances and the briefing
            // screen opens.
            if (GameUtil.entities[0] == null) {
                updatePlayer();
                if (GameUtil.activeCount > 0)
                    updateSprites();
                updateEffects();
                if (timer == 0) {
                    GameUtil.levelIndex++;
                    changeScene(((GameCanvas2) owner).titleScreen, TitleScreen.STATE_BRIEFING, (byte) 0);
                }
            } else {
                // Otherwise the camera moves up 6 px a frame, which is 90 px over the 15 frames.
                // The scroll window is then reset at the new position without refreshing entities.
                GameUtil.cameraY = GameUtil.cameraY - 6;
                if (timer == 0) {
                    updateCamera(false);
                }
            }
        } else {
            updatePlayer();
            updateSprites();
            updateEffects();
        }
        // Back-to-front order: tiles first, then entities, player, effects, walking entities with
        // the goal on top, and finally the status bar and HUD.
        drawMap(g);
        drawEntities(g);
        drawPlayer(g);
        drawEffects(g);
        drawSprites(g);
        owner.paintStatusBar(g);
        ((GameCanvas2) owner).drawHud(g);
    }

    /*绘制地图*/
    public void drawMap(Graphics g) {
        // Tiles are 24 by 24 px. Only the rows and columns that overlap the view are drawn, and
        // the end bounds are exclusive and clamped to the map size.
        int row, col, frameLenX = 24, frameLenY = 24;

        // For example, with cameraY = 100 and screenHeight = 208, rows run from 100 / 24 = 4 up
        // to, but not including, 308 / 24 + 1 = 13. The + 1 covers a row that is only partly
        // visible.
        int lastRow = ((GameUtil.cameraY + GameUtil.screenHeight) / frameLenY) + 1;
        int lastCol = ((GameUtil.cameraX + GameUtil.screenWidth) / frameLenX) + 1;
        if (lastRow > GameUtil.mapRows) lastRow = GameUtil.mapRows;
        if (lastCol > GameUtil.mapCols) lastCol = GameUtil.mapCols;
        for (row = GameUtil.cameraY / frameLenY; row < lastRow; row++) {
            for (col = GameUtil.cameraX / frameLenX; col < lastCol; col++) {
                g.drawImage(((GameCanvas2) owner).imageCache[GameUtil.tileMap[row][col]], col * frameLenX - GameUtil.cameraX, row * frameLenY - GameUtil.cameraY, 20);
            }
        }
    }

    //绘制主角

    private void drawPlayer(Graphics g) {
        // Only modes 2 and 3 draw anything, so in every other mode, mode 0 included, the player is
        // not drawn.
        switch (GameUtil.player.mode) {
            case 2:
                GameUtil.player.draw(g, ((GameCanvas2) owner).spriteGrid[GameUtil.player.type]);
                return;
            case 3:
                drawActor(g, GameUtil.player);
                return;
        }
    }

    //绘制目标

    private void drawGoal(Graphics g) {
        // The goal draws from spriteGrid[23][0] with its direction as the base frame. Modes 2, 5,
        // 6 and 7 add a shadow underneath and a burst overlay on top.
        switch (GameUtil.target.mode) {
            case 2:
            case 5:
            case 6:
            case 7:
                ((GameCanvas2) owner).shadowSprite.drawFlippedStacked(0, g, GameUtil.target.getScreenX(), GameUtil.target.getScreenY(), false);
                ((GameCanvas2) owner).spriteGrid[23][0].drawFlippedStacked(GameUtil.target.direction, g, GameUtil.target.getScreenX(), GameUtil.target.getScreenY(), false);
                ((GameCanvas2) owner).burstSprite.drawFlippedAnimated(g, GameUtil.target.getScreenX(), GameUtil.target.getScreenY(), false, 0);
                break;

            // frameCounter / 4 % 2 adds 0 or 1 to the frame, switching every four frames. Mode 4
            // below switches every frame.
            case 3:
                ((GameCanvas2) owner).spriteGrid[23][0].drawFlippedStacked(GameUtil.target.direction + GameUtil.frameCounter / 4 % 2, g, GameUtil.target.getScreenX(), GameUtil.target.getScreenY(), false);
                break;
            case 4:
                ((GameCanvas2) owner).spriteGrid[23][0].drawFlippedStacked(GameUtil.target.direction + GameUtil.frameCounter % 2, g, GameUtil.target.getScreenX(), GameUtil.target.getScreenY(), false);
                break;
        }

    }

    /**
     * Releases sprite slots 25 to 27, which are the types placed by the per-level switch in
     * loadMap. When full is true, it then loads the sprites of the given type through the
     * GameUtil.tiles entry for it.
     */
    public void unloadSprites(boolean full, byte enemyType) {
        ((GameCanvas2) owner).spriteGrid[25] = null;
        ((GameCanvas2) owner).spriteGrid[26] = null;
        ((GameCanvas2) owner).spriteGrid[27] = null;
        if (full)
            GameUtil.tiles[enemyType].loadSpriteType(enemyType, owner, false);

    }

    /*载入Level地图*/
    public void loadMap() {
        // j is passed into every addEntity call from the map loop and replaced by the value each
        // call returns.
        int labelIndex = 0, j = 0;

        // Fresh arrays and zeroed counts, so nothing from the previous level survives.
        GameUtil.entities = new Enemy[70];

        GameUtil.actors = new Unit[60];

        GameUtil.activeIndexCount = 0;
        GameUtil.walkIndexCount = 0;
        GameUtil.chaseIndexCount = 0;
        GameUtil.activeCount = 0;
        GameUtil.spawnCount = 0;


        // 按关卡添加初始实体

        switch (GameUtil.levelIndex) {
            // One entity is added per level before the file is read, with types 25, 26 and 27 for
            // levels 0, 1 and 2.
            case 0:
                GameUtil.addEntity(240, 91, 25, 0);
                break;

            case 1:
                GameUtil.addEntity(48, 120, 26, 0);
                break;

            case 2:
                GameUtil.addEntity(240, 120, 27, 0);
                break;

        }

        // 读取地图文件
        try {

            // 打开文件
            InputStream is = new Object().getClass().getResourceAsStream("/res/map" + GameUtil.levelIndex + ".map");
            // File layout: the column count and row count as shorts, one ignored boolean, rows *
            // cols signed tile bytes, and then a byte grid at twice that resolution in each
            // direction.
            DataInputStream dis = new DataInputStream(is);

            // 读取地图二维数组

            GameUtil.mapCols = dis.readShort();// 地图列数
            GameUtil.mapRows = dis.readShort();// 地图行数
            dis.readBoolean();
            GameUtil.tileMap = new short[GameUtil.mapRows][GameUtil.mapCols];// 地图数据
            // The second grid has 2 cells per tile in each direction, so each cell covers 12 by 12
            // px.
            GameUtil.map = new byte[GameUtil.mapRows << 1][GameUtil.mapCols << 1];






            for (int i = 0; i < GameUtil.mapRows; i++) {

                for (int x = 0; x < GameUtil.mapCols; x++) {
                    short idx;
                    // A non-negative byte is a tile index, and some indices also place an entity.
                    // A negative byte leaves tile 0 and places the player or an entity instead. A
                    // byte can only be -128 to 127, so that is the range of tile indices.
                    if ((idx = dis.readByte()) >= 0) {
                        GameUtil.tileMap[i][x] = idx;// 读取图片索引






                        switch (idx) {


                            // Entities are placed either at tile centre (x * 24 + 12) or at the
                            // tile's lower-right corner (x * 24 + 24), depending on the tile
                            // index.
                            case 12:
                                j = GameUtil.addEntity(x * 24 + 24, i * 24 + 24, 22, j);

                                // Additive operators bind tighter than <<, so each whole pixel sum
                                // is shifted into fixed point. The goal is placed 160 px below its
                                // paired entity.
                                GameUtil.target = new Enemy(x * 24 + 24 << 7, i * 24 + 24 + 160 << 7, (byte) 23);

                                // Links the goal to the value j - 1, where j is the value returned
                                // by addEntity for the tile-12 entity.
                                GameUtil.target.stepIndex = (byte)(j - 1);
                                break;

                            case 15:
                                j = GameUtil.addEntity(x * 24 + 12, i * 24 + 12, 24, j);
                                break;

                            case 24:
                                j = GameUtil.addEntity(x * 24 + 12, i * 24 + 12, 21, j);
                                break;

                            case 34:
                                j = GameUtil.addEntity(x * 24 + 24, i * 24 + 24, 18, j);
                                break;

                            case 36:
                                j = GameUtil.addEntity(x * 24 + 24, i * 24 + 24, 19, j);
                                break;


                            case 60:
                                j = GameUtil.addEntity(x * 24 + 24, i * 24 + 24, 20, j);
                                break;
                        }
                    } else {
                        // 地图二维数组置空
                        GameUtil.tileMap[i][x] = 0;
                        switch (idx) {
                            // 创建玩家
                            case -99:

                                // -99 marks the player's start, placed at tile centre in fixed
                                // point.
                                GameUtil.player = new Enemy(x * 24 + 12 << 7, i * 24 + 12 << 7, (byte) 9);


                                break;

                            // 创建
                            default:
                                // Any other negative byte b becomes entity type -(b + 1). For
                                // example, -5 gives type 4.
                                j = GameUtil.addEntity(x * 24 + 12, i * 24 + 12, -(idx + 1), j);
                                break;
                        }
                    }
                }
            }


            // Filled row by row after all tiles have been read, following the file order.
            for (int i = 0; i < GameUtil.map.length; i++) {
                for (int x = 0; x < GameUtil.map[i].length; x++) {
                    GameUtil.map[i][x] = dis.readByte();
                }
            }
            dis.close();
            dis =null;
            is =null;
        } catch (Exception e) {
            // On any read failure only a message is logged, and setup goes on with whatever the
            // fields hold.
            GameUtil.logMessage("文件“map”读取错误");
        }

        loadBackground();
        // 地图滚动
        GameUtil.cameraX = 168;
        GameUtil.cameraY = 280;
        // The largest camera offsets that keep the view inside the map. For 40 rows on a 208-px
        // screen, maxScrollY = 960 - 208 = 752.
        GameUtil.maxScrollX = GameUtil.mapCols * 24 - GameUtil.screenWidth;
        GameUtil.maxScrollY = GameUtil.mapRows * 24 - GameUtil.screenHeight;
        // The level begins with the view at the bottom of the map. The preset values above are
        // overwritten.
        GameUtil.cameraY = GameUtil.maxScrollY;
        // Subtraction binds tighter than >>, so fixedHalfWidth is taken off the fixed-point x
        // before the result is converted to pixels.
        GameUtil.cameraX = GameUtil.player.x - GameUtil.fixedHalfWidth >> 7;

        // Re-arms the one-shot triggers that need timer < 0.
        timer = -1;
        updateCamera(true);
    }

    /**
     * Cuts the tile sheet into pieces with splitImage(6, 13, ...) and stores them in imageCache,
     * which drawMap indexes by tile value.
     */
    private void loadBackground() {
        ((GameCanvas2) owner).imageCache = GameUtil.splitImage(6, 13, GameUtil.loadImage("/map0.png"));
    }

    /**
     * Moves the scroll window to the current cameraY. Downward scrolling is then limited to 144 px
     * below this point, or maxScrollY if that is smaller.
     */
    private void updateCamera(boolean keepTimer) {
        scrollStart = GameUtil.cameraY;
        scrollLimit = GameUtil.cameraY + 144;
        if (scrollLimit > GameUtil.maxScrollY) scrollLimit = GameUtil.maxScrollY;
        // Fixed-point bands from 30 px above the view to 120 px below it. For example, cameraY =
        // 400 and screenHeight = 208 give (370 << 7) = 47360 and (728 << 7) = 93184.
        GameUtil.nearDist = GameUtil.cameraY - 30 << 7;
        GameUtil.cutoff = GameUtil.cameraY + GameUtil.screenHeight + 120 << 7;
        // updateEntities runs only when keepTimer is true, and it is passed whether a countdown is
        // running.
        if (keepTimer) GameUtil.updateEntities(timer > 0);
    }

    /**
     * Index 1 readies the level. The background and sprites are loaded every time, because
     * onUnload swaps imageCache for an empty array.
     */
    public void loadResources(byte index) {
        switch (index) {
            case 0:
                break;

            case 1:
                // 加载地图
                if (!mapLoaded) {
                    loadMap();
                    mapLoaded = true;
                }
                loadBackground();
                unloadSprites(true, GameUtil.BOSS_TYPES[GameUtil.levelIndex]);
                break;
        }
    }

    /**
     * Returns true when a menu or pause key switched screens, which tells drawGame to stop for
     * this frame. With no keys held, it returns false at once.
     */
    public boolean processInput() {
        if (((GameCanvas2) owner).lastKeyMask == 0)
            return false;
        boolean pressed = false;
        if (consumeAnyKey(owner.menuKeys)) {
            changeScene(((GameCanvas2) owner).menuScreen, MenuScreen.STATE_MENU, (byte) -1);
            ((GameCanvas2) owner).menuScreen.cursor = 0;
            pressed = true;
        } else if (consumeAnyKey(owner.pauseKeys)) {
            setState(STATE_HOME);
            pressed = true;
        }
        return pressed;
    }

    /**
     * While in gameplay, a reset sends the screen to the pause menu.
     */
    public void onReset() {
        if (state == 1)
            setState(STATE_HOME);
    }


    /**
     * Refreshes entities in countdown mode and then drops every effect by replacing the actor
     * array and zeroing its count.
     */
    private void resetEffectList() {
        GameUtil.updateEntities(true);
        GameUtil.actors = new Unit[60];
        GameUtil.spawnCount = 0;
    }

    /**
     * Every active entity still in mode 2 is moved to mode 3, so it plays its drawActor animation
     * during the 30-frame countdown.
     */
    private void triggerEndCountdown() {
        for (int i = 0; i < GameUtil.activeIndexCount; i++) {
            if (GameUtil.entities[GameUtil.activeIndices[i]] != null) {
                if (GameUtil.entities[GameUtil.activeIndices[i]].mode == 2) {
                    GameUtil.entities[GameUtil.activeIndices[i]].mode = 3;
                }
            }
        }
        timer = 30;
    }

    /**
     * Case 0 has no break, so a full unload also runs the image and sprite cleanup in case -1.
     */
    public void onUnload(byte index) {
        switch (index) {
            case 0:
                GameUtil.entities = null;
                GameUtil.activeIndexCount = 0;
                GameUtil.walkIndexCount = 0;
                GameUtil.chaseIndexCount = 0;
                GameUtil.activeCount = 0;
                GameUtil.actors = null;
                GameUtil.spawnCount = 0;

                GameUtil.tileMap = null;
                GameUtil.map = null;
            case -1:
                ((GameCanvas2) owner).imageCache = new Image[100];
                unloadSprites(false, (byte) -1);
                break;
        }
    }

    /**
     * Music is stopped before the screen switch.
     */
    public void changeScene(BaseScreen screen, byte state, byte transition) {
        GameUtil.music.stopIfPlaying();
        ((GameCanvas2) owner).setScreen(screen, state, transition);
    }

    /**
     * Clears the keys so the press that caused the change is not read again by the new state.
     * Music loops only in gameplay with sound on and is stopped in every other state.
     */
    public void setState(byte state) {
        this.state = state;
        clearKeys();
        if (state == 1) {
            if (GameUtil.soundOn) GameUtil.music.setLooping(true);
        } else {
            GameUtil.music.stopIfPlaying();
        }
        switch (state) {
            case 0:
                menuIndex = 0;
                break;
            // The help page always opens scrolled to the top.
            case 2:
                ((GameCanvas2) owner).scrollOffset = 0;
                break;
        }
    }

    /**
     * Called every frame. Each state both draws and handles its own input.
     */
    public void paintState(Graphics canvas) {
        switch (state) {
            case STATE_HOME:
                drawMenu(canvas);
                break;
            case STATE_PLAY:
                drawGame(canvas);
                break;
            case STATE_HELP:
                drawHelp(canvas);
                break;
        }
    }


    //更新效果
    private void updateEffects() {

        // Slot indices fit in a byte because the array has 60 slots. An actor in mode 0 is removed
        // and spawnCount drops by one, while live actors are counted. The loop ends once the live
        // count reaches spawnCount, so when spawnCount is 0 it returns after the first slot.
        byte validIndex = 0;
        for (byte i = 0; i < GameUtil.actors.length; i++) {
            if (GameUtil.actors[i] != null) {
                GameUtil.actors[i].update();

                if (GameUtil.actors[i].mode == 0) {
                    GameUtil.actors[i] = null;
                    GameUtil.spawnCount--;
                } else
                    validIndex++;
            }
            if (validIndex >= GameUtil.spawnCount)
                return;
        }
    }

    //更新精灵
    private void updateSprites() {
        // Each active entity is updated once. An entity that reaches mode 0 frees its blocked
        // tiles, adds stats[3] * 100 to the score (3 gives 300), and leaves its slot and the
        // active count.
        for (int i = 0; i < GameUtil.activeIndexCount; i++)
            if (GameUtil.entities[GameUtil.activeIndices[i]] != null) {
                GameUtil.entities[GameUtil.activeIndices[i]].update();
                if (GameUtil.entities[GameUtil.activeIndices[i]].mode == 0) {

                    GameUtil.entities[GameUtil.activeIndices[i]].clearBlockedTiles();
                    GameUtil.score += GameUtil.entities[GameUtil.activeIndices[i]].hitBox.stats[3] * 100;
                    GameUtil.entities[GameUtil.activeIndices[i]] = null;
                    GameUtil.activeCount--;


                    // Removing entity slot 0 starts the end-of-level countdown.
                    if (GameUtil.activeIndices[i] == 0) {
                        triggerEndCountdown();
                    }
                }
            }
        GameUtil.target.updateState();
    }

    //更新主角
    private void updatePlayer() {
        int deltaX, deltaY, dir;



        switch (GameUtil.player.mode) {
            case 0:
                // While the player is dead (mode 0), phaseIndex counts down. When it runs out, a
                // life is used: a new player appears at the same spot and pendingHits is halved by
                // integer division (7 gives 3). If livesLeft drops below 0 instead, the game-over
                // screen opens.
                if (--GameUtil.player.phaseIndex <= 0) {
                    if (--GameUtil.livesLeft >= 0) {
                        deltaX = GameUtil.player.x;
                        deltaY = GameUtil.player.y;
                        GameUtil.player = new Enemy(deltaX, deltaY, (byte) 9);
                        GameUtil.player.adjustAlertLevel(false);
                        GameUtil.pendingHits /= 2;
                    } else {
                        changeScene(((GameCanvas2) owner).titleScreen, TitleScreen.STATE_GAME_OVER, (byte) 0);
                    }
                }
                break;

            case 2:
                dir = -1;
                GameUtil.moveRequested = false;

                // Key codes 1 and 3 also count as up, 7 and 9 as down, 1 and 7 as left, and 9 and
                // 3 as right, so each of those codes moves on two axes. Velocities are fixed
                // point, and >> 7 turns them into the pixel scroll of the camera.
                if (consumeAnyKey(owner.upKeys) || consumeKey((byte) 1) || consumeKey((byte) 3)) {
                    GameUtil.moveRequested = true;
                    dir = 0;
                    if (GameUtil.player.isDirectionClear((byte) 0)) {
                        GameUtil.player.y -= GameUtil.player.velocityY;
                        if (GameUtil.player.getScreenY() < 96 && GameUtil.cameraY > 0) {
                            GameUtil.cameraY -= GameUtil.player.velocityY >> 7;
                            // Scrolling up to cameraY 312 or above the map top starts the 15-frame
                            // scroll and clears effects. The early return skips horizontal
                            // movement and firing for that frame.
                            if (GameUtil.cameraY <= 312 && timer < 0) {
                                timer = 15;
                                resetEffectList();
                                return;
                            }
                            if (GameUtil.cameraY < 0) GameUtil.cameraY = 0;
                            // Going above scrollStart moves the window up, so later downward
                            // scrolling is limited relative to the new position.
                            if (GameUtil.cameraY < scrollStart && timer < 0)
                                updateCamera(true);
                        }
                    }
                } else if (consumeAnyKey(owner.downKeys) || consumeKey((byte) 7) || consumeKey((byte) 9)) {
                    GameUtil.moveRequested = true;
                    dir = 4;
                    if (GameUtil.player.isDirectionClear((byte) 4)) {
                        // The player cannot move lower once within 12 px of the screen bottom. The
                        // camera follows down only until scrollLimit.
                        if (GameUtil.player.getScreenY() < GameUtil.screenHeight - 12) {
                            GameUtil.player.y += GameUtil.player.velocityY;
                            if (GameUtil.player.getScreenY() > GameUtil.screenHeight - 72 && GameUtil.cameraY < scrollLimit) {
                                GameUtil.cameraY += GameUtil.player.velocityY >> 7;
                                if (GameUtil.cameraY > scrollLimit) GameUtil.cameraY = scrollLimit;
                            }
                        }
                    }
                }

                // Directions are combined clockwise from up = 0: up with right gives 1, right 2,
                // down with right 3, down 4, down with left 5, left 6, and up with left 7.
                if (consumeAnyKey(owner.leftKeys) || consumeKey((byte) 1) || consumeKey((byte) 7)) {
                    GameUtil.moveRequested = true;
                    switch (dir) {
                        case 0:
                            dir = 7;
                            break;
                        case -1:
                            dir = 6;
                            break;
                        case 4:
                            dir = 5;
                            break;
                    }
                    if (GameUtil.player.isDirectionClear((byte) 6)) {
                        GameUtil.player.x -= GameUtil.player.velocityX;
                        if (GameUtil.player.getScreenX() < 72 && GameUtil.cameraX > 0) {
                            GameUtil.cameraX -= GameUtil.player.velocityX >> 7;
                            if (GameUtil.cameraX < 0) GameUtil.cameraX = 0;
                        }
                    }
                } else if (consumeAnyKey(owner.rightKeys) || consumeKey((byte) 9) || consumeKey((byte) 3)) {
                    GameUtil.moveRequested = true;
                    switch (dir) {
                        case 0:
                            dir = 1;
                            break;
                        case -1:
                            dir = 2;
                            break;
                        case 4:
                            dir = 3;
                            break;
                    }
                    if (GameUtil.player.isDirectionClear((byte) 2)) {
                        GameUtil.player.x += GameUtil.player.velocityX;
                        if (GameUtil.player.getScreenX() > GameUtil.screenWidth - 72 && GameUtil.cameraX < GameUtil.maxScrollX) {
                            GameUtil.cameraX += GameUtil.player.velocityX >> 7;
                            if (GameUtil.cameraX >= GameUtil.maxScrollX) GameUtil.cameraX = GameUtil.maxScrollX - 1;
                        }
                    }
                }


                // The direction is updated only when a vertical or horizontal key was pressed.
                if (dir != -1) {
                    GameUtil.player.direction = GameUtil.player.turnTowards((byte) dir);
                }

                // Each press of key code 0 toggles automatic firing.
                if (consumePress((byte) 0)) {
                    GameUtil.autoRun = !GameUtil.autoRun;
                }


                //攻击
                if (GameUtil.player.maxPhase > 0) {
                    // maxPhase works as the attack cooldown. While it is above 0 it counts down
                    // and attacks are ignored; after an attack it is set back to attackDelay.
                    GameUtil.player.maxPhase--;
                } else if (consumePress((byte) 5)) {
                    GameUtil.player.attackPlayer();
                    GameUtil.player.maxPhase = GameUtil.attackDelay;
                } else if (consumePress((byte) 14)) {
                    GameUtil.player.attackPlayer();
                    GameUtil.player.maxPhase = GameUtil.attackDelay;
                }


                //瞄准射击

                if (GameUtil.player.maxSteps > 0)
                    GameUtil.player.maxSteps--;
                // maxSteps counts down whether or not autoRun is on. When auto-fire is on and the
                // count reaches 0, one shot is fired and the count restarts from the first
                // hitbox's radius.
                if (GameUtil.autoRun) {
                    if (GameUtil.player.maxSteps == 0) {
                        GameUtil.player.fireDefault(270);
                        GameUtil.player.maxSteps = GameUtil.player.hitBox.hitboxes[0].radius;
                    }
                }
                break;
        }
    }
}
