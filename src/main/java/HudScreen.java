import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 인게임 HUD 화면 클래스.
 * 컨트롤 영역과 상태 바를 그리며,
 * 배경 이미지(back.png)를 별도로 로드하여 배경을 그리는 데 사용한다.
 */
public class HudScreen extends GameCanvas2 {

    public static final byte panelWidth = 72;
    public static final byte panelHeight = 96;

    /** 배경 이미지 - back.png 로드. null이면 fillArea로 대체 */
    Image backImage = null;

    /**
     * HudScreen 생성자.
     *
     * @param midlet 게임 MIDlet 참조
     */
    public HudScreen(GameMIDlet midlet) {
        super(midlet);
        selectKeys = new byte[]{5, 17, 14};
        backKeys = new byte[]{18};
        pauseKeys = new byte[]{18};
        menuKeys = new byte[]{17};
    }

    /**
     * 배경을 그린다.
     * backImage가 있으면 drawImage, 없으면 fillArea로 채운다.
     *
     * @param g 그래픽 객체
     */
    public void paintBackground(Graphics g) {
        if (backImage != null) {
            g.drawImage(this.backImage, 0, 0, 20);
        } else {
            this.fillArea(g, 0, null);
        }
    }

    /**
     * 컨트롤 영역을 그린다.
     * 애니메이션 아이콘(paintAnimatedIcon)과 양쪽 타일 스프라이트, 스택 스프라이트를 그린다.
     *
     * @param g 그래픽 객체
     */
    public void paintControls(Graphics g) {
        int iconOffset = this.paintAnimatedIcon(g);
        int tileY = 175;
        // The icon index, doubled, pushes both tiles outward by 0, 2 or 4 px in step with the
        // icon.
        this.tileSprite.drawFrame(g, GameUtil.centerX - 42 - (iconOffset << 1), tileY, 20, false);
        this.tileSprite.drawFrame(g, GameUtil.centerX + 42 + (iconOffset << 1), tileY, 20, true);
        int controlY = tileY - 8;
        this.wordSprite.drawFlippedStacked(this.menuScreen.cursor, g, GameUtil.centerX, controlY, false);
    }

    /**
     * 프레임 카운터에 따라 hudImages[0~2] 중 하나를 그린 뒤 backgroundImage를 그린다.
     *
     * @param g 그래픽 객체
     * @return 선택된 아이콘 인덱스 (0~2)
     */
    public int paintAnimatedIcon(Graphics g) {
        // Maps frames 0,1,2,3 to icons 0,1,2,1, so the animation swings back and forth instead of
        // jumping from 2 to 0.
        int iconIndex = GameUtil.frameCounter % 4;
        if (iconIndex == 3) {
            iconIndex = 1;
        }
        g.drawImage(this.hudImages[iconIndex], 10, 50, 20);
        // Drawn after the icon, so it covers the icon except where it is transparent.
        g.drawImage(this.backgroundImage, 0, 0, 20);
        return iconIndex;
    }

    /**
     * 상태 바를 그린다.
     * 좌측 상단: 체력 바(하늘색)와 탄약 바(주황색). 우측 상단: 점수. 하단: 남은 시간과 카운터 텍스트.
     *
     * @param g 그래픽 객체
     */
    public void paintStatusBar(Graphics g) {
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        // Black tracks go first so the coloured fills overlay them.
        g.setColor(0);
        g.fillRect(24, 3, 40, 4);
        g.fillRect(24, 14, 40, 4);
        g.setColor(53247);  //lightBLUE
        int health = GameUtil.player.hitPoints;
        // Two pixels per hit point, so 20 hit points fill the 40 px track.
        g.fillRect(24, 3, health << 1, 4);
        
        g.setColor(16753152); //orange
        // Addition binds tighter than shift, so this is (alertLevel + 1) * 8: level 0 gives 8 px
        // and level 4 fills the 40 px track.
        int barWidth = GameUtil.alertLevel + 1 << 3;
        g.fillRect(24, 14, barWidth, 4);
        
        g.drawImage(super.frameImages[0], 0, 0, 20);

        // Red copy sits one pixel right and down, under the yellow one, as a shadow.
        g.setColor(16711680); // RED
        g.drawString("" + GameUtil.score, GameUtil.screenWidth - 1, 2, 24);
        
        g.setColor(16776960);
        g.drawString("" + GameUtil.score, GameUtil.screenWidth - 2, 1, 24);

        g.drawImage(this.frameImages[2], 1, GameUtil.screenHeight - 14, 20);
        
        GameUtil.drawOutlinedString(g, GameUtil.pendingHits + "", 9, GameUtil.screenHeight - 1, 36, 65280, 0);
        
        g.drawImage(this.frameImages[1], GameUtil.screenWidth - 30, GameUtil.screenHeight - 16, 20);
        
        GameUtil.drawOutlinedString(g, GameUtil.livesLeft + "", GameUtil.screenWidth - 1, GameUtil.screenHeight - 1, 40, 0xFFFFFF, 0);
    }

    /**
     * back.png를 추가로 로드한 후 부모 loadSprites()를 호출한다.
     */
    protected void loadSprites() {
        this.backImage = GameUtil.loadImage("/back.png");
        super.loadSprites();
    }
}
