/*
 * Annotation carrying a required int tag and an integer encoding that defaults to
 * IntEncodingType.DEFAULT.
 */
package unnamed;

public @interface ProtoField {
    int tag();

    IntEncodingType intEncoding() default IntEncodingType.DEFAULT;
}
