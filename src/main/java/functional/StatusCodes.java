/*
 * Integer status codes: success is zero, pending is positive, failure and timeout are negative.
 */
package functional;

/**
 * 状态码
 */
public interface StatusCodes {
    int STATUS_OK = 0;
    int STATUS_FAILED = -1;
    int STATUS_PENDING = 1;
    int STATUS_TIMEOUT = -3000;
}
