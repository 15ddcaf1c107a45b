package app.perf;

import app.perf.data.PerfItem;

/**
 * Takes PerfItem records one at a time; flush writes out whatever an implementation has held back.
 */
public interface PerfRecorder {
    void flush();
    void record(PerfItem item);
}
