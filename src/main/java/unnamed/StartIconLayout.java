/*
 * Builds the row at the start of a TextInputLayout that shows an optional icon button followed by
 * optional prefix text. The constructor reads tint, drawable, description, checkable flag, size,
 * scale type and prefix appearance and text from the TypedArray held in styledAttributes, then
 * adds the icon and the prefix in that order. setStartIconDrawable shows or hides the icon. Any
 * real change in icon visibility re-runs updatePrefixTextViewPadding and updateVisibility; the
 * latter hides the whole row when neither icon nor prefix shows, then calls textInputLayout.q().
 * The padding is also refreshed after every measure so that it follows the edit text.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import it.mimedex.iriday.mes.R;

/**
 * A custom {@link ViewGroup} to contain {@link TextInputLayout}'s start icon and prefix.
 */
public final class
StartIconLayout extends LinearLayout {
    public final TextInputLayout textInputLayout;
    public final AppCompatTextView prefixTextView;
    /**
     * Empty text is kept as null, and updateVisibility treats null as no prefix.
     */
    public CharSequence prefixText;
    public final CheckableImageButton startIconView;
    public ColorStateList startIconTintList;
    public PorterDuff.Mode startIconTintMode;
    /**
     * Starts at 0; the constructor applies a resolved size only when it differs from this value.
     */
    public int startIconSize;
    public ImageView.ScaleType startIconScaleType;
    public OnLongClickListener startIconLongClickListener;

    /**
     * When true, the prefix stays hidden even if text is set; call updateVisibility after changing
     * it.
     */
    public boolean suppressPrefix = false;

    public StartIconLayout(TextInputLayout textInputLayout, WorkRequestBuilder styledAttributes) {
        super(textInputLayout.getContext());
        this.textInputLayout = textInputLayout;

        // The row starts hidden; updateVisibility at the end of the constructor shows it if the
        // icon or the prefix is visible.
        setVisibility(GONE);
        setOrientation(LinearLayout.HORIZONTAL);
        // Full height and aligned to the start edge inside a FrameLayout parent.
        setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT,
                Gravity.START));

        // Inflated without attaching, because addView near the end adds it to the row before the
        // prefix.
        startIconView = (CheckableImageButton) LayoutInflater.from(getContext())
                .inflate(R.layout.design_text_input_start_icon, this, false);
        ServerClock.setUpIconButton(startIconView);

        prefixTextView = new AppCompatTextView(getContext(), null);
        if(AppSettings.useZeroIconMargin(getContext())) {
            MarginLayoutParams startIconParams = (MarginLayoutParams) startIconView.getLayoutParams();
            startIconParams.setMarginEnd(0);
        }
        // Start without click and long click listeners on the start icon
        startIconView.setOnClickListener(null);
        // The long-click field is still null at this point, so both setIconClickable calls receive
        // null.
        ServerClock.setIconClickable(startIconView, startIconLongClickListener);
        startIconLongClickListener = null;
        startIconView.setOnLongClickListener(null);
        ServerClock.setIconClickable(startIconView, null);
        // The second member of the pair is used as the TypedArray; all the indexes below are read
        // from it.
        TypedArray typedArray = (TypedArray) styledAttributes.second;
        if(typedArray.hasValue(69)) {
            startIconTintList = AppSettings.getColorStateList(getContext(), styledAttributes, 69);
        }
        if(typedArray.hasValue(70)) {
            // When an attribute is present, its int is converted, with -1 as the read default and
            // null as the parse fallback.
            startIconTintMode =
                    ColorResolver.parseTintMode(
                            typedArray.getInt(70, -1), null);
        }
        // The description and checkable flag are applied only when a drawable attribute exists;
        // checkable defaults to true.
        if(typedArray.hasValue(66)) {
            setStartIconDrawable(styledAttributes.getDrawable(66));
            if(typedArray.hasValue(65)) {
                CharSequence contentDescription = typedArray.getText(65);
                // The comparison is by reference, so only a different CharSequence instance is
                // set.
                if(startIconView.getContentDescription() != contentDescription) {
                    startIconView.setContentDescription(contentDescription);
                }
            }
            startIconView.setCheckable(typedArray.getBoolean(64, true));
        }
        // Falls back to the Material minimum touch target size when the attribute is absent.
        int minSize =
                typedArray.getDimensionPixelSize(
                        67,
                        getResources()
                                .getDimensionPixelSize(R.dimen.mtrl_min_touch_target_size));
        // A negative size is rejected; throw null raises a NullPointerException, so construction
        // stops here even if the helper returns.
        if(minSize < 0) {
            ErrorUtils.failWithMessage("startIconSize cannot be less than 0");
            throw null;
        }
        // Because startIconSize begins at 0, any positive size becomes the icon's minimum width
        // and height, while 0 leaves them unchanged.
        if(minSize != startIconSize) {
            startIconSize = minSize;
            startIconView.setMinimumWidth(minSize);
            startIconView.setMinimumHeight(minSize);
        }
        if(typedArray.hasValue(68)) {
            startIconScaleType = ServerClock.toScaleType(typedArray.getInt(68, -1));
            startIconView.setScaleType(startIconScaleType);
        }

        // Set up prefix text view
        prefixTextView.setVisibility(GONE);
        // A fixed id lets other code find the prefix view.
        prefixTextView.setId(R.id.textinput_prefix_text);
        prefixTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A polite live region lets accessibility services announce prefix changes without
        // interrupting.
        prefixTextView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        TextAppearanceCompat.setTextAppearance(prefixTextView,
                typedArray.getResourceId(60, 0));
        if(typedArray.hasValue(61)) {
            prefixTextView.setTextColor(
                    styledAttributes.getColorStateList(61));
        }
        // Both absent and empty text are stored as null so that the prefix stays hidden, though
        // the view still receives the raw text.
        CharSequence t = typedArray.getText(59);
        this.prefixText = TextUtils.isEmpty(t) ? null : t;
        prefixTextView.setText(t);
        // Runs before the views are added, using the icon visibility already set by
        // setStartIconDrawable above.
        updateVisibility();
        addView(startIconView);
        addView(prefixTextView);
    }

    /**
     * Does nothing until the owning layout has an edit text.
     */
    public final void updatePrefixTextViewPadding() {
        EditText editText = textInputLayout.editText;
        if(editText == null) {
            return;
        }
        // A visible icon already supplies the start spacing, so the prefix gets none; otherwise
        // the prefix copies the edit text's start padding. Top and bottom padding follow the edit
        // text's compound padding so that the prefix lines up with the typed text.
        int paddingStart =
                startIconView.getVisibility() == VISIBLE
                        ? 0
                        : editText.getPaddingStart();
        prefixTextView.setPaddingRelative(
                paddingStart,
                editText.getCompoundPaddingTop(),
                getContext().getResources().getDimensionPixelSize(R.dimen.material_input_text_to_prefix_suffix_padding),
                editText.getCompoundPaddingBottom());
    }

    /**
     * Adds the icon's measured width and end margin (only when the icon is visible), this row's
     * start padding and the prefix's start padding, without the width of the prefix text. Example:
     * a 48 px icon with 0 margin and both paddings 0 gives 48. Meaningful only after a measure
     * pass.
     */
    public final int getPrefixWidth() {
        int width = 0;
        if(startIconView.getVisibility() == VISIBLE) {
            width = startIconView.getMeasuredWidth()
                    + ((MarginLayoutParams) startIconView.getLayoutParams()).getMarginEnd();
        }
        return width
                + getPaddingStart()
                + prefixTextView.getPaddingStart();
    }

    public final void setStartIconDrawable(Drawable startIconDrawable) {
        startIconView.setImageDrawable(startIconDrawable);
        // A non-null drawable is tinted before it is shown, and its drawable state is refreshed
        // afterwards. A null drawable hides the icon and clears both listeners, the long-click
        // field and the content description.
        if(startIconDrawable != null) {
            ServerClock.applyIconTint(
                    textInputLayout, startIconView, startIconTintList, startIconTintMode);
            setStartIconVisible(true);
            ServerClock.refreshIconDrawableState(textInputLayout, startIconView, startIconTintList);
        } else {
            setStartIconVisible(false);
            startIconView.setOnClickListener(null);
            ServerClock.setIconClickable(startIconView, startIconLongClickListener);
            startIconLongClickListener = null;
            startIconView.setOnLongClickListener(null);
            ServerClock.setIconClickable(startIconView, null);
            if(startIconView.getContentDescription() != null) {
                startIconView.setContentDescription(null);
            }
        }
    }

    public final void setStartIconVisible(boolean visible) {
        // Acts only on a real change, so repeated calls do not redo the padding and visibility
        // work.
        if((startIconView.getVisibility() == VISIBLE) != visible) {
            startIconView.setVisibility(visible ? VISIBLE : GONE);
            updatePrefixTextViewPadding();
            updateVisibility();
        }
    }

    /** Updates visibility of the prefix. Call when prefix state has changed */
    public final void updateVisibility() {
        // The prefix shows only with non-null text and no suppression; the row shows if either the
        // icon or the prefix does. Example: icon GONE, prefixText "kg", suppressPrefix false makes
        // both the prefix and the row VISIBLE.
        int newVis = prefixText != null && !suppressPrefix ? VISIBLE : GONE;
        setVisibility(startIconView.getVisibility() == VISIBLE || newVis == VISIBLE ? VISIBLE : GONE);
        prefixTextView.setVisibility(newVis);
        textInputLayout.q();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keep the prefix padding in line with the edit text after measuring
        updatePrefixTextViewPadding();
    }
}
