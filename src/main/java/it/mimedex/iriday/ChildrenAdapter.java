/*
 * Feeds a RecyclerView for the print screen from the rows of a shared PrintModel. Each row's kind
 * ordinal is its view type: header, article (checkbox, thumbnail, code, description, image-state
 * badge), printer spinner, and a buttons row. Selection lives in the shared data object (selected
 * ids, selected printer position, default printer id), so binding reads it fresh each time. View
 * holders receive clickListener and route row and button clicks through it. The printer spinner's
 * selection listener is wired to the same data object.
 */
package it.mimedex.iriday;

import unnamed.BitmapUtil;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.ArticleViewHolder;
import unnamed.ButtonsViewHolder;
import unnamed.DividerViewHolder;
import unnamed.DebugLog;
import unnamed.MenuButtonHolder;
import unnamed.NotificationParams;
import unnamed.PrintModel;
import unnamed.PrintRow;
import unnamed.PrintViewType;
import unnamed.PrinterItem;
import unnamed.PrinterViewHolder;
import unnamed.SpinnerSelectionListener;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import unnamed.ViewInflater;

public final class ChildrenAdapter extends RecyclerView.Adapter {
  @Override
  public int getItemCount() {
    return ((ArrayList) ((PrintModel) data.model).rows).size();
  }

  @Override
  public int getItemViewType(int position) {
    // The view type is the enum ordinal, and onCreateViewHolder turns it back into a PrintViewType
    // with values()[viewType].
    return ((PrintRow) ((ArrayList) ((PrintModel) data.model).rows).get(position)).kind.ordinal();
  }

