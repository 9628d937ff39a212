/*
 * Draws a bordered, optionally captioned panel with an optional scroll bar and three soft-key
 * icons, built from numbered frames of the sprite sheet "ws.is". Subclasses set contentWidth,
 * contentHeight, caption, captionKey and hasBar, then call init to measure the border and derive
 * width and height, then setPosition to place the content area. transitionIn and transitionOut
 * block while repeated repaints reach paintContent, which scales the outer size by elapsed time.
 * drawContent then draws the background, edges, bar, corners and caption, and drawIcons adds the
 * soft-key icons only once the panel is fully active.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Panel extends Screen {

	// phases
	private static final int PHASE_TRANSITIONING_IN = 1;
	private static final int PHASE_ACTIVE = 2;
	private static final int PHASE_TRANSITIONING_OUT = 3;
	
	/**
	 * Holds one of the PHASE_ constants; paintContent uses it to choose between full size and
	 * animated scaling.
	 */
	public int phase;
	
	private SpriteSheet ss;
	
	public int backColor = 0xFFFFFF;
	
	// sizes, steps and positions for panel contents
	private int marginLeft, marginRight, marginTop, marginBottom;
	private int leftSpan, leftStep, rightSpan, rightStep;
	private int topSpan, topStep, bottomSpan, bottomStep;
	
	private int captionPad, captionHeight;
	private int barSpan, barStep, barFillStep;
	
	public String caption, captionKey;
	private int captionY;
	
	public int contentWidth, contentHeight, width, height;
	public int originX, originY, contentX, contentY;
	
	
	
	private SpriteSheet icons;
	private int leftIcon = -1;
	private int rightIcon = -1;
	public int bottomIcon = -1;
	
	public boolean hasBar;
	public int barMax, barValue, barOffset;
	
	
	public Stopwatch timer = new Stopwatch();
	private Stopwatch fadeTimer = new Stopwatch();
	private int animLength;
	
	/**
	 * Must run after contentWidth, contentHeight, caption and hasBar are set, and before
	 * setPosition, which reads the spans computed here. Calling it again recomputes width and
	 * height from the current content size.
	 */
	public final void init() throws Exception {
		// open sprite sheet
		ss = Assets.cache.getSprite("ws.is");
		ss.load();
		
		// open icon sprite sheet
		icons = Assets.cache.getSprite("bi.is");
		icons.load();
		
		// calculate spans and steps
		final int kPeriphery = 0;
		final int kCap = 3;
		final int kLeft = 4;
		final int kRight = 5;
		final int kTop = 6;
		final int kBottom = 7;
		final int kTopShadow = 8;
		final int kBar = 9;
		final int kBarFill = 10;
		
		leftSpan = ss.spanOf(kLeft);
		leftStep = ss.stepOf(kLeft);
		rightSpan = ss.spanOf(kRight);
		rightStep = ss.stepOf(kRight);
		topSpan = ss.spanOf(kTop);
		topStep = ss.stepOf(kTop);
		bottomSpan = ss.spanOf(kBottom);
		bottomStep = ss.stepOf(kBottom);
		// The span and step of frames 0 and 3 give the corner sizes; drawContent uses them to clip
		// edge tiles and to skip drawing a panel too small to hold its corners.
		marginLeft = ss.spanOf(kPeriphery);
		marginRight = ss.spanOf(kCap);
		marginTop = ss.stepOf(kPeriphery);
		marginBottom = ss.stepOf(kCap);
		// Example: contentWidth 100 with left and right spans of 4 gives width 108, plus barSpan
		// when hasBar is set.
		width = contentWidth + leftSpan + rightSpan;
		height = contentHeight + topStep + bottomStep;
		
		if (caption != null) {
			// add space for caption
			Text.setStyle(captionKey);
			captionPad = ss.stepOf(kTopShadow);
			captionHeight = Text.lineHeight();
			height += captionHeight + captionPad;
		}
		
		if (hasBar) {
			barSpan = ss.spanOf(kBar);
			barStep = ss.stepOf(kBar);
			barFillStep = ss.stepOf(kBarFill);
			width += barSpan;
		}
		
		phase = PHASE_ACTIVE;
	}
	
	/**
	 * Content starts after the left border and top edge, and a caption line plus its shadow pad
	 * sits between the top edge and the content.
	 */
	public final void setPosition(int x, int y) {
		originX = x;
		contentX = x + leftSpan;
		originY = y;
		contentY = y + topStep;
		if (caption != null) {
			captionY = contentY;
			contentY += captionHeight + captionPad;
		}
	}
	
	/**
	 * Repaints at once only while the screen is running; setting the same icon again does nothing.
	 */
	public final void setLeftIcon(int icon) {
		if (icon != leftIcon) {
			leftIcon = icon;
			if (running) {
				tick();
			}
		}
	}
	
	public final void setRightIcon(int icon) {
		if (icon != rightIcon) {
			rightIcon = icon;
			if (running) {
				tick();
			}
		}
	}
	
	public final void setBottomIcon(int icon) {
		if (icon != bottomIcon) {
			bottomIcon = icon;
			if (running) {
				tick();
			}
		}
	}
	
	/**
	 * Only starts from the active phase, so a call made during another transition is ignored; the
	 * phase returns to active once animate has finished.
	 */
	public final void transitionIn() {
		if (phase == PHASE_ACTIVE) {
			phase = PHASE_TRANSITIONING_IN;
			animate();
			phase = PHASE_ACTIVE;
		}
	}
	
	public final void transitionOut() {
		if (phase == PHASE_ACTIVE) {
			phase = PHASE_TRANSITIONING_OUT;
			animate();
			phase = PHASE_ACTIVE;
		}
	}
	
	private void animate() {
		// Animation length grows with panel width: width 120 on a half-width of 60 gives 350 ms.
		animLength = width * 175 / Viewport.halfWidth;
		fadeTimer.start();
		// Each pass repaints and then waits out the rest of a 10 ms frame, so the caller is
		// blocked until the animation time has passed.
		do {
			timer.start();
			tick();
			timer.waitFor(10);
		} while (fadeTimer.elapsed() < animLength);
	}
	
	public final void paintContent(Graphics g) throws Exception {
		switch (phase) {
		case PHASE_ACTIVE:
			drawContent(g, width, height);
			break;
		case PHASE_TRANSITIONING_IN: {
				// Clamping t to animLength keeps the last frame from drawing larger than full
				// size. Example: width 120, animLength 350 and t 175 give a 60-pixel-wide panel.
				int t = Math.min(fadeTimer.elapsed(), animLength);
				drawContent(g, width * t / animLength, height * t / animLength);
			}
			break;
		case PHASE_TRANSITIONING_OUT: {
				int t = Math.min(fadeTimer.elapsed(), animLength);
				drawContent(g, width - (width * t / animLength), height - (height * t / animLength));
			}
			break;
		}
	}
	
	/**
	 * The width and height passed in are outer sizes, which may be smaller than the full size
	 * while animating. The panel stays centered on its full-size rectangle.
	 */
	private void drawContent(Graphics g, int width, int height) throws Exception {
		// inner size for the given outer size
		int w = width - (this.width - contentWidth - (hasBar ? barSpan : 0));
		int h = height - (this.height - contentHeight - (caption != null ? captionHeight + captionPad : 0));
		
		// A panel too small to fit its corner pieces is skipped altogether.
		if (w < Math.max(marginLeft, marginRight) || h < Math.max(marginTop, marginBottom)) {
			return;
		}

		final int kPeriphery = 0;
		final int kTopRight = 1;
		final int kBottomLeft = 2;
		final int kBottomRight = 3;
		final int kLeftEdge = 4;
		final int kRightEdge = 5;
		final int kTopEdge = 6;
		final int kBottomEdge = 7;
		final int kTopShadow = 8;
		final int kBar = 9;
		final int kBarFill = 10;
		final int kCaptionLeft = 11;
		final int kCaptionRight = 12;
		
		
		
		// draw border
		int x = originX + (this.width - width) / 2;
		int y = originY + (this.height - height) / 2;
		
		// ...bottom edge
		int bottomY = y + topStep + h;

		// draw caption?
		boolean drawCaption = (caption != null && width == this.width && height == this.height);
		
		// draw bar?
		boolean drawBar = (hasBar && width == this.width && height == this.height);
		
		// ...background
		g.setColor(backColor);
		g.fillRect(x + leftSpan, y + topStep, w, h);

		
		
		// ...tile horizontals
		g.setClip(x + marginLeft - 1, 0, width - marginLeft - marginRight + 1, Viewport.height);
		int stepH = Math.min(topSpan, bottomSpan);
		for (int xi = x + leftSpan, xl = xi + w; xi < xl; xi += stepH) {
			ss.drawSprite(g, kTopEdge, xi, y, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
			ss.drawSprite(g, kBottomEdge, xi, bottomY, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
			if (drawCaption) {
				ss.drawSprite(g, kTopShadow, xi, y + topStep + captionHeight, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
			}
		}
	
		// ...tile verticals
		g.setClip(0, y + marginTop, Viewport.width, height - marginTop - marginBottom);
		int stepV = Math.min(leftStep, rightStep);
		for (int yi = y + topStep, yl = bottomY; yi < yl; yi += stepV) {
			ss.drawSprite(g, kLeftEdge, x, yi, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
			ss.drawSprite(g, kRightEdge, x + leftSpan + w, yi, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
		}
	
		
		
		// draw bar
		if (drawBar) {
			int barY = y + topStep + (drawCaption ? captionHeight + captionPad : 0);
			// The bar runs from below the caption down into the bottom edge, stopping at the
			// bottom corner margin.
			int barHeight = h - (drawCaption ? captionHeight + captionPad : 0) + bottomStep - marginBottom;
			g.setClip(0, barY, Viewport.width, barHeight);
			for (int yi = barY, yl = bottomY; yi < yl; yi += barStep) {
				ss.drawSprite(g, kBar, x + leftSpan + w, yi, 0xFF000000 | Graphics.TOP | Graphics.RIGHT, 0);
			}
			
			// Fill length is proportional to barValue over barMax, and barOffset places it within
			// the free track. Example: barMax 10, barValue 4, barHeight 100 and barOffset 6 give a
			// 40-pixel fill starting 60 pixels down, at the bottom of the track.
			int barSize = barValue * barHeight / barMax;
			int barOffset = barY + (barValue != barMax ? this.barOffset * (barHeight - barSize) / (barMax - barValue) : 0);
			g.setClip(0, barOffset, Viewport.width, barSize);
			for (int yi = barOffset, yl = barOffset + barSize; yi < yl; yi += barFillStep) {
				ss.drawSprite(g, kBarFill, x + leftSpan + w, yi, 0xFF000000 | Graphics.TOP | Graphics.RIGHT, 0);
			}
		}

		
		
		// draw corners
		g.setClip(0, 0, Viewport.width, Viewport.height);
		ss.drawSprite(g, kPeriphery, x, y, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
		ss.drawSprite(g, kBottomLeft, x, bottomY + bottomStep, 0xFF000000 | Graphics.BOTTOM | Graphics.LEFT, 0);
		ss.drawSprite(g, kTopRight, x + leftSpan + w + rightSpan, y, 0xFF000000 | Graphics.TOP | Graphics.RIGHT, 0);
		ss.drawSprite(g, kBottomRight, x + leftSpan + w + rightSpan, bottomY + bottomStep, 0xFF000000 | Graphics.BOTTOM | Graphics.RIGHT, 0);

		// ...caption
		if (drawCaption) {
			ss.drawSprite(g, kCaptionLeft, x, y + topStep + captionHeight, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
			ss.drawSprite(g, kCaptionRight, x + leftSpan + w + rightSpan, y + topStep + captionHeight, 0xFF000000 | Graphics.TOP | Graphics.RIGHT, 0);
			Text.setStyle(captionKey);
			// The caption is centered over the content width at the captionY set by setPosition.
			Text.drawString(g, contentX + contentWidth / 2, captionY, 0xFF000000 | Graphics.TOP | Graphics.HCENTER, caption);
		}
	}
	
	/**
	 * Icons are drawn only in the active phase; the left icon sits at the bottom-left corner, the
	 * right icon at bottom center, and the bottom icon at the bottom-right corner.
	 */
	public final void drawIcons(Graphics g) {
		if (phase == PHASE_ACTIVE) {
			if (icons != null) {
				if (leftIcon != -1) {
					icons.drawSprite(g, leftIcon, 0, Viewport.height, 0xFF000000 | Graphics.BOTTOM | Graphics.LEFT, 0);
				}
				if (rightIcon != -1) {
					icons.drawSprite(g, rightIcon, Viewport.halfWidth, Viewport.height, 0xFF000000 | Graphics.BOTTOM | Graphics.HCENTER, 0);
				}
				if (bottomIcon != -1) {
					icons.drawSprite(g, bottomIcon, Viewport.width, Viewport.height, 0xFF000000 | Graphics.BOTTOM | Graphics.RIGHT, 0);
				}
			}
		}
	}
	
}
