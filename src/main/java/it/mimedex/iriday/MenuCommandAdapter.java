/*
 * Builds one menu row per MenuCommand in the dialog's commandList, choosing the label, icon and
 * enabled look from the command's ordinal. Where a string resource takes a format argument, it
 * fills in machineName, otherMachineName, stageGuidelines or other dialog fields. isEnabled
 * decides clickability separately, also by ordinal, so a row's look and its clickability can
 * differ. getItem and getItemId return placeholders, so callers must read commands from
 * commandList by position.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.MachineState;
import unnamed.StageDetails;
import unnamed.UiUtils;

/**
 * Adapter for the command list of MenuLavoroDialogFragment: one row per entry of dialog.commandList, built
 * fresh on every getView call without reusing the recycled view.
 */
public final class MenuCommandAdapter extends BaseAdapter {
    /**
     * Source of the command list and of every value read while building rows: resources, machine
     * names, stage data and lavoriState.
     */
    public final MenuLavoroDialogFragment dialog;
    /**
     * Created once from the activity and reused for every row inflation.
     */
    public final LayoutInflater inflater;

    public MenuCommandAdapter(MenuLavoroDialogFragment dialog, Activity activity) {
        this.dialog = dialog;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public final int getCount() {
        // Positions index commandList directly, so the list must not change size between this
        // count and the getView or isEnabled calls that follow it.
        return dialog.commandList.size();
    }

    @Override
    public final Object getItem(int position) {
        // No item object is exposed; row content comes only from commandList through getView and
        // isEnabled.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        MenuLavoroDialogFragment dialog = this.dialog;
        MenuLavoroDialogFragment.MenuCommand command = (MenuLavoroDialogFragment.MenuCommand) dialog.commandList.get(position);
        // The empty-placeholder command is matched by identity and gets its own layout, with no
        // icon or text bound.
        if (command == MenuLavoroDialogFragment.MenuCommand.NESSUN_COMANDO) {

            view = inflater.inflate(R.layout.dialog_fragment_menu_attivita_empty, viewGroup, false);
        } else {
            view = inflater.inflate(R.layout.dialog_fragment_menu_attivita_row, viewGroup, false);
            // All three values are set by every case, including default, so they are definitely
            // assigned before the views below use them.
            String text;
            int immagineComando;
            boolean enabled;
            // the cases are the ordinals of MenuLavoroDialogFragment.MenuCommand
            switch (command.ordinal()) {
                case 1:
                    // Ordinal 1 uses a literal label rather than a string resource, and isEnabled
                    // always reports it as not clickable.
                    text = "Dati inconsistenti";
                    immagineComando = R.drawable.dummy_icona_menu_attivita;
                    enabled = true;
                    break;
                case 2:
                    text = dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_inizia);
                    immagineComando = R.drawable.ic_lavoro_menu_play;
                    enabled = true;
                    break;
                case 3:
                    // Ordinals 3 and 4 share this label, formatted with machineName. They differ
                    // only in icon: 4 uses the busy-not-exclusive play icon.
                    text = String.format(dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_avvia_presidiato_su_macchina), dialog.machineName);
                    immagineComando = R.drawable.ic_lavoro_menu_play;
                    enabled = true;
                    break;
                case 4:
                    text = String.format(dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_avvia_presidiato_su_macchina), dialog.machineName);
                    immagineComando = R.drawable.ic_lavoro_menu_play_busy_not_exclusive;
                    enabled = true;
                    break;
                case 5:
                    {
                        // Only the first machine state is read, so machineStates must have at
                        // least one entry whenever this command is listed.
                        MachineState entry = (MachineState) dialog.articleStageData.machineStates.get(0);
                        // This default is kept for UNAVAILABLE, since that case breaks without
                        // reassigning it.
                        int messaggio = R.string.menu_lavoro_dialog_comando_avvia_macchina_non_dsponibile_non_operativa;
                        switch (entry.status) {
                            case UNAVAILABLE:
                                break;
                            case IN_USE_BY_LOGGED_USER:
                                messaggio = R.string.menu_lavoro_dialog_comando_avvia_macchina_non_dsponibile_avviata;
                                break;
                            case IN_USE_BY_ANOTHER_USER_GROUPED:
                            case IN_USE_BY_ANOTHER_USER_NOT_GROUPED:
                            case IN_USE_NOT_SUPERVISED_NOT_GROUPED:
                            case IN_USE_NOT_SUPERVISED_GROUPED:
                            case BUSY_EXCLUSIVE:
                                messaggio = R.string.menu_lavoro_dialog_comando_avvia_macchina_non_dsponibile_occupata;
                                break;
                            default:
                                // Any status not listed above, for example one added later to the
                                // enum, gets the generic unavailable text.
                                messaggio = R.string.menu_lavoro_dialog_comando_avvia_macchina_non_dsponibile_generico;
                                break;
                        }
                        text = String.format(dialog.getResources().getString(messaggio), dialog.machineName);
                        immagineComando = R.drawable.ic_lavoro_menu_play_non_disponibile;
                        // The row looks disabled, but isEnabled may still make it clickable when
                        // the article path is not single-machine.
                        enabled = false;
                        break;
                    }
                case 6:
                    text = dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_seleziona_macchina);
                    immagineComando = R.drawable.ic_lavoro_menu_play;
                    enabled = true;
                    break;
                case 7:
                    text = dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_seleziona_macchina_nessuna_disponibile);
                    immagineComando = R.drawable.ic_lavoro_menu_play_non_disponibile;
                    enabled = false;
                    break;
                case 8:
                    text = dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_join_senza_macchina);
                    immagineComando = R.drawable.ic_lavoro_menu_join;
                    enabled = true;
                    break;
                case 9:
                    text = String.format(dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_join_su_macchina), dialog.machineName);
                    immagineComando = R.drawable.ic_lavoro_menu_join_stessa_macchina;
                    enabled = true;
                    break;
                case 10:
                    text = String.format(dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_join_su_macchina), dialog.machineName);
                    immagineComando = R.drawable.ic_lavoro_menu_join;
                    enabled = true;
                    break;
                case 11:
                    text = dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_seleziona_altra_macchina_presidiata);
                    immagineComando = R.drawable.ic_lavoro_menu_play;
                    enabled = true;
                    break;
                case 12:
                    text = dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_seleziona_altra_macchina_nessuna_disponibile);
                    immagineComando = R.drawable.ic_lavoro_menu_play_non_disponibile;
                    enabled = false;
                    break;
                case 13:
                case 15:
                    text = dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_pausa);
                    immagineComando = R.drawable.ic_lavoro_menu_pause;
                    enabled = true;
                    break;
                case 14:
                    // The pause and stop variants for ordinals 14 and 17 use stageGuidelines as
                    // the format argument, not machineName.
                    text = String.format(dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_pausa_macchina), dialog.stageGuidelines);
                    immagineComando = R.drawable.ic_lavoro_menu_pause;
                    enabled = true;
                    break;
                case 16:
                case 18:
                    text = dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_stop);
                    immagineComando = R.drawable.ic_lavoro_menu_stop;
                    enabled = true;
                    break;
                case 17:
                    text = String.format(dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_stop_macchina), dialog.stageGuidelines);
                    immagineComando = R.drawable.ic_lavoro_menu_stop;
                    enabled = true;
                    break;
                case 19:
                case 20:
                case 21:
                    {
                        boolean isGroup = dialog.articleStage.isGroup();
                        immagineComando = R.drawable.ic_lavoro_menu_scarica_pezzi;
                        // Piece wording is used only for a non-group stage whose unit flag is set.
                        // A group stage always gets quantity wording, even if the flag is set.
                        text = !isGroup && dialog.articleStageData.stageInfo.unit.flag ? dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_scarica_pezzi) : dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_scarica_quant);
                        enabled = true;
                        break;
                    }
                case 22:
                case 23:
                case 24:
                    {
                        boolean isGroup = dialog.articleStage.isGroup();
                        immagineComando = R.drawable.ic_lavoro_menu_revisiona_pezzi;
                        text = !isGroup && dialog.articleStageData.stageInfo.unit.flag ? dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_revisiona_pezzi) : dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_revisiona_quant);
                        enabled = true;
                        break;
                    }
                case 25:
                    {
                        ArticleStage stage = dialog.articleStageData;
                        int messaggio;
                        // A stage that is not skipped gets "complete stage". A skipped stage gets
                        // "complete order" when its articleId equals the production order id, and
                        // "complete component" otherwise. A null stageInfo also gives "component".
                        if (!stage.isSkipped) {
                            messaggio = R.string.menu_lavoro_dialog_comando_completa_fase;
                        } else {
                            StageDetails detail = stage.stageInfo;
                            // With a skipped stage whose articleId is 7 and whose
                            // productionOrderId is 7, the label is the order one; with articleId
                            // 8, it is the component one.
                            messaggio = detail != null && detail.articleId == detail.productionOrder.productionOrderId ? R.string.menu_lavoro_dialog_comando_completa_commessa : R.string.menu_lavoro_dialog_comando_completa_componente;
                        }
                        text = dialog.getResources().getString(messaggio);
                        immagineComando = R.drawable.ic_lavoro_menu_completa;
                        enabled = true;
                        break;
                    }
                case 26:
                    text = dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_annulla_clossing_request);
                    immagineComando = R.drawable.ic_lavoro_menu_annulla_closing_request;
                    enabled = true;
                    break;
                case 27:
                    // Drawn as enabled, yet isEnabled reports ordinal 27 as not clickable.
                    text = dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_not_reopenable);
                    immagineComando = R.drawable.ic_lavoro_menu_not_reopenable;
                    enabled = true;
                    break;
                case 28:
                case 29:
                    text = dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_max_users);
                    immagineComando = R.drawable.ic_lavoro_menu_max_users;
                    // Ordinals 28 and 29 are shown disabled and are also reported not clickable by
                    // isEnabled.
                    enabled = false;
                    break;
                case 30:
                    text = dialog.getString(R.string.menu_lavoro_dialog_comando_controllo_qualita);
                    immagineComando = R.drawable.ic_lavoro_menu_quality_control;
                    enabled = true;
                    break;
                case 31:
                    text = String.format(dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_avvia_non_presidiato_su_macchina), dialog.otherMachineName);
                    immagineComando = R.drawable.ic_lavoro_menu_play_not_supervised;
                    enabled = true;
                    break;
                case 32:
                    text = String.format(dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_avvia_non_presidiato_su_macchina), dialog.otherMachineName);
                    immagineComando = R.drawable.ic_lavoro_menu_play_not_supervised_busy_not_exclusive;
                    enabled = true;
                    break;
                case 33:
                    {
                        // This mirrors ordinal 5, but it reads the first entry of operators cast
                        // to MachineState, formats with otherMachineName and uses the
                        // not-supervised icon. The operators list must be non-empty.
                        MachineState entry = (MachineState) dialog.articleStageData.operators.get(0);
                        int messaggio = R.string.menu_lavoro_dialog_comando_avvia_macchina_non_dsponibile_non_operativa;
                        switch (entry.status) {
                            case UNAVAILABLE:
                                break;
                            case IN_USE_BY_LOGGED_USER:
                                messaggio = R.string.menu_lavoro_dialog_comando_avvia_macchina_non_dsponibile_avviata;
                                break;
                            case IN_USE_BY_ANOTHER_USER_GROUPED:
                            case IN_USE_BY_ANOTHER_USER_NOT_GROUPED:
                            case IN_USE_NOT_SUPERVISED_NOT_GROUPED:
                            case IN_USE_NOT_SUPERVISED_GROUPED:
                            case BUSY_EXCLUSIVE:
                                messaggio = R.string.menu_lavoro_dialog_comando_avvia_macchina_non_dsponibile_occupata;
                                break;
                            default:
                                messaggio = R.string.menu_lavoro_dialog_comando_avvia_macchina_non_dsponibile_generico;
                                break;
                        }
                        text = String.format(dialog.getResources().getString(messaggio), dialog.otherMachineName);
                        immagineComando = R.drawable.ic_lavoro_menu_play_not_supervised_non_disponibile;
                        enabled = false;
                        break;
                    }
                case 34:
                    text = dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_seleziona_macchina_non_presidiata);
                    immagineComando = R.drawable.ic_lavoro_menu_play_not_supervised;
                    enabled = true;
                    break;
                case 35:
                    text = dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_seleziona_macchina_non_presidiata_nessuna_disponibile);
                    immagineComando = R.drawable.ic_lavoro_menu_play_not_supervised_non_disponibile;
                    enabled = false;
                    break;
                case 36:
                    text = dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_seleziona_altra_macchina_non_presidiata);
                    immagineComando = R.drawable.ic_lavoro_menu_play_not_supervised;
                    enabled = true;
                    break;
                case 37:
                    text = dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_seleziona_altra_macchina_non_presidiata_nessuna_disponibile);
                    immagineComando = R.drawable.ic_lavoro_menu_play_not_supervised_plus_non_disponibile;
                    enabled = false;
                    break;
                case 38:
                    text = String.format(dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_pausa_macchina), dialog.stageGuidelines);
                    immagineComando = R.drawable.ic_lavoro_menu_pause_not_supervised;
                    enabled = true;
                    break;
                case 39:
                    text = String.format(dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_stop_macchina), dialog.stageGuidelines);
                    immagineComando = R.drawable.ic_lavoro_menu_stop_not_supervised;
                    enabled = true;
                    break;
                case 40:
                    // Formatted with articleGuidelines, unlike the other single-machine labels,
                    // which use a machine name.
                    text = String.format(dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_pass_to_not_supervised_single_machine), dialog.articleGuidelines);
                    immagineComando = R.drawable.ic_lavoro_menu_pass_to_not_supervised;
                    enabled = true;
                    break;
                case 41:
                    text = dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_pass_to_not_supervised_multiple_machine);
                    immagineComando = R.drawable.ic_lavoro_menu_pass_to_not_supervised;
                    enabled = true;
                    break;
                case 42:
                case 43:
                    text = dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_pass_to_not_supervised_multiple_machine);
                    // Ordinals 42 and 43 reuse the multiple-machine label but are shown as
                    // disabled with the unavailable icon.
                    immagineComando = R.drawable.ic_lavoro_menu_pass_to_not_supervised_non_disponibile;
                    enabled = false;
                    break;
                case 44:
                    text = String.format(dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_pass_to_supervised_single_machine), dialog.machineName);
                    immagineComando = R.drawable.ic_lavoro_menu_pass_to_supervised;
                    enabled = true;
                    break;
                case 45:
                case 46:
                    text = dialog.getString(R.string.menu_lavoro_dialog_comando_note);
                    immagineComando = R.drawable.ic_lavoro_menu_notes;
                    enabled = true;
                    break;
                case 47:
                    text = dialog.getString(R.string.menu_lavoro_dialog_comando_reject_components);
                    immagineComando = R.drawable.ic_lavoro_menu_reject_component;
                    enabled = true;
                    break;
                case 48:
                case 49:
                    text = dialog.getString(R.string.menu_lavoro_dialog_comando_stampa_etichette);
                    immagineComando = R.drawable.ic_lavoro_menu_stampa_etichette;
                    enabled = true;
                    break;
                case 50:
                    text = dialog.getString(R.string.menu_lavoro_dialog_comando_picking_list);
                    immagineComando = R.drawable.ic_lavoro_menu_picking_list;
                    enabled = true;
                    break;
                case 51:
                    text = dialog.getString(R.string.menu_lavoro_dialog_comando_picking_list_return);
                    immagineComando = R.drawable.ic_lavoro_menu_picking_list_return;
                    enabled = true;
                    break;
                case 52:
                    // The single-machine send-programs label is formatted with the source field of
                    // pendingAction, so pendingAction must be set when this command is listed.
                    text = String.format(dialog.getResources().getString(R.string.menu_lavoro_dialog_comando_send_programs_single_machine), dialog.pendingAction.source);
                    immagineComando = R.drawable.ic_lavoro_menu_send_programs;
                    enabled = true;
                    break;
                case 53:
                    text = dialog.getString(R.string.menu_lavoro_dialog_comando_send_programs_multiple_machine);
                    immagineComando = R.drawable.ic_lavoro_menu_send_programs;
                    enabled = true;
                    break;
                case 54:
                    text = dialog.getString(R.string.questionnaire);
                    immagineComando = R.drawable.ic_lavoro_menu_quiz;
                    enabled = true;
                    break;
                case 55:
                    text = dialog.getString(R.string.ticket);
                    immagineComando = R.drawable.ic_lavoro_menu_ticket;
                    enabled = true;
                    break;
                case 56:
                    text = dialog.getString(R.string.signature);
                    immagineComando = R.drawable.ic_lavoro_menu_signature;
                    enabled = true;
                    break;
                case 57:
                case 58:
                    text = dialog.getString(R.string.team_management);
                    immagineComando = R.drawable.ic_lavoro_menu_team;
                    enabled = true;
                    break;
                default:
                    // Unmapped ordinals show a visible placeholder label and icon instead of
                    // failing; the row stays enabled.
                    text = "???";
                    immagineComando = R.drawable.dummy_icona_menu_attivita;
                    enabled = true;
                    break;
            }
            ((ImageView) view.findViewById(R.id.comandoIV)).setImageResource(immagineComando);
            TextView textView = view.findViewById(R.id.comandoTV);
            // Labels go through an HTML conversion, so string resources and formatted values can
            // carry markup.
            textView.setText(UiUtils.fromHtml(text));
            // This changes only how the label looks; whether a tap is accepted comes from
            // isEnabled.
            textView.setEnabled(enabled);
        }
        return view;
    }

    @Override
    public final boolean isEnabled(int position) {
        MenuLavoroDialogFragment dialog = this.dialog;
        MenuLavoroDialogFragment.MenuCommand command = (MenuLavoroDialogFragment.MenuCommand) dialog.commandList.get(position);
        // These ordinals must stay in step with the ones used in getView; both switches depend on
        // MenuCommand's declaration order.
        switch (command.ordinal()) {
            case 0:
            case 1:
            case 27:
            case 28:
            case 29:
                // Ordinals 0, 1, 27, 28 and 29 are never clickable, whatever their row looks like.
                return false;
            case 5:
            case 12:
            case 33:
            case 37:
                // The four "unavailable" rows (5, 12, 33 and 37) accept taps only when the
                // article's path is not single-machine. For example, on a multi-machine path a
                // greyed "machine busy" row is still clickable.
                return !dialog.lavoriState.articleData.isSingleMachinePath();
            default:
                // Every other ordinal is clickable, including 7 and 35, which getView draws as
                // disabled.
                return true;
        }
    }
}
