package it.mimedex.iriday;

import android.app.Fragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DettagliLavoroActivity extends BaseActivity implements View.OnClickListener, DetailsListener, DettagliRefreshListener
{
	enum Section
	{
		DATI,
		COMPONENTI,
		STORIA,
		CONTROLLI
	}

	public static class DataFragment extends Fragment
	{
		private Integer articleId;
		public int timeoutSeconds = 60;
		public int userId;
		public int articleStageId;
		public boolean loading = false;
		public ActivityCache activityCache = new ActivityCache();
		public SparseArray imageCache = new SparseArray();
		public HashMap articleLabels = new HashMap();
		public ProducedCache filterState = new ProducedCache();
		boolean showEquipment;
		boolean hasChanges;
		// Gestione distinta base.
		public ArticleStageResult bomData = new ArticleStageResult();
		public List itemList = new ArrayList();
		Map cachedRows = new HashMap();
		boolean dataLoaded;
		private Handler handler;
		private boolean loading2;

		private class ComponentsLoadTask extends AsyncTask
		{
			ContentResolver resolver = MyApplication.getInstance().getContentResolver();
			String locale = Locale.getDefault().toString();

			volatile List articleList = new ArrayList();

			public DetailsSummary rowsHolder = new DetailsSummary();
			private DettagliLavoroActivity.Section section;
			private int articleStageId;
			volatile boolean cancelled;
			volatile ArticleStageResult result = new ArticleStageResult();

			private List queryRelatedArticles(BomNodeKind kind)
			{
				List result = new ArrayList();

				// Genera query.
				String joinItemArticle = null;
				String relQtyField = null;
				String whereNeedItem;
				String totRequiredTab;

				switch (kind)
				{
					case BOM_CHILD:
						relQtyField = " _bo.ChildQuantity AS _relativeQuantity";
						break;
					case ARTICLE_STAGE_REQUIRED_QUANTITIES:
						relQtyField = " _rq.Quantity AS _relativeQuantity";
						break;
					case ORPHAN:
						// For the ORPHAN kind the relative quantity is what the BOM asks for minus
						// what is already required across all stages of the same parent article; a
						// missing total counts as 0.
						relQtyField = " _bo.ChildQuantity - IFNULL(_totreq.Quantity,0) AS _relativeQuantity";
						break;
				}

				switch (kind)
				{
					case BOM_CHILD:
						joinItemArticle = " JOIN tBom _bo ON _pa._id = _bo.ParentArticleId";
						break;
					case ARTICLE_STAGE_REQUIRED_QUANTITIES:
						joinItemArticle = " JOIN tArticleStageRequiredQuantities _rq ON _as._id = _rq.ArticleStageId" +
								" JOIN tBom _bo ON _as.ArticleId = _bo.ParentArticleId AND _rq.ArticleId = _bo.ChildArticleId";
						break;
					case ORPHAN:
						joinItemArticle = " JOIN tBom _bo ON _pa._id = _bo.ParentArticleId";
						break;
				}

				whereNeedItem = "";
				totRequiredTab = "";

				if (kind == BomNodeKind.ORPHAN)
				{
					// Genera query accessoria.
					totRequiredTab = " LEFT JOIN (SELECT _as.ArticleId AS ParentArticleId " +
							", _rq.ArticleId, SUM(_rq.Quantity) AS Quantity " +
							"FROM tArticleStageRequiredQuantities _rq " +
							"JOIN tArticleStages _as ON _rq.ArticleStageId = _as._id " +
							"GROUP BY _as.ArticleId " +
							", _rq.ArticleId " +
							") AS _totreq ON _pa._id = _totreq.ParentArticleId AND _ar._id = _totreq.ArticleId";
				}

				switch (kind)
				{
					case BOM_CHILD:
						break;
					case ARTICLE_STAGE_REQUIRED_QUANTITIES:
						// Rows with zero or negative required quantity are left out of the stage
						// list.
						whereNeedItem = " AND _rq.Quantity > 0";
						break;
					case ORPHAN:
						// Only BOM children not fully covered by required quantities are kept; a
						// child with BOM quantity 5 and a total of 5 already required is dropped.
						whereNeedItem = " AND IFNULL(_totreq.Quantity,0) < _bo.ChildQuantity";
						break;
					default:
						// An unknown kind leaves whereNeedItem null, and string concatenation then
						// puts the text "null" into the query.
						whereNeedItem = null;
				}

				String queryComponents = "SELECT " +
						relQtyField +
						" , _pa.Quantity AS _parentQuantity, _ar._id AS _articleId, _ar.ArticleCode AS _articleCode" +
						", _ar.ArticleTypeId AS _articleTypeId, _ar.Notes AS _articleNote" +
						", _mo._id AS _modelArticleId, _mo.ArticleCode AS _modelArticleCode, _mo.IsStockable AS _modelArticleIsStockable" +
						", _st.Path AS _storePath" +
						", COALESCE(_unde.TranslatedCodeForCompany, _unde.TranslatedCode, _un.Code) AS _unitCode" +
						", _arde.Description AS _articleDescription" +
						", _im.Path AS _imagePath" +
						", _im.StateId AS _imageStateId" +
						", _im.ImageTimestamp AS _imageTimestamp" +
						" FROM tArticleStages _as" +
						" JOIN tArticles _pa ON _as.ArticleId = _pa._id" +
						joinItemArticle +
						" JOIN tArticles _ar ON _bo.ChildArticleId = _ar._id" +
						" JOIN tUnits _un ON _ar.UnitId = _un._id" +
						" LEFT JOIN tArticles _mo ON _ar.ModelArticleId = _mo._id" +
						" LEFT JOIN tStores _st ON _mo.DefaultStoreId = _st._id" +
						" LEFT JOIN tArticleDescriptions _arde ON _ar._id = _arde._id AND _arde.Locale = '" + locale + "'" +
						" LEFT JOIN tImages _im ON _ar.ImageId = _im._id" +
						" LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id AND _unde.Locale = '" + locale + "'" +
						totRequiredTab +
						" WHERE _as._id = " + articleStageId +
						" AND _ar.BomType = 2" +
						whereNeedItem +
						" ORDER BY " +
						" _bo.VisualOrder" +
						", _ar.ArticleCode" +
						", _ar._id";

				// Leggi dati da processare.
				Cursor cursor = null;
				BigDecimal parentQty = null;

				try
				{
					// Query and iterate.
					cursor = resolver.query(IridayProvider.ProviderQueryUri.RAW_QUERY.getUri(), null, queryComponents, null, null);

					if (cursor != null)
					{
						// Each row becomes one item; an empty or null cursor gives an empty list.
						while (cursor.moveToNext())
						{
							// Aggiungi il campo.
							RequiredQuantityItem item = new RequiredQuantityItem();
							result.add(item);

							// Imposta il tipo di articolo.
							item.kind = kind;

							// Importa i dati specifici dell'articolo.
							item.articleId = cursor.getInt(cursor.getColumnIndex("_articleId"));
							// The article type is set only when the column is not NULL, so the
							// item keeps its default otherwise.
							if (!cursor.isNull(cursor.getColumnIndex("_articleTypeId"))) item.articleTypeId = cursor.getInt(cursor.getColumnIndex("_articleTypeId"));
							item.articleCode = cursor.getString(cursor.getColumnIndex("_articleCode"));
							if (!cursor.isNull(cursor.getColumnIndex("_modelArticleId")))
							{
								item.modelArticleId = cursor.getInt(cursor.getColumnIndex("_modelArticleId"));
								item.modelArticleCode = cursor.getString(cursor.getColumnIndex("_modelArticleCode"));
							}
							item.description = cursor.getString(cursor.getColumnIndex("_articleDescription"));
							item.articleNote = cursor.getString(cursor.getColumnIndex("_articleNote"));
							item.unitCode = cursor.getString(cursor.getColumnIndex("_unitCode"));
							item.relativeQuantity = QuantityConverter.fromLong(cursor.getLong(cursor.getColumnIndex("_relativeQuantity")));

							// Leggi una volta il padre.
							if (parentQty == null) parentQty = QuantityConverter.fromLong(cursor.getLong(cursor.getColumnIndex("_parentQuantity")));

							// Calcola la quantità.
							item.quantity = item.relativeQuantity.multiply(parentQty);
							// Rounding up to four decimals keeps a required quantity from falling
							// below the exact product; for example 0.33333 per unit times 3 gives
							// 0.99999, stored as 1.0000.
							item.quantity = item.quantity.setScale(4, RoundingMode.CEILING);

							// Verifica se l'articolo è giacenza.
							if (!cursor.isNull(cursor.getColumnIndex("_modelArticleIsStockable")))
							{
								// The store path is read only for stockable model articles; a NULL
								// stockable flag leaves stockable at its default.
								item.stockable = cursor.getInt(cursor.getColumnIndex("_modelArticleIsStockable")) == 1;

								if (item.stockable)
								{
									String storePathSpec = cursor.getString(cursor.getColumnIndex("_storePath"));
									item.storePath = new StorePath(storePathSpec);
								}
							}

							// Carica l'immagine.
							int stateId = 0;
							if (!cursor.isNull(cursor.getColumnIndex("_imageStateId"))) stateId = cursor.getInt(cursor.getColumnIndex("_imageStateId"));

							// Cerca nella cache.
							ImageState imageCache;

							// State 0 means no image: a fresh empty ImageState replaces whatever
							// was cached for this article, dropping any earlier bitmap.
							if (stateId == 0)
							{
								// Azzera dati.
								imageCache = new ImageState();
								imageCache.state = 0;

								// Salva cache.
								DataFragment.this.imageCache.put(item.articleId, imageCache);
							}

							else
							{
								// Cerca in cache.
								imageCache = (ImageState)DataFragment.this.imageCache.get(item.articleId);

								// The cached ImageState is reused across loads so an unchanged
								// bitmap need not be decoded again; a new one is created on first
								// sight of the article.
								if (imageCache == null)
								{
									// Aggiungi il nuovo elemento.
									imageCache = new ImageState();
									DataFragment.this.imageCache.put(item.articleId, imageCache);
								}

								// Aggiorna lo stato.
								imageCache.state = stateId;

								long timestamp = cursor.getLong(cursor.getColumnIndex("_imageTimestamp"));

								// Ricarica l'immagine se manca, se manca il timestamp o se è cambiata con un timestamp più recente.
								boolean isChanged = stateId == 1 || stateId == 5 || stateId == 6;
								// The bitmap is reloaded when none is cached or no timestamp was
								// ever stored; otherwise only when the row's timestamp is newer
								// and the state is 1, 5 or 6. Since && binds tighter than ||, the
								// timestamp test applies only to the third condition.
								if (imageCache.bitmap == null || imageCache.timestamp == null || imageCache.timestamp < timestamp && isChanged)
								{
									// Salva il timestamp.
									if (isChanged) imageCache.timestamp = timestamp;

									// Carica l'immagine.
									String bitmapPath = cursor.getString(cursor.getColumnIndex("_imagePath"));

									if (bitmapPath != null)
									{
										imageCache.bitmap = DataFragment.this.loadBitmap(bitmapPath);
									}

									else
									{
										imageCache.bitmap = null;
									}
								}
							}

							// Memorizza l'immagine.
							item.image = imageCache;
						}
					}
				}

				finally
				{
					// Libera le risorse.
					if (cursor != null) cursor.close();
				}

				return result;
			}

			private void loadArticle()
			{
				// Prepara la query.
				String[] projection =
						{
								"tArticles.ArticleCode",
								"aArticleModels._id AS _modelArticleId",
								"aArticleModels.ArticleCode AS _modelArticleCode",
								"tArticles.Quantity",
								"COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode",
								"tArticleDescriptions.Description AS _articleDescription",
								"Path AS _imagePath",
								"StateId AS _imageStateId"
						};

				String selection = "tArticles._id = " + String.valueOf(articleId);
				Uri uri = IridayProvider.ProviderQueryUri.ARTICOLI_EXTENDED.getUri().buildUpon().appendQueryParameter("locale", locale).build();

				// Inizializza il riferimento a dati dettagli.
				ArticleRow articleRow = new ArticleRow(ArticleRowType.PARENT);
				// The parent row is added before querying, so it is present even when the article
				// is not found and its details stay unfilled.
				rowsHolder.rows.add(articleRow);

				Cursor cursor = null;
				BigDecimal qty = BigDecimal.ZERO;

				try
				{
					// Leggi la descrizione dell'articolo principale.
					cursor = resolver.query(uri, projection, selection, null, null);

					if ((cursor != null) && cursor.moveToNext())
					{
						// Carica i dati.
						articleRow.details.articleId = articleId;
						articleRow.details.articleCode = cursor.getString(cursor.getColumnIndex("ArticleCode"));
						if (!cursor.isNull(cursor.getColumnIndex("_modelArticleId")))
						{
							articleRow.details.modelArticleId = cursor.getInt(cursor.getColumnIndex("_modelArticleId"));
							articleRow.details.modelArticleCode = cursor.getString(cursor.getColumnIndex("_modelArticleCode"));
						}
						articleRow.details.unitCode = cursor.getString(cursor.getColumnIndex("_unitCode"));
						articleRow.details.description = cursor.getString(cursor.getColumnIndex("_articleDescription"));
						// Quantity is stored as a long and converted by QuantityConverter; the
						// trailing space separates it from the unit shown after it.
						qty = QuantityConverter.fromLong(cursor.getLong(cursor.getColumnIndex("Quantity")));
						articleRow.details.quantityText = QuantityFormatter.format(qty) + " ";

						// Inizializza l'immagine.
						ImageState imageState = new ImageState();

						int stateId = 0;
						if (!cursor.isNull(cursor.getColumnIndex("_imageStateId"))) stateId = cursor.getInt(cursor.getColumnIndex("_imageStateId"));

						String path = cursor.getString(cursor.getColumnIndex("_imagePath"));

						imageState.state = stateId;

						if (path != null)
						{
							// Carica l'immagine.
							imageState.bitmap = loadBitmap(path);
						}

						else
						{
							imageState.bitmap = null;
						}

						// Memorizza i dati.
						articleRow.details.image = imageState;
						// The parent image is cached under the article id, the same key space used
						// for component images.
						imageCache.put(articleId, imageState);
					}
				}
				finally
				{
					// Libera le risorse.
					if (cursor != null)
					{
						cursor.close();
						cursor = null;
					}
				}

				// Carica la fase del progetto.
				if (showEquipment)
				{
					String sql = "SELECT _as.StageCode, _asde.Description" +
							" FROM tArticleStages _as" +
							" JOIN tArticleStageDescriptions _asde ON _as._id = _asde.ArticleStageId AND _asde.Locale = '" + locale + "'" +
							" WHERE _as._id = " + articleStageId;

					try
					{
						cursor = resolver.query(IridayProvider.ProviderQueryUri.RAW_QUERY.getUri(), null, sql, null, null);

						if ((cursor != null) && cursor.moveToNext())
						{
							String desc = cursor.getString(cursor.getColumnIndex("Description"));

							// An empty stage description falls back to the stage code.
							if (StringUtil.isEmpty(desc))
							{
								desc = cursor.getString(cursor.getColumnIndex("StageCode"));
							}

							articleRow.details.stageCode = desc;
						}
					}
					finally
					{
						// Libera le risorse.
						if (cursor != null)
						{
							cursor.close();
							cursor = null;
						}
					}
				}

				// Se richiesto lo stato a progetto, carica la distinta di progetto.
				if (showEquipment)
				{
					rowsHolder.rows.addAll(loadComponents(BomNodeType.ARTICLE_STAGE_REQUIRED_QUANTITIES));

					// Se sono presenti delle modifiche manuali, mostra la sezione in aggiunta.
					if (hasChanges)
					{
						// Orphan components are loaded only when showEquipment and hasChanges are
						// both set.
						List l = loadComponents(BomNodeType.ORPHAN);

						if (!l.isEmpty())
						{
							// Mostra la riga di intestazione.
							rowsHolder.rows.add(new ArticleRow(ArticleRowType.ORPHANS_HEADER));

							// Mostra le righe effettive.
							rowsHolder.rows.addAll(l);
							// After the orphan section no divider is added; the divider below is
							// appended only when there are no orphan rows.
							return;
						}
					}
				}

				else
				{
					rowsHolder.rows.addAll(loadComponents(BomNodeType.BOM_CHILD));
				}

				// Aggiungi un divisore.
				rowsHolder.rows.add(new ArticleRow(ArticleRowType.DIVIDER));
			}

			private void loadQualityControls()
			{
				// Legge l'unità di misura della fase.
				ComponentUnitReader reader = ComponentUnitReader.read(resolver, articleStageId);

				// Prepara la query.
				String[] projection =
						{
								"tQualityControlValues.QualityControlRecordSyncKey AS _controlRecordSyncKey",
								"tQualityControlValues.IsValid AS _controlValueIsValid",
								"tQualityControlValues.Note AS _controlValueNote",
								"tQualityControlRecords.Quantity",
								"tQualityControlRecords.UserId",
								"tQualityControlRecords.Timestamp",
								"tQualityControlRecords.Note AS _controlRecordNote",
								"tQualityControlRecords.Note2 AS _controlRecordNote2",
								"tQualityControlGroups._id AS _groupId",
								"tQualityControlGroupDescriptions.Description AS _groupDescription",
								"tQualityControlDescriptions.Description AS _controlDescription",
								"tUsers.FirstName AS _userFirstname",
								"tUsers.LastName AS _userLastname"
						};

				// Genera query.
				String selection = "tQualityControlsForArticleStages.ArticleStageId = " + articleStageId;
				String sortOrder = "tQualityControlRecords.Timestamp DESC " +
						", tQualityControlGroupDescriptions.Description" +
						", tQualityControlGroups._id" +
						", tQualityControlDescriptions.Description" +
						", tQualityControls._id";

				// Genera query.
				Uri fsQueryUri = IridayProvider.ProviderQueryUri.FASI_QUALITA.getUri().buildUpon().appendQueryParameter("locale", this.locale).build();
				Cursor cursor = null;

				try
				{
					// Query and iterate.
					cursor = resolver.query(fsQueryUri, projection, selection, null, sortOrder);

					// Verifica se ci sono delle righe.
					if (cursor != null && cursor.getCount() > 0)
					{
						// Mostra le righe.
						String lastControlRecord = null;
						ControlRecord controlRecordData = null;
						int lastGroup = -1;
						ControlGroup groupData = null;

						while (cursor.moveToNext())
						{
							String controlRecord = cursor.getString(cursor.getColumnIndex("_controlRecordSyncKey"));
							if (!controlRecord.equals(lastControlRecord))
							{
								// Mostra il separatore.
								if (lastControlRecord != null) articleList.add(new ControlRow(ControlsAdapter.ControlRowType.Kind.DIVIDER));

								// Mostra la nuova testata di riga.
								ControlRow controlRow = new ControlRow(ControlsAdapter.ControlRowType.Kind.RECORD);
								articleList.add(controlRow);

								// Inizializza l'oggetto dati.
								controlRecordData = new ControlRecord();

								// Associa i dati.
								controlRow.record = controlRecordData;

								// Carica i dati.
								controlRecordData.quantity = QuantityConverter.fromLong(cursor.getLong(cursor.getColumnIndex("Quantity")));
								controlRecordData.unit = reader.unit;
								controlRecordData.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));
								String firstname = cursor.getString(cursor.getColumnIndex("_userFirstname"));
								String lastname = cursor.getString(cursor.getColumnIndex("_userLastname"));
								// Missing first or last names become empty strings, so the name
								// can be a lone space when both are missing.
								if (firstname == null) firstname = "";
								if (lastname == null) lastname = "";
								controlRecordData.userName = firstname + " " + lastname;
								controlRecordData.note = cursor.getString(cursor.getColumnIndex("_controlRecordNote"));
								controlRecordData.note2 = cursor.getString(cursor.getColumnIndex("_controlRecordNote2"));
								lastControlRecord = controlRecord;

								// Riparti con il prossimo gruppo.
								lastGroup = -1;
							}

							// Verifica se il gruppo è nuovo.
							int group = cursor.getInt(cursor.getColumnIndex("_groupId"));
							if (group != lastGroup)
							{
								// Aggiungi la riga di gruppo.
								ControlRow groupRow = new ControlRow(ControlsAdapter.ControlRowType.Kind.GROUP);
								articleList.add(groupRow);

								// Inizializza l'oggetto sottostante.
								groupData = new ControlGroup();

								// Associa l'oggetto sottostante.
								groupRow.group = groupData;

								// Carica i dati.
								groupData.description = cursor.getString(cursor.getColumnIndex("_groupDescription"));
								// A missing group description is shown with the shared
								// no-description text.
								if (groupData.description == null) groupData.description = getString(StringIds.noDescription);
								lastGroup = group;
							}

							// Aggiungi una riga.
							ControlRow valueRow = new ControlRow(ControlsAdapter.ControlRowType.Kind.VALUE);
							articleList.add(valueRow);

							// Inizializza il dato di valore.
							ControlValue valueData = new ControlValue();
							valueRow.value = valueData;

							// Carica i dati sulla riga.
							valueData.description = cursor.getString(cursor.getColumnIndex("_controlDescription"));
							if (valueData.description == null) valueData.description = getString(StringIds.noDescription);
							valueData.valid = cursor.getInt(cursor.getColumnIndex("_controlValueIsValid")) == 1;
							// One invalid value marks both its group and its whole record invalid;
							// valid values never set them back.
							if (!valueData.valid)
							{
								// Indica che il gruppo e il record controllo sono invalidi.
								groupData.valid = false;
								controlRecordData.valid = false;
							}

							valueData.note = cursor.getString(cursor.getColumnIndex("_controlValueNote"));
						}

						// Aggiungi il divisore finale.
						articleList.add(new ControlRow(ControlsAdapter.ControlRowType.Kind.DIVIDER));
					}
				}

				finally
				{
					if (cursor != null) cursor.close();
				}
			}
		}
	}
}
