/*
 * Immutable result of one barcode read: format, display and raw text, raw bytes, corner points, a
 * checksum flag and typed payloads for calendar event, contact, driver licence, email, geo point,
 * phone, SMS, metadata and wifi. writeToParcel flattens it into a tagged parcel block, and the
 * shared CREATOR handles the reverse direction.
 */
package unnamed;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

public final class BarcodeData extends SafeParcelableBase {
    public static final Parcelable.Creator<BarcodeData> CREATOR = new IndexedCreator(17);

    public final int format;

    public final BarcodeDriverLicense driverLicense;
    public final String displayValue;
    public final String rawValue;
    public final int valueFormat;
    public final Point[] cornerPoints;
    public final MetadataParcel metadata;
    public final AppVersionInfo emailMessage;
    public final BarcodeGeoPoint geoPoint;
    public final BarcodeSms sms;
    public final byte[] rawBytes;
    public final boolean checksumValid;
    public final BarcodeCalendarEvent calendarEvent;
    public final BarcodeContactInfo contactInfo;
    public final BarcodePhone phone;
    public final BarcodeWifi wifi;

    /**
     * Parameter order matches the field ids used in writeToParcel, from 2 for format through 17
     * for checksumValid.
     */
    public BarcodeData(int format, String displayValue, String rawValue, int valueFormat, Point[] cornerPoints, BarcodeCalendarEvent calendarEvent, BarcodeContactInfo contactInfo, BarcodeDriverLicense driverLicense, AppVersionInfo emailMessage, BarcodeGeoPoint geoPoint, BarcodePhone phone, BarcodeSms sms, MetadataParcel metadata, BarcodeWifi wifi, byte[] rawBytes, boolean checksumValid) {
        this.format = format;
        this.displayValue = displayValue;
        this.rawBytes = rawBytes;
        this.rawValue = rawValue;
        this.valueFormat = valueFormat;
        this.cornerPoints = cornerPoints;
        this.checksumValid = checksumValid;
        this.calendarEvent = calendarEvent;
        this.contactInfo = contactInfo;
        this.driverLicense = driverLicense;
        this.emailMessage = emailMessage;
        this.geoPoint = geoPoint;
        this.phone = phone;
        this.sms = sms;
        this.metadata = metadata;
        this.wifi = wifi;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // beginHeader opens the block and returns a value that finishHeader needs at the end to
        // close it, so every field must be written between the two calls.
        int header = CompatUtils.beginHeader(parcel, 20293);
        // Fixed-size fields get an explicit header with their id and size 4 before the raw
        // writeInt. Strings, the point array, nested parcelables and the byte array go through
        // helpers that take their id.
        CompatUtils.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.format);
        CompatUtils.writeString(parcel, 3, this.displayValue);
        CompatUtils.writeString(parcel, 4, this.rawValue);
        CompatUtils.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.valueFormat);
        CompatUtils.writeTypedArray(parcel, 6, this.cornerPoints, i);
        CompatUtils.writeParcelable(parcel, 7, this.calendarEvent, i);
        CompatUtils.writeParcelable(parcel, 8, this.contactInfo, i);
        CompatUtils.writeParcelable(parcel, 9, this.driverLicense, i);
        CompatUtils.writeParcelable(parcel, 10, this.emailMessage, i);
        CompatUtils.writeParcelable(parcel, 11, this.geoPoint, i);
        CompatUtils.writeParcelable(parcel, 12, this.phone, i);
        CompatUtils.writeParcelable(parcel, 13, this.sms, i);
        CompatUtils.writeParcelable(parcel, 14, this.metadata, i);
        CompatUtils.writeParcelable(parcel, 15, this.wifi, i);
        CompatUtils.writeByteArray(parcel, 16, this.rawBytes);
        CompatUtils.writeHeader(parcel, 17, 4);
        // The boolean is written as an int under id 17: 1 for true, 0 for false.
        parcel.writeInt(this.checksumValid ? 1 : 0);
        CompatUtils.finishHeader(parcel, header);
    }
}
