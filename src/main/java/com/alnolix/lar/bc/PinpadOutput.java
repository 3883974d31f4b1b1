/*
 * Immutable holder of one pinpad command's answer as a string.
 */
package com.alnolix.lar.bc;

public class PinpadOutput {
    private final String output;

    public PinpadOutput(String output) {
        this.output = output;
    }

    public String getOutput() {
        return output;
    }
}
