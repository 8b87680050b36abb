package unnamed;

/**
 * Converts a value into another one.
 */
public interface Converter extends ConverterBase {

		/**
		 * Returns the converted form of value.
		 */
		Object convert(Object value);

}
