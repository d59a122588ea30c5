/* The rules the jobs rest on, one path each: the private rules of BattleCanvas called on a battle screen of their own
 * (isAttackable, updateBlocked, propagateSignals), the battle scene's arithmetic painted by the running game, the end
 * of the player's turn, the save, and a paid charge (faked by the test-only org.microemu.cldc.sms.Connection). */
import java.lang.reflect.Method;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import static org.junit.Assert.*;

public class RulesTest {

    @Test
    public void isAttackableByTypePairs() throws Exception {
        // isAttackable is invoked with a null receiver, so it has to stay static. Each pair reads
        // as attacker type on target type, as the failure message shows.
        Method rule = Phone.rule("isAttackable", int.class, int.class);
        int[][] yes = {{0, 0}, {3, 12}, {11, 7}, {12, 4}, {10, 9}, {13, 14}, {14, 11}, {4, 13}};
        int[][] no = {{0, 4}, {12, 0}, {10, 1}, {0, 11}, {2, 13}, {7, 14}, {14, 0}, {13, 0}};
        // The loop runs over yes.length for both tables, so yes and no must hold the same number
        // of pairs (eight each).
        for (int i = 0; i < yes.length; i++) {
            assertEquals(yes[i][0] + " on " + yes[i][1], Boolean.TRUE, rule.invoke(null, yes[i][0], yes[i][1]));
            assertEquals(no[i][0] + " on " + no[i][1], Boolean.FALSE, rule.invoke(null, no[i][0], no[i][1]));
        }
    }

    @Test
    public void updateBlockedByTerrainGroup() throws Exception {
        // The screen is built only to host the private rule. The test sets the tiles, positions
        // and cellBlocked it reads.
        BattleCanvas b = new BattleCanvas(Phone.start());
        Method rule = Phone.rule("updateBlocked", int.class, int.class);
        // row 2 (even, column x / 44): 0, land, water; row 3 (odd, column (x - 22) / 44): land, water, 0
        b.tiles = new int[][] {{}, {}, {0, 1, 11}, {1, 11, 0}};
        // By the column rules above, cells 0 to 2 (x 44, 88, 0) land on land, water and 0 in row
        // 2. Cells 3 to 5 (x 22, 66, 110) land on the same three terrains in row 3.
        b.positions = new int[][] {{44, 22}, {88, 22}, {0, 22}, {22, 33}, {66, 33}, {110, 33}};
        int[] types = {0, 12, 13, 9};
        // One string per type, one digit per cell. Type 0 gives "011011": land open, water and 0
        // blocked. Type 13 gives the reverse on land and water, and type 9 opens both. Cell 0
        // stays blocked for every type.
        String[] blocked = {"011011", "011011", "101101", "001001"};
        for (int t = 0; t < types.length; t++) {
            // Each type starts from a cleared array, so one type's marks cannot carry into the
            // next.
            b.cellBlocked = new int[6];
            String got = "";
            for (int i = 0; i < 6; i++) {
                rule.invoke(b, i, types[t]);
                got += b.cellBlocked[i];
            }
            assertEquals("type " + types[t] + " on land, water, 0 (two rows)", blocked[t], got);
        }
    }

    @Test
    public void propagateSignalsThirteenAndSixtyOneCells() throws Exception {
        BattleCanvas b = new BattleCanvas(Phone.start());
        Method rule = Phone.rule("propagateSignals", int.class, int.class);
        b.boxes = new Enemy[] {new Enemy(b, 0, 286, 242, 1)};
        b.actors = new Unit[] {new Unit(b, 0, 440, 341, 1)};
        // Only cells 7 and 11 are set by hand. Cells 1, 8 and 12 in the expected string are raised
        // by the call itself.
        b.cellBlocked[7] = b.cellBlocked[11] = 1;
        rule.invoke(b, 13, 1);
        assertEquals("0100000110011", flags(b.cellBlocked));
        assertTrue("two sides still open", b.boxes[0].canMove);
        // Blocking cells 5 and 9 as well fills every cell from 1 to 12, leaving only cell 0 clear,
        // and the box loses canMove.
        b.cellBlocked[5] = b.cellBlocked[9] = 1;
        rule.invoke(b, 13, 1);
        assertEquals("0111111111111", flags(b.cellBlocked));
        assertFalse("all four sides closed", b.boxes[0].canMove);
        rule.invoke(b, 13, 0);
        assertFalse(b.actors[0].pendingMove);
        // The 61-cell pass needs a larger array, which is replaced with 117 entries before any
        // cell is set.
        b.cellBlocked = new int[117];
        b.cellBlocked[7] = 1;
        rule.invoke(b, 61, 1);
        assertEquals("7 raises arm cell 34", 1, b.cellBlocked[34]);
        assertEquals("53 needs 31 beside 34", 0, b.cellBlocked[53]);
        b.cellBlocked[31] = 1;
        rule.invoke(b, 61, 1);
        assertEquals(1, b.cellBlocked[53]);
    }

    /**
     * Builds the first 13 cells as one digit string, for comparison with the expected pattern.
     */
    private static String flags(int[] cellBlocked) {
        String s = "";
        for (int i = 0; i < 13; i++) {
            s += cellBlocked[i];
        }
        return s;
    }

