/*
 * Runs one-shot work once a view has been laid out, and type chooses the work. Type 0 waits for a
 * barcode container to have a size, then either rotates it for a rotated fragment or draws the
 * barcode. Type 1 draws the barcode after the rotated layout pass, and any other type hands a
 * bitmap to a signature view. Each case unregisters the listener before acting, so the work runs
 * once; type 0 keeps listening while either dimension is 0. owner and target must match the types
 * each case casts them to.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import it.mimedex.iriday.signature.SignatureView;

public final class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final byte type;
    public final Object target;
    public final Object owner;

    public ViewLayoutListener (Object owner, Object target, byte type)
    {
        this.type = type;
        this.target = target;
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout ()
    {
        switch (type)
        {
            case 0:
                LinearLayout barcodeLL = (LinearLayout) target;

                // Layout can report a width or height of 0 before measuring, so the listener stays
                // registered until both are positive.
                if (barcodeLL.getHeight() > 0 && barcodeLL.getWidth() > 0)
                    // View ha le dimensioni
                {
                    {
                        barcodeLL.getViewTreeObserver().removeOnGlobalLayoutListener (this);
                    }

                    BarcodeGeneratorFragment frag = (BarcodeGeneratorFragment) owner;

                    if (frag.rotated)
                    {
                        //ruota il barcodeLL sottostante
                        int old_width = barcodeLL.getWidth();
                        int old_height = barcodeLL.getHeight();

                        // Example: a view 400 wide and 100 high gets translation X 150 and Y -150,
                        // so after the size swap the rotated view's centre stays where the
                        // unrotated centre was.
                        barcodeLL.setRotation(-90);
                        barcodeLL.setTranslationX((old_width - old_height) / 2.f);
                        barcodeLL.setTranslationY((old_height - old_width) / 2.f);

                        // Width and height are swapped so that, once rotated by -90 degrees, the
                        // box covers the original footprint.
                        ViewGroup.LayoutParams params = barcodeLL.getLayoutParams();
                        params.width = old_height;
                        params.height = old_width;

                        //per disegnare il barcode usando il giusto callback ora che la larghezza e l'altezza sono stati invertiti
                        barcodeLL.getViewTreeObserver().addOnGlobalLayoutListener (new ViewLayoutListener (frag, barcodeLL, (byte) 1));

                        barcodeLL.requestLayout();
                        barcodeLL.invalidate();
                    }
                    else frag.drawBarcode (barcodeLL);
                }
                break;

            case 1:
                View ll_pd = (View) target;

                {
                    ll_pd.getViewTreeObserver().removeOnGlobalLayoutListener (this);
                }

                BarcodeGeneratorFragment frag = (BarcodeGeneratorFragment) owner;
                frag.drawBarcode (ll_pd);
                break;

            default:
                SignatureView self = (SignatureView) owner;
                // The listener is removed from the signature view's observer, so the owner must be
                // the view it was added to.
                self.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                self.setSignatureBitmap ((Bitmap) target);
        }
    }
}
