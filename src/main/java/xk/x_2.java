/*
 * An int range type that compares its bounds with unsigned comparison throughout. Its bounds come
 * from the inherited c() and d(), which m, l, i, isEmpty, equals and hashCode all build on. The
 * boxed getters wrap those ints through z1_2.b. Static members hold one shared instance, f,
 * returned by h() and by the companion's a().
 */
package xk;

import mj.e1_2;
import mj.r2_2;
import mj.z1_2;

@e1_2(version = "1.5")
@r2_2(markerClass = mj.u_2.class)
public final class x_2 extends v_2 implements g, r_2 {
    /**
     * Passes 1 as the third argument to the superclass.
     */
    public x_2(int from, int to) {
        super(from, to, 1, null);
    }

    // Variant taking an unused constructor marker.
    public x_2(int from, int to, ok.w_2 marker) {
        this(from, to);
    }

    @Override
    public Comparable getStart() {
        return z1_2.b(m());
    }

    @Override
    public Comparable getEndInclusive() {
        return z1_2.b(l());
    }

    @Override
    public Comparable b() {
        return z1_2.b(j());
    }

    // Carries the annotations of the exclusive upper bound.
    @mj.l(message = "Can throw an exception when it's impossible to represent the value with UInt type, for example, when the range includes MAX_VALUE. It's recommended to use 'endInclusive' property that doesn't throw.")
    @e1_2(version = "1.9")
    @r2_2(markerClass = mj.s_2.class)
    public static void k() {
    }

    @Override
    public boolean contains(Comparable value) {
        // The argument must be a z1_2, or the cast throws ClassCastException.
        return i(((z1_2) value).l0());
    }

    @Override
    public boolean isEmpty() {
        // Because the comparison is unsigned, -1 ranks above every other int: a range from -1 to 0
        // has its start above its end.
        return Integer.compareUnsigned(c(), d()) > 0;
    }

    @Override
    public boolean equals(@km.e_2 Object other) {
        if (other instanceof x_2) {
            // All empty ranges count as equal whatever their bounds, and hashCode returns -1 for
            // each of them to match.
            if (isEmpty() && ((x_2) other).isEmpty()) return true;
            return c() == ((x_2) other).c() && d() == ((x_2) other).d();
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) return -1;
        return 31 * c() + d();
    }

    @km.d_2
    @Override
    public String toString() {
        return z1_2.g0(c()) + ".." + z1_2.g0(d());
    }

    /**
     * Both ends are inclusive under unsigned order, so with bounds 0 and 10, the value -1 (the
     * largest unsigned int) lies outside.
     */
    public boolean i(int value) {
        return Integer.compareUnsigned(c(), value) <= 0 && Integer.compareUnsigned(value, d()) <= 0;
    }

    public int m() {
        return c();
    }

    public int l() {
        return d();
    }

    public int j() {
        // When d() is -1, the largest unsigned value, adding 1 would wrap to 0, so the exclusive
        // bound cannot be represented.
        if (d() == -1) throw new IllegalStateException("Cannot return the exclusive upper bound of a range that includes MAX_VALUE.");
        return z1_2.l(d() + 1);
    }


    @km.d_2
    public static final a_2 e = new a_2(null);

    /**
     * Built from -1 to 0, the shared instance that h() and a_2.a return.
     */
    @km.d_2
    public static final x_2 f = new x_2(-1, 0, null);

    public static final x_2 h() {
        return f;
    }

    public static final class a_2 {
        public a_2() {
        }

        public a_2(ok.w_2 marker) {
            this();
        }

        @km.d_2
        public final x_2 a() {
            return x_2.h();
        }
    }
}
