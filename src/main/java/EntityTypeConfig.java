/**
 * Fills in per-type entity settings from a fixed numbered table. loadSpriteType picks a case by
 * type, stores that type's sprite array in the canvas's spriteGrid slot of the same index, and
 * writes stats, hitboxes, animDelay and columns onto this object. Width, height and depth are
 * collected in locals and copied onto the fields only when boss is true, shifted left by 7 into
 * the fixed-point scale Hitbox also uses. For types 25 to 27 the work is split: a call with boss
 * false only loads their images, and a call with boss true only sets their stats and hitboxes.
 */
public class EntityTypeConfig
{
    /**
     * Replaced only by cases that build hitboxes, so a type that sets none keeps the previous
     * array, or null on a fresh object.
     */
    Hitbox[] hitboxes = null;
    /**
     * Length depends on the case: 10 for characters and bosses, 7 for types 18 to 20 and 22, 5 for
     * the door, 2 for types 14 to 16 and 28. Slots a case does not write stay 0, since Java
     * zero-fills new arrays.
     */
    short[] stats = null;
    /**
     * The three sizes are in fixed point (unit size shifted left by 7) and are written only on the
     * boss path of loadSpriteType.
     */
    short height;
    short width;
    short depth;
    /**
     * Assigned directly by each case that sets them; case 23 and the non-boss path of 25 to 27
     * leave both unchanged.
     */
    byte animDelay;
    byte columns;

