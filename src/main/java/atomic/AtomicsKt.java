/*
 * Compare-and-set helpers for each java.util.concurrent.atomic holder: int, long, boolean and
 * reference, plus the int, long and reference array forms. Every overload runs the same read,
 * compare and retry loop, so the caller learns which value blocked the swap rather than just
 * getting a boolean.
 */
package atomic;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;

import km.d_2;

import mj.e1_2;
import mj.y0_2;

import ok.l0_2;

// Each method sets newValue only when the current value equals expected and
// returns the value it saw: expected on success, otherwise the differing value.
public final class AtomicsKt {
    @e1_2(version = "2.1")
    @y0_2
    public static final int getAndUpdate(@d_2 AtomicInteger atomic, int expected, int newValue) {
        l0_2.p(atomic, "<this>");
        // The loop repeats only when the value matched expected but compareAndSet still failed
        // because another thread wrote in between. The next read then returns that newer value
        // unless it has gone back to expected. Example: holder at 5, expected 5, newValue 9 sets 9
        // and returns 5; expected 4 returns 5 and leaves it unchanged.
        do {
            int current = atomic.get();
            // Returning here skips the write entirely, so a mismatch never modifies the holder.
            if (expected != current) {
                return current;
            }
        } while (!atomic.compareAndSet(expected, newValue));
        return expected;
    }

    @e1_2(version = "2.1")
    @y0_2
    public static final int getAndUpdate(@d_2 AtomicIntegerArray array, int index, int expected, int newValue) {
        l0_2.p(array, "<this>");
        do {
            // Same loop as the scalar form, applied to the one slot at index; other slots are
            // never read or written.
            int current = array.get(index);
            if (expected != current) {
                return current;
            }
        } while (!array.compareAndSet(index, expected, newValue));
        return expected;
    }

    @e1_2(version = "2.1")
    @y0_2
    public static final long getAndUpdate(@d_2 AtomicLong atomic, long expected, long newValue) {
        l0_2.p(atomic, "<this>");
        do {
            long current = atomic.get();
            if (expected != current) {
                return current;
            }
        } while (!atomic.compareAndSet(expected, newValue));
        return expected;
    }

    @e1_2(version = "2.1")
    @y0_2
    public static final long getAndUpdate(@d_2 AtomicLongArray array, int index, long expected, long newValue) {
        l0_2.p(array, "<this>");
        do {
            long current = array.get(index);
            if (expected != current) {
                return current;
            }
        } while (!array.compareAndSet(index, expected, newValue));
        return expected;
    }

    @e1_2(version = "2.1")
    @y0_2
    public static final <T> T getAndUpdate(@d_2 AtomicReference<T> reference, T expected, T newValue) {
        l0_2.p(reference, "<this>");
        do {
            T current = reference.get();
            // For references, != compares identity, not equals, which matches how compareAndSet
            // decides. An equal but distinct object counts as a mismatch and is returned.
            if (expected != current) {
                return current;
            }
        } while (!reference.compareAndSet(expected, newValue));
        return expected;
    }

    @e1_2(version = "2.1")
    @y0_2
    public static final <T> T getAndUpdate(@d_2 AtomicReferenceArray<T> array, int index, T expected, T newValue) {
        l0_2.p(array, "<this>");
        do {
            T current = array.get(index);
            if (expected != current) {
                return current;
            }
        } while (!array.compareAndSet(index, expected, newValue));
        return expected;
    }

    @e1_2(version = "2.1")
    @y0_2
    public static final boolean getAndUpdate(@d_2 AtomicBoolean atomic, boolean expected, boolean newValue) {
        l0_2.p(atomic, "<this>");
        do {
            boolean current = atomic.get();
            if (expected != current) {
                return current;
            }
        } while (!atomic.compareAndSet(expected, newValue));
        return expected;
    }
}
