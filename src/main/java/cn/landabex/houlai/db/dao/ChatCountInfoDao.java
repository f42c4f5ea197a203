/*
 * Maps ChatCountInfo to a two-column table keyed by uId, with lastTime stored as epoch
 * milliseconds. AbstractDao drives these overrides: they bind entity fields to statements by
 * column number and read rows back from a cursor offset.
 */
package cn.landabex.houlai.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.landabex.houlai.db.DaoSession;
import cn.landabex.houlai.entity.db.ChatCountInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CHAT_COUNT_INFO", in the form greenDAO 2.1 generates.
 */
public class ChatCountInfoDao extends AbstractDao<ChatCountInfo, Long>
{
	public static final String TABLENAME = "CHAT_COUNT_INFO";

	/**
	 * Properties of entity ChatCountInfo. Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties
	{
		/**
		 * The first Property argument is the column's ordinal, which must match the cursor offsets
		 * below and the bind index minus one.
		 */
		public final static Property uId = new Property(0, Long.class, "uId", true, "U_ID");
		public final static Property lastTime = new Property(1, java.util.Date.class, "lastTime", false, "LAST_TIME");
	}

	public ChatCountInfoDao(DaoConfig config)
	{
		super(config);
	}

	public ChatCountInfoDao(DaoConfig config, DaoSession daoSession)
	{
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists)
	{
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// U_ID is an INTEGER PRIMARY KEY, so SQLite makes it the rowid, and an insert without a
		// uId gets a new one.
		db.execSQL("CREATE TABLE " + constraint + "\"CHAT_COUNT_INFO\" (" + //
				"\"U_ID\" INTEGER PRIMARY KEY," + // 0: uId
				"\"LAST_TIME\" INTEGER);"); // 1: lastTime
	}

	/** Drops the underlying database table, if it is there. */
	public static void dropTable(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS \"CHAT_COUNT_INFO\"");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, ChatCountInfo entity)
	{
		// Clearing first matters because the statement is reused, so a field skipped below ends up
		// NULL instead of keeping the previous entity's value.
		stmt.clearBindings();

		Long uId = entity.getUId();
		if (uId != null)
		{
			stmt.bindLong(1, uId);
		}
		java.util.Date lastTime = entity.getLastTime();
		if (lastTime != null)
		{
			// Stored as milliseconds since the epoch; readEntity turns the value back into a Date.
			stmt.bindLong(2, lastTime.getTime());
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset)
	{
		// A NULL key is read as null rather than 0.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public ChatCountInfo readEntity(Cursor cursor, int offset)
	{
		ChatCountInfo entity = new ChatCountInfo();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, ChatCountInfo entity, int offset)
	{
		entity.setUId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setLastTime(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
	}

	@Override
	protected Long updateKeyAfterInsert(ChatCountInfo entity, long rowId)
	{
		// Writes the rowid SQLite assigned back into the entity, so the entity carries its key
		// after insert.
		entity.setUId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(ChatCountInfo entity)
	{
		if (entity != null)
		{
			return entity.getUId();
		}
		else
		{
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable()
	{
		// Returning true lets AbstractDao run update and refresh on these entities.
		return true;
	}
}
