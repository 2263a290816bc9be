/*
 * Turns a two-level category list into a flat row list for a spinner-style ArrayAdapter, then
 * renders each row in one of three styles. The constructor builds flatList once from the given
 * list. getCount, getItem and both view methods read flatList, while isHeader goes back to the
 * original list to learn whether a row's code belongs to a parent with subcategories. A parent
 * that has subcategories is replaced by a new header copy followed by its children, and those
 * children are flagged in place, so the caller's Category objects are changed. Every style branch
 * resets text, color and padding because row views are recycled.
 */
package com.dm.mpsappclientes.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.pojo.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Category> {

    final int mResource;
    /**
     * The hierarchical list as given; isHeader searches it by code, so it must still hold the
     * parents that flatList was built from.
     */
    List<Category> list;

    LayoutInflater inflter;
    Context mContext;
    /**
     * The rows actually shown, built once in the constructor; changes made to list after
     * construction do not rebuild it.
     */
    List<Category> flatList;

    public CategoryAdapter(Context context, int textViewResourceId, List<Category> list) {
        super(context, textViewResourceId, list);
        this.list = list;
        this.mContext = context;
        this.mResource = textViewResourceId;
        this.inflter = LayoutInflater.from(context);
        this.flatList = buildFlatList(list);
    }

    /**
     * Expands each parent in order: a parent with a non-empty subcategory list becomes a header
     * copy followed by its children, and any other parent is added as itself. For example [A with
     * a1, a2; B with none] gives [A header, a1, a2, B], four rows. Only the code, description,
     * image and default-catalogue value are copied to the header, so the header carries no
     * subcategory list.
     */
    private List<Category> buildFlatList(List<Category> hierarchicalList) {
        List<Category> flat = new ArrayList<>();
        
        for (Category parent : hierarchicalList) {
            boolean hasSubcategories = parent.getSubcategorias() != null && !parent.getSubcategorias().isEmpty();
            if (hasSubcategories) {
                // Add parent marked as non-subcategory (header)
                Category parentHeader = new Category();
                parentHeader.setCodigo(parent.getCodigo());
                parentHeader.setDescripcion(parent.getDescripcion());
                parentHeader.setImagen(parent.getImagen());
                // Set isSubcategoria to false = header
                parentHeader.setSubcategoria(false);
                parentHeader.setCategoria_default_catalogo(parent.getCategoria_default_catalogo());
                flat.add(parentHeader);
                
                // Add subcategories marked as subcategories
                for (Category sub : parent.getSubcategorias()) {
                    // Sets the flag on the child object itself, which is shared with the caller's
                    // list, so createItemView styles it as a subcategory.
                    sub.setSubcategoria(true);
                    flat.add(sub);
                }
            } else {
                // No subcategories
                parent.setSubcategoria(false);
                // A childless parent is added as the same object after its flag is cleared, so it
                // renders in the plain-category style.
                flat.add(parent);
            }
        }
        
        return flat;
    }

    @Override
    public int getCount() {
        // An empty flat list still reports one row; getItem returns null for it, and
        // createItemView then returns the inflated or recycled view with nothing bound.
        return flatList != null && flatList.size() != 0 ? flatList.size() : 1;
    }

    @Override
    public Category getItem(int position) {
        // Out-of-range positions, including the extra row reported for an empty list, give null
        // instead of throwing.
        if (flatList != null && position >= 0 && position < flatList.size()) {
            return flatList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Checks if the item at the given position is a parent category (header) that has subcategories.
     */
    public boolean isHeader(int position) {
        Category item = getItem(position);
        if (item == null) return false;
        
        // Subcategories are never headers
        if (item.isSubcategoria()) {
            return false;
        }
        
        // The header copy has no subcategory list, so its code is matched against the original
        // parents, and the first parent with an equal code decides the result.
        String itemCodigo = item.getCodigo();
        if (itemCodigo == null) return false;
        
        // Search in original list to check if it's a parent with subcategories
        for (Category parent : list) {
            if (parent != null && parent.getCodigo() != null && parent.getCodigo().equals(itemCodigo)) {
                return (parent.getSubcategorias() != null && !parent.getSubcategorias().isEmpty());
            }
        }
        
        // Not found as parent
        return false;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Open dropdown rows pass true so that subcategories show the indicator view.
        return createItemView(position, convertView, parent, R.layout.list_item_category, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner passes false, which hides the indicator for subcategories.
        return createItemView(position, convertView, parent, R.layout.list_item_category, false);
    }

    /**
     * Reuses convertView and its tagged ViewHolder when one is given, otherwise inflates resource
     * and caches the child views. Padding is given in dp and scaled by the screen density; for
     * example, at density 2.0 the header padding 16, 14, 8, 14 becomes 32, 28, 16, 28 pixels.
     */
    public View createItemView(int position, View convertView, ViewGroup parent, int resource, boolean isDropdown) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflter.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.imvIcon = convertView.findViewById(R.id.iv_icon);
            holder.viewIndicator = convertView.findViewById(R.id.view_indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Category category = getItem(position);
        if (category != null) {
            // Check if position is a header
            boolean isHeaderItem = isHeader(position);
            
            // Get screen density for dynamic padding
            float density = mContext.getResources().getDisplayMetrics().density;
            
            // Update TextView style if exists
            if (holder.tvName != null) {
                // Headers and plain categories use the company color, while subcategories use a
                // fixed dark grey.
                int themeColor = Tools.getCompanyBackgroundColor();
                
                if (isHeaderItem) {
                    // Category (parent) - bold, company color, more padding
                    holder.tvName.setText(category.getDescripcion());
                    holder.tvName.setTypeface(null, android.graphics.Typeface.BOLD);
                    // setTextSize with a single argument is in scaled pixels, so the sizes 16 and
                    // 14 follow the user's font scale.
                    holder.tvName.setTextSize(16);
                    holder.tvName.setTextColor(themeColor);
                    
                    // Remove background
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                    
                    // More padding for category to give more separation
                    holder.tvName.setPadding(
                        (int)(16 * density),
                        (int)(14 * density),
                        (int)(8 * density),
                        (int)(14 * density)
                    );
                } else if (category.isSubcategoria()) {
                    // Subcategory - normal weight, dark color, smaller
                    holder.tvName.setText(category.getDescripcion());
                    holder.tvName.setTypeface(null, android.graphics.Typeface.NORMAL);
                    holder.tvName.setTextSize(14);
                    holder.tvName.setTextColor(Color.parseColor("#212121")); // Dark grey/black for subcategories
                    
                    // Remove background
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                    
                    // Show visual indicator for subcategories in dropdown
                    if (holder.viewIndicator != null) {
                        // Padding is the same in both modes; only the indicator's visibility
                        // differs.
                        if (isDropdown) {
                            // In dropdown: show indicator
                            holder.viewIndicator.setVisibility(View.VISIBLE);
                            holder.tvName.setPadding(
                                (int)(16 * density),
                                (int)(12 * density),
                                (int)(8 * density),
                                (int)(12 * density)
                            );
                        } else {
                            // In spinner (closed): hide indicator
                            holder.viewIndicator.setVisibility(View.GONE);
                            holder.tvName.setPadding(
                                (int)(16 * density),
                                (int)(12 * density),
                                (int)(8 * density),
                                (int)(12 * density)
                            );
                        }
                    } else {
                        // Fallback padding if indicator not found
                        holder.tvName.setPadding(
                            (int)(16 * density),
                            (int)(12 * density),
                            (int)(8 * density),
                            (int)(12 * density)
                        );
                    }
                } else {
                    // Category without subcategories - bold, company color, more padding
                    holder.tvName.setText(category.getDescripcion());
                    holder.tvName.setTypeface(null, android.graphics.Typeface.BOLD);
                    holder.tvName.setTextSize(16);
                    holder.tvName.setTextColor(themeColor);
                    
                    // Remove background
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                    
                    // More padding for category to give more separation
                    holder.tvName.setPadding(
                        (int)(16 * density),
                        (int)(14 * density),
                        (int)(8 * density),
                        (int)(14 * density)
                    );
                    
                    // Hide indicator if it exists
                    if (holder.viewIndicator != null) {
                        holder.viewIndicator.setVisibility(View.GONE);
                    }
                }
            }
            
            // Hide indicator for headers
            if (isHeaderItem && holder.viewIndicator != null) {
                holder.viewIndicator.setVisibility(View.GONE);
            }
            
            // Hide icon
            if (holder.imvIcon != null) {
                // Every bound row hides the icon, whatever image the category has.
                holder.imvIcon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Caches child view lookups for one row; a field is null when the layout lacks that id, which
     * is why each use is checked.
     */
    private static class ViewHolder {
        TextView tvName;
        ImageView imvIcon;
        View viewIndicator;
    }

}
