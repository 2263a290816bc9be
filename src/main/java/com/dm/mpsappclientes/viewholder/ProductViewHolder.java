/*
 * Caches the views of one product card, found once in the constructor, so an adapter can set text,
 * prices and image on each bind. Every field is package-private and has a setter, and a setter
 * only swaps the cached reference; it does not change the view in the layout.
 */
package com.dm.mpsappclientes.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;

public class ProductViewHolder extends RecyclerView.ViewHolder {

    TextView tvCategory;
    TextView tvProductName;
    TextView tvPrice;
    /**
     * tvOriginalPrice and tvOfferBadge are looked up like the other views and are null if the
     * layout lacks those ids.
     */
    TextView tvOriginalPrice;
    TextView tvOfferBadge;
    ImageView ivIcon;
    CardView cardView;
    /**
     * Declared as ViewGroup, so the container with this id may be any layout type, such as a
     * LinearLayout or a ConstraintLayout.
     */
    ViewGroup llProductContainer;

    public ProductViewHolder(View itemView) {
        super(itemView);

        tvCategory = itemView.findViewById(R.id.tv_category);
        tvProductName = itemView.findViewById(R.id.tv_product_name);
        tvPrice = itemView.findViewById(R.id.tv_price);
        tvOriginalPrice = itemView.findViewById(R.id.tv_original_price);
        tvOfferBadge = itemView.findViewById(R.id.tv_offer_badge);
        ivIcon = itemView.findViewById(R.id.iv_icon);
        // The root view itself is cast rather than looked up, so the row layout's root must be a
        // CardView or construction throws ClassCastException.
        cardView = (CardView) itemView;
        llProductContainer = itemView.findViewById(R.id.ll_product_container);


    }

    public TextView getTvProductName() { return tvProductName; }

    public void setTvProductName(TextView tvProductName) { this.tvProductName = tvProductName; }

    public TextView getTvPrice() { return tvPrice; }

    public void setTvPrice(TextView tvPrice) { this.tvPrice = tvPrice; }

    public TextView getTvCategory() { return tvCategory; }

    public void setTvCategory(TextView tvCategory) { this.tvCategory = tvCategory; }

    public ImageView getIvIcon() { return ivIcon; }

    public void setIvIcon(ImageView ivIcon) { this.ivIcon = ivIcon; }

    public TextView getTvOfferBadge() { return tvOfferBadge; }

    public void setTvOfferBadge(TextView tvOfferBadge) { this.tvOfferBadge = tvOfferBadge; }

    public CardView getCardView() { return cardView; }

    public void setCardView(CardView cardView) { this.cardView = cardView; }

    public ViewGroup getLlProductContainer() { return llProductContainer; }

    public void setLlProductContainer(ViewGroup llProductContainer) { this.llProductContainer = llProductContainer; }

    public TextView getTvOriginalPrice() { return tvOriginalPrice; }

    public void setTvOriginalPrice(TextView tvOriginalPrice) { this.tvOriginalPrice = tvOriginalPrice; }

}
