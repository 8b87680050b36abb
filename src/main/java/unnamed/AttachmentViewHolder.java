/*
 * Binds one attachment row of a list and, on tap, opens the attachment with another app. A
 * selected item is treated as a link whose text is in its description, and any other item as a
 * local file chosen by its numeric type. Both paths first pause the session timer of the activity
 * reached through the listener, then either launch a VIEW intent or build a message string. A
 * non-null message is shown through the details fragment and the timer is restarted; after a
 * successful launch the timer stays disabled here. Any exception is logged through ErrorLogger and
 * turned into a message.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import it.mimedex.iriday.DocumentUtils;
import it.mimedex.iriday.ErrorLogger;
import it.mimedex.iriday.SessionFragment;
import it.mimedex.iriday.SharedFiles;
import it.mimedex.iriday.SyncDelegate;
import it.mimedex.iriday.TicketsActivity;
import it.mimedex.iriday.mes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the views looked up once per row. item must be assigned before a click arrives, and
 * listener must be a SyncDelegate, because onClick reads both without checks.
 */
public final class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final AttachmentListener listener;
    public final ImageView imageView;
    public final ImageView stateImageView;
    public final TextView filenameText;
    public final FrameLayout imageFrame;
    public final TextView timestampText;
    /**
     * The attachment shown in this row; onClick reads its selected flag, description, type,
     * mimeType, url and filename.
     */
    public Attachment item;

    public AttachmentViewHolder(View itemView, AttachmentListener listener){
        super(itemView);
        // The whole row is the click target, so a tap anywhere on it reaches onClick.
        itemView.setOnClickListener(this);
        imageFrame = itemView.findViewById(R.id.imageFrame);
        RelativeLayout imageRL = itemView.findViewById(R.id.imageRL);
        imageView = itemView.findViewById(R.id.imageIV);
        stateImageView = itemView.findViewById(R.id.imageStateIV);
        filenameText = itemView.findViewById(R.id.filenameTV);
        timestampText = itemView.findViewById(R.id.timestampTV);
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        Attachment attachment = item;
        boolean selected = attachment.selected;
        AttachmentListener listener = this.listener;
        if(selected){
            String urlString = attachment.description;
            // The cast throws ClassCastException if the listener is not a SyncDelegate; its
            // wrapped controller supplies the activity and the details fragment.
            TicketDetailsController controller = ((SyncDelegate)listener).wrapped;
            SessionFragment timer = controller.activity.timerFragment;
            // The timer is turned off before anything is opened, and it is restarted only when a
            // message is shown below.
            timer.enabled = false;
            timer.update();
            TicketsActivity activity = controller.activity;
            int initState = DocumentUtils.initState;
            String message;
            // An empty description produces the link-empty message, and no intent is tried.
            if (StringUtils.isEmpty(urlString)) {
                message = activity.getString(R.string.dettagli_lavoro_dati_apertura_link_empty);
            } else {
                try {
                    Uri uri = Uri.parse(urlString);
                    // links without a scheme are opened as http
                    if (uri.getScheme() == null) {
                        urlString = "http://" + urlString;
                        uri = Uri.parse(urlString);
                    }
                    Intent intent = new Intent("android.intent.action.VIEW").setData(uri);
                    // The intent is started only when at least one activity resolves, which avoids
                    // the exception startActivity throws for an unhandled intent. With no handler,
                    // the message names the URL.
                    List<ResolveInfo> handlers = activity.getPackageManager().queryIntentActivities(intent, 65536);
                    boolean started;
                    if (handlers != null && handlers.size() > 0) {
                        activity.startActivity(intent);
                        started = true;
                    } else {
                        started = false;
                    }
                    if (!started) {
                        message = String.format(activity.getString(R.string.dettagli_lavoro_dati_apertura_link_applicazione_non_presente),
                                urlString);
                    } else {
                        // A null message marks success, which skips the message and leaves the
                        // timer disabled.
                        message = null;
                    }
                } catch (Exception e) {
                    message = String.format(activity.getString(R.string.dettagli_lavoro_dati_apertura_link_impossibile), urlString);
                    ErrorLogger.saveException(e, true);
                }
            }
            if (message != null) {
                controller.detailsFragment.messageHelper.showMessage(message, null);
                controller.activity.timerFragment.restart();
            }
        } else {
            int type = attachment.type;
            String mimeType = attachment.mimeType;
            String detailText = attachment.url;
            String nameText = attachment.filename;
            SyncDelegate delegate = (SyncDelegate)listener;
            SessionFragment timer = delegate.wrapped.activity.timerFragment;
            timer.enabled = false;
            timer.update();
            TicketsActivity activity = delegate.wrapped.activity;
            int initState = DocumentUtils.initState;
            String message;
            // Types 1 and 5 copy and open the file. Types 2 and 3 only report the downloading
            // message, type 4 the broken-file message, and any other value the cannot-open
            // message, each with the file name.
            if (type != 1 && type != 5) {
                if (type != 2 && type != 3) {
                    if (type != 4) {
                        message = String.format(activity.getString(R.string.dettagli_lavoro_dati_apertura_file_impossibile), nameText);
                    } else {
                        message = String.format(activity.getString(R.string.dettagli_lavoro_dati_apertura_file_broken), nameText);
                    }
                } else {
                    message = String.format(activity.getString(R.string.dettagli_lavoro_dati_apertura_file_downloading), nameText);
                }
            } else {
                try {
                    File sourceFile = new File(detailText);
                    String path = StorageFolder.SHARED.getPath();
                    // Each of the characters \ / : * ? " < > | in the name becomes an underscore,
                    // so a/b:c.pdf is stored as a_b_c.pdf in the shared folder. Two names that
                    // differ only in these characters map to the same target file.
                    String targetPath = path + "/" + nameText.replaceAll("[\\\\/:*?\"<>|]", "_");
                    int fileHelperState = FileHelper.initState;
                    FileHelper.prepareDirectory(new File(path));
                    File targetFile = new File(targetPath);
                    synchronized (SharedFiles.lock) {
                        // The copy runs while holding SharedFiles.lock, so it is serialized with
                        // any other code that synchronizes on that lock.
                        FileHelper.copy(sourceFile, targetFile);
                    }
                    // The URI given to other apps comes from the FileProvider authority in
                    // resources and points at the copy, not at the original url path.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getString(R.string.fileprovider_authority), targetFile);
                    // share-style intent setup, afterwards reused as a VIEW intent
                    Intent intent = new Intent().setAction("android.intent.action.SEND");
                    // The calling package is stored under both the androidx and the
                    // support-library extra keys.
                    intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activity.getPackageName());
                    intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", activity.getPackageName());
                    intent.addFlags(524288);
                    // walks the context chain looking for the hosting activity
                    Context context = activity;
                    Activity callingActivity;
                    while (true) {
                        if (!(context instanceof ContextWrapper)) {
                            callingActivity = null;
                            break;
                        }
                        // This check can follow the ContextWrapper check because every Activity is
                        // a ContextWrapper. The walk stops at the first Activity or at a context
                        // that is not a wrapper.
                        if (context instanceof Activity) {
                            callingActivity = (Activity) context;
                            break;
                        }
                        context = ((ContextWrapper) context).getBaseContext();
                    }
                    if (callingActivity != null) {
                        ComponentName componentName = callingActivity.getComponentName();
                        intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName);
                        intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName);
                    }
                    ArrayList<Uri> streams;
                    // streams holds at most the one FileProvider URI, so the SEND_MULTIPLE branch
                    // below is never taken here.
                    if (uri != null) {
                        streams = new ArrayList<>();
                        streams.add(uri);
                    } else {
                        streams = null;
                    }
                    intent.setType(mimeType);
                    if (streams != null && streams.size() > 1) {
                        intent.setAction("android.intent.action.SEND_MULTIPLE");
                        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", streams);
                        IntentUtils.migrateStreamToClipData(intent, streams);
                    } else {
                        intent.setAction("android.intent.action.SEND");
                        if (streams != null && !streams.isEmpty()) {
                            intent.putExtra("android.intent.extra.STREAM", (Parcelable) streams.get(0));
                            IntentUtils.migrateStreamToClipData(intent, streams);
                        } else {
                            // Reached only when uri is null: the stream extra and the clip data
                            // are cleared, along with the lowest flag bit.
                            intent.removeExtra("android.intent.extra.STREAM");
                            intent.setClipData(null);
                            intent.setFlags(intent.getFlags() & ~1);
                        }
                    }
                    // The same intent object, still carrying its extras and clip data, is switched
                    // to VIEW with the file URI and mime type, and flag 1 is added.
                    Intent viewIntent = intent.setAction("android.intent.action.VIEW").setDataAndType(uri, mimeType).addFlags(1);
                    List<ResolveInfo> handlers = activity.getPackageManager().queryIntentActivities(viewIntent, 65536);
                    boolean started;
                    if (handlers != null && handlers.size() > 0) {
                        activity.startActivity(viewIntent);
                        started = true;
                    } else {
                        started = false;
                    }
                    if (!started) {
                        // Without a handler, the message names both the file and its mime type.
                        message = String.format(activity.getString(R.string.dettagli_lavoro_dati_apertura_file_applicazione_per_mimetype_non_presente),
                                nameText, mimeType);
                    } else {
                        message = null;
                    }
                } catch (Exception e) {
                    // Any exception thrown in the block above becomes the cannot-open message for
                    // that file name.
                    message = String.format(activity.getString(R.string.dettagli_lavoro_dati_apertura_file_impossibile), nameText);
                    ErrorLogger.saveException(e, true);
                }
            }
            if (message != null) {
                // Same reporting step as the link branch: the message is shown, then the paused
                // timer is restarted.
                delegate.wrapped.detailsFragment.messageHelper.showMessage(message, null);
                delegate.wrapped.activity.timerFragment.restart();
            }
        }
    }
}
