/*
 * Continuation that stores the value it is resumed with, sets the top bit of hashState as a flag,
 * and then calls builder.invoke again, passing itself.
 */
package unnamed;

public final class ContinuationWrapper extends ContinuationBase
{
    public final AlertBuilder builder;
    public Object value;
    public int hashState;

    @Override
    public final Object invoke(Object result)
    {
        value = result;
        hashState |= 0x80000000;
        return builder.invoke(null, this);
    }

    public ContinuationWrapper(AlertBuilder builder, ContinuationBase completion)
    {
        super(completion);
        this.builder = builder;
    }
}
