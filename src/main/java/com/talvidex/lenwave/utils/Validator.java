/*
 * Static checks for empty strings, phone numbers, digit codes and bounded integers, plus helpers
 * that read an asset as text and parse yyyy-MM-dd dates. Each check returns false on null or empty
 * input rather than throwing.
 */
package com.talvidex.lenwave.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

public class Validator {

    /**
     * Only null and zero length count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    // Phone number patterns keyed by country calling code
    private static HashMap<String, String> patternsByCountry = new HashMap<String, String>();
    static {
        // Only calling code 86 has its own pattern; any other code uses the digits-only fallback
        // below.
        patternsByCountry.put("86", "^(((13[0-9])|(15([0-9]))|((17([0-9])))|((19([0-9])))|(18[0-9]))\\d{8})|(0\\d{2}-\\d{8})|(0\\d{3}-\\d{7})$");
    }

    public static boolean matchesCountryPattern(String countryCode, String phone) {
        if (isEmpty(phone))
            return false;

        if (isEmpty(countryCode))
            return false;

        String patternStr;
        if (patternsByCountry.containsKey(countryCode)) {
            patternStr = patternsByCountry.get(countryCode);
        } else {
            patternStr = "^[0-9]*$";
        }

        // matches() requires the whole phone string to fit the pattern, not just a prefix of it.
        Matcher matcher = Pattern.compile(patternStr).matcher(phone);
        return matcher.matches();
    }

    public static boolean isNumericCode(String code) {
        if (isEmpty(code))
            return false;

        // A code needs at least four characters, all of them digits: 0042 passes, while 123 and
        // 12a4 fail.
        if (code.length() < 4)
            return false;

        String patternStr = "^[0-9]*$";
        Matcher matcher = Pattern.compile(patternStr).matcher(code);
        return matcher.matches();
    }

    public static boolean isIntInRange(String intStr, int min, int max) {
        if (isEmpty(intStr))
            return false;

        // Digits only, so a minus sign is rejected and negative values never reach the range
        // check.
        String numPatternStr = "^[0-9]*$";
        Matcher matcher = Pattern.compile(numPatternStr).matcher(intStr);
        if (!matcher.matches())
            return false;

        // A digit string beyond int range, such as 99999999999, makes Integer.valueOf throw
        // NumberFormatException.
        int value = Integer.valueOf(intStr);
        return value >= min && value <= max;
    }

    /**
     * Only the first element of the optional encoding varargs is used, and the default is UTF-8.
     * On any failure, the empty initial result is returned.
     */
    public static String readAssetText(Context context, String filename, String... encoding) {
        String encodingStr = "UTF-8";
        if (encoding != null && encoding.length != 0) {
            encodingStr = encoding[0];
        }
        String result = "";
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(filename);
            // The buffer is sized by available() and filled with a single read call.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            result = EncodingUtils.getString(buffer, encodingStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static Date parseDate(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        // Null, empty and unparseable input all give null.
        if (str != null && !str.equals("")) {
            try {
                date = sdf.parse(str);
            } catch (ParseException e) {

            }
        }
        return date;
    }
}
