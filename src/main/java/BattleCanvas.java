/*
 * Runs the battle screen of a turn-based tile game on a MIDP canvas. It holds the map grid, the
 * player's units in boxes, the opposing units in actors, and the cursor, view and menu state.
 * loadImages resets per-battle flags, loads images once and starts the game thread. keyPressed is
 * the single input router: the flags decide whether a key drives the pause menu, the mission
 * screen or the end-of-battle screens, or moves the isometric cursor and runs the select, move,
 * attack, status and cure commands. loadMap reads a binary level file into tiles and loads the
 * tile images it uses.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Runnable so that loadImages can start a thread on this canvas; the paint and loop code that uses
 * most of these public fields lives in run, tick and paint below.
 */
public final class BattleCanvas
        extends Canvas
        implements Runnable {
    /**
     * Owner of the menu, sound and exit handling; the pause menu and the end screens reach into
     * game.game and game.settings.
     * Owning game object; loadLevel reads per-unit levels through game.game.unitLevels, using
     * indices from 0 to 14 across the level tables.
     */
    public GameMain game;
    /**
     * Animation set shared by every box sprite and troop figure; loadLevel refills it from n1.ani, so
     * its imageCount and imageNames only describe that file after the call.
     */
    public AnimationSet boxAnim;
    public AnimationSet actorAnim;
    /**
     * One sprite per box, paired by index with boxes, so boxSprites[i] belongs to boxes[i]; its
     * animation index comes from that box's frameOffset plus unitType.
     * Sprites for boxes, index-parallel with boxes, turned by updateSpriteDirection when side is
     * 0.
     * Parallel to boxes: boxSprites[i] draws boxes[i], and only the first boxCount entries are
     * visited.
     */
    public Sprite[] boxSprites;
    /**
     * One sprite per unit, matched to actors by index, so actorSprites[i] draws actors[i]; the length
     * always equals actorCount after loadStage.
     * Sprites for actors, index-parallel: actors[i] is drawn by actorSprites[i], which is the sprite
     * updateSpriteDirection turns when side is 1.
     * Parallel to actors: actorSprites[i] draws actors[i], limited to the first actorCount entries.
     */
    public Sprite[] actorSprites;
    /**
     * Four figure sprites built on boxAnim and boxImages at the end of loadLevel.
     */
    public Sprite[] boxFigures;
    /**
     * Four extra sprites built on the same animation and images as the unit sprites, recreated on
     * every loadStage call.
     */
    public Sprite[] actorFigures;
    /**
     * The player's own units, indexed by boxIndex and bounded by boxCount rather than by the array
     * length.
     * Boxes of the current level, rebuilt on every loadLevel call; entry 0 also anchors the
     * starting view and cursor.
     * Used when mode is 1. The entry at boxIndex has canMove set while its base cells are
     * incomplete, unless it has hasMoved set, and cleared once all four base cells are set.
     * Units moved by tryMoveBox; the first boxCount entries are scanned, and the entry at boxIndex
     * is the selected one.
     */
    public Enemy[] boxes;
    /**
     * Opposing units, bounded by actorCount; entries with dead set are skipped by every cursor
     * and attack test here.
     * Units of the current stage, filled from index 0 to actorCount-1 by the level table in
     * loadStage.
     * Used when mode is anything other than 1. The entry at activeEnemyIndex has pendingMove
     * cleared once all four base cells are set; nothing else happens to it here.
     * Units moved by moveActorToTarget; only the first actorCount entries are scanned, and every scan
     * skips dead entries.
     */
    public Unit[] actors;
    public Enemy battleBox;
    public Enemy healedBox;
    public Unit battleActor;
    public Unit healedActor;
    /**
     * Supplies file bytes and images; loadLevel uses it for n1.ani and for every frame image named
     * in that file.
     */
    public ResourceLoader loader;
    /**
     * Shared by every BattleCanvas instance because it is static.
     * Shared by every instance and written only by cropCachedImage, which stores entries under the
     * key prefix TI.
     */
    private static ImageCache imageCache = new ImageCache(70);
    /**
     * Map width in tiles, read from the level file; tiles rows have this length.
     * Column count of tiles, used as the upper bound on the column index when drawing tiles.
     */
    public int mapWidth;
    /**
     * Map height in tiles, read from the level file; tiles has this many rows.
     * Row count of tiles, used as the upper bound on the row index when drawing tiles.
     */
    public int mapHeight;
    public int tileIdCount;
    public byte[] tileIds;
    /**
     * View offset, derived from the first box: x sits 88 to the left of it and y 66 above it.
     * Scroll position of the map. It is subtracted from every tile, obstacle and gate position
     * when drawing, and the selectors set it to the cursor minus 66 on both axes.
     * Camera offset in world pixels; every world-space position is shifted by viewX/viewY before
     * drawing.
     */
    public int viewX;
    public int viewY;
    /**
     * Index into boxes of the selected unit, or -1 after loadImages until a unit is picked.
     * Selects the Enemy that propagateSignals updates in mode 1, so it must be a valid index into
     * boxes when that call is made.
     * Index into boxes and boxSprites of the box that tryMoveBox, and updateSpriteDirection with
     * side 0, act on.
     * Slot in boxes of the box unit that is attacking while boxAttacking is set.
     * Index into boxes of the unit whose status bar, command menu or stats panel is shown.
     */
    public int boxIndex;
    /**
     * Set per level by loadLevel and used there as the array length; a level number outside 1 to 6
     * leaves the previous value in place, which is 0 if no level has loaded yet.
     */
    public int boxCount;
    /**
     * Copy of boxCount taken when the level loads; selectNextBox counts it down while
     * boxCount keeps the starting count.
     * Lowered once by each selectNextBox call and once more when a computer unit kills a box unit
     * in drawBattle; selectNextBox ends the box turn when it reaches exactly zero.
     */
    public int remainingBoxes;
    /**
     * Candidate move targets as {x, y} pixel pairs filled by buildMovePoints; up to 117 entries,
     * matching the length of cellBlocked.
     * Rebuilt by buildMovePoints as 117 {x, y} points; cellBlocked[i] belongs to positions[i].
     * One entry per unit. Element 0 is divided by 44 to get a column and element 1 by 11 to get a
     * row, so each inner array needs at least two values.
     * Cell coordinates as {x, y} pairs; a unit on cell c has posX equal to positions[c][0] + 22
     * and posY equal to positions[c][1], so a cell at (100, 50) holds a unit at (122, 50).
     * World positions as {x, y} pairs. A table entry is drawn only when its flag in the matching
     * visibility array is 0.
     */
    public int[][] positions;
    /**
     * Candidate attack or heal cells filled by buildWideBlockPoints; each entry pairs with the same
     * index of blocked.
     * Rebuilt by buildWideBlockPoints as the first 41 points of that same layout; blocked[i]
     * describes goalPositions[i].
     * Cells in cell coordinates, rebuilt by buildWideBlockPoints around a unit before each attack
     * check scans them.
     */
    public int[][] goalPositions;
    /**
     * The five exits built by computeNeighbors; exitBlocked[i] is 1 when exit i cannot be used.
     * Cells rebuilt by computeNeighbors around the active actor and scanned by checkActorHeal
     * for wounded units.
     */
    public int[][] exitPositions;
    /**
     * One flag per entry of positions; 1 marks a position that is excluded, as the off-map check
     * in keyPressed shows.
     * Needs at least 117 slots, since buildMovePoints clears exactly that many.
     * Parallel to positions by cell index. updateBlocked only ever stores 1 here, so a failed
     * check leaves whatever value was already present.
     * Cell flags indexed from 1; propagateSignals never reads or writes index 0. A cell counts as
     * set only when it holds exactly 1, so any other value is treated as unset. The array needs at
     * least reach entries, because each branch reaches index reach minus 1 (60 for reach 61). The
     * final check always reads index 11, so it needs at least 12 entries even for other reaches.
     * Per-cell flag parallel to positions: 0 means free, and markOccupied writes 1 when a living
     * box or actor stands on the cell.
     */
    public int[] cellBlocked;
    /**
     * One flag per entry of goalPositions; only a 0 lets the unit attack a target on that cell.
     * Needs at least 41 slots; 1 excludes the matching goalPositions entry and 0 leaves it open.
     * Per-entry flag parallel to goalPositions, filled by updateBlockedFlags; the attack checks
     * only consider entries equal to 0.
     */
    public int[] blocked;
    /**
     * Needs at least 5 slots, one for each exitPositions entry.
     */
    public int[] exitBlocked;
    /**
     * Static, so the full-screen clip restored after each clipped draw is shared by every
     * instance.
     * Full-screen size used to reset the clip and to centre text. The initial background fill uses
     * a fixed 240 by 320 instead.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Cursor pixel position; it sits 22 pixels left of the x of the unit it covers, so cursorX
     * equals x - 22.
     * the x coordinate of cursor
     */
    public int cursorX;
    /**
     * the y coordinate of cursor
     * Its row parity (cursorY / 11 % 2) picks the column formula in isEmptyTile.
     */
    public int cursorY;
    /**
     * Set by tryMoveBox to the moved box's x minus 11, and markerY to its y minus 44.
     */
    public int markerX;
    public int markerY;
    /**
     * Drives both the two-frame marker flicker (its parity) and the loading bar width (times 4).
     */
    public int sceneTimer;
    /**
     * Command in progress: -1 none, 0 move, 1 attack, 3 status, 4 cure; keyPressed branches
     * on it.
     */
    public int action;
    /**
     * Row highlighted in the unit command menu, and the column (0 or 1) in the pause menu.
     * Selects the highlighted command row in the unit menu and the Yes/No column in the pause
     * list.
     */
    public int menuIndex;
    /**
     * Pause menu row, 0 to 4, wrapping at both ends.
     */
    public int subIndex;
    /**
     * Together with landingY, this receives the cursor position, with x shifted by 22, when
     * tryMoveBox refuses to move a box of type 4, 9 or 10.
     */
    public int landingX;
    public int score;
    /**
     * Reset to 0 at the start of each loadLevel.
     * Raised by one each time a box unit's health falls to zero or below in drawBattle.
     */
    public int boxesLost;
    public int subFrame;
    /**
     * Indexed [row][column] with row = y / 11; the column is x / 44 on even rows and (x - 22) / 44
     * on odd rows.
     * Indexed as tiles[row][column], with row = y / 11 and the column taken from x / 44 (shifted
     * on odd rows). Codes are compared after subtracting one, so a stored 0 is the -1 case in
     * every rule below.
     * Row-major map: tiles[row][col] of 0 draws nothing, and a value v draws mapImages[v - 1].
     */
    public int[][] tiles;
    public boolean selectionShown;
    public boolean commandMenuOpen;
    public boolean showMoveCells;
    /**
     * True after tryMoveBox refused a move for a box of type 4, 9 or 10; false after a successful
     * move.
     */
    public boolean blockedMove;
    public boolean running;
    public boolean statusOpen;
    public boolean showAttackCells;
    public boolean showHealCells;
    public boolean animating;
    public boolean boxAttacking;
    public boolean actorAttacking;
    /**
     * Set by checkActorHeal, together with healedActor, actorHealing and healedIndex, when
     * a wounded neighbour is found.
     */
    public boolean hasContact;
    public boolean boxHealing;
    public boolean actorHealing;
    public boolean playerTurnOver;
    public boolean endingTurn;
    public boolean levelFinished;
    public boolean levelLost;
    /**
     * Number of units in the stage; loadStage sets it from level and uses it as the length of both
     * actors and actorSprites.
     */
    public int actorCount;
    /**
     * Selects the Unit whose pendingMove propagateSignals clears when mode is not 1 and all four
     * base cells are set.
     * Index into actors and actorSprites of the unit that moveActorToTarget, both contact checks and
     * chooseNextStep act on.
     */
    public int activeEnemyIndex;
    public boolean stateFlag;
    /**
     * Set by moveActorToTarget when the exact target cell is free.
     */
    public boolean targetCellFree;
    public boolean inspecting;
    /**
     * True while the pause menu opened by key -6 is shown.
     */
    public boolean pauseMenuOpen;
    public int inspectIndex;
    /**
     * Counter that loadStage resets to zero at the start of every stage.
     * Raised by one each time an actor's health falls to zero or below in drawBattle.
     */
    public int enemiesDone;
    public int turnCount;
    /**
     * Drives the battle scene. 0 means no battle is playing, and drawBattle resets it to 0 when a
     * scene ends.
     */
    public int animFrame;
    /**
     * Slot of the unit being struck: in actors when boxAttacking is set, in boxes when actorAttacking is
     * set.
     */
    public int attackIndex;
    public int healedIndex;
    public int healTicks;
    /**
     * Selects the box count and layout table in loadLevel (1 to 6); it must be set before
     * loadLevel is called.
     * Selects the stage table in loadStage; only the values 1 to 6 have entries.
     */
    public int level;
    public int lives;
    public boolean levelCompleted;
    public boolean missionOpen;
    public String[] unitNames;
    public String[] hints;
    public String[] levelDescs;
    public Image winImage;
    public Image loseImage;
    /**
     * Indexes used here: 1 for move and heal cells, 2 for attack cells, 6 for the bar frame and 13 for
     * the digit strip of 8-pixel glyphs.
     */
    public Image[] biaoImages;
    public Image[] jmImages;
    /**
     * Tile images indexed by tiles value minus one.
     */
    public Image[] mapImages;
    public Image[] backgroundImages;
    /**
     * Index 0 holds a strip of 35-pixel hit frames and index 1 a strip of 50-pixel burst frames; a
     * frame is chosen by clipping and shifting the strip.
     */
    public Image[] effectImages;
    public Image[] attackImages;
    /**
     * Frame images for boxAnim, indexed like boxAnim.imageNames.
     */
    public Image[] boxImages;
    /**
     * Images for actorAnim, indexed like actorAnim.imageNames, and shared by reference by every sprite
     * made in loadStage.
     */
    public Image[] actorImages;
    /**
     * Pointer image placed beside the Yes/No choices of the pause menu.
     */
    public Image pointerImage;
    public Image pieceImage;
    public boolean newGame;
    public boolean enemyTurn;
    public boolean repaintNeeded;
    public boolean ready;
    public boolean victoryMode;
    /**
     * Step of the end-of-battle screen that keyPressed advances while victoryMode is set.
     */
    public int state;
    public Thread gameThread;
    public Font bigFont;
    public Font smallFont;
    int frameCounter;
    int delayCounter;
    /**
     * Cells within reach of a move area of 2 to 7 rings, and the turn limit of each level.
     */
    private static final int[] REACH = {0, 0, 13, 25, 41, 61, 89, 117};
    private static final int[] TURN_LIMITS = {30, 50, 50, 50, 100, 100};
    public int landingY;
    int offsetX    = 0;    // slide offset of the "Attack" / "Counterattack" label
    int troopMiniBarHp = 0;    // hit points of the struck unit before the blow

    /**
     * Leaves the fonts, names, loader, animation sets and flag arrays null; only the BattleCanvas(GameMain)
     * constructor prepares them.
     */
    public BattleCanvas() {
        this.frameCounter = 0;
        this.delayCounter = 0;
    }

    /**
     * Prepares fonts, text tables, the flag arrays, the loader and the animation sets, then turns
     * on full-screen mode; images are loaded later by loadImages.
     */
    public BattleCanvas(GameMain game) {
        this.frameCounter = 0;
        this.delayCounter = 0;
        this.bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        this.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.game = game;
        // Static, so every instance shares the last values set; the screen size is fixed here, not
        // read from the device.
        BattleCanvas.screenWidth = 240;
        BattleCanvas.screenHeight = 320;
        // Indexed by unitType, so the types run from 0 to 14.
        this.unitNames = new String[]{"DBoy", "R-DBoy", "doctor", "SAC", "F-plane", "chariot", "AR-car", "auto-gun", "RA", "bomb carrier", "battleplan", "ocean boat", "ack-ack", "frigate", "pigboat"};
        this.hints = new String[]{"kill all of enemy", "kill al of the enmey", "kill all of the enemy", "kill al of the enmey", "kill al of the enmey", "kill al of the enmey"};
        this.levelDescs = new String[]{"30 time don\u2019t kill all of enemy or you lost", "50 time you don\u2019t kill all of the enemy or you lost", "50 time you don\u2019t kill all of the enemy or you lost", "50 time you don\u2019t kill all of the enemy or you lost", "100 time you don\u2019t kill all of the enemy or you lost", "100 time you don\u2019t kill all of the enemy or you lost"};
        // Sized to hold every entry of positions; every flag starts at 0.
        this.cellBlocked = new int[117];
        for (int i = 0; i < 117; ++i) {
            this.cellBlocked[i] = 0;
        }
        // Sized to the largest goalPositions list this code tests against blocked.
        this.blocked = new int[41];
        for (int i = 0; i < 41; ++i) {
            this.blocked[i] = 0;
        }
        this.exitBlocked = new int[5];
        for (int i = 0; i < 5; ++i) {
            this.exitBlocked[i] = 0;
        }
        this.loader = new ResourceLoader('o', 100);
        this.boxAnim = new AnimationSet();
        this.actorAnim = new AnimationSet();
        this.setFullScreenMode(true);
    }

    /**
     * Called at the start of a battle; it clears turn, menu and end-of-battle flags, loads each
     * image group only if it is still null, and starts the game thread once. Repeat calls
     * therefore reuse the images and the thread and only reset the flags.
     */
    public final void loadImages() {
        this.levelCompleted = false;
        this.levelFinished = false;
        this.levelLost = false;
        this.playerTurnOver = false;
        this.endingTurn = false;
        this.lives = 0;
        this.boxIndex = -1;
        this.activeEnemyIndex = 0;
        this.action = -1;
        this.menuIndex = 0;
        this.subIndex = 0;
        this.showMoveCells = false;
        this.selectionShown = false;
        this.blockedMove = false;
        this.running = true;
        this.showAttackCells = false;
        this.stateFlag = false;
        this.targetCellFree = false;
        this.turnCount = 0;
        this.enemyTurn = false;
        this.pauseMenuOpen = false;
        this.missionOpen = false;
        if (this.biaoImages == null) {
            this.biaoImages = new Image[16];
            for (int i = 0; i < 16; i++) {
                // Indices 4, 5, 7 and 8 are never loaded, so those slots stay null and drawing
                // code must not use them.
                if (!(i == 8 || i == 7 || i == 4 || i == 5)) {
                    this.biaoImages[i] = this.loader.loadImage("biao" + i + ".png");
                }
            }
        }
        if (this.jmImages == null) {
            this.jmImages = new Image[2];
            for (int i = 0; i < 2; i++) {
                this.jmImages[i] = this.loader.loadImage("jm" + i + ".png");
            }
        }
        if (this.winImage == null) {
            this.winImage = this.loader.loadImage("win.png");
        }
        if (this.loseImage == null) {
            this.loseImage = this.loader.loadImage("lost.png");
        }
        if (this.pointerImage == null) {
            // Read through the menu's own loader, not this canvas's loader, so releaseImages
            // clearing this.loader does not affect where it comes from.
            this.pointerImage = this.game.game.spriteCache.loadImage("sztb.png");
        }
        // Only levels 2, 3 and 5 use the piece image; other levels leave it null.
        if (this.level == 2 || this.level == 3 || this.level == 5) {
            if (this.pieceImage == null) {
                this.pieceImage = this.loader.loadImage("qizi.png");
            }
        }
        // The thread is created only once per canvas; it keeps running this object's run method
        // across later battles.
        if (this.gameThread == null) {
            this.gameThread = new Thread(this);
            this.gameThread.start();
        }
        // Signals the loop that the images are in place and a full redraw is due.
        this.ready = true;
        this.repaintNeeded = true;
    }

    /**
     * Drops the image and sprite references and clears the loader, so the next loadImages call
     * reloads them; System.gc only asks the VM to collect.
     */
    private void releaseImages() {
        this.biaoImages = null;
        this.jmImages = null;
        this.winImage = null;
        this.loseImage = null;
        this.boxSprites = null;
        this.boxImages = null;
        this.actorSprites = null;
        this.actorImages = null;
        this.mapImages = null;
        this.pointerImage = null;
        this.pieceImage = null;
        this.loader.clear();
        System.gc();
    }

    /**
     * Only the directional game actions UP (1), DOWN (6), LEFT (2) and RIGHT (5) repeat, so
     * holding a direction keeps the cursor or menu moving while fire and soft keys act once per
     * press.
     */
    public final void keyRepeated(int keyCode) {
        int gameAction;
        if ((gameAction = this.getGameAction(keyCode)) == UP || gameAction == DOWN || gameAction == LEFT || gameAction == RIGHT) {
            this.keyPressed(keyCode);
        }
    }

    /**
     * Turns one key press into a state change; nothing here draws, and repaint is left to the game
     * loop that reads the flags.
     */
    public final void keyPressed(int keyCode) {
        int keyAction;
        keyAction = this.getGameAction(keyCode);
        // Any of these flags means a modal screen or an animation owns input, so the map cursor
        // and unit commands are skipped; only the pause menu, mission and end-of-battle screens
        // react here.
        if (this.animating || this.hasContact || this.levelFinished || this.levelLost || this.pauseMenuOpen || this.playerTurnOver || this.endingTurn || this.enemyTurn || this.missionOpen || this.victoryMode) {
            // Pause menu: a grid of five rows (subIndex 0-4) and two columns (menuIndex 0-1);
            // while the mission screen is open its navigation is frozen.
            if (this.pauseMenuOpen) {
                if (!this.missionOpen) {
                    switch (keyAction) {
                        case Canvas.UP:
                            // Wraps upward: from row 0 UP goes to row 4, from row 3 to row 2.
                            if (this.subIndex == 0) {
                                this.subIndex = 4;
                                break;
                            }
                            this.subIndex--;
                            break;
                        case Canvas.LEFT:
                            // LEFT and RIGHT both just toggle between the two columns, so either
                            // key reaches the other column.
                            this.menuIndex = ((this.menuIndex != 0) ? 0 : 1);
                            break;
                        case Canvas.RIGHT:
                            this.menuIndex = ((this.menuIndex != 1) ? 1 : 0);
                            break;
                        case Canvas.DOWN:
                            if (this.subIndex == 4) {
                                this.subIndex = 0;
                                break;
                            }
                            this.subIndex++;
                    }
                }
                // -5 is accepted as a second confirm code.
                if (keyCode == KEY_NUM5 || keyCode == -5) {
                    // Row 0 column 0 ends the turn: every player unit is marked finished and
                    // selectNextBox runs with remainingBoxes set to 1; column 1 just closes the
                    // menu.
                    if (this.subIndex == 0) {
                        if (this.menuIndex == 0) {
                            for (int i = 0; i < this.boxCount; i++) {
                                if (!this.boxes[i].finished) {
                                    this.boxes[i].finished = true;
                                }
                            }
                            this.remainingBoxes = 1;
                            this.selectNextBox();
                        }
                        this.pauseMenuOpen = false;
                        this.menuIndex = 0;
                        this.subIndex = 0;
                        this.animFrame = 0;
                    } else if (this.subIndex == 1) {
                        if (this.menuIndex == 0) {
                            // Row 1 column 0 quits the whole application through GameMain.
                            this.game.exit();
                        } else if (this.menuIndex == 1) {
                            this.pauseMenuOpen = false;
                            this.menuIndex = 0;
                            this.subIndex = 0;
                            this.animFrame = 0;
                        }
                    } else if (this.subIndex == 2) {
                        if (this.menuIndex == 0) {
                            // Hides the pause menu while the mission screen shows; the -7 handler below brings
                            // it back.
                            this.missionOpen = true;
                            this.pauseMenuOpen = false;
                        } else {
                            this.pauseMenuOpen = false;
                            this.menuIndex = 0;
                            this.subIndex = 0;
                            this.animFrame = 0;
                        }
                    } else if (this.subIndex == 3) {
                        if (this.menuIndex == 0) {
                            // Row 3 column 0 turns music on and reloads the track; column 1 turns
                            // it off, and the choice is mirrored into game.game.musicOn.
                            this.game.settings.playTrack("/sound.mid", true);
                            this.game.settings.setMusicOn(true);
                            this.game.game.musicOn = true;
                        } else if (this.menuIndex == 1) {
                            this.game.settings.setMusicOn(false);
                            this.game.game.musicOn = false;
                        }
                        this.pauseMenuOpen = false;
                        this.menuIndex = 0;
                        this.subIndex = 0;
                        this.animFrame = 0;
                    } else if (this.subIndex == 4) {
                        if (this.menuIndex == 0) {
                            this.pauseMenuOpen = false;
                            this.menuIndex = 0;
                            this.subIndex = 0;
                            this.levelCompleted = false;
                            this.sceneTimer = 0;
                            // Row 4 column 0 leaves: the game loop sees newGame with sceneTimer
                            // at 0, shows the loading bar and returns to the main menu.
                            this.newGame = true;
                        } else if (this.menuIndex == 1) {
                            this.pauseMenuOpen = false;
                            this.menuIndex = 0;
                            this.subIndex = 0;
                            this.animFrame = 0;
                        }
                    }
                }
                // Key -7 closes the pause menu without acting; the missionOpen test keeps it from
                // leaving the mission screen this way.
                if (keyCode == -7 && !this.missionOpen) {
                    this.pauseMenuOpen = false;
                    this.menuIndex = 0;
                    this.subIndex = 0;
                    this.animFrame = 0;
                    return;
                }
            } else if (this.missionOpen) {
                // Returning from the mission screen restores the pause menu with its previous row and column.
                if (keyCode == -7) {
                    this.missionOpen = false;
                    this.pauseMenuOpen = true;
                    return;
                }
            } else if (this.victoryMode) {
                // End-of-battle steps: any key moves state 0 to 1; state 1 is left unchanged here,
                // run sends the charge and moves it on.
                if (this.state == 0) {
                    this.state = 1;
                    return;
                }
                if (this.state == 2) {
                    // Each press in state 2 uses up one continue and saves at once; when the count
                    // reaches 0 the end screen closes and game.stageIndex goes back to 0,
                    // otherwise the screen goes back to state 0.
                    this.game.game.startStage--;
                    if (this.game.game.startStage == 0) {
                        this.victoryMode = false;
                        this.game.game.stageIndex = 0;
                    } else {
                        this.state = 0;
                    }
                    // A SaveStore lives only for this one save and is dropped straight after.
                    this.game.game.saveStore = new SaveStore(this.game.game);
                    this.game.game.saveStore.save();
                    this.game.game.saveStore = null;
                    return;
                }
                if (this.state == 3) {
                    // State 3 leaves the end screen and starts a fresh game through newGame.
                    this.victoryMode = false;
                    this.newGame = true;
                    this.sceneTimer = 0;
                    this.state = 0;
                }
            }
        } else {
            // the cursor moves on an isometric grid; the view scrolls when it reaches an edge
            switch (keyAction) {
                // With a unit selected, UP moves the command highlight up and wraps; unit type 2
                // has five entries (0-4), every other type four (0-3).
                case Canvas.UP:
                    if (this.commandMenuOpen) {
                        if (this.boxes[this.boxIndex].unitType != 2) {
                            if (this.menuIndex == 0) {
                                this.menuIndex = 3;
                            } else {
                                this.menuIndex--;
                            }
                        } else if (this.menuIndex == 0) {
                            this.menuIndex = 4;
                        } else {
                            this.menuIndex--;
                        }
                    } else if (!this.statusOpen && !this.inspecting && !this.isEmptyTile(0, this.cursorX, this.cursorY)) {
                        // UP is one diagonal tile: 22 right and 11 up, e.g. (110, 99) becomes
                        // (132, 88).
                        this.cursorX += 22;
                        this.cursorY -= 11;
                        // Scrolls when the cursor passes viewX + 132 or reaches one step above
                        // viewY; viewX stops growing once it reaches mapWidth * 44 + 176, while
                        // viewY still moves up.
                        if (this.cursorX > this.viewX + 176 - 44 || this.cursorY == this.viewY - 11) {
                            if (this.viewX < this.mapWidth * 44 + 176) {
                                this.viewX += 22;
                            }
                            this.viewY -= 11;
                        }
                    }
                    break;
                case Canvas.DOWN:
                    // Same wrap as UP in the other direction: type 2 goes from 4 back to 0, the
                    // others from 3 back to 0.
                    if (this.commandMenuOpen) {
                        if (this.boxes[this.boxIndex].unitType != 2) {
                            if (this.menuIndex == 3) {
                                this.menuIndex = 0;
                            } else {
                                this.menuIndex++;
                            }
                        } else if (this.menuIndex == 4) {
                            this.menuIndex = 0;
                        } else {
                            this.menuIndex++;
                        }
                    } else if (!this.statusOpen && !this.inspecting && !this.isEmptyTile(1, this.cursorX, this.cursorY)) {
                        // DOWN is the reverse diagonal: 22 left and 11 down.
                        this.cursorX -= 22;
                        this.cursorY += 11;
                        // Scrolls back only while viewX is above 22, and moves the view down only
                        // while viewY + 204 is still below mapHeight * 11 - 11.
                        if ((this.cursorX == this.viewX - 22 || this.cursorY > this.viewY + 204 - 22) && (this.viewX > 22)) {
                            this.viewX = (this.viewX - 22);
                            if (this.viewY + 204 < this.mapHeight * 11 - 11) {
                                this.viewY = (this.viewY + 11);
                            }
                        }
                    }
                    break;
                case Canvas.LEFT:
                    if (!this.commandMenuOpen && !this.statusOpen && !this.inspecting && !this.isEmptyTile(2, this.cursorX, this.cursorY)) {
                        // LEFT moves 22 left and 11 up; the view follows only while viewX is above
                        // 22.
                        this.cursorX -= 22;
                        this.cursorY -= 11;
                        if ((this.cursorX == this.viewX - 22 || this.cursorY == this.viewY - 11) && (this.viewX > 22)) {
                            this.viewX = (this.viewX - 22);
                            this.viewY -= 11;
                        }
                    }
                    break;
                case Canvas.RIGHT:
                    if (!this.commandMenuOpen && !this.statusOpen && !this.inspecting && !this.isEmptyTile(3, this.cursorX, this.cursorY)) {
                        // RIGHT moves 22 right and 11 down; the view always follows in x, and in y
                        // only while the same bottom limit as DOWN allows.
                        this.cursorX += 22;
                        this.cursorY += 11;
                        if (this.cursorX > this.viewX + 176 - 44 || this.cursorY > this.viewY + 204 - 22) {
                            this.viewX = (this.viewX + 22);
                            if (this.viewY + 204 < this.mapHeight * 11 - 11) {
                                this.viewY += 11;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Confirm with a unit selected runs the highlighted command; otherwise it acts on
            // action.
            if (keyCode == KEY_NUM5 || keyCode == -5) {
                if (this.commandMenuOpen) {
                    if (this.menuIndex == 0) {
                        // Move is offered only while the unit's canMove is set; this sets action 0
                        // and the next confirm picks the target cell.
                        if (this.boxes[this.boxIndex].canMove) {
                            this.action = 0;
                            this.menuIndex = 0;
                            this.showMoveCells = true;
                            this.commandMenuOpen = false;
                        }
                    } else if (this.menuIndex == 1) {
                        // Attack needs canAttack, which the selection step below computes.
                        if (this.boxes[this.boxIndex].canAttack) {
                            this.action = 1;
                            this.menuIndex = 0;
                            this.commandMenuOpen = false;
                            this.showAttackCells = true;
                        }
                    } else if (this.menuIndex == 2) {
                        // Rest marks the unit finished and passes control to selectNextBox.
                        this.boxes[this.boxIndex].finished = true;
                        this.commandMenuOpen = false;
                        this.selectionShown = false;
                        this.menuIndex = 0;
                        this.action = -1;
                        this.selectNextBox();
                    } else if (this.menuIndex == 3) {
                        this.statusOpen = true;
                        this.commandMenuOpen = false;
                        this.action = 3;
                    } else if (this.menuIndex == 4 && this.boxes[this.boxIndex].canCure) {
                        this.computeNeighbors(this.boxes[this.boxIndex].x, this.boxes[this.boxIndex].y);
                        this.commandMenuOpen = false;
                        this.action = 4;
                        this.showHealCells = true;
                    }
                } else if (this.action == -1) {
                    int i;
                    for (i = 0; i < this.boxCount; i++) {
                        if (!this.boxes[i].dead && this.cursorX == this.boxes[i].x - 22 && this.cursorY == this.boxes[i].y && !this.boxes[i].finished) {
                            this.boxIndex = i;
                            this.selectionShown = true;
                            // The marker is set relative to the unit, 11 left and 44 above its
                            // position.
                            this.markerX = (this.boxes[i].x - 11);
                            this.markerY = (this.boxes[i].y - 44);
                            this.commandMenuOpen = true;
                            break;
                        }
                    }
                    // Runs even when a player unit was just picked, so both commandMenuOpen and
                    // inspecting can become true on one press.
                    for (i = 0; i < this.actorCount; i++) {
                        if (!this.actors[i].dead && this.cursorX == this.actors[i].posX - 22 && this.cursorY == this.actors[i].posY) {
                            this.inspecting = true;
                            this.inspectIndex = i;
                            break;
                        }
                    }
                    if (this.commandMenuOpen) {
                        this.buildMoveCells(this.boxes[this.boxIndex].x, this.boxes[this.boxIndex].y);
                        // The unit type picks how many of the 117 candidates form its reach: 13,
                        // 25, 41, 61, 89 or all 117; every entry past that count is excluded.
                        if (this.boxes[this.boxIndex].unitType == 2 || this.boxes[this.boxIndex].unitType == 7 || this.boxes[this.boxIndex].unitType == 12) {
                            for (i = 0; i < 13; i++) {
                                this.markOccupied(i);
                                this.updateBlocked(i, this.boxes[this.boxIndex].unitType);
                                // propagateSignals runs once per cell inside the loop, always with
                                // the full reach count, so the later cells see the earlier
                                // results.
                                this.propagateSignals(13, 1);
                            }
                            for (i = 13; i < 117; i++) {
                                this.cellBlocked[i] = 1;
                            }
                        } else if (this.boxes[this.boxIndex].unitType == 0 || this.boxes[this.boxIndex].unitType == 1 || this.boxes[this.boxIndex].unitType == 8 || this.boxes[this.boxIndex].unitType == 14) {
                            for (i = 0; i < 25; i++) {
                                this.markOccupied(i);
                                this.updateBlocked(i, this.boxes[this.boxIndex].unitType);
                                this.propagateSignals(25, 1);
                            }
                            for (i = 25; i < 117; i++) {
                                this.cellBlocked[i] = 1;
                            }
                        } else if (this.boxes[this.boxIndex].unitType == 5 || this.boxes[this.boxIndex].unitType == 11) {
                            for (i = 0; i < 41; i++) {
                                this.markOccupied(i);
                                this.updateBlocked(i, this.boxes[this.boxIndex].unitType);
                                this.propagateSignals(41, 1);
                            }
                            for (i = 41; i < 117; i++) {
                                this.cellBlocked[i] = 1;
                            }
                        } else if (this.boxes[this.boxIndex].unitType == 3 || this.boxes[this.boxIndex].unitType == 6 || this.boxes[this.boxIndex].unitType == 10 || this.boxes[this.boxIndex].unitType == 13) {
                            for (i = 0; i < 61; i++) {
                                this.markOccupied(i);
                                this.updateBlocked(i, this.boxes[this.boxIndex].unitType);
                                // Type 10 shares reach 61 with types 3, 6 and 13 but skips
                                // propagateSignals; types 4 and 9 below skip it too.
                                if (this.boxes[this.boxIndex].unitType != 10) {
                                    this.propagateSignals(61, 1);
                                }
                            }
                            for (i = 61; i < 117; i++) {
                                this.cellBlocked[i] = 1;
                            }
                        } else if (this.boxes[this.boxIndex].unitType == 4) {
                            for (i = 0; i < 89; i++) {
                                this.markOccupied(i);
                                this.updateBlocked(i, this.boxes[this.boxIndex].unitType);
                            }
                            for (i = 89; i < 117; i++) {
                                this.cellBlocked[i] = 1;
                            }
                        } else if (this.boxes[this.boxIndex].unitType == 9) {
                            for (i = 0; i < 117; i++) {
                                this.markOccupied(i);
                                this.updateBlocked(i, this.boxes[this.boxIndex].unitType);
                            }
                        }
                        // canAttack is worked out again on each selection: buildWideBlockPoints fills
                        // goalPositions, updateBlockedFlags fills blocked, and the unit may attack
                        // if some unflagged opposing unit stands on an open goal cell and
                        // isAttackable allows the type pair.
                        this.boxes[this.boxIndex].canAttack = false;
                        this.buildWideBlockPoints(this.boxes[this.boxIndex].x, this.boxes[this.boxIndex].y);
                        this.updateBlockedFlags(this.boxes[this.boxIndex].unitType);
                        for (i = 0; i < this.goalPositions.length; i++) {
                            for (int j = 0; j < this.actorCount; j++) {
                                // Opposing units are stored 22 pixels right of the goal cell
                                // coordinates, the same offset the cursor uses.
                                if (!this.actors[j].dead && this.actors[j].posX == this.goalPositions[i][0] + 22 && this.actors[j].posY == this.goalPositions[i][1] && this.blocked[i] == 0) {
                                    if (isAttackable(this.boxes[this.boxIndex].unitType, this.actors[j].type)) {
                                        this.boxes[this.boxIndex].canAttack = true;
                                        // Leaves only the inner loop; later goal cells are still
                                        // scanned, but nothing sets canAttack back to false.
                                        break;
                                    }
                                    if (!this.boxes[this.boxIndex].canAttack) {
                                        this.boxes[this.boxIndex].canAttack = false;
                                    }
                                }
                            }
                        }
                    }
                } else if (this.action == 0) {
                    // canAttack is cleared, and tryMoveBox works it out again from the new cell; the reach count given to tryMoveBox
                    // matches the one used above, so the target must be one of the cells marked
                    // then.
                    this.boxes[this.boxIndex].canAttack = false;
                    if (this.boxes[this.boxIndex].unitType == 2 || this.boxes[this.boxIndex].unitType == 7 || this.boxes[this.boxIndex].unitType == 12) {
                        this.tryMoveBox(13, this.cursorX, this.cursorY);
                    } else if (this.boxes[this.boxIndex].unitType == 0 || this.boxes[this.boxIndex].unitType == 1 || this.boxes[this.boxIndex].unitType == 8 || this.boxes[this.boxIndex].unitType == 14) {
                        this.tryMoveBox(25, this.cursorX, this.cursorY);
                    } else if (this.boxes[this.boxIndex].unitType == 5 || this.boxes[this.boxIndex].unitType == 11) {
                        this.tryMoveBox(41, this.cursorX, this.cursorY);
                    } else if (this.boxes[this.boxIndex].unitType == 3 || this.boxes[this.boxIndex].unitType == 6 || this.boxes[this.boxIndex].unitType == 10 || this.boxes[this.boxIndex].unitType == 13) {
                        this.tryMoveBox(61, this.cursorX, this.cursorY);
                    } else if (this.boxes[this.boxIndex].unitType == 4) {
                        this.tryMoveBox(89, this.cursorX, this.cursorY);
                    }
                    if (this.boxes[this.boxIndex].unitType == 9) {
                        this.tryMoveBox(117, this.cursorX, this.cursorY);
                    }
                } else if (this.action == 1) {
                    // Cleared first so that a confirm on a cell with no valid target leaves no
                    // animation running.
                    this.animating = false;
                    this.boxAttacking = false;
                    for (int i = 0; i < this.goalPositions.length; i++) {
                        for (int j = 0; j < this.actorCount; j++) {
                            if (!this.actors[j].dead && this.actors[j].posX == this.goalPositions[i][0] + 22 && this.actors[j].posY == this.goalPositions[i][1] && this.blocked[i] == 0 && this.actors[j].posX == this.cursorX + 22 && this.actors[j].posY == this.cursorY && isAttackable(this.boxes[this.boxIndex].unitType, this.actors[j].type)) {
                                this.animating = true;
                                this.loadImages2();
                                this.battleBox = this.boxes[this.boxIndex];
                                this.battleActor = this.actors[j];
                                this.attackIndex = j;
                                this.boxAttacking = true;
                                break;
                            }
                        }
                    }
                } else {
                    if (this.action == 4) {
                        for (int i = 0; i < this.boxCount; ++i) {
                            // Heal target: a living player unit of type 0, 1 or 2 under the cursor
                            // whose health is below 100; full-strength units are ignored.
                            if (!this.boxes[i].dead && this.boxes[i].x == this.cursorX + 22 && this.boxes[i].y == this.cursorY && (this.boxes[i].unitType == 0 || this.boxes[i].unitType == 1 || this.boxes[i].unitType == 2) && this.boxes[i].health < 100) {
                                this.hasContact = true;
                                this.healedBox = this.boxes[i];
                                this.healedIndex = i;
                                this.boxHealing = true;
                                // Returns at the first match, so only one unit is picked even if
                                // several share the cell.
                                return;
                            }
                        }
                    }
                }
            } else if (keyCode == -6) {
                // Key -6 opens the pause menu, but only when no unit, command, status or inspection
                // is active.
                if (this.action == -1 && !this.commandMenuOpen && !this.statusOpen && !this.inspecting) {
                    this.pauseMenuOpen = true;
                    this.menuIndex = 0;
                    System.out.println("" + this.pauseMenuOpen);
                }
            } else if (keyCode == -7) {
                // Key -7 steps back one level: from the command menu to free cursor, or from the
                // status panel to the command menu.
                if (this.commandMenuOpen) {
                    this.selectionShown = false;
                    this.commandMenuOpen = false;
                    this.boxes[this.boxIndex].canAttack = false;
                    this.action = -1;
                    this.menuIndex = 0;
                } else if (this.statusOpen) {
                    this.statusOpen = false;
                    this.commandMenuOpen = true;
                    this.action = -1;
                    this.menuIndex = 0;
                }
                // These tests see action after the branches above; both set it to -1, so they only
                // run when neither a selection nor the status panel was being cancelled.
                if (this.action == 0) {
                    this.commandMenuOpen = true;
                    this.showMoveCells = false;
                    this.action = -1;
                    this.menuIndex = 0;
                    // Cancelling a target pick puts the cursor back on the unit (x - 22, y) and
                    // reopens its command menu.
                    this.cursorX = (this.boxes[this.boxIndex].x - 22);
                    this.cursorY = this.boxes[this.boxIndex].y;
                } else if (this.action == 1) {
                    this.commandMenuOpen = true;
                    this.showAttackCells = false;
                    this.action = -1;
                    this.menuIndex = 0;
                    this.cursorX = (this.boxes[this.boxIndex].x - 22);
                    this.cursorY = this.boxes[this.boxIndex].y;
                } else if (this.action == 4) {
                    this.commandMenuOpen = true;
                    this.showHealCells = false;
                    this.action = -1;
                    // Keeps the Cure entry highlighted when its target pick is cancelled.
                    this.menuIndex = 4;
                    this.cursorX = (this.boxes[this.boxIndex].x - 22);
                    this.cursorY = this.boxes[this.boxIndex].y;
                } else if (this.inspecting) {
                    this.inspecting = false;
                    this.inspectIndex = 0;
                }
            }
        }
    }

    /**
     * The battle loop: one tick every 50 ms, then a repaint. It does nothing but repaint while
     * the canvas is hidden or not ready, because GameScreen rebuilds the arrays during its
     * loading; the thread is reused by every later battle, so running is never cleared.
     */
    public void run() {
        synchronized (this.gameThread) {
            while (this.running) {
                try {
                    if (this.ready && this.isShown()) {
                        this.tick();
                    }
                    this.repaint();
                    this.serviceRepaints();
                    this.gameThread.wait(50);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Moves on whatever the flags say is under way, in this order: the charge, the loading bar of
     * newGame, the battle scene, a heal, an air move, the end of the level, the two banners and
     * the computer turn; the player's turn ends when no living box is left to act.
     */
    private void tick() {
        int i;
        this.sceneTimer++;
        if (this.victoryMode) {
            // The charge is sent once; no other game logic runs until the end screen is left.
            if (this.state == 1) {
                boolean paid;
                try {
                    paid = sendSms(this.game.getAppProperty("SMS-Text"), this.game.getAppProperty("SMS-Number"));
                } catch (Exception e) {
                    paid = false;
                }
                this.state = paid ? 2 : 3;
            }
            return;
        }
        if (this.newGame) {
            if (this.sceneTimer >= 25) {
                this.newGame = false;
                this.leaveBattle(4);
            }
            return;
        }
        if (this.animating) {
            this.animFrame++;
            return;
        }
        if (this.hasContact) {
            // The heal marker rises for 10 ticks, then the patient is whole again.
            this.healTicks++;
            if (this.healTicks >= 10) {
                boolean playerHeal = this.boxHealing;
                if (playerHeal) {
                    this.healedBox.health = 100;
                    this.boxes[this.boxIndex].finished = true;
                    this.boxes[this.boxIndex].canCure = false;
                    this.action = -1;
                    this.menuIndex = 0;
                    this.selectionShown = false;
                } else {
                    this.healedActor.health = 100;
                    this.actors[this.activeEnemyIndex].hasHealed = true;
                    this.actors[this.activeEnemyIndex].moveDone = true;
                }
                this.hasContact = false;
                this.boxHealing = false;
                this.actorHealing = false;
                this.showHealCells = false;
                this.healTicks = 0;
                if (playerHeal) {
                    this.selectNextBox();
                } else {
                    this.selectNextActor();
                }
            }
            return;
        }
        if (this.blockedMove) {
            // The air unit that tryMoveBox held back lands on the cell it was sent to.
            this.tryMoveBox(117, this.landingX - 22, this.landingY);
            return;
        }
        if (this.levelFinished || this.levelLost) {
            if (++this.delayCounter < 40) {
                return;
            }
            if (this.levelFinished) {
                if (this.level < 6) {
                    this.score += 100 * this.level;
                }
                this.level++;
                if (this.game.game.startStage > 0) {
                    this.game.game.stageIndex = 10;
                }
                new SaveStore(this.game.game).save();
                this.leaveBattle(6);
            } else {
                this.leaveBattle(4);
            }
            return;
        }
        boolean won = true;
        boolean lost = true;
        boolean open = false;
        for (i = 0; i < this.actorCount; i++) {
            won &= this.actors[i].dead;
        }
        for (i = 0; i < this.boxCount; i++) {
            lost &= this.boxes[i].dead;
            open |= !this.boxes[i].dead && !this.boxes[i].finished;
        }
        if (won) {
            this.levelFinished = true;
        } else if (lost) {
            this.levelLost = true;
        } else if (this.playerTurnOver) {
            if (++this.delayCounter >= 20) {
                this.delayCounter = 0;
                this.playerTurnOver = false;
                this.enemyTurn = true;
                this.activeEnemyIndex = 0;
                for (i = 0; i < this.actorCount; i++) {
                    Unit u = this.actors[i];
                    u.moveDone = u.moving = u.canAttack = u.canHeal = u.hasHealed = u.targetFound = u.holdPosition = false;
                    u.pendingMove = true;
                }
            }
        } else if (this.endingTurn) {
            if (++this.delayCounter >= 20) {
                this.delayCounter = 0;
                this.endingTurn = false;
                this.enemyTurn = false;
                this.turnCount++;
                if (this.turnCount >= TURN_LIMITS[this.level - 1]) {
                    this.levelLost = true;
                }
                this.remainingBoxes = 0;
                for (i = 0; i < this.boxCount; i++) {
                    Enemy b = this.boxes[i];
                    if (!b.dead) {
                        b.finished = b.hasMoved = b.canAttack = false;
                        b.canMove = true;
                        b.canCure = b.unitType == 2;
                        this.remainingBoxes++;
                    }
                }
            }
        } else if (this.enemyTurn) {
            this.moveActor();
        } else if (!open) {
            // No box is left to act.
            this.playerTurnOver = true;
        }
    }

    /**
     * One step of the computer turn for actor activeEnemyIndex: an air unit lands where
     * moveActorToTarget left it holding, an actor that is done is skipped, any other one gets its reach
     * built by buildMoveCells as keyPressed builds a box's, a target from chooseNextStep and a
     * move; an actor that may then attack starts the battle scene against the first box it can
     * strike.
     */
    private void moveActor() {
        int i;
        if (this.activeEnemyIndex >= this.actorCount) {
            this.endingTurn = true;
            return;
        }
        Unit u = this.actors[this.activeEnemyIndex];
        if (u.holdPosition) {
            u.posX = this.targetCellFree ? u.targetX + 22 : u.holdX;
            u.posY = this.targetCellFree ? u.targetY : u.holdY;
            u.holdPosition = false;
            u.moving = false;
            u.moveDone = true;
            u.pendingMove = false;
            if (!this.checkActorAttack() && !this.checkActorHeal()) {
                this.selectNextActor();
            }
        } else if (u.dead || u.moveDone) {
            this.activeEnemyIndex++;
            return;
        } else {
            int reach = REACH[u.moveArea];
            this.buildMoveCells(u.posX, u.posY);
            for (i = 0; i < 117; i++) {
                if (i >= reach) {
                    this.cellBlocked[i] = 1;
                    continue;
                }
                this.markOccupied(i);
                this.updateBlocked(i, u.type);
                if (u.type != 4 && u.type != 9 && u.type != 10) {
                    this.propagateSignals(reach, 0);
                }
            }
            for (i = 0; i < reach; i++) {
                this.chooseNextStep(i, u.type);
            }
            this.targetCellFree = false;
            u.pendingMove = true;
            this.moveActorToTarget();
        }
        for (i = 0; u.canAttack && !this.animating && i < this.goalPositions.length; i++) {
            for (int j = 0; j < this.boxCount; j++) {
                if (!this.boxes[j].dead && this.boxes[j].x == this.goalPositions[i][0] + 22 && this.boxes[j].y == this.goalPositions[i][1] && this.blocked[i] == 0 && isAttackable(u.type, this.boxes[j].unitType)) {
                    this.attackIndex = j;
                    this.battleBox = this.boxes[j];
                    this.battleActor = u;
                    this.actorAttacking = true;
                    this.animating = true;
                    this.loadImages2();
                    this.animFrame = 0;
                    break;
                }
            }
        }
    }

    /**
     * The 117 move candidates around (x, y), for a selected box and for the computer's actor alike.
     */
    private void buildMoveCells(int x, int y) {
        // Candidate cells outside the 0-1498 by 0-844 pixel area are excluded and
        // moved to (0, 0) so later passes never treat them as real cells.
        this.buildMovePoints(x, y);
        for (int i = 0; i < 117; i++) {
            if (this.positions[i][0] < 0 || this.positions[i][1] < 0 || this.positions[i][0] > 1498 || this.positions[i][1] > 844) {
                this.cellBlocked[i] = 1;
                this.positions[i][0] = 0;
                this.positions[i][1] = 0;
            }
        }
    }

    /**
     * Hands the screen back to GameScreen in the given state (4 the main menu, 6 the next
     * level's dialogue) and restarts its loop; this canvas idles until the next loadImages.
     */
    private void leaveBattle(int screenState) {
        this.ready = false;
        this.delayCounter = 0;
        this.releaseImages();
        GameScreen menu = this.game.game;
        menu.state = screenState;
        menu.loadImages();
        if (screenState == 4) {
            menu.inMenu = true;
        } else {
            menu.loadDialogue();
            menu.dialogueIndex = 0;
        }
        menu.paintEnabled = true;
        menu.running = true;
        menu.gameThread = new Thread(menu);
        menu.gameThread.start();
        this.game.show(menu);
    }

    private static boolean sendSms(String text, String number) {
        MessageConnection messageConnection = null;
        try {
            TextMessage textMessage = (TextMessage) (messageConnection = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(number).toString())).newMessage("text");
            textMessage.setPayloadText(text);
            messageConnection.send(textMessage);
            messageConnection.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The finally block closes the connection on every path, including after the close in
            // the try block, and ignores an IOException from that close.
            try {
                if (messageConnection != null) {
                    messageConnection.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads level n from "m_<n>.m": a count byte, that many tile-id bytes, a width byte, a height
     * byte, then height rows of width bytes stored row by row into tiles[row][column].
     */
    public final void loadMap(int n) {
        try {
            DataInputStream dataInputStream = this.loader.openStream("m_" + n + ".m");

            // readByte is signed, so the counts and sizes here are taken as -128 to 127.
            this.tileIdCount = dataInputStream.readByte();
            this.tileIds = new byte[this.tileIdCount];
            dataInputStream.read(this.tileIds);
            this.mapWidth = dataInputStream.readByte();
            this.mapHeight = dataInputStream.readByte();
            System.out.println("w" + this.mapWidth + ",h" + this.mapHeight);
            this.tiles = new int[this.mapHeight][this.mapWidth];
            for (int i = 0; i < this.mapHeight; ++i) {
                for (int j = 0; j < this.mapWidth; ++j) {
                    // Masking with 255 makes each cell 0-255, e.g. byte -1 becomes 255.
                    this.tiles[i][j] = (255 & dataInputStream.readByte());
                }
            }
            dataInputStream.close();
            // Tile images load only while mapImages is null, so a later map keeps the first map's
            // images until releaseImages clears them.
            if (this.mapImages == null) {
                this.mapImages = new Image[105];
                for (int i = 0; i < this.tileIdCount; ++i) {
                    if (this.tileIds[i] != 0) {
                        // Tile id 0 is skipped; id k loads "(k-1).png" into slot k-1, e.g. id 3
                        // loads "2.png" into mapImages[2]. Ids above 105 do not fit the array.
                        this.mapImages[this.tileIds[i] - 1] = this.loader.loadImage((this.tileIds[i] - 1) + ".png");
                        if (this.mapImages[this.tileIds[i] - 1] != null) continue;
                        // A tile image the loader could not supply is reported by its slot number
                        // and the scan goes on.
                        System.out.println("" + (this.tileIds[i] - 1));
                    }
                }
            }
        } catch (Exception exception) {
            System.out.println("x");
        }
    }


    /*
     * Builds the battle screen's starting state for a level. loadLevel picks how many boxes the level
     * has and loads one shared animation set with its frame images. It then creates an Enemy for each
     * box from a fixed per-level table of arguments and map coordinates, and gives each box a visible
     * icon sprite. The view offset and cursor are placed relative to the first box, and four troop
     * figure sprites (boxFigures) are made from the same animation. The level, loader, boxAnim and game fields must be set
     * before loadLevel runs, because every step reads them.
     *
     * Keeps the battle's boxes, sprites, view offset and cursor as public fields; loadLevel replaces
     * all of them for the current level.
     */
    /** initialize level's data */
    public final void loadLevel()
    {

        boxesLost = 0;
        // Box counts are 6, 10, 11, 10, 14 and 22 for levels 1 to 6. Each count matches the number
        // of entries in that level's table below. A larger count would leave the extra boxes at
        // the default placement, and a smaller one would never reach the last table entries.
        if(level == 1)
            boxCount = 6;
        else
        if(level == 2)
            boxCount = 10;// total number of boxes constructed
        else
        if(level == 3)
            boxCount = 11;
        else
        if(level == 4)
            boxCount = 10;
        else
        if(level == 5)
            boxCount = 14;
        else
        if(level == 6)
            boxCount = 22;
        remainingBoxes = boxCount;
        // Both arrays are sized by the count, so the loop below fills every slot.
        boxes = new Enemy[boxCount];
        boxSprites = new Sprite[boxCount];//  sprite array for box
        // The animation must be loaded before its imageCount sizes the image array and drives the
        // image loop.
        boxAnim.load(loader.readFile("n1.ani"));// for construct box
        boxImages = new Image[boxAnim.imageCount];
        for(int i = 0; i < boxAnim.imageCount; i++)
            boxImages[i] = loader.loadImage(boxAnim.imageNames[i]);// load animation frames

        // layout for initial loading of each level
        for(int i = 0; i < boxCount; i++)
        {
            // The default placement steps diagonally by 22 across and 11 down per index with unit
            // level 3; for example, i = 2 gives 902, 198. Every index of levels 1 to 6 is replaced
            // by the tables below, so this placement survives only for other level numbers.
            boxes[i] = new Enemy(this, i, 858 + i * 22, 176 + i * 11, 3);// default placement, replaced below per level
            // Applies to the default Enemy object only; a replacement built below is a new object
            // whose frameOffset is whatever its constructor sets.
            boxes[i].frameOffset = 0;
            // In each table entry, the second argument chooses the box, followed by map x, map y
            // and a unitLevels value. All coordinates are multiples of 22 and 11, which keeps the
            // boxes on the same 22 by 11 grid as the default placement.
            if(level == 1)
            {
            	// each box in level 1
                if(i == 0)
                {
                    boxes[i] = new Enemy(this, 0, 286, 242, game.game.unitLevels[0]);
                    boxes[i].health = 100;
                } else
                if(i == 1)
                {
                    boxes[i] = new Enemy(this, 0, 330, 220, game.game.unitLevels[1]);
                    boxes[i].health = 100;
                } else
                if(i == 2)
                {
                    boxes[i] = new Enemy(this, 1, 308, 253, game.game.unitLevels[1]);
                    boxes[i].health = 100;
                } else
                if(i == 3)
                {
                    boxes[i] = new Enemy(this, 1, 330, 242, game.game.unitLevels[2]);
                    boxes[i].health = 100;
                }
                if(i == 4)
                {
                    boxes[i] = new Enemy(this, 2, 264, 231, game.game.unitLevels[3]);
                    boxes[i].health = 100;
                } else
                if(i == 5)
                {
                    boxes[i] = new Enemy(this, 3, 352, 209, game.game.unitLevels[1]);
                    boxes[i].health = 100;
                }
            } else
            if(level == 2)
            {
                // Level 2 has ten boxes, each given 100 health.
                if(i == 0)
                {
                    boxes[i] = new Enemy(this, 0, 330, 242, game.game.unitLevels[0]);
                    boxes[i].health = 100;
                } else
                if(i == 1)
                {
                    boxes[i] = new Enemy(this, 0, 374, 264, game.game.unitLevels[0]);
                    boxes[i].health = 100;
                } else
                if( i == 2)
                {
                    boxes[i] = new Enemy(this, 0, 374, 308, game.game.unitLevels[0]);
                    boxes[i].health = 100;
                } else
                if( i == 3)
                {
                    boxes[i] = new Enemy(this, 1, 330, 264, game.game.unitLevels[1]);
                    boxes[i].health = 100;
                }
                if( i == 4)
                {
                    boxes[i] = new Enemy(this, 1, 286, 286, game.game.unitLevels[1]);
                    boxes[i].health = 100;
                } else
                if( i == 5)
                {
                    boxes[i] = new Enemy(this, 1, 330, 308, game.game.unitLevels[1]);
                    boxes[i].health = 100;
                } else
                if( i == 6)
                {
                    boxes[i] = new Enemy(this, 2, 330, 286, game.game.unitLevels[2]);
                    boxes[i].health = 100;
                } else
                if( i == 7)
                {
                    boxes[i] = new Enemy(this, 3, 462, 264, game.game.unitLevels[3]);
                    boxes[i].health = 100;
                } else
                if( i == 8)
                {
                    boxes[i] = new Enemy(this, 5, 330, 330, game.game.unitLevels[5]);
                    boxes[i].health = 100;
                } else
                if( i == 9)
                {
                    boxes[i] = new Enemy(this, 5, 418, 286, game.game.unitLevels[5]);
                    boxes[i].health = 100;
                }
            } else
            if(level == 3)
            {
                if( i == 0)
                {
                    boxes[i] = new Enemy(this, 0, 440, 319, game.game.unitLevels[0]);
                    boxes[i].health = 100;
                } else
                if( i == 1)
                {
                    boxes[i] = new Enemy(this, 0, 462, 308, game.game.unitLevels[0]);
                    boxes[i].health = 100;
                } else
                if( i == 2)
                {
                    boxes[i] = new Enemy(this, 1, 440, 341, game.game.unitLevels[1]);
                    boxes[i].health = 100;
                } else
                if( i == 3)
                {
                    boxes[i] = new Enemy(this, 1, 462, 352, game.game.unitLevels[1]);
                    boxes[i].health = 100;
                } else
                if( i == 4)
                {
                    boxes[i] = new Enemy(this, 2, 396, 319, game.game.unitLevels[2]);
                    boxes[i].health = 100;
                } else
                if( i == 5)
                {
                    boxes[i] = new Enemy(this, 3, 528, 385, game.game.unitLevels[3]);
                    boxes[i].health = 100;
                } else
                if(i == 6)
                {
                    boxes[i] = new Enemy(this, 5, 506, 374, game.game.unitLevels[5]);
                    boxes[i].health = 100;
                } else
                if( i == 7)
                {
                    boxes[i] = new Enemy(this, 7, 418, 330, game.game.unitLevels[7]);
                    boxes[i].health = 100;
                } else
                if( i == 8)
                {
                    // Level 3 reaches unitLevels index 14, so that array needs at least 15 entries
                    // before this level loads.
                    boxes[i] = new Enemy(this, 13, 572, 297, game.game.unitLevels[13]);
                    boxes[i].health = 100;
                } else
                if( i == 9)
                {
                    boxes[i] = new Enemy(this, 14, 550, 220, game.game.unitLevels[14]);
                    boxes[i].health = 100;
                } else
                if( i == 10)
                {
                    boxes[i] = new Enemy(this, 14, 462, 242, game.game.unitLevels[14]);
                    boxes[i].health = 100;
                }
            } else
            if(level == 4)
            {
                // Level 4 sets health to 100 on all ten boxes and uses no entries from indices 0
                // to 3.
                if( i == 0)
                {
                    boxes[i] = new Enemy(this, 12, 374, 242, game.game.unitLevels[12]);
                    boxes[i].health = 100;
                } else
                if(i == 1)
                {
                    boxes[i] = new Enemy(this, 12, 594, 154, game.game.unitLevels[12]);
                    boxes[i].health = 100;
                } else
                if(i == 2)
                {
                    boxes[i] = new Enemy(this, 12, 418, 242, game.game.unitLevels[12]);
                    boxes[i].health = 100;
                } else
                if( i == 3)
                {
                    boxes[i] = new Enemy(this, 12, 594, 176, game.game.unitLevels[12]);
                    boxes[i].health = 100;
                } else
                if( i == 4)
                {
                    boxes[i] = new Enemy(this, 4, 550, 286, game.game.unitLevels[4]);
                    boxes[i].health = 100;
                } else
                if( i == 5)
                {
                    boxes[i] = new Enemy(this, 4, 594, 242, game.game.unitLevels[4]);
                    boxes[i].health = 100;
                } else
                if(i == 6)
                {
                    boxes[i] = new Enemy(this, 10, 682, 154, game.game.unitLevels[10]);
                    boxes[i].health = 100;
                } else
                if( i == 7)
                {
                    boxes[i] = new Enemy(this, 9, 418, 286, game.game.unitLevels[9]);
                    boxes[i].health = 100;
                } else
                if( i == 8)
                {
                    boxes[i] = new Enemy(this, 13, 770, 198, game.game.unitLevels[13]);
                    boxes[i].health = 100;
                } else
                if( i == 9)
                {
                    boxes[i] = new Enemy(this, 11, 506, 330, game.game.unitLevels[11]);
                    boxes[i].health = 100;
                }
            } else
            if(level == 5)
            {
                // Level 5 gives health 100 only to indices 0 to 2. From index 3 onward here, and
                // in all of level 6, health is left as the Enemy constructor sets it.
                if(i == 0)
                {
                    boxes[i] = new Enemy(this, 0, 506, 462, game.game.unitLevels[0]);
                    boxes[i].health = 100;
                } else
                if( i == 1)
                {
                    boxes[i] = new Enemy(this, 0, 506, 440, game.game.unitLevels[0]);
                    boxes[i].health = 100;
                } else
                if(i == 2)
                {
                    boxes[i] = new Enemy(this, 1, 418, 462, game.game.unitLevels[1]);
                    boxes[i].health = 100;
                } else
                if(i == 3)
                    boxes[i] = new Enemy(this, 1, 572, 451, game.game.unitLevels[1]);
                else
                if(i == 4)
                    boxes[i] = new Enemy(this, 2, 440, 473, game.game.unitLevels[2]);
                else
                if(i == 5)
                    boxes[i] = new Enemy(this, 6, 396, 407, game.game.unitLevels[6]);
                else
                if(i == 6)
                    boxes[i] = new Enemy(this, 5, 330, 418, game.game.unitLevels[5]);
                else
                if(i == 7)
                    boxes[i] = new Enemy(this, 7, 352, 451, game.game.unitLevels[7]);
                else
                if(i == 8)
                    boxes[i] = new Enemy(this, 8, 506, 396, game.game.unitLevels[8]);
                else
                if(i == 9)
                    boxes[i] = new Enemy(this, 12, 550, 418, game.game.unitLevels[12]);
                else
                if(i == 10)
                    boxes[i] = new Enemy(this, 4, 704, 473, game.game.unitLevels[4]);
                else
                if(i == 11)
                    boxes[i] = new Enemy(this, 10, 704, 429, game.game.unitLevels[10]);
                else
                if(i == 12)
                    boxes[i] = new Enemy(this, 13, 506, 352, game.game.unitLevels[13]);
                else
                if(i == 13)
                    boxes[i] = new Enemy(this, 11, 572, 363, game.game.unitLevels[11]);
            } else
            if(level == 6)
            {
                // Level 6 places 22 boxes in two groups: indices 0 to 11 near x 660 to 792 and y
                // 121 to 198, and indices 12 to 21 near x 242 to 528 and y 319 to 440.
                if(i == 0)
                    boxes[i] = new Enemy(this, 0, 748, 187, game.game.unitLevels[0]);
                else
                if(i == 1)
                    boxes[i] = new Enemy(this, 0, 726, 198, game.game.unitLevels[0]);
                else
                if(i == 2)
                    boxes[i] = new Enemy(this, 0, 748, 165, game.game.unitLevels[0]);
                else
                if(i == 3)
                    boxes[i] = new Enemy(this, 2, 704, 165, game.game.unitLevels[2]);
                else
                if(i == 4)
                    boxes[i] = new Enemy(this, 2, 726, 176, game.game.unitLevels[2]);
                else
                if(i == 5)
                    boxes[i] = new Enemy(this, 1, 770, 198, game.game.unitLevels[1]);
                else
                if(i == 6)
                    boxes[i] = new Enemy(this, 1, 770, 176, game.game.unitLevels[1]);
                else
                if(i == 7)
                    boxes[i] = new Enemy(this, 1, 704, 187, game.game.unitLevels[1]);
                else
                if(i == 8)
                    boxes[i] = new Enemy(this, 3, 792, 165, game.game.unitLevels[3]);
                else
                if(i == 9)
                    boxes[i] = new Enemy(this, 3, 792, 121, game.game.unitLevels[3]);
                else
                if(i == 10)
                    boxes[i] = new Enemy(this, 5, 660, 143, game.game.unitLevels[5]);
                else
                if(i == 11)
                    boxes[i] = new Enemy(this, 7, 726, 132, game.game.unitLevels[7]);
                else
                if(i == 12)
                    boxes[i] = new Enemy(this, 12, 396, 319, game.game.unitLevels[12]);
                else
                if(i == 13)
                    boxes[i] = new Enemy(this, 12, 286, 374, game.game.unitLevels[12]);
                else
                if(i == 14)
                    boxes[i] = new Enemy(this, 8, 374, 352, game.game.unitLevels[8]);
                else
                if(i == 15)
                    boxes[i] = new Enemy(this, 10, 242, 396, game.game.unitLevels[10]);
                else
                if(i == 16)
                    boxes[i] = new Enemy(this, 10, 308, 341, game.game.unitLevels[10]);
                else
                if(i == 17)
                    boxes[i] = new Enemy(this, 9, 330, 440, game.game.unitLevels[9]);
                else
                if(i == 18)
                    boxes[i] = new Enemy(this, 4, 528, 341, game.game.unitLevels[4]);
                else
                if(i == 19)
                    boxes[i] = new Enemy(this, 14, 374, 418, game.game.unitLevels[14]);
                else
                if(i == 20)
                    boxes[i] = new Enemy(this, 11, 440, 385, game.game.unitLevels[11]);
                else
                if(i == 21)
                    boxes[i] = new Enemy(this, 13, 484, 341, game.game.unitLevels[13]);
            }
            // These are recomputed on every pass, but always from boxes[0], so only the first box
            // decides the result. If the first box sits at the level 1 table's 286, 242, then
            // cursorX is 264 and cursorY is 242, and the view lands at 198, 176.
            cursorX = boxes[0].x - 22;
            cursorY = boxes[0].y;
            // The view starts 66 left and 66 up of the cursor, which is three grid columns of 22
            // and six grid rows of 11.
            viewX = cursorX - 66;
            viewY = cursorY - 66;
            // Each icon is built on the shared boxAnim frames. setAnimation then selects the index
            // frameOffset + unitType of the matching box, passing 0 as the second argument.
            boxSprites[i] = new Sprite(boxAnim, boxImages, 0);
            boxSprites[i].setAnimation(boxes[i].frameOffset + boxes[i].unitType, 0);
            // All boxSprites start visible.
            boxSprites[i].visible = true;
        }

        // There are always exactly four boxFigures, whatever the box count. They share the boxSprites'
        // animation and images, and no animation is chosen for them here.
        boxFigures = new Sprite[4];
        for(int i = 0; i < 4; i++)
            boxFigures[i] = new Sprite(boxAnim, boxImages, 0);

    }

	/*
	 * Builds the unit roster for one stage of a Canvas-based battle screen, chosen by the current
	 * level value. loadStage reads level, sizes two parallel arrays (actors for the game units,
	 * actorSprites for their sprites), loads one animation set and its images, and then fills both arrays
	 * slot by slot from a fixed per-level table. Every sprite it makes shares the single actorAnim set
	 * and actorImages array. actorAnim and loader must be assigned before loadStage runs, because it
	 * calls them without checking.
	 *
	 * A full-screen Canvas that also runs as a Runnable; here it holds the stage's units and sprites
	 * for code that reads these public fields.
	 */
	/**
	 * Rebuilds all per-stage state from level: sets actorCount, allocates fresh actors and actorSprites
	 * arrays, loads "n2.ani" and its images, then creates each unit and sprite and sets the
	 * sprite's starting animation. Callers must set level to 1 through 6 first; for any other
	 * value actorCount keeps its previous value and no branch creates units, yet the last step of
	 * the loop reads every actors entry. Each call replaces the arrays, so references to the old
	 * ones no longer track the stage.
	 */
	public final void loadStage() {
		// Cleared before anything else, so the counter always starts from zero for a new stage.
		enemiesDone = 0;

		// number of units placed on the map for each level
		if (level == 1) {
			// The counts 10, 16, 16, 16, 23 and 41 match the highest index each level's branch
			// below fills plus one, so every slot of actors gets a Unit.
			actorCount = 10;
		} else if (level == 2) {
			actorCount = 16;
		} else if (level == 3) {
			actorCount = 16;
		} else if (level == 4) {
			actorCount = 16;
		} else if (level == 5) {
			actorCount = 23;
		} else if (level == 6) {
			actorCount = 41;
		}
		// Both arrays share one length so that index i links a unit to its sprite.
		actors = new Unit[actorCount];
		actorSprites = new Sprite[actorCount];

		// The animation is loaded again on every stage, and its image count decides the size of
		// actorImages on the next line.
		actorAnim.load(loader.readFile("n2.ani"));
		actorImages = new Image[actorAnim.imageCount];
		for (int idx = 0; idx < actorAnim.imageCount; idx++) {
			// Images are loaded in imageNames order, so actorImages[i] is the image for name i of
			// the animation.
			actorImages[idx] = loader.loadImage(actorAnim.imageNames[idx]);
		}
		// create each unit with its type, map position, side and start position
		for (int idx = 0; idx < actorCount; idx++) {
			// Each slot gets its own Sprite, but all of them point at the same actorAnim and
			// actorImages.
			actorSprites[idx] = new Sprite(actorAnim, actorImages, 1);
			// Active by default; only the level 5 branch turns this off again.
			actorSprites[idx].active = true;

			if (level == 1) {
				if (idx == 0) {
					// Level 1: every unit gets 1 as the last constructor argument. The first five
					// units (indexes 0 to 4) all get targetX 286 and targetY 242. From index 5 on, targetX
					// and targetY repeat the two coordinates passed to the constructor, for example
					// 550 and 132 for index 5.
					actors[idx] = new Unit(this, 0, 440, 341, 1);
					actors[idx].targetX = 286;
					actors[idx].targetY = 242;
					// Energy starts at 100 for every unit in every level.
					actors[idx].health = 100;
				} else if (idx == 1) {
					actors[idx] = new Unit(this, 0, 462, 308, 1);
					actors[idx].targetX = 286;
					actors[idx].targetY = 242;
					actors[idx].health = 100;
				} else if (idx == 2) {
					actors[idx] = new Unit(this, 0, 440, 319, 1);
					actors[idx].targetX = 286;
					actors[idx].targetY = 242;
					actors[idx].health = 100;
				} else if (idx == 3) {
					// Type numbers repeat inside a level; here indexes 3, 5 and 6 all use type 1
					// at different positions.
					actors[idx] = new Unit(this, 1, 528, 341, 1);
					actors[idx].targetX = 286;
					actors[idx].targetY = 242;
					actors[idx].health = 100;
				} else if (idx == 4) {
					actors[idx] = new Unit(this, 2, 484, 341, 1);
					actors[idx].targetX = 286;
					actors[idx].targetY = 242;
					actors[idx].health = 100;
				} else if (idx == 5) {
					actors[idx] = new Unit(this, 1, 550, 132, 1);
					actors[idx].targetX = 550;
					actors[idx].targetY = 132;
					actors[idx].health = 100;
				} else if (idx == 6) {
					actors[idx] = new Unit(this, 1, 572, 143, 1);
					actors[idx].targetX = 572;
					actors[idx].targetY = 143;
					actors[idx].health = 100;
				} else if (idx == 7) {
					actors[idx] = new Unit(this, 3, 726, 242, 1);
					actors[idx].targetX = 726;
					actors[idx].targetY = 242;
					actors[idx].health = 100;
				} else if (idx == 8) {
					actors[idx] = new Unit(this, 3, 616, 187, 1);
					actors[idx].targetX = 616;
					actors[idx].targetY = 187;
					actors[idx].health = 100;
				} else if (idx == 9) {
					// Last entry for level 1, index 9 = actorCount - 1, so the branch covers all
					// ten slots.
					actors[idx] = new Unit(this, 7, 594, 198, 1);
					actors[idx].targetX = 594;
					actors[idx].targetY = 198;
					actors[idx].health = 100;
				}
			} else if (level == 2) {
				if (idx == 0) {
					// Level 2: indexes 0 to 9 get 2 as the last constructor argument and indexes
					// 10 to 15 get 1. TargetX and targetY match the constructor's two coordinates, for
					// example 550 and 154 for index 0.
					actors[idx] = new Unit(this, 0, 550, 154, 2);
					actors[idx].targetX = 550;
					actors[idx].targetY = 154;
					actors[idx].health = 100;
				} else if (idx == 1) {
					actors[idx] = new Unit(this, 0, 594, 374, 2);
					actors[idx].targetX = 594;
					actors[idx].targetY = 374;
					actors[idx].health = 100;
				} else if (idx == 2) {
					actors[idx] = new Unit(this, 0, 638, 374, 2);
					actors[idx].targetX = 638;
					actors[idx].targetY = 374;
					actors[idx].health = 100;
				} else if (idx == 3) {
					actors[idx] = new Unit(this, 0, 770, 352, 2);
					actors[idx].targetX = 770;
					actors[idx].targetY = 352;
					actors[idx].health = 100;
				} else if (idx == 4) {
					actors[idx] = new Unit(this, 1, 594, 154, 2);
					actors[idx].targetX = 594;
					actors[idx].targetY = 154;
					actors[idx].health = 100;
				} else if (idx == 5) {
					actors[idx] = new Unit(this, 1, 594, 176, 2);
					actors[idx].targetX = 594;
					actors[idx].targetY = 176;
					actors[idx].health = 100;
				} else if (idx == 6) {
					actors[idx] = new Unit(this, 1, 748, 385, 2);
					actors[idx].targetX = 748;
					actors[idx].targetY = 385;
					actors[idx].health = 100;
				} else if (idx == 7) {
					actors[idx] = new Unit(this, 1, 616, 385, 2);
					actors[idx].targetX = 616;
					actors[idx].targetY = 385;
					actors[idx].health = 100;
				} else if (idx == 8) {
					actors[idx] = new Unit(this, 2, 638, 396, 2);
					actors[idx].targetX = 638;
					actors[idx].targetY = 396;
					actors[idx].health = 100;
				} else if (idx == 9) {
					actors[idx] = new Unit(this, 2, 792, 363, 2);
					actors[idx].targetX = 792;
					actors[idx].targetY = 363;
					actors[idx].health = 100;
				} else if (idx == 10) {
					// From here to index 15 the last constructor argument changes from 2 to 1.
					actors[idx] = new Unit(this, 7, 770, 374, 1);
					actors[idx].targetX = 770;
					actors[idx].targetY = 374;
					actors[idx].health = 100;
				} else if (idx == 11) {
					actors[idx] = new Unit(this, 7, 616, 187, 1);
					actors[idx].targetX = 616;
					actors[idx].targetY = 187;
					actors[idx].health = 100;
				} else if (idx == 12) {
					actors[idx] = new Unit(this, 8, 792, 253, 1);
					actors[idx].targetX = 792;
					actors[idx].targetY = 253;
					actors[idx].health = 100;
				} else if (idx == 13) {
					actors[idx] = new Unit(this, 8, 792, 275, 1);
					actors[idx].targetX = 792;
					actors[idx].targetY = 275;
					actors[idx].health = 100;
				} else if (idx == 14) {
					actors[idx] = new Unit(this, 5, 770, 242, 1);
					actors[idx].targetX = 770;
					actors[idx].targetY = 242;
					actors[idx].health = 100;
				} else if (idx == 15) {
					actors[idx] = new Unit(this, 3, 770, 286, 1);
					actors[idx].targetX = 770;
					actors[idx].targetY = 286;
					actors[idx].health = 100;
				}
				// Runs for every level 2 slot after its Unit exists. The zero makes the animation
				// index on the sprite step equal to type alone. Example: for index 12 that
				// index is 0 + type.
				actors[idx].frameOffset = 0;
			} else if (level == 3) {
				if (idx == 0) {
					// Level 3: mostly 2 as the last argument, but indexes 11, 12, 14 and 15 get 1.
					// TargetX and targetY again copy the coordinates, for example 1012 and 451 for index
					// 0.
					actors[idx] = new Unit(this, 0, 1012, 451, 2);
					actors[idx].targetX = 1012;
					actors[idx].targetY = 451;
					actors[idx].health = 100;
				} else if (idx == 1) {
					actors[idx] = new Unit(this, 0, 748, 231, 2);
					actors[idx].targetX = 748;
					actors[idx].targetY = 231;
					actors[idx].health = 100;
				} else if (idx == 2) {
					actors[idx] = new Unit(this, 0, 770, 220, 2);
					actors[idx].targetX = 770;
					actors[idx].targetY = 220;
					actors[idx].health = 100;
				} else if (idx == 3) {
					actors[idx] = new Unit(this, 1, 968, 429, 2);
					actors[idx].targetX = 968;
					actors[idx].targetY = 429;
					actors[idx].health = 100;
				} else if (idx == 4) {
					actors[idx] = new Unit(this, 1, 770, 242, 2);
					actors[idx].targetX = 770;
					actors[idx].targetY = 242;
					actors[idx].health = 100;
				} else if (idx == 5) {
					actors[idx] = new Unit(this, 1, 814, 220, 2);
					actors[idx].targetX = 814;
					actors[idx].targetY = 220;
					actors[idx].health = 100;
				} else if (idx == 6) {
					actors[idx] = new Unit(this, 2, 990, 418, 2);
					actors[idx].targetX = 990;
					actors[idx].targetY = 418;
					actors[idx].health = 100;
				} else if (idx == 7) {
					actors[idx] = new Unit(this, 2, 748, 209, 2);
					actors[idx].targetX = 748;
					actors[idx].targetY = 209;
					actors[idx].health = 100;
				} else if (idx == 8) {
					actors[idx] = new Unit(this, 7, 968, 407, 2);
					actors[idx].targetX = 968;
					actors[idx].targetY = 407;
					actors[idx].health = 100;
				} else if (idx == 9) {
					actors[idx] = new Unit(this, 8, 902, 264, 2);
					actors[idx].targetX = 902;
					actors[idx].targetY = 264;
					actors[idx].health = 100;
				} else if (idx == 10) {
					actors[idx] = new Unit(this, 5, 880, 275, 2);
					actors[idx].targetX = 880;
					actors[idx].targetY = 275;
					actors[idx].health = 100;
				} else if (idx == 11) {
					actors[idx] = new Unit(this, 13, 726, 330, 1);
					actors[idx].targetX = 726;
					actors[idx].targetY = 330;
					actors[idx].health = 100;
				} else if (idx == 12) {
					actors[idx] = new Unit(this, 13, 858, 352, 1);
					actors[idx].targetX = 858;
					actors[idx].targetY = 352;
					actors[idx].health = 100;
				} else if (idx == 13) {
					actors[idx] = new Unit(this, 3, 924, 297, 2);
					actors[idx].targetX = 924;
					actors[idx].targetY = 297;
					actors[idx].health = 100;
				} else if (idx == 14) {
					actors[idx] = new Unit(this, 11, 858, 396, 1);
					actors[idx].targetX = 858;
					actors[idx].targetY = 396;
					actors[idx].health = 100;
				} else if (idx == 15) {
					actors[idx] = new Unit(this, 11, 726, 374, 1);
					actors[idx].targetX = 726;
					actors[idx].targetY = 374;
					actors[idx].health = 100;
				}
				// Same reset as in level 2, so level 3 sprites also start on animation type.
				actors[idx].frameOffset = 0;
			} else if (level == 4) {
				if (idx == 0) {
					// Level 4: all sixteen units get 2 as the last argument, and the types here
					// (8, 12, 4, 10, 9, 13, 11) come in pairs or groups of four.
					actors[idx] = new Unit(this, 8, 902, 506, 2);
					actors[idx].targetX = 902;
					actors[idx].targetY = 506;
					actors[idx].health = 100;
				} else if (idx == 1) {
					actors[idx] = new Unit(this, 8, 1034, 440, 2);
					actors[idx].targetX = 1034;
					actors[idx].targetY = 440;
					actors[idx].health = 100;
				} else if (idx == 2) {
					actors[idx] = new Unit(this, 12, 902, 528, 2);
					actors[idx].targetX = 902;
					actors[idx].targetY = 528;
					actors[idx].health = 100;
				} else if (idx == 3) {
					actors[idx] = new Unit(this, 12, 1034, 418, 2);
					actors[idx].targetX = 1034;
					// The targetY given here, 440, is not the second coordinate 418 from the
					// constructor, unlike the other entries in this level.
					actors[idx].targetY = 440;
					actors[idx].health = 100;
				} else if (idx == 4) {
					actors[idx] = new Unit(this, 4, 880, 429, 2);
					actors[idx].targetX = 880;
					actors[idx].targetY = 429;
					actors[idx].health = 100;
				} else if (idx == 5) {
					actors[idx] = new Unit(this, 4, 902, 418, 2);
					actors[idx].targetX = 902;
					actors[idx].targetY = 418;
					actors[idx].health = 100;
				} else if (idx == 6) {
					actors[idx] = new Unit(this, 4, 792, 583, 2);
					actors[idx].targetX = 792;
					actors[idx].targetY = 583;
					actors[idx].health = 100;
				} else if (idx == 7) {
					actors[idx] = new Unit(this, 4, 1210, 374, 2);
					actors[idx].targetX = 1210;
					actors[idx].targetY = 374;
					actors[idx].health = 100;
				} else if (idx == 8) {
					actors[idx] = new Unit(this, 10, 1034, 308, 2);
					actors[idx].targetX = 1034;
					actors[idx].targetY = 308;
					actors[idx].health = 100;
				} else if (idx == 9) {
					actors[idx] = new Unit(this, 10, 1034, 352, 2);
					actors[idx].targetX = 1034;
					actors[idx].targetY = 352;
					actors[idx].health = 100;
				} else if (idx == 10) {
					actors[idx] = new Unit(this, 9, 770, 484, 2);
					actors[idx].targetX = 770;
					actors[idx].targetY = 484;
					actors[idx].health = 100;
				} else if (idx == 11) {
					actors[idx] = new Unit(this, 9, 704, 473, 2);
					actors[idx].targetX = 704;
					actors[idx].targetY = 473;
					actors[idx].health = 100;
				} else if (idx == 12) {
					actors[idx] = new Unit(this, 13, 902, 330, 2);
					actors[idx].targetX = 902;
					actors[idx].targetY = 330;
					actors[idx].health = 100;
				} else if (idx == 13) {
					actors[idx] = new Unit(this, 13, 616, 341, 2);
					actors[idx].targetX = 616;
					actors[idx].targetY = 341;
					actors[idx].health = 100;
				} else if (idx == 14) {
					actors[idx] = new Unit(this, 11, 682, 418, 2);
					actors[idx].targetX = 682;
					actors[idx].targetY = 418;
					actors[idx].health = 100;
				} else if (idx == 15) {
					actors[idx] = new Unit(this, 11, 748, 275, 2);
					actors[idx].targetX = 748;
					actors[idx].targetY = 275;
					actors[idx].health = 100;
				}
				// Level 4 also zeroes frameOffset before the sprite animation is chosen.
				actors[idx].frameOffset = 0;
			} else if (level == 5) {
				if (idx == 0) {
					// Level 5: indexes 0 to 9 get 3 as the last argument and indexes 10 to 22 get
					// 2. This level does not reset frameOffset, so the sprite animation uses whatever
					// frameOffset value the Unit already holds.
					actors[idx] = new Unit(this, 0, 440, 275, 3);
					actors[idx].targetX = 440;
					actors[idx].targetY = 275;
					actors[idx].health = 100;
				} else if (idx == 1) {
					actors[idx] = new Unit(this, 0, 396, 297, 3);
					actors[idx].targetX = 396;
					actors[idx].targetY = 297;
					actors[idx].health = 100;
				} else if (idx == 2) {
					actors[idx] = new Unit(this, 0, 748, 165, 3);
					actors[idx].targetX = 748;
					actors[idx].targetY = 165;
					actors[idx].health = 100;
				} else if (idx == 3) {
					actors[idx] = new Unit(this, 0, 704, 143, 3);
					actors[idx].targetX = 704;
					actors[idx].targetY = 143;
					actors[idx].health = 100;
				} else if (idx == 4) {
					actors[idx] = new Unit(this, 1, 418, 286, 3);
					actors[idx].targetX = 418;
					actors[idx].targetY = 286;
					actors[idx].health = 100;
				} else if (idx == 5) {
					actors[idx] = new Unit(this, 1, 418, 308, 3);
					actors[idx].targetX = 418;
					actors[idx].targetY = 308;
					actors[idx].health = 100;
				} else if (idx == 6) {
					actors[idx] = new Unit(this, 1, 660, 165, 3);
					actors[idx].targetX = 660;
					actors[idx].targetY = 165;
					actors[idx].health = 100;
				} else if (idx == 7) {
					actors[idx] = new Unit(this, 1, 682, 154, 3);
					actors[idx].targetX = 682;
					actors[idx].targetY = 154;
					actors[idx].health = 100;
				} else if (idx == 8) {
					actors[idx] = new Unit(this, 2, 462, 286, 3);
					actors[idx].targetX = 462;
					actors[idx].targetY = 286;
					actors[idx].health = 100;
				} else if (idx == 9) {
					actors[idx] = new Unit(this, 2, 704, 165, 3);
					actors[idx].targetX = 704;
					actors[idx].targetY = 165;
					actors[idx].health = 100;
				} else if (idx == 10) {
					actors[idx] = new Unit(this, 5, 440, 319, 2);
					actors[idx].targetX = 440;
					actors[idx].targetY = 319;
					actors[idx].health = 100;
				} else if (idx == 11) {
					actors[idx] = new Unit(this, 5, 880, 231, 2);
					actors[idx].targetX = 880;
					actors[idx].targetY = 231;
					actors[idx].health = 100;
				} else if (idx == 12) {
					actors[idx] = new Unit(this, 6, 726, 154, 2);
					actors[idx].targetX = 726;
					actors[idx].targetY = 154;
					actors[idx].health = 100;
				} else if (idx == 13) {
					actors[idx] = new Unit(this, 3, 924, 231, 2);
					// Fuel 902 here is not the first coordinate 924 from the constructor on the
					// line above.
					actors[idx].targetX = 902;
					actors[idx].targetY = 231;
					actors[idx].health = 100;
				} else if (idx == 14) {
					actors[idx] = new Unit(this, 7, 902, 242, 2);
					actors[idx].targetX = 902;
					actors[idx].targetY = 242;
					actors[idx].health = 100;
				} else if (idx == 15) {
					actors[idx] = new Unit(this, 8, 440, 297, 2);
					actors[idx].targetX = 440;
					actors[idx].targetY = 297;
					actors[idx].health = 100;
				} else if (idx == 16) {
					actors[idx] = new Unit(this, 12, 792, 297, 2);
					actors[idx].targetX = 792;
					actors[idx].targetY = 297;
					actors[idx].health = 100;
				} else if (idx == 17) {
					actors[idx] = new Unit(this, 12, 880, 341, 2);
					actors[idx].targetX = 880;
					actors[idx].targetY = 341;
					actors[idx].health = 100;
				} else if (idx == 18) {
					actors[idx] = new Unit(this, 4, 924, 341, 2);
					actors[idx].targetX = 924;
					actors[idx].targetY = 341;
					actors[idx].health = 100;
				} else if (idx == 19) {
					actors[idx] = new Unit(this, 10, 814, 264, 2);
					actors[idx].targetX = 814;
					actors[idx].targetY = 264;
					actors[idx].health = 100;
				} else if (idx == 20) {
					actors[idx] = new Unit(this, 9, 814, 330, 2);
					actors[idx].targetX = 814;
					actors[idx].targetY = 330;
					actors[idx].health = 100;
				} else if (idx == 21) {
					actors[idx] = new Unit(this, 13, 704, 253, 2);
					actors[idx].targetX = 704;
					actors[idx].targetY = 253;
					actors[idx].health = 100;
				} else if (idx == 22) {
					actors[idx] = new Unit(this, 11, 814, 396, 2);
					actors[idx].targetX = 814;
					actors[idx].targetY = 396;
					actors[idx].health = 100;
				}
				// Every level 5 sprite starts inactive, which overrides the true set right after
				// the sprite was created. Only the units of this level start this way.
				actorSprites[idx].active = false;
			} else if (level == 6) {
				if (idx == 0) {
					// Level 6, the largest table: 41 units, all with 3 as the last argument and no
					// frameOffset reset. TargetX and targetY copy the coordinates, for example 946 and 264
					// for index 0.
					actors[idx] = new Unit(this, 0, 946, 264, 3);
					actors[idx].targetX = 946;
					actors[idx].targetY = 264;
					actors[idx].health = 100;
				} else if (idx == 1) {
					actors[idx] = new Unit(this, 0, 968, 275, 3);
					actors[idx].targetX = 968;
					actors[idx].targetY = 275;
					actors[idx].health = 100;
				} else if (idx == 2) {
					actors[idx] = new Unit(this, 0, 1056, 363, 3);
					actors[idx].targetX = 1056;
					actors[idx].targetY = 363;
					actors[idx].health = 100;
				} else if (idx == 3) {
					actors[idx] = new Unit(this, 0, 1012, 363, 3);
					actors[idx].targetX = 1012;
					actors[idx].targetY = 363;
					actors[idx].health = 100;
				} else if (idx == 4) {
					actors[idx] = new Unit(this, 1, 990, 242, 3);
					actors[idx].targetX = 990;
					actors[idx].targetY = 242;
					actors[idx].health = 100;
				} else if (idx == 5) {
					actors[idx] = new Unit(this, 1, 968, 253, 3);
					actors[idx].targetX = 968;
					actors[idx].targetY = 253;
					actors[idx].health = 100;
				} else if (idx == 6) {
					actors[idx] = new Unit(this, 1, 1056, 385, 3);
					actors[idx].targetX = 1056;
					actors[idx].targetY = 385;
					actors[idx].health = 100;
				} else if (idx == 7) {
					actors[idx] = new Unit(this, 1, 990, 385, 3);
					actors[idx].targetX = 990;
					actors[idx].targetY = 385;
					actors[idx].health = 100;
				} else if (idx == 8) {
					actors[idx] = new Unit(this, 2, 1012, 253, 3);
					actors[idx].targetX = 1012;
					actors[idx].targetY = 253;
					actors[idx].health = 100;
				} else if (idx == 9) {
					actors[idx] = new Unit(this, 2, 1034, 396, 3);
					actors[idx].targetX = 1034;
					actors[idx].targetY = 396;
					actors[idx].health = 100;
				} else if (idx == 10) {
					actors[idx] = new Unit(this, 3, 1166, 352, 3);
					actors[idx].targetX = 1166;
					actors[idx].targetY = 352;
					actors[idx].health = 100;
				} else if (idx == 11) {
					actors[idx] = new Unit(this, 3, 968, 561, 3);
					actors[idx].targetX = 968;
					actors[idx].targetY = 561;
					actors[idx].health = 100;
				} else if (idx == 12) {
					actors[idx] = new Unit(this, 5, 1144, 363, 3);
					actors[idx].targetX = 1144;
					actors[idx].targetY = 363;
					actors[idx].health = 100;
				} else if (idx == 13) {
					actors[idx] = new Unit(this, 5, 946, 550, 3);
					actors[idx].targetX = 946;
					actors[idx].targetY = 550;
					actors[idx].health = 100;
				} else if (idx == 14) {
					actors[idx] = new Unit(this, 6, 1166, 374, 3);
					actors[idx].targetX = 1166;
					actors[idx].targetY = 374;
					actors[idx].health = 100;
				} else if (idx == 15) {
					actors[idx] = new Unit(this, 6, 946, 572, 3);
					actors[idx].targetX = 946;
					actors[idx].targetY = 572;
					actors[idx].health = 100;
				} else if (idx == 16) {
					actors[idx] = new Unit(this, 7, 990, 264, 3);
					actors[idx].targetX = 990;
					actors[idx].targetY = 264;
					actors[idx].health = 100;
				} else if (idx == 17) {
					actors[idx] = new Unit(this, 7, 1034, 374, 3);
					actors[idx].targetX = 1034;
					actors[idx].targetY = 374;
					actors[idx].health = 100;
				} else if (idx == 18) {
					actors[idx] = new Unit(this, 7, 1188, 363, 3);
					actors[idx].targetX = 1188;
					actors[idx].targetY = 363;
					actors[idx].health = 100;
				} else if (idx == 19) {
					actors[idx] = new Unit(this, 7, 924, 539, 3);
					actors[idx].targetX = 924;
					actors[idx].targetY = 539;
					actors[idx].health = 100;
				} else if (idx == 20) {
					actors[idx] = new Unit(this, 7, 836, 539, 3);
					actors[idx].targetX = 836;
					actors[idx].targetY = 539;
					actors[idx].health = 100;
				} else if (idx == 21) {
					actors[idx] = new Unit(this, 12, 1012, 275, 3);
					actors[idx].targetX = 1012;
					actors[idx].targetY = 275;
					actors[idx].health = 100;
				} else if (idx == 22) {
					actors[idx] = new Unit(this, 12, 946, 374, 3);
					actors[idx].targetX = 946;
					actors[idx].targetY = 374;
					actors[idx].health = 100;
				} else if (idx == 23) {
					actors[idx] = new Unit(this, 12, 902, 506, 3);
					actors[idx].targetX = 902;
					actors[idx].targetY = 506;
					actors[idx].health = 100;
				} else if (idx == 24) {
					actors[idx] = new Unit(this, 12, 748, 495, 3);
					actors[idx].targetX = 748;
					actors[idx].targetY = 495;
					actors[idx].health = 100;
				} else if (idx == 25) {
					actors[idx] = new Unit(this, 12, 660, 539, 3);
					actors[idx].targetX = 660;
					actors[idx].targetY = 539;
					actors[idx].health = 100;
				} else if (idx == 26) {
					actors[idx] = new Unit(this, 8, 528, 539, 3);
					actors[idx].targetX = 528;
					actors[idx].targetY = 539;
					actors[idx].health = 100;
				} else if (idx == 27) {
					actors[idx] = new Unit(this, 8, 726, 462, 3);
					actors[idx].targetX = 726;
					actors[idx].targetY = 462;
					actors[idx].health = 100;
				} else if (idx == 28) {
					actors[idx] = new Unit(this, 8, 902, 264, 3);
					actors[idx].targetX = 902;
					actors[idx].targetY = 264;
					actors[idx].health = 100;
				} else if (idx == 29) {
					actors[idx] = new Unit(this, 10, 594, 506, 3);
					actors[idx].targetX = 594;
					actors[idx].targetY = 506;
					actors[idx].health = 100;
				} else if (idx == 30) {
					actors[idx] = new Unit(this, 10, 814, 594, 3);
					actors[idx].targetX = 814;
					actors[idx].targetY = 594;
					actors[idx].health = 100;
				} else if (idx == 31) {
					actors[idx] = new Unit(this, 9, 660, 495, 3);
					actors[idx].targetX = 660;
					actors[idx].targetY = 495;
					actors[idx].health = 100;
				} else if (idx == 32) {
					actors[idx] = new Unit(this, 9, 880, 605, 3);
					actors[idx].targetX = 880;
					actors[idx].targetY = 605;
					actors[idx].health = 100;
				} else if (idx == 33) {
					actors[idx] = new Unit(this, 4, 616, 561, 3);
					actors[idx].targetX = 616;
					actors[idx].targetY = 561;
					actors[idx].health = 100;
				} else if (idx == 34) {
					actors[idx] = new Unit(this, 4, 814, 638, 3);
					actors[idx].targetX = 814;
					actors[idx].targetY = 638;
					actors[idx].health = 100;
				} else if (idx == 35) {
					// Types 14 appear only in level 6, at indexes 35 and 36.
					actors[idx] = new Unit(this, 14, 682, 440, 3);
					actors[idx].targetX = 682;
					actors[idx].targetY = 440;
					actors[idx].health = 100;
				} else if (idx == 36) {
					actors[idx] = new Unit(this, 14, 836, 297, 3);
					actors[idx].targetX = 836;
					actors[idx].targetY = 297;
					actors[idx].health = 100;
				} else if (idx == 37) {
					actors[idx] = new Unit(this, 11, 550, 506, 3);
					actors[idx].targetX = 550;
					actors[idx].targetY = 506;
					actors[idx].health = 100;
				} else if (idx == 38) {
					actors[idx] = new Unit(this, 11, 616, 407, 3);
					actors[idx].targetX = 616;
					actors[idx].targetY = 407;
					actors[idx].health = 100;
				} else if (idx == 39) {
					actors[idx] = new Unit(this, 13, 506, 440, 3);
					actors[idx].targetX = 506;
					actors[idx].targetY = 440;
					actors[idx].health = 100;
				} else if (idx == 40) {
					actors[idx] = new Unit(this, 13, 836, 297, 3);
					actors[idx].targetX = 836;
					actors[idx].targetY = 297;
					actors[idx].health = 100;
				}
			}
			// Chooses each sprite's starting animation as frameOffset + type, with 0 as the second
			// argument. This needs actors[idx] to be set by the level branch above. In levels 2 to
			// 4 frameOffset was just set to 0, so the index is type. In levels 1, 5 and 6 it adds
			// whatever frameOffset the Unit constructor left.
			actorSprites[idx].setAnimation(actors[idx].frameOffset + actors[idx].type, 0);
		}
		// Made after the unit loop, so these four sprites are separate from the per-unit actorSprites
		// and are not counted in actorCount.
		actorFigures = new Sprite[4];
		for (int idx = 0; idx < 4; idx++) {
			// They reuse the same animation and images as the unit sprites, so no further loading
			// happens here.
			actorFigures[idx] = new Sprite(actorAnim, actorImages, 1);
		}
	}

    /*
     * Holds the state for a battle screen drawn on a staggered cell grid: lazily loaded image sets, a
     * running score, and scratch arrays of candidate points, each with a parallel flag array. Grid
     * rows are 11 pixels tall and cells 44 wide, with odd rows shifted by 22. Candidate lists are
     * rebuilt around a point, and a flag is set to 1 when its point lies outside 0..1498 by 0..844 or
     * on a grid cell holding 0. updateBlockedFlags reads goalPositions and mostly only raises flags,
     * so it must run after buildWideBlockPoints. Mirrored image crops are kept in a cache shared by
     * every instance.
     */
    private void loadImages2() {
        // Each set loads only while its array is null, so repeated calls cost nothing until
        // unloadImages runs. File names are prefix + index + .png, e.g. fbkg0.png to fbkg2.png.
        if (backgroundImages == null) {
            backgroundImages = new Image[3];

            for (int i = 0; i < 3; i++) {
                backgroundImages[i] = loader.loadImage("fbkg" + i + ".png");
            }
        }

        if (effectImages == null) {
            effectImages = new Image[2];

            for (int i = 0; i < 2; i++) {
                effectImages[i] = loader.loadImage("bzh" + i + ".png");
            }
        }

        if (attackImages == null) {
            attackImages = new Image[2];

            for (int i = 0; i < 2; i++) {
                attackImages[i] = loader.loadImage("att" + i + ".png");
            }
        }
    }

    private void unloadImages() {
        // Dropping the arrays makes the next loadImages2 reload all seven images. The loader's
        // cache is cleared as well before the VM is asked to collect.
        backgroundImages = null;
        effectImages = null;
        attackImages = null;
        loader.clear();
        System.gc();
    }

    // Checks the diagonal neighbour cell in direction d on the staggered grid.
    private boolean isEmptyTile(int d, int x, int y) {
        // Starts as empty and becomes false only when the cell read holds 1 or more (value - 1 >=
        // 0). A value of 0 or below, or a d outside 0..3, returns true.
        boolean flag = true;
        if (d == 0) {
            // Row parity comes from cursorY, not y, and it chooses the column formula. d 0 and 2
            // look one row up, d 1 and 3 one row down; d 0 and 3 look one column right, d 1 and 2
            // one column left. Example: d 0, cursorY 22 (row 2, even), x 110, y 22 reads
            // tiles[1][(110 - 22) / 44 + 1] = tiles[1][3]. There is no bounds check, so y must not
            // be on the first or last row.
            if (cursorY / 11 % 2 == 0) {
                if (tiles[y / 11 - 1][(x - 22) / 44 + 1] - 1 >= 0) {
                    flag = false;
                }
            } else if (tiles[y / 11 - 1][x / 44 + 1] - 1 >= 0) {
                flag = false;
            }
        } else if (d == 1) {
            if (cursorY / 11 % 2 == 0) {
                if (tiles[y / 11 + 1][x / 44 - 1] - 1 >= 0) {
                    flag = false;
                }
            } else if (tiles[y / 11 + 1][(x + 22) / 44 - 1] - 1 >= 0) {
                flag = false;
            }
        } else if (d == 2) {
            if (cursorY / 11 % 2 == 0) {
                if (tiles[y / 11 - 1][x / 44 - 1] - 1 >= 0) {
                    flag = false;
                }
            } else if (tiles[y / 11 - 1][(x + 22) / 44 - 1] - 1 >= 0) {
                flag = false;
            }
        } else if (d == 3) {
            if (cursorY / 11 % 2 == 0) {
                if (tiles[y / 11 + 1][(x - 22) / 44 + 1] - 1 >= 0) {
                    flag = false;
                }
            } else if (tiles[y / 11 + 1][x / 44 + 1] - 1 >= 0) {
                flag = false;
            }
        }

        return flag;
    }

    private void addScore(int unitLevel, int unitType) {
        // Adds unitLevel times a weight for unitType: 20 for 0; 30 for 1 and 2; 40 for 6; 50 for 3, 8 and
        // 12; 60 for 4, 5, 7 and 13; 70 for 9 to 11; 80 for 14. Any other unitType adds nothing. Example:
        // unitLevel 3 with unitType 14 adds 240.
        if (unitType == 0) {
            score += unitLevel * 20;
        } else if (unitType == 1) {
            score += unitLevel * 30;
        } else if (unitType == 2) {
            score += unitLevel * 30;
        } else if (unitType == 3) {
            score += unitLevel * 50;
        } else if (unitType == 4) {
            score += unitLevel * 60;
        } else if (unitType == 5) {
            score += unitLevel * 60;
        } else if (unitType == 6) {
            score += unitLevel * 40;
        } else if (unitType == 7) {
            score += unitLevel * 60;
        } else if (unitType == 8) {
            score += unitLevel * 50;
        } else if (unitType == 9) {
            score += unitLevel * 70;
        } else if (unitType == 10) {
            score += unitLevel * 70;
        } else if (unitType == 11) {
            score += unitLevel * 70;
        } else if (unitType == 12) {
            score += unitLevel * 50;
        } else if (unitType == 13) {
            score += unitLevel * 60;
        } else if (unitType == 14) {
            score += unitLevel * 80;
        }
    }

    private static boolean rectsOverlap(int x2, int y2, int w2, int h2, int x1, int y1, int w1, int h1) {
        // Returns false only when one rectangle lies strictly beyond an edge of the other, so
        // rectangles that just touch count as overlapping. Example: x1 0, w1 10 and x2 10 gives 10
        // < 10, which is false, so the result is true. The test expects non-negative widths and
        // heights.
        if (x1 + w1 < x2 || y1 + h1 < y2 || x1 > x2 + w2 || y1 > y2 + h2) {
            return false;
        } else {

            return true;
        }
    }

    private void computeNeighbors(int x, int y) {
        // The exits are the point 22 pixels left on the same row, plus the points one row up and
        // one row down at x - 44 and at x.
        exitPositions = new int[][]{{x - 22, y}, {x - 44, y - 11}, {x - 44, y + 11}, {x, y + 11}, {x, y - 11}};

        // Clearing first matters because the loop below only ever sets flags to 1.
        for (int i = 0; i < 5; i++) {
            exitBlocked[i] = 0;
        }

        for (int i = 0; i < 5; i++) {
            // An off-map exit is flagged and clamped to (0, 0) so the grid lookup below stays in
            // range. That lookup then reads tiles[0][0], which cannot clear the flag.
            if (exitPositions[i][0] < 0 || exitPositions[i][1] < 0 || exitPositions[i][0] > 1498 || exitPositions[i][1] > 844) {
                exitBlocked[i] = 1;
                exitPositions[i][0] = 0;
                exitPositions[i][1] = 0;
            }

            // A grid value of exactly 0 marks the exit unusable. On odd rows, Java division
            // truncates toward zero, so x from 0 to 21 still maps to column 0, not -1.
            if (exitPositions[i][1] / 11 % 2 == 0) {
                if ((tiles[exitPositions[i][1] / 11][exitPositions[i][0] / 44] - 1) == -1) {
                    exitBlocked[i] = 1;
                }
            } else {
                if ((tiles[exitPositions[i][1] / 11][(exitPositions[i][0] - 22) / 44] - 1) == -1) {
                    exitBlocked[i] = 1;
                }
            }
        }
    }

    private void buildMovePoints(int x, int y) {
        // Every point is shifted 22 pixels left of its offset. Entries run roughly outward from
        // the centre, up to 154 pixels sideways and 77 pixels (7 rows) up or down, and the first 41 match goalPositions.
        // Entries 5, 7, 9 and 11 are the four diagonal neighbours one row up or down, the same
        // points computeNeighbors checks. Some slots repeat a point, such as the -0 and +0
        // offsets, so the 117 slots are not all distinct.
        positions = new int[][]{{x - 22, y},
            {x - 22, y - 22},
            {x - 22, y + 22},
            {x - 44 - 22, y},
            {x + 44 - 22, y},
            {x + 22 - 22, y + 11},
            {x + 44 - 22, y + 22},
            {x + 22 - 22, y - 11},
            {x + 44 - 22, y - 22},
            {x - 22 - 22, y + 11},
            {x - 44 - 22, y + 22},
            {x - 22 - 22, y - 11},
            {x - 44 - 22, y - 22},
            {x - 22 - 22, y - 33},
            {x + 22 - 22, y - 33},
            {x - 22 - 22, y + 33},
            {x + 22 - 22, y + 33},
            {x - 66 - 22, y - 11},
            {x - 66 - 22, y + 11},
            {x + 66 - 22, y - 11},
            {x + 66 - 22, y + 11},
            {x + 66 - 22, y + 33},
            {x + 66 - 22, y - 33},
            {x - 66 - 22, y + 33},
            {x - 66 - 22, y - 33},
            {x - 44 - 22, y - 44},
            {x + 44 - 22, y - 44},
            {x - 44 - 22, y + 44},
            {x + 44 - 22, y + 44},
            {x - 88 - 22, y - 22},
            {x - 88 - 22, y + 22},
            {x + 88 - 22, y - 22},
            {x + 88 - 22, y + 22},
            {x + 88 - 22, y + 44},
            {x + 88 - 22, y - 44},
            {x - 88 - 22, y + 44},
            {x - 88 - 22, y - 44},
            {x - 22, y - 44},
            {x - 22, y + 44},
            {x - 22 - 88, y},
            {x - 22 + 88, y},
            {x - 66 - 22, y - 55},
            {x + 66 - 22, y - 55},
            {x - 22 - 22, y - 55},
            {x + 22 - 22, y - 55},
            {x - 66 - 22, y + 55},
            {x + 66 - 22, y + 55},
            {x - 22 - 22, y + 55},
            {x + 22 - 22, y + 55},
            {x - 110 - 22, y - 33},
            {x - 110 - 22, y + 33},
            {x - 110 - 22, y - 11},
            {x - 110 - 22, y + 11},
            {x + 110 - 22, y - 33},
            {x + 110 - 22, y + 33},
            {x + 110 - 22, y - 11},
            {x + 110 - 22, y + 11},
            {x + 110 - 22, y + 55},
            {x + 110 - 22, y - 55},
            {x - 110 - 22, y + 55},
            {x - 110 - 22, y - 55},
            {x - 88 - 22, y - 66},
            {x + 88 - 22, y - 66},
            {x - 0 - 22, y - 66},
            {x + 0 - 22, y - 66},
            {x - 44 - 22, y - 66},
            {x + 44 - 22, y - 66},
            {x - 88 - 22, y + 66},
            {x + 88 - 22, y + 66},
            {x - 0 - 22, y + 66},
            {x + 0 - 22, y + 66},
            {x - 44 - 22, y + 66},
            {x + 44 - 22, y + 66},
            {x - 132 - 22, y - 44},
            {x - 132 - 22, y + 44},
            {x - 132 - 22, y - 0},
            {x - 132 - 22, y + 0},
            {x - 132 - 22, y - 22},
            {x - 132 - 22, y + 22},
            {x + 132 - 22, y - 44},
            {x + 132 - 22, y + 44},
            {x + 132 - 22, y - 0},
            {x + 132 - 22, y + 0},
            {x + 132 - 22, y - 22},
            {x + 132 - 22, y + 22},
            {x + 132 - 22, y + 66},
            {x + 132 - 22, y - 66},
            {x - 132 - 22, y + 66},
            {x - 132 - 22, y - 66},
            {x - 110 - 22, y - 77},
            {x + 110 - 22, y - 77},
            {x - 22 - 22, y - 77},
            {x + 22 - 22, y - 77},
            {x - 66 - 22, y - 77},
            {x + 66 - 22, y - 77},
            {x - 110 - 22, y + 77},
            {x + 110 - 22, y + 77},
            {x - 22 - 22, y + 77},
            {x + 22 - 22, y + 77},
            {x - 66 - 22, y + 77},
            {x + 66 - 22, y + 77},
            {x - 154 - 22, y - 55},
            {x - 154 - 22, y + 55},
            {x - 154 - 22, y - 11},
            {x - 154 - 22, y + 11},
            {x - 154 - 22, y - 33},
            {x - 154 - 22, y + 33},
            {x + 154 - 22, y - 55},
            {x + 154 - 22, y + 55},
            {x + 154 - 22, y - 11},
            {x + 154 - 22, y + 11},
            {x + 154 - 22, y - 33},
            {x + 154 - 22, y + 33},
            {x + 154 - 22, y + 77},
            {x + 154 - 22, y - 77},
            {x - 154 - 22, y + 77},
            {x - 154 - 22, y - 77}
        };

        // Only cellBlocked is reset here; no bounds or grid test is applied to these points.
        for (int i = 0; i < 117; i++) {
            cellBlocked[i] = 0;
        }
    }

    private void buildWideBlockPoints(int x, int y) {
        // Uses the same first 41 offsets as buildMovePoints, so index i means the same relative
        // cell in both arrays.
        goalPositions = new int[][]{{x - 22, y},
            {x - 22, y - 22},
            {x - 22, y + 22},
            {x - 44 - 22, y},
            {x + 44 - 22, y},
            {x + 22 - 22, y + 11},
            {x + 44 - 22, y + 22},
            {x + 22 - 22, y - 11},
            {x + 44 - 22, y - 22},
            {x - 22 - 22, y + 11},
            {x - 44 - 22, y + 22},
            {x - 22 - 22, y - 11},
            {x - 44 - 22, y - 22},
            {x - 22 - 22, y - 33},
            {x + 22 - 22, y - 33},
            {x - 22 - 22, y + 33},
            {x + 22 - 22, y + 33},
            {x - 66 - 22, y - 11},
            {x - 66 - 22, y + 11},
            {x + 66 - 22, y - 11},
            {x + 66 - 22, y + 11},
            {x + 66 - 22, y + 33},
            {x + 66 - 22, y - 33},
            {x - 66 - 22, y + 33},
            {x - 66 - 22, y - 33},
            {x - 44 - 22, y - 44},
            {x + 44 - 22, y - 44},
            {x - 44 - 22, y + 44},
            {x + 44 - 22, y + 44},
            {x - 88 - 22, y - 22},
            {x - 88 - 22, y + 22},
            {x + 88 - 22, y - 22},
            {x + 88 - 22, y + 22},
            {x + 88 - 22, y + 44},
            {x + 88 - 22, y - 44},
            {x - 88 - 22, y + 44},
            {x - 88 - 22, y - 44},
            {x - 22, y - 44},
            {x - 22, y + 44},
            {x - 22 - 88, y},
            {x - 22 + 88, y}
        };

        // updateBlockedFlags depends on this reset, because most of its branches only set flags.
        for (int i = 0; i < 41; i++) {
            blocked[i] = 0;
        }
    }

    private void updateBlockedFlags(int unitType) {
        // These types leave only the four diagonal neighbours (indices 5, 7, 9, 11) open and block
        // everything else, including the centre.
        if (unitType == 0 || unitType == 1 || unitType == 2 || unitType == 3 || unitType == 4 || unitType == 5 || unitType == 6 || unitType == 9 || unitType == 10 || unitType == 13 || unitType == 14) {
            for (int i = 0; i < 41; i++) {
                blocked[i] = 1;
            }

            blocked[5] = 0;
            blocked[7] = 0;
            blocked[9] = 0;
            blocked[11] = 0;
        } else if (unitType == 7 || unitType == 8) {
            blocked[0] = 1;
            blocked[5] = 1;
            blocked[7] = 1;
            blocked[9] = 1;
            blocked[11] = 1;
        } else if (unitType == 12) {
            blocked[0] = 1;

            for (int i = 25; i < 41; i++) {
                blocked[i] = 1;
            }
        } else if (unitType == 11) {
            // Type 11 blocks only the centre. A type outside 0..14 applies no type mask.
            blocked[0] = 1;
        }

        // The terrain test runs after the type mask, so it can re-block diagonals the first branch
        // reopened. The bounds clamp and the zero-cell test work as in computeNeighbors.
        for (int i = 0; i < 41; i++) {
            if (goalPositions[i][0] < 0 || goalPositions[i][1] < 0 || goalPositions[i][0] > 1498 || goalPositions[i][1] > 844) {
                blocked[i] = 1;
                goalPositions[i][0] = 0;
                goalPositions[i][1] = 0;
            }

            if (goalPositions[i][1] / 11 % 2 == 0) {
                if ((tiles[goalPositions[i][1] / 11][goalPositions[i][0] / 44] - 1) == -1) {
                    blocked[i] = 1;
                }
            } else {
                if ((tiles[goalPositions[i][1] / 11][(goalPositions[i][0] - 22) / 44] - 1) == -1) {
                    blocked[i] = 1;
                }
            }
        }
    }

    // Crops a region of the image (transform 2) and caches it under "TI" + key.
    public static Image cropCachedImage(Image image, int x, int y, int w, int h, String key) {
        Image crop;

        // The cache key is TI + key, so a key always returns the first crop made under it,
        // whatever image or region later calls pass.
        if ((crop = (Image) imageCache.get("TI" + key)) != null) {
            return crop;
        }

        try {
            // The region comes back mirrored left to right.
            crop = Image.createImage(image, x, y, w, h, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
            imageCache.put(crop, "TI" + key);

            return crop;
        } catch (Exception exception) {
            // A failed crop is not cached, so callers get null and the next call with the same key
            // tries again.
            exception.printStackTrace();
        }

        return null;
    }

    /*
     * Keeps per-unit battle state on an lcdui Canvas and tests the map tile of a candidate cell against a
     * rule chosen by the unit's type. A cell's two coordinates in positions become a row and a
     * column of a tile grid whose odd rows are shifted by half a tile. The stored tile code minus one
     * is then checked against a value set picked by unitType, and a match writes 1 into cellBlocked for
     * that cell. Nothing here ever writes 0, so cellBlocked keeps earlier flags until other code resets
     * them.
     *
     * As a Canvas that implements Runnable, an instance is a drawable screen that can also be given to
     * a Thread. Its public fields positions and cellBlocked are read and written by the same cell index, so
     * whoever fills them must keep their lengths in step.
     */
    // 按单位类型检查候选格子（奇数行向右偏移半格），符合条件时将 cellBlocked 标记为 1。
    private void updateBlocked(int cell, int unitType) {
        // The switch picks one of four tile rules by unitType, and types not listed, such as 15
        // or any negative value, leave cellBlocked untouched. cell must be a valid index into both
        // positions and cellBlocked, and the computed row and column must lie inside tiles, or Java
        // throws ArrayIndexOutOfBoundsException.
        switch (unitType) {
            case 0:
            case 1:
            case 2:
                // Row parity decides the column: an even row uses x / 44, while an odd row first
                // subtracts 22, half a tile. Example: x = 100, y = 22 gives row 2, column 2, and x
                // = 100, y = 33 gives row 3, column (100 - 22) / 44 = 1. Because Java division
                // truncates toward zero, an odd row with x below 22 still lands in column 0, e.g.
                // (10 - 22) / 44 = 0.
                if (positions[cell][1] / 11 % 2 == 0) {
                    // Accepted set for flags 0, 1 and 2: code minus one equal to -1, 10, 19
                    // through 36, 65 through 68, or 87. A stored 20 gives 19 and sets the flag,
                    // while a stored 38 gives 37 and leaves it.
                    if (tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == -1
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 10
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 19
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 20
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 21
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 22
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 23
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 24
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 25
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 26
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 27
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 28
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 29
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 30
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 31
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 32
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 33
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 34
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 35
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 36
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 65
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 66
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 67
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 68
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 87) {
                        cellBlocked[cell] = 1;
                    }
                } else if (tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == -1
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 10
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 19
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 20
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 21
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 22
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 23
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 24
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 25
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 26
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 27
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 28
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 29
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 30
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 31
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 32
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 33
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 34
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 35
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 36
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 65
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 66
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 67
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 68
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 87) {
                    // Same value list tested at the half-tile-shifted column of an odd row. The
                    // two lists must stay identical, or a unit would be judged differently on even
                    // and odd rows.
                    cellBlocked[cell] = 1;
                }

                // Each group returns instead of breaking. Without this, cases 0 to 2 would fall
                // through into the next group's test and could set cellBlocked by that group's list as
                // well.
                return;
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 12:
                if (positions[cell][1] / 11 % 2 == 0) {
                    // Flags 3, 5, 6, 7, 8 and 12 accept everything the first group does plus 85,
                    // which is the only difference between the lists. So a stored 86 sets the flag
                    // here but not for flags 0 to 2.
                    if (tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == -1
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 10
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 19
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 20
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 21
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 22
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 23
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 24
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 25
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 26
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 27
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 28
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 29
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 30
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 31
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 32
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 33
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 34
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 35
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 36
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 65
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 66
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 67
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 68
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 85
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == 87) {
                        cellBlocked[cell] = 1;
                    }
                } else if (tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == -1
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 10
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 19
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 20
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 21
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 22
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 23
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 24
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 25
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 26
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 27
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 28
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 29
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 30
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 31
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 32
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 33
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 34
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 35
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 36
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 65
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 66
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 67
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 68
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 85
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == 87) {
                    // Odd-row twin of the list above, including 85, read at the column computed
                    // from x minus 22.
                    cellBlocked[cell] = 1;
                }

                // Stops control from falling into the flags 4, 9 and 10 test below.
                return;
            case 4:
            case 9:
            case 10:
                // Flags 4, 9 and 10 use the strictest rule: only a stored 0, whose code minus one
                // is -1, passes. The test is inverted and returns early on any other code, so
                // control reaches the assignment below only on a match.
                if (positions[cell][1] / 11 % 2 == 0) {
                    if (tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 != -1) {
                        return;
                    }
                } else if (tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 != -1) {
                    return;
                }

                // Reached only when the chosen column, for either row parity, holds a stored 0.
                cellBlocked[cell] = 1;
                // This return also keeps the group from falling into the flags 11, 13 and 14
                // exclusion test.
                return;
            case 11:
            case 13:
            case 14:
                // Flags 11, 13 and 14 use an exclusion list instead of an inclusion list. Because
                // && binds tighter than ||, the test reads: code minus one is -1, or it is none of
                // 10 and 23 through 30. A stored 12 gives 11 and sets the flag; a stored 25 gives
                // 24 and does not.
                if (positions[cell][1] / 11 % 2 == 0) {
                    if (tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 == -1
                            || tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 != 10
                            && tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 != 23
                            && tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 != 24
                            && tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 != 25
                            && tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 != 26
                            && tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 != 27
                            && tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 != 28
                            && tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 != 29
                            && tiles[positions[cell][1] / 11][positions[cell][0] / 44] - 1 != 30) {
                        // Most codes reach this write under this rule: every code outside the nine
                        // excluded values.
                        cellBlocked[cell] = 1;
                    }
                } else if (tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 == -1
                        || tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 != 10
                        && tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 != 23
                        && tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 != 24
                        && tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 != 25
                        && tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 != 26
                        && tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 != 27
                        && tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 != 28
                        && tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 != 29
                        && tiles[positions[cell][1] / 11][(positions[cell][0] - 22) / 44] - 1 != 30) {
                    // Odd-row twin of the exclusion test at the shifted column. After it the
                    // switch ends, so any other outcome returns without touching cellBlocked.
                    cellBlocked[cell] = 1;
                }
        }

    }

    /*
     * Expands a set of cell flags by fixed rules chosen by a reach (cell count), then uses the result to
     * update one box or one enemy. Before calling propagateSignals, the caller fills cellBlocked and sets
     * boxIndex or activeEnemyIndex; the method reads and writes those fields directly and returns
     * nothing. It only ever writes 1 into cellBlocked and never clears a cell, so calling it again can only
     * add cells. Cells 5, 7, 9 and 11 are the four base cells. Each adjacent pair of them feeds a
     * group of derived cells, and all four together clear the current box's canMove or the current
     * enemy's pendingMove.
     */
    // Sets the cell flags for the given reach (13, 25, 41 or 61 cells), then updates
    // the current box (mode 1) or the current enemy once the four base cells are set.
    private void propagateSignals(int reach, int mode) {
        // Smallest layout. Each base cell copies into its neighbour (7 to 8, 5 to 6, 9 to 10, 11
        // to 12), and each adjacent pair of base cells raises one of the centre cells 1 to 4. For
        // example, with only 7 and 11 set on entry, the branch ends with 8, 12 and 1 also set.
        if (reach == 13) {
            if (this.cellBlocked[7] == 1) {
                this.cellBlocked[8] = 1;
            }
            if (this.cellBlocked[5] == 1) {
                this.cellBlocked[6] = 1;
            }
            if (this.cellBlocked[9] == 1) {
                this.cellBlocked[10] = 1;
            }
            if (this.cellBlocked[11] == 1) {
                this.cellBlocked[12] = 1;
            }
            // The pair rules read only base cells, which this branch never writes, so their order
            // relative to the copies above does not change the result.
            if ((this.cellBlocked[7] == 1) && (this.cellBlocked[11] == 1)) {
                this.cellBlocked[1] = 1;
            }
            if ((this.cellBlocked[9] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[2] = 1;
            }
            if ((this.cellBlocked[7] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[4] = 1;
            }
            if ((this.cellBlocked[11] == 1) && (this.cellBlocked[9] == 1)) {
                this.cellBlocked[3] = 1;
            }
        }
        else if (reach == 25) {
            // In the 25 layout each base cell also reaches a second, outer arm cell: 7 gives 8 and
            // 22, 5 gives 6 and 21, 9 gives 10 and 23, and 11 gives 12 and 24.
            if (this.cellBlocked[7] == 1) {
                this.cellBlocked[8] = 1;
                this.cellBlocked[22] = 1;
            }
            if (this.cellBlocked[5] == 1) {
                this.cellBlocked[6] = 1;
                this.cellBlocked[21] = 1;
            }
            if (this.cellBlocked[9] == 1) {
                this.cellBlocked[10] = 1;
                this.cellBlocked[23] = 1;
            }
            if (this.cellBlocked[11] == 1) {
                this.cellBlocked[12] = 1;
                this.cellBlocked[24] = 1;
            }
            // Raises the outer arm cell from the copy alone. A cell 8 set by the caller or by an
            // earlier call therefore still reaches 22 when 7 is unset.
            if (this.cellBlocked[8] == 1) {
                this.cellBlocked[22] = 1;
            }
            if (this.cellBlocked[6] == 1) {
                this.cellBlocked[21] = 1;
            }
            if (this.cellBlocked[10] == 1) {
                this.cellBlocked[23] = 1;
            }
            if (this.cellBlocked[12] == 1) {
                this.cellBlocked[24] = 1;
            }
            // Each adjacent base pair raises its centre cell together with the two side cells
            // between that centre and the pair. For example, 5 and 9 give 2, 15 and 16, and 11 and
            // 7 give 13, 1 and 14.
            if ((this.cellBlocked[5] == 1) && (this.cellBlocked[9] == 1)) {
                this.cellBlocked[2] = 1;

                this.cellBlocked[15] = 1;
                this.cellBlocked[16] = 1;
            }
            if ((this.cellBlocked[11] == 1) && (this.cellBlocked[7] == 1)) {
                this.cellBlocked[13] = 1;
                this.cellBlocked[1] = 1;

                this.cellBlocked[14] = 1;
            }
            // 5 and 7 give centre 4 with side cells 19 and 20; the next rule does the same for 11
            // and 9, giving 3, 17 and 18.
            if ((this.cellBlocked[5] == 1) && (this.cellBlocked[7] == 1)) {
                this.cellBlocked[4] = 1;

                this.cellBlocked[19] = 1;
                this.cellBlocked[20] = 1;
            }
            if ((this.cellBlocked[11] == 1) && (this.cellBlocked[9] == 1)) {
                this.cellBlocked[3] = 1;

                this.cellBlocked[17] = 1;
                this.cellBlocked[18] = 1;
            }
            // From here each rule pairs a centre cell with one base cell, filling only that side.
            // So a centre set before the call without both its base cells still raises one side:
            // with 1 and 7 set and 11 and 12 unset, the pass gives 14 but not 13.
            if ((this.cellBlocked[1] == 1) && (this.cellBlocked[7] == 1)) {
                this.cellBlocked[14] = 1;
            }
            if ((this.cellBlocked[1] == 1) && (this.cellBlocked[11] == 1)) {
                this.cellBlocked[13] = 1;
            }
            if ((this.cellBlocked[2] == 1) && (this.cellBlocked[9] == 1)) {
                this.cellBlocked[15] = 1;
            }
            if ((this.cellBlocked[2] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[16] = 1;
            }
            if ((this.cellBlocked[3] == 1) && (this.cellBlocked[11] == 1)) {
                this.cellBlocked[17] = 1;
            }
            if ((this.cellBlocked[3] == 1) && (this.cellBlocked[9] == 1)) {
                this.cellBlocked[18] = 1;
            }
            if ((this.cellBlocked[4] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[20] = 1;
            }
            if ((this.cellBlocked[4] == 1) && (this.cellBlocked[7] == 1)) {
                this.cellBlocked[19] = 1;
            }
            // The same side cells again, now reached from the copies 8, 12, 6 and 10 paired with a
            // centre. Those copies can be set without their base cell by the caller or an earlier
            // call.
            if ((this.cellBlocked[8] == 1) && (this.cellBlocked[1] == 1)) {
                this.cellBlocked[14] = 1;
            }
            if ((this.cellBlocked[12] == 1) && (this.cellBlocked[1] == 1)) {
                this.cellBlocked[13] = 1;
            }
            if ((this.cellBlocked[2] == 1) && (this.cellBlocked[6] == 1)) {
                this.cellBlocked[16] = 1;
            }
            if ((this.cellBlocked[2] == 1) && (this.cellBlocked[6] == 1)) {
                this.cellBlocked[16] = 1;
            }
            if ((this.cellBlocked[2] == 1) && (this.cellBlocked[10] == 1)) {
                this.cellBlocked[15] = 1;
            }
            if ((this.cellBlocked[8] == 1) && (this.cellBlocked[4] == 1)) {
                this.cellBlocked[19] = 1;
            }
            if ((this.cellBlocked[6] == 1) && (this.cellBlocked[4] == 1)) {
                this.cellBlocked[20] = 1;
            }
            if ((this.cellBlocked[3] == 1) && (this.cellBlocked[10] == 1)) {
                this.cellBlocked[18] = 1;
            }
            if ((this.cellBlocked[3] == 1) && (this.cellBlocked[12] == 1)) {
                this.cellBlocked[17] = 1;
            }
        }
        else if (reach == 41) {
            // In the 41 layout a base cell or its copy raises both arm cells on that side. For
            // example, 8 alone, with 7 unset, is enough to set 22 and 34.
            if ((this.cellBlocked[7] == 1) || (this.cellBlocked[8] == 1)) {
                this.cellBlocked[22] = 1;

                this.cellBlocked[34] = 1;
            }
            if ((this.cellBlocked[5] == 1) || (this.cellBlocked[6] == 1)) {
                this.cellBlocked[21] = 1;

                this.cellBlocked[33] = 1;
            }
            if ((this.cellBlocked[9] == 1) || (this.cellBlocked[10] == 1)) {
                this.cellBlocked[23] = 1;

                this.cellBlocked[35] = 1;
            }
            if ((this.cellBlocked[11] == 1) || (this.cellBlocked[12] == 1)) {
                this.cellBlocked[24] = 1;

                this.cellBlocked[36] = 1;
            }
            // Arm chain 22 to 34, 21 to 33, 23 to 35 and 24 to 36. This covers an inner arm cell
            // left set by an earlier call when neither the base nor the copy is set.
            if (this.cellBlocked[22] == 1) {
                this.cellBlocked[34] = 1;
            }
            if (this.cellBlocked[21] == 1) {
                this.cellBlocked[33] = 1;
            }
            if (this.cellBlocked[23] == 1) {
                this.cellBlocked[35] = 1;
            }
            if (this.cellBlocked[24] == 1) {
                this.cellBlocked[36] = 1;
            }
            // Each adjacent base pair fills its whole group: the centre, two inner side cells, two
            // outer side cells and one far cell. For 7 and 11 that is 1, 13, 14, 25, 26 and the
            // far cell 37.
            if ((this.cellBlocked[7] == 1) && (this.cellBlocked[11] == 1)) {
                this.cellBlocked[1] = 1;

                this.cellBlocked[13] = 1;
                this.cellBlocked[14] = 1;

                this.cellBlocked[26] = 1;
                this.cellBlocked[25] = 1;

                this.cellBlocked[37] = 1;
            }
            // 9 and 5 fill the group of centre 2: inner 15 and 16, outer 27 and 28, and far cell
            // 38.
            if ((this.cellBlocked[9] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[2] = 1;

                this.cellBlocked[15] = 1;
                this.cellBlocked[16] = 1;

                this.cellBlocked[27] = 1;
                this.cellBlocked[28] = 1;

                this.cellBlocked[38] = 1;
            }
            // Group of centre 4: inner 19 and 20, outer 31 and 32, and far cell 40; the next rule
            // does the same for centre 3 with 17, 18, 29, 30 and 39.
            if ((this.cellBlocked[7] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[4] = 1;

                this.cellBlocked[19] = 1;
                this.cellBlocked[20] = 1;

                this.cellBlocked[31] = 1;
                this.cellBlocked[40] = 1;
                this.cellBlocked[32] = 1;
            }
            if ((this.cellBlocked[11] == 1) && (this.cellBlocked[9] == 1)) {
                this.cellBlocked[3] = 1;

                this.cellBlocked[17] = 1;
                this.cellBlocked[18] = 1;

                this.cellBlocked[29] = 1;
                this.cellBlocked[39] = 1;
                this.cellBlocked[30] = 1;
            }
            // A centre with one base cell fills only that side's inner and outer cells; for
            // example, 1 and 7 give 14 and 26.
            if ((this.cellBlocked[1] == 1) && (this.cellBlocked[7] == 1)) {
                this.cellBlocked[14] = 1;
                this.cellBlocked[26] = 1;
            }
            if ((this.cellBlocked[1] == 1) && (this.cellBlocked[11] == 1)) {
                this.cellBlocked[13] = 1;
                this.cellBlocked[25] = 1;
            }
            if ((this.cellBlocked[2] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[16] = 1;
                this.cellBlocked[28] = 1;
            }
            if ((this.cellBlocked[2] == 1) && (this.cellBlocked[9] == 1)) {
                this.cellBlocked[15] = 1;
                this.cellBlocked[27] = 1;
            }
            if ((this.cellBlocked[3] == 1) && (this.cellBlocked[11] == 1)) {
                this.cellBlocked[17] = 1;
                this.cellBlocked[29] = 1;
            }
            if ((this.cellBlocked[3] == 1) && (this.cellBlocked[9] == 1)) {
                this.cellBlocked[18] = 1;
                this.cellBlocked[30] = 1;
            }
            if ((this.cellBlocked[4] == 1) && (this.cellBlocked[7] == 1)) {
                this.cellBlocked[31] = 1;
                this.cellBlocked[19] = 1;
            }
            if ((this.cellBlocked[5] == 1) && (this.cellBlocked[4] == 1)) {
                this.cellBlocked[20] = 1;
                this.cellBlocked[32] = 1;
            }
            // Rules from here also build on cells raised earlier in this same call. This is a
            // single top-to-bottom pass, so a rule sees only the writes made above it.
            if ((this.cellBlocked[8] == 1) && (this.cellBlocked[19] == 1)) {
                this.cellBlocked[31] = 1;
            }
            if ((this.cellBlocked[14] == 1) && (this.cellBlocked[8] == 1)) {
                this.cellBlocked[26] = 1;
            }
            if ((this.cellBlocked[7] == 1) && (this.cellBlocked[4] == 1) && (this.cellBlocked[20] == 1)) {
                this.cellBlocked[40] = 1;
            }
            // Three set cells can raise a copy: 7 with both of its neighbouring centres, 4 and 1,
            // gives 8. The rule at the top of this branch that turns 8 into 22 and 34 has already
            // run, so those two follow from this only on a later call.
            if ((this.cellBlocked[7] == 1) && (this.cellBlocked[4] == 1) && (this.cellBlocked[1] == 1)) {
                this.cellBlocked[8] = 1;
            }
            // A far cell such as 37 needs the centre, one base cell and the inner side cell
            // between them.
            if ((this.cellBlocked[7] == 1) && (this.cellBlocked[13] == 1) && (this.cellBlocked[1] == 1)) {
                this.cellBlocked[37] = 1;
            }
            // A copy paired with an inner side cell reaches the outer cell beyond it: 10 and 15
            // give 27, and 10 and 18 give 30.
            if ((this.cellBlocked[10] == 1) && (this.cellBlocked[15] == 1)) {
                this.cellBlocked[27] = 1;
            }
            if ((this.cellBlocked[10] == 1) && (this.cellBlocked[18] == 1)) {
                this.cellBlocked[30] = 1;
            }
            if ((this.cellBlocked[2] == 1) && (this.cellBlocked[9] == 1) && (this.cellBlocked[16] == 1)) {
                this.cellBlocked[38] = 1;
            }
            // Same pattern as 7, 4 and 1 giving 8: base 9 with both neighbouring centres, 2 and 3,
            // raises its copy 10.
            if ((this.cellBlocked[2] == 1) && (this.cellBlocked[9] == 1) && (this.cellBlocked[3] == 1)) {
                this.cellBlocked[10] = 1;
            }
            if ((this.cellBlocked[17] == 1) && (this.cellBlocked[12] == 1)) {
                this.cellBlocked[29] = 1;
            }
            if ((this.cellBlocked[13] == 1) && (this.cellBlocked[12] == 1)) {
                this.cellBlocked[25] = 1;
            }
            if ((this.cellBlocked[18] == 1) && (this.cellBlocked[3] == 1) && (this.cellBlocked[11] == 1)) {
                this.cellBlocked[39] = 1;
            }
            if ((this.cellBlocked[1] == 1) && (this.cellBlocked[3] == 1) && (this.cellBlocked[11] == 1)) {
                this.cellBlocked[12] = 1;
            }
            if ((this.cellBlocked[1] == 1) && (this.cellBlocked[14] == 1) && (this.cellBlocked[11] == 1)) {
                this.cellBlocked[37] = 1;
            }
            if ((this.cellBlocked[20] == 1) && (this.cellBlocked[6] == 1)) {
                this.cellBlocked[32] = 1;
            }
            if ((this.cellBlocked[16] == 1) && (this.cellBlocked[6] == 1)) {
                this.cellBlocked[28] = 1;
            }
            if ((this.cellBlocked[19] == 1) && (this.cellBlocked[4] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[40] = 1;
            }
            if ((this.cellBlocked[2] == 1) && (this.cellBlocked[4] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[6] = 1;
            }
            if ((this.cellBlocked[2] == 1) && (this.cellBlocked[15] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[38] = 1;
            }
            if ((this.cellBlocked[14] == 1) && (this.cellBlocked[22] == 1)) {
                this.cellBlocked[26] = 1;
            }
            if ((this.cellBlocked[14] == 1) && (this.cellBlocked[13] == 1)) {
                this.cellBlocked[37] = 1;
            }
            if ((this.cellBlocked[24] == 1) && (this.cellBlocked[13] == 1)) {
                this.cellBlocked[25] = 1;
            }
            // A centre with a copy raises the inner and outer side cells together. This mirrors
            // the rule above in which 1 and 11 give 13 and 25.
            if ((this.cellBlocked[12] == 1) && (this.cellBlocked[1] == 1)) {
                this.cellBlocked[25] = 1;

                this.cellBlocked[13] = 1;
            }
            if ((this.cellBlocked[8] == 1) && (this.cellBlocked[1] == 1)) {
                this.cellBlocked[14] = 1;

                this.cellBlocked[26] = 1;
            }
            if ((this.cellBlocked[7] == 1) && (this.cellBlocked[19] == 1)) {
                this.cellBlocked[31] = 1;
            }
            if ((this.cellBlocked[17] == 1) && (this.cellBlocked[11] == 1)) {
                this.cellBlocked[29] = 1;
            }
            // Both base cells of the top group plus the inner side cell 19 of a neighbouring group
            // raise the copy: 7, 11 and 19 give 8.
            if ((this.cellBlocked[7] == 1) && (this.cellBlocked[11] == 1) && (this.cellBlocked[19] == 1)) {
                this.cellBlocked[8] = 1;
            }
            if ((this.cellBlocked[7] == 1) && (this.cellBlocked[11] == 1) && (this.cellBlocked[17] == 1)) {
                this.cellBlocked[12] = 1;
            }
            // Inner arm cells (21 to 24) pair with inner side cells to reach the outer side cell;
            // for example, 16 and 21 give 28.
            if ((this.cellBlocked[16] == 1) && (this.cellBlocked[21] == 1)) {
                this.cellBlocked[28] = 1;
            }
            if ((this.cellBlocked[16] == 1) && (this.cellBlocked[15] == 1)) {
                this.cellBlocked[38] = 1;
            }
            if ((this.cellBlocked[23] == 1) && (this.cellBlocked[15] == 1)) {
                this.cellBlocked[27] = 1;
            }
            if ((this.cellBlocked[10] == 1) && (this.cellBlocked[2] == 1)) {
                this.cellBlocked[27] = 1;

                this.cellBlocked[15] = 1;
            }
            if ((this.cellBlocked[6] == 1) && (this.cellBlocked[2] == 1)) {
                this.cellBlocked[16] = 1;

                this.cellBlocked[28] = 1;
            }
            if ((this.cellBlocked[20] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[32] = 1;
            }
            if ((this.cellBlocked[20] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[32] = 1;
            }
            if ((this.cellBlocked[9] == 1) && (this.cellBlocked[18] == 1)) {
                this.cellBlocked[30] = 1;
            }
            if ((this.cellBlocked[9] == 1) && (this.cellBlocked[18] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[10] = 1;
            }
            if ((this.cellBlocked[9] == 1) && (this.cellBlocked[20] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[6] = 1;
            }
            if ((this.cellBlocked[23] == 1) && (this.cellBlocked[18] == 1)) {
                this.cellBlocked[30] = 1;
            }
            if ((this.cellBlocked[17] == 1) && (this.cellBlocked[18] == 1)) {
                this.cellBlocked[39] = 1;
            }
            if ((this.cellBlocked[17] == 1) && (this.cellBlocked[24] == 1)) {
                this.cellBlocked[29] = 1;
            }
            if ((this.cellBlocked[3] == 1) && (this.cellBlocked[12] == 1)) {
                this.cellBlocked[29] = 1;

                this.cellBlocked[17] = 1;
            }
            if ((this.cellBlocked[3] == 1) && (this.cellBlocked[10] == 1)) {
                this.cellBlocked[18] = 1;

                this.cellBlocked[30] = 1;
            }
            // 13, 11 and 9 give 12, the copy of 11, from 11, its other neighbouring base and an
            // inner cell of the top group.
            if ((this.cellBlocked[13] == 1) && (this.cellBlocked[11] == 1) && (this.cellBlocked[9] == 1)) {
                this.cellBlocked[12] = 1;
            }
            if ((this.cellBlocked[15] == 1) && (this.cellBlocked[11] == 1) && (this.cellBlocked[9] == 1)) {
                this.cellBlocked[10] = 1;
            }
            // Two inner cells of one group, 20 and 19, raise that group's far cell 40, while 20
            // with arm cell 21 raises outer cell 32.
            if ((this.cellBlocked[20] == 1) && (this.cellBlocked[21] == 1)) {
                this.cellBlocked[32] = 1;
            }
            if ((this.cellBlocked[20] == 1) && (this.cellBlocked[19] == 1)) {
                this.cellBlocked[40] = 1;
            }
            if ((this.cellBlocked[22] == 1) && (this.cellBlocked[19] == 1)) {
                this.cellBlocked[31] = 1;
            }
            if ((this.cellBlocked[8] == 1) && (this.cellBlocked[4] == 1)) {
                this.cellBlocked[31] = 1;

                this.cellBlocked[19] = 1;
            }
            if ((this.cellBlocked[6] == 1) && (this.cellBlocked[4] == 1)) {
                this.cellBlocked[20] = 1;

                this.cellBlocked[32] = 1;
            }
            // The last rules of the 41 layout raise copies 8 and 6 from both base cells of one
            // group plus an inner cell. Every rule that turns these copies into arm or outer cells
            // ran earlier, so those effects appear only on a later call.
            if ((this.cellBlocked[14] == 1) && (this.cellBlocked[7] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[8] = 1;
            }
            if ((this.cellBlocked[16] == 1) && (this.cellBlocked[7] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[6] = 1;
            }
        } else if (reach == 61) {
            // In the 61 layout, any one of a base cell, its copy or its two arm cells raises the
            // last arm cells on that side: any of 7, 8, 22 or 34 gives 34 and 58. Cells 22, 21, 23
            // and 24 are not raised by these four rules.
            if ((this.cellBlocked[7] == 1) || (this.cellBlocked[8] == 1) || (this.cellBlocked[22] == 1) || (this.cellBlocked[34] == 1)) {
                this.cellBlocked[58] = 1;
                this.cellBlocked[34] = 1;
            }
            if ((this.cellBlocked[5] == 1) || (this.cellBlocked[6] == 1) || (this.cellBlocked[21] == 1) || (this.cellBlocked[33] == 1)) {
                this.cellBlocked[57] = 1;
                this.cellBlocked[33] = 1;
            }
            if ((this.cellBlocked[9] == 1) || (this.cellBlocked[10] == 1) || (this.cellBlocked[23] == 1) || (this.cellBlocked[35] == 1)) {
                this.cellBlocked[59] = 1;
                this.cellBlocked[35] = 1;
            }
            if ((this.cellBlocked[11] == 1) || (this.cellBlocked[12] == 1) || (this.cellBlocked[24] == 1) || (this.cellBlocked[36] == 1)) {
                this.cellBlocked[60] = 1;
                this.cellBlocked[36] = 1;
            }
            // Each adjacent base pair raises eight cells of its group: the centre, the far cell
            // and six side cells. For 11 and 7 these are 1, 37, 25, 26 and 41 to 44. The inner
            // side cells 13 to 20 are not raised by this step and need the later rules.
            if ((this.cellBlocked[11] == 1) && (this.cellBlocked[7] == 1)) {
                this.cellBlocked[1] = 1;
                this.cellBlocked[37] = 1;
                this.cellBlocked[25] = 1;
                this.cellBlocked[26] = 1;
                this.cellBlocked[41] = 1;
                this.cellBlocked[43] = 1;
                this.cellBlocked[42] = 1;
                this.cellBlocked[44] = 1;
            }
            if ((this.cellBlocked[9] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[2] = 1;
                this.cellBlocked[38] = 1;
                this.cellBlocked[27] = 1;
                this.cellBlocked[28] = 1;
                this.cellBlocked[45] = 1;
                this.cellBlocked[46] = 1;
                this.cellBlocked[47] = 1;
                this.cellBlocked[48] = 1;
            }
            if ((this.cellBlocked[7] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[4] = 1;
                this.cellBlocked[40] = 1;
                this.cellBlocked[31] = 1;
                this.cellBlocked[32] = 1;
                this.cellBlocked[53] = 1;
                this.cellBlocked[54] = 1;
                this.cellBlocked[55] = 1;
                this.cellBlocked[56] = 1;
            }
            if ((this.cellBlocked[9] == 1) && (this.cellBlocked[11] == 1)) {
                this.cellBlocked[3] = 1;
                this.cellBlocked[39] = 1;
                this.cellBlocked[29] = 1;
                this.cellBlocked[30] = 1;
                this.cellBlocked[49] = 1;
                this.cellBlocked[50] = 1;
                this.cellBlocked[51] = 1;
                this.cellBlocked[52] = 1;
            }
            // A centre with one base cell fills two side cells on that side; for example, 1 and 7
            // give 42 and 26.
            if ((this.cellBlocked[1] == 1) && (this.cellBlocked[7] == 1)) {
                this.cellBlocked[42] = 1;
                this.cellBlocked[26] = 1;
            }
            if ((this.cellBlocked[1] == 1) && (this.cellBlocked[11] == 1)) {
                this.cellBlocked[41] = 1;
                this.cellBlocked[25] = 1;
            }
            if ((this.cellBlocked[2] == 1) && (this.cellBlocked[9] == 1)) {
                this.cellBlocked[27] = 1;
                this.cellBlocked[45] = 1;
            }
            if ((this.cellBlocked[2] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[28] = 1;
                this.cellBlocked[46] = 1;
            }
            if ((this.cellBlocked[3] == 1) && (this.cellBlocked[11] == 1)) {
                this.cellBlocked[29] = 1;
                this.cellBlocked[49] = 1;
            }
            if ((this.cellBlocked[3] == 1) && (this.cellBlocked[9] == 1)) {
                this.cellBlocked[30] = 1;
                this.cellBlocked[50] = 1;
            }
            if ((this.cellBlocked[5] == 1) && (this.cellBlocked[4] == 1)) {
                this.cellBlocked[32] = 1;
                this.cellBlocked[54] = 1;
            }
            if ((this.cellBlocked[4] == 1) && (this.cellBlocked[7] == 1)) {
                this.cellBlocked[31] = 1;
                this.cellBlocked[53] = 1;
            }
            // Arm cell 22 pairs with outer side cells to reach the next cell out: 22 and 31 give
            // 53, and 22 and 26 give 42.
            if ((this.cellBlocked[22] == 1) && (this.cellBlocked[31] == 1)) {
                this.cellBlocked[53] = 1;
            }
            if ((this.cellBlocked[22] == 1) && (this.cellBlocked[26] == 1)) {
                this.cellBlocked[42] = 1;
            }
            if ((this.cellBlocked[14] == 1) && (this.cellBlocked[8] == 1)) {
                this.cellBlocked[42] = 1;

                this.cellBlocked[26] = 1;
            }
            if ((this.cellBlocked[19] == 1) && (this.cellBlocked[8] == 1)) {
                this.cellBlocked[31] = 1;
                this.cellBlocked[53] = 1;
            }
            // The three- and four-cell rules from here chain outwards from the centres; as in the
            // other layouts, each reads only what was set before it in this pass.
            if ((this.cellBlocked[13] == 1) && (this.cellBlocked[1] == 1) && (this.cellBlocked[7] == 1)) {
                this.cellBlocked[37] = 1;
                this.cellBlocked[44] = 1;
            }
            // 4, 1 and 7 give copy 8 and arm cell 22. Rules above that read 8 or 22, starting with
            // the first one in this branch, use them only on a later call.
            if ((this.cellBlocked[4] == 1) && (this.cellBlocked[1] == 1) && (this.cellBlocked[7] == 1)) {
                this.cellBlocked[8] = 1;
                this.cellBlocked[22] = 1;
            }
            if ((this.cellBlocked[4] == 1) && (this.cellBlocked[20] == 1) && (this.cellBlocked[7] == 1)) {
                this.cellBlocked[55] = 1;
                this.cellBlocked[40] = 1;
            }
            if ((this.cellBlocked[8] == 1) && (this.cellBlocked[19] == 1) && (this.cellBlocked[40] == 1)) {
                this.cellBlocked[55] = 1;
            }
            if ((this.cellBlocked[8] == 1) && (this.cellBlocked[19] == 1) && (this.cellBlocked[14] == 1)) {
                this.cellBlocked[22] = 1;
            }
            if ((this.cellBlocked[8] == 1) && (this.cellBlocked[37] == 1) && (this.cellBlocked[14] == 1)) {
                this.cellBlocked[44] = 1;
            }
            // Copy 10 with inner cell 15 fills outer pair 27 and 45; with inner cell 18 it fills
            // 30 and 50.
            if ((this.cellBlocked[10] == 1) && (this.cellBlocked[15] == 1)) {
                this.cellBlocked[27] = 1;
                this.cellBlocked[45] = 1;
            }
            if ((this.cellBlocked[18] == 1) && (this.cellBlocked[10] == 1)) {
                this.cellBlocked[30] = 1;
                this.cellBlocked[50] = 1;
            }
            if ((this.cellBlocked[30] == 1) && (this.cellBlocked[23] == 1)) {
                this.cellBlocked[50] = 1;
            }
            if ((this.cellBlocked[27] == 1) && (this.cellBlocked[23] == 1)) {
                this.cellBlocked[45] = 1;
            }
            if ((this.cellBlocked[39] == 1) && (this.cellBlocked[18] == 1) && (this.cellBlocked[10] == 1)) {
                this.cellBlocked[52] = 1;
            }
            if ((this.cellBlocked[15] == 1) && (this.cellBlocked[18] == 1) && (this.cellBlocked[10] == 1)) {
                this.cellBlocked[23] = 1;
            }
            if ((this.cellBlocked[15] == 1) && (this.cellBlocked[38] == 1) && (this.cellBlocked[10] == 1)) {
                this.cellBlocked[47] = 1;
            }
            if ((this.cellBlocked[9] == 1) && (this.cellBlocked[2] == 1) && (this.cellBlocked[16] == 1)) {
                this.cellBlocked[47] = 1;
                this.cellBlocked[38] = 1;
            }
            if ((this.cellBlocked[9] == 1) && (this.cellBlocked[2] == 1) && (this.cellBlocked[3] == 1)) {
                this.cellBlocked[10] = 1;

                this.cellBlocked[23] = 1;
            }
            if ((this.cellBlocked[9] == 1) && (this.cellBlocked[17] == 1) && (this.cellBlocked[3] == 1)) {
                this.cellBlocked[39] = 1;

                this.cellBlocked[52] = 1;
            }
            // Four-cell rules extend the three-cell rules by one more cell; for example, 9, 17, 3
            // and 29 together give 51.
            if ((this.cellBlocked[9] == 1) && (this.cellBlocked[17] == 1) && (this.cellBlocked[3] == 1) && (this.cellBlocked[29] == 1)) {
                this.cellBlocked[51] = 1;
            }
            if ((this.cellBlocked[9] == 1) && (this.cellBlocked[17] == 1) && (this.cellBlocked[3] == 1) && (this.cellBlocked[2] == 1)) {
                this.cellBlocked[18] = 1;
            }
            if ((this.cellBlocked[16] == 1) && (this.cellBlocked[9] == 1) && (this.cellBlocked[3] == 1) && (this.cellBlocked[2] == 1)) {
                this.cellBlocked[15] = 1;
            }
            if ((this.cellBlocked[16] == 1) && (this.cellBlocked[9] == 1) && (this.cellBlocked[28] == 1) && (this.cellBlocked[2] == 1)) {
                this.cellBlocked[48] = 1;
            }
            // 1, 7, 13 and 25 give 43. Adding centre 4 instead of 25 gives inner cell 14.
            if ((this.cellBlocked[1] == 1) && (this.cellBlocked[7] == 1) && (this.cellBlocked[13] == 1) && (this.cellBlocked[25] == 1)) {
                this.cellBlocked[43] = 1;
            }
            if ((this.cellBlocked[1] == 1) && (this.cellBlocked[7] == 1) && (this.cellBlocked[13] == 1) && (this.cellBlocked[4] == 1)) {
                this.cellBlocked[14] = 1;
            }
            if ((this.cellBlocked[1] == 1) && (this.cellBlocked[7] == 1) && (this.cellBlocked[20] == 1) && (this.cellBlocked[4] == 1)) {
                this.cellBlocked[19] = 1;
            }
            if ((this.cellBlocked[32] == 1) && (this.cellBlocked[7] == 1) && (this.cellBlocked[20] == 1) && (this.cellBlocked[4] == 1)) {
                this.cellBlocked[56] = 1;
            }
            // Outer side cells pair with arm cell 24: 25 and 24 give 41, and 29 and 24 give 49.
            if ((this.cellBlocked[25] == 1) && (this.cellBlocked[24] == 1)) {
                this.cellBlocked[41] = 1;
            }
            if ((this.cellBlocked[29] == 1) && (this.cellBlocked[24] == 1)) {
                this.cellBlocked[49] = 1;
            }
            if ((this.cellBlocked[17] == 1) && (this.cellBlocked[12] == 1)) {
                this.cellBlocked[49] = 1;

                this.cellBlocked[29] = 1;
            }
            if ((this.cellBlocked[13] == 1) && (this.cellBlocked[12] == 1)) {
                this.cellBlocked[25] = 1;

                this.cellBlocked[41] = 1;
            }
            if ((this.cellBlocked[18] == 1) && (this.cellBlocked[3] == 1) && (this.cellBlocked[11] == 1)) {
                this.cellBlocked[39] = 1;

                this.cellBlocked[51] = 1;
            }
            if ((this.cellBlocked[11] == 1) && (this.cellBlocked[3] == 1) && (this.cellBlocked[1] == 1)) {
                this.cellBlocked[12] = 1;

                this.cellBlocked[24] = 1;
            }
            if ((this.cellBlocked[11] == 1) && (this.cellBlocked[14] == 1) && (this.cellBlocked[1] == 1)) {
                this.cellBlocked[37] = 1;

                this.cellBlocked[43] = 1;
            }
            if ((this.cellBlocked[12] == 1) && (this.cellBlocked[13] == 1) && (this.cellBlocked[37] == 1)) {
                this.cellBlocked[43] = 1;
            }
            if ((this.cellBlocked[12] == 1) && (this.cellBlocked[13] == 1) && (this.cellBlocked[17] == 1)) {
                this.cellBlocked[24] = 1;
            }
            if ((this.cellBlocked[12] == 1) && (this.cellBlocked[39] == 1) && (this.cellBlocked[17] == 1)) {
                this.cellBlocked[51] = 1;
            }
            if ((this.cellBlocked[11] == 1) && (this.cellBlocked[1] == 1) && (this.cellBlocked[14] == 1) && (this.cellBlocked[26] == 1)) {
                this.cellBlocked[44] = 1;
            }
            if ((this.cellBlocked[11] == 1) && (this.cellBlocked[1] == 1) && (this.cellBlocked[14] == 1) && (this.cellBlocked[3] == 1)) {
                this.cellBlocked[13] = 1;
            }
            if ((this.cellBlocked[11] == 1) && (this.cellBlocked[1] == 1) && (this.cellBlocked[18] == 1) && (this.cellBlocked[3] == 1)) {
                this.cellBlocked[17] = 1;
            }
            if ((this.cellBlocked[11] == 1) && (this.cellBlocked[30] == 1) && (this.cellBlocked[18] == 1) && (this.cellBlocked[3] == 1)) {
                this.cellBlocked[52] = 1;
            }
            // Arm cell 21 with outer side cell 28 gives 46, and with 32 gives 54.
            if ((this.cellBlocked[21] == 1) && (this.cellBlocked[28] == 1)) {
                this.cellBlocked[46] = 1;
            }
            if ((this.cellBlocked[21] == 1) && (this.cellBlocked[32] == 1)) {
                this.cellBlocked[54] = 1;
            }
            if ((this.cellBlocked[20] == 1) && (this.cellBlocked[6] == 1)) {
                this.cellBlocked[54] = 1;

                this.cellBlocked[32] = 1;
            }
            if ((this.cellBlocked[16] == 1) && (this.cellBlocked[6] == 1)) {
                this.cellBlocked[28] = 1;
                this.cellBlocked[46] = 1;
            }
            if ((this.cellBlocked[5] == 1) && (this.cellBlocked[4] == 1) && (this.cellBlocked[19] == 1)) {
                this.cellBlocked[40] = 1;
                this.cellBlocked[56] = 1;
            }
            if ((this.cellBlocked[5] == 1) && (this.cellBlocked[4] == 1) && (this.cellBlocked[2] == 1)) {
                this.cellBlocked[6] = 1;

                this.cellBlocked[21] = 1;
            }
            if ((this.cellBlocked[5] == 1) && (this.cellBlocked[15] == 1) && (this.cellBlocked[2] == 1)) {
                this.cellBlocked[38] = 1;
                this.cellBlocked[48] = 1;
            }
            if ((this.cellBlocked[38] == 1) && (this.cellBlocked[16] == 1) && (this.cellBlocked[6] == 1)) {
                this.cellBlocked[48] = 1;
            }
            if ((this.cellBlocked[20] == 1) && (this.cellBlocked[16] == 1) && (this.cellBlocked[6] == 1)) {
                this.cellBlocked[21] = 1;
            }
            if ((this.cellBlocked[20] == 1) && (this.cellBlocked[40] == 1) && (this.cellBlocked[6] == 1)) {
                this.cellBlocked[56] = 1;
            }
            if ((this.cellBlocked[5] == 1) && (this.cellBlocked[4] == 1) && (this.cellBlocked[19] == 1) && (this.cellBlocked[31] == 1)) {
                this.cellBlocked[55] = 1;
            }
            if ((this.cellBlocked[5] == 1) && (this.cellBlocked[4] == 1) && (this.cellBlocked[19] == 1) && (this.cellBlocked[2] == 1)) {
                this.cellBlocked[20] = 1;
            }
            if ((this.cellBlocked[5] == 1) && (this.cellBlocked[4] == 1) && (this.cellBlocked[15] == 1) && (this.cellBlocked[2] == 1)) {
                this.cellBlocked[16] = 1;
            }
            if ((this.cellBlocked[5] == 1) && (this.cellBlocked[27] == 1) && (this.cellBlocked[15] == 1) && (this.cellBlocked[2] == 1)) {
                this.cellBlocked[47] = 1;
            }
            if ((this.cellBlocked[22] == 1) && (this.cellBlocked[14] == 1)) {
                this.cellBlocked[42] = 1;

                this.cellBlocked[26] = 1;
            }
            if ((this.cellBlocked[13] == 1) && (this.cellBlocked[14] == 1)) {
                this.cellBlocked[37] = 1;
            }
            if ((this.cellBlocked[13] == 1) && (this.cellBlocked[24] == 1)) {
                this.cellBlocked[25] = 1;

                this.cellBlocked[41] = 1;
            }
            if ((this.cellBlocked[12] == 1) && (this.cellBlocked[29] == 1)) {
                this.cellBlocked[49] = 1;
            }
            if ((this.cellBlocked[1] == 1) && (this.cellBlocked[12] == 1)) {
                this.cellBlocked[25] = 1;

                this.cellBlocked[41] = 1;
            }
            if ((this.cellBlocked[1] == 1) && (this.cellBlocked[8] == 1)) {
                this.cellBlocked[26] = 1;

                this.cellBlocked[42] = 1;
            }
            if ((this.cellBlocked[31] == 1) && (this.cellBlocked[8] == 1)) {
                this.cellBlocked[53] = 1;
            }
            if ((this.cellBlocked[7] == 1) && (this.cellBlocked[19] == 1)) {
                this.cellBlocked[53] = 1;

                this.cellBlocked[31] = 1;
            }
            if ((this.cellBlocked[11] == 1) && (this.cellBlocked[17] == 1)) {
                this.cellBlocked[29] = 1;

                this.cellBlocked[49] = 1;
            }
            // Arm cells 34 and 36, raised by the first rules of this branch, now pair with outer
            // side cells: 26 and 34 give 42, and further down 25 and 36 give 41.
            if ((this.cellBlocked[26] == 1) && (this.cellBlocked[34] == 1)) {
                this.cellBlocked[42] = 1;
            }
            if ((this.cellBlocked[26] == 1) && (this.cellBlocked[37] == 1)) {
                this.cellBlocked[44] = 1;
            }
            if ((this.cellBlocked[25] == 1) && (this.cellBlocked[37] == 1)) {
                this.cellBlocked[43] = 1;
            }
            if ((this.cellBlocked[25] == 1) && (this.cellBlocked[36] == 1)) {
                this.cellBlocked[41] = 1;
            }
            if ((this.cellBlocked[1] == 1) && (this.cellBlocked[8] == 1) && (this.cellBlocked[31] == 1)) {
                this.cellBlocked[22] = 1;
            }
            // 1, 8 and 12 together raise the top group's inner and far cells in one step: 13, 14,
            // 37, 43 and 44.
            if ((this.cellBlocked[1] == 1) && (this.cellBlocked[8] == 1) && (this.cellBlocked[12] == 1)) {
                this.cellBlocked[13] = 1;

                this.cellBlocked[14] = 1;
                this.cellBlocked[37] = 1;
                this.cellBlocked[43] = 1;
                this.cellBlocked[44] = 1;
            }
            if ((this.cellBlocked[1] == 1) && (this.cellBlocked[12] == 1) && (this.cellBlocked[29] == 1)) {
                this.cellBlocked[24] = 1;
            }
            if ((this.cellBlocked[17] == 1) && (this.cellBlocked[11] == 1) && (this.cellBlocked[7] == 1)) {
                this.cellBlocked[24] = 1;

                this.cellBlocked[12] = 1;
                this.cellBlocked[13] = 1;
            }
            if ((this.cellBlocked[19] == 1) && (this.cellBlocked[11] == 1) && (this.cellBlocked[7] == 1)) {
                this.cellBlocked[8] = 1;

                this.cellBlocked[14] = 1;
                this.cellBlocked[22] = 1;
            }
            // The same arm pairing for the centre 2 group: 27 and 35 give 45, and 28 and 33 give
            // 46.
            if ((this.cellBlocked[27] == 1) && (this.cellBlocked[35] == 1)) {
                this.cellBlocked[45] = 1;
            }
            if ((this.cellBlocked[27] == 1) && (this.cellBlocked[38] == 1)) {
                this.cellBlocked[47] = 1;
            }
            if ((this.cellBlocked[28] == 1) && (this.cellBlocked[38] == 1)) {
                this.cellBlocked[48] = 1;
            }
            if ((this.cellBlocked[28] == 1) && (this.cellBlocked[33] == 1)) {
                this.cellBlocked[46] = 1;
            }
            if ((this.cellBlocked[21] == 1) && (this.cellBlocked[16] == 1)) {
                this.cellBlocked[46] = 1;

                this.cellBlocked[28] = 1;
            }
            if ((this.cellBlocked[15] == 1) && (this.cellBlocked[16] == 1)) {
                this.cellBlocked[38] = 1;
            }
            if ((this.cellBlocked[15] == 1) && (this.cellBlocked[23] == 1)) {
                this.cellBlocked[45] = 1;

                this.cellBlocked[27] = 1;
            }
            if ((this.cellBlocked[30] == 1) && (this.cellBlocked[10] == 1)) {
                this.cellBlocked[50] = 1;
            }
            if ((this.cellBlocked[2] == 1) && (this.cellBlocked[10] == 1)) {
                this.cellBlocked[27] = 1;

                this.cellBlocked[45] = 1;
            }
            if ((this.cellBlocked[2] == 1) && (this.cellBlocked[6] == 1)) {
                this.cellBlocked[28] = 1;

                this.cellBlocked[46] = 1;
            }
            if ((this.cellBlocked[32] == 1) && (this.cellBlocked[6] == 1)) {
                this.cellBlocked[54] = 1;
            }
            if ((this.cellBlocked[20] == 1) && (this.cellBlocked[5] == 1)) {
                this.cellBlocked[54] = 1;

                this.cellBlocked[32] = 1;
            }
            if ((this.cellBlocked[9] == 1) && (this.cellBlocked[18] == 1)) {
                this.cellBlocked[30] = 1;

                this.cellBlocked[50] = 1;
            }
            // 9, 5 and 20 raise copy 6 together with 16 and 21. Later rules in this pass, such as
            // 6, 10 and 2, can already use this 6.
            if ((this.cellBlocked[9] == 1) && (this.cellBlocked[5] == 1) && (this.cellBlocked[20] == 1)) {
                this.cellBlocked[6] = 1;

                this.cellBlocked[16] = 1;
                this.cellBlocked[21] = 1;
            }
            if ((this.cellBlocked[9] == 1) && (this.cellBlocked[5] == 1) && (this.cellBlocked[18] == 1)) {
                this.cellBlocked[10] = 1;

                this.cellBlocked[23] = 1;
                this.cellBlocked[15] = 1;
            }
            if ((this.cellBlocked[30] == 1) && (this.cellBlocked[10] == 1) && (this.cellBlocked[2] == 1)) {
                this.cellBlocked[23] = 1;
            }
            // 6, 10 and 2 fill most of the group around centre 2: inner 15 and 16, far cell 38,
            // and outer cells 47 and 48.
            if ((this.cellBlocked[6] == 1) && (this.cellBlocked[10] == 1) && (this.cellBlocked[2] == 1)) {
                this.cellBlocked[15] = 1;

                this.cellBlocked[16] = 1;

                this.cellBlocked[47] = 1;
                this.cellBlocked[48] = 1;

                this.cellBlocked[38] = 1;
            }
            if ((this.cellBlocked[6] == 1) && (this.cellBlocked[32] == 1) && (this.cellBlocked[2] == 1)) {
                this.cellBlocked[21] = 1;
            }
            if ((this.cellBlocked[36] == 1) && (this.cellBlocked[29] == 1)) {
                this.cellBlocked[49] = 1;
            }
            if ((this.cellBlocked[39] == 1) && (this.cellBlocked[29] == 1)) {
                this.cellBlocked[51] = 1;
            }
            if ((this.cellBlocked[30] == 1) && (this.cellBlocked[29] == 1)) {
                this.cellBlocked[52] = 1;
            }
            if ((this.cellBlocked[30] == 1) && (this.cellBlocked[35] == 1)) {
                this.cellBlocked[50] = 1;
            }
            if ((this.cellBlocked[18] == 1) && (this.cellBlocked[23] == 1)) {
                this.cellBlocked[30] = 1;

                this.cellBlocked[50] = 1;
            }
            if ((this.cellBlocked[18] == 1) && (this.cellBlocked[17] == 1)) {
                this.cellBlocked[39] = 1;
            }
            if ((this.cellBlocked[24] == 1) && (this.cellBlocked[17] == 1)) {
                this.cellBlocked[29] = 1;

                this.cellBlocked[49] = 1;
            }
            if ((this.cellBlocked[12] == 1) && (this.cellBlocked[3] == 1)) {
                this.cellBlocked[29] = 1;

                this.cellBlocked[49] = 1;
            }
            if ((this.cellBlocked[10] == 1) && (this.cellBlocked[3] == 1)) {
                this.cellBlocked[30] = 1;

                this.cellBlocked[50] = 1;
            }
            if ((this.cellBlocked[9] == 1) && (this.cellBlocked[15] == 1)) {
                this.cellBlocked[45] = 1;

                this.cellBlocked[27] = 1;
            }
            if ((this.cellBlocked[11] == 1) && (this.cellBlocked[13] == 1) && (this.cellBlocked[43] == 1)) {
                this.cellBlocked[25] = 1;

                this.cellBlocked[41] = 1;
            }
            // 11, 13 and 9 raise 25, 41, 24, 12 and 17 in one step, reaching into both groups that
            // share base 11.
            if ((this.cellBlocked[11] == 1) && (this.cellBlocked[13] == 1) && (this.cellBlocked[9] == 1)) {
                this.cellBlocked[25] = 1;

                this.cellBlocked[41] = 1;

                this.cellBlocked[24] = 1;
                this.cellBlocked[12] = 1;
                this.cellBlocked[17] = 1;
            }
            if ((this.cellBlocked[11] == 1) && (this.cellBlocked[15] == 1) && (this.cellBlocked[9] == 1)) {
                this.cellBlocked[18] = 1;

                this.cellBlocked[10] = 1;
                this.cellBlocked[23] = 1;
            }
            if ((this.cellBlocked[3] == 1) && (this.cellBlocked[10] == 1) && (this.cellBlocked[27] == 1)) {
                this.cellBlocked[23] = 1;
            }
            if ((this.cellBlocked[3] == 1) && (this.cellBlocked[10] == 1) && (this.cellBlocked[12] == 1)) {
                this.cellBlocked[18] = 1;
                this.cellBlocked[17] = 1;
                this.cellBlocked[39] = 1;
                this.cellBlocked[51] = 1;
            }
            if ((this.cellBlocked[3] == 1) && (this.cellBlocked[10] == 1) && (this.cellBlocked[12] == 1)) {
                this.cellBlocked[18] = 1;
                this.cellBlocked[17] = 1;
                this.cellBlocked[39] = 1;
                this.cellBlocked[51] = 1;
            }
            if ((this.cellBlocked[3] == 1) && (this.cellBlocked[12] == 1) && (this.cellBlocked[25] == 1)) {
                this.cellBlocked[24] = 1;
            }
            if ((this.cellBlocked[17] == 1) && (this.cellBlocked[18] == 1) && (this.cellBlocked[23] == 1)) {
                this.cellBlocked[52] = 1;
            }
            if ((this.cellBlocked[39] == 1) && (this.cellBlocked[30] == 1) && (this.cellBlocked[35] == 1)) {
                this.cellBlocked[52] = 1;
            }
            if ((this.cellBlocked[14] == 1) && (this.cellBlocked[7] == 1)) {
                this.cellBlocked[42] = 1;

                this.cellBlocked[26] = 1;
            }
            if ((this.cellBlocked[5] == 1) && (this.cellBlocked[16] == 1)) {
                this.cellBlocked[46] = 1;

                this.cellBlocked[28] = 1;
            }
            if ((this.cellBlocked[4] == 1) && (this.cellBlocked[6] == 1)) {
                this.cellBlocked[32] = 1;

                this.cellBlocked[54] = 1;
            }
            if ((this.cellBlocked[4] == 1) && (this.cellBlocked[8] == 1)) {
                this.cellBlocked[31] = 1;

                this.cellBlocked[53] = 1;
            }
            if ((this.cellBlocked[22] == 1) && (this.cellBlocked[19] == 1)) {
                this.cellBlocked[31] = 1;

                this.cellBlocked[53] = 1;
            }
            if ((this.cellBlocked[20] == 1) && (this.cellBlocked[19] == 1)) {
                this.cellBlocked[40] = 1;

                this.cellBlocked[55] = 1;
            }
            // 32 and 33 give 54; below, 31 and 40 give 55, and 32 and 40 give 56, the outermost
            // cells of the centre 4 group.
            if ((this.cellBlocked[32] == 1) && (this.cellBlocked[33] == 1)) {
                this.cellBlocked[54] = 1;
            }
            if ((this.cellBlocked[31] == 1) && (this.cellBlocked[40] == 1)) {
                this.cellBlocked[55] = 1;
            }
            if ((this.cellBlocked[32] == 1) && (this.cellBlocked[40] == 1)) {
                this.cellBlocked[56] = 1;
            }
            if ((this.cellBlocked[31] == 1) && (this.cellBlocked[34] == 1)) {
                this.cellBlocked[53] = 1;
            }
            if ((this.cellBlocked[20] == 1) && (this.cellBlocked[21] == 1)) {
                this.cellBlocked[32] = 1;
                this.cellBlocked[54] = 1;
            }
            // Two base cells with an inner cell raise three cells at once; for example, 5, 7 and
            // 16 give 20, 21 and copy 6.
            if ((this.cellBlocked[5] == 1) && (this.cellBlocked[7] == 1) && (this.cellBlocked[16] == 1)) {
                this.cellBlocked[20] = 1;
                this.cellBlocked[21] = 1;
                this.cellBlocked[6] = 1;
            }
            if ((this.cellBlocked[5] == 1) && (this.cellBlocked[7] == 1) && (this.cellBlocked[14] == 1)) {
                this.cellBlocked[8] = 1;
                this.cellBlocked[19] = 1;
                this.cellBlocked[22] = 1;
            }
            if ((this.cellBlocked[26] == 1) && (this.cellBlocked[8] == 1) && (this.cellBlocked[4] == 1)) {
                this.cellBlocked[22] = 1;
            }
            // 6, 8 and 4 raise 19, 20, the far cell 40, and the outer cells 55 and 56 of the
            // centre 4 group.
            if ((this.cellBlocked[6] == 1) && (this.cellBlocked[8] == 1) && (this.cellBlocked[4] == 1)) {
                this.cellBlocked[19] = 1;
                this.cellBlocked[20] = 1;
                this.cellBlocked[40] = 1;
                this.cellBlocked[55] = 1;
                this.cellBlocked[56] = 1;
            }
            if ((this.cellBlocked[28] == 1) && (this.cellBlocked[6] == 1) && (this.cellBlocked[4] == 1)) {
                this.cellBlocked[21] = 1;
            }
            // Three base cells raise one inner side cell in each of the two groups that contain
            // the middle base: 7, 5 and 9 give 20 in the centre 4 group and 16 in the centre 2
            // group.
            if ((this.cellBlocked[7] == 1) && (this.cellBlocked[5] == 1) && (this.cellBlocked[9] == 1)) {
                this.cellBlocked[20] = 1;
                this.cellBlocked[16] = 1;
            }
            if ((this.cellBlocked[9] == 1) && (this.cellBlocked[7] == 1) && (this.cellBlocked[11] == 1)) {
                this.cellBlocked[17] = 1;
                this.cellBlocked[13] = 1;
            }
            if ((this.cellBlocked[4] == 1) && (this.cellBlocked[7] == 1) && (this.cellBlocked[11] == 1)) {
                this.cellBlocked[14] = 1;
                this.cellBlocked[19] = 1;
            }
            if ((this.cellBlocked[5] == 1) && (this.cellBlocked[9] == 1) && (this.cellBlocked[11] == 1)) {
                this.cellBlocked[18] = 1;
                this.cellBlocked[15] = 1;
            }
        }
        // Runs for every reach, including values other than 13, 25, 41 and 61, which skip all
        // rules and reach only this check. When all four base cells are set, mode 1 clears
        // canMove on the current box and any other mode clears pendingMove on the current enemy.
        // The return keeps the box from getting canMove again below.
        if ((this.cellBlocked[5] == 1) && (this.cellBlocked[9] == 1) && (this.cellBlocked[11] == 1) && (this.cellBlocked[7] == 1)) {
            if (mode == 1) {
                this.boxes[this.boxIndex].canMove = false;
            } else {
                this.actors[this.activeEnemyIndex].pendingMove = false;
            }
            return;
        }
        // Reached only when at least one base cell is unset. In mode 1 a box with neither canMove
        // nor hasMoved set gets canMove, and a box with hasMoved set is left unchanged. Other
        // modes do nothing here, so this method never reactivates an enemy.
        if ((mode == 1) && (!this.boxes[this.boxIndex].canMove) && (!this.boxes[this.boxIndex].hasMoved)) {
            this.boxes[this.boxIndex].canMove = true;
        }
    }

	/*
	 * Runs the grid logic of a turn-based battle: units stand on cells listed in positions, and a
	 * unit's posX is its cell x plus 22, with cell occupancy kept in the parallel cellBlocked array.
	 * tryMoveBox moves the selected box, boxes[boxIndex], and moveActorToTarget moves the active actor,
	 * actors[activeEnemyIndex], toward a target that chooseNextStep picks from units lying next to a
	 * given cell. After a move, checkActorAttack decides whether an attack is possible and
	 * checkActorHeal whether a heal is, and selectNextActor is called only when neither is. Both
	 * movers call updateSpriteDirection to turn and reframe the moved unit's sprite. The attack and
	 * heal checks rely on buildWideBlockPoints, updateBlockedFlags and computeNeighbors rebuilding
	 * goalPositions, blocked and exitPositions just before those arrays are read.
	 *
	 * All state sits in public fields that the methods share, with boxes and boxSprites, and actors
	 * and actorSprites, used as index-parallel pairs.
	 */
	/**
	 * Marks a cell as occupied when any living box or actor stands on it, matching posX against
	 * the cell x plus 22 and posY exactly. It only ever writes 1 and never clears the flag, so a
	 * unit leaving the cell does not show up here.
	 */
	private void markOccupied(int cell) {
		// Boxes and actors are tested the same way, and either one is enough to mark the cell.
		for (int box = 0; box < this.boxCount; box++) {
			if (!this.boxes[box].dead && this.boxes[box].x == this.positions[cell][0] + 22) {
				if (this.boxes[box].y == this.positions[cell][1]) {
					this.cellBlocked[cell] = 1;
				}
			}
		}
		for (int actor = 0; actor < this.actorCount; actor++) {
			if (!this.actors[actor].dead && this.actors[actor].posX == this.positions[cell][0] + 22) {
				if (this.actors[actor].posY == this.positions[cell][1]) {
					this.cellBlocked[cell] = 1;
				}
			}
		}
	}

	/**
	 * Moves the selected box to the cell at (cellX, cellY) when that cell is among the first count
	 * entries of positions and is free, then recomputes whether the box can attack from wherever
	 * it ends up. cellX and cellY are cell coordinates: cellX 100 puts the box at x 122. When
	 * no free matching cell exists, the box stays where it is, but the attack check still runs.
	 */
	private void tryMoveBox(int count, int cellX, int cellY) {
		// Linear search over the first count cells, skipping any cell whose coordinates differ or
		// whose cellBlocked flag is set.
		int cell = 0;
		while (true) {
			if (cell >= count) {
				break;
			} else if (cellX != this.positions[cell][0] || cellY != this.positions[cell][1] || this.cellBlocked[cell] != 0) {
				cell++;
			} else if (!this.blockedMove && (this.boxes[this.boxIndex].unitType == 4 || this.boxes[this.boxIndex].unitType == 10 || this.boxes[this.boxIndex].unitType == 9)) {
				// A box of type 4, 10 or 9 is left in place; the refusal is flagged, and the
				// cursor cell is stored in landingX and landingY with x shifted by 22 like a
				// unit coordinate, where run lands it on the next tick.
				this.blockedMove = true;
				this.landingX = this.cursorX + 22;
				this.landingY = this.cursorY;
				break;
			} else {
				// The sprite is turned while x and y still hold the old place, because
				// updateSpriteDirection compares the target cell against them.
				updateSpriteDirection(cellX, cellY, this.boxes[this.boxIndex].x, this.boxes[this.boxIndex].y, 0);
				this.boxes[this.boxIndex].x = cellX + 22;
				this.boxes[this.boxIndex].y = cellY;
				this.blockedMove = false;
				this.showMoveCells = false;
				this.commandMenuOpen = true;
				// The marker follows the box: a box moved to cell (100, 50) has x 122 and y
				// 50, which gives a marker at (111, 6).
				this.markerX = this.boxes[this.boxIndex].x - 11;
				this.markerY = this.boxes[this.boxIndex].y - 44;
				this.boxes[this.boxIndex].canMove = false;
				this.boxes[this.boxIndex].hasMoved = true;
				break;
			}
		}
		// canAttack is recomputed on every call, whether or not the box moved: goal cells are
		// rebuilt around the box's current position and then filtered by the blocked flags for its
		// type.
		this.boxes[this.boxIndex].canAttack = false;
		buildWideBlockPoints(this.boxes[this.boxIndex].x, this.boxes[this.boxIndex].y);
		updateBlockedFlags(this.boxes[this.boxIndex].unitType);
		// canAttack ends true if any living actor stands on any unblocked goal cell and
		// isAttackable accepts the box's type against that actor's type. The break leaves only the
		// actor loop, and once the flag is true nothing later in the loop clears it.
		for (int goal = 0; goal < this.goalPositions.length; goal++) {
			for (int actor = 0; actor < this.actorCount; actor++) {
				if (!this.actors[actor].dead && this.actors[actor].posX == this.goalPositions[goal][0] + 22 && this.actors[actor].posY == this.goalPositions[goal][1] && this.blocked[goal] == 0) {
					if (isAttackable(this.boxes[this.boxIndex].unitType, this.actors[actor].type)) {
						this.boxes[this.boxIndex].canAttack = true;
						break;
					} else if (!this.boxes[this.boxIndex].canAttack) {
						this.boxes[this.boxIndex].canAttack = false;
					}
				}
			}
		}
	}

	/**
	 * Recomputes and returns whether the active actor can attack a living box on one of the
	 * unblocked goal cells around it, storing the answer in its canAttack. An actor of type 4, 9
	 * or 10 counts only while holdPosition is false; when it holds position, an attackable box
	 * leaves the flag as it was. A box that isAttackable rejects clears the flag, so a box on a
	 * later goal cell can undo a true set by an earlier one.
	 */
	public final boolean checkActorAttack() {
		// The reset comes first, so with no box on any goal cell the result is false and no value
		// from an earlier call survives.
		this.actors[this.activeEnemyIndex].canAttack = false;
		// Goal cells and blocked flags are shared with tryMoveBox, so they are rebuilt for this
		// actor's position and type before the scan.
		buildWideBlockPoints(this.actors[this.activeEnemyIndex].posX, this.actors[this.activeEnemyIndex].posY);
		updateBlockedFlags(this.actors[this.activeEnemyIndex].type);
		for (int goal = 0; goal < this.goalPositions.length; goal++) {
			for (int box = 0; box < this.boxCount; box++) {
				if (!this.boxes[box].dead && this.boxes[box].x == this.goalPositions[goal][0] + 22 && this.boxes[box].y == this.goalPositions[goal][1] && this.blocked[goal] == 0) {
					if (isAttackable(this.actors[this.activeEnemyIndex].type, this.boxes[box].unitType)) {
						if (this.actors[this.activeEnemyIndex].type == 4 || this.actors[this.activeEnemyIndex].type == 9 || this.actors[this.activeEnemyIndex].type == 10) {
							if (!this.actors[this.activeEnemyIndex].holdPosition) {
								this.actors[this.activeEnemyIndex].canAttack = true;
							}
						} else {
							this.actors[this.activeEnemyIndex].canAttack = true;
						}
						// Leaves only the box loop; the next goal cell is still examined.
						break;
					}
					this.actors[this.activeEnemyIndex].canAttack = false;
				}
			}
		}
		return this.actors[this.activeEnemyIndex].canAttack;
	}

	/**
	 * Returns whether the active actor can heal. Only an actor of type 2 that has not yet healed
	 * is checked, against units on the exit cells that computeNeighbors builds around it. On a
	 * match, it records the patient in healedActor and healedIndex, raises hasContact and
	 * actorHealing, and clears the actor's canAttack and moving.
	 */
	private boolean checkActorHeal() {
		// Any other type, or a type 2 actor with hasHealed set, gets canHeal false and skips the
		// search entirely.
		if (this.actors[this.activeEnemyIndex].type != 2 || this.actors[this.activeEnemyIndex].hasHealed) {
			this.actors[this.activeEnemyIndex].canHeal = false;
		} else {
			// Exit cells are rebuilt around the actor's current posX and posY, because moveActorToTarget
			// calls this right after moving it.
			computeNeighbors(this.actors[this.activeEnemyIndex].posX, this.actors[this.activeEnemyIndex].posY);
			// The break below leaves only the actor loop, so each exit cell gives at most one
			// match; a match on a later exit cell overwrites healedActor and healedIndex, and
			// the last matching exit wins.
			for (int exit = 0; exit < this.exitPositions.length; exit++) {
				int actor = 0;
				while (true) {
					if (actor >= this.actorCount) {
						break;
					} else if (!this.actors[actor].dead && this.actors[actor].posX == this.exitPositions[exit][0] + 22 && this.actors[actor].posY == this.exitPositions[exit][1]) {
						// only a wounded unit of type 0, 1 or 2 can be reached
						if ((this.actors[actor].type == 0 || this.actors[actor].type == 1 || this.actors[actor].type == 2) && this.actors[actor].health < 100) {
							this.actors[this.activeEnemyIndex].canHeal = true;
							this.hasContact = true;
							this.healedActor = this.actors[actor];
							this.healedIndex = actor;
							this.actorHealing = true;
							this.actors[this.activeEnemyIndex].canAttack = false;
							this.actors[this.activeEnemyIndex].moving = false;
							break;
						}
						actor++;
					} else {
						actor++;
					}
				}
			}
		}
		// canHeal is not reset on the type 2 path, so a true value set earlier stays true even
		// when no wounded neighbour is found now.
		return this.actors[this.activeEnemyIndex].canHeal;
	}

	/**
	 * Moves the active actor toward its targetX and targetY, which are cell coordinates, in two
	 * tries: the exact target cell if it is free, otherwise the first free cell lying in the same
	 * direction. Actors of type 4, 9 or 10 never move here; they only get holdPosition and, in the
	 * second try, a hold cell in holdX and holdY. After a move it checks for an attack, then for a
	 * heal, and calls selectNextActor only when neither is available.
	 */
	private void moveActorToTarget() {
		// first try the exact target cell, scanning the grid from the last cell down
		for (int cell = 116; cell > -1; cell--) {
			if (this.positions[cell][0] == this.actors[this.activeEnemyIndex].targetX && this.positions[cell][1] == this.actors[this.activeEnemyIndex].targetY && this.cellBlocked[cell] == 0) {
				// targetCellFree is the found flag for this first try; because it is never cleared here,
				// a value already true from before also skips the directional fallback below.
				this.targetCellFree = true;
				if (this.actors[this.activeEnemyIndex].type == 4 || this.actors[this.activeEnemyIndex].type == 10 || this.actors[this.activeEnemyIndex].type == 9) {
					this.actors[this.activeEnemyIndex].holdPosition = true;
				} else {
					// Turned before posX and posY change, so the direction is worked out from the
					// old position toward the target.
					updateSpriteDirection(this.actors[this.activeEnemyIndex].targetX, this.actors[this.activeEnemyIndex].targetY, this.actors[this.activeEnemyIndex].posX, this.actors[this.activeEnemyIndex].posY, 1);
					this.actors[this.activeEnemyIndex].posX = this.actors[this.activeEnemyIndex].targetX + 22;
					this.actors[this.activeEnemyIndex].posY = this.actors[this.activeEnemyIndex].targetY;
					this.actors[this.activeEnemyIndex].moving = false;
					this.actors[this.activeEnemyIndex].moveDone = true;
					this.actors[this.activeEnemyIndex].pendingMove = false;
					// && short-circuits, so the heal check runs only when no attack is available,
					// and selectNextActor only when neither is.
					if (!checkActorAttack() && !checkActorHeal()) {
						System.out.println("end1");
						selectNextActor();
					}
				}
				break;
			}
		}
		if (!this.targetCellFree) {
			// otherwise take the first free cell lying in the direction of the target
			for (int cell = 116; cell > -1; cell--) {
				// Only free cells are candidates. When targetX equals posX and targetY equals
				// posY, no direction branch matches, so nothing moves and pendingMove keeps its
				// value.
				if (this.cellBlocked[cell] == 0) {
					// targetX and targetY are compared with posX and posY as they stand, with the
					// 22 offset still in posX. For an actor at posX 122, posY 50 with target (144,
					// 30), targetX is larger and targetY smaller, so this branch takes the first
					// free cell, scanning down from 116, whose x exceeds 122 and whose y is below
					// 50, however far away that cell is.
					if (this.actors[this.activeEnemyIndex].targetX > this.actors[this.activeEnemyIndex].posX && this.actors[this.activeEnemyIndex].targetY < this.actors[this.activeEnemyIndex].posY) {
						if (this.positions[cell][0] > this.actors[this.activeEnemyIndex].posX && this.positions[cell][1] < this.actors[this.activeEnemyIndex].posY) {
							// The chosen cell is stored as a unit coordinate, cell x plus 22, in
							// holdX and holdY, and the actor itself stays in place.
							if (this.actors[this.activeEnemyIndex].type == 4 || this.actors[this.activeEnemyIndex].type == 10 || this.actors[this.activeEnemyIndex].type == 9) {
								this.actors[this.activeEnemyIndex].holdX = this.positions[cell][0] + 22;
								this.actors[this.activeEnemyIndex].holdY = this.positions[cell][1];
								this.actors[this.activeEnemyIndex].holdPosition = true;
							} else {
								this.actors[this.activeEnemyIndex].posX = this.positions[cell][0] + 22;
								this.actors[this.activeEnemyIndex].posY = this.positions[cell][1];
								this.actors[this.activeEnemyIndex].moving = false;
								this.actors[this.activeEnemyIndex].moveDone = true;
								this.actors[this.activeEnemyIndex].pendingMove = false;
								if (!checkActorAttack() && !checkActorHeal()) {
									System.out.println("end2");
									selectNextActor();
								}
							}
							// Ends the cell scan at the first fitting cell, whether the actor
							// moved or only stored a hold cell.
							break;
						}
					} else if (this.actors[this.activeEnemyIndex].targetX < this.actors[this.activeEnemyIndex].posX && this.actors[this.activeEnemyIndex].targetY < this.actors[this.activeEnemyIndex].posY) {
						if (this.positions[cell][0] < this.actors[this.activeEnemyIndex].posX && this.positions[cell][1] < this.actors[this.activeEnemyIndex].posY) {
							if (this.actors[this.activeEnemyIndex].type == 4 || this.actors[this.activeEnemyIndex].type == 10 || this.actors[this.activeEnemyIndex].type == 9) {
								this.actors[this.activeEnemyIndex].holdX = this.positions[cell][0] + 22;
								this.actors[this.activeEnemyIndex].holdY = this.positions[cell][1];
								this.actors[this.activeEnemyIndex].holdPosition = true;
							} else {
								this.actors[this.activeEnemyIndex].posX = this.positions[cell][0] + 22;
								this.actors[this.activeEnemyIndex].posY = this.positions[cell][1];
								this.actors[this.activeEnemyIndex].moving = false;
								this.actors[this.activeEnemyIndex].moveDone = true;
								this.actors[this.activeEnemyIndex].pendingMove = false;
								if (!checkActorAttack() && !checkActorHeal()) {
									System.out.println("end3");
									selectNextActor();
								}
							}
							break;
						}
					} else if (this.actors[this.activeEnemyIndex].targetX > this.actors[this.activeEnemyIndex].posX && this.actors[this.activeEnemyIndex].targetY > this.actors[this.activeEnemyIndex].posY) {
						if (this.positions[cell][0] > this.actors[this.activeEnemyIndex].posX && this.positions[cell][1] > this.actors[this.activeEnemyIndex].posY) {
							if (this.actors[this.activeEnemyIndex].type == 4 || this.actors[this.activeEnemyIndex].type == 10 || this.actors[this.activeEnemyIndex].type == 9) {
								this.actors[this.activeEnemyIndex].holdX = this.positions[cell][0] + 22;
								this.actors[this.activeEnemyIndex].holdY = this.positions[cell][1];
								this.actors[this.activeEnemyIndex].holdPosition = true;
							} else {
								this.actors[this.activeEnemyIndex].posX = this.positions[cell][0] + 22;
								this.actors[this.activeEnemyIndex].posY = this.positions[cell][1];
								this.actors[this.activeEnemyIndex].moving = false;
								this.actors[this.activeEnemyIndex].moveDone = true;
								this.actors[this.activeEnemyIndex].pendingMove = false;
								if (!checkActorAttack() && !checkActorHeal()) {
									System.out.println("end4");
									selectNextActor();
								}
							}
							break;
						}
					} else if (this.actors[this.activeEnemyIndex].targetX < this.actors[this.activeEnemyIndex].posX && this.actors[this.activeEnemyIndex].targetY > this.actors[this.activeEnemyIndex].posY) {
						if (this.positions[cell][0] < this.actors[this.activeEnemyIndex].posX && this.positions[cell][1] > this.actors[this.activeEnemyIndex].posY) {
							if (this.actors[this.activeEnemyIndex].type == 4 || this.actors[this.activeEnemyIndex].type == 10 || this.actors[this.activeEnemyIndex].type == 9) {
								this.actors[this.activeEnemyIndex].holdX = this.positions[cell][0] + 22;
								this.actors[this.activeEnemyIndex].holdY = this.positions[cell][1];
								this.actors[this.activeEnemyIndex].holdPosition = true;
							} else {
								this.actors[this.activeEnemyIndex].posX = this.positions[cell][0] + 22;
								this.actors[this.activeEnemyIndex].posY = this.positions[cell][1];
								this.actors[this.activeEnemyIndex].moving = false;
								this.actors[this.activeEnemyIndex].moveDone = true;
								this.actors[this.activeEnemyIndex].pendingMove = false;
								if (!checkActorAttack() && !checkActorHeal()) {
									System.out.println("end5");
									selectNextActor();
								}
							}
							break;
						}
					} else if (this.actors[this.activeEnemyIndex].targetX == this.actors[this.activeEnemyIndex].posX && this.actors[this.activeEnemyIndex].targetY > this.actors[this.activeEnemyIndex].posY) {
						// The cell's x is compared with posX as it stands, so only a cell whose x
						// equals the actor's unit coordinate, not its cell coordinate, qualifies
						// here.
						if (this.positions[cell][0] == this.actors[this.activeEnemyIndex].posX && this.positions[cell][1] > this.actors[this.activeEnemyIndex].posY) {
							if (this.actors[this.activeEnemyIndex].type == 4 || this.actors[this.activeEnemyIndex].type == 10 || this.actors[this.activeEnemyIndex].type == 9) {
								this.actors[this.activeEnemyIndex].holdX = this.positions[cell][0] + 22;
								this.actors[this.activeEnemyIndex].holdY = this.positions[cell][1];
								this.actors[this.activeEnemyIndex].holdPosition = true;
							} else {
								this.actors[this.activeEnemyIndex].posX = this.positions[cell][0] + 22;
								this.actors[this.activeEnemyIndex].posY = this.positions[cell][1];
								this.actors[this.activeEnemyIndex].moving = false;
								this.actors[this.activeEnemyIndex].moveDone = true;
								this.actors[this.activeEnemyIndex].pendingMove = false;
								if (!checkActorAttack() && !checkActorHeal()) {
									System.out.println("end6");
									selectNextActor();
								}
							}
							break;
						}
					} else if (this.actors[this.activeEnemyIndex].targetX == this.actors[this.activeEnemyIndex].posX && this.actors[this.activeEnemyIndex].targetY < this.actors[this.activeEnemyIndex].posY) {
						if (this.positions[cell][0] == this.actors[this.activeEnemyIndex].posX && this.positions[cell][1] < this.actors[this.activeEnemyIndex].posY) {
							if (this.actors[this.activeEnemyIndex].type == 4 || this.actors[this.activeEnemyIndex].type == 10 || this.actors[this.activeEnemyIndex].type == 9) {
								this.actors[this.activeEnemyIndex].holdX = this.positions[cell][0] + 22;
								this.actors[this.activeEnemyIndex].holdY = this.positions[cell][1];
								this.actors[this.activeEnemyIndex].holdPosition = true;
							} else {
								this.actors[this.activeEnemyIndex].posX = this.positions[cell][0] + 22;
								this.actors[this.activeEnemyIndex].posY = this.positions[cell][1];
								this.actors[this.activeEnemyIndex].moving = false;
								this.actors[this.activeEnemyIndex].moveDone = true;
								this.actors[this.activeEnemyIndex].pendingMove = false;
								if (!checkActorAttack() && !checkActorHeal()) {
									System.out.println("end7");
									selectNextActor();
								}
							}
							break;
						}
					} else if (this.actors[this.activeEnemyIndex].targetX > this.actors[this.activeEnemyIndex].posX && this.actors[this.activeEnemyIndex].targetY == this.actors[this.activeEnemyIndex].posY) {
						if (this.positions[cell][0] > this.actors[this.activeEnemyIndex].posX && this.positions[cell][1] == this.actors[this.activeEnemyIndex].posY) {
							if (this.actors[this.activeEnemyIndex].type == 4 || this.actors[this.activeEnemyIndex].type == 10 || this.actors[this.activeEnemyIndex].type == 9) {
								this.actors[this.activeEnemyIndex].holdX = this.positions[cell][0] + 22;
								this.actors[this.activeEnemyIndex].holdY = this.positions[cell][1];
								this.actors[this.activeEnemyIndex].holdPosition = true;
							} else {
								this.actors[this.activeEnemyIndex].posX = this.positions[cell][0] + 22;
								this.actors[this.activeEnemyIndex].posY = this.positions[cell][1];
								this.actors[this.activeEnemyIndex].moving = false;
								this.actors[this.activeEnemyIndex].moveDone = true;
								this.actors[this.activeEnemyIndex].pendingMove = false;
								if (!checkActorAttack() && !checkActorHeal()) {
									System.out.println("end8");
									selectNextActor();
								}
							}
							break;
						}
					} else if (this.actors[this.activeEnemyIndex].targetX < this.actors[this.activeEnemyIndex].posX && this.actors[this.activeEnemyIndex].targetY == this.actors[this.activeEnemyIndex].posY) {
						if (this.positions[cell][0] < this.actors[this.activeEnemyIndex].posX && this.positions[cell][1] == this.actors[this.activeEnemyIndex].posY) {
							if (this.actors[this.activeEnemyIndex].type == 4 || this.actors[this.activeEnemyIndex].type == 10 || this.actors[this.activeEnemyIndex].type == 9) {
								this.actors[this.activeEnemyIndex].holdX = this.positions[cell][0] + 22;
								this.actors[this.activeEnemyIndex].holdY = this.positions[cell][1];
								this.actors[this.activeEnemyIndex].holdPosition = true;
							} else {
								this.actors[this.activeEnemyIndex].posX = this.positions[cell][0] + 22;
								this.actors[this.activeEnemyIndex].posY = this.positions[cell][1];
								this.actors[this.activeEnemyIndex].moving = false;
								this.actors[this.activeEnemyIndex].moveDone = true;
								this.actors[this.activeEnemyIndex].pendingMove = false;
								if (!checkActorAttack() && !checkActorHeal()) {
									System.out.println("end9");
									selectNextActor();
								}
							}
							break;
						}
					}
				}
			}
			// Runs even when nothing moved; after a move, posX and posY already hold the new
			// place, so the sprite is turned from there toward the original target.
			updateSpriteDirection(this.actors[this.activeEnemyIndex].targetX, this.actors[this.activeEnemyIndex].targetY, this.actors[this.activeEnemyIndex].posX, this.actors[this.activeEnemyIndex].posY, 1);
		}
		// pendingMove is still true only if neither try moved the actor, since every move clears
		// it; the turn is then closed without a move.
		if (this.actors[this.activeEnemyIndex].pendingMove) {
			// A type 4, 10 or 9 actor with holdPosition set returns with nothing else changed.
			// Otherwise selectNextActor is called even when an attack is possible, and only moving
			// and moveDone depend on the attack check.
			if (this.actors[this.activeEnemyIndex].type == 4 || this.actors[this.activeEnemyIndex].type == 10 || this.actors[this.activeEnemyIndex].type == 9) {
				if (!this.actors[this.activeEnemyIndex].holdPosition) {
					if (!checkActorAttack()) {
						this.actors[this.activeEnemyIndex].moving = false;
						this.actors[this.activeEnemyIndex].moveDone = true;
					}
					System.out.println("end20");
					selectNextActor();
				}
				return;
			}
			// Other types end their movement and, as after a move, call selectNextActor only when
			// neither an attack nor a heal is available.
			this.actors[this.activeEnemyIndex].moving = false;
			this.actors[this.activeEnemyIndex].moveDone = true;
			if (!checkActorAttack() && !checkActorHeal()) {
				System.out.println("end10");
				selectNextActor();
			}
		}
	}

	// side 0 turns the selected box's sprite, side 1 the active actor's sprite
	public final void updateSpriteDirection(int destX, int destY, int curX, int curY, int side) {
		// flipped becomes true for the diagonal with destX larger and destY smaller, the diagonal
		// with destX smaller and destY larger, both vertical steps, and a horizontal step with
		// destX smaller; it becomes false in the other three cases. Callers pass the destination
		// first and the current place second, so a target at (144, 30) seen from (122, 50) flips
		// the sprite.
		if (destX > curX && destY < curY) {
			if (side == 0) {
				this.boxSprites[this.boxIndex].flipped = true;
				this.boxes[this.boxIndex].frameOffset = 0;
			} else if (side == 1) {
				this.actorSprites[this.activeEnemyIndex].flipped = true;
				this.actors[this.activeEnemyIndex].frameOffset = 0;
			}
		} else if (destX < curX && destY < curY) {
			if (side == 0) {
				this.boxSprites[this.boxIndex].flipped = false;
				this.boxes[this.boxIndex].frameOffset = 0;
			} else if (side == 1) {
				this.actorSprites[this.activeEnemyIndex].flipped = false;
				this.actors[this.activeEnemyIndex].frameOffset = 0;
			}
		} else if (destX > curX && destY > curY) {
			if (side == 0) {
				this.boxSprites[this.boxIndex].flipped = false;
				this.boxes[this.boxIndex].frameOffset = 0;
			} else if (side == 1) {
				this.actorSprites[this.activeEnemyIndex].flipped = false;
				this.actors[this.activeEnemyIndex].frameOffset = 0;
			}
		} else if (destX < curX && destY > curY) {
			if (side == 0) {
				this.boxSprites[this.boxIndex].flipped = true;
				this.boxes[this.boxIndex].frameOffset = 0;
			} else if (side == 1) {
				this.actorSprites[this.activeEnemyIndex].flipped = true;
				this.actors[this.activeEnemyIndex].frameOffset = 0;
			}
		} else if (destX == curX && destY > curY) {
			if (side == 0) {
				this.boxes[this.boxIndex].frameOffset = 0;
				this.boxSprites[this.boxIndex].flipped = true;
			} else if (side == 1) {
				this.actors[this.activeEnemyIndex].frameOffset = 0;
				this.actorSprites[this.activeEnemyIndex].flipped = true;
			}
		} else if (destX == curX && destY < curY) {
			if (side == 0) {
				this.boxes[this.boxIndex].frameOffset = 0;
				this.boxSprites[this.boxIndex].flipped = true;
			} else if (side == 1) {
				this.actors[this.activeEnemyIndex].frameOffset = 0;
				this.actorSprites[this.activeEnemyIndex].flipped = true;
			}
		} else if (destX > curX && destY == curY) {
			if (side == 0) {
				this.boxSprites[this.boxIndex].flipped = false;
				this.boxes[this.boxIndex].frameOffset = 0;
			} else if (side == 1) {
				this.actorSprites[this.activeEnemyIndex].flipped = false;
				this.actors[this.activeEnemyIndex].frameOffset = 0;
			}
		} else if (destX < curX && destY == curY) {
			if (side == 0) {
				this.boxSprites[this.boxIndex].flipped = true;
				this.boxes[this.boxIndex].frameOffset = 0;
			} else if (side == 1) {
				this.actorSprites[this.activeEnemyIndex].flipped = true;
				this.actors[this.activeEnemyIndex].frameOffset = 0;
			}
		}
		// Every direction branch sets frameOffset to 0, so the frame shown equals the unit's type.
		// When from equals to on both axes, no branch runs and flipped and frameOffset keep their
		// values, yet the frame is still set. A side other than 0 or 1 changes nothing.
		if (side == 0) {
			this.boxSprites[this.boxIndex].setAnimation(this.boxes[this.boxIndex].frameOffset + this.boxes[this.boxIndex].unitType, 0);
		} else if (side == 1) {
			this.actorSprites[this.activeEnemyIndex].setAnimation(this.actors[this.activeEnemyIndex].frameOffset + this.actors[this.activeEnemyIndex].type, 0);
		}
	}

	// picks a target next to a unit that the active actor can reach from the given cell
	private void chooseNextStep(int cell, int type) {
		// The target is written only while targetFound is false, and the old one is saved first in
		// prevTargetX and prevTargetY. targetFound is only ever set here, never cleared, so once
		// it is true later calls leave the target unchanged but still stop their scan at a match.
		for (int box = 0; box < this.boxCount; box++) {
			if (!this.boxes[box].dead) {
				// Types other than 7, 8 and 2 look for a box diagonally next to the cell, with the
				// cell 22 to one side of the box's own cell and 11 above or below it. For a box at
				// x 122, y 50, which is cell (100, 50), cell (122, 61) passes the first test
				// and becomes the target; in every case the target is the given cell itself.
				if (type != 7 && type != 8 && type != 2) {
					if (this.boxes[box].x + 22 == this.positions[cell][0] + 22 && this.boxes[box].y + 11 == this.positions[cell][1] && this.cellBlocked[cell] == 0) {
						if (isAttackable(type, this.boxes[box].unitType)) {
							if (!this.actors[this.activeEnemyIndex].targetFound) {
								System.out.println("1," + box);
								this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
								this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
								this.actors[this.activeEnemyIndex].targetX = this.boxes[box].x;
								this.actors[this.activeEnemyIndex].targetY = this.boxes[box].y + 11;
							}
							this.actors[this.activeEnemyIndex].targetFound = true;
							// Ends the box loop at the first attackable match; a box in a matching
							// spot that isAttackable rejects lets the scan go on to the next box.
							break;
						}
					} else if (this.boxes[box].x - 22 == this.positions[cell][0] + 22 && this.boxes[box].y + 11 == this.positions[cell][1] && this.cellBlocked[cell] == 0) {
						if (isAttackable(type, this.boxes[box].unitType)) {
							if (!this.actors[this.activeEnemyIndex].targetFound) {
								System.out.println("2," + box);
								this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
								this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
								this.actors[this.activeEnemyIndex].targetX = this.boxes[box].x - 44;
								this.actors[this.activeEnemyIndex].targetY = this.boxes[box].y + 11;
							}
							this.actors[this.activeEnemyIndex].targetFound = true;
							break;
						}
					} else if (this.boxes[box].x - 22 == this.positions[cell][0] + 22 && this.boxes[box].y - 11 == this.positions[cell][1] && this.cellBlocked[cell] == 0) {
						if (isAttackable(type, this.boxes[box].unitType)) {
							if (!this.actors[this.activeEnemyIndex].targetFound) {
								System.out.println("3," + box);
								this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
								this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
								this.actors[this.activeEnemyIndex].targetX = this.boxes[box].x - 44;
								this.actors[this.activeEnemyIndex].targetY = this.boxes[box].y - 11;
							}
							this.actors[this.activeEnemyIndex].targetFound = true;
							break;
						}
					} else if (this.boxes[box].x + 22 == this.positions[cell][0] + 22 && this.boxes[box].y - 11 == this.positions[cell][1] && this.cellBlocked[cell] == 0 && isAttackable(type, this.boxes[box].unitType)) {
						if (!this.actors[this.activeEnemyIndex].targetFound) {
							System.out.println("4," + box);
							this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
							this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
							this.actors[this.activeEnemyIndex].targetX = this.boxes[box].x;
							this.actors[this.activeEnemyIndex].targetY = this.boxes[box].y - 11;
						}
						this.actors[this.activeEnemyIndex].targetFound = true;
						break;
					}
				}
				// Types 7 and 8 look two steps out instead, 44 to one side and 22 above or below.
				// A box at x 122, y 50 matches cell (144, 72) in the first test, giving the
				// target (144, 72).
				if (type == 7 || type == 8) {
					if (this.boxes[box].x + 44 == this.positions[cell][0] + 22 && this.boxes[box].y + 22 == this.positions[cell][1] && this.cellBlocked[cell] == 0) {
						if (isAttackable(type, this.boxes[box].unitType)) {
							if (!this.actors[this.activeEnemyIndex].targetFound) {
								this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
								this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
								this.actors[this.activeEnemyIndex].targetX = this.boxes[box].x + 22;
								this.actors[this.activeEnemyIndex].targetY = this.boxes[box].y + 22;
							}
							this.actors[this.activeEnemyIndex].targetFound = true;
							break;
						}
					} else if (this.boxes[box].x - 44 == this.positions[cell][0] + 22 && this.boxes[box].y + 22 == this.positions[cell][1] && this.cellBlocked[cell] == 0) {
						if (isAttackable(type, this.boxes[box].unitType)) {
							if (!this.actors[this.activeEnemyIndex].targetFound) {
								this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
								this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
								this.actors[this.activeEnemyIndex].targetX = this.boxes[box].x - 66;
								this.actors[this.activeEnemyIndex].targetY = this.boxes[box].y + 22;
							}
							this.actors[this.activeEnemyIndex].targetFound = true;
							break;
						}
					} else if (this.boxes[box].x - 44 == this.positions[cell][0] + 22 && this.boxes[box].y - 22 == this.positions[cell][1] && this.cellBlocked[cell] == 0) {
						if (isAttackable(type, this.boxes[box].unitType)) {
							if (!this.actors[this.activeEnemyIndex].targetFound) {
								this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
								this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
								this.actors[this.activeEnemyIndex].targetX = this.boxes[box].x - 66;
								this.actors[this.activeEnemyIndex].targetY = this.boxes[box].y - 22;
							}
							this.actors[this.activeEnemyIndex].targetFound = true;
							break;
						}
					} else if (this.boxes[box].x + 44 == this.positions[cell][0] + 22 && this.boxes[box].y - 22 == this.positions[cell][1] && this.cellBlocked[cell] == 0 && isAttackable(type, this.boxes[box].unitType)) {
						if (!this.actors[this.activeEnemyIndex].targetFound) {
							this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
							this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
							this.actors[this.activeEnemyIndex].targetX = this.boxes[box].x + 22;
							this.actors[this.activeEnemyIndex].targetY = this.boxes[box].y - 22;
						}
						this.actors[this.activeEnemyIndex].targetFound = true;
						break;
					}
				}
			}
		}
		// A type 2 actor first looks for a wounded living unit of type 0, 1 or 2 at the same four
		// diagonal offsets used for boxes, and falls back to an attackable box only if none was
		// found.
		if (type == 2) {
			for (int actor = 0; actor < this.actorCount; actor++) {
				if (!this.actors[actor].dead && this.actors[actor].health < 100) {
					if (this.actors[actor].posX + 22 == this.positions[cell][0] + 22 && this.actors[actor].posY + 11 == this.positions[cell][1] && this.cellBlocked[cell] == 0) {
						System.out.println("1+++++++++++++++++++");
						if (this.actors[actor].type == 0 || this.actors[actor].type == 1 || this.actors[actor].type == 2) {
							if (!this.actors[this.activeEnemyIndex].targetFound) {
								this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
								this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
								this.actors[this.activeEnemyIndex].targetX = this.actors[actor].posX;
								this.actors[this.activeEnemyIndex].targetY = this.actors[actor].posY + 11;
							}
							this.actors[this.activeEnemyIndex].targetFound = true;
							break;
						}
					} else if (this.actors[actor].posX - 22 == this.positions[cell][0] + 22 && this.actors[actor].posY + 11 == this.positions[cell][1] && this.cellBlocked[cell] == 0) {
						if (this.actors[actor].type == 0 || this.actors[actor].type == 1 || this.actors[actor].type == 2) {
							System.out.println("2+++++++++++++++++++");
							if (!this.actors[this.activeEnemyIndex].targetFound) {
								this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
								this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
								this.actors[this.activeEnemyIndex].targetX = this.actors[actor].posX - 44;
								this.actors[this.activeEnemyIndex].targetY = this.actors[actor].posY + 11;
							}
							this.actors[this.activeEnemyIndex].targetFound = true;
							break;
						}
					} else if (this.actors[actor].posX - 22 == this.positions[cell][0] + 22 && this.actors[actor].posY - 11 == this.positions[cell][1] && this.cellBlocked[cell] == 0) {
						if (this.actors[actor].type == 0 || this.actors[actor].type == 1 || this.actors[actor].type == 2) {
							System.out.println("3+++++++++++++++++++");
							if (!this.actors[this.activeEnemyIndex].targetFound) {
								this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
								this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
								this.actors[this.activeEnemyIndex].targetX = this.actors[actor].posX - 44;
								this.actors[this.activeEnemyIndex].targetY = this.actors[actor].posY - 11;
							}
							this.actors[this.activeEnemyIndex].targetFound = true;
							break;
						}
					} else if (this.actors[actor].posX + 22 == this.positions[cell][0] + 22 && this.actors[actor].posY - 11 == this.positions[cell][1] && this.cellBlocked[cell] == 0) {
						System.out.println("4+++++++++++++++++++");
						if (this.actors[actor].type == 0 || this.actors[actor].type == 1 || this.actors[actor].type == 2) {
							if (!this.actors[this.activeEnemyIndex].targetFound) {
								this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
								this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
								this.actors[this.activeEnemyIndex].targetX = this.actors[actor].posX;
								this.actors[this.activeEnemyIndex].targetY = this.actors[actor].posY - 11;
							}
							this.actors[this.activeEnemyIndex].targetFound = true;
							break;
						}
					}
				}
			}
			// The fallback uses the same offsets as the box scan for other types but returns at a
			// match instead of breaking; it is skipped whenever targetFound is already true,
			// including from an earlier call.
			if (!this.actors[this.activeEnemyIndex].targetFound) {
				for (int box = 0; box < this.boxCount; box++) {
					if (!this.boxes[box].dead) {
						if (this.boxes[box].x + 22 == this.positions[cell][0] + 22 && this.boxes[box].y + 11 == this.positions[cell][1] && this.cellBlocked[cell] == 0) {
							if (isAttackable(type, this.boxes[box].unitType)) {
								if (!this.actors[this.activeEnemyIndex].targetFound) {
									System.out.println("1," + box);
									this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
									this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
									this.actors[this.activeEnemyIndex].targetX = this.boxes[box].x;
									this.actors[this.activeEnemyIndex].targetY = this.boxes[box].y + 11;
								}
								this.actors[this.activeEnemyIndex].targetFound = true;
								return;
							}
						} else if (this.boxes[box].x - 22 == this.positions[cell][0] + 22 && this.boxes[box].y + 11 == this.positions[cell][1] && this.cellBlocked[cell] == 0) {
							if (isAttackable(type, this.boxes[box].unitType)) {
								if (!this.actors[this.activeEnemyIndex].targetFound) {
									System.out.println("2," + box);
									this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
									this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
									this.actors[this.activeEnemyIndex].targetX = this.boxes[box].x - 44;
									this.actors[this.activeEnemyIndex].targetY = this.boxes[box].y + 11;
								}
								this.actors[this.activeEnemyIndex].targetFound = true;
								return;
							}
						} else if (this.boxes[box].x - 22 == this.positions[cell][0] + 22 && this.boxes[box].y - 11 == this.positions[cell][1] && this.cellBlocked[cell] == 0) {
							if (isAttackable(type, this.boxes[box].unitType)) {
								if (!this.actors[this.activeEnemyIndex].targetFound) {
									System.out.println("3," + box);
									this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
									this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
									this.actors[this.activeEnemyIndex].targetX = this.boxes[box].x - 44;
									this.actors[this.activeEnemyIndex].targetY = this.boxes[box].y - 11;
								}
								this.actors[this.activeEnemyIndex].targetFound = true;
								return;
							}
						} else if (this.boxes[box].x + 22 == this.positions[cell][0] + 22 && this.boxes[box].y - 11 == this.positions[cell][1] && this.cellBlocked[cell] == 0 && isAttackable(type, this.boxes[box].unitType)) {
							if (!this.actors[this.activeEnemyIndex].targetFound) {
								System.out.println("4," + box);
								this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
								this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
								this.actors[this.activeEnemyIndex].targetX = this.boxes[box].x;
								this.actors[this.activeEnemyIndex].targetY = this.boxes[box].y - 11;
							}
							this.actors[this.activeEnemyIndex].targetFound = true;
							return;
						}
					}
				}
			}
		}
	}

    /*
     * Draws a battle scene between a box unit from boxes and an actor from actors, and applies the
     * damage as the scene plays. When it ends, the cursor moves to the next unit
     * that may act. drawBattle reads animFrame on every call and does nothing while it is 0. The first
     * blow lands at frame 38, a counterattack, if any, at frame 83, and the scene closes at frame 95.
     * boxAttacking means the box unit at boxIndex strikes the actor at attackIndex, and actorAttacking means
     * the actor at activeEnemyIndex strikes the box unit at attackIndex. When a battle ends, the units are
     * written back to their slots, turn and menu flags are reset, and selectNextBox or selectNextActor
     * picks the next unit.
     */
    // whether a unit of the first type can strike a unit of the second type
    private static boolean isAttackable(int unitType, int targetType) {
        // ok starts false and each of the five rule groups can only set it true, so a pair that
        // matches any group qualifies. For example, (4, 9) passes through the second group, but
        // (0, 4) fails because target 4 is not in the first group and type 0 is in no other group.
        // drawBattle uses it only to decide whether the struck unit answers with a counterattack.
        boolean ok = false;

        if ((unitType == 0 || unitType == 1 || unitType == 2 || unitType == 3 || unitType == 4 || unitType == 5
                || unitType == 6 || unitType == 7 || unitType == 8 || unitType == 9 || unitType == 11)
                && (targetType == 0 || targetType == 1 || targetType == 2 || targetType == 3 || targetType == 5
                || targetType == 6 || targetType == 7 || targetType == 8 || targetType == 12)) {
            ok = true;
        }

        if ((unitType == 12 || unitType == 10 || unitType == 4 || unitType == 13)
                && (targetType == 4 || targetType == 9 || targetType == 10)) {
            ok = true;
        }

        if ((unitType == 11 || unitType == 13 || unitType == 14) && targetType == 14) {
            ok = true;
        }

        if ((unitType == 8 || unitType == 9 || unitType == 11 || unitType == 14 || unitType == 13 || unitType == 4)
                && targetType == 11) {
            ok = true;
        }

        if ((unitType == 8 || unitType == 9 || unitType == 11 || unitType == 14 || unitType == 13 || unitType == 4)
                && targetType == 13) {
            ok = true;
        }

        return ok;
    }

    public final void selectNextActor() {
        // Prints activeEnemyIndex to standard output on every call.
        System.out.println("dkd" + this.activeEnemyIndex);
        // The turn ends based only on whether activeEnemyIndex is the last index; the flags of the other
        // actors are not checked on this path.
        if (this.activeEnemyIndex == this.actorCount - 1) {
            this.endingTurn = true;
            return;
        }
        // take the nearest earlier actor that can still act, then prefer a later one
        int scan = this.activeEnemyIndex - 1;
        while (scan > -1) {
            Unit p = this.actors[scan];
            if (p.moveDone || p.dead) { scan--; continue; }
            this.cursorX = p.posX - 22;
            this.cursorY = p.posY;
            this.viewX = cursorX - 66;
            this.viewY = cursorY - 66;
            break;
        }
        // A hit here overrides the cursor set by the backward scan and returns at once, so a later
        // actor always wins over an earlier one.
        for (scan = this.activeEnemyIndex + 1; scan < this.actorCount; scan++) {
            Unit q = this.actors[scan];
            if (q.moveDone || q.dead) continue;
            this.cursorX = q.posX - 22;
            this.cursorY = q.posY;
            this.viewX = cursorX - 66;
            this.viewY = cursorY - 66;
            return;
        }
    }

    private void selectNextBox() {
        // The count is lowered before the check, so a call made when 1 remains ends the box turn
        // without moving the cursor.
        remainingBoxes--;
        if (remainingBoxes == 0) {
            playerTurnOver = true;
            return;
        }
        // Same backward-then-forward search as selectNextActor, but it skips box units that have
        // finished or are dead, and the forward scan is bounded by boxCount.
        int scan = boxIndex - 1;
        while (scan > -1) {
            if (boxes[scan].finished || boxes[scan].dead) {
                scan--;
                continue;
            }
            cursorX = boxes[scan].x - 22;
            cursorY = boxes[scan].y;
            viewX = cursorX - 66;
            viewY = cursorY - 66;
            break;
        }
        for (scan = boxIndex + 1; scan < boxCount; scan++) {
            if (boxes[scan].finished || boxes[scan].dead) continue;
            cursorX = boxes[scan].x - 22;
            cursorY = boxes[scan].y;
            viewX = cursorX - 66;
            viewY = cursorY - 66;
            return;
        }
    }

    /**
     * Draws the w by h area of img that starts at (sx, sy) onto (dx, dy). It clips to the
     * destination and shifts the whole image up and left. For example, with sx 16 and dx 100 the
     * image is drawn at x 84, so only its columns 16 to 16 + w - 1 show. The clip is then set back
     * to the full screen so later drawing is not cut off.
     */
    public static void drawImageClipped(Graphics g, Image img, int dx, int dy, int sx, int sy, int w, int h) {
        g.setClip(dx, dy, w, h);
        g.drawImage(img, dx - sx, dy - sy, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawMoveCells(Graphics g) {
        // The 117-entry table is fixed here, so positions and cellBlocked must hold at
        // least that many entries. An anchor of 0 is treated by MIDP as top-left.
        for (int tile = 0; tile < 117; tile++) {
            if (cellBlocked[tile] == 0) {
                g.drawImage(biaoImages[1], positions[tile][0] - this.viewX, positions[tile][1]
                        - this.viewY, 0);
            }
        }
    }



    private void drawAttackCells(Graphics g) {
        // Same scheme as drawMoveCells, with 41 entries and image 2.
        for (int tile = 0; tile < 41; tile++) {
            if (blocked[tile] == 0) {
                g.drawImage(biaoImages[2], goalPositions[tile][0] - this.viewX,
                        goalPositions[tile][1] - this.viewY, 0);
            }
        }
    }



    private void drawHealCells(Graphics g) {
        // Five heal cells drawn with the same image as the move cells.
        for (int exit = 0; exit < 5; exit++) {
            if (exitBlocked[exit] == 0) {
                g.drawImage(biaoImages[1], exitPositions[exit][0] - this.viewX, exitPositions[exit][1]
                        - this.viewY, 0);
            }
        }
    }



    // draws up to four digits from the digit strip, 8 pixels per digit
    private void drawNumber(Graphics g, int value, int x, int y) {
        // Each digit d is shown by clipping an 8 by 10 cell and shifting the strip left by d * 8.
        // For 472, the 4 is drawn at x with a shift of 32, the 7 at x + 8 with a shift of 56, and
        // the 2 at x + 16 with a shift of 16. Values of 10000 or more match no branch, so nothing
        // is drawn, but the clip is still reset.
        if (value < 10) {
            g.setClip(x, y, 8, 10);
            g.drawImage(biaoImages[13], x - value * 8, y, 0);
        } else if (value >= 10 && value < 100) {
            g.setClip(x, y, 8, 10);
            g.drawImage(biaoImages[13], x - value / 10 * 8, y, 0);
            g.setClip(x + 8, y, 8, 10);
            g.drawImage(biaoImages[13], x + 8 - value % 10 * 8, y, 0);
        } else if (value >= 100 && value < 1000) {
            g.setClip(x, y, 8, 10);
            g.drawImage(biaoImages[13], x - value / 100 * 8, y, 0);
            g.setClip(x + 8, y, 8, 10);
            g.drawImage(biaoImages[13], x + 8 - value % 100 / 10 * 8, y, 0);
            g.setClip(x + 16, y, 8, 10);
            g.drawImage(biaoImages[13], x + 16 - value % 100 % 10 * 8, y, 0);
        } else if (value >= 1000 && value < 10000) {
            g.setClip(x, y, 8, 10);
            g.drawImage(biaoImages[13], x - value / 1000 * 8, y, 0);
            g.setClip(x + 8, y, 8, 10);
            g.drawImage(biaoImages[13], x + 8 - value % 1000 / 100 * 8, y, 0);
            g.setClip(x + 16, y, 8, 10);
            g.drawImage(biaoImages[13], x + 16 - value % 1000 % 100 / 10 * 8, y, 0);
            g.setClip(x + 24, y, 8, 10);
            g.drawImage(biaoImages[13], x + 24 - value % 1000 % 100 % 10 * 8, y, 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }



    // renders the battle scene (box unit on top, actor below) and applies the damage of the
    // attack and of any counterattack; boxAttacking: the box unit attacks, actorAttacking: the actor attacks
    private void drawBattle(Graphics g, Enemy unitA, Unit unitB) {
        // Distance in map steps is the larger of the x gap in steps of 22 and the y gap in steps
        // of 11, each cut toward zero before abs. For example, gaps of 44 and 33 give 2 and 3, so
        // the distance is 3. Both branches give the same value.
        int distance = 0;
        // Nothing is drawn while no battle is playing.
        if (animFrame == 0) return;

        if (boxAttacking) {
            distance = Math.abs((unitA.x - unitB.posX) / 22) >= Math.abs((unitA.y - unitB.posY) / 11)
                    ? Math.abs((unitA.x - unitB.posX) / 22)
                    : Math.abs((unitA.y - unitB.posY) / 11);
        } else if (actorAttacking) {
            distance = Math.abs((unitB.posX - unitA.x) / 22) >= Math.abs((unitB.posY - unitA.y) / 11)
                    ? Math.abs((unitB.posX - unitA.x) / 22)
                    : Math.abs((unitB.posY - unitA.y) / 11);
        }

        // The top half's background depends on unitA's type: types 4, 9 and 10 use image 1, types
        // 11, 13 and 14 use image 2, and all others use image 0. Each also gets its own fill
        // colour for the 32-pixel corner and the band below it.
        if (unitA.unitType == 4 || unitA.unitType == 9 || unitA.unitType == 10) {
            g.drawImage(backgroundImages[1], 0, 0, 0);
            g.setColor(0x48, 0x98, 0xe8);
            g.fillRect(208, 0, 32, 32);
            g.fillRect(0, 32, screenWidth, 128);
        } else if (unitA.unitType == 11 || unitA.unitType == 13 || unitA.unitType == 14) {
            g.drawImage(backgroundImages[2], 0, 0, 0);
            g.setColor(0x27, 0x5f, 0xa9);
            g.fillRect(208, 0, 32, 32);
            g.fillRect(0, 25, screenWidth, 135);
        } else {
            g.drawImage(backgroundImages[0], 0, 0, 0);
            g.setColor(0x98, 0x98, 0x34);
            g.fillRect(208, 0, 32, 32);
            g.fillRect(0, 32, screenWidth, 128);
        }

        // Same choice for unitB, drawn 160 pixels lower in the bottom half.
        if (unitB.type == 4 || unitB.type == 9 || unitB.type == 10) {
            g.drawImage(backgroundImages[1], 0, 160, 0);
            g.setColor(0x48, 0x98, 0xe8);
            g.fillRect(208, 160, 32, 32);
            g.fillRect(0, 192, screenWidth, 128);
        } else if (unitB.type == 11 || unitB.type == 13 || unitB.type == 14) {
            g.drawImage(backgroundImages[2], 0, 160, 0);
            g.setColor(0x27, 0x5f, 0xa9);
            g.fillRect(208, 160, 32, 32);
            g.fillRect(0, 185, screenWidth, 135);
        } else {
            g.drawImage(backgroundImages[0], 0, 160, 0);
            g.setColor(0x98, 0x98, 0x34);
            g.fillRect(208, 160, 32, 32);
            g.fillRect(0, 192, screenWidth, 128);
        }

        // The track is 100 pixels wide and the filled width equals health in pixels, so the bar is
        // full at 100. It is skipped at zero or below so no negative width is drawn.
        if (unitA.health > 0) {
            g.setColor(0xc8, 0x30, 0x20);
            g.fillRect(21, 2, 100, 3);
            g.setColor(0x80, 0x00, 0x00);
            g.fillRect(21, 5, 100, 2);
            g.setColor(0xf8, 0xf0, 0x90);
            g.fillRect(21, 2, unitA.health, 3);
            g.setColor(0xf8, 0xa8, 0x40);
            g.fillRect(21, 5, unitA.health, 2);
        }
        g.drawImage(biaoImages[6], 20, 0, 0);
        if (unitB.health > 0) {
            g.setColor(0xc8, 0x30, 0x20);
            g.fillRect(21, 162, 100, 3);
            g.setColor(0x80, 0x00, 0x00);
            g.fillRect(21, 165, 100, 2);
            g.setColor(0xf8, 0xf0, 0x90);
            g.fillRect(21, 162, unitB.health, 3);
            g.setColor(0xf8, 0xa8, 0x40);
            g.fillRect(21, 165, unitB.health, 2);
        }
        g.drawImage(biaoImages[6], 20, 160, 0);

        // one troop figure per started 25 hit points
        if (unitA.health > 0) {
            // (health + 24) / 25 rounds up, so health 51 gives 3 figures and health 100 gives 4. boxFigures must
            // therefore hold at least four entries. The first two figures share one row and later
            // ones are offset up and right.
            for (int si = 0; si < (unitA.health + 24) / 25; ++si) {
                if (si <= 1) boxFigures[si].setPosition(58 + si * 33 + 80, 29 + si * 6 + 0);
                else boxFigures[si].setPosition(81 + (si - 2) * 33 + 80, 19 + (si - 2) * 6 + 0);
                boxFigures[si].setAnimation(unitA.unitType, 0);
                boxFigures[si].draw(g);
            }
        }
        if (unitB.health > 0) {
            // Same rule for the actor's health, drawn with the actorFigures array in the bottom half.
            for (int si = 0; si < (unitB.health + 24) / 25; ++si) {
                if (si <= 1) actorFigures[si].setPosition(24 + si * 33, 108 + si * 6 + 96 + 30 + 0);
                else actorFigures[si].setPosition(47 + (si - 2) * 33, 83 + (si - 2) * 6 + 96 + 30 + 0);
                actorFigures[si].setAnimation(unitB.type, 0);
                actorFigures[si].draw(g);
            }
        }

        // The label is drawn on the striking unit's half. offsetX grows on each call, not from
        // animFrame, so this needs exactly one call per frame value. If frames run from 1, offsetX
        // is 121 after frame 11, and the label rests at x 58.
        if (animFrame >= 0 && animFrame < 26) {
            // the label slides in, rests for frames 12 to 21, then slides on
            if (animFrame < 12 || animFrame >= 22) {
                offsetX = offsetX + 11;
            }
            if (boxAttacking) GameScreen.drawOutlinedText(g, "Attack", -63 + offsetX, 33, 125, 125, 125, bigFont);
            else if (actorAttacking) GameScreen.drawOutlinedText(g, "Attack", -63 + offsetX, 179, 125, 125, 125, bigFont);
        }
        // Clears the slide so the counterattack label, which starts at frame 50, begins again from
        // the left edge.
        if (animFrame == 26) offsetX = 0;

        // Four hit bursts start two frames apart at 22, 24, 26 and 28, and each lasts 10 frames on
        // the struck unit's half. The strip column is animFrame / 2 minus half the start frame, so
        // it runs from 0 to 4. For example, frame 31 of the first burst gives column 4 and a shift
        // of 140.
        if (animFrame >= 22 && animFrame < 32) {
            if (boxAttacking) {
                g.setClip(47, 209, 35, 34);
                g.drawImage(effectImages[0], 47 - ((animFrame / 2) - 11)*35, 209, 0);
            } else if (actorAttacking) {
                g.setClip(146, 19, 35, 34);
                g.drawImage(effectImages[0], 66 - ((animFrame / 2) - 11)*35 + 80 + 0, 19, 0);
            }
        }
        if (animFrame >= 24 && animFrame < 34) {
            if (boxAttacking) {
                g.setClip(80, 215, 35, 34);
                g.drawImage(effectImages[0], 80 - ((animFrame / 2) - 12)*35, 215, 0);
            } else if (actorAttacking) {
                g.setClip(179, 25, 35, 34);
                g.drawImage(effectImages[0], 99 - ((animFrame / 2) - 12)*35 + 80, 25, 0);
            }
        }
        if (animFrame >= 26 && animFrame < 36) {
            if (boxAttacking) {
                g.setClip(24, 234, 35, 34);
                g.drawImage(effectImages[0], 24 - ((animFrame / 2) - 13)*35, 234, 0);
            } else if (actorAttacking) {
                g.setClip(123, 29, 35, 34);
                g.drawImage(effectImages[0], 43 - ((animFrame / 2) - 13)*35 + 80, 29, 0);
            }
        }
        if (animFrame >= 28 && animFrame < 38) {
            if (boxAttacking) {
                g.setClip(57, 240, 35, 34);
                g.drawImage(effectImages[0], 57 - ((animFrame / 2) - 14)*35, 240, 0);
            } else if (actorAttacking) {
                g.setClip(146, 35, 35, 34);
                g.drawImage(effectImages[0], 66 - ((animFrame / 2) - 14)*35 + 80, 35, 0);
            }
        }

        // The blow lands once, at frame 38. The struck value is saved first so the burst effects
        // below can tell which 25-point steps were crossed. When the box unit strikes, damage is
        // attackPower minus the actor's defense: 60 against 20 takes health from 100 to 60.
        if (animFrame == 38) {
            if (boxAttacking) {
                troopMiniBarHp = unitB.health;
                unitB.health = unitB.health - (unitA.attackPower - unitB.defense);
                if (unitB.health <= 0) {
                    unitB.dead = true;
                    enemiesDone++;
                    addScore(unitB.level, unitB.type);
                }
            } else if (actorAttacking) {
                troopMiniBarHp = unitA.health;
                unitA.health = unitA.health - (unitB.attackPower - unitA.defense);
                if (unitA.health <= 0) { unitA.dead = true; remainingBoxes = remainingBoxes - 1; boxesLost = boxesLost + 1; }
            }
        }

        // One 50-pixel burst plays for each 25-point line the blow crossed. For example, 80
        // dropping to 40 crosses 75 and 50, so two bursts play. The column animFrame / 2 - 19 runs
        // from 0 to 5 over frames 38 to 49.
        if (animFrame >= 38 && animFrame < 50) {
            if (boxAttacking) {
                if (unitB.health < 75 && troopMiniBarHp >= 75) {
                    g.setClip(47, 209, 50, 50);
                    g.drawImage(effectImages[1], 47 - ((animFrame / 2) - 19)*50, 209, 0);
                }
                if (unitB.health < 50 && troopMiniBarHp >= 50) {
                    g.setClip(80, 215, 50, 50);
                    g.drawImage(effectImages[1], 80 - ((animFrame / 2) - 19)*50, 215, 0);
                }
                if (unitB.health < 25 && troopMiniBarHp >= 25) {
                    g.setClip(24, 234, 50, 50);
                    g.drawImage(effectImages[1], 24 - ((animFrame / 2) - 19)*50, 234, 0);
                }
                if (unitB.health < 0 && troopMiniBarHp >= 0) {
                    g.setClip(57, 240, 50, 50);
                    g.drawImage(effectImages[1], 57 - ((animFrame / 2) - 19)*50, 240, 0);
                }
            } else if (actorAttacking) {
                if (unitA.health < 75 && troopMiniBarHp >= 75) {
                    g.setClip(146, 19, 50, 50);
                    g.drawImage(effectImages[1], 66 - ((animFrame / 2) - 19)*50 + 80, 19, 0);
                }
                if (unitA.health < 50 && troopMiniBarHp >= 50) {
                    g.setClip(179, 25, 50, 50);
                    g.drawImage(effectImages[1], 99 - ((animFrame / 2) - 19)*50 + 80, 25, 0);
                }
                if (unitA.health < 25 && troopMiniBarHp >= 25) {
                    g.setClip(123, 29, 50, 50);
                    g.drawImage(effectImages[1], 43 - ((animFrame / 2) - 19)*50 + 80, 29, 0);
                }
                if (unitA.health < 0 && troopMiniBarHp >= 0) {
                    g.setClip(146, 35, 50, 50);
                    g.drawImage(effectImages[1], 66 - ((animFrame / 2) - 19)*50 + 80, 35, 0);
                }
            }
        }

        if (boxAttacking && animFrame >= 50) {
            // The actor answers only if its type can strike back at the box unit's type, it is not
            // dead, and the distance lies within its minRange to maxRange. For example,
            // minRange 2 at distance 1 means no counter. Without a counter, the scene ends here:
            // the units are stored back, the box unit is marked finished, the menu state is reset,
            // and the next box unit is chosen.
            if ((!isAttackable(unitB.type, unitA.unitType)) || (unitB.dead) || (unitB.maxRange < distance) || (unitB.minRange > distance)) {
                this.animating = false;
                boxAttacking = false;
                this.showAttackCells = false;
                this.animFrame = 0;
                offsetX = 0;
                this.boxes[this.boxIndex] = unitA;
                this.actors[this.attackIndex] = unitB;
                this.boxes[this.boxIndex].finished = true;
                this.commandMenuOpen = false;
                this.selectionShown = false;
                this.menuIndex = 0;
                this.action = -1;
                selectNextBox();
                unloadImages();
            } else {
                // offsetX was reset at frame 26 and does not change again before frame 50, so
                // after frames 50 to 63 it is 98 and the label rests at x 35.
                if (animFrame >= 50 && animFrame < 76) {
                    if (animFrame < 64 || animFrame >= 74) {
                        offsetX = offsetX + 7;
                    }
                    GameScreen.drawOutlinedText(g, "Counterattack", -63 + offsetX, 179, 255, 255, 255, bigFont);
                }
                // Counter hit bursts play on the box unit's half, using the same staggered timing
                // shifted to start at frame 66.
                if (animFrame >= 66 && animFrame < 76) {
                    g.setClip(146, 19, 35, 34);
                    g.drawImage(effectImages[0], 66 - ((animFrame / 2) - 33)*35 + 80, 19, 0);
                }
                if (animFrame >= 68 && animFrame < 78) {
                    g.setClip(179, 25, 35, 34);
                    g.drawImage(effectImages[0], 99 - ((animFrame / 2) - 34)*35 + 80, 25, 0);
                }
                if (animFrame >= 70 && animFrame < 80) {
                    g.setClip(123, 29, 35, 34);
                    g.drawImage(effectImages[0], 43 - ((animFrame / 2) - 35)*35 + 80, 29, 0);
                }
                if (animFrame >= 72 && animFrame < 82) {
                    g.setClip(146, 35, 35, 34);
                    g.drawImage(effectImages[0], 66 - ((animFrame / 2) - 36)*35 + 80, 35, 0);
                }
                // The counter deals one third of the actor's attackPower, cut toward zero, minus the
                // box unit's defense, and only when that amount is positive. AttackPower 90 against
                // defense 20 deals 10, and attackPower 50 against 20 deals nothing.
                if (animFrame == 83 && boxAttacking) {
                    troopMiniBarHp = unitA.health;
                    if (unitB.attackPower / 3 > unitA.defense) {
                        unitA.health = unitA.health - (unitB.attackPower / 3 - unitA.defense);
                    }
                    if (unitA.health <= 0) { unitA.dead = true; boxesLost = boxesLost + 1; }
                }
                // Threshold bursts for the counter, with the column counted from frame 82.
                if (animFrame >= 82 && animFrame < 94 && boxAttacking) {
                    if (unitA.health < 75 && troopMiniBarHp >= 75) {
                        g.setClip(146, 19, 50, 50);
                        g.drawImage(effectImages[1], 66 - ((animFrame / 2) - 41)*50 + 80, 19, 0);
                    }
                    if (unitA.health < 50 && troopMiniBarHp >= 50) {
                        g.setClip(179, 25, 50, 50);
                        g.drawImage(effectImages[1], 99 - ((animFrame / 2) - 41)*50 + 80, 25, 0);
                    }
                    if (unitA.health < 25 && troopMiniBarHp >= 25) {
                        g.setClip(123, 29, 50, 50);
                        g.drawImage(effectImages[1], 43 - ((animFrame / 2) - 41)*50 + 80, 29, 0);
                    }
                    if (unitA.health < 0 && troopMiniBarHp >= 0) {
                        g.setClip(146, 35, 50, 50);
                        g.drawImage(effectImages[1], 66 - ((animFrame / 2) - 41)*50 + 80, 35, 0);
                    }
                }
            }
        }

        if (actorAttacking && animFrame >= 50) {
            // The box unit answers only if its type can strike back, it is not dead, and the
            // distance is within its range. Otherwise the actor's turn ends at once: targetFound,
            // moving, pendingMove and canAttack are cleared, and moveDone and hasHealed are set. selectNextActor
            // skips actors whose moveDone flag is set, so this actor is not chosen again.
            if ((!isAttackable(unitA.unitType, unitB.type)) || (unitA.dead) || (unitA.maxRange < distance) || (unitA.minRange > distance)) {
                this.animating = false;
                this.showAttackCells = false;
                actorAttacking = false;
                this.animFrame = 0;
                offsetX = 0;
                this.boxes[this.attackIndex] = unitA;
                this.actors[this.activeEnemyIndex] = unitB;
                this.actors[this.activeEnemyIndex].targetFound = false;
                this.actors[this.activeEnemyIndex].moving = false;
                this.actors[this.activeEnemyIndex].moveDone = true;
                this.actors[this.activeEnemyIndex].pendingMove = false;
                this.actors[this.activeEnemyIndex].hasHealed = true;
                this.actors[this.activeEnemyIndex].canAttack = false;
                selectNextActor();
                unloadImages();
            } else {
                if (animFrame >= 50 && animFrame < 76) {
                    if (animFrame < 64 || animFrame >= 74) {
                        offsetX = offsetX + 7;
                    }
                    GameScreen.drawOutlinedText(g, "Counterattack", -63 + offsetX, 33, 255, 255, 255, bigFont);
                }
                // The mirror of the box unit's counter bursts, drawn on the actor's half in the
                // bottom of the screen.
                if (animFrame >= 66 && animFrame < 76) {
                    g.setClip(47, 209, 35, 34);
                    g.drawImage(effectImages[0], 47 - ((animFrame / 2) - 33)*35, 209, 0);
                }
                if (animFrame >= 68 && animFrame < 78) {
                    g.setClip(80, 215, 35, 34);
                    g.drawImage(effectImages[0], 80 - ((animFrame / 2) - 34)*35, 215, 0);
                }
                if (animFrame >= 70 && animFrame < 80) {
                    g.setClip(24, 234, 35, 34);
                    g.drawImage(effectImages[0], 24 - ((animFrame / 2) - 35)*35, 234, 0);
                }
                if (animFrame >= 72 && animFrame < 82) {
                    g.setClip(57, 240, 35, 34);
                    g.drawImage(effectImages[0], 57 - ((animFrame / 2) - 36)*35, 240, 0);
                }
                // Counter damage is one third of the box unit's attackPower minus the actor's
                // defense, applied only when positive. An actor brought to zero or below is
                // dead, counted and scored, just as after the first blow.
                if (animFrame == 83 && actorAttacking) {
                    troopMiniBarHp = unitB.health;
                    if (unitA.attackPower / 3 > unitB.defense) {
                        unitB.health = unitB.health - (unitA.attackPower / 3 - unitB.defense);
                    }
                    if (unitB.health <= 0) {
                        unitB.dead = true;
                        enemiesDone++;
                        addScore(unitB.level, unitB.type);
                    }
                }
                if (animFrame >= 82 && animFrame < 94) {
                    if (unitB.health < 75 && troopMiniBarHp >= 75) {
                        g.setClip(47, 209, 50, 50);
                        g.drawImage(effectImages[1], 47 - ((animFrame / 2) - 41)*50, 209, 0);
                    }
                    if (unitB.health < 50 && troopMiniBarHp >= 50) {
                        g.setClip(80, 215, 50, 50);
                        g.drawImage(effectImages[1], 80 - ((animFrame / 2) - 41)*50, 215, 0);
                    }
                    if (unitB.health < 25 && troopMiniBarHp >= 25) {
                        g.setClip(24, 234, 50, 50);
                        g.drawImage(effectImages[1], 24 - ((animFrame / 2) - 41)*50, 234, 0);
                    }
                    if (unitB.health < 0 && troopMiniBarHp >= 0) {
                        g.setClip(57, 240, 50, 50);
                        g.drawImage(effectImages[1], 57 - ((animFrame / 2) - 41)*50, 240, 0);
                    }
                }
            }
        }

        // The effect draws leave a small clip set, so the full screen is restored before any other
        // drawing.
        g.setClip(0, 0, screenWidth, screenHeight);
        // Frame 95 closes a scene that had a counterattack and does the same write-back and reset
        // as the early exits. unloadImages runs once here, whichever side struck.
        if (animFrame == 95) {
            this.animating = false;
            this.showAttackCells = false;
            animFrame = 0;
            offsetX = 0;
            if (boxAttacking) {
                boxAttacking = false;
                this.boxes[this.boxIndex] = unitA;
                this.actors[this.attackIndex] = unitB;
                this.boxes[this.boxIndex].finished = true;
                this.commandMenuOpen = false;
                this.selectionShown = false;
                this.menuIndex = 0;
                this.action = -1;
                selectNextBox();
            }
            if (actorAttacking) {
                this.boxes[this.attackIndex] = unitA;
                this.actors[this.activeEnemyIndex] = unitB;
                actorAttacking = false;
                this.actors[this.activeEnemyIndex].targetFound = false;
                this.actors[this.activeEnemyIndex].moving = false;
                this.actors[this.activeEnemyIndex].moveDone = true;
                this.actors[this.activeEnemyIndex].pendingMove = false;
                this.actors[this.activeEnemyIndex].hasHealed = true;
                this.actors[this.activeEnemyIndex].canAttack = false;
                selectNextActor();
            }
            unloadImages();
        }
    }

    /*
     * Renders the battle screen on a MIDP canvas. Each frame clears to black. Once ready, it
     * draws either the battle animation or the scrolling staggered tile map with its overlays, units,
     * status bars and panels. Boxes and actors hold world coordinates; subtracting the shared
     * viewX/viewY camera turns them into screen coordinates, and rectsOverlap skips units that lie off
     * screen. Boolean flags set elsewhere choose which layers appear, and the dialog flags form one
     * else-if chain, so at most one dialog is drawn per frame. Draw order sets layering: the newGame
     * loading screen is painted last, over everything, and every narrowed clip is reset to the full
     * screen right after use.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        // Clears a fixed 240 by 320 area. Until ready is set, this black rectangle is all
        // that appears.
        graphics.fillRect(0, 0, 240, 320);
        if (this.ready) {
            // While animating, the map and all overlays are skipped and only drawBattle runs, with
            // battleBox and battleActor.
            if (!this.animating) {
                // Rows are visited from the first one at or above the camera. Cells outside
                // 0..mapHeight-1 and 0..mapWidth-1 are filtered out by the check below, so loop
                // bounds past the map edge are harmless.
                for (int tile_row = this.viewY / 22; tile_row < (this.viewY + 320) / 11 + 1; tile_row++) {
                    // Starts one column left of the first visible one so that half-shifted odd-row
                    // tiles at the left edge are still drawn. With viewX 0 this yields columns -1
                    // to 5, and -1 is discarded by the bounds check.
                    for (int tile_col = this.viewX / 44 - 1; tile_col < (this.viewX + 240) / 44 + 1; tile_col++) {
                        if (tile_row >= 0 && tile_col >= 0 && tile_row < this.mapHeight && tile_col < this.mapWidth && this.tiles[tile_row][tile_col] != 0) {
                            // staggered map: odd rows are shifted by half a tile
                            if (tile_row % 2 == 0) {
                                // Anchored BOTTOM|LEFT, so the y value is the tile's bottom edge. Rows step 11 pixels, and even rows sit
                                // on a 44-pixel column grid. Example: row 2, col 3 lands at x 132
                                // - viewX, bottom 44 - viewY.
                                graphics.drawImage(this.mapImages[this.tiles[tile_row][tile_col] - 1], tile_col * 44 - this.viewX, tile_row * 11 + 22 - this.viewY, Graphics.BOTTOM | Graphics.LEFT);
                            } else {
                                // Odd rows are shifted right by 22, half a tile width, so they
                                // interleave with the even rows. Example: row 3, col 2 gives x 110
                                // - viewX, bottom 55 - viewY.
                                graphics.drawImage(this.mapImages[this.tiles[tile_row][tile_col] - 1], tile_col * 44 + 22 - this.viewX, tile_row * 11 + 22 - this.viewY, Graphics.BOTTOM | Graphics.LEFT);
                            }
                        }
                    }
                }
                // On levels 2, 3 and 5, one extra 44 by 22 piece is drawn at a fixed world
                // position. It is clipped to that size so only the top-left tile-sized part of
                // pieceImage shows.
                if (!this.newGame) {
                    if (this.level == 2) {
                        graphics.setClip(792 - this.viewX, 264 - this.viewY, 44, 22);
                        graphics.drawImage(this.pieceImage, 792 - this.viewX, 264 - this.viewY, 0);
                        // The clip is restored at once; otherwise every later draw this frame
                        // would be cut to the piece rectangle.
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                    } else if (this.level == 3) {
                        graphics.setClip(704 - this.viewX, 264 - this.viewY, 44, 22);
                        graphics.drawImage(this.pieceImage, 704 - this.viewX, 264 - this.viewY, 0);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                    } else if (this.level == 5) {
                        graphics.setClip(858 - this.viewX, 297 - this.viewY, 44, 22);
                        graphics.drawImage(this.pieceImage, 858 - this.viewX, 297 - this.viewY, 0);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                    }
                }
                // Range tiles, obstacles (hidden during the enemy turn) and gates are drawn before
                // the cursor and the units, so both appear on top of them.
                if (this.showMoveCells || this.stateFlag) {
                    this.drawMoveCells(graphics);
                }
                if (this.showAttackCells && !this.enemyTurn) {
                    this.drawAttackCells(graphics);
                }
                if (this.showHealCells) {
                    this.drawHealCells(graphics);
                }
                // The cursor sits under the units because the unit loops below draw after it.
                graphics.drawImage(this.biaoImages[0], this.cursorX - this.viewX, this.cursorY - this.viewY, 0);
                int i;
                for (i = 0; i < this.boxCount; i++) {
                    // Null sprites and dead boxes are skipped, so removed units leave their array
                    // slots in place.
                    if (this.boxSprites[i] != null && !this.boxes[i].dead) {
                        this.boxSprites[i].setPosition(this.boxes[i].x, this.boxes[i].y);
                        // Only this second setPosition affects drawing: it places the sprite in
                        // screen space by subtracting the camera.
                        this.boxSprites[i].setPosition(this.boxes[i].x - this.viewX, this.boxes[i].y - this.viewY);
                        // Culling tests the view rectangle against a 37 by 27 box at the unit's
                        // world position.
                        if (rectsOverlap(this.viewX, this.viewY, screenWidth, screenHeight, this.boxes[i].x, this.boxes[i].y, 37, 27)) {
                            this.boxSprites[i].draw(graphics);
                        }
                    }
                }
                for (i = 0; i < this.actorCount; i++) {
                    // Actors marked dead are not drawn, and neither is their health bar.
                    if (this.actorSprites[i] != null && !this.actors[i].dead) {
                        this.actorSprites[i].setPosition(this.actors[i].posX, this.actors[i].posY);
                        this.actorSprites[i].setPosition(this.actors[i].posX - this.viewX, this.actors[i].posY - this.viewY);
                        if (rectsOverlap(this.viewX, this.viewY, screenWidth, screenHeight, this.actors[i].posX, this.actors[i].posY, 37, 27)) {
                            this.actorSprites[i].draw(graphics);
                            graphics.setColor(255, 0, 0);
                            // The red fill is health / 3 pixels wide inside a 33-pixel white
                            // outline, so 99 health fills the bar. Example: health 45 gives a
                            // 15-pixel fill. The bar starts 16 pixels left of and 15 above the
                            // unit position.
                            graphics.fillRect(this.actors[i].posX - 16 - this.viewX, this.actors[i].posY - 15 - this.viewY, this.actors[i].health / 3, 4);
                            graphics.setColor(255, 255, 255);
                            graphics.drawRect(this.actors[i].posX - 16 - this.viewX, this.actors[i].posY - 15 - this.viewY, 33, 4);
                        }
                    }
                }
                // The selectionShown block draws a blinking marker and then a bottom status strip for
                // boxes[boxIndex].
                if (this.selectionShown) {
                    graphics.setClip(this.markerX - this.viewX, this.markerY - this.viewY, 24, 29);
                    // The 24 by 29 clip shows one frame of a two-frame strip. When sceneTimer is
                    // odd the image is shifted 24 pixels left, so the second frame appears; each
                    // sceneTimer step swaps frames.
                    graphics.drawImage(this.biaoImages[3], this.markerX - this.viewX - this.sceneTimer % 2 * 24, this.markerY - this.viewY, 0);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(this.biaoImages[6], 0, 300, 0);
                    graphics.setColor(200, 48, 32);
                    // The two-tone background bar is 100 pixels wide. The bright overlay below is
                    // health pixels, so health is drawn on a 0 to 100 pixel scale.
                    graphics.fillRect(1, 302, 100, 3);
                    graphics.setColor(128, 0, 0);
                    graphics.fillRect(1, 305, 100, 2);
                    graphics.setColor(248, 240, 144);
                    graphics.fillRect(1, 302, this.boxes[this.boxIndex].health, 3);
                    graphics.setColor(248, 168, 64);
                    graphics.fillRect(1, 305, this.boxes[this.boxIndex].health, 2);
                    graphics.setColor(255, 255, 255);
                    // The name comes from unitNames indexed by unitType; string concatenation
                    // prints "null" for a null entry instead of throwing.
                    graphics.drawString("" + this.unitNames[this.boxes[this.boxIndex].unitType], 5, 285, 0);
                    // Three empty star slots are drawn first, then filled stars are drawn over the
                    // first `stars` slots at the same 13-pixel spacing.
                    for (i = 0; i < 3; i++) {
                        graphics.drawImage(this.biaoImages[10], 110 + i * 13, 295, 0);
                    }
                    for (i = 0; i < this.boxes[this.boxIndex].stars; i++) {
                        graphics.drawImage(this.biaoImages[9], 110 + i * 13, 295, 0);
                    }
                }
                // The command menu is a bordered panel at (74, 40). Rows sit 20 pixels apart from
                // y 44, and an action still open (canMove, canAttack, canCure) is drawn in
                // the grey outlined style instead of black.
                if (this.commandMenuOpen) {
                    graphics.setColor(164, 114, 50);
                    graphics.fillRect(74, 40, 61, 123);
                    graphics.setColor(245, 180, 53);
                    graphics.drawRect(75, 41, 58, 120);
                    graphics.setColor(10, 10, 10);
                    graphics.drawRect(74, 40, 60, 122);
                    // Unit type 2 gets the same four rows plus a fifth Cure row at y 124; all
                    // other types get four rows.
                    if (this.boxes[this.boxIndex].unitType != 2) {
                        if (!this.boxes[this.boxIndex].canMove) {
                            graphics.setColor(0, 0, 0);
                            graphics.drawString("Move", 85, 44, 0);
                        } else {
                            GameScreen.drawOutlinedText(graphics, "Move", 85, 44, 125, 125, 125, this.smallFont);
                        }
                        if (!this.boxes[this.boxIndex].canAttack) {
                            graphics.setColor(0, 0, 0);
                            graphics.drawString("Attack", 85, 64, 0);
                        } else {
                            GameScreen.drawOutlinedText(graphics, "Attack", 85, 64, 125, 125, 125, this.smallFont);
                        }
                        // Rest and Status are always drawn in the grey outlined style, whatever
                        // the unit's state.
                        GameScreen.drawOutlinedText(graphics, "Rest", 85, 84, 125, 125, 125, this.smallFont);
                        GameScreen.drawOutlinedText(graphics, "Status", 85, 104, 125, 125, 125, this.smallFont);
                    } else if (this.boxes[this.boxIndex].unitType == 2) {
                        if (!this.boxes[this.boxIndex].canMove) {
                            graphics.setColor(0, 0, 0);
                            graphics.drawString("Move", 85, 44, 0);
                        } else {
                            GameScreen.drawOutlinedText(graphics, "Move", 85, 44, 125, 125, 125, this.smallFont);
                        }
                        if (!this.boxes[this.boxIndex].canAttack) {
                            graphics.setColor(0, 0, 0);
                            graphics.drawString("Attack", 85, 64, 0);
                        } else {
                            GameScreen.drawOutlinedText(graphics, "Attack", 85, 64, 125, 125, 125, this.smallFont);
                        }
                        GameScreen.drawOutlinedText(graphics, "Rest", 85, 84, 125, 125, 125, this.smallFont);
                        GameScreen.drawOutlinedText(graphics, "Status", 85, 104, 125, 125, 125, this.smallFont);
                        if (!this.boxes[this.boxIndex].canCure) {
                            graphics.setColor(0, 0, 0);
                            graphics.drawString("Cure", 85, 124, 0);
                        } else {
                            GameScreen.drawOutlinedText(graphics, "Cure", 85, 124, 125, 125, 125, this.smallFont);
                        }
                    }

                    graphics.setColor(245, 180, 53);
                    // The highlight box follows menuIndex: y = 44 + 20 * menuIndex matches the row
                    // text. Example: menuIndex 2 frames Rest at y 84, and 4 frames Cure at y 124.
                    graphics.drawRect(83, 4 + 20 * this.menuIndex + 40, 36, 21);
                } else if (this.statusOpen) {
                    graphics.setColor(164, 114, 50);
                    graphics.fillRect(0, 23, screenWidth, 100);
                    drawNumber(graphics, this.boxes[this.boxIndex].defense, 106, 37);
                    drawNumber(graphics, this.boxes[this.boxIndex].attackPower, 106, 59);
                    drawNumber(graphics, this.boxes[this.boxIndex].moveArea, 106, 81);
                    drawNumber(graphics, this.boxes[this.boxIndex].minRange, 106, 103);
                    // Unit types 7, 8, 11 and 12 get an extra icon and their maxRange value on the
                    // last row.
                    if (this.boxes[this.boxIndex].unitType == 7 || this.boxes[this.boxIndex].unitType == 8 || this.boxes[this.boxIndex].unitType == 12 || this.boxes[this.boxIndex].unitType == 11) {
                        graphics.setClip(120, 103, 8, 10);
                        // With the clip at x 120 to 128 and the image origin at x 40, only image
                        // columns 80 to 87 show through, picking one 8 by 10 icon out of a strip.
                        graphics.drawImage(this.biaoImages[13], 40, 103, 0);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        drawNumber(graphics, this.boxes[this.boxIndex].maxRange, 134, 103);
                    }
                    GameScreen.drawOutlinedText(graphics, "Def:", 10, 31, 125, 125, 125, this.smallFont);
                    GameScreen.drawOutlinedText(graphics, "Att:", 10, 53, 125, 125, 125, this.smallFont);
                    GameScreen.drawOutlinedText(graphics, "Move area:", 10, 75, 125, 125, 125, this.smallFont);
                    GameScreen.drawOutlinedText(graphics, "Attack area:", 10, 97, 125, 125, 125, this.smallFont);
                } else if (this.inspecting) {
                    graphics.setColor(164, 114, 50);
                    graphics.fillRect(0, 23, screenWidth, 100);
                    drawNumber(graphics, this.actors[this.inspectIndex].defense, 106, 37);
                    drawNumber(graphics, this.actors[this.inspectIndex].attackPower, 106, 59);
                    drawNumber(graphics, this.actors[this.inspectIndex].moveArea, 106, 81);
                    drawNumber(graphics, this.actors[this.inspectIndex].minRange, 106, 103);
                    if (this.actors[this.inspectIndex].type == 7 || this.actors[this.inspectIndex].type == 8 || this.actors[this.inspectIndex].type == 12 || this.actors[this.inspectIndex].type == 11) {
                        graphics.setClip(120, 103, 8, 10);
                        graphics.drawImage(this.biaoImages[13], 40, 103, 0);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        drawNumber(graphics, this.actors[this.inspectIndex].maxRange, 134, 103);
                    }
                    GameScreen.drawOutlinedText(graphics, "Def:", 10, 31, 125, 125, 125, this.smallFont);
                    GameScreen.drawOutlinedText(graphics, "Att:", 10, 53, 125, 125, 125, this.smallFont);
                    GameScreen.drawOutlinedText(graphics, "Move area:", 10, 75, 125, 125, 125, this.smallFont);
                    GameScreen.drawOutlinedText(graphics, "Attack area:", 10, 97, 125, 125, 125, this.smallFont);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
                // The top bar shows turnCount next to icon 12 and score next to icon 11.
                if (this.running) {
                    graphics.drawImage(this.biaoImages[12], 4, 3, 0);
                    drawNumber(graphics, this.turnCount, 15, 6);
                    graphics.drawImage(this.biaoImages[11], 120, 3, 0);
                    drawNumber(graphics, this.score, 131, 6);
                }
                // Both markers are drawn 4 pixels left of the unit and raised by healTicks. healedBox
                // must be non-null when boxHealing is set, and healedActor when actorHealing is
                // set.
                if (this.hasContact) {
                    if (this.boxHealing) {
                        graphics.drawImage(this.biaoImages[14], this.healedBox.x - this.viewX - 4, this.healedBox.y - this.healTicks - this.viewY, 0);
                    }
                    if (this.actorHealing) {
                        graphics.drawImage(this.biaoImages[14], this.healedActor.posX - this.viewX - 4, this.healedActor.posY - this.healTicks - this.viewY, 0);
                    }
                }
                // Only the first true flag in this chain draws its dialog: levelFinished,
                // victoryMode, levelLost, pauseMenuOpen, missionOpen, endingTurn, then playerTurnOver.
                if (this.levelFinished) {
                    graphics.drawImage(this.winImage, (screenWidth - 94) / 2, 20, 0);
                    graphics.setColor(255, 0, 0);
                    if (this.level == 1) {
                        // The reward text is level times 100, for levels 1 to 5; other levels show
                        // only the image. Centring assumes 16 characters as wide as "a". Example:
                        // a 7-pixel "a" on a 240-wide screen gives x (240 - 112) / 2 = 64.
                        GameScreen.drawOutlinedText(graphics, "You get 100 gold", (screenWidth - smallFont.stringWidth("a") * 16) / 2, 175, 255, 0, 0, this.smallFont);
                    } else if (this.level == 2) {
                        GameScreen.drawOutlinedText(graphics, "You get 200 gold", (screenWidth - smallFont.stringWidth("a") * 16) / 2, 175, 255, 0, 0, this.smallFont);
                    } else if (this.level == 3) {
                        GameScreen.drawOutlinedText(graphics, "You get 300 gold", (screenWidth - smallFont.stringWidth("a") * 16) / 2, 175, 255, 0, 0, this.smallFont);
                    } else if (this.level == 4) {
                        GameScreen.drawOutlinedText(graphics, "You get 400 gold", (screenWidth - smallFont.stringWidth("a") * 16) / 2, 175, 255, 0, 0, this.smallFont);
                    } else if (this.level == 5) {
                        GameScreen.drawOutlinedText(graphics, "You get 500 gold", (screenWidth - smallFont.stringWidth("a") * 16) / 2, 175, 255, 0, 0, this.smallFont);
                    }
                } else if (this.victoryMode) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 0, 0);
                    if (this.state == 0) {
                        graphics.drawString("\u672c\u6e38\u620f\u603b\u5171\u6536", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 0, 0);
                        graphics.drawString("\u8d393\u6b21", (screenWidth - smallFont.stringWidth("\u5149") * 3) / 2, 20, 0);
                        // This line shows 4 - startStage, read from game.game.
                        graphics.drawString("\u7b2c" + (4 - this.game.game.startStage) + "\u6b21", (screenWidth - smallFont.stringWidth("\u5149") * 3) / 2, 60, 0);
                        graphics.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, screenHeight - 25, 0);
                    } else if (this.state == 1) {
                        graphics.drawString("\u6b63\u5728\u6536\u8d39\uff0c\u8bf7", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 20, 0);
                        graphics.drawString("\u7a0d\u540e\u3002", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 40, 0);
                    } else if (this.state == 2) {
                        // The lines chosen depend on whether startStage is exactly 1. Otherwise
                        // the third line shows startStage - 1.
                        if (this.game.game.startStage != 1) {
                            graphics.drawString("\u60a8\u597d\uff0c\u672c\u6b21\u5df2", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 0, 0);
                            graphics.drawString("\u7ecf\u8d2d\u4e70\u6210\u529f\uff0c", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 20, 0);
                            graphics.drawString("\u8fd8\u5dee" + (this.game.game.startStage - 1) + "\u6b21", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 40, 0);
                            graphics.drawString("\u795d\u60a8\u6e38\u620f\u6109\u5feb", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 60, 0);
                            graphics.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, screenHeight - 30, 0);
                        } else {
                            graphics.drawString("\u60a8\u597d\uff0c\u60a8\u5df2\u7ecf", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 0, 0);
                            graphics.drawString("\u8d2d\u4e70\u6210\u529f\uff0c\u53ef", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 20, 0);
                            graphics.drawString("\u4ee5\u7ee7\u7eed\u6e38\u620f\uff0c", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 40, 0);
                            graphics.drawString("\u795d\u60a8\u6e38\u620f\u6109\u5feb", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 60, 0);
                            graphics.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, screenHeight - 30, 0);
                        }
                    } else if (this.state == 3) {
                        graphics.drawString("\u6536\u8d39\u5931\u8d25\uff0c\u8bf7", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 20, 0);
                        graphics.drawString("\u60a8\u68c0\u67e5\u60a8\u7684\u7f51", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 40, 0);
                        graphics.drawString("\u7edc\uff01", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 60, 0);
                        graphics.drawString("\u6309\u4efb\u610f\u952e\u9000\u51fa", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, screenHeight - 30, 0);
                    }
                } else if (this.levelLost) {
                    // The image is centred as a 128 by 32 picture.
                    graphics.drawImage(this.loseImage, (screenWidth - 128) / 2, (screenHeight - 32) / 2, 0);
                } else if (this.pauseMenuOpen) {
                    // If missionOpen is also set, this branch draws nothing, and the missionOpen
                    // branch is not reached either because it is the next else-if.
                    if (!this.missionOpen) {
                        graphics.setColor(164, 144, 50);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        // Five questions sit 30 pixels apart from y 23, each with Yes at x 98 and
                        // No at x 138.
                        GameScreen.drawOutlinedText(graphics, "All rest?", 0, 23, 125, 125, 125, this.smallFont);
                        GameScreen.drawOutlinedText(graphics, "Yes", 98, 23, 125, 125, 125, this.smallFont);
                        GameScreen.drawOutlinedText(graphics, "No", 138, 23, 125, 125, 125, this.smallFont);
                        GameScreen.drawOutlinedText(graphics, "Help?", 0, 53, 125, 125, 125, this.smallFont);
                        GameScreen.drawOutlinedText(graphics, "Yes", 98, 53, 125, 125, 125, this.smallFont);
                        GameScreen.drawOutlinedText(graphics, "No", 138, 53, 125, 125, 125, this.smallFont);
                        GameScreen.drawOutlinedText(graphics, "Mission?", 0, 83, 125, 125, 125, this.smallFont);
                        GameScreen.drawOutlinedText(graphics, "Yes", 98, 83, 125, 125, 125, this.smallFont);
                        GameScreen.drawOutlinedText(graphics, "No", 138, 83, 125, 125, 125, this.smallFont);
                        GameScreen.drawOutlinedText(graphics, "Music?", 0, 113, 125, 125, 125, this.smallFont);
                        GameScreen.drawOutlinedText(graphics, "Yes", 98, 113, 125, 125, 125, this.smallFont);
                        GameScreen.drawOutlinedText(graphics, "No", 138, 113, 125, 125, 125, this.smallFont);
                        GameScreen.drawOutlinedText(graphics, "Exit?", 0, 143, 125, 125, 125, this.smallFont);
                        GameScreen.drawOutlinedText(graphics, "Yes", 98, 143, 125, 125, 125, this.smallFont);
                        GameScreen.drawOutlinedText(graphics, "No", 138, 143, 125, 125, 125, this.smallFont);
                        // The pointer lands at x 91 + 40 * menuIndex and y 29 + 30 * subIndex,
                        // 7 pixels left of the chosen answer. Example: menuIndex 1 and subIndex
                        // 2 give (131, 89), beside No on the Mission row.
                        graphics.drawImage(this.pointerImage, 123 + this.menuIndex * 40 - 32, 29 + this.subIndex * 30, 0);
                    }
                } else if (this.missionOpen) {
                    graphics.setColor(164, 114, 50);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    GameScreen.drawOutlinedText(graphics, "Win", (screenWidth - smallFont.stringWidth("Win")) / 2, 2, 125, 125, 125, this.smallFont);
                    GameScreen.drawOutlinedText(graphics, "Lost", (screenWidth - smallFont.stringWidth("Lost")) / 2, 88, 125, 125, 125, this.smallFont);
                    // hints and levelDescs are indexed by level - 1, so level must be at least 1
                    // and within both arrays. Lines wrap with a step of the font height plus 2.
                    this.game.game.drawWrappedText(graphics, this.hints[this.level - 1], this.smallFont.getHeight() + 2, this.smallFont.stringWidth("a"), 2, 22);
                    this.game.game.drawWrappedText(graphics, this.levelDescs[this.level - 1], this.smallFont.getHeight() + 2, this.smallFont.stringWidth("a"), 2, 104);
                } else if (this.endingTurn) {
                    graphics.setColor(164, 114, 50);
                    // A 40-pixel band across the screen. The caption is centred by counting 12
                    // characters of "a" width, the length of "enemy finish".
                    graphics.fillRect(0, 47, screenWidth, 40);
                    graphics.setFont(this.smallFont);
                    GameScreen.drawOutlinedText(graphics, "enemy finish", (screenWidth - 12 * smallFont.stringWidth("a")) / 2, 60, 125, 125, 125, this.smallFont);
                } else if (this.playerTurnOver) {
                    graphics.setColor(164, 114, 50);
                    graphics.fillRect(0, 47, screenWidth, 40);
                    graphics.setFont(this.smallFont);
                    // Centred as 10 characters of "a" width, matching "You finish".
                    GameScreen.drawOutlinedText(graphics, "You finish", (screenWidth - 10 * smallFont.stringWidth("a")) / 2, 60, 125, 125, 125, this.smallFont);
                }
                if (this.newGame) {
                    graphics.setColor(0, 0, 0);
                    // Drawn last, this black fill hides every layer above while a new game loads.
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    // loading progress bar
                    if (this.sceneTimer < 25) {
                        graphics.setColor(255, 0, 0);
                        // The red fill grows 4 pixels per sceneTimer step inside a 100-pixel
                        // outline, reaching 96 at sceneTimer 24. Example: sceneTimer 10 gives 40 pixels.
                        // From 25 on, only the black screen remains.
                        graphics.fillRect((screenWidth - 100) / 2, (screenHeight - 8) / 2, this.sceneTimer * 4, 8);
                        graphics.setColor(255, 255, 255);
                        graphics.drawRect((screenWidth - 100) / 2, (screenHeight - 8) / 2, 100, 8);
                        return;
                    }
                }
            } else if (this.animating) {
                // This draws the battle animation in place of the map and all overlays.
                this.drawBattle(graphics, this.battleBox, this.battleActor);
            }
        }

    }

}
