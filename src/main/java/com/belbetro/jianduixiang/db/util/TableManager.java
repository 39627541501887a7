/*
 * Turns entity annotations into SQLite schema: table names come from @Table or the class name,
 * columns from non-static @Column fields, and types from the field type unless overridden.
 * BaseDaoImpl also calls getTableName, getColumnFields and isAutoIncrementId, so the tables built
 * here and the rows written later agree on names.
 */
package com.belbetro.jianduixiang.db.util;

import android.database.sqlite.SQLiteDatabase;

import com.belbetro.jianduixiang.db.annotation.Column;
import com.belbetro.jianduixiang.db.annotation.Id;
import com.belbetro.jianduixiang.db.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 按实体类上的 @Table / @Column / @Id 注解建表、删表
 */
public class TableManager {

    /**
     * IF NOT EXISTS keeps an existing table as it is, even when its columns differ from the
     * entity's.
     */
    public static void createTables(SQLiteDatabase db, Class<?>[] classes) {
        for (Class<?> clazz : classes) {
            db.execSQL(getCreateSql(clazz));
        }
    }

    public static void dropTables(SQLiteDatabase db, Class<?>[] classes) {
        for (Class<?> clazz : classes) {
            db.execSQL("DROP TABLE IF EXISTS " + getTableName(clazz));
        }
    }

    /**
     * 表名取 @Table(name)；没有注解时按 BackupSqliteHelper 的规则，例如 City 对应 "t_city"
     */
    public static String getTableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        if (table != null) {
            return table.name();
        }
        // Example: ChatMessage gives "t_chatMessage", because only the first letter is lowered. An
        // anonymous class has an empty simple name, and substring then fails.
        String name = clazz.getSimpleName();
        return "t_" + name.substring(0, 1).toLowerCase() + name.substring(1);
    }

    /**
     * 带 @Column 的字段，按声明顺序
     */
    public static List<Field> getColumnFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // getDeclaredFields skips superclass fields, so only columns declared on the entity class
        // itself are mapped.
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                // Made accessible once here, so BaseDaoImpl can read and write private fields
                // directly.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * int/long 类型的 @Id 列为自增主键
     */
    public static boolean isAutoIncrementId(Field field) {
        Class<?> type = field.getType();
        // Example: @Id int id gives true; @Id String province gives false and stays an ordinary
        // column.
        return field.isAnnotationPresent(Id.class)
                && (type == int.class || type == Integer.class || type == long.class || type == Long.class);
    }

    private static String getCreateSql(Class<?> clazz) {
        // Example: City with an @Id int id and @Column(name = "name", length = 20) String name
        // gives CREATE TABLE IF NOT EXISTS t_city (id INTEGER PRIMARY KEY AUTOINCREMENT, name
        // VARCHAR(20)).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + getTableName(clazz) + " (");
        List<Field> fields = getColumnFields(clazz);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(field.getAnnotation(Column.class).name()).append(" ");
            if (isAutoIncrementId(field)) {
                sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                // 文本类型的 @Id（如城市表的 province）只作普通列：一个省有多个城市，加唯一约束会丢数据
                sql.append(getColumnType(field));
            }
        }
        return sql.append(")").toString();
    }

    private static String getColumnType(Field field) {
        Column column = field.getAnnotation(Column.class);
        // An explicit type overrides every rule below, numeric fields included.
        if (!column.type().equals("")) {
            return column.type();
        }
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        // Strings and any unlisted type land here; the default length 0 gives TEXT.
        return column.length() > 0 ? "VARCHAR(" + column.length() + ")" : "TEXT";
    }
}
