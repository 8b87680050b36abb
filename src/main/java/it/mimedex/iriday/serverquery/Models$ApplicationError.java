/*
 * Captured error details: message, stack trace, throwing class and method, type and timestamp.
 */
package it.mimedex.iriday.serverquery;

public class Models$ApplicationError {
    public boolean isException;
    public String message;
    public String stackTrace;
    public String throwingClass;
    public String throwingMethod;
    public long timestamp;
    public String type;
    /**
     * The caught flag and throwing line stay null until a caller fills them.
     */
    public Boolean isCaught = null;
    public Integer throwingLine = null;
}
