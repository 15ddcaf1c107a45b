// Stand-in for the HMS SDK, which is not served: the error its calls throw.
package com.huawei.hms.common;

public class ApiException extends Exception {
}
