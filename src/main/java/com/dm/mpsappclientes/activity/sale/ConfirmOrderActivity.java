/*
 * Runs the order confirmation screen: it loads shipping methods, payment methods, bank accounts
 * and client types from the server, shows them in spinners, shows cart totals and sends the order.
 * onCreate binds the views, starts the asynchronous getListOfValues request and calls
 * calculateTotal once right away. The response fills the lists and calls loadSpinners, whose
 * default selections fire the spinner listeners that set the selected shipping method, payment
 * method and client code. The bank-account, delivery-address and extra-fields dialogs store their
 * results in fields that placeOrder reads later. placeOrder validates the client type's RNC,
 * builds a PlaceOrderData from those fields and the shared ShoppingCart, and on success clears the
 * cart and opens the success screen.
 */
package com.dm.mpsappclientes.activity.sale;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.AppActivity;
import com.dm.mpsappclientes.adapter.GenericSpinnerAdapter;
import com.dm.mpsappclientes.misc.Constants;
import com.dm.mpsappclientes.misc.ProgressDialog;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.net.Api;
import com.dm.mpsappclientes.net.RetrofitInstance;
import com.dm.mpsappclientes.net.SafeCallback;
import com.dm.mpsappclientes.pojo.BankAccount;
import com.dm.mpsappclientes.pojo.BasicResponse;
import com.dm.mpsappclientes.pojo.CartItem;
import com.dm.mpsappclientes.pojo.ConfirmationOrderData;
import com.dm.mpsappclientes.pojo.CurrentUser;
import com.dm.mpsappclientes.pojo.NcfClientType;
import com.dm.mpsappclientes.pojo.PaymentMethod;
import com.dm.mpsappclientes.pojo.PlaceOrderData;
import com.dm.mpsappclientes.pojo.ShippingMethod;
import com.dm.mpsappclientes.pojo.ShoppingCart;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmOrderActivity extends AppActivity {

    AppCompatSpinner spShippingMethod;
    AppCompatSpinner spPaymentMethod;
    TextView tvAddressSelected;
    TextView tvSubtotal;
    TextView tvItbis;
    TextView tvShippingCost;
    TextView tvTotal;
    TextView tvBankAccountSelected;
    AppCompatSpinner spClientType;
    ProgressDialog dialog;
    ShimmerFrameLayout mShimmerViewContainer;
    ShimmerFrameLayout mShimmerButtonContainer;
    Button btnPlaceOrder;
    ImageButton btnActionExtras;
    ScrollView scrollView;
    /**
     * Running sums are reset and rebuilt on every calculateTotal call. sumTotal holds cart
     * subtotal plus ITBIS only, because shipping is added just for display.
     */
    double sumSubTotal = 0;
    double sumItbis = 0;
    double sumTotal = 0;

    /**
     * These lists are created empty just before the request in getListOfValues and filled only
     * from a non-null response, so spinners are built only after data arrives.
     */
    ArrayList<ShippingMethod> shippingMethods;
    ArrayList<PaymentMethod> paymentMethods;
    ArrayList<BankAccount> bankAccounts;
    ArrayList<NcfClientType> ncfClientTypes;
    GenericSpinnerAdapter<ShippingMethod> shippingMethodsAdapter;
    GenericSpinnerAdapter<PaymentMethod> paymentMethodsAdapter;


    GenericSpinnerAdapter<BankAccount> bankAccountsAdapter;
    GenericSpinnerAdapter<NcfClientType> ncfClientTypeAdapter;

    /**
     * Set by the spinner listeners and the bank dialog. placeOrder reads the codes of the shipping
     * and payment selections, so it relies on the spinners having made a selection first.
     */
    ShippingMethod shippingMethodSelected;
    PaymentMethod paymentMethodSelected;
    BankAccount bankAccountSelected;
    /**
     * Stays null until the delivery dialog is accepted. It becomes an empty string if that dialog
     * is accepted with no text.
     */
    String addressSelected;
    /**
     * Client code sent as the order's cliente. It is set by the client-type spinner listener and
     * by setDefaultClientTypeSelection.
     */
    String codigo_cliente;
    /**
     * These four stay null until the extra-fields dialog is accepted. Null makes placeOrder use
     * the profile RNC and phone. After acceptance they hold the field text even when it is empty,
     * which then replaces the profile value.
     */
    String nota;
    String vendido_a;
    String rnc_cedula_manual;
    String telefono_cliente;
    /**
     * Fallback client type chosen by findDefaultClientType when the user's own client code is not
     * among the loaded types.
     */
    NcfClientType defaultStandardClientType;

    /**
     * Views of the most recent bank-account dialog, reassigned each time createBankDialog builds
     * one.
     */
    AppCompatSpinner spBankAccount;
    TextView tvAccount;
    TextView tvRnc;
    TextView tvAccountType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_order);

        Toolbar actionBar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(actionBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView toolbarTitle = (TextView) actionBar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(getString(R.string.confirm_order_title));
            actionBar.setBackgroundColor(Tools.getCompanyBackgroundColor());
            toolbarTitle.setTextColor(Tools.getCompanyTextColor());
        }

        spShippingMethod = findViewById(R.id.sp_shipping_method);
        spPaymentMethod = findViewById(R.id.sp_payment_method);
        tvAddressSelected = findViewById(R.id.tv_address_selected);
        tvSubtotal = findViewById(R.id.tv_subtotal);
        tvItbis = findViewById(R.id.tv_itbis);
        tvShippingCost = findViewById(R.id.tv_shipping_cost);
        tvTotal = findViewById(R.id.tv_total);
        tvBankAccountSelected = findViewById(R.id.tv_bank_account_selected);
        spClientType = findViewById(R.id.sp_client_type);
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        mShimmerButtonContainer = findViewById(R.id.shimmer_button_container);
        scrollView = findViewById(R.id.scrollview);
        btnPlaceOrder = findViewById(R.id.btn_place_order);
        btnActionExtras = findViewById(R.id.action_extras);

        // The request is asynchronous, so the first calculateTotal shows cart values with no
        // shipping. The total is recomputed once the shipping spinner selects an item.
        getListOfValues();

        calculateTotal();

        // The spinner also fires onItemSelected for the selection made by loadSpinners. A default
        // payment method that requires a voucher therefore opens the bank dialog as soon as the
        // data loads.
        spPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PaymentMethod item = (PaymentMethod) parent.getItemAtPosition(position);
                paymentMethodSelected = item;
                // "S" marks a payment method that needs a bank account. Choosing one opens the
                // bank dialog, and that dialog's confirmation sets bankAccountSelected.
                if(item.getRequire_voucher().equals("S")) {
                    createBankDialog();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spShippingMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ShippingMethod item = (ShippingMethod) parent.getItemAtPosition(position);
                // The selection must be stored before calculateTotal, which reads
                // shippingMethodSelected to add its price to the displayed total.
                shippingMethodSelected = item;
                tvShippingCost.setText(Tools.formatMoney(item.getPrecio(), 2, CompanyModel.getCompany().getMoneda_venta_cliente()));
                calculateTotal();

                // Only delivery methods ("S") ask for an address. Other methods leave any address
                // entered earlier in addressSelected.
                if (item.getDelivery().equals("S")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrderActivity.this);
                    builder.setTitle(getString(R.string.delivery_address));
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dialog_view = inflater.inflate(R.layout.dialog_address, null);
                    builder.setView(dialog_view);
                    builder.setPositiveButton(getString(android.R.string.yes), (dialog, which) -> {
                            EditText edAddress = dialog_view.findViewById(R.id.edDirection);
                            // An empty entry hides the label and clears addressSelected.
                            if (edAddress.getText().length() > 0) {
                                tvAddressSelected.setText(getString(R.string.send_to, edAddress.getText()));
                                addressSelected = edAddress.getText().toString();
                                tvAddressSelected.setVisibility(View.VISIBLE);
                            } else {
                                tvAddressSelected.setText("");
                                addressSelected = "";
                                tvAddressSelected.setVisibility(View.GONE);
                            }
                            dialog.cancel();
                    });
                    // Cancel leaves addressSelected and the label as they were.
                    builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dialog.cancel());

                    builder.show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnPlaceOrder.setOnClickListener(view -> {
                placeOrder();
        });

        // The extras dialog can be opened any number of times. Each time it is prefilled from the
        // values stored last.
        btnActionExtras.setOnClickListener(view -> showExtraFieldsDialog());
    }

    private void placeOrder(){
        // The RNC check runs before the progress dialog appears, so a failed check only shows its
        // toast.
        if (!validateClientTypeRnc()) {
            return;
        }
        dialog = new ProgressDialog(this, this.getString(R.string.sending_wait));
        dialog.show();

        Gson gson = RetrofitInstance.createGson();

        //Fecha actual formateada
        RequestBody requestBody = null;
        Calendar cal = Calendar.getInstance();
        // The document date is formatted as abbreviated English month, two-digit day and
        // four-digit year, using Locale.US so the month name does not depend on the device
        // language.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df=new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        String formattedDate = df.format(cal.getTime());

        PlaceOrderData orderData = new PlaceOrderData();
        orderData.setCliente(codigo_cliente);
        orderData.setCompania(CompanyModel.getCompany().getCodigo());
        orderData.setDocumento(CompanyModel.getCompany().getDocumento_pedido());
        orderData.setFecha_documento(formattedDate);
        orderData.setNumero_documento_movil(Tools.getNextSecuence());
        orderData.setMoneda(CompanyModel.getCompany().getMoneda_venta_cliente());
        // Payment details carry the bank account description only when the method requires a
        // voucher and an account was confirmed in the bank dialog. Otherwise an empty string is
        // sent. The description already ends with the account number in parentheses, added in
        // getListOfValues.
        orderData.setDetalles_pago(paymentMethodSelected.getRequire_voucher().equals("S") && bankAccountSelected != null
                ? bankAccountSelected.getDescripcion() : "");
        orderData.setUsuario(CurrentUser.getUsuario());
        orderData.setDireccion_pedido(addressSelected);
        orderData.setMetodo_envio(shippingMethodSelected.getCodigo());
        orderData.setForma_pago(paymentMethodSelected.getCodigo());
        // A manually entered RNC wins over the profile one, even when it is an empty string.
        if (rnc_cedula_manual != null) {
            orderData.setRnc_cedula(rnc_cedula_manual);
        } else {
            orderData.setRnc_cedula(CurrentUser.getRnc_cedula());
        }
        // Seller name and note are set only after the extras dialog was accepted. Phone falls back
        // to the profile mobile number in the same way as RNC.
        if (vendido_a != null) {
            orderData.setVendido_a(vendido_a);
        }
        if (nota != null) {
            orderData.setNota(nota);
        }
        if (telefono_cliente != null) {
            orderData.setTelefono(telefono_cliente);
        } else {
            orderData.setTelefono(CurrentUser.getTelefono_celular());
        }

        // One detail line per cart item, with the cart's stored price and ITBIS rate. The net
        // prices calculateTotal derives for display are not sent.
        ArrayList<PlaceOrderData.Detalle> detail = new ArrayList<>();
        for (CartItem cartItem : ShoppingCart.getCartList()) {
            PlaceOrderData.Detalle item = new PlaceOrderData.Detalle();
            item.setArticulo(cartItem.getCodigo());
            item.setCantidad(cartItem.getCantidad());
            item.setEmpaque(cartItem.getUnidad_empaque());
            item.setPrecio(cartItem.getPrecio());
            item.setTasa_itbi(cartItem.getTasa_itbis());
            item.setDetalle_articulo(cartItem.getDetalle_articulo());
            detail.add(item);
        }
        orderData.setDetalle(detail);

        try {
            // The order is serialized with the app's Gson, reparsed as a JSONObject and sent as a
            // UTF-8 JSON body. A parse exception only prints its stack trace.
            requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(gson.toJson(orderData)).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<BasicResponse> call = RetrofitInstance.getInstance(this).placeOrder(requestBody);

        call.enqueue(new SafeCallback<BasicResponse>(btnPlaceOrder) {
            @Override
            public void onSuccess(Call<BasicResponse> call, Response<BasicResponse> response) {
                // The progress dialog is closed before the body is inspected, so it closes for
                // every response.
                closeDialog();
                if (response.body() != null){

                    // On CODE_OK the cart is cleared, the success screen opens and this activity
                    // finishes, so Back does not return to the confirmed order. CODE_NO_DATA_FOUND
                    // shows a toast. Other codes or a null body only close the dialog.
                    if (response.body().getCode().equalsIgnoreCase(Constants.CODE_OK)){

                        ShoppingCart.clear();
                        Intent intent = new Intent(ConfirmOrderActivity.this, OrderPlacedSuccessfullyActivity.class);
                        startActivity(intent);
                        finish();

                    }else if (response.body().getCode().equalsIgnoreCase(Constants.CODE_NO_DATA_FOUND)){
                        Toast.makeText(ConfirmOrderActivity.this, getResources().getString(R.string.email_not_found), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(Call<BasicResponse> call, Throwable t) {
                closeDialog();
                Toast.makeText(ConfirmOrderActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * dialog is created only in placeOrder, so it is null until the first order attempt.
     */
    private void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Rebuilds subtotal, ITBIS and total from a copy of the cart. When the company's price
     * includes ITBIS ("S"), the price is first brought back to net. Example: price 118, rate 18
     * gives tasa 0.18 and net 100. Quantity 2 then gives subtotal 200, ITBIS 36 and total 236.
     * Without inclusion the same item gives subtotal 236, ITBIS 42.48 and total 278.48.
     */
    private void calculateTotal() {
        ArrayList<CartItem> productList;
        String precioIncluyeItbis = null;
        String monedaVenta = null;
        productList = new ArrayList<>(ShoppingCart.getCartList());
        sumSubTotal = 0;
        sumItbis = 0;
        sumTotal = 0;
        // With no company loaded, prices are treated as excluding ITBIS and the currency label
        // falls back to "RD$".
        if (CompanyModel.getCompany() != null) {
            precioIncluyeItbis = CompanyModel.getCompany().getPrecio_articulo_incluye_itbis();
            monedaVenta = CompanyModel.getCompany().getMoneda_venta_cliente();
        }
        for (CartItem item : productList) {
            double precio;
            // Tasa_itbis is a percentage, so it is divided by 100 to get a fraction.
            double tasa_itbis = item.getTasa_itbis()/100;

            if (precioIncluyeItbis != null && precioIncluyeItbis.equals("S")){
                precio = item.getPrecio()/(1 + tasa_itbis);
            }else{
                precio = item.getPrecio();
            }

            double subtotal = item.getCantidad() * precio;
            double itbis = subtotal * tasa_itbis;

            sumSubTotal += subtotal;
            sumItbis += itbis;
            sumTotal += subtotal + itbis;
        }

        // Shipping price counts only toward the displayed total. It stays 0 until a shipping
        // method has been selected.
        double shippingPrice = 0;
        if (shippingMethodSelected != null) {
            shippingPrice = shippingMethodSelected.getPrecio();
        }

        String moneda;
        if (monedaVenta != null) {
            moneda = monedaVenta;
        }else {
            moneda = "RD$";
        }

        tvSubtotal.setText(Tools.formatMoney(sumSubTotal, 2, moneda));
        tvItbis.setText(Tools.formatMoney(sumItbis, 2, moneda));
        // The displayed total is cart total plus shipping. sumTotal itself keeps shipping out.
        tvTotal.setText(Tools.formatMoney(sumTotal + shippingPrice, 2, moneda));
    }

    /**
     * Shows shimmer placeholders while the lists load, then hides them whether the call succeeds
     * or fails.
     */
    private void getListOfValues() {

        shippingMethods = new ArrayList<>();
        paymentMethods = new ArrayList<>();
        bankAccounts = new ArrayList<>();
        ncfClientTypes = new ArrayList<>();

        mShimmerViewContainer.startShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerButtonContainer.startShimmerAnimation();
        mShimmerButtonContainer.setVisibility(View.VISIBLE);


        String rnc_cedula = "";
        // The RNC is sent only for enrolled users ("S"). Others send an empty string.
        if (CurrentUser.getEnrolado().equals("S")){
            rnc_cedula = CurrentUser.getRnc_cedula();
        }

        Api api = RetrofitInstance.getInstance(this);
        Call<ConfirmationOrderData> call = api.getConfirmationOrderData(rnc_cedula);
        call.enqueue(new Callback<ConfirmationOrderData>() {
            @Override
            public void onResponse(Call<ConfirmationOrderData> call, Response<ConfirmationOrderData> response) {
                if (response.body() != null) {
                    ConfirmationOrderData data = response.body();
                    // Each item is copied into a new object. For bank accounts the description
                    // gets the number appended, e.g. description "Main" and number "123" become
                    // "Main (123)".
                    for (ShippingMethod item : data.getShippingMethods()) {
                        shippingMethods.add(new ShippingMethod(item.getCodigo(), item.getDescripcion(), item.getPrecio(), item.getPor_defecto(), item.getDelivery()));
                    }
                    for (PaymentMethod item : data.getPaymentMethods()) {
                        paymentMethods.add(new PaymentMethod(item.getCodigo(), item.getDescripcion(), item.getPor_defecto(), item.getRequire_voucher()));
                    }
                    for (BankAccount item : data.getBankAccounts()) {
                        bankAccounts.add(new BankAccount(item.getCodigo(), item.getDescripcion() + " (" + item.getNumero() +")", item.getNumero(), item.getPor_defecto(), item.getRnc_cedula(), item.getTipo_cuenta()));
                    }
                    for (NcfClientType item : data.getNcfClientType()) {
                        ncfClientTypes.add(new NcfClientType(item.getCliente(), item.getNombre(), item.getRnc(), item.getDescripcion_direccion(), item.getExento_itbis(), item.getCliente_requiere_rnc_cedula()));
                    }
                    // Spinners are built only when a body arrived. A null body still reveals the
                    // content, but without the place-order button.
                    loadSpinners();
                }

                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);
                mShimmerButtonContainer.stopShimmerAnimation();
                mShimmerButtonContainer.setVisibility(View.GONE);

                // The content becomes visible on a response, the place-order button only with the
                // lists. After a failure both stay hidden.
                scrollView.setVisibility(View.VISIBLE);
                btnPlaceOrder.setVisibility(response.body() != null ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<ConfirmationOrderData> call, Throwable t) {

                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);
                mShimmerButtonContainer.stopShimmerAnimation();
                mShimmerButtonContainer.setVisibility(View.GONE);

                Toast.makeText(ConfirmOrderActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * findDefaultClientType must run before setDefaultClientTypeSelection, which relies on
     * defaultStandardClientType. The default selections run after the adapters are set, because
     * setSelection needs the adapter's items.
     */
    private void loadSpinners() {
        shippingMethodsAdapter = new GenericSpinnerAdapter<>(this, R.layout.list_item_generic_spinner, shippingMethods);
        spShippingMethod.setAdapter(shippingMethodsAdapter);

        paymentMethodsAdapter = new GenericSpinnerAdapter<>(this, R.layout.list_item_generic_spinner, paymentMethods);
        spPaymentMethod.setAdapter(paymentMethodsAdapter);

        findDefaultClientType();
        ncfClientTypeAdapter = new GenericSpinnerAdapter<>(this, R.layout.list_item_generic_spinner, ncfClientTypes);
        spClientType.setAdapter(ncfClientTypeAdapter);

        spClientType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                NcfClientType item = (NcfClientType) parent.getItemAtPosition(position);
                // Items without a client code leave codigo_cliente unchanged.
                if (item != null && item.getCliente() != null) {
                    codigo_cliente = item.getCliente();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // The loop does not stop at the first match, so with several defaults the last wins. For
        // example, defaults at positions 1 and 3 select 3.
        for (int i = 0; i < shippingMethodsAdapter.getCount(); i++) {
            if (Objects.requireNonNull(shippingMethodsAdapter.getItem(i)).getPor_defecto().equals("S")) {
                spShippingMethod.setSelection(i);
            }
        }

        for (int i = 0; i < paymentMethodsAdapter.getCount(); i++) {
            if (Objects.requireNonNull(paymentMethodsAdapter.getItem(i)).getPor_defecto().equals("S")) {
                spPaymentMethod.setSelection(i);
            }
        }


        setDefaultClientTypeSelection();
    }

    /**
     * Builds a new bank-account dialog on each call. The spinner starts on the default account,
     * and its listener shows the account type, RNC and number of each selected account. Confirming
     * stores the selected account and shows its description on the main screen. Cancel keeps the
     * earlier choice.
     */
    private void createBankDialog() {
        AlertDialog.Builder bankAccountDialogBuilder = new AlertDialog.Builder(this);
        bankAccountDialogBuilder.setTitle(getString(R.string.bank_account));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialog_view = inflater.inflate(R.layout.dialog_bank_account, null);
        bankAccountDialogBuilder.setView(dialog_view);
        bankAccountDialogBuilder.setPositiveButton(getString(android.R.string.yes), (dialog, which) -> {
                // This local variable refers to the same spinner view in dialog_view that the
                // field is assigned to below.
                AppCompatSpinner spBankAccount = dialog_view.findViewById(R.id.spBankAccount);
                bankAccountSelected = (BankAccount) spBankAccount.getSelectedItem();
                tvBankAccountSelected.setText(getString(R.string.bank_account_selected, bankAccountSelected.getDescripcion()));
                tvBankAccountSelected.setVisibility(View.VISIBLE);
                dialog.cancel();
        });
        bankAccountDialogBuilder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dialog.cancel());


        spBankAccount = dialog_view.findViewById(R.id.spBankAccount);
        tvAccount = dialog_view.findViewById(R.id.tvAccount);
        tvRnc = dialog_view.findViewById(R.id.tvRnc);
        tvAccountType = dialog_view.findViewById(R.id.tvAccountType);

        // The adapter reads the shared bankAccounts list loaded in getListOfValues, so the dialog
        // lists whatever that response contained.
        bankAccountsAdapter = new GenericSpinnerAdapter<>(getApplicationContext(), R.layout.list_item_generic_spinner, bankAccounts);
        spBankAccount.setAdapter(bankAccountsAdapter);

        // As with the other spinners, the last account marked "S" wins.
        for (int i = 0; i < bankAccountsAdapter.getCount(); i++) {
            if (Objects.requireNonNull(bankAccountsAdapter.getItem(i)).getPor_defecto().equals("S")) {
                spBankAccount.setSelection(i);
            }
        }

        spBankAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BankAccount item = (BankAccount) parent.getItemAtPosition(position);
                tvAccountType.setText(item.getTipo_cuenta());
                tvRnc.setText(item.getRnc_cedula());
                tvAccount.setText(item.getNumero());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        bankAccountDialogBuilder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen without sending anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Edits seller name, RNC, phone and note. autoDismiss(false) and cancelable(false) mean the
     * dialog closes only through its two buttons, each of which dismisses it explicitly. Accepting
     * stores all four texts. Cancel keeps the earlier values.
     */
    public void showExtraFieldsDialog(){
        MaterialDialog mdialog = new MaterialDialog.Builder(this)
                .title(R.string.campos_adicionales)
                .customView(R.layout.dialog_extra_field_view, true)
                .positiveText(R.string.aceptar)
                .negativeText(R.string.cancelar)
                .autoDismiss(false)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The texts are read from the dialog itself, so values typed and then
                        // cancelled are lost the next time the dialog is built.
                        EditText txtSellTo = dialog.findViewById(R.id.txtSellTo);
                        EditText txtRnc = dialog.findViewById(R.id.txtRnc);
                        EditText txtphone = dialog.findViewById(R.id.txtphone);
                        EditText txtNote = dialog.findViewById(R.id.txtNote);
                        nota = txtNote.getText().toString();
                        vendido_a = txtSellTo.getText().toString();
                        rnc_cedula_manual = txtRnc.getText().toString();
                        telefono_cliente = txtphone.getText().toString();
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();

        // Prefill uses the stored values. RNC and phone fall back to the profile until a manual
        // value exists, so accepting without edits copies the profile values into the manual
        // fields.
        if (mdialog.getCustomView() != null) {
            EditText txtSellTo = mdialog.getCustomView().findViewById(R.id.txtSellTo);
            EditText txtRnc = mdialog.getCustomView().findViewById(R.id.txtRnc);
            EditText txtphone = mdialog.getCustomView().findViewById(R.id.txtphone);
            EditText txtNote = mdialog.getCustomView().findViewById(R.id.txtNote);
            txtNote.setText(nota);
            txtSellTo.setText(vendido_a);
            txtRnc.setText(rnc_cedula_manual != null ? rnc_cedula_manual : CurrentUser.getRnc_cedula());
            txtphone.setText(telefono_cliente != null ? telefono_cliente : CurrentUser.getTelefono_celular());
        }
        mdialog.show();
    }

    /**
     * Picks the first client type whose requirement flag is not "SI", ignoring case. A null flag
     * counts as not requiring an RNC. For example, types [A "SI", B "NO", C null] give B. If every
     * type requires an RNC, the first type is used. An empty list leaves the result null.
     */
    private void findDefaultClientType() {
        defaultStandardClientType = null;
        if (ncfClientTypes == null) {
            return;
        }

        // First client type that does not require RNC/Cédula
        for (NcfClientType item : ncfClientTypes) {
            String requiresRnc = item.getCliente_requiere_rnc_cedula();
            if (!"SI".equalsIgnoreCase(requiresRnc) && defaultStandardClientType == null) {
                defaultStandardClientType = item;
            }
        }

        if (defaultStandardClientType == null && ncfClientTypes != null && !ncfClientTypes.isEmpty()) {
            defaultStandardClientType = ncfClientTypes.get(0);
        }
    }

    /**
     * Prefers the type whose client code equals the user's own code and stops at the first match.
     * Otherwise it selects the default standard type. If neither is found, the spinner keeps its
     * initial position and codigo_cliente comes from its listener.
     */
    private void setDefaultClientTypeSelection() {
        for (int i = 0; i < ncfClientTypeAdapter.getCount(); i++) {
            NcfClientType item = ncfClientTypeAdapter.getItem(i);
            if (item != null && item.getCliente() != null && item.getCliente().equals(CurrentUser.getCodigo_cliente())) {
                spClientType.setSelection(i);
                codigo_cliente = item.getCliente();
                return;
            }
        }
        // When the fallback matches, codigo_cliente is set directly so it does not depend on the
        // listener firing.
        if (defaultStandardClientType != null) {
            for (int i = 0; i < ncfClientTypeAdapter.getCount(); i++) {
                NcfClientType item = ncfClientTypeAdapter.getItem(i);
                if (item != null && item.getCliente() != null && item.getCliente().equals(defaultStandardClientType.getCliente())) {
                    spClientType.setSelection(i);
                    codigo_cliente = item.getCliente();
                    return;
                }
            }
        }
    }

    /**
     * Passes whenever nothing is selected or the lists never loaded. The RNC checked is the one
     * the order sends: the extra-fields dialog's once it was accepted, else the profile's.
     */
    private boolean validateClientTypeRnc() {
        int selectedPosition = spClientType.getSelectedItemPosition();
        // A negative position means the spinner has no items or no selection. A null adapter means
        // loadSpinners never ran.
        if (selectedPosition < 0 || ncfClientTypeAdapter == null) {
            return true;
        }
        NcfClientType selectedClientType = ncfClientTypeAdapter.getItem(selectedPosition);
        if (selectedClientType == null) {
            return true;
        }
        String requiresRnc = selectedClientType.getCliente_requiere_rnc_cedula();
        // Only a flag equal to "SI", ignoring case, demands an RNC, matching the rule in
        // findDefaultClientType.
        if (!"SI".equalsIgnoreCase(requiresRnc)) {
            return true;
        }
        String userRnc = rnc_cedula_manual != null ? rnc_cedula_manual : CurrentUser.getRnc_cedula();
        // TextUtils.isEmpty treats both null and "" as missing, so a manual RNC left blank in the
        // extras dialog also blocks the order.
        if (TextUtils.isEmpty(userRnc)) {
            Toast.makeText(this, "Este tipo de facturación requiere RNC/Cédula. Por favor actualiza tu perfil.", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
