/*
 * Type adapter factory in which kind chooses one fixed match. Kind 0 returns the held
 * NumberAdapter for Number, kind 1 builds an ObjectTypeAdapter around the held delegate for
 * Object, and any other kind returns the held CalendarAdapter for Calendar or GregorianCalendar.
 * Any other raw type gets null.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class MultiTypeFactory implements TypeAdapterFactory {
    
    public final byte kind;
    /**
     * The object held here must match kind, or the casts in create and toString throw
     * ClassCastException.
     */
    public final Object adapter;
    
    public MultiTypeFactory(Object adapter, byte kind) {
        this.kind = kind;
        this.adapter = adapter;
    }
    
    @Override
    public final TypeAdapter create(JsonMapper jsonMapper, TypeToken typeToken) {
        switch (kind) {
            case 0:
                // Raw types are compared with ==, so subclasses do not match: a TypeToken for
                // Integer returns null here.
                return typeToken.getRawType() == Number.class ? (NumberAdapter) adapter : null;
            case 1:
                // A new ObjectTypeAdapter is built on each matching call.
                return typeToken.getRawType() == Object.class ? new ObjectTypeAdapter(jsonMapper, (TypeAdapterDelegate) adapter) : null;
            default:
                return (typeToken.getRawType() == Calendar.class || typeToken.getRawType() == GregorianCalendar.class) ? (CalendarAdapter) adapter : null;
        }
    }

    @Override
    public final String toString() {
        // Only kind 2 has its own description; every other kind uses Object's toString.
        switch (kind) {
            default:
                return super.toString();
            case 2:
                return "Factory[type=" + Calendar.class.getName() + "+" + GregorianCalendar.class.getName() + ",adapter=" + (CalendarAdapter) adapter + "]";
        }
    }
}
