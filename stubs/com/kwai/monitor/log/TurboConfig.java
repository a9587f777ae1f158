/*
 * Stand-in for Kuaishou TurboAgent (ad-attribution reporting, an ad service, not part of this
 * build): it logs what it is given.
 */
package com.kwai.monitor.log;

import android.content.Context;

public class TurboConfig {
    final String appId;
    final String appName;

    private TurboConfig(TurboConfigBuilder builder) {
        this.appId = builder.appId;
        this.appName = builder.appName;
    }

    public static class TurboConfigBuilder {
        private String appId;
        private String appName;

        /**
         * The context is ignored in this stub; the real builder keeps it, since TurboAgent.init
         * takes no other.
         */
        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TurboConfigBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean enableDebug) {
            return this;
        }

        public TurboConfig build() {
            return new TurboConfig(this);
        }
    }
}
