/*
 * Loads each of the 40 levels into its own LevelScene, built without the play screen. Checks that
 * bodies sort into roles by shape index, that removing every removable block and then updating
 * wins the level, and that level 5 left untouched is lost once its countdown reaches zero.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import Core.Phone;

/** The 40 level files, loaded and played through LevelScene as the play screen runs it. */
public class LevelsTest {
	@BeforeClass
	public static void phone() throws Exception {
		Phone.wipe();
		Phone.start(false);
		// Scenes here are built directly, so the images they share are loaded once for the class.
		LevelScene.loadSharedImages();
	}

	static Object field(LevelScene scene, String name) throws Exception {
		Field f = LevelScene.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(scene);
	}

	static LevelScene level(int n) {
		LevelScene scene = new LevelScene(false);
		scene.startLevel(n);
		return scene;
	}

	static boolean in(int type, int[] list) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every body's shape index must be in the allowed list; an empty vector passes.
	 */
	static void assertTypes(Vector bodies, int[] types, String role, int n) {
		for (int i = 0; i < bodies.size(); i++) {
			assertTrue("level " + n + " " + role, in(((Body) bodies.elementAt(i)).getShape().getIndex(), types));
		}
	}

	@Test
	public void everyLevelLoadsAndSortsIntoTheRolesItsLineNames() throws Exception {
		for (int n = 1; n <= 40; n++) {
			LevelScene scene = level(n);
			int[] hens = (int[]) field(scene, "henTypes");
			int[] dark = (int[]) field(scene, "darkHenTypes");
			Vector targets = (Vector) field(scene, "targets");
			// There must be one target body per hen type and the same number of home points.
			assertEquals("level " + n + " hens", hens.length, targets.size());
			assertTypes(targets, hens, "hens", n);
			assertEquals("level " + n + " homes", hens.length, ((Integer) field(scene, "pointCount")).intValue());
			assertFalse("level " + n + " removable", ((Vector) field(scene, "removables")).isEmpty());
			assertTypes((Vector) field(scene, "removables"), (int[]) field(scene, "removableTypes"), "removable", n);
			assertTypes((Vector) field(scene, "decorations"), (int[]) field(scene, "fixedTypes"), "fixed", n);
			// There must be one crate per dark hen type.
			assertEquals("level " + n + " dark hens", dark.length, ((Vector) field(scene, "crates")).size());
			assertEquals("level " + n + " starts with no hen home", 0, scene.countTargetsInArea());
		}
	}

	@Test
	public void everyLevelIsWonWhenItsRemovableBlocksAreRemoved() throws Exception {
		for (int n = 1; n <= 40; n++) {
			LevelScene scene = level(n);
			// A copy is iterated because selectAtCursor removes bodies from the live vector.
			Vector removable = (Vector) ((Vector) field(scene, "removables")).clone();
			for (int i = 0; i < removable.size(); i++) {
				Body body = (Body) removable.elementAt(i);
				// Dropping the 12 low bits of the body's position puts the cursor on it in the
				// scene's cursor units.
				scene.cursorX = body.getPosition().x >> 12;
				scene.cursorY = body.getPosition().y >> 12;
				scene.selectAtCursor();
			}
			assertTrue("level " + n + " all removed", ((Vector) field(scene, "removables")).isEmpty());
			// The loop is capped at 3000 updates and stops as soon as the scene is no longer
			// running.
			for (int t = 0; t < 3000 && scene.running; t++) {
				scene.update();
			}
			assertTrue("level " + n + " won", scene.won);
			int hens = ((int[]) field(scene, "henTypes")).length;
			assertEquals("level " + n + " hens home", hens, scene.countTargetsInArea());
			// No dark hen may end up in the target area.
			assertEquals("level " + n + " dark hens home", 0, scene.countCratesInTarget());
		}
	}

	@Test
	public void aLevelWhereNothingIsRemovedIsLostWhenItsTimeRunsOut() {
		LevelScene scene = level(5);
		for (int t = 0; t < 3000 && scene.running; t++) {
			scene.update();
		}
		assertTrue(scene.lost);
		assertFalse(scene.won);
		// A lost level ends with its countdown at exactly zero.
		assertEquals(0, scene.countdown);
	}
}
