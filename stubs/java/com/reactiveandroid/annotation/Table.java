// Stand-in for ReActiveAndroid's @Table (com.reactiveandroid 1.4.x), not the real library.
package com.reactiveandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a Model class to the table {@code name} in the database of the {@code database} class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    Class<?> database();

    String name();
}
