/*
 * Receives the outcome of a card read. It has one callback for each kind of card found: magnetic
 * with a pinpad flag, IC with no data, and RF with its type and RFCardInfo. Failures arrive as
 * error, timeout or cancel.
 */
package com.newland.mtype.module.common.externalCardreader;

import com.newland.mtype.module.common.rfcard.RFCardType;

public interface CardReaderListener {

    /**
     * 刷卡成功
     *
     */

    public void onFindMagCard(boolean hasPinpad);

    public void onFindICCard();

    public void onFindRFCard(RFCardType rfType, RFCardInfo rfCardInfo);

    /**
     * 刷卡失败
     *
     * @param errorCode
     * @param message
     */

    public void onError(int errorCode, String message);

    /**
     * 刷卡超时
     *
     */

    public void onTimeout();

    /**
     * 刷卡取消
     *
     */

    public void onCancel();

}
