/*
 * Shows a five-row image menu over the ScoreBoardScreen that opened it. Rows slide in from
 * alternating sides, a focus frame marks the selected row, and a sound icon appears beside the
 * fourth row. Images load in onEnter and are dropped in onExit, with loaded recording whether they
 * must be reloaded. Keys or taps move and activate the selection. Rows return to the score board,
 * re-entering or resuming it, open other screens, toggle sound, or save and leave.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends Screen {
	public boolean loaded = true;
	private Image soundIcon;
	private Image focusFrame;
	private Image[] menuIcons;
	private Image boardImage;
	private int selectedIndex;
	private int itemHeight;
	private int itemCount;
	private int menuTop;
	private int menuWidth;
	private int menuHeight;
	private int slideOffset;

	public MenuScreen() {
		menuIcons = null;
		selectedIndex = 0;
		itemHeight = 25;
		itemCount = 5;
		menuTop = 0;
		menuWidth = 223;
		menuHeight = 169;
	}

	public void onEnter() {
		// Rows start a full screen width off to the sides and slide in through onTick.
		slideOffset = super.areaWidth;
		try {
			// Images load on the first entry and again after onExit released them.
			if (loaded) {
				loaded = false;
			    soundIcon = Image.createImage("/iSou.png");
			    focusFrame = Image.createImage("/focusmenu.png");
			    menuIcons = new Image[itemCount];
			    menuIcons[0] = Image.createImage("/m_choilai.png");
			    menuIcons[1] = Image.createImage("/m_choitiep.png");
			    menuIcons[2] = Image.createImage("/m_mankhac.png");
			    menuIcons[3] = Image.createImage("/m_amthanh.png");
			    menuIcons[4] = Image.createImage("/m_thoat.png");
			    boardImage = Image.createImage("/m_board.png");
			}
			selectedIndex = 0;
			super.sound.stopAll();
			onShow();
		} catch (IOException e) {
		}
	}

	public void onTick() {
		if (slideOffset > 0) {
			// Each tick removes an eighth of the remaining offset, rounded down, plus one, so it
			// reaches zero exactly: 240 drops to 209, and 1 drops to 0.
			slideOffset -= slideOffset - 0 + 8 >> 3;
		}
	}

	public void onExit() {
		soundIcon = null;
		for (int i = 0; i < itemCount; ++i) {
			if (menuIcons[i] != null) {
				menuIcons[i] = null;
			}
		}
		menuIcons = null;
		boardImage = null;
		loaded = true;
	}

	public void onPointerPressed(int pointer, int x, int y) {
		// The hit band is menuWidth wide and centred; a 240-wide screen accepts x from 8 to 231,
		// and y at the bottom edge gives index itemCount, which is rejected.
		if (x >= GameEngine.screenWidth - menuWidth >> 1 && x <= GameEngine.screenWidth + menuWidth >> 1 && y >= menuTop && y <= menuTop + itemCount * itemHeight) {
			final int index = (y - menuTop) / itemHeight;
			// Tapping the row already selected activates it; a first tap only selects.
			if (index == selectedIndex) {
				onKeyPressed(18);
			}
			else if (index < itemCount) {
				selectedIndex = index;
			}
		}
	}

	public void onShow() {
		// Centres the block of rows; a 320-high screen gives 75 + 22 = 97.
		menuTop = (GameEngine.screenHeight - menuHeight) / 2 + (menuHeight - itemCount * itemHeight) / 2;
	}

	public void paint(final Graphics g) {
		final int centerX = GameEngine.screenWidth >> 1;
		int i = 0;
		while (i < itemCount) {
			// Even rows slide in from the left and odd rows from the right.
			final int offsetX = (i % 2 == 0) ? (-slideOffset) : slideOffset;
			final int y = menuTop + i * itemHeight + (itemHeight >> 1);
			g.drawImage(boardImage, centerX + offsetX, y, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(menuIcons[i], centerX + offsetX, y, Graphics.HCENTER | Graphics.VCENTER);
			++i;
		}
		if (super.sound.isEnabled()) {
			// The sound icon sits right of the fourth row, whose action toggles sound.
			g.drawImage(soundIcon, (GameEngine.screenWidth >> 1) + 50 + slideOffset, menuTop + 3 * itemHeight + (itemHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
		}
		g.drawImage(focusFrame, (GameEngine.screenWidth >> 1) + ((selectedIndex % 2 == 0) ? (-slideOffset) : slideOffset), menuTop + selectedIndex * itemHeight + (itemHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
	}

	public void onKeyPressed(int keyCode) {
		switch (keyCode) {
		// 12 and 13 move the selection toward row 0 or the last row, stopping at the ends.
		case 12: {
			if (selectedIndex > 0) {
				--selectedIndex;
			}
			break;
		}
		case 13: {
			if (selectedIndex < itemCount - 1) {
				++selectedIndex;
			}
			break;
		}
		// 17 jumps to row 0 and activates it at once.
		case 17: {
			selectedIndex = 0;
			activateSelected();
			break;
		}
		case 18: {
			if (selectedIndex >= 0) {
				activateSelected();
			}
			break;
		}
		}
	}

	private void activateSelected() {
		// Rows 0, 1 and 4 assume previousScreen is a ScoreBoardScreen.
		switch (selectedIndex) {
		case 0: {
			goBack();
			final ScoreBoardScreen scoreBoard = (ScoreBoardScreen) super.previousScreen;
			// The score board is re-entered before paused is cleared.
			scoreBoard.onEnter();
			scoreBoard.paused = false;
			break;
		}
		case 1: {
			goBack();
			((ScoreBoardScreen) super.previousScreen).paused = false;
			super.sound.resumeSound();
			break;
		}
		case 2: {
			openScreen((short)13);
			break;
		}
		case 3: {
			super.sound.toggleSound(false);
			break;
		}
		case 4: {
			((ScoreBoardScreen) super.previousScreen).saveProgress();
			openScreen((short)2);
			break;
		}
		}
	}
}
