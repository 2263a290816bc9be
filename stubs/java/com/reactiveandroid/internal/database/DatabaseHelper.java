// Part of the stand-in for ReActiveAndroid (com.reactiveandroid 1.4.x), not the real library.
package com.reactiveandroid.internal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens the database named by a DatabaseConfig and creates a table per model class in it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private final Map<Class<?>, TableInfo> tables = new LinkedHashMap<>();

    public DatabaseHelper(Context context, DatabaseConfig config) {
        super(context, config.getDatabaseName(), null, config.getDatabaseVersion());
        for (Class<?> modelClass : config.modelClasses) {
            tables.put(modelClass, new TableInfo(modelClass, this));
        }
    }

    public Map<Class<?>, TableInfo> getTables() {
        return tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (TableInfo table : tables.values()) {
            db.execSQL(table.getCreateSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
