/*
 * Runs one town session in name order. The class setup starts a new game, stocks the bag and gold,
 * saves through the town prompt's handler while no frames run, then quits and continues. Each test
 * starts from play (screen 41), and most end there again. Helpers read private state through
 * Game.field and reflection, walk the hero by holding keys, and wait on currentScreen and
 * nextState together. Later tests depend on earlier ones: b_ and f_ leave changes that k_ checks,
 * and i_ keeps the save bytes in a static field that k_ compares against.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The town and progress jobs, by keys. One game: a new game whose hero is given a bag and some gold
 * and saved through the town prompt's own code, then "continue" from the main menu by keys, which starts in the
 * town; every test's own steps are key presses.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TownJobsTest {
    /**
     * A screen counts only once nextState agrees with currentScreen, so a change still pending
     * does not satisfy the wait.
     */
    static void waitForScreen(final int value) {
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return GameClock.state == -7 && Game.screen() != null && Game.screen().currentScreen == value && Game.screen().nextState == value;
            }
        });
    }

    /**
     * Goes through Number, so byte, short and int fields all read as int.
     */
    static int intField(Object owner, String name) {
        return ((Number) Game.field(owner, name)).intValue();
    }

    /**
     * Field.set only widens primitives, so the value must be boxed as the field's own type or a
     * narrower one; the setup passes Byte values for byte fields.
     */
    static void set(String name, Object value) throws Exception {
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(Game.screen(), value);
    }

    @BeforeClass
    public static void continueInTheTown() throws Exception {
        Game.toMainMenu();
        Game.menuTo(1);
        Game.press(Game.FIRE);
        // Any screen from 41 up, except 42, means the new game is running.
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return GameClock.state == -7 && Game.screen() != null && Game.screen().currentScreen >= 41 && Game.screen().currentScreen != 42;
            }
        });
        GameScreen gs = Game.screen();
        Game.display().setCurrent(new Form("frozen")); // no frames while the save is written through the game's code
        Game.pause(300);
        GameScreen.gold = 1200;
        GameState.items[1].count = 1; // weapons 1 and 4
        GameState.items[4].count = 1;
        GameState.items[5].count = 2; // potions
        GameState.items[6].count = 1;
        GameState.items[7].count = 1; // the warp item
        GameState.items[8].count = 9; // materials
        GameState.items[9].count = 9;
        GameState.items[13].count = 2; // loot
        GameState.items[14].count = 1;
        // acceptQuest is private, so it is called through reflection with setAccessible.
        for (int q = 6; q <= 7; q++) { // quests 6 and 7 under way: the world map shows areas 0..2
            Method accept = GameScreen.class.getDeclaredMethod("acceptQuest", int.class);
            accept.setAccessible(true);
            accept.invoke(gs, q);
        }
        gs.currentScreen = 47; // the town's save prompt, "yes"
        set("bonusPhase", (byte) 2);
        set("bonusFlag", (byte) 1);
        set("earlierState", 41);
        // Key 5 goes straight to the handler. Because no frames run while the Form shows,
        // currentScreen is then moved to nextState by hand.
        gs.handleKeyInput(5);
        gs.currentScreen = gs.nextState;
        // Putting the canvas back and pausing lets frames run again before the menu keys are
        // pressed.
        Game.display().setCurrent(Game.clock());
        Game.pause(300);
        quitToTheMainMenu();
        Game.menuTo(0);
        Game.press(Game.FIRE);
        toPlay();
    }

    /** Waits until play (41) holds for a second, skipping any dialogue on the way. */
    static void toPlay() {
        // steady adds 100 for each 100 ms poll that finds play with timer 0, and resets on any
        // other poll, so ten such polls in a row end the wait. After 20 s it fails, naming the
        // screen and state.
        long end = System.currentTimeMillis() + 20000, steady = 0;
        while (steady < 1000) {
            if (System.currentTimeMillis() > end)
                fail("not back in play: screen " + (Game.screen() == null ? -1 : Game.screen().currentScreen) + ", GameClock.state " + GameClock.state);
            if (GameClock.state == -7 && Game.screen() != null && Game.screen().currentScreen == 45 && Game.screen().nextState == 45)
                Game.press(Game.LEFT_SOFT);
            boolean playing = GameClock.state == -7 && Game.screen() != null && Game.screen().currentScreen == 41 && Game.screen().nextState == 41 && GameClock.timer == 0;
            Game.pause(100);
            steady = playing ? steady + 100 : 0;
        }
    }

    static void hold(int key, long ms) {
        // A raw press and release on the display keeps the key down for the whole ms, so the hero
        // keeps walking; the 100 ms afterwards lets the release take effect.
        Game.display().keyPressed(key);
        Game.pause(ms);
        Game.display().keyReleased(key);
        Game.pause(100);
    }

    /** Walks by holding arrow keys, across then up or down, until within 4 px of (x, y) or stopped by something. */
    static void walkTo(int x, int y) {
        // Axis 0 moves across and axis 1 up or down, each in at most 60 holds. A hold lasts 5 ms
        // per pixel still to go, kept within 30..300 ms: 20 px gives 100 ms, 200 px gives 300 ms,
        // 5 px gives 30 ms.
        for (int axis = 0; axis < 2; axis++)
            for (int n = 0; n < 60; n++) {
                int d = axis == 0 ? x - Game.hero().posX : y - Game.hero().posY, before = axis == 0 ? Game.hero().posX : Game.hero().posY;
                if (Math.abs(d) <= 4 || Game.screen().currentScreen != 41 || Game.screen().nextState != 41)
                    break; // there, or something the hero touched took over
                hold(axis == 0 ? (d > 0 ? Game.RIGHT : Game.LEFT) : (d > 0 ? Game.DOWN : Game.UP), Math.max(30, Math.min(300, Math.abs(d) * 5)));
                // No movement over a whole hold means something blocks the way, so this axis ends.
                if ((axis == 0 ? Game.hero().posX : Game.hero().posY) == before)
                    break;
            }
    }

    /**
     * Returns the index of the kind-3 object with this spawn ID; if there is none, it throws
     * AssertionError so the test fails at once.
     */
    static int npc(int id) {
        GameMap w = Game.screen().world;
        for (int i = 0; i < w.objectCount; i++)
            if (w.objects[i].kind == 3 && w.objects[i].spawnId == id)
                return i;
        throw new AssertionError("no NPC " + id);
    }

    /** Walks along the town's middle row, up or down to the NPC until stopped by it, and presses fire: its menu. */
    static void talkTo(int id) {
        Sprite person = Game.screen().world.objects[npc(id)];
        walkTo(Game.hero().posX, 160);
        walkTo(person.posX, 160);
        walkTo(person.posX, person.posY);
        Game.press(Game.FIRE);
        waitForScreen(48);
    }

    static int[] menu() {
        int[] list = (int[]) Game.field(Game.screen(), "choiceList");
        // Element 0 counts the rows including talk, whose entry is not stored: {3, 1, 56} gives
        // {1, 56}.
        int[] rows = new int[list[0] - 1];
        System.arraycopy(list, 1, rows, 0, rows.length);
        return rows;
    }

    /** Moves the NPC menu's cursor to the row of this quest or service (the talk row is the first). */
    static void menuTo(int entry) {
        // selectedQuest holds the quest or service ID of the row under the cursor. After at most
        // eight DOWN presses, the assert names any row that was never reached.
        for (int n = 0; n < 8 && intField(Game.screen(), "selectedQuest") != entry; n++)
            Game.press(Game.DOWN);
        assertEquals("menu row " + entry, entry, intField(Game.screen(), "selectedQuest"));
    }

    /** Under the host a purchase's SMS fails: send it, then go back to the game, still unpaid. */
    static void purchaseFails(int n) {
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return Game.display().getCurrent() == GameClock.platform;
            }
        });
        // Up to 30 rounds: the left soft key only on the first round and only in state 5, the
        // right soft key otherwise.
        for (int i = 0; i < 30 && Game.display().getCurrent() != Game.clock(); i++) {
            byte state = ((Byte) Game.field(GameClock.platform, "state")).byteValue();
            Game.press(state == 5 && i == 0 ? Game.LEFT_SOFT : Game.RIGHT_SOFT);
            for (int ms = 0; ms < 600 && Game.display().getCurrent() != Game.clock(); ms += 50)
                Game.pause(50); // no key may reach the game once it is back
        }
        assertSame(Game.clock(), Game.display().getCurrent());
        // After the failed send, the platform must still report purchase n as unpaid.
        assertFalse("purchase " + n + " unpaid", GameClock.platform.checkResult(n));
    }

    /** Marks purchase n as bought (0) or not (-1) in the charge store that GamePlatformCanvas.checkResult reads. */
    static void bought(int n, boolean paid) throws Exception {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("~" + Phone.NAME, true);
        // Paid is written as "0" and unpaid as "-1", followed by the fixed fields. setRecord
        // replaces record n + 1, which must already exist in the store.
        byte[] record = ((paid ? "0" : "-1") + "||||0|0||").getBytes("UTF-8");
        store.setRecord(n + 1, record, 0, record.length);
        store.closeRecordStore();
        assertEquals(paid, GameClock.platform.checkResult(n));
    }

    /** From play: the system menu (left soft key; a dialogue may take the first press), its last item, and yes. */
    static void quitToTheMainMenu() {
        for (int i = 0; i < 20 && GameClock.state != -6; i++)
            Game.press(Game.LEFT_SOFT);
        Game.waitForState(-6);
        systemMenuTo(4);
        Game.waitForState(-8);
        Game.press(Game.FIRE); // yes
        // The system menu and the main menu both show as -6; inGame being false tells the main
        // menu apart.
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return GameClock.state == -6 && !GameClock.inGame;
            }
        });
    }

    static void systemMenuTo(int item) {
        // menuItems maps each cursor position to an item ID, and the cursor moves down until the
        // item at menuIndex is the wanted one. After six DOWN presses, FIRE is pressed on whatever
        // is selected.
        for (int n = 0; n < 6 && ((byte[]) Game.field(GameClock.class, "menuItems"))[Game.clock().menuIndex] != item; n++)
            Game.press(Game.DOWN);
        Game.press(Game.FIRE);
    }

    /** Skips dialogues (left soft key) and story chapters (fire) until this screen comes. */
    static void skipTo(final int value) {
        // At most 40 rounds, 150 ms apart; screens other than 45 and 63 are waited out without
        // pressing keys.
        for (int n = 0; n < 40 && !(Game.screen().currentScreen == value && Game.screen().nextState == value); n++) {
            if (Game.screen().currentScreen == 45)
                Game.press(Game.LEFT_SOFT);
            else if (Game.screen().currentScreen == 63)
                Game.press(Game.FIRE);
            Game.pause(150);
        }
        waitForScreen(value);
    }

    @Test(timeout = 60000)
    public void a_anNpcMenuTalksListsItsQuestsAndServicesAndPagesAQuestsDialogue() {
        talkTo(3);
        // The talk row is not listed, so quest 1 and service 56 follow it.
        assertArrayEquals("NPC 3: talk, quest 1, service 56", new int[] {1, 56}, menu());
        Game.press(Game.FIRE); // talk
        waitForScreen(45);
        // Talking plays dialogue 5, and one FIRE closes it.
        assertEquals("NPC 3's own line", 5, intField(Game.screen(), "dialogueId"));
        Game.press(Game.FIRE);
        waitForScreen(41);

        talkTo(3);
        menuTo(1);
        Game.press(Game.FIRE);
        waitForScreen(45);
        // Each line takes as many FIRE presses as the text has pages, read afresh for each line;
        // after a line's last page, dialogueLine moves on.
        int lines = GameTables.dialogueTable[intField(Game.screen(), "dialogueId")].length;
        assertTrue("quest 1's opening has lines to page", lines > 1);
        for (int line = 1; line < lines; line++) {
            for (int page = GameClock.richText.getPageCount(); page > 0; page--)
                Game.press(Game.FIRE);
            assertEquals("fire pages to line " + line, line, intField(Game.screen(), "dialogueLine"));
        }
        for (int page = GameClock.richText.getPageCount(); page > 0; page--)
            Game.press(Game.FIRE);
        waitForScreen(59); // the quest's card, not yet accepted
        // Status 1 is offered but not yet accepted.
        assertEquals(1, TechTree.quests[1].status);
        Game.press(Game.RIGHT_SOFT);
        waitForScreen(48);
        Game.press(Game.RIGHT_SOFT);
        waitForScreen(41);
        assertEquals("declined: still offered", 1, TechTree.quests[1].status);
    }

    @Test(timeout = 60000)
    public void b_aQuestIsAcceptedShowsReadyAndIsTurnedInForItsRewardAndFollowUp() {
        // Item 18's count before turn-in, so the reward can be checked as exactly one more.
        int reward = GameState.items[18].count;
        talkTo(3);
        menuTo(1);
        Game.press(Game.FIRE);
        skipTo(59);
        // FIRE on the quest card accepts the quest.
        Game.press(Game.FIRE);
        waitForScreen(41);
        assertEquals("accepted, and a talk quest is ready at once", 3, TechTree.quests[1].status);
        // The accepted quest is appended at the end of the active list.
        assertEquals(1, GameState.activeQuests[GameState.activeQuestCount - 1]);

        talkTo(5);
        menuTo(1);
        Game.press(Game.FIRE);
        skipTo(59); // its closing lines, then the follow-up's card
        assertEquals("turned in", 4, TechTree.quests[1].status);
        assertEquals("reward item", reward + 1, GameState.items[18].count);
        for (int i = 0; i < GameState.activeQuestCount; i++)
            assertTrue("off the active list", GameState.activeQuests[i] != 1);
        assertEquals("the follow-up, quest 2", 2, intField(Game.screen(), "selectedQuest"));
        Game.press(Game.FIRE);
        waitForScreen(41);
        // Any status of 2 or more counts as accepted.
        assertTrue("quest 2 accepted", TechTree.quests[2].status >= 2);
        assertEquals(2, GameState.activeQuests[GameState.activeQuestCount - 1]);
    }

    /**
     * Moves down the shared textList, at most ten presses, until the item under the cursor has
     * this ID, then asserts it is there.
     */
    static void listTo(int id) {
        for (int n = 0; n < 10 && GameClock.textList.items[GameClock.textList.index].itemId != id; n++)
            Game.press(Game.DOWN);
        assertEquals(id, GameClock.textList.items[GameClock.textList.index].itemId);
    }

    /**
     * The right soft key opens the row menu (54); at most four DOWN presses reach the row, and
     * FIRE opens it.
     */
    static void rowMenu(int row) {
        Game.press(Game.RIGHT_SOFT);
        waitForScreen(54);
        for (int n = 0; n < 4 && intField(Game.screen(), "selectedRow") != row; n++)
            Game.press(Game.DOWN);
        Game.press(Game.FIRE);
    }

    @Test(timeout = 60000)
    public void c_theRightSoftKeysRowMenuOpensTheStatusAndTheQuestLog() {
        rowMenu(0);
        waitForScreen(55);
        // Status screen 55 loads pictures, so imageIdA is no longer -1; going back to 54 must free
        // them again.
        assertTrue("status pictures", intField(Game.screen(), "imageIdA") != -1);
        Game.press(Game.RIGHT_SOFT);
        waitForScreen(54);
        assertEquals("left: pictures freed", -1, intField(Game.screen(), "imageIdA"));
        Game.press(Game.RIGHT_SOFT);
        waitForScreen(41);

        rowMenu(2);
        waitForScreen(57);
        // The TreeSet sorts the IDs, so list order does not matter; items hold quest numbers minus
        // one. Quest 1 is gone after b_, quest 2 is listed, and 6 and 7 come from the setup.
        java.util.Set<Integer> listed = new java.util.TreeSet<Integer>();
        for (int i = 0; i < GameClock.textList.size; i++)
            listed.add(GameClock.textList.items[i].itemId + 1);
        assertEquals("the quests under way", "[2, 6, 7]", listed.toString());
        Game.press(Game.DOWN);
        // One DOWN puts the cursor on the second quest.
        assertEquals(1, GameClock.textList.index);
        Game.press(Game.RIGHT_SOFT);
        waitForScreen(54);
        Game.press(Game.RIGHT_SOFT);
        waitForScreen(41);
    }

    @Test(timeout = 90000)
    public void d_theBagEquipsAWeaponKeepsWeapon4BehindPurchase6AndDrinksAPotion() {
        rowMenu(1);
        waitForScreen(56);
        // Each pair of FIRE presses opens the item's options and takes the first one, equip.
        listTo(1); // weapons 0, 1, 4
        Game.press(Game.FIRE);
        Game.press(Game.FIRE); // equip
        assertEquals("weapon 1 equipped", 1, GameScreen.equippedWeapon);
        Game.press(Game.FIRE);
        listTo(4);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // Weapon 4 needs purchase 6, which fails because no SMS handler is registered here.
        purchaseFails(6);
        waitForScreen(56);
        assertEquals("weapon 4 stays behind purchase 6", 1, GameScreen.equippedWeapon);
        Game.press(Game.DOWN);
        // One DOWN then FIRE takes cancel, leaving selectedOption at 0.
        Game.press(Game.FIRE); // cancel
        assertEquals(0, intField(Game.screen(), "selectedOption"));

        Game.press(Game.RIGHT); // consumables 5, 6, 7
        int tick = GameScreen.mana, potions = GameState.items[6].count;
        listTo(6);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE); // drink potion 6
        assertEquals(potions - 1, GameState.items[6].count);
        // The potion gives back half of maxMana, by integer division, capped at maxMana: with
        // maxMana 100, mana 70 gives min(100, 120) = 100, and mana 30 gives 80.
        assertEquals("half the energy back", Math.min(GameScreen.maxMana, tick + GameScreen.maxMana / 2), GameScreen.mana);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT_SOFT);
        waitForScreen(54);
        Game.press(Game.RIGHT_SOFT);
        waitForScreen(41);
    }

    @Test(timeout = 90000)
    public void e_theShopSellsForGoldAndOffersTheGoldPackWhenGoldRunsShort() {
        // Counts taken before the shop, which is row 58 of NPC 4's menu.
        int gold = GameScreen.gold, warps = GameState.items[7].count, potions = GameState.items[5].count;
        talkTo(4);
        menuTo(58);
        Game.press(Game.FIRE);
        waitForScreen(60);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN); // item 7
        Game.press(Game.FIRE);
        Game.press(Game.FIRE); // one
        assertEquals(warps + 1, GameState.items[7].count);
        // Item 7 is the shop's third row and costs supplyShopPrices[2].
        assertEquals(gold - GameTables.supplyShopPrices[2], GameScreen.gold);
        gold = GameScreen.gold;
        // Gold must now be below the first row's price, so buying item 5 fails.
        assertTrue(gold < GameTables.supplyShopPrices[0]);
        Game.press(Game.UP);
        Game.press(Game.UP); // item 5
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // A listCursor of -2 marks gold running short; FIRE then takes the gold pack offer,
        // purchase 1.
        assertEquals("not enough gold", -2, ((Byte) Game.field(Game.screen(), "listCursor")).byteValue());
        Game.press(Game.FIRE); // the gold pack
        purchaseFails(1);
        waitForScreen(60);
        // The failed pack leaves gold and potions as they were.
        assertEquals(gold, GameScreen.gold);
        assertEquals(potions, GameState.items[5].count);
        Game.press(Game.RIGHT_SOFT);
        waitForScreen(41);
    }

    @Test(timeout = 90000)
    public void f_lootIsSoldForGoldAndAWeaponIsRefinedWithMaterials() {
        int gold = GameScreen.gold;
        talkTo(2);
        menuTo(57);
        Game.press(Game.FIRE);
        waitForScreen(47);
        int value = intField(Game.screen(), "bonusValue");
        // The setup gave 2 of loot 13 and 1 of loot 14, so the offer is lootSellPrices[0] × 2 +
        // lootSellPrices[1]; it is paid in full, and both counts drop to 0.
        assertEquals("2 of loot 13, 1 of loot 14", GameTables.lootSellPrices[0] * 2 + GameTables.lootSellPrices[1], value);
        Game.press(Game.FIRE);
        waitForScreen(41);
        assertEquals(gold + value, GameScreen.gold);
        assertEquals(0, GameState.items[13].count);
        assertEquals(0, GameState.items[14].count);

        // Service 55 of NPC 1 refines weapons: screen 61 lists them, 62 shows the chosen one, and
        // two FIRE presses confirm and return to 61.
        int level = GameScreen.weaponLevels[0], m8 = GameState.items[8].count, m9 = GameState.items[9].count;
        talkTo(1);
        menuTo(55);
        Game.press(Game.FIRE);
        waitForScreen(61);
        Game.press(Game.FIRE); // weapon 0
        waitForScreen(62);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        waitForScreen(61);
        assertEquals(level + 1, GameScreen.weaponLevels[0]);
        // From the 9 of each material given at setup, 4 of material 8 and 6 of material 9 remain.
        assertEquals("LV1 -> 2: 5 of material 8", m8 - 5, GameState.items[8].count);
        assertEquals("and 3 of material 9", m9 - 3, GameState.items[9].count);
        Game.press(Game.RIGHT_SOFT);
        waitForScreen(41);
    }

    @Test(timeout = 30000)
    public void g_key0ShowsTheMiniMapOfTheArea() {
        // '0' is the key code of the digit key.
        Game.press('0');
        waitForScreen(52);
        // assertSame requires the very array for the current area, not an equal copy.
        assertSame(Constants.areaButtons[Game.clock().levelIndex], Game.field(Game.screen(), "buttonRects"));
        Game.press(Game.RIGHT_SOFT);
        waitForScreen(41);
    }

    @Test(timeout = 90000)
    public void h_theSystemMenuContinuesListsPurchasesOpensOptionsAndHelpAndAsksBeforeQuitting() throws Exception {
        // In play, the left soft key opens the system menu, which is also -6 but with inGame true.
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(-6);
        assertTrue(GameClock.inGame);
        assertEquals("continue, purchases (in the town), options, help, quit", 5, intField(Game.clock(), "menuCount"));
        systemMenuTo(0);
        waitForScreen(41);

        Game.press(Game.LEFT_SOFT);
        Game.waitForState(-6);
        systemMenuTo(1);
        Game.waitForState(-31);
        // Row 0 is the full version, purchase 0; the left soft key buys it, and the failed send
        // returns to -6, not -31.
        assertEquals(0, ((Byte) Game.field(Game.clock(), "menuRow")).byteValue());
        Game.press(Game.LEFT_SOFT); // the full version (purchase 0), not bought
        purchaseFails(0);
        Game.waitForState(-6); // hidden while paying over play: back in the system menu
        systemMenuTo(1);
        Game.waitForState(-31);
        // The finally block puts purchase 3 back to unpaid even if an assert fails, so later tests
        // meet it unbought.
        try {
            bought(3, true);
            Game.press(Game.DOWN);
            Game.press(Game.DOWN);
            Game.press(Game.LEFT_SOFT); // the discount, bought already: says so
            // subRow 2 shows purchaseResultMessages[2], and FIRE closes it back to -1.
            assertEquals(2, ((Byte) Game.field(Game.clock(), "subRow")).byteValue());
            assertEquals("您已享有六折优惠", GameText.purchaseResultMessages[2]);
            Game.press(Game.FIRE);
            assertEquals(-1, ((Byte) Game.field(Game.clock(), "subRow")).byteValue());
        } finally {
            bought(3, false);
        }
        Game.press(Game.RIGHT_SOFT);
        Game.waitForState(-6);

        // Item 2 is expected to open state 2 and item 3 state 1, and a soft key returns each to
        // -6.
        systemMenuTo(2);
        Game.waitForState(2);
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(-6);
        systemMenuTo(3);
        Game.waitForState(1);
        assertTrue("help text", GameClock.richText.getPageCount() > 0);
        Game.press(Game.RIGHT_SOFT);
        Game.waitForState(-6);
        systemMenuTo(4);
        Game.waitForState(-8);
        // Quit asks at -8; answering no keeps inGame true, and item 0 resumes play.
        Game.press(Game.RIGHT_SOFT); // no
        Game.waitForState(-6);
        assertTrue("still in the game", GameClock.inGame);
        systemMenuTo(0);
        waitForScreen(41);
    }

    /**
     * The save bytes taken in i_ and compared in k_; this is set only if i_ runs first.
     */
    private static byte[] saved;

    @Test(timeout = 90000)
    public void i_theTownsExitAsksToSaveThenTheWorldMapTravelsAndKeepsArea2BehindPurchase0() {
        walkTo(Game.hero().posX, 160);
        // Walking to x = 444 on the middle row reaches the town's exit, which shows the save
        // prompt (47) with the same bonusPhase 2 the setup forced.
        walkTo(444, 160);
        waitForScreen(47);
        assertEquals("the save prompt", 2, intField(Game.screen(), "bonusPhase"));
        // Taken before answering yes, so record 2 must hold exactly this state.
        byte[] game = Game.clock().buildSaveData();
        Game.press(Game.FIRE); // yes
        waitForScreen(58);
        saved = GameClock.recordStore.loadRecord(2);
        assertArrayEquals("saved as it stood", game, saved);
        // Byte 2 of record 1 becomes 1, the same byte SavedSettingsTest writes as 1 to get the
        // prompt before a new game.
        assertEquals(1, GameClock.recordStore.loadRecord(1)[2]);

        // Keys wait until mapReveal reaches 10.
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return intField(Game.screen(), "mapReveal") >= 10;
            }
        });
        // maxIndex 2 opens areas 0..2, from quests 6 and 7 taken at setup. The cursor starts at 0,
        // and two RIGHT presses reach area 2, which needs purchase 0.
        assertEquals("areas 0..2 open", 2, Game.clock().maxIndex);
        assertEquals(0, Game.clock().levelIndex);
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        assertEquals(2, Game.clock().levelIndex);
        Game.press(Game.FIRE);
        purchaseFails(0);
        waitForScreen(58);
        // LEFT moves to area 1, and FIRE travels there.
        Game.press(Game.LEFT);
        assertEquals(1, Game.clock().levelIndex);
        Game.press(Game.FIRE);
        toPlay();
        assertEquals("area 1's first stage", Constants.areaTable[1][0], GameScreen.mapId);
    }

    @Test(timeout = 60000)
    public void j_theWarpItemInTheBagTakesTheHeroBackToTheTown() {
        int warps = GameState.items[7].count;
        rowMenu(1);
        waitForScreen(56);
        // RIGHT switches the bag to consumables, where item 7 is listed.
        Game.press(Game.RIGHT);
        listTo(7);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE); // use
        toPlay();
        assertEquals("the town", 4, GameScreen.mapId);
        assertEquals(warps - 1, GameState.items[7].count);
    }

    @Test(timeout = 90000)
    public void k_continueFromTheMainMenuRestoresTheSavedGame() {
        // Byte 32 + 7 of the save is item 7's count. j_ used a warp after the save, so the live
        // count differs.
        assertTrue("changed since the save", GameState.items[7].count != saved[32 + 7]);
        quitToTheMainMenu();
        Game.menuTo(0);
        Game.press(Game.FIRE);
        toPlay();
        assertEquals("the town", 4, GameScreen.mapId);
        // The save rebuilt after continuing must match byte for byte; weapon 0's level 2 from f_
        // and quest 1's status 4 from b_ come back with it.
        assertArrayEquals("items, gold, level, quests, flags, world-map progress as saved", saved, Game.clock().buildSaveData());
        assertEquals(2, GameScreen.weaponLevels[0]);
        assertEquals(4, TechTree.quests[1].status);
    }

    @Test(timeout = 120000)
    public void l_challengeModeRunsItsArenaWavesAndSubmitsTheResult() throws Exception {
        quitToTheMainMenu();
        GameScreen.leftTypeCount = 7; // every common enemy type in the arena's pool, the ranged 11..13 too
        Game.menuTo(2); // challenge, listed once a save exists
        Game.press(Game.FIRE);
        // Stage select is -17, awaited before FIRE.
        Game.waitForState(-17);
        Game.pause(1500); // the stage select's reveal
        Game.press(Game.FIRE);
        toPlay();
        assertTrue(GameScreen.challengeMode);
        assertEquals("the area's challenge stage", Constants.areaTable[Game.clock().levelIndex][6], GameScreen.mapId);
        assertEquals("wave 1", 1, GameScreen.stageLevel);
        FightJobsTest.spawn((short) 71, 100, 200, (short) 20, 1); // the shot enemy 11 fires (type 71, on no path), to the right
        Sprite shot = null;
        // Keeps the last moving object of type 71; 150 ms later it must have moved right with y
        // still 200.
        for (Sprite s : Game.screen().world.objects)
            if (s != null && s.typeId == 71 && s.actionState != 0)
                shot = s;
        int x = shot.posX;
        Game.pause(150);
        assertTrue("flies straight on", shot.posX > x && shot.posY == 200);
        for (int n = 0; n < 60 && GameScreen.stageLevel == 1; n++) { // each wave-1 enemy falls to one blow; the fallen come back from the wave's quota
            Game.hero().hp = Game.hero().maxHp;
            Game.hero().cooldown = Byte.MAX_VALUE; // hit-proof while it strikes: the wave could otherwise kill it mid-blow and stop the game at the revive offer
            FightJobsTest.stepOn(320, 120); // fought mid-arena, where the view keeps off the arena's ends: the fallen and the next wave come in at the view's edges, and off the map they are walled in
            int enemy = FightJobsTest.find(6, 25);
            if (enemy == -1)
                continue;
            // Setting hp to 1 and x to 344, 24 px right of where stepOn put the hero, lets one
            // blow from the left kill it.
            Game.screen().world.objects[enemy].hp = 1;
            Game.screen().world.objects[enemy].posX = 344;
            FightJobsTest.hitFromTheLeft(enemy);
        }
        assertEquals("the wave's quota refilled the fallen, then wave 2 came", 2, GameScreen.stageLevel);
        assertEquals("wave 1: 7 enemies", 7, GameScreen.killCount);
        // Back to 1 hp with no cooldown, so a wave-2 enemy can knock the hero down.
        Game.hero().hp = 1;
        Game.hero().cooldown = 0;
        Game.waitFor(new Game.Condition() {
            public boolean holds() { // by an enemy of wave 2
                int enemy = FightJobsTest.find(6, 25);
                if (GameClock.state == -7 && enemy != -1)
                    FightJobsTest.stepOn(Game.screen().world.objects[enemy].posX - 30, Game.screen().world.objects[enemy].posY);
                return GameClock.state == -32; // the revive offer
            }
        });
        // DOWN then the left soft key gives up instead of reviving; screen 53 then shows the
        // result.
        Game.press(Game.DOWN);
        Game.press(Game.LEFT_SOFT); // give up
        waitForScreen(53);
        // The score is wave × 100 + kills + boss kills × 5, with the wave fixed at 2: 7 kills and
        // no boss give 207.
        int score = 2 * 100 + GameScreen.killCount + GameScreen.bossKills * 5;
        assertEquals("best wave", 2, GameClock.bestWave);
        Game.press(Game.FIRE); // saves and submits the score: it makes the leaderboard, which asks for a name
        // Once the Form shows, the name is typed into its TextField, and commandAction is called
        // with okCommand directly, as pressing OK would.
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return Game.display().getCurrent() instanceof Form;
            }
        });
        ((TextField) Game.field(GameClock.platform, "nameInput")).setString("HERO");
        GameClock.platform.commandAction((Command) Game.field(GameClock.platform, "okCommand"), Game.display().getCurrent());
        String[] board = ((ScoreStore) Game.field(GameClock.platform, "scoreboard")).getEntries(0);
        // Each score sits just before its name, so the score is read one entry before HERO.
        int place = java.util.Arrays.asList(board).indexOf("HERO");
        assertEquals("on the leaderboard", "" + score, board[place - 1]);
        // Byte 14 of save record 2 holds the best wave.
        assertEquals("saved with the best wave", 2, GameClock.recordStore.loadRecord(2)[14]);
    }
}
