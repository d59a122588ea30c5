import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * AnimationSet: the contents of an .ani file, big-endian: u8 imageCount; imageCount x UTF name;
 * u8 animCount; animCount x { u8 frameCount; frameCount x { u8 image; s8 dx; s8 dy } }.
 */
public class AnimationSet {
    public int imageCount;
    /** the frame images' resource names; callers load them into the Image[] given to Sprite */
    public String[] imageNames;
    /** frames[anim]: three bytes per frame, image index, dx and dy */
    public byte[][] frames;

    public void load(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            imageCount = in.readUnsignedByte();
            imageNames = new String[imageCount];
            for (int i = 0; i < imageCount; i++) {
                imageNames[i] = in.readUTF();
            }
            frames = new byte[in.readUnsignedByte()][];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = new byte[3 * in.readUnsignedByte()];
                in.readFully(frames[i]);
            }
        } catch (IOException e) {
        }
    }
}
