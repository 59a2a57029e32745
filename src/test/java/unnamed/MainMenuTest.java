/*
 * Drives the main menu through Phone after each test resets to it with Phone.wipe and
 * Phone.toMainMenu(true). Key presses and taps move the selection, which is read back by
 * reflection from the screen's selectedIndex, and firing the first row is expected to lead on to
 * level one.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import Core.Phone;

public class MainMenuTest {
	@Before
	public void menu() throws Exception {
		Phone.wipe();
		Phone.toMainMenu(true);
	}

	int selected() throws Exception {
		return Phone.intField(Phone.engine.currentScreen, "selectedIndex");
	}

	@Test
	public void keysMoveTheSelectionAndWrapAround() throws Exception {
		int rows = Phone.intField(Phone.engine.currentScreen, "itemCount");
		Phone.key(Phone.DOWN);
		assertEquals(1, selected());
		// From row 0, one DOWN gives 1. Two UPs give 0 and then wrap to rows - 1, and one DOWN
		// from the last row wraps back to 0.
		Phone.key(Phone.UP);
		Phone.key(Phone.UP);
		assertEquals(rows - 1, selected());
		Phone.key(Phone.DOWN);
		assertEquals(0, selected());
	}

	@Test
	public void aTapSelectsARowAndASecondTapOpensIt() throws Exception {
		MainMenu menu = (MainMenu) Phone.engine.currentScreen;
		// The tap aims at the middle of row 2, taking rows to be 27 pixels apart: menuTop + 54 +
		// 13.
		int top = Phone.intField(menu, "menuTop");
		// Nothing saved: the rows are new game, sound, high scores, other games, credits, exit.
		Phone.tap(200, top + 2 * 27 + 13);
		assertEquals(2, selected());
		Phone.tap(200, top + 2 * 27 + 13);
		assertTrue(Phone.engine.currentScreen instanceof ScoreScreen);
	}

	@Test
	public void newGameGoesThroughTheLoadingScreenToLevelOne() throws Exception {
		Phone.key(Phone.FIRE);
		assertTrue(Phone.engine.currentScreen instanceof AboutScreen);
		Phone.until(ScoreBoardScreen.class, 2000);
		assertEquals(4, Phone.engine.currentScreen.mode);
		assertEquals(1, Phone.intField(Phone.engine.currentScreen, "level"));
		assertEquals(1, LevelScene.currentLevel);
	}
}
