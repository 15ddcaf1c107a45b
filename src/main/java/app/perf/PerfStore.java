/*
 * Joins the lifecycle and recording contracts with a bulk save of grouped PerfItem lists and
 * paired byte-to-text encoding and decoding.
 */
package app.perf;

import java.util.ArrayList;
import java.util.HashMap;

import app.perf.data.PerfItem;

public interface PerfStore extends PerfLifecycle, PerfRecorder{

    void saveAll(HashMap<String, ArrayList<PerfItem>> cache);
    String encodeBytes(byte[] bytes);
    byte[] decodeBytes(String text);

}
