/*
 * Full-screen activity that captures a handwritten signature under a header, an optional
 * subheader, the signer's name and a running clock, and returns it as PNG bytes inside a
 * SignatureData extra. start() packs the extras that onCreate reads back; header and name are
 * later taken from saved state first, because the edit dialogs can change them. Save stays
 * disabled until the signature view calls onSigned and is disabled again by onClear. An optional
 * inactivity timeout finishes the activity: onResume and every user interaction restart it,
 * onPause cancels it.
 */
package it.mimedex.iriday.signature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.mimedex.iriday.BaseActivity2;
import it.mimedex.iriday.mes.R;

import androidx.core.view.ViewCompat;

import java.io.ByteArrayOutputStream;

import unnamed.DigitalClock;
import unnamed.TimeSync;
import unnamed.ColorIds;
import unnamed.ImageFiles;
import unnamed.InsetsPaddingListener;
import unnamed.LayoutChangeListener;
import unnamed.DebugLog;
import unnamed.OnSignedListener;
import unnamed.SignatureDialogFragment;
import unnamed.SignatureData;
import unnamed.StringUtils;

public class SignatureActivity extends BaseActivity2
        implements View.OnClickListener, OnSignedListener {

    public static final int REQUEST_CODE;

    static {
        REQUEST_CODE = 0;
        DebugLog.makeLogTag("SignatureActivity");
    }

    /**
     * Created in onCreate; it carries only the delayed finish, which is why clearing all of its
     * callbacks is enough to cancel the timeout.
     */
    public Handler handler;

    public View rootView;
    public View dialogPanel;

    /**
     * True renders the whole pad layout (texts and signature) into the saved image; false saves
     * only the signature view's own bitmap.
     */
    public boolean fullImage;
    public boolean headerEditable;
    /**
     * Starts true so a fresh screen cannot save before anything is drawn; it is also passed to the
     * header edit dialog.
     */
    public boolean saveDisabled = true;
    public String header, subheader, signerName;

    /**
     * Zero or negative disables the timeout; a positive value is raised to at least 30000 in
     * onCreate.
     */
    public long expirationMillis;

    // Views
    public View padLayout;
    public SignatureView signatureView;

    public TextView headerText, subheaderText, nameText, timeText, dateText;
    public View saveButton;

    public DigitalClock clock;

    /**
     * FullImage is always sent as true from here; referenceRowId is not used by the screen and is
     * only echoed back in the result.
     */
    public static void start(Activity activity, int requestCode, int referenceRowId,
            String header, String subheader, String name, boolean headerEditable,
            long expirationMillis) {
        Intent intent = new Intent(activity, SignatureActivity.class);
        intent.putExtra("ReferenceRowId", referenceRowId);
        intent.putExtra("Header", header);
        intent.putExtra("Subheader", subheader);
        intent.putExtra("Name", name);
        intent.putExtra("FullImage", true);
        intent.putExtra("isHeaderEditable", headerEditable);
        intent.putExtra("ActivityExpirationMilliseconds", expirationMillis);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Removing all pending callbacks first keeps at most one finish scheduled, so each call pushes
     * the deadline forward: with 30000, a touch at 20 s moves the finish to 50 s.
     */
    public final void resetExpiryTimer() {
        handler.removeCallbacksAndMessages(null);
        if(expirationMillis > 0) {
            handler.postDelayed(this::finish, expirationMillis);
        }
    }

    /**
     * Uses the root's inner size after padding and returns early while it is still zero or
     * negative, as it is before the first layout.
     */
    public final void resizeDialogPanel() {
        final int rootWidth = rootView.getWidth() - rootView.getPaddingLeft() -
            rootView.getPaddingRight();
        int rootHeight = rootView.getHeight() - rootView.getPaddingTop() -
            rootView.getPaddingBottom();
        if((rootWidth <= 0) || (rootHeight <= 0)) {
            return;
        }
        // In portrait the height is capped at three quarters of the width, with the multiply done
        // first to limit integer rounding: a 1080x1920 content area gives min(1920, 810) = 810.
        // Landscape keeps the full height.
        if(rootHeight > rootWidth) { // vertical (portrait) orientation
            rootHeight = Math.min(rootHeight, 3*rootWidth/4);
        }
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)dialogPanel.getLayoutParams();
        // Skipping equal heights avoids asking for another layout pass when nothing changed.
        if(params.height != rootHeight) {
            params.height = rootHeight;
            dialogPanel.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.backIV) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (viewId == R.id.headerEditIV) {
            SignatureDialogFragment.show(this, SignatureDialogFragment.Type.HEADER, header, saveDisabled);
        } else if (viewId == R.id.nameEditIV) {
            SignatureDialogFragment.show(this, SignatureDialogFragment.Type.NAME, signerName, false);
        } else if (viewId == R.id.clearCanvasIV) {
            signatureView.clear();
            // The empty flag is set again right after clearing.
            signatureView.isEmpty = Boolean.TRUE;
        } else if (viewId == R.id.saveIV) {
            Bitmap imageBitmap;
            final Bitmap.CompressFormat fileFormat = Bitmap.CompressFormat.PNG;
            final ImageFiles fileType = ImageFiles.getMimeTypeFromCompressFormat(fileFormat);
            if (fullImage) {
                final View bitmapViewLayout = padLayout;
                final int bitmapViewLayoutWidth = bitmapViewLayout.getWidth();
                final int bitmapViewLayoutHeight = bitmapViewLayout.getHeight();

                // The layout is measured and laid out at exactly its current size so that drawing
                // into a bitmap of the same size captures it as shown on screen.
                bitmapViewLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(bitmapViewLayoutWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bitmapViewLayoutHeight, View.MeasureSpec.EXACTLY));
                bitmapViewLayout.layout(0, 0,
                    bitmapViewLayout.getMeasuredWidth(), bitmapViewLayout.getMeasuredHeight());
                imageBitmap = Bitmap.createBitmap(bitmapViewLayoutWidth, bitmapViewLayoutHeight,
                    Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(imageBitmap);
                bitmapViewLayout.draw(tempCanvas);
            } else {
                imageBitmap = signatureView.getSignatureBitmap();
            }

            final ByteArrayOutputStream imageByteStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 is ignored by the encoder.
            imageBitmap.compress(fileFormat, 100, imageByteStream);

            Intent outputIntent;
            outputIntent = new Intent();

            final SignatureData sd = new SignatureData();
            // Falls back to -1 when the activity was not started with a reference row id.
            sd.referenceRowId = getIntent().getIntExtra("ReferenceRowId", -1);
            sd.signerName = signerName;
            sd.timestamp = TimeSync.getTime();
            sd.bytes = imageByteStream.toByteArray();
            sd.mimeType = fileType;

            outputIntent.putExtra("Signature", sd);

            setResult(RESULT_OK, outputIntent);
            finish();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ColorIds.configureWindow(getWindow());

        setContentView(R.layout.activity_signature);

        handler = new Handler();

        rootView = findViewById(R.id.signatureRoot);
        dialogPanel = findViewById(R.id.signatureDialogPanel);
        final int rootOldPaddingLeft = rootView.getPaddingLeft();
        final int rootOldPaddingTop = rootView.getPaddingTop();
        final int rootOldPaddingRight = rootView.getPaddingRight();
        final int rootOldPaddingBottom = rootView.getPaddingBottom();
        // The original paddings are handed to the insets listener so that window insets are
        // applied on top of them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new InsetsPaddingListener(this,
            rootOldPaddingLeft, rootOldPaddingTop, rootOldPaddingRight,
            rootOldPaddingBottom));
        rootView.addOnLayoutChangeListener(new LayoutChangeListener(this));
        ColorIds.applyInsets(rootView);

        fullImage = getIntent().getBooleanExtra("FullImage", true);
        headerEditable = getIntent().getBooleanExtra("isHeaderEditable", false);
        expirationMillis = getIntent().getLongExtra("ActivityExpirationMilliseconds", 0);
        if(expirationMillis > 0) {
            // Values below 30 s become 30 s: 10000 turns into 30000, while 0 stays 0 and leaves
            // the timeout off.
            expirationMillis = Math.max(expirationMillis, 30000);
        }

        // initialize views
        padLayout = findViewById(R.id.padLayout);
        signatureView = (SignatureView)findViewById(R.id.signatureView);
        signatureView.setOnSignedListener(this);
        headerText = (TextView)findViewById(R.id.headerTV);
        subheaderText = (TextView)findViewById(R.id.subheaderTV);
        nameText = (TextView)findViewById(R.id.nameTV);
        timeText = (TextView)findViewById(R.id.oraTV);
        dateText = (TextView)findViewById(R.id.dataTV);

        findViewById(R.id.backIV).setOnClickListener(this);
        // When the header is not editable its edit button is hidden and gets no listener, so that
        // click case cannot occur.
        if(headerEditable) {
            findViewById(R.id.headerEditIV).setOnClickListener(this);
        } else {
            findViewById(R.id.headerEditIV).setVisibility(View.GONE);
        }
        findViewById(R.id.nameEditIV).setOnClickListener(this);
        findViewById(R.id.clearCanvasIV).setOnClickListener(this);
        saveButton = findViewById(R.id.saveIV);
        saveButton.setOnClickListener(this);

        // saveDisabled is still true for a new instance here, so save starts disabled.
        saveButton.setEnabled(!saveDisabled);

        subheader = getIntent().getExtras().getString("Subheader");
        if(StringUtils.isBlank(subheader)) {
            subheaderText.setVisibility(View.GONE);
            // A blank subheader is hidden and stored as null.
            subheader = null;
        } else {
            subheaderText.setText(subheader);
        }
        if(savedInstanceState != null) {
            header = savedInstanceState.getString("Header");
            signerName = savedInstanceState.getString("Name");
        } else {
            header = getIntent().getExtras().getString("Header");
            signerName = getIntent().getExtras().getString("Name");
        }
        nameText.setText(signerName);
        if(StringUtils.isBlank(header)) {
            headerText.setVisibility(View.GONE);
        } else {
            headerText.setText(header);
            headerText.setVisibility(View.VISIBLE);
        }

        // The header dialog opens by itself only on first creation, when the header is editable
        // but blank; on recreation it is not shown again.
        if(savedInstanceState == null) {
            // this code starts a HEADER edit dialog
            if(headerEditable && StringUtils.isBlank(header)) {
                SignatureDialogFragment.show(this, SignatureDialogFragment.Type.HEADER, header, saveDisabled);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        // onResume always runs before onPause, so the clock has already been created here.
        clock.detached = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        resetExpiryTimer();
        // The previous clock is detached before it is replaced, so only one clock keeps updating
        // the time and date views.
        if(clock != null) {
            clock.detached = true;
        }
        clock = new DigitalClock(timeText, 3, dateText, 3);
        clock.start();
    }

    @Override
    public final void onSaveInstanceState(final Bundle savedInstanceState) {
        // Uses the same keys as the intent extras; onCreate reads these values in preference to
        // the extras.
        savedInstanceState.putString("Header", header);
        savedInstanceState.putString("Name", signerName);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onSigned() {
        // Keeps the flag and the button state in step; the flag is also what the header dialog
        // receives.
        saveDisabled = false;
        saveButton.setEnabled(true);
    }

    @Override
    public void onClear() {
        saveDisabled = true;
        saveButton.setEnabled(false);
    }

    /** Result of the header or name edit dialog. */
    public final void onTextEdited(SignatureDialogFragment.Type type, String text) {
        // Any type other than HEADER updates the signer name; a blank header hides its view again.
        if (type == SignatureDialogFragment.Type.HEADER) {
            header = text;
            headerText.setText(header);
            headerText.setVisibility(StringUtils.isBlank(header) ? View.GONE : View.VISIBLE);
        } else {
            signerName = text;
            nameText.setText(signerName);
        }
    }

    @Override
    public final void onUserInteraction() {
        // Android calls this for each touch, key or trackball event, so any input restarts the
        // inactivity timeout.
        resetExpiryTimer();
    }

}
