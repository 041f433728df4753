/*
 * Plain JVM tests check PayUtil's duration text and app signature and TimeUtil's day, hour and
 * minute formatting.
 */
package com.ml.yx.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

public class PayUtilTimeUtilTest {

    @Test
    public void showAmountIsMinutesAndSecondsIgnoringSign() {
        // 125 s becomes 2 minutes 5 seconds, an exact 120 uses the minutes-only form, the sign is
        // dropped so -59 gives 59 seconds, and 3661 gives 61 minutes and 1 second with no hours.
        assertEquals("2分5秒", PayUtil.getShowAmount(125));
        assertEquals("2分钟", PayUtil.getShowAmount(120));
        assertEquals("59秒", PayUtil.getShowAmount(-59));
        assertEquals("0分钟", PayUtil.getShowAmount(0));
        assertEquals("61分1秒", PayUtil.getShowAmount(3661));
    }

    @Test
    public void appSignIsMd5OfSortedPairsAndKey() throws Exception {
        // The expected input sorts keys as appid, noncestr, timestamp, writes the null value as
        // "null" and appends "&key=K"; the digest is lowercase hex padded to 32 characters by
        // %032x.
        HashMap<String, String> params = new HashMap<>();
        params.put("timestamp", "1");
        params.put("appid", "wx");
        params.put("noncestr", null);
        byte[] digest = MessageDigest.getInstance("MD5").digest("appid=wx&noncestr=null&timestamp=1&key=K".getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, digest)), PayUtil.genAppSign(params, "K"));
    }

    @Test
    public void timesShowWholeDaysHoursAndMinutes() {
        // formatTime takes milliseconds: 90061000 is 1 day, 1 hour, 1 minute and 1 second, shown
        // without seconds, and anything under a minute gives "". formatTimes takes seconds: 3700
        // drops its 40 seconds, and 86460 omits the zero hours.
        assertEquals("1天1小时1分", TimeUtil.formatTime(90061000L));
        assertEquals("", TimeUtil.formatTime(59999L));
        assertEquals("2小时", TimeUtil.formatTime(7200000L));
        assertEquals("1小时1分", TimeUtil.formatTimes(3700L));
        assertEquals("1天1分", TimeUtil.formatTimes(86460L));
    }
}
