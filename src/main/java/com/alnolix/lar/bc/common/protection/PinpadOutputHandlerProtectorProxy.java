/*
 * wrap returns the same handler it receives, adding nothing around it.
 */
package com.alnolix.lar.bc.common.protection;

import com.alnolix.lar.bc.PinpadOutputHandler;

public class PinpadOutputHandlerProtectorProxy {
    public static PinpadOutputHandler wrap(PinpadOutputHandler h) {
        return h;
    }
}
