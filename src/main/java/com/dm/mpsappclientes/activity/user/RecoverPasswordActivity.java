/*
 * Drives password recovery inside one activity by swapping its content view. sendEmail validates
 * the typed address and posts it to forgotPassword. Only a CODE_OK answer stores that address in
 * email and calls showVerifyCode, which inflates the second layout and rebinds tvTitle and the
 * step-2 views. resetPassword validates the code and both password fields, then posts the stored
 * email, the code and the Tools.md5 hash of the new password to resetPassword. Success opens
 * RecoverPasswordSuccessActivity and finishes. Both requests share the dialog field, and every
 * callback path closes it through closeDialog.
 */
package com.dm.mpsappclientes.activity.user;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.AppActivity;
import com.dm.mpsappclientes.misc.Constants;
import com.dm.mpsappclientes.misc.ProgressDialog;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.net.RetrofitInstance;
import com.dm.mpsappclientes.net.SafeCallback;
import com.dm.mpsappclientes.pojo.BasicResponse;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Recuperación de contraseña en dos pasos: el correo pide al servidor un código de recuperación
 * (forgotPassword); luego el código y la nueva contraseña la restablecen (resetPassword).
 */
public class RecoverPasswordActivity extends AppActivity {

    /**
     * tvTitle is rebound by showVerifyCode to the second layout's title; edEmail and btnNext keep
     * pointing at the first layout's views, which are no longer on screen after the swap.
     */
    TextView tvTitle;
    EditText edEmail;
    Button btnNext;

    /**
     * Null until showVerifyCode runs; resetPassword is only reachable through btnReset, which is
     * bound in the same call.
     */
    EditText edCode;
    EditText edNewPassword;
    EditText edConfirmPassword;
    Button btnReset;

