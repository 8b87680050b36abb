/*
 * Builds the base spec from the default timing record and adds nothing.
 */
package unnamed;

public final class DefaultConfig extends BaseSpec
{
	public DefaultConfig()
	{
		super(TimingRecord.getDefaultInstance());
	}
}
