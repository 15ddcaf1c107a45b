// Stand-in for the CSJ (Pangle) ad SDK, which is not served: the load type of an ad request.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
