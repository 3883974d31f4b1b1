// Stand-in for the Newland platform framework (not available here): only the members this app calls.
package android.newland.os;

import android.os.Build;

public class NlBuild {

    public static class VERSION {
        /** The terminal's firmware build, read from its system identity when first used. */
        public static final String NL_FIRMWARE = Build.DISPLAY;
    }
}
