/*
 * Binds the items of a ChannelState's messages list to a RecyclerView. Each item's type ordinal
 * doubles as the view type, and onCreateViewHolder maps it back to the enum. An article row shows
 * its code and description, one table row per entry with declared and checked quantities split
 * into integer and decimal parts, and a status icon. That status is picked from the article's
 * check progress and whether the model is completed. The unexpected-articles title is a divider
 * with nothing to bind. The click listener is attached once per created view, while the bound
 * article is stored as the root's tag on every bind.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.core.widget.ImageViewCompat;
import androidx.core.content.ContextCompat;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import it.mimedex.iriday.CursorRecord;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;

/** Rows of a checked delivery note: its articles with their quantities per unit and status. */
public final class CheckDocumentAdapter extends RecyclerView.Adapter<ViewHolder> {
   /**
    * Supplies the count, view types and items through messages, and isCompleted for the status;
    * all three are read on every call, so the list must match what the adapter was last notified
    * of.
    */
   public ChannelState model;
   public ContentListener listener;
   public ActionClickListener clickListener;
   /**
    * Unit text colors: the default one when an entry has no checked quantity, the error one when
    * the checked quantity is not valid.
    */
   public int defaultTextColor;
   public int errorTextColor;

   @Override
   public final int getItemCount() {
      return this.model.messages.size();
   }

   @Override
   public final int getItemViewType(int position) {
      // onCreateViewHolder turns this back into an enum with values()[viewType], so the two must
      // use the same enum.
      return ((DocumentListItem)this.model.messages.get(position)).type.ordinal();
   }

   @Override
   public final void onBindViewHolder(ViewHolder holder, int position) {
      ChannelState model = this.model;
      DocumentListItem item = (DocumentListItem)model.messages.get(position);
      switch(item.type) {
      case ARTICLE: {
         DocumentArticleViewHolder articleHolder = (DocumentArticleViewHolder)holder;
         ItemBatch article = item.batch;
         View rootView = articleHolder.root;
         TextView descriptionText = articleHolder.descriptionText;
         TableLayout quantitiesTable = articleHolder.quantitiesTable;
         rootView.setTag(article);
         TextView codeText = articleHolder.codeText;
         String code = article.articleCode;
         ArrayList entries = article.entries;
         codeText.setText(code);
         descriptionText.setText(article.description);
         String articleCode = article.articleCode;
         String description = article.description;
         int colorIdsValue = ColorIds.value;
         // The description is hidden (8, GONE) when it is empty or just repeats the code;
         // otherwise it is shown (0, VISIBLE).
         descriptionText.setVisibility(!TextUtils.isEmpty(description) && !description.equals(articleCode) ? 0 : 8);
         // Holders are recycled, so rows from the previous bind are removed first; without this
         // they would pile up.
         quantitiesTable.removeAllViews();
         LayoutInflater inflater = LayoutInflater.from(quantitiesTable.getContext());
         // An article without entries still gets one row, showing " -" as the unit and no
         // separator.
         if(entries.isEmpty()) {
            View rowView = inflater.inflate(R.layout.fragment_shipments_check_document_row_article_quantity, quantitiesTable, false);
            ((TextView)rowView.findViewById(R.id.unitTV)).setText(" -");
            rowView.findViewById(R.id.separatorTV).setVisibility(View.GONE);
            quantitiesTable.addView(rowView);
         }

         int entryCount = entries.size();

         for(int index = 0; index < entryCount; ++index) {
            ItemEntry entry = (ItemEntry)entries.get(index);
            View rowView = inflater.inflate(R.layout.fragment_shipments_check_document_row_article_quantity, quantitiesTable, false);
            TextView unitText = (TextView)rowView.findViewById(R.id.unitTV);
            CursorRecord unit = entry.unit;
            String rejectedText = "";
            unitText.setText(unit != null ? unit.textValue : "");
            // Element [0] of the split is the integer part and [1] the decimal part.
            String[] declaredParts = BigDecimalUtils.splitIntegerAndFraction(entry.declaredQuantity);
            ((TextView)rowView.findViewById(R.id.declaredQuantityIntegerTV)).setText(declaredParts[0]);
            ((TextView)rowView.findViewById(R.id.declaredQuantityDecimalTV)).setText(declaredParts[1]);
            // A valid checked quantity sets no color and keeps the inflated one. This is safe only
            // because each row view is freshly inflated on every bind.
            if(entry.quantity != null) {
               if(!entry.valid) {
                  unitText.setTextColor(this.errorTextColor);
               }
            } else {
               unitText.setTextColor(this.defaultTextColor);
            }

            BigDecimal totalQuantity = entry.quantity;
            if(totalQuantity != null) {
               String[] totalParts = BigDecimalUtils.splitIntegerAndFraction(totalQuantity);
               ((TextView)rowView.findViewById(R.id.totalQuantityIntegerTV)).setText(totalParts[0]);
               ((TextView)rowView.findViewById(R.id.totalQuantityDecimalTV)).setText(totalParts[1]);
            } else {
               // With no checked quantity, the separator is made INVISIBLE rather than GONE, so it
               // keeps its space, and the total fields keep their inflated text.
               rowView.findViewById(R.id.separatorTV).setVisibility(View.INVISIBLE);
            }

            TextView rejectedView = (TextView)rowView.findViewById(R.id.rejectedQuantityTV);
            // compareTo is used rather than equals, so 0.00 also counts as zero:
            // BigDecimal("0.00").equals(ZERO) is false, but compareTo gives 0.
            if(entry.rejectedQuantity.compareTo(BigDecimal.ZERO) != 0) {
               rejectedText = String.format(MyApplication.appContext.getString(R.string.shipments_check_document_fragment_row_article_rejected_quantity),
                     BigDecimalUtils.formatDecimal(entry.rejectedQuantity, null));
            }

            rejectedView.setText(rejectedText);
            quantitiesTable.addView(rowView);
         }

         // The first matching test wins. Articles outside the document, flagged ones and fully
         // checked ones keep their state even in a completed document. Only the rest show as
         // incomplete there; before completion they show as not started or in progress, with or
         // without rejections.
         boolean confirmed = model.isCompleted();
         ArticleCheckStatus checkState;
         if(!article.enforceLimit) {
            checkState = ArticleCheckStatus.NOT_IN_DOCUMENT;
         } else if(article.isFlagged()) {
            checkState = ArticleCheckStatus.INVALID_ROWS;
         } else if(article.isFullyChecked()) {
            if(article.hasRejected()) {
               checkState = ArticleCheckStatus.CHECKED_WITH_REJECTED;
            } else {
               checkState = ArticleCheckStatus.CHECKED;
            }
         } else if(confirmed) {
            checkState = ArticleCheckStatus.CHECK_INCOMPLETE;
         } else if(!article.isCheckStarted()) {
            checkState = ArticleCheckStatus.NOT_CHECKED;
         } else if(article.hasRejected()) {
            checkState = ArticleCheckStatus.CHECK_IN_PROGRESS_WITH_REJECTED;
         } else {
            checkState = ArticleCheckStatus.CHECK_IN_PROGRESS;
         }

         ImageView statusIcon = articleHolder.statusIcon;
         statusIcon.setImageResource(checkState.iconResId);
         int colorResId = checkState.colorResId;
         int colorIdsValueAgain = ColorIds.value;
         // The tint color comes from the chosen state's colorResId, resolved against the
         // application context.
         ImageViewCompat.setImageTintList(statusIcon, ColorStateList.valueOf(ContextCompat.getColor(MyApplication.appContext, colorResId)));
         statusIcon.setBackgroundResource(checkState.backgroundResId);
         articleHolder.statusBadge.setVisibility(article.hasBadge() ? 0 : 8);
         return;
      }
      default:
         return;
      }
   }

