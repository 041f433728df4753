/*
 * Static helpers used around payment: turning a second count into Chinese minutes-and-seconds
 * text, asking PackageManager whether a package is installed, and building a signature string from
 * request parameters. The parameters are sorted by key, joined as key=value pairs, given the API
 * key last, and hashed by StringUtil.md5. The methods share no state, so they can be called in any
 * order.
 */
package com.ml.yx.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ml.yx.comm.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class PayUtil {
	/**
	 * A negative count is shown by its absolute value. For example, 125 gives min 2 and sec 5, so
	 * "2分5秒"; 120 gives "2分钟"; and 0 falls through to "0分钟".
	 */
	public static String getShowAmount(int totalSeconds){
		if(totalSeconds < 0)
			totalSeconds = -totalSeconds;
		int min = totalSeconds / 60;
		// Same as totalSeconds % 60, because 3600 is a multiple of 60.
		int sec = totalSeconds % 3600 % 60;
		StringBuffer sb = new StringBuffer();
		if(min>0){
			if(sec == 0){
				sb.append(min + "分钟");
			}else{
				sb.append(min + "分");
			}
		}
		if(sec > 0){
			sb.append(sec + "秒");
		}
		if(min == 0 && sec == 0){
			sb.append("0分钟");
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns true only when getPackageInfo finds the package; NameNotFoundException is mapped to
	 * false.
	 */
	public static boolean isAppInstalled(Context context, String packagename) {  
        PackageInfo packageInfo;  
        try {  
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);  
        } catch (PackageManager.NameNotFoundException e) {  
            packageInfo = null;  
        }  
        if (packageInfo == null) {  
            return false;  
        } else {  
            return true;  
        }  
    }
	
	/** 生成APP支付签名*/
	public static String genAppSign(HashMap<String, String> params, String apiKey) {
        // The keys are copied into a list so they can be sorted without changing the map.
        StringBuilder sb = new StringBuilder();
        List<String> keyList = new ArrayList<String>(params.keySet());
        /** 按key自然序排序 */
        Collections.sort(keyList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // A null key sorts first and is then skipped by the loop below.
                if (lhs == null)
                    return -1;
                if (rhs == null)
                    return 1;
                return lhs.compareTo(rhs);
            }
        });
        for (String key : keyList) {
            if (key != null) {
                sb.append(key);
                sb.append('=');
                // A null value appends the text "null". For example, {b=2, a=1} with key K gives
                // "a=1&b=2&key=K".
                sb.append(params.get(key));
                sb.append('&');
            }
        }
        sb.append("key=");
        sb.append(apiKey);

        String appSign = null;
        try {
            // Any exception from hashing is swallowed, so callers must handle a null result.
            appSign = StringUtil.md5(sb.toString());
        } catch (Exception e) {
            appSign = null;
        }

        return appSign;
        }
}
