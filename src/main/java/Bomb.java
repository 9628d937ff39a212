/*
 * A collectible bomb that alternates between hidden and shown on the board. update counts timer
 * down each frame, and after a reset the timer runs negative. When it reaches triggerTick, the
 * bomb jumps to a random free cell and stays shown for resetTime frames; when the timer then
 * reaches 0, level.leave is called at its spot. GameScreen reads kind, timer and position to
 * handle pickups, and sets drawPending to ask for a repaint.
 */
import javax.microedition.lcdui.Graphics;

public final class Bomb extends Sprite {
    public boolean active;
    public int kind;
    public int timer;
    private int triggerTick;
    private int resetTime;
    public boolean drawPending;

    public Bomb(int kind) throws Exception {
        super("sb.is", kind);
        this.kind = kind;
        switch (kind) {
            case 0:
                // Kind 0 stays hidden for 150 frames after a reset; kind 3 hides for only 40 but
                // stays shown for 396.
                triggerTick = -150;
                resetTime = 160;
                break;
            case 1:
                triggerTick = -80;
                resetTime = 160;
                break;
            case 2:
                triggerTick = -80;
                resetTime = 160;
                break;
            case 3:
                triggerTick = -40;
                resetTime = 396;
                break;
        }
        reset(false);
    }

    public final void update(Board level) {
        if (!active) {
            return;
        }
        timer--;
        if (timer == 0) {
            level.leave(x, y);
        } else if (timer == triggerTick) {
            int roll = Rng.nextInt();
            if (roll < 0) {
                roll = -roll;
            }
            int index = roll % level.freeCount;
            // freeCells entries index a grid of 12 columns with 14-pixel cells, so entry 30 gives
            // x 84 and y 28.
            x = (level.freeCells[index] % 12) * 14;
            y = (level.freeCells[index] / 12) * 14;
            timer = resetTime;
            drawPending = true;
        }
    }

    public final void draw(Graphics graphics) {
        if (active && drawPending && timer > 0) {
            sheet.drawSprite(graphics, frame, x, y, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
        }
        // Cleared even when nothing was drawn, so each request paints the bomb at most once.
        drawPending = false;
    }

    public final void reset(boolean active) {
        setPosition(0, 0);
        this.active = active;
        timer = 0;
        drawPending = false;
    }
}
