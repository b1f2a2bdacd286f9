import javax.microedition.lcdui.Graphics;

/**
 * 게임 엔티티의 기반이 되는 스프라이트 클래스.
 * 위치(x, y), 속도(velocityX, velocityY), 방향(direction),
 * 히트박스(hitBox) 등 게임 객체의 기본 속성과
 * 조준(aimAtPoint, aimAtSprite), 방향 계산(directionTo), 충돌 판정(collidesWith) 등의 로직을 제공한다.
 * 그리기와 갱신은 서브클래스가 추상 메서드로 구현한다.
 */
public abstract class Entity {
    /** 스프라이트의 기본 타입 식별자 */
    byte type;
    /** 스프라이트의 현재 방향 (0~7, 8방향) */
    byte direction;

    /** 현재 월드 X 좌표 (고정 소수점: 픽셀 값 << 7) */
    int x;
    /** 현재 월드 Y 좌표 (고정 소수점: 픽셀 값 << 7) */
    int y;
    /** X축 속도 (고정 소수점 단위) */
    int velocityX;
    /** Y축 속도 (고정 소수점 단위) */
    int velocityY;

    /** 엔티티의 현재 모드 (1 대기, 2 활동, 3 폭발 등; 0이면 사라짐) */
    byte mode;

    /** 엔티티의 현재 상태 코드 */
    byte state;

    /** 스프라이트의 충돌 판정 히트박스 */
    EntityTypeConfig hitBox = null;

    /**
     * 지정된 위치와 타입으로 Sprite2를 생성한다.
     *
     * @param x    초기 X 좌표 (그대로 저장된다)
     * @param y    초기 Y 좌표 (그대로 저장된다)
     * @param type 스프라이트 타입 식별자
     */
    public Entity(int x, int y, byte type) {
        // Positions are stored as given, so callers pass fixed-point values (pixels << 7), the
        // scale every other method reads.
        this.x = x;
        this.y = y;
        this.type = type;
        this.state = 0;
    }

    /**
     * 지정한 그래픽 컨텍스트에 스프라이트를 그린다.
     * 서브클래스에서 구현한다.
     *
     * @param g       그래픽 객체
     * @param sprites 참조할 스프라이트 배열
     */
    abstract void draw(Graphics g, Sprite[] sprites);

    /**
     * 지정한 속도로 주어진 좌표를 향해 조준한다.
     * 이 스프라이트의 위치를 기준으로 이동 방향(velocityX, velocityY)을 계산한다.
     * 목표까지의 거리가 0이면 왼쪽(-speed, 0) 방향으로 설정한다.
     *
     * @param speed 이동 속도
     * @param targetX 목표 X 좌표 (픽셀 단위, 내부적으로 << 7 스케일)
     * @param targetY 목표 Y 좌표 (픽셀 단위, 내부적으로 << 7 스케일)
     */
    public void aimAtPoint(int speed, int targetX, int targetY) {
        int cx = 7;
        // The target is converted to fixed point, and the difference is shifted down by 3 so the
        // squares stay within int. For example, 1000 px is 128000 units, or 16000 after the shift.
        // Two such squares sum to 512,000,000, while unshifted they would overflow.
        int dx = (targetX << cx) - this.x >> 3;
        int dy = (targetY << cx) - this.y >> 3;
        int dist = GameUtil.isqrt(dx * dx + dy * dy);
        // A target at this very point has no direction, so a fixed leftward velocity is used
        // instead of dividing by zero.
        if (dist == 0) {
            this.velocityX = (short) (-speed);
            this.velocityY = 0;
        } else {
            // Each component is the speed scaled along the unit vector: with dx 30, dy 40 and dist
            // 50, speed 100 gives (60, 80). The short cast wraps results beyond ±32767.
            this.velocityX = (short) (speed * dx / dist);
            this.velocityY = (short) (speed * dy / dist);
        }
    }

    /**
     * 지정한 속도로 다른 스프라이트를 향해 조준한다.
     * 목표 스프라이트의 위치를 기준으로 이동 방향을 계산한다.
     * 목표까지의 거리가 0이면 왼쪽(-speed, 0) 방향으로 설정한다.
     *
     * @param speed  이동 속도
     * @param target 목표 스프라이트
     */
    public void aimAtSprite(int speed, Entity target) {
        // Both positions are already fixed point; the shift by 3 keeps the squares from
        // overflowing, as in aimAtPoint.
        int dx = target.x - this.x >> 3;
        int dy = target.y - this.y >> 3;
        int dist = GameUtil.isqrt(dx * dx + dy * dy);
        if (dist == 0) {
            this.velocityX = (short) (-speed);
            this.velocityY = 0;
        } else {
            this.velocityX = (short) (speed * dx / dist);
            this.velocityY = (short) (speed * dy / dist);
        }
    }

