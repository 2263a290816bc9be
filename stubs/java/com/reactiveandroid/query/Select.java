// Stand-in for ReActiveAndroid's Select query (com.reactiveandroid 1.4.x), not the real library.
package com.reactiveandroid.query;

import android.database.Cursor;

import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.internal.database.TableInfo;

public class Select {

    private Select() {
    }

    public static <T> From<T> from(Class<T> modelClass) {
        return new From<>(modelClass);
    }

    public static class From<T> {

        private final Class<T> modelClass;

        private From(Class<T> modelClass) {
            this.modelClass = modelClass;
        }

        /**
         * The first row of the table, or null when the table is empty.
         */
        public T fetchSingle() {
            TableInfo table = ReActiveAndroid.getTableInfo(modelClass);
            try (Cursor cursor = table.getDatabase().query(table.getTableName(), null, null, null,
                    null, null, null, "1")) {
                return cursor.moveToFirst() ? table.fromCursor(modelClass, cursor) : null;
            }
        }
    }
}
