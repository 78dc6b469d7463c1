/*
 * Stand-in for an outside database library that no package registry serves. Written only from this
 * app's calls in util/DbUtil.java: a small SQLite store with one table per entity class and one
 * column per field. The where and order-by strings come from DbUtil (which escapes them) and are
 * used as given; values written by save/update are bound as parameters.
 */
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {

	// 每个数据库文件只打开一次
	private static final Map<String, FinalDb> dbs = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Set<String> createdTables = new HashSet<String>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized FinalDb create(Context context, String dbName, boolean isDebug) {
		// Keyed by file path, so a new app data directory (e.g. a new test) gets its own database.
		String path = context.getDatabasePath(dbName).getAbsolutePath();
		FinalDb finalDb = dbs.get(path);
		if (finalDb == null || !finalDb.db.isOpen()) {
			finalDb = new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			dbs.put(path, finalDb);
		}
		return finalDb;
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field f : columns(clazz)) {
			if (isAutoId(f)) continue;
			if (args.size() > 0) {
				cols.append(',');
				marks.append(',');
			}
			cols.append(quote(f.getName()));
			marks.append('?');
			args.add(value(f, entity));
		}
		db.execSQL("INSERT INTO " + quote(tableName(clazz)) + " (" + cols + ") VALUES (" + marks + ")", args.toArray());
	}

	public void update(Object entity, String where) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		StringBuilder sets = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field f : columns(clazz)) {
			// The key is not rewritten; the where-string picks the rows.
			if (f.getName().equals("id")) continue;
			if (args.size() > 0) sets.append(',');
			sets.append(quote(f.getName())).append("=?");
			args.add(value(f, entity));
		}
		if (args.isEmpty()) return;
		db.execSQL("UPDATE " + quote(tableName(clazz)) + " SET " + sets + whereClause(where), args.toArray());
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		checkTable(clazz);
		db.execSQL("DELETE FROM " + quote(tableName(clazz)) + whereClause(where));
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return find(clazz, null, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return find(clazz, null, orderBy);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return find(clazz, where, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
		return find(clazz, where, orderBy);
	}

	private <T> List<T> find(Class<T> clazz, String where, String orderBy) {
		checkTable(clazz);
		String sql = "SELECT * FROM " + quote(tableName(clazz)) + whereClause(where);
		if (orderBy != null && orderBy.trim().length() > 0) sql += " ORDER BY " + orderBy;
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery(sql, null);
		try {
			List<Field> fields = columns(clazz);
			while (c.moveToNext()) {
				T item = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i)) continue;
					Class<?> t = f.getType();
					Object v;
					if (t == String.class) v = c.getString(i);
					else if (t == int.class || t == Integer.class) v = c.getInt(i);
					else if (t == long.class || t == Long.class) v = c.getLong(i);
					else if (t == float.class || t == Float.class) v = c.getFloat(i);
					else if (t == double.class || t == Double.class) v = c.getDouble(i);
					else v = c.getInt(i) != 0; // boolean
					f.set(item, v);
				}
				list.add(item);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private synchronized void checkTable(Class<?> clazz) {
		String table = tableName(clazz);
		if (createdTables.contains(table)) return;
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + quote(table) + " (");
		boolean first = true;
		for (Field f : columns(clazz)) {
			if (!first) sql.append(',');
			first = false;
			sql.append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
			if (f.getName().equals("id")) {
				sql.append(isAutoId(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(')');
		db.execSQL(sql.toString());
		createdTables.add(table);
	}

	private static String tableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private static String whereClause(String where) {
		return (where != null && where.trim().length() > 0) ? " WHERE " + where : "";
	}

	private static boolean isAutoId(Field f) {
		return f.getName().equals("id") && (f.getType() == int.class || f.getType() == Integer.class);
	}

	// Declared, non-static, non-transient fields of a supported type.
	private static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) continue;
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) return "TEXT";
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class) return "INTEGER";
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
		return null;
	}

	private static Object value(Field f, Object entity) {
		try {
			Object v = f.get(entity);
			if (v instanceof Boolean) return ((Boolean) v) ? 1 : 0;
			return v;
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
