/*
 * Maps UserInfo entities to USER_INFO, with columns in Properties ordinal order: _id, USERNAME,
 * PASSWORD, GENDER, BIRTHDAY, PERSONALITY, JOB, STATUS. AbstractDao writes through bindValues,
 * which binds ordinal n at statement index n + 1. It reads through readEntity, which takes ordinal
 * n from cursor column offset + n. The String properties are nullable and skipped when null, while
 * gender and status are primitive ints stored NOT NULL and always written and read. Any column
 * change must be made together in Properties, the CREATE TABLE text, bindValues and readEntity.
 */
package cn.landabex.houlai.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.landabex.houlai.db.DaoSession;
import cn.landabex.houlai.entity.db.UserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_INFO", in the form greenDAO 2.1 generates.
 */
public class UserInfoDao extends AbstractDao<UserInfo, Long>
{
	public static final String TABLENAME = "USER_INFO";

	/**
	 * Properties of entity UserInfo. Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties
	{
		/**
		 * _id is an INTEGER PRIMARY KEY without AUTOINCREMENT. An id set on the entity is stored
		 * as given, while a null id gets a row id from SQLite that may reuse one freed by a
		 * deletion.
		 */
		public final static Property id = new Property(0, Long.class, "id", true, "_id");
		public final static Property username = new Property(1, String.class, "username", false, "USERNAME");
		public final static Property password = new Property(2, String.class, "password", false, "PASSWORD");
		/**
		 * Primitive type, matching the NOT NULL column, so it is always bound and read with getInt
		 * without a null check.
		 */
		public final static Property gender = new Property(3, int.class, "gender", false, "GENDER");
		public final static Property birthday = new Property(4, String.class, "birthday", false, "BIRTHDAY");
		public final static Property personality = new Property(5, String.class, "personality", false, "PERSONALITY");
		public final static Property job = new Property(6, String.class, "job", false, "JOB");
		/**
		 * Primitive and NOT NULL, handled like gender.
		 */
		public final static Property status = new Property(7, int.class, "status", false, "STATUS");
	}

	public UserInfoDao(DaoConfig config)
	{
		super(config);
	}

	public UserInfoDao(DaoConfig config, DaoSession daoSession)
	{
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists)
	{
		// Empty when ifNotExists is false, so execSQL throws if the table is already there.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" + //
				"\"_id\" INTEGER PRIMARY KEY," + // 0: id
				"\"USERNAME\" TEXT," + // 1: username
				"\"PASSWORD\" TEXT," + // 2: password
				"\"GENDER\" INTEGER NOT NULL," + // 3: gender
				"\"BIRTHDAY\" TEXT," + // 4: birthday
				"\"PERSONALITY\" TEXT," + // 5: personality
				"\"JOB\" TEXT," + // 6: job
				"\"STATUS\" INTEGER NOT NULL);"); // 7: status
	}

	/** Drops the underlying database table, if it is there. */
	public static void dropTable(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS \"USER_INFO\"");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, UserInfo entity)
	{
		// Five of the string binds are conditional. Clearing first makes any null among them bind
		// as NULL, not as the value an earlier entity left there.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null)
		{
			stmt.bindLong(1, id);
		}
		String username = entity.getUsername();
		if (username != null)
		{
			stmt.bindString(2, username);
		}
		String password = entity.getPassword();
		if (password != null)
		{
			// Index 3 for ordinal 2: bind indexes run one ahead of the property ordinals.
			stmt.bindString(3, password);
		}
		// Always bound. bindLong takes the int widened to long.
		stmt.bindLong(4, entity.getGender());
		String birthday = entity.getBirthday();
		if (birthday != null)
		{
			stmt.bindString(5, birthday);
		}
		String personality = entity.getPersonality();
		if (personality != null)
		{
			stmt.bindString(6, personality);
		}
		String job = entity.getJob();
		if (job != null)
		{
			stmt.bindString(7, job);
		}
		// Index 8 is the last placeholder, one per column.
		stmt.bindLong(8, entity.getStatus());
	}

	@Override
	public Long readKey(Cursor cursor, int offset)
	{
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public UserInfo readEntity(Cursor cursor, int offset)
	{
		UserInfo entity = new UserInfo();
		// Delegates to the in-place reader, so there is one column mapping.
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, UserInfo entity, int offset)
	{
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		// Reads column offset + 3. For example, with offset 0 it reads column 3, the GENDER value
		// that was bound at index 4.
		entity.setGender(cursor.getInt(offset + 3));
		entity.setBirthday(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setPersonality(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setJob(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		// The last column, offset + 7, read like gender without a null check.
		entity.setStatus(cursor.getInt(offset + 7));
	}

	@Override
	protected Long updateKeyAfterInsert(UserInfo entity, long rowId)
	{
		// rowId is the stored _id, whether the caller set the id or SQLite assigned it.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(UserInfo entity)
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
