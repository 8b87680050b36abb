/*
 * Renders a barcode from the fragment arguments "barcodeFormat" and "value" into an image sized
 * from the view's pixel size and the screen's dpi. onCreateView reads "isRotated" and registers a
 * ViewLayoutListener on the root's tree observer. drawBarcode reads the view's width and height,
 * which are known only once layout has run. Over-long values and rendering errors switch to the
 * error panel through showErrorState.
 */
package unnamed;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public class BarcodeGeneratorFragment extends Fragment {

    public static final int defaultValue = 0;

    static {
        DebugLog.makeLogTag("BarGenFrgm");
    }

    public boolean rotated;

    public BarcodeGeneratorFragment() {
    }

    public BarcodeGeneratorFragment(int i) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.fragment_barcode_generator, container, false);

        rotated = getArguments().getBoolean("isRotated");

        final View view = v;
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewLayoutListener(this, view, (byte) 0));

        return v;
    }

    public final void drawBarcode(View v) {
        int w = v.getWidth();
        int h = v.getHeight();

        final BarcodeFormat barcodeFormat = (BarcodeFormat) getArguments().getSerializable("barcodeFormat");
        final String value = getArguments().getString("value");

        final TextView textTV = (TextView) v.findViewById(R.id.textTV);
        textTV.setText(value);

        Integer maxLenght = barcodeFormat.getMaxLenght();
        if (maxLenght != null) {
            // A null value or a format without a maximum skips this check; an over-long value
            // shows the not-enough-space message.
            if (value != null && value.length() > maxLenght.intValue()) {
                showErrorState(v, true);
                return;
            }
        }

        // margins in centimetres
        final float marginWidth = 2f;
        final float marginHeigth = 2f;

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();

        float horizontalDpi;
        float verticalDpi;
        // Rotated content runs across the other screen axis, so the dpi of the two axes is
        // swapped.
        if (rotated) {
            horizontalDpi = displayMetrics.ydpi;
            verticalDpi = displayMetrics.xdpi;
        } else {
            horizontalDpi = displayMetrics.xdpi;
            verticalDpi = displayMetrics.ydpi;
        }

        // Removes a 2 cm margin in total from the width, converted through inches: at 320 dpi, 320
        // * 2 / 2.54 = 251.97, cut to 251 px. The height uses the other axis the same way.
        int availableWidth = w - (int) (horizontalDpi * marginWidth * 1f / 2.54);
        int availableHeight = h - (int) (marginHeigth * verticalDpi * 1f / 2.54);

        final int height;
        // A 1D code is always 1.5 cm tall: 0.5905511811023622 is 1.5 / 2.54 inches, so 320 dpi
        // gives 188 px. A 2D code takes two thirds of the available height, so 900 px gives 600.
        if (barcodeFormat.is1D()) {
            // 1.5 cm
            height = (int) (verticalDpi * 0.5905511811023622);
        } else { // 2D barcode
            height = 2 * availableHeight / 3;
        }

        try {
            Bitmap bitmap = new BarcodeBitmapRenderer(barcodeFormat, value).toBitmap(availableWidth, height);

            v.findViewById(R.id.errorLL).setVisibility(View.GONE);

            ImageView imageView = (ImageView) v.findViewById(R.id.barcodeIV);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        } catch (BarcodeException ex) {
            // Only NOT_ENOUGH_SPACE gets a message; other reasons show the error panel with
            // errorTV left as it was.
            showErrorState(v, ex.reason == BarcodeErrorType.NOT_ENOUGH_SPACE);
        }
    }

    public static void showErrorState(View v, boolean notEnoughSpace) {
        View dummyV = v.findViewById(R.id.barcodeIV);
        dummyV.setVisibility(View.GONE);

        dummyV = v.findViewById(R.id.errorLL);
        dummyV.setVisibility(View.VISIBLE);

        TextView errorTV = (TextView) v.findViewById(R.id.errorTV);
        if (notEnoughSpace){
            errorTV.setText(R.string.barcode_generator_not_enough_space);
            errorTV.setVisibility(View.VISIBLE);
        }
    }
}
