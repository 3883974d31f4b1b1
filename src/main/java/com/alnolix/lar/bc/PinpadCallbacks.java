/*
 * Callbacks for showing a message, PIN entry or a menu and for an abort; a menu's choice returns
 * through MenuResult.
 */
package com.alnolix.lar.bc;

public interface PinpadCallbacks {
    int onShowMessage(int messageId, String parameter);

    int onShowPinEntry(String message, long amount, int numDigits);

    void onShowMenu(int titleId, String titleParameter, String[] items, PinpadCallbacks.MenuResult menuResult);

    void onAbort();

    interface MenuResult {
        void setResult(int i, int i1);
    }
}
