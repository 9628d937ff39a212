/*
 * Animates a burst of 40 particles that fly out from a random center inside the given bounds. tick
 * advances the frame and calls scatter at the start and whenever frame reaches lifetime; scatter
 * picks a new center, radius, lifetime, offsets and sprite row. draw places each particle at its
 * offset scaled by frame/lifetime, so the burst grows outward from the center while stepping
 * through five sprite frames.
 */
import javax.microedition.lcdui.Graphics;

public final class Sparkle {
    private int frame;
    private int lifetime;
    private int centerX;
    private int centerY;
    private int[] offsetX = new int[40];
    private int[] offsetY = new int[40];
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    private SpriteSheet sprite;
    private int baseFrame;

    public Sparkle(int minX, int minY, int maxX, int maxY) throws Exception {
        frame = 0;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        sprite = Assets.cache.getSprite("ps.is");
        sprite.load();
    }

    private void scatter() {
        frame = 1;
        // Lifetime falls in 15 to 29: nextInt() % 15 is -14 to 14, a negative value r becomes -r +
        // 15 (16 to 29), and other values get 15 added.
        lifetime = Rng.nextInt() % 15;
        if (lifetime < 0) {
            lifetime = -lifetime + 15;
        } else {
            lifetime += 15;
        }
        centerX = Rng.nextInt(minX, maxX);
        centerY = Rng.nextInt(minY, maxY);
        int radius = Rng.nextInt(Viewport.width / 4, Viewport.width / 3);
        int count = 20;
        while (--count >= 0) {
            // Each group of five particles shares a 90-degree sector start, so count 7 gives 126
            // plus 0 to 90. Shifting by 16 drops the fixed-point fraction of the Trig result.
            int angle = Rng.nextInt(0, 90) + (90 * count / 5);
            offsetX[count] = (radius * Trig.cos(angle)) >> 16;
            offsetY[count] = (radius * Trig.sin(angle)) >> 16;
        }
        for (int index = 20; index < 40; index++) {
            int angle = Rng.nextInt(0, 90) + (90 * (index - 20) / 5);
            offsetX[index] = (Rng.nextInt(radius / 2, radius) * Trig.cos(angle)) >> 16;
            offsetY[index] = (Rng.nextInt(radius / 2, radius) * Trig.sin(angle)) >> 16;
        }
        baseFrame = 1 + (Rng.nextInt(0, 3) * 5);
    }

    public final void tick() {
        if (frame == 0 || ++frame >= lifetime) {
            scatter();
        }
    }

    public final void draw(Graphics graphics) {
        int flicker = frame < (lifetime * 2 / 3) ? 1 : 0;
        int frameIndex = baseFrame + (5 * frame / lifetime);
        int k = 40;
        while (--k >= 0) {
            try {
                if (Rng.nextInt(0, 1) == 0) {
                    sprite.drawSprite(graphics, flicker != 0 && Rng.nextInt(0, 1) == 0 ? 0 : frameIndex,
                            centerX + (offsetX[k] * frame / lifetime),
                            centerY + (offsetY[k] * frame / lifetime),
                            0xFF000000 | Graphics.HCENTER | Graphics.VCENTER, 0);
                }
            } catch (Exception e) {
            }
        }
    }
}
