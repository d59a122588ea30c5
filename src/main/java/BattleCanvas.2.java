/*
 * Builds the battle screen's starting state for a level. loadLevel picks how many boxes the level
 * has and loads one shared animation set with its frame images. It then creates an Enemy for each
 * box from a fixed per-level table of arguments and map coordinates, and gives each box a visible
 * icon sprite. The view offset and cursor are placed relative to the first box, and four arrow
 * sprites are made from the same animation. The level, loader, altAnim and game fields must be set
 * before loadLevel runs, because every step reads them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Keeps the battle's boxes, sprites, view offset and cursor as public fields; loadLevel replaces
 * all of them for the current level.
 */
public final class BattleCanvas extends Canvas implements Runnable {

    /**
     * Owning game object; loadLevel reads per-unit levels through game.game.unitLevels, using
     * indices from 0 to 14 across the level tables.
     */
    public GameMain game;

    /**
     * Animation set shared by every icon and arrow sprite; loadLevel refills it from n1.ani, so
     * its imageCount and imageNames only describe that file after the call.
     */
    public AnimationSet altAnim;
    public AnimationSet arrow;

    /**
     * One sprite per box, paired by index with boxes, so icons[i] belongs to boxes[i]; its
     * animation index comes from that box's animOffset plus animBase.
     */
    public Sprite[] icons;
    /**
     * Four sprites built on altAnim and altImg at the end of loadLevel.
     */
    public Sprite[] arrows;

    /**
     * Boxes of the current level, rebuilt on every loadLevel call; entry 0 also anchors the
     * starting view and cursor.
     */
    public Enemy[] boxes;
    public Enemy attackHero;

    /**
     * Supplies file bytes and images; loadLevel uses it for n1.ani and for every frame image named
     * in that file.
     */
    public ResourceLoader loader;

    /** the x coordinate of cursor */
    public int cursorX;
    /** the y coordinate of cursor */
    public int cursorY;

    /**
     * Set per level by loadLevel and used there as the array length; a level number outside 1 to 6
     * leaves the previous value in place, which is 0 if no level has loaded yet.
     */
    public int aliveBoxes;
    /**
     * Copy of aliveBoxes taken when the level loads, so the starting count stays known if
     * aliveBoxes changes later.
     */
    public int totalBoxes;
    /**
     * View offset, derived from the first box: x sits 22 to the left of it and y equals its y.
     */
    public int viewX;
    public int viewY;

    /**
     * Reset to 0 at the start of each loadLevel.
     */
    public int frame;

    /**
     * Selects the box count and layout table in loadLevel (1 to 6); it must be set before
     * loadLevel is called.
     */
    public int level;
    /**
     * Frame images for altAnim, indexed like altAnim.imageNames.
     */
    public Image[] altImg;

    /** initialize level's data */
    public final void loadLevel()
    {

        frame = 0;
        // Box counts are 6, 10, 11, 10, 14 and 22 for levels 1 to 6. Each count matches the number
        // of entries in that level's table below. A larger count would leave the extra boxes at
        // the default placement, and a smaller one would never reach the last table entries.
        if(level == 1)
            aliveBoxes = 6;
        else
        if(level == 2)
            aliveBoxes = 10;// total number of boxes constructed
        else
        if(level == 3)
            aliveBoxes = 11;
        else
        if(level == 4)
            aliveBoxes = 10;
        else
        if(level == 5)
            aliveBoxes = 14;
        else
        if(level == 6)
            aliveBoxes = 22;
        totalBoxes = aliveBoxes;
        // Both arrays are sized by the count, so the loop below fills every slot.
        boxes = new Enemy[aliveBoxes];
        icons = new Sprite[aliveBoxes];//  sprite array for box
        // The animation must be loaded before its imageCount sizes the image array and drives the
        // image loop.
        altAnim.load(loader.readFile("n1.ani"));// for construct box
        altImg = new Image[altAnim.imageCount];
        for(int i = 0; i < altAnim.imageCount; i++)
            altImg[i] = loader.loadImage(altAnim.imageNames[i]);// load animation frames

        // layout for initial loading of each level
        for(int i = 0; i < aliveBoxes; i++)
        {
            // The default placement steps diagonally by 22 across and 11 down per index with unit
            // level 3; for example, i = 2 gives 902, 198. Every index of levels 1 to 6 is replaced
            // by the tables below, so this placement survives only for other level numbers.
            boxes[i] = new Enemy(this, i, 858 + i * 22, 176 + i * 11, 3);// default placement, replaced below per level
            // Applies to the default Enemy object only; a replacement built below is a new object
            // whose animOffset is whatever its constructor sets.
            boxes[i].animOffset = 0;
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
                    boxes[i] = new Enemy(this, 3, 792, 121, game.game.unitLevels[6]);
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
            // viewX is 264 and viewY is 242, and the cursor lands at 198, 176.
            viewX = boxes[0].x - 22;
            viewY = boxes[0].y;
            // The cursor starts 66 left and 66 up of the view, which is three grid columns of 22
            // and six grid rows of 11.
            cursorX = viewX - 66;
            cursorY = viewY - 66;
            // Each icon is built on the shared altAnim frames. setAnimation then selects the index
            // animOffset + animBase of the matching box, passing 0 as the second argument.
            icons[i] = new Sprite(altAnim, altImg, 0);
            icons[i].setAnimation(boxes[i].animOffset + boxes[i].animBase, 0);
            // All icons start visible.
            icons[i].visible = true;
        }

        // There are always exactly four arrows, whatever the box count. They share the icons'
        // animation and images, and no animation is chosen for them here.
        arrows = new Sprite[4];
        for(int i = 0; i < 4; i++)
            arrows[i] = new Sprite(altAnim, altImg, 0);

    }

}
