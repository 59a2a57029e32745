/*
 * Shows the result after a round: an image chosen by outcome, a score that counts up, and, for a
 * nonzero score, a name field. The phase field drives the flow: in phase 0 the player types a
 * name, submitName stores it in the ScoreBoardScreen shown before and moves to phase 1,
 * submitScore hands a payload to SmsSender, and showMessage sets phase 2, after which onTick opens
 * screen 13 once the timer runs out. onEnter has to run before onShow, paint or any input, since
 * it builds the images, command bar and name field they use. Label and message texts come from
 * Base64 constants decoded in onEnter and from /code.dat.
 */
package unnamed;

import Core.GMain;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ResultScreen extends Screen {
	private Image saveImage = null;

	private Image turnImage = null;

	private Image resultImage = null;

	private Image textBoxImage = null;

	private Image chestImage = null;

	private Image backgroundImage = null;

	private int slideOffset = 0;

	private int score;

	/**
	 * Counts up toward score by 100 per tick in onTick, so the shown number climbs rather than
	 * jumping.
	 */
	private int displayedScore = 0;

	/**
	 * Counts down once per tick and keeps going below zero; paint also uses timer % 10 to make
	 * labels blink.
	 */
	private int timer = 100;

	/**
	 * 0 while the name is being entered, 1 after the name is saved and the score is being sent, 2
	 * while a result message is shown.
	 */
	private int phase = 0;

	private String resultText = "";

	private TextInput nameField;

	private CommandBar commandBar;

	private String prefix;

	private String channel;

	/**
	 * Replaced in onEnter by a decoded constant.
	 */
	public static String gameCode = "HS0013";

	public static String signingKey;

	public Action saveAction = null;

	public Action homeAction = null;

	public Action retryAction = null;

	private String reportUrl;

	private String failMessage;

	private String hintText;

	private String touchHint;

	private String keyHint;

	private String keyHintRight;

	private String scoreLabel;

	public static long startTime;

	/**
	 * Type 0 is a loss, type 1 shows the name image, any other type is a win. A loss with score 0
	 * gets a timer of 30 instead of 100, so onTick leaves sooner. If the image fails to load,
	 * resultImage keeps its earlier value.
	 */
	public void setResult(int type, int score) {
		this.score = score;
		if (type == 0 && score == 0) {
			this.timer = 30;
		} else {
			this.timer = 100;
		}
		try {
			if (type == 0) {
				this.resultImage = Image.createImage("/lose.png");
			} else if (type == 1) {
				this.resultImage = Image.createImage("/name.png");
			} else {
				this.resultImage = Image.createImage("/win.png");
			}
		} catch (IOException iOException) {
		}
	}

	/**
	 * Decodes the Base64 constants into the text fields in a fixed order, reads /code.dat, loads
	 * the images and builds the command bar and a 12-character name field. The left command runs
	 * submitName and the right one opens screen 13. The setResult(1, 6000) call sets a starting
	 * result; ScoreBoardScreen calls setResult again with the real outcome right after it opens
	 * this screen.
	 */
	public void onEnter() {
		try {
			String urlEncoded = new String(new Base64Codec()
					.decode("AAAAMa4ke7FMnV1KbaEoKpENVW8QqxqbEZM14wi9gkSdud+Wgo6dCxmtdYQHZCYHC0F3HLGzhAAl8IhF"
							.getBytes("UTF-8")), "UTF-8");
			this.reportUrl = urlEncoded;
			urlEncoded = new String(
					new Base64Codec().decode("AAAAIfqf8RYziqo1VM20fbYerWUdzbWkyzeaRwdkJgcLQXccsbOEACXwiEU=".getBytes("UTF-8")),
					"UTF-8");
			this.failMessage = urlEncoded;
			urlEncoded = new String(
					new Base64Codec().decode("AAAAGd5+b87XU9TI0gyWwLtaTn4D84ZWEXPq3BveUV7OCQRl".getBytes("UTF-8")), "UTF-8");
			this.hintText = urlEncoded;
			urlEncoded = new String(new Base64Codec().decode("AAAADPqf8RYziqo1SjTrkM2hU8o=".getBytes("UTF-8")), "UTF-8");
			this.touchHint = urlEncoded;
			urlEncoded = new String(new Base64Codec().decode("AAAABP0kbAVN7Hdt".getBytes("UTF-8")), "UTF-8");
			this.keyHint = urlEncoded;
			urlEncoded = new String(new Base64Codec().decode("AAAACXkttrsLedLWOvs8EiAgayE=".getBytes("UTF-8")), "UTF-8");
			this.keyHintRight = urlEncoded;
			urlEncoded = new String(new Base64Codec().decode("AAAAC5m5YNtIsfGzTgdmQqGg0Vc=".getBytes("UTF-8")), "UTF-8");
			this.scoreLabel = urlEncoded;
			urlEncoded = new String(new Base64Codec().decode("AAAABh2rTvBA2nQL".getBytes("UTF-8")), "UTF-8");
			gameCode = urlEncoded;
			urlEncoded = new String(
					new Base64Codec().decode("AAAAEAempfDpgGJH9XJ/FaU3uEA=".getBytes("UTF-8")), "UTF-8");
			signingKey = urlEncoded;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Fills prefix and channel, which submitScore reads later.
		loadConfig();
		try {
			this.backgroundImage = Image.createImage("/bg1.png");
			this.saveImage = Image.createImage("/IGP/save.png");
			this.turnImage = Image.createImage("/IGP/turn.png");
			this.textBoxImage = Image.createImage("/textbox.png");
			this.chestImage = Image.createImage("/ruong.png");
			this.commandBar = new CommandBar();
			this.commandBar.showAt(-1, -1, true);
			this.nameField = new TextInput("", 12, 0);
			GameEngine.instance.stop();
			this.commandBar.setIcons(this.saveImage, null, this.turnImage);
			this.homeAction = (new Action() {
				public void perform() {
					ResultScreen.this.submitName();
				}
			});
			this.retryAction = new Action() {
				public void perform() {
					ResultScreen.this.openScreen((short) 13);
				}
			};
			this.commandBar.setActions(this.homeAction, this.retryAction);
			setResult(1, 6000);
			onShow();
		} catch (IOException iOException) {
		}
	}

	/**
	 * Places the name field 150 wide and 25 tall, right-aligned 10 pixels inside the area. Its top
	 * is areaHeight - 70 below offsetY without touch, and 30 (screens under 300 tall) or 90 with
	 * touch. When the command bar is shown the top is pulled up so the field clears the bar: with
	 * screen height 320, panel height 60 and top 250, 276 > 260 gives top 234.
	 */
	public void onShow() {
		this.commandBar.show(-1, -1, -1, GameEngine.screenHeight < 360 ? 185 : 252,
				GameEngine.screenWidth <= 360 ? (byte) 2 : (byte) 0);
		int top = this.offsetY
				+ (!GameEngine.useTouch ? (this.areaHeight - 70)
						: ((GameEngine.useTouch && GameEngine.screenHeight < 300) ? 30 : 90));
		if (this.commandBar.isShown() && top + 26 > GameEngine.screenHeight - this.commandBar.getPanelHeight())
			top = GameEngine.screenHeight - this.commandBar.getPanelHeight() - 26;
		this.nameField.setLayout(this.offsetX + this.areaWidth - 160, top, 150, 25, 8404992);
		this.nameField.activate();
	}

	/**
	 * Drops the image references; the command bar and name field are left as they are.
	 */
	public void onExit() {
		this.saveImage = null;
		this.turnImage = null;
		this.resultImage = null;
		this.textBoxImage = null;
		this.backgroundImage = null;
		this.chestImage = null;
	}

	/**
	 * Bottom-left region 8 and bottom-right region 2, each 70 by 40; onCommand receives these ids.
	 */
	public void addRegions() {
		RegionMap.addRegion(8, 0, GameEngine.screenHeight - 40, 70, 40);
		RegionMap.addRegion(2, GameEngine.screenWidth - 70, GameEngine.screenHeight - 40, 70, 40);
	}

	/**
	 * Region 8 only resends the score in phase 1, and region 2 only leaves after the name has been
	 * saved.
	 */
	public void onCommand(int id, int x, int y) {
		switch (id) {
		case 8:
			if (this.phase == 1)
				submitScore();
			break;
		case 2:
			if (this.phase >= 1)
				openScreen((short) 13);
			break;
		}
	}

	/**
	 * In phase 0 with a nonzero score the name field sees the key first, so key 18 or 19 also goes
	 * to the field before it saves the name or leaves. Key 19 resends only in phase 1, and key 20
	 * leaves in phases 1 and 2.
	 */
	public void onKeyPressed(int key_code) {
		if (this.phase == 0 && this.score != 0) {
			this.nameField.handleKey(key_code);
			this.nameField.focused = true;
		}
		if (this.phase == 0) {
			if (key_code == 19) {
				openScreen((short) 13);
			} else if (key_code == 18) {
				submitName();
			}
		} else if (key_code == 19 && this.phase == 1) {
			submitScore();
		} else if (key_code == 20) {
			openScreen((short) 13);
		}
	}

	/**
	 * Needs the previous screen to be a ScoreBoardScreen, since it casts it. An empty name becomes
	 * "unknown", and only a positive board score goes into the table, but the records are saved
	 * either way. The score is then sent at once and the command bar is hidden.
	 */
	private void submitName() {
		if (this.score == 0)
			return;
		this.nameField.setText(this.nameField.getText().trim());
		if (this.nameField.getText().length() == 0)
			this.nameField.setText("unknown");
		ScoreBoardScreen board = (ScoreBoardScreen) GameEngine.instance.previousScreen;
		if (board.score > 0)
			board.insertScore(board.score, this.nameField.getText());
		board.saveRecords();
		this.phase = 1;
		submitScore();
		this.commandBar.hide();
	}

	/**
	 * Pointer input is ignored without touch or with a zero score.
	 */
	public void onPointerPressed(int id, int x, int y) {
		if (!GameEngine.useTouch || this.score == 0)
			return;
		if (this.commandBar.isShown())
			this.commandBar.handlePointer(x, y);
	}

	public void onPointerReleased(int id, int x, int y) {
		if (!GameEngine.useTouch || this.score == 0)
			return;
		if (this.commandBar.isShown()) {
			// A release both triggers the command bar item under the point and lets the name field
			// take the touch.
			this.commandBar.pressSelected(x, y);
			this.nameField.handlePointer(x, y);
		}
	}

	public void onTick() {
		// Adds (115 - slideOffset) >> 2 each tick: 0 becomes 28, then 49, and so on, until a last
		// step of 1 from 110 lands exactly on 111.
		if (this.slideOffset < 111)
			this.slideOffset += 111 - this.slideOffset + 4 >> 2;
		if (this.displayedScore < this.score) {
			// With score 250 the shown value goes 100, 200, then is capped at 250.
			this.displayedScore += 100;
			if (this.displayedScore > this.score)
				this.displayedScore = this.score;
		}
		// After the timer runs out, a zero score or phase 2 leaves to screen 13. Otherwise the
		// name field keeps ticking, and the timer counts on below 0 for the hint's blink.
		if (this.timer > 0) {
			this.timer--;
		} else {
			this.timer--;
			if (this.score == 0)
				openScreen((short) 13);
			if (this.phase == 2)
				openScreen((short) 13);
			if (this.score != 0)
				this.nameField.tick();
		}
	}

	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		g.drawImage(this.backgroundImage, GameEngine.screenWidth >> 1, GameEngine.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		// Puts the chest 30 pixels above the name field on areas under 300 tall and 50 above
		// otherwise; the result image is placed relative to the same point.
		int top = (this.areaHeight < 300) ? (this.nameField.y - 30) : (this.nameField.y - 50);
		if (this.score != 0 && this.phase == 0) {
			g.drawImage(this.textBoxImage, this.nameField.x + 2, this.nameField.y, 0);
			g.drawImage(this.chestImage, this.nameField.x + 6, top, Graphics.TOP | Graphics.RIGHT);
			this.nameField.paintAlt(g);
			// Math.abs matters because timer goes negative after it runs out, so the hint stays
			// visible for 7 of every 10 ticks either way.
			if (this.nameField.getText().length() == 0 && Math.abs(this.timer % 10) > 2) {
				drawLabel(g, this.hintText, this.nameField.x + 10,
						this.nameField.y + this.nameField.height / 2 - 7, 0, 16777215);
			}
			if (!GameEngine.useTouch && this.phase == 0) {
				drawBigLabel(g, this.touchHint, GameEngine.screenWidth >> 1, GameEngine.screenHeight - 15, 2, 6238770);
				drawBigLabel(g, this.keyHint, GameEngine.screenWidth - 5, GameEngine.screenHeight - 15, 1, 6238770);
			}
			if (GameEngine.useTouch)
				this.commandBar.paint(g);
		}
		// nameField.x + 6 is the chest's right edge, so subtracting half its width centres the
		// result image on the chest, 20 pixels below the chest's middle.
		g.drawImage(this.resultImage, this.nameField.x + 6 - (this.chestImage.getWidth() >> 1),
				top + (this.chestImage.getHeight() >> 1) + 20, Graphics.HCENTER | Graphics.VCENTER);
		// Blinks the message: shown when timer % 10 is 3 through 9.
		if (this.phase == 2 && this.timer % 10 > 2)
			drawLabel(g, this.resultText, GameEngine.screenWidth >> 1, this.nameField.y, 2, 16716032);
		if (this.phase == 1) {
			drawBigLabel(g, this.keyHintRight, GameEngine.screenWidth - 5, GameEngine.screenHeight - 15, 1, 6238770);
		} else if (!GameEngine.useTouch) {
			drawBigLabel(g, this.keyHintRight, 5, GameEngine.screenHeight - 15, 0, 6238770);
		}
		drawBigLabel(g, this.scoreLabel + this.displayedScore, this.offsetX + this.areaWidth - 5, this.offsetY + 5, 1,
				0);
	}

	/**
	 * Phase 2 with a 50-tick timer: the message blinks, then onTick opens screen 13 once the timer
	 * runs out.
	 */
	private void showMessage(String text) {
		this.resultText = text;
		this.timer = 50;
		this.phase = 2;
	}

	// Reads "prefix#channel" from /code.dat, skipping line breaks and tabs.
	private void loadConfig() {
		try {
			String data = "";
			InputStream is = GMain.instance.getClass().getResourceAsStream("/code.dat");
			while (true) {
				int ch = is.read();
				if (ch == -1)
					break;
				if (ch != 10 && ch != 13 && ch != 9)
					data = data + (char) ch;
			}
			is.close();
			data = data.trim();
			int sep = data.indexOf('#');
			// Needs at least one character on each side of the first '#': "AB#123" gives prefix
			// "AB" and channel "123", while "#123" or "AB#" leaves both empty, so submitScore
			// shows failMessage.
			if (sep > 0 && sep < data.length() - 1) {
				this.prefix = data.substring(0, sep).trim();
				this.channel = data.substring(sep + 1).trim();
			} else {
				this.channel = "";
				this.prefix = "";
			}
		} catch (IOException e) {
			this.prefix = "UN";
		}
	}

	/**
	 * With an empty channel it fails at once. Otherwise it sends "prefix gameCode encoded" to the
	 * channel; the success callback shows reportUrl and the failure callback shows failMessage,
	 * and both enter phase 2 through showMessage.
	 */
	private void submitScore() {
		if (this.channel.length() == 0) {
			showMessage(this.failMessage);
			return;
		}
		String encoded = NumberPainter.encryptPayload(this.nameField.getText(), this.score);
		String payload = this.prefix + " " + gameCode + " " + encoded;
		SmsSender.send(payload, this.channel, new Action() {
			public void perform() {
				ResultScreen.this.showMessage(ResultScreen.this.reportUrl);
			}
		}, new Action() {
			public void perform() {
				ResultScreen.this.showMessage(ResultScreen.this.failMessage);
			}
		});
	}
}
