// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.pos.sdk.security;

/** The terminal's key store. No keys are here: nothing is selected and nothing is enciphered. */
public class SecurityModule {
    private static final SecurityModule INSTANCE = new SecurityModule();

    public static SecurityModule getInstance() {
        return INSTANCE;
    }

    public void setCurrentMainKeyIndex(int index) {
    }

    public String des3(int mode, String data) {
        return null;
    }
}
