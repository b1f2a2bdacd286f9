import javax.microedition.lcdui.Graphics;

// A map entity whose attack damages other entities or the player
public class Unit extends Entity {

  // animation frame counter
  byte frameIndex;
  // damage dealt by the attack
  byte damage;
  // when true, isOnPath() never reports true
  boolean stationary;
  // true: the attack hits entities, false: it hits the player
  boolean allTargets;
  // frame count after which the attack resolves
  byte maxFrames;

  public Unit(int left, int top, byte steps, byte imgId, int speed, int angle, boolean allTargets, int damage, int attackRange, byte direction, boolean stationary )
  {
    super(left,top,imgId);
    // set tile info
    hitBox = GameUtil.tiles[imgId];
    mode = 7;
    setMotion(angle,speed);

    // move ahead by the given number of steps
    if (steps > 0) {
      this.x += velocityX * steps;
      this.y += velocityY * steps;
    }
    
    this.direction = direction;
    this.allTargets = allTargets;
    // stats
    this.damage = (byte)damage;
    frameIndex = -1;
    maxFrames = (byte)attackRange;
    this.stationary = stationary;
  }
  
  //---------------------------------------------------------------------------
  // General, small, or often used methods

  // proximity test
  public boolean overlaps (Entity obj) {
    int ex = Math.abs(x - obj.x);
    int ey = Math.abs(y - obj.y);
    
    return ( ex < hitBox.stats[0] + obj.hitBox.width &&
      ey < hitBox.stats[1] + obj.hitBox.height );
  }
  
  // deal damage to everything in range
  public void attackAll(byte damage)
  {
    // attack hits all units or only the player?
    if ( allTargets ) {
      // don't break loop, every overlapping entity is hit
      for (int i = 0; i < GameUtil.activeIndexCount; i++) {
        if ( GameUtil.entities[GameUtil.activeIndices[i]] != null &&
            GameUtil.entities[GameUtil.activeIndices[i]].mode == 2 )
        {
          if ( overlaps(GameUtil.entities[GameUtil.activeIndices[i]]) )
            GameUtil.applyDamage(GameUtil.entities[GameUtil.activeIndices[i]], damage);
        }
      }
    } else if ( GameUtil.player.stepIndex == 0 && GameUtil.player.mode == 2 ) {
      // attack hits the player unit
      if ( overlaps(GameUtil.player) )
        GameUtil.applyDamage(GameUtil.player, damage);
    }
  }
  
  public void draw(Graphics g, Sprite[] images) {
        // based on type, the frame is chosen differently
        switch ( type ) {
        case 10:
          images[0].drawFlippedStacked(6, g, getScreenX(), getScreenY(), false);
          break;
        case 11:
          images[0].drawFlippedStacked(7, g, getScreenX(), getScreenY(), false);
          break;
        case 12:
          images[0].drawFlippedStacked(8, g, getScreenX(), getScreenY(), false);
          break;
        case 13:
          images[0].drawFlippedStacked(direction%4, g, getScreenX(), getScreenY(), false);
          break;
        case 14:
          images[0].drawFlippedStacked( ( frameIndex < 8 ? frameIndex : ( frameIndex - 8 ) ) / 2, g, getScreenX(), getScreenY(), ( frameIndex % 2 == 1 ? true : false ) );
          break;
        case 15:
          images[0].drawFlippedStacked( frameIndex / 2, g, getScreenX(), getScreenY(), ( frameIndex % 2 == 1 ? true : false ) );
          break;
        case 16:
          images[0].drawAnimated(g, getScreenX(), getScreenY(), direction, 0);
          break;
        case 17:
          images[Math.abs(frameIndex%2)].drawFlippedAnimated(g, getScreenX(), getScreenY(), false, 0);
          break;
        case 28:
          images[0].drawFlippedAnimated(g, getScreenX(), getScreenY(), false, 1);
          break;
        default:
          images[0].drawFlippedStacked(0, g, getScreenX(), getScreenY(), false);
        }
  }
  
  //---------------------------------------------------------------------------
  // Things handled each frame

  // true when standing on a map cell of value 2
  public boolean isOnPath ()
  {
    if( stationary ) return false;
  
    if ( GameUtil.map[( (y>>7) / 12 )][( (x>>7) / 12 )] != 2 )
      return false;
    return true;
  }
  
  // true when a target was touched
  public boolean tryAttack(byte damage)
  {
    if ( allTargets ) {
      for (int i = 0; i < GameUtil.activeIndexCount; i++)
        if ( GameUtil.entities[GameUtil.activeIndices[i]] != null && GameUtil.entities[GameUtil.activeIndices[i]].mode == 2 )
          if ( collidesWith(GameUtil.entities[GameUtil.activeIndices[i]]) ) {
            GameUtil.applyDamage(GameUtil.entities[GameUtil.activeIndices[i]], damage);
            return true;
          }
    } else {
      if ( GameUtil.player.mode == 2 && collidesWith(GameUtil.player) ) {
        if ( GameUtil.player.stepIndex == 0 ) GameUtil.applyDamage(GameUtil.player, damage);
        return true;
      }
    }
    return false;
  }

  public void update()
  {
    // handle things depending on phase
    switch ( mode ) {
    case 5:
      x += velocityX;
      y += velocityY;
      frameIndex++;
      // falls through
    case 7:
      effects:
      switch ( hitBox.columns ) {
      case 10:
      case 11:
        if ( frameIndex < maxFrames && !isOnPath() && !tryAttack(damage) )
          break;
        mode = 6;
        break;
      case 12:
        if ( frameIndex < maxFrames && !tryAttack((byte)0) ) break;
        mode = 6;
        attackAll(damage);
        break;
      case 13:
        if ( frameIndex < maxFrames ) break;
        mode = 6;
        attackAll(damage);
        break;
      case 14:
        if ( frameIndex >= maxFrames ) {
          mode = 0;
          break;
        }
        tryAttack(damage);
        break;
      case 15:
        if ( frameIndex < maxFrames && !isOnPath() && !tryAttack((byte)0)) break;
        mode = 6;
        attackAll(damage);
        if ( allTargets ) {
          // number of extra effects depends on the mode
          switch ( GameUtil.alertLevel ) {
          case 2:
            break;
          case 4:
            GameUtil.spawnEffect(x, y, 1);
            GameUtil.spawnEffect(x, y, 3);
            GameUtil.spawnEffect(x, y, 5);
            GameUtil.spawnEffect(x, y, 7);
          case 3:
            GameUtil.spawnEffect(x, y, 4);
            GameUtil.spawnEffect(x, y, 0);
            break;
          default:
            break effects;
          }
          GameUtil.spawnEffect(x, y, 6);
          GameUtil.spawnEffect(x, y, 2);
        }
        break;
      }
      break;
    }
  }
  

}
