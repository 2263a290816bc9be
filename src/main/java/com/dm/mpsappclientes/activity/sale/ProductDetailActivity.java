/*
 * Shows one product received in the intent extra "articulo", lets the user choose a quantity and a
 * note, and adds it to the shared ShoppingCart. onCreate binds the views, applies the company
 * colours, reads the product and hands off to loadData, which fills the labels and image and
 * registers every listener. The quantity field is shared state: the plus/minus buttons, the
 * keyboard action and the text watcher all write it, and calculateTotal reads it to refresh the
 * total label. The effective price is the offer price when it is above zero, else the list price;
 * when that price counts as zero the screen switches to quotation mode. Adding to the cart closes
 * the activity.
 */
package com.dm.mpsappclientes.activity.sale;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.AppActivity;
import com.dm.mpsappclientes.misc.Constants;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.pojo.CartItem;
import com.dm.mpsappclientes.pojo.Product;
import com.dm.mpsappclientes.pojo.ShoppingCart;
import com.squareup.picasso.Picasso;

public class ProductDetailActivity extends AppActivity {
    Button btnMinus, btnPlus, btnAddToShoppingCart;
    TextView tvProductName, tvPrice, tvTotal, tvCategory, tvOriginalPrice;
    EditText edQuantity, tvProductNote;
    ImageView ivIcon;
    View layoutTotal, layoutSeparatorTotal;
    /**
     * Stays null when the intent carries no extras; loadData then does nothing, so no labels are
     * filled and no listeners are attached.
     */
    Product product;
    /**
     * Starts at 1 to match the "1" that loadData writes into the quantity field.
     */
    int quantity = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        Toolbar actionBar = findViewById(R.id.actionbar);
        setSupportActionBar(actionBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView toolbarTitle = actionBar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(getString(R.string.product_detail));
            actionBar.setBackgroundColor(Tools.getCompanyBackgroundColor());
            toolbarTitle.setTextColor(Tools.getCompanyTextColor());
        }

        tvProductName = findViewById(R.id.tv_product_name);
        tvPrice = findViewById(R.id.tv_price);
        tvOriginalPrice =  findViewById(R.id.tvOriginalPrice);
        ivIcon = findViewById(R.id.iv_icon);
        tvTotal = findViewById(R.id.tv_total);
        layoutTotal = findViewById(R.id.layout_total);
        layoutSeparatorTotal = findViewById(R.id.layout_separator_total);
        btnPlus = findViewById(R.id.btn_plus);
        btnMinus = findViewById(R.id.btn_minus);
        tvCategory = findViewById(R.id.tv_category);
        btnAddToShoppingCart = findViewById(R.id.btnAddToShoppingCart);
        edQuantity = findViewById(R.id.ed_quantity);
        tvProductNote = findViewById(R.id.tv_product_note);

        // Must run after the views are bound, because it recolours the add button, price, total
        // and category views.
        setThemeColor();

