package unnamed;

public abstract class CodeExpander extends com.google.zxing.oned.UPCEANReader
{
	public static final int[] DIGIT_MAP =
			{
					0, 11, 13, 14, 19,
					25, 28, 21, 22, 26,
			};

	public static final int[][] DIGIT_TABLE =
			{
					{
							56, 52, 50, 49, 44,
							38, 35, 42, 41, 37
					},
					{
							7, 11, 13, 14, 19,
							25, 28, 21, 22, 26
					}
			};

	/**
	 * Expands a short code into its full form, inserting zeros at the place given
	 * by the character at index 6.
	 *
	 * @param code The short code, at least seven characters long
	 * @return The expanded code
	 */
	public static String expandCode(String code)
	{
		// The code needs at least seven characters, or getChars throws. The buffer holds
		// characters 1 to 6.
		char[] buffer = new char[6];
		code.getChars(1, 7, buffer, 0);
		StringBuilder builder = new StringBuilder(12);
		builder.append(code.charAt(0));
		char lastChar = buffer[5];
		// Examples: "0123452" becomes "01220000345", "0123453" becomes "01230000045", "0123454"
		// becomes "01234000005", and "0123457" becomes "01234500007".
		switch (lastChar)
		{
			case '0':
			case '1':
			case '2':
			{
				builder.append(buffer, 0, 2);
				builder.append(lastChar);
				builder.append("0000");
				builder.append(buffer, 2, 3);
				break;
			}
			case '3':
			{
				builder.append(buffer, 0, 3);
				builder.append("00000");
				builder.append(buffer, 3, 2);
				break;
			}
			case '4':
			{
				builder.append(buffer, 0, 4);
				builder.append("00000");
				builder.append(buffer[4]);
				break;
			}
			default:
			{
				builder.append(buffer, 0, 5);
				builder.append("0000");
				builder.append(lastChar);
				break;
			}
		}
		// An optional eighth character is appended; any characters after it are ignored.
		if (code.length() >= 8)
			builder.append(code.charAt(7));
		return builder.toString();
	}
}
