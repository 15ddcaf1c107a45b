// Stand-in for the environment switch of the Alipay SDK, which is not served: the billing stand-in answers the same in every environment, so the switch does nothing.
package com.alipay.sdk.app;

public class EnvUtils {

    public enum EnvEnum {
        SANDBOX
    }

    public static void setEnv(EnvEnum env) {
    }
}
