/*
 * Reads byte counters from /proc. Device totals come from the first mobile interface line in
 * /proc/self/net/dev whose receive count is non-zero. Per-app totals come from the TCP files under
 * /proc/uid_stat. Each public method catches and logs its own errors and returns 0, so callers
 * cannot tell a failed read from a zero count.
 */
package com.box.llgj.android.traffic;

import com.box.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrafficStatsReader {
    /**
     * Name prefixes are tried in this order within each line, but lines are scanned in file order,
     * so the first qualifying line in the file wins.
     */
    private static final String[] TRAFFIC_INTERFACES = {
        "rmnet_usb0",
        "rmnet0",
        "pdp0",
        "ppp0",
        "uwbr0",
        "wimax0",
        "vsnet0",
        "ccmni0",
        "usb0",
    };

    /**
     * Returns the whole file as text in the platform default charset, or null after logging if
     * reading fails.
     */
    private static String readStream(FileInputStream inStream) {
        String text = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            inStream.close();
            // 将字节数组数据转换成字符串
            text = baos.toString();
        } catch (Exception e) {
            Logger.logError("TrafficStats", e.getMessage(), e);
        }
        return text;
    }

    public static long getTotalRxBytes() {
        long result = 0L;
        try {
            File dev = new File("/proc/self/net/dev");
            String readed = readStream(new FileInputStream(dev));
            String str = findInterfaceLine(readed, TRAFFIC_INTERFACES);

            // The first number after the interface name's colon is the receive byte count in
            // /proc/net/dev; it may follow the colon with no space.
            Pattern p = Pattern.compile("\\d+");
            // With no qualifying line, str is empty, indexOf gives -1, substring(0) is empty and
            // nothing matches, so the result stays 0.
            Matcher matcher = p.matcher(str.substring(str.indexOf(':') + 1));
            if (matcher.find()) {
                result = Long.parseLong(matcher.group().trim());
            }
        } catch (Exception e) {
            Logger.logError("TrafficStats", e.getMessage(), e);
        }
        return result;
    }

    public static long getTotalTxBytes() {
        long result = 0L;
        try {
            File dev = new File("/proc/self/net/dev");
            String readed = readStream(new FileInputStream(dev));
            String str = findInterfaceLine(readed, TRAFFIC_INTERFACES);

            Pattern p = Pattern.compile("\\d+");
            Matcher matcher = p.matcher(str.substring(str.indexOf(':') + 1));
            // In a line like "rmnet0: 1000 20 0 0 0 0 0 0 3000 15 ...", the receive block has
            // eight fields, so index 8 is the sent byte count 3000.
            int idx = 0;
            // 取该行匹配到的第 9 个数字
            while (matcher.find()) {
                if (idx == 8) {
                    result = Long.parseLong(matcher.group().trim());
                    break;
                }
                idx ++;
            }
        } catch (Exception e) {
            Logger.logError("TrafficStats", e.getMessage(), e);
        }
        return result;
    }

    private static String findInterfaceLine(String readed, String[] interfaces) {
        String line = "";
        // A null text from readStream makes split throw, which the callers catch and turn into 0.
        String[] list = readed.split("\n");
        for (String str : list) {
            for (String iface : interfaces) {
                // startsWith is a prefix test, so any interface name beginning with a listed entry
                // also matches.
                if (str.trim().startsWith(iface) &&
                        hasNonZeroCounters(str.trim())) {
                    return str.trim();
                }
            }
        }
        return line;
    }

    /**
     * Only the first number after the colon, the receive bytes, is checked, so an interface that
     * has only sent data is skipped.
     */
    private static boolean hasNonZeroCounters(String str) {
        Pattern p = Pattern.compile("\\d+");
        Matcher matcher = p.matcher(str.substring(str.indexOf(':') + 1));
        if (matcher.find()) {
            return 0 != Long.parseLong(matcher.group().trim());
        }
        return false;
    }

    public static long getUidRxBytes(int uid) {
        long result = 0L;
        try {
            String path = "/proc/uid_stat/" + uid + "/tcp_rcv";
            File file = new File(path);
            // A missing uid directory gives 0; otherwise the file text is trimmed and parsed as
            // one number.
            if (file.exists())
                result = Long.parseLong(readStream(new FileInputStream(file)).trim());
        } catch (Exception e) {
            Logger.logError("TrafficStats", e.getMessage(), e);
        }
        return result;
    }

    public static long getUidTxBytes(int uid) {
        long result = 0L;
        try {
            // Same as getUidRxBytes, but for the tcp_snd counter.
            String path = "/proc/uid_stat/" + uid + "/tcp_snd";
            File file = new File(path);
            if (file.exists())
                result = Long.parseLong(readStream(new FileInputStream(file)).trim());
        } catch (Exception e) {
            Logger.logError("TrafficStats", e.getMessage(), e);
        }
        return result;
    }
}
