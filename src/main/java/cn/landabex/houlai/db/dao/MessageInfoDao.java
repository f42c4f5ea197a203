/*
 * Maps MessageInfo entities to MESSAGE_INFO, a table whose only column is the auto-assigned _id.
 * The base AbstractDao writes through bindValues and reads through readKey and readEntity. Since
 * id is the only property, every row read back is just an id. An insert with a null id creates a
 * new row, and updateKeyAfterInsert copies its id into the entity.
 */
package cn.landabex.houlai.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.landabex.houlai.db.DaoSession;
import cn.landabex.houlai.entity.db.MessageInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE_INFO", in the form greenDAO 2.1 generates.
 */
public class MessageInfoDao extends AbstractDao<MessageInfo, Long>
{
	public static final String TABLENAME = "MESSAGE_INFO";

	/**
	 * Properties of entity MessageInfo. Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties
	{
		/**
		 * The only property: a nullable Long, so an unsaved entity carries no key.
		 */
		public final static Property id = new Property(0, Long.class, "id", true, "_id");
	}

	public MessageInfoDao(DaoConfig config)
	{
		super(config);
	}

	public MessageInfoDao(DaoConfig config, DaoSession daoSession)
	{
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists)
	{
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// AUTOINCREMENT keeps SQLite from giving a new row the id of a deleted one.
		db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_INFO\" (" + //
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT);"); // 0: id
	}

	/** Drops the underlying database table, if it is there. */
	public static void dropTable(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS \"MESSAGE_INFO\"");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, MessageInfo entity)
	{
		// Clearing leaves index 1 NULL when the entity has no id, so SQLite picks the key instead
		// of reusing an earlier entity's id.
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
		// Same column that readEntity uses for the id. offset shifts it when this entity's columns
		// do not start the cursor row.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public MessageInfo readEntity(Cursor cursor, int offset)
	{
		MessageInfo entity = new MessageInfo();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, MessageInfo entity, int offset)
	{
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
	}

	@Override
	protected Long updateKeyAfterInsert(MessageInfo entity, long rowId)
	{
		// rowId becomes both the entity's id and the returned key.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(MessageInfo entity)
	{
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
