/*
 * Builds and holds the state of one logged-in user: the user record, role ids, the expertise area
 * scope and selection, and a UserSettings object assembled from per-user rows in the provider
 * database layered over device shared preferences. openForUser runs the steps in order: it
 * constructs a session, loads the user and roles, then calls applySettings, which replaces
 * settings wholesale and calls loadExpertiseArea before reading any setting that depends on the
 * area. onSessionChanged rebuilds settings in a similar way and also fills the pinned and other
 * main menu lists. Where a remote device value exists it beats a per-user database value, which
 * beats a local preference default, with one boolean per setting tracking whether a higher source
 * already supplied it. Both rebuilds write the static
 * ArticleImageManager.attendancesLoginExpirationSeconds, so that value is shared by every session.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import unnamed.ActivityStartQualityControlMode;
import unnamed.ArticleStagePrintMode;
import unnamed.ArticleStageViewParam;
import unnamed.DatabaseHelper;
import unnamed.CompletionQualityControlMode;
import unnamed.EntityType;
import unnamed.ExpertiseArea;
import unnamed.ExpertiseAreaScope;
import unnamed.FontCallback;
import unnamed.FormState2;
import unnamed.GroupQuantityCoverage;
import unnamed.GuidelinesOnActivityStartMode;
import unnamed.LabelPrintMode;
import unnamed.MainMenuItem;
import unnamed.MesMode;
import unnamed.MesSettingDefaults;
import unnamed.NavigationType;
import unnamed.QuantityExceededCheck;
import unnamed.QuantityNotReachedCheck;
import unnamed.StringUtils;
import unnamed.DebugLog;
import it.mimedex.iriday.UserInfo;
import unnamed.UserSettings;
import unnamed.ev;

/**
 * Extends Session, whose user, cache, resolver and isArticleStagesOnly members are used here;
 * settings is replaced rather than mutated on each rebuild, so code still holding an older
 * UserSettings reference keeps the older values.
 */
public final class UserSession extends Session {
    /**
     * Replaced wholesale by onSessionChanged and applySettings; both then fill fields on the new
     * object, and both read settings.expertiseArea only after loadExpertiseArea has stored it.
     */
    public UserSettings settings;
    /**
     * Recreated at the end of applySettings from the user id and the final manageArticleImage
     * flag, after the camera check may have forced that flag off.
     */
    public ArticleImageManager articleImageManager;
    /**
     * Passed to UserSettings by applySettings and by the four-argument constructor;
     * onSessionChanged builds its UserSettings with null instead.
     */
    public MesMode mesMode;
    /**
     * The navigation type the session starts from; applySettings keeps the current value unless it
     * is null or a reset is requested, while onSessionChanged always overwrites it with the
     * resolved articleStagesNavigation.
     */
    public NavigationType navigationEntry;

    static {
        DebugLog.makeLogTag("Session");
    }

    /**
     * Copies references, not contents: afterwards both sessions share the same user, cache,
     * settings and image manager objects, so a change made through one is seen through the other.
     * mesMode is not copied and keeps this session's value.
     */
    public final void copyFrom(UserSession userSession) {
        this.user = userSession.user;
        this.cache = userSession.cache;
        this.settings = userSession.settings;
        this.articleImageManager = userSession.articleImageManager;
        this.navigationEntry = userSession.navigationEntry;
    }

    /**
     * Builds the expertise-area state for the user and stores it in settings.expertiseArea. The
     * whole load runs under DatabaseHelper.lock, so two loads never interleave their reads and the
     * delete of the stored selection.
     */
    public final void loadExpertiseArea(int userId) {
        // Everything from the count query to publishing the result runs while the lock is held, so
        // any slow work added here delays every other block that synchronizes on
        // DatabaseHelper.lock.
        synchronized (DatabaseHelper.lock) {
            // scope is assigned below only when the count query returns a row; with a null cursor
            // or no row it keeps whatever this constructor set.
            FormState2 expertiseArea = new FormState2(3, false);
            // The LEFT JOIN keeps every company area, so COUNT(*) is the number of company areas
            // and COUNT(_ue.ExpertiseAreaId) counts only those linked to this user, since COUNT
            // skips the nulls the join leaves. Example: five company areas with two linked gives
            // CompanyEaNum 5 and UserEaNum 2.
            String expertiseAreaCountQuery = "SELECT  COUNT(*) AS CompanyEaNum " + ",COUNT(_ue.ExpertiseAreaId) AS UserEaNum " +
                    "FROM tExpertiseAreas _ea " +
                    "LEFT JOIN tUserExpertiseAreas _ue ON _ea._id = _ue.ExpertiseAreaId " +
                    "AND _ue.UserId = " + userId;

            Cursor cursor_expertise_area_company_and_user = null;
            try {
                cursor_expertise_area_company_and_user = this.resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(),
                        null, expertiseAreaCountQuery, null, null);
                if (cursor_expertise_area_company_and_user != null && cursor_expertise_area_company_and_user.moveToNext()) {
                    final int companyNum = cursor_expertise_area_company_and_user.getInt(
                            cursor_expertise_area_company_and_user.getColumnIndex("CompanyEaNum"));
                    final int userNum = cursor_expertise_area_company_and_user.getInt(
                            cursor_expertise_area_company_and_user.getColumnIndex("UserEaNum"));
                    // No company areas means no scope, and the area id set stays empty because the
                    // id queries below are skipped.
                    if (companyNum == 0) {
                        expertiseArea.scope = ExpertiseAreaScope.NONE;
                    } else if (userNum == companyNum || userNum == 0) {
                        expertiseArea.scope = ExpertiseAreaScope.COMPANY;
                    } else {
                        expertiseArea.scope = ExpertiseAreaScope.USER;
                    }
                }
            } finally {
                if (cursor_expertise_area_company_and_user != null) {
                    cursor_expertise_area_company_and_user.close();
                }
            }

            // This cursor variable is reused for the description query further down; each use
            // closes it in its own finally block.
            Cursor cursor_expertise_area = null;
            // Both queries return a single id column and the loop reads it by index 0, so the
            // differing column aliases do not matter.
            if (expertiseArea.scope != ExpertiseAreaScope.NONE) {
                final String expertiseAreaQuery;
                if (expertiseArea.scope == ExpertiseAreaScope.COMPANY) {
                    expertiseAreaQuery = "SELECT _id AS _expertiseAreaId FROM tExpertiseAreas";
                } else {
                    expertiseAreaQuery = "SELECT ExpertiseAreaId FROM tUserExpertiseAreas WHERE UserId = " + userId;
                }
                try {
                    cursor_expertise_area = this.resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(),
                            null, expertiseAreaQuery, null, null);
                    if (cursor_expertise_area != null) {
                        // Each row adds one area id; repeated ids collapse in the set.
                        while (cursor_expertise_area.moveToNext()) {
                            ((HashSet) expertiseArea.areaIds).add(cursor_expertise_area.getInt(0));
                        }
                    }
                } finally {
                    if (cursor_expertise_area != null) {
                        cursor_expertise_area.close();
                    }
                }
            }

