/*
 * Hosts a camera screen whose state lives in a retained headless fragment, so the photo bytes, the
 * chosen camera and the launch extras survive recreation on rotation. onCreate finds or creates
 * that fragment by tag, then adds or recovers the CameraFragment in the container. After a shot,
 * showPictureDialog shows a preview dialog once per photo and only while resumed, and
 * finishWithResult returns the photo or document to the caller. showPictureDialog and switchCamera
 * restart a two-minute inactivity runnable on the headless fragment's handler.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

import it.mimedex.iriday.mes.R;

import java.lang.reflect.Type;
import java.util.List;

import unnamed.CameraDescriptor;
import unnamed.CameraErrorDialogFragment;
import unnamed.CameraErrorDialogFragmentListener;
import unnamed.CameraPictureDialogListener;
import unnamed.CapturedDocument;
import unnamed.ColorIds;
import unnamed.DocumentOption;
import com.google.gson.Gson;
import unnamed.DebugLog;

/**
 * E' composta:
 *
 *  - da un CameraFragment
 *
 *  - da una fragment "headless" implementata grazie a CameraHeadlessFragment,
 *    usata per mantenere in memoria i dati necessari a CameraFragment, persistendo quando cambia orientamento.
 *
 *  - da un CameraPictureDialogFragment, che mostra l'immagine appena scattata.
 *
 */
public class CameraActivity extends BaseActivity2 implements CameraErrorDialogFragmentListener, CameraPictureDialogListener {
  static {
    DebugLog.makeLogTag("CameraActivity");
  }

