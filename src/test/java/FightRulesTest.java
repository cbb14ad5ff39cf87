/*
 * Tests fight rules away from any running stage. Setup starts the phone, seeds GameClock.random
 * with 7 so the drop rolls repeat from run to run, and builds the quest tree. A hand-made GameMap
 * tests clipMove, the private static matchesType is called through reflection, two scripts are
 * chained through ScriptScheduler, and GameTables' drop rolls are sampled thousands of times.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the fight rests on that need no stage: walls, trigger conditions, drop tables. */
public class FightRulesTest {
    @BeforeClass
    public static void phone() {
        Phone.start();
        // A fixed seed makes the counted drop frequencies below the same on every run.
        GameClock.random = new Random(7);
        TechTree.initTree();
    }

    /**
     * Looks the field up only in the owner's own class, not in its superclasses.
     */
    private static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** A 6x6-tile map (16 px tiles): wall at tile (3,2) and (2,0), deep water (8) at (1,4), the rest floor. */
    private static GameMap walledMap() throws Exception {
        GameMap world = new GameMap();
        TileMap tiles = (TileMap) Game.field(world, "map");
        // grid is indexed [x][y] in tiles, so grid[3][2] is the wall right of the hero's tile
        // (1,2).
        byte[][] grid = new byte[6][6];
        grid[3][2] = 1;
        grid[2][0] = 1;
        grid[1][4] = 8;
        set(tiles, "collisionGrid", grid);
        tiles.mapWidth = 6;
        tiles.mapHeight = 6;
        return world;
    }

    private static BaseInfo dialogue(int id, int nextId) {
        BaseInfo script = new BaseInfo();
        script.type = (short) id;
        script.nextId = (short) nextId;
        script.command = -8;
        ScriptScheduler.addScript(script);
        return script;
    }

    @Test
    public void wallsWaterAndTheMapEdgeStopAMoveFlushAtTheirEdge() throws Exception {
        GameMap world = walledMap();
        // The array is {x, y, width, height}. Directions are 0 up, 1 right, 2 down and 3 left; the
        // last argument 1 lets a unit cross water. Going right, the hero's edge at x 32 meets the
        // wall at x 48, so only 16 of the 40 are allowed.
        int[] hero = {16, 32, 16, 16}; // tile (1,2)
        assertEquals("right, wall tile x 48", 16, world.clipMove(hero, 1, 40, 0));
        assertEquals("left, map edge", 16, world.clipMove(hero, 3, 40, 0));
        assertEquals("up, map edge", 32, world.clipMove(hero, 0, 40, 0));
        assertEquals("down, water at y 64", 16, world.clipMove(hero, 2, 40, 0));
        assertEquals("water does not stop a unit that ignores terrain", 40, world.clipMove(hero, 2, 40, 1));
        assertEquals("a free move is whole", 8, world.clipMove(hero, 1, 8, 0));
        assertEquals("a wall beside the path (x 32..48) does not block", 32, world.clipMove(hero, 0, 40, 0));
        int[] straddling = {24, 32, 16, 16}; // tiles 1 and 2 across
        // Spanning x 24..39 covers tiles 1 and 2. Moving up is stopped by wall (2,0) at y 16, so
        // the move is 16.
        assertEquals("a wall over half the width blocks", 16, world.clipMove(straddling, 0, 40, 0));
    }

    private static boolean condition(int t) throws Exception {
        Method m = GameScreen.class.getDeclaredMethod("matchesType", int.class, int.class);
        m.setAccessible(true);
        // Calls the private static matchesType with t and 1.
        return ((Boolean) m.invoke(null, t, 1)).booleanValue();
    }

    /** BaseInfo.condition = (quest << 3) | 4 if it needs the action key | trigger type (1 touch, 2 death, 7 leave, -1 wave cleared). */
    @Test
    public void triggerConditionsNeedTheirTypeQuestKeyAndWave() throws Exception {
        assertTrue("quest 0 is always done", condition(1));
        assertFalse("other trigger type", condition(2));
        assertFalse("on-leave fires only on leaving", condition(7));
        // 5 << 3 | 1 = 41: quest 5 with trigger type 1.
        assertFalse("quest 5 not done", condition(5 << 3 | 1));
        TechTree.quests[5].status = 4;
        assertTrue("quest 5 done", condition(5 << 3 | 1));
        GameScreen.actionKeyPressed = false;
        // 5 << 3 | 4 | 1 = 45 adds the action-key bit.
        assertFalse("needs the action key", condition(5 << 3 | 4 | 1));
        GameScreen.actionKeyPressed = true;
        assertTrue("action key pressed", condition(5 << 3 | 4 | 1));
        GameScreen.waveCleared = 0;
        assertFalse("wave not cleared", condition(-1));
        GameScreen.waveCleared = 1;
        assertTrue("wave cleared", condition(-1));
    }

    /** When a dialogue ends, the script it names next takes its place; a next id that names no script ends the chain. */
    @Test
    public void aDialoguesNextScriptIsQueuedAndANextIdThatNamesNoScriptEndsTheChain() {
        // A scheduler built with no data comes before the two scripts are added.
        new ScriptScheduler(null, new byte[0]);
        dialogue(1, 2);
        BaseInfo next = dialogue(2, 9);
        ScriptScheduler.queueScriptId(1);
        // Queuing script 1 and taking slot 0 yields script 2, its next id.
        assertSame(next, ScriptScheduler.takeScript(0));
        assertNull("no script 9", ScriptScheduler.takeScript(ScriptScheduler.getCurrentSlot()));
    }

    @Test
    public void dropsComeOnlyFromItemsWeightedForTheAreaAndBossesAlwaysDrop() {
        boolean[] seen = new boolean[200];
        GameScreen.stageLevel = 0;
        // 3000 rolls at area 0 must show exactly items 8, 9, 10, 13, 14 and 15. Any id of 200 or
        // more would throw on seen.
        for (int i = 0; i < 3000; i++)
            seen[GameTables.rollDefaultDrop()] = true;
        for (int id = 0; id < 200; id++)
            assertEquals("area 0, item " + id, id == 8 || id == 9 || id == 10 || id == 13 || id == 14 || id == 15, seen[id]);
        GameScreen.stageLevel = 5;
        seen = new boolean[200];
        for (int i = 0; i < 3000; i++)
            seen[GameTables.rollDefaultDrop()] = true;
        assertTrue("deeper areas drop rarer items", seen[11] && seen[12] && seen[16] && !seen[0]);
        GameScreen.stageLevel = 0;
        int nothing = 0, gold = 0;
        for (int i = 0; i < 3000; i++) {
            // Type 7 is a common enemy and type 22 a boss. 900..1200 brackets 35% of 3000 (1050),
            // and 1050..1350 brackets 40% (1200).
            short common = GameTables.rollDrop((short) 7, (byte) 0);
            nothing += common == 0 ? 1 : 0;
            gold += common == 106 ? 1 : 0;
            assertTrue("boss drop", GameTables.rollDrop((short) 22, (byte) 0) != 0);
        }
        assertTrue("a common enemy drops nothing about 35% of the time: " + nothing, nothing > 900 && nothing < 1200);
        assertTrue("a common enemy drops gold about 40% of the time: " + gold, gold > 1050 && gold < 1350);
    }
}
