/*
 * Plain mutable data holder with public fields and no behaviour; amount is a BigDecimal and unit a
 * CursorRowMapper.
 */
package unnamed;

import it.mimedex.iriday.CursorRowMapper;

import java.math.BigDecimal;

public final class DataRecord2 {
    public int id;
    public String code;
    public String name;
    public String description;
    public BigDecimal amount;
    public CursorRowMapper unit;
    public boolean active;
}
