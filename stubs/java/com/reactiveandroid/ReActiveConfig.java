// Stand-in for ReActiveAndroid's ReActiveConfig (com.reactiveandroid 1.4.x), not the real library.
package com.reactiveandroid;

import android.content.Context;

import com.reactiveandroid.internal.database.DatabaseConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The application context and the databases that ReActiveAndroid.init opens.
 */
public class ReActiveConfig {

    final Context context;
    final List<DatabaseConfig> databaseConfigs;

    private ReActiveConfig(Builder builder) {
        this.context = builder.context;
        this.databaseConfigs = builder.databaseConfigs;
    }

    public static class Builder {

        private final Context context;
        private final List<DatabaseConfig> databaseConfigs = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder addDatabaseConfigs(DatabaseConfig... databaseConfigs) {
            this.databaseConfigs.addAll(Arrays.asList(databaseConfigs));
            return this;
        }

        public ReActiveConfig build() {
            return new ReActiveConfig(this);
        }
    }
}
