/*
 * Sends log lines to the platform log through one shared instance, putting a configurable prefix
 * before every tag. The short-named methods each call println or printWithThrowable with a fixed
 * priority, and the throwable variants append the stack trace after a newline. The stored level is
 * read only by isLoggable, and the print methods write whatever priority they are given.
 */
package app.log;

import android.util.Log;

import annotation.StrictnessAnnotation;
import annotation.StrictnessAnnotation.VisibilityLevel;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 实现日志输出API
 */
@StrictnessAnnotation(VisibilityLevel.LOCAL)
public class AndroidLogger implements Logger {
  public static final AndroidLogger INSTANCE = new AndroidLogger();

  /**
   * Null turns prefixing off, and the default "unknown" turns the tag "Net" into "unknown:Net".
   */
  public String tagPrefix;

  /**
   * Defaults to WARN, so isLoggable is true for WARN and ERROR and false for VERBOSE, DEBUG and
   * INFO.
   */
  public int level;

  public AndroidLogger() {
    tagPrefix = "unknown";
    level = Log.WARN;
  }

  public final String prefixTag(String tag) {
    String ret = tag;
    if (tagPrefix != null) {
      ret = tagPrefix + ":" + tag;
    }
    return ret;
  }

  public final void println(int priority, String tag, String message) {
    Log.println(priority, prefixTag(tag), message);
  }

  public final void printWithThrowable(int priority, String tag, String message, Throwable throwable) {
    Log.println(priority, prefixTag(tag), formatMessage(message, throwable));
  }

  public static String formatMessage(String message, Throwable throwable) {
    // With a null throwable the message still ends in a newline.
    return message + "\n" + stackTraceToString(throwable);
  }

  public static String stackTraceToString(Throwable throwable) {
    if (throwable == null) {
      return "";
    }
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    // printStackTrace also writes the cause chain and any suppressed exceptions.
    throwable.printStackTrace(pw);
    return sw.toString();
  }

  public static AndroidLogger getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean isLoggable(int verbose) {
    return level <= verbose;
  }

  /**
   * Sets the prefix that prefixTag puts before every tag, not a tag itself.
   */
  public void setTag(String tag) {
    this.tagPrefix = tag;
  }

  @Override
  public void setLevel(int level) {
    this.level = level;
  }

  @Override
  public int getLevel() {
    return this.level;
  }

  @Override
  public void v(String tag, String message) {
    println(Log.VERBOSE, tag, message);
  }

  @Override
  public void i(String tag, String message) {
    println(Log.INFO, tag, message);
  }

  @Override
  public void d(String tag, String message) {
    println(Log.DEBUG, tag, message);
  }

  @Override
  public void w(String tag, String message) {
    println(Log.WARN, tag, message);
  }

  @Override
  public void e(String tag, String message) {
    println(Log.ERROR, tag, message);
  }

  @Override
  public void fail(String tag, String message) {
    // Logs at ERROR, the same priority as e.
    println(Log.ERROR, tag, message);
  }

  @Override
  public void verboseWithThrowable(String tag, String message, Throwable throwable) {
    printWithThrowable(Log.VERBOSE, tag, message, throwable);
  }

  @Override
  public void infoWithThrowable(String tag, String message, Throwable throwable) {
    printWithThrowable(Log.INFO, tag, message, throwable);
  }

  @Override
  public void d(String tag, String message, Throwable throwable) {
    printWithThrowable(Log.DEBUG, tag, message, throwable);
  }

  @Override
  public void w(String tag, String message, Throwable throwable) {
    printWithThrowable(Log.WARN, tag, message, throwable);
  }

  @Override
  public void e(String tag, String message, Throwable throwable) {
    printWithThrowable(Log.ERROR, tag, message, throwable);
  }

  @Override
  public void failWithThrowable(String tag, String message, Throwable throwable) {
    printWithThrowable(Log.ERROR, tag, message, throwable);
  }

  @Override
  public void log(int level, String tag, String message) {
    // The level is passed unchecked as the platform log priority.
    println(level, tag, message);
  }
}
