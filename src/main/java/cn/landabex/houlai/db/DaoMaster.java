/*
 * Binds seven greenDAO DAO classes into one schema at version 10. Static helpers create or drop
 * all their tables, and the constructor registers each DAO class so newSession can build
 * DaoSession objects that share this database and config map. BaseOpenHelper hands SCHEMA_VERSION
 * to SQLiteOpenHelper and creates every table when the database is first made. DevOpenHelper adds
 * an upgrade that copies each table aside, rebuilds the schema and copies the rows back.
 */
package cn.landabex.houlai.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.landabex.houlai.db.dao.ChatCountInfoDao;
import cn.landabex.houlai.db.dao.CommentInfoDao;
import cn.landabex.houlai.db.dao.EmotionInfoDao;
import cn.landabex.houlai.db.dao.FriendDao;
import cn.landabex.houlai.db.dao.InValidKeyWordsInfoDao;
import cn.landabex.houlai.db.dao.MessageInfoDao;
import cn.landabex.houlai.db.dao.UserInfoDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class DaoMaster extends AbstractDaoMaster
{
	/**
	 * The same number goes to AbstractDaoMaster and to SQLiteOpenHelper, so raising it makes
	 * SQLiteOpenHelper call onUpgrade on databases opened through these helpers.
	 */
	public static final int SCHEMA_VERSION = 10;

	/**
	 * ifNotExists is false for a fresh database and true during upgrade, where existing tables
	 * must be left as they are.
	 */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists)
	{
		UserInfoDao.createTable(db, ifNotExists);
		EmotionInfoDao.createTable(db, ifNotExists);
		CommentInfoDao.createTable(db, ifNotExists);
		MessageInfoDao.createTable(db, ifNotExists);
		FriendDao.createTable(db, ifNotExists);
		ChatCountInfoDao.createTable(db, ifNotExists);
		InValidKeyWordsInfoDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(SQLiteDatabase db, boolean ifExists)
	{
		EmotionInfoDao.dropTable(db);
		UserInfoDao.dropTable(db);
		CommentInfoDao.dropTable(db);
		MessageInfoDao.dropTable(db);
		FriendDao.dropTable(db);
		ChatCountInfoDao.dropTable(db);
		InValidKeyWordsInfoDao.dropTable(db);
	}

	/**
	 * DaoSession looks up each of these classes in daoConfigMap and clones the result, so any DAO
	 * it uses must be registered here first.
	 */
	public DaoMaster(SQLiteDatabase db)
	{
		super(db, SCHEMA_VERSION);
		registerDaoClass(UserInfoDao.class);
		registerDaoClass(EmotionInfoDao.class);
		registerDaoClass(CommentInfoDao.class);
		registerDaoClass(MessageInfoDao.class);
		registerDaoClass(FriendDao.class);
		registerDaoClass(ChatCountInfoDao.class);
		registerDaoClass(InValidKeyWordsInfoDao.class);
	}

	@Override
	public DaoSession newSession()
	{
		// The default session uses IdentityScopeType.Session, so entities loaded by key are cached
		// for the life of the session.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type)
	{
		return new DaoSession(db, type, daoConfigMap);
	}

	public static abstract class BaseOpenHelper extends SQLiteOpenHelper
	{
		public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
		{
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// false is enough here because SQLiteOpenHelper calls onCreate only when the database
			// is new.
			createAllTables(db, false);
		}
	}

	/**
	 * Rebuilds every table in the current schema on upgrade, keeping its rows.
	 */
	public static class DevOpenHelper extends BaseOpenHelper
	{
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
		{
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by rebuilding all tables");
			// Tables the older schema lacked are created empty. The rows of each table are copied
			// aside, the tables made anew and refilled; a column the old table lacked takes 0 when
			// its property is primitive (NOT NULL) and null otherwise, and rows that a new unique
			// index pairs up keep the last one.
			createAllTables(db, true);
			// A throwaway master and session on the upgrading database yield the DAOs of the new
			// schema, with their table names and properties.
			Collection<AbstractDao<?, ?>> daos = new DaoMaster(db).newSession().getAllDaos();
			for (AbstractDao<?, ?> dao : daos)
			{
				// The copy has to happen before dropAllTables, or the rows are lost; each copy is
				// a temp table named OLD_ plus the table name.
				db.execSQL("CREATE TEMP TABLE \"OLD_" + dao.getTablename() + "\" AS SELECT * FROM \"" + dao.getTablename() + "\"");
			}
			dropAllTables(db, true);
			// onCreate creates with ifNotExists false, which works only because every table was
			// dropped just before.
			onCreate(db);
			for (AbstractDao<?, ?> dao : daos)
			{
				// LIMIT 0 reads the old column names without fetching any rows.
				Cursor cursor = db.rawQuery("SELECT * FROM \"OLD_" + dao.getTablename() + "\" LIMIT 0", null);
				List<String> oldColumns = Arrays.asList(cursor.getColumnNames());
				cursor.close();
				StringBuilder values = new StringBuilder();
				// The select list follows getProperties order, and the INSERT below has no column
				// list, so values go into the new table's columns by position.
				for (Property property : dao.getProperties())
				{
					// Example: if a new int property AGE is missing from the old table, its slot
					// becomes 0, while a column present in both is copied by its quoted name.
					values.append(values.length() == 0 ? "" : ", ").append(oldColumns.contains(property.columnName)
							? "\"" + property.columnName + "\"" : property.type.isPrimitive() ? "0" : "NULL");
				}
				db.execSQL("INSERT OR REPLACE INTO \"" + dao.getTablename() + "\" SELECT " + values + " FROM \"OLD_" + dao.getTablename() + "\"");
				// The temp copy is dropped once its rows are back in the rebuilt table.
				db.execSQL("DROP TABLE \"OLD_" + dao.getTablename() + "\"");
			}
		}
	}
}
