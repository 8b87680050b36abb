package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Un listener che imposta i margini sinistro, destro e inferiore della vista
 * come somma degli inset di sistema e di valori fissi.
 */
public final class MarginInsetsListener implements OnApplyWindowInsetsListener
{
	/**
	 * L'inserimento da aggiungere a sinistra.
	 */
	public final int leftInset;
	/**
	 * L'inserimento da aggiungere a destra (v. {@link #leftInset}).
	 */
	public final int rightInset;
	/**
	 * L'inserimento da aggiungere in basso (v. {@link #leftInset}).
	 */
	public final int bottomInset;

	/**
	 * Costruisce un {@link MarginInsetsListener} con gli inset specificati.
	 * 
	 * @param leftInset vedere {@link #leftInset}.
	 * @param rightInset vedere {@link #rightInset}.
	 * @param bottomInset vedere {@link #bottomInset}.
	 */
	public MarginInsetsListener(int leftInset, int rightInset, int bottomInset)
	{
		this.leftInset = leftInset;
		this.rightInset = rightInset;
		this.bottomInset = bottomInset;
	}

	@Override
	public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets)
	{
		// 647 è la maschera dei tipi di inset richiesti
		Insets insets = windowInsets.getInsets(647);
		// Throws ClassCastException if the view's layout params are not MarginLayoutParams.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		// Each margin is the system inset plus the fixed extra. For example, a bottom inset of 24
		// with bottomInset 16 gives 40. The top margin is never touched.
		mlp.leftMargin = insets.left + leftInset;
		mlp.rightMargin = insets.right + rightInset;
		mlp.bottomMargin = insets.bottom + bottomInset;
		// Setting the params again makes the view apply the new margins.
		v.setLayoutParams(mlp);
		// Gli inset vengono restituiti inalterati.
		return windowInsets;
	}
}
