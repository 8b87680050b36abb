/*
 * Maps OperationResultType constants, by ordinal, to case numbers 1 to 5 for five named results,
 * leaving 0 for any other constant. For example, mapping[LOCAL_ERROR.ordinal()] is 3.
 */
package unnamed;

public abstract class ResultSwitchMap
{
    public static final int[] mapping;
    static
    {
        // Sizing by values().length makes every ordinal a valid index.
        mapping = new int[OperationResultType.values().length];
        // Each store has its own try that ignores NoSuchFieldError, so a missing constant leaves
        // its slot at 0 instead of failing class initialization.
        try
        {
            mapping[OperationResultType.SUCCESSO.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            mapping[OperationResultType.CONNESSIONE_ASSENTE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            mapping[OperationResultType.LOCAL_ERROR.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            mapping[OperationResultType.PARSE_EXCEPTION.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            mapping[OperationResultType.DATABASE_ERROR.ordinal()] = 5;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
