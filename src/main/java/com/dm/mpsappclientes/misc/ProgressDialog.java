/*
 * Builds the dialog once in the constructor: a horizontal row holding a spinning indicator and the
 * message text, set on a non-cancelable AlertDialog. show, isShowing and dismiss all forward to
 * that one dialog, so the same instance can be shown and dismissed again without being rebuilt.
 */
package com.dm.mpsappclientes.misc;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Diálogo de espera con un indicador indeterminado y un mensaje, mientras corre una petición.
 * No se puede cancelar.
 */
public class ProgressDialog {

    /**
     * Created by the constructor and never replaced, so every call acts on the same window.
     */
    private final AlertDialog dialog;

    public ProgressDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Layout principal
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // setPadding takes raw pixels, not dp, so the 30 shrinks visually on denser screens; the
        // same holds for the text margin below.
        layout.setPadding(30, 30, 30, 30);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        // Indicador indeterminado con el color de fondo de la compañía
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // The company colour is read once, here, so an instance made before that colour changes
        // keeps the old tint.
        progressBar.setIndeterminateTintList(
            ColorStateList.valueOf(Tools.getCompanyBackgroundColor())
        );

        // Texto del mensaje
        TextView tvText = new TextView(context);
        tvText.setText(message);
        tvText.setTextColor(Color.parseColor("#000000"));
        // The one-argument setTextSize counts in sp, so this follows the user's font scale, unlike
        // the pixel paddings.
        tvText.setTextSize(14);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Only a left margin, which opens the gap between the indicator and the text in the
        // horizontal row.
        textParams.setMargins(30, 0, 0, 0);
        tvText.setLayoutParams(textParams);

        layout.addView(progressBar);
        layout.addView(tvText);

        // Configurar diálogo
        builder.setCancelable(false);
        builder.setView(layout);
        // create() builds the window without showing it; nothing appears until show() is called.
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        // Because the builder was made non-cancelable, back and outside taps do not close it, so
        // this call is the only way the dialog goes away.
        dialog.dismiss();
    }
}
