// Stand-in for ReActiveAndroid's Model (com.reactiveandroid 1.4.x), not the real library.
package com.reactiveandroid;

import android.database.sqlite.SQLiteDatabase;

import com.reactiveandroid.internal.database.TableInfo;

/**
 * Base class of a stored row; its @PrimaryKey field is filled in by the first save.
 */
public abstract class Model {

    /**
     * Inserts the row, or replaces the row with the same id, and returns the id.
     */
    public Long save() {
        TableInfo table = ReActiveAndroid.getTableInfo(getClass());
        long id = table.getDatabase().insertWithOnConflict(table.getTableName(), null,
                table.toContentValues(this), SQLiteDatabase.CONFLICT_REPLACE);
        table.setId(this, id);
        return id;
    }
}
