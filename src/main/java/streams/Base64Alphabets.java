/*
 * Builds the standard Base64 alphabet once at class load and keeps it as a 64-byte array indexed
 * by six-bit value.
 */
package streams;

import okio.ByteString;

public abstract class Base64Alphabets {

    public static final byte[] BASE64;

    static {
        ByteString byteString = ByteString.EMPTY;
        BASE64 = ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").toByteArray();
        // URL-safe alphabet; the result is not kept
        ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
