/*
 * Each test starts level one through the main menu. It then checks what the play screen does on a
 * win, when time runs out, when the phone hides it, and on a new screen size.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import Core.Phone;

/** The play screen, from a new game. */
public class PlayTest {
	@Before
	public void levelOne() throws Exception {
		Phone.wipe();
		Phone.toMainMenu(true);
		Phone.newGame();
	}

	@Test
	public void aWonLevelSavesProgressAndOpensTheLevelSelectWithTheNextLevelOpen() throws Exception {
		Phone.winLevel();
		Screen select = Phone.engine.currentScreen;
		assertTrue(select instanceof LevelSelectScreen);
		// Winning level one sets unlockedLevel to 1 and moves the cursor to level 2. The score of
		// 200 is stored at index 1 of levelScores.
		assertEquals(1, Phone.intField(select, "unlockedLevel"));
		assertEquals(2, Phone.intField(select, "currentLevel"));
		assertEquals(200, ((int[]) Phone.field(select, "levelScores"))[1]);
		Phone.key(Phone.FIRE);
		Phone.until(ScoreBoardScreen.class, 2000);
		assertEquals(2, LevelScene.currentLevel);
	}

	@Test
	public void aLevelWhoseTimeRunsOutIsLostAndShowsTheResult() throws Exception {
		// No input is given, so the wait lasts until the level's time ends, and a lost level
		// scores 0.
		Phone.until(ResultScreen.class, 120000);
		assertEquals(0, Phone.intField(Phone.engine.currentScreen, "score"));
		Phone.until(LevelSelectScreen.class, 5000);
	}

	@Test
	public void hidingThePhoneDuringPlayOpensThePauseMenu() throws Exception {
		Screen board = Phone.engine.currentScreen;
		Phone.hide();
		assertTrue(Phone.engine.currentScreen instanceof MenuScreen);
		assertEquals(3, Phone.engine.currentScreen.mode);
		assertSame(board, Phone.engine.currentScreen.previousScreen);
		Phone.ticks(5);
	}

	@Test
	public void aNewScreenSizeLaysThePlayScreenOutAgain() throws Exception {
		Phone.resize(320, 240);
		Screen board = Phone.engine.currentScreen;
		// offsetX centres a 297-wide area: (320 - 297) / 2 = 11.
		assertEquals((320 - 297) / 2, board.offsetX);
		assertEquals(240, board.areaHeight);
		Phone.ticks(5);
		Phone.key(Phone.RIGHT_SOFT);
		// The pause menu's top is (240 - 169) / 2 + (169 - 125) / 2 = 35 + 22 = 57, with integer
		// division.
		assertEquals((240 - 169) / 2 + (169 - 125) / 2, Phone.intField(Phone.engine.currentScreen, "menuTop"));
	}
}
