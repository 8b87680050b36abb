/*
 * Contract for checking whether a table name is accepted and for clearing state.
 */
package unnamed;

public interface DbLocks {

    boolean accepts(String table);

    void clear();
}
