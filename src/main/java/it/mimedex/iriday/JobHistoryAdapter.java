/*
 * Shows the history of one article stage as a RecyclerView list, one row per event in
 * historyData.items. The owner fills the public fields before the list is displayed.
 * onCreateViewHolder inflates a single row layout and caches its views in a HistoryViewHolder.
 * onBindViewHolder maps the event type to an icon, a label and optional rows: quantity, causal,
 * component, notes, custom code, group and equipment. It also decides whether the shared edit icon
 * appears, using editPermission and currentOperatorId. Holders are recycled, so every bind sets
 * the visibility of every optional view.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.ActionClickListener;
import unnamed.ActivityEndItem;
import unnamed.ActualActivityNotesItem;
import unnamed.ActualActivityReportItem;
import unnamed.ActualActivityStartItem;
import unnamed.BigDecimalUtils;
import unnamed.CompanyEnum;
import unnamed.ComponentQuantityItem;
import unnamed.DateTimeFormatUtil;
import unnamed.EquipmentRow2;
import unnamed.HistoryEventType;
import unnamed.HistoryViewHolder;
import unnamed.DebugLog;
import unnamed.QualityRecordItem;
import unnamed.StageEventBase;
import unnamed.StageInfo;
import unnamed.StageQuantityItem;
import unnamed.StopCausal;
import unnamed.StringUtils;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import unnamed.ViewInflater;

public final class JobHistoryAdapter extends RecyclerView.Adapter<ViewHolder> {

	static {
		DebugLog.makeLogTag("StoriaAdapter");
	}

	/**
	 * Used twice. It is passed to CompanyEnum.hideHistoryTime to choose the timestamp format, and
	 * it is compared with the event operator's id when only own records may be edited.
	 */
	public int currentOperatorId;
	public Resources resources;
	/**
	 * When true, produced-quantity rows that belong to no group also show the piece count next to
	 * the quantity.
	 */
	public boolean showPieceCount;
	/**
	 * ENABLED_ALL shows the edit icon on every editable row, and ENABLED_ONLY_OWN shows it only on
	 * rows whose operator matches currentOperatorId. Any other value, including null, hides it.
	 */
	public Settings.OwnRecordsMode editPermission;
	public ActionClickListener editClickListener;
	/**
	 * String resource for the custom-code label. It is applied only when a row is created, so
	 * changing it later does not relabel rows that already exist.
	 */
	public int customIdLabelRes;
	public DettagliLavoroActivity activity;
	/**
	 * Holds items, the events read by position, and stage. Its group and quantity prefix affect
	 * every quantity row and whether the row can be edited.
	 */
	public ArticleStageResult historyData;

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is ignored, so every event type uses this same row layout.
		View view = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_storia_row, parent, false);
		ActionClickListener listener = editClickListener;
		int labelRes = customIdLabelRes;
		// Inizializzo le view della riga
		HistoryViewHolder holder = new HistoryViewHolder(view);
		holder.rowView = view;
		holder.iconIV = (ImageView)view.findViewById(R.id.iconaIV);
		holder.timestampTV = (TextView)view.findViewById(R.id.timestampTV);
		holder.eventTypeTV = (TextView)view.findViewById(R.id.tipoEventoTV);
		holder.operatorRow = (TableRow)view.findViewById(R.id.operatoreTR);
		holder.operatorLabelTV = (TextView)view.findViewById(R.id.operatoreLabelTV);
		holder.operatorTV = (TextView)view.findViewById(R.id.operatoreTV);
		holder.machineRow = (TableRow)view.findViewById(R.id.macchinaTR);
		holder.machineTV = (TextView)view.findViewById(R.id.macchinaTV);
		holder.causalRow = (TableRow)view.findViewById(R.id.causalTR);
		holder.causalTV = (TextView)view.findViewById(R.id.causalTV);
		holder.quantityRow = (TableRow)view.findViewById(R.id.quantityTR);
		holder.quantityTV = (TextView)view.findViewById(R.id.quantityTV);
		holder.componentRow = (TableRow)view.findViewById(R.id.componentTR);
		holder.componentTV = (TextView)view.findViewById(R.id.componentTV);
		holder.notesTV = (TextView)view.findViewById(R.id.notesTV);
		holder.customIdRow = (TableRow)view.findViewById(R.id.customIdTR);
		((TextView)view.findViewById(R.id.customIdLabelTV)).setText(labelRes);
		holder.customIdTV = (TextView)view.findViewById(R.id.customIdTV);
		holder.deferredSupervisedRow = (TableRow)view.findViewById(R.id.isDeferredSupervisedTR);
		holder.editIV = (ImageView)view.findViewById(R.id.editIV);
		// All rows share one listener. onBindViewHolder puts the event in the icon's tag, and sets
		// the tag to null whenever the icon is hidden, so the listener can find which record was
		// tapped.
		holder.editIV.setOnClickListener(listener);
		holder.equipmentsView = view.findViewById(R.id.equipmentsView);
		holder.equipmentsLayout = (LinearLayout)view.findViewById(R.id.equipmentsLayout);
		holder.completionRequestIV = view.findViewById(R.id.completionRequestIV);
		holder.groupLayout = view.findViewById(R.id.groupLayout);
		holder.groupCodeTV = (TextView)view.findViewById(R.id.groupCodeTV);
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder vh, int position) {

		int operatorId = currentOperatorId;
		Resources res = resources;
		ArticleStageResult h = historyData;
		// position indexes historyData.items directly, matching getItemCount.
		StageEventBase currentRow = h.items.get(position);
		HistoryViewHolder holder = (HistoryViewHolder)vh;
		View deferredSupervisedTR = holder.deferredSupervisedRow;
		View groupLayout = holder.groupLayout;
		ImageView editIV = holder.editIV;

		// Set to true only for produced and rejected quantities and for used and rejected
		// components, and only when neither the stage nor the event belongs to a group.
		// editPermission then narrows it further.
		boolean enableEdit = false;

		// Icona, etichetta e valore
		int iconId;
		String eventString;
		String quantity;
		StopCausal causal;
		String componentName;
		// This is the default label. Unsupervised starts and unsupervised pauses with no causal
		// swap it for a causal-specific label.
		int operatorLabelId = R.string.dettagli_lavoro_storia_fragment_operatore;
		String customId = null;
		String notes = null;
		boolean isCompletionRequested = false;

		// If any step of the bind throws, the catch block hides the edit icon, clears its tag and
		// logs the exception. The row may then be left partly updated.
		try {
			// Every case sets iconId, eventString, quantity, causal and componentName. The rows
			// further down depend on these values being assigned.
			switch (currentRow.type) {
				case ACTUAL_ACTIVITY_START:
					ActualActivityStartItem asi = (ActualActivityStartItem)currentRow;
					if (!asi.supervised) {
						iconId = R.drawable.ic_storia_play_not_supervised;
						eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_start_not_supervised);
						causal = null;
						quantity = null;
						operatorLabelId = R.string.dettagli_lavoro_storia_fragment_label_causal_start;
						componentName = null;
					} else {
						iconId = R.drawable.ic_storia_play;
						eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_start);
						causal = null;
						quantity = null;
						componentName = null;
					}
					customId = asi.customId;
					break;

				case ARTICLE_STAGE_CLOSING:
					iconId = R.drawable.ic_storia_completa;
					eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_completion);
					causal = null;
					quantity = null;
					componentName = null;
					break;

				case ARTICLE_STAGE_CLOSING_REQUEST:
					iconId = R.drawable.ic_storia_closing_request;
					eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_completion_request);
					causal = null;
					quantity = null;
					componentName = null;
					break;

				// A missing causal means a pause, and a present causal means a stop. Each of the
				// two has separate supervised and unsupervised icons and texts.
				case ACTUAL_ACTIVITY_END:
					ActivityEndItem aei = (ActivityEndItem)currentRow;
					causal = aei.causal;
					boolean isSupervised = aei.supervised;
					if (causal == null) {
						if (!isSupervised) {
							iconId = R.drawable.ic_storia_pause_not_supervised;
							eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_pause_not_supervised);
							operatorLabelId = R.string.dettagli_lavoro_storia_fragment_label_causal_end;
						} else {
							iconId = R.drawable.ic_storia_pause;
							eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_pause);
						}
					} else {
						if (!isSupervised) {
							iconId = R.drawable.ic_storia_stop_not_supervised;
							eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_stop_not_supervised);
						} else {
							iconId = R.drawable.ic_storia_stop;
							eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_stop);
						}
					}
					quantity = null;
					componentName = null;
					break;

				case ARTICLE_STAGE_REOPENING_REQUEST:
				case ARTICLE_STAGE_REOPENING:
					iconId = R.drawable.ic_storia_reopening;
					eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_reopening);
					causal = null;
					quantity = null;
					componentName = null;
					break;

				case ARTICLE_STAGE_PRODUCED_QUANTITY:
					StageQuantityItem dsi = (StageQuantityItem)currentRow;
					// The quantity text is the stage's quantity prefix followed by the formatted
					// decimal.
					quantity = ((StageInfo)h.stage).getQuantityPrefix() + BigDecimalUtils.formatDecimal(dsi.quantity, null);
					// Both operands are plain booleans, so & gives the same result as &&. The
					// piece count is added only for rows outside a group, as " (<lower-cased
					// piece-count label>: <count>)".
					if (showPieceCount & currentRow.group == null) {
						quantity += " (" + res.getString(R.string.dettagli_lavoro_storia_fragment_evento_contapezzi).toLowerCase() +
								": " + BigDecimalUtils.formatDecimal(dsi.pieceCount, null) + ")";
					}
					// A negative quantity is shown as a correction, with the "fix" icon and text.
					// Zero and positive values count as normal deliveries.
					if (dsi.quantity.signum() == -1) {
						iconId = R.drawable.ic_storia_scaricamento_pezzi_negativo;
						eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_delivery_fix);
					} else {
						iconId = R.drawable.ic_storia_scaricamento_pezzi;
						eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_delivery);
					}
					if ((h.stage.group == null) && (currentRow.group == null)) {
						enableEdit = true;
					}
					causal = null;
					componentName = null;
					break;

				case ARTICLE_STAGE_REJECTED_QUANTITY:
					StageQuantityItem rsi = (StageQuantityItem)currentRow;
					// Rejections take their causal from the item, so the causal row below shows it
					// and its notes replace any other notes.
					quantity = ((StageInfo)h.stage).getQuantityPrefix() + BigDecimalUtils.formatDecimal(rsi.quantity, null);
					//Genero etichetta ed icona in base al segno della quantità
					if (rsi.quantity.signum() == -1) {
						iconId = R.drawable.ic_storia_scarto_pezzi_negativo;
						eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_rejection_fix);
					} else {
						iconId = R.drawable.ic_storia_scarto_pezzi;
						eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_rejection);
					}
					causal = rsi.causal;
					if ((h.stage.group == null) && (currentRow.group == null)) {
						enableEdit = true;
					}
					componentName = null;
					break;

				case QUALITY_CONTROL_RECORD:
					QualityRecordItem qri = (QualityRecordItem)currentRow;
					// The score uses the stage's quantity prefix too, and it is shown in the
					// quantity row.
					String score = ((StageInfo)h.stage).getQuantityPrefix() + BigDecimalUtils.formatDecimal(qri.value, null);
					//Genero etichetta ed icona in base al pass
					if (qri.passed) {
						iconId = R.drawable.ic_storia_quality_control_passed;
						eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_quality_control_passed);
					} else {
						iconId = R.drawable.ic_storia_quality_control_failed;
						eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_quality_control_failed);
					}
					quantity = score;
					causal = null;
					componentName = null;
					// Blank details become null, which hides the notes view.
					notes = StringUtils.trimOrNull(qri.details);
					break;

				case ACTUAL_ACTIVITY_REPORT:
					eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_report);
					ActualActivityReportItem ari = (ActualActivityReportItem)currentRow;
					iconId = R.drawable.ic_storia_report;
					// A zero report quantity hides the quantity row instead of showing a zero.
					quantity = !BigDecimalUtils.isZero(ari.quantity) ?
							((StageInfo)h.stage).getQuantityPrefix() + BigDecimalUtils.formatDecimal(ari.quantity, null) : null;
					causal = null;
					componentName = null;
					notes = ari.notes;
					customId = ari.customId;
					isCompletionRequested = ari.completionRequested;
					break;

				case COMPONENT_USED_QUANTITY:
					ComponentQuantityItem ucc = (ComponentQuantityItem)currentRow;
					eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_use_component);
					iconId = R.drawable.ic_storia_use_component;
					quantity = BigDecimalUtils.formatDecimal(ucc.quantity, null);
					// When a unit is present, its name is placed before the number, giving "<unit
					// name> <quantity>".
					if (ucc.unit != null) {
						quantity = ucc.unit.name + " " + quantity;
					}
					componentName = ucc.componentName;
					causal = null;
					if ((h.stage.group == null) && (currentRow.group == null)) {
						enableEdit = true;
					}
					break;

				case ACTUAL_ACTIVITY_NOTES:
					ActualActivityNotesItem aani = (ActualActivityNotesItem)currentRow;
					eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_actual_activity_notes);
					iconId = R.drawable.ic_storia_actual_activity_notes;
					quantity = null;
					causal = null;
					componentName = null;
					notes = aani.notes;
					break;

				case COMPONENT_REJECTED_QUANTITY:
					ComponentQuantityItem rcc = (ComponentQuantityItem)currentRow;
					eventString = res.getString(R.string.dettagli_lavoro_storia_fragment_evento_reject_component);
					iconId = R.drawable.ic_storia_reject_component;
					quantity = BigDecimalUtils.formatDecimal(rcc.quantity, null);
					if (rcc.unit != null) {
						quantity = rcc.unit.name + " " + quantity;
					}
					componentName = rcc.componentName;
					causal = rcc.causal;
					if ((h.stage.group == null) && (currentRow.group == null)) {
						enableEdit = true;
					}
					break;

				// Unknown types get iconId -1 and no text. The iconId > 0 check below then clears
				// the image instead of loading an invalid resource.
				default:
					quantity = null;
					causal = null;
					componentName = null;
					iconId = -1;
					eventString = null;
					break;
			}

			//Gruppo
			ArticleStageGroupInfo groupItem = currentRow.group;
			// The group code falls back to an empty string, so the group badge is still shown when
			// the code is null.
			if (groupItem != null) {
				String groupCode = groupItem.code;
				holder.groupCodeTV.setText(groupCode == null ? "" : groupCode);
				groupLayout.setVisibility(View.VISIBLE);
			} else {
				groupLayout.setVisibility(View.GONE);
			}

			//Alcune informazioni differiscono a seconda del tipo di record
			String timestampString;
			// Reports show only the date plus the elapsed duration. The deferred-supervised row
			// appears only for a report that has a machine and is not supervised.
			if (currentRow.type == HistoryEventType.ACTUAL_ACTIVITY_REPORT) {
				String dateString = DateTimeFormatUtil.formatRelativeDate(0, currentRow.timestamp);
				ActualActivityReportItem reportItem = (ActualActivityReportItem)currentRow;
				String elapsedString = StringUtils.formatDuration(reportItem.elapsed);
				timestampString = dateString + res.getString(R.string.dettagli_lavoro_storia_fragment_durata) + elapsedString;
				if ((reportItem.machine != null) && !reportItem.supervised) {
					deferredSupervisedTR.setVisibility(View.VISIBLE);
				} else {
					deferredSupervisedTR.setVisibility(View.GONE);
				}
			} else {

				//Facciamo display del timestamp
				if (CompanyEnum.hideHistoryTime(operatorId)) {
					timestampString = DateTimeFormatUtil.formatRelativeDate(0, currentRow.timestamp);
				} else {
					timestampString = DateTimeFormatUtil.formatDateTime(0, 2, currentRow.timestamp);
				}
				deferredSupervisedTR.setVisibility(View.GONE);
			}
			holder.timestampTV.setText(timestampString);

			//Visualizzo/nascondo eventuale elemento richiesta di chiusura
			holder.completionRequestIV.setVisibility(isCompletionRequested ? View.VISIBLE : View.GONE);

			//Etichetta del tipo di evento
			holder.eventTypeTV.setText(eventString);

			//Operatore
			if (currentRow.operator != null) {
				holder.operatorLabelTV.setText(operatorLabelId);
				holder.operatorTV.setText(currentRow.operator.toString());
				holder.operatorRow.setVisibility(View.VISIBLE);
			} else {
				holder.operatorRow.setVisibility(View.GONE);
			}

			//Risorsa
			if (currentRow.machine != null) {
				holder.machineTV.setText((String)currentRow.machine.name);
				holder.machineRow.setVisibility(View.VISIBLE);
			} else {
				holder.machineRow.setVisibility(View.GONE);
			}

			//Causale
			TableRow causalRow = holder.causalRow;
			// The displayed causal text is the description if it is not blank, then the short
			// name, then the numeric id. For example, with a blank description and short name
			// "S1", the row shows "S1". The causal's notes also replace the notes set by the
			// switch, even when they are null.
			if (causal != null) {
				causalRow.setVisibility(View.VISIBLE);
				String causalText;
				if (!StringUtils.isBlank((String)causal.description)) {
					causalText = (String)causal.description;
				} else if (!StringUtils.isBlank((String)causal.shortName)) {
					causalText = (String)causal.shortName;
				} else {
					causalText = Integer.toString(causal.id);
				}
				holder.causalTV.setText(causalText);
				//Recupero le note dell'evento dalla causale.
				notes = causal.notes;
			} else {
				causalRow.setVisibility(View.GONE);
			}

			//Componente
			TableRow componentRow = holder.componentRow;
			if (componentName != null) {
				componentRow.setVisibility(View.VISIBLE);
				holder.componentTV.setText(componentName);
			} else {
				componentRow.setVisibility(View.GONE);
			}

			//Quantità
			TableRow quantityRow = holder.quantityRow;
			if (quantity != null) {
				quantityRow.setVisibility(View.VISIBLE);
				holder.quantityTV.setText(quantity);
			} else {
				quantityRow.setVisibility(View.GONE);
			}

			//Note evento
			TextView notesTV = holder.notesTV;
			if (notes != null) {
				notesTV.setText(notes);
				notesTV.setVisibility(View.VISIBLE);
			} else {
				notesTV.setVisibility(View.GONE);
			}

			//Icona del tipo di evento
			ImageView iconIV = holder.iconIV;
			// Valid drawable resource ids are positive, so -1 from the default case clears the
			// icon.
			if (iconId > 0) {
				iconIV.setImageResource(iconId);
			} else {
				iconIV.setImageBitmap(null);
			}

			//Codice personalizzato
			if (customId != null) {
				holder.customIdTV.setText(customId);
				holder.customIdRow.setVisibility(View.VISIBLE);
			} else {
				holder.customIdRow.setVisibility(View.GONE);
			}

			//Edit
			if (enableEdit) {
				Settings.OwnRecordsMode permission = editPermission;
				if (permission == Settings.OwnRecordsMode.ENABLED_ALL) {
					editIV.setVisibility(View.VISIBLE);
					editIV.setTag(currentRow);
				} else if (permission == Settings.OwnRecordsMode.ENABLED_ONLY_OWN) {
					if (currentRow.operator == null) {
						editIV.setVisibility(View.GONE);
						editIV.setTag(null);
					} else if (currentRow.operator.id != operatorId) {
						editIV.setVisibility(View.GONE);
						editIV.setTag(null);
					} else {
						editIV.setVisibility(View.VISIBLE);
						editIV.setTag(currentRow);
					}
				} else {
					editIV.setVisibility(View.GONE);
					editIV.setTag(null);
				}
			} else {
				editIV.setVisibility(View.GONE);
				editIV.setTag(null);
			}

			// Rows with rowStyle 2 get no background. Every other value gets the light red colour.
			if (currentRow.rowStyle == 2) {
				holder.rowView.setBackground(null);
			} else {
				holder.rowView.setBackgroundColor(ContextCompat.getColor(MyApplication.appContext, R.color.rosso_chiarissimo));
			}

			//Equipments
			if (currentRow.type == HistoryEventType.ACTUAL_ACTIVITY_START) {
				ActualActivityStartItem asi = (ActualActivityStartItem)currentRow;
				ArrayList<EquipmentRow2> equipments = asi.equipments;
				if (equipments != null && equipments.size() > 0) {
					LinearLayout equipmentsLayout = holder.equipmentsLayout;
					equipmentsLayout.removeAllViews();
					LayoutInflater inflater = LayoutInflater.from(equipmentsLayout.getContext());
					// All rows go into one flat layout: a code row for each piece of equipment,
					// followed by one serial row for each of its serials.
					for (EquipmentRow2 row : equipments) {
						LinearLayout equipmentRow = (LinearLayout)inflater.inflate(
								R.layout.fragment_dettagli_lavoro_storia_equipment_code_row,
								equipmentsLayout, false);
						equipmentsLayout.addView(equipmentRow);
						TextView codeTV = (TextView)equipmentRow.findViewById(R.id.articleCodeTV);
						codeTV.setText(row.code);
						ArrayList<String> serials = row.serials;
						for (String serial : serials) {
							LinearLayout serialRow = (LinearLayout)inflater.inflate(
									R.layout.fragment_dettagli_lavoro_storia_equipment_serial_row,
									equipmentsLayout, false);
							equipmentsLayout.addView(serialRow);
							TextView serialTV = (TextView)serialRow.findViewById(R.id.lotCodeTV);
							serialTV.setText(serial);
						}
					}
					holder.equipmentsView.setVisibility(View.VISIBLE);
				} else {
					holder.equipmentsView.setVisibility(View.GONE);
				}
			} else {
				holder.equipmentsView.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			editIV.setVisibility(View.GONE);
			editIV.setTag(null);
			ErrorLogger.saveException(e, true);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is the ordinal of the event type's row type. Since only one layout is ever
		// inflated, this only affects how RecyclerView pools holders.
		return historyData.items.get(position).type.getRowType().ordinal();
	}

	@Override
	public int getItemCount() {
		// The count follows historyData.items, so historyData must be set before the list asks for
		// it.
		return historyData.items.size();
	}
}
