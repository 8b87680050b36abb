/*
 * Runs one of two checks on a work entry, chosen by mode. Mode 0 decides whether execution must
 * stop or be delayed; any other mode moves an ENQUEUED entry to RUNNING in the database. Both read
 * from the TraceToken given to the constructor. It must carry workEntry for mode 0, and entryDao
 * and workId for the other mode.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.concurrent.Callable;

public final class EnqueueCheckCallable implements Callable {
    public final byte mode;
    public final TraceToken workRef;

    public EnqueueCheckCallable(TraceToken traceToken, byte b) {
        this.mode = b;
        this.workRef = traceToken;
    }

    @Override
    public final Object call() {
        TraceToken traceToken = this.workRef;
        // Mode 0 returns TRUE to stop here and FALSE to let execution proceed.
        switch (this.mode) {
            case 0:
                WorkEntry spec = traceToken.workEntry;
                String str = spec.id;
                WorkState state = spec.state;
                WorkState enqueued = WorkState.ENQUEUED;
                if (state != enqueued) {
                    String str2 = WorkRunner.TAG;
                    LoggerFactory.get().debug(str2, str + " is not in ENQUEUED state. Nothing more to do");
                    return Boolean.TRUE;
                } else if ((spec.isRepeating() || (spec.state == enqueued && spec.attemptCount > 0)) && System.currentTimeMillis() < spec.scheduledTime()) {
                    LoggerFactory.get().debug(WorkRunner.TAG, "Delaying execution for " + str + " because it is being executed before schedule.");
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            default:
                WorkEntryDao dao = traceToken.entryDao;
                String str3 = traceToken.workId;
                boolean z;
                // Only an ENQUEUED entry is claimed. Any other state returns FALSE and writes
                // nothing.
                if (dao.getState(str3) == WorkState.ENQUEUED) {
                    dao.setState(WorkState.RUNNING, str3);
                    WorkDatabase workDatabase = dao.database;
                    workDatabase.b();
                    SharedStatement statement = dao.attemptStatement;
                    BoundStatement boundStatement = statement.acquire();
                    z = true;
                    // The work id is bound to the statement's first parameter.
                    boundStatement.bind(str3, 1);
                    try {
                        workDatabase.c();
                        try {
                            boundStatement.execute();
                            workDatabase.q();
                        } finally {
                            workDatabase.k();
                        }
                    } finally {
                        // The statement is handed back through release even when execution throws.
                        statement.release(boundStatement);
                    }
                    dao.updateStatus(str3, -256);
                } else {
                    z = false;
                }
                return Boolean.valueOf(z);
        }
    }
}
