// Stand-in for the AppDynamics mobile agent (its collector cannot be reached here): records what is set in memory, sends nothing.
package com.appdynamics.eumagent.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

public class Instrumentation {
    private static AgentConfiguration configuration;
    private static boolean screenshotsBlocked;
    private static final Map<String, String> userData = new LinkedHashMap<>();

    public static synchronized void start(AgentConfiguration config) {
        configuration = config;
    }

    public static synchronized void blockScreenshots() {
        screenshotsBlocked = true;
    }

    public static synchronized void setUserData(String key, String value) {
        userData.put(key, value);
    }
}
