/*
 * Mutable record of a fragment's id, reference, lifecycle levels and counters; the two-argument
 * constructor starts both levels at RESUMED.
 */
package unnamed;

public final class FragmentState {
	public int id;
	public FragmentRef fragment;
	public StateLevel currentState, targetState;
	public int stopCount, startCount, resumeCount, pageCount;
	public FragmentState(int i, FragmentRef fragmentRef) {
		this.id = i;
		this.fragment = fragmentRef;
		this.targetState = this.currentState = StateLevel.RESUMED;
	}
	public FragmentState() {
	}
}
