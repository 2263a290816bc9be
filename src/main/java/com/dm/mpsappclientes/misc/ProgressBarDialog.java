/*
 * Builds a non-cancelable AlertDialog that shows a message, a determinate horizontal progress bar
 * tinted with the company background color, and a percentage label. The constructor creates every
 * view up front; show() displays the dialog and then sets its window width. Callers then drive it
 * through updateProgress and updateMessage and must close it with dismiss(). Because these methods
 * touch views directly, they belong on the UI thread.
 */
package com.dm.mpsappclientes.misc;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Diálogo personalizado con barra de progreso.
 */
public class ProgressBarDialog {
    
    /**
     * All four are created once in the constructor and updated in place afterwards, so later calls
     * only change text and progress and never rebuild the layout.
     */
    private final AlertDialog dialog;
    private final ProgressBar progressBar;
    private final TextView tvText;
    private final TextView tvPercentage;
    
    /**
     * Nothing appears until show() is called, and the Builder takes its theme from this context.
     */
    public ProgressBarDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        // Layout principal
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding, the bar height below and the window width in show() are raw pixels, not dp, so
        // their apparent size changes with screen density.
        layout.setPadding(30, 30, 30, 30);
        layout.setGravity(Gravity.CENTER);
        
        // Texto del mensaje
        tvText = new TextView(context);
        tvText.setText(message);
        tvText.setTextColor(Color.parseColor("#000000"));
        tvText.setTextSize(14);
        tvText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textParams.setMargins(0, 0, 0, 20);
        tvText.setLayoutParams(textParams);
        
        // Barra de progreso
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 matches the clamp in updateProgress, so the bar's value and the
        // percentage label always agree.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            40
        );
        progressParams.setMargins(0, 0, 0, 10);
        progressBar.setLayoutParams(progressParams);
        
        // Color de fondo de la compañía
        int companyColor = Tools.getCompanyBackgroundColor();
        progressBar.setProgressTintList(
            ColorStateList.valueOf(companyColor)
        );
        
        // Texto porcentaje
        tvPercentage = new TextView(context);
        tvPercentage.setText("0%");
        tvPercentage.setTextColor(Color.parseColor("#666666"));
        tvPercentage.setTextSize(12);
        tvPercentage.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams percentParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        tvPercentage.setLayoutParams(percentParams);
        
        // Agregar vistas al layout
        layout.addView(tvText);
        layout.addView(progressBar);
        layout.addView(tvPercentage);
        
        // Configurar diálogo
        builder.setCancelable(false);
        builder.setView(layout);
        dialog = builder.create();
    }
    
    public void show() {
        // The size is applied after show() so that the dialog's own layout pass at show time does
        // not replace the 600-pixel width.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            // Copying the current attributes first means only width and height change and the
            // other window settings stay the same.
            wmlp.copyFrom(dialog.getWindow().getAttributes());
            wmlp.width = 600;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(wmlp);
        }
    }
    
    /**
     * Actualizar progreso (0-100)
     */
    public void updateProgress(int progress) {
        // Out-of-range values are clamped, so 150 shows a full bar with "100%" and -5 shows an
        // empty bar with "0%".
        if (progress < 0) progress = 0;
        if (progress > 100) progress = 100;
        progressBar.setProgress(progress);
        tvPercentage.setText(progress + "%");
    }
    
    /**
     * Cambiar el mensaje mostrado
     */
    public void updateMessage(String message) {
        tvText.setText(message);
    }
    
    /**
     * Verificar si el diálogo está visible
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
    
    /**
     * Cerrar el diálogo
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
