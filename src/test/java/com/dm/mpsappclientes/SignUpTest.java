/*
 * Robolectric tests of the sign up form, opened from Sign in after Splash, against the test
 * server. openSignUp returns only once the client type spinner holds four entries from
 * getNcfClientType. fillCommon types the fields that both account kinds share. One test creates a
 * standard account and checks the stored record. The other uses the fiscal section to check that
 * RNC is required and that an e-mail already on the server is refused without adding a user. It
 * then checks that a new e-mail saves the chosen client type and the link flag.
 */
package com.dm.mpsappclientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.dm.mpsappclientes.activity.SplashActivity;
import com.dm.mpsappclientes.activity.user.SignInActivity;
import com.dm.mpsappclientes.activity.user.SignUpActivity;

public class SignUpTest extends AppTestCase {

    /** Sign in's "sign up" button, once the client types from getNcfClientType are in. */
    private static SignUpActivity openSignUp() {
        SignInActivity signIn = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), SignInActivity.class);
        signIn.findViewById(R.id.btn_go_to_sign_up).performClick();
        SignUpActivity signUp = follow(signIn, SignUpActivity.class);
        Spinner types = signUp.findViewById(R.id.sp_client_type);
        // Four entries are the hint plus three client types. The adapter is null until the types
        // load.
        settle(() -> types.getAdapter() != null && types.getAdapter().getCount() == 4);
        return signUp;
    }

    private static void fillCommon(SignUpActivity signUp, String email, String password) {
        type(signUp, R.id.ed_name, "Pedro Diaz");
        type(signUp, R.id.ed_email, email);
        type(signUp, R.id.ed_phone, "809-555-0199");
        type(signUp, R.id.ed_password, password);
        type(signUp, R.id.ed_confirm_password, password);
    }

    /** Standard account: the first client type that needs no RNC, md5 password, back to sign in. */
    @Test
    public void standardSignUpAddsUserAndReturnsToSignIn() {
        SignUpActivity signUp = openSignUp();
        // The fiscal section stays hidden until the fiscal option is chosen.
        assertEquals(View.GONE, signUp.findViewById(R.id.layout_fiscal_section).getVisibility());
        fillCommon(signUp, "pedro@ejemplo.example", "nueva2024");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        // A successful sign-up returns to Sign in and shows the toast checked below.
        follow(signUp, SignInActivity.class);
        assertEquals("Registro completado. Ya puede iniciar sesión.", ShadowToast.getTextOfLatestToast());

        JsonObject added = user("pedro@ejemplo.example");
        assertEquals("PEDRO DIAZ", added.get("nombre").getAsString());
        // The server stores this hash value rather than the typed password.
        assertEquals("4afebfb006c2b93c720aa9ebdc9070a8", added.get("contrasena").getAsString());
        // A standard account gets the code of the first type that needs no RNC, and an empty RNC.
        assertEquals("CF", added.get("codigo_cliente").getAsString());
        assertEquals("", added.get("rnc_cedula").getAsString());
    }

    /** Fiscal account: RNC required, chosen client type sent; an existing e-mail gets code 114's message. */
    @Test
    public void fiscalSignUpNeedsRncSendsClientTypeAndRejectsExistingEmail() {
        SignUpActivity signUp = openSignUp();
        signUp.findViewById(R.id.rb_fiscal).performClick();
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.layout_fiscal_section).getVisibility());
        Spinner types = signUp.findViewById(R.id.sp_client_type);
        // Position 3 is the third client type after the hint.
        types.setSelection(3);
        settle(() -> texts(types).contains("GUBERNAMENTAL"));
        // Standard and back: the spinner's choice still goes.
        signUp.findViewById(R.id.rb_standard).performClick();
        signUp.findViewById(R.id.rb_fiscal).performClick();
        fillCommon(signUp, "maria@ejemplo.example", "fiscal2024");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        assertEquals("Este campo es obligatorio", error(signUp, R.id.ed_rnc));

        type(signUp, R.id.ed_rnc, "132000001");
        type(signUp, R.id.ed_business_name, "COLMADO DIAZ");
        // The click checks the box, which makes the saved record carry permitir_codigo_cliente
        // "S".
        signUp.findViewById(R.id.ck_link_client).performClick();
        signUp.findViewById(R.id.btn_sign_up).performClick();
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("El correo electrónico ya está registrado", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signUp).getNextStartedActivity());
        // The server still has three users, so the refused request added none.
        assertEquals(3, server.data().getAsJsonArray("usuarios").size());

        // Only the e-mail changes; every other field keeps its value from the refused attempt.
        type(signUp, R.id.ed_email, "colmado@ejemplo.example");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        follow(signUp, SignInActivity.class);
        JsonObject added = user("colmado@ejemplo.example");
        assertEquals("132000001", added.get("rnc_cedula").getAsString());
        assertEquals("COLMADO DIAZ", added.get("razon_social").getAsString());
        assertEquals("GU", added.get("codigo_cliente").getAsString());
        assertEquals("S", added.get("permitir_codigo_cliente").getAsString());
    }
}
