/*
 * Reads and writes single byte-array records in an MIDP RecordStore named at construction. Each
 * call opens the store, does one read or write, and closes it again. Store exceptions are
 * swallowed, and the outcome is reported only through the return value.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage
{
    private RecordStore store;
    private String name;

    public RecordStorage(String name)
    {
        this.name = name;
    }

    /**
     * RMS record ids start at 1; when the store holds fewer than id records the data is appended
     * under the next free id, otherwise record id is overwritten. For example, an empty store with
     * id 1 creates record 1. The store is created if it is absent.
     */
    public final boolean saveRecord(int id, byte[] data)
    {
        boolean saved = false;
        try
        {
            store = RecordStore.openRecordStore(name, true);
        }
        catch(RecordStoreException e) { }
        if(store == null)
            return false;
        try
        {
            if(store.getNumRecords() < id)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(id, data, 0, data.length);
            saved = true;
        }
        catch(RecordStoreException e) { }
        try
        {
            if(store != null)
                store.closeRecordStore();
        }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Opens the store without creating it, scans ids 1 to the record count, and returns record id
     * only if it lies in that range; in every other case it returns null.
     */
    public final byte[] loadRecord(int id)
    {
        boolean found = false;
        try
        {
            store = RecordStore.openRecordStore(name, false);
        }
        catch(RecordStoreException e) { }
        if(store == null)
            return null;
        byte[] data = null;
        try
        {
            for(int i = 1; i <= store.getNumRecords(); i++)
                if(i == id)
                {
                    data = store.getRecord(i);
                    found = true;
                }

        }
        catch(RecordStoreException e) { }
        try
        {
            if(store != null)
                store.closeRecordStore();
        }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
        }
        if(found)
            return data;
        else
            return null;
    }
}
