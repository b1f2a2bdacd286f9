import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapScene extends BaseScreen {
    // 状态常量
    public static final byte STATE_HOME = 0, STATE_PLAY = 1, STATE_INTRO = 2;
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
        for (byte i = 0; i < Globals.actors.length; i++)
            if (Globals.actors[i] != null) {
                switch (Globals.actors[i].halfWidth) {
                    case 7:
                        Globals.actors[i].halfWidth = 5;
                    case 5:
                        switch (Globals.actors[i].type) {
                            case 17:
                                Globals.actors[i].draw(g, ((GameCanvas2) owner).Fx);
                                break;
                            default:
                                Globals.actors[i].draw(g, ((GameCanvas2) owner).spriteGrid[Globals.actors[i].type]);
                                break;
                        }
                        break;
                    case 6:
                        drawActor(g, Globals.actors[i]);
                        break;
                }

                if (++validIndex >= Globals.spawnCount)
                    return;

            }
    }

    public void drawActor(Graphics g, Sprite2 actor) {
        switch (actor.hitBox.columns) {
            case 2:
                ((GameCanvas2) owner).blinkSprite.drawFlippedAnimated(g, actor.getScreenX(), actor.getScreenY(), false, 0);
                if (++actor.state >= 3)
                    actor.halfWidth = 0;
                break;
            case 3:
                ((GameCanvas2) owner).Fx[actor.state].drawFlippedAnimated(g, actor.getScreenX(), actor.getScreenY(), false, 0);
                if (++actor.state >= 3)
                    actor.halfWidth = 4;
                break;
            case 10:
                ((GameCanvas2) owner).spriteGrid[10][0].drawFlippedStacked(9, g, actor.getScreenX(), actor.getScreenY(), false);
                actor.halfWidth = 0;
                break;
            case 11:
                ((GameCanvas2) owner).spriteGrid[10][0].drawFlippedStacked(4 + Globals.frameCounter % 2, g, actor.getScreenX(), actor.getScreenY(), false);
                actor.halfWidth = 0;
                break;
            default:
                ((GameCanvas2) owner).Fx[actor.state].drawFlippedAnimated(g, actor.getScreenX(), actor.getScreenY(), false, 0);
                if (++actor.state >= 3)
                    actor.halfWidth = 0;
                break;
        }
    }

    //绘制精灵

    private void drawSprites(Graphics g) {
        for (int i = 0; i < Globals.walkIndexCount; i++) {
            if (Globals.entities[Globals.walkIndices[i]] != null)
                switch (Globals.entities[Globals.walkIndices[i]].halfWidth) {
                    case 2:
                        ((GameCanvas2) owner).shadowSprite.drawFlippedStacked(Globals.entities[Globals.walkIndices[i]].direction % 4, g, Globals.entities[Globals.walkIndices[i]].getScreenX(), Globals.entities[Globals.walkIndices[i]].getScreenY(), false);
                        Globals.entities[Globals.walkIndices[i]].draw(g, ((GameCanvas2) owner).spriteGrid[Globals.entities[Globals.walkIndices[i]].type]);
                        ((GameCanvas2) owner).burstSprite.drawFlippedAnimated(g, Globals.entities[Globals.walkIndices[i]].getScreenX(), Globals.entities[Globals.walkIndices[i]].getScreenY(), false, 0);
                        break;
                    case 3:
                        drawActor(g, Globals.entities[Globals.walkIndices[i]]);
                        break;
                }
        }

        drawGoal(g);
    }

    private void drawEntities(Graphics g) {
        for (int i = 0; i < Globals.chaseIndexCount; i++)
            if (Globals.entities[Globals.chaseIndices[i]] != null) {
                switch (Globals.entities[Globals.chaseIndices[i]].halfWidth) {
                    case 2:
                        Globals.entities[Globals.chaseIndices[i]].draw(g, ((GameCanvas2) owner).spriteGrid[Globals.entities[Globals.chaseIndices[i]].type]);
                        break;
                    case 3:
                        drawActor(g, Globals.entities[Globals.chaseIndices[i]]);
                        break;
                    case 4:
                        Globals.entities[Globals.chaseIndices[i]].draw(g, ((GameCanvas2) owner).helperSprite);
                        break;
                }

                if ((Globals.frameCounter >> 2) % 2 == 0)
                    switch (Globals.entities[Globals.chaseIndices[i]].type) {
                        case 18:
                        case 19:
                        case 20:
                            ((GameCanvas2) owner).helpSprite.drawFlippedAnimated(g, Globals.entities[Globals.chaseIndices[i]].getScreenX(), Globals.entities[Globals.chaseIndices[i]].getScreenY() - 8, false, 1);
                            break;
                    }
            }

        for (int j = 0; j < Globals.activeIndexCount; j++)
            if (Globals.entities[Globals.activeIndices[j]] != null)
                switch (Globals.entities[Globals.activeIndices[j]].hitBox.columns) {
                    case 0:
                    case 3:
                    case 4:
                    case 5:
                        break;
                    default:
                        switch (Globals.entities[Globals.activeIndices[j]].halfWidth) {
                            case 2:
                                Globals.entities[Globals.activeIndices[j]].draw(g, ((GameCanvas2) owner).spriteGrid[Globals.entities[Globals.activeIndices[j]].type]);
                                break;

                            case 3:
                                drawActor(g, Globals.entities[Globals.activeIndices[j]]);
                                break;
                        }
                        break;
                }
    }

    /*封面场景*/
    private void drawIntro(Graphics canvas) {
        owner.paintBackground(canvas);
        Globals.drawOutlinedString(canvas, Globals.getString(4), Globals.centerX, 5, 17, 0xFFFF00, 0xFF0000);
        int top = 40, clipWidth = 40, clipHeight = Globals.screenHeight - clipWidth - top, step = 40;
        ((GameCanvas2) owner).drawScrollList(canvas, ((GameCanvas2) owner).labelsB, 40, clipHeight, UiConfig.LINE_HEIGHT);
        canvas.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
        Globals.drawOutlinedString(canvas, Globals.getString(15), Globals.screenWidth - 2, Globals.screenHeight - 5, 8 | 32, 0xFFFF00, 0xFF0000);
        if (consumeAnyKey(owner.scratchD) || consumeAnyKey(owner.scratchC)) {
            setState(STATE_HOME);
            menuIndex = 2;
        }
    }


    /**
     * 生成主页
     */
    private void drawMenu(Graphics g) {
        owner.paintBackground(g);

        int ptX = Globals.menuCenterX - (((GameCanvas2) owner).flags.length * 30 >> 1);
        String text2 = null;
        int color;
        for (int i = 0; i < ((GameCanvas2) owner).flags.length; i++) {
            color = (i == menuIndex ? 0x00FF00 : 0xFFFF00);

            if (((GameCanvas2) owner).flags[i] == 18) {
                text2 = Globals.getString(18) + ":" + Globals.getString(Globals.toggleOn ? 19 : 20);
            } else {
                text2 = Globals.getString(((GameCanvas2) owner).flags[i]);
            }
            Globals.drawOutlinedString(g, text2, Globals.centerX, ptX + i * 30, 17, color, 0);
        }

        Globals.drawOutlinedString(g, Globals.getString(26), 2, Globals.screenHeight - 5, 4 | 32, 0xFFFF00, 0xFF0000);

        Globals.drawOutlinedString(g, Globals.getString(15), Globals.screenWidth - 2, Globals.screenHeight - 5, 8 | 32, 0xFFFF00, 0xFF0000);

        // 输入处理
        if (consumeAnyPress(owner.scratchD)) {
            switch (((GameCanvas2) owner).flags[menuIndex]) {
                case 0:
                    setState(STATE_PLAY);
                    break;
                case 4:
                    setState(STATE_INTRO);
                    break;
                case 6:
                    ((GameCanvas2) owner).setScreen(((GameCanvas2) owner).gameScreen, (byte) 1, (byte) -1);
                    ((GameCanvas2) owner).gameScreen.cursor = 0;
                    break;
                case 18:
                    Globals.toggleOn = !Globals.toggleOn;
                    break;
            }
        } else if (consumeAnyPress(owner.scratchC)) {
            setState(STATE_PLAY);
        } else if (consumeAnyPress(owner.defaultTable)) {
            menuIndex--;
            if (menuIndex < 0) menuIndex = ((GameCanvas2) owner).flags.length - 1;
        } else if (consumeAnyPress(owner.introTable)) {
            menuIndex++;
            if (menuIndex >= ((GameCanvas2) owner).flags.length) menuIndex = 0;
        }
    }

    /*演出*/
    private void drawGame(Graphics g) {
        if (processInput()) return;

        Globals.spawnCursor = 0;
        if (timer > 0) {
            timer--;
            if (Globals.entities[0] == null) {
                updatePlayer();
                if (Globals.activeCount > 0)
                    updateSprites();
                updateEffects();
                if (timer == 0) {
                    Globals.levelIndex++;
                    changeScene(((GameCanvas2) owner).defaultScreen, (byte) 2, (byte) 0);
                }
            } else {
                Globals.cameraY = Globals.cameraY - 6;
                if (timer == 0) {
                    updateCamera(false);
                }
            }
        } else {
            updatePlayer();
            updateSprites();
            updateEffects();
        }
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
        int row, col, frameLenX = 24, frameLenY = 24;

        int lastRow = ((Globals.cameraY + Globals.screenHeight) / frameLenY) + 1;
        int lastCol = ((Globals.cameraX + Globals.screenWidth) / frameLenX) + 1;
        if (lastRow > Globals.mapRows) lastRow = Globals.mapRows;
        if (lastCol > Globals.mapCols) lastCol = Globals.mapCols;
        for (row = Globals.cameraY / frameLenY; row < lastRow; row++) {
            for (col = Globals.cameraX / frameLenX; col < lastCol; col++) {
                g.drawImage(((GameCanvas2) owner).imageCache[Globals.tileMap[row][col]], col * frameLenX - Globals.cameraX, row * frameLenY - Globals.cameraY, 20);
            }
        }
    }

    //绘制主角

    private void drawPlayer(Graphics g) {
        switch (Globals.player.halfWidth) {
            case 2:
                Globals.player.draw(g, ((GameCanvas2) owner).spriteGrid[Globals.player.type]);
                return;
            case 3:
                drawActor(g, Globals.player);
                return;
        }
    }

    //绘制目标

    private void drawGoal(Graphics g) {
        switch (Globals.target.halfWidth) {
            case 2:
            case 5:
            case 6:
            case 7:
                ((GameCanvas2) owner).shadowSprite.drawFlippedStacked(0, g, Globals.target.getScreenX(), Globals.target.getScreenY(), false);
                ((GameCanvas2) owner).spriteGrid[23][0].drawFlippedStacked(Globals.target.direction, g, Globals.target.getScreenX(), Globals.target.getScreenY(), false);
                ((GameCanvas2) owner).burstSprite.drawFlippedAnimated(g, Globals.target.getScreenX(), Globals.target.getScreenY(), false, 0);
                break;

            case 3:
                ((GameCanvas2) owner).spriteGrid[23][0].drawFlippedStacked(Globals.target.direction + Globals.frameCounter / 4 % 2, g, Globals.target.getScreenX(), Globals.target.getScreenY(), false);
                break;
            case 4:
                ((GameCanvas2) owner).spriteGrid[23][0].drawFlippedStacked(Globals.target.direction + Globals.frameCounter % 2, g, Globals.target.getScreenX(), Globals.target.getScreenY(), false);
                break;
        }

    }

    public void unloadSprites(boolean full, byte enemyType) {
        ((GameCanvas2) owner).spriteGrid[25] = null;
        ((GameCanvas2) owner).spriteGrid[26] = null;
        ((GameCanvas2) owner).spriteGrid[27] = null;
        if (full)
            Globals.tiles[enemyType].loadSpriteType(enemyType, owner, false);

    }

    /*载入Level地图*/
    public void loadMap() {
        int labelIndex = 0, j = 0;

        Globals.entities = new Enemy[70];

        Globals.actors = new Unit[60];

        Globals.activeIndexCount = 0;
        Globals.walkIndexCount = 0;
        Globals.chaseIndexCount = 0;
        Globals.activeCount = 0;
        Globals.spawnCount = 0;


        // 按关卡添加初始实体

        switch (Globals.levelIndex) {
            case 0:
                Globals.addEntity(240, 91, 25, 0);
                break;

            case 1:
                Globals.addEntity(48, 120, 26, 0);
                break;

            case 2:
                Globals.addEntity(240, 120, 27, 0);
                break;

        }

        // 读取地图文件
        try {

            // 打开文件
            InputStream is = new Object().getClass().getResourceAsStream("/res/map" + Globals.levelIndex + ".map");
            DataInputStream dis = new DataInputStream(is);

            // 读取地图二维数组

            Globals.mapCols = dis.readShort();// 地图列数
            Globals.mapRows = dis.readShort();// 地图行数
            dis.readBoolean();
            Globals.tileMap = new short[Globals.mapRows][Globals.mapCols];// 地图数据
            Globals.map = new byte[Globals.mapRows << 1][Globals.mapCols << 1];






            for (int i = 0; i < Globals.mapRows; i++) {

                for (int x = 0; x < Globals.mapCols; x++) {
                    short idx;
                    if ((idx = dis.readByte()) >= 0) {
                        Globals.tileMap[i][x] = idx;// 读取图片索引






                        switch (idx) {


                            case 12:
                                j = Globals.addEntity(x * 24 + 24, i * 24 + 24, 22, j);

                                Globals.target = new Enemy(x * 24 + 24 << 7, i * 24 + 24 + 160 << 7, (byte) 23);

                                Globals.target.stepIndex = (byte)(j - 1);
                                break;

                            case 15:
                                j = Globals.addEntity(x * 24 + 12, i * 24 + 12, 24, j);
                                break;

                            case 24:
                                j = Globals.addEntity(x * 24 + 12, i * 24 + 12, 21, j);
                                break;

                            case 34:
                                j = Globals.addEntity(x * 24 + 24, i * 24 + 24, 18, j);
                                break;

                            case 36:
                                j = Globals.addEntity(x * 24 + 24, i * 24 + 24, 19, j);
                                break;


                            case 60:
                                j = Globals.addEntity(x * 24 + 24, i * 24 + 24, 20, j);
                                break;
                        }
                    } else {
                        // 地图二维数组置空
                        Globals.tileMap[i][x] = 0;
                        switch (idx) {
                            // 创建玩家
                            case -99:

                                Globals.player = new Enemy(x * 24 + 12 << 7, i * 24 + 12 << 7, (byte) 9);


                                break;

                            // 创建
                            default:
                                j = Globals.addEntity(x * 24 + 12, i * 24 + 12, -(idx + 1), j);
                                break;
                        }
                    }
                }
            }


            for (int i = 0; i < Globals.map.length; i++) {
                for (int x = 0; x < Globals.map[i].length; x++) {
                    Globals.map[i][x] = dis.readByte();
                }
            }
            dis.close();
            dis =null;
            is =null;
        } catch (Exception e) {
            Globals.logMessage("文件“map”读取错误");
        }

        loadBackground();
        // 地图滚动
        Globals.cameraX = 168;
        Globals.cameraY = 280;
        Globals.maxScrollX = Globals.mapCols * 24 - Globals.screenWidth;
        Globals.maxScrollY = Globals.mapRows * 24 - Globals.screenHeight;
        Globals.cameraY = Globals.maxScrollY;
        Globals.cameraX = Globals.player.x - Globals.cameraOffsetX >> 7;

        timer = -1;
        updateCamera(true);
    }

    private void loadBackground() {
        ((GameCanvas2) owner).imageCache = Globals.splitImage(6, 13, Globals.loadImage("/map0.png"));
    }

    private void updateCamera(boolean keepTimer) {
        scrollStart = Globals.cameraY;
        scrollLimit = Globals.cameraY + 144;
        if (scrollLimit > Globals.maxScrollY) scrollLimit = Globals.maxScrollY;
        Globals.cameraMin = Globals.cameraY - 30 << 7;
        Globals.cameraMax = Globals.cameraY + Globals.screenHeight + 120 << 7;
        if (keepTimer) Globals.updateEntities(timer > 0);
    }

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
                unloadSprites(true, Globals.levelSpawns[Globals.levelIndex]);
                break;
        }
    }

    public boolean processInput() {
        if (((GameCanvas2) owner).lastKeyMask == 0)
            return false;
        boolean pressed = false;
        if (consumeAnyKey(owner.scratchB)) {
            changeScene(((GameCanvas2) owner).gameScreen, (byte) 1, (byte) -1);
            ((GameCanvas2) owner).gameScreen.cursor = 0;
            pressed = true;
        } else if (consumeAnyKey(owner.scratchA)) {
            setState(STATE_HOME);
            pressed = true;
        }
        return pressed;
    }

    public void onReset() {
        if (state == 1)
            setState(STATE_HOME);
    }


    private void resetEffectList() {
        Globals.updateEntities(true);
        Globals.actors = new Unit[60];
        Globals.spawnCount = 0;
    }

    private void triggerEndCountdown() {
        for (int i = 0; i < Globals.activeIndexCount; i++) {
            if (Globals.entities[Globals.activeIndices[i]] != null) {
                if (Globals.entities[Globals.activeIndices[i]].halfWidth == 2) {
                    Globals.entities[Globals.activeIndices[i]].halfWidth = 3;
                }
            }
        }
        timer = 30;
    }

    public void onUnload(byte index) {
        switch (index) {
            case 0:
                Globals.entities = null;
                Globals.activeIndexCount = 0;
                Globals.walkIndexCount = 0;
                Globals.chaseIndexCount = 0;
                Globals.activeCount = 0;
                Globals.actors = null;
                Globals.spawnCount = 0;

                Globals.tileMap = null;
                Globals.map = null;
            case -1:
                ((GameCanvas2) owner).imageCache = new Image[100];
                unloadSprites(false, (byte) -1);
                break;
        }
    }

    public void changeScene(BaseScreen screen, byte state, byte transition) {
        Globals.stage.stopIfPlaying();
        ((GameCanvas2) owner).setScreen(screen, state, transition);
    }

    public void setState(byte state) {
        this.state = state;
        clearKeys();
        if (state == 1) {
            if (Globals.toggleOn) Globals.stage.setLooping(true);
        } else {
            Globals.stage.stopIfPlaying();
        }
        switch (state) {
            case 0:
                menuIndex = 0;
                break;
            case 2:
                ((GameCanvas2) owner).scrollOffset = 0;
                break;
        }
    }

    public void paintState(Graphics canvas) {
        switch (state) {
            case STATE_HOME:
                drawMenu(canvas);
                break;
            case STATE_PLAY:
                drawGame(canvas);
                break;
            case STATE_INTRO:
                drawIntro(canvas);
                break;
        }
    }


    //更新效果
    private void updateEffects() {

        byte validIndex = 0;
        for (byte i = 0; i < Globals.actors.length; i++) {
            if (Globals.actors[i] != null) {
                Globals.actors[i].update();

                if (Globals.actors[i].halfWidth == 0) {
                    Globals.actors[i] = null;
                    Globals.spawnCount--;
                } else
                    validIndex++;
            }
            if (validIndex >= Globals.spawnCount)
                return;
        }
    }

    //更新精灵
    private void updateSprites() {
        for (int i = 0; i < Globals.activeIndexCount; i++)
            if (Globals.entities[Globals.activeIndices[i]] != null) {
                Globals.entities[Globals.activeIndices[i]].update();
                if (Globals.entities[Globals.activeIndices[i]].halfWidth == 0) {

                    Globals.entities[Globals.activeIndices[i]].clearBlockedTiles();
                    Globals.score += Globals.entities[Globals.activeIndices[i]].hitBox.stats[3] * 100;
                    Globals.entities[Globals.activeIndices[i]] = null;
                    Globals.activeCount--;


                    if (Globals.activeIndices[i] == 0) {
                        triggerEndCountdown();
                    }
                }
            }
        Globals.target.updateState();
    }

    //更新主角
    private void updatePlayer() {
        int deltaX, deltaY, dir;



        switch (Globals.player.halfWidth) {
            case 0:
                if (--Globals.player.phaseIndex <= 0) {
                    if (--Globals.livesLeft >= 0) {
                        deltaX = Globals.player.x;
                        deltaY = Globals.player.y;
                        Globals.player = new Enemy(deltaX, deltaY, (byte) 9);
                        Globals.player.adjustAlertLevel(false);
                        Globals.difficulty /= 2;
                    } else {
                        changeScene(((GameCanvas2) owner).defaultScreen, (byte) 4, (byte) 0);
                    }
                }
                break;

            case 2:
                dir = -1;
                Globals.moveRequested = false;

                if (consumeAnyKey(owner.defaultTable) || consumeKey((byte) 1) || consumeKey((byte) 3)) {
                    Globals.moveRequested = true;
                    dir = 0;
                    if (Globals.player.isDirectionClear((byte) 0)) {
                        Globals.player.y -= Globals.player.velocityY;
                        if (Globals.player.getScreenY() < 96 && Globals.cameraY > 0) {
                            Globals.cameraY -= Globals.player.velocityY >> 7;
                            if (Globals.cameraY <= 312 && timer < 0) {
                                timer = 15;
                                resetEffectList();
                                return;
                            }
                            if (Globals.cameraY < 0) Globals.cameraY = 0;
                            if (Globals.cameraY < scrollStart && timer < 0)
                                updateCamera(true);
                        }
                    }
                } else if (consumeAnyKey(owner.introTable) || consumeKey((byte) 7) || consumeKey((byte) 9)) {
                    Globals.moveRequested = true;
                    dir = 4;
                    if (Globals.player.isDirectionClear((byte) 4)) {
                        if (Globals.player.getScreenY() < Globals.screenHeight - 12) {
                            Globals.player.y += Globals.player.velocityY;
                            if (Globals.player.getScreenY() > Globals.screenHeight - 72 && Globals.cameraY < scrollLimit) {
                                Globals.cameraY += Globals.player.velocityY >> 7;
                                if (Globals.cameraY > scrollLimit) Globals.cameraY = scrollLimit;
                            }
                        }
                    }
                }

                if (consumeAnyKey(owner.startTable) || consumeKey((byte) 1) || consumeKey((byte) 7)) {
                    Globals.moveRequested = true;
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
                    if (Globals.player.isDirectionClear((byte) 6)) {
                        Globals.player.x -= Globals.player.velocityX;
                        if (Globals.player.getScreenX() < 72 && Globals.cameraX > 0) {
                            Globals.cameraX -= Globals.player.velocityX >> 7;
                            if (Globals.cameraX < 0) Globals.cameraX = 0;
                        }
                    }
                } else if (consumeAnyKey(owner.pauseTable) || consumeKey((byte) 9) || consumeKey((byte) 3)) {
                    Globals.moveRequested = true;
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
                    if (Globals.player.isDirectionClear((byte) 2)) {
                        Globals.player.x += Globals.player.velocityX;
                        if (Globals.player.getScreenX() > Globals.screenWidth - 72 && Globals.cameraX < Globals.maxScrollX) {
                            Globals.cameraX += Globals.player.velocityX >> 7;
                            if (Globals.cameraX >= Globals.maxScrollX) Globals.cameraX = Globals.maxScrollX - 1;
                        }
                    }
                }


                if (dir != -1) {
                    Globals.player.direction = Globals.player.turnTowards((byte) dir);
                }

                if (consumePress((byte) 0)) {
                    Globals.autoRun = !Globals.autoRun;
                }


                //攻击
                if (Globals.player.maxPhase > 0) {
                    Globals.player.maxPhase--;
                } else if (consumePress((byte) 5)) {
                    Globals.player.attackPlayer();
                    Globals.player.maxPhase = Globals.attackDelay;
                } else if (consumePress((byte) 14)) {
                    Globals.player.attackPlayer();
                    Globals.player.maxPhase = Globals.attackDelay;
                }


                //瞄准射击

                if (Globals.player.maxSteps > 0)
                    Globals.player.maxSteps--;
                if (Globals.autoRun) {
                    if (Globals.player.maxSteps == 0) {
                        Globals.player.fireDefault(270);
                        Globals.player.maxSteps = Globals.player.hitBox.hitboxes[0].radius;
                    }
                }
                break;
        }
    }
}
