/*
 * Runs the change-password form: validateForm checks the three fields and leaves its verdict in
 * isAValidForm, which changePassword reads right after it. changePassword then posts usuario plus
 * the Tools.md5 hashes of the current and new passwords through RetrofitInstance.changePassword.
 * While the call is in flight it shows a ProgressDialog kept in the dialog field. Every callback
 * path closes that dialog through closeDialog before reacting to the response code. Only a CODE_OK
 * answer stores the new hash in the "login_var" preferences and finishes the activity.
 */
package com.dm.mpsappclientes.activity.user;

import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.AppActivity;
import com.dm.mpsappclientes.misc.Constants;
import com.dm.mpsappclientes.misc.ProgressDialog;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.net.RetrofitInstance;
import com.dm.mpsappclientes.net.SafeCallback;
import com.dm.mpsappclientes.pojo.BasicResponse;
import com.dm.mpsappclientes.pojo.CurrentUser;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Cambio de contraseña del usuario actual. Al cambiarla se guarda el nuevo hash en "pass", que
 * SplashActivity usa para volver a iniciar sesión.
 */
public class ChangePasswordActivity extends AppActivity {

    /**
     * These views are bound in onCreate and stay null before it, so validateForm and
     * changePassword must not run earlier; the button listener set in onCreate is what reaches
     * them.
     */
    EditText edOldPassword;
    EditText edNewPassword;
    EditText edConfirmPassword;
    Button btnChangePassword;

    /**
     * Holds only the result of the latest validateForm call; changePassword reads it immediately
     * afterwards, so the two calls must stay in that order.
     */
    private boolean isAValidForm;
    /**
     * Replaced on every send; closeDialog dismisses whichever instance is current.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        Toolbar actionBar = findViewById(R.id.actionbar);
        setSupportActionBar(actionBar);

        // The title is blanked so that only the custom toolbar_title TextView shows text, coloured
        // with the company colours.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView toolbarTitle = actionBar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(getString(R.string.change_password));
            actionBar.setBackgroundColor(Tools.getCompanyBackgroundColor());
            toolbarTitle.setTextColor(Tools.getCompanyTextColor());
        }

        edOldPassword = findViewById(R.id.ed_old_password);
        edNewPassword = findViewById(R.id.ed_new_password);
        edConfirmPassword = findViewById(R.id.ed_confirm_password);
        btnChangePassword = findViewById(R.id.btn_change_password);

        // Must run after btnChangePassword is bound, since it reads that button's background.
        setThemeColor();

        btnChangePassword.setOnClickListener(view -> changePassword());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears old errors first, then runs every check without returning early, so all problems show
     * at once. Example: empty current password, new "abc" and confirm "abcd" flag all three fields
     * and leave isAValidForm false.
     */
    public void validateForm() {
        isAValidForm = true;

        edOldPassword.setError(null);
        edNewPassword.setError(null);
        edConfirmPassword.setError(null);

        if (TextUtils.isEmpty(edOldPassword.getText())) {
            edOldPassword.setError(getString(R.string.error_field_required));
            isAValidForm = false;
        }

        // Mismas reglas que el registro, para que la contraseña sirva luego en el inicio de sesión
        String newPassword = edNewPassword.getText().toString();
        // Bounds are inclusive: "abcd" (4) and a 20-character password pass, "abc" (3) or an empty
        // field fail.
        if (newPassword.length() < 4 || newPassword.length() > 20) {
            edNewPassword.setError(getString(R.string.error_invalid_password));
            isAValidForm = false;
        }

        // Compares the raw texts, before any hashing.
        if (!newPassword.equals(edConfirmPassword.getText().toString())) {
            edConfirmPassword.setError(getString(R.string.error_not_same_new_password));
            isAValidForm = false;
        }
    }

    public void changePassword() {
        validateForm();
        if (!isAValidForm) {
            return;
        }

        // Hashed once and captured by the callback, so the value saved on success is exactly the
        // one sent, even if the field is edited while waiting.
        final String newPasswordHash = Tools.md5(edNewPassword.getText().toString());

        RequestBody body = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("usuario", CurrentUser.getUsuario());
            // The current password is hashed the same way as the new one, so the server compares
            // hash against hash.
            jsonObject.put("contrasena_actual", Tools.md5(edOldPassword.getText().toString()));
            jsonObject.put("contrasena_nueva", newPasswordHash);
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown before the call is queued; onSuccess and onError both begin with closeDialog.
        dialog = new ProgressDialog(this, getString(R.string.sending_wait));
        dialog.show();

        Call<BasicResponse> call = RetrofitInstance.getInstance(this).changePassword(body);
        call.enqueue(new SafeCallback<BasicResponse>(btnChangePassword) {
            @Override
            public void onSuccess(Call<BasicResponse> call, Response<BasicResponse> response) {
                closeDialog();

                if (response.body() != null) {
                    String code = response.body().getCode();
                    // A switch on a null String throws NullPointerException, so a missing code is
                    // replaced by an empty string first.
                    switch (code != null ? code : "") {
                        case Constants.CODE_OK:
                            Toast.makeText(ChangePasswordActivity.this, getString(R.string.change_successful), Toast.LENGTH_LONG).show();
                            // Stored before finish so the saved login matches the password the
                            // server just accepted.
                            savePassword(newPasswordHash);
                            finish();
                            break;
                        case Constants.CODE_OLD_PASSWORD_NO_MATCH:
                            showServerMessage(response.body().getMessage(), R.string.error_invalid_user_password);
                            edOldPassword.requestFocus();
                            break;
                        case Constants.CODE_SAME_PASSWORD:
                            Toast.makeText(ChangePasswordActivity.this, getString(R.string.error_same_old_password), Toast.LENGTH_LONG).show();
                            edNewPassword.requestFocus();
                            break;
                        default:
                            showServerMessage(response.body().getMessage(), R.string.server_error);
                            break;
                    }
                } else {
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Call<BasicResponse> call, Throwable t) {
                closeDialog();
                Toast.makeText(ChangePasswordActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Prefers the server's own text; a null or empty message falls back to the given string
     * resource.
     */
    private void showServerMessage(String message, int fallback) {
        if (message != null && !message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(fallback), Toast.LENGTH_LONG).show();
        }
    }

    // SplashActivity envía "pass" tal cual como contrasena al volver a iniciar sesión
    private void savePassword(String passwordHash) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        SharedPreferences.Editor editor = getSharedPreferences("login_var", MODE_PRIVATE).edit();
        editor.putString("pass", passwordHash);
        editor.apply();
    }

    private void closeDialog() {
        try {
            // The null and isShowing checks avoid dismissing twice; the catch covers the
            // IllegalArgumentException Android throws when the dialog's window is already
            // detached, as after the activity is destroyed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void setThemeColor() {
        // The cast requires the button background declared in the layout to be a GradientDrawable;
        // any other drawable throws ClassCastException here.
        GradientDrawable colorDrawable = (GradientDrawable) btnChangePassword.getBackground();
        colorDrawable.setColor(Tools.getCompanyBackgroundColor());
        btnChangePassword.setTextColor(Tools.getCompanyTextColor());
    }
}
