/*
 * Wraps a sprite sheet cut into equal cells by columns and rows, with an optional mirrored copy.
 * The constructors fill the layout through loadImage, or from the image size in the three-argument
 * form, then build flippedImage with createImage transform 2 from a column range or the whole
 * sheet. Each cell-drawing method clips to one cell at the sprite's offset and shifts the full
 * image so the chosen cell falls inside. The row comes from GameUtil.frameCounter or from the
 * caller; the column comes from a frame index whose out-of-range values select the mirrored strip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
    private short offsetY;
    private short offsetX;
    /**
     * Left offset used with flippedImage: frameWidth minus offsetX, passed through a byte cast, so
     * the value wraps outside -128..127.
     */
    private short flippedOffsetX;
    /**
     * Right column of the mirrored strip; the frame mapping adds it to a negative frame index.
     */
    private byte flipPad;
    private Image image;
    public Image flippedImage;
    public short frameWidth;
    public short frameHeight;
    public byte rows;
    public byte columns;
    public boolean singleRow;
    
    /**
     * Builds no mirror, so flipPad and flippedOffsetX stay 0, and passing flipped true to a draw
     * method would hand drawImage a null image.
     */
    public Sprite(String filename, int rows, int offsetX, int offsetY, int columns)
    {
        this.loadImage(filename,rows,offsetX,offsetY,columns);
        this.flippedImage = null;
    }

    public Sprite(String filename, int rows, int offsetX, int offsetY, int columns, int left, int right)
    {

        this.loadImage(filename,rows,offsetX,offsetY,columns);
        this.flipPad = (byte)right;
        // The mirror source spans columns left to right inclusive: with frameWidth 12, left 1 and
        // right 3 it starts at x 12 and is 36 wide. Once mirrored, the strip's first cell holds
        // column right and its last cell holds column left.
        this.flippedImage = Image.createImage(this.image, left * this.frameWidth, 0, (right - left + 1) * this.frameWidth, this.image.getHeight(), 2);
        this.flippedOffsetX = (short)((byte)(this.frameWidth - this.offsetX));
    }
    
    public Sprite(String filename, int rows, int offsetX, int offsetY, boolean flippedV)
    {
        this.loadImage(filename,rows,offsetX,offsetY,1);
        if(flippedV)
        {
            this.flippedImage = Image.createImage(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), 2);
            this.flippedOffsetX = (short)((byte)(this.frameWidth - this.offsetX));
        }
        else
        {
            this.flippedImage=null;
        }
    }
    
    /**
     * Offsets sit at the centre of the whole image; with columns fixed at 1, frameWidth is the
     * full image width.
     */
    public Sprite(String filename, int srows, boolean flippedV)
    {
        this.image = GameUtil.loadImage(filename);
        this.rows = (byte)srows;
        this.singleRow = (this.rows == 1);
        this.offsetX = (short)(this.image.getWidth() >> 1);
        this.offsetY = (short)(this.image.getHeight() >> 1);
        this.columns = 1;
        this.frameWidth = (short)(this.image.getWidth() / this.columns);
        this.frameHeight = (short)(this.image.getHeight() / this.rows);
        if(flippedV)
        {
            this.flippedImage = Image.createImage(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), 2);
            this.flippedOffsetX = (short)((byte)(this.frameWidth - this.offsetX));
        }
        else
        {
            this.flippedImage=null;
        }
    }

    /**
     * Draws the whole image rather than one cell, using the caller's anchor; flipped needs a
     * sprite built with a mirror.
     */
    public void drawFrame(Graphics g, int x, int y, int anchor, boolean flipped)
    {
        if(flipped)
        {
            g.drawImage(this.flippedImage, x - this.flippedOffsetX, y - this.offsetY, anchor);
        }
        else
        {
            g.drawImage(this.image, x - this.offsetX, y - this.offsetY, anchor);
        }
    }

    public void drawAnimated(Graphics g, int x, int y, int frame0, int fps)
    {
        // Frames from columns upward fold into negatives that select the mirror strip: with
        // columns 5, frame 5 becomes -3, 6 becomes -2 and 7 becomes -1.
        if(frame0 >= this.columns) frame0 = frame0-this.columns-this.columns+2;
        boolean flippedH = (frame0 < 0);

        // For a mirrored frame the strip cell is flipPad + frame0. With flipPad 3, frame -3 draws
        // strip cell 0 (the mirror of column 3) and -1 draws cell 2 (the mirror of column 1).
        int drawX = x - this.offsetX - (flippedH ? this.flipPad + frame0 : frame0) * this.frameWidth;//border
        // The row cycles with the frame counter: with rows 4, fps 3 and frameCounter 10, 10 / 3 =
        // 3 and 3 % 4 = 3, so the sheet moves up three frame heights.
        int drawY = this.singleRow ? y - this.offsetY : y - this.offsetY - (fps < 2 ? GameUtil.frameCounter : GameUtil.frameCounter / fps) % this.rows * this.frameHeight;//update once every frame or fps frames
        // The clip stays set on g after return, so later drawing through the same Graphics is
        // confined to this cell unless the caller resets it.
        g.setClip(x - this.offsetX, y - this.offsetY, this.frameWidth, this.frameHeight);// clip out border
        g.drawImage(flippedH ? this.flippedImage : this.image, drawX, drawY, 20);// top left
    }
    
    /**
     * Uses the same column mapping as drawAnimated, but the caller chooses the row instead of the
     * frame counter.
     */
    public void drawStacked(int row, Graphics g, int x, int y, int frame0)
    {
        if(frame0 >= this.columns) frame0 = frame0-this.columns-this.columns+2;
        boolean flippedH = (frame0 < 0);

        int drawX = x - this.offsetX - (flippedH ? this.flipPad + frame0 : frame0) * this.frameWidth;//border
        int drawY = y - this.offsetY - row * this.frameHeight;
        g.setClip(x - this.offsetX, y - this.offsetY, this.frameWidth, this.frameHeight);// clip out border
        g.drawImage(flippedH ? this.flippedImage : this.image, drawX, drawY, 20);// top left
    }
            
    /**
     * Always draws column 0 of the chosen image. When mirrored, it shifts by flippedOffsetX
     * instead of by a column index.
     */
    public void drawFlippedAnimated(Graphics g, int x, int y, boolean flippedH, int fps)
    {
        int drawX = x - (flippedH ? this.flippedOffsetX : this.offsetX);
        int drawY = this.singleRow ? y - this.offsetY : y - this.offsetY - (fps < 2 ? GameUtil.frameCounter : GameUtil.frameCounter / fps) % this.rows * this.frameHeight;
        g.setClip(x - (flippedH ? this.flippedOffsetX : this.offsetX), y - this.offsetY, this.frameWidth, this.frameHeight);
        g.drawImage(flippedH ? this.flippedImage : this.image, drawX, drawY, 20);
    }

    /**
     * Counterpart of drawFlippedAnimated in which the caller picks the row.
     */
    public void drawFlippedStacked(int row, Graphics g, int x, int y, boolean flippedH)
    {
        int drawX = x - (flippedH ? this.flippedOffsetX : this.offsetX);
        int drawY = y - this.offsetY - row * this.frameHeight;
        g.setClip(x - (flippedH ? this.flippedOffsetX : this.offsetX), y - this.offsetY, this.frameWidth, this.frameHeight);
        g.drawImage(flippedH ? this.flippedImage : this.image, drawX, drawY, 20);
    }

    /**
     * Integer division drops any remainder pixels, and a columns or rows value of 0 throws
     * ArithmeticException.
     */
    private void loadImage(String filename, int rows, int offsetX, int offsetY, int columns)
    {
        this.image = GameUtil.loadImage(filename);
        this.rows = (byte)rows;
        this.singleRow = (this.rows == 1);
        this.offsetX = (short)offsetX;
        this.offsetY = (short)offsetY;
        this.columns = (byte)columns;
        this.frameWidth = (short)(this.image.getWidth() / this.columns);
        this.frameHeight = (short)(this.image.getHeight() / this.rows);
    }
}
