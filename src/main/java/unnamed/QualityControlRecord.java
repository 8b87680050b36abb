package unnamed;

import java.math.BigDecimal;

/**
 * Definisce il record di un controllo qualità.
 *
 */
public final class QualityControlRecord extends ActivityEvent
{
  /**
   * Quantità.
   */
  public BigDecimal quantity;
  /**
   * Note.
   */
  public String     note;
  public boolean    flag;

  /**
   * Crea un controllo qualità predisponendo una quantità pari ad 1.
   */
  public QualityControlRecord()
  {
    super(ActivityEventType.QUALITY_CONTROL_RECORD);
    // Quantity starts at one, not null. Note stays null and flag false.
    this.quantity = BigDecimal.ONE;
  }
}
