/*
 * Feeds a RecyclerView from listData.article. Each row's ArticleRowType ordinal serves as its view
 * type, and onCreateViewHolder inflates one of four layouts from it. Binding runs in two passes.
 * The first pass depends on the row type: it sets the stage title for parent rows, and the
 * relative quantity, orphan background and rejected-by-parent line for component rows. The second
 * pass is shared and driven by displaySettings; it fills the main and secondary fields, the
 * model-article label, the image with its sync-state icon, and total quantity with unit. Divider
 * and orphans-header rows are only inflated and never bound.
 */
package it.mimedex.iriday;

import unnamed.BitmapUtil;
import androidx.recyclerview.widget.RecyclerView;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.ItemViewHolder3;
import unnamed.BigDecimalUtils;
import unnamed.BomNodeType;
import unnamed.CallbackHolder;
import unnamed.ComponentInfo;
import unnamed.ComponentRowInfo;
import unnamed.ComponentRowViewHolder;
import unnamed.DetailViewHolder;
import unnamed.DividerViewHolder;
import unnamed.ItemCallback;
import unnamed.DebugLog;
import unnamed.ParentRowInfo;
import unnamed.StringUtils;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import unnamed.ViewInflater;
import unnamed.ViewParams;

/**
 * Adapter for the components list of a job detail. It shows parent rows, component rows, a divider
 * and an orphans header, each with its own layout. Row data is read from listData.article on every
 * call, so the adapter keeps no copy of the list.
 */
public final class ComponentsAdapter extends RecyclerView.Adapter {
  /** The activity that hosts the list container.*/
  public Activity activity;
  
  /** Holds data for the list view.*/
  public ProducedCache listData;
  /** Holds data for the list item view.*/
  public CallbackHolder stateHolder;
  /**
   * Handed to every parent and component view holder when it is created; the adapter does not read
   * it anywhere else.
   */
  public ItemCallback imageCache;
  public ArticleImageLauncher clickListener;
  /** Holds settings for list view layout.*/
  public ViewParams displaySettings;
  
  /** The color of orphan row background.*/
  public int orphanColor;
  
  static {
    DebugLog.makeLogTag("ComponentsAdapter");
  }
  
