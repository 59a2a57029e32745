package unnamed;

/**
 * The score payload's encoding: a 4-byte big-endian length, then the data zero-padded to whole
 * 8-byte blocks and enciphered block by block with XTEA under the key's first 16 bytes, all of it
 * in base64. decode takes off the base64 layer only: it holds no key and opens no block.
 */
public class Base64Codec {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private final int[] key = new int[4];

	public Base64Codec() {
	}

	public Base64Codec(byte[] keyBytes) {
		for (int i = 0; i < 16 && i < keyBytes.length; i++) {
			key[i >> 2] |= (keyBytes[i] & 0xFF) << (24 - ((i & 3) << 3));
		}
	}

	public byte[] encode(byte[] data) {
		int blocks = (data.length + 7) >> 3;
		byte[] sealed = new byte[4 + (blocks << 3)];
		writeInt(sealed, 0, data.length);
		System.arraycopy(data, 0, sealed, 4, data.length);
		for (int b = 0; b < blocks; b++) {
			encipher(sealed, 4 + (b << 3));
		}
		return toBase64(sealed);
	}

	public byte[] decode(byte[] text) {
		int length = text.length;
		while (length > 0 && text[length - 1] == '=') {
			length--;
		}
		byte[] out = new byte[length * 3 / 4];
		int bits = 0, count = 0, o = 0;
		for (int i = 0; i < length; i++) {
			bits = bits << 6 | ALPHABET.indexOf(text[i]);
			count += 6;
			if (count >= 8) {
				count -= 8;
				out[o++] = (byte) (bits >> count);
			}
		}
		return out;
	}

	private void encipher(byte[] buf, int off) {
		int v0 = readInt(buf, off);
		int v1 = readInt(buf, off + 4);
		int sum = 0;
		for (int round = 0; round < 32; round++) {
			v0 += ((v1 << 4 ^ v1 >>> 5) + v1) ^ (sum + key[sum & 3]);
			sum += 0x9E3779B9;
			v1 += ((v0 << 4 ^ v0 >>> 5) + v0) ^ (sum + key[sum >>> 11 & 3]);
		}
		writeInt(buf, off, v0);
		writeInt(buf, off + 4, v1);
	}

	private static byte[] toBase64(byte[] data) {
		byte[] out = new byte[(data.length + 2) / 3 * 4];
		int o = 0;
		for (int i = 0; i < data.length; i += 3) {
			int n = (data[i] & 0xFF) << 16;
			if (i + 1 < data.length) {
				n |= (data[i + 1] & 0xFF) << 8;
			}
			if (i + 2 < data.length) {
				n |= data[i + 2] & 0xFF;
			}
			for (int k = 0; k < 4; k++) {
				out[o++] = (byte) (i + k - 1 < data.length ? ALPHABET.charAt(n >> (18 - 6 * k) & 63) : '=');
			}
		}
		return out;
	}

	private static int readInt(byte[] buf, int off) {
		return (buf[off] & 0xFF) << 24 | (buf[off + 1] & 0xFF) << 16 | (buf[off + 2] & 0xFF) << 8 | buf[off + 3] & 0xFF;
	}

	private static void writeInt(byte[] buf, int off, int v) {
		buf[off] = (byte) (v >> 24);
		buf[off + 1] = (byte) (v >> 16);
		buf[off + 2] = (byte) (v >> 8);
		buf[off + 3] = (byte) v;
	}
}
