/*
 * Runs the title flow. init plays the intro pictures between fades while loading fonts, sprites
 * and the string table, then builds the main menu. run repeatedly waits on the title screen in
 * prepareScreens and dispatches menu choices to helpers. The helpers set state and running, which
 * steer what paint draws. paint draws the scene for the current state, then overlays a transition
 * frame chosen by fadeStep, which fadeIn and fadeOut advance while calling tick. Any exception
 * ends in showError, which waits for a key before finish.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title screen and main menu: plays the intro, then runs the menu until
 * the user quits.
 */
public class Game extends Screen {
    /**
     * Selects what paint draws: 0 the intro frame, 1 the title and overlay, 3 the error text, 4 a
     * black screen; 2 and 5 draw only the transition.
     */
    private int state;
    private Image titleImage;
	private Image overlayImage;
	private SpriteSheet introFrames; // intro pictures
	private int introFrame;
	private String errorMessage;
    private boolean keyReceived;
	private SelectionMenu menu; // main menu
    private boolean loopDone;
	private boolean quitRequested;
	private boolean introPending;
	private SpriteSheet backgroundFrames; // screen transition frames
	private int fadeStep;
	private boolean fadingIn;
	private boolean fadingOut;
	/**
	 * Solid fill used once a fade-out passes the last transition frame; it starts white and the
	 * third intro picture switches it to black.
	 */
	private int fadeColor = 0xFFFFFF;
	private static String currentMusic;

	/**
	 * Main loop. Runs the intro, then shows the main menu until quit is
	 * chosen.
	 */
	public final void run() {
		try {
			init();
			// Shows the sound on/off menu once before the title appears.
			toggleSound();
			quitRequested = false;
			do {
				prepareScreens();
				loopDone = false; // Set to leave the menu loop and show the title again
				do {
					menu.start();
					int choice;
					// -1 means back and 0 to 4 are the fixed items; 20 to 24 are the link items
					// appended in init from MenuConfig.
					switch ( choice = menu.getSelectedId() ) {
						case -1:
							loopDone = true;
							break;
						case 0:
							startGame();
							break;
						case 1:
							showHelp();
							break;
						case 2:
							toggleSound();
							break;
						case 3:
							showVersion();
							break;
						case 4:
							quitRequested = true;
							loopDone = true;
							break;
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
							// Maps the item id to a MenuConfig index, e.g. 22 gives 2.
							openLink( choice - 20 );
							break;
						default:
							break;
					}
				} while ( !loopDone );
			} while ( !quitRequested );
		} catch ( Exception error ) {
			showError( error );
		}
		finish();
	}

	private void init() throws Exception {
		state = 0;
		running = true;
		collectGarbage();
		introFrames = new SpriteSheet( "il.is" );
		backgroundFrames = new SpriteSheet( "wf.is" );
		introFrame = 0;
		// For each intro picture: fade in, paint, do that picture's loading, hold for 2 s, then
		// fade out, so loading happens while a picture is on screen.
		while ( introFrame < introFrames.frameCount ) {
			fadeIn();
			tick();
			Rng.pump();
			switch ( introFrame ) {
				case 0:
					Text.setFont( "fb" );
					Text.setPalette( "fb" );
					Text.flush();
					break;
				case 1:
					Text.setFont("fg");
					Text.setPalette("fg");
					Text.flush();
					break;
				case 2:
					fadeColor = 0;
					// Later fades use this sheet instead of wf.is.
					backgroundFrames = new SpriteSheet("bf.is");
					titleImage = Image.createImage("/ci.si");
					Assets.cache.getSprite("ps.is").load();
					Assets.cache.getSprite("ws.is").load();
					Assets.cache.getSprite("bi.is").load();
					// The menu built after this loop reads this table, so the intro sheet needs at
					// least three frames for it to be loaded in time.
					Assets.stringTable = Text.load("t.stg");
					break;
			}
			Rng.pause( 2000 );
			fadeOut();
			introFrame++;
		}
		menu = new SelectionMenu(
				Assets.stringTable[1][0], 0, -1, 1, "fb");
		if (MenuConfig.getCount() > 0) {
			int count = MenuConfig.getCount();
			for (int index = 0; index < count; index++) {
				int id = 20 + index;
				// The first link item passes 2 and each later one passes the previous link's id,
				// e.g. index 1 gets id 21 and passes 20.
				menu.addItem(index == 0 ? 2 : id - 1, MenuConfig.getLabel(index), id);
			}
		}
		// paint checks introFrames for null, so dropping it here stops state 0 from drawing intro
		// pictures.
		introFrames = null;
		collectGarbage();
		introPending = true;
		// Recorded so that toggleSound can restart this track when sound is switched back on, even
		// though sound starts off.
		currentMusic = "m0.mid";
		Rng.setSoundOn(false);
		state = 4;
		running = true;
	}

