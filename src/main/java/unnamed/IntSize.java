package unnamed;

/**
 * A (int, int) size: width and height.
 */
public final class IntSize
{
	/**
	 * The first dimension.
	 */
	public final int width;

	/**
	 * The second dimension.
	 */
	public final int height;

	/**
	 * Creates a size with the specified dimensions.
	 * 
	 * @param width see {@linkplain #width}.
	 * @param height see {@linkplain #height}.
	 */
	public IntSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * @param otherObject an element potentially equal to this one.
	 * @return true if the parameter is an IntSize with the exact same dimensions, false otherwise.
	 */
	@Override
	public boolean equals(Object otherObject)
	{
		if (otherObject == null) return false;
		if (this == otherObject) return true;
		if (!(otherObject instanceof IntSize)) return false;
		IntSize is = (IntSize)otherObject;
		if (this.width != is.width) return false;
		if (this.height != is.height) return false;
		return true;
	}

	/**
	 * @return the width rotated by 16 bits, xored with the height.
	 */
	@Override
	public int hashCode()
	{
		// Rotating width keeps its high bits in play. 123x345 gives 8060928 ^ 345 = 8061273, while
		// 345x123 gives 22610043, so swapped sizes hash differently.
		return (width << 16 | width >>> 16) ^ height;
	}

	/**
	 * Represents the size as a string for debugging purposes.
	 * 
	 * @return <code>width</code><code>x</code><code>height</code>, e.g. <code>123x345</code>.
	 */
	@Override
	public String toString()
	{
		// The capacity is the exact length, counting any minus sign, so the builder never grows.
		// 123x345 needs 7 characters.
		return new StringBuilder(String.valueOf(width).length() + 1 + String.valueOf(height).length()).append(width)
				.append('x').append(height).toString();
	}
}
