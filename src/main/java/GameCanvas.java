/*
 * Abstract full-screen MIDP canvas that holds constants shared by the game: boolean flags,
 * direction and key codes, a state sentinel and font metrics. The font metrics come from the small
 * plain system font and are measured once, when the class loads. The constructor turns on
 * full-screen mode and writes a fixed 176x220 size into GameUtil's static fields, so code reading
 * those fields sees that size, not a size queried from the device.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

abstract public class GameCanvas extends Canvas {
  
  // --------------------------------------------------------------------------
  // const data
  // --------------------------------------------------------------------------

  public static final boolean FLAG_CASE = false;
  public static final boolean FLAG_GOTO = true;
  public static final boolean FLAG_DO = true;
  public static final boolean FLAG_ELSE = false;
  public static final boolean FLAG_FOR = false;

  public static final byte DIR_UP = (byte)-2;
  public static final byte DIR_DOWN = (byte)-5;
  public static final byte DIR_LEFT = (byte)-3;
  
  public static final byte NONE_STATE = 99;

  // --------------------------------------------------------------------------
  // key codes
  // --------------------------------------------------------------------------

  public static final byte KEY_FIRE = -4;
  public static final byte KEY_LEFT = -6;
  public static final byte KEY_RIGHT = -7;
  public static final byte KEY_UP = -1;

  // --------------------------------------------------------------------------
  // const data for font
  // --------------------------------------------------------------------------

  public static final byte FONT_HEIGHT = (byte)Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
  /**
   * Pixel width of one wide CJK glyph in the same font, used as a per-character width for wide
   * text.
   */
  public static final byte WIDE_CHAR_WIDTH = (byte)Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth("国");

  // --------------------------------------------------------------------------
  // constructor
  // --------------------------------------------------------------------------

  
  public GameCanvas() {
    this.setFullScreenMode(true);
    
    // fixed screen size
    GameUtil.screenWidth = 176;
    // Both values are hard-coded rather than read from getWidth or getHeight, so layout assumes
    // this screen size.
    GameUtil.screenHeight = 220;
  }
}
