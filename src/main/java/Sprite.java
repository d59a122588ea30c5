import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite: draws one frame of an AnimationSet animation at a screen position, mirrored when
 * flipped. visible and active are kept for the callers; drawing does not read them.
 */
public class Sprite {
    public boolean flipped;
    public boolean visible;
    public boolean active;
    private AnimationSet set;
    private Image[] images;
    private int anim;
    private int frame;
    private int x;
    private int y;

    // side (0 player, 1 computer) changes nothing in the drawing
    public Sprite(AnimationSet set, Image[] images, int side) {
        this.set = set;
        this.images = images;
    }

    public void setAnimation(int anim, int frame) {
        this.anim = anim;
        this.frame = frame;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void draw(Graphics g) {
        byte[] f = set.frames[anim];
        int i = 3 * frame;
        Image image = images[f[i] & 255];
        if (flipped) {
            // mirrored about x: the piece at dx..dx + width moves to -dx - width..-dx
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x - f[i + 1] - image.getWidth(), y + f[i + 2], Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(image, x + f[i + 1], y + f[i + 2], Graphics.TOP | Graphics.LEFT);
        }
    }
}
