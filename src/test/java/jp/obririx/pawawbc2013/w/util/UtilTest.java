/*
 * Tests Util's string helpers: encrypt and decrypt round trips under two keys used in turn, hex
 * conversion both ways, stripping of the last extension, trimming of trailing spaces and taking
 * the file name from slash or backslash paths.
 */
package jp.obririx.pawawbc2013.w.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Test
	public void encryptsUnderEachKeyInTurn() {
		String first = Util.encrypt("key-one", "message");
		// An encryption under the other key in between must not change the result for key-one or
		// key-two.
		Util.encrypt("key-two", "other");
		String second = Util.encrypt("key-two", "message");
		assertNotEquals(first, second);
		assertEquals("message", Util.decrypt("key-two", second));
		assertEquals("message", Util.decrypt("key-one", first));
		// Encryption is repeatable: the same key and text give the same output again.
		assertEquals(second, Util.encrypt("key-two", "message"));
	}

	@Test
	public void convertsHexAndNames() {
		assertEquals("000fab7f", Util.toHex(new byte[] {0, 15, (byte) 0xab, 0x7f}));
		assertArrayEquals(new byte[] {0, 15, (byte) 0xab, 0x7f}, Util.hexToBytes("000fab7f"));
		assertEquals("main.1.app", Util.stripExtension("main.1.app.obb"));
		assertEquals("readme", Util.stripExtension("readme"));
		assertEquals("a b", Util.trimTrailing("a b  "));
		// A string of spaces alone trims to empty.
		assertEquals("", Util.trimTrailing("   "));
		assertEquals("file.obb", Util.getFileName("/sdcard/obb/file.obb"));
		assertEquals("file.obb", Util.getFileName("C:\\obb\\file.obb"));
		assertEquals("file.obb", Util.getFileName("file.obb"));
	}
}
