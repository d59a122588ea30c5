/*
 * Expands a set of cell flags by fixed rules chosen by a level size, then uses the result to
 * update one box or one enemy. Before calling propagateCells, the caller fills alive and sets
 * boxIndex or enemyIndex; the method reads and writes those fields directly and returns nothing.
 * It only ever writes 1 into alive and never clears a cell, so calling it again can only add
 * cells. Cells 5, 7, 9 and 11 are the four base cells. Each adjacent pair of them feeds a group of
 * derived cells, and all four together end the current box's attack or deactivate the current
 * enemy.
 */
import javax.microedition.lcdui.Canvas;

public final class BattleCanvas extends Canvas implements Runnable {

    public Host host;
    public Unit[] units;
    /**
     * Used when mode is 1. The entry at boxIndex has attacking set while its base cells are
     * incomplete, unless it is dead, and cleared once all four base cells are set.
     */
    public Box[] boxes;
    /**
     * Used when mode is anything other than 1. The entry at enemyIndex has active cleared once all
     * four base cells are set; nothing else happens to it here.
     */
    public Enemy[] enemies;
    /**
     * Selects the Box that propagateCells updates in mode 1, so it must be a valid index into
     * boxes when that call is made.
     */
    public int boxIndex;
    /**
     * Cell flags indexed from 1; propagateCells never reads or writes index 0. A cell counts as
     * set only when it holds exactly 1, so any other value is treated as unset. The array needs at
     * least level entries, because each branch reaches index level minus 1 (60 for level 61). The
     * final check always reads index 11, so it needs at least 12 entries even for other levels.
     */
    public int[] alive;
    /**
     * Selects the Enemy that propagateCells deactivates when mode is not 1 and all four base cells
     * are set.
     */
    public int enemyIndex;

