/*
 * Lets a signed-in user view and edit their profile. onCreate themes the toolbar and buttons and
 * wires the buttons. It loads the profile through getUserData only when a user and password are
 * stored, and loads client types for the spinner through getNcfClientType. getUserData copies the
 * server record into the static CurrentUser, saves the credentials again, fills the form, keeps
 * the RNC in rncOriginal, and then reloads the client types, because the RNC sent for them depends
 * on enrolment. updateProfile warns enrolled users before an RNC change and runs validateForm;
 * proceedWithUpdateProfile then posts the form as JSON and reloads the profile on success.
 * clientTypeSelected, set by the spinner listener, feeds both validation and the update.
 */
package com.dm.mpsappclientes.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.AppActivity;
import com.dm.mpsappclientes.adapter.GenericSpinnerAdapter;
import com.dm.mpsappclientes.misc.Constants;
import com.dm.mpsappclientes.misc.ProgressDialog;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.net.Api;
import com.dm.mpsappclientes.net.RetrofitInstance;
import com.dm.mpsappclientes.pojo.CurrentUser;
import com.dm.mpsappclientes.pojo.ListNcfClientType;
import com.dm.mpsappclientes.pojo.NcfClientType;
import com.dm.mpsappclientes.pojo.User;
import com.dm.mpsappclientes.pojo.UserResponse;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppActivity {
    EditText edName, edRnc, edEmail, edPhone, edBusinessName;
    Button btnUpdateProfile, btnGoToChangePassword;
    AppCompatSpinner spClientType;
    CheckBox ckLinkClient;
    LinearLayout lnProfileFields;

    /**
     * Null until the spinner reports a selection; validateForm and proceedWithUpdateProfile both
     * treat null as no type chosen.
     */
    NcfClientType clientTypeSelected;
    GenericSpinnerAdapter<NcfClientType> ncfClientTypeAdapter;

    /**
     * Written only by validateForm and read right after it in updateProfile.
     */
    private boolean isAValidForm;
    /**
     * Created for each update request and dismissed through closeDialog from both callbacks.
     */
    private ProgressDialog dialog;
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * The RNC as last loaded from the server or last saved. It stays null until getUserData
     * succeeds, and while it is null updateProfile shows no enrolment warning.
     */
    private String rncOriginal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar actionBar = findViewById(R.id.actionbar);
        setSupportActionBar(actionBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView toolbarTitle = actionBar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(getString(R.string.profile));
            actionBar.setBackgroundColor(Tools.getCompanyBackgroundColor());
            toolbarTitle.setTextColor(Tools.getCompanyTextColor());
        }

        edName = findViewById(R.id.ed_name);
        edRnc = findViewById(R.id.ed_rnc);
        edEmail = findViewById(R.id.ed_email);
        edPhone = findViewById(R.id.ed_phone);
        edBusinessName = findViewById(R.id.ed_business_name);
        btnUpdateProfile = findViewById(R.id.btn_update_profile);
        btnGoToChangePassword = findViewById(R.id.btn_go_to_change_password);
        spClientType = findViewById(R.id.sp_client_type);
        lnProfileFields = findViewById(R.id.ln_profile_fields);
        mShimmerViewContainer = findViewById(R.id.shimmer_header_view_container);
        ckLinkClient = findViewById(R.id.ck_link_client);

        setThemeColor();

        btnUpdateProfile.setOnClickListener(view -> updateProfile());
        btnGoToChangePassword.setOnClickListener(view -> goToChangePassword());

        // The profile request needs saved credentials, but client types are requested either way.
        // For a signed-in user they therefore load twice, the second time after CurrentUser has
        // been refreshed.
        if (isLoginIn()) {
            getUserData();
        }

        getNcfClientType();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears earlier errors first, so a field fixed since the last attempt loses its error. Name
     * and phone are always required; the RNC rule below depends on the link box, the chosen type
     * and enrolment.
     */
    public void validateForm() {
        isAValidForm = true;

        edName.setError(null);
        edRnc.setError(null);
        edEmail.setError(null);
        edPhone.setError(null);
        edBusinessName.setError(null);

        if (TextUtils.isEmpty(edName.getText())) {
            edName.setError(getString(R.string.error_field_required));
            isAValidForm = false;
        }

        if (TextUtils.isEmpty(edPhone.getText())) {
            edPhone.setError(getString(R.string.error_field_required));
            isAValidForm = false;
        }

        // Validar RNC:
        // - Obligatorio si se vincula el cliente o el tipo de cliente lo requiere
        // - Pero si CurrentUser.getEnrolado() == "S" y hay rncOriginal guardado,
        //   no es obligatorio aunque el campo esté vacío
        boolean esUsuarioEnroladoConRnc = false;

        // Primero check: CurrentUser.getEnrolado() debe ser "S"
        if (CurrentUser.getEnrolado() != null && CurrentUser.getEnrolado().equals("S")) {
            // Segundo check: rncOriginal debe existir y no estar vacío
            if (rncOriginal != null && !rncOriginal.trim().isEmpty()) {
                esUsuarioEnroladoConRnc = true;
            }
        }

        // Example: a user who is not enrolled, with the link box unchecked, a chosen type whose
        // cliente_requiere_rnc_cedula is "si" (compared ignoring case) and an empty RNC field,
        // gets the required error. An enrolled user whose loaded RNC was "123" passes with the
        // same empty field, because esUsuarioEnroladoConRnc is true.
        boolean clienteRequerRnc = ckLinkClient.isChecked() || (clientTypeSelected != null && clientTypeSelected.getCliente_requiere_rnc_cedula() != null && clientTypeSelected.getCliente_requiere_rnc_cedula().equalsIgnoreCase("SI"));

        if (clienteRequerRnc && TextUtils.isEmpty(edRnc.getText()) && !esUsuarioEnroladoConRnc) {
            edRnc.setError(getString(R.string.error_field_required));
            isAValidForm = false;
        }


    }

    public void goToChangePassword() {
        Intent i = new Intent(getApplicationContext(), ChangePasswordActivity.class);
        startActivity(i);
    }

    /**
     * Hides the form and the password button behind the shimmer until a CODE_OK reply. On any
     * other outcome the shimmer stops but the form stays invisible.
     */
    private void getUserData() {
        mShimmerViewContainer.startShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        lnProfileFields.setVisibility(View.INVISIBLE);
        btnGoToChangePassword.setVisibility(View.INVISIBLE);

        final Api api = RetrofitInstance.getInstance(this);
        Call<UserResponse> call = api.getProfile(CurrentUser.getUsuario());

        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.body() != null) {

                    switch (response.body().getCode()) {
                        case Constants.CODE_OK: // EL USUARIO EXISTE

                            User user = response.body().getData();

                            // CurrentUser is shared static state, so the fields copied here are
                            // what getNcfClientType and the rest of the app read afterwards.
                            CurrentUser.setConected(true);

                            CurrentUser.setCodigo(user.getCodigo());
                            CurrentUser.setNombre(user.getNombre());
                            CurrentUser.setUsuario(user.getUsuario());
                            CurrentUser.setContrasena(user.getContrasena());
                            CurrentUser.setBloqueado(user.getBloqueado());
                            CurrentUser.setCodigo_cliente(user.getCodigo_cliente());
                            CurrentUser.setTelefono_celular(user.getTelefono_celular());
                            CurrentUser.setRnc_cedula(user.getRnc_cedula());
                            CurrentUser.setRole(user.getRole());
                            CurrentUser.setRazon_social(user.getRazon_social());
                            CurrentUser.setEnrolado(user.getEnrolado());
                            CurrentUser.setPermitir_codigo_cliente(user.getPermitir_codigo_cliente());

                            // Saves the credentials now held in CurrentUser again, under the same
                            // keys that isLoginIn reads.
                            savePreferences(CurrentUser.getUsuario(), CurrentUser.getContrasena());

                            edName.setText(CurrentUser.getNombre());
                            edRnc.setText(CurrentUser.getRnc_cedula());
                            // Baseline for the change and erase checks in updateProfile and for
                            // the enrolment exemption in validateForm.
                            rncOriginal = CurrentUser.getRnc_cedula();
                            edPhone.setText(CurrentUser.getTelefono_celular());
                            edEmail.setText(CurrentUser.getUsuario());
                            // The email field shows the username and is locked, so the update
                            // sends back the loaded value.
                            edEmail.setEnabled(false);
                            edBusinessName.setText(CurrentUser.getRazon_social());

                            // Si CurrentUser.getEnrolado() es igual a S, ocultar el ckLinkClient
                            if (CurrentUser.getEnrolado() != null && CurrentUser.getEnrolado().equals("S")) {
                                // Kept checked while hidden, so validateForm treats enrolled users
                                // as linked and requires an RNC unless one was already loaded.
                                ckLinkClient.setVisibility(View.GONE);
                                ckLinkClient.setChecked(true);
                            } else {
                                ckLinkClient.setVisibility(View.VISIBLE);
                                ckLinkClient.setChecked(false);
                                // Si permitir_codigo_cliente es S, significa que tiene esa opcion
                                // activada.
                                ckLinkClient.setChecked(CurrentUser.getPermitir_codigo_cliente() != null && CurrentUser.getPermitir_codigo_cliente().equals("S"));
                            }

                            mShimmerViewContainer.stopShimmerAnimation();
                            mShimmerViewContainer.setVisibility(View.GONE);
                            lnProfileFields.setVisibility(View.VISIBLE);
                            btnGoToChangePassword.setVisibility(View.VISIBLE);

                            // Requested again because the RNC sent by getNcfClientType depends on
                            // the enrolment just copied into CurrentUser.
                            getNcfClientType();

                            break;

                        // Error, no-data and unknown codes are handled alike: a toast, the shimmer
                        // stopped and the form left hidden.
                        case Constants.CODE_ERROR:
                        case Constants.CODE_NO_DATA_FOUND:
                        default:
                            Toast.makeText(ProfileActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();

                            mShimmerViewContainer.stopShimmerAnimation();
                            mShimmerViewContainer.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    Toast.makeText(ProfileActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    mShimmerViewContainer.stopShimmerAnimation();
                    mShimmerViewContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                t.printStackTrace();

                Toast.makeText(ProfileActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();

                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Enrolled users who change or clear the RNC must confirm first; everyone else goes straight
     * to validation and sending.
     */
    public void updateProfile() {
        boolean esUsuarioEnrolado = CurrentUser.getEnrolado() != null && CurrentUser.getEnrolado().equals("S");

        // Comparar el RNC actual con el RNC original
        String rncNuevo = edRnc.getText().toString().trim();
        // Both checks use trimmed text and need rncOriginal to be set. Example: rncOriginal "123"
        // with field "" sets both flags and picks the erase message; field "456" sets only
        // rncCambio; field " 123 " sets neither.
        boolean rncCambio = rncOriginal != null && !rncOriginal.trim().equals(rncNuevo);
        boolean rncBorrado = rncOriginal != null && !rncOriginal.trim().isEmpty() && rncNuevo.isEmpty();

        // Si el usuario está enrolado Y cambió su RNC o lo borró, mostrar advertencia
        if (esUsuarioEnrolado && (rncCambio || rncBorrado)) {
            String mensaje;
            if (rncBorrado) {
                mensaje = "Si borras tu RNC/Cédula, perderás tu estado de enrolamiento y deberás volver a enrolarte. ¿Deseas continuar?";
            } else {
                mensaje = "Si cambias tu RNC/Cédula, perderás tu estado de enrolamiento y deberás volver a enrolarte. ¿Deseas continuar?";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Advertencia");
            builder.setMessage(mensaje);

            // Confirming still runs validateForm, and the dialog closes whether or not the form
            // was valid.
            builder.setPositiveButton(getString(android.R.string.yes), (dialog, which) -> {
                validateForm();
                if (isAValidForm) {
                    proceedWithUpdateProfile();
                }
                dialog.dismiss();
            });
            // Cancelling puts the loaded RNC back into the field and sends nothing.
            builder.setNegativeButton(getString(R.string.cancelar), (dialog, which) -> {
                // Restaurar el RNC original
                edRnc.setText(rncOriginal);
                dialog.dismiss();
            });
            // Not cancelable, so the dialog ends only through one of its two buttons.
            builder.setCancelable(false);
            builder.show();
        } else {
            // Proceder normalmente con la validación y actualización
            validateForm();
            if (isAValidForm) {
                proceedWithUpdateProfile();
            }
        }
    }

    /**
     * Builds a User from the form plus CurrentUser's code and sends it. The name is upper-cased
     * and a blank RNC is sent as null.
     */
    private void proceedWithUpdateProfile() {
        User user = new User();
        user.setCodigo(CurrentUser.getCodigo());
        user.setNombre(edName.getText().toString().toUpperCase());
        user.setCorreo_electronico(edEmail.getText().toString());

        // Guardar RNC/Cédula: null si está vacío
        String rncText = edRnc.getText().toString().trim();
        user.setRnc_cedula(rncText.isEmpty() ? null : rncText);

        user.setTelefono_celular(edPhone.getText().toString());
        user.setRazon_social(edBusinessName.getText().toString());

        // Asignar permitir_codigo_cliente solo si el usuario no está enrolado
        if (CurrentUser.getEnrolado() == null || !CurrentUser.getEnrolado().equals("S")) {
            // Only users who are not enrolled get permitir_codigo_cliente set on the User;
            // enrolled users' box is hidden and forced on, so the field is left untouched for
            // them.
            if (ckLinkClient.isChecked()) {
                user.setPermitir_codigo_cliente("S");
            } else {
                user.setPermitir_codigo_cliente(null);
            }
        }

        // With nothing chosen, or with a chosen entry that has no client code, an empty string is
        // sent as codigo_cliente.
        if (clientTypeSelected != null && clientTypeSelected.getCliente() != null) {
            user.setCodigo_cliente(clientTypeSelected.getCliente());
        } else {
            user.setCodigo_cliente("");
        }

        Gson gson = RetrofitInstance.createGson();
        RequestBody requestBody = null;
        // The progress dialog is shown before the request, and closeDialog in either callback
        // dismisses it.
        dialog = new ProgressDialog(ProfileActivity.this, getResources().getString(R.string.sending_wait));
        dialog.show();

        try {
            // The User goes through Gson and then JSONObject before it becomes the JSON request
            // body.
            requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(gson.toJson(user)).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<User> call = RetrofitInstance.getInstance(ProfileActivity.this).updateProfile(requestBody);

        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                closeDialog();
                if (response.body() != null) {

                    Toast.makeText(ProfileActivity.this, getResources().getString(R.string.update_profile_successful), Toast.LENGTH_LONG).show();
                    // Set before getUserData, which replaces it again with the server's value if
                    // the reload succeeds.
                    rncOriginal = edRnc.getText().toString().trim(); // Actualizar el nuevo RNC original
                    getUserData();
                } else {
                    Toast.makeText(ProfileActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                closeDialog();
                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Checks the dialog state first, and logs an IllegalArgumentException from dismiss instead of
     * letting it escape the callback.
     */
    private void closeDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts as signed in only when both user and pass are stored in the login_var preferences
     * that savePreferences writes.
     */
    public boolean isLoginIn() {
        final String SETTINGS_FILE = "login_var";
        SharedPreferences sp = getSharedPreferences(SETTINGS_FILE, MODE_PRIVATE);
        String user = sp.getString("user", null);
        String pass = sp.getString("pass", null);

        return user != null && pass != null;
    }

    /**
     * The list starts with a placeholder entry that carries the prompt text, and the server items
     * follow it. Only enrolled users send their RNC; all others send an empty string.
     */
    public void getNcfClientType() {
        final ArrayList<NcfClientType> clientTypes = new ArrayList<>();
        clientTypes.add(new NcfClientType(null, getString(R.string.ncf_client_type)));

        String rnc_cedula = "";
        if (CurrentUser.getEnrolado() != null && CurrentUser.getEnrolado().equals("S")) {
            rnc_cedula = CurrentUser.getRnc_cedula();
        }

        Api api = RetrofitInstance.getInstance(this);
        Call<ListNcfClientType> call = api.getNcfClientType(rnc_cedula);

        call.enqueue(new Callback<ListNcfClientType>() {
            @Override
            public void onResponse(Call<ListNcfClientType> call, Response<ListNcfClientType> response) {
                // With no body or no ITEMS the spinner is left unchanged; a failed call shows only
                // a toast.
                if (response.body() != null && response.body().ITEMS != null) {
                    for (NcfClientType item : response.body().ITEMS) {
                        clientTypes.add(item);
                    }

                    loadSpinnerClientType(clientTypes);
                }
            }

            @Override
            public void onFailure(Call<ListNcfClientType> call, Throwable t) {
                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void loadSpinnerClientType(final ArrayList<NcfClientType> clientTypes) {

        // A new adapter replaces any earlier one each time the types load.
        ncfClientTypeAdapter = new GenericSpinnerAdapter<>(ProfileActivity.this, R.layout.list_item_client_type, clientTypes);
        spClientType.setAdapter(ncfClientTypeAdapter);

        //IMPORTANTE: Este codigo se encarga seleccionar la opcion correcta en el spinner
        for (int i = 0; i < ncfClientTypeAdapter.getCount(); i++) {
            // Checks every entry and selects each match, so with duplicate codes the last match
            // wins. With no match the spinner keeps its first position, the placeholder, and
            // entries with no client code never match.
            String codigo_cliente = Objects.requireNonNull(ncfClientTypeAdapter.getItem(i)).getCliente();
            if (codigo_cliente != null && codigo_cliente.equals(CurrentUser.getCodigo_cliente())) {
                spClientType.setSelection(i);
            }
        }

        // The listener is attached after setSelection, and clientTypeSelected holds the entry at
        // the reported position, which may be the placeholder.
        spClientType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                clientTypeSelected = (NcfClientType) adapterView.getItemAtPosition(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Writes to the same login_var file and keys that isLoginIn reads; server_ip is added only
     * when a company is loaded.
     */
    public void savePreferences(String user, String pass) {
        final String SETTINGS_FILE = "login_var";
        SharedPreferences.Editor editor = getSharedPreferences(SETTINGS_FILE, MODE_PRIVATE).edit();
        editor.putString("user", user);
        editor.putString("pass", pass);
        if (CompanyModel.getCompany() != null) {
            editor.putString("server_ip", CompanyModel.getCompany().getIpserver());
        }
        // apply() stores the edits without waiting for the disk write.
        editor.apply();

    }

    /**
     * The casts need both button backgrounds to be GradientDrawable. Each button gets the company
     * background and text colours, matching the toolbar.
     */
    private void setThemeColor() {
        int backgroundColor = Tools.getCompanyBackgroundColor();
        int textColor = Tools.getCompanyTextColor();

        GradientDrawable GDbtnUpdateProfile = (GradientDrawable) btnUpdateProfile.getBackground();
        GDbtnUpdateProfile.setColor(backgroundColor);
        btnUpdateProfile.setTextColor(textColor);

        GradientDrawable GDGoToChangePassword = (GradientDrawable) btnGoToChangePassword.getBackground();
        GDGoToChangePassword.setColor(backgroundColor);
        btnGoToChangePassword.setTextColor(textColor);
    }
}
