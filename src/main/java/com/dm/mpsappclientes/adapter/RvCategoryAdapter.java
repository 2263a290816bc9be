/*
 * Shows a category tree as one flat RecyclerView list, where each element is either a top-level
 * category or a subcategory, and getItemViewType picks the row layout. Which categories are open
 * is held by the caller in a set of category codes that the adapter only reads. A top-level row
 * with subcategories shows a plus or minus button that reports taps through OnArrowClickListener.
 * Row taps go to OnCategoryClickListener, and PDF icon taps go to OnPdfClickListener. The caller
 * rebuilds the flat list and passes it in again through updateList or updateListWithAnimation.
 */
package com.dm.mpsappclientes.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.ImageViewerActivity;
import com.dm.mpsappclientes.misc.Constants;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.pojo.Category;
import com.dm.mpsappclientes.viewholder.CategoryViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RvCategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

    /**
     * Held as given, not copied, so the caller's list is what gets shown after the next notify.
     */
    private List<Category> data;
    Context context;
    /**
     * Codes of the categories shown as expanded, matched against Category.getCodigo(); a null set
     * means every category shows as collapsed.
     */
    private Set<String> expandedCategories;

    /**
     * Row kinds returned by getItemViewType: 0 for top-level categories and 1 for subcategories.
     */
    private static final int VIEW_TYPE_CATEGORY_1 = 0;
    private static final int VIEW_TYPE_CATEGORY_2 = 1;

    public interface OnCategoryClickListener {
        void onCategoryClick(Category category);
    }

    OnCategoryClickListener onCategoryClickListener;

    public interface OnPdfClickListener {
        void onPdfClick(Category category);
    }
    
    OnPdfClickListener onPdfClickListener;
    
    public interface OnArrowClickListener {
        void onArrowClick(Category category);
    }
    
    OnArrowClickListener onArrowClickListener;

    /**
     * Any of the three listeners may be null; each click handler checks for null before calling
     * it.
     */
    public RvCategoryAdapter(ArrayList<Category> data, Set<String> expandedCategories, Context context, OnCategoryClickListener onCategoryClickListener, OnArrowClickListener onArrowClickListener, OnPdfClickListener onPdfClickListener) {
        this.data = data;
        this.expandedCategories = expandedCategories;
        this.onCategoryClickListener = onCategoryClickListener;
        this.onArrowClickListener = onArrowClickListener;
        this.onPdfClickListener = onPdfClickListener;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // A null element counts as a top-level row here, because only a non-null subcategory
        // returns VIEW_TYPE_CATEGORY_2.
        Category category = data.get(position);
        if (category != null && category.isSubcategoria()) {
            return VIEW_TYPE_CATEGORY_2;
        } else {
            return VIEW_TYPE_CATEGORY_1;
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        // Subcategory rows use a separate layout, so the view lookups below are null-checked,
        // since a view found in one layout may be absent from the other.
        if (viewType == VIEW_TYPE_CATEGORY_2) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_category_subcategory, viewGroup, false);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_category, viewGroup, false);
        }
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        Category category = data.get(position);
        int textColor = Tools.getCompanyBackgroundColor();
        int viewType = getItemViewType(position);

        // Subcategory rows get plain dark text and no image, PDF icon or arrow; top-level rows get
        // bold text in the company color.
        if (viewType == VIEW_TYPE_CATEGORY_2) {
            holder.getTextView().setText(category.getDescripcion());
            holder.getTextView().setTextColor(Color.parseColor("#212121"));
            holder.getTextView().setTypeface(null, Typeface.NORMAL);

            if (holder.getImvIcon() != null) {
                holder.getImvIcon().setVisibility(View.GONE);
            }
            if (holder.getIvIconPdf() != null) {
                holder.getIvIconPdf().setVisibility(View.GONE);
            }
            ImageView ivIconArrowAsImage = holder.getIvIconArrowAsImage();
            if (ivIconArrowAsImage != null) {
                ivIconArrowAsImage.setVisibility(View.GONE);
            }
        } else {
            holder.getTextView().setText(category.getDescripcion());
            holder.getTextView().setTextColor(textColor);
            holder.getTextView().setTypeface(null, Typeface.BOLD);

            if (holder.getImvIcon() != null) {
                String imageUrl = category.getImagen();
                if (imageUrl != null && !imageUrl.trim().isEmpty()) {
                    // Converts 500 dp to pixels, e.g. 1500 px at a density of 3.0, and caps the
                    // result at Constants.MAX_IMAGE_LOAD_DIMENSION_PX so Picasso decodes a bounded
                    // square bitmap.
                    int imageSize = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            500,
                            context.getResources().getDisplayMetrics()
                    );
                    int maxSize = Math.min(imageSize, Constants.MAX_IMAGE_LOAD_DIMENSION_PX);
                    
                    Picasso.get()
                            .load(imageUrl)
                            .resize(maxSize, maxSize)
                            .centerCrop()
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .into(holder.getImvIcon());
                    // Making the view clickable lets its own touch handling take ACTION_DOWN when
                    // the listener below returns false, so the matching ACTION_UP still reaches
                    // the listener.
                    holder.getImvIcon().setClickable(true);
                    holder.getImvIcon().setFocusable(true);
                    // Opens the full-screen viewer on finger lift, passing the URL as the
                    // "image_url" extra; other touch actions fall through to the view.
                    holder.getImvIcon().setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            Intent intent = new Intent(context, ImageViewerActivity.class);
                            intent.putExtra("image_url", imageUrl);
                            context.startActivity(intent);
                            return true;
                        }
                        return false;
                    });
                } else {
                    // Cancels any pending load so a recycled view doesn't later receive the image
                    // of an earlier category, and removes the handlers so a tap can't open that
                    // category's URL.
                    Picasso.get().cancelRequest(holder.getImvIcon());
                    holder.getImvIcon().setImageResource(R.drawable.no_image);
                    holder.getImvIcon().setOnClickListener(null);
                    holder.getImvIcon().setOnTouchListener(null);
                    holder.getImvIcon().setClickable(false);
                }
                holder.getImvIcon().setVisibility(View.VISIBLE);
            }
            // A null or empty subcategory list counts as having no subcategories, which hides the
            // arrow button below.
            boolean hasSubcategories = category.getSubcategorias() != null && !category.getSubcategorias().isEmpty();
            if (holder.getIvIconPdf() != null) {
                holder.getIvIconPdf().setVisibility(View.VISIBLE);
                holder.getIvIconPdf().setClickable(true);
                holder.getIvIconPdf().setFocusable(true);
                // The PDF icon is always shown on top-level rows; the click reports the element at
                // the position captured at bind time.
                holder.getIvIconPdf().setOnClickListener(v -> {
                    if (onPdfClickListener != null) {
                        onPdfClickListener.onPdfClick(data.get(position));
                    }
                });
            }
            ImageButton ivIconArrowAsButton = holder.getIvIconArrowAsButton();
            if (ivIconArrowAsButton != null) {
                // Both branches set the PDF icon's end margin to 4 dp, e.g. 12 px at a density of
                // 3.0, so the icon sits the same way with or without the arrow.
                if (!hasSubcategories) {
                    ivIconArrowAsButton.setVisibility(View.GONE);
                    ivIconArrowAsButton.setClickable(false);
                    if (holder.getIvIconPdf() != null) {
                        float density = context.getResources().getDisplayMetrics().density;
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.getIvIconPdf().getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.setMarginEnd((int)(4 * density));
                            holder.getIvIconPdf().setLayoutParams(layoutParams);
                        }
                    }
                } else {
                    ivIconArrowAsButton.setVisibility(View.VISIBLE);
                    ivIconArrowAsButton.setColorFilter(textColor);
                    if (holder.getIvIconPdf() != null) {
                        float density = context.getResources().getDisplayMetrics().density;
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.getIvIconPdf().getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.setMarginEnd((int)(4 * density));
                            holder.getIvIconPdf().setLayoutParams(layoutParams);
                        }
                    }
                    // The minus icon marks an expanded category and the plus icon a collapsed one;
                    // the adapter does not change the set itself and waits for the caller to pass
                    // in a new list and set.
                    boolean isExpanded = expandedCategories != null && expandedCategories.contains(category.getCodigo());
                    if (isExpanded) {
                        ivIconArrowAsButton.setImageResource(R.drawable.ic_minus);
                    } else {
                        ivIconArrowAsButton.setImageResource(R.drawable.ic_plus);
                    }
                    ivIconArrowAsButton.setClickable(true);
                    ivIconArrowAsButton.setFocusable(true);
                    ivIconArrowAsButton.setOnClickListener(v -> {
                        if (onArrowClickListener != null) {
                            onArrowClickListener.onArrowClick(data.get(position));
                        }
                    });
                }
            }
            
            if (holder.getTextView() != null) {
                holder.getTextView().setVisibility(View.VISIBLE);
            }
        }

        // Runs after the branch above hid the PDF icon, so subcategory rows end up with the icon
        // visible and clickable.
        if (viewType == VIEW_TYPE_CATEGORY_2) {
            holder.itemView.setOnClickListener(v -> {
                if (onCategoryClickListener != null) {
                    onCategoryClickListener.onCategoryClick(data.get(position));
                }
            });
            if (holder.getIvIconPdf() != null) {
                holder.getIvIconPdf().setVisibility(View.VISIBLE);
                holder.getIvIconPdf().setClickable(true);
                holder.getIvIconPdf().setFocusable(true);
                holder.getIvIconPdf().setOnClickListener(v -> {
                    if (onPdfClickListener != null) {
                        onPdfClickListener.onPdfClick(data.get(position));
                    }
                });
            }
            
        } else {
            holder.itemView.setOnClickListener(v -> {
                if (onCategoryClickListener != null) {
                    onCategoryClickListener.onCategoryClick(data.get(position));
                }
            });
            // Top-level rows hide the arrow area view, leaving the arrow button as the only arrow
            // control.
            if (holder.getViewArrowArea() != null) {
                holder.getViewArrowArea().setVisibility(View.GONE);
                holder.getViewArrowArea().setClickable(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Replaces both the list and the expanded set, then redraws every row.
     */
    public void updateList(List<Category> newList, Set<String> expandedCategories) {
        this.data = newList;
        this.expandedCategories = expandedCategories;
        notifyDataSetChanged();
    }
    
    /**
     * Actualiza la lista y el conjunto de categorías expandidas.
     * Siempre notifica el cambio completo con notifyDataSetChanged().
     */
    public void updateListWithAnimation(List<Category> newList, Set<String> expandedCategories) {
        int oldSize = this.data.size();
        int newSize = newList.size();
        
        this.data = newList;
        this.expandedCategories = expandedCategories;
        
        if (oldSize != newSize) {
            notifyDataSetChanged();
            
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.findViewById(android.R.id.content);
            }
        } else {
            notifyDataSetChanged();
        }
    }
}