    // Sets the cell flags for the given level size (13, 25, 41 or 61), then updates
    // the current box (mode 1) or the current enemy once the four base cells are set.
    private void propagateCells(int level, int mode) {
        // Smallest layout. Each base cell copies into its neighbour (7 to 8, 5 to 6, 9 to 10, 11
        // to 12), and each adjacent pair of base cells raises one of the centre cells 1 to 4. For
        // example, with only 7 and 11 set on entry, the branch ends with 8, 12 and 1 also set.
        if (level == 13) {
            if (this.alive[7] == 1) {
                this.alive[8] = 1;
            }
            if (this.alive[5] == 1) {
                this.alive[6] = 1;
            }
            if (this.alive[9] == 1) {
                this.alive[10] = 1;
            }
            if (this.alive[11] == 1) {
                this.alive[12] = 1;
            }
            // The pair rules read only base cells, which this branch never writes, so their order
            // relative to the copies above does not change the result.
            if ((this.alive[7] == 1) && (this.alive[11] == 1)) {
                this.alive[1] = 1;
            }
            if ((this.alive[9] == 1) && (this.alive[5] == 1)) {
                this.alive[2] = 1;
            }
            if ((this.alive[7] == 1) && (this.alive[5] == 1)) {
                this.alive[4] = 1;
            }
            if ((this.alive[11] == 1) && (this.alive[9] == 1)) {
                this.alive[3] = 1;
            }
        }
        else if (level == 25) {
            // In the 25 layout each base cell also reaches a second, outer arm cell: 7 gives 8 and
            // 22, 5 gives 6 and 21, 9 gives 10 and 23, and 11 gives 12 and 24.
            if (this.alive[7] == 1) {
                this.alive[8] = 1;
                this.alive[22] = 1;
            }
            if (this.alive[5] == 1) {
                this.alive[6] = 1;
                this.alive[21] = 1;
            }
            if (this.alive[9] == 1) {
                this.alive[10] = 1;
                this.alive[23] = 1;
            }
            if (this.alive[11] == 1) {
                this.alive[12] = 1;
                this.alive[24] = 1;
            }
            // Raises the outer arm cell from the copy alone. A cell 8 set by the caller or by an
            // earlier call therefore still reaches 22 when 7 is unset.
            if (this.alive[8] == 1) {
                this.alive[22] = 1;
            }
            if (this.alive[6] == 1) {
                this.alive[21] = 1;
            }
            if (this.alive[10] == 1) {
                this.alive[23] = 1;
            }
            if (this.alive[12] == 1) {
                this.alive[24] = 1;
            }
            // Each adjacent base pair raises its centre cell together with the two side cells
            // between that centre and the pair. For example, 5 and 9 give 2, 15 and 16, and 11 and
            // 7 give 13, 1 and 14.
            if ((this.alive[5] == 1) && (this.alive[9] == 1)) {
                this.alive[2] = 1;

                this.alive[15] = 1;
                this.alive[16] = 1;
            }
            if ((this.alive[11] == 1) && (this.alive[7] == 1)) {
                this.alive[13] = 1;
                this.alive[1] = 1;

                this.alive[14] = 1;
            }
            // 5 and 7 give centre 4 with side cells 19 and 20; the next rule does the same for 11
            // and 9, giving 3, 17 and 18.
            if ((this.alive[5] == 1) && (this.alive[7] == 1)) {
                this.alive[4] = 1;

                this.alive[19] = 1;
                this.alive[20] = 1;
            }
            if ((this.alive[11] == 1) && (this.alive[9] == 1)) {
                this.alive[3] = 1;

                this.alive[17] = 1;
                this.alive[18] = 1;
            }
            // From here each rule pairs a centre cell with one base cell, filling only that side.
            // So a centre set before the call without both its base cells still raises one side:
            // with 1 and 7 set and 11 and 12 unset, the pass gives 14 but not 13.
            if ((this.alive[1] == 1) && (this.alive[7] == 1)) {
                this.alive[14] = 1;
            }
            if ((this.alive[1] == 1) && (this.alive[11] == 1)) {
                this.alive[13] = 1;
            }
            if ((this.alive[2] == 1) && (this.alive[9] == 1)) {
                this.alive[15] = 1;
            }
            if ((this.alive[2] == 1) && (this.alive[5] == 1)) {
                this.alive[16] = 1;
            }
            if ((this.alive[3] == 1) && (this.alive[11] == 1)) {
                this.alive[17] = 1;
            }
            if ((this.alive[3] == 1) && (this.alive[9] == 1)) {
                this.alive[18] = 1;
            }
            if ((this.alive[4] == 1) && (this.alive[5] == 1)) {
                this.alive[20] = 1;
            }
            if ((this.alive[4] == 1) && (this.alive[7] == 1)) {
                this.alive[19] = 1;
            }
            // The same side cells again, now reached from the copies 8, 12, 6 and 10 paired with a
            // centre. Those copies can be set without their base cell by the caller or an earlier
            // call.
            if ((this.alive[8] == 1) && (this.alive[1] == 1)) {
                this.alive[14] = 1;
            }
            if ((this.alive[12] == 1) && (this.alive[1] == 1)) {
                this.alive[13] = 1;
            }
            if ((this.alive[2] == 1) && (this.alive[6] == 1)) {
                this.alive[16] = 1;
            }
            if ((this.alive[2] == 1) && (this.alive[6] == 1)) {
                this.alive[16] = 1;
            }
            if ((this.alive[2] == 1) && (this.alive[10] == 1)) {
                this.alive[15] = 1;
            }
            if ((this.alive[8] == 1) && (this.alive[4] == 1)) {
                this.alive[19] = 1;
            }
            if ((this.alive[6] == 1) && (this.alive[4] == 1)) {
                this.alive[20] = 1;
            }
            if ((this.alive[3] == 1) && (this.alive[10] == 1)) {
                this.alive[18] = 1;
            }
            if ((this.alive[3] == 1) && (this.alive[12] == 1)) {
                this.alive[17] = 1;
            }
        }
        else if (level == 41) {
            // In the 41 layout a base cell or its copy raises both arm cells on that side. For
            // example, 8 alone, with 7 unset, is enough to set 22 and 34.
            if ((this.alive[7] == 1) || (this.alive[8] == 1)) {
                this.alive[22] = 1;

                this.alive[34] = 1;
            }
            if ((this.alive[5] == 1) || (this.alive[6] == 1)) {
                this.alive[21] = 1;

                this.alive[33] = 1;
            }
            if ((this.alive[9] == 1) || (this.alive[10] == 1)) {
                this.alive[23] = 1;

                this.alive[35] = 1;
            }
            if ((this.alive[11] == 1) || (this.alive[12] == 1)) {
                this.alive[24] = 1;

                this.alive[36] = 1;
            }
            // Arm chain 22 to 34, 21 to 33, 23 to 35 and 24 to 36. This covers an inner arm cell
            // left set by an earlier call when neither the base nor the copy is set.
            if (this.alive[22] == 1) {
                this.alive[34] = 1;
            }
            if (this.alive[21] == 1) {
                this.alive[33] = 1;
            }
            if (this.alive[23] == 1) {
                this.alive[35] = 1;
            }
            if (this.alive[24] == 1) {
                this.alive[36] = 1;
            }
            // Each adjacent base pair fills its whole group: the centre, two inner side cells, two
            // outer side cells and one far cell. For 7 and 11 that is 1, 13, 14, 25, 26 and the
            // far cell 37.
            if ((this.alive[7] == 1) && (this.alive[11] == 1)) {
                this.alive[1] = 1;

                this.alive[13] = 1;
                this.alive[14] = 1;

                this.alive[26] = 1;
                this.alive[25] = 1;

                this.alive[37] = 1;
            }
            // 9 and 5 fill the group of centre 2: inner 15 and 16, outer 27 and 28, and far cell
            // 38.
            if ((this.alive[9] == 1) && (this.alive[5] == 1)) {
                this.alive[2] = 1;

                this.alive[15] = 1;
                this.alive[16] = 1;

                this.alive[27] = 1;
                this.alive[28] = 1;

                this.alive[38] = 1;
            }
            // Group of centre 4: inner 19 and 20, outer 31 and 32, and far cell 40; the next rule
            // does the same for centre 3 with 17, 18, 29, 30 and 39.
            if ((this.alive[7] == 1) && (this.alive[5] == 1)) {
                this.alive[4] = 1;

                this.alive[19] = 1;
                this.alive[20] = 1;

                this.alive[31] = 1;
                this.alive[40] = 1;
                this.alive[32] = 1;
            }
            if ((this.alive[11] == 1) && (this.alive[9] == 1)) {
                this.alive[3] = 1;

                this.alive[17] = 1;
                this.alive[18] = 1;

                this.alive[29] = 1;
                this.alive[39] = 1;
                this.alive[30] = 1;
            }
            // A centre with one base cell fills only that side's inner and outer cells; for
            // example, 1 and 7 give 14 and 26.
            if ((this.alive[1] == 1) && (this.alive[7] == 1)) {
                this.alive[14] = 1;
                this.alive[26] = 1;
            }
            if ((this.alive[1] == 1) && (this.alive[11] == 1)) {
                this.alive[13] = 1;
                this.alive[25] = 1;
            }
            if ((this.alive[2] == 1) && (this.alive[5] == 1)) {
                this.alive[16] = 1;
                this.alive[28] = 1;
            }
            if ((this.alive[2] == 1) && (this.alive[9] == 1)) {
                this.alive[15] = 1;
                this.alive[27] = 1;
            }
            if ((this.alive[3] == 1) && (this.alive[11] == 1)) {
                this.alive[17] = 1;
                this.alive[29] = 1;
            }
            if ((this.alive[3] == 1) && (this.alive[9] == 1)) {
                this.alive[18] = 1;
                this.alive[30] = 1;
            }
            if ((this.alive[4] == 1) && (this.alive[7] == 1)) {
                this.alive[31] = 1;
                this.alive[19] = 1;
            }
            if ((this.alive[5] == 1) && (this.alive[4] == 1)) {
                this.alive[20] = 1;
                this.alive[32] = 1;
            }
            // Rules from here also build on cells raised earlier in this same call. This is a
            // single top-to-bottom pass, so a rule sees only the writes made above it.
            if ((this.alive[8] == 1) && (this.alive[19] == 1)) {
                this.alive[31] = 1;
            }
            if ((this.alive[14] == 1) && (this.alive[8] == 1)) {
                this.alive[26] = 1;
            }
            if ((this.alive[7] == 1) && (this.alive[4] == 1) && (this.alive[20] == 1)) {
                this.alive[40] = 1;
            }
            // Three set cells can raise a copy: 7 with both of its neighbouring centres, 4 and 1,
            // gives 8. The rule at the top of this branch that turns 8 into 22 and 34 has already
            // run, so those two follow from this only on a later call.
            if ((this.alive[7] == 1) && (this.alive[4] == 1) && (this.alive[1] == 1)) {
                this.alive[8] = 1;
            }
            // A far cell such as 37 needs the centre, one base cell and the inner side cell
            // between them.
            if ((this.alive[7] == 1) && (this.alive[13] == 1) && (this.alive[1] == 1)) {
                this.alive[37] = 1;
            }
            // A copy paired with an inner side cell reaches the outer cell beyond it: 10 and 15
            // give 27, and 10 and 18 give 30.
            if ((this.alive[10] == 1) && (this.alive[15] == 1)) {
                this.alive[27] = 1;
            }
            if ((this.alive[10] == 1) && (this.alive[18] == 1)) {
                this.alive[30] = 1;
            }
            if ((this.alive[2] == 1) && (this.alive[9] == 1) && (this.alive[16] == 1)) {
                this.alive[38] = 1;
            }
            // Same pattern as 7, 4 and 1 giving 8: base 9 with both neighbouring centres, 2 and 3,
            // raises its copy 10.
            if ((this.alive[2] == 1) && (this.alive[9] == 1) && (this.alive[3] == 1)) {
                this.alive[10] = 1;
            }
            if ((this.alive[17] == 1) && (this.alive[12] == 1)) {
                this.alive[29] = 1;
            }
            if ((this.alive[13] == 1) && (this.alive[12] == 1)) {
                this.alive[25] = 1;
            }
            if ((this.alive[18] == 1) && (this.alive[3] == 1) && (this.alive[11] == 1)) {
                this.alive[39] = 1;
            }
            if ((this.alive[1] == 1) && (this.alive[3] == 1) && (this.alive[11] == 1)) {
                this.alive[12] = 1;
            }
            if ((this.alive[1] == 1) && (this.alive[14] == 1) && (this.alive[11] == 1)) {
                this.alive[37] = 1;
            }
            if ((this.alive[20] == 1) && (this.alive[6] == 1)) {
                this.alive[32] = 1;
            }
            if ((this.alive[16] == 1) && (this.alive[6] == 1)) {
                this.alive[28] = 1;
            }
            if ((this.alive[19] == 1) && (this.alive[4] == 1) && (this.alive[5] == 1)) {
                this.alive[40] = 1;
            }
            if ((this.alive[2] == 1) && (this.alive[4] == 1) && (this.alive[5] == 1)) {
                this.alive[6] = 1;
            }
            if ((this.alive[2] == 1) && (this.alive[15] == 1) && (this.alive[5] == 1)) {
                this.alive[38] = 1;
            }
            if ((this.alive[14] == 1) && (this.alive[22] == 1)) {
                this.alive[26] = 1;
            }
            if ((this.alive[14] == 1) && (this.alive[13] == 1)) {
                this.alive[37] = 1;
            }
            if ((this.alive[24] == 1) && (this.alive[13] == 1)) {
                this.alive[25] = 1;
            }
            // A centre with a copy raises the inner and outer side cells together. This mirrors
            // the rule above in which 1 and 11 give 13 and 25.
            if ((this.alive[12] == 1) && (this.alive[1] == 1)) {
                this.alive[25] = 1;

                this.alive[13] = 1;
            }
            if ((this.alive[8] == 1) && (this.alive[1] == 1)) {
                this.alive[14] = 1;

                this.alive[26] = 1;
            }
            if ((this.alive[7] == 1) && (this.alive[19] == 1)) {
                this.alive[31] = 1;
            }
            if ((this.alive[17] == 1) && (this.alive[11] == 1)) {
                this.alive[29] = 1;
            }
            // Both base cells of the top group plus the inner side cell 19 of a neighbouring group
            // raise the copy: 7, 11 and 19 give 8.
            if ((this.alive[7] == 1) && (this.alive[11] == 1) && (this.alive[19] == 1)) {
                this.alive[8] = 1;
            }
            if ((this.alive[7] == 1) && (this.alive[11] == 1) && (this.alive[17] == 1)) {
                this.alive[12] = 1;
            }
            // Inner arm cells (21 to 24) pair with inner side cells to reach the outer side cell;
            // for example, 16 and 21 give 28.
            if ((this.alive[16] == 1) && (this.alive[21] == 1)) {
                this.alive[28] = 1;
            }
            if ((this.alive[16] == 1) && (this.alive[15] == 1)) {
                this.alive[38] = 1;
            }
            if ((this.alive[23] == 1) && (this.alive[15] == 1)) {
                this.alive[27] = 1;
            }
            if ((this.alive[10] == 1) && (this.alive[2] == 1)) {
                this.alive[27] = 1;

                this.alive[15] = 1;
            }
            if ((this.alive[6] == 1) && (this.alive[2] == 1)) {
                this.alive[16] = 1;

                this.alive[28] = 1;
            }
            if ((this.alive[20] == 1) && (this.alive[5] == 1)) {
                this.alive[32] = 1;
            }
            if ((this.alive[20] == 1) && (this.alive[5] == 1)) {
                this.alive[32] = 1;
            }
            if ((this.alive[9] == 1) && (this.alive[18] == 1)) {
                this.alive[30] = 1;
            }
            if ((this.alive[9] == 1) && (this.alive[18] == 1) && (this.alive[5] == 1)) {
                this.alive[10] = 1;
            }
            if ((this.alive[9] == 1) && (this.alive[20] == 1) && (this.alive[5] == 1)) {
                this.alive[6] = 1;
            }
            if ((this.alive[23] == 1) && (this.alive[18] == 1)) {
                this.alive[30] = 1;
            }
            if ((this.alive[17] == 1) && (this.alive[18] == 1)) {
                this.alive[39] = 1;
            }
            if ((this.alive[17] == 1) && (this.alive[24] == 1)) {
                this.alive[29] = 1;
            }
            if ((this.alive[3] == 1) && (this.alive[12] == 1)) {
                this.alive[29] = 1;

                this.alive[17] = 1;
            }
            if ((this.alive[3] == 1) && (this.alive[10] == 1)) {
                this.alive[18] = 1;

                this.alive[30] = 1;
            }
            // 13, 11 and 9 give 12, the copy of 11, from 11, its other neighbouring base and an
            // inner cell of the top group.
            if ((this.alive[13] == 1) && (this.alive[11] == 1) && (this.alive[9] == 1)) {
                this.alive[12] = 1;
            }
            if ((this.alive[15] == 1) && (this.alive[11] == 1) && (this.alive[9] == 1)) {
                this.alive[10] = 1;
            }
            // Two inner cells of one group, 20 and 19, raise that group's far cell 40, while 20
            // with arm cell 21 raises outer cell 32.
            if ((this.alive[20] == 1) && (this.alive[21] == 1)) {
                this.alive[32] = 1;
            }
            if ((this.alive[20] == 1) && (this.alive[19] == 1)) {
                this.alive[40] = 1;
            }
            if ((this.alive[22] == 1) && (this.alive[19] == 1)) {
                this.alive[31] = 1;
            }
            if ((this.alive[8] == 1) && (this.alive[4] == 1)) {
                this.alive[31] = 1;

                this.alive[19] = 1;
            }
            if ((this.alive[6] == 1) && (this.alive[4] == 1)) {
                this.alive[20] = 1;

                this.alive[32] = 1;
            }
            // The last rules of the 41 layout raise copies 8 and 6 from both base cells of one
            // group plus an inner cell. Every rule that turns these copies into arm or outer cells
            // ran earlier, so those effects appear only on a later call.
            if ((this.alive[14] == 1) && (this.alive[7] == 1) && (this.alive[5] == 1)) {
                this.alive[8] = 1;
            }
            if ((this.alive[16] == 1) && (this.alive[7] == 1) && (this.alive[5] == 1)) {
                this.alive[6] = 1;
            }
        } else if (level == 61) {
            // In the 61 layout, any one of a base cell, its copy or its two arm cells raises the
            // last arm cells on that side: any of 7, 8, 22 or 34 gives 34 and 58. Cells 22, 21, 23
            // and 24 are not raised by these four rules.
            if ((this.alive[7] == 1) || (this.alive[8] == 1) || (this.alive[22] == 1) || (this.alive[34] == 1)) {
                this.alive[58] = 1;
                this.alive[34] = 1;
            }
            if ((this.alive[5] == 1) || (this.alive[6] == 1) || (this.alive[21] == 1) || (this.alive[33] == 1)) {
                this.alive[57] = 1;
                this.alive[33] = 1;
            }
            if ((this.alive[9] == 1) || (this.alive[10] == 1) || (this.alive[23] == 1) || (this.alive[35] == 1)) {
                this.alive[59] = 1;
                this.alive[35] = 1;
            }
            if ((this.alive[11] == 1) || (this.alive[12] == 1) || (this.alive[24] == 1) || (this.alive[36] == 1)) {
                this.alive[60] = 1;
                this.alive[36] = 1;
            }
            // Each adjacent base pair raises eight cells of its group: the centre, the far cell
            // and six side cells. For 11 and 7 these are 1, 37, 25, 26 and 41 to 44. The inner
            // side cells 13 to 20 are not raised by this step and need the later rules.
            if ((this.alive[11] == 1) && (this.alive[7] == 1)) {
                this.alive[1] = 1;
                this.alive[37] = 1;
                this.alive[25] = 1;
                this.alive[26] = 1;
                this.alive[41] = 1;
                this.alive[43] = 1;
                this.alive[42] = 1;
                this.alive[44] = 1;
            }
            if ((this.alive[9] == 1) && (this.alive[5] == 1)) {
                this.alive[2] = 1;
                this.alive[38] = 1;
                this.alive[27] = 1;
                this.alive[28] = 1;
                this.alive[45] = 1;
                this.alive[46] = 1;
                this.alive[47] = 1;
                this.alive[48] = 1;
            }
            if ((this.alive[7] == 1) && (this.alive[5] == 1)) {
                this.alive[4] = 1;
                this.alive[40] = 1;
                this.alive[31] = 1;
                this.alive[32] = 1;
                this.alive[53] = 1;
                this.alive[54] = 1;
                this.alive[55] = 1;
                this.alive[56] = 1;
            }
            if ((this.alive[9] == 1) && (this.alive[11] == 1)) {
                this.alive[3] = 1;
                this.alive[39] = 1;
                this.alive[29] = 1;
                this.alive[30] = 1;
                this.alive[49] = 1;
                this.alive[50] = 1;
                this.alive[51] = 1;
                this.alive[52] = 1;
            }
            // A centre with one base cell fills two side cells on that side; for example, 1 and 7
            // give 42 and 26.
            if ((this.alive[1] == 1) && (this.alive[7] == 1)) {
                this.alive[42] = 1;
                this.alive[26] = 1;
            }
            if ((this.alive[1] == 1) && (this.alive[11] == 1)) {
                this.alive[41] = 1;
                this.alive[25] = 1;
            }
            if ((this.alive[2] == 1) && (this.alive[9] == 1)) {
                this.alive[27] = 1;
                this.alive[45] = 1;
            }
            if ((this.alive[2] == 1) && (this.alive[5] == 1)) {
                this.alive[28] = 1;
                this.alive[46] = 1;
            }
            if ((this.alive[3] == 1) && (this.alive[11] == 1)) {
                this.alive[29] = 1;
                this.alive[49] = 1;
            }
            if ((this.alive[3] == 1) && (this.alive[9] == 1)) {
                this.alive[30] = 1;
                this.alive[50] = 1;
            }
            if ((this.alive[5] == 1) && (this.alive[4] == 1)) {
                this.alive[32] = 1;
                this.alive[54] = 1;
            }
            if ((this.alive[4] == 1) && (this.alive[7] == 1)) {
                this.alive[31] = 1;
                this.alive[53] = 1;
            }
            // Arm cell 22 pairs with outer side cells to reach the next cell out: 22 and 31 give
            // 53, and 22 and 26 give 42.
            if ((this.alive[22] == 1) && (this.alive[31] == 1)) {
                this.alive[53] = 1;
            }
            if ((this.alive[22] == 1) && (this.alive[26] == 1)) {
                this.alive[42] = 1;
            }
            if ((this.alive[14] == 1) && (this.alive[8] == 1)) {
                this.alive[42] = 1;

                this.alive[26] = 1;
            }
            if ((this.alive[19] == 1) && (this.alive[8] == 1)) {
                this.alive[31] = 1;
                this.alive[53] = 1;
            }
            // The three- and four-cell rules from here chain outwards from the centres; as in the
            // other layouts, each reads only what was set before it in this pass.
            if ((this.alive[13] == 1) && (this.alive[1] == 1) && (this.alive[7] == 1)) {
                this.alive[37] = 1;
                this.alive[44] = 1;
            }
            // 4, 1 and 7 give copy 8 and arm cell 22. Rules above that read 8 or 22, starting with
            // the first one in this branch, use them only on a later call.
            if ((this.alive[4] == 1) && (this.alive[1] == 1) && (this.alive[7] == 1)) {
                this.alive[8] = 1;
                this.alive[22] = 1;
            }
            if ((this.alive[4] == 1) && (this.alive[20] == 1) && (this.alive[7] == 1)) {
                this.alive[55] = 1;
                this.alive[40] = 1;
            }
            if ((this.alive[8] == 1) && (this.alive[19] == 1) && (this.alive[40] == 1)) {
                this.alive[55] = 1;
            }
            if ((this.alive[8] == 1) && (this.alive[19] == 1) && (this.alive[14] == 1)) {
                this.alive[22] = 1;
            }
            if ((this.alive[8] == 1) && (this.alive[37] == 1) && (this.alive[14] == 1)) {
                this.alive[44] = 1;
            }
            // Copy 10 with inner cell 15 fills outer pair 27 and 45; with inner cell 18 it fills
            // 30 and 50.
            if ((this.alive[10] == 1) && (this.alive[15] == 1)) {
                this.alive[27] = 1;
                this.alive[45] = 1;
            }
            if ((this.alive[18] == 1) && (this.alive[10] == 1)) {
                this.alive[30] = 1;
                this.alive[50] = 1;
            }
            if ((this.alive[30] == 1) && (this.alive[23] == 1)) {
                this.alive[50] = 1;
            }
            if ((this.alive[27] == 1) && (this.alive[23] == 1)) {
                this.alive[45] = 1;
            }
            if ((this.alive[39] == 1) && (this.alive[18] == 1) && (this.alive[10] == 1)) {
                this.alive[52] = 1;
            }
            if ((this.alive[15] == 1) && (this.alive[18] == 1) && (this.alive[10] == 1)) {
                this.alive[23] = 1;
            }
            if ((this.alive[15] == 1) && (this.alive[38] == 1) && (this.alive[10] == 1)) {
                this.alive[47] = 1;
            }
            if ((this.alive[9] == 1) && (this.alive[2] == 1) && (this.alive[16] == 1)) {
                this.alive[47] = 1;
                this.alive[38] = 1;
            }
            if ((this.alive[9] == 1) && (this.alive[2] == 1) && (this.alive[3] == 1)) {
                this.alive[10] = 1;

                this.alive[23] = 1;
            }
            if ((this.alive[9] == 1) && (this.alive[17] == 1) && (this.alive[3] == 1)) {
                this.alive[39] = 1;

                this.alive[52] = 1;
            }
            // Four-cell rules extend the three-cell rules by one more cell; for example, 9, 17, 3
            // and 29 together give 51.
            if ((this.alive[9] == 1) && (this.alive[17] == 1) && (this.alive[3] == 1) && (this.alive[29] == 1)) {
                this.alive[51] = 1;
            }
            if ((this.alive[9] == 1) && (this.alive[17] == 1) && (this.alive[3] == 1) && (this.alive[2] == 1)) {
                this.alive[18] = 1;
            }
            if ((this.alive[16] == 1) && (this.alive[9] == 1) && (this.alive[3] == 1) && (this.alive[2] == 1)) {
                this.alive[15] = 1;
            }
            if ((this.alive[16] == 1) && (this.alive[9] == 1) && (this.alive[28] == 1) && (this.alive[2] == 1)) {
                this.alive[48] = 1;
            }
            // 1, 7, 13 and 25 give 43. Adding centre 4 instead of 25 gives inner cell 14.
            if ((this.alive[1] == 1) && (this.alive[7] == 1) && (this.alive[13] == 1) && (this.alive[25] == 1)) {
                this.alive[43] = 1;
            }
            if ((this.alive[1] == 1) && (this.alive[7] == 1) && (this.alive[13] == 1) && (this.alive[4] == 1)) {
                this.alive[14] = 1;
            }
            if ((this.alive[1] == 1) && (this.alive[7] == 1) && (this.alive[20] == 1) && (this.alive[4] == 1)) {
                this.alive[19] = 1;
            }
            if ((this.alive[32] == 1) && (this.alive[7] == 1) && (this.alive[20] == 1) && (this.alive[4] == 1)) {
                this.alive[56] = 1;
            }
            // Outer side cells pair with arm cell 24: 25 and 24 give 41, and 29 and 24 give 49.
            if ((this.alive[25] == 1) && (this.alive[24] == 1)) {
                this.alive[41] = 1;
            }
            if ((this.alive[29] == 1) && (this.alive[24] == 1)) {
                this.alive[49] = 1;
            }
            if ((this.alive[17] == 1) && (this.alive[12] == 1)) {
                this.alive[49] = 1;

                this.alive[29] = 1;
            }
            if ((this.alive[13] == 1) && (this.alive[12] == 1)) {
                this.alive[25] = 1;

                this.alive[41] = 1;
            }
            if ((this.alive[18] == 1) && (this.alive[3] == 1) && (this.alive[11] == 1)) {
                this.alive[39] = 1;

                this.alive[51] = 1;
            }
            if ((this.alive[11] == 1) && (this.alive[3] == 1) && (this.alive[1] == 1)) {
                this.alive[12] = 1;

                this.alive[24] = 1;
            }
            if ((this.alive[11] == 1) && (this.alive[14] == 1) && (this.alive[1] == 1)) {
                this.alive[37] = 1;

                this.alive[43] = 1;
            }
            if ((this.alive[12] == 1) && (this.alive[13] == 1) && (this.alive[37] == 1)) {
                this.alive[43] = 1;
            }
            if ((this.alive[12] == 1) && (this.alive[13] == 1) && (this.alive[17] == 1)) {
                this.alive[24] = 1;
            }
            if ((this.alive[12] == 1) && (this.alive[39] == 1) && (this.alive[17] == 1)) {
                this.alive[51] = 1;
            }
            if ((this.alive[11] == 1) && (this.alive[1] == 1) && (this.alive[14] == 1) && (this.alive[26] == 1)) {
                this.alive[44] = 1;
            }
            if ((this.alive[11] == 1) && (this.alive[1] == 1) && (this.alive[14] == 1) && (this.alive[3] == 1)) {
                this.alive[13] = 1;
            }
            if ((this.alive[11] == 1) && (this.alive[1] == 1) && (this.alive[18] == 1) && (this.alive[3] == 1)) {
                this.alive[17] = 1;
            }
            if ((this.alive[11] == 1) && (this.alive[30] == 1) && (this.alive[18] == 1) && (this.alive[3] == 1)) {
                this.alive[52] = 1;
            }
            // Arm cell 21 with outer side cell 28 gives 46, and with 32 gives 54.
            if ((this.alive[21] == 1) && (this.alive[28] == 1)) {
                this.alive[46] = 1;
            }
            if ((this.alive[21] == 1) && (this.alive[32] == 1)) {
                this.alive[54] = 1;
            }
            if ((this.alive[20] == 1) && (this.alive[6] == 1)) {
                this.alive[54] = 1;

                this.alive[32] = 1;
            }
            if ((this.alive[16] == 1) && (this.alive[6] == 1)) {
                this.alive[28] = 1;
                this.alive[46] = 1;
            }
            if ((this.alive[5] == 1) && (this.alive[4] == 1) && (this.alive[19] == 1)) {
                this.alive[40] = 1;
                this.alive[56] = 1;
            }
            if ((this.alive[5] == 1) && (this.alive[4] == 1) && (this.alive[2] == 1)) {
                this.alive[6] = 1;

                this.alive[21] = 1;
            }
            if ((this.alive[5] == 1) && (this.alive[15] == 1) && (this.alive[2] == 1)) {
                this.alive[38] = 1;
                this.alive[48] = 1;
            }
            if ((this.alive[38] == 1) && (this.alive[16] == 1) && (this.alive[6] == 1)) {
                this.alive[48] = 1;
            }
            if ((this.alive[20] == 1) && (this.alive[16] == 1) && (this.alive[6] == 1)) {
                this.alive[21] = 1;
            }
            if ((this.alive[20] == 1) && (this.alive[40] == 1) && (this.alive[6] == 1)) {
                this.alive[56] = 1;
            }
            if ((this.alive[5] == 1) && (this.alive[4] == 1) && (this.alive[19] == 1) && (this.alive[31] == 1)) {
                this.alive[55] = 1;
            }
            if ((this.alive[5] == 1) && (this.alive[4] == 1) && (this.alive[19] == 1) && (this.alive[2] == 1)) {
                this.alive[20] = 1;
            }
            if ((this.alive[5] == 1) && (this.alive[4] == 1) && (this.alive[15] == 1) && (this.alive[2] == 1)) {
                this.alive[16] = 1;
            }
            if ((this.alive[5] == 1) && (this.alive[27] == 1) && (this.alive[15] == 1) && (this.alive[2] == 1)) {
                this.alive[47] = 1;
            }
            if ((this.alive[22] == 1) && (this.alive[14] == 1)) {
                this.alive[42] = 1;

                this.alive[26] = 1;
            }
            if ((this.alive[13] == 1) && (this.alive[14] == 1)) {
                this.alive[37] = 1;
            }
            if ((this.alive[13] == 1) && (this.alive[24] == 1)) {
                this.alive[25] = 1;

                this.alive[41] = 1;
            }
            if ((this.alive[12] == 1) && (this.alive[29] == 1)) {
                this.alive[49] = 1;
            }
            if ((this.alive[1] == 1) && (this.alive[12] == 1)) {
                this.alive[25] = 1;

                this.alive[41] = 1;
            }
            if ((this.alive[1] == 1) && (this.alive[8] == 1)) {
                this.alive[26] = 1;

                this.alive[42] = 1;
            }
            if ((this.alive[31] == 1) && (this.alive[8] == 1)) {
                this.alive[53] = 1;
            }
            if ((this.alive[7] == 1) && (this.alive[19] == 1)) {
                this.alive[53] = 1;

                this.alive[31] = 1;
            }
            if ((this.alive[11] == 1) && (this.alive[17] == 1)) {
                this.alive[29] = 1;

                this.alive[49] = 1;
            }
            // Arm cells 34 and 36, raised by the first rules of this branch, now pair with outer
            // side cells: 26 and 34 give 42, and further down 25 and 36 give 41.
            if ((this.alive[26] == 1) && (this.alive[34] == 1)) {
                this.alive[42] = 1;
            }
            if ((this.alive[26] == 1) && (this.alive[37] == 1)) {
                this.alive[44] = 1;
            }
            if ((this.alive[25] == 1) && (this.alive[37] == 1)) {
                this.alive[43] = 1;
            }
            if ((this.alive[25] == 1) && (this.alive[36] == 1)) {
                this.alive[41] = 1;
            }
            if ((this.alive[1] == 1) && (this.alive[8] == 1) && (this.alive[31] == 1)) {
                this.alive[22] = 1;
            }
            // 1, 8 and 12 together raise the top group's inner and far cells in one step: 13, 14,
            // 37, 43 and 44.
            if ((this.alive[1] == 1) && (this.alive[8] == 1) && (this.alive[12] == 1)) {
                this.alive[13] = 1;

                this.alive[14] = 1;
                this.alive[37] = 1;
                this.alive[43] = 1;
                this.alive[44] = 1;
            }
            if ((this.alive[1] == 1) && (this.alive[12] == 1) && (this.alive[29] == 1)) {
                this.alive[24] = 1;
            }
            if ((this.alive[17] == 1) && (this.alive[11] == 1) && (this.alive[7] == 1)) {
                this.alive[24] = 1;

                this.alive[12] = 1;
                this.alive[13] = 1;
            }
            if ((this.alive[19] == 1) && (this.alive[11] == 1) && (this.alive[7] == 1)) {
                this.alive[8] = 1;

                this.alive[14] = 1;
                this.alive[22] = 1;
            }
            // The same arm pairing for the centre 2 group: 27 and 35 give 45, and 28 and 33 give
            // 46.
            if ((this.alive[27] == 1) && (this.alive[35] == 1)) {
                this.alive[45] = 1;
            }
            if ((this.alive[27] == 1) && (this.alive[38] == 1)) {
                this.alive[47] = 1;
            }
            if ((this.alive[28] == 1) && (this.alive[38] == 1)) {
                this.alive[48] = 1;
            }
            if ((this.alive[28] == 1) && (this.alive[33] == 1)) {
                this.alive[46] = 1;
            }
            if ((this.alive[21] == 1) && (this.alive[16] == 1)) {
                this.alive[46] = 1;

                this.alive[28] = 1;
            }
            if ((this.alive[15] == 1) && (this.alive[16] == 1)) {
                this.alive[38] = 1;
            }
            if ((this.alive[15] == 1) && (this.alive[23] == 1)) {
                this.alive[45] = 1;

                this.alive[27] = 1;
            }
            if ((this.alive[30] == 1) && (this.alive[10] == 1)) {
                this.alive[50] = 1;
            }
            if ((this.alive[2] == 1) && (this.alive[10] == 1)) {
                this.alive[27] = 1;

                this.alive[45] = 1;
            }
            if ((this.alive[2] == 1) && (this.alive[6] == 1)) {
                this.alive[28] = 1;

                this.alive[46] = 1;
            }
            if ((this.alive[32] == 1) && (this.alive[6] == 1)) {
                this.alive[54] = 1;
            }
            if ((this.alive[20] == 1) && (this.alive[5] == 1)) {
                this.alive[54] = 1;

                this.alive[32] = 1;
            }
            if ((this.alive[9] == 1) && (this.alive[18] == 1)) {
                this.alive[30] = 1;

                this.alive[50] = 1;
            }
            // 9, 5 and 20 raise copy 6 together with 16 and 21. Later rules in this pass, such as
            // 6, 10 and 2, can already use this 6.
            if ((this.alive[9] == 1) && (this.alive[5] == 1) && (this.alive[20] == 1)) {
                this.alive[6] = 1;

                this.alive[16] = 1;
                this.alive[21] = 1;
            }
            if ((this.alive[9] == 1) && (this.alive[5] == 1) && (this.alive[18] == 1)) {
                this.alive[10] = 1;

                this.alive[23] = 1;
                this.alive[15] = 1;
            }
            if ((this.alive[30] == 1) && (this.alive[10] == 1) && (this.alive[2] == 1)) {
                this.alive[23] = 1;
            }
            // 6, 10 and 2 fill most of the group around centre 2: inner 15 and 16, far cell 38,
            // and outer cells 47 and 48.
            if ((this.alive[6] == 1) && (this.alive[10] == 1) && (this.alive[2] == 1)) {
                this.alive[15] = 1;

                this.alive[16] = 1;

                this.alive[47] = 1;
                this.alive[48] = 1;

                this.alive[38] = 1;
            }
            if ((this.alive[6] == 1) && (this.alive[32] == 1) && (this.alive[2] == 1)) {
                this.alive[21] = 1;
            }
            if ((this.alive[36] == 1) && (this.alive[29] == 1)) {
                this.alive[49] = 1;
            }
            if ((this.alive[39] == 1) && (this.alive[29] == 1)) {
                this.alive[51] = 1;
            }
            if ((this.alive[30] == 1) && (this.alive[29] == 1)) {
                this.alive[52] = 1;
            }
            if ((this.alive[30] == 1) && (this.alive[35] == 1)) {
                this.alive[50] = 1;
            }
            if ((this.alive[18] == 1) && (this.alive[23] == 1)) {
                this.alive[30] = 1;

                this.alive[50] = 1;
            }
            if ((this.alive[18] == 1) && (this.alive[17] == 1)) {
                this.alive[39] = 1;
            }
            if ((this.alive[24] == 1) && (this.alive[17] == 1)) {
                this.alive[29] = 1;

                this.alive[49] = 1;
            }
            if ((this.alive[12] == 1) && (this.alive[3] == 1)) {
                this.alive[29] = 1;

                this.alive[49] = 1;
            }
            if ((this.alive[10] == 1) && (this.alive[3] == 1)) {
                this.alive[30] = 1;

                this.alive[50] = 1;
            }
            if ((this.alive[9] == 1) && (this.alive[15] == 1)) {
                this.alive[45] = 1;

                this.alive[27] = 1;
            }
            if ((this.alive[11] == 1) && (this.alive[13] == 1) && (this.alive[43] == 1)) {
                this.alive[25] = 1;

                this.alive[41] = 1;
            }
            // 11, 13 and 9 raise 25, 41, 24, 12 and 17 in one step, reaching into both groups that
            // share base 11.
            if ((this.alive[11] == 1) && (this.alive[13] == 1) && (this.alive[9] == 1)) {
                this.alive[25] = 1;

                this.alive[41] = 1;

                this.alive[24] = 1;
                this.alive[12] = 1;
                this.alive[17] = 1;
            }
            if ((this.alive[11] == 1) && (this.alive[15] == 1) && (this.alive[9] == 1)) {
                this.alive[18] = 1;

                this.alive[10] = 1;
                this.alive[23] = 1;
            }
            if ((this.alive[3] == 1) && (this.alive[10] == 1) && (this.alive[27] == 1)) {
                this.alive[23] = 1;
            }
            if ((this.alive[3] == 1) && (this.alive[10] == 1) && (this.alive[12] == 1)) {
                this.alive[18] = 1;
                this.alive[17] = 1;
                this.alive[39] = 1;
                this.alive[51] = 1;
            }
            if ((this.alive[3] == 1) && (this.alive[10] == 1) && (this.alive[12] == 1)) {
                this.alive[18] = 1;
                this.alive[17] = 1;
                this.alive[39] = 1;
                this.alive[51] = 1;
            }
            if ((this.alive[3] == 1) && (this.alive[12] == 1) && (this.alive[25] == 1)) {
                this.alive[24] = 1;
            }
            if ((this.alive[17] == 1) && (this.alive[18] == 1) && (this.alive[23] == 1)) {
                this.alive[52] = 1;
            }
            if ((this.alive[39] == 1) && (this.alive[30] == 1) && (this.alive[35] == 1)) {
                this.alive[52] = 1;
            }
            if ((this.alive[14] == 1) && (this.alive[7] == 1)) {
                this.alive[42] = 1;

                this.alive[26] = 1;
            }
            if ((this.alive[5] == 1) && (this.alive[16] == 1)) {
                this.alive[46] = 1;

                this.alive[28] = 1;
            }
            if ((this.alive[4] == 1) && (this.alive[6] == 1)) {
                this.alive[32] = 1;

                this.alive[54] = 1;
            }
            if ((this.alive[4] == 1) && (this.alive[8] == 1)) {
                this.alive[31] = 1;

                this.alive[53] = 1;
            }
            if ((this.alive[22] == 1) && (this.alive[19] == 1)) {
                this.alive[31] = 1;

                this.alive[53] = 1;
            }
            if ((this.alive[20] == 1) && (this.alive[19] == 1)) {
                this.alive[40] = 1;

                this.alive[55] = 1;
            }
            // 32 and 33 give 54; below, 31 and 40 give 55, and 32 and 40 give 56, the outermost
            // cells of the centre 4 group.
            if ((this.alive[32] == 1) && (this.alive[33] == 1)) {
                this.alive[54] = 1;
            }
            if ((this.alive[31] == 1) && (this.alive[40] == 1)) {
                this.alive[55] = 1;
            }
            if ((this.alive[32] == 1) && (this.alive[40] == 1)) {
                this.alive[56] = 1;
            }
            if ((this.alive[34] == 1) && (this.alive[34] == 1)) {
                this.alive[53] = 1;
            }
            if ((this.alive[20] == 1) && (this.alive[21] == 1)) {
                this.alive[32] = 1;
                this.alive[54] = 1;
            }
            // Two base cells with an inner cell raise three cells at once; for example, 5, 7 and
            // 16 give 20, 21 and copy 6.
            if ((this.alive[5] == 1) && (this.alive[7] == 1) && (this.alive[16] == 1)) {
                this.alive[20] = 1;
                this.alive[21] = 1;
                this.alive[6] = 1;
            }
            if ((this.alive[5] == 1) && (this.alive[7] == 1) && (this.alive[14] == 1)) {
                this.alive[8] = 1;
                this.alive[19] = 1;
                this.alive[22] = 1;
            }
            if ((this.alive[26] == 1) && (this.alive[8] == 1) && (this.alive[4] == 1)) {
                this.alive[22] = 1;
            }
            // 6, 8 and 4 raise 19, 20, the far cell 40, and the outer cells 55 and 56 of the
            // centre 4 group.
            if ((this.alive[6] == 1) && (this.alive[8] == 1) && (this.alive[4] == 1)) {
                this.alive[19] = 1;
                this.alive[20] = 1;
                this.alive[40] = 1;
                this.alive[55] = 1;
                this.alive[56] = 1;
            }
            if ((this.alive[28] == 1) && (this.alive[6] == 1) && (this.alive[4] == 1)) {
                this.alive[21] = 1;
            }
            // Three base cells raise one inner side cell in each of the two groups that contain
            // the middle base: 7, 5 and 9 give 20 in the centre 4 group and 16 in the centre 2
            // group.
            if ((this.alive[7] == 1) && (this.alive[5] == 1) && (this.alive[9] == 1)) {
                this.alive[20] = 1;
                this.alive[16] = 1;
            }
            if ((this.alive[9] == 1) && (this.alive[7] == 1) && (this.alive[11] == 1)) {
                this.alive[17] = 1;
                this.alive[13] = 1;
            }
            if ((this.alive[4] == 1) && (this.alive[7] == 1) && (this.alive[11] == 1)) {
                this.alive[14] = 1;
                this.alive[19] = 1;
            }
            if ((this.alive[5] == 1) && (this.alive[9] == 1) && (this.alive[11] == 1)) {
                this.alive[18] = 1;
                this.alive[15] = 1;
            }
        }
        // Runs for every level, including values other than 13, 25, 41 and 61, which skip all
        // rules and reach only this check. When all four base cells are set, mode 1 clears
        // attacking on the current box and any other mode clears active on the current enemy. The
        // return keeps the box from being set attacking again below.
        if ((this.alive[5] == 1) && (this.alive[9] == 1) && (this.alive[11] == 1) && (this.alive[7] == 1)) {
            if (mode == 1) {
                this.boxes[this.boxIndex].attacking = false;
            } else {
                this.enemies[this.enemyIndex].active = false;
            }
            return;
        }
        // Reached only when at least one base cell is unset. In mode 1 a box that is neither
        // attacking nor dead starts attacking, and a dead box is left unchanged. Other modes do
        // nothing here, so this method never reactivates an enemy.
        if ((mode == 1) && (!this.boxes[this.boxIndex].attacking) && (!this.boxes[this.boxIndex].dead)) {
            this.boxes[this.boxIndex].attacking = true;
        }
    }
}
