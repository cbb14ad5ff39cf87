/*
 * Keeps 10 scores for each named high-score table in a record store named ! plus the MIDlet name.
 * The constructor loads existing tables. init creates and persists tables only when none were
 * loaded, and insertScore places a new score and rewrites that table's record. The arrays hold
 * each table's entries in ascending order, with index 0 the lowest score and index 9 the highest.
 * Each record lists the entries from 9 down to 0 as name|score pairs after the table name.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreStore {
    private MIDlet midlet;
    private String storeName;
    private RecordStore store;
    private byte[] rawRecord;
    private String[] tableNames;
    private String[][] playerNames;
    /**
     * Indexed [table][rank] with rank 0 the lowest. insertScore and isRanked rely on this order.
     */
    private int[][] scores;

    public ScoreStore(MIDlet midlet) {
        this.midlet = midlet;
        this.load();
    }

    // Record 1 holds the number of tables; table i is stored in record i + 2.
    public final void init(String[] tableNames, int low, int high) {
        // Tables loaded from the store take precedence, so later calls keep the saved scores and
        // ignore the new names and limits.
        if (this.tableNames != null) {
            return;
        }
        int min;
        int max;
        // The two limits may be given in either order.
        if (low <= high) {
            min = low;
            max = high;
        } else {
            min = high;
            max = low;
        }

        this.tableNames = tableNames;
        this.playerNames = new String[this.tableNames.length][10];
        this.scores = new int[this.tableNames.length][10];

        try {
            this.store = null;
            this.store = RecordStore.openRecordStore(this.storeName, true);
        } catch (RecordStoreException e) {
        }

        if (this.store == null) {
            return;
        }

        try {
            byte[] header;
            (header = new byte[1])[0] = (byte) this.tableNames.length;
            // The header is written first so it gets record 1 in a new store, and the tables
            // follow in records 2 onward. The table count is stored in a single byte.
            this.store.addRecord(header, 0, 1);
        } catch (RecordStoreException e) {
        }

        for (int table = 0; table < this.tableNames.length; ++table) {
            String line = tableNames[table];

            // Default scores are spread evenly between min and max.
            for (int rank = 9; rank >= 0; --rank) {
                // With min 100 and max 1000, rank 0 gets 100, rank 1 gets 100 + 900 / 9 = 200, and
                // rank 9 gets 1000. Player names start empty, so each entry is written as ||score.
                this.scores[table][rank] = min + rank * (max - min) / 9;
                line = line + "||" + this.scores[table][rank];
            }

            try {
                byte[] bytes = line.getBytes("UTF-8");
                this.store.addRecord(bytes, 0, bytes.length);
            } catch (Exception e) {
            }
        }

        try {
            if (this.store != null) {
                this.store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }
    }

    // Returns the 0-based place of the new score, or -1 if it does not qualify.
    public final byte insertScore(int table, String label, int score) {
        if (this.tableNames != null && table < this.tableNames.length) {
            // A score must be strictly above the current lowest one to enter.
            if (this.scores[table][0] < score) {
                byte slot;
                // Each entry below the new score moves down one place, dropping the old lowest.
                // With scores 10, 20, ... 100 and a new 55, the loop stops at slot 5 (60) and the
                // 55 goes to position 4.
                for (slot = 1; slot < 10 && this.scores[table][slot] < score; ++slot) {
                    this.playerNames[table][slot - 1] = this.playerNames[table][slot];
                    this.scores[table][slot - 1] = this.scores[table][slot];
                }

                byte position = (byte) (slot - 1);
                this.playerNames[table][position] = label;
                this.scores[table][position] = score;
                // Counting from the top, place + 1 equals 9 - position, so position 4 returns 5
                // and position 9 (the new best) returns 0.
                byte place = (byte) (10 - position - 2);
                String line = this.tableNames[table];

                for (int rank = 9; rank >= 0; --rank) {
                    // A missing name is written as an empty field, matching the ||score form that
                    // load expects.
                    if (this.playerNames[table][rank] == null) {
                        line = line + "||" + this.scores[table][rank];
                    } else {
                        line = line + "|" + this.playerNames[table][rank] + "|" + this.scores[table][rank];
                    }
                }

                try {
                    byte[] bytes = line.getBytes("UTF-8");
                    this.store = null;
                    this.store = RecordStore.openRecordStore(this.storeName, true);
                    // Table records start at 2 because record 1 holds the table count.
                    this.store.setRecord(table + 2, bytes, 0, bytes.length);
                    this.store.closeRecordStore();
                } catch (Exception e) {
                }

                return (byte) (place + 1);
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    public final String getName(int table) {
        return this.tableNames != null && table >= 0 && table < this.tableNames.length ? this.tableNames[table] : null;
    }

    public final String[] getEntries(int table) {
        if (this.tableNames != null && table >= 0 && table < this.tableNames.length) {
            // The flat layout follows ascending rank: entries[2r] is the score text and entries[2r
            // + 1] is the name, which may be null.
            String[] entries = new String[20];

            for (int rank = 9; rank >= 0; --rank) {
                entries[rank << 1] = "" + this.scores[table][rank];
                entries[(rank << 1) + 1] = this.playerNames[table][rank];
            }

            return entries;
        } else {
            return null;
        }
    }

    public final int getCount() {
        return this.tableNames == null ? 0 : this.tableNames.length;
    }

    public final boolean isRanked(int table, int score) {
        // Uses the same strict test as insertScore, so it tells in advance whether insertScore
        // will place the score.
        return this.tableNames != null && table < this.tableNames.length ? this.scores[table][0] < score : false;
    }

    private void load() {
        String line = null;
        try {
            // The ! prefix keeps this store apart from ChargeManager's store, which uses ~.
            this.storeName = "!" + this.midlet.getAppProperty("MIDlet-Name");
        } catch (Exception e) {
        }

        try {
            this.store = null;
            this.store = RecordStore.openRecordStore(this.storeName, true);
        } catch (RecordStoreException e) {
        }

        if (this.store == null) {
            return;
        }

        try {
            this.rawRecord = null;
            // A new store has no record 1, so this read throws and the tables stay null until init
            // creates them.
            this.rawRecord = this.store.getRecord(1);
        } catch (RecordStoreException e) {
        }

        if (this.rawRecord != null) {
            // The first byte is the table count that init wrote.
            byte count = this.rawRecord[0];
            this.tableNames = new String[count];
            this.playerNames = new String[count][10];
            this.scores = new int[count][10];
            this.rawRecord = null;

            for (int table = count - 1; table >= 0; --table) {
                try {
                    this.rawRecord = this.store.getRecord(table + 2);
                    line = new String(this.rawRecord, "UTF-8");
                } catch (Exception e) {
                }

                this.rawRecord = null;
                int end = line.indexOf("|");
                this.tableNames[table] = line.substring(0, end);

                // Fields are read in the order they were written, rank 9 first. An empty name
                // stays null and an empty score becomes 0.
                for (int rank = 9; rank >= 0; --rank) {
                    int start = end + 1;
                    int separator = line.indexOf("|", start);
                    if (start < separator) {
                        this.playerNames[table][rank] = line.substring(start, separator);
                    }

                    start = separator + 1;
                    end = line.indexOf("|", start);
                    if (start == end) {
                        this.scores[table][rank] = 0;
                    } else {
                        // The last score has no trailing separator, so it runs to the end of the
                        // line.
                        if (end == -1) {
                            end = line.length();
                        }

                        try {
                            this.scores[table][rank] = Integer.parseInt(line.substring(start, end));
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }

            try {
                this.rawRecord = new byte[1];
                this.store.addRecord(this.rawRecord, 0, this.rawRecord.length);
            } catch (RecordStoreException e) {
            }
        }

        try {
            if (this.store != null) {
                this.store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }
    }
}
