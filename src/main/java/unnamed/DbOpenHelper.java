/*
 * Builds and maintains the app's local SQLite schema through Android's SQLiteOpenHelper.
 * createSchema issues the CREATE TABLE, CREATE VIEW, one CREATE TRIGGER and the CREATE INDEX
 * statements, through SqlUtils.execAll, db.execSQL and the two index helpers. recreateSchema drops
 * the existing tables and views, except names starting with android, local or sqlite, and then
 * calls createSchema again. The helper's callbacks tie these together: onConfigure turns
 * foreign-key enforcement off, onCreate builds the schema, onUpgrade rebuilds it and wipes storage
 * directories, several preference files and TimeSync's cached fields, and onOpen turns enforcement
 * on for writable connections. Many states, totals and priorities are views computed at query time
 * over the base tables.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.mimedex.iriday.MainSync;
import it.mimedex.iriday.DbSchema;
import it.mimedex.iriday.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to open the app's SQLite database.
 */
public final class DbOpenHelper extends SQLiteOpenHelper {
    static {
        // Runs once, when the class is first initialized, before any of the static helpers below
        // can be called.
        DebugLog.makeLogTag("DbOpenHelper");
    }

    public static void createSchema(SQLiteDatabase db) {
        // tDeleted keeps one row per (TableName, SyncKey). Its primary key is declared ON CONFLICT
        // REPLACE, so recording the same table and key again replaces the earlier row, for example
        // with a newer TimeStamp, instead of failing. tImages rows are unique by SyncKey and start
        // with StateId 2 and TransferAttempt 0 unless the insert sets them. tUsers.PhotoId points
        // at tImages and becomes NULL when that image row is deleted with enforcement on, so a
        // user outlives its photo.
        SqlUtils.execAll(db,
            "CREATE TABLE IF NOT EXISTS tDeleted(TableName text NOT NULL," +
            "SyncKey text NOT NULL,UserId integer NOT NULL,DbVersion integer NOT NULL," +
            "TimeStamp integer NOT NULL,PRIMARY KEY(TableName,SyncKey) ON CONFLICT REPLACE)",
            "CREATE TABLE IF NOT EXISTS tErrors(_id integer primary key,isException integer NOT NULL," +
            "isCaught integer,Type text,Message text,ThrowingClass text,ThrowingMethod text," +
            "ThrowingLine integer,StackTrace text,DbVersion integer NOT NULL,TimeStamp integer NOT NULL)",
            "CREATE TABLE IF NOT EXISTS tImages(_id integer primary key,Code text NOT NULL," +
            "TypeId integer NOT NULL,MimeType text,StateId integer NOT NULL DEFAULT 2," +
            "ServerDocumentId integer,SyncKey text NOT NULL UNIQUE,Path text,FullSizeImagePath text," +
            "Kilobyte integer,TransferAttempt integer NOT NULL DEFAULT 0,ImageTimestamp integer NOT NULL," +
            "UploadToModel integer NOT NULL DEFAULT 0,UpdateUserId integer,DbVersion integer NOT NULL)",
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
        // tUserSettings and tAttendances cascade on UserId, so deleting a tUsers row with
        // enforcement on also removes that user's settings and attendances. tDocuments is keyed by
        // its text SyncKey and names its owner through TableName plus either ReferenceTableRowId
        // or ReferenceTableRowSyncKey. No foreign key ties those columns to any table, so the
        // composite indexes created right after this batch are what index lookup by owner.
        // tAttendanceGeoLocations has no foreign keys at all.
        SqlUtils.execAll(db,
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

        // tNotificationTargetUsers holds at most one row per (NotificationId, UserId) and carries
        // two read flags. The view below treats SyncedIsRead - IsRead as a pending change to the
        // server's count. Example: the server reports 5 unread for user 3, and the user has
        // locally read one notification (IsRead 1, SyncedIsRead 0), giving 5 + (0 - 1) = 4.
        // Marking a synced-read one unread locally adds 1. A user with differing rows but no
        // server row still appears, with only the corrections summed.
        SqlUtils.execAll(db, DbSchema.CREATE_NOTIFICATIONS_TABLE,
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
            " SELECT UserId, SUM(Unreads) AS Unreads FROM" +
            " (SELECT UserId, Unreads FROM tNotificationUserServerData UNION ALL" +
            " SELECT UserId AS UserId, SyncedIsRead - IsRead AS Unreads FROM tNotificationTargetUsers" +
            " WHERE IsRead <> SyncedIsRead)" +
            " GROUP BY UserId"
        );

        // vUsersWrap exposes only users with IsDisabled = 0. The placeholder user with id 0,
        // inserted just below with IsDisabled 1, never appears through it. vUserMachinePairings
        // later cross-joins users through this view.
        db.execSQL("CREATE VIEW IF NOT EXISTS vUsersWrap AS " +
                   " SELECT * FROM tUsers WHERE IsDisabled = 0");
        // createIndex builds the index name from the table and its last argument, so this call
        // creates IX_tDocuments_SyncKey.
        createIndex(db, "tDocuments", "SyncKey", "SyncKey");
        // Both composite indexes lead with TableName, which matches looking up the documents of
        // one row of one table, by numeric id here and by sync key in the next call. They are
        // named IX_tDocuments_TableName_ReferenceTableRowId and
        // IX_tDocuments_TableName_ReferenceTableRowSyncKey.
        createCompositeIndex(db, "tDocuments", new String[] {"TableName", "ReferenceTableRowId"});
        createCompositeIndex(db, "tDocuments", new String[] {"TableName", "ReferenceTableRowSyncKey"});

        // Disabled placeholder user with id 0.
        db.execSQL("INSERT INTO tUsers (_id, FirstName, LastName, IsDisabled) values (0,'--','--',1)");

        // Expertise areas are referenced from users, machines and article stages, and deletion
        // treats them differently. With enforcement on, user links cascade away, while
        // tMachines.ExpertiseAreaId and tArticleStages.ExpertiseAreaId are set to NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS tExpertiseAreas(_id INTEGER PRIMARY KEY,Code TEXT NOT NULL)");
        db.execSQL(DbSchema.createDescriptionTable("tExpertiseAreaDescriptions", "tExpertiseAreas"));
        // tUserExpertiseAreas replaces on a duplicate (UserId, ExpertiseAreaId), so sending a link
        // again updates IsMain rather than failing. localUserExpertiseAreaSelected is keyed by
        // UserId alone with ON CONFLICT REPLACE, so each user has at most one selected area and a
        // new selection overwrites the old one. Its local prefix keeps it off recreateSchema's
        // drop list, so its rows survive a rebuild. tUnits keeps Factor as text beside a separate
        // IsFactorValid flag.
        SqlUtils.execAll(db,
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
            "UnitTypeId integer NOT NULL," +
            "IsInteger integer NOT NULL," +
            "Factor text NOT NULL," +
            "IsFactorValid integer NOT NULL," +
            "IsUnitaryFactor integer NOT NULL," +
            "IsProcessingDefaultUnit integer NOT NULL)");
        // Unit descriptions are stored per locale. The key (_id, Locale) allows one row per unit
        // and locale, and the rows cascade away with their unit.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tUnitDescriptions(" +
            "_id integer NOT NULL," +
            "Locale text NOT NULL," +
            "Description text," +
            "DescriptionForCompany text," +
            "TranslatedCode text," +
            "TranslatedCodeForCompany text," +
            "PRIMARY KEY (_id,Locale)," +
            "FOREIGN KEY (_id) REFERENCES tUnits(_id) ON DELETE CASCADE" +
            ")");
        // tPeriods is referenced by the maintenance tables' PeriodId without any ON DELETE action.
        // With enforcement on, a period still in use can't be deleted.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tPeriods(" +
            "_id integer primary key," +
            "Code text NOT NULL)");
        // Stores form a tree through ParentId and ParentHierarchyString, with Level and
        // HasDescendants alongside. No foreign key enforces the parent link, so these columns are
        // consistent only as far as the code that writes them keeps them so.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tStores(" +
            "_id integer primary key," +
            "Code text NOT NULL," +
            "HierarchyString text NOT NULL," +
            "Level integer NOT NULL," +
            "ParentHierarchyString text," +
            "ParentId integer," +
            "Path text," +
            "PathPrefixFormatted text," +
            "HasDescendants integer," +
            "IsLotMovementAutomatic integer NOT null default 0)");
        db.execSQL(DbSchema.createDescriptionTable("tStoreDescriptions", "tStores"));
        // tLots refers to tArticles before the articles statement further down runs. SQLite
        // accepts a REFERENCES clause that names a table not yet created, and checks it only when
        // rows are written with enforcement on. ProcessingUnitId has no ON DELETE action, so a
        // unit in use blocks its own deletion while enforcement is on.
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
        // Stock rows are per article, optional lot and store, and each carries a DbVersion.
        // vStoreStocks compares that DbVersion with local movements' DbVersion to decide which
        // movements still count on top of the stored Quantity.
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
        // Stop causals are referenced from tActualActivities.StopCausalId with ON DELETE SET NULL,
        // so removing a causal clears it from activities instead of deleting them.
        // tMachines.IsDisabled defaults to 0, and vMachinesWrap and the target and tool wrap views
        // filter on it.
        SqlUtils.execAll(db,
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
            "IsExclusive integer NOT NULL)",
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
        // Machine descriptions and unavailabilities cascade with their machine. In
        // tMachineTypesForMachineScopes only MachineTypeId has a foreign key, and MachineScopeId
        // is unchecked. tStageDescriptions has no foreign key on _id.
        SqlUtils.execAll(db,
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
        // Contacts are referenced by orders, order groups and tickets, each with ON DELETE SET
        // NULL. Deleting a contact with enforcement on detaches those rows rather than removing
        // them.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tContacts(" +
            "_id integer primary key," +
            "Name text NOT NULL," +
            "Color text)");
        // Orders point at a group through tOrders.OrderGroupId. vOrderGroupStates and the
        // order-group priority and active-user views aggregate per group, and orders with a NULL
        // group are gathered under NULL.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tOrderGroups(" +
            "_id integer primary key," +
            "Code text," +
            "Notes text," +
            "ContactId integer," +
            " FOREIGN KEY(ContactId) REFERENCES tContacts(_id) ON DELETE SET NULL" +
            ")");
        // ServerStatus defaults to 0. vOrderStates reports it as StateId for an order that still
        // has unfinished stages but no local activity and no done stage under it.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tOrders(" +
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

        // tArticlesFortArticleCodeTypes has a plain UNIQUE(ArticleId, ArticleCodeTypeId), so a
        // second code of the same type for one article aborts the insert. tArticleUnitTypes
        // declares its UNIQUE with ON CONFLICT REPLACE, so a second row for the same article and
        // unit type replaces the first. Numerator and Denominator are text with validity flags,
        // like tUnits.Factor.
        SqlUtils.execAll(db, DbSchema.CREATE_ARTICLES_TABLE,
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
            "CREATE TABLE IF NOT EXISTS tArticleUnitTypes(" +
            "_id integer primary key," +
            "UnitTypeId integer NOT NULL," +
            "ArticleId integer NOT NULL," +
            "Numerator text NOT NULL," +
            "Denominator text NOT NULL," +
            "IsNumeratorValid integer NOT NULL," +
            "IsDenominatorValid integer NOT NULL," +
            "FOREIGN KEY(ArticleId) REFERENCES tArticles(_id) ON DELETE CASCADE," +
            "UNIQUE(ArticleId, UnitTypeId) ON CONFLICT REPLACE" +
            ")"
        );

