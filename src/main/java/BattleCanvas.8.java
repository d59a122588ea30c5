/*
 * Draws a battle scene between a box unit from boxes and an actor from actors, and applies the
 * damage as the scene plays. It also draws the map layers and moves the cursor to the next unit
 * that may act. drawBattle reads animFrame on every call and does nothing while it is 0. The first
 * blow lands at frame 38, a counterattack, if any, at frame 83, and the scene closes at frame 95.
 * dragStarted means the box unit at boxIndex strikes the actor at attackIndex, and hasTarget means
 * the actor at activeSlot strikes the box unit at attackIndex. When a battle ends, the units are
 * written back to their slots, turn and menu flags are reset, and selectNextBox or selectNextActor
 * picks the next unit.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends Canvas implements Runnable
{
    public GameMain gameMain;
    public Layer primaryLayer;
    public Layer secondaryLayer;
    public UnitSprite[] unitSprites;
    public UnitSprite[] bullets;
    public UnitSprite[] sprites;
    public Enemy[] boxes;
    public Unit[] actors;
    public Enemy currentEnemy;
    /**
     * Scroll position of the map. It is subtracted from every tile, obstacle and gate position
     * when drawing, and the selectors set it to the cursor minus 66 on both axes.
     */
    public int mapTileOffsetX;
    public int mapTileOffsetY;
    /**
     * Slot in boxes of the box unit that is attacking while dragStarted is set.
     */
    public int boxIndex;
    public int boxCount;
    /**
     * Lowered once by each selectNextBox call and once more when a box unit dies in drawBattle;
     * the box turn ends only when it reaches exactly zero.
     */
    public int remainingBoxes;
    /**
     * World positions as {x, y} pairs. A table entry is drawn only when its flag in the matching
     * visibility array is 0.
     */
    public int[][] tileDrawPositions;
    public int[][] obstacleDrawPositions;
    public int[][] gateDrawPos;
    public int[] tileVisibility;
    public int[] obstacleVisible;
    public int[] gateVisible;
    /**
     * Static, so the full-screen clip restored after each clipped draw is shared by every
     * instance.
     */
    public static int screenWidth;
    public static int screenHeight;
    public int cursorX;
    public int cursorY;
    public int action;
    public int menuIndex;
    /**
     * Raised by one each time a box unit's hp falls to zero or below in drawBattle.
     */
    public int phase_4_toggle;
    public boolean cycling;
    public boolean heroSelected;
    public boolean bombing;
    public boolean animating;
    public boolean dragStarted;
    public boolean hasTarget;
    public boolean boxTurnOver;
    public boolean actorTurnOver;
    public int actorCount;
    public int activeSlot;
    /**
     * Raised by one each time an actor's energy falls to zero or below in drawBattle.
     */
    public int remainingEnemyCount;
    /**
     * Drives the battle scene. 0 means no battle is playing, and drawBattle resets it to 0 when a
     * scene ends.
     */
    public int animFrame;
    /**
     * Slot of the unit being struck: in actors when dragStarted is set, in boxes when hasTarget is
     * set.
     */
    public int attackIndex;
    /**
     * Indexes used here: 1 for tiles and gates, 2 for obstacles, 6 for the bar frame and 13 for
     * the digit strip of 8-pixel glyphs.
     */
    public Image[] iconImages;
    public Image[] backgroundImages;
    /**
     * Index 0 holds a strip of 35-pixel hit frames and index 1 a strip of 50-pixel burst frames; a
     * frame is chosen by clipping and shifting the strip.
     */
    public Image[] effectImages;
    public Font bigFont;
    int offsetX    = 0;    // slide offset of the "Attack" / "Counterattack" label
    int troopMiniBarHp = 0;    // hit points of the struck unit before the blow

    // whether a unit of the first type can strike back at a unit of the second type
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
        // Prints activeSlot to standard output on every call.
        System.out.println(new StringBuffer().append("dkd").append(this.activeSlot).toString());
        // The turn ends based only on whether activeSlot is the last index; the flags of the other
        // actors are not checked on this path.
        if (this.activeSlot == this.actorCount - 1) {
            this.actorTurnOver = true;
            return;
        }
        // take the nearest earlier actor that can still act, then prefer a later one
        int scan = this.activeSlot - 1;
        while (scan > -1) {
            Unit p = this.actors[scan];
            if (p.ready || p.flagged) { scan--; continue; }
            this.cursorX = p.x - 22;
            this.cursorY = p.y;
            this.mapTileOffsetX = cursorX - 66;
            this.mapTileOffsetY = cursorY - 66;
            break;
        }
        // A hit here overrides the cursor set by the backward scan and returns at once, so a later
        // actor always wins over an earlier one.
        for (scan = this.activeSlot + 1; scan < this.actorCount; scan++) {
            Unit q = this.actors[scan];
            if (q.ready || q.flagged) continue;
            this.cursorX = q.x - 22;
            this.cursorY = q.y;
            this.mapTileOffsetX = cursorX - 66;
            this.mapTileOffsetY = cursorY - 66;
            return;
        }
    }

    private void selectNextBox() {
        // The count is lowered before the check, so a call made when 1 remains ends the box turn
        // without moving the cursor.
        remainingBoxes--;
        if (remainingBoxes == 0) {
            boxTurnOver = true;
            return;
        }
        // Same backward-then-forward search as selectNextActor, but it skips box units that have
        // acted or are dead, and the forward scan is bounded by boxCount.
        int scan = boxIndex - 1;
        while (scan > -1) {
            if (boxes[scan].acted || boxes[scan].dead) {
                scan--;
                continue;
            }
            cursorX = boxes[scan].x - 22;
            cursorY = boxes[scan].y;
            mapTileOffsetX = cursorX - 66;
            mapTileOffsetY = cursorY - 66;
            break;
        }
        for (scan = boxIndex + 1; scan < boxCount; scan++) {
            if (boxes[scan].acted || boxes[scan].dead) continue;
            cursorX = boxes[scan].x - 22;
            cursorY = boxes[scan].y;
            mapTileOffsetX = cursorX - 66;
            mapTileOffsetY = cursorY - 66;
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

    private void drawTiles(Graphics g) {
        // The 117-entry table is fixed here, so tileDrawPositions and tileVisibility must hold at
        // least that many entries. An anchor of 0 is treated by MIDP as top-left.
        for (int tile = 0; tile < 117; tile++) {
            if (tileVisibility[tile] == 0) {
                g.drawImage(iconImages[1], tileDrawPositions[tile][0] - this.mapTileOffsetX, tileDrawPositions[tile][1]
                        - this.mapTileOffsetY, 0);
            }
        }
    }



    private void drawObstacles(Graphics g) {
        // Same scheme as drawTiles, with 41 entries and image 2.
        for (int tile = 0; tile < 41; tile++) {
            if (obstacleVisible[tile] == 0) {
                g.drawImage(iconImages[2], obstacleDrawPositions[tile][0] - this.mapTileOffsetX,
                        obstacleDrawPositions[tile][1] - this.mapTileOffsetY, 0);
            }
        }
    }



    private void drawGates(Graphics g) {
        // Five gate entries drawn with the same image as the tiles.
        for (int g2 = 0; g2 < 5; g2++) {
            if (gateVisible[g2] == 0) {
                g.drawImage(iconImages[1], gateDrawPos[g2][0] - this.mapTileOffsetX, gateDrawPos[g2][1]
                        - this.mapTileOffsetY, 0);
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
            g.drawImage(iconImages[13], x - value * 8, y, 0);
        } else if (value >= 10 && value < 100) {
            g.setClip(x, y, 8, 10);
            g.drawImage(iconImages[13], x - value / 10 * 8, y, 0);
            g.setClip(x + 8, y, 8, 10);
            g.drawImage(iconImages[13], x + 8 - value % 10 * 8, y, 0);
        } else if (value >= 100 && value < 1000) {
            g.setClip(x, y, 8, 10);
            g.drawImage(iconImages[13], x - value / 100 * 8, y, 0);
            g.setClip(x + 8, y, 8, 10);
            g.drawImage(iconImages[13], x + 8 - value % 100 / 10 * 8, y, 0);
            g.setClip(x + 16, y, 8, 10);
            g.drawImage(iconImages[13], x + 16 - value % 100 % 10 * 8, y, 0);
        } else if (value >= 1000 && value < 10000) {
            g.setClip(x, y, 8, 10);
            g.drawImage(iconImages[13], x - value / 1000 * 8, y, 0);
            g.setClip(x + 8, y, 8, 10);
            g.drawImage(iconImages[13], x + 8 - value % 1000 / 100 * 8, y, 0);
            g.setClip(x + 16, y, 8, 10);
            g.drawImage(iconImages[13], x + 16 - value % 1000 % 100 / 10 * 8, y, 0);
            g.setClip(x + 24, y, 8, 10);
            g.drawImage(iconImages[13], x + 24 - value % 1000 % 100 % 10 * 8, y, 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }



    // renders the battle scene (box unit on top, actor below) and applies the damage of the
    // attack and of any counterattack; dragStarted: the box unit attacks, hasTarget: the actor attacks
    private void drawBattle(Graphics g, Enemy unitA, Unit unitB) {
        // Distance in map steps is the larger of the x gap in steps of 22 and the y gap in steps
        // of 11, each cut toward zero before abs. For example, gaps of 44 and 33 give 2 and 3, so
        // the distance is 3. Both branches give the same value.
        int distance = 0;
        // Nothing is drawn while no battle is playing.
        if (animFrame == 0) return;

        if (dragStarted) {
            distance = Math.abs((unitA.x - unitB.x) / 22) >= Math.abs((unitA.y - unitB.y) / 11)
                    ? Math.abs((unitA.x - unitB.x) / 22)
                    : Math.abs((unitA.y - unitB.y) / 11);
        } else if (hasTarget) {
            distance = Math.abs((unitB.x - unitA.x) / 22) >= Math.abs((unitB.y - unitA.y) / 11)
                    ? Math.abs((unitB.x - unitA.x) / 22)
                    : Math.abs((unitB.y - unitA.y) / 11);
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
        if (unitB.unitType == 4 || unitB.unitType == 9 || unitB.unitType == 10) {
            g.drawImage(backgroundImages[1], 0, 160, 0);
            g.setColor(0x48, 0x98, 0xe8);
            g.fillRect(208, 160, 32, 32);
            g.fillRect(0, 192, screenWidth, 128);
        } else if (unitB.unitType == 11 || unitB.unitType == 13 || unitB.unitType == 14) {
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

        // The track is 100 pixels wide and the filled width equals hp in pixels, so the bar is
        // full at 100. It is skipped at zero or below so no negative width is drawn.
        if (unitA.hp > 0) {
            g.setColor(0xc8, 0x30, 0x20);
            g.fillRect(21, 2, 100, 3);
            g.setColor(0x80, 0x00, 0x00);
            g.fillRect(21, 5, 100, 2);
            g.setColor(0xf8, 0xf0, 0x90);
            g.fillRect(21, 2, unitA.hp, 3);
            g.setColor(0xf8, 0xa8, 0x40);
            g.fillRect(21, 5, unitA.hp, 2);
        }
        g.drawImage(iconImages[6], 20, 0, 0);
        if (unitB.energy > 0) {
            g.setColor(0xc8, 0x30, 0x20);
            g.fillRect(21, 162, 100, 3);
            g.setColor(0x80, 0x00, 0x00);
            g.fillRect(21, 165, 100, 2);
            g.setColor(0xf8, 0xf0, 0x90);
            g.fillRect(21, 162, unitB.energy, 3);
            g.setColor(0xf8, 0xa8, 0x40);
            g.fillRect(21, 165, unitB.energy, 2);
        }
        g.drawImage(iconImages[6], 20, 160, 0);

        // one troop figure per started 25 hit points
        if (unitA.hp > 0) {
            // (hp + 24) / 25 rounds up, so hp 51 gives 3 figures and hp 100 gives 4. bullets must
            // therefore hold at least four entries. The first two figures share one row and later
            // ones are offset up and right.
            for (int si = 0; si < (unitA.hp + 24) / 25; ++si) {
                if (si <= 1) bullets[si].setPosition(58 + si * 33 + 80, 29 + si * 6 + 0);
                else bullets[si].setPosition(81 + (si - 2) * 33 + 80, 19 + (si - 2) * 6 + 0);
                bullets[si].setAnimation(unitA.unitType, 0);
                bullets[si].draw(g);
            }
        }
        if (unitB.energy > 0) {
            // Same rule for the actor's energy, drawn with the sprites array in the bottom half.
            for (int si = 0; si < (unitB.energy + 24) / 25; ++si) {
                if (si <= 1) sprites[si].setPosition(24 + si * 33, 108 + si * 6 + 96 + 30 + 0);
                else sprites[si].setPosition(47 + (si - 2) * 33, 83 + (si - 2) * 6 + 96 + 30 + 0);
                sprites[si].setAnimation(unitB.unitType, 0);
                sprites[si].draw(g);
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
            if (dragStarted) GameScreen.drawOutlinedText(g, "Attack", -63 + offsetX, 33, 125, 125, 125, bigFont);
            else if (hasTarget) GameScreen.drawOutlinedText(g, "Attack", -63 + offsetX, 179, 125, 125, 125, bigFont);
        }
        // Clears the slide so the counterattack label, which starts at frame 50, begins again from
        // the left edge.
        if (animFrame == 26) offsetX = 0;

        // Four hit bursts start two frames apart at 22, 24, 26 and 28, and each lasts 10 frames on
        // the struck unit's half. The strip column is animFrame / 2 minus half the start frame, so
        // it runs from 0 to 4. For example, frame 31 of the first burst gives column 4 and a shift
        // of 140.
        if (animFrame >= 22 && animFrame < 32) {
            if (dragStarted) {
                g.setClip(47, 209, 35, 34);
                g.drawImage(effectImages[0], 47 - ((animFrame / 2) - 11)*35, 209, 0);
            } else if (hasTarget) {
                g.setClip(146, 19, 35, 34);
                g.drawImage(effectImages[0], 66 - ((animFrame / 2) - 11)*35 + 80 + 0, 19, 0);
            }
        }
        if (animFrame >= 24 && animFrame < 34) {
            if (dragStarted) {
                g.setClip(80, 215, 35, 34);
                g.drawImage(effectImages[0], 80 - ((animFrame / 2) - 12)*35, 215, 0);
            } else if (hasTarget) {
                g.setClip(179, 25, 35, 34);
                g.drawImage(effectImages[0], 99 - ((animFrame / 2) - 12)*35 + 80, 25, 0);
            }
        }
        if (animFrame >= 26 && animFrame < 36) {
            if (dragStarted) {
                g.setClip(24, 234, 35, 34);
                g.drawImage(effectImages[0], 24 - ((animFrame / 2) - 13)*35, 234, 0);
            } else if (hasTarget) {
                g.setClip(123, 29, 35, 34);
                g.drawImage(effectImages[0], 43 - ((animFrame / 2) - 13)*35 + 80, 29, 0);
            }
        }
        if (animFrame >= 28 && animFrame < 38) {
            if (dragStarted) {
                g.setClip(57, 240, 35, 34);
                g.drawImage(effectImages[0], 57 - ((animFrame / 2) - 14)*35, 240, 0);
            } else if (hasTarget) {
                g.setClip(146, 35, 35, 34);
                g.drawImage(effectImages[0], 66 - ((animFrame / 2) - 14)*35 + 80, 35, 0);
            }
        }

        // The blow lands once, at frame 38. The struck value is saved first so the burst effects
        // below can tell which 25-point steps were crossed. When the box unit strikes, damage is
        // attackPower minus the actor's attack: 60 against 20 takes energy from 100 to 60.
        if (animFrame == 38) {
            if (dragStarted) {
                troopMiniBarHp = unitB.energy;
                unitB.energy = unitB.energy - (unitA.attackPower - unitB.attack);
                if (unitB.energy <= 0) {
                    unitB.flagged = true;
                    remainingEnemyCount++;
                    addScore(unitB.level, unitB.unitType);
                }
            } else if (hasTarget) {
                troopMiniBarHp = unitA.hp;
                unitA.hp = unitA.hp - (unitB.health - unitA.defense);
                if (unitA.hp <= 0) { unitA.dead = true; remainingBoxes = remainingBoxes - 1; phase_4_toggle = phase_4_toggle + 1; }
            }
        }

        // One 50-pixel burst plays for each 25-point line the blow crossed. For example, 80
        // dropping to 40 crosses 75 and 50, so two bursts play. The column animFrame / 2 - 19 runs
        // from 0 to 5 over frames 38 to 49.
        if (animFrame >= 38 && animFrame < 50) {
            if (dragStarted) {
                if (unitB.energy < 75 && troopMiniBarHp >= 75) {
                    g.setClip(47, 209, 50, 50);
                    g.drawImage(effectImages[1], 47 - ((animFrame / 2) - 19)*50, 209, 0);
                }
                if (unitB.energy < 50 && troopMiniBarHp >= 50) {
                    g.setClip(80, 215, 50, 50);
                    g.drawImage(effectImages[1], 80 - ((animFrame / 2) - 19)*50, 215, 0);
                }
                if (unitB.energy < 25 && troopMiniBarHp >= 25) {
                    g.setClip(24, 234, 50, 50);
                    g.drawImage(effectImages[1], 24 - ((animFrame / 2) - 19)*50, 234, 0);
                }
                if (unitB.energy < 0 && troopMiniBarHp >= 0) {
                    g.setClip(57, 240, 50, 50);
                    g.drawImage(effectImages[1], 57 - ((animFrame / 2) - 19)*50, 240, 0);
                }
            } else if (hasTarget) {
                if (unitA.hp < 75 && troopMiniBarHp >= 75) {
                    g.setClip(146, 19, 50, 50);
                    g.drawImage(effectImages[1], 66 - ((animFrame / 2) - 19)*50 + 80, 19, 0);
                }
                if (unitA.hp < 50 && troopMiniBarHp >= 50) {
                    g.setClip(179, 25, 50, 50);
                    g.drawImage(effectImages[1], 99 - ((animFrame / 2) - 19)*50 + 80, 25, 0);
                }
                if (unitA.hp < 25 && troopMiniBarHp >= 25) {
                    g.setClip(123, 29, 50, 50);
                    g.drawImage(effectImages[1], 43 - ((animFrame / 2) - 19)*50 + 80, 29, 0);
                }
                if (unitA.hp < 0 && troopMiniBarHp >= 0) {
                    g.setClip(146, 35, 50, 50);
                    g.drawImage(effectImages[1], 66 - ((animFrame / 2) - 19)*50 + 80, 35, 0);
                }
            }
        }

        if (dragStarted && animFrame >= 50) {
            // The actor answers only if its type can strike back at the box unit's type, it is not
            // flagged, and the distance lies within its minRange to maxRange. For example,
            // minRange 2 at distance 1 means no counter. Without a counter, the scene ends here:
            // the units are stored back, the box unit is marked acted, the menu state is reset,
            // and the next box unit is chosen.
            if ((!isAttackable(unitB.unitType, unitA.unitType)) || (unitB.flagged) || (unitB.maxRange < distance) || (unitB.minRange > distance)) {
                this.animating = false;
                dragStarted = false;
                this.bombing = false;
                this.animFrame = 0;
                offsetX = 0;
                this.boxes[this.boxIndex] = unitA;
                this.actors[this.attackIndex] = unitB;
                this.boxes[this.boxIndex].acted = true;
                this.heroSelected = false;
                this.cycling = false;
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
                // The counter deals one third of the actor's health, cut toward zero, minus the
                // box unit's defense, and only when that amount is positive. Health 90 against
                // defense 20 deals 10, and health 50 against 20 deals nothing.
                if (animFrame == 83 && dragStarted) {
                    troopMiniBarHp = unitA.hp;
                    if (unitB.health / 3 > unitA.defense) {
                        unitA.hp = unitA.hp - (unitB.health / 3 - unitA.defense);
                    }
                    if (unitA.hp <= 0) { unitA.dead = true; remainingBoxes = remainingBoxes - 1; phase_4_toggle = phase_4_toggle + 1; }
                }
                // Threshold bursts for the counter, with the column counted from frame 82.
                if (animFrame >= 82 && animFrame < 94 && dragStarted) {
                    if (unitA.hp < 75 && troopMiniBarHp >= 75) {
                        g.setClip(146, 19, 50, 50);
                        g.drawImage(effectImages[1], 66 - ((animFrame / 2) - 41)*50 + 80, 19, 0);
                    }
                    if (unitA.hp < 50 && troopMiniBarHp >= 50) {
                        g.setClip(179, 25, 50, 50);
                        g.drawImage(effectImages[1], 99 - ((animFrame / 2) - 41)*50 + 80, 25, 0);
                    }
                    if (unitA.hp < 25 && troopMiniBarHp >= 25) {
                        g.setClip(123, 29, 50, 50);
                        g.drawImage(effectImages[1], 43 - ((animFrame / 2) - 41)*50 + 80, 29, 0);
                    }
                    if (unitA.hp < 0 && troopMiniBarHp >= 0) {
                        g.setClip(146, 35, 50, 50);
                        g.drawImage(effectImages[1], 66 - ((animFrame / 2) - 41)*50 + 80, 35, 0);
                    }
                }
            }
        }

        if (hasTarget && animFrame >= 50) {
            // The box unit answers only if its type can strike back, it is not dead, and the
            // distance is within its range. Otherwise the actor's turn ends at once: locked,
            // moved, active and attacking are cleared, and ready and dead are set. selectNextActor
            // skips actors whose ready flag is set, so this actor is not chosen again.
            if ((!isAttackable(unitA.unitType, unitB.unitType)) || (unitA.dead) || (unitA.maxRange < distance) || (unitA.minRange > distance)) {
                this.animating = false;
                this.bombing = false;
                hasTarget = false;
                this.animFrame = 0;
                offsetX = 0;
                this.boxes[this.attackIndex] = unitA;
                this.actors[this.activeSlot] = unitB;
                this.actors[this.activeSlot].locked = false;
                this.actors[this.activeSlot].moved = false;
                this.actors[this.activeSlot].ready = true;
                this.actors[this.activeSlot].active = false;
                this.actors[this.activeSlot].dead = true;
                this.actors[this.activeSlot].attacking = false;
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
                if (animFrame >= 66 && animFrame <= 76) {
                    g.setClip(47, 209, 35, 34);
                    g.drawImage(effectImages[0], 47 - ((animFrame / 2) - 33)*35, 209, 0);
                }
                if (animFrame >= 68 && animFrame <= 78) {
                    g.setClip(80, 215, 35, 34);
                    g.drawImage(effectImages[0], 80 - ((animFrame / 2) - 34)*35, 215, 0);
                }
                if (animFrame >= 70 && animFrame <= 80) {
                    g.setClip(24, 234, 35, 34);
                    g.drawImage(effectImages[0], 24 - ((animFrame / 2) - 35)*35, 234, 0);
                }
                if (animFrame >= 72 && animFrame <= 82) {
                    g.setClip(57, 240, 35, 34);
                    g.drawImage(effectImages[0], 57 - ((animFrame / 2) - 36)*35, 240, 0);
                }
                // Counter damage is one third of the box unit's attackPower minus the actor's
                // attack, applied only when positive. An actor brought to zero or below is
                // flagged, counted and scored, just as after the first blow.
                if (animFrame == 83 && hasTarget) {
                    troopMiniBarHp = unitB.energy;
                    if (unitA.attackPower / 3 > unitB.attack) {
                        unitB.energy = unitB.energy - (unitA.attackPower / 3 - unitB.attack);
                    }
                    if (unitB.energy <= 0) {
                        unitB.flagged = true;
                        remainingEnemyCount++;
                        addScore(unitB.level, unitB.unitType);
                    }
                }
                if (animFrame >= 82 && animFrame < 94) {
                    if (unitB.energy < 75 && troopMiniBarHp >= 75) {
                        g.setClip(47, 209, 50, 50);
                        g.drawImage(effectImages[1], 47 - ((animFrame / 2) - 41)*50, 209, 0);
                    }
                    if (unitB.energy < 50 && troopMiniBarHp >= 50) {
                        g.setClip(80, 215, 50, 50);
                        g.drawImage(effectImages[1], 80 - ((animFrame / 2) - 41)*50, 215, 0);
                    }
                    if (unitB.energy < 25 && troopMiniBarHp >= 25) {
                        g.setClip(24, 234, 50, 50);
                        g.drawImage(effectImages[1], 24 - ((animFrame / 2) - 41)*50, 234, 0);
                    }
                    if (unitB.energy < 0 && troopMiniBarHp >= 0) {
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
            this.bombing = false;
            animFrame = 0;
            offsetX = 0;
            if (dragStarted) {
                dragStarted = false;
                this.boxes[this.boxIndex] = unitA;
                this.actors[this.attackIndex] = unitB;
                this.boxes[this.boxIndex].acted = true;
                this.heroSelected = false;
                this.cycling = false;
                this.menuIndex = 0;
                this.action = -1;
                selectNextBox();
            }
            if (hasTarget) {
                this.boxes[this.attackIndex] = unitA;
                this.actors[this.activeSlot] = unitB;
                hasTarget = false;
                this.actors[this.activeSlot].locked = false;
                this.actors[this.activeSlot].moved = false;
                this.actors[this.activeSlot].ready = true;
                this.actors[this.activeSlot].active = false;
                this.actors[this.activeSlot].dead = true;
                this.actors[this.activeSlot].attacking = false;
                selectNextActor();
            }
            unloadImages();
        }
    }

}
