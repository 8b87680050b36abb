/*
 * Reads one Number from a ValueReader and reports bad input through DataException.
 */
package unnamed;

public interface NumberReader {
    Number readNumber(ValueReader input) throws DataException;
}