  @Override
  public void onBindViewHolder(ViewHolder viewHolder,
                               int position) {
    final PrintModel model = (PrintModel) data.model;
    final PrintRow row = (PrintRow) ((ArrayList) model.rows).get(position);
    // Header rows have no case here because they carry nothing to bind.
    switch (row.kind) {
      case ARTICLE:
        ArticleViewHolder articleHolder = (ArticleViewHolder) viewHolder;
        // Holders are recycled, so the article id is rewritten on every bind to match the row now
        // shown.
        articleHolder.articleId = row.item.id;
        final ImageView thumbnailIV = articleHolder.imageView;
        final TextView descriptionTV = articleHolder.descriptionView;
        final ImageView imageStateIV = articleHolder.stateView;
        // The checkbox is set on every bind, even to false, so a recycled holder never keeps
        // another row's tick.
        articleHolder.checkBox.setChecked(((HashSet) data.selectedIds).contains(row.item.id));
        articleHolder.codeView.setText(row.item.code);
        // Description shows only when it is non-empty and differs from the code; for example, code
        // "A1" with description "A1" hides it.
        if (!TextUtils.isEmpty(row.item.description) && !row.item.description.equals(row.item.code)) {
          descriptionTV.setText(row.item.description);
          descriptionTV.setVisibility(View.VISIBLE);
        } else
          descriptionTV.setVisibility(View.GONE);
        final int imageState = row.item.image.state;
        // Layout params are reset in both branches: a bitmap is fitted to the square side
        // dimension, and otherwise the placeholder wraps its content.
        if (row.item.image.bitmap != null) {
          thumbnailIV.setImageBitmap(row.item.image.bitmap);
          thumbnailIV.setLayoutParams(BitmapUtil.fitLayoutParams(row.item.image.bitmap,
                  R.dimen.print_children_fragment_image_side,
                  R.dimen.print_children_fragment_image_side));
        } else {
          thumbnailIV.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                  FrameLayout.LayoutParams.WRAP_CONTENT));
          thumbnailIV.setImageResource(R.drawable.ic_lavori_article_no_image);
        }
        // badge for the image state: 2-3 to download, 5-6 to upload, 4 broken, otherwise none
        switch (imageState) {
          case 2:
          case 3:
            imageStateIV.setImageResource(R.drawable.ic_lavori_cardview_article_image_to_be_downloaded);
            imageStateIV.setVisibility(View.VISIBLE);
            break;
          case 5:
          case 6:
            imageStateIV.setImageResource(R.drawable.ic_lavori_cardview_article_image_to_be_uploaded);
            imageStateIV.setVisibility(View.VISIBLE);
            break;
          case 4:
            imageStateIV.setImageResource(R.drawable.ic_lavori_cardview_article_image_broken);
            imageStateIV.setVisibility(View.VISIBLE);
            break;
          default:
            imageStateIV.setImageDrawable(null);
            imageStateIV.setVisibility(View.GONE);
        }
        break;
      case PRINTERS:
        PrinterViewHolder printerHolder = (PrinterViewHolder) viewHolder;
        // selectedPrinter holds a spinner position, not a printer id; when it is null the spinner
        // keeps whatever it showed.
        if (data.selectedPrinter != null)
          printerHolder.printerSpinner.setSelection(((Integer) data.selectedPrinter).intValue());
        break;
      case BUTTONS:
        ButtonsViewHolder buttonsHolder = (ButtonsViewHolder) viewHolder;
        // Print is enabled only with at least one selected id and a chosen printer; with 0
        // selected it stays disabled.
        buttonsHolder.selectedView.setText(Integer.toString(((HashSet) data.selectedIds).size()));
        buttonsHolder.printButton.setEnabled(((HashSet) data.selectedIds).size() > 0 && data.selectedPrinter != null);
        break;
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent,
                                       int viewType) {
    // Header and the non-empty printer row fall out to the final return. Article, buttons and the
    // empty-printer case return early, and a type with no case yields null.
    ViewHolder viewHolder = null;
    NotificationParams clickListener = this.clickListener;
    View view;
    PrintViewType type = PrintViewType.values()[viewType];
    switch (type) {
      case HEADER:
        view = ViewInflater.inflate(parent, R.layout.fragment_print_children_row_header,
                parent, false);
        viewHolder = new DividerViewHolder(view);
        break;
      case ARTICLE:
        view = ViewInflater.inflate(parent, R.layout.fragment_print_children_row_article,
                parent, false);
        ArticleViewHolder articleViewHolder = new ArticleViewHolder(view);
        articleViewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        articleViewHolder.imageView = (ImageView) view.findViewById(R.id.imageIV);
        articleViewHolder.stateView = (ImageView) view.findViewById(R.id.imageStateIV);
        articleViewHolder.codeView = (TextView) view.findViewById(R.id.codeTV);
        articleViewHolder.descriptionView = (TextView) view.findViewById(R.id.descriptionTV);
        // The listener reference is taken when the holder is created, so later changes to the
        // field reach only newly created holders.
        articleViewHolder.clickListener = clickListener;
        view.setOnClickListener(articleViewHolder);
        return articleViewHolder;
      case PRINTERS:
        view = ViewInflater.inflate(parent, R.layout.fragment_print_children_row_printers,
                parent, false);
        PrinterViewHolder printerViewHolder = new PrinterViewHolder(view);
        final View noPrinterTV = view.findViewById(R.id.noPrinterTV);
        Spinner printerSpinner = (Spinner) view.findViewById(R.id.printerSpinner);
        printerViewHolder.printerSpinner = printerSpinner;
        PrintModel model = (PrintModel) data.model;
        Integer defaultPrinter = (Integer) data.defaultPrinter;
        // With no printers, the spinner is hidden and a message is shown instead, and no adapter
        // or selection listener is attached.
        if (((ArrayList) model.printers).isEmpty()) {
          printerSpinner.setVisibility(View.GONE);
          noPrinterTV.setVisibility(View.VISIBLE);
          return printerViewHolder;
        }
        ArrayAdapter<PrinterItem> spinnerAdapter = new ArrayAdapter<>(view.getContext(),
                R.layout.fragment_print_spinner_item, (ArrayList) ((PrintModel) data.model).printers);
        spinnerAdapter.setDropDownViewResource(R.layout.fragment_print_spinner_dropdown_item);
        printerSpinner.setAdapter(spinnerAdapter);
        AdapterView.OnItemSelectedListener spinnerListener = new SpinnerSelectionListener(data,
                (byte) 2);
        printerSpinner.setOnItemSelectedListener(spinnerListener);
        // The default printer is preselected only when nothing is selected yet. It is matched by
        // id, not position: ids [7, 12] with default 12 select position 1. With no match the
        // spinner stays on its first item.
        if (data.selectedPrinter == null && defaultPrinter != null) {
          for (int i = 0; i < ((ArrayList) ((PrintModel) data.model).printers).size(); i++) {
            PrinterItem item = (PrinterItem) ((ArrayList) ((PrintModel) data.model).printers).get(i);
            if (item.id == defaultPrinter.intValue()) {
              printerViewHolder.printerSpinner.setSelection(i);
              break;
            }
          }
        }
        printerViewHolder.printerSpinner.setVisibility(View.VISIBLE);
        noPrinterTV.setVisibility(View.GONE);
        viewHolder = printerViewHolder;
        break;
      case BUTTONS:
        // Read once at creation, so whether the skip button is wired or hidden is fixed for this
        // holder and is not updated on later binds.
        boolean hasPrinter = activity.state.selectedPrinter != null;
        view = ViewInflater.inflate(parent, R.layout.fragment_print_children_row_buttons,
                parent, false);
        ButtonsViewHolder buttonsViewHolder = new ButtonsViewHolder(view);
        final View printButton = view.findViewById(R.id.printButton);
        buttonsViewHolder.printButton = printButton;
        buttonsViewHolder.selectedView = (TextView) view.findViewById(R.id.selectedTV);
        buttonsViewHolder.clickListener = clickListener;
        printButton.setOnClickListener(buttonsViewHolder);
        View cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(buttonsViewHolder);
        View skipButton = view.findViewById(R.id.skipButton);
        if (hasPrinter)
          view.findViewById(R.id.skipButton).setOnClickListener(buttonsViewHolder);
        else
          skipButton.setVisibility(View.GONE);
        return buttonsViewHolder;
    }
    return viewHolder;
  }

  /**
   * Shared model and selection state that both binding and the spinner listener read and write.
   */
  public MenuButtonHolder data;
  public PrintActivity activity;
  public NotificationParams clickListener;

  static {
    DebugLog.makeLogTag("ChildrenAdapter");
  }

}