            final Uri uri = IridayProvider.UriTarget.USER_EXPERTISE_AREA_SELECTED.getUri();
            final String whereClause = "UserId = " + userId;
            // The stored selection is read regardless of scope, so a stale stored id is still
            // found and may be deleted below even when the scope is NONE and the area set is
            // empty.
            final Integer storedExpertiseAreaId = DbUtils.queryInteger(this.resolver, uri, "ExpertiseAreaId", whereClause);

            Integer selectedExpertiseAreaId;
            // With exactly one area that area is picked automatically; otherwise the stored id is
            // the candidate and must still be in the set. Example: areas {7} with stored 4 picks 7
            // and the stored 4 is deleted below; areas {4, 7} with stored 4 keeps 4.
            if (((HashSet) expertiseArea.areaIds).size() == 1) {
                selectedExpertiseAreaId = (Integer) ((HashSet) expertiseArea.areaIds).iterator().next();
                // keeps the stored instance when the only area is the stored one
                if (storedExpertiseAreaId != null && storedExpertiseAreaId.intValue() == selectedExpertiseAreaId.intValue()) {
                    selectedExpertiseAreaId = storedExpertiseAreaId;
                }
            } else {
                selectedExpertiseAreaId = storedExpertiseAreaId;
            }
            if (selectedExpertiseAreaId != null) {
                // A candidate outside the area set is discarded, which covers a stored id for an
                // area the user is no longer linked to.
                if (((HashSet) expertiseArea.areaIds).contains(selectedExpertiseAreaId)) {
                    // The description comes from a LEFT JOIN on the default locale string, for
                    // example it_IT, so the code is still read when no description exists for that
                    // locale and the description is then null.
                    final String ea_de_query = "SELECT  _ea.Code AS _expertiseAreaCode " + ", _de.Description AS _expertiseAreaDescription " +
                            "FROM tExpertiseAreas _ea " +
                            "LEFT JOIN tExpertiseAreaDescriptions _de ON _ea._id = _de._id " +
                            "AND _de.Locale = '" +
                            Locale.getDefault().toString() + "' WHERE _ea._id = " + selectedExpertiseAreaId;

                    cursor_expertise_area = null;
                    try {
                        cursor_expertise_area = this.resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(),
                                null, ea_de_query, null, null);
                        // No row means the id has no entry in tExpertiseAreas, so the candidate is
                        // cleared instead of leaving a half-filled selection.
                        if (cursor_expertise_area != null && cursor_expertise_area.moveToNext()) {
                            expertiseArea.selectedArea = new ExpertiseArea();
                            ((ExpertiseArea) expertiseArea.selectedArea).id = selectedExpertiseAreaId;
                            ((ExpertiseArea) expertiseArea.selectedArea).code = cursor_expertise_area.getString(cursor_expertise_area.getColumnIndex("_expertiseAreaCode"));
                            ((ExpertiseArea) expertiseArea.selectedArea).description = cursor_expertise_area.getString(cursor_expertise_area.getColumnIndex("_expertiseAreaDescription"));
                        } else {
                            selectedExpertiseAreaId = null;
                        }
                    } finally {
                        if (cursor_expertise_area != null) {
                            cursor_expertise_area.close();
                        }
                    }
                } else {
                    selectedExpertiseAreaId = null;
                }

