package unnamed;

public interface Listener {
    void onChanged(ChangeSource adapterWith2Attages);
}
