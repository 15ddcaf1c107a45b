// Stand-in for the vivo push SDK, which is not served: its start settings; the stand-in needs none of them.
package com.vivo.push;

public class PushConfig {

    public static class Builder {

        public Builder agreePrivacyStatement(boolean agree) {
            return this;
        }

        public PushConfig build() {
            return new PushConfig();
        }
    }
}
