/*
 * Runs the grid logic of a turn-based battle: units stand on cells listed in positions, and a
 * unit's posX is its cell x plus 22, with cell occupancy kept in the parallel alive array.
 * tryMoveBox moves the selected box, boxes[boxIndex], and movePlayer moves the active actor,
 * actors[activeEnemyIndex], toward a target that chooseNextStep picks from units lying next to a
 * given cell. After a move, checkPlayerCollision decides whether an attack is possible and
 * checkPlayerContact whether a heal is, and selectNextRight is called only when neither is. Both
 * movers call updateSpriteDirection to turn and reframe the moved unit's sprite. The attack and
 * heal checks rely on buildWideBlockPoints, updateBlockedFlags and computeNeighbors rebuilding
 * goalPositions, blocked and exitPositions just before those arrays are read.
 */
import javax.microedition.lcdui.Canvas;

/**
 * All state sits in public fields that the methods share, with boxes and boxSprites, and actors
 * and enemies, used as index-parallel pairs.
 */
public final class BattleCanvas extends Canvas implements Runnable {

	public GameMain game;
	public AnimationSet hud;
	public AnimationSet altAnim;
	public Sprite[] sprites;
	/**
	 * Units moved by movePlayer; only the first actorCount entries are scanned, and every scan
	 * skips dead entries.
	 */
	public Unit[] actors;
	public int actorCount;
	/**
	 * Sprites for actors, index-parallel: actors[i] is drawn by enemies[i], which is the sprite
	 * updateSpriteDirection turns when side is 1.
	 */
	public Sprite[] enemies;
	/**
	 * Sprites for boxes, index-parallel with boxes, turned by updateSpriteDirection when side is
	 * 0.
	 */
	public Sprite[] boxSprites;
	/**
	 * Units moved by tryMoveBox; the first boxCount entries are scanned, and the entry at boxIndex
	 * is the selected one.
	 */
	public Enemy[] boxes;
	public int boxCount;
	public int levelNumber;
	/**
	 * Cell coordinates as {x, y} pairs; a unit on cell c has posX equal to positions[c][0] + 22
	 * and posY equal to positions[c][1], so a cell at (100, 50) holds a unit at (122, 50).
	 */
	public int[][] positions;
	/**
	 * Per-cell flag parallel to positions: 0 means free, and markOccupied writes 1 when a living
	 * box or actor stands on the cell.
	 */
	public int[] alive;
	/**
	 * Per-entry flag parallel to goalPositions, filled by updateBlockedFlags; the attack checks
	 * only consider entries equal to 0.
	 */
	public int[] blocked;
	/**
	 * Cells in cell coordinates, rebuilt by buildWideBlockPoints around a unit before each attack
	 * check scans them.
	 */
	public int[][] goalPositions;
	/**
	 * Cells rebuilt by computeNeighbors around the active actor and scanned by checkPlayerContact
	 * for wounded units.
	 */
	public int[][] exitPositions;
	public int cursorX;
	public int cursorY;
	/**
	 * Set by tryMoveBox to the moved box's posX minus 11, and cameraY to its posY minus 44.
	 */
	public int cameraX;
	public int cameraY;
	/**
	 * Together with levelWidth, this receives the cursor position, with x shifted by 22, when
	 * tryMoveBox refuses to move a box of type 4, 9 or 10.
	 */
	public int overlayX;
	public int levelWidth;
	public boolean heroSelected;
	public boolean attacking;
	/**
	 * True after tryMoveBox refused a move for a box of type 4, 9 or 10; false after a successful
	 * move.
	 */
	public boolean blockedMove;
	/**
	 * Index into boxes and boxSprites of the box that tryMoveBox, and updateSpriteDirection with
	 * side 0, act on.
	 */
	public int boxIndex;
	/**
	 * Set by checkPlayerContact, together with collidedEnemy, contactFound and contactIndex, when
	 * a wounded neighbour is found; nothing here sets them back.
	 */
	public boolean hasContact;
	public Unit collidedEnemy;
	public boolean contactFound;
	public int contactIndex;
	/**
	 * Index into actors and enemies of the unit that movePlayer, both contact checks and
	 * chooseNextStep act on.
	 */
	public int activeEnemyIndex;
	public Enemy attackedHero;
	/**
	 * Set by movePlayer when the exact target cell is free; nothing here sets it back to false.
	 */
	public boolean gameOver;

