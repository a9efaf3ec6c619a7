/*
 * Produces random strings over 62 letters and digits, drawing each character independently from a
 * SecureRandom; the char buffer sized at construction is refilled on every call and copied into a
 * new String.
 */
package br.com.belvizo.balboa.support;

import java.security.SecureRandom;

/**
 * Random alphanumeric strings of a fixed length.
 */
public class ZURandomString {

    private static final String SYMBOLS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final SecureRandom mRandom = new SecureRandom();
    private final char[] mBuffer;

    public ZURandomString(int length) {
        mBuffer = new char[length];
    }

    public String nextString() {
        for (int i = 0; i < mBuffer.length; i++) {
            // nextInt(62) gives an index from 0 to 61, so every symbol is equally likely.
            mBuffer[i] = SYMBOLS.charAt(mRandom.nextInt(SYMBOLS.length()));
        }
        return new String(mBuffer);
    }
}
