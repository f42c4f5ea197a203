/*
 * Maps EmotionInfo to a twelve-column table for AbstractDao. bindValues writes fields by column
 * number, readEntity reads them back from a cursor offset, and attachEntity gives each entity this
 * DAO's session. Object fields such as ids, the date, the strings and exchange may be NULL;
 * primitive fields map to NOT NULL columns and are always written.
 */
package cn.landabex.houlai.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.landabex.houlai.db.DaoSession;
import cn.landabex.houlai.entity.db.EmotionInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EMOTION_INFO", in the form greenDAO 2.1 generates.
 */
public class EmotionInfoDao extends AbstractDao<EmotionInfo, Long>
{
	public static final String TABLENAME = "EMOTION_INFO";

	/**
	 * Properties of entity EmotionInfo. Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties
	{
		/**
		 * Each Property's ordinal is its cursor offset and its bind index minus one, and all three
		 * must stay in step with the CREATE statement.
		 */
		public final static Property id = new Property(0, Long.class, "id", true, "_id");
		public final static Property uid = new Property(1, Long.class, "uid", false, "UID");
		public final static Property createdTime = new Property(2, java.util.Date.class, "createdTime", false, "CREATED_TIME");
		public final static Property type = new Property(3, int.class, "type", false, "TYPE");
		public final static Property keyword = new Property(4, String.class, "keyword", false, "KEYWORD");
		public final static Property content = new Property(5, String.class, "content", false, "CONTENT");
		public final static Property image = new Property(6, String.class, "image", false, "IMAGE");
		public final static Property locked = new Property(7, boolean.class, "locked", false, "LOCKED");
		public final static Property localState = new Property(8, int.class, "localState", false, "LOCAL_STATE");
		public final static Property exchange = new Property(9, Long.class, "exchange", false, "EXCHANGE");
		public final static Property status = new Property(10, int.class, "status", false, "STATUS");
		public final static Property isFirend = new Property(11, boolean.class, "isFirend", false, "IS_FIREND");
	}

	/**
	 * Only the two-argument constructor sets this; after the one-argument constructor it stays
	 * null.
	 */
	private DaoSession daoSession;

	public EmotionInfoDao(DaoConfig config)
	{
		super(config);
	}

	public EmotionInfoDao(DaoConfig config, DaoSession daoSession)
	{
		super(config, daoSession);
		this.daoSession = daoSession;
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists)
	{
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// _id is an INTEGER PRIMARY KEY, so it is the rowid, and an insert without an id gets a
		// fresh one from SQLite.
		db.execSQL("CREATE TABLE " + constraint + "\"EMOTION_INFO\" (" + //
				"\"_id\" INTEGER PRIMARY KEY," + // 0: id
				"\"UID\" INTEGER," + // 1: uid
				"\"CREATED_TIME\" INTEGER," + // 2: createdTime
				"\"TYPE\" INTEGER NOT NULL," + // 3: type
				"\"KEYWORD\" TEXT," + // 4: keyword
				"\"CONTENT\" TEXT," + // 5: content
				"\"IMAGE\" TEXT," + // 6: image
				"\"LOCKED\" INTEGER NOT NULL," + // 7: locked
				"\"LOCAL_STATE\" INTEGER NOT NULL," + // 8: localState
				"\"EXCHANGE\" INTEGER," + // 9: exchange
				"\"STATUS\" INTEGER NOT NULL," + // 10: status
				"\"IS_FIREND\" INTEGER NOT NULL);"); // 11: isFirend
	}

	/** Drops the underlying database table, if it is there. */
	public static void dropTable(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS \"EMOTION_INFO\"");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, EmotionInfo entity)
	{
		// The statement is reused for many entities, so clearing first keeps a skipped nullable
		// field NULL instead of carrying over the previous value.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null)
		{
			stmt.bindLong(1, id);
		}
		Long uid = entity.getUid();
		if (uid != null)
		{
			stmt.bindLong(2, uid);
		}
		java.util.Date createdTime = entity.getCreatedTime();
		if (createdTime != null)
		{
			// Dates are stored as epoch milliseconds and rebuilt into a Date on read.
			stmt.bindLong(3, createdTime.getTime());
		}
		// Primitive fields are bound unconditionally, which satisfies the NOT NULL columns.
		stmt.bindLong(4, entity.getType());
		String keyword = entity.getKeyword();
		if (keyword != null)
		{
			stmt.bindString(5, keyword);
		}
		String content = entity.getContent();
		if (content != null)
		{
			stmt.bindString(6, content);
		}
		String image = entity.getImage();
		if (image != null)
		{
			stmt.bindString(7, image);
		}
		// Booleans are written as 1 or 0, and readEntity maps any nonzero value back to true.
		stmt.bindLong(8, entity.getLocked() ? 1L : 0L);
		stmt.bindLong(9, entity.getLocalState());
		Long exchange = entity.getExchange();
		if (exchange != null)
		{
			stmt.bindLong(10, exchange);
		}
		stmt.bindLong(11, entity.getStatus());
		// The entity's isFriend value fills column 12, IS_FIREND.
		stmt.bindLong(12, entity.isFriend() ? 1L : 0L);
	}

	@Override
	public Long readKey(Cursor cursor, int offset)
	{
		// A NULL key reads as null rather than 0, which marks a row without an id.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public EmotionInfo readEntity(Cursor cursor, int offset)
	{
		EmotionInfo entity = new EmotionInfo();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, EmotionInfo entity, int offset)
	{
		// Offsets 0 to 11 follow the Property ordinals, and a query that selects other columns
		// first passes a larger offset.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
		entity.setCreatedTime(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
		// NOT NULL columns need no isNull test, so their primitives are read directly.
		entity.setType(cursor.getInt(offset + 3));
		entity.setKeyword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setImage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setLocked(cursor.getShort(offset + 7) != 0);
		entity.setLocalState(cursor.getInt(offset + 8));
		entity.setExchange(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
		entity.setStatus(cursor.getInt(offset + 10));
		entity.setIsFirend(cursor.getShort(offset + 11) != 0);
	}

	@Override
	protected Long updateKeyAfterInsert(EmotionInfo entity, long rowId)
	{
		// Writes SQLite's new rowid back as the entity's id.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(EmotionInfo entity)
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

	@Override
	protected void attachEntity(EmotionInfo entity)
	{
		super.attachEntity(entity);
		// Hands this DAO's session to every entity AbstractDao attaches, such as the ones it
		// loads; after the one-argument constructor that session is null.
		entity.__setDaoSession(daoSession);
	}
}
