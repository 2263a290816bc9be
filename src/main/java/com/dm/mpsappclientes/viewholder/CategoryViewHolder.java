/*
 * Caches the views of one category row, found by id once in the constructor, and exposes them to
 * the adapter that binds it; it sets no content or listeners itself.
 */
package com.dm.mpsappclientes.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;

/**
 * Holds the views for adding it image and text
 */
public class CategoryViewHolder extends RecyclerView.ViewHolder{

    private final TextView textView;
    private final ImageView imvIcon;
    /**
     * Typed as View so the row's layout may use an ImageButton, an ImageView or another view for
     * the arrow; the two typed getters below cast it only when it fits.
     */
    private final View ivIconArrow;
    private final ImageButton ivIconPdf;
    private final View viewArrowArea;

    public CategoryViewHolder(View itemView) {
        super(itemView);

        textView = itemView.findViewById(R.id.text_title);
        imvIcon = itemView.findViewById(R.id.iv_icon);
        ivIconArrow = itemView.findViewById(R.id.iv_icon_arrow);
        ivIconPdf = itemView.findViewById(R.id.iv_icon_pdf);
        viewArrowArea = itemView.findViewById(R.id.view_arrow_area);
       
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImvIcon() {
        return imvIcon;
    }

    public View getIvIconArrow() {
        return ivIconArrow;
    }

    public ImageButton getIvIconArrowAsButton() {
        if (ivIconArrow instanceof ImageButton) {
            return (ImageButton) ivIconArrow;
        }
        return null;
    }

    /**
     * Because ImageButton extends ImageView, an ImageButton arrow is returned here as well as by
     * getIvIconArrowAsButton; a plain View gives null from both.
     */
    public ImageView getIvIconArrowAsImage() {
        if (ivIconArrow instanceof ImageView) {
            return (ImageView) ivIconArrow;
        }
        return null;
    }

    public View getViewArrowArea() {
        return viewArrowArea;
    }

    public ImageButton getIvIconPdf() {
        return ivIconPdf;
    }
}
