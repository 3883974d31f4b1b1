// Stand-in for the Sunmi PayLib constants (not available here): only the card types this app uses.
package com.sunmi.pay.hardware.aidl;

public class AidlConstants {

    /** Bit values, OR-ed to search for several types at once. */
    public enum CardType {
        MAGNETIC(1),
        IC(2),
        NFC(4);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
