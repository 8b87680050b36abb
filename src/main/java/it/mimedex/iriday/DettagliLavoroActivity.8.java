package it.mimedex.iriday;

import android.app.Fragment;
import android.app.FragmentManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DettagliLavoroActivity extends BaseActivity implements View.OnClickListener, DetailsListener, DettagliRefreshListener {
    protected DataFragment dataFragment;
    Map pageFragments = new HashMap();

    enum Section {
        DATI,
        COMPONENTI,
        STORIA,
        CONTROLLI
    }

    public static class DataFragment extends Fragment {
        public BomList bomData = new BomList();
        Map articleDetailsMap = new HashMap();
        boolean hasChanges;
        public HashMap articleLabels = new HashMap();
        boolean hasDocuments;
        public SparseArray imageCache = new SparseArray();
        public List itemList = new ArrayList();
        private Handler handler;
        public int selectedId;
        private boolean restored;
        public int refreshInterval = 60;
        public boolean loading = false;
        public ActivityImages activityCache = new ActivityImages();
        public StageCache layoutCache = new StageCache();
        public FilterState filterState = new FilterState();
        boolean started = false;
        Map cachedRows = new HashMap();
        Map colorMap = new HashMap();

        // Loads the data of one section in the background and hands it to the fragment
        private class ComponentsLoadTask extends AsyncTask {
            volatile List controlList = new ArrayList();
            volatile BomList result = new BomList();
            public StageContent content = new StageContent();
            private Section section;
            private int articleStageId;
            public ArticleData article = new ArticleData();
            String locale = Locale.getDefault().toString();
            volatile boolean cancelled;

            private MachineInfo readMachine(Cursor c) {
                if (!c.isNull(c.getColumnIndex("_machineId"))) {
                    MachineInfo machine = new MachineInfo();
                    machine.id = c.getInt(c.getColumnIndex("_machineId"));
                    machine.code = c.getString(c.getColumnIndex("_machineCode"));
                    return machine;
                }
                return null;
            }

            private ActivityUserInfo readUser(Cursor c) {
                if (!c.isNull(c.getColumnIndex("_userId"))) {
                    ActivityUserInfo user = new ActivityUserInfo();
                    user.id = c.getInt(c.getColumnIndex("_userId"));
                    user.firstName = c.getString(c.getColumnIndex("FirstName"));
                    user.lastName = c.getString(c.getColumnIndex("LastName"));
                    return user;
                }
                return null;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loadInBackground((Void[]) params);
            }

            protected Void loadInBackground(Void... params) {
                // The flag first holds the hasArticleStage result; it is re-read after loading so
                // a stage change during the load is caught, and applyResult applies data only
                // while it is true.
                cancelled = hasArticleStage(articleStageId);
                if (cancelled) {
                    // Ordinals follow the Section order DATI, COMPONENTI, STORIA, CONTROLLI;
                    // reordering the enum changes which loader runs.
                    int ordinal = section.ordinal();
                    if (ordinal == 0) {
                        buildRows();
                    } else if (ordinal == 1) {
                        loadArticle();
                    } else if (ordinal == 2) {
                        loadAll();
                    } else if (ordinal == 3) {
                        loadQualityControls();
                    }
                    cancelled = hasArticleStage(articleStageId);
                }
                return null;
            }

            protected void applyResult(Void unused) {
                // A false flag means the stage is gone or changed: nothing is copied, the fragment
                // is only marked as loading again.
                if (!cancelled) {
                    DataFragment.this.loading = true;
                } else {
                    int ordinal = section.ordinal();
                    if (ordinal == 0) {
                        StageCache stageCache = DataFragment.this.layoutCache;
                        stageCache.content = content;
                        stageCache.refresh();
                    } else if (ordinal == 1) {
                        DataFragment.this.filterState.article = article;
                    } else if (ordinal == 2) {
                        DataFragment.this.bomData.entries = result.entries;
                        DataFragment.this.bomData.details = result.details;
                    } else if (ordinal == 3) {
                        // The list is cleared and refilled in place rather than replaced, so
                        // holders of the same list object see the new controls.
                        DataFragment.this.itemList.clear();
                        DataFragment.this.itemList.addAll(controlList);
                    }
                }
                // These three maps are written for every finish, applied or not, so the section's
                // per-map state always reflects the latest load.
                DataFragment.this.colorMap.put(section, Boolean.FALSE);
                DataFragment.this.articleDetailsMap.put(section, Boolean.TRUE);
                DataFragment.this.cachedRows.put(section, Boolean.FALSE);
                // The fragment can outlive its activity across a configuration change; with no
                // activity attached the refresh is skipped and the stored data waits for the next
                // one.
                if (DataFragment.this.getActivity() != null) {
                    ((DettagliLavoroActivity) DataFragment.this.getActivity()).refreshSection(section);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                applyResult((Void) result);
            }
        }

        public class BitmapLoadTask extends AsyncTask {
            String key;
            String path;
            int value;
            int id;
            boolean isImage = false;
            int fileType;

            /**
             * This constructor always sets file type 3; the image check depends on articleLabels
             * already holding an attachment for the key, otherwise isImage stays false and nothing
             * is decoded.
             */
            public BitmapLoadTask(String key, String path, int value) {
                fileType = 3;
                this.key = key;
                this.path = path;
                this.value = value;
                StageDao.Attachment attachment = (StageDao.Attachment) articleLabels.get(key);
                if (attachment != null) {
                    isImage = FileTypeUtils.isImage(attachment.fileName);
                }
            }

            public BitmapLoadTask(int fileType, int id, String path, int value) {
                // Type 3 needs the key-based constructor, which looks up the attachment; this one
                // has no key and rejects it.
                if (fileType == 3) {
                    throw new RuntimeException("Filetype 'DOCUMENT' non supportato nel costruttore");
                }
                this.fileType = fileType;
                this.id = id;
                this.path = path;
                this.value = value;
            }

            protected Bitmap loadBitmapInBackground(Void... params) {
                int type = fileType;
                if (type == 1) {
                    return loadBitmap(path);
                }
                // Type 3 decodes only when the attachment's file name is an image, scaled to the
                // ImageSizes bounds; every other case yields a null bitmap.
                if (type == 3 && isImage) {
                    return ImageUtils.decodeScaled(path, ImageSizes.maxWidth, ImageSizes.maxHeight);
                }
                return null;
            }

            protected void onBitmapLoaded(Bitmap bitmap) {
                boolean dataChanged;
                int type = fileType;
                if (type == 1) {
                    boolean componentsChanged = true;
                    // One id can be shown in several places at once, so primary, secondary and the
                    // per-id cache are each checked and all matches updated.
                    if (id == DataFragment.this.activityCache.secondary.id.intValue()) {
                        ImageState imageState = DataFragment.this.activityCache.secondary;
                        imageState.value = value;
                        imageState.bitmap = bitmap;
                        dataChanged = true;
                    } else {
                        dataChanged = false;
                    }
                    // This check does not depend on the secondary match; dataChanged may already
                    // be true and is only ever raised here.
                    if (id == DataFragment.this.activityCache.primary.id.intValue()) {
                        ImageState imageState2 = DataFragment.this.activityCache.primary;
                        imageState2.value = value;
                        imageState2.bitmap = bitmap;
                        dataChanged = true;
                    }
                    ImageState imageState3 = (ImageState) DataFragment.this.imageCache.get(id);
                    if (imageState3 != null) {
                        imageState3.value = value;
                        imageState3.bitmap = bitmap;
                        dataChanged = true;
                    } else {
                        // The components tab is redrawn only when the per-id cache held an entry;
                        // the data tab when primary, secondary or that cache matched.
                        componentsChanged = false;
                    }
                    if (DataFragment.this.getActivity() != null) {
                        if (dataChanged) {
                            ((DettagliLavoroActivity) DataFragment.this.getActivity()).updateSection(Section.DATI);
                        }
                        if (componentsChanged) {
                            ((DettagliLavoroActivity) DataFragment.this.getActivity()).updateSection(Section.COMPONENTI);
                        }
                    }
                } else if (type == 3) {
                    boolean found = false;
                    // The attachment is looked up again at finish time, so a key removed from
                    // articleLabels meanwhile is skipped without a redraw.
                    StageDao.Attachment attachment = (StageDao.Attachment) DataFragment.this.articleLabels.get(key);
                    if (attachment != null) {
                        attachment.value = value;
                        attachment.bitmap = bitmap;
                        attachment.path = path;
                        found = true;
                    }
                    if (DataFragment.this.getActivity() != null && found) {
                        ((DettagliLavoroActivity) DataFragment.this.getActivity()).updateSection(Section.DATI);
                    }
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loadBitmapInBackground((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onBitmapLoaded((Bitmap) result);
            }
        }
    }

    public class DettagliPagerAdapter extends m0.b_2 {
        public DettagliPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public void a(ViewGroup viewGroup, int position, Object object) {
            super.a(viewGroup, position, object);
            // When a page is destroyed its fragment is dropped from pageFragments and its section
            // marked in cachedRows, keeping both keyed by the section at that position in pending.
            DettagliLavoroActivity.this.pageFragments.remove(DettagliLavoroActivity.this.dataFragment.pending.get(position));
            DettagliLavoroActivity.this.dataFragment.cachedRows.put(DettagliLavoroActivity.this.dataFragment.pending.get(position), Boolean.TRUE);
        }

        @Override
        public int c() {
            // The page count and every per-position lookup read pending, so it must not change
            // without the adapter being told.
            return DettagliLavoroActivity.this.dataFragment.pending.size();
        }

        @Override
        public CharSequence e(int position) {
            int ordinal = ((Section) DettagliLavoroActivity.this.dataFragment.pending.get(position)).ordinal();
            if (ordinal == 0) {
                return DettagliLavoroActivity.this.getString(ResIds.dataTabTitle);
            }
            if (ordinal == 1) {
                return DettagliLavoroActivity.this.getString(ResIds.componentsTabTitle);
            }
            if (ordinal == 2) {
                return DettagliLavoroActivity.this.getString(ResIds.historyTabTitle);
            }
            // A section outside the four known ones gets no title.
            if (ordinal != 3) {
                return null;
            }
            return DettagliLavoroActivity.this.getString(ResIds.controlsTabTitle);
        }

        @Override
        public Object g(ViewGroup viewGroup, int position) {
            Object instantiateItem = super.g(viewGroup, position);
            // The instantiated page is recorded per section so refreshes can reach it; the cast
            // requires every page fragment to be a DetailsPageFragment.
            DettagliLavoroActivity.this.pageFragments.put(DettagliLavoroActivity.this.dataFragment.pending.get(position), (DetailsPageFragment) instantiateItem);
            return instantiateItem;
        }

        @Override
        public Fragment q(int position) {
            int ordinal = ((Section) DettagliLavoroActivity.this.dataFragment.pending.get(position)).ordinal();
            if (ordinal == 0) {
                return new DataTabFragment();
            }
            if (ordinal == 1) {
                return new ComponentsTabFragment();
            }
            if (ordinal == 2) {
                return new HistoryTabFragment();
            }
            // A section outside the four known ones gets no page fragment.
            if (ordinal != 3) {
                return null;
            }
            return new ControlRowType();
        }
    }

}
