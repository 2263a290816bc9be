package com.dm.mpsappclientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dm.mpsappclientes.adapter.GenericSpinnerAdapter;
import com.dm.mpsappclientes.adapter.SpinnerClientAdapter;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.pojo.BankAccount;
import com.dm.mpsappclientes.pojo.NcfClientType;
import com.dm.mpsappclientes.pojo.PaymentMethod;
import com.dm.mpsappclientes.pojo.ShippingMethod;
import com.dm.mpsappclientes.pojo.ShoppingCart;
import com.dm.mpsappclientes.pojo.SpinnerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules the cart, checkout, history and statement screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(context);

    private static void company(String precioIncluyeItbis) {
        CompanyModel.deleteAll();
        CompanyModel company = new CompanyModel();
        company.setPrecio_articulo_incluye_itbis(precioIncluyeItbis);
        company.setMoneda_venta_cliente("RD$");
        company.save();
    }

    @Test
    public void cartTotalsWithAndWithoutItbisInPrices() {
        company("N");
        ShoppingCart.initialize(context);
        ShoppingCart.clear();
        // The same code and unit make one line (1 + 1); the item to quote adds nothing.
        ShoppingCart.addToCart(OrderTest.item("PT-001", 118, 1));
        ShoppingCart.addToCart(OrderTest.item("PT-001", 118, 1));
        ShoppingCart.addToCart(OrderTest.item("EL-001", 0, 4));
        assertEquals(2, ShoppingCart.getCartList().size());
        // 118 is the net price: 236 + 18 % ITBIS.
        assertEquals(278.48, ShoppingCart.getTotal(), 1e-9);
        // 118 already holds the 18 %: 2 x 100 + 36.
        company("S");
        assertEquals(236.0, ShoppingCart.getTotal(), 1e-9);
        // No company: prices count as net.
        CompanyModel.deleteAll();
        assertEquals(278.48, ShoppingCart.getTotal(), 1e-9);
        ShoppingCart.clear();
    }

    @Test
    public void cleanNumberIntKeepsWholeQuantities() {
        assertEquals(1250, Tools.cleanNumberInt(" $1,250 "));
        assertEquals(7, Tools.cleanNumberInt("7"));
        assertEquals(0, Tools.cleanNumberInt(null));
        assertEquals(0, Tools.cleanNumberInt("  "));
        assertEquals(0, Tools.cleanNumberInt("2.0"));
        assertEquals(0, Tools.cleanNumberInt("-3"));
        assertEquals(0, Tools.cleanNumberInt("abc"));
        assertEquals(999999, Tools.cleanNumberInt("1000000"));
        assertEquals(999999, Tools.cleanNumberInt("99999999999"));
    }

    /** The row's label, the same in the spinner and in its drop-down. */
    private String label(ArrayAdapter<?> adapter, int position) {
        String shown = ((TextView) adapter.getView(position, null, parent).findViewById(R.id.title)).getText().toString();
        assertEquals(shown, ((TextView) adapter.getDropDownView(position, null, parent).findViewById(R.id.title)).getText().toString());
        return shown;
    }

    @Test
    public void genericSpinnerAdapterLabelsEachTypeAtItsOwnPosition() {
        List<ShippingMethod> shipping = List.of(new ShippingMethod("RT", "RETIRO EN TIENDA", 0, "S", "N"),
                new ShippingMethod("DL", "ENTREGA A DOMICILIO", 250, "N", "S"));
        GenericSpinnerAdapter<ShippingMethod> adapter = new GenericSpinnerAdapter<>(context, R.layout.list_item_generic_spinner, shipping);
        assertEquals(2, adapter.getCount());
        assertSame(shipping.get(1), adapter.getItem(1));
        assertEquals("ENTREGA A DOMICILIO", label(adapter, 1));
        assertEquals("EFECTIVO", label(new GenericSpinnerAdapter<>(context, R.layout.list_item_generic_spinner,
                List.of(new PaymentMethod("EF", "EFECTIVO", "S", "N"))), 0));
        assertEquals("BANCO UNO", label(new GenericSpinnerAdapter<>(context, R.layout.list_item_generic_spinner,
                List.of(new BankAccount("B1", "BANCO UNO", "100-2", "S", "101", "CORRIENTE"))), 0));
        assertEquals("CREDITO FISCAL", label(new GenericSpinnerAdapter<>(context, R.layout.list_item_client_type,
                List.of(new NcfClientType("CF", "CONSUMIDOR FINAL"), new NcfClientType("CR", "CREDITO FISCAL"))), 1));
    }

    @Test
    public void spinnerClientAdapterShowsBalanceOrDocumentTotalPerSource() {
        company("N");
        List<SpinnerClient> clients = List.of(new SpinnerClient("01", "C0101", "FERRETERIA", 4313, "EC"),
                new SpinnerClient("01", "C0102", "SUCURSAL NORTE", 9700, "HD"));
        SpinnerClientAdapter adapter = new SpinnerClientAdapter(context, clients);
        assertEquals(2, adapter.getCount());
        assertSame(clients.get(1), adapter.getItem(1));
        String[] shown = {"FERRETERIA Balance RD$ 4,313.00", "SUCURSAL NORTE Monto total RD$ 9,700.00"};
        for (int i = 0; i < 2; i++) {
            View row = adapter.getView(i, null, parent);
            assertEquals(shown[i], AppTestCase.text(row, R.id.txt_client) + " " + AppTestCase.text(row, R.id.txt_title_total)
                    + " " + AppTestCase.text(row, R.id.txt_total));
        }
    }
}
