/*
 * Exercises the cart and checkout screens end to end. openCart signs in, fills the static
 * ShoppingCart with one priced line and one zero-priced line, and opens the cart from Home;
 * checkOut then moves on to the confirm screen. Dialogs are taken from ShadowDialog's latest one
 * and closed through their positive button, so each step names the dialog before it to avoid
 * reading a stale one. Results are checked on screen, in the saved preferences, and in
 * server.data(), where a placed order is appended to the documentos array.
 */
package com.dm.mpsappclientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dm.mpsappclientes.activity.HomeActivity;
import com.dm.mpsappclientes.activity.sale.ConfirmOrderActivity;
import com.dm.mpsappclientes.activity.sale.OrderPlacedSuccessfullyActivity;
import com.dm.mpsappclientes.activity.sale.ShoppingCartActivity;
import com.dm.mpsappclientes.activity.user.DocumentHistoryActivity;
import com.dm.mpsappclientes.pojo.CartItem;
import com.dm.mpsappclientes.pojo.NcfClientType;
import com.dm.mpsappclientes.pojo.ShoppingCart;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 12 and 13: the cart, then the order confirmed and placed. A phone-sized screen shows every cart row. */
@Config(qualifiers = "w411dp-h914dp")
public class OrderTest extends AppTestCase {

    /**
     * Builds a cart line whose name is its own code, packed per unit and taxed at 18%. A price of
     * 0 gives the line the cart shows as one to quote.
     */
    static CartItem item(String codigo, double precio, int cantidad) {
        CartItem item = new CartItem();
        item.setCodigo(codigo);
        item.setNombre(codigo);
        item.setUnidad_empaque("UND");
        item.setTasa_itbis(18);
        item.setPrecio(precio);
        item.setCantidad(cantidad);
        return item;
    }

    static String totals(View screen) {
        // Joins subtotal, tax and total with single spaces, the form the assertions compare
        // against.
        return text(screen, R.id.tv_subtotal) + " " + text(screen, R.id.tv_itbis) + " " + text(screen, R.id.tv_total);
    }

    /** Signs the user in, fills the cart (one priced line, one to quote) and opens it from Home. */
    static ShoppingCartActivity openCart(String user, String password) {
        HomeActivity home = signIn(user, password);
        // Cleared first because ShoppingCart is used through static calls and may still hold lines
        // from earlier work in the same process.
        ShoppingCart.clear();
        ShoppingCart.addToCart(item("HM-001", 450, 2));
        ShoppingCart.addToCart(item("EL-001", 0, 1));
        home.findViewById(R.id.btn_go_to_shopping_cart).performClick();
        ShoppingCartActivity cart = follow(home, ShoppingCartActivity.class);
        // Two rows are expected: the priced line and the one to quote.
        settle(() -> ((RecyclerView) cart.findViewById(R.id.rv_products)).getChildCount() == 2);
        return cart;
    }

    static ConfirmOrderActivity checkOut(ShoppingCartActivity cart) {
        cart.findViewById(R.id.btnGoToCheckOut).performClick();
        ConfirmOrderActivity confirm = follow(cart, ConfirmOrderActivity.class);
        // The place-order label appearing marks the confirm screen as loaded.
        settle(() -> texts(confirm.getWindow().getDecorView()).contains("Realizar pedido"));
        return confirm;
    }

