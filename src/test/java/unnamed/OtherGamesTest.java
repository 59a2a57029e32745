package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import Core.Phone;

/** The other-games screen and the store list from the game server's stand-in. */
public class OtherGamesTest {
	@Test
	public void theAnswerIsSplitIntoOneItemAGameAndALineWithAFieldMissingIsSkipped() {
		// Lines may end in \n or \r\n, and each needs three |-separated fields. So the two-field
		// No Link line gives no item, three lines give two items, and an empty answer gives none.
		Vector items = new Menu().parse("Tile Garden|Match tiles.|http://g/1.jad\nNo Link|Missing its link\r\nMoon Miner|Dig.|http://g/2.jad\n");
		assertEquals(2, items.size());
		MenuItem first = (MenuItem) items.elementAt(0);
		assertEquals("Tile Garden", first.label);
		assertEquals("Match tiles.", first.text);
		assertEquals("http://g/1.jad", first.command);
		assertEquals("Moon Miner", ((MenuItem) items.elementAt(1)).label);
		assertEquals(0, new Menu().parse("").size());
	}

	@Test
	public void withTheStandInUpTheMenuShowsTheOtherGamesRowWhichListsItsGames() throws Exception {
		Phone.wipe();
		Phone.toMainMenu(true);
		assertEquals(6, Phone.intField(Phone.engine.currentScreen, "itemCount"));
		// Three DOWNs from row 0 reach row 3, the other-games row when nothing is saved.
		for (int i = 0; i < 3; i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
		Screen menu = Phone.engine.currentScreen;
		assertTrue(menu instanceof Menu);
		Vector items = (Vector) Phone.field(menu, "items");
		assertEquals(3, items.size());
		assertEquals("Tile Garden", ((MenuItem) items.elementAt(0)).label);
		Phone.key(Phone.DOWN);
		assertEquals(1, Phone.intField(menu, "selected"));
		Phone.key(Phone.RIGHT_SOFT);
		assertTrue(Phone.engine.currentScreen instanceof MainMenu);
	}

	@Test
	public void withTheStandInDownTheOtherGamesRowIsAbsent() throws Exception {
		// The store is stopped before wipe and before the menu is built. toMainMenu(false) is then
		// expected to leave fullVersion false and drop the other-games row.
		Phone.stopStore();
		Phone.wipe();
		Phone.toMainMenu(false);
		assertFalse(MainMenu.fullVersion);
		assertEquals(5, Phone.intField(Phone.engine.currentScreen, "itemCount"));
	}
}
