/*
 * Caches the views of one document history row, looked up once by id in the constructor, and hands
 * them out through getters. This class sets no text and attaches no click listener; the date,
 * number, total, state and PDF button are all filled or wired by the code that binds the row.
 */
package com.dm.mpsappclientes.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;

public class DocumentHistoryViewHolder extends RecyclerView.ViewHolder{

    private final TextView txtDate;
    private final TextView txtNumDoc;
    private final TextView txtTotal;
    private final TextView txtState;
    /**
     * An ImageButton rather than a TextView, so it can take its own click listener separate from
     * the row's.
     */
    private final ImageButton btnPdfDocument;

    public DocumentHistoryViewHolder(@NonNull View itemView) {
        super(itemView);

        txtDate = itemView.findViewById(R.id.txt_date);
        txtNumDoc = itemView.findViewById(R.id.txt_num_doc);
        txtTotal = itemView.findViewById(R.id.txt_total);
        txtState = itemView.findViewById(R.id.txt_state);
        btnPdfDocument = itemView.findViewById(R.id.btn_pdf_document);
    }

    public TextView getTxtDate() {
        return txtDate;
    }

    public TextView getTxtNumDoc() {
        return txtNumDoc;
    }

    public TextView getTxtTotal() {
        return txtTotal;
    }

    public TextView getTxtState() {
        return txtState;
    }

    public ImageButton getBtnPdfDocument() {
        return btnPdfDocument;
    }
}
