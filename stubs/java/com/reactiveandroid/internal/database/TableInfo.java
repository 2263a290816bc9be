// Part of the stand-in for ReActiveAndroid (com.reactiveandroid 1.4.x), not the real library.
package com.reactiveandroid.internal.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A Model class mapped to its table: the @PrimaryKey field is the row id, each @Column field one
 * column. Field types: String, int, double (or their boxed forms).
 */
public class TableInfo {

    private final String tableName;
    private final Field idField;
    private final List<Field> columnFields = new ArrayList<>();
    private final SQLiteOpenHelper helper;

    TableInfo(Class<?> modelClass, SQLiteOpenHelper helper) {
        this.tableName = modelClass.getAnnotation(Table.class).name();
        this.helper = helper;
        Field primaryKey = null;
        for (Field field : modelClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                primaryKey = field;
            } else if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                columnFields.add(field);
            }
        }
        this.idField = primaryKey;
    }

    public String getTableName() {
        return tableName;
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append(idField.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columnFields) {
            sql.append(", ").append(columnName(field)).append(' ').append(sqlType(field.getType()));
        }
        return sql.append(')').toString();
    }

    /**
     * The row's values, with the id only when the model already has one.
     */
    public ContentValues toContentValues(Object model) {
        ContentValues values = new ContentValues();
        try {
            Object id = idField.get(model);
            if (id != null) {
                values.put(idField.getName(), (Long) id);
            }
            for (Field field : columnFields) {
                String column = columnName(field);
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else if (value instanceof Integer) {
                    values.put(column, (Integer) value);
                } else if (value instanceof Double) {
                    values.put(column, (Double) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    public void setId(Object model, long id) {
        try {
            idField.set(model, id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a model from the cursor's current row; NULL leaves a primitive field at its default.
     */
    public <T> T fromCursor(Class<T> modelClass, Cursor cursor) {
        try {
            T model = modelClass.getDeclaredConstructor().newInstance();
            int idIndex = cursor.getColumnIndexOrThrow(idField.getName());
            idField.set(model, cursor.getLong(idIndex));
            for (Field field : columnFields) {
                int index = cursor.getColumnIndexOrThrow(columnName(field));
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(model, cursor.getDouble(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String columnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == int.class || type == Integer.class) {
            return "INTEGER";
        }
        throw new IllegalArgumentException("Unsupported column type " + type.getName());
    }
}
