package it.mimedex.iriday;

/**
 * Members of LavoriActivity (merged from LavoriActivity.N) that nothing in the tree calls; they
 * use helpers that exist nowhere (dialog factories, StageOperations, DataActions…). Kept verbatim,
 * out of the build (listed in scripts/second_copies.txt).
 */
final class LavoriActivityUnused {

    // fields of LavoriActivity / LavoriActivity.LavoriState that nothing reads
    public ActivityContext session;
    public DataService dataService;
    DataCache cache;
    public Repository repository;
    public DataStore store;
    HeadlessTask headlessTask;
    StageFilter stageFilter;
    public WorkData workData;

    private void logout() {
        ActivityListeners.unregister(this);
    }

  void showStageDetail(GroupKey stageKey, StageDetailInfo stageDetailInfo) {
    session = StageDetailDialogs.show(this, stageKey, stageDetailInfo);
  }

  void showCounterDialog(GroupKey stageKey, int i) {
    session = CounterDialogs.show(this, stageKey, i);
  }

  /**
   * The dialog is always shown with true; z is not used.
   */
  void showProgressDialog(int i, boolean z) {
    session = ProgressDialogs.show(this, i, true);
  }

  void showWorkEditor(GroupKey stageKey, StageDetailInfo stageDetailInfo, long j, String str, boolean z) {
    WorkEditors.show(this, stageKey, stageDetailInfo, j, str, z);
  }

    void openSummaryDialog() {
        session = SummaryFactory.show(this);
    }

    void showSummaryFragment(int resId) {
        session = FragmentFactory.show(this, resId, headless.session.settings.summaryOptions);
    }

    void showTextPopup(String name) {
        session = TextPopupFactory.show(this, name);
    }

    void showRecordPopup(Long columnId) {
        session = RecordPopupFactory.show(this, columnId);
    }

    void openArticleMenu(GroupKey articleStageKey, ArticleRef article, Integer selectedMachineId) {
        ArticleMenus.show(this, articleStageKey, article);
    }

    void submitQuantity(int articleStageId, ArticleRef article) {
        showProgress();
        headless.currentStageId = articleStageId;
        DataActions.submitArticle(article, headless.getUserId());
        persistState();
        new MainSync().syncNow();
    }

    void runStageOperation(StageOperations.Operation operation, GroupKey articleStageKey) {
        StageOperations.run(this, operation, articleStageKey, headless.getUserId(), headless.session.settings.operationOptions);
    }

    void openDocuments(GroupKey articleStageKey) {
        TicketActions.showDocuments(this, headless.getUserId(), articleStageKey);
    }
}
