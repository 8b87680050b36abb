package it.mimedex.iriday;

import java.math.BigDecimal;

/**
 * A recorded quality control: quantity checked, who and when, its notes; it stays passed until one
 * of its values is invalid.
 */
public class ControlRecord {
    public BigDecimal quantity;
    public String unit;
    public long timestamp;
    public String operator;
    public String note;
    public String note2;
    public boolean passed = true;
}