  /**
   * The returned ordinal is later used as an index into ArticleRowType.values(), so every row
   * mode needs a ArticleRowType constant at the same position.
   */
  @Override public int getItemViewType(int position) {
    final DetailsSummary lModel =
      listData.article;
    final ArticleRow row = (ArticleRow) lModel.rows.get(position);
    // For example, a row whose type is the third ArticleRowType constant reports view type 2,
    // which onCreateViewHolder maps back with values()[2].
    return row.type.ordinal();
  }//getItemViewType
  
  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final ItemCallback lImageCache = imageCache;
    final CallbackHolder lStateHolder = stateHolder;
    // Reverses getItemViewType: viewType is the row's ArticleRowType ordinal, so both methods rely
    // on the same values() order.
    final ArticleRowType type = ArticleRowType.values()[viewType];
    switch (type) {
      // Divider and orphans header share DividerViewHolder and differ only by layout;
      // onBindViewHolder has no case for them, so everything they show comes from the layout.
      case DIVIDER:
        final View dividerView =
          ViewInflater.inflate(parent,
              R.layout.fragment_dettagli_lavoro_components_horizontal_divider,
              parent, false);
        return new DividerViewHolder(dividerView);
      case ORPHANS_HEADER:
        final View dividerView2 =
          ViewInflater.inflate(parent,
              R.layout.fragment_dettagli_lavoro_components_orphans_header,
              parent, false);
        return new DividerViewHolder(dividerView2);
      case PARENT:
        final View parentView =
          ViewInflater.inflate(parent,
              R.layout.fragment_dettagli_lavoro_components_parent_row, parent,
              false);
        final DetailViewHolder currentViewHolder =
          new DetailViewHolder(parentView, lStateHolder,
              lImageCache);
        // For parent rows rootView is the inner stage layout, not the inflated view, so binding
        // collapses only that part when the stage code is empty and still fills the rest of the
        // row.
        currentViewHolder.rootView = parentView.findViewById(R.id.stageLayout);
        currentViewHolder.titleView =
          (TextView)parentView.findViewById(R.id.stageDescriptionTV);
        return currentViewHolder;
      case COMPONENT:
        final View componentView =
          ViewInflater.inflate(parent,
              R.layout.fragment_dettagli_lavoro_components_child_row, parent,
              false);
        final ComponentRowViewHolder componentHolder = new ComponentRowViewHolder(
            componentView, lStateHolder, lImageCache);
        // For components the whole inflated view is the root, so the orphan background set while
        // binding covers the full row.
        componentHolder.rootView = componentView;
        componentHolder.relativeQuantityView =
          (TextView)componentView.findViewById(R.id.relativeQuantityTV);
        componentHolder.declaredQuantitiesView =
          (TableLayout)componentView
            .findViewById(R.id.declaredQuantitiesTL);
        // The rejected-by-parent row and the declared-quantities table are toggled together while
        // binding: the table shows only when a nonzero rejected quantity is shown.
        componentHolder.rejectedByParentRow =
          (TableRow)componentView.findViewById(R.id.rejectedByParentTR);
        componentHolder.rejectedQuantityView =
          (TextView)componentView
            .findViewById(R.id.rejectedByParentQuantityTV);
        componentHolder.rejectedUnitView =
          (TextView)componentView.findViewById(R.id.rejectedByParentUnitCodeTV);
        return componentHolder;
      default:
        return null;
    }
  }//onCreateViewHolder
  
  @Override public int getItemCount() {
    final DetailsSummary listInfo = listData.article;
    // The count comes from the same rows list that getItemViewType and onBindViewHolder index, so
    // all three stay consistent.
    return listInfo.rows.size();
  }//getItemCount
  
  @Override public void onBindViewHolder(final ViewHolder holder, int position) {
    boolean lHasImage, lHasSecondaryField, lIsCodeMainField,
      lHasArticleCreatedByCode;
    
    final ViewParams lDisplaySettings = this.displaySettings;
    final DetailsSummary lModel =
      listData.article;
    final ArticleRow row = (ArticleRow) lModel.rows.get(position);
    
    // Holds the info fields shared by parent and component rows; the first switch sets it and the
    // second switch reads it only for those two types.
    ComponentRowInfo i = null;
    // The holder's view type equals the ordinal getItemViewType reported for this row, so the
    // casts below match the holder class created for it.
    final ArticleRowType type = ArticleRowType.values()[holder.getItemViewType()];
    switch (type) {
      case PARENT:
        final DetailViewHolder pholder =
          (DetailViewHolder)holder;
        final View rootView =
          pholder.rootView;
        final ParentRowInfo p = row.details;
        i = p;
        // The holder keeps the article id and model article id of the bound row, overwriting the
        // values a reused holder had from an earlier row.
        pholder.pendingPosition = i.articleId;
        pholder.pendingQuantity = i.modelArticleId;
        // An empty or null stage code hides the stage layout; the VISIBLE call in the other branch
        // restores a holder hidden for an earlier row.
        if (!TextUtils.isEmpty(p.stageCode)) {
          pholder.titleView.setText(p.stageCode);
          rootView.setVisibility(View.VISIBLE);
        } else {
          rootView.setVisibility(View.GONE);
        }//if
        break;
      case COMPONENT:
        final ComponentRowViewHolder cholder =
          (ComponentRowViewHolder)holder;
        final View rejectedByParentRow =
          cholder.rejectedByParentRow;
        final TextView relativeQuantityView =
          cholder.relativeQuantityView;
        final ComponentInfo c =
          row.component;
        i = c;
        // Orphan components get orphanColor as background; every other node type clears the
        // background with null, which also removes a color left on a reused holder.
        if (c.nodeType == BomNodeType.ORPHAN)
          cholder.rootView.setBackgroundColor(
              this.orphanColor);
        else
          cholder.rootView.setBackground(null);
        cholder.pendingPosition = i.articleId;
        cholder.pendingQuantity = i.modelArticleId;
        if (!TextUtils.isEmpty(c.relativeQuantity)) {
          relativeQuantityView.setText(c.relativeQuantity);
          relativeQuantityView.setVisibility(View.VISIBLE);
        } else {
          relativeQuantityView.setVisibility(View.GONE);
        }//if
        boolean lQuantitiesDeclared;
          // Example: a rejected quantity of 2.5 is formatted, shown with the row's unit code, and
          // makes the declared-quantities table visible; a zero quantity hides both the line and
          // the table.
          if (!BigDecimalUtils.isZero(c.rejectedQuantity)) {
            cholder.rejectedQuantityView.setText(
                BigDecimalUtils.formatDecimal(c.rejectedQuantity, null));
            cholder.rejectedUnitView.setText(i.unitCode);
            rejectedByParentRow.setVisibility(View.VISIBLE);
            lQuantitiesDeclared = true;
          } else {
            rejectedByParentRow.setVisibility(View.GONE);
            lQuantitiesDeclared = false;
          }//if
        cholder.declaredQuantitiesView
          .setVisibility(lQuantitiesDeclared ? View.VISIBLE : View.GONE);
        break;
    }//switch
    
    switch (type) {
      case PARENT:
      case COMPONENT:
        final ItemViewHolder3 rholder =
          (ItemViewHolder3)holder;
        
        final ImageView imageView = rholder.image;
        final TextView secondaryBaseArticleView =
          rholder.secondaryBaseArticle;
        final TextView mainBaseArticleView =
          rholder.mainBaseArticle;
        final TextView secondaryFieldView =
          rholder.secondaryField;
        final ImageView stateImage =
          rholder.stateImage;
        
        // The display flags are read on every bind, so a change in displaySettings shows up as
        // rows are bound again.
        lHasImage = lDisplaySettings.hasImageField;
        lHasSecondaryField = lDisplaySettings.hasSecondaryField;
        lIsCodeMainField = lDisplaySettings.hasIsCodeMainField;
        
        //Visibility settings.
        secondaryFieldView
          .setVisibility(lHasSecondaryField ? View.VISIBLE : View.GONE);
        
        final String mainField;
        // With code as main field the description becomes the secondary field, and the other way
        // round.
        if (lIsCodeMainField)
          mainField = i.articleCode;
        else
          mainField = i.description;
        rholder.mainField.setText(mainField);
        
        String secondaryField = null;
        if (lHasSecondaryField) {
          if (lIsCodeMainField)
            secondaryField = i.description;
          else
            secondaryField = i.articleCode;
          // Shown only when non-empty and different from the main field; e.g. code "A1" with
          // description "A1" shows a single line. With the secondary field off, the view stays
          // hidden from the call above.
          if (!TextUtils.isEmpty(secondaryField)
              && !secondaryField.equals(mainField)) {
            secondaryFieldView.setText(secondaryField);
            secondaryFieldView.setVisibility(View.VISIBLE);
          } else {
            secondaryFieldView.setVisibility(View.GONE);
          }//if
        }//if
        
        lHasArticleCreatedByCode = (lDisplaySettings.hasArticleCreatedByCodeField);
        
        boolean lHasSubLabel, lSubLabelInMainField;
        
        // The model-article code label needs the setting on, a non-empty code, and a code
        // different from the article code. It goes beside the main field when code is main, beside
        // the secondary field when description is main and a secondary field exists, and nowhere
        // otherwise.
        if (lHasArticleCreatedByCode && !TextUtils.isEmpty(i.modelArticleCode)
            && !i.modelArticleCode.equals(i.articleCode)) {
          if (lIsCodeMainField) {
            lHasSubLabel = false;
            lSubLabelInMainField = true;
          } else {
            if (lHasSecondaryField) {
              lHasSubLabel = true;
              lSubLabelInMainField = false;
            } else {
              lHasSubLabel = false;
              lSubLabelInMainField = false;
            }//if
          }//if
        } else {
          lHasSubLabel = false;
          lSubLabelInMainField = false;
        }//if
        
        if (lSubLabelInMainField) {
          // Shown in parentheses, e.g. model code M7 reads (M7).
          mainBaseArticleView.setText("(" + i.modelArticleCode + ")");
          mainBaseArticleView.setVisibility(View.VISIBLE);
        } else {
          mainBaseArticleView.setVisibility(View.GONE);
        }//if
        
        if (lHasSubLabel) {
          secondaryBaseArticleView.setText("(" + i.modelArticleCode + ")");
          secondaryBaseArticleView.setVisibility(View.VISIBLE);
        } else {
          secondaryBaseArticleView.setVisibility(View.GONE);
        }//if
        
        //Second section. 
        if (lHasImage) {
          // Only when the image field is enabled are the image view and the state icon updated
          // here.
          final int imageState = i.image.state;
          final Bitmap bkgImage = i.image.bitmap;
          // A loaded bitmap is sized by BitmapUtil.fitLayoutParams to the frame width and height
          // dimensions. Without one, wrap-content params replace any size left by an earlier
          // bitmap, and raw materials get their own placeholder.
          if (bkgImage != null) {
            imageView.setImageBitmap(bkgImage);
            imageView.setLayoutParams(
                BitmapUtil.fitLayoutParams(
                    i.image.bitmap,
                    R.dimen.dettagli_lavoro_fragment_component_image_frame_width,
                    R.dimen.dettagli_lavoro_fragment_component_image_frame_height));
          } else {
            imageView.setLayoutParams(
                new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            imageView.setImageResource(
                (i.bomType == BomType.RAW_MATERIAL)?
                  R.drawable.ic_dettagli_lavoro_raw_material_no_image:
                  R.drawable.ic_lavori_article_no_image);
          }//if
          //Icon for the image synchronization state code.
          switch (imageState) {
            // The icon depends only on the state value: 5 and 6 share the to-be-uploaded icon, 2
            // and 3 the to-be-downloaded icon, and 4 the broken icon; any other value clears and
            // hides it.
            case 5:
            case 6: {
              stateImage.setImageResource(
                  R.drawable.ic_lavori_cardview_article_image_to_be_uploaded);
              stateImage.setVisibility(View.VISIBLE);
              break;
            }//block
            case 2:
            case 3: {
              stateImage
                .setImageResource(
                    R.drawable.ic_lavori_cardview_article_image_to_be_downloaded);
              stateImage.setVisibility(View.VISIBLE);
              break;
            }//block
            case 4: {
              stateImage
                .setImageResource(R.drawable.ic_lavori_cardview_article_image_broken);
              stateImage.setVisibility(View.VISIBLE);
              break;
            }
            default: {
              stateImage.setImageDrawable(null);
              stateImage.setVisibility(View.GONE);
              break;
            }//default
          }//switch
        }//if
        
        //Third section.
        rholder.totalQuantity.setText(i.totalQuantity);
        // Total quantity and unit are set for both parent and component rows, after which control
        // falls into default, which only breaks.
        rholder.unitCode.setText(i.unitCode);
      default: break;
    }//switch
  }//onBindViewHolder
  
}//ComponentsAdapter
