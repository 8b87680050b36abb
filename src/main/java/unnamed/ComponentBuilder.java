/*
 * Collects the pieces of a component definition (the interfaces it provides, the dependencies it
 * needs, a factory, a name and two integer settings) and turns them into a Component in build.
 * Constructors seed providedInterfaces with the main interface plus any extras, and addDependency
 * refuses a dependency on any of them, so interfaces are in place before dependencies are added.
 */
package unnamed;

import android.util.SparseArray;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public final class ComponentBuilder {
    public final AbstractCollection providedInterfaces;
    public final Cloneable dependencies;

    public Object factory;
    public Serializable componentName;
    public int instantiation;
    public int componentType;
    public final Cloneable exposedInterfaces;

    /**
     * Each extra Class is null-checked and wrapped with TypeKey.of, then added to
     * providedInterfaces, not to the exposedInterfaces field.
     */
    public ComponentBuilder(Class providedInterface, Class[] exposedInterfaces) {
        componentName = null;
        this.providedInterfaces = new HashSet<>();
        this.dependencies = new HashSet<>();
        this.instantiation = 0;
        componentType = 0;
        this.exposedInterfaces = new HashSet<>();

        providedInterfaces.add(TypeKey.of(providedInterface));
        for (Class intf : exposedInterfaces) {
            ColorResolver.requireNonNull(intf, "Null interface");
            providedInterfaces.add(TypeKey.of(intf));
        }
    }

    // List- and array-backed variant of the same storage
    public ComponentBuilder() {
        componentName = new ArrayList<>();
        this.providedInterfaces = new ArrayList<>();
        this.dependencies = new SparseArray<>();
        this.exposedInterfaces = new SparseArray<>();
    }

    public ComponentBuilder(TypeKey providedInterface, TypeKey[] exposedInterfaces) {
        componentName = null;
        this.providedInterfaces = new HashSet<>();
        this.dependencies = new HashSet<>();
        this.instantiation = 0;
        componentType = 0;
        this.exposedInterfaces = new HashSet<>();
        providedInterfaces.add(providedInterface);
        // All elements are checked first and then added together in one Collections.addAll call.
        for (TypeKey intf : exposedInterfaces) {
            ColorResolver.requireNonNull(intf, "Null interface");
        }
        Collections.addAll(providedInterfaces, exposedInterfaces);
    }

    public void addDependency(Dependency dependency) {
        TypeKey intf = dependency.type;
        // A dependency is stored only when its type is not already provided; otherwise the failure
        // is reported through CompletionCallback.fail.
        if (!providedInterfaces.contains(intf)) {
            ((HashSet) dependencies).add(dependency);
            return;
        }
        CompletionCallback.fail("Components are not allowed to depend on interfaces they themselves provide.");
    }

    public Component build() {
        if (factory != null) {
            // The provided interfaces and dependencies are copied into new sets, so later changes
            // to the builder do not alter the built component.
            return new Component((String) componentName, new HashSet<>((HashSet) providedInterfaces),
                    new HashSet<>((HashSet) dependencies), instantiation, componentType, (ValueProvider) factory, (HashSet) exposedInterfaces);
        }
        Diagnostics.fail("Missing required property: factory.");
        return null;
    }
}
