/*
 * Keeps the qb0 given to the constructor in g; c forwards the cause to q().t, and d passes q() to
 * g.p.
 */
package unnamed;

public final class ChildHandleNode
	extends ib0 implements yg
{
	public final qb0 g;

	public ChildHandleNode(qb0 job) {
		g = job;
	}

	@Override
	public final boolean c(Throwable cause) {
		return q().t(cause);
	}

	//GESTIONE TASKS CANCELLATI
	@Override
	public final void d(Throwable cause) {
		g.p(q());
	}

    @Override
    public final qb0 getParent() {return q();}
}
