import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MidiPlayer implements PlayerListener {
  
  // --------------------------------------------------------------------------
  //  data
  // --------------------------------------------------------------------------
  
  // Player we are wrapping around
  private Player player;
  
  private boolean restart;
  
  // --------------------------------------------------------------------------
  //  constructor
  // --------------------------------------------------------------------------
  
  // Create a new MIDI player and realize it
  public MidiPlayer(String url)
  {
    restart = false;
    
    // Create the new Player, listen for its events and realize it
    try {
      player = Manager.createPlayer(getClass().getResourceAsStream(url), "audio/midi");
      player.addPlayerListener(this);
      player.realize();
    } catch(Exception e) {
      GameUtil.logMessage("sound : " + url + " create fail.");
    }
  }
  
  // --------------------------------------------------------------------------
  //  public method
  // --------------------------------------------------------------------------

  public boolean playing = false;

  // Reset player to beginning
  public void rewind()
  {
    try {
      if ( playing ) {
        player.stop();
      }
      if ( player != null ) {
        player.setMediaTime(0L);
      }
    } catch(MediaException me) {}
  }
  
  // Start playing; restart after Player.END_OF_MEDIA when requested
  //   restart - true if the MIDI should be restarted at the end
  public void setLooping(boolean restart) {
    this.restart = restart;
    try {
      if ( playing ) {
        if ( !restart ) {
          stopIfPlaying();
          player.setMediaTime(0L);
          player.start();
        }
      } else if ( player != null ) {
        player.start();
      }
    } catch (MediaException pe) { }
  }

  // Events from the Player thread
  //   eventSource - the Player generating the event
  //   eventData   - The event data
  public void playerUpdate(Player eventSource, String eventType,
    Object eventData)
  {
    try
    {
      if ( eventType == PlayerListener.STARTED) {
        playing = true;
      } else if ( eventType == PlayerListener.END_OF_MEDIA ) {
        playing = false;
        player.stop();
        if ( restart ) {
          player.start();
        }
      } else if ( eventType == PlayerListener.STOPPED ||
        eventType == PlayerListener.ERROR ||
        eventType == PlayerListener.DEVICE_UNAVAILABLE ||
        eventType == PlayerListener.CLOSED)
      {
        playing = false;
        player.stop();
      }
    } catch (Exception ex) {}
  }
  
  // Stop the clip if playing
  public void stopIfPlaying() {

    if ( playing ) {
      try {
        player.stop();
      } catch(Exception err) {}
    }
  }
}
