/*
 * Builds, on a background thread, the list of menu commands offered for one article stage and then
 * hands that list to the owning dialog fragment. doInBackground reads the session settings and the
 * stage flags, and it queries the content provider for several things: rejected causals, a
 * required quiz, quality controls, picking-list components and machines that can receive programs.
 * From these it appends commands in display order, and it records the machine ids and names that
 * some commands need. onPostExecute runs on the UI thread; it copies the list and those names,
 * HTML-escaped, into the owner and refreshes its adapter. Between steps the task checks
 * isCancelled and returns early; AsyncTask then calls onCancelled instead of onPostExecute, so a
 * partial list is never delivered.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.EntityType;
import unnamed.TimeSync;
import unnamed.CompanyEnum;
import unnamed.MachineStatus2;
import unnamed.ArticleViewType;
import unnamed.JoinStatus;
import unnamed.StageEntry;
import unnamed.MachineState;
import unnamed.MenuOption;
import unnamed.PackedStringReader;
import unnamed.StageState;
import unnamed.ScreenConfigs;
import unnamed.ViewInflater;

/**
 * Single-use task whose public fields act as the result. doInBackground writes them and
 * onPostExecute reads them, and AsyncTask orders those two calls across threads.
 * owner.pendingMachineId and owner.sequenceFlag are different: they are written directly from the
 * background thread.
 */
public final class CommandsLoadTask extends AsyncTask<Void, Void, Void> {

    /**
     * Fragment that receives the result. It also supplies the stage to inspect
     * (owner.articleStage), the userId, the menu flags, the topic and the adapter to refresh.
     */
    public final MenuLavoroDialogFragment owner;
    public final ArticleStage stage;
    /**
     * Source of session settings, article path data, the selected machine and the
     * machineDetailsByMachine lookup used to turn machine ids into codes.
     */
    public final LavoriActivity.LavoriState activity;
    public final ContentResolver resolver;
    /**
     * Commands in the order they will be shown. doInBackground clears the list before filling it,
     * so nothing stays from an earlier build.
     */
    public final ArrayList<MenuLavoroDialogFragment.MenuCommand> commands = new ArrayList<>();

    /**
     * Set only when settings.rejectedQuantities is on and otherwise stays false. While false, the
     * revision commands are never offered, and the finished-stage half of the discharge condition
     * is off.
     */
    public boolean rejectedCausalsExist = false;
    /**
     * Always false for grouped stages and for articles without child articles. When true and the
     * stage can be updated, SCARTA_COMPONENTI is offered.
     */
    public boolean childRejectedCausalsExist = false;

    /**
     * Filled only when exactly one supervised machine applies; otherwise it keeps 0, and
     * onPostExecute still copies that 0 to the owner.
     */
    public int machineId;
    public String machineName;
    /**
     * Machine used for unsupervised start. It is filled only when exactly one entry exists in
     * stage.operators.
     */
    public int otherMachineId;
    public String otherMachineName;
    /**
     * Code of the single machine to pause. onPostExecute stores it in owner.stageGuidelines.
     */
    public String pauseMachineName;
    /**
     * Code of the single machine for switching to unsupervised mode. onPostExecute stores it in
     * owner.articleGuidelines.
     */
    public String unpresidiatedMachineName;
    /**
     * Non-null only when exactly one machine can receive programs. Its position holds the machine
     * id and its source holds the machine code.
     */
    public PackedStringReader singleMachine;

    public CommandsLoadTask(MenuLavoroDialogFragment owner, ArticleStage stage, LavoriActivity.LavoriState activity) {
        this.owner = owner;
        this.stage = stage;
        this.activity = activity;
        // The resolver comes from the application context, not from the fragment, so it does not
        // depend on the fragment still being attached.
        resolver = MyApplication.appContext.getContentResolver();
    }

    /**
     * Adds at most one print command and nothing for grouped stages. The print mode must allow
     * printing for the stage's finished state, and the stage type must be non-zero or the stage
     * must be completed. Both branches of doInBackground call this method.
     */
    public final void addPrintCommands() {
        Settings.PrintMode printConfig = activity.session.settings.printArticleStages;
        if (!owner.articleStage.isGroup()
                && printConfig.isPrintEnabled(stage.isFinished)
                && (stage.stageType != 0 || stage.completed)) {
                // Ordinal 0 gives labels per article and ordinal 1 gives labels per stage. Any
                // other ordinal adds no print command.
                switch (ArticleViewType.get().ordinal()) {
                    case 0:
                        commands.add(MenuLavoroDialogFragment.MenuCommand.STAMPA_ETICHETTE_PER_ARTICOLO);
                        break;
                    case 1:
                        commands.add(MenuLavoroDialogFragment.MenuCommand.STAMPA_ETICHETTE_PER_FASE);
                        break;
                }

        }
    }

