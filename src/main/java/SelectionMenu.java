/*
 * Shows a modal list menu in a Panel, optionally headed by wrapped, non-selectable header lines.
 * The constructor splits and pre-renders the items into images, measures them, initialises the
 * panel and centers it. start then enters run, which animates in, repaints every 100 ms while the
 * selected item blinks, and animates out once keyPressed sets done. getSelectedId then reports the
 * chosen item's id, or NONE after a cancel.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectionMenu extends Panel {
	
	private static final int NONE					= -1;
	
	// menu states
	private static final int STATE_IDLE				= 2;
	private static final int STATE_OPENING			= 3;
	private static final int STATE_ACTIVE			= 4;
	private static final int STATE_CLOSING			= 5;
	
	private int state;
	
	private String[] items;
	private int[] itemIds;
	private boolean useImages;
	private Image[] images;
	
	private boolean hasHeader;
	private int headerItems;
	private int selected;
	
	/**
	 * Cleared at the start of run and set by keyPressed on select, cancel or the bottom-icon key;
	 * a cancel also sets selected to NONE.
	 */
	private boolean done;		// signifies whether menu should close with a selection or cancel
	/**
	 * Set by paint after an active frame and cleared by each move, so only one up or down step is
	 * taken per repaint.
	 */
	private boolean canMove;
	
	private int pad;
	private int gap;
	
	private int frameTicks;
	
	private int ticks;
	
	private String style;
	
	private boolean cancellable;
	
	/**
	 * Creates the menu.
	 * @param items				Text containing the list of items.
	 * @param left				Left soft key icon.
	 * @param right				Right soft key icon.
	 * @param bottom			Bottom icon.
	 * @param style 			Text style used for the items.
	 */
	public SelectionMenu(String items, int left, int right, int bottom, String style) throws Exception {
		this(items, null, left, right, bottom, style);
	}
	
	/**
	 * Creates the menu.
	 * @param items				Text containing the list of items.
	 * @param header			Text for header.
	 * @param left				Left soft key icon.
	 * @param right				Right soft key icon.
	 * @param bottom			Bottom icon.
	 * @param style 			Text style used for the items.
	 */
	public SelectionMenu(String items, String header, int left, int right, int bottom, String style) throws Exception {
		this.style = style;
		
		Text.setStyle(style);
		// Padding is two thirds of a space width, and the gap between groups is one eighth of a
		// line height.
		pad = Text.charWidth(' ') * 2 / 3;
		gap = Text.lineHeight() / 8;
		
		// items
		String[] tmpItems = Text.split(items);
		
		if (header != null) {
			// Header text is wrapped to the viewport width less seven pads, then split into lines
			// that sit before the items.
			String[] tmpHeader = Text.split(Text.wrap(header, Viewport.width - pad * 7));
			this.items = new String[tmpHeader.length + tmpItems.length];
			int i = 0;
			
			for (int j = 0; j < tmpHeader.length; j++) {
				this.items[i++] = tmpHeader[j];
			}
			
			for (int j = 0; j < tmpItems.length; j++) {
				this.items[i++] = tmpItems[j];
			}
			
			headerItems = tmpHeader.length;
			hasHeader = true;
		} else {
			this.items = tmpItems;
			headerItems = 0;
		}

		itemIds = new int[this.items.length];
		for (int i = 0; i < this.items.length; i++) {
			// Header lines get negative ids and items count from 0. Example: two header lines and
			// three items give ids -2, -1, 0, 1 and 2.
			itemIds[i] = i - headerItems;
		}
		useImages = true;
		images = new Image[this.items.length];
		for (int i = 0; i < this.items.length; i++) {
			renderItem(i);
		}
		
		setLeftIcon(left);
		setRightIcon(right);
		setBottomIcon(bottom);
		
		measureItems();
		
		init();
		centerOnScreen();
		selected = NONE;
		// The menu can be cancelled only when a left soft-key icon is shown.
		cancellable = left != NONE;
		state = STATE_IDLE;
	}
	
	/**
	 * Updates width and height to allow for items.
	 */
	private void measureItems() throws Exception {
		contentWidth = 0;
		// Two gaps frame the list, a third separates the header from the items, and each line adds
		// one line height.
		contentHeight = gap * 2 + (hasHeader ? gap : 0);
		
		Text.setStyle(style);
		for (int i = 0; i < items.length; i++) {
			int w = Text.stringWidth(items[i]) + pad * 2;
			if (w > contentWidth) {
				contentWidth = w;
			}
			contentHeight += Text.lineHeight();
		}
	}
	
	private void centerOnScreen() {
		setPosition((Viewport.width - width) >> 1, (Viewport.height - height) >> 1);
	}
	
	/**
	 * Each item is pre-rendered onto an image filled with backColor, so painting draws an image
	 * rather than text.
	 */
	private void renderItem(int idx) throws Exception {
		Text.setStyle(style);
		int w = Text.stringWidth(items[idx]);
		int h = Text.lineHeight();
		images[idx] = Image.createImage(w, h);
		Graphics g = images[idx].getGraphics();
		g.setColor(backColor);
		g.fillRect(0, 0, w, h);
		Text.drawString(g, 0, 0, 0xFF000000 | Graphics.TOP | Graphics.LEFT, items[idx]);
	}
	
	public final int getSelectedId() {
		if (selected >= 0) {
			return itemIds[selected];
		} else {
			return NONE;
		}
	}
	
	/**
	 * Places the new item right after the entry whose id equals afterId, or at the end when no id
	 * matches. It then re-renders, re-measures, re-initialises and re-centers the panel for its
	 * new size.
	 */
	public final void addItem(int afterId, String message, int id) throws Exception {
		String[] newItems = new String[items.length + 1];
		int[] newItemIds = new int[items.length + 1];
		int i = 0;
		boolean inserted = false;
		
		for (int j = 0; j < items.length; j++) {
			newItems[i] = items[j];
			newItemIds[i++] = itemIds[j];
			if (itemIds[j] == afterId) {
				newItems[i] = message;
				newItemIds[i++] = id;
				inserted = true;
			}
		}
		
		// didn't find afterId so add to end
		if (!inserted) {
			newItems[i] = message;
			newItemIds[i] = id;
		}
		
		items = newItems;
		itemIds = newItemIds;
		
		useImages = true;
		images = new Image[items.length];
		for (int j = 0; j < items.length; j++) {
			renderItem(j);
		}
		measureItems();
		init();
		centerOnScreen();
	}
	
	public final void run() throws Exception {
		state = STATE_OPENING;
		running = true;
		transitionIn();
		
		state = STATE_ACTIVE;
		// Selection starts on the first item after the header lines.
		selected = headerItems;
		done = false;
		canMove = false;
		frameTicks = ticks = 0;
		
		do {
			timer.start();
			frameTicks++;
			ticks++;
			tick();
			timer.waitFor(100);
		} while (!done);
		
		state = STATE_CLOSING;
		transitionOut();
		state = STATE_IDLE;
	}

	public final void paint(Graphics g, boolean obscured) throws Exception {
		switch (state) {
		case STATE_ACTIVE:
			paintItems(g);
			drawIcons(g);
			canMove = true;
			break;
		case STATE_OPENING:
		case STATE_CLOSING:
			super.paintContent(g);
			break;
		}
	}
	
	private void paintItems(Graphics g) throws Exception {
		super.paintContent(g);
		
		int x = contentX + contentWidth / 2;
		int y = contentY + gap;
		// With 100 ms frames the selected item is hidden on two of every six frames, so it blinks;
		// a move resets frameTicks so the cycle starts again.
		int drawSelected = frameTicks % 6 < 2 ? selected : -1;
		
		Text.setStyle(style);
		for (int i = 0; i < items.length; i++) {
			if (headerItems != 0 && i == headerItems) {
				y += gap;
			}
			if (i == drawSelected) {
				// selected item is hidden so that it blinks
			} else if (useImages) {
				g.drawImage(images[i], x, y, Graphics.TOP | Graphics.HCENTER);
			} else {
				Text.drawString(g, x, y, 0xFF000000 | Graphics.TOP | Graphics.HCENTER, items[i]);
			}
			y += Text.lineHeight();
		}
	}

	public final void keyPressed(int keyCode) {
		if (state == STATE_ACTIVE) {
			switch (keyCode) {
			// up
			case Canvas.KEY_NUM2:
			case 12288:
				if (canMove) {
					// Moving up from the first selectable item wraps to the last one, and the
					// header lines are never selected.
					if (--selected < headerItems) {
						selected = items.length - 1;
					}
					frameTicks = 0;
					canMove = false;
				}
				break;
			// down
			case Canvas.KEY_NUM8:
			case 16384:
				if (canMove) {
					selected++;
					if (selected == items.length) {
						selected = headerItems;
					}
					frameTicks = 0;
					canMove = false;
				}
				break;
			// select
			case 5:
			case Canvas.KEY_NUM5:
				// Closes the menu while keeping the current selection.
				done = true;
				break;
			// cancel
			case 6:
			case 99:
				if (cancellable) {
					selected = NONE;
					done = true;
				}
				break;
			// bottom icon key
			case 7:
				// The bottom-icon key closes the menu with the current selection, but only when a
				// bottom icon is shown.
				if (bottomIcon != NONE) {
					done = true;
				}
				break;
			}
		}
	}

}
