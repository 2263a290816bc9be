// Stand-in for ReActiveAndroid's @PrimaryKey (com.reactiveandroid 1.4.x), not the real library.
package com.reactiveandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the Long field that holds the row id (column named after the field, INTEGER PRIMARY KEY).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
