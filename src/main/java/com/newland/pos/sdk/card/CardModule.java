/*
 * Reads a payment card through a blocking native reader call on a background thread and reports
 * the outcome through CardListener callbacks. For a swiped card it turns the raw track buffers
 * into track strings, a PAN and an IC-card flag on the shared CardBean. startCheckCard launches
 * cardRead, which maps the bean's input-mode bits to reader flags and waits in jnireadcard. It
 * then closes the magnetic reader and branches on the return code, and several failure paths call
 * startCheckCard again. Encryption mode, the track-encryption flag and the main key index are
 * static, so all instances share them.
 */
package com.newland.pos.sdk.card;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.newland.intelligent.jni.JniCmdInterface;
import com.newland.ndk.NdkApiManager;
import com.newland.pos.sdk.bean.CardBean;
import com.newland.pos.sdk.interfaces.CardListener;
import com.newland.pos.sdk.security.SecurityModule;
import com.newland.pos.sdk.util.LoggerUtils;
import com.newland.pos.sdk.util.PublicLibJNIService;
import com.newland.pos.sdk.util.StringUtils;

public class CardModule {
    /**
     * Static settings shared by every instance and read by encryptTrackData; each constructor call
     * resets them to DES3, no track encryption and key index 1.
     */
    private static int TMkIndex = 1;
    private static String encryptMode = "1";
    private static String is_encrypt_track = "0";
    /**
     * Flags are kept as the strings "0" and "1" and compared with equals, so any other value
     * counts as neither.
     */
    private static final String DES = "0";
    private static final String DES3 = "1";
    private static final String YES = "1";
    private static final String NO = "0";
    public static CardModule instance;
    /**
     * Bit values combined in the bean's input mode; cardRead translates SWIPE, ICCARD and RFCARD
     * into reader flags, and HAND_INPUT has no counterpart there.
     */
    public static final int INPUT_NO = 0;
    public static final int HAND_INPUT = 1;// 手工输入
    public static final int SWIPE = 2;// 刷卡
    public static final int ICCARD = 4;// IC卡
    public static final int RFCARD = 8;// 非接触卡

    private CardBean bean;

    private Handler handler;
    /**
     * Chooses between onCardComfrim and onCardSucess once a swiped card passes the IC check.
     */
    private boolean isCardNoComfrim;

    private Thread swipeCardThread = null;

    private CardListener cardListener;
    /**
     * Compared with YES, so only "1" makes the handler show a toast on timeout.
     */
    private String is_timeout_toast = "1";

    /**
     * Messages handed to cardListener.ToastShow for the matching outcomes.
     */
    private String str_card_read_timeout = "读卡超时！";
    private String str_card_swper_error_retry = "刷卡错误，请重刷！";
    private String str_card_read_cancel = "取消读卡！";
    private String str_card_read_cardno_not_allow = "卡号不合法，不允许交易";
    private String str_card_read_fail_retry = "读卡失败，请重试！";
    private String str_card_read_pls_instert_ic = "本卡为IC卡，请插入IC卡";
    private String str_card_read_error_pos_ic_not_allow = "本卡为IC卡，但终端不支持IC卡交易";
    private String str_card_read_track2_no_allow = "二磁数据不合法,不允许交易";
    private String str_card_read_ic_err = "上电失败,请重试";

    /**
     * With a null bean the field stays unset, and cardRead dereferences it, so a bean must be
     * supplied here or through setBean before startCheckCard.
     */
    public CardModule(CardBean bean, CardListener listener) {
        LoggerUtils.d("111 CardModule->0");
        LoggerUtils.d("111 CardModule->1");
        if (bean != null) {
            this.bean = bean;
            LoggerUtils.d("111 CardModule->2");
            isCardNoComfrim = this.bean.getIsComfrim();// 是否显示卡号确认框
            LoggerUtils.d("111 CardModule->3");
        }

        LoggerUtils.d("111 CardModule->4");
        // Runs on every construction and overwrites static values that an earlier caller set
        // through the static setters.
        setEncryptMode(DES3);
        setIs_encrypt_track(NO);
        setTMkIndex(1);
        LoggerUtils.d("111 CardModule->5");
        // A null listener leaves cardListener unset, and every outcome path in cardRead calls it.
        if (listener != null) {
            cardListener = listener;
        }
    }

