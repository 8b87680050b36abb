/*
 * Extends AbstractList so that add, both addAll, clear, remove(Object), removeAll and retainAll
 * first call checkMutable. Once mutable is set to false, they throw through
 * CollectionErrors.throwUnmodifiable. Element storage, get and size come from subclasses.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

/**
 * Lista che può essere resa non modificabile.
 *
 */
public abstract class ProtobufList extends AbstractList implements IndexedList
{
  /**
   * Indica se la lista è modificabile.
   */
  public boolean mutable = true;

  @Override
  public final boolean add(Object o)
  {
    this.checkMutable();
    return super.add(o);
  }

  @Override
  public boolean addAll(int i, Collection collection)
  {
    this.checkMutable();
    return super.addAll(i, collection);
  }

  @Override
  public void clear()
  {
    this.checkMutable();
    super.clear();
  }

  @Override
  public final boolean equals(Object o)
  {
      if (o == this)
      {
          return true;
      }
      else if (!(o instanceof List))
      {
          return false;
      }
      else if (!(o instanceof RandomAccess))
      {
          // A list without RandomAccess is compared by AbstractList.equals, which iterates instead
          // of calling get(i) on it.
          return super.equals(o);
      }
      else
      {
          List list = (List) o;
          int size = this.size();
          if (size != list.size())
          {
              return false;
          }
          else
          {
              for (int i = 0; i < size; ++i)
              {
                  // Each element of this list has equals called on it, so its elements must be
                  // non-null for this comparison.
                  if (!this.get(i).equals(list.get(i)))
                  {
                      return false;
                  }
              }

              return true;
          }
      }
  }

  @Override
  public final int hashCode()
  {
    int size = this.size();
    int hash = 1;

    for (int i = 0; i < size; ++i)
    {
      // Uses the same 31*h + e formula as List.hashCode, so equal lists of other types hash alike.
      // For example, elements hashing 2 then 3 give 31*(31*1+2)+3 = 1026.
      hash = 31*hash + this.get(i).hashCode();
    }

    return hash;
  }

  /**
   * Lancia una eccezione se la lista non è modificabile.
   */
  public final void checkMutable()
  {
    if (!this.mutable)
      CollectionErrors.throwUnmodifiable();
  }

  @Override
  public final boolean remove(Object o)
  {
    this.checkMutable();
    return super.remove(o);
  }

  @Override
  public final boolean removeAll(Collection collection)
  {
    this.checkMutable();
    return super.removeAll(collection);
  }

  @Override
  public final boolean retainAll(Collection collection)
  {
    this.checkMutable();
    return super.retainAll(collection);
  }

  @Override
  public boolean addAll(Collection collection)
  {
    this.checkMutable();
    return super.addAll(collection);
  }
}
