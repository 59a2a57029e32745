/*
 * Opens screens directly through the engine and runs a few ticks on each. It also checks the music
 * choice made at start-up against the main menu's sound row.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import Core.Phone;

/** The placeholder art and music, as the screens load them. */
public class ScreensTest {
	@Test
	public void everyScreenTheFactoryBuildsOpensAndPaints() throws Exception {
		Phone.wipe();
		Phone.toMainMenu(true);
		int[] ids = {0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 12, 13, 14};
		for (int i = 0; i < ids.length; i++) {
			Phone.engine.changeScreen((short) ids[i], false);
			assertNotNull("screen " + ids[i], Phone.engine.currentScreen);
			Phone.ticks(3);
		}
	}

	@Test
	public void musicTurnedOnAtTheChoicePlaysAndTheMenuTurnsItOff() throws Exception {
		Phone.wipe();
		Phone.start(true);
		Phone.until(MusicOptionsScreen.class, 5000);
		// RIGHT_SOFT picks music on here, whereas StartTest's LEFT_SOFT leaves sound off. Track 0
		// then plays in the menu.
		Phone.key(Phone.RIGHT_SOFT);
		Phone.until(MainMenu.class, 1000);
		assertTrue(SoundManager.instance.isPlaying(0));
		// Nothing saved: the sound row is the second.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertFalse(SoundManager.instance.isEnabled());
		assertFalse(SoundManager.instance.isPlaying(0));
	}
}