	private void finish() {
		state = 5;
		running = true;
		Rng.stopMusic();
		fadeOut();
		Rng.pause(500);
	}

	private static void collectGarbage() {
		System.gc();
		Rng.pause(200);
	}

	public static void playMusic(String part) {
		Game.currentMusic = part;
		Rng.playTrack(Game.currentMusic, true);
	}

	private void startGame() throws Exception {
		// Let the user pick the difficulty
		SelectionMenu selection = new SelectionMenu(
				Assets.stringTable[1][4], 0, -1, 1, "fb");
		selection.start();
		int difficulty;
		// A -1 from the difficulty menu returns to the main menu without fading; any other id
		// becomes the difficulty.
		if ((difficulty = selection.getSelectedId()) == -1)
			return;
		fadeOut();
		state = 2;
		running = false;
		// Run the game screen until it ends.
		GameScreen game = new GameScreen();
		game.difficulty = difficulty;
		game.start();
		System.gc();
		Rng.pause(200);
		playMusic("m0.mid");
		running = true;
		fadeOut();
		// Leaves the menu loop and forces a fade-in, so the title screen is shown again after a
		// game.
		loopDone = true;
		introPending = true;
	}

	private static void showHelp() throws Exception {
		ScrollScreen scroll = new ScrollScreen(new ItemList(
				new String[] {
					Assets.stringTable[0][3],
					Assets.stringTable[0][4],
					Assets.stringTable[0][5],
					Assets.stringTable[0][6]},
				new String[] { "fg", "fg", "fg", "fg" },
				new String[] { "hsi.is", "hsi.is", "hsi.is", "hsi.is" },
				new int[] { 0, 1, 2, 3 }), -1, 1);
		scroll.start();
		scroll.release();
	}

	public static void toggleSound() throws Exception {
		// The second label reflects the current setting, table entry 2 when on and 1 when off;
		// choosing id 0 flips it, and music restarts only when switching on.
		SelectionMenu sound = new SelectionMenu(Assets.stringTable[1][3],
				Assets.stringTable[1][Rng.isSoundOn() ? 2 : 1],0,
				-1,1, "fb");
		sound.start();
		if (sound.getSelectedId() == 0) {
			Rng.setSoundOn(!Rng.isSoundOn());
			if (Rng.isSoundOn())
				Rng.playTrack(Game.currentMusic, true);
		}
	}

	private static void showVersion() throws Exception {
		ScrollScreen scroll = new ScrollScreen(new ItemList(
                new String[]{Assets.stringTable[0][0],
                        Assets.stringTable[0][1] + " " + 
                			AppLink.midlet
                			.getAppProperty("MIDlet-Version") + 
                			Assets.stringTable[0][2] 
                },
                new String[]{"fg", "fg"}, new String[]{"isc.si"}, new int[]{0}),
                -1, 1);
		scroll.start();
		scroll.release();
	}

	private void openLink(int item) throws Exception {
		state = 2;
		running = false;
		ScrollScreen link = new ScrollScreen(new ItemList(
				new String[] {
						MenuConfig.getMessage(item)},
				new String[] { "fg" }, null, null), 0, 1);
		link.start();
		// Key 1 asks the platform to open the item's URL, ignores any failure, and then ends both
		// loops so the application quits; other keys go back to the title state.
		if ( link.selectedKey == 1 ) {
			try {
				AppLink.midlet.platformRequest(MenuConfig.getUrl(item));
			} catch ( Exception e ) {}
			loopDone = true;
			quitRequested = true;
		} else {
			state = 1;
			running = true;
		}
		link.release();
	}

	private void prepareScreens() throws Exception {
		state = 2;
		System.gc();
		Rng.pause(200);
		if (titleImage == null)
			titleImage = Image.createImage("/ci.si");
		if (overlayImage == null)
			overlayImage = Image.createImage("/tsc.si");
		state = 1;
		running = true;
		// The fade-in runs only after init or after a game, not on every return from a submenu.
		if (introPending) {
			introPending = false;
			fadeIn();
		}
		// Wait for a key press
		keyReceived = false;
		// Polls every 99 ms; keyPressed sets keyReceived for any key.
		do {
			tick();
			Rng.pause(99);
		} while (!keyReceived);
	}

