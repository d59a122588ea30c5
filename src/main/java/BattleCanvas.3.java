/*
 * Builds the unit roster for one stage of a Canvas-based battle screen, chosen by the current
 * level value. loadStage reads level, sizes two parallel arrays (actors for the game units,
 * enemies for their sprites), loads one animation set and its images, and then fills both arrays
 * slot by slot from a fixed per-level table. Every sprite it makes shares the single altAnim set
 * and boatImages array. altAnim and loader must be assigned before loadStage runs, because it
 * calls them without checking.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * A full-screen Canvas that also runs as a Runnable; here it holds the stage's units and sprites
 * for code that reads these public fields.
 */
public final class BattleCanvas
		extends Canvas
		implements Runnable {

	public GameMain game;
	public AnimationSet hud;
	public AnimationSet altAnim;
	/**
	 * One sprite per unit, matched to actors by index, so enemies[i] draws actors[i]; the length
	 * always equals actorCount after loadStage.
	 */
	public Sprite[] enemies;
	public Sprite[] bullets;
	/**
	 * Four extra sprites built on the same animation and images as the unit sprites, recreated on
	 * every loadStage call.
	 */
	public Sprite[] sprites;
	/**
	 * Units of the current stage, filled from index 0 to actorCount-1 by the level table in
	 * loadStage.
	 */
	public Unit[] actors;
	public Enemy attackedHero;
	public Unit item;
	public ImageLoader loader;
	/**
	 * Number of units in the stage; loadStage sets it from level and uses it as the length of both
	 * actors and enemies.
	 */
	public int actorCount;
	/**
	 * Counter that loadStage resets to zero at the start of every stage.
	 */
	public int enemiesDone;
	/**
	 * Selects the stage table in loadStage; only the values 1 to 6 have entries.
	 */
	public int level;
	/**
	 * Images for altAnim, indexed like altAnim.imageNames, and shared by reference by every sprite
	 * made in loadStage.
	 */
	public Image[] boatImages;

	/**
	 * Rebuilds all per-stage state from level: sets actorCount, allocates fresh actors and enemies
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
		enemies = new Sprite[actorCount];

		// The animation is loaded again on every stage, and its image count decides the size of
		// boatImages on the next line.
		altAnim.load(loader.loadResource("n2.ani"));
		boatImages = new Image[altAnim.imageCount];
		for (int idx = 0; idx < altAnim.imageCount; idx++) {
			// Images are loaded in imageNames order, so boatImages[i] is the image for name i of
			// the animation.
			boatImages[idx] = loader.loadImage(altAnim.imageNames[idx]);
		}
		// create each unit with its type, map position, side and start position
		for (int idx = 0; idx < actorCount; idx++) {
			// Each slot gets its own Sprite, but all of them point at the same altAnim and
			// boatImages.
			enemies[idx] = new Sprite(altAnim, boatImages, 1);
			// Active by default; only the level 5 branch turns this off again.
			enemies[idx].active = true;

			if (level == 1) {
				if (idx == 0) {
					// Level 1: every unit gets 1 as the last constructor argument. The first five
					// units (indexes 0 to 4) all get fuel 286 and ammo 242. From index 5 on, fuel
					// and ammo repeat the two coordinates passed to the constructor, for example
					// 550 and 132 for index 5.
					actors[idx] = new Unit(this, 0, 440, 341, 1);
					actors[idx].fuel = 286;
					actors[idx].ammo = 242;
					// Energy starts at 100 for every unit in every level.
					actors[idx].energy = 100;
				} else if (idx == 1) {
					actors[idx] = new Unit(this, 0, 462, 308, 1);
					actors[idx].fuel = 286;
					actors[idx].ammo = 242;
					actors[idx].energy = 100;
				} else if (idx == 2) {
					actors[idx] = new Unit(this, 0, 440, 319, 1);
					actors[idx].fuel = 286;
					actors[idx].ammo = 242;
					actors[idx].energy = 100;
				} else if (idx == 3) {
					// Type numbers repeat inside a level; here indexes 3, 5 and 6 all use type 1
					// at different positions.
					actors[idx] = new Unit(this, 1, 528, 341, 1);
					actors[idx].fuel = 286;
					actors[idx].ammo = 242;
					actors[idx].energy = 100;
				} else if (idx == 4) {
					actors[idx] = new Unit(this, 2, 484, 341, 1);
					actors[idx].fuel = 286;
					actors[idx].ammo = 242;
					actors[idx].energy = 100;
				} else if (idx == 5) {
					actors[idx] = new Unit(this, 1, 550, 132, 1);
					actors[idx].fuel = 550;
					actors[idx].ammo = 132;
					actors[idx].energy = 100;
				} else if (idx == 6) {
					actors[idx] = new Unit(this, 1, 572, 143, 1);
					actors[idx].fuel = 572;
					actors[idx].ammo = 143;
					actors[idx].energy = 100;
				} else if (idx == 7) {
					actors[idx] = new Unit(this, 3, 726, 242, 1);
					actors[idx].fuel = 726;
					actors[idx].ammo = 242;
					actors[idx].energy = 100;
				} else if (idx == 8) {
					actors[idx] = new Unit(this, 3, 616, 187, 1);
					actors[idx].fuel = 616;
					actors[idx].ammo = 187;
					actors[idx].energy = 100;
				} else if (idx == 9) {
					// Last entry for level 1, index 9 = actorCount - 1, so the branch covers all
					// ten slots.
					actors[idx] = new Unit(this, 7, 594, 198, 1);
					actors[idx].fuel = 594;
					actors[idx].ammo = 198;
					actors[idx].energy = 100;
				}
			} else if (level == 2) {
				if (idx == 0) {
					// Level 2: indexes 0 to 9 get 2 as the last constructor argument and indexes
					// 10 to 15 get 1. Fuel and ammo match the constructor's two coordinates, for
					// example 550 and 154 for index 0.
					actors[idx] = new Unit(this, 0, 550, 154, 2);
					actors[idx].fuel = 550;
					actors[idx].ammo = 154;
					actors[idx].energy = 100;
				} else if (idx == 1) {
					actors[idx] = new Unit(this, 0, 594, 374, 2);
					actors[idx].fuel = 594;
					actors[idx].ammo = 374;
					actors[idx].energy = 100;
				} else if (idx == 2) {
					actors[idx] = new Unit(this, 0, 638, 374, 2);
					actors[idx].fuel = 638;
					actors[idx].ammo = 374;
					actors[idx].energy = 100;
				} else if (idx == 3) {
					actors[idx] = new Unit(this, 0, 770, 352, 2);
					actors[idx].fuel = 770;
					actors[idx].ammo = 352;
					actors[idx].energy = 100;
				} else if (idx == 4) {
					actors[idx] = new Unit(this, 1, 594, 154, 2);
					actors[idx].fuel = 594;
					actors[idx].ammo = 154;
					actors[idx].energy = 100;
				} else if (idx == 5) {
					actors[idx] = new Unit(this, 1, 594, 176, 2);
					actors[idx].fuel = 594;
					actors[idx].ammo = 176;
					actors[idx].energy = 100;
				} else if (idx == 6) {
					actors[idx] = new Unit(this, 1, 748, 385, 2);
					actors[idx].fuel = 748;
					actors[idx].ammo = 385;
					actors[idx].energy = 100;
				} else if (idx == 7) {
					actors[idx] = new Unit(this, 1, 616, 385, 2);
					actors[idx].fuel = 616;
					actors[idx].ammo = 385;
					actors[idx].energy = 100;
				} else if (idx == 8) {
					actors[idx] = new Unit(this, 2, 638, 396, 2);
					actors[idx].fuel = 638;
					actors[idx].ammo = 396;
					actors[idx].energy = 100;
				} else if (idx == 9) {
					actors[idx] = new Unit(this, 2, 792, 363, 2);
					actors[idx].fuel = 792;
					actors[idx].ammo = 363;
					actors[idx].energy = 100;
				} else if (idx == 10) {
					// From here to index 15 the last constructor argument changes from 2 to 1.
					actors[idx] = new Unit(this, 7, 770, 374, 1);
					actors[idx].fuel = 770;
					actors[idx].ammo = 374;
					actors[idx].energy = 100;
				} else if (idx == 11) {
					actors[idx] = new Unit(this, 7, 616, 187, 1);
					actors[idx].fuel = 616;
					actors[idx].ammo = 187;
					actors[idx].energy = 100;
				} else if (idx == 12) {
					actors[idx] = new Unit(this, 8, 792, 253, 1);
					actors[idx].fuel = 792;
					actors[idx].ammo = 253;
					actors[idx].energy = 100;
				} else if (idx == 13) {
					actors[idx] = new Unit(this, 8, 792, 275, 1);
					actors[idx].fuel = 792;
					actors[idx].ammo = 275;
					actors[idx].energy = 100;
				} else if (idx == 14) {
					actors[idx] = new Unit(this, 5, 770, 242, 1);
					actors[idx].fuel = 770;
					actors[idx].ammo = 242;
					actors[idx].energy = 100;
				} else if (idx == 15) {
					actors[idx] = new Unit(this, 3, 770, 286, 1);
					actors[idx].fuel = 770;
					actors[idx].ammo = 286;
					actors[idx].energy = 100;
				}
				// Runs for every level 2 slot after its Unit exists. The zero makes the animation
				// index on the sprite step equal to unitType alone. Example: for index 12 that
				// index is 0 + unitType.
				actors[idx].defense = 0;
			} else if (level == 3) {
				if (idx == 0) {
					// Level 3: mostly 2 as the last argument, but indexes 11, 12, 14 and 15 get 1.
					// Fuel and ammo again copy the coordinates, for example 1012 and 451 for index
					// 0.
					actors[idx] = new Unit(this, 0, 1012, 451, 2);
					actors[idx].fuel = 1012;
					actors[idx].ammo = 451;
					actors[idx].energy = 100;
				} else if (idx == 1) {
					actors[idx] = new Unit(this, 0, 748, 231, 2);
					actors[idx].fuel = 748;
					actors[idx].ammo = 231;
					actors[idx].energy = 100;
				} else if (idx == 2) {
					actors[idx] = new Unit(this, 0, 770, 220, 2);
					actors[idx].fuel = 770;
					actors[idx].ammo = 220;
					actors[idx].energy = 100;
				} else if (idx == 3) {
					actors[idx] = new Unit(this, 1, 968, 429, 2);
					actors[idx].fuel = 968;
					actors[idx].ammo = 429;
					actors[idx].energy = 100;
				} else if (idx == 4) {
					actors[idx] = new Unit(this, 1, 770, 242, 2);
					actors[idx].fuel = 770;
					actors[idx].ammo = 242;
					actors[idx].energy = 100;
				} else if (idx == 5) {
					actors[idx] = new Unit(this, 1, 814, 220, 2);
					actors[idx].fuel = 814;
					actors[idx].ammo = 220;
					actors[idx].energy = 100;
				} else if (idx == 6) {
					actors[idx] = new Unit(this, 2, 990, 418, 2);
					actors[idx].fuel = 990;
					actors[idx].ammo = 418;
					actors[idx].energy = 100;
				} else if (idx == 7) {
					actors[idx] = new Unit(this, 2, 748, 209, 2);
					actors[idx].fuel = 748;
					actors[idx].ammo = 209;
					actors[idx].energy = 100;
				} else if (idx == 8) {
					actors[idx] = new Unit(this, 7, 968, 407, 2);
					actors[idx].fuel = 968;
					actors[idx].ammo = 407;
					actors[idx].energy = 100;
				} else if (idx == 9) {
					actors[idx] = new Unit(this, 8, 902, 264, 2);
					actors[idx].fuel = 902;
					actors[idx].ammo = 264;
					actors[idx].energy = 100;
				} else if (idx == 10) {
					actors[idx] = new Unit(this, 5, 880, 275, 2);
					actors[idx].fuel = 880;
					actors[idx].ammo = 275;
					actors[idx].energy = 100;
				} else if (idx == 11) {
					actors[idx] = new Unit(this, 13, 726, 330, 1);
					actors[idx].fuel = 726;
					actors[idx].ammo = 330;
					actors[idx].energy = 100;
				} else if (idx == 12) {
					actors[idx] = new Unit(this, 13, 858, 352, 1);
					actors[idx].fuel = 858;
					actors[idx].ammo = 352;
					actors[idx].energy = 100;
				} else if (idx == 13) {
					actors[idx] = new Unit(this, 3, 924, 297, 2);
					actors[idx].fuel = 924;
					actors[idx].ammo = 297;
					actors[idx].energy = 100;
				} else if (idx == 14) {
					actors[idx] = new Unit(this, 11, 858, 396, 1);
					actors[idx].fuel = 858;
					actors[idx].ammo = 396;
					actors[idx].energy = 100;
				} else if (idx == 15) {
					actors[idx] = new Unit(this, 11, 726, 374, 1);
					actors[idx].fuel = 726;
					actors[idx].ammo = 374;
					actors[idx].energy = 100;
				}
				// Same reset as in level 2, so level 3 sprites also start on animation unitType.
				actors[idx].defense = 0;
			} else if (level == 4) {
				if (idx == 0) {
					// Level 4: all sixteen units get 2 as the last argument, and the types here
					// (8, 12, 4, 10, 9, 13, 11) come in pairs or groups of four.
					actors[idx] = new Unit(this, 8, 902, 506, 2);
					actors[idx].fuel = 902;
					actors[idx].ammo = 506;
					actors[idx].energy = 100;
				} else if (idx == 1) {
					actors[idx] = new Unit(this, 8, 1034, 440, 2);
					actors[idx].fuel = 1034;
					actors[idx].ammo = 440;
					actors[idx].energy = 100;
				} else if (idx == 2) {
					actors[idx] = new Unit(this, 12, 902, 528, 2);
					actors[idx].fuel = 902;
					actors[idx].ammo = 528;
					actors[idx].energy = 100;
				} else if (idx == 3) {
					actors[idx] = new Unit(this, 12, 1034, 418, 2);
					actors[idx].fuel = 1034;
					// The ammo given here, 440, is not the second coordinate 418 from the
					// constructor, unlike the other entries in this level.
					actors[idx].ammo = 440;
					actors[idx].energy = 100;
				} else if (idx == 4) {
					actors[idx] = new Unit(this, 4, 880, 429, 2);
					actors[idx].fuel = 880;
					actors[idx].ammo = 429;
					actors[idx].energy = 100;
				} else if (idx == 5) {
					actors[idx] = new Unit(this, 4, 902, 418, 2);
					actors[idx].fuel = 902;
					actors[idx].ammo = 418;
					actors[idx].energy = 100;
				} else if (idx == 6) {
					actors[idx] = new Unit(this, 4, 792, 583, 2);
					actors[idx].fuel = 792;
					actors[idx].ammo = 583;
					actors[idx].energy = 100;
				} else if (idx == 7) {
					actors[idx] = new Unit(this, 4, 1210, 374, 2);
					actors[idx].fuel = 1210;
					actors[idx].ammo = 374;
					actors[idx].energy = 100;
				} else if (idx == 8) {
					actors[idx] = new Unit(this, 10, 1034, 308, 2);
					actors[idx].fuel = 1034;
					actors[idx].ammo = 308;
					actors[idx].energy = 100;
				} else if (idx == 9) {
					actors[idx] = new Unit(this, 10, 1034, 352, 2);
					actors[idx].fuel = 1034;
					actors[idx].ammo = 352;
					actors[idx].energy = 100;
				} else if (idx == 10) {
					actors[idx] = new Unit(this, 9, 770, 484, 2);
					actors[idx].fuel = 770;
					actors[idx].ammo = 484;
					actors[idx].energy = 100;
				} else if (idx == 11) {
					actors[idx] = new Unit(this, 9, 704, 473, 2);
					actors[idx].fuel = 704;
					actors[idx].ammo = 473;
					actors[idx].energy = 100;
				} else if (idx == 12) {
					actors[idx] = new Unit(this, 13, 902, 330, 2);
					actors[idx].fuel = 902;
					actors[idx].ammo = 330;
					actors[idx].energy = 100;
				} else if (idx == 13) {
					actors[idx] = new Unit(this, 13, 616, 341, 2);
					actors[idx].fuel = 616;
					actors[idx].ammo = 341;
					actors[idx].energy = 100;
				} else if (idx == 14) {
					actors[idx] = new Unit(this, 11, 682, 418, 2);
					actors[idx].fuel = 682;
					actors[idx].ammo = 418;
					actors[idx].energy = 100;
				} else if (idx == 15) {
					actors[idx] = new Unit(this, 11, 748, 275, 2);
					actors[idx].fuel = 748;
					actors[idx].ammo = 275;
					actors[idx].energy = 100;
				}
				// Level 4 also zeroes defense before the sprite animation is chosen.
				actors[idx].defense = 0;
			} else if (level == 5) {
				if (idx == 0) {
					// Level 5: indexes 0 to 9 get 3 as the last argument and indexes 10 to 22 get
					// 2. This level does not reset defense, so the sprite animation uses whatever
					// defense value the Unit already holds.
					actors[idx] = new Unit(this, 0, 440, 275, 3);
					actors[idx].fuel = 440;
					actors[idx].ammo = 275;
					actors[idx].energy = 100;
				} else if (idx == 1) {
					actors[idx] = new Unit(this, 0, 396, 297, 3);
					actors[idx].fuel = 396;
					actors[idx].ammo = 297;
					actors[idx].energy = 100;
				} else if (idx == 2) {
					actors[idx] = new Unit(this, 0, 748, 165, 3);
					actors[idx].fuel = 748;
					actors[idx].ammo = 165;
					actors[idx].energy = 100;
				} else if (idx == 3) {
					actors[idx] = new Unit(this, 0, 704, 143, 3);
					actors[idx].fuel = 704;
					actors[idx].ammo = 143;
					actors[idx].energy = 100;
				} else if (idx == 4) {
					actors[idx] = new Unit(this, 1, 418, 286, 3);
					actors[idx].fuel = 418;
					actors[idx].ammo = 286;
					actors[idx].energy = 100;
				} else if (idx == 5) {
					actors[idx] = new Unit(this, 1, 418, 308, 3);
					actors[idx].fuel = 418;
					actors[idx].ammo = 308;
					actors[idx].energy = 100;
				} else if (idx == 6) {
					actors[idx] = new Unit(this, 1, 660, 165, 3);
					actors[idx].fuel = 660;
					actors[idx].ammo = 165;
					actors[idx].energy = 100;
				} else if (idx == 7) {
					actors[idx] = new Unit(this, 1, 682, 154, 3);
					actors[idx].fuel = 682;
					actors[idx].ammo = 154;
					actors[idx].energy = 100;
				} else if (idx == 8) {
					actors[idx] = new Unit(this, 2, 462, 286, 3);
					actors[idx].fuel = 462;
					actors[idx].ammo = 286;
					actors[idx].energy = 100;
				} else if (idx == 9) {
					actors[idx] = new Unit(this, 2, 704, 165, 3);
					actors[idx].fuel = 704;
					actors[idx].ammo = 165;
					actors[idx].energy = 100;
				} else if (idx == 10) {
					actors[idx] = new Unit(this, 5, 440, 319, 2);
					actors[idx].fuel = 440;
					actors[idx].ammo = 319;
					actors[idx].energy = 100;
				} else if (idx == 11) {
					actors[idx] = new Unit(this, 5, 880, 231, 2);
					actors[idx].fuel = 880;
					actors[idx].ammo = 231;
					actors[idx].energy = 100;
				} else if (idx == 12) {
					actors[idx] = new Unit(this, 6, 726, 154, 2);
					actors[idx].fuel = 726;
					actors[idx].ammo = 154;
					actors[idx].energy = 100;
				} else if (idx == 13) {
					actors[idx] = new Unit(this, 3, 924, 231, 2);
					// Fuel 902 here is not the first coordinate 924 from the constructor on the
					// line above.
					actors[idx].fuel = 902;
					actors[idx].ammo = 231;
					actors[idx].energy = 100;
				} else if (idx == 14) {
					actors[idx] = new Unit(this, 7, 902, 242, 2);
					actors[idx].fuel = 902;
					actors[idx].ammo = 242;
					actors[idx].energy = 100;
				} else if (idx == 15) {
					actors[idx] = new Unit(this, 8, 440, 297, 2);
					actors[idx].fuel = 440;
					actors[idx].ammo = 297;
					actors[idx].energy = 100;
				} else if (idx == 16) {
					actors[idx] = new Unit(this, 12, 792, 297, 2);
					actors[idx].fuel = 792;
					actors[idx].ammo = 297;
					actors[idx].energy = 100;
				} else if (idx == 17) {
					actors[idx] = new Unit(this, 12, 880, 341, 2);
					actors[idx].fuel = 880;
					actors[idx].ammo = 341;
					actors[idx].energy = 100;
				} else if (idx == 18) {
					actors[idx] = new Unit(this, 4, 924, 341, 2);
					actors[idx].fuel = 924;
					actors[idx].ammo = 341;
					actors[idx].energy = 100;
				} else if (idx == 19) {
					actors[idx] = new Unit(this, 10, 814, 264, 2);
					actors[idx].fuel = 814;
					actors[idx].ammo = 264;
					actors[idx].energy = 100;
				} else if (idx == 20) {
					actors[idx] = new Unit(this, 9, 814, 330, 2);
					actors[idx].fuel = 814;
					actors[idx].ammo = 330;
					actors[idx].energy = 100;
				} else if (idx == 21) {
					actors[idx] = new Unit(this, 13, 704, 253, 2);
					actors[idx].fuel = 704;
					actors[idx].ammo = 253;
					actors[idx].energy = 100;
				} else if (idx == 22) {
					actors[idx] = new Unit(this, 11, 814, 396, 2);
					actors[idx].fuel = 814;
					actors[idx].ammo = 396;
					actors[idx].energy = 100;
				}
				// Every level 5 sprite starts inactive, which overrides the true set right after
				// the sprite was created. Only the units of this level start this way.
				enemies[idx].active = false;
			} else if (level == 6) {
				if (idx == 0) {
					// Level 6, the largest table: 41 units, all with 3 as the last argument and no
					// defense reset. Fuel and ammo copy the coordinates, for example 946 and 264
					// for index 0.
					actors[idx] = new Unit(this, 0, 946, 264, 3);
					actors[idx].fuel = 946;
					actors[idx].ammo = 264;
					actors[idx].energy = 100;
				} else if (idx == 1) {
					actors[idx] = new Unit(this, 0, 968, 275, 3);
					actors[idx].fuel = 968;
					actors[idx].ammo = 275;
					actors[idx].energy = 100;
				} else if (idx == 2) {
					actors[idx] = new Unit(this, 0, 1056, 363, 3);
					actors[idx].fuel = 1056;
					actors[idx].ammo = 363;
					actors[idx].energy = 100;
				} else if (idx == 3) {
					actors[idx] = new Unit(this, 0, 1012, 363, 3);
					actors[idx].fuel = 1012;
					actors[idx].ammo = 363;
					actors[idx].energy = 100;
				} else if (idx == 4) {
					actors[idx] = new Unit(this, 1, 990, 242, 3);
					actors[idx].fuel = 990;
					actors[idx].ammo = 242;
					actors[idx].energy = 100;
				} else if (idx == 5) {
					actors[idx] = new Unit(this, 1, 968, 253, 3);
					actors[idx].fuel = 968;
					actors[idx].ammo = 253;
					actors[idx].energy = 100;
				} else if (idx == 6) {
					actors[idx] = new Unit(this, 1, 1056, 385, 3);
					actors[idx].fuel = 1056;
					actors[idx].ammo = 385;
					actors[idx].energy = 100;
				} else if (idx == 7) {
					actors[idx] = new Unit(this, 1, 990, 385, 3);
					actors[idx].fuel = 990;
					actors[idx].ammo = 385;
					actors[idx].energy = 100;
				} else if (idx == 8) {
					actors[idx] = new Unit(this, 2, 1012, 253, 3);
					actors[idx].fuel = 1012;
					actors[idx].ammo = 253;
					actors[idx].energy = 100;
				} else if (idx == 9) {
					actors[idx] = new Unit(this, 2, 1034, 396, 3);
					actors[idx].fuel = 1034;
					actors[idx].ammo = 396;
					actors[idx].energy = 100;
				} else if (idx == 10) {
					actors[idx] = new Unit(this, 3, 1166, 352, 3);
					actors[idx].fuel = 1166;
					actors[idx].ammo = 352;
					actors[idx].energy = 100;
				} else if (idx == 11) {
					actors[idx] = new Unit(this, 3, 968, 561, 3);
					actors[idx].fuel = 968;
					actors[idx].ammo = 561;
					actors[idx].energy = 100;
				} else if (idx == 12) {
					actors[idx] = new Unit(this, 5, 1144, 363, 3);
					actors[idx].fuel = 1144;
					actors[idx].ammo = 363;
					actors[idx].energy = 100;
				} else if (idx == 13) {
					actors[idx] = new Unit(this, 5, 946, 550, 3);
					actors[idx].fuel = 946;
					actors[idx].ammo = 550;
					actors[idx].energy = 100;
				} else if (idx == 14) {
					actors[idx] = new Unit(this, 6, 1166, 374, 3);
					actors[idx].fuel = 1166;
					actors[idx].ammo = 374;
					actors[idx].energy = 100;
				} else if (idx == 15) {
					actors[idx] = new Unit(this, 6, 946, 572, 3);
					actors[idx].fuel = 946;
					actors[idx].ammo = 572;
					actors[idx].energy = 100;
				} else if (idx == 16) {
					actors[idx] = new Unit(this, 7, 990, 264, 3);
					actors[idx].fuel = 990;
					actors[idx].ammo = 264;
					actors[idx].energy = 100;
				} else if (idx == 17) {
					actors[idx] = new Unit(this, 7, 1034, 374, 3);
					actors[idx].fuel = 1034;
					actors[idx].ammo = 374;
					actors[idx].energy = 100;
				} else if (idx == 18) {
					actors[idx] = new Unit(this, 7, 1188, 363, 3);
					actors[idx].fuel = 1188;
					actors[idx].ammo = 363;
					actors[idx].energy = 100;
				} else if (idx == 19) {
					actors[idx] = new Unit(this, 7, 924, 539, 3);
					actors[idx].fuel = 924;
					actors[idx].ammo = 539;
					actors[idx].energy = 100;
				} else if (idx == 20) {
					actors[idx] = new Unit(this, 7, 836, 539, 3);
					actors[idx].fuel = 836;
					actors[idx].ammo = 539;
					actors[idx].energy = 100;
				} else if (idx == 21) {
					actors[idx] = new Unit(this, 12, 1012, 275, 3);
					actors[idx].fuel = 1012;
					actors[idx].ammo = 275;
					actors[idx].energy = 100;
				} else if (idx == 22) {
					actors[idx] = new Unit(this, 12, 946, 374, 3);
					actors[idx].fuel = 946;
					actors[idx].ammo = 374;
					actors[idx].energy = 100;
				} else if (idx == 23) {
					actors[idx] = new Unit(this, 12, 902, 506, 3);
					actors[idx].fuel = 902;
					actors[idx].ammo = 506;
					actors[idx].energy = 100;
				} else if (idx == 24) {
					actors[idx] = new Unit(this, 12, 748, 495, 3);
					actors[idx].fuel = 748;
					actors[idx].ammo = 495;
					actors[idx].energy = 100;
				} else if (idx == 25) {
					actors[idx] = new Unit(this, 12, 660, 539, 3);
					actors[idx].fuel = 660;
					actors[idx].ammo = 539;
					actors[idx].energy = 100;
				} else if (idx == 26) {
					actors[idx] = new Unit(this, 8, 528, 539, 3);
					actors[idx].fuel = 528;
					actors[idx].ammo = 539;
					actors[idx].energy = 100;
				} else if (idx == 27) {
					actors[idx] = new Unit(this, 8, 726, 462, 3);
					actors[idx].fuel = 726;
					actors[idx].ammo = 462;
					actors[idx].energy = 100;
				} else if (idx == 28) {
					actors[idx] = new Unit(this, 8, 902, 264, 3);
					actors[idx].fuel = 902;
					actors[idx].ammo = 264;
					actors[idx].energy = 100;
				} else if (idx == 29) {
					actors[idx] = new Unit(this, 10, 594, 506, 3);
					actors[idx].fuel = 594;
					actors[idx].ammo = 506;
					actors[idx].energy = 100;
				} else if (idx == 30) {
					actors[idx] = new Unit(this, 10, 814, 594, 3);
					actors[idx].fuel = 814;
					actors[idx].ammo = 594;
					actors[idx].energy = 100;
				} else if (idx == 31) {
					actors[idx] = new Unit(this, 9, 660, 495, 3);
					actors[idx].fuel = 660;
					actors[idx].ammo = 495;
					actors[idx].energy = 100;
				} else if (idx == 32) {
					actors[idx] = new Unit(this, 9, 880, 605, 3);
					actors[idx].fuel = 880;
					actors[idx].ammo = 605;
					actors[idx].energy = 100;
				} else if (idx == 33) {
					actors[idx] = new Unit(this, 4, 616, 561, 3);
					actors[idx].fuel = 616;
					actors[idx].ammo = 561;
					actors[idx].energy = 100;
				} else if (idx == 34) {
					actors[idx] = new Unit(this, 4, 814, 638, 3);
					actors[idx].fuel = 814;
					actors[idx].ammo = 638;
					actors[idx].energy = 100;
				} else if (idx == 35) {
					// Types 14 appear only in level 6, at indexes 35 and 36.
					actors[idx] = new Unit(this, 14, 682, 440, 3);
					actors[idx].fuel = 682;
					actors[idx].ammo = 440;
					actors[idx].energy = 100;
				} else if (idx == 36) {
					actors[idx] = new Unit(this, 14, 836, 297, 3);
					actors[idx].fuel = 836;
					actors[idx].ammo = 297;
					actors[idx].energy = 100;
				} else if (idx == 37) {
					actors[idx] = new Unit(this, 11, 550, 506, 3);
					actors[idx].fuel = 550;
					actors[idx].ammo = 506;
					actors[idx].energy = 100;
				} else if (idx == 38) {
					actors[idx] = new Unit(this, 11, 616, 407, 3);
					actors[idx].fuel = 616;
					actors[idx].ammo = 407;
					actors[idx].energy = 100;
				} else if (idx == 39) {
					actors[idx] = new Unit(this, 13, 506, 440, 3);
					actors[idx].fuel = 506;
					actors[idx].ammo = 440;
					actors[idx].energy = 100;
				} else if (idx == 40) {
					actors[idx] = new Unit(this, 13, 836, 297, 3);
					actors[idx].fuel = 836;
					actors[idx].ammo = 297;
					actors[idx].energy = 100;
				}
			}
			// Chooses each sprite's starting animation as defense + unitType, with 0 as the second
			// argument. This needs actors[idx] to be set by the level branch above. In levels 2 to
			// 4 defense was just set to 0, so the index is unitType. In levels 1, 5 and 6 it adds
			// whatever defense the Unit constructor left.
			enemies[idx].setAnimation(actors[idx].defense + actors[idx].unitType, 0);
		}
		// Made after the unit loop, so these four sprites are separate from the per-unit enemies
		// and are not counted in actorCount.
		sprites = new Sprite[4];
		for (int idx = 0; idx < 4; idx++) {
			// They reuse the same animation and images as the unit sprites, so no further loading
			// happens here.
			sprites[idx] = new Sprite(altAnim, boatImages, 1);
		}
	}
}
