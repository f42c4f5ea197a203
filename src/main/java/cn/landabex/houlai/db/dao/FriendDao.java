/*
 * Maps Friend entities to rows of the FRIEND table and back, for the AbstractDao base class that
 * calls bindValues when writing and readKey or readEntity when reading a cursor row. The
 * Properties ordinals fix the column order: _id at 0, FROM_UID at 1, TO_UID at 2. The SQL, the
 * 1-based statement bindings and the offset-based cursor reads must all agree with that order.
 * Because of the unique index on the pair, SQLite rejects a second row with the same (from, to)
 * unless the write replaces the existing row.
 */
package cn.landabex.houlai.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.landabex.houlai.db.DaoSession;
import cn.landabex.houlai.entity.db.Friend;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FRIEND", in the form greenDAO 2.1 generates.
 * One row per (from, to) pair: storing a pair again replaces it.
 */
public class FriendDao extends AbstractDao<Friend, Long>
{
	public static final String TABLENAME = "FRIEND";

	/**
	 * Properties of entity Friend. Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties
	{
		/**
		 * Nullable Long, so a new entity with no id leaves the key to SQLite's AUTOINCREMENT.
		 */
		public final static Property id = new Property(0, Long.class, "id", true, "_id");
		/**
		 * Primitive long, matching a NOT NULL column, so it is always bound and read without a
		 * null check.
		 */
		public final static Property fromUId = new Property(1, long.class, "fromUId", false, "FROM_UID");
		public final static Property toUId = new Property(2, long.class, "toUId", false, "TO_UID");
	}

	public FriendDao(DaoConfig config)
	{
		super(config);
	}

	public FriendDao(DaoConfig config, DaoSession daoSession)
	{
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists)
	{
		// The same prefix guards both the table and the index, so calling with true on an existing
		// schema leaves both statements without effect.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"FRIEND\" (" + //
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"\"FROM_UID\" INTEGER NOT NULL," + // 1: fromUId
				"\"TO_UID\" INTEGER NOT NULL);"); // 2: toUId
		// A unique pair makes insertOrReplace keep one row per friendship.
		db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_FRIEND_FROM_UID_TO_UID ON FRIEND" +
				" (\"FROM_UID\",\"TO_UID\");");
	}

	/** Drops the underlying database table, if it is there. */
	public static void dropTable(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS \"FRIEND\"");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Friend entity)
	{
		// If the statement is reused, a value bound for an earlier entity would otherwise stay at
		// index 1 when this entity's id is null. Clearing leaves it NULL, so SQLite picks the key.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null)
		{
			// Bind indexes are 1-based, so property ordinal 0 (id) binds at index 1.
			stmt.bindLong(1, id);
		}
		stmt.bindLong(2, entity.getFromUId());
		stmt.bindLong(3, entity.getToUId());
	}

	@Override
	public Long readKey(Cursor cursor, int offset)
	{
		// offset is where this entity's columns start in the cursor row, so the key sits at offset
		// + 0. For example, with offset 3 the id is read from column 3.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Friend readEntity(Cursor cursor, int offset)
	{
		Friend entity = new Friend();
		// Delegates to the in-place reader, so both read paths share one column mapping.
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Friend entity, int offset)
	{
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		// No isNull check is needed because the column is NOT NULL.
		entity.setFromUId(cursor.getLong(offset + 1));
		entity.setToUId(cursor.getLong(offset + 2));
	}

	@Override
	protected Long updateKeyAfterInsert(Friend entity, long rowId)
	{
		// rowId is the key, since _id is an INTEGER PRIMARY KEY, so the inserted entity learns the
		// id SQLite gave it.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Friend entity)
	{
		// A null entity yields a null key instead of throwing.
		if (entity != null)
		{
			return entity.getId();
		}
		else
		{
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable()
	{
		return true;
	}

	/** The stored pair (from, to), or null. */
	public Friend findByFromAndTo(long fromUId, long toUId)
	{
		// where ANDs both conditions. limit(1) stops after the first match, and the unique index
		// allows at most one match anyway.
		java.util.List<Friend> list = queryBuilder()
				.where(Properties.fromUId.eq(fromUId), Properties.toUId.eq(toUId)).limit(1).list();
		// No match gives null instead of an exception, so callers must check the result.
		return list.isEmpty() ? null : list.get(0);
	}
}
