/*
 * A FlagOverride whose parsing depends on the constructor used. The Boolean constructor fixes the
 * flag name to "enable_log_sampling_rules" and turns the raw text into a Boolean. The String
 * constructor takes any flag name with no override value and passes the raw text back unchanged.
 */
package unnamed;

import android.util.Log;

public final class BooleanFlagOverride extends FlagOverride {

    // 0 parses a boolean value, otherwise the raw string is returned
    public final int kind;

    /** {@inheritDoc} */
    @Override
    public final Object parseValue(String rawValue) {
        switch (kind) {
            case 0: {
                Boolean bool = null;
                // Text matching neither FlagPatterns pattern is logged under the tag
                // "PhenotypeFlag" and yields null rather than false.
                if (FlagPatterns.truePattern.matcher(rawValue).matches()) {
                    bool = Boolean.TRUE;
                } else if (FlagPatterns.falsePattern.matcher(rawValue).matches()) {
                    bool = Boolean.FALSE;
                } else {
                    Log.e(
                            "PhenotypeFlag",
                            new StringBuilder(28 + this.flagName.length() + rawValue.length())
                                    .append("Invalid boolean value for ")
                                    .append(this.flagName)
                                    .append(": ")
                                    .append(rawValue)
                                    .toString());
                }
                return bool;
            }
            default:
                return rawValue;
        }
    }

    public BooleanFlagOverride(PhenotypeConfig phenotypeConfig, Boolean overriden) {
        super(phenotypeConfig, "enable_log_sampling_rules", overriden);
        kind = 0;
    }

    public BooleanFlagOverride(PhenotypeConfig phenotypeConfig, String name) {
        super(phenotypeConfig, name, null);
        kind = 1;
    }

}
