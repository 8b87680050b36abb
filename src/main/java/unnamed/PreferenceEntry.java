/*
 * Pairs a String key with a Long value and compares entries by both fields. equals and hashCode
 * dereference key and value, so both must be non-null.
 */
package unnamed;

/**
 * Voce di una preferenza.
 *
 */
public final class PreferenceEntry
{
  /**
   * Chiave.
   */
  public final String
    key;
  /**
   * Valore.
   */
  public final Long
    value;

  /**
   * Crea una voce di preferenza.
   *
   * @param key Chiave
   * @param value Valore
   */
  public PreferenceEntry(String key, Long value)
  {
    this.key   = key;
    this.value = value;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    else if (obj instanceof PreferenceEntry)
    {
      final PreferenceEntry entry = (PreferenceEntry) obj;
      return this.key.equals(entry.key) && this.value.equals(entry.value);
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    // Mixes the key first and then the value: a key hash of 2 and a value hash of 5 give 31*2+5 =
    // 67.
    int hash = 31*this.key.hashCode();
    hash = hash + this.value.hashCode();
    return hash;
  }

  @Override
  public String toString()
  {
    return "Preference(key=" + this.key + ", value=" + this.value + ")";
  }
}