    /**
     * 목표 방향을 향해 스프라이트 방향을 한 단계 회전한 값을 반환한다.
     * 방향 차가 1~3 또는 -7~-4이면 +1, -3~-1 또는 4~7이면 -1 방향으로
     * 회전한다. 현재 방향과 목표가 일치하면 회전하지 않는다.
     *
     * @param targetDirection 목표 방향 (0~7, 8방향)
     * @return 회전 후 새 방향
     */
    public byte turnTowards(byte targetDirection) {
        // Only the returned value changes; this.direction is left as it is, so the caller must
        // store the result.
        byte newDir = this.direction;
        // With both directions in 0..7 the difference is -7..7. The opposite direction turns -1 at
        // 4 and +1 at -4, and 0 or any other value leaves the direction unchanged. For example,
        // from 7 to 1 the difference is -6, so it turns +1 and wraps to 0.
        switch (targetDirection - this.direction) {
            case 1:
            case 2:
            case 3:
            case -7:
            case -6:
            case -5:
            case -4:
                newDir = this.rotateDirection(true);
                break;
            case -3:
            case -2:
            case -1:
            case 4:
            case 5:
            case 6:
            case 7:
                newDir = this.rotateDirection(false);
        }
        return newDir;
    }

    /**
     * 다른 스프라이트 방향을 향해 한 단계 회전한 값을 반환한다.
     * 목표 스프라이트까지의 방향을 계산하여 {@link #turnTowards(byte)}를 호출한다.
     *
     * @param target 목표 스프라이트
     * @return 회전 후 새 방향
     */
    public byte turnTo(Entity target) {
        byte targetDirection = this.directionTo(target);
        return this.turnTowards(targetDirection);
    }

    /**
     * 지정한 각도와 속도로 이동 방향을 설정한다.
     * angle == -1이면 GameUtil.player를 향해 조준하고,
     * 그 외에는 지정 각도의 사인/코사인으로 속도 벡터를 계산한다.
     *
     * @param angleIndex 사인/코사인 테이블 인덱스 (-1이면 플레이어 조준)
     * @param speed      이동 속도
     */
    public void setMotion(int angleIndex, int speed) {
        // The -1 case relies on GameUtil.player being set.
        if (angleIndex == -1) {
            this.aimAtSprite(speed, GameUtil.player);
        } else {
            // The >> 14 removes the table's scale, so a table value of 16384 yields the full
            // speed.
            this.velocityX = (short) (speed * GameUtil.cosine(angleIndex) >> 14);
            this.velocityY = (short) (speed * GameUtil.sin(angleIndex) >> 14);
        }
    }

    /**
     * 현재 월드 X 좌표를 화면 좌표로 변환하여 반환한다.
     * 카메라 오프셋(GameUtil.cameraX)을 뺀 값을 반환한다.
     *
     * @return 화면 X 좌표 (픽셀 단위)
     */
    public int getScreenX() {
        // The shift drops the fixed-point fraction, rounding toward negative infinity, before the
        // camera offset is subtracted.
        return (this.x >> 7) - GameUtil.cameraX;
    }

    /**
     * 현재 월드 Y 좌표를 화면 좌표로 변환하여 반환한다.
     * 카메라 오프셋(GameUtil.cameraY)을 뺀 값을 반환한다.
     *
     * @return 화면 Y 좌표 (픽셀 단위)
     */
    public int getScreenY() {
        return (this.y >> 7) - GameUtil.cameraY;
    }

    /**
     * 현재 스프라이트의 위치 기준으로 목표 스프라이트까지의 방향을 계산하여 방향 코드를 반환한다.
     * 수평 거리가 수직 거리의 2배를 넘으면 좌/우 방향, 수직 거리가 수평의 2배를 넘으면
     * 상/하 방향, 그 외엔 대각선 방향을 반환한다.
     *
     * @param target 방향을 계산할 목표 스프라이트
     * @return 방향 코드 (0~7), 8방향 기준: 0=위, 1=우상, 2=우, 3=우하, 4=하, 5=좌하, 6=좌, 7=좌상
     */
    public byte directionTo(Entity target) {
        byte direction = 0;
        int dx = Math.abs(target.x - this.x);
        int dy = Math.abs(target.y - this.y);
        // The strict 2:1 test gives a straight direction only within about 26.6 degrees of an
        // axis. dx 300 with dy 100 is left or right, but dx 200 with dy 100 is diagonal.
        if (dx > (dy << 1)) {
            if (this.x < target.x) {
                direction = 2;
            } else {
                direction = 6;
            }
        } else if (dy > (dx << 1)) {
            if (this.y < target.y) {
                direction = 4;
            } else {
                direction = 0;
            }
        } else if (this.x < target.x) {
            if (this.y < target.y) {
                direction = 3;
            } else {
                direction = 1;
            }
        } else if (this.y < target.y) {
            direction = 5;
        } else {
            direction = 7;
        }
        return direction;
    }

