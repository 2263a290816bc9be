// Stand-in for ReActiveAndroid's @Database (com.reactiveandroid 1.4.x), not the real library.
package com.reactiveandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the SQLite database file and its schema version.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Database {
    String name();

    int version();
}
