/*
 * Maps a numeric info code, plus an optional unit name for codes not listed, to a text value about
 * the terminal. Some codes return fixed strings at once, one asks the device info service for the
 * ROM version, three share a version-and-date string, and the rest pick a parameter name that is
 * read through mBasicOptV2.getSysParam. A RemoteException is logged and the value set so far is
 * returned, an empty string by default.
 */
package br.com.talrezo.sunmi.ppcomp;

import android.icu.text.SimpleDateFormat;
import android.os.RemoteException;

import java.util.Date;
import java.util.Locale;

import sunmi.paylib.SunmiPayKernel;

public class SysInfo {

    public static final boolean debug = false;
    /**
     * Named constants used as case labels in the same switch as the literal codes.
     */
    private static final int ABECS_PP_DPCTLSVER = 32789;
    private static final int ABECS_PP_PUREVER = 32790;

    public static String getInfo(int code, String unit) {

        String codeStr;
        String codeValue = "";

        // Cases that set codeStr break out to the parameter read below; the others return
        // directly.
        switch (code) {
            case 32769:
                codeStr = "SN";
                break;
            case 32770:
                codeStr = "PN";
                break;
            case 32771:
                codeStr = "DeviceModel";
                break;
            case 32772:
                codeValue = "SUNMI";
                return codeValue;
            case 32773:
                codeValue = "1200000000";
                return codeValue;
            case 32775:
                codeValue = "2.02";
                return codeValue;

            case 32774:
                try {
                    // On RemoteException codeValue stays empty and that empty string is returned.
                    codeValue = SunmiPayKernel.getInstance().
                            mIDeviceInfo.getROMVersion();
                    SYSLog.show("</getInfo - info = [%d] - [getROMVersion] - Value = [%s]>", code,
                            codeValue);
                } catch (RemoteException e) {
                    SYSLog.show("</getInfo - info = [%d] - [getROMVersion] - Exception>", code);
                    e.printStackTrace();
                }
                return codeValue;

            case 32776:
            case 32777:
            case 32778:
                // The fixed version string, a space, then the yyMMdd form of a fixed instant, so
                // every call gives the same text; Locale.US keeps the digits ASCII.
                codeValue = String.format("%3s %s", "1.42",
                        new SimpleDateFormat("yyMMdd", Locale.US).format(new Date(1665748358597L)));
                return codeValue;

            case 32784:
                codeStr = "EMVVersion";
                break;
            case 32785:
                codeStr = "EntryVersion";
                break;
            case 32786:
                codeStr = "PaypassVersion";
                break;
            case 32787:
                codeStr = "PaywaveVersion";
                break;
            case 32788:
                codeStr = "AEVersion";
                break;

            case ABECS_PP_DPCTLSVER:
                codeStr = "DPASVersion";
                break;

            case ABECS_PP_PUREVER:
                codeStr = "PUREVersion";
                break;

            default:
                // For an unlisted code only the unit "JCB_VER" selects a parameter; null, empty or
                // any other unit leaves codeStr empty and the method returns "".
                if (unit != null && !unit.isEmpty()) {
                    switch (unit) {
                        case "JCB_VER":
                            codeStr = "JCBVersion";
                            break;
                        default:
                            codeStr = "";
                            break;
                    }
                } else
                    codeStr = "";
        }

        try {
            // An empty name skips the service call, leaving codeValue as set above.
            if (!codeStr.isEmpty())
                codeValue = SunmiPayKernel.getInstance().
                        mBasicOptV2.getSysParam(codeStr);

            // The default is used only in the log line.
            if (unit == null) {
                unit = "NONE";
            }

            SYSLog.show("</getInfo - info = [%d] - Prop = [%s] - Value = [%s]>",
                    code, unit, codeValue);
        } catch (RemoteException e) {
            SYSLog.show("</getInfo - info = [%d] - Prop = [%s] - Exception>", code, unit);
            e.printStackTrace();
        }
        return codeValue;
    }

    private static class SYSLog {

        private static String logTag = "SYSINFO-JAVA";

        private static StringBuilder logLevel = new StringBuilder();

        protected static void show(String fmt, Object... args) {
        }

        protected static void showHex(String tag, byte[] bytes, int size) {
        }

        /**
         * '+' adds one tab to the indent and '-' removes one.
         */
        static void setLevel(char plusMinus) {
            if (plusMinus == '+') {
                logLevel.append('\t');
            }

            if (plusMinus == '-') {
                logLevel.deleteCharAt(0);
            }
        }

        /**
         * Same two-digit uppercase hex encoding as in the other helpers, e.g. {0x05} gives "05".
         */
        private static String bytes2HexStr(byte[] b) {
            StringBuilder ret = new StringBuilder();
            String s;
            for (byte aB : b) {
                s = Integer.toHexString(aB & 0xFF);
                if (s.length() == 1) {
                    ret.append("0");
                }
                ret.append(s);
            }
            return ret.toString().toUpperCase();
        }
    }
}
