/*
 * Holds the start id in a and a j10 built from processor.f.w, both fixed at construction; TAG is
 * computed once through tj0.g.
 */
package unnamed;

import android.content.Context;

public final class ConstraintsCommandHandler
{
    public static final String TAG = tj0.g("ConstraintsCmdHandler");
    public final int a;
    public final j10 b;

    public ConstraintsCommandHandler(
            Context context, gh1 systemAlarmDispatcher, int startId,
            eh1 processor)
    {
        this.a = startId;
        aj0 config = processor.f.w;
        b = new j10(config);
    }
}
