/*
 * Keeps per-unit battle state on an lcdui Canvas and tests the map tile under a unit against a
 * rule chosen by a terrain category. A unit's two coordinates in positions become a row and a
 * column of a tile grid whose odd rows are shifted by half a tile. The stored tile code minus one
 * is then checked against a value set picked by terrainFlag, and a match writes 1 into alive for
 * that unit. Nothing here ever writes 0, so alive keeps earlier flags until other code resets
 * them.
 */
import javax.microedition.lcdui.Canvas;

/**
 * As a Canvas that implements Runnable, an instance is a drawable screen that can also be given to
 * a Thread. Its public fields positions and alive are read and written by the same unit index, so
 * whoever fills them must keep their lengths in step.
 */
public final class BattleCanvas extends Canvas implements Runnable {

    public AnimationSet altAnim;

    public Sprite[] enemies;

    /**
     * One entry per unit. Element 0 is divided by 44 to get a column and element 1 by 11 to get a
     * row, so each inner array needs at least two values.
     */
    public int[][] positions;

    /**
     * Parallel to positions by unit index. updateBlocked only ever stores 1 here, so a failed
     * check leaves whatever value was already present.
     */
    public int[] alive;

    /**
     * Indexed as tiles[row][column], with row = y / 11 and the column taken from x / 44 (shifted
     * on odd rows). Codes are compared after subtracting one, so a stored 0 is the -1 case in
     * every rule below.
     */
    public int[][] tiles;

    // 按地形类型检查单位所在格子（奇数行向右偏移半格），符合条件时将 alive 标记为 1。
    private void updateBlocked(int direction, int terrainFlag) {
        // The switch picks one of four tile rules by terrainFlag, and flags not listed, such as 15
        // or any negative value, leave alive untouched. direction must be a valid index into both
        // positions and alive, and the computed row and column must lie inside tiles, or Java
        // throws ArrayIndexOutOfBoundsException.
        switch (terrainFlag) {
            case 0:
            case 1:
            case 2:
                // Row parity decides the column: an even row uses x / 44, while an odd row first
                // subtracts 22, half a tile. Example: x = 100, y = 22 gives row 2, column 2, and x
                // = 100, y = 33 gives row 3, column (100 - 22) / 44 = 1. Because Java division
                // truncates toward zero, an odd row with x below 22 still lands in column 0, e.g.
                // (10 - 22) / 44 = 0.
                if (positions[direction][1] / 11 % 2 == 0) {
                    // Accepted set for flags 0, 1 and 2: code minus one equal to -1, 10, 19
                    // through 36, 65 through 68, or 87. A stored 20 gives 19 and sets the flag,
                    // while a stored 38 gives 37 and leaves it.
                    if (tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == -1
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 10
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 19
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 20
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 21
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 22
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 23
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 24
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 25
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 26
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 27
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 28
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 29
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 30
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 31
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 32
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 33
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 34
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 35
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 36
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 65
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 66
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 67
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 68
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 87) {
                        alive[direction] = 1;
                    }
                } else if (tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == -1
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 10
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 19
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 20
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 21
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 22
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 23
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 24
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 25
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 26
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 27
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 28
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 29
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 30
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 31
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 32
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 33
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 34
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 35
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 36
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 65
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 66
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 67
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 68
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 87) {
                    // Same value list tested at the half-tile-shifted column of an odd row. The
                    // two lists must stay identical, or a unit would be judged differently on even
                    // and odd rows.
                    alive[direction] = 1;
                }

                // Each group returns instead of breaking. Without this, cases 0 to 2 would fall
                // through into the next group's test and could set alive by that group's list as
                // well.
                return;
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 12:
                if (positions[direction][1] / 11 % 2 == 0) {
                    // Flags 3, 5, 6, 7, 8 and 12 accept everything the first group does plus 85,
                    // which is the only difference between the lists. So a stored 86 sets the flag
                    // here but not for flags 0 to 2.
                    if (tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == -1
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 10
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 19
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 20
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 21
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 22
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 23
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 24
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 25
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 26
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 27
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 28
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 29
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 30
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 31
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 32
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 33
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 34
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 35
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 36
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 65
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 66
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 67
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 68
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 85
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == 87) {
                        alive[direction] = 1;
                    }
                } else if (tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == -1
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 10
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 19
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 20
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 21
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 22
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 23
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 24
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 25
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 26
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 27
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 28
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 29
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 30
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 31
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 32
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 33
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 34
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 35
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 36
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 65
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 66
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 67
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 68
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 85
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == 87) {
                    // Odd-row twin of the list above, including 85, read at the column computed
                    // from x minus 22.
                    alive[direction] = 1;
                }

                // Stops control from falling into the flags 4, 9 and 10 test below.
                return;
            case 4:
            case 9:
            case 10:
                // Flags 4, 9 and 10 use the strictest rule: only a stored 0, whose code minus one
                // is -1, passes. The test is inverted and returns early on any other code, so
                // control reaches the assignment below only on a match.
                if (positions[direction][1] / 11 % 2 == 0) {
                    if (tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 != -1) {
                        return;
                    }
                } else if (tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 != -1) {
                    return;
                }

                // Reached only when the chosen column, for either row parity, holds a stored 0.
                alive[direction] = 1;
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
                if (positions[direction][1] / 11 % 2 == 0) {
                    if (tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 == -1
                            || tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 != 10
                            && tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 != 23
                            && tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 != 24
                            && tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 != 25
                            && tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 != 26
                            && tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 != 27
                            && tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 != 28
                            && tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 != 29
                            && tiles[positions[direction][1] / 11][positions[direction][0] / 44] - 1 != 30) {
                        // Most codes reach this write under this rule: every code outside the nine
                        // excluded values.
                        alive[direction] = 1;
                    }
                } else if (tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 == -1
                        || tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 != 10
                        && tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 != 23
                        && tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 != 24
                        && tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 != 25
                        && tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 != 26
                        && tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 != 27
                        && tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 != 28
                        && tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 != 29
                        && tiles[positions[direction][1] / 11][(positions[direction][0] - 22) / 44] - 1 != 30) {
                    // Odd-row twin of the exclusion test at the shifted column. After it the
                    // switch ends, so any other outcome returns without touching alive.
                    alive[direction] = 1;
                }
        }

    }
}
