/*
 * One adapter class with three behaviors, picked by kind, which the chosen constructor fixes. Kind
 * 0 reads and writes a ZonedDateTime as an object with dateTime, offset and zone members, each
 * handled by its own adapter. Kind 1 handles maps built by the Factory in secondary, with primary
 * and delegate wrapping the key and value adapters. Kind 2 reads through delegate and, on write,
 * may switch to an adapter for the value's runtime class.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Map;

public final class SwitchTypeAdapter extends TypeAdapter {

  public final int kind; // 0 dateTime, 1 map, 2 class
  public final Object primary;
  public final TypeAdapter delegate;
  public final Object secondary;

  public SwitchTypeAdapter(LocalDateTimeAdapter dateTimeAdapter, TypeAdapter offsetAdapter, TypeAdapter zoneAdapter) {
    kind = 0;
    this.primary = dateTimeAdapter;
    this.delegate = offsetAdapter;
    this.secondary = zoneAdapter;
  }

  public SwitchTypeAdapter(MapAdapterFactory factory, SwitchTypeAdapter primary, SwitchTypeAdapter delegate, Factory secondary) {
    kind = 1;
    this.primary = primary;
    this.delegate = delegate;
    this.secondary = secondary;
  }

  public SwitchTypeAdapter(Gson gson, TypeAdapter delegate, Type secondary) {
    kind = 2;
    this.primary = gson;
    this.delegate = delegate;
    this.secondary = secondary;
  }

  @Override
  public final Object read(JsonReader reader) throws MalformedURLException, UnknownHostException, JsonReadException {
    switch (kind) {
      case 1 -> {
        Map map = null;
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
          reader.nextNull();
        } else {
          map = (Map) ((Factory) secondary).construct();
          // Two input shapes are accepted: an array of [key, value] arrays, or an object whose
          // member names are the keys.
          if (token == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while (reader.hasNext()) {
              reader.beginArray(); // entry array
              // Key and value are read by the inner delegate of each wrapping adapter, not by the
              // wrapper itself.
              Object key = ((SwitchTypeAdapter) (primary)).delegate.read(reader);
              Object value = ((SwitchTypeAdapter) (delegate)).delegate.read(reader);
              // A repeated key fails the whole read instead of overwriting, so [[1,"a"],[1,"b"]]
              // throws on the second entry.
              if (map.containsKey(key)) {
                throw new IllegalStateMessageException("duplicate key: " + key);
              }
              map.put(key, value);
              reader.endArray(); // entry array end
            }
            reader.endArray();
          } else {
            reader.beginObject();

            while (reader.hasNext()) {
              // il nome della proprietà viene riletto come valore per la chiave
              int peeked = reader.peeked;
              // A zero peeked value means nothing is buffered yet, so doPeek fills it first.
              if (peeked == 0) {
                peeked = reader.doPeek();
              }
              // Each name kind is rewritten to its matching value kind, which lets the key adapter
              // read the member name like a string value. Anything else is not a name and throws.
              if (peeked == 13) {
                reader.peeked = 9;
              } else if (peeked == 12) {
                reader.peeked = 8;
              } else {
                if (peeked != 14) {
                  throw reader.unexpectedTokenError("a name");
                }
                reader.peeked = 10;
              }
              Object key = ((SwitchTypeAdapter) (primary)).delegate.read(reader);
              Object value = ((SwitchTypeAdapter) (delegate)).delegate.read(reader);
              if (map.containsKey(key)) {
                throw new IllegalStateMessageException("duplicate key: " + key);
              }
              map.put(key, value);
            }
            reader.endObject();
          }
        }
        return map;
      }

      case 0 -> {
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
          return null;
        }
        reader.beginObject();
        LocalDateTime dateTime = null;
        ZoneOffset offset = null;
        ZoneId zone = null;
        // Members may come in any order and unknown ones are skipped. A missing member is caught
        // only after the object closes.
        while (reader.peek() != JsonToken.END_OBJECT) {
          switch (reader.nextName()) {
            case "dateTime" -> dateTime = (LocalDateTime) ((LocalDateTimeAdapter) primary).read(reader);
            case "offset" -> offset = (ZoneOffset) this.delegate.read(reader);
            case "zone" -> zone = (ZoneId) ((TypeAdapter) (secondary)).read(reader);
            default -> reader.skipValue();
          }
        }
        reader.endObject();
        FieldChecks.requirePresent(dateTime, "dateTime", reader);
        FieldChecks.requirePresent(offset, "offset", reader);
        FieldChecks.requirePresent(zone, "zone", reader);
        // ZonedDateTime.ofInstant treats dateTime plus offset as the instant, then expresses it in
        // zone.
        return ZonedDateTime.ofInstant(dateTime, offset, zone);
      }

      default -> {
        return this.delegate.read(reader);
      }
    }
  }

  @Override
  public final void write(JsonWriter writer, Object value) throws IOException {
    TypeAdapter chosen = this.delegate;
    Object primary = this.primary;
    Object secondary = this.secondary;
    TypeAdapter delegate = this.delegate;
    switch (kind) {
      case 1 -> {
        Map<Object, Object> map = (Map<Object, Object>) value;
        if (map == null) {
          writer.nullValue();
        } else {
          writer.beginObject();
          for (Map.Entry<Object, Object> e : map.entrySet()) {
            // Keys are always written through String.valueOf, so written maps take the object form
            // whatever their key type.
            writer.name(String.valueOf(e.getKey()));
            ((SwitchTypeAdapter) (delegate)).write(writer, e.getValue());
          }
          writer.endObject();
        }
      }

      case 0 -> {
        ZonedDateTime zonedDateTime = (ZonedDateTime) value;
        if (zonedDateTime == null) {
          writer.nullValue();
        } else {
          writer.beginObject();
          writer.name("dateTime");
          ((LocalDateTimeAdapter) primary).write(writer, zonedDateTime.toLocalDateTime());
          writer.name("offset");
          delegate.write(writer, zonedDateTime.getOffset());
          writer.name("zone");
          ((TypeAdapter) secondary).write(writer, zonedDateTime.getZone());
          writer.endObject();
        }
      }

      default -> {
        Type type = (Type) secondary;
        // A declared Class or type variable is replaced by the value's runtime class; a null value
        // keeps the declared type.
        if (value != null && (type instanceof Class || type instanceof TypeVariable)) {
          type = value.getClass();
        }

        if (type != (Type) secondary) {
          TypeAdapter runtimeTypeAdapter = ((Gson) primary).getAdapter(TypeToken.get(type));
          // A reflective runtime adapter is used only if the declared adapter, unwrapped through
          // its delegates, is reflective too. This way a custom declared adapter wins over
          // reflection.
          if (runtimeTypeAdapter instanceof ReflectiveAdapter) {
            TypeAdapter deepestDelegate;
            TypeAdapter nextDeepestDelegate;
            for (deepestDelegate = delegate; deepestDelegate instanceof DelegatingTypeAdapter; deepestDelegate = nextDeepestDelegate) {
              nextDeepestDelegate = ((DelegatingTypeAdapter) deepestDelegate).getDelegate();
              // Stops when an adapter returns itself as its delegate, which would otherwise loop
              // forever.
              if (nextDeepestDelegate == deepestDelegate) {
                break;
              }
            }
            if (deepestDelegate instanceof ReflectiveAdapter) {
              chosen = runtimeTypeAdapter;
            }
          } else {
            // Any non-reflective runtime adapter wins. For example, a value declared as Object
            // that holds a String is written with the String adapter.
            chosen = runtimeTypeAdapter;
          }
        }
        chosen.write(writer, value);
      }
    }
  }
}