                // the stored selection is dropped when it is no longer the effective one
                if (storedExpertiseAreaId != null
                        && (selectedExpertiseAreaId == null || selectedExpertiseAreaId != storedExpertiseAreaId)) {
                    this.resolver.delete(uri, whereClause, null);
                }
            }

            // True only when a stored choice existed and survived; an automatic single-area pick
            // with no stored row fills selectedArea but leaves selectionValid false.
            expertiseArea.selectionValid = (storedExpertiseAreaId != null && storedExpertiseAreaId.equals(selectedExpertiseAreaId));
            // Assigned last, so settings.expertiseArea is replaced only once the whole state is
            // built.
            this.settings.expertiseArea = expertiseArea;
        }
    }

    /**
     * Rebuilds settings for the current user and derives the menu layout. Each tracked setting has
     * a flag that turns true once a higher-priority source supplies it, and the later preference
     * pass fills only settings whose flag is still false. After the value pass it checks machine
     * and maintenance data to decide which menu entries are allowed, then splits them into at most
     * four pinned items and the rest.
     */
    @Override
    public final void onSessionChanged() {
        // The menu lists at the end of this method are appended to the lists this new object
        // starts with.
        this.settings = new UserSettings(null);
        // The expertise area must be loaded before the maintenance query below, which reads
        // settings.expertiseArea; without a user id that query reads whatever the new UserSettings
        // holds.
        if (this.getUserId() != null) {
            this.loadExpertiseArea(this.getUserId());
        }

        boolean attendances_loginExpirationSeconds = false;
        boolean mes_loginExpirationSeconds = false;
        boolean deferred_insert = false;
        boolean articlestages_navigation_mode = false;
        // Stages-only sessions fix the navigation type here and mark it set; the user row for it
        // is ignored in the loop below.
        if (this.isArticleStagesOnly) {
            this.settings.articleStagesNavigation = NavigationType.ARTICLE_STAGES;
            articlestages_navigation_mode = true;
        }

        // Mode 0 is Context.MODE_PRIVATE. This remote preference file wins over both user rows and
        // local defaults for the settings it covers.
        SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences("deviceRemoteSettings", 0);
        // Disabling expiration sets both timeouts to 0 and marks them set, so neither user rows
        // nor local defaults can turn expiry back on.
        if (sharedPreferences.getBoolean("mesDisableLoginExpiration", false)) {
            this.settings.loginExpirationSeconds = 0;
            // A static field, so this value applies to every session, not only this one.
            ArticleImageManager.attendancesLoginExpirationSeconds = 0;
            attendances_loginExpirationSeconds = true;
            mes_loginExpirationSeconds = true;
        }

        // A non-empty remote pinned or disabled list takes precedence; user rows and local
        // preferences are consulted only while a list is null or empty.
        ArrayList<MainMenuItem> pinnedMainMenuItems = MainMenuItem.getListFromSettingString(sharedPreferences.getString("mesMainMenuPinnedChoices", null));
        ArrayList<MainMenuItem> disabledMainMenuItems = MainMenuItem.getListFromSettingString(sharedPreferences.getString("mesMainMenuDisabledChoices", null));
        if (this.user != null) {
            ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
            final String[] userSettingsSelection = {"deferred_insert", "articlestages_navigation_mode", "attendances_loginExpirationSeconds",
                    "mes_loginExpirationSeconds", "mes_mainMenuChoices", "mes_mainMenuDisabledChoices"};
            // Restricts the rows to the six keys handled below, using the IN list
            // DbUtils.formatStringArray builds from the array.
            final String settingsWhereClause = "UserId = " + this.user.id + " AND SettingKey IN " + DbUtils.formatStringArray(userSettingsSelection);
            final String[] userSettingsProjection = new String[]{"SettingKey", "Value"};

            Cursor cursor_user_settings = null;
            try {
                cursor_user_settings = contentResolver.query(IridayProvider.UriTarget.USER_SETTINGS.getUri(),
                        userSettingsProjection, settingsWhereClause, null, null);
                if (cursor_user_settings != null) {
                    while (cursor_user_settings.moveToNext()) {
                        final String key = cursor_user_settings.getString(cursor_user_settings.getColumnIndex("SettingKey"));
                        final String value = cursor_user_settings.getString(cursor_user_settings.getColumnIndex("Value"));
                        // The hash picks a case and equals confirms the key, because different
                        // strings can share a hash code; a key matching no case is skipped.
                        switch (key.hashCode()) {
                            case -1222635942:
                                // Unparseable values are logged and ids rejected by isPossibleId
                                // are ignored, leaving the flag false so the local preference
                                // decides.
                                if (key.equals("articlestages_navigation_mode") && !this.isArticleStagesOnly) {
                                    try {
                                        final int articlestages_navigation_mode_id = Integer.parseInt(value);
                                        if (NavigationType.isPossibleId(articlestages_navigation_mode_id)) {
                                            this.settings.articleStagesNavigation = NavigationType.getEnum(articlestages_navigation_mode_id);
                                            articlestages_navigation_mode = true;
                                        }
                                    } catch (NumberFormatException e) {
                                        ErrorLogger.saveException(e, true);
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            case -874320103:
                                // Boolean.parseBoolean gives true only for "true" ignoring case;
                                // any other value, including null, stores false and still counts
                                // as set.
                                if (key.equals("deferred_insert")) {
                                    this.settings.deferredInsert = Boolean.parseBoolean(value);
                                    deferred_insert = true;
                                    break;
                                } else {
                                    break;
                                }
                            case -215102794:
                                if (key.equals("mes_mainMenuChoices")) {
                                    // The user's pinned list replaces only a null or empty remote
                                    // list and is never merged with it.
                                    if (pinnedMainMenuItems == null || pinnedMainMenuItems.isEmpty()) {
                                        pinnedMainMenuItems = MainMenuItem.getListFromSettingString(value);
                                        break;
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            case -1208049510:
                                if (key.equals("mes_mainMenuDisabledChoices")) {
                                    if (disabledMainMenuItems == null || disabledMainMenuItems.isEmpty()) {
                                        disabledMainMenuItems = MainMenuItem.getListFromSettingString(value);
                                        break;
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            case 1160378780:
                                if (key.equals("attendances_loginExpirationSeconds")) {
                                    // Skipped after the remote flag forced 0, so a user row cannot
                                    // restore expiry.
                                    if (attendances_loginExpirationSeconds) {
                                        break;
                                    } else {
                                        try {
                                            final int attendances_loginExpirationSeconds_value = Integer.parseInt(value);
                                            // A negative value is ignored without logging and
                                            // leaves the local default to apply; 0 is accepted.
                                            if (attendances_loginExpirationSeconds_value >= 0) {
                                                ArticleImageManager.attendancesLoginExpirationSeconds = attendances_loginExpirationSeconds_value;
                                                attendances_loginExpirationSeconds = true;
                                                break;
                                            } else {
                                                break;
                                            }
                                        } catch (NumberFormatException e) {
                                            ErrorLogger.saveException(e, true);
                                            break;
                                        }
                                    }
                                } else {
                                    break;
                                }
                            case -440875189:
                                if (key.equals("mes_loginExpirationSeconds")) {
                                    // Same rules as the attendance timeout: skipped after a remote
                                    // disable, negative values fall back to the local preference,
                                    // parse errors are logged.
                                    if (mes_loginExpirationSeconds) {
                                        break;
                                    } else {
                                        try {
                                            final int mes_loginExpirationSeconds_value = Integer.parseInt(value);
                                            if (mes_loginExpirationSeconds_value >= 0) {
                                                this.settings.loginExpirationSeconds = mes_loginExpirationSeconds_value;
                                                mes_loginExpirationSeconds = true;
                                                break;
                                            } else {
                                                break;
                                            }
                                        } catch (NumberFormatException e) {
                                            ErrorLogger.saveException(e, true);
                                            break;
                                        }
                                    }
                                } else {
                                    break;
                                }

                        }
                    }
                }
            } finally {
                if (cursor_user_settings != null) {
                    cursor_user_settings.close();
                }
            }
        }

        // From here on sharedPreferences points at the local settings file, which also supplies
        // enableStoreManagement and enableTickets below.
        sharedPreferences = MyApplication.appContext.getSharedPreferences("settingPrefs", 0);
        if (!attendances_loginExpirationSeconds) {
            // The 30 and 60 second defaults apply only when neither the remote flag nor a valid
            // user row set the timeout.
            ArticleImageManager.attendancesLoginExpirationSeconds = sharedPreferences.getInt("attendancesLoginExpirationSeconds", 30);
        }
        if (!mes_loginExpirationSeconds) {
            this.settings.loginExpirationSeconds = sharedPreferences.getInt("mesLoginExpirationSeconds", 60);
        }
        if (!deferred_insert) {
            this.settings.deferredInsert = sharedPreferences.getBoolean("mesDeferredInsert", false);
        }
        if (!articlestages_navigation_mode) {
            // The stored id goes to getEnum without the isPossibleId check that the user value
            // gets; an absent preference uses NavigationType.DEFAULT.
            this.settings.articleStagesNavigation = NavigationType.getEnum(sharedPreferences.getInt("articleStagesNavigation", NavigationType.DEFAULT.getId()));
        }
        // navigationEntry is always overwritten here, unlike applySettings, which keeps an
        // existing entry.
        this.navigationEntry = this.settings.articleStagesNavigation;
        if (pinnedMainMenuItems == null || pinnedMainMenuItems.isEmpty()) {
            // Third source for the pinned list, used only when neither remote nor user data
            // produced a non-empty list.
            pinnedMainMenuItems = MainMenuItem.getListFromSettingString(sharedPreferences.getString("mesMainMenuPinnedChoices", null));
        }
        if (disabledMainMenuItems == null || disabledMainMenuItems.isEmpty()) {
            disabledMainMenuItems = MainMenuItem.getListFromSettingString(sharedPreferences.getString("mesMainMenuDisabledChoices", null));
        }

        final ContentResolver cr = this.resolver;
        // True when vMachinesWrap has at least one row; passed to getAllowedChoicesList as the
        // assistance flag.
        final boolean enableAssistance = DbUtils.rawQueryExists(cr, "SELECT 1 FROM vMachinesWrap LIMIT 1");
        boolean hasMaintenance = false;
        this.settings.enableStoreManagement = sharedPreferences.getBoolean("mesEnableStoreManagement ", false);
        this.settings.enableTickets = sharedPreferences.getBoolean("mesEnableTickets", false);
        // The query yields 1 when the subquery built by FontCallback.buildSubquery for the current
        // expertise area returns any row or when tMaintenanceForSerialNumbers has any row, and 0
        // otherwise; its result sets hasMaintenance.
        final String query = " SELECT CASE WHEN (EXISTS (" +
                FontCallback.buildSubquery(this.settings.expertiseArea.getQueryValue()) +
                ") OR EXISTS (SELECT * FROM tMaintenanceForSerialNumbers )) THEN 1 ELSE 0 END AS Any";
        if (DbUtils.rawQueryBooleanFlag(cr, query)) {
            hasMaintenance = true;
        }

        // Disabled items from whichever source won, plus LOGOUT, ANNULLA, MORE and HOME, form the
        // exclusion set passed to getAllowedChoicesList.
        final HashSet<MainMenuItem> excludedItems = new HashSet<MainMenuItem>();
        if (disabledMainMenuItems != null) {
            excludedItems.addAll(disabledMainMenuItems);
        }
        excludedItems.add(MainMenuItem.LOGOUT);
        excludedItems.add(MainMenuItem.ANNULLA);
        excludedItems.add(MainMenuItem.MORE);
        excludedItems.add(MainMenuItem.HOME);
        this.settings.allowedMenuChoices = MainMenuItem.getAllowedChoicesList(excludedItems, this.settings.deferredInsert, enableAssistance,
                this.settings.enableStoreManagement, hasMaintenance, this.settings.enableTickets);
        // A set copy makes membership tests cheap in the loops; placedItems keeps any item from
        // landing twice or in both lists.
        final HashSet<MainMenuItem> allowedItems = new HashSet<MainMenuItem>(this.settings.allowedMenuChoices);
        final HashSet<MainMenuItem> placedItems = new HashSet<MainMenuItem>();
        // pins up to four allowed items, configured ones first
        if (pinnedMainMenuItems != null) {
            // Configured items keep their configured order; items not allowed, or repeated, are
            // skipped without counting toward the limit of four. Example: configured [A, X, A, B]
            // with X not allowed pins A then B.
            for (final MainMenuItem mainMenuItem : pinnedMainMenuItems) {
                if (allowedItems.contains(mainMenuItem) && !placedItems.contains(mainMenuItem)) {
                    this.settings.pinnedMenuChoices.add(mainMenuItem);
                    placedItems.add(mainMenuItem);
                    if (this.settings.pinnedMenuChoices.size() == 4) {
                        break;
                    }
                    continue;
                }
            }
        }
        // Fills the remaining pinned slots in enum declaration order. Example: with A and B pinned
        // and C, D, E still allowed, C and D are pinned and E goes to the other list.
        if (this.settings.pinnedMenuChoices.size() < 4) {
            for (final MainMenuItem mainMenuItem : MainMenuItem.values()) {
                if (allowedItems.contains(mainMenuItem) && !placedItems.contains(mainMenuItem)) {
                    this.settings.pinnedMenuChoices.add(mainMenuItem);
                    placedItems.add(mainMenuItem);
                    if (this.settings.pinnedMenuChoices.size() == 4) {
                        break;
                    }
                    continue;
                }
            }
        }
        // the remaining allowed items
        for (final MainMenuItem mainMenuItem : MainMenuItem.values()) {
            if (allowedItems.contains(mainMenuItem) && !placedItems.contains(mainMenuItem)) {
                this.settings.otherMenuChoices.add(mainMenuItem);
                placedItems.add(mainMenuItem);
            }
        }
    }

    /**
     * Rebuilds settings for this session's mesMode and recreates the article image manager.
     * Per-user rows are read first, then the camera check, then local preference fallbacks for
     * anything not yet set, then a block of values read only from local preferences.
     * resetNavigation true replaces navigationEntry with the resolved navigation type; false keeps
     * the current entry unless it is null.
     */
    public final void applySettings(final boolean resetNavigation) {
        this.settings = new UserSettings(this.mesMode);
        if (this.getUserId() != null) {
            this.loadExpertiseArea(this.getUserId());
        }
        String productionOrdersViewParams = null;
        String articlesViewParams = null;
        String articleStagesViewParams = null;
        String customerOrdersViewParams = null;
        // Used when neither the user row nor the preference supplies a value; it becomes the
        // reopening limit in milliseconds near the end.
        int reopeningLimitMinutes = 60;

        boolean pauseOnNewStartSet = false;

        final SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences("deviceRemoteSettings", 0);
        // In this method only the login-expiration flag and the disabled menu list come from the
        // remote file.
        final boolean loginExpirationDisabled = sharedPreferences.getBoolean("mesDisableLoginExpiration", false);

        boolean attendances_loginExpirationSeconds_set = false;
        boolean mes_loginExpirationSeconds_set = false;
        boolean deferred_insert_set = false;

        boolean as_reopening_limit_set = false;

        boolean articlestages_navigation_mode_set = false;

        boolean customerOrdersViewParamsSet = false;
        boolean productionOrdersViewParamsSet = false;
        boolean articlesViewParamsSet = false;
        boolean articleStagesViewParamsSet = false;
        boolean articlestages_manage_article_image_set = false;
        boolean orderedArticleStagesLimitSet = false;

        boolean enableMachineUnavailabilityEnding = false;
        if (loginExpirationDisabled) {
            this.settings.loginExpirationSeconds = 0;
            ArticleImageManager.attendancesLoginExpirationSeconds = 0;
            attendances_loginExpirationSeconds_set = true;
            mes_loginExpirationSeconds_set = true;
        }
        // Remote disabled list; a user row or the local preference replaces it only while it is
        // null or empty.
        ArrayList<MainMenuItem> listFromSettingString = MainMenuItem.getListFromSettingString(sharedPreferences.getString("mesMainMenuDisabledChoices", (String) null));
        if (this.user != null) {
            final ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
            // Unlike onSessionChanged, every row of the user is fetched, and keys not handled in
            // the switch simply fall through.
            final String selection = "UserId = " + this.user.id;
            final String[] projection = {"SettingKey", "Value"};
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(IridayProvider.UriTarget.USER_SETTINGS.getUri(), projection, selection, (String[]) null, (String) null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        final String key = cursor.getString(cursor.getColumnIndex("SettingKey"));
                        final String value = cursor.getString(cursor.getColumnIndex("Value"));
                        switch (key.hashCode()) {

                            case -1208049510: {
                                if (key.equals("mes_mainMenuDisabledChoices") && (listFromSettingString == null || listFromSettingString.isEmpty())) {
                                    listFromSettingString = MainMenuItem.getListFromSettingString(value);
                                    break;
                                }
                                break;
                            }
                            case -1040817288: {
                                if (key.equals("manage_article_image")) {
                                    this.settings.manageArticleImage = Boolean.parseBoolean(value);
                                    articlestages_manage_article_image_set = true;
                                    break;
                                }
                                break;
                            }
                            case -874320103: {
                                if (key.equals("deferred_insert")) {
                                    this.settings.deferredInsert = Boolean.parseBoolean(value);
                                    deferred_insert_set = true;
                                    break;
                                }
                                break;
                            }
                            case 1822052349: {
                                // A null value is skipped before parsing; a negative number is
                                // stored as null but still counts as set, so the preference is not
                                // consulted. A parse failure leaves the flag false and the
                                // preference applies.
                                if (key.equals("orderedArticleStagesLimit") && value != null) {
                                    try {
                                        this.settings.orderedArticleStagesLimit = Integer.parseInt(value);
                                        if (this.settings.orderedArticleStagesLimit < 0) {
                                            this.settings.orderedArticleStagesLimit = null;
                                        }
                                        orderedArticleStagesLimitSet = true;
                                    } catch (NumberFormatException ex) {
                                        ErrorLogger.saveException(ex, true);
                                    }
                                    break;
                                }
                                break;
                            }
                            case 1160378780: {
                                if (!key.equals("attendances_loginExpirationSeconds")) {
                                    break;
                                }
                                // The remote disable wins. A negative parsed value leaves the flag
                                // false, so the local preference supplies the timeout.
                                if (attendances_loginExpirationSeconds_set) {
                                    break;
                                }
                                try {
                                    final int parsedValue = Integer.parseInt(value);
                                    if (parsedValue >= 0) {
                                        ArticleImageManager.attendancesLoginExpirationSeconds = parsedValue;
                                        attendances_loginExpirationSeconds_set = true;
                                        break;
                                    }
                                } catch (NumberFormatException ex) {
                                    ErrorLogger.saveException(ex, true);
                                    break;
                                }
                                break;
                            }
                            case -440875189: {
                                if (!key.equals("mes_loginExpirationSeconds")) {
                                    break;
                                }
                                // Same order of checks as the attendance timeout: remote disable
                                // first, then parse, with negatives leaving the flag false.
                                if (mes_loginExpirationSeconds_set) {
                                    break;
                                }
                                try {
                                    final int parsedValue = Integer.parseInt(value);
                                    if (parsedValue < 0) {
                                        break;
                                    }
                                    this.settings.loginExpirationSeconds = parsedValue;
                                    mes_loginExpirationSeconds_set = true;
                                    break;
                                } catch (NumberFormatException ex) {
                                    ErrorLogger.saveException(ex, true);
                                }
                                break;
                            }
                            case -852172769: {
                                if (key.equals("enableMachineUnavailabilityEnding")) {
                                    this.settings.enableMachineUnavailabilityEnding = Boolean.parseBoolean(value);
                                    enableMachineUnavailabilityEnding = true;
                                    break;
                                }
                                break;
                            }
                            case -1222635942: {
                                // Ignored in stages-only sessions, which get ARTICLE_STAGES in the
                                // fallback below.
                                if (key.equals("articlestages_navigation_mode") && !this.isArticleStagesOnly) {
                                    try {
                                        final int navigationModeId = Integer.parseInt(value);
                                        if (NavigationType.isPossibleId(navigationModeId)) {
                                            this.settings.articleStagesNavigation = NavigationType.getEnum(navigationModeId);
                                            articlestages_navigation_mode_set = true;
                                        }
                                    } catch (NumberFormatException ex) {
                                        ErrorLogger.saveException(ex, true);
                                    }
                                    break;
                                }
                                break;
                            }

                            case 1672747775: {
                                if (key.equals("userActivitiesPauseOnNewStart")) {
                                    this.settings.userActivitiesPauseOnNewStart = Boolean.parseBoolean(value);
                                    pauseOnNewStartSet = true;
                                    break;
                                }
                                break;
                            }
                            case -26876015: {
                                // For all four view-parameter keys an empty string counts as not
                                // set, so the local preference supplies the value.
                                if (key.equals("viewparams_articles") && !TextUtils.isEmpty(value)) {
                                    articlesViewParams = value;
                                    articlesViewParamsSet = true;
                                    break;
                                }
                                break;
                            }
                            case 125675058: {
                                if (key.equals("viewparams_productionorders") && !TextUtils.isEmpty(value)) {
                                    productionOrdersViewParams = value;
                                    productionOrdersViewParamsSet = true;
                                    break;
                                }
                                break;
                            }
                            case 412732055: {
                                if (key.equals("viewparams_customerorders") && !TextUtils.isEmpty(value)) {
                                    customerOrdersViewParams = value;
                                    customerOrdersViewParamsSet = true;
                                    break;
                                }
                                break;
                            }
                            case 1714518231: {
                                if (key.equals("viewparams_articlestages") && !TextUtils.isEmpty(value)) {
                                    articleStagesViewParams = value;
                                    articleStagesViewParamsSet = true;
                                    break;
                                }
                                break;
                            }
                            case 1861369012: {
                                // Any integer is accepted, including a negative one, which later
                                // turns the reopening limit into null; a parse failure keeps 60
                                // and lets the preference decide.
                                if (key.equals("as_reopening_limit")) {
                                    try {
                                        reopeningLimitMinutes = Integer.parseInt(value);
                                        as_reopening_limit_set = true;
                                    } catch (NumberFormatException ex) {
                                        ErrorLogger.saveException(ex, true);
                                    }
                                    break;
                                }
                                break;
                            }

                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        final SharedPreferences cameraPreferences = MyApplication.appContext.getSharedPreferences("cameraPrefs", 0);
        // When neither camera id is stored, both read as -1, image management is forced off and
        // marked set after the user rows, so it overrides a true user row and the true preference
        // default. Example: frontCameraId 0 with backCameraId -1 keeps the user's choice.
        if (cameraPreferences.getInt("frontCameraId", -1) != -1 || cameraPreferences.getInt("backCameraId", -1) != -1) {
        } else {
            this.settings.manageArticleImage = false;
            articlestages_manage_article_image_set = true;
        }
        final SharedPreferences settingPreferences = MyApplication.appContext.getSharedPreferences("settingPrefs", 0);
        // Same fallbacks as onSessionChanged: 30 seconds for attendances and 60 for the session
        // timeout.
        if (!attendances_loginExpirationSeconds_set) {
            ArticleImageManager.attendancesLoginExpirationSeconds = settingPreferences.getInt("attendancesLoginExpirationSeconds", 30);
        }
        if (!mes_loginExpirationSeconds_set) {
            this.settings.loginExpirationSeconds = settingPreferences.getInt("mesLoginExpirationSeconds", 60);
        }
        if (!deferred_insert_set) {
            this.settings.deferredInsert = settingPreferences.getBoolean("mesDeferredInsert", false);
        }
        if (!articlestages_navigation_mode_set) {
            // With no valid user row, stages-only sessions get ARTICLE_STAGES and others the
            // stored preference, or NavigationType.DEFAULT when absent.
            this.settings.articleStagesNavigation = this.isArticleStagesOnly ? NavigationType.ARTICLE_STAGES
                    : NavigationType.getEnum(settingPreferences.getInt("articleStagesNavigation", NavigationType.DEFAULT.getId()));
        }
        if (!customerOrdersViewParamsSet) {
            customerOrdersViewParams = settingPreferences.getString("viewParamsCustomerOrders", null);
        }
        if (!productionOrdersViewParamsSet) {
            productionOrdersViewParams = settingPreferences.getString("viewParamsProductionOrders", null);
        }
        if (!articlesViewParamsSet) {
            articlesViewParams = settingPreferences.getString("viewParamsArticles", null);
        }
        if (!articleStagesViewParamsSet) {
            articleStagesViewParams = settingPreferences.getString("viewParamsArticleStages", null);
        }
        if (!articlestages_manage_article_image_set) {
            // Defaults to true, so a device with a stored camera id manages images unless a row or
            // preference says otherwise.
            this.settings.manageArticleImage = settingPreferences.getBoolean("mesManageArticleImage", true);
        }
        if (!as_reopening_limit_set) {
            reopeningLimitMinutes = settingPreferences.getInt("mesArticleStageReopeningTimeLimitMinutes", 60);
        }
        if (!pauseOnNewStartSet) {
            this.settings.userActivitiesPauseOnNewStart = settingPreferences.getBoolean("MesUserActivitiesPauseOnNewStart", false);
        }
        if (!orderedArticleStagesLimitSet) {
            // The default -1 becomes null through the same negative check applied to user rows.
            this.settings.orderedArticleStagesLimit = settingPreferences.getInt("mesOrderedArticleStagesLimit", -1);
            if (this.settings.orderedArticleStagesLimit < 0) {
                this.settings.orderedArticleStagesLimit = null;
            }
        }

        if (!enableMachineUnavailabilityEnding) {
            this.settings.enableMachineUnavailabilityEnding = settingPreferences.getBoolean("mesEnableMachineUnavailabilityEnding", false);
        }

        if (listFromSettingString == null || listFromSettingString.isEmpty()) {
            // Third source for the disabled list, used only when remote and user data gave nothing
            // non-empty.
            listFromSettingString = MainMenuItem.getListFromSettingString(settingPreferences.getString("mesMainMenuDisabledChoices", (String) null));
        }
        this.settings.viewParams.put(EntityType.ORDERS, customerOrdersViewParams);
        this.settings.viewParams.put(EntityType.PRODUCTION_ORDERS, productionOrdersViewParams);
        this.settings.viewParams.put(EntityType.ARTICLES, articlesViewParams);
        if (this.isArticleStagesOnly) {
            // one flag per column: forced value, else the stored flag, else the column default
            StringBuilder builder = new StringBuilder();
            // The result has one character per constant in values() order, while each stored
            // character is read at getPos(); a position beyond the stored string falls back to the
            // default. Example: stored "10" and a parameter with pos 1 and no forced value gives
            // '0', not visible; a parameter with pos 5 uses its default, or false.
            for (ArticleStageViewParam viewParam : ArticleStageViewParam.values()) {
                boolean visible;
                if (viewParam.getGiesseForcedValue() != null) {
                    visible = viewParam.getGiesseForcedValue();
                } else if (articleStagesViewParams != null && viewParam.getPos() < articleStagesViewParams.length()) {
                    // Any character other than '0' counts as visible.
                    visible = articleStagesViewParams.charAt(viewParam.getPos()) != '0';
                } else if (viewParam.getGiesseDefaultValue() != null) {
                    visible = viewParam.getGiesseDefaultValue();
                } else {
                    visible = false;
                }
                builder.append(visible ? "1" : "0");
            }
            articleStagesViewParams = builder.toString();
        }
        this.settings.viewParams.put(EntityType.ARTICLE_STAGES, articleStagesViewParams);
        UserSettings currentSettings;
        // Minutes become milliseconds, the default 60 giving 3,600,000 ms, and the L suffix keeps
        // the product in long so large minute counts do not overflow int. A negative limit is
        // stored as null.
        if (reopeningLimitMinutes >= 0) {
            currentSettings = this.settings;
            currentSettings.articleStageReopeningTimeLimitMillis = reopeningLimitMinutes * 60000L;
        } else {
            this.settings.articleStageReopeningTimeLimitMillis = null;
        }

        final UserSettings userSettings = this.settings;
        // The same settingPrefs file again; the values from here on have no per-user override.
        final SharedPreferences mesPreferences = MyApplication.appContext.getSharedPreferences("settingPrefs", 0);
        userSettings.rejectedQuantities = mesPreferences.getBoolean("mesRejectedQuantities", false);
        userSettings.enableLocalProcessedCounter = mesPreferences.getBoolean("mesEnableLocalProcessedCounter", false);
        userSettings.articleStageQuantityOnCompletion = mesPreferences.getBoolean("mesArticleStageQuantityOnCompletion", true);
        userSettings.articleStageSequencingMode = mesPreferences.getInt("merArticleStageSequencingMode", 0);
        // The default 10080 minutes gives 10080 * 60000 = 604,800,000 ms; a negative value means
        // null.
        final int hidingTimeMinutes = mesPreferences.getInt("mesHidingTime", 10080);
        if (hidingTimeMinutes >= 0) {
            userSettings.hidingTimeMillis = hidingTimeMinutes * 60000L;
        } else {
            userSettings.hidingTimeMillis = null;
        }
        userSettings.showGroupedArticleStages = mesPreferences.getBoolean("mesShowGroupedArticleStages", false);
        userSettings.unsupervisedOwnership = mesPreferences.getBoolean("mesUnsupervisedOwnership", false);
        userSettings.articleStageQuantityOnPause = mesPreferences.getBoolean("mesArticleStageQuantityOnPause", false);
        userSettings.machineStationQuantityUnitaryIncrement = mesPreferences.getBoolean("MesMachineStationQuantityUnitaryIncrement", true);
        userSettings.enableArticleStageUserPriorities = mesPreferences.getBoolean("MesEnableArticleStageUserPriorities", false);
        userSettings.enableArticleStageMachinePriorities = mesPreferences.getBoolean("MesEnableArticleStageMachinePriorities", true);
        userSettings.enableProductionOrderOrdering = mesPreferences.getBoolean("MesEnableProductionOrderOrdering", false);
        userSettings.enableDoneArticleStageActions = mesPreferences.getBoolean("mesEnableDoneArticleStageActions", false);
        userSettings.showProducedQuantityAlways = mesPreferences.getBoolean("mesShowProducedQuantityAlways", false);
        userSettings.enableLotManagement = mesPreferences.getBoolean("mesEnableLotManagement ", false);
        userSettings.enableBomUpdate = mesPreferences.getBoolean("mesEnableBomUpdate", false);
        // True when BOM update is on, or else when the picking-list preference is on; the second
        // read is skipped when the first is true.
        userSettings.enableBomUpdateOrPickingList = userSettings.enableBomUpdate
                || mesPreferences.getBoolean("mesEnablePickingList", false);
        userSettings.manageArticleStageRequiredQuantities = mesPreferences.getBoolean("mesManageArticleStageRequiredQuantities", false);
        final int guidelinesOnActivityStart = mesPreferences.getInt("mesGuidelinesOnActivityStart", 0);
        // The stored integer is used as an enum ordinal; a negative value or one past the last
        // constant leaves the value UserSettings started with. The same rule holds for the other
        // ordinal reads without an else branch.
        if (guidelinesOnActivityStart >= 0 && guidelinesOnActivityStart < GuidelinesOnActivityStartMode.values().length) {
            userSettings.guidelinesOnActivityStart = GuidelinesOnActivityStartMode.values()[guidelinesOnActivityStart];
        }
        final int qualityControlsOnActivityStart = mesPreferences.getInt("mesQualityControlsOnActivityStart", 0);
        if (qualityControlsOnActivityStart >= 0 && qualityControlsOnActivityStart < ActivityStartQualityControlMode.values().length) {
            userSettings.qualityControlsOnActivityStart = ActivityStartQualityControlMode.values()[qualityControlsOnActivityStart];
        }
        final int qualityControlsOnCompletion = mesPreferences.getInt("mesQualityControlsOnArticleStageCompletion",
                MesSettingDefaults.completionQualityControlOrdinal);
        if (qualityControlsOnCompletion >= 0 && qualityControlsOnCompletion < CompletionQualityControlMode.values().length) {
            userSettings.qualityControlsOnArticleStageCompletion = CompletionQualityControlMode.values()[qualityControlsOnCompletion];
        }
        final int deferredEditableDays = mesPreferences.getInt("mesDeferredEditableDays", -1);
        // The -1 default means null; 0 and up are stored as they are.
        if (deferredEditableDays >= 0) {
            userSettings.deferredEditableDays = deferredEditableDays;
        } else {
            userSettings.deferredEditableDays = null;
        }
        userSettings.enableActualActivityCustomId = mesPreferences.getBoolean("mesEnableActualActivityCustomId", false);
        userSettings.enableTickets = mesPreferences.getBoolean("mesEnableTickets", false);
        // Ticket creation from an article stage requires tickets to be on; with tickets off the
        // second preference is not read.
        userSettings.enableTicketFromArticleStage = userSettings.enableTickets
                && mesPreferences.getBoolean("mesEnableTicketFromArticleStage", true);
        userSettings.lotMovementAutomatic = mesPreferences.getBoolean("MesIsLotMovementAutomaticEnabled", false);
        final String viewParamsDeferred = mesPreferences.getString("mesViewParamsDeferred", null);
        // A missing or empty string yields a new default object without a parse attempt.
        if (StringUtils.isNullOrEmpty(viewParamsDeferred)) {
            userSettings.viewParamsDeferred = new Settings.ViewParamsDeferred();
        } else {
            try {
                userSettings.viewParamsDeferred = (Settings.ViewParamsDeferred) new ev()
                        .b(viewParamsDeferred, TypeToken.get(Settings.ViewParamsDeferred.class));
            } catch (Exception e) {
                ErrorLogger.saveException(e, true);
                SharedPreferences.Editor editor = mesPreferences.edit();
                editor.remove("mesViewParamsDeferred");
                editor.commit();
                userSettings.viewParamsDeferred = new Settings.ViewParamsDeferred();
            }
        }
        userSettings.enableStoreManagement = mesPreferences.getBoolean("mesEnableStoreManagement ", false);
        userSettings.plannedStartFilterToleranceDays = mesPreferences.getInt("mesPlannedStartFilterToleranceDays", 0);
        userSettings.hideNotPlannedProductionOrders = mesPreferences.getBoolean("mesHideNotPlannedProductionOrders", false);
        final int groupQuantityCoverage = mesPreferences.getInt("mesArticleStageGroupQuantityCoverage", -1);
        // Unlike the earlier ordinal reads, an absent or out-of-range value falls back explicitly
        // to MesSettingDefaults; the -1 default always takes this path. The print settings below
        // follow the same rule.
        if (groupQuantityCoverage >= 0 && groupQuantityCoverage < GroupQuantityCoverage.values().length) {
            userSettings.articleStageGroupQuantityCoverage = GroupQuantityCoverage.values()[groupQuantityCoverage];
        } else {
            userSettings.articleStageGroupQuantityCoverage = MesSettingDefaults.groupQuantityCoverage;
        }
        final int printArticleStages = mesPreferences.getInt("mesPrintArticleStagesEnabled", -1);
        if (printArticleStages >= 0 && printArticleStages < ArticleStagePrintMode.values().length) {
            userSettings.printArticleStages = ArticleStagePrintMode.values()[printArticleStages];
        } else {
            userSettings.printArticleStages = MesSettingDefaults.articleStagePrintMode;
        }
        final int rootLabelPrint = mesPreferences.getInt("mesLabelPrintForRootOnCompletion", -1);
        if (rootLabelPrint >= 0 && rootLabelPrint < LabelPrintMode.values().length) {
            userSettings.labelPrintForRootOnCompletion = LabelPrintMode.values()[rootLabelPrint];
        } else {
            userSettings.labelPrintForRootOnCompletion = MesSettingDefaults.labelPrintMode;
        }
        final int componentLabelPrint = mesPreferences.getInt("MesLabelPrintForComponentOnCompletion", -1);
        if (componentLabelPrint >= 0 && componentLabelPrint < LabelPrintMode.values().length) {
            userSettings.labelPrintForComponentOnCompletion = LabelPrintMode.values()[componentLabelPrint];
        } else {
            userSettings.labelPrintForComponentOnCompletion = MesSettingDefaults.labelPrintMode;
        }
        userSettings.storeLoadDefaultStorePresel = mesPreferences.getBoolean("mesStoreLoadDefaultStorePresel", false);
        userSettings.storeUnloadDefaultStorePresel = mesPreferences.getBoolean("mesStoreUnloadDefaultStorePresel", false);
        final int quantityNotReachedCheck = mesPreferences.getInt("mesAsQuantityNotReachedCheck", 0);
        if (quantityNotReachedCheck >= 0 && quantityNotReachedCheck < QuantityNotReachedCheck.values().length) {
            userSettings.asQuantityNotReachedCheck = QuantityNotReachedCheck.values()[quantityNotReachedCheck];
        }
        final int quantityExceededCheck = mesPreferences.getInt("mesAsQuantityExceededCheck", 0);
        if (quantityExceededCheck >= 0 && quantityExceededCheck < QuantityExceededCheck.values().length) {
            userSettings.asQuantityExceededCheck = QuantityExceededCheck.values()[quantityExceededCheck];
        }
        userSettings.enableArticleStageGenericSignature = mesPreferences.getBoolean("mesEnableArticleStageGenericSignature", false);
        userSettings.enableActivityTeamManagement = mesPreferences.getBoolean("mesEnableActivityTeamManagement", false);

        // With resetNavigation false the existing entry survives a rebuild, unless it was never
        // set.
        if (this.navigationEntry == null || resetNavigation) {
            this.navigationEntry = this.settings.articleStagesNavigation;
        }
        if (this.user != null) {
            // Built after manageArticleImage is final, including the camera override.
            this.articleImageManager = new ArticleImageManager(this.user.id, this.settings.manageArticleImage);
        } else {
            this.articleImageManager = new ArticleImageManager();
        }
        // Null when no disabled list was found; unlike onSessionChanged, the navigation entries
        // are not added to this set.
        HashSet<MainMenuItem> set = null;
        if (listFromSettingString != null) {
            set = new HashSet<MainMenuItem>(listFromSettingString);
        }
        // Recomputes the machine and maintenance checks with the same queries as onSessionChanged,
        // after loadExpertiseArea has set the area; the pinned and other menu lists are not filled
        // here.
        this.settings.allowedMenuChoices = MainMenuItem.getAllowedChoicesList(set, this.settings.deferredInsert, DbUtils.rawQueryExists(this.resolver, "SELECT 1 FROM vMachinesWrap LIMIT 1"), this.settings.enableStoreManagement, DbUtils.rawQueryBooleanFlag(this.resolver, " SELECT CASE WHEN (EXISTS (" + FontCallback.buildSubquery(this.settings.expertiseArea.getQueryValue()) + ") OR EXISTS (SELECT * FROM tMaintenanceForSerialNumbers )) THEN 1 ELSE 0 END AS Any"), this.settings.enableTickets);
    }

    /**
     * Replaces user.roleIds with a fresh set read from USER_ROLES; without a user nothing happens,
     * a null cursor leaves the set empty, and repeated role rows collapse into one id.
     */
    public final void loadUserRoles() {
        if (this.user != null) {
            this.user.roleIds = new HashSet<Integer>();
            final String[] projection = {"RoleId"};
            final String selection = "UserId = " + this.user.id;
            Cursor cursor = null;
            try {
                cursor = this.resolver.query(IridayProvider.UriTarget.USER_ROLES.getUri(), projection, selection, (String[]) null, (String) null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        this.user.roleIds.add(cursor.getInt(cursor.getColumnIndex("RoleId")));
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
     * A null userId leaves user unset. Stages-only sessions always start on ARTICLE_STAGES
     * whatever entry is given, and a null expiration becomes 60 seconds in the initial settings.
     */
    public UserSession(final Integer userId, final MesMode mesMode, NavigationType navigationEntry, final Integer loginExpirationSeconds) {
        super();
        if (userId != null) {
            this.user = new UserInfo(userId);
        }
        this.mesMode = mesMode;
        if (this.isArticleStagesOnly) {
            this.navigationEntry = NavigationType.ARTICLE_STAGES;
        } else {
            this.navigationEntry = navigationEntry;
        }
        this.settings = new UserSettings(this.mesMode, (loginExpirationSeconds == null) ? 60 : loginExpirationSeconds);
    }

    /**
     * Leaves the fields declared here at their Java defaults, so settings stays null until
     * copyFrom or a rebuild assigns it.
     */
    public UserSession() {}

    /**
     * Builds a session in a fixed order: constructor with null mode and entry and a 0 timeout,
     * loadUser, roles only when a user was loaded, then applySettings(true). The settings the
     * constructor created, including the 0 timeout, are replaced by applySettings, and the null
     * entry is reset to the resolved navigation type.
     */
    public static UserSession openForUser(final int userId) {
        final UserSession session = new UserSession(userId, (MesMode) null, (NavigationType) null, 0);
        session.loadUser(userId);
        if (session.user != null) {
            session.loadUserRoles();
        }
        session.applySettings(true);
        return session;
    }

}