	private void showError(Exception error) {
		error.printStackTrace();
		state = 3;
		errorMessage = error.toString();
		keyReceived = false;
		running = true;
		do {
			tick();
			Rng.pause(99);
		} while (!keyReceived);
	}

	public final void paint(Graphics graphics, boolean erase) {
		switch ( state ) {
			case 0:
				if ( introFrames != null ) {
					graphics.setColor(0xFFFFFF);
					graphics.fillRect(0, 0, Viewport.width, Viewport.height);
					introFrames.drawSprite(graphics, introFrame,
					        Viewport.halfWidth, Viewport.halfHeight, 0xFF000000 | Graphics.HCENTER | Graphics.VCENTER, 0);
				}
				break;
			case 1:
				graphics.setColor(state == 1 ? 0 : 0xFFFFFF);
				graphics.fillRect(0, 0, Viewport.width, Viewport.height);
				if (titleImage != null)
					graphics.drawImage(titleImage, Viewport.halfWidth, Viewport.halfHeight, Graphics.HCENTER | Graphics.VCENTER);
				if (overlayImage != null)
					graphics.drawImage(overlayImage, Viewport.halfWidth, Viewport.height, Graphics.BOTTOM | Graphics.HCENTER);
				break;
			case 3:
				graphics.setColor(255);
				graphics.fillRect(0, 0, Viewport.width, Viewport.height);
				graphics.setColor(0xffffff);
				// The message is anchored at the right edge and vertical centre, so it extends
				// leftward.
				graphics.drawString(errorMessage, Viewport.width, Viewport.halfHeight, Graphics.TOP | Graphics.RIGHT);
				break;
			case 4:
				graphics.setColor(0);
				graphics.fillRect(0, 0, Viewport.width, Viewport.height);
				break;
		}
		// Runs after every state so a fade frame covers whatever was just drawn.
		paintTransition(graphics);
	}

	public final void fadeIn() {
		fadingIn = true;
		fadeStep = 0;
		// Six steps 50 ms apart; tick repaints with the current fadeStep, so each step shows one
		// transition frame.
		while ( fadeStep < 6 ) {
			Rng.pump();
			tick();
			Rng.pause( 50 );
			fadeStep++;
		}
		fadingIn = false;
	}

	public final void fadeOut() {
		fadingOut = true;
		fadeStep = 0;
		while ( fadeStep < 6 ) {
			Rng.pump();
			tick();
			Rng.pause( 50 );
			fadeStep++;
		}
		fadingOut = false;
	}

	public final void paintTransition(Graphics graphics) {
		if ( fadingIn ) {
			paintFadeInFrame(graphics, fadeStep);
		} else if ( fadingOut ) {
			paintFadeOutFrame(graphics, fadeStep);
		}
	}

	private void paintFadeOutFrame(Graphics graphics, int step) {
		if ( backgroundFrames != null ) {
			// Steps at or past the frame count draw a solid fadeColor; e.g. with 4 frames, steps 4
			// and 5 are solid.
			if ( step >= backgroundFrames.frameCount ) {
				graphics.setColor(fadeColor);
				graphics.fillRect(0, 0, Viewport.width, Viewport.height);
				return;
			}
			// Repeats the frame down the screen with stepOf(0) as the row spacing.
			int rowHeight = backgroundFrames.stepOf(0);
			for ( int y = 0; y < Viewport.height; y += rowHeight )
				backgroundFrames.drawSprite(
				        graphics, step, Viewport.halfWidth, y, 0xFF000000 | Graphics.TOP | Graphics.HCENTER, 0);
		}
	}

	private void paintFadeInFrame(Graphics graphics, int step) {
		if ( backgroundFrames != null && step < backgroundFrames.frameCount ) {
			int rowHeight = backgroundFrames.stepOf(0);
			// Plays the frames in reverse, e.g. with 4 frames step 0 draws frame 3. Steps past the
			// last frame draw nothing, so the scene shows through.
			step = backgroundFrames.frameCount - step - 1;
			for ( int y = 0; y < Viewport.height; y += rowHeight )
				backgroundFrames.drawSprite(
				        graphics, step, Viewport.halfWidth, y, 0xFF000000 | Graphics.TOP | Graphics.HCENTER, 0);
		}
	}

	public final void keyPressed(int keyCode) {
		keyReceived = true;
	}
}
