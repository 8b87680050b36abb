/*
 * A multi-purpose helper whose kind byte and untyped data field decide its role. The Bundle
 * constructor copies notification data for the parameter getters, all of which read through
 * getParam. Kind 22 holds a SparseIntArray cache of version indexes. Other kinds given to the
 * single-byte constructor hold a LinkedHashMap of migrations, keyed by start and then end version.
 * The MessageWriter constructor links this object as the writer's output for the tag-and-length
 * write methods. Other methods cast data to a swipe behavior, child layout, toolbar, adapter,
 * callback holder or Cancellable, so each method works only when data has its matching type.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.behavior.SwipeDismissBehavior;

import it.mimedex.iriday.ShipmentsCheckRecordDialogFragment;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.MissingFormatArgumentException;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

final public class NotificationParams implements ViewDismisser, LayoutAdapter, Provider, CancelListener, ActionModeCallback
{
  /**
   * Read by onMenuChanged (17 or any other value); constructors set 2, 22 or 23 and the rest take
   * it from the caller.
   */
  final public byte kind;
  /**
   * Public and non-final: its type depends on the constructor or on a later assignment, and every
   * cast of it is unchecked, so a mismatched type throws ClassCastException.
   */
  public Object data;

  /**
   * When the behavior's r check passes, moves the view one full width sideways and makes it fully
   * transparent; otherwise it leaves the view untouched.
   */
  @Override
  final public boolean dismissView(View view)
  {
    SwipeDismissBehavior behavior = (SwipeDismissBehavior) this.data;
    boolean r = behavior.r(view);
    if (r)
    {
      int i = 0;
      // 1 is View.LAYOUT_DIRECTION_RTL, so i marks a right-to-left view.
      if (view.getLayoutDirection() == 1)
        i = 1;

      byte swipeDirection = behavior.d;
      // d 0 with right-to-left, or d 1 with left-to-right, shifts by minus the width; any other
      // pairing shifts by plus the width, e.g. width 300, d 0 and left-to-right gives +300.
      ViewCompatStore.setTranslationX(view, swipeDirection == 0 && i != 0 || swipeDirection == 1 && i == 0 ? -view.getWidth() : view.getWidth());
      view.setAlpha(0.0F);
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Groups migrations first by start version and then, in a sorted TreeMap, by end version; for
   * example, 1→2 and 1→3 give {1: {2: m12, 3: m13}}.
   */
  final public void addMigrations(Migration... migrations)
  {
    Migration[] toStore = migrations;
    Migration[] migrationArr = toStore;
    int i = 0;
    for (int length = migrationArr.length; i < length; ++i)
    {
      Migration migration = migrationArr[i];
      byte startVersion = migration.startVersion;
      byte endVersion = migration.endVersion;
      LinkedHashMap map = (LinkedHashMap) this.data;
      TreeMap treeMap;
      Object obj;
      Integer valueOf = (int) startVersion;
      // The inner map for a start version is created only when its first migration arrives.
      if ((obj = map.get(valueOf)) == null)
      {
        treeMap = new TreeMap();
        map.put(valueOf, obj = treeMap);
      }
      treeMap = (TreeMap) obj;
      // A second migration with the same start and end versions replaces the first, after a
      // warning is logged.
      if (treeMap.containsKey((int) endVersion))
      {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Overriding migration ");
        buffer.append(treeMap.get(Integer.valueOf(endVersion)));
        buffer.append(" with ");
        buffer.append(migration);
        Log.w("ROOM", buffer.toString());
      }
      treeMap.put((int) endVersion, migration);
    }
  }

  /**
   * The child count less the layout's end padding, e.g. count 10 with padding end 2 gives 8.
   */
  @Override
  final public int getAdjustedCount()
  {
    ChildLayout childLayout = (ChildLayout) this.data;
    return childLayout.count - childLayout.getPaddingEnd();
  }

  /**
   * True when the bundle's "gcm.n.e" value is exactly "1"; a missing key gives null, which never
   * equals "1".
   */
  public static boolean isLocalNotification(Bundle bundle)
  {
    String strNotificationE = "1";
    String notificationE = bundle.getString("gcm.n.e");
    boolean equals = strNotificationE.equals(notificationE);
    if (equals)
    {
      return true;
    }
    notificationE = "gcm.n.e";
    strNotificationE = "gcm.n.";
    String strNotificationENotification = "gcm.notification.";
    // Rebuilds the key with the "gcm.notification." prefix and applies the same "1" test to it.
    String legacyKey = notificationE.replace(strNotificationE, strNotificationENotification);
    notificationE = bundle.getString(legacyKey);
    strNotificationE = "1";
    return strNotificationE.equals(notificationE);
  }

  /**
   * Returns false for every kind, so the click is never consumed here.
   */
  @Override
  final public boolean onActionItemClicked(ContextMenu menu, MenuItem menuItem)
  {
    byte kind = this.kind;
    return false;
  }

  /**
   * The view's left edge less its decoration inset and left margin; for example, left 100, inset 8
   * and margin 4 give 88.
   */
  @Override
  final public int getDecoratedLeft(View view)
  {
    int viewLeft = view.getLeft();
    Rect decorInsets = ((RecyclerLayoutParams) view.getLayoutParams()).decorInsets;
    int left = decorInsets.left;
    RecyclerLayoutParams layoutParams = (RecyclerLayoutParams) view.getLayoutParams();
    int margin = layoutParams.leftMargin;
    return viewLeft - left - margin;
  }

  @Override
  final public View getChildAt(int i)
  {
    return ((ChildLayout) this.data).getChildAt(i);
  }

  @Override
  final public int getChildCount()
  {
    return ((ChildLayout) this.data).getChildCount();
  }

  /**
   * Mirror of getDecoratedLeft: for example, right 200, inset 8 and margin 4 give 212.
   */
  @Override
  final public int getDecoratedRight(View view)
  {
    int viewRight = view.getRight();
    Rect decorInsets = ((RecyclerLayoutParams) view.getLayoutParams()).decorInsets;
    int right = decorInsets.right;
    RecyclerLayoutParams layoutParams = (RecyclerLayoutParams) view.getLayoutParams();
    int margin = layoutParams.rightMargin;
    return viewRight + right + margin;
  }

  @Override
  final public void onMenuChanged(ContextMenu menu)
  {
    switch (this.kind)
    {
      // When there is no presenter or its overflow menu is not showing, every registered
      // listener's item is dismissed; the call then goes on to the toolbar's nested
      // NotificationParams, if one is set.
      case 17:
      {
        Toolbar toolbar = (Toolbar) this.data;
        ActionMenuPresenter presenter = toolbar.b.u;
        if (presenter == null || !presenter.isOverflowMenuShowing())
        {
          Iterator<ToolbarListener> it = ((CopyOnWriteArrayList<ToolbarListener>) toolbar.H.c).iterator();
          while (it.hasNext())
          {
            ToolbarListener item = it.next();
            item.item.dismiss();
          }
        }
        NotificationParams parent = toolbar.P;
        if (parent != null)
        {
          parent.onMenuChanged(menu);
        }
        return;
      }
      // A showing host item closes panel 108; otherwise panel 108 opens only when onPreparePanel
      // for panel 0 agrees.
      default:
      {
        ToolbarCallbacks holder = (ToolbarCallbacks) this.data;
        boolean showing = holder.host.item.isShowing();
        WindowCallback callback = holder.callback;
        if (showing)
        {
          callback.onPanelClosed(108, menu);
          return;
        }
        if (callback.onPreparePanel(0, null, menu))
        {
          callback.onMenuOpened(108, menu);
        }
      }
    }
  }

  /**
   * Each call builds a new TransportBackend from the callback's context, the VERSION constant and
   * a fixed name.
   */
  @Override
  final public Object get()
  {
    ItemCallback itemCallback = (ItemCallback) this.data;
    Context context = (Context) itemCallback.context;
    byte version = TransportBackend.VERSION;
    String transportBackend = "com.google.android.datatransport.events";
    return new TransportBackend(version, context, transportBackend);
  }

  public NotificationParams(Object data, byte kind)
  {
    this.kind = kind;
    this.data = data;
  }

  /**
   * Setting writer.output to this object makes nested schema.writeTo calls write back through this
   * object's methods.
   */
  public NotificationParams(MessageWriter writer) {
    this.kind = 23;
    Charset charset = Internal.UTF_8;
    this.data = writer;
    writer.output = this;
  }

  /**
   * Relative sizes are returned unchanged; others are wrapped with the delay negated, so a delay
   * of 5 becomes an offset of -5.
   */
  public final CornerSize wrapDelay(CornerSize cornerSize)
  {
    return cornerSize instanceof RelativeCornerSize ? cornerSize : new OffsetCornerSize(-((DelayProvider) this.data).getDelay(), cornerSize);
  }

  /**
   * "1" counts as true; any other value goes to Boolean.parseBoolean, which accepts "true" in any
   * case and gives false for null.
   */
  public final boolean getBooleanParam(String key)
  {
    String strParam = getParam(key);
    boolean equals = "1".equals(strParam);
    if (equals)
    {
      return true;
    }
    equals = Boolean.parseBoolean(strParam);
    return equals;
  }

  /**
   * An empty or missing value gives null; "12" gives 12, while "abc" logs the key without its
   * gcm.n. prefix and gives null.
   */
  public final Integer getIntegerParam(String key)
  {
    String strParam = getParam(key);
    boolean empty = TextUtils.isEmpty(strParam);
    if (empty)
    {
      return null;
    }
    else
    {
      try
      {
        Integer parseInt = Integer.parseInt(strParam);
        return parseInt;
      }
      catch (NumberFormatException numberFormatException)
      {
        String stripNotificationPrefix = stripNotificationPrefix(key);
        StringBuffer buffer = new StringBuffer();
        buffer.append("Couldn't parse value of ");
        buffer.append(stripNotificationPrefix);
        buffer.append("(");
        buffer.append(strParam);
        buffer.append(") into an int");
        Log.w("NotificationParams", buffer.toString());
        return null;
      }
    }
  }

  /**
   * Like getIntegerParam: an empty value or malformed JSON gives null, with a warning logged for
   * the malformed case.
   */
  public final JSONArray getJsonArrayParam(String key)
  {
    String strParam = getParam(key);
    boolean empty = TextUtils.isEmpty(strParam);
    if (empty)
    {
      return null;
    }
    else
    {
      JSONArray jSONArray;

      try
      {
        jSONArray = new JSONArray(strParam);
        return jSONArray;
      }
      catch (JSONException e)
      {
        String stripNotificationPrefix = stripNotificationPrefix(key);
        StringBuffer sb = new StringBuffer();
        sb.append("Malformed JSON for key ");
        sb.append(stripNotificationPrefix);
        sb.append(": ");
        sb.append(strParam);
        sb.append(", falling back to default");
        Log.w("NotificationParams", sb.toString());
        return null;
      }
    }
  }

  /**
   * For key "gcm.n.title", for example, a missing plain value leads to "gcm.n.title_loc_key"; its
   * value names a string resource, which is formatted with the array under "gcm.n.title_loc_args".
   * Both derived keys also go through getParam's prefix fallback.
   */
  public final String getLocalizedString(Resources resources, String packageName, String key)
  {
    String strParam = getParam(key);
    boolean empty = TextUtils.isEmpty(strParam);
    if (!empty)
    {
      return strParam;
    }
    else
    {
      // No plain value: resolve the string resource named by "<key>_loc_key"
      StringBuffer buffer = new StringBuffer();
      buffer.append(key);
      String _loc_key = "_loc_key";
      buffer.append(_loc_key);
      String strParam_loc_key = getParam(buffer.toString());
      boolean empty_loc_key = TextUtils.isEmpty(strParam_loc_key);
      if (empty_loc_key)
      {
        return null;
      }
      else
      {
        String id = strParam_loc_key;
        // getIdentifier returns 0 when no string resource has that name in the package, which is
        // logged and gives null.
        int identifier = resources.getIdentifier(id, "string", packageName);
        if (identifier == 0)
        {
          StringBuffer k = new StringBuffer();
          k.append(key);
          k.append(_loc_key);
          String stripNotificationPrefix = stripNotificationPrefix(k.toString());
          StringBuffer k2 = new StringBuffer();
          k2.append(stripNotificationPrefix);
          k2.append(" resource not found: ");
          k2.append(key);
          k2.append(" Default value will be used.");
          Log.w("NotificationParams", k2.toString());
          return null;
        }
        else
        {
          StringBuffer k3 = new StringBuffer();
          k3.append(key);
          k3.append("_loc_args");
          // Each JSON element becomes a String through optString; without an argument array the
          // resource is returned unformatted.
          JSONArray jSONArray = getJsonArrayParam(k3.toString());
          String[] strArray;
          if (jSONArray == null)
          {
            strArray = null;
          }
          else
          {
            int len = jSONArray.length();
            strArray = new String[len];

            for (int i = 0; i < len; i++)
            {
              String string = jSONArray.optString(i);
              strArray[i] = string;
            }
          }
          if (strArray == null)
          {
            return resources.getString(identifier);
          }
          // A format string that needs more arguments than were supplied throws
          // MissingFormatArgumentException, which is caught and logged, and null is returned.
          try
          {
            return resources.getString(identifier, strArray);
          }
          catch (MissingFormatArgumentException e)
          {
            String k4 = stripNotificationPrefix(key);
            String arrString = Arrays.toString(strArray);
            StringBuffer k5 = new StringBuffer();
            k5.append("Missing format argument for ");
            k5.append(k4);
            k5.append(": ");
            k5.append(arrString);
            k5.append(" Default value will be used.");
            Log.w("NotificationParams", k5.toString(), e);
            return null;
          }
        }
      }
    }
  }

  /**
   * Wire type 2 is the protobuf length-delimited form: tag, then the byte count as a varint, then
   * the bytes from the value's offset.
   */
  public final void writeBytes(int fieldNumber, ByteString value) throws WriterException
  {
    MessageWriter messageWriter = (MessageWriter) this.data;
    messageWriter.writeTag(fieldNumber, 2);
    int size = value.size();
    messageWriter.writeUInt32NoTag(size);
    byte[] array = value.array;
    int offset = value.offset();
    size = value.size();
    messageWriter.write(array, offset, size);
  }

  /**
   * Wire types 3 and 4 bracket the nested message, so no length is written and the body needs no
   * size up front.
   */
  public final void writeGroup(int fieldNumber, Object value, MessageSchema schema) throws WriterException
  {
    MessageWriter messageWriter = (MessageWriter) this.data;
    MessageLite messageLite = (MessageLite) value;
    messageWriter.writeTag(fieldNumber, 3);
    schema.writeTo(messageLite, messageWriter.output);
    messageWriter.writeTag(fieldNumber, 4);
  }

  /**
   * The length prefix must be written before the body, so the size has to be known before writeTo
   * runs.
   */
  public final void writeMessage(int fieldNumber, Object value, MessageSchema schema) throws WriterException
  {
    MessageWriter messageWriter = (MessageWriter) this.data;
    MessageLite messageLite = (MessageLite) value;
    messageWriter.writeTag(fieldNumber, 2);
    int size;

    // -1 means the size has not been computed and memoized yet
    size = messageLite.getSerializedSize();
    if (size != -1)
    {
      messageWriter.writeUInt32NoTag(size);
      schema.writeTo(messageLite, messageWriter.output);
    }
    else
    {
      size = schema.getSerializedSize(messageLite);
      messageLite.setMemoizedSerializedSize(size);
      messageWriter.writeUInt32NoTag(size);
      schema.writeTo(messageLite, messageWriter.output);
    }
  }

  /**
   * For example, a missing "gcm.n.title" with "gcm.notification.title" present returns the latter;
   * when neither exists, Bundle.getString returns null.
   */
  public final String getParam(String key)
  {
    Bundle bundle = (Bundle) this.data;
    // A missing "gcm.n." key falls back to its "gcm.notification." form
    while (!bundle.containsKey(key))
    {
      String prefix = "gcm.n.";
      boolean hasPrefix = key.startsWith(prefix);
      if (!hasPrefix)
      {
        break;
      }

      boolean startsWithNotification = key.startsWith(prefix);
      String legacyKey;
      String notification = key;
      if (!startsWithNotification)
      {
        legacyKey = notification;
      } else
      {
        String replace = "gcm.n.";
        String replacement = "gcm.notification.";
        legacyKey = key.replace(replace, replacement);
      }

      // Only a legacy key that actually exists replaces key; the loop then sees it present and
      // stops.
      if (!bundle.containsKey(legacyKey))
      {
        break;
      }

      key = legacyKey;
    }


    return bundle.getString(key);
  }

  /**
   * Delegates to the Cancellable held in data.
   */
  @Override
  final public void onCancel()
  {
    ((Cancellable) this.data).cancel();
  }

  /**
   * Swaps two document rows, rebuilds the ordered row-id list, reallocates rejected amounts and
   * refreshes the adapter and dialog buttons; out-of-range indexes do nothing.
   */
  final public void swapItems(int from, int to)
  {
    CheckRecordAdapter adapter = (CheckRecordAdapter) data;
    AdapterNotifier notifierAdapter = adapter.notifier;
    DocumentTotals docTotals = (DocumentTotals) ((CheckRecordAdapter) data).data;
    docTotals.getClass();
    if (from < 0 || to < 0 || from >= docTotals.document.entries.size() || to >= docTotals.document.entries.size())
    {
      return;
    }
    // Only two document rows may be swapped
    ArticleRowType rowType = ((DocumentEntry) (docTotals.document.entries.get(from))).rowType;
    ArticleRowType test = ArticleRowType.DOCUMENT_ROW;
    if (rowType != test || ((DocumentEntry) (docTotals.document.entries.get(to))).rowType != test)
    {
      return;
    }
    Collections.swap(docTotals.document.entries, from, to);
    // The list is rebuilt in the new order; for example, [header, row 5, row 7] with rows 1 and 2
    // swapped gives [7, 5].
    docTotals.adjustment.rowIds = new ArrayList<Integer>();
    for (Object o : docTotals.document.entries)
    {
      DocumentEntry entry = (DocumentEntry) o;
      if (entry.rowType == ArticleRowType.DOCUMENT_ROW)
      {
        int currId = entry.row.id;
        ((ArrayList<Integer>) docTotals.adjustment.rowIds).add(Integer.valueOf(currId));
      }
    }
    docTotals.allocateRejectedAmounts();
    notifierAdapter.notifyItemMoved(from, to);
    // Every document row is redrawn from the first one, since reallocation can change values in
    // rows that did not move.
    int index = docTotals.indexOfFirstDocumentRow();
    if (index >= 0)
    {
      notifierAdapter.notifyItemChanged(index, docTotals.countDocumentRows(), null);
    }
    ShipmentsCheckRecordDialogFragment dialog = (ShipmentsCheckRecordDialogFragment) adapter.listener;
    dialog.updateButtons();
  }

  /**
   * Returns a copy of the bundle that holds only the custom-data keys.
   */
  public final Bundle getCustomData()
  {
    Bundle bundle = (Bundle) this.data;
    Bundle result = new Bundle(bundle);
    Set<String> keys = bundle.keySet();
    Iterator<String> iterator = keys.iterator();

    // Keeps only the "google.c.a." keys and "from"
    while (true)
    {
      String key;
      do
      {
        if (!iterator.hasNext())
          return result;
        key = iterator.next();
      }
      while (key.startsWith("google.c.a.") || key.equals("from"));

      // Removal acts on the copy, not on the bundle whose key set is being iterated.
      result.remove(key);
    }
  }

  /**
   * 6 is the length of "gcm.n.", so "gcm.n.title" becomes "title"; other names are returned as
   * they are.
   */
  public static String stripNotificationPrefix(String name)
  {
    String prefix = "gcm.n.";
    return name.startsWith(prefix) ? name.substring(6) : name;
  }

  /**
   * Keeps its own Bundle copy, so adding or removing keys in the caller's bundle later does not
   * reach the getters.
   */
  public NotificationParams(Bundle bundle)
  {
    this.kind = 2;
    this.data = new Bundle(bundle);
  }

  /**
   * Returns the cached index for the source's version when there is one; otherwise it works the
   * index out, stores it and returns it. Both arguments must be non-null.
   */
  final public int getVersionIndex(Context context, VersionSource source)
  {
    TaskBase.checkNotNull(context);
    TaskBase.checkNotNull(source);
    int version = source.getVersion();
    int savedIndex = getCachedIndex(version);
    if (savedIndex != -1)
      return savedIndex;

    SparseIntArray knownVersionsLocal = (SparseIntArray) this.data;
    int index;
    synchronized (knownVersionsLocal)
    {
      // 0 when a higher cached version maps to 0, otherwise looked up
      int i = 0;
      // For example, with cache {30: 0}, version 25 gives 0 with no lookup, while version 35 goes
      // to VersionIndexes.
      while (true)
      {
        if (i >= knownVersionsLocal.size())
        {
          index = -1;
          break;
        }
        int savedKey = knownVersionsLocal.keyAt(i);
        if (savedKey > version && knownVersionsLocal.get(savedKey) == 0)
        {
          index = 0;
          break;
        }
        ++i;
      }
      if (index == -1)
      {
        index = VersionIndexes.instance.index(context, version);
      }
      // Every result is cached, so the next call for this version returns it through
      // getCachedIndex.
      knownVersionsLocal.put(version, index);
      return index;
    }
  }

  /**
   * Locks the same array as getVersionIndex, so a read never overlaps a write; -1 means not
   * cached.
   */
  final public int getCachedIndex(int version)
  {
    SparseIntArray knownVersions = (SparseIntArray) this.data;
    synchronized (knownVersions)
    {
      return knownVersions.get(version, -1);
    }
  }

  /**
   * Kind 22 creates the version cache; any other kind creates the migration map used by
   * addMigrations.
   */
  public NotificationParams(byte kind)
  {
    this.kind = kind;
    switch (kind)
    {
      case 22:
      {
        Object defaults = VersionIndexes.defaults;
        this.data = new SparseIntArray();
        return;
      }
      default:
        this.data = new LinkedHashMap<>();
        return;
    }
  }

  /**
   * Leaves data null, so methods that cast it fail until data is assigned; update is not used.
   */
  public NotificationParams(byte kind, boolean update)
  {
    this.kind = kind;
  }
}
