/*
 * Exposes a GatewayService as a GatewayContract, adding no methods of its own.
 */
package unnamed;

public final class GatewayWrapper implements GatewayContract
{
	public final GatewayService gateway;

	public GatewayWrapper(GatewayService gateway)
	{
		this.gateway = gateway;
    }
}
