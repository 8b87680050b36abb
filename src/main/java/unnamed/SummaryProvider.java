package unnamed;

import androidx.preference.Preference;

/**
 * Provides a summary for a {@link Preference}.
 */
public interface SummaryProvider {
    
    /**
     * Creates a summary for the respective {@link Preference}.
     *
     * @return A summary for the respective {@link Preference}
     */
    CharSequence provideSummary(Preference preference);
}
