/*
 * Runs the battle screen of a turn-based tile game on a MIDP canvas. It holds the map grid, the
 * player's units in boxes, the opposing units in actors, and the cursor, view and menu state.
 * loadImages resets per-battle flags, loads images once and starts the game thread. keyPressed is
 * the single input router: the flags decide whether a key drives the pause menu, the options
 * screen or the end-of-battle screens, or moves the isometric cursor and runs the select, move,
 * attack, build and heal commands. loadMap reads a binary level file into mapGrid and loads the
 * tile images it uses.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Runnable so that loadImages can start a thread on this canvas; the paint and loop code that uses
 * most of these public fields lives in run and in other classes.
 */
public final class BattleCanvas
        extends Canvas
        implements Runnable {
    /**
     * Owner of the menu, sound and exit handling; the pause menu and the end screens reach into
     * game.menu and game.sound.
     */
    public GameMain game;
    public AnimationSet hud;
    public AnimationSet altAnim;
    public Sprite[] boxSprites;
    public Sprite[] enemies;
    public Sprite[] bullets;
    public Sprite[] sprites;
    /**
     * The player's own units, indexed by boxIndex and bounded by boxCount rather than by the array
     * length.
     */
    public Enemy[] boxes;
    /**
     * Opposing units, bounded by actorCount; entries with flagged set are skipped by every cursor
     * and attack test here.
     */
    public Unit[] actors;
    public Enemy attackedHero;
    public Enemy savedHero;
    public Unit item;
    public Unit collidedEnemy;
    public ResourceLoader loader;
    /**
     * Shared by every BattleCanvas instance because it is static.
     */
    private static ImageCache imageCache = new ImageCache(70);
    /**
     * Map width in tiles, read from the level file; mapGrid rows have this length.
     */
    public int level2;
    /**
     * Map height in tiles, read from the level file; mapGrid has this many rows.
     */
    public int levelNumber;
    public int finishedCount;
    public byte[] rawData;
    public int viewX;
    public int viewY;
    /**
     * Index into boxes of the selected unit, or -1 after loadImages until a unit is picked.
     */
    public int boxIndex;
    public int boxCount;
    public int aliveHeroCount;
    /**
     * Candidate move targets as {x, y} pixel pairs filled by buildMovePoints; up to 117 entries,
     * matching the length of alive.
     */
    public int[][] positions;
    /**
     * Candidate attack or heal cells filled by computeNeighbors; each entry pairs with the same
     * index of blocked.
     */
    public int[][] goalPositions;
    public int[][] exitPositions;
    /**
     * One flag per entry of positions; 1 marks a position that is excluded, as the off-map check
     * in keyPressed shows.
     */
    public int[] alive;
    /**
     * One flag per entry of goalPositions; only a 0 lets the unit attack a target on that cell.
     */
    public int[] blocked;
    public int[] counts;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Cursor pixel position; it sits 22 pixels left of the x of the unit it covers, so tests
     * compare cursorX with x - 22.
     */
    public int cursorX;
    public int cursorY;
    public int cameraX;
    public int cameraY;
    public int sceneTimer;
    /**
     * Command in progress: -1 none, 0 move, 1 attack, 3 build, 4 heal or fire; keyPressed branches
     * on it.
     */
    public int action;
    /**
     * Row highlighted in the unit command menu, and the column (0 or 1) in the pause menu.
     */
    public int menuIndex;
    /**
     * Pause menu row, 0 to 4, wrapping at both ends.
     */
    public int subIndex;
    public int overlayX;
    public int score;
    public int frame;
    public int subFrame;
    public int[][] mapGrid;
    public boolean cycling;
    public boolean heroSelected;
    public boolean attacking;
    public boolean blockedMove;
    public boolean running;
    public boolean building;
    public boolean bombing;
    public boolean inMenu;
    public boolean animating;
    public boolean dragStarted;
    public boolean hasTarget;
    public boolean hasContact;
    public boolean hasTarget2;
    public boolean contactFound;
    public boolean leftDefeated;
    public boolean endingTurn;
    public boolean levelFinished;
    public boolean confirmOpen;
    public int actorCount;
    public int activeEnemyIndex;
    public boolean stateFlag;
    public boolean gameOver;
    public boolean inspecting;
    /**
     * True while the pause menu opened by key -6 is shown.
     */
    public boolean blinking;
    public int inspectIndex;
    public int enemiesDone;
    public int menuState;
    public int animFrame;
    public int attackIndex;
    public int contactIndex;
    public int lastX;
    public int level;
    public int lives;
    public boolean levelCompleted;
    public boolean optionsOpen;
    public String[] unitNames;
    public String[] hints;
    public String[] levelDescs;
    public Image winImage;
    public Image loseImage;
    public Image[] biaoImages;
    public Image[] jmImages;
    public Image[] mapImages;
    public Image[] backgroundImages;
    public Image[] bazhImages;
    public Image[] attackImages;
    public Image[] iconImages;
    public Image[] boatImages;
    public Image titleImage;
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
     * Leaves the fonts, names, loader, animation sets and flag arrays null; only the GameMain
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
        // MIDP constants: FACE_PROPORTIONAL (64), STYLE_BOLD (1) and SIZE_LARGE (16); the next
        // call uses SIZE_SMALL (8).
        this.bigFont = Font.getFont((int) 64, (int) 1, (int) 16);
        this.smallFont = Font.getFont((int) 64, (int) 1, (int) 8);
        // The font returned here is not stored.
        Font.getFont((int) 64, (int) 1, (int) 0);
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
        this.alive = new int[117];
        for (int i = 0; i < 117; ++i) {
            this.alive[i] = 0;
        }
        // Sized to the largest goalPositions list this code tests against blocked.
        this.blocked = new int[41];
        for (int i = 0; i < 41; ++i) {
            this.blocked[i] = 0;
        }
        this.counts = new int[5];
        for (int i = 0; i < 5; ++i) {
            this.counts[i] = 0;
        }
        this.loader = new ResourceLoader('o', 100);
        this.hud = new AnimationSet();
        this.altAnim = new AnimationSet();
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
        this.confirmOpen = false;
        this.leftDefeated = false;
        this.endingTurn = false;
        this.lives = 0;
        this.boxIndex = -1;
        this.activeEnemyIndex = 0;
        this.action = -1;
        this.menuIndex = 0;
        this.subIndex = 0;
        this.attacking = false;
        this.cycling = false;
        this.blockedMove = false;
        this.running = true;
        this.bombing = false;
        this.stateFlag = false;
        this.gameOver = false;
        this.menuState = 0;
        this.enemyTurn = false;
        this.blinking = false;
        this.optionsOpen = false;
        if (this.biaoImages == null) {
            this.biaoImages = new Image[16];
            for (int i = 0; i < 16; i = (i + 1)) {
                // Indices 4, 5, 7 and 8 are never loaded, so those slots stay null and drawing
                // code must not use them.
                if (!(i == 8 || i == 7 || i == 4 || i == 5)) {
                    this.biaoImages[i] = this.loader.loadImage(new StringBuffer().append("biao").append(String.valueOf(i)).append(".png").toString());
                }
            }
        }
        if (this.jmImages == null) {
            this.jmImages = new Image[2];
            for (int i = 0; i < 2; i = (i + 1)) {
                this.jmImages[i] = this.loader.loadImage(new StringBuffer().append("jm").append(String.valueOf(i)).append(".png").toString());
            }
        }
        if (this.winImage == null) {
            this.winImage = this.loader.loadImage("win.png");
        }
        if (this.loseImage == null) {
            this.loseImage = this.loader.loadImage("lost.png");
        }
        if (this.titleImage == null) {
            // Read through the menu's own loader, not this canvas's loader, so releaseImages
            // clearing this.loader does not affect where it comes from.
            this.titleImage = this.game.menu.resources.loadImage("sztb.png");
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
        this.iconImages = null;
        this.enemies = null;
        this.boatImages = null;
        this.mapImages = null;
        this.titleImage = null;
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
        if ((gameAction = this.getGameAction(keyCode)) == 1 || gameAction == 6 || gameAction == 2 || gameAction == 5) {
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
        // and unit commands are skipped; only the pause menu, options and end-of-battle screens
        // react here.
        if (this.animating || this.hasContact || this.levelFinished || this.confirmOpen || this.blinking || this.leftDefeated || this.endingTurn || this.enemyTurn || this.optionsOpen || this.victoryMode) {
            // Pause menu: a grid of five rows (subIndex 0-4) and two columns (menuIndex 0-1);
            // while options are open its navigation is frozen.
            if (this.blinking) {
                if (!this.optionsOpen) {
                    switch (keyAction) {
                        case Canvas.UP:
                            // Wraps upward: from row 0 UP goes to row 4, from row 3 to row 2.
                            if (this.subIndex == 0) {
                                this.subIndex = 4;
                                break;
                            }
                            this.subIndex = (this.subIndex - 1);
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
                            this.subIndex = (this.subIndex + 1);
                    }
                }
                // Key code 53 is MIDP KEY_NUM5; -5 is accepted as a second confirm code.
                if (keyCode == 53 || keyCode == -5) {
                    // Row 0 column 0 ends the turn: every player unit is marked finished and
                    // selectNextLeft runs with aliveHeroCount set to 1; column 1 just closes the
                    // menu.
                    if (this.subIndex == 0) {
                        if (this.menuIndex == 0) {
                            for (int i = 0; i < this.boxCount; i = (i + 1)) {
                                if (!this.boxes[i].finished) {
                                    this.boxes[i].finished = true;
                                }
                            }
                            this.aliveHeroCount = 1;
                            this.selectNextLeft();
                        }
                        this.blinking = false;
                        this.menuIndex = 0;
                        this.subIndex = 0;
                        this.animFrame = 0;
                    } else if (this.subIndex == 1) {
                        if (this.menuIndex == 0) {
                            // Row 1 column 0 quits the whole application through GameMain.
                            this.game.exit();
                        } else if (this.menuIndex == 1) {
                            this.blinking = false;
                            this.menuIndex = 0;
                            this.subIndex = 0;
                            this.animFrame = 0;
                        }
                    } else if (this.subIndex == 2) {
                        if (this.menuIndex == 0) {
                            // Hides the pause menu while options show; the -7 handler below brings
                            // it back.
                            this.optionsOpen = true;
                            this.blinking = false;
                        } else {
                            this.blinking = false;
                            this.menuIndex = 0;
                            this.subIndex = 0;
                            this.animFrame = 0;
                        }
                    } else if (this.subIndex == 3) {
                        if (this.menuIndex == 0) {
                            // Row 3 column 0 turns music on and reloads the track; column 1 turns
                            // it off, and the choice is mirrored into menu.soundOn.
                            this.game.sound.loadMusic("/sound.mid", true);
                            this.game.sound.setMusicEnabled(true);
                            this.game.menu.soundOn = true;
                        } else if (this.menuIndex == 1) {
                            this.game.sound.setMusicEnabled(false);
                            this.game.menu.soundOn = false;
                        }
                        this.blinking = false;
                        this.menuIndex = 0;
                        this.subIndex = 0;
                        this.animFrame = 0;
                    } else if (this.subIndex == 4) {
                        if (this.menuIndex == 0) {
                            this.blinking = false;
                            this.menuIndex = 0;
                            this.subIndex = 0;
                            this.levelCompleted = false;
                            this.sceneTimer = 0;
                            // Row 4 column 0 restarts: the game loop sees newGame with sceneTimer
                            // at 0 and rebuilds the battle.
                            this.newGame = true;
                        } else if (this.menuIndex == 1) {
                            this.blinking = false;
                            this.menuIndex = 0;
                            this.subIndex = 0;
                            this.animFrame = 0;
                        }
                    }
                }
                // Key -7 closes the pause menu without acting; the optionsOpen test keeps it from
                // leaving the options screen this way.
                if (keyCode == -7 && !this.optionsOpen) {
                    this.blinking = false;
                    this.menuIndex = 0;
                    this.subIndex = 0;
                    this.animFrame = 0;
                    return;
                }
            } else if (this.optionsOpen) {
                // Returning from options restores the pause menu with its previous row and column.
                if (keyCode == -7) {
                    this.optionsOpen = false;
                    this.blinking = true;
                    return;
                }
            } else if (this.victoryMode) {
                // End-of-battle steps: any key moves state 0 to 1; state 1 is left unchanged here,
                // so some other code must move it on.
                if (this.state == 0) {
                    this.state = 1;
                    return;
                }
                if (this.state == 2) {
                    // Each press in state 2 uses up one continue and saves at once; when the count
                    // reaches 0 the end screen closes and menu.continueMode goes back to 0,
                    // otherwise the screen goes back to state 0.
                    this.game.menu.continuesLeft--;
                    if (this.game.menu.continuesLeft == 0) {
                        this.victoryMode = false;
                        this.game.menu.continueMode = 0;
                    } else {
                        this.state = 0;
                    }
                    // A SaveStore lives only for this one save and is dropped straight after.
                    this.game.menu.saveStore = new SaveStore(this.game.menu);
                    this.game.menu.saveStore.save();
                    this.game.menu.saveStore = null;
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
                    if (this.heroSelected) {
                        if (this.boxes[this.boxIndex].unitType != 2) {
                            if (this.menuIndex == 0) {
                                this.menuIndex = 3;
                            } else {
                                this.menuIndex = (this.menuIndex - 1);
                            }
                        } else if (this.menuIndex == 0) {
                            this.menuIndex = 4;
                        } else {
                            this.menuIndex = (this.menuIndex - 1);
                        }
                    } else if (!this.building && !this.inspecting && !this.isFreeCell(0, this.cursorX, this.cursorY)) {
                        // UP is one diagonal tile: 22 right and 11 up, e.g. (110, 99) becomes
                        // (132, 88).
                        this.cursorX += 22;
                        this.cursorY -= 11;
                        // Scrolls when the cursor passes viewX + 132 or reaches one step above
                        // viewY; viewX stops growing once it reaches level2 * 44 + 176, while
                        // viewY still moves up.
                        if (this.cursorX > this.viewX + 176 - 44 || this.cursorY == this.viewY - 11) {
                            if (this.viewX < this.level2 * 44 + 176) {
                                this.viewX += 22;
                            }
                            this.viewY -= 11;
                        }
                    }
                    break;
                case Canvas.DOWN:
                    // Same wrap as UP in the other direction: type 2 goes from 4 back to 0, the
                    // others from 3 back to 0.
                    if (this.heroSelected) {
                        if (this.boxes[this.boxIndex].unitType != 2) {
                            if (this.menuIndex == 3) {
                                this.menuIndex = 0;
                            } else {
                                this.menuIndex = (this.menuIndex + 1);
                            }
                        } else if (this.menuIndex == 4) {
                            this.menuIndex = 0;
                        } else {
                            this.menuIndex = (this.menuIndex + 1);
                        }
                    } else if (!this.building && !this.inspecting && !this.isFreeCell(1, this.cursorX, this.cursorY)) {
                        // DOWN is the reverse diagonal: 22 left and 11 down.
                        this.cursorX -= 22;
                        this.cursorY += 11;
                        // Scrolls back only while viewX is above 22, and moves the view down only
                        // while viewY + 204 is still below levelNumber * 11 - 11.
                        if ((this.cursorX == this.viewX - 22 || this.cursorY > this.viewY + 204 - 22) && (this.viewX > 22)) {
                            this.viewX = (this.viewX - 22);
                            if (this.viewY + 204 < this.levelNumber * 11 - 11) {
                                this.viewY = (this.viewY + 11);
                            }
                        }
                    }
                    break;
                case Canvas.LEFT:
                    if (!this.heroSelected && !this.building && !this.inspecting && !this.isFreeCell(2, this.cursorX, this.cursorY)) {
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
                    if (!this.heroSelected && !this.building && !this.inspecting && !this.isFreeCell(3, this.cursorX, this.cursorY)) {
                        // RIGHT moves 22 right and 11 down; the view always follows in x, and in y
                        // only while the same bottom limit as DOWN allows.
                        this.cursorX += 22;
                        this.cursorY += 11;
                        if (this.cursorX > this.viewX + 176 - 44 || this.cursorY > this.viewY + 204 - 22) {
                            this.viewX = (this.viewX + 22);
                            if (this.viewY + 204 < this.levelNumber * 11 - 11) {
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
            if (keyCode == 53 || keyCode == -5) {
                if (this.heroSelected) {
                    if (this.menuIndex == 0) {
                        // Move is offered only while the unit's canMove is set; this sets action 0
                        // and the next confirm picks the target cell.
                        if (this.boxes[this.boxIndex].canMove) {
                            this.action = 0;
                            this.menuIndex = 0;
                            this.attacking = true;
                            this.heroSelected = false;
                        }
                    } else if (this.menuIndex == 1) {
                        // Attack needs canAttack, which the selection step below computes.
                        if (this.boxes[this.boxIndex].canAttack) {
                            this.action = 1;
                            this.menuIndex = 0;
                            this.heroSelected = false;
                            this.bombing = true;
                        }
                    } else if (this.menuIndex == 2) {
                        // Wait marks the unit finished and passes control to selectNextLeft.
                        this.boxes[this.boxIndex].finished = true;
                        this.heroSelected = false;
                        this.cycling = false;
                        this.menuIndex = 0;
                        this.action = -1;
                        this.selectNextLeft();
                    } else if (this.menuIndex == 3) {
                        this.building = true;
                        this.heroSelected = false;
                        this.action = 3;
                    } else if (this.menuIndex == 4 && this.boxes[this.boxIndex].canFire) {
                        this.buildBlockPoints(this.boxes[this.boxIndex].x, this.boxes[this.boxIndex].y);
                        this.heroSelected = false;
                        this.action = 4;
                        this.inMenu = true;
                    }
                } else if (this.action == -1) {
                    int i;
                    for (i = 0; i < this.boxCount; i = (i + 1)) {
                        if (!this.boxes[i].dead && this.cursorX == this.boxes[i].x - 22 && this.cursorY == this.boxes[i].y && !this.boxes[i].finished) {
                            this.boxIndex = i;
                            this.cycling = true;
                            // Camera is set relative to the unit, 11 left and 44 above its
                            // position.
                            this.cameraX = (this.boxes[i].x - 11);
                            this.cameraY = (this.boxes[i].y - 44);
                            this.heroSelected = true;
                            break;
                        }
                    }
                    // Runs even when a player unit was just picked, so both heroSelected and
                    // inspecting can become true on one press.
                    for (i = 0; i < this.actorCount; i = (i + 1)) {
                        if (!this.actors[i].flagged && this.cursorX == this.actors[i].x - 22 && this.cursorY == this.actors[i].y) {
                            this.inspecting = true;
                            this.inspectIndex = i;
                            break;
                        }
                    }
                    if (this.heroSelected) {
                        // Candidate cells outside the 0-1498 by 0-844 pixel area are excluded and
                        // moved to (0, 0) so later passes never treat them as real cells.
                        this.buildMovePoints(this.boxes[this.boxIndex].x, this.boxes[this.boxIndex].y);
                        for (i = 0; i < 117; i = (i + 1)) {
                            if (this.positions[i][0] < 0 || this.positions[i][1] < 0 || this.positions[i][0] > 1498 || this.positions[i][1] > 844) {
                                this.alive[i] = 1;
                                this.positions[i][0] = 0;
                                this.positions[i][1] = 0;
                            }
                        }
                        // The unit type picks how many of the 117 candidates form its reach: 13,
                        // 25, 41, 61, 89 or all 117; every entry past that count is excluded.
                        if (this.boxes[this.boxIndex].unitType == 2 || this.boxes[this.boxIndex].unitType == 7 || this.boxes[this.boxIndex].unitType == 12) {
                            for (i = 0; i < 13; i = (i + 1)) {
                                this.markOccupied(i);
                                this.updateBlocked(i, this.boxes[this.boxIndex].unitType);
                                // propagateSignals runs once per cell inside the loop, always with
                                // the full reach count, so the later cells see the earlier
                                // results.
                                this.propagateSignals(13, 1);
                            }
                            for (i = 13; i < 117; i = (i + 1)) {
                                this.alive[i] = 1;
                            }
                        } else if (this.boxes[this.boxIndex].unitType == 0 || this.boxes[this.boxIndex].unitType == 1 || this.boxes[this.boxIndex].unitType == 8 || this.boxes[this.boxIndex].unitType == 14) {
                            for (i = 0; i < 25; i = (i + 1)) {
                                this.markOccupied(i);
                                this.updateBlocked(i, this.boxes[this.boxIndex].unitType);
                                this.propagateSignals(25, 1);
                            }
                            for (i = 25; i < 117; i = (i + 1)) {
                                this.alive[i] = 1;
                            }
                        } else if (this.boxes[this.boxIndex].unitType == 5 || this.boxes[this.boxIndex].unitType == 11) {
                            for (i = 0; i < 41; i = (i + 1)) {
                                this.markOccupied(i);
                                this.updateBlocked(i, this.boxes[this.boxIndex].unitType);
                                this.propagateSignals(41, 1);
                            }
                            for (i = 41; i < 117; i = (i + 1)) {
                                this.alive[i] = 1;
                            }
                        } else if (this.boxes[this.boxIndex].unitType == 3 || this.boxes[this.boxIndex].unitType == 6 || this.boxes[this.boxIndex].unitType == 10 || this.boxes[this.boxIndex].unitType == 13) {
                            for (i = 0; i < 61; i = (i + 1)) {
                                this.markOccupied(i);
                                this.updateBlocked(i, this.boxes[this.boxIndex].unitType);
                                // Type 10 shares reach 61 with types 3, 6 and 13 but skips
                                // propagateSignals; types 4 and 9 below skip it too.
                                if (this.boxes[this.boxIndex].unitType != 10) {
                                    this.propagateSignals(61, 1);
                                }
                            }
                            for (i = 61; i < 117; i = (i + 1)) {
                                this.alive[i] = 1;
                            }
                        } else if (this.boxes[this.boxIndex].unitType == 4) {
                            for (i = 0; i < 89; i = (i + 1)) {
                                this.markOccupied(i);
                                this.updateBlocked(i, this.boxes[this.boxIndex].unitType);
                            }
                            for (i = 89; i < 117; i = (i + 1)) {
                                this.alive[i] = 1;
                            }
                        } else if (this.boxes[this.boxIndex].unitType == 9) {
                            for (i = 0; i < 117; i = (i + 1)) {
                                this.markOccupied(i);
                                this.updateBlocked(i, this.boxes[this.boxIndex].unitType);
                            }
                        }
                        // canAttack is worked out again on each selection: computeNeighbors fills
                        // goalPositions, updateBlockedFlags fills blocked, and the unit may attack
                        // if some unflagged opposing unit stands on an open goal cell and
                        // isAttackable allows the type pair.
                        this.boxes[this.boxIndex].canAttack = false;
                        this.computeNeighbors(this.boxes[this.boxIndex].x, this.boxes[this.boxIndex].y);
                        this.updateBlockedFlags(this.boxes[this.boxIndex].unitType);
                        for (i = 0; i < this.goalPositions.length; i = (i + 1)) {
                            for (int j = 0; j < this.actorCount; j = (j + 1)) {
                                // Opposing units are stored 22 pixels right of the goal cell
                                // coordinates, the same offset the cursor uses.
                                if (!this.actors[j].flagged && this.actors[j].x == this.goalPositions[i][0] + 22 && this.actors[j].y == this.goalPositions[i][1] && this.blocked[i] == 0) {
                                    if (isAttackable(this.boxes[this.boxIndex].unitType, this.actors[j].unitType)) {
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
                    // Moving uses up the unit's attack; the reach count given to tryMoveBox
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
                    this.dragStarted = false;
                    for (int i = 0; i < this.goalPositions.length; i = (i + 1)) {
                        for (int j = 0; j < this.actorCount; j = (j + 1)) {
                            if (!this.actors[j].flagged && this.actors[j].x == this.goalPositions[i][0] + 22 && this.actors[j].y == this.goalPositions[i][1] && this.blocked[i] == 0 && this.actors[j].x == this.cursorX + 22 && this.actors[j].y == this.cursorY && isAttackable(this.boxes[this.boxIndex].unitType, this.actors[j].unitType)) {
                                this.animating = true;
                                this.loadImages2();
                                this.attackedHero = this.boxes[this.boxIndex];
                                this.item = this.actors[j];
                                this.attackIndex = j;
                                this.dragStarted = true;
                                break;
                            }
                        }
                    }
                } else {
                    if (this.action == 4) {
                        for (int i = 0; i < this.boxCount; ++i) {
                            // Heal target: a living player unit of type 0, 1 or 2 under the cursor
                            // whose strength is below 100; full-strength units are ignored.
                            if (!this.boxes[i].dead && this.boxes[i].x == this.cursorX + 22 && this.boxes[i].y == this.cursorY && (this.boxes[i].unitType == 0 || this.boxes[i].unitType == 1 || this.boxes[i].unitType == 2) && this.boxes[i].strength < 100) {
                                this.hasContact = true;
                                this.savedHero = this.boxes[i];
                                this.contactIndex = i;
                                this.contactFound = true;
                                // Returns at the first match, so only one unit is picked even if
                                // several share the cell.
                                return;
                            }
                        }
                    }
                }
            } else if (keyCode == -6) {
                // Key -6 opens the pause menu, but only when no unit, command, build or inspection
                // is active.
                if (this.action == -1 && !this.heroSelected && !this.building && !this.inspecting) {
                    this.blinking = true;
                    this.menuIndex = 0;
                    System.out.println(new StringBuffer().append("").append(this.blinking).toString());
                }
            } else if (keyCode == -7) {
                // Key -7 steps back one level: from the command menu to free cursor, or from build
                // mode to the command menu.
                if (this.heroSelected) {
                    this.cycling = false;
                    this.heroSelected = false;
                    this.boxes[this.boxIndex].canAttack = false;
                    this.action = -1;
                    this.menuIndex = 0;
                } else if (this.building) {
                    this.building = false;
                    this.heroSelected = true;
                    this.action = -1;
                    this.menuIndex = 0;
                }
                // These tests see action after the branches above; both set it to -1, so they only
                // run when neither a selection nor build mode was being cancelled.
                if (this.action == 0) {
                    this.heroSelected = true;
                    this.attacking = false;
                    this.action = -1;
                    this.menuIndex = 0;
                    // Cancelling a target pick puts the cursor back on the unit (x - 22, y) and
                    // reopens its command menu.
                    this.cursorX = (this.boxes[this.boxIndex].x - 22);
                    this.cursorY = this.boxes[this.boxIndex].y;
                } else if (this.action == 1) {
                    this.heroSelected = true;
                    this.bombing = false;
                    this.action = -1;
                    this.menuIndex = 0;
                    this.cursorX = (this.boxes[this.boxIndex].x - 22);
                    this.cursorY = this.boxes[this.boxIndex].y;
                } else if (this.action == 4) {
                    this.heroSelected = true;
                    this.inMenu = false;
                    this.action = -1;
                    // Keeps the heal or fire entry highlighted when its target pick is cancelled.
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
     * byte, then height rows of width bytes stored row by row into mapGrid[row][column].
     */
    public final void loadMap(int n) {
        Object object = null;
        try {
            DataInputStream dataInputStream;

            dataInputStream = this.loader.openStream(new StringBuffer().append("m_").append(String.valueOf(n)).append(".m").toString());

            // readByte is signed, so the counts and sizes here are taken as -128 to 127.
            this.finishedCount = dataInputStream.readByte();
            this.rawData = new byte[this.finishedCount];
            dataInputStream.read(this.rawData);
            // level2 is the width and levelNumber the height, as the debug print labels them.
            this.level2 = dataInputStream.readByte();
            this.levelNumber = dataInputStream.readByte();
            System.out.println(new StringBuffer().append("w").append(this.level2).append(",h").append(this.levelNumber).toString());
            this.mapGrid = new int[this.levelNumber][this.level2];
            for (int i = 0; i < this.levelNumber; ++i) {
                for (int j = 0; j < this.level2; ++j) {
                    // Masking with 255 makes each cell 0-255, e.g. byte -1 becomes 255.
                    this.mapGrid[i][j] = (255 & dataInputStream.readByte());
                }
            }
            // Tile images load only while mapImages is null, so a later map keeps the first map's
            // images until releaseImages clears them.
            if (this.mapImages == null) {
                this.mapImages = new Image[105];
                for (int i = 0; i < this.finishedCount; ++i) {
                    if (this.rawData[i] != 0) {
                        // Tile id 0 is skipped; id k loads "(k-1).png" into slot k-1, e.g. id 3
                        // loads "2.png" into mapImages[2]. Ids above 105 do not fit the array.
                        this.mapImages[this.rawData[i] - 1] = this.loader.loadImage(new StringBuffer().append(String.valueOf(this.rawData[i] - 1)).append(".png").toString());
                        if (this.mapImages[this.rawData[i] - 1] != null) continue;
                        // A tile image the loader could not supply is reported by its slot number
                        // and the scan goes on.
                        System.out.println(new StringBuffer().append("").append(this.rawData[i] - 1).toString());
                    }
                }
            }
        } catch (Exception exception) {
            System.out.println("x");
        }
    }

}