  //strings
  public static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF};

  //constants
  public static enum CameraOutputType {
    /**
     * isAttachment is true only for the two document-photo types.
     */
    USER_PHOTO     (false),
    ARTICLE_IMAGE  (false),
    DETTAGLI_LAVORO_DOCUMENT_PHOTO(true),
    TICKET_DOCUMENT_PHOTO(true);

    public boolean isAttachment;

    private CameraOutputType(boolean isAttachment) {
      this.isAttachment = isAttachment;
    }
  }

  //fragment references
  public CameraHeadlessFragment headlessFragment;
  public CameraFragment cameraFragment;
  public CameraErrorDialogFragment dialogFragment;

  public boolean resumed = false; //true tra onPostResume() e onPause()

  public void onStartPreview() {}

  @Override
  public void onCameraErrorCancel() {
    finish();
  }

  /**
   * Costruisce il dialog in modo da mostrare i pulsanti in funzione del "CameraOutputType"
   */
  public final void showPictureDialog() {
    // Returns silently while not resumed; onPostResume calls this again, so skipping here loses
    // nothing.
    if (!resumed) return;
    // pictureDialogShown is set before showing, so repeated resumes show at most one dialog per
    // photo, and both flags survive rotation in the retained fragment.
    if (!headlessFragment.photoTaken || headlessFragment.pictureDialogShown) return;
    headlessFragment.pictureDialogShown = true;

    cameraFragment.restartPending = false;

    byte[] bitmapData = headlessFragment.bitmapData;
    // Only ARTICLE_IMAGE can report a model article, true when MODEL_ARTICLE_ID was in the launch
    // extras; every other type passes false. Both branches use the tag that onCreate looks up.
    if (headlessFragment.cameraType == CameraOutputType.ARTICLE_IMAGE) {
      boolean hasModelArticle = headlessFragment.modelArticleId != null;
      CameraPictureDialogFragment pictureDialog = new CameraPictureDialogFragment();
      Bundle args = new Bundle();
      args.putByteArray("bitmapData", bitmapData);
      args.putSerializable("cameraOutputType", CameraOutputType.ARTICLE_IMAGE);
      args.putBoolean("hasModelArticle", hasModelArticle);
      pictureDialog.setArguments(args);
      pictureDialog.show(getFragmentManager(), "CameraPictureDialogFragment");
    }
    else {
      CameraOutputType camera = headlessFragment.cameraType;
      CameraPictureDialogFragment pictureDialog = new CameraPictureDialogFragment();
      Bundle args = new Bundle();
      args.putByteArray("bitmapData", bitmapData);
      args.putSerializable("cameraOutputType", camera);
      args.putBoolean("hasModelArticle", false);
      pictureDialog.setArguments(args);
      pictureDialog.show(getFragmentManager(), "CameraPictureDialogFragment");
    }

    // The preview is marked paused while the dialog is open, and the inactivity timer restarts
    // from now, giving the dialog a full 120 seconds.
    headlessFragment.previewPaused = true;
    headlessFragment.scheduleTimeout();
  }

  @Override
  public final void onBackPressed() {
    // backDisabled swallows the back key entirely and, living in the retained fragment, holds
    // across recreation.
    if (headlessFragment.backDisabled) return;

    super.onBackPressed();
  }

  /**
   * Ripristina l'anteprima della camera
   */
  public final void resetCameraPreview() {
    headlessFragment.previewPaused = false;

    CameraFragment fragment = cameraFragment;
    //immersive sticky a tutto schermo, con barra di navigazione nascosta
    fragment.getActivity().getWindow().getDecorView().setSystemUiVisibility(5894);
    fragment.camera.startPreview();
    fragment.camera.cancelAutoFocus();
    fragment.previewContainer.setVisibility(View.VISIBLE);
    fragment.progressView.setVisibility(View.GONE);
    fragment.updateControls(true);

    // The captured bytes are dropped last, so after a reset no stale picture data remains for the
    // next dialog.
    headlessFragment.bitmapData = null;
    headlessFragment.photoThumbnail = null;
  }

  //process the confirmation on the CameraPictureDialogFragment
  public final void finishWithResult() {
    // Ignored while not resumed; onPostResume calls this when finishRequested is set.
    if (!resumed) return;

    (new MainSync()).syncNow();

    // The extra carries the photoThumbnail bytes for USER_PHOTO or the CapturedDocument for
    // TICKET_DOCUMENT_PHOTO; when that value is null the caller gets RESULT_CANCELED instead of
    // RESULT_OK.
    switch (headlessFragment.cameraType) {
      case USER_PHOTO:
        if (headlessFragment.photoThumbnail != null) {
          Intent i = new Intent();
          i.putExtra("photoThumbnail", headlessFragment.photoThumbnail);
          setResult(Activity.RESULT_OK, i);
        }
        else setResult(Activity.RESULT_CANCELED);

        break;

      case TICKET_DOCUMENT_PHOTO:
        if (headlessFragment.document != null) {
          Intent i = new Intent();
          i.putExtra("document", headlessFragment.document);
          setResult(Activity.RESULT_OK, i);
        }
        else setResult(Activity.RESULT_CANCELED);

        break;
    }

    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ColorIds.configureWindow(getWindow());
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //imposto l'app a tutto schermo

    setContentView(R.layout.activity_camera);

    //get references to the fragments
    FragmentManager fm = getFragmentManager();

    // After rotation the retained fragment is still registered under this tag and is reused with
    // its state; only a fresh one receives the intent extras, which its onCreate reads.
    headlessFragment = (CameraHeadlessFragment) fm.findFragmentByTag("CameraHeadless");
    if (headlessFragment == null) {
      headlessFragment = new CameraHeadlessFragment();
      headlessFragment.setArguments(getIntent().getExtras());

      fm.beginTransaction().add(headlessFragment, "CameraHeadless").commit();
    }

    // With saved state the platform re-adds the CameraFragment to R.id.container itself, so adding
    // one here would stack a second camera fragment.
    if (savedInstanceState == null) {
      cameraFragment = new CameraFragment();
      fm.beginTransaction().add(R.id.container, cameraFragment).commit();
    }
    else {
      cameraFragment = (CameraFragment) fm.findFragmentById(R.id.container);
    }

    CameraPictureDialogFragment dialogFragment = (CameraPictureDialogFragment) fm.findFragmentByTag("CameraPictureDialogFragment");
    // restartPending is true on a fresh start or when no picture dialog was restored;
    // showPictureDialog also clears it.
    cameraFragment.restartPending = dialogFragment == null;
  }

  @Override
  public void onPause() {
    // resumed is cleared first, so showPictureDialog and finishWithResult do nothing until
    // onPostResume.
    resumed = false;

    if (dialogFragment != null) dialogFragment.dismiss();

    super.onPause();
  }

  /**
   * Mostra il dialog della foto eventualmente scattata e chiude l'activity
   * se headlessFragment.finishRequested o se headlessFragment.sessionExpired
   */
  @Override
  public void onPostResume() {
    super.onPostResume();

    resumed = true;

    //if we're resuming from background, bring up the picture dialog if a photo has just been taken
    showPictureDialog();

    // finishRequested wins; otherwise an expired session finishes with RESULT_CANCELED and an
    // intent whose action marks the timeout, so the caller can tell it from a plain cancel.
    if (headlessFragment.finishRequested) {
      finishWithResult();
    }
    else if (headlessFragment.sessionExpired && resumed) {
      //restituisco un result specifico di annullamento a causa del tempo scaduto.
      setResult(Activity.RESULT_CANCELED, new Intent("it.mimedex.iriday.PinPromptFragment.action.TEMPO_SCADUTO"));
      finish();
    }
  }




  /**
   * Fragment headless che conserva i dati della camera. Vedi descrizione di CameraActivity
   */
  public static class CameraHeadlessFragment extends Fragment {
    static {
      DebugLog.makeLogTag("CameraHeadless");
    }

    //time interval of inactivity before the timeout runnable is executed
    public static final long NO_INTERACTION_TIMEOUT = 1000 * 120;

    //fields
    public Handler handler;

    public boolean photoTaken = false;
    public boolean pictureDialogShown = false;
    public boolean backDisabled = false;
    public boolean finishRequested = false;
    public boolean sessionExpired = false;

    //references to camera
    public final SparseArray<CameraDescriptor> cameras = new SparseArray<CameraDescriptor>();
    /**
     * Index into cameras, not a camera id.
     */
    public int currentCameraIndex = -1;

    //dati ottenuti con la foto
    public boolean previewPaused = false;
    public volatile byte[] bitmapData;
    public volatile byte[] photoThumbnail;

    public CapturedDocument document;

    //references to parameters passed by the containing activity
    public List<DocumentOption> documents;
    public int userId;
    public int articleId;
    public Integer modelArticleId;
    public CameraOutputType cameraType;
    public String referenceRowSyncKey;
    public Integer referenceRowId;

    public int pendingCount;

    /**
     * (Ri)programma il runnable di timeout per inattività
     */
    public void scheduleTimeout() {
      // Cancelling first keeps at most one timeout pending; removeCallbacksAndMessages(null)
      // clears everything posted to this handler.
      cancelPendingTimeout();

      Runnable r = new TimeoutRunnable(this);
      // uptimeMillis does not advance in deep sleep, so sleep time does not count toward the 120
      // seconds.
      handler.postAtTime(r, SystemClock.uptimeMillis() + NO_INTERACTION_TIMEOUT);
    }

    public void cancelPendingTimeout() {
      handler.removeCallbacksAndMessages(null);
    }

    public CameraDescriptor currentCamera() {
      // SparseArray keeps keys sorted; CAMERA_FACING_BACK is 0 and CAMERA_FACING_FRONT is 1, so
      // with both cameras index 0 is back and 1 is front.
      return cameras.valueAt(currentCameraIndex);
    }

    public void switchCamera(CameraFragment cameraFragment) {
      // Cycles through the list: with two cameras 0, 1, 0; with one camera it stays at 0.
      currentCameraIndex += 1;
      if (currentCameraIndex >= cameras.size()) currentCameraIndex = 0;

      //restart cameraFragment
      FragmentTransaction t = getFragmentManager().beginTransaction();

      // Reordering is turned off, where the call exists, so detach and attach run as written and
      // the fragment's view is destroyed and recreated.
      if (Build.VERSION.SDK_INT >= 26) t.setReorderingAllowed(false);

      t.detach(cameraFragment).attach(cameraFragment).commit();

      scheduleTimeout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Retained across configuration changes, so every field here survives rotation.
      setRetainInstance(true);

      // The handler must exist before scheduleTimeout uses it; the timer then starts at creation,
      // before any photo.
      handler = new Handler();
      scheduleTimeout();

      //get parameters
      Bundle extras = getArguments();

      // Missing IDs default to 0, while modelArticleId stays null without its key, which is what
      // showPictureDialog tests.
      userId = extras.getInt("USER_ID", 0);
      articleId = extras.getInt("ARTICLE_ID", 0);
      if (extras.containsKey("MODEL_ARTICLE_ID")) modelArticleId = extras.getInt("MODEL_ARTICLE_ID");

      String documentsJson = extras.getString("documentJson");
      Type type = new CameraActivity$CameraHeadless$1().getType();
      documents = (List<DocumentOption>) new Gson().fromJson(documentsJson, type);

      //get frontCamera and backCamera IDs
      SharedPreferences sp = MyApplication.appContext.getSharedPreferences("cameraPrefs", Context.MODE_PRIVATE);

      int frontCameraId = sp.getInt("frontCameraId", -1); //-1 is used just to avoid having to check if values exists
      // Each stored id is keyed by its facing constant, so cameras holds at most one front and one
      // back camera.
      if (frontCameraId != -1) cameras.put(Camera.CameraInfo.CAMERA_FACING_FRONT, new CameraDescriptor(frontCameraId, true));

      int backCameraId = sp.getInt("backCameraId", -1);
      if (backCameraId != -1) cameras.put(Camera.CameraInfo.CAMERA_FACING_BACK, new CameraDescriptor(backCameraId, false));

      // With no known camera the hosting activity is finished; the rest of the setup still runs.
      if (cameras.size() == 0) {
        if (getActivity() != null) getActivity().finish();
      }

      cameraType = (CameraOutputType) extras.getSerializable("CAMERA_TYPE");
      referenceRowSyncKey = extras.getString("referenceRowSyncKey");

      if (extras.containsKey("referenceRowId")) referenceRowId = extras.getInt("referenceRowId");

      currentCameraIndex = -1;
      switch (cameraType) {  //search for the camera matching the requested type, otherwise the first one is used
        case USER_PHOTO:
          currentCameraIndex = cameras.indexOfKey(Camera.CameraInfo.CAMERA_FACING_FRONT);
          break;

        case ARTICLE_IMAGE:
        case TICKET_DOCUMENT_PHOTO:
        case DETTAGLI_LAVORO_DOCUMENT_PHOTO:
          currentCameraIndex = cameras.indexOfKey(Camera.CameraInfo.CAMERA_FACING_BACK);
          break;
      }

      if (currentCameraIndex == -1) currentCameraIndex = 0;
    }

    @Override
    public void onDestroy() {
      // The pending timeout is removed so it cannot run after the fragment is destroyed.
      cancelPendingTimeout();
      super.onDestroy();
    }

  }
}
