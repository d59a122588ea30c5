/**
 * Unit: one of the computer's units (BattleCanvas.actors). Positions are map pixels.
 */
public class Unit {
    /** per unit type 0-14, for both sides: min and max attack range and move reach, in steps of
     * max(|dx| / 22, |dy| / 11); a reach of 2 to 7 is the 13, 25, 41, 61, 89 or 117 cells of
     * BattleCanvas's reach table */
    public static final int[] MIN_RANGE = {1, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 1, 1};
    public static final int[] MAX_RANGE = {1, 1, 1, 1, 1, 1, 1, 4, 4, 1, 1, 4, 3, 1, 1};
    public static final int[] MOVE_AREA = {3, 3, 2, 5, 6, 4, 5, 2, 3, 7, 5, 4, 2, 5, 3};

    public int posX;
    public int posY;
    public int type;
    /** 1 to 3 */
    public int level;
    /** hit points, 0 to 100 */
    public int health;
    public int attackPower;
    public int defense;
    /** min and max attack range, and move reach */
    public int minRange;
    public int maxRange;
    public int moveArea;
    /** added to type to pick the sprite's animation */
    public int frameOffset;
    /** the cell the AI heads for */
    public int targetX;
    public int targetY;
    public int prevTargetX;
    public int prevTargetY;
    public int holdX;
    public int holdY;
    /** killed */
    public boolean dead;
    /** acted this turn */
    public boolean moveDone;
    public boolean moving;
    public boolean pendingMove;
    public boolean canAttack;
    public boolean targetFound;
    public boolean hasHealed;
    public boolean holdPosition;
    public boolean canHeal;

    public Unit(BattleCanvas c, int type, int x, int y, int level) {
        this.type = type;
        this.posX = x;
        this.posY = y;
        this.level = level;
        this.attackPower = 40 + 10 * level;
        this.defense = 10;
        this.minRange = MIN_RANGE[type];
        this.maxRange = MAX_RANGE[type];
        this.moveArea = MOVE_AREA[type];
        this.pendingMove = true;
    }
}
