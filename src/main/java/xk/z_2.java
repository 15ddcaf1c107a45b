/*
 * Walks a long progression one step at a time. It stores the last element, the step, the next
 * value to return and whether one remains. The constructor decides under unsigned comparison
 * whether any element exists, and a() returns the current value and then advances by the step.
 * Iteration stops only when the current value equals the last element, so the last element must be
 * reachable from the first by whole steps.
 */
package xk;

import java.util.Iterator;
import java.util.NoSuchElementException;

import mj.d2_2;
import mj.e1_2;

@e1_2(version = "1.3")
public final class z_2 implements Iterator, pk.a_2 {
    // last element of the progression
    public final long a;
    // whether another element is available
    public boolean b;
    // step between elements
    public final long c;
    // element returned by the next call
    public long d;

    @Override
    public Object next() {
        return d2_2.b(this.a());
    }


    public z_2(long first, long last, long step) {
        this.a = last;
        // Non-empty when first does not pass last in the step's direction: first 1, last 3 and
        // step 1 gives true, while first 3, last 1 and step 1 gives false.
        this.b = step > 0L ? Long.compareUnsigned(first,last) <= 0 : Long.compareUnsigned(first, last) >= 0;
        this.c = d2_2.l(step);
        // For an empty walk the current value starts at last, so a call to a() takes the exhausted
        // branch and throws.
        this.d = this.b ? first : last;
    }

    // Variant taking an unused constructor marker.
    public z_2(long first, long last, long step, ok.w_2 marker) {
        this(first, last, step);
    }

    @Override
    public boolean hasNext() {
        return this.b;
    }

    /**
     * Tracing first 1, last 3 and step 1 gives 1, 2 and 3. On the third call the value equals
     * last, so b becomes false and the next call throws NoSuchElementException.
     */
    public long a() {
        long value = this.d;
        if (value == this.a) {
            if (!this.b) {
                throw (new NoSuchElementException());
            }

            this.b = false;
        } else {
            this.d = d2_2.l((this.c + value));
        }

        return value;
    }

    @Override
    public void remove() {
        // Elements cannot be removed; this always throws.
        throw (new UnsupportedOperationException("Operation is not supported for read-only collection"));
    }

}
