// Stand-in for the QQ open SDK, which is not served: an error result (the stand-in itself never reports one).
package com.tencent.tauth;

public class UiError {

    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
