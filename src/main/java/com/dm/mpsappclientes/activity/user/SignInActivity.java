/*
 * Runs the sign-in screen: it checks the typed user and password, posts them as JSON with the
 * password passed through Tools.md5, and on a success code copies the returned user into the
 * static CurrentUser holder, saves the credentials and server address to shared preferences and
 * opens the home screen. The sign-in button and the Done action on the password keyboard both lead
 * to attemptLogin. A progress dialog is shown before each request and closed through closeDialog
 * on both success and error. Buttons and links take the company colors, and the video link gets a
 * click listener only when the company has a video URL.
 */
package com.dm.mpsappclientes.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.AppActivity;
import com.dm.mpsappclientes.activity.HomeActivity;
import com.dm.mpsappclientes.misc.Constants;
import com.dm.mpsappclientes.misc.ProgressDialog;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.net.Api;
import com.dm.mpsappclientes.net.RetrofitInstance;
import com.dm.mpsappclientes.net.SafeCallback;
import com.dm.mpsappclientes.pojo.CurrentUser;
import com.dm.mpsappclientes.pojo.ShoppingCart;
import com.dm.mpsappclientes.pojo.User;
import com.dm.mpsappclientes.pojo.UserResponse;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A login screen that offers login via user/password.
 */
public class SignInActivity extends AppActivity {

    // UI references.
    private EditText mUserView;
    private EditText mPasswordView;
    TextView txtForgetPassword;
    Button btnSignIn;
    Button btnGoToSignUp;
    TextView txtVideoLink;
    /**
     * A new dialog is created for each login attempt, and closeDialog dismisses whichever one was
     * created last.
     */
    private ProgressDialog dialog;
    /**
     * Taken from CompanyModel.getCompany() in onCreate and read by savePreferences for the server
     * IP.
     */
    private CompanyModel companyModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        // Set up the loginForm.
        mUserView = findViewById(R.id.ed_user);
        mUserView.requestFocus();
        mPasswordView = findViewById(R.id.ed_password);
        txtForgetPassword = findViewById(R.id.txt_forget_password);
        btnSignIn = findViewById(R.id.btn_sign_In);
        btnGoToSignUp = findViewById(R.id.btn_go_to_sign_up);
        txtVideoLink = findViewById(R.id.txt_video_link);

        //Configuring color on elements
        setThemeColor();

        btnSignIn.setOnClickListener(view -> attemptLogin());

        btnGoToSignUp.setOnClickListener(view -> {
            Intent i = new Intent(getApplicationContext(), SignUpActivity.class);
            startActivity(i);
        });

        txtForgetPassword.setOnClickListener(view -> {
            Intent i = new Intent(getApplicationContext(), RecoverPasswordActivity.class);
            startActivity(i);
        });

        // Without a company or a video URL no listener is set, so tapping the link does nothing.
        if (CompanyModel.getCompany() != null && CompanyModel.getCompany().getVideo_url() != null) {
            txtVideoLink.setOnClickListener(view -> watchVideo(CompanyModel.getCompany().getVideo_url()));
        }

        companyModel = CompanyModel.getCompany();

