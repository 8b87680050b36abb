/*
 * Actual activity output whose start and creation data are nullable boxed values.
 */
package it.mimedex.iriday.serverquery;

public class Models$ActualActivityOutPut extends Models$ActualActivityBase {
    public Long createdTimestamp;
    public Long startTimestamp;
    public Integer startUserId;
}
