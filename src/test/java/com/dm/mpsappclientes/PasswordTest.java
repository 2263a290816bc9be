/*
 * Walks the two password flows against the test server. The first is recovery from the sign-in
 * screen with the code the server issued; the second is a change from Profile. Each flow is first
 * shown to reject wrong input and only then succeeds. Toasts are checked through toast(), which
 * compares the latest toast's exact text. Recovery ends with a manual sign-in with the new
 * password, and a change ends with Splash replaying the saved credentials. Each also checks the
 * MD5 hash stored in the server's user data.
 */
package com.dm.mpsappclientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dm.mpsappclientes.activity.HomeActivity;
import com.dm.mpsappclientes.activity.SplashActivity;
import com.dm.mpsappclientes.activity.user.ChangePasswordActivity;
import com.dm.mpsappclientes.activity.user.ProfileActivity;
import com.dm.mpsappclientes.activity.user.RecoverPasswordActivity;
import com.dm.mpsappclientes.activity.user.RecoverPasswordSuccessActivity;
import com.dm.mpsappclientes.activity.user.SignInActivity;
import com.dm.mpsappclientes.misc.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5: recovering a forgotten password with the server's code; changing it from Profile. */
public class PasswordTest extends AppTestCase {

    private static boolean toast(String text) {
        // The literal comes first, so a missing toast (null) gives false instead of throwing.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recoversAForgottenPasswordWithTheCodeTheServerIssued() {
        // With no saved credentials, Splash leads to the sign-in screen.
        SignInActivity signIn = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), SignInActivity.class);
        signIn.findViewById(R.id.txt_forget_password).performClick();
        RecoverPasswordActivity recover = follow(signIn, RecoverPasswordActivity.class);

        type(recover, R.id.ed_email, "nadie@ejemplo.example");
        recover.findViewById(R.id.btn_next).performClick();
        settle(() -> toast("El correo electrónico no está registrado"));

        type(recover, R.id.ed_email, "luis@ejemplo.example");
        recover.findViewById(R.id.btn_next).performClick();
        // The code field exists only once a registered email is accepted.
        settle(() -> recover.findViewById(R.id.ed_code) != null);
        // The issued code is read straight from the server data.
        String code = server.data().getAsJsonObject("codigos_recuperacion").get("luis@ejemplo.example").getAsString();

        // A wrong code is refused by the server, a mismatched confirmation before any request
        type(recover, R.id.ed_code, code.equals("000000") ? "000001" : "000000");
        type(recover, R.id.ed_new_password, "nueva2025");
        type(recover, R.id.ed_confirm_password, "nueva2025");
        recover.findViewById(R.id.btn_reset).performClick();
        settle(() -> toast("El código de verificación no es válido"));
        type(recover, R.id.ed_code, code);
        type(recover, R.id.ed_confirm_password, "nueva2024");
        recover.findViewById(R.id.btn_reset).performClick();
        // The mismatch is flagged on the confirmation field, before any request.
        assertEquals("Las contraseñas nuevas no coinciden", error(recover, R.id.ed_confirm_password));
        // Neither failed attempt changed the stored hash.
        assertEquals(Tools.md5("luis2024"), user("luis@ejemplo.example").get("contrasena").getAsString());

        type(recover, R.id.ed_confirm_password, "nueva2025");
        recover.findViewById(R.id.btn_reset).performClick();
        RecoverPasswordSuccessActivity success = follow(recover, RecoverPasswordSuccessActivity.class);
        success.findViewById(R.id.btn_back).performClick();
        SignInActivity again = follow(success, SignInActivity.class);

        type(again, R.id.ed_user, "luis@ejemplo.example");
        type(again, R.id.ed_password, "nueva2025");
        again.findViewById(R.id.btn_sign_In).performClick();
        // Signing in with the new password and reaching Home shows the reset took effect.
        follow(again, HomeActivity.class);
    }

    @Test
    public void changesThePasswordFromProfileAndSplashSignsInWithTheNewOne() {
        ProfileActivity profile = ProfileTest.openProfile(signIn("maria@ejemplo.example", "maria789"));
        profile.findViewById(R.id.btn_go_to_change_password).performClick();
        ChangePasswordActivity change = follow(profile, ChangePasswordActivity.class);

        // 110: the old password is wrong
        type(change, R.id.ed_old_password, "maria788");
        type(change, R.id.ed_new_password, "nueva789");
        type(change, R.id.ed_confirm_password, "nueva789");
        change.findViewById(R.id.btn_change_password).performClick();
        // The server's refusal is awaited through the toast text.
        settle(() -> toast("La contraseña actual no coincide"));

        // 111: the new one is the old one
        type(change, R.id.ed_old_password, "maria789");
        type(change, R.id.ed_new_password, "maria789");
        type(change, R.id.ed_confirm_password, "maria789");
        change.findViewById(R.id.btn_change_password).performClick();
        settle(() -> toast("La contraseña nueva debe ser distinta de la actual"));

        // The confirmation differs: refused before any request
        type(change, R.id.ed_new_password, "nueva789");
        type(change, R.id.ed_confirm_password, "nueva798");
        change.findViewById(R.id.btn_change_password).performClick();
        assertEquals("Las contraseñas nuevas no coinciden", error(change, R.id.ed_confirm_password));
        // The screen stays open so the form can be corrected.
        assertFalse(change.isFinishing());

        type(change, R.id.ed_confirm_password, "nueva789");
        change.findViewById(R.id.btn_change_password).performClick();
        // A successful change closes the screen.
        settle(change::isFinishing);
        assertTrue(toast("Cambio realizado"));
        assertEquals(Tools.md5("nueva789"), user("maria@ejemplo.example").get("contrasena").getAsString());
        // The saved credential is updated too, so the Splash replay below uses the new hash.
        assertEquals(Tools.md5("nueva789"), change.getSharedPreferences("login_var", Context.MODE_PRIVATE).getString("pass", null));

        // Next start: Splash replays the saved credentials and reaches Home
        follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
    }
}
