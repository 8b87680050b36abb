/*
 * Combines several MessageInfoFactory instances behind one interface. Both lookups walk the first
 * two entries of the factories array in order, and the first factory that supports the type
 * decides. isSupported reports whether either of them accepts the type. messageInfoFor asks the
 * first supporting factory for the info, or throws UnsupportedOperationException when neither
 * does.
 */
package unnamed;

/** A factory that houses multiple message info factories. */
public final class CompositeMessageInfoFactory implements MessageInfoFactory {

    public final MessageInfoFactory[] factories;

    public CompositeMessageInfoFactory(MessageInfoFactory... messageInfoFactories) {
        this.factories = messageInfoFactories;
    }

    @Override
    public final boolean isSupported(Class messageType) {
        for (int i = 0; i < 2; i++) {
            if (factories[i].isSupported(messageType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final MessageInfo messageInfoFor(Class messageType) {
        for (int i = 0; i < 2; i++) {
            MessageInfoFactory factory = factories[i];
            // The type is checked with isSupported before messageInfoFor is called on the same
            // factory, so a factory is never asked for a type it refuses.
            if (factory.isSupported(messageType)) {
                return factory.messageInfoFor(messageType);
            }
        }
        String valueOf = String.valueOf(messageType.getName());
        // An empty type name produces just the bare message prefix; otherwise the name is appended
        // to it.
        throw new UnsupportedOperationException(valueOf.length() != 0
                ? "No factory is available for message type: ".concat(valueOf)
                : new String("No factory is available for message type: "));
    }
}
