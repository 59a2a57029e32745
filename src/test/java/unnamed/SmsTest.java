package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import Core.Phone;

/** The result screen after a game ended with a score: the name, the high scores and the SMS. */
public class SmsTest {
	/**
	 * Without the sms.outbox property, new File(null) throws NullPointerException and the class
	 * fails to initialise.
	 */
	static final File OUTBOX = new File(System.getProperty("sms.outbox"));

	@Before
	public void endedWithAScore() throws Exception {
		Phone.wipe();
		OUTBOX.delete();
		Phone.toMainMenu(true);
		Phone.newGame();
		Phone.winLevel();
		Phone.key(Phone.FIRE);
		Phone.until(ScoreBoardScreen.class, 2000);
		Phone.key(Phone.LEFT_SOFT);
		assertTrue(Phone.engine.currentScreen instanceof ResultScreen);
	}

	List<String> sent() throws Exception {
		// Polls every 10 ms up to 200 times, about two seconds. If the file never appears,
		// readAllLines throws NoSuchFileException.
		for (int i = 0; i < 200 && !OUTBOX.exists(); i++) {
			Thread.sleep(10);
		}
		return Files.readAllLines(OUTBOX.toPath());
	}

	void highScores() throws Exception {
		Phone.until(LevelSelectScreen.class, 5000);
		Phone.key(Phone.RIGHT_SOFT);
		// A save now exists, so the continue row comes first and high scores is row 3.
		for (int i = 0; i < 3; i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
		assertTrue(Phone.engine.currentScreen instanceof ScoreScreen);
	}

	@Test
	public void aTypedNameGoesIntoTheHighScoresAndTheScoreIsSentBySms() throws Exception {
		// Multi-tap: 4 4 gives h, 3 3 gives e and 6 6 gives n, so the name is hen.
		int[] keys = {'4', '4', '3', '3', '6', '6'};
		for (int i = 0; i < keys.length; i++) {
			Phone.key(keys[i]);
		}
		Phone.key(Phone.FIRE);
		List<String> messages = sent();
		assertEquals(1, messages.size());
		assertTrue(messages.get(0), messages.get(0).startsWith("sms://8077 GAME "));
		highScores();
		assertEquals("hen", ((String[]) Phone.field(Phone.engine.currentScreen, "names"))[0]);
		assertEquals(200, ((int[]) Phone.field(Phone.engine.currentScreen, "scores"))[0]);
	}

	TextInput name() throws Exception {
		return (TextInput) Phone.field(Phone.engine.currentScreen, "nameField");
	}

	void keys(String keys) {
		for (int i = 0; i < keys.length(); i++) {
			Phone.key(keys.charAt(i));
		}
	}

	/** A tap on a key of the on-screen keyboard. */
	void tapKey(Object bar, int row, int col) throws Exception {
		// The pitch is the key size + 3, and the tap hits the middle of the cell. For example,
		// with keyWidth 20, column 9 is at originX + 207 + 11.
		int w = Phone.intField(bar, "keyWidth") + 3, h = Phone.intField(bar, "keyHeight") + 3;
		Phone.tap(Phone.intField(bar, "originX") + col * w + w / 2, Phone.intField(bar, "originY") + row * h + h / 2);
	}

	@Test
	public void aLetterThatFillsTheNameMidTextLeavesTheCursorAfterIt() throws Exception {
		// Eleven alternating keys give adadadadada, since each key ends the other's chain. LEFT
		// puts the cursor before the last a. The first 4 inserts g to fill 12 characters, and the
		// second turns it into h.
		keys("23232323232");
		Phone.key(Phone.LEFT);
		keys("44");
		assertEquals("the second press turns the new g into h", "adadadadadha", name().getText());
	}

	@Test
	public void digitsInNumberModeAtTheLengthLimit() throws Exception {
		// ## switches to number mode. 5 goes in before the last 1, and once the name is full, 6
		// overwrites it. 7 at the start of a full name changes nothing.
		keys("##");
		keys("12121212121");
		Phone.key(Phone.LEFT);
		keys("56");
		assertEquals("5 fills the name, 6 takes its place", "121212121261", name().getText());
		for (int i = 0; i < 12; i++) {
			Phone.key(Phone.LEFT);
		}
		keys("7");
		assertEquals("121212121261", name().getText());
	}

	@Test
	public void aTapInTheNameFieldEndsTheMultiTapChain() throws Exception {
		// The tap ends the multi-tap chain, so the second 2 adds a new a instead of turning the
		// first into b.
		keys("2");
		TextInput field = name();
		Phone.tap(field.x + 8, field.y + field.height / 2);
		keys("2");
		assertEquals("aa", field.getText());
	}

	@Test
	public void twoDashesFromTheKeyboardMidTextBecomeAnUnderscore() throws Exception {
		// The second dash, typed right after the first, turns it into _ between a and b.
		keys("ab");
		Phone.key(Phone.LEFT);
		keys("--");
		assertEquals("a_b", name().getText());
	}

	@Test
	public void shiftOnTheLetterKeyboardTurnsEveryLetterKeyUppercase() throws Exception {
		Object bar = Phone.field(Phone.engine.currentScreen, "commandBar");
		// After these two taps on row 3, rows 1 and 3 of the layout are expected in uppercase.
		tapKey(bar, 3, 0);
		tapKey(bar, 3, 9);
		String[][] layout = (String[][]) Phone.field(bar, "currentLayout");
		assertEquals("Q", layout[1][0]);
		assertEquals("P", layout[1][9]);
		assertEquals("Z", layout[3][1]);
		assertEquals("M", layout[3][7]);
	}

	@Test
	public void aNameLeftEmptyIsStoredAsUnknown() throws Exception {
		// FIRE is pressed with nothing typed. sent() waits for the SMS before the walk to the high
		// scores.
		Phone.key(Phone.FIRE);
		sent();
		highScores();
		assertEquals("unknown", ((String[]) Phone.field(Phone.engine.currentScreen, "names"))[0]);
	}
}
