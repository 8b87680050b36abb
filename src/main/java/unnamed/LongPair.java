package unnamed;

/**
 * Coppia di numeri long.
 *
 */
public final class LongPair
{
  /**
   * Both fields are mutable and stay 0 until assigned.
   */
  public long first;
  public long second;
}
