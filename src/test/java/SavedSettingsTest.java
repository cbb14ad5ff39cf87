/*
 * Writes the settings record {4, 0, 1} before the first key press. Start then reads 4 as settings
 * byte 0 with vibration off, and a new game asks (-8) before play (-7).
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** A start with settings and a save flag already in the record store. */
public class SavedSettingsTest {
    @Test
    public void settingsAreReadAtStartAndNewGameAsksBeforeOverwritingTheSave() throws Exception {
        Game.start();
        RecordStore store = RecordStore.openRecordStore("GameName03", true);
        // In a new store this becomes record 1, the record MenuJobsTest reads its options from.
        store.addRecord(new byte[] {4, 0, 1}, 0, 3);
        store.closeRecordStore();
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(-19);
        assertEquals(4, GameClock.settingsRecord[0]);
        assertFalse(GameScreen.vibrationEnabled);
        Game.press(Game.FIRE);
        Game.waitForState(-5);
        Game.press(Game.FIRE);
        Game.waitForState(-6);

        Game.menuTo(1);
        Game.press(Game.FIRE);
        Game.waitForState(-8);
        Game.press(Game.FIRE);
        Game.waitForState(-7);
        assertEquals(Constants.areaTable[10][0], GameScreen.mapId);
    }
}
