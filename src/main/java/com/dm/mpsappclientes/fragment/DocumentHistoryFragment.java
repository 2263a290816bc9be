/*
 * Shows the user's document history for one sales type and lets them open a document's detail or
 * its PDF. onViewCreated reads the "document_type" argument and calls getData. getData picks a
 * request by enrollment state, fills documentHistoryList and spinnerList from the response's ITEMS
 * and TOTALS, and hands the list to setRvDocuments. Choosing a client in the spinner filters
 * documentHistoryList into a new adapter. Tapping a row opens DocumentHistoryDetailActivity; the
 * PDF action calls loadIndividualPdf, which runs a timed fake progress bar alongside the download
 * request and opens the returned URL when the request ends.
 */
package com.dm.mpsappclientes.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.user.DocumentHistoryDetailActivity;
import com.dm.mpsappclientes.adapter.DocumentHistoryAdapter;
import com.dm.mpsappclientes.adapter.SpinnerClientAdapter;
import com.dm.mpsappclientes.misc.Constants;
import com.dm.mpsappclientes.misc.ProgressBarDialog;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.net.Api;
import com.dm.mpsappclientes.net.RetrofitInstance;
import com.dm.mpsappclientes.pojo.CurrentUser;
import com.dm.mpsappclientes.pojo.DocumentHistory;
import com.dm.mpsappclientes.pojo.ListDocumentHistory;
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

/**
 * Acts as both listeners of DocumentHistoryAdapter, so every adapter built in setRvDocuments
 * routes row taps and PDF taps back to this fragment.
 */
