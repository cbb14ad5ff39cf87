/*
 * Starts one new game, waits until stage 0 is in play, then calls the private GameScreen.attack
 * through reflection so hits land at once without key presses. Units are picked by index with
 * FightJobsTest.find and read from world.objects. All three tests share that one game and
 * GameScreen's static fields, such as comboStep, critChance and experience, so a value one test
 * sets stays for the next unless reset.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of a hit and a kill (GameScreen.attack / applyDamage / levelUp), on the units of stage 0 of a new game. */
public class FightDamageTest {
    @BeforeClass
    public static void newGame() {
        // The same opening as FightJobsTest: main-menu item 1 and FIRE open the stage's dialogue
        // screen 45, and LEFT_SOFT skips it to screen 41.
        Game.toMainMenu();
        Game.menuTo(1);
        Game.press(Game.FIRE);
        FightJobsTest.waitForScreen(45);
        Game.press(Game.LEFT_SOFT);
        FightJobsTest.waitForScreen(41);
    }

    private static Sprite unit(int i) {
        return Game.screen().world.objects[i];
    }

    private static void attack(int attacker, int target) throws Exception {
        // attack is private; the trailing false is passed in every call here.
        Method m = GameScreen.class.getDeclaredMethod("attack", int.class, int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(Game.screen(), attacker, target, false);
    }

    /**
     * Field.set only widens a boxed value, so the value must match the field's type: attackBonus
     * takes a Short and critBonus a Byte, and an Integer would throw.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The number shown over this unit: {value, kind} (kind 1 = critical), or null. */
    private static int[] numberOver(int unit) {
        // Scans all 20 effect slots and returns the first live number (state 1, kind 0 or 1) whose
        // slot field names this unit.
        for (int i = 0; i < 20; i++) {
            ActorEffect e = Game.screen().world.actorEffects[i];
            if (e.state == 1 && (e.kind == 0 || e.kind == 1) && ((Short) Game.field(e, "slot")).shortValue() == unit)
                return new int[] {((Integer) Game.field(e, "number")).intValue(), e.kind};
        }
        return null;
    }

    @Test
    public void heroHitsScaleWithTheComboStepAndCriticalsMultiplyAndShowAsCriticalNumbers() throws Exception {
        int hero = Game.screen().world.heroIndex, enemy = FightJobsTest.find(9, 9);
        // With both bonuses and critChance at zero a hit is exact: damage = strength * percent /
        // 100. With strength 40, step 1 takes 34 and step 3 takes 46.
        setStatic("attackBonus", Short.valueOf((short) 0));
        setStatic("critBonus", Byte.valueOf((byte) 0));
        GameScreen.critChance = 0;
        int strength = unit(hero).strength;
        GameScreen.comboStep = 1;
        int hp = unit(enemy).hp;
        attack(hero, enemy);
        assertEquals("first combo hit 85%", strength * 85 / 100, hp - unit(enemy).hp);
        assertArrayEquals(new int[] {strength * 85 / 100, 0}, numberOver(enemy));
        GameScreen.comboStep = 3;
        hp = unit(enemy).hp;
        attack(hero, enemy);
        assertEquals("third combo hit 115%", strength * 115 / 100, hp - unit(enemy).hp);
        GameScreen.critChance = 100;
        GameScreen.comboStep = 1;
        Game.pause(500); // the earlier numbers have risen away
        // HP goes back to full so the critical is never cut short by the HP left.
        unit(enemy).hp = hp = unit(enemy).maxHp;
        attack(hero, enemy);
        int critical = hp - unit(enemy).hp;
        // A critical multiplies the 85% base by 120..179%. With strength 40 the base is 34, so the
        // damage must lie in 40..60.
        assertTrue("critical 120..179%: " + critical, critical >= strength * 85 / 100 * 120 / 100 && critical < strength * 85 / 100 * 180 / 100);
        assertArrayEquals(new int[] {critical, 1}, numberOver(enemy));
        // critChance is static and would carry into the next test.
        GameScreen.critChance = 0;
    }

    @Test
    public void enemyHitsCostTheHeroTheirStrengthAndAtLeastOne() throws Exception {
        int hero = Game.screen().world.heroIndex, enemy = FightJobsTest.find(10, 10);
        unit(enemy).actionState = 2;
        int hp = unit(hero).hp;
        attack(enemy, hero);
        // An enemy hit costs exactly its strength. When strength is 0 it still costs 1.
        assertEquals(unit(enemy).strength, hp - unit(hero).hp);
        unit(enemy).strength = 0;
        hp = unit(hero).hp;
        attack(enemy, hero);
        assertEquals(1, hp - unit(hero).hp);
    }

    /** Kills an enemy of this type at one HP, `gap` levels below the hero; returns {experience gained, its full experience}. */
    private static int[] kill(int type, int gap) throws Exception {
        // Here the energy field serves as the level, set `gap` below the hero's.
        int enemy = FightJobsTest.find(type, type);
        unit(enemy).energy = (byte) (Game.hero().energy - gap);
        unit(enemy).hp = 1;
        unit(enemy).actionState = 2;
        int before = GameScreen.experience;
        attack(Game.screen().world.heroIndex, enemy);
        assertEquals(0, unit(enemy).hp);
        // The expected full experience is spawnCount, four times over when platform.checkResult(5)
        // is true.
        return new int[] {GameScreen.experience - before, unit(enemy).spawnCount * (GameClock.platform.checkResult(5) ? 4 : 1)};
    }

    @Test
    public void experienceShrinksWithTheLevelGapAndALevelUpRaisesAndRefillsHP() throws Exception {
        // Counting from zero makes each kill's gain a plain difference.
        GameScreen.experience = 0;
        int[] got = kill(6, 0);
        assertEquals("same level", got[1], got[0]);
        got = kill(6, 5);
        // Integer division: a full experience of 7 gives 3 at five levels below.
        assertEquals("5 levels below", got[1] / 2, got[0]);
        got = kill(7, 10);
        assertEquals("10 levels below", 1, got[0]);

        Sprite hero = Game.hero();
        int level = GameScreen.playerIndex, maxHp = hero.maxHp;
        hero.hp = 1;
        // One point short of the level's threshold, so this kill crosses it. A full experience of
        // 12 then leaves 11 carried into the new level.
        GameScreen.experience = GameTables.levelUpExperience(level) - 1;
        got = kill(7, 0);
        assertEquals("level up", level + 1, GameScreen.playerIndex);
        assertEquals("experience over the limit carries", got[1] - 1, GameScreen.experience);
        assertTrue("more HP", hero.maxHp > maxHp);
        assertEquals("HP refilled", hero.maxHp, hero.hp);
    }
}
