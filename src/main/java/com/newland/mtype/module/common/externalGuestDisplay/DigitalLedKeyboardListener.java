/*
 * Callbacks for digital LED keyboard input: start, each key entered, error and timeout.
 */
package com.newland.mtype.module.common.externalGuestDisplay;

public interface DigitalLedKeyboardListener {
	 void onStart();

	 void onKeyInput(KeyBoardCode keyCode, String keyboardMsg);

	 void onError();

	 void onTimeOut();
}
