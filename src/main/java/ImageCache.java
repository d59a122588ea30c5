import java.util.Hashtable;

/**
 * ImageCache: keeps up to capacity objects (BattleCanvas's cropped images) under a String key.
 * Once it is full, further objects are not kept.
 */
public class ImageCache {
    private Hashtable table = new Hashtable();
    private int capacity;

    public ImageCache(int capacity) {
        this.capacity = capacity;
    }

    public Object get(String key) {
        return table.get(key);
    }

    // Value first, then key, as the callers pass them.
    public void put(Object value, String key) {
        if (table.size() < capacity) {
            table.put(key, value);
        }
    }

    public void clear() {
        table.clear();
    }
}
