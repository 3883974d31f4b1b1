// Stand-in for the AppDynamics mobile agent (its collector cannot be reached here): holds the settings, sends nothing.
package com.appdynamics.eumagent.runtime;

import android.content.Context;

public class AgentConfiguration {
    final String appKey;
    final Context context;
    final String collectorURL;

    private AgentConfiguration(Builder builder) {
        appKey = builder.appKey;
        context = builder.context;
        collectorURL = builder.collectorURL;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Keeps only key, context and collector URL; the agent's own builder takes further settings.
     */
    public static class Builder {
        private String appKey;
        private Context context;
        private String collectorURL;

        public Builder withAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withCollectorURL(String collectorURL) {
            this.collectorURL = collectorURL;
            return this;
        }

        public AgentConfiguration build() {
            return new AgentConfiguration(this);
        }
    }
}