        // On Done, the soft keyboard is hidden if some view has focus and the input service is
        // available, then the login runs as it does from the button; returning true marks the
        // action as consumed, and any other action returns false so the editor handles it
        // normally.
        mPasswordView.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                attemptLogin();
                handled = true;
            }
            return handled;
        });
    }

    // Applies the company theme colors
    private void setThemeColor(){
        // Both colors are read once and reused: buttons get the background color as fill and the
        // text color on top, while the two text links use the background color as their text
        // color.
        int backgroundColor = Tools.getCompanyBackgroundColor();
        int textColor = Tools.getCompanyTextColor();

        //setting to sign in button
        GradientDrawable colorDrawable  = (GradientDrawable) btnSignIn.getBackground();
        colorDrawable.setColor(backgroundColor);

        btnSignIn.setTextColor(textColor);

        //setting to go to sign up
        GradientDrawable colorDrawable2  = (GradientDrawable) btnGoToSignUp.getBackground();
        colorDrawable2.setColor(backgroundColor);

        btnGoToSignUp.setTextColor(textColor);

        //setting to text color
        txtForgetPassword.setTextColor(backgroundColor);

        txtVideoLink.setTextColor(backgroundColor);
    }

    /**
     * Attempts to sign in the account specified by the loginForm.
     * If there are loginForm errors (invalid password, missing user), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {

        // Reset errors.
        mUserView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mUserView.getText().toString().trim();
        String password = mPasswordView.getText().toString();

        // Both checks always run, so both fields can show errors at once; the user check comes
        // second, so it sets the focus last. For example, an empty user with password "ab" marks
        // both fields and focuses the user field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check that a user was entered.
        if (TextUtils.isEmpty(email)) {
            mUserView.setError(getString(R.string.error_field_required));
            focusView = mUserView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            dialog = new ProgressDialog(SignInActivity.this, getString(R.string.signIn_wait));
            dialog.show();

            Api api = RetrofitInstance.getInstance(this);

            Call<UserResponse> call = api.signIn(createJson(email, password));
            call.enqueue(new SafeCallback<UserResponse>(btnSignIn) {
                @Override
                public void onSuccess(Call<UserResponse> call, Response<UserResponse> response) {
                    closeDialog();

                    // A null body does nothing after the dialog closes, and a code other than the
                    // three listed falls through the switch with no message.
                    if (response.body() != null) {
                        switch (response.body().getCode()) {
                            case Constants.CODE_OK:
                                User user = response.body().getData();

                                // The cart is cleared before the new user's values are set, so
                                // items from an earlier session are not carried over.
                                ShoppingCart.clear();

                                //Setting the current user global values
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


                                // The values are read back from CurrentUser, so the stored
                                // password is the one the server returned, not the text typed into
                                // the field.
                                savePreferences(CurrentUser.getUsuario(), CurrentUser.getContrasena());

                                Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                                startActivity(i);
                                // Finishing here keeps the back key on the home screen from
                                // returning to sign-in.
                                finish();
                                break;
                            case Constants.CODE_ERROR:
                            case Constants.CODE_NO_DATA_FOUND:
                                Toast.makeText(SignInActivity.this, getString(R.string.error_invalid_user_password), Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                }

                @Override
                public void onError(Call<UserResponse> call, Throwable t) {
                    // The dialog is closed on failure too, and a generic sign-in error is shown
                    // rather than the invalid-credentials message.
                    closeDialog();
                    Toast.makeText(SignInActivity.this, getString(R.string.signIn_error), Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    private boolean isPasswordValid(String password) {
        // Needs more than 3 characters, so 4 is the shortest accepted length.
        return password.length() > 3;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * dismiss can throw IllegalArgumentException when the dialog's window is no longer attached,
     * as when a response arrives after the activity is gone; catching it keeps the callback from
     * crashing.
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

    public void savePreferences(String user, String pass) {
        // Writes the file "login_var" with keys user, pass and server_ip; apply commits in memory
        // at once and writes to disk in the background.
        SharedPreferences.Editor editor = getSharedPreferences("login_var", MODE_PRIVATE).edit();
        editor.putString("user", user);
        editor.putString("pass", pass);
        editor.putString("server_ip", companyModel.getIpserver());
        editor.apply();
    }

    /**
     * Builds {"usuario": user, "contrasena": md5 of pass} as a UTF-8 JSON body; if a put throws
     * JSONException the method returns null.
     */
    private RequestBody createJson(String user, String pass) {
        JSONObject jsonObject = new JSONObject();
        RequestBody body = null;
        try {
            jsonObject.put("usuario", user);
            jsonObject.put("contrasena", Tools.md5(pass));
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    public void watchVideo(String url) {
        // The URL is passed as is to whatever app handles ACTION_VIEW for it, usually a browser.
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(webIntent);
    }

}
