/*
 * Formats a byte count as a size string using 1024-based units from B up to GB.
 */
package cn.vellalix.ancient.util;

import java.text.DecimalFormat;

public class DecimalFormatUtil {
    public static String formatSize(long size) {
        StringBuffer bufferSize = new StringBuffer();
        // "###.0" prints one decimal place, so 1536 gives "1.5KB"; DecimalFormat rounds half-even
        // by default.
        DecimalFormat format = new DecimalFormat("###.0");
        // 1024 * 1024 * 1024 is 1073741824, which still fits in an int, so the threshold does not
        // overflow.
        if (size >= 1024 * 1024 * 1024) {
            double i = (size / (1024.0 * 1024.0 * 1024.0));
            bufferSize.append(format.format(i)).append("GB");
        } else if (size >= 1024 * 1024) {
            double i = (size / (1024.0 * 1024.0));
            bufferSize.append(format.format(i)).append("MB");
        } else if (size >= 1024) {
            double i = (size / (1024.0));
            bufferSize.append(format.format(i)).append("KB");
        } else if (size < 1024) {
            // Zero and negative sizes both give "0B".
            if (size <= 0) {
                bufferSize.append("0B");
            } else {
                bufferSize.append(size).append("B");
            }
        }
        return bufferSize.toString();
    }
}
