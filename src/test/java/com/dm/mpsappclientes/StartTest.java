/*
 * Robolectric tests of the app's start against the test server. Splash loads the company and moves
 * to Sign in or Home. It falls back to the maintenance screen when the server is down or the phone
 * has no internet. A crash report sent through ACRA must reach the server. Screens are chained
 * with follow, which builds each activity from the intent the previous one started. The
 * maintenance test stops the server and starts a new one, then sets http.proxyPort to the new
 * port.
 */
package com.dm.mpsappclientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.widget.Button;

import org.acra.ACRA;
import org.acra.config.CoreConfiguration;
import org.acra.sender.SendingConductor;
import org.acra.util.IOUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import com.dm.mpsappclientes.activity.HomeActivity;
import com.dm.mpsappclientes.activity.MaintenanceActivity;
import com.dm.mpsappclientes.activity.SplashActivity;
import com.dm.mpsappclientes.activity.user.SignInActivity;
import com.dm.mpsappclientes.models.CompanyModel;

import server.ShopServer;

public class StartTest extends AppTestCase {

    /** Without saved credentials Splash opens Sign in in the company's colour; with them, Home. */
    @Test
    public void splashLoadsCompanyThenSignInOrHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SignInActivity signIn = follow(splash, SignInActivity.class);
        // CompanyModel now holds the company record Splash saved from the server's answer.
        assertEquals("DISTRIBUIDORA EJEMPLO SRL", CompanyModel.getCompany().getDescripcion());
        Button button = signIn.findViewById(R.id.btn_sign_In);
        // The button's background is a GradientDrawable tinted with the company colour the server
        // sent.
        assertEquals(Color.parseColor("#1565C0"),
                ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
        assertTrue(texts(signIn.getWindow().getDecorView()).contains("Iniciar sesión"));

        // After signing in, Home's texts must include the offers section.
        HomeActivity home = signIn("ana@ejemplo.example", "clave123");
        assertTrue(texts(home.getWindow().getDecorView()).contains("Ofertas"));

        // A server error on the saved sign-in: Sign in, not a splash that waits for ever.
        server.data().remove("usuarios");
        follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), SignInActivity.class);
    }

    /** Server down: maintenance; no network: the offline text; Retry goes back through Splash. */
    @Test
    public void maintenanceWhenServerFailsOfflineWithoutNetworkRetryBackToSplash() {
        // A phone's network offers internet; Robolectric's default one does not.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Giving the active network the internet capability means a failed start counts as the
        // server being down, not as being offline.
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);

        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MaintenanceActivity maintenance = follow(splash, MaintenanceActivity.class);
        assertTrue(texts(maintenance.getWindow().getDecorView()).contains("Servicio en mantenimiento"));

        // Empty capabilities leave the network without internet, so the next start leads to the
        // offline text.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        maintenance.findViewById(R.id.btn_retry).performClick();
        splash = follow(maintenance, SplashActivity.class);
        // Splash fails again and returns to maintenance, now showing the offline message.
        maintenance = follow(splash, MaintenanceActivity.class);
        assertTrue(texts(maintenance.getWindow().getDecorView()).contains("Sin conexión"));

        // The new server listens on a new port, and the property is updated to that port.
        server = ShopServer.start();
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        maintenance.findViewById(R.id.btn_retry).performClick();
        splash = follow(maintenance, SplashActivity.class);
        follow(splash, SignInActivity.class);
    }

    /** A caught exception reported through ACRA reaches the server's bugReport endpoint. */
    @Test
    public void crashReportReachesServer() throws Exception {
        // handleSilentException reports the exception without crashing and schedules a
        // JobScheduler job to send it.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("prueba de reporte"));
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job is taken as ACRA's sender job.
        JobInfo job = jobs.getAllPendingJobs().get(0);
        // A phone schedules the job only for a declared service that requires this permission.
        assertEquals("android.permission.BIND_JOB_SERVICE", RuntimeEnvironment.getApplication()
                .getPackageManager().getServiceInfo(job.getService(), 0).permission);
        // What JobSenderService.onStartJob runs, on this thread.
        CoreConfiguration config = IOUtils.INSTANCE.deserialize(CoreConfiguration.class, job.getExtras().getString("acraConfig"));
        // Rebuilding the configuration from the job's extras and running SendingConductor here
        // sends the report on the test thread, without waiting for the platform to run the job.
        new SendingConductor(RuntimeEnvironment.getApplication(), config).sendReports(false, new Bundle(job.getExtras()));
        // Exactly one report must reach the bugReport endpoint.
        assertEquals(1, server.bugReports().size());
        assertTrue(server.bugReports().get(0).contains("prueba de reporte"));
    }
}
