/*
 * Declares the external card reader as a Module. The init method takes the pinpad type, port, baud
 * rate, data bits, parity and stop bits and returns success as a boolean. The openCardReader
 * method waits up to the given seconds for a card of the listed module types and reports to the
 * listener, and cancelCardReader stops a pending read.
 */
package com.newland.mtype.module.common.externalCardreader;

import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.externalPin.BaudrateType;
import com.newland.mtype.module.common.externalPin.DataBitType;
import com.newland.mtype.module.common.externalPin.ExternalPinpadType;
import com.newland.mtype.module.common.externalPin.OddEvenCheckType;
import com.newland.mtype.module.common.pin.StopBitType;

/**
 * 外置卡读写器操作API
 *
 */
public interface ExtCardReaderModule extends Module{

    public void openCardReader(ModuleType[] moduleTypes, int timeoutInSeconds,
                               CardReaderListener cardReaderListener, CardReaderExtParams cardreaderExtParams);

    public void cancelCardReader();

    public boolean init(ExternalPinpadType externalPinpadType, int portType, BaudrateType baudrateType,
                        DataBitType dataBitType, OddEvenCheckType oddEvenCheckType, StopBitType stopBitType);
}
