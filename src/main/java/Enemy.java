/**
 * Enemy: one of the player's units (BattleCanvas.boxes). Positions are map pixels; the ranges and
 * the move area come from the tables in Unit, which serve both sides.
 */
public class Enemy {
    public int x;
    public int y;
    public int unitType;
    /** hit points, 0 to 100 */
    public int health;
    public int attackPower;
    public int defense;
    /** 1 to 3, the unit's level bought in the shop */
    public int stars;
    /** min and max attack range, in steps of max(|dx| / 22, |dy| / 11) */
    public int minRange;
    public int maxRange;
    /** move reach in the same steps, shown in the status panel */
    public int moveArea;
    /** added to unitType to pick the sprite's animation */
    public int frameOffset;
    public boolean dead;
    /** acted this turn */
    public boolean finished;
    public boolean canMove;
    public boolean hasMoved;
    public boolean canAttack;
    /** may cure (type 2 only) */
    public boolean canCure;

    public Enemy(BattleCanvas c, int type, int x, int y, int stars) {
        this.unitType = type;
        this.x = x;
        this.y = y;
        this.stars = stars;
        this.health = 100;
        this.defense = 10;
        // loadLevel first builds a stand-in of type i (up to 21 on level 6) and then replaces it,
        // so the per-type tables are read for the types 0-14 only
        if (type < 15) {
            // the shop's "Attack:+N" is added for each star above the first
            this.attackPower = 50 + c.game.game.unitAttacks[type] * (stars - 1);
            this.minRange = Unit.MIN_RANGE[type];
            this.maxRange = Unit.MAX_RANGE[type];
            this.moveArea = Unit.MOVE_AREA[type];
        }
        this.canMove = true;
        this.canCure = (type == 2);
    }
}