public class DocumentHistoryFragment extends Fragment implements
        DocumentHistoryAdapter.OnDocumentHistoryClickListener,
        DocumentHistoryAdapter.OnPdfClickListener {
    RecyclerView rvDocuments;
    DocumentHistoryAdapter documentHistoryAdapter;
    LinearLayout lnNotDataFound;
    /**
     * Holds all documents of the requested sales type from the last response and is the source the
     * spinner filter reads; getData replaces it at the start of each load.
     */
    List<DocumentHistory> documentHistoryList;
    private Spinner spClient;
    /**
     * Positions in this list match spinner positions because the same list is handed to
     * SpinnerClientAdapter, and onItemSelected indexes it by position.
     */
    private List<SpinnerClient> spinnerList;
    //Shimmering
    private ShimmerFrameLayout mShimmerViewContainer;
    private ProgressBarDialog dialog;
    /**
     * Created with the fragment, so it posts to the thread that built it; it drives both the fake
     * progress ticks and the 200 ms pause before the PDF dialog closes.
     */
    private Handler progressHandler = new Handler();
    /**
     * Kept in a field so the PDF callbacks can remove exactly the pending tick; each new PDF
     * request replaces it, along with the dialog field.
     */
    private Runnable progressRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_layout_document_history, container, false);
        rvDocuments = view.findViewById(R.id.rv_documents);
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        lnNotDataFound = view.findViewById(R.id.ln_not_data_found);
        spClient = view.findViewById(R.id.sp_client);
        LinearLayoutManager llm = new LinearLayoutManager(view.getContext());
        rvDocuments.setLayoutManager(llm);

        // Rebuilds the adapter from the full documentHistoryList on every selection, so choosing
        // another client never narrows an already filtered list.
        spClient.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With no clients, for example before data arrives or when no request could be
                // built, the list is cleared rather than left showing stale rows.
                if (spinnerList == null || spinnerList.isEmpty()) {
                    setRvDocuments(new ArrayList<>());
                    return;
                }

                // Ignores a position outside spinnerList instead of letting get throw.
                if (position < 0 || position >= spinnerList.size()) {
                    return;
                }

                SpinnerClient selectedClient = spinnerList.get(position);
                List<DocumentHistory> filteredData = new ArrayList<>();

                if (documentHistoryList != null) {
                    for (DocumentHistory documentHistory : documentHistoryList) {
                        // Matches on the client code: selecting an entry whose getCliente is "C1"
                        // keeps only documents whose getCliente is also "C1".
                        if (documentHistory.getCliente().equals(selectedClient.getCliente())) {
                            filteredData.add(documentHistory);
                        }
                    }
                }
                setRvDocuments(filteredData);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //N/D
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The screen needs its arguments: a missing bundle ends in an AssertionError, and
        // "document_type" decides which records getData keeps.
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            throw new AssertionError();
        }
        String type = bundle.getString("document_type");
        getData(type);
    }

    private void getData(String type) {

        // Resets to the loading state and starts from empty lists, so the callbacks append only
        // this request's records.
        mShimmerViewContainer.startShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        lnNotDataFound.setVisibility(View.GONE);
        rvDocuments.setVisibility(View.GONE);
        documentHistoryList = new ArrayList<>();
        spinnerList = new ArrayList<>();

        Api api = RetrofitInstance.getInstance(this.getContext());

        Call<ListDocumentHistory> call = null;

        // Enrolled users (flag "S") are queried by getRnc_cedula in the first parameter; everyone
        // else by the company document prefix joined to their numeric code in the second, e.g.
        // prefix "P" and code 42 give "P42".
        if (CurrentUser.getEnrolado() != null && CurrentUser.getEnrolado().equals("S")) {
            if (CurrentUser.getRnc_cedula() != null && !CurrentUser.getRnc_cedula().isEmpty())
                call = api.getDocumentHistory(
                        CurrentUser.getRnc_cedula(),
                        ""
                );
        } else {
            if (CompanyModel.getCompany() != null && CompanyModel.getCompany().getPrefijo_documento() != null && CurrentUser.getCodigo() > 0)
                call = api.getDocumentHistory(
                        "",
                        CompanyModel.getCompany().getPrefijo_documento() + CurrentUser.getCodigo()
                );
        }

        // No request could be built, because an identifier is missing or the code is not above
        // zero. The spinner and list get empty adapters and the not-found view shows, with no
        // network call.
        if (call == null) {
            mShimmerViewContainer.stopShimmerAnimation();
            mShimmerViewContainer.setVisibility(View.GONE);

            SpinnerClientAdapter spinnerAdapter = new SpinnerClientAdapter(this.getContext(), spinnerList);
            spClient.setAdapter(spinnerAdapter);

            setRvDocuments(documentHistoryList);
            lnNotDataFound.setVisibility(View.VISIBLE);
            return;
        }

        call.enqueue(new Callback<ListDocumentHistory>() {
            @Override
            public void onResponse(@NonNull Call<ListDocumentHistory> call, @NonNull Response<ListDocumentHistory> response) {
                // Drops the response once the fragment is detached, because getContext and the
                // views no longer belong to a live screen.
                if (!isAdded()) return;
                Set<String> clientes = new HashSet<>();

                if (response.body() != null) {

                    if (response.body().ITEMS != null && !response.body().ITEMS.isEmpty()) {
                        for (DocumentHistory item : response.body().ITEMS) {
                            // ITEMS and TOTALS may mix sales types; only entries whose
                            // getTipo_ventas equals the requested type are kept.
                            if (type.equals(item.getTipo_ventas())) {
                                documentHistoryList.add(item);
                                clientes.add(item.getNombre_cliente());
                            }
                        }
                    }


                    if (response.body().TOTALS != null && !response.body().TOTALS.isEmpty()) {

                        for (SpinnerClient item : response.body().TOTALS) {
                            if (type.equals(item.getTipo_ventas())) {
                                // Builds a fresh SpinnerClient from the matching total's company,
                                // client code, name and amount instead of reusing the response
                                // object.
                                SpinnerClient spinnerClient = new SpinnerClient(item.getCompania(), item.getCliente(), item.getNombre_cliente(), item.getMonto(), "HD");
                                spinnerList.add(spinnerClient);
                            }
                        }
                    }

                    SpinnerClientAdapter spinnerAdapter = new SpinnerClientAdapter(getContext(), spinnerList);
                    spClient.setAdapter(spinnerAdapter);
                    // Shows the full unfiltered list first; a spinner selection then replaces it
                    // with one client's documents.
                    setRvDocuments(documentHistoryList);
                } else {
                    // A null body is treated as no data: both adapters are built over the empty
                    // lists and the not-found view is shown below.
                    SpinnerClientAdapter spinnerAdapter = new SpinnerClientAdapter(getContext(), spinnerList);
                    spClient.setAdapter(spinnerAdapter);
                    setRvDocuments(documentHistoryList);
                }

                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);

                // Visibility is decided by the unfiltered list, so the not-found view appears only
                // when no document of this type came back.
                if (documentHistoryList.size() > 0) {
                    rvDocuments.setVisibility(View.VISIBLE);
                    lnNotDataFound.setVisibility(View.GONE);
                } else {
                    rvDocuments.setVisibility(View.GONE);
                    lnNotDataFound.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ListDocumentHistory> call, @NonNull Throwable t) {
                // On failure the list and the empty-state views both stay hidden; only the toast
                // appears. Once the user has left the screen nothing is shown.
                if (!isAdded()) return;
                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);
                Toast.makeText(getContext(), getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a new adapter on every call and registers this fragment for both row taps and PDF
     * taps.
     */
    public void setRvDocuments(List<DocumentHistory> list) {
        documentHistoryAdapter = new DocumentHistoryAdapter(list, this.getContext(), this);
        documentHistoryAdapter.setOnPdfClickListener(this);
        rvDocuments.setAdapter(documentHistoryAdapter);
    }

    @Override
    public void onDocumentHistoryClick(DocumentHistory documentHistory) {
        Intent i = new Intent(this.getContext(), DocumentHistoryDetailActivity.class);
        Bundle b = new Bundle();
        // The detail screen receives the whole record as a Serializable extra under the key
        // "history".
        b.putSerializable("history", documentHistory);
        i.putExtras(b);
        startActivity(i);
    }

    @Override
    public void onPdfClick(DocumentHistory documentHistory) {
        // Mostrar diálogo de carga
        loadIndividualPdf(documentHistory);
    }

    private void loadIndividualPdf(DocumentHistory documentHistory) {
        Api api = RetrofitInstance.getInstance(this.getContext());
        // Requests the PDF by the record's getDocumento and getNumero_documento values; the dialog
        // shown next stays up until one of the callbacks dismisses it.
        Call<PdfResponse> call = api.getDocumentIndividualPdf(
                documentHistory.getDocumento(),
                documentHistory.getNumero_documento()
        );

        // Mostrar diálogo de progreso
        dialog = new ProgressBarDialog(getContext(), getString(R.string.download_pdf_wait));
        dialog.show();

        // Simulación de progreso suave con Handler
        final int[] currentProgress = {0};
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Each 150 ms tick adds 3 below 30, 2 below 80 and then 1, capped at 99. That is
                // 10 ticks to reach 30, 25 more to reach 80 and 19 more to reach 99, about 8.1 s
                // in all. Ticking also stops once the dialog is no longer showing.
                if (currentProgress[0] < 99 && dialog.isShowing()) {
                    // Aumentar el progreso de manera suave
                    int increment;
                    if (currentProgress[0] < 30) {
                        increment = 3; // Incremento rápido al inicio
                    } else if (currentProgress[0] < 80) {
                        increment = 2; // Incremento normal a mitad del proceso
                    } else {
                        increment = 1; // Incremento lento al final para evitar sobrepasar el 99%
                    }

                    currentProgress[0] = Math.min(currentProgress[0] + increment, 99);
                    dialog.updateProgress(currentProgress[0]);

                    // Programar el siguiente incremento
                    progressHandler.postDelayed(this, 150);
                }
            }
        };

        // Iniciar la simulación de progreso
        progressHandler.postDelayed(progressRunnable, 150);

        call.enqueue(new Callback<PdfResponse>() {
            @Override
            public void onResponse(@NonNull Call<PdfResponse> call, @NonNull Response<PdfResponse> response) {
                // Detener la simulación de progreso
                progressHandler.removeCallbacks(progressRunnable);
                // The real result jumps the bar to 100 from wherever the simulation stood; the 200
                // ms delay below keeps 100 visible before the dialog closes.
                dialog.updateProgress(100);

                // Esperar un momento antes de cerrar el diálogo para que el usuario vea el 100%
                progressHandler.postDelayed(() -> {
                    if (!isAdded()) return;
                    dialog.dismiss();

                    // There are three error paths: an unsuccessful HTTP status or empty body; a
                    // code other than Constants.CODE_OK, which shows the server's message when
                    // present; and an OK code with no URL.
                    if (response.isSuccessful() && response.body() != null) {
                        PdfResponse pdfResponse = response.body();

                        if (pdfResponse.getCode().equals(Constants.CODE_OK)) {
                            String pdfUrl = pdfResponse.getPdf();
                            if (pdfUrl != null && !pdfUrl.isEmpty()) {
                                // Usar Tools para abrir el PDF
                                Tools.openPdf(getContext(), pdfUrl);
                            } else {
                                // Mostrar mensaje de error
                                Tools.showError(getContext(), "No se pudo generar el PDF.");
                            }
                        } else {
                            // Mostrar mensaje de error devuelto por el servidor
                            String errorMessage = pdfResponse.getMessage();
                            if (errorMessage != null && !errorMessage.isEmpty()) {
                                Tools.showError(getContext(), errorMessage);
                            } else {
                                Tools.showError(getContext(), "Error al generar el PDF.");
                            }
                        }
                    } else {
                        // Mostrar mensaje de error de respuesta
                        Tools.showError(getContext(), "Error en la respuesta del servidor.");
                    }
                }, 200);
            }

            @Override
            public void onFailure(@NonNull Call<PdfResponse> call, @NonNull Throwable t) {
                // Detener la simulación de progreso
                progressHandler.removeCallbacks(progressRunnable);
                // Removing the pending tick comes before the isAdded check, so the ticks stop even
                // when the screen is already gone.
                if (!isAdded()) return;
                dialog.dismiss();

                // Mostrar mensaje de error de conexión
                Tools.showError(getContext(), "Error en la conexión al servidor.");
            }
        });
    }
}
