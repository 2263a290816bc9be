// Stand-in for ReActiveAndroid's DatabaseConfig (com.reactiveandroid 1.4.x), not the real library.
package com.reactiveandroid.internal.database;

import com.reactiveandroid.annotation.Database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One database: the class carrying its @Database annotation and the Model classes stored in it.
 */
public class DatabaseConfig {

    final Class<?> databaseClass;
    final List<Class<?>> modelClasses;

    private DatabaseConfig(Builder builder) {
        this.databaseClass = builder.databaseClass;
        this.modelClasses = builder.modelClasses;
    }

    String getDatabaseName() {
        return databaseClass.getAnnotation(Database.class).name();
    }

    int getDatabaseVersion() {
        return databaseClass.getAnnotation(Database.class).version();
    }

    public static class Builder {

        private final Class<?> databaseClass;
        private final List<Class<?>> modelClasses = new ArrayList<>();

        public Builder(Class<?> databaseClass) {
            this.databaseClass = databaseClass;
        }

        /**
         * The stand-in keeps no migrations to check: a new version drops and recreates the tables.
         */
        public Builder disableMigrationsChecking() {
            return this;
        }

        public Builder addModelClasses(Class<?>... modelClasses) {
            this.modelClasses.addAll(Arrays.asList(modelClasses));
            return this;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(this);
        }
    }
}
