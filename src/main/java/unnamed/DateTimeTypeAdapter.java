/*
 * Converts Year, YearMonth, Duration, Instant, LocalDate, LocalTime, MonthDay, Period or Calendar
 * values to and from a JSON object of long numbers, with the type chosen by the kind code fixed at
 * construction. write pulls the numbers out of the value in a fixed order and pairs the i-th
 * number with the i-th configured name. read looks each incoming name up in the same list to put
 * its number back in that slot, then calls the factory for the kind. Both directions therefore
 * rely on fieldNames being listed in the order that the switch for the kind uses.
 */
package unnamed;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.MonthDay;
import java.time.Period;
import java.time.Year;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Serializer and deserializer for {@code java.time} instances and {@link Calendar}.
 * <p>
 * Each instance is serialized as a JSON object holding one number per configured field name; the
 * numbers are matched to the names by position.
 */
@SuppressWarnings("unchecked")
public final class
DateTimeTypeAdapter extends TypeAdapter<Object> {

    // 0 Year, 1 YearMonth, 2 Duration, 3 Instant, 4 LocalDate, 5 LocalTime, 6 MonthDay, 7 Period, otherwise Calendar
    public final int kind;
    /**
     * Position in this list is the argument position for the kind's factory. read fails with an
     * index error if it holds fewer names than the factory uses, and write fails if it holds more
     * names than the kind produces.
     */
    public final List<String> fieldNames;

    public DateTimeTypeAdapter(int kind, String[] fieldNames) {
        this.kind = kind;
        this.fieldNames = Arrays.asList(fieldNames);
    }

    @Override
    public final Object read(JsonReader r) throws DataException {
        // A JSON null is consumed and yields a Java null rather than an object.
        if(r.peek() == JsonToken.NULL) {
            r.nextNull();
            return null;
        }
        r.beginObject();

        // Read the serialized fields by name so we can use them to invoke the factory
        long[] args = new long[fieldNames.size()];
        int i;
        while(r.peek() != JsonToken.END_OBJECT) {
            // indexOf matches only the first occurrence of a name. Unknown names are skipped, a
            // name missing from the object leaves 0 in its slot, and a name repeated in the object
            // keeps its last value.
            i = fieldNames.indexOf(r.nextName());
            if(i >= 0)
                args[i] = r.nextLong();
            else
                r.skipValue();
        }
        r.endObject();

        // Create the object
        switch(kind) {
            // Math.toIntExact throws ArithmeticException when a stored long does not fit in an
            // int, for example a year of 3000000000.
            case 0: return Year.of(Math.toIntExact(args[0]));
            case 1: return YearMonth.of(Math.toIntExact(args[0]), Math.toIntExact(args[1]));
            // The nanosecond part is an adjustment added to the seconds, so {seconds: 5, nanos:
            // 1500000000} reads back as 6.5 seconds.
            case 2: return Duration.ofSeconds(args[0], args[1]);
            case 3: return Instant.ofEpochSecond(args[0], args[1]);
            case 4: return LocalDate.of(Math.toIntExact(args[0]), Math.toIntExact(args[1]), Math.toIntExact(args[2]));
            case 5: return LocalTime.of(Math.toIntExact(args[0]), Math.toIntExact(args[1]), Math.toIntExact(args[2]), Math.toIntExact(args[3]));
            case 6: return MonthDay.of(Math.toIntExact(args[0]), Math.toIntExact(args[1]));
            case 7: return Period.of(Math.toIntExact(args[0]), Math.toIntExact(args[1]), Math.toIntExact(args[2]));
            // The month slot is passed as Calendar's zero-based month, the same value write takes
            // from Calendar.MONTH, so January round-trips as 0.
            default: return new GregorianCalendar(
                NumberConversions.toIntExact(args[0]), NumberConversions.toIntExact(args[1]), NumberConversions.toIntExact(args[2]),
                NumberConversions.toIntExact(args[3]), NumberConversions.toIntExact(args[4]), NumberConversions.toIntExact(args[5])
            );
        }
    }

    @Override
    public final void write(JsonWriter w, Object obj) throws IOException {
        if(obj == null) {
            w.nullValue();
            return;
        }
        w.beginObject();

        // Extract relevant properties from the object
        long[] args;
        switch(kind) {
            // int getters are widened to long so that every kind shares one long array.
            case 0: args = new long[] { ((Year) obj).getValue() }; break;
            case 1: args = new long[] { ((YearMonth) obj).getYear(), ((YearMonth) obj).getMonthValue() }; break;
            case 2: args = new long[] { ((Duration) obj).getSeconds(), ((Duration) obj).getNano() }; break;
            case 3: args = new long[] { ((Instant) obj).getEpochSecond(), ((Instant) obj).getNano() }; break;
            case 4: args = new long[] { ((LocalDate) obj).getYear(), ((LocalDate) obj).getMonthValue(), ((LocalDate) obj).getDayOfMonth() }; break;
            case 5: args = new long[] { ((LocalTime) obj).getHour(), ((LocalTime) obj).getMinute(), ((LocalTime) obj).getSecond(), ((LocalTime) obj).getNano() }; break;
            case 6: args = new long[] { ((MonthDay) obj).getMonthValue(), ((MonthDay) obj).getDayOfMonth() }; break;
            case 7: args = new long[] { ((Period) obj).getYears(), ((Period) obj).getMonths(), ((Period) obj).getDays() }; break;
            // Only year through second are written; milliseconds and time zone are dropped, and
            // read rebuilds the value in the default time zone.
            default: args = new long[] {
                ((Calendar) obj).get(Calendar.YEAR), ((Calendar) obj).get(Calendar.MONTH), ((Calendar) obj).get(Calendar.DAY_OF_MONTH),
                ((Calendar) obj).get(Calendar.HOUR_OF_DAY), ((Calendar) obj).get(Calendar.MINUTE), ((Calendar) obj).get(Calendar.SECOND)
            }; break;
        }

        // Serialize using the same order as during deserialization
        for(int i = 0; i < fieldNames.size(); i++) {
            // Names are written in list order, each followed by the number in the same position.
            w.name(fieldNames.get(i));
            w.value(args[i]);
        }
        w.endObject();
    }
}
