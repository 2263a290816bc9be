/*
 * Binds product cards in a RecyclerView: the name, category, current price, a struck-through
 * original price when an offer applies, a Picasso-loaded image, and an offer badge with a card
 * tint. Two separate inputs drive offers. The price pair decides which price is shown and whether
 * the old price appears, while the aplica_para_ofertas flag alone controls the badge, the
 * elevation and the background. Each of these visual states is set on both branches, so recycled
 * holders do not keep an earlier product's look. Taps go to the listener given to the constructor.
 */
package com.dm.mpsappclientes.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.misc.Constants;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.pojo.Product;
import com.dm.mpsappclientes.viewholder.ProductViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {
    /**
     * Kept as the caller's list; getItemCount reads its size directly, so it must not be null.
     */
    private final List<Product> data;
    Context context;
    OnClickProductAdapter onClickProductAdapter;

    public ProductAdapter(ArrayList<Product> data, Context mContext, OnClickProductAdapter onClickProductAdapter) {
        this.data = data;
        this.context = mContext;
        this.onClickProductAdapter = onClickProductAdapter;
    }


    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_product, viewGroup, false);
        return new ProductViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder productViewHolder, int i) {
        Product product = data.get(i);
        if (product != null) {
            // Set product name - with null check
            if (productViewHolder.getTvProductName() != null) {
                productViewHolder.getTvProductName().setText(product.getNombre());
            }
            
            // Check if product has offer price
            boolean isOffer = product.getPrecio_oferta() > 0 && 
                             product.getPrecio_oferta() < product.getPrecio() &&
                             product.getPrecio_oferta() != product.getPrecio();
            
            // Determine which price to display
            double displayPrice = isOffer ? product.getPrecio_oferta() : product.getPrecio();
            
            // Set price text (or quotation label)
            String priceOrQuotation = context.getString(R.string.price_quotation);
            // The offer price is shown only when it is positive and below the list price. For
            // example, list 100 with offer 80 shows 80, while offer 0 or offer 120 shows 100.
            if (productViewHolder.getTvPrice() != null) {
                productViewHolder.getTvPrice().setText(
                        Tools.formatPriceOrQuotation(displayPrice, 2,
                                CompanyModel.getCompany().getMoneda_venta_cliente(), priceOrQuotation));
                
                // Apply company's background color to price text
                productViewHolder.getTvPrice().setTextColor(Tools.getCompanyBackgroundColor());
            }
            
            // Set original price with strikethrough if it's an offer
            if (productViewHolder.getTvOriginalPrice() != null) {
                // The old price appears only for a real offer whose shown price Tools.isZeroPrice
                // does not treat as zero. The strike-through flag is ORed in and never cleared;
                // the else branch only hides the view, and the view is shown only after the flag
                // has been set.
                if (isOffer && !Tools.isZeroPrice(displayPrice)) {
                    productViewHolder.getTvOriginalPrice().setText(
                            Tools.formatMoney(product.getPrecio(), 2,
                                    CompanyModel.getCompany().getMoneda_venta_cliente()));
                    productViewHolder.getTvOriginalPrice().setPaintFlags(
                            productViewHolder.getTvOriginalPrice().getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
                    productViewHolder.getTvOriginalPrice().setVisibility(View.VISIBLE);
                } else {
                    productViewHolder.getTvOriginalPrice().setVisibility(View.GONE);
                }
            }
            
            // Set product category
            if (productViewHolder.getTvCategory() != null) {
                // Shows the first classification's description as the category line.
                productViewHolder.getTvCategory().setText(product.getDescripcion_clasificacion1());
            }
            
            // Load image - handle null/empty image URLs
            String imageUrl = product.getImagen();
            // Load image if URL is not null and not empty
            if (imageUrl != null && !imageUrl.trim().isEmpty()) {
                // Resize image for memory efficiency
                int imageSize = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 400, context.getResources().getDisplayMetrics());
                // Limit maximum size to 1024px to prevent memory issues
                imageSize = Math.min(imageSize, Constants.MAX_IMAGE_LOAD_DIMENSION_PX);
                
                // Load with error handling - if image fails, use placeholder
                com.squareup.picasso.Picasso.get()
                        .load(imageUrl)
                        .resize(imageSize, imageSize)
                        .centerCrop()
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .into(productViewHolder.getIvIcon());
            } else {
                // Set no_image if URL is null or empty
                com.squareup.picasso.Picasso.get().cancelRequest(productViewHolder.getIvIcon());
                // Requests above are decoded at 400dp in pixels, capped by
                // Constants.MAX_IMAGE_LOAD_DIMENSION_PX (for example 1200 at density 3.0 before
                // the cap), and are center-cropped to a square. With no usable URL, the pending
                // load for this recycled view is cancelled first, so it cannot later overwrite the
                // placeholder.
                productViewHolder.getIvIcon().setImageResource(R.drawable.no_image);
            }
            
            // Show/hide offer badge based on aplica_para_ofertas field ("S" or "N")
            boolean aplicaParaOfertas = product.getAplica_para_ofertas() != null && 
                                       product.getAplica_para_ofertas().equals("S");
            
            // Badge and card styling depend only on the flag being exactly "S"; null or any other
            // value, including lowercase, takes the default branch.
            if (aplicaParaOfertas) {
                if (productViewHolder.getTvOfferBadge() != null) {
                    productViewHolder.getTvOfferBadge().setVisibility(View.VISIBLE);
                }
                // Add visual effect to product card for offers
                if (productViewHolder.getCardView() != null) {
                    // Slightly increase elevation for offer products
                    float offerElevation = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
                    // Offers get 4dp of elevation against 2dp in the default branch, both
                    // converted with the display metrics.
                    productViewHolder.getCardView().setCardElevation(offerElevation);
                    
                    // Add subtle background tint to highlight offer products
                    productViewHolder.getCardView().setCardBackgroundColor(
                            android.graphics.Color.parseColor("#FFF5F5"));
                }
            } else {
                if (productViewHolder.getTvOfferBadge() != null) {
                    productViewHolder.getTvOfferBadge().setVisibility(View.GONE);
                }
                // Reset to default styling
                if (productViewHolder.getCardView() != null) {
                    float defaultElevation = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
                    // Resets the elevation and the white background so a card recycled from an
                    // offer product loses its tint.
                    productViewHolder.getCardView().setCardElevation(defaultElevation);
                    productViewHolder.getCardView().setCardBackgroundColor(
                            android.graphics.Color.parseColor("#FFFFFF"));
                }
            }
            
            // Set click listener
            productViewHolder.itemView.setOnClickListener(v -> 
                onClickProductAdapter.onClickItem(product));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Receives the Product captured when the row was bound.
     */
    public interface OnClickProductAdapter {
        void onClickItem(Product product);
    }
}
