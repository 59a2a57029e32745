/*
 * Before each test, a fresh first game is started and the pause menu's third row opens level
 * select, where only level 1 is playable.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import Core.Phone;

/** The level select, opened from the pause menu of a first game: only level 1 is open. */
public class LevelSelectTest {
	@Before
	public void levelSelect() throws Exception {
		Phone.wipe();
		Phone.toMainMenu(true);
		Phone.newGame();
		Phone.key(Phone.RIGHT_SOFT);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertTrue(Phone.engine.currentScreen instanceof LevelSelectScreen);
	}

	/**
	 * Gives the 1-based level from the row and column. Since RIGHT then DOWN gives 5, there are
	 * three columns: row 1, column 1 is 1 + 3 + 1 = 5.
	 */
	int selected() throws Exception {
		Screen s = Phone.engine.currentScreen;
		return 1 + Phone.intField(s, "selRow") * Phone.intField(s, "columns") + Phone.intField(s, "selCol");
	}

	@Test
	public void keysMoveTheSelectionAndFireStartsOnlyAnOpenLevel() throws Exception {
		assertEquals(1, selected());
		Phone.key(Phone.RIGHT);
		assertEquals(2, selected());
		Phone.key(Phone.DOWN);
		assertEquals(5, selected());
		// FIRE on locked level 5 leaves the screen unchanged.
		Phone.key(Phone.FIRE);
		assertTrue(Phone.engine.currentScreen instanceof LevelSelectScreen);
		Phone.key(Phone.UP);
		Phone.key(Phone.LEFT);
		assertEquals(1, selected());
		Phone.key(Phone.FIRE);
		// Level 1 passes through AboutScreen before the board appears.
		assertTrue(Phone.engine.currentScreen instanceof AboutScreen);
		Screen board = Phone.until(ScoreBoardScreen.class, 2000);
		assertFalse("opened as screen 6, the saved game", ((Boolean) Phone.field(board, "resetProgress")).booleanValue());
		assertEquals(1, LevelScene.currentLevel);
	}

	@Test
	public void aTapSelectsACellAndASecondTapStartsIt() throws Exception {
		Screen s = Phone.engine.currentScreen;
		int x = Phone.intField(s, "gridX"), y = Phone.intField(s, "gridY");
		// The offsets take cells as 70 pixels wide, so gridX + 105 is the middle of the second
		// column in the first row.
		Phone.tap(x + 70 + 35, y + 30);
		assertEquals(2, selected());
		Phone.tap(x + 70 + 35, y + 30);
		assertTrue("level 2 is locked", Phone.engine.currentScreen instanceof LevelSelectScreen);
		Phone.tap(x + 35, y + 30);
		Phone.tap(x + 35, y + 30);
		Phone.until(ScoreBoardScreen.class, 2000);
		assertEquals(1, LevelScene.currentLevel);
	}
}