        //leyendo los extras enviados a esta activity
        if(getIntent().getExtras()!=null) {
            // Reads the extra by key and casts it; if the key is absent the value is null and the
            // screen is left unfilled.
            product = (Product) getIntent().getExtras().get("articulo");
        }
        loadData();
    }

    private void loadData(){
        if(product!=null){
            // Runs with the initial quantity of 1, so the total first shows one unit's price.
            calculateTotal();
            tvCategory.setText(product.getDescripcion_clasificacion1());
            tvProductName.setText(product.getNombre());
            // Set before the TextWatcher is registered below, so this write does not fire
            // afterTextChanged.
            edQuantity.setText("1");

            // Determine effective price for quotation check
            double effectivePrice = product.getPrecio_oferta() > 0 ? 
                                  product.getPrecio_oferta() : 
                                  product.getPrecio();
            
            // Example: offer price 0 and list price 0 give an effective price of 0, so quotation
            // mode; offer 0 and list 150 give 150. A negative offer also falls back to the list
            // price, because only values above zero count.
            boolean isQuotation = Tools.isZeroPrice(effectivePrice);
            String quotationLabel = getString(R.string.price_quotation);
            
            if (isQuotation) {
                tvPrice.setText(quotationLabel);
                // INVISIBLE rather than GONE, so the strike-through label keeps its space and the
                // layout does not shift.
                tvOriginalPrice.setVisibility(View.INVISIBLE);
            } else if (product.getPrecio_oferta() > 0) {
                // Mostrar el precio con oferta
                tvPrice.setText(Tools.formatMoney(product.getPrecio_oferta(), 2, CompanyModel.getCompany().getMoneda_venta_cliente()));
                // Mostrar el precio original tachado
                tvOriginalPrice.setText(Tools.formatMoney(product.getPrecio(), 2, CompanyModel.getCompany().getMoneda_venta_cliente()));
                tvOriginalPrice.setVisibility(View.VISIBLE);
                // The OR adds the strike-through flag while keeping the flags already set on the
                // text paint.
                tvOriginalPrice.setPaintFlags(tvOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                tvOriginalPrice.setVisibility(View.INVISIBLE);
                
                tvPrice.setText(Tools.formatMoney(product.getPrecio(), 2, CompanyModel.getCompany().getMoneda_venta_cliente()));
            }
            
            // Update UI elements based on price type
            if (btnAddToShoppingCart != null) {
                btnAddToShoppingCart.setText(getString(isQuotation ? 
                    R.string.add_to_cart_quotation : 
                    R.string.add_to_basket));
            }
            
            // Change note hint if in quotation mode
            tvProductNote.setHint(getString(isQuotation ? 
                R.string.adicional_note_quotation : 
                R.string.adicional_note_hint));
            
            // Hide total section for quotation mode
            if (layoutTotal != null) {
                // In quotation mode the total row is removed from the layout entirely, since
                // calculateTotal would only repeat the quotation label there.
                layoutTotal.setVisibility(isQuotation ? View.GONE : View.VISIBLE);
            }
            
            // Hide separator for quotation mode
            if (layoutSeparatorTotal != null) {
                layoutSeparatorTotal.setVisibility(isQuotation ? View.GONE : View.VISIBLE);
            }
            String uri = product.getImagen();
            if(uri!=null && !uri.trim().isEmpty()){
                DisplayMetrics dm = getResources().getDisplayMetrics();

                int screenWidth = dm.widthPixels;
                // Converts 800 dp to pixels for this screen; at a density of 2.0 that is 1600 px,
                // so a 1080 px wide screen gives safeSize 1080 before the cap below.
                int maxSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 800, dm);
                int safeSize = Math.min(screenWidth, maxSize);

                // Limitar a 1024px para no pedir más de lo necesario
                int targetPx = Math.min(safeSize, Constants.MAX_IMAGE_LOAD_DIMENSION_PX);
                // Requests a square bitmap of targetPx per side and crops it to fill; the no_image
                // drawable shows while loading and on failure.
                Picasso.get()
                        .load(uri)
                        .resize(targetPx, targetPx)
                        .centerCrop()
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .into(ivIcon);
            }else{
                ivIcon.setImageResource(R.drawable.no_image);
            }
            btnMinus.setOnClickListener((v)->{
                // Stops at 0, so pressing minus at 0 leaves the quantity at 0 rather than going
                // negative.
                if(quantity > 0)
                    quantity--;
                // This setText also fires afterTextChanged, which re-parses the field and
                // recalculates, so the total is computed twice per press.
                edQuantity.setText(String.valueOf(quantity));
                calculateTotal();
            });
            btnPlus.setOnClickListener((v)->{

                quantity++;
                edQuantity.setText(String.valueOf(quantity));
                calculateTotal();
            });

            edQuantity.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    // Only the Done action re-parses the field; returning false lets the default
                    // Done handling still run.
                    quantity = Tools.cleanNumberInt(edQuantity.getText().toString());
                    calculateTotal();
                }
                return false;
            });

            edQuantity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    // Every edit, typed or set by the buttons, re-parses the field, so the field's
                    // text is what finally drives the quantity; negative results are clamped to 0.
                    quantity = Tools.cleanNumberInt(edQuantity.getText().toString());
                    if(quantity < 0){
                        quantity = 0;
                    }
                    calculateTotal();
                }
            });

            btnAddToShoppingCart.setOnClickListener(view -> {
                // This local shadows the field and is re-read from the text, with a minimum of 1,
                // so a cart line is never added with 0 units even when the screen shows 0.
                int quantity = Tools.cleanNumberInt(edQuantity.getText().toString());
                if(quantity < 1){
                    quantity = 1;
                }
                //construyendo el item que se colocara en el carrito
                CartItem item = new CartItem();
                item.setCodigo(product.getCodigo());
                item.setCompania(product.getCompania());
                item.setNombre(product.getNombre());
                item.setSucursal(product.getSucursal());
                item.setImagen(product.getImagen());
                item.setTasa_itbis(product.getTasa_itbis());
                item.setTasa_descuento(product.getTasa_descuento());
                item.setUnidad_empaque(product.getUnidad_empaque());
                // The free-text note typed on this screen travels with the cart line.
                item.setDetalle_articulo(tvProductNote.getText().toString());
                // El carrito tiene su propio precio y este puede diferir del precio
                // original del producto. Aqui definimos cual es el precio del
                // articulo que se colocara en la orden.
                if(product.getPrecio_oferta() > 0){
                    item.setPrecio(product.getPrecio_oferta());
                }else{
                    item.setPrecio(product.getPrecio());
                }
                item.setCantidad(quantity);
                ShoppingCart.addToCart(item);
                // Resets the quantity to 1 and recalculates before the activity is finished.
                resetQuantity();
                Toast.makeText(this, getResources().getString(R.string.product_add_to_cart_successful), Toast.LENGTH_SHORT).show();
                finish();
            });
        }
    }

    private void resetQuantity(){
        quantity = 1;
        edQuantity.setText("1");
        calculateTotal();
    }

    /**
     * Multiplies the shared quantity by the effective price; example: offer price 120 and quantity
     * 3 give 360, formatted with 2 decimals in the company's sale currency. A zero effective price
     * shows the quotation label and skips the multiplication.
     */
    private void calculateTotal(){
        double price;
        
        // Determine the actual price to use
        if (product.getPrecio_oferta() > 0) {
            price = product.getPrecio_oferta();
        } else {
            price = product.getPrecio();
        }
        
        // Check if it's a quotation price
        if (Tools.isZeroPrice(price)) {
            tvTotal.setText(getString(R.string.price_quotation));
            return;
        }
        
        double total = quantity * price;
        tvTotal.setText(Tools.formatMoney(total, 2, CompanyModel.getCompany().getMoneda_venta_cliente()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the previous one.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /** Cambia los colores por defecto de la interfaz usando los colores
     * aplicados en la empresa configurada
     */
    private void setThemeColor(){
        int backgroundColor = Tools.getCompanyBackgroundColor();
        int textColor = Tools.getCompanyTextColor();

        // The cast assumes the button background is a GradientDrawable, unlike the category check
        // below.
        GradientDrawable colorDrawable = (GradientDrawable) btnAddToShoppingCart.getBackground();
        colorDrawable.setColor(backgroundColor);
        btnAddToShoppingCart.setTextColor(textColor);
        tvPrice.setTextColor(backgroundColor);
        tvTotal.setTextColor(backgroundColor);
        tvCategory.setTextColor(textColor);
        // The category background is recoloured only when it is a GradientDrawable; otherwise only
        // its text colour changes.
        if(tvCategory.getBackground() instanceof GradientDrawable){
            GradientDrawable bg = (GradientDrawable) tvCategory.getBackground();
            bg.setColor(backgroundColor);
        }
    }

}
