/*
 * Maps InValidKeyWordsInfo entities to the IN_VALID_KEY_WORDS_INFO table, which holds keyword
 * strings keyed by an auto-assigned id. The base AbstractDao writes through bindValues and reads
 * through readKey and readEntity. Column 0 is _id and column 1 is KEYWORD, and the bind indexes
 * (1, 2) and cursor offsets (offset + 0, offset + 1) must stay in step with that order. There is
 * no unique index, so the same keyword can be stored any number of times.
 */
package cn.landabex.houlai.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.landabex.houlai.db.DaoSession;
import cn.landabex.houlai.entity.db.InValidKeyWordsInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "IN_VALID_KEY_WORDS_INFO", in the form greenDAO 2.1 generates.
 */
public class InValidKeyWordsInfoDao extends AbstractDao<InValidKeyWordsInfo, Long>
{
	public static final String TABLENAME = "IN_VALID_KEY_WORDS_INFO";

	/**
	 * Properties of entity InValidKeyWordsInfo. Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties
	{
		public final static Property id = new Property(0, Long.class, "id", true, "_id");
		/**
		 * String with no NOT NULL in the SQL, so a keyword may be null and is then stored as SQL
		 * NULL.
		 */
		public final static Property keyword = new Property(1, String.class, "keyword", false, "KEYWORD");
	}

	public InValidKeyWordsInfoDao(DaoConfig config)
	{
		super(config);
	}

	public InValidKeyWordsInfoDao(DaoConfig config, DaoSession daoSession)
	{
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists)
	{
		// Empty when ifNotExists is false, so execSQL throws if the table is already there.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"IN_VALID_KEY_WORDS_INFO\" (" + //
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"\"KEYWORD\" TEXT);"); // 1: keyword
	}

	/** Drops the underlying database table, if it is there. */
	public static void dropTable(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS \"IN_VALID_KEY_WORDS_INFO\"");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, InValidKeyWordsInfo entity)
	{
		// Both binds are conditional, so without clearing, a null id or keyword would keep
		// whatever value an earlier entity left at that index.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null)
		{
			stmt.bindLong(1, id);
		}
		String keyword = entity.getKeyword();
		if (keyword != null)
		{
			// A null keyword is never bound here, which makes SQLite store NULL.
			stmt.bindString(2, keyword);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset)
	{
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public InValidKeyWordsInfo readEntity(Cursor cursor, int offset)
	{
		InValidKeyWordsInfo entity = new InValidKeyWordsInfo();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, InValidKeyWordsInfo entity, int offset)
	{
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		// Reads NULL back as a null keyword, so a null written by bindValues round-trips
		// unchanged.
		entity.setKeyword(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
	}

	@Override
	protected Long updateKeyAfterInsert(InValidKeyWordsInfo entity, long rowId)
	{
		// rowId becomes the new _id, since _id is an INTEGER PRIMARY KEY.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(InValidKeyWordsInfo entity)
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
