package com.talvidex.lenwave.device;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns the signed-in user name into the 6-byte user id that the device stores: the first six
 * bytes of the MD5 of the UTF-8 name (six zero bytes for no name).
 */
public class UserProfileEncoder {
    private static final int LENGTH = 6;

    public static byte[] encode(String username) {
        byte[] id = new byte[LENGTH];
        if (username == null || username.length() == 0) {
            return id;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(username.getBytes(Charset.forName("UTF-8")));
            System.arraycopy(digest, 0, id, 0, LENGTH);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return id;
    }
}
