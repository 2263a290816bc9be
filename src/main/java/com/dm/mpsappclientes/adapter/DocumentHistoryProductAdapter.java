/*
 * Shows the product lines of one past document, each with its description, a price and the
 * quantity, with price and quantity colored in the company background color.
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
import com.dm.mpsappclientes.pojo.DocumentHistoryDetailProduct;
import com.dm.mpsappclientes.viewholder.DocumentHistoryProductViewHolder;

import java.util.List;

public class DocumentHistoryProductAdapter extends RecyclerView.Adapter<DocumentHistoryProductViewHolder> {

    /**
     * Line items held by reference; the row count follows the list's size.
     */
    private final List<DocumentHistoryDetailProduct> data;
    Context context;

    public DocumentHistoryProductAdapter(List<DocumentHistoryDetailProduct> data, Context mContext) {
        this.data = data;
        this.context = mContext;

    }


    @Override
    public DocumentHistoryProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //Elementos a inflar
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_view_item_detail_history, viewGroup, false);
        return new DocumentHistoryProductViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DocumentHistoryProductViewHolder documentHistoryProductViewHolder, int i) {
        DocumentHistoryDetailProduct documentHistoryDetailProduct = data.get(i);
        documentHistoryProductViewHolder.getTvProductName().setText(documentHistoryDetailProduct.getDescripcion_articulo());
        
        // A positive line total is preferred, and zero or a negative value falls back to valor.
        // For example, total 0 with valor 12.5 shows 12.5, and total 30 shows 30.
        double precio = documentHistoryDetailProduct.getTotal_linea() > 0 
                        ? documentHistoryDetailProduct.getTotal_linea() 
                        : documentHistoryDetailProduct.getValor();
        
        String moneda = CompanyModel.getCompany().getMoneda_venta_cliente();
        // A localized quotation label is passed to Tools.formatPriceOrQuotation together with the
        // price, two decimals and the company currency.
        String priceOrQuotation = context.getString(R.string.price_quotation);
        documentHistoryProductViewHolder.getTvPrice().setText(
                Tools.formatPriceOrQuotation(precio, 2, moneda, priceOrQuotation));
        // Quantity is rendered with String.valueOf, so no locale formatting is applied.
        documentHistoryProductViewHolder.getTvQuantity().setText(String.valueOf(documentHistoryDetailProduct.getCantidad()));
        int background = Tools.getCompanyBackgroundColor();
        documentHistoryProductViewHolder.getTvQuantity().setTextColor(background);
        documentHistoryProductViewHolder.getTvPrice().setTextColor(background);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

}
