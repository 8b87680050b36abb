/*
 * Groups unrelated helpers that share six untyped Object fields, whose real types depend on the
 * constructor used. The int constructor's default branch fills the fields with drawable id arrays,
 * which getTintList searches with containsId. build() reads the same fields as event properties.
 * The five-argument constructor stores providers that populateBundle reads to fill request
 * parameters, and sendMessage then sends the bundle by one of two routes. The static methods build
 * tints and a rating drawable without touching instance state.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import it.mimedex.iriday.mes.R;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public final class TicketData {
	/**
	 * Each method casts these fields to the types it expects, so it only works on an instance
	 * whose constructor stored those types. For example, getTintList needs int arrays and
	 * populateBundle needs the five-argument constructor's objects.
	 */
	public Object tintResIds;
	public Object tintResIdsB;
	public Object tintResIdsC;
	public Object autoMetadataHolder;
	public Object tintResIdsE;
	public Object autoMetadata;

	/**
	 * Case 6 makes two lists and a map; case 5 makes a list, two SparseArrays and an EntryPool.
	 * Any other value fills all six fields with drawable id arrays.
	 */
	public TicketData(int i) {
		switch (i) {
			case 6:
				this.tintResIds = new ArrayList();
				this.autoMetadataHolder = new ArrayList();
				this.tintResIdsE = new HashMap();
				return;
			case 5:
				this.tintResIds = new ArrayList();
				this.tintResIdsB = new SparseArray();
				this.tintResIdsC = new SparseArray();
				this.autoMetadataHolder = new EntryPool();
				return;
			default:
				// The array a drawable id belongs to decides its tint; getTintList searches
				// tintResIdsB, tintResIdsE and autoMetadata.
				this.tintResIds = new int[]{R.drawable.abc_textfield_search_default_mtrl_alpha, R.drawable.abc_textfield_default_mtrl_alpha, R.drawable.abc_ab_share_pack_mtrl_alpha};
				this.tintResIdsB = new int[]{R.drawable.abc_ic_commit_search_api_mtrl_alpha, R.drawable.abc_seekbar_tick_mark_material, R.drawable.abc_ic_menu_share_mtrl_alpha, R.drawable.abc_ic_menu_copy_mtrl_am_alpha, R.drawable.abc_ic_menu_cut_mtrl_alpha, R.drawable.abc_ic_menu_selectall_mtrl_alpha, R.drawable.abc_ic_menu_paste_mtrl_am_alpha};
				this.tintResIdsC = new int[]{R.drawable.abc_textfield_activated_mtrl_alpha, R.drawable.abc_textfield_search_activated_mtrl_alpha, R.drawable.abc_cab_background_top_mtrl_alpha, R.drawable.abc_text_cursor_material, R.drawable.abc_text_select_handle_left_mtrl, R.drawable.abc_text_select_handle_middle_mtrl, R.drawable.abc_text_select_handle_right_mtrl};
				this.autoMetadataHolder = new int[]{R.drawable.abc_popup_background_mtrl_mult, R.drawable.abc_cab_background_internal_bg, R.drawable.abc_menu_hardkey_panel_mtrl_mult};
				this.tintResIdsE = new int[]{R.drawable.abc_tab_indicator_material, R.drawable.abc_textfield_search_material};
				this.autoMetadata = new int[]{R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material, R.drawable.abc_btn_check_material_anim, R.drawable.abc_btn_radio_material_anim};
				return;
		}
	}

	/**
	 * Linear scan; an empty array returns false.
	 */
	public static boolean containsId(int[] ids, int resId) {
		for (int candidate : ids) {
			if (candidate == resId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Order matters because ColorStateList uses the first matching state set: disabled wins over
	 * pressed or focused, and emptyStateSet, placed last, gives baseColor to every other state.
	 * Pressed and focused get the highlight composited over baseColor, so a baseColor of 0 gives
	 * the highlight over transparent.
	 */
	public static ColorStateList createButtonTint(Context context, int baseColor) {
		int themeColor = ThemeUtils.getThemeColor(context, R.attr.colorControlHighlight);
		return new ColorStateList(new int[][]{ThemeUtils.disabledStateSet, ThemeUtils.pressedStateSet, ThemeUtils.focusedStateSet, ThemeUtils.emptyStateSet}, new int[]{ThemeUtils.getDisabledThemeColor(context, R.attr.colorButtonNormal), ColorUtils.compositeColors(themeColor, baseColor), ColorUtils.compositeColors(themeColor, baseColor), baseColor});
	}

	public static LayerDrawable createRatingDrawable(DrawableLoader loader, Context context, int star) {
		BitmapDrawable backgroundDrawable;
		BitmapDrawable progressDrawable;
		BitmapDrawable secondaryDrawable;
		// star is a dimension resource id, and its pixel size is the side of every layer.
		int dimensionPixelSize = context.getResources().getDimensionPixelSize(star);
		Drawable starDrawable = loader.getDrawable(context, R.drawable.abc_star_black_48dp);
		Drawable halfStarDrawable = loader.getDrawable(context, R.drawable.abc_star_half_black_48dp);
		// A drawable that is already a bitmap of exactly that size is used as is. Otherwise it is
		// drawn into a new square ARGB_8888 bitmap; for example, a 48-pixel drawable for a size of
		// 16 is drawn into 16 by 16.
		if (starDrawable instanceof BitmapDrawable && starDrawable.getIntrinsicWidth() == dimensionPixelSize
				&& starDrawable.getIntrinsicHeight() == dimensionPixelSize) {
			backgroundDrawable = (BitmapDrawable) starDrawable;
			progressDrawable = new BitmapDrawable(backgroundDrawable.getBitmap());
		} else {
			Bitmap createBitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(createBitmap);
			starDrawable.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
			starDrawable.draw(canvas);
			backgroundDrawable = new BitmapDrawable(createBitmap);
			progressDrawable = new BitmapDrawable(createBitmap);
		}
		// Repeats the star along X, so a wider layer shows several stars.
		progressDrawable.setTileModeX(Shader.TileMode.REPEAT);
		if (halfStarDrawable instanceof BitmapDrawable && halfStarDrawable.getIntrinsicWidth() == dimensionPixelSize
				&& halfStarDrawable.getIntrinsicHeight() == dimensionPixelSize) {
			secondaryDrawable = (BitmapDrawable) halfStarDrawable;
		} else {
			Bitmap createBitmap2 = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
			Canvas canvas2 = new Canvas(createBitmap2);
			halfStarDrawable.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
			halfStarDrawable.draw(canvas2);
			secondaryDrawable = new BitmapDrawable(createBitmap2);
		}
		// The layers are ordered background, half star, progress, and each gets an id by index so
		// it can be looked up by id.
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, secondaryDrawable, progressDrawable});
		layerDrawable.setId(0, 16908288);
		layerDrawable.setId(1, 16908303);
		layerDrawable.setId(2, 16908301);
		return layerDrawable;
	}

	/**
	 * i is the tint colour; a null mode falls back to TintFilterHelper.DEFAULT_MODE.
	 */
	public static void tintDrawable(Drawable drawable, int i, PorterDuff.Mode mode) {
		// value unused
		int[] stateSet = DrawableStateUtils.stateSet;
		PorterDuff.Mode tintMode;
		if (mode != null) {
			tintMode = mode;
		} else {
			tintMode = TintFilterHelper.DEFAULT_MODE;
		}
		// mutate() gives this drawable its own state, so the filter does not spread to other
		// drawables that share the same constant state.
		drawable.mutate().setColorFilter(TintFilterHelper.getColorFilter(i, tintMode));
	}

	/**
	 * Stores the pair in the map held in autoMetadata; if no map is there, it only reports an
	 * error and drops the pair.
	 */
	public void putAutoMetadata(String str, String str2) {
		HashMap hashMap = (HashMap) this.autoMetadata;
		if (hashMap != null) {
			hashMap.put(str, str2);
		} else {
			Diagnostics.reportError("Property \"autoMetadata\" has not been set");
		}
	}

	/**
	 * Validates before constructing: each required field that is null adds its property name, and
	 * the EventInternal is built only when the list is empty. tintResIdsB is passed on unchecked,
	 * so it may be null. For example, if only eventMillis and autoMetadata are unset, the report
	 * reads "Missing required properties: eventMillis autoMetadata".
	 */
	public EventInternal build() {
		String str = (String) this.tintResIds == null ? " transportName" : "";
		if ((EncodedPayload) this.tintResIdsC == null) {
			str = str.concat(" encodedPayload");
		}
		if ((Long) this.autoMetadataHolder == null) {
			str = str.concat(" eventMillis");
		}
		if ((Long) this.tintResIdsE == null) {
			str = str.concat(" uptimeMillis");
		}
		if ((HashMap) this.autoMetadata == null) {
			str = str.concat(" autoMetadata");
		}
		if (str.isEmpty()) {
			return new EventInternal((String) this.tintResIds, (Integer) this.tintResIdsB, (EncodedPayload) this.tintResIdsC, (Long) this.autoMetadataHolder, (Long) this.tintResIdsE, (HashMap) this.autoMetadata);
		}
		// If reportError returns, build returns null, so callers must handle null.
		Diagnostics.reportError("Missing required properties:".concat(str));
		return null;
	}

	/**
	 * Chains a continuation onto doneTask that runs CompletionCallback with this instance on a
	 * SimpleExecutor, and returns the new task.
	 */
	public CancelRequest ignoreResult(CancelRequest doneTask) {
		return doneTask.continueWith(new SimpleExecutor(1), new CompletionCallback(this));
	}

	/**
	 * Checks specific drawable ids first, then the id arrays from the int constructor's default
	 * branch. An id that matches nothing yields null, meaning no tint.
	 */
	public ColorStateList getTintList(Context context, int resId) {
		ColorStateList colorStateList;
		if (resId == R.drawable.abc_edit_text_material) {
			colorStateList = ContextCompat.getColorStateList(context, R.color.abc_tint_edittext);
		} else if (resId == R.drawable.abc_switch_track_mtrl_alpha) {
			colorStateList = ContextCompat.getColorStateList(context, R.color.abc_tint_switch_track);
		} else if (resId == R.drawable.abc_switch_thumb_material) {
			// Uses three states: disabled, checked and default. A stateful theme list supplies its
			// own disabled and default colours; otherwise both come from the theme attribute.
			// Checked always uses colorControlActivated.
			int[][] states = new int[3][];
			int[] colors = new int[3];
			ColorStateList thumbColors = ThemeUtils.getThemeColorStateList(context, R.attr.colorSwitchThumbNormal);
			if (thumbColors != null && thumbColors.isStateful()) {
				states[0] = ThemeUtils.disabledStateSet;
				colors[0] = thumbColors.getColorForState(states[0], 0);
				states[1] = ThemeUtils.checkedStateSet;
				colors[1] = ThemeUtils.getThemeColor(context, R.attr.colorControlActivated);
				states[2] = ThemeUtils.emptyStateSet;
				colors[2] = thumbColors.getDefaultColor();
			} else {
				states[0] = ThemeUtils.disabledStateSet;
				colors[0] = ThemeUtils.getDisabledThemeColor(context, R.attr.colorSwitchThumbNormal);
				states[1] = ThemeUtils.checkedStateSet;
				colors[1] = ThemeUtils.getThemeColor(context, R.attr.colorControlActivated);
				states[2] = ThemeUtils.emptyStateSet;
				colors[2] = ThemeUtils.getThemeColor(context, R.attr.colorSwitchThumbNormal);
			}
			colorStateList = new ColorStateList(states, colors);
		} else if (resId == R.drawable.abc_btn_default_mtrl_shape) {
			colorStateList = createButtonTint(context, ThemeUtils.getThemeColor(context, R.attr.colorButtonNormal));
		} else if (resId == R.drawable.abc_btn_borderless_material) {
			colorStateList = createButtonTint(context, 0);
		} else if (resId == R.drawable.abc_btn_colored_material) {
			colorStateList = createButtonTint(context, ThemeUtils.getThemeColor(context, R.attr.colorAccent));
		} else if (resId != R.drawable.abc_spinner_mtrl_am_alpha && resId != R.drawable.abc_spinner_textfield_background_material) {
			if (containsId((int[]) this.tintResIdsB, resId)) {
				colorStateList = ThemeUtils.getThemeColorStateList(context, R.attr.colorControlNormal);
			} else if (containsId((int[]) this.tintResIdsE, resId)) {
				colorStateList = ContextCompat.getColorStateList(context, R.color.abc_tint_default);
			} else if (containsId((int[]) this.autoMetadata, resId)) {
				colorStateList = ContextCompat.getColorStateList(context, R.color.abc_tint_btn_checkable);
			} else if (resId == R.drawable.abc_seekbar_thumb_material) {
				colorStateList = ContextCompat.getColorStateList(context, R.color.abc_tint_seek_thumb);
			} else {
				colorStateList = null;
			}
		} else {
			colorStateList = ContextCompat.getColorStateList(context, R.color.abc_tint_spinner);
		}
		return colorStateList;
	}

	/**
	 * A null set becomes the empty set. tintResIds keeps an unmodifiable view, so later changes to
	 * the caller's set show through it, while tintResIdsB gets a copy taken now; an element added
	 * afterwards appears only through tintResIds.
	 */
	public TicketData(Set set, String str, String str2) {
		Set unmodifiableSet;
		Map emptyMap = Collections.EMPTY_MAP;
		if (set == null) {
			unmodifiableSet = Collections.EMPTY_SET;
		} else {
			unmodifiableSet = Collections.unmodifiableSet(set);
		}
		this.tintResIds = unmodifiableSet;
		this.tintResIdsC = str;
		this.autoMetadataHolder = str2;
		this.tintResIdsE = SignInConfig.DEFAULT;
		HashSet hashSet = new HashSet(unmodifiableSet);
		Iterator it = emptyMap.values().iterator();
		if (it.hasNext()) {
			throw StringUtils2.toException(it);
		}
		this.tintResIdsB = Collections.unmodifiableSet(hashSet);
	}

	/**
	 * The same listener is stored and also given to a new ArticleStageItem.
	 */
	public TicketData(SessionItem onMonitorProgressListener) {
		this.tintResIdsC = new MaintenanceTypeInfo(10, (byte) 0);
		this.autoMetadataHolder = new WorkRequestBuilder(17, (byte) 0);
		this.tintResIds = onMonitorProgressListener;
		this.tintResIdsB = new ArticleStageItem(onMonitorProgressListener);
	}

	/**
	 * Leaves all six fields null.
	 */
	public TicketData(char c) {
	}

	/**
	 * ensureNotDeleted runs before the context is read to build the RpcClient. The field
	 * assignments below set the types that populateBundle and sendMessage cast back to.
	 */
	public TicketData(AppOptionsProvider appOptionsProvider, WindowInsetsHolder windowInsetsHolder, ValueProvider2 valueProvider2, ValueProvider2 valueProvider22, InstallationsApi installationsApi) {
		// value unused
		int i = RpcClient.counter;
		appOptionsProvider.ensureNotDeleted();
		Context context = appOptionsProvider.context;
		RpcClient rpcClient = new RpcClient(context);
		this.tintResIds = appOptionsProvider;
		this.tintResIdsB = windowInsetsHolder;
		this.tintResIdsC = rpcClient;
		this.autoMetadataHolder = valueProvider2;
		this.tintResIdsE = valueProvider22;
		this.autoMetadata = installationsApi;
	}

	/**
	 * str fills both sender and subtype, and str2 fills scope. A failure to get the installation
	 * id propagates as ExecutionException or InterruptedException, while a failed auth token is
	 * only logged.
	 */
	public void populateBundle(String str, String str2, Bundle bundle) throws InterruptedException, ExecutionException {
		bundle.putString("scope", str2);
		bundle.putString("sender", str);
		bundle.putString("subtype", str);
		AppOptionsProvider appOptionsProvider = (AppOptionsProvider) this.tintResIds;
		appOptionsProvider.ensureNotDeleted();
		bundle.putString("gmp_app_id", appOptionsProvider.options.appId);
		WindowInsetsHolder windowInsetsHolder = (WindowInsetsHolder) this.tintResIdsB;
		int gmsVersion;
		// The package version is looked up once and cached under the holder's lock. 0 means not
		// found yet, so a missing package is looked up again on each call and sent as 0.
		synchronized (windowInsetsHolder) {
			if (windowInsetsHolder.gmsVersionCode == 0) {
				PackageInfo packageInfo = windowInsetsHolder.getPackageInfo("com.google.android.gms");
				if (packageInfo != null) {
					windowInsetsHolder.gmsVersionCode = packageInfo.versionCode;
				}
			}
			gmsVersion = windowInsetsHolder.gmsVersionCode;
		}
		bundle.putString("gmsv", Integer.toString(gmsVersion));
		bundle.putString("osv", Integer.toString(Build.VERSION.SDK_INT));
		bundle.putString("app_ver", ((WindowInsetsHolder) this.tintResIdsB).getAppVersionCode());
		bundle.putString("app_ver_name", ((WindowInsetsHolder) this.tintResIdsB).getAppVersionName());
		AppOptionsProvider appOptionsProvider2 = (AppOptionsProvider) this.tintResIds;
		appOptionsProvider2.ensureNotDeleted();
		String appName = appOptionsProvider2.name;
		String appNameHash;
		try {
			// The app name's SHA-1 digest is Base64 encoded; if the algorithm is unavailable, a
			// fixed marker is sent instead.
			appNameHash = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(appName.getBytes()), 11);
		} catch (NoSuchAlgorithmException e) {
			appNameHash = "[HASH-ERROR]";
		}
		bundle.putString("firebase-app-name-hash", appNameHash);
		try {
			String authToken = ((InstallationTokenResult) FontCallback.await(((InstallationsService) (InstallationsApi) this.autoMetadata).getToken())).token;
			if (!TextUtils.isEmpty(authToken)) {
				bundle.putString("Goog-Firebase-Installations-Auth", authToken);
			} else {
				Log.w("FirebaseMessaging", "FIS auth token is empty");
			}
		} catch (ExecutionException | InterruptedException e) {
			Log.e("FirebaseMessaging", "Failed to get FIS auth token", e);
		}
		bundle.putString("appid", (String) FontCallback.await(((InstallationsService) (InstallationsApi) this.autoMetadata).getId()));
		bundle.putString("cliv", "fcm-23.4.1");
		HeartBeatSource heartBeatSource = (HeartBeatSource) ((ValueProvider2) this.tintResIdsE).get();
		EventListener eventListener = (EventListener) ((ValueProvider2) this.autoMetadataHolder).get();
		// The two client headers are added only when both providers return a value and the
		// heartbeat level is not NONE.
		if (heartBeatSource != null && eventListener != null) {
			HeartBeatLevel heartBeat = ((TransportFactory) heartBeatSource).getHeartBeat();
			if (heartBeat != HeartBeatLevel.NONE) {
				bundle.putString("Firebase-Client-Log-Type", Integer.toString(heartBeat.getCode()));
				bundle.putString("Firebase-Client", eventListener.getUserAgent());
			}
		}
	}

	/**
	 * A failure while filling the bundle is returned as a failed task, not thrown.
	 */
	public CancelRequest sendMessage(String str, String str2, Bundle bundle) {
		try {
			populateBundle(str, str2, bundle);
		} catch (InterruptedException | ExecutionException e) {
			CancelRequest failedTask = new CancelRequest();
			failedTask.setException(e);
			return failedTask;
		}
		RpcClient rpcClient = (RpcClient) this.tintResIdsC;
		ImmediateExecutor executor = ImmediateExecutor.SHARED;
		StockCount config = rpcClient.metadata;
		// Below the version threshold, the request goes through rpcClient only if the service
		// status is nonzero; otherwise the task fails with MISSING_INSTANCEID_SERVICE.
		if (config.getVersionCode() < 12000000) {
			if (config.getServiceStatus() != 0) {
				return rpcClient.sendRequest(bundle).continueWithTask(executor, new ConstraintLayoutHelper(rpcClient, 21, bundle));
			}
			IOException e = new IOException("MISSING_INSTANCEID_SERVICE");
			CancelRequest failedTask = new CancelRequest();
			failedTask.setException(e);
			return failedTask;
		}
		QuizCounter counter = QuizCounter.getInstance(rpcClient.context);
		int i;
		// Each message takes a unique id from the shared counter under its lock; for example,
		// nextId 5 sends id 5 and leaves 6.
		synchronized (counter) {
			i = counter.nextId;
			counter.nextId = i + 1;
		}
		return counter.send(new RequestMessage(i, bundle)).continueWith(executor, MultiFormatHelper.typeFour);
	}
}
