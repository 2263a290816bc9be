/*
 * Binds a list of account statement entries to RecyclerView rows inflated from
 * row_account_statement, one row per list element. Each row shows the document date, the document
 * type and number joined by a hyphen, and the amount and balance as money with two decimals in the
 * company's customer sales currency.
 */
package com.dm.mpsappclientes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.pojo.AccountStatement;
import com.dm.mpsappclientes.viewholder.AccountStatementViewHolder;

import java.util.List;

public class RvAccountStatementAdapter extends RecyclerView.Adapter<AccountStatementViewHolder> {
    private List<AccountStatement> data;
    Context context;

    public RvAccountStatementAdapter(List<AccountStatement> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public AccountStatementViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_account_statement, viewGroup, false);
        return new AccountStatementViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AccountStatementViewHolder holder, int position) {
        holder.getTxtDate().setText(data.get(position).getFecha_documento());
        // Joins the two fields with a hyphen, so a documento of "FAC" and a numero_documento of
        // 123 show as "FAC-123".
        holder.getTxtNumDoc().setText(String.format("%s-%s",
                data.get(position).getDocumento(),
                data.get(position).getNumero_documento()
        ));
        // The currency is read from CompanyModel.getCompany() on every bind rather than stored, so
        // rows bound later pick up the current company's currency.
        holder.getTxtTotal().setText(Tools.formatMoney(data.get(position).getMonto(),2, CompanyModel.getCompany().getMoneda_venta_cliente()));
        holder.getTxtBalance().setText(Tools.formatMoney(data.get(position).getBalance(),2, CompanyModel.getCompany().getMoneda_venta_cliente()));
        // Only the amount is tinted with the company color; the balance keeps the layout's text
        // color.
        holder.getTxtTotal().setTextColor(Tools.getCompanyBackgroundColor());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
