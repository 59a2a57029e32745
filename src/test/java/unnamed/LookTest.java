package unnamed;

import org.junit.Test;

import Core.Phone;

public class LookTest {
	@Test
	public void look() throws Exception {
		Phone.wipe();
		Phone.start(true);
		Phone.until(MusicOptionsScreen.class, 5000);
		Phone.save("/tmp/shot-music.png");
		Phone.key(Phone.LEFT_SOFT);
		Phone.until(MainMenu.class, 1000);
		Phone.ticks(40);
		Phone.save("/tmp/shot-menu.png");
		Phone.key(Phone.FIRE);
		System.out.println("after fire: " + Phone.engine.currentScreen);
		Phone.until(ScoreBoardScreen.class, 2000);
		Phone.ticks(60);
		Phone.save("/tmp/shot-level.png");
		Phone.key(Phone.RIGHT_SOFT);
		System.out.println("after right soft: " + Phone.engine.currentScreen);
		Phone.ticks(20);
		Phone.save("/tmp/shot-pause.png");
	}
}
