/*
 * Marker object whose string form is always the fixed text "Failed".
 */
package unnamed;

public class Failure {
    @Override
    public String toString() {
        return "Failed";
    }
}
