/*
 * Extracts an 11-digit number that starts with 1, skipping a leading +86 and every non-digit, and
 * returns null when fewer than 11 digits remain. For example, "+86 138-0000-0000" gives
 * 13800000000, and any extra trailing digits are cut off.
 */
package com.galnorix.schoolink.helper;

public class PhoneUtils {
    public static String mobileIt(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() < 11) {
            return null;
        }
        String ret = "";
        int i = 0;
        if (phoneNumber.startsWith("+86")) {
            i = 3;
        }

        for (; i < phoneNumber.length(); i++) {
            if (phoneNumber.charAt(i) >= '0' && phoneNumber.charAt(i) <= '9') {
                ret += phoneNumber.charAt(i);
            }
        }
        if (ret.length() < 11 || ret.charAt(0) != '1') {
            // check 是否以1开头，不是则返回
            return null;
        } else {
            if (ret.length() > 11) {
                ret = ret.substring(0, 11);
            }

            return ret;
        }
    }
}
