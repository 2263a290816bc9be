package com.dm.mpsappclientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.dm.mpsappclientes.activity.HomeActivity;
import com.dm.mpsappclientes.activity.SplashActivity;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.pojo.ShoppingCart;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.ShopServer;

/**
 * Runs the app under Robolectric against the server stand-in: the JVM's HTTP proxy setting
 * points the app's own server address at it, on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ShopServer server;

    @Before
    public void startServer() {
        // The cart is static: a new process starts with it empty.
        ShoppingCart.getCartList().clear();
        server = ShopServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, with its clock, and the requests it waits for, until the condition
     * holds.
     */
    public static void settle(BooleanSupplier until) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (until.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("the app did not settle");
    }

    /**
     * No request is running or handing over its answer: OkHttp names its thread after the URL
     * while a call and its callback's hand-off run.
     */
    public static boolean requestsDone() {
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http"))
                && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Waits for the activity to start another one, then creates and shows that one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        settle(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Signs in as a user does on a phone that saved the credentials: SplashActivity replays them
     * and opens Home. Users of the stand-in's data: ana@ejemplo.example / clave123 (enrolled),
     * luis@ejemplo.example / luis2024, maria@ejemplo.example / maria789.
     */
    public static HomeActivity signIn(String user, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("login_var", Context.MODE_PRIVATE).edit()
                .putString("user", user).putString("pass", Tools.md5(password)).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return follow(splash, HomeActivity.class);
    }

    /** Opens Home's side menu with its drawer button and taps the entry at that position. */
    public static void menuEntry(HomeActivity home, int position) {
        home.findViewById(R.id.btn_drawer).performClick();
        ListView entries = home.findViewById(R.id.listView);
        settle(() -> entries.getChildCount() == 6);
        entries.performItemClick(entries.getChildAt(position), position, position);
    }

    /** Opens the side menu's entry at that position and the screen it starts. */
    public static <T extends Activity> T menu(HomeActivity home, int position, Class<T> screen) {
        menuEntry(home, position);
        return follow(home, screen);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The error the field shows, or null. */
    public static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits for the PDF viewer intent and returns the text of the PDF at its URL. */
    public static String openedPdf(Activity activity) throws IOException {
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/pdf", view.getAction() + " " + view.getType());
        try (InputStream in = new URL(view.getDataString()).openStream(); PDDocument pdf = Loader.loadPDF(in.readAllBytes())) {
            return new PDFTextStripper().getText(pdf);
        }
    }

    /** The user with that user name (the e-mail) as the stand-in stores it. */
    public JsonObject user(String usuario) {
        for (JsonElement e : server.data().getAsJsonArray("usuarios")) {
            if (e.getAsJsonObject().get("usuario").getAsString().equals(usuario)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + usuario);
    }

    /** The texts of the visible TextViews (buttons and fields included), in screen order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
