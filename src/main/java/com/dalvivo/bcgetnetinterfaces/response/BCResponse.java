package com.dalvivo.bcgetnetinterfaces.response;

/**
 * The answer to one BC command (named by command, which is not kept): its output data and its ABECS
 * result code.
 */
public class BCResponse {

    private final String output;
    private final int resultCode;

    public BCResponse(String command, String output, int resultCode) {
        this.output = output;
        this.resultCode = resultCode;
    }

    public String getOutput() {
        return output;
    }

    public int getResultCode() {
        return resultCode;
    }
}
