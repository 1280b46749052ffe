/*
 * Reversibly scrambles bytes with an 8-byte key by adding key byte i%8 to each data byte. Whenever
 * the sum reaches 127, it writes a 127 escape marker followed by the excess. Keys come from getKey
 * and travel as Base64 text through encodeKey and decodeKey. The stream and file variants feed
 * 1024-byte chunks to private helpers that carry the key position, and for decryption the
 * pending-escape flag, across chunk boundaries. Decryption advances the key only on data bytes,
 * never on markers, matching one key step per source byte.
 */
package com.fenneLin.utils;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

/**
 * Define file encryption
 */
public class Encryptor {
	private static final int BUFF_SIZE = 1024;
	
	/**
	 * Escape marker: a 127 in the output means the next byte holds the sum minus 127.
	 */
	public static final byte MAX = 127;

	public static String encodeKey(byte[] key) {
		// NO_WRAP keeps the encoded key on one line with no line breaks.
		return Base64.encodeToString(key, Base64.NO_WRAP);
	}
	
	public static byte[] decodeKey(String key) {
		return Base64.decode(key, Base64.DEFAULT);
	}
	
	/**
	 * Eight random bytes, each clamped to 1..5: values above 5 become 5, and zero or negatives
	 * become 1.
	 */
	public static byte[] getKey() {
		byte[] key = new byte[8];
		SecureRandom rand = new SecureRandom();
		rand.nextBytes(key);
		for (int i = 0; i < key.length; i++) {
			if (key[i] > 5) {
				key[i] = 5;
			}
			if (key[i] <= 0) {
				key[i] = 1;
			}
		}
		return key;
	}
	
	/**
	 * The Base64 key is decoded before streaming; both files are closed in finally with close
	 * errors ignored, while open or transfer errors still propagate.
	 */
	public static void encrypt(String src, String dest, String key) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			encrypt(in, out, decodeKey(key));
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {}
			}
		}
	}
	
	public static void decrypt(String src, String dest, String key) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			decrypt(in, out, decodeKey(key));
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * offset carries the running key position from one chunk into the next; the key must have at
	 * least 8 bytes.
	 */
	public static void encrypt(InputStream in, OutputStream out, byte[] key) throws IOException {
		byte buf[] = new byte[BUFF_SIZE];
		int len;
		int offset = 0;
		while ((len = in.read(buf)) != -1) {
			offset = encrypt(buf, 0, len, out, offset, key);
		}
	}
	
	/**
	 * keyIndex persists across reads, so a marker that ends one chunk still applies to the first
	 * byte of the next.
	 */
	public static void decrypt(InputStream in, OutputStream out, byte[] key) throws IOException {
		byte buf[] = new byte[BUFF_SIZE];
		int len;
		int keyIndex[] = new int[2];// keyIndex[0]: the offset of the key; keyIndex[1]: whether to add MAX to the buf
		while ((len = in.read(buf, 0, buf.length)) != -1) {
			decrypt(buf, 0, len, out, keyIndex, key);
		}
	}
	
	public static byte[] encrypt(byte[] src, byte[] key) {
		// Sized for the worst case, in which every byte is escaped into two.
		ByteBuffer dest = ByteBuffer.allocate(src.length * 2);
		int keyIndex = 0;
		for (int i = 0; i < src.length; i++) {
			keyIndex = i % 8;
			// Example: byte 125 with key 3 sums to 128, so 127 then 1 are written; decrypt sees
			// the marker and restores 1 + 127 - 3 = 125.
			if (src[i] + key[keyIndex] >= MAX) {
				dest.put(MAX);
				dest.put((byte) (src[i] + key[keyIndex] - MAX));
			} else {
				dest.put((byte) (src[i] + key[keyIndex]));
			}
		}
		((Buffer) dest).flip();
		byte ret[] = new byte[dest.limit()];
		dest.get(ret);
		return ret;
	}
	
	private static int encrypt(byte[] src, int start, int data_len, OutputStream out, int keyIndex, byte[] key) throws IOException {
		ByteBuffer dest = ByteBuffer.allocate(src.length * 2);
		int size = 0;
		// data_len serves as the end index, which with start 0 equals the number of bytes read.
		for (int i = start; i < data_len; i++, keyIndex++) {
			int keyPos = keyIndex % 8;
			if (src[i] + key[keyPos] >= MAX) {
				dest.put(MAX);
				dest.put((byte) (src[i] + key[keyPos] - MAX));
				size += 2;
			} else {
				dest.put((byte) (src[i] + key[keyPos]));
				size++;
			}
		}
		// Only the first size bytes were filled; the returned keyIndex is where the next chunk
		// starts in the key.
		out.write(dest.array(), 0, size);
		return keyIndex;
	}
	
	public static byte[] decrypt(byte[] src, byte[] key) {
		// Output never exceeds input, since each escaped pair decodes to one byte.
		ByteBuffer dest = ByteBuffer.allocate(src.length);
		boolean userKey = false;
		int keyIndex = 0;
		for (byte aSrc : src) {
			keyIndex = keyIndex % 8;
			// The marker uses no key position; only the byte after it advances keyIndex.
			if (aSrc == MAX) {
				userKey = true;
			} else {
				if (userKey) {
					dest.put((byte) (aSrc + MAX - key[keyIndex]));
				} else {
					dest.put((byte) (aSrc - key[keyIndex]));
				}
				keyIndex++;
				userKey = false;
			}
		}
		((Buffer) dest).flip();
		byte ret[] = new byte[dest.limit()];
		dest.get(ret);
		return ret;
	}
	
	private static void decrypt(byte[] src, int start, int data_len, OutputStream out, int keyIndexes[], byte[] key) throws IOException {
		ByteBuffer dest = ByteBuffer.allocate(src.length);
		int size = 0;
		for (int i = start; i < data_len; i++) {
			int keyIndex = keyIndexes[0] % 8;
			// Sets the flag and writes nothing; the flag stays in keyIndexes until the next data
			// byte, even across chunks.
			if (src[i] == MAX) {
				keyIndexes[1] = 1;
			} else {
				int tmp_i = src[i];
				if (keyIndexes[1] == 1) {
					tmp_i = tmp_i + MAX - key[keyIndex];
					dest.put((byte) tmp_i);
					size++;
				} else {
					dest.put((byte) (src[i] - key[keyIndex]));
					size++;
				}
				keyIndexes[0]++;
				keyIndexes[1] = 0;
			}
		}
		out.write(dest.array(), 0, size);
	}
	
	public static void main(String[] args) {
	}
}
