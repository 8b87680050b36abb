/*
 * One-method callback receiving a MainMenuItem and a boolean success flag.
 */
package unnamed;

public interface ResultCallback
{
	void onResult(MainMenuItem parent, boolean success);
}
