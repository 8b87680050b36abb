/*
 * Fills per-work-id lists from WorkDatabase: tags from WorkTag and progress payloads from
 * WorkProgress. Callers pass a map whose keys are work spec ids and whose values are ArrayLists,
 * and each row is appended to the list for its id. Maps with more than 999 entries are split into
 * slices that reuse the caller's lists, so the results still land in the caller's map.
 */
package unnamed;

import android.database.Cursor;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class WorkProgressTagLoader
{

	public final WorkDatabase database;

	public WorkProgressTagLoader(WorkDatabase database)
	{
		this.database = database;
	}

	public void loadTags(HashMap tagsMap)
	{
		Set ids = tagsMap.keySet();
		if (ids.isEmpty()) return;
		// Larger maps are queried in slices, so 2500 ids run as 999, 999 and 502.
		if (tagsMap.size() > 999)
		{
			// query in slices of at most 999 ids
			HashMap sliceMap = new HashMap<>(999);
			int itemCount = 0;
			for (Object id : ids)
			{
				// The slice shares the caller's list object, so the recursive call fills that list
				// in place.
				sliceMap.put(id, tagsMap.get(id));
				itemCount++;
				if (itemCount == 999)
				{
					loadTags(sliceMap);
					sliceMap = new HashMap<>(999);
					itemCount = 0;
				}
			}
			if (itemCount > 0)
			{
				loadTags(sliceMap);
			}
		}
		else
		{
			StringBuilder queryBuilder = new StringBuilder("SELECT `tag`,`work_spec_id` FROM `WorkTag` WHERE `work_spec_id` IN (");
			int size = ids.size();
			// One placeholder per id, separated by commas: three ids give (?,?,?).
			for (int i = 0; i < size; i++)
			{
				queryBuilder.append("?");
				if (i < size - 1)
				{
					queryBuilder.append(",");
				}
			}
			RoomSqlQuery statement = RoomSqlQuery.acquire(queryBuilder.append(")").toString(), size);

			// Bind indices start at 1, and a null id binds SQL NULL.
			int i = 1;
			for (Object id : ids)
			{
				if (id == null)
				{
					statement.bindNull(i);
				}
				else
				{
					statement.bindString((String) id, i);
				}
				i++;
			}
			Cursor cursor = ClassHolder.query(database, statement, false);
			try
			{
				int index = AnimationCallback.getColumnIndex(cursor, "work_spec_id");
				// Without a work_spec_id column nothing is added, and the finally block still
				// closes the cursor.
				if (index == -1) return;
				while (cursor.moveToNext())
				{
					// Rows for ids that are not in the map are ignored, and a null tag is kept as
					// null.
					ArrayList values = (ArrayList) tagsMap.get(cursor.getString(index));
					if (values != null)
					{
						values.add(!cursor.isNull(0) ? cursor.getString(0) : null);
					}
				}
			}
			finally
			{
				cursor.close();
			}
		}
	}

	public void loadProgress(HashMap progressMap)
	{
		Set ids = progressMap.keySet();
		if (ids.isEmpty()) return;
		// Slices the map the same way loadTags does.
		if (progressMap.size() > 999)
		{
			// query in slices of at most 999 ids
			HashMap sliceMap = new HashMap<>(999);
			int itemCount = 0;
			for (Object id : ids)
			{
				sliceMap.put(id, progressMap.get(id));
				itemCount++;
				if (itemCount == 999)
				{
					loadProgress(sliceMap);
					sliceMap = new HashMap<>(999);
					itemCount = 0;
				}
			}
			if (itemCount > 0)
			{
				loadProgress(sliceMap);
			}
		}
		else
		{
			StringBuilder queryBuilder = new StringBuilder("SELECT `progress`,`work_spec_id` FROM `WorkProgress` WHERE `work_spec_id` IN (");
			int size = ids.size();
			for (int i = 0; i < size; i++)
			{
				queryBuilder.append("?");
				if (i < size - 1)
				{
					queryBuilder.append(",");
				}
			}
			RoomSqlQuery statement = RoomSqlQuery.acquire(queryBuilder.append(")").toString(), size);

			int i = 1;
			for (Object id : ids)
			{
				if (id == null)
				{
					statement.bindNull(i);
				}
				else
				{
					statement.bindString((String) id, i);
				}
				i++;
			}
			Cursor cursor = ClassHolder.query(database, statement, false);
			try
			{
				int index = AnimationCallback.getColumnIndex(cursor, "work_spec_id");
				if (index == -1) return;
				while (cursor.moveToNext())
				{
					// Each progress blob, or null, is turned into a payload and appended to that
					// id's list.
					ArrayList values = (ArrayList) progressMap.get(cursor.getString(index));
					if (values != null)
						values.add(DataPayload.fromBytes(cursor.isNull(0) ? null : cursor.getBlob(0)));
				}
			}
			finally
			{
				cursor.close();
			}
		}
	}
}
