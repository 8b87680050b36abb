/*
 * Turns a ParseResult into a localized validation message for an input field.
 */
package unnamed;

import android.content.Context;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

public abstract class ErrorFormatter {

  static {
    DebugLog.makeLogTag("BigDeStat");
  }

  // restituisce null quando non c'è errore da mostrare
  public static String getValidationError(ParseResult result) {
    String scraped;
    Context context = MyApplication.appContext;
    // Ordinal 0 gives null, and 1 and 2 ask for a quantity. 3 fills the max-decimals text with 4,
    // 6 asks for an integer, and anything else reports an invalid number.
    switch (result.ordinal()) {
      case 0 -> scraped = null;
      case 1, 2 -> scraped = context.getString(R.string.edittext_error_inserire_quantita);
      case 3 -> scraped = String.format(context.getString(R.string.edittext_error_max_decimals), Integer.valueOf(4));
      case 6 -> scraped = context.getString(R.string.edittext_error_richiesto_intero);
      default -> scraped = context.getString(R.string.edittext_error_numero_non_valido);
    }
    return scraped;
  }

}
