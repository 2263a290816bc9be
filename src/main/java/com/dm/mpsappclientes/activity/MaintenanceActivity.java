package com.dm.mpsappclientes.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.misc.Tools;

/**
 * Screen shown when the server cannot be reached or the device is offline. EXTRA_OFFLINE chooses
 * which text appears.
 */
public class MaintenanceActivity extends AppCompatActivity {
    public static final String EXTRA_OFFLINE = "extra_offline";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);

        // Without the extra, the server-maintenance text is shown.
        boolean isOffline = getIntent().getBooleanExtra(EXTRA_OFFLINE, false);
        
        // Cambiar texto según si es por caída del servidor o por falta de internet
        TextView tvTitle = findViewById(R.id.tv_maintenance_title);
        TextView tvMessage = findViewById(R.id.tv_maintenance_message);
        if (isOffline) {
            // Mostrar mensaje de falta de internet cuando no hay conexión
            tvTitle.setText(R.string.offline_title);
            tvMessage.setText(R.string.offline_message);
        } else {
            // Mostrar mensaje de caída del servidor
            tvTitle.setText(R.string.maintenance_title);
            tvMessage.setText(R.string.maintenance_message);
        }

        // Aplicar color de fondo de empresa al botón Reintentar
        Button btnRetry = findViewById(R.id.btn_retry);
        if (btnRetry.getBackground() instanceof GradientDrawable) {
            // mutate() gives this button its own drawable state, so the color change does not
            // reach other views sharing the same background resource.
            GradientDrawable bg = (GradientDrawable) btnRetry.getBackground().mutate();
            bg.setColor(Tools.getCompanyBackgroundColor());
            // Asegurar que el drawable se actualice
            btnRetry.setBackground(bg);
        }
        // Color de texto del botón
        btnRetry.setTextColor(Tools.getCompanyTextColor());

        btnRetry.setOnClickListener(v -> {
            // Reintentar el flujo desde Splash
            Intent i = new Intent(this, SplashActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the task, so the retried Splash flow
            // starts clean and back cannot return here.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        });
    }
}
