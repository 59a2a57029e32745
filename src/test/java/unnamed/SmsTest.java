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
		for (int i = 0; i < 200 && !OUTBOX.exists(); i++) {
			Thread.sleep(10);
		}
		return Files.readAllLines(OUTBOX.toPath());
	}

	void highScores() throws Exception {
		Phone.until(LevelSelectScreen.class, 5000);
		Phone.key(Phone.RIGHT_SOFT);
		for (int i = 0; i < 3; i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
		assertTrue(Phone.engine.currentScreen instanceof ScoreScreen);
	}

	@Test
	public void aTypedNameGoesIntoTheHighScoresAndTheScoreIsSentBySms() throws Exception {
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

	@Test
	public void aNameLeftEmptyIsStoredAsUnknown() throws Exception {
		Phone.key(Phone.FIRE);
		sent();
		highScores();
		assertEquals("unknown", ((String[]) Phone.field(Phone.engine.currentScreen, "names"))[0]);
	}
}