        // tBom is keyed by (ParentArticleId, ChildArticleId), so a child appears at most once
        // under a parent, and deleting either article with enforcement on removes the link.
        // tArticleStageRequiredQuantities replaces on a duplicate (ArticleStageId, ArticleId), so
        // sending a requirement again overwrites its quantity. tOrderArticles has its own _id, so
        // one order can list the same article more than once.
        SqlUtils.execAll(db,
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
            ")",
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
            "FOREIGN KEY(_id) REFERENCES tArticles(_id) " +
            " ON DELETE CASCADE" +
            ")");
        // tArticleStages.ArticleId is nullable, and a stage without an article drops out of every
        // view that inner-joins stages to tArticles. tArticleStageGroups uses its _id both as
        // primary key and as a foreign key to tArticleStages._id, so each group has a stage row
        // with the same id and is deleted with it. tArticleStageGroupsForArticleStages lists a
        // group's member stages, each with its own QuantityMultiplier, at most once per (group,
        // stage).
        SqlUtils.execAll(db,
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
            ")",
            "CREATE TABLE IF NOT EXISTS tArticleStageDescriptions(" +
            "ArticleStageId integer NOT NULL," +
            "Locale text NOT NULL," +
            "Description text NOT NULL," +
            "PRIMARY KEY (ArticleStageId,Locale)," +
            "FOREIGN KEY(ArticleStageId) REFERENCES tArticleStages(_id) " +
            " ON DELETE CASCADE" +
            ")",
            "CREATE TABLE IF NOT EXISTS tArticleStageGroups(" +
            "_id integer primary key," +
            "Code text NOT NULL," +
            "CommonElementId integer not null," +
            "IsParallel integer not null," +
            "IsValid integer not null," +
            "FOREIGN KEY(_id) REFERENCES tArticleStages(_id) ON DELETE CASCADE" +
            ")",
            "CREATE TABLE IF NOT EXISTS tArticleStageGroupsForArticleStages(" +
            "ArticleStageGroupId integer not NULL," +
            "ArticleStageId integer not NULL," +
            "_id integer not null," +
            "QuantityMultiplier integer not null," +
            "PRIMARY KEY(ArticleStageGroupId,ArticleStageId)," +
            "FOREIGN KEY(ArticleStageGroupId) REFERENCES tArticleStageGroups(_id) ON DELETE CASCADE," +
            "FOREIGN KEY(ArticleStageId) REFERENCES tArticleStages(_id) ON DELETE CASCADE" +
            ")");
        // After a membership row is deleted, the trigger deletes the tArticleStages row whose _id
        // equals the removed row's ArticleStageGroupId, but only once no membership rows for that
        // group remain. Example: group stage 9 has members 3 and 4. Deleting (9, 3) leaves (9, 4),
        // so nothing happens. Deleting (9, 4) then deletes stage 9, and with enforcement on that
        // cascades to tArticleStageGroups row 9 and to every row referencing stage 9.
        // tArticleStageLinks silently ignores a duplicate (previous, following) pair.
        SqlUtils.execAll(db,
            "CREATE TRIGGER trArticleStageGroupsForArticleStages_delete " +
            "AFTER DELETE ON tArticleStageGroupsForArticleStages BEGIN " +
            "DELETE FROM tArticleStages WHERE _id = OLD.ArticleStageGroupId" +
            " AND NOT EXISTS (SELECT * FROM tArticleStageGroupsForArticleStages _gras" +
            " WHERE _gras.ArticleStageGroupId = tArticleStages._id); END",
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
            "PRIMARY KEY(PreviousArticleStageId,FollowingArticleStageId)" +
            " ON CONFLICT IGNORE," +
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
            ")");
        // Each activity has both an _id and a unique SyncKey, and other tables refer to it by
        // SyncKey. GroupArticleStageActualActivitySyncKey points back into this same table, so
        // with enforcement on, deleting a group activity cascades to the activities recorded under
        // it. The views below treat a NULL EndTimestamp as still running. ActivityFactor defaults
        // to 1 and scales worked time. Deleting a user cascades through StartUserId and EndUserId,
        // while deleting a team only sets ActualActivityTeamSyncKey to NULL.
        SqlUtils.execAll(db,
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
            ")",
            "CREATE TABLE IF NOT EXISTS tArticleStageEvents(" +
            "_id integer primary key," +
            "ArticleStageId integer NOT NULL," +
            "EventTypeId integer NOT NULL," +
            "UserId integer," +
            "Timestamp integer NOT NULL," +
            "FOREIGN KEY(ArticleStageId) REFERENCES tArticleStages(_id)" +
            " ON DELETE CASCADE" +
            ")",
            "CREATE TABLE IF NOT EXISTS tArticleStageRequestedEvents(" +
            "SyncKey text primary key," +
            "ArticleStageId integer NOT NULL," +
            "EventTypeId integer NOT NULL," +
            "UserId integer," +
            "Timestamp integer NOT NULL," +
            "DbVersion integer NOT NULL," +
            "SyncState integer NOT NULL," +
            "FOREIGN KEY(ArticleStageId) REFERENCES tArticleStages(_id)" +
            " ON DELETE CASCADE" +
            ")",
            "CREATE TABLE IF NOT EXISTS tScheduledActivities(" +
            "_id integer primary key," +
            "ArticleStageId integer NOT NULL," +
            "StartTimestamp integer NOT NULL," +
            "EndTimestamp integer NOT NULL," +
            "FOREIGN KEY(ArticleStageId) REFERENCES tArticleStages(_id)" +
            " ON DELETE CASCADE" +
            ")");
        // A produced quantity can hang off an activity, a deferred activity, and a group-level
        // produced row in this same table through GroupArticleStageProducedQuantitySyncKey. All
        // three links cascade, so deleting the parent row removes the dependent quantities. The
        // produced-quantity views split totals on whether that group key is NULL. SyncKey is
        // UNIQUE here but, unlike the other quantity tables, nullable. Rejected-causal links to
        // stages ignore duplicate pairs.
        SqlUtils.execAll(db,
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
            ")",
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
            ")");
        // tRejectedCausalsForArticleTypes also ignores duplicate pairs. A stage reject can
        // reference the produced row it belongs to by _id and a group produced row by SyncKey, and
        // both links cascade. tArticleRejectedQuantities records rejects against an article,
        // optionally tied to ParentArticleStageId, which becomes NULL when that stage is deleted
        // with enforcement on. tComponentUsedQuantities records component consumption per stage
        // and cascades with either the component or the stage.
        SqlUtils.execAll(db,
            "CREATE TABLE IF NOT EXISTS tRejectedCausalsForArticleTypes(" +
            "RejectedCausalId integer NOT NULL," +
            "ArticleTypeId integer NOT NULL," +
            "PRIMARY KEY(RejectedCausalId,ArticleTypeId) ON CONFLICT IGNORE," +
            "FOREIGN KEY(RejectedCausalId) REFERENCES tRejectedCausals(_id) ON DELETE CASCADE" +
            ")",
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
            "FOREIGN KEY(ArticleStageId) REFERENCES tArticleStages(_id) " +
            "ON DELETE CASCADE," +
            "FOREIGN KEY(ActualActivitySyncKey) REFERENCES tActualActivities(SyncKey) " +
            "ON DELETE CASCADE," +
            "FOREIGN KEY(CausalId)REFERENCES tRejectedCausals(_id) ON DELETE CASCADE," +
            "FOREIGN KEY(ArticleStageProducedQuantityId) REFERENCES tArticleStageProducedQuantities(_id) ON DELETE CASCADE," +
            "FOREIGN KEY(GroupArticleStageProducedQuantitySyncKey)" +
            " REFERENCES tArticleStageProducedQuantities(SyncKey) ON DELETE CASCADE" +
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
            "FOREIGN KEY(ArticleId) REFERENCES tArticles(_id) " +
            "ON DELETE CASCADE," +
            "FOREIGN KEY(ParentArticleStageId) REFERENCES tArticleStages(_id) " +
            "ON DELETE SET NULL," +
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
            "FOREIGN KEY(ComponentId) REFERENCES tArticles(_id) " +
            "ON DELETE CASCADE," +
            "FOREIGN KEY(ArticleStageId) REFERENCES tArticleStages(_id) " +
            "ON DELETE CASCADE" +
            ")");
        // Quality control groups and controls are soft-deleted through their Deleted flag, and
        // vLastQualityGroupLastResults skips deleted ones. A user joins a group at most once,
        // because duplicate (group, user) pairs are ignored.
        SqlUtils.execAll(db,
            "CREATE TABLE IF NOT EXISTS tQualityControlGroups(" +
            "_id integer primary key," +
            "Deleted integer NOT NULL," +
            "IsValidityRequiredForArticleStageCompletion integer NOT NULL" +
            ")",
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
            "IsNoteRequired integer NOT NULL DEFAULT 0," +
            " FOREIGN KEY (QualityControlGroupId) REFERENCES tQualityControlGroups(_id)" +
            " ON DELETE CASCADE" +
            ")");
        // tQualityControlsForArticleStages enables one control on one stage, with optional Min and
        // Max. A tQualityControlRecords row gathers the tQualityControlValues that carry its
        // SyncKey, one per control-on-stage. Each value's IsValid flag is what the result views
        // sum to decide pass or fail. Deleting a record or a control-on-stage cascades to its
        // values.
        SqlUtils.execAll(db,
            "CREATE TABLE IF NOT EXISTS tQualityControlDescriptions(" +
            "_id integer NOT NULL," +
            "Locale text NOT NULL," +
            "Description text NOT NULL," +
            "PRIMARY KEY (_id,Locale)," +
            "FOREIGN KEY (_id) REFERENCES tQualityControls(_id) ON DELETE CASCADE" +
            ")",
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
            "FOREIGN KEY (QualityControlForArticleStageId)" +
            " REFERENCES tQualityControlsForArticleStages(_id) ON DELETE CASCADE," +
            "FOREIGN KEY (QualityControlRecordSyncKey)" +
            " REFERENCES tQualityControlRecords(SyncKey) ON DELETE CASCADE" +
            ")");
        // Attributes are declared per TableName, which is indexed at the end, and may offer
        // choices through tAttributeChoices. Attributes and choices each have per-locale
        // descriptions that cascade with them.
        SqlUtils.execAll(db,
            "CREATE TABLE IF NOT EXISTS tAttributes(" +
            "_id integer primary key," +
            "AttributeCode text," +
            "AttributeDisplayTypeId integer NOT NULL," +
            "AttributeTypeId integer NOT NULL," +
            "TableName text NOT NULL," +
            "TableTypeId integer," +
            "IsRequired integer NOT NULL," +
            "EditableInApp integer NOT NULL" +
            ")",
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
            ")"
        );

        // Each value or selected choice points at its owning row either by numeric id, in the
        // tables without the Sk suffix, or by sync key, in the Sk tables. No foreign key reaches
        // the owner, because the owning table is named only by tAttributes.TableName. Selected
        // choices ignore duplicates. A duplicate value for the same attribute and row aborts,
        // because that primary key has no conflict clause.
        SqlUtils.execAll(db,
            "CREATE TABLE IF NOT EXISTS tAttributeSelectedChoices(" +
            "ChoiceId integer NOT NULL," +
            "ReferenceTableRowId integer NOT NULL," +
            "PRIMARY KEY (ChoiceId,ReferenceTableRowId) ON CONFLICT IGNORE," +
            "FOREIGN KEY (ChoiceId) REFERENCES tAttributeChoices(_id) ON DELETE CASCADE" +
            ")",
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
            "ReferenceTableRowSyncKey text NOT NULL," +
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
            ")"
        );

