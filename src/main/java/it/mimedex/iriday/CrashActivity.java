/*
 * Crash screen with one OK button that restarts the app from its splash screen in a fresh task and
 * closes itself.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import it.mimedex.iriday.mes.R;

import unnamed.DebugLog;

public class CrashActivity extends Activity implements View.OnClickListener {
  static {
    DebugLog.makeLogTag("CrashActivity");
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.okButton) {
      // Named by class name, so that the crash screen does not depend on the other screens.
      Intent i = new Intent().setClassName(this, "it.mimedex.iriday.SplashScreenActivity");
      // NEW_TASK with CLEAR_TASK replaces every activity in the task, so the splash screen becomes
      // the only one and no screen from before the crash survives.
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(i);
      finish();
    }
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_crash);

    findViewById(R.id.okButton).setOnClickListener(this);
  }


}
