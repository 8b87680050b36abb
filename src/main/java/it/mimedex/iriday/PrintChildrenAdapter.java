/*
 * Shows the rows held in data.data.rows, using each row's type ordinal as its view type.
 * onCreateViewHolder maps that number to a layout and holder. Article rows are bound from their
 * article and the shared selectedIds set, the printers row restores the spinner choice, and the
 * buttons row shows the selection count. One PrintChildrenClickListener, built in the constructor
 * with a reference back to this adapter, is handed to both article and button holders.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.ArticleImage;
import unnamed.DividerViewHolder;
import unnamed.PrintChildrenRow;
import unnamed.PrintChildrenState;
import unnamed.UiArea;
import unnamed.ViewInflater;
import unnamed.PrintChildRowHolder;
import unnamed.BitmapUtil;
import unnamed.ButtonsRowHolder;
import unnamed.DebugLog;
import unnamed.PrintersRowHolder;

/**
 * RecyclerView adapter for choosing child articles to print: header, article rows, a printer
 * picker and a buttons row, all read from the shared PrintChildrenState.
 */
public final class PrintChildrenAdapter extends RecyclerView.Adapter {

    static {
        DebugLog.makeLogTag("ChildrenAdapter");
    }

    public final PrintActivity printActivity;
    public final PrintChildrenState data;
    public final PrintChildrenClickListener listener;

    public PrintChildrenAdapter(PrintActivity printActivity, PrintChildrenState data) {
        this.printActivity = printActivity;
        this.data = data;
        // A single listener instance is created here and shared by every article and button holder
        // this adapter creates.
        this.listener = new PrintChildrenClickListener(this);
    }

    @Override
    public final int getItemCount() {
        return data.data.rows.size();
    }

    @Override
    public final int getItemViewType(int position) {
        PrintChildrenRow item = (PrintChildrenRow) data.data.rows.get(position);
        // The row type's ordinal is the view type, so the cases in onCreateViewHolder must follow
        // that enum's order.
        return item.type.ordinal();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int tipoVista) {
        // Indexing values() with the view type and switching on the result's ordinal amounts to
        // switching on the raw number; a view type outside the enum's range throws here.
        UiArea type = UiArea.values()[tipoVista];
        // the cases are the ordinals of PrintChildRowType
        switch (type.ordinal()) {
            case 0: {
                View rootView = ViewInflater.inflate(parent, R.layout.fragment_print_children_row_header, parent, false);
                return new DividerViewHolder(rootView);
            }
            case 1: {
                View rootView = ViewInflater.inflate(parent, R.layout.fragment_print_children_row_article, parent, false);
                return new PrintChildRowHolder(listener, rootView);
            }
            case 3: {
                View rootView = ViewInflater.inflate(parent, R.layout.fragment_print_children_row_printers, parent, false);
                return new PrintersRowHolder(rootView, data);
            }
            case 4: {
                View rootView = ViewInflater.inflate(parent, R.layout.fragment_print_children_row_buttons, parent, false);
                // Whether a printer id is set is read only when the holder is created, not on each
                // bind.
                return new ButtonsRowHolder(rootView, data.printerId != null, listener);
            }
            default:
                // View type 2, and any type not listed, gets no holder.
                return null;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // The selection set is read on every bind, so checkboxes and the count follow its current
        // contents after a rebind.
        HashSet articoliSelezionati = data.selectedIds;
        PrintChildrenRow item = (PrintChildrenRow) data.data.rows.get(position);
        switch (item.type) {
            case ARTICLE: {
                PrintChildRowHolder holder1 = (PrintChildRowHolder) vh;
                // Holders are reused across positions, so the holder keeps the id of the article
                // it currently shows.
                holder1.articleId = item.article.id;
                ImageView badge = holder1.badgeView;
                TextView desc2 = holder1.descriptionView;
                ImageView imageView = holder1.imageView;
                boolean matchSelected = articoliSelezionati.contains(item.article.id);
                holder1.checkBox.setChecked(matchSelected);
                holder1.nameView.setText(item.article.code);
                // The description line appears only when it is non-empty and differs from the
                // code. With code "A1" and description "A1", it is hidden.
                if (!TextUtils.isEmpty(item.article.description) && !item.article.description.equals(item.article.code)) {
                    desc2.setText(item.article.description);
                    desc2.setVisibility(View.VISIBLE);
                } else {
                    desc2.setVisibility(View.GONE);
                }
                ArticleImage img = item.article.image;
                int statoImmagine = img.stateId;
                Bitmap bitmap = img.bitmap;
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    // The bitmap is scaled to fit a square whose side is the
                    // print_children_fragment_image_side dimension.
                    imageView.setLayoutParams(BitmapUtil.fitLayoutParams(item.article.image.bitmap, R.dimen.print_children_fragment_image_side, R.dimen.print_children_fragment_image_side));
                } else {
                    // Layout params are reset here because a reused holder could still carry the
                    // fitted size from a previous article's bitmap.
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    imageView.setImageResource(R.drawable.ic_lavori_article_no_image);
                }
                // Image states 2 and 3 show the to-be-downloaded badge, 4 shows the broken badge,
                // and 5 and 6 show the to-be-uploaded badge. Any other state clears and hides the
                // badge, which a reused holder needs.
                if (statoImmagine == 2 || statoImmagine == 3) {
                    badge.setImageResource(R.drawable.ic_lavori_cardview_article_image_to_be_downloaded);
                    badge.setVisibility(View.VISIBLE);
                } else {
                    switch(statoImmagine) {
                        case 4:
                            badge.setImageResource(R.drawable.ic_lavori_cardview_article_image_broken);
                            badge.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                        case 6:
                            badge.setImageResource(R.drawable.ic_lavori_cardview_article_image_to_be_uploaded);
                            badge.setVisibility(View.VISIBLE);
                            break;
                        default:
                            badge.setImageDrawable(null);
                            badge.setVisibility(View.GONE);
                            break;
                    }
                }
                break;
            }
            case PRINTERS: {
                PrintersRowHolder holder3 = (PrintersRowHolder) vh;
                Integer positionStampante = data.printerPosition;
                if (positionStampante != null) {
                    // The spinner is moved only when a printer position is known; otherwise it
                    // keeps whatever it showed before.
                    holder3.spinner.setSelection(positionStampante.intValue());
                }
                break;
            }
            case BUTTONS: {
                ButtonsRowHolder holder4 = (ButtonsRowHolder) vh;
                holder4.countView.setText(Integer.toString(articoliSelezionati.size()));
                // Printing needs at least one selected article and a chosen printer position. For
                // example, three selections with no printer position leave the button disabled.
                holder4.printButton.setEnabled(articoliSelezionati.size() > 0 && data.printerPosition != null);
                break;
            }
            default:
                // Header rows and any other types have nothing to bind.
                break;
        }
    }
}
