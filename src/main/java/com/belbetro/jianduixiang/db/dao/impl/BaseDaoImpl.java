/*
 * Maps one annotated entity type onto one SQLite table by reflection. The constructor resolves the
 * entity class, table name, column fields and @Id field once. Each public operation then opens a
 * database from the shared helper, runs one query or statement, and closes the helper in finally.
 * Reads flow through getListFromCursor and setFieldValue, and writes flow through
 * getContentValues, all over the same column list.
 */
package com.belbetro.jianduixiang.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belbetro.jianduixiang.db.annotation.Column;
import com.belbetro.jianduixiang.db.annotation.Id;
import com.belbetro.jianduixiang.db.util.TableManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用数据表操作：实体类型取自子类的泛型参数（如 CityDao extends BaseDaoImpl&lt;City&gt;），
 * 表名、列名来自实体上的 @Table / @Column，@Id 列用于更新时定位记录。每次操作后关闭打开的数据库（同一个 DAO 的操作依次进行，关闭不会打断另一线程的操作）。
 */
public class BaseDaoImpl<T> {

    private SQLiteOpenHelper dbHelper;
    private Class<T> clazz;
    private String tableName;
    private List<Field> columnFields;
    private Field idField;

    /**
     * Must run through a subclass that binds T to a concrete class; a raw BaseDaoImpl walks up to
     * Object, whose superclass is null, and the walk fails.
     */
    @SuppressWarnings("unchecked")
    public BaseDaoImpl(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
        // 向上找到声明了实体类型的父类，子类的子类（如 ChatRecorderDao）也适用
        Type type = getClass().getGenericSuperclass();
        // For CityDao extends BaseDaoImpl<City>, the first superclass is already parameterized, so
        // the loop body never runs.
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        this.clazz = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
        this.tableName = TableManager.getTableName(clazz);
        this.columnFields = TableManager.getColumnFields(clazz);
        for (Field field : columnFields) {
            if (field.isAnnotationPresent(Id.class)) {
                idField = field;
            }
        }
    }

    /**
     * 查询整张表
     */
    public List<T> find() {
        // All-null arguments make SQLiteDatabase.query return every row and column.
        return find(null, null, null, null, null, null, null);
    }

    public synchronized List<T> find(String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        try {
            // The cursor is fully read and closed inside getListFromCursor before finally closes
            // the helper, so the returned entities hold no database state.
            return getListFromCursor(dbHelper.getReadableDatabase().query(tableName, columns, selection, selectionArgs,
                    groupBy, having, orderBy, limit));
        } finally {
            dbHelper.close();
        }
    }

