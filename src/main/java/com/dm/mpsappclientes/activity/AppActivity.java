package com.dm.mpsappclientes.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.pojo.ShoppingCart;

/**
 * Actividad base para todas las actividades de la app
 * Actualiza el color de la barra de estado según el color de fondo del tema
 */
public class AppActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any subclass's own onCreate code, so subclasses can use ShoppingCart from
        // their first line.
        ShoppingCart.initialize(this);

        // Limpiar la transparencia y establecer el color de la barra de estado
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The status bar color is applied only when the translucent flag is cleared and the
        // system-bar-background flag is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        
        // Aplicar el color de fondo como color de la barra de estado
        getWindow().setStatusBarColor(Tools.getCompanyBackgroundColor());
    }
}
