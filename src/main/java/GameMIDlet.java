/*
 * Runs the MIDlet lifecycle around a single HudScreen. startApp gets the Display, builds the
 * screen on first start and reuses it afterwards, then calls showNotify and makes the screen
 * current. pauseApp calls hideNotify, and destroyApp ends the app through notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Entry point of the game. Creates the game screen and shows it
final public class GameMIDlet extends MIDlet {
  
  public void exitApp() {
    notifyDestroyed();
  }

  // --------------------------------------------------------------------------
  // data
  // --------------------------------------------------------------------------
  
  // Game screen
  private HudScreen screen = null;

  // Display of this MIDlet
  public Display display = null;
  
  // --------------------------------------------------------------------------
  // constructor
  // --------------------------------------------------------------------------
  
   public GameMIDlet() {}
   
  // --------------------------------------------------------------------------
  // public method
  // --------------------------------------------------------------------------
  
  protected void pauseApp()
  {
    HudScreen s = (HudScreen)screen;
    // The screen is null if pauseApp arrives before any successful startApp, for example when
    // HudScreen construction threw.
    if ( s != null ) {
      s.hideNotify();
    }
  }

  protected void startApp()
  {
    display = Display.getDisplay(this);
    try {
      // The screen is built only once, so resuming after a pause keeps the same screen and its
      // state.
      if ( screen == null ) {
        screen = new HudScreen(this);
      }
      HudScreen s = (HudScreen)screen;
      s.showNotify();
      display.setCurrent(s);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  protected void destroyApp(boolean unconditional) {
    exitApp();
  }
}
