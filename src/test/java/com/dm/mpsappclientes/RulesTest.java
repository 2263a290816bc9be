package com.dm.mpsappclientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.pojo.ShoppingCart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/** The rules the cart and its quantities rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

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
        assertEquals(0, Tools.cleanNumberInt("  "));
        assertEquals(0, Tools.cleanNumberInt("2.0"));
        assertEquals(0, Tools.cleanNumberInt("-3"));
        assertEquals(999999, Tools.cleanNumberInt("1000000"));
        assertEquals(999999, Tools.cleanNumberInt("99999999999"));
        // Quantity text that carries the company currency.
        company("N");
        assertEquals(1250, Tools.cleanNumberInt("RD$ 1,250"));
    }

    /** The same instant read in two zones: 1 and 13 o'clock of one day give two sequences. */
    @Test
    public void documentSequencesOfMorningAndAfternoonDiffer() {
        company("N");
        TimeZone zone = TimeZone.getDefault();
        int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        try {
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 1 - hour)));
            String morning = Tools.getNextSecuence();
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 13 - hour)));
            assertNotEquals(morning, Tools.getNextSecuence());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
