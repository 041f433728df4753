package com.ml.yx.comm;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EnCodeUtils {

    /**
     * The HMAC (algorithm, for example HmacSHA256) of data under key, as lower-case hex; null if
     * the algorithm is unknown.
     */
    public static String getSignature(String algorithm, String data, String key) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), algorithm));
            byte[] sign = mac.doFinal(data.getBytes("UTF-8"));
            return String.format("%0" + sign.length * 2 + "x", new BigInteger(1, sign));
        } catch (Exception e) {
            BBLog.e("EnCodeUtils", e.toString());
            return null;
        }
    }
}
