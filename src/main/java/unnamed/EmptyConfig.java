/*
 * A BaseSpec whose message is the default KeyValueMessage instance.
 */
package unnamed;

public final class EmptyConfig extends BaseSpec {
    public EmptyConfig() {
        super(KeyValueMessage.getDefaultInstance());
    }
}
