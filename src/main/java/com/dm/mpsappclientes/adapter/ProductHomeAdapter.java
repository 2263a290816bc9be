/*
 * Binds products to compact home cards, sized as fixed-width cells for a horizontal list or as
 * flexible grid cells. The grid choice is read in onCreateViewHolder, so setGridLayout must be
 * called before the RecyclerView creates its holders; holders already created keep their width.
 * Binding follows the same offer rules as ProductAdapter: the price pair picks the shown price and
 * the struck-through original, and the aplica_para_ofertas flag controls the badge and the card
 * tint. The nested ViewHolder caches the child views and treats the item root as a CardView.
 */
package com.dm.mpsappclientes.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.misc.Constants;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.pojo.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador para productos en RecyclerView (Home/Inicio)
 * Usa layout horizontal por defecto o grid si se indica con setGridLayout
 */
public class ProductHomeAdapter extends RecyclerView.Adapter<ProductHomeAdapter.ViewHolder> {
    
    private final List<Product> data;
    private Context context;
    private OnClickProductAdapter onClickProductAdapter;
    
    // Flag para saber si debe usar layout grid o horizontal
    private boolean isGridLayout = false;
    
    public ProductHomeAdapter(ArrayList<Product> data, Context context, OnClickProductAdapter onClickProductAdapter) {
        this.data = data;
        this.context = context;
        this.onClickProductAdapter = onClickProductAdapter;
    }
    
    /**
     * Método para cambiar el tipo de layout
     */
    public void setGridLayout(boolean isGridLayout) {
        // Only affects holders created after the call; it neither rebinds nor resizes existing
        // views.
        this.isGridLayout = isGridLayout;
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflar el layout
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_home, parent, false);
        
        // Configurar tamaño según el tipo de layout
        if (!isGridLayout) {
            // Layout horizontal - usar ancho fijo
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Converts 140dp to pixels, giving for example 280 at density 2.0. The layout params
            // exist here because the view was inflated against parent without being attached to
            // it.
            layoutParams.width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 140, parent.getContext().getResources().getDisplayMetrics());
            view.setLayoutParams(layoutParams);
        }
        // Si es grid, dejar que ocupe el espacio disponible (no forzar ancho)
        
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Unlike getItemCount, this assumes data is non-null.
        Product product = data.get(position);
        
        if (product != null) {
            // Set product name
            if (holder.tvProductName != null) {
                holder.tvProductName.setText(product.getNombre());
            }
            
            // Check if product has offer price
            boolean isOffer = product.getPrecio_oferta() > 0 && 
                             product.getPrecio_oferta() < product.getPrecio() &&
                             product.getPrecio_oferta() != product.getPrecio();
            
            // Determine which price to display
            double displayPrice = isOffer ? product.getPrecio_oferta() : product.getPrecio();
            
            // Set price text
            String priceOrQuotation = context.getString(R.string.price_quotation);
            // The offer price is shown only when it is positive and below the list price. For
            // example, list 50 with offer 40 shows 40, while offer 0 or offer 60 shows 50.
            if (holder.tvPrice != null) {
                holder.tvPrice.setText(
                        Tools.formatPriceOrQuotation(displayPrice, 2,
                                CompanyModel.getCompany().getMoneda_venta_cliente(), priceOrQuotation));
                holder.tvPrice.setTextColor(Tools.getCompanyBackgroundColor());
            }
            
            // Set original price with strikethrough if it's an offer
            if (holder.tvOriginalPrice != null) {
                // The struck-through original appears only for a real offer whose shown price
                // Tools.isZeroPrice does not report as zero. The flag is only ever added, and
                // hiding the view covers the non-offer case.
                if (isOffer && !Tools.isZeroPrice(displayPrice)) {
                    holder.tvOriginalPrice.setText(
                            Tools.formatMoney(product.getPrecio(), 2,
                                    CompanyModel.getCompany().getMoneda_venta_cliente()));
                    holder.tvOriginalPrice.setPaintFlags(
                            holder.tvOriginalPrice.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.tvOriginalPrice.setVisibility(View.VISIBLE);
                } else {
                    holder.tvOriginalPrice.setVisibility(View.GONE);
                }
            }
            
            // Load image
            String imageUrl = product.getImagen();
            // A blank or whitespace-only URL takes the placeholder branch. Otherwise the decode
            // size is 400dp in pixels capped by Constants.MAX_IMAGE_LOAD_DIMENSION_PX, and the
            // same drawable serves as both placeholder and error image.
            if (imageUrl != null && !imageUrl.trim().isEmpty()) {
                // Resize image for memory efficiency
                int imageSize = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 400, context.getResources().getDisplayMetrics());
                // Limit maximum size to 1024px to prevent memory issues
                imageSize = Math.min(imageSize, Constants.MAX_IMAGE_LOAD_DIMENSION_PX);
                
                com.squareup.picasso.Picasso.get()
                        .load(imageUrl)
                        .resize(imageSize, imageSize)
                        .centerCrop()
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .into(holder.ivIcon);
            } else {
                // Cancels any load still pending for this recycled ImageView so it cannot replace
                // the placeholder later.
                com.squareup.picasso.Picasso.get().cancelRequest(holder.ivIcon);
                holder.ivIcon.setImageResource(R.drawable.no_image);
            }
            
            // Show/hide offer badge based on aplica_para_ofertas field ("S" or "N")
            boolean aplicaParaOfertas = product.getAplica_para_ofertas() != null && 
                                       product.getAplica_para_ofertas().equals("S");
            
            // Only the exact string "S" turns on the badge and the tint; null and any other value
            // reset the card to its default look.
            if (aplicaParaOfertas) {
                if (holder.tvOfferBadge != null) {
                    holder.tvOfferBadge.setVisibility(View.VISIBLE);
                }
                // Add visual effect to product card for offers
                if (holder.cardView != null) {
                    float offerElevation = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
                    holder.cardView.setCardElevation(offerElevation);
                    holder.cardView.setCardBackgroundColor(
                            android.graphics.Color.parseColor("#FFF5F5"));
                }
            } else {
                if (holder.tvOfferBadge != null) {
                    holder.tvOfferBadge.setVisibility(View.GONE);
                }
                // Reset to default styling
                if (holder.cardView != null) {
                    float defaultElevation = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
                    // The default 2dp elevation and white background undo any earlier offer
                    // styling on a recycled card.
                    holder.cardView.setCardElevation(defaultElevation);
                    holder.cardView.setCardBackgroundColor(
                            android.graphics.Color.parseColor("#FFFFFF"));
                }
            }
            
            // Set click listener
            holder.itemView.setOnClickListener(v -> 
                onClickProductAdapter.onClickItem(product));
        }
    }
    
    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return data != null ? data.size() : 0;
    }
    
    public interface OnClickProductAdapter {
        void onClickItem(Product product);
    }
    
    /**
     * Looks up the child views once per holder; an id missing from the layout leaves its field
     * null, and binding checks every field except ivIcon.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvProductName;
        TextView tvPrice;
        TextView tvOriginalPrice;
        TextView tvOfferBadge;
        androidx.cardview.widget.CardView cardView;
        
        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvProductName = itemView.findViewById(R.id.tv_product_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvOriginalPrice = itemView.findViewById(R.id.tv_original_price);
            tvOfferBadge = itemView.findViewById(R.id.tv_offer_badge);
            // The root of item_product_home must be a CardView, or this cast throws
            // ClassCastException.
            cardView = (androidx.cardview.widget.CardView) itemView;
        }
    }
}
