/*
 * Seeded with initialValue through b. getValue reads Q() as an int, and f0 adds delta to it and
 * passes the sum to b. Both are synchronized, so the read and write in f0 can't interleave.
 */
package nl;

import app.pairs.m_2;

import ml.j0;
import ml.t0_2;

public final class y_2 extends j0<Integer> implements t0_2<Integer> {

    public y_2(int initialValue) {
        super(1, Integer.MAX_VALUE, m_2.DROP_OLDEST);
        b(initialValue);
    }

    @km.d_2
    @Override
    public synchronized Integer getValue() {
        return ((Number) Q()).intValue();
    }

    public final synchronized boolean f0(int delta) {
        int oldValue = ((Number) Q()).intValue();
        return b(oldValue + delta);
    }

}
