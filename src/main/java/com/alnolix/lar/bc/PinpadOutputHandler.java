/*
 * Marker interface with no methods, passed to pinpad commands as their handler.
 */
package com.alnolix.lar.bc;

public interface PinpadOutputHandler {
}
