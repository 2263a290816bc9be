package com.dm.mpsappclientes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.pojo.BankAccount;
import com.dm.mpsappclientes.pojo.NcfClientType;
import com.dm.mpsappclientes.pojo.PaymentMethod;
import com.dm.mpsappclientes.pojo.ShippingMethod;

import java.util.List;

/**
 * Spinner adapter for the order and client type lists. Positions map 1:1 to the list. The label
 * is built here: getDescripcion() for shipping methods, payment methods and bank accounts,
 * getNombre() for client types. The row layout must hold a TextView with id title.
 */
public class GenericSpinnerAdapter<T> extends ArrayAdapter<T> {

    private final int mResource;

    public GenericSpinnerAdapter(Context context, int resource, List<T> list) {
        super(context, resource, list);
        this.mResource = resource;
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
            convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        }
        TextView title = convertView.findViewById(R.id.title);
        title.setText(getLabel(getItem(position)));
        return convertView;
    }

    private String getLabel(T item) {
        if (item instanceof ShippingMethod) {
            return ((ShippingMethod) item).getDescripcion();
        }
        if (item instanceof PaymentMethod) {
            return ((PaymentMethod) item).getDescripcion();
        }
        if (item instanceof BankAccount) {
            return ((BankAccount) item).getDescripcion();
        }
        if (item instanceof NcfClientType) {
            return ((NcfClientType) item).getNombre();
        }
        return String.valueOf(item);
    }
}
