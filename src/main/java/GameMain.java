/* GameMain: the MIDlet the phone starts; holds the menu screen (game) and the music (settings), shows screens,
 * and builds the Help and About forms. */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class GameMain extends MIDlet implements CommandListener
{
    /**
     * Built once by the first startApp; show(game) brings it back after each form, and
     * commandAction returns here.
     */
    public GameScreen game;
    public Settings settings;

    public void startApp()
    {
        // startApp runs again when the MIDlet resumes after a pause, so the screen and the music
        // player are made only on the first call and the game keeps its state.
        if (game == null) {
            // Settings is made before the menu screen, so it already exists while the GameScreen
            // constructor runs with this MIDlet.
            settings = new Settings();
            game = new GameScreen(this);
        }
        show(game);
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    public void show(Displayable screen)
    {
        Display.getDisplay(this).setCurrent(screen);
    }

    public void exit()
    {
        // destroyApp does nothing here; notifyDestroyed is the call that tells the phone the
        // MIDlet has ended.
        destroyApp(true);
        notifyDestroyed();
    }

    public void showHelp()
    {
        showForm("Help", "Menu and story: UP/DOWN choose; 5, FIRE or left soft key selects or goes on.\n"
                + "Music?: 5, FIRE or left soft key Yes; right soft key No.\n"
                + "Shop: arrows browse; 5 buys or chooses; right soft key back.\n"
                + "Battle: arrows move the cursor; 5 or FIRE picks a unit, its command "
                + "(Move, Attack, Rest, Status, Cure) and the target; right soft key steps back; "
                + "left soft key opens the battle menu: UP/DOWN rows, LEFT/RIGHT Yes/No, 5 or FIRE confirms.");
    }

    public void showAbout()
    {
        // Both values come from the MIDlet's descriptor or manifest; a missing attribute gives
        // null, which the concatenation prints as the word null.
        showForm("About", getAppProperty("MIDlet-Name") + "\nVersion " + getAppProperty("MIDlet-Version"));
    }

    /* A form with the text and a Back command that returns to the menu screen. */
    private void showForm(String title, String text)
    {
        Form form = new Form(title);
        form.append(text);
        form.addCommand(new Command("Back", Command.BACK, 1));
        form.setCommandListener(this);
        show(form);
    }

    /**
     * The Help and About forms share this listener and carry only Back, so any command on either
     * form returns to the menu screen.
     */
    public void commandAction(Command command, Displayable screen)
    {
        show(game);
    }
}