    @Test
    public void battleSceneArithmeticAndKillScore() throws Exception {
        BattleCanvas b = Phone.battle();
        Phone.rule("loadImages2").invoke(b);
        Enemy box = b.boxes[0];
        Unit enemy = BattleJobsTest.place(b, 0, 308, 231);
        enemy.health = 30;
        enemy.level = 2;
        enemy.type = 3;
        b.boxIndex = 0;
        b.attackIndex = 0;
        b.battleBox = box;
        b.battleActor = enemy;
        // Setting animating hands the scene to the running game. The test waits for animating to
        // clear, then syncs so the final paint has run before reading results.
        b.boxAttacking = true;
        b.animating = true;
        Phone.waitFor("the scene", () -> !b.animating);
        Phone.sync();
        // The strike does 50 - 10 = 40 damage against 30 health, so the enemy dies. The score adds
        // level 2 x 50 = 100.
        assertTrue("30 - (50 - 10) kills", enemy.dead);
        assertEquals(1, b.enemiesDone);
        assertEquals("level 2 x 50 for type 3", 100, b.score);
        assertEquals("the dead strike no counter", 100, box.health);
        assertTrue(box.finished);

        Phone.rule("loadImages2").invoke(b);
        Enemy target = b.boxes[1];
        target.attackPower = 72;
        Unit striker = BattleJobsTest.place(b, 1, 352, 231);
        striker.attackPower = 70;
        b.activeEnemyIndex = 1;
        b.attackIndex = 1;
        b.battleBox = target;
        b.battleActor = striker;
        b.actorAttacking = true;
        b.animating = true;
        Phone.waitFor("the scene", () -> !b.animating);
        Phone.sync();
        // The second strike does 70 - 10 = 60 damage, taking 100 to 40. The survivor's counter
        // does 72 / 3 - 10 = 14, taking 100 to 86. No kill, so the score stays 100.
        assertEquals("100 - (70 - 10)", 40, target.health);
        assertEquals("counter: 100 - (72 / 3 - 10)", 86, striker.health);
        assertTrue(striker.moveDone);
        assertEquals(100, b.score);
    }

    @Test
    public void playerTurnEndsWhenNoBoxIsLeftIncludingOneLostToACounter() throws Exception {
        BattleCanvas b = Phone.battle();
        // remainingBoxes starts at 6 and drops by one on each command(2), while the turn stays
        // open.
        for (int i = 0; i < 5; i++) {
            BattleJobsTest.command(2);
            assertEquals(5 - i, b.remainingBoxes);
            assertFalse(b.playerTurnOver);
        }
        Enemy last = b.boxes[5];
        assertEquals(last.x - 22, b.cursorX);
        // With 5 health the last box dies to the counter of its own attack. The test checks that
        // this death lowers remainingBoxes only once.
        last.health = 5;
        BattleJobsTest.place(b, 0, 374, 198);
        BattleJobsTest.command(1);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        assertTrue(b.animating);
        Phone.waitFor("the scene", () -> !b.animating);
        Phone.sync();
        assertTrue("lost to the counter", last.dead);
        assertEquals("counted once", 0, b.remainingBoxes);
        Phone.waitFor("You finish", () -> b.playerTurnOver || b.enemyTurn);
    }

    @Test
    public void saveStoreRoundTrip() throws Exception {
        // start() deletes the "save" record store, so no record exists at first.
        GameScreen gs = Phone.start().game;
        SaveStore save = new SaveStore(gs);
        assertFalse(save.hasSavedRecord());
        gs.session.level = 4;
        gs.session.score = 777;
        gs.unitLevels[14] = 3;
        gs.startStage = 2;
        gs.stageIndex = 10;
        save.save();
        // Every saved field is zeroed before load, so each value asserted afterwards must come
        // from the record.
        gs.session.level = gs.session.score = gs.unitLevels[14] = gs.startStage = gs.stageIndex = 0;
        assertTrue(save.hasSavedRecord());
        new SaveStore(gs).load();
        assertEquals(4, gs.session.level);
        assertEquals(777, gs.session.score);
        assertEquals(3, gs.unitLevels[14]);
        // unitLevels[0] is never set by this test.
        assertEquals(1, gs.unitLevels[0]);
        assertEquals(2, gs.startStage);
        assertEquals(10, gs.stageIndex);
    }

    @Test
    public void paidChargesCountDownAndTheLastDisarms() throws Exception {
        GameScreen gs = Phone.menu();
        Phone.shop(gs);
        // A stageIndex of 10 before go opens the battle on the paywall, which is victoryMode.
        gs.stageIndex = 10;
        BattleCanvas b = Phone.go(gs);
        Phone.waitFor("the paywall", () -> b.victoryMode);
        Connection.paid = true;
        try {
            // Each round pays one charge, and startStage counts down 2, 1, 0. Setting it to 9 and
            // reloading proves that each charge was written to the record at once.
            for (int left = 2; left >= 0; left--) {
                Phone.key(Phone.FIVE);
                Phone.waitFor("paid", () -> b.state == 2);
                Phone.key(Phone.FIVE);
                assertEquals(left, gs.startStage);
                gs.startStage = 9;
                new SaveStore(gs).load();
                assertEquals("saved at once", left, gs.startStage);
            }
        } finally {
            // Resetting paid keeps later tests on the unpaid path.
            Connection.paid = false;
        }
        assertTrue(Connection.sentTo.startsWith("sms://"));
        assertFalse(b.victoryMode);
        assertEquals(0, gs.stageIndex);
        // Once the last charge clears victoryMode, FIRE opens the command menu again.
        Phone.key(Phone.FIRE);
        assertTrue("the battle goes on", b.commandMenuOpen);
    }
}
