import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs of a stage, by keys, from one new game (stage 0). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightJobsTest {
    /**
     * The longest rich text seen on loading screen 40 during setup, kept because that screen is
     * gone before any test runs.
     */
    private static int tipLength;

    /**
     * The extra 100 ms after release lets the game see the key go up before the next action.
     */
    static void hold(int key, long ms) {
        Game.display().keyPressed(key);
        Game.pause(ms);
        Game.display().keyReleased(key);
        Game.pause(100);
    }

    static void waitForScreen(final int value) {
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                // Both currentScreen and nextState must match, so a switch still in progress does
                // not count as arrived.
                return Game.screen() != null && Game.screen().currentScreen == value && Game.screen().nextState == value;
            }
        });
    }

    /** The first live object of these types (map objects and what was spawned after them). */
    static int find(int fromType, int toType) {
        GameMap w = Game.screen().world;
        // Skips empty slots, objects with actionState 0, zones (kind 10) and dead units. Returns
        // -1 when none match.
        for (int i = 0; i < w.objects.length; i++)
            if (w.objects[i] != null && w.objects[i].typeId >= fromType && w.objects[i].typeId <= toType
                    && w.objects[i].actionState != 0 && w.objects[i].kind != 10 && w.objects[i].hp > 0)
                return i;
        return -1;
    }

    /** A drop lying on the ground short of the exit: buffs and materials 41..50, gold, bombs, potions, weapons 101..111. */
    static int findDrop() {
        GameMap w = Game.screen().world;
        for (int i = 0; i < w.objects.length; i++)
            if (w.objects[i] != null && w.objects[i].actionState != 0 && w.objects[i].posX < 420 && (w.objects[i].typeId >= 41 && w.objects[i].typeId <= 50
                    || w.objects[i].typeId >= 101 && w.objects[i].typeId <= 111))
                return i;
        return -1;
    }

    /** Steps into the map zone whose script command is `cls` (-34 search spot, -6 trigger, -3 exit). */
    static void stepInto(int cls) {
        GameMap w = Game.screen().world;
        // Only the first objectCount slots are scanned, where the map's own objects sit. The hero
        // is placed 10 px above the zone's position.
        for (int i = 0; i < w.objectCount; i++)
            if (w.objects[i].kind == 10 && w.objects[i].trigger.command == cls) {
                stepOn(w.objects[i].posX, w.objects[i].posY - 10);
                return;
            }
        fail("no zone " + cls);
    }

    static void pickUpDrops() {
        // Searches again after each step because a pickup changes the objects. It stops after 10
        // steps even if drops remain.
        for (int drop = findDrop(), n = 0; drop != -1 && n < 10; drop = findDrop(), n++)
            stepOn(Game.screen().world.objects[drop].posX, Game.screen().world.objects[drop].posY);
    }

    /** Spawns an object the way the game's waves and shots do (GameScreen.spawnObject, with no source). */
    static void spawn(short type, int x, int y, short strength, int offset) throws Exception {
        Method spawn = GameScreen.class.getDeclaredMethod("spawnObject", int.class, short.class, int.class, int.class, short.class, int.class);
        spawn.setAccessible(true);
        // -1 as the first argument spawns the object with no source.
        spawn.invoke(Game.screen(), -1, type, x, y, strength, offset);
    }

    static void stepOn(int x, int y) {
        // A teleport. The 300 ms pause gives the game time to handle the contact at the new spot.
        Game.hero().posX = x;
        Game.hero().posY = y;
        Game.pause(300);
    }

    /** Stands left of the object, faces it and presses fire until it has lost HP; returns the damage number seen. */
    static int hitFromTheLeft(int target) {
        Sprite t = Game.screen().world.objects[target];
        int hp = t.hp, shown = 0;
        // Up to 15 tries while HP is unchanged. Each try stands 24 px left, taps RIGHT to face,
        // holds FIRE and polls the effects every 3 ms for 300 ms, keeping the last number over the
        // target. It returns 0 if no number was seen.
        for (int n = 0; n < 15 && t.hp == hp; n++) {
            stepOn(t.posX - 24, t.posY);
            hold(Game.RIGHT, 40);
            Game.display().keyPressed(Game.FIRE);
            for (int ms = 0; ms < 300; ms += 3, Game.pause(3))
                for (int i = 0; i < 20; i++) {
                    ActorEffect e = Game.screen().world.actorEffects[i];
                    if (e.state == 1 && (e.kind == 0 || e.kind == 1) && ((Short) Game.field(e, "slot")).shortValue() == target)
                        shown = ((Integer) Game.field(e, "number")).intValue();
                }
            Game.display().keyReleased(Game.FIRE);
            Game.pause(100);
        }
        return shown;
    }

    static int itemTotal() {
        int n = 0;
        // Empty item slots count as 0.
        for (int i = 0; i < GameState.items.length; i++)
            n += GameState.items[i] == null ? 0 : GameState.items[i].count;
        return n;
    }

    @BeforeClass
    public static void newGame() {
        Game.toMainMenu();
        Game.menuTo(1);
        Game.press(Game.FIRE);
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                // Screen 40 is the loading screen. Its tip is measured here while it shows.
                if (Game.screen() != null && Game.screen().currentScreen == 40)
                    tipLength = Math.max(tipLength, GameClock.richText.length());
                return Game.screen() != null && Game.screen().currentScreen == 45;
            }
        });
        Game.press(Game.LEFT_SOFT);
        waitForScreen(41);
    }

    @Test
    public void a_loadingWithATipThenWalkingFourWaysStoppedByWallsWithTheCameraFollowing() {
        assertTrue("tip on the loading screen", tipLength > 0);
        hold(Game.LEFT, 1500);
        // Holds long enough to reach each edge. The position must stop exactly at the wall limit
        // (28, 24, 304, 452) and not pass it.
        assertEquals("left wall", 28, Game.hero().posX);
        hold(Game.UP, 1500);
        assertEquals("top wall", 24, Game.hero().posY);
        hold(Game.DOWN, 3000);
        assertEquals("bottom wall", 304, Game.hero().posY);
        hold(Game.RIGHT, 4000);
        assertEquals("right wall", 452, Game.hero().posX);
        assertTrue("camera follows right", Game.screen().world.camera.viewX > 0);
        assertTrue("camera follows down", Game.screen().world.camera.viewY > 0);
    }

    @Test
    public void b_touchingATriggerRunsItsScriptDialogueWhichCanBeSkipped() {
        // Command -6 marks a trigger zone. Touching it opens its script's dialogue on screen 45.
        stepInto(-6);
        waitForScreen(45);
        assertEquals("the trigger script's dialogue", 104, ((Integer) Game.field(Game.screen(), "dialogueId")).intValue());
        Game.press(Game.LEFT_SOFT);
        waitForScreen(41);
        // Leaves the hero at (64,160); h_ also returns there.
        stepOn(64, 160);
    }

    @Test
    public void c_cratesAndTheChestGiveTheirItems() {
        int bombs = GameScreen.bombCount;
        // Up to 30 rounds, each hitting the first crate (type 51) still standing.
        for (int crate = find(51, 51), n = 0; crate != -1 && n < 30; crate = find(51, 51), n++)
            hitFromTheLeft(crate);
        assertEquals("crates broken", -1, find(51, 51));
        pickUpDrops();
        // This stage's crates give three bombs and set speedBonus to 3.
        assertEquals("bomb crate", bombs + 3, GameScreen.bombCount);
        assertEquals("buff crate", 3, ((Byte) Game.field(Game.screen(), "speedBonus")).byteValue());

        // Keeps the last type-56 object, or objects[0] if there is none.
        Sprite chest = Game.screen().world.objects[0];
        for (int i = 0; i < Game.screen().world.objectCount; i++)
            chest = Game.screen().world.objects[i].typeId == 56 ? Game.screen().world.objects[i] : chest;
        stepOn(chest.posX - 24, chest.posY);
        hold(Game.RIGHT, 40);
        // FIRE facing the chest opens screen 47; the second FIRE returns to 41 and the chest's
        // drop is then on the ground.
        Game.press(Game.FIRE);
        waitForScreen(47);
        Game.press(Game.FIRE);
        waitForScreen(41);
        int potions = GameState.items[5].count;
        pickUpDrops();
        assertEquals("chest potion", potions + 1, GameState.items[5].count);
    }

    @Test
    public void d_meleeHitsAnEnemyAndShowsTheDamageNumber() {
        int enemy = find(6, 25);
        int hp = Game.screen().world.objects[enemy].hp;
        int shown = hitFromTheLeft(enemy);
        assertTrue("enemy lost HP", Game.screen().world.objects[enemy].hp < hp);
        assertTrue("damage number over the enemy", shown > 0);
    }

    @Test
    public void e_enemiesDieForExperienceUpToALevelUp() {
        int maxHp = Game.hero().maxHp;
        // Each kill must raise experience or the level. A level-up can leave experience lower than
        // before, hence the OR.
        for (int enemy = find(6, 25); enemy != -1; enemy = find(6, 25)) {
            int experience = GameScreen.experience, level = GameScreen.playerIndex;
            for (int n = 0; n < 30 && Game.screen().world.objects[enemy].hp > 0; n++)
                hitFromTheLeft(enemy);
            assertEquals("enemy " + enemy + " killed", 0, Game.screen().world.objects[enemy].hp);
            assertTrue("experience for a kill", GameScreen.experience > experience || GameScreen.playerIndex > level);
        }
        assertEquals("level 2 after the stage's enemies", 2, GameScreen.playerIndex);
        assertTrue("more HP at level 2", Game.hero().maxHp > maxHp);
    }

    /** Enemies of the stage's own kind, spawned as a wave spawns them, are killed until one drops; the hero steps onto it at once. */
    @Test
    public void f_dropsArePickedUp() throws Exception {
        // Takes the last map object with a type in 6..13 as the stage's enemy type.
        short type = 0;
        for (int i = 0; i < Game.screen().world.objectCount; i++)
            type = Game.screen().world.objects[i].typeId >= 6 && Game.screen().world.objects[i].typeId <= 13 ? Game.screen().world.objects[i].typeId : type;
        int wealth = GameScreen.gold + itemTotal();
        // Up to 20 spawns until something drops. HP 1 makes one hit a kill. The wait ends once the
        // enemy is inactive or a drop appears.
        for (int n = 0; n < 20 && findDrop() == -1; n++) {
            spawn(type, 200, 160, (short) 0, 1);
            int slot = find(type, type);
            final Sprite enemy = Game.screen().world.objects[slot];
            enemy.hp = 1;
            hitFromTheLeft(slot);
            Game.waitFor(new Game.Condition() {
                public boolean holds() {
                    return enemy.actionState == 0 || findDrop() != -1;
                }
            });
        }
        pickUpDrops();
        assertEquals("all picked up", -1, findDrop());
        assertTrue("the drop gave gold or items", GameScreen.gold + itemTotal() > wealth);
    }

    @Test
    public void g_standingStillOnASearchSpotGivesMaterials() {
        int items = itemTotal();
        stepInto(-34);
        // chargeCount below 0 means no search is running. FIRE is pressed up to five times until
        // it turns positive; back at -1 the search has ended.
        for (int n = 0; n < 5 && ((Byte) Game.field(GameScreen.class, "chargeCount")).byteValue() < 0; n++) {
            Game.press(Game.FIRE);
            Game.pause(300);
        }
        assertTrue("search starts", ((Byte) Game.field(GameScreen.class, "chargeCount")).byteValue() > 0);
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return ((Byte) Game.field(GameScreen.class, "chargeCount")).byteValue() == -1;
            }
        });
        assertTrue("search spot gives materials", itemTotal() > items);
    }

    @Test
    public void h_bombSkillAndUltimateSpendBombsAndEnergy() {
        // The pauses let mana refill, so each press starts from full mana.
        stepOn(64, 160);
        Game.pause(1500);
        int bombs = GameScreen.bombCount;
        Game.press('1');
        assertEquals("key 1 throws a bomb", bombs - 1, GameScreen.bombCount);
        Game.pause(1500);
        assertEquals(GameScreen.maxMana, GameScreen.mana);
        // The lowest mana seen while the key is held must reach max minus the cost, give or take
        // 12. With max 100 and cost 30 it must fall to 82 or below.
        assertTrue("key 3 skill costs energy", minTickWhilePressing('3') <= GameScreen.maxMana - GameTables.skillManaCosts[0] + 12);
        Game.pause(1500);
        assertTrue("key 7 ultimate costs energy", minTickWhilePressing('7') <= GameScreen.maxMana - GameTables.skillManaCosts[1] + 12);
        assertTrue("ultimate runs", GameScreen.ultimateStage != 0);
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return GameScreen.ultimateStage == 0;
            }
        });
    }

    /**
     * Polls mana every 2 ms for 300 ms and returns the lowest value seen.
     */
    private static int minTickWhilePressing(int key) {
        int min = GameScreen.mana;
        Game.display().keyPressed(key);
        for (int ms = 0; ms < 300; ms += 2, Game.pause(2))
            min = Math.min(min, GameScreen.mana);
        Game.display().keyReleased(key);
        return min;
    }

    @Test
    public void i_theExitLoadsTheNextStageWhoseIntroIsPagedAndSkipped() {
        // Command -3 marks the exit. It loads map 1 with the hero at (64,176) and opens its intro
        // on screen 45.
        stepInto(-3);
        waitForScreen(45);
        assertEquals(1, GameScreen.mapId);
        assertEquals(64, Game.hero().posX);
        assertEquals(176, Game.hero().posY);
        // One FIRE per rich-text page; after the last page the dialogue is on its second line
        // (index 1).
        for (int page = GameClock.richText.getPageCount(); page > 0; page--)
            Game.press(Game.FIRE);
        assertEquals("one FIRE a page moves to the next line", 1, ((Integer) Game.field(Game.screen(), "dialogueLine")).intValue());
        Game.press(Game.LEFT_SOFT);
        waitForScreen(41);
    }

    @Test
    public void j_deathOffersARevivePurchaseThatStaysUnpaidThenGameOverReturnsToTheMainMenu() {
        // With 1 HP, during play (state -7) the hero is kept 30 px left of the first live enemy
        // until a hit kills it and state -32 comes up.
        Game.hero().hp = 1;
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                int enemy = find(6, 25);
                if (GameClock.state == -7 && enemy != -1)
                    stepOn(Game.screen().world.objects[enemy].posX - 30, Game.screen().world.objects[enemy].posY);
                return GameClock.state == -32;
            }
        });
        // LEFT_SOFT here hands the display to GameClock.platform. The keys that follow leave it
        // unpaid until the game's own view is back.
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return Game.display().getCurrent() == GameClock.platform;
            }
        });
        Game.press(Game.LEFT_SOFT);
        Game.pause(1000);
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return Game.display().getCurrent() == Game.clock();
            }
        });
        // The game may come back at state -6 instead; then FIRE leads to -32 again.
        if (GameClock.state != -32) {
            Game.waitForState(-6);
            Game.press(Game.FIRE);
            Game.waitForState(-32);
        }
        // checkResult(2) false and HP 0 show that no revive took place.
        assertFalse("revive unpaid", GameClock.platform.checkResult(2));
        assertEquals("still dead", 0, Game.hero().hp);
        // DOWN moves to the second option. Choosing it must end at state -6 with inGame false.
        Game.press(Game.DOWN);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return GameClock.state == -6 && !GameClock.inGame;
            }
        });
    }
}
