/*
 * Gates article-image actions behind the enabled flag: while it is false, the long-click hint and
 * the camera launch both return at once. When enabled, openCamera first checks the camera
 * permission on API 23 and later. It then lets an ImageActionHost host prepare and starts
 * CameraActivity, passing the output type, user id, article id and an optional model article id as
 * extras.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import it.mimedex.iriday.mes.R;

import unnamed.DebugLog;
import unnamed.ImageActionHost;

public final class ArticleImageManager {

    static {
        DebugLog.makeLogTag("ArtImageManag");
    }

    public boolean enabled;
    public Integer userId;

    /**
     * The default instance is disabled and its userId stays null, so every action returns early.
     */
    public ArticleImageManager() {
        enabled = false;
    }

    public ArticleImageManager(int userId_, boolean enabled_) {
        enabled = enabled_;

        userId = userId_;
    }


    public final void showLongClickHint() {
        if (!enabled) {
            return;
        }

        Toast.makeText(MyApplication.appContext, R.string.manage_article_image_long_click_needed, Toast.LENGTH_SHORT).show();
    }


    public final void openCamera(Activity host, int articleId, Integer modelId_) {
        if (!enabled) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A non-zero result means the permission is not granted, since PERMISSION_GRANTED is
            // 0. The user gets a long toast and no activity is started.
            if (ContextCompat.checkSelfPermission(MyApplication.appContext, Manifest.permission.CAMERA) != 0){
                Toast.makeText(MyApplication.appContext, R.string.manage_article_image_camera_permission_missing, Toast.LENGTH_LONG).show();
                return;
            }
        }


        if (host instanceof ImageActionHost) {
            ((ImageActionHost) host).prepareForCamera();
        }

        Intent intent = new Intent(host, CameraActivity.class);
        intent.putExtra("CAMERA_TYPE", CameraActivity.CameraOutputType.ARTICLE_IMAGE);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("ARTICLE_ID", articleId);
        // The model article id is added only when given, so CameraActivity finds no extra at all
        // rather than a null one.
        if (modelId_ != null) {
            intent.putExtra("MODEL_ARTICLE_ID", modelId_);
        }
        host.startActivity(intent);
    }



}
