package unnamed;

/**
 * Angles in radians, 8.24 fixed point: a full turn is FULL_TURN.
 */
public class AngleMath {
	public static final int FULL_TURN = 105414356;

	/**
	 * Entry i is the sine of i / 256 radians, scaled by 32767, for one full turn.
	 */
	public static final short[] sineTable = new short[1609];

	static {
		for (int i = 0; i < sineTable.length; i++) {
			sineTable[i] = (short) (Math.sin(i / 256.0) * 32767.0);
		}
	}

	public static int normalizeAngle(int angle) {
		angle %= FULL_TURN;
		return angle < 0 ? angle + FULL_TURN : angle;
	}

	/**
	 * to - from, wrapped into the half turn on either side of 0.
	 */
	public static int angleDelta(int from, int to) {
		int delta = normalizeAngle(to - from);
		return delta >= FULL_TURN / 2 ? delta - FULL_TURN : delta;
	}
}
