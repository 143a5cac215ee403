package com.talvidex.lenwave.core.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of the UTF-8 text as upper-case hex (32 digits): used for device identities, wallet
 * passwords and, lower-cased by the caller, wallet signs.
 */
public class IdentityEncoder {

    public static String encode(String text) {
        try {
            return HexFormatter.toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
