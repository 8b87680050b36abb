/*
 * Runs a form that records one stock movement (a load, an unload or a move between stores) and
 * saves it as a row through the content provider. onCreateView reads the user and movement type
 * from the arguments and sets up the layout. onActivityCreated creates or reuses the shared
 * StoreController and builds autocomplete controllers for the article, the lot and whichever
 * stores the type enables. Each selection is written into that controller and starts a serial
 * StockSelectionTask lookup. updateViews, validateQuantity and updateSaveButton then derive the
 * form's state from it. Saving validates the form, inserts under DatabaseHelper.lock, starts a
 * sync, clears the fields that are not locked and reloads.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import androidx.core.view.ViewCompat;
import androidx.core.content.ContextCompat;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import unnamed.AutocompleteController;
import unnamed.AutocompleteState;
import unnamed.BarcodeParser;
import unnamed.BigDecimalUtils;
import unnamed.TimeSync;
import unnamed.ColorIds;
import unnamed.ClickDispatcher;
import unnamed.DataRecord;
import unnamed.DeviceInfo;
import unnamed.ContainerFragment;
import unnamed.FilterHolder;
import unnamed.InsetsHolder;
import unnamed.InsuccessDialogFragment;
import unnamed.DebugLog;
import unnamed.TransferType;
import unnamed.LoadState;
import unnamed.MoneyAmount;
import unnamed.PendingBarcode;
import unnamed.RequestType;
import unnamed.SelectionListener;
import unnamed.StockItem2;
import unnamed.StoreController;
import unnamed.StoreLocation;
import unnamed.StoreLocks;
import unnamed.AppSettings;
import unnamed.DatabaseHelper;
import unnamed.WindowInsetsHelper;

/**
 * Acts as the click listener for its own controls: save, clear quantity, the two lock icons and
 * the online/offline icon.
 */
public class StoreMovementsFragment extends ContainerFragment implements View.OnClickListener {

	/**
	 * These four colors are resolved once in the static block below and used as color filters on
	 * the lock icons and the online icon.
	 */
	public static final int colorGreyLight;
	public static final int colorGreen;
	public static final int colorDarkRed;
	public static final int colorDarkOrange;


	/* Enums */

	public enum FocusTarget {
		/**
		 * The declaration order matters, because nextFocus compares ordinals to find the next
		 * field to fill. Reordering these constants changes the order in which the form asks for
		 * input.
		 */
		NONE, ARTICLE, LOT, SOURCE_STORE, DESTINATION_STORE, QUANTITY;

		/**
		 * Any request type other than the four listed maps to null, and requestFocus ignores a
		 * null target.
		 */
		public static FocusTarget getForAutocompleteType(RequestType autocompleteType) {
			return switch (autocompleteType) {
				case ARTICLE -> ARTICLE;
				case TRACEABILITY -> LOT;
				case SOURCE_STORE -> SOURCE_STORE;
				case DESTINATION_STORE -> DESTINATION_STORE;
				default -> null;
			};
		}
	}


	/* Fields */

	public final long[] vibrationPattern = new long[]{200L, 200L, 200L, 200L};
	/**
	 * Read from the arguments in onCreateView. It decides whether the source and destination store
	 * fields are built at all.
	 */
	public TransferType movementType;
	/**
	 * Read from the arguments and written as UserId into every saved row.
	 */
	public int userId;
	/**
	 * True only between onResume and onPause. updateViews shows the form only while it is set, and
	 * onActivityResult defers barcode results while it is clear.
	 */
	public boolean resumed;
	public View mainView;
	public View progressBar;
	public AutocompleteController articleField;
	public AutocompleteController lotField;
	/**
	 * The source and destination controllers and their suggestion states stay null when the
	 * movement type disables that store, so code using them checks for null or for
	 * isSourceEnabled/isDestinationEnabled first.
	 */
	public AutocompleteController sourceStoreField;
	public AutocompleteController destinationStoreField;
	public EditText quantityField;
	public TextView quantityInfoView;
	public View clearQuantityButton;
	public View saveButton;
	public View alreadyStockedView;
	public ImageView sourceStoreLockIcon;
	public ImageView destinationStoreLockIcon;
	public ImageView sourceConstraintIcon;
	public AutocompleteState articleSuggestions;
	public AutocompleteState lotSuggestions;
	public AutocompleteState sourceStoreSuggestions;
	public AutocompleteState destinationStoreSuggestions;
	/**
	 * The same object as activityModel.movement, so the form state outlives recreation of this
	 * fragment. It is also handed to every controller and lookup task.
	 */
	public StoreController movement;
	/**
	 * A scan received while the fragment was not resumed. onResume applies it and then clears it.
	 */
	public PendingBarcode pendingBarcodeResult;
	/**
	 * Only the most recent lookup is referenced, and that is the one onPause cancels.
	 */
	public StockSelectionTask lookupTask;
	public StoreMovementsActivity.StoreMovementsHeadlessFragment activityModel;
	/**
	 * The field to focus on resume. It comes from nextFocus for a new movement, or from the saved
	 * state when the fragment is recreated.
	 */
	public FocusTarget activeSearch;
	/**
	 * One dispatcher is shared by all the autocomplete controllers built in onActivityCreated.
	 */
	public final ClickDispatcher selectionListener;

