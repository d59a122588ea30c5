/*
 * Writes and reads the saved game as one RecordStore record of 19 big-endian ints, for whichever
 * of the two screens built it. Exactly one of screen and canvas is set, by the constructor used,
 * and each method picks its source or target from that field. load reads the fields in the order
 * save writes them, so the two must change together. The last two ints mean different things for
 * the two owners.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

/**
 * SaveStore: the saved game, record 1 of the RecordStore "save", 19 ints: level, score, the 15
 * unit levels, startStage (charges left) and stageIndex (10 arms the paywall). GameScreen keeps
 * them in session and its own fields; the older GameCanvas in session, unitLevels, play_sfx and sfxIdx.
 * Failures are swallowed: no save is written, or nothing is loaded.
 */
public class SaveStore {
    private GameScreen screen;
    private GameCanvas canvas;

    public SaveStore(GameScreen screen) {
        this.screen = screen;
    }

    public SaveStore(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public boolean hasSavedRecord() {
        try {
            // Opening with create set to false throws when the store does not exist yet, and that
            // counts as no save.
            RecordStore store = RecordStore.openRecordStore("save", false);
            boolean saved = store.getNumRecords() > 0;
            store.closeRecordStore();
            return saved;
        } catch (Exception e) {
            return false;
        }
    }

    public void load() {
        try {
            RecordStore store = RecordStore.openRecordStore("save", false);
            // Record 1 is the only one used: save adds it to an empty store, where the first
            // record gets id 1, and afterwards overwrites it.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            BattleCanvas battle = screen != null ? screen.session : canvas.session;
            int[] units = screen != null ? screen.unitLevels : canvas.unitLevels;
            // Fields are set as they are read, so a short or broken record leaves the earlier ones
            // (say level and score) loaded and the rest as they were.
            battle.level = in.readInt();
            battle.score = in.readInt();
            for (int i = 0; i < 15; i++) {
                units[i] = in.readInt();
            }
            if (screen != null) {
                screen.startStage = in.readInt();
                screen.stageIndex = in.readInt();
            } else {
                canvas.play_sfx = in.readInt();
                canvas.sfxIdx = in.readInt();
            }
        } catch (Exception e) {
        }
    }

    public void save() {
        try {
            BattleCanvas battle = screen != null ? screen.session : canvas.session;
            int[] units = screen != null ? screen.unitLevels : canvas.unitLevels;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(battle.level);
            out.writeInt(battle.score);
            for (int i = 0; i < 15; i++) {
                out.writeInt(units[i]);
            }
            out.writeInt(screen != null ? screen.startStage : canvas.play_sfx);
            out.writeInt(screen != null ? screen.stageIndex : canvas.sfxIdx);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
