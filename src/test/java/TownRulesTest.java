/*
 * Exercises the game's quest, kill-counter, shop, sell, refine and save rules by calling
 * GameScreen's private methods through reflection and feeding key actions straight to its
 * handlers, while the game stays hidden behind a placeholder Form. newGame starts one game before
 * any test, and freshQuests resets the quest tree, the active list, the kill counter and every
 * item count before each test. Gold, level, experience, weapon levels and the level cap are
 * statics shared across tests, so each test sets the ones it checks. Tests run in name order
 * because g saves in town, shows the game again and quits to the main menu, so it has to come
 * last.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules the town and progress jobs rest on: quest prerequisites and status, kill and collect counters, prices
 * and gold, the save record and its reload. One new game (first stage) whose screen is hidden while a test calls
 * the game's own code, so its frames stand still; the last test saves and goes back to the main menu by keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TownRulesTest {
    /**
     * The screen found by newGame; every reflection helper below reads or writes this instance.
     */
    private static GameScreen gs;

    @BeforeClass
    public static void newGame() {
        // Drives the real menus: go to the main menu, move to entry 1, confirm, then wait for
        // state -7.
        Game.toMainMenu();
        Game.menuTo(1);
        Game.press(Game.FIRE);
        Game.waitForState(-7);
        // Polls until the clock holds a game screen whose screen code is at least 41 and not 42,
        // so the field read below is never null.
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                GameScreen s = (GameScreen) Game.field(Game.clock(), "gameScreen");
                return s != null && s.currentScreen >= 41 && s.currentScreen != 42;
            }
        });
        gs = (GameScreen) Game.field(Game.clock(), "gameScreen");
        Game.display().setCurrent(new Form("frozen")); // hidden: no frames run until the game's screen is shown again
        // Gives the display switch time to take effect before any test changes game state.
        Game.pause(300);
    }

    @Before
    public void freshQuests() {
        // Also called directly by test g to wipe in-memory progress before the save is reloaded.
        TechTree.initTree();
        // A fresh array holds zeros, while the game writes -1 into slots it empties (see test b),
        // so tests compare only the slots they fill.
        GameState.activeQuests = new int[3];
        GameState.activeQuestCount = 0;
        TechTree.killCount = 0;
        // Only item counts are cleared here; gold, level and weapon levels stay as earlier tests
        // left them.
        for (int i = 0; i < GameState.items.length; i++)
            GameState.items[i].count = 0;
    }

    /**
     * Picks the first declared method with this name and argument count without checking parameter
     * types, so boxed Integer and Boolean arguments depend on Method.invoke unboxing them into the
     * primitive parameters.
     */
    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : GameScreen.class.getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        // An AssertionError makes a renamed or reshaped method fail the test rather than return
        // null.
        throw new AssertionError("no method " + name);
    }

    private static void set(String name, Object value) throws Exception {
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        // Field.set unboxes and allows only widening, so a boxed Integer fits only an int-or-wider
        // field, which is why byte fields are given (byte) values.
        f.set(gs, value);
    }

    private static Object get(String name) {
        // Returns the boxed value; callers cast to Byte or Number according to the field's type.
        return Game.field(gs, name);
    }

    private static void key(int action) throws Exception {
        // Sends the action straight to the screen's handler; no canvas key event is involved.
        gs.handleKeyInput(action);
    }

    /**
     * In these tests 2 means accepted and in progress, 3 ready to hand in and 4 handed in.
     */
    private static int status(int quest) {
        return TechTree.quests[quest].status;
    }

    /** Marks purchase n as bought (0) or not (-1) in the charge store that GamePlatformCanvas.checkResult reads. */
    private static void bought(int n, boolean paid) throws Exception {
        // Opens the charge store, creating it if absent.
        RecordStore store = RecordStore.openRecordStore("~" + Phone.NAME, true);
        // Only the first "|"-separated field changes: "0" for paid, "-1" for not.
        byte[] record = ((paid ? "0" : "-1") + "||||0|0||").getBytes("UTF-8");
        // Record ids start at 1, so purchase n lives in record n + 1; setRecord throws if that
        // record does not exist yet.
        store.setRecord(n + 1, record, 0, record.length);
        store.closeRecordStore();
        // Confirms the platform reads the flag back, so a store mismatch fails here rather than in
        // a price check.
        assertEquals(paid, GameClock.platform.checkResult(n));
    }

    @Test
    public void a_questsOpenOnlyAfterTheirPrerequisiteAndHandInNeedsTheItems() {
        assertTrue("quest 1 has no prerequisite", TechTree.isAvailable(1));
        assertFalse("quest 2 waits for quest 1", TechTree.isAvailable(2));
        TechTree.quests[1].status = 4;
        assertFalse("a done quest is not offered again", TechTree.isAvailable(1));
        assertTrue(TechTree.isAvailable(2));

        // With quests 1–4 done, only quest 5's own status and item count decide the hand-in checks
        // below.
        for (int q = 1; q <= 4; q++)
            TechTree.quests[q].status = 4;
        assertFalse("not accepted", TechTree.canHandIn(5));
        TechTree.quests[5].status = 2;
        GameState.items[18].count = 3;
        assertFalse("needs 4 of item 18", TechTree.canHandIn(5));
        GameState.items[18].count = 4;
        assertTrue(TechTree.canHandIn(5));
        // Quest 9 is a kill quest: status 2 means kills are still pending, and even at 3 hand-in
        // also needs prerequisite 8 done.
        TechTree.quests[9].status = 2;
        assertFalse("a kill quest in progress", TechTree.canHandIn(9));
        TechTree.quests[9].status = 3;
        assertFalse("its prerequisite 8 is not done", TechTree.canHandIn(9));
        TechTree.quests[8].status = 4;
        assertTrue("kills done", TechTree.canHandIn(9));
        TechTree.quests[9].status = 4;
        assertFalse("already handed in", TechTree.canHandIn(9));
    }

    @Test
    public void b_acceptingAndHandingInKeepTheActiveListAndPayItemsAndExperience() throws Exception {
        GameScreen.playerIndex = 1;
        GameScreen.experience = 0;
        // Fixes the cap that test e raises to 60, so the level-up below runs under a known cap.
        GameScreen.timeLimit = 30;
        // Two of item 18 here, plus quest 1's reward of one, gives the 3 checked after hand-in.
        GameState.items[18].count = 2;
        call(gs, "acceptQuest", 1);
        assertEquals("a talk quest is ready at once", 3, status(1));
        call(gs, "acceptQuest", 6);
        call(gs, "acceptQuest", 9);
        assertEquals("an item quest waits for its items", 2, status(6));
        assertEquals(3, GameState.activeQuestCount);
        // Accepted quests fill the list in order of acceptance.
        assertArrayEquals(new int[] {1, 6, 9}, GameState.activeQuests);

        call(gs, "completeQuest", 1);
        assertEquals(4, status(1));
        assertEquals("reward item 18", 3, GameState.items[18].count);
        assertEquals(2, GameState.activeQuestCount);
        // Removing the first entry shifts the later ones up and writes -1 into the freed last
        // slot.
        assertArrayEquals("the rest move up", new int[] {6, 9, -1}, GameState.activeQuests);
        assertTrue("the follow-up opens", TechTree.isAvailable(2));

        GameState.items[19].count = 5;
        call(gs, "completeQuest", 6);
        assertEquals(4, status(6));
        assertEquals("4 of the 5 items are handed over", 1, GameState.items[19].count);
        assertEquals("200 experience passes level 1's 50: level up", 2, GameScreen.playerIndex);
        // 0 + 200 experience, less level 1's threshold of 50, leaves 150 after the level-up.
        assertEquals(150, GameScreen.experience);
        assertArrayEquals(new int[] {9, -1, -1}, GameState.activeQuests);
        assertEquals(1, GameState.activeQuestCount);
    }

    @Test
    public void c_npcMarkersFollowTheQuestsTheyOfferAndTakeIn() throws Exception {
        // Keeps the last NPC found, since any NPC object can stand in for the town's.
        int npc = -1;
        for (int i = 0; i < gs.world.objectCount; i++)
            if (gs.world.objects[i].kind == 3)
                npc = i;
        assertTrue("the first stage has an NPC", npc >= 0);
        Sprite person = gs.world.objects[npc];
        // Saved so the finally block can restore the real stage and the NPC, which later tests
        // use.
        short stage = GameScreen.mapId, tier = person.spawnId;
        try {
            GameScreen.mapId = 4; // the town: NPC 3 offers quest 1, NPC 5 takes it in
            person.spawnId = 3;
            call(gs, "refreshQuestFlags");
            // questMark is 1 for a new quest on offer, -1 for nothing and 0 for a quest ready to
            // hand in.
            assertEquals("new quest", 1, person.questMark);
            call(gs, "acceptQuest", 1);
            assertEquals("nothing new, nothing to take in", -1, person.questMark);
            person.spawnId = 5;
            call(gs, "refreshQuestFlags");
            assertEquals("ready to hand in", 0, person.questMark);
        } finally {
            GameScreen.mapId = stage;
            person.spawnId = tier;
        }
    }

    /**
     * Returns the first object of the given type whose kind is 2, the enemy kind.
     */
    private static int unitOfType(int type) {
        for (int i = 0; i < gs.world.objectCount; i++)
            if (gs.world.objects[i].typeId == type && gs.world.objects[i].kind == 2)
                return i;
        throw new AssertionError("no enemy of type " + type);
    }

    private static void kill(int unit) throws Exception {
        // Refilling hp lets the same unit be killed again and again; the assertion shows the
        // damage path floors hp at 0.
        gs.world.objects[unit].hp = 100;
        call(gs, "applyDamage", unit, -1000, false);
        assertEquals(0, gs.world.objects[unit].hp);
    }

    @Test
    public void d_killsAndDropsCountTowardsTheActiveQuest() throws Exception {
        int wolf = unitOfType(7), other = unitOfType(6);
        call(gs, "acceptQuest", 9); // kill 20 of type 7
        kill(other);
        assertEquals("another type does not count", 0, TechTree.killCount);
        // Nineteen kills of type 7 leave the quest one short of its 20.
        for (int i = 1; i < 20; i++)
            kill(wolf);
        assertEquals(19, TechTree.killCount);
        assertEquals(2, status(9));
        // The twentieth kill makes the quest ready and resets the counter to 0.
        kill(wolf);
        assertEquals(3, status(9));
        assertEquals("the counter is free for the next quest", 0, TechTree.killCount);

        call(gs, "acceptQuest", 11); // 10 of item 21, dropped by type 7 about one kill in three
        // Drops are random, so the loop is capped at 1000 kills; every pass checks that the quest
        // turns ready exactly when the tenth item arrives.
        for (int i = 0; i < 1000 && GameState.items[21].count < 10; i++) {
            kill(wolf);
            assertEquals("item 21: " + GameState.items[21].count, GameState.items[21].count >= 10 ? 3 : 2, status(11));
        }
        assertEquals(10, GameState.items[21].count);
        // One more kill after collecting adds nothing, so the count stays at 10.
        kill(wolf);
        assertEquals("no drops once collected", 10, GameState.items[21].count);
    }

    @Test
    public void e_shopsChargeTheirPricesPurchase3TakesOff40PercentAndLevelCapIsBoughtOnce() throws Exception {
        GameScreen.gold = 2600;
        call(gs, "enterState", 58); // potions 5, 6, 7
        call(gs, "refreshShopList");
        gs.currentScreen = 60;
        // Action 5 selects, 6 adds one more and 5 buys: 2 × 1000 takes 2600 down to 600.
        key(5);
        key(6);
        key(5); // 2 of item 5 at 1000
        assertEquals(600, GameScreen.gold);
        assertEquals(2, GameState.items[5].count);
        // Two moves down reach item 7; 600 − 500 leaves 100.
        key(8);
        key(8);
        key(5);
        key(5); // 1 of item 7 at 500
        assertEquals(100, GameScreen.gold);
        assertEquals(1, GameState.items[7].count);
        // A second item 7 at 500 with only 100 gold leaves listCursor at -2 and changes nothing.
        key(5);
        key(5);
        assertEquals("not enough gold", -2, ((Byte) get("listCursor")).byteValue());
        assertEquals(100, GameScreen.gold);
        assertEquals(1, GameState.items[7].count);

        GameScreen.gold = 30000;
        GameScreen.timeLimit = 30;
        call(gs, "enterState", 54); // materials 8-12, bombs 28, level cap 30
        call(gs, "refreshShopList");
        // Six moves down reach the seventh entry, the level cap, whose full price of 30000 spends
        // all the gold and doubles the cap from 30 to 60.
        for (int i = 0; i < 6; i++)
            key(8);
        key(5);
        key(5);
        assertEquals(0, GameScreen.gold);
        assertEquals(60, GameScreen.timeLimit);
        key(5);
        // A further press on the bought level cap gives -1 instead of a second purchase.
        assertEquals("the level cap is raised once", -1, ((Byte) get("listCursor")).byteValue());

        try {
            bought(3, true);
            call(gs, "enterState", 58);
            // 40% off: 1000, 700 and 500 become 600, 420 and 300; the 18000 below is 60% of 30000.
            assertArrayEquals(new short[] {600, 420, 300}, (short[]) get("prices"));
            call(gs, "enterState", 54);
            assertArrayEquals(new short[] {72, 144, 378, 1080, 2580, 90, 18000}, (short[]) get("prices"));
        } finally {
            // Clears the purchase so later tests and the check below see full prices.
            bought(3, false);
        }
        call(gs, "enterState", 58);
        assertArrayEquals(new short[] {1000, 700, 500}, (short[]) get("prices"));
    }

    @Test
    public void f_lootSellsAtTierPricesDoubledByPurchase3AndRefineSpendsMaterials() throws Exception {
        call(gs, "enterState", 57);
        // With no loot held, bonusPhase 3 marks an empty sale.
        assertEquals("nothing to sell", 3, ((Byte) get("bonusPhase")).byteValue());
        GameState.items[13].count = 2;
        GameState.items[15].count = 1;
        GameState.items[8].count = 7; // a material, not loot
        try {
            bought(3, true);
            call(gs, "enterState", 57);
            // Two of item 13 and one of item 15 fetch 800, doubled to 1600 while purchase 3 is
            // held; the material item 8 is not counted.
            assertEquals(1600, ((Number) get("bonusValue")).intValue());
        } finally {
            bought(3, false);
        }
        call(gs, "enterState", 57);
        assertEquals(800, ((Number) get("bonusValue")).intValue());
        GameScreen.gold = 5;
        gs.currentScreen = 47;
        set("earlierState", 41);
        // Selling adds the 800 to the 5 already held, giving 805, and empties only the loot items.
        key(5);
        assertEquals(805, GameScreen.gold);
        assertEquals(0, GameState.items[13].count);
        assertEquals(0, GameState.items[15].count);
        assertEquals(7, GameState.items[8].count);

        GameScreen.weaponLevels[0] = 1;
        set("upgradeIndex", (byte) 0);
        // Weapon 0 at LV1 with 7 of item 8 and 3 of item 9: the upgrade leaves 2 and 0.
        GameState.items[9].count = 3; // LV1 -> 2 costs 5 of item 8, 3 of item 9
        call(gs, "refreshUpgradePreview");
        key62(5);
        key62(5);
        assertEquals(2, GameScreen.weaponLevels[0]);
        assertEquals(2, GameState.items[8].count);
        assertEquals(0, GameState.items[9].count);
        call(gs, "refreshUpgradePreview");
        // Two of item 8 are short of the 5 needed, so upgradeResult is 0.
        key62(5);
        assertEquals("not enough materials", 0, ((Byte) get("upgradeResult")).byteValue());
        GameScreen.weaponLevels[0] = 8;
        for (int i = 8; i <= 12; i++)
            GameState.items[i].count = 99;
        call(gs, "refreshUpgradePreview");
        key62(5);
        key62(5);
        assertEquals("LV8 is the top", 8, GameScreen.weaponLevels[0]);
        // Restores weapon 0's level for the tests that follow.
        GameScreen.weaponLevels[0] = 1;
    }

    private static void key62(int action) throws Exception {
        // Goes to the refine screen's own key handler instead of handleKeyInput.
        call(gs, "handleUpgradeKey", action);
    }

    @Test
    public void g_theTownSaveComesBackOnReturningToTheMainMenu() throws Exception {
        GameClock clock = Game.clock();
        // Distinct values everywhere, so each field read back after the reload can be told from
        // its reset value.
        for (int q = 1; q <= 5; q++)
            TechTree.quests[q].status = 4;
        call(gs, "acceptQuest", 6);
        call(gs, "acceptQuest", 8);
        TechTree.quests[52].status = 4;
        TechTree.flags[26] = 1;
        TechTree.killCount = 11;
        GameState.items[18].count = 3;
        GameState.items[27].count = 1;
        GameScreen.gold = 123456;
        GameScreen.playerIndex = 7;
        GameScreen.experience = 321;
        GameScreen.weaponLevels[3] = 5;
        GameScreen.equippedWeapon = 3;
        GameScreen.bombCount = 17;
        GameScreen.timeLimit = 60;
        GameScreen.facing = 1;
        clock.maxIndex = 2;

        gs.currentScreen = 47; // the town's save prompt, "yes"
        set("bonusPhase", (byte) 2);
        set("bonusFlag", (byte) 1);
        set("earlierState", 41);
        key(5);
        // Moving to nextState by hand stands for the frame that would close the prompt.
        gs.currentScreen = gs.nextState; // the prompt is closed: back to play

        byte[] record = GameClock.recordStore.loadRecord(2);
        assertEquals(163, record.length);
        assertEquals("save flag", 1, GameClock.recordStore.loadRecord(1)[2]);
        // 123456 is 0x0001E240, stored big-endian in bytes 28–31.
        assertEquals("gold, big-endian", 0x0001E240, (record[28] & 0xFF) << 24 | (record[29] & 0xFF) << 16 | (record[30] & 0xFF) << 8 | record[31] & 0xFF);
        // Quest 6's status is at byte 93, so quest statuses start at byte 88.
        assertEquals("quest 6 status", 2, record[88 + 5]);
        assertEquals("active quests", 2, record[143]);
        assertEquals(8, record[151]);
        // The last byte, 162, holds the level cap of 60.
        assertEquals(60, record[162]);

        // Resets memory to values unlike the saved ones, so the checks below prove a reload and
        // not leftovers.
        freshQuests(); // forget it all in memory
        GameScreen.gold = GameScreen.experience = 0;
        GameScreen.playerIndex = 1;
        GameScreen.weaponLevels[3] = 1;
        GameScreen.equippedWeapon = GameScreen.facing = 0;
        GameScreen.bombCount = 5;
        GameScreen.timeLimit = 30;
        clock.maxIndex = 0;

        Game.display().setCurrent(clock); // the game runs again; the system menu's "quit", confirmed
        Game.pause(300);
        assertTrue(GameClock.inGame);
        // Only the quit path brings the values back; nothing else in this test loads the save.
        TownJobsTest.quitToTheMainMenu();

        assertEquals(123456, GameScreen.gold);
        assertEquals(7, GameScreen.playerIndex);
        assertEquals(321, GameScreen.experience);
        assertEquals(5, GameScreen.weaponLevels[3]);
        assertEquals(3, GameScreen.equippedWeapon);
        assertEquals(17, GameScreen.bombCount);
        assertEquals(60, GameScreen.timeLimit);
        assertEquals(1, GameScreen.facing);
        assertEquals(2, Game.clock().maxIndex);
        assertEquals(3, GameState.items[18].count);
        assertEquals(1, GameState.items[27].count);
        assertEquals(1, TechTree.flags[26]);
        assertEquals(11, TechTree.killCount);
        assertEquals(4, status(5));
        assertEquals(2, status(6));
        assertEquals(4, status(52));
        // Quest 7 was never touched and reloads with status 1.
        assertEquals(1, status(7));
        assertEquals(2, GameState.activeQuestCount);
        assertEquals(6, GameState.activeQuests[0]);
        assertEquals(8, GameState.activeQuests[1]);
    }
}
