/*
 * Builds a scrollable list of other games from a text list fetched over HTTP and opens a game's
 * link on the phone. onEnter loads the back image, fetches and parses the list, then calls onShow,
 * which wraps each description, sizes each row and creates the Viewport. Every later tick, pointer
 * call, key, tap and paint uses that view, so onShow must run before them. Keys and taps move the
 * selection, which wraps around the list; opening passes the row's link to platformRequest. onExit
 * releases the view and drops the list and image.
 */
package unnamed;

import Core.GMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The "other games" screen: the game server's store list, one row a game, scrolled by a Viewport.
 * Selecting a row asks the phone to open the game's link.
 */
public class Menu extends Screen {
	/**
	 * The list starts 30 pixels below the area's top, which leaves room for the title drawn at
	 * offsetY + 8; onCommand ignores taps above it.
	 */
	private static final int TOP = 30;
	/**
	 * Inner margin of a row: the text is inset by it on the left, and it counts twice in a row's
	 * height, once above and once below.
	 */
	private static final int PAD = 6;
	private Vector items = new Vector();
	private Viewport view;
	/**
	 * Index into items; key 12 steps it back and key 13 steps it forward, both wrapping at the
	 * ends.
	 */
	private int selected = 0;
	/**
	 * When set, it is drawn centred in the area as a status line over the empty list.
	 */
	private String message = null;
	private Image backButton;

	public void onEnter() {
		// A failed image load is ignored, so the list still opens.
		try {
			backButton = Image.createImage("/bt_back.png");
		} catch (IOException e) {
		}
		try {
			// A failed connection, a non-OK status or a bad body lands in the catch below, and
			// items then keeps what it held before.
			items = parse(fetch(SplashScreen.storeUrl()));
			if (items.size() == 0) {
				message = "No games found";
			}
		} catch (Exception e) {
			message = "Cannot load the game list";
		}
		onShow();
	}

	private static String fetch(String url) throws IOException {
		// Opened read-only and closed in the finally block on every path.
		HttpConnection connection = (HttpConnection) Connector.open(url, Connector.READ);
		try {
			// Any status but 200 becomes an IOException, so onEnter shows the load-failure
			// message.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream is = connection.openInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int ch;
			// The whole body is buffered before it is turned into a String, so a multi-byte UTF-8
			// character is never split.
			while ((ch = is.read()) != -1) {
				bos.write(ch);
			}
			is.close();
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			connection.close();
		}
	}

	/**
	 * One game a line, name|description|link; a line with a field missing is skipped.
	 */
	public Vector parse(String answer) {
		Vector list = new Vector();
		String[] lines = NumberPainter.splitString(answer, "\n");
		for (int i = 0; i < lines.length; i++) {
			// trim removes the \r left by a \r\n line ending and any outer spaces before the line
			// is split on '|'.
			String[] fields = NumberPainter.splitString(lines[i].trim(), "|");
			// A line with fewer than three fields, or with an empty name or link, is skipped;
			// fields past the third are ignored.
			if (fields.length < 3 || fields[0].length() == 0 || fields[2].length() == 0) {
				continue;
			}
			MenuItem item = new MenuItem(this);
			item.label = fields[0];
			item.text = fields[1];
			item.command = fields[2];
			list.addElement(item);
		}
		return list;
	}