    /** The dialog opened after the one before, once it shows. */
    static Dialog nextDialog(Dialog before) {
        // ShadowDialog can still report a dismissed dialog as the latest, so the new one must
        // differ from before. With null, any dialog that is showing qualifies.
        settle(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static void accept(Dialog dialog) {
        // button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        settle(() -> !dialog.isShowing());
    }

    static String values(JsonObject o, String... keys) {
        List<String> out = new ArrayList<>();
        for (String key : keys) {
            // Every key must be present: JsonObject.get returns null for a missing key, and
            // getAsString then throws.
            out.add(o.get(key).getAsString());
        }
        return String.join(" | ", out);
    }

    @Test
    public void cartQuantitiesNoteRemoveAndTotals() {
        ShoppingCartActivity cart = openCart("ana@ejemplo.example", "clave123");
        View screen = cart.getWindow().getDecorView();
        RecyclerView rv = cart.findViewById(R.id.rv_products);
        assertTrue(texts(screen).contains("Cotizar"));
        // Only HM-001 counts: 2 × 450 = 900, 18% tax is 162, and the total is 1,062. The quote
        // line at 0 adds nothing.
        assertEquals("RD$ 900.00 RD$ 162.00 RD$ 1,062.00", totals(screen));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.tv_quotation_notice).getVisibility());

        rv.getChildAt(0).findViewById(R.id.btn_plus).performClick();
        // Plus raises the quantity from 2 to 3: 3 × 450 = 1,350, tax 243, total 1,593.
        settle(() -> totals(screen).equals("RD$ 1,350.00 RD$ 243.00 RD$ 1,593.00"));
        assertEquals("3", text(rv.getChildAt(0), R.id.ed_quantity));
        ((EditText) rv.getChildAt(0).findViewById(R.id.ed_quantity)).setText("5");
        // Typing 5 recalculates without any button: 5 × 450 = 2,250.
        settle(() -> text(screen, R.id.tv_subtotal).equals("RD$ 2,250.00"));

        rv.getChildAt(0).findViewById(R.id.tv_product_note).performClick();
        // Tapping the note opens an AlertDialog whose view is the text field itself.
        Dialog note = nextDialog(null);
        ((EditText) shadowOf((android.app.AlertDialog) note).getView()).setText("Con mango de fibra");
        accept(note);
        assertEquals("Con mango de fibra", text(rv.getChildAt(0), R.id.tv_product_note));

        // Removing the quote line leaves only priced items, so the quotation notice goes away.
        // 2,250 plus 405 tax makes 2,655.
        rv.getChildAt(1).findViewById(R.id.btn_remove).performClick();
        settle(() -> rv.getChildCount() == 1);
        assertEquals("RD$ 2,250.00 RD$ 405.00 RD$ 2,655.00", totals(screen));
        assertEquals(View.GONE, cart.findViewById(R.id.tv_quotation_notice).getVisibility());
        // The cart is saved per user, under a key ending in the signed-in email.
        String saved = cart.getSharedPreferences("login_var", Context.MODE_PRIVATE)
                .getString("shopping_cart_ana@ejemplo.example", "");
        // The saved JSON is the failure message, so a mismatch shows what was stored.
        assertTrue(saved, saved.contains("\"cantidad\":5") && saved.contains("Con mango de fibra") && !saved.contains("EL-001"));
    }