    @Override
    public final Void doInBackground(Void... ignored) {

        // Checked before the first provider query, so a task cancelled before it starts does no
        // database work.
        if (isCancelled()) {
            return null;
        }

        // When rejected quantities are disabled, both causal flags keep their false defaults.
        if (activity.session.settings.rejectedQuantities) {

            // Matches causals tied to this stage or to no stage, which are not hidden and are
            // meant for article stages. With stage.index 12 the filter starts
            // "(tRejectedCausalsForStages.StageId = 12 OR ... IS NULL )".
            String filter = ViewInflater.concat("(tRejectedCausalsForStages.StageId = ", stage.index,
                    " OR tRejectedCausalsForStages.StageId IS NULL ) AND tRejectedCausals.IsHidden = 0 AND tRejectedCausals.IsForArticleStage = 1");
            rejectedCausalsExist = DbUtils.queryBooleanFlag(resolver, IridayProvider.UriTarget.REJECTED_CAUSALS_FOR_STAGE_EXIST.getUri(), filter);

            // Child-component causals are never checked for a grouped stage.
            if (owner.articleStage.isGroup()) {
                childRejectedCausalsExist = false;
            } else if (DbUtils.queryBooleanFlag(resolver, IridayProvider.UriTarget.CHILD_ARTICLE_EXISTS.getUri(), "ParentArticleId = " + stage.stageInfo.articleId)) {
                // Causals count when they have no article type or match the parent article filter,
                // and when they are visible and flagged for articles.
                filter = ViewInflater.concat("(tRejectedCausalsForArticleTypes.ArticleTypeId IS NULL  OR ",
                        ViewInflater.concat("ParentArticleId = ", stage.stageInfo.articleId),
                        ") AND tRejectedCausals.IsHidden = 0 AND tRejectedCausals.IsForArticle = 1");
                childRejectedCausalsExist = DbUtils.queryBooleanFlag(resolver, IridayProvider.UriTarget.REJECTED_CAUSALS_FOR_CHILDREN_EXIST.getUri(), filter);
            } else {
                childRejectedCausalsExist = false;
            }

        }

        if (isCancelled()) {
            return null;
        }

        // A non-null id means a quiz must be answered first. In the non-grouped branch this
        // replaces every start, pause and stop command with QUESTIONARIO.
        owner.pendingMachineId = LavoriUtils.getRequiredQuizId(resolver, owner.userId, stage.position);

        if (isCancelled()) {
            return null;
        }

        if (isCancelled()) {
            return null;
        }

        // Clearing here happens after the causal and quiz lookups and before any command is
        // appended.
        commands.clear();

        ScreenConfigs configs = activity.session.settings;

        // With deferred insert on, these are omitted: start/pause/stop, team management, discharge
        // and revision, and note editing. Completion is still offered if
        // viewParamsDeferred.enableArticleStageCompletion is set.
        boolean hideStageActions = configs.deferredInsert;

        // && binds tighter than ||, so the rule reads: type non-zero AND ((type not 4 AND not
        // completed) OR done-stage actions enabled). Example: type 4 with done-stage actions off
        // gives false; with them on it gives true. Type 0 always gives false.
        boolean stageCanBeUpdated = stage.stageType != 0 && (stage.stageType != 4 && !stage.completed || configs.enableDoneArticleStageActions);

        // When neither condition holds, owner.sequenceFlag keeps its earlier value. This is
        // harmless because CONTROLLO_QUALITA also requires stageCanBeUpdated.
        if (stageCanBeUpdated || configs.qualityControlsOnActivityStart != Settings.StartupSyncMode.DISABLED) {
            owner.sequenceFlag = LavoriUtils.hasQualityControls(resolver, owner.userId, owner.articleStage.id);
        }

        if (isCancelled()) {
            return null;
        }

        // Grouped stages get only quality control, print, ticket and signature. If none applies,
        // the NESSUN_COMANDO fallback at the end still runs.
        if (owner.topic == EntityType.GROUPED_ARTICLE_STAGES) {

            if (isCancelled()) {
                return null;
            }

            // Added before the print command, so quality control comes first in the grouped menu.
            if (stageCanBeUpdated && owner.sequenceFlag) {
                commands.add(MenuLavoroDialogFragment.MenuCommand.CONTROLLO_QUALITA);
            }

            if (isCancelled()) {
                return null;
            }

            addPrintCommands();

            if (isCancelled()) {
                return null;
            }

            if (activity.session.settings.enableTicketFromArticleStage) {
                commands.add(MenuLavoroDialogFragment.MenuCommand.TICKET);
            }

            if (isCancelled()) {
                return null;
            }

            if (activity.session.settings.enableArticleStageGenericSignature) {
                commands.add(MenuLavoroDialogFragment.MenuCommand.SIGNATURE);
            }

        } else {

            if (isCancelled()) {
                return null;
            }

            // Only the state-driven start/pause/stop block is replaced. The later sections (team,
            // discharge, QC, picking, programs, print, ticket, completion) still run.
            if (owner.pendingMachineId != null) {

                commands.add(MenuLavoroDialogFragment.MenuCommand.QUESTIONARIO);

            } else {

                if (!hideStageActions) {

                    // A completed stage offers only the cancel-completion request, and a
                    // non-reopenable stage offers only its marker. Neither gets start or pause
                    // commands.
                    if (stage.completed) {

                        commands.add(MenuLavoroDialogFragment.MenuCommand.ANNULLA_RICHIESTA_COMPLETAMENTO);

                    } else if (stage.notReopenable) {

                        commands.add(MenuLavoroDialogFragment.MenuCommand.NOT_REOPENABLE);

                    } else {

                        // Type 1 builds start, join, mode-switch, pause and stop commands. Types
                        // 0, 2, 3 and 4 build start commands only. Any other type adds nothing
                        // here.
                        switch (stage.stageType) {

                            case 1: {
                                // attività in corso: avvio su altre macchine, pausa e stop

                                final boolean stopCausalsExist = DbUtils.queryBooleanFlag(resolver, IridayProvider.UriTarget.STOP_CAUSALS_EXIST.getUri(), "IsHidden = 0");
                                // History entries pair with the supervised single pause and note
                                // entries with the unsupervised one. Their sum chooses between the
                                // single and multiple variants.
                                final int historySize = stage.history.size();
                                final int notesSize = stage.notes.size();

                                // This flag suppresses only the start, join and mode-switch
                                // commands. The pause and stop commands below are still added.
                                if (!owner.flags.contains(MenuOption.HIDE_START_ACTIVITY)) {

                                    // With supervision, only multi-user stages get a start
                                    // command. A single-user supervised stage adds none in this
                                    // block.
                                    if (stage.hasSupervision) {

                                        if (stage.multiUser) {

                                            if (stage.isOperating) {

                                                // On a single-machine path the first machine state
                                                // is used, so machineStates must be non-empty here.
                                                // Its code is read from machineDetailsByMachine,
                                                // cast to StageState.
                                                if (activity.articleData.isSingleMachinePath()) {

                                                    final MachineState ms = stage.machineStates.get(0);
                                                    machineId = ms.machineId;
                                                    machineName = ((StageState) activity.machineDetailsByMachine.get(machineId)).machineCode;

                                                    // Either free status means the machine is free.
                                                    // Every other status is treated as occupied.
                                                    if (ms.status == MachineStatus2.FREE || ms.status == MachineStatus2.FREE_SUPERVISION_NOT_NEEDED) {
                                                        commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIA_PRESIDIATO_SU_MACCHINA_LIBERA);
                                                    } else {
                                                        commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIA_PRESIDIATO_SU_MACCHINA_OCCUPATA);
                                                    }

                                                } else {
                                                    commands.add(MenuLavoroDialogFragment.MenuCommand.SELEZIONA_ALTRA_MACCHINA_PRESIDIATA);
                                                }

                                                // Entries of stage.operators are cast to
                                                // MachineState. They are the candidates for starting
                                                // unsupervised work alongside the supervised start.
                                                if (stage.operators.size() > 0) {

                                                    if (activity.articleData.isSingleMachinePath()) {

                                                        // Only the first operator is used on a
                                                        // single-machine path, even if the list holds more
                                                        // than one.
                                                        final MachineState ms = (MachineState) stage.operators.get(0);
                                                        otherMachineId = ms.machineId;
                                                        otherMachineName = ((StageState) activity.machineDetailsByMachine.get(otherMachineId)).machineCode;

                                                        // When not searching, the unsupervised start is
                                                        // shown as not available, whatever the operator's
                                                        // status is.
                                                        if (stage.isSearching) {
                                                            if (ms.status == MachineStatus2.FREE_SUPERVISION_NOT_NEEDED) {
                                                                commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIA_NON_PRESIDIATO_SU_MACCHINA_LIBERA);
                                                            } else {
                                                                commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIA_NON_PRESIDIATO_SU_MACCHINA_OCCUPATA);
                                                            }
                                                        } else {
                                                            commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIA_NON_PRESIDIATO_MACCHINA_NON_DISPONIBILE);
                                                        }

                                                    } else {
                                                        if (stage.isSearching) {
                                                            commands.add(MenuLavoroDialogFragment.MenuCommand.SELEZIONA_ALTRA_MACCHINA_NON_PRESIDIATA);
                                                        } else {
                                                            commands.add(MenuLavoroDialogFragment.MenuCommand.SELEZIONA_ALTRA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE);
                                                        }
                                                    }
                                                }
                                            } else if (stage.machineStates.size() == 1) {

                                                final MachineState ms = stage.machineStates.get(0);
                                                machineId = ms.machineId;
                                                machineName = ((StageState) activity.machineDetailsByMachine.get(machineId)).machineCode;

                                                // Nothing is added on a single-machine path whose
                                                // machine is already in use by the logged user.
                                                // Example: single path with IN_USE_BY_LOGGED_USER
                                                // adds no command; a multi-machine path adds
                                                // NON_DISPONIBILE whatever the status.
                                                if (!activity.articleData.isSingleMachinePath() || ms.status != MachineStatus2.IN_USE_BY_LOGGED_USER) {
                                                    commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIA_PRESIDIATO_MACCHINA_NON_DISPONIBILE);
                                                }

                                            } else {
                                                commands.add(MenuLavoroDialogFragment.MenuCommand.SELEZIONA_ALTRA_MACCHINA_PRESIDIATA_NESSUNA_DISPONIBILE);
                                            }
                                        }
                                    } else {

                                        // The max-users state wins over every other start option,
                                        // even for multi-user stages.
                                        if (stage.startState == JoinStatus.NOT_STARTABLE_MAX_USERS_NR) {

                                            commands.add(MenuLavoroDialogFragment.MenuCommand.NON_AVVIABILE_MAX_USER_NR);

                                        } else if (!stage.multiUser) {

                                            // A single-user stage without supervision offers only
                                            // a join without machine.
                                            commands.add(MenuLavoroDialogFragment.MenuCommand.JOIN_SENZA_MACCHINA);

                                        } else {

                                            // false se è già stato aggiunto SELEZIONA_ALTRA_MACCHINA_PRESIDIATA_NESSUNA_DISPONIBILE
                                            boolean connect = true;

                                            // Both states restrict the stage to unsupervised
                                            // joining, so no supervised machine choice is offered.
                                            if (stage.startState == JoinStatus.JOINABLE_ONLY_NOT_SUPERVISED || stage.startState == JoinStatus.NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE) {

                                                commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIABILE_SOLO_NON_PRESIDIATA);

                                            } else if (stage.machineStates.size() == 1) {

                                                // The single supervised machine's id and code are
                                                // recorded for the join and start commands below.
                                                final MachineState ms = stage.machineStates.get(0);
                                                machineId = ms.machineId;
                                                machineName = ((StageState) activity.machineDetailsByMachine.get(machineId)).machineCode;

                                                if (stage.isOperating) {

                                                    // A free machine is joined as another machine. One
                                                    // used by another, ungrouped user is joined on the
                                                    // same machine.
                                                    if (ms.status == MachineStatus2.FREE || ms.status == MachineStatus2.FREE_SUPERVISION_NOT_NEEDED) {

                                                        commands.add(MenuLavoroDialogFragment.MenuCommand.JOIN_SU_ALTRA_MACCHINA);

                                                    } else if (ms.status == MachineStatus2.IN_USE_BY_ANOTHER_USER_NOT_GROUPED) {

                                                        commands.add(MenuLavoroDialogFragment.MenuCommand.JOIN_SU_STESSA_MACCHINA);

                                                    } else if (ms.status == MachineStatus2.IN_USE_NOT_SUPERVISED_NOT_GROUPED || ms.status == MachineStatus2.IN_USE_NOT_SUPERVISED_GROUPED) {

                                                        // Only multi-machine paths offer selecting another
                                                        // machine here. Setting connect to false stops the
                                                        // unsupervised selector below from adding the same
                                                        // command a second time.
                                                        if (!activity.articleData.isSingleMachinePath()) {
                                                            commands.add(MenuLavoroDialogFragment.MenuCommand.SELEZIONA_ALTRA_MACCHINA_PRESIDIATA_NESSUNA_DISPONIBILE);
                                                            connect = false;
                                                        }

                                                        // Only the NOT_GROUPED status offers switching to
                                                        // supervised mode on the single machine. GROUPED
                                                        // gets no switch.
                                                        if (ms.status == MachineStatus2.IN_USE_NOT_SUPERVISED_NOT_GROUPED) {
                                                            commands.add(MenuLavoroDialogFragment.MenuCommand.PASSA_A_MODALITA_PRESIDIATA_MACCHINA_SINGOLA);
                                                        }

                                                    } else {
                                                        // Any other status, for example in use by the logged
                                                        // user, falls back to the occupied-machine start.
                                                        commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIA_PRESIDIATO_SU_MACCHINA_OCCUPATA);
                                                    }

                                                } else {
                                                    commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIA_PRESIDIATO_MACCHINA_NON_DISPONIBILE);
                                                }
                                            } else {
                                                if (stage.isOperating) {
                                                    commands.add(MenuLavoroDialogFragment.MenuCommand.SELEZIONA_MACCHINA_PRESIDIATA);
                                                } else {
                                                    commands.add(MenuLavoroDialogFragment.MenuCommand.SELEZIONA_MACCHINA_PRESIDIATA_NESSUNA_DISPONIBILE);
                                                }
                                            }

                                            // Unsupervised options are decided by how many
                                            // operator machines exist: exactly one or more than
                                            // one.
                                            if (stage.operators.size() > 0) {

                                                if (stage.operators.size() == 1) {

                                                    // The single operator's id and code become the other
                                                    // machine for the unsupervised commands.
                                                    final MachineState ms = (MachineState) stage.operators.get(0);
                                                    otherMachineId = ms.machineId;
                                                    otherMachineName = ((StageState) activity.machineDetailsByMachine.get(otherMachineId)).machineCode;

                                                    if (stage.isSearching) {
                                                        if (ms.status == MachineStatus2.FREE_SUPERVISION_NOT_NEEDED) {
                                                            commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIA_NON_PRESIDIATO_SU_MACCHINA_LIBERA);
                                                        } else {
                                                            commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIA_NON_PRESIDIATO_SU_MACCHINA_OCCUPATA);
                                                        }
                                                    } else if (ms.status == MachineStatus2.IN_USE_NOT_SUPERVISED_NOT_GROUPED || ms.status == MachineStatus2.IN_USE_NOT_SUPERVISED_GROUPED) {
                                                        // aggiungere il pulsante solo se non è stato aggiunto un
                                                        // comando equivalente nella lista precedente.
                                                        if (!activity.articleData.isSingleMachinePath() && connect) {
                                                            // Skipped on single-machine paths and whenever
                                                            // connect was cleared above. In those cases no
                                                            // unsupervised command is added for this status.
                                                            commands.add(MenuLavoroDialogFragment.MenuCommand.SELEZIONA_ALTRA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE);
                                                        }
                                                    } else {
                                                        commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIA_NON_PRESIDIATO_MACCHINA_NON_DISPONIBILE);
                                                    }

                                                } else {

                                                    // With several operators: searching offers a
                                                    // selector. Operating, or the
                                                    // unavailable-only-unsupervised state, offers one of
                                                    // the none-available variants. Otherwise nothing is
                                                    // added.
                                                    if (stage.isSearching) {
                                                        commands.add(MenuLavoroDialogFragment.MenuCommand.SELEZIONA_MACCHINA_NON_PRESIDIATA);
                                                    } else if (stage.isOperating || stage.startState == JoinStatus.NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE) {
                                                        // Any running history or note picks the "other
                                                        // machine" wording. Example: history 0 and notes 0
                                                        // give
                                                        // SELEZIONA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE.
                                                        if (historySize + notesSize > 0) {
                                                            // aggiungere il pulsante solo se non è stato aggiunto un
                                                            // comando equivalente nella lista precedente.
                                                            if (connect) {
                                                                commands.add(MenuLavoroDialogFragment.MenuCommand.SELEZIONA_ALTRA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE);
                                                            }
                                                        } else {
                                                            commands.add(MenuLavoroDialogFragment.MenuCommand.SELEZIONA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE);
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    }

                                    // Tasks drive switching to unsupervised mode. For each task,
                                    // byMachine maps its machine id to a HashSet, and a set of
                                    // size exactly 1 selects the available variant.
                                    if (stage.tasks.size() > 0) {

                                        if (stage.tasks.size() == 1) {

                                            // This local shadows the machineId field, so the
                                            // supervised machine id recorded above is not changed
                                            // here.
                                            final int machineId = stage.tasks.get(0).machineId;
                                            unpresidiatedMachineName = ((StageState) activity.machineDetailsByMachine.get(machineId)).machineCode;

                                            if (((HashSet) stage.byMachine.get(machineId)).size() == 1) {
                                                commands.add(MenuLavoroDialogFragment.MenuCommand.PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINA_SINGOLA);
                                            } else {
                                                commands.add(MenuLavoroDialogFragment.MenuCommand.PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINA_SINGOLA_NON_DISPONIBILE);
                                            }
                                        } else {

                                            // The switch is available if any task's set has size
                                            // 1. Example: machines 3 and 7 with set sizes 2 and 1
                                            // give the MULTIPLE command; sizes 2 and 2 give the
                                            // none-available one.
                                            boolean nested = false;
                                            for (StageEntry task : stage.tasks) {
                                                if (((HashSet) stage.byMachine.get(task.machineId)).size() == 1) {
                                                    nested = true;
                                                    break;
                                                }
                                            }

                                            if (nested) {
                                                commands.add(MenuLavoroDialogFragment.MenuCommand.PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINE_MULTIPLE);
                                            } else {
                                                commands.add(MenuLavoroDialogFragment.MenuCommand.PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINE_MULTIPLE_NESSUNA_DISPONIBILE);
                                            }
                                        }
                                    }
                                }

                                // Pause and stop sit outside the HIDE_START_ACTIVITY check, so a
                                // hidden start menu can still pause and stop.
                                if (stage.multiUser) {

                                    // The counts combine as follows. A sum above 1 gives the
                                    // multiple variants. Otherwise exactly one history entry gives
                                    // the supervised single pause, exactly one note gives the
                                    // unsupervised single pause, and a sum of 0 adds nothing.
                                    // Example: history 1 and notes 1 give 2, so
                                    // PAUSA_MACCHINE_MULTIPLE.
                                    if (historySize + notesSize > 1) {

                                        commands.add(MenuLavoroDialogFragment.MenuCommand.PAUSA_MACCHINE_MULTIPLE);

                                        if (stopCausalsExist) {
                                            commands.add(MenuLavoroDialogFragment.MenuCommand.STOP_MACCHINE_MULTIPLE);
                                        }

                                    } else if (historySize == 1) {

                                        // The machine of the single running entry supplies the
                                        // code shown with the pause command.
                                        final int machineId = stage.history.get(0).machineId;
                                        pauseMachineName = ((StageState) activity.machineDetailsByMachine.get(machineId)).machineCode;

                                        commands.add(MenuLavoroDialogFragment.MenuCommand.PAUSA_MACCHINA_SINGOLA);

                                        if (stopCausalsExist) {
                                            commands.add(MenuLavoroDialogFragment.MenuCommand.STOP_MACCHINA_SINGOLA);
                                        }

                                    } else if (notesSize == 1) {

                                        final int machineId = stage.notes.get(0).machineId;
                                        pauseMachineName = ((StageState) activity.machineDetailsByMachine.get(machineId)).machineCode;

                                        commands.add(MenuLavoroDialogFragment.MenuCommand.PAUSA_MACCHINA_SINGOLA_NON_PRESIDIATA);

                                        if (stopCausalsExist) {
                                            commands.add(MenuLavoroDialogFragment.MenuCommand.STOP_MACCHINA_SINGOLA_NON_PRESIDIATA);
                                        }

                                    }
                                } else if (!stage.history.isEmpty()) {

                                    commands.add(MenuLavoroDialogFragment.MenuCommand.PAUSA_SENZA_MACCHINA);

                                    if (stopCausalsExist) {
                                        commands.add(MenuLavoroDialogFragment.MenuCommand.STOP_SENZA_MACCHINA);
                                    }
                                }

                                break;
                            }

                            case 0:
                            case 2:
                            case 3:
                            case 4:

                                // These types offer only starting. They get no join, mode-switch,
                                // pause or stop commands.
                                if (!owner.flags.contains(MenuOption.HIDE_START_ACTIVITY)) {

                                    if (!stage.multiUser) {

                                        commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIA_SENZA_MACCHINA);

                                    } else {

                                        // One machine state offers a direct start on it. Any other
                                        // count offers a machine selector, or its none-available
                                        // variant when not operating.
                                        if (stage.machineStates.size() == 1) {

                                            final MachineState ms = stage.machineStates.get(0);
                                            machineId = ms.machineId;
                                            machineName = ((StageState) activity.machineDetailsByMachine.get(machineId)).machineCode;

                                            if (stage.isOperating) {
                                                if (ms.status == MachineStatus2.FREE || ms.status == MachineStatus2.FREE_SUPERVISION_NOT_NEEDED) {
                                                    commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIA_PRESIDIATO_SU_MACCHINA_LIBERA);
                                                } else {
                                                    commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIA_PRESIDIATO_SU_MACCHINA_OCCUPATA);
                                                }
                                            } else {
                                                commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIA_PRESIDIATO_MACCHINA_NON_DISPONIBILE);
                                            }

                                        } else {
                                            if (stage.isOperating) {
                                                commands.add(MenuLavoroDialogFragment.MenuCommand.SELEZIONA_MACCHINA_PRESIDIATA);
                                            } else {
                                                commands.add(MenuLavoroDialogFragment.MenuCommand.SELEZIONA_MACCHINA_PRESIDIATA_NESSUNA_DISPONIBILE);
                                            }
                                        }

                                        // The rules for the unsupervised machine match the
                                        // no-supervision branch of type 1, minus the connect and
                                        // running-count checks.
                                        if (stage.operators.size() > 0) {

                                            if (stage.operators.size() == 1) {

                                                final MachineState ms = (MachineState) stage.operators.get(0);
                                                otherMachineId = ms.machineId;
                                                otherMachineName = ((StageState) activity.machineDetailsByMachine.get(otherMachineId)).machineCode;

                                                // With one operator, not searching means not
                                                // available, whatever the machine status.
                                                if (stage.isSearching) {
                                                    if (ms.status == MachineStatus2.FREE_SUPERVISION_NOT_NEEDED) {
                                                        commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIA_NON_PRESIDIATO_SU_MACCHINA_LIBERA);
                                                    } else {
                                                        commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIA_NON_PRESIDIATO_SU_MACCHINA_OCCUPATA);
                                                    }
                                                } else {
                                                    commands.add(MenuLavoroDialogFragment.MenuCommand.AVVIA_NON_PRESIDIATO_MACCHINA_NON_DISPONIBILE);
                                                }

                                            } else if (stage.isSearching) {
                                                commands.add(MenuLavoroDialogFragment.MenuCommand.SELEZIONA_MACCHINA_NON_PRESIDIATA);
                                            } else if (stage.isOperating) {
                                                commands.add(MenuLavoroDialogFragment.MenuCommand.SELEZIONA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE);
                                            }
                                        }
                                    }
                                }

                                break;
                        }
                    }
                }
            }

            if (isCancelled()) {
                return null;
            }

            // Team management requires supervision and the session setting. A multi-user stage
            // whose history size is not 1 (0 or 2+) gets the multiple variant; every other stage
            // gets the single one.
            if (!hideStageActions && stage.hasSupervision && activity.session.settings.enableActivityTeamManagement) {

                final MenuLavoroDialogFragment.MenuCommand teamManagement;

                if (stage.multiUser && stage.history.size() != 1) {
                    teamManagement = MenuLavoroDialogFragment.MenuCommand.TEAM_MANAGEMENT_ATTIVITA_MULTIPLE;
                } else {
                    teamManagement = MenuLavoroDialogFragment.MenuCommand.TEAM_MANAGEMENT_ATTIVITA_SINGOLA;
                }

                commands.add(teamManagement);
            }

            // Reads as notStartable (the stage declares quantities) || (isFinished && rejectedCausalsExist). Discharge
            // itself needs at least one photo entry.
            if (!hideStageActions && stageCanBeUpdated && (stage.notStartable || stage.isFinished && rejectedCausalsExist)) {

                // Discharge needs at least one photo entry. A multi-user stage with more than one
                // photo entry gets the multiple variant.
                if (!stage.photos.isEmpty()) {

                    final MenuLavoroDialogFragment.MenuCommand command;

                    if (stage.multiUser && stage.photos.size() != 1) {
                        command = MenuLavoroDialogFragment.MenuCommand.SCARICA_PEZZI_ATTIVITA_MULTIPLE;
                    } else {
                        command = MenuLavoroDialogFragment.MenuCommand.SCARICA_PEZZI_ATTIVITA_SINGOLA;
                    }

                    commands.add(command);
                }

                // Revision is skipped when CompanyEnum.FACON.isThisCompany() returns true. The
                // variant follows the photo entries: none gives NESSUNA_ATTIVITA, several on a
                // multi-user stage give MULTIPLE, and any other case gives SINGOLA.
                if (rejectedCausalsExist && !CompanyEnum.FACON.isThisCompany()) {

                    MenuLavoroDialogFragment.MenuCommand command;

                    if (stage.photos.isEmpty()) {
                        command = MenuLavoroDialogFragment.MenuCommand.REVISIONA_PEZZI_NESSUNA_ATTIVITA;
                    } else if (stage.multiUser && stage.photos.size() != 1) {
                        command = MenuLavoroDialogFragment.MenuCommand.REVISIONA_PEZZI_ATTIVITA_MULTIPLE;
                    } else {
                        command = MenuLavoroDialogFragment.MenuCommand.REVISIONA_PEZZI_ATTIVITA_SINGOLA;
                    }

                    commands.add(command);
                }
            }

            if (isCancelled()) {
                return null;
            }

            // Added here for non-grouped stages too, so quality control follows the discharge and
            // revision commands.
            if (stageCanBeUpdated && owner.sequenceFlag) {
                commands.add(MenuLavoroDialogFragment.MenuCommand.CONTROLLO_QUALITA);
            }

            // Note editing exists only for type 1 and uses the same history-plus-notes count.
            // Example: 0 adds nothing, 1 adds the single variant, 3 adds the multiple variant.
            if (!hideStageActions && stage.stageType == 1) {

                final int totalNotes = stage.history.size() + stage.notes.size();

                if (totalNotes == 1) {
                    commands.add(MenuLavoroDialogFragment.MenuCommand.MODIFICA_NOTA_ATTIVITA_SINGOLA);
                } else if (totalNotes > 1) {
                    commands.add(MenuLavoroDialogFragment.MenuCommand.MODIFICA_NOTA_ATTIVITA_MULTIPLE);
                }
            }

            if (isCancelled()) {
                return null;
            }

            // Picking commands are never offered for grouped stages.
            if (!owner.articleStage.isGroup()) {

                // kitfilled is reused. It first decides the consumption command, then it is
                // overwritten for the return command.
                boolean kitfilled = false;

                // Consumption is considered only for stages that are not type 4 and not completed.
                // The return check below runs in every case.
                if (stage.stageType != 4 && !stage.completed) {

                    // Checked in priority order: BOM update alone is enough. Otherwise BOM/picking
                    // list looks for required quantities or child articles. Otherwise lot
                    // management looks for lot- or serial-tracked stockable components.
                    if (activity.session.settings.enableBomUpdate) {
                        kitfilled = true;
                    } else if (activity.session.settings.enableBomOrPickingList) {

                        // Required quantities per article stage are keyed by stage.sequence;
                        // otherwise BOM children of the article are checked.
                        if (activity.session.settings.manageArticleStageRequiredQuantities) {

                            String filter = ViewInflater.concat("ArticleStageId = ", stage.sequence, " AND Quantity > 0");

                            kitfilled = DbUtils.queryBooleanFlag(resolver, IridayProvider.UriTarget.ARTICLE_STAGE_REQUIRED_QUANTITY_EXISTS.getUri(), filter);

                        } else {

                            kitfilled = DbUtils.queryBooleanFlag(resolver, IridayProvider.UriTarget.CHILD_ARTICLE_EXISTS.getUri(), "ParentArticleId = " + stage.stageInfo.articleId);
                        }
                    } else if (activity.session.settings.enableLotManagement) {

                        if (activity.session.settings.manageArticleStageRequiredQuantities) {

                            // Existence query, capped by LIMIT 1, for a required component with
                            // positive quantity whose model is stockable and tracked by lot or
                            // serial number. When automatic lot movement is enabled, only models
                            // whose IsLotMovementAutomatic = 0 count.
                            String filter =
                                    "SELECT 1 " +
                                            " FROM tArticleStageRequiredQuantities _rq " +
                                            " JOIN tArticles _ar on _rq.ArticleId = _ar._id" +
                                            " JOIN tArticles _mo on _ar.ModelArticleId = _mo._id" +
                                            " WHERE _rq.ArticleStageId = " + stage.sequence +
                                            " AND _rq.Quantity > 0" +
                                            " AND _mo.IsStockable = 1 " +
                                            (activity.session.settings.lotMovementAutomaticEnabled
                                                    ? ViewInflater.concat(new StringBuilder(" AND ((_mo.Traceability = ")
                                                            .append(Traceability.LOT.id).append(" OR _mo.Traceability = "),
                                                            Traceability.SERIAL_NUMBER.id,
                                                            ") AND _mo.IsLotMovementAutomatic = 0)")
                                                    : ViewInflater.concat(new StringBuilder(" AND (_mo.Traceability = ")
                                                            .append(Traceability.LOT.id).append(" OR _mo.Traceability = "),
                                                            Traceability.SERIAL_NUMBER.id, ")")) +
                                            " LIMIT 1";

                            kitfilled = DbUtils.rawQueryExists(resolver, filter);

                        } else {

                            // Same component test applied to the article's BOM children, without a
                            // quantity condition.
                            String filter =
                                    "SELECT 1 " +
                                            " FROM tBom _bo " +
                                            " JOIN tArticles _ar on _bo.ChildArticleId = _ar._id" +
                                            " JOIN tArticles _mo on _ar.ModelArticleId = _mo._id" +
                                            " WHERE _bo.ParentArticleId = " + stage.stageInfo.articleId +
                                            " AND _mo.IsStockable = 1 " +
                                            (activity.session.settings.lotMovementAutomaticEnabled
                                                    ? ViewInflater.concat(new StringBuilder(" AND ((_mo.Traceability = ")
                                                            .append(Traceability.LOT.id).append(" OR _mo.Traceability = "),
                                                            Traceability.SERIAL_NUMBER.id,
                                                            ") AND _mo.IsLotMovementAutomatic = 0)")
                                                    : ViewInflater.concat(new StringBuilder(" AND (_mo.Traceability = ")
                                                            .append(Traceability.LOT.id).append(" OR _mo.Traceability = "),
                                                            Traceability.SERIAL_NUMBER.id, ")")) +
                                            " LIMIT 1";

                            kitfilled = DbUtils.rawQueryExists(resolver, filter);
                        }
                    }

                    // componenti con utilizzo manuale
                    if (!kitfilled) {

                        // This fallback also runs when none of the settings above is on. A
                        // component with manual usage then enables consumption by itself.
                        if (activity.session.settings.manageArticleStageRequiredQuantities) {

                            // Required components count only when their BOM row for this article
                            // marks the child usage as manual.
                            kitfilled = DbUtils.rawQueryExists(resolver,
                                    " SELECT 1 FROM tArticleStageRequiredQuantities _rq" +
                                            " JOIN tArticleStages _as ON _rq.ArticleStageId = _as._id" +
                                            " JOIN tBom _bo ON _as.ArticleId = _bo.ParentArticleId AND _rq.ArticleId = _bo.ChildArticleId" +
                                            " WHERE _rq.ArticleStageId = " + stage.sequence +
                                            " AND _rq.Quantity > 0 AND _bo.IsChildUsageManual = 1 LIMIT 1");

                        } else {

                            String filter = ViewInflater.concat("ParentArticleId = ", stage.stageInfo.articleId, " AND IsChildUsageManual = 1");

                            kitfilled = DbUtils.queryBooleanFlag(resolver, IridayProvider.UriTarget.CHILD_ARTICLE_EXISTS.getUri(), filter);
                        }
                    }
                }

                if (kitfilled) {
                    commands.add(MenuLavoroDialogFragment.MenuCommand.PICKING_LIST_COMSUMO);
                }

                // Return is offered when positive picked quantities exist for this stage, or for
                // the parent article when quantities are not managed per stage.
                if (activity.session.settings.manageArticleStageRequiredQuantities) {

                    String filter = ViewInflater.concat("ConsumingArticleStageId = ", stage.sequence, " AND Quantity > 0 ");

                    kitfilled = DbUtils.queryBooleanFlag(resolver, IridayProvider.UriTarget.PICKED_BY_ARTICLE_STAGE_LOT_STORE_TOTAL_QUANTITIES_EXISTS.getUri(), filter);

                } else {

                    String filter = ViewInflater.concat("ParentArticleId = ", stage.stageInfo.articleId, " AND Quantity > 0 ");

                    kitfilled = DbUtils.queryBooleanFlag(resolver, IridayProvider.UriTarget.PICKED_BY_PARENT_LOT_STORE_TOTAL_QUANTITIES_EXISTS.getUri(), filter);
                }

                if (kitfilled) {
                    commands.add(MenuLavoroDialogFragment.MenuCommand.PICKING_LIST_RESTITUZIONE);
                }
            }

            // Needs a stage that can be updated and child causals found by the lookup at the
            // start.
            if (stageCanBeUpdated && childRejectedCausalsExist) {
                commands.add(MenuLavoroDialogFragment.MenuCommand.SCARTA_COMPONENTI);
            }

            if (isCancelled()) {
                return null;
            }

            // The cursor is closed in finally, so it is released even if reading a column throws.
            Cursor cursor = null;
            try {

                // One timestamp is used for both bounds. A machine counts as unavailable when an
                // interval started at or before now and has no end or ends after now.
                final long date = TimeSync.getTime();
                final String machineCondition;
                final String expertiseFilter;

                // When the activity has a selected machine, only that machine is considered;
                // otherwise every machine qualifies.
                if ((activity.selectedMachine == null ? null : activity.selectedMachine.id) == null) {
                    machineCondition = "";
                } else {
                    machineCondition = " AND _ma._id = " + (activity.selectedMachine == null ? null : activity.selectedMachine.id);
                }

                // A non-null orderNumber is used as the single expertise area. Otherwise the
                // session's areas apply, and a null or empty set adds no filter. Machines without
                // an area always pass.
                if (stage.orderNumber != null) {
                    expertiseFilter = " AND (_ma.ExpertiseAreaId IS NULL OR _ma.ExpertiseAreaId = " + stage.orderNumber + ")";
                } else {
                    HashSet<Integer> expertiseAreaSet = activity.session.settings.expertiseAreas.get();
                    if (expertiseAreaSet == null || expertiseAreaSet.isEmpty()) {
                        expertiseFilter = "";
                    } else {
                        // The area set is inserted as the IN list produced by
                        // DbUtils.formatIntList.
                        expertiseFilter = " AND (_ma.ExpertiseAreaId IS NULL OR _ma.ExpertiseAreaId IN " + DbUtils.formatIntList(expertiseAreaSet) + ")";
                    }
                }

                // Selects enabled machines that can receive programs, whose type belongs to the
                // scope stage.quantity, and that are not unavailable now. LIMIT 2 is enough to
                // tell zero, one and several apart.
                String filter =
                        "SELECT _ma._id AS _machineId, _ma.Code AS _machineCode" +
                                " FROM tMachines _ma" +
                                " JOIN tMachineTypesForMachineScopes _mtms" +
                                " ON _ma.MachineTypeId = _mtms.MachineTypeId" +
                                " WHERE " +
                                " _ma.IsDisabled = 0 " +
                                " AND _ma.IsSendProgramsEnabled = 1 " +
                                " AND _mtms.MachineScopeId = " + stage.quantity +
                                " AND NOT EXISTS (" +
                                " SELECT *" +
                                " FROM tMachineUnavailabilities _un " +
                                " WHERE _un.MachineId = _ma._id" +
                                " AND _un.StartTimestamp <= " + date +
                                " AND (_un.EndTimestamp IS NULL OR _un.EndTimestamp > " + date + ")" +
                                ")" +
                                machineCondition +
                                expertiseFilter +
                                " LIMIT 2";

                // The SQL travels as the selection argument of the RAW_QUERY URI.
                cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, filter, null, null);

                // A null cursor adds no send-programs command and leaves singleMachine null.
                if (cursor != null) {
                    int exit = cursor.getCount();
                    if (exit > 1) {
                        commands.add(MenuLavoroDialogFragment.MenuCommand.INVIA_PROGRAMMI_MACCHINE_MULTIPLE);
                    } else if (exit == 1) {
                        commands.add(MenuLavoroDialogFragment.MenuCommand.INVIA_PROGRAMMI_MACCHINA_SINGOLA);

                        // Moves from position -1 to the only row before reading columns.
                        cursor.moveToNext();
                        // Used as a holder: position stores the machine id, and source stores the
                        // code after UiUtils.fromHtml, or null.
                        singleMachine = new PackedStringReader(0);
                        singleMachine.position = cursor.getInt(cursor.getColumnIndex("_machineId"));
                        String code = cursor.getString(cursor.getColumnIndex("_machineCode"));
                        singleMachine.source = code == null ? null : UiUtils.fromHtml(code).toString();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (isCancelled()) {
                return null;
            }

            // Print, ticket and signature are added last, before completion, in the same order as
            // in the grouped branch.
            addPrintCommands();

            if (isCancelled()) {
                return null;
            }

            if (activity.session.settings.enableTicketFromArticleStage) {
                commands.add(MenuLavoroDialogFragment.MenuCommand.TICKET);
            }

            if (isCancelled()) {
                return null;
            }

            if (activity.session.settings.enableArticleStageGenericSignature) {
                commands.add(MenuLavoroDialogFragment.MenuCommand.SIGNATURE);
            }

            if (isCancelled()) {
                return null;
            }

            // With deferred insert on, completion is offered only when the deferred view
            // parameters enable stage completion.
            if (!hideStageActions || activity.session.settings.viewParamsDeferred.enableArticleStageCompletion) {
                // Completion is skipped entirely when CompanyEnum.TEKNO.isThisCompany() returns
                // true.
                if (!CompanyEnum.TEKNO.isThisCompany()) {
                    // A stage can be completed only when it is not blocked, not completed and not
                    // type 4.
                    boolean canBeCompleted = !stage.isBlocked && !stage.completed && stage.stageType != 4;
                    if (canBeCompleted) {
                        commands.add(MenuLavoroDialogFragment.MenuCommand.COMPLETA);
                    }
                }
            }
        }

        // Applies to both branches, so a finished build never hands the dialog an empty list. A
        // cancelled build returns before reaching this line.
        if (commands.isEmpty()) {
            commands.add(MenuLavoroDialogFragment.MenuCommand.NESSUN_COMANDO);
        }

        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        // Runs on the UI thread. The owner's list is replaced rather than merged, so commands from
        // an earlier build disappear.
        owner.commandList.clear();
        owner.commandList.addAll(commands);

        // The ids are copied even when unset (0). The names are copied only when non-null, so the
        // owner keeps names from an earlier build.
        owner.machineId = machineId;
        if (machineName != null) {
            // Names are HTML-escaped before they reach the owner. For example, "A&B" becomes
            // "A&amp;B".
            owner.machineName = TextUtils.htmlEncode(machineName);
        }

        owner.otherMachineId = otherMachineId;
        if (otherMachineName != null) {
            owner.otherMachineName = TextUtils.htmlEncode(otherMachineName);
        }

        if (pauseMachineName != null) {
            owner.stageGuidelines = TextUtils.htmlEncode(pauseMachineName);
        }

        if (unpresidiatedMachineName != null) {
            owner.articleGuidelines = TextUtils.htmlEncode(unpresidiatedMachineName);
        }

        // Always overwritten. It is null unless exactly one machine could receive programs.
        owner.pendingAction = singleMachine;
        // Refreshes the dialog's adapter so the new list is shown.
        owner.dialogHelper.notifyDataSetChanged();
    }
}
