/*
 * Starts the midlet with nothing saved, through the splash and the music choice. LEFT_SOFT there
 * leaves sound off, and the menu reports the full version.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import Core.Phone;

public class StartTest {
	@Test
	public void splashAndMusicChoiceLeadToTheMainMenu() throws Exception {
		Phone.wipe();
		Phone.start(true);
		assertTrue(Phone.engine.currentScreen instanceof SplashScreen);
		Phone.until(MusicOptionsScreen.class, 5000);
		Phone.key(Phone.LEFT_SOFT);
		Phone.until(MainMenu.class, 1000);
		assertFalse(SoundManager.instance.isEnabled());
		assertTrue(MainMenu.fullVersion);
	}
}
