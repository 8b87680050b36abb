/*
 * A property reference whose get returns the simple class name of the receiver, so an ArrayList
 * receiver yields "ArrayList". The reflection flag is always false, so getCompiledReflection
 * caches and returns the object itself, and toString falls back to the "not available" text.
 * Equality needs the same owner, name, signature and an equal receiver, while the hash leaves the
 * receiver out, which stays consistent with equals.
 */
package unnamed;

public final class ClassSimpleNameReference extends PropertyReferenceBase implements ValueGetter, KCallable {
    public final boolean useKotlinReflection;

    public ClassSimpleNameReference(ReflectionOwner receiver) {
        super(receiver, ClassHolder.class, "classSimpleName", "getClassSimpleName(Ljava/lang/Object;)Ljava/lang/String;", true);
        this.useKotlinReflection = false;
    }

    @Override
    public final Object get() {
        // A null receiver makes getClass throw NullPointerException.
        Object target = this.receiver;
        Class javaClass = target.getClass();
        return javaClass.getSimpleName();
    }

    public final KCallable getCompiledReflection() {
        if (this.useKotlinReflection) {
            return this;
        } else {
            // The first call stores this object in reflected, and every later call returns that
            // cached value.
            KCallable cached = this.reflected;
            if (cached == null) {
                ReflectionSupport.instance.getClass();
                this.reflected = this;
                return this;
            }

            return cached;
        }
    }

    @Override
    public final boolean equals(Object other) {
        boolean result;
        if (other != this) {
            if (other instanceof ClassSimpleNameReference) {
                PropertyReferenceBase reference = (ClassSimpleNameReference)other;
                // Receivers are compared with FontCallback.areEqual rather than by calling
                // receiver.equals.
                result = this.getOwner().equals(reference.getOwner());
                if (result && this.name.equals(reference.name) && this.signature.equals(reference.signature) && FontCallback.areEqual(this.receiver, reference.receiver)) {
                    return true;
                } else {
                    return false;
                }
            }

            if (other instanceof ClassSimpleNameReference) {
                return other.equals(this.getCompiledReflection());
            }

            result = false;
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public final int hashCode() {
        return (this.getOwner().hashCode() * 31 + this.name.hashCode()) * 31 + this.signature.hashCode();
    }

    @Override
    public final String toString() {
        // Since getCompiledReflection returns this, the text is "property " plus the name field
        // and the note about reflection.
        KCallable callable = this.getCompiledReflection();
        if (callable != this) {
            return callable.toString();
        }

        StringBuilder builder = new StringBuilder("property ");
        builder.append(this.name);
        builder.append(" (Kotlin reflection is not available)");
        return builder.toString();
    }
}
