/*
 * Caches the four TextViews of one account statement row, looked up once by id in the constructor,
 * so a RecyclerView adapter can fill date, document number, total and balance on each bind without
 * searching the layout again.
 */
package com.dm.mpsappclientes.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;

public class AccountStatementViewHolder extends RecyclerView.ViewHolder{

    private final TextView txtDate;
    private final TextView txtNumDoc;
    private final TextView txtTotal;
    private final TextView txtBalance;

    /**
     * An id missing from the inflated layout makes findViewById return null, and the getter hands
     * that null on.
     */
    public AccountStatementViewHolder(@NonNull View itemView) {
        super(itemView);

        txtDate = itemView.findViewById(R.id.txt_date);
        txtNumDoc = itemView.findViewById(R.id.txt_num_doc);
        txtTotal = itemView.findViewById(R.id.txt_total);
        txtBalance = itemView.findViewById(R.id.txt_balance);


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

    public TextView getTxtBalance() {
        return txtBalance;
    }
}
