// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: DbUtils, DbUtils.DaoConfig.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores objects in Android's SQLiteDatabase: a table per class (its name with '.' replaced by
 * '_') and a column per non-static, non-transient field of the types the app's entities
 * (UserEntity, TCGroup) use: String, int and boolean (fields of other types are not stored),
 * named after the field. An int field "id" is the primary key, given by SQLite when it is 0;
 * other classes use SQLite's rowid. Values always go in as SQL parameters.
 */
public class DbUtils {

	public static class DaoConfig {
		private final Context context;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;

		public DaoConfig(Context context) {
			this.context = context;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}
	}

	private final SQLiteDatabase db;

	private DbUtils(DaoConfig config) {
		db = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
		// A different stored version only has the new number written here, and every table and row
		// is kept; xUtils instead calls the DaoConfig's upgrade listener or, when none is set,
		// drops all tables.
		if (db.getVersion() != config.dbVersion) {
			db.setVersion(config.dbVersion);
		}
	}

	/**
	 * Each call opens and returns a new instance in this stub, while xUtils keeps one DbUtils per
	 * database name and hands back that same instance.
	 */
	public static DbUtils create(DaoConfig config) {
		return new DbUtils(config);
	}

	public synchronized void createTableIfNotExist(Class<?> type) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + tableName(type) + "\" (");
		boolean first = true;
		for (Field f : columns(type).values()) {
			sql.append(first ? "" : ", ").append('"').append(f.getName()).append("\" ");
			sql.append(isId(f) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
			first = false;
		}
		exec(sql.append(')').toString(), new Object[0]);
	}

	/** null when the table doesn't exist yet, otherwise every row. */
	public synchronized <T> List<T> findAll(Class<T> type) throws DbException {
		if (!tableExists(type)) {
			return null;
		}
		List<T> list = new ArrayList<T>();
		try (Cursor c = db.rawQuery("SELECT * FROM \"" + tableName(type) + "\"", null)) {
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			Map<String, Field> columns = columns(type);
			while (c.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field f : columns.values()) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i)) {
						f.set(entity, read(c, i, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (RuntimeException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
		return list;
	}

	/** Inserts every entity (of one class) in one transaction, creating the table if needed. */
	public synchronized void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		createTableIfNotExist(entities.get(0).getClass());
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				insert(entity);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void deleteAll(Class<?> type) throws DbException {
		if (tableExists(type)) {
			exec("DELETE FROM \"" + tableName(type) + "\"", new Object[0]);
		}
	}

	public synchronized void delete(Class<?> type, WhereBuilder where) throws DbException {
		if (tableExists(type)) {
			exec("DELETE FROM \"" + tableName(type) + "\" WHERE " + whereSql(where), new Object[] { sqlValue(where.getValue()) });
		}
	}

	/** Sets every column but the id to the entity's values in the rows that match. */
	public synchronized void update(Object entity, WhereBuilder where) throws DbException {
		Class<?> type = entity.getClass();
		if (!tableExists(type)) {
			return;
		}
		StringBuilder sql = new StringBuilder("UPDATE \"" + tableName(type) + "\" SET ");
		List<Object> args = new ArrayList<Object>();
		for (Field f : columns(type).values()) {
			if (!isId(f)) {
				sql.append(args.isEmpty() ? "" : ", ").append('"').append(f.getName()).append("\" = ?");
				args.add(sqlValue(get(f, entity)));
			}
		}
		sql.append(" WHERE ").append(whereSql(where));
		args.add(sqlValue(where.getValue()));
		exec(sql.toString(), args.toArray());
	}

	private void insert(Object entity) throws DbException {
		List<String> names = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		for (Field f : columns(entity.getClass()).values()) {
			Object value = get(f, entity);
			if (isId(f) && (Integer) value == 0) {
				continue;
			}
			names.add('"' + f.getName() + '"');
			args.add(sqlValue(value));
		}
		String marks = String.join(", ", Collections.nCopies(names.size(), "?"));
		exec("INSERT INTO \"" + tableName(entity.getClass()) + "\" (" + String.join(", ", names) + ") VALUES (" + marks + ")",
				args.toArray());
	}

	private boolean tableExists(Class<?> type) throws DbException {
		try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { tableName(type) })) {
			return c.moveToFirst() && c.getInt(0) > 0;
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private void exec(String sql, Object[] args) throws DbException {
		try {
			db.execSQL(sql, args);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	/**
	 * Builds a single column-operator-placeholder term, so only one condition reaches the SQL
	 * here, whereas the xUtils WhereBuilder can chain further terms with and/or.
	 */
	private static String whereSql(WhereBuilder where) {
		return '"' + where.getColumnName() + "\" " + where.getOp() + " ?";
	}

	/** The stored fields by name, the class's own before its superclasses'. */
	private static Map<String, Field> columns(Class<?> type) {
		Map<String, Field> columns = new LinkedHashMap<String, Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(f.getType()) == null
						|| columns.containsKey(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				columns.put(f.getName(), f);
			}
		}
		return columns;
	}

	/**
	 * Only an int field named id becomes the key in this stub; xUtils also takes a field named _id
	 * or one marked with its Id annotation.
	 */
	private static boolean isId(Field f) {
		return f.getName().equals("id") && f.getType() == int.class;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		return t == int.class || t == boolean.class ? "INTEGER" : null;
	}

	private static Object sqlValue(Object value) {
		return value instanceof Boolean ? (((Boolean) value) ? 1L : 0L) : value;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class) {
			return c.getString(i);
		}
		if (t == int.class) {
			return c.getInt(i);
		}
		return c.getInt(i) != 0;
	}

	private static Object get(Field f, Object entity) throws DbException {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}
}