	/**
	 * Wraps each description to the row width and sets the rows' heights and the viewport.
	 */
	public void onShow() {
		int width = areaWidth - 2 * PAD;
		int contentH = 0;
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = (MenuItem) items.elementAt(i);
			// setLines stores the wrapped lines on the item and returns them; paint reads them
			// back through getLines.
			String[] lines = MenuItem.setLines(item, GameEngine.instance.mediumFont.wrapText(item.text, width));
			// Row height is one big-font line for the name, one medium line for each description
			// line, and PAD above and below. With heights 16 and 12 and two lines, that is 16 + 24
			// + 12 = 52.
			item.height = GameEngine.instance.bigFont.getHeight() + lines.length * GameEngine.instance.mediumFont.getHeight() + 2 * PAD;
			contentH += item.height;
		}
		view = new Viewport(areaWidth, contentH, 3);
		// The visible window begins TOP below the area and stops 50 pixels above its bottom, the
		// strip where the back button sits.
		view.setBounds(offsetX, offsetY + TOP, areaWidth, areaHeight - TOP - 50);
	}

	public void addRegions() {
		// Region 2 is the 50 by 50 corner where the back image is drawn; onCommand treats it as
		// back.
		RegionMap.addRegion(2, offsetX + areaWidth - 50, offsetY + areaHeight - 50, 50, 50);
	}

	/**
	 * Content y of a row's top, found by adding up the heights of every row before it.
	 */
	private int rowTop(int index) {
		int y = 0;
		for (int i = 0; i < index; i++) {
			y += ((MenuItem) items.elementAt(i)).height;
		}
		return y;
	}

	public void onKeyPressed(int key) {
		switch (key) {
		case 12:
		case 13:
			if (items.size() > 0) {
				// Adding size - 1 modulo size steps back by one. With 4 rows, key 12 from row 0
				// gives (0 + 3) % 4 = 3, and key 13 from row 3 gives 0.
				selected = (selected + (key == 12 ? items.size() - 1 : 1)) % items.size();
				// The view scrolls so that the whole newly selected row shows.
				view.ensureVisible(rowTop(selected), ((MenuItem) items.elementAt(selected)).height);
			}
			break;
		case 18:
			if (selected < items.size()) {
				try {
					// Any failure of the request is ignored and the screen stays.
					GMain.instance.platformRequest(((MenuItem) items.elementAt(selected)).command);
				} catch (Exception e) {
				}
			}
			break;
		case 17:
		case 20:
			openScreen((short) 2);
			break;
		}
	}

	public void onPointerPressed(int id, int x, int y) {
		view.pointerPressed(x, y);
	}

	public void onPointerDragged(int x, int y) {
		view.pointerDragged(x, y);
	}

	public void onViewChanged(int id, int x, int y, int duration, int startX, int startY) {
		view.fling(id, x, y, duration, startX, startY);
	}

	/**
	 * A tap on the back region goes back; a tap on the selected row opens it, on another row
	 * selects it.
	 */
	public void onCommand(int id, int x, int y) {
		if (id == 2) {
			// The back region takes the same path as key 17.
			onKeyPressed(17);
			return;
		}
		// Taps above the list or in the bottom 50-pixel strip touch no row.
		if (y < offsetY + TOP || y > offsetY + areaHeight - 50) {
			return;
		}
		// The screen y is turned into content y so that it can be compared with rowTop bounds.
		int contentY = view.toContentY(y);
		for (int i = 0; i < items.size(); i++) {
			int top = rowTop(i);
			if (contentY >= top && contentY < top + ((MenuItem) items.elementAt(i)).height) {
				// The first tap on a row selects it, and a second tap on the selected row opens
				// it.
				if (i == selected) {
					onKeyPressed(18);
				} else {
					selected = i;
				}
				return;
			}
		}
	}

	public void onTick() {
		view.update();
	}

	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		g.setClip(offsetX, offsetY, areaWidth, areaHeight);
		drawBigLabel(g, "Other games", offsetX + (areaWidth >> 1), offsetY + 8, 2, 0xFFCC00);
		if (message != null) {
			drawLabel(g, message, offsetX + (areaWidth >> 1), offsetY + (areaHeight >> 1), 2, 0xFFFFFF);
		}
		// Rows are clipped to the viewport; y begins at the screen y of the content's top.
		view.clip(g);
		int y = view.getScreenY();
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = (MenuItem) items.elementAt(i);
			// Rows outside the view are not drawn, but y still moves past them so that later rows
			// land in place.
			if (view.isVisible(y, item.height)) {
				if (i == selected) {
					g.setColor(0x335577);
					g.fillRect(offsetX, y, areaWidth, item.height);
				}
				drawBigLabel(g, item.label, offsetX + PAD, y + PAD, 0, 0xFFFFFF);
				String[] lines = MenuItem.getLines(item);
				int ly = y + PAD + GameEngine.instance.bigFont.getHeight();
				for (int j = 0; j < lines.length; j++) {
					drawLabel(g, lines[j], offsetX + PAD, ly, 0, 0xCCCCCC);
					ly += GameEngine.instance.mediumFont.getHeight();
				}
			}
			y += item.height;
		}
		// The clip is widened back to the whole area so that the back image, outside the viewport,
		// is drawn.
		g.setClip(offsetX, offsetY, areaWidth, areaHeight);
		g.drawImage(backButton, offsetX + areaWidth - 5, offsetY + areaHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public void onExit() {
		view.release();
		items = null;
		backButton = null;
	}
}
