/*
 * Wrapper that holds a list of application error records.
 */
package it.mimedex.iriday.serverquery;

import java.util.ArrayList;

public class Models$ApplicationErrorsOutPutData {
    public ArrayList<Models$ApplicationError> errors;
}
