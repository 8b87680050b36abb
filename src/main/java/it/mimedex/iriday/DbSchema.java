/*
 * Holds the SQL that creates the app's SQLite tables and views, plus the lock objects that
 * database callers synchronize on. The statements are static strings built when the class loads,
 * and they embed ids from BomType, NotificationType, AlertType, AnswerType and ArticleStageType as
 * column defaults and filters, so changing one of those ids changes the schema text. In tArticles,
 * deleting a root article cascades to the articles that point to it through RootArticleId, while a
 * deleted model article only clears ModelArticleId. buildPieceCountersQuery feeds both the
 * unfiltered view and per-stage queries, and every CREATE uses IF NOT EXISTS, so running it again
 * leaves existing objects as they are.
 */
package it.mimedex.iriday;

import unnamed.AlertType;
import unnamed.DbLock;
import unnamed.DebugLog;
import unnamed.NotificationType;

public abstract class DbSchema {

    static { DebugLog.makeLogTag("Db"); }

	// Lock
	public static final DbLock articleLock = new DbLock((byte)10);
	public static final DbLock stageLock = new DbLock((byte)10);
	public static final DbLock notificationLock = new DbLock((byte)10);
	public static final DbLock quizLock = new DbLock((byte)10);
	public static final DbLock userLock = new DbLock((byte)10);
	/**
	 * Plain monitor objects for synchronized blocks, kept apart from the DbLock instances above.
	 */
	public static final Object writeLock = new Object();
	public static final Object sqlLock = new Object();
	// Names callers use for the locks above: attendance and login under userLock, image and
	// document files under stageLock (as FileTransferWorker), activity writes under articleLock.
	public static final DbLock LOCK = userLock;
	/**
	 * The aliases are the same references, not new locks: ownerLockC, ownerLockD and ownerLockE
	 * are all articleLock, and LOCK and ownerLockA are both userLock, so holding one alias also
	 * blocks code that uses another alias of the same lock.
	 */
	public static final DbLock ownerLockA = userLock;
	public static final DbLock ownerLockB = stageLock;
	public static final DbLock ownerLockC = articleLock;
	public static final DbLock ownerLockD = articleLock;
	public static final DbLock ownerLockE = articleLock;

	// Create tabelle e viste
	public static final String CREATE_ARTICLES_TABLE = "CREATE TABLE IF NOT EXISTS tArticles(_id integer primary key,"
			+ "ArticleTypeId integer,"
			+ "ArticleCode text NOT NULL,"
			+ "IsProduction integer NOT NULL,"
			+ "ModelArticleId integer,"
			+ "Quantity integer,"
			+ "UnitId integer NOT NULL,"
			+ "RootArticleId integer,"
			+ "ImageId integer,"
			+ "Notes text,"
			+ "PlannedStartTimestamp integer,"
			+ "IsStockable integer,"
			+ "DefaultStoreId integer,"
			+ "Traceability integer NOT NULL DEFAULT 0,"
			+ "ProductionLotId integer,"
			+ "Guidelines text,"
			+ "IsDisabled integer NOT NULL DEFAULT 0,"
			+ "BomType integer NOT NULL DEFAULT " + BomType.RAW_MATERIAL.id + ","
			+ "IsEquipment integer NOT NULL DEFAULT 0,"
			+ "IsPpe integer NOT NULL DEFAULT 0,"
			+ "TrackUse integer NOT NULL DEFAULT 0,"
			+ "IsRework integer NOT NULL DEFAULT 0,"
			+ "Height integer,"
			+ "Lenght integer,"
			+ "Width integer,"
			+ "DimUnitId integer,"
			+ "Weight integer,"
			+ "WeightUnitId integer,"
			+ "ExpertiseAreaId integer,"
			+ "IsLotMovementAutomatic integer NOT NULL DEFAULT 0,"
			+ "ProductionOrderPriority real,"
			+ "FOREIGN KEY(ModelArticleId) REFERENCES tArticles(_id) ON DELETE SET NULL,"
			+ "FOREIGN KEY(UnitId) REFERENCES tUnits(_id),"
			+ "FOREIGN KEY(ImageId) REFERENCES tImages(_id) ON DELETE SET NULL,"
			+ "FOREIGN KEY(DefaultStoreId) REFERENCES tStores(_id) ON DELETE SET NULL,"
			+ "FOREIGN KEY (ProductionLotId) REFERENCES tLots(_id) ON DELETE SET NULL,"
			+ "FOREIGN KEY (ExpertiseAreaId) REFERENCES tExpertiseAreas(_id) ON DELETE SET NULL,"
			+ "FOREIGN KEY(RootArticleId) REFERENCES tArticles(_id) ON DELETE CASCADE)";

