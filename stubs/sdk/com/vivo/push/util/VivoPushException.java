// Stand-in for the vivo push SDK, which is not served: the error its initialisation may throw.
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
