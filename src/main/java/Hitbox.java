/**
 * Collision circle for an entity. The constructor shifts nonzero offsets left 7 into fixed point
 * and sets hasOffset, so (0,-18) becomes (0,-2304); a zero pair stays zero with hasOffset false.
 * priority always starts at 4.
 */
public class Hitbox
{
    short offsetX;
    short offsetY;
    byte hitType;
    byte radius;
    boolean collided;
    byte priority;
    boolean hasOffset;
    byte ticks;
    
    public Hitbox(int offsetX, int offsetY, int hitType, int radius, int ticks)
    {
        if(offsetX == 0 && offsetY == 0)
        {
            this.offsetX = 0;
            this.offsetY = 0;
            this.hasOffset = false;
        }
        else
        {
            this.offsetX = (short)(offsetX << 7);//to fp
            this.offsetY = (short)(offsetY << 7);//to fp
            this.hasOffset = true;
        }
        this.priority = 4;
        this.hitType = (byte)hitType;
        this.radius = (byte)radius;
        this.ticks = (byte)ticks;
        this.collided = false;
    }
}
