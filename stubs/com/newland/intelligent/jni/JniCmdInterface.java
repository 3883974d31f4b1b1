// Stand-in for the Newland native layer (not available here): only the members this app calls.
package com.newland.intelligent.jni;

public class JniCmdInterface {

    public int jniMposLibCmdCancel(int cmd) {
        return -1;
    }
}
