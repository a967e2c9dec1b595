/*
 * Static helpers for logging, file names, trimming, hex conversion and Blowfish encryption of
 * strings. A native library reports whether this is a debug build, and that result gates debug
 * logging. encrypt and decrypt share one cipher and one current key with its SecretKeySpec, which
 * is rebuilt only when the key string changes. encrypt also caches hex results per message under
 * the current key. toHex writes into one shared StringBuilder.
 */
package jp.obririx.pawawbc2013.w.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 暗号化などの便利な関数
 */
public class Util {

    private static native boolean DebugBuild();

    /**
     * Set once from the native DebugBuild call at class load; logDebug checks this, while
     * isDebuggable reads the manifest flag instead.
     */
    public static final boolean debuggable;

    static {
        // Must load before DebugBuild runs, since the native method has no body until the library
        // is loaded.
        System.loadLibrary("jniproxy");
        debuggable = Util.DebugBuild();
    }

    /**
     * Key string last used by encrypt or decrypt; any other key rebuilds keySpec and clears the
     * result cache.
     */
    private static String cachedKey = null;
    private static byte[] cachedKeyBytes = null;
    private static SecretKeySpec keySpec = null;
    private static Cipher cipher = null;
    static {
        try {
            // On failure the error is only printed and cipher stays null, so encrypt and decrypt
            // then return null through their catch blocks.
            cipher = Cipher.getInstance("Blowfish");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }
    private final static char[] HEX_DIGITS = new char[]
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private final static StringBuilder hexBuilder = new StringBuilder();
    /**
     * Maps plaintext to hex ciphertext for cachedKey only; cleared whenever the key changes.
     */
    private static final HashMap<String, String> cache = new HashMap<>(600);

    /**
     * Reads FLAG_DEBUGGABLE from this package's ApplicationInfo, returning false if the package
     * cannot be found.
     */
    public static boolean isDebuggable(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public static void logDebug(String tag, String msg) {
        if (debuggable) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Cuts at the last dot, e.g. "a.b.txt" gives "a.b"; a name with no dot comes back unchanged.
     */
    public static String stripExtension(final String filename) {
        int pos = filename.lastIndexOf('.');
        if (0 <= pos) {
            return filename.substring(0, pos);
        } else {
            return filename;
        }
    }

    /**
     * Counts spaces back from the end, e.g. "ab  " gives "ab"; only ' ' is removed, and an
     * all-space string gives "".
     */
    public static String trimTrailing(final String msg) {
        int length = msg.length();
        for (int i = msg.length() - 1; 0 <= i; --i) {
            if (msg.charAt(i) == ' ') {
                --length;
            } else {
                break;
            }
        }
        return msg.substring(0, length);
    }

    /**
     * Reads each two-character pair as hex, e.g. "0aff" gives 0x0a, 0xff; with assertions off, an
     * odd last character is dropped.
     */
    public static byte[] hexToBytes(final String hexedMessage) {
        assert (0 == (hexedMessage.length() % 2));
        final ByteArrayOutputStream result = new ByteArrayOutputStream();
        for (int i = 0, len = hexedMessage.length() / 2; i < len; ++i) {
            // The byte cast keeps the low 8 bits, so "ff" (255) is written as 0xff.
            result.write((byte)(Short.decode("#" + hexedMessage.substring(i * 2, i * 2 + 2)).shortValue()));
        }
        return result.toByteArray();
    }

    public static String toHex(final byte[] bytes) {
        hexBuilder.delete(0, hexBuilder.length());
        for (byte b : bytes) {
            // High nibble first: 0xa5 gives 'a' then '5'; masking before the shift keeps negative
            // bytes within 0..15.
            hexBuilder.append(Util.HEX_DIGITS[(b & 0xf0) >> 4]);
            hexBuilder.append(Util.HEX_DIGITS[b & 0x0f]);
        }
        return hexBuilder.toString();
    }

    /**
     * Returns hex of the Blowfish-encrypted message bytes, or null on any exception; a repeated
     * message under the same key is served from the cache.
     */
    public static String encrypt(final String key, final String message) {
        try {
            boolean keyChanged = false;
            if ((null == cachedKey) || (!cachedKey.equals(key))) {
                keyChanged = true;
                cache.clear();
                cachedKey = key;
                keySpec = new SecretKeySpec(key.getBytes(), "Blowfish");
            }
            String result = cache.get(message);
            if ((false == keyChanged) && (null != result)) {
                return result;
            }
            // Re-initialised on every call because decrypt may have left the shared cipher in
            // decrypt mode.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            result = Util.toHex(cipher.doFinal(message.getBytes()));
            cache.put(message, result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses encrypt with the current key; results are not cached, and a key change here also
     * clears encrypt's cache.
     */
    public static String decrypt(final String key, final String hexedMessage) {
        try {
            final byte[] data = hexToBytes(hexedMessage);
            if ((null == cachedKey) || (!cachedKey.equals(key))) {
                cache.clear();
                cachedKey = key;
                keySpec = new SecretKeySpec(key.getBytes(), "Blowfish");
            }
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // Uses the default charset, as encrypt's message.getBytes() does.
            return new String(cipher.doFinal(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the text after the last '/', or after the last backslash if there is no '/'; e.g.
     * "dir/a.obb" gives "a.obb", and a path with neither separator is returned whole.
     */
    public static String getFileName(final String FullPath) {
            int pos = FullPath.lastIndexOf('/');
            if (pos < 0) {
                pos = FullPath.lastIndexOf('\\');
                if (pos < 0) pos = 0; else pos += 1;
            } else pos += 1;
            return FullPath.substring(pos, FullPath.length());
    }

}
