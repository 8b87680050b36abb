/*
 * Builds, on a background thread, the menu commands offered for one article stage, then hands that
 * list and the machine data it gathered to the owning dialog on the UI thread. doInBackground
 * first looks up rejected causals and the required quiz, then walks the stage's phase, lock, join
 * and machine state together with the session settings, running content-resolver queries and
 * appending commands to its own list in a fixed order. Along the way it records machine ids and
 * codes in fields, and it writes cachedId and ready straight onto the owner. onPostExecute then
 * replaces the owner's command list, copies the recorded ids and HTML-escaped codes across, and
 * refreshes the adapter.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

import it.mimedex.iriday.IridayProvider.UriTarget;
import unnamed.ArticleViewType;
import unnamed.ChildUsageMode;
import unnamed.CompanyEnum;
import unnamed.HttpResponse;
import unnamed.EntityType;
import unnamed.MachineStatus;
import unnamed.StageFlag;
import unnamed.StartStatus;
import unnamed.TimeSync;
import unnamed.UiUtils;
import unnamed.UserSession;

/**
 * The fields from commands down are written in doInBackground and read in onPostExecute, and
 * AsyncTask makes the background writes visible to the UI thread for that hand-off. An AsyncTask
 * can be executed only once, so each menu build needs a fresh instance.
 */
public final class StageCommandsTask extends AsyncTask<Void, Void, Void> {
    /**
     * Receives the result: doInBackground sets cachedId and ready on it directly from the worker
     * thread, and onPostExecute sets the command list and machine fields.
     */
    public final MenuLavoroDialog owner;
    public final ArticleStage stage;
    /**
     * Supplies the user session settings, the machine selector, the blockingInfos lookup by
     * machine id and the selected machine used throughout the build.
     */
    public final LavoriActivity.LavoriState host;
    public final ContentResolver resolver;
    /**
     * Filled only by doInBackground and addPrintCommands; insertion order is kept when
     * onPostExecute copies it into owner.commands.
     */
    public final ArrayList<MenuLavoroDialog.MenuCommand> commands = new ArrayList<>();
    /**
     * Written only when rejected causals are enabled in the session and false otherwise, which
     * suppresses the review commands and leaves unloadEnabled as the only way into the unload
     * block.
     */
    public boolean rejectedCausalsExist = false;
    /**
     * True only when the stage's article has at least one child and a matching child causal
     * exists; it is the only input besides isQualityAvailable for SCARTA_COMPONENTI.
     */
    public boolean rejectedChildCausalsExist = false;
    /**
     * Id of the single supervised machine taken from machineStates; it stays 0 when no
     * single-machine branch ran and is still copied into owner.lastMachineId.
     */
    public int machineId;
    /**
     * Id of the single unsupervised machine taken from subStages; copied into owner.machineIndex,
     * 0 when never set.
     */
    public int secondMachineId;
    /**
     * Code looked up in blockingInfos for machineId; it reaches owner.description, HTML-escaped,
     * only when non-null.
     */
    public String machineCode;
    /**
     * Code for secondMachineId; it reaches owner.primaryText only when non-null.
     */
    public String secondMachineCode;
    /**
     * Code of the machine behind the single-machine pause and stop commands, taken from the only
     * note or the only alert; it goes to owner.secondaryText.
     */
    public String pauseMachineCode;
    /**
     * Code of the only history machine for the single-machine mode switch; it goes to
     * owner.tertiaryText.
     */
    public String passMachineCode;
    /**
     * Set only when the send-program query finds exactly one machine; otherwise it stays null and
     * that null is still copied into owner.menuHelper.
     */
    public HttpResponse machineInfo;

    /**
     * Only stores references and takes the resolver from the application context; no query runs
     * until the task is executed.
     */
    public StageCommandsTask(final MenuLavoroDialog owner, final ArticleStage stage,
            final LavoriActivity.LavoriState host) {
        this.owner = owner;
        this.stage = stage;
        this.host = host;
        resolver = MyApplication.appContext.getContentResolver();
    }

    /**
     * Adds at most one label-print command, and only when the item has an article, printing is
     * enabled for the stage's started state, and the stage is past phase 0 or completed. Example:
     * phase 0 and not completed adds nothing even with printing enabled. Called near the end of
     * both the single-stage and the grouped paths.
     */
    public final void addPrintCommands() {
        final var printSettings = host.sessionHolder.userSession.printSettings;
        if (!owner.articleStageItem.isWithoutArticle()
                && printSettings.isPrintEnabled(stage.started)
                && (stage.phase != 0 || stage.completed)) {
            // Ordinal 0 adds STAMPA_ETICHETTE_PER_ARTICOLO and ordinal 1 adds
            // STAMPA_ETICHETTE_PER_FASE; any other ordinal falls through the switch and adds
            // nothing.
            switch (ArticleViewType.get().ordinal()) {
                case 0 -> commands.add(MenuLavoroDialog.MenuCommand.STAMPA_ETICHETTE_PER_ARTICOLO);
                case 1 -> commands.add(MenuLavoroDialog.MenuCommand.STAMPA_ETICHETTE_PER_FASE);
            }
        }
    }

