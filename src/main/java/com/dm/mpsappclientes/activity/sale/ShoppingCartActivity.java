/*
 * Lists the contents of the shared ShoppingCart, shows subtotal, ITBIS and total, and opens
 * ConfirmOrderActivity for checkout. The adapter reports changes through the
 * OnShoppingCartItemsChange callbacks: removals and updates rebuild the adapter and recompute
 * totals, while quantity changes only recompute totals. loadData and calculateTotal each take
 * their own copy of the cart list, so each reflects the cart at the time it runs. Totals depend on
 * the company's setting for whether item prices already include ITBIS.
 */
package com.dm.mpsappclientes.activity.sale;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.AppActivity;
import com.dm.mpsappclientes.adapter.ShoppingCartProductAdapter;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.pojo.CartItem;
import com.dm.mpsappclientes.pojo.ShoppingCart;

import java.util.ArrayList;

public class ShoppingCartActivity extends AppActivity implements ShoppingCartProductAdapter.OnShoppingCartItemsChange {
    RecyclerView rvProducts;
    ShoppingCartProductAdapter shoppingCartProductAdapter;
    LinearLayout lnNotDataFound, lnBottom;
    Button btnGoToCheckOut;
    TextView tvSubtotal, tvItbis, tvTotal, tvQuotationNotice;
    /**
     * Running sums that calculateTotal zeroes and rebuilds on every call.
     */
    double sumSubTotal = 0,
    sumItbis = 0,
    sumTotal = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        Toolbar actionBar = findViewById(R.id.actionbar);
        setSupportActionBar(actionBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView toolbarTitle = actionBar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(getString(R.string.shopping_cart));
            actionBar.setBackgroundColor(Tools.getCompanyBackgroundColor());
            toolbarTitle.setTextColor(Tools.getCompanyTextColor());
        }
        rvProducts = findViewById(R.id.rv_products);
        lnNotDataFound = findViewById(R.id.ln_not_data_found);
        btnGoToCheckOut  = findViewById(R.id.btnGoToCheckOut);
        tvSubtotal = findViewById(R.id.tv_subtotal);
        tvItbis = findViewById(R.id.tv_itbis);
        tvTotal = findViewById(R.id.tv_total);
        tvQuotationNotice = findViewById(R.id.tv_quotation_notice);
        lnBottom = findViewById(R.id.lnBottom);

        setThemeColor();

        // Checkout does not finish this activity, so returning from confirmation lands back on the
        // cart.
        btnGoToCheckOut.setOnClickListener((view)->{
            Intent i = new Intent(getApplicationContext(), ConfirmOrderActivity.class);
            startActivity(i);
        });

        loadData();
        // loadData runs first so the list and the empty/non-empty layout are set before the totals
        // are written.
        calculateTotal();
    }

    public void loadData(){
        // A new list holding the cart's items, so the adapter's list structure is separate from
        // the cart's own list.
        ArrayList<CartItem> productList = new ArrayList<>(ShoppingCart.getCartList());
        shoppingCartProductAdapter = new ShoppingCartProductAdapter(productList, this, this);
        rvProducts.setAdapter(shoppingCartProductAdapter);
        rvProducts.setLayoutManager(new LinearLayoutManager(this));
        // An empty cart shows the no-data view and hides the bottom bar with the totals and
        // checkout button.
        if(productList.isEmpty()){
            lnNotDataFound.setVisibility(View.VISIBLE);
            lnBottom.setVisibility(View.GONE);
        }else{
            lnNotDataFound.setVisibility(View.GONE);
            lnBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemRemove() {
        loadData();
        calculateTotal();
    }

    @Override
    public void onItemUpdate() {
        loadData();
        calculateTotal();
    }

    @Override
    public void onQuantityChanged() {
        // Keeps the current adapter; only the totals are recomputed from the cart.
        calculateTotal();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /** Calcula el precio a pagar en esta lista. */
    private void calculateTotal(){
        ArrayList<CartItem> productList = new ArrayList<>(ShoppingCart.getCartList());

        // Always 0 here, but still added into the final total.
        double shippingPrice = 0;
        sumSubTotal = 0;
        sumItbis = 0;
        sumTotal = 0;
        String precioIncluyeItbis = null;
        String moneda = null;
        // Without a configured company, prices are treated as excluding ITBIS and the currency
        // falls back to RD$.
        if(CompanyModel.getCompany()!=null) {
            precioIncluyeItbis = CompanyModel.getCompany().getPrecio_articulo_incluye_itbis();
            moneda = CompanyModel.getCompany().getMoneda_venta_cliente();
        }
        for(CartItem item: productList){
            double subTotal;
            double tasaITBIS = (item.getTasa_itbis() / 100.0);

            double itemBase;
            // When prices include ITBIS, the base price is extracted first. Example: price 118
            // with a rate of 18 gives a base of 100; quantity 2 gives subtotal 200, ITBIS 36 and
            // total 236. With the flag off, a price of 100 gives the same figures.
            if(precioIncluyeItbis != null && precioIncluyeItbis.equals("S")){
                itemBase = item.getPrecio() / ( 1 + tasaITBIS);
            }else{
                itemBase = item.getPrecio();
            }
            subTotal = item.getCantidad() * itemBase;
            double itbis = subTotal * tasaITBIS;
            sumSubTotal += subTotal;
            sumItbis += itbis;
            sumTotal += subTotal + itbis;
        }
        if(moneda == null){
            moneda = "RD$";
        }
        tvSubtotal.setText(
                Tools.formatMoney(
                        sumSubTotal,
                        2,
                        moneda
                )
        );
        tvItbis.setText(
                Tools.formatMoney(
                    sumItbis,
                    2,
                    moneda
                )
        );
        tvTotal.setText(
                Tools.formatMoney(
                    sumTotal + shippingPrice,
                    2,
                    moneda
        ));
        
        // Actualizar visibilidad del aviso de cotización
        boolean hasQuotationItems = false;
        // Zero-priced items add nothing to the sums above, so this notice tells the user the cart
        // contains items awaiting a quotation.
        for (CartItem item : productList) {
            if (Tools.isZeroPrice(item.getPrecio())) {
                hasQuotationItems = true;
                break;
            }
        }
        tvQuotationNotice.setVisibility(hasQuotationItems ? View.VISIBLE : View.GONE);
    }

    /** Cambia los colores por defecto de la interfaz usando los colores
     * aplicados en la empresa configurada
     */
    private void setThemeColor(){

        // The cast assumes the checkout button's background is a GradientDrawable.
        GradientDrawable colorDrawable = (GradientDrawable) btnGoToCheckOut.getBackground();
        colorDrawable.setColor(Tools.getCompanyBackgroundColor());
        btnGoToCheckOut.setTextColor(Tools.getCompanyTextColor());
    }
}