	/**
	 * Marks a cell as occupied when any living box or actor stands on it, matching posX against
	 * the cell x plus 22 and posY exactly. It only ever writes 1 and never clears the flag, so a
	 * unit leaving the cell does not show up here.
	 */
	private void markOccupied(int cell) {
		// Boxes and actors are tested the same way, and either one is enough to mark the cell.
		for (int box = 0; box < this.boxCount; box++) {
			if (!this.boxes[box].dead && this.boxes[box].posX == this.positions[cell][0] + 22) {
				if (this.boxes[box].posY == this.positions[cell][1]) {
					this.alive[cell] = 1;
				}
			}
		}
		for (int actor = 0; actor < this.actorCount; actor++) {
			if (!this.actors[actor].dead && this.actors[actor].posX == this.positions[cell][0] + 22) {
				if (this.actors[actor].posY == this.positions[cell][1]) {
					this.alive[cell] = 1;
				}
			}
		}
	}

	/**
	 * Moves the selected box to the cell at (cellX, cellY) when that cell is among the first count
	 * entries of positions and is free, then recomputes whether the box can attack from wherever
	 * it ends up. cellX and cellY are cell coordinates: cellX 100 puts the box at posX 122. When
	 * no free matching cell exists, the box stays where it is, but the attack check still runs.
	 */
	private void tryMoveBox(int count, int cellX, int cellY) {
		// Linear search over the first count cells, skipping any cell whose coordinates differ or
		// whose alive flag is set.
		int cell = 0;
		while (true) {
			if (cell >= count) {
				break;
			} else if (cellX != this.positions[cell][0] || cellY != this.positions[cell][1] || this.alive[cell] != 0) {
				cell++;
			} else if (this.boxes[this.boxIndex].type == 4 || this.boxes[this.boxIndex].type == 10 || this.boxes[this.boxIndex].type == 9) {
				// A box of type 4, 10 or 9 is left in place; the refusal is flagged, and the
				// cursor cell is stored in overlayX and levelWidth with x shifted by 22 like a
				// unit coordinate.
				this.blockedMove = true;
				this.overlayX = this.cursorX + 22;
				this.levelWidth = this.cursorY;
				break;
			} else {
				// The sprite is turned while posX and posY still hold the old place, because
				// updateSpriteDirection compares the target cell against them.
				updateSpriteDirection(cellX, cellY, this.boxes[this.boxIndex].posX, this.boxes[this.boxIndex].posY, 0);
				this.boxes[this.boxIndex].posX = cellX + 22;
				this.boxes[this.boxIndex].posY = cellY;
				this.blockedMove = false;
				this.attacking = false;
				this.heroSelected = true;
				// The camera follows the box: a box moved to cell (100, 50) has posX 122 and posY
				// 50, which gives a camera of (111, 6).
				this.cameraX = this.boxes[this.boxIndex].posX - 11;
				this.cameraY = this.boxes[this.boxIndex].posY - 44;
				this.boxes[this.boxIndex].canMove = false;
				this.boxes[this.boxIndex].hasMoved = true;
				break;
			}
		}
		// canAttack is recomputed on every call, whether or not the box moved: goal cells are
		// rebuilt around the box's current position and then filtered by the blocked flags for its
		// type.
		this.boxes[this.boxIndex].canAttack = false;
		buildWideBlockPoints(this.boxes[this.boxIndex].posX, this.boxes[this.boxIndex].posY);
		updateBlockedFlags(this.boxes[this.boxIndex].type);
		// canAttack ends true if any living actor stands on any unblocked goal cell and
		// isAttackable accepts the box's type against that actor's type. The break leaves only the
		// actor loop, and once the flag is true nothing later in the loop clears it.
		for (int goal = 0; goal < this.goalPositions.length; goal++) {
			for (int actor = 0; actor < this.actorCount; actor++) {
				if (!this.actors[actor].dead && this.actors[actor].posX == this.goalPositions[goal][0] + 22 && this.actors[actor].posY == this.goalPositions[goal][1] && this.blocked[goal] == 0) {
					if (isAttackable(this.boxes[this.boxIndex].type, this.actors[actor].type)) {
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
	public final boolean checkPlayerCollision() {
		// The reset comes first, so with no box on any goal cell the result is false and no value
		// from an earlier call survives.
		this.actors[this.activeEnemyIndex].canAttack = false;
		// Goal cells and blocked flags are shared with tryMoveBox, so they are rebuilt for this
		// actor's position and type before the scan.
		buildWideBlockPoints(this.actors[this.activeEnemyIndex].posX, this.actors[this.activeEnemyIndex].posY);
		updateBlockedFlags(this.actors[this.activeEnemyIndex].type);
		for (int goal = 0; goal < this.goalPositions.length; goal++) {
			for (int box = 0; box < this.boxCount; box++) {
				if (!this.boxes[box].dead && this.boxes[box].posX == this.goalPositions[goal][0] + 22 && this.boxes[box].posY == this.goalPositions[goal][1] && this.blocked[goal] == 0) {
					if (isAttackable(this.actors[this.activeEnemyIndex].type, this.boxes[box].type)) {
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
		boolean collided;
		return collided = this.actors[this.activeEnemyIndex].canAttack;
	}

	/**
	 * Returns whether the active actor can heal. Only an actor of type 2 that has not yet healed
	 * is checked, against units on the exit cells that computeNeighbors builds around it. On a
	 * match, it records the patient in collidedEnemy and contactIndex, raises hasContact and
	 * contactFound, and clears the actor's canAttack and moving.
	 */
	private boolean checkPlayerContact() {
		// Any other type, or a type 2 actor with hasHealed set, gets canHeal false and skips the
		// search entirely.
		if (this.actors[this.activeEnemyIndex].type != 2 || this.actors[this.activeEnemyIndex].hasHealed) {
			this.actors[this.activeEnemyIndex].canHeal = false;
		} else {
			// Exit cells are rebuilt around the actor's current posX and posY, because movePlayer
			// calls this right after moving it.
			computeNeighbors(this.actors[this.activeEnemyIndex].posX, this.actors[this.activeEnemyIndex].posY);
			// The break below leaves only the actor loop, so each exit cell gives at most one
			// match; a match on a later exit cell overwrites collidedEnemy and contactIndex, and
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
							this.collidedEnemy = this.actors[actor];
							this.contactIndex = actor;
							this.contactFound = true;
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
		boolean visible;
		// canHeal is not reset on the type 2 path, so a true value set earlier stays true even
		// when no wounded neighbour is found now.
		return visible = this.actors[this.activeEnemyIndex].canHeal;
	}

	/**
	 * Moves the active actor toward its targetX and targetY, which are cell coordinates, in two
	 * tries: the exact target cell if it is free, otherwise the first free cell lying in the same
	 * direction. Actors of type 4, 9 or 10 never move here; they only get holdPosition and, in the
	 * second try, a hold cell in holdX and holdY. After a move it checks for an attack, then for a
	 * heal, and calls selectNextRight only when neither is available.
	 */
	private void movePlayer() {
		// first try the exact target cell, scanning the grid from the last cell down
		for (int cell = 116; cell > -1; cell--) {
			if (this.positions[cell][0] == this.actors[this.activeEnemyIndex].targetX && this.positions[cell][1] == this.actors[this.activeEnemyIndex].targetY && this.alive[cell] == 0) {
				// gameOver is the found flag for this first try; because it is never cleared here,
				// a value already true from before also skips the directional fallback below.
				this.gameOver = true;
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
					// and selectNextRight only when neither is.
					if (!checkPlayerCollision() && !checkPlayerContact()) {
						System.out.println("end1");
						selectNextRight();
					}
				}
				break;
			}
		}
		if (!this.gameOver) {
			// otherwise take the first free cell lying in the direction of the target
			for (int cell = 116; cell > -1; cell--) {
				// Only free cells are candidates. When targetX equals posX and targetY equals
				// posY, no direction branch matches, so nothing moves and pendingMove keeps its
				// value.
				if (this.alive[cell] == 0) {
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
								if (!checkPlayerCollision() && !checkPlayerContact()) {
									System.out.println("end2");
									selectNextRight();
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
								if (!checkPlayerCollision() && !checkPlayerContact()) {
									System.out.println("end3");
									selectNextRight();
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
								if (!checkPlayerCollision() && !checkPlayerContact()) {
									System.out.println("end4");
									selectNextRight();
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
								if (!checkPlayerCollision() && !checkPlayerContact()) {
									System.out.println("end5");
									selectNextRight();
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
								if (!checkPlayerCollision() && !checkPlayerContact()) {
									System.out.println("end6");
									selectNextRight();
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
								if (!checkPlayerCollision() && !checkPlayerContact()) {
									System.out.println("end7");
									selectNextRight();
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
								if (!checkPlayerCollision() && !checkPlayerContact()) {
									System.out.println("end8");
									selectNextRight();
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
								if (!checkPlayerCollision() && !checkPlayerContact()) {
									System.out.println("end9");
									selectNextRight();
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
			// Otherwise selectNextRight is called even when an attack is possible, and only moving
			// and moveDone depend on the attack check.
			if (this.actors[this.activeEnemyIndex].type == 4 || this.actors[this.activeEnemyIndex].type == 10 || this.actors[this.activeEnemyIndex].type == 9) {
				if (!this.actors[this.activeEnemyIndex].holdPosition) {
					if (!checkPlayerCollision()) {
						this.actors[this.activeEnemyIndex].moving = false;
						this.actors[this.activeEnemyIndex].moveDone = true;
					}
					System.out.println("end20");
					selectNextRight();
				}
				return;
			}
			// Other types end their movement and, as after a move, call selectNextRight only when
			// neither an attack nor a heal is available.
			this.actors[this.activeEnemyIndex].moving = false;
			this.actors[this.activeEnemyIndex].moveDone = true;
			if (!checkPlayerCollision() && !checkPlayerContact()) {
				System.out.println("end10");
				selectNextRight();
			}
		}
	}

	// side 0 turns the selected box's sprite, side 1 the active actor's sprite
	public final void updateSpriteDirection(int fromX, int fromY, int toX, int toY, int side) {
		// flipped becomes true for the diagonal with fromX larger and fromY smaller, the diagonal
		// with fromX smaller and fromY larger, both vertical steps, and a horizontal step with
		// fromX smaller; it becomes false in the other three cases. Callers pass the destination
		// as from and the current place as to, so a target at (144, 30) seen from (122, 50) flips
		// the sprite.
		if (fromX > toX && fromY < toY) {
			if (side == 0) {
				this.boxSprites[this.boxIndex].flipped = true;
				this.boxes[this.boxIndex].frameOffset = 0;
			} else if (side == 1) {
				this.enemies[this.activeEnemyIndex].flipped = true;
				this.actors[this.activeEnemyIndex].frameOffset = 0;
			}
		} else if (fromX < toX && fromY < toY) {
			if (side == 0) {
				this.boxSprites[this.boxIndex].flipped = false;
				this.boxes[this.boxIndex].frameOffset = 0;
			} else if (side == 1) {
				this.enemies[this.activeEnemyIndex].flipped = false;
				this.actors[this.activeEnemyIndex].frameOffset = 0;
			}
		} else if (fromX > toX && fromY > toY) {
			if (side == 0) {
				this.boxSprites[this.boxIndex].flipped = false;
				this.boxes[this.boxIndex].frameOffset = 0;
			} else if (side == 1) {
				this.enemies[this.activeEnemyIndex].flipped = false;
				this.actors[this.activeEnemyIndex].frameOffset = 0;
			}
		} else if (fromX < toX && fromY > toY) {
			if (side == 0) {
				this.boxSprites[this.boxIndex].flipped = true;
				this.boxes[this.boxIndex].frameOffset = 0;
			} else if (side == 1) {
				this.enemies[this.activeEnemyIndex].flipped = true;
				this.actors[this.activeEnemyIndex].frameOffset = 0;
			}
		} else if (fromX == toX && fromY > toY) {
			if (side == 0) {
				this.boxes[this.boxIndex].frameOffset = 0;
				this.boxSprites[this.boxIndex].flipped = true;
			} else if (side == 1) {
				this.actors[this.activeEnemyIndex].frameOffset = 0;
				this.enemies[this.activeEnemyIndex].flipped = true;
			}
		} else if (fromX == toX && fromY < toY) {
			if (side == 0) {
				this.boxes[this.boxIndex].frameOffset = 0;
				this.boxSprites[this.boxIndex].flipped = true;
			} else if (side == 1) {
				this.actors[this.activeEnemyIndex].frameOffset = 0;
				this.enemies[this.activeEnemyIndex].flipped = true;
			}
		} else if (fromX > toX && fromY == toY) {
			if (side == 0) {
				this.boxSprites[this.boxIndex].flipped = false;
				this.boxes[this.boxIndex].frameOffset = 0;
			} else if (side == 1) {
				this.enemies[this.activeEnemyIndex].flipped = false;
				this.actors[this.activeEnemyIndex].frameOffset = 0;
			}
		} else if (fromX < toX && fromY == toY) {
			if (side == 0) {
				this.boxSprites[this.boxIndex].flipped = true;
				this.boxes[this.boxIndex].frameOffset = 0;
			} else if (side == 1) {
				this.enemies[this.activeEnemyIndex].flipped = true;
				this.actors[this.activeEnemyIndex].frameOffset = 0;
			}
		}
		// Every direction branch sets frameOffset to 0, so the frame shown equals the unit's type.
		// When from equals to on both axes, no branch runs and flipped and frameOffset keep their
		// values, yet the frame is still set. A side other than 0 or 1 changes nothing.
		if (side == 0) {
			this.boxSprites[this.boxIndex].setFrame(this.boxes[this.boxIndex].frameOffset + this.boxes[this.boxIndex].type, 0);
		} else if (side == 1) {
			this.enemies[this.activeEnemyIndex].setFrame(this.actors[this.activeEnemyIndex].frameOffset + this.actors[this.activeEnemyIndex].type, 0);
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
				// posX 122, posY 50, which is cell (100, 50), cell (122, 61) passes the first test
				// and becomes the target; in every case the target is the given cell itself.
				if (type != 7 && type != 8 && type != 2) {
					if (this.boxes[box].posX + 22 == this.positions[cell][0] + 22 && this.boxes[box].posY + 11 == this.positions[cell][1] && this.alive[cell] == 0) {
						if (isAttackable(type, this.boxes[box].type)) {
							if (!this.actors[this.activeEnemyIndex].targetFound) {
								System.out.println(new StringBuffer().append("1,").append(box).toString());
								this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
								this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
								this.actors[this.activeEnemyIndex].targetX = this.boxes[box].posX;
								this.actors[this.activeEnemyIndex].targetY = this.boxes[box].posY + 11;
							}
							this.actors[this.activeEnemyIndex].targetFound = true;
							// Ends the box loop at the first attackable match; a box in a matching
							// spot that isAttackable rejects lets the scan go on to the next box.
							break;
						}
					} else if (this.boxes[box].posX - 22 == this.positions[cell][0] + 22 && this.boxes[box].posY + 11 == this.positions[cell][1] && this.alive[cell] == 0) {
						if (isAttackable(type, this.boxes[box].type)) {
							if (!this.actors[this.activeEnemyIndex].targetFound) {
								System.out.println(new StringBuffer().append("2,").append(box).toString());
								this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
								this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
								this.actors[this.activeEnemyIndex].targetX = this.boxes[box].posX - 44;
								this.actors[this.activeEnemyIndex].targetY = this.boxes[box].posY + 11;
							}
							this.actors[this.activeEnemyIndex].targetFound = true;
							break;
						}
					} else if (this.boxes[box].posX - 22 == this.positions[cell][0] + 22 && this.boxes[box].posY - 11 == this.positions[cell][1] && this.alive[cell] == 0) {
						if (isAttackable(type, this.boxes[box].type)) {
							if (!this.actors[this.activeEnemyIndex].targetFound) {
								System.out.println(new StringBuffer().append("3,").append(box).toString());
								this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
								this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
								this.actors[this.activeEnemyIndex].targetX = this.boxes[box].posX - 44;
								this.actors[this.activeEnemyIndex].targetY = this.boxes[box].posY - 11;
							}
							this.actors[this.activeEnemyIndex].targetFound = true;
							break;
						}
					} else if (this.boxes[box].posX + 22 == this.positions[cell][0] + 22 && this.boxes[box].posY - 11 == this.positions[cell][1] && this.alive[cell] == 0 && isAttackable(type, this.boxes[box].type)) {
						if (!this.actors[this.activeEnemyIndex].targetFound) {
							System.out.println(new StringBuffer().append("4,").append(box).toString());
							this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
							this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
							this.actors[this.activeEnemyIndex].targetX = this.boxes[box].posX;
							this.actors[this.activeEnemyIndex].targetY = this.boxes[box].posY - 11;
						}
						this.actors[this.activeEnemyIndex].targetFound = true;
						break;
					}
				}
				// Types 7 and 8 look two steps out instead, 44 to one side and 22 above or below.
				// A box at posX 122, posY 50 matches cell (144, 72) in the first test, giving the
				// target (144, 72).
				if (type == 7 || type == 8) {
					if (this.boxes[box].posX + 44 == this.positions[cell][0] + 22 && this.boxes[box].posY + 22 == this.positions[cell][1] && this.alive[cell] == 0) {
						if (isAttackable(type, this.boxes[box].type)) {
							if (!this.actors[this.activeEnemyIndex].targetFound) {
								this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
								this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
								this.actors[this.activeEnemyIndex].targetX = this.boxes[box].posX + 22;
								this.actors[this.activeEnemyIndex].targetY = this.boxes[box].posY + 22;
							}
							this.actors[this.activeEnemyIndex].targetFound = true;
							break;
						}
					} else if (this.boxes[box].posX - 44 == this.positions[cell][0] + 22 && this.boxes[box].posY + 22 == this.positions[cell][1] && this.alive[cell] == 0) {
						if (isAttackable(type, this.boxes[box].type)) {
							if (!this.actors[this.activeEnemyIndex].targetFound) {
								this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
								this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
								this.actors[this.activeEnemyIndex].targetX = this.boxes[box].posX - 66;
								this.actors[this.activeEnemyIndex].targetY = this.boxes[box].posY + 22;
							}
							this.actors[this.activeEnemyIndex].targetFound = true;
							break;
						}
					} else if (this.boxes[box].posX - 44 == this.positions[cell][0] + 22 && this.boxes[box].posY - 22 == this.positions[cell][1] && this.alive[cell] == 0) {
						if (isAttackable(type, this.boxes[box].type)) {
							if (!this.actors[this.activeEnemyIndex].targetFound) {
								this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
								this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
								this.actors[this.activeEnemyIndex].targetX = this.boxes[box].posX - 66;
								this.actors[this.activeEnemyIndex].targetY = this.boxes[box].posY - 22;
							}
							this.actors[this.activeEnemyIndex].targetFound = true;
							break;
						}
					} else if (this.boxes[box].posX + 44 == this.positions[cell][0] + 22 && this.boxes[box].posY - 22 == this.positions[cell][1] && this.alive[cell] == 0 && isAttackable(type, this.boxes[box].type)) {
						if (!this.actors[this.activeEnemyIndex].targetFound) {
							this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
							this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
							this.actors[this.activeEnemyIndex].targetX = this.boxes[box].posX + 22;
							this.actors[this.activeEnemyIndex].targetY = this.boxes[box].posY - 22;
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
					if (this.actors[actor].posX + 22 == this.positions[cell][0] + 22 && this.actors[actor].posY + 11 == this.positions[cell][1] && this.alive[cell] == 0) {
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
					} else if (this.actors[actor].posX - 22 == this.positions[cell][0] + 22 && this.actors[actor].posY + 11 == this.positions[cell][1] && this.alive[cell] == 0) {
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
					} else if (this.actors[actor].posX - 22 == this.positions[cell][0] + 22 && this.actors[actor].posY - 11 == this.positions[cell][1] && this.alive[cell] == 0) {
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
					} else if (this.actors[actor].posX + 22 == this.positions[cell][0] + 22 && this.actors[actor].posY - 11 == this.positions[cell][1] && this.alive[cell] == 0) {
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
						if (this.boxes[box].posX + 22 == this.positions[cell][0] + 22 && this.boxes[box].posY + 11 == this.positions[cell][1] && this.alive[cell] == 0) {
							if (isAttackable(type, this.boxes[box].type)) {
								if (!this.actors[this.activeEnemyIndex].targetFound) {
									System.out.println(new StringBuffer().append("1,").append(box).toString());
									this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
									this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
									this.actors[this.activeEnemyIndex].targetX = this.boxes[box].posX;
									this.actors[this.activeEnemyIndex].targetY = this.boxes[box].posY + 11;
								}
								this.actors[this.activeEnemyIndex].targetFound = true;
								return;
							}
						} else if (this.boxes[box].posX - 22 == this.positions[cell][0] + 22 && this.boxes[box].posY + 11 == this.positions[cell][1] && this.alive[cell] == 0) {
							if (isAttackable(type, this.boxes[box].type)) {
								if (!this.actors[this.activeEnemyIndex].targetFound) {
									System.out.println(new StringBuffer().append("2,").append(box).toString());
									this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
									this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
									this.actors[this.activeEnemyIndex].targetX = this.boxes[box].posX - 44;
									this.actors[this.activeEnemyIndex].targetY = this.boxes[box].posY + 11;
								}
								this.actors[this.activeEnemyIndex].targetFound = true;
								return;
							}
						} else if (this.boxes[box].posX - 22 == this.positions[cell][0] + 22 && this.boxes[box].posY - 11 == this.positions[cell][1] && this.alive[cell] == 0) {
							if (isAttackable(type, this.boxes[box].type)) {
								if (!this.actors[this.activeEnemyIndex].targetFound) {
									System.out.println(new StringBuffer().append("3,").append(box).toString());
									this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
									this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
									this.actors[this.activeEnemyIndex].targetX = this.boxes[box].posX - 44;
									this.actors[this.activeEnemyIndex].targetY = this.boxes[box].posY - 11;
								}
								this.actors[this.activeEnemyIndex].targetFound = true;
								return;
							}
						} else if (this.boxes[box].posX + 22 == this.positions[cell][0] + 22 && this.boxes[box].posY - 11 == this.positions[cell][1] && this.alive[cell] == 0 && isAttackable(type, this.boxes[box].type)) {
							if (!this.actors[this.activeEnemyIndex].targetFound) {
								System.out.println(new StringBuffer().append("4,").append(box).toString());
								this.actors[this.activeEnemyIndex].prevTargetX = this.actors[this.activeEnemyIndex].targetX;
								this.actors[this.activeEnemyIndex].prevTargetY = this.actors[this.activeEnemyIndex].targetY;
								this.actors[this.activeEnemyIndex].targetX = this.boxes[box].posX;
								this.actors[this.activeEnemyIndex].targetY = this.boxes[box].posY - 11;
							}
							this.actors[this.activeEnemyIndex].targetFound = true;
							return;
						}
					}
				}
			}
		}
	}
}
