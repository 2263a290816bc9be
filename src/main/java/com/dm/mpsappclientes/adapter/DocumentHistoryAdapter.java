/*
 * Binds document-history records to RecyclerView rows, filling in the date, document number, state
 * and a formatted amount, and forwards taps to listeners. The row listener comes from the
 * constructor and is called without a null check, so it must be non-null. The PDF listener is
 * optional and is attached only to rows bound after setOnPdfClickListener has been called.
 */
package com.dm.mpsappclientes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.pojo.DocumentHistory;
import com.dm.mpsappclientes.viewholder.DocumentHistoryViewHolder;

import java.util.List;

public class DocumentHistoryAdapter extends RecyclerView.Adapter<DocumentHistoryViewHolder> {

    /**
     * Held by reference, so the caller's later changes appear once the adapter is notified.
     */
    private final List<DocumentHistory> data;
    OnDocumentHistoryClickListener onDocumentHistoryClickListener;
    Context context;
    OnPdfClickListener onPdfClickListener;

    public DocumentHistoryAdapter(List<DocumentHistory> data, Context mContext,
                                  OnDocumentHistoryClickListener onDocumentHistoryClickListener) {
        this.data = data;
        this.onDocumentHistoryClickListener = onDocumentHistoryClickListener;
        this.context = mContext;
    }

    /**
     * Sets the listener for PDF button click events.
     */
    public void setOnPdfClickListener(OnPdfClickListener onPdfClickListener) {
        // Rows that are already bound keep their earlier PDF button state until they are bound
        // again.
        this.onPdfClickListener = onPdfClickListener;
    }


    @Override
    public DocumentHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //Elementos a inflar
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_document_history, viewGroup, false);
        return new DocumentHistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DocumentHistoryViewHolder documentHistoryViewHolder, int i) {
        DocumentHistory documentHistory = data.get(i);
        documentHistoryViewHolder.getTxtDate().setText(documentHistory.getFecha_documento());
        // Joins the document type and number with a dash; for example, "F" and 105 give "F-105".
        documentHistoryViewHolder.getTxtNumDoc().setText(String.format("%s-%s", documentHistory.getDocumento(), documentHistory.getNumero_documento()));
        documentHistoryViewHolder.getTxtState().setText(documentHistory.getEstado());
        String moneda = CompanyModel.getCompany().getMoneda_venta_cliente();
        // The amount uses two decimals and the customer sales currency of the current company.
        documentHistoryViewHolder.getTxtTotal().setText(Tools.formatMoney(documentHistory.getMonto(), 2, moneda));
        int background = Tools.getCompanyBackgroundColor();
        int textColor = Tools.getCompanyTextColor();
        
        // Apply company colors to price and state
        documentHistoryViewHolder.getTxtTotal().setTextColor(background);
        // The company background color goes to the amount and the company text color to the state.
        documentHistoryViewHolder.getTxtState().setTextColor(textColor);
        
        // Set click listener for the entire item
        documentHistoryViewHolder.itemView.setOnClickListener(v -> 
            onDocumentHistoryClickListener.onDocumentHistoryClick(documentHistory));
        
        // Set click listener for PDF button
        if (onPdfClickListener != null) {
            documentHistoryViewHolder.getBtnPdfDocument().setOnClickListener(v -> 
                onPdfClickListener.onPdfClick(documentHistory));
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnDocumentHistoryClickListener {
        void onDocumentHistoryClick(DocumentHistory documentHistory);
    }
    
    public interface OnPdfClickListener {
        void onPdfClick(DocumentHistory documentHistory);
    }
}