    private ProgressDialog dialog;
    /**
     * Set only after forgotPassword answers CODE_OK, and sent again by resetPassword, because the
     * email field is gone once the layout is swapped.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        tvTitle = findViewById(R.id.forget_password_title);
        edEmail = findViewById(R.id.ed_email);
        btnNext = findViewById(R.id.btn_next);

        setThemeColor(tvTitle, btnNext);

        btnNext.setOnClickListener(view -> sendEmail());
    }

    // Paso 1: pide el código de recuperación para el correo
    private void sendEmail() {
        edEmail.setError(null);

        String typedEmail = edEmail.getText().toString().trim();
        if (TextUtils.isEmpty(typedEmail)) {
            edEmail.setError(getString(R.string.error_field_required));
            edEmail.requestFocus();
            return;
        }
        // matches() requires the whole string to fit the Android email pattern, not just part of
        // it.
        if (!Patterns.EMAIL_ADDRESS.matcher(typedEmail).matches()) {
            edEmail.setError(getString(R.string.invalid_email));
            edEmail.requestFocus();
            return;
        }

        RequestBody body = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("correo_electronico", typedEmail);
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dialog = new ProgressDialog(this, getString(R.string.sending_wait));
        dialog.show();

        Call<BasicResponse> call = RetrofitInstance.getInstance(this).forgotPassword(body);
        call.enqueue(new SafeCallback<BasicResponse>(btnNext) {
            @Override
            public void onSuccess(Call<BasicResponse> call, Response<BasicResponse> response) {
                closeDialog();

                if (response.body() != null) {
                    String code = response.body().getCode();
                    switch (code != null ? code : "") {
                        case Constants.CODE_OK:
                            // Saved only on success, so a failed or rejected request leaves the
                            // previous value untouched.
                            email = typedEmail;
                            showVerifyCode();
                            break;
                        case Constants.CODE_NO_DATA_FOUND:
                            Toast.makeText(RecoverPasswordActivity.this, getString(R.string.email_not_found), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            showServerMessage(response.body().getMessage(), R.string.server_error);
                            break;
                    }
                } else {
                    Toast.makeText(RecoverPasswordActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Call<BasicResponse> call, Throwable t) {
                closeDialog();
                Toast.makeText(RecoverPasswordActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    // Paso 2: el código recibido y la nueva contraseña dos veces
    private void showVerifyCode() {
        // Replaces the whole view tree; from here on only views found in activity_verify_code are
        // valid.
        setContentView(R.layout.activity_verify_code);

        tvTitle = findViewById(R.id.verify_code_title);
        edCode = findViewById(R.id.ed_code);
        edNewPassword = findViewById(R.id.ed_new_password);
        edConfirmPassword = findViewById(R.id.ed_confirm_password);
        btnReset = findViewById(R.id.btn_reset);

        setThemeColor(tvTitle, btnReset);

        btnReset.setOnClickListener(view -> resetPassword());
    }

    private void resetPassword() {
        edCode.setError(null);
        edNewPassword.setError(null);
        edConfirmPassword.setError(null);

        String code = edCode.getText().toString().trim();
        String password = edNewPassword.getText().toString();
        String confirmPassword = edConfirmPassword.getText().toString();

        // Checks run from the bottom field up and each failure overwrites focusView, so focus ends
        // on the topmost invalid field. Example: empty code plus mismatched passwords marks both
        // fields and focuses edCode.
        EditText focusView = null;

        // Compares raw texts; the length check below can also mark edNewPassword in the same pass.
        if (!password.equals(confirmPassword)) {
            edConfirmPassword.setError(getString(R.string.error_not_same_new_password));
            focusView = edConfirmPassword;
        }

        // Mismas reglas que el registro, para que la contraseña sirva luego en el inicio de sesión
        if (password.length() < 4 || password.length() > 20) {
            edNewPassword.setError(getString(R.string.error_invalid_password));
            focusView = edNewPassword;
        }

        // The code was trimmed, so a code of only spaces is rejected here.
        if (TextUtils.isEmpty(code)) {
            edCode.setError(getString(R.string.error_field_required));
            focusView = edCode;
        }

        if (focusView != null) {
            focusView.requestFocus();
            return;
        }

        RequestBody body = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // Uses the address confirmed in step 1, not anything typed on this screen.
            jsonObject.put("correo_electronico", email);
            jsonObject.put("codigo", code);
            // Hashed with Tools.md5 like the change-password screen, so both flows send the new
            // password in the same form.
            jsonObject.put("contrasena_nueva", Tools.md5(password));
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dialog = new ProgressDialog(this, getString(R.string.sending_wait));
        dialog.show();

        Call<BasicResponse> call = RetrofitInstance.getInstance(this).resetPassword(body);
        call.enqueue(new SafeCallback<BasicResponse>(btnReset) {
            @Override
            public void onSuccess(Call<BasicResponse> call, Response<BasicResponse> response) {
                closeDialog();

                if (response.body() != null) {
                    // Calling equals on the constant tolerates a null code without a separate
                    // check.
                    if (Constants.CODE_OK.equals(response.body().getCode())) {
                        Intent intent = new Intent(RecoverPasswordActivity.this, RecoverPasswordSuccessActivity.class);
                        startActivity(intent);
                        // Finishing removes this activity, so going back from the success screen
                        // does not return to the code form.
                        finish();
                    } else {
                        // Código incorrecto o vencido
                        showServerMessage(response.body().getMessage(), R.string.send_new_password_error);
                    }
                } else {
                    Toast.makeText(RecoverPasswordActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Call<BasicResponse> call, Throwable t) {
                closeDialog();
                Toast.makeText(RecoverPasswordActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A null or empty server message falls back to the given string resource.
     */
    private void showServerMessage(String message, int fallback) {
        if (message != null && !message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(fallback), Toast.LENGTH_LONG).show();
        }
    }

    private void closeDialog() {
        try {
            // The checks avoid a double dismiss; the catch covers the IllegalArgumentException
            // thrown when the dialog's window is already detached.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the title and button as parameters because each of the two layouts has its own pair;
     * the title text gets the company background colour, not the text colour.
     */
    private void setThemeColor(TextView title, Button button) {
        GradientDrawable colorDrawable = (GradientDrawable) button.getBackground();
        colorDrawable.setColor(Tools.getCompanyBackgroundColor());
        button.setTextColor(Tools.getCompanyTextColor());

        title.setTextColor(Tools.getCompanyBackgroundColor());
    }
}
