/* The menu screen, its forms, the story, the dialogue and the shop, played with keys. */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class MenuJobsTest {

    @Test
    public void logoThenMusicThenMenu() throws Exception {
        GameScreen gs = Phone.start().game;
        // State 9 is the logo step; the second logo image is loaded while it lasts, and state 8,
        // Music?, follows.
        assertEquals(9, gs.state);
        Phone.waitFor("the second logo", () -> gs.logo1Image != null && gs.state == 9);
        Phone.waitFor("Music? after the logos", () -> gs.state == 8);
        // RIGHT_SOFT answers No and opens the menu (state 4), which first waits for a key.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(4, gs.state);
        assertTrue("\"ever key continue\" first", gs.waitingForKey);
    }

    @Test
    public void musicYesInMenuNoInBattle() throws Exception {
        GameScreen gs = Phone.menu();
        // Music starts off; DOWN to row 1 and FIRE ask Music? again (state 8), and FIRE answers
        // Yes.
        assertFalse(gs.musicOn);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(8, gs.state);
        Phone.key(Phone.FIRE);
        assertEquals(4, gs.state);
        assertTrue(gs.musicOn);
        // Back to row 0, Game Start, before going to the shop.
        Phone.key(Phone.UP);
        Phone.shop(gs);
        BattleCanvas b = Phone.go(gs);
        // In the battle, row 3 of the pause menu is Music; RIGHT turns the answer to No, which
        // switches music off and closes the menu.
        Phone.key(Phone.LEFT_SOFT);
        Phone.keys(Phone.DOWN, 3);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        assertFalse(gs.musicOn);
        assertFalse("the pause menu closes", b.pauseMenuOpen);
    }

    @Test
    public void menuKeys() throws Exception {
        GameScreen gs = Phone.start().game;
        // frameCount is set to 60 before the wait for Music?.
        gs.frameCount = 60;
        Phone.waitFor("Music?", () -> gs.state == 8);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.FIVE);
        // FIVE counts as any key: it only leaves the waiting state, and the cursor stays on row 0.
        assertFalse("any key leaves \"ever key continue\"", gs.waitingForKey);
        Phone.key(Phone.UP);
        // Five rows: UP from row 0 wraps to row 4, Exit, and DOWN wraps back to 0.
        assertEquals("UP wraps to Exit", 4, gs.cursor);
        Phone.key(Phone.DOWN);
        assertEquals("DOWN wraps to Game Start", 0, gs.cursor);
        Phone.key(Phone.FIVE);
        assertTrue("Game Start opens Restart/Continue", gs.subMenu);
        Phone.key(Phone.DOWN);
        assertEquals(1, gs.cursor);
        Phone.key(Phone.DOWN);
        assertEquals("two rows, wrapping", 0, gs.cursor);
    }

    @Test
    public void helpAndAboutForms() throws Exception {
        GameScreen gs = Phone.menu();
        // Row 2 opens the Help form; Phone.command fires its Back command, which
        // GameMain.commandAction turns into showing gs again.
        Phone.keys(Phone.DOWN, 2);
        Phone.key(Phone.FIRE);
        Phone.waitFor("Help form", () -> Phone.current() instanceof Form);
        assertEquals("Help", ((Form) Phone.current()).getTitle());
        Phone.command();
        Phone.waitFor("back to the menu", () -> Phone.current() == gs);
        // One more DOWN is row 3, About.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor("About form", () -> Phone.current() instanceof Form);
        Form about = (Form) Phone.current();
        assertEquals("About", about.getTitle());
        // The About text joins MIDlet-Name and MIDlet-Version, and the test expects these two
        // pieces in it.
        String text = ((StringItem) about.get(0)).getText();
        assertTrue(text, text.indexOf("Battle") >= 0 && text.indexOf("1.0.0") >= 0);
        Phone.command();
        Phone.waitFor("back to the menu", () -> Phone.current() == gs);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        GameScreen gs = Phone.menu();
        GameMain m = Phone.midlet;
        // UP from row 0 wraps to Exit; FIRE there ends the MIDlet, after which the bridge reports
        // a different current MIDlet.
        Phone.key(Phone.UP);
        assertEquals(4, gs.cursor);
        Phone.press(Phone.FIRE);
        Phone.waitFor("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != m);
    }

    @Test
    public void restartStoryDialogueShop() throws Exception {
        GameScreen gs = Phone.menu();
        // Game Start, then Restart on row 0 of its sub menu, opens the story (state 5).
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        assertEquals(5, gs.state);
        Phone.waitFor("story scrolls", () -> gs.frameCount > 3);
        Phone.key(Phone.FIRE);
        assertEquals(6, gs.state);
        assertEquals("Xiang,where is other one.", gs.dialogueLines[0]);
        Phone.keys(Phone.FIRE, 4);
        assertEquals(4, gs.dialogueIndex);
        Phone.key(Phone.FIRE);
        assertTrue("\"10 minutes late\"", gs.lateMessageShown);
        assertEquals(4, gs.dialogueIndex);
        Phone.key(Phone.FIRE);
        assertFalse(gs.lateMessageShown);
        assertEquals(5, gs.dialogueIndex);
        Phone.keys(Phone.FIRE, 14);
        assertEquals(6, gs.state);
        Phone.key(Phone.FIRE);
        assertEquals("the shop after the last line", 7, gs.state);
    }

    @Test
    public void continueFromTheSave() throws Exception {
        GameScreen gs = Phone.menu();
        gs.session.level = 3;
        gs.session.score = 500;
        // Level 3 and score 500 are saved and then changed in memory, so Continue must read them
        // back from the record.
        new SaveStore(gs).save();
        gs.session.level = 1;
        gs.session.score = 0;
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(6, gs.state);
        assertEquals(3, gs.session.level);
        assertEquals(500, gs.session.score);
        assertEquals("...Where am I... Where is Xiaolin?", gs.dialogueLines[0]);
    }

    @Test
    public void shopBrowseBuyListGo() throws Exception {
        GameScreen gs = Phone.menu();
        Phone.shop(gs);
        // Fifteen unit types: UP from 0 wraps to 14.
        Phone.key(Phone.UP);
        assertEquals("browsing wraps to the 15th type", 14, gs.cursor);
        Phone.key(Phone.DOWN);
        assertEquals(0, gs.cursor);
        Phone.key(Phone.FIRE);
        assertTrue(gs.storeOpen);
        // With a score of 0 the buy fails with buyState 2; the FIRE after it closes the dialog.
        Phone.key(Phone.FIRE);
        assertEquals("No Gold!", 2, gs.buyState);
        Phone.key(Phone.FIRE);
        assertFalse(gs.storeOpen);
        gs.session.score = 1000;
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        // With 1000 gold, buying type 0 raises unitLevels[0] to 2 for 120 gold: 1000 - 120 = 880.
        assertEquals("Success!", 3, gs.buyState);
        assertEquals(2, gs.unitLevels[0]);
        assertEquals(880, gs.session.score);
        Phone.key(Phone.FIRE);
        // At level 3 a further buy is refused with buyState 1 and costs nothing.
        gs.unitLevels[0] = 3;
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        assertEquals("Five-star!", 1, gs.buyState);
        assertEquals(880, gs.session.score);
        Phone.key(Phone.RIGHT_SOFT);
        assertFalse(gs.storeOpen);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        assertTrue("the stage's unit list", gs.stageListOpen);
        // The level is 3 for this one paint only and then goes back to 1, so the list drawn is
        // stage 3's.
        gs.session.level = 3;
        // The Graphics subclass records every drawString; the commas around each string make
        // indexOf match whole unit names only.
        final StringBuffer drawn = new StringBuffer(",");
        gs.paint(new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                drawn.append(s).append(',');
            }
        });
        gs.session.level = 1;
        assertTrue("stage 3's frigate: " + drawn, drawn.indexOf("," + gs.unitNames[13] + ",") >= 0);
        assertTrue("no F-plane in stage 3: " + drawn, drawn.indexOf("," + gs.unitNames[4] + ",") < 0);
        Phone.key(Phone.RIGHT_SOFT);
        assertFalse(gs.stageListOpen);
        BattleCanvas b = Phone.go(gs);
        assertEquals(1, b.level);

        // The older GameCanvas is fed keyPressed calls directly, with running false and screenId
        // set to 7, its shop.
        GameCanvas older = new GameCanvas(Phone.midlet);
        older.running = false;
        older.screenId = 7;
        older.keyPressed(Phone.DOWN);
        older.keyPressed(Phone.DOWN);
        older.keyPressed(-21);
        assertTrue("the older shop's Buy", older.buyDialogOpen);
        // Two DOWNs from 0 make menuIdx 2, the ship the Buy dialog is for.
        assertEquals("for the chosen ship", 2, older.menuIdx);
        older.keyPressed(-22);
        older.keyPressed(Phone.RIGHT);
        older.keyPressed(-21);
        // After key -22, RIGHT and key -21, the unit list is expected to stay open.
        assertTrue("its unit list stays open", older.showList);
    }
}
