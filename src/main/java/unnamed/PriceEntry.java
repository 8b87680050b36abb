/*
 * Plain data holder for one priced row: id, code, texts, date, quantity with unit, and total, with
 * no behaviour.
 */
package unnamed;

import java.math.BigDecimal;
import java.time.LocalDate;

public final class PriceEntry {
    public int id;
    public String code;
    public String description;
    public String reference;
    public LocalDate date;
    public BigDecimal quantity;
    public String unit;
    public BigDecimal total;
}
