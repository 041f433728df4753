package com.ml.yx.comm;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StringUtil {

    /**
     * Two decimals, for example 0.1 gives "0.10".
     */
    public static String convertDecimalFormatNumber(double number) {
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }

    /**
     * The MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
