/*
 * Caches the views of one cart row, found once by id in the constructor, plus a TextWatcher slot
 * that starts null. The buttons and the quantity field have getters only, while name, price and
 * image can also be replaced through setters, which swap the cached reference without touching the
 * layout.
 */
package com.dm.mpsappclientes.viewholder;

import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;

public class ShoppingCartViewHolder extends RecyclerView.ViewHolder {

    TextView tvProductName;
    TextView tvPrice;
    ImageView ivIcon;
    Button btnPlus;
    Button btnMinus;
    ImageButton btnRemove;
    EditText edQuantity;
    /**
     * Only stored here; this class never adds it to or removes it from edQuantity, so attaching
     * and detaching it on the EditText is left to the caller, and getQuantityWatcher returns null
     * until setQuantityWatcher runs.
     */
    TextWatcher quantityWatcher;
    TextView tvProductNote;

    public ShoppingCartViewHolder(View itemView) {
        super(itemView);

        tvProductName = itemView.findViewById(R.id.tv_product_name);
        tvPrice = itemView.findViewById(R.id.tv_price);
        ivIcon = itemView.findViewById(R.id.iv_icon);
        btnPlus = itemView.findViewById(R.id.btn_plus);
        btnMinus = itemView.findViewById(R.id.btn_minus);
        btnRemove = itemView.findViewById(R.id.btn_remove);
        edQuantity = itemView.findViewById(R.id.ed_quantity);
        tvProductNote = itemView.findViewById(R.id.tv_product_note);
    }

    public TextView getTvProductName() {
        return tvProductName;
    }

    public void setTvProductName(TextView tvProductName) {
        this.tvProductName = tvProductName;
    }

    public TextView getTvPrice() {
        return tvPrice;
    }

    public void setTvPrice(TextView tvPrice) {
        this.tvPrice = tvPrice;
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    public void setIvIcon(ImageView ivIcon) {
        this.ivIcon = ivIcon;
    }

    public Button getBtnPlus() {
        return btnPlus;
    }

    public Button getBtnMinus() {
        return btnMinus;
    }

    public ImageButton getBtnRemove() {
        return btnRemove;
    }

    public EditText getEdQuantity() {
        return edQuantity;
    }

    public TextWatcher getQuantityWatcher() {
        return quantityWatcher;
    }

    public void setQuantityWatcher(TextWatcher quantityWatcher) {
        this.quantityWatcher = quantityWatcher;
    }

    public TextView getTvProductNote() { return tvProductNote; }
}
