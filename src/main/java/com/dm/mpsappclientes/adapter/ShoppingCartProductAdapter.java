/*
 * Shows the shopping cart items in a RecyclerView and lets the user change each item's quantity,
 * note and presence in the cart. Each edit writes straight to the CartItem object or calls
 * ShoppingCart, then reports through OnShoppingCartItemsChange so the host can recompute totals or
 * reload the list. Quantity edits come from the text field, the minus and plus buttons and the
 * keyboard Done action. Because rows are recycled, each bind swaps out the quantity TextWatcher
 * before setting the field's text.
 */
package com.dm.mpsappclientes.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.misc.Constants;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.pojo.CartItem;
import com.dm.mpsappclientes.pojo.ShoppingCart;
import com.dm.mpsappclientes.viewholder.ShoppingCartViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartProductAdapter extends RecyclerView.Adapter<ShoppingCartViewHolder> {

    private final List<CartItem> data;
    Context context;


    /**
     * Host callbacks: onItemRemove after the remove button, onItemUpdate after button or Done
     * edits, and onQuantityChanged whenever the quantity text changes.
     */
    public interface OnShoppingCartItemsChange {
        void onItemRemove();
        void onItemUpdate();
        void onQuantityChanged();
    }

    OnShoppingCartItemsChange onShoppingCartItemsChange;

    public ShoppingCartProductAdapter(ArrayList<CartItem> data, Context context, OnShoppingCartItemsChange onShoppingCartItemsChange) {
        this.data = data;
        this.context = context;
        this.onShoppingCartItemsChange = onShoppingCartItemsChange;
    }

    @Override
    public ShoppingCartViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_shopping_cart_product, viewGroup, false);
        return new ShoppingCartViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ShoppingCartViewHolder holder, int position) {
        final CartItem product = data.get(position);

        // A null element binds nothing, so the recycled row keeps the contents of whatever it
        // showed before.
        if (product != null) {
            if (holder.getTvProductName() != null) {
                holder.getTvProductName().setText(product.getNombre());
            }

            if (holder.getTvPrice() != null) {
                String strCotizacion = context.getString(R.string.price_quotation);
                holder.getTvPrice().setText(Tools.formatPriceOrQuotation(product.getPrecio(), 2,
                        CompanyModel.getCompany().getMoneda_venta_cliente(), strCotizacion));
            }

            if (holder.getTvProductNote() != null) {
                String nota = product.getDetalle_articulo();
                // A note of only whitespace counts as empty: the label then shows no text in dark
                // gray, and a real note shows in black.
                boolean hasNota = nota != null && !nota.trim().isEmpty();
                String labelText = hasNota ? nota : "";
                holder.getTvProductNote().setText(labelText);
                holder.getTvProductNote().setTextColor(ContextCompat.getColor(context, hasNota ? android.R.color.black : R.color.darkGray));
                holder.getTvProductNote().setOnClickListener(v -> {

                    // The dialog's field starts with the current note; the padding and minimum
                    // height are raw pixels, not dp.
                    final EditText input = new EditText(context);
                    input.setHint(context.getString(R.string.adicional_note_hint));
                    input.setPadding(50, 40, 50, 40);
                    input.setText(product.getDetalle_articulo());
                    input.setMinHeight(120);

                    new AlertDialog.Builder(context)
                            .setTitle(R.string.adicional_note)
                            .setView(input)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                // Only OK saves: it writes the note to the item, refreshes the
                                // label with the same empty-note rule as above, and persists the
                                // cart. Cancel changes nothing.
                                product.setDetalle_articulo(input.getText() != null ? input.getText().toString() : "");
                                String notaActualizada = product.getDetalle_articulo();
                                boolean hasNotaActualizada = notaActualizada != null && !notaActualizada.trim().isEmpty();
                                String labelActualizado = hasNotaActualizada ? notaActualizada : "";
                                holder.getTvProductNote().setText(labelActualizado);
                                holder.getTvProductNote().setTextColor(ContextCompat.getColor(context, hasNotaActualizada ? android.R.color.black : R.color.darkGray));
                                ShoppingCart.persistCart();
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();

                });
            }

            String imageUrl = product.getImagen();
            if (imageUrl != null && !imageUrl.trim().isEmpty()) {
                // 300 dp becomes, e.g., 900 px at a density of 3.0, capped at
                // Constants.MAX_IMAGE_LOAD_DIMENSION_PX.
                int imageSize = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        300,
                        context.getResources().getDisplayMetrics()
                );
                int maxSize = Math.min(imageSize, Constants.MAX_IMAGE_LOAD_DIMENSION_PX);
                
                Picasso.get()
                        .load(imageUrl)
                        .resize(maxSize, maxSize)
                        .centerCrop()
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .into(holder.getIvIcon());
            } else {
                // Cancelling the pending load stops a recycled view from later showing another
                // item's image.
                Picasso.get().cancelRequest(holder.getIvIcon());
                holder.getIvIcon().setImageResource(R.drawable.no_image);
            }

            // The old watcher belongs to the product this holder showed before; it must be removed
            // before setText, or setting this row's quantity would change that other product.
            if (holder.getQuantityWatcher() != null) {
                holder.getEdQuantity().removeTextChangedListener(holder.getQuantityWatcher());
            }

            // The text is set before the new watcher is attached, so binding does not itself fire
            // onQuantityChanged.
            holder.getEdQuantity().setText(String.valueOf(product.getCantidad()));

            TextWatcher quantityWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Quantities below 1 are stored as 1 without rewriting the field, so typing
                    // "0" can leave "0" on screen while the item holds 1.
                    int quantity = Tools.cleanNumberInt(holder.getEdQuantity().getText().toString());
                    if (quantity < 1) {
                        quantity = 1;
                    }
                    product.setCantidad(quantity);
                    onShoppingCartItemsChange.onQuantityChanged();
                }
            };
            holder.setQuantityWatcher(quantityWatcher);
            holder.getEdQuantity().addTextChangedListener(quantityWatcher);

            holder.getBtnMinus().setOnClickListener(v -> {
                int quantity = Tools.cleanNumberInt(holder.getEdQuantity().getText().toString());
                // From 3 this goes to 2. At 1 or less the item is removed from the cart and the
                // quantity left as it was. The setText below also fires the watcher, so
                // onQuantityChanged runs before onItemUpdate.
                if (quantity>1){
                    quantity -= 1;
                }else {
                    ShoppingCart.removeItem(product);
                }

                holder.getEdQuantity().setText(String.valueOf(quantity));

                product.setCantidad(quantity);
                onShoppingCartItemsChange.onItemUpdate();

                // Uses the holder's current position rather than the captured one; NO_POSITION
                // means the row is no longer in the adapter, so no refresh is sent.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    notifyItemChanged(adapterPosition);
                }
            });

            holder.getBtnPlus().setOnClickListener(v -> {

                int quantity = Tools.cleanNumberInt(holder.getEdQuantity().getText().toString());
                // No upper limit is applied; the watcher fires on setText as with the minus
                // button.
                quantity ++;

                holder.getEdQuantity().setText(String.valueOf(quantity));

                product.setCantidad(quantity);
                onShoppingCartItemsChange.onItemUpdate();

                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    notifyItemChanged(adapterPosition);
                }
            });

            holder.getBtnRemove().setOnClickListener(v -> {
                // The adapter sends no notify call here, so refreshing the list is left to the
                // onItemRemove handler.
                ShoppingCart.removeItem(product);
                onShoppingCartItemsChange.onItemRemove();
            });

            if (holder.getBtnRemove().getBackground() instanceof GradientDrawable) {
                // mutate() gives this button its own copy of the drawable state, so setting the
                // company color doesn't recolor other views built from the same background
                // resource.
                GradientDrawable squareDrawable = (GradientDrawable) holder.getBtnRemove().getBackground().mutate();
                squareDrawable.setColor(Tools.getCompanyBackgroundColor());
                holder.getBtnRemove().setBackground(squareDrawable);
            }
            holder.getBtnRemove().setColorFilter(Tools.getCompanyTextColor());

            // On Done, a typed 0 removes the item; any other value was already stored by the
            // watcher. Returning false lets the keyboard's default Done handling still run.
            holder.getEdQuantity().setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    int quantity = Tools.cleanNumberInt(holder.getEdQuantity().getText().toString());
                    if (quantity == 0) {
                        ShoppingCart.removeItem(product);
                    }
                    onShoppingCartItemsChange.onItemUpdate();

                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        notifyItemChanged(adapterPosition);
                    }

                    return false;
                }
                return false;
            });

        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
