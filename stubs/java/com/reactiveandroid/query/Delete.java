// Stand-in for ReActiveAndroid's Delete query (com.reactiveandroid 1.4.x), not the real library.
package com.reactiveandroid.query;

import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.internal.database.TableInfo;

public class Delete {

    private Delete() {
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
         * Deletes every row of the table.
         */
        public void execute() {
            TableInfo table = ReActiveAndroid.getTableInfo(modelClass);
            table.getDatabase().delete(table.getTableName(), null, null);
        }
    }
}
