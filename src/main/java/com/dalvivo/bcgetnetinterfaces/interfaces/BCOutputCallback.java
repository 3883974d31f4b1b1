package com.dalvivo.bcgetnetinterfaces.interfaces;

import com.dalvivo.bcgetnetinterfaces.response.BCResponse;

/**
 * Receives the answer of a BC command that runs on its own (getCard, goOnChip, getPIN, ...).
 */
public interface BCOutputCallback {

    void onResult(BCResponse response);
}
