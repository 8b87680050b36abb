/*
 * Binds a flat list of component rows into a RecyclerView, with one view type per row kind: parent
 * stage rows, component rows, horizontal dividers and the header before orphan components. The
 * constructor takes the components holder, the display settings and the image listener out of the
 * work-details data, so the adapter reads the same list the activity fills. getItemCount,
 * getItemViewType and onBindViewHolder all index that list. onBindViewHolder first fills the part
 * that belongs only to parent or component rows and keeps the shown ComponentBase in
 * componentData. A shared block then fills name, subtitle, code, image and status icon according
 * to the display settings, while divider and header rows get no binding.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.BitmapUtil;
import unnamed.ChildViewHolder;
import unnamed.ComponentBase;
import unnamed.ComponentItem;
import unnamed.ComponentType;
import unnamed.ComponentViewHolder;
import unnamed.ComponentsData;
import unnamed.DebugLog;
import unnamed.EntityReference;
import unnamed.HolderContext;
import unnamed.MultiActionViewHolder;
import unnamed.BigDecimalUtils;
import unnamed.PreferenceChangeListener;
import unnamed.RowType;
import unnamed.StageViewHolder;
import unnamed.StringUtils;
import unnamed.UiUtils;

public final class DettagliComponentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
  {
    static
      {
        DebugLog.makeLogTag("ComponentsAdapter");
      }


    public final Activity activity;

    /**
     * Holds the components list in its data field, which every adapter method casts to
     * ComponentsData; adapter positions index its items list.
     */
    public final PreferenceChangeListener dettagliState;

    public final EntityReference displaySettings;

    public final ArticleImageManager listener;

    public final PreferenceChangeListener clickHandler;

    public final HolderContext longClickHandler;

    /**
     * Resolved once in the constructor and painted behind component rows whose type is ORPHAN.
     */
    public final int orphanComponentColor;


    public DettagliComponentsAdapter(Activity activity, DettagliLavoroActivity.WorkDetailsData dettagliState)
      {
        super();
        @Opt int frameColor = ContextCompat.getColor(MyApplication.appContext, R.color.nero);
        @Opt int subTitleColor = ContextCompat.getColor(MyApplication.appContext, R.color.rosso_scuro);
        @Opt int dimmedColor = UiUtils.DEFAULT_INT;
        this.orphanComponentColor = ContextCompat.getColor(MyApplication.appContext, R.color.dettagli_lavoro_orphan_component);
        this.activity = activity;
        this.dettagliState = dettagliState.components;
        this.displaySettings = dettagliState.settings;
        this.listener = dettagliState.listener;
        // Both handlers are built around this adapter and are passed to every parent and component
        // view holder made in onCreateViewHolder.
        this.clickHandler = new PreferenceChangeListener(this);
        this.longClickHandler = new HolderContext(this);
      }


    @Override
    public int getItemViewType(int position)
      {
        // Returns the ordinal of the row kind, and both onCreateViewHolder and onBindViewHolder
        // turn it back into a RowType through RowType.values(), so all three must keep indexing
        // the same enum.
        RowType type = ((ComponentItem) ((ComponentsData) this.dettagliState.data).items.get(position)).kind;
        return type.ordinal();
      }


    @Override
    public int getItemCount()
      {
        return ((ComponentsData) this.dettagliState.data).items.size();
      }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
      {
        // Ordinals 0 to 3 pick the parent, component, divider and orphan-header layouts; the last
        // two get a MultiActionViewHolder built with false and receive neither click handler.
        @Opt RowType rowType = RowType.values()[viewType];
        @Opt View view;
        switch(rowType.ordinal())
          {
            case 0: // PARENT
              view = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_components_parent_row, parent, false);
              return new StageViewHolder(view, this.clickHandler, this.longClickHandler);
            case 1: // COMPONENT
              view = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_components_child_row, parent, false);
              return new ChildViewHolder(view, this.clickHandler, this.longClickHandler);
            case 2: // divisore orizzontale
              view = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_components_horizontal_divider, parent, false);
              return new MultiActionViewHolder(view, false);
            case 3: // intestazione componenti orfani
              view = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_components_orphans_header, parent, false);
              return new MultiActionViewHolder(view, false);
          }
        return null;
      }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
      {
        @Opt ComponentItem item = (ComponentItem) ((ComponentsData) this.dettagliState.data).items.get(position);
        // The row type is read from the holder, which was created for this position's view type,
        // so the cast in each branch matches the holder class built in onCreateViewHolder.
        @Opt RowType rowType = RowType.values()[holder.getItemViewType()];
        // This stays null for divider and orphan-header rows; the shared block below runs only for
        // PARENT and COMPONENT, where the switch has already set it.
        @Opt ComponentBase componentData = null;
        switch(rowType)
          {
            case PARENT:
              {
                @Opt StageViewHolder concreteHolder = (StageViewHolder) holder;
                @Opt View rootView = concreteHolder.stageLayout;

                componentData = item.parent;

                // The id and sort key are stored on the holder whether or not the row ends up
                // hidden.
                concreteHolder.itemId = componentData.id;
                concreteHolder.itemKey = componentData.sortKey;

                // A blank title hides the whole stage layout instead of leaving an empty row.
                if(!StringUtils.isBlank(item.parent.title))
                  {
                    concreteHolder.stageDescription.setText(item.parent.title);
                    rootView.setVisibility(View.VISIBLE);
                  }
                else
                    rootView.setVisibility(View.GONE);
                break;
              }
            case COMPONENT:
              {
                @Opt ChildViewHolder concreteHolder = (ChildViewHolder) holder;
                @Opt View quantityContainer = concreteHolder.quantityContainer;
                @Opt TextView title = concreteHolder.title;

                componentData = item.child;

                // Holders are recycled, so the background is cleared for non-orphan rows; without
                // the else branch, a reused holder would keep the orphan color.
                if(item.child.type == ComponentType.ORPHAN)
                    concreteHolder.background.setBackgroundColor(this.orphanComponentColor);
                else
                    concreteHolder.background.setBackground(null);

                concreteHolder.itemId = componentData.id;
                concreteHolder.itemKey = componentData.sortKey;

                if(!TextUtils.isEmpty(item.child.title))
                  {
                    title.setText(item.child.title);
                    title.setVisibility(View.VISIBLE);
                  }
                else
                    title.setVisibility(View.GONE);

                // A zero quantity hides both the quantity block and the usage icon; any non-zero
                // quantity shows them, formatted by formatDecimal with the component unit beside
                // it.
                boolean hasComponentQuantity = !BigDecimalUtils.isZero(item.child.quantity);
                if(hasComponentQuantity)
                  {
                    concreteHolder.quantity.setText(BigDecimalUtils.formatDecimal(item.child.quantity, null));

                    concreteHolder.unitLabel.setText(componentData.unit);

                    quantityContainer.setVisibility(View.VISIBLE);
                  }
                else
                    quantityContainer.setVisibility(View.GONE);

                concreteHolder.usageIcon.setVisibility(hasComponentQuantity ? View.VISIBLE : View.GONE);
                break;
              }
          }

        if(rowType == RowType.PARENT || rowType == RowType.COMPONENT)
          {
            // Both StageViewHolder and ChildViewHolder reach this cast, so both must be
            // ComponentViewHolder subtypes.
            @Opt ComponentViewHolder concreteHolder = (ComponentViewHolder) holder;
            @Opt ImageView image = concreteHolder.image;
            @Opt TextView codeTop = concreteHolder.codeTop;
            @Opt TextView codeAlt = concreteHolder.codeAlt;
            @Opt TextView subtitle = concreteHolder.subtitle;
            @Opt ImageView statusIcon = concreteHolder.statusIcon;

            boolean showSubtitle = this.displaySettings.showSubtitle;
            boolean useName = this.displaySettings.useName;

            // Visibility is first set from the setting and then narrowed in the block below: with
            // showSubtitle on, the subtitle stays visible only if the other name is non-empty and
            // differs from the main name, so useName true with name and alternateName holding the
            // same text hides it.
            subtitle.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);

            // Nome principale: il nome o il nome alternativo, secondo il setting.
            String mainName = useName ? componentData.name : componentData.alternateName;
            concreteHolder.nameText.setText(mainName);

            // Sottotitolo: l'altro nome, solo se presente e diverso dal principale.
            if(showSubtitle)
              {
                String otherName = useName ? componentData.alternateName : componentData.name;
                if(!TextUtils.isEmpty(otherName) && !otherName.equals(mainName))
                  {
                    subtitle.setText(otherName);
                    subtitle.setVisibility(View.VISIBLE);
                  }
                else
                    subtitle.setVisibility(View.GONE);
              }

            // Codice tra parentesi, solo se diverso dal nome.
            boolean altCode = false;
            // The code is shown only when showCode is on, the code is non-empty and it differs
            // from name (it is never compared with alternateName). With useName it goes to
            // codeAlt; otherwise it goes to codeTop only when the subtitle is enabled, so useName
            // false with showSubtitle false shows no code at all.
            boolean topCode = false;
            if(this.displaySettings.showCode &&
                !TextUtils.isEmpty(componentData.code) &&
                !componentData.code.equals(componentData.name))
              {
                if(useName)
                    altCode = true;
                else
                    topCode = showSubtitle;
              }
            if(altCode)
              {
                codeAlt.setText("(" + componentData.code + ")");
                codeAlt.setVisibility(View.VISIBLE);
              }
            else
                codeAlt.setVisibility(View.GONE);
            if(topCode)
              {
                codeTop.setText("(" + componentData.code + ")");
                codeTop.setVisibility(View.VISIBLE);
              }
            else
                codeTop.setVisibility(View.GONE);

            // Immagini
            if(this.displaySettings.showImage)
              {
                // The image state and bitmap come from the component's owner, not from the
                // component itself. Image and statusIcon are updated only when showImage is on;
                // otherwise they keep whatever the holder last showed.
                int imageState = componentData.owner.imageState;
                if(componentData.owner.image == null)
                  {
                    // Without a bitmap, the view wraps a placeholder chosen by kind: raw materials
                    // get their own no-image drawable and every other kind gets the article one.
                    image.setLayoutParams(new FrameLayout.LayoutParams
                            (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    image.setImageResource(componentData.kind == ComponentKind.RAW_MATERIAL ?
                        R.drawable.ic_dettagli_lavoro_raw_material_no_image :
                        R.drawable.ic_lavori_article_no_image);
                  }
                else
                  {
                    image.setImageBitmap(componentData.owner.image);
                    // A bitmap is sized with fitLayoutParams against the frame width and height
                    // dimensions, which replaces any wrap-content params a recycled holder may
                    // still carry.
                    image.setLayoutParams(BitmapUtil.fitLayoutParams(componentData.owner.image,
                            R.dimen.dettagli_lavoro_fragment_component_image_frame_width,
                            R.dimen.dettagli_lavoro_fragment_component_image_frame_height));
                  }

                // Icona di stato dell'immagine
                switch(imageState)
                  {
                    // States 2 and 3 share the to-be-downloaded icon, 4 shows the broken one and 5
                    // and 6 the to-be-uploaded one; any other state clears and hides the icon.
                    case 2:
                    case 3:
                        statusIcon.setImageResource(R.drawable.ic_lavori_cardview_article_image_to_be_downloaded);
                        statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        statusIcon.setImageResource(R.drawable.ic_lavori_cardview_article_image_broken);
                        statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                    case 6:
                        statusIcon.setImageResource(R.drawable.ic_lavori_cardview_article_image_to_be_uploaded);
                        statusIcon.setVisibility(View.VISIBLE);
                        break;
                    default:
                        statusIcon.setImageDrawable(null);
                        statusIcon.setVisibility(View.GONE);
                        break;
                  }
              }

            // Detail and unit texts are set for every parent and component row, whatever the
            // display settings.
            concreteHolder.detailText.setText(componentData.detail);

            concreteHolder.unitText.setText(componentData.unit);
          }
      }
  }
