package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;

import it.mimedex.iriday.CameraActivity;
import it.mimedex.iriday.IntentLauncher;
import it.mimedex.iriday.mes.R;

/** The "add document" row of the DATI tab: opens the camera to photograph a document for one of the rows in addInfo. */
public final class DocumentAddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ArrayList addInfo;
    public IntentLauncher listener;

    public DocumentAddViewHolder(View view) {
        super(view);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(listener.host.activity, CameraActivity.class);
        intent.putExtra("CAMERA_TYPE", CameraActivity.CameraOutputType.DETTAGLI_LAVORO_DOCUMENT_PHOTO);
        intent.putExtra("USER_ID", listener.host.options.userId);
        intent.putExtra("documentJson", new Gson().toJson(addInfo));
        listener.startOrWarn(intent, v.getContext().getString(R.string.dettagli_lavoro_dati_apertura_camera_impossibile));
    }
}
