/*
 * Declares the ReactiveAndroid database that the model tables, such as CompanyModel, attach to.
 */
package com.dm.mpsappclientes.misc;

import com.reactiveandroid.annotation.Database;

@Database(name = "MPS_MPS_DESARROLLO", version = 1)
public class AppDatabase {
}
