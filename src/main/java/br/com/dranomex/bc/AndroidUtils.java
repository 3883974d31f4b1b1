/*
 * Reports device storage and memory sizes. getMaxStorage and getMaxRam take a byte total, round it
 * up to a power of two with nextPowerOfTwo, then divide by 1024 until the value is under 1024 and
 * add a unit suffix. getMemory and getTotalMemory return unrounded totals, one from
 * ActivityManager and one from /proc/meminfo. Every method is static and shares no state.
 */
package br.com.dranomex.bc;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class AndroidUtils {

    public static String getMaxStorage() {
        // Measures the partition holding the data directory; its total size is block count times
        // block size.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long block = statFs.getBlockCountLong();
        float c = block * statFs.getBlockSizeLong();
        // Locale.US forces '.' as the decimal separator, which Float.parseFloat in nextPowerOfTwo
        // needs; a comma-decimal locale would make the parse fail.
        String str = String.format(Locale.US, "%.2f", c);
        float f=nextPowerOfTwo(str);

        // Example: 60,000,000,000 bytes rounds up to 2^36 = 68,719,476,736, and three divisions by
        // 1024 give 64.0, returned as "64.0GB". Values of 1024 GB or more stay in GB.
        if (f<1024) {
            return String.valueOf(f) + "B";
        } else {
            f=f / 1024f;
            if (f < 1024) {
                return String.valueOf(f) + "KB";
            }else{
                f=f / 1024f;
                if (f < 1024) {
                    return f + "MB";
                }else{
                    f=f / 1024f;
                    return String.valueOf(f) + "GB";
                }
            }
        }
    }

    // Rounds up to the next power of two
    private static float nextPowerOfTwo(String string) {
        float value=Float.parseFloat(string);
        float power=1;

        // Doubling from 1 gives the smallest power of two not below value; an exact power returns
        // itself, and any value up to 1 returns 1.
        while(power <value){
            power=power*2;
        }
        return power;
    }

    /**
     * Same rounding and scaling as getMaxStorage, but the suffixes are "B", "K", "M" and "G".
     */
    public static String getMaxRam(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // Example: 3,900,000,000 bytes lies between 2^31 and 2^32, so it rounds to 4,294,967,296
        // and returns "4.0G".
        float total = memoryInfo.totalMem;
        String str = String.format(Locale.US, "%.2f", total);

        float f = nextPowerOfTwo(str);

        if (f < 1024) {
            return String.valueOf(f) + "B";
        } else {
            f = f / 1024f;
            if (f < 1024) {
                return String.valueOf(f) + "K";
            } else {
                f = f / 1024f;
                if (f < 1024) {
                    return String.valueOf(f) + "M";
                } else {
                    f = f / 1024f;
                    return String.valueOf(f) + "G";
                }
            }
        }
    }

    /**
     * Returns total RAM in MiB without power-of-two rounding; 4,294,967,296 bytes gives 4096.0.
     */
    public static double getMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // Multiplying by 1.0 makes the division happen in double, so the fractional part is kept.
        return mi.totalMem * 1.0 / (1024 * 1024);//将获取的内存大小规格化
    }

    // Total memory in kB, as read from the first line of /proc/meminfo
    public static long getTotalMemory() {
        String path = "/proc/meminfo";// 系统内存信息文件
        String firstLine = null;
        BufferedReader reader = null;

        try {
            // Only the first line is read, so an 8-character buffer is enough.
            reader = new BufferedReader(new FileReader(path), 8);
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小
        } catch (IOException e) {
            // Read errors are printed and not rethrown; the finally block still closes the reader.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Takes the text between ':' and the first 'k'. Example: "MemTotal:  3912344 kB" gives
        // 3912344. If the read failed, firstLine is still null and this line throws
        // NullPointerException.
        return Integer.parseInt(firstLine.substring(firstLine.indexOf(':') + 1, firstLine.indexOf('k')).trim());
    }
}
