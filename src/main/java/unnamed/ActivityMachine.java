/*
 * Immutable holder of a key, a hash and an active flag whose equals and hashCode use only hash, so
 * two instances with the same hash are equal and count as one in hash sets even when their key or
 * flag differ.
 */
package unnamed;

public final class ActivityMachine
{
  public final boolean active;

  public final int hash;

  public final String key;

  public ActivityMachine(final String pKey, final int pHash, final boolean pActive)
  {
    super();

    this.hash = pHash;
    this.active = pActive;
    this.key = pKey;
  }

  /** {@inheritDoc} */
  @Override
  public boolean equals(final Object pObj)
  {
    if( this == pObj )
    {
      return true;
    }
    if( pObj == null || this.getClass() != pObj.getClass() )
    {
      return false;
    }
    final ActivityMachine SomeType = (ActivityMachine)pObj;
    if( this.hash != SomeType.hash )
    {
      return false;
    }
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public int hashCode()
  {
    return this.hash;
  }
}
