/*
 * A long progression with a first element, a last element and a step, ordered by unsigned
 * comparison. The constructor checks the step and stores start as is. The stored last element is
 * the result of ek.r_2.c(start, endInclusive, step), not endInclusive itself. iterator hands all
 * three fields to a new z_2, and equality and hashing treat every empty progression as one value.
 */
package xk;

import java.util.Iterator;

import mj.d2_2;
import mj.e1_2;
import mj.r2_2;

@e1_2(version = "1.5")
@r2_2(markerClass = mj.u_2.class)
public class y_2 implements Iterable<d2_2>, pk.a_2 {
    /**
     * A zero step is rejected, as is Long.MIN_VALUE, whose negation in toString would overflow.
     */
    public y_2(long start, long endInclusive, long step) {
        if (step == 0L) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        if (step == Long.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.");
        }
        this.a = start;
        this.b = ek.r_2.c(start, endInclusive, step);
        this.c = step;
    }

    // Variant taking an unused constructor marker.
    public y_2(long start, long endInclusive, long step, ok.w_2 marker) {
        this(start, endInclusive, step);
    }

    // a: first element, b: last element, c: step
    public final long a,b,c;

    final public long c() {
        return a;
    }

    final public long d() {
        return b;
    }

    final public long f() {
        return c;
    }

    @Override
    @km.d_2
    final public Iterator<d2_2> iterator() {
        return (new z_2(this.a, this.b, this.c, null));
    }

    public boolean isEmpty() {
        // With a positive step it is empty when the first element is above the last. With a
        // negative step it is empty when the first is below the last. Both tests are unsigned:
        // first 5, last 3 and step 1 is empty, while first 5, last 3 and step -1 is not.
        return this.c > 0L ? Long.compareUnsigned(this.a,this.b) > 0 : Long.compareUnsigned(this.a,this.b) < 0;
    }

    @Override
    @km.d_2
    public String toString() {
        // A descending progression prints its step negated, so step -2 appears as "downTo ... step
        // 2".
        return this.c > 0L ? d2_2.g0(this.a) + ".." + d2_2.g0(this.b) + " step " + this.c : d2_2.g0(this.a) + " downTo " + d2_2.g0(this.b) + " step " + (-this.c);
    }
    @Override
    public boolean equals(@km.e_2 Object other) {
        if (other instanceof y_2) {
            if (this.isEmpty() && ((y_2) other).isEmpty()) {
                return true;
            } else {
                // Non-empty progressions are equal only when the first element, last element and
                // step all match.
                return this.a == ((y_2) other).a && this.b == ((y_2) other).b && this.c == ((y_2) other).c;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result;
        if (this.isEmpty()) {
            result = -1;
        } else {
            // Each long is folded to 32 bits by XOR-ing its high half into its low half, then the
            // three are combined with multiplier 31. An empty progression returns -1 to agree with
            // equals.
            int hash = (int)d2_2.l((this.a ^ d2_2.l(this.a >>> 32))) * 31;
            result = ((hash + (int)d2_2.l((this.b ^ d2_2.l(this.b >>> 32)))) * 31 + (int)(this.c ^ this.c >>> 32));
        }

        return result;
    }


    @km.d_2
    public static final a_2 d = new a_2(null);

    /**
     * Factory companion: a builds a progression through the marker constructor, with the same step
     * checks.
     */
    public static final class a_2 {
        public a_2() {
        }

        public a_2(ok.w_2 marker) {
            this();
        }

        @km.d_2
        public final y_2 a(long start, long endInclusive, long step) {
            return new y_2(start, endInclusive, step, null);
        }
    }

}
