package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A font read from a .pak resource: line height, first character, glyph count, then each
 * glyph's x and width in the strip, then the strip as PNG bytes, white on transparent. Each
 * colour drawn gets a tinted copy of the strip, kept for later calls.
 */
public class BitmapFont {
	public boolean useShadow = false;
	private int height;
	private int firstChar;
	private short[] glyphX;
	private byte[] glyphWidth;
	private int[] strip;
	private int stripWidth;
	private Hashtable tinted = new Hashtable();

	public BitmapFont(String resource) {
		try {
			InputStream is = getClass().getResourceAsStream(resource);
			DataInputStream in = new DataInputStream(is);
			height = in.readUnsignedByte();
			firstChar = in.readUnsignedByte();
			int count = in.readUnsignedByte();
			glyphX = new short[count];
			glyphWidth = new byte[count];
			for (int i = 0; i < count; i++) {
				glyphX[i] = in.readShort();
				glyphWidth[i] = in.readByte();
			}
			byte[] png = new byte[in.readInt()];
			in.readFully(png);
			in.close();
			Image image = Image.createImage(png, 0, png.length);
			stripWidth = image.getWidth();
			strip = new int[stripWidth * height];
			image.getRGB(strip, 0, stripWidth, 0, 0, stripWidth, height);
		} catch (IOException e) {
			glyphX = new short[0];
			glyphWidth = new byte[0];
		}
	}

	public int getHeight() {
		return height;
	}

	private int glyph(char c) {
		int i = c - firstChar;
		return i >= 0 && i < glyphX.length ? i : '?' - firstChar;
	}

	public int charWidth(char c) {
		return glyphWidth[glyph(c)];
	}

	public int stringWidth(String text) {
		int w = 0;
		for (int i = 0; i < text.length(); i++) {
			w += charWidth(text.charAt(i));
		}
		return w;
	}

	/**
	 * The index of the character under x, -1 left of the text, the text's length right of it.
	 */
	public int charIndexAt(String text, int x) {
		if (x < 0) {
			return -1;
		}
		for (int i = 0; i < text.length(); i++) {
			x -= charWidth(text.charAt(i));
			if (x < 0) {
				return i;
			}
		}
		return text.length();
	}

	/**
	 * Lines no wider than width, broken at spaces and at the text's own line breaks (\n or \r\n).
	 * A word wider than width stands alone on its line.
	 */
	public String[] wrapText(String text, int width) {
		Vector lines = new Vector();
		String[] paragraphs = NumberPainter.splitString(text, "\n");
		for (int p = 0; p < paragraphs.length; p++) {
			String line = "";
			String paragraph = paragraphs[p];
			if (paragraph.endsWith("\r")) {
				paragraph = paragraph.substring(0, paragraph.length() - 1);
			}
			String[] words = NumberPainter.splitString(paragraph, " ");
			for (int i = 0; i < words.length; i++) {
				String next = line.length() == 0 ? words[i] : line + " " + words[i];
				if (line.length() > 0 && stringWidth(next) > width) {
					lines.addElement(line);
					next = words[i];
				}
				line = next;
			}
			lines.addElement(line);
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * style: 0 text starts at x, 1 ends at x, 2 is centred on x. A null text, such as a soft key's
	 * unset label, draws nothing.
	 */
	public void drawString(Graphics g, String text, int x, int y, int style, int color) {
		if (text == null) {
			return;
		}
		if (style == 1) {
			x -= stringWidth(text);
		} else if (style == 2) {
			x -= stringWidth(text) >> 1;
		}
		if (useShadow) {
			drawRun(g, text, x + 1, y + 1, 0x000000);
		}
		drawRun(g, text, x, y, color);
	}

	private void drawRun(Graphics g, String text, int x, int y, int color) {
		Image image = tint(color & 0xFFFFFF);
		for (int i = 0; i < text.length(); i++) {
			int c = glyph(text.charAt(i));
			if (glyphWidth[c] > 0) {
				g.drawRegion(image, glyphX[c], 0, glyphWidth[c], height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
			}
			x += glyphWidth[c];
		}
	}

	private Image tint(int color) {
		Integer key = new Integer(color);
		Image image = (Image) tinted.get(key);
		if (image == null) {
			int[] pixels = new int[strip.length];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = strip[i] & 0xFF000000 | color;
			}
			image = Image.createRGBImage(pixels, stripWidth, height, true);
			tinted.put(key, image);
		}
		return image;
	}
}
