/*
 * Prepares a captured photo in the background. It can crop the encoded camera bytes to a centred
 * square, shrink them toward a byte budget, rotate them, re-encode them as JPEG and, for two
 * output types, build a smaller thumbnail. The input bytes come from the shared cameraState, and
 * onPostExecute writes the results back into that same object before asking the attached
 * CameraActivity to show its picture dialog. When no crop, scale or rotation is needed, nothing is
 * decoded and the original bytes pass through unchanged.
 */
package it.mimedex.iriday;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;

public final class ImageCompressTask extends AsyncTask<Void, Void, ImageCompressResult> {

	public final CameraActivity.CameraHeadlessFragment cameraState;
	public final CameraActivity.CameraOutputType imageType;
	public final int rotation;
	public final boolean mirrored;


	public ImageCompressTask (CameraActivity.CameraHeadlessFragment cameraState, CameraActivity.CameraOutputType imageType,
	                          int rotation, boolean mirrored) {
		this.cameraState = cameraState;
		this.imageType = imageType;
		this.rotation = rotation;
		this.mirrored = mirrored;
	}


	protected ImageCompressResult doInBackground (Void... voids) {
		CameraActivity.CameraOutputType outputType = this.imageType;
		// The bytes are read from the shared state when the task runs, not when it is created.
		byte[] data = this.cameraState.bitmapData;
		int rotation = this.rotation;
		boolean mirrored = this.mirrored;

		Bitmap previousBitmap = null;
		int bitmapLength = data.length;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions and allocates no pixels. A full decode happens
		// later, and only if a crop or transform needs it.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;

		double cameraRatio = (double) imageWidth / (double) imageHeight;
		// the first two output types are cropped to a square
		int typeOrdinal = outputType.ordinal();
		double requiredRatio = typeOrdinal == 0 || typeOrdinal == 1 ? 1d : cameraRatio;
		if (cameraRatio != requiredRatio) {

			int newWidth = imageWidth;
			int newHeight = imageHeight;
			int cropX = 0;
			int cropY = 0;

			// Example: a 4000x3000 image with required ratio 1 is too wide, so newWidth becomes
			// 3000 and cropX becomes (4000 - 3000) / 2 = 500, which keeps a centred square.
			if (cameraRatio > requiredRatio) {
				newWidth = (int) ((double) imageHeight * requiredRatio);
				cropX = (imageWidth - newWidth) / 2;

			} else {
				newHeight = (int) ((double) imageWidth / requiredRatio);
				cropY = (imageHeight - newHeight) / 2;
			}

			if (cropY < 0) {
				cropY = 0;
			}

			if (cropX < 0) {
				cropX = 0;
			}

			// A crop is applied only when an offset is non-zero. A 3001x3000 image gives newWidth
			// 3000 but cropX 0, so it is left uncropped.
			if (cropY != 0 || cropX != 0) {
				// The encoded length is scaled by the fraction of the area that is kept, to
				// estimate the size after cropping. In the 4000x3000 example it becomes 75% of the
				// original.
				bitmapLength = (int) (bitmapLength * ((double) newWidth / (double) imageWidth) * ((double) newHeight / (double) imageHeight));

				options = new BitmapFactory.Options();
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				previousBitmap = Bitmap.createBitmap(bitmap, cropX, cropY, newWidth, newHeight);
				imageWidth = previousBitmap.getWidth();
				imageHeight = previousBitmap.getHeight();
	        }
        }

		boolean rotationRequired = rotation != 0;
		int newWidth = rotation % 180 == 0 ? imageHeight : imageWidth;
		int newHeight = rotation % 180 == 0 ? imageWidth : imageHeight;

		int acceptableOptimalSize = 768000;

		// scale both sides so that the encoded size gets close to the target
		float ratio = (float)Math.sqrt(acceptableOptimalSize / (double)bitmapLength);
		// The factor applies to each side, so the pixel count shrinks by its square. For example,
		// 3,072,000 input bytes give sqrt(768000 / 3072000) = 0.5 per side, a quarter of the
		// pixels. Inputs of at most 768000 bytes are not scaled.
		boolean scaleRequired = ratio < 1f;

		if (scaleRequired || rotationRequired) {
			if (previousBitmap == null) {
				options = new BitmapFactory.Options();
				previousBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			}
			Matrix matrix = new Matrix();
			if (scaleRequired) {
				matrix.postScale(ratio, ratio);
			}
			if (rotationRequired) {
				// Mirrored images are rotated the opposite way.
				if (mirrored) {
					matrix.postRotate(-rotation);
				} else {
					matrix.postRotate(rotation);
				}
			}
			// Scale and rotation are applied in one filtered createBitmap call, and the result
			// replaces the cropped or freshly decoded bitmap.
			Bitmap bitmap = Bitmap.createBitmap(previousBitmap, 0, 0, previousBitmap.getWidth(), previousBitmap.getHeight(), matrix, true);
			previousBitmap = bitmap;
			newHeight = previousBitmap.getWidth();
			newWidth = previousBitmap.getHeight();
		}

		byte[] compressedData;
		// With no crop, scale or rotation no bitmap exists and the original bytes are reused;
		// otherwise the bitmap is encoded as JPEG at quality 80.
		if (previousBitmap == null) {
			compressedData = data;
		} else {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			previousBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			compressedData = stream.toByteArray();
		}
		// Output types other than the two listed below leave the thumbnail null.
		byte[] thumbnailBytes = null;
		switch (outputType) {
			case USER_PHOTO:
			case ARTICLE_IMAGE:
				// The larger of the two factors shrinks the shorter side to 400 pixels: 1200x800
				// gives max(0.333, 0.5) = 0.5, a 600x400 thumbnail. Both sides enter the max, so
				// their order does not matter.
				ratio = Math.max(400f / newHeight, 400f / newWidth);
				if (ratio < 1f) {
					if (previousBitmap == null) {
						options = new BitmapFactory.Options();
						previousBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					}
					Matrix matrix = new Matrix();
					matrix.postScale(ratio, ratio);
					Bitmap bitmap = Bitmap.createBitmap(previousBitmap, 0, 0, previousBitmap.getWidth(), previousBitmap.getHeight(), matrix, true);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
					thumbnailBytes = stream.toByteArray();
					bitmap.recycle();

				} else {
					// If the shorter side is already 400 pixels or less, the full image bytes
					// double as the thumbnail.
					thumbnailBytes = compressedData;
				}
		}
		// The bitmap is recycled only after every encode that reads it has finished.
		if (previousBitmap != null) {
			previousBitmap.recycle();
		}

		ImageCompressResult result = new ImageCompressResult();
		result.fullBytes = compressedData;
		result.thumbBytes = thumbnailBytes;
		return result;
	}


	@Override
	protected void onPostExecute (ImageCompressResult result) {
		// This runs on the main thread. The processed bytes replace the raw capture in the shared
		// state, so later readers see the compressed image.
		this.cameraState.photoTaken = true;
		this.cameraState.bitmapData = result.fullBytes;
		this.cameraState.photoThumbnail = result.thumbBytes;

		// The results are stored either way, but the dialog is shown only while the state fragment
		// is attached to an activity.
		if (this.cameraState.getActivity() != null) {

			CameraActivity activity = (CameraActivity) this.cameraState.getActivity();
			activity.showPictureDialog();
		}
	}
}
