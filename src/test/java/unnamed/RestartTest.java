/*
 * Checks that progress outlives a restart. After level one is won, a second toMainMenu(true)
 * without wipe shows the continue row. Firing that row opens the level select at level 2, which
 * then starts with the 200 points carried over.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import Core.Phone;

public class RestartTest {
	@Test
	public void aSavedGameContinuesAfterTheMidletIsStartedAgain() throws Exception {
		Phone.wipe();
		Phone.toMainMenu(true);
		Phone.newGame();
		Phone.winLevel();
		assertTrue(Phone.engine.currentScreen instanceof LevelSelectScreen);

		Phone.toMainMenu(true);
		assertEquals("the continue row is shown", 0, Phone.intField(Phone.engine.currentScreen, "hiddenCount"));
		Phone.key(Phone.FIRE);
		Screen select = Phone.engine.currentScreen;
		assertTrue(select instanceof LevelSelectScreen);
		assertEquals(1, Phone.intField(select, "unlockedLevel"));
		assertEquals(2, Phone.intField(select, "currentLevel"));
		Phone.key(Phone.FIRE);
		Screen board = Phone.until(ScoreBoardScreen.class, 2000);
		assertEquals(2, LevelScene.currentLevel);
		assertEquals(200, ((ScoreBoardScreen) board).score);
	}
}