    /**
     * Runs the whole decision tree off the UI thread and always returns null; the result lives in
     * commands and the machine fields. The repeated isCancelled checks let a cancelled task stop
     * between queries, and when a task is cancelled AsyncTask calls onCancelled instead of
     * onPostExecute, so a partial list never reaches the owner.
     */
    @Override
    public final Void doInBackground(final Void... params) {
        if (isCancelled())
            return null;

        // The causal lookups run before commands is cleared and before any branch, because both
        // flags are read much later by the unload, review and SCARTA_COMPONENTI checks.
        if (host.sessionHolder.userSession.rejectedCausalsEnabled) {
            // Matches causals bound to this stage number or to no stage (StageId IS NULL), limited
            // to visible causals meant for article stages; the stage number is concatenated
            // straight into the SQL text.
            final String where =
                    "(tRejectedCausalsForStages.StageId = " + stage.stageNumber + " OR tRejectedCausalsForStages.StageId IS NULL ) " +
                            "AND tRejectedCausals.IsHidden = 0 " +
                            "AND tRejectedCausals.IsForArticleStage = 1";
            rejectedCausalsExist = DbUtils.queryBooleanFlag(resolver, UriTarget.REJECTED_CAUSALS_FOR_STAGE_EXIST.getUri(), where);
            // An item without article has no children to discard, so the child flag is forced to
            // false without querying.
            if (owner.articleStageItem.isWithoutArticle())
                rejectedChildCausalsExist = false;
            else {
                // Both conditions must hold: the article has at least one child row, and a visible
                // article-level causal exists that is bound to no article type or matched by this
                // parent article id. The && short-circuits, so the causal query is skipped when
                // there are no children.
                rejectedChildCausalsExist = DbUtils.queryBooleanFlag(resolver, UriTarget.CHILD_ARTICLE_EXISTS.getUri(), "ParentArticleId = " + stage.stageDetail.id) &&
                        DbUtils.queryBooleanFlag(resolver, UriTarget.REJECTED_CAUSALS_FOR_CHILDREN_EXIST.getUri(),
                                "(tRejectedCausalsForArticleTypes.ArticleTypeId IS NULL  OR ParentArticleId = " + stage.stageDetail.id + ")" +
                                        " AND tRejectedCausals.IsHidden = 0" +
                                        " AND tRejectedCausals.IsForArticle = 1");
            }
        }
        if (isCancelled())
            return null;

        // The quiz id is stored on the owner; when it is non-null, QUESTIONARIO becomes the only
        // command for a non-grouped item and every other section of that path is skipped.
        owner.cachedId = LavoriUtils.getRequiredQuizId(resolver, owner.userId, stage.machineId);
        if (isCancelled())
            return null;
        if (isCancelled())
            return null;

        commands.clear();
        final var userSession = host.sessionHolder.userSession;
        final var allowActions = userSession.allowActions;
        // && binds tighter than ||, so this reads phase != 0 && ((phase != 4 && !completed) ||
        // extraStartAllowed). Example: phase 4, completed, extraStartAllowed true gives true;
        // phase 2, completed, extraStartAllowed false gives false; phase 0 is always false.
        final var isQualityAvailable = stage.phase != 0 && (stage.phase != 4 && !stage.completed
                || userSession.extraStartAllowed);

        // owner.ready is refreshed only under this condition; otherwise it keeps the value it
        // already held, and that value is still read by the CONTROLLO_QUALITA checks below.
        if (isQualityAvailable || userSession.childUsageMode != ChildUsageMode.DISABLED)
            owner.ready = LavoriUtils.hasQualityControls(resolver, owner.userId, owner.articleStageItem.id);
        if (isCancelled())
            return null;

        // Grouped article stages take the else branch and get only the quality, print, ticket and
        // signature commands; quiz, start, join, pause, unload, picking, program and completion
        // logic applies only to single stages.
        if (owner.topic != EntityType.GROUPED_ARTICLE_STAGES) {
            if (isCancelled())
                return null;
            // For a non-grouped item the quiz is tested first: a non-null id adds only
            // QUESTIONARIO, and the else branch, which holds all the remaining sections, is not
            // run.
            if (owner.cachedId != null) {
                commands.add(MenuLavoroDialog.MenuCommand.QUESTIONARIO);
            } else {
                // With allowActions true the whole start, join and pause tree is skipped; the
                // sections below test !allowActions again on their own, and completion can still
                // be reached through its setting.
                if (!allowActions) {
                    // Completed and not-reopenable states take precedence over phase: each adds
                    // exactly one command and sets no machine fields.
                    if (stage.completed)
                        commands.add(MenuLavoroDialog.MenuCommand.ANNULLA_RICHIESTA_COMPLETAMENTO);
                    else if (stage.notReopenable)
                        commands.add(MenuLavoroDialog.MenuCommand.NOT_REOPENABLE);
                    else
                        switch (stage.phase) {
                            // Phase 1 is the only case that can add pause, stop and mode-switch
                            // commands. The start and join part runs only without
                            // HIDE_START_ACTIVITY, while the pause and stop part after it runs
                            // regardless.
                            case 1 -> {
                                // Queried once so that every pause branch below can pair its stop
                                // command with it; the query runs even when no stop command ends
                                // up offered.
                                final var stopAvailable = DbUtils.queryBooleanFlag(resolver, UriTarget.STOP_CAUSALS_EXIST.getUri(), "IsHidden = 0");
                                final var notesCount = stage.notes.size();
                                final var alertsCount = stage.alerts.size();
                                if (!owner.flags.contains(StageFlag.HIDE_START_ACTIVITY)) {
                                    // A locked stage that is not joinable adds nothing in this
                                    // block; only the history-based mode switch further down can
                                    // still apply.
                                    if (stage.locked) {
                                        if (stage.joinable) {
                                            // With a single-machine path, machineStates must hold
                                            // at least one entry and blockingInfos must contain
                                            // its id, because the first entry is read directly;
                                            // otherwise the user is offered the choice of another
                                            // supervised machine.
                                            if (stage.inUseByOther) {
                                                if (host.machineSelector.isSingleMachinePath()) {
                                                    final var machineState = stage.machineStates.get(0);
                                                    machineId = machineState.id;
                                                    machineCode = host.blockingInfos.get(machineId).code;
                                                    // FREE and FREE_SUPERVISION_NOT_NEEDED both count as
                                                    // free; any other status, including
                                                    // IN_USE_BY_LOGGED_USER, gives the occupied variant.
                                                    if (machineState.status == MachineStatus.FREE || machineState.status == MachineStatus.FREE_SUPERVISION_NOT_NEEDED) {
                                                        commands.add(MenuLavoroDialog.MenuCommand.AVVIA_PRESIDIATO_SU_MACCHINA_LIBERA);
                                                    } else {
                                                        commands.add(MenuLavoroDialog.MenuCommand.AVVIA_PRESIDIATO_SU_MACCHINA_OCCUPATA);
                                                    }
                                                } else {
                                                    commands.add(MenuLavoroDialog.MenuCommand.SELEZIONA_ALTRA_MACCHINA_PRESIDIATA);
                                                }
                                                // Unsupervised options are added on top of the
                                                // supervised one whenever subStages is non-empty; on
                                                // a single-machine path only subStages.get(0) is
                                                // considered, even when the list has more entries.
                                                if (stage.subStages.size() > 0) {
                                                    if (host.machineSelector.isSingleMachinePath()) {
                                                        final var machineState = stage.subStages.get(0);
                                                        secondMachineId = machineState.id;
                                                        secondMachineCode = host.blockingInfos.get(secondMachineId).code;
                                                        // confirmed gates every direct unsupervised start:
                                                        // when false the NON_DISPONIBILE variant is added
                                                        // whatever the status. Only
                                                        // FREE_SUPERVISION_NOT_NEEDED counts as free here,
                                                        // unlike the supervised check, which also accepts
                                                        // FREE.
                                                        if (stage.confirmed) {
                                                            if (machineState.status == MachineStatus.FREE_SUPERVISION_NOT_NEEDED) {
                                                                commands.add(MenuLavoroDialog.MenuCommand.AVVIA_NON_PRESIDIATO_SU_MACCHINA_LIBERA);
                                                            } else {
                                                                commands.add(MenuLavoroDialog.MenuCommand.AVVIA_NON_PRESIDIATO_SU_MACCHINA_OCCUPATA);
                                                            }
                                                        } else {
                                                            commands.add(MenuLavoroDialog.MenuCommand.AVVIA_NON_PRESIDIATO_MACCHINA_NON_DISPONIBILE);
                                                        }
                                                    } else {
                                                        if (stage.confirmed) {
                                                            commands.add(MenuLavoroDialog.MenuCommand.SELEZIONA_ALTRA_MACCHINA_NON_PRESIDIATA);
                                                        } else {
                                                            commands.add(MenuLavoroDialog.MenuCommand.SELEZIONA_ALTRA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE);
                                                        }
                                                    }
                                                }
                                            } else if (stage.machineStates.size() == 1) {
                                                final var machineState = stage.machineStates.get(0);
                                                machineId = machineState.id;
                                                machineCode = host.blockingInfos.get(machineId).code;
                                                if (!host.machineSelector.isSingleMachinePath() || machineState.status != MachineStatus.IN_USE_BY_LOGGED_USER) {
                                                    commands.add(MenuLavoroDialog.MenuCommand.AVVIA_PRESIDIATO_MACCHINA_NON_DISPONIBILE);
                                                }
                                            } else {
                                                // Zero or several supervised machines in the
                                                // not-in-use case lead only to the "none available"
                                                // selection command.
                                                commands.add(MenuLavoroDialog.MenuCommand.SELEZIONA_ALTRA_MACCHINA_PRESIDIATA_NESSUNA_DISPONIBILE);
                                            }
                                        }
                                    } else {
                                        // Unlocked stages: the max-users state is checked before
                                        // joinability, and a non-joinable stage can only be joined
                                        // without a machine.
                                        if (stage.stageState == StartStatus.NOT_STARTABLE_MAX_USERS_NR) {
                                            commands.add(MenuLavoroDialog.MenuCommand.NON_AVVIABILE_MAX_USER_NR);
                                        } else if (!stage.joinable) {
                                            commands.add(MenuLavoroDialog.MenuCommand.JOIN_SENZA_MACCHINA);
                                        } else {
                                            // Raised when
                                            // SELEZIONA_ALTRA_MACCHINA_PRESIDIATA_NESSUNA_DISPONIBILE
                                            // has been added in this block; later it keeps
                                            // SELEZIONA_ALTRA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE
                                            // from being added as well.
                                            boolean notSupervisionMachine = false;
                                            // These two states allow only an unsupervised start,
                                            // so no supervised machine fields are set and only
                                            // AVVIABILE_SOLO_NON_PRESIDIATA is added before the
                                            // unsupervised part.
                                            if (stage.stageState == StartStatus.JOINABLE_ONLY_NOT_SUPERVISED || stage.stageState == StartStatus.NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE) {
                                                commands.add(MenuLavoroDialog.MenuCommand.AVVIABILE_SOLO_NON_PRESIDIATA);
                                            } else if (stage.machineStates.size() == 1) {
                                                final var machineState = stage.machineStates.get(0);
                                                machineId = machineState.id;
                                                machineCode = host.blockingInfos.get(machineId).code;
                                                // The single machine's status picks the join
                                                // variant: a free machine, the same machine held by
                                                // another user without grouping, or a machine
                                                // running unsupervised; any other status falls back
                                                // to the occupied start.
                                                if (stage.inUseByOther) {
                                                    if (machineState.status == MachineStatus.FREE || machineState.status == MachineStatus.FREE_SUPERVISION_NOT_NEEDED) {
                                                        commands.add(MenuLavoroDialog.MenuCommand.JOIN_SU_ALTRA_MACCHINA);
                                                    } else if (machineState.status == MachineStatus.IN_USE_BY_ANOTHER_USER_NOT_GROUPED) {
                                                        commands.add(MenuLavoroDialog.MenuCommand.JOIN_SU_STESSA_MACCHINA);
                                                    } else if (machineState.status == MachineStatus.IN_USE_NOT_SUPERVISED_NOT_GROUPED || machineState.status == MachineStatus.IN_USE_NOT_SUPERVISED_GROUPED) {
                                                        // In multi-machine mode the user is pointed to the
                                                        // supervised "none available" selection and the flag
                                                        // is raised; independently, the not-grouped status
                                                        // also offers switching this machine to supervised
                                                        // mode. Example: IN_USE_NOT_SUPERVISED_GROUPED on a
                                                        // single-machine path adds nothing.
                                                        if (!host.machineSelector.isSingleMachinePath()) {
                                                            commands.add(MenuLavoroDialog.MenuCommand.SELEZIONA_ALTRA_MACCHINA_PRESIDIATA_NESSUNA_DISPONIBILE);
                                                            notSupervisionMachine = true;
                                                        }
                                                        if (machineState.status == MachineStatus.IN_USE_NOT_SUPERVISED_NOT_GROUPED) {
                                                            commands.add(MenuLavoroDialog.MenuCommand.PASSA_A_MODALITA_PRESIDIATA_MACCHINA_SINGOLA);
                                                        }
                                                    } else {
                                                        commands.add(MenuLavoroDialog.MenuCommand.AVVIA_PRESIDIATO_SU_MACCHINA_OCCUPATA);
                                                    }
                                                } else {
                                                    // A single machine not in use by others gives only
                                                    // the unavailable supervised start; its id and code
                                                    // are still recorded.
                                                    commands.add(MenuLavoroDialog.MenuCommand.AVVIA_PRESIDIATO_MACCHINA_NON_DISPONIBILE);
                                                }
                                            } else {
                                                // Several supervised machines, or none, lead to a
                                                // selection command whose variant depends only on
                                                // inUseByOther.
                                                if (stage.inUseByOther) {
                                                    commands.add(MenuLavoroDialog.MenuCommand.SELEZIONA_MACCHINA_PRESIDIATA);
                                                } else {
                                                    commands.add(MenuLavoroDialog.MenuCommand.SELEZIONA_MACCHINA_PRESIDIATA_NESSUNA_DISPONIBILE);
                                                }
                                            }

                                            // The unsupervised part runs whichever supervised
                                            // command was added above, including after
                                            // AVVIABILE_SOLO_NON_PRESIDIATA.
                                            if (stage.subStages.size() > 0) {
                                                if (stage.subStages.size() == 1) {
                                                    final var machineState = stage.subStages.get(0);
                                                    secondMachineId = machineState.id;
                                                    secondMachineCode = host.blockingInfos.get(secondMachineId).code;
                                                    if (stage.confirmed) {
                                                        if (machineState.status == MachineStatus.FREE_SUPERVISION_NOT_NEEDED) {
                                                            commands.add(MenuLavoroDialog.MenuCommand.AVVIA_NON_PRESIDIATO_SU_MACCHINA_LIBERA);
                                                        } else {
                                                            commands.add(MenuLavoroDialog.MenuCommand.AVVIA_NON_PRESIDIATO_SU_MACCHINA_OCCUPATA);
                                                        }
                                                    } else if (machineState.status == MachineStatus.IN_USE_NOT_SUPERVISED_NOT_GROUPED || machineState.status == MachineStatus.IN_USE_NOT_SUPERVISED_GROUPED) {
                                                        if (!host.machineSelector.isSingleMachinePath() && !notSupervisionMachine) {
                                                            commands.add(MenuLavoroDialog.MenuCommand.SELEZIONA_ALTRA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE);
                                                        }
                                                    } else {
                                                        commands.add(MenuLavoroDialog.MenuCommand.AVVIA_NON_PRESIDIATO_MACCHINA_NON_DISPONIBILE);
                                                    }
                                                } else {
                                                    // Several unsupervised machines: a confirmed stage
                                                    // gets the selection; otherwise an entry appears
                                                    // only when the stage is in use by others or in the
                                                    // unsupervised-unavailable state. Example: notes 0,
                                                    // alerts 1, flag false gives
                                                    // SELEZIONA_ALTRA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE;
                                                    // notes 0 and alerts 0 gives
                                                    // SELEZIONA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE.
                                                    if (stage.confirmed) {
                                                        commands.add(MenuLavoroDialog.MenuCommand.SELEZIONA_MACCHINA_NON_PRESIDIATA);
                                                    } else if (stage.inUseByOther || stage.stageState == StartStatus.NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE) {
                                                        final boolean hasNote = notesCount + alertsCount > 0;
                                                        if (hasNote) {
                                                            if (!notSupervisionMachine) {
                                                                commands.add(MenuLavoroDialog.MenuCommand.SELEZIONA_ALTRA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE);
                                                            }
                                                        } else {
                                                            commands.add(MenuLavoroDialog.MenuCommand.SELEZIONA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // The mode switch runs for locked and unlocked stages alike. A
                                    // history machine qualifies when stagesByMachine maps it to
                                    // exactly one stage, so every history index needs an entry in
                                    // stagesByMachine.
                                    if (stage.history.size() > 0) {
                                        if (stage.history.size() == 1) {
                                            // This local shadows the machineId field, so the field
                                            // keeps its earlier value and only passMachineCode is
                                            // recorded.
                                            final var machineId = stage.history.get(0).index;
                                            passMachineCode = host.blockingInfos.get(machineId).code;
                                            final var stageSet = stage.stagesByMachine.get(machineId);
                                            if (stageSet.size() == 1)
                                                commands.add(MenuLavoroDialog.MenuCommand.PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINA_SINGOLA);
                                            else
                                                commands.add(MenuLavoroDialog.MenuCommand.PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINA_SINGOLA_NON_DISPONIBILE);
                                        } else {
                                            // With several history entries the loop stops at the
                                            // first machine that has a single stage; one such
                                            // machine is enough for the available variant.
                                            boolean singleStageMachineExists = false;
                                            for (final var machine : stage.history) {
                                                final var idx = machine.index;
                                                final var stageSet = stage.stagesByMachine.get(idx);
                                                if (stageSet.size() == 1) {
                                                    singleStageMachineExists = true;
                                                    break;
                                                }
                                            }
                                            if (singleStageMachineExists)
                                                commands.add(MenuLavoroDialog.MenuCommand.PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINE_MULTIPLE);
                                            else
                                                commands.add(MenuLavoroDialog.MenuCommand.PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINE_MULTIPLE_NESSUNA_DISPONIBILE);
                                        }
                                    }
                                }
                                // Non-joinable stages get the without-machine pair only when notes
                                // is non-empty. Joinable stages with more than one note and alert
                                // combined get the multiple pair; otherwise exactly one note is
                                // checked before exactly one alert. Example: notes 1, alerts 0
                                // gives PAUSA_MACCHINA_SINGOLA, plus STOP_MACCHINA_SINGOLA when
                                // stop causals exist; notes 1, alerts 1 sums to 2 and gives the
                                // multiple pair.
                                if (!stage.joinable) {
                                    if (!stage.notes.isEmpty()) {
                                        commands.add(MenuLavoroDialog.MenuCommand.PAUSA_SENZA_MACCHINA);
                                        if (stopAvailable) {
                                            commands.add(MenuLavoroDialog.MenuCommand.STOP_SENZA_MACCHINA);
                                        }
                                    }
                                } else if (notesCount + alertsCount > 1) {
                                    commands.add(MenuLavoroDialog.MenuCommand.PAUSA_MACCHINE_MULTIPLE);
                                    if (stopAvailable) {
                                        commands.add(MenuLavoroDialog.MenuCommand.STOP_MACCHINE_MULTIPLE);
                                    }
                                } else if (notesCount == 1) {
                                    // pauseMachineCode is read from blockingInfos by the index of
                                    // the only note, which must be present there.
                                    final var machineId = stage.notes.get(0).index;
                                    pauseMachineCode = host.blockingInfos.get(machineId).code;
                                    commands.add(MenuLavoroDialog.MenuCommand.PAUSA_MACCHINA_SINGOLA);
                                    if (stopAvailable) {
                                        commands.add(MenuLavoroDialog.MenuCommand.STOP_MACCHINA_SINGOLA);
                                    }
                                } else if (alertsCount == 1) {
                                    final var machineId = stage.alerts.get(0).index;
                                    pauseMachineCode = host.blockingInfos.get(machineId).code;
                                    commands.add(MenuLavoroDialog.MenuCommand.PAUSA_MACCHINA_SINGOLA_NON_PRESIDIATA);
                                    if (stopAvailable) {
                                        commands.add(MenuLavoroDialog.MenuCommand.STOP_MACCHINA_SINGOLA_NON_PRESIDIATA);
                                    }
                                }
                            }
                            // Phases 0, 2, 3 and 4 share a start-only block, with no max-users
                            // check, pause, stop, history or notSupervisionMachine handling. The
                            // HIDE_START_ACTIVITY check governs the whole joinable if/else, so a
                            // hidden start activity adds nothing at all in these phases.
                            case 0, 2, 3, 4 -> {
                                if (!owner.flags.contains(StageFlag.HIDE_START_ACTIVITY))
                                    if (stage.joinable) {
                                        if (stage.machineStates.size() == 1) {
                                            final var machineState = stage.machineStates.get(0);
                                            machineId = machineState.id;
                                            machineCode = host.blockingInfos.get(machineId).code;
                                            // Same free and occupied rule as in phase 1; a single
                                            // machine not in use by others gives the unavailable
                                            // variant.
                                            if (stage.inUseByOther) {
                                                if (machineState.status == MachineStatus.FREE || machineState.status == MachineStatus.FREE_SUPERVISION_NOT_NEEDED) {
                                                    commands.add(MenuLavoroDialog.MenuCommand.AVVIA_PRESIDIATO_SU_MACCHINA_LIBERA);
                                                } else {
                                                    commands.add(MenuLavoroDialog.MenuCommand.AVVIA_PRESIDIATO_SU_MACCHINA_OCCUPATA);
                                                }
                                            } else {
                                                commands.add(MenuLavoroDialog.MenuCommand.AVVIA_PRESIDIATO_MACCHINA_NON_DISPONIBILE);
                                            }
                                        } else {
                                            if (stage.inUseByOther) {
                                                commands.add(MenuLavoroDialog.MenuCommand.SELEZIONA_MACCHINA_PRESIDIATA);
                                            } else {
                                                commands.add(MenuLavoroDialog.MenuCommand.SELEZIONA_MACCHINA_PRESIDIATA_NESSUNA_DISPONIBILE);
                                            }
                                        }
                                        // macchine non presidiate
                                        if (stage.subStages.size() > 0) {
                                            if (stage.subStages.size() == 1) {
                                                final var machineState = stage.subStages.get(0);
                                                secondMachineId = machineState.id;
                                                secondMachineCode = host.blockingInfos.get(secondMachineId).code;
                                                if (stage.confirmed) {
                                                    if (machineState.status == MachineStatus.FREE_SUPERVISION_NOT_NEEDED) {
                                                        commands.add(MenuLavoroDialog.MenuCommand.AVVIA_NON_PRESIDIATO_SU_MACCHINA_LIBERA);
                                                    } else {
                                                        commands.add(MenuLavoroDialog.MenuCommand.AVVIA_NON_PRESIDIATO_SU_MACCHINA_OCCUPATA);
                                                    }
                                                } else {
                                                    commands.add(MenuLavoroDialog.MenuCommand.AVVIA_NON_PRESIDIATO_MACCHINA_NON_DISPONIBILE);
                                                }
                                            } else {
                                                // Several unsupervised machines, not confirmed and
                                                // not in use by others: no unsupervised command is
                                                // added.
                                                if (stage.confirmed) {
                                                    commands.add(MenuLavoroDialog.MenuCommand.SELEZIONA_MACCHINA_NON_PRESIDIATA);
                                                } else if (stage.inUseByOther) {
                                                    commands.add(MenuLavoroDialog.MenuCommand.SELEZIONA_MACCHINA_NON_PRESIDIATA_NESSUNA_DISPONIBILE);
                                                }
                                            }
                                        }
                                    } else {
                                        commands.add(MenuLavoroDialog.MenuCommand.AVVIA_SENZA_MACCHINA);
                                    }
                            }
                            // Any other phase adds no start command; the sections below still run.
                            default -> {
                            }
                        }
                }

                if (isCancelled())
                    return null;

                // Team management needs a multi-machine stage with completion enabled. The
                // multiple variant is chosen when the stage is joinable and notes does not hold
                // exactly one entry. Example: joinable with 0 or 2 notes gives
                // TEAM_MANAGEMENT_ATTIVITA_MULTIPLE; a non-joinable stage gets the single variant
                // whatever the count.
                if (!allowActions && stage.multiMachine && host.sessionHolder.userSession.articleStageCompletionEnabled) {
                    MenuLavoroDialog.MenuCommand managementCommand;
                    if (stage.joinable && stage.notes.size() != 1) {
                        managementCommand = MenuLavoroDialog.MenuCommand.TEAM_MANAGEMENT_ATTIVITA_MULTIPLE;
                    } else {
                        managementCommand = MenuLavoroDialog.MenuCommand.TEAM_MANAGEMENT_ATTIVITA_SINGOLA;
                    }
                    commands.add(managementCommand);
                }

                // && binds tighter than ||, so unloadEnabled alone is enough, while rejected
                // causals also need a started stage. Unload needs at least one waiting user;
                // review needs rejected causals, is skipped for the company matched by the
                // CompanyEnum check, and is offered even with no waiting users.
                if (!allowActions && isQualityAvailable && (stage.unloadEnabled || stage.started && rejectedCausalsExist)) {
                    if (!stage.waitingUsers.isEmpty()) {
                        MenuLavoroDialog.MenuCommand unloadCommand;
                        // Example: joinable with 3 waiting users gives
                        // SCARICA_PEZZI_ATTIVITA_MULTIPLE; exactly 1 user, or a non-joinable
                        // stage, gives the single variant.
                        if (stage.joinable && stage.waitingUsers.size() != 1) {
                            unloadCommand = MenuLavoroDialog.MenuCommand.SCARICA_PEZZI_ATTIVITA_MULTIPLE;
                        } else {
                            unloadCommand = MenuLavoroDialog.MenuCommand.SCARICA_PEZZI_ATTIVITA_SINGOLA;
                        }
                        commands.add(unloadCommand);
                    }
                    if (rejectedCausalsExist && !CompanyEnum.FACON.isThisCompany()) {
                        MenuLavoroDialog.MenuCommand reviewCommand;
                        if (stage.waitingUsers.isEmpty()) {
                            reviewCommand = MenuLavoroDialog.MenuCommand.REVISIONA_PEZZI_NESSUNA_ATTIVITA;
                        } else if (stage.joinable && stage.waitingUsers.size() != 1) {
                            reviewCommand = MenuLavoroDialog.MenuCommand.REVISIONA_PEZZI_ATTIVITA_MULTIPLE;
                        } else {
                            reviewCommand = MenuLavoroDialog.MenuCommand.REVISIONA_PEZZI_ATTIVITA_SINGOLA;
                        }
                        commands.add(reviewCommand);
                    }
                }

                if (isCancelled())
                    return null;

                // Quality control comes after unload and review, and needs both the availability
                // rule and a true owner.ready.
                if (isQualityAvailable && owner.ready) {
                    commands.add(MenuLavoroDialog.MenuCommand.CONTROLLO_QUALITA);
                }

                // Notes and alerts are counted together: 0 adds nothing, 1 adds the single variant
                // and 2 or more add the multiple one.
                if (!allowActions && stage.phase == 1) {
                    final int notesCount = stage.notes.size();
                    final int alertsCount = stage.alerts.size();
                    final int requiredCommentsCount = notesCount + alertsCount;
                    if (requiredCommentsCount == 1) {
                        commands.add(MenuLavoroDialog.MenuCommand.MODIFICA_NOTA_ATTIVITA_SINGOLA);
                    } else if (requiredCommentsCount > 1) {
                        commands.add(MenuLavoroDialog.MenuCommand.MODIFICA_NOTA_ATTIVITA_MULTIPLE);
                    }
                }

                if (isCancelled())
                    return null;

                if (!owner.articleStageItem.isWithoutArticle()) {
                    // Phase 4 or a completed stage short-circuits before any query. Otherwise the
                    // guarded cases on the session object are tried in order, so alwaysRequired
                    // comes before parentModelQuantities, which comes before bomQuantities; when
                    // none match, the switch yields false and only the manual-usage check after ||
                    // decides.
                    final boolean isPickingListAvailable = stage.phase != 4 && !stage.completed && (switch (host.sessionHolder.userSession) {
                        case UserSession somm when
                                somm.alwaysRequired -> true; // richiedi sempre al completamento/consumo
                        // With per-stage quantities, any required quantity above zero for this
                        // stage; otherwise any child article of the stage's article.
                        case UserSession somm when
                                somm.parentModelQuantities -> somm.articleStageQuantities ?
                                // la lista va creata sempre su tutti i figli della distinta originale
                                DbUtils.queryBooleanFlag(resolver, UriTarget.ARTICLE_STAGE_REQUIRED_QUANTITY_EXISTS.getUri(), "ArticleStageId = " + stage.sequence + " AND Quantity > 0") :
                                DbUtils.queryBooleanFlag(resolver, UriTarget.CHILD_ARTICLE_EXISTS.getUri(), "ParentArticleId = " + stage.stageDetail.id);
                        // Looks for a stockable model tracked by lot or serial number, among the
                        // stage's required quantities above zero or among the article's BOM
                        // children; with lot traceability on, the model must also have automatic
                        // lot movement off. LIMIT 1 because only existence matters.
                        case UserSession somm when somm.bomQuantities -> somm.articleStageQuantities ?
                                // la lista va creata se almeno un figlio viene consumato e abilitato
                                DbUtils.rawQueryExists(resolver, "SELECT 1 " +
                                        " FROM tArticleStageRequiredQuantities _rq " +
                                        " JOIN tArticles _ar on _rq.ArticleId = _ar._id" +
                                        " JOIN tArticles _mo on _ar.ModelArticleId = _mo._id" +
                                        " WHERE _rq.ArticleStageId = " + stage.sequence +
                                        " AND _rq.Quantity > 0 AND _mo.IsStockable = 1 " + (somm.lotTraceability ?
                                        " AND ((_mo.Traceability = " + Traceability.LOT.id + " OR _mo.Traceability = " + Traceability.SERIAL_NUMBER.id + ") AND _mo.IsLotMovementAutomatic = 0)" :
                                        " AND (_mo.Traceability = " + Traceability.LOT.id + " OR _mo.Traceability = " + Traceability.SERIAL_NUMBER.id + ")") + " LIMIT 1") :
                                // la lista va creata se almeno un figlio della distinta originale viene consumato e abilitato
                                DbUtils.rawQueryExists(resolver, "SELECT 1 " +
                                        " FROM tBom _bo " +
                                        " JOIN tArticles _ar on _bo.ChildArticleId = _ar._id" +
                                        " JOIN tArticles _mo on _ar.ModelArticleId = _mo._id" +
                                        " WHERE _bo.ParentArticleId = " + stage.stageDetail.id +
                                        " AND _mo.IsStockable = 1 " + (somm.lotTraceability ?
                                        " AND ((_mo.Traceability = " + Traceability.LOT.id + " OR _mo.Traceability = " + Traceability.SERIAL_NUMBER.id + ") AND _mo.IsLotMovementAutomatic = 0)" :
                                        " AND (_mo.Traceability = " + Traceability.LOT.id + " OR _mo.Traceability = " + Traceability.SERIAL_NUMBER.id + ")") + " LIMIT 1");
                        // Manual-usage fallback: with per-stage quantities, a required quantity
                        // above zero whose BOM row is marked manual; otherwise any child row with
                        // IsChildUsageManual = 1.
                        default -> false;
                    } || (host.sessionHolder.userSession.articleStageQuantities ? DbUtils
                            .rawQueryExists(resolver, " SELECT 1" +
                                    " FROM tArticleStageRequiredQuantities _rq" +
                                    " JOIN tArticleStages _as ON _rq.ArticleStageId = _as._id" +
                                    " JOIN tBom _bo ON _as.ArticleId = _bo.ParentArticleId" +
                                    " AND _rq.ArticleId = _bo.ChildArticleId" +
                                    " WHERE _rq.ArticleStageId = " + stage.sequence +
                                    " AND _rq.Quantity > 0 AND _bo.IsChildUsageManual = 1 LIMIT 1") :
                            DbUtils.queryBooleanFlag(resolver, UriTarget.CHILD_ARTICLE_EXISTS.getUri(), "ParentArticleId = " + stage.stageDetail.id + " AND IsChildUsageManual = 1")));
                    if (isPickingListAvailable) {
                        commands.add(MenuLavoroDialog.MenuCommand.PICKING_LIST_COMSUMO);
                    }
                    // The return list ignores phase and completion: it is offered whenever a
                    // picked quantity above zero exists, keyed by stage sequence with per-stage
                    // quantities or by parent article otherwise.
                    final boolean isPickingReturnListAvailable = host.sessionHolder.userSession.articleStageQuantities ?
                            DbUtils.queryBooleanFlag(resolver, UriTarget.PICKED_BY_ARTICLE_STAGE_LOT_STORE_TOTAL_QUANTITIES_EXISTS.getUri(), "ConsumingArticleStageId = " + stage.sequence + " AND Quantity > 0 ") :
                            DbUtils.queryBooleanFlag(resolver, UriTarget.PICKED_BY_PARENT_LOT_STORE_TOTAL_QUANTITIES_EXISTS.getUri(), "ParentArticleId = " + stage.stageDetail.id + " AND Quantity > 0 ");
                    if (isPickingReturnListAvailable) {
                        commands.add(MenuLavoroDialog.MenuCommand.PICKING_LIST_RESTITUZIONE);
                    }
                }

                // Uses the flag computed at the start, which is false unless rejected causals are
                // enabled and the item has an article.
                if (isQualityAvailable && rejectedChildCausalsExist) {
                    commands.add(MenuLavoroDialog.MenuCommand.SCARTA_COMPONENTI);
                }

                if (isCancelled())
                    return null;

                // One timestamp serves both bounds of the unavailability check, so the query tests
                // a single instant.
                final long now = TimeSync.getTime();
                final var machineId = host.selectedMachine == null ? null : host.selectedMachine.id;
                // With a selected machine the search is limited to its id; otherwise nothing is
                // appended. The expertise filter built next uses stage.plannedQty when non-null,
                // else the session's expertise area ids when they form a non-empty HashSet, else
                // no filter; machines with a null expertise area always pass it.
                final var machineFromSelectionStr = machineId == null ? "" : " AND _ma._id = " + (host.selectedMachine == null ? null : host.selectedMachine.id);
                // escludi le macchine e le fasi non compatibili, se esiste una fase
                final var planedQtyWhere = stage.plannedQty != null ? " AND (_ma.ExpertiseAreaId IS NULL OR _ma.ExpertiseAreaId = " + stage.plannedQty + ")" : userSession.expertiseAreas.getIds() instanceof final HashSet<Integer> expertiseAreas && !expertiseAreas.isEmpty() ? " AND (_ma.ExpertiseAreaId IS NULL OR _ma.ExpertiseAreaId IN " + DbUtils.formatIntList(expertiseAreas) + ")" : "";
                // dati per l'invio programma
                final var sendPrgSql = "SELECT _ma._id AS _machineId, _ma.Code AS _machineCode " +
                        "FROM tMachines _ma " +
                        "JOIN tMachineTypesForMachineScopes _mtms ON _ma.MachineTypeId = _mtms.MachineTypeId " +
                        "WHERE " +
                        " _ma.IsDisabled = 0 " +
                        " AND _ma.IsSendProgramsEnabled = 1 " +
                        " AND _mtms.MachineScopeId = " + stage.remainingQty +
                        // non indisponibile
                        " AND NOT EXISTS (" +
                        " SELECT * FROM tMachineUnavailabilities _un " +
                        " WHERE _un.MachineId = _ma._id" +
                        " AND _un.StartTimestamp <= " + now +
                        " AND (_un.EndTimestamp IS NULL OR _un.EndTimestamp > " + now + ")" +
                        ")" +
                        machineFromSelectionStr +
                        planedQtyWhere +
                        " LIMIT 2";
                // The send-program query keeps enabled machines with programs enabled whose type
                // is linked to the scope id in stage.remainingQty and that have no unavailability
                // covering now. LIMIT 2 is enough to tell none, one and several apart.
                Cursor response = null;
                try {
                    // RAW_QUERY takes the SQL as the selection argument; a null cursor adds no
                    // program command.
                    response = resolver.query(UriTarget.RAW_QUERY.getUri(), null, sendPrgSql, null, null);
                    if (response != null) {
                        final int responseCount = response.getCount();
                        if (responseCount > 1) {
                            commands.add(MenuLavoroDialog.MenuCommand.INVIA_PROGRAMMI_MACCHINE_MULTIPLE);
                        } else if (responseCount == 1) {
                            commands.add(MenuLavoroDialog.MenuCommand.INVIA_PROGRAMMI_MACCHINA_SINGOLA);
                            // moveToNext moves from before the first row to the only row before
                            // its columns are read.
                            response.moveToNext();
                            this.machineInfo = new HttpResponse(false);
                            this.machineInfo.id = response.getInt(response.getColumnIndex("_machineId"));
                            String machineCode = response.getString(response.getColumnIndex("_machineCode"));
                            if (machineCode != null) {
                                // The code is converted from HTML to plain text before it is
                                // stored in machineInfo.
                                machineCode = UiUtils.fromHtml(machineCode).toString();
                            }
                            this.machineInfo.code = machineCode;
                        }
                    }
                } finally {
                    // Closed in finally so the cursor is released even when a column read throws.
                    if (response != null) {
                        response.close();
                    }
                }
                if (isCancelled())
                    return null;
                // Print, ticket and signature follow in the same order as in the grouped branch.
                addPrintCommands();
                if (isCancelled())
                    return null;

                if (host.sessionHolder.userSession.ticketEnabled) {
                    commands.add(MenuLavoroDialog.MenuCommand.TICKET);
                }

                if (isCancelled())
                    return null;

                if (host.sessionHolder.userSession.signatureEnabled)
                    commands.add(MenuLavoroDialog.MenuCommand.SIGNATURE);

                if (isCancelled())
                    return null;

                // Offered when actions are not allowed or the completion setting is on, except for
                // the company matched by the CompanyEnum check. Example: allowActions true with
                // completion disabled adds no COMPLETA; a not-startable, completed or phase-4
                // stage never gets it.
                if ((!allowActions || host.sessionHolder.userSession.completionSettings.enableArticleStageCompletion) &&
                        !CompanyEnum.TEKNO.isThisCompany()) {
                    if (!stage.notStartable && !stage.completed && stage.phase != 4) {
                        commands.add(MenuLavoroDialog.MenuCommand.COMPLETA);
                    }
                }
            }
        } else {

            // Grouped stages reuse the single-stage rules for quality, print, ticket and
            // signature, including an owner.ready that may be left from an earlier run.
            if (isQualityAvailable && owner.ready) {
                commands.add(MenuLavoroDialog.MenuCommand.CONTROLLO_QUALITA);
            }

            if (isCancelled())
                return null;
            addPrintCommands();
            if (isCancelled())
                return null;
            if (host.sessionHolder.userSession.ticketEnabled) {
                commands.add(MenuLavoroDialog.MenuCommand.TICKET);
            }
            if (isCancelled())
                return null;

            if (host.sessionHolder.userSession.signatureEnabled)
                commands.add(MenuLavoroDialog.MenuCommand.SIGNATURE);
        }

        // An empty result gets the NESSUN_COMANDO placeholder as its only entry, so the owner's
        // list is never empty after a completed run.
        if (commands.isEmpty())
            commands.add(MenuLavoroDialog.MenuCommand.NESSUN_COMANDO);

        return null;
    }

    /**
     * Runs on the UI thread only after a run that was not cancelled. It replaces the owner's
     * commands instead of merging them and always overwrites lastMachineId, machineIndex and
     * menuHelper, even with 0 or null; the text fields change only when a code was found, so older
     * text survives otherwise.
     */
    @Override
    public final void onPostExecute(final Void unused) {
        owner.commands.clear();
        owner.commands.addAll(commands);
        owner.lastMachineId = machineId;
        if (machineCode != null) {
            owner.description = TextUtils.htmlEncode(machineCode);
        }
        owner.machineIndex = secondMachineId;
        if (secondMachineCode != null) {
            owner.primaryText = TextUtils.htmlEncode(secondMachineCode);
        }
        if (pauseMachineCode != null) {
            owner.secondaryText = TextUtils.htmlEncode(pauseMachineCode);
        }
        if (passMachineCode != null) {
            owner.tertiaryText = TextUtils.htmlEncode(passMachineCode);
        }
        owner.menuHelper = machineInfo;
        // Notified last, once the list and all the fields hold their final values.
        owner.itemAdapter.notifyDataSetChanged();
    }
}
