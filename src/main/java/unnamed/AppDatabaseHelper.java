/*
 * Builds and maintains the app's local SQLite schema on top of the platform's SQLiteOpenHelper.
 * The constructor fixes the file name and schema version. The platform then calls onConfigure,
 * then onCreate or onUpgrade, then onOpen. createTables issues the CREATE TABLE, CREATE VIEW,
 * trigger and index statements in a fixed order, using createIndex and createCompositeIndex for
 * the indexes. A version change goes through onUpgrade, which drops the listed tables and views
 * via dropAllTables, rebuilds them with createTables, and then clears stored files, preference
 * files and sync state, so local data is discarded rather than migrated. Foreign-key enforcement
 * is switched off during configuration and back on for writable connections once they are open.
 */
package unnamed;

import it.mimedex.iriday.MainSync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.mimedex.iriday.DbSchema;
import it.mimedex.iriday.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The static methods take the SQLiteDatabase as a parameter and keep no state of their own, so
 * createTables, dropAllTables and setForeignKeysEnabled act on whatever connection the caller
 * passes, with or without an instance of this helper. The instance methods are the platform
 * callbacks, and they route schema work through those static methods.
 */
public final class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper, which resolves it inside the app's private database
     * directory. Changing it leaves the old file in place, and the next open starts from an empty
     * database where onCreate runs.
     */
    private static final String DATABASE_NAME = "db.sqlite";
    /**
     * Schema version the platform compares with the one stored in the file on each open. A lower
     * stored version triggers onUpgrade, which wipes and rebuilds everything, so raising this
     * number is how a schema change reaches installed apps. A stored version higher than this one
     * goes to SQLiteOpenHelper's default onDowngrade, which is not overridden here and throws.
     */
    private static final int DATABASE_VERSION = 78;

    static {
        // Runs once, when the class is first loaded, passing the tag text to DebugLog.makeLogTag;
        // the returned value is not stored in any field.
        DebugLog.makeLogTag("DbOpenHelper");
    }

    /**
     * Passes a null cursor factory, so queries return the platform's default cursor type. Opening
     * is lazy: the file is created or upgraded only on the first getReadableDatabase or
     * getWritableDatabase call, and only then do the callbacks below run.
     */
    public AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds and runs a single-column CREATE INDEX named IX_ followed by the table and the given
     * name. The field and the name are separate arguments, so the name can differ from the column.
     * For example, createIndex(db, "tOrders", "ContactId", "ContactId") runs CREATE INDEX
     * IX_tOrders_ContactId ON tOrders (ContactId). There is no IF NOT EXISTS, so an index name
     * that already exists makes execSQL throw. The arguments are pasted in unquoted, so they must
     * be plain identifiers.
     */
    public static void createIndex(SQLiteDatabase db, String tableName, String field, String indexName) {
        // %1$s is used twice, once in the index name and once after ON. %2$s is the column list
        // and %3$s is the name suffix, which is why the arguments follow the order table, field,
        // index name.
        db.execSQL(String.format("CREATE INDEX IX_%1$s_%3$s ON %1$s (%2$s)", tableName, field, indexName));
    }

    /**
     * Creates one index over several columns, deriving both the column list and the name from the
     * array in its order. For example, {"ArticleId", "LotId"} on tStoreMovements gives CREATE
     * INDEX IX_tStoreMovements_ArticleId_LotId ON tStoreMovements (ArticleId,LotId). Column order
     * decides which lookups SQLite can serve from the index. Two calls with the same columns in
     * the same order produce the same name, so the second one throws. An empty array yields an
     * empty column list, which SQLite rejects as a syntax error.
     */
    public static void createCompositeIndex(SQLiteDatabase db, String tableName, String[] fields) {
        // isFirst suppresses the separator before the first element, so the comma and the
        // underscore appear only between elements and never at the start or end of either string.
        boolean isFirst = true;
        StringBuilder flds = new StringBuilder();
        StringBuilder indexName = new StringBuilder();
        // Both builders grow in step: each column adds one entry to the list and one part to the
        // name, joined with ',' and '_' respectively. A single-element array therefore produces
        // the same statement createIndex would, with that column also used as the name.
        for (String s : fields) {
            if (isFirst) {
                isFirst = false;
            } else {
                flds.append(",");
                indexName.append("_");
            }
            flds.append(s);
            indexName.append(s);
        }
        // Uses the same template as createIndex, with the comma-joined columns as %2$s and the
        // underscore-joined names as %3$s. String.format's %s turns the StringBuilder arguments
        // into text.
        db.execSQL(String.format("CREATE INDEX IX_%1$s_%3$s ON %1$s (%2$s)", tableName, flds, indexName));
    }

    /**
     * Issues the full schema on the given connection: tables first, then views over them, then
     * indexes. Tables and views use IF NOT EXISTS and tolerate a second run, but the default-user
     * INSERT and the index statements do not. The method therefore expects a database where user 0
     * and those indexes are absent, as after onCreate or dropAllTables. A failing statement throws
     * out of the method, and earlier statements stay applied unless the caller's transaction rolls
     * them back.
     */
    public static void createTables(SQLiteDatabase db) {
        // tDeleted is keyed by (TableName, SyncKey) with ON CONFLICT REPLACE, so recording the
        // same key twice leaves one row holding the latest values instead of failing. tErrors
        // stores exception details with DbVersion and TimeStamp. tImages enforces a UNIQUE
        // SyncKey, defaults StateId to 2 and defaults the counters to 0. tUsers points PhotoId at
        // tImages with ON DELETE SET NULL, so when foreign keys are enforced, deleting an image
        // keeps the user and clears the link.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tDeleted(" +
                        "TableName text NOT NULL," +
                        "SyncKey text NOT NULL," +
                        "UserId integer NOT NULL," +
                        "DbVersion integer NOT NULL," +
                        "TimeStamp integer NOT NULL," +
                        "PRIMARY KEY(TableName,SyncKey) ON CONFLICT REPLACE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tErrors(" +
                        "_id integer primary key," +
                        "isException integer NOT NULL," +
                        "isCaught integer," +
                        "Type text," +
                        "Message text," +
                        "ThrowingClass text," +
                        "ThrowingMethod text," +
                        "ThrowingLine integer," +
                        "StackTrace text," +
                        "DbVersion integer NOT NULL," +
                        "TimeStamp integer NOT NULL)",
                "CREATE TABLE IF NOT EXISTS tImages(" +
                        "_id integer primary key," +
                        "Code text NOT NULL," +
                        "TypeId integer NOT NULL," +
                        "MimeType text," +
                        "StateId integer NOT NULL DEFAULT 2," +
                        "ServerDocumentId integer," +
                        "SyncKey text NOT NULL UNIQUE," +
                        "Path text," +
                        "FullSizeImagePath text," +
                        "Kilobyte integer," +
                        "TransferAttempt integer NOT NULL DEFAULT 0," +
                        "ImageTimestamp integer NOT NULL," +
                        "UploadToModel integer NOT NULL DEFAULT 0," +
                        "UpdateUserId integer," +
                        "DbVersion integer NOT NULL" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tUsers(" +
                        "_id INTEGER PRIMARY KEY," +
                        "FirstName TEXT NOT NULL," +
                        "LastName TEXT NOT NULL," +
                        "Badge TEXT," +
                        "BadgeHw TEXT," +
                        "PhotoId INTEGER," +
                        "IsDisabled INTEGER NOT NULL," +
                        "FOREIGN KEY(PhotoId) REFERENCES tImages(_id) ON DELETE SET NULL" +
                        ")");

        // Per-user settings and attendances are removed together with their user through ON DELETE
        // CASCADE. tDocuments has SyncKey as its primary key and links to another row either by
        // numeric id (ReferenceTableRowId) or by sync key (ReferenceTableRowSyncKey), each
        // qualified by TableName. The composite indexes created further down cover both forms.
        // tAttendanceGeoLocations keeps RefUserId and RefTimestamp as plain columns with no
        // foreign key, so deleting a user leaves its rows in place.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tUserSettings(" +
                        "_id INTEGER PRIMARY KEY," +
                        "UserId INTEGER NOT NULL," +
                        "SettingKey TEXT NOT NULL," +
                        "Value TEXT NOT NULL," +
                        "FOREIGN KEY(UserId) REFERENCES tUsers(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tDocuments(" +
                        "SyncKey TEXT PRIMARY KEY NOT NULL," +
                        "ServerDocumentId integer," +
                        "DocumentTypologyId integer NOT NULL," +
                        "TableName text NOT NULL," +
                        "ReferenceTableRowId integer," +
                        "ReferenceTableRowSyncKey text," +
                        "FileTitle text NOT NULL," +
                        "FileExtension text," +
                        "FileMime text," +
                        "CreatedUserId integer," +
                        "StateId integer NOT NULL DEFAULT 2," +
                        "Path text," +
                        "Kilobyte integer," +
                        "TransferAttempt integer NOT NULL DEFAULT 0," +
                        "DocumentTimestamp integer NOT NULL," +
                        "UploadToModel integer NOT NULL DEFAULT 0," +
                        "IsLink integer NOT NULL DEFAULT 0," +
                        "UrlLink text," +
                        "DbVersion integer NOT NULL" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tAttendanceGeoLocations(" +
                        "_id integer primary key," +
                        "TypeId integer NOT NULL," +
                        "RefUserId integer NOT NULL," +
                        "RefTimestamp integer NOT NULL," +
                        "Latitude REAL," +
                        "Longitude REAL," +
                        "HorizontalAccuracy REAL," +
                        "Altitude REAL," +
                        "VerticalAccuracy REAL," +
                        "Bearing REAL," +
                        "BearingAccuracy REAL," +
                        "Speed REAL," +
                        "SpeedAccuracy REAL," +
                        "Timestamp integer," +
                        "Notes text," +
                        "DbVersion integer NOT NULL" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tAttendances(" +
                        "_id integer primary key," +
                        "UserId integer NOT NULL," +
                        "ServerAttendanceId integer," +
                        "EntryTimestamp integer NOT NULL," +
                        "ExitTimestamp integer," +
                        "DbVersion integer NOT NULL," +
                        "FOREIGN KEY(UserId) REFERENCES tUsers(_id) ON DELETE CASCADE" +
                        ")");

        // Notification targets are keyed by (NotificationId, UserId), so a user appears once per
        // notification. The view adds the server's unread count to a local correction: every
        // target row where IsRead differs from SyncedIsRead contributes SyncedIsRead - IsRead.
        // Example: the server reports 5 unread and the user reads two notifications locally
        // (IsRead 1, SyncedIsRead 0), giving 5 - 1 - 1 = 3. Once SyncedIsRead matches IsRead,
        // those rows drop out of the sum. Thanks to UNION ALL, a user with only local rows still
        // gets a total.
        StringUtils2.execStatements(db,
                DbSchema.notificationsTableSql,
                "CREATE TABLE IF NOT EXISTS tNotificationTargetUsers(" +
                        "NotificationId integer NOT NULL," +
                        "UserId integer NOT NULL," +
                        "IsSignaled integer NOT NULL DEFAULT 0," +
                        "IsRead integer NOT NULL DEFAULT 0," +
                        "SyncedIsRead integer NOT NULL DEFAULT 0," +
                        "IsServerLastNotification integer NOT NULL DEFAULT 0," +
                        "ReadTimestamp integer," +
                        "ReadDbVersion integer NOT NULL," +
                        "ReadSyncState integer NOT NULL," +
                        "PRIMARY KEY(NotificationId,UserId)," +
                        "FOREIGN KEY(NotificationId) REFERENCES tNotifications(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(UserId) REFERENCES tUsers(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tNotificationUserServerData(" +
                        "UserId integer primary key," +
                        "Unreads integer NOT NULL," +
                        "DbVersion integer NOT NULL," +
                        "FOREIGN KEY(UserId) REFERENCES tUsers(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE VIEW IF NOT EXISTS vNotificationUserServerData AS " +
                        " SELECT UserId, SUM(Unreads) AS Unreads FROM (" +
                        "SELECT UserId, Unreads FROM tNotificationUserServerData " +
                        "UNION ALL " +
                        "SELECT UserId AS UserId, SyncedIsRead - IsRead AS Unreads " +
                        "FROM tNotificationTargetUsers " +
                        "WHERE IsRead <> SyncedIsRead" +
                        ")" +
                        " GROUP BY UserId");

        // Filter view over tUsers that keeps only rows with IsDisabled = 0. vUserMachinePairings
        // cross-joins it with vMachinesWrap, so disabled users get no pairing rows.
        db.execSQL(  "CREATE VIEW IF NOT EXISTS vUsersWrap AS " +
                " SELECT * FROM tUsers" +
                " WHERE IsDisabled = 0");


        // The tDocuments indexes follow its two link styles: lookups by TableName plus row id, and
        // lookups by TableName plus row sync key.
        createIndex(db, "tDocuments", "SyncKey", "SyncKey");
        createCompositeIndex(db, "tDocuments", new String[]{"TableName", "ReferenceTableRowId"});
        createCompositeIndex(db, "tDocuments", new String[]{"TableName", "ReferenceTableRowSyncKey"});

        //create default user
        db.execSQL("INSERT INTO tUsers (_id, FirstName, LastName, IsDisabled) values (0,'--','--',1)");

        // The INSERT just above adds a placeholder user with _id 0 and IsDisabled 1. References to
        // user 0 therefore satisfy the tUsers foreign keys, while vUsersWrap hides that row.
        // Running createTables on a database that already contains user 0 fails on the primary
        // key. Like stores, maintenance types, quizzes and tickets, tExpertiseAreas gets its
        // per-locale table from DbSchema.createDescriptionsTable, called with the new table's name
        // and the parent table's name.
        db.execSQL("CREATE TABLE IF NOT EXISTS tExpertiseAreas(" +
                "_id INTEGER PRIMARY KEY," +
                "Code TEXT NOT NULL" +
                ")");
        db.execSQL(DbSchema.createDescriptionsTable("tExpertiseAreaDescriptions", "tExpertiseAreas"));
        // tUserExpertiseAreas replaces on a repeated (UserId, ExpertiseAreaId) pair, so resending
        // an assignment updates IsMain instead of failing. localUserExpertiseAreaSelected is keyed
        // on UserId alone with REPLACE, so it holds at most one selected area per user. Its local
        // prefix keeps it out of dropAllTables, and because it is created with IF NOT EXISTS its
        // rows survive an upgrade. tUserRoles holds one row per (UserId, RoleId) and fails on a
        // duplicate. tUnits flags IsInteger and IsProcessingDefaultUnit per unit.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tUserExpertiseAreas(" +
                        "UserId integer NOT NULL," +
                        "ExpertiseAreaId integer NOT NULL," +
                        "IsMain integer NOT NULL," +
                        "PRIMARY KEY(UserId,ExpertiseAreaId) ON CONFLICT REPLACE," +
                        "FOREIGN KEY(UserId) REFERENCES tUsers(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(ExpertiseAreaId) REFERENCES tExpertiseAreas(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS localUserExpertiseAreaSelected(" +
                        "UserId integer NOT NULL," +
                        "ExpertiseAreaId integer NOT NULL," +
                        "PRIMARY KEY(UserId) ON CONFLICT REPLACE," +
                        "FOREIGN KEY(UserId) REFERENCES tUsers(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(ExpertiseAreaId) REFERENCES tExpertiseAreas(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tUserRoles(" +
                        "UserId integer NOT NULL," +
                        "RoleId integer NOT NULL," +
                        "PRIMARY KEY (UserId,RoleId)," +
                        "FOREIGN KEY(UserId) REFERENCES tUsers(_id) ON DELETE CASCADE" +
                        ")",

                        "CREATE TABLE IF NOT EXISTS tUnits(" +
                        "_id integer primary key," +
                                "Code text NOT NULL," +
                        "IsInteger integer NOT NULL," +
                        "IsProcessingDefaultUnit integer NOT NULL)");
        // Per-locale text for units, one row per (_id, Locale). Besides the description, each row
        // carries translated codes, each with a company variant. All rows for a unit are removed
        // together with it through the cascade.
        db.execSQL("CREATE TABLE IF NOT EXISTS tUnitDescriptions(" +
                "_id integer NOT NULL," +
                "Locale text NOT NULL," +
                "Description text," +
                "DescriptionForCompany text," +
                "TranslatedCode text," +
                "TranslatedCodeForCompany text," +
                "PRIMARY KEY (_id,Locale)," +
                "FOREIGN KEY (_id) REFERENCES tUnits(_id) ON DELETE CASCADE" +
                ")");

        // Plain lookup table. tMaintenanceForMachines and tMaintenanceForSerialNumbers reference
        // it through PeriodId without an ON DELETE action, so while foreign keys are enforced, a
        // period still in use cannot be deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS tPeriods(" +
                "_id integer primary key," +
                "Code text NOT NULL" +
                ")");

        // Each store keeps its place in the hierarchy twice over: as ParentId, and as its own
        // HierarchyString alongside its parent's, with Level and HasDescendants stored as columns.
        // No view in this schema recomputes HasDescendants.
        db.execSQL("CREATE TABLE IF NOT EXISTS tStores(" +
                "_id integer primary key," +
                "Code text NOT NULL," +
                "HierarchyString text NOT NULL," +
                "Level integer NOT NULL," +
                "ParentHierarchyString text," +
                "ParentId integer," +
                "Path text," +
                "PathPrefixFormatted text," +
                "HasDescendants integer," +
                "IsLotMovementAutomatic integer non null default 0" +
                ")");
        db.execSQL(DbSchema.createDescriptionsTable("tStoreDescriptions", "tStores"));

        // Lots belong to an article and cascade with it. ProcessingUnitId references tUnits
        // without an ON DELETE action, so a unit used by a lot cannot be deleted while enforcement
        // is on. tArticles is referenced here before it is created. SQLite checks foreign keys
        // when rows change, not when tables are created, so the creation order of tables does not
        // matter for these references.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS tLots(" +
                        "_id integer primary key," +
                        "ArticleId integer NOT NULL," +
                        "Code text NOT NULL," +
                        "Timestamp integer NOT NULL," +
                        "UpdateTimestamp integer NOT NULL," +
                        "ExpirationTimestamp integer," +
                        "IsObsolete integer NOT NULL DEFAULT 0," +
                        "RegistrationTimestamp integer," +
                        "ProcessingUnitId INTEGER," +
                        "FOREIGN KEY (ArticleId) REFERENCES tArticles(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY (ProcessingUnitId) REFERENCES tUnits(_id)" +
                        ")");

        // Stock snapshot per (ArticleId, LotId, StoreId), stored with the DbVersion it carries.
        // vStoreStocks compares that DbVersion with pending movements to decide which movements to
        // add on top. LotId may be NULL; the view matches NULL lots by mapping both sides to -1.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS tStoreStocks(" +
                        "_id integer primary key," +
                        "ArticleId integer NOT NULL," +
                        "LotId integer," +
                        "StoreId integer NOT NULL," +
                        "Quantity integer NOT NULL," +
                        "DbVersion integer NOT NULL," +
                        "FOREIGN KEY (ArticleId) REFERENCES tArticles(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY (LotId) REFERENCES tLots(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY (StoreId) REFERENCES tStores(_id) ON DELETE CASCADE" +
                        ")");

        // tStopCausals carries IsHidden and IsNoteRequired flags, with per-locale text in
        // tStopCausalDescriptions. Machines reference their type with ON DELETE CASCADE, so with
        // enforcement on, deleting a machine type removes its machines and, through their own
        // cascades, the rows tied to them. A machine's ExpertiseAreaId is set to NULL when the
        // area is deleted. Its ProcessingUnitId reference has no action, which blocks deleting a
        // unit still in use.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tStopCausals(" +
                        "_id integer primary key," +
                        "Code text NOT NULL," +
                        "IsHidden integer NOT NULL," +
                        "IsNoteRequired integer NOT NULL" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tStopCausalDescriptions(" +
                        "_id integer NOT NULL," +
                        "Locale text NOT NULL," +
                        "Causal text NOT NULL," +
                        "PRIMARY KEY (_id,Locale)," +
                        "FOREIGN KEY (_id) REFERENCES tStopCausals(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tMachineTypes(" +
                        "_id integer primary key," +
                        "SupervisorTaskFactor integer NOT NULL," +
                        "IsAutomatic integer NOT NULL," +
                        "IsExclusive integer NOT NULL" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tMachines(" +
                        "_id INTEGER PRIMARY KEY," +
                        "Code TEXT NOT NULL," +
                        "MachineTypeId INTEGER NOT NULL," +
                        "IsDisabled INTEGER NOT NULL DEFAULT 0," +
                        "IsIntegrated INTEGER NOT NULL DEFAULT 0," +
                        "IsSendProgramsEnabled INTEGER NOT NULL DEFAULT 0," +
                        "RegistrationTimestamp INTEGER," +
                        "ProcessingUnitId INTEGER," +
                        "ExpertiseAreaId INTEGER," +
                        "FOREIGN KEY(MachineTypeId) REFERENCES tMachineTypes(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY (ProcessingUnitId) REFERENCES tUnits(_id)," +
                        "FOREIGN KEY(ExpertiseAreaId) REFERENCES tExpertiseAreas(_id) ON DELETE SET NULL" +
                        ")");

        // tMachineTypesForMachineScopes is a pair table keyed by (MachineTypeId, MachineScopeId);
        // a duplicate pair fails because no conflict clause is given. Unavailabilities cascade
        // with their machine, and their EndTimestamp may be NULL. tStageDescriptions has no
        // foreign key, so its _id values are not checked against any table.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tMachineDescriptions(" +
                        "_id integer NOT NULL," +
                        "Locale text NOT NULL," +
                        "Description text NOT NULL," +
                        "PRIMARY KEY (_id,Locale)," +
                        "FOREIGN KEY (_id) REFERENCES tMachines(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tMachineTypesForMachineScopes(" +
                        "MachineTypeId integer NOT NULL," +
                        "MachineScopeId integer NOT NULL," +
                        "PRIMARY KEY (MachineTypeId,MachineScopeId)," +
                        "FOREIGN KEY(MachineTypeId) REFERENCES tMachineTypes(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tMachineUnavailabilities(" +
                        "_id integer primary key," +
                        "MachineId integer NOT NULL," +
                        "StartTimestamp integer NOT NULL," +
                        "EndTimestamp integer," +
                        "Title text NOT NULL," +
                        "Description text," +
                        "FOREIGN KEY(MachineId) REFERENCES tMachines(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tStageDescriptions(" +
                        "_id integer NOT NULL," +
                        "Locale text NOT NULL," +
                        "Description text NOT NULL," +
                        "PRIMARY KEY (_id,Locale)" +
                        ")");


        db.execSQL("CREATE TABLE IF NOT EXISTS tContacts(" +
                "_id integer primary key," +
                "Name text NOT NULL" +
                ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS tOrderGroups(" +
                "_id integer primary key," +
                "Code text," +
                "Notes text," +
                "ContactId integer, " +
                "FOREIGN KEY(ContactId) REFERENCES tContacts(_id) ON DELETE SET NULL" +
                ")");

        // Orders can belong to a contact and to an order group; both links are cleared to NULL
        // when the referenced row is deleted. ServerStatus defaults to 0. vOrderStates reports it
        // as the state of an order that still has undone stages but no started one.
        db.execSQL("CREATE TABLE IF NOT EXISTS tOrders(" +
                "_id integer primary key," +
                "Code text," +
                "ContactId integer," +
                "OrderGroupId integer," +
                "Notes text," +
                "PlannedStartTimestamp integer," +
                "PlannedEndTimestamp integer," +
                "ServerStatus integer NOT NULL DEFAULT 0," +
                "CustomerReferenceCode text," +
                "FOREIGN KEY(ContactId) REFERENCES tContacts(_id) ON DELETE SET NULL," +
                "FOREIGN KEY(OrderGroupId) REFERENCES tOrderGroups(_id) ON DELETE SET NULL" +
                ")");

        // tArticles comes from DbSchema.articlesTableSql. The views below read columns of it such
        // as RootArticleId, ImageId, ModelArticleId, Quantity and ProductionOrderPriority, so that
        // statement must provide them. UNIQUE(ArticleId, ArticleCodeTypeId) allows at most one
        // code value per article and code type, and a duplicate fails. tBom holds one row per
        // parent and child article pair, with child quantity, manual-usage and added-by-app flags,
        // and a visual order; a row is removed if either article is deleted.
        StringUtils2.execStatements(db,
                DbSchema.articlesTableSql,
                "CREATE TABLE IF NOT EXISTS tArticleCodeTypes(" +
                        "_id integer primary key," +
                        "Code text NOT NULL" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tArticlesFortArticleCodeTypes(" +
                        "_id integer primary key," +
                        "ArticleId integer NOT NULL," +
                        "ArticleCodeTypeId integer NOT NULL," +
                        "Value text NOT NULL," +
                        "FOREIGN KEY(ArticleId) REFERENCES tArticles(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(ArticleCodeTypeId) REFERENCES tArticleCodeTypes(_id) ON DELETE CASCADE," +
                        "UNIQUE(ArticleId, ArticleCodeTypeId)" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tBom(" +
                        "ParentArticleId integer NOT NULL," +
                        "ChildArticleId integer NOT NULL," +
                        "ChildQuantity integer NOT NULL," +
                        "IsChildUsageManual integer NOT NULL," +
                        "IsAddedByApp integer NOT NULL," +
                        "VisualOrder integer NOT NULL," +
                        "PRIMARY KEY(ParentArticleId,ChildArticleId)," +
                        "FOREIGN KEY(ParentArticleId) REFERENCES tArticles(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(ChildArticleId) REFERENCES tArticles(_id) ON DELETE CASCADE" +
                        ")");

        // Required quantities per (stage, article) replace on conflict, so resending overwrites
        // the quantity. tArticleStages is the table most later tables cascade from. Its ArticleId
        // may be NULL, and stage groups, stored in tArticleStageGroups under the same _id, also
        // have their row here. The NOT NULL signature flags, IsForClosing, IsExternal and several
        // others have no default, so every insert must supply them.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tArticleStageRequiredQuantities(" +
                        "ArticleStageId integer NOT NULL," +
                        "ArticleId integer NOT NULL," +
                        "Quantity integer NOT NULL," +
                        "PRIMARY KEY(ArticleStageId,ArticleId) ON CONFLICT REPLACE," +
                        "FOREIGN KEY(ArticleStageId) REFERENCES tArticleStages(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(ArticleId) REFERENCES tArticles(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tOrderArticles(" +
                        "_id integer primary key," +
                        "OrderId integer NOT NULL," +
                        "ArticleId integer NOT NULL," +
                        "Quantity integer NOT NULL," +
                        "PlannedEndTimestamp integer," +
                        "CustomerReferenceCode text," +
                        "FOREIGN KEY(OrderId) REFERENCES tOrders(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(ArticleId) REFERENCES tArticles(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tArticleDescriptions(" +
                        "_id integer NOT NULL," +
                        "Locale text NOT NULL," +
                        "Description text NOT NULL," +
                        "PRIMARY KEY (_id,Locale)," +
                        "FOREIGN KEY(_id) REFERENCES tArticles(_id)  ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tArticleStages(" +
                        "_id integer primary key," +
                        "StageId integer NOT NULL," +
                        "StageCode text NOT NULL," +
                        "ArticleId integer," +
                        "IsDone integer NOT NULL," +
                        "RoleId integer," +
                        "MachineScopeId integer," +
                        "MultiplyPerQuantity integer NOT NULL," +
                        "UsersNr integer," +
                        "MachinesNr integer," +
                        "Color text," +
                        "Guidelines text," +
                        "Notes text," +
                        "IsExternal integer NOT NULL," +
                        "VisualOrder integer NOT NULL," +
                        "IsForClosing integer NOT NULL," +
                        "ArticleStageTypologyId integer NOT NULL," +
                        "IsIndirect integer NOT NULL," +
                        "Duration real NOT NULL DEFAULT 0," +
                        "LimitQuantity integer," +
                        "ExpectedOutsideDays integer NOT NULL DEFAULT 0," +
                        "IsWithDeferredQuantity integer," +
                        "IsRework integer NOT NULL DEFAULT 0," +
                        "ExpertiseAreaId integer," +
                        "DisableActualActivityCustomId integer NOT NULL DEFAULT 0," +
                        "IsSignatureForStartRequired integer NOT NULL," +
                        "IsSignatureForCompletionRequired integer NOT NULL," +
                        "FOREIGN KEY(ArticleId) REFERENCES tArticles(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY (ExpertiseAreaId) REFERENCES tExpertiseAreas(_id) ON DELETE SET NULL" +
                        ")");

        // A stage group shares its _id with a tArticleStages row and is removed along with it.
        // Member stages are linked through tArticleStageGroupsForArticleStages, whose
        // QuantityMultiplier feeds vArticleStageGroupTargetQuantities. The trigger runs after each
        // member row is deleted. It removes the stage whose _id equals that row's
        // ArticleStageGroupId, but only once no member rows for the group remain; with enforcement
        // on, that delete cascades to the group row. Example: a group with members A and B loses A
        // and nothing happens; when it also loses B, the group's stage is deleted.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tArticleStageDescriptions(" +
                        "ArticleStageId integer NOT NULL," +
                        "Locale text NOT NULL," +
                        "Description text NOT NULL," +
                        "PRIMARY KEY (ArticleStageId,Locale)," +
                        "FOREIGN KEY(ArticleStageId) REFERENCES tArticleStages(_id)  ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tArticleStageGroups(" +
                        "_id integer primary key," +
                        "Code text NOT NULL,"+
                        "CommonElementId integer not null,"+
                        "IsParallel integer not null,"+
                        "IsValid integer not null,"+
                        "FOREIGN KEY(_id) REFERENCES tArticleStages(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tArticleStageGroupsForArticleStages(" +
                        "ArticleStageGroupId integer not NULL," +
                        "ArticleStageId integer not NULL," +
                        "_id integer not null,"+
                        "QuantityMultiplier integer not null,"+
                        "PRIMARY KEY(ArticleStageGroupId,ArticleStageId),"+
                        "FOREIGN KEY(ArticleStageGroupId) REFERENCES tArticleStageGroups(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(ArticleStageId) REFERENCES tArticleStages(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TRIGGER trArticleStageGroupsForArticleStages_delete AFTER DELETE " +
                        "ON tArticleStageGroupsForArticleStages " +
                        "BEGIN" +
                        " DELETE FROM tArticleStages WHERE _id = OLD.ArticleStageGroupId" +
                        " AND NOT EXISTS (SELECT * FROM tArticleStageGroupsForArticleStages _gras WHERE _gras.ArticleStageGroupId = tArticleStages._id);" +
                        " END");

        // Targets tie a stage to a user or a machine with a Priority, and vArticleStageTargetsWrap
        // hides those whose user or machine is disabled. Links form a graph of previous and
        // following stages, and ON CONFLICT IGNORE makes re-adding an existing link a silent
        // no-op. tActualActivities refers to itself through GroupArticleStageActualActivitySyncKey
        // with CASCADE, so deleting a group activity deletes the activities attached to it.
        // Activities also cascade with their stage, machine and both users, while the stop causal
        // and the team are cleared to NULL.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tArticleStageTargets(" +
                        "_id integer primary key," +
                        "ArticleStageId integer NOT NULL," +
                        "UserId integer," +
                        "MachineId integer," +
                        "Priority integer NOT NULL," +
                        "FOREIGN KEY(UserId) REFERENCES tUsers(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(MachineId) REFERENCES tMachines(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(ArticleStageId) REFERENCES tArticleStages(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tArticleStageLinks(" +
                        "PreviousArticleStageId integer NOT NULL," +
                        "FollowingArticleStageId integer NOT NULL," +
                        "PRIMARY KEY(PreviousArticleStageId,FollowingArticleStageId) ON CONFLICT IGNORE," +
                        "FOREIGN KEY(PreviousArticleStageId) REFERENCES tArticleStages(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(FollowingArticleStageId) REFERENCES tArticleStages(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tActualActivityTeams(" +
                        "SyncKey TEXT PRIMARY KEY NOT NULL," +
                        "ArticleStageId integer NOT NULL," +
                        "UserId integer NOT NULL," +
                        "Timestamp integer NOT NULL," +
                        "DbVersion integer NOT NULL," +
                        "SyncState integer NOT NULL" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tActualActivities(" +
                        "_id integer primary key," +
                        "SyncKey text NOT NULL UNIQUE," +
                        "ArticleStageId integer NOT NULL," +
                        "StartUserId integer NOT NULL," +
                        "EndUserId integer," +
                        "IsSupervised integer NOT NULL," +
                        "MachineId integer," +
                        "StopCausalId integer," +
                        "IsDeferred integer NOT NULL," +
                        "StartTimestamp integer NOT NULL," +
                        "EndTimestamp integer," +
                        "SyncState integer NOT NULL," +
                        "DbVersion integer NOT NULL," +
                        "CreatedTimestamp integer," +
                        "LocalUpdateTimestamp integer," +
                        "Notes text," +
                        "NotesTimestamp integer," +
                        "NotesDbVersion integer," +
                        "IsDummyUser integer NOT NULL DEFAULT 0," +
                        "GroupArticleStageActualActivitySyncKey text," +
                        "CustomId text," +
                        "ActivityFactor real NOT NULL DEFAULT 1," +
                        "StopCausalNotes text," +
                        "IsDeferredCompletionRequest integer," +
                        "ActualActivityTeamSyncKey text," +
                        "ManagedStartUserId integer," +
                        "ManagedEndUserId integer," +
                        "FOREIGN KEY(ArticleStageId) REFERENCES tArticleStages(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(GroupArticleStageActualActivitySyncKey) REFERENCES tActualActivities(SyncKey) ON DELETE CASCADE," +
                        "FOREIGN KEY(MachineId) REFERENCES tMachines(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(StartUserId) REFERENCES tUsers(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(EndUserId) REFERENCES tUsers(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(StopCausalId) REFERENCES tStopCausals(_id) ON DELETE SET NULL," +
                        "FOREIGN KEY(ActualActivityTeamSyncKey) REFERENCES tActualActivityTeams(SyncKey) ON DELETE SET NULL" +
                        ")");

        // The state views take CompletionTimestamp as the latest Timestamp among a stage's events
        // with EventTypeId 1. Requested events are keyed by SyncKey and carry DbVersion and
        // SyncState like the other synced tables. Produced quantities reference activities by sync
        // key. A row may hang under a group row of the same table through
        // GroupArticleStageProducedQuantitySyncKey and cascades away with it. The total and
        // counter views split grouped from ungrouped rows on that column.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tArticleStageEvents(" +
                        "_id integer primary key," +
                        "ArticleStageId integer NOT NULL," +
                        "EventTypeId integer NOT NULL," +
                        "UserId integer," +
                        "Timestamp integer NOT NULL," +
                        "FOREIGN KEY(ArticleStageId) REFERENCES tArticleStages(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tArticleStageRequestedEvents(" +
                        "SyncKey text primary key," +
                        "ArticleStageId integer NOT NULL," +
                        "EventTypeId integer NOT NULL," +
                        "UserId integer," +
                        "Timestamp integer NOT NULL," +
                        "DbVersion integer NOT NULL," +
                        "SyncState integer NOT NULL," +
                        "FOREIGN KEY(ArticleStageId) REFERENCES tArticleStages(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tScheduledActivities(" +
                        "_id integer primary key," +
                        "ArticleStageId integer NOT NULL," +
                        "StartTimestamp integer NOT NULL," +
                        "EndTimestamp integer NOT NULL," +
                        "FOREIGN KEY(ArticleStageId) REFERENCES tArticleStages(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tArticleStageProducedQuantities(" +
                        "_id integer primary key," +
                        "SyncKey text UNIQUE," +
                        "ArticleStageId integer NOT NULL," +
                        "ActualActivitySyncKey text," +
                        "DeferredActualActivitySyncKey text," +
                        "Quantity integer not null," +
                        "UserId integer," +
                        "MachineId integer," +
                        "Timestamp integer NOT NULL," +
                        "DbVersion integer NOT NULL," +
                        "SyncState integer NOT NULL," +
                        "GroupArticleStageProducedQuantitySyncKey text," +
                        "UpdateTimestamp integer," +
                        "UpdateUserId integer," +
                        "FOREIGN KEY(ActualActivitySyncKey) REFERENCES tActualActivities(SyncKey) ON DELETE CASCADE," +
                        "FOREIGN KEY(GroupArticleStageProducedQuantitySyncKey) REFERENCES tArticleStageProducedQuantities(SyncKey) ON DELETE CASCADE," +
                        "FOREIGN KEY(DeferredActualActivitySyncKey) REFERENCES tActualActivities(SyncKey) ON DELETE CASCADE," +
                        "FOREIGN KEY(ArticleStageId) REFERENCES tArticleStages(_id) ON DELETE CASCADE" +
                        ")");

        // Rejected causals are flagged for stages and for articles. Which stages and article types
        // a causal applies to is held in pair tables whose ON CONFLICT IGNORE silently skips
        // duplicate pairs. Per-locale descriptions cascade with the causal.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tRejectedCausals(" +
                        "_id integer primary key," +
                        "IsHidden integer NOT NULL," +
                        "IsForArticleStage integer NOT NULL," +
                        "IsForArticle integer NOT NULL" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tRejectedCausalDescriptions(" +
                        "_id integer NOT NULL," +
                        "Locale text NOT NULL," +
                        "Description text NOT NULL," +
                        "PRIMARY KEY (_id,Locale)," +
                        "FOREIGN KEY (_id) REFERENCES tRejectedCausals(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tRejectedCausalsForStages(" +
                        "RejectedCausalId integer NOT NULL," +
                        "StageId integer NOT NULL," +
                        "PRIMARY KEY(RejectedCausalId,StageId) ON CONFLICT IGNORE," +
                        "FOREIGN KEY(RejectedCausalId) REFERENCES tRejectedCausals(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tRejectedCausalsForArticleTypes(" +
                        "RejectedCausalId integer NOT NULL," +
                        "ArticleTypeId integer NOT NULL," +
                        "PRIMARY KEY(RejectedCausalId,ArticleTypeId) ON CONFLICT IGNORE," +
                        "FOREIGN KEY(RejectedCausalId) REFERENCES tRejectedCausals(_id) ON DELETE CASCADE" +
                        ")");

        // Stage rejects cascade with their stage, activity, causal, the produced row they cite and
        // the group produced row. tArticleRejectedQuantities records rejects on an article, with
        // an optional ParentArticleStageId that is set to NULL when that stage is deleted; the
        // component reject views group by that column. Component usages cascade with the component
        // article and with the stage. Quality control groups are marked deleted through the
        // Deleted flag rather than removed, and vLastQualityGroupLastResults filters on that flag.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tArticleStageRejectedQuantities(" +
                        "_id integer primary key," +
                        "SyncKey text NOT NULL UNIQUE," +
                        "ArticleStageId integer NOT NULL," +
                        "ActualActivitySyncKey text," +
                        "Quantity integer not null," +
                        "UserId integer," +
                        "MachineId integer," +
                        "CausalId integer not null," +
                        "Timestamp integer NOT NULL," +
                        "DbVersion integer NOT NULL," +
                        "SyncState integer NOT NULL," +
                        "ArticleStageProducedQuantityId integer," +
                        "UpdateTimestamp integer," +
                        "UpdateUserId integer," +
                        "GroupArticleStageProducedQuantitySyncKey text," +
                        "FOREIGN KEY(ArticleStageId) REFERENCES tArticleStages(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(ActualActivitySyncKey) REFERENCES tActualActivities(SyncKey) ON DELETE CASCADE," +
                        "FOREIGN KEY(CausalId)REFERENCES tRejectedCausals(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(ArticleStageProducedQuantityId) REFERENCES tArticleStageProducedQuantities(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(GroupArticleStageProducedQuantitySyncKey) REFERENCES tArticleStageProducedQuantities(SyncKey) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tArticleRejectedQuantities(" +
                        "_id integer primary key," +
                        "SyncKey text NOT NULL UNIQUE," +
                        "ArticleId integer NOT NULL," +
                        "ParentArticleStageId integer," +
                        "Quantity integer not null," +
                        "UserId integer," +
                        "CausalId integer not null," +
                        "Timestamp integer NOT NULL," +
                        "DbVersion integer NOT NULL," +
                        "SyncState integer NOT NULL," +
                        "UpdateTimestamp integer," +
                        "UpdateUserId integer," +

                        "FOREIGN KEY(ArticleId) REFERENCES tArticles(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(ParentArticleStageId) REFERENCES tArticleStages(_id) ON DELETE SET NULL," +
                        "FOREIGN KEY(CausalId)REFERENCES tRejectedCausals(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tComponentUsedQuantities(" +
                        "_id integer primary key," +
                        "SyncKey text NOT NULL UNIQUE," +
                        "ComponentId integer NOT NULL," +
                        "ArticleStageId integer NOT NULL," +
                        "Quantity integer not null," +
                        "UserId integer," +
                        "MachineId integer," +
                        "Timestamp integer NOT NULL," +
                        "Notes text," +
                        "DbVersion integer NOT NULL," +
                        "SyncState integer NOT NULL," +
                        "UpdateTimestamp integer," +
                        "UpdateUserId integer," +
                        "FOREIGN KEY(ComponentId) REFERENCES tArticles(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY(ArticleStageId) REFERENCES tArticleStages(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tQualityControlGroups(" +
                        "_id integer primary key," +
                        "Deleted integer NOT NULL," +
                        "IsValidityRequiredForArticleStageCompletion integer NOT NULL" +
                        ")");

        // Users are assigned to control groups through a pair table that ignores duplicates.
        // Controls belong to a group, carry IsBoolean and Deleted flags and an IsNoteRequired flag
        // defaulting to 0, and have per-locale descriptions that cascade with them.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tQualityControlGroupDescriptions(" +
                        "_id integer NOT NULL," +
                        "Locale text NOT NULL," +
                        "Description text NOT NULL," +
                        "PRIMARY KEY (_id,Locale)," +
                        "FOREIGN KEY (_id) REFERENCES tQualityControlGroups(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tQualityControlGroupsForUsers(" +
                        "QualityControlGroupId integer NOT NULL," +
                        "UserId integer NOT NULL," +
                        "PRIMARY KEY(QualityControlGroupId,UserId) ON CONFLICT IGNORE," +
                        "FOREIGN KEY (QualityControlGroupId) REFERENCES tQualityControlGroups(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY (UserId) REFERENCES tUsers(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tQualityControls(" +
                        "_id integer primary key," +
                        "QualityControlGroupId integer NOT NULL," +
                        "IsBoolean integer NOT NULL," +
                        "Deleted integer NOT NULL," +
                        "IsNoteRequired integer NOT NULL DEFAULT 0, " +
                        "FOREIGN KEY (QualityControlGroupId) REFERENCES tQualityControlGroups(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tQualityControlDescriptions(" +
                        "_id integer NOT NULL," +
                        "Locale text NOT NULL," +
                        "Description text NOT NULL," +
                        "PRIMARY KEY (_id,Locale)," +
                        "FOREIGN KEY (_id) REFERENCES tQualityControls(_id) ON DELETE CASCADE" +
                        ")");

        // Controls are attached to stages with an optional Min and Max and an Enabled flag. A
        // record holds Quantity, notes, a UserId and a Timestamp under a SyncKey. Each value
        // points at a control-stage row and at a record, and stores its own IsValid; the result
        // views derive pass or fail from IsValid alone. tAttributes defines attributes per
        // TableName, which is indexed below, with display and type ids and required and editable
        // flags.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tQualityControlsForArticleStages(" +
                        "_id integer primary key," +
                        "QualityControlId integer NOT NULL," +
                        "ArticleStageId integer NOT NULL," +
                        "Min real," +
                        "Max real," +
                        "Enabled integer NOT NULL," +
                        "FOREIGN KEY (QualityControlId) REFERENCES tQualityControls(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY (ArticleStageId) REFERENCES tArticleStages(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tQualityControlRecords(" +
                        "SyncKey TEXT PRIMARY KEY NOT NULL," +
                        "Quantity integer not null," +
                        "Note text," +
                        "Note2 text," +
                        "UserId integer NOT NULL," +
                        "Timestamp integer NOT NULL," +
                        "DbVersion integer NOT NULL," +
                        "SyncState integer NOT NULL," +
                        "FOREIGN KEY (UserId) REFERENCES tUsers(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tQualityControlValues(" +
                        "_id integer primary key," +
                        "SyncKey text NOT NULL UNIQUE," +
                        "QualityControlForArticleStageId integer NOT NULL," +
                        "QualityControlRecordSyncKey text NOT NULL," +
                        "Value real NOT NULL," +
                        "IsValid integer NOT NULL," +
                        "Note text," +
                        "DbVersion integer NOT NULL," +
                        "SyncState integer NOT NULL," +
                        "FOREIGN KEY (QualityControlForArticleStageId) REFERENCES tQualityControlsForArticleStages(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY (QualityControlRecordSyncKey) REFERENCES tQualityControlRecords(SyncKey) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tAttributes(" +
                        "_id integer primary key," +
                        "AttributeCode text," +
                        "AttributeDisplayTypeId integer NOT NULL," +
                        "AttributeTypeId integer NOT NULL," +
                        "TableName text NOT NULL," +
                        "TableTypeId integer," +
                        "IsRequired integer NOT NULL," +
                        "EditableInApp integer NOT NULL" +
                        ")");

        // Attribute choices and their texts cascade with the attribute. tAttributeSelectedChoices
        // records the chosen options per referenced row id and ignores a repeated pair instead of
        // failing.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tAttributeDescriptions(" +
                        "_id integer NOT NULL," +
                        "Locale text NOT NULL," +
                        "Description text NOT NULL," +
                        "PRIMARY KEY (_id,Locale)," +
                        "FOREIGN KEY (_id) REFERENCES tAttributes(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tAttributeChoices(" +
                        "_id integer primary key," +
                        "AttributeId integer NOT NULL," +
                        "FOREIGN KEY (AttributeId) REFERENCES tAttributes(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tAttributeChoiceDescriptions(" +
                        "_id integer NOT NULL," +
                        "Locale text NOT NULL," +
                        "Description text NOT NULL," +
                        "PRIMARY KEY (_id,Locale)," +
                        "FOREIGN KEY (_id) REFERENCES tAttributeChoices(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tAttributeSelectedChoices(" +
                        "ChoiceId integer NOT NULL," +
                        "ReferenceTableRowId integer NOT NULL," +
                        "PRIMARY KEY (ChoiceId,ReferenceTableRowId) ON CONFLICT IGNORE," +
                        "FOREIGN KEY (ChoiceId) REFERENCES tAttributeChoices(_id) ON DELETE CASCADE" +
                        ")");

        // Attribute values exist in two forms: keyed by target row id, or by target row sync key
        // in the Sk tables, mirroring the two link styles of tDocuments. The machine priority
        // table carries two UNIQUE constraints with REPLACE: a stage has one priority per machine,
        // and a machine has at most one stage per priority value. Example: stage 1 holds priority
        // 5 on machine M; inserting stage 2 with priority 5 on M deletes stage 1's row instead of
        // failing.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tAttributeValues(" +
                        "AttributeId integer NOT NULL," +
                        "ReferenceTableRowId integer NOT NULL," +
                        "Value text," +
                        "Timestamp integer NOT NULL," +
                        "UpdatedUserId integer," +
                        "DbVersion integer NOT NULL," +
                        "PRIMARY KEY (AttributeId,ReferenceTableRowId)," +
                        "FOREIGN KEY (AttributeId) REFERENCES tAttributes(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tAttributeSelectedChoicesSk(" +
                        "ChoiceId integer NOT NULL," +
                        "ReferenceTableRowSyncKey integer NOT NULL," +
                        "PRIMARY KEY (ChoiceId,ReferenceTableRowSyncKey) ON CONFLICT IGNORE," +
                        "FOREIGN KEY (ChoiceId) REFERENCES tAttributeChoices(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tAttributeValuesSk(" +
                        "AttributeId integer NOT NULL," +
                        "ReferenceTableRowSyncKey text NOT NULL," +
                        "Value text," +
                        "Timestamp integer NOT NULL," +
                        "UpdatedUserId integer," +
                        "DbVersion integer NOT NULL," +
                        "PRIMARY KEY (AttributeId,ReferenceTableRowSyncKey)," +
                        "FOREIGN KEY (AttributeId) REFERENCES tAttributes(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tArticleStageMachinePriorities(" +
                        "_id integer primary key," +
                        "ArticleStageId integer NOT NULL," +
                        "MachineId integer NOT NULL," +
                        "Priority real NOT NULL," +
                        "FOREIGN KEY (ArticleStageId) REFERENCES tArticleStages(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY (MachineId) REFERENCES tMachines(_id) ON DELETE CASCADE," +
                        "UNIQUE(ArticleStageId, MachineId) ON CONFLICT REPLACE," +
                        "UNIQUE(MachineId, Priority) ON CONFLICT REPLACE" +
                        ")");

        // Users get the same two REPLACE rules: inserting (stage 2, user U, priority 3) removes
        // any other row of U with priority 3 and any earlier row for stage 2 and U.
        // tToolsForMachines pairs users with machines and feeds vWrapToolsForMachinesWrap and
        // vUserMachinePairings. Printers default VisualOrder to 0. Picking lists are keyed by sync
        // key and flagged with IsReturn.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tArticleStageUserPriorities(" +
                        "_id integer primary key," +
                        "ArticleStageId integer NOT NULL," +
                        "UserId integer NOT NULL," +
                        "Priority real NOT NULL," +
                        "FOREIGN KEY (ArticleStageId) REFERENCES tArticleStages(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY (UserId) REFERENCES tUsers(_id) ON DELETE CASCADE," +
                        "UNIQUE(ArticleStageId, UserId) ON CONFLICT REPLACE," +
                        "UNIQUE(UserId, Priority) ON CONFLICT REPLACE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tToolsForMachines(" +
                        "_id integer primary key," +
                        "UserId integer NOT NULL," +
                        "MachineId integer NOT NULL," +
                        "FOREIGN KEY (UserId) REFERENCES tUsers(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY (MachineId) REFERENCES tMachines(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tPrinters(" +
                        "_id integer primary key," +
                        "Name text," +
                        "VisualOrder integer non null default 0" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tPickingLists(" +
                        "SyncKey TEXT PRIMARY KEY NOT NULL," +
                        "IsReturn integer NOT NULL" +
                        ")");

        // A store movement moves a Quantity of an article, and possibly a lot, from SourceStoreId
        // to DestinationStoreId; either end may be NULL. vStoreStocks counts a movement only while
        // its SyncState is 1 and its DbVersion is above the matching snapshot's. The picking views
        // count only movements that have a PickingListSyncKey. Equipment per stage replaces on a
        // repeated pair, and so do equipment serial numbers per activity.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tStoreMovements(" +
                        "_id integer primary key," +
                        "ArticleId integer NOT NULL," +
                        "ProductionArticleId integer," +
                        "LotId integer," +
                        "SourceStoreId integer," +
                        "DestinationStoreId integer," +
                        "Quantity integer not null," +
                        "UnitId integer NOT NULL," +
                        "UserId integer," +
                        "Timestamp integer NOT NULL," +
                        "SyncKey text NOT NULL UNIQUE," +
                        "PickingListSyncKey text," +
                        "ParentProductionArticleId integer," +
                        "ConsumingArticleStageId integer," +
                        "DbVersion integer NOT NULL," +
                        "SyncState integer NOT NULL," +
                        "FOREIGN KEY (ArticleId) REFERENCES tArticles(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY (ProductionArticleId) REFERENCES tArticles(_id) ON DELETE SET NULL," +
                        "FOREIGN KEY (LotId) REFERENCES tLots(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY (UnitId) REFERENCES tUnits(_id)," +
                        "FOREIGN KEY (SourceStoreId) REFERENCES tStores(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY (DestinationStoreId) REFERENCES tStores(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY (UserId) REFERENCES tUsers(_id) ON DELETE SET NULL," +
                        "FOREIGN KEY (PickingListSyncKey) REFERENCES tPickingLists(SyncKey) ON DELETE CASCADE," +
                        "FOREIGN KEY (ParentProductionArticleId) REFERENCES tArticles(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY (ConsumingArticleStageId) REFERENCES tArticleStages(_id) ON DELETE SET NULL" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tArticleStagesForEquipments(" +
                        "ArticleStageId integer NOT NULL," +
                        "EquipmentId integer NOT NULL," +
                        "Quantity integer NOT NULL," +
                        "PRIMARY KEY (ArticleStageId,EquipmentId) ON CONFLICT REPLACE," +
                        "FOREIGN KEY (ArticleStageId) REFERENCES tArticleStages(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY (EquipmentId) REFERENCES tArticles(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tActualActivitiesForEquipmentSerialNumbers(" +
                        "ActualActivitySyncKey text NOT NULL," +
                        "LotId integer NOT NULL," +
                        "UserId integer," +
                        "DbVersion integer NOT NULL," +
                        "SyncState integer NOT NULL," +
                        "PRIMARY KEY (ActualActivitySyncKey,LotId) ON CONFLICT REPLACE," +
                        "FOREIGN KEY (ActualActivitySyncKey) REFERENCES tActualActivities(SyncKey) ON DELETE CASCADE," +
                        "FOREIGN KEY (LotId) REFERENCES tLots(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tMaintenanceTypes(" +
                        "_id integer primary key," +
                        "Code text" +
                        ")");
        db.execSQL(DbSchema.createDescriptionsTable("tMaintenanceTypeDescriptions", "tMaintenanceTypes"));

        // Maintenance definitions for machines and for serial numbers share the same period and
        // alert columns. As the SerialNumberId foreign keys further down show, a serial number is
        // a tLots row. PeriodId references tPeriods without an ON DELETE action, while the
        // MachineId reference cascades.
        db.execSQL("CREATE TABLE IF NOT EXISTS tMaintenanceForMachines(" +
                "_id integer primary key," +
                "MaintenanceTypeId integer NOT NULL," +
                "MachineId integer NOT NULL," +
                "JobId integer," +
                "Period integer," +
                "PeriodId integer," +
                "AlertPeriod integer," +
                "AlertPeriodId integer," +
                "ToTimeFinishLine integer," +
                "AlertToTimeFinishLine integer," +
                "ToQtyFinishLine integer," +
                "AlertToQtyFinishLine integer," +
                "FOREIGN KEY (MachineId) REFERENCES tMachines(_id) ON DELETE CASCADE," +
                "FOREIGN KEY (PeriodId) REFERENCES tPeriods(_id)" +
                ")");

        // Per-machine counters keyed by MachineId with no foreign key, so deleting a machine
        // leaves its row in place. The last-report table that follows has the same layout choice,
        // keyed by MaintenanceForMachineId.
        db.execSQL("CREATE TABLE IF NOT EXISTS tMaintenanceMachineDenorms(" +
                "MachineId integer primary key," +
                "UnitId integer," +
                "WorkedHours real," +
                "WorkedQuantity integer," +
                "Timestamp integer NOT NULL" +
                ")");

        // A machine session holds MachineId, UserId, Timestamp and worked totals under a SyncKey.
        // Its reports are keyed by (session, maintenance definition) with REPLACE, so sending a
        // report again for the same pair overwrites the earlier one. Reports cascade with both
        // their session and their definition. The view vMaintenanceMachineReports joins reports
        // back to their session.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tMaintenanceMachineLastReportDenorms(" +
                        "MaintenanceForMachineId integer primary key," +
                        "LastReportTimestamp integer," +
                        "LastReportTimeWorked real," +
                        "LastReportProcessedQuantity integer," +
                        "Timestamp integer NOT NULL" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tMaintenanceMachineSessions(" +
                        "SyncKey TEXT PRIMARY KEY NOT NULL," +
                        "MachineId integer NOT NULL," +
                        "UserId integer NOT NULL," +
                        "Timestamp integer NOT NULL," +
                        "TimeWorked real," +
                        "ProcessedQuantity integer," +
                        "DbVersion integer NOT NULL," +
                        "SyncState integer NOT NULL," +
                        "FOREIGN KEY (MachineId) REFERENCES tMachines(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tMaintenanceMachineReports(" +
                        "MaintenanceMachineSessionSyncKey TEXT NOT NULL," +
                        "MaintenanceForMachineId integer NOT NULL," +
                        "SyncKey TEXT NOT NULL," +
                        "MaintenanceHours real," +
                        "Notes text," +
                        "IsExtraordinary integer NOT NULL," +
                        "DbVersion integer NOT NULL," +
                        "SyncState integer NOT NULL," +
                        "PRIMARY KEY (MaintenanceMachineSessionSyncKey,MaintenanceForMachineId) ON CONFLICT REPLACE," +
                        "FOREIGN KEY (MaintenanceMachineSessionSyncKey) REFERENCES tMaintenanceMachineSessions(SyncKey) ON DELETE CASCADE," +
                        "FOREIGN KEY (MaintenanceForMachineId) REFERENCES tMaintenanceForMachines(_id) ON DELETE CASCADE" +
                        ")",

                "CREATE TABLE IF NOT EXISTS tMaintenanceForSerialNumbers(" +
                        "_id integer primary key," +
                        "MaintenanceTypeId integer NOT NULL," +
                        "SerialNumberId integer NOT NULL," +
                        "JobId integer," +
                        "Period integer," +
                        "PeriodId integer," +
                        "AlertPeriod integer," +
                        "AlertPeriodId integer," +
                        "ToTimeFinishLine integer," +
                        "AlertToTimeFinishLine integer," +
                        "ToQtyFinishLine integer," +
                        "AlertToQtyFinishLine integer," +
                        "FOREIGN KEY (SerialNumberId) REFERENCES tLots(_id) ON DELETE CASCADE," +
                        "FOREIGN KEY (PeriodId) REFERENCES tPeriods(_id)" +
                        ")");

        // Serial-number maintenance mirrors the machine tables column for column. SerialNumberId
        // points at tLots where the machine tables point MachineId at tMachines, and reports
        // follow the same REPLACE rule on (session, definition).
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tMaintenanceSerialNumberDenorms(" +
                        "SerialNumberId integer primary key," +
                        "UnitId integer," +
                        "WorkedHours real," +
                        "WorkedQuantity integer," +
                        "Timestamp integer NOT NULL" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tMaintenanceSerialNumberLastReportDenorms(" +
                        "MaintenanceForSerialNumberId integer primary key," +
                        "LastReportTimestamp integer," +
                        "LastReportTimeWorked real," +
                        "LastReportProcessedQuantity integer," +
                        "Timestamp integer NOT NULL" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tMaintenanceSerialNumberSessions(" +
                        "SyncKey TEXT PRIMARY KEY NOT NULL," +
                        "SerialNumberId integer NOT NULL," +
                        "UserId integer NOT NULL," +
                        "Timestamp integer NOT NULL," +
                        "TimeWorked real," +
                        "ProcessedQuantity integer," +
                        "DbVersion integer NOT NULL," +
                        "SyncState integer NOT NULL," +
                        "FOREIGN KEY (SerialNumberId) REFERENCES tLots(_id) ON DELETE CASCADE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tMaintenanceSerialNumberReports(" +
                        "MaintenanceSerialNumberSessionSyncKey TEXT NOT NULL," +
                        "MaintenanceForSerialNumberId integer NOT NULL," +
                        "SyncKey TEXT NOT NULL," +
                        "MaintenanceHours real," +
                        "Notes text," +
                        "IsExtraordinary integer NOT NULL," +
                        "DbVersion integer NOT NULL," +
                        "SyncState integer NOT NULL," +
                        "PRIMARY KEY (MaintenanceSerialNumberSessionSyncKey,MaintenanceForSerialNumberId) ON CONFLICT REPLACE," +
                        "FOREIGN KEY (MaintenanceSerialNumberSessionSyncKey) REFERENCES tMaintenanceSerialNumberSessions(SyncKey) ON DELETE CASCADE," +
                        "FOREIGN KEY (MaintenanceForSerialNumberId) REFERENCES tMaintenanceForSerialNumbers(_id) ON DELETE CASCADE" +
                        ")");

        // Quizzes, topics, questions and answers each get a per-locale description table from
        // DbSchema.createDescriptionsTable. Questions cascade with their topic, answers with their
        // question, and rules with their quiz, topic or question. A rule's QuizTopicId and
        // QuizQuestionId are both nullable, so a rule can name a topic, a question, or both.
        db.execSQL("CREATE TABLE IF NOT EXISTS tQuizzes(" +
                "_id integer primary key," +
                "QuizStartTypologyId integer NOT NULL," +
                "QuestionsNumber integer," +
                "EvaluationTypologyId integer NOT NULL," +
                "PeriodId integer," +
                "PeriodNumber integer," +
                "UniqueDateTimestamp integer" +
                ")");
        db.execSQL(DbSchema.createDescriptionsTable("tQuizDescriptions", "tQuizzes"));

        db.execSQL("CREATE TABLE IF NOT EXISTS tQuizTopics(" +
                "_id integer primary key" +
                ")");
        db.execSQL(DbSchema.createDescriptionsTable("tQuizTopicDescriptions", "tQuizTopics"));
        // Topic roles hold one row per (QuizTopicId, RoleId); with no conflict clause, a duplicate
        // fails. RoleId is not a foreign key.
        db.execSQL("CREATE TABLE IF NOT EXISTS tQuizTopicRoles(" +
                "QuizTopicId integer NOT NULL," +
                "RoleId integer NOT NULL," +
                "PRIMARY KEY (QuizTopicId,RoleId)," +
                "FOREIGN KEY(QuizTopicId) REFERENCES tQuizTopics(_id) ON DELETE CASCADE" +
                ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS tQuizQuestions(" +
                "_id integer primary key," +
                "QuizTopicId integer NOT NULL," +
                "QuizQuestionTypologyId integer NOT NULL," +
                "IsDisabled integer NOT NULL," +
                "FOREIGN KEY(QuizTopicId) REFERENCES tQuizTopics(_id) ON DELETE CASCADE" +
                ")");
        db.execSQL(DbSchema.createDescriptionsTable("tQuizQuestionDescriptions", "tQuizQuestions"));

        db.execSQL("CREATE TABLE IF NOT EXISTS tQuizQuestionAnswers(" +
                "_id integer primary key," +
                "QuizQuestionId integer NOT NULL," +
                "IsCorrect integer NOT NULL," +
                "Weight integer NOT NULL," +
                "IsOpenAnswer integer NOT NULL," +
                "VisualOrder integer NOT NULL," +
                "FOREIGN KEY(QuizQuestionId) REFERENCES tQuizQuestions(_id) ON DELETE CASCADE" +
                ")");
        db.execSQL(DbSchema.createDescriptionsTable("tQuizQuestionAnswerDescriptions", "tQuizQuestionAnswers"));

        db.execSQL("CREATE TABLE IF NOT EXISTS tQuizRules(" +
                "_id integer primary key," +
                "QuizId integer NOT NULL," +
                "QuizTopicId integer," +
                "QuizQuestionId integer," +
                "TopicQuestionsNumber integer," +
                "FOREIGN KEY(QuizId) REFERENCES tQuizzes(_id) ON DELETE CASCADE," +
                "FOREIGN KEY(QuizTopicId) REFERENCES tQuizTopics(_id) ON DELETE CASCADE," +
                "FOREIGN KEY(QuizQuestionId) REFERENCES tQuizQuestions(_id) ON DELETE CASCADE" +
                ")");

        // A user's quiz attempt is keyed by SyncKey and cascades with its user and its quiz.
        // CompletedTimestamp stays NULL until it is set.
        db.execSQL("CREATE TABLE IF NOT EXISTS tUserQuizzes(" +
                "SyncKey text primary key," +
                "UserId integer NOT NULL," +
                "RoleId integer," +
                "QuizId integer NOT NULL," +
                "UserQuizTimestamp integer NOT NULL," +
                "CompletedTimestamp integer," +
                "DbVersion integer NOT NULL," +
                "SyncState integer NOT NULL," +
                "FOREIGN KEY(UserId) REFERENCES tUsers(_id) ON DELETE CASCADE," +
                "FOREIGN KEY(QuizId) REFERENCES tQuizzes(_id) ON DELETE CASCADE" +
                ")");

        // Each attempt lists a question once, enforced by UNIQUE(UserQuizSyncKey, QuizQuestionId),
        // which fails on a duplicate because it has no conflict clause. Answers replace on a
        // repeated (question, answer) pair, so answering again overwrites TextAnswer.
        // tQuizLastCompletionDenorms and tTicketTypologyDescriptions have no foreign keys.
        StringUtils2.execStatements(db,
                "CREATE TABLE IF NOT EXISTS tUserQuizQuestions(" +
                        "SyncKey text primary key," +
                        "UserQuizSyncKey text NOT NULL," +
                        "QuizQuestionId integer NOT NULL," +
                        "VisualOrder integer NOT NULL," +
                        "AnsweredTimestamp integer," +
                        "DbVersion integer NOT NULL," +
                        "FOREIGN KEY(UserQuizSyncKey) REFERENCES tUserQuizzes(SyncKey) ON DELETE CASCADE," +
                        "FOREIGN KEY(QuizQuestionId) REFERENCES tQuizQuestions(_id) ON DELETE CASCADE," +
                        "UNIQUE(UserQuizSyncKey, QuizQuestionId)" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tUserQuizAnswers(" +
                        "SyncKey text primary key," +
                        "UserQuizQuestionSyncKey text NOT NULL," +
                        "QuizQuestionAnswerId integer NOT NULL," +
                        "TextAnswer text," +
                        "DbVersion integer NOT NULL," +
                        "FOREIGN KEY(UserQuizQuestionSyncKey) REFERENCES tUserQuizQuestions(SyncKey) ON DELETE CASCADE," +
                        "FOREIGN KEY(QuizQuestionAnswerId) REFERENCES tQuizQuestionAnswers(_id) ON DELETE CASCADE," +
                        "UNIQUE(UserQuizQuestionSyncKey, QuizQuestionAnswerId) ON CONFLICT REPLACE" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tQuizLastCompletionDenorms(" +
                        "_id integer primary key," +
                        "QuizId integer NOT NULL," +
                        "UserId integer NOT NULL," +
                        "RoleId integer," +
                        "LastCompletionTimestamp integer NOT NULL" +
                        ")",
                "CREATE TABLE IF NOT EXISTS tTicketTypologyDescriptions(" +
                        "_id integer NOT NULL," +
                        "Locale text NOT NULL," +
                        "Description text NOT NULL," +
                        "PRIMARY KEY (_id,Locale))");

        // Ticket types, priorities and steps are lookup tables, each with a per-locale description
        // table built by DbSchema.createDescriptionsTable right after it.
        db.execSQL("CREATE TABLE IF NOT EXISTS tTicketTypes(" +
                "_id integer primary key," +
                "TicketTypeCode text," +
                "TicketTypologyId integer," +
                "Color text," +
                "IsTicketDescriptionRequired integer NOT NULL)");
        db.execSQL(DbSchema.createDescriptionsTable("tTicketTypeDescriptions", "tTicketTypes"));

        db.execSQL("CREATE TABLE IF NOT EXISTS tTicketPriorities(" +
                "_id integer primary key," +
                "PriorityOrder integer NOT NULL" +
                ")");
        db.execSQL(DbSchema.createDescriptionsTable("tTicketPriorityDescriptions", "tTicketPriorities"));

        db.execSQL("CREATE TABLE IF NOT EXISTS tTicketSteps(" +
                "_id integer primary key," +
                "StepCode text NOT NULL,"+
                "VisualOrder integer NOT NULL," +
                "IsClosed integer NOT NULL" +
                ")");
        db.execSQL(DbSchema.createDescriptionsTable("tTicketStepDescriptions", "tTicketSteps"));

        // Tickets are keyed by SyncKey, with a nullable ServerTicketId. TicketStepId and
        // PriorityId reference their tables without an ON DELETE action, so steps and priorities
        // in use cannot be deleted while enforcement is on. User and contact references are
        // cleared to NULL when their rows are deleted. Open and close dates are stored as text,
        // while the other times are integer timestamps.
        db.execSQL("CREATE TABLE IF NOT EXISTS tTickets(" +
                "SyncKey text primary key," +
                "ServerTicketId integer," +
                "TicketTypeId integer NOT NULL," +
                "TicketCode text NOT NULL," +
                "TicketStepId integer NOT NULL," +
                "PriorityId integer," +
                "Title text NOT NULL," +
                "Description text," +
                "OpeningUserId integer," +
                "OpenDateString text," +
                "CloseDateString text," +
                "TicketManagerUserId integer," +
                "Color text," +
                "ContactId integer," +
                "CompletionNotes text," +
                "TicketCreateTimestamp integer NOT NULL," +
                "LocalUpdateTimestamp integer NOT NULL," +
                "LocalUpdateUserId integer," +
                "ArticleStageId integer," +
                "ProductionArticleId integer," +
                "ProductionOrderId integer," +
                "DbVersion integer NOT NULL," +
                "SyncState integer NOT NULL," +
                "FOREIGN KEY(PriorityId) REFERENCES tTicketPriorities(_id)," +
                "FOREIGN KEY(TicketStepId) REFERENCES tTicketSteps(_id)," +
                "FOREIGN KEY(OpeningUserId) REFERENCES tUsers(_id) ON DELETE SET NULL," +
                "FOREIGN KEY(TicketManagerUserId) REFERENCES tUsers(_id) ON DELETE SET NULL," +
                "FOREIGN KEY(ContactId) REFERENCES tContacts(_id) ON DELETE SET NULL" +
                ")");

        // Holds one row per (TableName, ReferenceTableRowId, CustomOperationTypologyId). The
        // UNIQUE constraint has no conflict clause, so inserting a duplicate fails instead of
        // replacing.
        db.execSQL("CREATE TABLE IF NOT EXISTS tCustomOperations(" +
                "_id integer primary key," +
                "TableName text NOT NULL," +
                "ReferenceTableRowId integer NOT NULL," +
                "CustomOperationTypologyId integer NOT NULL," +
                "UNIQUE(TableName, ReferenceTableRowId,CustomOperationTypologyId)" +
                ")");

        // The batch also runs DbSchema.articleStagesViewSql. vMachinesWrap hides disabled
        // machines. The wrap views over targets and tools keep a row only when its user and
        // machine, where present, are enabled. The LEFT JOINs let through rows with a NULL UserId
        // or MachineId, and also rows whose id matches no user or machine, since the joined _id is
        // then NULL.
        StringUtils2.execStatements(db,
                DbSchema.articleStagesViewSql,
                "CREATE VIEW IF NOT EXISTS vMachinesWrap AS " +
                        " SELECT * FROM tMachines" +
                        " WHERE IsDisabled = 0",
                "CREATE VIEW IF NOT EXISTS vArticleStageTargetsWrap AS " +
                        " SELECT _ta.* " +
                        " FROM tArticleStageTargets _ta" +
                        " LEFT JOIN tUsers _us ON _ta.UserId = _us._id" +
                        " LEFT JOIN tMachines _ma ON _ta.MachineId = _ma._id" +
                        " WHERE (_us._id IS NULL OR _us.IsDisabled = 0) " +
                        " AND (_ma._id IS NULL OR _ma.IsDisabled = 0)",
                "CREATE VIEW IF NOT EXISTS vWrapToolsForMachinesWrap AS " +
                        " SELECT _tm.* " +
                        " FROM tToolsForMachines _tm" +
                        " LEFT JOIN tUsers _us ON _tm.UserId = _us._id" +
                        " LEFT JOIN tMachines _ma ON _tm.MachineId = _ma._id" +
                        " WHERE (_us._id IS NULL OR _us.IsDisabled = 0) " +
                        " AND (_ma._id IS NULL OR _ma.IsDisabled = 0)"
        );

        // vArticleStageStates gives 4 when IsDone is true; otherwise 0 with no activities, 1 when
        // one has a NULL EndTimestamp, 2 when the latest-ending activity lacks a StopCausalId, and
        // 3 otherwise. vArticleStates gives 4 when no stage has IsDone = 0, so an article without
        // stages gets 4; otherwise 0 when no stage has an activity or IsDone = 1, 1 with an open
        // activity, and 2 otherwise. vProductionOrderStates applies this per root article.
        // vOrderStates reaches articles through tOrderArticles and reports ServerStatus where the
        // others report 0. CompletionTimestamp is filled only in the state-4 case.
        StringUtils2.execStatements(db,
                "CREATE VIEW IF NOT EXISTS vArticleStageStates AS " +
                        "SELECT artStgId AS ArticleStageId, " +
                        " CASE WHEN isDone " +
                        " THEN 4" +
                        " ELSE CASE WHEN isStarted IS NULL" +
                        " THEN 0" +
                        " ELSE CASE WHEN isInProgress IS NOT NULL" +
                        " THEN 1" +
                        " ELSE CASE WHEN StopCausalId IS NULL" +
                        " THEN 2" +
                        " ELSE 3" +
                        " END" +
                        " END" +
                        " END" +
                        " END AS StateId, " +
                        " CASE WHEN isDone THEN CompletionTimestamp ELSE NULL END AS CompletionTimestamp FROM " +
                        " (" +
                        " SELECT artStg._id AS artStgId, artStg.IsDone AS IsDone, existing.isStarted, inProgress.isInProgress, Completion.CompletionTimestamp, StopCausal.StopCausalId" +
                        " FROM tArticleStages AS artStg" +
                        " LEFT JOIN" +
                        " (SELECT ArticleStageId AS artStgId, count(*)>0 AS isStarted FROM tActualActivities GROUP BY artStgId)" +
                        " AS existing ON artStg._id = existing.artStgId" +
                        " LEFT JOIN" +
                        " (SELECT ArticleStageId AS artStgId, count(*)>0 AS isInProgress FROM tActualActivities WHERE EndTimestamp IS NULL GROUP BY artStgId)" +
                        " AS inProgress ON artStg._id = inProgress.artStgId" +
                        " LEFT JOIN" +
                        " (SELECT ArticleStageId AS artStgId, MAX(Timestamp) AS CompletionTimestamp FROM tArticleStageEvents WHERE EventTypeId = 1 GROUP BY artStgId)" +
                        " AS Completion ON Completion.artStgId = artStg._id" +
                        " LEFT JOIN" +
                        "(SELECT _as._id AS artStgId, MAX(_ac.StopCausalId) as StopCausalId FROM tArticleStages _as" +
                        " JOIN tActualActivities _ac ON _as._id = _ac.ArticleStageId" +
                        " JOIN" +
                        "(SELECT _ac.ArticleStageId, MAX (_ac.EndTimestamp) AS maxEndTimestamp FROM tActualActivities _ac WHERE _ac.EndTimestamp IS NOT NULL GROUP BY _ac.ArticleStageId) AS _me" +
                        " ON _as._id = _me. ArticleStageId AND _ac.EndTimestamp = _me.maxEndTimestamp" +
                        " GROUP BY artStgId)" +
                        " AS StopCausal ON StopCausal.artStgId = artStg._id" +
                        ")",
                "CREATE VIEW IF NOT EXISTS vArticleStates AS " +
                        "SELECT artId AS ArticleId, " +
                        " CASE WHEN isNotCompleted IS NULL" +
                        " THEN 4" +
                        " ELSE CASE WHEN isStarted IS NULL" +
                        " THEN 0" +
                        " ELSE CASE WHEN isInProgress IS NOT NULL" +
                        " THEN 1" +
                        " ELSE 2" +
                        " END" +
                        " END" +
                        " END AS StateId," +
                        " CASE WHEN isNotCompleted IS NULL" +
                        " THEN CompletionTimestamp ELSE NULL " +
                        " END AS CompletionTimestamp FROM (" +
                        " SELECT art._id AS artId, isNotCompleted, existing.isStarted, inProgress.isInProgress, Completion.CompletionTimestamp" +
                        " FROM tArticles AS art LEFT JOIN" +
                        " (SELECT ArticleId AS artId, count(*)>0 AS isNotCompleted FROM tArticleStages WHERE IsDone = 0 GROUP BY artId) " +
                        "AS comp ON art._id = comp.artId" +
                        " LEFT JOIN (SELECT ArticleId AS artId, count(*)>0 AS isStarted FROM tArticleStages " +
                        "LEFT JOIN tActualActivities ON tActualActivities.ArticleStageId = tArticleStages._id WHERE tActualActivities._id IS NOT NULL OR tArticleStages.IsDone = 1 GROUP BY artId) " +
                        "AS existing ON art._id = existing.artId" +
                        " LEFT JOIN " +
                        "(SELECT ArticleId AS artId, count(*)>0 AS isInProgress FROM tActualActivities" +
                        " JOIN tArticleStages ON tActualActivities.ArticleStageId = tArticleStages._id " +
                        "WHERE EndTimestamp IS NULL GROUP BY artId) AS inProgress ON art._id = inProgress.artId" +
                        " LEFT JOIN (SELECT _as.ArticleId AS artId, MAX(Timestamp) AS CompletionTimestamp FROM tArticleStageEvents _ev " +
                        " JOIN tArticleStages _as ON _as._id = _ev.ArticleStageId " +
                        "WHERE _ev.EventTypeId = 1 GROUP BY artId) AS Completion ON Completion.artId = art._id" +
                        ")",
                "CREATE VIEW IF NOT EXISTS vProductionOrderStates AS " +
                        "SELECT ordId AS ProductionOrderId, " +
                        " CASE WHEN isNotCompleted IS NULL" +
                        " THEN 4" +
                        " ELSE CASE WHEN isStarted IS NULL" +
                        " THEN 0" +
                        " ELSE CASE WHEN isInProgress IS NOT NULL" +
                        " THEN 1" +
                        " ELSE 2" +
                        " END" +
                        " END" +
                        " END AS StateId," +
                        " CASE WHEN isNotCompleted IS NULL" +
                        " THEN CompletionTimestamp ELSE NULL " +
                        " END AS CompletionTimestamp FROM (" +
                        " SELECT ord._id AS ordId, isNotCompleted, existing.isStarted, inProgress.isInProgress, Completion.CompletionTimestamp " +
                        " FROM tArticles AS ord LEFT JOIN" +
                        " (SELECT RootArticleId AS ordId, count(*)>0 AS isNotCompleted FROM tArticleStages " +
                        "JOIN tArticles ON tArticleStages.ArticleId = tArticles._id WHERE IsDone = 0 GROUP BY ordId) " +
                        "AS comp ON ord._id = comp.ordId" +
                        " LEFT JOIN (SELECT RootArticleId AS ordId, count(*)>0 AS isStarted FROM tArticles " +
                        "JOIN tArticleStages ON tArticleStages.ArticleId = tArticles._id " +
                        "LEFT JOIN tActualActivities ON tActualActivities.ArticleStageId = tArticleStages._id " +
                        "WHERE tActualActivities._id IS NOT NULL OR tArticleStages.IsDone = 1 GROUP BY ordId) " +
                        "AS existing ON ord._id = existing.ordId" +
                        " LEFT JOIN " +
                        "(SELECT RootArticleId AS ordId, count(*)>0 AS isInProgress FROM tActualActivities" +
                        " JOIN tArticleStages ON tActualActivities.ArticleStageId = tArticleStages._id " +
                        "JOIN tArticles ON tArticleStages.ArticleId = tArticles._id " +
                        "WHERE EndTimestamp IS NULL GROUP BY ordId) AS inProgress ON ord._id = inProgress.ordId" +
                        " LEFT JOIN (" +
                        "SELECT _ar.RootArticleId AS ordId, MAX(Timestamp) AS CompletionTimestamp FROM tArticleStageEvents _ev " +
                        " JOIN tArticleStages _as ON _as._id = _ev.ArticleStageId " +
                        "JOIN tArticles _ar ON _ar._id = _as.ArticleId " +
                        "WHERE _ev.EventTypeId = 1 GROUP BY ordId) AS Completion ON Completion.ordId = ord._id" +
                        " WHERE ord._id = ord.RootArticleId)",
                "CREATE VIEW IF NOT EXISTS vOrderStates AS " +
                        "SELECT ordId AS OrderId, " +
                        " CASE WHEN isNotCompleted IS NULL" +
                        " THEN 4" +
                        " ELSE CASE WHEN isStarted IS NULL" +
                        " THEN ServerStatus" +
                        " ELSE CASE WHEN isInProgress IS NOT NULL" +
                        " THEN 1" +
                        " ELSE 2" +
                        " END" +
                        " END" +
                        " END AS StateId," +
                        " CASE WHEN isNotCompleted IS NULL" +
                        " THEN CompletionTimestamp ELSE NULL " +
                        " END AS CompletionTimestamp FROM (" +
                        "SELECT ord._id AS ordId, ord.ServerStatus, comp.isNotCompleted, existing.isStarted, inProgress.isInProgress, Completion.CompletionTimestamp " +
                        "FROM tOrders ord " +
                        " LEFT JOIN ( " +
                        "SELECT _or._id AS ordId, count(*)>0 AS isNotCompleted FROM tArticleStages _as " +
                        "JOIN tArticles _ar ON _ar._id = _as.ArticleId " +
                        "JOIN tArticles _ra ON _ra._id = _ar.RootArticleId " +
                        "JOIN tOrderArticles _oa ON _oa.ArticleId = _ra._id " +
                        "JOIN tOrders _or on _or._id = _oa.OrderId " +
                        "WHERE _as.IsDone = 0 GROUP BY _or._id) as comp on comp.ordId = ord._id LEFT JOIN (" +
                        " SELECT _or._id AS ordId, count(*)>0 AS isStarted FROM tOrders _or " +
                        " JOIN tOrderArticles _oa on _or._id = _oa.OrderId " +
                        "JOIN tArticles _ra ON _oa.ArticleId = _ra._id " +
                        "JOIN tArticles _ar ON _ra._id = _ar.RootArticleId " +
                        "JOIN tArticleStages _as ON _ar._id = _as.ArticleId " +
                        "LEFT JOIN tActualActivities _aa ON _as._id = _aa.ArticleStageId " +
                        "WHERE _aa._id IS NOT NULL OR _as.IsDone = 1" +
                        " GROUP BY _or._id) AS existing ON existing.ordId = ord._id " +
                        "LEFT JOIN ( " +
                        "SELECT _or._id AS ordId, count(*)>0 AS isInProgress FROM tActualActivities _aa " +
                        "JOIN tArticleStages _as ON _as._id = _aa.ArticleStageId " +
                        "JOIN tArticles _ar ON _ar._id = _as.ArticleId " +
                        "JOIN tArticles _ra ON _ra._id = _ar.RootArticleId " +
                        "JOIN tOrderArticles _oa ON _oa.ArticleId = _ra._id " +
                        "JOIN tOrders _or on _or._id = _oa.OrderId WHERE _aa.EndTimestamp IS NULL GROUP BY _or._id) AS inProgress ON inProgress.ordId = ord._id " +
                        "LEFT JOIN ( " +
                        "SELECT _oa.OrderId AS ordId, MAX(Timestamp) AS CompletionTimestamp FROM tArticleStageEvents _ev " +
                        " JOIN tArticleStages _as ON _as._id = _ev.ArticleStageId " +
                        "JOIN tArticles _ar ON _ar._id = _as.ArticleId " +
                        "JOIN tArticles _ra ON _ra._id = _ar.RootArticleId " +
                        "JOIN tOrderArticles _oa ON _oa.ArticleId = _ra._id " +
                        "WHERE _ev.EventTypeId = 1 GROUP BY _oa.OrderId) As Completion ON Completion.ordId = ord._id" +
                        ")"
        );
        // vContactStates and vOrderGroupStates roll up vOrderStates per contact or per group: 4
        // when every order is 4; otherwise 0 when every order is 4 or 0; otherwise 1 when any
        // order is 1; otherwise 2. Example: orders in states 4, 0 and 2 give 2. Orders with a NULL
        // ContactId or OrderGroupId fall into a single NULL group. The two total views sum
        // produced and rejected quantities per stage, along with the part of each that does not
        // hang under a group row.
        StringUtils2.execStatements(db,
                "CREATE VIEW IF NOT EXISTS vContactStates AS " +
                        " SELECT cntcId AS ContactId, " +
                        " CASE WHEN isCompleted" +
                        " THEN 4" +
                        " ELSE CASE WHEN isStartedOrCompleted" +
                        " THEN 0" +
                        " ELSE CASE WHEN isInProgress" +
                        " THEN 1" +
                        " ELSE 2" +
                        " END" +
                        " END" +
                        " END AS StateId," +
                        " CASE WHEN isCompleted" +
                        " THEN CompletionTimestamp ELSE NULL" +
                        " END AS CompletionTimestamp FROM (" +
                        " SELECT _or.ContactId AS cntcId, " +
                        "SUM(CASE WHEN _os.StateId != 4 THEN 1 ELSE 0 END)=0 " +
                        "AS isCompleted, " +
                        "SUM(CASE WHEN _os.StateId != 4" +
                        " AND _os.StateId != 0 THEN 1 ELSE 0 END)=0 " +
                        "AS isStartedOrCompleted," +
                        " SUM(CASE WHEN _os.StateId = 1 THEN 1 ELSE 0 END)>0 AS isInProgress, " +
                        "MAX(_os.CompletionTimestamp) AS CompletionTimestamp FROM tOrders _or" +
                        " JOIN vOrderStates _os ON _os.OrderId = _or._id GROUP BY _or.ContactId)",
                "CREATE VIEW IF NOT EXISTS vOrderGroupStates AS " +
                        " SELECT orderGroupId AS OrderGroupId, " +
                        " CASE WHEN isCompleted" +
                        " THEN 4" +
                        " ELSE CASE WHEN isStartedOrCompleted" +
                        " THEN 0" +
                        " ELSE CASE WHEN isInProgress" +
                        " THEN 1" +
                        " ELSE 2" +
                        " END" +
                        " END" +
                        " END AS StateId," +
                        " CASE WHEN isCompleted" +
                        " THEN CompletionTimestamp ELSE NULL" +
                        " END AS CompletionTimestamp FROM (" +
                        " SELECT _or.OrderGroupId AS orderGroupId, " +
                        "SUM(CASE WHEN _os.StateId != 4" +
                        " THEN 1 ELSE 0 END)=0 AS isCompleted, " +
                        "SUM(CASE WHEN _os.StateId != 4" +
                        " AND _os.StateId != 0" +
                        " THEN 1 ELSE 0 END)=0 AS isStartedOrCompleted," +
                        " SUM(CASE WHEN _os.StateId = 1" +
                        " THEN 1 ELSE 0 END)>0 AS isInProgress, " +
                        "MAX(_os.CompletionTimestamp) AS CompletionTimestamp FROM tOrders _or" +
                        " JOIN vOrderStates _os ON _os.OrderId = _or._id GROUP BY _or.OrderGroupId)",
                "CREATE VIEW IF NOT EXISTS vArticleStageTotalProducedQuantities AS " +
                        "SELECT ArticleStageId AS ArticleStageId, SUM(Quantity) AS TotalProducedQuantity, " +
                        "SUM(CASE WHEN GroupArticleStageProducedQuantitySyncKey IS NULL THEN Quantity ELSE 0 END) AS " +
                        "NotFromGroupProducedQuantity FROM tArticleStageProducedQuantities " +
                        "GROUP BY ArticleStageId",
                "CREATE VIEW IF NOT EXISTS vArticleStageTotalRejectedQuantities AS " +
                        "SELECT ArticleStageId AS ArticleStageId, SUM(Quantity) AS TotalRejectedQuantity, " +
                        "SUM(CASE WHEN GroupArticleStageProducedQuantitySyncKey IS NULL THEN Quantity ELSE 0 END) AS " +
                        "NotFromGroupRejectedQuantity FROM tArticleStageRejectedQuantities " +
                        "GROUP BY ArticleStageId"
                );

        // vArticleStageSync lists only stages that have an activity whose SyncState is not 2, with
        // IsNotSynchronized 1. vArticleImages inner-joins each article to its root, so an article
        // whose RootArticleId matches no row is dropped, while images are optional.
        // vLastQualityGroupLastResults keeps, per group and stage, the record with the latest
        // Timestamp, breaking ties by the larger SyncKey, through an anti-join on t2. A pair with
        // no records yields NULL keys. IsPassed is SUM(1 - IsValid) = 0. vLastQualityRecordResults
        // gives that flag for every record and stage.
        StringUtils2.execStatements(db,
                "CREATE VIEW IF NOT EXISTS vArticleStageSync AS " +
                        "SELECT ArticleStageId,COUNT(*) > 0 AS IsNotSynchronized " +
                        "FROM tActualActivities " +
                        "WHERE SyncState != 2 " +
                        "GROUP BY ArticleStageId",
                "CREATE VIEW IF NOT EXISTS vArticleImages AS " +
                        "SELECT " +
                        " articolo._id AS ArticleId, articleImage.Path AS ArticleImagePath, " +
                        "articleImage.StateId AS ArticleImageStateId, orderImage.Path AS ProductionOrderImagePath, " +
                        "orderImage.StateId AS ProductioOrderImageStateId " +
                        "FROM tArticles AS articolo " +
                        " JOIN tArticles AS ordine on ordine._id = articolo.RootArticleId" +
                        " LEFT JOIN tImages AS articleImage ON articolo.ImageId = articleImage._id " +
                        "LEFT JOIN tImages AS orderImage ON ordine.ImageId = orderImage._id",
                "CREATE VIEW IF NOT EXISTS vLastQualityGroupLastResults AS " +
                        "SELECT qc. QualityControlGroupId AS QualityControlGroupId, qcfas.ArticleStageId AS ArticleStageId, " +
                        "MAX(qcr.Timestamp) AS Timestamp, " +
                        "SUM(1 - qcv.IsValid ) = 0 AS IsPassed, qcr.SyncKey AS QualityControlRecordSyncKey " +
                        "FROM tQualityControlGroups AS qcg" +
                        " JOIN tQualityControls AS qc ON qcg._id = qc.QualityControlGroupId" +
                        " JOIN tQualityControlsForArticleStages AS qcfas ON qc._id = qcfas.QualityControlId" +
                        " LEFT JOIN tQualityControlValues AS qcv ON qcfas._id = qcv.QualityControlForArticleStageId" +
                        " LEFT JOIN tQualityControlRecords AS qcr ON qcv.QualityControlRecordSyncKey = qcr.SyncKey" +
                        " LEFT JOIN " +
                        "(SELECT qc. QualityControlGroupId, qcfas.ArticleStageId, qcr.Timestamp, qcr.SyncKey" +
                        " FROM tQualityControls AS qc" +
                        " JOIN tQualityControlsForArticleStages AS qcfas ON qc._id = qcfas.QualityControlId" +
                        " JOIN tQualityControlValues AS qcv ON qcfas._id = qcv.QualityControlForArticleStageId" +
                        " JOIN tQualityControlRecords AS qcr ON qcv.QualityControlRecordSyncKey = qcr.SyncKey" +
                        " GROUP BY qc.QualityControlGroupId, qcfas.ArticleStageId, qcr.SyncKey" +
                        " ) AS t2" +
                        " ON qc.QualityControlGroupId = t2.QualityControlGroupId AND qcfas.ArticleStageId = t2.ArticleStageId AND " +
                        "(qcr.Timestamp < t2. Timestamp OR (qcr.Timestamp = t2. Timestamp AND qcr.SyncKey < t2.SyncKey))" +
                        " WHERE t2.QualityControlGroupId IS NULL AND NOT qcg.Deleted AND NOT qc.Deleted AND qcfas.Enabled" +
                        " GROUP BY qc.QualityControlGroupId, qcfas.ArticleStageId, qcr.SyncKey",
                "CREATE VIEW IF NOT EXISTS vLastQualityRecordResults AS " +
                        " SELECT qcfas.ArticleStageId AS ArticleStageId, qcr.Timestamp AS Timestamp, " +
                        "qcr.SyncKey AS QualityControlRecordSyncKey, SUM(1 - qcv.IsValid) = 0 AS IsPassed" +
                        " FROM tQualityControlRecords AS qcr" +
                        " JOIN tQualityControlValues AS qcv ON qcr.SyncKey = qcv.QualityControlRecordSyncKey" +
                        " JOIN tQualityControlsForArticleStages AS qcfas ON qcv.QualityControlForArticleStageId = qcfas._id" +
                        " GROUP BY qcr.SyncKey, qcfas.ArticleStageId, qcr.Timestamp, qcr.SyncKey"
                );

        // vMinScheduledStartTime gives the earliest scheduled start per stage.
        // vArticleProducedQuantities takes, per article, the smallest produced total across stages
        // with MultiplyPerQuantity = 1, counting a stage without produced rows as 0; totals of 10,
        // 7 and none give 0. vMachineStates sets IsRunning to 1 while any activity on the machine
        // lacks an EndTimestamp. vLastPausedActualActivities keeps, per machine and user, the
        // closed, non-deferred, non-dummy activities that end at that pair's latest end; the user
        // is StartUserId when supervised and EndUserId otherwise. Equal end times yield several
        // rows.
        StringUtils2.execStatements(db,
                "CREATE VIEW IF NOT EXISTS vMinScheduledStartTime AS " +
                        "SELECT ArticleStageId AS ArticleStageId," +
                        "MIN(StartTimestamp) AS Timestamp " +
                        "FROM tScheduledActivities " +
                        "GROUP BY ArticleStageId",
                "CREATE VIEW IF NOT EXISTS vArticleProducedQuantities AS " +
                        " SELECT _as.ArticleId AS ArticleId, " +
                        "MIN(COALESCE(_asp.TotalProducedQuantity,0)) AS ArticleProducedQuantity " +
                        "FROM tArticleStages _as " +
                        "LEFT JOIN vArticleStageTotalProducedQuantities _asp ON _as._id = _asp.ArticleStageId " +
                        "LEFT JOIN vArticleStageTotalRejectedQuantities _asr ON _as._id = _asr.ArticleStageId " +
                        "WHERE _as.MultiplyPerQuantity = 1 " +
                        "GROUP BY _as.ArticleId",
                "CREATE VIEW IF NOT EXISTS vMachineStates AS " +
                        " SELECT _m._id as _id, CASE WHEN _sub.MachineId IS NULL THEN 0 ELSE 1 END AS IsRunning " +
                        "FROM tMachines _m " +
                        "LEFT JOIN ( " +
                        "SELECT DISTINCT MachineId " +
                        "FROM tActualActivities " +
                        "WHERE EndTimestamp IS NULL " +
                        ") AS _sub " +
                        "ON _m._id = _sub.MachineId",
                "CREATE VIEW IF NOT EXISTS vLastPausedActualActivities AS " +
                        " SELECT " +
                        " _aa.ActualActivityId AS ActualActivityId," +
                        "_aa.UserId AS UserId" +
                        " FROM " +
                        " ( " +
                        " SELECT _id AS ActualActivityId," +
                        "MachineId AS MachineId," +
                        "EndTimestamp AS EndTimestamp, " +
                        "CASE WHEN IsSupervised = 1 " +
                        " THEN StartUserId ELSE EndUserId END AS UserId " +
                        "FROM tActualActivities " +
                        "WHERE EndTimestamp IS NOT NULL " +
                        "AND UserId IS NOT NULL " +
                        "AND IsDummyUser = 0 " +
                        "AND IsDeferred = 0) _aa" +
                        " JOIN " +
                        " ( " +
                        " SELECT MachineId,UserId, MAX(EndTimestamp) AS EndTimestamp" +
                        " FROM " +
                        " ( " +
                        " SELECT MachineId AS MachineId,EndTimestamp AS EndTimestamp, " +
                        "CASE WHEN IsSupervised = 1 " +
                        " THEN StartUserId ELSE EndUserId END AS UserId " +
                        "FROM tActualActivities " +
                        "WHERE EndTimestamp IS NOT NULL " +
                        "AND UserId IS NOT NULL " +
                        "AND IsDummyUser = 0 " +
                        "AND IsDeferred = 0) _res " +
                        "GROUP BY MachineId, UserId) _last " +
                        "ON _aa.UserId = _last.UserId AND _aa.MachineId = _last.MachineId AND _aa.EndTimestamp = _last.EndTimestamp"
               );

        // vArticleData sets BomTypeId to 0 for root articles (_id = RootArticleId), 1 for other
        // articles with tBom children or stages, and 2 otherwise. A group member's remaining
        // quantity is its article Quantity minus produced plus the rejects tied to this group: 100
        // - 30 + 5 = 75. Produced rows hanging under a group row recorded on this group's own
        // stage are left out. For the target view, a member needs 1 when MultiplyPerQuantity is 0,
        // 0 when nothing remains, and otherwise (r + m - 1) / m, so 75 with multiplier 10 gives 8.
        // The view then takes the MAX and MIN over the members.
        StringUtils2.execStatements(db,
                "CREATE VIEW IF NOT EXISTS vArticleData AS " +
                        " SELECT " +
                        " ArticleId AS ArticleId, " +
                        "IsRootArticle AS IsRootArticle, " +
                        "IsParent AS IsParent, " +
                        "HasArticleStages AS HasArticleStages, " +
                        "CASE WHEN IsRootArticle = 1 THEN 0" +
                        " ELSE CASE WHEN IsParent = 1 OR HasArticleStages = 1 THEN 1" +
                        " ELSE 2" +
                        " END END AS BomTypeId " +
                        "FROM " +
                        "( " +
                        "SELECT _ar._id AS ArticleId, " +
                        "CASE WHEN _ar._id = _ar.RootArticleId THEN 1 ELSE 0 END AS IsRootArticle, " +
                        "CASE WHEN EXISTS (select *  FROM tBom _b WHERE _b.ParentArticleId = _ar._id) THEN 1 ELSE 0 END AS IsParent, " +
                        "CASE WHEN EXISTS (select * FROM tArticleStages _as WHERE _as.ArticleId = _ar._id) THEN 1 ELSE 0 END AS HasArticleStages " +
                        "FROM tArticles _ar)",
                "CREATE VIEW IF NOT EXISTS vArticleStageGroupGroupedRemainingQuantities AS " +
                        " SELECT " +
                        " _gr._id AS ArticleStageGroupId, _gras.ArticleStageId AS ArticleStageId, " +
                        "_ar.Quantity - IFNULL(_pq.ProducedQuantity, 0) + IFNULL(_rq.RejectedQuantity, 0) " +
                        "AS RemainingQuantity " +
                        "FROM tArticleStageGroups _gr " +
                        "JOIN tArticleStageGroupsForArticleStages _gras ON _gr._id = _gras.ArticleStageGroupId " +
                        "JOIN tArticleStages _as ON _gras.ArticleStageId = _as._id " +
                        "JOIN tArticles _ar ON _as.ArticleId = _ar._id " +
                        "LEFT JOIN " +
                        "(SELECT _gras2.ArticleStageGroupId, _gras2.ArticleStageId, SUM(_pq.Quantity) AS ProducedQuantity " +
                        "FROM tArticleStageGroupsForArticleStages _gras2 " +
                        "LEFT JOIN tArticleStageProducedQuantities _pq ON _gras2.ArticleStageId = _pq.ArticleStageId " +
                        "LEFT JOIN tArticleStageProducedQuantities _pqgr ON _pq.GroupArticleStageProducedQuantitySyncKey = _pqgr.SyncKey " +
                        "WHERE _pq.GroupArticleStageProducedQuantitySyncKey IS NULL OR _pqgr.ArticleStageId <> _gras2.ArticleStageGroupId " +
                        "GROUP BY _gras2.ArticleStageGroupId, _gras2.ArticleStageId " +
                        ") _pq ON _gras.ArticleStageGroupId = _pq.ArticleStageGroupId AND _gras.ArticleStageId = _pq.ArticleStageId " +
                        "LEFT JOIN " +
                        "(SELECT _gras2.ArticleStageGroupId, _gras2.ArticleStageId, SUM(_rq.Quantity) AS RejectedQuantity " +
                        "FROM tArticleStageGroupsForArticleStages _gras2 " +
                        "JOIN tArticleStageRejectedQuantities _rq ON _gras2.ArticleStageId = _rq.ArticleStageId " +
                        "JOIN tArticleStageProducedQuantities _pqgr ON _rq.GroupArticleStageProducedQuantitySyncKey = _pqgr.SyncKey " +
                        "AND _pqgr.ArticleStageId = _gras2.ArticleStageGroupId " +
                        "GROUP BY _gras2.ArticleStageGroupId, _gras2.ArticleStageId " +
                        ") _rq ON _gras.ArticleStageGroupId = _rq.ArticleStageGroupId AND _gras.ArticleStageId = _rq.ArticleStageId",
                "CREATE VIEW IF NOT EXISTS vArticleStageGroupTargetQuantities AS " +
                        " SELECT " +
                        "ArticleStageGroupId, " +
                        "MAX(MinProcessings) AS FullCoverageQuantity, " +
                        "MIN(MinProcessings) AS MinimumCoverageQuantity " +
                        "FROM " +
                        "( " +
                        "SELECT " +
                        " _gr._id AS ArticleStageGroupId " +
                        ", CASE " +
                        "WHEN _as.MultiplyPerQuantity = 0 THEN 1 " +
                        "WHEN _ar.Quantity <= IFNULL(_pq.ProducedQuantity, 0) - IFNULL(_rq.RejectedQuantity, 0) THEN 0 " +
                        "ELSE " +
                        "(_ar.Quantity - IFNULL(_pq.ProducedQuantity, 0) + IFNULL(_rq.RejectedQuantity, 0) + _gras.QuantityMultiplier - 1) / " +
                        " _gras.QuantityMultiplier END AS MinProcessings " +
                        "FROM tArticleStageGroups _gr " +
                        "JOIN tArticleStageGroupsForArticleStages _gras ON _gr._id = _gras.ArticleStageGroupId " +
                        "JOIN tArticleStages _as ON _gras.ArticleStageId = _as._id " +
                        "JOIN tArticles _ar ON _as.ArticleId = _ar._id " +
                        "LEFT JOIN " +
                        "(SELECT _gras2.ArticleStageGroupId, _gras2.ArticleStageId, SUM(_pq.Quantity) AS ProducedQuantity " +
                        "FROM tArticleStageGroupsForArticleStages _gras2 " +
                        "LEFT JOIN tArticleStageProducedQuantities _pq ON _gras2.ArticleStageId = _pq.ArticleStageId " +
                        "LEFT JOIN tArticleStageProducedQuantities _pqgr ON _pq.GroupArticleStageProducedQuantitySyncKey = _pqgr.SyncKey " +
                        "WHERE _pq.GroupArticleStageProducedQuantitySyncKey IS NULL OR _pqgr.ArticleStageId <> _gras2.ArticleStageGroupId " +
                        "GROUP BY _gras2.ArticleStageGroupId, _gras2.ArticleStageId " +
                        ") _pq ON _gras.ArticleStageGroupId = _pq.ArticleStageGroupId AND _gras.ArticleStageId = _pq.ArticleStageId " +
                        "LEFT JOIN " +
                        "(SELECT _gras2.ArticleStageGroupId, _gras2.ArticleStageId, SUM(_rq.Quantity) AS RejectedQuantity " +
                        "FROM tArticleStageGroupsForArticleStages _gras2 " +
                        "JOIN tArticleStageRejectedQuantities _rq ON _gras2.ArticleStageId = _rq.ArticleStageId " +
                        "JOIN tArticleStageProducedQuantities _pqgr ON _rq.GroupArticleStageProducedQuantitySyncKey = _pqgr.SyncKey AND _pqgr.ArticleStageId = _gras2.ArticleStageGroupId " +
                        "GROUP BY _gras2.ArticleStageGroupId, _gras2.ArticleStageId " +
                        ") _rq ON _gras.ArticleStageGroupId = _rq.ArticleStageGroupId AND _gras.ArticleStageId = _rq.ArticleStageId) " +
                        "GROUP BY ArticleStageGroupId",
                "CREATE VIEW IF NOT EXISTS vArticleStageIsStarted AS " +
                        " SELECT " +
                        "_as._id AS ArticleStageId, " +
                        "EXISTS (SELECT 1 FROM tActualActivities _aa WHERE _aa.ArticleStageId = _as._id) AS IsStarted " +
                        "FROM tArticleStages _as");

        // A group is startable when its own stage has an activity, or when no member stage has a
        // linked previous stage that is unstarted and whose article Quantity is above 0.
        // vGroupCommonModelComponents keeps a component model only when the count of tBom child
        // rows of that model across the member stages equals the number of members; three members,
        // each with one child of model M, give 3 = 3. Article rejects come in two views: those
        // recorded on the article's stages, and those recorded on the article directly.
        StringUtils2.execStatements(db,
                "CREATE VIEW IF NOT EXISTS vArticleStageGroupIsStartable AS " +
                        " SELECT " +
                        "_gr._id AS ArticleStageGroupId, " +
                        "_mst.IsStarted = 1 OR NOT EXISTS (SELECT 1 FROM tArticleStageGroupsForArticleStages _asgfas " +
                        " LEFT JOIN tArticleStageLinks _li ON _asgfas.ArticleStageId = _li.FollowingArticleStageId LEFT JOIN vArticleStageIsStarted _st ON _li.PreviousArticleStageId = _st.ArticleStageId LEFT JOIN tArticleStages _pras ON _li.PreviousArticleStageId = _pras._id LEFT JOIN tArticles _prar ON _pras.ArticleId = _prar._id WHERE _asgfas.ArticleStageGroupId = _gr._id AND _st.IsStarted = 0 AND _prar.Quantity > 0) AS IsStartable FROM tArticleStageGroups _gr JOIN vArticleStageIsStarted _mst ON _gr._id = _mst.ArticleStageId",
                "CREATE VIEW IF NOT EXISTS vGroupCommonModelComponents AS " +
                    "SELECT " +
                    " _gr._id AS ArticleStageGroupId, " +
                    "_gr.CommonElementId AS ArticleStageGroupCommonElementLevel, " +
                    "_ar.ModelArticleId AS ComponentModelId, _ar._id AS ComponentId, _bo.ChildQuantity AS ComponentBomQuantity, " +
                    "_as._id AS ArticleStageId, _gras.QuantityMultiplier AS ArticleStageQuantityForGroup " +
                    "FROM tArticleStageGroups _gr " +
                    "JOIN " +
                    "( " +
                    "SELECT ArticleStageGroupId, count(*) As ArticleStageCount " +
                    "FROM tArticleStageGroupsForArticleStages " +
                    "GROUP BY ArticleStageGroupId " +
                    ") as _asco on _gr._id = _asco.ArticleStageGroupId " +
                    "JOIN " +
                    "( " +
                    "SELECT _gras.ArticleStageGroupId, _ar.ModelArticleId, count(*) AS ModelCount " +
                    "FROM tArticleStageGroupsForArticleStages _gras " +
                    "JOIN tArticleStages _as ON _gras.ArticleStageId = _as._id " +
                    "JOIN tBom _bo ON _as.ArticleId = _bo.ParentArticleId " +
                    "JOIN tArticles _ar ON _bo.ChildArticleId = _ar._id " +
                    "GROUP BY _gras.ArticleStageGroupId, _ar.ModelArticleId " +
                    ") _moco on _gr._id = _moco.ArticleStageGroupId AND _asco.ArticleStageCount = _moco.ModelCount " +
                    "JOIN tArticleStageGroupsForArticleStages _gras ON _gr._id = _gras.ArticleStageGroupId " +
                    "JOIN tArticleStages _as ON _gras.ArticleStageId = _as._id " +
                    "JOIN tBom _bo ON _as.ArticleId = _bo.ParentArticleId " +
                    "JOIN tArticles _ar ON _bo.ChildArticleId = _ar._id AND _ar.ModelArticleId = _moco.ModelArticleId",
                "CREATE VIEW IF NOT EXISTS vArticleRejectedOnProcessQuantities AS " +
                        "SELECT _as.ArticleId AS ArticleId," +
                        " SUM(_rq.Quantity) AS Quantity " +
                        "FROM tArticleStages _as " +
                        "JOIN tArticleStageRejectedQuantities _rq ON _as._id = _rq.ArticleStageId " +
                        "GROUP BY _as.ArticleId",
                "CREATE VIEW IF NOT EXISTS vArticleRejectedAfterQuantities AS SELECT ArticleId AS ArticleId," +
                        " SUM(Quantity) AS Quantity" +
                        " FROM tArticleRejectedQuantities " +
                        "GROUP BY ArticleId"
    );

        // Component rejects are summed per component and ParentArticleStageId, then per parent
        // article through that stage. The inner join leaves rejects with a NULL or unmatched
        // ParentArticleStageId out of the parent view. The two priority views take the highest
        // Priority per user over stages with IsDone = 0 and no event of type 1, grouped per
        // article and per RootArticleId.
        StringUtils2.execStatements(db,
                "CREATE VIEW IF NOT EXISTS vComponentByArticleStageTotalRejectedQuantities AS SELECT " +
                        "ArticleId AS ComponentId, ParentArticleStageId AS ArticleStageId, SUM(Quantity) AS Quantity FROM tArticleRejectedQuantities GROUP BY ArticleId, ParentArticleStageId",
                "CREATE VIEW IF NOT EXISTS vComponentByParentTotalRejectedQuantities AS SELECT " +
                        "_as.ArticleId AS ParentArticleId, _rq.ComponentId, SUM(_rq.Quantity) AS Quantity " +
                        "FROM vComponentByArticleStageTotalRejectedQuantities _rq " +
                        "JOIN tArticleStages _as ON _rq.ArticleStageId = _as._id " +
                        "GROUP BY _as.ArticleId, _rq.ComponentId",
                "CREATE VIEW IF NOT EXISTS vArticleUserPriorities AS " +
                        " SELECT " +
                        "_as.ArticleId AS ArticleId, _up.UserId AS UserId, MAX(_up.Priority) AS Priority" +
                        " FROM vArticleStagesPlusGroups _as" +
                        " JOIN tArticleStageUserPriorities _up ON _as._id = _up.ArticleStageId " +
                        "LEFT JOIN tArticleStageEvents _re ON _as._id = _re.ArticleStageId AND _re.EventTypeId = 1" +
                        " WHERE _as.IsDone = 0 " +
                        "AND _re.ArticleStageId IS NULL" +
                        " GROUP BY _as.ArticleId, _up.UserId",
                "CREATE VIEW IF NOT EXISTS vProductionOrderUserPriorities AS " +
                        " SELECT " +
                        "_ar.RootArticleId AS ProductionOrderId, _up.UserId AS UserId, MAX(_up.Priority) AS Priority" +
                        " FROM vArticleStagesPlusGroups _as" +
                        " JOIN tArticles _ar ON _as.ArticleId = _ar._id " +
                        "JOIN tArticleStageUserPriorities _up ON _as._id = _up.ArticleStageId " +
                        "LEFT JOIN tArticleStageEvents _re ON _as._id = _re.ArticleStageId AND _re.EventTypeId = 1" +
                        " WHERE _as.IsDone = 0 " +
                        "AND _re.ArticleStageId IS NULL" +
                        " GROUP BY _ar.RootArticleId, _up.UserId");

        // The same priority rule is rolled up through tOrderArticles to orders, and then through
        // tOrders to contacts and to order groups. vArticleStageActiveUsers lists each StartUserId
        // that has an open, supervised, non-dummy activity on a stage; GROUP BY ensures each user
        // appears once per stage.
        StringUtils2.execStatements(db,
                "CREATE VIEW IF NOT EXISTS vOrderUserPriorities AS " +
                        " SELECT " +
                        "_oa.OrderId AS OrderId, _up.UserId AS UserId, MAX(_up.Priority) AS Priority" +
                        " FROM vArticleStagesPlusGroups _as" +
                        " JOIN tArticles _ar ON _as.ArticleId = _ar._id " +
                        "JOIN tArticleStageUserPriorities _up ON _as._id = _up.ArticleStageId " +
                        "JOIN tOrderArticles _oa ON _ar.RootArticleId = _oa.ArticleId " +
                        "LEFT JOIN tArticleStageEvents _re ON _as._id = _re.ArticleStageId AND _re.EventTypeId = 1" +
                        " WHERE _as.IsDone = 0 " +
                        "AND _re.ArticleStageId IS NULL" +
                        " GROUP BY _oa.OrderId, _up.UserId",
                "CREATE VIEW IF NOT EXISTS vContactUserPriorities AS " +
                        " SELECT " +
                        "_or.ContactId AS ContactId, _up.UserId AS UserId, MAX(_up.Priority) AS Priority" +
                        " FROM vArticleStagesPlusGroups _as" +
                        " JOIN tArticles _ar ON _as.ArticleId = _ar._id " +
                        "JOIN tArticleStageUserPriorities _up ON _as._id = _up.ArticleStageId " +
                        "JOIN tOrderArticles _oa ON _ar.RootArticleId = _oa.ArticleId " +
                        "JOIN tOrders _or ON _oa.OrderId = _or._id " +
                        "LEFT JOIN tArticleStageEvents _re ON _as._id = _re.ArticleStageId AND _re.EventTypeId = 1" +
                        " WHERE _as.IsDone = 0 " +
                        "AND _re.ArticleStageId IS NULL" +
                        " GROUP BY _or.ContactId, _up.UserId",
                "CREATE VIEW IF NOT EXISTS vOrderGroupUserPriorities AS " +
                        " SELECT " +
                        "_or.OrderGroupId AS OrderGroupId, _up.UserId AS UserId, MAX(_up.Priority) AS Priority" +
                        " FROM vArticleStagesPlusGroups _as" +
                        " JOIN tArticles _ar ON _as.ArticleId = _ar._id " +
                        "JOIN tArticleStageUserPriorities _up ON _as._id = _up.ArticleStageId " +
                        "JOIN tOrderArticles _oa ON _ar.RootArticleId = _oa.ArticleId " +
                        "JOIN tOrders _or ON _oa.OrderId = _or._id " +
                        "LEFT JOIN tArticleStageEvents _re ON _as._id = _re.ArticleStageId AND _re.EventTypeId = 1" +
                        " WHERE _as.IsDone = 0 " +
                        "AND _re.ArticleStageId IS NULL" +
                        " GROUP BY _or.OrderGroupId, _up.UserId",
                "CREATE VIEW IF NOT EXISTS vArticleStageActiveUsers AS " +
                        " SELECT " +
                        "_aa.ArticleStageId AS ArticleStageId " +
                        ",_aa.StartUserId AS UserId " +
                        "FROM tActualActivities _aa " +
                        "WHERE _aa.EndTimestamp IS NULL AND _aa.IsSupervised = 1 AND _aa.IsDummyUser = 0 " +
                        "GROUP BY _aa.ArticleStageId,_aa.StartUserId");

        // Active users are rolled up the same way per article, production order, order and
        // contact. A user active on two stages of one article appears once for that article,
        // because of the GROUP BY.
        StringUtils2.execStatements(db,
                "CREATE VIEW IF NOT EXISTS vArticleActiveUsers AS " +
                        " SELECT " +
                        "_as.ArticleId AS ArticleId " +
                        ",_aa.StartUserId AS UserId " +
                        "FROM tActualActivities _aa " +
                        "JOIN tArticleStages _as ON _aa.ArticleStageId = _as._id " +
                        "WHERE _aa.EndTimestamp IS NULL AND _aa.IsSupervised = 1 AND _aa.IsDummyUser = 0 " +
                        "GROUP BY _as.ArticleId,_aa.StartUserId",
                "CREATE VIEW IF NOT EXISTS vProductionOrderActiveUsers AS " +
                        " SELECT " +
                        "_ar.RootArticleId AS ProductionOrderId " +
                        ",_aa.StartUserId AS UserId " +
                        "FROM tActualActivities _aa " +
                        "JOIN tArticleStages _as ON _aa.ArticleStageId = _as._id " +
                        "JOIN tArticles _ar ON _as.ArticleId = _ar._id " +
                        "WHERE _aa.EndTimestamp IS NULL AND _aa.IsSupervised = 1 AND _aa.IsDummyUser = 0 " +
                        "GROUP BY _ar.RootArticleId,_aa.StartUserId",
                "CREATE VIEW IF NOT EXISTS vOrderActiveUsers AS " +
                        " SELECT " +
                        "_oa.OrderId AS OrderId " +
                        ",_aa.StartUserId AS UserId " +
                        "FROM tActualActivities _aa " +
                        "JOIN tArticleStages _as ON _aa.ArticleStageId = _as._id " +
                        "JOIN tArticles _ar ON _as.ArticleId = _ar._id " +
                        "JOIN tOrderArticles _oa ON _ar.RootArticleId = _oa.ArticleId " +
                        "WHERE _aa.EndTimestamp IS NULL AND _aa.IsSupervised = 1 AND _aa.IsDummyUser = 0 " +
                        "GROUP BY _oa.OrderId,_aa.StartUserId",
                "CREATE VIEW IF NOT EXISTS vContactActiveUsers AS " +
                        " SELECT " +
                        "_or.ContactId AS ContactId " +
                        ",_aa.StartUserId AS UserId " +
                        "FROM tActualActivities _aa " +
                        "JOIN tArticleStages _as ON _aa.ArticleStageId = _as._id " +
                        "JOIN tArticles _ar ON _as.ArticleId = _ar._id " +
                        "JOIN tOrderArticles _oa ON _ar.RootArticleId = _oa.ArticleId " +
                        "JOIN tOrders _or ON _oa.OrderId = _or._id " +
                        "WHERE _aa.EndTimestamp IS NULL AND _aa.IsSupervised = 1 AND _aa.IsDummyUser = 0 " +
                        "GROUP BY _or.ContactId,_aa.StartUserId");

        // vUserMachinePairings pairs every enabled user with every enabled machine. IsValid is 1
        // when the user has a tool row for this machine, or when the user has no tool row for
        // another machine of the same type and no other user has one for this machine. Example: U
        // has a tool row only for M1 of type T, so for M2 of type T, HasOtherMachineTypeMatch is 1
        // and the pair is invalid. vArticleStageWorkedTime sums (end - start) × ActivityFactor,
        // using current epoch milliseconds for open activities; 60000 ms at factor 0.5 adds 30000.
        StringUtils2.execStatements(db,
                "CREATE VIEW IF NOT EXISTS vOrderGroupActiveUsers AS " +
                        " SELECT " +
                        "_or.OrderGroupId AS OrderGroupId " +
                        ",_aa.StartUserId AS UserId " +
                        "FROM tActualActivities _aa " +
                        "JOIN tArticleStages _as ON _aa.ArticleStageId = _as._id " +
                        "JOIN tArticles _ar ON _as.ArticleId = _ar._id " +
                        "JOIN tOrderArticles _oa ON _ar.RootArticleId = _oa.ArticleId " +
                        "JOIN tOrders _or ON _oa.OrderId = _or._id " +
                        "WHERE _aa.EndTimestamp IS NULL AND _aa.IsSupervised = 1 AND _aa.IsDummyUser = 0 " +
                        "GROUP BY _or.OrderGroupId,_aa.StartUserId",
                "CREATE VIEW IF NOT EXISTS vUserMachinePairings AS " +
                        " SELECT " +
                        "UserID UserId, MachineId AS MachineId" +
                        ",HasMatch AS HasMatch" +
                        ",HasOtherMachineTypeMatch AS HasOtherMachineTypeMatch" +
                        ",HasOtherUserMatch AS HasOtherUserMatch" +
                        ", CASE WHEN HasMatch = 1 OR (HasOtherMachineTypeMatch = 0 AND HasOtherUserMatch = 0) THEN 1 ELSE 0 END AS IsValid " +
                        "FROM " +
                        "( " +
                        "SELECT _us._id AS UserId, _ma._id AS MachineId" +
                        ", CASE WHEN EXISTS ( " +
                        "SELECT 1 FROM vWrapToolsForMachinesWrap _tm1 " +
                        " WHERE _tm1.MachineId = _ma._id AND _tm1.UserId = _us._id" +
                        ") THEN 1 ELSE 0 END AS HasMatch" +
                        ",CASE WHEN EXISTS ( " +
                        "SELECT 1 FROM vWrapToolsForMachinesWrap _tm2 " +
                        "JOIN vMachinesWrap _ma2 ON _tm2.MachineId = _ma2._id " +
                        "WHERE _tm2.UserId = _us._id AND _ma2.MachineTypeId = _ma.MachineTypeId AND _ma2._id <> _ma._id" +
                        ") THEN 1 ELSE 0 END AS HasOtherMachineTypeMatch" +
                        ", CASE WHEN EXISTS ( " +
                        "SELECT 1 FROM vWrapToolsForMachinesWrap _tm3 " +
                        "WHERE _tm3.MachineId = _ma._id AND _tm3.UserId <> _us._id" +
                        ") THEN 1 ELSE 0 END AS HasOtherUserMatch " +
                        "FROM vMachinesWrap _ma " +
                        "CROSS JOIN vUsersWrap _us " +
                        "WHERE _ma.IsDisabled = 0 AND _us.IsDisabled = 0" +
                        ")",
                "CREATE VIEW IF NOT EXISTS vProductionOrderMinPlannedEndTimestamp AS " +
                        " SELECT " +
                        "ArticleId AS ProductionOrderId, MIN(PlannedEndTimestamp) AS minPlannedEndTimestamp " +
                        "FROM tOrderArticles " +
                        "GROUP BY ArticleId",
                "CREATE VIEW IF NOT EXISTS vArticleStageWorkedTime AS " +
                        " SELECT " +
                        "ArticleStageId AS ArticleStageId, CAST( SUM((IFNULL(EndTimestamp, " +
                        // Call a subselect to calculate the current time
                        "(SELECT strftime('%s','now'))*1000" +
                        ") - StartTimestamp) * ActivityFactor) AS INTEGER) AS Milliseconds " +
                        "FROM tActualActivities " +
                        "GROUP BY ArticleStageId"
        );
        // vStoreStocks adds pending movements to each snapshot: those with SyncState 1 and a
        // DbVersion above the snapshot's, or any DbVersion when no snapshot exists (-1). Unloads
        // subtract from SourceStoreId, loads add to DestinationStoreId, and NULL lots match as -1.
        // Example: a snapshot of 50 at DbVersion 10 plus an unload of 5 at 12 gives 45; with the
        // snapshot at 12 it stays 50. The picked views count only picking-list movements: source
        // only gives +Quantity, destination only gives -Quantity, and both give 0. The report
        // views take session columns through a LEFT JOIN, so they are NULL without a session.
        StringUtils2.execStatements(db,
                "CREATE VIEW IF NOT EXISTS vStoreStocks AS " +
                        "SELECT ArticleId, LotId, StoreId, SUM(Quantity) AS Quantity FROM ( " +

                        // Available
                        "SELECT " +
                        "ArticleId AS ArticleId, " +
                        "LotId AS LotId, " +
                        "StoreId AS StoreId, " +
                        "Quantity AS Quantity FROM tStoreStocks " +

                        // Unloads
                        "UNION ALL " +
                        "SELECT " +
                        "_unload.ArticleId AS ArticleId, " +
                        "_unload.LotId AS LotId, " +
                        "_unload.SourceStoreId AS StoreId, " +
                        "-_unload.Quantity AS Quantity " +
                        "FROM tStoreMovements _unload " +
                        " LEFT JOIN tStoreStocks _stun ON " +
                        "_unload.SourceStoreId = _stun.StoreId AND " +
                        "_unload.ArticleId = _stun.ArticleId AND " +
                        "IFNULL(_unload.LotId,-1) = IFNULL(_stun.LotId,-1) " +
                        " WHERE _unload.SourceStoreId IS NOT NULL AND _unload.SyncState = 1 AND _unload.DbVersion > IFNULL(_stun.DbVersion,-1) " +

                        // Loads
                        " UNION ALL " +
                        "SELECT " +
                        "_load.ArticleId AS ArticleId, " +
                        "_load.LotId AS LotId, " +
                        "_load.DestinationStoreId AS StoreId, " +
                        "_load.Quantity AS Quantity " +
                        "FROM tStoreMovements _load " +
                        " LEFT JOIN tStoreStocks _stlo ON " +
                        "_load.DestinationStoreId = _stlo.StoreId AND " +
                        "_load.ArticleId = _stlo.ArticleId AND " +
                        "IFNULL(_load.LotId,-1) = IFNULL(_stlo.LotId,-1) " +
                        " WHERE _load.DestinationStoreId IS NOT NULL AND _load.SyncState = 1 AND _load.DbVersion > IFNULL(_stlo.DbVersion,-1) " +

                        // All results
                        " ) GROUP BY ArticleId , LotId , StoreId",

                "CREATE VIEW IF NOT EXISTS vArticleStocks AS " +
                        "SELECT ArticleId AS ArticleId, SUM(Quantity) AS Quantity " +
                        "FROM vStoreStocks " +
                        "GROUP BY ArticleId",
                "CREATE VIEW IF NOT EXISTS vPickedByArticleStageLotStoreTotalQuantities AS " +
                        "SELECT LotId AS LotId, " +
                        "CASE WHEN SourceStoreId IS NOT NULL THEN SourceStoreId ELSE DestinationStoreId END AS StoreId, " +
                        "ProductionArticleId AS ComponentId, " +
                        "ConsumingArticleStageId AS ConsumingArticleStageId, " +
                        "SUM( CASE " +
                        "WHEN SourceStoreId IS NOT NULL AND DestinationStoreId IS NULL THEN Quantity " +
                        "WHEN DestinationStoreId IS NOT NULL AND SourceStoreId IS NULL THEN -Quantity ELSE 0 " +
                        " END) AS Quantity " +
                        "FROM tStoreMovements WHERE PickingListSyncKey IS NOT NULL " +
                        " GROUP BY LotId, StoreId, ProductionArticleId, ConsumingArticleStageId",
                "CREATE VIEW IF NOT EXISTS vPickedByParentLotStoreTotalQuantities AS " +
                        "SELECT LotId AS LotId, " +
                        "CASE WHEN SourceStoreId IS NOT NULL THEN SourceStoreId ELSE DestinationStoreId END AS StoreId, " +
                        "ProductionArticleId AS ComponentId, " +
                        "ParentProductionArticleId AS ParentArticleId, " +
                        "SUM( CASE " +
                        "WHEN SourceStoreId IS NOT NULL AND DestinationStoreId IS NULL THEN Quantity " +
                        "WHEN DestinationStoreId IS NOT NULL AND SourceStoreId IS NULL THEN -Quantity ELSE 0 " +
                        " END) AS Quantity " +
                        "FROM tStoreMovements WHERE PickingListSyncKey IS NOT NULL " +
                        " GROUP BY LotId, StoreId, ProductionArticleId, ParentProductionArticleId",
                "CREATE VIEW IF NOT EXISTS vPickedComponentByArticleStageTotalQuantities AS " +
                        "SELECT ProductionArticleId AS ComponentId, " +
                        "ConsumingArticleStageId AS ConsumingArticleStageId, " +
                        "SUM( CASE " +
                        "WHEN SourceStoreId IS NOT NULL AND DestinationStoreId IS NULL THEN Quantity " +
                        "WHEN DestinationStoreId IS NOT NULL AND SourceStoreId IS NULL THEN -Quantity ELSE 0 " +
                        " END) AS Quantity " +
                        "FROM tStoreMovements WHERE PickingListSyncKey IS NOT NULL " +
                        " GROUP BY ProductionArticleId, ConsumingArticleStageId",
                "CREATE VIEW IF NOT EXISTS vPickedComponentByParentTotalQuantities AS " +
                        "SELECT ProductionArticleId AS ComponentId, " +
                        "ParentProductionArticleId AS ParentArticleId, " +
                        "SUM( CASE " +
                        "WHEN SourceStoreId IS NOT NULL AND DestinationStoreId IS NULL THEN Quantity " +
                        "WHEN DestinationStoreId IS NOT NULL AND SourceStoreId IS NULL THEN -Quantity ELSE 0 " +
                        " END) AS Quantity " +
                        "FROM tStoreMovements WHERE PickingListSyncKey IS NOT NULL " +
                        " GROUP BY ProductionArticleId, ParentProductionArticleId",
                "CREATE VIEW IF NOT EXISTS vMaintenanceMachineReports AS " +
                        " SELECT " +
                        "_re.rowid AS RowId," +
                        "_se.SyncKey AS SessionSyncKey," +
                        "_se.UserId AS UserId," +
                        "_se.Timestamp AS Timestamp," +
                        "_se.TimeWorked AS TimeWorked," +
                        "_se.ProcessedQuantity AS ProcessedQuantity," +
                        "_se.MachineId AS MachineId," +
                        "_re.SyncKey AS ReportSyncKey," +
                        "_re.MaintenanceHours AS MaintenanceHours," +
                        "_re.Notes AS Notes," +
                        "_re.IsExtraordinary AS IsExtraordinary," +
                        "_re.MaintenanceForMachineId AS MaintenanceForMachineId " +
                        "FROM tMaintenanceMachineReports _re " +
                        " LEFT JOIN tMaintenanceMachineSessions _se ON _re.MaintenanceMachineSessionSyncKey = _se.SyncKey",
                "CREATE VIEW IF NOT EXISTS vMaintenanceSerialNumberReports AS " +
                        " SELECT " +
                        "_re.rowid AS RowId," +
                        "_se.SyncKey AS SessionSyncKey," +
                        "_se.UserId AS UserId," +
                        "_se.Timestamp AS Timestamp," +
                        "_se.TimeWorked AS TimeWorked," +
                        "_se.ProcessedQuantity AS ProcessedQuantity," +
                        "_se.SerialNumberId AS SerialNumberId," +
                        "_re.SyncKey AS ReportSyncKey," +
                        "_re.MaintenanceHours AS MaintenanceHours," +
                        "_re.Notes AS Notes," +
                        "_re.IsExtraordinary AS IsExtraordinary," +
                        "_re.MaintenanceForSerialNumberId AS MaintenanceForSerialNumberId " +
                        "FROM tMaintenanceSerialNumberReports _re " +
                        " LEFT JOIN tMaintenanceSerialNumberSessions _se ON _re.MaintenanceSerialNumberSessionSyncKey = _se.SyncKey");

        // Also runs DbSchema.userQuizEvaluationViewSql. In the counter view, grouped produced rows
        // and grouped rejects are left out of the sums, and a row's own quantity is included.
        // Example: produced row 5 at t=100 with quantity 10, a reject at t=100 with quantity 2,
        // and produced row 7 at t=200 with quantity 4 give counters 12 and 16. The priority views
        // take the highest ProductionOrderPriority among an order's articles, and among the
        // articles of a contact's orders.
        StringUtils2.execStatements(db,
                DbSchema.userQuizEvaluationViewSql,
                "CREATE VIEW IF NOT EXISTS vArticleStagePieceCounters AS " +

                        // Running counter for each produced row: sum of the produced and rejected
                        // quantities recorded up to that row. Rejected rows get _id -1, so on equal
                        // timestamps they are always counted.
                        "SELECT _pq.ArticleStageId AS ArticleStageId, _pq._id AS ArticleStageProducedQuantityId," +
                        " SUM(_qu.Quantity) AS Counter" +
                        " FROM tArticleStageProducedQuantities _pq" +
                        " JOIN" +
                        " (SELECT _id, ArticleStageId, Quantity, Timestamp FROM tArticleStageProducedQuantities " +
                        "WHERE GroupArticleStageProducedQuantitySyncKey IS NULL " +
                        " UNION ALL " +
                        "SELECT -1 AS _id, ArticleStageId, Quantity, Timestamp FROM tArticleStageRejectedQuantities " +
                        "WHERE GroupArticleStageProducedQuantitySyncKey IS NULL " +
                        ") _qu" +
                        " ON _pq.ArticleStageId = _qu.ArticleStageId AND (_qu.Timestamp < _pq.Timestamp OR " +
                        "(_qu.Timestamp = _pq.Timestamp AND _qu._id <= _pq._id)) " +
                        " GROUP BY _pq.ArticleStageId, _pq._id",
                "CREATE VIEW IF NOT EXISTS vOrderProductionOrderPriorities AS " +
                        " SELECT " +
                        "_oa.OrderId AS OrderId, MAX(_ar.ProductionOrderPriority) AS Priority" +
                        " FROM tOrderArticles _oa" +
                        " JOIN tArticles _ar ON _oa.ArticleId = _ar._id " +
                        "GROUP BY _oa.OrderId",
                "CREATE VIEW IF NOT EXISTS vContactProductionOrderPriorities AS " +
                        " SELECT " +
                        "_or.ContactId AS ContactId, MAX(_ar.ProductionOrderPriority) AS Priority" +
                        " FROM tOrders _or" +
                        " JOIN tOrderArticles _oa ON _or._id = _oa.OrderId " +
                        "JOIN tArticles _ar ON _oa.ArticleId = _ar._id " +
                        "GROUP BY _or.ContactId");
        // Highest ProductionOrderPriority per order group, found by joining orders to their
        // articles. Orders without a group share the NULL group.
        db.execSQL("CREATE VIEW IF NOT EXISTS vOrderGroupProductionOrderPriorities AS " +
                " SELECT " +
                "_or.OrderGroupId AS OrderGroupId, MAX(_ar.ProductionOrderPriority) AS Priority" +
                " FROM tOrders _or" +
                " JOIN tOrderArticles _oa ON _or._id = _oa.OrderId " +
                "JOIN tArticles _ar ON _oa.ArticleId = _ar._id " +
                "GROUP BY _or.OrderGroupId");
        // Highest ProductionOrderPriority per stage group, read from the root article of each
        // member stage's article.
        db.execSQL("CREATE VIEW IF NOT EXISTS vArticleStageGroupProductionOrderPriorities AS " +
                " SELECT " +
                "_gras.ArticleStageGroupId AS ArticleStageGroupId, MAX(_ro.ProductionOrderPriority) AS Priority" +
                " FROM tArticleStageGroupsForArticleStages _gras" +
                " JOIN tArticleStages _as ON _gras.ArticleStageId = _as._id " +
                "JOIN tArticles _ar ON _as.ArticleId = _ar._id " +
                "JOIN tArticles _ro ON _ar.RootArticleId = _ro._id " +
                "GROUP BY _gras.ArticleStageGroupId");

        // Indexes are created after the tables and views, and each name is IX_<table>_<name>, so
        // every call here must differ per table and name or createIndex throws. tActualActivities
        // is indexed on its sync keys, stage, IsDeferred, EndTimestamp and DbVersion; the views
        // above filter or join on several of these.
        createIndex(db, "tActualActivities", "SyncKey", "SyncKey");
        createIndex(db, "tActualActivities", "ArticleStageId", "ArticleStageId");
        createIndex(db, "tActualActivities", "IsDeferred", "IsDeferred");
        createIndex(db, "tActualActivities", "EndTimestamp", "EndTimestamp");
        createIndex(db, "tActualActivities", "GroupArticleStageActualActivitySyncKey", "GroupArticleStageActualActivitySyncKey");
        createIndex(db, "tActualActivities", "DbVersion", "DbVersion");
        createIndex(db, "tActualActivities", "ActualActivityTeamSyncKey", "ActualActivityTeamSyncKey");

        // These index ArticleId, IsDone and RootArticleId, the columns the state, priority and
        // active-user views join and filter on.
        createIndex(db, "tArticleStages", "ArticleId", "ArticleId");
        createIndex(db, "tArticleStages", "ArticleStageTypologyId", "ArticleStageTypologyId");
        createIndex(db, "tArticleStages", "IsDone", "IsDone");

        createIndex(db, "tArticles", "RootArticleId", "RootArticleId");
        createIndex(db, "tArticles", "Quantity", "Quantity");
        createIndex(db, "tArticles", "ProductionLotId", "ProductionLotId");

        // The composite index is named IX_tOrderArticles_OrderId_ArticleId and the single-column
        // ones IX_tOrderArticles_OrderId and IX_tOrderArticles_ArticleId, so the three names do
        // not collide.
        createCompositeIndex(db, "tOrderArticles", new String[]{"OrderId", "ArticleId"});
        createIndex(db, "tOrderArticles", "OrderId", "OrderId");
        createIndex(db, "tOrderArticles", "ArticleId", "ArticleId");

        createIndex(db, "tOrders", "ContactId", "ContactId");

        // The events indexes cover EventTypeId and Timestamp, the filter and the MAX column of the
        // completion subqueries.
        createIndex(db, "tArticleStageEvents", "EventTypeId", "EventTypeId");
        createIndex(db, "tArticleStageEvents", "Timestamp", "Timestamp");

        createIndex(db, "tQualityControlsForArticleStages", "ArticleStageId", "ArticleStageId");
        // LotId and (ArticleId, LotId) on stocks and movements match the join columns vStoreStocks
        // uses between movements and snapshots.
        createIndex(db, "tStoreStocks", "LotId", "LotId");
        createCompositeIndex(db, "tStoreStocks", new String[]{"ArticleId", "LotId"});
        createIndex(db, "tStoreMovements", "LotId", "LotId");
        createCompositeIndex(db, "tStoreMovements", new String[]{"ArticleId", "LotId"});

        // The sync-key columns indexed here are the targets of the self-referencing and activity
        // foreign keys of the produced and rejected tables, and the group key is what the totals
        // and counter views test for NULL.
        createIndex(db, "tArticleStageProducedQuantities", "SyncKey", "SyncKey");
        createIndex(db, "tArticleStageProducedQuantities", "ActualActivitySyncKey", "ActualActivitySyncKey");
        createIndex(db, "tArticleStageProducedQuantities", "DeferredActualActivitySyncKey", "DeferredActualActivitySyncKey");
        createIndex(db, "tArticleStageProducedQuantities", "GroupArticleStageProducedQuantitySyncKey", "GroupArticleStageProducedQuantitySyncKey");

        createIndex(db, "tArticleStageRejectedQuantities", "SyncKey", "SyncKey");
        createIndex(db, "tArticleStageRejectedQuantities", "ActualActivitySyncKey", "ActualActivitySyncKey");
        createIndex(db, "tArticleStageRejectedQuantities", "GroupArticleStageProducedQuantitySyncKey", "GroupArticleStageProducedQuantitySyncKey");

        // Report SyncKey is not part of the reports' primary key, so it gets its own index.
        createIndex(db, "tMaintenanceMachineReports", "SyncKey", "SyncKey");
        createIndex(db, "tMaintenanceSerialNumberReports", "SyncKey", "SyncKey");

        createIndex(db, "tArticleStageGroupsForArticleStages", "ArticleStageGroupId", "ArticleStageGroupId");

        createIndex(db, "tArticleCodeTypes", "Code", "Code");
        createIndex(db, "tArticlesFortArticleCodeTypes", "ArticleId", "ArticleId");
        createIndex(db, "tArticlesFortArticleCodeTypes", "ArticleCodeTypeId", "ArticleCodeTypeId");

        // The attribute indexes follow the lookups by TableName, by (AttributeId,
        // ReferenceTableRowId) and by (ChoiceId, ReferenceTableRowId).
        createIndex(db, "tAttributes", "TableName", "TableName");

        createCompositeIndex(db, "tAttributeValues", new String[]{"AttributeId", "ReferenceTableRowId"});
        createIndex(db, "tAttributeChoices", "AttributeId", "AttributeId");
        createCompositeIndex(db, "tAttributeSelectedChoices", new String[]{"ChoiceId", "ReferenceTableRowId"});
        createIndex(db, "tTickets", "SyncKey", "SyncKey");
    }

    /**
     * Reads the names of the tables and views in sqlite_master, skipping names that start with
     * android (the platform's metadata table) or local. It drops the rest and then rebuilds the
     * schema with createTables. Indexes and triggers are not listed because SQLite drops them
     * together with their table. A local-prefixed table keeps its rows, and the IF NOT EXISTS in
     * createTables leaves it untouched.
     */
    public static void dropAllTables(SQLiteDatabase db) {
        // Only the type and name columns are needed to build each DROP statement.
        final String[] columns = {"name", "type"};
        Cursor cursor = null;
        // The DROP statements are gathered here and run only after the cursor is closed, so
        // nothing alters sqlite_master while it is being iterated.
        List<String> dropTablesCommands = new ArrayList<>();

        try {
            // The selection is a literal with no arguments. LIKE with a trailing % matches by
            // prefix, and SQLite's LIKE ignores ASCII case.
            cursor = db.query("sqlite_master", columns, "(type = 'table' OR type = 'view') AND name NOT LIKE 'android%' AND name NOT LIKE 'local%'", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));

                    // type is either 'table' or 'view', giving statements such as DROP table
                    // tUsers; or DROP view vUsersWrap;, with the name unquoted.
                    dropTablesCommands.add("DROP " + type + " " + name + ";");
                }
            }
        } finally {
            // Closing in finally releases the cursor even when reading throws; in that case the
            // exception propagates and no DROP runs.
            if (cursor != null) {
                cursor.close();
            }
        }

        // Enforcement is requested off before dropping. With enforcement on, DROP TABLE performs
        // an implicit delete, which would run ON DELETE actions or fail on references from tables
        // not yet dropped.
        setForeignKeysEnabled(db, false);

        // Statements run in sqlite_master order. SQLite lets a table be dropped while a view still
        // names it, so views need not go first.
        for (String dropTablesCmd : dropTablesCommands) {
            db.execSQL(dropTablesCmd);
        }
        // Enforcement is requested on again before the schema is rebuilt.
        setForeignKeysEnabled(db, true);
        // Recreates everything that was dropped. The index names are free again because the
        // dropped tables took their indexes with them.
        createTables(db);
    }

    public static void setForeignKeysEnabled(SQLiteDatabase db, boolean enabled) {
        db.execSQL("PRAGMA foreign_keys=" + (enabled ? "ON" : "OFF") + ";");
    }

    /**
     * The platform calls this before onCreate, onUpgrade or onOpen on each connection, so schema
     * creation and the drop-and-rebuild in onUpgrade start with foreign keys off.
     */
    @Override
    public final void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        AppDatabaseHelper.setForeignKeysEnabled(db, false);
    }

    /**
     * Called only when the file has no schema version yet. It builds the full schema on the
     * connection prepared by onConfigure. The platform runs it inside a transaction, so a failing
     * statement leaves no partial schema.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        AppDatabaseHelper.createTables(db);
    }

    /**
     * Runs each time a connection is opened, after any create or upgrade. Read-only connections
     * keep the setting from onConfigure. Writable connections turn enforcement on, so the cascades
     * and SET NULL actions declared in createTables apply to the app's writes.
     */
    @Override
    public final void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            AppDatabaseHelper.setForeignKeysEnabled(db, true);
        }
    }

    /**
     * The platform calls this when the stored version is lower than DATABASE_VERSION. It does not
     * migrate anything: it drops and rebuilds the schema and then resets the local state listed
     * below, so data from the previous version is discarded, apart from tables whose names start
     * with local.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With the versions different, the whole reset below runs regardless of how many versions
        // apart they are.
        if (newVersion != oldVersion) {
            AppDatabaseHelper.dropAllTables(db);

            // Clears stored files through FileNameUtil, in step with the emptied tables.
            FileNameUtil.deleteAllStorageLocations();
            // onUpgrade receives only the database, so the static application context is used. It
            // must already be set when the database is first opened, or the getSharedPreferences
            // calls below throw a NullPointerException.
            Context context = MyApplication.appContext;

            // Each preference file is emptied with commit(), which writes synchronously, so the
            // cleared state is on disk before the next step runs.
            SharedPreferences prefErrors = context.getSharedPreferences("errorsPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor errorsEdit = prefErrors.edit();
            errorsEdit.clear();
            errorsEdit.commit();

            // The settings preference file is cleared the same way.
            SharedPreferences prefSettings = context.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor settingsEdit = prefSettings.edit();
            settingsEdit.clear();
            settingsEdit.commit();

            // Sync bookkeeping is reset after the data is gone, in this order: TimeSync, then
            // MainSync.clearAll on a fresh instance, then the server-notification sync.
            TimeSync.resetSync();

            new MainSync().clearAll();

            new ServerNotificationsSync().reset();

            // The preference file named db is cleared last, after the tables, files, other
            // preferences and sync state.
            SharedPreferences prefDatabaseVersion = context.getSharedPreferences("db", Context.MODE_PRIVATE);
            SharedPreferences.Editor databaseVersionEdit = prefDatabaseVersion.edit();
            databaseVersionEdit.clear();
            databaseVersionEdit.commit();
        }
    }
}
