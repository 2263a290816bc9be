/*
 * Shows the confirmation screen that follows a password recovery request and takes the user back
 * to the sign-in screen, from either its button or the back key, with the button tinted in the
 * company colors.
 */
package com.dm.mpsappclientes.activity.user;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.AppActivity;
import com.dm.mpsappclientes.misc.Tools;

public class RecoverPasswordSuccessActivity extends AppActivity {

    Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password_success);

        btnBack = findViewById(R.id.btn_back);

        setThemeColor();

        btnBack.setOnClickListener(view -> backToLogin());
    }

    @Override
    public void onBackPressed() {
        backToLogin();
        super.onBackPressed();
    }

    /**
     * Starts the sign-in screen and finishes this one, so this confirmation is not left on the
     * back stack under it.
     */
    private void backToLogin() {
        Intent intent = new Intent(this, SignInActivity.class);
        startActivity(intent);
        finish();
    }

    private void setThemeColor(){
        // The cast needs the button's layout background to be a GradientDrawable; any other
        // drawable type throws ClassCastException here.
        GradientDrawable colorDrawable = (GradientDrawable) btnBack.getBackground();
        colorDrawable.setColor(Tools.getCompanyBackgroundColor());
        btnBack.setTextColor(Tools.getCompanyTextColor());
    }
}
