/*
 * Small string helpers built on BigDecimal and a precompiled regular expression.
 */
package com.box.util;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * The lookarounds reject digits on either side, so "1234567" gives no match, while "code
     * 123456." gives 123456.
     */
    private static final Pattern SIX_DIGITS = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /** 去掉小数末尾的 0, 如 "12.0" -> "12", "12.50" -> "12.5" */
    public static String stripTrailingZeros(String number) {
        // Input that is not a decimal number makes the BigDecimal constructor throw.
        return new BigDecimal(number).stripTrailingZeros().toPlainString();
    }

    /** 短信中第一个恰好六位的数字(验证码), 没有时为空串 */
    public static String extractCode(String sms) {
        Matcher m = SIX_DIGITS.matcher(sms == null ? "" : sms);
        return m.find() ? m.group() : "";
    }
}
