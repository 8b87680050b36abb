package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import it.mimedex.iriday.IntentLauncher;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

/**
 * A document row of the DATI tab. A tap opens the link, or the file once it is on the device
 * (states 1 and 5); otherwise it says the file is still downloading or broken.
 */
public final class DocumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView titleTV;
    public FrameLayout imageFrame;
    public ImageView imageIV;
    public ImageView imageStateIV;
    public TextView filenameTV;
    public TextView timestampTV;
    public IntentLauncher listener;
    public DocumentItem document;

    public DocumentViewHolder(View view) {
        super(view);
    }

    @Override
    public void onClick(View v) {
        open(v.getContext(), document, listener::startOrWarn);
    }

    /** Opens the document as this row does; starter starts the intent, or shows the message when no app takes it (the ticket form's document rows use it too). */
    public static void open(android.content.Context context, DocumentItem document, java.util.function.BiConsumer<Intent, String> starter) {
        if (document.isLink) {
            String url = document.urlLink;
            if (StringUtils.isBlank(url)) {
                Toast.makeText(context, R.string.dettagli_lavoro_dati_apertura_link_empty, Toast.LENGTH_LONG).show();
                return;
            }
            Uri uri = Uri.parse(url);
            if (uri.getScheme() == null) {
                uri = Uri.parse("http://" + url);
            }
            starter.accept(new Intent(Intent.ACTION_VIEW).setData(uri),
                    String.format(context.getString(R.string.dettagli_lavoro_dati_apertura_link_applicazione_non_presente), url));
        } else if (document.stateId == 1 || document.stateId == 5) {
            try {
                Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.fileprovider_authority), new File(document.path));
                Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, document.mime).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                starter.accept(intent, String.format(context.getString(R.string.dettagli_lavoro_dati_apertura_file_impossibile), document.fileTitle));
            } catch (IllegalArgumentException e) {
                Toast.makeText(context, String.format(context.getString(R.string.dettagli_lavoro_dati_apertura_file_impossibile), document.fileTitle), Toast.LENGTH_LONG).show();
            }
        } else {
            int message = document.stateId == 4 ? R.string.dettagli_lavoro_dati_apertura_file_broken : R.string.dettagli_lavoro_dati_apertura_file_downloading;
            Toast.makeText(MyApplication.appContext, String.format(context.getString(message), document.fileTitle), Toast.LENGTH_LONG).show();
        }
    }
}
