/*
 * Hashes the UTF-8 bytes of str with MD5 and returns the 16-byte digest as a String.
 */
package com.fenmetec.utilities;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way hash of a password: MD5 as lower-case hex.
 */
public class Encryption {

    public static String crypt(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // %032x restores leading zeros that BigInteger drops. A digest starting with byte 0x0a
            // would otherwise print 31 digits, not 32.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
