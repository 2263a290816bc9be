/*
 * Drives Home through Robolectric against the test server data in server.data(): signing in,
 * reading the offer, new and featured sections, counting a product added from its detail screen in
 * the toolbar badge, and checking which activity each button and side-menu entry starts. Started
 * intents are read from the activity's shadow. started() consumes the next one, while
 * peekNextStartedActivity leaves it queued for a later read. The second test edits server.data()
 * after a first sign-in, so the cached and fresh answers differ by one product name.
 */
package com.dm.mpsappclientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.activity.HomeActivity;
import com.dm.mpsappclientes.activity.MainActivity;
import com.dm.mpsappclientes.activity.SplashActivity;
import com.dm.mpsappclientes.activity.sale.ListOfProductsActivity;
import com.dm.mpsappclientes.activity.sale.ProductDetailActivity;
import com.dm.mpsappclientes.activity.sale.ShoppingCartActivity;
import com.dm.mpsappclientes.misc.Tools;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** Job 7: Home's sections from the cache and the server, the cart badge, its buttons and side menu. */
public class HomeTest extends AppTestCase {

    /** What the activity started last, by class. */
    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call returns
        // the next activity started after the one read before, or null when none was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void showsTheSectionsAndTheCartBadgeAndLeadsToCategoriesCatalogueAndCart() {
        // Saved credentials, with the password stored as its MD5 hash, let Splash sign in by
        // itself and start Home instead of the sign-in screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_var", Context.MODE_PRIVATE).edit()
                .putString("user", "ana@ejemplo.example").putString("pass", Tools.md5("clave123")).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Peek, not get, so the intent Splash started stays queued for the next statement, which
        // launches Home with it.
        settle(() -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        HomeActivity home = controller.get();
        RecyclerView offers = home.findViewById(R.id.rv_ofertas);
        settle(() -> offers.getChildCount() > 0);

        List<String> seen = texts(offers.getRootView());
        assertTrue(seen.containsAll(Arrays.asList("Ofertas", "ALICATE UNIVERSAL 8\"", "RD$ 320.00", "RD$ 380.00",
                "Nuevos", "BOMBILLO LED 9 W", "Destacados", "CINTA METRICA 5 M", "HERRAMIENTAS", "PINTURAS")));
        assertFalse(seen.contains("PLOMERIA"));

        // An offer into the cart: the badge counts it on the way back
        TextView badge = home.findViewById(R.id.toolbar_item_basket);
        // With an empty cart the badge is hidden rather than showing 0.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        offers.getChildAt(0).performClick();
        ProductDetailActivity detail = follow(home, ProductDetailActivity.class);
        detail.findViewById(R.id.btnAddToShoppingCart).performClick();
        assertTrue(detail.isFinishing());
        // The badge is read again only after Home is paused and resumed, which is when the test
        // expects Home to recount the cart.
        controller.pause().resume();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        home.findViewById(R.id.btn_see_all_categories).performClick();
        assertEquals(MainActivity.class.getName(), started(home));
        home.findViewById(R.id.btn_go_to_shopping_cart).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), started(home));
        home.findViewById(R.id.btn_ver_mas_ofertas).performClick();
        // Peeked before started() takes the same intent off the queue, so its extras can still be
        // checked afterwards.
        Intent catalogue = shadowOf(home).peekNextStartedActivity();
        assertEquals(ListOfProductsActivity.class.getName(), started(home));
        assertEquals("offer", catalogue.getSerializableExtra("offer"));
    }

    @Test
    public void showsTheCachedSectionsUntilTheServerAnswers() {
        // This first sign-in stores Home's answer in the preferences cache, so the rename below
        // changes only the server's copy.
        HomeActivity first = signIn("ana@ejemplo.example", "clave123");
        settle(() -> first.findViewById(R.id.layout_ofertas).getVisibility() == View.VISIBLE);
        for (var e : server.data().getAsJsonArray("productos")) {
            JsonObject product = e.getAsJsonObject();
            if (product.get("codigo").getAsString().equals("HM-004")) {
                product.addProperty("nombre", "ALICATE UNIVERSAL 8\" CROMADO");
            }
        }

        // Home again from the side menu, while the server holds its answer
        menuEntry(first, 0);
        Intent intent = shadowOf(first).getNextStartedActivity();
        HomeActivity home;
        View offers;
        // Home is built and checked while this thread holds the data object's monitor. The old
        // name and the hidden shimmer show a screen filled from the cache without waiting for the
        // server.
        synchronized (server.data()) {
            home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            offers = home.findViewById(R.id.layout_ofertas);
            // texts gives whole strings, so contains matches the old name exactly and not as the
            // start of the renamed one.
            assertTrue(texts(offers).contains("ALICATE UNIVERSAL 8\""));
            assertEquals(View.GONE, home.findViewById(R.id.shimmer_view_container).getVisibility());
        }
        settle(() -> texts(offers).contains("ALICATE UNIVERSAL 8\" CROMADO"));
        // After the fresh answer arrives, the cache itself is rewritten with it, so a later start
        // shows the new name.
        assertTrue(home.getSharedPreferences("login_var", Context.MODE_PRIVATE).getString("home_data_cache", "")
                .contains("CROMADO"));
    }

    /** A featured category's cards, evened out to the tallest first ones, still hold a taller one bound later. */
    @Test
    public void featuredCategoryCardsBoundLaterKeepTheirWholeContent() {
        // The first cards in view show no old price; LLAVE AJUSTABLE 10", further on, does.
        for (var e : server.data().getAsJsonArray("productos")) {
            // HM-004 loses its old price and HM-005 gains one, so only a card further along the
            // list is taller than the first ones.
            JsonObject product = e.getAsJsonObject();
            if (product.get("codigo").getAsString().equals("HM-004")) {
                product.remove("precio_oferta");
            } else if (product.get("codigo").getAsString().equals("HM-005")) {
                product.addProperty("precio_oferta", 480);
            }
        }
        HomeActivity home = signIn("ana@ejemplo.example", "clave123");
        ViewGroup sections = home.findViewById(R.id.layout_categorias_destacadas);
        // requestsDone is awaited as well, so the list is complete before its cards are walked.
        settle(() -> sections.getChildCount() > 0 && requestsDone());
        RecyclerView rv = sections.getChildAt(0).findViewById(R.id.rv_products);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // An effectively final copy of i for the lambdas below.
            int at = i;
            rv.scrollToPosition(at);
            settle(() -> rv.findViewHolderForAdapterPosition(at) != null);
            View card = rv.findViewHolderForAdapterPosition(at).itemView;
            int height = card.getHeight();
            // Measuring at the card's own width with an unspecified height gives the height its
            // content needs. A laid-out height below that means content is cut off.
            card.measure(View.MeasureSpec.makeMeasureSpec(card.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            // The product name is the failure message, so a failure names the clipped card.
            assertTrue(text(card, R.id.tv_product_name), height >= card.getMeasuredHeight());
        }
    }

    @Test
    public void sideMenuListsSixEntriesInOrderAndOpensTheirScreens() {
        HomeActivity home = signIn("ana@ejemplo.example", "clave123");
        ListView entries = home.findViewById(R.id.listView);
        assertFalse(entries.isShown());
        home.findViewById(R.id.btn_drawer).performClick();
        // The rows are laid out once the drawer opens; six are expected.
        settle(() -> entries.getChildCount() == 6);
        assertTrue(entries.isShown());
        assertEquals(Arrays.asList("Inicio", "Perfil", "Catálogo", "Historial", "Estado de cuenta", "Cerrar sesión"),
                texts(entries));

        // An entry closes the menu and opens its screen (the others open in their jobs' tests)
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        assertFalse(entries.isShown());
        assertEquals(HomeActivity.class.getName(), started(home));
    }
}
