/*
 * Prepares a captured photo off the UI thread. It reads the encoded bytes from the headless camera
 * fragment and, for user photos and article images, center-crops them to a square. It then
 * downscales and rotates the image as needed and re-encodes the result as JPEG. For those two
 * square purposes it also builds a thumbnail whose shorter side is 400 pixels when the image is
 * larger. The image and thumbnail go back in a ByteArrayPair, and onPostExecute on the UI thread
 * writes them into the same fragment before asking the activity, if still attached, to show the
 * picture dialog.
 */
package it.mimedex.iriday;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;

public final class CameraImageTask extends AsyncTask<Void,Void,ByteArrayPair> {
    /**
     * Supplies the encoded input bytes read in doInBackground, and receives the processed image,
     * the thumbnail and the pictureRequested flag in onPostExecute.
     */
    public final CameraActivity.CameraHeadless activityState;
    public final CameraActivity.CameraOutputType photoType;
    /**
     * Degrees handed to Matrix.postRotate; zero means no rotation is applied.
     */
    public final int rotation;
    /**
     * When true the rotation is applied in the opposite direction.
     */
    public final boolean mirrored;

    public CameraImageTask(CameraActivity.CameraHeadless fragment, CameraActivity.CameraOutputType purpose,
                    final int rotation, final boolean mirrored) {
        super();

        activityState = fragment;
        this.photoType = purpose;
        this.rotation = rotation;
        this.mirrored = mirrored;
    }

    @Override
    public ByteArrayPair doInBackground(Void... params) {
        final CameraActivity.CameraOutputType purpose = photoType;

        byte[] bitmapData = activityState.bitmapData;

        final int rotation = this.rotation;
        final boolean mirrored = this.mirrored;

        // crop
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: fills outWidth and outHeight without allocating pixels, so the
        // dimensions are known before any full decode.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);

        // The encoded length serves as the size measure for the downscale decision and is reduced
        // in proportion to any crop below.
        int originalByteCount = bitmapData.length;

        int width = options.outWidth;
        int height = options.outHeight;

        double ratio = ((double) width) / height;

        // Purposes other than the two square ones keep the source ratio, so the crop below is
        // skipped for them.
        double neededRatio = ratio;
        switch (purpose) {
            case USER_PHOTO:
            case ARTICLE_IMAGE:
                neededRatio = 1.0; break;
        }

        if (ratio != neededRatio) {
            int cropSideX = 0;
            int cropSideY = 0;
            int newWidth = width;
            int newHeight = height;

            // Example: 4000x3000 gives ratio 1.33, so the height stays 3000, the width becomes
            // 3000 and cropSideX is (4000-3000)/2 = 500, trimming both sides equally; a portrait
            // image trims top and bottom instead.
            if (ratio > neededRatio) {
                newHeight = height;
                newWidth = (int) (newHeight * neededRatio);
                cropSideX = (width - newWidth) / 2;
                cropSideY = 0;
            } else {
                newWidth = width;
                newHeight = (int) (newWidth / neededRatio);
                cropSideY = (height - newHeight) / 2;
                cropSideX = 0;
            }
            if (cropSideY < 0) cropSideY = 0;
            if (cropSideX < 0) cropSideX = 0;

            if (cropSideY != 0 || cropSideX != 0) {
                // Scales the byte count by the kept fraction of the area; in the example,
                // 3000/4000 * 3000/3000 leaves 75% of the count.
                originalByteCount = (int) (originalByteCount * (((double) newWidth) / width) * (((double) newHeight) / height));

                Bitmap cropBitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, new BitmapFactory.Options());
                bitmap = Bitmap.createBitmap(cropBitmap, cropSideX, cropSideY, newWidth, newHeight);
                // createBitmap may return its source when the region is the whole image, so the
                // source is recycled only when a new bitmap came back.
                if (bitmap != cropBitmap) cropBitmap.recycle();

                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
        }

        // resize
        boolean changeSize = rotation != 0;

        if (rotation % 180 == 0) {
            int temp = width;
            width = height;
            height = temp;
        }

        int maxResolution = 1000*768;

        // Example: a count of 3,072,000 gives sqrt(768000 / 3072000) = 0.5, halving each side; any
        // count at or below 768000 gives a factor of at least 1 and no scaling.
        float scalingFactor = (float) Math.sqrt((double) maxResolution / originalByteCount);

        boolean subsample = (scalingFactor < 1);
        // A full decode happens here only if no crop already produced a bitmap; one transform
        // applies scale and rotation together.
        if (subsample || changeSize) {
            if (bitmap == null) {
                options = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
            }

            Matrix matrix = new Matrix();
            if (subsample)
                matrix.postScale(scalingFactor, scalingFactor);
            if (changeSize) {
                if (mirrored) matrix.postRotate(-rotation);
                else matrix.postRotate(rotation);
            }

            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // As with the crop, the input is recycled only when a distinct bitmap was returned.
            if (transformed != bitmap) bitmap.recycle();
            bitmap = transformed;

            width = bitmap.getHeight();
            height = bitmap.getWidth();
        }
        // copy new bitmap data
        if (bitmap != null) {
            // Re-encoding at JPEG quality 80 happens only when a bitmap was decoded; otherwise the
            // original bytes pass through unchanged.
            ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outBytes);
            bitmapData = outBytes.toByteArray();
        }

        byte[] thumbnailData = null;
        // thumbnail construction
        if (purpose == CameraActivity.CameraOutputType.USER_PHOTO ||
                purpose == CameraActivity.CameraOutputType.ARTICLE_IMAGE) {
            // The larger of the two factors fits the shorter side to 400: a 1000x800 image gives
            // max(0.4, 0.5) = 0.5, producing 500x400.
            scalingFactor = Math.max(400.0f / height, 400.0f / width);

            if (scalingFactor < 1) {
                // The bitmap is still null when neither crop nor transform ran, so the unchanged
                // bytes are decoded here.
                if (bitmap == null) {
                    options = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
                }

                Matrix matrix = new Matrix();
                matrix.postScale(scalingFactor, scalingFactor);
                Bitmap scale = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
                scale.compress(Bitmap.CompressFormat.JPEG, 80, outBytes);
                thumbnailData = outBytes.toByteArray();

                scale.recycle();
            } else {
                // Images whose shorter side is at most 400 reuse the full-image array as their
                // thumbnail.
                thumbnailData = bitmapData;
            }
        }
        // recycle bitmap
        if (bitmap != null) bitmap.recycle();

        // keyBytes carries the image and saltBytes the thumbnail, which stays null for purposes
        // other than USER_PHOTO and ARTICLE_IMAGE.
        ByteArrayPair pair = new ByteArrayPair();
        pair.keyBytes = bitmapData;
        pair.saltBytes = thumbnailData;
        return pair;
    }

    @Override
    public void onPostExecute(ByteArrayPair result) {
        activityState.pictureRequested = true;
        activityState.bitmapData = result.keyBytes;
        activityState.photoThumbnail = result.saltBytes;

        // The results are stored even when no activity is attached; the dialog is shown only if
        // one is.
        if (activityState.getActivity() != null)
            ((CameraActivity) activityState.getActivity()).showPictureDialog();
    }
}
