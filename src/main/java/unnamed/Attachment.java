/*
 * Plain attachment record; the second constructor fills it from a captured image.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import it.mimedex.iriday.SignatureType;

public final class Attachment
{
	public long timestamp;
	public int type = 0;
	public String name;
	public String path;
	public String description;
	public String url;
	public String details;
	public Bitmap image;
	public int position;
	public boolean selected;
	public SignatureType owner;

	public Attachment()
	{
	}

	/**
	 * Copies the captured image's fields, sets the type to 5 and decodes the bytes into a Bitmap.
	 * When the bytes are null, or cannot be decoded, the image stays null.
	 */
	public Attachment(CapturedImage capturedImage, int position)
	{
		this.name = capturedImage.name;
		this.type = 5;
		byte[] bytes = capturedImage.bytes;
		if (bytes != null)
			image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		this.path = capturedImage.path;
		this.url = capturedImage.url;
		this.details = capturedImage.details;
		this.timestamp = capturedImage.timestamp;
		this.position = position;
	}


}
