/*
 * Declares what a host must implement so its screen can be driven during a card operation: integer
 * message codes, and hooks for menus, aborts, messages, PIN entry, alerts and drawing a PIN pad. A
 * menu choice is not returned by onShowMenu; it comes back through the MenuResult passed with the
 * call. onDrawPin returns a list of ButtonPos, each pairing a key function with a screen
 * rectangle, and getByteArray packs that rectangle into eight bytes.
 */
package com.dalvivo.bcgetnetinterfaces.interfaces;

import android.graphics.Point;

import java.util.ArrayList;

public interface Callbacks {

    // BC output constants
    final int BcMessageText_s = 0x00;

    final int BcMessageProcessing = 0x01;

    final int BcMessageInsertSwipeCard = 0x02;

    final int BcMessageTapInsertSwipeCard = 0x03;

    final int BcMessageSelect = 0x04;

    final int BcMessageSelected_s = 0x05;

    final int BcMessageInvalidApp = 0x06;

    final int BcMessageWrongPin_s = 0x07;

    final int BcMessagePinLastTry = 0x08;

    final int BcMessagePinBlocked = 0x09;

    final int BcMessagePinVerified = 0x0a;

    /**
     * Card was blocked.
     */
    final int BcMessageCardBlocked = 0x0b;

    /**
     * Remove card and wait operation finish.
     */
    final int BcMessageRemoveCard = 0x0c;

    final int BcMessageUpdatingTables = 0x0d;

    final int BcMessageUpdatingRecord = 0x0e;

    /**
     * Start process of PIN validation.
     */
    final int BcMessagePinStarting = 0x0f;

    final int BcMessageSecondTap = 0x10;

    /**
     * Returns nothing; the implementation reports the choice by calling setResult on the given
     * MenuResult, so the answer may arrive after this method has returned.
     */
    void onShowMenu(int menuId, String title, String[] items, MenuResult result);

    interface MenuResult {
        void setResult(int index, int result);
    }

    void onAbort();

    int onShowMessage(int message, String text);

    int onShowPinEntry(String pinMessage, long panHash, int wait);

    boolean onShowAlertDialog(int message, boolean status);

    ArrayList<ButtonPos> onDrawPin(long seed);

    class ButtonPos {
        /**
         * Each key carries the byte that value() returns: KEY_0 to KEY_9 hold the ASCII digits '0'
         * to '9', and the three control keys hold 0x0A, 0x1B and 0x0D.
         */
        public enum Function {
            KEY_0((byte) 0x30),
            KEY_1((byte) 0x31),
            KEY_2((byte) 0x32),
            KEY_3((byte) 0x33),
            KEY_4((byte) 0x34),
            KEY_5((byte) 0x35),
            KEY_6((byte) 0x36),
            KEY_7((byte) 0x37),
            KEY_8((byte) 0x38),
            KEY_9((byte) 0x39),
            KEY_CLR((byte) 0x0A),
            KEY_ESC((byte) 0x1B),
            KEY_ENTER((byte) 0x0D);

            byte ascii_value;

            Function(byte value) {
                ascii_value = value;
            }

            public byte value() {
                return ascii_value;
            }
        }

        /**
         * The corners are stored by reference, not copied. Changing a Point after passing it in
         * also moves this button.
         */
        Point topLeft;
        Point bottomRight;
        Function func;

        public Function getFunc() {
            return func;
        }

        public void setFunc(Function func) {
            this.func = func;
        }

        /**
         * Both corners start at (0,0), so getByteArray on a new button yields eight zero bytes
         * until the corners are set.
         */
        public ButtonPos(Function func) {
            this.topLeft = new Point();
            this.bottomRight = new Point();
            this.func = func;
        }

        public ButtonPos(Point topLeft, Point bottomRight, Function func) {
            this.topLeft = topLeft;
            this.bottomRight = bottomRight;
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

        /**
         * Writes topLeft.x, topLeft.y, bottomRight.x and bottomRight.y in that order, each as a
         * 16-bit little-endian value with the low byte first. For example, x = 300 gives 0x2C,
         * 0x01. Bits above 16 are dropped, so 65537 packs like 1 and -1 packs as 0xFF, 0xFF. A
         * null corner throws NullPointerException.
         */
        public byte[] getByteArray() {
            byte[] buffer = new byte[8];
            buffer[0] = (byte) (topLeft.x & 0xFF);
            buffer[1] = (byte) ((topLeft.x >> 8) & 0xFF);
            buffer[2] = (byte) (topLeft.y & 0xFF);
            buffer[3] = (byte) ((topLeft.y >> 8) & 0xFF);
            buffer[4] = (byte) (bottomRight.x & 0xFF);
            buffer[5] = (byte) ((bottomRight.x >> 8) & 0xFF);
            buffer[6] = (byte) (bottomRight.y & 0xFF);
            buffer[7] = (byte) ((bottomRight.y >> 8) & 0xFF);
            return buffer;
        }
    }
}
