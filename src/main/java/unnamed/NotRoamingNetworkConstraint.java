/*
 * Filters WorkSpecs whose network constraint is NOT_ROAMING; accepts() reports true when a
 * NetworkState fails that requirement.
 */
package unnamed;

import android.os.Build;

/** A {@link ItemFilter} for tracking whether the device has a
 *  connected and not roaming network connection.
 */
public final class NotRoamingNetworkConstraint extends ItemFilter {

    public static final String TAG = LogTagFactory.createTag("NetworkNotRoamingCtrlr");

    public NotRoamingNetworkConstraint(FilterContext context) {
        super(context);
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public boolean matches(WorkSpec workSpec) {
        return workSpec.constraints.type == NetworkConstraint.NOT_ROAMING;
    }

    @Override
    public boolean accepts(Object o) {
        // Throws ClassCastException unless o is a NetworkState.
        NetworkState network = (NetworkState) o;
        boolean connectedAndNotRoaming = false;
        boolean connected = network.connected;
        // Not-roaming is not enforced before API 24.
        if (Build.VERSION.SDK_INT < 24) {
            LogTagFactory.logger().warning(
                    TAG,
                    "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            // Below API 24 only connectivity is checked, so a connected roaming network counts as
            // satisfying the requirement.
            if (!connected) return true;
        }
        else {
            connectedAndNotRoaming =  connected && network.notRoaming;
            // From API 24, a disconnected or a roaming network both yield true; connected and not
            // roaming yields false.
            if (!connectedAndNotRoaming) return true;
        }
        return false;
    }
}
