/*
 * Dispatches the work screen's actions on stages, machines and users. Most send methods follow one
 * sequence: show progress, store the stage id or key they act on in the headless state, write the
 * operation with the current user id and the session's mode settings, persist the state, then
 * start a MainSync, so the stored key and the written data are in place before the sync begins.
 * Dialog methods hand the work to factory classes and keep the dialog session they return. Machine
 * selection takes two calls: showMachineMessage opens a confirmation carrying request code 2 and
 * the machine id, and onDialogResult passes a positive answer to selectMachine.
 */
package it.mimedex.iriday;

// imports of LavoriActivity that nothing there uses
import it.mimedex.iriday.serverquery.HttpMethod;
import it.mimedex.iriday.serverquery.HttpRequest;
import it.mimedex.iriday.serverquery.ServerCall;
import it.mimedex.iriday.serverquery.ServerEndpoint;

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

    /**
     * Only removes this screen from ActivityListeners; the session and headless state are left as
     * they are.
     */
    private void logout() {
        ActivityListeners.unregister(this);
    }

  /**
   * The session returned by the factory replaces whatever session was held before, and the
   * counter, progress, summary and popup methods below do the same.
   */
  void showStageDetail(GroupKey stageKey, StageDetailInfo stageDetailInfo) {
    session = StageDetailDialogs.show(this, stageKey, stageDetailInfo);
  }

  void showCounterDialog(GroupKey stageKey, int i) {
    session = CounterDialogs.show(this, stageKey, i);
  }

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
        // The summary options are read from the session's settings, so settings must already be
        // loaded when this is called.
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

    /**
     * The stage id is stored and the article written before persistState and the sync, so the
     * saved state and the sync both see this submission.
     */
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

    /**
     * Both id sets and the selection flag go to the writer as given, with null for two of its
     * parameters; operation mode and record mode come from the session settings.
     */
    void sendStageSetOperation(int articleStageId, HashSet selectedIds, boolean boolSelected, HashSet snapshotIds) {
        showProgress();
        // salva l'oggetto selezionato
        headless.currentStageId = articleStageId;

        int userId = headless.getUserId();
        OperationWriter.writeStageSetOperation(
                selectedIds,
                userId,
                articleStageId,
                boolSelected,
                null,
                null,
                snapshotIds,
                headless.session.settings.operationMode,
                headless.session.settings.recordMode
        );
        persistState();
        MainSync sync = new MainSync();
        sync.syncNow();
    }

    /**
     * Works on a GroupKey, so it sets stageKey rather than currentStageId; the key itself is not
     * passed to the writer, only the operation and its options.
     */
    void sendRecordOperation(GroupKey id, StageOperation operation, Integer secondsOffset, String machineNotes, Long operatorOverrideId, boolean barcodeWasDone) {
        showProgress();
        headless.stageKey = id;

        OperationWriter.writeRecordOperation(
                operation,
                headless.getUserId(),
                secondsOffset,
                machineNotes,
                operatorOverrideId,
                headless.session.settings.recordMode
        );
        persistState();
        MainSync sync = new MainSync();
        sync.syncNow();

        // The scanner continues only when the action came from a barcode, and only after the sync
        // has been started.
        if (barcodeWasDone) {
            headless.barcodeScanner.proceed(this);
        }
    }

    void sendFlaggedOperation(GroupKey articleStageId, Integer nonOkReasonId, boolean completed, String note, HashSet localConstraintIds) {
        showProgress();
        // salva l'oggetto selezionato
        headless.stageKey = articleStageId;

        // modifica
        OperationWriter.writeFlaggedOperation(
                articleStageId,
                headless.getUserId(),
                nonOkReasonId,
                completed,
                note,
                localConstraintIds,
                headless.session.settings.operationMode,
                headless.session.settings.recordMode
        );
        persistState();
        MainSync sync = new MainSync();
        sync.syncNow();
    }

    /**
     * Quantity operations take the operation mode but not the record mode from the settings.
     */
    void sendQuantityOperation(GroupKey articleStageId, StageOperation operation, int completedQuantity) {
        showProgress();
        // salva l'oggetto selezionato
        headless.stageKey = articleStageId;

        OperationWriter.writeQuantityOperation(
                operation,
                headless.getUserId(),
                completedQuantity,
                headless.session.settings.operationMode
        );
        persistState();
        MainSync sync = new MainSync();
        sync.syncNow();
    }

    void sendStageRemoval(GroupKey stageKey, StageOperation operation, int removalType) {
        showProgress();
        // salva l'oggetto selezionato
        headless.stageKey = stageKey;

        OperationWriter.writeStageRemoval(
                operation,
                headless.getUserId(),
                removalType,
                headless.session.settings.operationMode
        );
        persistState();
        MainSync sync = new MainSync();
        sync.syncNow();
    }

    /**
     * Stage operations keyed by an int id set currentStageId; those keyed by a GroupKey set
     * stageKey instead.
     */
    void sendStageOperation(int articleStageId, HashSet selectedIds) {
        showProgress();
        // salva l'oggetto selezionato
        headless.currentStageId = articleStageId;

        // lista di record
        OperationWriter.writeStageOperation(
                selectedIds,
                headless.getUserId(),
                articleStageId,
                headless.session.settings.operationMode
        );
        persistState();
        MainSync sync = new MainSync();
        sync.syncNow();
    }

    void sendOperationList(int articleStageId, HashSet operationIds) {
        showProgress();
        // salva l'oggetto selezionato
        headless.currentStageId = articleStageId;

        // lista di record
        OperationWriter.writeOperationList(
                operationIds,
                headless.getUserId(),
                articleStageId,
                headless.session.settings.operationMode
        );
        persistState();
        MainSync sync = new MainSync();
        sync.syncNow();
    }

    /**
     * The stage key is taken from the batch itself rather than passed separately.
     */
    public void sendBatchOperation(StageBatch main, Integer offset, ArrayList snapshotIds, ArrayList selectedIds) {
        showProgress();
        headless.stageKey = main.stageKey;

        OperationWriter.writeBatchOperation(
                main,
                headless.getUserId(),
                offset,
                snapshotIds,
                selectedIds
        );
        persistState();
        MainSync sync = new MainSync();
        sync.syncNow();
    }

    void sendOperation(GroupKey stageKey, boolean barcodeWasDone) {
        showProgress();
        // salva l'oggetto selezionato
        headless.stageKey = stageKey;

        OperationWriter.writeOperation(stageKey, headless.getUserId());
        persistState();
        MainSync sync = new MainSync();
        sync.syncNow();

        if (barcodeWasDone) {
            headless.barcodeScanner.proceed(this);
        }
    }

    void sendListOperation(boolean recurrent, GroupKey stageKey, int quantity, Integer opening, List records) {
        showProgress();
        // salva l'oggetto selezionato
        headless.stageKey = stageKey;

        OperationWriter.writeListOperation(
                recurrent,
                headless.getUserId(),
                quantity,
                opening,
                records
        );
        persistState();
        MainSync sync = new MainSync();
        sync.syncNow();
    }

  /**
   * Writes the activity directly through ActivityRepository with the key's id, then persists and
   * syncs like the operation writers.
   */
  void applyWorkUpdate(GroupKey stageKey, String str, Integer num, int i, BigDecimal bigDecimal) {
    showProgress();
    headless.stageKey = stageKey;
    ActivityRepository.insertStageActivity(stageKey.id, str, headless.getUserId(), num, i, bigDecimal);
    persistState();
    new MainSync().syncNow();
  }

  void applyGroupUpdate(GroupKey stageKey, List list) {
    showProgress();
    headless.stageKey = stageKey;
    ActivityRepository.insertGroupActivities(headless.getUserId(), list);
    persistState();
    new MainSync().syncNow();
  }

  void applyWorkDeletion(GroupKey stageKey) {
    showProgress();
    headless.stageKey = stageKey;
    // Removes every activity recorded for the stage id, then syncs so the removal reaches the
    // server.
    ActivityRepository.deleteStageActivities(stageKey.id);
    persistState();
    new MainSync().syncNow();
  }

    /**
     * Returns the validity DataActions reports, but the state is persisted and the sync started
     * whether or not the entry was valid.
     */
    public boolean submitEntry(EntryRequest request, Integer signatureId) {
        showProgress();
        headless.submitResultId = request.resultId;
        boolean valid = DataActions.insertEntry(request, headless.getUserId(), signatureId);
        persistState();
        new MainSync().syncNow();
        return valid;
    }

    /**
     * A null id ends the selection without changes; otherwise the session user is replaced first,
     * so reloadUser and the headless notification both see the new user.
     */
    public void onUserSelected(Integer userId) {
        if (userId != null) { // che non è un cancel
            headless.session.user = new UserInfo(userId);
            reloadUser();
            headless.onSelectionChanged(userId);
        }
    }

    public void onSelectionDismissed() {
        mainView.setEnabled(true);
    }

    /**
     * Machine-bound navigation goes to the machine home, and a shared device goes to the session's
     * login target; both keep the session and only cancel the topic task, while every other case
     * tears the session down and opens the PIN screen.
     */
    void returnToLogin() {
        if (headless.articleData == NavigationPath.MACHINE_BOUND) {
            headless.cancelTopicTask();
            Utils.openMachineHome(this);
        } else if (DeviceCheck.isSharedDevice()) {
            headless.cancelTopicTask();
            redirect(headless.session.getLoginTarget());
        } else {
            headless.tearDownSession();
            final Intent activity = new Intent(this, PinActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing PinActivity and closes the activities
            // above it instead of stacking a new one.
            activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(activity);
        }
    }

  /**
   * Passes the arguments on with no seconds offset.
   */
  void showWorkDialog(int i, HashSet set, Integer num, String str) {
    sendBulkStageOperation(i, set, num, str, null);
  }

    /**
     * Here no progress is shown and the state is not persisted before the sync starts.
     */
    void saveStageEntry(GroupKey articleStageKey,
                               int reportedCodeId,
                               long signatureRequiredId,
                               String report,
                               String notes,
                               ArrayList photoPaths) {
        DataActions.saveStageEntry(reportedCodeId, signatureRequiredId, report, notes, photoPaths);
        new MainSync().syncNow();
    }

    void saveGroupedEntry(GroupKey articleStageKey,
                                 String reportedCode,
                                 String report,
                                 Integer parsedReportedCode,
                                 HashSet stageKeys,
                                 ArrayList signatures) {
        // The grouped entry carries the user id and the report options from the session settings
        // along with the stage keys and signatures.
        showProgress();
        DataActions.saveGroupedEntry(articleStageKey, reportedCode, report, headless.getUserId(),
                parsedReportedCode, stageKeys, signatures, headless.session.settings.reportOptions);
        persistState();
        new MainSync().syncNow();
    }

    void sendBulkStageOperation(int articleStageId, HashSet selectedIds, Integer qeOperationId, String note, Long secondsOffset) {
        showProgress();
        // salva l'oggetto selezionato
        headless.currentStageId = articleStageId;

        // lista di record
        OperationWriter.writeBulkStageOperation(
                selectedIds,
                headless.getUserId(),
                qeOperationId,
                note,
                secondsOffset,
                headless.session.settings.recordMode
        );
        persistState();
        MainSync sync = new MainSync();
        sync.syncNow();
    }

    // LavoriState member, called only by the second copy OrderLoadTask
        private boolean canStartTopic(StageInfo stageData, MachineDetail machineData) {
            if (stageData.preassignedMachines.size() > 0)
                return true;

            // Reached only when no machine is preassigned, so machines must hold at least one
            // entry here or get(0) throws.
            MachineListFilter licenseType = ((MachineRef) stageData.machines.get(0)).listFilter;

            switch (licenseType) {
                case FREE_FULL_MACHINES:
                    return true;
                default:
                    // True only for status 1 with the current user not active, and a start state
                    // blocked either by the user limit or by unavailable unsupervised joining.
                    boolean pauseStage = stageData.statusCode == 1 && !stageData.currentUserActive
                            && (stageData.startState == ActivityStartState.NOT_STARTABLE_MAX_USERS_NR
                                    || stageData.startState == ActivityStartState.NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE);

                    // More than one user already on this machine
                    boolean startPause = !machineData.multiUser && stageData.usersByMachine.get(machineData.id) != null
                            && ((HashSet) stageData.usersByMachine.get(machineData.id)).size() > 1;

                    // Example: status 1, user not active, NOT_STARTABLE_MAX_USERS_NR, a
                    // single-user machine not excluded and with two users gives true; the same
                    // machine with one user gives false.
                    return !stageData.excludedMachines.contains(machineData.id) && pauseStage && startPause;
            }
        }

  void showEditDialog(GroupKey stageKey, ProductionDialogs.ProductionEntry production, boolean z) {
    // Unlike the other dialog methods, the result is kept in currentDialog rather than session.
    currentDialog = ProductionDialogs.show(this, stageKey, production, z);
  }

    private ActionFragmentFactory actionFragment;

    /**
     * Indica che la macchina è stata selezionata
     * @param machineId id macchina
     */
    private void selectMachine(int machineId) {
        showProgress();
        // The id is looked up in headless.machineDetails; an unknown id leaves without writing or
        // syncing.
        MachineRecord machine = (MachineRecord) headless.machineDetails.get(machineId);
        if (machine == null) {
            return;
        }

        // The machine id goes into currentStageId, the same field the stage send methods fill.
        headless.currentStageId = machineId;
        // The assignment uses the key of the machine held in the record, not the id received.
        DataActions.assignMachine(machine.machine.getKey(), headless.getUserId());
        persistState();
        new MainSync().syncNow();
    }

  void showMachineMessage(int i) {
    MachineRecord entry = (MachineRecord) headless.machineDetails.get(i);
    // An id missing from machineDetails opens no dialog.
    if (entry == null) {
      return;
    }
    String string = getString(R.string.lavori_confirm_title);
    // The message is formatted with the machine code, so the operator confirms by code rather than
    // by id.
    String format = String.format(getString(R.string.lavori_confirm_machine_message), entry.code);
    String string2 = getString(R.string.lavori_confirm_button);
    String string3 = getString(R.string.lavori_cancel_button);
    Bundle bundle = new Bundle();
    bundle.putInt("machineId", i);
    // The machine id travels in the bundle so onDialogResult can read it back under the same name
    // once the dialog answers.
    ConfirmDialogFragment.newInstance(this, string, format, string2, string3, 2, bundle);
  }

    // LavoriActivity.onDialogResult: request code 2 came only from showMachineMessage
    void onDialogResult(int requestCode, int resultCode, android.os.Bundle data) {
        // Only request code 2 with result code 1 selects the machine; any other code or result is
        // ignored.
        switch (requestCode) {
            case 2 -> { if (resultCode == 1) selectMachine(data.getInt("machineId")); }
        }
    }

    void openDetails(GroupKey articleStageKey, DetailsSource source, boolean detailsAvailable) {
        // Passes the source and availability flag on unchanged, together with the current user id.
        TicketActions.showDetails(this, headless.getUserId(), articleStageKey, source, detailsAvailable);
    }
}