	/**
	 * Inserts that leave out TypeId or AlertTypeId get the UNKNOWN and INFO ids, but
	 * ShowingTimestamp must always be supplied.
	 */
	public static final String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE IF NOT EXISTS tNotifications(_id integer primary key,"
			+ "TypeId integer NOT NULL DEFAULT " + NotificationType.UNKNOWN.id + ","
			+ "AlertTypeId integer NOT NULL DEFAULT " + AlertType.INFO.id + ","
			+ "Title text,"
			+ "Message text,"
			+ "ShowingTimestamp integer NOT NULL)";

	/**
	 * One row per user question. Each answer of the question is paired with the user's pick, if
	 * any. It counts as ERROR when a correct answer was not picked or a wrong one was, as
	 * OPEN_ANSWER when it is open, and otherwise as CORRECT. MIN keeps the lowest id, and IFNULL
	 * falls back to NO_ANSWER. Example: answers A (correct) and B (wrong) with A picked give
	 * CORRECT for both, so the result is CORRECT; with B picked, both are ERROR.
	 */
	public static final String CREATE_QUIZ_EVALUATION_VIEW = "CREATE VIEW IF NOT EXISTS vUserQuizQuestionEvaluation AS "
			+ " SELECT _uqq.SyncKey AS UserQuizQuestionsSyncKey,"
			+ " IFNULL(MIN(CASE"
			+ " WHEN (_qqa.IsCorrect = 1 AND _uqa.SyncKey IS NULL) OR (_qqa.IsCorrect = 0 AND _uqa.SyncKey IS NOT NULL) THEN " + AnswerType.ERROR.id
			+ " WHEN _qqa.IsOpenAnswer = 1 THEN " + AnswerType.OPEN_ANSWER.id
			+ " ELSE " + AnswerType.CORRECT.id
			+ " END), " + AnswerType.NO_ANSWER.id + ") AS EvaluationId"
			+ " FROM tUserQuizQuestions _uqq"
			+ " JOIN tQuizQuestionAnswers _qqa ON _uqq.QuizQuestionId = _qqa.QuizQuestionId"
			+ " LEFT JOIN tUserQuizAnswers _uqa ON _uqq.SyncKey = _uqa.UserQuizQuestionSyncKey AND _qqa._id = _uqa.QuizQuestionAnswerId"
			+ " GROUP BY _uqq.SyncKey";

	/**
	 * Plain article stages, followed by every valid stage group linked to one of them. A group row
	 * takes ArticleId from its member stage, and UNION ALL keeps duplicates, so a group linked to
	 * two stages of the same article shows up twice. Both SELECT lists must keep the same columns
	 * in the same order.
	 */
	public static final String CREATE_ARTICLE_STAGES_VIEW = "CREATE VIEW IF NOT EXISTS vArticleStagesPlusGroups AS"
			+ " SELECT _id, StageCode, StageId, ArticleId, IsDone, RoleId, MachineScopeId, MultiplyPerQuantity, UsersNr, MachinesNr, Color, Guidelines, Notes, IsExternal, VisualOrder, IsForClosing, ArticleStageTypologyId, IsIndirect, Duration, LimitQuantity, ExpectedOutsideDays, IsWithDeferredQuantity, IsRework, ExpertiseAreaId, DisableActualActivityCustomId, IsSignatureForStartRequired, IsSignatureForCompletionRequired"
			+ " FROM tArticleStages"
			+ " WHERE ArticleStageTypologyId = " + ArticleStageType.ARTICLE_STAGE.id
			+ " UNION ALL "
			+ " SELECT "
			+ " _asgr._id, _asgr.StageCode, _asgr.StageId, _as.ArticleId, _asgr.IsDone, _asgr.RoleId, _asgr.MachineScopeId, _asgr.MultiplyPerQuantity, _asgr.UsersNr, _asgr.MachinesNr, _asgr.Color, _asgr.Guidelines, _asgr.Notes, _asgr.IsExternal, _asgr.VisualOrder, _asgr.IsForClosing, _asgr.ArticleStageTypologyId, _asgr.IsIndirect, _asgr.Duration, _asgr.LimitQuantity, _asgr.ExpectedOutsideDays, _asgr.IsWithDeferredQuantity, _asgr.IsRework, _asgr.ExpertiseAreaId, _asgr.DisableActualActivityCustomId, _asgr.IsSignatureForStartRequired, _asgr.IsSignatureForCompletionRequired"
			+ " FROM tArticleStages _as"
			+ " JOIN tArticleStageGroupsForArticleStages _gras ON _as._id = _gras.ArticleStageId"
			+ " JOIN tArticleStages _asgr ON _gras.ArticleStageGroupId = _asgr._id"
			+ " JOIN tArticleStageGroups _gr ON _asgr._id = _gr._id"
			+ " WHERE _as.ArticleStageTypologyId = " + ArticleStageType.ARTICLE_STAGE.id
			+ " AND _gr.IsValid = 1";

	/**
	 * Runs while the class loads, so buildPieceCountersQuery may only use its parameter and local
	 * variables.
	 */
	public static final String CREATE_PIECE_COUNTERS_VIEW = "CREATE VIEW IF NOT EXISTS vArticleStagePieceCounters AS "
			+ buildPieceCountersQuery(null);

	/**
	 * Returns a running total for each produced-quantity row: the sum of all ungrouped produced
	 * and rejected rows of the same stage that come earlier by Timestamp, or that share its
	 * Timestamp with an _id no greater than its own. Rejected rows use _id -1, so at an equal
	 * timestamp they count before any produced row with a higher _id. Example: produced rows id 1
	 * (t=100, qty 5) and id 2 (t=200, qty 3) plus a rejected row (t=150, qty 2) give counters 5
	 * and 10.
	 */
	public static String buildPieceCountersQuery(Long articleStageId) {

		String producedFilter = "";
		String rejectedFilter = "";
		String whereArticleStage = "";
		// With an id, the same stage filter goes into both halves of the inner union and into the
		// outer WHERE. With null, every stage is covered, which is how the view uses it.
		if (articleStageId != null) {
			producedFilter = "AND ArticleStageId = " + articleStageId + " ";
			rejectedFilter = "AND ArticleStageId = " + articleStageId + " ";
			whereArticleStage = " WHERE _pq.ArticleStageId = " + articleStageId;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT _pq.ArticleStageId AS ArticleStageId,")
		.append(" _pq._id AS ArticleStageProducedQuantityId,")
		.append(" SUM(_qu.Quantity) AS Counter")
		.append(" FROM tArticleStageProducedQuantities _pq")
		.append(" JOIN (SELECT _id, ArticleStageId, Quantity, Timestamp FROM tArticleStageProducedQuantities WHERE GroupArticleStageProducedQuantitySyncKey IS NULL ").append(producedFilter)
		.append(" UNION ALL SELECT -1 AS _id, ArticleStageId, Quantity, Timestamp FROM tArticleStageRejectedQuantities WHERE GroupArticleStageProducedQuantitySyncKey IS NULL ").append(rejectedFilter)
		.append(") _qu ON _pq.ArticleStageId = _qu.ArticleStageId")
		.append(" AND (_qu.Timestamp < _pq.Timestamp")
		.append(" OR (_qu.Timestamp = _pq.Timestamp AND _qu._id <= _pq._id)) ")
		.append(whereArticleStage)
		.append(" GROUP BY _pq.ArticleStageId, _pq._id");
		return sb.toString();

	}

	// Create-table speciali
	public static final String createDescriptionTable(String descriptionTableName, String sourceTableName) {
		// The key (_id, Locale) allows one description per source row per locale, and deleting the
		// source row deletes its descriptions. Both table names are inserted into the SQL exactly
		// as given.
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(descriptionTableName).append("(")
		.append("_id integer NOT NULL,")
		.append("Locale text NOT NULL,")
		.append("Description text NOT NULL,")
		.append("PRIMARY KEY (_id,Locale),")
		.append("FOREIGN KEY (_id) REFERENCES ").append(sourceTableName).append("(_id) ON DELETE CASCADE)");
		return sb.toString();
	}


}
