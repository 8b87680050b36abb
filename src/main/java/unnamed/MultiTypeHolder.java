/*
 * Packs many unrelated roles into one class: the final kind number tells how the four untyped
 * slots firstValue to fourthValue are read, and each constructor fixes a kind and fills the slots
 * to match. Kind 11 holds providers that get combines into a ChildrenSelection, kind 9 holds three
 * selection providers and a filter, kind 2 collects stage quantities for hasPendingEntries, kind 4
 * binds a menu item or image to a view, and kind 8 renders an SVG path element. The kind 0
 * singleton lazily caches two permission checks. Methods cast slots without checking kind, so each
 * must be called only on the kind that filled them.
 */
package unnamed;

import androidx.core.widget.ImageViewCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.ComponentsRejectedDialogFragment;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.PickingListDialog;
import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.Executor;

public final class MultiTypeHolder implements Provider {

    /**
     * Fixed at construction; decides both what the slots hold and which methods may be called.
     */
    public final int kind;
    public Object firstValue;
    public Object secondValue;
    public Object thirdValue;
    public Object fourthValue;

    /**
     * Shared kind 0 holder, created lazily by getInstance and used for the cached permission
     * checks.
     */
    public static MultiTypeHolder instance;

    /**
     * Synchronized so concurrent first calls create only one instance; kind 0 takes the default
     * branch, leaving three slots null and an ArrayDeque in fourthValue.
     */
    public static synchronized MultiTypeHolder getInstance() {
        MultiTypeHolder value;

        value = instance;
        if (value == null) {
            value = new MultiTypeHolder(0);
            instance = value;
        }

        return value;
    }

    public MultiTypeHolder(Provider executor, Provider backgroundExecutor, WorkRequestBuilder uiExecutor, Provider timeoutExecutor) {
        kind = 11;
        this.firstValue = executor;
        this.secondValue = backgroundExecutor;
        this.thirdValue = uiExecutor;
        this.fourthValue = timeoutExecutor;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 8:
                // For stroke width 2 this yields <path stroke-width="2" d="M, then the PathData
                // text, then the builder text starting with c, then "/>; every other kind falls
                // back to Object.toString.
                return new StringBuilder("<path stroke-width=\"").append((Integer) secondValue).append("\" d=\"")
                        .append(Character.valueOf('M')).append((PathData) thirdValue).append((StringBuilder) firstValue)
                        .append("\"/>").toString();
        }

