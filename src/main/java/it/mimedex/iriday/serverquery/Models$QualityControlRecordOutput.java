/*
 * Carries the record quantity as a BigDecimal.
 */
package it.mimedex.iriday.serverquery;

import java.math.BigDecimal;

public class Models$QualityControlRecordOutput extends Models$QualityControlRecord {
    public BigDecimal quantity;
}
