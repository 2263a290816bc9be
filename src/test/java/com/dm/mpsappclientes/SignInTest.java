/*
 * Robolectric tests of signing in and out against the test server, starting from SplashActivity as
 * the app does. prefs reads the "login_var" shared preferences directly. submit fills both fields
 * and taps the button, and follow builds the activity from the next started intent. The tests
 * cover the saved credentials and user code after a good sign-in, field and server errors, and a
 * side-menu log out that empties the cart and the preferences.
 */
package com.dm.mpsappclientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.dm.mpsappclientes.activity.HomeActivity;
import com.dm.mpsappclientes.activity.SplashActivity;
import com.dm.mpsappclientes.activity.user.SignInActivity;
import com.dm.mpsappclientes.pojo.CartItem;
import com.dm.mpsappclientes.pojo.CurrentUser;
import com.dm.mpsappclientes.pojo.ShoppingCart;

public class SignInTest extends AppTestCase {

    private static SharedPreferences prefs() {
        // This is the same file the app uses for "user", "pass" and each user's saved cart.
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_var", Context.MODE_PRIVATE);
    }

    private static SignInActivity openSignIn() {
        // With no saved credentials, Splash starts Sign in, which follow builds.
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), SignInActivity.class);
    }

    private static void submit(SignInActivity signIn, String user, String password) {
        type(signIn, R.id.ed_user, user);
        type(signIn, R.id.ed_password, password);
        signIn.findViewById(R.id.btn_sign_In).performClick();
    }

    /** The md5 the server accepts is saved for Splash to replay; the user's code is set too. */
    @Test
    public void signInReachesHomeAndSavesCredentials() {
        // The code is reset so the 16 asserted below can only come from this sign-in.
        CurrentUser.setCodigo(0);
        SignInActivity signIn = openSignIn();
        submit(signIn, "luis@ejemplo.example", "luis2024");
        follow(signIn, HomeActivity.class);
        // Index 1 of the server's usuarios array is this user. Its stored contrasena, not the
        // typed password, is what must be saved as "pass".
        String stored = server.data().getAsJsonArray("usuarios").get(1).getAsJsonObject()
                .get("contrasena").getAsString();
        assertEquals("luis@ejemplo.example", prefs().getString("user", null));
        assertEquals(stored, prefs().getString("pass", null));
        assertEquals(16, CurrentUser.getCodigo());
    }

    /** Empty user and short password: field errors, no request; wrong password: the error toast. */
    @Test
    public void signInRejectsEmptyUserAndWrongPassword() {
        SignInActivity signIn = openSignIn();
        submit(signIn, "", "abc");
        assertEquals("Este campo es obligatorio", error(signIn, R.id.ed_user));
        // The password message comes from the app's resources rather than a fixed text.
        assertEquals(signIn.getString(R.string.error_invalid_password),
                error(signIn, R.id.ed_password));

        submit(signIn, "ana@ejemplo.example", "clave999");
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        // A rejected sign-in starts no activity and leaves the screen open.
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertFalse(signIn.isFinishing());
    }

    /** Home's drawer button, then "Cerrar sesión": cart and saved credentials gone, back to sign in. */
    @Test
    public void logOutFromSideMenuClearsCartAndCredentials() {
        HomeActivity home = signIn("ana@ejemplo.example", "clave123");
        CartItem item = new CartItem();
        item.setCodigo("ART-1");
        item.setUnidad_empaque("UND");
        item.setCantidad(2);
        ShoppingCart.addToCart(item);
        // The cart is saved under "shopping_cart_" plus the signed-in e-mail in the same
        // preferences file.
        assertTrue(prefs().contains("shopping_cart_ana@ejemplo.example"));

        // Entry 5 of the side menu logs out. It finishes Home and starts Sign in.
        menu(home, 5, SignInActivity.class);
        assertTrue(home.isFinishing());
        assertTrue(ShoppingCart.getCartList().isEmpty());
        // Every key is removed, including both the credentials and the cart.
        assertTrue(prefs().getAll().isEmpty());
    }
}