    public List<T> query(String[] columns, String selection, String[] selectionArgs,
                         String groupBy, String having, String orderBy, String limit) {
        return find(columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public List<T> queryAll() {
        return find();
    }

    /**
     * 执行一条 SQL，结果逐行转成实体。结果会被完整读出，所以传入的 delete/update 语句也会执行。
     */
    public synchronized List<T> rawQuery(String sql, String[] selectionArgs) {
        try {
            // Result columns are matched to fields by name, so a query that renames or omits
            // columns leaves those fields at their constructor values.
            return getListFromCursor(dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs));
        } finally {
            dbHelper.close();
        }
    }

    public List<T> query(String sql, String[] selectionArgs) {
        return rawQuery(sql, selectionArgs);
    }

    public List<T> queryBySql(String sql, String[] selectionArgs) {
        return rawQuery(sql, selectionArgs);
    }

    /**
     * 执行不返回结果的 SQL，参数为 null 时不绑定
     */
    public synchronized void execSql(String sql, String[] bindArgs) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // execSQL with a bind array rejects null, so a statement without placeholders takes
            // the one-argument form.
            if (bindArgs == null) {
                db.execSQL(sql);
            } else {
                db.execSQL(sql, bindArgs);
            }
        } finally {
            dbHelper.close();
        }
    }

    /**
     * 插入一行，自增主键由数据库生成。返回新行的 rowId，失败为 -1
     */
    public synchronized long insert(T entity) {
        try {
            // A non-zero id that already exists makes the insert fail and return -1 rather than
            // throw.
            return dbHelper.getWritableDatabase().insert(tableName, null, getContentValues(entity, false));
        } finally {
            dbHelper.close();
        }
    }

    /**
     * 按 @Id 列更新其余各列，返回更新的行数
     */
    public synchronized int update(T entity) {
        if (idField == null) {
            throw new IllegalStateException(clazz.getName() + " has no @Id column");
        }
        // A text @Id may match many rows; in the city example, every row of one province receives
        // the same values.
        String where = idField.getAnnotation(Column.class).name() + " = ?";
        // A null id becomes the text "null" and matches no row, so update returns 0; an id of 7
        // becomes "7".
        String id = String.valueOf(getFieldValue(idField, entity));
        try {
            // With forUpdate true, the id column is left out of SET, so the key itself never
            // changes.
            return dbHelper.getWritableDatabase().update(tableName, getContentValues(entity, true), where, new String[]{id});
        } finally {
            dbHelper.close();
        }
    }

    /**
     * 已有相同主键的记录时更新，否则插入
     */
    public void save(T entity) {
        // Insert runs only when there is no @Id or update changed 0 rows; a new entity with int id
        // 0 matches nothing, because AUTOINCREMENT ids start at 1, so it is inserted.
        if (idField != null && update(entity) > 0) {
            return;
        }
        insert(entity);
    }

    private ContentValues getContentValues(T entity, boolean forUpdate) {
        ContentValues values = new ContentValues();
        for (Field field : columnFields) {
            if (field == idField) {
                if (forUpdate) {
                    continue;
                }
                // 新记录的自增主键还是 0，交给数据库生成
                Object id = getFieldValue(field, entity);
                // Example: int id 0 is omitted and generated by the database; id 12 is written as
                // is. A text @Id is never skipped.
                if (TableManager.isAutoIncrementId(field) && (id == null || ((Number) id).longValue() == 0)) {
                    continue;
                }
            }
            String column = field.getAnnotation(Column.class).name();
            Object value = getFieldValue(field, entity);
            if (value == null) {
                // An explicit NULL lets update clear a column instead of keeping its old value.
                values.putNull(column);
            } else if (value instanceof String) {
                values.put(column, (String) value);
            } else if (value instanceof Integer) {
                values.put(column, (Integer) value);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Short) {
                values.put(column, (Short) value);
            } else if (value instanceof Float) {
                values.put(column, (Float) value);
            } else if (value instanceof Double) {
                values.put(column, (Double) value);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value);
            } else if (value instanceof byte[]) {
                values.put(column, (byte[]) value);
            } else {
                // Other types are stored as their toString text; setFieldValue has no branch for
                // them, so they are not filled on load.
                values.put(column, value.toString());
            }
        }
        return values;
    }

    /**
     * Needs a no-argument constructor, which may be private because it is made accessible; without
     * one, a RuntimeException wraps NoSuchMethodException.
     */
    private List<T> getListFromCursor(Cursor cursor) {
        List<T> list = new ArrayList<>();
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : columnFields) {
                    int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                    if (index < 0) {
                        continue;
                    }
                    setFieldValue(field, entity, cursor, index);
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            // Closed even when reflection fails, so the cursor never outlives this call.
            cursor.close();
        }
        return list;
    }

    /**
     * Converts by the field's declared type, not the column's stored type; field types without a
     * branch are left unchanged.
     */
    private void setFieldValue(Field field, T entity, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            // 空值只能放进对象类型的字段，基本类型保留默认值
            if (!type.isPrimitive()) {
                field.set(entity, null);
            }
            return;
        }
        if (type == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(entity, cursor.getShort(index));
        } else if (type == float.class || type == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else if (type == boolean.class || type == Boolean.class) {
            // Any non-zero integer reads as true: 1 or 2 gives true and 0 gives false.
            field.set(entity, cursor.getInt(index) != 0);
        } else if (type == byte[].class) {
            field.set(entity, cursor.getBlob(index));
        }
    }

    private Object getFieldValue(Field field, T entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