    /**
     * 检查卡片状态
     * @return 卡片状态为0时返回1,否则返回0
     */
    public int checkCardIsExist() {
        LoggerUtils.e("111 checkCardIsExist");
        // The mapping is inverted: a native status of 0 yields 1 and any other status yields 0.
        if (PublicLibJNIService.jnigetcardstatus() == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    public void setBean(CardBean bean) {
        this.bean = bean;
        // A null bean clears the confirmation flag instead of throwing.
        isCardNoComfrim = bean != null && bean.getIsComfrim();// 是否显示卡号确认框
    }

    public void initData() {
        LoggerUtils.d("222 CardModule->0");
        LoggerUtils.d("222 CardModule->1");

    }

    public void cancelCheckCard() {
        // Stops the pending native read first, so the reader thread blocked in jnireadcard can
        // return, and then closes the magnetic reader.
        PublicLibJNIService.jnistopreadcard();
        closeMag();
    }

    /**
     * Returns false only when NDK_MagClose reports -5; every other code counts as closed.
     */
    protected boolean closeMag() {
        new JniCmdInterface().jniMposLibCmdCancel(1);

        int ret2 = NdkApiManager.getNdkApiManager().getMagCard().NDK_MagClose();

        Log.e("Printer", "[closeMag] ret2=" + ret2);

        return ret2 != -5;
    }

    private void cardRead() {
        // Example: an input mode of 6 (SWIPE | ICCARD) gives 0x01 | 0x04 = 0x05 for the reader.
        int cardReadType = 0;
        int inputMode = bean.getInputMode();
        if ((inputMode & SWIPE) == SWIPE) {
            cardReadType |= ReadCardType.CARD_STRIPE;
        }

        if ((inputMode & ICCARD) == ICCARD) {
            cardReadType |= ReadCardType.CARD_INSERTIC;
        }

        if ((inputMode & RFCARD) == RFCARD) {
            cardReadType |= ReadCardType.CARD_RFCARD;
        }

        // Each track comes back as a NUL-terminated byte buffer of up to 500 bytes; resultType
        // receives the single ReadCardType bit that was used.
        byte[] resultTk1 = new byte[500];
        byte[] resultTk2 = new byte[500];
        byte[] resultTk3 = new byte[500];
        int[] resultType = new int[1];

        LoggerUtils.d("111 start jnireadcard");

        // A null contactless mark is passed to the reader as 0.
        Integer clssMark = bean.getClssMark();
        if (clssMark == null) {
            clssMark = 0;
        }
        LoggerUtils.d("111 clssMark:" + clssMark);
        int ret = PublicLibJNIService.jnireadcard(cardReadType, bean.getTimeOut(),
                clssMark, resultTk1, resultTk2, resultTk3, resultType);
        LoggerUtils.d("111 readcard ret:" + ret);

        // The magnetic reader is closed after every read, whatever the return code.
        NdkApiManager.getNdkApiManager().getMagCard().NDK_MagClose();

        switch (ret) {
            case 0:
                // Only the three card types below produce a callback; any other type leaves this
                // switch without calling the listener.
                switch (resultType[0]) {
                    case ReadCardType.CARD_STRIPE:
                        int position = 0;
                        String pan = null;
                        bean.setTrueInput(SWIPE);
                        LoggerUtils.d("刷卡操作！");
                        // Track 1 is taken up to the first NUL byte; if the buffer has no NUL, all
                        // 500 bytes are used.
                        for (position = 0; position < 500; position++) {
                            if (resultTk1[position] == 0) {
                                break;
                            }
                        }
                        if (position != 0) {
                            bean.setTk1(new String(resultTk1, 0, position).trim());
                        } else {
                            bean.setTk1("");
                        }

                        // Track 2 may hold only digits and '='. Any other nonzero byte before the
                        // terminating NUL shows a retry toast and restarts the read. Example:
                        // "1234=5678" followed by NUL leaves position at 9.
                        for (position = 0; position < 500; position++) {
                            if ((resultTk2[position] >= '0' && resultTk2[position] <= '9')
                                    || resultTk2[position] == '=') {
                                continue;
                            }
                            if (resultTk2[position] == 0) {
                                break;
                            } else {
                                LoggerUtils.d("111 二磁道数据非法, 此时len=" + position);
                                cardListener.ToastShow(str_card_read_fail_retry);
                                startCheckCard();
                                return;
                            }
                        }

                        LoggerUtils.d("111 TK2 Len:" + position);
                        // A track 2 longer than 37 characters is rejected with onCardBack instead
                        // of a retry.
                        if (position > 37) {
                            cardListener.ToastShow(str_card_read_track2_no_allow);
                            cardListener.onCardBack();
                            return;
                        }
                        if (position != 0) {
                            bean.setTk2(new String(resultTk2, 0, position));
                            LoggerUtils.d("999 TK2 len [" + bean.getTk2().length() + "]");
                            // 根据服务码首位判断是否为IC卡
                            if (bean.getTk2().contains("=")) {
                                // Searches the first 37 bytes for '='. The service code starts 5
                                // bytes after it, past the four expiry digits. Example: with '='
                                // at index 16, the code is bytes 21 to 23, read only when tk2Len
                                // exceeds 23.
                                int tk2Len = position;
                                for (position = 0; position < 37; position++) {
                                    if (resultTk2[position] == '=') {
                                        break;
                                    }
                                }
                                if (position + 7 < tk2Len) {
                                    String serviceCode = new String(resultTk2, position + 5, 3);
                                    bean.setIsIcCard(isIcCard(serviceCode));
                                }
                            }
                            // Encryption runs after the service code and the PAN are read, and the
                            // code is taken from the raw buffer, not from the stored string.
                            pan = findPan(bean);
                            // encryptTrackData returns null for tracks too short to encrypt, and
                            // TK2 then becomes null.
                            bean.setTk2(encryptTrackData(bean.getTk2()));
                            LoggerUtils.d("999 Encrypt TK2 done");
                        } else {
                            bean.setTk2("");
                        }

                        // TK3
                        for (position = 0; position < 500; position++) {
                            if ((resultTk3[position] >= '0' && resultTk3[position] <= '9')
                                    || resultTk3[position] == '=') {
                                continue;
                            }
                            if (resultTk3[position] == 0) {
                                break;
                            } else {
                                LoggerUtils.d("111 TK3 Illicit len=" + position);
                                cardListener.ToastShow(str_card_read_fail_retry);
                                startCheckCard();
                                return;
                            }
                        }

                        if (position != 0) {
                            bean.setTk3(new String(resultTk3, 0, position));
                            LoggerUtils.d("999 TK3 Data len [" + bean.getTk3().length() + "]");

                            // A track 3 made of 22 '8' characters is cleared and not encrypted.
                            if ("8888888888888888888888".equals(bean.getTk3())) {
                                LoggerUtils.d("999 三磁22个8，将三磁置空....");
                                bean.setTk3("");
                            } else {
                                bean.setTk3(encryptTrackData(bean.getTk3()));
                                LoggerUtils.d("999 Encrypt TK3 done");
                            }
                        } else {
                            bean.setTk3("");
                        }

                        // 三道数据解析为空,读卡失败
                        if (StringUtils.isNullOrEmpty(bean.getTk1())
                                && StringUtils.isNullOrEmpty(bean.getTk2())
                                && StringUtils.isNullOrEmpty(bean.getTk3())) {
                            LoggerUtils.d("No track found!");
                            cardListener.onCardFail();
                            return;
                        }

                        bean.setTrueInput(SWIPE);
                        // The PAN comes from TK2 in clear; without TK2 findPan reads the stored tracks.
                        bean.setPan(pan != null ? pan : findPan(bean));
                        // dealCardIsICCard makes the final callback for a swiped card.
                        dealCardIsICCard(bean);
                        break;
                    // Inserted and contactless cards report success straight away; no track data
                    // is parsed for them.
                    case ReadCardType.CARD_INSERTIC:
                        bean.setTrueInput(ICCARD);
                        cardListener.onCardSucess();
                        break;
                    case ReadCardType.CARD_RFCARD:
                        bean.setTrueInput(RFCARD);
                        cardListener.onCardSucess();
                        break;
                }
                break;
            // Reader return codes: -1 fails, -2 backs out, -3 times out, -4 reports an IC power-up
            // failure, and any other negative code retries.
            case -1:
                bean.setTrueInput(SWIPE);
                cardListener.onCardFail();
                break;
            case -2:
                cardListener.onCardBack();
                break;
            case -3:
                cardListener.ToastShow(str_card_read_timeout);
                cardListener.onCardTimeOut();
                break;
            case -4:
                cardListener.ToastShow(str_card_read_ic_err);
                cardListener.onCardBack();
                break;
            // The retry starts a new reader thread, so repeated failures keep reading until a code
            // other than the retry case comes back.
            default:
                cardListener.ToastShow(str_card_read_fail_retry);
                startCheckCard();
                break;
        }
    }


    /**
     * 判断磁道数据长度是否为16、18或26位
     */
    private boolean isTicket(String message, int num) {

        // The num argument is ignored; only the length of message is checked.
        if (message.length() == 18 || message.length() == 26 || message.length() == 16) {
            return true;
        } else {
            return false;
        }
    }

    public void startCheckCard() {
        // Dropping the old reference does not stop an earlier thread that may still be reading.
        if (swipeCardThread != null) {
            swipeCardThread = null;
        }
        swipeCardThread = new Thread() {
            public void run() {
                try {
                    // Any exception thrown in cardRead, including a null bean or listener, is
                    // reported as onCardFail.
                    cardRead();
                } catch (Exception e) {
                    e.printStackTrace();
                    cardListener.onCardFail();
                }
            }
        };
        swipeCardThread.setPriority(Thread.MIN_PRIORITY);
        swipeCardThread.start();

    }

    private Handler getCardReadHandler() {
        LoggerUtils.d("111 CardModule->2.1");
        // The no-argument Handler binds to the Looper of the thread that calls this method, so
        // handleMessage runs on that thread.
        return new Handler() {
            public void handleMessage(Message msg) {
                LoggerUtils.d("111 msg:" + msg.what);
                switch (msg.what) {
                    case MSG.CARD_READ_TIMEOUT:
                        LoggerUtils.d("111 CardModule->2 CARD_READ_TIMEOUT");
                        // Unlike the other cases, the timeout toast depends on the
                        // is_timeout_toast flag.
                        if (CardModule.YES.equals(getIs_timeout_toast())) {
                            cardListener.ToastShow(msg.obj);
                        }
                        LoggerUtils.d("111 检卡超时！");
                        cardListener.onCardTimeOut();
                        break;
                    case MSG.CARD_READ_USER_CANCEL:
                        LoggerUtils.d("111 CardModule->2 CARD_READ_USER_CANCEL");
                        cardListener.onCardBack();
                        break;
                    case MSG.CARD_READ_EXCEPTION:
                        LoggerUtils.d("111 CardModule->2 CARD_READ_EXCEPTION");
                        cardListener.ToastShow(msg.obj);
                        LoggerUtils.d("111 检卡异常！");
                        cardListener.onCardBack();
                        break;
                    case MSG.CARD_READ_CANCEL:
                        LoggerUtils.d("111 CardModule->2 CARD_READ_CANCEL");
                        cardListener.ToastShow(msg.obj);
                        LoggerUtils.d("111 取消检卡！");
                        cardListener.onCardBack();
                        break;
                    case MSG.CARD_READ_AGAIN:
                        LoggerUtils.d("111 CardModule->2 CARD_READ_AGAIN");
                        LoggerUtils.d("读取磁道数据不是磁条卡，请重试！");
                        cardListener.ToastShow(str_card_read_fail_retry);
                        startCheckCard();
                        break;
                    case MSG.MSCARD:
                        LoggerUtils.d("111 CardModule->2 MSCARD");
                        bean.setTrueInput(SWIPE);
                        LoggerUtils.d("刷卡操作！");
                        dealCardIsICCard(bean);
                        break;
                    case MSG.ICCARD:
                        LoggerUtils.d("111 CardModule->2 ICCARD");
                        bean.setTrueInput(ICCARD);
                        LoggerUtils.d("插卡操作！");
                        cardListener.onCardSucess();
                        LoggerUtils.d("111 CardModule->2 end");
                        break;
                    case MSG.RFCARD:
                        LoggerUtils.d("111 CardModule->2 RFCARD");
                        bean.setTrueInput(RFCARD);
                        LoggerUtils.d("挥卡操作！");
                        cardListener.onCardSucess();
                        break;
                    case MSG.CARD_READ_IC_CARD:
                        LoggerUtils.d("111 CardModule->2 CARD_READ_IC_CARD");
                        LoggerUtils.d("本卡为IC卡不允许刷卡，请插卡！");
                        // This case calls toString on msg.obj, so it needs a non-null object; the
                        // other toast cases pass msg.obj through unchanged.
                        cardListener.ToastShow(msg.obj.toString());
                        cardListener.onRefreshDate();
                        startCheckCard();
                        break;
                    case MSG.CARD_READ_IC:
                        LoggerUtils.d("111 CardModule->2 CARD_READ_IC");
                        cardListener.ToastShow(msg.obj);
                        cardListener.onCardBack();
                        break;
                    case MSG.CARD_READ_CARDNO_NOT_ALLOW:
                        LoggerUtils.d("111 CardModule->2 CARD_READ_CARDNO_NOT_ALLOW");
                        cardListener.ToastShow(msg.obj);
                        cardListener.onCardBack();
                        break;
                    case MSG.CARD_READ_FAIL:
                        LoggerUtils.d("读卡失败，请重试！");
                        cardListener.ToastShow(str_card_read_fail_retry);
                        startCheckCard();
                        break;
                    case MSG.CARD_READ_TRACK2_NO_ALLOW:
                        LoggerUtils.d("111 CardModule->2 CARD_READ_TRACK2_NO_ALLOW");
                        cardListener.ToastShow(str_card_read_track2_no_allow);
                        cardListener.onCardBack();
                        break;
                    case MSG.CARD_READ_COMFIRM:
                        // Makes the same confirm-or-succeed choice as the last branch of
                        // dealCardIsICCard.
                        if (isCardNoComfrim == true) {
                            cardListener.onCardComfrim();
                        } else {
                            cardListener.onCardSucess();
                        }
                        break;
                    case MSG.RFCARD_READ_FAIL:
                        cardListener.ToastShow(str_card_read_ic_err);
                        cardListener.onCardBack();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Bit flags taken by jnireadcard; resultType reports one of them. cardRead never sets
     * CARD_KEYIN.
     */
    private static class ReadCardType {
        static final int CARD_STRIPE = 0x01;
        static final int CARD_KEYIN = 0x02;
        static final int CARD_INSERTIC = 0x04;
        static final int CARD_RFCARD = 0x08;
    }

    /**
     * Codes matched against msg.what in getCardReadHandler; 0x08 has no entry.
     */
    private class MSG {
        private static final int CARD_READ_USER_CANCEL = 0x01;
        private static final int CARD_READ_TIMEOUT = 0x02;
        private static final int MSCARD = 0x03;
        private static final int ICCARD = 0x04;
        private static final int RFCARD = 0x05;
        private static final int CARD_READ_CANCEL = 0x06;
        private static final int CARD_READ_EXCEPTION = 0x07;
        private static final int CARD_READ_AGAIN = 0x09;
        private static final int CARD_READ_COMFIRM = 0x0a;
        private static final int CARD_READ_IC_CARD = 0x0b;
        private static final int CARD_READ_IC = 0x0c;
        private static final int CARD_READ_CARDNO_NOT_ALLOW = 0x0d;
        private static final int CARD_READ_TRACK2_NO_ALLOW = 0x0e;
        private static final int CARD_READ_FAIL = 0x0f;
        private static final int RFCARD_READ_FAIL = 0x10;
    }

    /**
     * 按配置加密磁道数据
     *
     * @param data 磁道数据
     * @return 加密后的磁道数据，无需加密时原样返回，数据为空或长度不足时返回null
     */
    public String encryptTrackData(String data) {
        // Null or empty input yields null, not an empty string.
        if (StringUtils.isNullOrEmpty(data)) {
            return null;
        }
        // Encryption happens only when the mode is DES3 and the track flag is YES; any other
        // combination returns the data unchanged. With the constructor's defaults the data comes
        // back unchanged.
        if (DES3.equals(getEncryptMode()) && YES.equals(getIs_encrypt_track())) {
            LoggerUtils.d("444 磁道加密前长度：" + data.length());
            // len counts the track as bytes, two characters per byte, rounding up. The window is
            // the 16 characters before the last byte. Example: 37 characters give len 19, start 20
            // and end 36, so characters 20 to 35 are encrypted.
            int len = (data.length() + 1) / 2;

            // 取最后一个字节之前的8字节(16位字符)进行加密
            int startIndex = (len - 1 - 8) * 2;
            int endIndex = (len - 1) * 2;
            LoggerUtils.d("444 len:" + len + ",start:" + startIndex + ", end:" + endIndex);

            // Example: 18 characters give len 9 and startIndex 0, so any track of 18 characters or
            // fewer returns null.
            if (startIndex <= 0) {
                LoggerUtils.e("encryptTrackData length error:" + data.length());
                return null;
            }
            String tdd = data.substring(startIndex, endIndex);
            LoggerUtils.d("444 TDB len:" + tdd.length());
            SecurityModule sm = SecurityModule.getInstance();
            // The key index is set on the shared SecurityModule before each encryption, so the
            // static TMkIndex decides which main key is used.
            sm.setCurrentMainKeyIndex(getTMkIndex());
            String enc_dd = sm.des3(2, tdd);
            // The prefix and suffix stay in clear text. For a track shorter than 37 characters
            // the window can cover the PAN and '='.
            String result = data.substring(0, startIndex) + enc_dd
                    + data.substring(endIndex, data.length());

            LoggerUtils.i("444 encTrack len :" + result.length());
            return result;
        } else {
            return data;
        }
    }


    private void dealCardIsICCard(CardBean bean) {
        // A swiped card whose service code marks it as IC is switched to IC input when the
        // terminal supports IC, and otherwise rejected with a toast and onCardBack.
        if (bean.getIsCheckIcc() && bean.getIsIcCard()) {
            if (bean.getIsPosSupportIc()) {
                // The input mode is written to the field, not to the parameter; in the calls shown
                // both refer to the same bean.
                this.bean.setTrueInput(ICCARD);
                cardListener.onCardSucess();
            } else {
                cardListener.ToastShow(str_card_read_error_pos_ic_not_allow);
                cardListener.onCardBack();
            }
            return;
        }
        if (isCardNoComfrim) {
            cardListener.onCardComfrim();
        } else {

            cardListener.onCardSucess();
        }
    }

    /**
     * 判断是否为IC卡
     *
     * @param serviceCode 三位的服务码
     *
     * @return true:是IC卡，false则不是
     */
    protected boolean isIcCard(String serviceCode) {

        // A service code whose first digit is 2 or 6 marks a chip card; an empty code counts as no
        // chip.
        if (StringUtils.isEmpty(serviceCode)) {
            return false;
        }
        return serviceCode.startsWith("2") || serviceCode.startsWith("6");
    }

    /**
     * 加密模式(DES/DES3)
     */
    public static String getEncryptMode() {
        // Static, so every CardModule and every encryptTrackData call sees the last value set.
        return encryptMode;
    }

    public static void setEncryptMode(String encryptMode) {
        CardModule.encryptMode = encryptMode;
    }

    /**
     * 磁道是否需要加密
     */
    public static String getIs_encrypt_track() {
        return is_encrypt_track;
    }

    public static void setIs_encrypt_track(String is_encrypt_track) {
        CardModule.is_encrypt_track = is_encrypt_track;
    }

    public static int getTMkIndex() {
        return TMkIndex;
    }

    public static void setTMkIndex(int tMkIndex) {
        TMkIndex = tMkIndex;
    }

    /**
     * Held per instance, unlike the encryption settings.
     */
    public String getIs_timeout_toast() {
        return is_timeout_toast;
    }

    public void setIs_timeout_toast(String is_timeout_toast) {
        this.is_timeout_toast = is_timeout_toast;
    }

    private String findPan(CardBean cardBean) {
        // Looks for the PAN in TK2, then TK1, then TK3, and returns the first track that is
        // non-null.
        String tk2 = cardBean.getTk2();
        if (tk2 != null) {
            if (tk2.contains("=")) {
                try {
                    // Example: "6212345678901234=2512101" gives "6212345678901234".
                    return tk2.substring(0, tk2.indexOf('='));
                } catch (Exception e) {
                }
            } else {
                // A TK2 without '=', including the empty string, is returned whole.
                return tk2;
            }
        }

        String tk1 = cardBean.getTk1();
        if (tk1 != null) {
            if (tk1.contains("^")) {
                try {
                    int firstPos = tk1.indexOf('^');
                    // The PAN lies between the first 'B' and the first '^'. Example: "B1234^NAME^"
                    // gives "1234". Without a 'B', indexOf returns -1 and the substring starts at
                    // 0.
                    return tk1.substring(tk1.indexOf('B') + 1, firstPos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                return tk1;
            }
        }

        String tk3 = cardBean.getTk3();
        if (tk3 != null) {
            if (tk3.contains("=")) {
                try {
                    return tk3.substring(0, tk3.indexOf('='));
                } catch (Exception e) {
                }
            } else {
                return tk3;
            }
        }
        // Null comes back only when all three tracks are null.
        return null;
    }

    public void readTrackData(CardBean card) {

    }


}
