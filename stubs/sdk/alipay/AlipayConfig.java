// Stand-in for the environment switch of the Alipay SDK, which is not served: the billing stand-in answers the same in every environment, so the switch does nothing.
package alipay;

public class AlipayConfig {

    public enum Env {
        SANDBOX
    }

    public static void setEnv(Env env) {
    }
}
