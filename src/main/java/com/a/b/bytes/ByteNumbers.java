/*
 * Converts between byte arrays and Java values, treating each byte as one single-byte character.
 * parseInt reads a signed integer from the range [beginIndex, endIndex) in the given radix. It
 * sums digits as a negative number so that Integer.MIN_VALUE can be parsed. bytesToString builds
 * one of its error messages. stringToBytes keeps only the low 8 bits of each char.
 */
package com.a.b.bytes;

/**
 * 字节数。
 */
public class ByteNumbers {

    /**
     * 主要用于字节到整型的转换，参照 Integer.parseInt(String s, int radix)。
     * 
     * @param bytes byte数据
     * @param beginIndex 开始索引
     * @param endIndex 结束索引
     * @param radix 基数
     * @return 整型
     * @throws NumberFormatException 若转换失败，将抛出该异常
     */
    public static int parseInt(byte[] bytes, int beginIndex, int endIndex, int radix) throws NumberFormatException {
        if (bytes == null)
            throw new NumberFormatException("null");

        // An empty or reversed range is rejected before bytes[beginIndex] is read, so a
        // zero-length range never indexes the array.
        if (endIndex <= beginIndex)
            throw new NumberFormatException("illegal number");

        int result = 0;
        boolean negative = false;
        // limit is the most negative total allowed: -2147483647 for a positive number, and
        // Integer.MIN_VALUE once a leading '-' is seen.
        int limit = -Integer.MAX_VALUE;
        int multmin;
        int digit;
        int offset = beginIndex;

        if (bytes[beginIndex] == '-') {
            negative = true;
            limit = Integer.MIN_VALUE;
            offset = beginIndex + 1;
        }

        // multmin is the smallest value result may hold before one more multiply by radix would
        // pass limit; for radix 10 and a positive number it is -214748364.
        multmin = limit / radix;
        if (offset < endIndex) {
            // The first digit seeds result without a multiply. A leading '+' gives digit -1 here
            // and is rejected. For input "-" alone this block is skipped.
            digit = Character.digit((char) bytes[offset++], radix);
            if (digit < 0)
                throw new NumberFormatException("illegal number: " + bytesToString(bytes, beginIndex, endIndex));
            else
                result = -digit;
        }

        while (offset < endIndex) {
            digit = Character.digit((char) bytes[offset++], radix);
            if (digit < 0) throw new NumberFormatException("illegal number");
            if (result < multmin) throw new NumberFormatException("illegal number");
            result *= radix;
            // This checks that result - digit stays at or above limit. For "2147483648":
            // -2147483640 < -2147483647 + 8, so it throws. With "-" the limit is MIN_VALUE and
            // -2147483648 is accepted.
            if (result < limit + digit) throw new NumberFormatException("illegal number");
            result -= digit;
        }

        if (negative) {
            // offset past beginIndex + 1 means at least one digit followed the minus sign.
            if (offset > beginIndex + 1) {
                return result;
            }
            else {
                /* Only got "-" */throw new NumberFormatException("illegal number");
            }
        }
        else {
            return -result;
        }
    }

    /**
     * byte数据转成字符串。注意：此为单字节char的转换，无法转换双字节。
     */
    public static String bytesToString(byte[] bytes, int start, int end) {
        char[] dest = new char[end - start];

        for (int i = 0; i < dest.length; ++i) {
            // Masking with 0x00FF makes negative bytes chars U+0080 to U+00FF instead of
            // sign-extended values.
            dest[i] = (char) (0x00FF & bytes[start]);
            ++start;
        }

        return new String(dest);
    }

    /**
     * 字符串转成byte数据。注意：此为单字节char的转换，无法转换双字节。
     */
    public static byte[] stringToBytes(String source) {
        char[] chars = source.toCharArray();
        int size = chars.length;
        byte[] dest = new byte[size];

        for (int i = 0; i < size; i++) {
            // The cast drops each char's high byte, so any char above U+00FF loses data.
            dest[i] = (byte) chars[i];
        }

        return dest;
    }

}