        // Both priority tables carry two REPLACE constraints: one priority per (stage, machine or
        // user), and one stage per (machine or user, priority). Example: with (stage 5, machine 2,
        // 1.0) stored, inserting (stage 7, machine 2, 1.0) deletes the stage-5 row, since machine
        // 2 already used priority 1.0. Inserting (stage 5, machine 2, 0.5) instead replaces the
        // old (5, 2) row. A machine's or user's priorities therefore stay distinct.
        // tToolsForMachines pairs users with machines for vUserMachinePairings.
        SqlUtils.execAll(db,
            "CREATE TABLE IF NOT EXISTS tArticleStageMachinePriorities(" +
            "_id integer primary key," +
            "ArticleStageId integer NOT NULL," +
            "MachineId integer NOT NULL," +
            "Priority real NOT NULL," +
            "FOREIGN KEY (ArticleStageId) REFERENCES tArticleStages(_id) ON DELETE CASCADE," +
            "FOREIGN KEY (MachineId) REFERENCES tMachines(_id) ON DELETE CASCADE," +
            "UNIQUE(ArticleStageId, MachineId) ON CONFLICT REPLACE," +
            "UNIQUE(MachineId, Priority) ON CONFLICT REPLACE" +
            ")",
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
            "VisualOrder integer NOT null default 0" +
            ")");
        // A movement moves Quantity of an article, and optionally a lot, out of SourceStoreId,
        // into DestinationStoreId, or between both; the stock and picked views derive the sign
        // from which of the two is set. PickingListSyncKey ties a movement to a picking list, and
        // the movement cascades away with it. Only movements with a picking list count in the
        // picked views. tArticleStagesForEquipments and tActualActivitiesForEquipmentSerialNumbers
        // replace on a duplicate key.
        SqlUtils.execAll(db,
            "CREATE TABLE IF NOT EXISTS tPickingLists(SyncKey TEXT PRIMARY KEY NOT NULL," +
            "IsReturn integer NOT NULL" +
            ")",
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
            "EquipmentId integer NOT NULL,"  +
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
            ")");
        // Maintenance types are referenced by MaintenanceTypeId in the per-machine and
        // per-serial-number plans, without a foreign key.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tMaintenanceTypes(" +
            "_id integer primary key," +
            "Code text" +
            ")");
        db.execSQL(DbSchema.createDescriptionTable("tMaintenanceTypeDescriptions", "tMaintenanceTypes"));
        // A per-machine plan carries a period (Period with PeriodId) and time and quantity
        // thresholds, each with an alert counterpart. Deleting the machine removes its plans with
        // enforcement on, while PeriodId has no ON DELETE action.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tMaintenanceForMachines(" +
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
        // The two machine denorm tables hold one row per machine and one per plan, each with a
        // Timestamp and no foreign keys, so no cascade removes them when the machine or plan goes.
        // Sessions are keyed by SyncKey. Reports are keyed by (session, plan) and replace on
        // conflict, so reporting the same plan twice in one session keeps only the last report.
        // Deleting a session or a plan cascades to its reports.
        SqlUtils.execAll(db,
            "CREATE TABLE IF NOT EXISTS tMaintenanceMachineDenorms(" +
            "MachineId integer primary key," +
            "UnitId integer," +
            "WorkedHours real," +
            "WorkedQuantity integer," +
            "Timestamp integer NOT NULL" +
            ")",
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
            ")");
        // The serial-number maintenance tables have the same shape as the machine ones, with
        // SerialNumberId pointing at tLots. Deleting a lot with enforcement on removes its plans
        // and sessions. The serial-number denorm tables again have no foreign keys.
        SqlUtils.execAll(db,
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
            ")",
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
            ")");
        // One report per (session, plan), replaced on conflict and removed when either parent is
        // deleted with enforcement on, exactly as for machine reports.
        db.execSQL(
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
        // A quiz names a period through PeriodId and PeriodNumber, with no foreign key to
        // tPeriods.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tQuizzes(" +
            "_id integer primary key," +
            "QuizStartTypologyId integer NOT NULL," +
            "QuestionsNumber integer," +
            "EvaluationTypologyId integer NOT NULL," +
            "PeriodId integer," +
            "PeriodNumber integer," +
            "UniqueDateTimestamp integer" +
            ")");
        db.execSQL(DbSchema.createDescriptionTable("tQuizDescriptions", "tQuizzes"));
        // Quiz topics hold only an id; their text lives in the description table created next.
        db.execSQL("CREATE TABLE IF NOT EXISTS tQuizTopics(_id integer primary key)");
        db.execSQL(DbSchema.createDescriptionTable("tQuizTopicDescriptions", "tQuizTopics"));
        // Each topic is tied to a set of role ids, each (topic, role) stored once, and the rows
        // cascade with the topic.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tQuizTopicRoles(" +
            "QuizTopicId integer NOT NULL," +
            "RoleId integer NOT NULL," +
            "PRIMARY KEY (QuizTopicId,RoleId)," +
            "FOREIGN KEY(QuizTopicId) REFERENCES tQuizTopics(_id) ON DELETE CASCADE" +
            ")");
        // Questions cascade with their topic; IsDisabled marks a question off without deleting it.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tQuizQuestions(" +
            "_id integer primary key," +
            "QuizTopicId integer NOT NULL," +
            "QuizQuestionTypologyId integer NOT NULL," +
            "IsDisabled integer NOT NULL," +
            "FOREIGN KEY(QuizTopicId) REFERENCES tQuizTopics(_id) ON DELETE CASCADE" +
            ")");
        db.execSQL(DbSchema.createDescriptionTable("tQuizQuestionDescriptions", "tQuizQuestions"));
        // Answers cascade with their question and carry the correctness, weight and open-answer
        // flags plus a display order.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tQuizQuestionAnswers(" +
            "_id integer primary key," +
            "QuizQuestionId integer NOT NULL," +
            "IsCorrect integer NOT NULL," +
            "Weight integer NOT NULL," +
            "IsOpenAnswer integer NOT NULL," +
            "VisualOrder integer NOT NULL," +
            "FOREIGN KEY(QuizQuestionId) REFERENCES tQuizQuestions(_id) ON DELETE CASCADE" +
            ")");
        db.execSQL(
            DbSchema.createDescriptionTable("tQuizQuestionAnswerDescriptions", "tQuizQuestionAnswers"));
        // A rule selects questions for a quiz either by topic, with TopicQuestionsNumber, or by a
        // single question. Both columns are nullable, and each reference cascades.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tQuizRules(" +
            "_id integer primary key," +
            "QuizId integer NOT NULL," +
            "QuizTopicId integer," +
            "QuizQuestionId integer," +
            "TopicQuestionsNumber integer," +
            "FOREIGN KEY(QuizId) REFERENCES tQuizzes(_id) ON DELETE CASCADE," +
            "FOREIGN KEY(QuizTopicId) REFERENCES tQuizTopics(_id) ON DELETE CASCADE," +
            "FOREIGN KEY(QuizQuestionId) REFERENCES tQuizQuestions(_id) ON DELETE CASCADE" +
            ")");
        // A user's quiz attempt is keyed by SyncKey and cascades when the user or quiz is deleted.
        // CompletedTimestamp is nullable and stays NULL until something sets it.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tUserQuizzes(" +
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
        // tUserQuizQuestions allows each question once per attempt; its plain UNIQUE makes a
        // duplicate abort. tUserQuizAnswers replaces a repeated (question, answer) pair, so
        // answering again keeps the newest TextAnswer. tQuizLastCompletionDenorms has no foreign
        // keys. tTicketTypologyDescriptions has no parent table.
        SqlUtils.execAll(db,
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
            "PRIMARY KEY (_id,Locale)" +
            ")");
        // Ticket types are referenced from tTickets.TicketTypeId without a foreign key.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tTicketTypes(" +
            "_id integer primary key," +
            "TicketTypeCode text," +
            "TicketTypologyId integer," +
            "Color text," +
            "IsTicketDescriptionRequired integer NOT NULL" +
            ")");
        db.execSQL(DbSchema.createDescriptionTable("tTicketTypeDescriptions", "tTicketTypes"));
        // Priorities are ordered by PriorityOrder. tTickets.PriorityId references them with no ON
        // DELETE action, so a priority in use can't be deleted while enforcement is on.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tTicketPriorities(" +
            "_id integer primary key," +
            "PriorityOrder integer NOT NULL" +
            ")");
        db.execSQL(DbSchema.createDescriptionTable("tTicketPriorityDescriptions", "tTicketPriorities"));
        // Steps are ordered by VisualOrder and marked closing through IsClosed.
        // tTickets.TicketStepId references them with no ON DELETE action.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tTicketSteps(" +
            "_id integer primary key," +
            "StepCode text NOT NULL," +
            "VisualOrder integer NOT NULL," +
            "IsClosed integer NOT NULL" +
            ")");
        db.execSQL(DbSchema.createDescriptionTable("tTicketStepDescriptions", "tTicketSteps"));
        // Tickets are keyed by SyncKey, with ServerTicketId nullable. Deleting the opening user,
        // the manager or the contact with enforcement on only sets that column to NULL.
        // ArticleStageId, ProductionArticleId and ProductionOrderId are stored without foreign
        // keys.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tTickets(" +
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
        // At most one row per (TableName, ReferenceTableRowId, CustomOperationTypologyId); a
        // duplicate insert aborts.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tCustomOperations(" +
            "_id integer primary key," +
            "TableName text NOT NULL," +
            "ReferenceTableRowId integer NOT NULL," +
            "CustomOperationTypologyId integer NOT NULL," +
            "UNIQUE(TableName, ReferenceTableRowId,CustomOperationTypologyId)" +
            ")");
        // Types carry IsActive and IsObsolete flags. Deleting a type with enforcement on cascades
        // to its documents.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tAccountingDocumentTypes(" +
            "_id integer primary key," +
            "Name text," +
            "IsIssued integer NOT NULL," +
            "IsActive integer NOT NULL," +
            "VisualOrder integer NOT NULL," +
            "AccountingDocumentTypologyId integer NOT NULL," +
            "IsObsolete integer NOT NULL" +
            ")");
        db.execSQL(DbSchema.createDescriptionTable("tAccountingDocumentTypeDescriptions", "tAccountingDocumentTypes"));
        // Dates are stored as strings. (LocalTypology, EmissionDateString) gets a composite index
        // at the end of createSchema.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS tAccountingDocuments(" +
            "_id integer primary key," +
            "AccountingDocumentTypeId integer NOT NULL," +
            "EmissionNumber text NOT NULL," +
            "EmissionDateString text NOT NULL," +
            "ProtocolNumber text," +
            "ProtocolDateString text," +
            "ContactId integer," +
            "Note text," +
            "LocalTypology integer NOT NULL," +
            "FOREIGN KEY(AccountingDocumentTypeId) REFERENCES tAccountingDocumentTypes(_id) ON DELETE CASCADE" +
            ")");

        // A check is one row per document, since its primary key is the document id. Check records
        // and allocations reference the check rather than the document, so deleting the check
        // cascades to both. Allocations are one per document row, keyed by
        // AccountingDocumentRowId. UnitId and DisplayUnitId have no ON DELETE action, so a unit
        // used here can't be deleted while enforcement is on.
        SqlUtils.execAll(db,
            "CREATE TABLE IF NOT EXISTS tAccountingDocumentRows(" +
            "_id integer primary key," +
            "AccountingDocumentId integer NOT NULL," +
            "ArticleId integer," +
            "Quantity integer NOT NULL," +
            "UnitId integer NOT NULL," +
            "DisplayQuantity integer NOT NULL," +
            "DisplayUnitId integer NOT NULL," +
            "Description text," +
            "VisualOrder integer NOT NULL," +
            "Note text," +
            "SupplierOrderCustomerReferenceCode text," +
            "CustomerOrderEmissionNumber text," +
            "CustomerOrderEmissionDateString text," +
            "CustomerOrderContactId integer," +
            "FOREIGN KEY(AccountingDocumentId) REFERENCES tAccountingDocuments(_id) ON DELETE CASCADE," +
            "FOREIGN KEY(ArticleId) REFERENCES tArticles(_id) ON DELETE CASCADE," +
            "FOREIGN KEY(UnitId) REFERENCES tUnits(_id)," +
            "FOREIGN KEY(DisplayUnitId) REFERENCES tUnits(_id)" +
            ")",
            "CREATE TABLE IF NOT EXISTS tAccountingDocumentChecks(" +
            "AccountingDocumentId integer primary key," +
            "StartUserId integer NOT NULL," +
            "StartTimestamp integer NOT NULL," +
            "IsCompleted integer NOT NULL DEFAULT 0," +
            "CompletionUserId integer," +
            "CompletionTimestamp integer," +
            "CompletionUpdatedTimestamp integer," +
            "CompletionUpdatedUserId integer," +
            "Notes text," +
            "NotesUpdatedTimestamp integer," +
            "NotesUpdatedUserId integer," +
            "DbVersion integer NOT NULL," +
            "SyncState integer NOT NULL," +
            "FOREIGN KEY(AccountingDocumentId) REFERENCES tAccountingDocuments(_id) ON DELETE CASCADE," +
            "FOREIGN KEY(StartUserId) REFERENCES tUsers(_id) ON DELETE CASCADE," +
            "FOREIGN KEY(CompletionUserId) REFERENCES tUsers(_id) ON DELETE CASCADE" +
            ")",
            "CREATE TABLE IF NOT EXISTS tAccountingDocumentCheckRecords(" +
            "SyncKey text primary key," +
            "AccountingDocumentId integer NOT NULL," +
            "ArticleId integer NOT NULL," +
            "Quantity integer NOT NULL," +
            "DisplayQuantity integer NOT NULL," +
            "DisplayUnitId integer NOT NULL," +
            "UserId integer NOT NULL," +
            "CompletedTimestamp integer NOT NULL," +
            "RejectedCausalId integer," +
            "Notes text," +
            "DeletedUserId integer," +
            "DeletedTimestamp integer," +
            "UpdatedUserId integer," +
            "DbVersion integer NOT NULL," +
            "SyncState integer NOT NULL," +
            "FOREIGN KEY(AccountingDocumentId) REFERENCES tAccountingDocumentChecks(AccountingDocumentId) ON DELETE CASCADE," +
            "FOREIGN KEY(ArticleId) REFERENCES tArticles(_id) ON DELETE CASCADE," +
            "FOREIGN KEY(DisplayUnitId) REFERENCES tUnits(_id)," +
            "FOREIGN KEY(UserId) REFERENCES tUsers(_id) ON DELETE CASCADE," +
            "FOREIGN KEY(RejectedCausalId) REFERENCES tRejectedCausals(_id) ON DELETE CASCADE" +
            ")",
            "CREATE TABLE IF NOT EXISTS tAccountingDocumentCheckAllocations(" +
            "AccountingDocumentRowId integer primary key," +
            "AccountingDocumentId integer NOT NULL," +
            "ArticleId integer NOT NULL," +
            "DisplayUnitId integer NOT NULL," +
            "ArticleDisplayUnitRelativeOrder integer NOT NULL," +
            "UpdatedUserId integer," +
            "DbVersion integer NOT NULL," +
            "SyncState integer NOT NULL," +
            "FOREIGN KEY(AccountingDocumentId) REFERENCES tAccountingDocumentChecks(AccountingDocumentId) ON DELETE CASCADE," +
            "FOREIGN KEY(AccountingDocumentRowId) REFERENCES tAccountingDocumentRows(_id) ON DELETE CASCADE," +
            "FOREIGN KEY(ArticleId) REFERENCES tArticles(_id) ON DELETE CASCADE," +
            "FOREIGN KEY(DisplayUnitId) REFERENCES tUnits(_id)" +
            ")"
        );

        // vArticleStageTargetsWrap and vWrapToolsForMachinesWrap keep a row unless it references a
        // disabled user or a disabled machine. The LEFT JOINs let a row with a NULL or unmatched
        // UserId or MachineId through, because _us._id or _ma._id is then NULL. Example: a target
        // for disabled user 4 and no machine is dropped, while a target for enabled machine 2 and
        // no user is kept.
        SqlUtils.execAll(db, DbSchema.CREATE_ARTICLE_STAGES_VIEW,
                   "CREATE VIEW IF NOT EXISTS vMachinesWrap AS " +
                   " SELECT * FROM tMachines WHERE IsDisabled = 0",
                   "CREATE VIEW IF NOT EXISTS vArticleStageTargetsWrap AS " +
                   " SELECT _ta.* " +
                   " FROM tArticleStageTargets _ta LEFT JOIN tUsers _us" +
                   " ON _ta.UserId = _us._id LEFT JOIN tMachines _ma" +
                   " ON _ta.MachineId = _ma._id" +
                   " WHERE (_us._id IS NULL OR _us.IsDisabled = 0) " +
                   " AND (_ma._id IS NULL OR _ma.IsDisabled = 0)",
                   "CREATE VIEW IF NOT EXISTS vWrapToolsForMachinesWrap AS " +
                   " SELECT _tm.* " +
                   " FROM tToolsForMachines _tm LEFT JOIN tUsers _us" +
                   " ON _tm.UserId = _us._id LEFT JOIN tMachines _ma" +
                   " ON _tm.MachineId = _ma._id" +
                   " WHERE (_us._id IS NULL OR _us.IsDisabled = 0) " +
                   " AND (_ma._id IS NULL OR _ma.IsDisabled = 0)");
        // A stage's StateId is chosen in this order: IsDone gives 4, no activity ever gives 0, any
        // activity with a NULL EndTimestamp gives 1. Otherwise the latest-ended activity decides:
        // 2 when its StopCausalId is NULL, 3 when it is set. Example: two ended activities, the
        // later with StopCausalId 7, give 3. On tied EndTimestamps MAX takes the largest non-null
        // causal. vArticleStates applies the same ladder per article without the causal step, and
        // an article with no unfinished stage, even none at all, gets 4.
        SqlUtils.execAll(db,
            "CREATE VIEW IF NOT EXISTS vArticleStageStates AS" +
            " SELECT artStgId AS ArticleStageId, " +
            " CASE WHEN isDone " +
            " THEN 4 ELSE CASE WHEN isStarted IS NULL THEN 0 ELSE CASE WHEN isInProgress IS NOT NULL" +
            " THEN 1 ELSE CASE WHEN StopCausalId IS NULL THEN 2 ELSE 3 END END END END AS StateId, " +
            " CASE WHEN isDone THEN CompletionTimestamp ELSE NULL END AS CompletionTimestamp" +
            " FROM " +
            " (" +
            " SELECT artStg._id AS artStgId, artStg.IsDone AS IsDone, existing.isStarted, inProgress.isInProgress," +
            " Completion.CompletionTimestamp, StopCausal.StopCausalId" +
            " FROM tArticleStages AS artStg" +
            " LEFT JOIN" +
            " (SELECT ArticleStageId AS artStgId, count(*)>0 AS isStarted" +
            " FROM tActualActivities" +
            " GROUP BY artStgId) AS existing" +
            " ON artStg._id = existing.artStgId" +
            " LEFT JOIN" +
            " (SELECT ArticleStageId AS artStgId, count(*)>0 AS isInProgress" +
            " FROM tActualActivities" +
            " WHERE EndTimestamp IS NULL" +
            " GROUP BY artStgId) AS inProgress" +
            " ON artStg._id = inProgress.artStgId" +
            " LEFT JOIN" +
            " (SELECT ArticleStageId AS artStgId, MAX(Timestamp) AS CompletionTimestamp" +
            " FROM tArticleStageEvents" +
            " WHERE EventTypeId = 1" +
            " GROUP BY artStgId) AS Completion" +
            " ON Completion.artStgId = artStg._id" +
            " LEFT JOIN" +
            "(SELECT _as._id AS artStgId, MAX(_ac.StopCausalId) as StopCausalId" +
            " FROM tArticleStages _as" +
            " JOIN tActualActivities _ac" +
            " ON _as._id = _ac.ArticleStageId" +
            " JOIN" +
            "(SELECT _ac.ArticleStageId, MAX (_ac.EndTimestamp) AS maxEndTimestamp" +
            " FROM tActualActivities _ac" +
            " WHERE _ac.EndTimestamp IS NOT NULL GROUP BY _ac.ArticleStageId) AS _me" +
            " ON _as._id = _me. ArticleStageId AND _ac.EndTimestamp = _me.maxEndTimestamp" +
            " GROUP BY artStgId) AS StopCausal" +
            " ON StopCausal.artStgId = artStg._id" +
            ")",
            "CREATE VIEW IF NOT EXISTS vArticleStates AS" +
            " SELECT artId AS ArticleId, " +

            " CASE WHEN isNotCompleted IS NULL THEN 4 ELSE CASE WHEN isStarted IS NULL THEN 0 ELSE CASE WHEN isInProgress IS NOT NULL" +
            " THEN 1 ELSE 2 END END END AS StateId," +

            " CASE WHEN isNotCompleted IS NULL THEN CompletionTimestamp ELSE NULL " +
            " END AS CompletionTimestamp" +

            " FROM (" +

            " SELECT art._id AS artId, isNotCompleted, existing.isStarted, inProgress.isInProgress, Completion.CompletionTimestamp" +
            " FROM tArticles AS art" +
            " LEFT JOIN (SELECT ArticleId AS artId, count(*)>0 AS isNotCompleted" +
            " FROM tArticleStages WHERE IsDone = 0 GROUP BY artId) AS comp ON art._id = comp.artId" +

            " LEFT JOIN (SELECT ArticleId AS artId, count(*)>0 AS isStarted FROM tArticleStages" +
            " LEFT JOIN tActualActivities ON tActualActivities.ArticleStageId = tArticleStages._id" +
            " WHERE tActualActivities._id IS NOT NULL OR tArticleStages.IsDone = 1 GROUP BY artId) AS existing" +
            " ON art._id = existing.artId" +

            // isInProgress is 1 if at least one actual activity does not have EndTimestamp
            " LEFT JOIN (SELECT ArticleId AS artId, count(*)>0 AS isInProgress FROM tActualActivities" +
            " JOIN tArticleStages ON tActualActivities.ArticleStageId = tArticleStages._id" +
            " WHERE EndTimestamp IS NULL GROUP BY artId) AS inProgress ON art._id = inProgress.artId" +

            // CompletionTimestamp is the most recent event of type 1 (Completion)
            " LEFT JOIN (SELECT _as.ArticleId AS artId, MAX(Timestamp) AS CompletionTimestamp" +
            " FROM tArticleStageEvents _ev " +
            " JOIN tArticleStages _as ON _as._id = _ev.ArticleStageId" +
            " WHERE _ev.EventTypeId = 1 GROUP BY artId) AS Completion ON Completion.artId = art._id" +

            ")",

            "CREATE VIEW IF NOT EXISTS vProductionOrderStates AS" +
            " SELECT ordId AS ProductionOrderId, " +

            " CASE WHEN isNotCompleted IS NULL THEN 4 ELSE CASE WHEN isStarted IS NULL THEN 0 ELSE CASE WHEN isInProgress IS NOT NULL" +
            " THEN 1 ELSE 2 END END END AS StateId," +

            " CASE WHEN isNotCompleted IS NULL THEN CompletionTimestamp ELSE NULL " +
            " END AS CompletionTimestamp" +

            " FROM (" +

            " SELECT ord._id AS ordId, isNotCompleted, existing.isStarted, inProgress.isInProgress, Completion.CompletionTimestamp " +
            " FROM tArticles AS ord" +
            " LEFT JOIN (SELECT RootArticleId AS ordId, count(*)>0 AS isNotCompleted" +
            " FROM tArticleStages JOIN tArticles ON tArticleStages.ArticleId = tArticles._id WHERE IsDone = 0 GROUP BY ordId) AS comp" +
            " ON ord._id = comp.ordId" +

            " LEFT JOIN (SELECT RootArticleId AS ordId, count(*)>0 AS isStarted FROM tArticles JOIN tArticleStages ON tArticleStages.ArticleId = tArticles._id" +
            " LEFT JOIN tActualActivities ON tActualActivities.ArticleStageId = tArticleStages._id" +
            " WHERE tActualActivities._id IS NOT NULL OR tArticleStages.IsDone = 1 GROUP BY ordId) AS existing" +
            " ON ord._id = existing.ordId" +

            // isInProgress is 1 if at least one actual activity does not have EndTimestamp
            " LEFT JOIN (SELECT RootArticleId AS ordId, count(*)>0 AS isInProgress" +
            " FROM tActualActivities JOIN tArticleStages ON tActualActivities.ArticleStageId = tArticleStages._id" +
            " JOIN tArticles ON tArticleStages.ArticleId = tArticles._id" +
            " WHERE EndTimestamp IS NULL GROUP BY ordId) AS inProgress ON ord._id = inProgress.ordId" +

            // CompletionTimestamp is the most recent event of type 1 (Completion)
            " LEFT JOIN (SELECT _ar.RootArticleId AS ordId, MAX(Timestamp) AS CompletionTimestamp" +
            " FROM tArticleStageEvents _ev " +
            " JOIN tArticleStages _as ON _as._id = _ev.ArticleStageId" +
            " JOIN tArticles _ar ON _ar._id = _as.ArticleId" +
            " WHERE _ev.EventTypeId = 1 GROUP BY ordId) AS Completion ON Completion.ordId = ord._id" +

            " WHERE ord._id = ord.RootArticleId)",

            "CREATE VIEW IF NOT EXISTS vOrderStates AS" +
            " SELECT ordId AS OrderId, " +

            " CASE WHEN isNotCompleted IS NULL THEN 4 ELSE CASE WHEN isStarted IS NULL THEN ServerStatus ELSE CASE WHEN isInProgress IS NOT NULL" +
            " THEN 1 ELSE 2 END END END AS StateId," +

            " CASE WHEN isNotCompleted IS NULL THEN CompletionTimestamp ELSE NULL " +
            " END AS CompletionTimestamp" +

            " FROM (SELECT ord._id AS ordId, ord.ServerStatus, comp.isNotCompleted, existing.isStarted, inProgress.isInProgress, Completion.CompletionTimestamp" +
            " FROM tOrders ord " +

            " LEFT JOIN ( SELECT _or._id AS ordId, count(*)>0 AS isNotCompleted" +
            " FROM tArticleStages _as JOIN tArticles _ar ON _ar._id = _as.ArticleId JOIN tArticles _ra ON _ra._id = _ar.RootArticleId" +
            " JOIN tOrderArticles _oa ON _oa.ArticleId = _ra._id JOIN tOrders _or on _or._id = _oa.OrderId" +
            " WHERE _as.IsDone = 0 GROUP BY _or._id) as comp on comp.ordId = ord._id" +

            " LEFT JOIN ( SELECT _or._id AS ordId, count(*)>0 AS isStarted FROM tOrders _or " +
            " JOIN tOrderArticles _oa on _or._id = _oa.OrderId" +
            " JOIN tArticles _ra ON _oa.ArticleId = _ra._id" +
            " JOIN tArticles _ar ON _ra._id = _ar.RootArticleId" +
            " JOIN tArticleStages _as ON _ar._id = _as.ArticleId" +
            " LEFT JOIN tActualActivities _aa ON _as._id = _aa.ArticleStageId WHERE _aa._id IS NOT NULL OR _as.IsDone = 1 GROUP BY _or._id) AS existing" +
            " ON existing.ordId = ord._id" +

            // isInProgress is 1 if at least one related actual activity does not have EndTimestamp
            " LEFT JOIN ( SELECT _or._id AS ordId, count(*)>0 AS isInProgress" +
            " FROM tActualActivities _aa JOIN tArticleStages _as ON _as._id = _aa.ArticleStageId JOIN tArticles _ar ON _ar._id = _as.ArticleId" +
            " JOIN tArticles _ra ON _ra._id = _ar.RootArticleId JOIN tOrderArticles _oa ON _oa.ArticleId = _ra._id JOIN tOrders _or on _or._id = _oa.OrderId" +
            " WHERE _aa.EndTimestamp IS NULL GROUP BY _or._id) AS inProgress ON inProgress.ordId = ord._id" +

            // CompletionTimestamp is the most recent event of type 1 (Completion)
            " LEFT JOIN ( SELECT _oa.OrderId AS ordId, MAX(Timestamp) AS CompletionTimestamp" +
            " FROM tArticleStageEvents _ev " +
            " JOIN tArticleStages _as ON _as._id = _ev.ArticleStageId" +
            " JOIN tArticles _ar ON _ar._id = _as.ArticleId JOIN tArticles _ra ON _ra._id = _ar.RootArticleId JOIN tOrderArticles _oa ON _oa.ArticleId = _ra._id" +
            " WHERE _ev.EventTypeId = 1 GROUP BY _oa.OrderId) As Completion ON Completion.ordId = ord._id)");

        // The production-order and order views in the batch above run the same ladder over all
        // articles that share a RootArticleId, with rows only for roots, and over the roots an
        // order lists. An order with unfinished stages but nothing started reports its
        // ServerStatus instead of 0. The contact and order-group views fold order states: all 4
        // gives 4, all 4 or 0 gives 0, any 1 gives 1, otherwise 2. Example: orders {4, 0} give 0,
        // {4, 1} give 1, {4, 2} give 2.
        SqlUtils.execAll(db,
            "CREATE VIEW IF NOT EXISTS vContactStates AS " +
            " SELECT cntcId AS ContactId, " +

            " CASE WHEN isCompleted THEN 4 ELSE CASE WHEN isStartedOrCompleted THEN 0 ELSE CASE WHEN isInProgress" +
            " THEN 1 ELSE 2 END END END AS StateId," +

            " CASE WHEN isCompleted THEN CompletionTimestamp ELSE NULL" +
            " END AS CompletionTimestamp" +

            " FROM ( SELECT _or.ContactId AS cntcId, SUM(CASE WHEN _os.StateId != 4 THEN 1 ELSE 0 END)=0 AS isCompleted," +
            " SUM(CASE WHEN _os.StateId != 4 AND _os.StateId != 0 THEN 1 ELSE 0 END)=0 AS isStartedOrCompleted," +
            " SUM(CASE WHEN _os.StateId = 1 THEN 1 ELSE 0 END)>0 AS isInProgress," +
            " MAX(_os.CompletionTimestamp) AS CompletionTimestamp" +
            " FROM tOrders _or JOIN vOrderStates _os ON _os.OrderId = _or._id GROUP BY _or.ContactId)",

            "CREATE VIEW IF NOT EXISTS vOrderGroupStates AS " +
            " SELECT orderGroupId AS OrderGroupId, " +

            " CASE WHEN isCompleted THEN 4 ELSE CASE WHEN isStartedOrCompleted THEN 0 ELSE CASE WHEN isInProgress" +
            " THEN 1 ELSE 2 END END END AS StateId," +

            " CASE WHEN isCompleted THEN CompletionTimestamp ELSE NULL" +
            " END AS CompletionTimestamp" +

            " FROM ( SELECT _or.OrderGroupId AS orderGroupId, SUM(CASE WHEN _os.StateId != 4 THEN 1 ELSE 0 END)=0 AS isCompleted," +
            " SUM(CASE WHEN _os.StateId != 4 AND _os.StateId != 0 THEN 1 ELSE 0 END)=0 AS isStartedOrCompleted," +
            " SUM(CASE WHEN _os.StateId = 1 THEN 1 ELSE 0 END)>0 AS isInProgress," +
            " MAX(_os.CompletionTimestamp) AS CompletionTimestamp" +
            " FROM tOrders _or JOIN vOrderStates _os ON _os.OrderId = _or._id GROUP BY _or.OrderGroupId)",

            "CREATE VIEW IF NOT EXISTS vArticleStageTotalProducedQuantities AS" +
            " SELECT ArticleStageId AS ArticleStageId," +
            " SUM(Quantity) AS TotalProducedQuantity," +
            " SUM(CASE WHEN GroupArticleStageProducedQuantitySyncKey IS NULL THEN Quantity ELSE 0 END) AS NotFromGroupProducedQuantity" +
            " FROM tArticleStageProducedQuantities GROUP BY ArticleStageId",
            "CREATE VIEW IF NOT EXISTS vArticleStageTotalRejectedQuantities AS" +
            " SELECT ArticleStageId AS ArticleStageId," +
            " SUM(Quantity) AS TotalRejectedQuantity," +
            " SUM(CASE WHEN GroupArticleStageProducedQuantitySyncKey IS NULL THEN Quantity ELSE 0 END) AS NotFromGroupRejectedQuantity" +
            " FROM tArticleStageRejectedQuantities GROUP BY ArticleStageId");

        // vArticleStageSync lists only stages having an activity whose SyncState isn't 2, each
        // with IsNotSynchronized 1; a stage without such an activity has no row. vArticleImages
        // inner-joins each article to its root, so an article whose RootArticleId matches no row
        // is left out. The quality views compute IsPassed as SUM(1 - IsValid) = 0, so values 1, 1,
        // 0 sum to 1 and fail. vLastQualityGroupLastResults keeps, per group and stage, the record
        // with no later Timestamp, with ties going to the larger SyncKey.
        SqlUtils.execAll(db,
            "CREATE VIEW IF NOT EXISTS vArticleStageSync AS" +
            " SELECT ArticleStageId,COUNT(*) > 0 AS IsNotSynchronized" +
            " FROM tActualActivities" +
            " WHERE SyncState != 2" +
            " GROUP BY ArticleStageId",

            "CREATE VIEW IF NOT EXISTS vArticleImages AS SELECT " +
            " articolo._id AS ArticleId, articleImage.Path AS ArticleImagePath," +
            " articleImage.StateId AS ArticleImageStateId," +
            " orderImage.Path AS ProductionOrderImagePath," +
            " orderImage.StateId AS ProductioOrderImageStateId" +
            " FROM tArticles AS articolo " +
            " JOIN tArticles AS ordine on ordine._id = articolo.RootArticleId" +
            " LEFT JOIN tImages AS articleImage" +
            " ON articolo.ImageId = articleImage._id" +
            " LEFT JOIN tImages AS orderImage" +
            " ON ordine.ImageId = orderImage._id",

            "CREATE VIEW IF NOT EXISTS vLastQualityGroupLastResults AS" +

            " SELECT qc. QualityControlGroupId AS QualityControlGroupId, qcfas.ArticleStageId AS ArticleStageId," +
            " MAX(qcr.Timestamp) AS Timestamp, SUM(1 - qcv.IsValid ) = 0 AS IsPassed," +
            " qcr.SyncKey AS QualityControlRecordSyncKey" +

            " FROM tQualityControlGroups AS qcg" +

            " JOIN tQualityControls AS qc ON qcg._id = qc.QualityControlGroupId" +
            " JOIN tQualityControlsForArticleStages AS qcfas ON qc._id = qcfas.QualityControlId" +
            " LEFT JOIN tQualityControlValues AS qcv ON qcfas._id = qcv.QualityControlForArticleStageId" +

            " LEFT JOIN tQualityControlRecords AS qcr ON qcv.QualityControlRecordSyncKey = qcr.SyncKey" +

            " LEFT JOIN" +

            " (SELECT qc. QualityControlGroupId, qcfas.ArticleStageId, qcr.Timestamp, qcr.SyncKey" +
            " FROM tQualityControls AS qc" +
            " JOIN tQualityControlsForArticleStages AS qcfas ON qc._id = qcfas.QualityControlId" +
            " JOIN tQualityControlValues AS qcv ON qcfas._id = qcv.QualityControlForArticleStageId" +
            " JOIN tQualityControlRecords AS qcr ON qcv.QualityControlRecordSyncKey = qcr.SyncKey" +
            " GROUP BY qc.QualityControlGroupId, qcfas.ArticleStageId, qcr.SyncKey ) AS t2" +

            " ON qc.QualityControlGroupId = t2.QualityControlGroupId AND qcfas.ArticleStageId = t2.ArticleStageId AND" +
            " (qcr.Timestamp < t2. Timestamp OR (qcr.Timestamp = t2. Timestamp AND qcr.SyncKey < t2.SyncKey))" +

            " WHERE t2.QualityControlGroupId IS NULL" +
            " AND NOT qcg.Deleted AND NOT qc.Deleted AND qcfas.Enabled" +

            " GROUP BY qc.QualityControlGroupId, qcfas.ArticleStageId, qcr.SyncKey",

            "CREATE VIEW IF NOT EXISTS vLastQualityRecordResults AS " +
            " SELECT qcfas.ArticleStageId AS ArticleStageId, qcr.Timestamp AS Timestamp, qcr.SyncKey AS QualityControlRecordSyncKey," +
            " SUM(1 - qcv.IsValid) = 0 AS IsPassed" +
            " FROM tQualityControlRecords AS qcr" +
            " JOIN tQualityControlValues AS qcv ON qcr.SyncKey = qcv.QualityControlRecordSyncKey" +
            " JOIN tQualityControlsForArticleStages AS qcfas ON qcv.QualityControlForArticleStageId = qcfas._id" +
            " GROUP BY qcr.SyncKey, qcfas.ArticleStageId, qcr.Timestamp, qcr.SyncKey");


        // vArticleProducedQuantities takes, per article, the smallest produced total among its
        // stages with MultiplyPerQuantity = 1, counting a stage without produced rows as 0.
        // Example: stage totals 10, 7 and none give 0, while 10 and 7 give 7. Articles with no
        // such stage are absent. vMachineStates gives IsRunning 1 to machines with an activity
        // lacking EndTimestamp. vLastPausedActualActivities picks, per machine and user, the
        // ended, non-deferred, non-dummy activity with the latest EndTimestamp, attributed to
        // StartUserId when supervised and EndUserId otherwise.
        SqlUtils.execAll(db,
            "CREATE VIEW IF NOT EXISTS vMinScheduledStartTime AS" +
            " SELECT ArticleStageId AS ArticleStageId,MIN(StartTimestamp) AS Timestamp" +
            " FROM tScheduledActivities" +
            " GROUP BY ArticleStageId",

            "CREATE VIEW IF NOT EXISTS vArticleProducedQuantities AS " +
            " SELECT _as.ArticleId AS ArticleId," +
            " MIN(COALESCE(_asp.TotalProducedQuantity,0)) AS ArticleProducedQuantity" +
            " FROM tArticleStages _as" +
            " LEFT JOIN vArticleStageTotalProducedQuantities _asp" +
            " ON _as._id = _asp.ArticleStageId" +
            " LEFT JOIN vArticleStageTotalRejectedQuantities _asr" +
            " ON _as._id = _asr.ArticleStageId" +
            " WHERE _as.MultiplyPerQuantity = 1" +
            " GROUP BY _as.ArticleId",

            "CREATE VIEW IF NOT EXISTS vMachineStates AS " +
            " SELECT _m._id as _id, CASE WHEN _sub.MachineId IS NULL" +
            " THEN 0 ELSE 1" +
            " END AS IsRunning" +
            " FROM tMachines _m" +
            " LEFT JOIN (" +
            " SELECT DISTINCT MachineId" +
            " FROM tActualActivities" +
            " WHERE EndTimestamp IS NULL" +
            " ) AS _sub" +
            " ON _m._id = _sub.MachineId",

            "CREATE VIEW IF NOT EXISTS vLastPausedActualActivities AS " +
            " SELECT " +
            " _aa.ActualActivityId AS ActualActivityId,_aa.UserId AS UserId" +
            " FROM " +
            " ( " +
            " SELECT _id AS ActualActivityId,MachineId AS MachineId,EndTimestamp AS EndTimestamp," +
            " CASE WHEN IsSupervised = 1 " +
            " THEN StartUserId ELSE EndUserId END AS UserId" +
            " FROM tActualActivities" +
            " WHERE EndTimestamp IS NOT NULL AND UserId IS NOT NULL AND IsDummyUser = 0 AND IsDeferred = 0)" +
            " _aa JOIN " +
            " ( " +
            " SELECT MachineId,UserId, MAX(EndTimestamp) AS EndTimestamp FROM " +
            " ( " +
            " SELECT MachineId AS MachineId,EndTimestamp AS EndTimestamp," +
            " CASE WHEN IsSupervised = 1 " +
            " THEN StartUserId ELSE EndUserId END AS UserId" +
            " FROM tActualActivities" +
            " WHERE EndTimestamp IS NOT NULL AND UserId IS NOT NULL AND IsDummyUser = 0 AND IsDeferred = 0)" +
            " _res GROUP BY MachineId, UserId) _last" +
            " ON _aa.UserId = _last.UserId AND _aa.MachineId = _last.MachineId AND _aa.EndTimestamp = _last.EndTimestamp");

        // vArticleData sets BomTypeId to 0 for a root (its own id equals RootArticleId), 1 for a
        // non-root that is a BOM parent or has stages, and 2 otherwise. Example: a root with
        // stages is 0, a sub-assembly with children 1, a plain component 2. The group remaining
        // view takes, per group and member, article Quantity minus produced rows not made through
        // this group, plus rejects recorded against this group's produced rows. Example: 100 - 30
        // + 5 = 75.
        SqlUtils.execAll(db,
            "CREATE VIEW IF NOT EXISTS vArticleData AS " +
            " SELECT " +
            " ArticleId AS ArticleId, IsRootArticle AS IsRootArticle, IsParent AS IsParent," +
            " HasArticleStages AS HasArticleStages," +
            " CASE WHEN IsRootArticle = 1" +
            " THEN 0 ELSE CASE WHEN IsParent = 1 OR HasArticleStages = 1" +
            " THEN 1 ELSE 2 END END AS BomTypeId" +
            " FROM" +
            " (" +
            " SELECT" +
            " _ar._id AS ArticleId, CASE WHEN _ar._id = _ar.RootArticleId" +
            " THEN 1 ELSE 0 END AS IsRootArticle," +
            " CASE WHEN EXISTS (select * " +
            " FROM tBom _b WHERE _b.ParentArticleId = _ar._id) THEN 1 ELSE 0 END AS IsParent," +
            " CASE WHEN EXISTS (select * FROM tArticleStages _as WHERE _as.ArticleId = _ar._id)" +
            " THEN 1 ELSE 0 END" +
            " AS HasArticleStages" +
            " FROM tArticles _ar" +
            ")",

            "CREATE VIEW IF NOT EXISTS vArticleStageGroupGroupedRemainingQuantities AS " +
            " SELECT " +
            " _gr._id AS ArticleStageGroupId, _gras.ArticleStageId AS ArticleStageId," +
            " _ar.Quantity - IFNULL(_pq.ProducedQuantity, 0) + IFNULL(_rq.RejectedQuantity, 0) AS RemainingQuantity" +
            " FROM" +
            " tArticleStageGroups _gr" +
            " JOIN tArticleStageGroupsForArticleStages _gras ON _gr._id = _gras.ArticleStageGroupId" +
            " JOIN tArticleStages _as ON _gras.ArticleStageId = _as._id" +
            " JOIN tArticles _ar ON _as.ArticleId = _ar._id" +
            " LEFT JOIN" +
            " (SELECT _gras2.ArticleStageGroupId, _gras2.ArticleStageId, SUM(_pq.Quantity) AS ProducedQuantity" +
            " FROM tArticleStageGroupsForArticleStages _gras2" +
            " LEFT JOIN tArticleStageProducedQuantities _pq ON _gras2.ArticleStageId = _pq.ArticleStageId" +
            " LEFT JOIN tArticleStageProducedQuantities _pqgr ON _pq.GroupArticleStageProducedQuantitySyncKey = _pqgr.SyncKey" +
            " WHERE _pq.GroupArticleStageProducedQuantitySyncKey IS NULL OR _pqgr.ArticleStageId <> _gras2.ArticleStageGroupId" +
            " GROUP BY _gras2.ArticleStageGroupId, _gras2.ArticleStageId" +
            " ) _pq ON _gras.ArticleStageGroupId = _pq.ArticleStageGroupId AND _gras.ArticleStageId = _pq.ArticleStageId" +
            " LEFT JOIN" +
            " (SELECT _gras2.ArticleStageGroupId, _gras2.ArticleStageId, SUM(_rq.Quantity) AS RejectedQuantity" +
            " FROM tArticleStageGroupsForArticleStages _gras2" +
            " JOIN tArticleStageRejectedQuantities _rq ON _gras2.ArticleStageId = _rq.ArticleStageId" +
            " JOIN tArticleStageProducedQuantities _pqgr ON _rq.GroupArticleStageProducedQuantitySyncKey = _pqgr.SyncKey AND" +
            " _pqgr.ArticleStageId = _gras2.ArticleStageGroupId" +
            " GROUP BY _gras2.ArticleStageGroupId, _gras2.ArticleStageId" +
            " ) _rq ON _gras.ArticleStageGroupId = _rq.ArticleStageGroupId AND _gras.ArticleStageId = _rq.ArticleStageId",

            "CREATE VIEW IF NOT EXISTS vArticleStageGroupTargetQuantities AS " +
            " SELECT ArticleStageGroupId, MAX(MinProcessings) AS FullCoverageQuantity, MIN(MinProcessings) AS MinimumCoverageQuantity" +
            " FROM" +
            " (" +
            " SELECT " +
            " _gr._id AS ArticleStageGroupId" +
            " , CASE WHEN _as.MultiplyPerQuantity = 0" +
            " THEN 1" +
            " WHEN _ar.Quantity <= IFNULL(_pq.ProducedQuantity, 0) - IFNULL(_rq.RejectedQuantity, 0)" +
            " THEN 0" +
            " ELSE (_ar.Quantity - IFNULL(_pq.ProducedQuantity, 0) + IFNULL(_rq.RejectedQuantity, 0) + _gras.QuantityMultiplier - 1) / " +
            " _gras.QuantityMultiplier" +
            " END AS MinProcessings" +
            " FROM" +
            " tArticleStageGroups _gr" +
            " JOIN tArticleStageGroupsForArticleStages _gras ON _gr._id = _gras.ArticleStageGroupId" +
            " JOIN tArticleStages _as ON _gras.ArticleStageId = _as._id" +
            " JOIN tArticles _ar ON _as.ArticleId = _ar._id" +
            " LEFT JOIN" +
            " (SELECT _gras2.ArticleStageGroupId, _gras2.ArticleStageId, SUM(_pq.Quantity) AS ProducedQuantity" +
            " FROM tArticleStageGroupsForArticleStages _gras2" +
            " LEFT JOIN tArticleStageProducedQuantities _pq ON _gras2.ArticleStageId = _pq.ArticleStageId" +
            " LEFT JOIN tArticleStageProducedQuantities _pqgr ON _pq.GroupArticleStageProducedQuantitySyncKey = _pqgr.SyncKey" +
            " WHERE _pq.GroupArticleStageProducedQuantitySyncKey IS NULL OR _pqgr.ArticleStageId <> _gras2.ArticleStageGroupId" +
            " GROUP BY _gras2.ArticleStageGroupId, _gras2.ArticleStageId" +
            " ) _pq ON _gras.ArticleStageGroupId = _pq.ArticleStageGroupId AND _gras.ArticleStageId = _pq.ArticleStageId" +
            " LEFT JOIN" +
            " (SELECT _gras2.ArticleStageGroupId, _gras2.ArticleStageId, SUM(_rq.Quantity) AS RejectedQuantity" +
            " FROM tArticleStageGroupsForArticleStages _gras2" +
            " JOIN tArticleStageRejectedQuantities _rq ON _gras2.ArticleStageId = _rq.ArticleStageId" +
            " JOIN tArticleStageProducedQuantities _pqgr ON _rq.GroupArticleStageProducedQuantitySyncKey = _pqgr.SyncKey AND" +
            " _pqgr.ArticleStageId = _gras2.ArticleStageGroupId" +
            " GROUP BY _gras2.ArticleStageGroupId, _gras2.ArticleStageId" +
            " ) _rq ON _gras.ArticleStageGroupId = _rq.ArticleStageGroupId AND _gras.ArticleStageId = _rq.ArticleStageId" +
            ")" +
            " GROUP BY ArticleStageGroupId",

            "CREATE VIEW IF NOT EXISTS vArticleStageIsStarted AS " +
            " SELECT" +
            " _as._id AS ArticleStageId," +
            " EXISTS (SELECT 1 FROM tActualActivities _aa WHERE _aa.ArticleStageId = _as._id) AS IsStarted" +
            " FROM tArticleStages _as"
        );

        // The target view just above turns each member's remaining quantity into group runs by
        // ceiling division, (remaining + QuantityMultiplier - 1) / QuantityMultiplier; 10 left
        // with multiplier 3 gives 12 / 3 = 4. A covered member gives 0, and one without
        // MultiplyPerQuantity gives 1. FullCoverageQuantity is the largest per-member value,
        // MinimumCoverageQuantity the smallest. vArticleStageGroupIsStartable is true when the
        // group's own stage has an activity, or when no member follows an unstarted stage whose
        // article Quantity is above 0.
        SqlUtils.execAll(db,
            "CREATE VIEW IF NOT EXISTS vArticleStageGroupIsStartable AS " +
            " SELECT _gr._id AS ArticleStageGroupId," +
            " _mst.IsStarted = 1 OR NOT EXISTS (SELECT 1 FROM tArticleStageGroupsForArticleStages _asgfas " +
            " LEFT JOIN tArticleStageLinks _li ON _asgfas.ArticleStageId = _li.FollowingArticleStageId" +
            " LEFT JOIN vArticleStageIsStarted _st ON _li.PreviousArticleStageId = _st.ArticleStageId" +
            " LEFT JOIN tArticleStages _pras ON _li.PreviousArticleStageId = _pras._id" +
            " LEFT JOIN tArticles _prar ON _pras.ArticleId = _prar._id" +
            " WHERE _asgfas.ArticleStageGroupId = _gr._id AND _st.IsStarted = 0 AND _prar.Quantity > 0) AS IsStartable" +
            " FROM tArticleStageGroups _gr" +
            " JOIN vArticleStageIsStarted _mst ON _gr._id = _mst.ArticleStageId",

            "CREATE VIEW IF NOT EXISTS vGroupCommonModelComponents AS" +
            " SELECT " +
            " _gr._id AS ArticleStageGroupId, _gr.CommonElementId AS ArticleStageGroupCommonElementLevel," +
            " _ar.ModelArticleId AS ComponentModelId, _ar._id AS ComponentId, _bo.ChildQuantity AS ComponentBomQuantity," +
            " _as._id AS ArticleStageId, _gras.QuantityMultiplier AS ArticleStageQuantityForGroup" +
            " FROM tArticleStageGroups _gr" +

            " JOIN" +
            " ( SELECT ArticleStageGroupId, count(*) As ArticleStageCount FROM tArticleStageGroupsForArticleStages GROUP BY ArticleStageGroupId" +
            " ) as _asco on _gr._id = _asco.ArticleStageGroupId" +

            // Only models that appear under every article stage of the group.
            " JOIN" +
            " ( SELECT _gras.ArticleStageGroupId, _ar.ModelArticleId, count(*) AS ModelCount" +
            " FROM tArticleStageGroupsForArticleStages _gras" +
            " JOIN tArticleStages _as ON _gras.ArticleStageId = _as._id" +
            " JOIN tBom _bo ON _as.ArticleId = _bo.ParentArticleId" +
            " JOIN tArticles _ar ON _bo.ChildArticleId = _ar._id" +
            " GROUP BY _gras.ArticleStageGroupId, _ar.ModelArticleId" +
            " ) _moco on _gr._id = _moco.ArticleStageGroupId AND _asco.ArticleStageCount = _moco.ModelCount" +

            " JOIN tArticleStageGroupsForArticleStages _gras ON _gr._id = _gras.ArticleStageGroupId" +
            " JOIN tArticleStages _as ON _gras.ArticleStageId = _as._id" +
            " JOIN tBom _bo ON _as.ArticleId = _bo.ParentArticleId" +
            " JOIN tArticles _ar ON _bo.ChildArticleId = _ar._id AND _ar.ModelArticleId = _moco.ModelArticleId",

            "CREATE VIEW IF NOT EXISTS vArticleRejectedOnProcessQuantities AS" +
            " SELECT _as.ArticleId AS ArticleId, SUM(_rq.Quantity) AS Quantity" +
            " FROM tArticleStages _as" +
            " JOIN tArticleStageRejectedQuantities _rq ON _as._id = _rq.ArticleStageId" +
            " GROUP BY _as.ArticleId",

            "CREATE VIEW IF NOT EXISTS vArticleRejectedAfterQuantities AS" +
            " SELECT ArticleId AS ArticleId, SUM(Quantity) AS Quantity" +
            " FROM tArticleRejectedQuantities" +
            " GROUP BY ArticleId");

        // vGroupCommonModelComponents, above, returns one row per member stage and BOM child whose
        // ModelArticleId passed the per-group count check, with the child's BOM quantity and the
        // member's QuantityMultiplier. Rejects made on a stage are summed per the stage's article,
        // apart from rejects recorded against an article afterwards. The by-parent component view
        // inner-joins on ParentArticleStageId, so rejects with a NULL stage appear only in the
        // by-stage view. The priority views take MAX priority over stages neither done nor
        // carrying a requested event of type 1.
        SqlUtils.execAll(db,
            "CREATE VIEW IF NOT EXISTS vComponentByArticleStageTotalRejectedQuantities AS" +
            " SELECT ArticleId AS ComponentId, ParentArticleStageId AS ArticleStageId, SUM(Quantity) AS Quantity" +
            " FROM tArticleRejectedQuantities" +
            " GROUP BY ArticleId, ParentArticleStageId",

            "CREATE VIEW IF NOT EXISTS vComponentByParentTotalRejectedQuantities AS" +
            " SELECT _as.ArticleId AS ParentArticleId, _rq.ComponentId, SUM(_rq.Quantity) AS Quantity" +
            " FROM vComponentByArticleStageTotalRejectedQuantities _rq" +
            " JOIN tArticleStages _as ON _rq.ArticleStageId = _as._id GROUP BY _as.ArticleId, _rq.ComponentId",

            "CREATE VIEW IF NOT EXISTS vArticleUserPriorities AS " +
            " SELECT" +
            " _as.ArticleId AS ArticleId, _up.UserId AS UserId, MAX(_up.Priority) AS Priority" +
            " FROM vArticleStagesPlusGroups _as" +
            " JOIN tArticleStageUserPriorities _up ON _as._id = _up.ArticleStageId" +
            " LEFT JOIN tArticleStageRequestedEvents _re ON _as._id = _re.ArticleStageId AND _re.EventTypeId = 1" +
            " WHERE _as.IsDone = 0 AND _re.ArticleStageId IS NULL" +
            " GROUP BY _as.ArticleId, _up.UserId",

            "CREATE VIEW IF NOT EXISTS vProductionOrderUserPriorities AS " +
            " SELECT _ar.RootArticleId AS ProductionOrderId, _up.UserId AS UserId, MAX(_up.Priority) AS Priority" +
            " FROM vArticleStagesPlusGroups _as" +
            " JOIN tArticles _ar ON _as.ArticleId = _ar._id" +
            " JOIN tArticleStageUserPriorities _up ON _as._id = _up.ArticleStageId" +
            " LEFT JOIN tArticleStageRequestedEvents _re ON _as._id = _re.ArticleStageId AND _re.EventTypeId = 1" +
            " WHERE _as.IsDone = 0 AND _re.ArticleStageId IS NULL" +
            " GROUP BY _ar.RootArticleId, _up.UserId");

        // The order, contact and order-group priority views climb from a stage's article to its
        // root, then through tOrderArticles to tOrders, keeping the highest priority per target
        // and user. Stages with IsDone set or a requested event of type 1 drop out. In SQLite a
        // CROSS JOIN with an ON clause acts as an inner join but keeps the written table order in
        // the plan. vArticleStageActiveUsers lists each user once per stage where they started a
        // supervised, non-dummy activity without EndTimestamp.
        SqlUtils.execAll(db,
            "CREATE VIEW IF NOT EXISTS vOrderUserPriorities AS " +
            " SELECT" +
            " _oa.OrderId AS OrderId, _up.UserId AS UserId, MAX(_up.Priority) AS Priority" +
            " FROM tArticleStageUserPriorities _up" +
            " CROSS JOIN vArticleStagesPlusGroups _as ON _as._id = _up.ArticleStageId" +
            " JOIN tArticles _ar ON _as.ArticleId = _ar._id" +
            " JOIN tOrderArticles _oa ON _ar.RootArticleId = _oa.ArticleId" +
            " LEFT JOIN tArticleStageRequestedEvents _re ON _as._id = _re.ArticleStageId AND _re.EventTypeId = 1" +
            " WHERE _as.IsDone = 0 AND _re.ArticleStageId IS NULL" +
            " GROUP BY _oa.OrderId, _up.UserId",

            "CREATE VIEW IF NOT EXISTS vContactUserPriorities AS " +
            " SELECT" +
            " _or.ContactId AS ContactId, _up.UserId AS UserId, MAX(_up.Priority) AS Priority" +
            " FROM tArticleStageUserPriorities _up" +
            " CROSS JOIN vArticleStagesPlusGroups _as ON _as._id = _up.ArticleStageId" +
            " JOIN tArticles _ar ON _as.ArticleId = _ar._id" +
            " JOIN tOrderArticles _oa ON _ar.RootArticleId = _oa.ArticleId" +
            " JOIN tOrders _or ON _oa.OrderId = _or._id" +
            " LEFT JOIN tArticleStageRequestedEvents _re ON _as._id = _re.ArticleStageId AND _re.EventTypeId = 1" +
            " WHERE _as.IsDone = 0 AND _re.ArticleStageId IS NULL" +
            " GROUP BY _or.ContactId, _up.UserId",

            "CREATE VIEW IF NOT EXISTS vOrderGroupUserPriorities AS " +
            " SELECT" +
            " _or.OrderGroupId AS OrderGroupId, _up.UserId AS UserId, MAX(_up.Priority) AS Priority" +
            " FROM vArticleStagesPlusGroups _as" +
            " JOIN tArticles _ar ON _as.ArticleId = _ar._id" +
            " JOIN tArticleStageUserPriorities _up ON _as._id = _up.ArticleStageId" +
            " JOIN tOrderArticles _oa ON _ar.RootArticleId = _oa.ArticleId" +
            " JOIN tOrders _or ON _oa.OrderId = _or._id" +
            " LEFT JOIN tArticleStageRequestedEvents _re ON _as._id = _re.ArticleStageId AND _re.EventTypeId = 1" +
            " WHERE _as.IsDone = 0 AND _re.ArticleStageId IS NULL" +
            " GROUP BY _or.OrderGroupId, _up.UserId", "CREATE VIEW IF NOT EXISTS vArticleStageActiveUsers AS " +

            " SELECT" +
            " _aa.ArticleStageId AS ArticleStageId" +
            " ,_aa.StartUserId AS UserId" +
            " FROM tActualActivities _aa" +
            " WHERE _aa.EndTimestamp IS NULL AND _aa.IsSupervised = 1 AND _aa.IsDummyUser = 0" +
            " GROUP BY _aa.ArticleStageId,_aa.StartUserId"
        );

        // The article, production-order, order and contact active-user views apply the same
        // filter: no EndTimestamp, supervised, not a dummy user. They walk the chain from stage to
        // article, root, order and contact, and group so each user appears once per target. An
        // article root listed in several orders contributes its active users to each of them.
        SqlUtils.execAll(db,
            "CREATE VIEW IF NOT EXISTS vArticleActiveUsers AS " +

            " SELECT" +
            " _as.ArticleId AS ArticleId" +
            " ,_aa.StartUserId AS UserId" +
            " FROM tActualActivities _aa" +
            " JOIN tArticleStages _as ON _aa.ArticleStageId = _as._id" +
            " WHERE _aa.EndTimestamp IS NULL AND _aa.IsSupervised = 1 AND _aa.IsDummyUser = 0" +
            " GROUP BY _as.ArticleId,_aa.StartUserId",

            "CREATE VIEW IF NOT EXISTS vProductionOrderActiveUsers AS " +
            " SELECT" +
            " _ar.RootArticleId AS ProductionOrderId" +
            " ,_aa.StartUserId AS UserId" +
            " FROM tActualActivities _aa" +
            " JOIN tArticleStages _as ON _aa.ArticleStageId = _as._id" +
            " JOIN tArticles _ar ON _as.ArticleId = _ar._id" +
            " WHERE _aa.EndTimestamp IS NULL AND _aa.IsSupervised = 1 AND _aa.IsDummyUser = 0" +
            " GROUP BY _ar.RootArticleId,_aa.StartUserId",

            "CREATE VIEW IF NOT EXISTS vOrderActiveUsers AS " +
            " SELECT" +
            " _oa.OrderId AS OrderId" +
            " ,_aa.StartUserId AS UserId" +
            " FROM tActualActivities _aa" +
            " JOIN tArticleStages _as ON _aa.ArticleStageId = _as._id" +
            " JOIN tArticles _ar ON _as.ArticleId = _ar._id" +
            " JOIN tOrderArticles _oa ON _ar.RootArticleId = _oa.ArticleId" +
            " WHERE _aa.EndTimestamp IS NULL AND _aa.IsSupervised = 1 AND _aa.IsDummyUser = 0" +
            " GROUP BY _oa.OrderId,_aa.StartUserId",

            "CREATE VIEW IF NOT EXISTS vContactActiveUsers AS " +
            " SELECT" +
            " _or.ContactId AS ContactId" +
            " ,_aa.StartUserId AS UserId" +
            " FROM tActualActivities _aa" +
            " JOIN tArticleStages _as ON _aa.ArticleStageId = _as._id" +
            " JOIN tArticles _ar ON _as.ArticleId = _ar._id" +
            " JOIN tOrderArticles _oa ON _ar.RootArticleId = _oa.ArticleId" +
            " JOIN tOrders _or ON _oa.OrderId = _or._id" +
            " WHERE _aa.EndTimestamp IS NULL AND _aa.IsSupervised = 1 AND _aa.IsDummyUser = 0" +
            " GROUP BY _or.ContactId,_aa.StartUserId"
        );

        // vUserMachinePairings pairs every enabled user with every enabled machine. IsValid is 1
        // when the user has a tool row for that machine, or when the user has none for another
        // machine of the same type and no other user has one for this machine. Example: user A
        // holds press 1, so A is invalid on press 2 of the same type. Tool-less user B is invalid
        // on press 1 but valid on press 2. vArticleStageWorkedTime sums (end, or now in ms, minus
        // start) times ActivityFactor, so 1000 to 4000 at 0.5 gives 1500.
        SqlUtils.execAll(db,
            "CREATE VIEW IF NOT EXISTS vOrderGroupActiveUsers AS " +
            " SELECT" +
            " _or.OrderGroupId AS OrderGroupId" +
            " ,_aa.StartUserId AS UserId" +
            " FROM tActualActivities _aa" +
            " JOIN tArticleStages _as ON _aa.ArticleStageId = _as._id" +
            " JOIN tArticles _ar ON _as.ArticleId = _ar._id" +
            " JOIN tOrderArticles _oa ON _ar.RootArticleId = _oa.ArticleId" +
            " JOIN tOrders _or ON _oa.OrderId = _or._id" +
            " WHERE _aa.EndTimestamp IS NULL AND _aa.IsSupervised = 1 AND _aa.IsDummyUser = 0" +
            " GROUP BY _or.OrderGroupId,_aa.StartUserId",

            "CREATE VIEW IF NOT EXISTS vUserMachinePairings AS " +
            " SELECT" +
            " UserID UserId, MachineId AS MachineId," +
            "HasMatch AS HasMatch," +
            "HasOtherMachineTypeMatch AS HasOtherMachineTypeMatch," +
            "HasOtherUserMatch AS HasOtherUserMatch," +
            " CASE WHEN HasMatch = 1 OR (HasOtherMachineTypeMatch = 0 AND HasOtherUserMatch = 0)" +
            " THEN 1 ELSE 0 END AS IsValid" +
            " FROM (" +
            " SELECT" +
            " _us._id AS UserId, _ma._id AS MachineId," +
            " CASE WHEN EXISTS (" +
            " SELECT 1 FROM vWrapToolsForMachinesWrap _tm1 " +
            " WHERE _tm1.MachineId = _ma._id AND _tm1.UserId = _us._id)" +
            " THEN 1 ELSE 0 END AS HasMatch," +
            "CASE WHEN EXISTS (" +
            " SELECT 1 FROM vWrapToolsForMachinesWrap _tm2" +
            " JOIN vMachinesWrap _ma2 ON _tm2.MachineId = _ma2._id" +
            " WHERE _tm2.UserId = _us._id AND _ma2.MachineTypeId = _ma.MachineTypeId AND _ma2._id <> _ma._id)" +
            " THEN 1 ELSE 0 END AS HasOtherMachineTypeMatch," +
            " CASE WHEN EXISTS (" +
            " SELECT 1 FROM vWrapToolsForMachinesWrap _tm3" +
            " WHERE _tm3.MachineId = _ma._id AND _tm3.UserId <> _us._id)" +
            " THEN 1 ELSE 0 END AS HasOtherUserMatch" +
            " FROM vMachinesWrap _ma CROSS JOIN vUsersWrap _us" +
            " WHERE _ma.IsDisabled = 0 AND _us.IsDisabled = 0)",

            "CREATE VIEW IF NOT EXISTS vProductionOrderMinPlannedEndTimestamp AS " +
            " SELECT ArticleId AS ProductionOrderId, MIN(PlannedEndTimestamp) AS minPlannedEndTimestamp" +
            " FROM tOrderArticles GROUP BY ArticleId",

            "CREATE VIEW IF NOT EXISTS vArticleStageWorkedTime AS " +
            " SELECT" +
            " ArticleStageId AS ArticleStageId," +
            " CAST( SUM((IFNULL(EndTimestamp, (SELECT strftime('%s','now'))*1000) - StartTimestamp) * ActivityFactor) AS INTEGER) AS Milliseconds" +
            " FROM tActualActivities" +
            " GROUP BY ArticleStageId");

        // vStoreStocks adds to each stock row the movements with SyncState 1 whose DbVersion
        // exceeds that row's DbVersion, or -1 when no row matches. Outgoing movements subtract
        // from the source store, and incoming ones add to the destination. IFNULL(LotId, -1) lets
        // a NULL lot match a NULL lot. Example: stock 50 at DbVersion 10 and a movement of 5 out
        // at DbVersion 12 give 45; once the stock row reaches DbVersion 12, the movement stops
        // counting. The picked views count source-only as +Quantity, destination-only as
        // -Quantity, and both or neither as 0.
        SqlUtils.execAll(db,
            "CREATE VIEW IF NOT EXISTS vStoreStocks AS" +
            " SELECT ArticleId, LotId, StoreId, SUM(Quantity) AS Quantity" +
            " FROM (" +

            " SELECT ArticleId AS ArticleId, LotId AS LotId," +
            " StoreId AS StoreId, Quantity AS Quantity" +
            " FROM tStoreStocks" +

            " UNION ALL" +

            " SELECT _unload.ArticleId AS ArticleId, _unload.LotId AS LotId," +
            " _unload.SourceStoreId AS StoreId, -_unload.Quantity AS Quantity" +
            " FROM tStoreMovements _unload " +
            " LEFT JOIN tStoreStocks _stun ON _unload.SourceStoreId = _stun.StoreId AND _unload.ArticleId = _stun.ArticleId" +
            " AND IFNULL(_unload.LotId,-1) = IFNULL(_stun.LotId,-1) " +
            " WHERE _unload.SourceStoreId IS NOT NULL AND _unload.SyncState = 1 AND _unload.DbVersion > IFNULL(_stun.DbVersion,-1) " +
            " UNION ALL" +

            " SELECT _load.ArticleId AS ArticleId, _load.LotId AS LotId," +
            " _load.DestinationStoreId AS StoreId, _load.Quantity AS Quantity" +
            " FROM tStoreMovements _load " +
            " LEFT JOIN tStoreStocks _stlo ON _load.DestinationStoreId = _stlo.StoreId AND _load.ArticleId = _stlo.ArticleId" +
            " AND IFNULL(_load.LotId,-1) = IFNULL(_stlo.LotId,-1) " +
            " WHERE _load.DestinationStoreId IS NOT NULL AND _load.SyncState = 1 AND _load.DbVersion > IFNULL(_stlo.DbVersion,-1) " +
            " ) GROUP BY ArticleId , LotId , StoreId",

            "CREATE VIEW IF NOT EXISTS vArticleStocks AS SELECT ArticleId AS ArticleId, SUM(Quantity) AS Quantity" +
            " FROM vStoreStocks" +
            " GROUP BY ArticleId",

            "CREATE VIEW IF NOT EXISTS vPickedByArticleStageLotStoreTotalQuantities AS" +
            " SELECT LotId AS LotId, CASE WHEN SourceStoreId IS NOT NULL THEN SourceStoreId ELSE DestinationStoreId END AS StoreId," +

            " ProductionArticleId AS ComponentId, ConsumingArticleStageId AS ConsumingArticleStageId," +
            " SUM( CASE WHEN SourceStoreId IS NOT NULL AND DestinationStoreId IS NULL THEN Quantity" +
            " WHEN DestinationStoreId IS NOT NULL AND SourceStoreId IS NULL THEN -Quantity ELSE 0 " +
            " END) AS Quantity FROM tStoreMovements WHERE PickingListSyncKey IS NOT NULL " +
            " GROUP BY LotId, StoreId, ProductionArticleId, ConsumingArticleStageId",

            "CREATE VIEW IF NOT EXISTS vPickedByParentLotStoreTotalQuantities AS" +
            " SELECT LotId AS LotId, CASE WHEN SourceStoreId IS NOT NULL THEN SourceStoreId ELSE DestinationStoreId END AS StoreId," +

            " ProductionArticleId AS ComponentId, ParentProductionArticleId AS ParentArticleId," +
            " SUM( CASE WHEN SourceStoreId IS NOT NULL AND DestinationStoreId IS NULL THEN Quantity" +
            " WHEN DestinationStoreId IS NOT NULL AND SourceStoreId IS NULL THEN -Quantity ELSE 0 " +
            " END) AS Quantity FROM tStoreMovements WHERE PickingListSyncKey IS NOT NULL " +
            " GROUP BY LotId, StoreId, ProductionArticleId, ParentProductionArticleId");

        // The component picked totals apply the same sign rule without the lot and store columns.
        // The maintenance report views LEFT JOIN each report to its session, so a report whose
        // session row is absent still appears, with NULL session columns. RowId exposes the report
        // table's rowid as a single-column handle, since the report table's own key spans two
        // columns.
        SqlUtils.execAll(db,
            "CREATE VIEW IF NOT EXISTS vPickedComponentByArticleStageTotalQuantities AS" +

            " SELECT ProductionArticleId AS ComponentId, ConsumingArticleStageId AS ConsumingArticleStageId," +
            " SUM( CASE WHEN SourceStoreId IS NOT NULL AND DestinationStoreId IS NULL THEN Quantity" +
            " WHEN DestinationStoreId IS NOT NULL AND SourceStoreId IS NULL THEN -Quantity ELSE 0 " +
            " END) AS Quantity FROM tStoreMovements WHERE PickingListSyncKey IS NOT NULL " +
            " GROUP BY ProductionArticleId, ConsumingArticleStageId",

            "CREATE VIEW IF NOT EXISTS vPickedComponentByParentTotalQuantities AS" +

            " SELECT ProductionArticleId AS ComponentId, ParentProductionArticleId AS ParentArticleId," +
            " SUM( CASE WHEN SourceStoreId IS NOT NULL AND DestinationStoreId IS NULL THEN Quantity" +
            " WHEN DestinationStoreId IS NOT NULL AND SourceStoreId IS NULL THEN -Quantity ELSE 0 " +
            " END) AS Quantity FROM tStoreMovements WHERE PickingListSyncKey IS NOT NULL " +
            " GROUP BY ProductionArticleId, ParentProductionArticleId",

            "CREATE VIEW IF NOT EXISTS vMaintenanceMachineReports AS " +
            " SELECT" +
            " _re.rowid AS RowId,_se.SyncKey AS SessionSyncKey,_se.UserId AS UserId" +
            ",_se.Timestamp AS Timestamp,_se.TimeWorked AS TimeWorked,_se.ProcessedQuantity AS ProcessedQuantity" +
            ",_se.MachineId AS MachineId,_re.SyncKey AS ReportSyncKey" +
            ",_re.MaintenanceHours AS MaintenanceHours,_re.Notes AS Notes,_re.IsExtraordinary AS IsExtraordinary" +
            ",_re.MaintenanceForMachineId AS MaintenanceForMachineId" +
            " FROM tMaintenanceMachineReports _re " +
            " LEFT JOIN tMaintenanceMachineSessions _se ON _re.MaintenanceMachineSessionSyncKey = _se.SyncKey",

            "CREATE VIEW IF NOT EXISTS vMaintenanceSerialNumberReports AS " +
            " SELECT" +
            " _re.rowid AS RowId,_se.SyncKey AS SessionSyncKey,_se.UserId AS UserId" +
            ",_se.Timestamp AS Timestamp,_se.TimeWorked AS TimeWorked,_se.ProcessedQuantity AS ProcessedQuantity" +
            ",_se.SerialNumberId AS SerialNumberId,_re.SyncKey AS ReportSyncKey" +
            ",_re.MaintenanceHours AS MaintenanceHours,_re.Notes AS Notes,_re.IsExtraordinary AS IsExtraordinary" +
            ",_re.MaintenanceForSerialNumberId AS MaintenanceForSerialNumberId" +
            " FROM tMaintenanceSerialNumberReports _re " +
            " LEFT JOIN tMaintenanceSerialNumberSessions _se ON _re.MaintenanceSerialNumberSessionSyncKey = _se.SyncKey");

        db.execSQL(DbSchema.CREATE_QUIZ_EVALUATION_VIEW);

        // These priority views take the highest ProductionOrderPriority among the articles an
        // order lists, then among all orders of a contact or order group. Orders with a NULL
        // ContactId or OrderGroupId are gathered under a NULL key.
        SqlUtils.execAll(db, DbSchema.CREATE_PIECE_COUNTERS_VIEW,
            "CREATE VIEW IF NOT EXISTS vOrderProductionOrderPriorities AS " +
            " SELECT" +
            " _oa.OrderId AS OrderId, MAX(_ar.ProductionOrderPriority) AS Priority" +
            " FROM tOrderArticles _oa" +
            " JOIN tArticles _ar ON _oa.ArticleId = _ar._id" +
            " GROUP BY _oa.OrderId",

            "CREATE VIEW IF NOT EXISTS vContactProductionOrderPriorities AS " +
            " SELECT" +
            " _or.ContactId AS ContactId, MAX(_ar.ProductionOrderPriority) AS Priority" +
            " FROM tOrders _or" +
            " JOIN tOrderArticles _oa ON _or._id = _oa.OrderId" +
            " JOIN tArticles _ar ON _oa.ArticleId = _ar._id" +
            " GROUP BY _or.ContactId",

            "CREATE VIEW IF NOT EXISTS vOrderGroupProductionOrderPriorities AS " +
            " SELECT" +
            " _or.OrderGroupId AS OrderGroupId, MAX(_ar.ProductionOrderPriority) AS Priority" +
            " FROM tOrders _or" +
            " JOIN tOrderArticles _oa ON _or._id = _oa.OrderId" +
            " JOIN tArticles _ar ON _oa.ArticleId = _ar._id" +
            " GROUP BY _or.OrderGroupId");

        // Per stage group, the highest ProductionOrderPriority among the root articles behind its
        // member stages. A group whose members belong to several roots takes the largest of them.
        db.execSQL(
            "CREATE VIEW IF NOT EXISTS vArticleStageGroupProductionOrderPriorities AS " +
            " SELECT _gras.ArticleStageGroupId AS ArticleStageGroupId, MAX(_ro.ProductionOrderPriority) AS Priority" +
            " FROM tArticleStageGroupsForArticleStages _gras" +
            " JOIN tArticleStages _as ON _gras.ArticleStageId = _as._id" +
            " JOIN tArticles _ar ON _as.ArticleId = _ar._id" +
            " JOIN tArticles _ro ON _ar.RootArticleId = _ro._id" +
            " GROUP BY _gras.ArticleStageGroupId"
        );

        // Indexes are created after all tables. Each call throws if an index with the same
        // generated name already exists, so createSchema only runs against a schema that lacks
        // them. The tActualActivities columns indexed here are the ones the views above join and
        // filter on: stage id, EndTimestamp, deferral, DbVersion and the group and team sync keys.
        createIndex(db, "tActualActivities", "SyncKey", "SyncKey");
        createIndex(db, "tActualActivities", "ArticleStageId", "ArticleStageId");
        createIndex(db, "tActualActivities", "IsDeferred", "IsDeferred");
        createIndex(db, "tActualActivities", "EndTimestamp", "EndTimestamp");
        createIndex(db, "tActualActivities", "GroupArticleStageActualActivitySyncKey", "GroupArticleStageActualActivitySyncKey");
        createIndex(db, "tActualActivities", "DbVersion", "DbVersion");
        createIndex(db, "tActualActivities", "ActualActivityTeamSyncKey", "ActualActivityTeamSyncKey");
        // These indexes serve the joins most views repeat: stage to article by ArticleId, article
        // to root by RootArticleId, and the IsDone filters.
        createIndex(db, "tArticleStages", "ArticleId", "ArticleId");
        createIndex(db, "tArticleStages", "ArticleStageTypologyId", "ArticleStageTypologyId");
        createIndex(db, "tArticleStages", "IsDone", "IsDone");
        createIndex(db, "tArticles", "RootArticleId", "RootArticleId");
        createIndex(db, "tArticles", "Quantity", "Quantity");
        createIndex(db, "tArticles", "ProductionLotId", "ProductionLotId");
        createIndex(db, "tArticles", "ImageId", "ImageId");
        createIndex(db, "tLots", "ArticleId", "ArticleId");
        // tOrderArticles gets a composite (OrderId, ArticleId) index and single-column ones. Their
        // generated names, IX_tOrderArticles_OrderId_ArticleId and IX_tOrderArticles_OrderId,
        // differ, so they don't collide.
        createCompositeIndex(db, "tOrderArticles", new String[] {"OrderId", "ArticleId"});
        createIndex(db, "tOrderArticles", "OrderId", "OrderId");
        createIndex(db, "tOrderArticles", "ArticleId", "ArticleId");
        createIndex(db, "tOrders", "ContactId", "ContactId");
        createIndex(db, "tArticleStageEvents", "EventTypeId", "EventTypeId");
        createIndex(db, "tArticleStageEvents", "Timestamp", "Timestamp");
        createIndex(db, "tQualityControlsForArticleStages", "ArticleStageId", "ArticleStageId");
        // Stocks and movements are indexed by lot and by (article, lot), the columns vStoreStocks
        // uses to match movements to stock rows.
        createIndex(db, "tStoreStocks", "LotId", "LotId");
        createCompositeIndex(db, "tStoreStocks", new String[] {"ArticleId", "LotId"});
        createIndex(db, "tStoreMovements", "LotId", "LotId");
        createCompositeIndex(db, "tStoreMovements", new String[] {"ArticleId", "LotId"});
        // The quantity tables are indexed on the sync-key columns that their foreign keys and
        // group self-references point through.
        createIndex(db, "tArticleStageProducedQuantities", "SyncKey", "SyncKey");
        createIndex(db, "tArticleStageProducedQuantities", "ActualActivitySyncKey", "ActualActivitySyncKey");
        createIndex(db, "tArticleStageProducedQuantities", "DeferredActualActivitySyncKey", "DeferredActualActivitySyncKey");
        createIndex(db, "tArticleStageProducedQuantities", "GroupArticleStageProducedQuantitySyncKey", "GroupArticleStageProducedQuantitySyncKey");
        createIndex(db, "tArticleStageRejectedQuantities", "SyncKey", "SyncKey");
        createIndex(db, "tArticleStageRejectedQuantities", "ActualActivitySyncKey", "ActualActivitySyncKey");
        createIndex(db,  "tArticleStageRejectedQuantities",
                "GroupArticleStageProducedQuantitySyncKey", "GroupArticleStageProducedQuantitySyncKey");
        createIndex(db, "tMaintenanceMachineReports", "SyncKey", "SyncKey");
        createIndex(db, "tMaintenanceSerialNumberReports", "SyncKey", "SyncKey");
        createIndex(db, "tArticleStageGroupsForArticleStages", "ArticleStageGroupId", "ArticleStageGroupId");

        // Article code types are indexed by Code, their article links by both sides, and
        // attributes by TableName, the column that names an attribute's owning table.
        createIndex(db, "tArticleCodeTypes", "Code", "Code");
        createIndex(db, "tArticlesFortArticleCodeTypes", "ArticleId", "ArticleId");
        createIndex(db, "tArticlesFortArticleCodeTypes", "ArticleCodeTypeId", "ArticleCodeTypeId");
        createIndex(db, "tAttributes", "TableName", "TableName");

        // Attribute values and selected choices are indexed on the same columns as their primary
        // keys, leading with the attribute or choice id.
        createCompositeIndex(db, "tAttributeValues", new String[] {"AttributeId", "ReferenceTableRowId"});
        createIndex(db, "tAttributeChoices", "AttributeId", "AttributeId");
        createCompositeIndex(db, "tAttributeSelectedChoices", new String[] {"ChoiceId", "ReferenceTableRowId"});
        createIndex(db, "tTickets", "SyncKey", "SyncKey");

        // The accounting indexes lead with LocalTypology for documents and with
        // AccountingDocumentId for rows, check records and allocations, matching per-document
        // lookups.
        createCompositeIndex(db, "tAccountingDocuments", new String[] {"LocalTypology", "EmissionDateString"});
        createCompositeIndex(db, "tAccountingDocumentRows",
                new String[] {"AccountingDocumentId", "ArticleId", "DisplayUnitId"});
        createCompositeIndex(db, "tAccountingDocumentCheckRecords",
                new String[] {"AccountingDocumentId", "ArticleId", "DisplayUnitId"});
        createIndex(db, "tAccountingDocumentCheckAllocations", "AccountingDocumentId", "AccountingDocumentId");
    }

    /**
     * Builds CREATE INDEX IX_<table>_<indexName> ON <table> (<columns>) from its three strings,
     * unquoted, so columns may be a comma list. Example: (tLots, "ArticleId", "ArticleId") gives
     * CREATE INDEX IX_tLots_ArticleId ON tLots (ArticleId). There is no IF NOT EXISTS, so an
     * existing index with that name makes execSQL throw SQLException.
     */
    public static void createIndex(SQLiteDatabase db, String table, String columns, String indexName) {
        db.execSQL(String.format("CREATE INDEX IX_%1$s_%3$s ON %1$s (%2$s)", table, columns, indexName));
    }

    /**
     * Same statement shape as createIndex, with the index name derived from the columns. Example:
     * (tDocuments, {TableName, ReferenceTableRowId}) gives CREATE INDEX
     * IX_tDocuments_TableName_ReferenceTableRowId ON tDocuments (TableName,ReferenceTableRowId).
     * An empty array leaves both builders empty, giving an empty column list that SQLite rejects
     * with an exception.
     */
    public static void createCompositeIndex(SQLiteDatabase db, String table, String[] fields) {
        StringBuilder indexName = new StringBuilder();
        StringBuilder queryCsv  = new StringBuilder();
        // Columns are joined with "," in the statement and with "_" in the index name.
        String columnSep = "";
        String nameSep = "";
        // Both separators start empty and switch on after the first field, so neither a leading
        // comma nor a leading underscore appears.
        for (String field : fields) {
            queryCsv.append(columnSep).append(field);
            indexName.append(nameSep).append(field);
            columnSep = ",";
            nameSep = "_";
        }
        db.execSQL(String.format("CREATE INDEX IX_%1$s_%3$s ON %1$s (%2$s)", table, queryCsv, indexName));
    }

    /**
     * Drops every table and view that sqlite_master lists, except names beginning with android,
     * local or sqlite, then rebuilds through createSchema. Dropping a table also drops its indexes
     * and triggers, so createSchema's unguarded CREATE INDEX and CREATE TRIGGER statements succeed
     * again. Rows in local-prefixed tables are left as they were, even though tables they
     * reference, such as tUsers, come back empty apart from the placeholder user.
     */
    public static void recreateSchema(SQLiteDatabase db) {
        String[] result_columns = new String[] {"name", "type"};
        List<String> cmds = new ArrayList<>();

        // Delete existing tables and views.
        Cursor c = null;
        try {
            // SQLite's LIKE ignores ASCII case and its _ matches any one character. So 'sqlite_%'
            // spares any name of sqlite plus at least one more character, and names such as
            // Android_x or LOCALfoo are spared too.
            String selection =
                    "(type = 'table' OR type = 'view') " +
                    "AND name NOT LIKE 'android%' " +
                    "AND name NOT LIKE 'local%' " +
                    "AND name NOT LIKE 'sqlite_%'";
            // Reads the schema catalogue; the selection arguments are null because the filter has
            // no placeholders.
            c = db.query("sqlite_master", result_columns, selection, null, null, null, null);
            if (c != null) {
                // Each row becomes a statement such as DROP table tUsers; or DROP view
                // vUsersWrap;, since type comes back lowercase and SQL keywords ignore case. The
                // statements are only collected here and run after the cursor is closed, so
                // sqlite_master isn't changed while it is being read.
                while (c.moveToNext()) {
                    cmds.add("DROP " +
                             c.getString(c.getColumnIndex("type")) + " " +
                             c.getString(c.getColumnIndex("name")) + ";");
                }
            }
        } finally {
            // Closing in finally means a failed query or read doesn't leak the cursor.
            if (c != null)
                c.close();
        }

        // With foreign_keys ON, DROP TABLE first deletes the table's rows, which fires ON DELETE
        // actions and fails if another table still references them. The drops run in sqlite_master
        // order, not in dependency order.
        setForeignKeysEnabled(db, false);

        // Run all cmds.
        for (String cmd : cmds)
            db.execSQL(cmd);

        // Switched back on before createSchema, which only creates objects and inserts the
        // placeholder user, whose row references nothing.
        setForeignKeysEnabled(db, true);

        // Create new tables and views.
        createSchema(db);
    }

    /**
     * Passes the name, cursor factory and schema version to SQLiteOpenHelper; the version decides
     * whether onCreate or onUpgrade runs when the database is first opened.
     */
    public DbOpenHelper(Context ctx, String name, SQLiteDatabase.CursorFactory cf, int version) {
        super(ctx, name, cf, version);
    }

    @Override
    public final void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        setForeignKeysEnabled(db, false);
    }

    /**
     * Called by SQLiteOpenHelper when the database has no schema version yet; the schema is built
     * while enforcement is still off from onConfigure.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        createSchema(db);
    }

    public static void setForeignKeysEnabled(SQLiteDatabase db, boolean enable) {
        db.execSQL("PRAGMA foreign_keys=".concat(enable ? "ON" : "OFF").concat(";"));
    }

    /**
     * Runs after any onCreate or onUpgrade has finished. From here on, writes on a writable
     * connection are checked, and the CASCADE and SET NULL clauses act. A read-only connection
     * keeps enforcement as onConfigure left it, off.
     */
    @Override
    public final void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly())
            setForeignKeysEnabled(db, true);
    }

    /**
     * Treats any version change as a full reset rather than a migration. The schema is rebuilt
     * empty, then storage directories, preference files and TimeSync's cached fields are cleared
     * in the order below. Only the local-prefixed tables spared by recreateSchema keep their rows
     * from the old version.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The guard makes a call with equal versions a no-op.
        if (newVersion != oldVersion) {
            // The database reset runs first; every later step touches only files, preferences or
            // in-memory state.
            recreateSchema(db);

            int flag = FileNameUtil.DEFAULT_FLAG;
            // Walks every StorageDir constant and passes a File for its getPath() to
            // FileNameUtil.deleteRecursively.
            for (StorageDir loc : StorageDir.values()) {
                FileNameUtil.deleteRecursively(new File(loc.getPath()));
            }

            // commit() writes synchronously, so the clear is on disk before the next step runs;
            // its boolean result is not checked.
            SharedPreferences errorsSettings = MyApplication.appContext.getSharedPreferences("errorsPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor errorsEditor = errorsSettings.edit();
            errorsEditor.clear().commit();

            // The general settings file is cleared the same way, synchronously, before TimeSync is
            // reset.
            SharedPreferences generalSettings = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor generalEditor = generalSettings.edit();
            generalEditor.clear().commit();

            // tUser settings are already deleted by recreateSchema(db)

            Long timestamp = TimeSync.elapsedRealTimeOffset;
            // The time preferences and TimeSync's cached fields are reset together under the
            // TimeSync class lock, so code synchronizing on TimeSync.class never sees one cleared
            // without the other. The last sync time goes back to -1.
            synchronized (TimeSync.class) {
                SharedPreferences preferences = MyApplication.appContext.getSharedPreferences("timePrefs", Context.MODE_PRIVATE);
                preferences.edit().clear().commit();
                TimeSync.elapsedRealTimeOffset = null;
                TimeSync.currentTimeOffset = null;
                TimeSync.statusOk = null;
                TimeSync.lastSyncElapsedRealTime = -1L;
            }

            // The sync and settings cleaners run only after the preference files above are emptied
            // and TimeSync has been reset.
            new MainSync().clearAll();
            new SettingsCleaner().clearAll();

            // The preferences file named db is cleared last, after both cleaners have run.
            SharedPreferences dynamicGeneralSettings = MyApplication.appContext.getSharedPreferences("db",Context.MODE_PRIVATE);
            SharedPreferences.Editor dynamicGeneralEditor = dynamicGeneralSettings.edit();
            dynamicGeneralEditor.clear().commit();
        }
    }
}
