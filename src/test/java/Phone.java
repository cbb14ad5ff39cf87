/*
 * Plays the MicroEmulator host role so MIDP classes run in plain JUnit. start builds a Phone,
 * gives it the MIDlet-Name property and a new memory record store manager, and registers it and a
 * fresh MIDletContext with MIDletBridge. Record stores and resources opened afterwards go through
 * that instance.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/** Test helper: MicroEmulator's MIDP classes without a screen, with an empty in-memory record store. */
public final class Phone implements MicroEmulator {
    /**
     * Also the MIDlet-Name; TownJobsTest opens the charge store as "~" followed by this name.
     */
    public static final String NAME = "ActionRPG";
    private final RecordStoreManager records = new MemoryRecordStoreManager();
    private final Hashtable properties = new Hashtable();

    public static Phone start() {
        Phone phone = new Phone();
        phone.properties.put("MIDlet-Name", NAME);
        // Each start makes a new manager, so stores written after an earlier start are not seen.
        phone.records.init(phone);
        MIDletBridge.setMicroEmulator(phone);
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        return phone;
    }

    /** A MIDlet that only lends its application properties, as the code's own classes read them. */
    public static MIDlet midlet() {
        return new MIDlet() {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp(boolean unconditional) { }
        };
    }

    public RecordStoreManager getRecordStoreManager() { return records; }
    public Launcher getLauncher() { return null; }
    /**
     * Only MIDlet-Name is ever put, so any other key reads null.
     */
    public String getAppProperty(String key) { return (String) properties.get(key); }
    /**
     * A name without a leading slash resolves against Phone's package, the default package, so
     * either way it is the classpath root.
     */
    public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
    public void notifyDestroyed(MIDletContext context) { }
    public void destroyMIDletContext(MIDletContext context) { }
    /**
     * Returning 1 allows every permission check.
     */
    public int checkPermission(String permission) { return 1; }
    public boolean platformRequest(String url) { return false; }
}
