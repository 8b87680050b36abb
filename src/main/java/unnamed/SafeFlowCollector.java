/*
 * Collects a flow by running the source block with a CollectorWrapper around the collector and a
 * StateBox preset to NULL_VALUE. A suspended result is passed up unchanged; otherwise collection
 * returns the Unit instance.
 */
package unnamed;

public final class SafeFlowCollector implements AsyncFlow {
    public final SuspendBlock source;

    public SafeFlowCollector(SuspendBlock source) {
        this.source = source;
    }

    @Override
    public final Object collect(ValueCollector collector, ResumeHandle continuation) {
        StateBox box = new StateBox(1);
        box.value = FlowSymbols.NULL_VALUE;
        CollectorWrapper wrapper = new CollectorWrapper(this, box, collector);
        Object result = this.source.invoke(wrapper, continuation);
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : UnitValue.INSTANCE;
    }
}
