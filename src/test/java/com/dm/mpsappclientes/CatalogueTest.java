/*
 * Drives the product catalogue and the product detail screen under Robolectric, signing in through
 * the base class and reaching the catalogue from Home. Helpers open the catalogue, read every
 * row's name by binding each adapter position, choose a category in the spinner, search, and open
 * a product's detail. The tests chain these calls and use settle to wait until the list matches
 * what they expect. Cart state is checked through the JSON the app stores in shared preferences
 * under a per-user key.
 */
package com.dm.mpsappclientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import com.dm.mpsappclientes.activity.HomeActivity;
import com.dm.mpsappclientes.activity.sale.ListOfProductsActivity;
import com.dm.mpsappclientes.activity.sale.ProductDetailActivity;
import com.dm.mpsappclientes.pojo.Category;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Jobs 10 and 11: the catalogue (from Home's side menu) and a product's detail. */
public class CatalogueTest extends AppTestCase {

    /**
     * The PLOMERIA category's five products in the order the list shows them; tests compare
     * against it after a category change and after an offers filter is turned off.
     */
    private static final String[] PLOMERIA = {"CODO PVC 1/2\"", "LLAVE DE LAVAMANOS CROMADA",
            "MEZCLADORA DE COCINA", "PEGAMENTO PVC 1/4 GL", "TUBO PVC 1/2\" X 19'"};

    /**
     * Returns the controller rather than the activity so a test can pause, stop and restart the
     * catalogue later.
     */
    private static ActivityController<ListOfProductsActivity> openCatalogue() {
        HomeActivity home = signIn("ana@ejemplo.example", "clave123");
        // Position 2 of the side menu starts the catalogue; the started intent is then fed to a
        // controller by hand instead of through follow.
        menuEntry(home, 2);
        settle(() -> shadowOf(home).peekNextStartedActivity() != null);
        ActivityController<ListOfProductsActivity> controller = Robolectric.buildActivity(
                ListOfProductsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        RecyclerView rv = controller.get().findViewById(R.id.rv_products);
        // Waits until the first page holds 10 items, so the tests start from a loaded list.
        settle(() -> rv.getAdapter().getItemCount() == 10);
        return controller;
    }

    /** The product names of the whole list, as its rows show them when scrolled to. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<String> names(RecyclerView rv) {
        // Raw types let any adapter be driven generically; the unchecked warnings are suppressed
        // above.
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position because the RecyclerView lays
            // out only the rows that fit on screen; reading its children alone would miss the rest
            // of the list.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(((TextView) holder.itemView.findViewById(R.id.tv_product_name)).getText().toString());
        }
        return out;
    }

    /** Waits for the catalogue's request to end, then checks the list. */
    static void assertProducts(ListOfProductsActivity catalogue, String... expected) {
        RecyclerView rv = catalogue.findViewById(R.id.rv_products);
        View loading = catalogue.findViewById(R.id.shimmer_view_container);
        List<String> want = List.of(expected);
        try {
            // All three conditions must hold at once: the shimmer is hidden, the count matches,
            // and the names match in order.
            settle(() -> loading.getVisibility() == View.GONE && rv.getAdapter().getItemCount() == want.size()
                    && names(rv).equals(want));
        } catch (AssertionError e) {
            // settle only reports that the wait timed out, so the comparison is run again to show
            // the expected and actual names in the failure.
            assertEquals(want, names(rv));
        }
    }

    /**
     * Matches on the category's description, selects the first match, and fails if no entry in the
     * spinner has that text.
     */
    private static void pick(ListOfProductsActivity catalogue, String descripcion) {
        Spinner spinner = catalogue.findViewById(R.id.sp_category);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (descripcion.equals(((Category) spinner.getAdapter().getItem(i)).getDescripcion())) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no category " + descripcion);
    }

    private static void search(ListOfProductsActivity catalogue, String text) {
        ((EditText) catalogue.findViewById(R.id.ed_search)).setText(text);
        catalogue.findViewById(R.id.btn_search).performClick();
    }

    private static ProductDetailActivity openProduct(ListOfProductsActivity catalogue, String name) {
        RecyclerView rv = catalogue.findViewById(R.id.rv_products);
        // indexOf returns -1 when the name is missing; scrolling there would then never produce a
        // holder, and the settle below would fail.
        int at = names(rv).indexOf(name);
        rv.scrollToPosition(at);
        // The row must be laid out before it can be clicked, so this waits for a holder at that
        // adapter position.
        settle(() -> rv.findViewHolderForAdapterPosition(at) != null);
        rv.findViewHolderForAdapterPosition(at).itemView.performClick();
        return follow(catalogue, ProductDetailActivity.class);
    }

    private static JsonArray savedCart() {
        String json = RuntimeEnvironment.getApplication().getSharedPreferences("login_var", Context.MODE_PRIVATE)
                .getString("shopping_cart_ana@ejemplo.example", "[]");
        return JsonParser.parseString(json).getAsJsonArray();
    }

    @Test
    public void categorySearchOffersAndSecondPage() {
        // The category spinner starts on HERRAMIENTAS, whose 12 products give a full first page of
        // 10 and a second page of 2.
        ListOfProductsActivity catalogue = openCatalogue().get();
        // The company's default category, HERRAMIENTAS: 12 products, 10 a page.
        Spinner spinner = catalogue.findViewById(R.id.sp_category);
        assertEquals("HERRAMIENTAS", ((Category) spinner.getSelectedItem()).getDescripcion());
        RecyclerView rv = catalogue.findViewById(R.id.rv_products);
        // Offers on, a scroll, offers off, before any answer: the emptied list scrolls, and only
        // the last request's page shows.
        List<String> firstPage = names(rv);
        catalogue.findViewById(R.id.offerButton).performClick();
        // The scroll happens while the offers request is still running.
        rv.scrollBy(0, 5000);
        catalogue.findViewById(R.id.offerButton).performClick();
        // Waits until no OkHttp thread is active and the main looper is idle, meaning every answer
        // has been handled, not just the first.
        settle(AppTestCase::requestsDone);
        assertEquals(firstPage, names(rv));
        // With an empty cart the bottom total panel is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, catalogue.findViewById(R.id.rl_bottom_panel).getVisibility());
        // Scrolling to position 9, the last item of the first page, triggers loading the next
        // page, which brings the count from 10 to 12.
        rv.scrollToPosition(9);
        settle(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals(List.of("SIERRA CALADORA 500 W", "TALADRO PERCUTOR 600 W"), names(rv).subList(10, 12));

        pick(catalogue, "PLOMERIA");
        assertProducts(catalogue, PLOMERIA);
        // The search runs within the selected category: of its five products only the two whose
        // names hold "pvc 1/2" stay.
        search(catalogue, "pvc 1/2");
        assertProducts(catalogue, "CODO PVC 1/2\"", "TUBO PVC 1/2\" X 19'");
        // Offers on keeps the category but drops the search text: the one PLOMERIA offer shows,
        // even though its name does not match the search.
        catalogue.findViewById(R.id.offerButton).performClick();
        assertProducts(catalogue, "LLAVE DE LAVAMANOS CROMADA");
        assertEquals("Dejar de ver ofertas", text(catalogue, R.id.offerButtonText));
        catalogue.findViewById(R.id.offerButton).performClick();
        assertProducts(catalogue, PLOMERIA);
        assertEquals("Ofertas de la semana", text(catalogue, R.id.offerButtonText));
    }

    /** Home's offers button lists every offer; a search then drops the offer filter. */
    @Test
    public void offersFromHomeThenASearchAcrossCategories() {
        // The offers button on Home opens the catalogue with the offer filter already on and no
        // category limit, so offers from several categories show together.
        HomeActivity home = signIn("ana@ejemplo.example", "clave123");
        home.findViewById(R.id.btn_ver_mas_ofertas).performClick();
        ListOfProductsActivity catalogue = follow(home, ListOfProductsActivity.class);
        assertProducts(catalogue, "ALICATE UNIVERSAL 8\"", "LLAVE DE LAVAMANOS CROMADA", "PINTURA SATINADA MARFIL",
                "TALADRO PERCUTOR 600 W");
        assertEquals("Dejar de ver ofertas", text(catalogue, R.id.offerButtonText));

        // Searching turns the offer filter off and searches across categories: both paint products
        // show, not just the one on offer.
        search(catalogue, "pintura");
        assertProducts(catalogue, "PINTURA ACRILICA BLANCA", "PINTURA SATINADA MARFIL");
        assertEquals("Ofertas de la semana", text(catalogue, R.id.offerButtonText));
    }

    @Test
    public void productDetailAddsToTheUsersCart() {
        ActivityController<ListOfProductsActivity> controller = openCatalogue();
        ListOfProductsActivity catalogue = controller.get();
        ProductDetailActivity detail = openProduct(catalogue, "ALICATE UNIVERSAL 8\"");
        // Sends the catalogue to the background while the detail screen is on top, as on a real
        // phone, so that its later restart can refresh the cart panel.
        controller.pause().stop();
        List<String> shown = texts(detail.getWindow().getDecorView());
        // Checks the category, the name and both price strings anywhere on the detail screen; the
        // full list of texts is the failure message.
        assertTrue(shown.toString(), shown.containsAll(List.of("HERRAMIENTAS", "ALICATE UNIVERSAL 8\"", "RD$ 320.00", "RD$ 380.00")));

        detail.findViewById(R.id.btn_plus).performClick();
        // Two taps from the starting quantity of 1 give 3, so the total is 3 × 320 = 960.00.
        detail.findViewById(R.id.btn_plus).performClick();
        assertEquals("3", text(detail, R.id.ed_quantity));
        assertEquals("RD$ 960.00", text(detail, R.id.tv_total));
        detail.findViewById(R.id.btn_minus).performClick();
        // One tap down gives 2 × 320 = 640.00.
        assertEquals("RD$ 640.00", text(detail, R.id.tv_total));
        ((EditText) detail.findViewById(R.id.tv_product_note)).setText("Sin caja");
        detail.findViewById(R.id.btnAddToShoppingCart).performClick();
        assertEquals("Producto agregado al carrito", ShadowToast.getTextOfLatestToast());
        // Adding closes the detail screen.
        assertTrue(detail.isFinishing());

        JsonArray cart = savedCart();
        assertEquals(1, cart.size());
        JsonObject line = cart.get(0).getAsJsonObject();
        // The saved line holds the product code, quantity 2, the unit price 320.0 and the note,
        // compared as strings.
        assertEquals(List.of("HM-004", "2", "320.0", "Sin caja"), List.of(line.get("codigo").getAsString(),
                line.get("cantidad").getAsString(), line.get("precio").getAsString(), line.get("detalle_articulo").getAsString()));

        // Back in the catalogue: the badge and the total with ITBIS (640 + 18 %).
        controller.restart().resume();
        assertEquals(View.VISIBLE, catalogue.findViewById(R.id.rl_bottom_panel).getVisibility());
        assertEquals("RD$ 755.20", text(catalogue, R.id.tv_total));
        // The badge counts units (2), not lines (1).
        assertEquals("2", text(catalogue, R.id.toolbar_item_basket));
    }

    /** A product without price is quoted, and 0 on screen still adds one. */
    @Test
    public void quotedProductAddsAtLeastOne() {
        // This test goes through ELECTRICIDAD, whose products are all on the first page.
        ListOfProductsActivity catalogue = openCatalogue().get();
        pick(catalogue, "ELECTRICIDAD");
        assertProducts(catalogue, "BOMBILLO LED 9 W", "CABLE THHN #12 (ROLLO 100 M)", "INTERRUPTOR SENCILLO");
        ProductDetailActivity detail = openProduct(catalogue, "CABLE THHN #12 (ROLLO 100 M)");
        // The product has no price, so the price field reads "Cotizar", the button reads "Agregar
        // para cotizar", and the total row is hidden.
        assertEquals("Cotizar", text(detail, R.id.tv_price));
        assertEquals("Agregar para cotizar", text(detail, R.id.btnAddToShoppingCart));
        assertEquals(View.GONE, detail.findViewById(R.id.layout_total).getVisibility());
        // The minus button takes the quantity from 1 down to 0 on screen.
        detail.findViewById(R.id.btn_minus).performClick();
        assertEquals("0", text(detail, R.id.ed_quantity));
        detail.findViewById(R.id.btnAddToShoppingCart).performClick();
        // Even with 0 shown, the saved line has a quantity of 1.
        assertEquals(1, savedCart().get(0).getAsJsonObject().get("cantidad").getAsInt());
    }
}
