/*
 * Passes each value through completion.e.m, returning the COROUTINE_SUSPENDED marker unchanged and
 * fq1.a otherwise.
 */
package unnamed;

public final class ResumeAdapter implements a30 {
    public final cx0 completion;

    public ResumeAdapter(cx0 completion) {
        this.completion = completion;
    }

    @Override
    public final Object d(Object value, qn continuation) {
        Object state = completion.e.m(continuation, value);
        if (state == no.COROUTINE_SUSPENDED) {
            return state;
        }
        return fq1.a;
    }
}
