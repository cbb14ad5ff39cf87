/*
 * Starts with an empty store, then goes through one left soft key and two FIRE presses to menu -6,
 * expecting settings byte 6 and no game running.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsThroughSplashSoundPromptLoadingAndTitleToTheMainMenu() {
        Game.start();
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(-19);
        assertEquals(6, GameClock.settingsRecord[0]);
        Game.press(Game.FIRE);
        Game.waitForState(-5);
        Game.press(Game.FIRE);
        Game.waitForState(-6);
        assertFalse(GameClock.inGame);
    }
}
