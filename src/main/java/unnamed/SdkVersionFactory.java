/*
 * Null or version 34 and above gives DefaultStrategy; 33 gives LegacyStrategy.
 */
package unnamed;

public class SdkVersionFactory extends BaseFactory {
    @Override
    public final Step create() {
        Integer num = SdkVersion.version;
        if (num == null || num.intValue() >= 34) {
            return new DefaultStrategy();
        }
        return new LegacyStrategy();
    }
}
