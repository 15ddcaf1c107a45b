/*
 * Random source whose overridden methods each delegate to the calling thread's ThreadLocalRandom,
 * so threads never share one generator.
 */
package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import km.d_2;

import ok.l0_2;

public final class ThreadLocalRandomImpl extends vk.a_2 {
    @Override
    @d_2
    public Random getImpl() {
        // current() is fetched on every call because the instance belongs to the thread that calls
        // it.
        ThreadLocalRandom random = ThreadLocalRandom.current();
        l0_2.o(random, "current(...)");
        return random;
    }

    @Override
    public double nextDouble(double until) {
        return ThreadLocalRandom.current().nextDouble(until);
    }

    @Override
    public int nextInt(int from, int until) {
        // from is inclusive and until exclusive; ThreadLocalRandom throws IllegalArgumentException
        // when from is not below until.
        return ThreadLocalRandom.current().nextInt(from, until);
    }

    @Override
    public long nextLong(long until) {
        // until must be positive, or ThreadLocalRandom throws IllegalArgumentException.
        return ThreadLocalRandom.current().nextLong(until);
    }

    @Override
    public long nextLong(long from, long until) {
        return ThreadLocalRandom.current().nextLong(from, until);
    }
}
