/*
 * Static helpers over the native PublicLibJNIService library and Android platform APIs. Serial and
 * version reads fill a 50-byte buffer through a native call and decode it as GBK, returning null
 * on any failure. LED helpers pass their arguments straight to native code and turn its status
 * into a boolean. getCellInfo reads the serving GSM cell from TelephonyManager into an SCell
 * holder. getCertNo picks a fixed string by Build.MODEL.
 */
package com.newland.pos.sdk.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.newland.pos.sdk.util.PublicLibJNIService;

public final class Device {
    /**
     * 获取SN
     */
    public static String getSN() {
        try {
            // The unused NUL tail of the 50 bytes is trimmed off.
            byte[] buf = new byte[50];
            // Only a return code of 0 means the buffer holds the serial. Any other code, or any
            // exception such as a failed GBK decode, gives null.
            int rc = PublicLibJNIService.jnigetSN(buf);
            if (rc == 0) {
                return new String(buf, "GBK").trim();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取K21硬件版本号
     *
     * @return 成功返回版本号，失败返回null
     */
    public String getK21hardInfoVersion() {
        try {
            byte[] buf = new byte[50];
            // Same steps as getSN, using the board-version native call. This method is an instance
            // method, so it needs a Device object.
            int rc = PublicLibJNIService.jnigetBOARDVER(buf);
            if (rc == 0) {
                return new String(buf, "GBK").trim();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取K21固件版本号
     *
     * @return 成功返回版本号，失败返回null
     */
    public static String getK21FirmVersion() {
        try {
            byte[] buf = new byte[50];
            // Same steps as getSN, reading the firmware version instead.
            int rc = PublicLibJNIService.jnigetBIOSVER(buf);
            if (rc == 0) {
                return new String(buf, "GBK").trim();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取底层版本号
     */
    public static String getPUBVersion_JNI() {
        // The native string is returned as it is, with no status check and no null mapping.
        return PublicLibJNIService.jnigetPUBJNIVER();
    }

    /**
     * 点亮
     *
     * @param color  颜色
     * @param lucent 透明度
     * @param type   类型(01=立即点亮；02=立即点亮加闪烁)
     * @param timer  闪烁间隔
     * @return boolean
     */
    public static boolean lightTurnOn(int color, int lucent, int type, int timer) {
        // Only a native result of 0 counts as success. lightTurnOff and lightBlink map their
        // native results the same way.
        if (PublicLibJNIService.jniledturnon(color, lucent, type, timer) == 0)
            return true;
        else
            return false;

    }

    /**
     * 关闭
     *
     * @param color  颜色
     * @param lucent 透明度
     * @param type   类型(01=立即关闭；02=立即关闭加闪烁)
     * @param timer  闪烁间隔
     * @return boolean
     */
    public static boolean lightTurnOff(int color, int lucent, int type, int timer) {

        if (PublicLibJNIService.jniledturnoff(color, lucent, type, timer) == 0)
            return true;
        else
            return false;

    }

    /**
     * 指示灯闪烁
     *
     * @param color  颜色
     * @param lucent 透明度
     * @param type   类型(01=立即点亮；02=立即点亮加闪烁)
     * @param timer  闪烁间隔
     * @return boolean
     */
    public static boolean lightBlink(int color, int lucent, int type, int timer) {

        if (PublicLibJNIService.jniledflick(color, lucent, type, timer) == 0)
            return true;
        else
            return false;

    }

    /**************************
     * 基站
     **************************/
    /**
     * 获取基站信息
     *
     * @return SCell
     * @throws Exception 获取基站信息失败
     */
    public static SCell getCellInfo(Context context) throws Exception {
        SCell cellInfo = new SCell();
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The cast assumes a GSM location. With no location available the method throws instead of
        // returning an SCell with zeros.
        GsmCellLocation location = (GsmCellLocation) mTelephonyManager.getCellLocation();
        if (location == null)
            throw new Exception("获取基站信息失败");
        String operator = mTelephonyManager.getNetworkOperator();
        // The operator string is split after three characters, so "12345" gives MCC 123 and MNC
        // 45. A string shorter than three characters makes substring throw.
        int mcc = Integer.parseInt(operator.substring(0, 3));
        int mnc = Integer.parseInt(operator.substring(3));
        int cellid = location.getCid();
        int lac = location.getLac();
        cellInfo.setMCC(mcc);
        cellInfo.setMNC(mnc);
        cellInfo.setLAC(lac);
        cellInfo.setCID(cellid);
        return cellInfo;
    }

    /**
     * Plain holder for one cell's identifiers, filled only by getCellInfo. Every field stays 0
     * until it is set.
     */
    public static class SCell {
        private int MCC;
        private int MNC;
        private int LAC;
        private int CID;

        public int getMCC() {
            return MCC;
        }

        public void setMCC(int MCC) {
            this.MCC = MCC;
        }

        public int getMNC() {
            return MNC;
        }

        public void setMNC(int MNC) {
            this.MNC = MNC;
        }

        public int getLAC() {
            return LAC;
        }

        public void setLAC(int LAC) {
            this.LAC = LAC;

        }

        public int getCID() {
            return CID;
        }

        public void setCID(int CID) {
            this.CID = CID;
        }
    }

    public static String getCertNo(){
        // Models not matched below get four spaces, so the result is never null.
        String certno = "    ";
        if ("wrigley".equals(Build.MODEL)) {
            certno = "3183";
        } else if ("N900".equals(Build.MODEL)) {
            certno = "3267";  //N900
        }
        return certno;
    }
}
