/*
 * Maps CommentInfo to a table that has only an _id column; the overrides bind that key, read it
 * and write it back for AbstractDao.
 */
package cn.landabex.houlai.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.landabex.houlai.db.DaoSession;
import cn.landabex.houlai.entity.db.CommentInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "COMMENT_INFO", in the form greenDAO 2.1 generates.
 */
public class CommentInfoDao extends AbstractDao<CommentInfo, Long>
{
	public static final String TABLENAME = "COMMENT_INFO";

	/**
	 * Properties of entity CommentInfo. Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties
	{
		/**
		 * Ordinal 0 matches cursor offset 0 and bind index 1.
		 */
		public final static Property id = new Property(0, Long.class, "id", true, "_id");
	}

	public CommentInfoDao(DaoConfig config)
	{
		super(config);
	}

	public CommentInfoDao(DaoConfig config, DaoSession daoSession)
	{
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists)
	{
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// With AUTOINCREMENT, SQLite never reuses the id of a deleted row, unlike a plain INTEGER
		// PRIMARY KEY.
		db.execSQL("CREATE TABLE " + constraint + "\"COMMENT_INFO\" (" + //
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT);"); // 0: id
	}

	/** Drops the underlying database table, if it is there. */
	public static void dropTable(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS \"COMMENT_INFO\"");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, CommentInfo entity)
	{
		// When the id is unset nothing is bound, the column stays NULL and SQLite picks the next
		// id.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null)
		{
			stmt.bindLong(1, id);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset)
	{
		// offset is where this entity's columns begin in the cursor, so a query can place them
		// after other columns.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public CommentInfo readEntity(Cursor cursor, int offset)
	{
		CommentInfo entity = new CommentInfo();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, CommentInfo entity, int offset)
	{
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
	}

	@Override
	protected Long updateKeyAfterInsert(CommentInfo entity, long rowId)
	{
		// The new rowid is stored in the entity so that later updates and deletes find the row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(CommentInfo entity)
	{
		// A null entity has no key, so null is returned instead of an exception.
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
}
