/*
 * Opens credits as the fifth main-menu row and checks that scrollY falls on each tick, that FIRE
 * stops it, and that a tap returns to the main menu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import Core.Phone;

public class CreditsTest {
	@Test
	public void creditsScrollPauseOnFireAndGoBack() throws Exception {
		Phone.wipe();
		Phone.toMainMenu(true);
		// Nothing saved: credits is the fifth row.
		for (int i = 0; i < 4; i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
		Screen credits = Phone.engine.currentScreen;
		assertTrue(credits instanceof CreditsScreen);
		int start = Phone.intField(credits, "scrollY");
		Phone.ticks(10);
		assertTrue(Phone.intField(credits, "scrollY") < start);
		Phone.key(Phone.FIRE);
		int paused = Phone.intField(credits, "scrollY");
		Phone.ticks(10);
		assertEquals(paused, Phone.intField(credits, "scrollY"));
		// This point lies in the bottom-right corner of the 240 by 320 screen.
		Phone.tap(235, 315);
		assertTrue(Phone.engine.currentScreen instanceof MainMenu);
	}
}
