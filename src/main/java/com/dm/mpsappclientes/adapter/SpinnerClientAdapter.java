package com.dm.mpsappclientes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.pojo.SpinnerClient;

import java.util.List;

/**
 * Client selector of the statement and the document history. Position i is list.get(i), with no
 * header row. Each row shows the client name and its amount in the company's customer sales
 * currency: the balance for "EC" (statement) rows, the document total for "HD" (history) rows.
 */
public class SpinnerClientAdapter extends ArrayAdapter<SpinnerClient> {

    public SpinnerClientAdapter(Context context, List<SpinnerClient> spinnerList) {
        super(context, R.layout.custom_spinner_client_item, spinnerList);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    private View createItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_spinner_client_item, parent, false);
        }
        TextView txtClient = convertView.findViewById(R.id.txt_client);
        TextView txtTitleTotal = convertView.findViewById(R.id.txt_title_total);
        TextView txtTotal = convertView.findViewById(R.id.txt_total);

        SpinnerClient item = getItem(position);
        boolean statement = "EC".equals(item.getOrigen());
        double amount = statement ? item.getBalance() : item.getMonto();

        txtClient.setText(item.getNombre_cliente());
        txtTitleTotal.setText(statement ? R.string.balance : R.string.total_amount_doc);
        txtTotal.setText(Tools.formatMoney(amount, 2, CompanyModel.getCompany().getMoneda_venta_cliente()));
        txtTotal.setTextColor(Tools.getCompanyBackgroundColor());
        return convertView;
    }
}
