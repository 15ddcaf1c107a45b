/*
 * Forwards each emitted value and its continuation to the delegate's F. It returns F's result only
 * when that result is the same object as ak.d_2.l(), and otherwise returns n2_2.a.
 */
package nl;

import hl.g2_2;

import app.pairs.k0_2;

import mj.n2_2;

@g2_2
public final class w_2<T> implements ml.j_2<T> {
    @km.d_2
    public final k0_2<T> a;

    public w_2(@km.d_2 k0_2<? super T> delegate) {
        this.a = (k0_2<T>) delegate;
    }

    @km.e_2
    @Override
    public Object emit(T value, @km.d_2 yj.f_2<? super n2_2> continuation) {
        Object object = this.a.F(value, continuation);
        return object == ak.d_2.l() ? object : n2_2.a;
    }

}
