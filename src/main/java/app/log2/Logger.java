/*
 * Logging contract: debug and info messages, plus errors with a throwable.
 */
package app.log2;

public interface Logger {

    void debug(String log);

    void info(String log);

    void error(String log, Throwable error);

}
