/*
 * Four categories: uncodable, one digit, two digits, or FNC_1.
 */
package unnamed;

public enum DigitEncoding
{
	UNCODABLE,
	ONE_DIGIT,
	TWO_DIGITS,
	FNC_1
}
