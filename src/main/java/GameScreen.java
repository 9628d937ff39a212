/*
 * Runs a play session. loadResources builds the board, actors, sounds and menu, then run plays
 * stages 0 to 9 through playLevel until a stage is lost or quit, and starts Ending after the tenth
 * win. In each frame of playLevel, updateActors moves every actor, updateCollisions resolves
 * pickups and contacts, then tick is called and the frame is waited out. paint and paintBoard
 * redraw incrementally, driven by the redrawAll and dirtyHud flags that the update and menu code
 * raise. Input only records intent: keyPressed and onEnter set the player's facing or
 * actionPending, which the frame loop handles between frames.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Screen {
    /**
     * 0 clears the screen to black and 1 paints the board; it starts at 0, and loadResources sets
     * 1 once every object exists.
     */
    private int mode;
    private Board level;
    private Player player;
    private Wanderer[] walkers;
    private Bomb[] bombs;
    private Gate[] gates;
    private BlinkingSprite[] turrets;
    private SelectionMenu menu;
    private SpriteSheet background;
    private Image logo;
    private Image lifeImage;
    private Stopwatch frameClock;
    /**
     * Requests a full repaint of the background, frame, board and bombs; paintBoard clears it once
     * that is done.
     */
    private boolean redrawAll;
    private int stage;
    private boolean won;
    /**
     * Number of free board cells when the stage was loaded; the stage is won when player.collected
     * reaches it.
     */
    private int goal;
    private boolean lost;
    private boolean dirtyHud;
    /**
     * Set from input callbacks and consumed by the playLevel loop, which opens the menu between
     * frames.
     */
    private boolean actionPending;
    private boolean quit;
    private int frameCount;
    /**
     * 0 counts as easy in setupLevel and gives a 25 ms frame wait instead of 40 ms.
     */
    public int difficulty;
    /**
     * paint draws this over everything while it is non-null; it is assigned during loading and set
     * to null at the end of loading.
     */
    private SoundEffect banner;
    private SoundEffect startMessage;
    private SoundEffect winMessage;
    private SoundEffect loseMessage;

    private void loadResources() throws Exception {
        System.gc();
        Rng.pause(200L);
        frameClock = new Stopwatch();
        frameClock.start();
        banner = new SoundEffect(Assets.stringTable[2][0], "fb");
        startMessage = new SoundEffect(Assets.stringTable[2][1], "fb");
        winMessage = new SoundEffect(Assets.stringTable[2][2], "fb");
        loseMessage = new SoundEffect(Assets.stringTable[2][3], "fb");
        startMessage.duration = 1500;
        winMessage.duration = 2000;
        loseMessage.duration = 3000;
        loseMessage.animate();
        // Setting running and calling tick lets paint show the banner while the heavier images and
        // actors are still being created.
        running = true;
        tick();
        level = new Board();
        background = new SpriteSheet("gb.si");
        logo = Image.createImage("/gmi.si");
        player = new Player();
        walkers = new Wanderer[4];
        walkers[0] = new Wanderer(0);
        walkers[1] = new Wanderer(1);
        walkers[2] = new Wanderer(2);
        walkers[3] = new Wanderer(3);
        bombs = new Bomb[4];
        bombs[0] = new Bomb(0);
        bombs[1] = new Bomb(1);
        bombs[2] = new Bomb(2);
        bombs[3] = new Bomb(3);
        gates = new Gate[4];
        gates[0] = new Gate(0);
        gates[1] = new Gate(1);
        gates[2] = new Gate(2);
        gates[3] = new Gate(3);
        turrets = new BlinkingSprite[2];
        turrets[0] = new BlinkingSprite();
        turrets[1] = new BlinkingSprite();
        lifeImage = Image.createImage("/gli.si");
        menu = new SelectionMenu(Assets.stringTable[1][5], 0, -1, 1, "fb");
        redrawAll = true;
        // Dropping the banner stops paint from drawing it over the board.
        banner = null;
        System.gc();
        // frameClock was started before any loading, and the same start and waitFor pairing paces
        // every frame in playLevel.
        frameClock.waitFor(2000L);
        // A new session starts at stage 0 with 2 lives; lives carry over between stages and are
        // only capped in setupLevel.
        stage = 0;
        player.lives = 2;
        mode = 1;
    }

    /**
     * Stage 9 is the last and switches the music. Winning it makes ++stage reach 10, which stops
     * this screen and starts Ending; losing or quitting any stage ends the loop and leaves stage
     * unchanged.
     */
    public final void run() throws Exception {
        loadResources();
        Game.playMusic("m1.mid");
        boolean levelWon;
        do {
            if (stage == 9) {
                Game.playMusic("m2.mid");
            }
            levelWon = playLevel(stage, difficulty);
            if (levelWon && ++stage == 10) {
                running = false;
                new Ending().start();
            }
        } while (levelWon && stage < 10);
    }

    /**
     * Returns true only when every free cell was collected; a loss or a quit from the menu returns
     * false, which ends run.
     */
    private boolean playLevel(int stageIndex, int difficulty) throws Exception {
        setupLevel(stageIndex, difficulty);
        dirtyHud = true;
        redrawAll = true;
        running = true;
        // Paints one frame with the fresh board before the start message appears.
        tick();
        Rng.pause(500L);
        startMessage.start();
        // Set again because the start message was drawn over the board.
        redrawAll = true;
        running = true;
        won = false;
        lost = false;
        quit = false;
        actionPending = false;
        frameCount = 0;
        do {
            if (actionPending) {
                // The menu is opened only at the start of an iteration, so actors are never
                // updated in the same pass. Choice 1 toggles sound and choice 2 quits.
                menu.start();
                switch (menu.getSelectedId()) {
                    case 1:
                        Game.toggleSound();
                        break;
                    case 2:
                        quit = true;
                        break;
                }
                // The menu covered the board, so everything is repainted.
                redrawAll = true;
                actionPending = false;
            } else {
                frameClock.start();
                // Actors move before collisions are checked, so pickups and contacts use this
                // frame's positions, and tick comes after both.
                updateActors();
                updateCollisions();
                tick();
                frameCount++;
                frameClock.waitFor(this.difficulty == 0 ? 25L : 40L);
            }
        } while (!quit && !won && !lost);
        // Only a win or a loss shows a message; a quit returns without one.
        Rng.pause(500L);
        if (won) {
            winMessage.start();
        } else if (lost) {
            loseMessage.start();
        }
        return won;
    }

    /**
     * Lays out stage stageIndex from fixed tables: player start, walkers, bombs, gates and
     * turrets. Coordinates are multiples of the 14-pixel cell, with x up to 154 and y up to 126,
     * which makes a grid of 12 by 10 cells. easy (difficulty 0) turns some actors on and others
     * off, depending on the stage. A stageIndex outside 0 to 9 loads the board but leaves every
     * actor as the previous stage left it.
     */
    private void setupLevel(int stageIndex, int difficulty) {
        level.load(stageIndex);
        // Read after load, so it counts this stage's free cells.
        goal = level.freeCount;
        boolean easy = (difficulty == 0);
        switch (stageIndex) {
            case 0:
                player.spawn(70, 70, 1, 1);
                walkers[0].reset(false, true, 0, 14, 3);
                walkers[1].reset(true, easy, 154, 0, 3);
                walkers[2].reset(true, true, 0, 126, 1);
                walkers[3].reset(true, easy, 154, 126, 0);
                // Bombs 0 to 2 are enabled on every stage; bomb 3, the kind that acts on turrets,
                // depends on the stage and on easy.
                bombs[0].reset(true);
                bombs[1].reset(true);
                bombs[2].reset(true);
                bombs[3].reset(false);
                // Unused gates and turrets are still reset, so nothing carries over from the
                // previous stage.
                gates[0].reset(false, 0, 0, 0, 0, 0);
                gates[1].reset(false, 0, 0, 0, 0, 0);
                gates[2].reset(false, 0, 0, 0, 0, 0);
                gates[3].reset(false, 0, 0, 0, 0, 0);
                turrets[0].setup(false, 0, 0, 0, 0);
                turrets[1].setup(false, 0, 0, 0, 0);
                break;
            case 1:
                player.spawn(70, 84, 0, 1);
                walkers[0].reset(true, false, 14, 14, 1);
                walkers[1].reset(false, false, 140, 14, 3);
                walkers[2].reset(true, false, 14, 112, 2);
                walkers[3].reset(true, false, 140, 112, 0);
                bombs[0].reset(true);
                bombs[1].reset(true);
                bombs[2].reset(true);
                bombs[3].reset(easy);
                gates[0].reset(false, 0, 0, 0, 0, 0);
                gates[1].reset(false, 0, 0, 0, 0, 0);
                gates[2].reset(false, 0, 0, 0, 0, 0);
                gates[3].reset(false, 0, 0, 0, 0, 0);
                turrets[0].setup(easy, 56, 42, -50, 25);
                turrets[1].setup(easy, 98, 84, -50, 25);
                break;
            case 2:
                player.spawn(70, 70, 0, 1);
                walkers[0].reset(true, false, 0, 0, 1);
                walkers[1].reset(true, false, 154, 0, 3);
                walkers[2].reset(true, !easy, 0, 126, 2);
                walkers[3].reset(true, !easy, 154, 126, 0);
                bombs[0].reset(true);
                bombs[1].reset(true);
                bombs[2].reset(true);
                bombs[3].reset(false);
                gates[0].reset(false, 0, 0, 0, 0, 0);
                gates[1].reset(false, 0, 0, 0, 0, 0);
                gates[2].reset(false, 0, 0, 0, 0, 0);
                gates[3].reset(false, 0, 0, 0, 0, 0);
                turrets[0].setup(false, 0, 70, -50, 25);
                turrets[1].setup(false, 154, 56, -50, 25);
                break;
            case 3:
                player.spawn(70, 70, 0, 1);
                walkers[0].reset(true, easy, 0, 0, 1);
                walkers[1].reset(true, !easy, 154, 0, 3);
                walkers[2].reset(true, !easy, 0, 126, 2);
                walkers[3].reset(true, !easy, 154, 126, 0);
                bombs[0].reset(true);
                bombs[1].reset(true);
                bombs[2].reset(true);
                bombs[3].reset(easy);
                gates[0].reset(false, 0, 0, 0, 0, 0);
                gates[1].reset(false, 0, 0, 0, 0, 0);
                gates[2].reset(false, 0, 0, 0, 0, 0);
                gates[3].reset(false, 0, 0, 0, 0, 0);
                turrets[0].setup(easy, 70, 42, -50, 25);
                turrets[1].setup(easy, 84, 84, -50, 25);
                break;
            case 4:
                player.spawn(14, 14, 1, 1);
                walkers[0].reset(easy, true, 14, 98, 0);
                walkers[1].reset(true, false, 154, 112, 2);
                walkers[2].reset(true, false, 70, 70, 2);
                walkers[3].reset(true, false, 140, 0, 0);
                bombs[0].reset(true);
                bombs[1].reset(true);
                bombs[2].reset(true);
                bombs[3].reset(easy);
                gates[0].reset(true, 28, 84, 146, 28, 0);
                gates[1].reset(true, 154, 28, 36, 84, 1);
                gates[2].reset(false, 0, 0, 0, 0, 0);
                gates[3].reset(false, 0, 0, 0, 0, 0);
                turrets[0].setup(false, 0, 0, 0, 0);
                turrets[1].setup(easy, 84, 126, -45, 25);
                break;
            case 5:
                player.spawn(84, 70, 0, 1);
                walkers[0].reset(true, easy, 14, 0, 0);
                walkers[1].reset(true, easy, 154, 14, 2);
                walkers[2].reset(true, easy, 0, 112, 3);
                walkers[3].reset(true, easy, 140, 126, 1);
                bombs[0].reset(true);
                bombs[1].reset(true);
                bombs[2].reset(true);
                bombs[3].reset(easy);
                gates[0].reset(true, 0, 0, 146, 126, 0);
                gates[1].reset(true, 154, 126, 6, 0, 1);
                gates[2].reset(true, 154, 0, 0, 118, 2);
                gates[3].reset(true, 0, 126, 154, 6, 3);
                turrets[0].setup(easy, 42, 70, -50, 25);
                turrets[1].setup(easy, 112, 70, -50, 25);
                break;
            case 6:
                player.spawn(70, 70, 3, 1);
                walkers[0].reset(true, easy, 0, 0, 3);
                walkers[1].reset(true, easy, 154, 0, 0);
                walkers[2].reset(true, !easy, 0, 126, 1);
                walkers[3].reset(true, easy, 154, 126, 2);
                bombs[0].reset(true);
                bombs[1].reset(true);
                bombs[2].reset(true);
                bombs[3].reset(false);
                gates[0].reset(true, 70, 0, 62, 0, 0);
                gates[1].reset(true, 84, 126, 90, 126, 1);
                gates[2].reset(true, 154, 70, 154, 62, 2);
                gates[3].reset(true, 0, 56, 0, 62, 3);
                turrets[0].setup(false, 0, 0, -50, 25);
                turrets[1].setup(false, 0, 0, -50, 25);
                break;
            case 7:
                player.spawn(70, 84, 0, 1);
                walkers[0].reset(true, easy, 0, 0, 3);
                walkers[1].reset(true, false, 140, 14, 2);
                walkers[2].reset(true, false, 0, 126, 2);
                walkers[3].reset(true, easy, 140, 112, 3);
                bombs[0].reset(true);
                bombs[1].reset(true);
                bombs[2].reset(true);
                bombs[3].reset(easy);
                gates[0].reset(false, 0, 0, 0, 0, 0);
                gates[1].reset(false, 0, 0, 0, 0, 0);
                gates[2].reset(false, 0, 0, 0, 0, 0);
                gates[3].reset(false, 0, 0, 0, 0, 0);
                turrets[0].setup(easy, 70, 0, -50, 25);
                turrets[1].setup(easy, 70, 126, -50, 25);
                break;
            case 8:
                player.spawn(84, 70, 2, 1);
                walkers[0].reset(true, false, 0, 0, 3);
                walkers[1].reset(true, false, 154, 0, 0);
                walkers[2].reset(true, true, 0, 126, 1);
                walkers[3].reset(true, false, 154, 126, 2);
                bombs[0].reset(true);
                bombs[1].reset(true);
                bombs[2].reset(true);
                bombs[3].reset(easy);
                gates[0].reset(false, 0, 0, 0, 0, 0);
                gates[1].reset(false, 0, 0, 0, 0, 0);
                gates[2].reset(false, 0, 0, 0, 0, 0);
                gates[3].reset(false, 0, 0, 0, 0, 0);
                turrets[0].setup(easy, 70, 28, -50, 25);
                turrets[1].setup(easy, 70, 98, -50, 25);
                break;
            case 9:
                player.spawn(84, 56, 0, 1);
                walkers[0].reset(true, easy, 14, 112, 1);
                walkers[1].reset(true, true, 140, 14, 0);
                walkers[2].reset(true, true, 28, 42, 2);
                walkers[3].reset(true, easy, 126, 84, 3);
                bombs[0].reset(true);
                bombs[1].reset(true);
                bombs[2].reset(true);
                bombs[3].reset(easy);
                gates[0].reset(false, 0, 0, 0, 0, 0);
                gates[1].reset(false, 0, 0, 0, 0, 0);
                gates[2].reset(false, 0, 0, 0, 0, 0);
                gates[3].reset(false, 0, 0, 0, 0, 0);
                turrets[0].setup(easy, 70, 42, -50, 25);
                turrets[1].setup(easy, 84, 84, -50, 25);
                break;
        }
        // Lives are capped at 5. At the cap the life pickup (bomb 0) is switched off, and
        // updateCollisions turns it back on when a life is lost.
        if (player.lives >= 5) {
            player.lives = 5;
            bombs[0].reset(false);
        }
    }

    /**
     * Only records the request; playLevel opens the menu at the start of its next iteration.
     */
    public final void onEnter() {
        actionPending = true;
    }

    public final void paint(Graphics graphics, boolean force) throws Exception {
        if (mode == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Viewport.width, Viewport.height);
        } else if (mode == 1) {
            // Outside the running state, or when forced, the whole board is repainted; while the
            // game runs, only changed parts are painted and the logo is added.
            if (force || !isRunning()) {
                redrawAll = true;
            }
            paintBoard(graphics);
            if (isRunning()) {
                graphics.drawImage(logo, Viewport.width, Viewport.height, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        if (banner != null) {
            banner.paint(graphics, force);
        }
    }

    /**
     * A full repaint clears the screen and lays down the background. The play area of 168 by 154
     * is then centered with a translate, so all later drawing uses board coordinates. Without
     * redrawAll only the dirty cells of the board are repainted, but every actor is drawn on each
     * call, bombs first so the player and walkers appear over them.
     */
    private void paintBoard(Graphics graphics) throws Exception {
        if (redrawAll) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Viewport.width, Viewport.height);
            // At width 208 the background is tiled down the whole height; other widths get one
            // copy at the top and one at the bottom.
            if (Viewport.width == 208) {
                int step = background.stepOf(0);
                for (int i = 0; i < Viewport.height; i += step) {
                    background.drawSprite(graphics, 0, Viewport.halfWidth, i, 0xFF000000 | Graphics.TOP | Graphics.HCENTER, 0);
                }
            } else {
                background.drawSprite(graphics, 0, Viewport.halfWidth, 0, 0xFF000000 | Graphics.TOP | Graphics.HCENTER, 0);
                background.drawSprite(graphics, 0, Viewport.halfWidth, Viewport.height, 0xFF000000 | Graphics.BOTTOM | Graphics.HCENTER, 0);
            }
        }
        // Example: a 176 by 208 screen gives an offset of (4, 27).
        graphics.translate((Viewport.width - 168) / 2, (Viewport.height - 154) / 2);
        if (redrawAll) {
            graphics.setColor(0x444444);
            // These widths get a frame just around the play area; other widths get a frame wider
            // than the play area.
            if (Viewport.width == 132 || Viewport.width == 176 || Viewport.width == 208) {
                graphics.drawRect(-2, -2, 172, 160);
            } else {
                graphics.drawRect(-10, -2, Viewport.width + 20, 160);
            }
            level.draw(graphics);
            // A full board repaint covers the bombs, so each one is flagged to draw again.
            for (int i = 0; i < 4; i++) {
                bombs[i].drawPending = true;
            }
            dirtyHud = true;
            redrawAll = false;
        } else {
            level.drawDirty(graphics);
        }
        for (int i = 0; i < 4; i++) {
            bombs[i].draw(graphics);
        }
        player.paintSprite(graphics);
        for (int i = 0; i < 4; i++) {
            walkers[i].draw(graphics);
        }
        for (int i = 0; i < 4; i++) {
            gates[i].drawBlink(graphics);
        }
        for (int i = 0; i < 2; i++) {
            turrets[i].draw(graphics);
        }
        // The lives row below the board is cleared from y 142, with a separator line at y 140 and
        // one icon per life starting at x 2, each followed by a 1-pixel gap.
        if (dirtyHud) {
            graphics.setColor(0);
            graphics.fillRect(0, 142, 168, lifeImage.getHeight() + 1);
            graphics.setColor(0x444444);
            graphics.drawLine(0, 140, 168, 140);
            for (int i = 0; i < player.lives; i++) {
                graphics.drawImage(lifeImage, ((lifeImage.getWidth() + 1) * i) + 2, 142, Graphics.TOP | Graphics.LEFT);
            }
            dirtyHud = false;
        }
        // Subtracting the current translation returns the origin to 0,0, whatever translation was
        // applied before.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
    }

    /**
     * Acts only in mode 1. Each digit key and its paired numeric code set one of four facings plus
     * turnPending, and the player applies the turn during its own move. Code 7 queues the menu the
     * same way onEnter does.
     */
    public final void keyPressed(int keyCode) {
        if (mode == 1) {
            switch (keyCode) {
                case '2':
                case 12288:
                    player.facing = 2;
                    player.turnPending = true;
                    break;
                case '4':
                case 4096:
                    player.facing = 0;
                    player.turnPending = true;
                    break;
                case '6':
                case 8192:
                    player.facing = 1;
                    player.turnPending = true;
                    break;
                case '8':
                case 16384:
                    player.facing = 3;
                    player.turnPending = true;
                    break;
                case 7:
                    actionPending = true;
                    break;
            }
        }
    }

    private void updateActors() {
        // The player moves first, so walkers update against its new position; gates and turrets
        // advance last.
        player.move(level);
        for (int i = 0; i < 4; i++) {
            walkers[i].update(level, player);
        }
        for (int i = 0; i < 4; i++) {
            bombs[i].update(level);
        }
        for (int i = 0; i < 4; i++) {
            gates[i].advance();
        }
        for (int i = 0; i < 2; i++) {
            turrets[i].update(level);
        }
    }

    /**
     * Runs once per frame after updateActors and sets won or lost, returning at once when either
     * happens. The thresholds 196 and 49 equal 14*14 and 7*7 and are compared with distanceTo
     * results.
     */
    private void updateCollisions() {
        // The player's cell comes from a point offset into its sprite: x 30 and y 25 give cell
        // (34/14, 28/14) = (2, 2).
        int cellX = (player.x + 4) / 14;
        int cellY = (player.y + 3) / 14;
        // Negative cells are uncollected, and zeroing one stops it from counting twice. The
        // winning cell is not zeroed because the stage ends here.
        if (level.cells[cellX][cellY] < 0) {
            if (++player.collected == goal) {
                won = true;
                return;
            }
            level.cells[cellX][cellY] = 0;
        }
        for (int i = 0; i < 4; i++) {
            Wanderer walker = walkers[i];
            if (walker.active && walker.distanceTo(player) < 196) {
                // While a kind 2 bomb's flash is active (flashTicks is shared by all walkers),
                // touching a walker starts its 30-frame blink instead of hurting the player.
                if (Wanderer.flashTicks > 0) {
                    if (walker.blinkTicks == 0) {
                        walker.blinkTicks = 30;
                    }
                } else if (player.blinkTimer == 0 && walker.blinkTicks == 0) {
                    // At 5 lives the life pickup was switched off; losing one makes it collectible
                    // again.
                    if (player.lives == 5) {
                        bombs[0].reset(true);
                    }
                    // Lives can reach 0 and the stage goes on; only a hit taken at 0 loses the
                    // stage.
                    if (--player.lives < 0) {
                        lost = true;
                        return;
                    }
                    player.blinkTimer = 35;
                    dirtyHud = true;
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            // Only shown bombs (timer above 0) can be picked up; reset(true) hides a bomb and
            // restarts its hidden countdown.
            if (bombs[i].active && bombs[i].timer > 0) {
                Bomb bomb = bombs[i];
                if (player.distanceTo(bomb) < 196) {
                    switch (bomb.kind) {
                        case 0:
                            // Kind 0 adds a life up to 5; reaching 5 switches the bomb off instead
                            // of letting it return.
                            if (player.lives < 5) {
                                player.lives++;
                                dirtyHud = true;
                            }
                            if (player.lives == 5) {
                                bomb.reset(false);
                                break;
                            } else {
                                bomb.reset(true);
                                break;
                            }
                        case 1:
                            player.boostTicks = 75;
                            bomb.reset(true);
                            break;
                        case 2:
                            // Static, so one pickup affects every walker.
                            Wanderer.flashTicks = 300;
                            bomb.reset(true);
                            break;
                        case 3:
                            // Kind 3 gives each visible turret a countdown of five intervals,
                            // calls level.leave at the turret's position and releases the player
                            // if held.
                            for (int j = 0; j < 2; j++) {
                                if (turrets[j].visible) {
                                    turrets[j].countdown = turrets[j].interval * 5;
                                    level.leave(turrets[j].x, turrets[j].y);
                                    player.heldByTurret = 0;
                                }
                            }
                            bomb.reset(true);
                            break;
                    }
                }
                // When two shown bombs share a spot, the earlier one in the array is sent back
                // into hiding.
                for (int j = i + 1; j < 4; j++) {
                    if (bombs[j].active && bombs[j].timer > 0 && bomb.x == bombs[j].x && bomb.y == bombs[j].y) {
                        bomb.reset(true);
                    }
                }
                // A walker within the 49 threshold also sends the bomb back into hiding, even if
                // the player never reached it.
                for (int j = 0; j < 4; j++) {
                    if (walkers[j].active && walkers[j].distanceTo(bomb) < 49) {
                        bomb.reset(true);
                        break;
                    }
                }
            }
        }
        // An active gate moves the player, and any walker, within the 49 threshold to its target
        // position and direction.
        for (int i = 0; i < 4; i++) {
            if (gates[i].active) {
                Gate gate = gates[i];
                if (gate.distanceTo(player) <= 2744 && gate.distanceTo(player) < 49) {
                    player.x = gate.targetX;
                    player.y = gate.targetY;
                    player.facing = gate.targetDirection;
                }
                for (int j = 0; j < 4; j++) {
                    if (walkers[j].active) {
                        Wanderer walker = walkers[j];
                        if (gate.distanceTo(walker) <= 196 && gate.distanceTo(walker) < 49) {
                            walker.x = gate.targetX;
                            walker.y = gate.targetY;
                            walker.direction = gate.targetDirection;
                        }
                    }
                }
            }
        }
        for (int i = 0; i < 2; i++) {
            // heldByTurret stores the turret number plus one, so 0 means no turret holds the
            // player. A turret whose countdown is at or below 0 catches a nearby player, and the
            // same turret lets go when its countdown equals its interval.
            if (turrets[i].visible) {
                if (turrets[i].countdown <= 0) {
                    BlinkingSprite turret = turrets[i];
                    if (turret.distanceTo(player) <= 196 && turret.distanceTo(player) < 49) {
                        player.heldByTurret = i + 1;
                    }
                } else if (turrets[i].countdown == turrets[i].interval && player.heldByTurret == i + 1) {
                    player.heldByTurret = 0;
                }
            }
        }
    }
}
