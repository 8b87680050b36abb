package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import it.mimedex.iriday.mes.R;

/**
 * The datamatrix check of a stage completion failed (end sequence step 9 and the scan result of
 * LavoriActivity): the bill of materials holds an invalid or several codes, or the scanned code
 * has the wrong length or does not match. The sequence is already cancelled; this only tells why.
 */
public class DatamatrixCheckDataNotValidDialogFragment extends DialogFragment {
    public enum CheckType { CODE_NOT_VALID, MULTIPLE_CODES, WRONG_LENGTH, NOT_MATCHING }

    public DatamatrixCheckDataNotValidDialogFragment() {}

    public DatamatrixCheckDataNotValidDialogFragment(int i) {}

    /** The scanned code does not have the expected length. */
    public static void showWrongLength(Activity activity, String scannedCode, int length) {
        show(activity, CheckType.WRONG_LENGTH, null, scannedCode, length);
    }

    /** The last numEndingChars characters of the scanned code differ from the article's code. */
    public static void showMismatch(Activity activity, DataMatrixArticle expected, String scannedCode, int numEndingChars, boolean unused) {
        ArrayList<DataMatrixArticle> articles = new ArrayList<>();
        articles.add(expected);
        show(activity, CheckType.NOT_MATCHING, articles, scannedCode, numEndingChars);
    }

    private static void show(Activity activity, CheckType type, ArrayList<DataMatrixArticle> articles, String scannedCode, int number) {
        DatamatrixCheckDataNotValidDialogFragment dialog = new DatamatrixCheckDataNotValidDialogFragment();
        Bundle b = new Bundle();
        b.putSerializable("Type", type);
        b.putSerializable("DataMatrixArticles", articles);
        b.putString("ScannedCode", scannedCode);
        b.putInt("NumEndingCharToCheck", number);
        dialog.setArguments(b);
        dialog.show(activity.getFragmentManager(), "DatamatrixCheckDataNotValidDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        CheckType type = (CheckType) args.getSerializable("Type");
        ArrayList articles = (ArrayList) args.getSerializable("DataMatrixArticles");
        int number = args.getInt("NumEndingCharToCheck");
        StringBuilder message = new StringBuilder();
        switch (type) {
            case CODE_NOT_VALID:
                message.append(getString(R.string.datamatrix_code_not_valid, number));
                break;
            case MULTIPLE_CODES:
                message.append(getString(R.string.datamatrix_multiple_codes));
                break;
            case WRONG_LENGTH:
                message.append(getString(R.string.datamatrix_wrong_length, args.getString("ScannedCode"), number));
                break;
            default:
                message.append(getString(R.string.datamatrix_not_matching, args.getString("ScannedCode"), number));
                break;
        }
        if (articles != null) {
            for (Object o : articles) {
                DataMatrixArticle article = (DataMatrixArticle) o;
                message.append('\n').append(article.articleCode).append(": ").append(article.value == null ? "" : article.value);
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.datamatrix_check_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
