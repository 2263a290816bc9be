package com.dm.mpsappclientes.activity.sale;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.Button;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.AppActivity;
import com.dm.mpsappclientes.activity.HomeActivity;
import com.dm.mpsappclientes.misc.Tools;

/**
 * Pantalla que se muestra cuando la orden ha sido realizada exitosamente.
 * En ella el usuario podra ver un mensaje de exito y un boton para regresar a la pagina
 * principal de la aplicacion.
 */
public class OrderPlacedSuccessfullyActivity extends AppActivity {
    Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_placed_successfully);
        btnBack = findViewById(R.id.btn_back);
        // Must come after findViewById, because the theme is applied to btnBack's background.
        setThemeColor();
        btnBack.setOnClickListener(v -> backToMain());
    }

    @Override
    public void onBackPressed() {
        // Back always leads to HomeActivity, never to the screen shown before this one.
        backToMain();
        super.onBackPressed();
    }

    /**
     * Finishing here keeps the success screen off the back stack once home is shown.
     */
    private void backToMain(){
        Intent intent = new Intent(OrderPlacedSuccessfullyActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void setThemeColor(){
        // Any other background type keeps the layout's own colours, including the text colour.
        if (btnBack.getBackground() instanceof GradientDrawable) {
            GradientDrawable colorDrawable = (GradientDrawable) btnBack.getBackground();
            int backgroundColor = Tools.getCompanyBackgroundColor();
            colorDrawable.setColor(backgroundColor);
            btnBack.setTextColor(Tools.getCompanyTextColor());
        }
    }
}
