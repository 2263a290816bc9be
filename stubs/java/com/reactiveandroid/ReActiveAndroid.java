// Stand-in for ReActiveAndroid (com.reactiveandroid 1.4.x), not the real library: models are stored
// in Android's SQLite, a table per @Table class in the database named by its @Database class.
package com.reactiveandroid;

import com.reactiveandroid.internal.database.DatabaseConfig;
import com.reactiveandroid.internal.database.DatabaseHelper;
import com.reactiveandroid.internal.database.TableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReActiveAndroid {

    private static final List<DatabaseHelper> helpers = new ArrayList<>();
    private static final Map<Class<?>, TableInfo> tables = new HashMap<>();

    private ReActiveAndroid() {
    }

    /**
     * Registers every database and its tables; each database file is opened (and its tables
     * created) on first use.
     */
    public static synchronized void init(ReActiveConfig config) {
        for (DatabaseConfig databaseConfig : config.databaseConfigs) {
            DatabaseHelper helper = new DatabaseHelper(config.context, databaseConfig);
            helpers.add(helper);
            tables.putAll(helper.getTables());
        }
    }

    /**
     * Closes every open database and forgets the tables; init must run again before any query.
     */
    public static synchronized void destroy() {
        for (DatabaseHelper helper : helpers) {
            helper.close();
        }
        helpers.clear();
        tables.clear();
    }

    public static synchronized TableInfo getTableInfo(Class<?> modelClass) {
        TableInfo table = tables.get(modelClass);
        if (table == null) {
            throw new IllegalStateException(modelClass.getName() + " is not a model class of an initialised database");
        }
        return table;
    }
}
