package unnamed;

/** Separator between the "• label: value" parts of a one-line stage description (LavoriActivity.buildDescription). */
public final class TextSeparators {
    public static final String SEPARATOR = "  ";

    private TextSeparators() {
    }
}
