/*
 * Shows the customer's document history in two tabs, invoices first and orders second, with a
 * ViewPager2 showing the matching page. The PDF button maps the current tab to a document type and
 * requests a PDF of that history, sending the same customer key as the statement screen, either
 * rnc_cedula or company prefix plus user code. While the request runs, a progress dialog advances
 * on a Handler, and the response then opens the PDF URL or shows an error. The request, handler
 * and dialog are kept in fields so onDestroy can cancel and dismiss whatever is still pending.
 */
package com.dm.mpsappclientes.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.AppActivity;
import com.dm.mpsappclientes.adapter.ViewPagerAdapter;
import com.dm.mpsappclientes.misc.Constants;
import com.dm.mpsappclientes.misc.ProgressBarDialog;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.net.Api;
import com.dm.mpsappclientes.net.RetrofitInstance;
import com.dm.mpsappclientes.pojo.CurrentUser;
import com.dm.mpsappclientes.pojo.PdfResponse;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocumentHistoryActivity extends AppActivity {

    /**
     * Tab titles by position: position 0 is "Facturas" and position 1 is "Pedidos".
     */
    List<String> labels = new ArrayList<>();
    TabLayout tabs;
    ViewPager2 viewPager;

    ViewPagerAdapter viewPagerAdapter;

    ImageButton btnPDF;
    ProgressBarDialog dialog;
    /**
     * The most recent PDF request, kept so onDestroy can cancel it.
     */
    Call<PdfResponse> pdfCall;

    Handler progressHandler = new Handler();
    Runnable progressRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_history);

        Toolbar actionBar = findViewById(R.id.actionbar);
        setSupportActionBar(actionBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView toolbarTitle = actionBar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(getString(R.string.document_history));
            actionBar.setBackgroundColor(Tools.getCompanyBackgroundColor());
            toolbarTitle.setTextColor(Tools.getCompanyTextColor());
        }

        tabs = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.view_pager);
        btnPDF = findViewById(R.id.btn_pdf);

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getLifecycle());
        viewPager.setAdapter(viewPagerAdapter);

        labels.add("Facturas");
        labels.add("Pedidos");

        // The mediator asks for each tab's title as it attaches, so labels must be filled before
        // this line or labels.get would fail.
        new TabLayoutMediator(tabs, viewPager, ((tab, position) -> tab.setText(labels.get(position)))).attach();
        setThemeColor();

        btnPDF.setOnClickListener(view -> {
            // Tab 0 sends type "F"; any other tab sends "P".
            int currentTab = viewPager.getCurrentItem();
            String tipoDocumento;

            if (currentTab == 0) {
                tipoDocumento = "F";
            } else {
                tipoDocumento = "P";
            }

            loadPdfFromServer(tipoDocumento);
        });
    }

    @Override
    protected void onDestroy() {
        // A download still running goes with the screen: its request, ticks and dialog.
        if (pdfCall != null)
            pdfCall.cancel();
        // Passing null removes every pending post, including the 200 ms result step, so no PDF or
        // error opens after the screen is gone.
        progressHandler.removeCallbacksAndMessages(null);
        if (dialog != null)
            dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unselected and selected tabs get the same text colour; only the indicator marks the selected
     * tab.
     */
    private void setThemeColor() {
        int backgroundColor = Tools.getCompanyBackgroundColor();
        int textColor = Tools.getCompanyTextColor();

        tabs.setBackgroundColor(backgroundColor);
        tabs.setTabTextColors(textColor, textColor);
        tabs.setSelectedTabIndicatorColor(textColor);
    }

    /**
     * The document type is passed as the third argument, next to the customer key.
     */
    private void loadPdfFromServer(String tipoDocumento) {
        Api api = RetrofitInstance.getInstance(this);
        Call<PdfResponse> call = null;

        if (CurrentUser.getEnrolado() != null && CurrentUser.getEnrolado().equals("S")) {
            if (CurrentUser.getRnc_cedula() != null && !CurrentUser.getRnc_cedula().isEmpty()) {
                call = api.getDocumentHistoryPdf(CurrentUser.getRnc_cedula(), "", tipoDocumento);
            }
        } else {
            if (CompanyModel.getCompany() != null && CompanyModel.getCompany().getPrefijo_documento() != null && CurrentUser.getCodigo() > 0) {
                call = api.getDocumentHistoryPdf("", CompanyModel.getCompany().getPrefijo_documento() + CurrentUser.getCodigo(), tipoDocumento);
            }
        }

        // Without a usable key, an error is shown through Tools.showError and no dialog is
        // started.
        if (call == null) {
            Tools.showError(this, getResources().getString(R.string.no_data_history_pdf));
            return;
        }

        dialog = new ProgressBarDialog(this, getString(R.string.download_pdf_wait));
        dialog.show();

        final int[] currentProgress = {0};
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Same curve as the statement screen: +3 below 30, +2 below 80, then +1, every 150
                // ms, up to 99 in 54 ticks, about 8.1 s.
                if (currentProgress[0] < 99 && dialog.isShowing()) {
                    int increment;
                    if (currentProgress[0] < 30) {
                        increment = 3;
                    } else if (currentProgress[0] < 80) {
                        increment = 2;
                    } else {
                        increment = 1;
                    }
                    currentProgress[0] = Math.min(currentProgress[0] + increment, 99);
                    dialog.updateProgress(currentProgress[0]);
                    progressHandler.postDelayed(this, 150);
                }
            }
        };
        progressHandler.postDelayed(progressRunnable, 150);

        // Stored before enqueue, so onDestroy can cancel the request even before it returns.
        pdfCall = call;
        call.enqueue(new Callback<PdfResponse>() {
            @Override
            public void onResponse(Call<PdfResponse> call, Response<PdfResponse> response) {
                // The ticks stop and the bar is set to 100 for any response, successful or not.
                progressHandler.removeCallbacks(progressRunnable);
                dialog.updateProgress(100);
                // After 200 ms the dialog closes; a CODE_OK response opens the PDF URL, and other
                // cases show the server message or fixed error text.
                progressHandler.postDelayed(() -> {
                    dialog.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        PdfResponse pdfResponse = response.body();
                        if (pdfResponse.getCode().equals(Constants.CODE_OK)) {
                            String pdfUrl = pdfResponse.getPdf();
                            if (pdfUrl != null && !pdfUrl.isEmpty()) {
                                Tools.openPdf(DocumentHistoryActivity.this, pdfUrl);
                            } else {
                                Tools.showError(DocumentHistoryActivity.this, "No se pudo generar el PDF.");
                            }
                        } else {
                            String errorMessage = pdfResponse.getMessage();
                            if (errorMessage != null && !errorMessage.isEmpty()) {
                                Tools.showError(DocumentHistoryActivity.this, errorMessage);
                            } else {
                                Tools.showError(DocumentHistoryActivity.this, "Error al generar el PDF.");
                            }
                        }
                    } else {
                        Tools.showError(DocumentHistoryActivity.this, "Error en la respuesta del servidor.");
                    }
                }, 200);
            }

            @Override
            public void onFailure(Call<PdfResponse> call, Throwable t) {
                // Cancelled with the screen, in onDestroy.
                if (call.isCanceled())
                    return;
                // A real connection failure stops the ticks, closes the dialog at once and shows a
                // fixed error.
                progressHandler.removeCallbacks(progressRunnable);
                dialog.dismiss();
                Tools.showError(DocumentHistoryActivity.this, "Error en la conexión al servidor.");
            }
        });
    }

}
