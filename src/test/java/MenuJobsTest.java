/*
 * Drives the main menu by key presses in one shared session. The class setup calls Game.toMainMenu
 * once, and JUnit runs the tests in name order, so the two c_ tests run help first, then more
 * games. Most tests therefore return the game to menu state -6 for the next one. Screens owned by
 * the platform canvas are checked through its private state byte and left through
 * backToMenuFromPlatform. Screens of the game's own canvas are checked through GameClock.state.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's jobs, by keys, from one start with sound off and an empty record store. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    @BeforeClass
    public static void startGame() {
        Game.toMainMenu();
    }

    /**
     * Expects the platform canvas to be showing in the given private state, presses the right soft
     * key, then polls until the clock canvas is current again. Callers pass 10 for the leaderboard
     * and 6 or 7 for the two game lists; it ends at -6 with any pause cleared.
     */
    private static void backToMenuFromPlatform(byte platformState) {
        assertSame(GameClock.platform, Game.display().getCurrent());
        // Game.field returns the field boxed, so the byte state arrives as a Byte and is unboxed
        // before comparing.
        assertEquals(platformState, ((Byte) Game.field(GameClock.platform, "state")).byteValue());
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return Game.display().getCurrent() == Game.clock();
            }
        });
        assertEquals(-6, GameClock.state);
        // Coming back from the platform canvas means the game's screen was left, so the menu may
        // now be paused.
        resumeIfPaused();
    }

    /** With sound on, leaving the game's screen pauses it until the left soft key is pressed. */
    private static void resumeIfPaused() {
        // A value of 1 marks the pause: FIRE must leave it at 1, and only the left soft key brings
        // it to 0. Any other value skips both checks.
        if (((Byte) Game.field(GameClock.class, "pauseState")).byteValue() == 1) {
            Game.press(Game.FIRE);
            assertEquals(1, ((Byte) Game.field(GameClock.class, "pauseState")).byteValue());
            Game.press(Game.LEFT_SOFT);
            assertEquals(0, ((Byte) Game.field(GameClock.class, "pauseState")).byteValue());
        }
    }

    @Test
    public void a_leaderboardShowsTheRankingTables() {
        // Menu item 3 hands the display to the platform canvas, so the wait polls the current
        // Displayable rather than GameClock.state.
        Game.menuTo(3);
        Game.press(Game.FIRE);
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return Game.display().getCurrent() == GameClock.platform;
            }
        });
        backToMenuFromPlatform((byte) 10);
    }

    @Test
    public void b_optionsAreSavedInTheRecordStore() throws Exception {
        Game.menuTo(4);
        Game.press(Game.FIRE);
        // The presses below act on state 2, and the left soft key then saves and returns to -6.
        Game.waitForState(2);
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        Game.press(Game.DOWN);
        Game.press(Game.RIGHT);
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(-6);
        // With createIfNecessary false, the open throws RecordStoreNotFoundException if nothing
        // was saved, which fails the test. Record 1 is the first ID a store hands out.
        RecordStore store = RecordStore.openRecordStore("GameName03", false);
        byte[] settings = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(4, settings[0]);
        assertEquals(0, settings[1]);
        assertFalse(GameScreen.vibrationEnabled);
    }

    @Test
    public void c_helpPagesAndAboutOpens() {
        Game.menuTo(5);
        Game.press(Game.FIRE);
        Game.waitForState(1);
        // The expected index after one RIGHT is 1 % pages: 1 for a three-page help text, 0 when a
        // single page wraps to itself.
        int pages = GameClock.richText.getPageCount();
        Game.press(Game.RIGHT);
        // The int literal is boxed to an Integer and compared by equals, so pageIndex must be an
        // int field for this to pass.
        assertEquals(1 % pages, Game.field(Game.clock(), "pageIndex"));
        Game.press(Game.LEFT);
        assertEquals(0, Game.field(Game.clock(), "pageIndex"));
        Game.press(Game.RIGHT_SOFT);
        Game.waitForState(-6);
        Game.menuTo(6);
        Game.press(Game.FIRE);
        Game.waitForState(4);
        Game.press(Game.RIGHT_SOFT);
        Game.waitForState(-6);
    }

    @Test
    public void c_moreGamesAndRecommendedGamesComeFromSocoBin() {
        Game.menuTo(8);
        Game.press(Game.FIRE);
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return Game.display().getCurrent() == GameClock.platform;
            }
        });
        backToMenuFromPlatform((byte) 6);
        Game.menuTo(9);
        Game.press(Game.FIRE);
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return Game.display().getCurrent() == GameClock.platform;
            }
        });
        // The recommended-games screen must have loaded its gallery image before it is left
        // through state 7.
        assertNotNull(Game.field(GameClock.platform, "galleryImage"));
        backToMenuFromPlatform((byte) 7);
    }

    @Test
    public void d_resumeAfterAnInterruption() {
        // Showing another Displayable hides the game's canvas; each 300 ms pause gives the hide
        // and show notifications time to run.
        Game.display().setCurrent(new javax.microedition.lcdui.Form("call"));
        Game.pause(300);
        Game.display().setCurrent(Game.clock());
        Game.pause(300);
        assertEquals(1, ((Byte) Game.field(GameClock.class, "pauseState")).byteValue());
        resumeIfPaused();
        Game.menuTo(5);
    }

    @Test
    public void e_exitAsksAndNoReturnsToTheMenu() {
        Game.menuTo(7);
        Game.press(Game.FIRE);
        // Exit asks first (state -8), and the right soft key answers no, returning to -6.
        Game.waitForState(-8);
        Game.press(Game.RIGHT_SOFT);
        Game.waitForState(-6);
    }

    @Test
    public void f_newGameWithoutASaveStartsTheFirstStage() {
        Game.menuTo(1);
        Game.press(Game.FIRE);
        // With no save the game goes straight to play (-7), without the -8 prompt that
        // SavedSettingsTest meets when a save flag exists.
        Game.waitForState(-7);
        assertTrue(GameClock.inGame);
        assertEquals(Constants.areaTable[10][0], GameScreen.mapId);
    }

    /** A list cell cuts a text too wide for it, even where one character and "..." are wider than the cell. */
    @Test(timeout = 10000)
    public void g_aListCellNarrowerThanOneCharacterStillTakesItsText() {
        // The cell is exactly as wide as "..." alone, so no character plus the ellipsis fits; the
        // 10 s timeout fails the test if adding the text never returns.
        TextList list = new TextList();
        int narrow = GameClock.font.stringWidth("...");
        list.init(narrow, 40, GameClock.font, narrow, 20, 0, new int[] {narrow});
        list.addItems(0, new String[] {"对话"});
        // A size of 1 shows the two-character text was still taken as one item.
        assertEquals(1, list.size);
    }
}
