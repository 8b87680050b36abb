/*
 * Presents one slot of an ArrayMap as a Map.Entry by reading the map's parallel keys and values
 * arrays at a fixed index. Equality and hash follow the Map.Entry contract, so an entry equals any
 * entry with an equal key and value. setValue writes through to the map and creates the values
 * array if the map has none yet.
 */
package unnamed;

import java.util.Map;

final public class ArrayMapEntry implements Map.Entry
{
  public final ArrayMap map;
  public final int index;

  @Override
  public final boolean equals(Object o)
  {
    if (((o instanceof Map.Entry)) && ObjectsCompat.equals(((Map.Entry) o).getKey(), getKey()) && ObjectsCompat.equals(((Map.Entry) o).getValue(), getValue()))
    {
      return true;
    }
    {
      return false;
    }
  }

  @Override
  public final Object getKey()
  {
    return this.map.keys[index];
  }

  @Override
  public final Object getValue()
  {
    Object[] values = this.map.values;
    // Calling getClass on a null array throws NullPointerException, so a map with no values array
    // fails here.
    values.getClass();
    int index = this.index;
    return values[index];
  }

  @Override
  public final int hashCode()
  {
    Object key = getKey();
    int keyHash = key != null ? key.hashCode() : 0;
    Object value = getValue();
    // Null key or value counts as 0; for example, a key hash of 6 and a value hash of 3 give 6 ^ 3
    // = 5.
    return keyHash ^ (value != null ? value.hashCode() : 0);
  }

  @Override
  public final Object setValue(Object value)
  {
    this.map.checkMutable();
    Object[] values = this.map.values;
    if (values == null)
    {
      // Value array is created lazily, sized like the key array
      int length = map.keys.length;
      if (length < 0)
      {
        StringBuffer buffer = new StringBuffer();
        buffer.append("capacity must be non-negative.");
        AppLog.error(buffer.toString());
        return null;
      }
      else
      {
        values = new Object[length];
      }
      map.values = values;
    }
    // Returns the previous value, which is null when the array was just created.
    Object old = values[index];
    values[index] = value;
    return old;
  }

  @Override
  public final String toString()
  {
    Object key = getKey();
    Object value = getValue();
    StringBuffer buffer = new StringBuffer();
    buffer.append(key);
    buffer.append("=");
    buffer.append(value);
    return buffer.toString();
  }

  public ArrayMapEntry(ArrayMap map, int index) {
    // Throws NullPointerException for a null map before any field is set.
    map.getClass();
    this.map = map;
    this.index = index;
  }
}
