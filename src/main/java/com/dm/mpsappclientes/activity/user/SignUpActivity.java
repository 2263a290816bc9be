/*
 * Runs a sign-up screen that collects name, email, phone and password, plus a tax ID, a business
 * name and a client type when the fiscal account option is chosen, validates them, and posts the
 * user as JSON. On creation it binds the views, starts in standard mode and asynchronously fetches
 * the client types. The response picks a default standard type, enables only the radio options
 * that have a usable type, and fills the spinner. updateFormMode keeps the fiscal section's
 * visibility and clientTypeSelected in step with the radio choice, and signUp reads that shared
 * state. A successful sign-up opens SignInActivity and finishes this screen.
 */
package com.dm.mpsappclientes.activity.user;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.AppActivity;
import com.dm.mpsappclientes.adapter.GenericSpinnerAdapter;
import com.dm.mpsappclientes.misc.Constants;
import com.dm.mpsappclientes.misc.ProgressDialog;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.net.RetrofitInstance;
import com.dm.mpsappclientes.net.SafeCallback;
import com.dm.mpsappclientes.pojo.BasicResponse;
import com.dm.mpsappclientes.pojo.CurrentUser;
import com.dm.mpsappclientes.pojo.ListNcfClientType;
import com.dm.mpsappclientes.pojo.NcfClientType;
import com.dm.mpsappclientes.pojo.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpActivity extends AppActivity {

    EditText edName;
    EditText edRnc;
    EditText edEmail;
    EditText edPhone;
    EditText edBusinessName;
    EditText edPassword;
    EditText edConfirmPassword;
    Button btnSignUp;
    CheckBox ckLinkClient;
    AppCompatSpinner spClientType;
    RadioGroup rgAccountType;
    RadioButton rbStandard;
    RadioButton rbFiscal;
    View layoutFiscalSection;

    /**
     * Rebuilt on each client-type response; position 0 always holds the hint entry, so a real type
     * sits one position after its index in allClientTypes.
     */
    GenericSpinnerAdapter<NcfClientType> ncfClientTypeAdapter;

    /**
     * Type whose code is sent in fiscal mode; null means the hint row is chosen or no types have
     * loaded yet.
     */
    NcfClientType clientTypeSelected;

    /**
     * Written only by validateForm and read right after it by signUp.
     */
    private boolean isAValidForm;

    /**
     * Types whose "requires tax ID" flag is "SI"; here used only as the fallback source for
     * defaultStandardClientType.
     */
    private final ArrayList<NcfClientType> fiscalClientTypes = new ArrayList<>();
    /**
     * Every loaded type in server order; this list, not fiscalClientTypes, feeds the spinner and
     * decides whether the fiscal option is enabled.
     */
    private final ArrayList<NcfClientType> allClientTypes = new ArrayList<>();
    /**
     * Type whose code is sent for a standard account: the first non-"SI" item, or else the first
     * "SI" item; null until a response arrives.
     */
    private NcfClientType defaultStandardClientType;

    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        Toolbar actionBar = findViewById(R.id.actionbar);
        setSupportActionBar(actionBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView toolbarTitle = actionBar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(getString(R.string.sign_up));
            actionBar.setBackgroundColor(Tools.getCompanyBackgroundColor());
        }

        edName = findViewById(R.id.ed_name);
        edRnc = findViewById(R.id.ed_rnc);
        edEmail = findViewById(R.id.ed_email);
        edPhone = findViewById(R.id.ed_phone);
        edBusinessName = findViewById(R.id.ed_business_name);
        edPassword = findViewById(R.id.ed_password);
        edConfirmPassword = findViewById(R.id.ed_confirm_password);
        btnSignUp = findViewById(R.id.btn_sign_up);
        ckLinkClient = findViewById(R.id.ck_link_client);
        spClientType = findViewById(R.id.sp_client_type);
        rgAccountType = findViewById(R.id.rg_account_type);
        rbStandard = findViewById(R.id.rb_standard);
        rbFiscal = findViewById(R.id.rb_fiscal);
        layoutFiscalSection = findViewById(R.id.layout_fiscal_section);

        // Needs btnSignUp, rbStandard and rbFiscal to be bound first, so it must stay after the
        // findViewById calls.
        setThemeColor();
        edPassword.setTransformationMethod(new PasswordTransformationMethod());

        btnSignUp.setOnClickListener(view -> signUp());

        rgAccountType.setOnCheckedChangeListener((group, checkedId) -> updateFormMode());

        // Checking the radio fires the group listener only if it was not already checked, so
        // updateFormMode is also called directly to hide the fiscal section either way.
        rbStandard.setChecked(true);
        updateFormMode();

        // Runs last; until its response arrives the spinner has no adapter and
        // defaultStandardClientType is null, so a standard sign-up is refused with a toast.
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
     * Runs every check without stopping early, so every bad field shows its error at once. Errors
     * are cleared first so fields fixed since the last attempt lose their old message.
     */
    public void validateForm() {
        isAValidForm = true;

        edName.setError(null);
        edRnc.setError(null);
        edEmail.setError(null);
        edPhone.setError(null);
        edBusinessName.setError(null);
        edPassword.setError(null);
        edConfirmPassword.setError(null);

        String password = edPassword.getText().toString();
        // Accepts 4 to 20 characters: "abc" fails, "abcd" passes.
        if (password.isEmpty() || password.length() < 4 || password.length() > 20) {
            edPassword.setError(getString(R.string.error_invalid_password));
            isAValidForm = false;
        }

        String confirmPassword = edConfirmPassword.getText().toString();
        if (!password.equals(confirmPassword)) {
            edConfirmPassword.setError(getString(R.string.error_not_same_password));
            isAValidForm = false;
        }

        String email = edEmail.getText().toString().trim();
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            edEmail.setError(getString(R.string.invalid_email));
            isAValidForm = false;
        }

        if (TextUtils.isEmpty(edName.getText())) {
            edName.setError(getString(R.string.error_field_required));
            isAValidForm = false;
        }

        if (TextUtils.isEmpty(edPhone.getText())) {
            edPhone.setError(getString(R.string.error_field_required));
            isAValidForm = false;
        }

        // An empty confirmation with a valid password first gets the mismatch error, which this
        // later setError replaces with the required-field message.
        if (TextUtils.isEmpty(edConfirmPassword.getText())) {
            edConfirmPassword.setError(getString(R.string.error_field_required));
            isAValidForm = false;
        }

        // Tax ID, business name and client type are checked only in fiscal mode; in standard mode
        // those fields are hidden and ignored.
        if (isFiscalFormSelected()) {
            if (TextUtils.isEmpty(edRnc.getText())) {
                edRnc.setError(getString(R.string.error_field_required));
                isAValidForm = false;
            }

            if (TextUtils.isEmpty(edBusinessName.getText())) {
                edBusinessName.setError(getString(R.string.error_field_required));
                isAValidForm = false;
            }

            if (clientTypeSelected == null || TextUtils.isEmpty(clientTypeSelected.getCliente())) {
                Toast.makeText(this, getString(R.string.error_select_client_type), Toast.LENGTH_LONG).show();
                isAValidForm = false;
            }
        }
    }

    /**
     * Sends the request only when validateForm passes; the result is reported only through toasts
     * and navigation.
     */
    public void signUp() {
        validateForm();
        if (isAValidForm) {
            boolean fiscalForm = isFiscalFormSelected();
            // Standard accounts have no spinner, so the code comes from defaultStandardClientType,
            // which validateForm does not check; without it the request is not sent.
            if (!fiscalForm && (defaultStandardClientType == null || TextUtils.isEmpty(defaultStandardClientType.getCliente()))) {
                Toast.makeText(this, getString(R.string.error_unavailable_client_type), Toast.LENGTH_LONG).show();
                return;
            }

            User user = new User();
            // The name is sent in upper case, and the email and phone are sent exactly as typed,
            // without trimming.
            user.setNombre(edName.getText().toString().toUpperCase());
            user.setCorreo_electronico(edEmail.getText().toString());
            user.setTelefono_celular(edPhone.getText().toString());
            // The value returned by Tools.md5, not the typed password, is put in the request.
            user.setContrasena(Tools.md5(edPassword.getText().toString()));

            if (fiscalForm) {
                user.setRnc_cedula(edRnc.getText().toString());
                user.setRazon_social(edBusinessName.getText().toString());
                // The link-client checkbox is sent as "S" or "N"; standard accounts always send
                // "N".
                user.setPermitir_codigo_cliente(ckLinkClient.isChecked() ? "S" : "N");
                user.setCodigo_cliente(clientTypeSelected != null ? clientTypeSelected.getCliente() : "");
            } else {
                user.setRnc_cedula("");
                user.setRazon_social("");
                user.setPermitir_codigo_cliente("N");
                user.setCodigo_cliente(defaultStandardClientType != null ? defaultStandardClientType.getCliente() : "");
            }

            Gson gson = RetrofitInstance.createGson();
            RequestBody requestBody = null;
            // Shown before the request is built; both callbacks call closeDialog, so it stays up
            // until the server answers or the call fails.
            dialog = new ProgressDialog(this, getResources().getString(R.string.sending_wait));
            dialog.show();

            try {
                requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(gson.toJson(user)).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Call<BasicResponse> call = RetrofitInstance.getInstance(this).signUp(requestBody);
            call.enqueue(new SafeCallback<BasicResponse>(btnSignUp) {
                @Override
                public void onSuccess(Call<BasicResponse> call, Response<BasicResponse> response) {
                    closeDialog();

                    if (response.body() != null) {
                        String errorCode = response.body().getCode();
                        // A null code is mapped to "" because switching on a null String throws
                        // NullPointerException; "" then falls to the default branch.
                        switch (errorCode != null ? errorCode : "") {
                            case Constants.CODE_OK:
                                Toast.makeText(SignUpActivity.this, getResources().getString(R.string.successful_signup), Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(SignUpActivity.this, SignInActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                            // Handled the same way as the default branch: the server's message if
                            // it is non-empty, otherwise the generic server error.
                            case Constants.CODE_USER_ALREADY_EXISTS:
                                String errorMessage = response.body().getMessage();
                                if (errorMessage != null && !errorMessage.isEmpty()) {
                                    Toast.makeText(SignUpActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(SignUpActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                                }
                                break;
                            default:
                                errorMessage = response.body().getMessage();
                                if (errorMessage != null && !errorMessage.isEmpty()) {
                                    Toast.makeText(SignUpActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(SignUpActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                    } else {
                        Toast.makeText(SignUpActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Call<BasicResponse> call, Throwable t) {
                    closeDialog();
                    Toast.makeText(SignUpActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * dismiss can throw IllegalArgumentException, for example when the window is no longer
     * attached. It is caught and logged so the callback still goes on to show its toast.
     */
    private void closeDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous: on a body with a non-null ITEMS list the UI is rebuilt; a null body or list
     * leaves the current state unchanged and shows nothing.
     */
    public void getNcfClientType() {
        Call<ListNcfClientType> call = RetrofitInstance.getInstance(this).getNcfClientType("");
        call.enqueue(new Callback<ListNcfClientType>() {
            @Override
            public void onResponse(Call<ListNcfClientType> call, Response<ListNcfClientType> response) {
                if (response.body() != null && response.body().ITEMS != null) {
                    processClientTypeData(response.body().ITEMS);
                }
            }

            @Override
            public void onFailure(Call<ListNcfClientType> call, Throwable t) {
                Toast.makeText(SignUpActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Clears all three holders first so a repeated response replaces the old data instead of
     * appending to it. Example: items A(flag "SI"), B("NO"), C(null) give fiscal [A], default B
     * and all [A, B, C]; with only A, the default falls back to A.
     */
    private void processClientTypeData(List<NcfClientType> items) {
        fiscalClientTypes.clear();
        allClientTypes.clear();
        defaultStandardClientType = null;

        if (items != null) {
            for (NcfClientType item : items) {
                allClientTypes.add(item);
                String requiresRnc = item.getCliente_requiere_rnc_cedula();
                // Case-insensitive, so "si" also counts; any other value, including null, marks a
                // standard type.
                if ("SI".equalsIgnoreCase(requiresRnc)) {
                    fiscalClientTypes.add(item);
                } else {
                    if (defaultStandardClientType == null) {
                        defaultStandardClientType = item;
                    }
                }
            }
        }

        if (defaultStandardClientType == null && !fiscalClientTypes.isEmpty()) {
            defaultStandardClientType = fiscalClientTypes.get(0);
        }

        // Order matters: the radio options are set first, the spinner is then given its adapter,
        // and updateFormMode comes last so it can select from the new adapter.
        setupAccountTypeOptions();
        loadSpinnerClientType();
        updateFormMode();
    }

    /**
     * Standard needs a default type with a non-empty code; fiscal needs only a non-empty type
     * list. Unavailable options are disabled and dimmed to half opacity. When both are available
     * the current choice is kept.
     */
    private void setupAccountTypeOptions() {
        boolean hasStandard = defaultStandardClientType != null && !TextUtils.isEmpty(defaultStandardClientType.getCliente());
        boolean hasFiscal = !allClientTypes.isEmpty();

        rbStandard.setEnabled(hasStandard);
        rbStandard.setAlpha(hasStandard ? 1f : 0.5f);

        rbFiscal.setEnabled(hasFiscal);
        rbFiscal.setAlpha(hasFiscal ? 1f : 0.5f);

        if (!hasStandard && hasFiscal) {
            // Checking a radio fires the group listener, which runs updateFormMode before
            // processClientTypeData calls it again.
            rbFiscal.setChecked(true);
        } else if (hasStandard && !hasFiscal) {
            rbStandard.setChecked(true);
        } else if (!hasStandard && !hasFiscal) {
            Toast.makeText(this, getString(R.string.error_unavailable_client_type), Toast.LENGTH_LONG).show();
        }
    }

    private void loadSpinnerClientType() {
        ArrayList<NcfClientType> spinnerItems = new ArrayList<>();
        // The hint row has a null code, so the preselect loop skips it, and the listener maps
        // position 0 to no selection.
        spinnerItems.add(new NcfClientType(null, getString(R.string.ncf_client_type_hint)));
        spinnerItems.addAll(allClientTypes);

        ncfClientTypeAdapter = new GenericSpinnerAdapter<>(this, R.layout.list_item_client_type, spinnerItems);

        spClientType.setAdapter(ncfClientTypeAdapter);

        // Preselects the type whose code equals CurrentUser.getCodigo_cliente(); if several match,
        // the last one wins, and if none match the hint row stays.
        for (int i = 0; i < ncfClientTypeAdapter.getCount(); i++) {
            String codigo_cliente = Objects.requireNonNull(ncfClientTypeAdapter.getItem(i)).getCliente();
            if(codigo_cliente != null && codigo_cliente.equals(CurrentUser.getCodigo_cliente())) {
                spClientType.setSelection(i);
            }
        }

        spClientType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Choosing the hint clears the choice, so validateForm reports a missing client
                // type in fiscal mode.
                if (pos == 0) {
                    clientTypeSelected = null;
                } else {
                    clientTypeSelected = (NcfClientType) adapterView.getItemAtPosition(pos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Called from onCreate, from the radio group listener and after each client-type response, so
     * it must work with or without a spinner adapter.
     */
    private void updateFormMode() {
        boolean fiscal = isFiscalFormSelected();
        layoutFiscalSection.setVisibility(fiscal ? View.VISIBLE : View.GONE);

        if (fiscal) {
            // The spinner's choice stands again; no selection event fires for it.
            clientTypeSelected = spClientType.getSelectedItemPosition() > 0 ? (NcfClientType) spClientType.getSelectedItem() : null;
            // Auto-selects the first real type (position 1) only when the adapter holds more than
            // the hint and nothing real is chosen yet; before the types load the adapter is null
            // and nothing changes.
            if (spClientType.getAdapter() != null && spClientType.getAdapter().getCount() > 1 && clientTypeSelected == null) {
                spClientType.setSelection(1);
            }
        } else {
            // Leaving fiscal mode resets the link checkbox and clears errors on the now hidden
            // fields, so they do not linger if fiscal mode is chosen again.
            clientTypeSelected = defaultStandardClientType;
            ckLinkClient.setChecked(false);
            edRnc.setError(null);
            edBusinessName.setError(null);
        }
    }

    /**
     * When no radio is checked the group returns -1, so this reads as standard mode.
     */
    private boolean isFiscalFormSelected() {
        return rgAccountType.getCheckedRadioButtonId() == R.id.rb_fiscal;
    }

    private void setThemeColor() {
        // The button's background must be a GradientDrawable, otherwise this cast throws
        // ClassCastException.
        GradientDrawable colorDrawable = (GradientDrawable) btnSignUp.getBackground();
        int backgroundColor = Tools.getCompanyBackgroundColor();
        int textColor = Tools.getCompanyTextColor();

        colorDrawable.setColor(backgroundColor);
        btnSignUp.setTextColor(textColor);
        rbStandard.setTextColor(backgroundColor);
        rbFiscal.setTextColor(backgroundColor);
    }
}
