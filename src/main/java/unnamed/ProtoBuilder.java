/*
 * Copy-on-write builder around one message instance. buildPartial makes the instance immutable
 * through its schema and sets isBuilt. Any later mutation first copies the instance into a fresh
 * one, so a message already returned is not changed.
 */
package unnamed;

public abstract class ProtoBuilder implements Cloneable {
    public final GeneratedMessage defaultInstance;
    public GeneratedMessage instance;
    public boolean isBuilt;

    public ProtoBuilder(GeneratedMessage instance) {
        this.defaultInstance = instance;
        this.instance = (GeneratedMessage) instance.dynamicMethod(4);
        this.isBuilt = false;
    }

    public final void mergeFrom(GeneratedMessage dy) {
        ensureInstanceMutable();
        GeneratedMessage g = this.instance;
        SchemaRegistry schemaRegistry = SchemaRegistry.INSTANCE;
        schemaRegistry.schemaFor(g.getClass()).mergeFrom(g, dy);
    }

    public final void ensureInstanceMutable() {
        // After a build, the content is merged into a new instance from dynamicMethod(4), giving
        // an editable copy, and the flag is cleared.
        if (this.isBuilt) {
            GeneratedMessage copy = (GeneratedMessage) this.instance.dynamicMethod(4);
            GeneratedMessage dy = this.instance;
            SchemaRegistry schemaRegistry = SchemaRegistry.INSTANCE;
            schemaRegistry.schemaFor(copy.getClass()).mergeFrom(copy, dy);
            this.instance = copy;
            this.isBuilt = false;
        }
    }

    public final GeneratedMessage buildPartial() {
        boolean z = this.isBuilt;
        GeneratedMessage g = this.instance;
        // Repeated builds return the same instance without running makeImmutable again.
        if (z) {
            return g;
        }
        SchemaRegistry schemaRegistry = SchemaRegistry.INSTANCE;
        schemaRegistry.schemaFor(g.getClass()).makeImmutable(g);
        this.isBuilt = true;
        return this.instance;
    }

    @Override
    public final Object clone() {
        // Merges the built content into a fresh builder from the default instance. Because this
        // builds the current instance, the original builder copies it on its next change.
        ProtoBuilder newBuilder = (ProtoBuilder) this.defaultInstance.dynamicMethod(5);
        newBuilder.mergeFrom(buildPartial());
        return newBuilder;
    }
}
