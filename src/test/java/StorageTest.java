/*
 * Each test runs after a fresh Phone.start, so RecordStorage and ScoreStore both begin with empty
 * in-memory stores.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class StorageTest {
    @Before
    public void emptyPhone() {
        Phone.start();
    }

    @Test
    public void recordStorageKeepsNumberedRecords() {
        RecordStorage storage = new RecordStorage("save");
        assertNull(storage.loadRecord(1));
        assertTrue(storage.saveRecord(1, new byte[] {1}));
        assertTrue(storage.saveRecord(2, new byte[] {2, 2}));
        // Saving under an existing number replaces that record and leaves record 2 untouched; a
        // number never saved loads as null.
        assertTrue(storage.saveRecord(1, new byte[] {3}));
        assertArrayEquals(new byte[] {3}, storage.loadRecord(1));
        assertArrayEquals(new byte[] {2, 2}, storage.loadRecord(2));
        assertNull(storage.loadRecord(3));
    }

    @Test
    public void scoreStoreKeepsTablesInOrderAcrossRestarts() {
        ScoreStore scores = new ScoreStore(Phone.midlet());
        scores.init(new String[] {"A", "B"}, 0, 0);
        assertEquals(2, scores.getCount());
        // A score of 0 is not ranked, so insertScore returns -1.
        assertEquals(-1, scores.insertScore(0, "zero", 0));
        scores.insertScore(0, "low", 50);
        scores.insertScore(0, "high", 300);
        scores.insertScore(0, "mid", 120);
        assertTrue(scores.isRanked(0, 1));

        // A second ScoreStore reads the first's table back from the record store. Entries run in
        // score-then-name pairs with the best last: 300/high at 18–19, 120/mid at 16–17, 50/low at
        // 14–15, and slot 12–13 reads "0" with no name.
        String[] entries = new ScoreStore(Phone.midlet()).getEntries(0);
        assertEquals("300", entries[18]);
        assertEquals("high", entries[19]);
        assertEquals("120", entries[16]);
        assertEquals("mid", entries[17]);
        assertEquals("50", entries[14]);
        assertEquals("low", entries[15]);
        assertEquals("0", entries[12]);
        assertNull(entries[13]);
    }
}
