/*
 * An enemy actor: the constructor loads its config from GameUtil.tiles[type] and seeds four
 * counters (stepIndex, maxSteps, phaseIndex, maxPhase) that update() drives through a cycle of
 * moving for maxSteps ticks, then acting for maxPhase ticks, then resetting. update() picks a
 * behaviour from mode and hitBox.columns; the behaviours move through moveStep or moveByState,
 * check walls with isDirectionClear against the shared GameUtil.map, and shoot through the fire
 * methods, which wrap GameUtil.spawnActor. The grid-walking behaviours call markTiles(false)
 * before moving and markTiles(true) afterwards, so the enemy's own footprint never blocks itself
 * but does block other walkers. updateState() runs a separate positional mode sequence through
 * setMode, and the two draw overloads render the sprite-strip types and the sprite-array types.
 */
import javax.microedition.lcdui.Graphics;

public class Enemy extends Entity {

    public Enemy(int x, int y, byte type) {
        super(x, y, type);
        // draw(Graphics, Sprite[]) shows the hurt overlay only while this flag is set and then
        // clears it, so each set produces exactly one overlay frame.
        effectPending = false;

        // In mode 1 updateState only waits for y to pass GameUtil.nearDist before switching to
        // mode 2 through setMode.
        mode = 1;
        // stats[0] and stats[1] act as half-extents of the box in fixed-point units; they are
        // added to and subtracted from x and y in isDirectionClear, markTiles and draw.
        hitBox = GameUtil.tiles[type];
        this.direction = 4;
        lastState = this.direction;
        wasMoving = false;
        // The same depth value is used as the per-tick step on both axes; setMode later negates or
        // copies velocityY for the scripted modes.
        velocityX = hitBox.depth;
        velocityY = hitBox.depth;

        // The default label sits in the middle of the switch, so only type 9 and unlisted types
        // reach it, and type 9 falls through into it with no break.
        switch (type) {
            // Type 9 starts directly in mode 2 without setMode, so its position and velocityY are
            // not reset, and it then also loads the default counters below.
            case 9:
                mode = 2;
                this.direction = 0;
            default:
                hitPoints = (byte) hitBox.stats[3];

                stepIndex = (byte) hitBox.stats[6];
                maxSteps = (byte) hitBox.stats[7];
                phaseIndex = (byte) hitBox.stats[8];
                maxPhase = (byte) hitBox.stats[9];
                break;
            case 18:
            case 19:
            case 20:
            case 22:
                // Types 18 to 22 read maxSteps and phaseIndex from slots 5 and 4 rather than 7 and
                // 8, and never set maxPhase, so it stays 0; in mode 4 phaseIndex serves as the
                // number of hits still allowed.
                this.direction = 0;

                hitPoints = (byte) hitBox.stats[3];

                stepIndex = (byte) hitBox.stats[6];
                maxSteps = (byte) hitBox.stats[5];
                phaseIndex = (byte) hitBox.stats[4];
                break;
            // Type 21 keeps stepIndex, maxSteps and the phase counters at their zero defaults.
            case 21:
                hitPoints = (byte) hitBox.stats[3];
                this.direction = 0;
                break;
            // Type 23 only overrides the horizontal speed; its hitPoints and counters are left at
            // their zero defaults.
            case 23:
                velocityX = 1536;
                break;
            case 25:
                // Only types 25, 26 and 27 allocate frames; fireAt reads frames[intervalParam], so
                // it needs one of these types and an index inside the array.
                frames = new byte[1];
                frames[0] = 4;
                hitPoints = (byte) hitBox.stats[3];
                break;
            case 26:
            case 27:
                // One entry per hitbox, seeded from each hitbox's priority; update() overwrites
                // entries 1 to 3 with aim directions for the columns 8 and 9 behaviours, and the
                // draw overload for types 26 and 27 reads entries 1 and 2.
                frames = new byte[hitBox.hitboxes.length];
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = hitBox.hitboxes[i].priority;
                }

                hitPoints = (byte) hitBox.stats[3];
                break;
        }
    }

    // Positions are fixed-point (>> 7); map tiles are 12 units wide.
    public boolean isDirectionClear(byte direction) {
        // Projects the box one velocity step ahead on the moving side, then scans every tile its
        // other axis spans. For example, moving right (2) with x = 15360, velocityX = 256 and
        // stats[0] = 1024 gives (16640 >> 7) / 12 = column 10.
        int row;
        int col;
        int end;
        // Never changes, so a scan that finds no blocking tile returns true.
        boolean clear = true;
        switch (direction) {
            case 0:
                // There are no bounds checks, so the enemy must stay far enough inside the map
                // that row and col remain valid indices; otherwise ArrayIndexOutOfBoundsException
                // is thrown.
                row = ((y - velocityY - hitBox.stats[1]) >> 7) / 12;
                end = ((x + hitBox.stats[0]) >> 7) / 12;
                for (col = ((x - hitBox.stats[0]) >> 7) / 12; col <= end; col++) {
                    switch (type) {
                        // Type 9 is stopped only by positive map cells, so it passes through
                        // negative values; every other type is stopped by any nonzero cell,
                        // including footprints written by markTiles.
                        case 9:
                            if (GameUtil.map[row][col] > 0) {
                                return false;
                            }
                            break;
                        default:
                            if (GameUtil.map[row][col] != 0) {
                                return false;
                            }
                            break;
                    }
                }
                break;
            case 2:
                col = ((x + velocityX + hitBox.stats[0]) >> 7) / 12;
                end = ((y + hitBox.stats[1]) >> 7) / 12;
                for (row = ((y - hitBox.stats[1]) >> 7) / 12; row <= end; row++) {
                    switch (type) {
                        case 9:
                            if (GameUtil.map[row][col] > 0) {
                                return false;
                            }
                            break;
                        default:
                            if (GameUtil.map[row][col] != 0) {
                                return false;
                            }
                            break;
                    }
                }
                break;
            case 4:
                row = ((y + velocityY + hitBox.stats[1]) >> 7) / 12;
                end = ((x + hitBox.stats[0]) >> 7) / 12;
                for (col = ((x - hitBox.stats[0]) >> 7) / 12; col <= end; col++) {
                    switch (type) {
                        case 9:
                            if (GameUtil.map[row][col] > 0) {
                                return false;
                            }
                            break;
                        default:
                            if (GameUtil.map[row][col] != 0) {
                                return false;
                            }
                            break;
                    }
                }
                break;
            case 6:
                col = ((x - velocityX - hitBox.stats[0]) >> 7) / 12;
                end = ((y + hitBox.stats[1]) >> 7) / 12;
                for (row = ((y - hitBox.stats[1]) >> 7) / 12; row <= end; row++) {
                    switch (type) {
                        case 9:
                            if (GameUtil.map[row][col] > 0) {
                                return false;
                            }
                            break;
                        default:
                            if (GameUtil.map[row][col] != 0) {
                                return false;
                            }
                            break;
                    }
                }
                break;
            // Diagonal and unknown directions always count as clear; callers test diagonals by
            // checking their two cardinal components.
            default:
                return true;
        }
        return clear;
    }

    /**
     * Spawns a shot from hitbox slot intervalParam while taking the sprite's speed and delay from
     * tiles[spriteIndex]; a slot whose collided flag is set replaces angle with -1, and the
     * boolean argument is true only for type 9.
     */
    public void fireAt(int angle, int intervalParam, byte spriteIndex) {
        EntityTypeConfig config = GameUtil.tiles[spriteIndex];
        GameUtil.spawnActor(x, y, hitBox.hitboxes[intervalParam], (short) spriteIndex,
                config.depth, hitBox.hitboxes[intervalParam].collided ? -1 : angle, type == 9, config.animDelay,
                hitBox.hitboxes[intervalParam].ticks, frames[intervalParam], false);
    }

    /**
     * Uses stats[5] as the sprite index and hitbox slot 0, and passes Speed where fireDefault
     * passes the current direction.
     */
    public void fireWithSpeed(int angle, byte Speed) {
        EntityTypeConfig config = GameUtil.tiles[hitBox.stats[5]];
        GameUtil.spawnActor(x, y, hitBox.hitboxes[0], hitBox.stats[5],
                config.depth, angle, type == 9, config.animDelay, hitBox.hitboxes[0].ticks, Speed, false);
    }

    /**
     * Same spawn as fireWithSpeed, but it substitutes -1 for the angle when slot 0 is flagged
     * collided and passes direction as the last byte.
     */
    public void fireDefault(int angle) {
        EntityTypeConfig config = GameUtil.tiles[hitBox.stats[5]];
        GameUtil.spawnActor(x, y, hitBox.hitboxes[0], hitBox.stats[5],
                config.depth, hitBox.hitboxes[0].collided ? -1 : angle, type == 9, config.animDelay, hitBox.hitboxes[0].ticks, direction, false);
    }

    /**
     * Fires along the current facing with a sprite chosen by GameUtil.alertLevel: sprite 14 with
     * delay 12 at level 0, sprite 16 with delay 7 at any higher level.
     */
    public void attackPlayer() {
        EntityTypeConfig config = null;
        int spriteIndex = 0;
        int animDelay = 0;
        boolean lowAlert;
        if (GameUtil.alertLevel == 0) {
            spriteIndex = 14;
            lowAlert = true;
            animDelay = 12;
        } else {
            spriteIndex = 16;
            lowAlert = false;
            animDelay = 7;
        }

        // Unlike the fire methods, this always passes true as the boolean argument and adds the
        // lowAlert flag as the final argument.
        config = GameUtil.tiles[spriteIndex];
        GameUtil.spawnActor(x, y, hitBox.hitboxes[0], (short) spriteIndex,
                config.depth, GameUtil.directionToAngle(direction), true, config.animDelay, animDelay, direction, lowAlert);
    }

    /**
     * Keeps the direction being replaced in lastState, which chooseDirection and isReversal
     * compare against later.
     */
    private void setState(byte direction) {
        lastState = this.direction;
        this.direction = direction;
    }

    /**
     * Draws the strip types 18, 19, 20 and 22; stats[0] >> 7 and stats[1] >> 7 convert the
     * half-extents to pixels, used here as a per-step offset. With stats[0] = 1280 and stepIndex =
     * 3, the head is drawn 30 px right of getScreenX().
     */
    public void draw(Graphics g, Sprite sprite) {
        int frameOffset = 0;
        int movingFrame = 0,
                endFrame = 0;
        // The frame of the moving head depends on type: -1 for 18, 1 for 19, 3 for 20; endFrame is
        // 2 only for 20 and 0 for the others.
        switch (type) {
            case 18:
                movingFrame = -1;
                break;
            case 19:
                movingFrame = 1;
                break;
            case 20:
                movingFrame = 3;
                endFrame = 2;
                break;
            // Type 22 draws one horizontally offset frame while extending, then draws nothing once
            // stepIndex reaches maxSteps.
            case 22:
                if (stepIndex < maxSteps) {
                    sprite.drawAnimated(g, getScreenX() + (stepIndex * (hitBox.stats[0] >> 7)), getScreenY(), -1, frameOffset);
                }

                return;
            default:
                break;
        }

        // An extra end frame is drawn at the base position while more than one hit remains
        // (phaseIndex counts remaining hits for these types).
        if (phaseIndex > 1) {
            sprite.drawAnimated(g, getScreenX(), getScreenY(), endFrame, frameOffset);
        }

        int drawX = getScreenX() + (stepIndex * (hitBox.stats[0] >> 7));
        int drawY = getScreenY() + (stepIndex * (hitBox.stats[1] >> 7));
        // At full extension the head switches from the moving frame to endFrame.
        if (stepIndex == maxSteps) {
            sprite.drawAnimated(g, drawX, drawY, endFrame, frameOffset);
            return;
        }

        sprite.drawAnimated(g, drawX, drawY, movingFrame, frameOffset);
    }

    /**
     * Draws the sprite-array types, picking a frame from type, direction and counters, then adds
     * the one-shot hurt overlay.
     */
    void draw(Graphics graphics, Sprite[] sprites) {
        int frame = 0;
        switch (type) {
            // Direction 0 keeps frame 0, 1 to 3 give 1, 4 gives 2, and 5 to 7 give -1.
            case 7:
                switch (direction) {
                    case 1:
                    case 2:
                    case 3:
                        frame = 1;
                        break;
                    case 4:
                        frame = 2;
                        break;
                    case 5:
                    case 6:
                    case 7:
                        frame = -1;
                        break;
                }

                // Below maxSteps a single animated frame is drawn; at maxSteps drawStacked is used
                // instead.
                if (stepIndex < maxSteps) {
                    sprites[0].drawAnimated(graphics, getScreenX(), getScreenY(), frame, 0);
                } else {
                    sprites[0].drawStacked(0, graphics, getScreenX(), getScreenY(), frame);
                }
                break;
            case 9:
                int offset = 0;
                // When hurtToggle is set, this draw lowers the sprite by 1 px and clears the
                // toggle; while moveRequested holds, the next draw sets it again, giving a 1 px
                // bob every other frame.
                if (GameUtil.hurtToggle) {
                    offset = 1;
                    GameUtil.hurtToggle = false;
                } else if (GameUtil.moveRequested) {
                    GameUtil.hurtToggle = true;
                }

                // stepIndex counts down once per draw here and picks sprites[1] and sprites[0] by
                // parity, so a value of 4 shows the sprite pair alternating for four frames before
                // returning to sprites[0].
                if (stepIndex > 0) {
                    sprites[stepIndex % 2].drawAnimated(graphics, getScreenX(), getScreenY() + offset, direction, 0);

                    stepIndex--;
                } else {
                    sprites[0].drawAnimated(graphics, getScreenX(), getScreenY() + offset, direction, 0);
                }
                break;
            case 25:
                sprites[0].drawFlippedAnimated(graphics, getScreenX(), getScreenY(), false, 0);
                break;
            // The body is drawn flipped at the enemy's position, then the second sprite is drawn
            // at the anchors of hitboxes 1 and 2, using frames[1] and frames[2] as the frame for
            // each part.
            case 26:
            case 27:
                sprites[0].drawFlippedAnimated(graphics, getScreenX(), getScreenY(), false, 0);
                sprites[1].drawAnimated(graphics, getAnchoredScreenX(hitBox.hitboxes[1]), getAnchoredScreenY(hitBox.hitboxes[1]), frames[1], 0);
                sprites[1].drawAnimated(graphics, getAnchoredScreenX(hitBox.hitboxes[2]), getAnchoredScreenY(hitBox.hitboxes[2]), frames[2], 0);
                break;
            default:

                sprites[0].drawAnimated(graphics, getScreenX(), getScreenY(), direction, 0);
        }

        // The overlay alternates between two stacked frames on frameCounter parity, drawn at the
        // enemy's screen position.
        if (effectPending) {
            GameCanvas2.hurtSprite.drawFlippedStacked(GameUtil.frameCounter % 2, graphics, getScreenX(), getScreenY(), false);

            effectPending = false;
        }
    }

    /**
     * Called by moveStep when the current heading is blocked. It takes the heading toward the
     * player unless that equals lastState, in which case it rotates instead; both branches save
     * the old heading into lastState.
     */
    private void chooseDirection() {
        byte direction = turnTo(GameUtil.player);
        // This branch runs only when direction equals lastState, so isReversal sees a difference
        // of 0 and returns false, and rotateDirection always receives true here.
        if (direction == lastState) {
            lastState = this.direction;
            this.direction = rotateDirection(!isReversal(direction));
        } else {
            lastState = this.direction;

            this.direction = direction;
        }
    }

    /**
     * Turns toward the player only when the new heading is clear; a diagonal needs both its
     * cardinal components clear, and otherwise the current direction is kept.
     */
    public void updateDirection() {
        byte direction = turnTo(GameUtil.player);

        switch (direction) {
            case 0:
                if (!isDirectionClear((byte) (0))) {
                    break;
                }
                this.direction = direction;
                break;
            // Direction 1 is up-right, so both up (0) and right (2) must be open; 3, 5 and 7 pair
            // their neighbours the same way.
            case 1:
                if (!isDirectionClear((byte) (0)) || !isDirectionClear((byte) (2))) {
                    break;
                }
                this.direction = direction;
                break;
            case 2:

                if (!isDirectionClear((byte) (2))) {
                    break;
                }
                this.direction = direction;
                break;
            case 3:
                if (!isDirectionClear((byte) (4)) || !isDirectionClear((byte) (2))) {
                    break;
                }
                this.direction = direction;
                break;
            case 4:
                if (!isDirectionClear((byte) (4))) {
                    break;
                }
                this.direction = direction;
                break;
            case 5:
                if (!isDirectionClear((byte) (4)) || !isDirectionClear((byte) (6))) {
                    break;
                }
                this.direction = direction;
                break;
            case 6:
                if (!isDirectionClear((byte) (6))) {
                    break;
                }
                this.direction = direction;
                break;
            case 7:
                if (!isDirectionClear((byte) (0)) || !isDirectionClear((byte) (6))) {
                    break;
                }
                this.direction = direction;
                break;
        }
        // lastState is set to the resulting heading even when it did not change, so the next
        // chooseDirection compares against the heading actually in use.
        lastState = this.direction;
    }

    /**
     * Returns true when there is no contact, otherwise the result of damaging this enemy; the grid
     * walkers in update() re-mark their footprint only when this returns true.
     */
    public boolean checkPlayerHit() {
        // Contact counts only while the player's stepIndex is 0 and the player is in mode 2.
        if (GameUtil.player.stepIndex == 0 && GameUtil.player.mode == 2 && this.collidesWith(GameUtil.player)) {
            // The player is damaged first by this enemy's animDelay value, then the enemy by the
            // player's; only the second result is returned.
            GameUtil.applyDamage(GameUtil.player, hitBox.animDelay);
            return GameUtil.applyDamage(this, GameUtil.player.hitBox.animDelay);
        }

        return true;
    }

    // Decides the turning sense from the difference to the previous direction (eight directions, wrapping).
    private boolean isReversal(byte direction) {
        boolean reversal = false;
        // The difference lastState - direction distinguishes neighbours across the 7/0 wrap:
        // lastState 7 and direction 0 give 7 (true), while lastState 0 and direction 7 give -7
        // (false).
        switch (lastState - direction) {
            case -7:
            case 0:
            case 1:
                return false;
            // lastState 2 with direction 3 gives -1, which counts as a reversal.
            case -1:
            case 7:
                return true;
            // Any other difference, such as 2 or -4, falls back to reversal, which stays false.
            default:
                return reversal;
        }
    }

    /**
     * Raises or lowers GameUtil.alertLevel by one within 0 to 4, then resets GameUtil.attackDelay
     * to match the new level.
     */
    void adjustAlertLevel(boolean toPlayer) {
        if (toPlayer) {
            if (GameUtil.alertLevel < 4) {
                GameUtil.alertLevel++;
            }
        } else if (GameUtil.alertLevel > 0) {
            GameUtil.alertLevel--;
        }

        // Level 0 maps to 9, level 1 to 8, and levels 2 to 4 all map to 11; for example, rising
        // from 1 to 2 changes the delay from 8 to 11.
        switch (GameUtil.alertLevel) {
            case 0:
                GameUtil.attackDelay = 9;
                break;
            case 1:
                GameUtil.attackDelay = 8;
                break;
            default:
                GameUtil.attackDelay = 11;
                break;
        }
    }

    /**
     * Moves one step in fixed-point units along direction (0 up, 2 right, 4 down, 6 left, odd
     * values diagonal); a fully blocked step does not move this tick and calls chooseDirection
     * instead.
     */
    public void moveStep() {
        switch (direction) {
            case 0:
                if (this.isDirectionClear((byte) (0))) {
                    y -= velocityY;
                } else {
                    this.chooseDirection();
                }
                break;
            // Diagonals try the vertical component first; the horizontal test then runs from the
            // already-moved y. If only one component is open, setState narrows the heading to that
            // cardinal direction.
            case 1:
                if (this.isDirectionClear((byte) (0))) {
                    y -= velocityY;
                    if (this.isDirectionClear((byte) (2))) {
                        x += velocityX;
                    } else {
                        setState((byte) 0);
                    }
                } else if (this.isDirectionClear((byte) 2)) {
                    x += velocityX;
                    setState((byte) 2);
                } else {
                    this.chooseDirection();
                }
                break;
            case 2:
                if (!this.isDirectionClear((byte) (2))) {
                    this.chooseDirection();
                } else {
                    x += velocityX;
                }
                break;
            case 3:
                if (this.isDirectionClear((byte) (4))) {
                    y += velocityY;
                    if (!this.isDirectionClear((byte) (2))) {
                        setState((byte) 4);
                    } else {
                        x += velocityX;
                    }
                } else if (this.isDirectionClear((byte) 2)) {
                    x += velocityX;
                    setState((byte) 2);
                } else {
                    this.chooseDirection();
                }
                break;
            case 4:
                if (!this.isDirectionClear((byte) 4)) {
                    this.chooseDirection();
                } else {
                    y += velocityY;
                }
                break;
            case 5:
                if (this.isDirectionClear((byte) 4)) {
                    y += velocityY;
                    if (!this.isDirectionClear((byte) 6)) {
                        setState((byte) 4);
                    } else {
                        x -= velocityX;
                    }
                } else if (this.isDirectionClear((byte) 6)) {
                    x -= velocityX;
                    setState((byte) 6);
                } else {
                    this.chooseDirection();
                }
                break;
            case 6:
                if (this.isDirectionClear((byte) (6))) {
                    x -= velocityX;
                } else {
                    this.chooseDirection();
                }
                break;
            case 7:
                if (this.isDirectionClear((byte) 0)) {
                    y -= velocityY;
                    if (!this.isDirectionClear((byte) 6)) {
                        setState((byte) 0);
                    } else {
                        x -= velocityX;
                    }
                } else if (this.isDirectionClear((byte) (6))) {
                    x -= velocityX;
                    setState((byte) 6);
                } else {
                    this.chooseDirection();
                }
                break;
        }
    }

    /**
     * Moves one step along direction with no wall check, used by the columns-0 behaviour; negating
     * velocityY in setMode reverses the vertical sense of every heading.
     */
    public void moveByState() {
        switch (direction) {
            case 0:
                y -= velocityY;
                break;
            case 1:
                x += velocityX;
                y -= velocityY;
                break;
            case 2:
                x += velocityX;
                break;
            case 3:
                x += velocityX;
                y += velocityY;
                break;
            case 4:
                y += velocityY;
                break;
            case 5:
                x -= velocityX;
                y += velocityY;
                break;
            case 6:
                x -= velocityX;
                break;
            case 7:
                x -= velocityX;
                y -= velocityY;
                break;
        }
    }

    /**
     * Removes the footprint only for hitbox column kinds 1, 2, 4, 6 and 16; for any other kind it
     * does nothing.
     */
    public void clearBlockedTiles() {
        switch (hitBox.columns) {
            case 1:
            case 2:
            case 4:
            case 6:
            case 16:
                this.markTiles(false);
                break;
        }
    }

    /**
     * Writes or erases the marker stats[4] over every tile the box covers; rows come from y and
     * columns from x despite the variable names.
     */
    public void markTiles(boolean active) {
        // Example: y = 3072 and stats[1] = 1536 give rows (1536 >> 7) / 12 = 1 through (4608 >> 7)
        // / 12 = 3.
        int xTileStart = (((y - hitBox.stats[1]) >> 7) / 12);
        int xTileEnd = (((y + hitBox.stats[1]) >> 7) / 12);
        int yTileStart = (((x - hitBox.stats[0]) >> 7) / 12);
        int yTileEnd = (((x + hitBox.stats[0]) >> 7) / 12);

        for (int i = xTileStart; i <= xTileEnd; i++) {
            for (int j = yTileStart; j <= yTileEnd; j++) {
                if (active) {
                    // Marking fills only empty cells, so walls and other markers are never
                    // overwritten.
                    if (GameUtil.map[i][j] == 0) {
                        GameUtil.map[i][j] = (byte) hitBox.stats[4];
                    }
                } else if (GameUtil.map[i][j] == hitBox.stats[4]) {
                    GameUtil.map[i][j] = 0;
                }
            }
        }

    }

    /**
     * Sets mode and places the enemy for the updateState sequence; positions are screen pixels
     * shifted left by 7 into fixed point.
     */
    public void setMode(byte mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                direction = 0;
                break;
            // Modes 2 and 7 start centred on the camera horizontally, 15 px below the bottom of
            // the screen, with velocityY negated so that updateState's y += velocityY moves
            // upward.
            case 2:
            case 7:
                direction = 0;
                x = (GameUtil.cameraX + GameUtil.centerX) << 7;
                y = (GameUtil.cameraY + GameUtil.screenHeight + 15) << 7;
                velocityY = -velocityX;
                break;
            // Mode 3 uses stepIndex as an index into GameUtil.entities and snaps to that entity's
            // position.
            case 3:
                direction = 2;
                x = GameUtil.entities[stepIndex].x;
                y = GameUtil.entities[stepIndex].y;
                break;
            // Restarts the phase count with a 20-tick limit, which updateState mode 4 counts off
            // before switching to mode 5.
            case 4:
                direction = 2;
                phaseIndex = (byte) (0);
                maxPhase = 20;
                break;
            case 5:
                this.direction = 0;
                velocityY = -velocityX;
                break;
            // Re-centred horizontally, with velocityY positive so that updateState moves it
            // downward.
            case 6:
                this.direction = 1;
                x = (GameUtil.cameraX + GameUtil.centerX) << 7;
                velocityY = velocityX;
                break;
        }
    }

    /**
     * Per-tick behaviour; only modes 2 and 4 do anything here, and the hitbox column kind selects
     * the pattern.
     */
    void update() {
        switch (mode) {
            case 2:
                switch (hitBox.columns) {
                    // Moves blindly for maxSteps ticks, then faces the player for maxPhase ticks,
                    // firing on every radius-th phase tick, then restarts with stepIndex set to
                    // nextRandom() % 5.
                    case 0:
                        if (stepIndex < maxSteps) {
                            stepIndex++;
                            moveByState();
                        } else if (phaseIndex < maxPhase) {
                            phaseIndex++;
                            direction = this.turnTo(GameUtil.player);

                            // With radius 4 and maxPhase 12, shots fire at phase ticks 4, 8 and
                            // 12.
                            if (phaseIndex % hitBox.hitboxes[0].radius == 0) {
                                fireDefault(-1);
                            }
                        } else {
                            // Starting stepIndex above 0 shortens the next move by that many
                            // ticks.
                            stepIndex = (byte) (GameUtil.nextRandom() % 5);
                            phaseIndex = (byte) (0);
                        }
                        break;
                    // Stationary version of the columns-0 cycle: it faces the player on every tick
                    // and also checks contact.
                    case 6:
                        direction = this.turnTo(GameUtil.player);
                        if (stepIndex < maxSteps) {
                            stepIndex++;
                        } else if (phaseIndex < maxPhase) {
                            phaseIndex++;
                            if (phaseIndex % hitBox.hitboxes[0].radius == 0) {
                                fireDefault(-1);
                            }
                        } else {
                            stepIndex = 0;
                            phaseIndex = 0;
                        }
                        checkPlayerHit();
                        break;
                    // Two-gun pattern that aims three sub-parts; frames needs at least four
                    // entries for this kind. The case falls through into default, which only
                    // breaks.
                    case 9:
                        frames[1] = directionToWithOffset(GameUtil.player, hitBox.hitboxes[1]);
                        frames[2] = directionToWithOffset(GameUtil.player, hitBox.hitboxes[2]);
                        frames[3] = directionToWithOffset(GameUtil.player, hitBox.hitboxes[3]);

                        // Follows the player vertically with a 512-unit (4 px) dead zone so it
                        // stops instead of jittering.
                        if (y + 512 < GameUtil.player.y) {
                            y += velocityY;
                        } else if (y - 512 > GameUtil.player.y) {
                            y -= velocityY;
                        }

                        // Fires a five-shot fan from 50 to 130 degrees every radius ticks of the
                        // global frame counter.
                        if (GameUtil.frameCounter % hitBox.hitboxes[0].radius == 0) {
                            fireDefault(90);
                            fireDefault(70);
                            fireDefault(50);
                            fireDefault(110);
                            fireDefault(130);
                        }

                        // Parts 1 and 2 fire sprite 11 with angle -1, and part 3 fires sprite 16
                        // toward its own aim direction, each on its own period.
                        if (GameUtil.frameCounter % hitBox.hitboxes[1].radius == 0) {
                            fireAt(-1, 1, (byte) (11));
                            fireAt(-1, 2, (byte) (11));
                        }

                        if (GameUtil.frameCounter % hitBox.hitboxes[3].radius == 0) {
                            fireAt(GameUtil.directionToAngle(frames[3]), 3, (byte) (16));
                        }
                    default:
                        break;
                    // Same tracking as columns 9 with two aimed parts; the main shot follows
                    // directionTo the player instead of a fixed fan.
                    case 8:
                        direction = this.directionTo(GameUtil.player);
                        frames[1] = directionToWithOffset(GameUtil.player, hitBox.hitboxes[1]);
                        frames[2] = directionToWithOffset(GameUtil.player, hitBox.hitboxes[2]);

                        if (y + 512 < GameUtil.player.y) {
                            y += velocityY;
                        } else if (y - 512 > GameUtil.player.y) {
                            y -= velocityY;
                        }

                        if (GameUtil.frameCounter % hitBox.hitboxes[0].radius == 0) {
                            fireDefault(GameUtil.directionToAngle(direction));
                        }

                        if (GameUtil.frameCounter % hitBox.hitboxes[1].radius == 0) {
                            fireAt(-1, 1, (byte) (11));
                            fireAt(-1, 2, (byte) (11));
                        }
                        break;
                    case 16:
                        // Removing the footprint first keeps isDirectionClear from treating the
                        // enemy's own marker as a wall during moveStep.
                        this.markTiles(false);
                        if (stepIndex < maxSteps) {
                            stepIndex++;
                            moveStep();
                        } else if (phaseIndex < maxPhase) {
                            phaseIndex++;
                            fireDefault(GameUtil.directionToAngle(direction));
                        } else {
                            stepIndex = 0;
                            phaseIndex = 0;
                            updateDirection();
                        }

                        // The footprint is restored only when checkPlayerHit returns true;
                        // otherwise the tiles stay cleared.
                        if (checkPlayerHit()) {
                            this.markTiles(true);
                        }
                        break;
                    // Walks maxSteps steps, then faces the player during the phase and fires on
                    // every radius-th phase tick; unlike columns 16 it never calls
                    // updateDirection.
                    case 2:
                        this.markTiles(false);
                        if (stepIndex < maxSteps) {
                            stepIndex++;
                            moveStep();
                        } else if (phaseIndex < maxPhase) {
                            phaseIndex++;
                            direction = this.directionTo(GameUtil.player);
                            if (phaseIndex % hitBox.hitboxes[0].radius == 0) {
                                fireDefault(-1);
                            }
                        } else {
                            stepIndex = 0;
                            phaseIndex = 0;
                        }

                        if (checkPlayerHit()) {
                            this.markTiles(true);
                        }
                        break;
                    // Fires while walking on every radius-th step, waits out the phase, then
                    // re-aims with updateDirection.
                    case 1:
                        this.markTiles(false);
                        if (stepIndex < maxSteps) {
                            stepIndex++;
                            moveStep();
                            if (stepIndex % hitBox.hitboxes[0].radius == 0) {
                                fireDefault(GameUtil.directionToAngle(direction));
                            }
                        } else if (phaseIndex < maxPhase) {
                            phaseIndex++;
                        } else {
                            stepIndex = 0;
                            phaseIndex = 0;
                            updateDirection();
                        }

                        if (checkPlayerHit()) {
                            this.markTiles(true);
                        }
                        break;
                    // Tracks the player horizontally using velocityY as the speed, with the same 4
                    // px dead zone.
                    case 0x07:
                        if (x + 512 < GameUtil.player.x) {
                            x += velocityY;
                        } else if (x - 512 > GameUtil.player.x) {
                            x -= velocityY;
                        }

                        // The position within each radius-tick period picks the volley; the single
                        // shots at remainders 12 to 18 can happen only when radius is larger than
                        // those values.
                        switch (GameUtil.frameCounter % hitBox.hitboxes[0].radius) {
                            case 0:
                                fireWithSpeed(60, (byte) (3));
                                fireWithSpeed(80, (byte) (4));
                                fireWithSpeed(100, (byte) (4));
                                fireWithSpeed(120, (byte) (5));
                                break;
                            case 12:
                                fireAt(75, 0, (byte) (16));
                                break;
                            case 14:
                                fireAt(85, 0, (byte) (16));
                                break;
                            case 16:
                                fireAt(95, 0, (byte) (16));
                                break;
                            case 18:
                                fireAt(105, 0, (byte) (16));
                                break;
                        }

                        break;
                }
                break;
            // Mode 4 behaviours for the strip types, which use the GameUtil.pendingHits counter
            // shared between enemies.
            case 4:
                switch (hitBox.columns) {
                    // Extends one step per tick up to maxSteps, then waits for the player to touch
                    // the tip, the point maxSteps half-extents away on both axes.
                    case 3:
                        if (stepIndex < maxSteps) {
                            stepIndex++;
                        } else if (GameUtil.player.mode == 2 && this.overlapsPoint(x + maxSteps * hitBox.stats[0], y + maxSteps * hitBox.stats[1], GameUtil.player)) {
                            // Only type 20 raises the alert level on a hit.
                            if (type == 20) {
                                adjustAlertLevel(true);
                            }
                            GameUtil.pendingHits++;
                            stepIndex = 0;
                            // phaseIndex holds the hits left: starting at 3, the third touch sets
                            // mode 0.
                            phaseIndex--;

                            if (phaseIndex <= 0) {
                                mode = 0;
                            }
                        }
                        break;
                    // Pays out pending hits: each touch at the tip consumes one hit, heals the
                    // player by one up to 20, adds 300 score and starts a countdown from maxSteps.
                    case 5:
                        // During a countdown stepIndex falls to 0 each tick, then resets to
                        // maxSteps; with no hits left the enemy stops and switches GameUtil.target
                        // to mode 4.
                        if (stepIndex < maxSteps) {
                            stepIndex--;
                            if (stepIndex == 0) {
                                stepIndex = maxSteps;

                                if (GameUtil.pendingHits <= 0) {
                                    mode = 0;
                                    GameUtil.target.setMode((byte) 4);
                                }
                            }
                        } else if (GameUtil.player.mode == 2) {

                            if (this.overlapsPoint(x + maxSteps * hitBox.stats[0], y, GameUtil.player)) {
                                if (GameUtil.pendingHits > 0) {
                                    if (GameUtil.player.hitPoints < 20) {
                                        GameUtil.player.hitPoints++;
                                    }

                                    GameUtil.score += 300;
                                    stepIndex--;
                                    GameUtil.pendingHits--;
                                } else {
                                    mode = 0;
                                    GameUtil.target.setMode((byte) (4));
                                }
                            } else if (y > GameUtil.player.y && GameUtil.pendingHits <= 0) {
                                mode = 0;
                                GameUtil.target.setMode((byte) 4);
                            }
                        }
                        break;
                }

        }
    }

    /**
     * Positional script that uses the same mode field as update(): 1 waits, 2 rises off screen
     * then 3 snaps to an entity, 3 waits until that lies below the screen then 7 re-enters from
     * below, 5 and 7 rise to nearDist, and 6 descends until off screen then 0.
     */
    public void updateState() {
        switch (mode) {
            case 1:
                if (y > GameUtil.nearDist) {
                    setMode((byte) 2);
                }
                break;
            case 2:
                y += velocityY;

                // 30 px above the top of the screen counts as gone.
                if (this.getScreenY() <= -30) {
                    setMode((byte) 3);
                }
                break;
            case 3:
                if (this.getScreenY() >= GameUtil.screenHeight + 15) {
                    setMode((byte) 7);
                }
                break;
            // Pre-increment counts the 20 ticks set by setMode(4), so mode 5 starts on the tick
            // phaseIndex reaches 20.
            case 4:
                if (++phaseIndex >= maxPhase) {
                    setMode((byte) 5);
                }
                break;
            case 5:
            case 7:
                y += velocityY;
                // velocityY is negative in modes 5 and 7, so y decreases until it reaches
                // nearDist.
                if (y <= GameUtil.nearDist) {
                    setMode((byte) 6);
                }
                break;
            // Mode 0 is not handled by this switch, so the enemy stops here.
            case 6:
                y += velocityY;
                if (this.getScreenY() >= GameUtil.screenHeight + 15) {
                    setMode((byte) 0);
                }
                break;
        }
    }

    /**
     * Loaded from stats[3] for most types; checkPlayerHit passes the enemy to
     * GameUtil.applyDamage.
     */
    byte hitPoints;
    boolean effectPending;
    boolean wasMoving;
    /**
     * The previous heading; setState, chooseDirection and updateDirection keep it current for the
     * turn logic.
     */
    byte lastState;
    byte maxSteps;
    byte maxPhase;
    /**
     * Counts the move or extension ticks of the current cycle; mode 3 also uses it as an index
     * into GameUtil.entities, and type 9 drawing counts it down.
     */
    byte stepIndex;
    byte phaseIndex;
    /**
     * Stays null for every type except 25, 26 and 27.
     */
    byte[] frames = null;
}
