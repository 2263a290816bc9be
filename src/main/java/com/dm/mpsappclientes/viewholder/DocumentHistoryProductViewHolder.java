/*
 * Holds one row of a document's line list in a RecyclerView. The constructor looks up the product
 * name, price and quantity views once, so binding a row needs no further lookups.
 */
package com.dm.mpsappclientes.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;

/**
 * Caches the three text views of a document line once per holder.
 */
public class DocumentHistoryProductViewHolder extends RecyclerView.ViewHolder{

    private final TextView tvProductName;
    private final TextView tvPrice;
    private final TextView tvQuantity;

    public DocumentHistoryProductViewHolder(@NonNull View itemView) {
        super(itemView);

        // These lookups only find views whose ids exist in the inflated row layout; for any other
        // layout the fields and their getters would be null.
        tvProductName = itemView.findViewById(R.id.tv_product_name);
        tvPrice = itemView.findViewById(R.id.tv_price);
        tvQuantity = itemView.findViewById(R.id.tv_quantity);
    }

    public TextView getTvProductName() {
        return tvProductName;
    }

    public TextView getTvPrice() {
        return tvPrice;
    }

    public TextView getTvQuantity() {
        return tvQuantity;
    }
}
