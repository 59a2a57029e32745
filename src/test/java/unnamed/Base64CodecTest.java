/*
 * Checks the score encoding: base64 text that holds a length header and whole enciphered 8-byte
 * blocks, output that depends on the key, a known XTEA block, and decode removing only the base64
 * layer.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Base64;

import org.junit.Test;

/** The score payload's encoding; the result screen's hidden texts stay sealed. */
public class Base64CodecTest {
	/**
	 * Reads the big-endian length that encode writes first.
	 */
	static int header(byte[] b) {
		return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | b[3] & 0xFF;
	}

	@Test
	public void encodeGivesTheLengthThenWholeEncipheredBlocksInBase64() throws Exception {
		byte[] data = "1700000000,1699999000,400,2|hen|400".getBytes();
		String text = new String(new Base64Codec("k".getBytes()).encode(data));
		assertTrue(text, text.matches("[A-Za-z0-9+/]*={0,2}"));
		assertEquals(0, text.length() % 4);
		byte[] sealed = Base64.getDecoder().decode(text);
		assertEquals(data.length, header(sealed));
		assertEquals(0, (sealed.length - 4) % 8);
		// The data is 35 bytes, so (35 + 7) / 8 = 5 blocks, which is 40 bytes after the header.
		assertEquals((data.length + 7) / 8 * 8, sealed.length - 4);
		// The plain text must not appear in the sealed bytes.
		assertFalse("enciphered", new String(sealed).contains("hen"));
	}

	@Test
	public void theSameKeyGivesTheSameTextAndAnotherKeyAnother() {
		byte[] data = "payload".getBytes();
		String one = new String(new Base64Codec("first key".getBytes()).encode(data));
		assertEquals(one, new String(new Base64Codec("first key".getBytes()).encode(data)));
		assertFalse(one.equals(new String(new Base64Codec("second key".getBytes()).encode(data))));
	}

	@Test
	public void blocksAreXteaUnderTheKeysFirstSixteenBytes() {
		// The 17th byte is beyond the first 16, so the key constructor ignores it.
		byte[] key = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 99};
		// decode of encode gives the sealed bytes back; the first block after the 4-byte header is
		// compared with a known value.
		byte[] sealed = new Base64Codec(key).decode(new Base64Codec(key).encode("ABCDEFGH".getBytes()));
		byte[] block = new byte[8];
		System.arraycopy(sealed, 4, block, 0, 8);
		assertEquals("497df3d072612cb5", String.format("%016x", new java.math.BigInteger(1, block)));
	}

	@Test
	public void decodeTakesOffOnlyTheBase64LayerOfAHiddenText() throws Exception {
		// No key is needed. A header of 33 means (33 + 7) / 8 = 5 blocks, so 40 bytes follow the
		// header.
		byte[] sealed = new Base64Codec().decode("AAAAIfqf8RYziqo1VM20fbYerWUdzbWkyzeaRwdkJgcLQXccsbOEACXwiEU=".getBytes("UTF-8"));
		assertEquals(33, header(sealed));
		assertEquals(40, sealed.length - 4);
	}
}
