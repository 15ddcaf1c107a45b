/*
 * Wraps continuation a and makes it report the separate context b. Resumption goes straight to a,
 * the caller frame is a when a is a bk.e_2 and null otherwise, and no stack trace element is
 * given.
 */
package nl;

public final class x_2<T> implements yj.f_2<T>, bk.e_2 {
    @km.d_2
    public final yj.f_2<T> a;
    @km.d_2
    public final yj.j_2 b;

    public x_2(@km.d_2 yj.f_2<? super T> continuation, @km.d_2 yj.j_2 context) {
        this.a = (yj.f_2<T>) continuation;
        this.b = context;
    }

    @km.e_2
    @Override
    public bk.e_2 getCallerFrame() {
        yj.f_2<T> delegate = this.a;
        return (delegate instanceof bk.e_2) ? (bk.e_2) delegate : null;
    }

    @km.d_2
    @Override
    public yj.j_2 getContext() {
        return this.b;
    }

    @km.e_2
    @Override
    public StackTraceElement getStackTraceElement() {
        return null;
    }

    @Override
    public void resumeWith(@km.d_2 Object result) {
        this.a.resumeWith(result);
    }
}
