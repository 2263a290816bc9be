/*
 * Robolectric tests of the profile screen opened from Home's side menu, run against the test
 * server that AppTestCase provides. A static filter on OkHttp's logger copies every logged message
 * into a shared list. openProfile counts the response lines for getNcfClientType added since the
 * screen opened, so it knows when both client type loads have finished. One test checks the loaded
 * fields, the merged client type list, an edit and the saved server record. The other checks when
 * the RNC field is required before a save is sent.
 */
package com.dm.mpsappclientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.dm.mpsappclientes.activity.HomeActivity;
import com.dm.mpsappclientes.activity.user.ProfileActivity;
import com.dm.mpsappclientes.pojo.NcfClientType;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/** Job 6: the profile from the side menu, loaded, edited and saved; the RNC rule of its form. */
public class ProfileTest extends AppTestCase {

    /** OkHttp's log lines (the app logs each request and answer), to know when a load is in. */
    private static final Logger OKHTTP = Logger.getLogger("okhttp3.OkHttpClient");
    /**
     * A CopyOnWriteArrayList is used because the filter adds lines from OkHttp's threads while the
     * test thread reads sizes and takes sublists. The list is never cleared, so readers note an
     * index first and read only from there on.
     */
    private static final List<String> log = new CopyOnWriteArrayList<>();

    static {
        // The filter returns the result of add, which is always true for this list, so each record
        // still reaches the logger's handlers as well as being kept.
        OKHTTP.setFilter(record -> log.add(record.getMessage()));
    }

    /**
     * Opens Profile from Home's side menu and waits until the profile and both client type loads
     * (one from onCreate, one after the profile) are on screen.
     */
    static ProfileActivity openProfile(HomeActivity home) {
        // The size before opening marks where this screen's lines begin, so responses from earlier
        // screens or tests in the same run are not counted.
        int logged = log.size();
        ProfileActivity profile = menu(home, 1, ProfileActivity.class);
        // Lines starting with "<--" are OkHttp's response lines. The wait ends only when exactly
        // two getNcfClientType responses appear and requestsDone also holds.
        settle(() -> log.subList(logged, log.size()).stream()
                        .filter(line -> line.startsWith("<--") && line.contains("getNcfClientType")).count() == 2
                && requestsDone());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ln_profile_fields).getVisibility());
        return profile;
    }

    private static List<String> clientTypes(Spinner spinner) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Each adapter item is cast to NcfClientType, so any other item type in the spinner
            // would throw ClassCastException here.
            names.add(((NcfClientType) spinner.getItemAtPosition(i)).getNombre());
        }
        return names;
    }

    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        String name = ((NcfClientType) spinner.getItemAtPosition(position)).getNombre();
        // setSelection alone does not prove the view has redrawn. The wait ends when the spinner's
        // only visible text is the chosen item's name.
        settle(() -> texts(spinner).equals(List.of(name)));
    }

    @Test
    public void loadsEditsAndSavesTheProfile() {
        ProfileActivity profile = openProfile(signIn("ana@ejemplo.example", "clave123"));
        Spinner clientType = profile.findViewById(R.id.sp_client_type);

        // texts walks the whole window from the root view, so the list holds the title, the
        // fields, the spinner's hint and chosen item, and both buttons, in screen order.
        assertEquals(Arrays.asList("Perfil", "ANA PEREZ", "ana@ejemplo.example", "809-555-0101", "131234567",
                "FERRETERIA EL MARTILLO SRL", "Tipo de cliente", "FERRETERIA EL MARTILLO SRL", "Guardar cambios",
                "Cambiar contraseña"),
                texts(profile.findViewById(R.id.ln_profile_fields).getRootView()));
        assertFalse(profile.findViewById(R.id.ed_email).isEnabled());
        // An enrolled user's own clients come first, then the company's client types
        assertEquals(Arrays.asList("Tipo de cliente", "FERRETERIA EL MARTILLO SRL",
                "FERRETERIA EL MARTILLO - SUCURSAL NORTE", "CONSUMIDOR FINAL", "CREDITO FISCAL", "GUBERNAMENTAL"),
                clientTypes(clientType));
        // Position 0 is the "Tipo de cliente" hint, so position 1 is the user's first own client.
        assertEquals(1, clientType.getSelectedItemPosition());

        type(profile, R.id.ed_name, "Ana Perez de Lora");
        type(profile, R.id.ed_phone, "809-555-0199");
        // Position 2 is the user's second own client, whose code C0102 is expected in the saved
        // record below.
        choose(clientType, 2);
        profile.findViewById(R.id.btn_update_profile).performClick();
        settle(() -> "Perfil actualizado".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject ana = user("ana@ejemplo.example");
        // The name was typed in mixed case and must come back upper-cased in the server record.
        assertEquals("ANA PEREZ DE LORA", ana.get("nombre").getAsString());
        assertEquals("809-555-0199", ana.get("telefono_celular").getAsString());
        assertEquals("C0102", ana.get("codigo_cliente").getAsString());
        assertEquals("131234567", ana.get("rnc_cedula").getAsString());
        assertEquals("S", ana.get("enrolado").getAsString());
    }

    @Test
    public void rncIsRequiredByALinkedClientOrAClientTypeThatAsksForIt() {
        ProfileActivity profile = openProfile(signIn("luis@ejemplo.example", "luis2024"));
        Spinner clientType = profile.findViewById(R.id.sp_client_type);
        CheckBox linkClient = profile.findViewById(R.id.ck_link_client);
        View save = profile.findViewById(R.id.btn_update_profile);
        assertEquals(Arrays.asList("Tipo de cliente", "CONSUMIDOR FINAL", "CREDITO FISCAL", "GUBERNAMENTAL"),
                clientTypes(clientType));
        // This user has no own clients, so position 1 is the first company type, CONSUMIDOR FINAL.
        assertEquals(1, clientType.getSelectedItemPosition());

        // CONSUMIDOR FINAL asks for none, but linking the client does
        linkClient.setChecked(true);
        save.performClick();
        // The checkbox alone is enough to raise the required error, even with a type that asks for
        // no RNC.
        assertEquals("Este campo es obligatorio", error(profile, R.id.ed_rnc));

        // CREDITO FISCAL asks for it (cliente_requiere_rnc_cedula "SI")
        linkClient.setChecked(false);
        choose(clientType, 2);
        save.performClick();
        assertEquals("Este campo es obligatorio", error(profile, R.id.ed_rnc));

        type(profile, R.id.ed_rnc, "40212345678");
        save.performClick();
        // A null error means validation passed, so the save request is sent this time.
        assertNull(error(profile, R.id.ed_rnc));
        settle(() -> "Perfil actualizado".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject luis = user("luis@ejemplo.example");
        // "CR" is the code stored for the type chosen at position 2.
        assertEquals("CR", luis.get("codigo_cliente").getAsString());
        assertEquals("40212345678", luis.get("rnc_cedula").getAsString());
    }
}
