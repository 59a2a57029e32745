/*
 * Starts the phone once, without the store, and takes the engine's medium and big fonts. It then
 * checks that widths add up, the line heights, how text wraps, hit testing by x, and the colour,
 * anchor and shadow of the drawn pixels.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import Core.Phone;

/** The two fonts as shipped, read and drawn through the phone's own images. */
public class BitmapFontTest {
	static BitmapFont medium, big;

	@BeforeClass
	public static void fonts() throws Exception {
		Phone.wipe();
		Phone.start(false);
		medium = GameEngine.instance.mediumFont;
		big = GameEngine.instance.bigFont;
	}

	@Test
	public void widthsAddUpAndTheFontsHaveTheirLineHeights() {
		// stringWidth sums the width of each character, so the width of a split string equals the
		// sum of its parts.
		assertEquals(medium.stringWidth("Hen") + medium.stringWidth("s"), medium.stringWidth("Hens"));
		assertEquals(0, medium.stringWidth(""));
		assertTrue(medium.getHeight() >= 11 && medium.getHeight() <= 14);
		assertTrue(big.getHeight() >= 14 && big.getHeight() <= 17);
	}

	@Test
	public void wrappingBreaksAtSpacesAndAtTheTextsOwnLineBreaks() {
		// The width is exactly that of "one two", so "three" cannot join that line and starts a
		// new one.
		int width = medium.stringWidth("one two");
		// The \r of \r\n is dropped; the last word is wider than the width and stands alone on its
		// line.
		String[] lines = medium.wrapText("one two three\r\nfour\nunbreakablewordwiderthanthat", width);
		assertArrayEquals(new String[] {"one two", "three", "four", "unbreakablewordwiderthanthat"}, lines);
		// Only the first three lines are checked, because the fourth is wider by design.
		for (int i = 0; i < 3; i++) {
			assertTrue(medium.stringWidth(lines[i]) <= width);
		}
		// Empty text still yields one empty line.
		assertArrayEquals(new String[] {""}, medium.wrapText("", width));
	}

	@Test
	public void charIndexAtFindsTheCharacterUnderX() {
		String text = "abc";
		assertEquals(-1, medium.charIndexAt(text, -1));
		assertEquals(0, medium.charIndexAt(text, 0));
		// At x equal to the width of "a", the first character is used up, so the index is 1; at
		// the full width minus one, x is still inside the last character.
		assertEquals(1, medium.charIndexAt(text, medium.stringWidth("a")));
		assertEquals(2, medium.charIndexAt(text, medium.stringWidth("abc") - 1));
		assertEquals(3, medium.charIndexAt(text, medium.stringWidth("abc")));
	}

	/**
	 * Draws text in 0xCC2211 anchored at (30, 5) on a white 60 by 30 image and returns its pixels
	 * with alpha removed.
	 */
	static int[] drawn(BitmapFont font, String text, int style) {
		Image image = Image.createImage(60, 30);
		Graphics g = image.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 60, 30);
		font.drawString(g, text, 30, 5, style, 0xCC2211);
		int[] rgb = new int[60 * 30];
		image.getRGB(rgb, 0, 60, 0, 0, 60, 30);
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] &= 0xFFFFFF;
		}
		return rgb;
	}

	@Test
	public void textLandsInItsColourAtItsAnchorAndTheBigFontCastsAShadow() {
		int[] plain = drawn(medium, "H", 0);
		int left = 60, shadowed = 0;
		for (int i = 0; i < plain.length; i++) {
			// Glyph pixels must be fully opaque or fully clear, so no blended colours appear.
			assertTrue(plain[i] == 0xFFFFFF || plain[i] == 0xCC2211);
			if (plain[i] == 0xCC2211) {
				left = Math.min(left, i % 60);
			}
		}
		assertTrue("drawn right of x", left >= 30 && left < 30 + medium.stringWidth("H"));
		int[] right = drawn(medium, "H", 1);
		for (int i = 0; i < right.length; i++) {
			// Style 1 ends the text at x, so no text pixel may lie at column 30 or beyond.
			assertTrue("drawn left of x", right[i] != 0xCC2211 || i % 60 < 30);
		}
		int[] shadow = drawn(big, "H", 2);
		// In a 60-wide image, i + 61 is one row down and one column right. The big font must draw
		// with its shadow on.
		for (int i = 0; i + 61 < shadow.length; i++) {
			if (shadow[i] == 0xCC2211 && shadow[i + 61] != 0xCC2211) {
				assertEquals("one pixel down and right", 0x000000, shadow[i + 61]);
				shadowed++;
			}
		}
		assertTrue(shadowed > 0);
	}
}
