package net.sqlcipher.database;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for SQLCipher's SQLiteDatabase (see SupportFactory): only the passphrase conversion
 * that the app calls.
 */
public class SQLiteDatabase {
    private SQLiteDatabase() {
    }

    /** The passphrase as UTF-8 bytes, as SQLCipher takes it. */
    public static byte[] getBytes(char[] data) {
        if (data == null || data.length == 0) return new byte[0];
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(data));
        return Arrays.copyOf(buffer.array(), buffer.limit());
    }
}
