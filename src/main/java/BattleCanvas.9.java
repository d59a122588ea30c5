/*
 * Renders the battle screen on a MIDP canvas. Each frame clears to black. Once initialized, it
 * draws either the battle animation or the scrolling staggered tile map with its overlays, units,
 * status bars and panels. Boxes and actors hold world coordinates; subtracting the shared
 * viewX/viewY camera turns them into screen coordinates, and rectsOverlap skips units that lie off
 * screen. Boolean flags set elsewhere choose which layers appear, and the dialog flags form one
 * else-if chain, so at most one dialog is drawn per frame. Draw order sets layering: the newGame
 * loading screen is painted last, over everything, and every narrowed clip is reset to the full
 * screen right after use.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends Canvas implements Runnable {
    public GameMain game;
    public AnimationSet hud;
    public AnimationSet altAnim;
    /**
     * Parallel to boxes: sprites[i] draws boxes[i], and only the first boxCount entries are
     * visited.
     */
    public Sprite[] sprites;
    /**
     * Parallel to actors: enemies[i] draws actors[i], limited to the first actorCount entries.
     */
    public Sprite[] enemies;
    public Sprite[] bullets;
    public Sprite[] extraSprites;
    public Enemy[] boxes;
    public Unit[] actors;
    public Enemy attackedHero;
    public Enemy savedHero;
    public Unit item;
    public Unit collidedEnemy;
    public ResourceLoader loader;
    /**
     * Column count of mapCells, used as the upper bound on the column index when drawing tiles.
     */
    public int level2;
    /**
     * Row count of mapCells, used as the upper bound on the row index when drawing tiles.
     */
    public int levelNumber;
    public int mapIndex;
    public byte[] rawData;
    /**
     * Camera offset in world pixels; every world-space position is shifted by viewX/viewY before
     * drawing.
     */
    public int viewX;
    public int viewY;
    /**
     * Index into boxes of the unit whose status bar, command menu or stats panel is shown.
     */
    public int boxIndex;
    public int boxCount;
    public int[][] exitPositions;
    /**
     * Full-screen size used to reset the clip and to centre text. The initial background fill uses
     * a fixed 240 by 320 instead.
     */
    public static int screenWidth;
    public static int screenHeight;
    public int cursorX;
    public int cursorY;
    public int markerX;
    public int markerY;
    /**
     * Drives both the two-frame marker flicker (its parity) and the loading bar width (times 4).
     */
    public int flipCounter;
    /**
     * Selects the highlighted command row in the unit menu and the Yes/No column in the options
     * list.
     */
    public int menuIndex;
    public int selectIndex;
    public int score;
    /**
     * Row-major map: mapCells[row][col] of 0 draws nothing, and a value v draws mapImages[v - 1].
     */
    public int[][] mapCells;
    public boolean cycling;
    public boolean heroSelected;
    public boolean attacking;
    public boolean running;
    public boolean building;
    public boolean obstaclesVisible;
    public boolean inMenu;
    public boolean animating;
    public boolean hasContact;
    public boolean contactFound;
    public boolean hasTarget2;
    public boolean leftDefeated;
    public boolean endingTurn;
    public boolean levelFinished;
    public boolean confirmOpen;
    public int actorCount;
    public boolean tilesShown;
    public boolean inspecting;
    public boolean blinking;
    public int inspectIndex;
    public int menuState;
    public int lastX;
    public int level;
    public boolean optionsOpen;
    public String[] unitNames;
    public String[] hints;
    public String[] levelDescs;
    public Image winImage;
    public Image loseImage;
    public Image[] biaoImages;
    /**
     * Tile images indexed by mapCells value minus one.
     */
    public Image[] mapImages;
    /**
     * Pointer image placed beside the Yes/No choices of the options list.
     */
    public Image titleImage;
    public Image pieceImage;
    public boolean newGame;
    public boolean enemyTurn;
    public boolean initialized;
    public boolean victoryMode;
    public int state;
    public Font bigFont;
    public Font smallFont;

    public final void paint(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        // Clears a fixed 240 by 320 area. Until initialized is set, this black rectangle is all
        // that appears.
        graphics.fillRect(0, 0, 240, 320);
        if (this.initialized) {
            // While animating, the map and all overlays are skipped and only drawBattle runs, with
            // attackedHero and item.
            if (!this.animating) {
                // Rows are visited from the first one at or above the camera. Cells outside
                // 0..levelNumber-1 and 0..level2-1 are filtered out by the check below, so loop
                // bounds past the map edge are harmless.
                for (int tile_row = this.viewY / 22; tile_row < (this.viewY + 320) / 11 + 1; tile_row++) {
                    // Starts one column left of the first visible one so that half-shifted odd-row
                    // tiles at the left edge are still drawn. With viewX 0 this yields columns -1
                    // to 5, and -1 is discarded by the bounds check.
                    for (int tile_col = this.viewX / 44 - 1; tile_col < (this.viewX + 240) / 44 + 1; tile_col++) {
                        if (tile_row >= 0 && tile_col >= 0 && tile_row < this.levelNumber && tile_col < this.level2 && this.mapCells[tile_row][tile_col] != 0) {
                            // staggered map: odd rows are shifted by half a tile
                            if (tile_row % 2 == 0) {
                                // Anchor 36 is the MIDP BOTTOM|LEFT combination, so the y value is
                                // the tile's bottom edge. Rows step 11 pixels, and even rows sit
                                // on a 44-pixel column grid. Example: row 2, col 3 lands at x 132
                                // - viewX, bottom 44 - viewY.
                                graphics.drawImage(this.mapImages[this.mapCells[tile_row][tile_col] - 1], tile_col * 44 - this.viewX, tile_row * 11 + 22 - this.viewY, 36);
                            } else {
                                // Odd rows are shifted right by 22, half a tile width, so they
                                // interleave with the even rows. Example: row 3, col 2 gives x 110
                                // - viewX, bottom 55 - viewY.
                                graphics.drawImage(this.mapImages[this.mapCells[tile_row][tile_col] - 1], tile_col * 44 + 22 - this.viewX, tile_row * 11 + 22 - this.viewY, 36);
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
                if (this.attacking || this.tilesShown) {
                    this.drawTiles(graphics);
                }
                if (this.obstaclesVisible && !this.enemyTurn) {
                    this.drawObstacles(graphics);
                }
                if (this.inMenu) {
                    this.drawGates(graphics);
                }
                // The cursor sits under the units because the unit loops below draw after it.
                graphics.drawImage(this.biaoImages[0], this.cursorX - this.viewX, this.cursorY - this.viewY, 0);
                int object_count;
                for (object_count = 0; object_count < this.boxCount; object_count++) {
                    // Null sprites and dead boxes are skipped, so removed units leave their array
                    // slots in place.
                    if (this.sprites[object_count] != null && !this.boxes[object_count].dead) {
                        this.sprites[object_count].setPosition(this.boxes[object_count].x, this.boxes[object_count].y);
                        // Only this second setPosition affects drawing: it places the sprite in
                        // screen space by subtracting the camera.
                        this.sprites[object_count].setPosition(this.boxes[object_count].x - this.viewX, this.boxes[object_count].y - this.viewY);
                        // Culling tests the view rectangle against a 37 by 27 box at the unit's
                        // world position.
                        if (rectsOverlap(this.viewX, this.viewY, screenWidth, screenHeight, this.boxes[object_count].x, this.boxes[object_count].y, 37, 27)) {
                            this.sprites[object_count].draw(graphics);
                        }
                    }
                }
                for (object_count = 0; object_count < this.actorCount; object_count++) {
                    // Actors marked flagged are not drawn, and neither is their health bar.
                    if (this.enemies[object_count] != null && !this.actors[object_count].flagged) {
                        this.enemies[object_count].setPosition(this.actors[object_count].x, this.actors[object_count].y);
                        this.enemies[object_count].setPosition(this.actors[object_count].x - this.viewX, this.actors[object_count].y - this.viewY);
                        if (rectsOverlap(this.viewX, this.viewY, screenWidth, screenHeight, this.actors[object_count].x, this.actors[object_count].y, 37, 27)) {
                            this.enemies[object_count].draw(graphics);
                            graphics.setColor(255, 0, 0);
                            // The red fill is energy / 3 pixels wide inside a 33-pixel white
                            // outline, so 99 energy fills the bar. Example: energy 45 gives a
                            // 15-pixel fill. The bar starts 16 pixels left of and 15 above the
                            // unit position.
                            graphics.fillRect(this.actors[object_count].x - 16 - this.viewX, this.actors[object_count].y - 15 - this.viewY, this.actors[object_count].energy / 3, 4);
                            graphics.setColor(255, 255, 255);
                            graphics.drawRect(this.actors[object_count].x - 16 - this.viewX, this.actors[object_count].y - 15 - this.viewY, 33, 4);
                        }
                    }
                }
                // The cycling block draws a blinking marker and then a bottom status strip for
                // boxes[boxIndex].
                if (this.cycling) {
                    graphics.setClip(this.markerX - this.viewX, this.markerY - this.viewY, 24, 29);
                    // The 24 by 29 clip shows one frame of a two-frame strip. When flipCounter is
                    // odd the image is shifted 24 pixels left, so the second frame appears; each
                    // count step swaps frames.
                    graphics.drawImage(this.biaoImages[3], this.markerX - this.viewX - this.flipCounter % 2 * 24, this.markerY - this.viewY, 0);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(this.biaoImages[6], 0, 300, 0);
                    graphics.setColor(200, 48, 32);
                    // The two-tone background bar is 100 pixels wide. The bright overlay below is
                    // healthWidth pixels, so healthWidth is drawn on a 0 to 100 pixel scale.
                    graphics.fillRect(1, 302, 100, 3);
                    graphics.setColor(128, 0, 0);
                    graphics.fillRect(1, 305, 100, 2);
                    graphics.setColor(248, 240, 144);
                    graphics.fillRect(1, 302, this.boxes[this.boxIndex].healthWidth, 3);
                    graphics.setColor(248, 168, 64);
                    graphics.fillRect(1, 305, this.boxes[this.boxIndex].healthWidth, 2);
                    graphics.setColor(255, 255, 255);
                    // The name comes from unitNames indexed by unitType; string concatenation
                    // prints "null" for a null entry instead of throwing.
                    graphics.drawString("" + this.unitNames[this.boxes[this.boxIndex].unitType], 5, 285, 0);
                    // Three empty star slots are drawn first, then filled stars are drawn over the
                    // first `stars` slots at the same 13-pixel spacing.
                    for (object_count = 0; object_count < 3; object_count++) {
                        graphics.drawImage(this.biaoImages[10], 110 + object_count * 13, 295, 0);
                    }
                    for (object_count = 0; object_count < this.boxes[this.boxIndex].stars; object_count++) {
                        graphics.drawImage(this.biaoImages[9], 110 + object_count * 13, 295, 0);
                    }
                }
                // The command menu is a bordered panel at (74, 40). Rows sit 20 pixels apart from
                // y 44, and an action already used (moveDone, attackDone, cureDone) is drawn in
                // the grey outlined style instead of black.
                if (this.heroSelected) {
                    graphics.setColor(164, 114, 50);
                    graphics.fillRect(74, 40, 61, 123);
                    graphics.setColor(245, 180, 53);
                    graphics.drawRect(75, 41, 58, 120);
                    graphics.setColor(10, 10, 10);
                    graphics.drawRect(74, 40, 60, 122);
                    // Unit type 2 gets the same four rows plus a fifth Cure row at y 124; all
                    // other types get four rows.
                    if (this.boxes[this.boxIndex].unitType != 2) {
                        if (!this.boxes[this.boxIndex].moveDone) {
                            graphics.setColor(0, 0, 0);
                            graphics.drawString("Move", 85, 44, 0);
                        } else {
                            GameScreen.drawOutlinedText(graphics, "Move", 85, 44, 125, 125, 125, this.smallFont);
                        }
                        if (!this.boxes[this.boxIndex].attackDone) {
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
                        if (!this.boxes[this.boxIndex].moveDone) {
                            graphics.setColor(0, 0, 0);
                            graphics.drawString("Move", 85, 44, 0);
                        } else {
                            GameScreen.drawOutlinedText(graphics, "Move", 85, 44, 125, 125, 125, this.smallFont);
                        }
                        if (!this.boxes[this.boxIndex].attackDone) {
                            graphics.setColor(0, 0, 0);
                            graphics.drawString("Attack", 85, 64, 0);
                        } else {
                            GameScreen.drawOutlinedText(graphics, "Attack", 85, 64, 125, 125, 125, this.smallFont);
                        }
                        GameScreen.drawOutlinedText(graphics, "Rest", 85, 84, 125, 125, 125, this.smallFont);
                        GameScreen.drawOutlinedText(graphics, "Status", 85, 104, 125, 125, 125, this.smallFont);
                        if (!this.boxes[this.boxIndex].cureDone) {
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
                } else if (this.building) {
                    graphics.setColor(164, 114, 50);
                    graphics.fillRect(0, 23, screenWidth, 100);
                    drawNumber(graphics, this.boxes[this.boxIndex].defense, 106, 37);
                    drawNumber(graphics, this.boxes[this.boxIndex].attack, 106, 59);
                    drawNumber(graphics, this.boxes[this.boxIndex].moveArea, 106, 81);
                    drawNumber(graphics, this.boxes[this.boxIndex].attackArea, 106, 103);
                    // Unit types 7, 8, 11 and 12 get an extra icon and their ammo value on the
                    // last row.
                    if (this.boxes[this.boxIndex].unitType == 7 || this.boxes[this.boxIndex].unitType == 8 || this.boxes[this.boxIndex].unitType == 12 || this.boxes[this.boxIndex].unitType == 11) {
                        graphics.setClip(120, 103, 8, 10);
                        // With the clip at x 120 to 128 and the image origin at x 40, only image
                        // columns 80 to 87 show through, picking one 8 by 10 icon out of a strip.
                        graphics.drawImage(this.biaoImages[13], 40, 103, 0);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        drawNumber(graphics, this.boxes[this.boxIndex].ammo, 134, 103);
                    }
                    GameScreen.drawOutlinedText(graphics, "Def:", 10, 31, 125, 125, 125, this.smallFont);
                    GameScreen.drawOutlinedText(graphics, "Att:", 10, 53, 125, 125, 125, this.smallFont);
                    GameScreen.drawOutlinedText(graphics, "Move area:", 10, 75, 125, 125, 125, this.smallFont);
                    GameScreen.drawOutlinedText(graphics, "Attack area:", 10, 97, 125, 125, 125, this.smallFont);
                } else if (this.inspecting) {
                    graphics.setColor(164, 114, 50);
                    graphics.fillRect(0, 23, screenWidth, 100);
                    drawNumber(graphics, this.actors[this.inspectIndex].attack, 106, 37);
                    drawNumber(graphics, this.actors[this.inspectIndex].health, 106, 59);
                    drawNumber(graphics, this.actors[this.inspectIndex].range, 106, 81);
                    drawNumber(graphics, this.actors[this.inspectIndex].costDivisor, 106, 103);
                    if (this.actors[this.inspectIndex].unitType == 7 || this.actors[this.inspectIndex].unitType == 8 || this.actors[this.inspectIndex].unitType == 12 || this.actors[this.inspectIndex].unitType == 11) {
                        graphics.setClip(120, 103, 8, 10);
                        graphics.drawImage(this.biaoImages[13], 40, 103, 0);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        drawNumber(graphics, this.actors[this.inspectIndex].costMultiplier, 134, 103);
                    }
                    GameScreen.drawOutlinedText(graphics, "Def:", 10, 31, 125, 125, 125, this.smallFont);
                    GameScreen.drawOutlinedText(graphics, "Att:", 10, 53, 125, 125, 125, this.smallFont);
                    GameScreen.drawOutlinedText(graphics, "Move area:", 10, 75, 125, 125, 125, this.smallFont);
                    GameScreen.drawOutlinedText(graphics, "Attack area:", 10, 97, 125, 125, 125, this.smallFont);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
                // The top bar shows menuState next to icon 12 and score next to icon 11.
                if (this.running) {
                    graphics.drawImage(this.biaoImages[12], 4, 3, 0);
                    drawNumber(graphics, this.menuState, 15, 6);
                    graphics.drawImage(this.biaoImages[11], 120, 3, 0);
                    drawNumber(graphics, this.score, 131, 6);
                }
                // Both markers are drawn 4 pixels left of the unit and raised by lastX. savedHero
                // must be non-null when hasTarget2 is set, and collidedEnemy when contactFound is
                // set.
                if (this.hasContact) {
                    if (this.hasTarget2) {
                        graphics.drawImage(this.biaoImages[14], this.savedHero.x - this.viewX - 4, this.savedHero.y - this.lastX - this.viewY, 0);
                    }
                    if (this.contactFound) {
                        graphics.drawImage(this.biaoImages[14], this.collidedEnemy.x - this.viewX - 4, this.collidedEnemy.y - this.lastX - this.viewY, 0);
                    }
                }
                // Only the first true flag in this chain draws its dialog: levelFinished,
                // victoryMode, confirmOpen, blinking, optionsOpen, endingTurn, then leftDefeated.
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
                        // This line shows 4 - purchaseCount, read from the midlet.
                        graphics.drawString("\u7b2c" + (4 - this.game.mainMidlet.purchaseCount) + "\u6b21", (screenWidth - smallFont.stringWidth("\u5149") * 3) / 2, 60, 0);
                        graphics.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, screenHeight - 25, 0);
                    } else if (this.state == 1) {
                        graphics.drawString("\u6b63\u5728\u6536\u8d39\uff0c\u8bf7", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 20, 0);
                        graphics.drawString("\u7a0d\u540e\u3002", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 40, 0);
                    } else if (this.state == 2) {
                        // The lines chosen depend on whether purchaseCount is exactly 1. Otherwise
                        // the third line shows purchaseCount - 1.
                        if (this.game.mainMidlet.purchaseCount != 1) {
                            graphics.drawString("\u60a8\u597d\uff0c\u672c\u6b21\u5df2", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 0, 0);
                            graphics.drawString("\u7ecf\u8d2d\u4e70\u6210\u529f\uff0c", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 20, 0);
                            graphics.drawString("\u8fd8\u5dee" + (this.game.mainMidlet.purchaseCount - 1) + "\u6b21", (screenWidth - smallFont.stringWidth("\u5149") * 6) / 2, 40, 0);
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
                } else if (this.confirmOpen) {
                    // The image is centred as a 128 by 32 picture.
                    graphics.drawImage(this.loseImage, (screenWidth - 128) / 2, (screenHeight - 32) / 2, 0);
                } else if (this.blinking) {
                    // If optionsOpen is also set, this branch draws nothing, and the optionsOpen
                    // branch is not reached either because it is the next else-if.
                    if (!this.optionsOpen) {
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
                        // The pointer lands at x 91 + 40 * menuIndex and y 29 + 30 * selectIndex,
                        // 7 pixels left of the chosen answer. Example: menuIndex 1 and selectIndex
                        // 2 give (131, 89), beside No on the Mission row.
                        graphics.drawImage(this.titleImage, 123 + this.menuIndex * 40 - 32, 29 + this.selectIndex * 30, 0);
                    }
                } else if (this.optionsOpen) {
                    graphics.setColor(164, 114, 50);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    GameScreen.drawOutlinedText(graphics, "Win", (screenWidth - bigFont.stringWidth("Win")) / 2, 2, 125, 125, 125, this.smallFont);
                    GameScreen.drawOutlinedText(graphics, "Lost", (screenWidth - bigFont.stringWidth("Lost")) / 2, 88, 125, 125, 125, this.smallFont);
                    // hints and levelDescs are indexed by level - 1, so level must be at least 1
                    // and within both arrays. Lines wrap with a step of the font height plus 2.
                    this.game.mainMidlet.drawWrappedText(graphics, this.hints[this.level - 1], this.smallFont.getHeight() + 2, this.smallFont.stringWidth("a"), 2, 22);
                    this.game.mainMidlet.drawWrappedText(graphics, this.levelDescs[this.level - 1], this.smallFont.getHeight() + 2, this.smallFont.stringWidth("a"), 2, 104);
                } else if (this.endingTurn) {
                    graphics.setColor(164, 114, 50);
                    // A 40-pixel band across the screen. The caption is centred by counting 12
                    // characters of "a" width, the length of "enemy finish".
                    graphics.fillRect(0, 47, screenWidth, 40);
                    graphics.setFont(this.smallFont);
                    GameScreen.drawOutlinedText(graphics, "enemy finish", (screenWidth - 12 * smallFont.stringWidth("a")) / 2, 60, 125, 125, 125, this.smallFont);
                } else if (this.leftDefeated) {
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
                    if (this.flipCounter < 25) {
                        graphics.setColor(255, 0, 0);
                        // The red fill grows 4 pixels per flipCounter step inside a 100-pixel
                        // outline, reaching 96 at count 24. Example: count 10 gives 40 pixels.
                        // From 25 on, only the black screen remains.
                        graphics.fillRect((screenWidth - 100) / 2, (screenHeight - 8) / 2, this.flipCounter * 4, 8);
                        graphics.setColor(255, 255, 255);
                        graphics.drawRect((screenWidth - 100) / 2, (screenHeight - 8) / 2, 100, 8);
                        return;
                    }
                }
            } else if (this.animating) {
                // This draws the battle animation in place of the map and all overlays.
                this.drawBattle(graphics, this.attackedHero, this.item);
            }
        }

    }
}