    /**
     * 히트박스 오프셋이 적용된 화면 X 좌표를 반환한다.
     * hitbox가 null이면 중심 위치, 있으면 오프셋 반영 앵커 위치를 반환한다.
     *
     * @param hitbox 오프셋 히트박스
     * @return 반영 후 화면 X 좌표 (픽셀 단위)
     */
    public int getAnchoredScreenX(Hitbox hitbox) {
        // The offset is added before the shift, so it is in fixed-point units.
        return hitbox == null ? (this.x >> 7) - GameUtil.cameraX : (this.x + hitbox.offsetX >> 7) - GameUtil.cameraX;
    }

    /**
     * 히트박스 오프셋이 적용된 화면 Y 좌표를 반환한다.
     * hitbox가 null이면 중심 위치, 있으면 오프셋 반영 앵커 위치를 반환한다.
     *
     * @param hitbox 오프셋 히트박스
     * @return 반영 후 화면 Y 좌표 (픽셀 단위)
     */
    public int getAnchoredScreenY(Hitbox hitbox) {
        return hitbox == null ? (this.y >> 7) - GameUtil.cameraY : (this.y + hitbox.offsetY >> 7) - GameUtil.cameraY;
    }

    /**
     * 히트박스 오프셋이 적용된 앵커 위치에서 목표 스프라이트까지의 방향 코드를 계산하여 반환한다.
     *
     * @param target 방향을 계산할 목표 스프라이트
     * @param anchor 적용할 오프셋 히트박스
     * @return 방향 코드 (0~7)
     */
    public byte directionToWithOffset(Entity target, Hitbox anchor) {
        // anchor is dereferenced and must not be null. Only this side is offset; the target's raw
        // position is used.
        byte direction = 0;
        int sx = this.x + anchor.offsetX;
        int sy = this.y + anchor.offsetY;
        int dx = Math.abs(target.x - sx);
        int dy = Math.abs(target.y - sy);
        if (dx > (dy << 1)) {
            if (sx < target.x) {
                direction = 2;
            } else {
                direction = 6;
            }
        } else if (dy > (dx << 1)) {
            if (sy < target.y) {
                direction = 4;
            } else {
                direction = 0;
            }
        } else if (sx < target.x) {
            if (sy < target.y) {
                direction = 3;
            } else {
                direction = 1;
            }
        } else if (sy < target.y) {
            direction = 5;
        } else {
            direction = 7;
        }
        return direction;
    }

    /**
     * 두 스프라이트의 히트박스가 겹치는지 판정한다.
     * 좌표 차이가 양쪽 히트박스 크기의 합보다 작으면 겹친다고 판단한다.
     *
     * @param other 비교할 스프라이트
     * @return 겹치면 true
     */
    public boolean collidesWith(Entity other) {
        // Widths and heights act as half-extents in fixed-point units, compared with centre
        // distances. Because the test is strict, boxes that only touch do not collide. Both hitBox
        // fields must be set, since they start null.
        int dx = Math.abs(this.x - other.x);
        int dy = Math.abs(this.y - other.y);
        int combinedWidth = this.hitBox.width + other.hitBox.width;
        int combinedHeight = this.hitBox.height + other.hitBox.height;
        return dx < combinedWidth && dy < combinedHeight;
    }

    /**
     * 지정한 점 좌표가 스프라이트의 히트박스 내부에 있는지 판정한다.
     * X축 차이가 halfWidth 미만이고 Y축 차이가 height 미만이면 겹친다고 판단한다.
     *
     * @param x      테스트할 점의 X 좌표
     * @param y      테스트할 점의 Y 좌표
     * @param sprite 충돌 판정 기준 스프라이트
     * @return 점이 히트박스 내부에 있으면 true, 아니면 false
     */
    public boolean overlapsPoint(int x, int y, Entity sprite) {
        // Only the given sprite's position and hitBox are read; x and y must be in fixed point.
        int dx = GameUtil.abs(x - sprite.x);
        int dy = GameUtil.abs(y - sprite.y);
        return dx < sprite.hitBox.width && dy < sprite.hitBox.height;
    }

    /**
     * 현재 방향을 한 단계 회전한 새 방향을 반환한다.
     * 방향 코드는 0~7 범위이며 양 끝에서 순환한다.
     *
     * @param clockwise true이면 +1, false이면 -1
     * @return 회전 후 새 방향 (0~7)
     */
    protected byte rotateDirection(boolean clockwise) {
        byte newDir = this.direction;
        if (clockwise) {
            // A step above 7 wraps to 0 and one below 0 wraps to 7, so the result stays in 0..7
            // whenever the current direction does.
            ++newDir;
            if (newDir > 7) {
                newDir = 0;
            }
        } else {
            --newDir;
            if (newDir < 0) {
                newDir = 7;
            }
        }
        return newDir;
    }

    /**
     * 스프라이트의 위치 및 상태를 매 프레임 업데이트한다.
     * 서브클래스에서 구현한다.
     */
    abstract void update();
}
