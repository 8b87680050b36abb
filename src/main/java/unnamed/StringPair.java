/*
 * Mutable pair of strings, both null until assigned directly.
 */
package unnamed;

public final class StringPair
{
    public String firstValue, secondValue;

    public StringPair()
    {
    }
}