    /**
     * Every case except 22 casts hud to GameCanvas2, so a HudScreen of another class throws
     * ClassCastException there. A type with no case skips the switch, and with boss true the three
     * size fields then become 0.
     */
    public void loadSpriteType(byte type, HudScreen hud, boolean boss)
    {
        // These locals shadow the fields of the same names, so the width, height and depth
        // assignments inside the switch land here and reach the fields only through the boss block
        // at the end.
        int height=0, width=0, depth=0;
        switch (type)
        {
            // Types 0 to 3 share one shape: a sheet with offsets 12,12, five columns and a mirror
            // strip over columns 1 to 3, and one centred hitbox. Case 3 differs only in columns,
            // stats[5] and stats[9].
            case 0:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/enemy0.png", 1, 12,12,5,1,3)};
                // A fresh array on each call, so values written for an earlier type do not carry
                // over.
                stats = new short[10];
                // Zero offsets leave hasOffset false; the remaining arguments give hitType 2,
                // radius 5 and ticks 8.
                hitboxes = new Hitbox[] {new Hitbox(0,0,2,5,8)};
                width = 7;
                height = 7;
                depth = 3;
                animDelay = 6;
                columns = 1;
                stats[0]=640;
                stats[1]=640;
                stats[2]=0;
                // Written as -1 by the enemy cases, while case 8 leaves this slot at its default
                // 0.
                stats[4]=-1;
                stats[5]=11;
                stats[3]=6;
                stats[6]=0;
                stats[7]=10;
                stats[8]=0;
                stats[9]=5;
                break;
            }
            case 1:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/enemy1.png", 1, 12,12,5,1,3)};
                stats = new short[10];
                hitboxes = new Hitbox[] {new Hitbox(0,0,2,5,8)};
                width = 7;
                height = 7;
                depth = 3;
                animDelay = 6;
                columns = 1;
                stats[0]=640;
                stats[1]=640;
                stats[2]=0;
                stats[4]=-1;
                stats[5]=11;
                stats[3]=6;
                stats[6]=0;
                stats[7]=10;
                stats[8]=0;
                stats[9]=5;
                break;
            }
            case 2:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/enemy2.png", 1, 12,12,5,1,3)};
                stats = new short[10];
                hitboxes = new Hitbox[] {new Hitbox(0,0,2,5,8)};
                width = 7;
                height = 7;
                depth = 3;
                animDelay = 6;
                columns = 1;
                stats[0]=640;
                stats[1]=640;
                stats[2]=0;
                stats[4]=-1;
                stats[5]=11;
                stats[3]=6;
                stats[6]=0;
                stats[7]=10;
                stats[8]=0;
                stats[9]=5;
                break;
            }
            case 3:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/enemy3.png", 1, 12,12,5,1,3)};
                stats = new short[10];
                hitboxes = new Hitbox[] {new Hitbox(0,0,2,5,8)};
                width = 7;
                height = 7;
                depth = 3;
                animDelay = 6;
                columns = 16;
                stats[0]=640;
                stats[1]=640;
                stats[2]=0;
                stats[4]=-1;
                stats[5]=13;
                stats[3]=6;
                stats[6]=0;
                stats[7]=10;
                stats[8]=0;
                stats[9]=7;
                break;
            }
            case 4:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/enemy4.png", 1, 12,12,5,1,3)};
                stats = new short[10];
                hitboxes = new Hitbox[] {new Hitbox(0,0,0,9,8)};
                // Starts this type's only hitbox already flagged as collided, overriding the false
                // that the Hitbox constructor sets.
                hitboxes[0].collided = true;
                width = 7;
                height = 7;
                depth = 4;
                animDelay = 6;
                columns = 1;
                stats[0]=640;
                stats[1]=640;
                stats[2]=0;
                stats[4]=-1;
                stats[5]=15;
                stats[3]=6;
                stats[6]=0;
                stats[7]=15;
                stats[8]=0;
                stats[9]=5;
                break;
            }
            // Types 5 and 6 use 14-pixel sprite offsets, size 10 and 768 in stats 0 and 1; they
            // differ in the hitbox and in stats[5].
            case 5:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/enemy5.png", 1, 14,14,5,1,3)};
                stats = new short[10];
                hitboxes = new Hitbox[] {new Hitbox(0,0,1,6,8)};
                width = 10;
                height = 10;
                depth = 2;
                animDelay = 6;
                columns = 1;
                stats[0]=768;
                stats[1]=768;
                stats[2]=0;
                stats[4]=-1;
                stats[5]=16;
                stats[3]=10;
                stats[6]=0;
                stats[7]=10;
                stats[8]=0;
                stats[9]=5;
                break;
            }
            case 6:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/enemy6.png", 1, 14,14,5,1,3)};
                stats = new short[10];
                hitboxes = new Hitbox[] {new Hitbox(0,0,2,5,8)};
                width = 10;
                height = 10;
                depth = 2;
                animDelay = 6;
                columns = 1;
                stats[0]=768;
                stats[1]=768;
                stats[2]=0;
                stats[4]=-1;
                stats[5]=12;
                stats[3]=10;
                stats[6]=0;
                stats[7]=10;
                stats[8]=0;
                stats[9]=5;
                break;
            }
            // Two-row sheet with three columns and a mirror strip of column 1 alone, because left
            // and right are both 1. Here stats 0 and 1 differ (256 and 512), unlike the enemy
            // cases.
            case 7:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/enemyshuman.png", 2, 9,9,3,1,1)};
                stats = new short[10];
                hitboxes = new Hitbox[] {new Hitbox(0,0,0,5,8)};
                width = 4;
                height = 7;
                depth = 1;
                animDelay = 0;
                columns = 2;
                stats[0]=256;
                stats[1]=512;
                stats[2]=0;
                stats[4]=-1;
                stats[5]=11;
                stats[3]=1;
                stats[6]=0;
                stats[7]=15;
                stats[8]=0;
                stats[9]=10;
                break;
            }
            // Stats 0 and 1 are 0 and stats[4] is not written, so it stays 0 instead of -1.
            // Columns is 0 for this type alone.
            case 8:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/plane.png", 1, 14,14,5,1,3)};
                stats = new short[10];
                hitboxes = new Hitbox[] {new Hitbox(0,0,1,6,8)};
                width = 10;
                height = 10;
                depth = 4;
                animDelay = 0;
                columns = 0;
                stats[0]=0;
                stats[1]=0;
                stats[2]=0;
                stats[5]=12;
                stats[3]=6;
                stats[6]=0;
                stats[7]=12;
                stats[8]=0;
                stats[9]=15;
                break;
            }
            // Slot 9 holds two sprites with the same frame layout: index 0 from player.png and
            // index 1 from superplayer.png.
            case 9:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/player.png", 1, 12,12,5,1,3), new Sprite("/superplayer.png", 1, 12,12,5,1,3)};
                stats = new short[10];
                hitboxes = new Hitbox[] {new Hitbox(0,0,0,5,8)};
                width = 8;
                height = 8;
                depth = 6;
                animDelay = 6;
                columns = 1;
                stats[0]=640;
                stats[1]=640;
                stats[2]=0;
                stats[5]=10;
                stats[3]=10;
                // Stats 6 and 8 hold 30 and 20 here, where the enemy cases write 0, and stats 7
                // and 9 are 0.
                stats[6]=30;
                stats[7]=0;
                stats[8]=20;
                stats[9]=0;
                break;
            }
            // Ten rows of one column, offsets 3,3 and no mirrored image. No stats or hitboxes are
            // assigned, so those fields keep earlier values.
            case 10:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/bullet.png",10, 3,3, false)};
                width =3;
                height = 3;
                depth = 12;
                animDelay = 2;
                columns = 10;
                break;
            }
            // Copies the array reference, not the images. Slots 10 to 13 then point to one Sprite
            // array, so a change to an element shows in all four.
            case 11:
            {
                ((GameCanvas2)hud).spriteGrid[type] = ((GameCanvas2)hud).spriteGrid[10];
                width =3;
                height = 3;
                depth = 7;
                animDelay = 2;
                columns = 10;
                break;
            }
            case 12:
            {
                ((GameCanvas2)hud).spriteGrid[type] = ((GameCanvas2)hud).spriteGrid[10];
                width =3;
                height = 3;
                depth = 8;
                animDelay = 3;
                columns = 10;
                break;
            }
            case 13:
            {
                ((GameCanvas2)hud).spriteGrid[type] = ((GameCanvas2)hud).spriteGrid[10];
                width =3;
                height = 3;
                depth = 6;
                animDelay = 2;
                columns = 11;
                break;
            }
            // Four rows with offsets 6,6; the true argument mirrors the whole sheet.
            case 14:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/playerbomb.png", 4, 6,6,true)};
                stats = new short[2];
                width =4;
                height = 4;
                depth = 7;
                animDelay = 6;
                columns = 12;
                stats[0]=1536;
                stats[1]=1536;
                break;
            }
            case 15:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/enemybomb.png", 4, 6,6,true)};
                stats = new short[2];
                // Zero width and height for the enemy bomb, where the player bomb in case 14 has
                // 4.
                width =0;
                height = 0;
                depth = 6;
                animDelay = 6;
                columns = 13;
                stats[0]=1024;
                stats[1]=1024;
                break;
            }
            // Seven-argument constructor: offsets 5,5, five columns and a mirror strip over
            // columns 1 to 3.
            case 16:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/rocket.png", 1, 5,5,5,1,3)};
                stats = new short[2];
                width =4;
                height = 4;
                depth = 12;
                animDelay = 6;
                columns = 15;
                stats[0]=1536;
                stats[1]=1536;
                break;
            }
            // Fills the slot from the canvas's first two burstSprites without reading a new image,
            // so those must exist before this type is loaded.
            case 17:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {((GameCanvas2)hud).burstSprites[0], ((GameCanvas2)hud).burstSprites[1]};
                width =5;
                height = 5;
                depth = 6;
                animDelay = 1;
                columns = 14;
                break;
            }
            case 18:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/house_left.png", 1, 18,7,false)};
                stats = new short[7];
                // 5 << 2 is 20; with boss true the final shift turns it into 20 << 7 = 2560.
                width = 5 << 2;
                height = 5 << 2;
                depth = 0;
                animDelay = 0;
                columns = 3;
                // Cases 18 to 20 differ mainly in where 384 goes: -384 in stats[0] for house_left,
                // 384 in stats[0] for house_right, and 384 in stats[1] for house_down, which also
                // sets stats[4] to 1 instead of 3.
                stats[0]=-384;
                stats[1]=0;
                stats[2]=3;
                stats[4]=3;
                stats[3]=6;
                stats[5]=9;
                stats[6]=0;
                break;
            }
            case 19:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/house_right.png", 1, 6,8,false)};
                stats = new short[7];
                width = 5 << 2;
                height = 5 << 2;
                depth = 0;
                animDelay = 0;
                columns = 3;
                stats[0]=384;
                stats[1]=0;
                stats[2]=3;
                stats[4]=3;
                stats[3]=6;
                stats[5]=9;
                stats[6]=0;
                break;
            }
            case 20:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/house_down.png", 1, 9,5,false)};
                stats = new short[7];
                width = 5 << 2;
                height = 5 << 2;
                depth = 0;
                animDelay = 0;
                columns = 3;
                stats[0]=0;
                stats[1]=384;
                stats[2]=3;
                stats[4]=1;
                stats[3]=6;
                stats[5]=9;
                stats[6]=0;
                break;
            }
            case 21:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/door.png", 1, 12,12,false)};
                // The door has five stats slots, all written below.
                stats = new short[5];
                width = 15;
                height = 10;
                depth = 0;
                animDelay = 0;
                columns = 4;
                stats[0]=1280;
                stats[1]=1280;
                stats[2]=3;
                stats[4]=2;
                stats[3]=6;
                break;
            }
            // hud is never cast in this case. Stats 2 and 4 are skipped and stay 0.
            case 22:
            {
                // no sprite of its own
                stats = new short[7];
                width = 0;
                height = 0;
                depth = 0;
                animDelay = 0;
                columns = 5;
                stats[0]=384;
                stats[1]=0;
                stats[3]=0;
                stats[5]=17;
                stats[6]=17;
                break;
            }
            // Only the sprite is stored: four rows, offsets 9,16 and no mirror. Stats, hitboxes,
            // animDelay and columns keep their previous values.
            case 23:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/succorplane.png", 4, 9,16,false)};
                break;
            }
            // Same layout as types 0 to 3, but with depth 0, columns 6, 512 in stats 0 and 1, and
            // a hitbox radius of 4.
            case 24:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/town.png", 1, 12,12,5,1,3)};
                stats = new short[10];
                hitboxes = new Hitbox[] {new Hitbox(0,0,2,4,8)};
                width = 7;
                height = 7;
                depth = 0;
                animDelay = 6;
                columns = 6;
                stats[0]=512;
                stats[1]=512;
                stats[2]=0;
                stats[4]=-1;
                stats[5]=11;
                stats[3]=6;
                stats[6]=0;
                stats[7]=6;
                stats[8]=0;
                stats[9]=11;
                break;
            }
            case 25:
            {
                // The boss configuration writes only stats 2, 3 and 5; the other seven slots stay
                // 0.
                if(boss)
                {
                    stats = new short[10];
                    hitboxes = new Hitbox[] {new Hitbox(0,0,1,30,8)};
                    // After the shift below, 34 x 19 becomes 4352 x 2432 and depth 2 becomes 256.
                    width = 34;
                    height = 19;
                    depth = 2;
                    animDelay = 6;
                    columns = 7;
                    stats[2]=2;
                    stats[5]=28;
                    stats[3]=60;
                }
                else
                    ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/boss1.png", 1, 36,22,false)};
                break;
            }
            case 26:
            {
                // With boss false, slot 26 gets two sprites: the boss sheet without a mirror at
                // index 0 and boss_town_2 with a mirror strip over columns 1 to 3 at index 1.
                if(boss)
                {
                    stats = new short[10];
                    // Three hitboxes at offsetY 12, -18 and 30, which Hitbox turns into 1536,
                    // -2304 and 3840. Each has hasOffset true because offsetY is nonzero.
                    hitboxes = new Hitbox[] {new Hitbox(0,12,1,20,6), new Hitbox(0,-18,2,12,10), new Hitbox(0,30,2,12,10)};
                    width = 13;
                    // 42 is stored as 5376 after the shift; any size above 255 would overflow the
                    // short cast, since 256 << 7 = 32768.
                    height = 42;
                    depth = 2;
                    animDelay = 6;
                    columns = 8;
                    stats[2]=2;
                    stats[5]=16;
                    stats[3]=60;
                }
                else
                    ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/boss2.png", 1, 18,48,false), new Sprite("/boss_town_2.png", 1, 10,9,5,1,3)};
                break;
            }
            case 27:
            {
                if(boss)
                {
                    stats = new short[10];
                    // Four hitboxes at offsets (0,20), (-21,8), (20,8) and (0,-10). stats[3] is
                    // 100 here, against 60 for the other two bosses.
                    hitboxes = new Hitbox[] {new Hitbox(0,20,0,20,8), new Hitbox(-21,8,2,18,8), new Hitbox(20,8,2,18,8), new Hitbox(0,-10,0,22,10)};
                    width = 29;
                    height = 34;
                    depth = 2;
                    animDelay = 6;
                    columns = 9;
                    stats[2]=2;
                    stats[5]=28;
                    stats[3]=100;
                }
                else
                    ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/boss3.png", 1, 30,36,false), new Sprite("/boss_town_3.png", 1, 13,12,5,1,3)};
                break;
            }
            // Two-row bullet3 sheet without a mirror, with 1280 in both stats slots.
            case 28:
            {
                ((GameCanvas2)hud).spriteGrid[type] = new Sprite[] {new Sprite("/bullet3.png", 2, 4,4,false)};
                stats = new short[2];
                width =3;
                height = 3;
                depth = 10;
                animDelay = 4;
                columns = 15;
                stats[0]=1280;
                stats[1]=1280;
                break;
            }
        }
        // Shifting left by 7 multiplies by 128, so 7 becomes 896. When boss is false the three
        // fields keep their earlier values.
        if(boss)
        {
            this.width = (short)(width << 7);
            this.height = (short)(height << 7);
            this.depth = (short)(depth << 7);
        }
    }

}