	/**
	 * Rebuilt on every validateQuantity call. It stays null until the first validation, and
	 * updateSaveButton treats null as not saveable.
	 */
	public MoneyAmount quantityInput;


	public StoreMovementsFragment() {
		super(0);
		LoadState requestState = LoadState.NOT_EXECUTED;
		selectionListener = new ClickDispatcher(this, 3);
	}


	/* Controller methods */

	@Override
	public final void onFormChanged() {
		// Any form change only needs the save button re-evaluated; the field views update
		// themselves.
		updateSaveButton();
	}

	@Override
	public final void refresh() {
		// A plain reload: editing stays enabled and focus is not moved afterwards.
		refreshMovement(false, false);
	}

	/**
	 * Editing is switched off and updateViews is called before the task starts, so the progress
	 * bar shows and the quantity field and clear button are disabled while the lookup runs.
	 */
	public final void startLookup(RequestType searchType, boolean searchForBarcode) {
		movement.editable = false;
		updateViews();

		lookupTask = new StockSelectionTask(this, movement, searchType, searchForBarcode);
		// SERIAL_EXECUTOR runs queued tasks one at a time, in the order they were submitted, so
		// lookups never overlap and finish in request order.
		lookupTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	/**
	 * disableEditing shows the progress bar at once. The save path and the online toggle pass
	 * true, while refresh and the first load in onResume pass false.
	 */
	public final void refreshMovement(boolean disableEditing, boolean forceOffline) {
		if (disableEditing) {
			movement.editable = false;
			updateViews();
		}

		// This is the same task as startLookup, with no search type: a full reload. After a save
		// (forceOffline) the focus then moves to the first field still to fill.
		StockSelectionTask task = new StockSelectionTask(this, movement, null, false);
		task.autocompleteRequested = forceOffline;
		lookupTask = task;
		lookupTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}



	/**
	 * Runs from the quantity text listener and from updateViews. The error shown follows this
	 * priority: a parse error, then a stock shortage, then the already-stocked marker. For
	 * example, with 5 in stock and "7" typed while online, the shortage error appears. The same
	 * input offline gets no error.
	 */
	public final void validateQuantity() {
		// The movement is only available after onActivityCreated
		if (movement != null) {
			StockItem2 article = movement.article;
			// Integer-only parsing is requested when an article is set and its unit has the active
			// flag.
			boolean integerOnly = article != null && article.unit.active;
			quantityInput = new MoneyAmount(quantityField.getText().toString(), integerOnly);

			if (quantityInput.isValid()) {
				BigDecimal quantity = movement.quantity;
				if (quantityInput.isPositive() && movement.online
						&& quantity != null && quantity.compareTo(quantityInput.value) < 0) {
					quantityField.setError(getText(R.string.error_stock_shortage));
				} else {
					// An already-stocked article gets an empty but non-null error, so the field
					// keeps an error state even though there is no message. A null error clears
					// it.
					quantityField.setError(movement.alreadyStocked ? "" : null);
				}

			} else {
				quantityField.setError(MoneyAmount.messageOf(quantityInput.errorCode));
			}

			alreadyStockedView.setVisibility(movement.alreadyStocked ? View.VISIBLE : View.GONE);

			updateSaveButton();
		}
	}

	/**
	 * Fills a field with a scanned value: filtering is switched on, the cursor goes to the end and
	 * the drop-down opens so the user can pick a match. A type whose field does not exist, such as
	 * a disabled store or an unknown request type, is ignored because the controller resolves to
	 * null.
	 */
	public final void setFieldText(RequestType type, String value) {
		AutocompleteController fieldController = switch (type) {
			case ARTICLE -> articleField;
			case SOURCE_STORE -> sourceStoreField;
			case DESTINATION_STORE -> destinationStoreField;
			case TRACEABILITY -> lotField;
			default -> null;
		};

		if (fieldController != null) {
			AutoCompleteTextViewCustom autoCompleteTextView = fieldController.autoCompleteView;

			autoCompleteTextView.setFilteringEnabled(true);
			fieldController.focusInput(false, false);
			autoCompleteTextView.setText(value);
			autoCompleteTextView.setSelection(autoCompleteTextView.getText().length());
			autoCompleteTextView.showDropDown();
		}
	}

	/**
	 * Returns the first field after currentFocus, in enum order, that is needed and still empty.
	 * QUANTITY is the fallback. The comparison is strict, so the current field itself is skipped.
	 * For example, with currentFocus ARTICLE, no lot tracking, and a MOVING type whose source is
	 * unset, the result is SOURCE_STORE.
	 */
	public final FocusTarget nextFocus(FocusTarget currentFocus) {
		if (currentFocus == null) {
			currentFocus = FocusTarget.NONE;
		}

		if (FocusTarget.ARTICLE.ordinal() > currentFocus.ordinal() && !movement.isArticleSet()) {
			return FocusTarget.ARTICLE;

		} else if (FocusTarget.LOT.ordinal() > currentFocus.ordinal()
				&& movement.isLotTracked() && !movement.isLotSet()) {
			return FocusTarget.LOT;

		} else if (FocusTarget.SOURCE_STORE.ordinal() > currentFocus.ordinal()
				&& movementType.isSourceEnabled() && !movement.isSourceSet()) {
			return FocusTarget.SOURCE_STORE;

		} else if (FocusTarget.DESTINATION_STORE.ordinal() > currentFocus.ordinal()
				&& movementType.isDestinationEnabled() && !movement.isDestinationSet()) {
			return FocusTarget.DESTINATION_STORE;

		} else {
			return FocusTarget.QUANTITY;
		}
	}

	public final void updateViews() {
		// The form stays hidden behind the progress bar until the fragment is resumed and
		// movement.autoLoad (a new movement) has been cleared by its first lookup.
		if (resumed && movement != null && !movement.autoLoad) {
			mainView.setVisibility(View.VISIBLE);
			// Once the form is shown, the progress bar overlays it whenever the movement is not
			// editable, for example while a lookup runs.
			progressBar.setVisibility(movement.editable ? View.GONE : View.VISIBLE);

			articleField.updateViews();
			lotField.updateViews();
			if (movementType.isSourceEnabled()) { sourceStoreField.updateViews(); }
			if (movementType.isDestinationEnabled()) { destinationStoreField.updateViews(); }

			boolean quantityEditable;
			if (movement.isArticleSet() && movement.article.traceability == Traceability.SERIAL_NUMBER) {
				// If traceability is serial number, the quantity should be 1 and not editable
				quantityField.setText("1");
				int colorFlags = ColorIds.value;
				quantityField.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.nero));
				quantityEditable = false;
			} else {
				quantityField.setTextColor(ContextCompat.getColorStateList(quantityField.getContext(), R.color.textview_black_color_state_list));
				quantityEditable = true;
			}
			validateQuantity();

			// The info text reads " / <formatted stock> <unit name>" when the stock is known, only
			// the unit name when it is not, and is empty when no article is set.
			String quantityTotal;
			if (movement.article != null) {
				String currentQuantity = (movement.quantity == null) ? ""
						: " / " + BigDecimalUtils.formatDecimal(movement.quantity, null) + " ";
				quantityTotal = currentQuantity + movement.article.unit.name;
			} else {
				quantityTotal = null;
			}
			quantityInfoView.setText(quantityTotal);

			quantityField.setEnabled(movement.editable && quantityEditable);
			clearQuantityButton.setEnabled(movement.editable && quantityEditable);

			// The online/offline toggle is shown only while the device has a network connection.
			boolean sourceConstraintVisible = DeviceInfo.isNetworkConnected();
			sourceConstraintIcon.setVisibility(sourceConstraintVisible ? View.VISIBLE : View.GONE);
			if (sourceConstraintVisible) {updateSourceConstraintIcon();}

			updateLockIcons();

		} else {
			mainView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Enables saving only when all of these hold: the form is editable; the quantity is positive;
	 * an article is set; a lot is set if the article is lot-tracked; each enabled store is set;
	 * there is no conflict; there is no shortage; and the article is not already stocked. For
	 * example, online with 3 in stock and 4 typed, the button stays disabled. Offline, the
	 * shortage check is skipped, so it is enabled.
	 */
	public final void updateSaveButton() {
		boolean enabled = false;
		if (movement.editable && quantityInput != null && quantityInput.isPositive()) {
			TransferType type = movement.movementType;
			if (movement.article != null
					&& (!movement.isLotTracked() || movement.lot != null)
					&& (!type.isSourceEnabled() || movement.sourceStore != null)
					&& (!type.isDestinationEnabled() || movement.destinationStore != null)
					&& !movement.hasConflict()) {
				BigDecimal quantity = movement.quantity;
				// Saving is not allowed when the available stock is lower than the requested quantity
				boolean stockShortage = movement.online && quantity != null
						&& quantity.compareTo(quantityInput.value) < 0;
				enabled = !stockShortage && !movement.alreadyStocked;
			}
		}
		saveButton.setEnabled(enabled);
	}

	/**
	 * Shows the linked icon in green when the movement is online and the unlinked icon in grey
	 * otherwise.
	 */
	public final void updateSourceConstraintIcon() {
		if (movement.online) {
			sourceConstraintIcon.setImageResource(R.drawable.ic_link);
			sourceConstraintIcon.setColorFilter(colorGreen);
		} else {
			sourceConstraintIcon.setImageResource(R.drawable.ic_link_off);
			sourceConstraintIcon.setColorFilter(colorGreyLight);
		}
	}

	public final void updateLockIcons() {
		// A locked store is tinted orange for MOVING and red for the other types. An unlocked
		// store shows an open lock in grey. Each icon is optional in the layout, hence the null
		// checks.
		int lockedColor = movementType == TransferType.MOVING ? colorDarkOrange : colorDarkRed;
		if (sourceStoreLockIcon != null) {
			if (movement.getLockId(true) != null) {
				sourceStoreLockIcon.setImageResource(R.drawable.ic_lock);
				sourceStoreLockIcon.setColorFilter(lockedColor);
			} else {
				sourceStoreLockIcon.setImageResource(R.drawable.ic_lock_open);
				sourceStoreLockIcon.setColorFilter(colorGreyLight);
			}
		}

		if (destinationStoreLockIcon != null) {
			if (movement.getLockId(false) != null) {
				destinationStoreLockIcon.setImageResource(R.drawable.ic_lock);
				destinationStoreLockIcon.setColorFilter(lockedColor);
			} else {
				destinationStoreLockIcon.setImageResource(R.drawable.ic_lock_open);
				destinationStoreLockIcon.setColorFilter(colorGreyLight);
			}
		}
	}

	/**
	 * A null target does nothing. animationsOff is inverted into the controllers' animation flag.
	 */
	public final void requestFocus(FocusTarget focusTarget, boolean animationsOff) {
		if (focusTarget != null) {
			switch (focusTarget) {
				case ARTICLE -> articleField.focusInput(true, !animationsOff);

				case LOT -> lotField.focusInput(true, !animationsOff);

				case SOURCE_STORE -> sourceStoreField.focusInput(true, !animationsOff);

				case DESTINATION_STORE -> destinationStoreField.focusInput(true, !animationsOff);

				case QUANTITY -> {
					quantityField.requestFocus();
					new Handler(Looper.getMainLooper()).postDelayed(new ActivityRefreshRunnable(this), 100L);
				}
			}
		}
	}

	/**
	 * This setter and the three below it follow the same pattern. The value goes into the movement
	 * and the field redraws. A user pick flashes the field. A non-null value starts a lookup of
	 * that type, while a cleared value moves focus to the next empty field.
	 */
	public final void setArticle(StockItem2 article, boolean userAction) {
		movement.article = article;
		articleField.updateViews();
		if (userAction) {animateHighlight(articleField.selectedView);}

		if (article != null) {
			startLookup(RequestType.ARTICLE, false);
		} else {
			requestFocus(nextFocus(FocusTarget.ARTICLE), userAction);
		}
	}

	public final void setLot(DataRecord lot, boolean userAction) {
		movement.lot = lot;
		lotField.updateViews();
		if (userAction) {animateHighlight(lotField.selectedView);}

		if (lot != null) {
			startLookup(RequestType.TRACEABILITY, false);
		} else {
			requestFocus(nextFocus(FocusTarget.ARTICLE), userAction);
		}
	}

	public final void setSourceStore(StoreLocation sourceStore, boolean userAction) {
		movement.sourceStore = sourceStore;
		sourceStoreField.updateViews();
		if (userAction) {animateHighlight(sourceStoreField.selectedView);}

		if (sourceStore != null) {
			startLookup(RequestType.SOURCE_STORE, false);
		} else {
			requestFocus(nextFocus(FocusTarget.SOURCE_STORE), userAction);
		}
	}

	public final void setDestinationStore(StoreLocation destinationStore, boolean userAction) {
		movement.destinationStore = destinationStore;
		destinationStoreField.updateViews();
		if (userAction) {animateHighlight(destinationStoreField.selectedView);}

		if (destinationStore != null) {
			startLookup(RequestType.DESTINATION_STORE, false);
		} else {
			requestFocus(nextFocus(FocusTarget.DESTINATION_STORE), userAction);
		}
	}



	/* Controller callbacks */

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Assumes the host is StoreMovementsActivity; the movement lives in its headless fragment
		// so that it survives recreation.
		activityModel = ((StoreMovementsActivity) getActivity()).headlessFragment;

		// On a fresh start a new movement is created, otherwise the existing one is reused
		if (savedInstanceState == null) {
			StoreController status = new StoreController();
			// autoLoad keeps the form hidden in updateViews and makes onResume run the first load.
			// The new movement starts online only if the device is connected.
			status.autoLoad = true;
			status.editable = true;
			status.session = activityModel.movementData;
			status.movementType = movementType;
			status.movementContext = activityModel.movementContext;
			status.online = DeviceInfo.isNetworkConnected();
			activityModel.movement = status;
			movement = activityModel.movement;
			activeSearch = nextFocus(FocusTarget.NONE);
		} else {
			movement = activityModel.movement;
			// Restores the key written by onSaveInstanceState.
			activeSearch = (FocusTarget) savedInstanceState.getSerializable("focusedView");
		}

		// The controllers look up their views in mainView, so this must run after onCreateView.
		articleSuggestions = new AutocompleteState(RequestType.ARTICLE);
		articleField = new AutocompleteController(RequestType.ARTICLE, mainView, movement,
				new SelectionListener(this, getActivity(), articleSuggestions),
				selectionListener, this);

		lotSuggestions = new AutocompleteState(RequestType.TRACEABILITY);
		lotField = new AutocompleteController(RequestType.TRACEABILITY, mainView, movement,
				new SelectionListener(this, getActivity(), lotSuggestions),
				selectionListener, this);

		if (movementType.isSourceEnabled()) {
			sourceStoreSuggestions = new AutocompleteState(RequestType.SOURCE_STORE);
			sourceStoreField = new AutocompleteController(RequestType.SOURCE_STORE, mainView, movement,
					new SelectionListener(this, getActivity(), sourceStoreSuggestions),
					selectionListener, this);
		} else {
			// When a store is disabled, its section is hidden and its controller stays null.
			mainView.findViewById(R.id.sourceStoreView).setVisibility(View.GONE);
		}

		if (movementType.isDestinationEnabled()) {
			destinationStoreSuggestions = new AutocompleteState(RequestType.DESTINATION_STORE);
			destinationStoreField = new AutocompleteController(RequestType.DESTINATION_STORE, mainView, movement,
					new SelectionListener(this, getActivity(), destinationStoreSuggestions),
					selectionListener, this);
		} else {
			mainView.findViewById(R.id.destinationStoreView).setVisibility(View.GONE);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back from the barcode camera: the login expiry stopped when it opened starts again.
		activityModel.scheduleExpiry();

		// A request code that maps to no search type does not belong to a barcode scan, so it goes
		// to the superclass.
		RequestType searchType = RequestType.getTypeFromRequestCode(requestCode);

		if (searchType != null) {
			// Only a successful result that carries the barcodeValue extra is used; a cancelled
			// scan leaves the fields as they were.
			if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("barcodeValue")) {
				String value = data.getStringExtra("barcodeValue");

				if (resumed) {
					setFieldText(searchType, value);
					// Clearing here drops any older deferred scan, so onResume does not apply it
					// again.
					pendingBarcodeResult = null;
				} else {
					// Saving the result to apply it on resume
					pendingBarcodeResult = new PendingBarcode();
					pendingBarcodeResult.searchType = searchType;
					pendingBarcodeResult.text = value;
				}
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();

		if (id == R.id.saveButton) {
			UiUtils.hideKeyboard(saveButton);
			// The button is disabled at once, so a second tap cannot insert a duplicate row while
			// this one is handled.
			saveButton.setEnabled(false);

			Integer lotId = null;
			// A lot is required only when an article is set, the session settings enable lot
			// management and the article's traceability is enabled. In that case the lot's
			// position is stored as LotId.
			if (movement.article != null && movement.session.settings.enableLotManagement && movement.article.traceability.isEnabled()) {
				if (movement.lot != null) {
					lotId = movement.lot.position;
				} else {
					Activity activity = getActivity();
					int dialogRequestCode = InsuccessDialogFragment.DIALOG_ID;
					InsuccessDialogFragment.showInsuccess(activity, activity.getString(R.string.store_movements_save_error_message));
					return;
				}
			}

			Integer sourceStoreId = null;
			if (movementType.isSourceEnabled()) {
				if (movement.sourceStore != null) {
					sourceStoreId = movement.sourceStore.storeId;
				} else {
					Activity activity = getActivity();
					int dialogRequestCode = InsuccessDialogFragment.DIALOG_ID;
					InsuccessDialogFragment.showInsuccess(activity, activity.getString(R.string.store_movements_save_error_message));
					return;
				}
			}

			Integer destinationStoreId = null;
			if (movementType.isDestinationEnabled()) {
				if (movement.destinationStore != null) {
					destinationStoreId = movement.destinationStore.storeId;
				} else {
					Activity activity = getActivity();
					int dialogRequestCode = InsuccessDialogFragment.DIALOG_ID;
					InsuccessDialogFragment.showInsuccess(activity, activity.getString(R.string.store_movements_save_error_message));
					return;
				}
			}

			if (movement.article == null
					|| quantityInput == null || !quantityInput.isPositive()) {
				Activity activity = getActivity();
				int dialogRequestCode = InsuccessDialogFragment.DIALOG_ID;
				InsuccessDialogFragment.showInsuccess(activity, activity.getString(R.string.store_movements_save_error_message));
				return;
			}

			StockItem2 article = movement.article;

			try {
				ContentResolver contentResolver = MyApplication.appContext.getContentResolver();

				// The row, including the DbVersion read, is built and inserted while holding
				// DatabaseHelper.lock. This way the insert and the version stamp happen as one step for
				// any other code synchronized on the same lock.
				synchronized (DatabaseHelper.lock) {
					ContentValues values = new ContentValues();
					values.put("ArticleId", article.articleId);
					values.put("ProductionArticleId", article.productionArticleId);
					values.put("LotId", lotId);
					values.put("SourceStoreId", sourceStoreId);
					values.put("DestinationStoreId", destinationStoreId);
					values.put("Quantity", DbUtils.toDbValue(quantityInput.value));
					values.put("UnitId", article.unit.recordId);
					values.put("UserId", userId);
					values.put("SyncKey", AppSettings.newSyncKey());
					values.put("Timestamp", TimeSync.getTime());
					values.put("DbVersion", DatabaseHelper.incrementActualDbVersion());
					values.put("SyncState", 1);

					contentResolver.insert(IridayProvider.UriTarget.STORE_MOVEMENTS.getUri(), values);
				}

			} catch (Exception e) {
				ErrorLogger.saveException(e, true);
				updateSaveButton();
				Activity activity = getActivity();
				int dialogRequestCode = InsuccessDialogFragment.DIALOG_ID;
				InsuccessDialogFragment.showInsuccess(activity, activity.getString(R.string.store_movements_save_error_message));
				return;
			}

			// A sync is started only after a successful insert.
			new MainSync().syncNow();

			// Form resetting
			movement.article = null;
			movement.lot = null;

			// A locked store survives the reset and is kept for the next movement. For example, in
			// a MOVING form with the source locked, the article, lot, destination and quantity are
			// cleared, and focus then moves to the article.
			if (movement.getLockId(true) == null) {
				movement.sourceStore = null;
			}
			if (movement.getLockId(false) == null) {
				movement.destinationStore = null;
			}

			movement.online = DeviceInfo.isNetworkConnected();
			movement.quantity = null;
			movement.alreadyStocked = false;
			quantityField.setText("");

			// The reload runs with editing disabled and its post-save flag set, which moves focus
			// to the first empty field once the reload is done.
			refreshMovement(true, true);

			// Final animation
			ObjectAnimator objectAnimator = ObjectAnimator.ofInt(
					saveButton, "backgroundColor",
					ContextCompat.getColor(MyApplication.appContext, R.color.button_default),
					ContextCompat.getColor(MyApplication.appContext, R.color.verde_chiaro),
					ContextCompat.getColor(MyApplication.appContext, R.color.button_default));
			objectAnimator.setDuration(500L);
			objectAnimator.setEvaluator(new ArgbEvaluator());
			objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			objectAnimator.start();

		} else if (id == R.id.clearQuantityIV) {
			quantityField.setText("");
			requestFocus(FocusTarget.QUANTITY, true);

		} else if (id == R.id.sourceStoreLockedIV || id == R.id.destinationStoreLockedIV) {
			boolean source = v.getId() == R.id.sourceStoreLockedIV;
			Integer lockId = movement.getLockId(source);

			if (lockId != null) {
				// If the store is locked, clicking on the button unlocks it
				movement.setLockId(source, null);
			} else if (source) {
				if (movement.isSourceSet()) {movement.setLockId(true, movement.sourceStore.storeId);}
			} else {
				if (movement.isDestinationSet()) {movement.setLockId(false, movement.destinationStore.storeId);}
			}

			updateLockIcons();

		} else if (id == R.id.sourceConstraintIV) {
			movement.online = !movement.online;
			updateSourceConstraintIcon();

			refreshMovement(true, false);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both userId and movementType must be present in the arguments.
		userId = getArguments().getInt("userId");
		movementType = (TransferType) getArguments().getSerializable("movementType");
		// This is a static field, read by the autocomplete filter. It matches
		// values like "-12-345-", capturing "12" and "345". The lazy groups still take every digit
		// because each is followed by a dash.
		BarcodeParser.pattern = Pattern.compile("^-(\\d+?)-(\\d+?)-$");

		View mainLayout = inflater.inflate(R.layout.fragment_store_movements, container, false);
		mainView = mainLayout.findViewById(R.id.mainView);

		int iconResId;
		int textResId;
		int colorResId;
		// Only LOAD, UNLOAD and MOVING have a title setup. Any other type is reported and returns
		// no view.
		switch (movementType) {
			case LOAD -> {
				iconResId = R.drawable.ic_store_load;
				textResId = R.string.store_load;
				colorResId = R.color.store_load;
			}
			case UNLOAD -> {
				iconResId = R.drawable.ic_store_unload;
				textResId = R.string.store_unload;
				colorResId = R.color.store_unload;
			}
			case MOVING -> {
				iconResId = R.drawable.ic_store_moving;
				textResId = R.string.store_moving;
				colorResId = R.color.store_moving;
			}
			default -> {
				ErrorLogger.reportUnsupported(movementType, " non supportato", "MovementType ");
				return null;
			}
		}

		// Title view
		int iconTextColor = ContextCompat.getColor(mainLayout.getContext(), colorResId);

		ImageView imageView = mainLayout.findViewById(R.id.titleIV);
		imageView.setImageResource(iconResId);
		imageView.setColorFilter(iconTextColor);

		TextView textView = mainLayout.findViewById(R.id.titleTV);
		textView.setText(textResId);
		textView.setTextColor(iconTextColor);

		progressBar = mainLayout.findViewById(R.id.progressbar);

		saveButton = mainLayout.findViewById(R.id.saveButton);
		saveButton.setOnClickListener(this);

		sourceStoreLockIcon = mainLayout.findViewById(R.id.sourceStoreLockedIV);
		if (sourceStoreLockIcon != null) {sourceStoreLockIcon.setOnClickListener(this);}

		destinationStoreLockIcon = mainLayout.findViewById(R.id.destinationStoreLockedIV);
		if (destinationStoreLockIcon != null) {destinationStoreLockIcon.setOnClickListener(this);}

		sourceConstraintIcon = mainLayout.findViewById(R.id.sourceConstraintIV);
		sourceConstraintIcon.setOnClickListener(this);

		quantityInfoView = mainLayout.findViewById(R.id.quantityInfoTV);

		clearQuantityButton = mainLayout.findViewById(R.id.clearQuantityIV);
		clearQuantityButton.setOnClickListener(this);

		alreadyStockedView = mainLayout.findViewById(R.id.serialNumberAlreadyStockedTV);

		quantityField = mainLayout.findViewById(R.id.quantityET);
		quantityField.addTextChangedListener(new FilterHolder(this::validateQuantity));

		// In edge-to-edge mode, the scroll view gets an insets listener built from its current
		// right and bottom margins, and then insets are requested for it.
		if (ColorIds.isEdgeToEdge()) {
			View scrollView = mainLayout.findViewById(R.id.scrollView);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
			InsetsHolder insetsHolder = new InsetsHolder(layoutParams.rightMargin, layoutParams.bottomMargin, (byte) 0);
			ViewCompat.setOnApplyWindowInsetsListener(scrollView, insetsHolder);
			ColorIds.requestInsets(scrollView);
		}

		return mainLayout;
	}

	/**
	 * Detaches the fragment from the controllers so they no longer reach it after destruction. The
	 * controllers may be null if onActivityCreated never ran.
	 */
	@Override
	public final void onDestroy() {
		if (articleField != null) {articleField.fragment = null;}
		if (lotField != null) {lotField.fragment = null;}
		if (sourceStoreField != null) {sourceStoreField.fragment = null;}
		if (destinationStoreField != null) {destinationStoreField.fragment = null;}
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		// The flag is cleared first, so a barcode result that arrives after this point is deferred
		// to onResume.
		resumed = false;

		// Interrompo il task di ricerca corrente
		if (lookupTask != null) {
			// cancel(false) does not interrupt background work that is already running, but an
			// AsyncTask that is cancelled calls onCancelled instead of onPostExecute.
			lookupTask.cancel(false);
		}

		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();

		resumed = true;

		updateViews();

		// A new movement gets its first load here with a fresh connectivity check. An existing
		// movement that was online switches to offline and reloads if the connection has been
		// lost.
		if (movement.autoLoad) {
			movement.online = DeviceInfo.isNetworkConnected();
			refreshMovement(false, false);

		} else {
			if (!DeviceInfo.isNetworkConnected() && movement.online) {
				movement.online = false;
				refreshMovement(true, false);
			}
		}

		// With no deferred scan, the saved focus is restored, and filtering is switched on for
		// every autocomplete field except the focused one. A deferred scan is applied instead.
		if (pendingBarcodeResult == null) {

			requestFocus(activeSearch, true);
			if (activeSearch != FocusTarget.ARTICLE) {
				articleField.autoCompleteView.setFilteringEnabled(true);
			}

			if (activeSearch != FocusTarget.SOURCE_STORE && sourceStoreField != null) {
				sourceStoreField.autoCompleteView.setFilteringEnabled(true);
			}
			if (activeSearch != FocusTarget.DESTINATION_STORE && destinationStoreField != null) {
				destinationStoreField.autoCompleteView.setFilteringEnabled(true);
			}
			if (activeSearch != FocusTarget.LOT && lotField != null) {
				lotField.autoCompleteView.setFilteringEnabled(true);
			}

		} else {
			setFieldText(pendingBarcodeResult.searchType, pendingBarcodeResult.text);
			pendingBarcodeResult = null;
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		FocusTarget focusedView;
		// The focused view is checked in a fixed order. If nothing has focus, the next empty field
		// is saved instead, so onResume always gets a target.
		if (articleField.autoCompleteView.hasFocus()) {
			focusedView = FocusTarget.ARTICLE;
		} else if (quantityField.hasFocus()) {
			focusedView = FocusTarget.QUANTITY;
		} else if (sourceStoreField != null && sourceStoreField.autoCompleteView.hasFocus()) {
			focusedView = FocusTarget.SOURCE_STORE;
		} else if (destinationStoreField != null && destinationStoreField.autoCompleteView.hasFocus()) {
			focusedView = FocusTarget.DESTINATION_STORE;
		} else if (lotField != null && lotField.autoCompleteView.hasFocus()) {
			focusedView = FocusTarget.LOT;
		} else {
			focusedView = nextFocus(FocusTarget.NONE);
		}

		outState.putSerializable("focusedView", focusedView);

		super.onSaveInstanceState(outState);
	}


	/* Utils */

	public final void animateHighlight(View view) {
		ObjectAnimator objectAnimator = ObjectAnimator.ofInt(view, "backgroundColor",
				ContextCompat.getColor(MyApplication.appContext, R.color.store_movements_fragment_item_selected_background),
				ContextCompat.getColor(MyApplication.appContext, R.color.verde_chiaro),
				ContextCompat.getColor(MyApplication.appContext, R.color.store_movements_fragment_item_selected_background));
		objectAnimator.setDuration(500L);
		objectAnimator.setEvaluator(new ArgbEvaluator());
		objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		objectAnimator.start();

		if (android.preference.PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getBoolean("storeMovementsVibrationOnDirectSelectionEnabled", true)) {
			Vibrator vibrator = (Vibrator) MyApplication.appContext.getSystemService(Context.VIBRATOR_SERVICE);
			// 0x1a is API 26, the level where VibrationEffect became available; older devices use
			// the long-array vibrate call.
			if (Build.VERSION.SDK_INT >= 0x1a) {
				vibrator.vibrate(VibrationEffect.createWaveform(vibrationPattern, -1));
			} else {
				vibrator.vibrate(vibrationPattern, -1);
			}
		}
	}


	/* Static initializations */

	static {
		// The colors are resolved once, when the class loads, through MyApplication.appContext, so
		// that context must already be set before this class is first used.
		DebugLog.makeLogTag("StoreMovFrgm");
		int colorFlags = ColorIds.value;

		colorGreyLight = ContextCompat.getColor(MyApplication.appContext, R.color.grigio_chiaro);
		colorGreen = ContextCompat.getColor(MyApplication.appContext, R.color.verde);
		colorDarkRed = ContextCompat.getColor(MyApplication.appContext, R.color.rosso_scuro);
		colorDarkOrange = ContextCompat.getColor(MyApplication.appContext, R.color.arancione_scuro);
	}
}
