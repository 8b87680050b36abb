/*
 * Holds a date given as text and turns it into the string shown to the user. The constructor
 * parses the text as an ISO-8601 date and logs any failure. getDisplayText then picks the empty
 * placeholder, a word for the day before, the same day or the day after today, the full localized
 * date, or the raw text. Equality and hashing use the text alone.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import it.mimedex.iriday.ErrorLogger;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;
import java.util.Objects;

public final class DateValue implements DisplayValue
{
    public String text;
    public LocalDate date;

    public DateValue(String text)
    {
        this.text = text;
        if (!TextUtils.isEmpty(text))
        {
            try
            {
                // LocalDate.parse expects the yyyy-MM-dd form; on failure date stays null, so the
                // raw text is shown later.
                date = LocalDate.parse(text);
            }
            catch (Exception e)
            {
                ErrorLogger.saveException(e, true);
            }
        }
    }

    public DateValue()
    {
    }

    @Override
    public String getDisplayText()
    {
        // Null text from the no-argument constructor counts as empty too.
        if (TextUtils.isEmpty(text))
            return DisplayDefaults.EMPTY;
        else if (date != null)
        {
            FormatStyle style = FormatStyle.FULL;
            try
            {
                // ieri, oggi e domani vengono mostrati a parole
                long between = ChronoUnit.DAYS.between(LocalDate.now(), date);
                Context context = MyApplication.appContext;
                String relative;
                // between is positive when date is after today; a date two days ahead gives 2 and
                // falls through to the FULL format.
                if (between == -1L)
                    relative = context.getString(R.string.ieri);
                else if (between == 0L)
                    relative = context.getString(R.string.oggi);
                else if (between == 1L)
                    relative = context.getString(R.string.domani);
                else
                    relative = null;
                if (relative != null)
                    return relative;
                return date.format(DateTimeFormatter.ofLocalizedDate(style));
            }
            catch (Exception e)
            {
                ErrorLogger.saveException(e, true);
                // A formatting or resource failure is logged and yields null, not the raw text.
                return null;
            }
        }
        else
            return text;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DateValue dateValue = (DateValue) o;
        // date is derived from text, so comparing text alone is enough and matches hashCode.
        return Objects.equals(text, dateValue.text);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(text);
    }
}
