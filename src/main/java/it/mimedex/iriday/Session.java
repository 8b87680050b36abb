/*
 * Builds the per-user screen configuration held in settings, along with the session's navigation
 * mode and image-capture launcher. The constructor sets starting defaults. loadSettings and
 * loadConfiguration then rebuild settings by layering three sources: device remote preferences,
 * the user's rows read through the USER_SETTINGS provider URI, and the global settingPrefs file. A
 * per-key boolean flag marks the first source that supplied a valid value, so later sources only
 * fill the gaps. loadExpertiseArea fills settings.expertiseAreas, and both loaders call it before
 * building the maintenance query that reads it. copyFrom makes another session share these
 * objects.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import unnamed.AccountType;
import unnamed.EntityType;
import unnamed.ArticleStageFields;
import unnamed.NavigationType;
import unnamed.Expertise;
import unnamed.ExpertiseSelection;
import unnamed.MainMenuItem;
import unnamed.DebugLog;
import unnamed.MesMode;
import unnamed.ScreenConfigs;
import unnamed.SqlQueries;
import unnamed.ViewParams;
import unnamed.DatabaseHelper;

public final class Session extends BaseSession {
    /**
     * Built at the end of loadSettings from the user's id and the resolved manageArticleImage
     * flag; disabled when there is no user.
     */
    public ArticleImageLauncher loginInfo;
    /**
     * Replaced with a new object on every loadSettings or loadConfiguration call, so callers
     * holding the old reference keep seeing stale values.
     */
    public ScreenConfigs settings;
    /**
     * The mode the session is actually in; it can differ from settings.navigationMode because
     * loadSettings(false) only overwrites it when it is still null.
     */
    public NavigationType navigationMode;
    /**
     * Passed to the ScreenConfigs built by loadSettings; copyFrom leaves it untouched.
     */
    public MesMode source;
    /** stages targeted at a machine show on every machine (no setting sets it: they show on theirs only) */
    public boolean ignoreMachineTargets;

    static {
        // Registers the log tag once, when the class is loaded.
        DebugLog.makeLogTag("Session");
    }

    public Session() {}

    /**
     * Builds a ready session: the constructor loads the user's names, roles are read only when a
     * user object exists, and loadSettings(true) makes the navigation mode follow the freshly
     * loaded settings.
     */
    public static Session create(int userId) {
        Session session = new Session(userId, null, null, 0);
        session.setUserId(userId);
        if (session.user != null) {
            session.loadRoles();
        }
        // Runs after loadRoles and replaces the defaults set by the constructor, including the
        // zero expiration passed above, with values from preferences and user rows.
        session.loadSettings(true);
        return session;
    }

    /**
     * A null userId leaves user null, which later makes loadSettings skip all per-user rows and
     * build a disabled loginInfo.
     */
    public Session(Integer userId, MesMode source, NavigationType defaultNavigationMode, Integer defaultLoginExpirationSeconds) {
        // Names come from the attendance status loaded for this id, and are copied into the new
        // UserInfo.
        if (userId != null) {
            user = new UserInfo(userId);
            unnamed.AttendanceStatus names = unnamed.PinValidationTask.loadAttendanceStatus(userId);
            user.firstName = names.name;
            user.lastName = names.surname;
        }
        this.source = source;
        // The articleStages flag forces stage navigation and ignores the caller's default mode.
        if (articleStages) {
            this.navigationMode = NavigationType.ARTICLE_STAGES;
        } else {
            this.navigationMode = defaultNavigationMode;
        }
        // A null expiration falls back to 60 seconds, while an explicit 0 is kept as 0.
        int loginExpirationSeconds;
        if (defaultLoginExpirationSeconds != null) {
            loginExpirationSeconds = defaultLoginExpirationSeconds;
        } else {
            loginExpirationSeconds = 60;
        }
        // Fills every collection and mode that screens read, so a session that is never loaded
        // still has empty lists and maps rather than nulls.
        ScreenConfigs initialSettings = new ScreenConfigs();
        initialSettings.viewParamsByContext = new HashMap<>();
        initialSettings.extraParams = new HashMap<>();
        initialSettings.otherChoices = new ArrayList<>();
        initialSettings.pinnedChoices = new ArrayList<>();
        initialSettings.expertiseAreas = new ExpertiseSelection();
        // Quantity checks start at NONE and label printing on completion starts DISABLED for both
        // root and component stages, until loadSettings reads the real levels.
        initialSettings.quantityExceededCheck = Settings.ConstraintLevel.NONE;
        initialSettings.quantityNotReachedCheck = Settings.WarningLevel.NONE;
        initialSettings.labelPrintForComponentOnCompletion = initialSettings.labelPrintForRootOnCompletion = Settings.StageCompletionMode.DISABLED;
        initialSettings.source = source;
        initialSettings.loginExpirationSeconds = loginExpirationSeconds;
        this.settings = initialSettings;
    }

    /**
     * Rebuilds settings with the main-menu layout: allowed choices, up to four pinned buttons and
     * the remaining choices. A setting resolves in this order: device remote preferences, then the
     * user's rows, then global preferences.
     */
    @Override
    public final void loadConfiguration() {
        // Built with a null source, unlike loadSettings, which passes this session's source.
        settings = new ScreenConfigs(null);

        if (getUserId() != null) {
            loadExpertiseArea(getUserId());
        }

        // Each flag records that a source already supplied a valid value, so later sources must
        // not overwrite it.
        boolean navigationModeSet = false;
        boolean deferredInsertSet = false;
        boolean loginExpirationSecondsSet = false;
        boolean attendanceLoginExpirationSecondsSet = false;

        // Stage navigation is fixed here and the user's navigation row is skipped below.
        if (articleStages) {
            settings.navigationMode = NavigationType.ARTICLE_STAGES;
            navigationModeSet = true;
        }

        // A remote switch that disables login expiration sets both timeouts to 0 and marks them
        // set, so neither the user rows nor the global preferences can override it.
        SharedPreferences deviceRemotePrefs = MyApplication.appContext.getSharedPreferences("deviceRemoteSettings", Context.MODE_PRIVATE);
        if (deviceRemotePrefs.getBoolean("mesDisableLoginExpiration", false)) {
            settings.loginExpirationSeconds = 0;
            loginExpirationSecondsSet = true;
            attendanceLoginExpirationSeconds = 0;
            attendanceLoginExpirationSecondsSet = true;
        }
        // Remote menu lists win when they are non-empty; an empty or missing list lets the user
        // row, then the global preference, supply it.
        ArrayList<MainMenuItem> pinnedChoices = MainMenuItem.getListFromSettingString(deviceRemotePrefs.getString("mesMainMenuPinnedChoices", null));
        ArrayList<MainMenuItem> disabledChoices = MainMenuItem.getListFromSettingString(deviceRemotePrefs.getString("mesMainMenuDisabledChoices", null));

        // Without a user, no per-user rows are read and every value comes from remote or global
        // preferences.
        if (user != null) {
            Context context = MyApplication.appContext;
            ContentResolver resolver = context.getContentResolver();

            final String mesMainMenuChoicesKey = "mes_mainMenuChoices";
            final String mesMainMenuDisabledChoicesKey = "mes_mainMenuDisabledChoices";
            String[] keys = new String[] {
                    "deferred_insert",
                    "articlestages_navigation_mode",
                    "attendances_loginExpirationSeconds",
                    "mes_loginExpirationSeconds",
                    mesMainMenuChoicesKey,
                    mesMainMenuDisabledChoicesKey,
            };
            // Limits the query to this user and to the six keys handled in the switch, so other
            // rows are not fetched.
            String selection = "UserId = " + user.id + " AND SettingKey IN " + DbUtils.formatStringArray(keys);
            String[] projection = new String[] {
                    "SettingKey",
                    "Value"
            };
            Cursor cursor = null;
            try {
                cursor = resolver.query(IridayProvider.UriTarget.USER_SETTINGS.getUri(), projection, selection, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String key = cursor.getString(cursor.getColumnIndex("SettingKey"));
                        String value = cursor.getString(cursor.getColumnIndex("Value"));
                        // Keys not matched by a case are ignored. A value that does not parse is
                        // logged and leaves the flag clear, so the global preference still
                        // applies.
                        switch (key) {
                            case "articlestages_navigation_mode":
                                // Skipped when articleStages already forced stage navigation. An
                                // id rejected by isPossibleId also leaves the flag clear.
                                if (!articleStages) {
                                    try {
                                        int modeId = Integer.parseInt(value);
                                        if (NavigationType.isPossibleId(modeId)) {
                                            settings.navigationMode = NavigationType.getEnum(modeId);
                                            navigationModeSet = true;
                                        }
                                    } catch (NumberFormatException ex) {
                                        ErrorLogger.saveException(ex, true);
                                    }
                                }
                                break;
                            case "deferred_insert":
                                settings.deferredInsert = Boolean.parseBoolean(value);
                                deferredInsertSet = true;
                                break;
                            case "attendances_loginExpirationSeconds":
                                // Negative seconds are rejected; for example "-5" is ignored and
                                // the global default of 30 is used, while "0" is accepted.
                                if (!attendanceLoginExpirationSecondsSet) {
                                    try {
                                        int seconds = Integer.parseInt(value);
                                        if (seconds >= 0) {
                                            attendanceLoginExpirationSeconds = seconds;
                                            attendanceLoginExpirationSecondsSet = true;
                                        }
                                    } catch (NumberFormatException ex) {
                                        ErrorLogger.saveException(ex, true);
                                    }
                                }
                                break;
                            case "mes_loginExpirationSeconds":
                                if (!loginExpirationSecondsSet) {
                                    try {
                                        int seconds = Integer.parseInt(value);
                                        if (seconds >= 0) {
                                            settings.loginExpirationSeconds =  seconds;
                                            loginExpirationSecondsSet = true;
                                        }
                                    } catch (NumberFormatException ex) {
                                        ErrorLogger.saveException(ex, true);
                                    }
                                }
                                break;
                            case mesMainMenuChoicesKey:
                                // Only fills the list when the remote preference left it null or
                                // empty.
                                if (pinnedChoices == null || pinnedChoices.isEmpty()) {
                                    pinnedChoices = MainMenuItem.getListFromSettingString(value);
                                }
                                break;
                            case mesMainMenuDisabledChoicesKey:
                                if (disabledChoices == null || disabledChoices.isEmpty()) {
                                    disabledChoices = MainMenuItem.getListFromSettingString(value);
                                }
                                break;
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Global fallbacks for anything still unset: 30 seconds for attendances, 60 for the main
        // login, deferred insert off, and the default navigation id.
        SharedPreferences globalPrefs = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE);

        if (!attendanceLoginExpirationSecondsSet) {
            attendanceLoginExpirationSeconds = globalPrefs.getInt("attendancesLoginExpiration", 30);
        }

        if (!loginExpirationSecondsSet) {
            settings.loginExpirationSeconds = globalPrefs.getInt("mesLoginExpiration", 60);
        }

        if (!deferredInsertSet) {
            settings.deferredInsert = globalPrefs.getBoolean("mesDeferredInsert", false);
        }

        if (!navigationModeSet) {
            settings.navigationMode = NavigationType.getEnum(globalPrefs.getInt("articleStagesNavigationStart", NavigationType.DEFAULT.getId()));
        }
        // Unlike loadSettings, this always copies the resolved mode into the session.
        navigationMode = settings.navigationMode;

        // Same fallback chain as the remote and user lists: use the global string only while the
        // list is still null or empty.
        if (pinnedChoices == null || pinnedChoices.isEmpty()) {
            pinnedChoices = MainMenuItem.getListFromSettingString(globalPrefs.getString("mesMainMenuChoices", null));
        }
        if (disabledChoices == null || disabledChoices.isEmpty()) {
            disabledChoices = MainMenuItem.getListFromSettingString(globalPrefs.getString("mesMainMenuDisabledChoices", null));
        }

        // Checks for at least one machine row; the result is one of the inputs that decide which
        // menu choices are allowed.
        boolean hasMachines = DbUtils.rawQueryExists(resolver, "SELECT 1 FROM vMachinesWrap LIMIT 1");
        settings.enableStoreManagement = globalPrefs.getBoolean("mesEnableStoreManagement", false);
        settings.enableTickets = globalPrefs.getBoolean("mesEnableTickets", false);
        String expertiseFilterSubquery = SqlQueries.toSubquery(settings.expertiseAreas.get());
        // Yields 1 when the expertise subquery returns any row or tMaintenanceForSerialNumbers has
        // any row. It depends on settings.expertiseAreas having been loaded first.
        String maintenanceQuery = " SELECT CASE WHEN (EXISTS (" + expertiseFilterSubquery + ") OR EXISTS (SELECT * FROM tMaintenanceForSerialNumbers )) THEN 1 ELSE 0 END AS Any";
        boolean hasMaintenance = DbUtils.rawQueryBooleanFlag(resolver, maintenanceQuery);
        // Configured disabled choices are merged into a set so duplicates collapse.
        HashSet<MainMenuItem> disabledChoicesSet = new HashSet<>();
        if (disabledChoices != null) {
            disabledChoicesSet.addAll(disabledChoices);
        }
        // These four items are always added to the disabled set, whatever the preferences say.
        disabledChoicesSet.add(MainMenuItem.LOGOUT);
        disabledChoicesSet.add(MainMenuItem.ANNULLA);
        disabledChoicesSet.add(MainMenuItem.MORE);
        disabledChoicesSet.add(MainMenuItem.HOME);
        // The final allowed list comes from the disabled set plus feature switches: deferred
        // insert, machines present, store management, maintenance present and tickets.
        settings.allowedChoices = MainMenuItem.getAllowedChoicesList(
                disabledChoicesSet,
                settings.deferredInsert,
                hasMachines,
                settings.enableStoreManagement,
                hasMaintenance,
                settings.enableTickets);

        // A set copy gives fast membership tests; usedButtons makes sure no item is placed twice
        // across the pinned and other lists.
        Set<MainMenuItem> allowedChoicesSet = new HashSet<>(settings.allowedChoices);
        Set<MainMenuItem> usedButtons = new HashSet<>();

        // Configured pins are taken in their stored order, skipping any that are not allowed or
        // already used, and stop at four.
        if (pinnedChoices != null) {
            for (MainMenuItem ch : pinnedChoices) {
                if (allowedChoicesSet.contains(ch) && !usedButtons.contains(ch)) {
                    settings.pinnedChoices.add(ch);
                    usedButtons.add(ch);
                    // Four is the pinned-button limit, used both here and in the fill loop below.
                    if (settings.pinnedChoices.size() == 4) {
                        break;
                    }
                }
            }
        }

        // Free pin slots are filled in enum declaration order. For example, with pins [A, A, B]
        // and allowed {A, B, C, D, E}, the pins become A, B, C, D and E goes to otherChoices.
        if (settings.pinnedChoices.size() < 4) {
            for (MainMenuItem ch : MainMenuItem.values()) {
                if (allowedChoicesSet.contains(ch) && !usedButtons.contains(ch)) {
                    settings.pinnedChoices.add(ch);
                    usedButtons.add(ch);
                    if (settings.pinnedChoices.size() == 4) {
                        break;
                    }
                }
            }
        }

        // Every allowed item not pinned lands here in enum order, so pinned and other choices
        // together cover the allowed set exactly once.
        for (MainMenuItem ch : MainMenuItem.values()) {
            if (allowedChoicesSet.contains(ch) && !usedButtons.contains(ch)) {
                settings.otherChoices.add(ch);
                usedButtons.add(ch);
            }
        }
    }

    /**
     * Rebuilds settings from remote, per-user and global preferences and sets loginInfo. The
     * navigationMode field is refreshed only when reloadNavigationMode is true or the field is
     * still null.
     */
    public final void loadSettings(boolean reloadNavigationMode) {
        // Starts from the ScreenConfigs constructor's values. Enum settings with an out-of-range
        // stored ordinal and no explicit fallback keep those values.
        settings = new ScreenConfigs(source);

        if (getUserId() != null) {
            loadExpertiseArea(getUserId());
        }

        // The same first-source-wins flags as in loadConfiguration, extended to the extra per-user
        // keys read here.
        boolean navigationModeSet = false;
        boolean deferredInsertSet = false;
        boolean loginExpirationSecondsSet = false;
        boolean attendanceLoginExpirationSecondsSet = false;
        boolean manageArticleImageSet = false;
        boolean articleStageReopeningTimeLimitSet = false;
        boolean userActivitiesPauseOnNewStartSet = false;
        boolean orderedArticleStagesLimitSet = false;
        boolean machineUnavailabilityEndingSet = false;
        String customerOrdersViewParams = null, productionOrdersViewParams = null, articlesViewParams = null, customersViewParams = null, articleStagesViewParams = null;
        // Minutes; 60 is the default unless a user row or the global preference sets it.
        int articleStageReopeningTimeLimit = 60;

        // Remote expiration override: both timeouts become 0 and cannot be changed by user rows or
        // the global preferences.
        SharedPreferences deviceRemotePrefs = MyApplication.appContext.getSharedPreferences("deviceRemoteSettings", Context.MODE_PRIVATE);
        if (deviceRemotePrefs.getBoolean("mesDisableLoginExpiration", false)) {
            settings.loginExpirationSeconds = 0;
            loginExpirationSecondsSet = true;
            attendanceLoginExpirationSeconds = 0;
            attendanceLoginExpirationSecondsSet = true;
        }
        // Remote disabled choices, kept only when non-empty; see the fallbacks below.
        ArrayList<MainMenuItem> disabledChoices = MainMenuItem.getListFromSettingString(deviceRemotePrefs.getString("mesMainMenuDisabledChoices", null));

        if (user != null) {
            Context context = MyApplication.appContext;
            ContentResolver resolver = context.getContentResolver();

            final String mesMainMenuDisabledChoicesKey = "mes_mainMenuDisabledChoices";
            // Reads all of this user's setting rows; keys without a case are ignored.
            String selection = "UserId = " + user.id;
            String[] projection = new String[] {
                    "SettingKey",
                    "Value"
            };

            Cursor cursor = null;
            try {
                cursor = resolver.query(IridayProvider.UriTarget.USER_SETTINGS.getUri(), projection, selection, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String key = cursor.getString(cursor.getColumnIndex("SettingKey"));
                        String value = cursor.getString(cursor.getColumnIndex("Value"));
                        switch (key) {
                            case mesMainMenuDisabledChoicesKey:
                                // The user's disabled list applies only if the remote list was
                                // null or empty.
                                if (disabledChoices == null || disabledChoices.isEmpty()) {
                                    disabledChoices = MainMenuItem.getListFromSettingString(value);
                                }
                                break;
                            // There is no articleStages guard here, so a valid user row sets the
                            // navigation mode.
                            case "articlestages_navigation_mode":
                                try {
                                    int modeId = Integer.parseInt(value);
                                    if (NavigationType.isPossibleId(modeId)) {
                                        settings.navigationMode = NavigationType.getEnum(modeId);
                                        navigationModeSet = true;
                                    }
                                } catch (NumberFormatException ex) {
                                    ErrorLogger.saveException(ex, true);
                                }
                                break;
                            case "deferred_insert":
                                settings.deferredInsert = Boolean.parseBoolean(value);
                                deferredInsertSet = true;
                                break;
                            case "attendances_loginExpirationSeconds":
                                if (!attendanceLoginExpirationSecondsSet) {
                                    try {
                                        int seconds = Integer.parseInt(value);
                                        if (seconds >= 0) {
                                            attendanceLoginExpirationSeconds = seconds;
                                            attendanceLoginExpirationSecondsSet = true;
                                        }
                                    } catch (NumberFormatException ex) {
                                        ErrorLogger.saveException(ex, true);
                                    }
                                }
                                break;
                            case "mes_loginExpirationSeconds":
                                if (!loginExpirationSecondsSet) {
                                    try {
                                        int seconds = Integer.parseInt(value);
                                        if (seconds >= 0) {
                                            settings.loginExpirationSeconds =  seconds;
                                            loginExpirationSecondsSet = true;
                                        }
                                    } catch (NumberFormatException ex) {
                                        ErrorLogger.saveException(ex, true);
                                    }
                                }
                                break;
                            // View-params strings are kept only when non-empty; an empty row falls
                            // back to the matching global preference.
                            case "viewparams_customerorders":
                                if (!TextUtils.isEmpty(value)) {
                                    customerOrdersViewParams = value;
                                }
                                break;
                            case "viewparams_articles":
                                if (!TextUtils.isEmpty(value)) {
                                    articlesViewParams = value;
                                }
                                break;
                            case "viewparams_articlestages":
                                if (!TextUtils.isEmpty(value)) {
                                    articleStagesViewParams = value;
                                }
                                break;
                            case "viewparams_productionorders":
                                if (!TextUtils.isEmpty(value)) {
                                    productionOrdersViewParams = value;
                                }
                                break;
                            case "viewparams_customers":
                                if (!TextUtils.isEmpty(value)) {
                                    customersViewParams = value;
                                }
                                break;
                            case "manage_article_image":
                                settings.manageArticleImage = Boolean.parseBoolean(value);
                                manageArticleImageSet = true;
                                break;
                            // Any parsed integer is accepted, including negatives, which later
                            // turn the reopening limit into null.
                            case "as_reopening_limit":
                                try {
                                    articleStageReopeningTimeLimit = Integer.parseInt(value);
                                    articleStageReopeningTimeLimitSet = true;
                                } catch (NumberFormatException ex) {
                                    ErrorLogger.saveException(ex, true);
                                }
                                break;
                            case "userActivitiesPauseOnNewStart":
                                settings.pauseOnNewStart = Boolean.parseBoolean(value);
                                userActivitiesPauseOnNewStartSet = true;
                                break;
                            // A null value is skipped. A negative value becomes null yet still
                            // counts as set, so the global preference cannot replace it.
                            case "orderedArticleStagesLimit":
                                if (value != null) {
                                    try {
                                        settings.orderedArticleStagesLimit = Integer.parseInt(value);
                                        if (settings.orderedArticleStagesLimit < 0) {
                                            settings.orderedArticleStagesLimit = null;
                                        }
                                        orderedArticleStagesLimitSet = true;
                                    } catch (NumberFormatException ex) {
                                        ErrorLogger.saveException(ex, true);
                                    }
                                }
                                break;
                            // Boolean.parseBoolean yields true only for "true" in any letter case;
                            // any other text, including null, gives false and still marks the
                            // value as set.
                            case "enableMachineUnavailabilityEnding":
                                settings.machineUnavailabilityEnding = Boolean.parseBoolean(value);
                                machineUnavailabilityEndingSet = true;
                                break;
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // When neither camera id is stored (both read as -1), image management is forced off after
        // the user rows were read, so it overrides a user row that enabled it.
        SharedPreferences cameraPrefs = MyApplication.appContext.getSharedPreferences("cameraPrefs", Context.MODE_PRIVATE);
        if (cameraPrefs.getInt("frontCameraId", -1) == -1 && cameraPrefs.getInt("backCameraId", -1) == -1) {
            settings.manageArticleImage = false;
            manageArticleImageSet = true;
        }

        // Global fallbacks, applied only where the matching flag or local value is still unset.
        SharedPreferences globalPrefs = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE);

        if (!attendanceLoginExpirationSecondsSet) {
            attendanceLoginExpirationSeconds = globalPrefs.getInt("attendancesLoginExpiration", 30);
        }

        if (!loginExpirationSecondsSet) {
            settings.loginExpirationSeconds = globalPrefs.getInt("mesLoginExpiration", 60);
        }

        if (!deferredInsertSet) {
            settings.deferredInsert = globalPrefs.getBoolean("mesDeferredInsert", false);
        }

        if (!navigationModeSet) {
            settings.navigationMode = NavigationType.getEnum(globalPrefs.getInt("articleStagesNavigationStart", NavigationType.DEFAULT.getId()));
        }

        // Each view-params string not supplied by a user row comes from its global key, and may
        // stay null.
        if (customerOrdersViewParams == null) {
            customerOrdersViewParams = globalPrefs.getString("mesViewParamsCustomerOrders", null);
        }
        if (productionOrdersViewParams == null) {
            productionOrdersViewParams = globalPrefs.getString("mesViewParamsProductionOrders", null);
        }
        if (articlesViewParams == null) {
            articlesViewParams = globalPrefs.getString("mesViewParamsArticles", null);
        }
        if (articleStagesViewParams == null) {
            articleStagesViewParams = globalPrefs.getString("mesViewParamsArticleStages", null);
        }
        if (customersViewParams == null) {
            customersViewParams = globalPrefs.getString("mesViewParamsCustomers", null);
        }

        // Image management defaults to true when no source set it and a camera id exists.
        if (!manageArticleImageSet) {
            settings.manageArticleImage = globalPrefs.getBoolean("mesManageArticleImage", true);
        }

        if (!articleStageReopeningTimeLimitSet) {
            articleStageReopeningTimeLimit = globalPrefs.getInt("mesArticleStageReopeningTimeLimit", 60);
        }

        if (!userActivitiesPauseOnNewStartSet) {
            settings.pauseOnNewStart = globalPrefs.getBoolean("mesUserActivitiesPauseOnNewStart", false);
        }

        // The default -1 becomes null, the same as a negative user row.
        if (!orderedArticleStagesLimitSet) {
            settings.orderedArticleStagesLimit = globalPrefs.getInt("mesOrderedArticleStagesLimit", -1);
            if (settings.orderedArticleStagesLimit < 0) {
                settings.orderedArticleStagesLimit = null;
            }
        }

        if (!machineUnavailabilityEndingSet) {
            settings.machineUnavailabilityEnding = globalPrefs.getBoolean("mesEnableMachineUnavailabilityEnding", false);
        }

        // Last fallback for disabled choices: the global string.
        if (disabledChoices == null || disabledChoices.isEmpty()) {
            disabledChoices = MainMenuItem.getListFromSettingString(globalPrefs.getString("mesMainMenuDisabledChoices", null));
        }

        // Stores the resolved strings per entity type; article stages are stored below, after
        // possible normalization.
        settings.viewParamsByContext.put(EntityType.CONTACTS, customersViewParams);
        settings.viewParamsByContext.put(EntityType.ORDERS, customerOrdersViewParams);
        settings.viewParamsByContext.put(EntityType.PRODUCTION_ORDERS, productionOrdersViewParams);
        settings.viewParamsByContext.put(EntityType.ARTICLES, articlesViewParams);
        // With articleStages on, the stages string is rebuilt as one '0' or '1' per
        // ArticleStageFields value, appended in values() order.
        if (articleStages) {
            int defaultViewParamsFlags = ViewParams.defaultFlags;
            StringBuilder artStagesViewParamsBuilder = new StringBuilder();
            for (ArticleStageFields field : ArticleStageFields.values()) {
                boolean enable = false;
                // A forced value always wins. Otherwise the char at the field's position decides:
                // only '0' disables, and any other char enables. When the string is missing or too
                // short, the field's default applies, or false if it has none. Example: with the
                // stored string "10", the field at position 0 is enabled, the one at position 1 is
                // disabled, and the one at position 5 uses its default.
                if (field.getGiesseForcedValue() != null) {
                    enable = field.getGiesseForcedValue();
                } else if (articleStagesViewParams != null && field.getPos() < articleStagesViewParams.length()) {
                    //articleStagesViewParams contiene un char 0 se disabilitato, 1 od altro char se abilitato
                    //considero enable = false solo se char è '0'
                    if (articleStagesViewParams.charAt(field.getPos()) != '0') {
                        enable = true;
                    }
                } else if (field.getGiesseDefaultValue() != null) {
                    enable = field.getGiesseDefaultValue();
                }

                artStagesViewParamsBuilder.append(enable ? "1" : "0");
            }
            articleStagesViewParams = artStagesViewParamsBuilder.toString();
        }
        settings.viewParamsByContext.put(EntityType.ARTICLE_STAGES, articleStagesViewParams);

        // Minutes to milliseconds: 60 gives 3,600,000. The int is cast to long before multiplying,
        // and a negative limit gives null.
        if (articleStageReopeningTimeLimit >= 0) {
            settings.reopeningTimeLimitMs = (long) articleStageReopeningTimeLimit * 60000L;
        } else {
            settings.reopeningTimeLimitMs = null;
        }

        // The same settingPrefs file as globalPrefs; every value from here on is read only from
        // it, with no per-user override.
        SharedPreferences mesPrefs = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE);
        settings.rejectedQuantities = mesPrefs.getBoolean("mesRejectedQuantities", false);
        settings.enableLocalProcessedCounter = mesPrefs.getBoolean("mesEnableLocalProcessedCounter", false);
        settings.articleStageQuantityOnCompletion = mesPrefs.getBoolean("mesArticleStageQuantityOnCompletion", true);
        settings.articleStageSequencingMode = mesPrefs.getInt("mesArticleStageSequencingMode", 0);
        // The default of 10080 minutes gives 604,800,000 ms. The int is promoted to long by the
        // 60000L literal; a negative value gives null.
        int hidingTimeMinutes = mesPrefs.getInt("mesCompletedHidingTime", 10080);
        if (hidingTimeMinutes >= 0) {
            settings.hidingTimeMs = hidingTimeMinutes * 60000L;
        } else {
            settings.hidingTimeMs = null;
        }
        settings.showGroupedArticleStages = mesPrefs.getBoolean("mesShowGroupedArticleStages", false);
        settings.unsupervisedOwnership = mesPrefs.getBoolean("mesUnsupervisedOwnership", false);
        settings.articleStageQuantityOnPause = mesPrefs.getBoolean("mesArticleStageQuantityOnPause", false);
        settings.machineStationQuantityUnitaryIncrement = mesPrefs.getBoolean("mesMachineStationQuantityUnitaryIncrement", true);
        settings.enableArticleStageUserPriorities = mesPrefs.getBoolean("mesEnableArticleStageUserPriorities", false);
        settings.enableArticleStageMachinePriorities = mesPrefs.getBoolean("mesEnableArticleStageMachinePriorities", true);
        settings.enableProductionOrderOrdering = mesPrefs.getBoolean("mesEnableProductionOrderOrdering", false);
        settings.enableDoneArticleStageActions = mesPrefs.getBoolean("mesEnableDoneArticleStageActions", false);
        settings.showProducedQuantityAlways = mesPrefs.getBoolean("mesShowProducedQuantityAlways", false);
        settings.enableLotManagement = mesPrefs.getBoolean("mesEnableLotManagement", false);
        settings.enableBomUpdate = mesPrefs.getBoolean("mesEnableBomUpdate", false);
        // True when BOM update is on, even if the picking-list preference is off.
        settings.enableBomOrPickingList = settings.enableBomUpdate || mesPrefs.getBoolean("mesEnablePickingList", false);
        settings.manageArticleStageRequiredQuantities = mesPrefs.getBoolean("mesManageArticleStageRequiredQuantities", false);
        int guidelinesMode = mesPrefs.getInt("mesGuidelinesOnActivityStart", 0);
        // Stored as an enum ordinal. Values outside 0 to length-1 are ignored and keep the
        // ScreenConfigs default; the same holds for the two quality-control modes below.
        if (guidelinesMode >= 0 && guidelinesMode < Settings.StartupPromptMode.values().length) {
            settings.guidelinesOnActivityStart = Settings.StartupPromptMode.values()[guidelinesMode];
        }
        int startQualityControlMode = mesPrefs.getInt("mesQualityControlsOnActivityStart", 0);
        if (startQualityControlMode >= 0 && startQualityControlMode < Settings.StartupSyncMode.values().length) {
            settings.qualityControlsOnActivityStart = Settings.StartupSyncMode.values()[startQualityControlMode];
        }
        int completionQualityControlMode = mesPrefs.getInt("mesQualityControlsOnArticleStageCompletion", Settings.disabledModeOrdinal);
        if (completionQualityControlMode >= 0 && completionQualityControlMode < Settings.MandatoryMode.values().length) {
            settings.qualityControlsOnArticleStageCompletion = Settings.MandatoryMode.values()[completionQualityControlMode];
        }
        // Negative, including the default -1, gives null; 0 or more is kept as a number of days.
        int deferredEditableDays = mesPrefs.getInt("mesDeferredEditableDays", -1);
        if (deferredEditableDays >= 0) {
            settings.deferredEditableDays = deferredEditableDays;
        } else {
            settings.deferredEditableDays = null;
        }
        settings.enableActualActivityCustomId = mesPrefs.getBoolean("mesEnableActualActivityCustomId", false);
        settings.enableTickets = mesPrefs.getBoolean("mesEnableTickets", false);
        settings.shipmentsCheckDays = mesPrefs.getInt("mesIncomingDeliveryNotesSyncLimitDays", 0);
        // Ticket creation from a stage requires tickets to be enabled, whatever its own preference
        // says.
        settings.enableTicketFromArticleStage = settings.enableTickets && mesPrefs.getBoolean("mesEnableTicketFromArticleStage", true);
        settings.lotMovementAutomaticEnabled = mesPrefs.getBoolean("mesIsLotMovementAutomaticEnabled", false);
        // An empty or missing JSON string gives a new ViewParamsDeferred.
        String viewParamsDeferredJson = mesPrefs.getString("mesViewParamsDeferred", null);
        if (TextUtils.isEmpty(viewParamsDeferredJson)) {
            settings.viewParamsDeferred = new Settings.ViewParamsDeferred();
        } else {
            try {
                settings.viewParamsDeferred = (Settings.ViewParamsDeferred) new Gson()
                        .fromJson(viewParamsDeferredJson, TypeToken.get(Settings.ViewParamsDeferred.class).getType());
            } catch (Exception ex) {
                // Unparseable JSON is logged, and the key is removed with a synchronous commit so
                // the bad value does not fail again on the next load; then a new
                // ViewParamsDeferred is used.
                ErrorLogger.saveException(ex, true);
                SharedPreferences.Editor editor = mesPrefs.edit();
                editor.remove("mesViewParamsDeferred");
                editor.commit();
                settings.viewParamsDeferred = new Settings.ViewParamsDeferred();
            }
        }
        settings.enableStoreManagement = mesPrefs.getBoolean("mesEnableStoreManagement", false);
        settings.plannedStartFilterToleranceDays = mesPrefs.getInt("mesPlannedStartFilterToleranceDays", 0);
        settings.hideNotPlannedProductionOrders = mesPrefs.getBoolean("mesHideNotPlannedProductionOrders", false);
        int groupQuantityCoverage = mesPrefs.getInt("mesArticleStageGroupQuantityCoverage", -1);
        // For this and the three print modes below, an out-of-range ordinal, including the default
        // -1, falls back to the matching Settings default rather than the constructor value.
        if (groupQuantityCoverage >= 0 && groupQuantityCoverage < Settings.DetailLevel.values().length) {
            settings.articleStageGroupQuantityCoverage = Settings.DetailLevel.values()[groupQuantityCoverage];
        } else {
            settings.articleStageGroupQuantityCoverage = Settings.defaultDetailLevel;
        }
        int printArticleStages = mesPrefs.getInt("mesPrintArticleStagesEnabled", -1);
        if (printArticleStages >= 0 && printArticleStages < Settings.PrintMode.values().length) {
            settings.printArticleStages = Settings.PrintMode.values()[printArticleStages];
        } else {
            settings.printArticleStages = Settings.defaultPrintMode;
        }
        int rootLabelPrint = mesPrefs.getInt("mesLabelPrintForRootOnCompletion", -1);
        if (rootLabelPrint >= 0 && rootLabelPrint < Settings.StageCompletionMode.values().length) {
            settings.labelPrintForRootOnCompletion = Settings.StageCompletionMode.values()[rootLabelPrint];
        } else {
            settings.labelPrintForRootOnCompletion = Settings.defaultStageCompletionMode;
        }
        int componentLabelPrint = mesPrefs.getInt("mesLabelPrintForComponentOnCompletion", -1);
        if (componentLabelPrint >= 0 && componentLabelPrint < Settings.StageCompletionMode.values().length) {
            settings.labelPrintForComponentOnCompletion = Settings.StageCompletionMode.values()[componentLabelPrint];
        } else {
            settings.labelPrintForComponentOnCompletion = Settings.defaultStageCompletionMode;
        }
        settings.storeLoadDefaultStorePresel = mesPrefs.getBoolean("mesStoreLoadDefaultStorePresel", false);
        settings.storeUnloadDefaultStorePresel = mesPrefs.getBoolean("mesStoreUnloadDefaultStorePresel", false);
        // An out-of-range ordinal leaves the level the ScreenConfigs constructor set.
        int quantityNotReachedCheck = mesPrefs.getInt("mesAsQuantityNotReachedCheck", 0);
        if (quantityNotReachedCheck >= 0 && quantityNotReachedCheck < Settings.WarningLevel.values().length) {
            settings.quantityNotReachedCheck = Settings.WarningLevel.values()[quantityNotReachedCheck];
        }
        int quantityExceededCheck = mesPrefs.getInt("mesAsQuantityExceededCheck", 0);
        if (quantityExceededCheck >= 0 && quantityExceededCheck < Settings.ConstraintLevel.values().length) {
            settings.quantityExceededCheck = Settings.ConstraintLevel.values()[quantityExceededCheck];
        }
        settings.enableArticleStageGenericSignature = mesPrefs.getBoolean("mesEnableArticleStageGenericSignature", false);
        settings.enableActivityTeamManagement = mesPrefs.getBoolean("mesEnableActivityTeamManagement", false);
        settings.incomingDeliveryNotesSyncLimitDays = mesPrefs.getInt("mesIncomingDeliveryNotesSyncLimitDays", 30);

        // With reloadNavigationMode false, a mode already chosen for the session survives the
        // reload.
        if (navigationMode == null || reloadNavigationMode) {
            navigationMode = settings.navigationMode;
        }

        // Built after manageArticleImage is fully resolved, so the camera check and fallbacks
        // above are reflected in it.
        if (user != null) {
            loginInfo = new ArticleImageLauncher(settings.manageArticleImage, user.id);
        } else {
            loginInfo = new ArticleImageLauncher();
            loginInfo.enabled = false;
        }

        // Stays null when no source gave a list, and is passed to getAllowedChoicesList that way;
        // unlike loadConfiguration, no items are added here.
        HashSet<MainMenuItem> disabledChoicesSet = null;
        if (disabledChoices != null) {
            disabledChoicesSet = new HashSet<>(disabledChoices);
        }

        // Same machine and maintenance checks as loadConfiguration; the maintenance query uses the
        // expertise areas loaded at the start of this method.
        boolean hasMachines = DbUtils.rawQueryExists(resolver, "SELECT 1 FROM vMachinesWrap LIMIT 1");
        String expertiseFilterSubquery = SqlQueries.toSubquery(settings.expertiseAreas.get());
        String maintenanceQuery = " SELECT CASE WHEN (EXISTS (" + expertiseFilterSubquery + ") OR EXISTS (SELECT * FROM tMaintenanceForSerialNumbers )) THEN 1 ELSE 0 END AS Any";
        boolean hasMaintenance = DbUtils.rawQueryBooleanFlag(resolver, maintenanceQuery);
        settings.allowedChoices = MainMenuItem.getAllowedChoicesList(
                disabledChoicesSet,
                settings.deferredInsert,
                hasMachines,
                settings.enableStoreManagement,
                hasMaintenance,
                settings.enableTickets);
    }

    /**
     * Sets settings.expertiseAreas: which expertise-area ids the user works in, which one is
     * selected and whether a saved selection matched. The whole method runs under the database
     * lock, so the counts, the id list and any delete of the saved selection happen together.
     */
    @SuppressWarnings("unchecked")
    public final void loadExpertiseArea(int currentUserId) {
        synchronized (DatabaseHelper.lock) {
            ExpertiseSelection expertiseSelection = new ExpertiseSelection();

            // Returns one row: the company's area count, and how many of those areas are linked to
            // this user through the left join.
            String queryString = "SELECT " +
                    " COUNT(*) AS CompanyEaNum" +
                    " ,COUNT(_ue.ExpertiseAreaId) AS UserEaNum" +
                    " FROM tExpertiseAreas _ea" +
                    " LEFT JOIN tUserExpertiseAreas _ue ON _ea._id = _ue.ExpertiseAreaId AND _ue.UserId = " + currentUserId;
            Cursor cursor = null;
            try {
                cursor = resolver.query(
                        IridayProvider.UriTarget.RAW_QUERY.getUri(),
                        null,
                        queryString,
                        null,
                        null);
                if (cursor != null && cursor.moveToNext()) {
                    int companyEaNum = cursor.getInt(cursor.getColumnIndex("CompanyEaNum"));
                    int userEaNum = cursor.getInt(cursor.getColumnIndex("UserEaNum"));
                    // No areas gives NONE. A user linked to all areas or to none gives COMPANY,
                    // which uses every area. Partial links give USER. For example, with 5 company
                    // areas, 2 linked gives USER and 0 linked gives COMPANY.
                    if (companyEaNum == 0) {
                        expertiseSelection.accountType = AccountType.NONE;
                    } else if (userEaNum == companyEaNum || userEaNum == 0) {
                        expertiseSelection.accountType = AccountType.COMPANY;
                    } else {
                        expertiseSelection.accountType = AccountType.USER;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // For COMPANY, every area id is loaded; for USER, only the user's linked ids.
            if (expertiseSelection.accountType != AccountType.NONE) {
                String queryString2;
                if (expertiseSelection.accountType == AccountType.COMPANY) {
                    queryString2 = "SELECT _id AS _expertiseAreaId"
                            + " FROM tExpertiseAreas";
                } else {
                    queryString2 = "SELECT ExpertiseAreaId"
                            + " FROM tUserExpertiseAreas"
                            + " WHERE UserId = " + currentUserId;
                }

                try {
                    cursor = resolver.query(
                            IridayProvider.UriTarget.RAW_QUERY.getUri(),
                            null,
                            queryString2,
                            null,
                            null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            ((HashSet<Integer>) expertiseSelection.expertiseAreaIds).add(cursor.getInt(0));
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // The user's saved selection, which may be null.
            Uri uri = IridayProvider.UriTarget.USER_EXPERTISE_AREA_SELECTED.getUri();
            String selection = "UserId = " + currentUserId;
            Integer expertiseAreaId = DbUtils.queryInteger(resolver, uri, "ExpertiseAreaId", selection);

            //con una sola competenza questa è quella di default, altrimenti
            //controllo che l'id salvato sia ancora valido
            Integer selectedExpertiseAreaId;
            // With exactly one area, that area is chosen whatever was saved; otherwise the saved
            // id is the candidate.
            if (((HashSet<Integer>) expertiseSelection.expertiseAreaIds).size() == 1) {
                selectedExpertiseAreaId = ((HashSet<Integer>) expertiseSelection.expertiseAreaIds).iterator().next();
                // When the saved id matches, the saved Integer object itself is reused, so the
                // later check treats the two as the same selection.
                if (expertiseAreaId != null && expertiseAreaId.intValue() == selectedExpertiseAreaId) {
                    selectedExpertiseAreaId = expertiseAreaId;
                }
            } else {
                selectedExpertiseAreaId = expertiseAreaId;
            }
            // A null candidate skips both validation and the delete.
            if (selectedExpertiseAreaId != null) {
                // A candidate not among the user's ids is dropped to null.
                if (((HashSet<Integer>) expertiseSelection.expertiseAreaIds).contains(selectedExpertiseAreaId)) {
                    // The description is joined in the current default locale. The join is a left
                    // join, so an area without a translation still yields its code, with a null
                    // description.
                    String queryString3 = "SELECT " +
                            " _ea.Code AS _expertiseAreaCode" +
                            " , _de.Description AS _expertiseAreaDescription" +
                            " FROM tExpertiseAreas _ea" +
                            " LEFT JOIN tExpertiseAreaDescriptions _de" +
                            " ON _ea._id = _de._id AND _de.Locale = '" + Locale.getDefault().toString() + "'" +
                            " WHERE _ea._id = " + selectedExpertiseAreaId;
                    try {
                        cursor = resolver.query(
                                IridayProvider.UriTarget.RAW_QUERY.getUri(),
                                null,
                                queryString3,
                                null,
                                null);
                        // No row for the id also drops the candidate to null.
                        if (cursor != null && cursor.moveToNext()) {
                            Expertise expertise = new Expertise();
                            expertiseSelection.expertise = expertise;
                            expertise.id = selectedExpertiseAreaId;
                            expertise.code = cursor.getString(cursor.getColumnIndex("_expertiseAreaCode"));
                            expertise.description = cursor.getString(cursor.getColumnIndex("_expertiseAreaDescription"));
                        } else {
                            selectedExpertiseAreaId = null;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    selectedExpertiseAreaId = null;
                }

                // Removes the saved selection when it was not the one finally chosen, for example
                // when a single remaining area replaced it or the saved id is no longer valid.
                if (expertiseAreaId != null && (selectedExpertiseAreaId == null || selectedExpertiseAreaId != expertiseAreaId)) {
                    resolver.delete(uri, selection, null);
                }
            }

            // True only when a saved selection exists and was kept; an area picked automatically,
            // with nothing saved, leaves this false even though expertise is filled.
            expertiseSelection.expertiseSelected = expertiseAreaId != null && expertiseAreaId.equals(selectedExpertiseAreaId);
            settings.expertiseAreas = expertiseSelection;
        }
    }

    /**
     * Does nothing without a user. Otherwise it replaces roleIds with the role ids read for the
     * user, and duplicate rows collapse in the set.
     */
    public final void loadRoles() {
        if (user != null) {
            // A new set on each call, so roles removed since the last load do not linger.
            user.roleIds = new HashSet<>();
            String[] projection = {
                    "RoleId"
            };
            String uriSelection = "UserId = " + user.id;
            Cursor cursor = null;
            try {
                cursor = resolver.query(
                        IridayProvider.UriTarget.USER_ROLES.getUri(),
                        projection,
                        uriSelection,
                        null,
                        null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        user.roleIds.add(cursor.getInt(cursor.getColumnIndex("RoleId")));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Shares references rather than copying: afterwards both sessions point at the same user,
     * settings and loginInfo objects, so changes through one are seen by the other. The source
     * field and ignoreMachineTargets keep this session's own values.
     */
    public final void copyFrom(Session source) {
        user = source.user;
        userId = source.userId;
        settings = source.settings;
        loginInfo = source.loginInfo;
        navigationMode = source.navigationMode;
    }
}
