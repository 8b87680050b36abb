/*
 * Abstract base of maintenance fields: type and job ids, plus period and time or quantity
 * finish-line values, each with an alert counterpart; only the two int fields cannot be null.
 */
package it.mimedex.iriday.serverquery;

abstract class Models$_MaintenanceForItemBase {
    public int _id;
    public Integer alertPeriod;
    public Integer alertPeriodId;
    public String alertToQtyFinishLine;
    public Integer alertToTimeFinishLine;
    public Integer jobId;
    public int maintenanceTypeId;
    public Integer period;
    public Integer periodId;
    public String toQtyFinishLine;
    public Integer toTimeFinishLine;
}
