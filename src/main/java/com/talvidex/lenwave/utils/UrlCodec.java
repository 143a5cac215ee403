/*
 * URL-encodes text as UTF-8 form data, so spaces become +, and returns the input unchanged if the
 * encoding is unsupported.
 */
package com.talvidex.lenwave.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlCodec {

    public static String encode(String original) {
        try {
            return URLEncoder.encode(original, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return original;
    }
}
