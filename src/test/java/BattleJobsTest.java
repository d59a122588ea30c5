/* The battle screen, played with keys on level 1 through the battle loop. A test that
 * needs a particular situation first sets public fields of the live battle (a unit's place, its hit points). Level 1:
 * boxes 0-5 (types 0, 0, 1, 1, 2, 3) at (286,242) (330,220) (308,253) (330,242) (264,231) (352,209); the cursor
 * starts on box 0, at cell (264,242); actor 0 is a type 0 unit of level 1. */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class BattleJobsTest {
    /**
     * Colour of the status and inspect panels, sampled at (230, 118) once the panel has been
     * painted.
     */
    static final int PANEL = 0xa47232;

    /** Places actor i at unit position (x, y), told to hold it (its target is its own place). */
    static Unit place(BattleCanvas b, int i, int x, int y) {
        Unit u = b.actors[i];
        // Target and position are set together, so the AI's goal is the cell the unit already
        // stands on.
        u.posX = u.targetX = x;
        u.posY = u.targetY = y;
        return u;
    }

    /** Flags every actor but the first n (they count as killed). */
    static void keepActors(BattleCanvas b, int n) {
        // Only the dead flag is set; the actors stay in the array and actorCount is unchanged, so
        // the battle itself has to notice the losses.
        for (int i = n; i < b.actorCount; i++) {
            b.actors[i].dead = true;
        }
    }

    /** Selects the unit under the cursor and runs command row r of its menu (0 Move, 1 Attack, 2 Rest, 3 Status). */
    static void command(int r) {
        // The menu opens on row 0, so r DOWN presses reach row r and the second FIRE runs it.
        Phone.key(Phone.FIRE);
        Phone.keys(Phone.DOWN, r);
        Phone.key(Phone.FIRE);
    }

    /** Opens the pause menu and answers Yes on row r (0 All rest, 1 Help, 2 Mission, 3 Music, 4 Exit). */
    static void pause(int r) {
        // The pause menu is counted the same way; FIRE then gives the row's Yes/No answer as it
        // opens, which is Yes in these tests.
        Phone.key(Phone.LEFT_SOFT);
        Phone.keys(Phone.DOWN, r);
        Phone.key(Phone.FIRE);
    }

    @Test
    public void loadingAndBattleStart() throws Exception {
        GameScreen gs = Phone.menu();
        Phone.shop(gs);
        Phone.keys(Phone.RIGHT, 2);
        Phone.key(Phone.FIRE);
        // State 2 is the loading step; after it the battle screen is shown and the menu's own loop
        // stops.
        assertEquals("loading", 2, gs.state);
        BattleCanvas b = Phone.shown(gs);
        Phone.waitFor("the menu's loop to stop", () -> !gs.running);
        assertEquals(1, b.level);
        assertEquals(6, b.boxCount);
        assertEquals(10, b.actorCount);
        assertEquals(6, b.remainingBoxes);
        // The cursor starts 22 pixels left of box 0 at (286,242), with the same y; every later
        // check that a cursor is on a unit uses this offset.
        assertEquals(264, b.cursorX);
        assertEquals(242, b.cursorY);
        assertEquals(198, b.viewX);
        assertEquals(176, b.viewY);
        // sceneTimer rising by more than 2 with no keys pressed shows the battle loop is running.
        int t = b.sceneTimer;
        Phone.waitFor("the battle loop ticks", () -> b.sceneTimer > t + 2);
    }

    @Test
    public void cursorAndMapScroll() throws Exception {
        BattleCanvas b = Phone.battle();
        Phone.key(Phone.RIGHT);
        // Each arrow moves one cell of the grid, 22 in x and 11 in y: RIGHT is (+22,+11), so
        // (264,242) becomes (286,253).
        assertEquals(286, b.cursorX);
        assertEquals(253, b.cursorY);
        assertEquals(198, b.viewX);
        Phone.keys(Phone.RIGHT, 3);
        assertEquals(352, b.cursorX);
        // Three more RIGHTs reach (352,286), and the view shifts by one cell, from (198,176) to
        // (220,187).
        assertEquals("the view follows the cursor", 220, b.viewX);
        assertEquals(187, b.viewY);
        // UP is (+22,-11): (352,286) becomes (374,275).
        Phone.key(Phone.UP);
        assertEquals(374, b.cursorX);
        assertEquals(275, b.cursorY);
        // LEFT is (-22,-11) and DOWN (-22,+11): 374 - 66 = 308 and 275 - 22 + 11 = 264.
        Phone.keys(Phone.LEFT, 2);
        Phone.key(Phone.DOWN);
        assertEquals(308, b.cursorX);
        assertEquals(264, b.cursorY);
    }

    @Test
    public void selectUnitAndCommandMenu() throws Exception {
        BattleCanvas b = Phone.battle();
        Phone.key(Phone.FIRE);
        assertTrue(b.commandMenuOpen);
        assertEquals(0, b.boxIndex);
        assertTrue(b.selectionShown);
        // Entry 0 of the reach table is the selected unit's own cell, which counts as taken
        // because the unit stands on it.
        assertEquals("moving range: its own cell is taken", 1, b.cellBlocked[0]);
        Phone.key(Phone.UP);
        // UP from the first row wraps to the last of the four rows that a box without Cure has;
        // menu keys leave the map cursor where it is.
        assertEquals("four rows, wrapping", 3, b.menuIndex);
        assertEquals("the cursor stays", 264, b.cursorX);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        assertEquals(1, b.menuIndex);
        Phone.key(Phone.RIGHT_SOFT);
        // RIGHT_SOFT closes the menu and drops the selection without acting.
        assertFalse(b.commandMenuOpen);
        assertFalse(b.selectionShown);
    }

    @Test
    public void moveAndAirMove() throws Exception {
        BattleCanvas b = Phone.battle();
        Enemy box = b.boxes[0];
        command(0);
        assertEquals(0, b.action);
        assertTrue("the reachable cells are shown", b.showMoveCells);
        // The move cursor starts on the box's own cell (286,242); one UP picks (308,231), where
        // the box ends up.
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        assertEquals(308, box.x);
        assertEquals(231, box.y);
        assertTrue(box.hasMoved);
        assertFalse(box.canMove);
        assertTrue("its menu opens again", b.commandMenuOpen);
        // Row 0 no longer shows reach cells once canMove is false.
        Phone.key(Phone.FIRE);
        assertFalse("Move is spent", b.showMoveCells);
        Phone.key(Phone.RIGHT_SOFT);

        Enemy plane = b.boxes[1];
        // Box 1 is made type 4 so that its move is the air move, which the test waits for instead
        // of checking at once.
        plane.unitType = 4;
        Phone.key(Phone.UP);
        assertEquals(plane.x - 22, b.cursorX);
        assertEquals(plane.y, b.cursorY);
        command(0);
        Phone.keys(Phone.UP, 2);
        Phone.key(Phone.FIRE);
        // Two UPs from (330,220) give 330 + 44 = 374 and 220 - 22 = 198.
        Phone.waitFor("the air unit lands", () -> plane.x == 374 && plane.y == 198);
        Phone.settle(b);
        assertFalse(b.blockedMove);
        assertTrue(plane.hasMoved);
    }

    @Test
    public void attackSceneDamageCounterattack() throws Exception {
        BattleCanvas b = Phone.battle();
        // Actor 0 stands one UP from box 0, at (308,231): max(22 / 22, 11 / 11) = 1 step, inside
        // the type 0 range of 1 to 1.
        Unit enemy = place(b, 0, 308, 231);
        Enemy box = b.boxes[0];
        command(1);
        assertEquals(1, b.action);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        assertTrue("the battle scene plays", b.animating);
        assertSame(enemy, b.battleActor);
        // animFrame past 40 is taken as the point after the blow has landed.
        Phone.waitFor("the blow", () -> b.animFrame > 40);
        // Box 0's attack is 50 + unitAttacks[0] x (1 - 1) = 50; less the defence of 10 that leaves
        // 40 damage, so 100 becomes 60.
        assertEquals("50 attack - 10 defence", 60, enemy.health);
        Phone.waitFor("the scene ends", () -> !b.animating);
        Phone.sync();
        // The actor's attack is 40 + 10 x 1 = 50; a third of it in int division is 16, and less
        // the defence of 10 that is 6, so box 0 falls to 94.
        assertEquals("the counter: 50 / 3 - 10", 94, box.health);
        assertTrue(box.finished);
        // No score without a kill; the finished box lowers remainingBoxes from 6 to 5 and the
        // cursor moves on to the next box.
        assertEquals(0, b.score);
        assertEquals(5, b.remainingBoxes);
        assertEquals("on to the next box", b.boxes[1].x - 22, b.cursorX);
    }

    @Test
    public void rest() throws Exception {
        BattleCanvas b = Phone.battle();
        command(2);
        assertTrue(b.boxes[0].finished);
        assertFalse(b.commandMenuOpen);
        assertEquals(5, b.remainingBoxes);
        assertEquals(b.boxes[1].x - 22, b.cursorX);
        assertEquals(b.boxes[1].y, b.cursorY);
        Phone.keys(Phone.LEFT, 1);
        Phone.keys(Phone.DOWN, 1);
        Phone.key(Phone.FIRE);
        assertFalse("a finished box cannot be selected", b.commandMenuOpen);
    }

    @Test
    public void statusPanel() throws Exception {
        BattleCanvas b = Phone.battle();
        command(3);
        assertTrue(b.statusOpen);
        assertFalse(b.commandMenuOpen);
        // The panel is drawn by the paint loop, so the test polls the pixel instead of checking
        // straight after the key.
        Phone.waitFor("the panel painted", () -> Phone.pixel(230, 118) == PANEL);
        Phone.key(Phone.RIGHT);
        // While the panel is open the arrows do not move the cursor; RIGHT_SOFT closes it and
        // opens the command menu again.
        assertEquals("the cursor waits", 264, b.cursorX);
        Phone.key(Phone.RIGHT_SOFT);
        assertFalse(b.statusOpen);
        assertTrue("back to the command menu", b.commandMenuOpen);
    }

    @Test
    public void cure() throws Exception {
        BattleCanvas b = Phone.battle();
        Enemy doctor = b.boxes[4];
        Enemy patient = b.boxes[0];
        patient.health = 40;
        // LEFT (-22,-11) takes the cursor from (264,242) to (242,231), 22 left of the doctor, box
        // 4 at (264,231).
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        assertEquals(4, b.boxIndex);
        Phone.key(Phone.UP);
        // A type 2 box has a fifth row, Cure, so UP from row 0 wraps to row 4.
        assertEquals("the doctor's fifth row", 4, b.menuIndex);
        Phone.key(Phone.FIRE);
        assertEquals(4, b.action);
        // The target cursor starts on the doctor's cell; RIGHT (+22,+11) reaches (286,242), the
        // cell of the patient, box 0.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the heal", () -> !b.hasContact && patient.health == 100);
        Phone.settle(b);
        assertTrue(doctor.finished);
        // A cure uses up canCure and finishes the doctor like any other action.
        assertFalse(doctor.canCure);
        assertEquals(5, b.remainingBoxes);
    }

    @Test
    public void inspectComputerUnit() throws Exception {
        BattleCanvas b = Phone.battle();
        // One UP from the cursor gives (286,231), which is 22 left of actor 3 at (308,231).
        place(b, 3, 308, 231);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        // FIRE on a computer unit opens its panel instead of a command menu.
        assertTrue(b.inspecting);
        assertEquals(3, b.inspectIndex);
        assertFalse(b.commandMenuOpen);
        Phone.waitFor("the panel painted", () -> Phone.pixel(230, 118) == PANEL);
        Phone.key(Phone.UP);
        assertEquals("the cursor waits", 286, b.cursorX);
        Phone.key(Phone.RIGHT_SOFT);
        assertFalse(b.inspecting);
    }

    @Test
    public void pauseMenuRows() throws Exception {
        BattleCanvas b = Phone.battle();
        GameScreen gs = Phone.midlet.game;
        Phone.key(Phone.LEFT_SOFT);
        // The pause menu is drawn by the paint loop; its background colour at (230,300) shows it
        // is up.
        Phone.waitFor("the pause menu painted", () -> Phone.pixel(230, 300) == 0xa49032);
        Phone.keys(Phone.DOWN, 2);
        Phone.key(Phone.FIRE);
        assertTrue("mission objectives", b.missionOpen);
        // FIRE leaves the mission panel open; only RIGHT_SOFT closes it, back to the pause menu on
        // the row it came from.
        Phone.key(Phone.FIRE);
        assertTrue(b.missionOpen);
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue("back to the pause menu", b.pauseMenuOpen);
        assertEquals(2, b.subIndex);
        Phone.key(Phone.RIGHT_SOFT);
        assertFalse(b.pauseMenuOpen);
        Phone.key(Phone.LEFT_SOFT);
        // UP from row 0 wraps to Exit, and LEFT switches the answer to No, so FIRE only closes the
        // menu.
        Phone.key(Phone.UP);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        assertFalse("Exit? No", b.pauseMenuOpen);
        assertFalse(b.newGame);
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.UP);
        // Reopened without LEFT, FIRE answers Yes; that shows the loading bar, and once the main
        // menu is up newGame and ready are both clear.
        Phone.key(Phone.FIRE);
        assertTrue("Exit? Yes: the loading bar", b.newGame);
        Phone.waitFor("the main menu", () -> Phone.current() == gs && gs.state == 4 && gs.inMenu);
        assertFalse(b.newGame);
        assertFalse(b.ready);

        Phone.shop(gs);
        Phone.go(gs);
        GameMain m = Phone.midlet;
        // In a fresh battle the test answers Yes on row 1, Help, and expects the MIDlet to end.
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("Help? Yes quits", () -> MIDletBridge.getCurrentMIDlet() != m);
    }

    @Test
    public void computerTurn() throws Exception {
        BattleCanvas b = Phone.battle();
        // Actor 0 stands one step from box 0, so the computer has a box within reach to attack.
        Unit striker = place(b, 0, 308, 231);
        Unit walker = b.actors[1];
        int wx = walker.posX, wy = walker.posY;
        // Actor 2 is wounded to 40 and actor 4 stands one step (+22,+11) from it; the test expects
        // actor 2 back at 100 after the turn.
        Unit wounded = place(b, 2, 462, 330);
        wounded.health = 40;
        place(b, 4, 484, 341);
        // All rest finishes every box at once and ends the player turn.
        pause(0);
        for (int i = 0; i < b.boxCount; i++) {
            assertTrue(b.boxes[i].finished);
        }
        assertTrue("You finish", b.playerTurnOver);
        // The condition is polled, so each flag is latched here as soon as it has been seen true
        // once.
        final boolean[] seen = new boolean[3];
        // The computer turn plays its moves and scenes over time, hence the 60 second limit;
        // turnCount going from 0 to 1 marks its end.
        Phone.waitFor("the computer turn", 60000, () -> {
            seen[0] |= b.enemyTurn;
            seen[1] |= b.actorAttacking && b.animating;
            seen[2] |= b.endingTurn;
            return b.turnCount == 1;
        });
        Phone.settle(b);
        assertTrue(seen[0]);
        assertTrue("a computer attack", seen[1]);
        assertTrue("enemy finish", seen[2]);
        assertFalse(b.enemyTurn);
        // Actor 1 was left where it began, so any change in its position shows it moved.
        assertTrue("moved", walker.posX != wx || walker.posY != wy);
        assertEquals("healed", 100, wounded.health);
        assertTrue(striker.moveDone);
        boolean hit = false;
        for (int i = 0; i < b.boxCount; i++) {
            hit |= b.boxes[i].health < 100;
            assertFalse("a new player turn", b.boxes[i].finished);
        }
        assertTrue(hit);
        // No box dies here, and remainingBoxes is back at all 6 for the new player turn.
        assertEquals(6, b.remainingBoxes);
    }

    @Test
    public void winGoldSaveNextLevel() throws Exception {
        BattleCanvas b = Phone.battle();
        GameScreen gs = Phone.midlet.game;
        // Only actor 0 stays alive, at 10 hit points: box 0's 40 damage kills it, and with it the
        // last enemy.
        keepActors(b, 1);
        place(b, 0, 308, 231).health = 10;
        command(1);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the win", () -> b.levelFinished);
        Phone.waitFor("the next level's dialogue", () -> Phone.current() == gs && gs.state == 6);
        assertEquals(2, b.level);
        // Score goes from 0 to 20 for the kill plus 100 for finishing level 1.
        assertEquals("20 for the kill, 100 for level 1", 120, b.score);
        assertEquals("the paywall is armed", 10, gs.stageIndex);
        // Zeroing the level in memory before load shows that 2 and 120 come from the record
        // written at the win.
        gs.session.level = 0;
        SaveStore save = new SaveStore(gs);
        assertTrue(save.hasSavedRecord());
        save.load();
        assertEquals(2, gs.session.level);
        assertEquals(120, gs.session.score);
        assertEquals("Fuck,I think have nice girl,but is enemy.", gs.dialogueLines[0]);
        // FIRE through the level 2 dialogue, at most 30 times, until the shop (state 7) is
        // reached.
        for (int i = 0; i < 30 && gs.state != 7; i++) {
            Phone.key(Phone.FIRE);
        }
        assertEquals(7, gs.state);
        BattleCanvas next = Phone.go(gs);
        assertEquals(2, next.level);
        // Level 2 brings 10 boxes and 16 computer units.
        assertEquals(10, next.boxCount);
        assertEquals(16, next.actorCount);
    }

    @Test
    public void endingAfterLevel6() throws Exception {
        GameScreen gs = Phone.menu();
        Phone.shop(gs);
        gs.session.level = 6;
        BattleCanvas b = Phone.go(gs);
        // Level 6 has 41 computer units.
        assertEquals(41, b.actorCount);
        int score = b.score;
        // Flagging every actor dead wins the level without any attack.
        keepActors(b, 0);
        Phone.waitFor("the ending's dialogue", () -> Phone.current() == gs && gs.state == 6);
        assertEquals(7, b.level);
        // Winning level 6 moves the level on to 7 but adds no gold.
        assertEquals("no gold after level 6", score, b.score);
        for (int i = 0; i < 12 && gs.state == 6; i++) {
            Phone.key(Phone.FIRE);
        }
        assertEquals("Good Game", 10, gs.state);
        // frameCount is moved ahead to 140 before the wait for the menu.
        gs.frameCount = 140;
        Phone.waitFor("back to the menu", () -> gs.state == 4 && gs.inMenu);
        Phone.sync();
        // After the ending the session's level is back at 1.
        assertEquals(1, b.level);
    }

    @Test
    public void lossByUnitsOrTurnLimit() throws Exception {
        BattleCanvas b = Phone.battle();
        GameScreen gs = Phone.midlet.game;
        for (int i = 0; i < b.boxCount; i++) {
            // With every box dead the level is lost and the game goes back to the main menu.
            b.boxes[i].dead = true;
        }
        Phone.waitFor("lost", () -> b.levelLost);
        Phone.waitFor("the main menu", () -> Phone.current() == gs && gs.state == 4 && gs.inMenu);

        Phone.shop(gs);
        // The second game runs in the same BattleCanvas, so b still refers to the live battle.
        Phone.go(gs);
        keepActors(b, 1);
        // Turn 29 plus one All rest reaches turn 30, the last of 30, which loses even with one
        // actor left.
        b.turnCount = 29;
        pause(0);
        Phone.waitFor("turn 30 of 30, lost", 30000, () -> b.turnCount == 30 && b.levelLost);
        Phone.waitFor("the main menu", () -> Phone.current() == gs && gs.state == 4);
    }

    @Test
    public void paywallUnpaidBackToMenuArmed() throws Exception {
        GameScreen gs = Phone.menu();
        Phone.shop(gs);
        // stageIndex 10 arms the paywall before the battle is built; it shows as victoryMode with
        // state 0.
        gs.stageIndex = 10;
        BattleCanvas b = Phone.go(gs);
        Phone.waitFor("the paywall", () -> b.victoryMode);
        assertEquals(0, b.state);
        // FIVE asks for the charge; the test waits for state 3 and finds victoryMode still set.
        Phone.key(Phone.FIVE);
        Phone.waitFor("the charge answered", () -> b.state == 3);
        assertTrue(b.victoryMode);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the main menu", () -> Phone.current() == gs && gs.state == 4 && gs.inMenu);
        // Leaving with FIRE returns to the menu with the paywall still armed and the 3 charges in
        // startStage untouched, so the next battle shows it again.
        assertEquals("still armed", 10, gs.stageIndex);
        assertEquals("no charge used", 3, gs.startStage);
        Phone.shop(gs);
        Phone.go(gs);
        Phone.waitFor("the paywall again", () -> b.victoryMode);
    }
}
