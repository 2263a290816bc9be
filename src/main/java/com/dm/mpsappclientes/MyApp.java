/*
 * Sets up app-wide services when the process starts. attachBaseContext installs ACRA crash
 * reporting, and onCreate then installs a shared Picasso instance that caps requested image sizes,
 * clears the app's databases directory, and initializes ReActiveAndroid with one database that
 * holds CompanyModel. Each step before the database setup catches its own exceptions, so a failure
 * there does not stop the later steps from running.
 */
package com.dm.mpsappclientes;

import android.app.Application;
import android.content.Context;

import com.dm.mpsappclientes.misc.AppDatabase;
import com.dm.mpsappclientes.misc.Constants;
import com.dm.mpsappclientes.models.CompanyModel;
import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.ReActiveConfig;
import com.reactiveandroid.internal.database.DatabaseConfig;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            Picasso picasso = new Picasso.Builder(this)
                    .requestTransformer(request -> {
                        int maxWidth = Constants.MAX_IMAGE_LOAD_DIMENSION_PX;
                        int maxHeight = Constants.MAX_IMAGE_LOAD_DIMENSION_PX;
                        
                        // A request without a size is fitted inside 1024x1024 with its aspect
                        // ratio kept. A missing side stays 0, and if a side is over 1024 both
                        // sides shrink by the same factor, so a 2000x0 request ends up 1024x0.
                        if (!request.hasSize()) {
                            return request.buildUpon().resize(maxWidth, maxHeight).centerInside().build();
                        }

                        int targetWidth = request.targetWidth;
                        int targetHeight = request.targetHeight;
                        
                        if (targetWidth > maxWidth || targetHeight > maxHeight) {
                            // Math.max keeps each ratio at or below 1, so a side already under the
                            // limit never grows, and the smaller ratio shrinks both sides evenly.
                            // With a limit of 1024, a 2048x512 target gives min(1024/2048,
                            // 1024/1024) = 0.5, which becomes 1024x256.
                            float scale = Math.min(maxWidth / (float) Math.max(targetWidth, maxWidth), maxHeight / (float) Math.max(targetHeight, maxHeight));
                            targetWidth = Math.round(targetWidth * scale);
                            targetHeight = Math.round(targetHeight * scale);
                        }
                        
                        return request.buildUpon()
                                .resize(targetWidth, targetHeight)
                                .build();
                    })
                    .build();
            // Picasso rejects a second singleton, for example if one was already set in this
            // process; the catch below then keeps the earlier instance.
            Picasso.setSingletonInstance(picasso);
        } catch (Exception ignored) {
            // Silently continue if Picasso initialization fails
        }

        try {
            // Clears any earlier ReActiveAndroid state before the database files are deleted and
            // init runs again.
            ReActiveAndroid.destroy();
        } catch (Exception ignored) {
            // Ignore failures while tearing down
        }
        
        File databaseDir = null;
        // Every file directly inside the databases directory is deleted on each start, so rows
        // stored by ReActiveAndroid do not survive a restart. A file that cannot be deleted is
        // only marked for deletion when the VM exits.
        try {
            String dataDir = getApplicationInfo().dataDir;
            databaseDir = new File(dataDir + "/databases");
            if (databaseDir.exists() && databaseDir.isDirectory()) {
                File[] files = databaseDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        try {
                            if (file.exists()) {
                                boolean deleted = file.delete();
                                if (!deleted) {
                                    file.deleteOnExit();
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        try {
            // Brief pause between deleting files and reopening the database; if interrupted, the
            // thread's interrupt flag is restored.
            Thread.sleep(100);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }

        // Migration checking is off because the schema starts empty after the deletion above.
        DatabaseConfig appDatabaseConfig =
                new DatabaseConfig.Builder(AppDatabase.class)
                        .disableMigrationsChecking()
                        .addModelClasses(CompanyModel.class)
                        .build();
        
        ReActiveConfig config =
                new ReActiveConfig.Builder(this)
                        .addDatabaseConfigs(appDatabaseConfig)
                        .build();
        
        // This must run after the deletion, so the database is created fresh rather than reopened.
        ReActiveAndroid.init(config);

    }

    @Override
    protected void attachBaseContext(Context base) {
        // This runs before onCreate, so crashes during Picasso or database setup can still be
        // reported.
        super.attachBaseContext(base);

        // Reports are posted as uncompressed JSON, with a 5 s connect and 20 s read timeout, and
        // are kept rather than dropped when sending times out.
        CoreConfigurationBuilder mBuilder = new CoreConfigurationBuilder()
                .withBuildConfigClass(BuildConfig.class)
                .withReportFormat(StringFormat.JSON)
                .withPluginConfigurations(new HttpSenderConfigurationBuilder()
                        .withUri("http://cloud.server.example:81/clientes/app//index.php/Api/bugReport")
                        .withHttpMethod(HttpSender.Method.POST)
                        .withConnectionTimeout(5 * 1000)
                        .withSocketTimeout(20 * 1000)
                        .withDropReportsOnTimeout(false)
                        .withCompress(false)
                        .build());

        ACRA.init(this, mBuilder);
    }
}
