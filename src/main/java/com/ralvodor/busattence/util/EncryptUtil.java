/*
 * Builds a request signature. createEncryptBean stamps the current time in milliseconds and a
 * random number. buildToken appends both to the machine token, drops the characters at index 1 and
 * at every odd prime index, and returns the 32-character lowercase MD5 hex digest of what remains.
 * The same three inputs always give the same digest.
 */
package com.ralvodor.busattence.util;

import com.ralvodor.busattence.bean.EncryptBean;

import java.util.Date;

public class EncryptUtil {
    public static EncryptBean createEncryptBean(String machineToken){
        EncryptBean bean = new EncryptBean();
        bean.timeStamp = String.valueOf(new Date().getTime());
        // The text form of a double in [0, 1), so its length varies from call to call.
        bean.random = String.valueOf(Math.random());
        bean.encryptToken = buildToken(machineToken,bean.timeStamp,bean.random);
        return bean;
    }

    /**
     * 拼接token、时间戳和随机数，去掉isPrime下标的字符后做摘要
     */
    public static String buildToken(String machineToken, String timeStamp, String randomStr) {
        StringBuilder sb = new StringBuilder();
        String token  = machineToken+timeStamp+randomStr;
        // For example, with "abcdefgh" the characters at indexes 1, 3, 5 and 7 are dropped,
        // leaving "aceg". Index 2 is kept because no even index is removed.
        for (int i = 0, len = token.length(); i < len; i++) {
            if(!isPrime(i)){
                sb.append(token.charAt(i));
            }
        }

        return org.apache.commons.codec.digest.DigestUtils.md5Hex(sb.toString());
    }

    /**
     * 判断是否是奇质数（1也返回true）
     */
    private static boolean isPrime(int targetIdx) {
        // Any even number returns false, including 0 and 2. An odd number returns true unless an
        // odd divisor from 3 up to its square root divides it, so 1, 3, 5 and 7 are true and 9 is
        // false.
        if (targetIdx % 2 != 0) {
            int limit = (int) Math.sqrt(targetIdx);
            for (int i = 3; i <= limit; i += 2) {
                if (targetIdx % i == 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
