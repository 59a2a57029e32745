/*
 * Each test starts a new game, presses FIRE, runs ten ticks and opens the pause menu with
 * RIGHT_SOFT. It then picks one row by index and checks where that leaves the game. The board
 * screen kept from setup is compared by identity with the current screen. Its LevelScene's
 * removables list is read by reflection to tell a reloaded level from a resumed one.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import Core.Phone;

/** The pause menu over level 1: restart, resume, other levels, sound, save and quit. */
public class PauseMenuTest {
	Screen board;

	@Before
	public void paused() throws Exception {
		Phone.wipe();
		Phone.toMainMenu(true);
		board = Phone.newGame();
		Phone.key(Phone.FIRE);
		Phone.ticks(10);
		Phone.key(Phone.RIGHT_SOFT);
		assertTrue(Phone.engine.currentScreen instanceof MenuScreen);
	}

	/**
	 * Relies on the pause menu opening with row 0 selected: index DOWNs, then FIRE.
	 */
	void row(int index) {
		for (int i = 0; i < index; i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
	}

	int removable() throws Exception {
		return ((java.util.Vector) Phone.field(Phone.field(board, "board"), "removables")).size();
	}

	@Test
	public void restartLoadsTheLevelAgain() throws Exception {
		int left = removable();
		row(0);
		assertSame(board, Phone.engine.currentScreen);
		// A reloaded level has one more removable than the paused one, so the setup's play is
		// expected to have taken exactly one away. The countdown is back at 60.
		assertEquals(left + 1, removable());
		assertEquals(60, ((LevelScene) Phone.field(board, "board")).countdown);
	}

	@Test
	public void resumeGoesOnWhereThePlayStopped() throws Exception {
		int left = removable();
		row(1);
		assertSame(board, Phone.engine.currentScreen);
		assertFalse(((ScoreBoardScreen) board).paused);
		assertEquals(left, removable());
	}

	@Test
	public void otherLevelsOpensTheLevelSelect() throws Exception {
		row(2);
		assertTrue(Phone.engine.currentScreen instanceof LevelSelectScreen);
	}

	@Test
	public void theSoundRowTurnsTheSoundOn() throws Exception {
		// Sound is off after wipe, so the sound row turns it on, and the pause menu stays open.
		assertFalse(SoundManager.instance.isEnabled());
		row(3);
		assertTrue(SoundManager.instance.isEnabled());
		assertTrue(Phone.engine.currentScreen instanceof MenuScreen);
	}

	@Test
	public void saveAndQuitStoresTheGameAndReturnsToTheMenu() throws Exception {
		row(4);
		assertTrue(Phone.engine.currentScreen instanceof MainMenu);
		// With createIfNecessary false, openRecordStore throws RecordStoreNotFoundException if
		// save and quit wrote no store named CuuGa.
		javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("CuuGa", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
	}
}
