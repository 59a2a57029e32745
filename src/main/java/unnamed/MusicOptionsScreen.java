/*
 * Asks whether music and sound should be on, drawing a cancel image at the bottom left and a check
 * image at the bottom right. A tap on region 0 or 2, or key 19 or 20, turns sound off or on and
 * then opens screen 2.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MusicOptionsScreen extends Screen {
	private Image checkImage = null;
	private Image cancelImage = null;

	/**
	 * The images are loaded on entry and dropped on exit, so they are held only while this screen
	 * is shown. A failed load leaves them null.
	 */
	public void onEnter() {
		try {
			cancelImage = Image.createImage("/bt_cancel.png");
			checkImage = Image.createImage("/bt_check.png");
		} catch (IOException e) {

		}
	}

	public void onExit() {
		checkImage = null;
		cancelImage = null;
	}

	public void addRegions() {
		// Region 0 sits under the cancel image and region 2 under the check image. These ids are
		// the ones onCommand maps to keys 19 and 20.
		RegionMap.addRegion(0, 0, GameEngine.screenHeight - 40, 70, 40);
		RegionMap.addRegion(2, GameEngine.screenWidth - 70,
				GameEngine.screenHeight - 40, 70, 40);
	}

	public void onCommand(int id, int x, int y) {
		if (id == 0) {
			onKeyPressed(19);
		} else if (id == 2) {
			onKeyPressed(20);
		}
	}

	public void onKeyPressed(int keyCode) {
		switch (keyCode) {
			case 19:
				super.sound.setEnabled(false);
				openScreen((short) 2);
				break;
			case 20:
				super.sound.setEnabled(true);
				openScreen((short) 2);
				break;
		}

	}

	public void paint(Graphics g) {
		g.setColor(0x0);
		g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		drawLabel(g, "Music and sound?", GameEngine.screenWidth >> 1,
				GameEngine.screenHeight >> 1, 2,
				16764159);
		g.drawImage(cancelImage, 10, GameEngine.screenHeight - 10,
				Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(checkImage, GameEngine.screenWidth - 10,
				GameEngine.screenHeight - 10, Graphics.RIGHT | Graphics.BOTTOM);
	}
}
