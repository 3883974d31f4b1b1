/*
 * Declares what a host must implement so the library can drive the user interface: message, alert,
 * PIN entry and menu screens, a drawn PIN pad, and notice of an abort. The int constants are the
 * message ids. ButtonPos holds one on-screen key's rectangle and its function and packs itself
 * into eight bytes. MenuResult carries the chosen menu option back to the caller.
 */
package br.com.dranomex.bc;

import android.graphics.Point;

import java.util.ArrayList;

public interface Callbacks {
    /**
     * Message ids run from 0 to 16 with no gaps.
     */
    int BcMessageText_s = 0;
    int BcMessageProcessing = 1;
    int BcMessageInsertSwipeCard = 2;
    int BcMessageTapInsertSwipeCard = 3;
    int BcMessageSelect = 4;
    int BcMessageSelected_s = 5;
    int BcMessageInvalidApp = 6;

    int   BcMessageWrongPin_s = 7;
    int   BcMessagePinLastTry = 8;
    int   BcMessagePinBlocked = 9;
    int   BcMessagePinVerified = 10;
    int   BcMessageCardBlocked = 11;
    int   BcMessageRemoveCard = 12;
    int   BcMessageUpdatingTables = 13;
    int   BcMessageUpdatingRecord = 14;
    int   BcMessagePinStarting = 15;
    int   BcMessageSecondTap = 16;

    /**
     * A class declared in an interface is implicitly public and static, so it is built without any
     * Callbacks instance.
     */
    class ButtonPos {
        Point topLeft; // Point(x,y)
        Point bottomRight; // Point(x,y)
        Function func;
        public Function getFunc() {
            return func;
        }
        public void setFunc(Function func) {
            this.func = func;
        }
        public Point getTopLeft() {
            return topLeft;
        }
        public void setTopLeft(Point topLeft) {
            this.topLeft = topLeft;
        }
        public Point getBottomRight() {
            return bottomRight;
        }
        public void setBottomRight(Point bottomRight) {
            this.bottomRight = bottomRight;
        }
        public ButtonPos(Point topLeft, Point bottomRight, Function func) {
            this.topLeft = topLeft;
            this.bottomRight = bottomRight;
            this.func = func;
        }
        public ButtonPos(Function func)
        {
            // The corners start at (0,0) through Point() and are meant to be set later with the
            // setters.
            topLeft = new Point();
            bottomRight = new Point();
            this.func = func;
        }

        /**
         * Each coordinate is written as two little-endian bytes, in the order topLeft.x,
         * topLeft.y, bottomRight.x, bottomRight.y. Example: x = 300 (0x012C) gives 0x2C then 0x01.
         * Bits above 16 are dropped, so only coordinates from 0 to 65535 survive intact.
         */
        public byte[] getByteArray()
        {
            byte[] buttonPos = {
                    (byte)(topLeft.x & 0xff),
                    (byte)((topLeft.x  >> 8) & 0xff),
                    (byte)(topLeft.y & 0xff),
                    (byte)((topLeft.y  >> 8) & 0xff),
                    (byte)(bottomRight.x & 0xff),
                    (byte)((bottomRight.x  >> 8) & 0xff),
                    (byte)(bottomRight.y & 0xff),
                    (byte)((bottomRight.y  >> 8) & 0xff)
            };
            return buttonPos;
        }

        /**
         * Digit keys carry their ASCII character codes, and value() returns each function's code
         * byte.
         */
        public enum Function {
            KEY_0((byte)0x30),
            KEY_1((byte)0x31),
            KEY_2((byte)0x32),
            KEY_3((byte)0x33),
            KEY_4((byte)0x34),
            KEY_5((byte)0x35),
            KEY_6((byte)0x36),
            KEY_7((byte)0x37),
            KEY_8((byte)0x38),
            KEY_9((byte)0x39),
            KEY_CLR((byte)0x0A),
            KEY_ESC((byte)0x1B),
            KEY_ENTER((byte)0x0D);


            byte ascii_value;

            Function(byte c) {
                ascii_value = c;
            }

            public byte value() {
                return ascii_value;
            }
        }
    }

    /**
     * The host gets this in onShowMenu and reports the outcome through setResult.
     */
    interface MenuResult{
        void setResult(int result, int option);
    }

    boolean onShowAlertDialog(int prompt_id, boolean is_selected);
    int onShowMessage(int msg_id, String text);
    int onShowPinEntry(String text, long amount, int numDigits);
    void onShowMenu(int in_menu_id, String in_text, String[] in_items, MenuResult m_result);
    /**
     * The drawn keys come back as ButtonPos entries, and getByteArray turns each one into eight
     * bytes.
     */
    ArrayList<ButtonPos> onDrawPin(long amount, String message);
    void onAbort();
}
