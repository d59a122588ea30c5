/* Settings: the game's music, one MIDI player at a time (javax.microedition.media); it plays only while music is
 * on. A missing sound device or file is no error: the game goes on silent. */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Settings
{
    private Player player;
    private boolean musicOn;

    /* Replaces the player with the MIDI resource at path (repeating when loop); starts it while music is on. */
    public void playTrack(String path, boolean loop)
    {
        if (player != null) {
            player.close();
            player = null;
        }
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            if (loop) {
                player.setLoopCount(-1);
            }
            if (musicOn) {
                player.start();
            }
        } catch (Exception e) {
        }
    }

    public void setMusicOn(boolean on)
    {
        musicOn = on;
        try {
            if (player != null) {
                if (on) {
                    player.start();
                } else {
                    player.stop();
                }
            }
        } catch (Exception e) {
        }
    }
}
