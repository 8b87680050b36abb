/*
 * Opens the camera screen to capture an article image, but only while the launcher is enabled and
 * the camera permission is granted; otherwise it shows a toast. The user, the article and the
 * optional model article are passed to the camera screen as intent extras.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import it.mimedex.iriday.mes.R;

import unnamed.CameraLaunchListener;
import unnamed.DebugLog;

public final class ArticleImageLauncher {

	public boolean enabled;
	public Integer userId;
	
	public ArticleImageLauncher(boolean enabled, int userId) {
		this.enabled = enabled;
		this.userId = userId;
	}
	
	public final void launchCamera(Activity activity, int articleId, Integer modelArticleId) {
		
		if (!enabled)
			return;

		// Runtime permission checks exist only from API 23 on, so on older devices the camera is
		// launched without this check.
		if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(MyApplication.appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

			Toast.makeText(MyApplication.appContext, R.string.manage_article_image_camera_permission_missing, Toast.LENGTH_LONG).show();
			
		} else {

			// The host activity is notified before startActivity, so its hook runs before the
			// camera screen opens.
			if (activity instanceof CameraLaunchListener)
				((CameraLaunchListener)activity).onCameraLaunch();
			
			Intent intent = new Intent(activity, CameraActivity.class).putExtra("CAMERA_TYPE", CameraActivity.CameraOutputType.ARTICLE_IMAGE)
			.putExtra("USER_ID", userId).putExtra("ARTICLE_ID", articleId);

			// MODEL_ARTICLE_ID is put only when it is given, so the receiver finds the extra
			// absent rather than holding null.
			if (modelArticleId != null)
				intent.putExtra("MODEL_ARTICLE_ID", modelArticleId);

			activity.startActivity(intent);
		}
	}
	
	public final void showLongClickHint() {
		
		if (enabled)
			Toast.makeText(MyApplication.appContext, R.string.manage_article_image_long_click_needed, Toast.LENGTH_SHORT).show();
	}
	
	public ArticleImageLauncher() {}
	
	static {
		DebugLog.makeLogTag("ArtImageManag");
	}
}
