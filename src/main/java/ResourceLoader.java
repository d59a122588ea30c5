import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Image;

/**
 * ResourceLoader: reads images and data files from the jar root ("girl1.png", "n1.ani",
 * "m_1.m"). Images are kept by name, up to capacity, until clear(). The tag only names the loader.
 */
public class ResourceLoader {
    private ImageCache images;

    public ResourceLoader(char tag, int capacity) {
        images = new ImageCache(capacity);
    }

    // The image, or null when it is missing or unreadable; never throws.
    public Image loadImage(String name) {
        Image image = (Image) images.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/" + name);
                images.put(image, name);
            } catch (Exception e) {
            }
        }
        return image;
    }

    // The whole resource as bytes, or null when it is missing.
    public byte[] readFile(String name) {
        try {
            DataInputStream in = openStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    // A missing resource gives a stream that throws on the first read.
    public DataInputStream openStream(String name) {
        return new DataInputStream(getClass().getResourceAsStream("/" + name));
    }

    public void clear() {
        images.clear();
    }
}
