// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.pos.sdk.interfaces;

import com.newland.pos.sdk.bean.AmountBean;
import com.newland.pos.sdk.bean.MenuSelectBean;
import com.newland.pos.sdk.bean.MessageTipBean;
import com.newland.pos.sdk.bean.PasswordBean;

/** The screens the EMV flow asks the app to show. */
public interface EmvUiListener {
    void showToastMsg(String msg);

    MenuSelectBean showUIMenuSelect(MenuSelectBean bean);

    MessageTipBean showUIMessageTip(MessageTipBean bean);

    AmountBean showUIInputAmount(AmountBean bean);

    PasswordBean showUIPinInput(boolean isPinOffline, PasswordBean bean, String title);

    int getEmvTransSerial();

    void setEmvTransSerial(int serial);
}