    @Test
    public void confirmOrderPlacesItAndHistoryShowsIt() {
        ConfirmOrderActivity confirm = checkOut(openCart("ana@ejemplo.example", "clave123"));
        View screen = confirm.getWindow().getDecorView();
        // Pickup and cash are the defaults, and the total is the cart's 1,062.
        assertTrue(texts(screen).containsAll(List.of("RETIRO EN TIENDA", "EFECTIVO", "FERRETERIA EL MARTILLO SRL", "RD$ 1,062.00")));

        // Home delivery asks for the address and adds its cost.
        ((Spinner) confirm.findViewById(R.id.sp_shipping_method)).setSelection(1);
        Dialog address = nextDialog(null);
        ((EditText) address.findViewById(R.id.edDirection)).setText("Calle 5 #12, Santiago");
        accept(address);
        assertEquals("Enviar a: Calle 5 #12, Santiago", text(screen, R.id.tv_address_selected));
        // Delivery adds 250: 1,062 + 250 = 1,312.
        assertEquals("RD$ 250.00 RD$ 1,312.00", text(screen, R.id.tv_shipping_cost) + " " + text(screen, R.id.tv_total));

        // A transfer asks for the bank account, the default one first.
        ((Spinner) confirm.findViewById(R.id.sp_payment_method)).setSelection(1);
        // Passing the address dialog skips it while it may still be ShadowDialog's latest.
        Dialog bank = nextDialog(address);
        // The default account is shown before any choice is made.
        settle(() -> text(bank.getWindow().getDecorView(), R.id.tvAccount).equals("100-200300-4"));
        ((Spinner) bank.findViewById(R.id.spBankAccount)).setSelection(1);
        settle(() -> text(bank.getWindow().getDecorView(), R.id.tvAccountType).equals("AHORROS"));
        accept(bank);
        assertEquals("Cuenta seleccionada: BANCO DOS (960-112233-1)", text(screen, R.id.tv_bank_account_selected));

        // The extra fields start from the profile.
        confirm.findViewById(R.id.action_extras).performClick();
        View fields = ((MaterialDialog) nextDialog(bank)).getCustomView();
        // The RNC comes prefilled from the user's profile.
        assertEquals("131234567", text(fields, R.id.txtRnc));
        ((EditText) fields.findViewById(R.id.txtSellTo)).setText("JUAN ROSARIO");
        ((EditText) fields.findViewById(R.id.txtNote)).setText("Entregar en la tarde");
        // The MaterialDialog is closed through its positive button like the other dialogs.
        accept(ShadowDialog.getLatestDialog());

        confirm.findViewById(R.id.btn_place_order).performClick();
        OrderPlacedSuccessfullyActivity done = follow(confirm, OrderPlacedSuccessfullyActivity.class);
        assertTrue(texts(done.getWindow().getDecorView()).contains("Su pedido se envió correctamente."));
        // Placing the order empties the cart.
        assertTrue(ShoppingCart.getCartList().isEmpty());
        done.findViewById(R.id.btn_back).performClick();
        HomeActivity home = follow(done, HomeActivity.class);

        JsonArray documents = server.data().getAsJsonArray("documentos");
        // The new order is the last entry of documentos. Its header fields and lines are checked
        // against the choices made above.
        JsonObject order = documents.get(documents.size() - 1).getAsJsonObject();
        assertEquals("PED | 00000311 | C0101 | DL | TR | BANCO DOS (960-112233-1) | Calle 5 #12, Santiago | JUAN ROSARIO"
                        + " | Entregar en la tarde | 131234567",
                values(order, "documento", "numero_documento", "cliente", "metodo_envio", "forma_pago", "detalles_pago",
                        "direccion_pedido", "vendido_a", "nota", "rnc_factura"));
        JsonArray lines = order.getAsJsonArray("lineas");
        // Lines keep the cart's order and quantities, the zero-priced line included.
        assertEquals("HM-001 | 2 | EL-001 | 1", values(lines.get(0).getAsJsonObject(), "articulo", "cantidad") + " | "
                + values(lines.get(1).getAsJsonObject(), "articulo", "cantidad"));

        // The history's orders tab lists it.
        DocumentHistoryActivity history = menu(home, 3, DocumentHistoryActivity.class);
        ((ViewPager2) history.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // Both the new order and the already listed 310 must appear.
        settle(() -> texts(history.getWindow().getDecorView()).containsAll(List.of("PED-00000311", "PED-00000310")));
    }

    @Test
    public void fiscalClientTypeNeedsTheUsersRnc() {
        ConfirmOrderActivity confirm = checkOut(openCart("luis@ejemplo.example", "luis2024"));
        // Luis is not enrolled: the company's client types only, his own one chosen.
        Spinner types = confirm.findViewById(R.id.sp_client_type);
        // Three types are offered to a user who is not enrolled, and CF is preselected.
        assertEquals(3, types.getCount());
        assertEquals("CF", ((NcfClientType) types.getSelectedItem()).getCliente());

        // Type 1 needs an RNC, which this user's profile lacks.
        types.setSelection(1);
        confirm.findViewById(R.id.btn_place_order).performClick();
        assertEquals("Este tipo de facturación requiere RNC/Cédula. Por favor actualiza tu perfil.", ShadowToast.getTextOfLatestToast());
        // The order is refused without a request: no screen is started, and documentos still holds
        // its 6 orders.
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertEquals(6, server.data().getAsJsonArray("documentos").size());

        // The RNC typed in the extra fields is the one the order sends, so it satisfies the type.
        confirm.findViewById(R.id.action_extras).performClick();
        View fields = ((MaterialDialog) nextDialog(null)).getCustomView();
        ((EditText) fields.findViewById(R.id.txtRnc)).setText("40212345678");
        accept(ShadowDialog.getLatestDialog());
        confirm.findViewById(R.id.btn_place_order).performClick();
        follow(confirm, OrderPlacedSuccessfullyActivity.class);
        JsonArray documents = server.data().getAsJsonArray("documentos");
        // Index 6 is the seventh document, the one just placed, carrying type CR and the typed
        // RNC.
        assertEquals("CR | 40212345678", values(documents.get(6).getAsJsonObject(), "cliente", "rnc_factura"));
    }

    /** A server error on the lists leaves nothing to order with: no place-order button. */
    @Test
    public void listsServerErrorLeavesNoPlaceOrderButton() {
        ShoppingCartActivity cart = openCart("luis@ejemplo.example", "luis2024");
        // Removing the shipping methods from the data makes the lists request fail.
        server.data().remove("metodos_envio");
        cart.findViewById(R.id.btnGoToCheckOut).performClick();
        ConfirmOrderActivity confirm = follow(cart, ConfirmOrderActivity.class);
        // The shimmer being gone means loading has ended, including when it ends in an error.
        settle(() -> confirm.findViewById(R.id.shimmer_view_container).getVisibility() == View.GONE);
        assertEquals(View.GONE, confirm.findViewById(R.id.btn_place_order).getVisibility());
    }
}
