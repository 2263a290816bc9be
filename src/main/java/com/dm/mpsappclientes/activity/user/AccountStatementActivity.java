/*
 * Shows the signed-in customer's account statement: one request returns statement rows (ITEMS) and
 * per-client totals (TOTALS), the totals fill a client spinner and the rows fill a RecyclerView,
 * and picking a client filters the rows to that client. The customer key comes from CurrentUser:
 * when getEnrolado() is "S" the rnc_cedula is sent as the first argument, otherwise the company
 * document prefix joined with the user code is sent as the second. A shimmer placeholder runs from
 * the start of getData until the request ends. The PDF button sends the same key to a second
 * endpoint, shows a progress dialog whose progress is simulated on a Handler, and then opens the
 * returned URL or shows an error.
 */
package com.dm.mpsappclientes.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.AppActivity;
import com.dm.mpsappclientes.adapter.RvAccountStatementAdapter;
import com.dm.mpsappclientes.adapter.SpinnerClientAdapter;
import com.dm.mpsappclientes.misc.Constants;
import com.dm.mpsappclientes.misc.ProgressBarDialog;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.net.Api;
import com.dm.mpsappclientes.net.RetrofitInstance;
import com.dm.mpsappclientes.pojo.AccountStatement;
import com.dm.mpsappclientes.pojo.CurrentUser;
import com.dm.mpsappclientes.pojo.ListAccountStatement;
import com.dm.mpsappclientes.pojo.PdfResponse;
import com.dm.mpsappclientes.pojo.SpinnerClient;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountStatementActivity extends AppActivity {

    RecyclerView rvDocuments;

    /**
     * All rows from the last getData; the spinner listener always filters this list and never asks
     * the server again.
     */
    List<AccountStatement> accountStatementList;
    /**
     * One entry per TOTALS item in server order, so spinner position i is spinnerList.get(i),
     * which the listener relies on.
     */
    private List<SpinnerClient> spinnerList;
    private ShimmerFrameLayout mShimmerViewContainer;

    private Spinner spClient;

    RvAccountStatementAdapter rvAccountStatementAdapter;

    ImageButton btnPDF;
    ProgressBarDialog dialog;

    /**
     * Created on the main thread, so the progress ticks and the delayed result step below run on
     * the UI thread.
     */
    Handler progressHandler = new Handler();
    Runnable progressRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_statement);

        Toolbar actionBar = findViewById(R.id.actionbar);
        setSupportActionBar(actionBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView toolbarTitle = actionBar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(getString(R.string.statement_of_accounts_title));
            actionBar.setBackgroundColor(Tools.getCompanyBackgroundColor());
            toolbarTitle.setTextColor(Tools.getCompanyTextColor());
        }

        rvDocuments = findViewById(R.id.rv_documents);
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);

        spClient = findViewById(R.id.sp_client);
        btnPDF = findViewById(R.id.btn_pdf);

        rvDocuments.setLayoutManager(new LinearLayoutManager(this));

        // Filters the loaded rows down to those whose cliente matches the selected spinner entry
        // and shows only those.
        spClient.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // No clients loaded means nothing to filter by, so the list is cleared.
                if (spinnerList == null || spinnerList.isEmpty()) {
                    setRvDocuments(new ArrayList<>());
                    return;
                }

                // A position outside spinnerList is ignored and the list shown stays as it was.
                if (position < 0 || position >= spinnerList.size()) {
                    return;
                }

                SpinnerClient selectedClient = spinnerList.get(position);

                List<AccountStatement> filteredData = new ArrayList<>();
                if (accountStatementList != null) {
                    for (AccountStatement accountStatement : accountStatementList) {
                        // Exact String equality on cliente: with rows for clients "A", "A", "B"
                        // and "A" selected, two rows are shown.
                        if (accountStatement.getCliente().equals(selectedClient.getCliente())) {
                            filteredData.add(accountStatement);
                        }
                    }
                }
                setRvDocuments(filteredData);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Loads rows and totals; the PDF button does not wait for this load and builds its own
        // key.
        getData();

        btnPDF.setOnClickListener(view -> {
            loadPdfFromServer();
        });
    }

    private void getData() {
        mShimmerViewContainer.startShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.VISIBLE);

        // New lists on each call, so calling getData again does not append to the rows of the
        // previous load.
        accountStatementList = new ArrayList<>();
        spinnerList = new ArrayList<>();

        Api api = RetrofitInstance.getInstance(this);
        Call<ListAccountStatement> call = null;

        // Only the exact value "S" selects the rnc_cedula key; null or any other value falls
        // through to the prefix-and-code key.
        if (CurrentUser.getEnrolado() != null && CurrentUser.getEnrolado().equals("S")) {
            if (CurrentUser.getRnc_cedula() != null && !CurrentUser.getRnc_cedula().isEmpty()) {
                call = api.getStatement(CurrentUser.getRnc_cedula(), "");
            }
        } else {
            if (CompanyModel.getCompany() != null && CompanyModel.getCompany().getPrefijo_documento() != null && CurrentUser.getCodigo() > 0) {
                // The prefix and the int code are joined as text, so prefix "X" with code 12 sends
                // "X12"; a code of zero or less gives no request.
                call = api.getStatement("", CompanyModel.getCompany().getPrefijo_documento() + CurrentUser.getCodigo());
            }
        }

        // With no usable key no request is made: the shimmer stops and the spinner and list are
        // set up empty.
        if (call == null) {
            mShimmerViewContainer.stopShimmerAnimation();
            mShimmerViewContainer.setVisibility(View.GONE);

            SpinnerClientAdapter spinnerAdapter = new SpinnerClientAdapter(this, spinnerList);
            spClient.setAdapter(spinnerAdapter);
            setRvDocuments(accountStatementList);

            return;
        }

        call.enqueue(new Callback<ListAccountStatement>() {
            @Override
            public void onResponse(Call<ListAccountStatement> call, Response<ListAccountStatement> response) {
                Set<String> clientes = new HashSet<>();

                if (response.body() != null) {

                    if (response.body().ITEMS != null && !response.body().ITEMS.isEmpty()) {
                        // Every row is kept unfiltered; filtering happens only in the spinner
                        // listener.
                        accountStatementList.addAll(response.body().ITEMS);
                        for (AccountStatement item : response.body().ITEMS) {
                            clientes.add(item.getCliente());
                        }
                    }

                    if (response.body().TOTALS != null && !response.body().TOTALS.isEmpty()) {
                        for (SpinnerClient item : response.body().TOTALS) {
                            // Each total is copied into a new SpinnerClient with the fixed last
                            // argument "EC" before it goes into the spinner.
                            SpinnerClient spinnerClient = new SpinnerClient(item.getCompania(), item.getCliente(), item.getNombre_cliente(), item.getBalance(),"EC");
                            spinnerList.add(spinnerClient);
                        }
                    }

                    // The spinner adapter is set before the list, so when the spinner reports its
                    // first selection the listener can replace the full list with that client's
                    // rows.
                    SpinnerClientAdapter spinnerAdapter = new SpinnerClientAdapter(AccountStatementActivity.this, spinnerList);
                    spClient.setAdapter(spinnerAdapter);
                    setRvDocuments(accountStatementList);
                } else {
                    // A null body, which Retrofit gives for a non-2xx status, still sets up an
                    // empty spinner and list so the screen leaves its loading state.
                    SpinnerClientAdapter spinnerAdapter = new SpinnerClientAdapter(AccountStatementActivity.this, spinnerList);
                    spClient.setAdapter(spinnerAdapter);
                    setRvDocuments(accountStatementList);
                }

                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);

                // The list is only made visible here when there are rows; with none, its
                // visibility is left as the layout has it.
                if (accountStatementList.size() > 0) {
                    rvDocuments.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ListAccountStatement> call, Throwable t) {
                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);

                // On a network failure no adapters are set, so the spinner stays empty and only
                // the toast is shown.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A new adapter is built for every list, replacing the old one instead of updating it.
     */
    public void setRvDocuments(List<AccountStatement> list) {
        rvAccountStatementAdapter = new RvAccountStatementAdapter(list, this);
        rvDocuments.setAdapter(rvAccountStatementAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen; the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the same key rules as getData; the dialog and ticks start only once a call exists.
     */
    private void loadPdfFromServer() {
        Api api = RetrofitInstance.getInstance(this);
        Call<PdfResponse> call = null;

        if (CurrentUser.getEnrolado() != null && CurrentUser.getEnrolado().equals("S")) {
            if (CurrentUser.getRnc_cedula() != null && !CurrentUser.getRnc_cedula().isEmpty()) {
                call = api.getStatementPdf(CurrentUser.getRnc_cedula(), "");
            }
        } else {
            if (CompanyModel.getCompany() != null && CompanyModel.getCompany().getPrefijo_documento() != null && CurrentUser.getCodigo() > 0) {
                call = api.getStatementPdf("", CompanyModel.getCompany().getPrefijo_documento() + CurrentUser.getCodigo());
            }
        }

        // No key: only a toast is shown and neither the dialog nor the ticks are started.
        if (call == null) {
            Toast.makeText(this, getResources().getString(R.string.no_data_statement_pdf), Toast.LENGTH_LONG).show();
            return;
        }

        dialog = new ProgressBarDialog(this, getString(R.string.download_pdf_wait));
        dialog.show();

        // A one-element array, so the anonymous Runnable can change the counter it captures.
        final int[] currentProgress = {0};
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Every 150 ms the bar moves 3 points below 30, 2 below 80, then 1, stopping at
                // 99: 10 + 25 + 19 = 54 ticks, about 8.1 s; it also stops once the dialog is gone.
                if (currentProgress[0] < 99 && dialog.isShowing()) {
                    int increment;
                    if (currentProgress[0] < 30) {
                        increment = 3;
                    } else if (currentProgress[0] < 80) {
                        increment = 2;
                    } else {
                        increment = 1;
                    }
                    // Math.min keeps the bar at 99 or below, leaving 100 for the real response.
                    currentProgress[0] = Math.min(currentProgress[0] + increment, 99);
                    dialog.updateProgress(currentProgress[0]);
                    progressHandler.postDelayed(this, 150);
                }
            }
        };
        progressHandler.postDelayed(progressRunnable, 150);

        call.enqueue(new Callback<PdfResponse>() {
            @Override
            public void onResponse(Call<PdfResponse> call, Response<PdfResponse> response) {
                // The ticks stop and the bar jumps to 100 as soon as any response arrives,
                // whatever its status.
                progressHandler.removeCallbacks(progressRunnable);
                dialog.updateProgress(100);
                // A 200 ms pause lets the full bar be seen before the dialog closes and the result
                // is handled.
                progressHandler.postDelayed(() -> {
                    dialog.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        PdfResponse pdfResponse = response.body();
                        // Only a code equal to Constants.CODE_OK leads to opening the PDF; any
                        // other code shows the server's message, or fixed text when that message
                        // is empty.
                        if (pdfResponse.getCode().equals(Constants.CODE_OK)) {
                            String pdfUrl = pdfResponse.getPdf();
                            if (pdfUrl != null && !pdfUrl.isEmpty()) {
                                Tools.openPdf(AccountStatementActivity.this, pdfUrl);
                            } else {
                                Tools.showError(AccountStatementActivity.this, "No se pudo generar el PDF.");
                            }
                        } else {
                            String errorMessage = pdfResponse.getMessage();
                            if (errorMessage != null && !errorMessage.isEmpty()) {
                                Tools.showError(AccountStatementActivity.this, errorMessage);
                            } else {
                                Tools.showError(AccountStatementActivity.this, "Error al generar el PDF.");
                            }
                        }
                    } else {
                        // Reached for a non-2xx status or an empty body; the dialog is already
                        // closed by this point.
                        Tools.showError(AccountStatementActivity.this, "Error en la respuesta del servidor.");
                    }
                }, 200);
            }

            @Override
            public void onFailure(Call<PdfResponse> call, Throwable t) {
                // On failure the bar never reaches 100: the ticks stop and the dialog closes at
                // once.
                progressHandler.removeCallbacks(progressRunnable);
                dialog.dismiss();
                Tools.showError(AccountStatementActivity.this, "Error en la conexión al servidor.");
            }
        });
    }

}
