/*
 * Shows the product lines of one past document. onCreate sets up a toolbar in the company colours
 * and a vertical list, then reads the DocumentHistory passed under the "history" extra and hands
 * it to getData. getData shows a shimmer placeholder and asks the Api for the detail by document
 * type and number. On a reply it fills documentHistoryProductList, sets the total and document
 * labels, and attaches a fresh adapter through setRvProducts. The shimmer is hidden on both reply
 * and failure, and the list is made visible only when at least one product arrived.
 */
package com.dm.mpsappclientes.activity.user;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.AppActivity;
import com.dm.mpsappclientes.adapter.DocumentHistoryProductAdapter;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.net.Api;
import com.dm.mpsappclientes.net.RetrofitInstance;
import com.dm.mpsappclientes.pojo.DocumentHistory;
import com.dm.mpsappclientes.pojo.DocumentHistoryDetailProduct;
import com.dm.mpsappclientes.pojo.ListDocumentHistoryDetailProduct;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocumentHistoryDetailActivity extends AppActivity {
    /**
     * Replaced by a new empty list on each getData call; the adapter built in setRvProducts
     * receives this same list.
     */
    List<DocumentHistoryDetailProduct> documentHistoryProductList;
    RecyclerView rvProducts;
    DocumentHistoryProductAdapter documentHistoryProductAdapter;
    private ShimmerFrameLayout mShimmerViewContainer;
    TextView txtDocumento, txtTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_layout_document_history_detail);

        Toolbar actionBar = findViewById(R.id.actionbar);
        setSupportActionBar(actionBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView toolbarTitle = actionBar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(getString(R.string.document_history_detail));
            actionBar.setBackgroundColor(Tools.getCompanyBackgroundColor());
            toolbarTitle.setTextColor(Tools.getCompanyTextColor());
        }

        rvProducts = findViewById(R.id.rv_products);
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        txtDocumento = findViewById(R.id.txt_documento);
        txtTotal = findViewById(R.id.txt_total);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvProducts.setLayoutManager(mLayoutManager);

        // getData runs only when the activity was started with extras, and the cast expects the
        // "history" entry to be a DocumentHistory.
        if (getIntent().getExtras() != null) {
            DocumentHistory history = (DocumentHistory) getIntent().getExtras().get("history");
            getData(history);
        }
    }

    private void getData(final DocumentHistory documentHistory) {
        mShimmerViewContainer.startShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.VISIBLE);

        documentHistoryProductList = new ArrayList<>();

        final Api api = RetrofitInstance.getInstance(this);
        Call<ListDocumentHistoryDetailProduct> call = api.getDocumentHistoryDetail(documentHistory.getDocumento(), documentHistory.getNumero_documento());

        call.enqueue(new Callback<ListDocumentHistoryDetailProduct>() {
            @Override
            public void onResponse(Call<ListDocumentHistoryDetailProduct> call, Response<ListDocumentHistoryDetailProduct> response) {
                // A reply with no body or no ITEMS skips the list, labels and adapter; the shimmer
                // is still stopped below, and the list stays hidden because it is empty.
                if (response.body() != null && response.body().ITEMS != null) {

                    documentHistoryProductList.addAll(response.body().ITEMS);

                    if (documentHistoryProductList.size() > 0) {
                        double total;

                        // The shown total prefers the amount with ITBI. With monto_itbi 118.0 and
                        // monto 100.0, 118.0 goes to formatMoney with two decimals; with
                        // monto_itbi 0, 100.0 is used.
                        if (documentHistory.getMonto_itbi() > 0) {
                            total = documentHistory.getMonto_itbi();
                        } else {
                            total = documentHistory.getMonto();
                        }

                        txtTotal.setText(Tools.formatMoney(total, 2, CompanyModel.getCompany().getMoneda_venta_cliente()));

                        // Joins document type and number with a dash, so documento "FAC" and
                        // numero "25" give "FAC-25".
                        txtDocumento.setText(String.format("%s-%s", documentHistory.getDocumento(), documentHistory.getNumero_documento()));
                    }

                    // The adapter is attached even when ITEMS was empty, which gives an empty
                    // list.
                    setRvProducts();
                }
                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);

                // Visibility depends only on whether products arrived, so an empty reply leaves
                // the list hidden.
                if (documentHistoryProductList.size() > 0) {
                    rvProducts.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ListDocumentHistoryDetailProduct> call, Throwable t) {
                // A failed call leaves the list hidden and empty and only shows the server error
                // toast.
                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Builds a new adapter over the current list on each call rather than notifying an existing
     * one.
     */
    public void setRvProducts() {
        documentHistoryProductAdapter = new DocumentHistoryProductAdapter(documentHistoryProductList, this);
        rvProducts.setAdapter(documentHistoryProductAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen and returns to the screen that started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