   @Override
   public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The inverse of getItemViewType: the ordinal is turned back into the item type.
      DocumentListItemType type = DocumentListItemType.values()[viewType];
      switch(type) {
      case ARTICLE: {
         View view = ViewInflater.inflate(parent, R.layout.fragment_shipments_check_document_row_article, parent, false);
         ActionClickListener clickListener = this.clickListener;
         DocumentArticleViewHolder articleHolder = new DocumentArticleViewHolder(view);
         articleHolder.root = view;
         // One shared listener per view, set here rather than in onBindViewHolder. It can reach
         // the current article through the tag set on each bind.
         view.setOnClickListener(clickListener);
         articleHolder.statusIcon = (ImageView)view.findViewById(R.id.statusIV);
         articleHolder.statusBadge = view.findViewById(R.id.statusBadgeV);
         articleHolder.codeText = (TextView)view.findViewById(R.id.articleCodeTV);
         articleHolder.descriptionText = (TextView)view.findViewById(R.id.articleDescriptionTV);
         articleHolder.quantitiesTable = (TableLayout)view.findViewById(R.id.quantitiesTL);
         return articleHolder;
      }
      case UNEXPECTED_ARTICLES_TITLE: {
         View view = ViewInflater.inflate(parent, R.layout.fragment_shipments_check_document_row_unexpected_articles_title, parent, false);
         return new DividerViewHolder(view);
      }
      // Any other item type gets no holder.
      default:
         return null;
      }
   }

   /** Holder of an article row. */
   public static final class DocumentArticleViewHolder extends ViewHolder {
      /**
       * The item view itself; bound articles are set as its tag.
       */
      public View root;
      public ImageView statusIcon;
      public View statusBadge;
      public TextView codeText, descriptionText;
      public TableLayout quantitiesTable;

      public DocumentArticleViewHolder(View itemView) {
         super(itemView);
      }
   }
}