        return super.toString();
    }

    /**
     * Reads fourthValue as the SparseArray created for kind 2. True only if every stage quantity
     * is usable and at least one article value is non-zero; an unusable stage returns false at
     * once even after a non-zero value was found, and an empty array gives false.
     */
    public boolean hasPendingEntries() {

        SparseArray<StageQuantities> outerSparseArray = (SparseArray<StageQuantities>) fourthValue;
        boolean hasPendingEntries = false;
        for (int i = 0 ; i < outerSparseArray.size() ; i++) {
            StageQuantities stageQuantities = outerSparseArray.valueAt(i);
            QuantityValue stageQuantity = stageQuantities.quantity;
            SparseArray<ArticleQuantity> innerSparseArray = stageQuantities.entries;
            if (!stageQuantity.isUsable()) return false;
            // After a non-zero value is found, inner arrays are no longer scanned, but later
            // stages are still checked for usability.
            if (!hasPendingEntries) {
                for (int j = 0 ; j < innerSparseArray.size() ; j++) {
                    ArticleQuantity articleQuantity = innerSparseArray.valueAt(j);
                    if (!BigDecimalUtils.isZero(articleQuantity.value)) {
                        hasPendingEntries = true;
                        break;
                    }
                }
            }
        }

        return hasPendingEntries;
    }

    public MultiTypeHolder(Context appContext, ChildrenSelection key) {
        kind = 9;
        // The three providers share the key and differ only by the last argument 0, 1 or 2;
        // requireNonNull fails fast on a null application context.
        this.firstValue = new ChildrenSelectionProvider(Objects.requireNonNull(appContext.getApplicationContext()), key, 0);

        this.secondValue = new ChildrenSelectionProvider(Objects.requireNonNull(appContext.getApplicationContext()), key, 1);

        Context applicationContext = appContext.getApplicationContext();
        // reading the tag keeps the filter log class initialized first
        String filterTag = ChildrenFilterLog.TAG;

        FilterContext filterContext;
        // The filter implementation is picked by platform level: the Nougat filter from API 24,
        // the legacy one below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            filterContext = new NougatChildrenFilter(applicationContext, key);
        } else {
            filterContext = new LegacyChildrenFilter(applicationContext, key);
        }

        this.thirdValue = filterContext;

        this.fourthValue = new ChildrenSelectionProvider(Objects.requireNonNull(appContext.getApplicationContext()), key, 2);
    }

    public MultiTypeHolder(TaskState taskState, PickingListDialog triBTreeElement) {
        kind = 5;
        this.fourthValue = taskState;
        this.firstValue = triBTreeElement;
    }

    /**
     * Relies on the slot types set by the kind 11 constructor and asks every provider again, so
     * each call builds a new ChildrenSelection.
     */
    @Override
    public Object get() {
        Provider executorProvider = (Provider) this.firstValue;
        Executor executor = (Executor) executorProvider.get();
        Provider contextProvider = (Provider) this.secondValue;
        ComponentSource componentSource = (ComponentSource) contextProvider.get();
        WorkRequestBuilder workRequestBuilder = (WorkRequestBuilder) this.thirdValue;
        ItemActionListener backgroundExecutor = (ItemActionListener) workRequestBuilder.get();
        Provider initializerProvider = (Provider) this.fourthValue;
        ComponentSource uiExecutor = (ComponentSource) initializerProvider.get();

        ChildrenSelection key = new ChildrenSelection(
                executor,
                componentSource,
                backgroundExecutor,
                uiExecutor
        );

        return key;
    }

    public MultiTypeHolder(MainMenuItem item, View view) {
        kind = 4;
        firstValue = item;
        secondValue = view;
        view.setTag(item);

        ImageView icon = view.findViewById(R.id.iconIV);
        thirdValue = icon;

        TextView label = view.findViewById(R.id.labelTV);
        fourthValue = label;

        // Either child may be missing from the layout, and each is bound only if found; the tint
        // list is resolved through MyApplication.appContext, not the view's context.
        if (icon != null) {
            icon.setImageResource(item.getIconResId());
            int colorStateListResId = item.getIconColorStateListResId();
            ColorStateList stateList = ContextCompat.getColorStateList(MyApplication.appContext, colorStateListResId);
            ImageViewCompat.setImageTintList(icon, stateList);
        }
        if (label != null) {
            label.setText(item.getLabelResId());
        }
    }

    /**
     * Cubic Bezier value at t in Bernstein form: t = 0 gives p0, t = 1 gives p3, and with controls
     * 0, 0, 1, 1 at t = 0.5 it gives 0.375 + 0.125 = 0.5.
     */
    public static double bezierValue(float t, float p0, float p1, float p2, float p3) {
        return p0 * (1.0 - t) * (1.0 - t) * (1.0 - t)
                + 3.0 * p1 * (1.0 - t) * (1.0 - t) * t
                + 3.0 * p2 * (1.0 - t) * t * t
                + p3 * t * t * t;
    }

    /**
     * Caches the result in thirdValue on first use and never rechecks it; the debug message is
     * logged on each call while the result is false and debug logging for the tag is on.
     */
    public boolean checkAccessNetworkState(Context context) {
        if (thirdValue == null) {
            thirdValue = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
        }

        if (!((Boolean)thirdValue) && Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d("FirebaseMessaging", "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest");
        }

        return (Boolean) thirdValue;
    }

    /**
     * Same caching in secondValue; both methods need these slots to be null or Boolean, as they
     * are on the kind 0 singleton.
     */
    public boolean checkWakeLockPermission(Context context) {
        // Check if we have wake lock permissions
        if (secondValue == null) {
            secondValue = (context.checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED);
        }
        if (!(Boolean) secondValue && Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d("FirebaseMessaging", "Missing Permission: android.permission.WAKE_LOCK this should normally be included by the manifest merger, but may needed to be manually added to your manifest");
        }

        return (Boolean) secondValue;
    }

    /**
     * Pre-fills slots for kinds 6, 7, 10 and 12; any other kind, including 0 from getInstance,
     * gets null slots and an ArrayDeque in fourthValue.
     */
    public MultiTypeHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 6:
                this.secondValue = new ArticleImage();
                this.fourthValue = new ArrayList<>();
                return;
            case 7:
                this.firstValue = new StockCount();
                this.secondValue = new StockCount();
                this.thirdValue = new StockCount();
                this.fourthValue = new StockCount();
                return;
            case 10:
                secondValue = BigDecimal.ZERO;
                thirdValue = new HashSet<>();
                fourthValue = new ArrayList<>();
                return;
            case 12:
                firstValue = new ArrayList<>();
                secondValue = new ArrayList<>();
                thirdValue = new ArrayList<>();
                fourthValue = new ArrayList<>();
                return;
            default:
                firstValue = null;
                secondValue = null;
                thirdValue = null;
                fourthValue = new ArrayDeque<>();
                return;
        }
    }

    public MultiTypeHolder(ArticleStageItem compositeDisposable, ComponentsRejectedDialogFragment disposable) {
        kind = 2;

        // This SparseArray is what hasPendingEntries iterates.
        this.fourthValue = new SparseArray<>();
        this.firstValue = compositeDisposable;
        this.thirdValue = disposable;
    }

    /**
     * Shares kind 4 with the menu item form but holds no item or label, and clears the view's tag
     * instead of setting it.
     */
    public MultiTypeHolder(View focus, ImageView view) {
        kind = 4;

        firstValue = null;
        secondValue = focus;
        focus.setTag(null);
        thirdValue = view;
        fourthValue = null;
    }

    /**
     * Leaves all four slots null; the boolean only selects this overload.
     */
    public MultiTypeHolder(int kind, boolean noInit) {
        this.kind = kind;
    }

    public MultiTypeHolder(PathData path, Integer sw) {
        kind = 8;
        this.secondValue = sw;
        this.thirdValue = path;
        this.fourthValue = path;
        // The path fills both the third and fourth slot, and firstValue starts as a builder
        // holding c, which toString appends after the path.
        this.firstValue = new StringBuilder().append('c');
    }

}
