package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import Core.Phone;

/** On its own: a destroyed MIDlet leaves the classes unusable until the phone loads them again. */
public class ExitTest {
	@Test
	public void theExitRowDestroysTheMidlet() throws Exception {
		Phone.wipe();
		Phone.toMainMenu(true);
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		assertNull(Phone.engine.saveData);
		assertNull(SoundManager.instance);
	}
}
